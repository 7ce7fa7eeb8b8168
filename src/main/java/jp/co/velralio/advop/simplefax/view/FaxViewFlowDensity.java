/*
 * Shows a full-screen fax density popup with seven manual levels from -3 to 3 and an auto density
 * on/off choice, and writes the picks into the job setting holder when OK is pressed. A shared
 * instance comes from getInstance. onCreate inflates the layout and shows the popup, enables each
 * control according to what the holder reports as supported, and loads the current picks into
 * mDensity and mAutoDensity. Taps change those two fields and redraw the markers through
 * setDensityButton. OK stores them, broadcasts a job setting update only when a value changed, and
 * onClose tears the popup down and clears the shared instance.
 */
package jp.co.velralio.advop.simplefax.view;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.List;

import jp.co.velralio.advop.simplefax.R;
import jp.co.velralio.advop.simplefax.application.Buzzer;
import jp.co.velralio.advop.simplefax.application.JobSettingDataHolder;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.AutoDensity;

/**
 * One object acts as both the click and the touch listener for every control onCreate wires up, so
 * onClick tells the controls apart by view id.
 */
public class FaxViewFlowDensity implements View.OnClickListener, View.OnTouchListener {

    private static final String TAG = "KF:VW:VwFlwDens";

    private PopupWindow mPopupWindow;

    private JobSettingDataHolder mFaxSettingDataHolder;

    /**
     * The seven levels map in order onto the backimg and bar pairs: -3 goes with backimg1 and
     * bar1, 0 with backimg4, and 3 with backimg7. Every comparison in this class uses equals on
     * these boxed values, not reference identity.
     */
    private static final Integer MANUAL_DENSITY_LIGHT3 = Integer.valueOf(-3);
    private static final Integer MANUAL_DENSITY_LIGHT2 = Integer.valueOf(-2);
    private static final Integer MANUAL_DENSITY_LIGHT1 = Integer.valueOf(-1);
    private static final Integer MANUAL_DENSITY_NORMAL = Integer.valueOf(0);
    private static final Integer MANUAL_DENSITY_DARK1 = Integer.valueOf(1);
    private static final Integer MANUAL_DENSITY_DARK2 = Integer.valueOf(2);
    private static final Integer MANUAL_DENSITY_DARK3 = Integer.valueOf(3);

    private Context mContext;
    /**
     * Stored only to be passed back to FaxViewCommon.setFaxStatusMask(false, ...) in onClose. It
     * is kept as an untyped Object because it is only handed on.
     */
    private Object mTopButton;
    /**
     * Stays null when the holder reports no supported manual levels. A null value makes the level
     * taps do nothing, and performOkay then leaves the stored level as it is.
     */
    private Integer mDensity = null;
    /**
     * Stays null when no auto density choice is supported, with the same effect on taps and on
     * the stored choice in performOkay.
     */
    private AutoDensity mAutoDensity = null;

    /**
     * Root of the inflated layout; every other view field is looked up beneath it in onCreate.
     */
    private View mDensityView;
    private RelativeLayout mDensityOk;
    private Button mDensityOkButton;
    /**
     * Marker images for the selected level. setDensityButton keeps at most one of them visible,
     * and onClick reads their visibility to decide whether a tap should sound the buzzer.
     */
    private ImageView mDensityBar1;
    private ImageView mDensityBar2;
    private ImageView mDensityBar3;
    private ImageView mDensityBar4;
    private ImageView mDensityBar5;
    private ImageView mDensityBar6;
    private ImageView mDensityBar7;
    /**
     * Tap targets for the seven levels; their view ids are the cases onClick switches on.
     */
    private ImageView mDensityBackimg1;
    private ImageView mDensityBackimg2;
    private ImageView mDensityBackimg3;
    private ImageView mDensityBackimg4;
    private ImageView mDensityBackimg5;
    private ImageView mDensityBackimg6;
    private ImageView mDensityBackimg7;
    /**
     * Containers for the auto choice. Each holds its button and a child with id R.id.radio, and
     * setDensityButton and onClick reach both through findViewById on the container.
     */
    private RelativeLayout mDensityAutoOn;
    private RelativeLayout mDensityAutoOff;
    private Button mDensityAutoOnButton;
    private Button mDensityAutoOffButton;

    /**
     * Cleared by onClose, so the next getInstance call builds a fresh object with every field
     * empty.
     */
    private static FaxViewFlowDensity mInstance;

    /**
     * Creates the instance lazily, both on first use and again after onClose has nulled it.
     */
    public static FaxViewFlowDensity getInstance() {
        if (mInstance == null) {
            FaxViewFlowDensity.setInstance(new FaxViewFlowDensity());
        }
        return mInstance;
    }

    private static void setInstance(final FaxViewFlowDensity instance) {
        mInstance = instance;
    }

    // Initialize top bar button.
    public void setTopButton(final Object top_button) {
        if (top_button != null) {
            mTopButton = top_button;
        }
    }

    // status
    public boolean isPopupWindow() {
        // True from onCreate until dismiss or onClose nulls the popup. onCreate uses the same null
        // check to reject a second start.
        boolean result = true;
        if (mPopupWindow == null) {
            result = false;
        }
        return result;
    }

    // close
    public void dismiss() {
        Log.i(TAG, "[dismiss]");

        // The popup is nulled only when it is showing. If it exists but is hidden, the field stays
        // set, isPopupWindow keeps returning true, and onCreate treats the next call as a
        // duplicate. Unlike onClose, this does not remove listeners, clear the instance or send a
        // broadcast.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }
    }

    /**
     * Does nothing but log while a popup already exists. Callers must therefore go through
     * onClose, or a dismiss of a showing popup, before the screen can be built again.
     */
    public void onCreate(final Context context) {
        Log.i(TAG, "[onCreate]");

        if (mPopupWindow == null) {
            mContext = context;

            FaxViewCommon view_common = FaxViewCommon.getInstance();

            // The holder is both the source of supported and selected values here and the target
            // that performOkay writes to.
            mFaxSettingDataHolder = view_common.getFaxApplication().getJobSettingHolder();

            LayoutInflater inflate = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, because the view becomes the popup's content rather than
            // part of an existing hierarchy.
            mDensityView = inflate.inflate(R.layout.main_density, null);

            // The two numbers are the popup's width and height in pixels, passed to the
            // PopupWindow constructor.
            mPopupWindow = new FaxViewPopupWindow(mDensityView, 1024, 600);
            mPopupWindow.setAnimationStyle(R.style.AnimationPopupWindow);

            mPopupWindow.showAtLocation(mDensityView, Gravity.TOP, 0, 0);

            // Touches on the background and on each control go to onTouch, which forwards them to
            // FaxViewCommon.onNopJob.
            mDensityView.setOnTouchListener(this);

            mDensityOk = (RelativeLayout)mDensityView.findViewById(R.id.fax_density_base_ok);
            mDensityOkButton = (Button)mDensityOk.findViewById(R.id.ok_button);
            mDensityOkButton.setOnClickListener(this);
            mDensityOkButton.setOnTouchListener(this);

            mDensityBar1 = (ImageView)mDensityView.findViewById(R.id.fax_density_base_bar1);
            mDensityBar2 = (ImageView)mDensityView.findViewById(R.id.fax_density_base_bar2);
            mDensityBar3 = (ImageView)mDensityView.findViewById(R.id.fax_density_base_bar3);
            mDensityBar4 = (ImageView)mDensityView.findViewById(R.id.fax_density_base_bar4);
            mDensityBar5 = (ImageView)mDensityView.findViewById(R.id.fax_density_base_bar5);
            mDensityBar6 = (ImageView)mDensityView.findViewById(R.id.fax_density_base_bar6);
            mDensityBar7 = (ImageView)mDensityView.findViewById(R.id.fax_density_base_bar7);

            mDensityBackimg1 = (ImageView)mDensityView.findViewById(R.id.fax_density_base_backimg1);
            mDensityBackimg1.setOnClickListener(this);
            mDensityBackimg1.setOnTouchListener(this);

            mDensityBackimg2 = (ImageView)mDensityView.findViewById(R.id.fax_density_base_backimg2);
            mDensityBackimg2.setOnClickListener(this);
            mDensityBackimg2.setOnTouchListener(this);

            mDensityBackimg3 = (ImageView)mDensityView.findViewById(R.id.fax_density_base_backimg3);
            mDensityBackimg3.setOnClickListener(this);
            mDensityBackimg3.setOnTouchListener(this);

            mDensityBackimg4 = (ImageView)mDensityView.findViewById(R.id.fax_density_base_backimg4);
            mDensityBackimg4.setOnClickListener(this);
            mDensityBackimg4.setOnTouchListener(this);

            mDensityBackimg5 = (ImageView)mDensityView.findViewById(R.id.fax_density_base_backimg5);
            mDensityBackimg5.setOnClickListener(this);
            mDensityBackimg5.setOnTouchListener(this);

            mDensityBackimg6 = (ImageView)mDensityView.findViewById(R.id.fax_density_base_backimg6);
            mDensityBackimg6.setOnClickListener(this);
            mDensityBackimg6.setOnTouchListener(this);

            mDensityBackimg7 = (ImageView)mDensityView.findViewById(R.id.fax_density_base_backimg7);
            mDensityBackimg7.setOnClickListener(this);
            mDensityBackimg7.setOnTouchListener(this);

            mDensityAutoOn = (RelativeLayout)mDensityView.findViewById(R.id.fax_density_base_auto_on);
            mDensityAutoOnButton = (Button)mDensityAutoOn.findViewById(R.id.auto_on_button);
            mDensityAutoOnButton.setOnClickListener(this);
            mDensityAutoOnButton.setOnTouchListener(this);

            mDensityAutoOff = (RelativeLayout)mDensityView.findViewById(R.id.fax_density_base_auto_off);
            mDensityAutoOffButton = (Button)mDensityAutoOff.findViewById(R.id.auto_off_button);
            mDensityAutoOffButton.setOnClickListener(this);
            mDensityAutoOffButton.setOnTouchListener(this);

            // Initialize density
            List<Integer> supportedManualDensityValueList = mFaxSettingDataHolder.getSupportedManualDensityValueList();
            // When the holder lists no manual levels, mDensity stays null and the level views keep
            // the states the layout gives them. All seven level taps then do nothing.
            if (supportedManualDensityValueList.size() != 0) {
                boolean result;
                // Every level starts as unsupported. Each listed value flips its matching key to
                // true. A listed value outside -3..3 matches no key and is ignored, and a
                // duplicate only sets true again. For example, the list [-1, 0, 1, 5] enables only
                // backimg3 to backimg5 with their bars.
                HashMap<Integer, Boolean> manualDensitySupportTable = new HashMap<Integer, Boolean>();
                manualDensitySupportTable.put(MANUAL_DENSITY_LIGHT3, Boolean.valueOf(false));
                manualDensitySupportTable.put(MANUAL_DENSITY_LIGHT2, Boolean.valueOf(false));
                manualDensitySupportTable.put(MANUAL_DENSITY_LIGHT1, Boolean.valueOf(false));
                manualDensitySupportTable.put(MANUAL_DENSITY_NORMAL, Boolean.valueOf(false));
                manualDensitySupportTable.put(MANUAL_DENSITY_DARK1, Boolean.valueOf(false));
                manualDensitySupportTable.put(MANUAL_DENSITY_DARK2, Boolean.valueOf(false));
                manualDensitySupportTable.put(MANUAL_DENSITY_DARK3, Boolean.valueOf(false));
                for (int i = 0; i < supportedManualDensityValueList.size(); i++) {
                    for (Integer density : manualDensitySupportTable.keySet()) {
                        if (supportedManualDensityValueList.get(i).equals(density)) {
                            manualDensitySupportTable.put(density, Boolean.valueOf(true));
                            break;
                        }
                    }
                }

                // The lookup always finds a value because all seven keys were put above, so
                // unboxing into result cannot meet null. Each backimg is passed as both view
                // arguments of setButtonState.
                result = manualDensitySupportTable.get(MANUAL_DENSITY_LIGHT3);
                view_common.setButtonState(result, mDensityBackimg1, mDensityBackimg1);
                view_common.setImageViewState(result, mDensityBar1);
                result = manualDensitySupportTable.get(MANUAL_DENSITY_LIGHT2);
                view_common.setButtonState(result, mDensityBackimg2, mDensityBackimg2);
                view_common.setImageViewState(result, mDensityBar2);
                result = manualDensitySupportTable.get(MANUAL_DENSITY_LIGHT1);
                view_common.setButtonState(result, mDensityBackimg3, mDensityBackimg3);
                view_common.setImageViewState(result, mDensityBar3);
                result = manualDensitySupportTable.get(MANUAL_DENSITY_NORMAL);
                view_common.setButtonState(result, mDensityBackimg4, mDensityBackimg4);
                view_common.setImageViewState(result, mDensityBar4);
                result = manualDensitySupportTable.get(MANUAL_DENSITY_DARK1);
                view_common.setButtonState(result, mDensityBackimg5, mDensityBackimg5);
                view_common.setImageViewState(result, mDensityBar5);
                result = manualDensitySupportTable.get(MANUAL_DENSITY_DARK2);
                view_common.setButtonState(result, mDensityBackimg6, mDensityBackimg6);
                view_common.setImageViewState(result, mDensityBar6);
                result = manualDensitySupportTable.get(MANUAL_DENSITY_DARK3);
                view_common.setButtonState(result, mDensityBackimg7, mDensityBackimg7);
                view_common.setImageViewState(result, mDensityBar7);

                // If the stored level is not one of the seven constants, setDensityButton hides
                // every bar and no level shows as selected until the user taps one.
                mDensity = mFaxSettingDataHolder.getSelectedManualDensityValue();
            } else {
                Log.i(TAG, "density is null");
            }

            // Initialize auto density
            List<AutoDensity> supportedAutoDensityList = mFaxSettingDataHolder.getSupportedAutoDensityList();
            // The same matching is done for the auto choice. The table keys are only ON and OFF,
            // so other AutoDensity values in the list are ignored. An empty list leaves
            // mAutoDensity null, and both auto buttons then do nothing.
            if (supportedAutoDensityList.size() != 0) {
                HashMap<AutoDensity, Boolean> autoDensitySupportTable = new HashMap<AutoDensity, Boolean>();
                autoDensitySupportTable.put(AutoDensity.ON, Boolean.valueOf(false));
                autoDensitySupportTable.put(AutoDensity.OFF, Boolean.valueOf(false));
                for (int i = 0; i < supportedAutoDensityList.size(); i++) {
                    for (AutoDensity density : autoDensitySupportTable.keySet()) {
                        if (supportedAutoDensityList.get(i).equals(density)) {
                            autoDensitySupportTable.put(density, Boolean.valueOf(true));
                            break;
                        }
                    }
                }

                // Each auto control is enabled from its own table entry, so a device that supports
                // only OFF gets an ON button set as unsupported.
                view_common.setButtonState(autoDensitySupportTable.get(AutoDensity.ON),
                        mDensityAutoOn, mDensityAutoOnButton);
                view_common.setButtonState(autoDensitySupportTable.get(AutoDensity.OFF),
                        mDensityAutoOff, mDensityAutoOffButton);

                mAutoDensity = mFaxSettingDataHolder.getSelectedAutoDensity();
            } else {
                Log.i(TAG, "auto_density is null");
            }

            // Runs after both selections are loaded, so the bar and radio markers match the stored
            // settings when the popup first appears.
            setDensityButton();

        } else {
            // ignore duplicate start
            Log.i(TAG, "[onCreate] duplicate start!");
        }
    }

    // close
    public void onClose() {
        // Safe to call repeatedly or without onCreate, because every view is null-checked. It also
        // runs after dismiss and releases what dismiss leaves behind.
        Log.i(TAG, "[onClose]");

        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mPopupWindow = null;
        }

        FaxViewCommon viewCommon = FaxViewCommon.getInstance();
        // Clears the status mask for the top button saved by setTopButton. If none was set, null
        // is passed.
        viewCommon.setFaxStatusMask(false, mTopButton);

        if (mDensityView != null) {
            mDensityView.setOnTouchListener(null);
            mDensityView = null;
        }

        if (mDensityOkButton != null) {
            mDensityOkButton.setOnClickListener(null);
            mDensityOkButton.setOnTouchListener(null);
            mDensityOkButton = null;
        }

        if (mDensityAutoOnButton != null) {
            mDensityAutoOnButton.setOnClickListener(null);
            mDensityAutoOnButton.setOnTouchListener(null);
            mDensityAutoOnButton = null;
        }

        if (mDensityAutoOffButton != null) {
            mDensityAutoOffButton.setOnClickListener(null);
            mDensityAutoOffButton.setOnTouchListener(null);
            mDensityAutoOffButton = null;
        }

        // The OK container and the bars had no listeners attached, so they only need their
        // references dropped.
        mDensityOk = null;

        if (mDensityAutoOn != null) {
            mDensityAutoOn.setAnimation(null);
            mDensityAutoOn = null;
        }

        if (mDensityAutoOff != null) {
            mDensityAutoOff.setAnimation(null);
            mDensityAutoOff = null;
        }

        mDensityBar1 = null;
        mDensityBar2 = null;
        mDensityBar3 = null;
        mDensityBar4 = null;
        mDensityBar5 = null;
        mDensityBar6 = null;
        mDensityBar7 = null;

        if (mDensityBackimg1 != null) {
            mDensityBackimg1.setOnClickListener(null);
            mDensityBackimg1.setOnTouchListener(null);
            mDensityBackimg1.setAnimation(null);
            mDensityBackimg1 = null;
        }

        if (mDensityBackimg2 != null) {
            mDensityBackimg2.setOnClickListener(null);
            mDensityBackimg2.setOnTouchListener(null);
            mDensityBackimg2.setAnimation(null);
            mDensityBackimg2 = null;
        }
        if (mDensityBackimg3 != null) {
            mDensityBackimg3.setOnClickListener(null);
            mDensityBackimg3.setOnTouchListener(null);
            mDensityBackimg3.setAnimation(null);
            mDensityBackimg3 = null;
        }
        if (mDensityBackimg4 != null) {
            mDensityBackimg4.setOnClickListener(null);
            mDensityBackimg4.setOnTouchListener(null);
            mDensityBackimg4.setAnimation(null);
            mDensityBackimg4 = null;
        }
        if (mDensityBackimg5 != null) {
            mDensityBackimg5.setOnClickListener(null);
            mDensityBackimg5.setOnTouchListener(null);
            mDensityBackimg5.setAnimation(null);
            mDensityBackimg5 = null;
        }
        if (mDensityBackimg6 != null) {
            mDensityBackimg6.setOnClickListener(null);
            mDensityBackimg6.setOnTouchListener(null);
            mDensityBackimg6.setAnimation(null);
            mDensityBackimg6 = null;
        }
        if (mDensityBackimg7 != null) {
            mDensityBackimg7.setOnClickListener(null);
            mDensityBackimg7.setOnTouchListener(null);
            mDensityBackimg7.setAnimation(null);
            mDensityBackimg7 = null;
        }

        // Clearing the pending picks discards any taps that were not confirmed, so a cancel path
        // that calls onClose directly leaves the holder untouched.
        mDensity = null;
        mAutoDensity = null;
        mTopButton = null;
        mFaxSettingDataHolder = null;

        // Clears the shared instance before the broadcast. The context is still held in this
        // object's field until the last line, which is why it is nulled only after sending.
        mInstance = null;

        if (mContext != null) {
            // Tells the activity the display can accept touches again. This broadcast is sent on
            // every close that has a context, whether or not anything was saved.
            mContext.sendBroadcast(new Intent("jp.co.velralio.advop.simplefax.activity.MainActivity.touchableDisplay"));
        }
        mContext = null;
    }

    // OK Button
    public void performOkay() {

        // Writes happen even when a value did not change. The update broadcast, however, depends
        // on the change flag. For example, stored level 0 and auto OFF with picks -1 and OFF give
        // changed true after the first block, so the broadcast is sent. Picks 0 and OFF give
        // false, so it is not sent.
        if (mDensity != null || mAutoDensity != null) {
            boolean changed = false;
            if (mDensity != null) {
                Integer oldDensity = mFaxSettingDataHolder.getSelectedManualDensityValue();
                mFaxSettingDataHolder.setSelectedManualDensityValue(mDensity);
                // Calling equals on the new value means a null stored level counts as changed.
                changed = !mDensity.equals(oldDensity);
            }
            if (mAutoDensity != null) {
                AutoDensity oldAutoDensity = mFaxSettingDataHolder.getSelectedAutoDensity();
                mFaxSettingDataHolder.setSelectedAutoDensity(mAutoDensity);
                // Short-circuit OR keeps a manual change from being cancelled by an unchanged auto
                // choice.
                changed = changed || !mAutoDensity.equals(oldAutoDensity);
            }
            if (changed) {
                // mContext is still set here because onClose, which nulls it, runs only
                // afterwards.
                mContext.sendBroadcast(new Intent("jp.co.velralio.advop.simplefax.UPDATE_JOB_SETTING"));
            }
        }

        // Closes in every case, including when both picks are null and nothing was written.
        onClose();
    }

    /**
     * Disable button
     */
    private void buttonDisabled() {
        if (mDensityBackimg1 != null) {
            mDensityBackimg1.setEnabled(false);
        }
        if (mDensityBackimg2 != null) {
            mDensityBackimg2.setEnabled(false);
        }
        if (mDensityBackimg3 != null) {
            mDensityBackimg3.setEnabled(false);
        }
        if (mDensityBackimg4 != null) {
            mDensityBackimg4.setEnabled(false);
        }
        if (mDensityBackimg5 != null) {
            mDensityBackimg5.setEnabled(false);
        }
        if (mDensityBackimg6 != null) {
            mDensityBackimg6.setEnabled(false);
        }
        if (mDensityBackimg7 != null) {
            mDensityBackimg7.setEnabled(false);
        }
        if (mDensityAutoOnButton != null) {
            mDensityAutoOnButton.setEnabled(false);
        }
        if (mDensityAutoOffButton != null) {
            mDensityAutoOffButton.setEnabled(false);
        }
        if (mDensityOkButton != null) {
            mDensityOkButton.setEnabled(false);
        }
    }

    @Override
    public void onClick(final View view) {
        int state;
        switch (view.getId()) {
        case R.id.ok_button:
            // Controls are disabled before the save and the close, so a second OK tap cannot run
            // performOkay again on fields onClose has already nulled.
            buttonDisabled();
            Buzzer.onBuzzer(0);
            performOkay();
            break;
        case R.id.fax_density_base_backimg1:
            // The buzzer sounds only when the tapped level differs from the current one and its
            // bar is hidden. For example, with mDensity at 0, the first tap on backimg1 buzzes and
            // sets -3, and a second tap finds -3 already selected with bar1 visible, so it stays
            // silent. The field is reassigned and the markers are redrawn either way.
            if (mDensity != null) {
                if (mDensityBar1 != null) {
                    state = mDensityBar1.getVisibility();
                    if (!mDensity.equals(MANUAL_DENSITY_LIGHT3) && state == View.GONE) {
                        Buzzer.onBuzzer(0);
                    }
                    mDensity = MANUAL_DENSITY_LIGHT3;
                    setDensityButton();
                }
            }
            break;
        case R.id.fax_density_base_backimg2:
            if (mDensity != null) {
                if (mDensityBar2 != null) {
                    state = mDensityBar2.getVisibility();
                    if (!mDensity.equals(MANUAL_DENSITY_LIGHT2) && state == View.GONE) {
                        Buzzer.onBuzzer(0);
                    }
                    mDensity = MANUAL_DENSITY_LIGHT2;
                    setDensityButton();
                }
            }
            break;
        case R.id.fax_density_base_backimg3:
            if (mDensity != null) {
                if (mDensityBar3 != null) {
                    state = mDensityBar3.getVisibility();
                    if (!mDensity.equals(MANUAL_DENSITY_LIGHT1) && state == View.GONE) {
                        Buzzer.onBuzzer(0);
                    }
                    mDensity = MANUAL_DENSITY_LIGHT1;
                    setDensityButton();
                }
            }
            break;
        case R.id.fax_density_base_backimg4:
            if (mDensity != null) {
                if (mDensityBar4 != null) {
                    state = mDensityBar4.getVisibility();
                    if (!mDensity.equals(MANUAL_DENSITY_NORMAL) && state == View.GONE) {
                        Buzzer.onBuzzer(0);
                    }
                    mDensity = MANUAL_DENSITY_NORMAL;
                    setDensityButton();
                }
            }
            break;
        case R.id.fax_density_base_backimg5:
            if (mDensity != null) {
                if (mDensityBar5 != null) {
                    state = mDensityBar5.getVisibility();
                    if (!mDensity.equals(MANUAL_DENSITY_DARK1) && state == View.GONE) {
                        Buzzer.onBuzzer(0);
                    }
                    mDensity = MANUAL_DENSITY_DARK1;
                    setDensityButton();
                }
            }
            break;
        case R.id.fax_density_base_backimg6:
            if (mDensity != null) {
                if (mDensityBar6 != null) {
                    state = mDensityBar6.getVisibility();
                    if (!mDensity.equals(MANUAL_DENSITY_DARK2) && state == View.GONE) {
                        Buzzer.onBuzzer(0);
                    }
                    mDensity = MANUAL_DENSITY_DARK2;
                    setDensityButton();
                }
            }
            break;
        case R.id.fax_density_base_backimg7:
            if (mDensity != null) {
                if (mDensityBar7 != null) {
                    state = mDensityBar7.getVisibility();
                    if (!mDensity.equals(MANUAL_DENSITY_DARK3) && state == View.GONE) {
                        Buzzer.onBuzzer(0);
                    }
                    mDensity = MANUAL_DENSITY_DARK3;
                    setDensityButton();
                }
            }
            break;
        case R.id.auto_on_button:
            // Buzzes only when the container's radio is not already selected. If the radio view is
            // missing, there is no buzz, but ON is still chosen and redrawn.
            if (mAutoDensity != null) {
                if (mDensityAutoOn != null) {
                    if (mDensityAutoOn
                            .findViewById(R.id.radio) != null) {
                        if (!mDensityAutoOn
                                .findViewById(R.id.radio).isSelected()) {
                            Buzzer.onBuzzer(0);
                        }
                    }
                    mAutoDensity = AutoDensity.ON;
                    setDensityButton();
                }
            }
            break;
        case R.id.auto_off_button:
            // Mirror of the ON case: OFF is chosen only when an auto value was loaded in onCreate
            // and the OFF container still exists.
            if (mAutoDensity != null) {
                if (mDensityAutoOff != null) {
                    if (mDensityAutoOff
                            .findViewById(R.id.radio) != null) {
                        if (!mDensityAutoOff
                                .findViewById(R.id.radio).isSelected()) {
                            Buzzer.onBuzzer(0);
                        }
                    }
                    mAutoDensity = AutoDensity.OFF;
                    setDensityButton();
                }
            }
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        FaxViewCommon.getInstance().onNopJob(event);
        return false;
    }

    /**
     * First hides all seven bars, then shows only the one that matches mDensity, so a stale marker
     * never survives a change. A null or unmatched value leaves all bars hidden.
     */
    private void setDensityButton() {

        if (mDensityBar1 != null) {
            mDensityBar1.setVisibility(View.GONE);
        }
        if (mDensityBar2 != null) {
            mDensityBar2.setVisibility(View.GONE);
        }
        if (mDensityBar3 != null) {
            mDensityBar3.setVisibility(View.GONE);
        }
        if (mDensityBar4 != null) {
            mDensityBar4.setVisibility(View.GONE);
        }
        if (mDensityBar5 != null) {
            mDensityBar5.setVisibility(View.GONE);
        }
        if (mDensityBar6 != null) {
            mDensityBar6.setVisibility(View.GONE);
        }
        if (mDensityBar7 != null) {
            mDensityBar7.setVisibility(View.GONE);
        }
        if (mDensity != null) {
            if (mDensity.equals(MANUAL_DENSITY_LIGHT3)) {
                if (mDensityBar1 != null) {
                    mDensityBar1.setVisibility(View.VISIBLE);
                }
            } else if (mDensity.equals(MANUAL_DENSITY_LIGHT2)) {
                if (mDensityBar2 != null) {
                    mDensityBar2.setVisibility(View.VISIBLE);
                }
            } else if (mDensity.equals(MANUAL_DENSITY_LIGHT1)) {
                if (mDensityBar3 != null) {
                    mDensityBar3.setVisibility(View.VISIBLE);
                }
            } else if (mDensity.equals(MANUAL_DENSITY_NORMAL)) {
                if (mDensityBar4 != null) {
                    mDensityBar4.setVisibility(View.VISIBLE);
                }
            } else if (mDensity.equals(MANUAL_DENSITY_DARK1)) {
                if (mDensityBar5 != null) {
                    mDensityBar5.setVisibility(View.VISIBLE);
                }
            } else if (mDensity.equals(MANUAL_DENSITY_DARK2)) {
                if (mDensityBar6 != null) {
                    mDensityBar6.setVisibility(View.VISIBLE);
                }
            } else if (mDensity.equals(MANUAL_DENSITY_DARK3)) {
                if (mDensityBar7 != null) {
                    mDensityBar7.setVisibility(View.VISIBLE);
                }
            }
        }
        // Marks the chosen side's button and radio as selected and clears the other side's. A
        // value that is neither ON nor OFF changes neither side.
        if ( mAutoDensity != null ) {
            if ( mAutoDensity.equals(AutoDensity.ON) ) {
                if ( mDensityAutoOn != null ) {
                    if ( mDensityAutoOn.findViewById(R.id.auto_on_button) != null) {
                        mDensityAutoOn.findViewById(R.id.auto_on_button).setSelected(true);
                    }
                    if ( mDensityAutoOn.findViewById(R.id.radio) != null) {
                        mDensityAutoOn.findViewById(R.id.radio).setSelected(true);
                    }
                }
                if ( mDensityAutoOff != null ) {
                    if ( mDensityAutoOff.findViewById(R.id.auto_off_button) != null) {
                        mDensityAutoOff.findViewById(R.id.auto_off_button).setSelected(false);
                    }
                    if ( mDensityAutoOff.findViewById(R.id.radio) != null) {
                        mDensityAutoOff.findViewById(R.id.radio).setSelected(false);
                    }
                }
            } else if ( mAutoDensity.equals(AutoDensity.OFF) ) {
                if ( mDensityAutoOn != null ) {
                    if ( mDensityAutoOn.findViewById(R.id.auto_on_button) != null) {
                        mDensityAutoOn.findViewById(R.id.auto_on_button).setSelected(false);
                    }
                    if ( mDensityAutoOn.findViewById(R.id.radio) != null) {
                        mDensityAutoOn.findViewById(R.id.radio).setSelected(false);
                    }
                }
                if ( mDensityAutoOff != null ) {
                    if ( mDensityAutoOff.findViewById(R.id.auto_off_button) != null) {
                        mDensityAutoOff.findViewById(R.id.auto_off_button).setSelected(true);
                    }
                    if ( mDensityAutoOff.findViewById(R.id.radio) != null) {
                        mDensityAutoOff.findViewById(R.id.radio).setSelected(true);
                    }
                }
            }
        }
    }
}
