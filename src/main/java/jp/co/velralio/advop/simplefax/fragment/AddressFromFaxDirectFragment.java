/*
 * Runs the direct fax number entry tab. It builds an on-screen ten-key pad, collects the typed
 * number in the `input` field and the EditText, and checks it against the maximum number length
 * and the maximum destination count. When the user confirms, the number becomes a manual
 * destination item that is appended to the shared DestinationSetting, and an update broadcast is
 * sent. onAttach must run first, because `act` supplies the context in onCreateView. showInput
 * binds the views, and updateData then reloads the limits, rebuilds the keypad and relabels the
 * line button. Hardware keys go through dispatchKeyEvent and executeKeyEvent, which map them to
 * key views and call performClick, so they follow the same path as touches. When the re-enter
 * count is above zero, digits go to the twice-input popup instead of the main field.
 */
package jp.co.velralio.advop.simplefax.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.advop.simplefax.R;
import jp.co.velralio.advop.simplefax.activity.AddressActivity;
import jp.co.velralio.advop.simplefax.activity.AddressOperationManagerInterface;
import jp.co.velralio.advop.simplefax.application.AuthSettingDataHolder;
import jp.co.velralio.advop.simplefax.application.Buzzer;
import jp.co.velralio.advop.simplefax.application.DestinationSettingDataHolder;
import jp.co.velralio.advop.simplefax.application.ImageResource;
import jp.co.velralio.advop.simplefax.application.SimpleFaxApplication;
import jp.co.velralio.advop.simplefax.view.FaxViewAddressInputInterface;
import jp.co.velralio.advop.simplefax.view.FaxViewCommon;
import jp.co.velralio.advop.simplefax.view.FaxViewDialog;
import jp.co.velralio.advop.simplefax.view.FaxViewDialogListener;
import jp.co.velralio.advop.simplefax.view.FaxViewFlowAddressHistory;
import jp.co.velralio.advop.simplefax.view.FaxViewFlowDestinationCtl;
import jp.co.velralio.advop.simplefax.view.FaxViewFlowFaxInputCircuit;
import jp.co.velralio.advop.simplefax.view.FaxViewFlowFaxInputTwice;
import jp.co.velralio.advop.simplefax.view.FaxViewUpdateDestination;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationSettingItem;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxAddressManualDestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxAddressManualDestinationSetting.Line;
import jp.co.velralio.advop.ssdk.function.fax.supported.MaxLengthSupported;

public class AddressFromFaxDirectFragment extends Fragment
        implements View.OnClickListener, View.OnTouchListener, FaxViewDialogListener, TextWatcher,
        FaxViewAddressInputInterface {

    /**
     * Log tag used by every log call in this fragment.
     */
    private static final String TAG = "KF:FR:AddrFaxDrtFrg";

    public AddressFromFaxDirectFragment() {
        Log.d(TAG, "Constructor()");
    }

    /**
     * Only stores the flag; ctlHistoryButton reads it on the next updateData, so the history
     * button state changes only when updateData runs again.
     */
    public void setIsReady(boolean isReadyFlg) {
        isReady = isReadyFlg;
        Log.i(TAG, "setIsReady isReady=" + isReady);
    }

    static AddressFromFaxDirectFragment instance = null;
    /**
     * Popup singletons are kept in static fields so onDestroyView, onDestroy and clearData can
     * close them if they are still showing.
     */
    static FaxViewFlowFaxInputCircuit circuitInstance = null;
    static FaxViewFlowFaxInputTwice twiceInstance = null;

    public static int putenable = 1;
    LayoutInflater inflater;

    static int DISABLE_ALPHA = 80;
    /**
     * Broadcast by saveDataExt after a new manual destination has been appended to the destination
     * list.
     */
    public static final String INTENT_ACTION_UPDATE_DESTINATION_SETTING =
            "jp.co.velralio.advop.simplefax.UPDATE_DESTINATION_SETTING";

    /**
     * Parallel to keyboardItems and keyValueItems: index i in all three arrays describes the same
     * key. For example, index 9 pairs "keyboard_11_base" and "keyboard_11" with "*". ctlTenkey
     * loops over keyboardItems.length and indexes the other two arrays, so all three must keep the
     * same length and order.
     */
    private static final String keyboardItemsBase[] = { "keyboard_1_base", "keyboard_2_base",
            "keyboard_3_base", "keyboard_4_base", "keyboard_5_base", "keyboard_6_base",
            "keyboard_7_base", "keyboard_8_base", "keyboard_9_base", "keyboard_11_base",
            "keyboard_0_base", "keyboard_12_base",};

    private static final String keyboardItems[] = { "keyboard_1", "keyboard_2", "keyboard_3",
            "keyboard_4", "keyboard_5", "keyboard_6", "keyboard_7", "keyboard_8", "keyboard_9",
            "keyboard_11", "keyboard_0", "keyboard_12",};

    private static final String keyValueItems[] = { "1", "2", "3", "4", "5", "6", "7", "8", "9",
            "*", "0", "#",};

    /**
     * Maps a key's base view resource entry name to the character it types. ctlTenkey fills it and
     * keyboardItemOnclickListener reads it.
     */
    private static final HashMap<String, String> keyValueMap = new HashMap<String, String>();

    /**
     * The view references are static, so every instance shares them; showInput and ctlTenkey
     * rebind them from the current layout each time they run.
     */
    static FrameLayout fax_direct, container_keyboad;
    static RelativeLayout popfax_input_type, popfax_input_close, popfax_input_notice,
            popfax_input_place, popfax_input_next;
    static RelativeLayout popfax_input_circuit;
    static RelativeLayout keyboard_clear, keyboard_period, keyboard_pause, keyboard_tone;
    static RelativeLayout popfax_address_history;
    static EditText popfax_input_text, popfax_input_notice_detail;
    static TextView popfax_input_circuit_text;
    static ImageView[] keyboadrRels = new ImageView[keyboardItems.length];
    static ImageView popfax_input_next_base, popfax_input_circuit_base, popfax_address_history_base;
    static ImageView keyboard_clear_base, keyboard_period_base, keyboard_pause_base,
            keyboard_tone_base;
    static View view_keyboad, view_popfax_input;

    /**
     * Shared dialog singleton. showDialog closes any dialog it is still showing before reusing it
     * for a new request.
     */
    static FaxViewDialog fax_view_dialog = FaxViewDialog.getInstance();

    /**
     * Application context taken from the host activity in onCreateView. clearData sets it to null,
     * and refreshData and clearData check it before touching views.
     */
    static Context context;

    /**
     * Re-enter count from the destination holder. When it is above zero, each entry goes through
     * the twice-input popup and the clear key empties the whole field instead of deleting one
     * character.
     */
    static int inputTimes = 0;

    /**
     * Set to true in onCreate and to false in onPause.
     */
    static boolean refreshData = false;

    /**
     * Maps each line value to the label shown on the line button; createLineStringMap builds it
     * and setCircuit reads it.
     */
    private static HashMap<String, String> lineStringMap = null;

    /**
     * The host activity as an operation manager. It is told which button the user pressed in the
     * tab-change confirm dialog.
     */
    private AddressOperationManagerInterface mOpeManager = null;

    /**
     * Maximum number length; checkAddr rejects longer text. maxselect is the maximum broadcast
     * destination count: 500 until setMaxSelect loads the supported value, and 0 disables the
     * whole keypad.
     */
    static int max_len = 0;
    static int maxselect = 500;

    /**
     * Static reference to the host activity, assigned in onAttach and used for the application
     * object, the intent and touch locking.
     */
    static AddressActivity act = null;

    /**
     * Passed back to mOpeManager when the user answers the tab-change confirm dialog.
     */
    private boolean isTabChanged = false;

    /**
     * Result codes of checkAddr. setInput keeps the previous text on MAX_LENGTH_ERROR and clears
     * it on MAX_SELECT_ERROR.
     */
    private static final int NO_ERROR = 0;
    private static final int MAX_LENGTH_ERROR = 1;
    private static final int MAX_SELECT_ERROR = 2;
    private static boolean address_add_key = false;

    /**
     * Fallback maximum length, used when the holder reports no supported fax number length.
     */
    private static final int MAX_INPUT_LENGTH = 128;

    /**
     * Reset to false in onResume. While it is true, refreshData does not rewrite a non-empty
     * `input` back into the field.
     */
    private static boolean resumeAddr = false;

    /**
     * Current number, mirrored into the EditText and into FaxViewFlowDestinationCtl's direct
     * address by setInput and the clear key.
     */
    String input = "";
    /**
     * Defaults to G3. initFaxInfomation replaces it with the holder's selected line, and
     * updateLineData replaces it when the user picks a line.
     */
    private FaxAddressManualDestinationSetting.Line selectLine =
            FaxAddressManualDestinationSetting.Line.G3;
    /**
     * When true, the next onTextChanged call is ignored once and the flag is reset.
     */
    boolean mSkipOnTextChangedTrig = false;
    private boolean isReady = true;

    /**
     * Refresh deferred by refreshData while the fragment is not resumed; onResume runs it once and
     * drops it.
     */
    private Runnable mResumeRefresh = null;
    /**
     * Set to true once saveDataExt has added a destination.
     */
    private boolean isModyfy = false;
    /**
     * True while a dialog opened by showDialog is waiting for an answer. It blocks
     * dispatchKeyEvent and decides whether teardown closes the shared dialog.
     */
    private boolean mIsOpenDialog = false;

    @Override
    public void onAttach(Activity activity) {
        // Both casts use the same activity. A ClassCastException from either one is rethrown with
        // a message naming AddressOperationManagerInterface.
        super.onAttach(activity);
        Log.i(TAG, "onAttach");

        try {
            act = (AddressActivity) activity;
            mOpeManager = (AddressOperationManagerInterface) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(
                    activity.toString() + " must implement AddressOperationManagerInterface");
        }
    }

    /**
     * Opens a dialog for a request kind from FaxViewFlowDestinationCtl. A dialog already showing
     * is closed first, with its listener removed so that closing it sends no answer here. Kinds
     * with no mapping open nothing. The request kind is stored in FaxViewFlowDestinationCtl so
     * that onClickDialog can route the answer. For example, SELECT_TAB_CONFIRM opens
     * FAX_DIALOG_DIRECT_CONFIRM and sets isTabChanged to true.
     */
    protected void showDialog(int dialogKind) {
        if (dialogKind != FaxViewFlowDestinationCtl.DIALOG_KIND_NONE) {

            if (fax_view_dialog != null) {
                if (fax_view_dialog.isDialog()) {
                    fax_view_dialog.setListener(null);
                    fax_view_dialog.onClose();
                }
            }

            fax_view_dialog = FaxViewDialog.getInstance();
            // A fresh dialog layout is inflated for every request, so no state from the previous
            // dialog view carries over.
            fax_view_dialog.setLayoutInflater(inflater);
            final View dailog_view = this.inflater.inflate(R.layout.fax_dialog_main, null);
            fax_view_dialog.setDailogView(dailog_view);

            int dialogOpenKind;

            // Map the request kind to the dialog kind shown by FaxViewDialog
            switch (dialogKind) {
                case FaxViewFlowDestinationCtl.DIALOG_KIND_SELECT_TAB_CONFIRM:
                    // This overrides any value isConfirm stored, so the tab-change answer always
                    // reports true.
                    isTabChanged = true;
                    dialogOpenKind = FaxViewDialog.FAX_DIALOG_DIRECT_CONFIRM;
                break;
                case FaxViewFlowDestinationCtl.DIALOG_KIND_SELECT_HISTORY_CONFIRM:
                case FaxViewFlowDestinationCtl.DIALOG_KIND_SELECT_TWICE_CONFIRM:
                    dialogOpenKind = FaxViewDialog.FAX_DIALOG_DIRECT_CONFIRM;
                break;
                case FaxViewFlowDestinationCtl.DIALOG_KIND_SELECT_ADDRESS_MAX:
                    dialogOpenKind = FaxViewDialog.FAX_DIALOG_TXID_FAX_D_001;
                break;
                case FaxViewFlowDestinationCtl.DIALOG_KIND_SELECT_SELECT_MAX:
                    dialogOpenKind = FaxViewDialog.FAX_DIALOG_TXID_FAX_D_039;
                break;
                default:
                    dialogOpenKind = 0;
                break;
            }

            // 0 means the kind matched no case (for example SELECT_ADDRESS_MAX is mapped,
            // DIALOG_KIND_NONE is not), so nothing is shown and no kind is stored.
            if (dialogOpenKind != 0) {
                if (act != null) {
                    // Locks touch input on the activity while the dialog is up; onClickDialog
                    // broadcasts the touchableDisplay action afterwards.
                    act.disableTouchDisplay();
                }
                mIsOpenDialog = true;
                fax_view_dialog.show(dialogOpenKind);

                // The listener is the fragment registered under "TAB_DIRECT". If no such fragment
                // is found, the listener is null and answers reach no handler here.
                Fragment fragment =
                        getFragmentManager().findFragmentByTag("TAB_DIRECT");
                AddressFromFaxDirectFragment ins = null;
                if (fragment != null && fragment instanceof AddressFromFaxDirectFragment) {
                    ins = (AddressFromFaxDirectFragment) fragment;
                }
                fax_view_dialog.setListener(ins);
                FaxViewFlowDestinationCtl obj = FaxViewFlowDestinationCtl.getInstance();
                obj.setDirectDialogKind(dialogKind);
            }
        }
    }

    /**
     * Returns true, and opens the tab-change confirm dialog, only when FaxViewFlowDestinationCtl
     * holds a non-empty direct address. Otherwise it returns false and opens nothing. The caller
     * then waits for notifyYesKeyPressed or notifyNoKeyPressed on the operation manager.
     */
    public boolean isConfirm(boolean isTabChanged) {
        boolean ret = false;

        String save_input = "";
        FaxViewFlowDestinationCtl obj = FaxViewFlowDestinationCtl.getInstance();
        save_input = obj.getDirectAddr();
        this.isTabChanged = isTabChanged;

        if (save_input != null) {
            if (!save_input.equals("")) {
                ret = true;
                showDialog(FaxViewFlowDestinationCtl.DIALOG_KIND_SELECT_TAB_CONFIRM);
            }
        }

        return ret;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate");

        super.onCreate(savedInstanceState);
        // Marks the fragment as needing a refresh; onPause clears the flag.
        refreshData = true;

        Log.i(TAG, "onCreate() refreshData = " + refreshData);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");

        // Inflated hidden. updateData makes it VISIBLE only after the keypad, limits and line
        // label are ready.
        view_popfax_input = inflater.inflate(R.layout.frg_address_faxdirect, container, false);
        view_popfax_input.setVisibility(View.GONE);

        // Kept because showInput, ctlTenkey, showDialog and the popup loaders inflate through
        // this.inflater.
        this.inflater = inflater;
        // Needs `act`, so onAttach must have run before this point.
        context = act.getApplicationContext();

        showInput();
        updateData("TAB_DIRECT");
        // Posted so it runs after the view is attached. With a null event, only a key code stored
        // in the activity intent extras is replayed, now that the key views exist.
        view_popfax_input.post(new Runnable() {
            @Override
            public void run() {
                dispatchKeyEvent(null);
            }
        });

        return view_popfax_input;
    }


    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // The fragment instance is retained across activity re-creation, so fields such as `input`
        // and selectLine survive it.
        setRetainInstance(true);
        Log.i(TAG, "onActivityCreated");
    }

    /**
     * Rebinds the views and reapplies the current number. It runs at once when the fragment is
     * resumed; otherwise it is kept in mResumeRefresh, and a later call replaces an earlier
     * pending one. The runnable does nothing if context is null or the activity is finishing.
     */
    public void refreshData() {
        Log.i(TAG, "refreshData");

        final Runnable r = new Runnable() {

            @Override
            public void run() {

                Log.i(TAG, "refreshData run.");
                Activity act = getActivity();
                if (context != null && act != null && !act.isFinishing()) {
                    showInput();
                    if (input == null) {
                        input = "";
                    }

                    // An empty number is written through setInput(""), which empties the field and
                    // resets the direct address in FaxViewFlowDestinationCtl.
                    if (input.equals("")) {
                        FaxViewFlowDestinationCtl obj = FaxViewFlowDestinationCtl.getInstance();
                        input = "";
                        setInput(input);
                    } else {
                        // A non-empty number is reapplied through setInput, so it is checked again
                        // against max_len and the destination limit.
                        if ( !resumeAddr ) {
                            setInput(input);
                        }
                    }
                    // Reloads the limits and the keypad after the text is restored.
                    updateData("TAB_DIRECT");
                }
            }
        };

        if (isResumed()) {
            r.run();
        } else {
            mResumeRefresh = r;
        }
    }


    @Override
    public void updateLineData(Line line) {
        saveCircuit(line);
        selectLine = line;
        setCircuit();
    }

    /**
     * Requires lineStringMap, which initFaxInfomation builds, so it must not run before
     * updateData's first call. A line value missing from the map is shown as the raw value
     * followed by the generic second-line string.
     */
    public void setCircuit() {
        String selLine = getSelectLine();

        String lineString = lineStringMap.get(selLine);
        if (lineString != null) {
            popfax_input_circuit_text.setText(lineString);
        } else {
            popfax_input_circuit_text.setText(selLine + "\n"
                    + context.getResources().getString(R.string.txid_fax_f_031));
        }

        // The period key is only usable for IP fax lines
        if ((maxselect == 0) || !FaxAddressManualDestinationSetting.Line.isIpFax(selLine)) {
            keyboard_period_base.setEnabled(false);
            keyboard_period.setAnimation(
                    AnimationUtils.loadAnimation(context, R.anim.alpha_animation_disabled));
        } else {
            keyboard_period_base.setEnabled(true);
            keyboard_period.setAnimation(
                    AnimationUtils.loadAnimation(context, R.anim.alpha_animation_normal));
        }

    }

    private void saveCircuit(FaxAddressManualDestinationSetting.Line line) {
        Log.i(TAG, "saveCircuit() begin");
        FaxViewCommon view_common = FaxViewCommon.getInstance();
        DestinationSettingDataHolder destinationSettingDataHolder =
                view_common.getFaxApplication().getDestinationSettingHolder();
        // Stored in the application's destination holder, from which initFaxInfomation later reads
        // the selected line back.
        destinationSettingDataHolder.setSelectedLine(context.getResources(), line);

        Log.i(TAG, "saveCircuit() end");
    }

    private String getSelectLine() {
        return selectLine.getValue();
    }

    /**
     * Starts from 128 and takes the holder's supported fax number length when one is available.
     * For example, a supported length of 40 makes max_len 40, and a 41-character number then fails
     * checkAddr.
     */
    private int getMaxInputLength() {
        int max_len = MAX_INPUT_LENGTH;
        DestinationSettingDataHolder destinationSettingDataHolder =
                ((SimpleFaxApplication) act.getApplication()).getDestinationSettingHolder();
        MaxLengthSupported maxLengthSupported =
                destinationSettingDataHolder.getSupportedFaxNumberLength();
        if (maxLengthSupported != null) {
            max_len = maxLengthSupported.getMaxLength();
        }
        Log.i(TAG, "getMaxInputLength max_len=" + max_len);

        return max_len;
    }

    private void setMaxLength() {
        // Stored in the static field that checkAddr compares against.
        max_len = getMaxInputLength();
        Log.i(TAG, "setMaxLength max_len=" + max_len);

        Log.i(TAG, "setMaxLength max_len=" + max_len);

    }

    private void setMaxSelect() {
        SimpleFaxApplication app = (SimpleFaxApplication) act.getApplication();
        DestinationSettingDataHolder destinationSettingDataHolder =
                app.getDestinationSettingHolder();
        // Any value of 0 here disables the whole keypad on the next ctlTenkey and disables the
        // period key in setCircuit.
        maxselect = destinationSettingDataHolder.getMaxBroadcastNumberSupported().getSupportedFax();
        Log.i(TAG, "setMaxSelect maxselect=" + maxselect);
    }

    /**
     * Binds every static view reference to the current layout and attaches this instance as their
     * click and touch listener. If no layout exists yet, it inflates one detached from any parent,
     * using the application context.
     */
    public void showInput() {
        Log.i(TAG, "showInput ");

        if (view_popfax_input == null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view_popfax_input = inflater.inflate(R.layout.frg_address_faxdirect, null);
        }

        // The keypad is built here with whatever maxselect holds at this point; updateData runs
        // ctlTenkey again after setMaxSelect.
        ctlTenkey();

        fax_direct = (FrameLayout) view_popfax_input.findViewById(R.id.fax_direct);

        popfax_input_notice =
                (RelativeLayout) view_popfax_input.findViewById(R.id.popfax_input_notice);
        popfax_input_place =
                (RelativeLayout) view_popfax_input.findViewById(R.id.popfax_input_place);
        popfax_input_next =
                (RelativeLayout) view_popfax_input.findViewById(R.id.popfax_input_next);
        popfax_input_next_base =
                (ImageView) view_popfax_input.findViewById(R.id.popfax_input_next_base);
        popfax_input_next_base.setOnTouchListener(null);
        popfax_input_next_base.setOnClickListener(this);
        popfax_input_next_base.setOnTouchListener(this);

        popfax_input_text =
                (EditText) view_popfax_input.findViewById(R.id.popfax_input_text);
        popfax_input_text.setClickable(false);
        // TYPE_NULL stops a soft keyboard from opening, so text reaches the field only through the
        // keypad code.
        popfax_input_text.setInputType(InputType.TYPE_NULL);

        popfax_input_text.setOnCreateContextMenuListener(null);
        // The context menu is cleared as it is created, so long-pressing the field offers no menu
        // items.
        popfax_input_text.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

            @Override
            public void onCreateContextMenu(ContextMenu menu, View view,
                    ContextMenu.ContextMenuInfo menuInfo) {
                menu.clear();
            }
        });

        setMaxLength();

        setMaxSelect();
        // This instance receives onTextChanged, which switches between the notice and the next
        // button.
        popfax_input_text.addTextChangedListener(this);


        popfax_input_notice_detail =
                (EditText) view_popfax_input.findViewById(R.id.popfax_input_notice_detail);
        popfax_input_notice_detail.setInputType(InputType.TYPE_NULL);

        popfax_input_notice_detail.setOnCreateContextMenuListener(null);
        popfax_input_notice_detail.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

            @Override
            public void onCreateContextMenu(ContextMenu menu, View view,
                    ContextMenu.ContextMenuInfo menuInfo) {
                menu.clear();
            }
        });

        popfax_input_circuit =
                (RelativeLayout) view_popfax_input.findViewById(R.id.popfax_input_circuit);
        popfax_input_circuit_base =
                (ImageView) view_popfax_input.findViewById(R.id.popfax_input_circuit_base);
        popfax_input_circuit_base.setOnClickListener(null);
        popfax_input_circuit_base.setOnTouchListener(null);
        popfax_input_circuit_base.setOnClickListener(this);
        popfax_input_circuit_base.setOnTouchListener(this);
        popfax_input_circuit_text =
                (TextView) view_popfax_input.findViewById(R.id.popfax_input_circuit_text);

        popfax_address_history =
                (RelativeLayout) view_popfax_input.findViewById(R.id.popfax_address_history);
        popfax_address_history_base =
                (ImageView) view_popfax_input.findViewById(R.id.popfax_address_history_base);
        popfax_address_history_base.setOnClickListener(null);
        popfax_address_history_base.setOnTouchListener(null);
        popfax_address_history_base.setOnClickListener(this);
        popfax_address_history_base.setOnTouchListener(this);

        // With user authentication enabled, the history button's container is hidden.
        if (AuthSettingDataHolder.getDataAuthSetting("USER_AUTH")) {
            popfax_address_history.setVisibility(View.INVISIBLE);
        }

        // clearData sets input to null, so it is reset here before other code calls methods on it.
        if (input == null) {
            input = "";
        }

    }

    /**
     * Builds the ten-key pad into container_keyboad and wires every key. The keyboard layout
     * depends on the machine's destination region: north_america, asia and korea use
     * input_keybord, and all other regions use input_keybord_normal. It returns early, leaving the
     * old keypad, if the container or the inflated view is missing.
     */
    private void ctlTenkey() {
        container_keyboad =
                (FrameLayout) view_popfax_input.findViewById(R.id.container_keyboad);
        if (container_keyboad == null) {
            Log.w(TAG, "ctlTenkey() container_keyboad null");
            return;
        }

        FaxViewCommon view_common = FaxViewCommon.getInstance();
        String destination = view_common.getFaxApplication().getMachineStatus().getDestination();
        if ("north_america".equals(destination) || "asia".equals(destination)
                || "korea".equals(destination)) {
            view_keyboad = this.inflater.inflate(R.layout.input_keybord, null);
        } else {
            view_keyboad = this.inflater.inflate(R.layout.input_keybord_normal, null);
        }

        if (view_keyboad == null) {
            Log.w(TAG, "ctlTenkey() vw null");
            return;
        }

        // Removes the previous keypad before adding the new one, so repeated updateData calls
        // never stack keyboards.
        container_keyboad.removeAllViews();
        container_keyboad.addView(view_keyboad);

        keyboard_clear = (RelativeLayout) view_keyboad.findViewById(R.id.keyboard_clear);
        keyboard_clear_base =
                (ImageView) view_keyboad.findViewById(R.id.keyboard_clear_base);
        setInputButtonState(keyboard_clear, keyboard_clear_base);

        keyboard_period = (RelativeLayout) view_keyboad.findViewById(R.id.keyboard_period);
        keyboard_period_base =
                (ImageView) view_keyboad.findViewById(R.id.keyboard_period_base);
        setInputButtonState(keyboard_period, keyboard_period_base);

        keyboard_pause = (RelativeLayout) view_keyboad.findViewById(R.id.keyboard_pause);
        keyboard_pause_base = (ImageView) view_keyboad.findViewById(R.id.keyboard_pause_base);
        setInputButtonState(keyboard_pause, keyboard_pause_base);

        keyboard_tone = (RelativeLayout) view_keyboad.findViewById(R.id.keyboard_tone);
        keyboard_tone_base = (ImageView) view_keyboad.findViewById(R.id.keyboard_tone_base);
        setInputButtonState(keyboard_tone, keyboard_tone_base);

        // Cleared and refilled in the loop below, so the map always matches the keyboard just
        // inflated.
        keyValueMap.clear();

        Drawable drawTenkeyN = ImageResource.getImageDrawable(context.getResources(),
                R.raw.sim_bt_tenkey_n);
        Drawable drawTenkeyW = ImageResource.getImageDrawable(context.getResources(),
                R.raw.sim_bt_tenkey_w);

        // Resolves each key's view ids by resource name, for example i = 10 gives
        // "keyboard_0_base", which is mapped to "0". A name with no matching id gives 0, and
        // findViewById then returns null.
        for (int i = 0; i < keyboardItems.length; i++) {
            int relID = context.getResources().getIdentifier(keyboardItemsBase[i], "id",
                    context.getPackageName());
            int layoutID =
                    context.getResources().getIdentifier(keyboardItems[i], "id",
                            context.getPackageName());
            ImageView keyboadrRels = (ImageView) view_keyboad.findViewById(relID);
            RelativeLayout keyboadrLayout = (RelativeLayout) view_keyboad.findViewById(layoutID);
            keyValueMap.put(keyboardItemsBase[i], keyValueItems[i]);

            // With maxselect at 0, no key can add an address: each key view is disabled, loses its
            // listeners and is drawn with the disabled alpha animation.
            if (maxselect == 0) {
                keyboadrRels.setEnabled(false);
                keyboadrRels.setOnClickListener(null);
                keyboadrRels.setOnTouchListener(null);
                keyboadrLayout.setAnimation(null);
                keyboadrLayout.setAnimation(
                        AnimationUtils.loadAnimation(context, R.anim.alpha_animation_disabled));
            } else {
                keyboadrRels.setEnabled(true);
                keyboadrRels.setOnClickListener(null);
                // Digit keys use keyboardItemOnclickListener, not this fragment's onClick, so
                // their character comes from keyValueMap.
                keyboadrRels.setOnClickListener(keyboardItemOnclickListener);
                keyboadrRels.setOnTouchListener(null);
                keyboadrRels.setOnTouchListener(this);
                // The key image becomes a selector built from the two ten-key drawables loaded
                // before the loop.
                keyboadrRels.setImageDrawable(ImageResource
                        .createSelector(drawTenkeyN, drawTenkeyW));
                keyboadrLayout.setAnimation(null);
                keyboadrLayout.setAnimation(AnimationUtils.loadAnimation(context,
                        R.anim.alpha_animation_normal));
            }
        }
    }

    /**
     * Shared enable and disable logic for the clear, period, pause and tone keys. Either argument
     * may be null when the inflated keyboard has no view with that id. Enabled keys route clicks
     * to this fragment's onClick.
     */
    private void setInputButtonState(RelativeLayout layout, ImageView view) {
        if (layout != null) {
            if (maxselect == 0) {
                layout.setAnimation(
                        AnimationUtils.loadAnimation(context, R.anim.alpha_animation_disabled));
            } else {
                layout.setAnimation(
                        AnimationUtils.loadAnimation(context, R.anim.alpha_animation_normal));
            }
        }
        if (view != null) {
            if (maxselect == 0) {
                view.setEnabled(false);
            } else {
                view.setEnabled(true);
                view.setOnClickListener(this);
                view.setOnTouchListener(this);
            }
        }
    }

    /**
     * Loads the per-session settings from the application's destination holder: the re-enter
     * count, the add-destination confirmation flag, the line label map and the selected line. It
     * overwrites selectLine with the holder's value.
     */
    private void initFaxInfomation() {
        Log.i(TAG, "initFaxInfomation() begin");

        SimpleFaxApplication app =
                (SimpleFaxApplication) act.getApplication();

        inputTimes = app
                .getDestinationSettingHolder()
                .getReEnterCount();

        address_add_key = app.getDestinationSettingHolder()
                .getFaxInfoSupported().getConfirmAddDestination();

        createLineStringMap();
        DestinationSettingDataHolder destinationSettingDataHolder =
                app.getDestinationSettingHolder();
        // Any line chosen earlier through updateLineData was saved to the holder first, so reading
        // it back here keeps that choice.
        Line line = destinationSettingDataHolder.getSelectedLine();
        selectLine = line;

        Log.i(TAG, "initFaxInfomation() end");

    }

    /**
     * Reuses the static map and clears it before refilling, so labels follow the current
     * resources. Most labels are a line name string, a newline and a shared second string. H323
     * and SIP use a different second string, and CLOUD_FAX is a single string.
     */
    private void createLineStringMap() {
        if (lineStringMap == null) {
            lineStringMap = new HashMap<String, String>();
        } else {
            lineStringMap.clear();
        }
        lineStringMap.put(Line.G3.getValue(),
                context.getResources().getString(R.string.txid_fax_f_017) + "\n"
                        + context.getResources().getString(R.string.txid_fax_f_031));

        lineStringMap.put(Line.EXT.getValue(),
                context.getResources().getString(R.string.txid_fax_f_018) + "\n"
                        + context.getResources().getString(R.string.txid_fax_f_031));

        lineStringMap.put(Line.G3_1.getValue(),
                context.getResources().getString(R.string.txid_fax_f_019) + "\n"
                        + context.getResources().getString(R.string.txid_fax_f_031));

        lineStringMap.put(Line.G3_1_EXT.getValue(),
                context.getResources().getString(R.string.txid_fax_f_020) + "\n"
                        + context.getResources().getString(R.string.txid_fax_f_031));

        lineStringMap.put(Line.G3_2.getValue(),
                context.getResources().getString(R.string.txid_fax_f_021) + "\n"
                        + context.getResources().getString(R.string.txid_fax_f_031));

        lineStringMap.put(Line.G3_2_EXT.getValue(),
                context.getResources().getString(R.string.txid_fax_f_022) + "\n"
                        + context.getResources().getString(R.string.txid_fax_f_031));

        lineStringMap.put(Line.G3_3.getValue(),
                context.getResources().getString(R.string.txid_fax_f_023) + "\n"
                        + context.getResources().getString(R.string.txid_fax_f_031));

        lineStringMap.put(Line.G3_3_EXT.getValue(),
                context.getResources().getString(R.string.txid_fax_f_024) + "\n"
                        + context.getResources().getString(R.string.txid_fax_f_031));

        lineStringMap.put(Line.G3_AUTO.getValue(),
                context.getResources().getString(R.string.txid_fax_f_025) + "\n"
                        + context.getResources().getString(R.string.txid_fax_f_031));

        lineStringMap.put(Line.EXT_AUTO.getValue(),
                context.getResources().getString(R.string.txid_fax_f_026) + "\n"
                        + context.getResources().getString(R.string.txid_fax_f_031));

        lineStringMap.put(Line.IG3.getValue(),
                context.getResources().getString(R.string.txid_fax_f_027) + "\n"
                        + context.getResources().getString(R.string.txid_fax_f_031));

        lineStringMap.put(Line.IG3_EXT.getValue(),
                context.getResources().getString(R.string.txid_fax_f_105) + "\n"
                        + context.getResources().getString(R.string.txid_fax_f_031));

        lineStringMap.put(Line.G4.getValue(),
                context.getResources().getString(R.string.txid_fax_f_028) + "\n"
                        + context.getResources().getString(R.string.txid_fax_f_031));

        lineStringMap.put(Line.H323.getValue(),
                context.getResources().getString(R.string.txid_fax_f_029) + "\n"
                        + context.getResources().getString(R.string.txid_fax_f_098));

        lineStringMap.put(Line.SIP.getValue(),
                context.getResources().getString(R.string.txid_fax_f_030) + "\n"
                        + context.getResources().getString(R.string.txid_fax_f_098));

        lineStringMap.put(Line.CLOUD_FAX.getValue(),
                context.getResources().getString(R.string.txid_fax_f_102));
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i(TAG, "onStart: visible=" + isVisible());
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume: visible=" + isVisible());

        // A new resume always starts with resumeAddr false, so a later refresh reapplies the
        // stored number.
        resumeAddr = false;

        // Runs at most one deferred refresh and then clears it, so it is not repeated on the next
        // resume.
        if ( mResumeRefresh != null ) {
            mResumeRefresh.run();
            mResumeRefresh = null;
        }

        Log.i(TAG, "onResume end");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause: visible=" + isVisible());

        // Marks that the fragment has left the foreground since onCreate.
        refreshData = false;
        Log.i(TAG, "onPause() refreshData = " + refreshData);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, "onStop: visible=" + isVisible());
    }

    /**
     * Popups are closed here only when the activity is finishing and its open count is 0. When the
     * view is recreated in any other case, for example on a tab switch, they stay open.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.i(TAG, "onDestroyView");

        int cnt = act.getOpenCount();
        Log.i(TAG, "onDestroyView OpenCount=" + cnt);
        if (act.isFinishing() && (cnt == 0)) {
            if (circuitInstance != null) {
                if (circuitInstance.isPopupWindow()) {
                    circuitInstance.onClose();
                }
            }

            if (twiceInstance != null) {
                if (twiceInstance.isPopupWindow()) {
                    twiceInstance.onClose();
                }
            }

            // The shared dialog is closed only if this fragment opened it; a dialog from another
            // screen stays open.
            if (fax_view_dialog.isDialog()) {
                if (mIsOpenDialog) {
                    fax_view_dialog.setListener(null);
                    fax_view_dialog.onClose();
                }
                mIsOpenDialog = false;
            }

            // The address history popup is closed here and not in onDestroy.
            FaxViewFlowAddressHistory entryHistory = FaxViewFlowAddressHistory.getInstance();
            if (entryHistory.isPopupWindow()) {
                entryHistory.onClose();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");

        int cnt = act.getOpenCount();
        Log.i(TAG, "onDestroy OpenCount=" + cnt);
        // Same condition and cleanup as onDestroyView, without the address history popup.
        if (act.isFinishing() && (cnt == 0)) {
            if (circuitInstance != null) {
                if (circuitInstance.isPopupWindow()) {
                    circuitInstance.onClose();
                }
            }

            if (twiceInstance != null) {
                if (twiceInstance.isPopupWindow()) {
                    twiceInstance.onClose();
                }
            }

            if (fax_view_dialog.isDialog()) {
                if (mIsOpenDialog) {
                    fax_view_dialog.setListener(null);
                    fax_view_dialog.onClose();
                }
                mIsOpenDialog = false;
            }
        }
    }

    /**
     * Detaches listeners and drops the static view and state references. The finishing and
     * open-count check only chooses the log text; the teardown below runs in both cases. Because
     * context is set to null, a second call does nothing. Before this runs, view_popfax_input and
     * the base views it touches must still be bound.
     */
    public void clearData() {
        if (context != null) {
            int cnt = act.getOpenCount();
            Log.i(TAG, "onDestroy OpenCount=" + cnt);
            if (act.isFinishing() && (cnt == 0)) {
                Log.i(TAG, "clearData");
            } else {
                Log.i(TAG, "clearData canceled");
            }
            // Unhooks every digit key in the current layout, using the same name-to-id lookup as
            // ctlTenkey.
            for (int i1 = 0; i1 < keyboardItems.length; i1++) {
                int relID = context.getResources().getIdentifier(keyboardItemsBase[i1], "id",
                        context.getPackageName());
                ImageView keyboadrRels = (ImageView) view_popfax_input.findViewById(relID);
                keyboadrRels.setOnClickListener(null);
                keyboadrRels.setOnTouchListener(null);
            }
            context = null;
            inflater = null;
            instance = null;
            if (circuitInstance != null) {
                if (circuitInstance.isPopupWindow()) {
                    circuitInstance.onClose();
                }
                circuitInstance = null;
            }
            // Unlike the lifecycle methods, this closes the shared dialog whether or not this
            // fragment opened it.
            if (fax_view_dialog.isDialog()) {
                fax_view_dialog.setListener(null);
                fax_view_dialog.onClose();
            }

            if (twiceInstance != null) {
                if (twiceInstance.isPopupWindow()) {
                    twiceInstance.onClose();
                }
                twiceInstance = null;
            }

            if (container_keyboad != null) {
                container_keyboad.removeAllViews();
                container_keyboad = null;
            }
            view_keyboad = null;

            fax_direct = null;
            view_popfax_input = null;
            popfax_input_type = null;
            popfax_input_close = null;
            popfax_input_notice = null;
            popfax_input_place = null;
            popfax_input_next = null;
            popfax_input_circuit = null;
            keyboard_clear = null;
            keyboard_pause = null;
            keyboard_tone = null;
            popfax_address_history = null;

            // Listeners are removed before each reference is dropped, so the views no longer point
            // back at this fragment.
            keyboard_clear_base.setOnClickListener(null);
            keyboard_clear_base.setOnTouchListener(null);
            keyboard_clear_base = null;

            keyboard_period_base.setOnClickListener(null);
            keyboard_period_base.setOnTouchListener(null);
            keyboard_period_base = null;

            keyboard_pause_base.setOnClickListener(null);
            keyboard_pause_base.setOnTouchListener(null);
            keyboard_pause_base = null;

            keyboard_tone_base.setOnClickListener(null);
            keyboard_tone_base.setOnTouchListener(null);
            keyboard_tone_base = null;

            popfax_input_next_base.setOnClickListener(null);
            popfax_input_next_base.setOnTouchListener(null);
            popfax_input_next_base = null;

            popfax_input_circuit_base.setOnClickListener(null);
            popfax_input_circuit_base.setOnTouchListener(null);
            popfax_input_circuit_base = null;

            popfax_address_history_base.setOnClickListener(null);
            popfax_address_history_base.setOnTouchListener(null);
            popfax_address_history_base = null;
            if (keyValueMap != null) {
                keyValueMap.clear();
            }

            popfax_input_circuit_text = null;
            keyboard_period = null;


            popfax_input_text.setOnCreateContextMenuListener(null);
            popfax_input_text.addTextChangedListener(null);
            popfax_input_text = null;

            popfax_input_notice_detail.setOnCreateContextMenuListener(null);
            popfax_input_notice_detail = null;
            // After this, showInput and setInput treat `input` as empty, and selectLine must be
            // set again (initFaxInfomation does this) before getSelectLine is called.
            input = null;
            if (lineStringMap != null) {
                lineStringMap.clear();
            }
            selectLine = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.i(TAG, "onDetach");
    }

    public void readDestination() {
        Log.i(TAG, "readDestination isReadDestination:" + isModyfy);
        if (isModyfy == true) {
            FaxViewUpdateDestination obj = FaxViewUpdateDestination.getInstance();
        }
    }

    /**
     * Returns true without saving when the field is empty; otherwise it returns saveDataExt's
     * result, which is true on every path in this code.
     */
    public boolean saveData() {
        boolean bret = false;

        String save_input = popfax_input_text.getText().toString();
        if (isEmpty() == true) {
            bret = true;
        } else {
            bret = saveDataExt(save_input);

        }

        return bret;
    }

    /**
     * Reads the EditText, not `input`, so it reflects what is on screen.
     */
    public boolean isEmpty() {
        boolean bRet = false;

        String save_input = popfax_input_text.getText().toString();

        if (save_input == null || save_input.equals("")) {
            bRet = true;
        }

        Log.i(TAG, "isEmpty() bRet:" + bRet);

        return bRet;
    }

    public boolean isModyfy() {
        Log.i(TAG, "isModyfy() isModyfy:" + isModyfy);

        return isModyfy;
    }

    /**
     * Turns the entered number into a destination. The number is stored in the holder, then a
     * manual destination item is created from the holder's display name and selected line,
     * appended to the destination list, and stored back with the list. The update broadcast
     * follows, and then the field, `input` and the direct address are emptied.
     */
    private boolean saveDataExt(String save_input) {
        boolean res = true;

        ((SimpleFaxApplication) act.getApplication())
                .getDestinationSettingHolder()
                .setFaxNumber(save_input);

        /* Add the entered number to the destination setting and notify listeners. */
        FaxViewCommon view_common = FaxViewCommon.getInstance();
        DestinationSettingDataHolder destinationSettingDataHolder =
                view_common.getFaxApplication().getDestinationSettingHolder();
        DestinationSettingItem
                destItem =
                DestinationSettingDataHolder.createFaxAddressManualDestinationSetting(
                        destinationSettingDataHolder.getDisplayName(),
                        destinationSettingDataHolder.getSelectedLine());

        DestinationSetting dest =
                destinationSettingDataHolder.getDestinationSetting();
        dest.add(destItem);
        destinationSettingDataHolder.setDestinationSettingItem(destItem);
        destinationSettingDataHolder.setDestinationSetting(dest);
        // Listeners registered for INTENT_ACTION_UPDATE_DESTINATION_SETTING learn that the list
        // changed.
        context.sendBroadcast(new Intent(INTENT_ACTION_UPDATE_DESTINATION_SETTING));

        res = true;

        // Setting empty text fires onTextChanged, which shows the notice and disables the next
        // button.
        popfax_input_text.setText("");
        isModyfy = true;
        input = "";
        setInput(input);
        FaxViewFlowDestinationCtl.getInstance().setDirectAddr("");

        return res;
    }

    /**
     * Handles the non-digit buttons: line selection, next, history, clear, period, pause and tone.
     * Digit keys go through keyboardItemOnclickListener instead.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.popfax_input_circuit_base:
                Buzzer.onBuzzer(0);
                if (act != null) {
                    // While the activity reports it is not touchable, taps on the line and history
                    // buttons are ignored; otherwise touch is locked before the popup opens.
                    if (!act.getIsTouchable()) {
                        return;
                    }
                    act.disableTouchDisplay();
                }
                LoadCircuitInstance();
            break;

            case R.id.popfax_input_next_base:
                Buzzer.onBuzzer(0);
                String save_input = popfax_input_text.getText().toString();
                // Next saves only a non-empty field; an empty field is only logged.
                if (save_input != null && save_input.equals("") == false) {
                    saveDataExt(save_input);
                } else {
                    Log.i(TAG, "popfax_input_next_base save_input: null");
                }
            break;

            case R.id.popfax_address_history_base:
                Buzzer.onBuzzer(0);
                if (act != null) {
                    if (!act.getIsTouchable()) {
                        return;
                    }
                    act.disableTouchDisplay();
                }
                LoadEntryHistoryInstance();
            break;

            case R.id.keyboard_clear_base:
                String addrBefore = popfax_input_text.getText().toString();
                if (!addrBefore.equals("")) {
                    String addrAfter;
                    Buzzer.onBuzzer(0);
                    // In re-enter mode, clear empties the whole field. Otherwise it drops the last
                    // character, for example "0312" becomes "031". A press on an empty field does
                    // nothing and does not sound the buzzer.
                    if (inputTimes > 0) {
                        addrAfter = "";
                    } else {
                        int lastIndex = addrBefore.length() - 1;
                        addrAfter = addrBefore.substring(0, lastIndex);
                    }
                    // If the result is empty, the notice shows and next is disabled here as well
                    // as in onTextChanged.
                    if (addrAfter.equals("")) {
                        popfax_input_notice.setVisibility(View.VISIBLE);
                        popfax_input_place.setVisibility(View.GONE);
                        popfax_input_next.setVisibility(View.GONE);
                        popfax_input_next_base.setEnabled(false);
                    }
                    popfax_input_text.setText(addrAfter);
                    popfax_input_text.setSelection(popfax_input_text.getEditableText().length());

                    FaxViewFlowDestinationCtl obj = FaxViewFlowDestinationCtl
                            .getInstance();
                    // The field, the direct address in FaxViewFlowDestinationCtl and `input` are
                    // all updated together, so the three stay in sync.
                    obj.setDirectAddr(addrAfter);
                    input = addrAfter;
                }
            break;

            case R.id.keyboard_period_base:
                Buzzer.onBuzzer(0);
                // Symbol keys go through addInputAddress, so they obey the same re-enter and limit
                // checks as digits.
                addInputAddress(".");
            break;

            case R.id.keyboard_pause_base:
                Buzzer.onBuzzer(0);
                addInputAddress("-");
            break;

            case R.id.keyboard_tone_base:
                Buzzer.onBuzzer(0);
                addInputAddress("T");
            break;

        }
    }

    /**
     * Opens the line selection popup unless it is already showing. The popup receives the
     * application context and the fragment registered under "TAB_DIRECT", which is null if no such
     * fragment is found.
     */
    private void LoadCircuitInstance() {
        circuitInstance = FaxViewFlowFaxInputCircuit.getInstance();

        if (!circuitInstance.isPopupWindow()) {
            final View view_input_circuit = (RelativeLayout) this.inflater.inflate(
                    R.layout.popfax_input_circuit, null);
            circuitInstance.setView(view_input_circuit);

            Fragment fragment =
                    getFragmentManager().findFragmentByTag("TAB_DIRECT");
            AddressFromFaxDirectFragment ins = null;
            if (fragment != null && fragment instanceof AddressFromFaxDirectFragment) {
                ins = (AddressFromFaxDirectFragment) fragment;
            }
            circuitInstance.onCreate(context, ins);
            FaxViewFlowDestinationCtl obj = FaxViewFlowDestinationCtl.getInstance();
        } else {
            Log.i(TAG, "LoadCircuitInstance isPopupWindow true");
        }
        Log.i(TAG, "LoadCircuitInstance");

    }

    private void LoadEntryHistoryInstance() {

        String save_input = popfax_input_text.getText().toString();
        // With a number already typed, the user is first asked to confirm; a yes saves it and then
        // opens the history (see onClickDialogHistory). With an empty field, the history opens at
        // once.
        if (save_input != null && save_input.equals("") == false) {
            showDialog(FaxViewFlowDestinationCtl.DIALOG_KIND_SELECT_HISTORY_CONFIRM);
            // Broadcast right after the confirm dialog is opened.
            context.sendBroadcast(new Intent(
                    "jp.co.velralio.advop.simplefax.activity.AdressActivity.touchableDisplay"));
        } else {
            showAddressHistory();
        }
        Log.i(TAG, "LoadEntryHistoryInstance");
    }

    /**
     * Opens the address history popup unless it is already showing. getFragmentManager can return
     * null while the fragment is detached; the popup then gets a null fragment.
     */
    private void showAddressHistory() {
        FaxViewFlowAddressHistory entryHistory = FaxViewFlowAddressHistory.getInstance();

        Log.w(TAG, "showAddressHistory");
        if (!entryHistory.isPopupWindow()) {
            final View view_History = (RelativeLayout) this.inflater.inflate(
                    R.layout.popfax_address_history, null);
            entryHistory.setView(view_History);
            Fragment fragment = null;
            FragmentManager mng = getFragmentManager();
            if (mng == null) {
                Log.w(TAG, "showAddressHistory mng null");
            } else {
                fragment = mng.findFragmentByTag("TAB_DIRECT");
            }
            AddressFromFaxDirectFragment ins = null;
            if (fragment == null) {
                Log.w(TAG, "showAddressHistory fragment null");
            } else if (fragment instanceof AddressFromFaxDirectFragment) {
                ins = (AddressFromFaxDirectFragment) fragment;
            }
            entryHistory.onCreate(context, ins);
        } else {
            Log.i(TAG, "showAddressHistory isPopupWindow true");
        }
    }

    /**
     * Opens the twice-input popup with the first character already entered, the selected line,
     * this fragment and the application. The main field is emptied first, because in re-enter mode
     * the number is entered only inside the popup.
     */
    private void LoadTwiceInstance(String imgString) {
        twiceInstance = FaxViewFlowFaxInputTwice.getInstance();

        twiceInstance.setTwiceInput(imgString);
        String line = getSelectLine();
        twiceInstance.setCircuit(line);

        Fragment fragment =
                getFragmentManager().findFragmentByTag("TAB_DIRECT");
        AddressFromFaxDirectFragment ins = null;
        if (fragment != null && fragment instanceof AddressFromFaxDirectFragment) {
            ins = (AddressFromFaxDirectFragment) fragment;
        }
        twiceInstance.setLayoutInflater(inflater);
        twiceInstance.setAddressFromFaxDirectFragmentInstance(ins);
        popfax_input_text.setText("");

        View view_popfax_input_twice = (RelativeLayout) this.inflater.inflate(
                R.layout.popfax_input_twice, null);
        // Two views are inflated: one for the popup itself and one for the error dialog that
        // twiceInstance receives.
        View dialog = this.inflater.inflate(R.layout.dialog_twice_wrong, null);

        twiceInstance.setView(view_popfax_input_twice, dialog);

        twiceInstance.setFaxSampleApplication((SimpleFaxApplication) act.getApplication());
        twiceInstance.onCreate(context);

        Log.i(TAG, "LoadTwiceInstance");
    }

    /**
     * Routes one typed character. In re-enter mode with text already in the field, the field
     * counts as an extra pending destination (dispAdrchk true). If there is room, the character is
     * held in saveInputAddr and the user is asked to confirm saving the current number. In
     * re-enter mode with an empty field, the limit is checked and the popup opens. Without
     * re-entry, the character is appended, and setInput checks it.
     */
    private void addInputAddress(String imgString) {
        String save_input = popfax_input_text.getText().toString();

        boolean inputAddr = false;
        if ((save_input != null) && (!save_input.isEmpty())) {
            inputAddr = true;
        }
        if (inputAddr && (inputTimes > 0)) {
            // When checkMaxSelect returns true it has already shown the max-destinations dialog,
            // so nothing more is done here.
            if (!checkMaxSelect(true)) {
                saveInputAddr = imgString;
                showDialog(FaxViewFlowDestinationCtl.DIALOG_KIND_SELECT_TWICE_CONFIRM);
            }
        } else if (!inputAddr && (inputTimes > 0)) {
            if (!checkMaxSelect(false)) {
                setInput_text(imgString);
            }
        } else {
            setInput_text(imgString);

        }
    }

    /**
     * Validates and shows a new number. If the check fails, the previous `input` is kept and
     * written back to the direct address; a MAX_SELECT_ERROR also empties `input`. For example,
     * with max_len 10 and input "0123456789", typing "1" gives 11 characters, which opens the
     * length dialog and leaves the field at "0123456789".
     */
    public void setInput(String inputText) {
        FaxViewFlowDestinationCtl destCtl = FaxViewFlowDestinationCtl.getInstance();
        int err = NO_ERROR;

        // Empty or null text skips validation and counts as NO_ERROR.
        if ((inputText != null) && (!inputText.isEmpty())) {
            err = checkAddr(inputText);
        }

        if (err != NO_ERROR) {
            destCtl.setDirectAddr(input);
            if (err == MAX_SELECT_ERROR) {
                input = "";
            }
        } else {
            input = inputText;
            destCtl.setDirectAddr(input);
        }

        if (input != null) {
            popfax_input_text.setText(input);
            // Keeps the cursor after the last character, so the next key appends.
            popfax_input_text.setSelection(popfax_input_text.getEditableText().length());
        } else {
            popfax_input_text.setText("");
            popfax_input_text.setSelection(0);
            destCtl.setDirectAddr("");
        }
    }

    /**
     * Prefixes the outside-line access code of the currently selected line before validating, so
     * selectLine must be set.
     */
    public void setInputWithAccessCode(String inputText) {
        String accessCode =
                ((SimpleFaxApplication) act.getApplication())
                .getDestinationSettingHolder()
                .getOutsideLineAccessCode(getSelectLine());
        setInput(accessCode + inputText);
    }
    /**
     * In re-enter mode it locks touch and opens the twice-input popup with this character.
     * Otherwise it appends to `input`, and the first character of an empty number is preceded by
     * the line's access code. For example, if the code were "0", typing "3" on an empty field
     * calls setInput("03").
     */
    private void setInput_text(String imgString) {
        Log.i(TAG, "setInput_text inputTimes=" + inputTimes);
        if (inputTimes > 0) {
            if (act != null) {
                act.disableTouchDisplay();
            }
            LoadTwiceInstance(imgString);
        } else {

            if (input.length() == 0) {
                // An empty character, such as an unmapped key, does not trigger the access code
                // prefix.
                if (imgString.length() > 0) {
                    input =
                            ((SimpleFaxApplication) act.getApplication())
                                    .getDestinationSettingHolder()
                                    .getOutsideLineAccessCode(getSelectLine());
                }
            }
            setInput(input + imgString);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false never consumes the touch, so the normal click and pressed-state handling
        // still runs.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            break;
            case MotionEvent.ACTION_UP:
                switch (v.getId()) {
                    case R.id.popfax_input_circuit_base:
                    break;
                    case R.id.popfax_address_history_base:
                    break;
                }
            break;
        }
        return false;
    }

    /**
     * Routes a dialog answer by the request kind that showDialog stored. It broadcasts the
     * touchableDisplay action and clears mIsOpenDialog first. Afterwards it resets the kind to
     * NONE, so a later answer is not sent to an old handler.
     */
    @Override
    public void onClickDialog(int id) {
        FaxViewFlowDestinationCtl obj = FaxViewFlowDestinationCtl.getInstance();
        context.sendBroadcast(new Intent(
                "jp.co.velralio.advop.simplefax.activity.AdressActivity.touchableDisplay"));
        int dialogKind = obj.getDirectDialogKind();
        mIsOpenDialog = false;

        switch (dialogKind) {
            case FaxViewFlowDestinationCtl.DIALOG_KIND_SELECT_TAB_CONFIRM:
                onClickDialogTabSelect(id);
            break;

            case FaxViewFlowDestinationCtl.DIALOG_KIND_SELECT_HISTORY_CONFIRM:
                onClickDialogHistory(id);
            break;

            case FaxViewFlowDestinationCtl.DIALOG_KIND_SELECT_TWICE_CONFIRM:
                onClickDialogTwice(id);
            break;

            default:
                onClickDialogConfirm(id);
            break;
        }

        obj.setDirectDialogKind(FaxViewFlowDestinationCtl.DIALOG_KIND_NONE);
    }
    /**
     * Default handler, used for the max-length and max-destination dialogs. Only
     * FAX_DIALOG_CONFIRM is handled. When maxselect is below 1 or the field is empty, it shows the
     * notice and disables next; otherwise it shows next.
     */
    private void onClickDialogConfirm(int id) {

        String save_input = popfax_input_text.getText().toString();
        FaxViewFlowDestinationCtl obj = FaxViewFlowDestinationCtl.getInstance();

        switch (id) {
            case FaxViewDialog.FAX_DIALOG_CONFIRM:
                Log.i(TAG, "onClickDialog");
                if (maxselect < 1
                        || save_input == null
                        || save_input.equals("")) {
                    popfax_input_notice.setVisibility(View.VISIBLE);
                    popfax_input_place.setVisibility(View.GONE);
                    popfax_input_next.setVisibility(View.GONE);
                    popfax_input_next_base.setEnabled(false);
                    obj.setDirectAddr("");
                } else {
                    popfax_input_notice.setVisibility(View.GONE);
                    popfax_input_place.setVisibility(View.VISIBLE);
                    popfax_input_next.setVisibility(View.VISIBLE);
                    popfax_input_next_base.setEnabled(true);
                }
            break;

        }
    }

    /**
     * ADD_PROGRAM_OK saves a non-empty number and then reports yes to the operation manager. With
     * an empty field, only the direct address is cleared and no one is notified. ADD_FORMAT_OK
     * reports no without saving.
     */
    private void onClickDialogTabSelect(int id) {

        String save_input = popfax_input_text.getText().toString();
        FaxViewFlowDestinationCtl obj = FaxViewFlowDestinationCtl.getInstance();

        switch (id) {
            case FaxViewDialog.FAX_DIALOG_ADD_PROGRAM_OK:
                Log.i(TAG, "onClickDialog FAX_DIALOG_YES");

                if (save_input != null && save_input.equals("") == false) {
                    boolean ret = saveDataExt(save_input);
                    if (ret == true) {
                        mOpeManager.notifyYesKeyPressed(isTabChanged);
                    }
                } else {
                    Log.i(TAG, "onClickDialog save_input: null");
                    obj.setDirectAddr("");
                }
            break;
            case FaxViewDialog.FAX_DIALOG_ADD_FORMAT_OK:
                Log.i(TAG, "onClickDialog FAX_DIALOG_NO");
                mOpeManager.notifyNoKeyPressed(isTabChanged);
            break;
        }
    }

    /**
     * On ADD_PROGRAM_OK the typed number is saved before the history popup opens; on ADD_FORMAT_OK
     * nothing changes and the number stays in the field.
     */
    private void onClickDialogHistory(int id) {

        String save_input = popfax_input_text.getText().toString();

        switch (id) {
            case FaxViewDialog.FAX_DIALOG_ADD_PROGRAM_OK:
                Log.i(TAG, "onClickDialog FAX_DIALOG_YES");
                boolean ret = saveDataExt(save_input);
                if (ret == true) {
                    showAddressHistory();
                }
            break;
            case FaxViewDialog.FAX_DIALOG_ADD_FORMAT_OK:
                Log.i(TAG, "onClickDialog FAX_DIALOG_NO");
            break;
        }
    }

    /**
     * On ADD_PROGRAM_OK the current number is saved first. Then the held character is replayed
     * through setInput_text, which opens the twice-input popup because the re-enter count is above
     * zero. The held character is discarded on either answer.
     */
    private void onClickDialogTwice(int id) {

        String save_input = popfax_input_text.getText().toString();

        switch (id) {
            case FaxViewDialog.FAX_DIALOG_ADD_PROGRAM_OK:
                Log.i(TAG, "onClickDialog FAX_DIALOG_YES");
                boolean ret = saveDataExt(save_input);
                if (ret == true) {
                    setInput_text(saveInputAddr);
                }
            break;
            case FaxViewDialog.FAX_DIALOG_ADD_FORMAT_OK:
                Log.i(TAG, "onClickDialog FAX_DIALOG_NO");
            break;
        }
        saveInputAddr = "";
    }

    /**
     * Enables the history button only when isReady is true and the fax machine type is not
     * "remote_link_fax". Otherwise it disables the button and plays an endlessly repeating
     * disabled-alpha animation on it.
     */
    private void ctlHistoryButton() {
        Log.i(TAG, "ctlHistoryButton() begin");

        Animation animation = null;

        if (popfax_address_history_base.getVisibility() == View.VISIBLE) {
            animation = popfax_address_history.getAnimation();
        }

        // Removes the looping animation from an earlier call, so repeated updateData calls do not
        // leave an old animation running.
        if (animation != null) {
            if (animation.getRepeatCount() == Animation.INFINITE) {
                popfax_address_history.setAnimation(null);
            }
        }
        animation =
                AnimationUtils.loadAnimation(context, R.anim.alpha_animation_disabled);
        animation.setRepeatCount(Animation.INFINITE);

        Log.i(TAG, "ctlHistoryButton() isReady = " + isReady);
        SimpleFaxApplication faxAppli = (SimpleFaxApplication) act.getApplication();
        String faxMachineType = faxAppli.getDestinationSettingHolder().getFaxInfoSupported().getFaxMachineType();
        if ( ( isReady == true ) && !"remote_link_fax".equals(faxMachineType)) {
            popfax_address_history_base.setEnabled(true);
        } else {
            popfax_address_history_base.setEnabled(false);
            popfax_address_history.startAnimation(animation);
            Log.i(TAG, "ctlHistoryButton() history disabled");
        }
    }

    /**
     * Order matters: the limits are loaded before ctlTenkey so the keypad sees the real maxselect,
     * and initFaxInfomation runs before setCircuit, which reads lineStringMap and selectLine. The
     * view is made VISIBLE last. listenerName is only logged.
     */
    public void updateData(String listenerName) {
        Log.i(TAG, "updateData() listenerName=" + listenerName);

        setMaxLength();
        setMaxSelect();
        ctlTenkey();
        ctlHistoryButton();
        initFaxInfomation();
        setCircuit();
        view_popfax_input.setVisibility(View.VISIBLE);

    }

    private void resumeWindow() {
    }

    @Override
    public void beforeTextChanged(CharSequence charsequence, int i, int j, int k) {

    }

    @Override
    public void afterTextChanged(Editable editable) {


    }
    /**
     * Returns NO_ERROR for an empty address. A length above max_len opens the length dialog and
     * returns MAX_LENGTH_ERROR. Otherwise, if checkMaxSelect reports no room, its dialog is shown
     * and MAX_SELECT_ERROR is returned.
     */
    private int checkAddr(String address) {
        int err = NO_ERROR;
        if (!address.equals("")) {
            if (address.length() > max_len) {
                Log.i(TAG, "checkAddr address.length=" + address.length());
                if (this.inflater == null) {
                    Log.i(TAG, "checkAddr inflater null");
                }
                showDialog(FaxViewFlowDestinationCtl.DIALOG_KIND_SELECT_ADDRESS_MAX);
                err = MAX_LENGTH_ERROR;
            } else if (checkMaxSelect(false)) {
                Log.i(TAG, "checkAddr checkMaxSelect");
                err = MAX_SELECT_ERROR;
            }
        }

        Log.i(TAG, "checkAddr ret=" + err);
        return err;
    }

    /**
     * Checks whether one more destination fits. The count is the holder's destination number, plus
     * one when dispAdrchk is true. It returns true, and shows the max dialog, when the count plus
     * one exceeds maxselect. When the count plus one equals maxselect, the notice shows and next
     * is disabled, but the method returns false. For example, with maxselect 5 and 3 destinations:
     * false gives 4, which fits, and true gives 5, which hits the limit.
     */
    private boolean checkMaxSelect(boolean dispAdrchk) {
        boolean bret = false;

        FaxViewUpdateDestination obj = FaxViewUpdateDestination.getInstance();
        SimpleFaxApplication app =
                (SimpleFaxApplication) act.getApplication();
        int maxDataCnt = app.getDestinationSettingHolder().getDestinationNum();

        Log.i(TAG, "checkMaxSelect dispAdrchk=" + dispAdrchk);
        // True when the text already in the field must count as a pending destination that has not
        // been saved yet.
        if (dispAdrchk == true) {
            maxDataCnt++;
        }

        if ((maxDataCnt + 1) > maxselect) {
            Log.i(TAG, "checkMaxSelect maxDataCnt=" + maxDataCnt);
            bret = true;
        } else if ((maxDataCnt + 1) == maxselect) {

            popfax_input_notice.setVisibility(View.VISIBLE);
            popfax_input_place.setVisibility(View.GONE);
            popfax_input_next.setVisibility(View.GONE);
            popfax_input_next_base.setEnabled(false);
        }

        if (bret == true) {
            showDialog(FaxViewFlowDestinationCtl.DIALOG_KIND_SELECT_SELECT_MAX);

        }

        return bret;
    }

    /**
     * Switches the area below the field between the empty-state notice and the next button, and
     * keeps the cursor at the end of the text.
     */
    @Override
    public void onTextChanged(CharSequence charsequence, int start1, int before, int count) {
        if (mSkipOnTextChangedTrig) {
            mSkipOnTextChangedTrig = false;
            Log.i(TAG, "onTextChanged mSkipOnTextChangedTrig false");
            return;
        }

        // Runs on every text change, including programmatic setText calls, so next is enabled
        // exactly when the field holds text.
        if (charsequence.toString().equals("")){
            popfax_input_notice.setVisibility(View.VISIBLE);
            popfax_input_place.setVisibility(View.GONE);
            popfax_input_next.setVisibility(View.GONE);
            popfax_input_next_base.setEnabled(false);
        } else {
            popfax_input_notice.setVisibility(View.GONE);
            popfax_input_place.setVisibility(View.VISIBLE);
            popfax_input_next.setVisibility(View.VISIBLE);
            popfax_input_next_base.setEnabled(true);
            popfax_input_text.setSelection(popfax_input_text.getEditableText().length());
        }


    }

    public void updateAddressData(int updataKind) {
        FaxViewFlowDestinationCtl.getInstance();
    }

    @Override
    public Map<String, Object> getDestinationFax() {
        // Builds a new map on every call: "fax_number" holds the current `input` string, and
        // "line" holds the Line value itself, not its string form.
        Map<String, Object> destFax = new HashMap<String, Object>();
        destFax.put("fax_number", input);
        destFax.put("line", selectLine);
        return destFax;
    }

    // Hardware key codes mapped to on-screen key views
    private static final SparseIntArray KEYCODE_MAP = new SparseIntArray() {
        {
            append(KeyEvent.KEYCODE_DEL, R.id.keyboard_clear_base);
            append(KeyEvent.KEYCODE_BREAK, R.id.keyboard_pause_base);
            append(KeyEvent.KEYCODE_ENTER, R.id.btn_ok);
            append(KeyEvent.KEYCODE_NUMPAD_ENTER, R.id.keyboard_12_base);
        }
    };

    /**
     * Used when the key code has no entry in KEYCODE_MAP; the lookup is by the event's Unicode
     * character. '+' presses the next button, and '-' and '.' press the pause and period keys.
     */
    private static final SparseIntArray CHARACTER_MAP = new SparseIntArray() {
        {
            append('0', R.id.keyboard_0_base);
            append('1', R.id.keyboard_1_base);
            append('2', R.id.keyboard_2_base);
            append('3', R.id.keyboard_3_base);
            append('4', R.id.keyboard_4_base);
            append('5', R.id.keyboard_5_base);
            append('6', R.id.keyboard_6_base);
            append('7', R.id.keyboard_7_base);
            append('8', R.id.keyboard_8_base);
            append('9', R.id.keyboard_9_base);
            append('*', R.id.keyboard_11_base);
            append('#', R.id.keyboard_12_base);
            append('-', R.id.keyboard_pause_base);
            append('.', R.id.keyboard_period_base);
            append('+', R.id.popfax_input_next_base);
        }
    };

    /**
     * Resolves the clicked view's resource entry name to its character, for example
     * "keyboard_5_base" gives "5". An unknown view gives "", which addInputAddress then handles
     * like any other key.
     */
    View.OnClickListener keyboardItemOnclickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Buzzer.onBuzzer(0);
            String imgName = context.getResources().getResourceEntryName(v.getId());
            String imgString = keyValueMap.get(imgName);
            if (imgString == null) {
                imgString = "";
            }
            addInputAddress(imgString);
        }
    };
    /**
     * Character held while the save-first confirm dialog is open in re-enter mode;
     * onClickDialogTwice replays it on yes and clears it either way.
     */
    private String saveInputAddr = "";

    /**
     * Ignored entirely while a dialog from this fragment is open. Otherwise a key code stored in
     * the activity intent extras is replayed as an ACTION_DOWN event with repeat count 1 and the
     * stored meta state. Then the passed event is handled, if it is not null.
     */
    public void dispatchKeyEvent(KeyEvent event) {
        if (!mIsOpenDialog) {
            Intent intent = act.getIntent();
            if (intent != null) {
                Bundle extras = intent.getExtras();
                if (extras != null) {
                    // Generate DOWN key event from backup intent param.
                    KeyEvent ev = new KeyEvent(-1, -1, KeyEvent.ACTION_DOWN,
                            extras.getInt("keyCode"),
                            1,
                            extras.getInt("keyMetaState"));
                    executeKeyEvent(ev);
                    // The key code extra is removed and the intent stored back, so the same stored
                    // key is not replayed with its original code again.
                    intent.removeExtra("keyCode");
                    act.setIntent(intent);
                }
            }
            if (event != null) {
                executeKeyEvent(event);
            }
        }
    }

    /**
     * Returns true when the key was used. While the twice-input popup is showing, every event goes
     * to it and counts as used. Otherwise only ACTION_DOWN is handled: the key code is mapped,
     * then the character, to a key view. That view is clicked only if it exists, is enabled and is
     * visible, so disabled keys ignore hardware input as well.
     */
    private boolean executeKeyEvent(KeyEvent event) {
        boolean isKeyExecuted = true;
        // Consume key event if twice input.
        if ((twiceInstance != null) && twiceInstance.isPopupWindow()) {
            twiceInstance.dispatchKeyEvent(event);
        } else {
            isKeyExecuted = false;
            if (event.getAction() == KeyEvent.ACTION_DOWN) {

                int keyCode = event.getKeyCode();
                int relID = KEYCODE_MAP.get(keyCode);
                if (relID == 0) {
                    int charCode = event.getUnicodeChar();
                    // A '.' from the numeric keypad's dot key is treated as '*', so it presses the
                    // star key instead of the period key.
                    if ((charCode == '.') && (keyCode == KeyEvent.KEYCODE_NUMPAD_DOT)) {
                        charCode = '*';
                    }
                    relID = CHARACTER_MAP.get(charCode);
                }
                // A null container means the keypad has not been built or has been cleared, so the
                // key is not handled.
                if ((relID != 0) && (container_keyboad != null)) {
                    View keyboadrRels = act.findViewById(relID);
                    if ((keyboadrRels != null) && keyboadrRels.isEnabled()
                            && keyboadrRels.getVisibility() == View.VISIBLE) {

                        SimpleFaxApplication faxApp =
                                ((SimpleFaxApplication) act.getApplication());
                        // The application is notified that the ten-key was used before the click
                        // is performed.
                        faxApp
                                .sendNotifyTenkeyUsed();
                        // performClick runs the same listener as a touch, so hardware keys go
                        // through the same checks and limits.
                        keyboadrRels.performClick();
                        isKeyExecuted = true;
                    }
                }
            }
        }
        return isKeyExecuted;
    }

}
