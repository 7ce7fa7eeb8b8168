/*
 * Drives the fax app through its authentication restriction dialogs, each test in a sandbox of its
 * own. The device's REST server or SDK service is configured before launch, or during the run.
 * Each test waits for the dialog activity the main screen starts and checks that intent's message
 * id. It then builds the dialog from the same intent and presses its views. While a dialog covers
 * it, the main screen is paused through the host instrumentation and resumed once the dialog
 * finishes, as the host does on the device.
 */
package jp.co.velralio.advop.simplefax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowInstrumentation;

import jp.co.velralio.advop.simplefax.activity.AddressActivity;
import jp.co.velralio.advop.simplefax.activity.AuthRestrictDialogActivity;
import jp.co.velralio.advop.simplefax.activity.MainActivity;
import jp.co.velralio.standin.DeviceRestServer;
import jp.co.velralio.standin.DeviceSdkService;

/**
 * The authentication restriction gate (user code, charge device, fax not permitted).
 */
@RunWith(AppTestRunner.class)
@Config(application = DeviceFirstApplication.class)
public class AuthJobsTest {

    @After
    public void tearDown() {
        // The device is stopped after every test, pass or fail.
        AppDriver.device().stop();
    }

    /** The right user code lets the fax be sent, and the job carries the code. */
    @Test
    public void userCodeUnlocksFax() {
        // The server requires user code 1234. A re-enter count of 0 lets a typed number be taken
        // without the twice-input popup, which send() depends on.
        AppDriver.device().getRestServer().setUserCodeRequired(true, "1234");
        AppDriver.device().getRestServer().setReEnterCount(0);
        MainActivity main = AppDriver.launch();
        AuthRestrictDialogActivity dialog = dialog(main, "msg_scn_input_user_code_func");
        // The main screen stays paused while the dialog is in front.
        host().callActivityOnPause(main);
        // Start is disabled before any code has been typed.
        assertFalse(dialog.findViewById(R.id.button_right).isEnabled());
        enterUserCode(dialog, "1234");
        // waitFor keeps running the main looper until the dialog finishes itself after the code is
        // accepted.
        AppDriver.waitFor(finished(dialog));
        host().callActivityOnResume(main);
        // The job the device created carries the entered code, so the code was kept through to the
        // send.
        assertEquals("1234", send(main, "0312").getUserCode());
    }

    /** A wrong user code gives the incorrect-code dialog, whose OK asks for the code again. */
    @Test
    public void wrongUserCode() {
        AppDriver.device().getRestServer().setUserCodeRequired(true, "1234");
        MainActivity main = AppDriver.launch();
        // 9999 differs from the required 1234, so the incorrect-code dialog follows.
        enterUserCode(dialog(main, "msg_scn_input_user_code_func"), "9999");
        AuthRestrictDialogActivity incorrect = dialog(main, "msg_scn_input_user_code_incorrect");
        assertEquals(main.getString(R.string.txid_cmn_d_uncorrect_user_code), text(incorrect, R.id.dialog_message));
        AppDriver.press(incorrect, R.id.button_right);
        // OK on the incorrect-code dialog leads the main screen to ask for the code again, and no
        // user code is held after the refusal.
        dialog(main, "msg_scn_input_user_code_func");
        assertNull(AppDriver.app().getAuthSettingDataHolder().getUserCode());
    }

    /** A required key counter shows its dialog, which closes when a person sets the key counter. */
    @Test
    public void keyCounterRestriction() {
        AppDriver.device().getRestServer().setChargeDeviceRequired("key_counter");
        MainActivity main = AppDriver.launch();
        AuthRestrictDialogActivity dialog = dialog(main, "msg_scn_set_key_counter_func");
        assertEquals(main.getString(R.string.txid_cmn_d_use_follow_func_set_key_counter),
                text(dialog, R.id.dialog_message));
        // The right button is invisible: this dialog cannot be dismissed from its own views.
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.button_right).getVisibility());
        // Setting the key counter on the device is enough to close the dialog, and no further
        // dialog is started.
        AppDriver.device().getRestServer().setChargeDeviceSet(true);
        AppDriver.waitFor(finished(dialog));
        assertNull(shadowOf(main).peekNextStartedActivity());
    }

    /** A logged-in user without the fax permission gets the auth-limit dialog, whose OK goes Home. */
    @Test
    public void faxNotPermitted() {
        MainActivity main = AppDriver.launch();
        DeviceSdkService sdk = AppDriver.device().getSdkService();
        // The login happens while the main screen is paused, so the restriction dialog appears
        // only after it is resumed.
        host().callActivityOnPause(main);
        sdk.setAuthSetting("USER_AUTH", true);
        sdk.setFaxPermitted(false);
        sdk.login("u1", "User One", null);
        // Waits until the app's holder shows the login name, so the login event has reached the
        // app before the resume.
        AppDriver.waitFor(new AppDriver.Condition() {
            public boolean met() {
                return "User One".equals(AppDriver.app().getAuthSettingDataHolder().getLoginUserName());
            }
        });
        host().callActivityOnResume(main);
        AuthRestrictDialogActivity dialog = dialog(main, "msg_scn_certification_warn_oneshot_confirm");
        assertEquals(main.getString(R.string.txid_cmn_d_certification_warn), text(dialog, R.id.dialog_message));
        // The dialog's first detail line shows the logged-in user's display name.
        assertEquals("User One", text(dialog, R.id.dialog_feedback_detail_content_1stline));
        AppDriver.press(dialog, R.id.button_right);
        // OK starts an activity whose INTENT_REASON extra is APPLICATION_START_FAIL.
        assertEquals("APPLICATION_START_FAIL",
                shadowOf(dialog).getNextStartedActivity().getStringExtra("INTENT_REASON"));
    }

    /** Waits for the restriction dialog the main screen starts, checks its message id and shows it. */
    private static AuthRestrictDialogActivity dialog(final MainActivity main, String messageId) {
        AppDriver.waitFor(new AppDriver.Condition() {
            public boolean met() {
                // peek leaves the intent queued, so the get below takes the same intent the wait
                // saw.
                return shadowOf(main).peekNextStartedActivity() != null;
            }
        });
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(messageId, intent.getStringExtra("message_id"));
        // Built from the main screen's own intent, the dialog gets exactly the extras the app set.
        return Robolectric.buildActivity(AuthRestrictDialogActivity.class, intent).setup().get();
    }

    /** Types a user code and presses start. */
    private static void enterUserCode(AuthRestrictDialogActivity dialog, String code) {
        ((EditText) dialog.findViewById(R.id.dialog_usercode_edit)).setText(code);
        AppDriver.press(dialog, R.id.button_right);
    }

    /** Types a fax number on the direct tab's ten-key, presses Start and returns the job the device created. */
    private static DeviceRestServer.DeviceJob send(MainActivity main, String number) {
        AppDriver.press(main, R.id.main_add);
        // The address screen was started for a result. Its intent is kept so the result can be
        // delivered back to the main screen.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        host().callActivityOnPause(main);
        AddressActivity address = Robolectric.buildActivity(AddressActivity.class, started.intent).setup().get();
        for (char c : number.toCharArray()) {
            AppDriver.press(address, address.getResources().getIdentifier(
                    "keyboard_" + c + "_base", "id", address.getPackageName()));
        }
        AppDriver.press(address, R.id.btn_ok);
        // The result carries no data, so the typed number does not reach the job through this
        // intent.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        host().callActivityOnResume(main);
        AppDriver.press(main, R.id.main_send_image);
        AppDriver.waitFor(new AppDriver.Condition() {
            public boolean met() {
                return !AppDriver.device().getRestServer().getJobs().isEmpty();
            }
        });
        // Only the first job is returned; each test that calls send() sends exactly once.
        return AppDriver.device().getRestServer().getJobs().get(0);
    }

    /** The host's instrumentation, which moves the covered main screen through its life cycle. */
    private static Instrumentation host() {
        return ShadowInstrumentation.getInstrumentation();
    }

    private static AppDriver.Condition finished(final Activity activity) {
        return new AppDriver.Condition() {
            public boolean met() {
                // isFinishing becomes true as soon as the activity calls finish, before it is
                // destroyed.
                return activity.isFinishing();
            }
        };
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
