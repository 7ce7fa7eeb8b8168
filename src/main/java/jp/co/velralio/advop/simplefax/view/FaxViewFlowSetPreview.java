/*
 * Lets the user turn original preview on or off from a fax settings panel shown inside a
 * ViewFlipper. onCreate reads the supported and selected preview values from the shared job
 * setting holder, builds one row per supported value, loads the animations, and then update
 * inflates the panel and slides it in. Tapping a row changes only the local choice in mPreview;
 * the back button commits it through performOkay and returns to FaxViewFlowOther. One static
 * instance is shared: setViewFlipper must be called before onCreate, and onClose drops all
 * references and the instance so the next getInstance builds a new object.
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
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalPreview;

public class FaxViewFlowSetPreview implements
		View.OnClickListener, View.OnTouchListener, Animation.AnimationListener {

	private static final String TAG = "KF:VW:VwFlwSetPrvw";
	/**
	 * In IN mode, setView adds the panel to the flipper with a slide; any other mode, such as
	 * BACK, only rebuilds the view objects without touching the flipper.
	 */
	public static final int VIEW_FLIPPER_MODE_IN = 0;
	public static final int VIEW_FLIPPER_MODE_BACK = 1;

	private int mViewFlipperMode = VIEW_FLIPPER_MODE_IN;
	private Context mContext;
	private LayoutInflater mInflater;
	private ViewFlipper mViewFlipper;
	private View mSetPreviewView;
	private TextView mSetPreviewTitle;
	private RelativeLayout mSetPreviewBack;
	private ImageView mSetPreviewBackBase;
	private ListView mSetPreviewListView;
	private SetPreviewAdapter mSetPreviewAdapter;
	/**
	 * Each row map holds an OriginalPreview under KEY_ID and its label under KEY_TEXT, with ON
	 * always placed before OFF.
	 */
	private List<HashMap<String, Object>> mSetPreviewList;
	/**
	 * Pending choice: it starts as the holder's selection, is changed by row taps and is written
	 * back only in performOkay.
	 */
	private OriginalPreview mPreview = null;
	private Animation mAlphaAnimeDisabled;
	private Animation mAlphaAnimeNormal;
	private Animation mInAnimationRight;
	private Animation mOutAnimationRight;
	private static FaxViewFlowSetPreview mInstance;
	private JobSettingDataHolder mFaxSettingDataHolder;

	public static FaxViewFlowSetPreview getInstance() {
		if (null == mInstance) {
			setInstance(new FaxViewFlowSetPreview());
		}
		return mInstance;
	}

	/**
	 * Returns true whenever an instance exists, that is, after getInstance and before onClose.
	 */
	public static boolean isPopupWindow() {
		if (null == mInstance) {
			return false;
		} else {
			return true;
		}
	}

	private static void setInstance(FaxViewFlowSetPreview nInstance) {
		mInstance = nInstance;
	}

	/**
	 * A null argument is ignored and the previous flipper is kept.
	 */
	public void setViewFlipper(ViewFlipper viewFlipper) {
		if (null != viewFlipper) {
			this.mViewFlipper = viewFlipper;
		}
	}

	public void onCreate(Context context) {
		Log.i(TAG, "[onCreate]");
		// Set context
		this.mContext = context;
		// Set inflater
		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Get FaxSetting
		FaxViewCommon viewCommon = FaxViewCommon.getInstance();
		mFaxSettingDataHolder = viewCommon.getFaxApplication()
				.getJobSettingHolder();
		// Set Map
		List<OriginalPreview> preview = mFaxSettingDataHolder
				.getSupportedOriginalPreviewList();
		// With no supported values, mPreview stays null and the list stays empty, so no rows are
		// shown and performOkay does nothing.
		if (preview.size() != 0) {

			// Set value
			mPreview = mFaxSettingDataHolder.getSelectedOriginalPreview();

			// Set Preview Data
			mSetPreviewList = new ArrayList<HashMap<String, Object>>();

			// Check Preview
			HashMap<OriginalPreview, Boolean> isSupported = new HashMap<OriginalPreview, Boolean>();
			// Both keys start as false so the Boolean lookups below never unbox null.
			isSupported.put(OriginalPreview.ON, false);
			isSupported.put(OriginalPreview.OFF, false);

			// Marks each supported value that is ON or OFF and ignores any other value; for
			// example, a supported list of [OFF] yields a single OFF row.
			for (int i = 0; i < preview.size(); i++) {
				for (OriginalPreview tmp : isSupported.keySet()) {
					if (preview.get(i).equals(tmp)) {
						isSupported.put(tmp, true);
						break;
					}
				}
			}

			if (isSupported.get(OriginalPreview.ON)) {
				// on
				HashMap<String, Object> onItem = new HashMap<String, Object>();
				onItem.put(SetPreviewAdapter.KEY_ID, OriginalPreview.ON);
				onItem.put(SetPreviewAdapter.KEY_TEXT, context.getResources()
						.getString(R.string.txid_cmn_b_on));
				mSetPreviewList.add(onItem);
			}

			if (isSupported.get(OriginalPreview.OFF)) {
				// off
				HashMap<String, Object> offItem = new HashMap<String, Object>();
				offItem.put(SetPreviewAdapter.KEY_ID, OriginalPreview.OFF);
				offItem.put(SetPreviewAdapter.KEY_TEXT, context.getResources()
						.getString(R.string.txid_cmn_b_off));
				mSetPreviewList.add(offItem);
			}

		} else {
			mSetPreviewList = new ArrayList<HashMap<String, Object>>();
			Log.i(TAG, "[onCreate] preview is null!");
		}
		// Load alpha animations
		if (mAlphaAnimeDisabled == null) {
			mAlphaAnimeDisabled = AnimationUtils.loadAnimation(context,
					R.anim.alpha_animation_disabled);
		}
		if (mAlphaAnimeNormal == null) {
			mAlphaAnimeNormal = AnimationUtils.loadAnimation(context,
					R.anim.alpha_animation_normal);
		}
		// Set Animation
		if (mInAnimationRight == null) {
			mInAnimationRight = AnimationUtils.loadAnimation(context,
					R.anim.translate_animation_in_right);
			// Only the in-animation gets this listener, so onAnimationEnd runs when the panel has
			// finished sliding in.
			mInAnimationRight.setAnimationListener(this);
		}
		if (mOutAnimationRight == null) {
			mOutAnimationRight = AnimationUtils.loadAnimation(context,
					R.anim.translate_animation_out_right);
		}
		this.update(VIEW_FLIPPER_MODE_IN);
	}

	public void update(int viewFlipperMode) {
		Log.i(TAG, "[update] mode:" + viewFlipperMode);
		this.mViewFlipperMode = viewFlipperMode;
		this.setView();
	}

	private void setView() {
		// Inflate View
		mSetPreviewView = this.mInflater.inflate(
				R.layout.fax_view_flipper_largemiddle, null);
		// With one child already present, the new panel becomes index 1; showing it plays the in
		// and out slides, and removing index 0 leaves the flipper with one child again.
		if (mViewFlipperMode == VIEW_FLIPPER_MODE_IN) {
			mViewFlipper.setInAnimation(this.mInAnimationRight);
			mViewFlipper.setOutAnimation(this.mOutAnimationRight);
			mViewFlipper.addView(mSetPreviewView);
			mViewFlipper.setDisplayedChild(1);
			mViewFlipper.removeViewAt(0);
		}
		// Set Title
		mSetPreviewTitle = (TextView) mSetPreviewView
				.findViewById(R.id.title);
        mSetPreviewTitle.setText(this.mContext.getResources().getString(R.string.txid_cmn_t_previewsetting));

		// Set Button
		mSetPreviewBack = (RelativeLayout) mSetPreviewView
				.findViewById(R.id.back_button);
		mSetPreviewBackBase = (ImageView) mSetPreviewBack
				.findViewById(R.id.back_button_base);
		// Click handles the back action; touch only reports user activity.
		mSetPreviewBackBase.setOnClickListener(this);
		mSetPreviewBackBase.setOnTouchListener(this);
		// Set ListView
		mSetPreviewListView = (ListView) mSetPreviewView
				.findViewById(R.id.listview);
		// This listener only reports activity and returns false, so scrolling still works.
		mSetPreviewListView.setOnTouchListener(this);
		// A new adapter is made on every setView, and it reads mSetPreviewList and mPreview
		// directly.
		mSetPreviewAdapter = new SetPreviewAdapter();
		mSetPreviewListView.setAdapter(mSetPreviewAdapter);
	}

	/**
	 * Commits the choice first, so FaxViewFlowOther redraws its list with the new value.
	 */
	public void onClickBack() {
		Log.i(TAG, "[onClickBack]");
		performOkay();
		// update view
		FaxViewFlowOther fvfo = FaxViewFlowOther.getInstance();
		fvfo.update(FaxViewFlowOther.VIEW_FLIPPER_MODE_BACK, FaxViewFlowOther.FAX_OTHER_PREVIEW);
		fvfo.updateList();
	}

	/**
	 * Detaches listeners and the adapter before dropping references, then clears the static
	 * instance.
	 */
	public void onClose() {
		Log.i(TAG, "[onClose]");
		this.mContext = null;
		this.mInflater = null;
		this.mViewFlipper = null;
		this.mFaxSettingDataHolder = null;
		this.mSetPreviewView = null;
		this.mSetPreviewTitle = null;
		this.mSetPreviewBack = null;
		if (null != mSetPreviewBackBase) {
			this.mSetPreviewBackBase.setOnClickListener(null);
			this.mSetPreviewBackBase.setOnTouchListener(null);
			this.mSetPreviewBackBase = null;
		}
		this.mPreview = null;
		if (null != mSetPreviewListView) {
			// Only the row views currently attached to the list are children, so only they are
			// reached here.
			int count = mSetPreviewListView.getChildCount();
			for (int i = 0; i < count; i++) {
				View v = mSetPreviewListView.getChildAt(i);
				if (null != v) {
					if (v.findViewById(R.id.base) != null) {
						v.findViewById(R.id.base).setOnClickListener(null);
						v.findViewById(R.id.base).setOnTouchListener(null);
						v.setAnimation(null);
					}
				}
			}
			this.mSetPreviewListView.setOnTouchListener(null);
			this.mSetPreviewListView.setAdapter(null);
			this.mSetPreviewListView = null;
			this.mSetPreviewAdapter = null;
		}
		if (null != mSetPreviewList) {
			this.mSetPreviewList.clear();
			this.mSetPreviewList = null;
		}
		this.mAlphaAnimeNormal = null;
		this.mAlphaAnimeDisabled = null;
		if (null != mInAnimationRight) {
			this.mInAnimationRight.setAnimationListener(null);
			this.mInAnimationRight = null;
		}
		this.mOutAnimationRight = null;
		mInstance = null;
	}

	/**
	 * The old value is read before the holder is overwritten, and the update broadcast is sent
	 * only when the value has changed; for example, ON to ON sends nothing.
	 */
	public void performOkay() {
		if (null != mPreview) {
			OriginalPreview oldParam = mFaxSettingDataHolder
					.getSelectedOriginalPreview();
			mFaxSettingDataHolder.setSelectedOriginalPreview(mPreview);
			if (!oldParam.equals(mPreview)) {
				Intent setCommand = new Intent("jp.co.velralio.advop.simplefax.UPDATE_JOB_SETTING");
				mContext.sendBroadcast(setCommand);
			}
		}
	}

	/**
	 * Called at the start of a click so that further taps on the rows or the back button are
	 * ignored while it is handled.
	 */
	private void buttonDisabled() {
		if (null != mSetPreviewListView) {
			int count = mSetPreviewListView.getChildCount();
			for (int i = 0; i < count; i++) {
				View v = mSetPreviewListView.getChildAt(i);
				if (null != v) {
					if (v.findViewById(R.id.base) != null) {
						v.findViewById(R.id.base).setEnabled(false);
					}
				}
			}
		}
		if (null != mSetPreviewBackBase) {
			mSetPreviewBackBase.setEnabled(false);
		}
	}

	private void buttonEnabled() {
		if (null != mSetPreviewListView) {
			int count = mSetPreviewListView.getChildCount();
			for (int i = 0; i < count; i++) {
				View v = mSetPreviewListView.getChildAt(i);
				if (null != v) {
					if (v.findViewById(R.id.base) != null) {
						FaxViewCommon viewCommon = FaxViewCommon.getInstance();
						// A row is re-enabled only if its animation is the shared normal alpha
						// animation; a row with any other animation, or none, stays disabled.
						if (v.getAnimation() == viewCommon.getAlphaAnimationNormal()) {
							v.findViewById(R.id.base).setEnabled(true);
						}
					}
				}
			}
		}
		if (null != mSetPreviewBackBase) {
			mSetPreviewBackBase.setEnabled(true);
		}
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Once the slide-in ends, screen updates on the other flow are turned off and its
		// transition memory is released.
		FaxViewFlowOther fvfo = FaxViewFlowOther.getInstance();
		fvfo.setScreenUpdateEnable(false);
		fvfo.transitionMemoryRelease();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		FaxViewCommon viewCommon = FaxViewCommon.getInstance();
		viewCommon.onNopJob(event);
		return false;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.back_button_base:
				// The enabled check drops a second tap that arrives after buttonDisabled.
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

	/**
	 * Builds one radio row per entry of mSetPreviewList and marks the row whose value matches
	 * mPreview.
	 */
	public class SetPreviewAdapter extends BaseAdapter {

		private class ViewHolder {
			RelativeLayout rel;
			TextView text;
		}

		public static final String KEY_ID = "id";
		public static final String KEY_TEXT = "text";

		@Override
		public int getCount() {
			return mSetPreviewList.size();
		}

		@Override
		public Object getItem(int position) {
			return mSetPreviewList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so the list has no stable ids.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is never reused, so the holder
			// tag is set but never read back.
			final ViewHolder holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.fax_bt_largemiddle_radio, null);
			// The row size is fixed at 844 by 78 pixels.
			AbsListView.LayoutParams l = new AbsListView.LayoutParams(
					844, 78);
			convertView.setLayoutParams(l);
			holder.rel = (RelativeLayout) convertView
					.findViewById(R.id.rel);
			holder.text = (TextView) convertView
					.findViewById(R.id.text);
			convertView.setTag(holder);

			HashMap<String, Object> value = mSetPreviewList.get(position);
			holder.text.setText(value.get(KEY_TEXT).toString());

			final OriginalPreview id = (OriginalPreview) value.get(KEY_ID);
			// Set setting data
			if (id.equals(mPreview)) {
				holder.rel.findViewById(R.id.base).setSelected(true);
				holder.rel.findViewById(R.id.radio).setSelected(true);
			} else {
				holder.rel.findViewById(R.id.base).setSelected(false);
				holder.rel.findViewById(R.id.radio).setSelected(false);
			}
			holder.rel.findViewById(R.id.base).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (view.isEnabled()) {
						buttonDisabled();
						// Tapping the row that is already selected only runs the disable and
						// enable cycle.
						if (!view.isSelected()) {
							Buzzer.onBuzzer(0);
							mPreview = id;
							// set selected
							holder.rel.findViewById(R.id.base).setSelected(true);
							holder.rel.findViewById(R.id.radio).setSelected(true);
							// Redraws the list so the row that was selected before loses its
							// highlight.
							mSetPreviewAdapter.notifyDataSetChanged();
						}
						// Re-enables the back button and the rows according to the rule in
						// buttonEnabled.
						buttonEnabled();
					}
				}
			});
			holder.rel.findViewById(R.id.base).setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent event) {
					FaxViewCommon viewCommon = FaxViewCommon.getInstance();
					viewCommon.onNopJob(event);
					return false;
				}
			});
			FaxViewCommon viewCommon = FaxViewCommon.getInstance();
			viewCommon.setButtonState(true, holder.rel, holder.rel.findViewById(R.id.base));
			return convertView;
		}

	}
}
