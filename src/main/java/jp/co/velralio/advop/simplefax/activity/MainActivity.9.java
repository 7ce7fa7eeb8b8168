package jp.co.velralio.advop.simplefax.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.util.Log;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import jp.co.velralio.advop.simplefax.application.AccessRoles;
import jp.co.velralio.advop.simplefax.application.AuthSettingDataHolder;
import jp.co.velralio.advop.simplefax.application.Buzzer;
import jp.co.velralio.advop.simplefax.application.FaxStateMachine;
import jp.co.velralio.advop.simplefax.application.SimpleFaxApplication;
import jp.co.velralio.advop.simplefax.resources.common.Message;
import jp.co.velralio.advop.simplefax.view.FaxViewDialog;
import jp.co.velralio.advop.simplefax.view.FaxViewDialogListener;
import jp.co.velralio.advop.ssdk.function.common.impl.AutoResetTimer;
import jp.co.velralio.advop.ssdk.function.fax.FaxService;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.impl.service.FunctionMessageDispatcher;
import jp.co.velralio.ssdk.sample.wrapper.common.GenericJsonDecoder;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.rws.property.GetStartUpInfoResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.Configuration;

public class MainActivity extends AbstractActivity {

    /**
     * SimpleFax Application class
     */
    private SimpleFaxApplication mApplication;
    /**
     * 認証設定情報保持Class
     */
    private AuthSettingDataHolder mAuthSettingDataHolder;

    /**
     * The full set endFastboot waits for. Adding a state that is already present changes nothing.
     */
    private static final EnumSet<FastbootState> FASTBOOTSTATE_END = EnumSet.of(
            FastbootState.FASTBOOT,
            FastbootState.CONNECTED,
            FastbootState.READY);

    private enum FastbootState {
        FASTBOOT,
        CONNECTED,
        READY
    }

    private ConditionVariable mConnectState;


    /**
     * Result of the initialization processing.
     */
    public class FaxServiceInitTaskResult {
        public int displayDialogType;
        public int programNo;
        public Bundle programParams;
        /**
         * From loadHistory, displayDialogType 0 means no dialog. programNo is 0 and programParams
         * is null.
         */
        public FaxServiceInitTaskResult(int displayDialogType, int programNo, Bundle programParams) {
            this.displayDialogType = displayDialogType;
            this.programNo = programNo;
            this.programParams = programParams;
        }
    }

    /**
     * Restores the job and destination settings from a history parameter.<br>
     *
     * @param param JSON string holding the settings
     * @param task the running task, checked for cancellation
     * @return the result, or null if the task was cancelled
     */
    private FaxServiceInitTaskResult loadHistory(String param, AsyncTask<?, ?, ?> task) {
        FaxServiceInitTaskResult result;
        if (param == null) {
            Log.e("KF:AC:MainAct", "Can't load hisotry, invalid param");
            Buzzer.onBuzzer(1);
            // A null parameter changes no settings and shows dialog 19.
            result = new FaxServiceInitTaskResult(19, 0, null);
        } else {
            Map<String, Object> paramMap = GenericJsonDecoder.decodeToMap(param);
            boolean retDestSetting = false;
            boolean retJobSetting = false;
            if (paramMap != null) {
                Map<String, Object> jobSetting = (Map<String, Object>) paramMap.get("JOB_SETTING");
                if (jobSetting != null) {
                    retJobSetting = mApplication.getJobSettingHolder().updateSettingData(jobSetting);
                }
                Map<String, Object> destSetting = (Map<String, Object>) paramMap.get("DEST_SETTING");
                if (destSetting != null) {
                    DestinationSetting dest = new DestinationSetting();
                    retDestSetting = mApplication.getDestinationSettingHolder()
                            .getSettingDataFromMap(destSetting, dest, task);
                    // Checked after parsing but before updateSettingData, so a cancelled task
                    // leaves the held destinations unchanged and returns null.
                    if (task.isCancelled()) {
                        return null;
                    }
                    // Using &= means the destination counts as loaded only if both parsing and
                    // applying succeed.
                    retDestSetting &= mApplication.getDestinationSettingHolder().updateSettingData(dest, false);
                }
            }
            // Choose the error dialog by which settings failed to load
            int dialogType = 0;
            // A missing key counts as a failure. For example, a history with only JOB_SETTING that
            // loads fine still gets dialog 28. If decodeToMap returns null, both flags stay false
            // and dialog 30 is shown.
            if (!retJobSetting && !retDestSetting) {
                dialogType = 30;
            } else if (!retJobSetting) {
                dialogType = 29;
            } else if (!retDestSetting) {
                dialogType = 28;
            }
            if (dialogType != 0) {
                Buzzer.onBuzzer(1);
            }
            // A dialogType of 0 means everything loaded and no dialog is shown.
            result = new FaxServiceInitTaskResult(dialogType, 0, null);
        }
        return result;
    }

    /**
     * Restarts the initialization task to call a history.<br>
     * Asks for confirmation when destinations are already set.
     *
     * @param intent the intent holding the history
     * @return true if the initialization task was started immediately
     */
    private boolean requestCallHistory(final Intent intent) {
        boolean isStarted = false;
        // This screen is not the top screen, so the call is refused with a buzz and returns false.
        if (!readyProgramCallScreen()) {
            Log.i("KF:AC:MainAct", "Can't call history, because display other top");
            Buzzer.onBuzzer(1);
            checkAuthRestrict();
        } else if (mApplication.getDestinationSettingHolder().getDestinationSetting().size() > 0) {
            Buzzer.onBuzzer(1);
            FaxViewDialog faxViewDialog = FaxViewDialog.getInstance();
            faxViewDialog.show(31);
            faxViewDialog.setListener(new FaxViewDialogListener() {
                @Override
                public void onClickDialog(int id) {
                    switch (id) {
                        case 9:
                            clearProgramMode();
                            mApplication.getDestinationSettingHolder().initDestination();
                            // A running task is cancelled without interruption and then replaced.
                            // Only mFaxServiceInitTask refers to the new one.
                            if (mFaxServiceInitTask != null) {
                                mFaxServiceInitTask.cancel(false);
                            }
                            mFaxServiceInitTask = new FaxServiceInitTask(null, null);
                            mFaxServiceInitTask.execute(new Intent[]{intent});
                            mApplication.getStateMachine().procFaxEvent(FaxStateMachine.FaxEvent.ACTIVITY_RESTART);
                            mApplication.getStateMachine().showPleaseWaitDialog();
                            break;
                        case 10:
                            checkAuthRestrict();
                            break;
                        default:
                            break;
                    }
                }
            });
        } else {
            clearProgramMode();
            if (mFaxServiceInitTask != null) {
                mFaxServiceInitTask.cancel(false);
            }
            mFaxServiceInitTask = new FaxServiceInitTask(null, null);
            mFaxServiceInitTask.execute(new Intent[]{intent});
            mApplication.getStateMachine().procFaxEvent(FaxStateMachine.FaxEvent.ACTIVITY_RESTART);
            mApplication.getStateMachine().showPleaseWaitDialog();
            // True only on the path that starts the task without asking.
            isStarted = true;
        }
        return isStarted;
    }

    /**
     * ジョブ開始前状態でのFastboot予約要求を受け、起動時に呼び出す。<br>
     */
    private void startFastboot(){
     Log.i("KF:AC:MainAct", "startFastboot");
     // Drops states left over from an earlier run so that only reports made after this start
     // count.
     mFastbootState.clear();
     mFastbootState.add(FastbootState.FASTBOOT);
     mApplication.getStateMachine().procFaxEvent(FaxStateMachine.FaxEvent.START_FASTBOOT);
    }

    /**
      * ジョブ開始前状態でのFastboot予約要求を受け、
      * Activity起動時に各処理完了を通知する。
      * Fastboot起動にて本画面が起動された場合、全てが完了でFastbootの機種共通遷移可能とする。
      *
      * @param state
      */
    private void endFastboot(FastbootState state) {
        Log.i("KF:AC:MainAct", "endFastboot:" + state);
        mFastbootState.add(state);
        // Set equality needs all three states at once, so END_FASTBOOT fires only after
        // startFastboot added FASTBOOT and both CONNECTED and READY were reported since. CONNECTED
        // or READY alone never match, and clearing stops a repeated report from firing the event
        // twice.
        if (FASTBOOTSTATE_END.equals(mFastbootState)) {
            mFastbootState.clear();
            mApplication.getStateMachine().procFaxEvent(FaxStateMachine.FaxEvent.END_FASTBOOT);
        }
    }

    /**
     * Control update of the context menu<br>
     */
    @Override
    public void updateOptionMenu(){
        // Preparing items to update the setting
        boolean isCanDefault = AccessRoles.canSetDefault(mApplication.getAuthSettingDataHolder(), mApplication.getConfigurationDataHolder());
        boolean isCanFactory = AccessRoles.canSetFactory(mApplication.getAuthSettingDataHolder(), mApplication.getConfigurationDataHolder());
        // Local program editing capabilities
        boolean isCanProgramEdit = AccessRoles.canProgramEdit(mApplication.getAuthSettingDataHolder(), mApplication.getConfigurationDataHolder());
        // Local program rights for application
        boolean isCanProgramCall = AccessRoles.canProgramCall(mApplication.getAuthSettingDataHolder(), mApplication.getConfigurationDataHolder());
        boolean isHddConnect = mApplication.getSystemEventReceiver().getHddConnect()==1;

        // The menu is hidden during fastboot or when isShowMenu is false. closeOptionsMenu also
        // shuts a menu that is already open.
        if (isShowMenu() && !mApplication.getJobSettingHolder().isFastboot()) {
            // && binds tighter than ||, so program edit or call rights only count when the HDD
            // reports connected (getHddConnect() == 1). Default or factory rights alone are
            // enough.
            if (isCanDefault ||
                    isCanFactory ||
                        (isCanProgramEdit || isCanProgramCall) && isHddConnect) {
                Log.i("KF:AC:MainAct", "updateOptionMenu: true");
                setVisibleOptionMenu(true);
            } else {
                Log.i("KF:AC:MainAct", "updateOptionMenu: false (no item)");
                setVisibleOptionMenu(false);
            }
        }else{
            Log.i("KF:AC:MainAct", "updateOptionMenu: false");
            setVisibleOptionMenu(false);
            closeOptionsMenu();
        }
    }

    private boolean mIsShowPleaseWait;
    /**
    *
    *Display the please wait dialog and lock AutoReset.
    */
    private void showChangeMachineSettingDialog(boolean isShowPleaseWait){
        // Once the please-wait dialog is up, further calls do nothing until hide or clear. Only
        // the please-wait path sets the flag, so the dialog 34 path can be entered again.
        if(!mIsShowPleaseWait){
            //init dialog and autoreset timer
            if(isShowPleaseWait){
                mApplication.getStateMachine().showPleaseWaitDialog();
                mIsShowPleaseWait = isShowPleaseWait;
                FaxViewDialog faxViewDialog = FaxViewDialog.getInstance();
                // The please-wait dialog replaces dialog 34 if that one is showing.
                if(faxViewDialog.isDialog() && faxViewDialog.getDialogCode() == 34){
                    faxViewDialog.onClose();
                }
            }else{
                FaxViewDialog faxViewDialog = FaxViewDialog.getInstance();
                if(faxViewDialog.isDialog() && faxViewDialog.getDialogCode() == 34){
                    // Dialog 34 is already up, so this returns before the timer is stopped again.
                    return;
                }
                faxViewDialog.show(34);
                faxViewDialog.setListener(null);
            }
            // Auto reset is stopped with APP_OFFLINE. The hide and clear methods restart it with
            // the same reason.
            mApplication.getAutoResetTimer().stopTimer(AutoResetTimer.ResetStopReason.APP_OFFLINE);
            Log.i("KF:AC:MainAct", "showChangeMachineSettingDialog: isShowPleaseWait="+isShowPleaseWait);
        }
    };

    /**
     *
     *Close the please wait dialog and restart AutoReset.
     */
    private void hideChangeMachineSettingDialog(){
        //init dialog and autoreset timer
        if(mIsShowPleaseWait){
            mApplication.getStateMachine().closePleaseWaitDialog();
            mIsShowPleaseWait = false;
        }
        FaxViewDialog faxViewDialog = FaxViewDialog.getInstance();
        if(faxViewDialog.isDialog() && faxViewDialog.getDialogCode() == 34){
            faxViewDialog.onClose();
        }

        mApplication.getAutoResetTimer().startTimer(AutoResetTimer.ResetStopReason.APP_OFFLINE);
        Log.i("KF:AC:MainAct", "hideChangeMachineSettingDialog");
    };

    /**
    *
    *Clear mIsShowPleaseWait and close dialog.
    */
    private void clearChangeMachineSettingDialog(){
        // init dialog and autoreset timer
        if(mIsShowPleaseWait){
            // Only resets the flag. Unlike hideChangeMachineSettingDialog, this does not call
            // closePleaseWaitDialog.
            mIsShowPleaseWait = false;
        }

        FaxViewDialog faxViewDialog = FaxViewDialog.getInstance();
        if(faxViewDialog.isDialog() && faxViewDialog.getDialogCode() == 34){
            faxViewDialog.onClose();
        }

        mApplication.getAutoResetTimer().startTimer(AutoResetTimer.ResetStopReason.APP_OFFLINE);
        Log.i("KF:AC:MainAct", "clearChangeMachineSettingDialog");
    };

    private Set<FastbootState> mFastbootState;
    private boolean mServiceInitTaskFail; // 初期化タスク失敗フラグ
    private boolean mReloadTaskFail; // リロードタスク失敗フラグ
    private boolean mLoaded; // 初期化タスク完了フラグ
    private boolean mReserveReloadTaskFlag;

    private FaxServiceInitTask mFaxServiceInitTask;
    /**
     * A shared lock that serialises building and showing the fax link error message.
     */
    public static Object errorInfoLock = new Object();


    /**
     * ProgramCacheの更新タスク<br>
     */
    public class ReloadTask extends AsyncTask<Void, Void, Boolean> {
        Integer mRestrictResult = null;
        String mFaxLinkErrorMessage;
        Map<String, String> mFaxLinkAdditionalInfo = null;
        FaxGetRestrictTask mFaxGetRestrictTask;
        private boolean isPanelStateOFF;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread, so the capabilities map is empty before the background fetch
            // begins.
            mApplication.getFaxService().clearCapabilitiesMap();
        }

        @Override
        protected Boolean doInBackground(Void... pvoid) {
            Log.i("KF:AC:MainAct", "update program cache");
            mRestrictResult = null;
            mFaxGetRestrictTask = new FaxGetRestrictTask();
            mFaxLinkErrorMessage = null;
            isPanelStateOFF = false;
            mReloadTaskFail = false;
            mApplication.setApliError(0);
            // When fax is unavailable, or the user is a prohibited admin, the reload stops with
            // null unless the user is the machine administrator.
            if (AuthSettingDataHolder.getDataAuthState("IS_FAX_AVAILABLE").equals("false")
                    || mAuthSettingDataHolder.isProhibitedAdminUser()) {
                if (!mAuthSettingDataHolder.isMachineAdministrator()) {
                    Log.i("KF:AC:MainAct", "update program ProhibitedAdminUser or FaxDisavailable");
                    return null;
                }
            }
            // Wait for the panel to turn on
            int logPeriod = 0;
            // Polls up to 100 times at 100 ms, about 10 s, and then returns null with
            // isPanelStateOFF set. A cancelled AsyncTask gets onCancelled rather than
            // onPostExecute.
            while (mApplication.getPanelState() > 0) {
                if (this.isCancelled()) {
                    return null;
                }
                logPeriod++;
                if (logPeriod > 100) {
                    isPanelStateOFF = true;
                    return null;
                }
                Log.i("KF:AC:MainAct", "Waiting for panel:on.");
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            try {
                FaxService faxService = mApplication.getFaxService();
                GetStartUpInfoResponseBody res = null;
                int catchCount = 0;
                // Up to 100 tries 100 ms apart. InvalidResponseException stops at once, and a null
                // result then returns false.
                while (catchCount < 100 && !this.isCancelled()) {
                    try {
                        res = mApplication.getMachineStatus().getStartUpInfo();
                        if (res != null) {
                            break;
                        }
                    } catch (InvalidResponseException e) {
                        e.printStackTrace();
                        break;
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    catchCount++;
                }
            if (res == null) {
                return false;
            } else {
                mApplication.getMachineStatus().init(res);
            }

            int countLinkError = 0;
            jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetStartUpInfoResponseBody result = null;
            catchCount = 0;
                // A fax link error is retried once after 1 s. A second link error, or a "not use"
                // message, returns null with the message kept for onPostExecute. Busy replies are
                // retried every 1 s without counting, so only cancellation ends a run of busy
                // replies.
                while (catchCount < 100 && !this.isCancelled()) {
                    try {
                        result = faxService.getStartUpInfo();
                        if (result != null) {
                            break;
                        }
                    } catch (InvalidResponseException e) {
                        if (isFaxLinkError(e)) {
                            mFaxLinkErrorMessage = getFaxLinkErrorMessage(e);
                            mFaxLinkAdditionalInfo = getFaxLinkErrorAdditionalInfo(e);
                            Log.i("KF:AC:MainAct", "FaxLinkErrorMessage: " + mFaxLinkErrorMessage);
                            if (countLinkError >= 1 || isLinkNotuseMessage(mFaxLinkErrorMessage)) {
                                return null;
                            }
                            countLinkError++;
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException ee) {
                                ee.printStackTrace();
                            }
                            catchCount++;
                            continue;
                        } else if (isFaxBusy(e)) {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException ee) {
                                ee.printStackTrace();
                            }
                            // retry without counting
                            continue;
                        } else {
                            e.printStackTrace();
                            break;
                        }
                }

                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    catchCount++;
                }
            if (result == null) {
                return false;
            }

            // Configuration is initialised first, then job settings, destinations, the address
            // book and the program cache, each from the same faxService.
            Configuration config = new Configuration();
            FunctionMessageDispatcher.setConfigurationByResponse(config, result.getConfiguration());
                mApplication.getConfigurationDataHolder().init(faxService, config);

            // update JobsettingHolder
                mApplication.getJobSettingHolder().reInit(faxService);

            // update dialog holder
                mApplication.getDestinationSettingHolder().reInit(faxService);

            // Cache the addressbook
            cacheAddressbook();

            // Addressbook update monitoring initialization
                mApplication.getAddressStatusDataHolder().init(mApplication.getAddressbook());

                // Read only after the address status holder was initialised from the freshly
                // cached address book, and then used as the program cache key.
                String generationNum = mApplication.getAddressStatusDataHolder().getGenerationNum();
                Log.i("KF:AC:MainAct", "generationNum:" + generationNum);
                // update program
                mApplication.getProgramCacheManager().updateCache(generationNum);

                String importantMessage = MainActivity.this.mApplication.getCurrentImportantMessage();
            // When restrict info is skipped here or at the device check, mRestrictResult stays
            // null and onPostExecute closes the dialog itself.
            if ("msg_fax_coop_notuse_usercode".equals(importantMessage)) {
                // GetRestrict呼び出しをスキップ
            } else {
                    String curDevice = MainActivity.this.mAuthSettingDataHolder.getCurRestrictDevice();
                    if (curDevice != null && (!"user_code_func".equals(curDevice))) {
                    // Restrict情報取得をスキップ
                } else {
                        mFaxGetRestrictTask.setAuthRestriction(result.getAuthRestriction());
                        mRestrictResult = mFaxGetRestrictTask.executeSyncTask(mAuthSettingDataHolder.getUserCode());
                        if (mRestrictResult == null) {
                            return false;
                        }
                }
            }
            } catch (Throwable e) {
                Log.e("KF:AC:MainAct", "Update program cache failure");
                e.printStackTrace();
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean res) {
            Log.e("KF:AC:MainAct", "Update program cache onPostExecute");
            // null covers three cases: panel still off, fax use not allowed, or a fax link error.
            if (res == null) {
                if (isPanelStateOFF) {
                    mReloadTaskFail = true;
                } else if ((AuthSettingDataHolder.getDataAuthState("IS_FAX_AVAILABLE").equals("false")
                        || mAuthSettingDataHolder.isProhibitedAdminUser())
                        && !mAuthSettingDataHolder.isMachineAdministrator()) {
                    mAuthSettingDataHolder.isAuthChecked = true;
                    authLimitFaxFunc();
                    mReloadTaskFail = true;
                    hideChangeMachineSettingDialog();
                } else {
                    // The message is built and shown under errorInfoLock. When no link message was
                    // captured, the default is "msg_fax_coop_error_connect".
                    synchronized (errorInfoLock) {
                        if (mFaxLinkErrorMessage == null) {
                            mFaxLinkErrorMessage = "msg_fax_coop_error_connect";
                        }

                        Message alertMessage;
                        if (mApplication.checkBuzzerAlertMessage(mFaxLinkErrorMessage)) {
                            alertMessage = new Message(mFaxLinkErrorMessage,
                                    mFaxLinkAdditionalInfo, 1, true);
                        } else {
                            alertMessage = new Message(mFaxLinkErrorMessage,
                                    mFaxLinkAdditionalInfo, 1, false);
                        }

                        if (mApplication.checkImportantMessage(alertMessage)) {
                            mApplication.checkDialogDisp(alertMessage, 1);
                            mApplication.checkStatusDisp();
                            mApplication.setCurrentImportantMessage(null);
                        }
                    }
                    // Closing the condition makes later waits on mConnectState block until it is
                    // opened again.
                    mConnectState.close();
                    mServiceInitTaskFail = true;
                    hideChangeMachineSettingDialog();
                }
            } else if (!res) {
                // Error 4 is only set while chkApliStatus(1) holds.
                if (mApplication.chkApliStatus(1)) {
                    mApplication.setApliError(4);
                }
                mReloadTaskFail = true;
                hideChangeMachineSettingDialog();
            } else {
                mLoaded = true;

                MainActivity.this.appResetFromFaxServiceAttributeUpdate();
                int autoResetTime = MainActivity.this.mApplication.getConfigurationDataHolder().getAutoResetTimer();
                // Seconds become milliseconds, for example 60 gives 60000. The cast to long comes
                // before the multiply, so large values do not overflow int.
                MainActivity.this.mApplication.getAutoResetTimer().setIntervalTime(((long) autoResetTime) * 1000);
                MainActivity.this.mApplication.getAutoResetTimer().startTimer();

                mAuthSettingDataHolder.isAuthChecked = true;
                authLimitFaxFunc();
                // With no restrict result, or with the auth view showing, the dialog is closed
                // here. Otherwise postExecute handles the result.
                if (mAuthSettingDataHolder.isAuthViewShow || mRestrictResult == null) {
                    hideChangeMachineSettingDialog();
            } else {
                    mFaxGetRestrictTask.postExecute(mRestrictResult);
                }

                updateSettingButtons();
                // Cleared only after a successful reload.
                mReserveReloadTaskFlag = false;
            }
        }
    };
}
