/*
 * Shows one sub-page in a shared ViewFlipper where the user picks an OriginalSide value for the
 * fax original. The choices are at most two rows, filtered by what the job setting holder supports
 * and by whether the current line setting is "top" or "bottom". onCreate builds the row list and
 * the starting selection, then update and setView inflate the page, slide it into the flipper and
 * attach an adapter that draws one radio row per entry. Tapping a row only changes the pending
 * choice in mOrginal; onClickBack saves it through performOkay and hands control back to
 * FaxViewFlowDocSettingsOrginal. setViewFlipper and setCurrentOrginalLineSetting must be called
 * before onCreate, because setView uses the flipper and onCreate reads the line setting.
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
import jp.co.velralio.advop.simplefax.application.JobSettingDataHolder;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalSide;

/**
 * One static instance serves as the click, touch and animation listener for its own back button,
 * list and slide-in animation, and is kept until onClose.
 */
public class FaxViewFlowDocSettingsOrginalLine
									 implements View.OnClickListener
									 , View.OnTouchListener
									 , Animation.AnimationListener {


	// 05-000 constant member

	private static final String TAG = "KF:VW:VwFlwDocOrgLine";

	/**
	 * In this mode setView adds the new page to the flipper with slide animations; with any other
	 * mode it only inflates and wires the page without adding it to the flipper.
	 */
	public static final int VIEW_FLIPPER_MODE_IN = 0;
	public static final int VIEW_FLIPPER_MODE_BACK = 1;


	// 06-000 member valiable

	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private ViewFlipper mViewFlipper = null;
	private JobSettingDataHolder mFaxSettingDataHolder = null;

	/**
	 * Set by update and read by setView to decide whether the page is added to the flipper.
	 */
	private int mViewFlipperMode = VIEW_FLIPPER_MODE_IN;

	private View mDocOrginalLineView = null;
	private TextView mDocOrginalLineTitle = null;
	private RelativeLayout mDocOrginalLineBack = null;
	private ImageView mDocOrginalLineBackBase = null;
	private ListView mDocOrginalLineListView = null;

	private OrginalLineAdapter mDocOrginalLineAdapter = null;
	/**
	 * Pending selection; it reaches the job setting holder only when performOkay runs.
	 */
	private OriginalSide mOrginal = null;
	/**
	 * Each entry maps "id" to the row's OriginalSide and "text" to its label; the adapter reads
	 * this list directly.
	 */
	private List<HashMap<String, Object>> mDocOrginalLineList = null;

	private Animation mAlphaAnimeDisabled = null;
	private Animation mAlphaAnimeNormal = null;
	private Animation mInAnimationRight = null;
	private Animation mOutAnimationRight = null;

	/**
	 * Compared with "top" and "bottom" in onCreate; any other value leaves the row ids null.
	 */
	private String mCurrentDocOrginalLine = "";

	// 11-000 class

	public class OrginalLineAdapter extends BaseAdapter{

		private class ViewHolder{
			public RelativeLayout rel;
			public TextView text;
		}

		public OrginalLineAdapter(){

			super();
		}

		@Override
		public int getCount(){

			return mDocOrginalLineList.size();
		}

		@Override
		public Object getItem(int position){

			return mDocOrginalLineList.get(position);
		}

		@Override
		public long getItemId(int position){

			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent){

			// convertView is ignored, so every call inflates a fresh row and a new holder.
			final ViewHolder holder	= new ViewHolder();

			final View view = mInflater.inflate(R.layout.fax_bt_largemiddle_radio, null);
			// Each row gets a fixed size of 844 by 78 pixels.
			view.setLayoutParams(new AbsListView.LayoutParams(844, 78));

			holder.rel	= (RelativeLayout)view.findViewById(R.id.rel);
			holder.text	= (TextView)view.findViewById(R.id.text);

			view.setTag(holder);

			final HashMap<String, Object> map = mDocOrginalLineList.get(position);

			holder.text.setText(map.get("text").toString());
			final OriginalSide id = (OriginalSide) map.get("id");

			// Rows are rebuilt on each redraw, so both the base and the radio must be set or
			// cleared each time to match the pending choice.
			if ( id.equals(mOrginal) ) {
				holder.rel.findViewById(R.id.base).setSelected(true);
				holder.rel.findViewById(R.id.radio).setSelected(true);

			} else {
				holder.rel.findViewById(R.id.base).setSelected(false);
				holder.rel.findViewById(R.id.radio).setSelected(false);
			}

			holder.rel.findViewById(R.id.base).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					// Other rows and the back button are disabled while the tap is handled, then
					// enabled again by buttonEnabled.
					if (view.isEnabled()) {
						buttonDisabled();

						// Tapping the row that is already selected changes nothing, but
						// buttonEnabled still runs.
						if (!view.isSelected())
						{
							Buzzer.onBuzzer( 0 );

							mOrginal = id;
							holder.rel.findViewById(R.id.base).setSelected(true);
							holder.rel.findViewById(R.id.radio).setSelected(true);
							// The redraw runs getView for every row, which clears the previously
							// selected row.
							mDocOrginalLineAdapter.notifyDataSetChanged();
						}
						buttonEnabled();
					}
				}
			});

			holder.rel.findViewById(R.id.base).setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View view,
						MotionEvent paramMotionEvent) {

					FaxViewCommon.getInstance().onNopJob(paramMotionEvent);
					// Returning false lets the click listener still receive the tap.
					return false;
				}
			});

			/* default setting - button view */
			FaxViewCommon view_common = FaxViewCommon.getInstance();
			view_common.setButtonState(true, holder.rel, holder.rel.findViewById(R.id.base));

			return view;
		}

	}


	// 12-000 constructer function

	private static FaxViewFlowDocSettingsOrginalLine mInstance = null;

	/**
	 * Creates the instance on the first call; it stays until onClose sets it back to null.
	 */
	public static FaxViewFlowDocSettingsOrginalLine getInstance(){

		if (mInstance == null) {
			setInstance(new FaxViewFlowDocSettingsOrginalLine());
		}
		return mInstance;
	}

	/**
	 * True between the first getInstance call and onClose.
	 */
	public static boolean isPopupWindow(){

		return (mInstance != null);
	}

	private static void setInstance(FaxViewFlowDocSettingsOrginalLine instance){

		mInstance = instance;
	}

	// 13-000 override function

	@Override
	public void onClick(View view) {

		// Only the back button is handled; any other view id is ignored.
		switch ( view.getId() ) {
			case R.id.back_button_base:
				if (view.isEnabled()) {
					// Disabling first means a second tap on the back button fails the isEnabled
					// check.
					buttonDisabled();
					Buzzer.onBuzzer( 0 );
					onClickBack();
				}
				break;

			default:
				break;
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent motion_event){

		FaxViewCommon.getInstance().onNopJob(motion_event);
		return false;
	}

	@Override
	public void onAnimationStart(Animation anim) {

	}

	@Override
	public void onAnimationRepeat(Animation anim) {

	}

	@Override
	public void onAnimationEnd(Animation anim) {

		// Only mInAnimationRight has this listener, so this runs when this page finishes sliding
		// in and tells the parent screen to stop screen updates and release its transition memory.
		FaxViewFlowDocSettingsOrginal faxViewFlowDocSettingsOrginal = FaxViewFlowDocSettingsOrginal.getInstance();
		faxViewFlowDocSettingsOrginal.setScreenUpdateEnable(false);
		faxViewFlowDocSettingsOrginal.transitionMemoryRelease();
	}

	// 14-000 public function

	public void setViewFlipper(ViewFlipper vf) {

		// A null argument is ignored and keeps the previous flipper.
		if (vf != null) {
			mViewFlipper = vf;
		}
	}

	public void setCurrentOrginalLineSetting(String str) {

		mCurrentDocOrginalLine = str;
	}

	public void onCreate(Context context){

		Log.i(TAG, "[onCreate]");

		mContext = context;
		FaxViewCommon view_common = FaxViewCommon.getInstance();
		mFaxSettingDataHolder = view_common.getFaxApplication().getJobSettingHolder();

		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final List< OriginalSide > originalList
					= mFaxSettingDataHolder.getSupportedOriginalSideList();
		HashMap<String, Object> itemMap = null;

		OriginalSide topToTop = null;
		OriginalSide topToBottom = null;

		// With an empty supported list, the row list is empty and mOrginal keeps its prior value,
		// which is null on a new instance.
		if ( originalList.size() != 0 ) {
			HashMap<OriginalSide, Boolean> orignalMap
						= new HashMap<OriginalSide, Boolean>();
			// mark which of the line-related original sides are supported
			orignalMap.put(OriginalSide.TOP_TO_TOP, false);
			orignalMap.put(OriginalSide.TOP_TO_TOP_SECOND, false);
			orignalMap.put(OriginalSide.TOP_TO_BOTTOM, false);
			orignalMap.put(OriginalSide.TOP_TO_BOTTOM_SECOND, false);
			// Marks each of the four keys that appears in the supported list; other supported
			// values are ignored.
			for (int i = 0; i < originalList.size(); i++) {
				for (OriginalSide key: orignalMap.keySet() ) {
					if ( originalList.get(i).equals( key ) ) {
						orignalMap.put(key, true);
						break;
					}
				}
			}

			// Maps the saved choice onto the current line setting. For example, ONE_SIDE with
			// "bottom" becomes TOP_TO_BOTTOM, TOP_TO_TOP_SECOND with "top" stays as it is, and
			// TOP_TO_BOTTOM with "top" becomes TOP_TO_TOP.
			mOrginal = mFaxSettingDataHolder.getSelectedOriginalSide();
			if ( mOrginal.equals(OriginalSide.ONE_SIDE) ) {
				if ("top".equals(mCurrentDocOrginalLine)) {
					mOrginal = OriginalSide.TOP_TO_TOP;
				} else if ("bottom".equals(mCurrentDocOrginalLine)) {
					mOrginal = OriginalSide.TOP_TO_BOTTOM;
				}
			} else if ( mOrginal.equals(OriginalSide.TOP_TO_TOP) ||
					  mOrginal.equals(OriginalSide.TOP_TO_TOP_SECOND) ) {

				if ("bottom".equals(mCurrentDocOrginalLine)) {
					mOrginal = OriginalSide.TOP_TO_BOTTOM;
				}
			} else {

				if ("top".equals(mCurrentDocOrginalLine)) {
					mOrginal = OriginalSide.TOP_TO_TOP;
				}
			}

			// The same two rows carry different ids per setting: "top" gives TOP_TO_TOP and
			// TOP_TO_TOP_SECOND, and "bottom" gives TOP_TO_BOTTOM and TOP_TO_BOTTOM_SECOND.
			if ("top".equals(mCurrentDocOrginalLine)) {
				topToTop = OriginalSide.TOP_TO_TOP;
				topToBottom = OriginalSide.TOP_TO_TOP_SECOND;
			} else if ("bottom".equals(mCurrentDocOrginalLine)) {
				topToTop = OriginalSide.TOP_TO_BOTTOM;
				topToBottom = OriginalSide.TOP_TO_BOTTOM_SECOND;
			}
			mDocOrginalLineList = new ArrayList<HashMap<String, Object>>();
			// The first row appears if either first variant is supported, whatever the line
			// setting. For example, if only TOP_TO_BOTTOM is supported and the setting is "top",
			// the row still appears with id TOP_TO_TOP.
			if ( orignalMap.get(OriginalSide.TOP_TO_TOP) ||
					orignalMap.get(OriginalSide.TOP_TO_BOTTOM) ) {
				itemMap = new HashMap<String, Object>();
				itemMap.put("id", topToTop);
				itemMap.put("text", context.getResources().getString(R.string.txid_fax_b_072));
				mDocOrginalLineList.add(itemMap);
			}
			if ( orignalMap.get(OriginalSide.TOP_TO_TOP_SECOND) ||
					orignalMap.get(OriginalSide.TOP_TO_BOTTOM_SECOND) ) {
				itemMap = new HashMap<String, Object>();
				itemMap.put("id", topToBottom);
				itemMap.put("text", context.getResources().getString(R.string.txid_fax_b_073));
				mDocOrginalLineList.add(itemMap);
			}
		} else {
			Log.i(TAG, "fax.original is null");
			mDocOrginalLineList = new ArrayList<HashMap<String, Object>>();
		}

		// Animations are loaded only once per instance; only the slide-in animation gets this
		// class as its listener.
		if (mAlphaAnimeDisabled == null) {
			mAlphaAnimeDisabled	= AnimationUtils.loadAnimation(context, R.anim.alpha_animation_disabled);
		}

		if (mAlphaAnimeNormal == null) {
			mAlphaAnimeNormal = AnimationUtils.loadAnimation(context, R.anim.alpha_animation_normal);
		}

		if (mInAnimationRight == null) {
			mInAnimationRight = AnimationUtils.loadAnimation(context, R.anim.translate_animation_in_right);
			mInAnimationRight.setAnimationListener(this);
		}

		if (mOutAnimationRight == null) {
			mOutAnimationRight = AnimationUtils.loadAnimation(context, R.anim.translate_animation_out_right);
		}

		// onCreate always shows the page in slide-in mode.
		update(VIEW_FLIPPER_MODE_IN);
	}

	public void update(int viewFlipperMode) {

		Log.i(TAG, "[update] mode:" + viewFlipperMode);
		mViewFlipperMode = viewFlipperMode;
		setView();
	}

	public void onClose() {

		Log.i(TAG, "[onClose]");

		// Clears every reference and detaches listeners from the back button and the attached
		// rows, so those views no longer point back at this instance.
		mContext = null;
		mInflater = null;
		mViewFlipper = null;
		mFaxSettingDataHolder = null;

		mDocOrginalLineView = null;
		mDocOrginalLineTitle = null;
		mDocOrginalLineBack = null;
		if (mDocOrginalLineBackBase != null) {
			mDocOrginalLineBackBase.setOnClickListener(null);
			mDocOrginalLineBackBase.setOnTouchListener(null);
			mDocOrginalLineBackBase = null;
		}

		mOrginal = null;
		if (mDocOrginalLineListView != null) {
			int count = mDocOrginalLineListView.getChildCount();

			for (int i = 0; i < count; i++) {
				View view = mDocOrginalLineListView.getChildAt(i);

				if ( view != null && view.findViewById(R.id.base) != null ) {
					view.findViewById(R.id.base).setOnClickListener(null);
					view.findViewById(R.id.base).setOnTouchListener(null);
					view.setAnimation(null);
				}
			}
			mDocOrginalLineListView.setOnTouchListener(null);
			mDocOrginalLineListView.setAdapter(null);
			mDocOrginalLineListView = null;
			mDocOrginalLineAdapter = null;
		}

		if (mDocOrginalLineList != null) {
			mDocOrginalLineList.clear();
			mDocOrginalLineList = null;
		}
		mAlphaAnimeNormal = null;
		mAlphaAnimeDisabled = null;
		if (mInAnimationRight != null) {
			mInAnimationRight.setAnimationListener(null);
			mInAnimationRight = null;
		}
		mOutAnimationRight = null;
		mCurrentDocOrginalLine = null;
		// The next getInstance call builds a new instance, with mCurrentDocOrginalLine back at its
		// empty default.
		mInstance = null;
	}

	public void performOkay() {

		// mOrginal is null after onClickBack, and also on a fresh instance whose supported list
		// was empty; then nothing is written.
		if (mOrginal != null) {
			OriginalSide oldOriginal = mFaxSettingDataHolder.getSelectedOriginalSide();
			mFaxSettingDataHolder.setSelectedOriginalSide(mOrginal);
			// The update broadcast goes out only when the stored value actually changed.
			if ( !oldOriginal.equals(mOrginal)) {
				mContext.sendBroadcast( new Intent("jp.co.velralio.advop.simplefax.UPDATE_JOB_SETTING") );
			}
		}
	}

	// 15-000 private function

	private void setView() {

		// Every update call inflates a new page, so the view fields always refer to the latest
		// page.
		mDocOrginalLineView	= mInflater.inflate(R.layout.fax_view_flipper_largemiddle, null);

		if (mViewFlipperMode == VIEW_FLIPPER_MODE_IN) {

			mViewFlipper.setInAnimation(mInAnimationRight);
			mViewFlipper.setOutAnimation(mOutAnimationRight);
			mViewFlipper.addView(mDocOrginalLineView);
			// With one page already in the flipper, the new page goes in at index 1 and is shown
			// with the animations, then the old page at index 0 is removed, leaving the new page
			// as the only child.
			mViewFlipper.setDisplayedChild(1);
			mViewFlipper.removeViewAt(0);
		}

		mDocOrginalLineTitle = (TextView)mDocOrginalLineView.findViewById(R.id.title);
		mDocOrginalLineTitle.setText( mContext.getResources().getString(R.string.txid_fax_t_017));
		mDocOrginalLineBack = (RelativeLayout)mDocOrginalLineView.findViewById(R.id.back_button);
		mDocOrginalLineBackBase = (ImageView)mDocOrginalLineBack.findViewById(R.id.back_button_base);
		mDocOrginalLineBackBase.setOnClickListener(this);
		mDocOrginalLineBackBase.setOnTouchListener(this);
		mDocOrginalLineListView = (ListView)mDocOrginalLineView.findViewById(R.id.listview);
		mDocOrginalLineListView.setVerticalFadingEdgeEnabled(true);
		mDocOrginalLineListView.setOnTouchListener(this);
		mDocOrginalLineAdapter = new OrginalLineAdapter();
		// The row list must already be built, because the adapter reads mDocOrginalLineList at
		// once.
		mDocOrginalLineListView.setAdapter(mDocOrginalLineAdapter); // mDocOrginalLineList(master data) setting
	}

	public void onClickBack(){

		Log.i(TAG, "[onClickBack]");

		// Saving comes first; clearing mOrginal afterwards makes any later performOkay a no-op.
		// Then the parent page slides back in BACK mode and refreshes its list.
		performOkay();
		mOrginal = null;
		FaxViewFlowDocSettingsOrginal docOrginal = FaxViewFlowDocSettingsOrginal.getInstance();
		docOrginal.update(FaxViewFlowDocSettingsOrginal.VIEW_FLIPPER_MODE_BACK, FaxViewFlowDocSettingsOrginal.DOC_SETTINGS_ORIGINAL_LINE);
		docOrginal.updateList();
	}

	/**
	 * Only rows currently attached to the ListView are reached; rows created later by getView are
	 * not touched here.
	 */
	private void buttonDisabled(){

		if ( mDocOrginalLineListView != null ) {
			int count = mDocOrginalLineListView.getChildCount();

			for (int i = 0; i < count; i++) {
				View view = mDocOrginalLineListView.getChildAt(i);

				if ( view != null && view.findViewById(R.id.base) != null ) {
					view.findViewById(R.id.base).setEnabled(false);
				}
			}
		}

		if ( mDocOrginalLineBackBase != null ) {
			mDocOrginalLineBackBase.setEnabled(false);
		}
	}

	private void buttonEnabled(){

		if ( mDocOrginalLineListView != null ) {
			int count = mDocOrginalLineListView.getChildCount();

			for (int i = 0; i < count; i++) {
				View view = mDocOrginalLineListView.getChildAt(i);

				if ( view != null && view.findViewById(R.id.base) != null ) {
					FaxViewCommon viewCommon = FaxViewCommon.getInstance();

					// A row is enabled again only if its animation is the shared normal alpha
					// animation; a row with no animation or another one stays disabled, while the
					// back button is always enabled again.
					if (view.getAnimation() == viewCommon.getAlphaAnimationNormal()) {
						view.findViewById(R.id.base).setEnabled(true);
					}
				}
			}
		}

		if ( mDocOrginalLineBackBase != null ) {
			mDocOrginalLineBackBase.setEnabled(true);
		}
	}

}
