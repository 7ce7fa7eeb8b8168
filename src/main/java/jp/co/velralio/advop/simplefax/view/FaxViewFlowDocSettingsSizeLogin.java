/*
 * Shows a ViewFlipper page for choosing between the user sizes USER1 and USER2 for a fax job. A
 * single shared instance comes from getInstance, and setViewFlipper must be called before
 * onCreate. onCreate builds the row data from JobSettingDataHolder, picks a starting choice, loads
 * the animations and slides the page in through update. Tapping rows changes only mSizeLogin;
 * performOkay, which the back button calls before returning to FaxViewFlowDocSettingsSize, writes
 * it back to the holder. onClose releases the views, listeners and the shared instance.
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
import java.util.Map;

import jp.co.velralio.advop.simplefax.R;
import jp.co.velralio.advop.simplefax.application.Buzzer;
import jp.co.velralio.advop.simplefax.application.ImageResource;
import jp.co.velralio.advop.simplefax.application.JobSettingDataHolder;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalSide;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalSize;

@SuppressWarnings("unused")
public class FaxViewFlowDocSettingsSizeLogin implements
        android.view.View.OnClickListener, View.OnTouchListener,
        Animation.AnimationListener {

	/**
	 * Keys of each row map in mDocSizeLoginList: the OriginalSize, its label, its dimension text,
	 * an icon resource id or null, and the two flags that getView turns into the row's enabled
	 * state.
	 */
	private static final String KEY_ID = "id";
	private static final String KEY_TEXT = "text";
	private static final String KEY_DETAIL = "detail";
	private static final String KEY_ICON = "icon";
	private static final String KEY_ENABLE_NOTDETECT_SIZE = "enable_notdetect_size";
	private static final String KEY_ENABLE_DUPLEX_SIDE = "enable_duplex_side";
	/**
	 * Shared instance. It is null before the first getInstance and again after onClose, which is
	 * what isPopupWindow reports.
	 */
	private static FaxViewFlowDocSettingsSizeLogin mInstance;

	/**
	 * Modes passed to update: IN inflates the page and slides it into the flipper, while any other
	 * value inflates and wires the page without touching the flipper.
	 */
	public static final int VIEW_FLIPPER_MODE_IN = 0;
	public static final int VIEW_FLIPPER_MODE_BACK = 1;

	private static final String TAG = "KF:VW:VwFlwDocSzLogin";

	private ViewFlipper mViewFlipper;
	private int mViewFlipperMode = 0;
	private Context mContext;
	private View mDocSizeLoginView;
	private TextView mDocSizeLoginTitle;
	private RelativeLayout mDocSizeLoginBack;
	private ImageView mDocSizeLoginBackBase;
	private ListView mDocSizeLoginListView;
	private DocSizeLoginAdapter mDocSizeLoginAdapter;
	private List<HashMap<String, Object>> mDocSizeLoginList;
	private Animation mAlphaAnimeNormal;
	private Animation mAlphaAnimeDisabled;
	private Animation mInAnimationRight;
	private Animation mOutAnimationRight;
	private LayoutInflater mInflater;

	private JobSettingDataHolder mFaxSettingDataHolder;
	/**
	 * Size chosen on this page but not yet committed. getView marks the row whose id equals it as
	 * selected, and performOkay copies it to the holder only when it is non-null.
	 */
	private OriginalSize mSizeLogin = null;

	/**
	 * Creates the instance lazily on first use. After onClose a fresh instance is made, so state
	 * from an earlier page does not carry over.
	 */
	public static FaxViewFlowDocSettingsSizeLogin getInstance() {
		if (mInstance == null) {
			setInstance(new FaxViewFlowDocSettingsSizeLogin());
		}
		return mInstance;
	}

	public static boolean isPopupWindow() {
		return (mInstance != null);
	}

	private static void setInstance(FaxViewFlowDocSettingsSizeLogin nInstance) {
		mInstance = nInstance;
	}

	/**
	 * ViewFlipper
	 * @param viewFlipper View Flipper
	 */
	public void setViewFlipper(ViewFlipper viewFlipper) {
		mViewFlipper = viewFlipper;
	}

	/**
	 * mViewFlipper must already be set, because the update call at the end adds the new page to
	 * it.
	 */
	public void onCreate(Context context) {
		Log.i(TAG, "[onCreate]");
		mContext = context;

		FaxViewCommon view_common = FaxViewCommon.getInstance();
		mFaxSettingDataHolder = view_common.getFaxApplication()
				.getJobSettingHolder();
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		List<OriginalSize> supportedSizeList = mFaxSettingDataHolder
				.getSupportedOriginalSizeList();
		// With no supported sizes the list stays null, and the adapter's getCount then reports
		// zero rows.
		if (supportedSizeList.size() != 0) {
			// True when ONE_SIDE is selected. In that case the per-size duplex check is skipped,
			// both when picking the starting size and when computing each row's
			// KEY_ENABLE_DUPLEX_SIDE flag.
			boolean isScanDuplexMode = OriginalSide.ONE_SIDE.equals(mFaxSettingDataHolder.getSelectedOriginalSide());
	        Map<OriginalSize, Boolean> scanSizeSupported = new HashMap<OriginalSize, Boolean>();
	        scanSizeSupported.put(OriginalSize.USER1, false);
	        scanSizeSupported.put(OriginalSize.USER2, false);
	        // Marks which user sizes the device lists. For example, a supported list of [A4,
	        // USER2] leaves USER1 false and USER2 true, so only a USER2 row is built below.
	        for(int i = 0; i < supportedSizeList.size(); i++){
	            for(OriginalSize size : scanSizeSupported.keySet()) {
	                if(supportedSizeList.get(i).equals(size)) {
	                    scanSizeSupported.put(size, true);
	                    break;
	                }
	            }
	        }

	        mSizeLogin = mFaxSettingDataHolder.getSelectedOriginalSize();
	        // A user size that is already selected is kept. Otherwise the first user size that
	        // passes both checks is chosen. For example, with A4 selected, an unknown-size job
	        // state and not-detect disabled for USER1, USER1 is skipped and USER2 is tried. If
	        // both fail, mSizeLogin stays A4, no row shows as selected, and performOkay rewrites
	        // A4 without a broadcast.
	        if (mSizeLogin.equals(OriginalSize.USER1) || mSizeLogin.equals(OriginalSize.USER2)) {
	        	// Selected Login Size
	        } else if(supportedSizeList.contains(OriginalSize.USER1)
						&& (!FaxViewCommon.getInstance().isJobStateUnknownSize() || mFaxSettingDataHolder
								.isEnableNotDetectSize(OriginalSize.USER1))
						&& (isScanDuplexMode || mFaxSettingDataHolder
								.isEnableDuplexScanning(OriginalSize.USER1))) {
	        	// Login Size1
	            mSizeLogin = OriginalSize.USER1;
	        } else if(supportedSizeList.contains(OriginalSize.USER2)
						&& (!FaxViewCommon.getInstance().isJobStateUnknownSize() || mFaxSettingDataHolder
								.isEnableNotDetectSize(OriginalSize.USER2))
						&& (isScanDuplexMode || mFaxSettingDataHolder
								.isEnableDuplexScanning(OriginalSize.USER2))) {
	        	// Login Size2
	            mSizeLogin = OriginalSize.USER2;
	        }

			mDocSizeLoginList = new ArrayList<HashMap<String, Object>>();

			// Keyed by OriginalSize.getValue(). Each array is read by the two helpers as width,
			// height and a suffix.
			Map<String, String[]> map = mFaxSettingDataHolder
					.getSupportedOriginalUserSizeTextTable(mContext
							.getResources());

			if (scanSizeSupported.get(OriginalSize.USER1).booleanValue()) {
				HashMap<String, Object> hashmap = new HashMap<String, Object>();
				hashmap.put(KEY_ID, OriginalSize.USER1);
				hashmap.put(KEY_TEXT,
						context.getResources().getString(R.string.txid_fax_b_084));
				String[] userSize = map.get(OriginalSize.USER1.getValue());
				hashmap.put(KEY_DETAIL, getUserSizeString(userSize));
				hashmap.put(KEY_ICON, getUserSizeIcon(userSize));
				hashmap.put(KEY_ENABLE_NOTDETECT_SIZE, mFaxSettingDataHolder.isEnableNotDetectSize(OriginalSize.USER1));
				hashmap.put(KEY_ENABLE_DUPLEX_SIDE, isScanDuplexMode || mFaxSettingDataHolder.isEnableDuplexScanning(OriginalSize.USER1));
				mDocSizeLoginList.add(hashmap);
			}

			if (scanSizeSupported.get(OriginalSize.USER2).booleanValue()) {
				HashMap<String, Object> hashmap = new HashMap<String, Object>();
				hashmap.put(KEY_ID, OriginalSize.USER2);
				hashmap.put(KEY_TEXT,
						context.getResources().getString(R.string.txid_fax_b_085));
				String[] userSize = map.get(OriginalSize.USER2.getValue());
				hashmap.put(KEY_DETAIL, getUserSizeString(userSize));
				hashmap.put(KEY_ICON, getUserSizeIcon(userSize));
				hashmap.put(KEY_ENABLE_NOTDETECT_SIZE, mFaxSettingDataHolder.isEnableNotDetectSize(OriginalSize.USER2));
				hashmap.put(KEY_ENABLE_DUPLEX_SIDE, isScanDuplexMode || mFaxSettingDataHolder.isEnableDuplexScanning(OriginalSize.USER2));
				mDocSizeLoginList.add(hashmap);
			}
		} else {
			Log.i(TAG, "scan_size is null");
		}

		// Animations load only when null, so a repeated onCreate reuses them. Only the in
		// animation gets this class as its listener, so onAnimationEnd fires when the slide-in
		// finishes.
		if (mAlphaAnimeDisabled == null) {
			mAlphaAnimeDisabled = AnimationUtils
					.loadAnimation(context, R.anim.alpha_animation_disabled);
		}
		if (mAlphaAnimeNormal == null) {
			mAlphaAnimeNormal = AnimationUtils
					.loadAnimation(context, R.anim.alpha_animation_normal);
		}
		if (mInAnimationRight == null) {
			mInAnimationRight = AnimationUtils.loadAnimation(context,
					R.anim.translate_animation_in_right);
			mInAnimationRight.setAnimationListener(this);
		}
		if (mOutAnimationRight == null) {
			mOutAnimationRight = AnimationUtils.loadAnimation(context,
					R.anim.translate_animation_out_right);
		}

		this.update(VIEW_FLIPPER_MODE_IN);
	}

	/**
	 * Builds "width X height", appending the third element after each defined dimension. A "0"
	 * dimension is replaced by txid_fax_f_100 text. For example, {"100","0",s} gives "100" + s + "
	 * X " + that text.
	 */
	private String getUserSizeString(String[] userSize) {
        StringBuilder result = new StringBuilder();
        if(userSize[0].equals("0")){//not define
            result.append(mContext.getResources().getString(R.string.txid_fax_f_100));
        }else{
            result.append(userSize[0]).append(userSize[2]);
        }
        result.append(" X ");
        if(userSize[1].equals("0")){//not define
            result.append(mContext.getResources().getString(R.string.txid_fax_f_100));
        }else{
            result.append(userSize[1]).append(userSize[2]);
        }
        return result.toString();
    }

	/**
	 * Picks the landscape icon when width exceeds height and the portrait icon when it is smaller.
	 * The result is null when either dimension is "0" or both are equal, and getView then hides
	 * the icon. For example, 297 by 210 gives landscape.
	 */
	private Integer getUserSizeIcon(String[] userSize) {
		Integer resourceId = null;
		if (!userSize[0].equals("0") && !userSize[1].equals("0")) {
			int width = JobSettingDataHolder.convertStr2Int(userSize[0]);
			int height = JobSettingDataHolder.convertStr2Int(userSize[1]);
			if (width > height) {
				resourceId = R.raw.com_icon_paperorient_oriinalland;
			} else if (width < height) {
				resourceId = R.raw.com_icon_paperorient_orijinalport;
			}
		}
		return resourceId;
	}

	/**
	 * performOkay must run before mSizeLogin is cleared, since it commits nothing when the field
	 * is null. The size page is then told to slide back from this page and refresh its list so it
	 * shows the new selection.
	 */
	public void onClickBack() {
		Log.i(TAG, "[onClickBack]");
		performOkay();
		mSizeLogin = null;
		FaxViewFlowDocSettingsSize docSettingsSize = FaxViewFlowDocSettingsSize
				.getInstance();
		docSettingsSize.update(VIEW_FLIPPER_MODE_BACK, FaxViewFlowDocSettingsSize.DOC_SETTINGS_SIZE_LOGIN);
		docSettingsSize.updateList();
	}

	/**
	 * Drops all references and listeners so views and the context are not held. Clearing mInstance
	 * last makes isPopupWindow false and makes getInstance build a new object.
	 */
	public void onClose() {
		Log.i(TAG, "[onClose]");

		mContext = null;

		mInflater = null;

		mViewFlipper = null;

		mFaxSettingDataHolder = null;

		mDocSizeLoginView = null;

		mDocSizeLoginTitle = null;

		mDocSizeLoginBack = null;
		if (mDocSizeLoginBackBase != null) {
			mDocSizeLoginBackBase.setOnClickListener(null);
			mDocSizeLoginBackBase.setOnTouchListener(null);
			mDocSizeLoginBackBase = null;
		}
		mSizeLogin = null;

		// Only the row views the ListView currently holds are reached. Each one loses the
		// listeners set in getView.
		if (mDocSizeLoginListView != null) {
			int child = mDocSizeLoginListView.getChildCount();
			for (int i = 0; i < child; i++) {
				View item = mDocSizeLoginListView.getChildAt(i);
				if (item != null && item.findViewById(R.id.base) != null) {
					//  ListView
					item.findViewById(R.id.base).setOnClickListener(null);
					item.findViewById(R.id.base).setOnTouchListener(null);
					item.setAnimation(null);
				}
			}
			mDocSizeLoginListView.setOnTouchListener(null);
			mDocSizeLoginListView.setAdapter(null);
			mDocSizeLoginListView = null;
			mDocSizeLoginAdapter = null;
		}

		if (mDocSizeLoginList != null) {
			mDocSizeLoginList.clear();
			mDocSizeLoginList = null;
		}

		mAlphaAnimeNormal = null;
		mAlphaAnimeDisabled = null;
		if (mInAnimationRight != null) {
			mInAnimationRight.setAnimationListener(null);
			mInAnimationRight = null;
		}
		mOutAnimationRight = null;

		mInstance = null;
	}

	/**
	 * Writes the pending size into the holder. The UPDATE_JOB_SETTING broadcast is sent only when
	 * it differs from the previously selected size, so re-confirming the same size sends nothing.
	 */
	public void performOkay() {
		if (mSizeLogin != null) {
			OriginalSize oldSize = mFaxSettingDataHolder.getSelectedOriginalSize();
			mFaxSettingDataHolder.setSelectedOriginalSize(mSizeLogin);
			if (!oldSize.equals(mSizeLogin)) {
				// job setting is changed, broadcast event.
				mContext.sendBroadcast(new Intent(
						"jp.co.velralio.advop.simplefax.UPDATE_JOB_SETTING"));
			}
		}
	}

	/**
	 * Disables every visible row and the back button so a second tap cannot be handled while a
	 * click is still being processed.
	 */
	private void buttonDisabled() {
		if (mDocSizeLoginListView != null) {
			int child = mDocSizeLoginListView.getChildCount();
			for (int i = 0; i < child; i++) {
				View item = mDocSizeLoginListView.getChildAt(i);
				if (item != null && item.findViewById(R.id.base) != null) {
					item.findViewById(R.id.base).setEnabled(false);
				}
			}
		}
		if (mDocSizeLoginBackBase != null) {
			mDocSizeLoginBackBase.setEnabled(false);
		}
	}

	/**
	 * Re-enables only rows whose current animation is the same object as FaxViewCommon's normal
	 * alpha animation. Other rows, whose state setButtonState left differently, stay disabled. The
	 * back button is always re-enabled.
	 */
	private void buttonEnabled() {
		if (mDocSizeLoginListView != null) {
			int child = mDocSizeLoginListView.getChildCount();
			for (int i = 0; i < child; i++) {
				View item = mDocSizeLoginListView.getChildAt(i);
				if (item != null && item.findViewById(R.id.base) != null) {
					FaxViewCommon view_common = FaxViewCommon.getInstance();
					if (item.getAnimation() == view_common
							.getAlphaAnimationNormal()) {
						item.findViewById(R.id.base).setEnabled(true);
					}
				}
			}
		}
		if (mDocSizeLoginBackBase != null) {
			mDocSizeLoginBackBase.setEnabled(true);
		}
	}

	/**
	 * The mode is stored before setView runs because setView reads it to decide whether to slide
	 * in.
	 */
	public void update(int mode) {
		Log.i(TAG, "[update] mode:" + mode);
		mViewFlipperMode = mode;
		setView();
	}

	private void setView() {
		mDocSizeLoginView = mInflater.inflate(
				R.layout.fax_view_flipper_largemiddle, null);
		// Assumes the flipper holds only the previous page at index 0. The new page is added at
		// index 1 and shown, which plays the in and out animations, and then the old page is
		// removed so the new one becomes index 0.
		if (mViewFlipperMode == VIEW_FLIPPER_MODE_IN) {
			mViewFlipper.setInAnimation(mInAnimationRight);
			mViewFlipper.setOutAnimation(mOutAnimationRight);
			mViewFlipper.addView(mDocSizeLoginView);
			mViewFlipper.setDisplayedChild(1);
			mViewFlipper.removeViewAt(0);
		}

		//  title
		mDocSizeLoginTitle = (TextView) mDocSizeLoginView
				.findViewById(R.id.title);
		String title = mContext.getResources().getString(R.string.txid_fax_t_019);
		mDocSizeLoginTitle.setText(title);

		mDocSizeLoginBack = (RelativeLayout) mDocSizeLoginView
				.findViewById(R.id.back_button);
		mDocSizeLoginBackBase = (ImageView) mDocSizeLoginBack
				.findViewById(R.id.back_button_base);
		mDocSizeLoginBackBase.setOnClickListener(this);
		mDocSizeLoginBackBase.setOnTouchListener(this);

		//  ListView
		mDocSizeLoginListView = (ListView) mDocSizeLoginView
				.findViewById(R.id.listview);
		mDocSizeLoginListView.setOnTouchListener(this);
		mDocSizeLoginAdapter = new DocSizeLoginAdapter();
		mDocSizeLoginListView.setAdapter(mDocSizeLoginAdapter);
	}

	/**
	 * The buzzer sounds for any click on this listener. The isEnabled check, together with
	 * buttonDisabled, keeps a repeated tap from running onClickBack twice.
	 */
	@Override
	public void onClick(View v) {
		Buzzer.onBuzzer(0);
		switch (v.getId()) {
		case R.id.back_button_base:
			if (v.isEnabled()) {
				buttonDisabled();
				v.setSelected(true);
				onClickBack();

			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	/**
	 * Runs when the slide-in ends. It tells the size page to stop screen updates and release its
	 * transition memory.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		FaxViewFlowDocSettingsSize docSettingsSize = FaxViewFlowDocSettingsSize
				.getInstance();
		docSettingsSize.setScreenUpdateEnable(false);
		docSettingsSize.transitionMemoryRelease();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	/**
	 * Passes every touch on the back button and list to onNopJob. Returning false lets the touch
	 * continue on to click handling.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent motion_event) {
		FaxViewCommon.getInstance().onNopJob(motion_event);
		return false;
	}

	/**
	 * Adapter over mDocSizeLoginList that builds one radio-style row per user size.
	 */
	public class DocSizeLoginAdapter extends BaseAdapter {

		public DocSizeLoginAdapter() {

		}

		@Override
		public int getCount() {
			return (mDocSizeLoginList == null) ? 0 : mDocSizeLoginList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDocSizeLoginList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are not used, and every row reports 0.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored, so no state from a
			// recycled row carries over. Each row gets a fixed layout of 844 by 78 pixels.
			final ViewHolder holder = new ViewHolder();
			View view = mInflater.inflate(
					R.layout.fax_bt_largemiddle_fb_radiocsutom, null);
			view.setLayoutParams(new AbsListView.LayoutParams(
					844, 78));
			holder.rel = (RelativeLayout) view.findViewById(R.id.rel);
			holder.text = (TextView) view.findViewById(R.id.text);
			holder.detail = (TextView) view.findViewById(R.id.detail);
			holder.icon = (ImageView) view.findViewById(R.id.icon);
			view.setTag(holder);
			HashMap<String, Object> map = mDocSizeLoginList.get(position);
			holder.text.setText(map.get(KEY_TEXT).toString());
			holder.detail.setText(map.get(KEY_DETAIL).toString());

			Integer iconId = (Integer) map.get(KEY_ICON);
			if (iconId != null) {
				holder.icon.setImageDrawable(ImageResource.getImageDrawable(
						mContext.getResources(), iconId));
			} else {
				holder.icon.setVisibility(View.GONE);
			}

			final OriginalSize id = (OriginalSize) map.get(KEY_ID);
			// A row is shown as selected when its id matches the pending choice. A fresh list
			// rebuild therefore draws only that one row selected.
			if (id.equals(mSizeLogin)) {
				holder.rel.findViewById(R.id.base).setSelected(true);
				holder.rel.findViewById(R.id.radio).setSelected(true);
			} else {
				holder.rel.findViewById(R.id.base).setSelected(false);
				holder.rel.findViewById(R.id.radio).setSelected(false);
			}
			holder.rel.findViewById(R.id.base).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Taps on disabled rows are ignored. Tapping the row that is already
							// selected does nothing but re-enable the buttons.
							if (view.isEnabled()) {
								buttonDisabled();
								if (!view.isSelected()) {
									Buzzer.onBuzzer(0);
									mSizeLogin = id;
									holder.rel.findViewById(R.id.base)
											.setSelected(true);
									holder.rel.findViewById(R.id.radio)
											.setSelected(true);
									// Redraws all rows so the previously selected row is rebuilt
									// as unselected from the new mSizeLogin.
									mDocSizeLoginAdapter
											.notifyDataSetChanged();
								}
								buttonEnabled();
							}
						}
					});
			holder.rel.findViewById(R.id.base).setOnTouchListener(
					new View.OnTouchListener() {
						@Override
						public boolean onTouch(View view,
								MotionEvent motion_event) {
							FaxViewCommon.getInstance()
									.onNopJob(motion_event);
							return false;
						}
					});

			FaxViewCommon view_common = FaxViewCommon.getInstance();
			// The row is disabled when the duplex flag is false, or when the job state is an
			// unknown size and not-detect is off for that size. For example, with one-sided
			// originals and a known size, the row is enabled.
			boolean autoDetect = (Boolean) map.get(KEY_ENABLE_NOTDETECT_SIZE);
			boolean enable = false;
			if(Boolean.FALSE.equals(map.get(KEY_ENABLE_DUPLEX_SIDE)))
	        {
				enable = false;
	        }else{
	        	if (FaxViewCommon.getInstance().isJobStateUnknownSize() && Boolean.FALSE.equals(autoDetect)) {
	        		enable = false;
	        	}else{
	        		enable = true;
	        	}
	        }
			view_common.setButtonState(true, enable, holder.rel,
						holder.rel.findViewById(R.id.base));
			return view;
		}

		private class ViewHolder {
			RelativeLayout rel;
			TextView text;
			TextView detail;
			ImageView icon;
		}
	}

}
