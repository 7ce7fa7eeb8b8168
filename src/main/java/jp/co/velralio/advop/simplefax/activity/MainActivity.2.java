package jp.co.velralio.advop.simplefax.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import java.math.BigDecimal;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

import jp.co.velralio.advop.simplefax.R;
import jp.co.velralio.advop.simplefax.application.AccessRoles;
import jp.co.velralio.advop.simplefax.application.AuthSettingDataHolder;
import jp.co.velralio.advop.simplefax.application.Buzzer;
import jp.co.velralio.advop.simplefax.application.FaxStateMachine;
import jp.co.velralio.advop.simplefax.application.FaxStateMachine.FaxEvent;
import jp.co.velralio.advop.simplefax.application.MenuManager;
import jp.co.velralio.advop.simplefax.application.SimpleFaxApplication;
import jp.co.velralio.advop.simplefax.view.FaxViewDialog;
import jp.co.velralio.advop.simplefax.view.FaxViewFlowDestinationCtl;
import jp.co.velralio.advop.ssdk.function.common.impl.ConfigChangeEventListener;
import jp.co.velralio.advop.ssdk.function.common.impl.SystemEventListener;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServiceOccuredErrorLevel;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServiceStateReasons;
import jp.co.velralio.ssdk.sample.wrapper.common.GenericJsonDecoder;

public class MainActivity extends AbstractActivity {
	private SimpleFaxApplication mApplication;
	private AuthSettingDataHolder mAuthSettingDataHolder;
	private FaxGetRestrictTask mFaxGetRestrictTask;
	private FaxServiceInitTask mFaxServiceInitTask;
	private ReloadTask mReloadTask;
	private final int SETTING_DIALOG_WIDTH = 600;
	private final int OTHER_SETTING_DIALOG_WIDTH = 800;
	private volatile boolean mServiceReady = false;
	private Handler mHandler = new Handler();
	private FaxServiceOccuredErrorLevel mErrorLevel = null;
	private FaxServiceStateReasons mStateReasons = null;
	private FaxViewFlowDestinationCtl destinationCtl = null;
	private boolean mStartButtonEnabled = false;
	private boolean mRequestCallProgram = false;
	private int mRequestProgramNo = 0;
	private String mRequestHistoryJobSetting = null;
	private boolean mAppResetFlag = false;
	private boolean mIsTouchable = true;
	private long mTouchLockTime = 0L;
	private boolean mFaleSafe = true;
	/**
	 * Used as a connected flag, not for waiting. block(-1L) returns the current state at once,
	 * because a nonzero timeout that has already passed never waits, while 0 would block until
	 * opened.
	 */
	private ConditionVariable mConnectState = new ConditionVariable(false);
	private boolean mLoaded = false;
	private int mSaveProgramNo = 0;
	private String mSaveProgramName = null;
	private int mCancelProgramNo = 0;
	/**
	 * -1 means no count received yet.
	 */
	private int mOfflineExCount = -1;
	private boolean mReserveReloadTaskFlag = false;
	private boolean mIsShowPleaseWait = false;
	private int mPowerMode = 0;
	/**
	 * -1 means no mode received yet.
	 */
	private int mOfflineMode = -1;
	private int mFcncShiftModeClearReset = 0;
	private boolean mServiceInitTaskFail = false;
	private boolean mReloadTaskFail = false;
	private boolean mRequestAuthRestrict = false;
	private boolean mPanelStateToON = false;
	private boolean mRequestServiceInitTask = false;
	private boolean mSettingButtonsEnabled = true;
	private boolean mIsNotifyAppStart = true;
	private final String DATA = "Data";
	private final String ADDRESS = "Address";
	private final String PROGRAMNO = "ProgramNo";
	private final String PROGRAMNAME = "ProgramName";
	boolean mReserveRestAuthRestrictFaxFuncFlag = false;
	boolean mReserveRecheckAuthRestrictFaxFuncFlag = false;
	private SystemEventListener mSystemEventListener;
	private Set<FastbootState> mFastbootState;
	private final MenuManager mMenuManager;
	private ConfigChangeEventListener mConfigChangeEventListener;

	public MainActivity() {

		mSystemEventListener = new SystemEventListener() {
			@Override
			public void onReceiveSystemEvent(SystemEvent event,	Bundle param) {
				switch (event) {
				case POWER_MODE_RESULT:
					onReceivePowerMode(param.getInt("POWER_MODE", -1));
					break;
				case OFFLINE_MODE_RESULT:
					onReceiveOfflineMode(param.getInt("OFFLINE_MODE", -1));
					break;
				case NOTIFY_FOREGROUND_APP_RESULT:
					onNotifyForegroundApp(param.getInt("RESULT", -2));
					break;
				case CONNECT_STATE:
					onReceiveConnectState(param.getBoolean("STATE", false));
					break;
				case PANEL_STATE_RESULT:
					onReceivePanelState(param.getInt("PANEL_STATE", -1));
					break;
				case SYSTEM_RESET_INFO:
					onReceiveSystemReset();
					break;
				case SHUTDOWN_READY:
					onReceiveShutdownReady();
					break;
				case CONTROLLER_REBOOTED:
					onReceiveControllerRebooted(param.getBoolean("ready", true));
					break;
				}
			}

			private void onReceiveControllerRebooted(boolean ready) {
				// A missing "ready" key defaults to true, so no reboot event is sent.
				if (!ready) {
					mApplication.getStateMachine().procFaxEvent(
							FaxEvent.CONTROLLER_REBOOT);
				}
			}

			private void onReceiveShutdownReady() {
				// Cancelling tasks, closing windows and starting the home activity all run on the
				// UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.i("KF:AC:MainAct", "onReceiveShutdownReady:");
						if (mFaxServiceInitTask != null) {
							mFaxServiceInitTask.cancel(false, true);
							// The helper threads held by the init task are cancelled one by one,
							// apart from the task itself.
							FaxRestThread faxRestThread = mFaxServiceInitTask.mFaxRestThread;
							if (faxRestThread != null) {
								faxRestThread.cancel();
							}
							SystemRestThread systemRestThread = mFaxServiceInitTask.mSystemRestThread;
							if (systemRestThread != null) {
								systemRestThread.cancel();
							}
						}
						if (mFaxGetRestrictTask != null) {
							mFaxGetRestrictTask.cancel(false, true);
							mFaxGetRestrictTask = null;
						}
						// Setting this blocks the later reload paths, which all check
						// !mServiceInitTaskFail, and lets link-error dialogs be closed.
						mServiceInitTaskFail = true;
						closeAllWindow();
						Intent intent = new Intent(Intent.ACTION_MAIN);
						intent.addCategory(Intent.CATEGORY_HOME);
						intent.putExtra("INTENT_REASON", "APPLICATION_START_FAIL");
						startActivity(intent);
					}
				});
			}

			private void onReceiveSystemReset() {
				if (!mApplication.getConfigurationDataHolder().getFcncShiftModeClear()) {
					return;
				}
				// Together with the check below, only the IDLE state gets past here.
				if (FaxStateMachine.State.INITIAL.equals(mApplication.getStateMachine().getAplState())) {
					return;
				}
				if (!FaxStateMachine.State.IDLE.equals(mApplication.getStateMachine().getAplState())) {
					return;
				}
				Log.i("KF:AC:MainAct", "onReceiveSystemReset");
				// OR keeps any other bits already set in mFcncShiftModeClearReset.
				mFcncShiftModeClearReset |= 0x01;
			}

			private void onReceivePanelState(int panelState) {
				Log.i("KF:AC:MainAct", "onReceivePanelState:"
						+ mApplication.getPanelState() + "->" + panelState);
				// Compared against the stored panel state, which setPanelState only overwrites
				// below. Moving that call up would hide every transition. Going from off (<= 0) to
				// on (>= 1) resets settings; going from on to off only sets mPanelStateToON.
				if (mApplication.getPanelState() <= 0 && 1 <= panelState){
					if (!FaxStateMachine.State.INITIAL.equals(mApplication.getStateMachine().getAplState())) {
						MainActivity.this.closeAllWindow();
						MainActivity.this.initSetting();
						if (mApplication.getConfigurationDataHolder().getAuthenticationRequired()) {
							mAuthSettingDataHolder.setAuthRestriction(null);
							mAuthSettingDataHolder.isAuthRestrictChecked = false;
							mAuthSettingDataHolder.setUserCode(null);
							mAuthSettingDataHolder.setCurRestrictDevice(null);
							mApplication.getAuthDeviceDispInfo().requestDelete();
						}
						mPanelStateToON = false;
					}
				} else {
					if (1 <= mApplication.getPanelState() && panelState <= 0) {
						mPanelStateToON = true;
					}
				}
				mApplication.setPanelState(panelState);

				// Only exactly 0 counts here, not other values <= 0.
				if ((panelState == 0) && mApplication.isCountPanelOn()) {
					mApplication.setIsCountPanelOn(false);
					mApplication.sendNotifyLaunch();
				}

				// Runs only outside INITIAL, while connected, with status bit 1 set and bit 64
				// clear.
				if ((panelState == 0) &&
					!(FaxStateMachine.State.INITIAL.equals(mApplication.getStateMachine().getAplState())) &&
					mApplication.chkApliStatus(1) &&
					mConnectState.block(-1L) &&
					!mApplication.chkApliStatus(64)) {
					mApplication.execForegroundAppTask();
				}

				if ((panelState == 0) &&
					mApplication.chkApliStatus(1)) {
					// A requested init restart only starts after the previous init task has
					// finished. The flag is cleared first so it runs once.
					if (mRequestServiceInitTask &&
						mFaxServiceInitTask != null &&
						mFaxServiceInitTask.getStatus() == AsyncTask.Status.FINISHED) {
						mRequestServiceInitTask = false;
						mApplication.setInitJobSettingFlag(false);
						mApplication.getStateMachine().procFaxEvent(FaxEvent.ACTIVITY_RESTART);
						mApplication.getStateMachine().showPleaseWaitDialog();

						mFaxServiceInitTask = new FaxServiceInitTask();
						mFaxServiceInitTask.execute(getRequestCallProgram());
						mPanelStateToON = false;
					} else if (mRequestAuthRestrict) {
						mRequestAuthRestrict = false;
						if (!"msg_fax_coop_notuse_usercode".equals(mApplication.getCurrentImportantMessage())) {
							authRestrictFaxFunc(true,null);
						}
					}
				}
			}

			private void onReceivePowerMode(int powerMode) {
				Log.i("KF:AC:MainAct", "onReceivePowerMode:" + powerMode);

				mPowerMode = powerMode;
				// Fastboot starts only in power mode 4 or 5, and only while disconnected.
				if ((powerMode == 4 || powerMode == 5) && isPossibleFastboot() && !mConnectState.block(-1L)) {
		    		startFastboot();
				}
			}

			private void onReceiveOfflineMode(int offlineMode){
    			Log.i("KF:AC:MainAct", "onReceiveOfflineMode:" + mOfflineMode + "->" + offlineMode);
	    		if (offlineMode == 0) {
    				// Only a change from a positive mode counts as leaving offline. The initial -1
    				// keeps a first report of 0 from doing anything.
    				if (mOfflineMode > 0) {
    					FaxDialogActivity dlgAct = (FaxDialogActivity)mApplication.getDialogActivity(FaxDialogActivity.ACTIVITY_NAME);
    					if (dlgAct != null) {
    						boolean isLinkError = false;
	    					if (dlgAct.getMessage() != null) {
	    						isLinkError = isFaxLinkErrorMessage(dlgAct.getMessage().getMessage());
	    					}
	    					// A link-error dialog is closed only if init or reload failed.
	    					// Otherwise it stays up.
	    					if ((mServiceInitTaskFail	|| mReloadTaskFail)
	    							&& isLinkError) {
    							dlgAct.setParamAtFinish();
    							dlgAct.finish();
    							mApplication.setDialogActivity(FaxDialogActivity.ACTIVITY_NAME,null);
    						}
    					}
    					if (mConnectState.block(-1L)) {
    						if (!mServiceInitTaskFail &&
    	        					mFaxServiceInitTask != null &&
    	        	  				mFaxServiceInitTask.getStatus() == AsyncTask.Status.FINISHED) {
	    	    						// Reload now only when chkApliStatus(1) holds and the
	    	    						// panel is off. Otherwise mReserveReloadTaskFlag defers
	    	    						// it.
	    	    						if (mApplication.chkApliStatus(1) &&
	    	    								mApplication.getPanelState() <= 0) {
	    	    							mApplication.getAuthDeviceDispInfo().requestDelete();
	    									mAuthSettingDataHolder.mAuthDeviceDispInfo = false;
	    									if (mReloadTask != null) {
	    										// cancel(false) does not interrupt a running
	    										// AsyncTask; the new ReloadTask starts anyway.
	    										mReloadTask.cancel(false);
	    									}
	    									mReloadTask = new ReloadTask();
	    									mReloadTask.execute();
	    								} else {
	    									mReserveReloadTaskFlag = true;
	    									Log.i("KF:AC:MainAct", "ReserveReloadTask");
	    								}
    	        					}
    					}
    				}
    			} else {
    				mLoaded = false;
    				mAuthSettingDataHolder.clearRestrictAccDeveiceValues();
    				mAuthSettingDataHolder.isOnlyOneAuthDevice = false;
    				mAuthSettingDataHolder.setUserCodeAuth(false);
    				mAuthSettingDataHolder.setAuthRestriction(null);
    				mAuthSettingDataHolder.isAuthRestrictChecked = false;
    				mAuthSettingDataHolder.setUserCode(null);
    				mAuthSettingDataHolder.setCurRestrictDevice(null);
    				mAuthSettingDataHolder.isAuthChecked = false;
    				mApplication.getConfigurationDataHolder().setInitialized(false);
    				Activity act = mApplication.getDialogActivity(AuthRestrictDialogActivity.ACTIVITY_NAME);
    				if (act != null){
    					mAuthSettingDataHolder.isAuthViewShow = false;
    					act.finish();
    					mApplication.setDialogActivity(AuthRestrictDialogActivity.ACTIVITY_NAME,null);
    				}
    				closeSettingWindow();
    				// No dialog while a reload is reserved or still running, or after init failed.
    				if (!mServiceInitTaskFail &&
    						mFaxServiceInitTask != null &&
    						mFaxServiceInitTask.getStatus() == AsyncTask.Status.FINISHED &&
    						mReserveReloadTaskFlag == false &&
    						(mReloadTask==null || mReloadTask.getStatus() == AsyncTask.Status.FINISHED)) {
    					if (mApplication.chkApliStatus(1) &&
    							mApplication.getPanelState() <= 0) {
    						showChangeMachineSettingDialog(false);
    					} else {
    						showChangeMachineSettingDialog(true);
    					}

    				}
    			}
    			// Stored last, so every check above compares against the previous mode.
    			mOfflineMode = offlineMode;
			}

			private void onNotifyForegroundApp(int result){
    			Log.i("KF:AC:MainAct", "onNotifyForegroundApp:" + result);
				// Results 0, -4 and -5 are not errors. A missing RESULT defaults to -2 and is
				// reported.
				if (result == 0 || result == -4 || result == -5) {
					return;
				}
				if (FaxStateMachine.State.INITIAL.equals(mApplication.getStateMachine().getAplState())) {
					mFaxServiceInitTask.cancel(false);
					mApplication.getStateMachine().closePleaseWaitDialog();
				}
				mApplication.showNotifyForegroundAppActErrorMessage(result);
			}

			private void onReceiveConnectState(boolean state) {
    			Log.i("KF:AC:MainAct", "onReceiveConnectState:" + state);
				// Read the old state before open/close so that only real changes act. Up triggers
				// the foreground task and ends fastboot; down starts fastboot in power mode 4 or
				// 5.
				boolean beforeConnectState = mConnectState.block(-1L);
				if (state) {
					mConnectState.open();
				} else {
					mConnectState.close();
				}
				if (!beforeConnectState && state) {
					if(!(FaxStateMachine.State.INITIAL.equals(mApplication.getStateMachine().getAplState())) &&
							mApplication.chkApliStatus(1)){
						mApplication.execForegroundAppTask();
					}
		    		endFastboot(FastbootState.CONNECTED);
				}
				if (beforeConnectState && !state &&
					(mPowerMode == 4 || mPowerMode == 5)) {
		    	   	startFastboot();
				}
			}
		};

		// Starts empty; values are added and removed as fastboot proceeds.
		mFastbootState = EnumSet.noneOf(FastbootState.class);

		mMenuManager = new MenuManager() {
			@Override
			public boolean onCreateOptionsMenu(Menu menu) {
				if (isShowMenu()) {
					MenuInflater inflater = getMenuInflater();
					inflater.inflate(R.menu.option_menu, menu);

					return true;
				}
				return false;
			}

			@Override
			public boolean onPrepareOptionsMenu(Menu menu) {
				if (isShowMenu()) {
					boolean isFastboot = mApplication.getJobSettingHolder().isFastboot();
	    			Log.i("KF:AC:MainAct", "isFastboot:" + isFastboot);

					// If can't set, menu default is not displayed.
					boolean isCanDefault = AccessRoles.canSetDefault(mApplication.getAuthSettingDataHolder(),
							mApplication.getConfigurationDataHolder());
					// Every item is hidden in fastboot, whatever the access roles allow.
					if((isCanDefault != true) || (isFastboot == true)){
		    			Log.i("KF:AC:MainAct", "Disable menu default");
						MenuItem item = (MenuItem) menu.findItem(R.id.menu_default);
						item.setVisible(false);
					}

					// If can't set, menu factory is not displayed.
					boolean isCanFactory= AccessRoles.canSetFactory(mApplication.getAuthSettingDataHolder(),
							mApplication.getConfigurationDataHolder());
					if((isCanFactory != true) || (isFastboot == true)){
		    			Log.i("KF:AC:MainAct", "Disable menu factory");
						MenuItem item = (MenuItem) menu.findItem(R.id.menu_factory);
						item.setVisible(false);
					}

					// Program register, manage and call also need getHddConnect() == 1.
					boolean hddConnectFlag = mApplication.getSystemEventReceiver().getHddConnect()==1;
					// If can't set, menu regist/manage is not displayed.
					boolean isCanProgramEdit = AccessRoles.canProgramEdit(mApplication.getAuthSettingDataHolder(),
							mApplication.getConfigurationDataHolder());
					if((isCanProgramEdit != true) || (isFastboot == true) || hddConnectFlag == false){
		    			Log.i("KF:AC:MainAct", "Disable menu program edit");
						MenuItem itemRegist = (MenuItem)menu.findItem(R.id.menu_regist);
						itemRegist.setVisible(false);
						MenuItem itemManage = (MenuItem)menu.findItem(R.id.menu_manage);
						itemManage.setVisible(false);
					}

					// If can't set, menu call is not displayed.
					boolean isCanProgramCall = AccessRoles.canProgramCall(mApplication.getAuthSettingDataHolder(),
							mApplication.getConfigurationDataHolder());
					if((isCanProgramCall != true) || (isFastboot == true) || hddConnectFlag == false){
		    			Log.i("KF:AC:MainAct", "Disable menu program call");
						MenuItem itemCall = (MenuItem)menu.findItem(R.id.menu_call);
						itemCall.setVisible(false);
					}

					// Returning false when every item is hidden keeps an empty menu from opening.
					return menu.hasVisibleItems();
				}
				return false;
			}

			@Override
			public boolean onOptionsItemSelected(MenuItem item) {
				// Any menu selection restarts the auto reset timer.
				mApplication.getAutoResetTimer().startTimer();
				// The item is handled only if the setting window closes with OK. Otherwise the
				// selection is refused.
				if (closeSettingWindowByOkay()) {
					switch (item.getItemId()) {
					case R.id.menu_call:
						disableTouchDisplay(false);
						onProgramCall();
						break;
					case R.id.menu_regist:
						disableTouchDisplay(false);
						onProgramRegist();
						break;
					case R.id.menu_manage:
						disableTouchDisplay(false);
						onProgramEdit();
						break;
					case R.id.menu_default:
						disableTouchDisplay(true);
						onSetDefault();
						break;
					case R.id.menu_factory:
						disableTouchDisplay(true);
						onSetFactory();
						break;
					default:
						return false;
				 	}
					return true;
				}
				return false;
			}

			@Override
			public void onOptionsMenuClosed(Menu menu) {
				FaxViewDialog dialog = FaxViewDialog.getInstance();
				// No buzzer while dialog code 35 is showing.
				if (!dialog.isDialog() || dialog.getDialogCode() != 35) {
					Buzzer.onBuzzer(0);
				}
			}
		};

		mConfigChangeEventListener = new ConfigChangeEventListener() {
			@Override
			public void onConfigChangeEvent(Bundle bundle) {
				String param = bundle.getString("CONFIG_CHANGE_EVENT");
				// Missing, undecodable or non-remote events are ignored.
				if(param == null){
					return;
				}

				Map<String, Object> paramMap = GenericJsonDecoder.decodeToMap(param);
				if(paramMap == null){
					return;
				}

				if (!"config_change_from_remote".equals(paramMap.get("event"))) {
					return;
				}

				Map<String, Object> data = (Map<String, Object>)paramMap.get("data");
				if(data == null){
					return;
				}

				// Decoded JSON numbers arrive as Integer or BigDecimal. Any other type leaves -1,
				// which still gets posted.
				int count = -1;
				Object value = data.get("count");
				if(value instanceof Integer){
					count = (Integer)value;
				}else if(value instanceof BigDecimal){
					count = ((BigDecimal)value).intValue();
				}else{
	                Log.e("KF:AC:MainAct", "Unknown data type:" + value);
				}

				Log.i("KF:AC:MainAct", "CONFIG_CHANGE_EVENT:" + count);

				final int countEx = count;
				// Handler() binds to the looper of the thread that built the activity, so
				// onOfflineExCount runs there and not on the listener's thread.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						onOfflineExCount(countEx);
					}
				});
			}

			// The first report only records a baseline and never reloads. For example, 3 is stored
			// and the method returns; a later 4 differs and goes on. A count of -1 (unknown type)
			// resets the baseline, so the next count is ignored again.
			private void onOfflineExCount(int count) {
				int beforeCount;
	    		if (mOfflineExCount < 0) {
	    			beforeCount = count;
	    		} else {
	    			beforeCount = mOfflineExCount;
	    		}
				mOfflineExCount = count;
				if (mOfflineExCount == beforeCount) {
					return;
				}

    			Log.i("KF:AC:MainAct", "onOfflineExCount():" + count);
				FaxDialogActivity dlgAct = (FaxDialogActivity)mApplication.getDialogActivity(FaxDialogActivity.ACTIVITY_NAME);
				if (dlgAct != null) {
					boolean isLinkError = false;
					if(dlgAct.getMessage() != null) {
						isLinkError = isFaxLinkErrorMessage(dlgAct.getMessage().getMessage());
					}
					if(mServiceInitTaskFail
							|| mReloadTaskFail) {
						if (isLinkError) {
							dlgAct.setParamAtFinish();
							dlgAct.finish();
							mApplication.setDialogActivity(FaxDialogActivity.ACTIVITY_NAME,null);
						}
					}
				}
				// Unlike the offline-mode path, this also calls initSetting and always shows the
				// settings-changed dialog once init has succeeded.
				if (!FaxStateMachine.State.INITIAL.equals(mApplication.getStateMachine().getAplState())) {
    			    mLoaded = false;
    				mAuthSettingDataHolder.clearRestrictAccDeveiceValues();
    				mAuthSettingDataHolder.isOnlyOneAuthDevice = false;
    				mAuthSettingDataHolder.setUserCodeAuth(false);
    				mAuthSettingDataHolder.setAuthRestriction(null);
    				mAuthSettingDataHolder.isAuthRestrictChecked = false;
    				mAuthSettingDataHolder.setUserCode(null);
    				mAuthSettingDataHolder.setCurRestrictDevice(null);
    				mAuthSettingDataHolder.isAuthChecked = false;
    				mApplication.getConfigurationDataHolder().setInitialized(false);
    				Activity act = mApplication.getDialogActivity(AuthRestrictDialogActivity.ACTIVITY_NAME);
    				if (act != null){
    					mAuthSettingDataHolder.isAuthViewShow = false;
    					act.finish();
    					mApplication.setDialogActivity(AuthRestrictDialogActivity.ACTIVITY_NAME,null);
    				}
					MainActivity.this.closeSettingWindow();
					MainActivity.this.initSetting();
	    			if (!mServiceInitTaskFail &&
	    					mFaxServiceInitTask != null &&
	    					mFaxServiceInitTask.getStatus() == AsyncTask.Status.FINISHED) {
	    					if (mApplication.chkApliStatus(1) &&
	    							mApplication.getPanelState() <= 0) {
	    					    mApplication.getAuthDeviceDispInfo().requestDelete();
	    						mAuthSettingDataHolder.mAuthDeviceDispInfo = false;
	    						if (mReloadTask != null) {
	    							mReloadTask.cancel(false);
	    						}
	    						mReloadTask = new ReloadTask();
	    						mReloadTask.execute();
	    						showChangeMachineSettingDialog(false);
	    					} else {
	    						mReserveReloadTaskFlag = true;
        						Log.i("KF:AC:MainAct", "ReserveReloadTask");
	    						showChangeMachineSettingDialog(true);
	    					}
	    			}
    			}
			}
		};
	}

	/** Fastboot status. */
	private enum FastbootState {
		FASTBOOT,
		CONNECTED,
		READY,
	}

}
