/*
 * Shows address-book entries for the tag picked in a three-page caption flipper, and toggles a
 * tapped entry in the destination setting after line, count and group checks that may open a
 * dialog. When the tag list arrives, changeTagId resets the load state and starts a background
 * loader that pages through the address book. setBlockData stores the results in blocks, and
 * actUpdateEntries rebuilds the rows and restores the scroll position. Above 150 entries the
 * scroll listener loads neighbouring blocks to keep a three-block window. Address-book calls retry
 * while disconnected, waiting on a condition variable.
 */
package jp.co.velralio.advop.simplefax.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.co.velralio.advop.simplefax.R;
import jp.co.velralio.advop.simplefax.activity.AddressActivity;
import jp.co.velralio.advop.simplefax.application.AuthSettingDataHolder;
import jp.co.velralio.advop.simplefax.application.Buzzer;
import jp.co.velralio.advop.simplefax.application.CachedAddressbook;
import jp.co.velralio.advop.simplefax.application.DestinationSettingDataHolder;
import jp.co.velralio.advop.simplefax.application.SimpleFaxApplication;
import jp.co.velralio.advop.simplefax.view.FaxViewDialog;
import jp.co.velralio.advop.simplefax.view.FaxViewDialogListener;
import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;
import jp.co.velralio.advop.ssdk.function.common.impl.SystemEventReceiver;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationSettingItem;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxAddressManualDestinationSetting;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.RequestHeader;
import jp.co.velralio.ssdk.sample.wrapper.common.RequestQuery;
import jp.co.velralio.ssdk.sample.wrapper.common.Response;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Addressbook;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.EntryArray;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.GetEntryListResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.GetGroupResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.GetTagListResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Tag;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.TagArray;

/**
 * List fragment that also receives FaxViewDialog answers through onClickDialog. The loader tasks'
 * doInBackground methods write mStartOffset, mEndOffset, mEntryNum and the block list off the main
 * thread. For that reason the block list and the id cache are accessed under their own monitors.
 */
public class AddressFromAddressFragment extends ListFragment implements
        FaxViewDialogListener{
    private static final String TAG = "KF:FR:AddrAddrFrg";

    /**
     * Entry count above which block paging is enabled; it equals DISPLAY_BLOCK_NUM blocks of
     * REQUEST_LIST_NUM entries (3 × 50 = 150).
     */
    private static final int DISPLAY_ENTRY_NUM = 150;
    /**
     * Block size. The loader stops once it has gathered at least this many usable entries, and a
     * fresh load is cut into blocks of this many.
     */
    private static final int REQUEST_LIST_NUM = 50;
    /**
     * Values for mAddBlockData. With NEXT_BLOCK a merging result fills the first emptied block
     * from the top block onward; with PREV_BLOCK it refills the block just above the top block.
     */
    private static final int NEXT_BLOCK = 1;
    private static final int PREV_BLOCK = 0;

    /**
     * Tag-id bounds for the three caption pages: ids below 12 go to page 1, 12 to 21 to page 2,
     * and 22 and above to page 3.
     */
    private static final int TAG1_END_INDEX = 12;
    private static final int TAG2_END_INDEX = 22;
    /**
     * Number of blocks the list aims to keep loaded. Chained initial loads stop at this count, and
     * scroll paging only starts once it is reached.
     */
    private static final int DISPLAY_BLOCK_NUM = 3;

    private static final String TAG_CAPTION = "TAG_CAPTION";
    /**
     * Whether adding an entry to a non-empty destination list must be confirmed first. It is read
     * from the fax capabilities in onCreate and, being static, is shared by every instance.
     */
    private static boolean address_add_key = false;
    private DestinationSettingDataHolder mDestinationSettingDataHolder;

    private final List<UiData> mUiDataList = new ArrayList<UiData>();
    /**
     * Maps an entry id to the ids it stands for (its own id, or a group's member ids) plus group
     * counts. The loader tasks fill it and the click checks read it.
     */
    private Map<String, EntryIdList> mEntryIdCatsh = new HashMap<String, EntryIdList>();
    private AddressMailAddressAdapter mAdapter;
    private View mRoot;
    private TagAreaManager mCaptionAreaManager;

    private ConditionVariable mConnectState;
    private Addressbook mAddressbook;
    private GetEntryListTask mGetEntryListTask;
    private GetFirstEntryListTask mGetFirstEntryListTask;
    private GetTagListTask mGetTagListTask;
    /**
     * Tags from the last GetTagListTask, keyed by tag id in server order. While this is null,
     * onUpdateCaptionList does nothing and the caption area stays hidden.
     */
    private Map<Integer, Tag> mTagMap;
    private Activity mActivity;
    private UiData mAddrClickEvent; // エントリ読み込み処理の完了時に本エントリをクリックしたとみなして処理する
    /**
     * Tag whose entries are shown; -1 means none yet, so changeTagId treats any real tag as a
     * change.
     */
    private int mSelectedTagId = -1;
    /**
     * Loaded entries in list order, one element per block. A block emptied when it leaves the
     * window keeps its place, so block_num still equals its index. Its monitor also guards the
     * paging decisions in updateNextEntry and updatePrevEntry.
     */
    private List<EntryBlockData> mEntryBlockDataList = new ArrayList<EntryBlockData>();
    protected Handler handler = new Handler();
    private FaxViewDialog fax_view_dialog;
    LayoutInflater inflater;
    /**
     * Checked by actUpdateEntrySelection to skip highlight refreshes; cleared by a list click and
     * when touch scrolling starts.
     */
    boolean mIsListKeyTouched = false;
    private SmoothScrollParam mSmoothScrollParam
      = new SmoothScrollParam();
    /**
     * Set once the first entry-list response reports more than DISPLAY_ENTRY_NUM entries; this
     * enables block paging in the scroll listener.
     */
    private boolean mIsNeedUpdate = false;
    /**
     * True when the next loader result should be merged into the existing blocks instead of
     * replacing them; clearSetting resets it.
     */
    private boolean mUpdate = false;
    /**
     * Block number at the top of the paging window. setBlockData empties blocks whose index is
     * below top − 1, or at least top + 2 when top is not 0.
     */
    private int mCurrentTopBlockIndex = 0;
    /**
     * Address-book offset where the next GetEntryListTask starts; after a normal load it becomes
     * the end offset reached.
     */
    private int mStartOffset = 0;
    /**
     * Offset reached by the last load. For a previous-block reload it is preset to that block's
     * end, so the loader reads up to it.
     */
    private int mEndOffset = 0;
    /**
     * Total entry count reported by the first response for the current tag. A value of 0 means
     * unknown, and only then is it overwritten.
     */
    private int mEntryNum = 0;
    private int mAddBlockData = 1;
    /**
     * True while a dialog opened here awaits an answer; teardown uses it to decide whether that
     * dialog must be closed.
     */
    private boolean mIsOpenDialog = false;
    /**
     * Set when a GetEntryListTask is cancelled. onResume then reloads the tag, and clearSetting
     * resets the flag.
     */
    private boolean mGetEntryCancelled = false;
    /**
     * Entry and follow-up alert kept across a dialog, read by onClickDialog when the user answers.
     * A saved_alert of 0 means there is no follow-up.
     */
    private UiData save_data;
    private int saved_alert;

    /**
     * Last connection state seen here; lets doNotifyChangeConnectState ignore repeated reports of
     * the same state.
     */
    boolean mLastConnectState = false;

    @Override
    public void onAttach(Activity activity) {
        mActivity = activity;
        super.onAttach(activity);

        // Requires the application to be a SimpleFaxApplication; otherwise the failed cast is
        // rethrown as a ClassCastException with its own message.
        try {
            mDestinationSettingDataHolder = ((SimpleFaxApplication) activity.getApplication()).getDestinationSettingHolder();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement AddressTypeFrgClient");
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // The address book comes from the application; changeTagId uses GetFirstEntryListTask only
        // when it is a CachedAddressbook.
        mAddressbook = ((SimpleFaxApplication) mActivity.getApplication()).getAddressbook();

        synchronized (mEntryIdCatsh) {
            mEntryIdCatsh.clear();
        }

        // 接続状態初期化
        mLastConnectState = ((SimpleFaxApplication) mActivity
                .getApplication()).getSystemEventReceiver().getConnectState();
        // The condition variable starts open when connected. The tasks' retry loops wait on it
        // while disconnected.
        mConnectState = new ConditionVariable(mLastConnectState);

        // A negative timeout makes block return the current state without waiting. Tags are
        // therefore fetched now when connected or when user authentication is off; otherwise
        // doNotifyChangeConnectState starts the fetch on reconnect.
        if (mConnectState.block(-1) || !(AuthSettingDataHolder.getDataAuthSetting("USER_AUTH"))) {
            mGetTagListTask = new GetTagListTask();
            mGetTagListTask.execute();
        }

        address_add_key = mDestinationSettingDataHolder.getFaxInfoSupported().getConfirmAddDestination();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.frg_address_from_address, container,
                false);

        this.inflater = inflater;

        ProgressBar pBar = (ProgressBar) mRoot
                .findViewById(android.R.id.progress);
        LinearLayout li = (LinearLayout) pBar.getParent();
        li.setId(0x00FF0002);

        ListView listView = (ListView) mRoot.findViewById(android.R.id.list);
        listView.setItemsCanFocus(true);
        listView.setVerticalFadingEdgeEnabled(true);
        FrameLayout fl = (FrameLayout) listView.getParent();
        fl.setId(0x00FF0003);

        // Built here because its constructor looks up views under mRoot, which exists only after
        // the inflate above.
        mCaptionAreaManager = new TagAreaManager();

        return mRoot;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Keeps this instance, with its loaded blocks and id cache, when the activity is
        // re-created.
        setRetainInstance(true);
        // The adapter uses mUiDataList as its backing list, so clear and add on the adapter change
        // that list.
        mAdapter = new AddressMailAddressAdapter(getActivity()
                .getApplicationContext(), mUiDataList);
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        getListView().setOnScrollListener(new ListOnScrollListener());

        View Header =  LayoutInflater.from(getActivity().getApplicationContext())
                .inflate(R.layout.listview_header_8, null, false);

        // The header occupies list position 0, so click positions are shifted back by
        // getHeaderViewsCount before reaching the adapter.
        getListView().addHeaderView(Header, null, true);
        getListView().setAdapter(mAdapter);
        // The list stays hidden behind the progress view until actUpdateEntries shows it.
        setListShown(false);
    }

    /**
     * Interrupts the running loader. Its loop then calls clearSetting, and onCancelled sets the
     * flag that makes onResume reload. The field is not cleared, so updateNextEntry and
     * updatePrevEntry stay inactive until changeTagId replaces it.
     */
    public void cancelGetEntryListTask() {
        Log.i(TAG, "cancelGetEntryListTask()");
        if (mGetEntryListTask != null) {
            mGetEntryListTask.cancel(true);
        }
    }

    /**
     * Starts loading the block after the window when the first visible row lies in block 2 or
     * later and that block is not already the top; the fetch begins at that block's end offset.
     * Example: blocks 0–2 cover offsets 0–150. Reaching block 2 makes it the top and fetches from
     * 150, and setBlockData then empties block 0 and appends block 3. Returns false without acting
     * while a loader is recorded in mGetEntryListTask.
     */
    public boolean updateNextEntry(int display_low_index) {
        boolean ret = false;

        synchronized (mEntryBlockDataList) {
            if (mGetEntryListTask != null) {
                return ret;
            }

            int display_block_index = serchBlockIndex(display_low_index);
            int block_size = mEntryBlockDataList.size();
            Log.i(TAG, "local_blocklist Next: " + block_size);

            if (display_block_index >= 2
                    && mCurrentTopBlockIndex != display_block_index) {
                mCurrentTopBlockIndex = display_block_index;
                mAddBlockData = NEXT_BLOCK;
                mStartOffset = mEntryBlockDataList.get(display_block_index).end_offset;
                mEndOffset = 0;
                ret = true;
                mUpdate = true;

                if (mCurrentTopBlockIndex < 0) {
                    mCurrentTopBlockIndex = 0;
                }

                if (mGetEntryListTask != null) {
                    mGetEntryListTask.cancel(true);
                }

                mGetEntryListTask = new GetEntryListTask();
                mGetEntryListTask.execute();
            }
        }
        return ret;
    }

    /**
     * Reloads the block just above the displayed one if it was emptied earlier, using that block's
     * stored start and end offsets so the loader re-reads the same range. Acts only when the top
     * block index is above 1 and no loader is recorded; setBlockData then puts the result back
     * into block top − 1.
     */
    public boolean updatePrevEntry(int display_low_index) {
        boolean ret = false;
        synchronized (mEntryBlockDataList) {
            if (mGetEntryListTask != null) {
                return ret;
            }

            int display_block_index = serchBlockIndex(display_low_index);

            if (mCurrentTopBlockIndex > 1) {
                // Index display − 1 is the block just above the one in view.
                EntryBlockData blockData = mEntryBlockDataList.get((display_block_index - 1));

                if (blockData.entryList.size() == 0) {
                    mCurrentTopBlockIndex = display_block_index;
                    mAddBlockData = PREV_BLOCK;
                    mStartOffset = blockData.start_offset;
                    mEndOffset = blockData.end_offset;
                    ret = true;
                    mUpdate = true;

                    if (mCurrentTopBlockIndex < 0) {
                        mCurrentTopBlockIndex = 0;
                    }

                    if (mGetEntryListTask != null) {
                        mGetEntryListTask.cancel(true);
                    }

                    mGetEntryListTask = new GetEntryListTask();
                    mGetEntryListTask.execute();
                }
            }
        }
        return ret;
    }

    /**
     * Returns the block_num of the block holding the entry at the given adapter row, matched by
     * entry id. Returns 0 when no block holds it, for example when its block has been emptied.
     */
    private int serchBlockIndex(int display_low_index) {
        int ret_index = 0;

        OuterLoop:
        for (EntryBlockData blockData : mEntryBlockDataList) {
            for (Entry entry : blockData.entryList) {
                if (entry.getEntryId().equals(mAdapter.getItem(display_low_index).entry.getEntryId())) {
                    ret_index = blockData.block_num;
                    break OuterLoop;
                }
            }
        }
        return ret_index;
    }

    /**
     * Reloads from the current offsets with a loader that is not stored in mGetEntryListTask.
     * changeTagId therefore cannot cancel it, and it does not block the paging methods. Scroll
     * paging is also re-enabled.
     */
    private void actGetEntryList() {
        setListShown(false);
        new GetEntryListTask().execute();
        mIsUpdateEntryAvailable = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");

        // A cancelled load cleared the blocks, so the tag is loaded again. Setting mSelectedTagId
        // to -1 makes changeTagId see a change even for the same tag, and the default tag is used
        // when none had been selected.
        if (mGetEntryCancelled){
            int tagId = (mSelectedTagId == -1) ?
                    mDestinationSettingDataHolder.getDefaultTagid() : mSelectedTagId;
            mSelectedTagId = -1;
            changeTagId(tagId);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, "onStop");
    }

    @Override
    public void onDestroyView() {

        // キューに溜めたメッセージを全部捨てる
        handler.removeCallbacksAndMessages(null);

        // 表示中のダイアログを閉じる
        if (fax_view_dialog != null && fax_view_dialog.isDialog()) {
            // The listener is detached before closing, so the closing dialog cannot call back into
            // this fragment.
            if (mIsOpenDialog == true) {
                fax_view_dialog.setListener(null);
                fax_view_dialog.onClose();
            }
            fax_view_dialog = null;
            mIsOpenDialog = false;
        }

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {

        // 表示中のダイアログを閉じる
        if (fax_view_dialog != null && fax_view_dialog.isDialog()) {
            if (mIsOpenDialog == true) {
                fax_view_dialog.setListener(null);
                fax_view_dialog.onClose();
            }
            fax_view_dialog = null;
            mIsOpenDialog = false;
        }

        if (!getActivity().isFinishing()) {
            FragmentManager fm = getFragmentManager();
            Fragment frgCaption = fm.findFragmentByTag(TAG_CAPTION);
            if (frgCaption != null) {
                fm.beginTransaction().remove(frgCaption).commit();
            }
        }

        // cancel(false) lets a running tag request finish. Its retry loop stops at the next
        // isCancelled check, and onPostExecute is not called.
        if (mGetTagListTask != null) {
            mGetTagListTask.cancel(false);
            mGetTagListTask = null;
        }

        super.onDestroy();
        Log.i(TAG, "onDestroy");
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * A slice of the list. block_num equals its index in mEntryBlockDataList, and the offsets are
     * the range of the fetch that produced it; every block cut from one fresh load shares that
     * fetch's offsets. An empty entryList marks a block evicted from the window.
     */
    private class EntryBlockData{
        private int block_num;
        private List<Entry> entryList = new CopyOnWriteArrayList<Entry>();
        private int start_offset;
        private int end_offset;
    }

    private static class UiData {
        /** アドレス帳エントリ */
        public Entry entry;

        public UiData(Entry entry) {
            this.entry = entry;
        }
    }

    /**
     * Row highlights come from whether the destination holder already contains the entry, so
     * notifyDataSetChanged is enough to refresh selection marks after any toggle.
     */
    public class AddressMailAddressAdapter extends ArrayAdapter<UiData> {
        private LayoutInflater inflater;

        public AddressMailAddressAdapter(Context context, List<UiData> objects) {
            super(context, 0, objects);
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // Rows are recycled: a new view stores its child views in a ViewHolder tag, and a
            // recycled view reuses them.
            if (convertView == null) {
                holder = new ViewHolder();

                convertView = inflater.inflate(
                        R.layout.listview_row_address_address, null);
                holder.container = (ViewGroup) convertView
                        .findViewById(R.id.address_container);
                holder.registNo = (TextView) convertView
                        .findViewById(R.id.text_number);
                holder.imgGroup = (ImageView) convertView
                        .findViewById(R.id.img_group);
                holder.imgLock = (ImageView) convertView
                        .findViewById(R.id.img_lock);
                holder.keyDisplay = (TextView) convertView
                        .findViewById(R.id.text_address);
                holder.check = (ImageView) convertView
                        .findViewById(R.id.addr_list_item_check);
                holder.text_line = (TextView) convertView
                        .findViewById(R.id.text_line);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Entry entry = getItem(position).entry;

            // Registration number zero-padded to five digits, e.g. 42 shows as 00042.
            holder.registNo.setText(String.format("%05d", entry.getRegistrationNumber()));

            holder.imgGroup
                    .setVisibility(isGroup(entry) ? View.VISIBLE : View.INVISIBLE);
            holder.imgLock
                    .setVisibility(entry.getLockOut() ? View.VISIBLE : View.INVISIBLE);
            holder.keyDisplay.setText(entry.getKeyDisplay());

            // Groups show a blank first line and a fixed second text; other entries get their line
            // caption from getKind.
            if (isGroup(entry) == true) {
                holder.text_line.setText("\n"
                        + getString(R.string.txid_fax_f_031));
            } else {
                holder.text_line.setText(getKind(entry));
            }

            UiData data = mAdapter.getItem(position);
            // This is the same lookup the click handler uses to decide between adding and
            // removing, so the highlight matches what a click would do.
            DestinationSettingItem item = mDestinationSettingDataHolder.serchItem(data.entry);

            if (item != null) {
                Log.i("KF:FR:AddrAddrFrg", "[Performance LOG] adress selecte start");
                holder.container.setBackgroundResource(R.drawable.sim_bt_button_w);
                holder.check.setBackgroundResource(R.drawable.com_icon_check_w);
                Log.i("KF:FR:AddrAddrFrg", "[Performance LOG] adress selecte end");
            } else {
                holder.container.setBackgroundResource(R.drawable.sim_bt_button_n);
                holder.check.setBackgroundResource(R.drawable.com_icon_check_n);

            }

            return convertView;
        }
    }

    private static class ViewHolder {
        ViewGroup container;
        TextView registNo;
        ImageView imgGroup;
        ImageView imgLock;
        TextView keyDisplay;
        ImageView check;
        TextView text_line;
    }

    /**
     * Builds a two-line caption from the holder's label for the entry's select line. H323 and SIP
     * add one second text, every other line except CLOUD_FAX adds a different one, and CLOUD_FAX
     * keeps only the label.
     */
    private String getKind(Entry entry) {
        String selectLine = entry.getSelectLine();
        String line = mDestinationSettingDataHolder
                .getLineTextFromAddrSelectLine(mActivity.getResources(),
                        selectLine);
        if ("H323".equals(selectLine) || "SIP".equals(selectLine)) {
            line += "\n" + getString(R.string.txid_fax_f_098);
        } else if (!"CLOUD_FAX".equals(selectLine)) {
            line += "\n" + getString(R.string.txid_fax_f_031);
        }
        return line;
    }

    /**
     * Blocks touch on AddressActivity, which onClickDialog re-enables by broadcast. Replaces any
     * open dialog after detaching its listener, then shows the dialog of the given type. Answers
     * go to the fragment found under the tag TAB_ADDRESS, or nowhere when there is no fragment of
     * this class under that tag.
     */
    private void dispAlertDialog(int type) {

        // タッチ禁止
        if( mActivity instanceof AddressActivity){
            ((AddressActivity)mActivity).disableTouchDisplay();
        }

        if (fax_view_dialog != null && fax_view_dialog.isDialog()) {
            fax_view_dialog.setListener(null);
            fax_view_dialog.onClose();
        }
        fax_view_dialog = FaxViewDialog.getInstance();
        fax_view_dialog.setLayoutInflater(inflater);
        View dailog_view = inflater.inflate(R.layout.fax_dialog_main, null);
        fax_view_dialog.setDailogView(dailog_view);
        mIsOpenDialog = true;
        fax_view_dialog.show(type);

        FragmentManager fm = getFragmentManager();
        Fragment frg = fm.findFragmentByTag("TAB_ADDRESS");
        AddressFromAddressFragment ins = null;
        if (frg != null && frg instanceof AddressFromAddressFragment) {
            ins = (AddressFromAddressFragment) frg;
        }
        fax_view_dialog.setListener(ins);
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {

        if (!isVisible()) {
            return;
        }

        // ヘッダーへのクリックは無視する
        if (position < listView.getHeaderViewsCount()) {
            return;
        }

        // タッチ禁止中は許さない
        if (mActivity instanceof AddressActivity) {
            if (!((AddressActivity) mActivity).getIsTouchable()) {
                return;
            }
        }

        // ListView のIDを調整
        int i = position - listView.getHeaderViewsCount();

        mIsListKeyTouched = false;

        Log.i(TAG, "listClick pos:" + i + " id:" + id);

        if (mAdapter != null && mAdapter.getCount() > i) {

            UiData data = mAdapter.getItem(i);
            if (data != null) {
                DestinationSettingItem item = mDestinationSettingDataHolder.serchItem(data.entry);

                // If confirmation is enabled and the destination list is non-empty, clicking an
                // unselected row asks first. FAX_DIALOG_ADD_PROGRAM_OK later reruns addrClickEvent
                // with the saved entry. Deselecting a row never asks.
                if (address_add_key && (mDestinationSettingDataHolder.getDestinationNum() > 0) && (item == null)) {
                    //Addキー確認
                    Log.i(TAG, "Confirm address destination ");
                    saveData(data);
                    dispAlertDialog(FaxViewDialog.FAX_DIALOG_ADD_ADDRESS);
                    return;
                }
                addrClickEvent(data);
            }


        }
    }

    /**
     * Validates an entry before adding it, then toggles it; removing an already selected entry
     * skips every check. For additions the checks run in this order: member ids cached, broadcast
     * limit, IP fax or cloud fax on a link machine, cloud fax line availability, and then group
     * counts. The first failing check shows its dialog and stops.
     */
    private void addrClickEvent(UiData data) {
        EntryIdList entryIdList;
        int ret = 0;
        synchronized (mEntryIdCatsh) {
            entryIdList = mEntryIdCatsh.get(data.entry.getEntryId());
        }

        DestinationSettingItem item = mDestinationSettingDataHolder.serchItem(data.entry);
        if (item == null) {
            if (entryIdList == null) {
                // CacheにまだデータがまだないためキャッシュがきまるGetEntryListTaskの終了時に
                // 本エントリをクリックしたとみなして処理する
                mAddrClickEvent = data;
                // Hiding the list keeps further clicks off it until the parked click is replayed.
                setListShown(false);
                return;
            }

            // The entry's member ids (its own id for a single entry) are counted against the
            // broadcast limit.
            if (isMaxNumOver(entryIdList.enable)) {
                Log.i(TAG, "Max fax entry num over ");
                ret = FaxViewDialog.FAX_DIALOG_TXID_FAX_D_039;
                dispAlertDialog(ret);
                return;
            }

            String line = data.entry.getSelectLine();

            // IPFAX
            if (FaxAddressManualDestinationSetting.Line.isIpFax(line) && mDestinationSettingDataHolder.getFaxInfoSupported().isLinkMachine()) {
                Log.i(TAG, "is IPFAX, and is link machine.");
                ret = FaxViewDialog.FAX_DIALOG_DESTINATION_FAILS;
                dispAlertDialog(ret);
                return;
            }

            if (FaxAddressManualDestinationSetting.Line.isCloudFax(line)) {

                // クラウドファックス
                if (mDestinationSettingDataHolder.getFaxInfoSupported().isLinkMachine()) {
                    Log.i(TAG, "is CloudFax and is link machine.");
                    ret = FaxViewDialog.FAX_DIALOG_DESTINATION_FAILS;
                    dispAlertDialog(ret);
                    return;
                }

                // An available cloud-fax line falls through to the group checks. Otherwise the
                // dialog depends on whether cloud fax is reported available at all.
                if (mDestinationSettingDataHolder.getAvailableLineTable().contains(FaxAddressManualDestinationSetting.Line.CLOUD_FAX.getValue())) {
                } else {
                    Log.i(TAG, "is CloudFax and service is unavailable");
                    if (mDestinationSettingDataHolder.getCloudFaxAvailable()) {
                        ret = FaxViewDialog.FAX_DIALOG_CLOUD_FAX_UNAVAILABLE;
                    }else{
                        ret = FaxViewDialog.FAX_DIALOG_DESTINATION_FAILS;
                    }
                    dispAlertDialog(ret);
                    return;
                }
            }

            if (isGroup(data.entry)) {
                // numAll above numAcl takes the access path, and numAll above num takes the
                // invalid-member path. Example: numAll 10, numAcl 8 and num 6 show
                // FAX_DIALOG_INVALID_DESTINATION with FAX_DIALOG_INVALID_DESTINATION_ACL saved. A
                // FAX_DIALOG_SELECT_YES answer shows the saved dialog, and a second one selects
                // the group.
                if (entryIdList.numAll > entryIdList.numAcl) {
                    if (entryIdList.numAcl > entryIdList.num) {
                        Log.i(TAG, "Invalid entry and not have access.");
                        saveData(data, FaxViewDialog.FAX_DIALOG_INVALID_DESTINATION_ACL);
                        ret = FaxViewDialog.FAX_DIALOG_INVALID_DESTINATION;
                    } else {
                        Log.i(TAG, "not have access.");
                        saveData(data);
                        ret = FaxViewDialog.FAX_DIALOG_INVALID_DESTINATION_ACL;
                    }
                    dispAlertDialog(ret);
                    return;
                }

                if (entryIdList.numAll > entryIdList.num) {
                    Log.i(TAG, "Invalid entry in Group");
                    saveData(data);
                    ret = FaxViewDialog.FAX_DIALOG_INVALID_DESTINATION;
                    dispAlertDialog(ret);
                    return;
                }

            }
        }
        // Reached for removals and for additions that passed every check.
        Buzzer.onBuzzer(0);
        selectDestination(data);
    }

    /**
     * Toggles the entry. It either adds a new address-book destination built from the entry and
     * its cached member ids, or deletes the existing item, then refreshes row highlights and
     * broadcasts the change. Adding expects the cache to hold the entry, which addrClickEvent
     * checks before any path that leads here.
     */
    private void selectDestination(UiData data) {
        DestinationSettingItem item
                = mDestinationSettingDataHolder.serchItem(data.entry);

        if (item == null) {
            EntryIdList entryIdList;
            synchronized (mEntryIdCatsh) {
                entryIdList = mEntryIdCatsh.get(data.entry.getEntryId());
            }
            item = DestinationSettingDataHolder.createAddressbookDestinationSetting(
                    data.entry.getEntryId(),
                    data.entry.getRegistrationNumber(),
                    data.entry.getName(),
                    data.entry.getFaxData().getFaxNumber(),
                    data.entry.getSelectLine(),
                    isGroup(data.entry),
                    entryIdList.enable);

            // The destination setting is read, extended and written back through the holder.
            DestinationSetting dest = mDestinationSettingDataHolder.getDestinationSetting();
            dest.add(item);
            mDestinationSettingDataHolder
                    .setDestinationSetting(dest);
        } else {
            mDestinationSettingDataHolder.deleteDestinationSettingItem(item);
        }

        mAdapter.notifyDataSetChanged();
        getActivity().getApplicationContext().sendBroadcast(new Intent("jp.co.velralio.advop.simplefax.UPDATE_DESTINATION_SETTING"));
    }

    /**
     * Returns true when adding the ids would exceed the broadcast limit; ids already selected
     * count once, merged into the list from getDestinationAddressbookList. Example: limit 5, 2
     * selected entries and 1 manual number. A group of 3 members with one already selected gives 4
     * + 1 = 5, which fits, while 3 new members give 5 + 1 = 6, which is over. Being exactly at the
     * limit already returns true at once.
     */
    private boolean isMaxNumOver(List<String> appendList) {
        boolean result = true;
        int maxNum = mDestinationSettingDataHolder.getMaxBroadcastNumberSupported().getSupportedFax();
        List<String> addressbookList
                = mDestinationSettingDataHolder.getDestinationAddressbookList();
        int manualNum = mDestinationSettingDataHolder.getDestinationManualNum();
        int preAddressbookNum = addressbookList.size();

        if (maxNum == preAddressbookNum + manualNum) {
            Log.i(TAG, "Already selected max num");
        } else {
            for (String entryId : appendList) {
                if (!addressbookList.contains(entryId)) {
                    addressbookList.add(entryId);
                }
            }
            int addressbookNum = addressbookList.size();

            if (maxNum < addressbookNum + manualNum) {
                Log.i(TAG, "Max num over");
            } else {
                result = false;
            }
        }

        return result;
    }

    public void doNotifyChangeOfSelectedCaption() {
        actGetEntryList();
    }

    /**
     * Reacts only to changes of state. On reconnect it opens mConnectState, waking any waiting
     * retry loop, and restarts the tag fetch. On disconnect it closes mConnectState, so retry
     * loops wait up to 2 seconds per attempt.
     */
    public void doNotifyChangeConnectState(boolean state) {
        Log.i(TAG, "doNotifyChangeConnectState: " + state);
        if (mLastConnectState != state) {
            if (state) {
                mConnectState.open();
                if (mGetTagListTask != null) {
                    mGetTagListTask.cancel(false);
                }
                mGetTagListTask = new GetTagListTask();
                mGetTagListTask.execute();
            } else {
                mConnectState.close();
            }
            mLastConnectState = state;
        }
    }

    /**
     * Gate for scroll-triggered paging, read by the scroll listener; actGetEntryList sets it
     * again.
     */
    private volatile boolean mIsUpdateEntryAvailable = true;

    /**
     * Runs on the main thread after each load. It rebuilds the rows from every block, keeps the
     * same entry at the same pixel offset, shows the list and may chain the next load. Returning
     * early when the fragment is hidden or its activity is gone also clears mGetEntryListTask, so
     * paging is not blocked afterwards.
     */
    private void actUpdateEntries() {

        if (!isVisible() || getActivity() == null || getActivity().isFinishing()) {
            mGetEntryListTask = null;
            return;
        }

        if (mUiDataList != null) {

            // The first visible entry's id and the first child's top pixel record the view
            // position independently of row indexes, which shift when blocks are added or emptied.
            int old_pos = getListView().getFirstVisiblePosition();
            UiData prev;

            if (mAdapter.getCount() > old_pos) {
                prev = mAdapter.getItem(old_pos);
            } else {
                prev = null;
            }

            String scroll_target_entry_id = null;
            if (prev != null) {
                scroll_target_entry_id = prev.entry.getEntryId();
            } else {
                scroll_target_entry_id = null;
            }

            int old_y = 0;

            if (getListView().getChildAt(0) != null) {
                old_y = getListView().getChildAt(0).getTop();
            }

            // While an earlier restore is still latched, its target is reused. Back-to-back loads
            // therefore anchor to the same entry instead of whatever scrolled into view in
            // between.
            if (mSmoothScrollParam.isScrollRunning) {
                scroll_target_entry_id = mSmoothScrollParam.scrollTargetEntryId;
                old_y = mSmoothScrollParam.scrollTargetBound;
            }

            // Blocks emptied by eviction add no rows, so only the loaded window is listed.
            mAdapter.clear();
            int blockSize = 0;

            synchronized (mEntryBlockDataList) {
                for (EntryBlockData blockData : mEntryBlockDataList) {

                    for (Entry entry : blockData.entryList) {
                        mAdapter.add(new UiData(entry));
                    }
                }
                blockSize =  mEntryBlockDataList.size();
            }

            actUpdateEntrySelection();

            int new_pos = 0;
            int new_y = 0;

            // If the anchor entry is no longer present, the list jumps to the first row at offset
            // 0.
            for (int i = 0; i < mAdapter.getCount(); ++i) {
                if (mAdapter.getItem(i).entry.getEntryId().equals(scroll_target_entry_id)) {
                    new_pos = i;
                    new_y = old_y;
                    break;
                }
            }

            getListView().setSelectionFromTop(new_pos, new_y);

            if (!mSmoothScrollParam.isScrollRunning){
                // 受信待中にスクロールが動いてもスクロールパラメータが変化しないようにする
                mSmoothScrollParam.isScrollRunning = true;
                mSmoothScrollParam.scrollTargetBound = new_y;
                mSmoothScrollParam.scrollTargetEntryId = scroll_target_entry_id;
            }

            setListShown(true);
            Log.i(TAG, "setListShown");


            // Entry数がデータブロック数を超えた場合、かつ現在表示するデータを全て取得している上、
            // Entry数が読み込み済みのEntry数を超えた場合も再度リスト読み込み
            if ((blockSize != 0) && (mEntryNum > (blockSize * REQUEST_LIST_NUM))
                 && (blockSize < DISPLAY_BLOCK_NUM) && (mEntryNum != mEndOffset)) {

                // Example with 400 entries: after the first 50 load, 400 > 1 × 50, 1 < 3 and 400 ≠
                // 50, so a merging load fetches 50–100 and then 100–150. With three blocks the
                // chain stops, leaving 150 rows.
                mUpdate = true;

                mGetEntryListTask = new GetEntryListTask();
                mGetEntryListTask.execute();
            } else {
                // Clearing the field ends this loader's hold on paging, so the scroll listener can
                // start paging loads.
                mGetEntryListTask = null;
            }


        } else {
            setListShown(false);
            Log.i(TAG, "setListShown");
        }
    }

    /**
     * Refreshes row highlights unless no destination setting exists yet or mIsListKeyTouched is
     * set.
     */
    private void actUpdateEntrySelection() {
        DestinationSetting destinations = mDestinationSettingDataHolder.getDestinationSetting();

        if (destinations == null) {
            Log.i(TAG, String.format("onUpDestLst destinations null!"));
            return;
        }

        if (mIsListKeyTouched) {
            Log.i(TAG, String.format("onUpDestLst mIsListKeyTouched!"));
            return;
        }

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the caption buttons from mTagMap; onUpdateDestinationList below refreshes row
     * highlights instead.
     */
    public void onUpdateCaptionList() {
        mCaptionAreaManager.onUpdateCaptionList();
    }

    public void onUpdateDestinationList() {
        Log.i(TAG, String.format("onUpDestLst"));

        actUpdateEntrySelection();
    }

    /**
     * Switches to another tag: records it in the holder, cancels both loaders, resets blocks and
     * offsets, and loads from scratch. Tag 1 on a CachedAddressbook is read first in one request
     * by GetFirstEntryListTask, which then starts the paged loader; other tags are paged from
     * offset 0 directly. Selecting the current tag again does nothing.
     */
    private void changeTagId(int newTagId) {

        if (mSelectedTagId != newTagId) {

            mSelectedTagId = newTagId;

            mDestinationSettingDataHolder.setTagId(newTagId);

            if (mGetFirstEntryListTask != null) {
                mGetFirstEntryListTask.cancel(false);
                mGetFirstEntryListTask = null;
            }

            if (mGetEntryListTask != null) {
                mGetEntryListTask.cancel(false);
                mGetEntryListTask = null;
            }

            clearSetting();

            if (mAddressbook instanceof CachedAddressbook && newTagId == 1) {
                mGetFirstEntryListTask = new GetFirstEntryListTask();
                mGetFirstEntryListTask.execute();
            } else {
                mGetEntryListTask = new GetEntryListTask();
                mGetEntryListTask.execute();
            }

        }
    }

    // 読み込み状態を初期化する
    private void clearSetting() {
        // With mUpdate false the next setBlockData replaces the blocks, and with mEntryNum at 0
        // the next response sets the total; any parked click is dropped.
        mUpdate = false;

        synchronized (mEntryBlockDataList) {
            mEntryBlockDataList.clear();
        }

        mCurrentTopBlockIndex = 0;
        mStartOffset = 0;
        mEndOffset = 0;
        mEntryNum = 0;
        mAddrClickEvent = null;
        mGetEntryCancelled = false;
    }

    /**
     * Fetches the tag list for the Fax application type. Any failure, including cancellation, is
     * logged, and the tags collected so far are returned, possibly none.
     */
    class GetTagListTask extends AsyncTask<Void, Void, Map<Integer, Tag>> {

        @Override
        protected Map<Integer, Tag> doInBackground(Void... ignore) {
            // LinkedHashMap keeps the server's order, which decides how captions fill their page
            // slots.
            Map<Integer, Tag> tagMap = new LinkedHashMap<Integer, Tag>();
            Request request = new Request();
            RequestHeader header = new RequestHeader();
            header.put("X-SS-ApplicationType", "Fax");
            request.setHeader(header);
            try {
                Log.i(TAG, "getTagList ...");
                Response<GetTagListResponseBody> response = getTagList(request);
                Log.i(TAG, "getTagList ret");
                GetTagListResponseBody body = response.getBody();
                TagArray tagArray = body.getTags();

                for (int i = 0; i < tagArray.size(); i++) {
                    Tag tag = tagArray.get(i);
                    tagMap.put(tag.getTagId(), tag);
                    Log.i(TAG, tag.getTagId() + ": " + tag.getKeyDisplay());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return tagMap;
        }

        @Override
        protected void onPostExecute(Map<Integer, Tag> result) {
            Activity act = getActivity();
            if (mCaptionAreaManager == null || act == null || act.isFinishing()) {
                return;
            }
            mTagMap = result;
            // The first tag list selects the default tag, which starts the first entry load; later
            // fetches only rebuild captions.
            if (mSelectedTagId == -1) {
                changeTagId(mDestinationSettingDataHolder.getDefaultTagid());
            }
            onUpdateCaptionList();
        }

        /**
         * Retries while the system reports no connection, waiting up to 2 seconds between attempts
         * or until mConnectState opens. Errors while connected are rethrown, and cancellation ends
         * with InterruptedException.
         */
        private Response<GetTagListResponseBody> getTagList(Request request)
                throws IOException, InvalidResponseException,
                InterruptedException {
            SystemEventReceiver system = ((SimpleFaxApplication) mActivity
                    .getApplication()).getSystemEventReceiver();
            while (!isCancelled()) {
                try {
                    return mAddressbook.getTagList(request);
                } catch (IOException e) {
                    if (system.getConnectState()) {
                        throw e;
                    }
                } catch (InvalidResponseException e) {
                    if (system.getConnectState()) {
                        throw e;
                    }
                }
                // 接続状態が変化するか、2秒経つまで待つ
                mConnectState.block(2000);
            }
            throw new InterruptedException();
        }
    }

    /**
     * Reads tag 1 in a single request without an offset and replaces the blocks with the result.
     * Only non-group entries are cached here, each as its own id; groups are resolved by the
     * GetEntryListTask started afterwards.
     */
    private class GetFirstEntryListTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {

            // TagIDが1の時のみ初回分の順読みを実施
            int tagId = mDestinationSettingDataHolder.getTagid();
            if (tagId != 1) {
                return false;
            }
            SimpleFaxApplication mApplication = (SimpleFaxApplication) mActivity
                    .getApplication();
            DestinationSettingDataHolder holder = mApplication
                    .getDestinationSettingHolder();
            int maxselect = holder
                    .getMaxBroadcastNumberSupported().getSupportedFax();

            // 宛先表に追加できる宛先数が2以上の場合、グループを含めて検索
            // 1の場合、グループを除外
            String includeGroups = String.valueOf((maxselect > 1) ? 1 : 0);

            try {
                Log.i(TAG, "getFirstEntryList() start");
                Request request = new Request();
                RequestHeader header = new RequestHeader();
                header.put("X-SS-ApplicationType", "Fax");
                request.setHeader(header);
                RequestQuery query = new RequestQuery();
                query.put("tagId", String.valueOf(1));
                query.put("includeGroups", includeGroups);
                query.put("hasFaxNum", String.valueOf(1));
                query.put("addressKind", "address");
                request.setQuery(query);

                Response<GetEntryListResponseBody> response = mAddressbook
                        .getEntryList(request);
                GetEntryListResponseBody body = response.getBody();
                // The offsets are set before setBlockData so the new blocks record 0 up to the
                // acquired count.
                mStartOffset = 0;
                mEndOffset = body.getAcquiredNumber();
                EntryArray entryArray = body.getEntriesData();

                List<Entry> list = new ArrayList<Entry>();
                for (Entry entry : entryArray) {
                    list.add(entry);
                    if (!isGroup(entry)) {
                        EntryIdList entryIdList = new EntryIdList();
                        entryIdList.enable.add(entry.getEntryId());
                        synchronized (mEntryIdCatsh) {
                            mEntryIdCatsh.put(entry.getEntryId(), entryIdList);
                        }
                    }
                }
                // Passing false always replaces the existing blocks and cuts the list into blocks
                // of 50.
                setBlockData((ArrayList<Entry>) list, false);

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // On success the list is shown at once. Success or not, a fresh paged loader then
            // starts from mStartOffset, cancelling any loader that actUpdateEntries just chained.
            if (result.equals(true)) {
                actUpdateEntries();
            }

            if (mGetEntryListTask != null) {
                mGetEntryListTask.cancel(false);
            }

            mGetEntryListTask = new GetEntryListTask();
            mGetEntryListTask.execute();
        }
    }

    /**
     * Pages through the current tag's entries from mStartOffset and keeps only entries that
     * resolve to at least one member id. The results go to setBlockData, merging when mUpdate is
     * set; cancellation clears all load state instead.
     */
    private class GetEntryListTask extends AsyncTask<Void, Entry, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            ArrayList<Entry> list = new ArrayList<Entry>();
            Request request = new Request();
            RequestHeader header = new RequestHeader();
            RequestQuery query = new RequestQuery();
            String includeGroups;

            Log.i(TAG, "getEntryList() start");

            SimpleFaxApplication mApplication = (SimpleFaxApplication) mActivity
                    .getApplication();

            DestinationSettingDataHolder holder = mApplication
                    .getDestinationSettingHolder();
            int maxselect = holder
                    .getMaxBroadcastNumberSupported().getSupportedFax();

            // 宛先表に追加できる宛先数が2以上の場合、グループを含めて検索
            // 1の場合、グループを除外
            includeGroups = String.valueOf((maxselect > 1) ? 1 : 0);

            header.put("X-SS-ApplicationType", "Fax");
            request.setHeader(header);

            // Local cursor; mStartOffset moves only after the blocks are stored.
            int offset = mStartOffset;

            query.put("tagId", String.valueOf(mDestinationSettingDataHolder.getTagid()));
            query.put("includeGroups", includeGroups);
            query.put("hasFaxNum", String.valueOf(1));
            query.put("addressKind", "address");

            while (!isCancelled()) {

                // The query object is reused, so once an offset is set it stays and is overwritten
                // on each later page; offset 0 sends none.
                if (offset != 0) {
                    query.put("offset", String.valueOf(offset));
                    Log.d(TAG, "[DEBUG]mOffset:" + offset);
                }

                request.setQuery(query);

                try {
                    Response<GetEntryListResponseBody> response = getEntryList(request);
                    GetEntryListResponseBody body = response.getBody();

                    int entryNum = body.getEntryNum();
                    // mEntryNum が0の場合の時のみセット
                    if (mEntryNum == 0) {
                        mEntryNum = entryNum;
                        Log.d(TAG, "[DEBUG]mEntryNum:" + mEntryNum);

                        // 最大表示アドレス数を超える場合、スクロール関連の変数セット
                        if (mEntryNum > DISPLAY_ENTRY_NUM) {
                            mIsNeedUpdate = true;
                        }
                    }

                    int acquiredNumber = body.getAcquiredNumber();
                    EntryArray entryArray = body.getEntriesData();

                    for (Entry entry : entryArray) {
                        if (isCancelled()) {
                            break;
                        }

                        // A failure resolving one entry, such as its group lookup, drops only that
                        // entry, and the page continues.
                        EntryIdList entryIdList = null;
                        try {
                            entryIdList = getEntryIdList(entry);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (entryIdList != null && entryIdList.enable.size() > 0) {
                            list.add(entry);
                            publishProgress(entry);
                        }
                    }
                    // When the reported count is not above the number acquired in this response,
                    // the end offset jumps to the total and paging stops.
                    if (entryNum <= acquiredNumber) {
                        mEndOffset = mEntryNum;
                        break;
                    }
                    // Otherwise the cursor advances by the number acquired, and mEndOffset never
                    // moves backwards.
                    offset += acquiredNumber;
                    if (offset > mEndOffset) {
                        mEndOffset = offset;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
                // Stops once 50 usable entries are gathered and the cursor has reached mEndOffset.
                // In a normal load the step above keeps the two equal, so 50 entries suffice. In a
                // previous-block reload mEndOffset is preset to the block's end, so reading
                // continues up to it.
                if (list.size() >= REQUEST_LIST_NUM) {
                    if (offset >= mEndOffset) {
                        break;
                    }
                }
            }
            // A cancelled load discards everything: clearSetting empties the blocks and offsets,
            // so the next load starts over.
            if (isCancelled()) {
                clearSetting();
            } else {
                setBlockData(list, mUpdate);

                // The next merging load continues where this one ended.
                mStartOffset = mEndOffset;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void value) {

            if (mAddrClickEvent != null) {
                // エントリ読み込みが完了したため、データ読み込み後に再度行いたい処理を
                // ここで行う
                addrClickEvent(mAddrClickEvent);
                mAddrClickEvent = null;
            }
            actUpdateEntries();
        }

        /**
         * Runs instead of onPostExecute after cancel; onResume uses the flag to reload.
         */
        @Override
        protected void onCancelled() {
            mGetEntryCancelled = true;

        }

        /**
         * Returns the cached id list when present. Otherwise it builds the list (a group's member
         * ids from the server, or the entry's own id) and caches it. The lookup runs outside the
         * lock, so the network call does not hold the cache monitor.
         */
        private EntryIdList getEntryIdList(Entry entry)
                throws InvalidResponseException,
                IOException, InterruptedException {

            EntryIdList entryIdList = null;
            synchronized (mEntryIdCatsh) {
                if (mEntryIdCatsh.containsKey(entry.getEntryId())) {
                    return mEntryIdCatsh.get(entry.getEntryId());
                }
            }

            if (isGroup(entry)) {
                    entryIdList = getGroupEntryIdList(entry);
            } else {
                entryIdList = new EntryIdList();
                entryIdList.enable.add(entry.getEntryId());
            }

            synchronized (mEntryIdCatsh) {
                mEntryIdCatsh.put(entry.getEntryId(), entryIdList);
            }

            return entryIdList;
        }

        /**
         * Requests the group with expandGroups and hasFaxNum set to 1, sending this application's
         * product id header. The returned member ids become enable, and absent counts default to
         * 0.
         */
        private EntryIdList getGroupEntryIdList(Entry entry)
               throws InvalidResponseException, IOException,
               InterruptedException {

           RequestHeader header = new RequestHeader();
           header.put("X-Application-Id",
                   SmartSDKApplication.getProductId());
           header.put("X-SS-ApplicationType", "Fax");

           Request request = new Request();
           request.setHeader(header);

           RequestQuery query = new RequestQuery();
           query.put("addressKind", "address");
           query.put("hasFaxNum", "1");
           query.put("expandGroups", "1");
           request.setQuery(query);

           EntryIdList allEntryIdList = new EntryIdList();
           List<String> entries;
           Log.i(TAG, "getGroup(" + entry.getEntryId() + ") ...");
           Response<GetGroupResponseBody> response = getGroup(request, entry.getEntryId());
           GetGroupResponseBody body = response.getBody();
           Log.i(TAG, "getGroup(" + entry.getEntryId() + ") done");
           entries = body.getEntryList();
           allEntryIdList.enable.addAll(entries);
           allEntryIdList.numAll = (body.getEntryNumAll() != null) ? body.getEntryNumAll()
                   : 0;
           allEntryIdList.numAcl = (body.getEntryNumAcl() != null) ? body.getEntryNumAcl()
                   : 0;
           allEntryIdList.num = (body.getEntryNum() != null) ? body.getEntryNum() : 0;

           Log.i(TAG, "Group entries(" + allEntryIdList.numAll
                   + "," + allEntryIdList.numAcl
                   + "," + allEntryIdList.num
                   + ") " + entries);
           return allEntryIdList;
       }

       /**
        * Retries while disconnected in the same way as getTagList, so a page request can wait
        * until the connection returns or the task is cancelled.
        */
       private Response<GetEntryListResponseBody> getEntryList(Request request)
               throws IOException, InvalidResponseException,
               InterruptedException {
           SystemEventReceiver system = ((SimpleFaxApplication) mActivity
                   .getApplication()).getSystemEventReceiver();
           while (!isCancelled()) {
               try {
                   return mAddressbook.getEntryList(request);
               } catch (IOException e) {
                   if (system.getConnectState()) {
                       throw e;
                   }
               } catch (InvalidResponseException e) {
                   if (system.getConnectState()) {
                       throw e;
                   }
               }
               // 接続状態が変化するか、2秒経つまで待つ
               mConnectState.block(2000);
           }
           throw new InterruptedException();
       }

        /**
         * Group lookup with the same disconnect retry; an exception here drops only the entry
         * being resolved.
         */
        private Response<GetGroupResponseBody> getGroup(Request request,
                String groupId) throws IOException, InvalidResponseException,
                InterruptedException {
            SystemEventReceiver system = ((SimpleFaxApplication) mActivity
                    .getApplication()).getSystemEventReceiver();
            while (!isCancelled()) {
                try {
                    return mAddressbook.getGroup(request, groupId);
                } catch (IOException e) {
                    if (system.getConnectState()) {
                        throw e;
                    }
                } catch (InvalidResponseException e) {
                    if (system.getConnectState()) {
                        throw e;
                    }
                }
                // 接続状態が変化するか、2秒経つまで待つ
                mConnectState.block(2000);
            }
            throw new InterruptedException();
        }
    }


    /**
     * An entry counts as a group when its kind list contains "group"; a missing kind list means it
     * is not a group.
     */
    public static boolean isGroup(Entry entry) {
        boolean isGroup = false;
        List<String> kindList = entry.getEntryKind();
        if (kindList != null && kindList.contains("group")) {
            isGroup = true;
        }
        return isGroup;
    }

    /**
     * Ids an entry stands for, plus group counts. For a single entry, enable holds its own id and
     * the counts stay 0. For a group, enable holds member ids, and numAll, numAcl and num come
     * from the group response and drive the group checks in addrClickEvent.
     */
    private class EntryIdList {
        private int numAll = 0;
        private int numAcl = 0;
        private int num = 0;
        private List<String> enable = new ArrayList<String>();

        public EntryIdList() {}
    }

    /**
     * Stores a loaded list. Without merging, the blocks are replaced by the list cut into blocks
     * of 50. When merging, blocks outside the window around mCurrentTopBlockIndex are emptied
     * first. The list then becomes a new block if fewer than three exist or the window reaches
     * past the end; otherwise it goes into an emptied block chosen by mAddBlockData. The mUpdate
     * parameter shadows the field of the same name.
     */
    private void setBlockData(ArrayList<Entry> list, boolean mUpdate) {

        Log.i(TAG, "start setBlockData()");

        synchronized (mEntryBlockDataList) {
            if (mUpdate) {

                for (int i = 0; i < mEntryBlockDataList.size(); i++) {
                    // Example: with top 2 only block 0 is emptied (0 < 1); with top 0 nothing is
                    // emptied, because the lower bound is negative and the upper test is disabled.
                    if ((i < (mCurrentTopBlockIndex - 1))
                            || ((i >= (mCurrentTopBlockIndex + 2))
                                    && (mCurrentTopBlockIndex != 0))) {

                        mEntryBlockDataList.get(i).entryList.clear();
                    }
                }
                EntryBlockData newData = new EntryBlockData();
                newData.entryList = list;
                int block_size = mEntryBlockDataList.size();
                // Example: top 2 with blocks 0–2 present gives 3 < 4, so the list is appended as
                // block 3 with the current offsets.
                if ((mEntryBlockDataList.size() < DISPLAY_BLOCK_NUM)
                        || (block_size < (mCurrentTopBlockIndex + 2))) {
                    newData.block_num = mEntryBlockDataList.size();
                    newData.start_offset = mStartOffset;
                    newData.end_offset = mEndOffset;

                    mEntryBlockDataList.add(newData);
                } else {
                    if (mAddBlockData != 0) {
                        // Fills the first emptied block from the top onward; if none is empty, the
                        // loaded list is not stored.
                        for (int j = 0; (mCurrentTopBlockIndex + j) < mEntryBlockDataList.size(); j++) {
                            List<Entry> checkList = mEntryBlockDataList.get(
                                            mCurrentTopBlockIndex + j).entryList;
                            if (checkList.size() == 0) {
                                mEntryBlockDataList
                                .get(mCurrentTopBlockIndex + j).entryList = list;
                                return;
                            }
                        }
                    } else {

                        mEntryBlockDataList.get((mCurrentTopBlockIndex - 1)).entryList = list;
                    }
                }
            } else {
                mEntryBlockDataList.clear();
                int count = 0;
                List<Entry> new_list = new ArrayList<Entry>();
                for (Entry entry : list) {
                    new_list.add(entry);
                    if (++count >= REQUEST_LIST_NUM) {
                        EntryBlockData newData = new EntryBlockData();
                        newData.entryList = new_list;
                        newData.block_num = mEntryBlockDataList.size();
                        newData.start_offset = mStartOffset;
                        newData.end_offset = mEndOffset;
                        mEntryBlockDataList.add(newData);
                        new_list = new ArrayList<Entry>();
                        count = 0;
                    }
                }
                // An empty or short result still yields one block; entries left over after the
                // last full block join that block.
                if(mEntryBlockDataList.size() == 0){
                    EntryBlockData newData = new EntryBlockData();
                    newData.entryList = new_list;
                    newData.block_num = mEntryBlockDataList.size();
                    newData.start_offset = mStartOffset;
                    newData.end_offset = mEndOffset;
                    mEntryBlockDataList.add(newData);
                } else {
                    mEntryBlockDataList.get(mEntryBlockDataList.size() - 1).entryList.addAll(new_list);
                }

            }
        }
    }

    /**
     * Builds and drives the caption area: three flipper pages of tag buttons, ordered so the
     * current tag's page shows first, plus a switch button that advances pages. Buttons map to
     * tags through mData, and choosing one calls changeTagId and then updates every button's
     * selected state.
     */
    public class TagAreaManager {

        private static final String TAG = "KF:FR:AddrAddrFrg:TagAreaMgr";

        /**
         * Caption clicks are ignored while this is false; it is set true when a page's enter
         * animation ends.
         */
        private volatile boolean isCaptionKeyAvailable = true;

        /**
         * Button-to-tag pairs; tag 1 appears three times, once per page.
         */
        private List<TagUiData> mData = new ArrayList<TagUiData>();

        private View mCaptionRoot;
        private ViewFlipper mFlipper;
        private RelativeLayout mFlipperChild_1;
        private RelativeLayout mFlipperChild_2;
        private RelativeLayout mFlipperChild_3;
        private FrameLayout mBtSwitchCaption;

        public TagAreaManager() {
            mCaptionRoot = mRoot.findViewById(R.id.caption_area);
            mFlipper = (ViewFlipper) mCaptionRoot.findViewById(R.id.flipper_caption);

            mFlipper.setInAnimation(
                    AnimationUtils.loadAnimation(getActivity()
                            .getApplicationContext(),
                            R.anim.slide_vertical_open_enter));

            mFlipper.getInAnimation().setAnimationListener(
                    new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            // アニメーション終了後にキャプションキーを有効にする
                            handler.post(new Runnable() {
                                public void run() {
                                    isCaptionKeyAvailable = true;
                                }
                            });
                        }
                    });

            mFlipper.setOutAnimation(
                    AnimationUtils.loadAnimation(
                            getActivity().getApplicationContext(),
                            R.anim.slide_vertical_open_exit));

            LayoutInflater inflater = LayoutInflater.from(
                    getActivity().getApplicationContext());

            // Pages 1 and 2 use the ten-caption layout and page 3 the five-caption layout. Every
            // child of each container is cast to Button below.
            ViewGroup tmp_view1 = (ViewGroup) inflater.inflate(R.layout.view_address_caption10, null, false);
            ViewGroup tmp_view2 = (ViewGroup) inflater.inflate(R.layout.view_address_caption10, null, false);
            ViewGroup tmp_view3 = (ViewGroup) inflater.inflate(R.layout.view_address_caption5, null, false);

            mFlipperChild_1 = (RelativeLayout) tmp_view1.findViewById(R.id.container_captions);
            mFlipperChild_2 = (RelativeLayout) tmp_view2.findViewById(R.id.container_captions);
            mFlipperChild_3 = (RelativeLayout) tmp_view3.findViewById(R.id.container_captions);

            // 現在のtagIDによってタブの表示順を決める
            int cur_tagset = mDestinationSettingDataHolder.getTagid();
            // The remaining pages follow in cyclic order, e.g. tag 15 gives pages 2, 3, 1.
            if (cur_tagset < TAG1_END_INDEX) {
                mFlipper.addView(tmp_view1); // TAB_1 10
                mFlipper.addView(tmp_view2); // TAB_2 10
                mFlipper.addView(tmp_view3); // TAB_3 5
            }
            else if(TAG1_END_INDEX <= cur_tagset && cur_tagset < TAG2_END_INDEX) {
                mFlipper.addView(tmp_view2); // TAB_2 10
                mFlipper.addView(tmp_view3); // TAB_3 5
                mFlipper.addView(tmp_view1); // TAB_1 10
            }
            else if (TAG2_END_INDEX <= cur_tagset){// cur_tagset >= 22
                mFlipper.addView(tmp_view3); // TAB_3 5
                mFlipper.addView(tmp_view1); // TAB_1 10
                mFlipper.addView(tmp_view2); // TAB_2 10
            }

            int count = mFlipperChild_1.getChildCount();
            for(int i=0; i < count; i++){
                Button button = (Button) mFlipperChild_1.getChildAt(i);
                button.setOnClickListener( new ClickListener());
            }

            count = mFlipperChild_2.getChildCount();
            for(int i=0; i < count; i++){
                Button button = (Button) mFlipperChild_2.getChildAt(i);
                button.setOnClickListener( new ClickListener());
            }

            count = mFlipperChild_3.getChildCount();
            for(int i=0; i < count; i++){
                Button button = (Button) mFlipperChild_3.getChildAt(i);
                button.setOnClickListener( new ClickListener());
            }

            mBtSwitchCaption = (FrameLayout) mCaptionRoot
                    .findViewById(R.id.btn_switch_caption);
            // Advancing the page also switches back to the default tag, which does nothing if that
            // tag is already selected.
            mBtSwitchCaption.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Buzzer.onBuzzer(0);
                    mFlipper.showNext();
                    changeTagId(mDestinationSettingDataHolder.getDefaultTagid());
                    actUpdateSelectedState();
                }
            });
            // Hidden until onUpdateCaptionList has tags to show.
            mCaptionRoot.setVisibility(View.INVISIBLE);
        }

        /**
         * Ignores clicks on hidden pages, on the already selected button and while caption keys
         * are disabled. Otherwise it finds the button's tag in mData by comparing toString()
         * output, and switches to that tag if it differs from the current one.
         */
        private class ClickListener implements View.OnClickListener{

            @Override
            public void onClick(View v) {

                boolean isVisibleCaptions = ((RelativeLayout) v.getParent()).isShown();

                if (!isVisibleCaptions || v.isSelected() || !isCaptionKeyAvailable) {
                    return;
                }
                Button button = (Button) v;

                Buzzer.onBuzzer(0);

                for (TagUiData data : mData) {
                    if (button.toString().equals(data.view_obj.toString())
                            && data.tag.getTagId() != mSelectedTagId) {
                        Log.i(TAG, "onClick: caption changed!! > id:" + data.tag.getTagId());

                        setListShown(false);
                        changeTagId(data.tag.getTagId());
                        actUpdateSelectedState();
                        break;
                    }
                }
            }

        }
        /**
         * Marks the buttons of the selected tag and unmarks the others, touching only buttons
         * whose state differs; all three tag-1 buttons change together.
         */
        private void actUpdateSelectedState() {

            Log.i(TAG, "actUpdateSelectedState");
            for (TagUiData data : mData) {
                if (data.tag.getTagId() == mSelectedTagId && !data.view_obj.isSelected()) {
                    data.view_obj.setSelected(true);
                } else if (data.tag.getTagId() != mSelectedTagId && data.view_obj.isSelected()) {
                    data.view_obj.setSelected(false);
                }
            }
        }

        public void onUpdateCaptionList() {
            if (mTagMap == null) {
                return;
            }

            actCreateCaptions();
            actUpdateSelectedState();
            mCaptionRoot.setVisibility(View.VISIBLE);
        }

        /**
         * Tag 1 takes slot 0 on all three pages with a fixed label. Every other tag, in map order,
         * takes the next free slot from 1 on the page its id range selects. Example: tags 1, 3, 14
         * and 25 put 3 in page 1 slot 1, 14 in page 2 slot 1 and 25 in page 3 slot 1. A slot index
         * past a page's children makes getChildAt return null, so that tag gets no button.
         */
        private void actCreateCaptions() {
            int tagset1_offset = 1;
            int tagset2_offset = 1;
            int tagset3_offset = 1;

            for (Integer key : mTagMap.keySet()) {

                Tag tag = mTagMap.get(key);

                Button button = null;
                int tagId = tag.getTagId();

                if (tagId == 1) {

                    Button button1 = (Button) mFlipperChild_1.getChildAt(0);
                    Button button2 = (Button) mFlipperChild_2.getChildAt(0);
                    Button button3 = (Button) mFlipperChild_3.getChildAt(0);

                    button1.setText(R.string.txid_cmn_b_008);
                    button2.setText(R.string.txid_cmn_b_008);
                    button3.setText(R.string.txid_cmn_b_008);

                    mData.add(new TagUiData(button1, tag));
                    mData.add(new TagUiData(button2, tag));
                    mData.add(new TagUiData(button3, tag));

                }

                else if(tagId < TAG1_END_INDEX){
                    button = (Button) mFlipperChild_1.getChildAt(tagset1_offset++);
                }
                else if(TAG1_END_INDEX <= tagId && tagId < TAG2_END_INDEX){
                    button = (Button) mFlipperChild_2.getChildAt(tagset2_offset++);
                }
                else if(TAG2_END_INDEX <= tagId){
                    button = (Button) mFlipperChild_3.getChildAt(tagset3_offset++);
                }

                if (button!= null) {
                    button.setText(tag.getKeyDisplay());
                    mData.add(new TagUiData(button, tag));
                }
            }
        }

        private class TagUiData {
            public Button view_obj;
            public Tag tag;

            public TagUiData(Button view_obj, Tag tag) {
                this.view_obj = view_obj;
                this.tag = tag;
            }
        }

    }

    /**
     * Re-enables touch by broadcast first. FAX_DIALOG_ADD_PROGRAM_OK reruns the saved click
     * through the checks. FAX_DIALOG_SELECT_YES shows a saved follow-up alert if one exists,
     * otherwise it toggles the saved entry. FAX_DIALOG_SELECT_NO drops the follow-up.
     */
    @Override
    public void onClickDialog(int id) {
        mIsOpenDialog = false;
        // タッチ許可
        getActivity().getApplicationContext().sendBroadcast(new Intent(
                "jp.co.velralio.advop.simplefax.activity.AdressActivity.touchableDisplay"));
        switch (id) {
        case FaxViewDialog.FAX_DIALOG_ADD_PROGRAM_OK:
            addrClickEvent(getData());
            break;
        case FaxViewDialog.FAX_DIALOG_SELECT_YES:
            if (saved_alert != 0 ) {
                dispAlertDialog(saved_alert);
                saved_alert = 0;
            } else {
                selectDestination(getData());
            }
            break;
        case FaxViewDialog.FAX_DIALOG_SELECT_NO:
            saved_alert = 0;
            break;
        default:
            break;
        }
    }

    private void saveData(UiData data, int alert) {
        save_data = data;
        saved_alert = alert;
    }

    /**
     * This form clears any follow-up alert, so only the two-argument form chains a second dialog.
     */
    private void saveData(UiData data) {
        save_data = data;
        saved_alert = 0;
    }

    private UiData getData() {
        return save_data;
    }

    /**
     * Tracks scroll direction. For lists above DISPLAY_ENTRY_NUM, it loads the next or previous
     * block when a touch scroll starts or scrolling stops.
     */
    private class ListOnScrollListener implements AbsListView.OnScrollListener {

        int mFirstItemIndex = 0;
        int mPrevItemIndex = 0;
        boolean mIsListScrollDown = true;

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {


            if (!isVisible()) {
                return;
            }

            // スクロール方向を判定
            if (mPrevItemIndex > firstVisibleItem) {
                // Direction is judged against the first visible row recorded at the last state
                // change, so it reflects the whole gesture rather than single frames.
                mIsListScrollDown = false;
            } else if (mPrevItemIndex < firstVisibleItem) {
                mIsListScrollDown = true;
            }

            mFirstItemIndex = firstVisibleItem;

            // Any scroll callback ends the latched restore target used by actUpdateEntries.
            if (mSmoothScrollParam.isScrollRunning) {
                mSmoothScrollParam.isScrollRunning = false;
            }

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

            if (!isVisible()) {
                return;
            }

            // Snapshot that serves as the reference for the next direction check.
            mPrevItemIndex = mFirstItemIndex;

            // 表示アドレス数がDISPLAY_ENTRY_NUM内の場合、スクロールの関連の制御不要
            if (!mIsNeedUpdate) {

                switch (scrollState) {
                case SCROLL_STATE_TOUCH_SCROLL:
                    mIsListKeyTouched = false;
                    mAdapter.notifyDataSetChanged();
                    break;
                default:
                    // nop
                }
                return;
            }

            // Paging waits until the chained initial loads have built three blocks.
            synchronized (mEntryBlockDataList) {
                if (mEntryBlockDataList.size() < DISPLAY_BLOCK_NUM) {
                    return;
                }
            }

            switch (scrollState) {

            case SCROLL_STATE_TOUCH_SCROLL:
                mIsListKeyTouched = false;
                mAdapter.notifyDataSetChanged();
                // fall through
            case SCROLL_STATE_IDLE:

                // スクロール方向に応じて前後のブロックを読み込む
                if (mIsListScrollDown) {
                    // The first visible position is passed on, and serchBlockIndex maps it to a
                    // block.
                    if (mIsUpdateEntryAvailable) {
                        updateNextEntry(mFirstItemIndex);
                    }
                } else {
                    if (mIsUpdateEntryAvailable) {
                        updatePrevEntry(mFirstItemIndex);
                    }
                }
                break;
            default:
            }
        }
    }

    /**
     * Anchor for the next list rebuild. While isScrollRunning is set, actUpdateEntries restores
     * scrollTargetEntryId at scrollTargetBound pixels instead of reading the current position.
     */
    private class SmoothScrollParam {
        public boolean isScrollRunning;
        public String scrollTargetEntryId;
        public int scrollTargetBound;

        public SmoothScrollParam() {
            isScrollRunning = false;
            scrollTargetEntryId = null;
            scrollTargetBound = 0;
        }
    }
}
