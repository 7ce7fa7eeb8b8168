package jp.co.velralio.advop.simplefax.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import jp.co.velralio.advop.simplefax.application.AuthSettingDataHolder;
import jp.co.velralio.advop.simplefax.application.Buzzer;
import jp.co.velralio.advop.simplefax.application.FaxStateMachine;
import jp.co.velralio.advop.simplefax.application.JobSettingDataHolder;
import jp.co.velralio.advop.simplefax.application.SimpleFaxApplication;
import jp.co.velralio.advop.simplefax.view.FaxViewDialog;
import jp.co.velralio.advop.simplefax.view.FaxViewFlowAddrEdit;
import jp.co.velralio.advop.simplefax.view.FaxViewFlowAddrModify;
import jp.co.velralio.advop.simplefax.view.FaxViewFlowAllAddrConfirm;
import jp.co.velralio.advop.simplefax.view.FaxViewFlowDensity;
import jp.co.velralio.advop.simplefax.view.FaxViewFlowDocSettings;
import jp.co.velralio.advop.simplefax.view.FaxViewFlowFaxInputCircuit;
import jp.co.velralio.advop.simplefax.view.FaxViewFlowOther;
import jp.co.velralio.advop.simplefax.view.FaxViewFlowResolution;
import jp.co.velralio.advop.simplefax.view.FaxViewUpdateDensity;
import jp.co.velralio.advop.simplefax.view.FaxViewUpdateDestination;
import jp.co.velralio.advop.simplefax.view.FaxViewUpdateOriginal;
import jp.co.velralio.advop.simplefax.view.FaxViewUpdateResolution;
import jp.co.velralio.advop.simplefax.view.FaxViewUpdateScanSize;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServiceState;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServiceStateReason;

public class MainActivity extends AbstractActivity {
	private Context context;
	private SimpleFaxApplication mApplication;
	private AuthSettingDataHolder mAuthSettingDataHolder;
	private RelativeLayout mButtonDestinationAdd;
	private RelativeLayout mButtonDestinationApend;
	
	private RelativeLayout       mRootLayout;
	private Button               mButtonDensity;
	private Button               mButtonResolution;
	private Button               mButtonOriginalSide;
	private View                 mButtonDensityLayout;
	private View                 mButtonResolutionLayout;
	private View                 mButtonOriginalSideLayout;
	private RelativeLayout       mButtonOtherSetting;
	private RelativeLayout       mButtonReset;
	private boolean              mStartButtonEnabled;
	private FaxServiceState      mFaxState;
	private Set<FaxServiceStateReason>    mFaxStateReasonsSet;
	/**
	 * This field is volatile so a value written on another thread is seen by the checks here.
	 */
	private volatile boolean     mServiceReady;

	/**
	 * The reset in resetFcncShiftModeClear acts only at 3, and it is set back to 0 once that reset
	 * is done.
	 */
	private int mFcncShiftModeClearReset;
	
	private boolean mSettingButtonsEnabled;
	
	/**
	 * True only when no dialog or flow popup is open and at least one destination button is both
	 * visible and enabled.
	 */
	private boolean isTopShown() {
		boolean result = false;
		FaxViewDialog viewDialog = FaxViewDialog.getInstance();
		if (!viewDialog.isDialog()) {
			FaxViewFlowFaxInputCircuit addrModifyCircuit = FaxViewFlowFaxInputCircuit.getInstance();
			if (!addrModifyCircuit.isPopupWindow()) {
				FaxViewFlowAddrModify addrModify = FaxViewFlowAddrModify.getInstance();
				if (!addrModify.isPopupWindow()) {
					FaxViewFlowAddrEdit addrEdit = FaxViewFlowAddrEdit.getInstance();
					if (!addrEdit.isPopupWindow()) {
						FaxViewFlowAllAddrConfirm addrConf = FaxViewFlowAllAddrConfirm.getInstance();
						if (!addrConf.isPopupWindow()) {
							FaxViewFlowDensity viewDensity = FaxViewFlowDensity.getInstance();
							if (!viewDensity.isPopupWindow()) {
								FaxViewFlowResolution viewResolution = FaxViewFlowResolution.getInstance();
								if (!viewResolution.isPopupWindow()) {
									FaxViewFlowDocSettings viewDocSetting = FaxViewFlowDocSettings.getInstance();
									if (!viewDocSetting.isPopupWindow()) {
										FaxViewFlowOther viewOther = FaxViewFlowOther.getInstance();
										if (!viewOther.isPopupWindow()) {
											if (mButtonDestinationAdd.getVisibility() == View.VISIBLE && mButtonDestinationAdd.isEnabled()) {
												result = true;
											} else if (mButtonDestinationApend.getVisibility() == View.VISIBLE && mButtonDestinationApend.isEnabled()) {
												result = true;
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * True when the address-modify popup is open and neither a dialog nor the input-circuit popup
	 * is above it.
	 */
	private boolean isAddrConfimShown() {
		boolean result = false;
		FaxViewDialog viewDialog = FaxViewDialog.getInstance();
		if (!viewDialog.isDialog()) {
			FaxViewFlowFaxInputCircuit addrModifyCircuit = FaxViewFlowFaxInputCircuit.getInstance();
			if (!addrModifyCircuit.isPopupWindow()) {
				FaxViewFlowAddrModify addrModify = FaxViewFlowAddrModify.getInstance();
				if (addrModify.isPopupWindow()) {
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * The auto-reset timer restarts on every key event, before any filtering. An open
	 * address-modify popup gets the key first, then the top screen may turn a dial key into
	 * address entry.
	 */
	@Override
	public boolean dispatchKeyEvent (KeyEvent event) {
		boolean ret = true;
		
		mApplication.getAutoResetTimer().startTimer();

		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (mRootLayout.isEnabled() && getIsTouchable()) {
				if(isAddrConfimShown()) {
					FaxViewFlowAddrModify addrModify = FaxViewFlowAddrModify.getInstance();
					if(addrModify.dispatchKeyEvent(event)) {
						return ret;
					}
				}
				if(isTopShown() && !mApplication.getMachineStatus().getExtendedSecurity()) {
					int unicodeChar;
					int keyCode = event.getKeyCode();

					// The numpad Enter key is read as '#' and the numpad dot as '*', so both
					// keypad symbols can start address entry.
					if(event.getKeyCode() == KeyEvent.KEYCODE_NUMPAD_ENTER){		// Workaround"#"
						unicodeChar = '#';
					} else {
						unicodeChar = event.getUnicodeChar();
						if (unicodeChar == '.' && keyCode == KeyEvent.KEYCODE_NUMPAD_DOT) { // Workaround"*"
							unicodeChar = '*';
						}
					}

					// getUnicodeChar returns 0 for keys with no character, and 0 is not in this
					// string, so such keys fall through to normal handling.
					if ("0123456789*#-".indexOf(unicodeChar) != -1) {
						disableTouchDisplay(false);
						mApplication.setRequestCode(3000);
						Intent intent = new Intent(this, AddressActivity.class);
						Bundle bundle = new Bundle();
						bundle.putBoolean("extendedSecurity", false);
						// The raw key code and meta state are passed on so the address screen can
						// take the keystroke that opened it as its first input.
						bundle.putInt("keyCode", event.getKeyCode());
						bundle.putInt("keyMetaState", event.getMetaState());
						intent.putExtras(bundle);
						startActivityForResult(intent, 3000);
						return ret;
					}
				}
			}
			
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_MENU:
				// When no menu can be shown, the key is consumed with buzzer 1. Otherwise buzzer 0
				// sounds and the key continues to the default dispatch.
				if (!isShowMenu()) {
					Buzzer.onBuzzer(1);
					return ret;
				} else {
					Buzzer.onBuzzer(0);
				}
				break;
			default:
				break;
			}
		}

		// These navigation and editing keys are consumed on both down and up without reaching the
		// views, so ret stays true for them.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_FORWARD_DEL:
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_NUMPAD_ENTER:
		case KeyEvent.KEYCODE_PAGE_DOWN:
		case KeyEvent.KEYCODE_PAGE_UP:
		case KeyEvent.KEYCODE_MOVE_HOME:
		case KeyEvent.KEYCODE_MOVE_END:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_INSERT:
		case KeyEvent.KEYCODE_NUM_LOCK:
			break;
		default:
			ret = super.dispatchKeyEvent(event);
			break;
		}
		return ret;
	}
	
	@Override
	public void onBackPressed () {
		/*
		 * BackKey イベント処理を行う場合のみ TRUE が返ってくる
		 * BackKey イベント処理を行わない場合は FALSE を返す
		 * バックキーが無効の場合も FALSE を返す
		 */
		if (!mApplication.getConfigurationDataHolder().getEnableBackKey() || !dispatchBackKey()) {
			Buzzer.onBuzzer(1);
		}
	}


	/*
	 * BackKey イベント処理を行う場合のみ TRUE が返ってくる
	 * BackKey イベント処理を行わない場合は FALSE を返す
	 */
	private boolean dispatchBackKey () {
		// The first open dialog or popup found decides the result, in the same order as
		// isTopShown. Dialog codes 1 and 2 close with codes 6 and 8, and any other code is left
		// open.
		boolean result = true;
		
		FaxViewDialog viewDialog = FaxViewDialog.getInstance();
		if (viewDialog.isDialog()) {
			switch (viewDialog.getDialogCode()) {
			case 1:
				Buzzer.onBuzzer(0);
				viewDialog.onClose(6);
				break;
			case 2:
				Buzzer.onBuzzer(0);
				viewDialog.onClose(8);
				break;
			default:
				result = false;
				break;
			}
		} else {
			FaxViewFlowFaxInputCircuit addrModifyCircuit = FaxViewFlowFaxInputCircuit.getInstance();
			if (addrModifyCircuit.isPopupWindow()) {
				result = false;
			} else {
				FaxViewFlowAddrModify addrModify = FaxViewFlowAddrModify.getInstance();
				if (addrModify.isPopupWindow()) {
					Buzzer.onBuzzer(0);
					addrModify.onClose();
				} else {
					FaxViewFlowAddrEdit addrEdit = FaxViewFlowAddrEdit.getInstance();
					if (addrEdit.isPopupWindow()) {
						result = false;
					} else {
						FaxViewFlowAllAddrConfirm addrConf = FaxViewFlowAllAddrConfirm.getInstance();
						if (addrConf.isPopupWindow()) {
							result = false;
						} else {
							FaxViewFlowDensity viewDensity = FaxViewFlowDensity.getInstance();
							if (viewDensity.isPopupWindow()) {
								result = false;
							} else {
								FaxViewFlowResolution viewResolution = FaxViewFlowResolution.getInstance();
								if (viewResolution.isPopupWindow()) {
									result = false;
								} else {
									FaxViewFlowDocSettings viewDocSetting = FaxViewFlowDocSettings.getInstance();
									if (viewDocSetting.isPopupWindow()) {
										result = viewDocSetting.onClickBack();
									} else {
										FaxViewFlowOther viewOther = FaxViewFlowOther.getInstance();
										if (viewOther.isPopupWindow()) {
											result = viewOther.onClickBack();
										} else {
											result = false;
										}
									}
								}
							}
						}
					}
				}
			}
		}
		
		return result;
	}

	@Override
	public boolean dispatchTouchEvent (MotionEvent ev) {
		boolean ret = true;
		// The pointer-index bits are masked off so the touchable check treats secondary-pointer
		// events the same as primary ones.
		final int action = ev.getAction() & MotionEvent.ACTION_MASK;

		if (!getIsTouchable() ) {
			if ( action != MotionEvent.ACTION_UP) {
				return ret;
			} else {
				// While touch is blocked, every event except UP is dropped. UP is still delivered
				// as CANCEL so a view left in the pressed state releases without firing a click.
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
		}

		// In the INITIAL application state, touches are consumed and never reach any view.
		if (!FaxStateMachine.State.INITIAL.equals(mApplication.getStateMachine().getAplState()) ) {
			final List<Integer> actionList = Arrays.asList(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_MOVE);
			// This compares the unmasked action, so only these exact values restart the auto-reset
			// timer. Pointer-indexed multi-touch actions and CANCEL do not restart it.
			if (actionList.contains(ev.getAction())) {
				mApplication.getAutoResetTimer().startTimer();
			}
			ret = super.dispatchTouchEvent(ev);
		}
		return ret;
	}


	public void initSetting () {
		initSetting(true);
	}

	public void initSetting (boolean all_clear) {
		// 送信先情報を初期化する
		mApplication.getDestinationSettingHolder().initDestination();
		// 送信先Viewの情報を削除する
		clearDestination();

		// With all_clear false, only part of the job settings is reset and the destination
		// settings keep their current values. Destinations themselves are always cleared.
		if (all_clear) {
			// 各種設定を初期化する
			mApplication.getJobSettingHolder().resetCurrentSetting();
			mApplication.getDestinationSettingHolder().resetCurrentSetting();
		} else {
			// 各種設定を初期化する
			mApplication.getJobSettingHolder().resetPartOfCurrentSetting();
		}

		// Button labels are refreshed only for users who are not prohibited admins, but the
		// enabled states below are always recomputed.
		if (!mAuthSettingDataHolder.isProhibitedAdminUser()) {
			updateSettingButtons();
		}
		// 送信ボタンを更新する
		updateSettingButtonsEnabled();
		closeOptionsMenu();
		clearProgramMode();
	}
	
	private void updateDestinationView () {
		FaxViewUpdateDestination.getInstance().onChangeFax(null);
	}

	public void clearDestination () {
		FaxViewFlowAllAddrConfirm addr_confirm = FaxViewFlowAllAddrConfirm.getInstance();
		FaxViewUpdateDestination obj = FaxViewUpdateDestination.getInstance();

		if (addr_confirm.isPopupWindow()) {
			addr_confirm.onClose();
		}
		obj.refreshDestinationList();
	}
	
	private void closeSettingWindow () {
		Log.i("KF:AC:MainAct", "closeSettingWindow()");
		// ダイアログ画面を閉じる
		FaxViewDialog viewDialog = FaxViewDialog.getInstance();
		// A dialog with code 34 is left open by this close-all pass.
		if (viewDialog.isDialog() && viewDialog.getDialogCode() != 34) {
			viewDialog.onClose();
		}

		// 各画面を閉じる
		FaxViewFlowAllAddrConfirm addrConf = FaxViewFlowAllAddrConfirm.getInstance();
		if (addrConf.isPopupWindow()) {
			addrConf.onClose();
		}

		FaxViewFlowDensity viewDensity = FaxViewFlowDensity.getInstance();
		if (viewDensity.isPopupWindow()) {
			viewDensity.onClose();
		}

		FaxViewFlowResolution viewResolution = FaxViewFlowResolution.getInstance();
		if (viewResolution.isPopupWindow()) {
			viewResolution.onClose();
		}

		FaxViewFlowDocSettings viewDocSetting = FaxViewFlowDocSettings.getInstance();
		if (viewDocSetting.isPopupWindow()) {
			viewDocSetting.onClose();
		}

		FaxViewFlowOther viewOther = FaxViewFlowOther.getInstance();
		if (viewOther.isPopupWindow()) {
			viewOther.onClose();
		}

		// その他の遷移している処理が進行中であれば閉じる
		int code = mApplication.getRequestCode();
		// A non-zero request code means a child activity started for result is still open. It is
		// finished by that code, but the stored code is not cleared here.
		if (code != 0) {
			finishActivity(code);
			mApplication.setBackFromLegacyAcvitityName(this.getClass().getName());
		}
	}
	
	/*
	 *
	 * 各ダイアログの「OK」ボタンの処理
	 */
	private boolean closeSettingWindowByOkay () {
		boolean ret = true;
		FaxViewFlowAllAddrConfirm addrConf = FaxViewFlowAllAddrConfirm.getInstance();
		if (addrConf.isPopupWindow()) {
			ret &= addrConf.performOkay();
		}

		FaxViewFlowDensity viewDensity = FaxViewFlowDensity.getInstance();
		if (viewDensity.isPopupWindow()) {
			viewDensity.performOkay();
		}

		FaxViewFlowResolution viewResolution = FaxViewFlowResolution.getInstance();
		if (viewResolution.isPopupWindow()) {
			viewResolution.performOkay();
		}

		FaxViewFlowDocSettings viewDocSetting = FaxViewFlowDocSettings.getInstance();
		if (viewDocSetting.isPopupWindow()) {
			viewDocSetting.performOkay();
		}

		FaxViewFlowOther viewOther = FaxViewFlowOther.getInstance();
		if (viewOther.isPopupWindow()) {
			viewOther.performOkay();
		}
		return ret;
	}

	
	/**
	 * Each dialog activity is finished and its map entry is set to null rather than removed.
	 * Closing the auth-restrict dialog clears isAuthViewShow, which resetFcncShiftModeClear waits
	 * on.
	 */
	private void closeAllWindow () {
		Log.i("KF:AC:MainAct", "closeAllWindow()");
		// 設定画面を閉じる
		closeSettingWindow();

		// 子画面として開いているダイアログを閉じる
		Map<String, Activity> actMap = mApplication.getDialogActivityMap();
		if (actMap != null) {
			for (String key : actMap.keySet()) {
				Activity act = actMap.get(key);
				if (act != null) {
					if (FaxDialogActivity.ACTIVITY_NAME.equals(act.getComponentName().getClassName())) {
						((FaxDialogActivity)act).setParamAtFinish();
					}
					if(AuthRestrictDialogActivity.ACTIVITY_NAME.equals(act.getComponentName().getClassName())) {
						mAuthSettingDataHolder.isAuthViewShow = false;
					}
					
					act.finish();
					mApplication.setDialogActivity(key, null);
				}
			}
		}
	}

	private void resetFaxSettings () {
		runOnUiThread(new Runnable () {
			@Override
			public void run () {
				closeSettingWindow();
				initSetting();
			}
		});
	}
	

	public void resetFcncShiftModeClear () {
		// The reset runs only when the counter is exactly 3. While the auth view is showing it
		// returns without changes and leaves the counter at 3, so a later call retries.
		if (mFcncShiftModeClearReset == 3) {
			// 認証ダイアログ表示用のスレッドの処理が終わってから、各画面を閉じる
			if (!mAuthSettingDataHolder.isAuthViewShow) {
				Log.i("KF:AC:MainAct", "resetFcncShiftModeClear");
				// 各ダイアログを閉じる
				closeAllWindow();

				// In the INITIAL state, the settings are not reinitialised here.
				if (!FaxStateMachine.State.INITIAL.equals(mApplication.getStateMachine().getAplState())) {
					// 初期化処理
					initSetting();
				}
				// 認証設定情報を初期化する
				if(mApplication.getConfigurationDataHolder().getAuthenticationRequired()) {
					mAuthSettingDataHolder.isAuthRestrictChecked = false;
					mAuthSettingDataHolder.setUserCode(null);
					mAuthSettingDataHolder.setCurRestrictDevice(null);
					mApplication.getAuthDeviceDispInfo().requestDelete();
				}
				// The counter goes back to 0 only after the reset work has run.
				mFcncShiftModeClearReset = 0;
			}
		}
	}

	/**
	 * 各設定条件のボタン表示を更新する
	 * 
	 */
	private void updateSettingButtons () {
		Resources  resources  = getResources();
		JobSettingDataHolder faxJobSetting = mApplication.getJobSettingHolder();

		FaxViewUpdateDensity fax_view_update_density = FaxViewUpdateDensity.getInstance();
		fax_view_update_density.setActivity(this);
		fax_view_update_density.onChangeFax(faxJobSetting.getSelectedManualDensityValueText(resources));

		FaxViewUpdateScanSize fax_view_update_original_size = FaxViewUpdateScanSize.getInstance();
		fax_view_update_original_size.setActivity(this);
		fax_view_update_original_size.setContext(context);
		fax_view_update_original_size.onChangeFax(faxJobSetting.getSelectedOriginalSizeText(resources));

		FaxViewUpdateResolution fax_view_update_resolution = FaxViewUpdateResolution.getInstance();
		fax_view_update_resolution.setActivity(this);
		fax_view_update_resolution.setContext(context);
		fax_view_update_resolution.onChangeFax(faxJobSetting.getSelectedResolutionText(resources));

		FaxViewUpdateOriginal fax_view_update_original_side = FaxViewUpdateOriginal.getInstance();
		fax_view_update_original_side.setActivity(this);
		fax_view_update_original_side.setContext(context);
		fax_view_update_original_side.onChangeFax(faxJobSetting.getSelectedOriginalSideText(resources));
	}

	
	private void setSettingButtons (boolean setting) {
		mSettingButtonsEnabled = setting;
	}
	
	public void updateSettingButtonsEnabled() {
		// Fax counts as ready when the service is ready, or in MAINTENANCE with no fax job, or in
		// MAINTENANCE with reason OTHER or OFFHOOK. The reason set is read only when a fax job
		// exists, and it must then be non-null.
		boolean faxready = mServiceReady || 
				((FaxServiceState.MAINTENANCE.equals(mFaxState) && mApplication.getFaxJob() == null) ||
				 (FaxServiceState.MAINTENANCE.equals(mFaxState) && mFaxStateReasonsSet.contains(FaxServiceStateReason.OTHER)) ||
				 (FaxServiceState.MAINTENANCE.equals(mFaxState) && mFaxStateReasonsSet.contains(FaxServiceStateReason.OFFHOOK))) 
				? true : false;
		boolean enabled     = faxready && mSettingButtonsEnabled;
		// The other-settings button is shown only when preview or stamp options are supported. For
		// example, with 0 previews and 0 stamps it is GONE.
		boolean othervisible = (mApplication.getJobSettingHolder().getSupportedOriginalPreviewList().size() != 0
								||  mApplication.getJobSettingHolder().getSupportedScanStampList().size() != 0) ? true : false;
		
		setDestinationButton(enabled);
		
		// Density, resolution and original side stay usable whenever mStartButtonEnabled is set,
		// while other settings and reset follow enabled alone.
		mButtonDensity.setEnabled(mStartButtonEnabled || enabled);
		disableKey(mButtonDensityLayout, (mStartButtonEnabled || enabled));

		mButtonResolution.setEnabled(mStartButtonEnabled || enabled);
		disableKey(mButtonResolutionLayout, (mStartButtonEnabled || enabled));

		mButtonOriginalSide.setEnabled(mStartButtonEnabled || enabled);
		disableKey(mButtonOriginalSideLayout,(mStartButtonEnabled || enabled));

		mButtonOtherSetting.setEnabled(enabled);
		mButtonOtherSetting.setClickable(enabled);
		disableKey(mButtonOtherSetting, enabled);
		if (othervisible) {
			mButtonOtherSetting.setVisibility(View.VISIBLE);
		} else {
			// A view with a running animation keeps drawing after it is set to GONE, so the
			// animation is cleared first.
			if (mButtonOtherSetting.getAnimation() != null) {
				mButtonOtherSetting.clearAnimation();
			}
			mButtonOtherSetting.setVisibility(View.GONE);
		}

		// Start is enabled by mStartButtonEnabled, or by a ready service with at least one
		// destination.
		updateSettingStartButtonsEnabled(mStartButtonEnabled || (mServiceReady && mApplication.getDestinationSettingHolder().exists()) ? true : false);

		disableKey(mButtonReset, enabled);
	}


}
