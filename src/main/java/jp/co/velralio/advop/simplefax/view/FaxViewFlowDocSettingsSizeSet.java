/*
 * Shows a page in a view flipper where the user picks the original document size for a fax job,
 * from the sizes the job setting holder reports as supported. onCreate fetches the holder, paper
 * region and animations, then update builds the size lists and inflates the page, sliding it in
 * and dropping the previous page. Tapping a grid tile only records mSizeSet; the holder gets the
 * value in performOkay, which onClickBack runs before handing control back to
 * FaxViewFlowDocSettingsSize. One static instance is kept: getInstance creates it, isPopupWindow
 * reports whether it exists, and onClose releases views and listeners and clears it.
 * setViewFlipper must be called before onCreate, because setView uses the flipper.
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
import android.widget.GridView;
import android.widget.ImageView;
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
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalSize;

public class FaxViewFlowDocSettingsSizeSet implements View.OnClickListener, View.OnTouchListener, Animation.AnimationListener {

	private static final String TAG = "KF:VW:VwFlwDocSzSet";

	/**
	 * Created lazily by getInstance and reset to null by onClose, so a screen reopened after
	 * closing gets a fresh object with empty caches.
	 */
	private static FaxViewFlowDocSettingsSizeSet mInstance = null;

	@SuppressWarnings("unused")
	public static FaxViewFlowDocSettingsSizeSet getInstance() {
		if (mInstance == null) {
			setInstance(new FaxViewFlowDocSettingsSizeSet());
		}
		return mInstance;
	}

	/**
	 * True from the first getInstance call until onClose runs.
	 */
	public static boolean isPopupWindow() {
		return mInstance != null ? true : false;
	}

	private static void setInstance(final FaxViewFlowDocSettingsSizeSet nInstance) {
		mInstance = nInstance;
	}

	public static final int VIEW_FLIPPER_MODE_IN = 0;
	public static final int VIEW_FLIPPER_MODE_BACK = 1;

	/**
	 * Read by setView: only VIEW_FLIPPER_MODE_IN adds the page to the flipper; any other mode only
	 * rebuilds the page and its fields.
	 */
	@SuppressWarnings("unused")
	private int mViewFlipperMode = VIEW_FLIPPER_MODE_IN;

	private Context mContext;
	private LayoutInflater mInflater;

	private ViewFlipper mViewFlipper;
	private JobSettingDataHolder mFaxSettingDataHolder;

	private View              mDocSizeSetView;
	private TextView          mDocSizeSetTitle;
	private RelativeLayout    mDocSizeSetOk;
	private RelativeLayout    mDocSizeSetBack;
	private ImageView         mDocSizeSetBackBase;
	/**
	 * Pending choice, written to the holder only by performOkay; it is null after onClickBack or
	 * onClose, and performOkay then stores nothing.
	 */
	private OriginalSize	  mSizeSet = null;
	private GridView          mDocSizeSetGridview;
	private DocSizeSetAdapter mDocSizeSetAdapter;
	/**
	 * Grid rows, in the holder's supported-list order; each map has the keys "id", "icon" and
	 * "text".
	 */
	private List<HashMap<String,Object>> mDocSizeSetList = null;
	/**
	 * Cache of row maps keyed by size, built once and used to look up rows for mDocSizeSetList.
	 */
	private HashMap<OriginalSize,HashMap<String,Object>> mDocSizeSetAllList = null;
	private Animation mInAnimationRight;
	private Animation mOutAnimationRight;
	private Animation mAlphaAnimeDisabled;
	private Animation mAlphaAnimeNormal;
	private String mPaperSizeType;

	public void setViewFlipper(ViewFlipper viewFlipper) {
		mViewFlipper = viewFlipper;
	}

	public void onCreate(final Context context) {
		Log.i(TAG, "[onCreate]");

		mContext = context;

		FaxViewCommon view_common = FaxViewCommon.getInstance();
		mFaxSettingDataHolder = view_common.getFaxApplication().getJobSettingHolder();
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		/* get size, type info */
		mPaperSizeType = view_common.getFaxApplication().getMachineStatus().getPaperSizeType();

		mSizeSet = mFaxSettingDataHolder.getSelectedOriginalSize();

		// AUTO, MIXED, USER1 and USER2 are not in the table built by createScanSizeList, so no
		// tile could be shown as selected; a concrete size is preselected instead. For example,
		// with region "north_america" and a supported list without NA_LETTER, mSizeSet becomes
		// NA_LETTER_LANDSCAPE; the landscape size is used without checking it against the list.
		if (mSizeSet.equals(OriginalSize.AUTO) || mSizeSet.equals(OriginalSize.MIXED)
				|| mSizeSet.equals(OriginalSize.USER1) || mSizeSet.equals(OriginalSize.USER2)) {
			List<OriginalSize> supported_sizes = mFaxSettingDataHolder.getSupportedOriginalSizeList();
			if ("north_america".equals(mPaperSizeType))  {
				mSizeSet = (supported_sizes.contains(OriginalSize.NA_LETTER)) ?
						OriginalSize.NA_LETTER : OriginalSize.NA_LETTER_LANDSCAPE;
			} else {
				mSizeSet = (supported_sizes.contains(OriginalSize.ISO_A4)) ?
						OriginalSize.ISO_A4 : OriginalSize.ISO_A4_LANDSCAPE;
			}
		}

		// Each animation is loaded only while its field is null, so a repeated onCreate on the
		// same instance reuses them. Only the in-animation gets this object as listener, so
		// onAnimationEnd runs once the new page has slid in.
		if (mAlphaAnimeDisabled == null) {
			mAlphaAnimeDisabled = AnimationUtils.loadAnimation(
				context, R.anim.alpha_animation_disabled);
		}
		if (mAlphaAnimeNormal == null) {
			mAlphaAnimeNormal = AnimationUtils.loadAnimation(
				context, R.anim.alpha_animation_normal);
		}
		if (mInAnimationRight == null) {
			mInAnimationRight = AnimationUtils.loadAnimation(context, R.anim.translate_animation_in_right);
			mInAnimationRight.setAnimationListener(this);
		}
		if (mOutAnimationRight == null) {
			mOutAnimationRight = AnimationUtils.loadAnimation(context, R.anim.translate_animation_out_right);
		}

		update(VIEW_FLIPPER_MODE_IN);
	}

	/**
	 * Both caches are filled only while empty, so a later update on the same instance reuses the
	 * earlier rows even if the supported list has changed. An empty supported list leaves the
	 * lists untouched, and a grid without lists shows no tiles.
	 */
	private void createScanSizeList() {	
		List<OriginalSize> supported_sizes = mFaxSettingDataHolder.getSupportedOriginalSizeList();
		if(supported_sizes.size() != 0){
			if (mDocSizeSetAllList == null) {
				mDocSizeSetAllList = new HashMap<OriginalSize,HashMap<String,Object>>();
			}
			if (mDocSizeSetAllList.size() == 0) {
				// Fixed set of the 18 sizes that can appear as tiles; a flag is set to true when
				// the holder lists that size as supported.
				HashMap<OriginalSize,Boolean> os_text_table = new HashMap<OriginalSize,Boolean>();
				os_text_table.put(OriginalSize.ISO_A4, false);
				os_text_table.put(OriginalSize.ISO_A4_LANDSCAPE, false);
				os_text_table.put(OriginalSize.ISO_A3, false);
				os_text_table.put(OriginalSize.ISO_A3_LANDSCAPE, false);
				os_text_table.put(OriginalSize.JIS_B4, false);
				os_text_table.put(OriginalSize.JIS_B4_LANDSCAPE, false);
				os_text_table.put(OriginalSize.NA_LETTER, false);
				os_text_table.put(OriginalSize.NA_LETTER_LANDSCAPE, false);
				os_text_table.put(OriginalSize.MEXICO_OFICIO, false);
				os_text_table.put(OriginalSize.MEXICO_OFICIO_LANDSCAPE, false);
				os_text_table.put(OriginalSize.NA_LEGAL, false);
				os_text_table.put(OriginalSize.NA_LEGAL_LANDSCAPE, false);
				os_text_table.put(OriginalSize.SIZE_11x17, false);
				os_text_table.put(OriginalSize.SIZE_11x17_LANDSCAPE, false);
				os_text_table.put(OriginalSize.ISO_A2_LANDSCAPE, false);
				os_text_table.put(OriginalSize.JIS_B3_LANDSCAPE, false);
				os_text_table.put(OriginalSize.SRA3_LANDSCAPE, false);
				os_text_table.put(OriginalSize.C_LANDSCAPE, false);

				// Marks each supported size that is in the table; supported sizes outside the
				// table are left out.
				for (int i = 0; i < supported_sizes.size(); i++) {
					for (OriginalSize side : os_text_table.keySet()) {
						if (supported_sizes.get(i).equals(side)) {
							os_text_table.put(side, true);
							break;
						}
					}
				}
				// HashMap iteration order is not defined, but it does not matter here: the rows go
				// into a map, and display order is set by the loop below.
				for (OriginalSize size : os_text_table.keySet()){
					if (os_text_table.get(size)) {
						String size_set_text = FaxSizeResource.getSizeText(mContext.getResources(), size);
						Integer size_set_icon = FaxSizeResource.getSizeIcon(size);
						HashMap<String,Object> map = new HashMap<String,Object>();
						map.put("id", size);
						map.put("icon",size_set_icon);
						map.put("text",size_set_text);
						mDocSizeSetAllList.put(size, map);
					}
				}
			}
			if (mDocSizeSetList == null) {
				mDocSizeSetList = new ArrayList<HashMap<String, Object>>();
			}
			if (mDocSizeSetList.size() == 0) {
				// Tiles follow the holder's order. For example, supported [ISO_A4, AUTO, ISO_A3]
				// gives two tiles, A4 then A3, because AUTO has no row.
				for (int i=0; i < supported_sizes.size(); i++) {
					// Sizes missing from the table above are skipped
					HashMap<String,Object> map = mDocSizeSetAllList.get(supported_sizes.get(i));
					if (map != null) {
						mDocSizeSetList.add(map);
					}
				}
			}
		}
		else{
			Log.i(TAG, "scan_size is null");
		}
	}

	public void onClickBack() {
		Log.i(TAG, "[onClickBack]");

		// The choice must be stored before mSizeSet is cleared; in the reverse order performOkay
		// would find null and store nothing.
		performOkay();

		mSizeSet = null;

		final FaxViewFlowDocSettingsSize viewFlowDocSize = FaxViewFlowDocSettingsSize.getInstance();
		// Rebuilds the previous size page in back mode, then refreshes its list so it shows the
		// stored size.
		viewFlowDocSize.update(FaxViewFlowDocSettingsSize.VIEW_FLIPPER_MODE_BACK, FaxViewFlowDocSettingsSize.DOC_SETTINGS_SIZE_SET);
		viewFlowDocSize.updateList();
	}

	/**
	 * Detaches listeners from the back button, from grid tiles now attached as children, and from
	 * the in-animation, and drops all references. setInstance(null) last makes isPopupWindow
	 * return false and makes the next getInstance build a new screen.
	 */
	public void onClose() {
		Log.i(TAG, "[onClose]");

		mContext = null;
		mInflater = null;
		mViewFlipper = null;
		mFaxSettingDataHolder = null;

		mDocSizeSetView = null;
		mDocSizeSetTitle = null;
		mDocSizeSetOk = null;
		mDocSizeSetBack = null;
		if (mDocSizeSetBackBase != null) {
			mDocSizeSetBackBase.setOnClickListener(null);
			mDocSizeSetBackBase.setOnTouchListener(null);
			mDocSizeSetBackBase = null;
		}
		mSizeSet = null;
		mPaperSizeType = null;

		if (mDocSizeSetGridview != null) {

			int count = mDocSizeSetGridview.getChildCount();
			for (int i=0; i < count; i++) {
				View target = mDocSizeSetGridview.getChildAt(i);
				if (target != null && target.findViewById(R.id.base) != null) {
					target.findViewById(R.id.base).setOnClickListener(null);
					target.findViewById(R.id.base).setOnTouchListener(null);
					target.setAnimation(null);
				}
			}

			mDocSizeSetGridview.setOnTouchListener(null);
			mDocSizeSetGridview.setAdapter(null);
			mDocSizeSetGridview = null;
			mDocSizeSetAdapter = null;
		}
		if (mDocSizeSetList != null) {
			mDocSizeSetList.clear();
			mDocSizeSetList = null;
		}
		if (mDocSizeSetAllList != null) {
			mDocSizeSetAllList.clear();
			mDocSizeSetAllList = null;
		}
		mAlphaAnimeNormal = null;
		mAlphaAnimeDisabled = null;
		if (mInAnimationRight != null) {
			mInAnimationRight.setAnimationListener(null);
			mInAnimationRight = null;
		}
		mOutAnimationRight = null;

		setInstance(null);
	}

	// Stores the chosen size and notifies listeners when it changed
	public void performOkay() {
		// Broadcasts only when the value changes. Selecting ISO_A4 again sends nothing. Opening
		// with AUTO stored and leaving without a tap stores the preselected ISO_A4 or NA_LETTER
		// and does broadcast, because AUTO differs from it.
		if (mSizeSet != null) {
			OriginalSize oldSize = mFaxSettingDataHolder.getSelectedOriginalSize();
			mFaxSettingDataHolder.setSelectedOriginalSize(mSizeSet);
			if (!oldSize.equals(mSizeSet)) {
				mContext.sendBroadcast(new Intent("jp.co.velralio.advop.simplefax.UPDATE_JOB_SETTING"));
			}
		}
	}

	// Disables all size buttons and the back button
	@SuppressWarnings("unused")
	private void buttonDisabled() {
		// Visits only the tiles the grid has currently created as children; tiles scrolled out of
		// view are not touched.
		if (mDocSizeSetGridview != null) {
			int count = mDocSizeSetGridview.getChildCount();
			for (int i=0; i < count; i++) {
				View target = mDocSizeSetGridview.getChildAt(i);
				if (target != null && target.findViewById(R.id.base) != null) {
					target.findViewById(R.id.base).setEnabled(false);
				}
			}
		}
		if (mDocSizeSetBackBase != null) {
			mDocSizeSetBackBase.setEnabled(false);
		}
	}

	// Re-enables size buttons showing the normal animation, and the back button
	@SuppressWarnings("unused")
	private void buttonEnabled() {
		if (mDocSizeSetGridview != null) {
			int count = mDocSizeSetGridview.getChildCount();
			for (int i=0; i < count; i++) {
				View target = mDocSizeSetGridview.getChildAt(i);
				if (target != null && target.findViewById(R.id.base) != null) {
					final FaxViewCommon viewCommon = FaxViewCommon.getInstance();
					// A tile is re-enabled only while its current animation is FaxViewCommon's
					// normal alpha animation; other tiles stay disabled.
					if (target.getAnimation() == viewCommon.getAlphaAnimationNormal()) {
						target.findViewById(R.id.base).setEnabled(true);
					}
				}
			}
		}
		if (mDocSizeSetBackBase != null) {
			mDocSizeSetBackBase.setEnabled(true);
		}
	}

	public void update(final int viewFlipperMode) {
		Log.i(TAG, "[update] mode:"+viewFlipperMode);

		mViewFlipperMode = viewFlipperMode;

		createScanSizeList();
		setView();
	}

	private void setView() {
		// Every call inflates a new page and replaces all the page fields; listeners stay attached
		// to the views of the old page.
		mDocSizeSetView = mInflater.inflate(R.layout.fax_view_flipper_largemiddlecolumn, null);

		// The page is appended, index 1 is shown, and index 0 is removed. The new page is index 1
		// only if the flipper held exactly one child before, and afterwards it holds just this
		// page.
		if (mViewFlipperMode == VIEW_FLIPPER_MODE_IN) {
			mViewFlipper.setInAnimation(mInAnimationRight);
			mViewFlipper.setOutAnimation(mOutAnimationRight);
			mViewFlipper.addView(mDocSizeSetView);
			mViewFlipper.setDisplayedChild(1);
			mViewFlipper.removeViewAt(0);
		}
		mDocSizeSetTitle = (TextView)mDocSizeSetView.findViewById(R.id.title);
		mDocSizeSetTitle.setText(mContext.getResources().getString(R.string.txid_fax_t_020));
		mDocSizeSetOk = (RelativeLayout)mDocSizeSetView.findViewById(R.id.ok_button);
		// There is no OK button on this page; the choice is stored through the back button.
		mDocSizeSetOk.setVisibility(View.INVISIBLE);
		mDocSizeSetBack = (RelativeLayout)mDocSizeSetView.findViewById(R.id.back_button);
		mDocSizeSetBackBase = (ImageView)mDocSizeSetBack.findViewById(R.id.back_button_base);
		mDocSizeSetBackBase.setOnClickListener(this);
		mDocSizeSetBackBase.setOnTouchListener(this);
		mDocSizeSetGridview = (GridView)mDocSizeSetView.findViewById(R.id.gridview);
		mDocSizeSetGridview.setVerticalFadingEdgeEnabled(true);
		// Touches on the grid are also passed to onNopJob.
		mDocSizeSetGridview.setOnTouchListener(this);
		mDocSizeSetAdapter = new DocSizeSetAdapter();
		mDocSizeSetGridview.setAdapter(mDocSizeSetAdapter);
	}

	@Override
	public void onClick(View view) {
		// The buzzer sounds before the id check, for any view using this listener; in this class
		// only the back button does. buttonDisabled runs first so that grid taps cannot change
		// mSizeSet while leaving.
		Buzzer.onBuzzer(0);
		Log.i( TAG, "[onClick] id:" + mContext.getResources().getResourceName(view.getId()) );
		switch (view.getId()) {
			case R.id.back_button_base:
				if (view.isEnabled()) {
					buttonDisabled();
					view.setSelected(true);
					onClickBack();
				}
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent motion_event) {
		final FaxViewCommon viewCommon = FaxViewCommon.getInstance();
		viewCommon.onNopJob(motion_event);
		return false;
	}

	/** @see android.view.animation.Animation.AnimationListener#onAnimationEnd(android.view.animation.Animation ) */
	@Override
	public void onAnimationEnd(Animation animation) {
		// Runs after this page's in-animation ends: turns off screen updates on the size page and
		// calls its transitionMemoryRelease.
		FaxViewFlowDocSettingsSize viewFlowDocSize = FaxViewFlowDocSettingsSize.getInstance();
		viewFlowDocSize.setScreenUpdateEnable(false);
		viewFlowDocSize.transitionMemoryRelease();
 	}

	/** @see android.view.animation.Animation.AnimationListener#onAnimationRepeat(android.view.animation.Animation) */
	@Override
	public void onAnimationRepeat(Animation animation) {
		// nothing to do
	}

	/** @see android.view.animation.Animation.AnimationListener#onAnimationStart(android.view.animation.Animation ) */
	@Override
	public void onAnimationStart(Animation animation) {
		// nothing to do
	}

	@SuppressWarnings("unused")
	public class DocSizeSetAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Zero before createScanSizeList fills the list and after onClose clears it.
			return (mDocSizeSetList != null) ? mDocSizeSetList.size() : 0;
		}
		@Override
		public Object getItem(int position) {
			return mDocSizeSetList.get(position);
		}
		@Override
		public long getItemId(int position) {
			// Every row has id 0; BaseAdapter reports ids as unstable by default, so the grid does
			// not use them.
			return 0;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final ViewHolder holder = new ViewHolder();

			// convertView is ignored, so every call inflates a new tile with fixed 420 by 78 pixel
			// layout params.
			convertView = mInflater.inflate(R.layout.fax_bt_largemiddlecolumn_size, null);
			convertView.setLayoutParams(new AbsListView.LayoutParams(420, 78));

			holder.rel = (RelativeLayout)convertView.findViewById(R.id.rel);
			holder.text = (TextView)convertView.findViewById(R.id.text);
			holder.icon = (ImageView)convertView.findViewById(R.id.icon);
			convertView.setTag(holder);

			final HashMap<String,Object> map = mDocSizeSetList.get(position);
			holder.text.setText(map.get("text").toString());
			// The string form of the value stored under "icon" is looked up as a raw resource name
			// in this package.
			int imgID = mContext.getResources().getIdentifier(map.get("icon").toString(), "raw", mContext.getPackageName());
			holder.icon.setImageDrawable(ImageResource.getImageDrawable(mContext.getResources(), imgID));
			final OriginalSize id = (OriginalSize) map.get("id");
			// A tile is selected only if its size equals mSizeSet. Sizes are unique map keys, so
			// at most one tile is selected.
			if (id.equals(mSizeSet)) {
				holder.rel.findViewById(R.id.base).setSelected(true);
				holder.rel.findViewById(R.id.radio).setSelected(true);
			} else {
				holder.rel.findViewById(R.id.base).setSelected(false);
				holder.rel.findViewById(R.id.radio).setSelected(false);
			}

			holder.rel.findViewById(R.id.base).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Disabled tiles ignore the tap. Tapping the tile that is already selected
					// only disables and re-enables the buttons. A new tap sets mSizeSet, and
					// notifyDataSetChanged redraws all tiles, which clears the mark on the tile
					// selected before.
					if (view.isEnabled()) {
						buttonDisabled();
						if (!view.isSelected()) {
							Buzzer.onBuzzer(0);

							mSizeSet = id;
							holder.rel.findViewById(R.id.base).setSelected(true);
							holder.rel.findViewById(R.id.radio).setSelected(true);
							mDocSizeSetAdapter.notifyDataSetChanged();
						}
						// Re-enables only the tiles that pass the animation check in
						// buttonEnabled, plus the back button.
						buttonEnabled();
					}
				}
			});
			holder.rel.findViewById(R.id.base).setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motion_event) {
					final FaxViewCommon viewCommon = FaxViewCommon.getInstance();
					viewCommon.onNopJob(motion_event);
					return false;
				}
			});
			final FaxViewCommon viewCommon = FaxViewCommon.getInstance();
			viewCommon.setButtonState(true, holder.rel, holder.rel.findViewById(R.id.base));

			return convertView;
		}

		private class ViewHolder {
			RelativeLayout rel;
			TextView       text;
			ImageView      icon;
		}
	}
}
