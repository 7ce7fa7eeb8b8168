/*
 * Robolectric tests drive the fax app's main screen with taps, hardware keys and popups, while a
 * device REST server reached through AppDriver scripts originals, timing and statuses and records
 * each job it receives. Each send test launches MainActivity, enters a destination through
 * AddressActivity, presses start, then polls the app's state machine with waitForState. After that
 * it checks the server's recorded job, its settings and the commands it received. Helpers build
 * child activities by hand from the intent MainActivity started, pause and resume the main
 * activity around them, and return results with receiveResult. tearDown stops the device after
 * each test.
 */
package jp.co.velralio.advop.simplefax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import jp.co.velralio.advop.simplefax.activity.AddressActivity;
import jp.co.velralio.advop.simplefax.activity.FaxDialogActivity;
import jp.co.velralio.advop.simplefax.activity.MainActivity;
import jp.co.velralio.advop.simplefax.activity.PreviewActivity;
import jp.co.velralio.advop.simplefax.application.FaxStateMachine.State;
import jp.co.velralio.standin.DeviceRestServer;

/**
 * Sending a fax and what happens while it runs, against the stand-in device.
 */
@RunWith(AppTestRunner.class)
@Config(application = DeviceFirstApplication.class)
public class SendJobsTest {

    /**
     * The number typed in enterNumber; it is checked again in the job's destination and in the
     * history entry's list text and data.
     */
    private static final String NUMBER = "0312345678";

    @After
    public void tearDown() {
        // As an @After method, this runs after every test, failed ones included.
        AppDriver.device().stop();
    }

    /**
     * The device gets the job with the destination and settings; progress popup; back to IDLE, where
     * the menu is offered again.
     */
    @Test
    public void sendFaxShowsProgressAndEndsIdle() {
        MainActivity main = AppDriver.launch();
        server().setOriginalPages(3);
        // A 300 ms step gives the polling waits time to see JOB_PROCESSING before the job reaches
        // IDLE.
        server().setStepMillis(300);
        enterNumber(main, NUMBER);
        tap(main.findViewById(R.id.main_send_image));
        waitForState(State.JOB_PROCESSING);
        // text() asserts the progress popup's field is shown; its value must read 1.
        assertEquals("1", text(main, R.id.fax_send_running_text_addr));
        waitForState(State.IDLE);
        // Once IDLE is reached, the same field is no longer shown anywhere, so the progress popup
        // has closed.
        assertNull(shown(main, R.id.fax_send_running_text_addr));
        DeviceRestServer.DeviceJob job = server().getJobs().get(0);
        assertEquals("completed", job.getStatus());
        assertEquals(3, job.getScannedCount());
        assertEquals(NUMBER, faxNumber(job));
        // The screen label and the job's faxResolution setting agree, so the resolution shown on
        // screen reached the device.
        assertEquals("Standard", text(main, R.id.main_resolution_text));
        assertEquals("standard", job.getSetting().get("faxResolution"));
        // The MENU key offers the menu again after the send.
        View decor = main.getWindow().getDecorView();
        // A down event followed by an up event is one full press of the MENU key on the decor
        // view.
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.menu_default).isVisible());
    }

    /**
     * The device waits for the next original; start continues, and the status popup's
     * scan-end button ends the job.
     */
    @Test
    public void continueNextOriginalAndEnd() {
        MainActivity main = AppDriver.launch();
        // Three originals of one page each, so the device stops and waits after each one.
        server().setOriginalPages(1, 1, 1);
        server().setStepMillis(300);
        enterNumber(main, NUMBER);
        tap(main.findViewById(R.id.main_send_image));
        waitForState(State.JOB_STOPPED_COUNTDOWN);
        // While the job waits, the status popup's first button carries the scan-end label.
        assertEquals(main.getString(R.string.txid_cmn_b_scanend), text(main, R.id.main_send_status_btn1));
        // Start again continues scanning; the next two waits see processing and then a second
        // stop.
        tap(main.findViewById(R.id.main_send_image));
        waitForState(State.JOB_PROCESSING);
        waitForState(State.JOB_STOPPED_COUNTDOWN);
        AppDriver.press(main, R.id.main_send_status_btn1);
        waitForState(State.IDLE);
        DeviceRestServer.DeviceJob job = server().getJobs().get(0);
        assertEquals("completed", job.getStatus());
        // Two pages: scan-end was pressed after the second original, so the third was never
        // scanned.
        assertEquals(2, job.getScannedCount());
    }

    /**
     * The stop key of the progress popup goes to the system banner; the device stops the
     * job and tells the app all jobs stopped (the app masks its send list); the job-stop message is
     * the device's own screen, whose cancel cancels the job, and the app returns to IDLE.
     */
    @Test
    public void stopDuringScanningThenCancel() {
        MainActivity main = AppDriver.launch();
        // Twenty pages keep the job scanning when stop is pressed; the final check of fewer than
        // 20 proves scanning was cut short.
        server().setOriginalPages(20);
        server().setStepMillis(300);
        enterNumber(main, NUMBER);
        tap(main.findViewById(R.id.main_send_image));
        waitForState(State.JOB_PROCESSING);
        shown(main, R.id.stop_button).performClick();
        // The latest stop-button broadcast must carry state 2; the default of 0 makes a missing
        // extra fail.
        assertEquals(2, lastBroadcast("jp.co.velralio.advop.banner.PRESSED_STOP_BUTTON").getIntExtra("state", 0));
        waitForState(State.JOB_STOPPED_OTHER);
        assertNull(shown(main, R.id.stop_button));
        DeviceRestServer.DeviceJob job = server().getJobs().get(0);
        assertEquals("processing_stopped", job.getStatus());
        // Suspend commands reach the server asynchronously, so the test polls until at least one
        // arrives.
        AppDriver.waitFor(new AppDriver.Condition() {
            public boolean met() {
                return !server().getSuspendCommands().isEmpty();
            }
        });
        assertEquals("mask_txlist", server().getSuspendCommands().get(0).get("command"));
        // Cancels the stopped job on the server side, as the device's own job-stop screen would.
        server().cancelStoppedJobs();
        waitForState(State.IDLE);
        assertEquals("canceled", job.getStatus());
        assertTrue(job.getScannedCount() < 20);
    }

    /** The device cannot tell the original's size; the person sets A4 and the job goes on with it. */
    @Test
    public void unknownOriginalSize() {
        MainActivity main = AppDriver.launch();
        server().setSizeUndetectable(true);
        enterNumber(main, NUMBER);
        tap(main.findViewById(R.id.main_send_image));
        waitForState(State.JOB_STOPPED_OTHER);
        // The guidance names the undetected size, and the right button stays disabled until a size
        // is chosen.
        assertEquals(main.getString(R.string.txid_fax_d_notdetect_size_onglass), text(main, R.id.fax_dialog_guidance));
        assertFalse(shown(main, R.id.fax_dialog_btn_right).isEnabled());
        // The left button, followed by the OK of the popup that then shows, sets the size; idle()
        // lets each click's handlers run.
        shown(main, R.id.fax_dialog_btn_left).performClick();
        idle();
        shown(main, R.id.ok_button_base).performClick();
        idle();
        // A second start resumes the stopped job, which now completes with iso_a4 as its original
        // size.
        tap(main.findViewById(R.id.main_send_image));
        waitForState(State.IDLE);
        DeviceRestServer.DeviceJob job = server().getJobs().get(0);
        assertEquals("completed", job.getStatus());
        assertEquals("iso_a4", job.getSetting().get("originalSize"));
    }

    /** With preview on, the device's page images are shown; start sends the fax. */
    @Test
    public void previewThenSend() {
        MainActivity main = AppDriver.launch();
        server().setOriginalPages(2);
        final ActivityController<PreviewActivity> preview = openPreview(main);
        // The preview's total page count matches the two pages set on the server.
        assertEquals("2", ((TextView) preview.get().findViewById(R.id.text_total_page)).getText().toString());
        // runUntil, not waitFor, is used because the progress view only hides once the main
        // looper's clock advances.
        runUntil(new AppDriver.Condition() {
            public boolean met() {
                return preview.get().findViewById(R.id.progress).getVisibility() == View.INVISIBLE;
            }
        });
        preview.get().findViewById(R.id.img_start).performClick();
        closePreview(main, preview);
        waitForState(State.IDLE);
        DeviceRestServer.DeviceJob job = server().getJobs().get(0);
        assertEquals("completed", job.getStatus());
        // originalPreview is stored as a Boolean, so it is compared with Boolean.TRUE.
        assertEquals(Boolean.TRUE, job.getSetting().get("originalPreview"));
        assertEquals(2, job.getScannedCount());
    }

    /** Cancel on the preview screen cancels the device's job; nothing goes into the history. */
    @Test
    public void previewThenCancel() {
        MainActivity main = AppDriver.launch();
        server().setOriginalPages(2);
        ActivityController<PreviewActivity> preview = openPreview(main);
        preview.get().findViewById(R.id.btn_cancel).performClick();
        closePreview(main, preview);
        waitForState(State.IDLE);
        DeviceRestServer.DeviceJob job = server().getJobs().get(0);
        assertEquals("canceled", job.getStatus());
        // Both pages were already scanned for the preview before cancel, yet the job ends canceled
        // and writes no history entry.
        assertEquals(2, job.getScannedCount());
        assertTrue(AppDriver.device().getSdkService().getHistoryEntries().isEmpty());
    }

    /**
     * A device status message opens the message screen, whose confirm answers the device; a
     * cover left open makes the app ask the panel for its alert dialog.
     */
    @Test
    public void deviceMessagesAndAlerts() {
        AppDriver.launch();
        server().addFaxStatusDetail("msg_fax_network_error");
        // A one-element array lets the anonymous Condition hand back the intent it finds, since a
        // captured local must be effectively final.
        final Intent[] started = new Intent[1];
        AppDriver.waitFor(new AppDriver.Condition() {
            public boolean met() {
                // getNextStartedActivity removes the intent from the queue, so the one found must
                // be kept here to build the dialog.
                started[0] = shadowOf(AppDriver.app()).getNextStartedActivity();
                return started[0] != null;
            }
        });
        FaxDialogActivity dialog = Robolectric.buildActivity(FaxDialogActivity.class, started[0]).setup().get();
        assertEquals(dialog.getString(R.string.txid_fax_d_038), text(dialog, R.id.dialog_guidance));
        // The right button is the confirm, which the server then records as a user action tied to
        // the message.
        dialog.findViewById(R.id.button_right).performClick();
        AppDriver.waitFor(new AppDriver.Condition() {
            public boolean met() {
                return !server().getUserActions().isEmpty();
            }
        });
        assertEquals("msg_fax_network_error", server().getUserActions().get(0).get("message"));
        assertEquals("confirm", server().getUserActions().get(0).get("action"));
        // An error level and a stopped status with cover_open together make the app fill in the
        // SDK service's alert dialog.
        server().setOccuredErrorLevel("error");
        server().setFaxStatus("stopped", "cover_open");
        AppDriver.waitFor(new AppDriver.Condition() {
            public boolean met() {
                return AppDriver.device().getSdkService().getAlertDialog() != null;
            }
        });
        Bundle alert = AppDriver.device().getSdkService().getAlertDialog();
        assertEquals("FAX", alert.getString("EVENT_TYPE"));
        assertEquals("stopped", alert.getString("ACTION"));
        assertEquals("cover_open", alert.getString("ACTIVITY_NAME"));
    }

    /** A new send leaves one history entry, with its destination and settings, at the device. */
    @Test
    public void sendSavesHistory() {
        MainActivity main = AppDriver.launch();
        enterNumber(main, NUMBER);
        tap(main.findViewById(R.id.main_send_image));
        // Waits only for the history entry, which can appear before the job reaches IDLE.
        AppDriver.waitFor(new AppDriver.Condition() {
            public boolean met() {
                return !AppDriver.device().getSdkService().getHistoryEntries().isEmpty();
            }
        });
        Bundle entry = AppDriver.device().getSdkService().getHistoryEntries().get(0);
        assertEquals("send_job", entry.getString("INFO_JOB_TYPE"));
        assertEquals("jp.co.velralio.advop.simplefax.activity.LaunchActivity", entry.getString("INFO_ACTIVITY_NAME"));
        assertTrue(entry.getString("INFO_JOB_LIST_DSP").contains(NUMBER));
        assertTrue(entry.getString("INFO_JOB_DATA").contains("\"faxNumber\":\"" + NUMBER + "\""));
        waitForState(State.IDLE);
        // After IDLE there is still exactly one entry, so completing the job adds no second
        // record.
        assertEquals(1, AppDriver.device().getSdkService().getHistoryEntries().size());
    }

    /** Mistake: a tap on the start key before any destination is entered sends nothing. */
    @Test
    public void startWithoutDestinationSendsNothing() {
        MainActivity main = AppDriver.launch();
        // tap() has already run the main looper, so the state is checked at once and no job may
        // exist.
        tap(main.findViewById(R.id.main_send_image));
        assertEquals(State.IDLE, AppDriver.app().getStateMachine().getAplState());
        assertTrue(server().getJobs().isEmpty());
    }

    /** Puts one fax number in through the ten-key of the address screen's direct tab (typed twice). */
    private static void enterNumber(MainActivity main, String number) {
        // Robolectric records the AddressActivity start for result without running it, so its
        // intent is taken from the shadow and the activity is built by hand.
        AppDriver.press(main, R.id.main_add);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        new Instrumentation().callActivityOnPause(main);
        ActivityController<AddressActivity> address = Robolectric.buildActivity(AddressActivity.class,
                started.intent).setup();
        // The number is typed, confirmed with '+', typed again and confirmed again, for the
        // twice-input check; e.g. "03…78+03…78+".
        type(address.get(), number + "+" + number + "+");
        AppDriver.press(address.get(), R.id.btn_ok);
        // The order follows a real return: the child pauses, main gets RESULT_OK, main resumes,
        // then the child stops and is destroyed.
        address.pause();
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        new Instrumentation().callActivityOnResume(main);
        address.stop().destroy();
        idle();
    }

    /** Turns preview on, sends to one number and opens the preview screen the app starts when scanning stops. */
    private static ActivityController<PreviewActivity> openPreview(MainActivity main) {
        // Opens the other-settings list, selects Preview and then On, backs out, and confirms with
        // OK before entering the number.
        AppDriver.press(main, R.id.main_other);
        tapText(main, "Preview");
        tapText(main, "On");
        shown(main, R.id.back_button_base).performClick();
        shown(main, R.id.ok_button_base).performClick();
        idle();
        enterNumber(main, NUMBER);
        tap(main.findViewById(R.id.main_send_image));
        // Scanning stops in JOB_STOPPED_PREVIEW, and the app has then started PreviewActivity for
        // result.
        waitForState(State.JOB_STOPPED_PREVIEW);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        new Instrumentation().callActivityOnPause(main);
        // The returned controller is already set up; the caller clicks start or cancel on it and
        // then calls closePreview.
        return Robolectric.buildActivity(PreviewActivity.class, started.intent).setup();
    }

    /** Waits until the preview screen finishes and gives its result back to the main screen. */
    private static void closePreview(MainActivity main, final ActivityController<PreviewActivity> preview) {
        // PreviewActivity finishes itself after start or cancel; runUntil advances the looper
        // until it does.
        runUntil(new AppDriver.Condition() {
            public boolean met() {
                return preview.get().isFinishing();
            }
        });
        preview.pause();
        // Forwards the result code the preview set, so MainActivity reacts to start or cancel.
        shadowOf(main).receiveResult(preview.get().getIntent(), shadowOf(preview.get()).getResultCode(), null);
        new Instrumentation().callActivityOnResume(main);
        preview.stop().destroy();
    }

    /** Hardware keys: digits, '+' = OK of the twice-input popup. */
    private static void type(Activity activity, String keys) {
        for (char c : keys.toCharArray()) {
            // KEYCODE_0 to KEYCODE_9 are consecutive, so a digit maps by offset; e.g. '3' gives
            // KEYCODE_0 + 3, which is KEYCODE_3.
            int code = c == '+' ? KeyEvent.KEYCODE_PLUS : KeyEvent.KEYCODE_0 + (c - '0');
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
            // Running the looper after each key lets its handlers finish before the next key is
            // sent.
            idle();
        }
    }

    /** Taps the shown row whose text reads so (setting lists are popups over the main screen). */
    private static void tapText(Activity activity, String text) {
        // The shadow window manager lists the root view of each window added, popups included, in
        // the order they were added.
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        List<View> roots = windows.getViews();
        // The last root is the newest popup, which holds the setting list just opened.
        View row = find(roots.get(roots.size() - 1), text);
        // Climbs from the matched text to the nearest ancestor containing R.id.base, the row's
        // clickable part.
        while (row.findViewById(R.id.base) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.base).performClick();
        idle();
    }

    /**
     * Depth-first search in child order; it returns the first shown TextView whose text equals the
     * given text exactly, or null.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Like AppDriver.waitFor, but lets the main looper's clock run too (animations, delayed posts). */
    private static void runUntil(AppDriver.Condition condition) {
        // A 30-second wall-clock limit; once it passes, the assertion fails with "timed out".
        long end = System.currentTimeMillis() + 30000;
        while (!condition.met()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Advances the main looper's clock by 100 ms, which runs delayed posts and animation
            // frames due in that time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // The short real sleep gives background threads, such as the server's, time to
                // make progress between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure, not a silent return.
                throw new AssertionError(e);
            }
        }
    }

    /** A finger's tap: down and up on the view's centre. */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // MotionEvent coordinates are relative to the view, so the centre is half its size; e.g. a
        // 200×100 view is tapped at (100, 50).
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down, well under the long-press timeout, so the view
        // sees a click.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static Intent lastBroadcast(String action) {
        List<Intent> sent = shadowOf(AppDriver.app()).getBroadcastIntents();
        // Searching from the end returns the most recent broadcast with the action; if there is
        // none, the test fails.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        throw new AssertionError("not sent: " + action);
    }

    /**
     * Passes only if the state is seen at one of the polls; a state entered and left between two
     * polls is missed.
     */
    private static void waitForState(final State state) {
        AppDriver.waitFor(new AppDriver.Condition() {
            public boolean met() {
                return AppDriver.app().getStateMachine().getAplState() == state;
            }
        });
    }

    /** The shown view with this id, in the activity or in one of its popups, or null. */
    private static View shown(Activity activity, int id) {
        // Checks each window root in the order added and returns the first visible match, so a
        // hidden view in one window does not mask a shown one in a popup.
        ShadowWindowManagerImpl windows = Shadow.extract(activity.getWindowManager());
        for (View root : windows.getViews()) {
            View view = root.findViewById(id);
            if (view != null && view.isShown()) {
                return view;
            }
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        View view = shown(activity, id);
        // The failure message names the view by its resource entry name.
        assertNotNull("not shown: " + activity.getResources().getResourceEntryName(id), view);
        return ((TextView) view).getText().toString();
    }

    @SuppressWarnings("unchecked")
    private static String faxNumber(DeviceRestServer.DeviceJob job) {
        // Exactly one destination is required; the number is then read through
        // manualDestinationSetting and faxAddressInfo, with unchecked casts.
        assertEquals(1, job.getDestinations().size());
        Map<String, Object> manual = (Map<String, Object>) job.getDestinations().get(0).get("manualDestinationSetting");
        return (String) ((Map<String, Object>) manual.get("faxAddressInfo")).get("faxNumber");
    }

    private static DeviceRestServer server() {
        return AppDriver.device().getRestServer();
    }

    private static void idle() {
        // Runs every task already due on the paused main looper without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
