/*
 * Routes launch requests into the fax app's MainActivity and tracks whether the app is in front.
 * onCreate reads the launch extras: a program call (PROGRAM_NO or INFO_JOB_DATA) is forwarded only
 * when isPossibleProgramCall allows it, and otherwise sounds the buzzer and finishes. A
 * START_REASON or DO_NOT_COUNT_UP launch may clear the notify-launch flag. Other launches start
 * MainActivity only while the state machine is INITIAL. onResume and onPause flip the shared
 * APLI_STATE_FRONT status on SimpleFaxApplication, which starts or cancels the foreground task and
 * display-info requests.
 */
package jp.co.velralio.advop.simplefax.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import jp.co.velralio.advop.simplefax.application.Buzzer;
import jp.co.velralio.advop.simplefax.application.FaxStateMachine;
import jp.co.velralio.advop.simplefax.application.SimpleFaxApplication;
import jp.co.velralio.advop.simplefax.application.TaskManager;
import jp.co.velralio.advop.simplefax.view.FaxViewDialog;

/**
 * Class is the start-up for the application.
 *
 */
public class LaunchActivity extends Activity {

    /** Class name. */
    private static final String TAG = "KF:AC:LncAct";

    /** Application instance. */
    private SimpleFaxApplication mApplication;

    /**
     * Launch activity onCreate; forwards the launch to MainActivity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate()");

        super.onCreate(savedInstanceState);

        // Assigned before any branch because onResume and onPause dereference mApplication
        // unconditionally.
        mApplication = (SimpleFaxApplication) getApplication();
        Intent rcvIntent = getIntent();
        Bundle bundle = rcvIntent.getExtras();

        // With no extras, both checks are skipped and control falls through to the INITIAL-state
        // launch below.
        if (bundle != null) {
            // Check to see specified program number
            if (bundle.containsKey("PROGRAM_NO")
                    || bundle.containsKey("INFO_JOB_DATA")) {
                // The return after finish() skips the INITIAL-state launch below, so an accepted
                // program call starts MainActivity only once, carrying the whole original bundle.
                if (isPossibleProgramCall()) {
                    Intent launchMain = new Intent();
                    launchMain.setClassName(this,
                            "jp.co.velralio.advop.simplefax.activity.MainActivity");
                    // With FLAG_ACTIVITY_CLEAR_TOP, an existing MainActivity in the task is reused
                    // and the activities above it are cleared, rather than stacking a new copy.
                    launchMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    launchMain.putExtras(bundle);
                    startActivity(launchMain);
                    finish();
                    return;
                } else {
                    Log.d(TAG, "LaunchFailed");
                    // On a refused call the message id comes from the current important message,
                    // falling back to the re-display message only when the re-display action is
                    // "ON" and no important message exists.
                    String messageId = mApplication.getCurrentImportantMessage();
                    if (messageId == null && "ON".equals(mApplication.getApliAction(SimpleFaxApplication.FAX_MODE_ACTION_RE_DISPLAY))) {
                        if (mApplication.getReDisplayMessage() != null) {
                            messageId = mApplication.getReDisplayMessage().getMessage();
                        }
                    }
                    // The important-message buzzer flag is cleared before the one-shot buzzer
                    // sounds, and only when that message uses the buzzer and the flag is set.
                    if (mApplication.checkImportantMessageBuzzer(messageId) && mApplication.getImportantMessageBuzzer()) {
                        mApplication.setImportantMessageBuzzer(false);
                    }
                    Buzzer.onBuzzer(1);
                    finish();
                    return;
                }
            } else if (bundle.containsKey("START_REASON")
                    || bundle.containsKey("DO_NOT_COUNT_UP")) {
                String startReason = bundle.getString("START_REASON");
                boolean notCountUpLaunch = bundle.getBoolean("DO_NOT_COUNT_UP");
                // Only the reasons STATE_INFO and HIDE_ALERT_DIALOG, or DO_NOT_COUNT_UP set to
                // true, clear the flag. A missing DO_NOT_COUNT_UP key reads as false from the
                // Bundle.
                if ("STATE_INFO".equals(startReason)
                        || "HIDE_ALERT_DIALOG".equals(startReason) || notCountUpLaunch) {
                    mApplication.setNotifyLaunchFlag(false);
                }
            }
        }

        // Outside INITIAL the activity just finishes, leaving whatever screen is already shown.
        if (FaxStateMachine.State.INITIAL.equals(mApplication.getStateMachine().getAplState())) {
            Log.i(TAG, "startActivity()");
            Intent launchMain = new Intent();
            launchMain.setClassName(this,
                    "jp.co.velralio.advop.simplefax.activity.MainActivity");
            launchMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(launchMain);
        }
        finish();

    }

    /**
     * Launch activity onResume with notification of the launch.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Records this activity's class name on the application on every resume, even when the app
        // is already in front.
        mApplication.setBackFromLegacyAcvitityName(getClass().getName());
        // APLI_STATE_FRONT acts as a latch, so the launch notice and power-mode request are sent
        // once per move to the front, not on each resume.
        if (!mApplication.chkApliStatus(SimpleFaxApplication.APLI_STATE_FRONT)) {
            Log.i(TAG, "SimpleFax is Top");
            mApplication.setApliStatus(SimpleFaxApplication.APLI_STATE_FRONT, true);
            mApplication.sendNotifyLaunch();

            // The foreground task starts only after the state machine has left INITIAL and the
            // system event receiver reports a connection.
            if (!FaxStateMachine.State.INITIAL.equals(mApplication.getStateMachine().getAplState())) {
                if (mApplication.getSystemEventReceiver().getConnectState()) {
                    mApplication.execForegroundAppTask();
                }
            }

            mApplication.getSystemEventReceiver().reqPowerModeAct();
        }
    }

    /**
     * Launch activity on Pause with notification of the running background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (mApplication.chkApliStatus(SimpleFaxApplication.APLI_STATE_FRONT)) {
            // The app is marked as background only when TaskManager reports this package is no
            // longer in front, so pausing for one of its own screens keeps the front state.
            if (!TaskManager.getInstance().checkFront(getPackageName(), true)) {
                Log.i(TAG, "SimpleFax is not Top");
                mApplication.setApliStatus(SimpleFaxApplication.APLI_STATE_FRONT,
                        false);
                mApplication.cancelForegroundAppTask();

                // Both display-info requests are sent as false. requestPost(false) returns early
                // if an alert dialog is shown or no true value was posted before.
                mApplication.getDispInfo().request(false);
                mApplication.getAuthDeviceDispInfo().requestPost(false);
                mApplication.getStateMachine().getMainActivity()
                        .resetFcncShiftModeClear();
            }
        }
    }

    /**
     * Determines whether a program call can be launched. Launchable when:
     * 1. No alert dialog-box is being displayed.
     * 2. No AuthRestrictDialogActivity is displayed, or its message ID is one
     * of the user code, restrict device, key counter, key card, coin box or
     * certification warn messages.
     * 3. The state is IDLE, FASTBOOT or INITIAL.
     * 4. No dialog-box is being displayed by FaxViewDialog.
     * 5. The request code is not 9000.
     * 6. No important message is being displayed and the message buzzer
     * action is not "ON".
     *
     * @return True when a program call can be launched.
     */
    private boolean isPossibleProgramCall() {
        // Starts false, and each failed condition below leaves or returns it unchanged.
        boolean isLaunch = false;
        if (!mApplication.isDisplayAlertDialog()) {

            AuthRestrictDialogActivity activity =
                    (AuthRestrictDialogActivity) mApplication
                            .getDialogActivity(AuthRestrictDialogActivity.ACTIVITY_NAME);
            if (activity != null) {
                String messageId = activity.getMessageId();
                // An open AuthRestrictDialogActivity blocks the call only when its message id
                // matches none of these ids. For example, "msg_scn_set_key_card" lets the check
                // continue to the state test, while any other id returns false here.
                if (!("msg_scn_input_user_code_func"
                        .equals(messageId)
                        || "msg_scn_input_user_code"
                                .equals(messageId)
                        || "msg_scn_input_user_code_incorrect"
                                .equals(messageId)
                        || "msg_scn_restrict_device_select"
                                .equals(messageId)
                        || "msg_scn_set_key_counter_func"
                                .equals(messageId)
                        || "msg_scn_set_key_counter"
                                .equals(messageId)
                        || "msg_scn_set_key_card_func"
                                .equals(messageId)
                        || "msg_scn_set_key_card"
                                .equals(messageId)
                        || "msg_scn_put_fee_coin_box_func"
                                .equals(messageId)
                        || "msg_scn_put_fee_coin_box"
                                .equals(messageId)
                        || "msg_scn_certification_warn_oneshot_confirm"
                                .equals(messageId)
                        || "msg_scn_certification_warn_usercode"
                                .equals(messageId)
                        || "msg_scn_certification_warn_device"
                                .equals(messageId) || "msg_scn_certification_warn_confirm"
                            .equals(messageId))) {
                    return isLaunch;
                }
            }

            FaxStateMachine.State state = mApplication.getStateMachine().getAplState();
            final int requestCode = mApplication.getRequestCode();

            // All conditions must hold. For example, state IDLE, no FaxViewDialog, a request code
            // other than REQUEST_CODE_PROGRAM, no important message and re-display not "ON" yield
            // true, while state FASTBOOT with a dialog showing yields false.
            if ((FaxStateMachine.State.IDLE.equals(state) || FaxStateMachine.State.FASTBOOT.equals(state) || FaxStateMachine.State.INITIAL
                    .equals(state))
                    && !FaxViewDialog.getInstance().isDialog()
                    && requestCode != MainActivity.REQUEST_CODE_PROGRAM
                    && mApplication.getCurrentImportantMessage() == null
                    && !"ON".equals(mApplication.getApliAction(SimpleFaxApplication.FAX_MODE_ACTION_RE_DISPLAY))) {
                isLaunch = true;
            }
        }
        return isLaunch;
    }
}
