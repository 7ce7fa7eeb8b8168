package jp.co.velralio.advop.simplefax;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import jp.co.velralio.advop.simplefax.activity.MainActivity;

/**
 * The start example (README): runs the app from its launcher activity against the stand-in device
 * and prints what the main screen shows.
 */
@RunWith(AppTestRunner.class)
@Config(application = DeviceFirstApplication.class)
public class StartExample {

    @After
    public void tearDown() {
        AppDriver.device().stop();
    }

    @Test
    public void start() {
        MainActivity main = AppDriver.launch();
        System.out.println("Fax service: " + AppDriver.app().getStateMachine().getAplState());
        print(main.getWindow().getDecorView());
    }

    /** Prints every text the screen shows, with the id of its view. */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
            System.out.println(name + ": " + ((TextView) view).getText() + (view.isEnabled() ? "" : " (disabled)"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
