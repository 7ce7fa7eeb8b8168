package jp.co.velralio.advop.simplefax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import jp.co.velralio.advop.simplefax.activity.AddressActivity;
import jp.co.velralio.advop.simplefax.activity.LaunchActivity;
import jp.co.velralio.advop.simplefax.activity.MainActivity;
import jp.co.velralio.advop.simplefax.application.FaxStateMachine;
import jp.co.velralio.advop.simplefax.view.FaxViewDialog;
import jp.co.velralio.advop.simplefax.view.FaxViewFlowFaxInputTwice;
import jp.co.velralio.standin.DeviceRestServer;
import jp.co.velralio.standin.DeviceSdkService;

/**
 * The app's start, the main screen's start-up against the device,
 * fast boot, the reset key, auto reset and the device's system, help and UI-setting events.
 */
@RunWith(AppTestRunner.class)
@Config(application = DeviceFirstApplication.class)
public class MainScreenJobsTest {

    private ActivityController<MainActivity> mController;
    private MainActivity mMain;
    private boolean mPaused;

    @After
    public void tearDown() {
        if (mController != null) {
            if (!mPaused) {
                mController.pause();
            }
            mController.stop().destroy();
        }
        AppDriver.device().stop();
    }

    /** The app starts from the launcher and the main screen shows the device's defaults. */
    @Test
    public void startShowsDeviceDefaults() {
        // A default saved earlier, and a device whose capability has neither preview nor stamp.
        PreferenceManager.getDefaultSharedPreferences(AppDriver.app()).edit().putString("faxResolution", "detail").commit();
        rest().setCapability("originalPreviewList", new ArrayList<Object>());
        rest().setCapability("scanStampList", new ArrayList<Object>());
        mMain = launch();
        assertEquals("Detail", text(mMain, R.id.main_resolution_text));
        assertEquals(View.GONE, mMain.findViewById(R.id.main_other).getVisibility());
        assertTrue(mMain.findViewById(R.id.main_resolution_base).isEnabled());
        assertFalse(mMain.findViewById(R.id.main_send_image).isClickable());
        final Set<String> subscriptions = new TreeSet<String>(Arrays.asList("app_state", "config_change",
                "reset_setting", "reset_timer"));
        AppDriver.waitFor(new AppDriver.Condition() {
            public boolean met() {
                return subscriptions.equals(sdk().getSubscriptions())
                        && mMain.getPackageName().equals(sdk().getForegroundApp());
            }
        });
    }

    /** A maintenance status event that carries no reasons still updates the main screen's buttons. */
    @Test
    public void maintenanceEventWithoutReasons() {
        mMain = launch();
        sdk().sendAppStateEvent("{\"event\":\"fax_status_changed\",\"data\":{\"faxStatus\":\"maintenance\"}}");
        AppDriver.waitFor(new AppDriver.Condition() {
            public boolean met() {
                return !mMain.findViewById(R.id.main_other).isEnabled();
            }
        });
    }

    /** Launching again while the app runs in the background brings back the same screens. */
    @Test
    public void relaunchKeepsScreens() {
        mMain = launch();
        setResolution(R.id.super_fine_button);
        frontTask(new ComponentName("jp.co.velralio.other", "jp.co.velralio.other.Home"));
        pause();
        waitForCount(-1, 1);
        frontTask(new ComponentName(mMain, MainActivity.class));
        assertNull(startLauncher());
        resume();
        waitForCount(-1, 2);
        assertEquals(FaxStateMachine.State.IDLE, AppDriver.app().getStateMachine().getAplState());
        assertEquals("Super Fine", text(mMain, R.id.main_resolution_text));
    }

    /** Start pressed while the device sleeps is reserved and runs once the device is ready. */
    @Test
    public void fastbootReservesStart() {
        rest().setReEnterCount(0);
        mMain = launch();
        addDestination("0312");
        sdk().setConnected(false);
        sdk().setPowerMode(4);
        waitForState(FaxStateMachine.State.FASTBOOT);
        AppDriver.press(mMain, R.id.main_send_image);
        assertEquals(FaxStateMachine.State.RESERVED_JOB_START, AppDriver.app().getStateMachine().getAplState());
        assertEquals(27, FaxViewDialog.getInstance().getDialogCode());
        assertTrue(rest().getJobs().isEmpty());
        sdk().setConnected(true);
        rest().setFaxStatus("idle");
        AppDriver.waitFor(new AppDriver.Condition() {
            public boolean met() {
                return !rest().getJobs().isEmpty();
            }
        });
        Map<?, ?> manual = (Map<?, ?>) rest().getJobs().get(0).getDestinations().get(0).get("manualDestinationSetting");
        assertEquals("0312", ((Map<?, ?>) manual.get("faxAddressInfo")).get("faxNumber"));
    }

    /** The reset key clears the destinations and brings the settings back to the defaults. */
    @Test
    public void resetKeyRestoresDefaults() {
        rest().setReEnterCount(0);
        mMain = launch();
        addDestination("0312");
        setResolution(R.id.super_fine_button);
        assertTrue(mMain.findViewById(R.id.main_send_image).isClickable());
        AppDriver.press(mMain, R.id.main_reset);
        assertEquals("Standard", text(mMain, R.id.main_resolution_text));
        assertEquals(View.GONE, mMain.findViewById(R.id.main_add_total).getVisibility());
        assertFalse(mMain.findViewById(R.id.main_send_image).isClickable());
    }

    /** The idle panel resets itself, but not while the device says its reset timer is not counting. */
    @Test
    public void autoResetFollowsDeviceTimer() {
        rest().setConfiguration("autoResetTimer", Integer.valueOf(40));
        mMain = launch();
        setResolution(R.id.super_fine_button);
        assertTrue(sdk().sendResetTimerEvent(false));
        idleFor(60);
        assertEquals("Super Fine", text(mMain, R.id.main_resolution_text));
        assertTrue(sdk().sendResetTimerEvent(true));
        idleFor(30);
        assertEquals("Super Fine", text(mMain, R.id.main_resolution_text));
        idleFor(15);
        assertEquals("Standard", text(mMain, R.id.main_resolution_text));
    }

    /** A panel switched off and on, and a user logging in or out, reset the settings. */
    @Test
    public void panelAndLoginEventsResetSettings() {
        mMain = launch();
        setResolution(R.id.super_fine_button);
        sdk().setPanelState(1);
        sdk().setPanelState(0);
        waitForText(R.id.main_resolution_text, "Standard");
        setResolution(R.id.detail_button);
        sdk().login("user1", "User 1", null);
        waitForText(R.id.main_resolution_text, "Standard");
        setResolution(R.id.detail_button);
        assertTrue(sdk().logout());
        waitForText(R.id.main_resolution_text, "Standard");
    }

    /** After going offline, and after a remote configuration change, the screen reloads what the device offers. */
    @Test
    public void offlineAndConfigChangeReloadDevice() {
        mMain = launch();
        sdk().setOfflineMode(1);
        rest().setCapability("originalPreviewList", new ArrayList<Object>());
        rest().setCapability("scanStampList", new ArrayList<Object>());
        sdk().setOfflineMode(0);
        waitForVisibility(R.id.main_other, View.GONE);
        rest().setCapability("scanStampList", Arrays.asList(Boolean.TRUE, Boolean.FALSE));
        sdk().sendConfigChangeEvent();
        waitForVisibility(R.id.main_other, View.VISIBLE);
    }

    /** All jobs stopped at the device make the app mask its send list. */
    @Test
    public void jobStopMasksSendList() {
        mMain = launch();
        sdk().sendJobStopEvent();
        final Map<String, Object> mask = new HashMap<String, Object>();
        mask.put("command", "mask_txlist");
        AppDriver.waitFor(new AppDriver.Condition() {
            public boolean met() {
                return rest().getSuspendCommands().contains(mask);
            }
        });
    }

    /** The help service learns the app id, and hears when the app comes and goes. */
    @Test
    public void helpInfoAndAppNotices() {
        mMain = launch();
        sdk().askHelpInfo("jp.co.velralio.other");
        sdk().askHelpInfo(mMain.getPackageName());
        AppDriver.waitFor(new AppDriver.Condition() {
            public boolean met() {
                return sdk().getHelpInfoRes() != null;
            }
        });
        assertEquals("quickfax", sdk().getHelpInfoRes().getString("app_id"));
        assertNull(sdk().getHelpInfoRes().getString("help_keyword"));
        assertEquals(Arrays.asList("APP_START"), sdk().getHelpNotices());
        frontTask(new ComponentName("jp.co.velralio.other", "jp.co.velralio.other.Home"));
        pause();
        AppDriver.waitFor(new AppDriver.Condition() {
            public boolean met() {
                return sdk().getHelpNotices().size() == 2;
            }
        });
        assertEquals(Arrays.asList("APP_START", "APP_END"), sdk().getHelpNotices());
    }

    /** Launches, ten-key use and the display are reported; the device's back-key setting decides the back key. */
    @Test
    public void deviceUiSettingsAndCounters() {
        mMain = launch();
        waitForCount(-1, 1);
        AppDriver.waitFor(new AppDriver.Condition() {
            public boolean met() {
                return Boolean.TRUE.equals(rest().getDispInfo());
            }
        });
        key(mMain, KeyEvent.KEYCODE_5);
        ShadowActivity.IntentForResult started = shadowOf(mMain).getNextStartedActivityForResult();
        pause();
        AddressActivity address = Robolectric.buildActivity(AddressActivity.class, started.intent).setup().get();
        waitForCount(0, 1);
        assertTrue(FaxViewFlowFaxInputTwice.getInstance().isPopupWindow());
        key(address, KeyEvent.KEYCODE_BACK);
        assertTrue(FaxViewFlowFaxInputTwice.getInstance().isPopupWindow());
        sdk().setEnableBackKey(true);
        idle();
        key(address, KeyEvent.KEYCODE_BACK);
        assertFalse(FaxViewFlowFaxInputTwice.getInstance().isPopupWindow());
    }

    /**
     * AppDriver.launch as Android runs it: an activity that finishes in onCreate is not resumed
     * (Robolectric's setup() would resume and pause the launcher activity, which counts one more launch).
     */
    private MainActivity launch() {
        frontTask(new ComponentName(AppDriver.app(), MainActivity.class));
        mController = Robolectric.buildActivity(MainActivity.class, startLauncher()).setup();
        waitForState(FaxStateMachine.State.IDLE);
        return mController.get();
    }

    /** The main screen comes back to the front. */
    private void resume() {
        mController.resume();
        mPaused = false;
        idle();
    }

    /** The main screen is covered by another screen or goes to the background. */
    private void pause() {
        mController.pause();
        mPaused = true;
        idle();
    }

    /** A person taps the app's icon: returns the activity the launcher activity started, or null. */
    private static Intent startLauncher() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ActivityController<LaunchActivity> launcher = Robolectric.buildActivity(LaunchActivity.class, intent).create();
        assertTrue(launcher.get().isFinishing());
        Intent started = shadowOf(launcher.get()).getNextStartedActivity();
        launcher.destroy();
        return started;
    }

    private static DeviceRestServer rest() {
        return AppDriver.device().getRestServer();
    }

    private static DeviceSdkService sdk() {
        return AppDriver.device().getSdkService();
    }

    /** Chooses a resolution in the resolution popup of the main screen. */
    private void setResolution(int button) {
        AppDriver.press(mMain, R.id.main_resolution_base);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(button).performClick();
        popup.findViewById(R.id.ok_button).performClick();
        idle();
        assertFalse("Standard".equals(text(mMain, R.id.main_resolution_text)));
    }

    /** Types a number on the ten-key of the address screen's direct tab and closes it with OK. */
    private void addDestination(String digits) {
        AppDriver.press(mMain, R.id.main_add);
        ShadowActivity.IntentForResult started = shadowOf(mMain).getNextStartedActivityForResult();
        pause();
        AddressActivity address = Robolectric.buildActivity(AddressActivity.class, started.intent).setup().get();
        idle();
        for (char c : digits.toCharArray()) {
            AppDriver.press(address, address.getResources().getIdentifier("keyboard_" + c + "_base", "id",
                    address.getPackageName()));
        }
        AppDriver.press(address, R.id.btn_ok);
        shadowOf(mMain).receiveResult(started.intent, Activity.RESULT_OK, null);
        resume();
    }

    /** Puts this task (or another app's) in front of the panel. */
    private static void frontTask(ComponentName base) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = base;
        task.topActivity = base;
        shadowOf((ActivityManager) AppDriver.app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
    }

    private static void key(Activity activity, int code) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        idle();
    }

    /** Waits until the device has counted the launches (index -1) or the counter of the index up to the number. */
    private static void waitForCount(final int index, final int count) {
        AppDriver.waitFor(new AppDriver.Condition() {
            public boolean met() {
                return (index < 0 ? sdk().getLaunchCount() : sdk().getCount(index)) == count;
            }
        });
    }

    private static void waitForState(final FaxStateMachine.State state) {
        AppDriver.waitFor(new AppDriver.Condition() {
            public boolean met() {
                return AppDriver.app().getStateMachine().getAplState() == state;
            }
        });
    }

    private void waitForText(final int id, final String expected) {
        AppDriver.waitFor(new AppDriver.Condition() {
            public boolean met() {
                return expected.equals(text(mMain, id));
            }
        });
    }

    private void waitForVisibility(final int id, final int visibility) {
        AppDriver.waitFor(new AppDriver.Condition() {
            public boolean met() {
                return mMain.findViewById(id).getVisibility() == visibility;
            }
        });
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the given seconds pass on the panel's clock. */
    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
