package jp.co.velralio.advop.simplefax.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import java.util.Map;
import jp.co.velralio.advop.simplefax.application.AuthSettingDataHolder;
import jp.co.velralio.advop.simplefax.application.FaxStateMachine;
import jp.co.velralio.advop.simplefax.application.ImageResource;
import jp.co.velralio.advop.simplefax.application.SimpleFaxApplication;
import jp.co.velralio.advop.simplefax.application.TaskManager;
import jp.co.velralio.advop.simplefax.resources.common.Message;
import jp.co.velralio.advop.simplefax.view.FaxViewDialog;
import jp.co.velralio.advop.simplefax.view.FaxViewFlowAllAddrConfirm;
import jp.co.velralio.advop.simplefax.view.FaxViewFlowDensity;
import jp.co.velralio.advop.simplefax.view.FaxViewFlowDestinationCtl;
import jp.co.velralio.advop.simplefax.view.FaxViewFlowDocSettings;
import jp.co.velralio.advop.simplefax.view.FaxViewFlowOther;
import jp.co.velralio.advop.simplefax.view.FaxViewFlowResolution;
import jp.co.velralio.advop.simplefax.view.FaxViewFlowSelectScanSize;
import jp.co.velralio.advop.simplefax.view.FaxViewUpdateDestination;
import jp.co.velralio.advop.ssdk.function.common.impl.AutoResetTimerEventListener;
import jp.co.velralio.advop.ssdk.function.common.impl.ConfigChangeEventReceiver;
import jp.co.velralio.advop.ssdk.function.common.impl.ResetJobSettingEventReceiver;
import jp.co.velralio.advop.ssdk.function.common.impl.ResetTimerEventReceiver;
import jp.co.velralio.advop.ssdk.function.common.impl.SystemEventListener;
import jp.co.velralio.advop.ssdk.function.fax.event.FaxAuthEventListener;
import jp.co.velralio.advop.ssdk.function.fax.event.FaxServiceAttributeListener;

public class MainActivity
extends AbstractActivity {
	/**
	 * Shared lock for the important and supplemental message state; onResume reads, clears and
	 * redisplays that state only while holding it.
	 */
	public static Object errorInfoLock			= new Object();/* エラー情報のロックオブジェクト */	
	
	private SimpleFaxApplication                     mApplication;
	private FrameLayout                              mWindowDark;
	
	private ResetJobSettingEventReceiver mResetJobSettingEventReceiver;
	private ResetTimerEventReceiver mResetTimerEventReceiver;
	private ConfigChangeEventReceiver mConfigChangeEventReceiver;

	private FaxViewFlowDestinationCtl                destinationCtl;
	private FaxGetRestrictTask                       mFaxGetRestrictTask;
	private FaxServiceInitTask                       mFaxServiceInitTask;
	private ReloadTask                               mReloadTask;
	
	private int                                      mSaveProgramNo;
	private String                                   mSaveProgramName;
	private boolean                                  mServiceInitTaskFail;
	private boolean                                  mReloadTaskFail;
	
	private int                                      mOfflineMode;
	private FaxServiceAttributeListener              mFaxServiceListener;
	private AutoResetTimerEventListener              mAutoResetTimerListener;
	private SystemEventListener                      mSystemEventListener;
	private FaxAuthEventListener                     mFaxAuthEventListener;

	private BroadcastReceiver                        mReceiver;
	private int                                      mFcncShiftModeClearReset;
	private boolean                                  mRequestCallProgram;

	private boolean                                  mReserveReloadTaskFlag  = false;
	private boolean                                  mRequestServiceInitTask;
	private boolean                                  mRequestAuthRestrict;
	private boolean                                  mPanelStateToON;
	private boolean                                  mIsNotifyAppStart;
	private ConditionVariable                        mConnectState;

	private AuthSettingDataHolder                    mAuthSettingDataHolder;

	@Override
	protected void onResume() {
		Log.i("KF:AC:MainAct", "onResume");
		enableTouchDisplay();
		updateOptionMenu();
				
		super.onResume();
		mApplication.setBackFromLegacyAcvitityName(this.getClass().getName());
		boolean isReFront = false;
		if (!mApplication.chkApliStatus(1)) {
			isReFront = true;
		}
		mApplication.setInitJobSettingFlag(false);
		
		Integer foregroundAppResult = mApplication.getNotifyForegroundAppResult();
		Log.i("KF:AC:MainAct", "onResume: foregroundAppResult="+foregroundAppResult);
		if(isReFront || mIsNotifyAppStart) {
			mApplication.notifyAppStart();
			mIsNotifyAppStart = false;
		}		
		
		// 0 does nothing, 1 reruns FaxServiceInitTask, 2 reruns ReloadTask, 3 runs the auth
		// restriction check.
		int initPattern = 0;
	    // block(-1) never waits: with a negative timeout ConditionVariable returns at once whether
	    // the connection condition is open. A pending program call always skips reinitialisation.
	    if(!mRequestCallProgram &&
	    	(mServiceInitTaskFail ||
	    	(!isPossibleFastboot() &&
	    		(((isReFront || foregroundAppResult == -4) && !mConnectState.block(-1)) ||
	    		mPanelStateToON ||
	    		mApplication.getPanelState() >= 1)))) {
	    	// With panel state 1 or more the service init is only flagged through
	    	// mRequestServiceInitTask, so initPattern stays 0.
	    	if (mApplication.getPanelState() >= 1) {
	    		Log.i("KF:AC:MainAct", "initPattern Request: " + 1);
	    		mRequestServiceInitTask = true;
	    	} else {
	    		initPattern = 1;
	    	}
	    	
	    	// The auth device display info is dropped so it is built again after reinitialisation
	    	// or reload.
	    	mApplication.getAuthDeviceDispInfo().requestDelete();
	    	mAuthSettingDataHolder.mAuthDeviceDispInfo = false;
	    } else if (mReloadTaskFail || mReserveReloadTaskFlag) {
	        initPattern = 2;
			mApplication.getAuthDeviceDispInfo().requestDelete();
			mAuthSettingDataHolder.mAuthDeviceDispInfo = false;
	    } else {
	    	// The restriction check runs once per isAuthRestrictChecked, never for administrators
	    	// or after a logout, only in offline mode 0 or -1, and only after the init task has
	    	// finished.
	    	if (mConnectState.block(-1)
	    		&& !mAuthSettingDataHolder.isAuthRestrictChecked && !mRequestCallProgram
	    		&& !mAuthSettingDataHolder.isMachineAdministrator()
	    		&& !mAuthSettingDataHolder.isProhibitedAdminUser()
	    		&& !mAuthSettingDataHolder.mNotAuthCheckByLogout
	    		&& (mOfflineMode == 0 || mOfflineMode == -1)
	    		&& (mFaxServiceInitTask != null)
				&& (mFaxServiceInitTask.getStatus() == AsyncTask.Status.FINISHED)) {
	    		// If the panel state is above 0, the check is only requested through
	    		// mRequestAuthRestrict.
	    		if (mApplication.getPanelState() <= 0) {
			        initPattern = 3;
	    		} else {
			        Log.i("KF:AC:MainAct", "initPattern Request: "+3);
	    			mRequestAuthRestrict = true;
	    		}
	    	}
	    }
	    
	    Log.i("KF:AC:MainAct", "initPattern: " + initPattern);
		// Panel-on is a one-shot trigger and is consumed on every resume.
		mPanelStateToON = false;
		if (initPattern == 2) {
			disableSettingButtons();
			// The auth restriction dialog is closed before reloading, and its registration is
			// cleared, so it does not stay over settings that are about to change.
			Activity act = mApplication.getDialogActivity(AuthRestrictDialogActivity.ACTIVITY_NAME);
			if (act != null) {
				mAuthSettingDataHolder.isAuthViewShow = false;
				act.finish();
				mApplication.setDialogActivity(AuthRestrictDialogActivity.ACTIVITY_NAME, null);
			}
			// cancel(false) lets a running doInBackground finish, but onPostExecute of the old
			// task will not run.
			if (mReloadTask != null) {
				mReloadTask.cancel(false);
			}
			mReloadTask = new ReloadTask();
			mReloadTask.execute();
		} 
		// A reserved reload is consumed whether or not it led to initPattern 2.
		mReserveReloadTaskFlag = false;
		setSettingButtons(true);
		updateSettingButtonsEnabled();

		FaxStateMachine.State state = mApplication.getStateMachine().getAplState();
		// Auth checks run only in IDLE or FASTBOOT and never while a reload is still in progress.
		if( (FaxStateMachine.State.IDLE.equals(state) || FaxStateMachine.State.FASTBOOT.equals(state))
				&& !FaxStateMachine.State.INITIAL.equals(state)
				&& (mReloadTask == null || mReloadTask.getStatus() == AsyncTask.Status.FINISHED) ) {
			if (!mAuthSettingDataHolder.isAuthChecked
					&& !mAuthSettingDataHolder.mNotAuthCheckByLogout) {
		        //認証チェック
				mAuthSettingDataHolder.isAuthChecked = true;
		        authLimitFaxFunc();
			}
			// The restriction dialog is suppressed while the "msg_fax_coop_notuse_usercode"
			// message is current.
			if( initPattern == 3 && !"msg_fax_coop_notuse_usercode".equals(mApplication.getCurrentImportantMessage())){
				if(isReFront && mApplication.getConfigurationDataHolder().getAuthenticationRequired()) {
					showChangeMachineSettingDialog(true);
				}
				authRestrictFaxFunc(true, null);
			}
		}
		
		mApplication.getAutoResetTimer().startTimer();
		mFcncShiftModeClearReset = 2;
		mApplication.getSystemEventReceiver().reqPowerModeAct();

	    // Status 1 is set here and cleared in onPause, so launch and end notifications go out once
	    // per foreground period.
	    if(!mApplication.chkApliStatus(1)) {
	    	Log.i("KF:AC:MainAct", "SimpleFax is Top");
			mApplication.setApliStatus(1, true);
	    	isReFront = true;
			mApplication.sendNotifyLaunch();
	    	if (!FaxStateMachine.State.INITIAL
	    			.equals(mApplication.getStateMachine().getAplState())
	    			&& mConnectState.block(-1)) {
				mApplication.execForegroundAppTask();
			}            
	    }
		mApplication.setNotifyLaunchFlag(true);

		boolean isInit = false;
		// Action 1 applies initSetting once and is switched off. Action 2 clears the application
		// and finishes, skipping the rest of onResume.
		if("ON".equals(mApplication.getApliAction(1))) {
			initSetting();
			mApplication.setApliAction(1,"OFF");
		} else if("ON".equals(mApplication.getApliAction(2))) {
			//終了する
			mApplication.clearApplication();
						
			finish();
			Log.i("KF:AC:MainAct", "onResume end");
			return;
		}
		
		// A pending program or history call takes precedence over initPattern 1. Its extras decide
		// which: PROGRAM_NO first, then INFO_JOB_DATA.
		if(mRequestCallProgram) {
			mRequestCallProgram = false;
			Intent intent = getRequestCallProgram();
			Bundle bundle = intent.getExtras();
			if(bundle != null && bundle.containsKey("PROGRAM_NO")) {
				isInit = requestCallProgram(intent);
			} else if (bundle != null && bundle.containsKey("INFO_JOB_DATA")) {
				isInit = requestCallHistory(intent);
			}
		} else if (initPattern == 1)
		{
			mApplication.setInitJobSettingFlag(false);
			mApplication.getStateMachine().procFaxEvent(FaxStateMachine.FaxEvent.ACTIVITY_RESTART);
			mApplication.getStateMachine().showPleaseWaitDialog();
			mFaxServiceInitTask = new FaxServiceInitTask();
			mFaxServiceInitTask.execute(this.getRequestCallProgram());
			isInit = true;
		}

		// When fax is unavailable to the user and they are not a machine administrator, only the
		// limit check runs and no message dialogs are shown.
		if(!isInit
				&& !FaxStateMachine.State.INITIAL.equals(mApplication.getStateMachine().getAplState())
				&& (mReloadTask == null || mReloadTask.getStatus() == AsyncTask.Status.FINISHED)
				&& (AuthSettingDataHolder.getDataAuthState("IS_FAX_AVAILABLE").equals("false")
						|| mAuthSettingDataHolder.isProhibitedAdminUser() ) 
				&& !mAuthSettingDataHolder.isMachineAdministrator()) {
			if(!mAuthSettingDataHolder.mNotAuthCheckByLogout) {
				authLimitFaxFunc();
			}
		} else {

			// On a fastboot return to the front, the transition animation is suppressed.
			if (isReFront && !isInit && FaxStateMachine.State.FASTBOOT.equals(state) && isPossibleFastboot()){
				overridePendingTransition(0,0);
			}

			synchronized( errorInfoLock ){
				// A full service init starts over, so any pending important message and error are
				// discarded first.
				if(initPattern == 1){
					mApplication.setCurrentImportantMessage(null);
					mApplication.setImportantError(0);
				}
				if(mApplication.getCurrentImportantMessage() != null){

					Log.i("KF:AC:MainAct", "Fax message dialog show by apli front");
	                Message[] messageList = mApplication.getMessageList();
			        // Slot 2 of the message list holds the important message. The action-3 path
			        // fills the same slot of a new three-element list.
			        if (messageList != null && messageList[2] != null) {
			            Message message = messageList[2];
			            mApplication.checkDialogDisp( message, message.getState() );
			        }

				}else if("ON".equals(mApplication.getApliAction(3))){
					Log.i("KF:AC:MainAct", "Fax message dialog show by action");
					mApplication.checkImportantMessage(mApplication.getReDisplayMessage());
					Message messageList[] = {null,null,null};
					messageList[2] = mApplication.getReDisplayMessage();
					mApplication.setMessageList(messageList);
					mApplication.checkDialogDisp(mApplication.getReDisplayMessage(),1);
					mApplication.setReDisplayMessage(null);
				}
				// Status display is skipped on initPattern 1 because the state machine is
				// restarting.
				if (initPattern != 1 && (isReFront && !FaxStateMachine.State.INITIAL.equals(mApplication.getStateMachine().getAplState())
						|| "ON".equals(mApplication.getApliAction(3)))) {
					// 裏のアプリが表示されたとき、または他サービスなどでFax終了させた際にSimpleFaxのステータス表示を実施する
					//ステータス表示
					mApplication.checkStatusDisp();
				}
			}
			Log.i("KF:AC:MainAct", "onResume end");
		}
	}

	@Override
	protected void onPause() {
	    Log.i("KF:AC:MainAct", "onPause");
		super.onPause();
	   	// Runs only when status 1 is set and the app has lost the front or the panel state is
	   	// above 0; clearing status 1 keeps notifyAppEnd to one call.
	   	if (mApplication.chkApliStatus(1)
	   			&& (!TaskManager.getInstance().checkFront(getPackageName(), true) || mApplication.getPanelState() > 0)) {
            Log.i("KF:AC:MainAct", "SimpleFax is not Top");
	    	//NotifyAppEnd発行、一度しか発行しないように制御
			mApplication.setApliStatus(1, false);
	       	mApplication.notifyAppEnd();
	    	mApplication.cancelForegroundAppTask();
			mApplication.getDispInfo().request(false);
			
			mApplication.getAuthDeviceDispInfo().requestPost(false);
			// An interrupted init also cancels its REST threads. mServiceInitTaskFail then forces
			// initPattern 1 on the next resume.
			if ((mFaxServiceInitTask != null)
					&& (mFaxServiceInitTask.getStatus() != AsyncTask.Status.FINISHED)) {
				Log.i("KF:AC:MainAct", "onPause cancel FaxServiceInitTask");
				mFaxServiceInitTask.cancel(false);
	 		   	FaxRestThread faxRestThread = mFaxServiceInitTask.mFaxRestThread;
	 		   	if (faxRestThread != null) {
	 		   		faxRestThread.cancel();
	 		   	}
	 		   	SystemRestThread systemRestThread = mFaxServiceInitTask.mSystemRestThread;
	 		   	if (systemRestThread != null) {
	 		   		systemRestThread.cancel();
	 		   	}
	 		   	mServiceInitTaskFail = true;
		   	}
			resetFcncShiftModeClear();
			// 強制的にfalseに設定
			mAuthSettingDataHolder.mNotAuthCheckByLogout = false;
		}
	   	// The image cache is released on every pause, not only when leaving the front.
	   	ImageResource.clearCache();
	}

	@Override
	public void onStop() {
	    Log.i("KF:AC:MainAct", "onStop");
		super.onStop();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	    Log.i("KF:AC:MainAct", "onSaveInstanceState:" + outState);
	}

	@Override
	public Object onRetainCustomNonConfigurationInstance() {
	    Log.i("KF:AC:MainAct", "onRetainCustomNonConfigurationInstance:");
		// Job settings and destinations are carried over as JSON strings. The program name and
		// number are stored only when a program name is set.
		Bundle outState = new Bundle();
		Map<String, Object> DataMap = mApplication.getJobSettingHolder().createSettingData();
		Map<String, Object> destSettingMap = mApplication.getDestinationSettingHolder().createSettingData(false);
		outState.putString("Data", getJsonData(DataMap));
		outState.putString("Address", getJsonData(destSettingMap));
		if(mSaveProgramName != null) {
			outState.putString("ProgramName", mSaveProgramName);
			outState.putInt("ProgramNo", mSaveProgramNo);
		}
		FaxStateMachine.State state = mApplication.getStateMachine().getAplState();
		// Outside IDLE and FASTBOOT, pending messages and errors are cleared so they are not shown
		// again after the recreate.
		if(!FaxStateMachine.State.IDLE.equals(state) && !FaxStateMachine.State.FASTBOOT.equals(state)) {
			mApplication.setCurrentImportantMessage(null);
			mApplication.setImportantError(0);

			mApplication.setCurrentSupplementalMessage(null);
			mApplication.setSupplementalError(0);
		}
		return outState;
	}

	@Override
	protected void onDestroy() {
		Log.i("KF:AC:MainAct", "onDestroy");
		MainActivity mAc = mApplication.getStateMachine().getMainActivity();

		// An older instance being destroyed after a newer MainActivity has registered must not
		// tear down the shared listeners, tasks and receivers.
		if(mAc != null && mAc != this) {
			Log.i("KF:AC:MainAct", "onDestroy return");
			super.onDestroy();
			return;
		}
		
		mApplication.setMenuManager(null);
		mApplication.getAutoResetTimer().removeAutoResetTimerEventListener(mAutoResetTimerListener);
		mApplication.getFaxService().removeFaxServiceAttributeListener(mFaxServiceListener);
		mApplication.getSystemEventReceiver().removeEventListener(mSystemEventListener);
		mApplication.getFaxService().removeFaxAuthEventListener(mFaxAuthEventListener);

		FaxViewUpdateDestination obj = FaxViewUpdateDestination.getInstance();
		obj.onClose();
	
		FaxStateMachine mStateMachine = mApplication.getStateMachine();
		FaxStateMachine.PopupFaxState mPopupFaxState = mStateMachine.getPopupFaxState();
		if ( mPopupFaxState != null ) {
			mStateMachine.closePopupFaxState();
		}
		
		FaxViewFlowSelectScanSize faxViewFlowSelectScanSize = FaxViewFlowSelectScanSize.getInstance();
		if (faxViewFlowSelectScanSize.isShowing()) {
			faxViewFlowSelectScanSize.onClose();
		}
		
		FaxViewFlowAllAddrConfirm faxViewFlowAllAddrConfirm = FaxViewFlowAllAddrConfirm.getInstance();
		if (faxViewFlowAllAddrConfirm.isPopupWindow()) {
			faxViewFlowAllAddrConfirm.onClose();
		}
		
		FaxViewFlowDensity faxViewFlowDensity = FaxViewFlowDensity.getInstance();
		faxViewFlowDensity.dismiss();
		FaxViewFlowResolution faxViewFlowResolution = FaxViewFlowResolution.getInstance();
		faxViewFlowResolution.dismiss();
		FaxViewFlowDocSettings faxViewFlowDocSettings = FaxViewFlowDocSettings.getInstance();
		faxViewFlowDocSettings.dismiss();
		FaxViewFlowOther faxViewFlowOther = FaxViewFlowOther.getInstance();
		faxViewFlowOther.dismiss();
		if (destinationCtl != null) {
			destinationCtl.onClose();
			destinationCtl = null;
		}
		// Both tasks are cancelled, and the init task's REST threads are stopped, so no callback
		// reaches a destroyed activity.
		if (mFaxGetRestrictTask != null) {
			mFaxGetRestrictTask.cancel(false);
			mFaxGetRestrictTask = null;
		}
		
		if (mFaxServiceInitTask != null)
		{
			mFaxServiceInitTask.cancel(false);
 		   	FaxRestThread faxRestThread = mFaxServiceInitTask.mFaxRestThread;
 		   	if (faxRestThread != null) {
 		   		faxRestThread.cancel();
 		   	}
 		   	SystemRestThread systemRestThread = mFaxServiceInitTask.mSystemRestThread;
 		   	if (systemRestThread != null) {
 		   		systemRestThread.cancel();
 		   	}
			mFaxServiceInitTask = null;
		}
		if (mReloadTask != null) {
			mReloadTask.cancel(false);
			mReloadTask = null;
		}
		
		mApplication.init();
		unregisterReceiver(mReceiver);
		
		if(mResetJobSettingEventReceiver != null) {
			mResetJobSettingEventReceiver.endReceiver();
		}
		
		if(mResetTimerEventReceiver != null) {
			mResetTimerEventReceiver.endReceiver();
		}
		
		if(mConfigChangeEventReceiver != null) {
			mConfigChangeEventReceiver.endReceiver();
			mConfigChangeEventReceiver = null;
		}
		
		FaxViewDialog faxViewDialog = FaxViewDialog.getInstance();
		faxViewDialog.onClose();				

		mReserveReloadTaskFlag = false;
		super.onDestroy();
		
		// The state machine drops its activity reference only after teardown is complete.
		mApplication.getStateMachine().registActivity(null);
	}

	public void windowTurnLight() {
		// Alpha 1 to 0 with zero duration and fillAfter hides the dark overlay at once and keeps
		// it hidden.
		AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);
		alphaAnim.setDuration(0);
		alphaAnim.setFillAfter(true);

		// 黒布の削除
		mWindowDark.startAnimation(alphaAnim);
	}

	
	/* (非 Javadoc)
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		Log.i("KF:AC:MainAct", "onActivityResult: requestCode="+requestCode+" resultCode="+resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		
		Bundle bundle = null;
		if (data != null) {
			bundle = data.getExtras();
		}
		
		// The request code is reset before any result is handled.
		mApplication.setRequestCode(0);
		
		// A cancelled 2000 request is restarted even when the app is not at the front.
		if (requestCode == 2000 && resultCode == RESULT_CANCELED) {
			restartActivityForResult(2000);					
		} else if(mApplication.chkApliStatus(1) ) { 
			if (requestCode == 3000) {
				int mHandleAddress = mApplication.getDestinationSettingHolder().getDestinationSetting().size();
				// The "msg_fax_leave" message is cleared only when at least one destination is
				// set.
				if(mHandleAddress > 0) {

					mApplication.getStateMachine().getPopupFaxState().resetAplMessage();
					if ("msg_fax_leave".equals(mApplication.getStateMachine().getPopupFaxState().getMessageId())) {
						mApplication.getStateMachine().getPopupFaxState().setMessage(null);
					}
					updateDestinationView();
					updateSettingButtonsEnabled();
				} 

			} else if (requestCode == 2000) {
				// Normal

			} else if (requestCode == 4000) {
			    windowTurnLight();
			
			} else if(requestCode == 4100) {	
				this.finish();
				
			} else if(requestCode == 4200) {	
				//何しない
			} else if(requestCode == 4300) {	
				// With no result extras and no restriction check yet, the current restricted
				// device is cleared.
				if (bundle == null && !mAuthSettingDataHolder.isAuthRestrictChecked) {
					mAuthSettingDataHolder.setCurRestrictDevice(null);
				}
			}
		}
	}

	

	
}
