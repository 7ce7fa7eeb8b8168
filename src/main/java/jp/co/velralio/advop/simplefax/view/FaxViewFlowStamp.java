/*
 * Builds the scan-stamp selection page inside a shared ViewFlipper. onCreate finds which of ON and
 * OFF the job setting holder supports, loads the animations and calls update, which inflates a
 * page, slides it in and drops the previous child. StampAdapter draws one radio row per supported
 * value, and a tap only changes the pending mStamp. performOkay writes mStamp to the holder when
 * the back button is pressed, and control then returns to FaxViewFlowOther. setViewFlipper must
 * come before onCreate because setView uses the flipper, and onClose clears every reference and
 * the static instance so the next getInstance starts fresh.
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
import jp.co.velralio.advop.simplefax.application.JobSettingDataHolder;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalSide;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.ScanStamp;

public class FaxViewFlowStamp implements View.OnClickListener, View.OnTouchListener, Animation.AnimationListener {

    private static final String   TAG = "KF:VW:VwFlwStmp";

    /**
     * Shared instance, non-null from the first getInstance until onClose; isPopupWindow reports
     * exactly this, whether or not onCreate has run.
     */
    private static FaxViewFlowStamp mInstance = null;

    /**
     * Only IN makes setView add the new page to the flipper and animate it; with BACK the page is
     * inflated and wired but never attached.
     */
    public final static int VIEW_FLIPPER_MODE_IN = 0;
    public final static int VIEW_FLIPPER_MODE_BACK = 1;

    private int                   mViewFlipperMode = VIEW_FLIPPER_MODE_IN;
    /**
     * Each entry maps "id" to a ScanStamp and "text" to its label, with ON always before OFF;
     * stays null when the holder supports no stamps, so getCount then returns 0.
     */
    private List<HashMap<String, Object>> mStampList;
    private Context               mContext;
    private LayoutInflater        mInflater;
    private ViewFlipper           mViewFlipper;
    private View                  mStampView;
    private ImageView             mStampBackBase;
    private StampAdapter          mStampAdapter;

    private Animation             mAlphaAnimeDisabled;
    private Animation             mAlphaAnimeNormal;
    private Animation             mInAnimationRight;
    private Animation             mOutAnimationRight;

    private TextView              mStampTitle;
    private RelativeLayout        mStampBack;
    private ListView              mStampListView;
    private JobSettingDataHolder  mFaxSettingDataHolder;

    /**
     * Pending selection: taken from the holder in onCreate, replaced by row taps, and written back
     * only by performOkay; while null, performOkay does nothing.
     */
    private ScanStamp       mStamp = null;

    public static FaxViewFlowStamp getInstance() {
        if (mInstance == null) {
            setInstance(new FaxViewFlowStamp());
        }
        return mInstance;
    }

    public static boolean isPopupWindow() {
        return (mInstance != null);
    }

    private static void setInstance(FaxViewFlowStamp nInstance) {
        mInstance = nInstance;
    }

    /**
     * A null flipper is ignored, so an earlier flipper stays in use.
     */
    public void setViewFlipper(ViewFlipper flipper) {
        if (flipper != null) {
            mViewFlipper = flipper;
        }
    }

    public void onCreate(Context context) {
        Log.i(TAG, "[onCreate]");

        mContext = context;

        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        FaxViewCommon view_common = FaxViewCommon.getInstance();
        mFaxSettingDataHolder = view_common.getFaxApplication().getJobSettingHolder();
        List<ScanStamp> supportedScanStampList = mFaxSettingDataHolder.getSupportedScanStampList();
        // With an empty supported list, mStampList stays null and the page shows a title and back
        // button with no rows.
        if (supportedScanStampList.size() != 0) {
            mStamp = mFaxSettingDataHolder.getSelectedScanStamp();

            mStampList = new ArrayList<HashMap<String, Object>>();

            // Only ON and OFF are offered; other supported values are ignored. Example: supported
            // list [OFF] leaves ON=false and OFF=true, so only the Off row is built.
            HashMap<ScanStamp, Boolean> stampSupportTable =
                new HashMap<ScanStamp, Boolean>();
            stampSupportTable.put(ScanStamp.ON, false);
            stampSupportTable.put(ScanStamp.OFF, false);
            // get supported stamp list from holder
            for (int i = 0; i < supportedScanStampList.size(); i++) {
                // break stops at the matching key; a value listed twice just sets the same entry
                // to true again.
                for (ScanStamp stamp : stampSupportTable.keySet()) {
                    if (supportedScanStampList.get(i).equals(stamp)) {
                        stampSupportTable.put(stamp, true);
                        break;
                    }
                }
            }
            // add on key if it is supported
            if (stampSupportTable.get(ScanStamp.ON) == true) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("id", ScanStamp.ON);
                map.put("text", context.getResources().getString(R.string.txid_cmn_b_on));
                mStampList.add(map);
            }
            // add off key if it is supported
            if (stampSupportTable.get(ScanStamp.OFF) == true) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("id", ScanStamp.OFF);
                map.put("text", context.getResources().getString(R.string.txid_cmn_b_off));
                mStampList.add(map);
            }
        }
        else {
            Log.i(TAG, "[onCreate] stamp is null");
        }

        // Each animation is loaded once per instance; only the in-animation gets this listener, so
        // onAnimationEnd runs when the new page finishes sliding in.
        if (mAlphaAnimeDisabled == null) {
            mAlphaAnimeDisabled = AnimationUtils.loadAnimation(context,
            R.anim.alpha_animation_disabled);
        }
        if (mAlphaAnimeNormal == null) {
            mAlphaAnimeNormal = AnimationUtils.loadAnimation(context, R.anim.alpha_animation_normal);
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
         update(VIEW_FLIPPER_MODE_IN);
    }

    public void update(int viewFlipperMode) {
        Log.i(TAG, "[update] mode:" + viewFlipperMode);

        mViewFlipperMode = viewFlipperMode;
        setView();
    }

    private void setView() {

        // Every call inflates a new page and replaces all the view fields below, so listeners are
        // set on the new page only.
        mStampView = mInflater.inflate(R.layout.fax_view_flipper_largemiddle, null);
        if (mViewFlipperMode == VIEW_FLIPPER_MODE_IN) {
            mViewFlipper.setInAnimation(mInAnimationRight);
            mViewFlipper.setOutAnimation(mOutAnimationRight);
            mViewFlipper.addView(mStampView);
            // Expects the flipper to hold one page beforehand: the new page lands at index 1, is
            // shown with the slide animations, and removing index 0 leaves it as the only child.
            mViewFlipper.setDisplayedChild(1);
            mViewFlipper.removeViewAt(0);
        }
        // Stamp
        mStampTitle = (TextView) mStampView.findViewById(R.id.title);
        mStampTitle.setText(mContext.getResources().getString(R.string.txid_fax_t_021));

        mStampBack = (RelativeLayout) mStampView.findViewById(R.id.back_button);
        mStampBackBase = (ImageView) mStampBack.findViewById(R.id.back_button_base);
        // The touch listener forwards every touch to onNopJob; the click listener handles the back
        // action in onClick.
        mStampBackBase.setOnClickListener(this);
        mStampBackBase.setOnTouchListener(this);
        mStampListView = (ListView) mStampView.findViewById(R.id.listview);
        mStampListView.setOnTouchListener(this);
        // Adapter
        mStampAdapter = new StampAdapter();

        mStampListView.setAdapter(mStampAdapter);
    }

    /**
     * Commits the pending stamp first, then tells FaxViewFlowOther to show its page in BACK mode
     * for the stamp item and refresh its list so the new value appears.
     */
    public void onClickBack() {
        Log.i(TAG, "[onClickBack]");

        performOkay();
        FaxViewFlowOther faxViewFlowOther = FaxViewFlowOther.getInstance();
        faxViewFlowOther.update(FaxViewFlowOther.VIEW_FLIPPER_MODE_BACK, FaxViewFlowOther.FAX_OTHER_STAMP);
        faxViewFlowOther.updateList();

    }

    /**
     * Detaches listeners from the back button and from every visible row before dropping
     * references; mInstance is cleared last, so isPopupWindow becomes false.
     */
    public void onClose() {
        Log.i(TAG, "[onClose]");

        mContext = null;
        mInflater = null;
        mViewFlipper = null;
        mFaxSettingDataHolder = null;
        mStampView = null;
        mStampTitle = null;
        mStampBack = null;
        if (mStampBackBase != null) {
            mStampBackBase.setOnClickListener(null);
            mStampBackBase.setOnTouchListener(null);
            mStampBackBase = null;
        }
        mStamp = null;
        if (mStampListView != null) {
            // Only rows currently laid out are children of the ListView, so only those rows' base
            // views lose their listeners here.
            int count = mStampListView.getChildCount();
            for (int i = 0; i < count; i++) {
                View view = mStampListView.getChildAt(i);
                if (view != null) {
                    if (view.findViewById(R.id.base) != null) {
                        view.findViewById(R.id.base).setOnClickListener(null);
                        view.findViewById(R.id.base).setOnTouchListener(null);
                        view.setAnimation(null);
                    }
                }
            }
            mStampListView.setOnTouchListener(null);
            mStampListView.setAdapter(null);
            mStampListView = null;
            mStampAdapter = null;
        }
        if (mStampList != null) {
            mStampList.clear();
            mStampList = null;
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
     * Example: holder has ON and the user picked OFF, so OFF is stored and UPDATE_JOB_SETTING is
     * broadcast; picking the value already stored updates the holder without a broadcast.
     */
    public void performOkay() {
        if (mStamp != null) {
            ScanStamp oldStamp = mFaxSettingDataHolder.getSelectedScanStamp();

            // set new setting item to job setting holder
            mFaxSettingDataHolder.setSelectedScanStamp(mStamp);

            // if changed selected stamp, send broadcast intent
            if (!oldStamp.equals(mStamp)) {
                mContext.sendBroadcast(new Intent("jp.co.velralio.advop.simplefax.UPDATE_JOB_SETTING"));
            }
        }
    }

    /**
     * Disables every visible row and the back button while one tap is handled; both click handlers
     * check isEnabled, so a second tap in the meantime is ignored.
     */
    private void buttonDisabled() {

        if (null != mStampListView) {
            int count = mStampListView.getChildCount();
            for (int i = 0; i < count; i++) {
                View v = mStampListView.getChildAt(i);
                if (v != null) {
                    if (v.findViewById(R.id.base) != null) {
                        v.findViewById(R.id.base).setEnabled(false);
                    }
                }
            }
        }
        if (mStampBackBase != null) {
            mStampBackBase.setEnabled(false);
        }
    }

    /**
     * Re-enables only rows whose view carries FaxViewCommon's normal alpha animation, so a row
     * left in another state stays disabled; the back button is re-enabled in every case.
     */
    private void buttonEnabled() {
        if (null != mStampListView) {
            int count = mStampListView.getChildCount();
            for (int i = 0; i < count; i++) {
                View v = mStampListView.getChildAt(i);
                if (v != null) {
                    if (v.findViewById(R.id.base) != null) {
                        FaxViewCommon viewCommon = FaxViewCommon.getInstance();
                        if (v.getAnimation() == viewCommon.getAlphaAnimationNormal()) {
                            v.findViewById(R.id.base).setEnabled(true);
                        }
                    }
                }
            }
        }
        if (mStampBackBase != null) {
            mStampBackBase.setEnabled(true);
        }
    }

    /**
     * Only the in-animation calls this, so it runs once the stamp page is fully shown;
     * FaxViewFlowOther then stops screen updates and releases its transition memory.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        FaxViewFlowOther faxViewFlowOther = FaxViewFlowOther.getInstance();
        faxViewFlowOther.setScreenUpdateEnable(false);
        faxViewFlowOther.transitionMemoryRelease();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * Every touch goes to onNopJob whatever the view; returning false lets the view still handle
     * the touch and the click that follows.
     */
    @Override
    public boolean onTouch(View v, MotionEvent motion_event) {
        switch (v.getId()) {
            default:
                // for all
                FaxViewCommon.getInstance().onNopJob(motion_event);
                break;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // back
            case R.id.back_button_base:
                // The isEnabled check plus buttonDisabled lets only the first tap through; the
                // back button is never re-enabled on this path because the page is being left.
                if (v.isEnabled()) {
                    buttonDisabled();
                    Buzzer.onBuzzer(0);
                    onClickBack();
                }
                break;
            default:
                break;
        }
    }


	public class StampAdapter extends BaseAdapter {

		@Override
		public int getCount() {
            // Null-safe so the list shows zero rows before onCreate, after onClose, or when no
            // stamp is supported.
            return (mStampList == null) ? 0 : mStampList.size();
		}

		@Override
		public Object getItem(int pos) {
            return mStampList.get(pos);
		}

		@Override
		public long getItemId(int pos) {
            // Every row reports id 0; rows are told apart by position in mStampList.
            return 0;
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			// convertView is never reused: each call inflates a fresh row and holder, so the click
			// listener below always refers to this row.
			final ViewHolder holder = new ViewHolder();
            View view = mInflater.inflate(R.layout.fax_bt_largemiddle_radio, null);
			view.setLayoutParams(new AbsListView.LayoutParams(844, 78));
			holder.rel = (RelativeLayout) view.findViewById(R.id.rel);
			holder.text = (TextView) view.findViewById(R.id.text);
			view.setTag(holder);

            HashMap<String, Object> map;

            map = mStampList.get(position);
			holder.text.setText(map.get("text").toString());
            final ScanStamp id = (ScanStamp)map.get("id");

            // The radio mark follows the pending mStamp, not the holder, so an uncommitted tap
            // already shows as selected.
            if (id.equals(mStamp)) {
                holder.rel.findViewById(R.id.base).setSelected(true);
                holder.rel.findViewById(R.id.radio).setSelected(true);
			} else {
                holder.rel.findViewById(R.id.base).setSelected(false);
                holder.rel.findViewById(R.id.radio).setSelected(false);
			}

			holder.rel.findViewById(R.id.base).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
                            // A tap on the row already selected only runs the disable and enable
                            // cycle; a new choice updates mStamp, marks this row, and
                            // notifyDataSetChanged redraws every row so the previous one loses its
                            // mark.
                            if (v.isEnabled()) {
                                buttonDisabled();
                                if (!v.isSelected()) {
                                    Buzzer.onBuzzer(0);
                                    mStamp = id;
                                    holder.rel.findViewById(R.id.base)
                                    .setSelected(true);
                                    holder.rel.findViewById(R.id.radio)
                                    .setSelected(true);
                                    mStampAdapter.notifyDataSetChanged();
                                }
                                buttonEnabled();
                            }
						}
					});

			holder.rel.findViewById(R.id.base).setOnTouchListener(
					new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent motion_event) {
							FaxViewCommon.getInstance().onNopJob(motion_event);
							return false;
						}
					});

			// When the destination holder's two-sided-and-stamp exclusion flag is on and the
			// original is not one-sided, the ON row goes through the setButtonState overload with
			// an extra false argument; every other row uses the shorter overload.
			FaxViewCommon view_common = FaxViewCommon.getInstance();
            DestinationSettingDataHolder destinationSettingHolder =
                view_common.getFaxApplication().getDestinationSettingHolder();
			JobSettingDataHolder pageSettingsHolder = view_common.getFaxApplication().getJobSettingHolder();

			/* 2 Sided Exclusion function */
            if (destinationSettingHolder.getTwoSidedAndStampExclusion()
                && (pageSettingsHolder.getSelectedOriginalSide() != OriginalSide.ONE_SIDE)
                && (id == ScanStamp.ON)) {
                view_common.setButtonState(true, false,
                    holder.rel, holder.rel.findViewById(R.id.base));
            } else {
                view_common.setButtonState(true,
                    holder.rel, holder.rel.findViewById(R.id.base));
            }

            return view;
		}

        /**
         * Holds the row's container and label so the click listener above can update this row's
         * selection.
         */
        private class ViewHolder {
			RelativeLayout rel;
			TextView text;
		}
	}
}
