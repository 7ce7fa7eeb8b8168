package jp.co.velralio.advop.simplefax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jp.co.velralio.advop.simplefax.activity.MainActivity;

/**
 * The scan settings on the main screen and the default settings.
 */
@RunWith(AppTestRunner.class)
@Config(application = DeviceFirstApplication.class)
public class SettingJobsTest {

    private MainActivity mMain;

    @After
    public void tearDown() {
        AppDriver.device().stop();
    }

    /** The resolution chosen in the popup is shown on the main screen. */
    @Test
    public void resolution() {
        mMain = AppDriver.launch();
        setResolution(R.id.super_fine_button);
        assertEquals("Super Fine", text(R.id.main_resolution_text));
    }

    /** A manual density level, with auto density off, changes the main screen's density icon. */
    @Test
    public void density() {
        mMain = AppDriver.launch();
        AppDriver.press(mMain, R.id.main_density_base);
        click(R.id.fax_density_base_backimg7);
        click(R.id.auto_off_button);
        click(R.id.ok_button);
        ImageView icon = (ImageView) mMain.findViewById(R.id.main_density_icon);
        assertEquals(R.drawable.sim_icon_faxdensitytop7_07, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    /** A manual density level is kept on a device that offers no auto density choice. */
    @Test
    public void densityWithoutAutoChoice() {
        AppDriver.device().getRestServer().setCapability("autoDensityList", new ArrayList<Object>());
        mMain = AppDriver.launch();
        AppDriver.press(mMain, R.id.main_density_base);
        click(R.id.fax_density_base_backimg7);
        click(R.id.ok_button);
        assertEquals(Integer.valueOf(3), AppDriver.app().getJobSettingHolder().getSelectedManualDensityValue());
    }

    /** Two-sided originals and mixed sizes, chosen in the original settings, show on the main screen. */
    @Test
    public void originalSettings() {
        mMain = AppDriver.launch();
        AppDriver.press(mMain, R.id.main_doc_base);
        tapRow("Original Sides");
        tapRow("2-Sided: Top to Top");
        tapRow("2-Sided from Page 1");
        click(R.id.back_button_base);
        click(R.id.back_button_base);
        tapRow("Scan Size");
        tapRow("Mixed Sizes");
        click(R.id.back_button_base);
        click(R.id.ok_button_base);
        assertEquals("2-Sided", text(R.id.main_doc_orginal));
        assertEquals("Mixed", text(R.id.main_doc_auto));
    }

    /** With no original side or size offered, their screens open empty and close again. */
    @Test
    public void originalSettingsWithoutChoices() {
        AppDriver.device().getRestServer().setCapability("originalSideList", new ArrayList<Object>());
        AppDriver.device().getRestServer().setCapability("originalSizeList", new ArrayList<Object>());
        mMain = AppDriver.launch();
        AppDriver.press(mMain, R.id.main_doc_base);
        tapRow("Original Sides");
        click(R.id.back_button_base);
        tapRow("Scan Size");
        click(R.id.back_button_base);
        click(R.id.ok_button_base);
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    /** Preview and stamp switched on in the other settings are shown there as On. */
    @Test
    public void previewAndStamp() {
        mMain = AppDriver.launch();
        AppDriver.press(mMain, R.id.main_other);
        tapRow("Preview");
        tapRow("On");
        click(R.id.back_button_base);
        tapRow("Stamp");
        tapRow("On");
        click(R.id.back_button_base);
        assertEquals("On", rightOf("Preview"));
        assertEquals("On", rightOf("Stamp"));
    }

    /** The current settings become the defaults that the reset button brings back. */
    @Test
    public void setAsDefault() {
        mMain = AppDriver.launch();
        setResolution(R.id.detail_button);
        Menu menu = menuKey();
        menu.performIdentifierAction(R.id.menu_default, 0);
        idle();
        assertEquals("Register the current settings as the default settings?", text(popup(), R.id.fax_dialog_guidance));
        click(R.id.fax_dialog_btn_right);
        assertEquals("The current settings were registered as the default settings.",
                text(popup(), R.id.fax_dialog_guidance));
        click(R.id.fax_dialog_btn_right);
        // The menu locks the screen; only its fail-safe (2 s) unlocks it after the result dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        setResolution(R.id.standard_button);
        assertEquals("Standard", text(R.id.main_resolution_text));
        AppDriver.press(mMain, R.id.main_reset);
        assertEquals("Detail", text(R.id.main_resolution_text));
    }

    /** The defaults a start shows are replaced by the factory values, and the screen resets. */
    @Test
    public void factoryDefaults() {
        PreferenceManager.getDefaultSharedPreferences(AppDriver.app()).edit()
                .putString("faxResolution", "super_fine").putString("originalSide", "top_to_top").commit();
        mMain = AppDriver.launch();
        assertEquals("Super Fine", text(R.id.main_resolution_text));
        assertEquals("2-Sided", text(R.id.main_doc_orginal));
        menuKey().performIdentifierAction(R.id.menu_factory, 0);
        idle();
        click(R.id.fax_dialog_btn_right);
        assertEquals("The factory default settings were restored.", text(popup(), R.id.fax_dialog_guidance));
        assertEquals("Standard", text(R.id.main_resolution_text));
        assertEquals("1-Sided", text(R.id.main_doc_orginal));
        assertEquals("standard", PreferenceManager.getDefaultSharedPreferences(AppDriver.app())
                .getString("faxResolution", null));
    }

    /** Refusal: a user without the access role under menu protection is offered neither default item. */
    @Test
    public void defaultsRefusedWithoutAccessRole() {
        AppDriver.device().getSdkService().setAuthSetting("USER_AUTH", true);
        // User authentication counts only with the fax function's authentication on.
        AppDriver.device().getSdkService().setAuthSetting("FAX_AUTH", true);
        AppDriver.device().getSdkService().setAuthSetting("MACHINE_ADMIN_AUTH", true);
        AppDriver.device().getRestServer().setConfiguration("menuProtect", "level1");
        AppDriver.device().getSdkService().login("user1", "User 1", null);
        mMain = AppDriver.launch();
        Menu menu = menuKey();
        assertTrue(menu.findItem(R.id.menu_call).isVisible());
        assertFalse(menu.findItem(R.id.menu_default).isVisible());
        assertFalse(menu.findItem(R.id.menu_factory).isVisible());
    }

    private void setResolution(int button) {
        AppDriver.press(mMain, R.id.main_resolution_base);
        click(button);
        click(R.id.ok_button);
    }

    /** Presses the panel's MENU key (the system hands it to the window's decor view); returns the option menu. */
    private Menu menuKey() {
        View decor = mMain.getWindow().getDecorView();
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        return shadowOf(mMain).getOptionsMenu();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** The content of the popup shown last (setting screens and dialogs are popups over the main screen). */
    private static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static void click(int id) {
        popup().findViewById(id).performClick();
        idle();
    }

    /** Taps the row of the setting list on screen that shows the text. */
    private static void tapRow(String text) {
        View row = find(popup(), text);
        while (row.findViewById(R.id.base) == null) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.base).performClick();
        idle();
    }

    /** The value a setting list shows at the right of the row titled so. */
    private static String rightOf(String title) {
        View row = find(popup(), title);
        while (row.findViewById(R.id.right) == null) {
            row = (View) row.getParent();
        }
        return ((TextView) row.findViewById(R.id.right)).getText().toString();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private String text(int id) {
        return text(mMain.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
