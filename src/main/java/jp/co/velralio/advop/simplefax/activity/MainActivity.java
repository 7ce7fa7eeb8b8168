package jp.co.velralio.advop.simplefax.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.ConditionVariable;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;
import jp.co.velralio.advop.simplefax.application.AuthSettingDataHolder;
import jp.co.velralio.advop.simplefax.application.MenuManager;
import jp.co.velralio.advop.simplefax.application.SimpleFaxApplication;
import jp.co.velralio.advop.simplefax.view.FaxViewFlowDestinationCtl;
import jp.co.velralio.advop.ssdk.function.common.impl.AutoResetTimerEventListener;
import jp.co.velralio.advop.ssdk.function.common.impl.ConfigChangeEventListener;
import jp.co.velralio.advop.ssdk.function.common.impl.ConfigChangeEventReceiver;
import jp.co.velralio.advop.ssdk.function.common.impl.ResetJobSettingEventReceiver;
import jp.co.velralio.advop.ssdk.function.common.impl.ResetTimerEventReceiver;
import jp.co.velralio.advop.ssdk.function.common.impl.SystemEventListener;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServiceOccuredErrorLevel;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServiceState;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServiceStateReason;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServiceStateReasons;
import jp.co.velralio.advop.ssdk.function.fax.event.FaxAuthEventListener;
import jp.co.velralio.advop.ssdk.function.fax.event.FaxServiceAttributeListener;

/**
 * Main activity of the simple fax application.
 */
public class MainActivity extends AbstractActivity {

	/** Request code for selecting an address book entry */
	public static final int REQUEST_CODE_SELECT_ADDRESSBOOK_ENTRY = 1000;

	/** Request code for selecting an entry tab */
	public static final int REQUEST_CODE_SELECT_ENTRY_TAB = 3000;

	/** Request code for calling a program */
	public static final int REQUEST_CODE_PROGRAM = 9000;

	public static final String ACTION_DISPLAY_HOME = "jp.co.velralio.advop.monitorservice.ACTION_DISPLAY_HOME";

	/**
	 * Qualified with this class's full name, but moving or renaming the class leaves the key
	 * unchanged.
	 */
	public static final String TOUCHABLE_DISPLAY = "jp.co.velralio.advop.simplefax.activity.MainActivity.touchableDisplay";

	/**
	 * Upper and lower case forms of the same word, so changing one without the other makes them
	 * differ.
	 */
	public static final String APP_TYPE = "FAX";

	public static final String APP_TYPE_LOWER = "fax";

	/**
	 * The three shift-mode clear codes are distinct values from 1 to 3, so they stay
	 * distinguishable when held in an int.
	 */
	public static final int FCNC_SHIFT_MODE_CLEAR_EVENT = 1;

	public static final int FCNC_SHIFT_MODE_CLEAR_STATE = 2;

	public static final int FCNC_SHIFT_MODE_CLEAR_RESET = 3;

	/**
	 * A single monitor shared by every instance and by any class that can reach it, since the
	 * field is public and static.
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
			// Double-brace initialisation builds an anonymous HashSet subclass. Membership is an
			// exact, case-sensitive string match.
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
			// No code here also appears in the set above, so a code falls in at most one group. A
			// code in neither set belongs to no group.
			add("msg_fax_coop_error_connect");
			add("msg_fax_coop_error_cert");
			add("msg_fax_coop_error_transfer");
			add("msg_fax_coop_error_compo");
			add("msg_fax_coop_error_busy");
		}
	};

	private static final long TOUCH_LOCK_TIMEOUT = 2000;

	/**
	 * Holds every FastbootState constant, so a set containing all of these has passed through each
	 * state. A constant added to the enum must also be added here, or it is never required.
	 */
	private static final EnumSet<FastbootState> FASTBOOTSTATE_END =
	        EnumSet.of(FastbootState.FASTBOOT,
	        FastbootState.CONNECTED,
	        FastbootState.READY);

	/**
	 * Declared after its first use above, which Java allows for a nested enum type.
	 */
	private enum FastbootState {
		FASTBOOT, CONNECTED, READY;
	}

	private FrameLayout mWindowDark;
	private TextView mTextAppTitle;
	private TextView mTextProgramTitle;
	private RelativeLayout mRootLayout;
	/**
	 * These are blank final fields, as is mMenuManager. Java requires each constructor to assign
	 * them exactly once, and they cannot change afterwards.
	 */
	private final int SETTING_DIALOG_WIDTH;
	private final int OTHER_SETTING_DIALOG_WIDTH;

	private RelativeLayout mButtonDestinationAdd;

	private RelativeLayout mButtonDestinationApend;

	private RelativeLayout mButtonJobStart;

	private RelativeLayout mButtonReset;

	private TextView mTextReset;

	private RelativeLayout mButtonOtherSetting;

	private Button mButtonResolution;

	private Button mButtonDensity;

	private Button mButtonOriginalSide;

	private View mButtonResolutionLayout;

	private View mButtonDensityLayout;

	private View mButtonOriginalSideLayout;

	private RelativeLayout mImageStartKeyEffectLayout;

	private ImageView mImageStartKeyEffect;

	private ImageView mImageJobStart;

	private ImageView mImageAppTitle;

	private ImageView mImageProgramIcon;

	private FaxViewFlowDestinationCtl destinationCtl;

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
	private SimpleFaxApplication mApplication;
	private FaxServiceState mFaxState;
	private Set<FaxServiceStateReason> mFaxStateReasonsSet;
	/** ServiceAttribute */
	private FaxServiceStateReasons mStateReasons;
	private FaxServiceOccuredErrorLevel mErrorLevel;
	/**
	 * Volatile makes a write from one thread visible to readers on other threads, but a read
	 * followed by a write is still not atomic.
	 */
	private volatile boolean mServiceReady;
	private final MenuManager mMenuManager;
	private Handler mHandler;

	private boolean mStartButtonEnabled;

	private int mRequestProgramNo;
	private boolean mRequestCallProgram;
	private boolean mRequestAuthRestrict;

	private boolean mRequestServiceInitTask;

	private String mRequestHistoryJobSetting;

	private boolean mAppResetFlag;

	boolean mReserveRestAuthRestrictFaxFuncFlag;

	boolean mReserveRecheckAuthRestrictFaxFuncFlag;

	private boolean mIsTouchable;

	private long mTouchLockTime;

	private boolean mFaleSafe;

	private FaxAuthEventListener mFaxAuthEventListener;
	private Context context;

	private ConditionVariable mConnectState;

	private boolean mLoaded;

	private int mSaveProgramNo;

	private String mSaveProgramName;

	private int mCancelProgramNo;

	private int mOfflineExCount;

	private boolean mReserveReloadTaskFlag;

	private boolean mIsShowPleaseWait;

	private BroadcastReceiver mReceiver;

	private int mPowerMode;

	private int mOfflineMode;

	private int mFcncShiftModeClearReset;

	/**
	 * Blank finals like the dialog widths, so each constructor must assign them once.
	 */
	private final String DATA;
	private final String ADDRESS;

	private final String PROGRAMNO;
	private final String PROGRAMNAME;

	private boolean mPanelStateToON;

	private ReloadTask mReloadTask;
	private FaxGetRestrictTask mFaxGetRestrictTask;
	private boolean mServiceInitTaskFail;
	private boolean mReloadTaskFail;
	private FaxServiceInitTask mFaxServiceInitTask;

	private boolean mSettingButtonsEnabled;

	// SystemEventListener
	private SystemEventListener mSystemEventListener;

	private AuthSettingDataHolder mAuthSettingDataHolder;

	private Set<FastbootState> mFastbootState;

	private boolean mIsNotifyAppStart;


}
