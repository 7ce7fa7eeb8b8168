/*
 * Shows the fax document-settings popup: a top list with four rows (orientation, side, size,
 * type), each opening its own sub-screen inside one shared ViewFlipper. onCreate builds the popup
 * once and calls update, which reads the current selections from the job setting holder, builds
 * one map per row, and inflates the flipper page that the inner adapter draws from those maps.
 * Calling update with VIEW_FLIPPER_MODE_BACK slides the new top page in from the left, and when
 * that animation ends the sub-screen named by the stored kind is closed. onClose tears down the
 * popup, every sub-screen, all listeners and the singleton, then broadcasts an intent. updateList
 * refreshes rows only between setView and onClose.
 */
package jp.co.velralio.advop.simplefax.view;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.velralio.advop.simplefax.R;
import jp.co.velralio.advop.simplefax.application.Buzzer;
import jp.co.velralio.advop.simplefax.application.FaxSizeResource;
import jp.co.velralio.advop.simplefax.application.ImageResource;
import jp.co.velralio.advop.simplefax.application.JobSettingDataHolder;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalOrientation;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalSide;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalSize;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalType;

/**
 * One object serves as click, touch and animation listener for its own views; callers reach it
 * through getInstance.
 */
public class FaxViewFlowDocSettings implements View.OnClickListener, View.OnTouchListener, Animation.AnimationListener {
	private static final String TAG = "KF:VW:VwFlwDoc";

	/**
	 * Cleared by onClose, so the next getInstance after a close builds a new object with no fields
	 * carried over.
	 */
	private static FaxViewFlowDocSettings mInstance = null;

	/**
	 * Chooses how setView places the new page: IN replaces every flipper child without animation,
	 * BACK animates in from the left.
	 */
	public static final int VIEW_FLIPPER_MODE_IN = 0;
	public static final int VIEW_FLIPPER_MODE_BACK = 1;

	/**
	 * Kinds stored by update and matched in onAnimationEnd; DOC_SETTINGS_TOP matches no branch
	 * there, so no sub-screen is closed for it.
	 */
	public static final int DOC_SETTINGS_TOP = 0;
	public static final int DOC_SETTINGS_ORIGINAL_ORIENTATION = 1;
	public static final int DOC_SETTINGS_ORIGINAL = 2;
	public static final int DOC_SETTINGS_SCAN_SIZE = 3;
	public static final int DOC_SETTINGS_ORIGINAL_TYPE = 4;

	private int mViewFlipperMode = VIEW_FLIPPER_MODE_IN;
	/**
	 * Set by every update call and read only when the left-in animation ends.
	 */
	private int mDocSettingsKind;

	private Context mContext;
	private JobSettingDataHolder mFaxSettingDataHolder;

	private LayoutInflater mInflater;
	private View mFaxViewBase;
	private PopupWindow mPopupWindow;
	private ViewFlipper mViewFlipper;

	private Animation mInAnimationRight, mOutAnimationRight;
	private Animation mInAnimationLeft, mOutAnimationLeft;

	private View mDocSettingsView;
	private TextView mDocSettingsTitle;
	private RelativeLayout mDocSettingsOk;
	private ImageView mDocSettingsOkBase;
	private ListView mDocSettingsListView;

	private DocTopAdapter mDocSettingsAdapter;
	private List<HashMap<String, Integer>> mDocSettingsList;

	/**
	 * Copies of the current selections taken by setState and cleared in onClose.
	 */
	private OriginalOrientation mDocDirection = null;
	private OriginalSide mDocOrginal = null;
	private OriginalSize mDocSize = null;
	private OriginalType mDocType = null;

	/**
	 * Passed to setFaxStatusMask in onClose and then dropped.
	 */
	private Object mTopButton;
	/**
	 * Gate for updateList; true from the end of setView, false again from the start of onClose.
	 */
	private boolean mScreenUpdateEnable = false;

	/**
	 * Get the shared instance, creating it if needed
	 */
	public static FaxViewFlowDocSettings getInstance() {
		// The object is created only when none exists, so repeated calls return the same one until
		// onClose clears it.
		if (mInstance == null) {
			setInstance(new FaxViewFlowDocSettings());
		}
		return mInstance;
	}

	/**
	 * Set the shared instance
	 *
	 * @param instance
	 */
	private static void setInstance(FaxViewFlowDocSettings instance) {
		mInstance = instance;
	}

	/**
	 * Clear the shared instance
	 */
	private static void destoryInstance() {
		mInstance = null;
	}

	/**
	 * Set the top button
	 *
	 * @param topButton
	 */
	public void setTopButton(Object topButton) {
		// A null argument is ignored and the earlier button is kept.
		if( null != topButton ){
			mTopButton = topButton;
		}
	}

	/**
	 * do I have PopupWindow?
	 *
	 * @return
	 */
	public boolean isPopupWindow() {
		// True from onCreate until dismiss or onClose drops the popup.
		if (null == mPopupWindow) {
			return false;
		} else {
			return true;
		}
	}

	public void dismiss(){
		Log.i(TAG, "[dismiss]");
		// If the popup exists but is not showing, nothing happens and the reference is kept, so
		// isPopupWindow still returns true.
		if( null != mPopupWindow && mPopupWindow.isShowing() ){
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
	}

	public void onCreate(Context context) {
		Log.i(TAG, "[onCreate]");
		// A second call while a popup exists only logs, so the screen is never built twice.
		if( null == mPopupWindow ){
			mContext = context;
			FaxViewCommon viewCommon = FaxViewCommon.getInstance();
			mFaxSettingDataHolder = viewCommon.getFaxApplication().getJobSettingHolder();
			mInflater = (LayoutInflater) context .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The four animations are loaded once and kept across calls until onClose nulls them.
			if (null == mInAnimationRight) {
				mInAnimationRight = AnimationUtils.loadAnimation(context, R.anim.translate_animation_in_right);
			}
			if (null == mOutAnimationRight) {
				mOutAnimationRight = AnimationUtils.loadAnimation(context, R.anim.translate_animation_out_right);
			}
			if (null == mInAnimationLeft) {
				mInAnimationLeft = AnimationUtils.loadAnimation(context, R.anim.translate_animation_in_left);
				// Only the left-in animation has a listener, so onAnimationEnd runs only after a
				// BACK slide, not after the IN placement.
				mInAnimationLeft.setAnimationListener(this);
			}
			if (null == mOutAnimationLeft) {
				mOutAnimationLeft = AnimationUtils.loadAnimation(context, R.anim.translate_animation_out_left);
			}
			mFaxViewBase = mInflater.inflate(R.layout.fax_view_base, null);
			// Fixed 1024 by 600 pixel popup anchored at the top of its own base view.
			mPopupWindow = new FaxViewPopupWindow(mFaxViewBase, 1024, 600);
			mPopupWindow.setAnimationStyle(R.style.AnimationPopupWindow);
			mPopupWindow.showAtLocation(mFaxViewBase, Gravity.TOP, 0, 0);
			mViewFlipper = (ViewFlipper) mFaxViewBase.findViewById(R.id.viewflipper);
			// Touches on the base view reach onTouch, which reports ACTION_DOWN to onNopJob.
			mFaxViewBase.setOnTouchListener(this);
			// Always opens on the top page with no animation.
			update(VIEW_FLIPPER_MODE_IN, DOC_SETTINGS_TOP);
		}
		else{
			Log.i(TAG, "[onCreate] duplicate start!");
		}
	}

	/**
	 * Hands the back key to the first sub-screen whose popup is up and returns false when none is,
	 * so the caller can handle it. OrginalLine is checked before Orginal, and SizeLogin and
	 * SizeSet before Size, so when nested screens are open the deeper one is chosen.
	 */
	public boolean onClickBack() {
		Log.i(TAG, "[onClickBack]");
		boolean result = true;

		if (FaxViewFlowDocSettingsDirection.isPopupWindow()) {
			Buzzer.onBuzzer(0);
			FaxViewFlowDocSettingsDirection
					faxViewFlowDocSettingsDirection = FaxViewFlowDocSettingsDirection
							.getInstance();
			faxViewFlowDocSettingsDirection.onClickBack();
		} else if (FaxViewFlowDocSettingsOrginalLine.isPopupWindow()) {
			Buzzer.onBuzzer(0);
			FaxViewFlowDocSettingsOrginalLine
					faxViewFlowDocSettingsOrginalLine = FaxViewFlowDocSettingsOrginalLine
							.getInstance();
			faxViewFlowDocSettingsOrginalLine.onClickBack();
		} else if (FaxViewFlowDocSettingsOrginal.isPopupWindow()) {
			Buzzer.onBuzzer(0);
			FaxViewFlowDocSettingsOrginal faxViewFlowDocSettingsOrginal = FaxViewFlowDocSettingsOrginal
					.getInstance();
			faxViewFlowDocSettingsOrginal.onClickBack();
		} else if (FaxViewFlowDocSettingsSizeLogin.isPopupWindow()) {
			Buzzer.onBuzzer(0);
			FaxViewFlowDocSettingsSizeLogin faxViewFlowDocSettingsSizeLogin = FaxViewFlowDocSettingsSizeLogin
					.getInstance();
			faxViewFlowDocSettingsSizeLogin.onClickBack();
		} else if (FaxViewFlowDocSettingsSizeSet.isPopupWindow()) {
			Buzzer.onBuzzer(0);
			FaxViewFlowDocSettingsSizeSet faxViewFlowDocSettingsSizeSet = FaxViewFlowDocSettingsSizeSet
					.getInstance();
			faxViewFlowDocSettingsSizeSet.onClickBack();
		} else if (FaxViewFlowDocSettingsSize.isPopupWindow()) {
			Buzzer.onBuzzer(0);
			FaxViewFlowDocSettingsSize faxViewFlowDocSettingsSize = FaxViewFlowDocSettingsSize
					.getInstance();
			faxViewFlowDocSettingsSize.onClickBack();
		} else if (FaxViewFlowDocSettingsType.isPopupWindow()) {
			Buzzer.onBuzzer(0);
			FaxViewFlowDocSettingsType faxViewFlowDocSettingsType = FaxViewFlowDocSettingsType
					.getInstance();
			faxViewFlowDocSettingsType.onClickBack();
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Destory View
	 */
	public void onClose() {
		Log.i(TAG, "[onClose]");

		// Unlike dismiss, this drops the popup whether or not it is showing.
		if( null != mPopupWindow ){
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}

		// Done first so an updateList arriving during teardown does not touch the adapter that is
		// released below.
		setScreenUpdateEnable(false);
		// Every sub-screen is closed, whichever of them is actually open.
		FaxViewFlowDocSettingsDirection viewFlowDocDirection = FaxViewFlowDocSettingsDirection.getInstance();
		viewFlowDocDirection.onClose();
		FaxViewFlowDocSettingsOrginal viewFlowDocOrginal = FaxViewFlowDocSettingsOrginal.getInstance();
		viewFlowDocOrginal.onClose();
		FaxViewFlowDocSettingsOrginalLine viewFlowDocOrginalLine = FaxViewFlowDocSettingsOrginalLine.getInstance();
		viewFlowDocOrginalLine.onClose();
		FaxViewFlowDocSettingsSize viewFlowDocSize = FaxViewFlowDocSettingsSize.getInstance();
		viewFlowDocSize.onClose();
		FaxViewFlowDocSettingsSizeLogin viewFlowDocSizeLogin = FaxViewFlowDocSettingsSizeLogin.getInstance();
		viewFlowDocSizeLogin.onClose();
		FaxViewFlowDocSettingsSizeSet viewFlowDocSizeSet = FaxViewFlowDocSettingsSizeSet.getInstance();
		viewFlowDocSizeSet.onClose();
		FaxViewFlowDocSettingsType viewFlowDocType = FaxViewFlowDocSettingsType.getInstance();
		viewFlowDocType.onClose();

		FaxViewCommon viewCommon = FaxViewCommon.getInstance();
		// Must run before mTopButton is cleared a few lines below.
		viewCommon.setFaxStatusMask(false, mTopButton);

		transitionMemoryRelease();

		mInflater = null;
		mTopButton = null;
		mFaxSettingDataHolder = null;

		if( null != mViewFlipper ){
			mViewFlipper.removeAllViews();
			mViewFlipper = null;
		}

		if (mFaxViewBase != null) {
			mFaxViewBase.setOnTouchListener(null);
			mFaxViewBase = null;
		}

		mInAnimationRight = null;
		mOutAnimationRight = null;

		if (mInAnimationLeft != null) {
			mInAnimationLeft.setAnimationListener(null);
			mInAnimationLeft = null;
		}
		mOutAnimationLeft = null;

		mDocDirection = null;
		mDocOrginal = null;
		mDocSize = null;
		mDocType = null;

		// Clears the singleton directly, so later getInstance calls build a fresh object.
		mInstance = null;

		// Sent before mContext is nulled; with no context the broadcast is skipped.
		if (null != mContext) {
			mContext.sendBroadcast(new Intent("jp.co.velralio.advop.simplefax.activity.MainActivity.touchableDisplay"));
		}
		mContext = null;
	}

	/**
	 * Each sub-screen's performOkay runs in a fixed order, then the whole flow is closed as with
	 * the OK button.
	 */
	public void performOkay() {
		FaxViewFlowDocSettingsDirection
				faxViewFlowDocSettingsDirection = FaxViewFlowDocSettingsDirection
						.getInstance();
		faxViewFlowDocSettingsDirection.performOkay();
		FaxViewFlowDocSettingsOrginal faxViewFlowDocSettingsOrginal = FaxViewFlowDocSettingsOrginal
				.getInstance();
		faxViewFlowDocSettingsOrginal.performOkay();
		FaxViewFlowDocSettingsOrginalLine
				faxViewFlowDocSettingsOrginalLine = FaxViewFlowDocSettingsOrginalLine
						.getInstance();
		faxViewFlowDocSettingsOrginalLine.performOkay();
		FaxViewFlowDocSettingsSize faxViewFlowDocSettingsSize = FaxViewFlowDocSettingsSize
				.getInstance();
		faxViewFlowDocSettingsSize.performOkay();
		FaxViewFlowDocSettingsSizeLogin
				faxViewFlowDocSettingsSizeLogin = FaxViewFlowDocSettingsSizeLogin
						.getInstance();
		faxViewFlowDocSettingsSizeLogin.performOkay();
		FaxViewFlowDocSettingsSizeSet faxViewFlowDocSettingsSizeSet = FaxViewFlowDocSettingsSizeSet
				.getInstance();
		faxViewFlowDocSettingsSizeSet.performOkay();
		FaxViewFlowDocSettingsType faxViewFlowDocSettingsType = FaxViewFlowDocSettingsType
				.getInstance();
		faxViewFlowDocSettingsType.performOkay();

		onClose();
	}

	/**
	 * Release the views and listeners of the current screen
	 */
	public void transitionMemoryRelease() {
		Log.i(TAG, "[transitionMemoryRelease]");

		mDocSettingsView = null;
		mDocSettingsTitle = null;
		mDocSettingsOk = null;
		if (mDocSettingsOkBase != null) {
			mDocSettingsOkBase.setOnClickListener(null);
			mDocSettingsOkBase.setOnTouchListener(null);
			mDocSettingsOkBase = null;
		}

		if (mDocSettingsList != null) {
			mDocSettingsList.clear();
			mDocSettingsList = null;
		}

		if (mDocSettingsListView != null) {
			// getChildCount covers only the row views the list currently holds, so only those rows
			// lose their listeners.
			int count = mDocSettingsListView.getChildCount();
			View view;
			for (int i = 0; i < count; i++) {
				view = mDocSettingsListView.getChildAt(i);
				if (view != null && view.findViewById(R.id.base) != null) {
					view.findViewById(R.id.base).setOnClickListener(null);
					view.findViewById(R.id.base).setOnTouchListener(null);
				}
			}
			mDocSettingsListView.setOnTouchListener(null);
			// Unhooking the adapter stops the list from calling getView on the emptied row data.
			mDocSettingsListView.setAdapter(null);
			mDocSettingsListView = null;
			mDocSettingsAdapter = null;
		}
	}

	/**
	 * Disables every visible row and the OK button, so a second tap while a screen changes fails
	 * the isEnabled checks in the click handlers.
	 */
	private void buttonDisabled() {
		if (mDocSettingsListView != null) {
			int count = mDocSettingsListView.getChildCount();
			View view;
			for (int i = 0; i < count; i++) {
				view = mDocSettingsListView.getChildAt(i);
				if (view != null && view.findViewById(R.id.base) != null) {
					view.findViewById(R.id.base).setEnabled(false);
				}
			}
		}
		if (mDocSettingsOkBase != null)
			mDocSettingsOkBase.setEnabled(false);
	}

	/**
	 * Refreshes the snapshot fields from the holder; called before each list rebuild.
	 */
	private void setState() {
		mDocDirection = mFaxSettingDataHolder.getSelectedOriginalOrientation();
		mDocOrginal = mFaxSettingDataHolder.getSelectedOriginalSide();
		mDocSize = mFaxSettingDataHolder.getSelectedOriginalSize();
		mDocType = mFaxSettingDataHolder.getSelectedOriginalType();
	}

	/**
	 * Builds a new list of four maps with ids 1 to 4; every value is an Integer resource id, apart
	 * from "id" itself and a "ricon" that may be 0.
	 */
	private void setListInfo() {
		mDocSettingsList = new ArrayList<HashMap<String, Integer>>();
		HashMap<String, Integer> map;

		map = new HashMap<String, Integer>();
		map.put("id", 1);
		// A null or empty supported start-from list picks the first icon, a non-empty one the _02
		// variant; the same test picks the unreadable front icon below.
		if (mFaxSettingDataHolder.getSupportedStartFromList() == null || mFaxSettingDataHolder.getSupportedStartFromList().size() == 0) {	//list == null, size = 0 as disable
			map.put("icon", R.raw.sim_icon_orgmenu_orgset);
		}
		else {
			map.put("icon", R.raw.sim_icon_orgmenu_orgset_02);
		}
		map.put("title", R.string.txid_fax_b_059);
		map.put("info", R.string.txid_fax_b_063);
		map.put("right", mFaxSettingDataHolder.getSelectedOriginalOrientationId());
		OriginalOrientation orient = mFaxSettingDataHolder.getSelectedOriginalOrientation();
		// The holder must return a non-null orientation here, because equals is called on it.
		if (orient.equals(OriginalOrientation.READABLE))
			map.put("fbicon", R.raw.sim_icon_orgmenu_fborgset_readable);
		else {
			if (mFaxSettingDataHolder.getSupportedStartFromList() == null || mFaxSettingDataHolder.getSupportedStartFromList().size() == 0) {	//list == null, size = 0 as disable
				map.put("fbicon", R.raw.sim_icon_orgmenu_fborgset_unreadable);
			}
			else {
				map.put("fbicon", R.raw.sim_icon_orgmenu_fborgset_unreadable_02);
			}
		}
		mDocSettingsList.add(map);

		map = new HashMap<String, Integer>();
		map.put("id", 2);
		map.put("icon", R.raw.sim_icon_orgmenu_orgside);
		map.put("title", R.string.txid_fax_b_060);
		map.put("info", R.string.txid_fax_b_064);
		map.put("right", mFaxSettingDataHolder.getSelectedOriginalSideId());
		OriginalSide side = mFaxSettingDataHolder.getSelectedOriginalSide();
		// Both TOP_TO_TOP values map to the top icon, both TOP_TO_BOTTOM values to the bottom
		// icon, and any other side to the single-side icon.
		if (side.equals(OriginalSide.TOP_TO_TOP) || side.equals(OriginalSide.TOP_TO_TOP_SECOND))
			map.put("fbicon", R.raw.sim_icon_orgmenu_fborgside_top);
		else if (side.equals(OriginalSide.TOP_TO_BOTTOM) || side.equals(OriginalSide.TOP_TO_BOTTOM_SECOND)) {
			map.put("fbicon", R.raw.sim_icon_orgmenu_fborgside_bottom);
		}
		else
			map.put("fbicon", R.raw.sim_icon_orgmenu_fborgside_1);
		mDocSettingsList.add(map);

		map = new HashMap<String, Integer>();
		map.put("id", 3);
		map.put("icon", R.raw.sim_icon_orgmenu_size);
		map.put("title", R.string.txid_fax_b_061);
		map.put("info", R.string.txid_fax_b_065);
		// When the size has no icon (getSizeIcon returns 0) the text falls back to the size id;
		// otherwise the size-specific text id is used.
		if( 0 == FaxSizeResource.getSizeIcon(mFaxSettingDataHolder.getSelectedOriginalSize()) ){
			map.put("right", mFaxSettingDataHolder.getSelectedOriginalSizeId());
		}
		else{
			map.put("right", FaxSizeResource.getSizeTextId(mFaxSettingDataHolder.getSelectedOriginalSize()));
		}
		// Stored even when 0; getView draws this icon only when it is non-zero.
		map.put("ricon", FaxSizeResource.getSizeIcon(mFaxSettingDataHolder.getSelectedOriginalSize()));
		mDocSettingsList.add(map);

		map = new HashMap<String, Integer>();
		map.put("id", 4);
		map.put("icon", R.raw.sim_icon_orgmenu_orgtype);
		map.put("title", R.string.txid_fax_b_062);
		map.put("info", R.string.txid_fax_b_066);
		// Row 4 stores neither fbicon nor ricon, and getView reads neither for it.
		map.put("right", mFaxSettingDataHolder.getSelectedOriginalTypeId());
		mDocSettingsList.add(map);
	}

	public void setScreenUpdateEnable(boolean enable) {
		Log.i(TAG, "[setScreenUpdateEnable] enable:" + enable);
		mScreenUpdateEnable = enable;
	}

	/**
	 * Replaces the row list object; the adapter reads the field on each call, so
	 * notifyDataSetChanged picks up the new list.
	 */
	public void updateList() {
		Log.i(TAG, "[updateList] enable:" + mScreenUpdateEnable);
		if (mScreenUpdateEnable) {
			setState();
			setListInfo();
			mDocSettingsAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Inflates a new top page and puts it in the shared flipper according to mViewFlipperMode.
	 */
	private void setView() {
		mDocSettingsView = mInflater.inflate(R.layout.fax_view_flipper_largelarge_wide, null);
		if(mViewFlipperMode == VIEW_FLIPPER_MODE_IN){
			// IN mode drops whatever pages the flipper holds and shows the new page at once.
			mViewFlipper.removeAllViews();
			mViewFlipper.addView(mDocSettingsView);
		}
		else if(mViewFlipperMode == VIEW_FLIPPER_MODE_BACK){
			// BACK mode assumes one page is present: [sub] becomes [sub, top] after addView, index
			// 1 is shown with the left animations, then index 0 is removed to leave [top].
			mViewFlipper.setInAnimation(mInAnimationLeft);
			mViewFlipper.setOutAnimation(mOutAnimationLeft);
			mViewFlipper.addView(mDocSettingsView);
			mViewFlipper.setDisplayedChild(1);
			mViewFlipper.removeViewAt(0);
		}

		mDocSettingsTitle = (TextView) mDocSettingsView.findViewById(R.id.title);
		mDocSettingsTitle.setText(mContext.getResources().getString(R.string.txid_fax_t_014));

		mDocSettingsOk = (RelativeLayout) mDocSettingsView.findViewById(R.id.ok_button);
		mDocSettingsOkBase = (ImageView) mDocSettingsOk.findViewById(R.id.ok_button_base);

		mDocSettingsOkBase.setOnClickListener(this);
		mDocSettingsOkBase.setOnTouchListener(this);

		mDocSettingsListView = (ListView) mDocSettingsView.findViewById(R.id.listview);
		mDocSettingsListView.setVerticalFadingEdgeEnabled(true);
		mDocSettingsListView.setOnTouchListener(this);
		mDocSettingsAdapter = new DocTopAdapter();
		mDocSettingsListView.setAdapter(mDocSettingsAdapter);
		// Updates are allowed only once the adapter exists.
		setScreenUpdateEnable(true);
	}


	/**
	 * Rebuild the screen for the given flipper mode and settings kind
	 */
	public void update(int mode, int kind) {
		Log.i(TAG, "[update] mode:" + mode);
		Log.i(TAG, "[update] kind:" + kind);

		mViewFlipperMode = mode;
		mDocSettingsKind = kind;
		setState();
		setListInfo();
		setView();
	}

	/**
	 * Function directions
	 */
	private void showDirection() {
		FaxViewFlowDocSettingsDirection viewFlowDocDirection = FaxViewFlowDocSettingsDirection.getInstance();
		viewFlowDocDirection.setViewFlipper(mViewFlipper);
		viewFlowDocDirection.onCreate(mContext);
	}

	/**
	 * Function original
	 */
	private void showOrginal() {
		FaxViewFlowDocSettingsOrginal viewFlowDocOrginal = FaxViewFlowDocSettingsOrginal.getInstance();
		viewFlowDocOrginal.setViewFlipper(mViewFlipper);
		viewFlowDocOrginal.onCreate(mContext);
		// Unlike the orientation and type screens, this one also gets an explicit update call to
		// its top page.
		viewFlowDocOrginal.update(FaxViewFlowDocSettingsOrginal.VIEW_FLIPPER_MODE_IN, FaxViewFlowDocSettingsOrginal.DOC_SETTINGS_ORIGINAL_TOP);
	}

	/**
	 * Function size
	 */
	private void showSize() {
		FaxViewFlowDocSettingsSize viewFlowDocSize = FaxViewFlowDocSettingsSize.getInstance();
		viewFlowDocSize.setViewFlipper(mViewFlipper);
		viewFlowDocSize.onCreate(mContext);
		viewFlowDocSize.update(FaxViewFlowDocSettingsSize.VIEW_FLIPPER_MODE_IN, FaxViewFlowDocSettingsSize.DOC_SETTINGS_SIZE_TOP);
	}

	/**
	 * Function type
	 */
	private void showType() {
		FaxViewFlowDocSettingsType viewFlowDocType = FaxViewFlowDocSettingsType.getInstance();
		viewFlowDocType.setViewFlipper(mViewFlipper);
		viewFlowDocType.onCreate(mContext);
	}

	@Override
	public void onClick(View v) {
		Buzzer.onBuzzer(0);
		switch (v.getId()) {
		case R.id.ok_button_base:
			if (v.isEnabled()) {
				v.setSelected(true);
				buttonDisabled();
				onClose();
			}
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean consumed = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			FaxViewCommon viewCommon = FaxViewCommon.getInstance();
			viewCommon.onNopJob(event);
			break;

		case MotionEvent.ACTION_UP:
			switch (v.getId()) {
			case R.id.listview:
				mDocSettingsAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
			break;
		}
		return consumed;
	}

	/**
	 * Draws the four rows from mDocSettingsList, reading the outer fields at call time.
	 */
	public class DocTopAdapter extends BaseAdapter {

		public DocTopAdapter() {
		}

		public int getCount() {
			return mDocSettingsList.size();
		}

		public Object getItem(int position) {
			return mDocSettingsList.get(position);
		}

		public long getItemId(int position) {
			// Every row reports id 0; rows are told apart by the map's "id" value instead.
			return 0;
		}

		/**
		 * Ignores convertView and inflates a new 906 by 100 row on each call. Rows 1 and 2 use the
		 * layout with a front icon, row 3 the plain layout plus a right icon, and row 4 the plain
		 * layout only.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = new ViewHolder();
			View view = null;
			HashMap<String, Integer> map = mDocSettingsList
					.get(position);
			final int id = map.get("id");

			if (id == 1 || id == 2) {
				view = mInflater.inflate(R.layout.fax_bt_largelarge_slide_icon,null);
				view.setLayoutParams(new ListView.LayoutParams(906, 100));
				holder.rel = (RelativeLayout) view.findViewById(R.id.rel);
				holder.icon = (ImageView) view.findViewById(R.id.icon);
				holder.title = (TextView) view.findViewById(R.id.title);
				holder.info = (TextView) view.findViewById(R.id.info);
				// add func fb icon
				holder.fbicon = (ImageView) view.findViewById(R.id.fb_icon);
				holder.right = (TextView) view.findViewById(R.id.right);
				view.setTag(holder);
			} else if (id == 3){
				view = mInflater.inflate(R.layout.fax_bt_largelarge_slide, null);
				view.setLayoutParams(new ListView.LayoutParams( 906, 100));
				holder.rel = (RelativeLayout) view.findViewById(R.id.rel);
				holder.icon = (ImageView) view.findViewById(R.id.icon);
				holder.title = (TextView) view.findViewById(R.id.title);
				holder.info = (TextView) view.findViewById(R.id.info);
				holder.right = (TextView) view.findViewById(R.id.right);
				holder.ricon = (ImageView) view.findViewById(R.id.r_icon);
				view.setTag(holder);
			} else {
				view = mInflater.inflate(R.layout.fax_bt_largelarge_slide, null);
				view.setLayoutParams(new ListView.LayoutParams( 906, 100));
				holder.rel = (RelativeLayout) view.findViewById(R.id.rel);
				holder.icon = (ImageView) view.findViewById(R.id.icon);
				holder.title = (TextView) view.findViewById(R.id.title);
				holder.info = (TextView) view.findViewById(R.id.info);
				holder.right = (TextView) view.findViewById(R.id.right);
				view.setTag(holder);
			}

			holder.icon.setImageDrawable(ImageResource.getImageDrawable(mContext.getResources(), map.get("icon")));
			holder.title.setText(mContext.getResources().getString(map.get("title")));
			holder.info.setText(mContext.getResources().getString(map.get("info")));
			holder.right.setText(mContext.getResources().getString(map.get("right")));

			if (id == 1 || id == 2) {
				holder.fbicon.setImageDrawable(ImageResource.getImageDrawable(mContext.getResources(), map.get("fbicon")));
			}
			if( id == 3 && 0 != map.get("ricon") ){
				holder.ricon.setImageDrawable(ImageResource.getImageDrawable(mContext.getResources(), map.get("ricon")));
			}
			// The click handler captures the row id; it acts only while enabled, disables all
			// buttons first, then opens the matching sub-screen and marks the row selected.
			holder.rel.findViewById(R.id.base).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (v.isEnabled()) {
						buttonDisabled();
						Buzzer.onBuzzer(0);
						if (id == 1) {
							showDirection();
							v.setSelected(true);
						} else if (id == 2) {
							showOrginal();
							v.setSelected(true);
						} else if (id == 3) {
							showSize();
							v.setSelected(true);
						} else if (id == 4) {
							showType();
							v.setSelected(true);
						}
					}
				}
			});
			// Reports the touch to onNopJob and returns false so the click above still fires.
			holder.rel.findViewById(R.id.base).setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent motion_event) {
					FaxViewCommon viewCommon = FaxViewCommon.getInstance();
					viewCommon.onNopJob(motion_event);
					return false;
				}
			});
			// The row container's touches go to the outer onTouch as well.
			holder.rel.setOnTouchListener(FaxViewFlowDocSettings.this);
			return view;
		}

		/**
		 * Fields are filled according to the row id: fbicon only for rows 1 and 2, ricon only for
		 * row 3, and the rest stay null.
		 */
		private class ViewHolder {
			RelativeLayout rel;
			ImageView icon;
			TextView title;
			TextView info;
			ImageView fbicon;	//add func icon
			TextView right;
			ImageView ricon;
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if( DOC_SETTINGS_ORIGINAL_ORIENTATION == mDocSettingsKind ){
			FaxViewFlowDocSettingsDirection viewDocDirection = FaxViewFlowDocSettingsDirection.getInstance();
			viewDocDirection.onClose();
		}
		if( DOC_SETTINGS_ORIGINAL == mDocSettingsKind ){
			FaxViewFlowDocSettingsOrginal viewDocOrginal = FaxViewFlowDocSettingsOrginal.getInstance();
			viewDocOrginal.onClose();
		}
		if( DOC_SETTINGS_SCAN_SIZE == mDocSettingsKind ){
			FaxViewFlowDocSettingsSize viewDocSize = FaxViewFlowDocSettingsSize.getInstance();
			viewDocSize.onClose();
		}
		if( DOC_SETTINGS_ORIGINAL_TYPE == mDocSettingsKind ){
			FaxViewFlowDocSettingsType viewFlowDocType = FaxViewFlowDocSettingsType.getInstance();
			viewFlowDocType.onClose();
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
