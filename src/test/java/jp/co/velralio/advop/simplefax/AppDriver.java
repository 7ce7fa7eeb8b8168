package jp.co.velralio.advop.simplefax;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import jp.co.velralio.advop.simplefax.activity.LaunchActivity;
import jp.co.velralio.advop.simplefax.activity.MainActivity;
import jp.co.velralio.advop.simplefax.application.FaxStateMachine;
import jp.co.velralio.advop.simplefax.application.SimpleFaxApplication;
import jp.co.velralio.standin.StandInDevice;

/**
 * Drives the app as a person at the panel does: starts it from the launcher and presses its views.
 */
public final class AppDriver {

    private AppDriver() {
    }

    public static StandInDevice device() {
        return DeviceFirstApplication.sDevice;
    }

    public static SimpleFaxApplication app() {
        return (SimpleFaxApplication) SimpleFaxApplication.getContext();
    }

    /** Starts the launcher activity and follows it to the main screen, until the fax service is ready. */
    public static MainActivity launch() {
        // The host's task list: the app's task is in front of the panel.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app(), MainActivity.class);
        task.topActivity = task.baseActivity;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        // LaunchActivity finishes in onCreate: as on Android, it is not resumed.
        ActivityController<LaunchActivity> launcher = Robolectric.buildActivity(LaunchActivity.class, intent).create();
        Intent main = shadowOf(launcher.get()).getNextStartedActivity();
        launcher.destroy();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        waitFor(new Condition() {
            public boolean met() {
                return app().getStateMachine().getAplState() == FaxStateMachine.State.IDLE;
            }
        });
        return activity;
    }

    /** A condition that the main looper is run until. */
    public interface Condition {
        boolean met();
    }

    /** Runs the main looper (and lets the app's worker threads and the device work) until the condition holds. */
    public static void waitFor(Condition condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.met()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; state " + app().getStateMachine().getAplState());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Presses a view as a finger does. */
    public static void press(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
