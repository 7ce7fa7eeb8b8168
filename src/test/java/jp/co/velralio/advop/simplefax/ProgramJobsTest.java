package jp.co.velralio.advop.simplefax;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import jp.co.velralio.advop.simpleapp.program.ProgramActivity;
import jp.co.velralio.advop.simplefax.activity.LaunchActivity;
import jp.co.velralio.advop.simplefax.activity.MainActivity;
import jp.co.velralio.advop.simplefax.application.DestinationSettingDataHolder;
import jp.co.velralio.advop.simplefax.application.FaxStateMachine;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.HashFaxRequestAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxAddressManualDestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxResolution;

/**
 * Programs (saved settings), recall from history, and the device settings backup.
 */
@RunWith(AppTestRunner.class)
@Config(application = DeviceFirstApplication.class)
public class ProgramJobsTest {

    /** The intent the main screen started the last program screen with. */
    private static Intent sProgramRequest;

    @After
    public void tearDown() {
        AppDriver.device().stop();
    }

    /**
     * The program menus wait for the device's HDD; then the current settings become program 1 with the
     * name typed and the slot's preset icon, and its home icon goes to the launcher.
     */
    @Test
    public void registerProgram() throws Exception {
        ActivityController<MainActivity> controller = launchMain();
        setHddConnect(0);
        assertFalse(menuItem(controller.get(), R.id.menu_regist).isVisible());
        setHddConnect(1);
        ProgramActivity program = startRegist(controller, 1);
        confirmRegist(program, "Head office");

        Bundle stored = storedProgram(1);
        assertEquals("Head office", stored.getString("INFO_NAME"));
        assertTrue(stored.getString("INFO_DATA").contains("faxResolution"));
        InputStream preset = program.getResources().openRawResource(program.getDefaultIcon(1));
        assertArrayEquals(preset.readAllBytes(), stored.getByteArray("INFO_ICON"));
        pressDialogButton(R.id.program_dialog_center_button);
        Intent shortcut = lastBroadcast("com.android.launcher.action.INSTALL_SHORTCUT");
        assertEquals("Head office", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent call = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(1, call.getIntExtra("PROGRAM_NO", 0));
        assertTrue(program.isFinishing());
    }

    /** A registered slot is overwritten only after the question, which OK closes. */
    @Test
    public void overwriteProgram() throws Exception {
        ActivityController<MainActivity> controller = launchMain();
        registerProgram(controller, "Branch");
        ProgramActivity program = startRegist(controller, 1);
        Dialog question = ShadowDialog.getLatestDialog();
        pressDialogButton(R.id.program_dialog_right_button);
        assertFalse(question.isShowing());
        confirmRegist(program, "Head office");
        assertEquals("Head office", storedProgram(1).getString("INFO_NAME"));
    }

    /** A program without a name is refused: nothing is stored and the registration screen stays. */
    @Test
    public void programWithoutNameIsNotRegistered() {
        ProgramActivity program = startRegist(launchMain(), 1);
        confirmRegist(program, "  ");
        assertTrue(AppDriver.device().getSdkService().getPrograms().isEmpty());
        assertNotNull(topScreen(program).findViewById(R.id.program_regist_program_name));
        assertFalse(program.isFinishing());
    }

    /**
     * Program 1 (Super Fine, one fax number) is called from the list after a reset; its row starts
     * the program's shortcut intent, and the main screen shows the program and its settings again.
     */
    @Test
    public void callProgram() throws Exception {
        ActivityController<MainActivity> controller = launchMain();
        MainActivity main = controller.get();
        setSuperFineAndNumber();
        registerProgram(controller, "Branch");
        AppDriver.press(main, R.id.main_reset);
        assertEquals("Standard", text(main, R.id.main_resolution_text));

        ProgramActivity program = openProgramScreen(controller, R.id.menu_call);
        pressSlot(program, 1);
        Intent shortcut = nextStarted(Intent.ACTION_MAIN).intent;
        assertEquals(1, shortcut.getIntExtra("PROGRAM_NO", 0));
        Robolectric.buildActivity(LaunchActivity.class, shortcut).setup().pause().stop().destroy();
        controller.newIntent(nextStarted(MainActivity.class.getName()).intent);
        backToMain(controller, program);
        assertEquals("<1> Branch", text(main, R.id.main_program_title));
        assertEquals("Super Fine", text(main, R.id.main_resolution_text));
        assertEquals("0311112222", text(main, R.id.main_add_one_detail));
    }

    /** The back key pressed twice in a row closes the program list once. */
    @Test
    public void backTwiceClosesProgramList() {
        AppDriver.device().getSdkService().setEnableBackKey(true);
        ProgramActivity program = openProgramScreen(launchMain(), R.id.menu_call);
        program.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        program.onBackPressed();
        assertTrue(program.isFinishing());
    }

    /**
     * Program 1 is renamed and given a gallery picture, scaled to the icon size (its home icon refreshed),
     * given to the launcher as a shortcut, then deleted (its home icon removed).
     */
    @Test
    public void manageProgram() throws Exception {
        ActivityController<MainActivity> controller = launchMain();
        registerProgram(controller, "Branch");
        ProgramActivity program = openProgramScreen(controller, R.id.menu_manage);
        pressSlot(program, 1);
        pressEditItem(program, 0);
        pickGalleryPicture(program, 160, 120);
        ((EditText) program.findViewById(R.id.program_edit_program_name)).setText("Tokyo branch");
        pressEditItem(program, 1);
        pressDialogButton(R.id.program_dialog_right_button);
        assertEquals("Tokyo branch", storedProgram(1).getString("INFO_NAME"));
        byte[] icon = storedProgram(1).getByteArray("INFO_ICON");
        assertEquals(72, BitmapFactory.decodeByteArray(icon, 0, icon.length).getWidth());
        assertEquals("Branch", lastBroadcast("com.android.launcher.action.REFRESH_SHORTCUT").getStringExtra("old_name"));
        pressDialogButton(R.id.program_dialog_right_button);

        ProgramActivity launcher = Robolectric.buildActivity(ProgramActivity.class,
                new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
        pressSlot(launcher, 1);
        assertEquals("Tokyo branch", shadowOf(launcher).getResultIntent().getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertTrue(launcher.isFinishing());

        pressSlot(program, 1);
        pressEditItem(program, 2);
        pressDialogButton(R.id.program_dialog_right_button);
        assertNull(storedProgram(1));
        Intent removed = lastBroadcast("com.android.launcher.action.UNINSTALL_SHORTCUT");
        assertEquals(1, ((Intent) removed.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).getIntExtra("PROGRAM_NO", 0));
    }

    /** The device recalls the history entry of a job (Super Fine, one number) after a reset. */
    @Test
    public void recallJobFromHistory() throws Exception {
        ActivityController<MainActivity> controller = launchMain();
        MainActivity main = controller.get();
        setSuperFineAndNumber();
        FaxRequestAttributeSet request = new HashFaxRequestAttributeSet();
        AppDriver.app().getJobSettingHolder().applyToRequestAttributeSet(request);
        AppDriver.app().getDestinationSettingHolder().applyToRequestAttributeSet(request);
        AppDriver.app().getHistoryInfoManager().save(AppDriver.app().getHistoryInfoManager().saveData(request));
        AppDriver.press(main, R.id.main_reset);
        assertEquals("Standard", text(main, R.id.main_resolution_text));

        controller.pause().stop();
        Robolectric.buildActivity(LaunchActivity.class, AppDriver.device().getSdkService().getHistoryRecallIntent(0))
                .setup().pause().stop().destroy();
        controller.newIntent(nextStarted(MainActivity.class.getName()).intent);
        backToMain(controller, null);
        assertEquals("Super Fine", text(main, R.id.main_resolution_text));
        assertEquals("0311112222", text(main, R.id.main_add_one_detail));
    }

    /**
     * After the device's address book changed, calling program 1 from its home icon loads its settings
     * without its destination, and the program store keeps it without destinations.
     */
    @Test
    public void programDestinationsClearedAfterAddressBookChange() throws Exception {
        ActivityController<MainActivity> controller = launchMain();
        MainActivity main = controller.get();
        setSuperFineAndNumber();
        registerProgram(controller, "Branch");
        AppDriver.press(main, R.id.main_reset);
        assertTrue(storedProgram(1).getString("INFO_ADDRESS").contains("0311112222"));
        AppDriver.device().getRestServer().addEntry("Osaka", "0622223333", "G3");

        controller.pause().stop();
        Robolectric.buildActivity(LaunchActivity.class, AppDriver.app().getProgramInfoManager().getShortcutIntent(1))
                .setup().pause().stop().destroy();
        controller.newIntent(nextStarted(MainActivity.class.getName()).intent);
        backToMain(controller, null);
        assertEquals("<1> Branch", text(main, R.id.main_program_title));
        assertEquals("Super Fine", text(main, R.id.main_resolution_text));
        assertEquals(0, AppDriver.app().getDestinationSettingHolder().getDestinationSetting().size());
        assertFalse(storedProgram(1).getString("INFO_ADDRESS").contains("0311112222"));
    }

    /**
     * The device exports the default settings (Super Fine), factory defaults are restored, and the
     * device imports the exported file, with a short line added: the saved defaults are Super Fine
     * again, and the short line counts as not imported.
     */
    @Test
    public void exportAndImportDefaults() throws Exception {
        launchMain();
        AppDriver.app().getJobSettingHolder().setSelectedResolution(FaxResolution.SUPER_FINE);
        assertTrue(AppDriver.app().getJobSettingHolder().setInitValueByCurrent());
        AppDriver.device().getSdkService().requestExport("user", "setting");
        Bundle export = waitForImExport("EXPORT_ITEM");
        assertTrue(AppDriver.app().getJobSettingHolder().setInitValueByFactory());
        assertEquals("standard", AppDriver.app().getJobSettingHolder().getPreferenceSetting().get("faxResolution"));

        try (FileWriter csv = new FileWriter(export.getString("CSV_PATH"), true)) {
            csv.write("\"1001\",\"0\"\r\n");
        }
        AppDriver.device().getSdkService().requestImport(export.getString("CSV_PATH"));
        assertEquals(1, waitForImExport("IMPORT_RESPONSE").getInt("SUCCESS_COUNT"));
        assertEquals("super_fine", AppDriver.app().getJobSettingHolder().getPreferenceSetting().get("faxResolution"));
    }

    /** The program's settings and destination are set at the panel: Super Fine and the number 0311112222. */
    private static void setSuperFineAndNumber() {
        AppDriver.app().getJobSettingHolder().setSelectedResolution(FaxResolution.SUPER_FINE);
        AppDriver.app().getDestinationSettingHolder().getDestinationSetting().add(DestinationSettingDataHolder
                .createFaxAddressManualDestinationSetting("0311112222", FaxAddressManualDestinationSetting.Line.G3));
    }

    /** Registers the current settings as program 1 with the name, and goes back to the main screen. */
    private static void registerProgram(ActivityController<MainActivity> controller, String name) throws Exception {
        ProgramActivity program = startRegist(controller, 1);
        confirmRegist(program, name);
        pressDialogButton(R.id.program_dialog_right_button);
        assertTrue(program.isFinishing());
        backToMain(controller, program);
    }

    /** The device's HDD is connected (1) or not (0); waits until the app has heard it. */
    private static void setHddConnect(final int hddConnect) {
        AppDriver.device().getSdkService().setHddConnect(hddConnect);
        AppDriver.waitFor(new AppDriver.Condition() {
            public boolean met() {
                return AppDriver.app().getSystemEventReceiver().getHddConnect() == hddConnect;
            }
        });
    }

    private static Bundle storedProgram(int programNo) {
        return AppDriver.device().getSdkService().getPrograms().get(programNo);
    }

    /** Presses the row of the edit screen's list (0 icon, 1 change, 2 delete). */
    private static void pressEditItem(ProgramActivity program, int position) {
        settle();
        ListView list = (ListView) program.findViewById(R.id.program_edit_listview);
        list.performItemClick(list.getChildAt(position), position, position);
        settle();
    }

    /** Waits until the app has sent the import/export message to the device. */
    private static Bundle waitForImExport(final String message) {
        AppDriver.waitFor(new AppDriver.Condition() {
            public boolean met() {
                return AppDriver.device().getSdkService().getImExportMessage(message) != null;
            }
        });
        return AppDriver.device().getSdkService().getImExportMessage(message);
    }

    /** In the icon list, presses the gallery item and returns a picture of the size as the gallery's choice. */
    private static void pickGalleryPicture(ProgramActivity program, int width, int height) throws Exception {
        GridView grid = (GridView) topScreen(program).findViewById(R.id.program_icon_list_gridview);
        pressItem(grid, grid.getCount() - 1);
        Intent gallery = nextStarted(Intent.ACTION_GET_CONTENT).intent;
        File picture = File.createTempFile("picture", ".png");
        picture.deleteOnExit();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", picture);
        shadowOf(program).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        settle();
    }

    /**
     * Starts the app from its launcher as AppDriver.launch() does, but keeps the main screen's controller, so
     * that the screen can go to the back and come to the front again.
     */
    private static ActivityController<MainActivity> launchMain() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(AppDriver.app(), MainActivity.class);
        task.topActivity = task.baseActivity;
        shadowOf((ActivityManager) AppDriver.app().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Arrays.asList(task));
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Robolectric.buildActivity(LaunchActivity.class, intent).setup().pause().stop().destroy();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                nextStarted(MainActivity.class.getName()).intent).setup();
        waitForIdle();
        return controller;
    }

    /** Opens the registration screen of the program number from the MENU key. */
    private static ProgramActivity startRegist(ActivityController<MainActivity> controller, int programNo) {
        ProgramActivity program = openProgramScreen(controller, R.id.menu_regist);
        pressSlot(program, programNo);
        return program;
    }

    /** Types the program's name on the registration screen and presses its OK button. */
    private static void confirmRegist(ProgramActivity program, String name) {
        View regist = topScreen(program);
        ((EditText) regist.findViewById(R.id.program_regist_program_name)).setText(name);
        press(regist, R.id.program_regist_ok_button_base);
    }

    /**
     * The program screen (or, with null, another app) has closed: the main screen comes back to the front, gets
     * the program screen's result and is ready again.
     */
    private static void backToMain(ActivityController<MainActivity> controller, ProgramActivity program) {
        controller.restart();
        if (program != null) {
            shadowOf(controller.get()).receiveResult(sProgramRequest, shadowOf(program).getResultCode(),
                    shadowOf(program).getResultIntent());
        }
        controller.resume();
        waitForIdle();
        settle();
    }

    private static void waitForIdle() {
        AppDriver.waitFor(new AppDriver.Condition() {
            public boolean met() {
                return AppDriver.app().getStateMachine().getAplState() == FaxStateMachine.State.IDLE;
            }
        });
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the option menu with the MENU key and gives its item as shown; the menu then closes. */
    private static MenuItem menuItem(MainActivity main, int itemId) {
        View decor = main.getWindow().getDecorView();
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        idle();
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        MenuItem item = shadowOf(main).getOptionsMenu().findItem(itemId);
        main.closeOptionsMenu();
        return item;
    }

    /** Selects the item of the option menu and follows the program screen it starts. */
    private static ProgramActivity openProgramScreen(ActivityController<MainActivity> controller, int itemId) {
        final MainActivity main = controller.get();
        MenuItem item = menuItem(main, itemId);
        assertTrue(item.isVisible());
        main.onOptionsItemSelected(item);
        AppDriver.waitFor(new AppDriver.Condition() {
            public boolean met() {
                return shadowOf(main).peekNextStartedActivityForResult() != null;
            }
        });
        ShadowActivity.IntentForResult started = nextStarted(Intent.ACTION_VIEW);
        assertEquals(MainActivity.REQUEST_CODE_PROGRAM, started.requestCode);
        sProgramRequest = started.intent;
        ProgramActivity program = Robolectric.buildActivity(ProgramActivity.class, started.intent).setup().get();
        controller.pause().stop();
        return program;
    }

    /** The next activity the app started with this action or class (those started before it are passed over). */
    private static ShadowActivity.IntentForResult nextStarted(String actionOrClass) {
        while (true) {
            ShadowActivity.IntentForResult started = shadowOf(AppDriver.app()).getNextStartedActivityForResult();
            assertNotNull(actionOrClass, started);
            Intent intent = started.intent;
            if (actionOrClass.equals(intent.getAction())
                    || (intent.getComponent() != null && actionOrClass.equals(intent.getComponent().getClassName()))) {
                return started;
            }
        }
    }

    /** Presses the row of the program number in the list shown. */
    private static void pressSlot(Activity program, int programNo) {
        pressItem((GridView) topScreen(program).findViewById(R.id.program_list_gridview), programNo - 1);
    }

    /** Scrolls the grid to the item and presses it. */
    private static void pressItem(GridView grid, int position) {
        grid.setSelection(position);
        settle();
        press(grid.getChildAt(position - grid.getFirstVisiblePosition()), R.id.base);
    }

    /** The screen on top of the program activity's stack. */
    private static View topScreen(Activity program) {
        ViewGroup base = (ViewGroup) program.findViewById(R.id.program_base_layout);
        return base.getChildAt(base.getChildCount() - 1);
    }

    /** Presses a view of a screen, after the screen's fade-in has given touch back. */
    private static void press(View screen, int id) {
        settle();
        screen.findViewById(id).performClick();
        settle();
    }

    private static void pressDialogButton(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        press(dialog.getWindow().getDecorView(), id);
    }

    private static Intent lastBroadcast(String action) {
        Intent found = null;
        for (Intent intent : shadowOf(AppDriver.app()).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found = intent;
            }
        }
        assertNotNull(action, found);
        return found;
    }

    /** Lets the screens' animations run out. */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
