package jp.co.velralio.advop.simplefax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowSystemClock;

import jp.co.velralio.advop.simplefax.activity.AddressActivity;
import jp.co.velralio.advop.simplefax.activity.MainActivity;
import jp.co.velralio.standin.DeviceRestServer;

/**
 * Destinations entered by ten-key (with twice-input and line choice), picked from the
 * recent destinations and the address book, reviewed, edited and deleted.
 */
@RunWith(AppTestRunner.class)
@Config(application = DeviceFirstApplication.class)
public class DestinationJobsTest {

    @After
    public void tearDown() {
        AppDriver.device().stop();
    }

    /** A number typed on the ten-key of the direct tab becomes the destination on the main screen. */
    @Test
    public void tenKeyDestination() {
        AppDriver.device().getRestServer().setReEnterCount(0);
        MainActivity main = AppDriver.launch();
        ActivityController<AddressActivity> address = openAddress(main, R.id.main_add);
        type(address.get(), "0312");
        AppDriver.press(address.get(), R.id.btn_ok);
        closeAddress(main, address);
        assertEquals("0312", text(main, R.id.main_add_one_detail));
        assertEquals("1", text(main, R.id.main_add_total_num));
        assertEquals("[0312 g3]", sent(main));
    }

    /** Holding Clear deletes as it repeats, and its release deletes nothing more. */
    @Test
    public void clearHeldThenReleased() {
        AppDriver.device().getRestServer().setReEnterCount(0);
        MainActivity main = AppDriver.launch();
        ActivityController<AddressActivity> address = openAddress(main, R.id.main_add);
        type(address.get(), "0312");
        View clear = address.get().findViewById(R.id.keyboard_clear_base);
        long down = SystemClock.uptimeMillis();
        clear.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        while (text(address.get(), R.id.popfax_input_text).length() == 4) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        clear.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("031", text(address.get(), R.id.popfax_input_text));
    }

    /** The address screen that the system rebuilds from its saved state opens with its tabs. */
    @Test
    public void addressScreenRestored() {
        MainActivity main = AppDriver.launch();
        ActivityController<AddressActivity> address = openAddress(main, R.id.main_add);
        Bundle saved = new Bundle();
        address.pause().stop().saveInstanceState(saved).destroy();
        address = Robolectric.buildActivity(AddressActivity.class, address.getIntent()).setup(saved);
        assertFalse(address.get().isFinishing());
        assertTrue(address.get().findViewById(android.R.id.tabhost).isShown());
    }

    /** With a re-enter count of 1 the number is taken only after it was typed twice alike. */
    @Test
    public void twiceInput() {
        MainActivity main = AppDriver.launch();
        ActivityController<AddressActivity> address = openAddress(main, R.id.main_add);
        View popup = twiceInput(address.get(), "0612", "0612");
        assertFalse(popup.isShown());
        assertEquals("0612", text(address.get(), R.id.popfax_input_text));
        AppDriver.press(address.get(), R.id.btn_ok);
        closeAddress(main, address);
        assertEquals("0612", text(main, R.id.main_add_one_detail));
    }

    /** Harmless mistake: a second entry that differs is refused and nothing is added. */
    @Test
    public void twiceInputMismatch() {
        MainActivity main = AppDriver.launch();
        ActivityController<AddressActivity> address = openAddress(main, R.id.main_add);
        twiceInput(address.get(), "0612", "0613");
        View error = latestPopup();
        assertTrue(error.findViewById(R.id.dialog_confirm).isShown());
        press(error, R.id.dialog_confirm);
        assertFalse(error.isShown());
        assertEquals("", text(address.get(), R.id.popfax_input_text));
        AppDriver.press(address.get(), R.id.btn_ok);
        closeAddress(main, address);
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_add).getVisibility());
        assertEquals(0, AppDriver.app().getDestinationSettingHolder().getDestinationNum());
    }

    /** The line chosen for a manual number is shown and sent with it. */
    @Test
    public void lineChoice() {
        AppDriver.device().getRestServer().setReEnterCount(0);
        MainActivity main = AppDriver.launch();
        ActivityController<AddressActivity> address = openAddress(main, R.id.main_add);
        AppDriver.press(address.get(), R.id.popfax_input_circuit_base);
        View popup = latestPopup();
        pressRow(popup, R.id.popfax_input_circuit_listview, 1, R.id.popfax_input_circuit_item_back);
        press(popup, R.id.popfax_input_circuit_ok_base);
        assertTrue(text(address.get(), R.id.popfax_input_circuit_text)
                .startsWith(main.getString(R.string.txid_fax_f_019)));
        type(address.get(), "0312");
        AppDriver.press(address.get(), R.id.btn_ok);
        closeAddress(main, address);
        assertEquals("[0312 g3_1]", sent(main));
    }

    /** A number from the recent destinations is put in the direct field, with its line. */
    @Test
    public void recentDestination() {
        AppDriver.device().getRestServer().addRecentDestination("0451234", "g3_2");
        MainActivity main = AppDriver.launch();
        ActivityController<AddressActivity> address = openAddress(main, R.id.main_add);
        AppDriver.press(address.get(), R.id.popfax_address_history_base);
        final View popup = latestPopup();
        AppDriver.waitFor(new AppDriver.Condition() {
            public boolean met() {
                return ((ListView) popup.findViewById(R.id.popfax_history_list)).getAdapter().getCount() == 1;
            }
        });
        assertFalse(popup.findViewById(R.id.popfax_history_ok_base).isEnabled());
        pressRow(popup, R.id.popfax_history_list, 0, R.id.history_list_item_back);
        press(popup, R.id.popfax_history_ok_base);
        assertEquals("0451234", text(address.get(), R.id.popfax_input_text));
        AppDriver.press(address.get(), R.id.btn_ok);
        closeAddress(main, address);
        assertEquals("[0451234 g3_2]", sent(main));
    }

    /** A group from the first tag and an entry from another tag are picked in the address book. */
    @Test
    public void addressBookDestinations() {
        DeviceRestServer book = AppDriver.device().getRestServer();
        String osaka = book.addEntry("Osaka", "0611", "G3", 2);
        String kobe = book.addEntry("Kobe", "0782", "G3");
        String nara = book.addEntry("Nara", "0742", "G3");
        String kansai = book.addGroup("Kansai", Arrays.asList(kobe, nara));
        MainActivity main = AppDriver.launch();
        ActivityController<AddressActivity> address = openAddress(main, R.id.main_add);
        TabHost tabs = (TabHost) address.get().findViewById(android.R.id.tabhost);
        shadowOf(shadowOf(tabs).getSpecByTag("TAB_ADDRESS")).getIndicatorAsView()
                .findViewById(R.id.addr_tab_base).performClick();
        pressEntry(address.get(), "Kansai", 4);
        shown(address.get().getWindow().getDecorView(), "AB").performClick();
        pressEntry(address.get(), "Osaka", 1);
        AppDriver.press(address.get(), R.id.btn_ok);
        closeAddress(main, address);
        assertEquals("3", text(main, R.id.main_add_total_num));
        assertEquals("[entry " + kansai + ", entry " + osaka + "]", sent(main));
    }

    /** A load of more than fifty entries lists them all, the last ones too. */
    @Test
    public void addressBookPastFiftyEntries() {
        String last = null;
        for (int i = 0; i < 60; i++) {
            last = AppDriver.device().getRestServer().addEntry("E" + i, "06" + i, "G3");
        }
        MainActivity main = AppDriver.launch();
        ActivityController<AddressActivity> address = openAddress(main, R.id.main_add);
        TabHost tabs = (TabHost) address.get().findViewById(android.R.id.tabhost);
        shadowOf(shadowOf(tabs).getSpecByTag("TAB_ADDRESS")).getIndicatorAsView()
                .findViewById(R.id.addr_tab_base).performClick();
        pressEntry(address.get(), "E59", 60);
        AppDriver.press(address.get(), R.id.btn_ok);
        closeAddress(main, address);
        assertEquals("[entry " + last + "]", sent(main));
    }

    /** The review popup lists every destination and their total. */
    @Test
    public void reviewDestinations() {
        AppDriver.device().getRestServer().setReEnterCount(0);
        MainActivity main = AppDriver.launch();
        enterNumbers(main, "0311", "0322");
        AppDriver.press(main, R.id.main_add_total_btn);
        View review = latestPopup();
        assertEquals("2", text(review, R.id.all_addr_total_cnt));
        assertEquals("0311", rowText(review, R.id.main_total_listview_wide, 0, R.id.main_add_more_detail));
        assertEquals("0322", rowText(review, R.id.main_total_listview_wide, 1, R.id.main_add_more_detail));
        press(review, R.id.main_total_ok);
        assertFalse(review.isShown());
    }

    /** In the review one number is changed and the other deleted. */
    @Test
    public void editAndDeleteDestination() {
        AppDriver.device().getRestServer().setReEnterCount(0);
        MainActivity main = AppDriver.launch();
        enterNumbers(main, "0311", "0322");
        AppDriver.press(main, R.id.main_add_total_btn);
        View review = latestPopup();
        pressRow(review, R.id.main_total_listview_wide, 1, R.id.main_add_more);
        press(latestPopup(), R.id.addresscheck_top_delete);
        press(latestPopup(), R.id.fax_dialog_btn_right);
        assertEquals("1", text(review, R.id.all_addr_total_cnt));
        later();
        pressRow(review, R.id.main_total_listview_wide, 0, R.id.main_add_more);
        View edit = latestPopup();
        press(edit, R.id.addresscheck_top_change);
        View modify = latestPopup();
        type(modify, "\b\b99");
        press(modify, R.id.popup_ok);
        later();
        press(edit, R.id.addresscheck_close);
        press(review, R.id.main_total_ok);
        assertEquals("0399", text(main, R.id.main_add_one_detail));
        later();
        assertEquals("[0399 g3]", sent(main));
    }

    /** Presses an add button: the main screen goes behind the address activity it asks for. */
    private static ActivityController<AddressActivity> openAddress(MainActivity main, int button) {
        AppDriver.press(main, button);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
        return Robolectric.buildActivity(AddressActivity.class, started.intent).setup();
    }

    /** Ends the finished address activity and brings the main screen back with its result. */
    private static void closeAddress(MainActivity main, ActivityController<AddressActivity> address) {
        assertTrue(address.get().isFinishing());
        address.pause().stop().destroy();
        shadowOf(main).receiveResult(address.getIntent(), Activity.RESULT_CANCELED, null);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(main);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A moment later: the main screen's short touch lock after a popup button has run out. */
    private static void later() {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
    }

    /** Types numbers in the direct tab, each ended with Next, then OK. */
    private static void enterNumbers(MainActivity main, String... numbers) {
        ActivityController<AddressActivity> address = openAddress(main, R.id.main_add);
        for (String number : numbers) {
            type(address.get(), number);
            AppDriver.press(address.get(), R.id.popfax_input_next_base);
        }
        AppDriver.press(address.get(), R.id.btn_ok);
        closeAddress(main, address);
    }

    /** Taps the address book row with that name once the tag's list holds its entries. */
    private static void pressEntry(Activity address, String name, final int entries) {
        final ListView list = (ListView) address.findViewById(android.R.id.list);
        AppDriver.waitFor(new AppDriver.Condition() {
            public boolean met() {
                return list.getAdapter() != null && list.getAdapter().getCount() == list.getHeaderViewsCount() + entries;
            }
        });
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(text(row, R.id.text_address))) {
                list.performItemClick(row, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** The shown view with that text. */
    private static View shown(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text a row of a list in a popup shows once laid out. */
    private static String rowText(View popup, int listId, int position, int textId) {
        ListView list = (ListView) popup.findViewById(listId);
        View row = list.getAdapter().getView(position, null, list);
        row.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        row.layout(0, 0, 800, 100);
        return text(row, textId);
    }

    /** Types a number twice: the first key opens the twice-input popup, the rest go to its keypad. */
    private static View twiceInput(AddressActivity address, String first, String second) {
        type(address, first.substring(0, 1));
        View popup = latestPopup();
        for (char c : (first.substring(1) + "+" + second + "+").toCharArray()) {
            press(popup, c == '+' ? R.id.popfax_input_twice_ok_base : address.getResources()
                    .getIdentifier("keyboard_twice_" + c + "_base", "id", address.getPackageName()));
        }
        return popup;
    }

    /** The content of the popup shown last. */
    private static View latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Presses a view of a popup. */
    private static void press(View popup, int id) {
        popup.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a row of a list in a popup. */
    private static void pressRow(View popup, int listId, int position, int buttonId) {
        ListView list = (ListView) popup.findViewById(listId);
        list.getAdapter().getView(position, null, list).findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses Start and returns the destinations of the job the device received: number and line, or entry id. */
    private static String sent(MainActivity main) {
        AppDriver.press(main, R.id.main_send_image);
        AppDriver.waitFor(new AppDriver.Condition() {
            public boolean met() {
                return !AppDriver.device().getRestServer().getJobs().isEmpty();
            }
        });
        List<String> sent = new ArrayList<String>();
        for (Map<String, Object> destination : AppDriver.device().getRestServer().getJobs().get(0).getDestinations()) {
            Map<?, ?> manual = (Map<?, ?>) destination.get("manualDestinationSetting");
            Map<?, ?> fax = manual == null ? null : (Map<?, ?>) manual.get("faxAddressInfo");
            Map<?, ?> book = (Map<?, ?>) destination.get("addressbookDestinationSetting");
            sent.add(fax != null ? fax.get("faxNumber") + " " + fax.get("line") : "entry " + book.get("entryId"));
        }
        return sent.toString();
    }

    /** Types on the on-screen ten-key; '\b' is the clear key. */
    private static void type(Activity activity, String keys) {
        type(activity.getWindow().getDecorView(), keys);
    }

    private static void type(View keypad, String keys) {
        for (char c : keys.toCharArray()) {
            press(keypad, c == '\b' ? R.id.keyboard_clear_base : keypad.getResources().getIdentifier(
                    "keyboard_" + c + "_base", "id", keypad.getContext().getPackageName()));
        }
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString().replace("\n", "");
    }
}
