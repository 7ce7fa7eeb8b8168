/*
 * Shows every currently set fax destination in a popup list, with an icon for each entry's type,
 * opens an address edit popup when a row is tapped, and closes when the OK image is pressed. The
 * singleton is driven in order: getInstance, onCreate for the context, setActivity, then
 * initialize, which builds the popup and fills the list through refreshAllAddrConfirm. onClose
 * tears everything down, including any open edit popup, and clears the static instance. Touches on
 * the root view, the OK image and each row are forwarded to FaxViewCommon.onNopJob, and row
 * touches also pass through TouchChanger, which doubles vertical movement.
 */
package jp.co.velralio.advop.simplefax.view;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import jp.co.velralio.advop.simplefax.R;
import jp.co.velralio.advop.simplefax.application.Buzzer;
import jp.co.velralio.advop.simplefax.application.ImageResource;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.AddressbookDestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationSettingItem;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxAddressManualDestinationSetting;

public class FaxViewFlowAllAddrConfirm implements AbsListView.OnScrollListener, OnClickListener, OnTouchListener {

    /**
     * Shared instance; onClose sets it back to null, so the next getInstance call builds a fresh
     * object with empty fields.
     */
    private static FaxViewFlowAllAddrConfirm instance = null;
    private static final String TAG = "KF:VW:VwFlwAllAddrCnf";

    private static final int MAX_VISIBLE_LIST_CNT = 5;

    /**
     * Handed to the edit popup in showAddrEdit together with the tapped destination id.
     */
    Activity activity;
    Context context;

    private TouchChanger changer;

    PopupWindow popupWindow = null;
    LayoutInflater inflater;
    AnimationSet popin;
    AnimationSet popout;

    /**
     * Edit popup opened from a row tap; it is closed, confirmed or refreshed through this screen's
     * onClose, performOkay and refreshAllAddrConfirm.
     */
    private FaxViewFlowAddrEdit selectedAddrEdit = null;

    View all_addr_confirm; // all addr list
    View listview_footer;

    TextView all_addr_total_cnt;

    ListView main_total_listview_wide;
    private int dataCnt = 0;
    /**
     * アドレス帳最大登録件数
     */
    private int maxReadCnt = 0;

    private boolean bDownScroll = false;

    ImageView main_total_ok;

    private boolean flingFlag = false;

    public static FaxViewFlowAllAddrConfirm getInstance() {
        if (instance == null) {
            setInstance(new FaxViewFlowAllAddrConfirm());
        }
        return instance;
    }

    public static void setInstance(FaxViewFlowAllAddrConfirm nInstance) {
        FaxViewFlowAllAddrConfirm.instance = nInstance;
    }

    /**
     * Needs onCreate to have run first, because context is used to load the animations and the
     * inflater. A non-null popupWindow means the screen is already open, so a second call returns
     * without building it again.
     */
    public void initialize() {

        Log.i(TAG, "initialize()");

        if (popupWindow != null) {
            Log.i(TAG, "initialize() duplicate start!");
            return;
        }

        maxReadCnt = FaxViewUpdateDestination.getMaxReadCnt();

        popin = (AnimationSet) AnimationUtils.loadAnimation(context, R.anim.animation_popupwindow_enter);
        popout = (AnimationSet) AnimationUtils.loadAnimation(context, R.anim.animation_popupwindow_exit);
        // The inflater must be set before initialize_all_addr, which inflates the popup layout and
        // list rows with it.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        initialize_all_addr();
    }

    public FaxViewFlowAllAddrConfirm() {
    }

    /**
     * Only stores the context; it must be called before initialize.
     */
    public void onCreate(Context context) {
        this.context = context;
    }

    /**
     * Closes any showing edit popup before dismissing this one, then clears every reference and
     * the static instance, so this object is unusable afterwards and getInstance returns a new
     * one.
     */
    public void onClose() {

        Log.i(TAG, "onClose()");

        if (selectedAddrEdit != null) {
            if (selectedAddrEdit.isPopupWindow()) {
                // 表示しているなら
                selectedAddrEdit.onClose();
            }
        }

        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }

        if (main_total_listview_wide != null) {
            // Detaching the adapter lets the list drop the CheckedAdapter, an inner class that
            // holds the destination list and this object, before the view reference is cleared.
            main_total_listview_wide.setAdapter(null);
            main_total_listview_wide = null;
        }

        instance = null;
        context = null;
        activity = null;
        inflater = null;
        popin = null;
        popout = null;
        all_addr_confirm = null;
        listview_footer = null;
        main_total_ok = null;
        all_addr_total_cnt = null;
        selectedAddrEdit = null;
        changer = null;

        // コントロールグレイアウト
        FaxViewCommon viewCommon = FaxViewCommon.getInstance();
        // Runs after the fields are cleared; it uses only FaxViewCommon, not any field of this
        // object.
        viewCommon.setFaxStatusMask(false, R.id.main_add_total_btn);
    }

    /**
     * When the edit popup is showing, its performOkay decides the result; on false both popups
     * stay open and false is returned. Otherwise this screen closes and true is returned.
     */
    public boolean performOkay() {

        boolean result = true;
        if (selectedAddrEdit != null) {
            if (selectedAddrEdit.isPopupWindow()) {
                result = selectedAddrEdit.performOkay();
            }
        }

        if (result) {
            onClose();
        }

        return result;
    }

    public void setActivity(Activity act) {
        activity = act;
    }

    private void initialize_all_addr() {

        // list
        all_addr_confirm = inflater.inflate(R.layout.all_addr_confirm, null);

        // The root view forwards touches to onTouch, which reports them to onNopJob without
        // consuming them.
        all_addr_confirm.setOnTouchListener(this);

        main_total_listview_wide = (ListView) all_addr_confirm.findViewById(R.id.main_total_listview_wide);

        main_total_listview_wide.setVerticalFadingEdgeEnabled(true);

        ProgressBar pBar = (ProgressBar) all_addr_confirm.findViewById(android.R.id.progress);
        LinearLayout pBarLayout = (LinearLayout) pBar.getParent();
        pBarLayout.setId(0x00FF0002);

        main_total_listview_wide.setItemsCanFocus(true);

        RelativeLayout layout = (RelativeLayout) main_total_listview_wide.getParent();
        layout.setId(0x00FF0003);

        // The popup is created and shown before the list is filled, so it first appears empty and
        // refreshAllAddrConfirm fills it immediately afterwards.
        popupWindow = new PopupWindow(all_addr_confirm, 852, 452);
        popupWindow.setAnimationStyle(R.style.AnimationPopupWindow);
        popupWindow.showAtLocation(all_addr_confirm, Gravity.TOP | Gravity.LEFT, 0, 106);

        // tail OK
        all_addr_total_cnt = (TextView) all_addr_confirm.findViewById(R.id.all_addr_total_cnt);
        main_total_ok = (ImageView) all_addr_confirm.findViewById(R.id.main_total_ok);
        main_total_ok.setOnClickListener(this);
        // Both listeners are set: the touch listener returns false, so the click still reaches
        // onClick, which closes the screen.
        main_total_ok.setOnTouchListener(this);

        refreshAllAddrConfirm();
    }

    /**
     * True from initialize_all_addr until onClose clears popupWindow.
     */
    public boolean isPopupWindow() {
        boolean result = true;
        if (popupWindow == null) {
            result = false;
        }
        return result;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        if (maxReadCnt == firstVisibleItem + visibleItemCount) {
        }

    }

    /**
     * flingFlag is true while the list is being dragged or flung and false once it is idle.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
        case SCROLL_STATE_IDLE:
            flingFlag = false;
            break;
        case SCROLL_STATE_TOUCH_SCROLL:
            flingFlag = true;
            break;
        case SCROLL_STATE_FLING:
            flingFlag = true;
            break;
        }
    }

    /**
     * 全送信先表示<br>
     * 送信先メイン画面に表示されている送信先一覧の更新を行う。
     */
    public void refreshAllAddrConfirm() {

        Log.i(TAG, "refreshAllAddrConfirm()");

        // 一覧に設定済みの送信先の更新対象を取得
        FaxViewUpdateDestination updateDest = FaxViewUpdateDestination.getInstance();
        List<DestinationSettingItem> listData = updateDest.getDestinationSetting().getItems();
        dataCnt = listData.size();

        all_addr_confirm.setVisibility(View.VISIBLE);

        CheckedAdapter cAdapter = new CheckedAdapter(context, listData);

        // listview
        main_total_listview_wide.setOnScrollListener(this);
        main_total_listview_wide.setAdapter(cAdapter);

        // With 0 to 3 entries the rows lay out from the top; with 4 or more, e.g. 6, the list is
        // anchored at its bottom so the final entries show first.
        if (dataCnt < 4) {
            main_total_listview_wide.setStackFromBottom(false);
        } else {
            main_total_listview_wide.setStackFromBottom(true);
        }

        // twice speed
        changer = new TouchChanger();
        changer.setSpeed(1.0f, 2.0f); // (1, 1) as Normal magnification

        // The total shown comes from the setting holder's destination count, not from dataCnt, the
        // number of list rows.
        int maxDataCnt = updateDest.getDestinationSettingHolder().getDestinationNum();
        all_addr_total_cnt.setText(Integer.toString(maxDataCnt));

        if (selectedAddrEdit != null) {
            if (selectedAddrEdit.isPopupWindow()) {
                Log.i(TAG, "refreshAllAddrConfirm() refreshAddrUpdate");
                selectedAddrEdit.refreshAddrUpdate();
            }
        }
    }

    /**
     * Builds and initializes the edit popup when there is none or the previous one is no longer
     * showing. If one is already showing, it is only refreshed and the new id is not passed to it.
     */
    private void showAddrEdit(String id) {
        if (selectedAddrEdit == null) {
            selectedAddrEdit = FaxViewFlowAddrEdit.getInstance();
            selectedAddrEdit.onCreate(context);
            selectedAddrEdit.setActivity(activity, id);
            selectedAddrEdit.initialize();
        } else {
            if (selectedAddrEdit.isPopupWindow()) {
                selectedAddrEdit.refreshAddrUpdate();
            } else {
                selectedAddrEdit = FaxViewFlowAddrEdit.getInstance();
                selectedAddrEdit.onCreate(context);
                selectedAddrEdit.setActivity(activity, id);
                selectedAddrEdit.initialize();
            }
        }
    }

    /**
     * Resource id 0 is passed because getView inflates its own row layout; rows are reused through
     * a ViewHolder stored in the view tag.
     */
    public class CheckedAdapter extends ArrayAdapter<DestinationSettingItem> {

        public CheckedAdapter(Context context, List<DestinationSettingItem> objects) {
            super(context, 0, objects);
        }

        public class ViewHolder {
            ImageView icon;
            RelativeLayout rel;
            NoWordWrapTextView detail;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;

            // New rows are inflated and their child views cached once; recycled rows fetch the
            // cached holder instead of searching again.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.main_total_listview_wide, null);
                holder.icon = (ImageView) convertView.findViewById(R.id.main_add_more_icon);
                holder.rel = (RelativeLayout) convertView.findViewById(R.id.main_add_more);
                holder.detail = (NoWordWrapTextView) convertView.findViewById(R.id.main_add_more_detail);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final DestinationSettingItem destItem = getItem(position);

            FaxViewFlowDestinationCtl.getInstance();
            // Only non-null items are bound; a null item leaves the row's icon, text and listeners
            // as they were.
            if (destItem != null) {
                // Address book entries get the group icon for group entries, otherwise IP, cloud
                // or plain fax by selected line, and show their key display. Manual entries get
                // only the IP or plain icon and show the fax number.
                if (destItem instanceof AddressbookDestinationSetting) {
                    AddressbookDestinationSetting item = (AddressbookDestinationSetting) destItem;
                    if (item.getGroupEntry()) {
                        holder.icon.setImageDrawable(ImageResource.getImageDrawable(context.getResources(),
                                R.raw.sim_icon_sendtype_faxgroup));
                    } else {
                        if (FaxAddressManualDestinationSetting.Line.isIpFax(item.getSelectLine())) {
                            // IP-Fax
                            holder.icon.setImageDrawable(ImageResource.getImageDrawable(context.getResources(),
                                    R.raw.sim_icon_sendtype_faxip));
                        } else if (FaxAddressManualDestinationSetting.Line.isCloudFax(item.getSelectLine())) {
                            holder.icon.setImageDrawable(ImageResource.getImageDrawable(context.getResources(),
                                    R.raw.sim_icon_sendtype_faxcloud));
                        } else {
                            holder.icon.setImageDrawable(ImageResource.getImageDrawable(context.getResources(),
                                    R.raw.sim_icon_sendtype_fax));
                        }
                    }
                    holder.detail.setTextWithWrap(item.getKeyDisplay());
                } else if (destItem instanceof FaxAddressManualDestinationSetting) {
                    FaxAddressManualDestinationSetting item =
                        (FaxAddressManualDestinationSetting) destItem;
                    if (FaxAddressManualDestinationSetting.Line.isIpFax(item.getLine().toString())) {
                        holder.icon.setImageDrawable(ImageResource.getImageDrawable(context.getResources(),
                                R.raw.sim_icon_sendtype_faxip));
                    } else {
                        holder.icon.setImageDrawable(ImageResource.getImageDrawable(context.getResources(),
                                R.raw.sim_icon_sendtype_fax));
                    }
                    holder.detail.setTextWithWrap(item.getFaxNumber());
                }

                // Listeners are attached again on every bind so they capture the item at this
                // position, not the one the recycled row showed before.
                holder.rel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ブザー
                        Buzzer.onBuzzer(0);
                        Log.i(TAG, "onClick() id:" + destItem.getId());
                        showAddrEdit(destItem.getId());
                    }
                });

                // Returns false so the row still receives the event, with its location already
                // rewritten by changer, and can report the click.
                holder.rel.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        changer.setOnTouch(event);
                        FaxViewCommon.getInstance().onNopJob(event);
                        return false;
                    }
                });
            }
            return convertView;
        }
    }

    /**
     * Every click sounds the buzzer; only the OK image closes the screen.
     */
    @Override
    public void onClick(View v) {
        // ブザー
        Buzzer.onBuzzer(0);
        switch (v.getId()) {
        case R.id.main_total_ok:
            onClose();
            break;

        default:
            break;
        }
    }

    /**
     * Returns false so the touched view still handles the event after it is reported.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        FaxViewCommon.getInstance().onNopJob(event);
        return false;
    }

    /**
     * Scales touch movement relative to the down point and records the scroll direction.
     */
    public class TouchChanger {

        private float _horizontalSpeedRate = 1;
        private float _verticalSpeedRate = 1;

        private float _downX;
        private float _downY;

        /**
         * On down the origin is stored; on move or up the point is moved to origin plus offset
         * times rate. For example, down at y=100, move to y=130 at rate 2 gives y=160. bDownScroll
         * becomes true when the point moves above the origin. Other actions, such as cancel, are
         * left unchanged.
         */
        public void setOnTouch(MotionEvent ev) {

            float x;
            float y;

            switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                _downX = ev.getX();
                _downY = ev.getY();
                break;

            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                x = ((ev.getX() - _downX) * _horizontalSpeedRate) + _downX;
                y = ((ev.getY() - _downY) * _verticalSpeedRate) + _downY;

                ev.setLocation(x, y);

                if (y < _downY) {
                    bDownScroll = true;
                } else {
                    bDownScroll = false;
                }
                break;
            }
        }

        /**
         * Applies one rate to both axes; 1 leaves movement unscaled.
         */
        public void setSpeed(float speed) {
            setSpeed(speed, speed);
        }

        public void setSpeed(float xs, float ys) {
            _horizontalSpeedRate = xs;
            _verticalSpeedRate = ys;
        }
    }

}
