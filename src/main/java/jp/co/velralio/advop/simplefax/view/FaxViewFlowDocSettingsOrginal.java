/*
 * Drives a fax document-settings screen where the user picks how the original is sided (one side,
 * top-to-top or top-to-bottom), shown inside a ViewFlipper shared with neighbouring screens. A
 * lazily created singleton is prepared by setViewFlipper and onCreate, which builds parallel row
 * and icon lists from the job setting holder. update then inflates the page, slides it in and
 * binds the nested adapter to those lists. Row taps store the choice in mOrginal and either redraw
 * the list or hand the flipper to the original-line screen. The back button commits the choice
 * through performOkay and returns to FaxViewFlowDocSettings, animation-end callbacks release the
 * screen left behind, and onClose tears everything down and clears the singleton.
 */
package jp.co.velralio.advop.simplefax.view;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.velralio.advop.simplefax.R;
import jp.co.velralio.advop.simplefax.application.Buzzer;
import jp.co.velralio.advop.simplefax.application.DestinationSettingDataHolder;
import jp.co.velralio.advop.simplefax.application.ImageResource;
import jp.co.velralio.advop.simplefax.application.JobSettingDataHolder;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalSide;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.ScanStamp;

public class FaxViewFlowDocSettingsOrginal
        implements View.OnClickListener, View.OnTouchListener,
        Animation.AnimationListener {
    private static final String      TAG                     = "KF:VW:VwFlwDocOrg";

    /**
     * Selects the "right" in/out animation pair in setView and, in onAnimationEnd, releases the
     * parent FaxViewFlowDocSettings screen.
     */
    public static final int          VIEW_FLIPPER_MODE_IN    = 0;
    /**
     * Selects the "left" animation pair in setView and, in onAnimationEnd, may close the
     * original-line screen that was slid out.
     */
    public static final int          VIEW_FLIPPER_MODE_BACK  = 1;

    /**
     * Values for mDocSettingsOrginalKind, telling onAnimationEnd which screen this page was
     * entered from; only DOC_SETTINGS_ORIGINAL_LINE triggers extra work.
     */
    public static final int          DOC_SETTINGS_ORIGINAL_TOP = 0;
    public static final int          DOC_SETTINGS_ORIGINAL_LINE = 1;

    private int                      mViewFlipperMode        = VIEW_FLIPPER_MODE_IN;
    /**
     * Set together with mViewFlipperMode by update and read only in onAnimationEnd.
     */
    private int                      mDocSettingsOrginalKind = 0;

    private Context                  mContext;
    private LayoutInflater           mInflater;
    private ViewFlipper              mViewFlipper;
    private View                     mDocOrginalView;
    private TextView                 mDocOrginalTitle;
    private RelativeLayout           mDocOrginalBack;
    private ImageView                mDocOrginalBackBase;
    private ListView                 mDocOrginalListView;
    private OrginalAdapter           mDocOrginalAdapter;
    private JobSettingDataHolder     mFaxSettingDataHolder;
    /**
     * The side currently chosen on this screen; it can differ from the holder's stored value until
     * performOkay writes it back.
     */
    private OriginalSide             mOrginal                = null;
    /**
     * One map per visible row with keys "id" (OriginalSide), "text" and "right" (label strings);
     * index i matches index i of mDocOrginalIconList.
     */
    private List<HashMap<String, Object>>   mDocOrginalList;
    /**
     * Holds one "icon" raw resource id per row, added in the same branch as the matching row so
     * both lists keep the same length.
     */
    private List<HashMap<String, Integer>>  mDocOrginalIconList;
    private Animation                mAlphaAnimeDisabled;
    private Animation                mAlphaAnimeNormal;
    private Animation                mInAnimationRight;
    private Animation                mOutAnimationRight;
    private Animation                mInAnimationLeft;
    private Animation                mOutAnimationLeft;

    /**
     * Gate for updateList; turned on at the end of setView and off by the parent flow before
     * release.
     */
    private boolean                  mScreenUpdateEnable     = false;
    /**
     * Becomes true when a row is tapped, so updateList will not rebuild the list over a pending
     * choice; update and transitionMemoryRelease reset it.
     */
    private boolean                  mSetting               = false;

    private static FaxViewFlowDocSettingsOrginal 
                                     mInstance;

    /**
     * Creates the instance on first call and keeps returning it until onClose sets it back to
     * null.
     */
    public static FaxViewFlowDocSettingsOrginal getInstance() {
        if (mInstance == null) {
            setInstance(new FaxViewFlowDocSettingsOrginal());
        }

        return mInstance;
    }

    /**
     * True from the first getInstance until onClose, so callers can tell whether this screen is
     * currently alive.
     */
    public static boolean isPopupWindow() {
        return (mInstance != null);
    }

    private static void setInstance(FaxViewFlowDocSettingsOrginal nInstance) {
        mInstance = nInstance;
    }

    /**
     * A null argument is ignored and the previously stored flipper is kept.
     */
    public void setViewFlipper(ViewFlipper fipper) {
        if (fipper != null) {
            mViewFlipper = fipper;
        }
    }

    /**
     * Context and the job setting holder must be stored before setOrginal, which reads both.
     */
    public void onCreate(Context context) {
        Log.i(TAG, "[onCreate]");

        mContext = context;
        FaxViewCommon view_common = FaxViewCommon.getInstance();
        mFaxSettingDataHolder = view_common.getFaxApplication().getJobSettingHolder();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setOrginal();

        // Each animation is loaded only when still null, so a repeated onCreate on the same
        // instance reuses the existing objects.
        if (null == mAlphaAnimeDisabled) {
            mAlphaAnimeDisabled = AnimationUtils.loadAnimation(context, R.anim.alpha_animation_disabled);
        }

        if (null == mAlphaAnimeNormal) {
            mAlphaAnimeNormal = AnimationUtils.loadAnimation(context, R.anim.alpha_animation_normal);
        }

        if (null == mInAnimationRight) {
            mInAnimationRight = AnimationUtils.loadAnimation(context, R.anim.translate_animation_in_right);
            // Only the two in-animations get this object as listener, so onAnimationEnd runs when
            // the incoming page finishes sliding.
            mInAnimationRight.setAnimationListener(this);
        }

        if (null == mOutAnimationRight) {
            mOutAnimationRight = AnimationUtils.loadAnimation(context, R.anim.translate_animation_out_right);
        }

        if (null == mInAnimationLeft) {
            mInAnimationLeft = AnimationUtils.loadAnimation(context, R.anim.translate_animation_in_left);
            mInAnimationLeft.setAnimationListener(this);
        }

        if (null == mOutAnimationLeft) {
            mOutAnimationLeft = AnimationUtils.loadAnimation(context, R.anim.translate_animation_out_left);
        }
    }

    /**
     * Rebuilds the row lists from the holder's supported sides and current selection; it needs
     * mContext and mFaxSettingDataHolder set by onCreate.
     */
    public void setOrginal() {
        List<OriginalSide>  list = mFaxSettingDataHolder.getSupportedOriginalSideList();

        // With no supported sides the method returns before touching mOrginal or the lists, so
        // earlier values stay; on a first call they stay null and the adapter reports zero rows.
        if (list.size() == 0) {
            Log.i(TAG, "original is null");
            return;
        }

        // Marks which of the five known sides the device supports; entries in the supported list
        // outside these five are ignored.
        HashMap<OriginalSide, Boolean> originalSideTable =
            new HashMap<OriginalSide, Boolean>();
        originalSideTable.put(OriginalSide.ONE_SIDE,             false);
        originalSideTable.put(OriginalSide.TOP_TO_TOP,           false);
        originalSideTable.put(OriginalSide.TOP_TO_TOP_SECOND,    false);
        originalSideTable.put(OriginalSide.TOP_TO_BOTTOM,        false);
        originalSideTable.put(OriginalSide.TOP_TO_BOTTOM_SECOND, false);

        for (int i = 0; i < list.size(); i++) {
            for (OriginalSide row : originalSideTable.keySet()) {
                // The inner loop stops at the first matching key, so each supported entry sets at
                // most one flag.
                if (list.get(i).equals(row)) {
                    originalSideTable.put(row, true);
                    break;
                }
            }
        }

        // The selected side is compared with equals below, so the holder must return a non-null
        // value here.
        mOrginal = mFaxSettingDataHolder.getSelectedOriginalSide();
        // Each of the top and bottom rows stands for two variants; the row id and right-hand label
        // switch to the SECOND variant only when that variant is the current selection.
        OriginalSide orginal_top = OriginalSide.TOP_TO_TOP;
        OriginalSide orginal_bottom = OriginalSide.TOP_TO_BOTTOM;
        String orginal_top_right = mContext.getResources().getString(R.string.txid_fax_f_072);
        String orginal_bottom_right = mContext.getResources().getString(R.string.txid_fax_f_072);

        // Example: selected TOP_TO_BOTTOM_SECOND leaves the top row as TOP_TO_TOP with the f_072
        // label, while the bottom row becomes TOP_TO_BOTTOM_SECOND with the f_073 label.
        if (mOrginal.equals(OriginalSide.TOP_TO_TOP_SECOND)) {
            orginal_top       = OriginalSide.TOP_TO_TOP_SECOND;
            orginal_top_right = mContext.getResources().getString(R.string.txid_fax_f_073);
        }
        else if (mOrginal.equals(OriginalSide.TOP_TO_BOTTOM_SECOND)) {
            orginal_bottom       = OriginalSide.TOP_TO_BOTTOM_SECOND;
            orginal_bottom_right = mContext.getResources().getString(R.string.txid_fax_f_073);
        }

        mDocOrginalList = new ArrayList<HashMap<String, Object>>();
        mDocOrginalIconList = new ArrayList<HashMap<String, Integer>>();

        // Rows are appended in a fixed order (one side, top, bottom), skipping sides with no
        // support; e.g. support for only ONE_SIDE and TOP_TO_TOP_SECOND yields two rows.
        if (originalSideTable.get(OriginalSide.ONE_SIDE)) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("id", OriginalSide.ONE_SIDE);
            map.put("text", mContext.getResources().getString(R.string.txid_fax_b_069));
            map.put("right", "");
            mDocOrginalList.add(map);

            HashMap<String, Integer> icon_map = new HashMap<String, Integer>();
            icon_map.put("icon", R.raw.sim_icon_orgmenu_fborgside_1);
            mDocOrginalIconList.add(icon_map);
        }

        // The top row appears if either top variant is supported, even when its id is the variant
        // that is not.
        if ((originalSideTable.get(OriginalSide.TOP_TO_TOP)) 
                || (originalSideTable.get(OriginalSide.TOP_TO_TOP_SECOND))) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("id", orginal_top);
            map.put("text", mContext.getResources().getString(R.string.txid_fax_b_070));
            map.put("right", orginal_top_right);
            mDocOrginalList.add(map);

            HashMap<String, Integer> icon_map = new HashMap<String, Integer>();
            icon_map.put("icon", R.raw.sim_icon_orgmenu_fborgside_top);
            mDocOrginalIconList.add(icon_map);
        }

        if ((originalSideTable.get(OriginalSide.TOP_TO_BOTTOM)) 
                || (originalSideTable.get(OriginalSide.TOP_TO_BOTTOM_SECOND))) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("id", orginal_bottom);
            map.put("text", mContext.getResources().getString(R.string.txid_fax_b_071));
            map.put("right", orginal_bottom_right);
            mDocOrginalList.add(map);

            HashMap<String, Integer> icon_map = new HashMap<String, Integer>();
            icon_map.put("icon", R.raw.sim_icon_orgmenu_fborgside_bottom);
            mDocOrginalIconList.add(icon_map);
        }
    }

    /**
     * The parameters shadow the fields of the same name, so the assignments below go through this.
     */
    public void update(int mViewFlipperMode, int mDocSettingsOrginalKind) {
        Log.i(TAG, "[update] mode:"  +  mViewFlipperMode);
        Log.i(TAG, "[update] kind:"  +  mDocSettingsOrginalKind);

        this.mViewFlipperMode = mViewFlipperMode;
        this.mDocSettingsOrginalKind  = mDocSettingsOrginalKind;
        
        // Clears any pending tap so updateList may refresh this new page.
        mSetting = false;
        Log.i(TAG, "[update] setting:" + mSetting);
        
        setView();
    }

    private void setView() {
        // A fresh page is inflated on every call, replacing the previous view reference.
        mDocOrginalView = mInflater.inflate(R.layout.fax_view_flipper_largemiddle, null);
        
        // Both branches assume the flipper already holds exactly one page at index 0: the new page
        // is added at index 1, shown with the chosen animations, and the old page is removed so
        // the flipper ends with one child.
        if (mViewFlipperMode == VIEW_FLIPPER_MODE_IN) {
            mViewFlipper.setInAnimation(mInAnimationRight);
            mViewFlipper.setOutAnimation(mOutAnimationRight);
            mViewFlipper.addView(mDocOrginalView);
            mViewFlipper.setDisplayedChild(1);
            mViewFlipper.removeViewAt(0);
        }
        else if (mViewFlipperMode == VIEW_FLIPPER_MODE_BACK) {
            mViewFlipper.setInAnimation(mInAnimationLeft);
            mViewFlipper.setOutAnimation(mOutAnimationLeft);
            mViewFlipper.addView(mDocOrginalView);
            mViewFlipper.setDisplayedChild(1);
            mViewFlipper.removeViewAt(0);
        }

        mDocOrginalTitle = (TextView) mDocOrginalView.findViewById(R.id.title);
        mDocOrginalTitle.setText(mContext.getResources().getString(R.string.txid_fax_t_016));

        mDocOrginalBack = (RelativeLayout) mDocOrginalView.findViewById(R.id.back_button);
        mDocOrginalBackBase = (ImageView) mDocOrginalBack.findViewById(R.id.back_button_base);
        mDocOrginalBackBase.setOnClickListener(this);
        mDocOrginalBackBase.setOnTouchListener(this);

        mDocOrginalListView = (ListView) mDocOrginalView.findViewById(R.id.listview);
        mDocOrginalListView.setVerticalFadingEdgeEnabled(true);
        mDocOrginalListView.setOnTouchListener(this);
        mDocOrginalAdapter = new OrginalAdapter();
        mDocOrginalListView.setAdapter(mDocOrginalAdapter);
        
        // Enables list refreshes only after the adapter exists, because updateList calls
        // notifyDataSetChanged on it.
        setScreenUpdateEnable(true);
    }

    public void setScreenUpdateEnable(boolean enable) {
        Log.i(TAG, "[setScreenUpdateEnable] enable:" + enable);
        
        mScreenUpdateEnable = enable;
    }

    public void updateList() {
        Log.i(TAG, "[updateList] enable = " + mScreenUpdateEnable);
        Log.i(TAG, "[updateList] setting = " + mSetting);
        
        // Skipped while a row choice is pending or before setView has run; otherwise the lists are
        // rebuilt from the holder and the rows redrawn.
        if (!mSetting && mScreenUpdateEnable) {
            setOrginal();
            mDocOrginalAdapter.notifyDataSetChanged();
        }
    }

    public void onClose() {
        Log.i(TAG, "[onClose]");
        // Views and listeners are released first, while the list view reference still exists to
        // walk its rows.
        transitionMemoryRelease();

        mContext              = null;
        mInflater             = null;
        mViewFlipper          = null;
        mFaxSettingDataHolder = null;
        mOrginal              = null;

        if (mDocOrginalList != null) {
            mDocOrginalList.clear();
            mDocOrginalList   = null;
        }
        
        if (mDocOrginalIconList != null) {
            mDocOrginalIconList.clear();
            mDocOrginalIconList   = null;
        }

        mAlphaAnimeDisabled = null;
        mAlphaAnimeNormal   = null;

        // Only the right in-animation is detached before being dropped; the others are just set to
        // null.
        if (mInAnimationRight != null) {
            mInAnimationRight.setAnimationListener(null);
            mInAnimationRight   = null;
        }
        
        mOutAnimationRight  = null;

        mInAnimationLeft    = null;
        mOutAnimationLeft   = null;
        
        // Clearing the singleton makes isPopupWindow return false and makes the next getInstance
        // build a new object.
        setInstance(null);
    }

    /**
     * Writes the on-screen choice to the holder and broadcasts a job-setting update only when it
     * differs from the stored value; nothing happens if no choice was ever loaded.
     */
    public void performOkay() {
        if (mOrginal == null) {
            return;
        }

        // The stored value is read before it is overwritten so the change check below compares old
        // with new.
        OriginalSide before = mFaxSettingDataHolder.getSelectedOriginalSide();
        mFaxSettingDataHolder.setSelectedOriginalSide(mOrginal);

        if (!before.equals(mOrginal)) {
            mContext.sendBroadcast(
                new Intent("jp.co.velralio.advop.simplefax.UPDATE_JOB_SETTING")
            );
        }
    }

    /**
     * Drops this page's views so the flipper can discard it, without touching context, holder,
     * lists or animations that a later update still needs.
     */
    public void transitionMemoryRelease() {
        Log.i(TAG, "[transitionMemoryRelease]");

        mDocOrginalView = null;
        mDocOrginalTitle = null;
        mDocOrginalBack = null;
        if (mDocOrginalBackBase != null) {
            mDocOrginalBackBase.setOnClickListener(null);
            mDocOrginalBackBase.setOnTouchListener(null);
            mDocOrginalBackBase   = null;
        }
        
        if (mDocOrginalListView != null) {
            // getChildCount covers only the row views currently laid out, so listeners are
            // detached from those rows alone.
            int cnt = mDocOrginalListView.getChildCount();
            View view;
            for (int i = 0; i < cnt; i++) {
                view = mDocOrginalListView.getChildAt(i);
                if (view != null) {
                    if (view.findViewById(R.id.base) != null) {
                        view.findViewById(R.id.base).setOnClickListener(null);
                        view.findViewById(R.id.base).setOnTouchListener(null);
                        view.setAnimation(null);
                    }
                }
            }
            
            mDocOrginalListView.setOnTouchListener(null);
            mDocOrginalListView.setAdapter(null);
            mDocOrginalListView   = null;
            mDocOrginalAdapter    = null;
        }

        mSetting = false;
        Log.i(TAG, "[transitionMemoryRelease] setting = " + mSetting);
    }

    /**
     * Passes the shared flipper and the "top" or "bottom" variant to the original-line screen
     * before calling its onCreate with this context.
     */
    private void showOrginalLine(String setting) {
        FaxViewFlowDocSettingsOrginalLine  view_flow_doc_settings_orginal_line = 
            FaxViewFlowDocSettingsOrginalLine.getInstance();
        view_flow_doc_settings_orginal_line.setViewFlipper(mViewFlipper);
        view_flow_doc_settings_orginal_line.setCurrentOrginalLineSetting(setting);
        view_flow_doc_settings_orginal_line.onCreate(mContext);
    }

    /**
     * Disables the base of each laid-out row and the back button so a second tap cannot start
     * another action while one is in progress.
     */
    private void buttonDisabled() {
        if (mDocOrginalListView != null) {
            int cnt = mDocOrginalListView.getChildCount();
            View view;
            for (int i = 0; i < cnt; i++) {
                view = mDocOrginalListView.getChildAt(i);
                if (view != null) {
                    if (view.findViewById(R.id.base) != null) {
                        view.findViewById(R.id.base).setEnabled(false);
                    }
                }
            }
        }

        if (mDocOrginalBackBase != null) {
            mDocOrginalBackBase.setEnabled(false);
        }
    }

    /**
     * Re-enables the back button, but a row base only when that row's current animation is the
     * shared normal alpha animation from FaxViewCommon; other rows stay disabled.
     */
    private void buttonEnabled() {
        if (mDocOrginalListView != null) {
            
            int cnt = mDocOrginalListView.getChildCount();
            View view;
            for (int i = 0; i < cnt; i++) {
                
                view = mDocOrginalListView.getChildAt(i);
                if (view != null) {
                    
                    if (view.findViewById(R.id.base) != null) {
                        
                        FaxViewCommon view_common = FaxViewCommon.getInstance();
                        if (view.getAnimation() == view_common.getAlphaAnimationNormal()) {
                            view.findViewById(R.id.base).setEnabled(true);
                        }
                    }
                }
            }
        }

        if (mDocOrginalBackBase != null) {
            mDocOrginalBackBase.setEnabled(true);
        }
    }

    /**
     * Commits the choice first, then asks the parent screen to slide back in with kind
     * DOC_SETTINGS_ORIGINAL and refresh its own list.
     */
    public void onClickBack() {
        Log.i(TAG, "[onClickBack]");
        performOkay();
        FaxViewFlowDocSettings view_flow_doc_settings = FaxViewFlowDocSettings.getInstance();
        view_flow_doc_settings.update(FaxViewFlowDocSettings.VIEW_FLIPPER_MODE_BACK, FaxViewFlowDocSettings.DOC_SETTINGS_ORIGINAL);
        view_flow_doc_settings.updateList();
    }

    /**
     * Called for the in-animations only; it frees whichever screen has just been slid out of view.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (mViewFlipperMode == VIEW_FLIPPER_MODE_IN) {
            FaxViewFlowDocSettings view_flow_doc_settings = 
                FaxViewFlowDocSettings.getInstance();
            view_flow_doc_settings.setScreenUpdateEnable(false);
            view_flow_doc_settings.transitionMemoryRelease();
        }
        else if (mViewFlipperMode == VIEW_FLIPPER_MODE_BACK) {
            // Coming back from the original-line screen closes it; coming back from elsewhere does
            // nothing further here.
            if (mDocSettingsOrginalKind == DOC_SETTINGS_ORIGINAL_LINE) {
                
                FaxViewFlowDocSettingsOrginalLine  view_flow_doc_settings_orginal_line = 
                    FaxViewFlowDocSettingsOrginalLine.getInstance();
                view_flow_doc_settings_orginal_line.onClose();
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * Renders one radio-style row per entry of mDocOrginalList, reading the icon at the same
     * position from mDocOrginalIconList.
     */
    @SuppressWarnings("unchecked")
    public class OrginalAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reports zero rows until setOrginal has built a list at least once.
            return (mDocOrginalList == null) ? 0 : mDocOrginalList.size();
        }

        @Override
        public Object getItem(int position) {
            return (Object) mDocOrginalList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports the same id 0; rows are identified by position instead.
            return 0;
        }

        private class ViewHolder {
            RelativeLayout rel;
            ImageView base;
            ImageView radio;
            ImageView bar;
            TextView text;
            TextView right;
            ImageView icon;
            ImageView slide;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder = new ViewHolder();
            View rowView = mInflater.inflate(R.layout.fax_bt_largemiddle_fb_radioslide, null);
            // Fixes each row at 844 by 78 layout pixels.
            rowView.setLayoutParams(new AbsListView.LayoutParams(844, 78));

            holder.rel = (RelativeLayout) rowView.findViewById(R.id.rel);
            holder.text = (TextView) rowView.findViewById(R.id.text);
            holder.base = (ImageView) rowView.findViewById(R.id.base);
            holder.radio = (ImageView) rowView.findViewById(R.id.radio);
            holder.bar = (ImageView) rowView.findViewById(R.id.bar);
            holder.right = (TextView) rowView.findViewById(R.id.right);
            holder.icon = (ImageView) rowView.findViewById(R.id.icon);
            holder.slide = (ImageView) rowView.findViewById(R.id.slide);
            
            rowView.setTag(holder);

            HashMap<String, Object> map = mDocOrginalList.get(position);
            HashMap<String, Integer> icon_map = mDocOrginalIconList.get(position);
            holder.text.setText(map.get("text").toString());
            holder.right.setText(map.get("right").toString());
            holder.icon.setImageDrawable(ImageResource.getImageDrawable(mContext.getResources(), icon_map.get("icon")));
            
            // The row id decides which extras are shown, whether the row is selected and which
            // action a tap starts.
            final OriginalSide id = (OriginalSide) map.get("id");

            // The one-side row has no sub-setting, so its bar, right-hand label and slide
            // indicator are hidden.
            if (id.equals((OriginalSide.ONE_SIDE))) {
                holder.bar.setVisibility(View.INVISIBLE);
                holder.right.setVisibility(View.INVISIBLE);
                holder.slide.setVisibility(View.INVISIBLE);
            }
            else if (id.equals(OriginalSide.TOP_TO_TOP) || id.equals(OriginalSide.TOP_TO_TOP_SECOND)) {
                
                // The top row's label shows only while the current choice is one of the top
                // variants, e.g. hidden when ONE_SIDE is chosen.
                if (mOrginal.equals(OriginalSide.TOP_TO_TOP) || mOrginal.equals(OriginalSide.TOP_TO_TOP_SECOND)) {
                    holder.right.setVisibility(View.VISIBLE);
                }
                else {
                    holder.right.setVisibility(View.INVISIBLE);
                }
            }
            else if (id.equals(OriginalSide.TOP_TO_BOTTOM) || id.equals(OriginalSide.TOP_TO_BOTTOM_SECOND)) {
                
                if (mOrginal.equals(OriginalSide.TOP_TO_BOTTOM) || mOrginal.equals(OriginalSide.TOP_TO_BOTTOM_SECOND)) {
                    holder.right.setVisibility(View.VISIBLE);
                }
                else {
                    holder.right.setVisibility(View.INVISIBLE);
                }
            }

            // Because setOrginal gives a row the SECOND id only when that variant is selected,
            // plain equality marks the correct row as selected for either variant.
            if (id.equals(mOrginal)) {
                holder.base.setSelected(true);
                holder.radio.setSelected(true);
            }
            else {
                holder.base.setSelected(false);
                holder.radio.setSelected(false);
            }

            holder.rel.findViewById(R.id.base).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Disabled rows still receive the click here, so the enabled check is what
                    // blocks them.
                    if (view.isEnabled()) {
                        mOrginal = id;
                        mSetting = true;
                        Log.i(TAG, "[setOnClickListener] setting:" + mSetting);
                        
                        // Tapping an already selected one-side row does nothing visible; otherwise
                        // the list is redrawn and buttons re-enabled straight away since no screen
                        // change follows.
                        if (id.equals(OriginalSide.ONE_SIDE)) {
                            
                            if (!view.isSelected()) {
                                buttonDisabled();
                                Buzzer.onBuzzer(0);
                                mDocOrginalAdapter.notifyDataSetChanged();
                                buttonEnabled();
                            }
                        }
                        else if ((id.equals(OriginalSide.TOP_TO_TOP))
                                || (id.equals(OriginalSide.TOP_TO_TOP_SECOND))) {
                            
                            buttonDisabled();
                            Buzzer.onBuzzer(0);
                            showOrginalLine("top");
                            mDocOrginalAdapter.notifyDataSetChanged();
                        }
                        else if ((id.equals(OriginalSide.TOP_TO_BOTTOM))
                                || (id.equals(OriginalSide.TOP_TO_BOTTOM_SECOND))) {
                            
                            buttonDisabled();
                            Buzzer.onBuzzer(0);
                            showOrginalLine("bottom");
                            mDocOrginalAdapter.notifyDataSetChanged();
                        }
                    }
                }
            });

            holder.rel.findViewById(R.id.base).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Each touch is forwarded to FaxViewCommon.onNopJob and false is returned so
                    // the click listener still runs.
                    FaxViewCommon.getInstance().onNopJob(event);
                    return false;
                }
            });

            FaxViewCommon view_common = FaxViewCommon.getInstance();
            DestinationSettingDataHolder destination_setting_data_holder = 
                    view_common.getFaxApplication().getDestinationSettingHolder();
            JobSettingDataHolder job_setting_data_holder = 
                    view_common.getFaxApplication().getJobSettingHolder();

            // A two-sided row gets false as its enable flag when stamp exclusion applies with the
            // scan stamp on, or when duplex scanning is not possible for the selected original
            // size; otherwise the flag follows whether the fax is idle.
            if (id != OriginalSide.ONE_SIDE 
                    && ((destination_setting_data_holder.getTwoSidedAndStampExclusion()
                            && job_setting_data_holder.getSelectedScanStamp() == ScanStamp.ON) 
                        || (!job_setting_data_holder.isEnableDuplexScanning(job_setting_data_holder.getSelectedOriginalSize())))) {
                view_common.setButtonState(true, false, holder.rel, holder.rel.findViewById(R.id.base));
            }
            else {
                Boolean result = FaxViewCommon.getInstance().isFaxStateIdle() ? Boolean.TRUE : Boolean.FALSE;
                view_common.setButtonState(true, result, holder.rel, holder.rel.findViewById(R.id.base));
            }

            return rowView;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motion_event) {
        FaxViewCommon.getInstance().onNopJob(motion_event);
        
        return false;
    }

    @Override
    public void onClick(View view) {
        // Only the back button base is handled; its buttons are disabled before navigating back so
        // a repeated tap is ignored.
        switch (view.getId()) {
        case R.id.back_button_base:
            if (view.isEnabled()) {
                buttonDisabled();
                Buzzer.onBuzzer(0);
                onClickBack();
            }
            break;
        default:
            break;
        }
    }
}
