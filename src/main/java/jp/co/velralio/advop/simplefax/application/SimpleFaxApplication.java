/*
 * Acts as the process-wide application object for a fax app built on a device SDK, holding the job
 * settings, destinations, auth, configuration and address data, the fax state machine and the
 * current FaxJob. Fax job events come in through FaxJobListenerImpl and
 * FaxJobAttributeListenerImpl; createMessage sorts their status details into important,
 * supplemental and normal slots, refreshes the published app status and the dialog, and the
 * supplemental message then goes on to FaxStateMachine. Dialog, front and foreground flags share
 * one bit field, mApliStatus, and the message fields; all are read and written under
 * synchronized(this). The same object answers import/export requests by reading and writing CSV
 * files on AsyncTasks. It also keeps program-registration bookkeeping, polls the foreground-app
 * notification with retries, and sends launch and counter broadcasts. onCreate must run first: it
 * sets the singleton and calls init, which builds every holder and then the FaxJob.
 */
package jp.co.velralio.advop.simplefax.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.velralio.advop.simplefax.R;
import jp.co.velralio.advop.simplefax.activity.AbstractActivity;
import jp.co.velralio.advop.simplefax.activity.AuthRestrictDialogActivity;
import jp.co.velralio.advop.simplefax.activity.FaxDialogActivity;
import jp.co.velralio.advop.simplefax.activity.LaunchActivity;
import jp.co.velralio.advop.simplefax.activity.MainActivity;
import jp.co.velralio.advop.simplefax.resources.common.Message;
import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;
import jp.co.velralio.advop.ssdk.function.common.impl.AbstractEventReceiver;
import jp.co.velralio.advop.ssdk.function.common.impl.AutoResetTimer;
import jp.co.velralio.advop.ssdk.function.common.impl.HelpInfoListener;
import jp.co.velralio.advop.ssdk.function.common.impl.HelpInfoReceiver;
import jp.co.velralio.advop.ssdk.function.common.impl.HistoryInfoException;
import jp.co.velralio.advop.ssdk.function.common.impl.ImExportListener;
import jp.co.velralio.advop.ssdk.function.common.impl.ImExportManager;
import jp.co.velralio.advop.ssdk.function.common.impl.JobStopEventListener;
import jp.co.velralio.advop.ssdk.function.common.impl.JobStopEventReceiver;
import jp.co.velralio.advop.ssdk.function.common.impl.ProgramInfoException;
import jp.co.velralio.advop.ssdk.function.common.impl.ProgramInfoListener;
import jp.co.velralio.advop.ssdk.function.common.impl.ProgramInfoManager;
import jp.co.velralio.advop.ssdk.function.common.impl.SystemEventReceiver;
import jp.co.velralio.advop.ssdk.function.fax.FaxJob;
import jp.co.velralio.advop.ssdk.function.fax.FaxService;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxJobAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxJobScanningInfo;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxJobState;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxJobStateReason;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxJobStateReasons;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxStatusDetails;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.StatusDetail;
import jp.co.velralio.advop.ssdk.function.fax.event.FaxJobAttributeEvent;
import jp.co.velralio.advop.ssdk.function.fax.event.FaxJobAttributeListener;
import jp.co.velralio.advop.ssdk.function.fax.event.FaxJobEvent;
import jp.co.velralio.advop.ssdk.function.fax.event.FaxJobListener;
import jp.co.velralio.advop.ssdk.function.fax.impl.service.FunctionMessageDispatcher;
import jp.co.velralio.ssdk.sample.wrapper.client.BasicRestContext;
import jp.co.velralio.ssdk.sample.wrapper.common.GenericJsonDecoder;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.json.EncodedException;
import jp.co.velralio.ssdk.sample.wrapper.json.JsonUtils;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Addressbook;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.Configuration;

/**
 * Extends SmartSDKApplication, so status publishing (setAppStat), alert dialogs and the SDK
 * context come from the base class. Most collaborators are rebuilt by init, so references other
 * classes hold can go stale after a re-init.
 */
public class SimpleFaxApplication extends SmartSDKApplication {
    private static final String TAG = "KF:AP:FaxApl";

    /**
     * Set in onCreate, so getInstance returns null until the platform has created the application.
     */
    private static SimpleFaxApplication mApli = null;

    /** The scanned pages. we use it to know how many pages you have scanned */
    protected int scannedPages;

    /** The m handler. */
    protected Handler mHandler = new Handler();

    /** The job setting data holder. */
    private JobSettingDataHolder mJobSettingHolder;

    /** The Destination data holder. */
    private DestinationSettingDataHolder mDestinationSettingHolder;

    /** The Authentication data holder. */
    private AuthSettingDataHolder mAuthSettingDataHolder;

    /**
     * Replaced on every init; the broadcast receiver and SetupAutoResetTimerTask write into
     * whichever instance is current at that moment.
     */
    private ConfigurationDataHolder mConfigurationDataHolder;

    /** The Address status data holder. */
    private AddressStatusDataHolder mAddressStatusDataHolder;

    /**
     * Taken from FaxService.getService() in init and used by SetupAutoResetTimerTask to read the
     * configuration.
     */
    private FaxService mFaxService;

    /** The Fax Job object. */
    private FaxJob mFaxJob;

    /**
     * Kept as fields so initJobSetting can remove them from the old FaxJob before it attaches new
     * ones to a fresh job.
     */
    private FaxJobListener mFaxJobListener;
    private FaxJobAttributeListener mFaxJobAttrListener;

    /** The fax state machine. */
    private FaxStateMachine mStateMachine;
    /**
     * Built from mAuthSettingDataHolder in init, so it is created again whenever init runs.
     */
    private MachineStatus mMachineStatus;

    /**
     * Bound to mHandler, so its timeouts run on the thread that created the application.
     */
    private AutoResetTimer mAutoResetTimer;

    /**
     * Created only when null, so it and mHelpInfoReceiver live across repeated init calls.
     */
    private SystemEventReceiver mSystemEventReceiver;
    private HelpInfoReceiver mHelpInfoReceiver;

    /** The m requestCode. */
    private int requestCode = 0;

    /** The m dialogActivity. Dialogを保持する為 */
    private Map<String, Activity> mDialogActivity = null;

    /**
     * The program listener deletes entries from this cache through mHandler whenever a program is
     * registered, updated or deleted.
     */
    private ProgramCacheManager mProgramCacheManager;
    private ProgramInfoManager mProgramInfoManager;
    private FaxHistoryInfoManager mHistoryInfoManager;

    /** The m authRestrictPanelInfo. */
    private List<String> mRestrictionPanelId;

    /** The m memory. */
    private int mMemory;

    /**
     * Started in init and stopped with deinit in onTerminate; the job-stop listener and
     * ForegroundAppTask send requests to it.
     */
    private DispInfo mDispInfo;

    private AuthDeviceDispInfo mAuthDeviceDispInfo;

    /** The mDialogInfo. */
    private DialogInfo mDialogInfo = DialogInfo.getInstance();

    /**
     * Last value stored by ForegroundAppTask.onPostExecute; it stays 0 until a task finishes.
     */
    private Integer mNotifyForegroundAppResult = 0;

    /**
     * Posted to mHandler when the foreground-app notification returns 0, and run at once by
     * addNotifyForegroundApp if that has already happened.
     */
    private Runnable mNotifyForegroundApp = null;

    /**
     * Tracks the base class alert dialog through the displayAlertDialog and hideAlertDialog
     * overrides; checkStatusDisp treats a shown dialog like the app being in front.
     */
    private boolean mIsDisplayAlertDialog = false;

    private String mBackFromLegacyAcvitityName = null;

    /**
     * Held so requestSetupAutoResetTimer can skip starting a second task while one is RUNNING.
     */
    private SetupAutoResetTimerTask mSetupAutoResetTimerTask;

    /**
     * Application state
     */
    public static final int APLI_STATE_ASYNC_DIALOG_ERR_MESSAGE = (byte) 0x02;
    /**
     * The values from here to APLI_STATE_FOUREGROUND_APP are single bits that setApliStatus ORs
     * into or clears from mApliStatus. Each is below 0x80, so the (byte) cast keeps its value.
     */
    public static final int APLI_STATE_ASYNC_DIALOG_APP_MESSAGE = (byte) 0x04;
    public static final int APLI_STATE_ASYNC_DIALOG_JOB_MESSAGE = (byte) 0x08;
    public static final int APLI_STATE_ASYNC_DIALOG_AUTHRESTRICT = (byte) 0x10;
    public static final int APLI_STATE_TASK_STARTUP = (byte) 0x20;
    /**
     * Combines the three dialog bits: 0x02 | 0x04 | 0x08 = 0x0E. closeFaxDialogActivity clears all
     * three with this mask in one call.
     */
    public static final int APLI_STATE_ASYNC_DIALOG_MESSAGE = (APLI_STATE_ASYNC_DIALOG_ERR_MESSAGE | APLI_STATE_ASYNC_DIALOG_APP_MESSAGE | APLI_STATE_ASYNC_DIALOG_JOB_MESSAGE);
    /**
     * Set while the app is in front; checkDialogDisp, checkStatusDisp and
     * showNotifyForegroundAppActErrorMessage only show UI when this bit is set.
     */
    public static final int APLI_STATE_FRONT = (byte) 0x01;
    /**
     * Set by notifyForegroundAppRes when the notification returns 0, and cleared by
     * cancelForegroundAppTask.
     */
    public static final int APLI_STATE_FOUREGROUND_APP = (byte) 0x40;

    /**
     * Passed as the state to checkDialogDisp; it selects which dialog bit is set: job 0x08, app
     * 0x04, anything else 0x02.
     */
    public static final int FAX_JOB_STATE = 2;
    public static final int FAX_APP_STATE = 1;
    public static final int FAX_ERR_STATE = 0;

    public static final int FAX_APP_STAT_NORMAL = 0;

    /* Fax Mode Error */
    public static final int FAX_MODE_ERROR_NONE = 0;
    /**
     * Any of these four codes makes setApliError call checkDialogDisp; only
     * FAX_MODE_ERROR_INVALID_CONNECTION also turns the published status into an error in
     * checkStatusDisp.
     */
    public static final int FAX_MODE_ERROR_UNAVAILABLE = 1;
    public static final int FAX_MODE_ERROR_INVALID_CONNECTION = 2;
    public static final int FAX_MODE_ERROR_NAND = 3;
    public static final int FAX_MODE_ERROR_BUSY = 4;

    /**
     * Fax mode aplAction の strings
     */
    public static final String FAX_MODE_ACTION_VALUE_ON = "ON";
    /**
     * Values stored in mApliAction; checkDialogDisp and setReDisplayAction store "ON" under
     * FAX_MODE_ACTION_RE_DISPLAY.
     */
    public static final String FAX_MODE_ACTION_VALUE_OFF = "OFF";

    /**
     * Fax mode aplAction
     */
    public static final int FAX_MODE_ACTION_NONE = 0;
    /**
     * Keys of the mApliAction map that setApliAction and getApliAction use.
     */
    public static final int FAX_MODE_ACTION_RESET = 1;
    public static final int FAX_MODE_ACTION_APLI_EXIT = 2;
    public static final int FAX_MODE_ACTION_RE_DISPLAY = 3;

    /** メッセージ・エラー無しで正常状態 */
    public static final int FAX_NOTICE_DISP_NONE = 0;
    /** アドレスが取り込み準備できた */
    public static final int FAX_NOTICE_DISP_ADDRESS_READY = 1;

    public static final int LOG_DISP_COUNT = 30;

    public static final int STARTUP_RETRY_COUNT = 90;

    /** App counter index */
    public static final int COUNTER_INDEX_TENKEY_USED = 0;
    /**
     * notifyAppCounter accepts indices from COUNTER_INDEX_MIN to COUNTER_INDEX_MAX inclusive, that
     * is 0 through 4, and drops any other.
     */
    public static final int COUNTER_INDEX_JOB_START = 1;
    public static final int COUNTER_INDEX_MIN = COUNTER_INDEX_TENKEY_USED;
    public static final int COUNTER_INDEX_MAX = 4;

    /** ユーザーカステマイズ切り替え通知 */
    static final String NOTIFY_USER_CUSTOMIZE = "jp.co.velralio.advop.settings2.NOTIFY_USER_CUSTOMIZE";
    /** ユーザーカステマイズ情報取得要求 */
    static final String GET_USER_CUSTOMIZE = "jp.co.velralio.advop.settings2.GET_USER_CUSTOMIZE";

    /** ENABLE_BACKKEY */
    static final String GET_ENABLE_BACKKEY = "jp.co.velralio.advop.settings2.ENABLE_BACKKEY";
    /**
     * onCreate registers NOTIFY_ENABLE_BACKKEY for the receiver, while getEnableBackKey sends
     * GET_ENABLE_BACKKEY as an ordered broadcast and reads its reply.
     */
    static final String NOTIFY_ENABLE_BACKKEY = "jp.co.velralio.advop.settings2.GET_ENABLE_BACKKEY";

    /**
     * Both actions are broadcast with the package name in "PACKAGE_NAME"; the count-up broadcast
     * also carries "COUNTER_INDEX".
     */
    static final String NOTIFY_LAUNCH = "jp.co.velralio.isdk.sdkservice.system.AppCounter.NOTIFY_LAUNCH";

    static final String NOTIFY_COUNT_UP = "jp.co.velralio.isdk.sdkservice.system.AppCounter.COUNT_UP";

    /** Application status and error */
    private int mErrorStat = SmartSDKApplication.STAT_NORMAL;
    /**
     * String resource id that went with the last status checkStatusDisp published; resetStatusDisp
     * publishes it again. 0 means no text.
     */
    private int mErrorMessageId = 0;

    /**
     * Bit field built from the APLI_STATE_* flags; init resets it to 0, clearApplication leaves it
     * as is.
     */
    private int mApliStatus = 0;
    private int mApliError = 0;
    /**
     * Replaced by a new empty map in init and set to null by clearApplication.
     */
    private Map<Integer, String> mApliAction = null;
    private int mNoticeDisp = FAX_NOTICE_DISP_NONE;
    private String mImportantMessage = null;
    private String mSupplementalMessage = null;
    private int mImportantError = 0;
    private int mSupplementalError = 0;
    /**
     * Three slots filled by createMessage: [2] important, [1] supplemental, [0] normal.
     */
    private Message[] mMessageList = { null, null, null };

    /**
     * The machine-setting-changed message kept while the app is not in front, so it can be shown
     * again later with the RE_DISPLAY action.
     */
    private Message mReDispMessage = null;

    private boolean mImportantMessageBuzzer = false;

    private int mSaveErrorDialogCode = 0;

    private boolean mInitJobSettingFlag = false;

    private String mSaveRestrictPanelInfo = null;

    /**
     * A one-shot skip: when false, the next sendNotifyLaunch only sets it back to true and sends
     * nothing.
     */
    private boolean mSendNotifyLaunchFlag = true;
    /**
     * True when a launch notification was held back because the panel or screen was off.
     */
    private boolean mCountPanelOn = false;
    /**
     * Armed by a sent launch notification and used up by sendNotifyTenkeyUsed, so only one counter
     * broadcast follows each launch.
     */
    private boolean mSendNotifyTenkeyUsed = false;

    /**
     * -1 means the panel state is unknown, and sendNotifyLaunch then asks PowerManager whether the
     * screen is on; a value above 0 blocks the broadcast.
     */
    private int mPanelState = -1;

    /** The JobStopEvent receiver. */
    private JobStopEventReceiver mJobStopEventReceiver;

    private AbstractActivity mCurrentActivity;

    /**
     * checkDialogDisp does not open FaxDialogActivity for an important message found here; it
     * clears the current important message instead.
     */
    private static final String[] legacyAlertDialogMessageTbl = {
            "msg_fax_extray_full", "msg_fax_jobstop_wait",
            "msg_fax_jobstop_wait_scan_not_stop",
            "msg_fax_jobstop_wait_scan_stop", "msg_fax_jobstop_wait_manuprt",
            "msg_fax_jobstop_scan_not_stop", "msg_fax_jobstop_scan_stop",
            "msg_fax_jobstop_manuprt", "msg_fax_jobstop_nomal",
            "msg_fax_jobstop_txwait" };

    /**
     * Read only through checkBuzzerAlertMessage, which does an exact string match against these
     * entries.
     */
    private static final String[] buzzerAlertMessageTbl = {
            "msg_fax_coop_notuse_usercode", "msg_fax_coop_notuse_external",
            "msg_fax_coop_notuse_network", "msg_fax_coop_notuse_unknown",
            "msg_fax_coop_notuse_hdderr", "msg_fax_coop_error_connect",
            "msg_fax_coop_error_cert", "msg_fax_coop_error_transfer",
            "msg_fax_coop_error_compo", "msg_fax_coop_error_busy",
            "msg_fax_coop_error_busy2" };

    /**
     * Registered in onCreate with no scheduler Handler, so onReceive runs on the main thread and
     * writes into the current ConfigurationDataHolder.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // The user-customize flag falls back to false when "ENABLE" is missing; the back-key
            // branch uses Bundle.getBoolean's own default, which is also false.
            if (NOTIFY_USER_CUSTOMIZE.equals(action)) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    getConfigurationDataHolder().setUserCustomize(
                            bundle.getBoolean("ENABLE", false));
                }
            }
            if (NOTIFY_ENABLE_BACKKEY.equals(action)) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    getConfigurationDataHolder().setEnableBackKey(
                            bundle.getBoolean("ENABLE"));
                }
            }
        }
    };

    /**
     * Read and written under the object lock; isFaxJobAlive compares it with the FaxJob's
     * processing job id.
     */
    private String mFaxJobId = null;

    /**
     * Keeps the program cache and the stored all-change number in step with program registration
     * events.
     */
    private ProgramInfoListener mProgramInfoListener = new ProgramInfoListener() {
        @Override
        public void onUpdate(int progNo, Bundle bundle) {
            // An update only drops the cached entry; the all-change number is not touched.
            removeCache(progNo);
        }

        @Override
        public void onRegist(int progNo, Bundle bundle) {
            Log.i(TAG, "onRegist:" + progNo);
            // After a registration, checkOverProgramNum(1) is false only when at most one named
            // program exists. In that case this is the first program, so the current all-change
            // number is saved.
            removeCache(progNo);

            try {
                // The manager is opened before checkOverProgramNum reads pages from it, and the
                // finally block closes it even when the check or the save throws.
                mProgramInfoManager.open();
                try {
                    if (!checkOverProgramNum(1)) {
                        String allChangeNum = mAddressStatusDataHolder
                                .getAllChangeNum();
                        Log.i(TAG, "Save allChangenum:" + allChangeNum);
                        saveAllChangeNum(allChangeNum);
                    }
                } finally {
                    mProgramInfoManager.close();
                }
            } catch (ProgramInfoException e) {
                Log.e(TAG, "Program access failure");
                e.printStackTrace();
            }
        }

        @Override
        public void onDelete(int progNo) {
            Log.i(TAG, "onDelete:" + progNo);
            removeCache(progNo);

            try {
                mProgramInfoManager.open();
                try {
                    // checkOverProgramNum(0) is false only when no named program is left, so the
                    // stored all-change number is deleted together with the last program.
                    if (!checkOverProgramNum(0)) {
                        Log.i(TAG, "Delete allChangenum");
                        deleteAllChangenum();
                    }
                } finally {
                    mProgramInfoManager.close();
                }
            } catch (ProgramInfoException e) {
                Log.e(TAG, "Program access failure");
                e.printStackTrace();
            }
        }

        // Posted to mHandler so the cache is changed on the handler's thread, whatever thread
        // delivers the program event.
        private void removeCache(final int progNo) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mProgramCacheManager != null) {
                        mProgramCacheManager.delete(progNo);
                    }
                }
            });
        }
    };

    /**
     * Data type codes written to the export CSV: TXT puts the value inline, BIN puts a file path.
     */
    private final Integer TXT = 0;
    private final Integer BIN = 1;

    private final int ID_DEFAULT = 1;
    private final int ID_PROGRAM1 = 2;

    /**
     * The one exportable item, the default settings stored as a binary file; the export and
     * exportable responses report this array's length, 1, as numItems.
     */
    private ItemList[] imexportItemList = new ItemList[] {
            new ItemList(ID_DEFAULT, BIN, "Default Setting") };

    /**
     * getInstance
     *
     * @return the instance
     */
    public static SimpleFaxApplication getInstance() {
        return mApli;
    }

    /* (非 Javadoc) ...
     *
     * @see android.app.Application#onCreate() */
    @Override
    public void onCreate() {
        Log.i(TAG, "### BOOT.1 ### Application start.");
        super.onCreate();
        mApli = this;
        // Registered before anything else is built, so the task manager can reach the application
        // during init.
        TaskManager.getInstance().setApplication(this);
        mAutoResetTimer = new AutoResetTimer(mHandler);

        mProgramCacheManager = new ProgramCacheManager();
        mProgramInfoManager = new ProgramInfoManager(this, 100, 4,
                LaunchActivity.class);
        mProgramInfoManager.addEventListener(mProgramInfoListener);

        // History info
        mHistoryInfoManager = new FaxHistoryInfoManager(this);

        try {
            // A failure to open is only printed; mHistoryInfoManager stays set and is handed out
            // by getHistoryInfoManager all the same.
            mHistoryInfoManager.open();
        } catch (HistoryInfoException e) {
            e.printStackTrace();
        }

        // Static registration: ImExportManager calls mImExportListener for import and export
        // requests for the whole process.
        ImExportManager.setEventListener(mImExportListener);

        // ユーザーカスタマイズ情報受信
        IntentFilter filter = new IntentFilter();
        filter.addAction(NOTIFY_USER_CUSTOMIZE);
        filter.addAction(NOTIFY_ENABLE_BACKKEY);
        registerReceiver(mReceiver, filter, null, null);

        // initialize JobStopEvent
        mJobStopEventReceiver = new JobStopEventReceiver();
        // On JOB_STOP_ALL_EVENT: skip the next launch notification, mark the job-stop notice on
        // both display helpers, then post a "mask_txlist" suspend command from a new thread rather
        // than the thread that delivered the event.
        mJobStopEventReceiver.setJobStopEventListener(new JobStopEventListener() {
                @Override
                public void onJobStopEvent(JobStopEventReceiver.JobStopEvent jobstopEvent) {
                    if (JobStopEventReceiver.JobStopEvent.JOB_STOP_ALL_EVENT.equals(jobstopEvent)) {
                        SimpleFaxApplication.this.setNotifyLaunchFlag(false);
                        mDispInfo.setJobStopNotice(true);
                        mAuthDeviceDispInfo.setJobStopNotice(true);
                        final Map<String, Object> command = new HashMap<String, Object>();
                        command.put("command", "mask_txlist");
                        Thread getLCStatusResponseThread = new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                FunctionMessageDispatcher.getInstance()
                                        .postPrintJobSuspend(command);
                            }
                        };
                        getLCStatusResponseThread.start();
                    }
                }
            });
        // Runs last, after the listeners and receivers above are in place; the job-stop listener
        // relies on the mDispInfo and mAuthDeviceDispInfo that init creates.
        init();
    }

    /** (非 Javadoc) ...
     *
     * @see android.app.Application#onTerminate() */
    @Override
    public void onTerminate() {
        super.onTerminate();

        // Closed and unregistered before the fields are dropped, because mReceiver's callbacks
        // read mConfigurationDataHolder.
        mHistoryInfoManager.close();
        unregisterReceiver(mReceiver);

        mJobSettingHolder = null;
        mDestinationSettingHolder = null;
        mAuthSettingDataHolder = null;
        mConfigurationDataHolder = null;
        mAddressStatusDataHolder = null;

        mFaxService = null;

        mFaxJob = null;
        mFaxJobListener = null;
        mFaxJobAttrListener = null;

        mStateMachine = null;
        mMachineStatus = null;

        mSystemEventReceiver = null;
        mHelpInfoReceiver = null;

        mProgramCacheManager = null;

        mHandler = null;

        mRestrictionPanelId = null;

        // The display helpers are stopped with deinit before they are dropped.
        mDispInfo.deinit();
        mDispInfo = null;
        mAuthDeviceDispInfo.deinit();
        mAuthDeviceDispInfo = null;

        mJobStopEventReceiver = null;

        // Finally resets the message and error state, under the same lock the getters use.
        clearApplication();
    }

    /** Init. */
    public void init() {

        // Builds every holder again, so settings held in memory are replaced by new instances on
        // each call.
        mJobSettingHolder = new JobSettingDataHolder(getApplicationContext());

        mDestinationSettingHolder = new DestinationSettingDataHolder(this);

        // The auth holder is kept across calls; only isAuthChecked is reset, so whatever else it
        // stores survives a re-init.
        if(mAuthSettingDataHolder == null) {
            mAuthSettingDataHolder = new AuthSettingDataHolder();
        } else {
            mAuthSettingDataHolder.isAuthChecked = false;
        }

        mConfigurationDataHolder = new ConfigurationDataHolder(this);

        mAddressStatusDataHolder = new AddressStatusDataHolder();

        // The old state machine is stopped with deinit before it is replaced.
        if(mStateMachine != null) {
            mStateMachine.deinit();
        }
        mStateMachine = new FaxStateMachine(this);

        mFaxService = FaxService.getService();

        // Must come after the auth holder is in place, since MachineStatus is built from it.
        mMachineStatus = new MachineStatus(mAuthSettingDataHolder);

        if(mSystemEventReceiver == null) {
            mSystemEventReceiver = new SystemEventReceiver();
        }

        if(mHelpInfoReceiver == null) {
            mHelpInfoReceiver = new HelpInfoReceiver(new HelpInfoListenerImpl());
        }

        mRestrictionPanelId = null;

        mApliStatus = 0;
        // New maps throw away any pending RE_DISPLAY action and any dialog activities that were
        // registered.
        mApliAction = new HashMap<Integer, String>();
        mDialogActivity = new HashMap<String, Activity>();

        mDispInfo = new DispInfo(this);
        mDispInfo.start();

        mAuthDeviceDispInfo = new AuthDeviceDispInfo(this);
        mAuthDeviceDispInfo.start();

        // Also clears the APLI_STATE_FOUREGROUND_APP bit, so a foreground notification from before
        // the re-init cannot count as current.
        cancelForegroundAppTask();

        // The FaxJob is built last, after the state machine its listeners send events to.
        initJobSetting();

    }

    /**
     * Builds a new FaxJob with new listeners. The old job's listeners are removed first, so events
     * from the old job no longer reach the state machine.
     */
    public void initJobSetting() {
        // Detach the listeners from the previous job
        if(mFaxJob != null) {
            if(mFaxJobListener != null) {
                mFaxJob.removeFaxJobListener(mFaxJobListener);
            }
            if(mFaxJobAttrListener != null) {
                mFaxJob.removeFaxJobAttributeListener(mFaxJobAttrListener);
            }
        }

        mFaxJob = new FaxJob();
        mFaxJobListener = new FaxJobListenerImpl();
        mFaxJobAttrListener = new FaxJobAttributeListenerImpl();

        mFaxJob.addFaxJobListener(mFaxJobListener);
        mFaxJob.addFaxJobAttributeListener(mFaxJobAttrListener);

    }

    /**
     * Clear application.
     */
    public void clearApplication() {
        // Clears messages, errors and the status to publish, but leaves mApliStatus and
        // mMessageList alone; the log shows which status bits remain.
        synchronized (this) {

            mApliError = FAX_MODE_ERROR_NONE;
            mNoticeDisp = FAX_NOTICE_DISP_NONE;
            mApliAction = null;
            mImportantMessage = null;
            mSupplementalMessage = null;
            mImportantError = 0;
            mSupplementalError = 0;
            mReDispMessage = null;

            mImportantMessageBuzzer = false;

            mErrorStat = SmartSDKApplication.STAT_NORMAL;
            mErrorMessageId = 0;

            Log.i(TAG, "clearApplication() End mApliStatus:"
                    + Integer.toHexString(mApliStatus));
        }
    }

    /**
     * Set Message
     *
     * @param message Message message
     */
    public void setMessageList(Message[] message) {
        synchronized (this) {
            // A null argument becomes three null slots, so callers can always index [2] without a
            // null check on the array.
            if(message == null) {
                Message[] list = { null, null, null };
                mMessageList = list;
            } else {
                mMessageList = message;
            }
        }
    }

    /**
     * Get Message
     *
     * @return Message
     */
    public Message[] getMessageList() {
        // Returns the stored array itself, not a copy; showImportantMessage writes into it before
        // storing it back.
        synchronized (this) {
            return mMessageList;
        }
    }

    // Message list index: 2 = important, 1 = supplemental, 0 = normal
    private Message createMessage(FaxStatusDetails statusDetails,
                                          FaxJobState jobStatus){
        // Builds a new three-slot list. An important message that was current beforehand is
        // remembered, so a white-original-detection message can be kept when the new details bring
        // no important message.
        Message[] messageList = { null, null, null };
        Message preImportantMessage = null;

        if(getCurrentImportantMessage() != null) {
            Message[] msgList = getMessageList();
            preImportantMessage = msgList[2];
        }

        if(statusDetails != null) {
            // The first important detail takes slot 2 and the first supplemental detail takes slot
            // 1. Every other detail overwrites slot 0, so the last such detail wins. Each check
            // also sets or clears the current important or supplemental message. Example: details
            // [A supplemental, B plain] give slot 1 = A and slot 0 = B, with A left as the current
            // supplemental message. A non-null but empty set of details changes no current
            // message.
            for(StatusDetail detail : statusDetails) {
                if(detail != null) {
                    Message message = new Message(detail.getMessage(),
                                                  detail.getAdditionalInfo(),
                                                  FAX_JOB_STATE,
                                                  jobStatus);
                    if(messageList[2] == null &&
                            checkImportantMessage(message) == true) {
                        messageList[2] = message;
                    } else if(messageList[1] == null &&
                              checkSupplementalMessage(message) == true) {
                        messageList[1] = message;
                    } else {
                        messageList[0] = message;
                    }
                }
            }
        } else {
            // No details at all clears both current messages and both error codes.
            setCurrentImportantMessage(null);
            setImportantError(0);
            setCurrentSupplementalMessage(null);
            setSupplementalError(0);
        }

        // Calling checkImportantMessage again restores the current string and error code, which
        // the loop may have cleared. In this branch checkDialogDisp is not called, so no new
        // dialog opens.
        if(messageList[2] == null &&
                preImportantMessage != null &&
                "msg_fax_scn_org_white_detect".equals(preImportantMessage.getMessage())){
            Log.i(TAG,"createMessage: set msg_fax_scn_org_white_detect" +
                      ", because new message nothing");
            checkImportantMessage(preImportantMessage);
            messageList[2] = preImportantMessage;
        }else {
            checkDialogDisp(messageList[2], FAX_JOB_STATE);
        }

        // The status is published before the list is stored, using the current message fields the
        // loop just set.
        checkStatusDisp();

        setMessageList(messageList);

        // Returns the supplemental message, or null when there is none; the job listener passes
        // this to the state machine.
        return messageList[1];
    }
    /**
     * Gets the FaxService object.
     *
     * @return the FaxService object
     */
    public FaxService getFaxService() {
        return mFaxService;
    }

    /**
     * Gets the FaxJob object.
     *
     * @return the FaxJob object
     */
    public FaxJob getFaxJob() {
        return mFaxJob;
    }

    public synchronized String getFaxJobId() {
        return mFaxJobId;
    }

    public synchronized void setFaxJobId(String jobId) {
        mFaxJobId = jobId;
    }

    /**
     * True only when the FaxJob has a processing job id equal to the stored one; a null stored id
     * never matches.
     */
    public boolean isFaxJobAlive() {
        if(mFaxJob != null) {
            String processingJobId = mFaxJob.getProcessingJobId();
            if(processingJobId != null && processingJobId.equals(mFaxJobId)) {
                return true;
            }
        }

        return false;
    }
    /**
     * Gets the job setting data holder object.
     *
     * @return the job setting data holder object
     */
    public JobSettingDataHolder getJobSettingHolder() {
        return mJobSettingHolder;
    }

    /**
     * Gets the Destination data holder object.
     *
     * @return the Destination data holder object
     */
    public DestinationSettingDataHolder getDestinationSettingHolder() {
        return mDestinationSettingHolder;
    }

    /**
     * Gets the Authentication data holder object.
     *
     * @return the Authentication data holder object
     */
    public AuthSettingDataHolder getAuthSettingDataHolder() {
        return mAuthSettingDataHolder;
    }

    public ConfigurationDataHolder getConfigurationDataHolder() {
        return mConfigurationDataHolder;
    }

    /**
     * Gets the Address status data holder object.
     *
     * @return the Address status data holder object
     */
    public AddressStatusDataHolder getAddressStatusDataHolder() {
        return mAddressStatusDataHolder;
    }

    /**
     * Gets the StateMachine object.
     *
     * @return the StateMachine object
     */
    public FaxStateMachine getStateMachine() {
        return mStateMachine;
    }

    /**
     * Gets the machine status.
     *
     * @return the machine status
     */
    public MachineStatus getMachineStatus() {
        return mMachineStatus;
    }

    /**
     * Gets the Handler object.
     *
     * @return the Handler object
     */
    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Gets the scanned pages.
     *
     * @return the scanned pages
     */
    public int getScannedPages() {
        return scannedPages;
    }

    public void setMemory(int memory) {
        mMemory = memory;
    }

    public int getMemory() {
        return mMemory;
    }

    @Override
    public AutoResetTimer getAutoResetTimer() {
        return mAutoResetTimer;
    }

    /**
     * SetupAutoResetTimerを非同期で行う。
     * すでに実行中の場合は無視する。
     */
    @Override
    public void requestSetupAutoResetTimer() {
        // An AsyncTask instance can run only once, so a new one is created each time. A new task
        // is skipped only while the previous one is RUNNING.
        if(mSetupAutoResetTimerTask == null
                || mSetupAutoResetTimerTask.getStatus() != AsyncTask.Status.RUNNING) {
            mSetupAutoResetTimerTask = new SetupAutoResetTimerTask();
            mSetupAutoResetTimerTask.execute();
        }
    }

    /**
     * Gets the request code.
     *
     * @return the requestCode
     */
    public int getRequestCode() {
        return requestCode;
    }

    /**
     * Sets the request code.
     *
     * @param code set the requestCode
     */
    public void setRequestCode(int code) {
        this.requestCode = code;
    }

    /**
     * Gets the dialog activity map.
     *
     * @return the mDialogActivity Map
     */
    public Map<String, Activity> getDialogActivityMap() {
        return mDialogActivity;
    }

    /**
     * Gets the dialog activity.
     *
     * @param key Dialog Key
     * @return the mDialogActivity
     */
    public Activity getDialogActivity(String key) {
        // Returns null for a key that was never set or was cleared with a null value.
        return mDialogActivity.get(key);
    }

    /**
     * Sets the dialogActivity.
     *
     * @param key Dialog Key
     * @param act set the dialogActivity
     */
    public void setDialogActivity(String key, Activity act) {
        this.mDialogActivity.put(key, act);
    }

    @Override
    public SystemEventReceiver getSystemEventReceiver() {
        return mSystemEventReceiver;
    }

    /**
     * Gets the restrictionPanelId.
     *
     * @return the restrictionPanelId
     */
    public List<String> getRestrictionPanelId() {
        return mRestrictionPanelId;
    }

    /**
     * Sets the restrictionPanelId.
     *
     * @param panelId set the restrictionPanelId
     */
    public void setRestrictionPanelId(List<String> panelId) {
        mRestrictionPanelId = panelId;
    }

    public DispInfo getDispInfo() {
        return mDispInfo;
    }

    public AuthDeviceDispInfo getAuthDeviceDispInfo() {
        return mAuthDeviceDispInfo;
    }

    /**
     * Example: with mApliStatus 0x09, setApliStatus(APLI_STATE_ASYNC_DIALOG_MESSAGE, false) gives
     * 0x09 & ~0x0E = 0x01. The change is logged and stored only when the value really changes.
     */
    public void setApliStatus(int status, boolean set) {
        int tmp_status;
        synchronized (this) {
            tmp_status = mApliStatus;
            if(set == true) {
                tmp_status |= status;
            } else {
                tmp_status &= ~status;
            }

            if(tmp_status != mApliStatus) {
                Log.i(TAG, "setApliStatus() "
                        + Integer.toHexString(mApliStatus) + "->"
                        + Integer.toHexString(tmp_status));
                mApliStatus = tmp_status;
            }
        }
    }

    public int getApliStatus() {
        synchronized (this) {
            return mApliStatus;
        }
    }

    /**
     * True if any bit of the mask is set, so a combined mask such as 0x0E matches any one of the
     * dialog bits.
     */
    public boolean chkApliStatus(int status) {
        synchronized (this) {
            if((mApliStatus & status) != 0) {
                return true;
            } else {
                return false;
            }
        }
    }

    public void setApliError(int error) {
        synchronized (this) {
            Log.i(TAG, "setApliError() error:" + mApliError + "->" + error);
            mApliError = error;
            // checkDialogDisp runs while this lock is held; the synchronized getters it calls
            // re-enter the same monitor, which Java allows.
            switch (mApliError) {
                case SimpleFaxApplication.FAX_MODE_ERROR_UNAVAILABLE:
                case SimpleFaxApplication.FAX_MODE_ERROR_INVALID_CONNECTION:
                case SimpleFaxApplication.FAX_MODE_ERROR_NAND:
                case SimpleFaxApplication.FAX_MODE_ERROR_BUSY:
                    checkDialogDisp(null, FAX_ERR_STATE);
                    break;
                default:
                    break;
            }
        }
    }

    public int getApliError() {
        synchronized (this) {
            return mApliError;
        }
    }

    public void setApliAction(int mode, String value) {
        synchronized (this) {
            mApliAction.put(mode, value);
        }
    }

    public String getApliAction(int mode) {
        synchronized (this) {
            String value = null;
            // Returns null when the map is empty or has no entry for mode.
            if(mApliAction.size() > 0) {
                value = mApliAction.get(mode);
            }
            return value;
        }
    }

    public void setReDisplayMessage(Message message) {
        synchronized (this) {
            mReDispMessage = message;
        }
    }

    public Message getReDisplayMessage() {
        synchronized (this) {
            return mReDispMessage;
        }
    }

    public void setNoticeDisp(int notice_disp) {
        synchronized (this) {
            mNoticeDisp = notice_disp;
        }
    }

    public int getNoticeDisp() {
        synchronized (this) {
            return mNoticeDisp;
        }
    }

    public void setCurrentImportantMessage(String message) {
        synchronized (this) {
            mImportantMessage = message;
        }
    }

    public String getCurrentImportantMessage() {
        synchronized (this) {
            return mImportantMessage;
        }
    }

    public void setCurrentSupplementalMessage(String message) {
        synchronized (this) {
            mSupplementalMessage = message;
        }
    }

    public String getCurrentSupplementalMessage() {
        synchronized (this) {
            return mSupplementalMessage;
        }
    }

    public void setImportantError(int message) {
        synchronized (this) {
            mImportantError = message;
        }
    }

    public int getImportantError() {
        synchronized (this) {
            return mImportantError;
        }
    }

    public void setSupplementalError(int message) {
        synchronized (this) {
            mSupplementalError = message;
        }
    }

    public int getSupplementalError() {
        synchronized (this) {
            return mSupplementalError;
        }
    }

    public boolean checkImportantMessage(Message message) {

        boolean retflag = false;

        // A message counts as important when DialogInfo has a dialog string for it whose string id
        // is not txid_fax_none. The error id -1 is stored as 0, meaning no error. Every call
        // replaces the current important message and, for a non-null message, the important error.
        if(message == null) {
            setCurrentImportantMessage(null);
        } else {
            DialogInfo.DialogString dialog = mDialogInfo
                    .searchDialogString(message.getMessage());
            if(dialog != null && dialog.getStringId() != R.string.txid_fax_none) {
                setImportantError(dialog.getErrorId() == -1 ? 0 : dialog.getErrorId());
                setCurrentImportantMessage(message.getMessage());
                retflag = true;
            } else {
                setImportantError(0);
                setCurrentImportantMessage(null);
            }
        }
        return retflag;
    }

    public boolean checkSupplementalMessage(Message message) {

        boolean retflag = false;

        // A message counts as supplemental when DialogInfo has a status entry for it. Only
        // "msg_fax_tcrfull" sets an error string id. For any other supplemental message the stored
        // supplemental error keeps its earlier value.
        if(message == null || mDialogInfo.searchStatusMessage(message.getMessage()) == null) {
            setSupplementalError(0);
            setCurrentSupplementalMessage(null);
        } else {
            if("msg_fax_tcrfull".equals(message.getMessage())) {
                setSupplementalError(R.string.txid_cmn_g_status_error_detail);
            }
            setCurrentSupplementalMessage(message.getMessage());
            retflag = true;
        }
        return retflag;
    }

    /**
     * Both this and checkImportantMessageBuzzer match exactly the machine-setting-changed message
     * id and nothing else.
     */
    public boolean checkLowPriorityMessage(String message)
    {
        return "msg_fax_machine_setting_changed".equals(message);
    }

    public boolean checkImportantMessageBuzzer(String message) {
        return "msg_fax_machine_setting_changed".equals(message);
    }

    public void setImportantMessageBuzzer(boolean buzzer) {
        synchronized (this) {
            mImportantMessageBuzzer = buzzer;
        }
    }

    public boolean getImportantMessageBuzzer() {
        synchronized (this) {
            return mImportantMessageBuzzer;
        }
    }

    public void setPopupMessage(final Message message,final boolean resetClicked) {

        // Without a reset, a null message clears the popup's app message, unless the popup is
        // showing the leave or tcrfull message; those are kept. Every change to the popup is
        // posted to mHandler, so the state machine is touched only on the handler's thread.
        if (!resetClicked) {
            final String dispMessage = mStateMachine.getPopupFaxState().getMessageId();
            if (message == null && !"msg_fax_leave".equals(dispMessage)
                    && !"msg_fax_tcrfull".equals(dispMessage)) {

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mStateMachine.getPopupFaxState().resetAplMessage();
                    }
                });
                return;
            }
        }

        // Here the mask is removed first; then either the message being shown is reset or the new
        // message is set.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "setPopupMessage() : set message");
                mStateMachine.getPopupFaxState().setMask(false);
                if (resetClicked) {
                    mStateMachine.getPopupFaxState().resetDisplayingMessage();
                } else {
                    mStateMachine.getPopupFaxState().setMessage(message);
                }
            }
        });
    }

    /**
     * Decides whether FaxDialogActivity must be shown. Triggers are: an app error or notice, a
     * current important message not in the legacy table, or a null message while the dialog bit
     * for this state is already set.
     */
    public void checkDialogDisp(Message message, int state) {
        String important_msg = null;

        int apli_error = getApliError();
        int notice_disp = getNoticeDisp();
        important_msg = getCurrentImportantMessage();

        boolean disp_req = false;

        if(apli_error != FAX_MODE_ERROR_NONE || notice_disp != FAX_NOTICE_DISP_NONE) {
            disp_req = true;
        }


        // An important message from the legacy table is cleared here and does not trigger the
        // dialog. This clear also runs when there is no important message.
        if(important_msg != null && !checkLegacyExchange(important_msg)) {
            disp_req = true;

        } else {
            setCurrentImportantMessage(null);
        }

        // A null message while that state's dialog bit is set asks for the open dialog to be
        // refreshed.
        if((message == null && chkApliStatus(SimpleFaxApplication.APLI_STATE_ASYNC_DIALOG_APP_MESSAGE) && state == FAX_APP_STATE)
                || (message == null && chkApliStatus(SimpleFaxApplication.APLI_STATE_ASYNC_DIALOG_JOB_MESSAGE) && state == FAX_JOB_STATE)) {
            disp_req = true;
        }

        if(disp_req == true) {
            // In the background no activity is started and the notice is dropped. Only the
            // machine-setting-changed message, either the new one or the one held in slot 2, is
            // saved with the RE_DISPLAY action to be shown again later.
            if(chkApliStatus(SimpleFaxApplication.APLI_STATE_FRONT) == false) {
                Log.i(TAG, "checkDialogDisp: mApliStatus is not APLI_STATE_FRONT");
                setNoticeDisp(FAX_NOTICE_DISP_NONE);

                Message re_disp_msg = null;
                Message pre_important_msg = getMessageList()[2];

                if((message != null) && "msg_fax_machine_setting_changed".equals(message.getMessage())) {
                    re_disp_msg = message;
                } else if((pre_important_msg != null) && "msg_fax_machine_setting_changed".equals(pre_important_msg.getMessage())) {
                    re_disp_msg = pre_important_msg;
                }

                if(re_disp_msg != null) {
                    setApliAction(SimpleFaxApplication.FAX_MODE_ACTION_RE_DISPLAY,SimpleFaxApplication.FAX_MODE_ACTION_VALUE_ON);
                    setReDisplayMessage(re_disp_msg);
                    Log.i(TAG, "checkDialogDisp: Set redisplay action");
                }

            } else {
                Log.i(TAG,"checkDialogDisp start msg:" + important_msg + " err:" + apli_error + " nt:" + notice_disp);
                // The dialog bit is set before startActivity, so a later null-message call for the
                // same state knows the dialog is up.
                if(state == FAX_APP_STATE) {
                    setApliStatus(SimpleFaxApplication.APLI_STATE_ASYNC_DIALOG_APP_MESSAGE,true);
                } else if(state == FAX_JOB_STATE) {
                    setApliStatus(SimpleFaxApplication.APLI_STATE_ASYNC_DIALOG_JOB_MESSAGE,true);
                } else {
                    setApliStatus(SimpleFaxApplication.APLI_STATE_ASYNC_DIALOG_ERR_MESSAGE,true);
                }

                Intent intent = new Intent(this, FaxDialogActivity.class);
                // SINGLE_TOP hands the new intent to the instance already on top instead of
                // stacking a second dialog; NEW_TASK is required to start an activity from an
                // application context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("status_details",message);
                try {
                    startActivity(intent);
                    // The buzzer flag is cleared only after the start succeeds, so the same
                    // Message object does not sound again if it is passed on a second time.
                    if(message != null) {
                        message.setBuzzer(false);
                    }
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void closeFaxDialogActivity() {
        FaxDialogActivity act = (FaxDialogActivity) getDialogActivity(FaxDialogActivity.ACTIVITY_NAME);
        if(act != null) {
            // Clears all three dialog bits and the map entry only when a dialog is registered;
            // with no dialog the method does nothing.
            act.finish();
            act.cancelCloseTimer();
            setApliStatus(SimpleFaxApplication.APLI_STATE_ASYNC_DIALOG_MESSAGE,false);
            setDialogActivity(FaxDialogActivity.ACTIVITY_NAME, null);
        }
    }

    public void setReDisplayAction() {
        // Stores the RE_DISPLAY action only when the open dialog is showing the
        // machine-setting-changed message.
        final FaxDialogActivity act = (FaxDialogActivity)getDialogActivity(FaxDialogActivity.ACTIVITY_NAME);
        if(act != null) {
            Message msg = act.getMessage();
            if(msg != null && "msg_fax_machine_setting_changed".equals(msg.getMessage())) {
                Log.i(TAG, "setReDisplayAction: Set redisplay action for re-display");
                setApliAction(SimpleFaxApplication.FAX_MODE_ACTION_RE_DISPLAY,SimpleFaxApplication.FAX_MODE_ACTION_VALUE_ON);
                setReDisplayMessage(msg);
            }
        }
    }

    /**
     * Exact, case-sensitive match; a null msg never matches because equals(null) is false.
     */
    private boolean checkLegacyExchange(String msg) {
        boolean retflag = false;

        for(int i=0; i<legacyAlertDialogMessageTbl.length; i++) {
            if(legacyAlertDialogMessageTbl[i].equals(msg)) {
                retflag = true;
                break;
            }
        }
        return retflag;
    }

    public boolean checkBuzzerAlertMessage(String msg) {
        boolean retflag = false;

        for(int i=0; i<buzzerAlertMessageTbl.length; i++) {
            if(buzzerAlertMessageTbl[i].equals(msg)) {
                retflag = true;
                break;
            }
        }
        return retflag;
    }

    public void checkStatusDisp() {
        synchronized (this) {
            int stat = SmartSDKApplication.STAT_NORMAL;
            int messageId = 0;

            // Priority of the error text: an invalid connection first, then the important error,
            // then the supplemental error. A current message without an error code leaves the
            // status normal.
            if(getApliError() == FAX_MODE_ERROR_INVALID_CONNECTION) {
                stat = SmartSDKApplication.STAT_ERROR;
                messageId = R.string.txid_cmn_g_012;
            } else if(getCurrentImportantMessage() != null
                    && getImportantError() != 0) {
                stat = SmartSDKApplication.STAT_ERROR;
                messageId = getImportantError();
            } else if(getCurrentSupplementalMessage() != null
                    && getSupplementalError() != 0) {
                stat = SmartSDKApplication.STAT_ERROR;
                messageId = getSupplementalError();
            }

            // An error is published only if a job is alive, the app is in front or an alert dialog
            // is shown. Otherwise nothing is published, and mErrorStat keeps the previous value
            // for resetStatusDisp. A normal status is always published.
            if(stat == SmartSDKApplication.STAT_NORMAL
                    || isFaxJobAlive() == true
                    || chkApliStatus(SimpleFaxApplication.APLI_STATE_FRONT) == true
                    || isDisplayAlertDialog() == true) {

                String s = "";
                if(messageId == 0) {
                    s = "";
                } else {
                    s = this.getResources().getString(messageId);
                }
                Log.i(TAG, "checkStatusDisp: Set app stat" + "(stat:" + stat
                        + ",errMessage:" + s + ")");
                setAppStat(MainActivity.class.getName(), stat, s);
                mErrorStat = stat;
                mErrorMessageId = messageId;
            }
        }
    }

    public void resetStatusDisp() {
        synchronized (this) {
            // Publishes the last recorded error status and text again; it does nothing while the
            // recorded status is normal.
            if(mErrorStat != SmartSDKApplication.STAT_NORMAL) {
                String s = "";
                if(mErrorMessageId == 0) {
                    s = "";
                } else {
                    s = this.getResources().getString(mErrorMessageId);
                }
                Log.i(TAG, "resetStatusDisp: Set app stat" + "(stat:"
                        + mErrorStat + ",errMessage:" + s + ")");
                setAppStat(MainActivity.class.getName(), mErrorStat, s);
            }
        }
    }

    public void showImportantMessage(Message message) {
        // Writes the message into slot 2 of the live list, then updates the important state, the
        // status and the dialog in that order. message must be non-null, since getState is called
        // on it.
        Message[] messageList = getMessageList();
        messageList[2] = message;
        setMessageList(messageList);
        checkImportantMessage(message);
        checkStatusDisp();
        checkDialogDisp(message, message.getState());
    }

    // Program Number
    @Override
    public ProgramInfoManager getProgramInfoManager() {
        return mProgramInfoManager;
    }

    public ProgramCacheManager getProgramCacheManager() {
        return mProgramCacheManager;
    }

    /**
     * AllChangenumを取得する.
     */
    public String getAllChangeNum() {
        // Returns null when nothing is stored or when reading from the program manager fails.
        String allChangeNum = null;
        try {
            Bundle b = mProgramInfoManager.getAllChangenum();

            if(b != null) {
                allChangeNum = b.getString("ALL_CHANGENUM");
            }
        } catch (ProgramInfoException e) {
            Log.e(TAG, "Program access failure");
            e.printStackTrace();
        }
        return allChangeNum;
    }

    public void saveAllChangeNum(String allChangeNum) {

        try {
            // Registers the value when none is stored yet, otherwise updates it; failures are only
            // logged.
            Bundle b = mProgramInfoManager.getAllChangenum();
            if(b == null) {
                mProgramInfoManager.registAllChangenum(allChangeNum);
            } else {
                mProgramInfoManager.updateAllChangenum(allChangeNum);
            }
        } catch (ProgramInfoException e) {
            Log.e(TAG, "Program access failure");
            e.printStackTrace();
        }
    }

    public void deleteAllChangenum() {
        try {
            mProgramInfoManager.deleteAllChangenum();
        } catch (ProgramInfoException e) {
            Log.e(TAG, "Program access failure");
            e.printStackTrace();
        }
    }

    /**
     * プログラム（登録）件数判定.
     *
     * @param number the number
     * @return true, if successful
     * @throws ProgramInfoException the program info exception
     */
    public boolean checkOverProgramNum(int number) throws ProgramInfoException {

        // Pages through program ids 1..100. Each call to getParamsArray starts just after the last
        // INFO_ID seen, and only entries with a non-empty name are counted. The result is true as
        // soon as the count exceeds number. Example: number 1 with named programs at ids 3 and 7
        // gives a count of 2 after the first page, so true. The caller must have opened the
        // manager.
        boolean isOver = false;
        int progNumber = 0;
        int amount = 0;

        // Program IDs 1..100 are read page by page, starting after the last ID seen
        do {

            Bundle[] params;

            params = mProgramInfoManager.getParamsArray(progNumber + 1, 0);
            for(Bundle bnd : params) {

                progNumber = bnd.getInt("INFO_ID");
                // An id outside 1..100 is not counted, but progNumber has already taken it, so an
                // id above 100 ends the loop.
                if(progNumber < 1 || progNumber > 100) {
                    Log.e(TAG, "Invalid result data : getParamsArray " + (progNumber));
                    continue;
                }
                String progName = bnd
                        .getString("INFO_NAME");
                if(!TextUtils.isEmpty(progName)) {
                    amount++;
                }

            }

            if(amount > number) {
                Log.i(TAG, "Over program num:" + number);
                isOver = true;
                break;
            }

        } while (progNumber < 100);
        if(!isOver) {
            Log.i(TAG, "Not over program num:" + number);
        }

        return isOver;
    }

    private String encJsonData(Object data) {
        String json;
        try {
            json = JsonUtils.getEncoder().encode(data);
        } catch (EncodedException e) {
            Log.e(TAG, "Json encode error");
            // An encoding failure writes an empty JSON object instead of aborting the export.
            json = "{}";
        }
        return json;
    }

    private void createImExportResultFile(File fileDir, String fileName,
                                          List<ImExportResult> resultList) throws IOException {
        BufferedWriter bw = null;

        try {
            // Each result becomes one quoted CSV line "id","result","key", for example "<QUICK_FAX
            // value + 1>","0","Default Setting".
            bw = new BufferedWriter(new OutputStreamWriter(this
                    .openFileOutput(fileName, Context.MODE_WORLD_READABLE
                            | Context.MODE_WORLD_WRITEABLE)));
            StringBuffer sb = new StringBuffer();

            for(ImExportResult result : resultList) {
                // The buffer is reused across results, so it is emptied first.
                sb.setLength(0);
                sb.append("\"").append(result.id).append("\",");
                sb.append("\"").append(result.result).append("\",");
                sb.append("\"").append(result.key).append("\"");

                bw.write(sb.toString());
                bw.newLine();
            }

        } finally {
            if(bw != null) {
                bw.close();
            }
        }
    }

    /**
     * Export runs off the main thread in this order: the settings as JSON to export_default.csv,
     * one line per item to export.csv, then export_result.csv. Both paths are then passed to
     * ImExportManager.
     */
    class DoExportResponse extends AsyncTask<Void, Void, Integer> {

        private final String EXPORT_FILE_NAME = "export.csv";
        private final String EXPORT_DEFAULT_FILE_NAME = "export_default.csv";
        private final String EXPORT_RESULT_FILE_NAME = "export_result.csv";

        @Override
        protected Integer doInBackground(Void... params) {

            Map<String, Object> jobSetting = SimpleFaxApplication.this
                    .getJobSettingHolder().getPreferenceSetting();
            String fileName = "";
            jobSetting.get("originalSize");

            FileOutputStream csvOutputStream = null;
            FileOutputStream defaultFileOutputStream = null;

            try {

                // Both files are created before anything is written, so a failure opening either
                // one leaves the catch block to close whichever was opened.
                csvOutputStream = SimpleFaxApplication.this.openFileOutput(
                        EXPORT_FILE_NAME, Context.MODE_WORLD_READABLE
                                | Context.MODE_WORLD_WRITEABLE);
                defaultFileOutputStream = SimpleFaxApplication.this
                        .openFileOutput(EXPORT_DEFAULT_FILE_NAME,
                                Context.MODE_WORLD_READABLE
                                | Context.MODE_WORLD_WRITEABLE);

                // The whole preference map goes into the default file as a single JSON string with
                // no line break.
                defaultFileOutputStream.write(encJsonData(jobSetting).getBytes());
                Log.i(TAG, jobSetting.toString());

                defaultFileOutputStream.close();

                List<ImExportResult> resultList = new ArrayList<ImExportResult>();
                for(ItemList item : imexportItemList) {

                    StringBuffer sb = new StringBuffer();
                    // Columns: id (QUICK_FAX value + item id), two "0" fields, data type, key,
                    // then the value or file path, ending with CRLF. For the default item the last
                    // column is the full path of export_default.csv.
                    sb.append("\""
                            + Integer.toString(ImExportListener.ModuleID.QUICK_FAX.value
                            + item.id) + "\",");
                    sb.append("\"0\",\"0\",");
                    sb.append("\"" + Integer.toString(item.datatype) + "\",");
                    sb.append("\"" + item.key + "\",");

                    if(item.datatype == TXT) {
                        sb.append("\"" + jobSetting.get(item.key) + "\"\r\n");
                    } else {
                        // Only ID_DEFAULT sets a path; any other binary id reuses whatever
                        // fileName held before, which starts as an empty string.
                        switch (item.id) {
                            case ID_DEFAULT:
                                fileName = "\""
                                        + SimpleFaxApplication.this
                                        .getFilesDir().getPath().toString()
                                        + "/" + EXPORT_DEFAULT_FILE_NAME
                                        + "\"\r\n";
                                break;
                            default:
                                break;
                        }

                        sb.append(fileName);
                    }
                    Log.i(TAG, sb.toString());

                    csvOutputStream.write(sb.toString().getBytes());
                    int prefId = ImExportListener.ModuleID.QUICK_FAX.value + item.id;
                    ImExportResult result = new ImExportResult(prefId, 0,
                            item.key);
                    resultList.add(result);
                }

                // The result file is written before export.csv is closed and both are handed on,
                // so the manager gets complete files.
                createImExportResultFile(SimpleFaxApplication.this
                        .getFilesDir(), EXPORT_RESULT_FILE_NAME, resultList);

                csvOutputStream.close();
                ImExportManager.sendExportItem(
                        (SimpleFaxApplication) getApplicationContext(),
                        ImExportListener.ModuleID.QUICK_FAX,
                        SimpleFaxApplication.this.getFilesDir().getPath()
                                .toString()
                                + "/" + EXPORT_FILE_NAME,
                        SimpleFaxApplication.this.getFilesDir().getPath()
                                .toString()
                                + "/" + EXPORT_RESULT_FILE_NAME);

            } catch (Exception e) {

                // On any failure both streams are closed and the manager is not notified.
                try {
                    if(defaultFileOutputStream != null) {
                        defaultFileOutputStream.close();
                    }
                    if(csvOutputStream != null) {
                        csvOutputStream.close();
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }

                e.printStackTrace();
            }
            return 0;
        }

    }

    class DoImportResponse extends AsyncTask<String, Void, Integer> {

        private final String IMPORT_RESULT_FILE_NAME = "import_result.csv";

        // CSV columns: 0 = id, 4 = key, 5 = file path
        @Override
        protected Integer doInBackground(String... file) {
            // The file is read twice: acceptImport first counts the matching rows and reports that
            // count, then the loop below applies them.
            acceptImport(file[0]);
            int successCount = 0;
            BufferedReader bufferdInputStream = null;
            FileOutputStream fileOutputStream = null;

            try {
                BufferedReader defaultInputStream;
                bufferdInputStream = new BufferedReader(new FileReader(file[0]));
                fileOutputStream = SimpleFaxApplication.this
                        .openFileOutput(IMPORT_RESULT_FILE_NAME,
                                Context.MODE_WORLD_READABLE
                                | Context.MODE_WORLD_WRITEABLE);

                String line;
                String[] token = null;
                while ((line = bufferdInputStream.readLine()) != null) {
                    token = splitLineWithComma(line);
                    int prefid;
                    int itemid;
                    // Each row starts with result 20 and becomes 0 only when its data is applied;
                    // rows with ids outside the QUICK_FAX range produce no result line.
                    int result = 20;
                    if(token[0] != null) {
                        try {
                            prefid = Integer
                                    .parseInt(token[0]);
                        } catch (NumberFormatException e1) {
                            prefid = 0;
                        }
                        // An id counts as this module's when QUICK_FAX.value <= id <
                        // RESERVED.value; subtracting QUICK_FAX.value gives the item id that
                        // matches ItemList.id.
                        if((prefid >= ImExportListener.ModuleID.QUICK_FAX.value)
                                && (ImExportListener.ModuleID.RESERVED.value > prefid)) {
                            itemid = prefid - ImExportListener.ModuleID.QUICK_FAX.value;
                            // Applying a row needs at least six columns, the sixth being the path
                            // of the data file.
                            if(token.length > 5 && token[5] != null) {

                                switch (itemid) {
                                    case ID_DEFAULT:
                                        defaultInputStream = new BufferedReader(
                                                new FileReader(
                                                token[5]));

                                        try {
                                            // Only the first line of the data file is read and
                                            // decoded as JSON; the decoded map replaces the
                                            // preference settings.
                                            String dline = defaultInputStream
                                                    .readLine();
                                            defaultInputStream.close();

                                            Map<String, Object> jobSetting = GenericJsonDecoder
                                                    .decodeToMap(dline);
                                            getJobSettingHolder()
                                                    .setPreferenceSetting(
                                                    jobSetting);
                                            result = 0;

                                        } catch (Exception e) {
                                            // A read or decode failure closes the reader and
                                            // leaves the row's result at 20.
                                            defaultInputStream.close();
                                            e.printStackTrace();
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }

                            if(result == 0) {
                                successCount++;
                            }

                            // The result line copies the id column, the numeric result and the key
                            // column; missing columns become empty quoted fields.
                            StringBuffer sb = new StringBuffer();
                            sb.append("\""
                                    + (token[0] != null ? token[0]
                                    : "") + "\",");
                            sb.append("\"" + Integer.toString(result)
                                    + "\",");
                            sb.append("\""
                                    + (token.length > 4 && token[4] != null ? token[4]
                                    : "") + "\"" + "\r\n");

                            fileOutputStream.write(sb.toString().getBytes());
                        }
                    }

                }

                fileOutputStream.close();
                // Reports the path of the result file and the number of rows applied.
                ImExportManager.sendImportResponse(
                        (SimpleFaxApplication) getApplicationContext(),
                        ImExportListener.ModuleID.QUICK_FAX, SimpleFaxApplication.this
                                .getFilesDir().getPath().toString()
                                + "/" + IMPORT_RESULT_FILE_NAME, successCount);

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if(bufferdInputStream != null) {
                    try {
                        bufferdInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
                if(fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
            return 0;
        }

        /**
         * Counts rows whose id maps to an item in imexportItemList and reports that count with 0.
         * A read failure still sends the count reached so far.
         */
        private void acceptImport(String file) {
            BufferedReader bufferdInputStream = null;
            int count = 0;

            try {
                bufferdInputStream = new BufferedReader(new FileReader(file));

                String line;
                String[] token;
                while ((line = bufferdInputStream.readLine()) != null) {

                    token = splitLineWithComma(line);
                    int prefid = 0;
                    int itemid = 0;
                    if(token[0] != null) {
                        try {
                            prefid = Integer
                                    .parseInt(token[0]);
                        } catch (NumberFormatException e1) {
                            prefid = 0;
                        }
                        if((prefid >= ImExportListener.ModuleID.QUICK_FAX.value)
                                && (ImExportListener.ModuleID.RESERVED.value > prefid)) {
                            itemid = prefid - ImExportListener.ModuleID.QUICK_FAX.value;
                            for(ItemList item : imexportItemList) {
                                if(item.id == itemid) {
                                    count++;
                                    break;
                                }

                            }

                        }
                    }
                }

                bufferdInputStream.close();

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if(bufferdInputStream != null) {
                    try {
                        bufferdInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }

            }

            ImExportManager.sendImportRequestRes(
                    (SimpleFaxApplication) getApplicationContext(),
                    ImExportListener.ModuleID.QUICK_FAX, 0, count);
        }

        /**
         * Splits only at commas followed by an even number of quotes up to the end of the line,
         * that is, commas outside quoted fields. Example: "a,b","c" gives "a,b" and "c".
         */
        final static String REGEX_CSV_COMMA = ",(?=(([^\""
                + "]*\"){2})*[^\"]*$)";
        /**
         * Removes one quote at the start and one at the end of a trimmed field.
         */
        final static String REGEX_SURROUND_DOUBLEQUATATION = "^\"|\"$";
        /**
         * Turns a doubled quote inside a field back into a single quote, as CSV escaping requires.
         */
        final static String REGEX_DOUBLEQUOATATION = "\"\"";

        private String[] splitLineWithComma(String line) {
            String col = null;
            String[] cols = null;
            String[] arr = null;

            try {
                Pattern p = Pattern.compile(REGEX_CSV_COMMA);
                // A limit of -1 keeps trailing empty fields; for example, "1", splits into two
                // fields, the second one empty.
                cols = p.split(line, -1);
                arr = new String[cols.length];
                int i = 0;
                for(String x : cols) {

                    x = x.trim();

                    Pattern pSdq = Pattern.compile(REGEX_SURROUND_DOUBLEQUATATION); // 最初と最後のダブルクォートを除去する
                    Matcher mSdq = pSdq.matcher(x);
                    x = mSdq.replaceAll("");

                    Pattern pDq = Pattern.compile(REGEX_DOUBLEQUOATATION); // ２つ連続のダブルクォートを、１つに
                    Matcher mDq = pDq.matcher(x);
                    x = mDq.replaceAll("\"");

                    arr[i] = x;
                    i++;
                }
            } catch (Exception e) {
                // On an exception the array is returned as it stands: null if the split failed,
                // otherwise partly filled with null slots.
                e.printStackTrace();
            }

            return arr;
        }
    }

    /**
     * Held so a new request can cancel the previous task. cancel(false) does not interrupt, and
     * doInBackground never checks isCancelled, so a task that has already started runs to the end.
     */
    DoImportResponse mDoImportResponse;
    DoExportResponse mDoExportResponse;

    /**
     * The m import export listener.
     */
    private ImExportListener mImExportListener = new ImExportListener() {
        @Override
        public DefinitionResponse onReceiveDefinitionRequest() {
            return null;
        }

        @Override
        public ExportableResponse onReceiveExportableRequest(
                ImExportTarget target, boolean isNeedSecret,
                boolean isNeedUnique, ImExportItem item) {

            ExportableResponse res = null;

            // Answers only for the USER target and for any item other than RESOURCE; every other
            // request gets null.
            if(target == ImExportListener.ImExportTarget.USER
                    && item != ImExportItem.RESOURCE) {
                res = new ExportableResponse();
                res.mId = ModuleID.QUICK_FAX;
                res.ready = true;

                res.numItems = imexportItemList.length;

            }
            return res;
        }

        @Override
        public void onReceiveExportFinished() {

        }

        @Override
        public ExportResponse onReceiveExportRequest(ImExportTarget target,
                                                     boolean isNeedSecret, boolean isNeedUnique, ImExportItem item) {
            ExportResponse res = null;

            if(target == ImExportListener.ImExportTarget.USER
                    && item != ImExportItem.RESOURCE) {
                res = new ExportResponse();
                res.mId = ModuleID.QUICK_FAX;
                res.ready = true;

                res.numItems = imexportItemList.length;
                // Starts the export task itself; the response goes back right away, before the
                // files are written.
                if(res.ready) {

                    if(mDoExportResponse != null) {
                        mDoExportResponse.cancel(false);
                    }
                    mDoExportResponse = new DoExportResponse();
                    mDoExportResponse.execute();
                }
            }

            return res;
        }

        @Override
        public ImportableResponse onReceiveImportableRequest(
                boolean isNeedSecret, boolean isNeedUnique, ImExportItem item) {
            ImportableResponse res = null;
            // Import is accepted for every item except RESOURCE.
            if(item == ImExportItem.RESOURCE) {
                res = null;
            } else {
                res = new ImportableResponse();
                res.mId = ModuleID.QUICK_FAX;
                res.ready = true;
            }
            return res;
        }

        @Override
        public void onReceiveImportFinished() {

        }

        @Override
        public void onReceiveImportRequest(String filePath,
                                           boolean isNeedSecret, boolean isNeedUnique, ImExportItem item) {

            // The file path is handed to a new DoImportResponse; RESOURCE requests are ignored.
            if(item != ImExportItem.RESOURCE) {
                if(mDoImportResponse != null) {
                    mDoImportResponse.cancel(false);
                }
                mDoImportResponse = new DoImportResponse();
                mDoImportResponse.execute(filePath);
            }
        }
    };

    private class ImExportResult {
        int id;
        int result;
        String key;

        ImExportResult(int id, int result, String key) {
            this.id = id;
            this.result = result;
            this.key = key;
        }
    }

    private class ItemList {
        int id;
        int datatype;
        String key;

        /**
         * The boxed arguments are unboxed into the int fields, so TXT and BIN can be passed
         * straight in.
         */
        ItemList(Integer id, Integer datatype, String key) {
            this.id = id;
            this.datatype = datatype;
            this.key = key;
        }
    }

    public Bundle getUserCustomize() {
        Bundle bundle = setReceiveOrderedBroadcast(GET_USER_CUSTOMIZE, 0, null,
                null);
        // An empty reply is treated the same as no reply and returned as null.
        if(bundle == null || bundle.isEmpty()) {
            Log.i(TAG, "GET_USER_CUSTOMIZE: empty");
            bundle = null;
        } else {
            Log.i(TAG, "GET_USER_CUSTOMIZE:" + bundle);
        }
        return bundle;
    }

    public boolean getEnableBackKey() {
        Bundle bundle = setReceiveOrderedBroadcast(GET_ENABLE_BACKKEY, 0, null,
                null);
        // Returns false when no reply bundle comes back.
        return bundle == null ? false : bundle.getBoolean("ENABLE");
    }

    private static Bundle setReceiveOrderedBroadcast(String intent,
                                                     int initialCode, String initialData, Bundle initialExtras) {

        Bundle bundle = null;
        // Sends an ordered broadcast whose final result goes to an SDK result receiver on its own
        // looper, then reads the extras from it. Returns null when the action or the SDK context
        // is null, or when the wait is interrupted.
        if(intent != null && SmartSDKApplication.getContext() != null) {
            final Intent sendIntent = new Intent(intent);
            final AbstractEventReceiver.SDKServiceResultReceiver resultReceiver = new AbstractEventReceiver.SDKServiceResultReceiver();

            Handler mHandler = new Handler(AbstractEventReceiver.getResultReceiverLooper());

            Log.d(TAG, "send:" + sendIntent.toString());
            SmartSDKApplication.getContext().sendOrderedBroadcast(sendIntent,
                    null, resultReceiver, mHandler, initialCode, initialData,
                    initialExtras);

            try {
                bundle = resultReceiver.getResultExtras();

                Log.d(TAG, "resp:" + sendIntent.toString());

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return bundle;
    }

    public List<ActivityManager.RunningTaskInfo> getRunningTasks() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running task the platform reports.
        return am.getRunningTasks(Integer.MAX_VALUE);
    }

    public void setNotifyForegroundAppResult(Integer result) {
        mNotifyForegroundAppResult = result;
    }

    public Integer getNotifyForegroundAppResult() {
        return mNotifyForegroundAppResult;
    }

    // Address book
    private Addressbook mAddressbook;

    public Addressbook getAddressbook() {
        // When none has been set, each call returns a new Addressbook that is not stored, so state
        // kept in it is lost between calls.
        return mAddressbook == null ? new Addressbook(
                new BasicRestContext("https")) : mAddressbook;
    }

    public void setAddressbook(Addressbook addressbook) {
        this.mAddressbook = addressbook;
    }

    private class ForegroundAppTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            return notifyForegroundAppRes(this);
        }

        /**
         * Runs on the main thread. 0 is success and refreshes both display helpers; -4 and -5 are
         * accepted without a message; null or any other value shows the error dialog.
         */
        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            setNotifyForegroundAppResult(result);
            if(result == null
                    || (result != 0 && result != -4 && result != -5)) {
                showNotifyForegroundAppActErrorMessage(result);
            } else if(result == 0) {
                getDispInfo().request(true);
                getAuthDeviceDispInfo().requestPost(true);
            }
        }

    }

    public Integer notifyForegroundAppRes(AsyncTask<?, ?, ?> task) {
        Integer result;
        int retryCount = 0;
        try {
            // Polls every 100 ms while the task is not cancelled. Results -1, 1 and 2 mean try
            // again; any other value, null, or the 100th attempt ends the loop, about 10 seconds
            // at most. Example: replies 1, 1, 0 return 0 on the third call after two sleeps.
            // Cancellation or interruption returns -1.
            while (task.isCancelled() == false) {
                result = mSystemEventReceiver.notifyForegroundAppRes();
                retryCount++;
                if(retryCount >= 100
                        || result == null
                        || !(result == -1 || result == 1 || result == 2)) {

                    // Only a 0 result sets the foreground bit and posts the registered notify
                    // runnable.
                    if(result != null && result == 0) {
                        setApliStatus(APLI_STATE_FOUREGROUND_APP, true);
                        if(mNotifyForegroundApp != null) {
                            mHandler.post(mNotifyForegroundApp);
                        }
                    }

                    return result;
                }
                Thread.sleep(100);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public void showNotifyForegroundAppActErrorMessage(Integer result) {

        // The error dialog is shown only while the app is in front. A null result, meaning no
        // reply, gets the generic error message id.
        if(chkApliStatus(APLI_STATE_FRONT) == true) {
            String messageId;
            if(result == null) {
                messageId = "msg_other_error";
            } else {
                messageId = "msg_scn_notify_foreground_app_error";
            }
            setApliStatus(SimpleFaxApplication.APLI_STATE_ASYNC_DIALOG_AUTHRESTRICT, true);

            Intent intent = new Intent(this, AuthRestrictDialogActivity.class);
            intent.putExtra("message_id", messageId);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    public void execForegroundAppTask() {
        // Any running task is cancelled and the foreground bit cleared first, so only the newest
        // task can set the bit.
        cancelForegroundAppTask();
        mForegroundAppTask = new ForegroundAppTask();
        mForegroundAppTask.execute();
    }

    public void cancelForegroundAppTask() {
        setApliStatus(APLI_STATE_FOUREGROUND_APP, false);
        if(mForegroundAppTask != null) {
            mForegroundAppTask.cancel(false);
            mForegroundAppTask = null;
        }
    }

    private ForegroundAppTask mForegroundAppTask;

    public void addNotifyForegroundApp(Runnable notify) {
        // Runs the callback at once if the app is in front and the foreground notification has
        // already succeeded; it is stored either way so a later success posts it too.
        if(chkApliStatus(APLI_STATE_FRONT) == true
                && chkApliStatus(APLI_STATE_FOUREGROUND_APP) == true) {
            notify.run();
        }
        mNotifyForegroundApp = notify;
    }

    public void clearNotifyForegroundApp() {
        mNotifyForegroundApp = null;
    }

    public int getSaveErrorDialogCode() {
        Log.i(TAG, "getSaveErrorDialogCode:" + mSaveErrorDialogCode);
        return mSaveErrorDialogCode;
    }

    public void setSaveErrorDialogCode(int saveErrorDialogCode) {
        this.mSaveErrorDialogCode = saveErrorDialogCode;
        Log.i(TAG, "setSaveErrorDialogCode:" + mSaveErrorDialogCode);
    }

    public FaxHistoryInfoManager getHistoryInfoManager() {
        return mHistoryInfoManager;
    }

    public boolean getInitJobSettingFlag() {
        Log.i(TAG, "getInitJobSettingFlag:" + mInitJobSettingFlag);
        return mInitJobSettingFlag;
    }

    public void setInitJobSettingFlag(boolean initJobSettingFlag) {
        this.mInitJobSettingFlag = initJobSettingFlag;
        Log.i(TAG, "setInitJobSettingFlag:" + mInitJobSettingFlag);
    }

    public String getSaveRestrictPanelInfo() {
        Log.i(TAG, "getSaveRestrictPanelInfo:" + mSaveRestrictPanelInfo);
        return mSaveRestrictPanelInfo;
    }

    public void setSaveRestrictPanelInfo(String saveRestrictPanelInfo) {
        this.mSaveRestrictPanelInfo = saveRestrictPanelInfo;
        Log.i(TAG, "setSaveRestrictPanelInfo:" + mSaveRestrictPanelInfo);
    }

    /**
     * Answers help-info requests on mHandler's thread with the app id and no further data.
     */
    private class HelpInfoListenerImpl implements HelpInfoListener {
        @Override
        public void onHelpInfoAsk() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // send AppID and null
                    // event
                    mHelpInfoReceiver.sendHelpInfoRes("quickfax",
                            null, null, null);
                }
            });
        }
    }

    private MenuManager mMenuManager;

    public MenuManager getMenuManager() {
        return mMenuManager;
    }

    public void setMenuManager(MenuManager menuManager) {
        this.mMenuManager = menuManager;
    }

    /**
     * アプリケーションレベルでcurrentActivityを保持する。
     */
    public void setCurrentActivity(AbstractActivity currentActivity) {
        mCurrentActivity = currentActivity;
    }

    public AbstractActivity getCurrentActivity() {
        return mCurrentActivity;
    }

    public boolean isDisplayAlertDialog() {
        return mIsDisplayAlertDialog;
    }

    @Override
    public void displayAlertDialog(String eventType, String action,
                                   String activityName) {
        super.displayAlertDialog(eventType, action, activityName);
        // The base class shows the dialog first; the flag is set only after that call returns.
        mIsDisplayAlertDialog = true;
    }

    @Override
    public void hideAlertDialog(String eventType, String activityName) {
        super.hideAlertDialog(eventType, activityName);
        mIsDisplayAlertDialog = false;
    }

    public void setNotifyLaunchFlag(boolean flag) {
        mSendNotifyLaunchFlag = flag;
    }

    public void setIsCountPanelOn(boolean flag) {
        mCountPanelOn = flag;
    }

    public boolean isCountPanelOn() {
        return mCountPanelOn;
    }

    public void sendNotifyLaunch() {
        // A pending skip is used up here, and the next call sends normally.
        if(mSendNotifyLaunchFlag == false) {
            mSendNotifyLaunchFlag = true;
            return;
        } else if(mPanelState > 0) {
            Log.d(TAG, "NOT sendNotifyLaunch. Panel Off");
            setIsCountPanelOn(true);
            return;
        } else if(mPanelState == -1) {
            PowerManager mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if(!mPowerManager.isScreenOn()) {
                Log.i(TAG, "NOT sendNotifyLaunch. Screen Off");
                setIsCountPanelOn(true);
                return;
            }
        }

        setIsCountPanelOn(false);
        Intent intent = new Intent(NOTIFY_LAUNCH);
        intent.putExtra("PACKAGE_NAME", this.getPackageName());
        this.sendBroadcast(intent);
        // Arms sendNotifyTenkeyUsed, so one counter broadcast can follow this launch.
        mSendNotifyTenkeyUsed = true;

        Log.i(TAG, "sendNotifyLaunch()");

    }

    public void sendNotifyTenkeyUsed() {
        // Sends at most once per launch notification, because the flag is cleared before the
        // broadcast.
        if(mSendNotifyTenkeyUsed) {
            mSendNotifyTenkeyUsed = false;
            notifyAppCounter(COUNTER_INDEX_TENKEY_USED);
            Log.i(TAG, "sendNotifyTenkeyUsed()");
        }
    }

    public void notifyAppCounter(int cunterIndex) {
        Log.i(TAG, "notifyAppCounter() " + "cunterIndex" + cunterIndex);

        // Indices outside 0..4 are dropped without a broadcast.
        if(cunterIndex < COUNTER_INDEX_MIN || cunterIndex > COUNTER_INDEX_MAX) {
            return;
        }
        Intent intent = new Intent(NOTIFY_COUNT_UP);
        intent.putExtra("PACKAGE_NAME", this.getPackageName());
        intent.putExtra("COUNTER_INDEX", cunterIndex);
        this.sendBroadcast(intent);

    }

    public void setPanelState(int panelState) {
        mPanelState = panelState;
    }

    public int getPanelState() {
        return mPanelState;
    }

    public String getBackFromLegacyAcvitityName() {
        return mBackFromLegacyAcvitityName;
    }

    public void setBackFromLegacyAcvitityName(String mBackFromLegacyAcvitityName) {
        this.mBackFromLegacyAcvitityName = mBackFromLegacyAcvitityName;
    }

    public void notifyAppStart() {
        mHelpInfoReceiver.sendAppStart();
    }

    public void notifyAppEnd() {
        mHelpInfoReceiver.sendAppEnd();
    }

    /**
     * Fetches the fax configuration for the current user code, loads it into
     * ConfigurationDataHolder and starts the auto reset timer with the configured time.
     */
    public class SetupAutoResetTimerTask extends AsyncTask<Void, Void, Void> {

        /** (非 Javadoc) ...
         *
         * @see android.os.AsyncTask#doInBackground(Params[]) */
        @Override
        protected Void doInBackground(Void... params) {
            Log.i(TAG, "Auto reset timer setup task start");

            FaxService faxService = getFaxService();
            Configuration config = null;
            try {
                config = faxService
                        .getConfiguration(getAuthSettingDataHolder()
                                .getUserCode());
            } catch (InvalidResponseException e) {
                // If the configuration cannot be read, the timer is neither reconfigured nor
                // started.
                e.printStackTrace();
                return null;
            }

            getConfigurationDataHolder().init(faxService, config);
            int autoResetTime = getConfigurationDataHolder()
                    .getAutoResetTimer();

            // The configured value is taken as seconds, so 60 becomes an interval of 60000 ms.
            getAutoResetTimer().setIntervalTime(autoResetTime * 1000);
            getAutoResetTimer().startTimer();
            Log.i(TAG, "Auto reset timer setup task end:" + autoResetTime);

            return null;

        }

    }

    /**
     * Each state callback first runs createMessage, which updates the message slots, the published
     * status and the dialog, and then sends the matching state machine event with the supplemental
     * message.
     */
    class FaxJobListenerImpl implements FaxJobListener{

        /** Invoked when a job has been canceled.
         * @param event the received event
         */
        @Override
        public void jobCanceled(FaxJobEvent event) {
            FaxStatusDetails statusDetails = (FaxStatusDetails)event.getAttributes().get(FaxStatusDetails.class);
            Message message = createMessage(statusDetails,FaxJobState.CANCELED);
            mStateMachine.procFaxEvent(FaxStateMachine.FaxEvent.CHANGE_JOB_STATE_CANCELED,message);
        }
        /** Invoked when a job has been completed.
         * @param event the received event
         */
        @Override
        public void jobCompleted(FaxJobEvent event) {
            FaxStatusDetails statusDetails = (FaxStatusDetails)event.getAttributes().get(FaxStatusDetails.class);
            Message message = createMessage(statusDetails,FaxJobState.COMPLETED);
            mStateMachine.procFaxEvent(FaxStateMachine.FaxEvent.CHANGE_JOB_STATE_COMPLETED,message);
        }
        /** Invoked when a job has been aborted.
        * @param event the received event
        */
        @Override
        public void jobAborted(FaxJobEvent event) {
            FaxStatusDetails statusDetails = (FaxStatusDetails) event.getAttributes().get(FaxStatusDetails.class);
            Message message = createMessage(statusDetails,FaxJobState.ABORTED);
            mStateMachine.procFaxEvent(FaxStateMachine.FaxEvent.CHANGE_JOB_STATE_ABORTED,message);
        }
        /** Invoked when jobs state has changed processing.
         * @param event the received event
         */
        @Override
        public void jobProcessing(FaxJobEvent event) {
            FaxStatusDetails statusDetails = (FaxStatusDetails) event.getAttributes().get(FaxStatusDetails.class);
            Message message = createMessage(statusDetails,FaxJobState.PROCESSING);
            mStateMachine.procFaxEvent(FaxStateMachine.FaxEvent.CHANGE_JOB_STATE_PROCESSING,message);
        }
        /** Invoked when jobs state has changed pending.
         * @param event the received event
         */
        @Override
        public void jobPending(FaxJobEvent event) {
            FaxStatusDetails statusDetails = (FaxStatusDetails) event.getAttributes().get(FaxStatusDetails.class);
            Message message = createMessage(statusDetails,FaxJobState.PENDING);
            mStateMachine.procFaxEvent(FaxStateMachine.FaxEvent.CHANGE_JOB_STATE_PENDING,message);
        }
        /** Invoked when jobs state has changed stopped processing.
         * @param event the received event
         */
        @Override
        public void jobProcessingStop(FaxJobEvent event) {
            FaxJobAttributeSet attributes = event.getAttributes();
            FaxStatusDetails statusDetails = (FaxStatusDetails) attributes.get(FaxStatusDetails.class);
            Message message = createMessage(statusDetails,FaxJobState.PROCESSING_STOPPED);


            // Reasons are checked in a fixed order: preview wait, then next-original countdown,
            // then undetectable size. The first match decides the event, and with no match the
            // stopped-other event is sent.
            FaxJobStateReasons reasons = (FaxJobStateReasons) attributes.get(FaxJobStateReasons.class);
            if(reasons != null){
                Set<FaxJobStateReason> reasonSet = reasons.getReasons();
                if(reasonSet.contains(FaxJobStateReason.WAIT_FOR_ORIGINAL_PREVIEW_OPERATION)){
                    // 原稿プレビュー停止
                    mStateMachine.procFaxEvent(FaxStateMachine.FaxEvent.CHANGE_JOB_STATE_STOPPED_PREVIEW);
                    return;
                }

                if(reasonSet.contains(FaxJobStateReason.WAIT_FOR_NEXT_ORIGINAL_AND_CONTINUE)){
                    if(message == null){
                        Log.i(TAG,"Message is null(reason is "+ FaxJobStateReason.WAIT_FOR_NEXT_ORIGINAL_AND_CONTINUE.toString()+")");
                        // When the details gave no supplemental message, one is built from the
                        // reason, so the state machine always gets a message for this event.
                        message = Message.setDetailFromReason(FaxJobStateReason.WAIT_FOR_NEXT_ORIGINAL_AND_CONTINUE);
                    }
                    mStateMachine.procFaxEvent(FaxStateMachine.FaxEvent.CHANGE_JOB_STATE_STOPPED_COUNTDOWN,message);
                    return;
                }

                if(reasonSet.contains(FaxJobStateReason.CANNOT_DETECT_ORIGINAL_SIZE)){
                    if(message == null){
                        Log.i(TAG,"Message is null(reason is "+ FaxJobStateReason.CANNOT_DETECT_ORIGINAL_SIZE.toString()+")");
                        message = Message.setDetailFromReason(FaxJobStateReason.CANNOT_DETECT_ORIGINAL_SIZE);
                    }
                    mStateMachine.procFaxEvent(FaxStateMachine.FaxEvent.CHANGE_JOB_STATE_STOPPED_OTHER,message);
                    return;
                }
            }
            mStateMachine.procFaxEvent(FaxStateMachine.FaxEvent.CHANGE_JOB_STATE_STOPPED_OTHER,message);
        }
    }

    /**
     * Keeps scannedPages in step with the scanning info and forwards processing updates to the
     * state machine.
     */
    class FaxJobAttributeListenerImpl implements FaxJobAttributeListener{

        /** Invoked when job's attributes have been updated.
         * @param attributesEvent the received event
         */
        @Override
        public void updateAttributes(FaxJobAttributeEvent attributesEvent) {

            FaxJobAttributeSet attributes = attributesEvent.getUpdateAttributes();

            FaxJobState jobState = (FaxJobState)attributes.get(FaxJobState.class);
            if(jobState != null){
                switch(jobState){
                    default:
                        break;
                }
            }

            FaxJobScanningInfo scanningInfo = (FaxJobScanningInfo)attributes.get(FaxJobScanningInfo.class);
            if(scanningInfo !=null){
                FaxJobState state = scanningInfo.getScanningState();
                // During scanning the count is updated and the whole attribute set goes to the
                // state machine. On a stop only the count is updated. Completed, cancelled or
                // aborted resets it to 0.
                if(state == FaxJobState.PROCESSING){
                    scannedPages = Integer.valueOf(scanningInfo.getScannedCount());
                    mStateMachine.procFaxEvent(FaxStateMachine.FaxEvent.UPDATE_JOB_STATE_PROCESSING,attributes);
                }else if(state == FaxJobState.PROCESSING_STOPPED){
                    scannedPages = Integer.valueOf(scanningInfo.getScannedCount());
                }else if(state == FaxJobState.COMPLETED ||
                         state == FaxJobState.CANCELED ||
                         state == FaxJobState.ABORTED){
                    scannedPages = 0;
                }
            }
        }
    }
}
