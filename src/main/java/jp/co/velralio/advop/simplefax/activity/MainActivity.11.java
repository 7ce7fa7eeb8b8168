package jp.co.velralio.advop.simplefax.activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.util.Log;
import java.util.Map;
import jp.co.velralio.advop.simplefax.application.AuthSettingDataHolder;
import jp.co.velralio.advop.simplefax.application.SimpleFaxApplication;
import jp.co.velralio.advop.simplefax.view.FaxViewDialog;
import jp.co.velralio.advop.ssdk.function.common.impl.AsyncConnectState;
import jp.co.velralio.advop.ssdk.function.common.impl.ConfigChangeEventReceiver;
import jp.co.velralio.advop.ssdk.function.common.impl.ResetJobSettingEventReceiver;
import jp.co.velralio.advop.ssdk.function.common.impl.ResetTimerEventReceiver;
import jp.co.velralio.advop.ssdk.function.fax.FaxService;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.event.FaxAuthEventListener;
import jp.co.velralio.advop.ssdk.function.fax.event.FaxServiceAttributeListener;
import jp.co.velralio.advop.ssdk.function.fax.impl.service.FunctionMessageDispatcher;
import jp.co.velralio.ssdk.sample.wrapper.common.GenericJsonDecoder;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.rws.property.GetStartUpInfoResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.Configuration;

public class MainActivity extends AbstractActivity {
    private SimpleFaxApplication mApplication;
    private AuthSettingDataHolder mAuthSettingDataHolder;
    private ConfigChangeEventReceiver mConfigChangeEventReceiver;
    private FaxAuthEventListener mFaxAuthEventListener;
    private FaxServiceAttributeListener mFaxServiceListener;
    private ResetJobSettingEventReceiver mResetJobSettingEventReceiver;
    private ResetTimerEventReceiver mResetTimerEventReceiver;
    private ConditionVariable mConnectState;
    private int mSaveProgramNo;
    private String mSaveProgramName;
    private int mCancelProgramNo;
    private boolean mServiceInitTaskFail;
    private boolean mReloadTaskFail;

    private class SystemRestThread extends Thread {
        private ConditionVariable mCanceled = new ConditionVariable(false);
        private ConditionVariable mSuccess = new ConditionVariable(false);

        @Override
        public void run() {
            GetStartUpInfoResponseBody systemStartUp = null;
            // Polls up to 100 times, 100 ms apart (about 10 s), for startup info. An
            // InvalidResponseException stops polling at once, with no retry.
            for (int i = 0; i < 100; i++) {
                try {
                    // With a negative timeout, ConditionVariable.block returns at once with the
                    // current state, so this is a non-blocking check for cancel() and never waits.
                    if (mCanceled.block(-1L)) {
                        return;
                    }

                    systemStartUp = mApplication.getMachineStatus().getStartUpInfo();
                    if (systemStartUp == null) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        break;
                    }
                } catch (InvalidResponseException e) {
                    e.printStackTrace();
                    break;
                }
            }
            if (systemStartUp != null) {
                mApplication.getMachineStatus().init(systemStartUp);
                mSuccess.open();
            }
        }

        public void cancel() {
            mCanceled.open();
        }

        public boolean isSuccess() {
            // Non-blocking read of the success latch: it is reliable only after this thread has
            // finished, which is why the caller joins first.
            return mSuccess.block(-1L);
        }
    }

    private class FaxRestThread extends Thread {
        private FaxGetRestrictTask mRestrictTask;
        private Integer mRestrictResult = null;
        private String mFaxLinkErrorMessage = null;
        private Map<String, String> mFaxLinkAdditionalInfo = null;
        private ConditionVariable mCanceled = new ConditionVariable(false);
        private ConditionVariable mSuccess = new ConditionVariable(false);
        private ConditionVariable mFaxLinkErrorFailture = new ConditionVariable(false);

        /**
         * Use this overload rather than plain start(). The restriction query near the end of run()
         * dereferences mRestrictTask, which would otherwise be null.
         */
        public void start(FaxGetRestrictTask restrictTask) {
            mRestrictTask = restrictTask;
            start();
        }

        public Integer getRestrictResult() {
            return mRestrictResult;
        }

        public String getFaxLinkErrorMessage() {
            return mFaxLinkErrorMessage;
        }

        public Map<String, String> getFaxLinkAdditionalInfo() {
            return mFaxLinkAdditionalInfo;
        }

        @Override
        public void run() {
            jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetStartUpInfoResponseBody systemStartUp = null;
            FaxService faxService = mApplication.getFaxService();

            String message = null;
            Map<String, String> info = null;
            int link_err_count = 0;

            for (int i = 0; i < 100; i++) {
                if (mCanceled.block(-1L)) {
                    return;
                }
                try {
                    systemStartUp = faxService.getStartUpInfo();
                    if (systemStartUp == null) {
                        sleep(100L);
                        continue;
                    }
                    // Get Current Fax Status and Add Listener
                    AsyncConnectState result = faxService.addFaxServiceAttributeListener(
                            mFaxServiceListener, systemStartUp.getFaxStatus());
                    // Runs on every successful startup fetch, even when the listener result below
                    // is null and the attempt is retried.
                    mApplication.setupSdkVersion(systemStartUp.getSmartSDKVersion());
                    if (result == null) {
                        sleep(100L);
                        continue;
                    }
                    if (result.getState() == AsyncConnectState.STATE.CONNECTED) {
                        if (result.getErrorCode() != AsyncConnectState.ERROR_CODE.BUSY) {
                            // Fax service is connected.
                            break;
                        }
                        // A connected-but-busy result waits here and again in the error check
                        // below, so it retries after about 200 ms.
                        sleep(100L);
                    }
                    // A result that is neither connected nor in error falls through and retries
                    // with no pause.
                    if (result.getErrorCode() != AsyncConnectState.ERROR_CODE.NO_ERROR) {
                        if (result.getErrorCode() == AsyncConnectState.ERROR_CODE.BUSY) {
                            sleep(100L);
                        }
                        continue;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (InvalidResponseException e) {
                    e.printStackTrace();

                    // a prohibited administrator counts as success
                    if (mAuthSettingDataHolder.isProhibitedAdminUser()) {
                        // The success latch only opens and never closes. Once opened here, the
                        // task treats this thread as successful even if it later returns early.
                        mSuccess.open();
                    }

                    if (isFaxLinkError(e)) {
                        message = getFaxLinkErrorMessage(e);
                        info = getFaxLinkErrorAdditionalInfo(e);

                        mFaxLinkErrorMessage = message;
                        mFaxLinkAdditionalInfo = info;

                        Log.i("KF:AC:MainAct", "FaxLinkErrorMessage: " + message);

                        // The first fax link error is retried once after 1 s, unless its message
                        // is the "not use" one. A second error, or that message, ends the thread
                        // as a success with the link-failure flag set, and the configuration below
                        // is skipped.
                        if ((link_err_count >= 1) || isLinkNotuseMessage(message)) {
                            mSuccess.open();
                            mFaxLinkErrorFailture.open();
                            return;
                        }

                        link_err_count++;
                        try {
                            sleep(1000);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                        continue;
                    }

                    int httpStatus = e.getStatusCode();
                    switch (httpStatus) {
                        case 400:
                        case 401:
                        case 403:
                            // Bad request and authorization errors end the thread without opening
                            // the success latch, so the init task fails.
                            return;
                        default:
                            break;
                    }

                    try {
                        sleep(100);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                        return;
                    }
                }
            }

            // Runs whenever the latest fetch returned startup info, including when the 100 tries
            // ran out before the listener connected.
            if (systemStartUp != null) {
                // Use ConfigurationDataHolder
                Configuration config = new Configuration();
                FunctionMessageDispatcher.setConfigurationByResponse(
                        config, systemStartUp.getConfiguration());
                mApplication.getConfigurationDataHolder().init(faxService, config);

                try {
                    mApplication.getJobSettingHolder().init(faxService);
                    mApplication.getDestinationSettingHolder().init(faxService);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    return;
                }

                FaxViewDialog fvDialog = FaxViewDialog.getInstance();
                fvDialog.reInit();

                // The restriction query is skipped when the "not use user code" message is shown
                // or restriction was already checked.
                if ("msg_fax_coop_notuse_usercode".equals(mApplication
                        .getCurrentImportantMessage())
                        || mAuthSettingDataHolder.isAuthRestrictChecked) {
                    mSuccess.open();
                    return;
                }

                String device = mAuthSettingDataHolder.getCurRestrictDevice();
                // Only the user-code restriction device needs the query below. A null device also
                // falls through to it.
                if (device != null && !"user_code_func".equals(device)) {
                    mSuccess.open();
                    return;
                }

                mRestrictTask.setAuthRestriction(systemStartUp.getAuthRestriction());
                mRestrictResult = mRestrictTask.executeSyncTask(mAuthSettingDataHolder
                        .getUserCode());
                // A null result from the restriction query counts as failure.
                if (mRestrictResult == null) {
                    return;
                }

                mSuccess.open();
            }
        }

        public void cancel() {
            mCanceled.open();
        }

        public boolean isSuccess() {
            return mSuccess.block(-1L);
        }

        public boolean isFaxLinkErrorFailture() {
            return mFaxLinkErrorFailture.block(-1L);
        }
    }

    class FaxServiceInitTask extends AsyncTask<Intent, Void, FaxServiceInitTaskResult> {
        Map<String, Object> jobSetting = null;
        Map<String, Object> destSetting = null;
        FaxGetRestrictTask restrictTask = new FaxGetRestrictTask();
        volatile Integer restrictResult = null;
        AsyncConnectState addListenerResultCode = null;
        /**
         * Set to 4 when either REST thread fails, so the result type can be told apart from
         * connection failures.
         */
        private int addListenerResultType = 2;
        private Bundle mSavedInstanceState = null;
        private String mSaveRestrictPanelInfo = null;
        public FaxRestThread mFaxRestThread = new FaxRestThread();
        public SystemRestThread mSystemRestThread = new SystemRestThread();
        private boolean isPanelStateOFF = false;
        private boolean mIsShutdownReady = false;

        public FaxServiceInitTask() {
        }

        /**
         * Restores the job and destination maps from their JSON in the saved state. The program
         * number and name are written to the activity only when "ProgramNo" was saved.
         */
        public FaxServiceInitTask(Bundle savedInstanceState) {
            mSavedInstanceState = savedInstanceState;
            if (savedInstanceState != null) {
                jobSetting = GenericJsonDecoder.decodeToMap(savedInstanceState
                        .getString("Data"));
                destSetting = GenericJsonDecoder.decodeToMap(savedInstanceState
                        .getString("Address"));

                if (savedInstanceState.containsKey("ProgramNo")) {
                    mSaveProgramNo = savedInstanceState.getInt("ProgramNo");
                    mSaveProgramName = savedInstanceState.getString("ProgramName");
                }
            }
        }

        public FaxServiceInitTask(
                Map<String, Object> jobSetting, Map<String, Object> destSetting) {
            this.jobSetting = jobSetting;
            this.destSetting = destSetting;
        }

        @Override
        protected void onPreExecute() {
            clearChangeMachineSettingDialog();
        }

        @Override
        protected FaxServiceInitTaskResult doInBackground(Intent... params) {
            Log.i("KF:AC:MainAct", "FaxServiceInitTask.doInBackground():");
            FaxService faxService = mApplication.getFaxService();
            isPanelStateOFF = false;
            mServiceInitTaskFail = false;
            mReloadTaskFail = false;

            // clear application error
            mApplication.setApliError(0);

            // check machine status
            mApplication.checkStatusDisp();

            boolean registResult = false;
            // Retries every 100 ms with no upper bound. Only a successful registration or
            // cancellation ends the loop.
            while (true) {
                registResult = faxService.registFaxAuthEventListener(mFaxAuthEventListener);
                if (registResult)
                    break;
                if (isCancelled()) {
                    return null;
                }
                Log.i("KF:AC:MainAct", "registFaxAuthEventListener() false!!");
                sleep(100);
            }

            while (true) {
                if (isCancelled()) {
                    return null;
                }
                // Add fax service attribute listener
                addListenerResultCode = faxService
                        .addFaxServiceAttributeListener(mFaxServiceListener);
                if (addListenerResultCode == null) {
                    sleep(100);
                    continue;
                }
                // Busy waits 100 ms and timeout retries at once. Any other error abandons the
                // task. Not connected with no error also retries at once.
                if (addListenerResultCode.getState() != AsyncConnectState.STATE.CONNECTED) {
                    if (addListenerResultCode.getErrorCode() != AsyncConnectState.ERROR_CODE.NO_ERROR) {
                        if (addListenerResultCode.getErrorCode() == AsyncConnectState.ERROR_CODE.BUSY) {
                            sleep(100);
                        } else if (addListenerResultCode.getErrorCode() != AsyncConnectState.ERROR_CODE.TIMEOUT) {
                            if (addListenerResultCode.getErrorCode() == AsyncConnectState.ERROR_CODE.INVALID) {
                                return null;
                            }
                            return null;
                        }
                    }
                } else
                    break;
            }
            Log.i("KF:AC:MainAct", "Registration of state change listener of fax services");

            while (!mApplication.getSystemEventReceiver().getConnectState()) {
                if (isCancelled()) {
                    return null;
                }
                Log.i("KF:AC:MainAct", "Waiting for connection.");
                if (mApplication.getSystemEventReceiver().getConnectError() == 1) {
                    // Records a failed connection state so the caller can report it, since the
                    // task result itself is null.
                    addListenerResultCode = new AsyncConnectState(false, 1);
                    return null;
                }
                // Serves as a 100 ms pause that ends early if the condition is opened elsewhere.
                mConnectState.block(100);
            }

            // Wait for Status Panel On
            int retryCount = 0;
            // A panel state of 0 stops the wait. After 100 tries (about 10 s) the panel is treated
            // as off and the task gives up.
            while (!mApplication.getSystemEventReceiver().getSystemPowerModeReqResult()) {
                if (mApplication.getPanelState() == 0) {
                    break;
                }
                if (isCancelled()) {
                    return null;
                }
                if (++retryCount > 100) {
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

            // A restricted user still brings the app to the foreground and requests the display
            // update, but the REST threads and event receivers are never started.
            if (!mAuthSettingDataHolder.isMachineAdministrator()
                    && (AuthSettingDataHolder.getDataAuthState("IS_FAX_AVAILABLE").equals("false")
                    || mAuthSettingDataHolder.isProhibitedAdminUser())) {
                Log.i("KF:AC:MainAct", "Restricted with AuthState.");
                Integer result_nf = mApplication.notifyForegroundAppRes(this);
                if (result_nf == null || result_nf != 0) {
                    mApplication.setNotifyForegroundAppResult(result_nf);
                    Log.i("KF:AC:MainAct", "notify foreground result:" + result_nf);
                    return null;
                }
                mApplication.getDispInfo().request(true);
                mApplication.getAuthDeviceDispInfo().requestPost(true);
                Log.i("KF:AC:MainAct", "notify foreground result:" + result_nf);
                return null;
            }

            // Both REST threads run in parallel. Their results are read only after both are
            // joined, so the non-blocking isSuccess checks see final state.
            mFaxRestThread.start(restrictTask);
            mSystemRestThread.start();

            try {
                mFaxRestThread.join();
                mSystemRestThread.join();
            } catch (InterruptedException e1) {
            }

            // Either thread failing aborts the task before any event receiver is started.
            if (!mFaxRestThread.isSuccess() || !mSystemRestThread.isSuccess()) {
                addListenerResultCode = new AsyncConnectState(false, 1);
                addListenerResultType = 4;
                return null;
            }

            // Start ConfigChangeEvent Receiver
            if (!mConfigChangeEventReceiver.startReceiver()) {
                Log.i("KF:AC:MainAct", "ConfigChangeEventReceiver start error.");
            }
            Log.i("KF:AC:MainAct", "Regist ConfigChangeEventReceiver");

            // This is read after join, so the value the fax thread stored is visible here.
            restrictResult = mFaxRestThread.getRestrictResult();

            // Start ResetJobSettingEvent Receiver
            mResetJobSettingEventReceiver.startReceiver();
            Log.i("KF:AC:MainAct", "Regist reset receiver");

            // Start AutoResetTimerEvent Receiver
            mResetTimerEventReceiver.startReceiver();
            Log.i("KF:AC:MainAct", "Regist timer receiver");

            // Address book caching and address status init are skipped on a fax link failure.
            if (!mFaxRestThread.isFaxLinkErrorFailture()) {
                if (AuthSettingDataHolder.getDataAuthState("IS_FAX_AVAILABLE").equals("true")) {
                    // Start AutoResetTimer
                    mApplication.getAutoResetTimer().setIntervalTime(mApplication
                            .getConfigurationDataHolder().getAutoResetTimer() * 1000L);
                    // Caching Addressbook
                    cacheAddressbook();
                }

                // Init AddressStatusDataHolder
                mApplication.getAddressStatusDataHolder().init(
                        mApplication.getAddressbook());
            }

            // Even after a fax link failure, the foreground notification is still sent so the
            // screen can show the error; only then does the task stop.
            Integer result_nf = mApplication.notifyForegroundAppRes(this);
            mApplication.setNotifyForegroundAppResult(result_nf);
            if (result_nf != null && result_nf == 0) {
                mApplication.getDispInfo().request(true);
                mApplication.getAuthDeviceDispInfo().requestPost(true);
                Log.i("KF:AC:MainAct", "notify foreground result:" + result_nf);
            } else {
                Log.i("KF:AC:MainAct", "notify foreground result:" + result_nf);
                return null;
            }

            if (mFaxRestThread.isFaxLinkErrorFailture()) {
                Log.i("KF:AC:MainAct", "Fax link error failture");
                return null;
            }

            Intent intent = params[0];
            Bundle bundle = intent.getExtras();
            if (bundle != null && bundle.containsKey("PROGRAM_NO")) {
                // Addresses from any earlier program are removed before the new one loads.
                removeProgramAddress(this);
                int programNo = intent.getIntExtra("PROGRAM_NO", 0);
                // The program number is kept for cancel handling when loadProgram returns null,
                // and cleared when it returns a result.
                mCancelProgramNo = programNo;
                FaxServiceInitTaskResult ret = loadProgram(programNo, this);
                if(ret != null) {
                    mCancelProgramNo = 0;
                }
                bundle.remove("INFO_JOB_DATA");
                return ret;
            } else if (bundle != null && bundle.containsKey("INFO_JOB_DATA")) {
                // History recall
                String param = intent.getStringExtra("INFO_JOB_DATA");
                // Existing destinations are cleared before a history recall loads its own.
                if (mApplication.getDestinationSettingHolder().getDestinationSetting()
                        .size() > 0) {
                    mApplication.getDestinationSettingHolder().initDestination();
                }
                FaxServiceInitTaskResult ret = loadHistory(param, this);
                bundle.remove("INFO_JOB_DATA");
                return ret;
            }

            // Program and history recalls return before this point, so saved job and destination
            // settings are restored only on a plain start.
            if (jobSetting != null) {
                mApplication.getJobSettingHolder().updateSettingData(jobSetting);
            }

            if (destSetting != null) {
                // Update DestinationSettingHolder
                DestinationSetting dest = new DestinationSetting();
                mApplication.getDestinationSettingHolder().
                        getSettingDataFromMap(destSetting, dest, this);
                // Decoding destinations can take long enough that the task is checked for
                // cancellation before the holder is overwritten.
                if (isCancelled()) {
                    return null;
                }
                mApplication.getDestinationSettingHolder().updateSettingData(dest, true);
            }

            // When restoring from saved state, the last job id for the current user code is
            // recovered.
            if (mSavedInstanceState != null) {
                mApplication.setFaxJobId(mApplication.getFaxService().getLastJobId(
                        mApplication.getAuthSettingDataHolder().getUserCode()));
            }

            Log.i("KF:AC:MainAct", "Finish fax service init task");
            return null;
        }
    }

    public class FaxServiceInitTaskResult {
        public FaxServiceInitTaskResult(int displayDialogType, int programNo, Bundle programParams) {
            this.displayDialogType = displayDialogType;
            this.programNo = programNo;
            this.programParams = programParams;
        }

        public int displayDialogType;
        public int programNo;
        public Bundle programParams;
    }
}
