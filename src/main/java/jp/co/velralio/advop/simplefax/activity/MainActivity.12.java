package jp.co.velralio.advop.simplefax.activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.Handler;
import android.util.Log;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import jp.co.velralio.advop.simplefax.application.AuthSettingDataHolder;
import jp.co.velralio.advop.simplefax.application.Buzzer;
import jp.co.velralio.advop.simplefax.application.ConfigurationDataHolder;
import jp.co.velralio.advop.simplefax.application.FaxStateMachine;
import jp.co.velralio.advop.simplefax.application.ProgramCache;
import jp.co.velralio.advop.simplefax.application.SimpleFaxApplication;
import jp.co.velralio.advop.simplefax.resources.common.Message;
import jp.co.velralio.advop.simplefax.view.FaxViewDialog;
import jp.co.velralio.advop.ssdk.function.common.impl.AsyncConnectState;
import jp.co.velralio.advop.ssdk.function.common.impl.AutoResetTimer;
import jp.co.velralio.advop.ssdk.function.common.impl.ProgramInfoException;
import jp.co.velralio.advop.ssdk.function.common.impl.ProgramInfoManager;
import jp.co.velralio.advop.ssdk.function.common.impl.ResetJobSettingEventListener;
import jp.co.velralio.advop.ssdk.function.common.impl.ResetTimerEventListener;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationSetting;
import jp.co.velralio.ssdk.sample.wrapper.common.GenericJsonDecoder;

public class MainActivity extends AbstractActivity {

	/**
	 * Lock held while the important-message dialog and status display are checked, so this class's
	 * own checks do not interleave.
	 */
	public static Object errorInfoLock = new Object();
	private Handler mHandler;
	private SimpleFaxApplication mApplication;
	private boolean mLoaded;
	private ConditionVariable mConnectState;
	private int mSaveProgramNo;
	private String mSaveProgramName;

	// flag after falling service
	private boolean mServiceInitTaskFail;

	private boolean mAppResetFlag;
	private AuthSettingDataHolder mAuthSettingDataHolder;

	boolean mReserveRestAuthRestrictFaxFuncFlag;
	boolean mReserveRecheckAuthRestrictFaxFuncFlag;

	/**
	 * displayDialogType 0 means no dialog; 19 marks a failed program load, sent with programNo 0
	 * and null params.
	 */
	public class FaxServiceInitTaskResult {
		public int displayDialogType;
		public int programNo;
		public Bundle programParams;

		public FaxServiceInitTaskResult(int displayDialogType, int programNo, Bundle programParams) {
			this.displayDialogType = displayDialogType;
			this.programNo = programNo;
			this.programParams = programParams;

		}
	}

	class FaxServiceInitTask extends AsyncTask<Intent, Void, FaxServiceInitTaskResult> {
		Map<String, Object> jobSetting = null;
		Map<String, Object> destSetting = null;
		FaxGetRestrictTask restrictTask = new FaxGetRestrictTask();
		/**
		 * Read inside the Runnable posted to mHandler; volatile makes a write from another thread
		 * visible there.
		 */
		volatile Integer restrictResult = null;
		AsyncConnectState addListenerResultCode = null;
		private int addListenerResultType = 2;
		private String mSaveRestrictPanelInfo = null;
		public FaxRestThread mFaxRestThread = new FaxRestThread();
		public SystemRestThread mSystemRestThread = new SystemRestThread();
		private boolean isPanelStateOFF = false;

		// Set by cancel(boolean, boolean); when true, onPostExecute does nothing.
		private boolean mIsShutdownReady = false;

		/**
		 * The early returns run in this order: shutdown, panel off, fax link failure, auth
		 * restriction, listener disconnect. Each except shutdown sets mServiceInitTaskFail and
		 * skips screen setup and mLoaded.
		 */
		@Override
		protected void onPostExecute(FaxServiceInitTaskResult result) {
			Log.i("KF:AC:MainAct", "FaxServiceInitTask.onPostExecute()");
			// Cancelled for shutdown: return immediately.
			if (mIsShutdownReady) {
				Log.i("KF:AC:MainAct", "didn't run onPostExecute because of isShutdownReady.");
				return;
			}

			// Life and death monitor function of PANEL
			if (result == null && isPanelStateOFF) {
				mServiceInitTaskFail = true;
				return;
			}

			// No state change check when offline failover.
			if (mFaxRestThread.isFaxLinkErrorFailture()) {
				String faxLinkMsgId = mFaxRestThread.getFaxLinkErrorMessage();
				Map<String, String> faxLinkAdditionalInfo = mFaxRestThread.getFaxLinkAdditionalInfo();
				synchronized (errorInfoLock) {
					if (faxLinkMsgId == null) {
						faxLinkMsgId = "msg_fax_coop_error_connect";
					}
					Message message = null;
					if (mApplication.checkBuzzerAlertMessage(faxLinkMsgId)) {
						message = new Message(faxLinkMsgId, faxLinkAdditionalInfo, 1, true);
					} else {
						message = new Message(faxLinkMsgId, faxLinkAdditionalInfo, 1, false);
					}
					if (mApplication.checkImportantMessage(message)) {
						mApplication.checkDialogDisp(message, 1);
						mApplication.checkStatusDisp();
						// Clears the current important message once it has been shown, so it is
						// not raised twice.
						mApplication.setCurrentImportantMessage(null);
					}
				}

				// Closing the ConditionVariable makes later block() calls wait until it is opened
				// again.
				mConnectState.close();
				mServiceInitTaskFail = true;
				return;
			}

			// IS_FAX_AVAILABLE,Authentication for support,You can reduce checking status except for administrator
			if (AuthSettingDataHolder.getDataAuthState("IS_FAX_AVAILABLE").equals("false") || mAuthSettingDataHolder.isProhibitedAdminUser()) {
				// A machine administrator passes this restriction and continues to normal startup.
				if (!mAuthSettingDataHolder.isMachineAdministrator()) {
					Log.i("KF:AC:MainAct", "Restricted with AuthState.#2");
					mAuthSettingDataHolder.isAuthChecked = true;
					authLimitFaxFunc();
					mServiceInitTaskFail = true;
					return;
				}
			}

			if (result == null && AsyncConnectState.STATE.DISCONNECTED.equals(addListenerResultCode.getState())) {
				mApplication.setApliError(addListenerResultType);
				mServiceInitTaskFail = true;
				return;
			}

			// onPostExecute is always run with UI thread.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					if (!mAuthSettingDataHolder.isAuthChecked) {
						mAuthSettingDataHolder.isAuthChecked = true;
						authLimitFaxFunc();
					}

					if (!mAuthSettingDataHolder.isAuthViewShow && restrictResult != null) {
						restrictTask.postExecute(restrictResult);
					} else if (mSaveRestrictPanelInfo != null) {
						showRestrictDialog(mSaveRestrictPanelInfo, false);
					}
					mSaveRestrictPanelInfo = null;
				}
			});
			super.onPostExecute(result);
			updateSettingButtons();
			updateDestinationView();

			Integer result_num = mApplication.getNotifyForegroundAppResult();
			// Only 0, -4 and -5 count as success; null or any other code shows the error and
			// suppresses the result dialog.
			if (result_num == null
					|| (!(result_num == 0) && !(result_num == -4)
							&& !(result_num == -5))) {
				mApplication.showNotifyForegroundAppActErrorMessage(result_num);
			} else {
				if (result != null && result.displayDialogType != 0) {
					FaxViewDialog d = FaxViewDialog.getInstance();
					d.show(result.displayDialogType);
					d.setListener(null);
					// A load failure (19) leaves mAppResetFlag as it is; any other result dialog
					// clears it.
					if (result.displayDialogType != 19) {
						mAppResetFlag = false;
					}
				}
			}

			// update program name for listed
			if (result != null && result.programParams != null) {
				int programNo = result.programNo;
				String programName = result.programParams.getString("INFO_NAME");
				setupProgramMode(programNo, programName);
				mAppResetFlag = false;
			} else if (mSaveProgramName != null) {
				setupProgramMode(mSaveProgramNo, mSaveProgramName);
				mAppResetFlag = false;
			}

			mApplication.getSystemEventReceiver().reqPowerModeAct();
			mApplication.getAutoResetTimer().startTimer();
			synchronized (errorInfoLock) {
				mApplication.checkStatusDisp();
			}
			// Set before appResetFromFaxServiceAttributeUpdate so that call sees the screen as
			// loaded.
			mLoaded = true;

			appResetFromFaxServiceAttributeUpdate();

			mApplication.getStateMachine().procFaxEvent(FaxStateMachine.FaxEvent.ACTIVITY_BOOT_COMPLETED);
            Log.i("JobId", "onPostExecute" + mApplication.getFaxJobId());
			// A pending job id starts the job directly; otherwise job settings are reset once when
			// the init flag is set.
			if (mApplication.getFaxJobId() != null) {
				FaxStateMachine.FaxEvent startevent = FaxStateMachine.FaxEvent.REQUEST_JOB_START;
				mApplication.getStateMachine().procFaxEvent(startevent, Integer.valueOf(2));
			} else if (mApplication.getInitJobSettingFlag()) {
				ConfigurationDataHolder config = mApplication.getConfigurationDataHolder();
				if (config != null) {
					MainActivity.this.initSetting(config.getResetJobSettings());
				}
				mApplication.initJobSetting();
			}

			int errCode = mApplication.getSaveErrorDialogCode();
			if (errCode != 0) {
				FaxViewDialog d = FaxViewDialog.getInstance();
				d.show(errCode);
				d.setListener(null);
			}

			updateSettingButtonsEnabled();

			Log.i("KF:AC:MainAct", "Top display completion");
		}

		/**
		 * Returns null if the task is cancelled while destinations are resolved. Result codes: 33
		 * both job and destination failed, 32 job only, 23 destination only. With no INFO_ADDRESS,
		 * retDestSetting stays false, so 23 or 33 is reported.
		 */
		private FaxServiceInitTaskResult loadProgram(int programNo, AsyncTask<?, ?, ?> task) {
			Log.i("KF:AC:MainAct", "Load program");
			FaxServiceInitTaskResult result;
			Bundle programParams;
			try {
				ProgramInfoManager piManager = mApplication.getProgramInfoManager();
				piManager.open();
				programParams = piManager.getParams(programNo);
				String programName = programParams.getString("INFO_NAME");
				piManager.close();

				boolean retJobSetting = true;
				boolean retDestSetting = false;
				int dialogType = 0;

				// job setting
				String strJobSetting = programParams.getString("INFO_DATA");
				if (strJobSetting == null) {
					throw new ProgramInfoException(-99, "Can't get job settings");
				}
				Map<String, Object> jobSetting = GenericJsonDecoder.decodeToMap(strJobSetting);
				retJobSetting = mApplication.getJobSettingHolder().updateSettingData(jobSetting);
				String generationNum = mApplication.getAddressStatusDataHolder().getGenerationNum();

				// destination information
				String strDestSetting = programParams.getString("INFO_ADDRESS");
				if (strDestSetting != null) {
					Map<String, Object> destSetting = GenericJsonDecoder.decodeToMap(strDestSetting);
					DestinationSetting dest = new DestinationSetting();
					retDestSetting = mApplication.getDestinationSettingHolder().getSettingDataFromMap(destSetting, dest, task);

					// If Canceled 
					if (task.isCancelled()) {
						return null;
					}

					// Keeps the map conversion result alone, before it is combined with the holder
					// update, as the cache's destination flag.
					boolean useCacheDestination = retDestSetting;
					retDestSetting &= mApplication.getDestinationSettingHolder().updateSettingData(dest, false);
					int destNum = mApplication.getDestinationSettingHolder().getDestinationNum();

					// create programCache.
					if (destNum < 150) {
						Log.i("KF:AC:MainAct", "Cache program");
						DestinationSetting cacheSetting = new DestinationSetting();

						copyDestinationSetting(dest, cacheSetting);

						ProgramCache program = new ProgramCache(programName, generationNum, jobSetting, cacheSetting, useCacheDestination);
						mApplication.getProgramCacheManager().set(programNo, program);
					}
				}

				if (!retJobSetting && !retDestSetting) {
					dialogType = 33;
				} else if (!retJobSetting) {
					dialogType = 32;
				} else if (!retDestSetting) {
					dialogType = 23;
				}
				if (dialogType != 0) {
					Buzzer.onBuzzer(1);
				}
				Log.i("KF:AC:MainAct", "Load program Success");
				result = new FaxServiceInitTaskResult(dialogType, programNo, programParams);
			} catch (ProgramInfoException e) {
				Buzzer.onBuzzer(1);
				e.printStackTrace();
				Log.i("KF:AC:MainAct", "Load program Failure");
				// Any ProgramInfoException, including a missing INFO_DATA, becomes dialog 19 with
				// no program params.
				result = new FaxServiceInitTaskResult(19, 0, null);
			}
			return result;
		}

		/**
		 * An interrupt ends the wait early and is only logged.
		 */
		private void sleep(long time) {
			try {
				Thread.sleep(time);
			} catch (InterruptedException e) {
				Log.w("KF:AC:MainAct", "", e);
			}
		}

		/**
		 * Stops both REST threads and leaves program mode, since onPostExecute will not run after
		 * cancellation.
		 */
		@Override
		protected void onCancelled() {
			Log.i("KF:AC:MainAct", "FaxServiceInitTask.onCancelled()");
			super.onCancelled();
			mFaxRestThread.cancel();
			mSystemRestThread.cancel();

			clearProgramMode();
		}

		public void cancel(boolean mayInterruptIfRunning, boolean isShutdownReady) {
			// Set before cancel so the flag is already in place when a callback checks it.
			this.mIsShutdownReady = isShutdownReady;
			cancel(mayInterruptIfRunning);
		}
	}

	/**
	 * "counting" restarts the timer only while app status 1 is set or the timer was stopped for
	 * this event. Other statuses are ignored.
	 */
	class ResetTimerEventListenerImpl implements ResetTimerEventListener {

		@Override
		public void onResetTimerEvent(String resetTimerStatus) {

			AutoResetTimer autoResetTimer = mApplication.getAutoResetTimer();

			// Determine the state of the reset timer.
			if ("counting".equals(resetTimerStatus)) {
				if (mApplication.chkApliStatus(1)
						|| autoResetTimer.getStopReason(AutoResetTimer.ResetStopReason.RESET_TIMER_EVENT)) {
					Log.i("KF:AC:MainAct", "onResetTimerEvent: Auto reset timer restart");
					autoResetTimer.startTimer(AutoResetTimer.ResetStopReason.RESET_TIMER_EVENT);
				}
			} else if ("not_counting".equals(resetTimerStatus)) {
				Log.i("KF:AC:MainAct", "onResetTimerEvent: Auto reset timer stop");
				autoResetTimer.stopTimer(AutoResetTimer.ResetStopReason.RESET_TIMER_EVENT);
			}
		}

	}

	class ResetJobSettingEventListenerImpl implements ResetJobSettingEventListener {

		/**
		 * Message ids whose open AuthRestrictDialogActivity counts as an auth restriction dialog
		 * that can be closed on reset.
		 */
		private final List<String> authRestrictDialogMessage = Arrays.asList("msg_scn_set_key_counter_func", "msg_scn_set_key_counter",
																			 "msg_scn_set_key_card_func", "msg_scn_set_key_card",
																			 "msg_scn_put_fee_coin_box_func", "msg_scn_put_fee_coin_box",
																			 "msg_scn_restrict_device_select",
																			 "msg_scn_input_user_code_func", "msg_scn_input_user_code", "msg_scn_input_user_code_incorrect",
																			 "msg_scn_certification_warn_usercode", "msg_scn_certification_warn_device");

		/**
		 * Chooses one outcome: close the auth dialog, reset auth, recheck auth, or app reset only.
		 * Some paths return without an app reset.
		 */
		@Override
		public void onResetJobSeetingEvent(String eventType, String resetReason) {

			if ("reset_job_setting_event".equals(eventType)) {
				Log.i("KF:AC:MainAct", "onResetJobSeetingEvent():RESET_JOB_SETTING_EVENT");

				boolean resetAuth = false;
				boolean recheckAuth = false;
				boolean closeAuthDialog = false;
				AuthRestrictDialogActivity authActivity = (AuthRestrictDialogActivity)mApplication.getDialogActivity(AuthRestrictDialogActivity.ACTIVITY_NAME);

				if ("login".equals(resetReason)
						|| "logout".equals(resetReason)) {
					mAuthSettingDataHolder.setAuthRestriction(null);
					if (!mAuthSettingDataHolder.isAuthRestrictChecked && !mAuthSettingDataHolder.isAuthCheckLoginUserCode) {
						// not auth checked
						if (authActivity != null
								&& authRestrictDialogMessage.contains(authActivity.getMessageId())
								&& mApplication.isSdkV212AndOver()) {
							// auth dialog is displayed
							closeAuthDialog = true;
						} else {
							// auth dialog is not displayed (release -> initialize)
							resetAuth = true;
						}
					} else {
						// auth checked
						if (mAuthSettingDataHolder.getUserCode() == null) {
							// active release (usercode -> none)
							if (authActivity != null
									&& authRestrictDialogMessage.contains(authActivity.getMessageId())
									&& mApplication.isSdkV212AndOver()) {
								// auth dialog is displayed
								closeAuthDialog = true;
							} else {
								// auth dialog is not displayed (active release -> initialize)
								resetAuth = true;
							}
						} else {
							// active authentication (none -> usercode)
							if ("login".equals(resetReason)) {
								// only reset app(use usercode)
								Log.i("KF:AC:MainAct", "onResetJobSeetingEvent(): only app reset");
							} else {
								// Logout while a user code is held returns here without any reset.
								// Login with a user code falls through to the plain app reset.
								Log.i("KF:AC:MainAct", "onResetJobSeetingEvent(): skip resetting (LOGIN/LOGOUT + usercode)");
								if (mApplication.chkApliStatus(1)
										&& "logout".equals(resetReason)) {
									mApplication.getAuthDeviceDispInfo().requestPost(true);
								}
								return;
							}
						}
					}
				} else if ("charge_unit_changed".equals(resetReason)) {
					// auth check
					mAuthSettingDataHolder.setAuthRestriction(null);
					// A charge unit change with no auth check and no auth dialog shown ends
					// without any reset.
					if (mAuthSettingDataHolder.isAuthRestrictChecked) {
						// auth checked
						if (mAuthSettingDataHolder.getUserCode() != null) {
							// active authentication (usercode -> usercode)
							if (mApplication.chkApliStatus(1)) {
								mApplication.getAuthDeviceDispInfo().requestPost(true);
							}
							recheckAuth = true;
						} else {
							// active release (device -> none)
							resetAuth = true;
						}
					} else if (authActivity != null
							&& authRestrictDialogMessage.contains(authActivity.getMessageId())
							&& mApplication.isSdkV212AndOver()) {
						// auth dialog is displayed
						closeAuthDialog = true;
					} else {
						// not auth dialog is displayed
						Log.i("KF:AC:MainAct", "onResetJobSeetingEvent(): skip resetting (CHARGE_UNIT_CHANGED + not auth checked + not auth dialog)");
						// return for not auth dialog is displayed & login unchecked
						return;
					}

				} else if (resetReason == null) {
					// A null reason resets auth; any other unlisted reason only resets the app.
					resetAuth = true;
				} else {
					resetAuth = false;
				}

				// closeAuthDialog is set only when authActivity is non-null, so finish() below has
				// an instance.
				if (closeAuthDialog) {
					Log.i("KF:AC:MainAct", "onResetJobSeetingEvent(): close auth dialog");
					mAuthSettingDataHolder.setAuthRestriction(null);
					mApplication.setApliStatus(16, false);
					
					mApplication.setDialogActivity(AuthRestrictDialogActivity.ACTIVITY_NAME, null);
					if (mApplication.chkApliStatus(1)) {
						// background app
						authRestrictFaxFunc(true, authActivity);
					} else {
						// foreground app
						authActivity.finish();
					}

				} else {
					if (resetAuth) {
						Log.i("KF:AC:MainAct", "onResetJobSeetingEvent(): auth reset");
						// Outside IDLE the reset is deferred through
						// mReserveRestAuthRestrictFaxFuncFlag instead of run now.
						if (FaxStateMachine.State.IDLE.equals(mApplication.getStateMachine().getAplState())) {
							mAuthSettingDataHolder.setAuthRestriction(null);
							// The true argument is passed only under app status 1 and when the
							// current important message is not msg_fax_coop_notuse_usercode.
							if (!"msg_fax_coop_notuse_usercode".equals(mApplication.getCurrentImportantMessage())
									&& mApplication.chkApliStatus(1)) {
								resetAuthRestrictFaxFunc(true);
							} else {
								resetAuthRestrictFaxFunc(false);
							}
						} else {
							mReserveRestAuthRestrictFaxFuncFlag = true;
						}
					} else if (recheckAuth) {
						Log.i("KF:AC:MainAct", "onResetJobSeetingEvent(): auth recheck");
						if (FaxStateMachine.State.IDLE.equals(mApplication.getStateMachine().getAplState())) {
							mAuthSettingDataHolder.setAuthRestriction(null);
							if (!"msg_fax_coop_notuse_usercode".equals(mApplication.getCurrentImportantMessage())
									&& mApplication.chkApliStatus(1)) {
								recheckAuthRestrictFaxFunc(true);
							} else {
								recheckAuthRestrictFaxFunc(false);
							}
						} else {
							mReserveRecheckAuthRestrictFaxFuncFlag = true;
						}
						// A recheck returns without the app reset below.
						return;
					}
					// Set before the call so appResetFromFaxServiceAttributeUpdate sees a reset is
					// requested.
					mAppResetFlag = true;
					appResetFromFaxServiceAttributeUpdate();
				}
			}
		}

	}

}
