/*
 * A singleton screen controller that lets the user pick the original document orientation, the
 * readable or the unreadable side, inside a ViewFlipper-based fax settings flow. onCreate reads
 * the supported orientations and the current choice from the job setting holder and loads
 * animations. It then calls update, whose setView inflates the page, swaps it into the flipper,
 * wires listeners and marks the chosen row via initDirection. Taps change only the pending value
 * in mOriginalOrientation; the back button commits it through performOkay and returns to the
 * parent doc settings screen. setViewFlipper has to be called before onCreate, since onCreate ends
 * by driving the flipper, and onClose drops every reference and clears the singleton.
 */
package jp.co.velralio.advop.simplefax.view;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import java.util.HashMap;
import java.util.List;

import jp.co.velralio.advop.simplefax.R;
import jp.co.velralio.advop.simplefax.application.Buzzer;
import jp.co.velralio.advop.simplefax.application.JobSettingDataHolder;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalOrientation;

public class FaxViewFlowDocSettingsDirection implements View.OnClickListener, View.OnTouchListener, Animation.AnimationListener{

	private static final String TAG = "KF:VW:VwFlwDocDrt";
	// ViewFlipper mode
	public static final int VIEW_FLIPPER_MODE_IN = 0;
	/**
	 * Any mode other than VIEW_FLIPPER_MODE_IN makes setView skip the flipper swap, so BACK only
	 * inflates and rebinds the page.
	 */
	public static final int VIEW_FLIPPER_MODE_BACK = 1;

	// Context
	private Context mContext;
	// Inflater
	private LayoutInflater mInflater;

	// Other
	private ViewFlipper mViewFlipper;

	// View
	private View mDocDirectionView;
	/**
	 * Row containers found in the inflated page; each holds a base child that takes the clicks,
	 * and the option rows also hold a radio child that shows selection.
	 */
	private RelativeLayout mDocDirectionVert;
	private RelativeLayout mDocDirectionHoriz;
	private RelativeLayout mDocDirectionBack;
	private ImageView mDocDirectionIcon;
	
	/**
	 * Installed on the flipper in IN mode; only the in-animation has this class as listener, so
	 * the end of the slide-in is what reaches onAnimationEnd.
	 */
	private Animation mInAnimationRight;
	private Animation mOutAnimationRight;

	/**
	 * Mode of the last update call, read by setView.
	 */
	private int mViewFlipperMode = VIEW_FLIPPER_MODE_IN;

	/**
	 * Loaded in onCreate only while null and cleared in onClose; buttonEnabled compares against
	 * FaxViewCommon's own normal animation, not these fields.
	 */
	private Animation mAlphaAnimeDisabled;
	private Animation mAlphaAnimeNormal;

	// 選択中のOriginalOrientation
	private OriginalOrientation mOriginalOrientation = null;

	/**
	 * Set to the marker "enable" only when the matching orientation is in the supported list,
	 * otherwise null; setView uses the marker to attach listeners and a null check to set the
	 * button state.
	 */
	private String mOriginalOrientationReadable = null;
	private String mOriginalOrientationUnreadable = null;

	// JobSettingDataHolder(保持データ)
	private JobSettingDataHolder mFaxSettingDataHolder;

	// Instance
	private static FaxViewFlowDocSettingsDirection mInstance = null;

	// Instance取得
	public static FaxViewFlowDocSettingsDirection getInstance() {
		// Lazily creates the singleton; onClose resets it to null, so the next call builds a fresh
		// instance with every field at its default.
		if(mInstance == null){
			setInstance(new FaxViewFlowDocSettingsDirection());
		}
		return mInstance;
	}

	// Instance存在有無
	public static boolean isPopupWindow() {
		// True from the first getInstance until onClose.
		return mInstance != null;
	}

	// Instance設定
	private static void setInstance(FaxViewFlowDocSettingsDirection nInstance) {
		mInstance = nInstance;
	}

	public void setViewFlipper(ViewFlipper viewFilpper){
		mViewFlipper = viewFilpper;
	}

	public void onCreate(Context context) {

		Log.i(TAG,"[onCreate]");
		// 変数初期化
		mContext = context;
		// データ保持に必要なデータ取得
		FaxViewCommon view_common = FaxViewCommon.getInstance();
		mFaxSettingDataHolder = view_common.getFaxApplication().getJobSettingHolder();
		// Inflater生成
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// If this list is empty, both markers stay null and mOriginalOrientation stays null, so
		// neither option row gets listeners and performOkay stores nothing.
		List<OriginalOrientation> sup_orientation = mFaxSettingDataHolder.getSupportedOriginalOrientationList();

		// サポートされているOrientationが一つでも存在する場合のみ処理する
		if(sup_orientation.size() != 0){

			// orientationの選択肢の表示・非表示設定
			mOriginalOrientation = mFaxSettingDataHolder.getSelectedOriginalOrientation();
			// Both orientations start as unsupported, and the nested loop flips an entry to true
			// when a supported entry equals it; other orientations in the list are ignored.
			// Example: supported [READABLE] leaves READABLE true and UNREADABLE false, so only the
			// readable row gets listeners.
			HashMap<OriginalOrientation,Boolean> supportOriginalOrientation = new HashMap<OriginalOrientation,Boolean>();
			supportOriginalOrientation.put(OriginalOrientation.READABLE, false);
			supportOriginalOrientation.put(OriginalOrientation.UNREADABLE, false);

			// サポートされているOriginalOrientationと選択可能なOriginalOrientationを比較する
			// 対象がsupportListにあればtrueにする
			for(int i = 0;i < sup_orientation.size();i++)
				for(OriginalOrientation orient:supportOriginalOrientation.keySet())
					if(sup_orientation.get(i).equals(orient)){
						supportOriginalOrientation.put(orient, true);
						break;
					}


			// サポートされていれば選択肢を表示する
			if(supportOriginalOrientation.get(OriginalOrientation.READABLE))
				mOriginalOrientationReadable = "enable";
			if(supportOriginalOrientation.get(OriginalOrientation.UNREADABLE))
				mOriginalOrientationUnreadable = "enable";
		}
		else
			Log.i(TAG,"original_orientation is null!");

		// アニメーションセット
		if (mAlphaAnimeDisabled == null)
			mAlphaAnimeDisabled = AnimationUtils.loadAnimation(context, R.anim.alpha_animation_disabled);
		if (mAlphaAnimeNormal == null)
			mAlphaAnimeNormal = AnimationUtils.loadAnimation(context, R.anim.alpha_animation_normal);
		// Loaded only while null, so a repeated onCreate on the same instance reuses the existing
		// animations.
		if (mInAnimationRight == null){
			mInAnimationRight = AnimationUtils.loadAnimation(context,R.anim.translate_animation_in_right);
			mInAnimationRight.setAnimationListener(this);
		}
		if (mOutAnimationRight == null)
			mOutAnimationRight = AnimationUtils.loadAnimation(context,R.anim.translate_animation_out_right);

		// Builds and shows the page at once with the slide-in transition.
		update(VIEW_FLIPPER_MODE_IN);
	}


	/**
	 * Commits the pending choice first, so the parent screen, rebuilt in BACK mode for the
	 * orientation item, reads the new value when it refreshes its list.
	 */
	public void onClickBack(){
		Log.i(TAG,"[onClickBack]");
		performOkay();
		FaxViewFlowDocSettings fax_doc_settings = FaxViewFlowDocSettings.getInstance();
		fax_doc_settings.update(FaxViewFlowDocSettings.VIEW_FLIPPER_MODE_BACK, FaxViewFlowDocSettings.DOC_SETTINGS_ORIGINAL_ORIENTATION);
		fax_doc_settings.updateList();
	}

	/**
	 * Removes listeners and row animations from the base views and nulls every reference; a row
	 * reference is nulled only if its base child is found. Clearing mInstance last means a later
	 * getInstance returns a new, empty instance that needs setViewFlipper and onCreate again.
	 */
	public void onClose() {
		Log.i(TAG,"[onClose]");

		mContext = null;
		mInflater = null;
		mViewFlipper = null;
		mFaxSettingDataHolder = null;

		mDocDirectionView = null;

		if(mDocDirectionVert != null){
			if (mDocDirectionVert.findViewById(R.id.settings_doc_direction_vert_base) != null){
				mDocDirectionVert.findViewById(R.id.settings_doc_direction_vert_base).setOnClickListener(null);
				mDocDirectionVert.findViewById(R.id.settings_doc_direction_vert_base).setOnTouchListener(null);
				mDocDirectionVert.setAnimation(null);
				mDocDirectionVert = null;
			}
		}
		if(mDocDirectionHoriz != null){
			if(mDocDirectionHoriz.findViewById(R.id.settings_doc_direction_horiz_base) != null){
				mDocDirectionHoriz.findViewById(R.id.settings_doc_direction_horiz_base).setOnClickListener(null);
				mDocDirectionHoriz.findViewById(R.id.settings_doc_direction_horiz_base).setOnTouchListener(null);
				mDocDirectionHoriz.setAnimation(null);
				mDocDirectionHoriz = null;
			}
		}
		if (mDocDirectionBack != null){
			if(mDocDirectionBack.findViewById(R.id.settings_doc_direction_back_base) != null){
				mDocDirectionBack.findViewById(R.id.settings_doc_direction_back_base).setOnClickListener(null);
				mDocDirectionBack.findViewById(R.id.settings_doc_direction_back_base).setOnTouchListener(null);
				mDocDirectionBack = null;
			}
		}
		mDocDirectionIcon = null;
		
		mOriginalOrientation = null;
		mOriginalOrientationReadable = null;
		mOriginalOrientationUnreadable = null;

		mAlphaAnimeNormal = null;
		mAlphaAnimeDisabled = null;
		if(mInAnimationRight != null){
			mInAnimationRight.setAnimationListener(null);
			mInAnimationRight = null;
		}
		mOutAnimationRight = null;

		mInstance = null;
	}

	/**
	 * Stores the pending orientation in the holder and sends the UPDATE_JOB_SETTING broadcast only
	 * when it differs from the previously stored value; with no pending value the holder is left
	 * untouched.
	 */
	public void performOkay(){

		if (mOriginalOrientation != null){

			OriginalOrientation old_orientation = mFaxSettingDataHolder.getSelectedOriginalOrientation();
			mFaxSettingDataHolder.setSelectedOriginalOrientation(mOriginalOrientation);
			if(!old_orientation.equals(mOriginalOrientation))
				mContext.sendBroadcast(new Intent("jp.co.velralio.advop.simplefax.UPDATE_JOB_SETTING"));
		}
	}

	/**
	 * Disables all three base views while a click is handled; option clicks re-enable them through
	 * buttonEnabled, while the back path leaves them disabled as the page is left.
	 */
	private void buttonDisabled(){
		if(mDocDirectionVert != null){
			if(mDocDirectionVert.findViewById(R.id.settings_doc_direction_vert_base) !=null)
				mDocDirectionVert.findViewById(R.id.settings_doc_direction_vert_base).setEnabled(false);
		}
		if(mDocDirectionHoriz != null){
			if(mDocDirectionHoriz.findViewById(R.id.settings_doc_direction_horiz_base) !=null)
				mDocDirectionHoriz.findViewById(R.id.settings_doc_direction_horiz_base).setEnabled(false);
		}
		if(mDocDirectionBack != null){
			if(mDocDirectionBack.findViewById(R.id.settings_doc_direction_back_base) !=null)
				mDocDirectionBack.findViewById(R.id.settings_doc_direction_back_base).setEnabled(false);
		}
	}

	/**
	 * Re-enables an option row only when its container's current animation is the same object as
	 * FaxViewCommon's normal alpha animation, so a row with any other animation stays disabled;
	 * the back button is re-enabled without that check.
	 */
	private void buttonEnabled(){
		FaxViewCommon view_common = FaxViewCommon.getInstance();

		if(mDocDirectionVert != null){
			if(mDocDirectionVert.findViewById(R.id.settings_doc_direction_vert_base) !=null
					&& mDocDirectionVert.getAnimation() == view_common.getAlphaAnimationNormal())
				mDocDirectionVert.findViewById(R.id.settings_doc_direction_vert_base).setEnabled(true);

		}
		if(mDocDirectionHoriz != null){
			if(mDocDirectionHoriz.findViewById(R.id.settings_doc_direction_horiz_base) !=null
					&& mDocDirectionHoriz.getAnimation() == view_common.getAlphaAnimationNormal())
				mDocDirectionHoriz.findViewById(R.id.settings_doc_direction_horiz_base).setEnabled(true);
		}
		if(mDocDirectionBack != null){
			if(mDocDirectionBack.findViewById(R.id.settings_doc_direction_back_base) !=null)
				mDocDirectionBack.findViewById(R.id.settings_doc_direction_back_base).setEnabled(true);
		}

	}
	public void update(int viewFlipperMode) {
		Log.i(TAG,"[update] mode:"+viewFlipperMode);
		mViewFlipperMode = viewFlipperMode;

		setView();
	}

	private void setView() {

		// A new view is inflated on every call, so all row references and listeners are rebound to
		// the fresh page.
		mDocDirectionView = mInflater.inflate(R.layout.settings_doc_direction, null);
		if(mViewFlipperMode == VIEW_FLIPPER_MODE_IN){
			mViewFlipper.setInAnimation(mInAnimationRight);
			mViewFlipper.setOutAnimation(mOutAnimationRight);
			mViewFlipper.addView(mDocDirectionView);
			// The new page is added after the existing one and shown, then the child at index 0 is
			// removed; with one prior child the new page ends up as the only child.
			mViewFlipper.setDisplayedChild(1);

			mViewFlipper.removeViewAt(0);
		}

		FaxViewCommon view_common = FaxViewCommon.getInstance();
		mDocDirectionVert = (RelativeLayout) mDocDirectionView.findViewById(R.id.settings_doc_direction_vert);

		// 読める側は上
		if(!"enable".equals(mOriginalOrientationReadable)){
			// Without the "enable" marker the row gets no listeners, so taps on it do nothing.
			mDocDirectionVert.findViewById(R.id.settings_doc_direction_vert_base).setOnClickListener(null);
			mDocDirectionVert.findViewById(R.id.settings_doc_direction_vert_base).setOnTouchListener(null);
		}else{
			mDocDirectionVert.findViewById(R.id.settings_doc_direction_vert_base).setOnClickListener(this);
			mDocDirectionVert.findViewById(R.id.settings_doc_direction_vert_base).setOnTouchListener(this);
		}
		// True when the fax state is idle; passed with the support flag to setButtonState for each
		// option row and its base.
		Boolean invisible = (FaxViewCommon.getInstance().isFaxStateIdle())? true:false;
		view_common.setButtonState(mOriginalOrientationReadable!= null, invisible,
				mDocDirectionVert, mDocDirectionVert.findViewById(R.id.settings_doc_direction_vert_base));

		mDocDirectionHoriz = (RelativeLayout) mDocDirectionView.findViewById(R.id.settings_doc_direction_horiz);

		// 読めない側は左;
		if(!"enable".equals(mOriginalOrientationUnreadable)){
			mDocDirectionHoriz.findViewById(R.id.settings_doc_direction_horiz_base).setOnClickListener(null);
			mDocDirectionHoriz.findViewById(R.id.settings_doc_direction_horiz_base).setOnTouchListener(null);
		}else{
			mDocDirectionHoriz.findViewById(R.id.settings_doc_direction_horiz_base).setOnClickListener(this);
			mDocDirectionHoriz.findViewById(R.id.settings_doc_direction_horiz_base).setOnTouchListener(this);
		}

		// Same treatment for the unreadable row, driven by its own marker.
		view_common.setButtonState(mOriginalOrientationUnreadable!= null, invisible,
				mDocDirectionHoriz, mDocDirectionHoriz.findViewById(R.id.settings_doc_direction_horiz_base));


		mDocDirectionIcon = (ImageView)mDocDirectionView.findViewById(R.id.settings_doc_direction_icon);

		mDocDirectionBack = (RelativeLayout) mDocDirectionView.findViewById(R.id.settings_doc_direction_back);
		// The back row gets listeners whatever orientations are supported.
		mDocDirectionBack.findViewById(R.id.settings_doc_direction_back_base).setOnClickListener(this);
		mDocDirectionBack.findViewById(R.id.settings_doc_direction_back_base).setOnTouchListener(this);

		initDirection();
	}


	/**
	 * Clears the selected flag on both rows' base and radio, then selects the row matching
	 * mOriginalOrientation and sets the preview icon; with null or any other orientation both rows
	 * stay unselected and the icon is left as it was.
	 */
	private void initDirection() {

		mDocDirectionVert.findViewById(R.id.settings_doc_direction_vert_base).setSelected(false);
		mDocDirectionVert.findViewById(R.id.radio).setSelected(false);
		mDocDirectionHoriz.findViewById(R.id.settings_doc_direction_horiz_base).setSelected(false);
		mDocDirectionHoriz.findViewById(R.id.radio).setSelected(false);

		if(OriginalOrientation.READABLE.equals(mOriginalOrientation)){

			mDocDirectionVert.findViewById(R.id.settings_doc_direction_vert_base).setSelected(true);
			mDocDirectionVert.findViewById(R.id.radio).setSelected(true);
			mDocDirectionIcon.setImageResource(R.drawable.sim_icon_originalset_readable);
		}
		else if(OriginalOrientation.UNREADABLE.equals(mOriginalOrientation)){

			// A non-null, non-empty start-from list picks the fax icon; a null or empty list picks
			// the scanner icon.
			mDocDirectionHoriz.findViewById(R.id.settings_doc_direction_horiz_base).setSelected(true);
			mDocDirectionHoriz.findViewById(R.id.radio).setSelected(true);

			// FaxScanの場合ahead_documentが設定されているが
			// Scannerのみの場合は設定されていない
			if(mFaxSettingDataHolder.getSupportedStartFromList() != null
					&& mFaxSettingDataHolder.getSupportedStartFromList().size() != 0)
				mDocDirectionIcon.setImageResource(R.drawable.sim_icon_originalset_unreadable_fax_02);
			else
				mDocDirectionIcon.setImageResource(R.drawable.sim_icon_originalset_unreadable_scanner);
		}
	}


	// クリックイベント
	@Override
	public void onClick(View view) {
		Log.i(TAG,"[onClick] id:"+mContext.getResources().getResourceName(view.getId()));

		switch (view.getId()) {
		// Back: disables all buttons, marks itself selected and leaves through onClickBack.
		case R.id.settings_doc_direction_back_base:
			if(view.isEnabled()){
				buttonDisabled();
				Buzzer.onBuzzer(0);
				view.setSelected(true);

				onClickBack();
			}
			break;
		case R.id.settings_doc_direction_vert_base:
			if(view.isEnabled()){
				buttonDisabled();
				// Tapping the row that is already selected only re-enables the buttons; otherwise
				// the pending value changes and both rows redraw. Nothing reaches the holder until
				// performOkay.
				if(!view.isSelected()){
				Buzzer.onBuzzer(0);

				mOriginalOrientation = OriginalOrientation.READABLE;
				initDirection();
				}
				buttonEnabled();
			}
			break;
		case R.id.settings_doc_direction_horiz_base:
			if(view.isEnabled()){
				buttonDisabled();

				if(!view.isSelected()){
				Buzzer.onBuzzer(0);

				mOriginalOrientation = OriginalOrientation.UNREADABLE;
				initDirection();
				}
				buttonEnabled();
			}
			break;
		default:break;
		}
	}

	// タッチイベント
	@Override
	public boolean onTouch(View view, MotionEvent motion_event) {
		// Every touch is passed to onNopJob, and returning false lets the event still reach click
		// handling.
		FaxViewCommon.getInstance().onNopJob(motion_event);

		return false;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Runs when the slide-in ends: the parent screen's updates are turned off and it releases
		// its transition memory.
		FaxViewFlowDocSettings faxViewFlowDocSettings = FaxViewFlowDocSettings.getInstance();
		faxViewFlowDocSettings.setScreenUpdateEnable(false);
		faxViewFlowDocSettings.transitionMemoryRelease();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		// 何もしない
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// 何もしない
	}
}
