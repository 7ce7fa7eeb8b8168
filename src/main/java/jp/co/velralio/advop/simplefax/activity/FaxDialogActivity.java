/*
 * Shows one modal fax dialog at a time: a message key carried in the launching intent is looked up
 * in DialogInfo for its text, type and allowed actions, which fill a guidance text, up to four
 * feedback rows and three buttons. The live instance is registered in the application under
 * ACTIVITY_NAME; onCreate decides whether a new launch replaces it or quietly finishes, and
 * onNewIntent rebuilds it in place. A pending application error takes precedence over the message
 * and shows a fixed Confirm dialog. Button presses become fax state machine events or application
 * actions in userAction, and most then call setParamAtFinish, which clears the shared dialog
 * state, before finish.
 */
package jp.co.velralio.advop.simplefax.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.simplefax.R;
import jp.co.velralio.advop.simplefax.application.Buzzer;
import jp.co.velralio.advop.simplefax.application.DestinationSettingDataHolder;
import jp.co.velralio.advop.simplefax.application.DialogInfo;
import jp.co.velralio.advop.simplefax.application.FaxStateMachine;
import jp.co.velralio.advop.simplefax.application.SimpleFaxApplication;
import jp.co.velralio.advop.simplefax.application.TaskManager;
import jp.co.velralio.advop.simplefax.resources.common.Message;
import jp.co.velralio.advop.simplefax.view.FaxViewCommon;
import jp.co.velralio.advop.ssdk.function.common.impl.AutoResetTimer;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxJobState;
import jp.co.velralio.advop.ssdk.function.fax.impl.service.FunctionMessageDispatcher;

public class FaxDialogActivity extends Activity implements View.OnClickListener {
	public static final String TAG = "KF:AC:FaxDlgAct";
	/**
	 * Key under which the live instance is registered in the application, so that a later launch
	 * or the close timer can find it.
	 */
	public static final String ACTIVITY_NAME = FaxDialogActivity.class.getName();
	/**
	 * Intent extra holding the serialized Message that drives the dialog; it is read in onCreate
	 * and again in onNewIntent.
	 */
	public static final String STATUS_DETAILS = "status_details";
	public static final int REQUEST_CODE_FAX_DIALOG = 5000;
	/**
	 * Message keys that buildDialogView swaps: a cloud-setting-NG message is shown as the invalid
	 * fax address message when the destination settings report cloud fax as unavailable.
	 */
	public static final String MSG_FAX_CLOUD_SETTING_NG = "msg_fax_cloud_setting_ng";
	public static final String MSG_FAX_FAXADR_INVALID = "msg_fax_faxadr_invalid";

	// Variables
	private ViewFlipper mFlipper;
	private LayoutInflater mInflater;

	/**
	 * The only page added to the flipper; every text view, feedback frame and button below is
	 * looked up inside it.
	 */
	private View mFirstView;
	private TextView mDlgMessage;
	/**
	 * Four frames that receive inflated label rows from setAdditionalInfo; removeFeedback empties
	 * them before each refill.
	 */
	private FrameLayout mFeedback1;
	private FrameLayout mFeedback2;
	private FrameLayout mFeedback3;
	private FrameLayout mFeedback4;
	/**
	 * Buttons start invisible; setActionButton, dispErrorDialog and the setButton helpers decide
	 * visibility and enablement for each message.
	 */
	private Button mButtonLeft;
	private Button mButtonCenter;
	private Button mButtonRight;

	private FaxStateMachine mFaxStateMachine;
	private DialogInfo mDialogInfo;
	private Intent mRetIntent;
	private Handler mHandler;

	private SimpleFaxApplication mApplication;

	/**
	 * Key of the message now on screen, or null when nothing or the error dialog is shown.
	 * buildDialogView compares against it to refresh only feedback and button states when the same
	 * message arrives again.
	 */
	private String mCurrentMessageId = null;
	/**
	 * Actions allowed by the current DialogString, with null entries dropped; a button whose bound
	 * action is not in this list is drawn disabled.
	 */
	private ArrayList<String> mCurrentActionList = null;
	/**
	 * Action strings bound to the left, centre and right buttons by updateCurrentAction; a null
	 * action hides its button.
	 */
	private String mCurrentActionLeft;
	private String mCurrentActionCenter;
	private String mCurrentActionRight;
	private Intent mIntent;
	/**
	 * Set by setParamAtFinish so that taps arriving before the activity is gone are ignored by
	 * onClick; onDestroy clears it again.
	 */
	private boolean mFinished;
	private Message mMessage = null;
	/**
	 * Additional info from the current message; null means setAdditionalInfo adds no feedback
	 * rows.
	 */
	private Map<String, String> mAdditionalMap = null;
	/**
	 * When true, buildDialogView consults dispNoticeDialog even if no notice display is requested,
	 * and a true result stops the message from being drawn.
	 */
	private boolean mNoticeWait;
	private AsyncTask<Void, Void, Void> mNoticeWaitTask;
	/**
	 * Auto-close timer for messages listed in mCloseCountMessageMap; cancelled when a new message
	 * is drawn, when the dialog finishes for lack of a message, and in onDestroy.
	 */
	private CountDownTimer mCloseTimer;

	public FaxDialogActivity() {
		mDialogInfo = DialogInfo.getInstance();
		mRetIntent = new Intent();
		// The no-argument Handler binds to the looper of the thread constructing the activity,
		// which for an Activity is the main thread.
		mHandler = new Handler();
		mCurrentMessageId = null;
		mCurrentActionList = null;
		mFinished = false;
		mMessage = null;
		mAdditionalMap = null;
		mNoticeWait = false;
		mNoticeWaitTask = null;
		mCloseTimer = null;
	}

	/**
	 * Messages that close themselves: the value is the CountDownTimer length in milliseconds, so
	 * one listed message stays up 5000 ms and the other 2500 ms before onFinish closes the dialog.
	 */
	final private int MESSAGE_CLOSE_COUNT_5000MSEC = 5000;
	final private int MESSAGE_CLOSE_COUNT_2500MSEC = 2500;
	private Map<String, Integer> mCloseCountMessageMap = new HashMap<String, Integer>() {
		{
			put("msg_fax_scn_org_white_detect", MESSAGE_CLOSE_COUNT_5000MSEC);
			put("msg_fax_scn_org_white", MESSAGE_CLOSE_COUNT_2500MSEC);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate()");
		super.onCreate(savedInstanceState);

		// The state machine is fetched once here and then used by userAction for every button that
		// maps to a job event.
		mApplication = (SimpleFaxApplication) getApplication();
		mFaxStateMachine = mApplication.getStateMachine();

		// Look up the instance already showing, if any; the rest of this block chooses between
		// finishing this new launch and replacing the old one.
		FaxDialogActivity act = (FaxDialogActivity) mApplication.getDialogActivity(ACTIVITY_NAME);
		if (act != null) {
			Log.i(TAG, "onCreate: Activity already started");
			Intent new_intent = getIntent();
			Message new_message = (Message) new_intent.getSerializableExtra(STATUS_DETAILS);
			// A new 'setting changed' message is not shown now: it is stored in the application
			// for re-display and this launch ends, leaving the old dialog in place.
			if (new_message != null && "msg_fax_machine_setting_changed".equals(new_message.getMessage())) {
				Log.i(TAG, "Set redisplay action, and new activity finish");
				mApplication.setApliAction(SimpleFaxApplication.FAX_MODE_ACTION_RE_DISPLAY, "ON");
				mApplication.setReDisplayMessage(new_message);
				finish();
				return;
			} else if (act.getMessage() != null
					&& "msg_fax_machine_setting_changed".equals(act.getMessage().getMessage())) {
				// The old dialog shows 'setting changed'. With no new message and no app error
				// there is nothing to show, so this launch ends; otherwise the old message is
				// stored for re-display because the old dialog is about to be replaced.
				if (new_message == null && mApplication.getApliError() == SimpleFaxApplication.FAX_MODE_ERROR_NONE) {
					Log.i(TAG, "new activity finish, because new message nothing");
					finish();
					return;
				} else {
					Log.i(TAG, "Set redisplay action for re-display");
					mApplication.setApliAction(SimpleFaxApplication.FAX_MODE_ACTION_RE_DISPLAY, "ON");
					mApplication.setReDisplayMessage(act.getMessage());
				}
			}
			// Same job-aborted-type message as the one already shown: keep the old dialog if the
			// new copy reports PROCESSING or the same job state as before. For example, old
			// ABORTED and new ABORTED finishes this launch, while old PROCESSING and new ABORTED
			// falls through and replaces the old dialog.
			if (act.getMessage() != null && new_message != null
					&& act.getMessage().getMessage().equals(new_message.getMessage())
					&& mDialogInfo.searchDialogString(new_message.getMessage()).getJobAbortedMessage()) {
				if (FaxJobState.PROCESSING == new_message.getJobStatus()) {
					Log.i(TAG, "before after dialog message: " + act.getMessage().getMessage()
							+ " after message JobState: " + new_message.getJobStatus());
					finish();
					return;
				} else if (act.getMessage().getJobStatus() == new_message.getJobStatus()) {
					Log.i(TAG, "before after dialog message: " + act.getMessage().getMessage()
							+ "before after dialog message JobState: " + new_message.getJobStatus());
					finish();
					return;
				}
			}
			// Replace: finish the old instance and clear its registration before this one is
			// registered below.
			Log.i(TAG, "previous activity finish");
			act.finish();
			mApplication.setDialogActivity(ACTIVITY_NAME, null);
		}
		// Registered before the view is built, so a launch or timer arriving later finds this
		// instance.
		mApplication.setDialogActivity(ACTIVITY_NAME, this);

		mIntent = getIntent();
		mMessage = (Message) mIntent.getSerializableExtra(STATUS_DETAILS);
		setContentView(R.layout.dialog_main);

		// Reset per-message state; because buildDialogView compares against mCurrentMessageId, it
		// must start null for the first message to be drawn in full.
		mCurrentMessageId = null;
		mCurrentActionList = null;
		mCurrentActionLeft = null;
		mCurrentActionCenter = null;
		mCurrentActionRight = null;
		mFinished = false;
		mAdditionalMap = null;
		mNoticeWait = false;

		// Widgets must be looked up before buildDialogView touches the buttons and feedback
		// frames.
		actCreateViewSettings();

		buildDialogView();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.i(TAG, "onNewIntent");
		// Re-delivery to the running instance. A 'setting changed' message is only stored for
		// re-display; the current dialog and intent stay as they are.
		Message status_details = (Message) intent.getSerializableExtra(STATUS_DETAILS);

		if (status_details != null && "msg_fax_machine_setting_changed".equals(status_details.getMessage())) {
			Log.i(TAG, "onNewIntent: Set redisplay action");
			mApplication.setApliAction(SimpleFaxApplication.FAX_MODE_ACTION_RE_DISPLAY, "ON");
			mApplication.setReDisplayMessage(status_details);
		} else {
			// If the dialog now showing is 'setting changed', its message is stored for re-display
			// before being overwritten, unless the new intent carries no message and no app error
			// is set, in which case the delivery is ignored entirely.
			if ("msg_fax_machine_setting_changed".equals(mCurrentMessageId)) {
				if (status_details == null && mApplication.getApliError() == SimpleFaxApplication.FAX_MODE_ERROR_NONE) {
					return;
				}
				Log.i(TAG, "onNewIntent: Set redisplay action for re-display");
				mApplication.setApliAction(SimpleFaxApplication.FAX_MODE_ACTION_RE_DISPLAY, "ON");
				mApplication.setReDisplayMessage(mMessage);
			}
			// Replace the intent so getIntent and mMessage reflect the newest delivery, then
			// rebuild; a repeated message id refreshes only feedback and button states.
			setIntent(intent);
			mIntent = getIntent();
			mMessage = (Message) mIntent.getSerializableExtra(STATUS_DETAILS);
			buildDialogView();
		}

	}

	/**
	 * Inflates the single dialog page into the flipper, caches its widgets, and hides all three
	 * buttons, with this activity as their click handler, until a message assigns actions.
	 */
	private void actCreateViewSettings() {
		// assign listener to GUI object
		mFlipper = (ViewFlipper) findViewById(R.id.flipper_dialog);
		mInflater = LayoutInflater.from(this);
		mFirstView = mInflater.inflate(R.layout.dialog_view_blue_main, null, false);
		mFlipper.addView(mFirstView);

		mDlgMessage = (TextView) mFirstView.findViewById(R.id.dialog_guidance);
		mFeedback1 = (FrameLayout) mFirstView.findViewById(R.id.dialog_feedback1);
		mFeedback2 = (FrameLayout) mFirstView.findViewById(R.id.dialog_feedback2);
		mFeedback3 = (FrameLayout) mFirstView.findViewById(R.id.dialog_feedback3);
		mFeedback4 = (FrameLayout) mFirstView.findViewById(R.id.dialog_feedback4);
		mButtonLeft = (Button) mFirstView.findViewById(R.id.button_left);
		mButtonLeft.setVisibility(View.INVISIBLE);
		mButtonLeft.setOnClickListener(this);
		mButtonCenter = (Button) mFirstView.findViewById(R.id.button_center);
		mButtonCenter.setVisibility(View.INVISIBLE);
		mButtonCenter.setOnClickListener(this);
		mButtonRight = (Button) mFirstView.findViewById(R.id.button_right);
		mButtonRight.setVisibility(View.INVISIBLE);
		mButtonRight.setOnClickListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i(TAG, "onStop()");
	}

	@Override
	public void onResume() {
		Log.i(TAG, "onResume()");
		super.onResume();
		// First time the app comes to the front: mark it, announce start and launch, and once the
		// state machine has left INITIAL and the connection is up, start the foreground task; the
		// power mode request is made on this transition too.
		if (mApplication.chkApliStatus(SimpleFaxApplication.APLI_STATE_FRONT) == false) {
			Log.i(TAG, "SimpleFax is Top");
			mApplication.setApliStatus(SimpleFaxApplication.APLI_STATE_FRONT, true);
			mApplication.notifyAppStart();
			mApplication.sendNotifyLaunch();
			if (!FaxStateMachine.State.INITIAL.equals(mApplication.getStateMachine().getAplState())) {
				if (mApplication.getSystemEventReceiver().getConnectState()) {
					mApplication.execForegroundAppTask();
				}
			}
			mApplication.getSystemEventReceiver().reqPowerModeAct();
		}

		// The notify-launch flag is set on every resume, not just on the transition to front.
		mApplication.setNotifyLaunchFlag(true);
		// AutoResetTimer stop
		if (null == mApplication.getAuthSettingDataHolder().getUserCode()) {
			mApplication.getAutoResetTimer().stopTimer(AutoResetTimer.ResetStopReason.DISPLAY_ALERT);
		}
	}

	@Override
	public void onPause() {
		Log.i(TAG, "onPause()");
		super.onPause();
		// Runs only when the app was front and TaskManager's front check for this package fails:
		// it notifies the end, clears the front flag, stores a showing 'setting changed' message
		// for re-display, closes the dialog and releases display and foreground resources.
		if (mApplication.chkApliStatus(SimpleFaxApplication.APLI_STATE_FRONT) == true
				&& !TaskManager.getInstance().checkFront(getPackageName(), true)) {
			Log.i(TAG, "SimpleFax is not Top");
			mApplication.notifyAppEnd();
			mApplication.setApliStatus(SimpleFaxApplication.APLI_STATE_FRONT, false);
			if ("msg_fax_machine_setting_changed".equals(mCurrentMessageId)) {
				Log.i(TAG, "onPause: Set redisplay action for re-display");
				mApplication.setApliAction(SimpleFaxApplication.FAX_MODE_ACTION_RE_DISPLAY, "ON");
				mApplication.setReDisplayMessage(mMessage);
			}

			mApplication.closeFaxDialogActivity();

			mApplication.getDispInfo().request(false);
			mApplication.getAuthDeviceDispInfo().requestPost(false);
			mApplication.cancelForegroundAppTask();
			mApplication.getStateMachine().getMainActivity().resetFcncShiftModeClear();
			mApplication.getAuthSettingDataHolder().mNotAuthCheckByLogout = false;
		}
		// AutoResetTimer start
		AutoResetTimer autoresettimer = mApplication.getAutoResetTimer();
		autoresettimer.startTimer(AutoResetTimer.ResetStopReason.DISPLAY_ALERT);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i(TAG, "onDestroy()");
		// Cancelling the close timer and notice task here keeps their callbacks from acting after
		// the activity is gone; cancel(false) lets a running background step complete but skips
		// its onPostExecute.
		mFinished = false;
		cancelCloseTimer();
		if (mNoticeWaitTask != null) {
			mNoticeWaitTask.cancel(false);
			mNoticeWaitTask = null;
		}
	}

	/**
	 * Clears the shared dialog state held by the application (important message, error, message
	 * list, async-dialog flag) and unregisters this instance, so a later onCreate does not find a
	 * stale dialog. Callers run it just before finish; the status display is refreshed only once
	 * the state machine has left INITIAL.
	 */
	public void setParamAtFinish() {
		mCurrentMessageId = null;
		mCurrentActionList = null;
		mApplication.setCurrentImportantMessage(null);
		mApplication.setImportantError(0);
		mApplication.setMessageList(null);
		if (!FaxStateMachine.State.INITIAL.equals(mApplication.getStateMachine().getAplState())) {
			mApplication.checkStatusDisp();
		}
		mApplication.setApliStatus(SimpleFaxApplication.APLI_STATE_ASYNC_DIALOG_MESSAGE, false);
		// From here on onClick ignores taps, so the still-visible buttons cannot send a second
		// event.
		mFinished = true;
		mApplication.setDialogActivity(ACTIVITY_NAME, null);
	}

	/**
	 * Logs a warning, then clears the shared dialog state and finishes, the same close sequence
	 * userAction uses.
	 */
	private void errorClose() {
		Log.w(TAG, "buildDialogView() #####errorClose#####");
		setParamAtFinish();
		finish();
	}

	@Override
	public boolean dispatchKeyEvent(final KeyEvent event) {
		// Listed navigation and editing keys are consumed by returning true without dispatch, so
		// they never reach the dialog's views; every other key goes through normal dispatch.
		boolean ret = true;
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_PAGE_UP:
		case KeyEvent.KEYCODE_PAGE_DOWN:
		case KeyEvent.KEYCODE_FORWARD_DEL:
		case KeyEvent.KEYCODE_MOVE_HOME:
		case KeyEvent.KEYCODE_MOVE_END:
		case KeyEvent.KEYCODE_INSERT:
		case 143:
		case 160:
			break;
		default:
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Down, move and up touches restart the auto-reset timer while a user code is set; the
		// event itself is always passed on unchanged.
		List<Integer> events = Arrays.asList(new Integer[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP,
				MotionEvent.ACTION_MOVE });
		if (events.contains(ev.getAction())) {
			if (null != mApplication.getAuthSettingDataHolder().getUserCode()) {
				Log.d(TAG, "autoresettimer.reset");
				mApplication.getAutoResetTimer().startTimer();
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onBackPressed() {
		// Does not call super, so Back never closes the dialog; it only sounds the buzzer.
		Buzzer.onBuzzer(1);
	}

	@Override
	public void onClick(View view) {
		// Each accepted tap buzzes once and passes the action bound to that button to userAction
		// together with the current message id.
		if (mFinished) {
			Log.i(TAG, "onClick mFinished:true");
		} else {
			switch (view.getId()) {
			case R.id.button_left:
				Log.i(TAG, "onClick button_left id:" + mCurrentMessageId + " action:" + mCurrentActionLeft);
				Buzzer.onBuzzer(0);
				userAction(mCurrentMessageId, mCurrentActionLeft);
				break;
			case R.id.button_center:
				Log.i(TAG, "onClick button_center id:" + mCurrentMessageId + " action:" + mCurrentActionCenter);
				Buzzer.onBuzzer(0);
				userAction(mCurrentMessageId, mCurrentActionCenter);
				break;
			case R.id.button_right:
				Log.i(TAG, "onClick button_right id:" + mCurrentMessageId + " action:" + mCurrentActionRight);
				Buzzer.onBuzzer(0);
				userAction(mCurrentMessageId, mCurrentActionRight);
				break;
			default:
				break;
			}
		}
	}

	private void userAction(String message, String action) {
		// 'confirm' runs side effects chosen by the message and closes; job actions become state
		// machine events and close; 'cancel_connect' sends the cancel and greys the buttons but
		// leaves the dialog open; anything else closes, first requesting app exit if an app error
		// is pending. The error dialog's Confirm button binds no action, so it reaches that last
		// branch.
		if ("confirm".equals(action)) {
			if ("msg_fax_machine_setting_changed".equals(message)) {
				// Acknowledging the message switches the stored re-display action off.
				mApplication.setApliAction(SimpleFaxApplication.FAX_MODE_ACTION_RE_DISPLAY, "OFF");
			}
			if ("msg_fax_network_error".equals(message)) {
				// CHECKSTYLE IGNORE FOR NEXT 9 LINES
				final Map<String, Object> mapAction = new HashMap<String, Object>();
				mapAction.put("message", "msg_fax_network_error");
				mapAction.put("action", "confirm");

				Map<String, Object> mapUserAction = new HashMap<String, Object>();
				mapUserAction.put("userAction", mapAction);

				final Map<String, Object> userAction = mapUserAction;
				// The acknowledgement is posted to the dispatcher on a new thread, so the UI
				// thread does not wait for it before the dialog closes.
				Thread postFaxStatusThread = new Thread() {

					@Override
					public void run() {
						super.run();
						FunctionMessageDispatcher.getInstance().postFaxStatus(userAction);
					}
				};
				postFaxStatusThread.start();
			}
			// These messages send the device to the home screen with a start-failure reason before
			// the dialog closes.
			if ("msg_fax_coop_notuse_external".equals(message)
					|| "msg_fax_coop_notuse_usercode".equals(message)
					|| "msg_fax_coop_notuse_network".equals(message)
					|| "msg_fax_coop_notuse_unknown".equals(message)
					|| "msg_fax_coop_notuse_hdderr".equals(message)) {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.putExtra("INTENT_REASON", "APPLICATION_START_FAIL");
				startActivity(intent);
			}
			if ("msg_fax_coop_error_connect".equals(message)) {
				mApplication.setApliStatus(SimpleFaxApplication.APLI_STATE_FRONT, false);
			}
		} else if ("continue".equals(action)) {
			// Mapping: continue and scan_next continue the job, detail and scan_finish end it,
			// cancel cancels it.
			mFaxStateMachine.procFaxEvent(FaxStateMachine.FaxEvent.REQUEST_JOB_CONTINUE);
		} else if ("detail".equals(action)) {
			mFaxStateMachine.procFaxEvent(FaxStateMachine.FaxEvent.REQUEST_JOB_END);
		} else if ("scan_finish".equals(action)) {
			mFaxStateMachine.procFaxEvent(FaxStateMachine.FaxEvent.REQUEST_JOB_END);
		} else if ("scan_next".equals(action)) {
			mFaxStateMachine.procFaxEvent(FaxStateMachine.FaxEvent.REQUEST_JOB_CONTINUE);
		} else if ("cancel".equals(action)) {
			mFaxStateMachine.procFaxEvent(FaxStateMachine.FaxEvent.REQUEST_JOB_CANCEL);
		} else if ("cancel_connect".equals(action)) {
			mFaxStateMachine.procFaxEvent(FaxStateMachine.FaxEvent.REQUEST_JOB_CANCEL);
			AnimationUtils.loadAnimation(this, R.anim.alpha_animation_disabled);

			// The cancel is already sent; visible buttons are greyed and disabled so it cannot be
			// sent twice, and the early return skips setParamAtFinish and finish, so the dialog
			// stays until a new message or close arrives.
			if (mButtonLeft.getVisibility() == View.VISIBLE) {
				setButtonDisable(mButtonLeft);
			}
			if (mButtonCenter.getVisibility() == View.VISIBLE) {
				setButtonDisable(mButtonCenter);
			}
			if (mButtonRight.getVisibility() == View.VISIBLE) {
				setButtonDisable(mButtonRight);
			}
			return;
		} else {
			if (mApplication.getApliError() != SimpleFaxApplication.FAX_MODE_ERROR_NONE) {
				mApplication.setApliAction(SimpleFaxApplication.FAX_MODE_ACTION_APLI_EXIT, "ON");
			}
		}

		setParamAtFinish();
		finish();
	}

	/**
	 * Decides what the dialog shows, in priority order: a pending app error, then a notice, then
	 * the intent's message. A missing or unknown message, or one whose text is txid_fax_none,
	 * closes the dialog. A repeated id only refreshes feedback and may re-enable buttons; a new id
	 * redraws text, feedback and buttons and may start the close timer.
	 */
	private void buildDialogView() {
		String message_id = null;
		DialogInfo.DialogString dialog_string = null;
		ArrayList<String> action_list = new ArrayList<String>();
		// Cleared first so feedback from a previous message never carries over when the new
		// message has no additional info.
		mAdditionalMap = null;
		int apli_error = mApplication.getApliError();
		int notice_disp = mApplication.getNoticeDisp();

		Log.i(TAG, "buildDialogView() apli_error:" + apli_error + " this:" + this);
		if (apli_error != SimpleFaxApplication.FAX_MODE_ERROR_NONE) {
			dispErrorDialog(apli_error);

		} else {
			// A true result from dispNoticeDialog means the message is not drawn this time.
			if (notice_disp != SimpleFaxApplication.FAX_NOTICE_DISP_NONE || mNoticeWait) {
				boolean dialogDisp = dispNoticeDialog(notice_disp);
				if (dialogDisp) {
					Log.i(TAG, "buildDialogView() dialogDisp:" + dialogDisp);
					return;
				}
			}
			if (mMessage != null) {
				message_id = mMessage.getMessage();
				Log.i(TAG, "buildDialogView() message_id:" + message_id);

				// Only this key is remapped; the choice depends on the destination settings at the
				// moment the dialog is built.
				if ((message_id != null) && message_id.equals(MSG_FAX_CLOUD_SETTING_NG)) {
					FaxViewCommon view_common = FaxViewCommon.getInstance();
					DestinationSettingDataHolder destinationSettingDataHolder = view_common.getFaxApplication()
							.getDestinationSettingHolder();
					if (destinationSettingDataHolder.getCloudFaxAvailable()) {
						message_id = MSG_FAX_CLOUD_SETTING_NG;
					} else {
						message_id = MSG_FAX_FAXADR_INVALID;
					}
				}

				// Null entries in the action array are dropped; for example {null, "confirm"}
				// yields ["confirm"], which updateCurrentAction then puts on the right button.
				dialog_string = mDialogInfo.searchDialogString(message_id);
				if (dialog_string != null) {
					String[] action_array = dialog_string.getAction();
					if (action_array != null) {
						for (int j = 0; j < action_array.length; j++) {
							if (action_array[j] != null) {
								action_list.add(action_array[j]);
							}
						}
					}
					// Additional info is taken only when the message key is known to DialogInfo.
					if (mMessage.getAdditionalInfo() != null) {
						mAdditionalMap = mMessage.getAdditionalInfo();
					}
				}
			}

			// Nothing displayable: cancel any close timer, clear the shared state and close rather
			// than show an empty dialog.
			if ((message_id == null) || (dialog_string == null)
					|| (dialog_string.getStringId() == R.string.txid_fax_none)) {
				Log.i(TAG, "buildDialogView() dialog finish");
				cancelCloseTimer();
				setParamAtFinish();
				finish();
				return;
			}
			// The important-message buzzer sounds once: the application flag is consumed by the
			// first buzz.
			if (mApplication.checkImportantMessageBuzzer(message_id)) {
				if (mApplication.getImportantMessageBuzzer()) {
					Buzzer.onBuzzer(1);
					mApplication.setImportantMessageBuzzer(false);
				}
			}
			// Stored before the repeat check, so the list matches the latest message even when the
			// buttons are not redrawn.
			mCurrentActionList = action_list;
			// Same message again: only the job state decides whether buttons greyed during
			// PROCESSING become usable, e.g. PROCESSING then ABORTED for a job-aborted message
			// re-enables each visible button.
			if (message_id.equals(mCurrentMessageId)) {
				if (FaxJobState.ABORTED == mMessage.getJobStatus() || FaxJobState.CANCELED == mMessage.getJobStatus()) {
					if (dialog_string.getJobAbortedMessage()) {
						if (mButtonLeft.getVisibility() == View.VISIBLE) {
							setButtonNormal(mButtonLeft);
						}
						if (mButtonCenter.getVisibility() == View.VISIBLE) {
							setButtonNormal(mButtonCenter);
						}
						if (mButtonRight.getVisibility() == View.VISIBLE) {
							setButtonNormal(mButtonRight);
						}
					}
				}
				setAdditionalInfo(dialog_string);
				return;
			}

			mCurrentMessageId = message_id;
			// Each newly drawn message may request its own buzz, independent of the
			// important-message buzzer above.
			if (mMessage.getBuzzer()) {
				Buzzer.onBuzzer(1);
			}

			// Any running close timer belongs to the previous message and is dropped before the
			// new one is drawn.
			cancelCloseTimer();
			mDlgMessage.setText(mCurrentMessageId);
			mDlgMessage.setText(dialog_string.getStringId());
			Log.i(TAG, "buildDialogView() current_action_list.size():" + mCurrentActionList.size());

			// Order matters: updateCurrentAction fills the three action fields that the following
			// setActionButton calls read.
			setAdditionalInfo(dialog_string);

			updateCurrentAction(dialog_string);

			setActionButton(dialog_string, mCurrentActionLeft, mButtonLeft);
			setActionButton(dialog_string, mCurrentActionCenter, mButtonCenter);
			setActionButton(dialog_string, mCurrentActionRight, mButtonRight);

			// While the job is still PROCESSING, a job-aborted message's buttons are drawn greyed;
			// a later ABORTED or CANCELED delivery of the same message enables them through the
			// repeat branch above.
			if (FaxJobState.PROCESSING == mMessage.getJobStatus()) {
				if (dialog_string.getJobAbortedMessage()) {
					if (mButtonLeft.getVisibility() == View.VISIBLE) {
						setButtonDisable(mButtonLeft);
					}
					if (mButtonCenter.getVisibility() == View.VISIBLE) {
						setButtonDisable(mButtonCenter);
					}
					if (mButtonRight.getVisibility() == View.VISIBLE) {
						setButtonDisable(mButtonRight);
					}
				}
			}

			// onFinish closes the registered dialog, if any; onDestroy cancels the timer, so a
			// dialog registered after this one is destroyed is not closed. Ticks are ignored.
			Integer closeCount = mCloseCountMessageMap.get(mCurrentMessageId);
			if (closeCount != null) {
				mCloseTimer = new CountDownTimer(closeCount, 1000) {
					@Override
					public void onTick(long millisUntilFinished) {
						// no action
					}

					@Override
					public void onFinish() {
						// Cleared first so a later cancelCloseTimer call does not act on a timer
						// that has already fired.
						mCloseTimer = null;
						Activity act = mApplication.getDialogActivity(ACTIVITY_NAME);
						Log.i(TAG, "timer finish: activity=" + act);
						if (act != null) {
							setParamAtFinish();
							act.finish();
						}
					}
				}.start();
			}
		}
	}

	/**
	 * Assigns actions to the three buttons. Job-stop messages get fixed layouts chosen by id,
	 * regardless of the action list; other types put a single action on the right or spread
	 * several through setCurrentAction. Example: actions [cancel, confirm] give left=cancel,
	 * right=confirm, centre null and hidden.
	 */
	private void updateCurrentAction(DialogInfo.DialogString dialog) {
		// Reset so no action from the previous message survives into this layout.
		mCurrentActionLeft = null;
		mCurrentActionCenter = null;
		mCurrentActionRight = null;

		if (dialog.getType() == DialogInfo.DialogString.TYPE_JOBSTOP) {

			// special case
			if ("msg_fax_jobstop_wait_scan_not_stop".equals(mCurrentMessageId)) {
				mCurrentActionRight = "cancel";

			} else if ("msg_fax_jobstop_wait_scan_stop".equals(mCurrentMessageId)) {
				mCurrentActionRight = "cancel";

			} else if ("msg_fax_jobstop_wait_manuprt".equals(mCurrentMessageId)) {
				mCurrentActionRight = "cancel";

			} else if ("msg_fax_jobstop_scan_not_stop".equals(mCurrentMessageId)) {
				mCurrentActionLeft = "continue";
				mCurrentActionCenter = "detail";
				mCurrentActionRight = "cancel";

			} else if ("msg_fax_jobstop_scan_stop".equals(mCurrentMessageId)) {
				mCurrentActionLeft = "continue";
				mCurrentActionCenter = "detail";
				mCurrentActionRight = "cancel";

			} else if ("msg_fax_jobstop_manuprt".equals(mCurrentMessageId)) {
				mCurrentActionLeft = "continue";
				mCurrentActionCenter = "detail";
				mCurrentActionRight = "cancel";

			} else if ("msg_fax_jobstop_nomal".equals(mCurrentMessageId)) {
				mCurrentActionCenter = "detail";
				mCurrentActionRight = "continue";

			} else if ("msg_fax_jobstop_txwait".equals(mCurrentMessageId)) {
				mCurrentActionCenter = "detail";
				mCurrentActionRight = "continue";

			} else {

				// Any other job-stop id shows only continue on the right.
				mCurrentActionRight = "continue";
			}

		} else {
			// When several actions compete for one slot the later list entry wins, e.g. [continue,
			// scan_next] leaves scan_next on the right. Actions setCurrentAction does not handle,
			// such as cancel_connect, get a button only when they are the sole entry.
			switch (mCurrentActionList.size()) {
			case 0:
				break;
			case 1:
				mCurrentActionRight = mCurrentActionList.get(0);
				break;
			default:
				for (int i = 0; i < mCurrentActionList.size(); i++) {
					setCurrentAction(mCurrentActionList.get(i));
				}
				break;
			}
		}
	}

	private void setCurrentAction(String action) {
		if ("confirm".equals(action)) {
			mCurrentActionRight = action;
		} else if ("continue".equals(action)) {
			mCurrentActionRight = action;
		} else if ("detail".equals(action)) {
			mCurrentActionCenter = action;
		} else if ("scan_finish".equals(action)) {
			mCurrentActionRight = action;
		} else if ("scan_next".equals(action)) {
			mCurrentActionRight = action;
		} else if ("cancel".equals(action)) {
			mCurrentActionLeft = action;
		}
	}

	/**
	 * A null action hides the button; otherwise its label is set and it is enabled only if the
	 * action is listed for this message and is not nocancel_connect. Job-stop layouts can bind
	 * actions absent from the list, which then appear greyed.
	 */
	private void setActionButton(DialogInfo.DialogString dialog, String action, Button button) {
		if (action == null) {
			setButtonNodisp(button);
		} else {
			setActionText(dialog, action, button);
			if (mCurrentActionList.contains(action) && !isDisableButton(action)) {
				setButtonNormal(button);
			} else {
				setButtonDisable(button);
			}
		}
	}

	/**
	 * Each feedback helper inflates a fresh label row and adds it to the frame; removeFeedback
	 * must run first, or rows stack on top of each other in the FrameLayout.
	 */
	private void setFeedbackText(FrameLayout layout, int id) {
		LinearLayout addlayout = (LinearLayout) mInflater.inflate(R.layout.fax_dialog_feedback_label_text, null,
				false);

		((TextView) addlayout.findViewById(R.id.dialog_feedback_label)).setText(id);
		((TextView) addlayout.findViewById(R.id.dialog_feedback_text)).setText("");

		layout.addView(addlayout);
	}

	/**
	 * String variant for values shown as received, such as error codes or tray names.
	 */
	private void setFeedbackText(FrameLayout layout, String str) {
		LinearLayout addlayout = (LinearLayout) mInflater.inflate(R.layout.fax_dialog_feedback_label_text, null,
				false);

		((TextView) addlayout.findViewById(R.id.dialog_feedback_label)).setText(str);
		((TextView) addlayout.findViewById(R.id.dialog_feedback_text)).setText("");

		layout.addView(addlayout);
	}

	/**
	 * Label from a string resource, value text beside it.
	 */
	private void setFeedbackLabelText(FrameLayout layout, int label, String text) {
		LinearLayout addlayout = (LinearLayout) mInflater.inflate(R.layout.fax_dialog_feedback_label_text, null,
				false);

		((TextView) addlayout.findViewById(R.id.dialog_feedback_label)).setText(label);
		((TextView) addlayout.findViewById(R.id.dialog_feedback_text)).setText(text);

		layout.addView(addlayout);
	}

	/**
	 * Label from a string resource, with the icon set as the ImageView background.
	 */
	private void setFeedbackLabelIcon(FrameLayout layout, int label, int icon) {
		LinearLayout addlayout = (LinearLayout) mInflater.inflate(R.layout.fax_dialog_feedback_label_icon, null, false);

		((TextView) addlayout.findViewById(R.id.dialog_feedback_label)).setText(label);
		((ImageView) addlayout.findViewById(R.id.dialog_feedback_icon)).setBackgroundResource(icon);

		layout.addView(addlayout);
	}

	/**
	 * Empties the four feedback frames, skipping any that have no children.
	 */
	private void removeFeedback() {
		if (mFeedback1.getChildCount() > 0) {
			mFeedback1.removeAllViews();
		}
		if (mFeedback2.getChildCount() > 0) {
			mFeedback2.removeAllViews();
		}
		if (mFeedback3.getChildCount() > 0) {
			mFeedback3.removeAllViews();
		}
		if (mFeedback4.getChildCount() > 0) {
			mFeedback4.removeAllViews();
		}
	}

	/**
	 * Fills the feedback frames from mAdditionalMap according to the dialog type; keys absent from
	 * the map leave their frame empty, and other types show nothing.
	 */
	private void setAdditionalInfo(DialogInfo.DialogString dialog) {
		String additional_value;

		removeFeedback();

		// set feedback when AdditionalInfo is exist.
		if (mAdditionalMap != null) {
			switch (dialog.getType()) {
			case DialogInfo.DialogString.TYPE_NETWORKERROR:
				// Feedback 1
				additional_value = getAdditionalValue("error_code");
				if (additional_value != null) {
					setFeedbackText(mFeedback1, additional_value);
				}
				break;
			case DialogInfo.DialogString.TYPE_COOP_ERR:
				// Feedback 1
				additional_value = getAdditionalValue("ip_address");
				if (additional_value != null) {
					setFeedbackLabelText(mFeedback1, R.string.txid_fax_d_077, additional_value);
				}
				// Feedback 2
				additional_value = getAdditionalValue("machine_name");
				if (additional_value != null) {
					setFeedbackLabelText(mFeedback2, R.string.txid_fax_d_078, additional_value);
				}
				// Feedback 3
				additional_value = getAdditionalValue("place_name");
				if (additional_value != null) {
					setFeedbackLabelText(mFeedback3, R.string.txid_fax_d_079, additional_value);
				}
				// Feedback 4
				additional_value = getAdditionalValue("error_code");
				if (additional_value != null) {
					setFeedbackLabelText(mFeedback4, R.string.txid_fax_d_066, additional_value);
				}
				break;
			case DialogInfo.DialogString.TYPE_ADR_COUNT:
				// Feedback 1
				additional_value = getAdditionalValue("count");
				if (additional_value != null) {
					setFeedbackLabelText(mFeedback1, R.string.txid_fax_d_040, additional_value);
				}
				break;
			case DialogInfo.DialogString.TYPE_APLI_NAME:
				// Feedback 1
				additional_value = getAdditionalValue("apli_name");
				if (additional_value != null) {
					// Known application names map to label resources; any other name is shown as
					// received.
					if ("copy".equals(additional_value)) {
						setFeedbackText(mFeedback1, R.string.txid_cmn_d_app_copy);
					} else if ("copyserver".equals(additional_value)) {
						setFeedbackText(mFeedback1, R.string.txid_cmn_d_app_dbox);
					} else if ("scanner".equals(additional_value)) {
						setFeedbackText(mFeedback1, R.string.txid_cmn_d_app_scanner);
					} else {
						setFeedbackText(mFeedback1, additional_value);
					}
				}
				break;
			case DialogInfo.DialogString.TYPE_RECOVERY:
				// Feedback 1
				additional_value = getAdditionalValue("reset_original_count");
				if (additional_value != null) {
					setFeedbackLabelText(mFeedback1, R.string.txid_fax_d_back_originals, additional_value);
				}
				break;
			case DialogInfo.DialogString.TYPE_TRAY_FULL:
				// Feedback 1
				additional_value = getAdditionalValue("exit_tray_name");
				if (additional_value != null) {
					setFeedbackText(mFeedback1, additional_value);
				}
				break;
			case DialogInfo.DialogString.TYPE_NO_PAPER:
				// Feedback 1
				additional_value = getAdditionalValue("paper_size");
				if (additional_value != null) {
					// The paper_size value is a table code plus an L or P suffix that picks the
					// icon: "sz_A4L" matches the first entry and shows its label with the _outland
					// icon, "sz_A4P" with the _outport icon. A code not in mPaperSizeTable shows
					// nothing.
					for (int i = 0; i < mPaperSizeTable.length; i++) {
						if (additional_value.equals(mPaperSizeTable[i].mSizeCode + "L")) {
							setFeedbackLabelIcon(mFeedback1, mPaperSizeTable[i].mStringId,
									R.drawable.com_icon_paperorientsmall_outland);
							break;
						} else if (additional_value.equals(mPaperSizeTable[i].mSizeCode + "P")) {
							setFeedbackLabelIcon(mFeedback1, mPaperSizeTable[i].mStringId,
									R.drawable.com_icon_paperorientsmall_outport);
							break;
						}
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Returns null when there is no map or no entry for the key, which every caller treats as
	 * 'show nothing'.
	 */
	private String getAdditionalValue(String additional_id) {
		String result = null;

		if (mAdditionalMap != null) {
			result = mAdditionalMap.get(additional_id);
		}
		return result;
	}

	/**
	 * The label depends on dialog type as well as action, so one action can read differently:
	 * continue is txid_fax_b_013 on TYPE_COOP_ERR but txid_cmn_b_005 by default. An unmatched
	 * action leaves the previous label on the button.
	 */
	private void setActionText(DialogInfo.DialogString dialog, String action, Button btn) {
		switch (dialog.getType()) {
		case DialogInfo.DialogString.TYPE_COOP_ERR:
			if ("confirm".equals(action)) {
				btn.setText(R.string.txid_cmn_b_007); // confirm
			} else if ("scan_finish".equals(action)) {
				btn.setText("");
			} else if ("scan_next".equals(action)) {
				btn.setText("");
			} else if ("detail".equals(action)) {
				btn.setText(R.string.txid_fax_b_017); // detail
			} else if ("continue".equals(action)) {
				btn.setText(R.string.txid_fax_b_013); // continue
			} else if ("cancel".equals(action)) {
				btn.setText(R.string.txid_fax_b_014); // cancel
			}
			break;
		case DialogInfo.DialogString.TYPE_SELECT:
			if ("continue".equals(action)) {
				btn.setText(R.string.txid_fax_b_011);
			} else if ("cancel".equals(action)) {
				btn.setText(R.string.txid_fax_b_012);
			}
			break;
		case DialogInfo.DialogString.TYPE_RECOVERY:
			if ("continue".equals(action)) {
				btn.setText(R.string.txid_fax_b_105);
			} else if ("cancel".equals(action)) {
				btn.setText(R.string.txid_fax_b_106);
			}
			break;
		case DialogInfo.DialogString.TYPE_SELECT_CANCEL:
			if ("continue".equals(action)) {
				btn.setText(R.string.txid_fax_b_011);
			} else if ("cancel".equals(action)) {
				btn.setText(R.string.txid_fax_b_010);
			}
			break;
		case DialogInfo.DialogString.TYPE_JOBSTOP:
			// Job-stop labels are chosen by the DialogString's message id; ids not listed below
			// get an empty label on every button except detail.
			if ("detail".equals(action)) {
				btn.setText(R.string.txid_fax_b_017); // detail
			} else if ("msg_fax_jobstop_wait".equals(dialog.getMessageId())
					|| "msg_fax_jobstop_nomal".equals(dialog.getMessageId())) {

				btn.setText(R.string.txid_fax_b_016);

			} else if ("msg_fax_jobstop_wait_scan_not_stop".equals(dialog.getMessageId())
					|| "msg_fax_jobstop_scan_not_stop".equals(dialog.getMessageId())) {
				if ("cancel".equals(action)) {
					btn.setText(R.string.txid_fax_b_015);
				} else {
					btn.setText(R.string.txid_fax_b_016);
				}
			} else if ("msg_fax_jobstop_wait_scan_stop".equals(dialog.getMessageId())
					|| "msg_fax_jobstop_scan_stop".equals(dialog.getMessageId())) {
				if ("cancel".equals(action)) {
					btn.setText(R.string.txid_fax_b_006);
				} else {
					btn.setText(R.string.txid_fax_b_018);
				}
			} else {
				btn.setText("");
			}
			break;
		case DialogInfo.DialogString.TYPE_COOP_EXE:
			// Both connection actions share one label; nocancel_connect differs only in being
			// disabled by isDisableButton.
			if ("cancel_connect".equals(action)) {
				btn.setText(R.string.txid_fax_b_019);
			} else if ("nocancel_connect".equals(action)) {
				btn.setText(R.string.txid_fax_b_019);
			}
			break;
		default:
			if ("confirm".equals(action)) {
				btn.setText(R.string.txid_cmn_b_007); // confirm
			} else if ("scan_finish".equals(action)) {
				btn.setText("");
			} else if ("scan_next".equals(action)) {
				btn.setText("");
			} else if ("detail".equals(action)) {
				btn.setText(R.string.txid_fax_b_017); // detail
			} else if ("continue".equals(action)) {
				btn.setText(R.string.txid_cmn_b_005); // continue
			} else if ("cancel".equals(action)) {
				btn.setText(R.string.txid_fax_b_014); // cancel
			}
			break;
		}
	}

	/**
	 * Only the right button is shown, labelled Confirm. The action strings are cleared here. Unknown
	 * error codes leave the previous message text in place.
	 */
	private void dispErrorDialog(int apli_error) {
		Log.i(TAG, "dispErrorDialog() apli_error:" + apli_error);
		// Clearing the id means the next non-error message is drawn in full rather than treated as
		// a repeat.
		mCurrentMessageId = null;
		mCurrentActionLeft = null;
		mCurrentActionCenter = null;
		mCurrentActionRight = null;
		removeFeedback();
		setButtonNodisp(mButtonLeft);
		setButtonNodisp(mButtonCenter);
		mButtonRight.setText(R.string.txid_cmn_b_007); // Confirm
		setButtonNormal(mButtonRight);

		switch (apli_error) {
		case SimpleFaxApplication.FAX_MODE_ERROR_UNAVAILABLE:
			mDlgMessage.setText(R.string.txid_cmn_d_003);
			break;
		case SimpleFaxApplication.FAX_MODE_ERROR_INVALID_CONNECTION:
			mDlgMessage.setText(R.string.txid_cmn_d_001);
			break;
		case SimpleFaxApplication.FAX_MODE_ERROR_NAND:
			mDlgMessage.setText(R.string.txid_cmn_d_009);
			break;
		case SimpleFaxApplication.FAX_MODE_ERROR_BUSY:
			mDlgMessage.setText(R.string.txid_cmn_d_notuse_application);
			break;
		default:
			break;
		}
	}

	/**
	 * Only nocancel_connect is shown greyed even when it is in the allowed action list.
	 */
	private boolean isDisableButton(String action) {
		boolean ret = false;
		if ("nocancel_connect".equals(action)) {
			ret = true;
		}
		return ret;
	}

	/**
	 * Alpha is applied with a zero-length AlphaAnimation kept after it ends: 1.0 here, 0.3 in
	 * setButtonDisable, and setButtonNodisp clears it when hiding.
	 */
	private void setButtonNormal(Button button) {
		AlphaAnimation anim = new AlphaAnimation(1.0f, 1.0f);
		anim.setRepeatCount(0);
		anim.setFillAfter(true);
		anim.setDuration(0);
		button.setVisibility(View.VISIBLE);
		button.setEnabled(true);
		button.setAnimation(anim);
	}

	private void setButtonDisable(Button button) {
		AlphaAnimation anim = new AlphaAnimation(0.3f, 0.3f);
		anim.setRepeatCount(0);
		anim.setFillAfter(true);
		anim.setDuration(0);
		button.setVisibility(View.VISIBLE);
		button.setEnabled(false);
		button.setAnimation(anim);
	}

	private void setButtonNodisp(Button button) {
		button.clearAnimation();
		button.setVisibility(View.INVISIBLE);
		button.setEnabled(false);
	}

	/**
	 * Clears the pending notice request; when an important message is current it also drops the
	 * notice wait and cancels any wait task. The result is mNoticeWait, and buildDialogView stops
	 * without drawing the message only when it is true.
	 */
	private boolean dispNoticeDialog(int notice_disp) {

		if (mApplication.getCurrentImportantMessage() != null) {
			mApplication.setNoticeDisp(SimpleFaxApplication.FAX_NOTICE_DISP_NONE);
			mNoticeWait = false;
			if (mNoticeWaitTask != null) {
				mNoticeWaitTask.cancel(false);
				mNoticeWaitTask = null;
				return mNoticeWait;
			}
		}

		mApplication.setNoticeDisp(SimpleFaxApplication.FAX_NOTICE_DISP_NONE);

		return mNoticeWait;
	}

	/**
	 * The null check and reset make repeated calls do nothing once the timer is cancelled.
	 */
	public void cancelCloseTimer() {
		if (mCloseTimer != null) {
			mCloseTimer.cancel();
			mCloseTimer = null;
		}
	}

	/**
	 * Read by a newer instance's onCreate to compare its incoming message with the one this
	 * instance shows.
	 */
	public Message getMessage() {
		return mMessage;
	}

	// CHECKSTYLE IGNORE FOR NEXT 1 LINES
	public class PaperSize {
		/**
		 * Pairs a paper size code, matched with an L or P suffix in setAdditionalInfo, with the
		 * string resource of its label.
		 */
		protected String mSizeCode;
		protected int mStringId;

		public PaperSize(String size_code, int string_id) {
			mSizeCode = size_code;
			mStringId = string_id;
		}
	}

	/**
	 * Searched in order by setAdditionalInfo; the first entry whose code plus suffix equals the
	 * paper_size value is shown.
	 */
	private PaperSize[] mPaperSizeTable = {
			new PaperSize("sz_A4", R.string.txid_cmn_d_papersize_A4),
			new PaperSize("sz_B4", R.string.txid_cmn_d_papersize_B4),
			new PaperSize("sz_A3", R.string.txid_cmn_d_papersize_A3),
			new PaperSize("sz_A5", R.string.txid_cmn_d_papersize_A5),
			new PaperSize("sz_B5", R.string.txid_cmn_d_papersize_B5),
			new PaperSize("sz_8d5x11", R.string.txid_cmn_d_papersize_8D5x11),
			new PaperSize("sz_8d5x14", R.string.txid_cmn_d_papersize_8D5x14),
			new PaperSize("sz_11x17", R.string.txid_cmn_d_papersize_11x17),
			new PaperSize("sz_5d5x8d5", R.string.txid_cmn_d_papersize_5D5x8D5),
			new PaperSize("sz_7d25x10d5", R.string.txid_cmn_d_papersize_7D25x10D5),
			new PaperSize("sz_8x13", R.string.txid_cmn_d_papersize_8x13),
			new PaperSize("sz_8d5x13", R.string.txid_cmn_d_papersize_8D5x13),
			new PaperSize("sz_8d25x13", R.string.txid_cmn_d_papersize_8D25x13),
			new PaperSize("sz_11x14", R.string.txid_cmn_d_papersize_11x14),
			new PaperSize("sz_11x15", R.string.txid_cmn_d_papersize_11x15),
			new PaperSize("sz_10x14", R.string.txid_cmn_d_papersize_10x14),
			new PaperSize("sz_10x15", R.string.txid_cmn_d_papersize_10x15),
			new PaperSize("sz_8d25x14", R.string.txid_cmn_d_papersize_8D25x14),
			new PaperSize("sz_8x10d5", R.string.txid_cmn_d_papersize_8x10D5),
			new PaperSize("sz_8x10", R.string.txid_cmn_d_papersize_8x10),
			new PaperSize("sz_8k", R.string.txid_cmn_d_papersize_8K),
			new PaperSize("sz_16k", R.string.txid_cmn_d_papersize_16K),
			new PaperSize("sz_A2", R.string.txid_cmn_d_papersize_A2),
			new PaperSize("sz_B3", R.string.txid_cmn_d_papersize_B3),
			new PaperSize("sz_17x22", R.string.txid_cmn_d_papersize_17x22) };
}
