/*
 * Shows a destination-picking screen with up to two tabs, address book and direct entry, each
 * backed by a child fragment registered in mTabInfo under its tab tag. The activity constructor
 * decides which tabs exist and creates their fragments. onCreate places them into their content
 * views, onCreateView adds matching TabSpecs, and onResume attaches the tab-change listener and
 * picks the starting tab. The selected tag is kept in nowSelectTagName and in the shared
 * FaxViewFlowDestinationCtl instance, which onResume reads back after a restart. Connection-state
 * and caption changes are forwarded to the child fragments.
 */
package jp.co.velralio.advop.simplefax.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import java.util.HashMap;

import jp.co.velralio.advop.simplefax.R;
import jp.co.velralio.advop.simplefax.activity.AddressActivity;
import jp.co.velralio.advop.simplefax.activity.AddressOperationManagerInterface;
import jp.co.velralio.advop.simplefax.application.Buzzer;
import jp.co.velralio.advop.simplefax.application.SimpleFaxApplication;
import jp.co.velralio.advop.simplefax.constants.PrefName;
import jp.co.velralio.advop.simplefax.view.FaxViewFlowDestinationCtl;
import jp.co.velralio.advop.ssdk.function.common.impl.SystemEventReceiver;

/**
 * アドレス選択画面
 */
@SuppressLint("ValidFragment")

public class AddressTabHostFragment extends Fragment
implements TabHost.OnTabChangeListener {

    private static final String TAG = "KF:FR:AddrTabHostFrg";
    /** ルートViewのインスタンス */
    private View mRoot;
    /** 画面表示用のタブホスト */
    private TabHost mTabHost;
    /** 各タブの構成情報を保持するMap */
    private final HashMap<String, AddressTabViewInfo> mTabInfo = new HashMap<>();
    /** アドレス帳一覧画面インターフェース(onAttach時に設定) */
    private AddressOperationManagerInterface mOpeManager = null;
    /** ダイレクトの有効/無効 */
    private boolean isDirect = true;
    /** アドレス帳の有効/無効 */
    boolean isAddressBook = true;
    /** UIメインActivity */
    AddressActivity mAddressActivity = null;

    /** onResume実行済みフラグ */
    private boolean bResume = false;
    /** 選択中のTabのタグ名 */
    private String nowSelectTagName = null;

    /**
     * フラグメントで使用するViewInfo構造体
     */
    public static class AddressTabViewInfo {
        /** タブ位置情報 */
        private final int tab_no;
        /** タブ識別情報 */
        private final String tabview_tag;
        /** ViewID */
        private final int tabview_id;
        /** TabTitle文字列ID */
        private final int strid_title;
        /** 通常状態のTabバックグラウンド用イメージリソースID */
        private final int bgimg_normal;
        /** 選択状態のTabバックグラウンド用イメージリソースID */
        private final int bgimg_selected;
        /** タブに設定するフラグメント */
        private Fragment fragment;
        /** タブに含むフラグメント */
        private Fragment subfragment;

        /**
         * 構造表構築。
         * @param tab_no タブ位置情報
         * @param tabview_tag タグ識別情報
         * @param tabview_id ViewID
         * @param strid_title Title文字列ID
         * @param bgimg_normal 通常状態Tabバックグラウンド用のイメージリソースID
         * @param bgimg_selected 選択状態Tabバックグラウンド用のイメージリソースID
         */
        public AddressTabViewInfo(int tab_no, String tabview_tag, int tabview_id, int strid_title,
                int bgimg_normal, int bgimg_selected) {
            this.tab_no = tab_no;
            this.tabview_tag = tabview_tag;
            this.tabview_id = tabview_id;
            this.strid_title = strid_title;
            this.bgimg_normal = bgimg_normal;
            this.bgimg_selected = bgimg_selected;
            // fragment starts null and is set by the outer constructor right after the info is put
            // into mTabInfo, so a lookup in between sees null.
            this.fragment = null;
            this.subfragment = null;
        }

        /**
         * タブに設定しているフラグメントを返す。
         * @return タブに設定しているフラグメント
         */
        public Fragment getFragment() {
            return fragment;
        }
    }

    /**
     * デフォルトコンストラクタ。
     */
    public AddressTabHostFragment() {
        // システムによる再生成時はタブ情報が無いため、タブを構築しない
        this.isDirect = false;
        // With both flags false, onCreate and onCreateView add no child fragments and no tabs,
        // which matches the empty mTabInfo of an instance built this way.
        this.isAddressBook = false;
    }

    /**
     * コンストラクタ。
     * @param act UIメインActivity
     */
    public AddressTabHostFragment(AddressActivity act) {
        Log.i(TAG, "Constructor()");
        this.mAddressActivity = act;

        // index is the tab position. The address tab gets 0, and the direct tab gets 1 when the
        // address tab exists, otherwise 0.
        int index = 0;
        // Precondition: act must be non-null, since isDirect reads its intent before the null
        // check below.
        this.isDirect	= this.isDirect(act);
        if (this.mAddressActivity != null) {
            // The address-book tab exists only if the activity reports the FAX entry kind as
            // enabled. With a null activity the field keeps its initial true.
            this.isAddressBook		= this.mAddressActivity.isAddressBookEnable(PrefName.PREFVAL_ADDRESS_ENTRY_KIND_FAX);
        }else{
            Log.i(TAG, "AddressTabHostFragment activity null");
        }
        Log.i(TAG, "AddressTabHostFragment isDirect=" + isDirect);
        Log.i(TAG, "AddressTabHostFragment isAddressBook=" + isAddressBook);
        // 表示できるタブのリソース情報を構築 (Fragment と合わせて登録)
        if (isAddressBook) {
            // The info is put into mTabInfo and then fetched back so its fragment slot can be
            // filled. The tag is reused as the FragmentManager tag in onCreate and onDestroyView.
            mTabInfo.put(PrefName.PREFVAL_ADDRESS_CUR_TAB_ADDRESS, new AddressTabViewInfo(
                    index,
                    PrefName.PREFVAL_ADDRESS_CUR_TAB_ADDRESS,
                    R.id.tabview_address,
                    R.string.txid_fax_b_025,
                    R.drawable.sim_bt_tabaddress_n,
                    R.drawable.sim_bt_tabaddress_w));
            AddressTabViewInfo info = mTabInfo.get(PrefName.PREFVAL_ADDRESS_CUR_TAB_ADDRESS);
            AddressFromAddressFragment addr = new AddressFromAddressFragment();
            info.fragment = addr;
            index++;
        }
        if (isDirect) {
            // The application object supplies the system event receiver, so mAddressActivity must
            // be non-null here.
            SimpleFaxApplication app = (SimpleFaxApplication)mAddressActivity.getApplication();
            SystemEventReceiver system = app.getSystemEventReceiver();
            mTabInfo.put(PrefName.PREFVAL_ADDRESS_CUR_TAB_DIRECT, new AddressTabViewInfo(
                    index,
                    PrefName.PREFVAL_ADDRESS_CUR_TAB_DIRECT,
                    R.id.tabview_direct,
                    R.string.txid_fax_b_026,
                    R.drawable.sim_bt_tabtenkey_n,
                    R.drawable.sim_bt_tabtenkey_w));
            AddressTabViewInfo info = mTabInfo.get(PrefName.PREFVAL_ADDRESS_CUR_TAB_DIRECT);
            AddressFromFaxDirectFragment drt = new AddressFromFaxDirectFragment();
            // Seeds the direct fragment's ready state with the current connection state. Later
            // changes arrive through doNotifyChangeConnectState.
            drt.setIsReady( system.getConnectState() );
            info.fragment = drt;
            index++;
        }
    }


    /**
     * Forwards a cancel request to the address-book fragment's entry-list task. It does nothing
     * when the address tab was never built, after onDestroy cleared mTabInfo, or when its fragment
     * is null.
     */
    public void cancelGetEntryListTask(){
        AddressTabViewInfo info = mTabInfo.get(PrefName.PREFVAL_ADDRESS_CUR_TAB_ADDRESS);
        Log.i(TAG, "cancelGetEntryListTask()");
        if (info != null) {
            AddressFromAddressFragment fragment = (AddressFromAddressFragment) info.fragment;
            if (fragment != null) {
                fragment.cancelGetEntryListTask();
            }
        }
    }

    /**
     * 宛先入力にダイレクト入力を使用するかチェック
     * @param act UIメインActivity
     * @return 使用時：true 未使用時：false
     */
    private boolean isDirect(AddressActivity act) {
        boolean ret;
        // A missing extras bundle or a missing key counts as false. For example, no extras gives
        // ret true, so a direct tab is built; extendedSecurity=true gives ret false, so there is
        // no direct tab.
        boolean extendedSecurity = false;
        //拡張セキュリティに変更されている時はtrueとなる
        Bundle bundle = act.getIntent().getExtras();
        if (bundle != null) {
            extendedSecurity = bundle.getBoolean("extendedSecurity", false);
        }
        if (extendedSecurity) {
            ret = false;
        }
        else {
            ret = true;
        }
        Log.i(TAG, "isDirect ret="+ret);
        return ret;
    }

    /**
     * 指定キーのタブ構成情報を返す。
     * @param key TABKEY
     * @return タブ構成情報
     */
    public AddressTabViewInfo getAddressTabViewInfo(String key) {
        // Returns null for a tag whose tab was not built, or after onDestroy cleared the map.
        return mTabInfo.get(key);
    }

    /**
     * ライフサイクル：onAttach()
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.i(TAG,"onAttach");
        // 親UIControllerのインスタンスを保持します。
        try {
            // Replaces the activity passed to the constructor with the one actually attached. Both
            // casts must succeed or attachment fails.
            mOpeManager                 = (AddressOperationManagerInterface) activity;
            mAddressActivity = (AddressActivity) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement AddressOperationManagerInterface");
        }
    }

    /**
     * ライフサイクル：onCreate()
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG,"onCreate");

        // Each enabled tab's fragment is placed into that tab's content view under the tab tag, so
        // onDestroyView can find it again with findFragmentByTag. getFragmentManager() is the
        // manager this fragment itself belongs to, not a child manager.
        if (isAddressBook) {
            AddressTabViewInfo info = mTabInfo.get(PrefName.PREFVAL_ADDRESS_CUR_TAB_ADDRESS);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(info.tabview_id, info.fragment, PrefName.PREFVAL_ADDRESS_CUR_TAB_ADDRESS);
            ft.commit();
        }
        if (isDirect) {
            AddressTabViewInfo info = mTabInfo.get(PrefName.PREFVAL_ADDRESS_CUR_TAB_DIRECT);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(info.tabview_id, info.fragment, PrefName.PREFVAL_ADDRESS_CUR_TAB_DIRECT);
            ft.commit();
        }
    }

    /**
     * ライフサイクル：onCreateView()
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG,"onCreateView");

        mRoot = inflater.inflate(R.layout.frg_address_tabhost, container, false);

        // TabHost の設定
        mTabHost = (TabHost) mRoot.findViewById(android.R.id.tabhost);
        // setup() must run before addTab when the TabHost comes from an inflated layout rather
        // than a TabActivity.
        mTabHost.setup();

        // 有効なタブをTabHostに登録
        if (isAddressBook) {
            // Tabs are added address first, then direct, matching the index order set in the
            // constructor.
            AddressTabViewInfo info = mTabInfo.get(PrefName.PREFVAL_ADDRESS_CUR_TAB_ADDRESS);
            mTabHost.addTab(actCreateTabSpec(info));
        }
        if (isDirect) {
            AddressTabViewInfo info = mTabInfo.get(PrefName.PREFVAL_ADDRESS_CUR_TAB_DIRECT);
            mTabHost.addTab(actCreateTabSpec(info));
        }

        // OKボタンイベントリスナ登録
        Button btn_cancel = (Button) mRoot.findViewById(R.id.btn_ok);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Before onAttach, mOpeManager is null and the OK press is ignored.
                if (mOpeManager != null)
                    mOpeManager.notifyOkKeyPress();
            }
        });

        TextView txt_window_title = (TextView) mRoot.findViewById(R.id.txt_window_title);
        txt_window_title.setText(R.string.txid_fax_t_003);

        return mRoot;
    }

    /**
     * タブ構成情報から TabSpec を作成する
     * @param info 各タブの構成情報
     * @return タブ構成情報に対応した TabSpec
     */
    private TabHost.TabSpec actCreateTabSpec(AddressTabViewInfo info) {
        Log.i(TAG, "actCreateTabSpec(): tag=" + info.tabview_tag);
        // タイトル文字列の割り当て
        View indicator = LayoutInflater.from(mAddressActivity.getApplicationContext())
                .inflate(R.layout.key_address_tab,
                        (ViewGroup) mRoot.findViewById(android.R.id.tabs), false);
        // The indicator is inflated against the tabs container only for its layout params (attach
        // false), then given the title string and a per-tab background selector.
        TextView view_tabtext = (TextView) indicator.findViewById(R.id.addr_tab_title);
        view_tabtext.setText(info.strid_title);

        // 背景イメージリソースの割り当て
        int drawableId = 0;
        // Tags other than the two known ones leave drawableId at 0, and setBackgroundResource(0)
        // removes the background.
        if (info.tabview_tag.equals(PrefName.PREFVAL_ADDRESS_CUR_TAB_ADDRESS)) {
            drawableId = R.drawable.selector_bt_tabaddress;
        } else if (info.tabview_tag.equals(PrefName.PREFVAL_ADDRESS_CUR_TAB_DIRECT)) {
            drawableId = R.drawable.selector_bt_tabtenkey;
        }
        indicator.findViewById(R.id.addr_tab_base).setBackgroundResource(drawableId);
        final String tagName = info.tabview_tag;
        // Clicks on the indicator are handled here rather than by the TabHost's default switching,
        // so a switch can be held back while the direct fragment shows a confirmation.
        indicator.findViewById(R.id.addr_tab_base).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Log.i(TAG, "actCreateTabSpec onClick tagName="+tagName);
                FaxViewFlowDestinationCtl obj = FaxViewFlowDestinationCtl.getInstance();
                // Everything hinges on the direct tab. With no direct tab built, a click always
                // buzzes and switches. With a direct tab whose fragment is null, a click only logs
                // a warning.
                AddressTabViewInfo info2 = mTabInfo.get(PrefName.PREFVAL_ADDRESS_CUR_TAB_DIRECT);
                if (info2 != null) {
                    AddressFromFaxDirectFragment fragment = (AddressFromFaxDirectFragment) info2.fragment;
                    if (fragment == null) {
                        Log.w(TAG, "actCreateTabSpec onClick AddressFromFaxDirectFragment is null");
                    } else {
                        // Clicking the tab that is already selected does nothing, not even the
                        // buzzer.
                        if (tagName.equals(nowSelectTagName)) {
                        	Log.i(TAG, "actCreateTabSpec onClick same tab.");
                        } else {
                           	Buzzer.onBuzzer(0);
                            // 確認表示中はタブを切り替えず、選択タブのみ記憶する
                            boolean bShow = fragment.isConfirm(true);
                            // When isConfirm(true) returns true, the target tag is only remembered
                            // in the shared controller and the visible tab stays. Otherwise the
                            // TabHost switches, which reaches onTabChanged once onResume has
                            // registered the listener.
                            if (bShow) {
                                obj.setSelectTab(tagName);
                            } else {
                                mTabHost.setCurrentTabByTag(tagName);
                            }
                        }
        
                    }
                } else {
                    Buzzer.onBuzzer(0);
                    mTabHost.setCurrentTabByTag(tagName);
                }
            }
        } );

        // TabSpec を作成
        TabHost.TabSpec tabSpec = mTabHost.newTabSpec(info.tabview_tag);
        tabSpec.setIndicator(indicator);
        // The content is the view id from the info, so the tab shows the container that onCreate
        // filled with the child fragment.
        tabSpec.setContent(info.tabview_id);

        return tabSpec;
    }

    /**
     * 現在選択されているtagNameを返却します。
     * @return 現在選択されているtagName
     */
    public String getCurrentTagName() {
        // Null until the first onTabChanged call.
        return nowSelectTagName;
    }


    /**
     * タブの切替時に呼び出される。
     * @param tagName TAG名
     */
    @Override
    public void onTabChanged(String tagName) {
        // The tag is recorded first so later indicator clicks compare against it. Entering the
        // direct tab refreshes its fragment, while entering the address tab only checks that its
        // fragment exists.
        Log.i(TAG, "onTabChanged tagName:" + tagName);

        // 選択中のタグ名を保持
        nowSelectTagName = tagName;

        if (tagName.equals(PrefName.PREFVAL_ADDRESS_CUR_TAB_ADDRESS)) {
            AddressTabViewInfo info = mTabInfo.get(PrefName.PREFVAL_ADDRESS_CUR_TAB_ADDRESS);
            if (info != null) {
                AddressFromAddressFragment fragment = (AddressFromAddressFragment) info.fragment;
                if (fragment == null) {
                    Log.w(TAG, "onTabChanged AddressFromAddressFragment is null");
                }
            }
        } else if (tagName.equals(PrefName.PREFVAL_ADDRESS_CUR_TAB_DIRECT)) {
            AddressTabViewInfo info = mTabInfo.get(PrefName.PREFVAL_ADDRESS_CUR_TAB_DIRECT);
            if (info != null) {
                AddressFromFaxDirectFragment fragment = (AddressFromFaxDirectFragment) info.fragment;
                if (fragment == null) {
                    Log.w(TAG, "onTabChanged AddressFromFaxDirectFragment is null");
                } else {
                    fragment.refreshData();
                }
            }
        }


        // Also stored in the shared controller, so onResume can restore the address tab after a
        // restart.
        FaxViewFlowDestinationCtl obj = FaxViewFlowDestinationCtl.getInstance();
        obj.setSelectTab(tagName);
    }

    /**
     * ライフサイクル：onActivityCreated()
     */
    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        Log.i(TAG,"onActivityCreated");
        // Retaining the instance keeps mTabInfo and the child fragment references across activity
        // recreation, instead of going through the no-argument constructor.
        this.setRetainInstance(true);
    }

    /**
     * TagNameに応じた選択タブの変更
     *
     * @param tagName TAG名
     */
    public void setCurrentTabByTag(String tagName) {
        // Before onCreateView, or after onDestroy nulls it, mTabHost is null and the request is
        // only logged.
        if (mTabHost != null) {
            mTabHost.setCurrentTabByTag(tagName);
        } else {
            // mTabHostが無い場合は何もしない
            Log.e(TAG, "setCurrentTabByTag err");
        }
    }

    /**
     * ライフサイクル：onStart()
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG,"onStart: visible="+isVisible());
    }

    /**
     * ライフサイクル：onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG,"onResume: visible="+isVisible());

        // Registered again on every resume. The TabHost holds a single listener, so this fragment
        // ends up as the only one.
        mTabHost.setOnTabChangedListener(null);	// リスナが重複しないように一旦切り離す
        mTabHost.setOnTabChangedListener(this);

        // 表示するタブの決定（通常はダイレクトタブ）
        AddressTabViewInfo info = mTabInfo.get(PrefName.PREFVAL_ADDRESS_CUR_TAB_DIRECT);
        String curtag;

        // The direct tab is the default. Its info is null when direct entry is disabled, which
        // selects the address tab instead.
        boolean bRestart = false;
        if (mAddressActivity != null) {
            bRestart = mAddressActivity.getRestart();
        }

        // 再開・復帰時は記憶していた選択タブを考慮する
        if (bRestart || bResume) {
            // The remembered tab counts only after an activity restart or on a second or later
            // resume. On the first plain resume, the direct tab wins even if the controller holds
            // TAB_ADDRESS.
            Log.i(TAG, "onResume bRestart");
            FaxViewFlowDestinationCtl obj = FaxViewFlowDestinationCtl.getInstance();
            String selectTab = obj.getSelectTab();
            // アドレス帳タブが選択されていた場合は、アドレス帳タブに戻す
            if(PrefName.PREFVAL_ADDRESS_CUR_TAB_ADDRESS.equals(selectTab)){
                Log.i(TAG, "onResume selectTab:" + selectTab);
                // Example: bResume is true and getSelectTab() returns TAB_ADDRESS, so info becomes
                // null and curtag below is TAB_ADDRESS.
                info = null;
            }
        }

        if (info != null) {
            curtag = PrefName.PREFVAL_ADDRESS_CUR_TAB_DIRECT;
        } else {
            curtag = PrefName.PREFVAL_ADDRESS_CUR_TAB_ADDRESS;
        }
        mTabHost.setCurrentTabByTag(curtag);
        // タブ数に応じて、見出しタブの表示/未表示を切り替える。
        TabWidget tabwidget = mTabHost.getTabWidget();
        // With only one enabled tab the header row is hidden: cnt 1 gives GONE, cnt 2 gives
        // VISIBLE.
        int cnt = tabwidget.getChildCount();
        if (cnt > 1) {
            tabwidget.setVisibility(View.VISIBLE);
        }
        else {
            tabwidget.setVisibility(View.GONE);
        }
        // Clearing the restart flag means it affects only this one resume; later resumes rely on
        // bResume.
        if (mAddressActivity != null) {
            // Activity再起動フラグを無効にする。
            mAddressActivity.setRestart(false);
        }
        // Marks that a resume has happened, so the next onResume restores the remembered tab.
        bResume = true;
    }

    /**
     * ライフサイクル：onPause()
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG,"onPause: visible="+isVisible());
    }

    /**
     * ライフサイクル：onStop()
     */
    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG,"onStop: visible="+isVisible());
    }

    /**
     * ライフサイクル：onDestroyView()
     */
    @Override
    public void onDestroyView() {
        if (mAddressActivity != null) {
            int cnt = mAddressActivity.getOpenCount();
            Log.i(TAG, "onDestroyView OpenCount=" + cnt);
            // Child fragments are removed only when the activity is finishing and its open count
            // is 0; in every other case they are left in place.
            if ( mAddressActivity.isFinishing()
                    && (cnt == 0) ) {
                // タブの子フラグメントを削除
                FragmentManager fm = getFragmentManager();

                // Each child is removed only if it is found under its tag and is still resumed.
                // The address and direct removals pass the instances held in mTabInfo. The caption
                // fragment has no mTabInfo entry, so the instance found by tag is removed.
                Fragment fragment = fm.findFragmentByTag(PrefName.PREFVAL_ADDRESS_CUR_TAB_ADDRESS);
                if (fragment != null && fragment.isResumed()) {
                    fm.beginTransaction().remove(mTabInfo.get(PrefName.PREFVAL_ADDRESS_CUR_TAB_ADDRESS).fragment).commit();
                }
                fragment = fm.findFragmentByTag(PrefName.PREFVAL_ADDRESS_CUR_TAB_ADDRESS_CAPTION);
                if (fragment != null && fragment.isResumed()) {
                    fm.beginTransaction().remove(fragment).commit();
                }
                fragment = fm.findFragmentByTag(PrefName.PREFVAL_ADDRESS_CUR_TAB_DIRECT);
                if (fragment != null && fragment.isResumed()) {
                    fm.beginTransaction().remove(mTabInfo.get(PrefName.PREFVAL_ADDRESS_CUR_TAB_DIRECT).fragment).commit();
                }
            }
        }
        super.onDestroyView();
        Log.i(TAG,"onDestroyView");
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.i(TAG,"onSaveInstanceState");
    }


    /**
     * ライフサイクル：onDestroy()
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG,"onDestroy");
        if (mAddressActivity != null) {
            int cnt = mAddressActivity.getOpenCount();
            Log.i(TAG, "onDestroyView OpenCount=" + cnt);
            // Uses the same finishing and open-count check as onDestroyView; only then are the
            // views and tab info dropped.
            if ( mAddressActivity.isFinishing()
                    && (cnt == 0) ) {
                Log.i(TAG,"onDestroy isFinishing");

                // 画面のクリア
                mRoot = null;
                mTabHost = null;

                // タブ情報のクリア
                if( mTabInfo != null ){
                    // After clear, getAddressTabViewInfo returns null, and cancelGetEntryListTask
                    // and the notify methods find no info and do nothing.
                    mTabInfo.clear();
                }

                // Reset so that a reused instance starts again from the default direct tab.
                bResume = false;

            }
        }

    }

    /**
     * ライフサイクル：onDetach()
     */
    @Override
    public void onDetach() {
        super.onDetach();
        Log.i(TAG,"onDetach");
    }




    /**
     * 選択キャプションの変更をアドレス帳タブの子Fragmentに通知する。<br>
     */
    public void doNotifyChangeOfSelectedCaption() {
        // Only the address-book fragment receives caption changes; without an address tab this
        // method does nothing.
        AddressTabViewInfo info = mTabInfo.get(PrefName.PREFVAL_ADDRESS_CUR_TAB_ADDRESS);
        if (info != null) {
            AddressFromAddressFragment fragment = (AddressFromAddressFragment) info.fragment;
            if (fragment == null) {
                Log.w(TAG, "doNotifyChangeOfSelectedCaption AddressFromAddressFragment is null");
            } else {
                fragment.doNotifyChangeOfSelectedCaption();
            }
        }
    }


    /**
     * 接続状態の変化を各タブの子Fragmentに通知する。
     * @param state 接続状態 true:つながっている false:つながってない
     */
    public void doNotifyChangeConnectState( boolean state ) {
        Log.i(TAG, "doNotifyChangeConnectState: " + state );

        // The two tabs are handled independently. A missing tab is skipped silently, and a null
        // fragment is skipped with a warning.
        AddressTabViewInfo info = mTabInfo.get(PrefName.PREFVAL_ADDRESS_CUR_TAB_ADDRESS);
        if( info!=null ){
            AddressFromAddressFragment fragment = (AddressFromAddressFragment)info.fragment;
            if( fragment==null ){
                Log.w(TAG, "doNotifyChangeConnectState AddressFromAddressFragment is null");
            }else{
                fragment.doNotifyChangeConnectState(state);
            }
        }

        AddressTabViewInfo tabDirect = mTabInfo.get(PrefName.PREFVAL_ADDRESS_CUR_TAB_DIRECT);
        if( tabDirect!=null ){
            AddressFromFaxDirectFragment fragment = (AddressFromFaxDirectFragment)tabDirect.fragment;
            if( fragment==null ){
                Log.w(TAG, "doNotifyChangeConnectState AddressFromFaxDirectFragment is null");
            }else{
                // The new state is stored before refreshData, so the refresh sees it.
                fragment.setIsReady(state);
                fragment.refreshData();
            }
        }
    }
}
