/*
 * Shows a full-screen popup for editing the fax number and line of one stored manual fax
 * destination, using an on-screen ten-key pad and hardware keys. A caller sets the context with
 * onCreate, then the activity and entry id with setActivity, then calls initialize. initialize
 * inflates the layout, wires the pad and loads the entry's number and line. Pad taps, hardware
 * keys routed through dispatchKeyEvent and the clear key all edit one EditText, whose TextWatcher
 * puts back the previous text when the new text is too long. OK validates the number, writes the
 * number and line back into the entry, broadcasts an update and closes; cancel only closes, and
 * onClose drops all views and the singleton.
 */
package jp.co.velralio.advop.simplefax.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.advop.simplefax.R;
import jp.co.velralio.advop.simplefax.application.Buzzer;
import jp.co.velralio.advop.simplefax.application.DestinationSettingDataHolder;
import jp.co.velralio.advop.simplefax.application.ImageResource;
import jp.co.velralio.advop.simplefax.application.SimpleFaxApplication;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxAddressManualDestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.supported.MaxLengthSupported;

public class FaxViewFlowAddrModify implements View.OnClickListener, View.OnTouchListener, FaxViewDialogListener, TextWatcher, FaxViewAddressInputInterface {
    private static final String TAG = "KF:VW:VwFlwAddrMod";
    public int putenable = 0;

    /**
     * Single shared instance returned by getInstance; onClose resets it to null, so a reopened
     * screen gets a new object with fresh fields.
     */
    static private FaxViewFlowAddrModify instance = null;

    /**
     * The main popup; non-null means the screen is showing, which initialize uses to refuse a
     * second start and isPopupWindow reports.
     */
    PopupWindow popupWindow = null;

    LayoutInflater inflater;
    Activity activity;
    PopupWindow pop_dialog;

    View addr_modify;
    View view_keyboad;
    private FrameLayout container_keyboad;

    private RelativeLayout keyboard_clear;
    private ImageView keyboard_clear_base;

    private RelativeLayout keyboard_period;
    private ImageView keyboard_period_base;

    private RelativeLayout keyboard_pause;
    private ImageView keyboard_pause_base;

    private RelativeLayout keyboard_tone;
    private ImageView keyboard_tone_base;

    /**
     * Resource entry names of the twelve pad keys in on-screen order; each index pairs with the
     * same index in keyValueItems, so keyboard_11_base types "*" and keyboard_12_base types "#".
     */
    private static final String[] keyboardItems = {
        "keyboard_1_base", "keyboard_2_base", "keyboard_3_base",
        "keyboard_4_base", "keyboard_5_base", "keyboard_6_base",
        "keyboard_7_base", "keyboard_8_base", "keyboard_9_base",
        "keyboard_11_base", "keyboard_0_base", "keyboard_12_base",
    };
    private static final String[] keyValueItems = {
        "1", "2", "3","4", "5", "6","7", "8", "9", "*", "0", "#"
    };
    /**
     * Maps a key's resource entry name to the text it types; ctlTenkey fills it from the two
     * arrays above and onClose clears it.
     */
    private final HashMap<String,String> keyValueMap = new HashMap<String,String>();
    /**
     * Views of the twelve pad keys, indexed like keyboardItems.
     */
    private ImageView[] keyboadrRels = new ImageView[keyboardItems.length];

    private RelativeLayout      popfax_input_circuit;
    private ImageView           popfax_input_circuit_base;
    static TextView            popfax_input_circuit_text;

    private EditText            popfax_input_text;
    private ImageView           popup_cancel;
    private ImageView           popup_ok;

    /**
     * Id of the destination entry being edited, passed to getDestinationEntryContents by show and
     * commitData; setActivity sets it before initialize.
     */
    private String selectedId = null;
    /**
     * Line chosen for the entry: setCircuit replaces it, commitData stores it in the entry, and
     * setInput_text uses it to pick the outside line access code.
     */
    FaxAddressManualDestinationSetting.Line modifyLine = FaxAddressManualDestinationSetting.Line.G3;

    /**
     * Text before the latest edit, saved by beforeTextChanged so onTextChanged can put it back
     * when the new text is too long.
     */
    String beforeString;
    /**
     * Length limit for the number; it stays 0 until show or updateLineData fetch it, so any
     * non-empty text checked before then counts as too long.
     */
    int max_len = 0;
    /**
     * Set just before the watcher restores beforeString, so the onTextChanged call caused by that
     * restore is skipped instead of checked again.
     */
    boolean mSkipOnTextChangedTrig=false;
    private FaxViewFlowFaxInputCircuit circuitInstance;

    ImageView dialog_confirm_img;

    /**
     * Shared click handler for the twelve pad keys: it maps the clicked view's id back to its
     * resource entry name and looks up the character in keyValueMap. Pressing keyboard_5_base, for
     * example, yields the entry name keyboard_5_base and appends "5", with the outside line access
     * code first if the field was empty.
     */
    View.OnClickListener keyboardItemOnclickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Buzzer.onBuzzer(0);
            String imgName = context.getResources().getResourceEntryName(v.getId());
            String imgString = keyValueMap.get(imgName);
            setInput_text(imgString, true);
        }
    };

    /**
     * Creates the instance lazily; after onClose it creates a new object, so a reference kept from
     * before refers to a closed screen.
     */
    public static FaxViewFlowAddrModify getInstance() {
        if (instance == null) {
            setInstance(new FaxViewFlowAddrModify());
        }
        return instance;
    }

    public static void setInstance(FaxViewFlowAddrModify nInstance) {
        instance = nInstance;
    }

    /**
     * Needs onCreate and setActivity first: the context loads the animations and the inflater, and
     * show reads the entry by selectedId and gets the length limit through the activity's
     * application. A second call while the popup exists only logs and returns.
     */
    public void initialize() {
        if (popupWindow != null) {
            Log.i(TAG,"initialize() duplicate start!");
            return;
        }
        popin = (AnimationSet) AnimationUtils.loadAnimation(context, R.anim.animation_popupwindow_enter);
        popout = (AnimationSet) AnimationUtils.loadAnimation(context, R.anim.animation_popupwindow_exit);
        inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        initialize_addr_modify();

        // show runs after the layout is built because it enables the period key and fills the
        // input field and the line label.
        show();

    }

    Context context;

    /**
     * Stores the context used for resources, inflation and the broadcast; it must be called before
     * initialize.
     */
    public void onCreate(Context context) {
        this.context = context;
    }

    /**
     * <Detail>
     * called when finishing this screen
     * </Detail>
     */
    public void onClose() {
        Log.i(TAG,"onClose()");

        // The pad keys are looked up again through context and view_keyboad, so this loop must run
        // before those fields are set to null further down.
        for (int i1 = 0; i1 < keyboardItems.length; i1++) {
            int relID = context.getResources().getIdentifier(keyboardItems[i1], "id",
                    context.getPackageName());
            keyboadrRels[i1] = (ImageView)view_keyboad.findViewById(relID);
            ImageView rel = keyboadrRels[i1];
            if (rel != null) {
                rel.setOnClickListener(null);
                rel.setOnTouchListener(null);
            }
        }
        // Closes the line picker too if it is open over this screen.
        if (circuitInstance != null && circuitInstance.isPopupWindow()) {
            circuitInstance.onClose();
        }
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        if (container_keyboad != null) {
            container_keyboad.removeAllViews();
            container_keyboad = null;
        }
        view_keyboad = null;
        // Clearing the singleton makes the next getInstance build a new object.
        instance = null;
        context = null;
        activity = null;
        inflater = null;
        popin = null;
        popout = null;

        if (popfax_input_circuit_base != null) {
            popfax_input_circuit_base.setOnClickListener(null);
            popfax_input_circuit_base.setOnTouchListener(null);
        }
        popfax_input_circuit_base = null;

        if (popup_cancel != null) {
            popup_cancel.setOnClickListener(null);
            popup_cancel.setOnTouchListener(null);
        }
        popup_cancel = null;
        if (popup_ok != null) {
            popup_ok.setOnClickListener(null);
            popup_ok.setOnTouchListener(null);
        }
        popup_ok = null;

        keyboard_clear = null;
        keyboard_period = null;
        keyboard_pause = null;
        keyboard_tone = null;
        popfax_input_circuit = null;

        if (keyboard_clear_base != null) {
            keyboard_clear_base.setOnClickListener(null);
            keyboard_clear_base.setOnTouchListener(null);
        }
        keyboard_clear_base = null;

        if (keyboard_period_base != null) {
            keyboard_period_base.setOnClickListener(null);
            keyboard_period_base.setOnTouchListener(null);
        }
        keyboard_period_base = null;

        if (keyboard_pause_base != null) {
            keyboard_pause_base.setOnClickListener(null);
            keyboard_pause_base.setOnTouchListener(null);
        }
        keyboard_pause_base = null;

        if (keyboard_tone_base != null) {
            keyboard_tone_base.setOnClickListener(null);
            keyboard_tone_base.setOnTouchListener(null);
        }
        keyboard_tone_base = null;

        popfax_input_circuit_base = null;
        popfax_input_circuit_text = null;
        popfax_input_text = null;
        if (addr_modify != null) {
            addr_modify.setOnTouchListener(null);
        }
        addr_modify = null;


        if (keyValueMap != null) {
            keyValueMap.clear();
        }

        keyboadrRels = null;
        circuitInstance = null;
        // The label map is static and shared, so clearing it here makes the next
        // createLineStringMap rebuild it from the next screen's context.
        if (lineStringMap != null) {
            lineStringMap.clear();
            lineStringMap = null;
        }
        modifyLine = null;
        pop_dialog = null;
        dialog_confirm_img = null;
        beforeString = null;
    }

    /**
     * Returns false and leaves the screen open when checkAddr shows a dialog for an empty or too
     * long number. On success the entry is updated before onClose clears the fields that
     * commitData reads.
     */
    public boolean performOkay() {
        boolean bret = true;

        bret = checkAddr();
        if (bret) {
            commitData();
            onClose();
        }

        return bret;
    }

    /**
     * True while the main popup exists, between initialize and onClose.
     */
    public boolean isPopupWindow() {
        boolean bret = true;
        if (popupWindow == null) {
            bret = false;
        }
        return bret;
    }

    public void setActivity(Activity act, String id) {
        selectedId = id;
        activity = act;
    }

    private void initialize_addr_modify() {
        // addr_modify must be inflated before ctlTenkey, which looks up the pad container inside
        // it. The popup is a fixed 1024 by 600 window at the top of the screen.
        addr_modify = inflater.inflate(R.layout.addr_modify, null);

        ctlTenkey();

        addr_modify.setOnTouchListener(this);
        popupWindow = new FaxViewPopupWindow(addr_modify, 1024, 600);
        popupWindow.setAnimationStyle(R.style.AnimationPopupWindow);
        popupWindow.showAtLocation(addr_modify, Gravity.TOP, 0, 0);

        popup_cancel = (ImageView) addr_modify.findViewById(R.id.popup_cancel);
        popup_cancel.setOnClickListener(this);
        popup_cancel.setOnTouchListener(this);

        popup_ok = (ImageView) addr_modify.findViewById(R.id.popup_ok);
        popup_ok.setOnClickListener(this);
        popup_ok.setOnTouchListener(this);

        popfax_input_text = (EditText) addr_modify.findViewById(R.id.popfax_input_text);
        popfax_input_text.setClickable(false);
        //--setInputType(0) does not allow input from IME
        popfax_input_text.setInputType(0);

        popfax_input_text.addTextChangedListener(this);

        // Empties the long-press context menu, so the field offers no menu items.
        popfax_input_text.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                menu.clear();
            }
        });

        popfax_input_circuit = (RelativeLayout) addr_modify.findViewById(R.id.popfax_input_circuit);

        popfax_input_circuit_base = (ImageView) addr_modify.findViewById(R.id.popfax_input_circuit_base);
        popfax_input_circuit_base.setOnClickListener(this);
        popfax_input_circuit_base.setOnTouchListener(this);
        popfax_input_circuit_text = (TextView) addr_modify.findViewById(R.id.popfax_input_circuit_text);

    }

    /**
     * Fills the pad container with one of two key layouts chosen by the machine's destination
     * region, then wires the clear, period, pause and tone keys and the twelve character keys.
     * Each listener is set to null before it is set, so a rebuilt pad holds only this object's
     * handlers.
     */
    private void ctlTenkey(){
        container_keyboad = (FrameLayout) addr_modify.findViewById(R.id.container_keyboad);
        if (container_keyboad == null) {
            Log.w(TAG, "ctlTenkey() container_keyboad null");
            return;
        }

        FaxViewCommon view_common = FaxViewCommon.getInstance();
        String destination = view_common.getFaxApplication().getMachineStatus().getDestination();
        // north_america, asia and korea use input_keybord; any other region, including a null one,
        // uses input_keybord_normal.
        if ("north_america".equals(destination) || "asia".equals(destination)
                || "korea".equals(destination)) {
            view_keyboad = inflater.inflate(R.layout.input_keybord, null);
        } else {
            view_keyboad = inflater.inflate(R.layout.input_keybord_normal, null);
        }

        if (view_keyboad == null) {

            Log.w(TAG, "ctlTenkey() vw null");

            return;
        }
        container_keyboad.removeAllViews();
        container_keyboad.addView(view_keyboad);
        //clear
        keyboard_clear = (RelativeLayout) view_keyboad.findViewById(R.id.keyboard_clear);
        keyboard_clear_base = (ImageView) view_keyboad.findViewById(R.id.keyboard_clear_base);
        keyboard_clear_base.setOnClickListener(null);
        keyboard_clear_base.setOnTouchListener(null);
        keyboard_clear_base.setOnClickListener(this);
        keyboard_clear_base.setOnTouchListener(this);

        //period
        keyboard_period = (RelativeLayout) view_keyboad.findViewById(R.id.keyboard_period);
        keyboard_period_base = (ImageView) view_keyboad.findViewById(R.id.keyboard_period_base);
        keyboard_period_base.setOnClickListener(null);
        keyboard_period_base.setOnTouchListener(null);
        keyboard_period_base.setOnClickListener(this);
        keyboard_period_base.setOnTouchListener(this);

        //pause
        keyboard_pause = (RelativeLayout) view_keyboad.findViewById(R.id.keyboard_pause);
        keyboard_pause_base = (ImageView) view_keyboad.findViewById(R.id.keyboard_pause_base);
        keyboard_pause_base.setOnClickListener(null);
        keyboard_pause_base.setOnTouchListener(null);
        keyboard_pause_base.setOnClickListener(this);
        keyboard_pause_base.setOnTouchListener(this);

        //tone
        keyboard_tone = (RelativeLayout) view_keyboad.findViewById(R.id.keyboard_tone);
        keyboard_tone_base = (ImageView) view_keyboad.findViewById(R.id.keyboard_tone_base);
        keyboard_tone_base.setOnClickListener(null);
        keyboard_tone_base.setOnTouchListener(null);
        keyboard_tone_base.setOnClickListener(this);
        keyboard_tone_base.setOnTouchListener(this);

        keyValueMap.clear();
        // Both drawables are loaded once and reused in every key's selector.
        Drawable drawTenkeyN = ImageResource.getImageDrawable(
                context.getResources(), R.raw.sim_bt_tenkey_n);
        Drawable drawTenkeyW = ImageResource.getImageDrawable(
                context.getResources(), R.raw.sim_bt_tenkey_w);

        for (int i = 0; i < keyboardItems.length; i++) {
            // getIdentifier turns each entry name into its view id at run time, so every name in
            // keyboardItems must exist in both keyboard layouts for rel to be non-null.
            int relID = context.getResources().getIdentifier(keyboardItems[i], "id",
                    context.getPackageName());
            keyboadrRels[i] = (ImageView)view_keyboad.findViewById(relID);
            keyValueMap.put(keyboardItems[i], keyValueItems[i]);
            ImageView rel = keyboadrRels[i];
            rel.setOnClickListener(null);
            rel.setOnTouchListener(null);
            rel.setOnClickListener(keyboardItemOnclickListener);
            rel.setOnTouchListener(this);
            rel.setImageDrawable(ImageResource.createSelector(
                    drawTenkeyN, drawTenkeyW));
        }

    }

    /**
     * <Detail>
     * Acquire SupportedAttribute of FaxNumberLength from FaxSpecificationList
     * </Detail>
     */
    private int getMaxInputLength() {
        // Falls back to 128 characters when the holder reports no supported length.
        int max_len = 128; // default when not supported

        DestinationSettingDataHolder destinationSettingDataHolder =
                ((SimpleFaxApplication) activity.getApplication()).getDestinationSettingHolder();
        MaxLengthSupported maxLengthSupported = destinationSettingDataHolder
                .getSupportedFaxNumberLength();
        if (maxLengthSupported != null) {
            max_len = maxLengthSupported.getMaxLength();
        }

        Log.i(TAG, "getMaxInputLength max_len=" + max_len);
        return max_len;
    }

    /**
     * <Detail>
     * show data in entry
     * </Detail>
     */
    private void show() {

        // Loads the entry with selectedId from the current destination setting; if none is found,
        // the field stays empty and max_len stays 0.
        FaxViewUpdateDestination obj = FaxViewUpdateDestination.getInstance();
        FaxAddressManualDestinationSetting selectedData = (FaxAddressManualDestinationSetting) obj.getDestinationEntryContents(
                obj.getDestinationSetting(), selectedId);

        if (selectedData != null) {
            String input_text = selectedData.getFaxNumber();
            // Only H323 and SIP lines enable the period key, the same rule setCircuit applies just
            // after.
            if (selectedData.getLine().equals(FaxAddressManualDestinationSetting.Line.H323) ||
                    selectedData.getLine().equals(FaxAddressManualDestinationSetting.Line.SIP)) {
                keyboard_period_base.setEnabled(true);
                keyboard_period.setAnimation(AnimationUtils.loadAnimation(context, R.anim.alpha_animation_normal));
            } else {
                keyboard_period_base.setEnabled(false);
                keyboard_period.setAnimation(AnimationUtils.loadAnimation(context, R.anim.alpha_animation_disabled));
            }
            setCircuit(selectedData.getLine());
            // max_len is fetched before the stored number is written, because writing it fires
            // onTextChanged, which checks the text against max_len. With the limit still 0, the
            // number would be rejected and the field restored to empty.
            max_len = getMaxInputLength();
            // false keeps the stored number as it is, with no outside line access code in front.
            setInput_text(input_text, false);
        }
    }

    /**
     * Records the line, shows its label and enables the period key only for H323 and SIP.
     */
    public void setCircuit(FaxAddressManualDestinationSetting.Line line_type){
        modifyLine = line_type;
        createLineStringMap();
        String lineString = lineStringMap.get(modifyLine);
        if(lineString != null){
            popfax_input_circuit_text.setText(lineString);
        }else{
            // A line with no entry in lineStringMap keeps the second text row but leaves the label
            // row blank.
            popfax_input_circuit_text.setText("\n" + context.getResources().getString(R.string.txid_fax_f_031));
        }

        // the period key is only usable for IP fax lines
        if(FaxAddressManualDestinationSetting.Line.H323.equals(modifyLine) || FaxAddressManualDestinationSetting.Line.SIP.equals(modifyLine)){
            keyboard_period_base.setEnabled(true);
            keyboard_period.setAnimation(AnimationUtils.loadAnimation(context, R.anim.alpha_animation_normal));
        }else{
            keyboard_period_base.setEnabled(false);
            keyboard_period.setAnimation(AnimationUtils.loadAnimation(context, R.anim.alpha_animation_disabled));
        }
    }

    /**
     * <Detailed>
     * check input data
     * </Detailed>
     */
    private boolean checkAddr() {

        Log.i(TAG, "checkAddr() begin");

        boolean bRet = false;

        // check address
        String address = popfax_input_text.getText().toString();

        if (!address.equals("")) {
            Log.i(TAG, "checkAddr() length = " + address.length());
            if (address.length() > max_len) {
                FaxViewDialog fax_view_dialog = FaxViewDialog.getInstance();
                fax_view_dialog.show(FaxViewDialog.FAX_DIALOG_TXID_FAX_D_001);
                fax_view_dialog.setListener(this);
                return false;
            } else {
                bRet = true;
            }
        } else {
            showDialog();
        }

        Log.i(TAG, "checkAddr() end");


        return bRet;
    }

    /**
     * Modal 1024 by 600 popup for an empty number; its confirm button comes back through onClick,
     * which dismisses it.
     */
    private void showDialog(){
        View dialog = inflater.inflate(R.layout.dialog_twice_wrong, null);
        pop_dialog = new PopupWindow(dialog, 1024, 600, true);
        pop_dialog.setAnimationStyle(R.style.AnimationPopupWindow);
        pop_dialog.showAtLocation(dialog, Gravity.TOP, 0, 0);
        RelativeLayout dialog_confirm = (RelativeLayout) dialog.findViewById(R.id.dialog_confirm);
        dialog_confirm.setOnClickListener(this);
        dialog_confirm.setOnTouchListener(this);
        dialog_confirm_img = (ImageView) dialog.findViewById(R.id.dialog_confirm_img);
    }

    /**
     * Writes the field text and modifyLine into the entry object returned by
     * getDestinationEntryContents, then broadcasts UPDATE_DESTINATION_SETTING and refreshes the
     * destination list. It runs only after checkAddr passed and before onClose clears
     * popfax_input_text.
     */
    private void commitData() {
        FaxViewUpdateDestination obj = FaxViewUpdateDestination.getInstance();
        FaxAddressManualDestinationSetting selectedData = (FaxAddressManualDestinationSetting) obj.getDestinationEntryContents(
                obj.getDestinationSetting(), selectedId);
        String address = popfax_input_text.getText().toString();
        selectedData.setFaxNumber(address);
        selectedData.setLine(modifyLine);
        context.sendBroadcast(new Intent("jp.co.velralio.advop.simplefax.UPDATE_DESTINATION_SETTING"));
        obj.refreshDestinationList();
    }

    /**
     * <Detail>
     * callback if performing some event on clicking
     * </Detail>
     */
    @Override
    public void onClick(View v) {
        // Each branch sounds the buzzer before acting, except the clear key, which sounds it only
        // when there is a character to delete.
        switch (v.getId()) {
            case R.id.popup_cancel:
                Buzzer.onBuzzer(0);
                onClose();
                break;
            case R.id.popup_ok:
                Buzzer.onBuzzer(0);
                performOkay();
                break;
            case R.id.popfax_input_circuit_base:
                Buzzer.onBuzzer(0);
                // Opens the line picker only when it is not already showing, so a second press
                // does nothing. This screen is handed to it through getInstance, which returns
                // this object while it is open.
                circuitInstance = FaxViewFlowFaxInputCircuit.getInstance();
                if (!circuitInstance.isPopupWindow()) {
                    View view_input_circuit = (RelativeLayout) inflater.inflate(R.layout.popfax_input_circuit, null);
                    circuitInstance.setView(view_input_circuit);
                    circuitInstance.onCreate(context, getInstance());
                }
                break;
            case R.id.dialog_confirm:
                Buzzer.onBuzzer(0);
                pop_dialog.dismiss();
                pop_dialog = null;
                break;

            case R.id.keyboard_clear_base:
                // Deletes the last character, so "0312" becomes "031", then moves the cursor to
                // the end; an empty field is left alone with no buzz.
                String addrBefore = popfax_input_text.getText().toString();
                if(!addrBefore.equals("")){
                    Buzzer.onBuzzer(0);
                    int lastIndex = addrBefore.length() - 1;
                    String addrAfter = addrBefore.substring(0, lastIndex);
                    popfax_input_text.setText(addrAfter);
                    popfax_input_text.setSelection(popfax_input_text.getEditableText().length());
                }
                break;
            case R.id.keyboard_period_base:
                Buzzer.onBuzzer(0);
                setInput_text(".", true);
                break;
            case R.id.keyboard_pause_base:
                Buzzer.onBuzzer(0);
                // The pause key types "-" and the tone key types "T". Both go through
                // setInput_text, so the outside line access code is put in front of either when
                // the field is empty.
                setInput_text("-", true);
                break;
            case R.id.keyboard_tone_base:
                Buzzer.onBuzzer(0);
                setInput_text("T", true);
                break;
            default:
                break;
        }
    }

    private void actDownState(View v) {
        switch (v.getId()) {

            default:
                break;
        }
    }

    private void actUpState(View v) {
        switch (v.getId()) {

            default:
                break;
        }
    }

    /**
     * Appends text at the end and moves the cursor there. When autoInputOutsideLine is true, the
     * field is empty and exactly one character is typed, the outside line access code for
     * modifyLine is appended first; the next key finds the field non-empty and adds only itself.
     * Each append fires the TextWatcher, so a result over max_len is rolled back.
     */
    private void setInput_text(String imgString, boolean autoInputOutsideLine) {

        Log.i(TAG, "setInput_text() autoInputOutsideLine:" + autoInputOutsideLine);

        Editable edit = popfax_input_text.getEditableText();
        // prepend the outside line access code to the first typed character
        if(autoInputOutsideLine && edit.length() ==0 && imgString.length()==1){
            DestinationSettingDataHolder destinationSettingDataHolder =
                    ((SimpleFaxApplication) activity.getApplication()).getDestinationSettingHolder();
            edit.append(destinationSettingDataHolder.getOutsideLineAccessCode(modifyLine.getValue()));
        }
        edit.append(imgString);
        popfax_input_text.setSelection(popfax_input_text.getEditableText().length());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Any touch down on a wired view is reported to FaxViewCommon.onNopJob. Returning false
        // leaves the event unconsumed, so the view's click handler still runs.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                FaxViewCommon.getInstance().onNopJob(event);
                this.actDownState(v);
                break;
            case MotionEvent.ACTION_UP:
                this.actUpState(v);
                break;
            case MotionEvent.ACTION_OUTSIDE:
                break;
            default:
                break;
        }

        return false;
    }

    /**
     * <Detailed>
     * check input data
     * </Detailed>
     */
    private boolean checkAddr(CharSequence seq) {

        Log.i(TAG, "checkAddr(seq) begin");

        boolean bRet = true;

        // check address
        String address = seq.toString();

        if (!address.equals("")) {
            Log.i(TAG, "checkAddr(seq) length = " + address.length());
            if (address.length() > max_len) {
                FaxViewDialog fax_view_dialog = FaxViewDialog.getInstance();
                fax_view_dialog.show(FaxViewDialog.FAX_DIALOG_TXID_FAX_D_001);
                fax_view_dialog.setListener(this);
                return false;
            } else {
                popup_ok.setEnabled(true);
                popup_ok.setAnimation(AnimationUtils.loadAnimation(context, R.anim.alpha_animation_normal));
            }
        } else {
            popup_ok.setEnabled(false);
            popup_ok.setAnimation(AnimationUtils.loadAnimation(context, R.anim.alpha_animation_disabled));
        }

        Log.i(TAG, "checkAddr(seq) end");

        return bRet;
    }

    @Override
    public void beforeTextChanged(CharSequence charsequence, int start, int count, int after) {
        // Runs before every change, including the watcher's own restore, so beforeString holds the
        // text just before the latest edit.
        beforeString = charsequence.toString();
    }

    @Override
    public void onTextChanged(CharSequence charsequence, int start, int before, int count) {
        // skip the change caused by restoring the previous text
        if(mSkipOnTextChangedTrig){
            mSkipOnTextChangedTrig=false;
            return;
        }
        // Example with max_len 3: the field holds "123" and pressing 4 makes "1234". The check
        // fails and shows the dialog, and setText puts back "123" with the flag set, so the
        // callback from that restore is skipped.
        if (!checkAddr(charsequence)) {
            mSkipOnTextChangedTrig = true;
            popfax_input_text.setText(beforeString);
            popfax_input_text.setSelection(popfax_input_text.getEditableText().length());
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void onClickDialog(int id) {

    }

    /**
     * Static, so all instances share it; its strings come from the context of the screen that
     * first builds it.
     */
    private static HashMap<FaxAddressManualDestinationSetting.Line, String> lineStringMap = null;

    private void createLineStringMap() {
        if (lineStringMap == null) {
            lineStringMap = new HashMap<>();
        }
        // Built only while empty, so after onClose clears it the next screen rebuilds it.
        int sizeCnt = lineStringMap.size();
        if (sizeCnt == 0) {
            lineStringMap.put(FaxAddressManualDestinationSetting.Line.G3, context.getResources()
                    .getString(R.string.txid_fax_f_017)
                    + "\n" + context.getResources()
                    .getString(R.string.txid_fax_f_031));
            lineStringMap.put(FaxAddressManualDestinationSetting.Line.EXT, context.getResources()
                    .getString(R.string.txid_fax_f_018)
                    + "\n" + context.getResources()
                    .getString(R.string.txid_fax_f_031));
            lineStringMap.put(FaxAddressManualDestinationSetting.Line.G3_1, context.getResources()
                    .getString(R.string.txid_fax_f_019)
                    + "\n" + context.getResources()
                    .getString(R.string.txid_fax_f_031));
            lineStringMap.put(FaxAddressManualDestinationSetting.Line.G3_1_EXT, context.getResources()
                    .getString(R.string.txid_fax_f_020)
                    + "\n" + context.getResources()
                    .getString(R.string.txid_fax_f_031));
            lineStringMap.put(FaxAddressManualDestinationSetting.Line.G3_2, context.getResources()
                    .getString(R.string.txid_fax_f_021)
                    + "\n" + context.getResources()
                    .getString(R.string.txid_fax_f_031));
            lineStringMap.put(FaxAddressManualDestinationSetting.Line.G3_2_EXT, context.getResources()
                    .getString(R.string.txid_fax_f_022)
                    + "\n" + context.getResources()
                    .getString(R.string.txid_fax_f_031));
            lineStringMap.put(FaxAddressManualDestinationSetting.Line.G3_3, context.getResources()
                    .getString(R.string.txid_fax_f_023)
                    + "\n" + context.getResources()
                    .getString(R.string.txid_fax_f_031));
            lineStringMap.put(FaxAddressManualDestinationSetting.Line.G3_3_EXT, context.getResources()
                    .getString(R.string.txid_fax_f_024)
                    + "\n" + context.getResources()
                    .getString(R.string.txid_fax_f_031));
            lineStringMap.put(FaxAddressManualDestinationSetting.Line.G3_AUTO, context.getResources()
                    .getString(R.string.txid_fax_f_025)
                    + "\n" + context.getResources()
                    .getString(R.string.txid_fax_f_031));
            lineStringMap.put(FaxAddressManualDestinationSetting.Line.IG3, context.getResources()
                    .getString(R.string.txid_fax_f_027)
                    + "\n" + context.getResources()
                    .getString(R.string.txid_fax_f_031));
            lineStringMap.put(FaxAddressManualDestinationSetting.Line.IG3_EXT, context.getResources()
                    .getString(R.string.txid_fax_f_105)
                    + "\n" + context.getResources()
                    .getString(R.string.txid_fax_f_031));
            lineStringMap.put(FaxAddressManualDestinationSetting.Line.G4, context.getResources()
                    .getString(R.string.txid_fax_f_028)
                    + "\n" + context.getResources()
                    .getString(R.string.txid_fax_f_031));
            lineStringMap.put(FaxAddressManualDestinationSetting.Line.EXT_AUTO, context
                    .getResources().getString(R.string.txid_fax_f_026)
                    + "\n" + context.getResources()
                    .getString(R.string.txid_fax_f_031));
            // The two IP lines pair their label with txid_fax_f_098 instead of txid_fax_f_031.
            lineStringMap.put(FaxAddressManualDestinationSetting.Line.H323, context.getResources()
                    .getString(R.string.txid_fax_f_029)
                    + "\n" + context.getResources()
                    .getString(R.string.txid_fax_f_098));
            lineStringMap.put(FaxAddressManualDestinationSetting.Line.SIP, context.getResources()
                    .getString(R.string.txid_fax_f_030)
                    + "\n" + context.getResources()
                    .getString(R.string.txid_fax_f_098));
            // CLOUD_FAX has a single string with no second row.
            lineStringMap.put(FaxAddressManualDestinationSetting.Line.CLOUD_FAX,
                    context.getResources().getString(R.string.txid_fax_f_102));
        }

    }

    /**
     * Callback for a line change made through this interface: it shows the new line and fetches
     * max_len again. Text already in the field is not checked again until it next changes.
     */
    @Override
    public void updateLineData(FaxAddressManualDestinationSetting.Line line) {
        setCircuit(line);
        max_len = getMaxInputLength();
    }

    @Override
    public Map<String, Object> getDestinationFax() {
        Map<String, Object> destFax = new HashMap<>();
        destFax.put("fax_number", popfax_input_text.getText().toString());
        destFax.put("line", modifyLine);

        return destFax;
    }

    /**
     * Hardware key codes mapped to the button they press; KEYCODE_NUMPAD_ENTER presses the "#" key
     * and KEYCODE_ENTER presses OK.
     */
    private static final SparseIntArray KEYCODE_MAP = new SparseIntArray() {
        {
            append(KeyEvent.KEYCODE_DEL, R.id.keyboard_clear_base);
            append(KeyEvent.KEYCODE_BREAK, R.id.keyboard_pause_base);
            append(KeyEvent.KEYCODE_ENTER, R.id.popup_ok);
            append(KeyEvent.KEYCODE_NUMPAD_ENTER, R.id.keyboard_12_base);
        }
    };

    /**
     * Typed characters mapped to buttons, used when a key code has no entry above; "+" presses OK.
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
            append('-', R.id.keyboard_pause_base); // Dash
            append('.', R.id.keyboard_period_base); // Period
            append('+', R.id.popup_ok); // Plus
        };
    };

    /**
     * Turns a hardware key press into a click on the matching on-screen button, so typed keys
     * follow the same rules as taps. A lookup result of 0 means no mapping, because
     * SparseIntArray.get returns 0 for a missing key. Typing 5, for example, has no key code
     * entry, so its character '5' finds keyboard_5_base and the click appends "5".
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            int btnId = KEYCODE_MAP.get(keyCode);
            // if invisible keys, check character map
            if (btnId == 0) {
                int ch = event.getUnicodeChar();
                // A '.' coming from this key code is remapped to '*', so it presses
                // keyboard_11_base instead of the period key.
                if (ch == '.' && keyCode == 158) {
                    // numpad dot (Full pad).
                    ch = '*';
                }
                btnId = CHARACTER_MAP.get(ch);
            }
            // can't handle, skip
            if (btnId == 0) {
                return false;
            }
            // non-delete keys will skip long press event.
            if (event.getRepeatCount() > 0 && event.getKeyCode() != KeyEvent.KEYCODE_DEL) {
                return true;// long press isn't handled
            }
            // Looked up within addr_modify, which holds the pad as a child of container_keyboad. A
            // disabled button, such as the period key on a non-IP line or OK on an empty field, is
            // consumed but not clicked.
            View btn = addr_modify.findViewById(btnId);
            if (btn != null && btn.isEnabled()) {
                ((SimpleFaxApplication) activity.getApplication()).sendNotifyTenkeyUsed();
                btn.performClick();
            }
            return true;
        }
        return false;
    }

    /**
     * Enter and exit animations loaded in initialize and dropped in onClose.
     */
    AnimationSet popin;
    AnimationSet popout;

}
