package jp.co.velralio.advop.simplefax.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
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

import jp.co.velralio.advop.simplefax.R;
import jp.co.velralio.advop.simplefax.application.AuthSettingDataHolder;
import jp.co.velralio.advop.simplefax.application.Buzzer;
import jp.co.velralio.advop.simplefax.application.FaxStateMachine;
import jp.co.velralio.advop.simplefax.application.ImageResource;
import jp.co.velralio.advop.simplefax.application.MenuManager;
import jp.co.velralio.advop.simplefax.application.SimpleFaxApplication;
import jp.co.velralio.advop.simplefax.view.FaxViewFlowDensity;
import jp.co.velralio.advop.simplefax.view.FaxViewFlowDocSettings;
import jp.co.velralio.advop.simplefax.view.FaxViewFlowOther;
import jp.co.velralio.advop.simplefax.view.FaxViewFlowResolution;
import jp.co.velralio.advop.ssdk.function.common.impl.AutoResetTimer;
import jp.co.velralio.advop.ssdk.function.common.impl.AutoResetTimerEventListener;
import jp.co.velralio.advop.ssdk.function.common.impl.ConfigChangeEventListener;
import jp.co.velralio.advop.ssdk.function.common.impl.ConfigChangeEventReceiver;
import jp.co.velralio.advop.ssdk.function.common.impl.ResetJobSettingEventReceiver;
import jp.co.velralio.advop.ssdk.function.common.impl.ResetTimerEventListener;
import jp.co.velralio.advop.ssdk.function.common.impl.ResetTimerEventReceiver;
import jp.co.velralio.advop.ssdk.function.common.impl.SystemEventListener;
import jp.co.velralio.advop.ssdk.function.fax.event.FaxAuthEventListener;
import jp.co.velralio.advop.ssdk.function.fax.event.FaxServiceAttributeListener;

/**
 * This is the main fax screen. It holds the setting buttons, destination entry, start and reset,
 * and it starts the fax service initialisation.
 */
public class MainActivity extends AbstractActivity {

    private RelativeLayout mRootLayout;
	private ImageView mImageAppTitle;
	private TextView mTextAppTitle;
	private ImageView mImageProgramIcon;
	private TextView mTextProgramTitle;
	private TextView mTextReset;
    private Animation mStartKeyAnim;
    private RelativeLayout mImageStartKeyEffectLayout;
    private ImageView mImageStartKeyEffect;

	/**
	 * This is volatile so writes made on other threads are seen by the UI thread.
	 */
	private volatile boolean mServiceReady;
	private BroadcastReceiver mReceiver;

	private Button mButtonOriginalSide;
	private Button mButtonDensity;
	private RelativeLayout mButtonDestinationAdd;
	private RelativeLayout mButtonDestinationApend;
	private RelativeLayout mButtonJobStart;
	private RelativeLayout mButtonReset;
	private RelativeLayout mButtonOtherSetting;
	private Button mButtonResolution;
	private ImageView mImageJobStart;
	private FrameLayout mWindowDark;

	/* Fax Service */
	private FaxServiceAttributeListener mFaxServiceListener;
	private FaxServiceInitTask mFaxServiceInitTask;

	private FaxGetRestrictTask mFaxGetRestrictTask;
	private ReloadTask mReloadTask;
	private Context context;

	private View mButtonDensityLayout;
	private View mButtonResolutionLayout;
	private View mButtonOriginalSideLayout;
	private boolean mStartButtonEnabled;

	private final MenuManager mMenuManager;

	private FaxAuthEventListener mFaxAuthEventListener;

	private SimpleFaxApplication mApplication;

	private boolean mRequestCallProgram;

	/**
	 * Zero means no cancelled program is pending.
	 */
	private int mCancelProgramNo;

	/**
	 * These are bit flags. Bit 0x1 is set by the display-home broadcast when shift-mode clear is
	 * configured.
	 */
	private int mFcncShiftModeClearReset;

	private SystemEventListener mSystemEventListener;

	private ResetTimerEventReceiver mResetTimerEventReceiver;
	private AutoResetTimerEventListener mAutoResetTimerListener;

	/** Auth Restrict Fax */
	private AuthSettingDataHolder mAuthSettingDataHolder;

	private ConfigChangeEventReceiver mConfigChangeEventReceiver;
	private ConfigChangeEventListener mConfigChangeEventListener;

	private ResetJobSettingEventReceiver mResetJobSettingEventReceiver;

	/**
	 * This listener follows the reset timer events broadcast to the application.
	 */
	class ResetTimerEventListenerImpl implements ResetTimerEventListener {
		@Override
		public void onResetTimerEvent(String stateStr) {
			AutoResetTimer mResetTimer = mApplication.getAutoResetTimer();
			// A "counting" event restarts the timer only when application status 1 is set or
			// getStopReason reports RESET_TIMER_EVENT. A "not_counting" event always stops it. Any
			// other string is ignored.
			if ("counting".equals(stateStr)) {
				if (mApplication.chkApliStatus(1)
						|| mResetTimer.getStopReason(AutoResetTimer.ResetStopReason.RESET_TIMER_EVENT)) {
					Log.i("KF:AC:MainAct", "onResetTimerEvent: Auto reset timer restart");
					mResetTimer.startTimer(AutoResetTimer.ResetStopReason.RESET_TIMER_EVENT);
				}
			} else if ("not_counting".equals(stateStr)) {
				Log.i("KF:AC:MainAct", "onResetTimerEvent: Auto reset timer stop");
				mResetTimer.stopTimer(AutoResetTimer.ResetStopReason.RESET_TIMER_EVENT);
			}
		}
	}

	/**
	 * This runs when the auto reset timer expires.
	 */
	class AutoResetTimerListenerImpl implements AutoResetTimerEventListener {
		@Override
		public void onAutoResetTimer() {
			Log.i("KF:AC:MainAct", "onAutoResetTimer()");
			closeSettingWindow();
			FaxStateMachine.State aplState = mApplication.getStateMachine().getAplState();
			// In the INITIAL state, an auto reset only closes the setting window. Settings and the
			// auth restriction are reset only in the other states.
			if (!FaxStateMachine.State.INITIAL.equals(aplState)) {
				Log.i("KF:AC:MainAct", "onAutoResetTimer() skip initSetting");
				initSetting();
				// The restriction reset receives the current value of application status 1.
				if (mApplication.chkApliStatus(1)) {
					resetAuthRestrictFaxFunc(true);
				} else {
					resetAuthRestrictFaxFunc(false);
				}
			}
		}
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.i("KF:AC:MainAct", "onCreate");

		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// The window context is also passed to the setting flows opened from the buttons.
		context = getWindow().getContext();

		mApplication = (SimpleFaxApplication) getApplication();
		MainActivity registerdActivity = mApplication.getStateMachine().getMainActivity();
		// Only one MainActivity may be registered with the state machine. A second instance
		// finishes here, before any receiver, listener or timer is set up. Re-creating the same
		// registered instance runs the setup again.
		if ( registerdActivity == null || registerdActivity == this ) {
			mApplication.setApliStatus(1, true);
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

		enableTouchDisplay();
		initialize();

		mImageStartKeyEffectLayout = (RelativeLayout)findViewById(R.id.main_send_blink_layout);
		mImageStartKeyEffect = (ImageView)findViewById(R.id.main_send_blink);
		// The start key effect image stays hidden until the blink animation uses it.
		mImageStartKeyEffect.setVisibility(View.INVISIBLE);
		mImageStartKeyEffect.setImageDrawable(ImageResource.getImageDrawable(context.getResources(),R.raw.sim_bt_start_e));
		mStartKeyAnim = AnimationUtils.loadAnimation(this, R.anim.startkey_animation);

		/* BroadcastReceiver */
		IntentFilter filter = new IntentFilter();
		filter.addAction("jp.co.velralio.advop.simplefax.UPDATE_JOB_SETTING");
		filter.addAction("jp.co.velralio.advop.simplefax.UPDATE_DESTINATION_SETTING");
		filter.addAction("jp.co.velralio.advop.monitorservice.ACTION_DISPLAY_HOME");
		filter.addAction(Intent.ACTION_LOCALE_CHANGED);
		filter.addAction("jp.co.velralio.advop.simplefax.activity.MainActivity.touchableDisplay");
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
						// Although two conditions are tested, only the IDLE state passes, because
						// IDLE is never INITIAL.
						if ( !FaxStateMachine.State.INITIAL.equals(aplState) &&  FaxStateMachine.State.IDLE.equals(aplState) ) {
							Log.i("KF:AC:MainAct", "onReceive (android.intent.action.CLOSE_SYSTEM_DIALOGS): reset");
							// Bit 0x1 records that a shift-mode-clear reset is pending. The reset
							// runs at once only while application status 1 is clear; otherwise the
							// flag is left set for later handling.
							mFcncShiftModeClearReset |= 0x1;
							if (!mApplication.chkApliStatus(1)) {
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
		// The receiver is registered only by the instance that passed the single-instance check
		// above.
		registerReceiver(mReceiver, filter);

		/* Button setting */
		mButtonDestinationAdd = (RelativeLayout) findViewById(R.id.main_add);
		// Add and append open the same AddressActivity with request code 3000. The same code is
		// also stored on the application.
		mButtonDestinationAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getIsTouchable()) {
					disableTouchDisplay(false);
					Log.i("KF:AC:MainAct", "onClick address button");
            		Buzzer.onBuzzer(0);
					mApplication.setRequestCode(3000);
					Intent intent = new Intent(MainActivity.this,
							AddressActivity.class);
					Bundle bundle = new Bundle();
					bundle.putBoolean("extendedSecurity", mApplication
							.getMachineStatus().getExtendedSecurity());
					intent.putExtras(bundle);
					startActivityForResult(intent, 3000);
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
					mApplication.setRequestCode(3000);
					Intent intent = new Intent(MainActivity.this,
							AddressActivity.class);
					Bundle bundle = new Bundle();
					bundle.putBoolean("extendedSecurity", mApplication
							.getMachineStatus().getExtendedSecurity());
					intent.putExtras(bundle);
					startActivityForResult(intent, 3000);
				}
			}
		});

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
		mImageJobStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getIsTouchable()) {
					disableTouchDisplay(false);
            		Buzzer.onBuzzer(0);
					Log.i("KF:AC:MainAct", "Start button on");
					FaxStateMachine.State aplState = mApplication.getStateMachine()
							.getAplState();
					// A new job starts only from IDLE or FASTBOOT, and only after the destination
					// is reconfirmed. The two stopped states resume the job, and every other state
					// ignores the tap.
					switch (aplState) {
					case IDLE:
					case FASTBOOT:
						boolean checkResult = reconfirmDestination();
						if ( checkResult ) {
							// The stored job id is cleared before a new start request, so the new
							// job does not reuse the old one.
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
			long time = 0;

			@Override
			public boolean onTouch(View view, MotionEvent mEvent) {
				switch (mEvent.getAction()) {
				case MotionEvent.ACTION_DOWN:
					time = mEvent.getEventTime();
					break;
				case MotionEvent.ACTION_UP:
					// Event times are in milliseconds, so a press held 2000 ms or longer between
					// down and up resets the auth restriction. The time is cleared after every
					// release.
					if ((mEvent.getEventTime() - time) >= 2000) {
						resetAuthRestrictFaxFunc(true);
					}
					time = 0;
				default:
					break;
				}
				// Returning false leaves the touch unconsumed, so the click listener still runs. A
				// long press therefore also calls initSetting and clears the popup message.
				return false;
			}
		});

		mRootLayout = (RelativeLayout) findViewById(R.id.main_top);
		mImageAppTitle = (ImageView) findViewById(R.id.main_title_img);
		mTextAppTitle = (TextView)findViewById(R.id.main_title_text);
		mImageProgramIcon = (ImageView) findViewById(R.id.main_program_icon);
		mTextProgramTitle = (TextView) findViewById(R.id.main_program_title);
		mTextReset = (TextView) findViewById(R.id.main_reset_text);

		clearProgramMode();

		/* Set state */
		mRequestCallProgram = false;
		// The service is not ready and start is disabled until the init task reports otherwise.
		// The button state is refreshed with these values.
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
		// A zero-length fade from 1.0 to 0.0 with fill-after makes the dark overlay transparent at
		// once, while the view stays in the layout.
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

		// This is the Bundle retained across a configuration change. When it exists, the launch
		// intent is replaced with an empty one, so its extras are not handled a second time by the
		// init task.
		Bundle savedConfigration = (Bundle)getLastCustomNonConfigurationInstance();
		mFaxServiceInitTask = new FaxServiceInitTask(savedConfigration);
		if (savedConfigration != null) {
			setIntent(new Intent());
		}

		// A nonzero cancelled program number goes to the init task as PROGRAM_NO, then is zeroed
		// so it is passed only once. This must happen before the task runs.
		if (mCancelProgramNo != 0) {
			Intent intent = getIntent();
			intent.putExtra("PROGRAM_NO", mCancelProgramNo);
			mCancelProgramNo = 0;
		}
		mFaxServiceInitTask.execute(getIntent());

		/* SystemEventListener setting */
		mApplication.getSystemEventReceiver().addEventListener(mSystemEventListener);
		mApplication.getSystemEventReceiver().getShutdownREADY();
		mApplication.getSystemEventReceiver().reqGetSysconfig();

		/* Auto Reset Timer */
		mAutoResetTimerListener = new AutoResetTimerListenerImpl();
		mApplication.getAutoResetTimer().addAutoResetTimerEventListener(mAutoResetTimerListener);
		/* Menu Manager */
		mApplication.setMenuManager(mMenuManager);
		// ACTIVITY_CREATED is sent last, after the receivers, system listener, auto reset timer
		// listener and menu manager are in place.
		mApplication.getStateMachine().procFaxEvent(FaxStateMachine.FaxEvent.ACTIVITY_CREATED);
		mApplication.getStateMachine().showPleaseWaitDialog();
	}

}
