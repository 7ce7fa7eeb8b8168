/*
 * Shows a popup where the user picks one of three fax resolutions (standard, detail, super fine)
 * and saves the choice to the job settings. A single shared instance comes from getInstance;
 * onCreate inflates and shows the popup, wires the listeners, enables only the rows the settings
 * holder lists as supported, and copies the saved resolution into a working field. Resolution taps
 * change only that working value and redraw the row selection. OK writes the value back through
 * performOkay, which then calls onClose to tear down the popup, listeners and shared instance.
 * Touches are forwarded to FaxViewCommon.onNopJob and never consumed.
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
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.List;

import jp.co.velralio.advop.simplefax.R;
import jp.co.velralio.advop.simplefax.application.Buzzer;
import jp.co.velralio.advop.simplefax.application.JobSettingDataHolder;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxResolution;

public class FaxViewFlowResolution implements View.OnClickListener, View.OnTouchListener {
	private static final String TAG = "KF:VW:VwFlwReso";
	/**
	 * Shared instance; onClose sets it back to null, so the next getInstance call builds a fresh
	 * object.
	 */
	private static FaxViewFlowResolution mInstance = null;

	private Context mContext = null;
	private JobSettingDataHolder mFaxSettingDataHolder = null;
	/**
	 * Working copy of the resolution while the popup is open. It stays null when the supported
	 * list is empty, and then taps and OK leave the saved setting unchanged.
	 */
	private FaxResolution mResolution = null;
	/**
	 * Passed to setFaxStatusMask(false, ...) on close. Because setTopButton ignores null, a
	 * non-null value set earlier is kept until onClose clears it.
	 */
	private Object mTopButton = null;

	private RelativeLayout mResolutionOk = null;
	private View mResolutionView = null;
	private RelativeLayout mResolutionStandard = null;
	private RelativeLayout mResolutionDetail = null;
	private RelativeLayout mResolutionSuperFine = null;
	private PopupWindow mPopupWindow = null;

	private Button mResolutionOkButton = null;
	private Button mResolutionStandardButton = null;
	private Button mResolutionDetailButton = null;
	private Button mResolutionSuperFineButton = null;

	/**
	 * Lazily creates the instance on first use, or again after onClose has cleared it.
	 */
	public static FaxViewFlowResolution getInstance() {
		if (mInstance == null) {
			setInstance(new FaxViewFlowResolution());
		}
		return mInstance;
	}

	public static void setInstance(FaxViewFlowResolution mInstance) {
		FaxViewFlowResolution.mInstance = mInstance;
	}

	public void setTopButton(Object obj) {
		if (obj != null) {
			mTopButton = obj;
		}
	}

	/**
	 * True from onCreate until dismiss or onClose drops the popup reference.
	 */
	public boolean isPopupWindow() {
		return (mPopupWindow == null) ? false : true;
	}

	/**
	 * Unlike onClose, this only hides the popup and keeps the listeners, fields and shared
	 * instance. The reference is cleared only if the popup was showing.
	 */
	public void dismiss() {
		Log.i(TAG, "[dismiss]");

		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
	}

	/**
	 * Called first in the OK path so none of the four buttons can start another action while the
	 * choice is being saved.
	 */
	private void buttonDisabled() {
		if (mResolutionStandardButton != null) {
			mResolutionStandardButton.setEnabled(false);
		}
		if (mResolutionDetailButton != null) {
			mResolutionDetailButton.setEnabled(false);
		}
		if (mResolutionSuperFineButton != null) {
			mResolutionSuperFineButton.setEnabled(false);
		}
		if (mResolutionOkButton != null) {
			mResolutionOkButton.setEnabled(false);
		}
	}

	public void onCreate(Context context) {
		Log.i(TAG, "[onCreate]");
		

		// A second onCreate while a popup already exists returns early, which keeps one popup and
		// one set of listeners.
		if (mPopupWindow != null) {
			Log.i(TAG, "[onCreate] duplicate start!");
			return;
		}

		mContext = context;
		FaxViewCommon faxViewCommon = FaxViewCommon.getInstance();
		mFaxSettingDataHolder = faxViewCommon.getFaxApplication().getJobSettingHolder();

		// Inflating resolution view of list to Resolution screen.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mResolutionView = inflater.inflate(R.layout.main_resolution, null);
		// The popup has a fixed size of 1024 by 600 pixels.
		mPopupWindow = new FaxViewPopupWindow(mResolutionView, 1024, 600);
		mPopupWindow.setAnimationStyle(R.style.AnimationPopupWindow);
		// Add Popupwindow to base screen.
		mPopupWindow.showAtLocation(mResolutionView, Gravity.TOP, 0, 0);
		// Setting to enable touch on everywhere in popup.
		mResolutionView.setOnTouchListener(this);
		// Each row is a layout that holds a button and a view with id radio. Rows are kept so
		// lookups stay scoped to one row, since every row uses the same radio id.
		mResolutionOk = (RelativeLayout) mResolutionView.findViewById(R.id.fax_resolution_base_ok);
		// Set OK button on Ok layout.
		mResolutionOkButton = (Button) mResolutionOk.findViewById(R.id.ok_button);
		mResolutionOkButton.setOnClickListener(this);
		mResolutionOkButton.setOnTouchListener(this);

		// Standard resolution layout and button.
		mResolutionStandard = (RelativeLayout) mResolutionView.findViewById(R.id.fax_resolution_base_standard);
		mResolutionStandardButton = (Button) mResolutionStandard.findViewById(R.id.standard_button);
		mResolutionStandardButton.setOnClickListener(this);
		mResolutionStandardButton.setOnTouchListener(this);

		// Detail resolution layout and button.
		mResolutionDetail = (RelativeLayout) mResolutionView.findViewById(R.id.fax_resolution_base_detail);
		mResolutionDetailButton = (Button) mResolutionDetail.findViewById(R.id.detail_button);
		mResolutionDetailButton.setOnClickListener(this);
		mResolutionDetailButton.setOnTouchListener(this);

		// Super fine resolution layout and button.
		mResolutionSuperFine = (RelativeLayout) mResolutionView.findViewById(R.id.fax_resolution_base_super_fine);
		mResolutionSuperFineButton = (Button) mResolutionSuperFine.findViewById(R.id.super_fine_button);
		mResolutionSuperFineButton.setOnClickListener(this);
		mResolutionSuperFineButton.setOnTouchListener(this);

		// The list must be non-null, because its size is read without a check.
		List<FaxResolution> resolutions = mFaxSettingDataHolder.getSupportedResolutionList();

		if (resolutions.size() != 0) {
			// All three resolutions start as unsupported and are marked true only when the list
			// contains them. For example, [STANDARD, SUPER_FINE] leaves DETAIL false, so false is
			// passed for the detail row.
			HashMap<FaxResolution, Boolean> table = new HashMap<FaxResolution, Boolean>();
			table.put(FaxResolution.STANDARD, false);
			table.put(FaxResolution.DETAIL, false);
			table.put(FaxResolution.SUPER_FINE, false);

			// List entries that are not one of the three keys match nothing and are ignored.
			// Duplicates just set the same key to true again.
			for (int i = 0; i < resolutions.size(); ++i) {
				for (FaxResolution r : table.keySet()) {
					if (resolutions.get(i).equals(r)) {
						table.put(r, true);
						break;
					}
				}
			}

			faxViewCommon.setButtonState(table.get(FaxResolution.STANDARD), mResolutionStandard, mResolutionStandardButton);
			faxViewCommon.setButtonState(table.get(FaxResolution.DETAIL), mResolutionDetail, mResolutionDetailButton);
			faxViewCommon.setButtonState(table.get(FaxResolution.SUPER_FINE), mResolutionSuperFine,	mResolutionSuperFineButton);

			// The saved resolution is read only here. After that the popup edits mResolution, and
			// the holder changes only on OK.
			mResolution = mFaxSettingDataHolder.getSelectedResolution();
		} else {
			Log.i(TAG, "resolution is null");
		}
		// Draws the initial selection. In the empty-list case mResolution is null, so nothing is
		// marked.
		setResolutionButton();
	}

	/**
	 * Tears down in order: hides the popup, clears the status mask using mTopButton, detaches
	 * listeners, drops view references, resets the shared instance, and broadcasts that the
	 * display is touchable. mContext is nulled last because the broadcast needs it.
	 */
	public void onClose() {
		Log.i(TAG, "[onClose]");

		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}

		FaxViewCommon faxViewCommon = FaxViewCommon.getInstance();
		faxViewCommon.setFaxStatusMask(false, mTopButton);
		
		if (mResolutionView != null) {
			mResolutionView.setOnTouchListener(null);
			mResolutionView = null;
		}

		if (mResolutionOkButton != null) {
			mResolutionOkButton.setOnClickListener(null);
			mResolutionOkButton.setOnTouchListener(null);
			mResolutionOkButton = null;
		}
		if (mResolutionStandardButton != null) {
			mResolutionStandardButton.setOnClickListener(null);
			mResolutionStandardButton.setOnTouchListener(null);
			mResolutionStandardButton = null;
		}
		if (mResolutionDetailButton != null) {
			mResolutionDetailButton.setOnClickListener(null);
			mResolutionDetailButton.setOnTouchListener(null);
			mResolutionDetailButton = null;
		}
		if (mResolutionSuperFineButton != null) {
			mResolutionSuperFineButton.setOnClickListener(null);
			mResolutionSuperFineButton.setOnTouchListener(null);
			mResolutionSuperFineButton = null;
		}

		mResolutionOk = null;
		if(mResolutionStandard != null) {
			mResolutionStandard.setAnimation(null);
			mResolutionStandard = null;
		}
		if(mResolutionDetail != null){
			mResolutionDetail.setAnimation(null);
			mResolutionDetail = null;
		}
		if (mResolutionSuperFine != null) {
			mResolutionSuperFine.setAnimation(null);
			mResolutionSuperFine = null;
		}
		

		mResolution = null;

		mTopButton = null;
		mFaxSettingDataHolder = null;
		
		// Clearing the shared instance means any later getInstance starts with empty state.
		mInstance = null;
		if (mContext != null) {
			mContext.sendBroadcast(new Intent("jp.co.velralio.advop.simplefax.activity.MainActivity.touchableDisplay"));
		}
		mContext = null;
	}

	// Save the selected resolution; if it changed, notify that the job setting was updated.
	public void performOkay() {
		if (mResolution != null) {
			// The old value is read before the overwrite so it can be compared afterwards. For
			// example, DETAIL before and STANDARD chosen sends UPDATE_JOB_SETTING, while choosing
			// DETAIL again sends nothing.
			FaxResolution beforeResolution = mFaxSettingDataHolder.getSelectedResolution();
			mFaxSettingDataHolder.setSelectedResolution(mResolution);
			
			if(!beforeResolution.equals(mResolution)) {
				mContext.sendBroadcast(new Intent("jp.co.velralio.advop.simplefax.UPDATE_JOB_SETTING"));
			}
		}
		// Runs even when nothing was selected, so OK always closes the popup.
		onClose();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// Disables the buttons, sounds the buzzer, then saves and closes in that order.
			case R.id.ok_button: {
				buttonDisabled();
				Buzzer.onBuzzer(0);
				performOkay();
				break;
			}
			case R.id.standard_button: {
				// Tapping the row that is already selected does nothing, with no buzzer and no
				// redraw.
				if (mResolutionStandard != null && mResolutionStandard.findViewById(R.id.radio) != null && mResolutionStandard.findViewById(R.id.radio).isSelected()) {
					break;
				}

				Buzzer.onBuzzer(0);
				// Changes the value only when a working value exists, so an empty supported list
				// never creates a selection here.
				if (mResolution != null) {
					mResolution = FaxResolution.STANDARD;
				}
				setResolutionButton();
				break;
			}
			case R.id.detail_button: {
				if (mResolutionDetail != null && mResolutionDetail.findViewById(R.id.radio) != null && mResolutionDetail.findViewById(R.id.radio).isSelected()) {
					break;
				}
				Buzzer.onBuzzer(0);
				if (mResolution != null){
					mResolution = FaxResolution.DETAIL;
				}
				setResolutionButton();
				break;
			}
			case R.id.super_fine_button: {
				if (mResolutionSuperFine != null && mResolutionSuperFine.findViewById(R.id.radio) != null && mResolutionSuperFine.findViewById(R.id.radio).isSelected()) {
					break;
				}

				Buzzer.onBuzzer(0);
				if (mResolution != null) {
					mResolution = FaxResolution.SUPER_FINE;
				}

				setResolutionButton();
				break;
			}
			default: {
				break;
			}
		}
	}

	/**
	 * Marks the button and radio of the row that matches mResolution as selected and clears the
	 * other two rows. It does nothing if mResolution or any row layout is null, or if the value is
	 * not one of the three resolutions.
	 */
	private void setResolutionButton() {
		if (mResolution != null && mResolutionStandard != null && mResolutionDetail != null && mResolutionSuperFine != null) {
			if (mResolution.equals(FaxResolution.STANDARD)) {
				if (mResolutionStandard.findViewById(R.id.standard_button) != null) {
					mResolutionStandard.findViewById(R.id.standard_button).setSelected(true);
				}
				if (mResolutionStandard.findViewById(R.id.radio) != null) {
					mResolutionStandard.findViewById(R.id.radio).setSelected(true);
				}
				if (mResolutionDetail.findViewById(R.id.detail_button) != null) {
					mResolutionDetail.findViewById(R.id.detail_button).setSelected(false);
				}
				if (mResolutionDetail.findViewById(R.id.radio) != null) {
					mResolutionDetail.findViewById(R.id.radio).setSelected(false);
				}
				if (mResolutionSuperFine.findViewById(R.id.super_fine_button) != null) {
					mResolutionSuperFine.findViewById(R.id.super_fine_button).setSelected(false);
				}
				if (mResolutionSuperFine.findViewById(R.id.radio) != null) {
					mResolutionSuperFine.findViewById(R.id.radio).setSelected(false);
				}
			} else if (mResolution.equals(FaxResolution.DETAIL)) {
				if (mResolutionStandard.findViewById(R.id.standard_button) != null) {
					mResolutionStandard.findViewById(R.id.standard_button).setSelected(false);
				}
				if (mResolutionStandard.findViewById(R.id.radio) != null) {
					mResolutionStandard.findViewById(R.id.radio).setSelected(false);
				}
				if (mResolutionDetail.findViewById(R.id.detail_button) != null) {
					mResolutionDetail.findViewById(R.id.detail_button).setSelected(true);
				}
				if (mResolutionDetail.findViewById(R.id.radio) != null) {
					mResolutionDetail.findViewById(R.id.radio).setSelected(true);
				}
				if (mResolutionSuperFine.findViewById(R.id.super_fine_button) != null) {
					mResolutionSuperFine.findViewById(R.id.super_fine_button).setSelected(false);
				}
				if (mResolutionSuperFine.findViewById(R.id.radio) != null) {
					mResolutionSuperFine.findViewById(R.id.radio).setSelected(false);
				}
			} else if (mResolution.equals(FaxResolution.SUPER_FINE)) {
				if (mResolutionStandard.findViewById(R.id.standard_button) != null) {
					mResolutionStandard.findViewById(R.id.standard_button).setSelected(false);
				}
				if (mResolutionStandard.findViewById(R.id.radio) != null) {
					mResolutionStandard.findViewById(R.id.radio).setSelected(false);
				}
				if (mResolutionDetail.findViewById(R.id.detail_button) != null) {
					mResolutionDetail.findViewById(R.id.detail_button).setSelected(false);
				}
				if (mResolutionDetail.findViewById(R.id.radio) != null) {
					mResolutionDetail.findViewById(R.id.radio).setSelected(false);
				}
				if (mResolutionSuperFine.findViewById(R.id.super_fine_button) != null) {
					mResolutionSuperFine.findViewById(R.id.super_fine_button).setSelected(true);
				}
				if (mResolutionSuperFine.findViewById(R.id.radio) != null) {
					mResolutionSuperFine.findViewById(R.id.radio).setSelected(true);
				}
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent e) {
		// Every touch event on the popup and its buttons is passed to onNopJob. Returning false
		// lets the normal click handling still run.
		FaxViewCommon faxViewCommon = FaxViewCommon.getInstance();
		faxViewCommon.onNopJob(e);
		return false;
	}
}
