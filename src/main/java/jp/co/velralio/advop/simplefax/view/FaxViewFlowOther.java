/*
 * Builds and runs a full-screen popup that lists the "other" fax settings, original preview and
 * scan stamp, where each row appears only when the job setting holder reports supported values for
 * it. One shared instance is created on demand, and onCreate inflates the base layout, loads the
 * animations, shows the popup, fills the row data and puts the list screen into the view flipper.
 * Tapping a row disables every visible row and the OK button, then hands the shared flipper to the
 * preview or stamp flow. Calling update with BACK mode slides a new list screen in from the left,
 * and when that slide ends, the sub-flow named by the kind is closed. onClose tears down the
 * popup, both sub-flows and every held reference, then sends a broadcast through the context.
 */
package jp.co.velralio.advop.simplefax.view;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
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
import jp.co.velralio.advop.simplefax.application.ImageResource;
import jp.co.velralio.advop.simplefax.application.JobSettingDataHolder;
import jp.co.velralio.advop.simplefax.application.SimpleFaxApplication;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalPreview;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.ScanStamp;

public class FaxViewFlowOther implements OnClickListener, OnTouchListener,
		AnimationListener {
	private static final String TAG = "KF:VW:VwFlwOther";
	/**
	 * Kind values. TOP is used for the first display, while PREVIEW and STAMP are also stored as
	 * the "id" of list rows and as mOtherKind to pick which sub-flow to close.
	 */
	public static final int FAX_OTHER_TOP = 0; /* トップへ */
	public static final int FAX_OTHER_PREVIEW = 1; /* プレビュー */
	public static final int FAX_OTHER_STAMP = 2; /* スタンプ */
	public static final int FAX_OTHER_DEFAULT = 3; /* デフォルト */
	/**
	 * IN replaces the flipper's children directly, while BACK adds the new screen beside the
	 * current one and animates to it.
	 */
	public static final int VIEW_FLIPPER_MODE_IN = 0;
	public static final int VIEW_FLIPPER_MODE_BACK = 1;

	private int mViewFlipperMode = VIEW_FLIPPER_MODE_IN;
	private Context mContext;
	private ViewFlipper mViewFlipper;
	private LayoutInflater mInflater;
	private View mFaxViewBase;

	// ポップアップ
	private PopupWindow mFaxViewBasePopup;
	private View mOtherView;
	private TextView mOtherTitle;
	private RelativeLayout mOtherOk;
	private ImageView mOtherOkBase;
	private ListView mOtherListview;
	private FaxOtherAdapter mOtherAdapter;
	/**
	 * Cleared in onClose, so the next getInstance call builds a fresh object with every field
	 * empty.
	 */
	private static FaxViewFlowOther mInstance;
	private Animation mAlphaAnimeNormal;
	private Animation mAlphaAnimeDisabled;
	/**
	 * One map per row with the keys id, icon, title, info and right. Apart from id, each value is
	 * handed to resource lookups, and "right" holds the selected setting's string resource id.
	 */
	private List<HashMap<String, Integer>> mOtherList;
	private Animation mInAnimationLeft;
	private Animation mInAnimationRight;
	private Animation mOutAnimationLeft;
	private Animation mOutAnimationRight;
	/**
	 * Kind from the last update call, read by onAnimationEnd to choose the sub-flow to close.
	 */
	private int mOtherKind;
	private JobSettingDataHolder m_faxSettingDataHolder;
	private RelativeLayout mTopButton;
	/**
	 * Gate for updateList. setView and onClose set it to true, and it is turned off only by
	 * outside calls to setScreenUpdateEnable.
	 */
	private boolean mScreenUpdateEnable = false;
	private SimpleFaxApplication mFaxApplication;

	/**
	 * Returns the same object until onClose clears the static field.
	 */
	public static FaxViewFlowOther getInstance() {
		if (null == mInstance) {
			setInstance(new FaxViewFlowOther());
		}

		return mInstance;
	}

	private static void setInstance(FaxViewFlowOther nInstance) {
		mInstance = nInstance;
	}

	/**
	 * A null argument is ignored, keeping the earlier flipper. onCreate later replaces this field
	 * with the flipper from its own inflated layout.
	 */
	public void setViewFlipper(ViewFlipper flipper) {
		if (null != flipper) {
			mViewFlipper = flipper;
		}
	}

	public void setTopButton(RelativeLayout relativeLayout) {
		if (null != relativeLayout) {
			mTopButton = relativeLayout;
		}
	}

	/**
	 * The popup field acts as the "already running" flag, so a second call does nothing until
	 * dismiss or onClose sets it back to null. Only the left slide-in animation gets this object
	 * as its listener, so onAnimationEnd fires only after a BACK transition.
	 */
	public void onCreate(Context context) {
		Log.i(TAG, "[onCreate]");
		if (null == mFaxViewBasePopup) {
			mContext = context;

			FaxViewCommon view_common = FaxViewCommon.getInstance();
			mFaxApplication = view_common.getFaxApplication();
			m_faxSettingDataHolder = mFaxApplication.getJobSettingHolder();
			// インフレータ取得
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mFaxViewBase = mInflater.inflate(R.layout.fax_view_base, null);
			mViewFlipper = (ViewFlipper) mFaxViewBase
					.findViewById(R.id.viewflipper);
			
			// Touches on empty parts of the popup are passed to the common no-operation job
			// handler.
			mFaxViewBase.setOnTouchListener(this); 
			
			if (null == mAlphaAnimeDisabled) {
				mAlphaAnimeDisabled = AnimationUtils.loadAnimation(context,
						R.anim.alpha_animation_disabled);
			}
			if (null == mAlphaAnimeNormal) {
				mAlphaAnimeNormal = AnimationUtils.loadAnimation(context,
						R.anim.alpha_animation_normal);
			}
			if (null == mInAnimationRight) {
				mInAnimationRight = AnimationUtils.loadAnimation(context,
						R.anim.translate_animation_in_right);
			}
			if (null == mOutAnimationRight) {
				mOutAnimationRight = AnimationUtils.loadAnimation(context,
						R.anim.translate_animation_out_right);
			}
			if (null == mInAnimationLeft) {
				mInAnimationLeft = AnimationUtils.loadAnimation(context,
						R.anim.translate_animation_in_left);
				mInAnimationLeft.setAnimationListener(this);
			}
			if (null == mOutAnimationLeft) {
				mOutAnimationLeft = AnimationUtils.loadAnimation(context,
						R.anim.translate_animation_out_left);
			}
			// ポップアップの生成
			mFaxViewBasePopup = new FaxViewPopupWindow(mFaxViewBase, 1024, 600);
			// ポップアップのアニメーション設定
			mFaxViewBasePopup.setAnimationStyle(R.style.AnimationPopupWindow);
			// ポップアップの表示
			mFaxViewBasePopup.showAtLocation(mFaxViewBase, Gravity.TOP, 0, 0);

			// The rows must be built before update, because setView creates the adapter, which
			// reads mOtherList.
			setListInfo();
			update(VIEW_FLIPPER_MODE_IN, FAX_OTHER_TOP);
		}else{
			Log.i(TAG, "[onCreate] duplicate start!");
		}
	}

	/**
	 * Reports whether the popup object exists, not whether it is currently showing.
	 */
	public boolean isPopupWindow(){
		boolean result = true;
		if(null==mFaxViewBasePopup){
			result = false;
		}
		return result;
		}
	
	/**
	 * The field is set to null only when the popup is showing. A popup that exists but is hidden
	 * keeps the field, so onCreate still treats the screen as running.
	 */
	public void dismiss() {
		Log.i(TAG, "[dismiss]");
		if(null != mFaxViewBasePopup && mFaxViewBasePopup.isShowing()){
			mFaxViewBasePopup.dismiss();
			mFaxViewBasePopup = null;
		}
	}
	
	/**
	 * Rebuilds the list from scratch, with preview first and stamp second. For example, if there
	 * are no preview options and two stamp options, the list holds a single row whose id is
	 * FAX_OTHER_STAMP.
	 */
	private void setListInfo() {
		mOtherList = new ArrayList<HashMap<String, Integer>>();
		
		List<OriginalPreview> preview = m_faxSettingDataHolder.getSupportedOriginalPreviewList();
		if (preview.size() != 0) {
			HashMap<String, Integer> mapPreview = new HashMap<String, Integer>();
			mapPreview.put("id", FAX_OTHER_PREVIEW);
			mapPreview.put("icon", R.raw.sim_icon_other_preview);
			mapPreview.put("title", R.string.txid_cmn_b_previewsetting);
			mapPreview.put("info", R.string.txid_cmn_b_preview_guide);
			mapPreview.put("right", m_faxSettingDataHolder.getSelectedOriginalPreviewId());
			mOtherList.add(mapPreview);
		}else{
			Log.i(TAG, "[setListInfo] preview is null!");
		}
		
		List<ScanStamp> stamp = m_faxSettingDataHolder.getSupportedScanStampList();
		if (stamp.size() != 0) {
			HashMap<String, Integer> mapStamp = new HashMap<String, Integer>();
			mapStamp.put("id", FAX_OTHER_STAMP);
			mapStamp.put("icon", R.raw.sim_icon_other_stamp);
			mapStamp.put("title", R.string.txid_fax_b_086);
			mapStamp.put("info", R.string.txid_fax_b_087);
			mapStamp.put("right", m_faxSettingDataHolder.getSelectedScanStampId());
			mOtherList.add(mapStamp);
		}else{
			Log.i(TAG, "[setListInfo] stamp is null!");
		}
	}

	public void update(int viewFlipperMode, int otherKind) {
		Log.i(TAG, "[update] mode:" + viewFlipperMode);
		Log.i(TAG, "[update] kind:" + otherKind);
		mViewFlipperMode = viewFlipperMode;
		mOtherKind = otherKind;
		setView();
	}

	private void setView() {
		// A new list screen is inflated on every call, so the old views and adapter are dropped.
		mOtherView = mInflater.inflate(
				R.layout.fax_view_flipper_largelarge, null);
		if (mViewFlipperMode == VIEW_FLIPPER_MODE_IN) {
			mViewFlipper.removeAllViews();
			mViewFlipper.addView(mOtherView);

		} else if (mViewFlipperMode == VIEW_FLIPPER_MODE_BACK) {
			mViewFlipper.setInAnimation(mInAnimationLeft);
			mViewFlipper.setOutAnimation(mOutAnimationLeft);
			mViewFlipper.addView(mOtherView);
			mViewFlipper.setDisplayedChild(1);
			mViewFlipper.removeViewAt(0);
		}

		mOtherTitle = (TextView) mOtherView.findViewById(R.id.title);
		mOtherTitle
				.setText(mContext.getResources().getString(R.string.txid_cmn_t_002));
		
		// The OK button's base image takes both clicks and touch relays.
		mOtherOk = (RelativeLayout) mOtherView.findViewById(R.id.ok_button);
		mOtherOkBase = (ImageView) mOtherOk.findViewById(R.id.ok_button_base);
		mOtherOkBase.setOnClickListener(this);
		mOtherOkBase.setOnTouchListener(this);

		mOtherListview = (ListView) mOtherView.findViewById(R.id.listview);
		 // スクロール時のフェード効果を有効にします
		mOtherListview.setVerticalFadingEdgeEnabled(true);
		mOtherListview.setOnTouchListener(this);
		
		// Each screen gets a new adapter, and row updates are re-enabled once it is in place.
		mOtherAdapter = new FaxOtherAdapter();
		mOtherListview.setAdapter(mOtherAdapter);
		
		setScreenUpdateEnable(true);
	}

	// キー入力
	public boolean onClickBack() {
		boolean result = true;
		if(FaxViewFlowSetPreview.isPopupWindow()){
			Buzzer.onBuzzer(0);
			FaxViewFlowSetPreview viewFlowSetPreview = FaxViewFlowSetPreview.getInstance();
			viewFlowSetPreview.onClickBack();
		}else if(FaxViewFlowStamp.isPopupWindow()){
			Buzzer.onBuzzer(0);
			FaxViewFlowStamp viewFlowStamp = FaxViewFlowStamp.getInstance();
			viewFlowStamp.onClickBack();
		}else{
			result = false;
		}
		return result;
	}

	/**
	 * Popup and flipper are cleared first, then both sub-flows are closed and the status mask is
	 * lifted, then the views are released and the fields set to null. mContext is cleared last
	 * because the broadcast needs it.
	 */
	public void onClose() {
		Log.i(TAG, "[onClose]");
		if (null != mFaxViewBasePopup) {
			mFaxViewBasePopup.dismiss();
			mFaxViewBasePopup = null;
		}
		if (null != mViewFlipper) {
			mViewFlipper.removeAllViews();
		}
		setScreenUpdateEnable(true);

		
		FaxViewFlowSetPreview viewFlowSetPreview = FaxViewFlowSetPreview.getInstance();
		viewFlowSetPreview.onClose();
		
		FaxViewFlowStamp viewFlowStamp = FaxViewFlowStamp.getInstance();
		viewFlowStamp.onClose();
		
		FaxViewCommon viewCommon = FaxViewCommon.getInstance();
		viewCommon.setFaxStatusMask(false, mTopButton);
		
		transitionMemoryRelease();
		
		mInflater = null;
		mFaxApplication = null;
		mTopButton = null;
		mViewFlipper = null;
		m_faxSettingDataHolder = null;
		if(mFaxViewBase!=null){
			mFaxViewBase.setOnTouchListener(null);
		}
		mFaxViewBase = null;
		
		if (null != mOtherList) {
			mOtherList.clear();
			mOtherList = null;
		}
		mAlphaAnimeNormal = null;
		mAlphaAnimeDisabled = null;
		mInAnimationRight = null;
		mOutAnimationRight = null;
		if (null != mInAnimationLeft) {
			mInAnimationLeft.setAnimationListener(null);
			mInAnimationLeft = null;
		}
		mOutAnimationLeft = null;
		mInstance = null;
		
		if(null!=mContext){
			mContext.sendBroadcast(new Intent(
					"jp.co.velralio.advop.simplefax.activity.MainActivity.touchableDisplay"));
		}
		mContext = null;
	}

	/**
	 * Each sub-flow commits its own setting before everything is torn down.
	 */
	public void performOkay() {
		FaxViewFlowSetPreview viewFlowSetPreview = FaxViewFlowSetPreview.getInstance();
		viewFlowSetPreview.performOkay();
		
		FaxViewFlowStamp viewFlowStamp = FaxViewFlowStamp.getInstance();
		viewFlowStamp.performOkay();
		
		onClose();
	}

	/**
	 * Only rows currently laid out, as counted by getChildCount, have their listeners removed. The
	 * adapter field is cleared only when a list view existed.
	 */
	public void transitionMemoryRelease() {
		Log.i(TAG, "[transitionMemoryRelease]");
		mOtherView = null;
		mOtherTitle = null;
		mOtherOk = null;
		if(null != mOtherOkBase){
			mOtherOkBase.setOnClickListener(null);
			mOtherOkBase.setOnTouchListener(null);
			mOtherOkBase = null;
		}
		
		if(null != mOtherListview){
			int count = mOtherListview.getChildCount();
			for (int i = 0; i < count; i++) {
				View view = mOtherListview.getChildAt(i);
				if(view != null && null != view.findViewById(R.id.base)){
					view.findViewById(R.id.base).setOnClickListener(null);
					view.findViewById(R.id.base).setOnTouchListener(null);
					view.setAnimation(null);
				}
			}
		
			mOtherListview.setOnTouchListener(null);
			mOtherListview.setAdapter(null);
			mOtherListview = null;
			mOtherAdapter = null;
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent motion_event) {
		FaxViewCommon view_common = FaxViewCommon.getInstance();
		view_common.onNopJob(motion_event);
		return false;
	}

	@Override
	public void onClick(View view) {
		Buzzer.onBuzzer(0);
		switch (view.getId()) {
		case R.id.ok_button_base:
			buttonDisabled();
			onClose();
			break;
		}
	}

	/**
	 * Reads mOtherList live, so a rebuilt list shows up after notifyDataSetChanged. getItemId
	 * returns 0 for every row.
	 */
	public class FaxOtherAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mOtherList.size();
		}

		@Override
		public Object getItem(int position) {
			return mOtherList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		private class ViewHolder {
			RelativeLayout rel;
			ImageView icon;
			TextView title;
			TextView info;
			TextView right;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is never reused, so every call inflates a new row with a fixed size of
			// 844 by 100.
			ViewHolder holder = new ViewHolder();

			View v = mInflater.inflate(
					R.layout.fax_bt_largelarge_slide_other, null);

			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					844, 100);
			v.setLayoutParams(layoutParams);

			holder.rel = (RelativeLayout) v.findViewById(R.id.rel);
			holder.icon = (ImageView) v.findViewById(R.id.icon);
			holder.title = (TextView) v.findViewById(R.id.title);
			holder.info = (TextView) v.findViewById(R.id.info);
			holder.right = (TextView) v.findViewById(R.id.right);
			v.setTag(holder);

			int id;
			HashMap<String, Integer> map = mOtherList.get(position);
			// Unboxed once, this id is captured by the click listener below to choose the
			// sub-flow.
			id = map.get("id");

			holder.icon.setImageDrawable(ImageResource.getImageDrawable(mContext.getResources(),
					map.get("icon")));
			holder.title.setText(mContext.getResources().getString(
					map.get("title")));
			holder.info.setText(mContext.getResources().getString(
					map.get("info")));

			FaxViewCommon view_common = FaxViewCommon.getInstance();
			// The supported list is checked again here. If it has become empty since setListInfo,
			// the button state is not set and the right-hand text keeps its layout default.
			if (id == FAX_OTHER_PREVIEW) {
				List<OriginalPreview> preview = m_faxSettingDataHolder.getSupportedOriginalPreviewList();
				if (preview.size() != 0) {
					view_common.setButtonState(true, holder.rel, holder.rel.findViewById(R.id.base));
					holder.right.setVisibility(android.view.View.VISIBLE);
					holder.right.setText(mContext.getResources().getString(
							map.get("right")));
				}else{
					Log.i(TAG, "[getView] preview is null");
				}
			}else if (id == FAX_OTHER_STAMP) {
				List<ScanStamp> stamp = m_faxSettingDataHolder.getSupportedScanStampList();
				if (stamp.size() != 0) {
					view_common.setButtonState(true, holder.rel, holder.rel.findViewById(R.id.base));
					holder.right.setVisibility(android.view.View.VISIBLE);
					holder.right.setText(mContext.getResources().getString(
							map.get("right")));
				}else{
					Log.i(TAG, "[getView] stamp is null");
				}
			}

			holder.rel.findViewById(R.id.base).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View view) {

							// The enabled check, together with buttonDisabled, keeps a double tap
							// from opening two sub-flows.
							if (view.isEnabled()) {
								buttonDisabled();
								Buzzer.onBuzzer(0);

								if (id == FAX_OTHER_PREVIEW) {
									showPreview();
									view.setSelected(true);
								} else if (id == FAX_OTHER_STAMP) {
									showStamp();
									view.setSelected(true);
								}
							}
						}
					});

			holder.rel.findViewById(R.id.base).setOnTouchListener(
					new OnTouchListener() {

						@Override
						public boolean onTouch(View view,
								MotionEvent motion_event) {
							FaxViewCommon view_common = FaxViewCommon
									.getInstance();
							view_common.onNopJob(motion_event);
							return false;
						}

					});

			return v;
		}
	}

	public void setScreenUpdateEnable(boolean screenUpdateEnable) {
		Log.i(TAG, "[setScreenUpdateEnable] enable:"+screenUpdateEnable);
		mScreenUpdateEnable = screenUpdateEnable;
	}

	/**
	 * Rebuilds the rows and refreshes the adapter only while updates are enabled. The adapter is
	 * null after transitionMemoryRelease, so only the rows are rebuilt then.
	 */
	public void updateList() {
		Log.i(TAG, "[updateList] enable:"+mScreenUpdateEnable);
		if (mScreenUpdateEnable) {
			setListInfo();
			if(null != mOtherAdapter){
				mOtherAdapter.notifyDataSetChanged();
			}else{
				Log.i(TAG, "[updateList] mOtherAdapter is null!");
			}
		}
	}
	
	/**
	 * Shares this popup's flipper so the sub-flow screen appears inside the same popup.
	 */
	private void showPreview() {
		FaxViewFlowSetPreview viewFlowSetPreview = FaxViewFlowSetPreview.getInstance();
		viewFlowSetPreview.setViewFlipper(mViewFlipper);
		viewFlowSetPreview.onCreate(mContext);
	}
	
	private void showStamp() {
		FaxViewFlowStamp viewFlowStamp = FaxViewFlowStamp.getInstance();
		viewFlowStamp.setViewFlipper(mViewFlipper);
		viewFlowStamp.onCreate(mContext);
	}

	/**
	 * Disables the base of every visible row and the OK button, so no further taps register until
	 * a new screen is built.
	 */
	private void buttonDisabled() {
		if(null != mOtherListview){
			int count = mOtherListview.getChildCount();
	
			for (int i = 0; i < count; i++) {
				View view = mOtherListview.getChildAt(i);
				if(view != null && null != view.findViewById(R.id.base)){
					view.findViewById(R.id.base).setEnabled(false);
				}
			}
		}
	
		if(null != mOtherOkBase){
			mOtherOkBase.setEnabled(false);
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if(mOtherKind == FAX_OTHER_PREVIEW){
			FaxViewFlowSetPreview viewSetPreview = FaxViewFlowSetPreview.getInstance();
			viewSetPreview.onClose();
		}else if(mOtherKind == FAX_OTHER_STAMP){
			FaxViewFlowStamp viewFlowStamp = FaxViewFlowStamp.getInstance();
			viewFlowStamp.onClose();
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}
}
