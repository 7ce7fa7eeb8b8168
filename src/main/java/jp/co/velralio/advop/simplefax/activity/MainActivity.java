/*
 * Drives the fax app's top screen: the destination area, the density, resolution, original-side
 * and other-setting buttons, the reset button and the start key. onCreate registers this activity
 * with the shared FaxStateMachine and starts FaxServiceInitTask. That task registers the fax
 * listeners, waits for the connection and the panel, runs FaxRestThread and SystemRestThread side
 * by side, and can then load a stored program or a history entry. Afterwards, system,
 * config-change, reset-job-setting, fax-attribute and auth events arrive on listeners; depending
 * on the case they reset settings, rerun ReloadTask or repeat the auth restriction check through
 * FaxGetRestrictTask. The handlers coordinate through shared state: mConnectState, the
 * mServiceInitTaskFail/mReloadTaskFail flags, mLoaded and the flags on AuthSettingDataHolder.
 * onResume reads these flags to decide which recovery step to run.
 */
package jp.co.velralio.advop.simplefax.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import jp.co.velralio.advop.simplefax.R;
import jp.co.velralio.advop.simplefax.application.AccessRoles;
import jp.co.velralio.advop.simplefax.application.AuthSettingDataHolder;
import jp.co.velralio.advop.simplefax.application.Buzzer;
import jp.co.velralio.advop.simplefax.application.CachedAddressbook;
import jp.co.velralio.advop.simplefax.application.ConfigurationDataHolder;
import jp.co.velralio.advop.simplefax.application.DestinationSettingDataHolder;
import jp.co.velralio.advop.simplefax.application.DialogInfo;
import jp.co.velralio.advop.simplefax.application.FaxStateMachine.FaxEvent;
import jp.co.velralio.advop.simplefax.application.FaxStateMachine;
import jp.co.velralio.advop.simplefax.application.ImageResource;
import jp.co.velralio.advop.simplefax.application.JobSettingDataHolder;
import jp.co.velralio.advop.simplefax.application.MenuManager;
import jp.co.velralio.advop.simplefax.application.ProgramCache;
import jp.co.velralio.advop.simplefax.application.ProgramCacheManager;
import jp.co.velralio.advop.simplefax.application.SimpleFaxApplication;
import jp.co.velralio.advop.simplefax.application.TaskManager;
import jp.co.velralio.advop.simplefax.resources.common.Message;
import jp.co.velralio.advop.simplefax.view.FaxViewCommon;
import jp.co.velralio.advop.simplefax.view.FaxViewDialog;
import jp.co.velralio.advop.simplefax.view.FaxViewDialogListener;
import jp.co.velralio.advop.simplefax.view.FaxViewFlowAddrEdit;
import jp.co.velralio.advop.simplefax.view.FaxViewFlowAddrModify;
import jp.co.velralio.advop.simplefax.view.FaxViewFlowAllAddrConfirm;
import jp.co.velralio.advop.simplefax.view.FaxViewFlowDensity;
import jp.co.velralio.advop.simplefax.view.FaxViewFlowDestinationCtl;
import jp.co.velralio.advop.simplefax.view.FaxViewFlowDocSettings;
import jp.co.velralio.advop.simplefax.view.FaxViewFlowFaxInputCircuit;
import jp.co.velralio.advop.simplefax.view.FaxViewFlowOther;
import jp.co.velralio.advop.simplefax.view.FaxViewFlowResolution;
import jp.co.velralio.advop.simplefax.view.FaxViewFlowSelectScanSize;
import jp.co.velralio.advop.simplefax.view.FaxViewUpdateDensity;
import jp.co.velralio.advop.simplefax.view.FaxViewUpdateDestination;
import jp.co.velralio.advop.simplefax.view.FaxViewUpdateOriginal;
import jp.co.velralio.advop.simplefax.view.FaxViewUpdateResolution;
import jp.co.velralio.advop.simplefax.view.FaxViewUpdateScanSize;
import jp.co.velralio.advop.ssdk.function.common.impl.AsyncConnectState;
import jp.co.velralio.advop.ssdk.function.common.impl.AutoResetTimer;
import jp.co.velralio.advop.ssdk.function.common.impl.AutoResetTimerEventListener;
import jp.co.velralio.advop.ssdk.function.common.impl.ConfigChangeEventListener;
import jp.co.velralio.advop.ssdk.function.common.impl.ConfigChangeEventReceiver;
import jp.co.velralio.advop.ssdk.function.common.impl.ProgramInfoException;
import jp.co.velralio.advop.ssdk.function.common.impl.ProgramInfoManager;
import jp.co.velralio.advop.ssdk.function.common.impl.ResetJobSettingEventListener;
import jp.co.velralio.advop.ssdk.function.common.impl.ResetJobSettingEventReceiver;
import jp.co.velralio.advop.ssdk.function.common.impl.ResetTimerEventListener;
import jp.co.velralio.advop.ssdk.function.common.impl.ResetTimerEventReceiver;
import jp.co.velralio.advop.ssdk.function.common.impl.SystemEventListener;
import jp.co.velralio.advop.ssdk.function.fax.FaxService;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxResponseException;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.AddressbookDestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationSettingItem;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxAddressManualDestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxPrintStatusReason;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxPrintStatusReasons;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServiceOccuredErrorLevel;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServiceRemainingMemory;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServiceState;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServiceStateReason;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServiceStateReasons;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxStatusDetails;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.StatusDetail;
import jp.co.velralio.advop.ssdk.function.fax.event.FaxAuthEventListener;
import jp.co.velralio.advop.ssdk.function.fax.event.FaxServiceAttributeEvent;
import jp.co.velralio.advop.ssdk.function.fax.event.FaxServiceAttributeListener;
import jp.co.velralio.advop.ssdk.function.fax.impl.service.FunctionMessageDispatcher;
import jp.co.velralio.ssdk.sample.wrapper.client.BasicRestContext;
import jp.co.velralio.ssdk.sample.wrapper.common.GenericJsonDecoder;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.RequestHeader;
import jp.co.velralio.ssdk.sample.wrapper.common.RequestQuery;
import jp.co.velralio.ssdk.sample.wrapper.common.Response;
import jp.co.velralio.ssdk.sample.wrapper.json.EncodedException;
import jp.co.velralio.ssdk.sample.wrapper.json.JsonUtils;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Addressbook;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.GetStartUpAddResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.property.GetStartUpInfoResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.AuthRestriction;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.Configuration;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetAuthRestrictionResponseBody;

/**
 * The constructor creates the listeners and onCreate registers them; many lifecycle methods check
 * whether the state machine's registered MainActivity is this instance, so that only one instance
 * acts.
 */
public class MainActivity extends AbstractActivity {

	/** Request code for selecting an address book entry */
	public static final int REQUEST_CODE_SELECT_ADDRESSBOOK_ENTRY = 1000;

	/** Request code for selecting an entry tab */
	public static final int REQUEST_CODE_SELECT_ENTRY_TAB = 3000;

	/** Request code for calling a program */
	public static final int REQUEST_CODE_PROGRAM = 9000;

	/**
	 * Carries the same string as the literal added to the receiver filter in onCreate. When the
	 * shift-mode-clear setting is on and the app state is IDLE, receiving it sets bit 1 of
	 * mFcncShiftModeClearReset.
	 */
	public static final String ACTION_DISPLAY_HOME = "jp.co.velralio.advop.monitorservice.ACTION_DISPLAY_HOME";

	/**
	 * Broadcast action that re-enables touch through the receiver in onCreate;
	 * reconfirmDestination sends it after it opens the address confirmation, so the start-button
	 * lock is lifted.
	 */
	public static final String TOUCHABLE_DISPLAY = "jp.co.velralio.advop.simplefax.activity.MainActivity.touchableDisplay";

	public static final String APP_TYPE = "FAX";

	public static final String APP_TYPE_LOWER = "fax";

	/**
	 * These three values match the literals used on mFcncShiftModeClearReset. onResume stores 2,
	 * and a home or system-reset event ORs in 1, so 2 | 1 gives 3. resetFcncShiftModeClear acts
	 * only on 3, which requires both steps.
	 */
	public static final int FCNC_SHIFT_MODE_CLEAR_EVENT = 1;

	public static final int FCNC_SHIFT_MODE_CLEAR_STATE = 2;

	public static final int FCNC_SHIFT_MODE_CLEAR_RESET = 3;

	/**
	 * Shared monitor around reads and writes of the application's important, supplemental and
	 * message-list fields. Those fields are touched from onResume, from both tasks' onPostExecute
	 * and from the attribute listener thread.
	 */
	public static Object errorInfoLock = new Object();

	private static final String TAG = "KF:AC:MainAct";

	/** Fax service states treated as ready */
	private static final EnumSet<FaxServiceState> APPSTATE_READY =
	        EnumSet.of(FaxServiceState.IDLE);
	/** Fax service states treated as busy */
	private static final EnumSet<FaxServiceState> APPSTATE_BUSY =
	        EnumSet.of(FaxServiceState.PROCESSING,
	        FaxServiceState.MAINTENANCE,
	        FaxServiceState.STOPPED);

	/** Message codes of fax link errors that leave the link unusable */
	private static final Set<String> FAX_LINK_NOTUSE_ERRORS
			= new HashSet<String>() {
		{
			// Message ids for link errors after which the fax link cannot be used.
			// isLinkNotuseMessage tests this set, and the startup retry loops stop on the first
			// such id without a second attempt.
			add("msg_fax_coop_notuse_hdderr");
			add("msg_fax_coop_notuse_network");
			add("msg_fax_coop_notuse_external");
			add("msg_fax_coop_notuse_usercode");
			add("msg_fax_coop_notuse_unknown");
		}
	};

	/** Message codes of other fax link errors */
	private static final Set<String> FAX_LINK_OTHER_ERRORS = new HashSet<String>() {
		{
			// Message ids for other link errors. The retry loops allow one more attempt after one
			// of these, and only a second link error stops them. The two sets together make up
			// isFaxLinkErrorMessage.
			add("msg_fax_coop_error_connect");
			add("msg_fax_coop_error_cert");
			add("msg_fax_coop_error_transfer");
			add("msg_fax_coop_error_compo");
			add("msg_fax_coop_error_busy");
		}
	};

	/**
	 * Fail-safe window in milliseconds. If touch was locked at uptime 10000 with fail-safe on,
	 * getIsTouchable unlocks only when uptime exceeds 12000, because the test is strictly greater.
	 */
	private static final long TOUCH_LOCK_TIMEOUT = 2000;

	/**
	 * endFastboot sends END_FASTBOOT only once mFastbootState equals this full set. startFastboot
	 * seeds FASTBOOT, a rising connect edge adds CONNECTED, and a ready fax service adds READY.
	 */
	private static final EnumSet<FastbootState> FASTBOOTSTATE_END =
	        EnumSet.of(FastbootState.FASTBOOT,
	        FastbootState.CONNECTED,
	        FastbootState.READY);

	/**
	 * Steps of a fast boot, collected in mFastbootState until all three have happened.
	 */
	private enum FastbootState {
		FASTBOOT, CONNECTED, READY;
	}

	private FrameLayout mWindowDark;
	private TextView mTextAppTitle;
	private TextView mTextProgramTitle;
	private RelativeLayout mRootLayout;
	/**
	 * These are final fields, set where declared; mMenuManager is a blank final that the
	 * constructor assigns exactly once. None can change afterwards.
	 */
	private final int SETTING_DIALOG_WIDTH = 600;
	private final int OTHER_SETTING_DIALOG_WIDTH = 800;

	/**
	 * The add and append areas run identical click handlers; both open AddressActivity with
	 * REQUEST_CODE_SELECT_ENTRY_TAB.
	 */
	private RelativeLayout mButtonDestinationAdd;

	private RelativeLayout mButtonDestinationApend;

	/**
	 * Start Key button (Panel)
	 */
	private RelativeLayout mButtonJobStart;

	/**
	 * A click resets settings and popup messages, and a press of 2 seconds or more also resets the
	 * auth restriction; the two actions use separate listeners.
	 */
	private RelativeLayout mButtonReset;

	private TextView mTextReset;

	/**
	 * OtherSetting Button
	 */
	private RelativeLayout mButtonOtherSetting;

	/**
	 * Resolution Button
	 */
	private Button mButtonResolution;

	/**
	 * Density Button
	 */
	private Button mButtonDensity;

	/**
	 * Original Side Button
	 */
	private Button mButtonOriginalSide;

	/**
	 * The layout wrappers are passed to disableKey for dimming, while the inner Button gets
	 * setEnabled; both are updated together in updateSettingButtonsEnabled.
	 */
	private View mButtonResolutionLayout;

	private View mButtonDensityLayout;

	private View mButtonOriginalSideLayout;

	/**
	 * Start Key Effect Layout
	 */
	private RelativeLayout mImageStartKeyEffectLayout;

	/**
	 * Start Key Effect Image
	 */
	private ImageView mImageStartKeyEffect;

	/**
	 * Start Button Image
	 */
	private ImageView mImageJobStart;

	private ImageView mImageAppTitle;

	private ImageView mImageProgramIcon;

	/**
	 * Singleton destination controller, taken from FaxViewFlowDestinationCtl in initDestination
	 * and set to null in onDestroy; setDestinationButton does nothing while it is null.
	 */
	private FaxViewFlowDestinationCtl destinationCtl = null;

	/**
	 * Start Key Start Effect Animation
	 */
	private Animation mStartKeyAnim;
	/** FaxServiceListener */
	private FaxServiceAttributeListener mFaxServiceListener;
	private ConfigChangeEventListener mConfigChangeEventListener;
	/** ConfigChangeEventReceiver */
	private ConfigChangeEventReceiver mConfigChangeEventReceiver;
	/** AutoResetTimerEventListener */
	private AutoResetTimerEventListener mAutoResetTimerListener;
	/** ResetTimerEventReceiver */
	private ResetTimerEventReceiver mResetTimerEventReceiver;
	/** ResetJobSettingEventReceiver */
	private ResetJobSettingEventReceiver mResetJobSettingEventReceiver;
    /**
     * SimpleFax Application class
     */
	private SimpleFaxApplication mApplication;
	/**
	 * Latest service state copied from each attribute event on the listener thread; it is null
	 * before the first event or when an event carries none.
	 */
	private FaxServiceState mFaxState;
	/**
	 * Reasons from the latest event, or null when the event had none. isIdleOrMaintenance and
	 * updateSettingButtonsEnabled check for null before reading it.
	 */
	private Set<FaxServiceStateReason> mFaxStateReasonsSet;
	/** ServiceAttribute */
	private FaxServiceStateReasons mStateReasons = null;
	private FaxServiceOccuredErrorLevel mErrorLevel = null;
	/**
	 * Written on the fax listener thread and read on the UI thread, hence volatile. It is true
	 * only while the service reports IDLE.
	 */
	private volatile boolean mServiceReady = false;
	private final MenuManager mMenuManager;
	/**
	 * Created during construction, which Android performs on the main thread, so posted runnables
	 * run there.
	 */
	private Handler mHandler = new Handler();

	/**
	 * When true, the start key and the density, resolution and side buttons stay enabled even
	 * while the service is not ready; setStartButtonEnable sets it and refreshes the buttons.
	 */
	private boolean mStartButtonEnabled = false;

	/**
	 * Program number requested through onNewIntent; getRequestCallProgram reads it and resets it
	 * to 0, so one request is handed out once.
	 */
	private int mRequestProgramNo = 0;
	/**
	 * Set by onNewIntent when the intent carries a program or history. onResume clears it and runs
	 * the call, and while it is set onResume skips the re-init patterns.
	 */
	private boolean mRequestCallProgram = false;
	/**
	 * Auth check deferred by onResume while the panel state is 1 or more; the panel-state handler
	 * runs it once the panel reports ON with the app in front.
	 */
	private boolean mRequestAuthRestrict = false;

	/**
	 * Init-task restart deferred by onResume while the panel state is 1 or more. The panel-state
	 * handler starts it if the previous init task has FINISHED.
	 */
	private boolean mRequestServiceInitTask = false;

	/**
	 * History settings JSON taken from the INFO_JOB_DATA extra; like the program number it is
	 * consumed by getRequestCallProgram.
	 */
	private String mRequestHistoryJobSetting = null;

	/**
	 * Set by the reset-job-setting listener; appResetFromFaxServiceAttributeUpdate clears it once
	 * it has reset, and loading a program clears it so the loaded settings stay.
	 */
	private boolean mAppResetFlag = false;

	/**
	 * Set when an auth reset arrives outside IDLE; onChangeAplState runs the reset on the next
	 * change to IDLE.
	 */
	boolean mReserveRestAuthRestrictFaxFuncFlag = false;

	/**
	 * The same, for an auth recheck; it is consumed only when no reserved reset is pending on that
	 * change to IDLE.
	 */
	boolean mReserveRecheckAuthRestrictFaxFuncFlag = false;

	/**
	 * Touch gate checked by the click handlers, dispatchKeyEvent and dispatchTouchEvent.
	 */
	private boolean mIsTouchable = true;

	/**
	 * Uptime at which touch was locked, used by the fail-safe timeout.
	 */
	private long mTouchLockTime = 0L;

	/**
	 * When false, a touch lock does not expire; it stays until enableTouchDisplay.
	 */
	private boolean mFaleSafe = true;

	private FaxAuthEventListener mFaxAuthEventListener;
	private Context context;

	/**
	 * Used as a boolean connected flag: open means connected. block(-1L) returns the current state
	 * without waiting, because a negative timeout ends the wait at once; block(100) in the init
	 * task waits up to 100 ms.
	 */
	private ConditionVariable mConnectState = new ConditionVariable(false);

	/**
	 * True after the init task or ReloadTask has completed its load; callProgram's cache path and
	 * isPossibleFastboot require it.
	 */
	private boolean mLoaded = false;

	/**
	 * Program number and name shown in program mode; onRetainCustomNonConfigurationInstance saves
	 * them and FaxServiceInitTask restores them after a configuration change.
	 */
	private int mSaveProgramNo = 0;

	private String mSaveProgramName = null;

	/**
	 * Holds the program being loaded; the init task sets it back to 0 once loadProgram returns a
	 * result, so a cancelled load leaves the number here.
	 */
	private int mCancelProgramNo = 0;

	/**
	 * Starts at -1, which means no baseline yet: the first config-change count only records the
	 * baseline and triggers nothing.
	 */
	private int mOfflineExCount = -1;

	/**
	 * Set when a reload was needed but the app was not in front or the panel state was 1 or more;
	 * onResume turns it into initPattern 2.
	 */
	private boolean mReserveReloadTaskFlag = false;

	/**
	 * True while showChangeMachineSettingDialog has shown the please-wait dialog;
	 * hideChangeMachineSettingDialog closes that dialog only when this is set.
	 */
	private boolean mIsShowPleaseWait = false;

	private BroadcastReceiver mReceiver;

	/**
	 * Last power mode reported; the connect-state handler compares it when the connection drops.
	 */
	private int mPowerMode = 0;

	/**
	 * Starts at -1. A later ONLINE report acts only when the previous value was above 0.
	 */
	private int mOfflineMode = -1;

	/**
	 * Bit field for the shift-mode clear reset; see the FCNC_SHIFT_MODE_CLEAR constants for how it
	 * reaches 3.
	 */
	private int mFcncShiftModeClearReset = 0;

	/**
	 * Finals like the dialog widths, set where declared.
	 */
	private final String DATA = "Data";
	private final String ADDRESS = "Address";

	/**
	 * These hold the same strings as the bundle keys written in
	 * onRetainCustomNonConfigurationInstance and read by FaxServiceInitTask.
	 */
	private final String PROGRAMNO = "ProgramNo";
	private final String PROGRAMNAME = "ProgramName";

	/**
	 * Set when the panel state goes from 1 or more down to 0 or less; onResume reads it to force a
	 * re-init, then clears it.
	 */
	private boolean mPanelStateToON = false;

	private ReloadTask mReloadTask;
	private FaxGetRestrictTask mFaxGetRestrictTask;
	/**
	 * Failure flags read by onResume: an init failure selects initPattern 1 and a reload failure
	 * selects 2. Each task resets its own flag when its background work starts.
	 */
	private boolean mServiceInitTaskFail = false;
	private boolean mReloadTaskFail = false;
	private FaxServiceInitTask mFaxServiceInitTask;

	/**
	 * False from the start of an auth restriction check until FaxGetRestrictTask.onPostExecute;
	 * while false, only the start key and the setting buttons kept on by mStartButtonEnabled
	 * remain usable.
	 */
	private boolean mSettingButtonsEnabled = true;

	// SystemEventListener
	private SystemEventListener mSystemEventListener;

	/** Auth Restrict Fax */
	private AuthSettingDataHolder mAuthSettingDataHolder;

	/**
	 * Fast-boot steps seen so far; compared with FASTBOOTSTATE_END.
	 */
	private Set<FastbootState> mFastbootState;

	/**
	 * Makes the first onResume call notifyAppStart even when the app is already in front.
	 */
	private boolean mIsNotifyAppStart = true;

	public MainActivity() {

		// The anonymous listeners reach mApplication only when callbacks run, which is after
		// onCreate has set it and registered them.
		mSystemEventListener = new SystemEventListener() {
			@Override
			public void onReceiveSystemEvent(SystemEvent event,	Bundle param) {
				// Each event reads its value from the Bundle with a default, so a missing key
				// arrives as -1, -2, false or true as written here.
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

			// A missing "ready" key defaults to true, so only an explicit false sends
			// CONTROLLER_REBOOT to the state machine.
			private void onReceiveControllerRebooted(boolean ready) {
				if (!ready) {
					mApplication.getStateMachine().procFaxEvent(
							FaxEvent.CONTROLLER_REBOOT);
				}
			}

			// Runs on the UI thread so it can close windows and start activities. The tasks are
			// cancelled with isShutdownReady set, so their onPostExecute returns early; the
			// threads are cancelled as well, the init is marked failed so a later resume
			// re-initialises, and the home screen is launched with a failure reason.
			private void onReceiveShutdownReady() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.i("KF:AC:MainAct", "onReceiveShutdownReady:");
						if (mFaxServiceInitTask != null) {
							// Passing true as the second argument makes the task skip
							// onPostExecute.
							mFaxServiceInitTask.cancel(false, true);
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
						mServiceInitTaskFail = true;
						// Child dialogs are closed before the home screen is started, so none are
						// left behind.
						closeAllWindow();
						Intent intent = new Intent(Intent.ACTION_MAIN);
						intent.addCategory(Intent.CATEGORY_HOME);
						intent.putExtra("INTENT_REASON", "APPLICATION_START_FAIL");
						startActivity(intent);
					}
				});
			}

			// Records a system reset only when the shift-mode clear setting is on and the app
			// state is IDLE; in any other state the event is dropped.
			private void onReceiveSystemReset() {
				if (!mApplication.getConfigurationDataHolder().getFcncShiftModeClear()) {
					return;
				}
				if (FaxStateMachine.State.INITIAL.equals(mApplication.getStateMachine().getAplState())) {
					return;
				}
				if (!FaxStateMachine.State.IDLE.equals(mApplication.getStateMachine().getAplState())) {
					return;
				}
				Log.i("KF:AC:MainAct", "onReceiveSystemReset");
				// Sets bit 1; a value of 2 from onResume becomes 3, which lets
				// resetFcncShiftModeClear run on the next call.
				mFcncShiftModeClearReset |= 0x01;
			}

			private void onReceivePanelState(int panelState) {
				Log.i("KF:AC:MainAct", "onReceivePanelState:"
						+ mApplication.getPanelState() + "->" + panelState);
				// Transition from 0 or less to 1 or more: closes windows, resets settings and,
				// when authentication is required, forgets the user code, the chosen device and
				// the cached restriction. It is skipped while the state is INITIAL.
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
						// Only the INITIAL-skipped path leaves mPanelStateToON unchanged here.
						mPanelStateToON = false;
					}
				} else {
					// Reverse transition; onResume reads it to rerun initialisation.
					if (1 <= mApplication.getPanelState() && panelState <= 0) {
						mPanelStateToON = true;
					}
				}
				// Stored only after the comparisons above, which need the old value.
				mApplication.setPanelState(panelState);

				// isCountPanelOn makes this launch notification fire once, on the first ON report
				// after it was set.
				if ((panelState == SystemEventListener.PanelState.ON) && mApplication.isCountPanelOn()) {
					mApplication.setIsCountPanelOn(false);
					mApplication.sendNotifyLaunch();
				}

				// The foreground-app task runs only once the state is past INITIAL, the app is in
				// front, the service is connected and the foreground flag is not yet set.
				if ((panelState == SystemEventListener.PanelState.ON) &&
					!(FaxStateMachine.State.INITIAL.equals(mApplication.getStateMachine().getAplState())) &&
					mApplication.chkApliStatus(SimpleFaxApplication.APLI_STATE_FRONT) &&
					mConnectState.block(-1L) &&
					!mApplication.chkApliStatus(SimpleFaxApplication.APLI_STATE_FOUREGROUND_APP)) {
					mApplication.execForegroundAppTask();
				}

				if ((panelState == SystemEventListener.PanelState.ON) &&
					mApplication.chkApliStatus(SimpleFaxApplication.APLI_STATE_FRONT)) {
					// Starts the init restart that onResume deferred, but only when the previous
					// init task has FINISHED, so two init tasks never run together.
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
						// No restriction check while the user-code coop error is the current
						// important message.
						if (!"msg_fax_coop_notuse_usercode".equals(mApplication.getCurrentImportantMessage())) {
							authRestrictFaxFunc(true,null);
						}
					}
				}
			}

			// Starts a fast boot when the new mode is ENGINE_OFF or CONTROLLER_STR, a fast boot is
			// possible and the service is not connected.
			private void onReceivePowerMode(int powerMode) {
				Log.i("KF:AC:MainAct", "onReceivePowerMode:" + powerMode);

				mPowerMode = powerMode;
				if ((powerMode == SystemEventListener.PowerMode.ENGINE_OFF || powerMode == SystemEventListener.PowerMode.CONTROLLER_STR) && isPossibleFastboot() && !mConnectState.block(-1L)) {
		    		startFastboot();
				}
			}

			// Handles offline-mode changes. Going ONLINE acts only if the previous mode was above
			// 0; any other mode clears the auth state and, if no reload is pending, shows the
			// machine-settings dialog.
			private void onReceiveOfflineMode(int offlineMode){
    			Log.i("KF:AC:MainAct", "onReceiveOfflineMode:" + mOfflineMode + "->" + offlineMode);
	    		if (offlineMode == SystemEventListener.OfflineMode.ONLINE) {
    				if (mOfflineMode > 0) {
    					// A link error dialog is closed only if the init or the reload failed,
    					// since the ONLINE event replaces that error.
    					FaxDialogActivity dlgAct = (FaxDialogActivity)mApplication.getDialogActivity(FaxDialogActivity.ACTIVITY_NAME);
    					if (dlgAct != null) {
    						boolean isLinkError = false;
	    					if (dlgAct.getMessage() != null) {
	    						isLinkError = isFaxLinkErrorMessage(dlgAct.getMessage().getMessage());
	    					}
	    					if ((mServiceInitTaskFail	|| mReloadTaskFail)
	    							&& isLinkError) {
    							dlgAct.setParamAtFinish();
    							dlgAct.finish();
    							mApplication.setDialogActivity(FaxDialogActivity.ACTIVITY_NAME,null);
    						}
    					}
    					// The reload runs only when connected and the init task finished without
    					// failure. It runs at once when the app is in front with a panel state of
    					// 0 or less; otherwise it is reserved for onResume.
    					if (mConnectState.block(-1L)) {
    						if (!mServiceInitTaskFail &&
    	        					mFaxServiceInitTask != null &&
    	        	  				mFaxServiceInitTask.getStatus() == AsyncTask.Status.FINISHED) {
	    	    						if (mApplication.chkApliStatus(SimpleFaxApplication.APLI_STATE_FRONT) &&
	    	    								mApplication.getPanelState() <= 0) {
	    	    							mApplication.getAuthDeviceDispInfo().requestDelete();
	    									mAuthSettingDataHolder.mAuthDeviceDispInfo = false;
	    									if (mReloadTask != null) {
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
    				// Going offline invalidates all auth knowledge; the next check starts from
    				// scratch, and setInitialized(false) makes FaxGetRestrictTask reload the
    				// configuration.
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
    				// Open setting popups are closed because the machine settings may change under
    				// them.
    				closeSettingWindow();
    				// The dialog is shown only when the init finished cleanly and no reload is
    				// pending or running, so it does not overlap with their own dialogs.
    				if (!mServiceInitTaskFail &&
    						mFaxServiceInitTask != null &&
    						mFaxServiceInitTask.getStatus() == AsyncTask.Status.FINISHED &&
    						mReserveReloadTaskFlag == false &&
    						(mReloadTask==null || mReloadTask.getStatus() == AsyncTask.Status.FINISHED)) {
    					// The panel-active front case shows the plain dialog; in other cases the
    					// please-wait variant is used.
    					if (mApplication.chkApliStatus(SimpleFaxApplication.APLI_STATE_FRONT) &&
    							mApplication.getPanelState() <= 0) {
    						showChangeMachineSettingDialog(false);
    					} else {
    						showChangeMachineSettingDialog(true);
    					}

    				}
    			}
    			// Stored last, because the ONLINE branch needed the previous value.
    			mOfflineMode = offlineMode;
			}

			private void onNotifyForegroundApp(int result){
    			Log.i("KF:AC:MainAct", "onNotifyForegroundApp:" + result);
				// 0, -4 and -5 count as no error here, the same set
				// FaxServiceInitTask.onPostExecute accepts.
				if (result == 0 || result == -4 || result == -5) {
					return;
				}
				// If the failure arrives before the first load finishes, the init task is
				// cancelled and the please-wait dialog closed before the error is shown.
				if (FaxStateMachine.State.INITIAL.equals(mApplication.getStateMachine().getAplState())) {
					mFaxServiceInitTask.cancel(false);
					mApplication.getStateMachine().closePleaseWaitDialog();
				}
				mApplication.showNotifyForegroundAppActErrorMessage(result);
			}

			// Reads the previous flag before changing it so that edges can be detected. On a
			// rising edge the foreground task runs if the state is past INITIAL and the app is in
			// front, and CONNECTED is added to the fast-boot steps. On a falling edge with a
			// stored power mode of 4 or 5, a fast boot starts.
			private void onReceiveConnectState(boolean state) {
    			Log.i("KF:AC:MainAct", "onReceiveConnectState:" + state);
				boolean beforeConnectState = mConnectState.block(-1L);
				if (state) {
					mConnectState.open();
				} else {
					mConnectState.close();
				}
				if (!beforeConnectState && state) {
					if(!(FaxStateMachine.State.INITIAL.equals(mApplication.getStateMachine().getAplState())) &&
							mApplication.chkApliStatus(SimpleFaxApplication.APLI_STATE_FRONT)){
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

		// Starts empty; endFastboot can only finish after startFastboot has added FASTBOOT.
		mFastbootState = EnumSet.noneOf(FastbootState.class);

		// The application forwards option-menu callbacks to this manager.
		mMenuManager = new MenuManager() {
			@Override
			public boolean onCreateOptionsMenu(Menu menu) {
				// The menu is inflated only when isShowMenu allows it; otherwise no menu is
				// created.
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
					// In fast boot every item is hidden, whatever the roles allow.
					boolean isFastboot = mApplication.getJobSettingHolder().isFastboot();
	    			Log.i("KF:AC:MainAct", "isFastboot:" + isFastboot);

					// If can't set, menu default is not displayed.
					boolean isCanDefault = AccessRoles.canSetDefault(mApplication.getAuthSettingDataHolder(),
							mApplication.getConfigurationDataHolder());
					if((isCanDefault != true) || (isFastboot == true)){
		    			Log.i("KF:AC:MainAct", "Disable menu default");
						MenuItem item = menu.findItem(R.id.menu_default);
						item.setVisible(false);
					}

					// If can't set, menu factory is not displayed.
					boolean isCanFactory= AccessRoles.canSetFactory(mApplication.getAuthSettingDataHolder(),
							mApplication.getConfigurationDataHolder());
					if((isCanFactory != true) || (isFastboot == true)){
		    			Log.i("KF:AC:MainAct", "Disable menu factory");
						MenuItem item = menu.findItem(R.id.menu_factory);
						item.setVisible(false);
					}

					// Program registration, management and call also need a connected HDD,
					// presumably where programs are stored; without it those items are hidden.
					boolean hddConnectFlag = mApplication.getSystemEventReceiver().getHddConnect()==SystemEventListener.HddConnect.CONNECT;
					// If can't set, menu regist/manage is not displayed.
					boolean isCanProgramEdit = AccessRoles.canProgramEdit(mApplication.getAuthSettingDataHolder(),
							mApplication.getConfigurationDataHolder());
					if((isCanProgramEdit != true) || (isFastboot == true) || hddConnectFlag == false){
		    			Log.i("KF:AC:MainAct", "Disable menu program edit");
						MenuItem itemRegist = menu.findItem(R.id.menu_regist);
						itemRegist.setVisible(false);
						MenuItem itemManage = menu.findItem(R.id.menu_manage);
						itemManage.setVisible(false);
					}

					// If can't set, menu call is not displayed.
					boolean isCanProgramCall = AccessRoles.canProgramCall(mApplication.getAuthSettingDataHolder(),
							mApplication.getConfigurationDataHolder());
					if((isCanProgramCall != true) || (isFastboot == true) || hddConnectFlag == false){
		    			Log.i("KF:AC:MainAct", "Disable menu program call");
						MenuItem itemCall = menu.findItem(R.id.menu_call);
						itemCall.setVisible(false);
					}

					// Returning hasVisibleItems means a menu whose items are all hidden is not
					// opened.
					return menu.hasVisibleItems();
				}
				return false;
			}

			@Override
			public boolean onOptionsItemSelected(MenuItem item) {
				// Any menu selection restarts the auto-reset timer. Open setting popups are first
				// committed with their OK action; if the address confirmation refuses, the
				// selection is dropped.
				mApplication.getAutoResetTimer().startTimer();
				if (closeSettingWindowByOkay()) {
					switch (item.getItemId()) {
					case R.id.menu_call:
						// Program screens lock touch without fail-safe, so the lock stays until
						// this activity is resumed.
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
						// Default and factory only open a dialog, so the lock here is fail-safe
						// and lapses after 2 seconds.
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
				// Sounds the click buzzer when the menu closes, except while the
				// regist-without-address confirmation is showing.
				FaxViewDialog dialog = FaxViewDialog.getInstance();
				if (!dialog.isDialog() || dialog.getDialogCode() != FaxViewDialog.PROGRAM_DIALOG_COMFIRM_REGIST_OTHER_THAN_ADDRESS) {
					Buzzer.onBuzzer(0);
				}
			}
		};

		mConfigChangeEventListener = new ConfigChangeEventListener() {
			@Override
			public void onConfigChangeEvent(Bundle bundle) {
				// Drops the event unless the bundle holds JSON whose "event" is
				// config_change_from_remote and that has a "data" map.
				String param = bundle.getString("CONFIG_CHANGE_EVENT");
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

				// The decoder can return the count as Integer or BigDecimal, and both are
				// converted. Any other type leaves -1, which the next step then treats as a count.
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
				// Posted to mHandler so that the state handling runs on the main thread.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						onOfflineExCount(countEx);
					}
				});
			}

			// Acts only when the count changes from a known baseline.
			private void onOfflineExCount(int count) {
				int beforeCount;
	    		// Example: with mOfflineExCount at -1 and count 5, beforeCount becomes 5 and the
	    		// equality returns early. A later count of 6 against a stored 5 proceeds.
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
				// A link error dialog left by a failed init or reload is closed, because the
				// changed settings replace it.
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
				// Past INITIAL it does what going offline does, and also resets the job settings.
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
	    			// Runs only after a clean init. The reload starts at once when the app is in
	    			// front with a panel state of 0 or less, and the dialog shows without
	    			// please-wait; otherwise the reload is reserved and the please-wait variant
	    			// shows.
	    			if (!mServiceInitTaskFail &&
	    					mFaxServiceInitTask != null &&
	    					mFaxServiceInitTask.getStatus() == AsyncTask.Status.FINISHED) {
	    					if (mApplication.chkApliStatus(SimpleFaxApplication.APLI_STATE_FRONT) &&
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

	/**
	 * Mirrors an external reset-timer state onto the shared AutoResetTimer under the
	 * RESET_TIMER_EVENT stop reason.
	 */
	class ResetTimerEventListenerImpl implements ResetTimerEventListener {
		@Override
		public void onResetTimerEvent(String stateStr) {
			AutoResetTimer mResetTimer = mApplication.getAutoResetTimer();
			// "counting" restarts the timer only when the app is in front or this reason had
			// stopped it, so a background app does not start its own timer.
			if ("counting".equals(stateStr)) {
				if (mApplication.chkApliStatus(SimpleFaxApplication.APLI_STATE_FRONT)
						|| mResetTimer.getStopReason(AutoResetTimer.ResetStopReason.RESET_TIMER_EVENT)) {
					Log.i("KF:AC:MainAct", "onResetTimerEvent: Auto reset timer restart");
					mResetTimer.startTimer(AutoResetTimer.ResetStopReason.RESET_TIMER_EVENT);
				}
			} else if ("not_counting".equals(stateStr)) {
				// Stops the timer under this reason only; the timer keeps any other stop reasons
				// it has.
				Log.i("KF:AC:MainAct", "onResetTimerEvent: Auto reset timer stop");
				mResetTimer.stopTimer(AutoResetTimer.ResetStopReason.RESET_TIMER_EVENT);
			}
		}
	}

	/**
	 * Called when the auto-reset timer expires.
	 */
	class AutoResetTimerListenerImpl implements AutoResetTimerEventListener {
		@Override
		public void onAutoResetTimer() {
			Log.i("KF:AC:MainAct", "onAutoResetTimer()");
			// Popups and child activities close in any state. After INITIAL, settings and the auth
			// restriction are also reset, and the restriction is checked again only when the app
			// is in front.
			closeSettingWindow();
			FaxStateMachine.State aplState = mApplication.getStateMachine().getAplState();
			if (!FaxStateMachine.State.INITIAL.equals(aplState)) {
				Log.i("KF:AC:MainAct", "onAutoResetTimer() skip initSetting");
				initSetting();
				if (mApplication.chkApliStatus(SimpleFaxApplication.APLI_STATE_FRONT)) {
					resetAuthRestrictFaxFunc(true);
				} else {
					resetAuthRestrictFaxFunc(false);
				}
			}
		}
	}

    /**
     * Sets the layout, claims the state machine slot, wires every view and receiver, and starts
     * the first FaxServiceInitTask.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.i("KF:AC:MainAct", "onCreate");

		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		context = getWindow().getContext();

		mApplication = (SimpleFaxApplication) getApplication();
		MainActivity registerdActivity = mApplication.getStateMachine().getMainActivity();
		// A second instance finishes at once; only the first registered instance takes the front
		// status, registers the state machine and creates the three event receivers.
		if ( registerdActivity == null || registerdActivity == this ) {
			mApplication.setApliStatus(SimpleFaxApplication.APLI_STATE_FRONT, true);
			mApplication.sendNotifyLaunch();
			mApplication.getStateMachine().registActivity(this);
			mApplication.getStateMachine().setupPopupFax(context);
			mResetJobSettingEventReceiver = new ResetJobSettingEventReceiver(new ResetJobSettingEventListenerImpl());
			mResetTimerEventReceiver = new ResetTimerEventReceiver(new ResetTimerEventListenerImpl());
			mConfigChangeEventReceiver = new ConfigChangeEventReceiver(mConfigChangeEventListener);
		} else {
			Log.i("KF:AC:MainAct", "onCreate return");
			finish();
			return;
		}

		// initialize must run before the view lookups, because it sets up FaxViewCommon and the
		// destination controller.
		enableTouchDisplay();
		initialize();

		// The blink overlay starts hidden; updateSettingStartButtonsEnabled shows it and runs
		// mStartKeyAnim when the start key becomes enabled.
		mImageStartKeyEffectLayout = (RelativeLayout)findViewById(R.id.main_send_blink_layout);
		mImageStartKeyEffect = (ImageView)findViewById(R.id.main_send_blink);
		mImageStartKeyEffect.setVisibility(View.INVISIBLE);
		mImageStartKeyEffect.setImageDrawable(ImageResource.getImageDrawable(context.getResources(),R.raw.sim_bt_start_e));
		mStartKeyAnim = AnimationUtils.loadAnimation(this, R.anim.startkey_animation);

		/* BroadcastReceiver */
		IntentFilter filter = new IntentFilter();
		// Job or destination updates refresh the buttons and leave program mode. A locale change
		// rebuilds the status display, and the touchable action unlocks touch.
		filter.addAction("jp.co.velralio.advop.simplefax.UPDATE_JOB_SETTING");
		filter.addAction("jp.co.velralio.advop.simplefax.UPDATE_DESTINATION_SETTING");
		filter.addAction("jp.co.velralio.advop.monitorservice.ACTION_DISPLAY_HOME");
		filter.addAction(Intent.ACTION_LOCALE_CHANGED);
		filter.addAction("jp.co.velralio.advop.simplefax.activity.MainActivity.touchableDisplay");
		filter.addAction(DialogUtil.INTENT_ACTION_CHANGE_STATUS_FAST);
		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if ("jp.co.velralio.advop.simplefax.UPDATE_JOB_SETTING".equals(action)) {
					updateSettingButtons();
					clearProgramMode();
				} else if ("jp.co.velralio.advop.simplefax.UPDATE_DESTINATION_SETTING".equals(action)) {
					updateDestinationView();
					updateSettingButtonsEnabled();
					clearProgramMode();
				} else if ("jp.co.velralio.advop.simplefax.INTENT_ACTION_CHANGE_STATUS_FAST".equals(action)) {
					updateSettingButtons();
				} else if ("jp.co.velralio.advop.monitorservice.ACTION_DISPLAY_HOME".equals(action)) {
					if (mApplication.getConfigurationDataHolder().getFcncShiftModeClear()) {
						FaxStateMachine.State aplState = mApplication.getStateMachine().getAplState();
						// As in onReceiveSystemReset, only IDLE counts. If the app is not in
						// front, the reset runs at once; if it is in front, it waits for onPause.
						if ( !FaxStateMachine.State.INITIAL.equals(aplState) &&  FaxStateMachine.State.IDLE.equals(aplState) ) {
							Log.i("KF:AC:MainAct", "onReceive (android.intent.action.CLOSE_SYSTEM_DIALOGS): reset");
							mFcncShiftModeClearReset |= 0x1;
							if (!mApplication.chkApliStatus(SimpleFaxApplication.APLI_STATE_FRONT)) {
								resetFcncShiftModeClear();
							}
						}
					}
				} else if ( Intent.ACTION_LOCALE_CHANGED.equals(action) ) {
					Log.i("KF:AC:MainAct", "onReceive (android.intent.action.LOCALE_CHANGED)");
					mApplication.resetStatusDisp();
				} else if ( "jp.co.velralio.advop.simplefax.activity.MainActivity.touchableDisplay".equals(action) ) {
					enableTouchDisplay();
				}
			}
		};
		registerReceiver(mReceiver, filter);

		/* Button setting */
		mButtonDestinationAdd = (RelativeLayout) findViewById(R.id.main_add);
		// Each click handler first checks getIsTouchable and then locks touch, so a second tap
		// before the next screen opens is ignored.
		mButtonDestinationAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getIsTouchable()) {
					disableTouchDisplay(false);
					Log.i("KF:AC:MainAct", "onClick address button");
            		Buzzer.onBuzzer(0);
					mApplication.setRequestCode(REQUEST_CODE_SELECT_ENTRY_TAB);
					Intent intent = new Intent(MainActivity.this,
							AddressActivity.class);
					Bundle bundle = new Bundle();
					bundle.putBoolean("extendedSecurity", mApplication
							.getMachineStatus().getExtendedSecurity());
					intent.putExtras(bundle);
					startActivityForResult(intent, REQUEST_CODE_SELECT_ENTRY_TAB);
				}
			}
		});

		mButtonDestinationApend = (RelativeLayout) findViewById(R.id.main_apend);
		mButtonDestinationApend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getIsTouchable()) {
					disableTouchDisplay(false);
					Log.i("KF:AC:MainAct", "onClick address button");
            		Buzzer.onBuzzer(0);
					mApplication.setRequestCode(REQUEST_CODE_SELECT_ENTRY_TAB);
					Intent intent = new Intent(MainActivity.this,
							AddressActivity.class);
					Bundle bundle = new Bundle();
					bundle.putBoolean("extendedSecurity", mApplication
							.getMachineStatus().getExtendedSecurity());
					intent.putExtras(bundle);
					startActivityForResult(intent, REQUEST_CODE_SELECT_ENTRY_TAB);
				}
			}
		});

		// The setting buttons lock touch with fail-safe, mask the status popup and open their
		// singleton popup anchored on the tapped button.
		mButtonDensityLayout = findViewById(R.id.main_density);
		mButtonDensity = (Button) mButtonDensityLayout.findViewById(R.id.main_density_base);
		mButtonDensity.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getIsTouchable()) {
					disableTouchDisplay();
					Log.i("KF:AC:MainAct", "onClick density button");
            		Buzzer.onBuzzer(0);
            		setFaxStatusMask(true, mButtonDensity);
					FaxViewFlowDensity fax_view_flow_density = FaxViewFlowDensity
							.getInstance();
					fax_view_flow_density.setTopButton(mButtonDensity);
					fax_view_flow_density.onCreate(context);
				}
			}
		});

		mButtonResolutionLayout = findViewById(R.id.main_resolution);
		mButtonResolution = (Button) mButtonResolutionLayout.findViewById(R.id.main_resolution_base);
		mButtonResolution.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getIsTouchable()) {
					disableTouchDisplay();
					Log.i("KF:AC:MainAct", "onClick resolution button");
            		Buzzer.onBuzzer(0);
            		setFaxStatusMask(true, mButtonResolution);
					FaxViewFlowResolution fax_view_flow_resolution = FaxViewFlowResolution
							.getInstance();
					fax_view_flow_resolution.setTopButton(mButtonResolution);
					fax_view_flow_resolution.onCreate(context);
				}
			}
		});

		mButtonOriginalSideLayout = findViewById(R.id.main_doc);
		mButtonOriginalSide = (Button) mButtonOriginalSideLayout.findViewById(R.id.main_doc_base);
		mButtonOriginalSide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getIsTouchable()) {
					disableTouchDisplay();
					Log.i("KF:AC:MainAct", "onClick doc button");
            		Buzzer.onBuzzer(0);
            		setFaxStatusMask(true, mButtonResolution);
					FaxViewFlowDocSettings fax_view_flow_doc = FaxViewFlowDocSettings
							.getInstance();
					fax_view_flow_doc.setTopButton(mButtonOriginalSide);
					fax_view_flow_doc.onCreate(context);
				}
			}
		});

		mButtonOtherSetting = (RelativeLayout) findViewById(R.id.main_other);
		mButtonOtherSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getIsTouchable()) {
					disableTouchDisplay();
					Log.i("KF:AC:MainAct", "onClick other button");
            		Buzzer.onBuzzer(0);
            		setFaxStatusMask(true, mButtonOtherSetting);
					FaxViewFlowOther fax_view_flow_other = FaxViewFlowOther
							.getInstance();
					fax_view_flow_other.setTopButton(mButtonOtherSetting);
					fax_view_flow_other.onCreate(context);
				}
			}
		});

		mButtonJobStart = (RelativeLayout) findViewById(R.id.main_send);
		mImageJobStart = (ImageView) findViewById(R.id.main_send_image);

		// normal and pressed images of the start button
		mImageJobStart.setImageDrawable(ImageResource.createSelector(
			context.getResources(), R.raw.sim_bt_start_n,R.raw.sim_bt_start_w));
		// In IDLE or FASTBOOT, the start key sends REQUEST_JOB_START only after the destinations
		// are confirmed. In a stopped-job state it sends REQUEST_JOB_CONTINUE. Other states ignore
		// the tap.
		mImageJobStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getIsTouchable()) {
					disableTouchDisplay(false);
            		Buzzer.onBuzzer(0);
					Log.i("KF:AC:MainAct", "Start button on");
					FaxStateMachine.State aplState = mApplication.getStateMachine()
							.getAplState();
					switch (aplState) {
					case IDLE:
					case FASTBOOT:
						// The first press may open the destination confirmation and return false;
						// a second press then starts the job.
						boolean checkResult = reconfirmDestination();
						if ( checkResult ) {
							mApplication.setFaxJobId(null);
							mApplication.getStateMachine().procFaxEvent(
									FaxStateMachine.FaxEvent.REQUEST_JOB_START);
						}
						break;
					case JOB_STOPPED_COUNTDOWN:
					case JOB_STOPPED_OTHER:
						mApplication.getStateMachine().procFaxEvent(
								FaxStateMachine.FaxEvent.REQUEST_JOB_CONTINUE);
						break;
					default:
						break;
					}
				}
			}
		});

		/* Reset button */
		mButtonReset = (RelativeLayout) findViewById(R.id.main_reset);
		// No touch check here, so reset works even while touch is locked.
		mButtonReset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
        		Buzzer.onBuzzer(0);
				initSetting();
	        	mApplication.setPopupMessage(null,true);
			}
		});
		mAuthSettingDataHolder = mApplication.getAuthSettingDataHolder();
		// a long press (2 seconds or more) on the reset button resets the auth restriction
		mButtonReset.setOnTouchListener(new View.OnTouchListener() {
			// Down time of the current press, used to measure its length.
			long time = 0;

			@Override
			public boolean onTouch(View view, MotionEvent mEvent) {
				switch (mEvent.getAction()) {
				case MotionEvent.ACTION_DOWN:
					time = mEvent.getEventTime();
					break;
				case MotionEvent.ACTION_UP:
					// Example: down at 1000 ms and up at 3200 ms gives 2200 ms, which is at least
					// 2000, so the auth restriction is reset. The listener returns false, so the
					// click handler also runs.
					if ((mEvent.getEventTime() - time) >= 2000) {
						resetAuthRestrictFaxFunc(true);
					}
					time = 0;
				default:
					break;
				}
				return false;
			}
		});

		mRootLayout = (RelativeLayout) findViewById(R.id.main_top);
		mImageAppTitle = (ImageView) findViewById(R.id.main_title_img);
		mTextAppTitle = (TextView)findViewById(R.id.main_title_text);
		mImageProgramIcon = (ImageView) findViewById(R.id.main_program_icon);
		mTextProgramTitle = (TextView) findViewById(R.id.main_program_title);
		mTextReset = (TextView) findViewById(R.id.main_reset_text);

		// Starts in normal mode; program mode is entered only after a program is loaded.
		clearProgramMode();

		/* Set state */
		mRequestCallProgram = false;
		// Buttons start disabled until the first attribute event reports IDLE.
		mServiceReady = false;
		mStartButtonEnabled = false;
		updateSettingButtons();
		updateSettingButtonsEnabled();

		if (mFaxServiceListener != null) {
			mApplication.getFaxService().removeFaxServiceAttributeListener(
					mFaxServiceListener);
		}

		/* Fax Service task setting */
		mWindowDark = (FrameLayout) findViewById(R.id.window_dark);
		// A zero-length 1-to-0 alpha animation with fillAfter keeps the dark overlay transparent.
		AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(0);// 0ms
		animation.setFillAfter(true);
		mWindowDark.startAnimation(animation);
		mFaxServiceListener = new FaxServiceAttributeListenerImpl();
		mFaxGetRestrictTask = null;
		mReloadTask = null;

		/* Fax Auth Service listener setting */
		mFaxAuthEventListener = new FaxAuthEventListenerImpl();

		/*
		 * Abort existing Fax service tasks Create and start new Fax service
		 * task
		 */
		if (mFaxServiceInitTask != null) {
			mFaxServiceInitTask.cancel(false);
		}

		mApplication.setSaveErrorDialogCode(0);
		mApplication.setSaveErrorDialogCode(0);

		// Non-null only after a configuration change. It then holds the JSON settings saved by
		// onRetainCustomNonConfigurationInstance, and the intent is replaced so the old program or
		// history extras are not applied again.
		Bundle savedConfigration = (Bundle)getLastCustomNonConfigurationInstance();
		mFaxServiceInitTask = new FaxServiceInitTask(savedConfigration);
		if (savedConfigration != null) {
			setIntent(new Intent());
		}

		if (mCancelProgramNo != 0) {
			Intent intent = getIntent();
			intent.putExtra("PROGRAM_NO", mCancelProgramNo);
			mCancelProgramNo = 0;
		}
		// The init task receives the current intent; its PROGRAM_NO or INFO_JOB_DATA extras decide
		// what it loads.
		mFaxServiceInitTask.execute(getIntent());

		/* SystemEventListener setting */
		mApplication.getSystemEventReceiver().addEventListener(mSystemEventListener);
		// Asks the receiver for the shutdown status and the system config.
		mApplication.getSystemEventReceiver().getShutdownREADY();
		mApplication.getSystemEventReceiver().reqGetSysconfig();

		/* Auto Reset Timer */
		mAutoResetTimerListener = new AutoResetTimerListenerImpl();
		mApplication.getAutoResetTimer().addAutoResetTimerEventListener(mAutoResetTimerListener);
		/* Menu Manager */
		mApplication.setMenuManager(mMenuManager);
		// The state machine enters its created state and shows the please-wait dialog while the
		// init task runs.
		mApplication.getStateMachine().procFaxEvent(FaxStateMachine.FaxEvent.ACTIVITY_CREATED);
		mApplication.getStateMachine().showPleaseWaitDialog();
	}

    /**
     * Runs the outdated-address cleanup off the UI thread. onPostExecute opens the program screen
     * whatever the cleanup returned.
     */
    class RemoveProgramAddressTask extends AsyncTask<Void, Void, Void> {
        String type;
        String data;
        String address;
        Boolean isRegistHome;

        public RemoveProgramAddressTask(String type, String data,
                String address, Boolean isRegistHome) {
            this.type = type;
            this.data = data;
            this.address = address;
            this.isRegistHome = isRegistHome;
        }

        /**
         * removeProgramAddress checks the task for cancellation while it clears each program.
         */
        @Override
        protected Void doInBackground(Void... params) {
            removeProgramAddress(this);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            startProgramActivity(type, data, address, isRegistHome);
        }
    }

    /**
     * Registers the current settings as a program, after checking the edit role.
     */
    private void onProgramRegist() {
        Log.i("KF:AC:MainAct", "Menu click program regist");
        
        // Check role
        boolean isCan = AccessRoles.canProgramEdit(mApplication.getAuthSettingDataHolder(), mApplication.getConfigurationDataHolder());
        // Without the role a warning dialog appears and touch is unlocked, because the program
        // screen will not open.
        if (!isCan) {
            FaxViewDialog dialog = FaxViewDialog.getInstance();
            dialog.show(FaxViewDialog.PROGRAM_DIALOG_AUTH_WARN_EDIT);
            dialog.setListener(null);
            enableTouchDisplay();
            
        } else {
            // Create data to regist
            Map<String, Object> jobSetting = mApplication.getJobSettingHolder().createSettingData();
            // The settings are serialised before the dialog, so later changes do not affect what
            // is registered.
            Map<String, Object> destSetting = mApplication.getDestinationSettingHolder().createSettingData(true);
            final String programData = getJsonData(jobSetting);
            String programAddress = getJsonData(destSetting);
            final boolean isRegistHome = AccessRoles.canProgramRegistHome(mApplication.getAuthSettingDataHolder(), mApplication.getConfigurationDataHolder());
    
            // Check extended security
            if (mApplication.getMachineStatus().getExtendedSecurity() && mApplication.getDestinationSettingHolder().exists()) {
                // With extended security and destinations present, the user must confirm
                // registering without addresses. On confirm, the address JSON becomes an empty
                // destination list; any other button registers nothing.
                FaxViewDialog dialog = FaxViewDialog.getInstance();
                dialog.show(FaxViewDialog.PROGRAM_DIALOG_COMFIRM_REGIST_OTHER_THAN_ADDRESS);
                dialog.setListener(new FaxViewDialogListener() {
                    @Override
                    public void onClickDialog(int id) {
                        switch (id) {
                        case FaxViewDialog.FAX_DIALOG_REGIST_ON:
                                String programNoAddress = "{\"destinationSetting\":[]}";
                                RemoveProgramAddressTask mRemoveProgramAddressTask = new RemoveProgramAddressTask("regist", programData, programNoAddress, isRegistHome);
                                mRemoveProgramAddressTask.execute();
                            break;
                        default:
                            break;
                        }
                    }
                });
                enableTouchDisplay();
            } else {
                // Registers with the current destinations.
                RemoveProgramAddressTask mRemoveProgramAddressTask = new RemoveProgramAddressTask("regist", programData, programAddress, isRegistHome);
                mRemoveProgramAddressTask.execute();
            }
            
        }
    }

    /**
     * Opens the program screen in call mode; it passes no data.
     */
    private void onProgramCall() {
        Log.i("KF:AC:MainAct", "Menu click program call");

        // Case access denied
        boolean isCan = AccessRoles.canProgramCall(mApplication.getAuthSettingDataHolder(), mApplication.getConfigurationDataHolder());
        if (!isCan) {
            FaxViewDialog dialog = FaxViewDialog.getInstance();
            dialog.show(FaxViewDialog.PROGRAM_DIALOG_AUTH_WARN_CALL);
            dialog.setListener(null);
            enableTouchDisplay();
        } else {
            RemoveProgramAddressTask mRemoveProgramAddressTask = new RemoveProgramAddressTask("call", null, null, null);
            mRemoveProgramAddressTask.execute();
        }
    }

    /**
     * Opens the program screen in edit mode, after checking the same edit role as registration.
     */
    private void onProgramEdit() {
        Log.i("KF:AC:MainAct", "Menu click program edit");

        boolean isCan = AccessRoles.canProgramEdit(mApplication.getAuthSettingDataHolder(), mApplication.getConfigurationDataHolder());
        if (!isCan) {
            FaxViewDialog dialog = FaxViewDialog.getInstance();
            dialog.show(FaxViewDialog.PROGRAM_DIALOG_AUTH_WARN_EDIT);
            dialog.setListener(null);
            enableTouchDisplay();
        } else {
            RemoveProgramAddressTask mRemoveProgramAddressTask = new RemoveProgramAddressTask("edit", null, null, null);
            mRemoveProgramAddressTask.execute();
        }
    }

    private void onSetDefault() {
        Log.i("KF:AC:MainAct", "Menu click set default");
        FaxViewDialog dialog = FaxViewDialog.getInstance();
        dialog.show(FaxViewDialog.FAX_DIALOG_DEFAULT_PROGRAM);
        // On REGIST_ON the current settings become the initial values; if that succeeds, a result
        // dialog opens with this same listener, whose switch ignores every id but
        // FAX_DIALOG_REGIST_ON.
        dialog.setListener(new FaxViewDialogListener() {
            @Override
            public void onClickDialog(int id)
            {
                FaxViewCommon ViewCommon = FaxViewCommon.getInstance();
                SimpleFaxApplication app = ViewCommon.getFaxApplication();
                JobSettingDataHolder holder = app.getJobSettingHolder();
                
                System.out.println("onClickDialog = " + id);
                
                switch (id) {
                case FaxViewDialog.FAX_DIALOG_REGIST_ON:
                {
                    Log.i("KF:AC:MainAct", "Initialize setting by current");
                    
                    boolean res = holder.setInitValueByCurrent();
                    
                    Log.i("KF:AC:MainAct", "Initialize setting by current:" + res);
                    
                    if (res) {
                        dialog.show(FaxViewDialog.FAX_DIALOG_YES);
                        dialog.setListener(this);
                    }
                    
                    break;
                }
                default:
                    break;
                }
            }
        });
    }

    /**
     * Restores factory initial values after confirmation.
     */
    private void onSetFactory() {
        Log.i("KF:AC:MainAct", "Menu click set factory");
        FaxViewDialog dialog = FaxViewDialog.getInstance();
        dialog.show(FaxViewDialog.FAX_DIALOG_DEFAULT_RESTORE);
        dialog.setListener(new FaxViewDialogListener() {
            @Override
            public void onClickDialog(int id)
            {
                FaxViewCommon ViewCommon = FaxViewCommon.getInstance();
                SimpleFaxApplication app = ViewCommon.getFaxApplication();
                JobSettingDataHolder holder = app.getJobSettingHolder();
                
                System.out.println("onClickDialog = " + id);
                
                switch (id) {
                case FaxViewDialog.FAX_DIALOG_BACK_ON:
                {
                    Log.i("KF:AC:MainAct", "Initialize setting by factory");
                    
                    boolean res = holder.setInitValueByFactory();
                    
                    Log.i("KF:AC:MainAct", "Initialize setting by factory:" + res);
                    
                    // On success the screen is reset with initSetting so it shows the new values
                    // at once, and the result dialog reuses this listener.
                    if (res) {
                        initSetting();
        
                        dialog.show(10);
                        dialog.setListener(this);
                    }
                    
                    break;
                }
                default:
                    break;
                }
            }
        });
    }

    private void startProgramActivity(String type, String data, String address,
            Boolean isRegistHome) {
        // Opens a program activity by class name. Only non-null arguments become extras, so call
        // and edit send OPERATION_TYPE alone.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName(this,
                "jp.co.velralio.advop.simpleapp.program.ProgramActivity");
        intent.putExtra("OPERATION_TYPE", type);
        if (data != null) {
            intent.putExtra("DATA", data);
        }
        if (address != null) {
            intent.putExtra("ADDRESS", address);
        }
        if (isRegistHome != null) {
            intent.putExtra("IS_REGIST_HOMEICON", isRegistHome.booleanValue());
        }

        // Storing the request code lets closeSettingWindow close this child with finishActivity.
        mApplication.setRequestCode(REQUEST_CODE_PROGRAM);
        startActivityForResult(intent, REQUEST_CODE_PROGRAM);
    }

    /**
     * The menu may open only in IDLE or FASTBOOT with no alert dialog, and only when
     * isIdleOrMaintenance is true.
     */
    private boolean isShowMenu() {
        boolean ret = false;
        
        // State
        FaxStateMachine.State state = this.mApplication.getStateMachine().getAplState();
        if (!FaxStateMachine.State.IDLE.equals(state) && !FaxStateMachine.State.FASTBOOT.equals(state)) {
            Log.i("KF:AC:MainAct", "Status not idle" + state);
        }
        // Dialog
        else if (FaxViewDialog.getInstance().isDialog()) {
            Log.i("KF:AC:MainAct", "Displaying alert dialog");
        } else {
            ret = isIdleOrMaintenance() ;
        }
        
        return ret;
    }

    /**
     * True for service IDLE, or for MAINTENANCE whose reasons include OTHER or OFFHOOK; a null
     * reason set excludes MAINTENANCE.
     */
    private boolean isIdleOrMaintenance() {
        return FaxServiceState.IDLE.equals(mFaxState)
        || (FaxServiceState.MAINTENANCE.equals(mFaxState)
                && mFaxStateReasonsSet != null
                && mFaxStateReasonsSet.contains(FaxServiceStateReason.OTHER))
                || (FaxServiceState.MAINTENANCE.equals(mFaxState)
                        && mFaxStateReasonsSet != null
                        && mFaxStateReasonsSet.contains(FaxServiceStateReason.OFFHOOK));
    }

    /**
     * Makes the screen ready for a program or history call. At most one open popup is committed
     * with performOkay per call, in the order listed, and the result is then true. With no popup
     * open, the state must be IDLE, FASTBOOT or INITIAL and no alert dialog may be showing.
     */
    private boolean readyProgramCallScreen() {

        boolean ret = true;

        // If All Address Confirm Popup window display is True, close the window.
        if (FaxViewFlowAllAddrConfirm.getInstance().isPopupWindow()) {
            Log.i("KF:AC:MainAct", "Displaying all address confirm");
            FaxViewFlowAllAddrConfirm.getInstance().performOkay();
        }

        // If Density Popup window display is True, close the window.
        else if (FaxViewFlowDensity.getInstance().isPopupWindow()) {
            Log.i("KF:AC:MainAct", "Displaying density");
            FaxViewFlowDensity.getInstance().performOkay();
        } else if (FaxViewFlowResolution.getInstance().isPopupWindow()) {
            Log.i("KF:AC:MainAct", "Displaying resolution");
            FaxViewFlowResolution.getInstance().performOkay();
        } else if (FaxViewFlowDocSettings.getInstance().isPopupWindow()) {
            Log.i("KF:AC:MainAct", "Displaying docsettings");
            FaxViewFlowDocSettings.getInstance().performOkay();
        } else if (FaxViewFlowOther.getInstance().isPopupWindow()) {
            Log.i("KF:AC:MainAct", "Displaying other");
            FaxViewFlowOther.getInstance().performOkay();
        }
        else {
            // State
            FaxStateMachine.State state = this.mApplication.getStateMachine().getAplState();
            if (!FaxStateMachine.State.IDLE.equals(state)
                    && !FaxStateMachine.State.FASTBOOT.equals(state)
                    && !FaxStateMachine.State.INITIAL.equals(state)) {
                Log.i("KF:AC:MainAct", "Status not idle" + state);
                ret = false;
            }
            // Dialog
            else if (FaxViewDialog.getInstance().isDialog()) {
                Log.i("KF:AC:MainAct", "Displaying alert dialog");
                ret = false;
            }
        }
        return ret;
    }

    String getJsonData(Object data) {

        String ret;
        try {
            ret = JsonUtils.getEncoder().encode(data);
        } catch (EncodedException e) {
            Log.e("KF:AC:MainAct", "Json encode error");
            // An encoding failure yields "{}", so callers always get a JSON object string.
            ret = "{}";
        }
        return ret;
    }

    /**
     * Order matters: FaxViewCommon gets the application and activity before the dialog and
     * destination views are initialised.
     */
    private void initialize() {

        FaxViewCommon viewCommon = FaxViewCommon.getInstance();
        viewCommon.setFaxApplication(mApplication);
        viewCommon.setFaxActivity(this);
        viewCommon.initialize(context);

        FaxViewDialog faxViewDialog = FaxViewDialog.getInstance();
        if (faxViewDialog != null) {
            faxViewDialog.initialize(context);
        }

        initDestination();
    }
    
    /**
     * To set enabled button for destination
     *
     * @param bEnable true to enable the button
     */
    public void setDestinationButton(boolean bEnable) {
        // Does nothing while destinationCtl is null, that is before initDestination and after
        // onDestroy.
        Log.d("KF:AC:MainAct", "setDestinationButton");
    
        if (destinationCtl != null) {
            destinationCtl.setEnableButton(bEnable);
        }
    }

    /**
     * To initialize destination
     */
    public void initDestination() {

        // A controller that already exists is rebound to this activity and its list refreshed. A
        // first-time controller is created and the destination view cleared.
        FaxViewUpdateDestination obj = FaxViewUpdateDestination.getInstance();
        Log.i("KF:AC:MainAct", "initDestination ");
        obj.setDestinationSettingHolder(mApplication.getDestinationSettingHolder());
        if(destinationCtl != null){
            Log.d("KF:AC:MainAct", "initDestination restart");
            obj.setObject(destinationCtl);
            destinationCtl.onCreate(context);
            destinationCtl.setActivity(this);
            destinationCtl.initialize();        
            obj.refreshDestinationList();
        }else{
            destinationCtl = FaxViewFlowDestinationCtl.getInstance();
            obj.setObject(destinationCtl);
            destinationCtl.onCreate(context);
            destinationCtl.setActivity(this);
            destinationCtl.initialize();
            clearDestination();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.i("KF:AC:MainAct", "onNewIntent:" + intent);

        // The new intent replaces the old one, so later getIntent calls see it.
        setIntent(intent);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Program or history extras take precedence over the start-reason extras. onResume
            // performs the call because mRequestCallProgram is set here.
            if (extras.containsKey("PROGRAM_NO") || extras.containsKey("INFO_JOB_DATA")) {
                this.mRequestCallProgram = true;
                this.mRequestProgramNo = extras.getInt("PROGRAM_NO", 0);
                this.mRequestHistoryJobSetting = extras.getString("INFO_JOB_DATA");
            } else if (extras.containsKey("START_REASON") || extras.containsKey("DO_NOT_COUNT_UP")) {
                Log.i("KF:AC:MainAct", "onNewIntent Extras:" + extras);
                // STATE_INFO, HIDE_ALERT_DIALOG or DO_NOT_COUNT_UP suppress the launch
                // notification for this return; onResume sets the flag back to true afterwards.
                String startReason = extras.getString("START_REASON");
                boolean doNotCountUp = extras.getBoolean("DO_NOT_COUNT_UP");
                if ("STATE_INFO".equals(startReason) || "HIDE_ALERT_DIALOG".equals(startReason) || doNotCountUp) {
                    mApplication.setNotifyLaunchFlag(false);
                }
            }
        }
        // If the auth restriction dialog was showing, auth is marked unchecked so that onResume
        // checks again.
        if(this.mAuthSettingDataHolder.isAuthViewShow){
        	this.mAuthSettingDataHolder.isAuthChecked = false;
            this.mAuthSettingDataHolder.isAuthViewShow = false;
        }
    }
    

    /**
     * Builds an intent from the pending program number and history JSON, clearing each as it
     * copies it; a second call returns an intent without extras.
     */
    private Intent getRequestCallProgram() {
        Intent intent = new Intent();
        if (this.mRequestProgramNo != 0) {
            intent.putExtra("PROGRAM_NO", this.mRequestProgramNo);
            
            // Clear data
            this.mRequestProgramNo = 0;
        }
        if (this.mRequestHistoryJobSetting != null) {
            intent.putExtra("INFO_JOB_DATA", this.mRequestHistoryJobSetting);
            
            // Clear data
            this.mRequestHistoryJobSetting = null;
        }
        return intent;
    }
    
	@Override
    protected void onStart() {
        Log.i("KF:AC:MainAct", "onStart");
        super.onStart();
    }

	@Override
    protected void onRestart() {
        Log.i("KF:AC:MainAct", "onRestart");
        super.onRestart();
    }

	/**
	 * Chooses one recovery pattern: 0 does nothing, 1 restarts the init task, 2 reruns ReloadTask,
	 * 3 repeats the auth restriction check. It then refreshes buttons, checks auth and
	 * permissions, handles a pending program or history call, and shows the queued messages.
	 */
	@Override
	protected void onResume() {
		Log.i("KF:AC:MainAct", "onResume");
		// Touch is unlocked on every resume, which also ends locks taken without fail-safe.
		enableTouchDisplay();
		updateOptionMenu();
				
		super.onResume();
		mApplication.setBackFromLegacyAcvitityName(this.getClass().getName());
		// True when onPause had cleared the front flag, meaning the app is returning to the front.
		boolean isReFront = false;
		if (!mApplication.chkApliStatus(SimpleFaxApplication.APLI_STATE_FRONT)) {
			isReFront = true;
		}
		mApplication.setInitJobSettingFlag(false);
		
		Integer foregroundAppResult = mApplication.getNotifyForegroundAppResult();
		Log.i("KF:AC:MainAct", "onResume: foregroundAppResult="+foregroundAppResult);
		// The start notification goes out on the first resume or after coming back from the
		// background.
		if(isReFront || mIsNotifyAppStart) {
			mApplication.notifyAppStart();
			mIsNotifyAppStart = false;
		}		
		
		int initPattern = 0;
	    // Pattern 1 is picked when no program call is pending and either the init failed or,
	    // without a possible fast boot, one of these holds: the app came back to the front (or the
	    // foreground result was -4) while disconnected, the panel has switched, or the panel state
	    // is 1 or more. Example: back in front, disconnected, panel 0, no fast boot possible, so
	    // pattern 1.
	    if(!mRequestCallProgram &&
	    	(mServiceInitTaskFail ||
	    	(!isPossibleFastboot() &&
	    		(((isReFront || foregroundAppResult == -4) && !mConnectState.block(-1)) ||
	    		mPanelStateToON ||
	    		mApplication.getPanelState() >= 1)))) {
	    	// With the panel state at 1 or more, the restart is deferred to the panel-state
	    	// handler.
	    	if (mApplication.getPanelState() >= 1) {
	    		Log.i("KF:AC:MainAct", "initPattern Request: " + 1);
	    		mRequestServiceInitTask = true;
	    	} else {
	    		initPattern = 1;
	    	}
	    	
	    	// The auth device display is cleared because a new init or reload will post it again.
	    	mApplication.getAuthDeviceDispInfo().requestDelete();
	    	mAuthSettingDataHolder.mAuthDeviceDispInfo = false;
	    } else if (mReloadTaskFail || mReserveReloadTaskFlag) {
	        // A failed or reserved reload reruns ReloadTask.
	        initPattern = 2;
			mApplication.getAuthDeviceDispInfo().requestDelete();
			mAuthSettingDataHolder.mAuthDeviceDispInfo = false;
	    } else {
	    	// Pattern 3 applies only when connected, not yet checked, no program call, not an
	    	// administrator, not a logout case, online or unknown, and the init finished. With the
	    	// panel state at 1 or more, it is deferred.
	    	if (mConnectState.block(-1)
	    		&& !mAuthSettingDataHolder.isAuthRestrictChecked && !mRequestCallProgram
	    		&& !mAuthSettingDataHolder.isMachineAdministrator()
	    		&& !mAuthSettingDataHolder.isProhibitedAdminUser()
	    		&& !mAuthSettingDataHolder.mNotAuthCheckByLogout
	    		&& (mOfflineMode == SystemEventListener.OfflineMode.ONLINE || mOfflineMode == SystemEventListener.OfflineMode.UNKNOWN)
	    		&& (mFaxServiceInitTask != null)
				&& (mFaxServiceInitTask.getStatus() == AsyncTask.Status.FINISHED)) {
	    		if (mApplication.getPanelState() <= 0) {
			        initPattern = 3;
	    		} else {
			        Log.i("KF:AC:MainAct", "initPattern Request: "+3);
	    			mRequestAuthRestrict = true;
	    		}
	    	}
	    }
	    
	    Log.i("KF:AC:MainAct", "initPattern: " + initPattern);
		mPanelStateToON = false;
		// During the reload, buttons are disabled and any auth restriction dialog is closed; a
		// reload already running is cancelled first.
		if (initPattern == 2) {
			disableSettingButtons();
			Activity act = mApplication.getDialogActivity(AuthRestrictDialogActivity.ACTIVITY_NAME);
			if (act != null) {
				mAuthSettingDataHolder.isAuthViewShow = false;
				act.finish();
				mApplication.setDialogActivity(AuthRestrictDialogActivity.ACTIVITY_NAME, null);
			}
			if (mReloadTask != null) {
				mReloadTask.cancel(false);
			}
			mReloadTask = new ReloadTask();
			mReloadTask.execute();
		} 
		mReserveReloadTaskFlag = false;
		// Re-arms the setting buttons; enabling still depends on service readiness in
		// updateSettingButtonsEnabled.
		setSettingButtons(true);
		updateSettingButtonsEnabled();

		// The auth checks run only in IDLE or FASTBOOT with no reload running.
		FaxStateMachine.State state = mApplication.getStateMachine().getAplState();
		if( (FaxStateMachine.State.IDLE.equals(state) || FaxStateMachine.State.FASTBOOT.equals(state))
				&& !FaxStateMachine.State.INITIAL.equals(state)
				&& (mReloadTask == null || mReloadTask.getStatus() == AsyncTask.Status.FINISHED) ) {
			if (!mAuthSettingDataHolder.isAuthChecked
					&& !mAuthSettingDataHolder.mNotAuthCheckByLogout) {
		        //認証チェック
				mAuthSettingDataHolder.isAuthChecked = true;
		        authLimitFaxFunc();
			}
			// In pattern 3, returning to the front with authentication required first shows the
			// please-wait variant of the machine-settings dialog.
			if( initPattern == 3 && !"msg_fax_coop_notuse_usercode".equals(mApplication.getCurrentImportantMessage())){
				if(isReFront && mApplication.getConfigurationDataHolder().getAuthenticationRequired()) {
					showChangeMachineSettingDialog(true);
				}
				authRestrictFaxFunc(true, null);
			}
		}
		
		// The auto-reset timer restarts on every resume.
		mApplication.getAutoResetTimer().startTimer();
		// Arms the shift-mode reset; a later home or system-reset event ORs in 1 to reach 3.
		mFcncShiftModeClearReset = 2;
		mApplication.getSystemEventReceiver().reqPowerModeAct();

	    // Takes the front status if nothing else has done so.
	    if(!mApplication.chkApliStatus(SimpleFaxApplication.APLI_STATE_FRONT)) {
	    	Log.i("KF:AC:MainAct", "SimpleFax is Top");
			mApplication.setApliStatus(SimpleFaxApplication.APLI_STATE_FRONT, true);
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
		// A pending reset action resets the screen; a pending exit action clears the application
		// and finishes before anything else in this method runs.
		if("ON".equals(mApplication.getApliAction(SimpleFaxApplication.FAX_MODE_ACTION_RESET))) {
			initSetting();
			mApplication.setApliAction(SimpleFaxApplication.FAX_MODE_ACTION_RESET,"OFF");
		} else if("ON".equals(mApplication.getApliAction(SimpleFaxApplication.FAX_MODE_ACTION_APLI_EXIT))) {
			//終了する
			mApplication.clearApplication();
						
			finish();
			Log.i("KF:AC:MainAct", "onResume end");
			return;
		}
		
		// A program number goes through requestCallProgram and a history through
		// requestCallHistory. isInit is true when they restarted the init task directly.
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
			// Pattern 1 restarts the init task with the pending program or history request, if
			// any.
			mApplication.setInitJobSettingFlag(false);
			mApplication.getStateMachine().procFaxEvent(FaxStateMachine.FaxEvent.ACTIVITY_RESTART);
			mApplication.getStateMachine().showPleaseWaitDialog();
			mFaxServiceInitTask = new FaxServiceInitTask();
			mFaxServiceInitTask.execute(this.getRequestCallProgram());
			isInit = true;
		}

		// If the user may not use fax (not available, or a prohibited administrator, and not the
		// machine administrator), the permission dialog takes priority over message display.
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

			// Coming back to the front in fast boot switches screens without a transition
			// animation.
			if (isReFront && !isInit && FaxStateMachine.State.FASTBOOT.equals(state) && isPossibleFastboot()){
				overridePendingTransition(0,0);
			}

			synchronized( errorInfoLock ){
				// A re-init clears the stored important message first, so no stale message is
				// shown again.
				if(initPattern == 1){
					mApplication.setCurrentImportantMessage(null);
					mApplication.setImportantError(0);
				}
				if(mApplication.getCurrentImportantMessage() != null){

					Log.i("KF:AC:MainAct", "Fax message dialog show by apli front");
	                Message[] messageList = mApplication.getMessageList();
			        // Slot 2 of the message list holds the important message, as built by the
			        // attribute listener.
			        if (messageList != null && messageList[2] != null) {
			            Message message = messageList[2];
			            mApplication.checkDialogDisp( message, message.getState() );
			        }

				}else if("ON".equals(mApplication.getApliAction(SimpleFaxApplication.FAX_MODE_ACTION_RE_DISPLAY))){
					Log.i("KF:AC:MainAct", "Fax message dialog show by action");
					mApplication.checkImportantMessage(mApplication.getReDisplayMessage());
					// A re-display action puts its message into a new list in the important slot
					// and clears it once shown.
					Message messageList[] = {null,null,null};
					messageList[2] = mApplication.getReDisplayMessage();
					mApplication.setMessageList(messageList);
					mApplication.checkDialogDisp(mApplication.getReDisplayMessage(),SimpleFaxApplication.FAX_APP_STATE);
					mApplication.setReDisplayMessage(null);
				}
				// && binds tighter than ||, so the status refresh runs when not in pattern 1 and
				// either the app came back to the front past INITIAL or a re-display action is
				// pending.
				if (initPattern != 1 && (isReFront && !FaxStateMachine.State.INITIAL.equals(mApplication.getStateMachine().getAplState())
						|| "ON".equals(mApplication.getApliAction(SimpleFaxApplication.FAX_MODE_ACTION_RE_DISPLAY)))) {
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
	   	// Runs once per visit to the background: only while the front flag is set, and only when
	   	// another package is on top or the panel state is above 0.
	   	if (mApplication.chkApliStatus(SimpleFaxApplication.APLI_STATE_FRONT)
	   			&& (!TaskManager.getInstance().checkFront(getPackageName(), true) || mApplication.getPanelState() > 0)) {
            Log.i("KF:AC:MainAct", "SimpleFax is not Top");
	    	//NotifyAppEnd発行、一度しか発行しないように制御
			mApplication.setApliStatus(SimpleFaxApplication.APLI_STATE_FRONT, false);
	       	// Ends the app session, stops foreground work and withdraws the display info before
	       	// anything is cancelled.
	       	mApplication.notifyAppEnd();
	    	mApplication.cancelForegroundAppTask();
			mApplication.getDispInfo().request(false);
			
			mApplication.getAuthDeviceDispInfo().requestPost(false);
			// An init that has not finished is cancelled together with both threads, and marked
			// failed so onResume selects pattern 1.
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
			// Gives a pending shift-mode reset (value 3) its chance to run while the app is
			// leaving the front.
			resetFcncShiftModeClear();
			// 強制的にfalseに設定
			mAuthSettingDataHolder.mNotAuthCheckByLogout = false;
		}
	   	// Runs on every pause, in or out of the front branch.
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

	/**
	 * Saves the current job and destination settings, and the program mode if any, as JSON in a
	 * bundle that the next instance hands to FaxServiceInitTask.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
	    Log.i("KF:AC:MainAct", "onRetainCustomNonConfigurationInstance:");
		Bundle outState = new Bundle();
		Map<String, Object> DataMap = mApplication.getJobSettingHolder().createSettingData();
		Map<String, Object> destSettingMap = mApplication.getDestinationSettingHolder().createSettingData(false);
		outState.putString("Data", getJsonData(DataMap));
		outState.putString("Address", getJsonData(destSettingMap));
		// The program number is saved only when a program name is set, meaning program mode is
		// active.
		if(mSaveProgramName != null) {
			outState.putString("ProgramName", mSaveProgramName);
			outState.putInt("ProgramNo", mSaveProgramNo);
		}
		// Outside IDLE or FASTBOOT the important and supplemental messages are cleared, so they
		// are not shown again after the restart.
		FaxStateMachine.State state = mApplication.getStateMachine().getAplState();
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
		// An instance that was not registered with the state machine, such as a duplicate finished
		// in onCreate, only calls super.
		MainActivity mAc = mApplication.getStateMachine().getMainActivity();

		if(mAc != null && mAc != this) {
			Log.i("KF:AC:MainAct", "onDestroy return");
			super.onDestroy();
			return;
		}
		
		// Listeners are removed first so no callback reaches views being torn down.
		mApplication.setMenuManager(null);
		mApplication.getAutoResetTimer().removeAutoResetTimerEventListener(mAutoResetTimerListener);
		mApplication.getFaxService().removeFaxServiceAttributeListener(mFaxServiceListener);
		mApplication.getSystemEventReceiver().removeEventListener(mSystemEventListener);
		mApplication.getFaxService().removeFaxAuthEventListener(mFaxAuthEventListener);

		FaxViewUpdateDestination obj = FaxViewUpdateDestination.getInstance();
		obj.onClose();
	
		// The popup status, open setting popups and the destination controller are closed before
		// the tasks are cancelled.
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
		if (mFaxGetRestrictTask != null) {
			mFaxGetRestrictTask.cancel(false);
			mFaxGetRestrictTask = null;
		}
		
		// Cancels the init task and stops both threads, as onPause does.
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
		
		// Resets the application state before the receivers are stopped.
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
		
		// The state machine slot is released last, after super.onDestroy, so a new instance can
		// register.
		mApplication.getStateMachine().registActivity(null);
	}

	public void windowTurnLight() {
		// A zero-length 1-to-0 alpha animation with fillAfter hides the dark overlay, as in
		// onCreate.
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
		
		// Handles results from the child activities started by this screen.
		Log.i("KF:AC:MainAct", "onActivityResult: requestCode="+requestCode+" resultCode="+resultCode);
		super.onActivityResult(requestCode, resultCode, data);
		
		Bundle bundle = null;
		if (data != null) {
			bundle = data.getExtras();
		}
		
		// The request code is cleared, so closeSettingWindow no longer tries to finish a child
		// that has returned.
		mApplication.setRequestCode(0);
		
		// A cancelled preview restarts the preview. Other results are handled only while the app
		// is in front.
		if (requestCode == PreviewActivity.REQUEST_CODE_PREVIEW_ACTIVITY && resultCode == RESULT_CANCELED) {
			restartActivityForResult(PreviewActivity.REQUEST_CODE_PREVIEW_ACTIVITY);					
		} else if(mApplication.chkApliStatus(SimpleFaxApplication.APLI_STATE_FRONT) ) { 
			if (requestCode == REQUEST_CODE_SELECT_ENTRY_TAB) {
				// After address selection, the view refreshes only when at least one destination
				// exists. The application message is reset and a pending "msg_fax_leave" popup
				// message is dropped.
				int mHandleAddress = mApplication.getDestinationSettingHolder().getDestinationSetting().size();
				if(mHandleAddress > 0) {

					mApplication.getStateMachine().getPopupFaxState().resetAplMessage();
					if ("msg_fax_leave".equals(mApplication.getStateMachine().getPopupFaxState().getMessageId())) {
						mApplication.getStateMachine().getPopupFaxState().setMessage(null);
					}
					updateDestinationView();
					updateSettingButtonsEnabled();
				} 

			} else if (requestCode == PreviewActivity.REQUEST_CODE_PREVIEW_ACTIVITY) {
				// Normal

			} else if (requestCode == AuthRestrictDialogActivity.REQUEST_CODE_DIALOG) {
			    // Returning from the auth warning dialog makes the dark overlay transparent again.
			    windowTurnLight();
			
			} else if(requestCode == AuthRestrictDialogActivity.REQUEST_CODE_FINISH_APP) {	
				this.finish();
				
			} else if(requestCode == AuthRestrictDialogActivity.REQUEST_CODE_AUTH_DIALOG) {	
				//何しない
			} else if(requestCode == AuthRestrictDialogActivity.REQUEST_CODE_DEVICE_SELECT_DIALOG) {	
				// If device selection returned no extras and the restriction is still unchecked,
				// the chosen device is cleared, so the next check asks again.
				if (bundle == null && !mAuthSettingDataHolder.isAuthRestrictChecked) {
					mAuthSettingDataHolder.setCurRestrictDevice(null);
				}
			}
		}
	}
	
	/**
	 * True only when no dialog or popup is open and the add or append button is visible and
	 * enabled; hardware digit entry uses this to start address input.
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
	 * True when the address-modify popup is open and no dialog or input-circuit popup covers it.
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
	 * Restarts the auto-reset timer on any key and routes key presses that are not handled
	 * elsewhere.
	 */
	@Override
	public boolean dispatchKeyEvent (KeyEvent event) {
		boolean ret = true;
		
		mApplication.getAutoResetTimer().startTimer();

		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (mRootLayout.isEnabled() && getIsTouchable()) {
				// The address-modify popup gets the key first and consumes it if it handles it.
				if(isAddrConfimShown()) {
					FaxViewFlowAddrModify addrModify = FaxViewFlowAddrModify.getInstance();
					if(addrModify.dispatchKeyEvent(event)) {
						return ret;
					}
				}
				// Numeric keypad entry from the top screen is disabled under extended security.
				if(isTopShown() && !mApplication.getMachineStatus().getExtendedSecurity()) {
					int unicodeChar;
					int keyCode = event.getKeyCode();

					// The keypad's enter key counts as '#', and its dot key counts as '*'.
					if(event.getKeyCode() == KeyEvent.KEYCODE_NUMPAD_ENTER){		// Workaround"#"
						unicodeChar = '#';
					} else {
						unicodeChar = event.getUnicodeChar();
						if (unicodeChar == '.' && keyCode == KeyEvent.KEYCODE_NUMPAD_DOT) { // Workaround"*"
							unicodeChar = '*';
						}
					}

					// A key that maps to a digit, '*', '#' or '-' opens AddressActivity with the
					// key code and meta state, so the number entry starts with that key. Keys
					// without a character give 0, which indexOf does not find.
					if ("0123456789*#-".indexOf(unicodeChar) != -1) {
						disableTouchDisplay(false);
						mApplication.setRequestCode(REQUEST_CODE_SELECT_ENTRY_TAB);
						Intent intent = new Intent(this, AddressActivity.class);
						Bundle bundle = new Bundle();
						bundle.putBoolean("extendedSecurity", false);
						bundle.putInt("keyCode", event.getKeyCode());
						bundle.putInt("keyMetaState", event.getMetaState());
						intent.putExtras(bundle);
						startActivityForResult(intent, REQUEST_CODE_SELECT_ENTRY_TAB);
						return ret;
					}
				}
			}
			
			// The menu key sounds the error buzzer and is consumed when isShowMenu refuses.
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_MENU:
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

		// These navigation and editing keys are consumed here with ret true, so they never reach
		// the views; every other key goes to the default dispatch.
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
			// The error buzzer sounds when the back key is disabled or no open screen handled it.
			Buzzer.onBuzzer(1);
		}
	}


	/*
	 * BackKey イベント処理を行う場合のみ TRUE が返ってくる
	 * BackKey イベント処理を行わない場合は FALSE を返す
	 */
	private boolean dispatchBackKey () {
		// A default or restore dialog closes with its negative button. The address-modify popup
		// closes. The doc and other popups handle back themselves. Any other open screen, or none,
		// returns false.
		boolean result = true;
		
		FaxViewDialog viewDialog = FaxViewDialog.getInstance();
		if (viewDialog.isDialog()) {
			switch (viewDialog.getDialogCode()) {
			case FaxViewDialog.FAX_DIALOG_DEFAULT_PROGRAM:
				Buzzer.onBuzzer(0);
				viewDialog.onClose(FaxViewDialog.FAX_DIALOG_REGIST_OFF);
				break;
			case FaxViewDialog.FAX_DIALOG_DEFAULT_RESTORE:
				Buzzer.onBuzzer(0);
				viewDialog.onClose(FaxViewDialog.FAX_DIALOG_BACK_OFF);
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
		// ACTION_MASK strips the pointer index, so secondary-pointer events are compared correctly
		// in the lock check.
		final int action = ev.getAction() & MotionEvent.ACTION_MASK;

		// While touch is locked, every event but UP is consumed. UP becomes CANCEL so that pressed
		// views release without a click.
		if (!getIsTouchable() ) {
			if ( action != MotionEvent.ACTION_UP) {
				return ret;
			} else {
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
		}

		// In INITIAL all touches are consumed; in other states down, up and move restart the
		// auto-reset timer.
		if (!FaxStateMachine.State.INITIAL.equals(mApplication.getStateMachine().getAplState()) ) {
			final List<Integer> actionList = Arrays.asList(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_MOVE);
			if (actionList.contains(ev.getAction())) {
				mApplication.getAutoResetTimer().startTimer();
			}
			ret = super.dispatchTouchEvent(ev);
		}
		return ret;
	}


	/**
	 * Full reset of destinations and every job setting.
	 */
	public void initSetting () {
		initSetting(true);
	}

	public void initSetting (boolean all_clear) {
		// 送信先情報を初期化する
		mApplication.getDestinationSettingHolder().initDestination();
		// 送信先Viewの情報を削除する
		clearDestination();

		// all_clear false resets only part of the job settings and leaves the destination holder's
		// other current settings untouched; the init task calls it that way with the
		// configuration's reset-job-settings flag.
		if (all_clear) {
			// 各種設定を初期化する
			mApplication.getJobSettingHolder().resetCurrentSetting();
			mApplication.getDestinationSettingHolder().resetCurrentSetting();
		} else {
			// 各種設定を初期化する
			mApplication.getJobSettingHolder().resetPartOfCurrentSetting();
		}

		// Button labels are not refreshed for a prohibited administrator, whose buttons stay
		// disabled.
		if (!mAuthSettingDataHolder.isProhibitedAdminUser()) {
			updateSettingButtons();
		}
		// 送信ボタンを更新する
		updateSettingButtonsEnabled();
		// Also closes the option menu and leaves program mode, since the loaded program no longer
		// matches.
		closeOptionsMenu();
		clearProgramMode();
	}
	
	private void updateDestinationView () {
		FaxViewUpdateDestination.getInstance().onChangeFax(null);
	}

	public void clearDestination () {
		FaxViewFlowAllAddrConfirm addr_confirm = FaxViewFlowAllAddrConfirm.getInstance();
		FaxViewUpdateDestination obj = FaxViewUpdateDestination.getInstance();

		// The address confirmation popup is closed before the destination list is refreshed.
		if (addr_confirm.isPopupWindow()) {
			addr_confirm.onClose();
		}
		obj.refreshDestinationList();
	}
	
	private void closeSettingWindow () {
		Log.i("KF:AC:MainAct", "closeSettingWindow()");
		// ダイアログ画面を閉じる
		FaxViewDialog viewDialog = FaxViewDialog.getInstance();
		// Closes an open dialog, except the machine-settings app-reset dialog, which must stay
		// until its own flow closes it.
		if (viewDialog.isDialog() && viewDialog.getDialogCode() != FaxViewDialog.CHANGEING_MACHINE_SETTINGS_THEN_APP_RESET) {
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
		// A child activity started with a stored request code is finished too, and the activity
		// name is recorded as if returning from it.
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
		// Commits each open setting popup with OK; only the address confirmation's answer can make
		// the result false.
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

	
	private void closeAllWindow () {
		Log.i("KF:AC:MainAct", "closeAllWindow()");
		// 設定画面を閉じる
		closeSettingWindow();

		// 子画面として開いているダイアログを閉じる
		Map<String, Activity> actMap = mApplication.getDialogActivityMap();
		// Besides the setting windows, every dialog activity registered with the application is
		// finished and its slot cleared; an auth dialog being closed also clears isAuthViewShow.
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
		// Posted to the UI thread because callers include the fax attribute listener thread.
		runOnUiThread(new Runnable () {
			@Override
			public void run () {
				closeSettingWindow();
				initSetting();
			}
		});
	}
	

	public void resetFcncShiftModeClear () {
		// Runs only once the value has reached 3 and no auth dialog is showing; otherwise the
		// value is kept so a later call can run it.
		if (mFcncShiftModeClearReset == 3) {
			// 認証ダイアログ表示用のスレッドの処理が終わってから、各画面を閉じる
			if (!mAuthSettingDataHolder.isAuthViewShow) {
				Log.i("KF:AC:MainAct", "resetFcncShiftModeClear");
				// 各ダイアログを閉じる
				closeAllWindow();

				// Settings are reset only after INITIAL, and stored auth state is dropped only
				// when authentication is required; the value then returns to 0.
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
				mFcncShiftModeClearReset = 0;
			}
		}
	}

	/**
	 * 各設定条件のボタン表示を更新する
	 * 
	 */
	private void updateSettingButtons () {
		// Pushes the current density, original size, resolution and side labels to their singleton
		// views.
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

	
	/**
	 * False between the start of an auth restriction check and its result.
	 */
	private void setSettingButtons (boolean setting) {
		mSettingButtonsEnabled = setting;
	}
	
	public void updateSettingButtonsEnabled() {
		// Fax counts as ready when the service is ready, or in MAINTENANCE with no fax job, or in
		// MAINTENANCE with reason OTHER or OFFHOOK. The reason set is read only when a fax job
		// exists, and a null set counts as neither reason.
		boolean faxready = mServiceReady || 
				((FaxServiceState.MAINTENANCE.equals(mFaxState) && mApplication.getFaxJob() == null) ||
				 (FaxServiceState.MAINTENANCE.equals(mFaxState) && mFaxStateReasonsSet != null && mFaxStateReasonsSet.contains(FaxServiceStateReason.OTHER)) ||
				 (FaxServiceState.MAINTENANCE.equals(mFaxState) && mFaxStateReasonsSet != null && mFaxStateReasonsSet.contains(FaxServiceStateReason.OFFHOOK))) 
				? true : false;
		// Buttons need both a ready fax service and no auth check in progress. Example: in
		// MAINTENANCE with reason OFFHOOK and no check running, enabled is true.
		boolean enabled     = faxready && mSettingButtonsEnabled;
		// The other-settings button is shown only if preview or scan-stamp options are supported;
		// when hidden, a running animation is cleared first.
		boolean othervisible = (mApplication.getJobSettingHolder().getSupportedOriginalPreviewList().size() != 0
								||  mApplication.getJobSettingHolder().getSupportedScanStampList().size() != 0) ? true : false;
		
		// The destination controls follow enabled, but density, resolution and side also stay on
		// when mStartButtonEnabled is set.
		setDestinationButton(enabled);
		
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
			if (mButtonOtherSetting.getAnimation() != null) {
				mButtonOtherSetting.clearAnimation();
			}
			mButtonOtherSetting.setVisibility(View.GONE);
		}

		// The start key needs mStartButtonEnabled, or a ready service with at least one
		// destination.
		updateSettingStartButtonsEnabled(mStartButtonEnabled || (mServiceReady && mApplication.getDestinationSettingHolder().exists()) ? true : false);

		// The reset key is dimmed with the other buttons but keeps its click handler.
		disableKey(mButtonReset, enabled);
	}
	
	/**
	 * Stores the override and refreshes every button.
	 */
	public void setStartButtonEnable(boolean isEnable) {
		mStartButtonEnabled = isEnable;
		updateSettingButtonsEnabled();
	}

	private void updateSettingStartButtonsEnabled(boolean isEnable) {
		// If auth was checked and the user is the machine administrator, the start key stays
		// disabled whatever was asked.
		if (mAuthSettingDataHolder.isAuthChecked
				&& mAuthSettingDataHolder.isMachineAdministrator()) {
			isEnable = false; // ベースユースだけどログインしたのが機種管理者の場合
			Log.i("KF:AC:MainAct", "Start button disable, baseuse login admin");
		}
		mImageJobStart.setEnabled(isEnable);
		mImageJobStart.setClickable(isEnable);
		disableKey(mButtonJobStart, isEnable);
		
		if (isEnable) {
			// The blink starts only when the effect goes from INVISIBLE to VISIBLE, so repeated
			// calls do not restart the animation; disabling stops it the same way.
			if (mImageStartKeyEffect.getVisibility() == View.INVISIBLE) {
				Log.i("KF:AC:MainAct", "startkey lightup START");
				mImageStartKeyEffect.setVisibility(View.VISIBLE);
				mImageStartKeyEffectLayout.startAnimation(mStartKeyAnim);
			}
		} else {
			if (mImageStartKeyEffect.getVisibility() == View.VISIBLE) {
				Log.i("KF:AC:MainAct", "startkey lightup STOP");
				mImageStartKeyEffect.setVisibility(View.INVISIBLE);
				mImageStartKeyEffectLayout.clearAnimation();
			}
		}
	}

	public void setFaxStatusMask(boolean mask, Object obj) {
		Log.i("KF:AC:MainAct", "setFaxStatusMask() mask:" + mask + " obj:" + obj);
		// The object argument is only logged; the mask goes to the popup status.
		mApplication.getStateMachine().getPopupFaxState().setMask(mask);
	}

	/**
	 * IDLE clears the APP_BUSY stop reason, and PROCESSING, MAINTENANCE or STOPPED sets it.
	 * UNKNOWN or null leaves the timer as it is.
	 */
	private void updateTimer() {
		// アプリのステータスをチェックし、オートリセットに通知する。
		if (APPSTATE_READY.contains(mFaxState)) {
			// アプリが「準備完了」状態の場合、当該状態をオートリセッターに通知する。
			mApplication.getAutoResetTimer().startTimer(AutoResetTimer.ResetStopReason.APP_BUSY);
		} else if (APPSTATE_BUSY.contains(mFaxState)) {
			// アプリが「使用中」の場合、当該状態をオートリセッターに通知する。
			mApplication.getAutoResetTimer().stopTimer(AutoResetTimer.ResetStopReason.APP_BUSY);
		}
	}

	/**
	 * 宛先の再確認。<br>
	 * 宛先確認画面を表示した場合はfalse、それ以外は確認画面を閉じてtrueを返す。
	 */
	private boolean reconfirmDestination() {
		boolean ret = true;

		// When reconfirmation is supported and the confirmation is not yet open, it is opened,
		// touch is unlocked by broadcast and false is returned. A second start press finds it
		// open, closes it and returns true.
		if (mApplication.getDestinationSettingHolder().getFaxInfoSupported().getReconfirmDestination()
				&& !destinationCtl.isShowAllAddrConfirm()) {
			// 宛先確認画面を表示
			destinationCtl.showAllAddrConfirm();
			context.sendBroadcast(new Intent("jp.co.velralio.advop.simplefax.activity.MainActivity.touchableDisplay"));
			ret = false;
		} else {
			// 確認画面を閉じる。
			destinationCtl.closeAllAddrConfirm();
		}
		return ret;
	}
	
	private String getDisplayAlertDialogReason(
			FaxServiceOccuredErrorLevel errLevel,
			FaxServiceStateReasons stateReasons,
			FaxPrintStatusReasons printStatusReasons) {
		String reason = null;
	
		// Only ERROR and FATAL_ERROR lead to an alert. Service reasons are checked in the order
		// jam, cover open, SC call, then print reasons in the same order.
		if (FaxServiceOccuredErrorLevel.ERROR.equals(errLevel)
				|| FaxServiceOccuredErrorLevel.FATAL_ERROR.equals(errLevel)) {
			if (stateReasons != null) {
				Set<FaxServiceStateReason> state_set = stateReasons.getReasons();
				if (state_set.contains(FaxServiceStateReason.MEDIA_JAM)) { // 紙詰まり
					return FaxServiceStateReason.MEDIA_JAM.toString();
				} else if (state_set.contains(FaxServiceStateReason.COVER_OPEN)) { // 本体カバーオープン
					return FaxServiceStateReason.COVER_OPEN.toString();
				} else if (state_set.contains(FaxServiceStateReason.MODE_SC)) { // SCコール
					return FaxServiceStateReason.MODE_SC.toString();
				}
			}
			
			if (printStatusReasons != null) {
				Set<FaxPrintStatusReason> print_set = printStatusReasons.getReasons();
				if (print_set.contains(FaxPrintStatusReason.MEDIA_JAM)) {
					return FaxPrintStatusReason.MEDIA_JAM.toString();
				} else if (print_set.contains(FaxPrintStatusReason.COVER_OPEN)) {
					return FaxPrintStatusReason.COVER_OPEN.toString();
				} else if (print_set.contains(FaxPrintStatusReason.MODE_SC)) {
					return FaxPrintStatusReason.MODE_SC.toString();
				}
			}
			
			// A fatal error without one of those reasons still alerts, with OTHER; a plain ERROR
			// without them gives null.
			if (FaxServiceOccuredErrorLevel.FATAL_ERROR.equals(errLevel)) {
				reason = FaxServiceStateReason.OTHER.toString();
			}
		}
		return reason;
	}

	private String getHoldAlertDialogReason(FaxServiceStateReasons stateReasons) {
		String reason = null;

		if (stateReasons != null) {
			Set<FaxServiceStateReason> state_set = stateReasons.getReasons();
			// Only PRINT_SUSPENDED counts as a hold reason; the attribute listener keeps a showing
			// alert while it is present.
			if (state_set.contains(FaxServiceStateReason.PRINT_SUSPENDED)) {
				return FaxServiceStateReason.PRINT_SUSPENDED.toString(); // 一時停止
			}
		}

		return reason;
	}
	
	@Override
	public void onChangeAplState(FaxStateMachine.State NewState, FaxStateMachine.State OldState) {
		// Runs the auth reset or recheck that was reserved outside IDLE. A reserved reset wins on
		// a given change to IDLE, so a reserved recheck waits for the next one.
		if ((mReserveRestAuthRestrictFaxFuncFlag)
				&& (FaxStateMachine.State.IDLE.equals(NewState))) {
			Log.i("KF:AC:MainAct", "onChangeAplState():mReserveRestAuthRestrictFaxFuncFlag = true");
			mReserveRestAuthRestrictFaxFuncFlag = false;

			mAuthSettingDataHolder.setAuthRestriction(null);
			if ((! ("msg_fax_coop_notuse_usercode".equals(mApplication.getCurrentImportantMessage())))
					&& (mApplication.chkApliStatus(SimpleFaxApplication.APLI_STATE_FRONT))) {
				resetAuthRestrictFaxFunc(true);
			} else {
				resetAuthRestrictFaxFunc(false);
			}
		} else if ((mReserveRecheckAuthRestrictFaxFuncFlag)
				&&(FaxStateMachine.State.IDLE.equals(NewState))) {
			Log.i("KF:AC:MainAct", "onChangeAplState():mReserveRecheckAuthRestrictFaxFuncFlag = true");
			mReserveRecheckAuthRestrictFaxFuncFlag = false;

			mAuthSettingDataHolder.setAuthRestriction(null);
			if ((! ("msg_fax_coop_notuse_usercode".equals(mApplication.getCurrentImportantMessage())))
					&& (mApplication.chkApliStatus(SimpleFaxApplication.APLI_STATE_FRONT))) {
				recheckAuthRestrictFaxFunc(true);
			} else {
				recheckAuthRestrictFaxFunc(false);
			}
		}
		
		// After the first boot reaches IDLE without a pending job, the service is asked to resend
		// its attributes, so the buttons reflect the current state.
		if (FaxStateMachine.State.INITIAL.equals(OldState)
				&& FaxStateMachine.State.IDLE.equals(NewState)) {
			if (mApplication.getFaxJobId() == null) {
				FaxService faxService = mApplication.getFaxService();
				faxService.updateFaxServiceAttributes();
			}
		}
	}
	
	/**
	 * アプリのリセット処理。<br>
	 * <br>
	 * リセット要求があり、ステータスが「IDLE」または「FASTBOOT」で、
	 * 表示完了済みまたは各タスクが終了している場合に実施する。
	 */
	private void appResetFromFaxServiceAttributeUpdate() {
		FaxStateMachine.State pAplState = mApplication.getStateMachine().getAplState();
		// Resets only in IDLE or FASTBOOT, and only when loading has completed or neither task is
		// still running.
		if (mAppResetFlag
				&& (FaxStateMachine.State.IDLE.equals(pAplState)
						|| FaxStateMachine.State.FASTBOOT.equals(pAplState))
				) {
			if (mLoaded
					|| (((mReloadTask == null) || (mReloadTask.getStatus() == AsyncTask.Status.FINISHED))
							&& ((mFaxServiceInitTask == null) || (mFaxServiceInitTask.getStatus() == AsyncTask.Status.FINISHED)))) {
				Log.i("KF:AC:MainAct", "appResetFromFaxServiceAttributeUpdate: reset");
				resetFaxSettings();
			} else {
				// Returning without clearing the flag means a later attribute event or a task
				// completion tries again.
				return;
			}
			mAppResetFlag = false;

		}
	}

	/**
	 * True when the error response has an "error.fax_link" key.
	 */
	private boolean isFaxLinkError(InvalidResponseException exception){
		FaxResponseException faxExcp = new FaxResponseException(exception);		
		Map<String, String> msgMap = faxExcp.getErrors();
		for (Map.Entry<String, String> msgEntry : msgMap.entrySet()) {
			if (msgEntry.getKey().equals("error.fax_link")) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * True when the error response has an "error.system_busy" key; ReloadTask retries on it.
	 */
	private boolean isFaxBusy(InvalidResponseException exception){
		FaxResponseException faxExcp = new FaxResponseException(exception);		
		Map<String, String> msgMap = faxExcp.getErrors();
		for (Map.Entry<String, String> msgEntry : msgMap.entrySet()) {
			if (msgEntry.getKey().equals("error.system_busy")) {
				return true;
			}
		}
		return false;
	}
	
	private String getFaxLinkErrorMessage(InvalidResponseException exception){
		FaxResponseException faxExcp = new FaxResponseException(exception);		
		Map<String, Map<String, String>> msgMap = faxExcp.getMessageDetails();
		for (Map.Entry<String, Map<String, String>> msgEntry : msgMap.entrySet()) {
			// Returns the first message-detail id that DialogInfo knows and that is in one of the
			// link error sets; otherwise null.
			DialogInfo.DialogString info = DialogInfo.getInstance().searchDialogString(msgEntry.getKey());
			if (info == null) {
				continue;
			}
			
			Message message = new Message(msgEntry.getKey(), msgEntry.getValue(), Message.STATE_JOB);
			String displayErrorMsg = message.getMessage();
			if (FAX_LINK_NOTUSE_ERRORS.contains(displayErrorMsg)
					|| FAX_LINK_OTHER_ERRORS.contains(displayErrorMsg)) {
				return displayErrorMsg;
			}
		}
		return null;
	}
	
	private boolean isLinkNotuseMessage(String msgId) {
		return FAX_LINK_NOTUSE_ERRORS.contains(msgId);
	}

	/**
	 * Additional info of the first message detail whose dialog type is a coop or network error; it
	 * goes into the alert Message.
	 */
	private Map<String, String> getFaxLinkErrorAdditionalInfo(InvalidResponseException exception){
		FaxResponseException faxExcp = new FaxResponseException(exception);
		Map<String, Map<String, String>> msgMap = faxExcp.getMessageDetails();
		for (Map.Entry<String, Map<String, String>> msgEntry : msgMap.entrySet()) {
			DialogInfo.DialogString info = DialogInfo.getInstance().searchDialogString(msgEntry.getKey());
			if (info != null && (info.getType() == DialogInfo.DialogString.TYPE_COOP_ERR || info.getType() == DialogInfo.DialogString.TYPE_NETWORKERROR)) {
				return msgEntry.getValue();
			}
		}
		return null;
	}

	private boolean isFaxLinkErrorMessage(String msgId) {
		return (FAX_LINK_NOTUSE_ERRORS.contains(msgId) || FAX_LINK_OTHER_ERRORS.contains(msgId));
	}
	
	/**
	 * アドレス帳のallChangeNumが変化していた場合、プログラムの宛先を削除する。
	 * @param task アドレス削除中にキャンセルされたかを確認するためのASyncTask
	 * @return 正常終了：true / タスクキャンセル、FAXアドレス帳の削除失敗：false
	 */
	private boolean removeProgramAddress(AsyncTask<?, ?, ?> task) {
		// Clears the addresses in every saved program when the address book's allChangeNum differs
		// from the saved one, then saves the new number. It returns false on cancellation or a
		// program store error.
		Log.i("KF:AC:MainAct", "removeProgramAddress");
		try {
			ProgramInfoManager programInfoManager = mApplication.getProgramInfoManager();
			programInfoManager.open();
			
			// アドレス帳のallChangeNumを取得する。
			String nowAllChangeNum = mApplication.getAddressStatusDataHolder().getAllChangeNum();
			// If either number is null, nothing is cleared and true is returned.
			String old_allChangeNum = mApplication.getAllChangeNum();
			Log.d("KF:AC:MainAct", "now allChangeNum:" + nowAllChangeNum);
			Log.d("KF:AC:MainAct", "old allChangeNum:" + old_allChangeNum);

			boolean ret = true;
			
			if (nowAllChangeNum != null
					&& old_allChangeNum != null
					&& !nowAllChangeNum.equals(old_allChangeNum)) {
				Log.i("KF:AC:MainAct", "Not equal allChangenum");
				final FaxStateMachine stateMachine = mApplication.getStateMachine();
				final FaxStateMachine.State state = stateMachine.getAplState();
				
				// In INITIAL the state machine shows progress through its events; otherwise a
				// progress dialog is posted to the UI thread, since this runs in the background.
				if (FaxStateMachine.State.INITIAL.equals(state)) {
					stateMachine.procFaxEvent(
							FaxStateMachine.FaxEvent.ACTIVITY_PROGRAM_ADDRESS_INITIALIZE_START);
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mApplication.getStateMachine().showProgramAddressInitDialog();
						}
					});
				}
				
				// The program cache is emptied, as its destinations are now outdated.
				mApplication.getProgramCacheManager().clear();
				
				// FAXアドレス帳及び差分情報の削除
				boolean retRemove = removeAllProgramAddress(programInfoManager, task);
				
				if (FaxStateMachine.State.INITIAL.equals(state)) {
					stateMachine.procFaxEvent(FaxStateMachine.FaxEvent.ACTIVITY_PROGRAM_ADDRESS_INITIALIZE_COMPLETED);
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mApplication.getStateMachine().closeProgramAddressInitDialog();
						}
					});
				}
				
				if (!retRemove) {
					ret = false;
				}

				// The new number is saved even if the cleanup was cancelled.
				mApplication.saveAllChangeNum(nowAllChangeNum);
			}
			programInfoManager.close();
			return ret;
		} catch (ProgramInfoException e) {
			e.printStackTrace();
		}
		
		return false; // FAXアドレス帳の削除失敗
	}
	
	/**
	 * FAXアドレス帳及び差分情報の削除。<br>
	 * 登録済みの各プログラムの宛先を空の設定で上書きする。<br>
	 * @param programInfoManager ProgramInfoManager
	 * @param task キャンセル確認用のAsyncTask
	 * @return 正常終了：true / タスクキャンセル：false
	 */
	private boolean removeAllProgramAddress(ProgramInfoManager programInfoManager, AsyncTask<?, ?, ?> task) {
		// Programs are numbered from 1, so a maximum of 3 visits programs 1, 2 and 3.
		int maxCount = programInfoManager.getSaveMaxNum();
		Bundle oldParam;
		
		for (int i = 0; i < maxCount; i++) {
			// Cancellation is checked before each program, so a cancel stops between programs.
			if (task != null && task.isCancelled()) {
				Log.i("KF:AC:MainAct", "removeAllProgramAddress() cancelled");
				return false; // タスクキャンセル
			}
			int programNo = i + 1;
			try {
				oldParam = programInfoManager.getParams(programNo);
			} catch (ProgramInfoException e) {
				e.printStackTrace();
				continue;
			}
			// Slots that cannot be read or have an empty name are skipped.
			if (oldParam == null || TextUtils.isEmpty(oldParam.getString("INFO_NAME"))) {
				continue;
			}
			// 設定情報を取得し、宛先を空にして更新する
			Bundle newParam = new Bundle();
			// The job settings are decoded and re-encoded, and the destinations are replaced with
			// an empty setting.
			String programData = oldParam.getString("INFO_DATA");
			Map<String, Object> jobSetting = GenericJsonDecoder.decodeToMap(programData);
			Map<String, Object> destSetting = 
					mApplication.getDestinationSettingHolder().createEmptySettingData();
			newParam.putString("INFO_DATA", getJsonData(jobSetting));
			newParam.putString("INFO_ADDRESS", getJsonData(destSetting));
			try {
				// A failed update is logged and the loop goes on; the method still returns true.
				programInfoManager.update(programNo, newParam);
				Log.i("KF:AC:MainAct", "Clear address:" + programNo);
			} catch (ProgramInfoException e) {
				e.printStackTrace();
			}
		}

		return true;
	}

	public static void disableKey(View view, boolean enabled) {
		// Invisible or gone views are not touched.
		if (view != null
				&& view.getVisibility() != View.INVISIBLE
				&& view.getVisibility() != View.GONE) {
			// A pressed view that is being disabled is released first, so it does not stay
			// pressed.
			if (view.isPressed() && !enabled) {
				view.setPressed(false);
			}
			view.setEnabled(enabled);
			// Enabled or selected views are shown at full alpha, disabled ones at 0.3, by a
			// zero-length animation with fillAfter; a selected view keeps full alpha even when
			// disabled.
			if (enabled || view.isSelected()) {
				AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 1.0f);
				alphaAnimation.setDuration(0);
				alphaAnimation.setFillBefore(false);
				alphaAnimation.setFillAfter(true);
				view.startAnimation(alphaAnimation);
			} else {
				AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 0.3f);
				alphaAnimation.setDuration(0);
				alphaAnimation.setFillBefore(false);
				alphaAnimation.setFillAfter(true);
				view.startAnimation(alphaAnimation);
			}
		}
	}

	/**
	 * Disables and dims every setting button and the start key, whatever the service state.
	 */
	private void disableSettingButtons() {
		setDestinationButton(false);
		mButtonDensity.setEnabled(false);
		disableKey(mButtonDensityLayout, false);

		mButtonResolution.setEnabled(false);
		disableKey(mButtonResolutionLayout, false);

		mButtonOriginalSide.setEnabled(false);
		disableKey(mButtonOriginalSideLayout, false);

		mButtonOtherSetting.setEnabled(false);
		disableKey(mButtonOtherSetting, false);
		
		updateSettingStartButtonsEnabled(false);
		
		disableKey(mButtonReset, false);
	}

	private void authLimitFaxFunc() {
		Log.i("KF:AC:MainAct", "authLimitFaxFunc() isAuthViewShow:" + mAuthSettingDataHolder.isAuthViewShow);
		// Runs only when the auth warning dialog is not already showing, so it is not stacked.
		if (!mAuthSettingDataHolder.isAuthViewShow) {
			String programPermission = AuthSettingDataHolder.getDataAuthState("IS_FAX_AVAILABLE");

			// A user with fax available who is neither a prohibited administrator nor the machine
			// administrator only gets a button refresh.
			if (!programPermission.equals("false")
					&& !(mAuthSettingDataHolder.isProhibitedAdminUser())
					&& !(mAuthSettingDataHolder.isMachineAdministrator())
				) {
				updateSettingButtonsEnabled();
			} else {
				Log.i("KF:AC:MainAct", "not have permission to use this function!!");

				// 機種管理者の場合は設定ボタンを活性化させる
				String authRestrictedRole = AuthSettingDataHolder.getRestrictRoleName();
				// A restricted role of machine_administrator keeps the buttons enabled; any other
				// role disables them.
				if (authRestrictedRole.equals("machine_administrator")) {
					updateSettingButtonsEnabled();
				} else {
					disableSettingButtons();
				}

				mAuthSettingDataHolder.isAuthViewShow = true;

				//ダイアログ表示のためActivity 再実行が必要
				Activity dialogActivity = mApplication.getDialogActivity(AuthRestrictDialogActivity.ACTIVITY_NAME);
				// An open auth dialog is finished before the one-shot warning is started.
				if (dialogActivity != null) {
					dialogActivity.finish();
					mApplication.setDialogActivity(AuthRestrictDialogActivity.ACTIVITY_NAME, null);
				}
				mApplication.setApliStatus(SimpleFaxApplication.APLI_STATE_ASYNC_DIALOG_AUTHRESTRICT, true);
				Intent intent = new Intent(this, AuthRestrictDialogActivity.class);
		    	intent.putExtra("message_id", "msg_scn_certification_warn_oneshot_confirm");
				startActivityForResult(intent, AuthRestrictDialogActivity.REQUEST_CODE_DIALOG);
			}
		}
	}

	public static String getRestrictMsgId(String panelInfo) {
		String ret = null;
		// Plain and "_func" device names map to the same message id; any other name returns null,
		// so no dialog is shown.
		if ("user_code_func".equals(panelInfo)
				|| "user_code".equals(panelInfo)) {
			ret = "msg_scn_input_user_code_func";
		} else if ("key_counter_func".equals(panelInfo)
				|| "key_counter".equals(panelInfo)) {
			ret = "msg_scn_set_key_counter_func";
		} else if ("key_card_func".equals(panelInfo)
				|| "key_card".equals(panelInfo)) {
			ret = "msg_scn_set_key_card_func";
		} else if ("coin_box_func".equals(panelInfo)
				|| "coin_box".equals(panelInfo)) {
			ret = "msg_scn_put_fee_coin_box_func";
		}
		return ret;
	}

	private boolean isShowDialogDevice(String panelInfo) {
		boolean ret = false;
		// True when the name is one of the device names the scanner restriction lists.
		for (String dev : AuthSettingDataHolder.SCANNER_USE_RESTRICT_DEVICE_ARRAY) {
			if (panelInfo.equals(dev)) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	public void showRestrictDialog(String panelInfo, boolean authChecking) {
		Log.i("KF:AC:MainAct", "showRestrictDialog()");
		/* Get a dialog message ID */
		String msgId = getRestrictMsgId(panelInfo);
		// No dialog when the device has no message id or an important message is current.
		if (msgId != null
				&& mApplication.getCurrentImportantMessage() == null) {
			mApplication.setApliStatus(SimpleFaxApplication.APLI_STATE_ASYNC_DIALOG_AUTHRESTRICT, true);
			Intent intent = new Intent(this, AuthRestrictDialogActivity.class);
			/* Show the dialog by message ID */
			intent.putExtra("message_id", msgId);
			/* Check authentication flag */
			intent.putExtra("auth_checking", authChecking);
			startActivityForResult(intent, AuthRestrictDialogActivity.REQUEST_CODE_AUTH_DIALOG);
		}
	}

	/* Show the device array restrict dialog */
	private void showRestrictDeviceSelectDialog(String[] deviceArray,
			boolean authChecking) {
		// Nothing is shown while an important message is current.
		if (mApplication.getCurrentImportantMessage() == null) {
			// Add '_func' to every device name that does not have it yet.
			for(int i = 0; i < deviceArray.length && null != deviceArray[i]; i++){
				// Each name gets "_func" appended unless it already contains it; the loop stops at
				// the first null. ["key_card","coin_box_func",null] becomes
				// ["key_card_func","coin_box_func",null]. The array is changed in place.
				if(-1 == deviceArray[i].indexOf("_func")){
					deviceArray[i] = deviceArray[i].concat("_func");					
				}
			}
			mApplication.setApliStatus(SimpleFaxApplication.APLI_STATE_ASYNC_DIALOG_AUTHRESTRICT, true);
			Intent intent = new Intent(this, AuthRestrictDialogActivity.class);
			/* Set next message ID */
			intent.putExtra("message_id", "msg_scn_restrict_device_select");
			/* Set device names */
			intent.putExtra("device_array", deviceArray);
			/* Check authentication flag */
			intent.putExtra("auth_checking", authChecking);
			startActivityForResult(intent, AuthRestrictDialogActivity.REQUEST_CODE_DEVICE_SELECT_DIALOG);
		}
	}

	/**
	 * Check authentication
	 * 
	 * @param disable
	 *            Indicate a necessity of display disable
	 */
	public void authRestrictFaxFunc(boolean disable, AuthRestrictDialogActivity activity) {
		// Starts a restriction check when no device is chosen yet or the chosen one is user code,
		// key counter, key card or coin box; any other chosen device just marks the restriction as
		// checked.
		Log.i("KF:AC:MainAct", "authRestrictFaxFunc()");
		/* Call FAX service to activate authentication */
		String authDevice = mAuthSettingDataHolder.getCurRestrictDevice();
		if (authDevice == null
				|| authDevice.equals("user_code_func")
				|| authDevice.equals("key_counter_func")
				|| authDevice.equals("key_card_func")
				|| authDevice.equals("coin_box_func")) {
			// disable true turns the buttons off until the task's onPostExecute turns them back
			// on.
			if (disable) {
				/* Display disable */
				setSettingButtons(false);
				disableSettingButtons();
			}

			// A previous check is cancelled, so only the newest task's result reaches the UI.
			if (mFaxGetRestrictTask != null) {
				mFaxGetRestrictTask.cancel(false);
			}
			// A non-null activity is finished by the task once its result is handled.
			mFaxGetRestrictTask = new FaxGetRestrictTask(activity);
			mFaxGetRestrictTask
					.execute(mAuthSettingDataHolder.getUserCode());
		} else {
			/* Get restrict not to call FAX */
			mAuthSettingDataHolder.isAuthRestrictChecked = true;
		}
	}

	/**
	 * Check authentication with reset
	 * 
	 * @param authRestrictFlag
	 *            Indicate a necessity of authentication
	 */
	private void resetAuthRestrictFaxFunc(boolean authRestrictFlag) {
		// Drops the user code, chosen device and display info when a restriction was checked (or a
		// login-code check is pending) in IDLE with authentication required.
		Log.i("KF:AC:MainAct", "resetAuthRestrictFaxFunc():" + authRestrictFlag
				+ " isAuthRestrictChecked:"
				+ mAuthSettingDataHolder.isAuthRestrictChecked);
		if ((mAuthSettingDataHolder.isAuthRestrictChecked || mAuthSettingDataHolder.isAuthCheckLoginUserCode)
				&& FaxStateMachine.State.IDLE.equals(mApplication.getStateMachine()
						.getAplState())
				/* Check authentication only when authentication enabled */
				&& mApplication.getConfigurationDataHolder().getAuthenticationRequired()) {

			/* Reset restrict exists */
			mAuthSettingDataHolder.isAuthRestrictChecked = false;
			// The check runs again only if connected and authRestrictFlag is true.
			mAuthSettingDataHolder.setUserCode(null);
			mAuthSettingDataHolder.setCurRestrictDevice(null);
			mApplication.getAuthDeviceDispInfo().requestDelete();

			/* Check again only when the service is ready */
			if (mConnectState.block(-1L) && authRestrictFlag) {
				/* Check authentication for a user only */
				authRestrictFaxFunc(false, null);
			}
		}
	}

	/**
	 * Re-Check authentication for a user
	 * 
	 * @param authRestrictFlag
	 *            Indicate a necessity of authentication
	 */
	private void recheckAuthRestrictFaxFunc(boolean authRestrictFlag) {
		// Like the reset, but it keeps the user code and sets isAuthCheckLoginUserCode, so the
		// next check reuses the logged-in code.
		Log.i("KF:AC:MainAct", "recheckAuthRestrictFaxFunc():" + authRestrictFlag
				+ " isAuthRestrictChecked:"
				+ mAuthSettingDataHolder.isAuthRestrictChecked);
		if ((mAuthSettingDataHolder.isAuthRestrictChecked || mAuthSettingDataHolder.isAuthCheckLoginUserCode)
				&& FaxStateMachine.State.IDLE.equals(mApplication.getStateMachine()
						.getAplState())
				/* Check authentication only when authentication enabled */
				&& mApplication.getConfigurationDataHolder().getAuthenticationRequired()) {

			/* Reset restrict exists */
			mAuthSettingDataHolder.isAuthRestrictChecked = false;
			mAuthSettingDataHolder.setCurRestrictDevice(null);
			mAuthSettingDataHolder.isAuthCheckLoginUserCode = true;

			/* Check again only when the service is ready */
			if (mConnectState.block(-1L) &&
				authRestrictFlag) {
				/* Check authentication for a user only */
				authRestrictFaxFunc(false, null);
			}
		}
	}

	/**
	 * Starts a restriction check only if connected, not yet checked, not an administrator of
	 * either kind, and not under the user-code coop error.
	 */
	private void checkAuthRestrict() {
		/* Check authentication only when service is ready */
		if (mConnectState.block(-1L)
				/* Check authentication restrict when authentication */
				&& !mAuthSettingDataHolder.isAuthRestrictChecked
				/* No option of restrict to the administrator */
				&& !mAuthSettingDataHolder.isMachineAdministrator()
				/* No option of restrict to the inhibited administrator */
				&& !mAuthSettingDataHolder.isProhibitedAdminUser()
				/* No option of restrict to Authentication cooperation */
				&& !"msg_fax_coop_notuse_usercode"
						.equals(mApplication.getCurrentImportantMessage())) {
			/* Check authentication for a user only */
			authRestrictFaxFunc(true, null);
		}
	}

	/**
	 * Returns true only when the call restarted the init task synchronously. The confirmation path
	 * returns false even if the user later confirms.
	 */
	private boolean requestCallProgram(final Intent intent) {
		boolean called = false;

		// If another screen is busy, the error buzzer sounds and the auth check that the call had
		// delayed runs.
		if (!readyProgramCallScreen()) {
			// Program call is on unavailable state.
			Log.i("KF:AC:MainAct", "Can't call program, because display other top");
			Buzzer.onBuzzer(1);
			checkAuthRestrict();
		} else if (mApplication.getDestinationSettingHolder()
				.getDestinationSetting().size() > 0) {
			// Destination setting remains.
			Buzzer.onBuzzer(1);
			// Show confirm dialog
			FaxViewDialog dialog = FaxViewDialog.getInstance();
			// Existing destinations require confirmation. YES clears them and calls the program;
			// CANCEL only runs the delayed auth check.
			dialog.show(FaxViewDialog.PROGRAM_DIALOG_COMFIRM_CLEAR_ADDRESS);
			dialog.setListener(new FaxViewDialogListener() {
				@Override
				public void onClickDialog(int which) {
					switch (which) {
					case FaxViewDialog.FAX_DIALOG_ADD_PROGRAM_OK: // YES
						mApplication.getDestinationSettingHolder()
								.initDestination();
						callProgram(intent);
						break;
					case FaxViewDialog.FAX_DIALOG_ADD_FORMAT_OK: // CANCEL
						checkAuthRestrict();
						break;
					default:
						break;
					}
				}
			});
		} else {
			// Call program.
			called = callProgram(intent);
		}

		return called;
	}

	private boolean callProgram(Intent intent) {
		Log.i("KF:AC:MainAct", "Call program");
		boolean result = false;

		int programNo = intent.getIntExtra("PROGRAM_NO", 0);

		FaxStateMachine.State state = mApplication.getStateMachine().getAplState();
		// The cache is used only in IDLE with loading complete, or in FASTBOOT when a fast boot is
		// possible.
		if ((FaxStateMachine.State.IDLE.equals(state) && mLoaded)
				|| (FaxStateMachine.State.FASTBOOT.equals(state) && isPossibleFastboot())) {
			ProgramCacheManager manager = mApplication
					.getProgramCacheManager();
			ProgramCache cache = manager.get(programNo);
			if (cache != null) {
				Log.i("KF:AC:MainAct", "Call program by cache");
				checkAuthRestrict();

				Map<String, Object> jobSetting = cache.getJobSetting();
				// Settings are applied from the cache without a service round trip; each update
				// reports whether every item could be applied.
				boolean retJobSetting = mApplication.getJobSettingHolder()
						.updateSettingData(jobSetting);

				DestinationSetting destSetting = new DestinationSetting();
				copyDestinationSetting(cache.getDestSetting(), destSetting);
				// A cache entry built from an incomplete destination conversion counts as a
				// destination failure.
				boolean retDestSetting = cache.isCompleteDestSetting();
				retDestSetting &= mApplication.getDestinationSettingHolder()
						.updateSettingData(destSetting, false);

				setupProgramMode(programNo, cache.getProgramName());

				mApplication.getProgramCacheManager().set(programNo, cache);

				// A failed setting and a failed destination give the combined warning; otherwise
				// each gives its own warning.
				if (retJobSetting == false && retDestSetting == false) {
					Buzzer.onBuzzer(1);
					FaxViewDialog dialog = FaxViewDialog.getInstance();
					dialog.show(FaxViewDialog.PROGRAM_DIALOG_CANT_CALL_SOME_ADDRESS_AND_SETTING);
					dialog.setListener(null);
				} else if (retJobSetting == false) {
					Buzzer.onBuzzer(1);
					FaxViewDialog dialog = FaxViewDialog.getInstance();
					dialog.show(FaxViewDialog.PROGRAM_DIALOG_CANT_CALL_SOME_SETTING);
					dialog.setListener(null);
				} else if (retDestSetting == false) {
					Buzzer.onBuzzer(1);
					FaxViewDialog dialog = FaxViewDialog.getInstance();
					dialog.show(FaxViewDialog.PROGRAM_DIALOG_CANT_CALL_SOME_ADDRESS);
					dialog.setListener(null);
				}

				// The cache path returns false because no init restart happened.
				return result;
			}
		}

		Log.i("KF:AC:MainAct", "Execute fax service init task");
		// Without a cache hit, the reload and the init task are cancelled and a new init task
		// loads the program.
		if (mReloadTask != null) {
			mReloadTask.cancel(false);
		}
		
		if(mFaxServiceInitTask != null){
			mFaxServiceInitTask.cancel(false);
		}
		
		mFaxServiceInitTask = new FaxServiceInitTask(null, null);
		mFaxServiceInitTask.execute(intent);
		mApplication.getStateMachine().procFaxEvent(
				FaxStateMachine.FaxEvent.ACTIVITY_RESTART);
		mApplication.getStateMachine().showPleaseWaitDialog();

		result = true;

		return result;
	}

	private void copyDestinationSetting(DestinationSetting src,
			DestinationSetting dest) {
		// Rebuilds address book and manual fax items through the holder's factories. Items of any
		// other type are not copied.
		for (DestinationSettingItem destItem : src.getItems()) {
			if (destItem instanceof AddressbookDestinationSetting) {
				AddressbookDestinationSetting cacheItem = (AddressbookDestinationSetting) destItem;
				AddressbookDestinationSetting newItem = (AddressbookDestinationSetting) DestinationSettingDataHolder
						.createAddressbookDestinationSetting(
								cacheItem.getEntryId(),
								cacheItem.getRegistrationNo(),
								cacheItem.getKeyDisplay(),
								cacheItem.getFaxNumber(),
								cacheItem.getSelectLine(),
								cacheItem.getGroupEntry(),
								cacheItem.getEntryIdList());
				
				dest.add(newItem);
			} else if (destItem instanceof FaxAddressManualDestinationSetting) {
				FaxAddressManualDestinationSetting cacheItem = (FaxAddressManualDestinationSetting) destItem;
				FaxAddressManualDestinationSetting newItem = (FaxAddressManualDestinationSetting) DestinationSettingDataHolder
						.createFaxAddressManualDestinationSetting(
								cacheItem.getFaxNumber(), cacheItem.getLine());
				dest.add(newItem);
			}
		}
	}

	private void setupProgramMode(int programNo, String programName) {
		Log.i("KF:AC:MainAct", "Setup program mode");

		// Program mode recolours the header and reset button and shows the program icon.
		mRootLayout.setBackgroundColor(Color.parseColor("#713c87"));
		mImageAppTitle.setImageResource(R.drawable.sim_icon_title_fax_program);
		mTextAppTitle.setTextColor(Color.parseColor("#ffffff"));
		mImageProgramIcon.setVisibility(View.VISIBLE);

		// Example: program 3 named "Sales" gives the title "<3> Sales".
		String programTitle = String.format("<%d> %s", programNo, programName);
		mTextProgramTitle.setText(programTitle);
		updateSettingButtons();
		updateSettingButtonsEnabled();
		updateDestinationView();

		mTextReset.setTextColor(Color.parseColor("#ffffff"));
		mButtonReset.setBackgroundDrawable(ImageResource.createSelector(
				context.getResources(), R.drawable.sim_bt_simreset_n,
				R.drawable.sim_bt_simreset_w));

		// Stored so a configuration change can restore program mode.
		mSaveProgramNo = programNo;
		mSaveProgramName = programName;
	}

	private void clearProgramMode() {
		Log.i("KF:AC:MainAct", "Clear program mode");

		// Restores the normal header and resets the saved program values, so program mode is not
		// restored after a configuration change.
		mRootLayout.setBackgroundColor(Color.parseColor("#e4e4e4"));
		mImageAppTitle.setImageResource(R.drawable.sim_icon_title_fax);
		mTextAppTitle.setTextColor(Color.parseColor("#4a4b4c"));
		mImageProgramIcon.setVisibility(View.GONE);
		mTextProgramTitle.setText(null);
		
		mTextReset.setTextColor(Color.parseColor("#ffffff"));
		mButtonReset.setBackgroundDrawable(ImageResource.createSelector(
				context.getResources(), R.drawable.sim_bt_simreset_n,
				R.drawable.sim_bt_simreset_w));

		mSaveProgramNo = 0;
		mSaveProgramName = null;
	}
	
	public boolean getIsTouchable() {
		// A lock with fail-safe expires after TOUCH_LOCK_TIMEOUT; the check happens here, when
		// touch is queried.
		if (mFaleSafe) {
			if (!mIsTouchable) {
				long now = SystemClock.uptimeMillis();
				if (now > (mTouchLockTime + TOUCH_LOCK_TIMEOUT)) {
					Log.i("KF:AC:MainAct", "Fail safe: unlock touch");
					mIsTouchable = true;
				}
			}
		}
		return mIsTouchable;
	}

	/**
	 * Locks touch with the fail-safe timeout.
	 */
	public void disableTouchDisplay() {
		mFaleSafe = true;
		mIsTouchable = false;
		mTouchLockTime = SystemClock.uptimeMillis();
	}

	/**
	 * Locks touch; with false the lock lasts until enableTouchDisplay.
	 */
	public void disableTouchDisplay(boolean faleSafe) {
		mFaleSafe = faleSafe;
		mIsTouchable = false;
		mTouchLockTime = SystemClock.uptimeMillis();
	}

	/**
	 * Unlocks and clears the lock time.
	 */
	private void enableTouchDisplay() {
		mIsTouchable = true;
		mTouchLockTime = 0;
	}

	private void cacheAddressbook() {
		// The address book is cached only when authentication is not required; otherwise the cache
		// is cleared.
		if (!mApplication.getConfigurationDataHolder()
				.getAuthenticationRequired()) {
			CachedAddressbook cachedAddressbook = new CachedAddressbook(new BasicRestContext("https"));
			mApplication.setAddressbook(cachedAddressbook);

			/* Start-up address update */
			Addressbook addressbook = cachedAddressbook.cache();
			Request request;
			Response<GetStartUpAddResponseBody> _response = null;

			// includeGroups depends on the maximum number of broadcast destinations
			int maxselect = mApplication.getDestinationSettingHolder().getMaxBroadcastNumberSupported().getSupportedFax();
			// Groups are requested only when more than one broadcast destination is supported: a
			// maximum of 1 gives "0", and 5 gives "1".
			String includeGroups = String.valueOf(maxselect <= 1 ? 0 : 1);
			
			// If null then retry to get addressbook
			for (int i = 0 ; i < 100 ; i++) {
				// Up to 100 tries, 100 ms apart, until a non-null response arrives.
				try {
					request = new Request();
					RequestHeader header = new RequestHeader();
					header.put("X-SS-ApplicationType", "Fax");
					request.setHeader(header);
					RequestQuery query = new RequestQuery();
					query.put("tagId", String.valueOf(1));
					query.put("includeGroups", includeGroups);
					query.put("hasFaxNum", "1");
					query.put("addressKind", "address");
					request.setQuery(query);
					_response = addressbook.getStartupInfo(request);
					if (_response != null) {
						break;
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (InvalidResponseException e) {
					e.printStackTrace();
					int statusCode = e.getStatusCode();
					// HTTP 400, 401 or 403 stops at once and clears the cache. Other errors are
					// retried.
					switch (statusCode) {
					case 400:
					case 401:
					case 403:
						mApplication.setAddressbook(null);
						return ;
					default:
					}
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// After 100 failed tries the cache is cleared.
			if (_response == null) {
				mApplication.setAddressbook(null);
			}
		} else {
			mApplication.setAddressbook(null);
		}
	}

	private boolean isPossibleFastboot() {
		boolean possible = false;
		// A fast boot is possible only after loading completed, on a machine of type "normal"
		// without required authentication.
		if (mLoaded) {
			DestinationSettingDataHolder destSettingHolder = mApplication
					.getDestinationSettingHolder();
			String faxMachineType = destSettingHolder.getFaxInfoSupported()
					.getFaxMachineType();
			if ("normal".equals(faxMachineType)
					&& !mApplication.getConfigurationDataHolder()
							.getAuthenticationRequired()) {
				possible = true;
			}
		}
		return possible;
	}


    /**
     * Result of the initialization processing.
     */
    public class FaxServiceInitTaskResult {
        /**
         * 0 means no dialog; other values are FaxViewDialog codes shown by onPostExecute.
         */
        public int displayDialogType;
        public int programNo;
        public Bundle programParams;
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
        // A missing parameter sounds the error buzzer and returns the generic error dialog.
        if (param == null) {
            Log.e("KF:AC:MainAct", "Can't load hisotry, invalid param");
            Buzzer.onBuzzer(1);
            result = new FaxServiceInitTaskResult(FaxViewDialog.FAX_DIALOG_ERROR, 0, null);
        } else {
            // A missing JSON map, JOB_SETTING or DEST_SETTING leaves that part as failed.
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
                    // Returns null when cancelled while the destinations are being converted.
                    if (task.isCancelled()) {
                        return null;
                    }
                    retDestSetting &= mApplication.getDestinationSettingHolder().updateSettingData(dest, false);
                }
            }
            // Choose the error dialog by which settings failed to load
            int dialogType = 0;
            // Failure of both parts gives the combined dialog, and one part gives its own; the
            // error buzzer sounds whenever a dialog is chosen.
            if (!retJobSetting && !retDestSetting) {
                dialogType = FaxViewDialog.HISTORY_DIALOG_CANT_CALL_SOME_ADDRESS_AND_SETTING;
            } else if (!retJobSetting) {
                dialogType = FaxViewDialog.HISTORY_DIALOG_CANT_CALL_SOME_SETTING;
            } else if (!retDestSetting) {
                dialogType = FaxViewDialog.HISTORY_DIALOG_CANT_CALL_SOME_ADDRESS;
            }
            if (dialogType != 0) {
                Buzzer.onBuzzer(1);
            }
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
        // Returns true only when the init task restarted directly.
        boolean isStarted = false;
        if (!readyProgramCallScreen()) {
            Log.i("KF:AC:MainAct", "Can't call history, because display other top");
            Buzzer.onBuzzer(1);
            checkAuthRestrict();
        } else if (mApplication.getDestinationSettingHolder().getDestinationSetting().size() > 0) {
            Buzzer.onBuzzer(1);
            FaxViewDialog faxViewDialog = FaxViewDialog.getInstance();
            // With destinations present, YES clears them and program mode, then restarts the init
            // task with the history; CANCEL runs the delayed auth check.
            faxViewDialog.show(FaxViewDialog.HISTORY_DIALOG_COMFIRM_CLEAR_ADDRESS);
            faxViewDialog.setListener(new FaxViewDialogListener() {
                @Override
                public void onClickDialog(int id) {
                    switch (id) {
                        case FaxViewDialog.FAX_DIALOG_ADD_PROGRAM_OK:
                            clearProgramMode();
                            mApplication.getDestinationSettingHolder().initDestination();
                            if (mFaxServiceInitTask != null) {
                                mFaxServiceInitTask.cancel(false);
                            }
                            mFaxServiceInitTask = new FaxServiceInitTask(null, null);
                            mFaxServiceInitTask.execute(new Intent[]{intent});
                            mApplication.getStateMachine().procFaxEvent(FaxStateMachine.FaxEvent.ACTIVITY_RESTART);
                            mApplication.getStateMachine().showPleaseWaitDialog();
                            break;
                        case FaxViewDialog.FAX_DIALOG_ADD_FORMAT_OK:
                            checkAuthRestrict();
                            break;
                        default:
                            break;
                    }
                }
            });
        } else {
            // Leaves program mode, because a history recall replaces the settings.
            clearProgramMode();
            if (mFaxServiceInitTask != null) {
                mFaxServiceInitTask.cancel(false);
            }
            mFaxServiceInitTask = new FaxServiceInitTask(null, null);
            mFaxServiceInitTask.execute(new Intent[]{intent});
            mApplication.getStateMachine().procFaxEvent(FaxStateMachine.FaxEvent.ACTIVITY_RESTART);
            mApplication.getStateMachine().showPleaseWaitDialog();
            isStarted = true;
        }
        return isStarted;
    }

    /**
     * ジョブ開始前状態でのFastboot予約要求を受け、起動時に呼び出す。<br>
     */
    private void startFastboot(){
     // Resets the collected steps and records FASTBOOT before the state machine enters fast boot.
     Log.i("KF:AC:MainAct", "startFastboot");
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
        // Example: after startFastboot, CONNECTED then READY complete the set, so END_FASTBOOT is
        // sent and the set cleared. READY alone without FASTBOOT never completes it.
        mFastbootState.add(state);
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
        // The menu is visible when at least one item would be: default or factory rights, or
        // program rights with the HDD connected.
        boolean isCanFactory = AccessRoles.canSetFactory(mApplication.getAuthSettingDataHolder(), mApplication.getConfigurationDataHolder());
        // Local program editing capabilities
        boolean isCanProgramEdit = AccessRoles.canProgramEdit(mApplication.getAuthSettingDataHolder(), mApplication.getConfigurationDataHolder());
        // Local program rights for application
        boolean isCanProgramCall = AccessRoles.canProgramCall(mApplication.getAuthSettingDataHolder(), mApplication.getConfigurationDataHolder());
        boolean isHddConnect = mApplication.getSystemEventReceiver().getHddConnect()==SystemEventListener.HddConnect.CONNECT;

        // Outside menu-ready states or in fast boot, the menu is hidden and closed if open.
        if (isShowMenu() && !mApplication.getJobSettingHolder().isFastboot()) {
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
    /**
    *
    *Display the please wait dialog and lock AutoReset.
    */
    private void showChangeMachineSettingDialog(boolean isShowPleaseWait){
        // Does nothing while the please-wait variant is already showing.
        if(!mIsShowPleaseWait){
            //init dialog and autoreset timer
            if(isShowPleaseWait){
                // The please-wait variant replaces a showing machine-settings dialog and sets the
                // flag.
                mApplication.getStateMachine().showPleaseWaitDialog();
                mIsShowPleaseWait = isShowPleaseWait;
                FaxViewDialog faxViewDialog = FaxViewDialog.getInstance();
                if(faxViewDialog.isDialog() && faxViewDialog.getDialogCode() == FaxViewDialog.CHANGEING_MACHINE_SETTINGS_THEN_APP_RESET){
                    faxViewDialog.onClose();
                }
            }else{
                // The plain variant is not shown twice and does not set the flag, so a later
                // please-wait request can still replace it.
                FaxViewDialog faxViewDialog = FaxViewDialog.getInstance();
                if(faxViewDialog.isDialog() && faxViewDialog.getDialogCode() == FaxViewDialog.CHANGEING_MACHINE_SETTINGS_THEN_APP_RESET){
                    return;
                }
                faxViewDialog.show(FaxViewDialog.CHANGEING_MACHINE_SETTINGS_THEN_APP_RESET);
                faxViewDialog.setListener(null);
            }
            // Either variant stops the auto-reset timer under APP_OFFLINE.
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
            // The please-wait dialog is closed only if this class opened it.
            mApplication.getStateMachine().closePleaseWaitDialog();
            mIsShowPleaseWait = false;
        }
        FaxViewDialog faxViewDialog = FaxViewDialog.getInstance();
        if(faxViewDialog.isDialog() && faxViewDialog.getDialogCode() == FaxViewDialog.CHANGEING_MACHINE_SETTINGS_THEN_APP_RESET){
            faxViewDialog.onClose();
        }

        // Removes the APP_OFFLINE stop reason set by showChangeMachineSettingDialog.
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
            // Clears the flag without calling closePleaseWaitDialog. The init task calls this from
            // onPreExecute.
            mIsShowPleaseWait = false;
        }

        FaxViewDialog faxViewDialog = FaxViewDialog.getInstance();
        if(faxViewDialog.isDialog() && faxViewDialog.getDialogCode() == FaxViewDialog.CHANGEING_MACHINE_SETTINGS_THEN_APP_RESET){
            faxViewDialog.onClose();
        }

        mApplication.getAutoResetTimer().startTimer(AutoResetTimer.ResetStopReason.APP_OFFLINE);
        Log.i("KF:AC:MainAct", "clearChangeMachineSettingDialog");
    };


    /**
     * ProgramCacheの更新タスク<br>
     */
    public class ReloadTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Reloads the machine status, configuration, settings, address book and program cache
         * after an offline or config change. It returns null for a handled stop (restricted user,
         * panel timeout, link error), false for a failure and true for success.
         */
        Integer mRestrictResult = null;
        String mFaxLinkErrorMessage;
        Map<String, String> mFaxLinkAdditionalInfo = null;
        /**
         * Its own restriction task, run synchronously in doInBackground, whose result
         * onPostExecute applies.
         */
        FaxGetRestrictTask mFaxGetRestrictTask;
        private boolean isPanelStateOFF;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The capability map is cleared on the UI thread before the background work reads the
            // capabilities again.
            mApplication.getFaxService().clearCapabilitiesMap();
        }

        @Override
        protected Boolean doInBackground(Void... pvoid) {
            Log.i("KF:AC:MainAct", "update program cache");
            mRestrictResult = null;
            mFaxGetRestrictTask = new FaxGetRestrictTask();
            mFaxLinkErrorMessage = null;
            isPanelStateOFF = false;
            // The failure flag is reset when the work starts, so onResume sees only this run's
            // outcome.
            mReloadTaskFail = false;
            mApplication.setApliError(SimpleFaxApplication.FAX_MODE_ERROR_NONE);
            // A restricted user who is not the machine administrator stops here with null.
            if (AuthSettingDataHolder.getDataAuthState("IS_FAX_AVAILABLE").equals("false")
                    || mAuthSettingDataHolder.isProhibitedAdminUser()) {
                if (!mAuthSettingDataHolder.isMachineAdministrator()) {
                    Log.i("KF:AC:MainAct", "update program ProhibitedAdminUser or FaxDisavailable");
                    return null;
                }
            }
            // Wait for the panel to turn on
            int logPeriod = 0;
            // Waits while the panel state is above 0, polling every 100 ms; more than 100 polls,
            // about 10 seconds, end with null and the panel flag set.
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
                // Up to 100 tries of the machine status; an error response stops the loop at once.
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

            // Counts link errors so that a second one stops the loop.
            int countLinkError = 0;
            jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetStartUpInfoResponseBody result = null;
            catchCount = 0;
                while (catchCount < 100 && !this.isCancelled()) {
                    try {
                        result = faxService.getStartUpInfo();
                        if (result != null) {
                            break;
                        }
                    } catch (InvalidResponseException e) {
                        // The first recoverable link error is retried after one second; a second
                        // link error, or one in the not-usable set, returns null, which shows the
                        // link error alert.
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
                            // Busy responses retry every second without using one of the 100
                            // attempts.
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

            // The fresh configuration is loaded into the holders in this order: configuration, job
            // settings, destinations, address book, then address status.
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

                // The program cache is refreshed against the address book's generation number.
                String generationNum = mApplication.getAddressStatusDataHolder().getGenerationNum();
                Log.i("KF:AC:MainAct", "generationNum:" + generationNum);
                // update program
                mApplication.getProgramCacheManager().updateCache(generationNum);

                String importantMessage = MainActivity.this.mApplication.getCurrentImportantMessage();
            // The restriction step is skipped under the user-code coop error, or when a device
            // other than user code is already chosen.
            if ("msg_fax_coop_notuse_usercode".equals(importantMessage)) {
                // GetRestrict呼び出しをスキップ
            } else {
                    String curDevice = MainActivity.this.mAuthSettingDataHolder.getCurRestrictDevice();
                    if (curDevice != null && (!"user_code_func".equals(curDevice))) {
                    // Restrict情報取得をスキップ
                } else {
                        mFaxGetRestrictTask.setAuthRestriction(result.getAuthRestriction());
                        // Runs the restriction check on this background thread; a null result
                        // counts as failure.
                        mRestrictResult = mFaxGetRestrictTask.executeSyncTask(mAuthSettingDataHolder.getUserCode());
                        if (mRestrictResult == null) {
                            return false;
                        }
                }
            }
            } catch (Throwable e) {
                // Any exception in the reload counts as failure.
                Log.e("KF:AC:MainAct", "Update program cache failure");
                e.printStackTrace();
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean res) {
            Log.e("KF:AC:MainAct", "Update program cache onPostExecute");
            // null with the panel flag only marks the reload failed, so onResume reruns it.
            if (res == null) {
                if (isPanelStateOFF) {
                    mReloadTaskFail = true;
                } else if ((AuthSettingDataHolder.getDataAuthState("IS_FAX_AVAILABLE").equals("false")
                        || mAuthSettingDataHolder.isProhibitedAdminUser())
                        && !mAuthSettingDataHolder.isMachineAdministrator()) {
                    // A restricted user gets the permission dialog, and the reload is marked
                    // failed.
                    mAuthSettingDataHolder.isAuthChecked = true;
                    authLimitFaxFunc();
                    mReloadTaskFail = true;
                    hideChangeMachineSettingDialog();
                } else {
                    synchronized (errorInfoLock) {
                        // Without a known link message, the generic connect error is shown; the
                        // message is raised under errorInfoLock, then the current important
                        // message is cleared.
                        if (mFaxLinkErrorMessage == null) {
                            mFaxLinkErrorMessage = "msg_fax_coop_error_connect";
                        }

                        Message alertMessage;
                        if (mApplication.checkBuzzerAlertMessage(mFaxLinkErrorMessage)) {
                            alertMessage = new Message(mFaxLinkErrorMessage,
                                    mFaxLinkAdditionalInfo, Message.STATE_APP, true);
                        } else {
                            alertMessage = new Message(mFaxLinkErrorMessage,
                                    mFaxLinkAdditionalInfo, Message.STATE_APP, false);
                        }

                        if (mApplication.checkImportantMessage(alertMessage)) {
                            mApplication.checkDialogDisp(alertMessage, SimpleFaxApplication.FAX_APP_STATE);
                            mApplication.checkStatusDisp();
                            mApplication.setCurrentImportantMessage(null);
                        }
                    }
                    // A link error marks the service disconnected and the init failed, so onResume
                    // selects pattern 1.
                    mConnectState.close();
                    mServiceInitTaskFail = true;
                    hideChangeMachineSettingDialog();
                }
            } else if (!res) {
                // A plain failure sets the busy error if the app is in front and marks the reload
                // failed.
                if (mApplication.chkApliStatus(SimpleFaxApplication.APLI_STATE_FRONT)) {
                    mApplication.setApliError(SimpleFaxApplication.FAX_MODE_ERROR_BUSY);
                }
                mReloadTaskFail = true;
                hideChangeMachineSettingDialog();
            } else {
                // On success loading is complete, a reset that was waiting runs, and the
                // auto-reset interval is set from the configuration in seconds (a value of 60
                // becomes 60000 ms).
                mLoaded = true;

                MainActivity.this.appResetFromFaxServiceAttributeUpdate();
                int autoResetTime = MainActivity.this.mApplication.getConfigurationDataHolder().getAutoResetTimer();
                MainActivity.this.mApplication.getAutoResetTimer().setIntervalTime(((long) autoResetTime) * 1000);
                MainActivity.this.mApplication.getAutoResetTimer().startTimer();

                mAuthSettingDataHolder.isAuthChecked = true;
                authLimitFaxFunc();
                // The restriction result is applied here on the UI thread unless the auth dialog
                // is already showing or no check ran; in that case the machine-settings dialog is
                // simply hidden.
                if (mAuthSettingDataHolder.isAuthViewShow || mRestrictResult == null) {
                    hideChangeMachineSettingDialog();
            } else {
                    mFaxGetRestrictTask.postExecute(mRestrictResult);
                }

                updateSettingButtons();
                mReserveReloadTaskFlag = false;
            }
        }
    };

	/**
	 * FAX制限情報取得タスククラスです。
	 */
	public class FaxGetRestrictTask extends AsyncTask<String, Void, Integer> {

		/** CASE：制限なし */
		private static final int CASE_NO_RESTRICTION = 0;
		/** CASE：ユーザーコード入力 */
		private static final int CASE_INPUT_USER_CODE = 1;
		/** CASE：ユーザーコード不正 */
		private static final int CASE_USER_CODE_INCORRECT = 2;
		/** CASE：制限デバイスあり */
		private static final int CASE_RESTRICT_DEVICE = 3;
		/** CASE：制限デバイス選択 */
		private static final int CASE_RESTRICT_DEVICE_SELECT = 4;
		/** CASE：キーカウンタ */
		private static final int CASE_KEY_COUNTER = 5;
		/** CASE：キーカード */
		private static final int CASE_KEY_CARD = 6;
		/** CASE：コインボックス */
		private static final int CASE_COIN_BOX = 7;
		/** CASE：制限取得失敗時 */
		private static final int CASE_RESTRICTION_FAIL = -1;

		/** 制限デバイス */
		private String[] mRestrictDeviceArray = new String[AuthSettingDataHolder.MAX_RESTRICT_DEVICE_NUM];

		/**
		 * Values of the login error reason that decide the next restriction dialog.
		 */
		static private final String LOGIN_ERROR_REASON_LOGIN_FAILED = "login_failed";

		static private final String LOGIN_ERROR_REASON_NO_REMAIN = "no_remain";

		static private final String LOGIN_ERROR_REASON_PERMISSION_DENIED = "permission_denied";

		/** ユーザーコード不正時　次ダイアログメッセージID */
		private String mNextRestrictMsgId = null;
		/** ダイアログ表示時　ブザーON */
		private boolean mDialogBuzzer = false;

		/** デフォルト制限情報「なし」 */
		private AuthRestriction mAuthRestriction = null;

		/**
		 * Dialog activity whose request started this check; onPostExecute finishes it.
		 */
		private AuthRestrictDialogActivity mAuthRestrictDialogActivity = null;

		/**
		 * Set by cancel(boolean, boolean); onPostExecute then returns at once.
		 */
		private boolean mIsShutdownReady = false;

		public FaxGetRestrictTask() {
			super();
		}

		public FaxGetRestrictTask(AuthRestrictDialogActivity authRestrictDialogActivity) {
			super();
			mAuthRestrictDialogActivity = authRestrictDialogActivity;
		}

		/**
		 * デフォルト制限情報をセットする。
		 *
		 * @param authRestriction セットする制限情報
		 */
		public void setAuthRestriction(GetAuthRestrictionResponseBody authRestriction) {
			// A startup restriction given here is used without a fetch.
			mAuthRestriction = new AuthRestriction();
			FunctionMessageDispatcher.setAuthRestrictionByResponse(mAuthRestriction, authRestriction);
		}

		/**
		 * Works out which restriction case applies: it uses the restriction from
		 * setAuthRestriction or the cached one, or fetches it, resolves each panel id to a device
		 * type, and maps the devices and the login error to a CASE code. null means cancelled or a
		 * request error.
		 */
		@Override
		protected Integer doInBackground(String... params) {
			Log.i("KF:AC:MainAct", "FaxGetRestrictTask.doInBackground():");

			AuthRestriction authRes = null;
			Integer resultCaseNo = 0;
			int restCnt = 0;

			List<String> panelIds = null;
			HashMap<String, String> panelMap = null;

			// Passing a user code marks this as a user-code check.
			mAuthSettingDataHolder.setUserCodeAuth( (params[0] != null) );
			mAuthSettingDataHolder.mAuthDeviceDispInfo = false;

			// デフォルトに設定されたユーザが居るか
			if ((mAuthRestriction != null)) {
				// リスナーインスタンスがユーザ設定情報を保持していたら、使う。
				mAuthSettingDataHolder.setAuthRestriction(mAuthRestriction);
				// A cached restriction is reused only when no user code is given.
				authRes = mAuthRestriction;
			} else if ((mAuthSettingDataHolder.getAuthRestriction() != null) && (params[0] == null)) {
				// 既に取得済みであれば、保持しているものを使う。
				authRes = mAuthSettingDataHolder.getAuthRestriction();
			}

			// A fetch happens when nothing is known or login is not permitted.
			if (authRes == null || !authRes.getLoginPermission()) {
				// 情報を持っていない、またはログイン許可がない場合は取得に行く

				// 認証制限情報取得
				for (int i = 0; i < 100; i++) {
					// Up to 100 attempts. Each checks cancellation, fetches when needed, and
					// retries after 100 ms if nothing came back.
					if (isCancelled()) {
						return null;
					}

					try {
						if (authRes == null) {
							authRes = mApplication.getFaxService().getFaxAuth(params[0]);
						}
					} catch (InvalidResponseException e) {
						e.printStackTrace();
						return null;
					}
					if (authRes != null) {
						// ログイン許可が取れない場合はパネルID情報を元に設定情報を更新する
						if (!authRes.getLoginPermission()) {
							// 制限パネルID取得
							panelIds = authRes.getRestrictionPanelId();
							// A refusal without any panel id is a failure case.
							if (panelIds.isEmpty()) {
								resultCaseNo = CASE_RESTRICTION_FAIL;
								return resultCaseNo;
							}
							panelMap = new HashMap<String, String>();

							for (String panelsInfo : panelIds) {
								// Known panel types come from the holder; unknown ones are fetched
								// with up to 100 tries, 100 ms apart.
								String paneltype = mAuthSettingDataHolder.getRestrictAccDeveice(panelsInfo);
								if (paneltype == null) {
									for (int j = 0; j < 100; j++) {
										if (isCancelled()) {
											return null;
										}

										// 制限パネル取得
										try {
											paneltype = mApplication.getFaxService().getFaxRestrictPanel(panelsInfo);
										} catch (InvalidResponseException e) {
											e.printStackTrace();
											return null;
										}
										if (paneltype != null) {
											break;
										}
										try {
											Thread.sleep(100);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
								}
								panelMap.put(panelsInfo, paneltype);
							}

							// A personal_authentication panel discards the restriction, and it is
							// fetched again on the next attempt; any other set of panels ends the
							// loop.
							if (panelMap.containsValue("personal_authentication")) {
								authRes = null;
								try {
									Thread.sleep(100);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							} else {
								break;
							}
						} else {
							break;
						}

					} else {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				// Still null after 100 attempts means no result.
				if (authRes == null) {
					return null;
				}
			}

			// The restriction is cached only for checks without a user code, so code-specific
			// answers do not replace the default.
			if (mAuthSettingDataHolder.getAuthRestriction() == null) {
				if (params[0] == null) {
					// 取得した制限情報を保持
					mAuthSettingDataHolder.setAuthRestriction(authRes);
				}
			}
			mAuthSettingDataHolder.mAuthDeviceDispInfo = authRes.getAuthDeviceDispInfo();
			Log.i("KF:AC:MainAct","FaxGetRestrictTask.doInBackground(): authDeviceDispInfo: " + mAuthSettingDataHolder.mAuthDeviceDispInfo);

			// The auth device display info is posted with the value just read.
			mApplication.getAuthDeviceDispInfo().requestPost(true);

			// Only refused logins are analysed; for each panel the user-code flag, the login error
			// and the device list are updated.
			if (!authRes.getLoginPermission()) {
				for (String id : panelIds) {
					String paneltype = panelMap.get(id);

					if (paneltype == null) {
						continue;
					}

					if (paneltype.equals("user_code_func") || paneltype.equals("user_code")) {
						mAuthSettingDataHolder.setUserCodeAuth(true);
					}

					// A failed login with a user code set chooses the incorrect-code message and
					// stops. A denied login chooses the device or user-code warning. A no-remain
					// error clears the entered code and reposts the display info.
					if (LOGIN_ERROR_REASON_LOGIN_FAILED.equals(authRes.getLoginErrorReason())) {
						// ユーザコード認証エラーの場合
						if (mAuthSettingDataHolder.getUserCode() != null) {
							mNextRestrictMsgId = "msg_scn_input_user_code_incorrect";
							break;
						}
					} else if (LOGIN_ERROR_REASON_PERMISSION_DENIED.equals(authRes.getLoginErrorReason())) {
						// 非登録ユーザ
						if (mAuthSettingDataHolder.getUserCode() == null) {
							mNextRestrictMsgId = "msg_scn_certification_warn_device";
						} else {
							mNextRestrictMsgId = "msg_scn_certification_warn_usercode";
						}
						break;
					} else if (LOGIN_ERROR_REASON_NO_REMAIN.equals(authRes.getLoginErrorReason())) {
						// 残数エラーの場合
						if (mAuthSettingDataHolder.getUserCode() != null) {
							// The buzzer for a no-remain error is skipped during a login-code
							// check.
							if (!mAuthSettingDataHolder.isAuthCheckLoginUserCode) {
								mDialogBuzzer = true;
							}
							mAuthSettingDataHolder.setUserCode(null);
							mApplication.getAuthDeviceDispInfo().requestDelete();
							mApplication.getAuthDeviceDispInfo().requestPost(true);
						}
					}

					// Only devices that have a dialog enter the array.
					if (!isShowDialogDevice(paneltype)) {
						continue;
					}

					mRestrictDeviceArray[restCnt] = paneltype;

					restCnt++;
					// Collection stops at MAX_RESTRICT_DEVICE_NUM devices.
					if (restCnt == AuthSettingDataHolder.MAX_RESTRICT_DEVICE_NUM) break;

					// 制限デバイスの情報を格納
					mAuthSettingDataHolder.setRestrictAccDeveice(id,paneltype);
				}

				// 制限メッセージがある
				if (mNextRestrictMsgId != null) {
					// A pending message has priority over the device cases.
					resultCaseNo = CASE_USER_CODE_INCORRECT;

				// 制限デバイスが１つのみ
				} else if (restCnt == 1) {
					// Exactly one device gives its own case and marks isOnlyOneAuthDevice; an
					// unknown single device gives CASE_RESTRICT_DEVICE.
					if (mRestrictDeviceArray[0].equals("user_code_func")
							|| mRestrictDeviceArray[0].equals("user_code")) {
						// ユーザコード認証
						resultCaseNo = CASE_INPUT_USER_CODE;
						mAuthSettingDataHolder.isOnlyOneAuthDevice = true;
					} else if (mRestrictDeviceArray[0].equals("key_counter_func")
							|| mRestrictDeviceArray[0].equals("key_counter")) {
						// キーカウンタ認証画面
						resultCaseNo = CASE_KEY_COUNTER;
						mAuthSettingDataHolder.isOnlyOneAuthDevice = true;
					} else if (mRestrictDeviceArray[0].equals("key_card_func")
							|| mRestrictDeviceArray[0].equals("key_card")) {
						// キーカード認証画面
						resultCaseNo = CASE_KEY_CARD;
						mAuthSettingDataHolder.isOnlyOneAuthDevice = true;
					} else if (mRestrictDeviceArray[0].equals("coin_box_func")
							|| mRestrictDeviceArray[0].equals("coin_box")) {
						// コインボックス認証
						resultCaseNo = CASE_COIN_BOX;
						mAuthSettingDataHolder.isOnlyOneAuthDevice = true;
					} else {
						// その他の認証画面
						resultCaseNo = CASE_RESTRICT_DEVICE;
					}
				} else if (restCnt > 1) {
					// 制限デバイスが選択可能
					if (mAuthSettingDataHolder.getCurRestrictDevice() != null
							&& mAuthSettingDataHolder.getCurRestrictDevice().equals("user_code_func")) {
						// ユーザコード認証画面
						resultCaseNo = CASE_INPUT_USER_CODE;
					} else if (mAuthSettingDataHolder.getCurRestrictDevice() != null
							&& mAuthSettingDataHolder.getCurRestrictDevice().equals("key_counter_func")) {
						// キーカウンタ認証
						resultCaseNo = CASE_KEY_COUNTER;
					} else if (mAuthSettingDataHolder.getCurRestrictDevice() != null
							&& mAuthSettingDataHolder.getCurRestrictDevice().equals("key_card_func")) {
						// キーカード認証
						resultCaseNo = CASE_KEY_CARD;
					} else if (mAuthSettingDataHolder.getCurRestrictDevice() != null
							&& mAuthSettingDataHolder.getCurRestrictDevice().equals("coin_box_func")) {
						// コインボックス認証
						resultCaseNo = CASE_COIN_BOX;
					} else {
						// 制限デバイス選択
						resultCaseNo = CASE_RESTRICT_DEVICE_SELECT;
					}
				}

			} else {
				// With login permission and a user code, the configuration is loaded for that code
				// if it was reset; a request error returns null.
				if (mAuthSettingDataHolder.getUserCode() != null) {
					if (!mApplication.getConfigurationDataHolder().getInitialized()) {
						FaxService faxService = mApplication.getFaxService();
						Configuration configuration = null;
						// すでに認証に成功しているのでConfigurationが取得できるはず。
						try {
							configuration = faxService.getConfiguration(mApplication.getAuthSettingDataHolder().getUserCode());
						} catch (InvalidResponseException e) {
							e.printStackTrace();
							return null;
						}
						// Configurationデータホルダー初期化
						mApplication.getConfigurationDataHolder().init(faxService, configuration);
					}
				}
			}
			// A permitted login without a user code returns CASE_NO_RESTRICTION.
			return resultCaseNo;
		}

		@Override
		protected void onPostExecute(Integer caseNo) {
			Log.i("KF:AC:MainAct", "FaxGetRestrictTask.onPostExecute():" + caseNo);
			// Nothing runs after a shutdown cancel.
			if (mIsShutdownReady) {
				Log.i("KF:AC:MainAct", "didn't run onPostExecute because of isShutdownReady.");
				return;
			}

			// Users without restriction are forced to CASE_NO_RESTRICTION, including when caseNo
			// was null, so the failure branch below is skipped for them.
			if (AuthSettingDataHolder.getDataAuthState("IS_FAX_AVAILABLE").equals("false")
					|| mAuthSettingDataHolder.isProhibitedAdminUser()
					|| mAuthSettingDataHolder.isMachineAdministrator()) {
				// Faxの認証制限が未設定の場合、機器管理者、機器管理者アクセス禁止ユーザーの場合は、NoRestrictionの処理
				Log.i("KF:AC:MainAct", "FaxGetRestrictTask.onPostExecute():CASE_NO_RESTRICTION");
				caseNo = CASE_NO_RESTRICTION;
			}

			// The buzzer queued by a no-remain error sounds here, on the UI thread.
			if (mDialogBuzzer) {
				// 残数エラー時はブザーを鳴らす
				Buzzer.onBuzzer(1);
				mDialogBuzzer = false;
			}

			// A login-code check ends with this result.
			mAuthSettingDataHolder.isAuthCheckLoginUserCode = false;

			// 制限情報取得失敗
			if (caseNo == null) {
				// Without a result only the machine-settings dialog is hidden; the buttons stay as
				// they were.
				hideChangeMachineSettingDialog();
				return;
			}

			// isAuthCheck tells the dialog that it was opened by a dialog-triggered check.
			boolean isAuthCheck = false;
			if (mAuthRestrictDialogActivity != null) {
				isAuthCheck = true;
			}

			switch (caseNo) {
				// ユーザコード入力画面
				case CASE_INPUT_USER_CODE:
					// Each restriction dialog locks touch without fail-safe until this activity
					// resumes.
					disableTouchDisplay(false);
					showRestrictDialog("user_code_func",isAuthCheck);
					break;

				// ユーザコード不正
				case CASE_USER_CODE_INCORRECT:
					// エラーメッセージを表示
					mAuthSettingDataHolder.setUserCode(null);
					// The incorrect-code dialog clears the entered code and takes the pending
					// message id, which is reset so it is not shown twice.
					disableTouchDisplay(false);
					mApplication.setApliStatus(SimpleFaxApplication.APLI_STATE_ASYNC_DIALOG_AUTHRESTRICT, true);
					Intent authRestrict = new Intent(getApplicationContext(), AuthRestrictDialogActivity.class);
					authRestrict.putExtra("message_id", mNextRestrictMsgId);
					authRestrict.putExtra("auth_checking", isAuthCheck);
					mNextRestrictMsgId = null;
					startActivityForResult(authRestrict, AuthRestrictDialogActivity.REQUEST_CODE_USERCODE_INCORRECT_DIALOG);
					break;

				// 制限デバイスの選択
				case CASE_RESTRICT_DEVICE_SELECT:
					disableTouchDisplay(false);
					showRestrictDeviceSelectDialog(mRestrictDeviceArray, isAuthCheck);
					break;

				// キーカウンタ認証
				case CASE_KEY_COUNTER:
					disableTouchDisplay(false);
					showRestrictDialog("key_counter_func",isAuthCheck);
					break;

				// キーカード認証
				case CASE_KEY_CARD:
					disableTouchDisplay(false);
					showRestrictDialog("key_card_func",isAuthCheck);
					break;

				// コインボックス認証
				case CASE_COIN_BOX:
					disableTouchDisplay(false);
					showRestrictDialog("coin_box_func",isAuthCheck);
					break;

				// A restriction failure drops the cached restriction and then falls through to the
				// no-restriction handling.
				case CASE_RESTRICTION_FAIL:
					// 制限情報取得失敗時は、認証情報を破棄
					mAuthSettingDataHolder.setAuthRestriction(null);
				case CASE_NO_RESTRICTION:
				default:
					// The restriction counts as checked only when auth was checked.
					if (mAuthSettingDataHolder.isAuthChecked) {
						mAuthSettingDataHolder.isAuthRestrictChecked = true;
					}
					break;
			}

			// 認証制限情報取得完了ここに来るまで設定ボタン無効状態を維持
			setSettingButtons(true);
			// The buttons come back on and the machine-settings dialog hides for every non-null
			// result.
			updateSettingButtonsEnabled();
			hideChangeMachineSettingDialog();

			// The dialog activity that asked for the check is finished, without a transition
			// animation unless no restriction was found.
			if (mAuthRestrictDialogActivity != null) {
				if (caseNo != CASE_NO_RESTRICTION) {
					mAuthRestrictDialogActivity.overridePendingTransition(0, 0);
				}
				mAuthRestrictDialogActivity.finish();
			}

		}

		/**
		 * Runs doInBackground on the caller's thread; ReloadTask and FaxRestThread use this
		 * instead of execute.
		 */
		public Integer executeSyncTask(String... params) {
			return doInBackground(params);
		}

		/**
		 * Applies a synchronous result; callers must be on the UI thread.
		 */
		public void postExecute(Integer caseNo) {
			onPostExecute(caseNo);
		}

		/**
		 * Records the shutdown flag before the standard cancel.
		 */
		public void cancel(boolean mayInterruptIfRunning, boolean isShutdownReady) {
			mIsShutdownReady = isShutdownReady;
			cancel(mayInterruptIfRunning);
		}
	}

	/**
	 * Copies auth state and auth setting changes from the fax service into AuthSettingDataHolder
	 * and clears auth state that has become invalid.
	 */
	class FaxAuthEventListenerImpl implements FaxAuthEventListener {
		/**
		 * 認証状態更新リスナーの処理です。<br>
		 * <br>
		 * 各種ステータスの文字列をAuthSettingDataHolderで保持します。<br>
		 */
		@Override
		public void onAuthStateResultChange(LinkedHashMap<String, String> linkData) {
			// 更新があった場合のみ処理する。

			boolean isAuthUpdate = false;

			// A null map is ignored.
			if (linkData != null) {
				Log.i("KF:AC:MainAct", "onAuthStateResultChange start");
				Set<Map.Entry<String, String>> entrySet = linkData.entrySet();
				Iterator<Map.Entry<String, String>> it = entrySet.iterator();

				String beforeValue;
				StringBuffer deviceDispList = new StringBuffer();

				deviceDispList.append("[");
				while (it.hasNext()) {
					Map.Entry<String, String> e = it.next();

					// グローバル変数の中身を修正する。
					beforeValue = AuthSettingDataHolder.getDataAuthState(e.getKey());

					// USER_ID and USER_NAME are masked in the log.
					if (!"USER_ID".equals(e.getKey()) && !"USER_NAME".equals(e.getKey())) {
						deviceDispList.append(e.getKey() + "=" + e.getValue() + ", ");
					} else {
						deviceDispList.append(e.getKey() + "=****, ");
					}

					// isAuthUpdate becomes true at the first value that differs and stays true;
					// for entries A unchanged and B changed, it is true.
					if (!isAuthUpdate) {
						if (beforeValue == null) {
							if (e.getValue() != null) {
								isAuthUpdate = true;
							} else {
								isAuthUpdate = false;
							}
						} else {
							if (!beforeValue.equals(e.getValue())) {
								isAuthUpdate = true;
							} else {
								isAuthUpdate = false;
							}
						}
					}

					// Every entry is stored, changed or not.
					AuthSettingDataHolder.setDataAuthState(e.getKey(), e.getValue());
				}
				deviceDispList.append("]");
				Log.i("KF:AC:MainAct", "onAuthStateResultChange:" + deviceDispList.toString());
				Log.i("KF:AC:MainAct", "onAuthStateResultChange: updated is " + isAuthUpdate);

				// Any change marks auth as unchecked, so the next resume or ready event checks
				// again.
				if (isAuthUpdate) {
					mAuthSettingDataHolder.isAuthUpdated = isAuthUpdate;
					mAuthSettingDataHolder.isAuthChecked = false;

					// 認証が必要な場合のみ保持している認証情報をクリアする
					if ((mApplication.getConfigurationDataHolder().getAuthenticationRequired()) &&
							(!mAuthSettingDataHolder.isAuthRestrictChecked) &&
							(!mAuthSettingDataHolder.isAuthCheckLoginUserCode)) {
						// The cached restriction and code are dropped only when authentication is
						// required and no check is done or pending.
						mAuthSettingDataHolder.isAuthRestrictChecked = false;
						mAuthSettingDataHolder.setAuthRestriction(null);
						mAuthSettingDataHolder.setUserCode(null);
						mAuthSettingDataHolder.setCurRestrictDevice(null);
						mApplication.getAuthDeviceDispInfo().requestDelete();
					}

					// 認証情報が更新された場合、認証制限ダイアログを一旦閉じる
					Activity act = mApplication.getDialogActivity(AuthRestrictDialogActivity.ACTIVITY_NAME);
					if (act != null) {
						// A blank USER_ID while the app is in front means logout; the auth check
						// after logout is then skipped.
						String userName = AuthSettingDataHolder.getDataAuthState("USER_ID");
						// ユーザーが未ログインの状態であれば、ログアウトによる認証チェック不要を記録する
						if ((mApplication.chkApliStatus(SimpleFaxApplication.APLI_STATE_FRONT)) &&
								(userName == null || "".equals(userName))) {
							Log.i("KF:AC:MainAct","onAuthStateResultChange: mNotAuthCheckByLogout set");
							mAuthSettingDataHolder.mNotAuthCheckByLogout = true;
						}

						mAuthSettingDataHolder.isAuthViewShow = false;
						act.finish();
						mApplication.setDialogActivity(AuthRestrictDialogActivity.ACTIVITY_NAME, null);
					}
					// The program cache is cleared because roles may have changed.
					mApplication.getProgramCacheManager().clear();
				}
			}
		}

		/**
		 * 認証設定更新リスナーの処理です。
		 */
		@Override
		public void onAuthSettingResultChange(LinkedHashMap<String, Boolean> linkAuthSetting) {
			boolean isAuthUpdate = false;

			if (linkAuthSetting != null) {
				Log.i("KF:AC:MainAct", "onAuthSettingResultChange start");
				Set<Map.Entry<String, Boolean>> entrySet = linkAuthSetting.entrySet();
				Iterator<Map.Entry<String, Boolean>> it = entrySet.iterator();

				boolean beforeValue;

				Log.i("KF:AC:MainAct", "onAuthSettingResultChange:" + entrySet.toString());

				while (it.hasNext()) {
					Map.Entry<String, Boolean> e = it.next();

					// グローバル変数の中身を修正する。
					beforeValue = AuthSettingDataHolder.getDataAuthSetting(e.getKey());

					if (!isAuthUpdate) {
						// Same sticky change test for boolean settings.
						if (beforeValue != e.getValue().booleanValue()) {
							isAuthUpdate = true;
						} else {
							isAuthUpdate = false;
						}
					}
					AuthSettingDataHolder.setDataAuthSetting(e.getKey(), e.getValue().booleanValue());
				}
				// FAX_AUTH off also turns USER_AUTH off, after the entries are applied.
				if (!AuthSettingDataHolder.getDataAuthSetting("FAX_AUTH")) {
					AuthSettingDataHolder.setDataAuthSetting("USER_AUTH", false);
				}
				Log.i("KF:AC:MainAct", "onAuthSettingResultChange: updated is " + isAuthUpdate);

				if (isAuthUpdate) {
					mAuthSettingDataHolder.isAuthUpdated = isAuthUpdate;
					mAuthSettingDataHolder.isAuthChecked = false;

					// 認証情報が更新された場合、認証制限ダイアログを一旦閉じる
					Activity act = mApplication.getDialogActivity(AuthRestrictDialogActivity.ACTIVITY_NAME);
					if (act != null) {
						mAuthSettingDataHolder.isAuthViewShow = false;
						act.finish();
						mApplication.setDialogActivity(AuthRestrictDialogActivity.ACTIVITY_NAME, null);
					}
				}

			}

		}

	}

    private class SystemRestThread extends Thread {
        /**
         * Opened by cancel; checked before each request.
         */
        private ConditionVariable mCanceled = new ConditionVariable(false);
        /**
         * Opened when the machine status loaded; isSuccess reads it without waiting.
         */
        private ConditionVariable mSuccess = new ConditionVariable(false);

        @Override
        public void run() {
            GetStartUpInfoResponseBody systemStartUp = null;
            // Up to 100 tries, 100 ms apart; an error response stops at once without success.
            for (int i = 0; i < 100; i++) {
                try {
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
            return mSuccess.block(-1L);
        }
    }

    /**
     * Connects the fax service on its own thread: it gets the startup info, adds the attribute
     * listener, loads the configuration and settings, and runs the restriction check.
     */
    private class FaxRestThread extends Thread {
        private FaxGetRestrictTask mRestrictTask;
        private Integer mRestrictResult = null;
        private String mFaxLinkErrorMessage = null;
        private Map<String, String> mFaxLinkAdditionalInfo = null;
        private ConditionVariable mCanceled = new ConditionVariable(false);
        private ConditionVariable mSuccess = new ConditionVariable(false);
        /**
         * Marks a final link error. The init task then shows the link alert instead of a generic
         * failure.
         */
        private ConditionVariable mFaxLinkErrorFailture = new ConditionVariable(false);

        /**
         * The task is stored before start, so run sees it.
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

            // Up to 100 attempts, cancellation checked before each.
            for (int i = 0; i < 100; i++) {
                if (mCanceled.block(-1L)) {
                    return;
                }
                try {
                    // A null startup or listener result is retried after 100 ms.
                    systemStartUp = faxService.getStartUpInfo();
                    if (systemStartUp == null) {
                        sleep(100L);
                        continue;
                    }
                    // Get Current Fax Status and Add Listener
                    AsyncConnectState result = faxService.addFaxServiceAttributeListener(
                            mFaxServiceListener, systemStartUp.getFaxStatus());
                    mApplication.setupSdkVersion(systemStartUp.getSmartSDKVersion());
                    if (result == null) {
                        sleep(100L);
                        continue;
                    }
                    // CONNECTED and not BUSY ends the loop. CONNECTED but BUSY waits, then falls
                    // to the error check and retries.
                    if (result.getState() == AsyncConnectState.STATE.CONNECTED) {
                        if (result.getErrorCode() != AsyncConnectState.ERROR_CODE.BUSY) {
                            // Fax service is connected.
                            break;
                        }
                        sleep(100L);
                    }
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
                        // A prohibited administrator counts as success; the error handling
                        // continues below.
                        mSuccess.open();
                    }

                    if (isFaxLinkError(e)) {
                        message = MainActivity.this.getFaxLinkErrorMessage(e);
                        info = getFaxLinkErrorAdditionalInfo(e);

                        mFaxLinkErrorMessage = message;
                        mFaxLinkAdditionalInfo = info;

                        Log.i("KF:AC:MainAct", "FaxLinkErrorMessage: " + message);

                        // A second link error or a not-usable one sets both success and link
                        // failure, so the init task shows the link alert.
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

                    // HTTP 400, 401 or 403 ends the thread without success; other errors retry
                    // after 100 ms.
                    int httpStatus = e.getStatusCode();
                    switch (httpStatus) {
                        case 400:
                        case 401:
                        case 403:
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

            if (systemStartUp != null) {
                // Use ConfigurationDataHolder
                Configuration config = new Configuration();
                FunctionMessageDispatcher.setConfigurationByResponse(
                        config, systemStartUp.getConfiguration());
                // Configuration and settings are loaded from the startup response. A
                // NullPointerException while loading the settings ends the thread without success.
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

                // The restriction check is skipped under the user-code coop error or when it is
                // already checked.
                if ("msg_fax_coop_notuse_usercode".equals(mApplication
                        .getCurrentImportantMessage())
                        || mAuthSettingDataHolder.isAuthRestrictChecked) {
                    mSuccess.open();
                    return;
                }

                String device = mAuthSettingDataHolder.getCurRestrictDevice();
                // A device other than user code is already chosen, so no check is needed.
                if (device != null && !"user_code_func".equals(device)) {
                    mSuccess.open();
                    return;
                }

                mRestrictTask.setAuthRestriction(systemStartUp.getAuthRestriction());
                // Runs the restriction synchronously here. The init task reads the result after
                // join, and null means no success.
                mRestrictResult = mRestrictTask.executeSyncTask(mAuthSettingDataHolder
                        .getUserCode());
                if (mRestrictResult == null) {
                    return;
                }

                mSuccess.open();
            }
        }

        /**
         * Opens the cancel flag; the loop sees it before its next attempt.
         */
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
		/**
		 * Read on the UI thread inside the posted runnable after being set on the background
		 * thread, hence volatile.
		 */
		volatile Integer restrictResult = null;
        AsyncConnectState addListenerResultCode = null;
        /**
         * Error type passed to setApliError when the listener is disconnected; 4 replaces the
         * default 2 when either thread failed.
         */
        private int addListenerResultType = 2;
        /**
         * Non-null when restoring after a configuration change; the pending job id is then read
         * back.
         */
        private Bundle mSavedInstanceState = null;
        private String mSaveRestrictPanelInfo = null;
        /**
         * A Thread can be started only once, so each task instance comes with its own threads.
         */
        public FaxRestThread mFaxRestThread = new FaxRestThread();
        public SystemRestThread mSystemRestThread = new SystemRestThread();
        /**
         * Set when the panel wait times out; onPostExecute then only marks the init failed.
         */
        private boolean isPanelStateOFF = false;

		// Set by cancel(boolean, boolean); when true, onPostExecute does nothing.
		private boolean mIsShutdownReady = false;

        public FaxServiceInitTask() {
        }

        /**
         * Decodes the saved JSON settings and restores program mode fields from a
         * configuration-change bundle.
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

        /**
         * Explicit settings; program and history restarts pass nulls.
         */
        public FaxServiceInitTask(
                Map<String, Object> jobSetting, Map<String, Object> destSetting) {
            this.jobSetting = jobSetting;
            this.destSetting = destSetting;
        }

        @Override
        protected void onPreExecute() {
            // Clears the machine-settings dialog before a fresh init.
            clearChangeMachineSettingDialog();
        }

        /**
         * Connects to the fax service step by step and loads any requested program or history. It
         * returns a result only for program or history loads; every other ending returns null, and
         * onPostExecute separates them by flags and addListenerResultCode.
         */
        @Override
        protected FaxServiceInitTaskResult doInBackground(Intent... params) {
            Log.i("KF:AC:MainAct", "FaxServiceInitTask.doInBackground():");
            FaxService faxService = mApplication.getFaxService();
            isPanelStateOFF = false;
            // Both failure flags reset, so onResume sees only this run.
            mServiceInitTaskFail = false;
            mReloadTaskFail = false;

            // clear application error
            mApplication.setApliError(SimpleFaxApplication.FAX_MODE_ERROR_NONE);

            // check machine status
            mApplication.checkStatusDisp();

            boolean registResult = false;
            // The auth listener is registered until it succeeds, retrying every 100 ms until
            // cancelled.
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
                // Retries a null result after 100 ms. When not connected, BUSY retries after 100
                // ms, TIMEOUT and NO_ERROR retry at once, and any other error returns null.
                if (addListenerResultCode == null) {
                    sleep(100);
                    continue;
                }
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

            // Waits up to 100 ms per poll for the system connection; a connect error of 1 records
            // a disconnected result and stops.
            while (!mApplication.getSystemEventReceiver().getConnectState()) {
                if (isCancelled()) {
                    return null;
                }
                Log.i("KF:AC:MainAct", "Waiting for connection.");
                if (mApplication.getSystemEventReceiver().getConnectError() == 1) {
                    addListenerResultCode = new AsyncConnectState(false, 1);
                    return null;
                }
                mConnectState.block(100);
            }

            // Wait for Status Panel On
            int retryCount = 0;
            // Waits for the power-mode reply unless the panel state is 0; more than 100 polls of
            // 100 ms set the panel flag and stop.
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

            // A restricted user skips the threads. The foreground notification is still sent, and
            // display info is posted only when it returns 0; the task ends with null either way.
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

            // Fax and system startup run in parallel; both are joined before their results are
            // read.
            mFaxRestThread.start(restrictTask);
            mSystemRestThread.start();

            try {
                mFaxRestThread.join();
                mSystemRestThread.join();
            } catch (InterruptedException e1) {
            }

            // If either thread did not succeed, the result is recorded as disconnected with type
            // 4.
            if (!mFaxRestThread.isSuccess() || !mSystemRestThread.isSuccess()) {
                addListenerResultCode = new AsyncConnectState(false, 1);
                addListenerResultType = 4;
                return null;
            }

            // Start ConfigChangeEvent Receiver
            if (!mConfigChangeEventReceiver.startReceiver()) {
                // The event receivers start only after both threads succeeded.
                Log.i("KF:AC:MainAct", "ConfigChangeEventReceiver start error.");
            }
            Log.i("KF:AC:MainAct", "Regist ConfigChangeEventReceiver");

            restrictResult = mFaxRestThread.getRestrictResult();

            // Start ResetJobSettingEvent Receiver
            mResetJobSettingEventReceiver.startReceiver();
            Log.i("KF:AC:MainAct", "Regist reset receiver");

            // Start AutoResetTimerEvent Receiver
            mResetTimerEventReceiver.startReceiver();
            Log.i("KF:AC:MainAct", "Regist timer receiver");

            // After a final link error, the address book is not cached; with fax available, the
            // auto-reset interval is set from the configuration in seconds.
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

            // The foreground result is stored for onPostExecute; anything but 0 ends the task
            // here.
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

            // A final link error stops before any program or history load.
            if (mFaxRestThread.isFaxLinkErrorFailture()) {
                Log.i("KF:AC:MainAct", "Fax link error failture");
                return null;
            }

            Intent intent = params[0];
            Bundle bundle = intent.getExtras();
            // Before a program load, outdated program addresses are cleared. mCancelProgramNo
            // keeps the number until loadProgram returns a result.
            if (bundle != null && bundle.containsKey("PROGRAM_NO")) {
                removeProgramAddress(this);
                int programNo = intent.getIntExtra("PROGRAM_NO", 0);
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
                // A history recall starts from an empty destination list.
                if (mApplication.getDestinationSettingHolder().getDestinationSetting()
                        .size() > 0) {
                    mApplication.getDestinationSettingHolder().initDestination();
                }
                FaxServiceInitTaskResult ret = loadHistory(param, this);
                bundle.remove("INFO_JOB_DATA");
                return ret;
            }

            // Settings restored from a configuration change are applied only when no program or
            // history was requested.
            if (jobSetting != null) {
                mApplication.getJobSettingHolder().updateSettingData(jobSetting);
            }

            if (destSetting != null) {
                // Update DestinationSettingHolder
                DestinationSetting dest = new DestinationSetting();
                mApplication.getDestinationSettingHolder().
                        getSettingDataFromMap(destSetting, dest, this);
                // Cancellation during the destination conversion skips the update.
                if (isCancelled()) {
                    return null;
                }
                mApplication.getDestinationSettingHolder().updateSettingData(dest, true);
            }

            // After a configuration change, the last job id for the user is restored, so
            // onPostExecute restarts that job.
            if (mSavedInstanceState != null) {
                mApplication.setFaxJobId(mApplication.getFaxService().getLastJobId(
                        mApplication.getAuthSettingDataHolder().getUserCode()));
            }

            Log.i("KF:AC:MainAct", "Finish fax service init task");
            return null;
        }

		/**
		 * Checks the failure cases in order: shutdown, panel timeout, link failure, restricted
		 * user, disconnected listener; each returns early. A normal finish then refreshes the
		 * screen and tells the state machine that boot is complete.
		 */
		@Override
		protected void onPostExecute(FaxServiceInitTaskResult result) {
			Log.i("KF:AC:MainAct", "FaxServiceInitTask.onPostExecute()");
			// Cancelled for shutdown: return immediately.
			if (mIsShutdownReady) {
				// Nothing runs after a shutdown cancel.
				Log.i("KF:AC:MainAct", "didn't run onPostExecute because of isShutdownReady.");
				return;
			}

			// Life and death monitor function of PANEL
			if (result == null && isPanelStateOFF) {
				// The panel timeout marks the init failed, so onResume retries.
				mServiceInitTaskFail = true;
				return;
			}

			// No state change check when offline failover.
			if (mFaxRestThread.isFaxLinkErrorFailture()) {
				// The link alert uses the thread's message id, or the generic connect error if
				// there is none; the service is then marked disconnected.
				String faxLinkMsgId = mFaxRestThread.getFaxLinkErrorMessage();
				Map<String, String> faxLinkAdditionalInfo = mFaxRestThread.getFaxLinkAdditionalInfo();
				synchronized (errorInfoLock) {
					if (faxLinkMsgId == null) {
						faxLinkMsgId = "msg_fax_coop_error_connect";
					}
					Message message = null;
					if (mApplication.checkBuzzerAlertMessage(faxLinkMsgId)) {
						message = new Message(faxLinkMsgId, faxLinkAdditionalInfo, Message.STATE_APP, true);
					} else {
						message = new Message(faxLinkMsgId, faxLinkAdditionalInfo, Message.STATE_APP, false);
					}
					if (mApplication.checkImportantMessage(message)) {
						mApplication.checkDialogDisp(message, SimpleFaxApplication.FAX_APP_STATE);
						mApplication.checkStatusDisp();
						mApplication.setCurrentImportantMessage(null);
					}
				}

				mConnectState.close();
				mServiceInitTaskFail = true;
				return;
			}

			// IS_FAX_AVAILABLE,Authentication for support,You can reduce checking status except for administrator
			if (AuthSettingDataHolder.getDataAuthState("IS_FAX_AVAILABLE").equals("false") || mAuthSettingDataHolder.isProhibitedAdminUser()) {
				// A restricted user gets the permission dialog and the init is marked failed.
				if (!mAuthSettingDataHolder.isMachineAdministrator()) {
					Log.i("KF:AC:MainAct", "Restricted with AuthState.#2");
					mAuthSettingDataHolder.isAuthChecked = true;
					authLimitFaxFunc();
					mServiceInitTaskFail = true;
					return;
				}
			}

			// A disconnected listener result sets the application error from addListenerResultType
			// and stops.
			if (result == null && AsyncConnectState.STATE.DISCONNECTED.equals(addListenerResultCode.getState())) {
				mApplication.setApliError(addListenerResultType);
				mServiceInitTaskFail = true;
				return;
			}

			// onPostExecute is always run with UI thread.
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					// Posted, so the auth check and restriction result run after this method's own
					// updates. The restriction result is applied unless the auth dialog shows;
					// otherwise a saved panel dialog is shown.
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
			// A foreground failure (null, or anything but 0, -4 or -5) shows its error; otherwise
			// a program or history warning dialog is shown. A warning keeps a pending app reset
			// only for FAX_DIALOG_ERROR.
			if (result_num == null
					|| (!(result_num == 0) && !(result_num == -4)
							&& !(result_num == -5))) {
				mApplication.showNotifyForegroundAppActErrorMessage(result_num);
			} else {
				if (result != null && result.displayDialogType != 0) {
					FaxViewDialog d = FaxViewDialog.getInstance();
					d.show(result.displayDialogType);
					d.setListener(null);
					if (result.displayDialogType != FaxViewDialog.FAX_DIALOG_ERROR) {
						mAppResetFlag = false;
					}
				}
			}

			// update program name for listed
			if (result != null && result.programParams != null) {
				// A loaded program, or one saved across a configuration change, enters program
				// mode and cancels a pending app reset so the program settings remain.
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
			// Loading is complete, so a reset that was waiting for the task can run now.
			mLoaded = true;

			appResetFromFaxServiceAttributeUpdate();

			// A restored job id restarts the job; otherwise a pending job-setting reset uses the
			// configuration's reset flag.
			mApplication.getStateMachine().procFaxEvent(FaxStateMachine.FaxEvent.ACTIVITY_BOOT_COMPLETED);
            Log.i("JobId", "onPostExecute" + mApplication.getFaxJobId());
			if (mApplication.getFaxJobId() != null) {
				mApplication.getStateMachine().procFaxEvent(FaxStateMachine.FaxEvent.REQUEST_JOB_START, Integer.valueOf(2));
			} else if (mApplication.getInitJobSettingFlag()) {
				ConfigurationDataHolder config = mApplication.getConfigurationDataHolder();
				if (config != null) {
					MainActivity.this.initSetting(config.getResetJobSettings());
				}
				mApplication.initJobSetting();
			}

			// A dialog code saved before the init is shown now; onCreate set it to 0.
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
		 * Reads a saved program and applies its settings, caching programs with fewer than 150
		 * destinations. It returns a result with the dialog code and parameters, or null when
		 * cancelled.
		 */
		private FaxServiceInitTaskResult loadProgram(int programNo, AsyncTask<?, ?, ?> task) {
			Log.i("KF:AC:MainAct", "Load program");
			FaxServiceInitTaskResult result;
			Bundle programParams;
			try {
				ProgramInfoManager piManager = mApplication.getProgramInfoManager();
				piManager.open();
				// The program store closes even when reading fails.
				try {
					programParams = piManager.getParams(programNo);
				} finally {
					piManager.close();
				}
				// Missing parameters or job data go to the error dialog through
				// ProgramInfoException.
				if (programParams == null) {
					throw new ProgramInfoException(-99, "Can't get program params");
				}
				String programName = programParams.getString("INFO_NAME");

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
				// The address book generation is stored with the cache entry and used when the
				// cache is refreshed.
				String generationNum = mApplication.getAddressStatusDataHolder().getGenerationNum();

				// destination information
				String strDestSetting = programParams.getString("INFO_ADDRESS");
				// Without INFO_ADDRESS, retDestSetting stays false, so even a program whose job
				// settings loaded shows the address warning.
				if (strDestSetting != null) {
					Map<String, Object> destSetting = GenericJsonDecoder.decodeToMap(strDestSetting);
					DestinationSetting dest = new DestinationSetting();
					retDestSetting = mApplication.getDestinationSettingHolder().getSettingDataFromMap(destSetting, dest, task);

					// If Canceled 
					if (task.isCancelled()) {
						return null;
					}

					// Records whether the stored map converted completely; a cache entry made from
					// a partial conversion later counts as a destination failure.
					boolean useCacheDestination = retDestSetting;
					retDestSetting &= mApplication.getDestinationSettingHolder().updateSettingData(dest, false);
					int destNum = mApplication.getDestinationSettingHolder().getDestinationNum();

					// create programCache.
					if (destNum < 150) {
						// Example: 149 destinations are cached, and 150 are not.
						Log.i("KF:AC:MainAct", "Cache program");
						DestinationSetting cacheSetting = new DestinationSetting();

						copyDestinationSetting(dest, cacheSetting);

						ProgramCache program = new ProgramCache(programName, generationNum, jobSetting, cacheSetting, useCacheDestination);
						mApplication.getProgramCacheManager().set(programNo, program);
					}
				}

				// The same warning choice as loadHistory, using the program dialog codes.
				if (!retJobSetting && !retDestSetting) {
					dialogType = FaxViewDialog.PROGRAM_DIALOG_CANT_CALL_SOME_ADDRESS_AND_SETTING;
				} else if (!retJobSetting) {
					dialogType = FaxViewDialog.PROGRAM_DIALOG_CANT_CALL_SOME_SETTING;
				} else if (!retDestSetting) {
					dialogType = FaxViewDialog.PROGRAM_DIALOG_CANT_CALL_SOME_ADDRESS;
				}
				if (dialogType != 0) {
					Buzzer.onBuzzer(1);
				}
				Log.i("KF:AC:MainAct", "Load program Success");
				result = new FaxServiceInitTaskResult(dialogType, programNo, programParams);
			} catch (ProgramInfoException e) {
				// Any program store error sounds the error buzzer and gives the generic error
				// dialog.
				Buzzer.onBuzzer(1);
				e.printStackTrace();
				Log.i("KF:AC:MainAct", "Load program Failure");
				result = new FaxServiceInitTaskResult(FaxViewDialog.FAX_DIALOG_ERROR, 0, null);
			}
			return result;
		}

		/**
		 * An interrupt is logged and ignored, so waits continue.
		 */
		private void sleep(long time) {
			try {
				Thread.sleep(time);
			} catch (InterruptedException e) {
				Log.w("KF:AC:MainAct", "", e);
			}
		}

		@Override
		protected void onCancelled() {
			Log.i("KF:AC:MainAct", "FaxServiceInitTask.onCancelled()");
			super.onCancelled();
			// Cancellation stops both threads and leaves program mode.
			mFaxRestThread.cancel();
			mSystemRestThread.cancel();

			clearProgramMode();
		}

		/**
		 * Records the shutdown flag before the standard cancel.
		 */
		public void cancel(boolean mayInterruptIfRunning, boolean isShutdownReady) {
			this.mIsShutdownReady = isShutdownReady;
			cancel(mayInterruptIfRunning);
		}
    }

	class ResetJobSettingEventListenerImpl implements ResetJobSettingEventListener {

		/**
		 * Message ids of the auth restriction dialogs; only a dialog showing one of these is
		 * closed and rechecked on a login, logout or charge change.
		 */
		private final List<String> authRestrictDialogMessage = Arrays.asList("msg_scn_set_key_counter_func", "msg_scn_set_key_counter",
																			 "msg_scn_set_key_card_func", "msg_scn_set_key_card",
																			 "msg_scn_put_fee_coin_box_func", "msg_scn_put_fee_coin_box",
																			 "msg_scn_restrict_device_select",
																			 "msg_scn_input_user_code_func", "msg_scn_input_user_code", "msg_scn_input_user_code_incorrect",
																			 "msg_scn_certification_warn_usercode", "msg_scn_certification_warn_device");

		@Override
		public void onResetJobSeetingEvent(String eventType, String resetReason) {

			// Decides from the reset reason and the auth state whether to close the auth dialog,
			// reset or recheck auth, or only reset the app.
			if ("reset_job_setting_event".equals(eventType)) {
				Log.i("KF:AC:MainAct", "onResetJobSeetingEvent():RESET_JOB_SETTING_EVENT");

				boolean resetAuth = false;
				boolean recheckAuth = false;
				boolean closeAuthDialog = false;
				// The open auth restriction dialog, if any.
				AuthRestrictDialogActivity authActivity = (AuthRestrictDialogActivity)mApplication.getDialogActivity(AuthRestrictDialogActivity.ACTIVITY_NAME);

				// On login or logout, with nothing checked, the dialog is closed (SDK 2.12 or
				// later) or auth is reset. With a check done and no user code, the same choice
				// applies. With a user code, login only resets the app and logout returns early.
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
								// Logout with a user code only reposts the display info if the app
								// is in front.
								Log.i("KF:AC:MainAct", "onResetJobSeetingEvent(): skip resetting (LOGIN/LOGOUT + usercode)");
								if (mApplication.chkApliStatus(SimpleFaxApplication.APLI_STATE_FRONT)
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
					// A charge-unit change with a user code rechecks, and reset applies when no
					// code is held. With nothing checked, the dialog is closed if shown; otherwise
					// the event is ignored.
					if (mAuthSettingDataHolder.isAuthRestrictChecked) {
						// auth checked
						if (mAuthSettingDataHolder.getUserCode() != null) {
							// active authentication (usercode -> usercode)
							if (mApplication.chkApliStatus(SimpleFaxApplication.APLI_STATE_FRONT)) {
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
					// A null reason resets auth; any other unknown reason only resets the app.
					resetAuth = true;
				} else {
					resetAuth = false;
				}

				if (closeAuthDialog) {
					Log.i("KF:AC:MainAct", "onResetJobSeetingEvent(): close auth dialog");
					// The restriction is dropped and the dialog slot released. In front, a new
					// check receives the activity and finishes it; otherwise the dialog is
					// finished here.
					mAuthSettingDataHolder.setAuthRestriction(null);
					mApplication.setApliStatus(SimpleFaxApplication.APLI_STATE_ASYNC_DIALOG_AUTHRESTRICT, false);
					
					mApplication.setDialogActivity(AuthRestrictDialogActivity.ACTIVITY_NAME, null);
					if (mApplication.chkApliStatus(SimpleFaxApplication.APLI_STATE_FRONT)) {
						// background app
						authRestrictFaxFunc(true, authActivity);
					} else {
						// foreground app
						authActivity.finish();
					}

				} else {
					if (resetAuth) {
						Log.i("KF:AC:MainAct", "onResetJobSeetingEvent(): auth reset");
						// The reset runs in IDLE and is otherwise reserved for onChangeAplState;
						// the check repeats only in front and without the user-code coop error.
						if (FaxStateMachine.State.IDLE.equals(mApplication.getStateMachine().getAplState())) {
							mAuthSettingDataHolder.setAuthRestriction(null);
							if (!"msg_fax_coop_notuse_usercode".equals(mApplication.getCurrentImportantMessage())
									&& mApplication.chkApliStatus(SimpleFaxApplication.APLI_STATE_FRONT)) {
								resetAuthRestrictFaxFunc(true);
							} else {
								resetAuthRestrictFaxFunc(false);
							}
						} else {
							mReserveRestAuthRestrictFaxFuncFlag = true;
						}
					} else if (recheckAuth) {
						// A recheck is handled the same way and returns without an app reset.
						Log.i("KF:AC:MainAct", "onResetJobSeetingEvent(): auth recheck");
						if (FaxStateMachine.State.IDLE.equals(mApplication.getStateMachine().getAplState())) {
							mAuthSettingDataHolder.setAuthRestriction(null);
							if (!"msg_fax_coop_notuse_usercode".equals(mApplication.getCurrentImportantMessage())
									&& mApplication.chkApliStatus(SimpleFaxApplication.APLI_STATE_FRONT)) {
								recheckAuthRestrictFaxFunc(true);
							} else {
								recheckAuthRestrictFaxFunc(false);
							}
						} else {
							mReserveRecheckAuthRestrictFaxFuncFlag = true;
						}
						return;
					}
					// Every path that reaches here requests an app reset, which runs now or once
					// the tasks finish.
					mAppResetFlag = true;
					appResetFromFaxServiceAttributeUpdate();
				}
			}
		}

	}

	/**
	 * Receives fax service attribute events on the listener thread; UI work is posted through
	 * runOnUiThread.
	 */
	class FaxServiceAttributeListenerImpl implements FaxServiceAttributeListener {

		@Override
		public void attributeUpdate(final FaxServiceAttributeEvent event) {

			// Remaining memory is stored and the scan dialog's memory display updated.
			FaxServiceRemainingMemory memory = (FaxServiceRemainingMemory) event.getAttributes().get(
					FaxServiceRemainingMemory.class);
			if (memory != null) {
				mApplication.setMemory(memory.getRemainingMemory());

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mApplication.getStateMachine().updateScanDialogMemory();
					}
				});
			}

			// State and reasons are stored here on the listener thread; the UI reads them later.
			mFaxState = (FaxServiceState) event.getAttributes().get(FaxServiceState.class);
			final FaxServiceStateReasons stateReasons = (FaxServiceStateReasons) event.getAttributes().get(
					FaxServiceStateReasons.class);
			final FaxPrintStatusReasons printStatusReasons = (FaxPrintStatusReasons) event.getAttributes().get(
					FaxPrintStatusReasons.class);
			final FaxServiceOccuredErrorLevel errorLevel = (FaxServiceOccuredErrorLevel) event.getAttributes().get(
					FaxServiceOccuredErrorLevel.class);
			mFaxStateReasonsSet = stateReasons != null ? stateReasons.getReasons() : null;

			if (mFaxState != null) {

				// IDLE makes the service ready; MAINTENANCE, PROCESSING, STOPPED and UNKNOWN make
				// it not ready. Any other value leaves it unchanged.
				switch (mFaxState) {
				case IDLE:
					mServiceReady = true;
					break;

				case MAINTENANCE:
				case PROCESSING:
				case STOPPED:
				case UNKNOWN:
					mServiceReady = false;
					break;

				default:
					break;
				}

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateOptionMenu();
					}
				});
			}

			// A reset waiting for the service may run on this event.
			appResetFromFaxServiceAttributeUpdate();

			// Alert
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					// An error reason queues the alert until the app is in front. Without an error
					// or hold reason, queued alerts are dropped and a showing alert is hidden; a
					// hold reason keeps both.
					String dialogReason = getDisplayAlertDialogReason(errorLevel, stateReasons, printStatusReasons);

					if(null != dialogReason){
						Log.i("KF:AC:MainAct", "errorLevel:" + errorLevel.toString());
						final String state = (mFaxState != null) ? mFaxState.toString() : "";
						Runnable r = new Runnable() {
							@Override
							public void run() {
								mApplication.displayAlertDialog("FAX", state, dialogReason);
							}
						};
						/* エラーが発生したらダイアログを表示する。 */
						mApplication.addNotifyForegroundApp(r);
					}else if (null == getHoldAlertDialogReason(stateReasons)) {
						mApplication.clearNotifyForegroundApp();

						// ダイアログ表示中ならダイアログを閉じる
						if (mApplication.isDisplayAlertDialog()) {
							mApplication.hideAlertDialog("FAX", mApplication.getBackFromLegacyAcvitityName());
						}
					}
					
					mStateReasons = stateReasons;
					mErrorLevel = errorLevel;
				}
			});
			
			// サービスの状態に合わせて認証制限・ボタン・タイマーを更新
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The first ready event after an auth change runs the permission check if the
					// app is in front; otherwise the buttons are refreshed. The timer follows the
					// state, and readiness completes a fast boot.
					if(mServiceReady == true && mAuthSettingDataHolder.isAuthChecked == false &&
							!(FaxStateMachine.State.INITIAL.equals(mApplication.getStateMachine().getAplState()))){
						if(mApplication.chkApliStatus(SimpleFaxApplication.APLI_STATE_FRONT)){
							mAuthSettingDataHolder.isAuthChecked = true;
							authLimitFaxFunc();
						}
					}else{
						// ボタンの有効無効を設定
						updateSettingButtonsEnabled();
					}
				
					updateTimer();
					
					// サービス準備完了で高速起動を終了
					if(mServiceReady == true){
						endFastboot(FastbootState.READY);
					}
				}
			});

			// ジョブ実行中、または初期化失敗後のリンクエラー表示中はメッセージを更新しない
			FaxStateMachine.State state = mApplication.getStateMachine().getAplState();
			// A link error dialog left by a failed init or reload is kept by skipping message
			// updates, as are INITIAL and a running job.
			FaxDialogActivity act = (FaxDialogActivity) mApplication.getDialogActivity(FaxDialogActivity.ACTIVITY_NAME);
			boolean isLinkError = false;

			if(act != null && act.getMessage() != null){
				isLinkError = isFaxLinkErrorMessage(act.getMessage().getMessage());
			}
			
			if (!FaxStateMachine.State.INITIAL.equals(state) &&
				!mApplication.isFaxJobAlive() && !(mServiceInitTaskFail && isLinkError) &&
				!(mReloadTaskFail && isLinkError)) {
				synchronized (errorInfoLock) {

					final FaxStatusDetails statusDetails = (FaxStatusDetails) event.getAttributes().get(
							FaxStatusDetails.class);
					// Slot 0 holds low-priority, slot 1 supplemental and slot 2 important
					// messages.
					Message[] messageList = {
						null,	// LowPriorityMessage
						null,	// SupplementalMessage
						null,	// ImportantMessage
					};
					// The previous important message is kept so it can be restored below.
					Message preImportantMessage = null;
					if (mApplication.getCurrentImportantMessage() != null) {
						preImportantMessage = mApplication.getMessageList()[2];
					}
	
					// The first important and first supplemental details take their slots; all
					// others go to slot 0, where the last one wins. No details clears the stored
					// messages.
					if (statusDetails != null) {
						for (StatusDetail detail : statusDetails) {
							if (detail != null) {
								Message message = new Message(detail.getMessage(), detail.getAdditionalInfo(), Message.STATE_APP);
								if (null == messageList[2] && mApplication.checkImportantMessage(message)) {
									messageList[2] = message;
								} else if (null == messageList[1] && mApplication.checkSupplementalMessage(message)) {
									messageList[1] = message;
								} else {
									messageList[0] = message;
								}
							}
						}
					} else {
	
						mApplication.setCurrentImportantMessage(null);
						mApplication.setImportantError(0);
						mApplication.setCurrentSupplementalMessage(null);
						mApplication.setSupplementalError(0);
					}
	
					// 処理中・停止中で重要メッセージが無い場合は処理中メッセージを設定
					if (mFaxState != null
							&& (mFaxState.equals(FaxServiceState.PROCESSING) || mFaxState.equals(FaxServiceState.STOPPED)) 
							&& messageList[2] == null) {
						// PROCESSING or STOPPED without an important message shows the processing
						// message.
						Message message = new Message("msg_fax_processing", null, Message.STATE_APP);
						mApplication.checkImportantMessage(message);
						messageList[2] = message;
					}
	
					// A low-priority important message turns on the important-message buzzer flag.
					if (messageList[2] != null) {
						if (mApplication.checkLowPriorityMessage(messageList[2].getMessage())) {
							mApplication.setImportantMessageBuzzer(true);
						}
					}
	
					// The dialog is updated when an important message exists or an app message
					// dialog is showing.
					if (messageList[2] != null || mApplication.chkApliStatus(SimpleFaxApplication.APLI_STATE_ASYNC_DIALOG_APP_MESSAGE)) {
						mApplication.checkDialogDisp(messageList[2], SimpleFaxApplication.FAX_APP_STATE);
					}
	
					mApplication.setPopupMessage(messageList[1], false);
	
					// The previous important message is restored when the new one is low priority,
					// or when there is none and the previous one was a job message.
					if(preImportantMessage != null && (messageList[2] != null &&
						mApplication.checkLowPriorityMessage(messageList[2].getMessage()) ||
						(messageList[2] == null && preImportantMessage.getState() == Message.STATE_JOB))
					) {
						mApplication.checkImportantMessage(preImportantMessage);
						messageList[2] = preImportantMessage;
					}
	
					mApplication.setMessageList(messageList);
	
					// The status display is rebuilt from the new list while errorInfoLock is still
					// held.
					mApplication.checkStatusDisp();
				}
				
			}
		}
	}
}
