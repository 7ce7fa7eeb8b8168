/*
 * Shows a full-screen popup with an on-screen ten-key where a fax number must be typed and then
 * typed again, matching, before it is passed to the direct-address fragment. Callers set the
 * application, inflater, views, circuit and fragment, then call onCreate, which opens the popup
 * and wires the keys. Screen taps and hardware keys routed through dispatchKeyEvent both change
 * one EditText. The text watcher rolls back any change that breaks the length or destination-count
 * limits, and OK compares each entry with the first. onClose tears everything down and clears the
 * static singleton.
 */
package jp.co.velralio.advop.simplefax.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;

import jp.co.velralio.advop.simplefax.R;
import jp.co.velralio.advop.simplefax.activity.AbstractActivity;
import jp.co.velralio.advop.simplefax.application.Buzzer;
import jp.co.velralio.advop.simplefax.application.DestinationSettingDataHolder;
import jp.co.velralio.advop.simplefax.application.ImageResource;
import jp.co.velralio.advop.simplefax.application.SimpleFaxApplication;
import jp.co.velralio.advop.simplefax.fragment.AddressFromFaxDirectFragment;
import jp.co.velralio.advop.ssdk.function.fax.supported.MaxLengthSupported;

/**
 * One object serves as click, touch, text-change and dialog listener, so every callback shares the
 * same entry state below.
 */
public class FaxViewFlowFaxInputTwice implements View.OnClickListener, View.OnTouchListener, TextWatcher, FaxViewDialogListener {

	private FaxViewFlowFaxInputCircuit circuitInstance;
	/**
	 * Singleton slot; onClose sets it to null, so the next getInstance call builds a fresh object.
	 */
	static FaxViewFlowFaxInputTwice mInstance;
	private static final String TAG = "KF:VW:VwFlwIptTwi";

	static int DISABLE_ALPHA = 80;
	/**
	 * Fallback limit used by isMaxLengthOver when the setting holder supplies no
	 * MaxLengthSupported.
	 */
	private static final int MAX_INPUT_LENGTH = 128;

	/**
	 * Parallel to keyboardTwiceItems by index: index 9 "*" pairs with keyboard_twice_11_base,
	 * index 10 "0" with keyboard_twice_0_base, and index 11 "#" with keyboard_twice_12_base.
	 */
	private static final String keyValueItems[] = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "*", "0", "#" };

	/**
	 * Hardware key codes mapped to the view id whose click they simulate. dispatchKeyEvent
	 * consults this map before CHARACTER_MAP. DEL drives the clear key, ENTER drives OK and
	 * NUMPAD_ENTER drives the "#" key.
	 */
	private static final SparseIntArray KEYCODE_MAP = new SparseIntArray() {
		{
			append(KeyEvent.KEYCODE_DEL, R.id.keyboard_twice_clear_base);
			append(KeyEvent.KEYCODE_BREAK, R.id.keyboard_pause_base);
			append(KeyEvent.KEYCODE_ENTER, R.id.popfax_input_twice_ok_base);
			append(KeyEvent.KEYCODE_NUMPAD_ENTER, R.id.keyboard_twice_12_base);
		}
	};
	/**
	 * Fallback lookup by the key's Unicode character: digits, '*' and '#' map to their keys, '-'
	 * to the pause key, '.' to the period key and '+' to OK.
	 */
	private static final SparseIntArray CHARACTER_MAP = new SparseIntArray() {
		{
			append('0', R.id.keyboard_twice_0_base);
			append('1', R.id.keyboard_twice_1_base);
			append('2', R.id.keyboard_twice_2_base);
			append('3', R.id.keyboard_twice_3_base);
			append('4', R.id.keyboard_twice_4_base);
			append('5', R.id.keyboard_twice_5_base);
			append('6', R.id.keyboard_twice_6_base);
			append('7', R.id.keyboard_twice_7_base);
			append('8', R.id.keyboard_twice_8_base);
			append('9', R.id.keyboard_twice_9_base);
			append('*', R.id.keyboard_twice_11_base);
			append('#', R.id.keyboard_twice_12_base);
			append('-', R.id.keyboard_twice_pause_base);
			append('.', R.id.keyboard_twice_period_base);
			append('+', R.id.popfax_input_twice_ok_base);
		}
	};

	LayoutInflater inflater;
	Context context;
	SimpleFaxApplication app;
	/**
	 * Only "h323" or "sip" enables the period key in ctlTenkey; any other value, including this
	 * default, disables it.
	 */
	String circuitSetting = "g3";
	PopupWindow popupWindowTwice = null;

	View view_popfax_input_twice;
	RelativeLayout rel_exist_input_area;
	RelativeLayout rel_not_exist_input_area;

	TextView popfax_input_twice_confirm_marge;
	TextView popfax_input_twice_confirm_first;
	TextView popfax_input_twice_confirm_second;
	EditText popfax_input_twice_text;

	RelativeLayout popfax_input_twice_cancel;
	RelativeLayout popfax_input_twice_ok;

	RelativeLayout keyboard_twice_clear;
	RelativeLayout keyboard_twice_period;
	RelativeLayout keyboard_twice_pause;
	RelativeLayout keyboard_twice_tone;
	private FrameLayout container_keyboad;
	View view_keyboad;

	ImageView keyboard_twice_clear_base;
	ImageView keyboard_twice_period_base;
	ImageView keyboard_twice_pause_base;
	ImageView keyboard_twice_tone_base;

	/**
	 * Resource entry names, resolved to ids at runtime with getIdentifier. The shared digit
	 * listener reverses this through getResourceEntryName to find the key's character in
	 * keyValueMap.
	 */
	String[] keyboardTwiceItems = { "keyboard_twice_1_base", "keyboard_twice_2_base", "keyboard_twice_3_base",
			"keyboard_twice_4_base", "keyboard_twice_5_base", "keyboard_twice_6_base", "keyboard_twice_7_base",
			"keyboard_twice_8_base", "keyboard_twice_9_base", "keyboard_twice_11_base", "keyboard_twice_0_base",
			"keyboard_twice_12_base" };
	private final HashMap<String, String> keyValueMap = new HashMap<String, String>();
	ImageView[] keyboadrTwiceRels = new ImageView[keyboardTwiceItems.length];

	static AddressFromFaxDirectFragment inputInstance;

	/**
	 * First accepted entry; an empty string means no first entry has been made yet in this
	 * session.
	 */
	String twice_input_forconfirm = "";
	/**
	 * Text preset into the field when the popup opens.
	 */
	String twice_input = "";

	/**
	 * Number of extra matching entries required, read from the holder's re-enter count in
	 * onCreate; hasInputTimes counts the entries accepted so far.
	 */
	int inputTimes = 0;
	int hasInputTimes = 0;

	int max_len = MAX_INPUT_LENGTH;
	int maxselect = 500;

	/**
	 * Snapshot taken in beforeTextChanged and written back when a change breaks a limit.
	 */
	String beforeString;
	private static final int INPUT_DIALOG_WIDTH = 600;
	View dialog;
	RelativeLayout dialog_confirm;
	PopupWindow pop_dialog;

	public static FaxViewFlowFaxInputTwice getInstance() {
		if (mInstance == null) {
			setInstance(new FaxViewFlowFaxInputTwice());
		}
		return mInstance;
	}

	public static void setInstance(FaxViewFlowFaxInputTwice nInstance) {
		mInstance = nInstance;
	}

	public void setTwiceInput(String twiceInput) {
		twice_input = twiceInput;
	}

	public void setCircuit(String circuit) {
		this.circuitSetting = circuit;
	}

	/**
	 * A null instance is only logged and still stored, so OK would later fail when it delivers the
	 * number.
	 */
	public void setAddressFromFaxDirectFragmentInstance(AddressFromFaxDirectFragment instance) {
		if (instance == null) {
			Log.e(TAG, "setAddressFromFaxDirectFragmentInstance instance null");
		}
		inputInstance = instance;
	}

	public void setLayoutInflater(LayoutInflater inflater) {
		this.inflater = inflater;
	}

	public void setFaxSampleApplication(SimpleFaxApplication app) {
		this.app = app;
	}

	/**
	 * Runs only while no popup is open. setFaxSampleApplication and setView must be called first,
	 * because app and view_popfax_input_twice are used here and in showInputTwice.
	 */
	public void onCreate(Context context) {
		if (popupWindowTwice != null) {
			Log.i(TAG, "onCreate() duplicate start!");
		} else {
			this.context = context;

			inputTimes = app.getDestinationSettingHolder().getReEnterCount();

			showInputTwice();
			Log.i(TAG, "onCreate inputTimes=" + inputTimes);
		}
	}

	public void setView(View view, View view_dialog) {
		view_popfax_input_twice = view;
		dialog = view_dialog;
	}

	/**
	 * Inflates the region-specific keypad into the container, replacing any earlier keypad, and
	 * registers this object on the clear, pause, tone and digit keys.
	 */
	private void ctlTenkey() {
		container_keyboad = (FrameLayout) view_popfax_input_twice.findViewById(R.id.container_keyboad);
		if (container_keyboad == null) {
			Log.w(TAG, "ctlTenkey() container_keyboad null");
			return;
		}

		FaxViewCommon view_common = FaxViewCommon.getInstance();
		String destination = view_common.getFaxApplication().getMachineStatus().getDestination();
		// North America, Asia and Korea get input_twice_keybord; every other destination gets
		// input_twice_keybord_normal.
		if ("north_america".equals(destination) || "asia".equals(destination) || "korea".equals(destination)) {
			view_keyboad = inflater.inflate(R.layout.input_twice_keybord, null);
		} else {
			view_keyboad = inflater.inflate(R.layout.input_twice_keybord_normal, null);
		}
		if (view_keyboad == null) {
			Log.w(TAG, "ctlTenkey() vw null");
			return;
		}

		container_keyboad.removeAllViews();
		container_keyboad.addView(view_keyboad);

		keyboard_twice_clear = (RelativeLayout) view_keyboad.findViewById(R.id.keyboard_twice_clear);
		keyboard_twice_clear_base = (ImageView) view_keyboad.findViewById(R.id.keyboard_twice_clear_base);
		keyboard_twice_clear_base.setOnClickListener(null);
		keyboard_twice_clear_base.setOnTouchListener(null);
		keyboard_twice_clear_base.setOnClickListener(this);
		keyboard_twice_clear_base.setOnTouchListener(this);
		keyboard_twice_period = (RelativeLayout) view_keyboad.findViewById(R.id.keyboard_twice_period);
		keyboard_twice_period_base = (ImageView) view_keyboad.findViewById(R.id.keyboard_twice_period_base);
		keyboard_twice_pause = (RelativeLayout) view_keyboad.findViewById(R.id.keyboard_twice_pause);
		keyboard_twice_pause_base = (ImageView) view_keyboad.findViewById(R.id.keyboard_twice_pause_base);
		keyboard_twice_pause_base.setOnClickListener(null);
		keyboard_twice_pause_base.setOnTouchListener(null);
		keyboard_twice_pause_base.setOnClickListener(this);
		keyboard_twice_pause_base.setOnTouchListener(this);
		keyboard_twice_tone = (RelativeLayout) view_keyboad.findViewById(R.id.keyboard_twice_tone);
		keyboard_twice_tone_base = (ImageView) view_keyboad.findViewById(R.id.keyboard_twice_tone_base);
		keyboard_twice_tone_base.setOnClickListener(null);
		keyboard_twice_tone_base.setOnTouchListener(null);
		keyboard_twice_tone_base.setOnClickListener(this);
		keyboard_twice_tone_base.setOnTouchListener(this);

		// The period key is only usable on IP fax circuits
		if ("h323".equals(circuitSetting) || "sip".equals(circuitSetting)) {
			keyboard_twice_period.setAnimation(null); 
			keyboard_twice_period_base.setEnabled(true);
			keyboard_twice_period.setAnimation(AnimationUtils.loadAnimation(context, R.anim.alpha_animation_normal)); 
			keyboard_twice_period_base.setOnClickListener(null);
			keyboard_twice_period_base.setOnTouchListener(null);
			keyboard_twice_period_base.setOnClickListener(this);
			keyboard_twice_period_base.setOnTouchListener(this);
		} else {
			 // When disabled, no listeners are attached, and dispatchKeyEvent's isEnabled check
			 // also ignores a typed '.'.
			 keyboard_twice_period.setAnimation(null);
			 keyboard_twice_period_base.setEnabled(false);
			 keyboard_twice_period.setAnimation(AnimationUtils.loadAnimation(context,
			 R.anim.alpha_animation_disabled));
		}

		// The map is rebuilt on each call so it always matches the freshly inflated keypad.
		keyValueMap.clear();
		Drawable drawTenkeyN = ImageResource
				.getImageDrawable(context.getResources(), R.raw.sim_bt_tenkey_n);
		Drawable drawTenkeyW = ImageResource
				.getImageDrawable(context.getResources(), R.raw.sim_bt_tenkey_w);
		// Example: at i = 9 the view keyboard_twice_11_base is found and "keyboard_twice_11_base"
		// maps to "*". Each digit key gets a new selector built from the two tenkey drawables.
		for (int i = 0; i < keyboardTwiceItems.length; i++) {
			int relID = context.getResources().getIdentifier(keyboardTwiceItems[i], "id", context.getPackageName());
			keyValueMap.put(keyboardTwiceItems[i], keyValueItems[i]);
			keyboadrTwiceRels[i] = (ImageView) view_keyboad.findViewById(relID);
			ImageView rel = keyboadrTwiceRels[i];
			rel.setOnClickListener(null);
			rel.setOnTouchListener(null);
			rel.setOnClickListener(keyboardTwiceItemOnclickListener);
			rel.setOnTouchListener(this);
			rel.setImageDrawable(ImageResource.createSelector(drawTenkeyN, drawTenkeyW));
		}
	}

	/**
	 * Opens a 1024x600 popup at the top of the screen, builds the keypad, finds the buttons and
	 * prompt views, and sets up the text field.
	 */
	private void showInputTwice() {
		popupWindowTwice = new FaxViewPopupWindow(view_popfax_input_twice, 1024, 600);
		popupWindowTwice.setAnimationStyle(R.style.AnimationPopupWindow);

		popupWindowTwice.showAtLocation(view_popfax_input_twice, Gravity.TOP, 0, 0);

		view_popfax_input_twice.setOnTouchListener(this);

		ctlTenkey();

		popfax_input_twice_cancel = (RelativeLayout) view_popfax_input_twice.findViewById(R.id.popfax_input_twice_cancel);
		popfax_input_twice_cancel.findViewById(R.id.popfax_input_twice_cancel_base).setOnClickListener(this);
		popfax_input_twice_ok = (RelativeLayout) view_popfax_input_twice.findViewById(R.id.popfax_input_twice_ok);
		popfax_input_twice_ok.findViewById(R.id.popfax_input_twice_ok_base).setOnClickListener(this);

		popfax_input_twice_confirm_marge = (TextView) view_popfax_input_twice
				.findViewById(R.id.popfax_input_twice_confirm_marge);
		popfax_input_twice_confirm_first = (TextView) view_popfax_input_twice
				.findViewById(R.id.popfax_input_twice_confirm_first);
		popfax_input_twice_confirm_second = (TextView) view_popfax_input_twice
				.findViewById(R.id.popfax_input_twice_confirm_second);

		rel_exist_input_area = (RelativeLayout) view_popfax_input_twice.findViewById(R.id.rel_exist_input_area);
		rel_not_exist_input_area = (RelativeLayout) view_popfax_input_twice.findViewById(R.id.rel_not_exist_input_area);

		// Starts in the first-entry state, with the input area shown rather than the re-enter
		// prompt.
		twice_input_forconfirm = "";
		changeConfirmMsg(false);

		popfax_input_twice_text = (EditText) view_popfax_input_twice.findViewById(R.id.popfax_input_twice_text);
		// With TYPE_NULL no soft keyboard opens, so the text changes only through the key
		// handlers. Clearing the context menu removes its items on long press.
		popfax_input_twice_text.setClickable(false);
		popfax_input_twice_text.setInputType(InputType.TYPE_NULL);
		// The preset is written before the watcher is added, so it is not checked against the
		// limits.
		popfax_input_twice_text.setText(twice_input);
		popfax_input_twice_text.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				menu.clear();
			}
		});

		popfax_input_twice_text.addTextChangedListener(this);

		// Lets the current activity rebuild its option menu now that isPopupWindow reports true.
		AbstractActivity act = FaxViewCommon.getInstance().getFaxApplication().getCurrentActivity();
		if (act != null) {
			act.updateOptionMenu();
		}
		Log.i(TAG, "showInputTwice");
	}

	/**
	 * Popup shown after a mismatched entry. Its confirm area closes the whole input flow, and
	 * pop_dialog being non-null is what isPopupDialog reports.
	 */
	private void showDialog() {
		pop_dialog = new PopupWindow(dialog, 1024, 600, false);
		pop_dialog.setAnimationStyle(R.style.AnimationPopupWindow);
		pop_dialog.showAtLocation(dialog, Gravity.TOP, 0, 0);

		dialog_confirm = (RelativeLayout) dialog.findViewById(R.id.dialog_confirm);
		dialog_confirm.setOnClickListener(this);
		dialog_confirm.setOnTouchListener(this);
		Log.i(TAG, "showDialog");
	}

	/**
	 * Stays true after the dialog is dismissed, until onClose clears pop_dialog.
	 */
	public boolean isPopupDialog() {
		return pop_dialog != null;
	}

	public boolean isPopupWindow() {
		boolean bret = true;
		if (popupWindowTwice == null) {
			bret = false;
		}
		return bret;
	}

	/**
	 * Dismisses the popup, detaches listeners, broadcasts touchableDisplay and then nulls every
	 * reference. The key loop and the broadcast need context and view_keyboad, so they run before
	 * those fields are cleared, and this runs at most once per instance.
	 */
	public void onClose() {
		if (popupWindowTwice != null) {
			popupWindowTwice.dismiss();
			popupWindowTwice = null;
		}
		for (int i = 0; i < keyboardTwiceItems.length; i++) {
			int relID = context.getResources().getIdentifier(keyboardTwiceItems[i], "id", context.getPackageName());
			keyboadrTwiceRels[i] = (ImageView) view_keyboad.findViewById(relID);
			ImageView rel = keyboadrTwiceRels[i];
			if (rel != null) {
				rel.setOnClickListener(null);
				rel.setOnTouchListener(null);
			}
		}
		context.sendBroadcast(new Intent("jp.co.velralio.advop.simplefax.activity.AdressActivity.touchableDisplay"));


		context = null;
		inflater = null;
		app = null;

		// Callers holding this object keep it, but getInstance will now return a new one.
		setInstance(null);
		circuitSetting = null;
		if (view_popfax_input_twice != null) {
			view_popfax_input_twice.setOnTouchListener(null);
		}
		view_popfax_input_twice = null;
		if (popfax_input_twice_cancel != null) {
			popfax_input_twice_cancel.findViewById(R.id.popfax_input_twice_cancel_base).setOnClickListener(null);
		}
		popfax_input_twice_cancel = null;
		if (popfax_input_twice_ok != null) {
			popfax_input_twice_ok.findViewById(R.id.popfax_input_twice_ok_base).setOnClickListener(null);
		}
		popfax_input_twice_ok = null;

		rel_exist_input_area = null;
		rel_not_exist_input_area = null;
		popfax_input_twice_confirm_marge = null;
		popfax_input_twice_confirm_first = null;
		popfax_input_twice_confirm_second = null;
		popfax_input_twice_text = null;
		keyboard_twice_clear = null;
		if (keyboard_twice_period != null) {
			keyboard_twice_period.setAnimation(null);
		}
		keyboard_twice_period = null;
		keyboard_twice_pause = null;
		keyboard_twice_tone = null;
		if (keyboard_twice_clear_base != null) {
			keyboard_twice_clear_base.setOnClickListener(null);
			keyboard_twice_clear_base.setOnTouchListener(null);
		}
		keyboard_twice_clear_base = null;
		if (keyboard_twice_period_base != null) {
			keyboard_twice_period_base.setOnClickListener(null);
			keyboard_twice_period_base.setOnTouchListener(null);
		}
		keyboard_twice_period_base = null;
		if (keyboard_twice_pause_base != null) {
			keyboard_twice_pause_base.setOnClickListener(null);
			keyboard_twice_pause_base.setOnTouchListener(null);
		}
		keyboard_twice_pause_base = null;
		if (keyboard_twice_tone_base != null) {
			keyboard_twice_tone_base.setOnClickListener(null);
			keyboard_twice_tone_base.setOnTouchListener(null);
		}
		keyboard_twice_tone_base = null;

		keyboardTwiceItems = null;
		if (keyValueMap != null) {
			keyValueMap.clear();
		}
		keyboadrTwiceRels = null;

		twice_input_forconfirm = null;
		twice_input = null;
		pop_dialog = null;
		if (dialog_confirm != null) {
			dialog_confirm.setOnClickListener(null);
			dialog_confirm.setOnTouchListener(null);
		}
		dialog_confirm = null;
		dialog = null;
		beforeString = null;

		// The application is reached through FaxViewCommon because this.app has already been
		// cleared above.
		AbstractActivity act = FaxViewCommon.getInstance().getFaxApplication().getCurrentActivity();
		if (act != null) {
			act.updateOptionMenu();
		}

	}

	/**
	 * true shows the re-enter prompt in place of the input area. If txid_fax_f_twiceten_2 is
	 * non-empty, the prompt uses the separate first and second texts; otherwise it uses the single
	 * merged text. false shows the input area.
	 */
	private void changeConfirmMsg(boolean bShowMsg) {
		String MSG_CONFIRM_BACK_USENUM_2;
		if (bShowMsg) {
			MSG_CONFIRM_BACK_USENUM_2 = context.getResources().getString(R.string.txid_fax_f_twiceten_2);
			if (MSG_CONFIRM_BACK_USENUM_2 != null && !MSG_CONFIRM_BACK_USENUM_2.equals("")) {
				rel_exist_input_area.setVisibility(View.GONE);
				rel_not_exist_input_area.setVisibility(View.VISIBLE);
				popfax_input_twice_confirm_marge.setVisibility(View.GONE);
				popfax_input_twice_confirm_first.setVisibility(View.VISIBLE);
				popfax_input_twice_confirm_second.setVisibility(View.VISIBLE);
			} else {
				rel_exist_input_area.setVisibility(View.GONE);
				rel_not_exist_input_area.setVisibility(View.VISIBLE);
				popfax_input_twice_confirm_marge.setVisibility(View.VISIBLE);
				popfax_input_twice_confirm_first.setVisibility(View.GONE);
				popfax_input_twice_confirm_second.setVisibility(View.GONE);
			}

		} else {
			rel_exist_input_area.setVisibility(View.VISIBLE);
			rel_not_exist_input_area.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		String input_t = "";

		switch (v.getId()) {
		// Removes the last character; on an empty field nothing happens and no buzzer sounds.
		// Example: once a first entry exists, deleting "1" down to "" shows the re-enter prompt
		// again.
		case R.id.keyboard_twice_clear_base: {
			String addrBefore = popfax_input_twice_text.getText().toString();
			String addrAfter = "";
			if (!addrBefore.equals("")) {
				Buzzer.onBuzzer(0);
				addrAfter = addrBefore.substring(0, addrBefore.length() - 1);
				popfax_input_twice_text.setText(addrAfter);
				popfax_input_twice_text.setSelection(popfax_input_twice_text.getEditableText().length());
			} else {
				break;
			}

			if ((addrAfter == null || addrAfter.equals("")) && hasInputTimes > 0) {
				changeConfirmMsg(true);
			}
			break;
		}
		// The period, pause and tone keys append ".", "-" and "T"; setText fires onTextChanged, so
		// the limit checks apply to them too.
		case R.id.keyboard_twice_period_base: {
			Buzzer.onBuzzer(0);
			String addrBefore = popfax_input_twice_text.getText().toString();
			String addrAfter = addrBefore + ".";
			popfax_input_twice_text.setText(addrAfter);
			popfax_input_twice_text.setSelection(popfax_input_twice_text.getEditableText().length());
			changeConfirmMsg(false);
			break;
		}
		case R.id.keyboard_twice_pause_base: {
			Buzzer.onBuzzer(0);
			String addrBefore = popfax_input_twice_text.getText().toString();
			String addrAfter = addrBefore + "-";
			popfax_input_twice_text.setText(addrAfter);
			popfax_input_twice_text.setSelection(popfax_input_twice_text.getEditableText().length());
			changeConfirmMsg(false);
			break;
		}
		case R.id.keyboard_twice_tone_base: {
			Buzzer.onBuzzer(0);
			String addrBefore = popfax_input_twice_text.getText().toString();
			String addrAfter = addrBefore + "T";
			popfax_input_twice_text.setText(addrAfter);
			popfax_input_twice_text.setSelection(popfax_input_twice_text.getEditableText().length());
			changeConfirmMsg(false);
			break;
		}
		// Empty text is ignored. Example with inputTimes 1: OK on "123" stores it and sets
		// hasInputTimes to 1. OK on "123" again finds 1 < 1 false, so it delivers and closes. With
		// inputTimes 2, the second match raises the count to 2 and asks once more. A mismatch
		// sounds buzzer 1 and opens the dialog, keeping the stored first entry.
		case R.id.popfax_input_twice_ok_base: {
			input_t = popfax_input_twice_text.getText().toString();
			if (!input_t.equals("")) {
				if (twice_input_forconfirm.equals("")) {
					Buzzer.onBuzzer(0);
					hasInputTimes = 1;
					twice_input_forconfirm = input_t;
					popfax_input_twice_text.setText("");
					changeConfirmMsg(true);
				} else if (twice_input_forconfirm.equals(input_t)) {
					Buzzer.onBuzzer(0);
					if (hasInputTimes < inputTimes) {
						hasInputTimes = hasInputTimes + 1;
						popfax_input_twice_text.setText("");
						changeConfirmMsg(true);
					} else {
						v.setSelected(true);
						inputInstance.setInputWithAccessCode(input_t);
						onClose();
					}
				} else {
					Buzzer.onBuzzer(1);
					showDialog();
				}
			}
			break;
		}
		// Cancel closes without delivering anything.
		case R.id.popfax_input_twice_cancel_base: {
			Buzzer.onBuzzer(0);
			v.setSelected(true);
			twice_input = "";
			onClose();
			break;
		}
		// Confirming the mismatch dialog ends the whole session, not only the dialog.
		case R.id.dialog_confirm: {
			Buzzer.onBuzzer(0);
			pop_dialog.dismiss();
			onClose();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Every touch is reported to onNopJob. Returning false lets the normal click handling
	 * continue.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent motion_event) {
		FaxViewCommon.getInstance().onNopJob(motion_event);
		return false;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		beforeString = s.toString();
	}

	/**
	 * setText(beforeString) below re-enters this method synchronously. The flag makes that nested
	 * call return at once, and the outer call then updates the selection and OK state for the
	 * restored text.
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (mSkipOnTextChangedTrig) {
			mSkipOnTextChangedTrig = false;
			return;
		}
		// The length limit is checked first and the destination-count limit second. Either one
		// shows its dialog and reverts the field to its text before the change.
		if (isMaxLengthOver(s.toString())) {
			Log.i(TAG, "Max fax number length over ");
			FaxViewDialog fax_view_dialog = FaxViewDialog.getInstance();
			fax_view_dialog.setLayoutInflater(inflater);
			View dailog_view = inflater.inflate(R.layout.fax_dialog_main, null);
			fax_view_dialog.setDailogView(dailog_view);
			fax_view_dialog.show(FaxViewDialog.FAX_DIALOG_TXID_FAX_D_001);
			fax_view_dialog.setListener(this);
			mSkipOnTextChangedTrig = true;
			popfax_input_twice_text.setText(beforeString);
		} else if (isMaxNumOver()) {
			Log.i(TAG, "Max fax num over ");
			FaxViewDialog fax_view_dialog = FaxViewDialog.getInstance();
			fax_view_dialog.setLayoutInflater(inflater);
			View dailog_view = inflater.inflate(R.layout.fax_dialog_main, null);
			fax_view_dialog.setDailogView(dailog_view);
			fax_view_dialog.show(FaxViewDialog.FAX_DIALOG_TXID_FAX_D_039);
			fax_view_dialog.setListener(this);
			mSkipOnTextChangedTrig = true;
			popfax_input_twice_text.setText(beforeString);
		}

		// OK is enabled only while the field holds text. For example, the setText("") after an
		// accepted entry disables it until a key is pressed.
		int textLength = popfax_input_twice_text.getEditableText().length();
		popfax_input_twice_text.setSelection(textLength);
		if (textLength == 0) {
			popfax_input_twice_ok.findViewById(R.id.popfax_input_twice_ok_base).setEnabled(false);
			popfax_input_twice_ok.setAnimation(AnimationUtils.loadAnimation(context,R.anim.alpha_animation_disabled));
		} else {
			popfax_input_twice_ok.findViewById(R.id.popfax_input_twice_ok_base).setEnabled(true);
			popfax_input_twice_ok.setAnimation(AnimationUtils.loadAnimation(context,R.anim.alpha_animation_normal));
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	/**
	 * An empty address never counts as over. Example: with a supported maximum of 40, a
	 * 41-character address returns true.
	 */
	boolean isMaxLengthOver(String address) {
		int max_length = MAX_INPUT_LENGTH;
		DestinationSettingDataHolder destinationSettingDataHolder = app.getDestinationSettingHolder();
		MaxLengthSupported maxLengthSupported = destinationSettingDataHolder.getSupportedFaxNumberLength();
		if (maxLengthSupported != null) {
			max_length = maxLengthSupported.getMaxLength();
		}
		Log.i(TAG, "isMaxLengthOver max_length=" + max_length);
		if (!address.equals("") && address.length() > max_length) {
			Log.i(TAG, "Max length over : address.length()=" + address.length());
			return true;
		}

		return false;
	}

	/**
	 * Set just before a rollback setText so the nested onTextChanged is skipped.
	 */
	boolean mSkipOnTextChangedTrig = false;

	/**
	 * The +1 counts the number being typed. Example: with maxNum 10, 6 address-book entries and 3
	 * manual entries, 6 + 3 + 1 = 10 passes. With 4 manual entries the total is 11 and the check
	 * fails, as it also does when the manual count alone reaches maxManualNum.
	 */
	boolean isMaxNumOver() {
		int maxNum = app.getDestinationSettingHolder().getMaxBroadcastNumberSupported().getSupportedFax();
		int maxManualNum = app.getDestinationSettingHolder().getMaxBroadcastNumberSupported().getSupportedManualFax();
		int addressbookNum = app.getDestinationSettingHolder().getDestinationAddressbookList().size();
		int manualNum = app.getDestinationSettingHolder().getDestinationManualNum();
		if (maxNum < addressbookNum + manualNum + 1) {
			Log.i(TAG, "Max num ovoer");
			return true;
		}
		if (maxManualNum < manualNum + 1) {
			Log.i(TAG, "Max manual num ovoer");
			return true;
		}
		return false;
	}

	/**
	 * Only logs; the offending text was already reverted before the dialog was shown.
	 */
	@Override
	public void onClickDialog(int dialog_type) {
		switch (dialog_type) {
		case FaxViewDialog.FAX_DIALOG_CONFIRM:
			Log.i(TAG, "onClickDialog ");
			return;
		default:
			return;
		}
	}

	/**
	 * Handles only ACTION_DOWN. SparseIntArray.get returns 0 for a missing key, so 0 means no
	 * mapping. Example: a hardware "5" is not in KEYCODE_MAP, its character '5' maps to
	 * keyboard_twice_5_base, and performClick appends "5".
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (view_popfax_input_twice == null || event.getAction() != KeyEvent.ACTION_DOWN) {
			return false;
		}

		int keyCode = event.getKeyCode();
		int relID = KEYCODE_MAP.get(keyCode);
		if (0 == relID) {
			int unicodeChar = event.getUnicodeChar();
			// The numpad dot key acts as the '*' key
			if (unicodeChar == '.' && keyCode == KeyEvent.KEYCODE_NUMPAD_DOT) {
				unicodeChar = '*';
			}
			relID = CHARACTER_MAP.get(unicodeChar);
		}

		// A mapped key is consumed (returns true) even when its view is missing or disabled.
		// container_keyboad is set only once ctlTenkey has found it.
		if (relID != 0 && container_keyboad != null) {
			View keyboadrRels = view_popfax_input_twice.findViewById(relID);
			if (keyboadrRels != null && keyboadrRels.isEnabled()) {
				app.sendNotifyTenkeyUsed();
				keyboadrRels.performClick();
			}
			return true;
		}

		return false;
	}

	/**
	 * Shared handler for the twelve digit keys. It appends straight to the Editable, which fires
	 * the text watcher, and switches back to the input area only when the key resolved to a
	 * character.
	 */
	View.OnClickListener keyboardTwiceItemOnclickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Buzzer.onBuzzer(0);
			String imgName = context.getResources().getResourceEntryName(v.getId());
			String imgString = keyValueMap.get(imgName);

			Editable edit = popfax_input_twice_text.getEditableText();
			edit.append(imgString);

			if (imgString != null && !imgString.equals("")) {
				changeConfirmMsg(false);
			}
		}
	};

}
