/*
 * Shows a popup that lets the user pick the fax line (circuit) for a destination and hands the
 * chosen line back to the caller. The caller must call setView with the popup's root view and then
 * onCreate with a callback. setAddressData reads the destination from that callback to get the
 * starting line and to decide whether ordinary lines may be chosen. onCreate builds the line list
 * from the supported-line table and shows the popup, where the adapter draws one radio row per
 * line. Pressing OK or calling performOkay passes mLine to the callback's updateLineData, and
 * onClose then tears the popup down and clears the shared static instance.
 */
package jp.co.velralio.advop.simplefax.view;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.simplefax.R;
import jp.co.velralio.advop.simplefax.application.Buzzer;
import jp.co.velralio.advop.simplefax.application.SimpleFaxApplication;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxAddressManualDestinationSetting;

public class FaxViewFlowFaxInputCircuit implements View.OnClickListener, View.OnTouchListener {
	private static final String TAG = "KF:VW:VwFlwIptCir";

	static int DISABLE_ALPHA = 80;

	// Fax application
	SimpleFaxApplication fax_application = null;

	Context context;
	LayoutInflater inflater;

	// Popup window
	PopupWindow popupWindowCircuit = null;

	// Layout
	RelativeLayout popfax_input_circuit_ok;
	ListView popfax_input_circuit_listview;
	View view_input_circuit;

	CircuitAdapter circuitAdapter;

	// Data
	private FaxAddressManualDestinationSetting.Line mLine;
	Map<FaxAddressManualDestinationSetting.Line, String> lineTextTable;
	List<FaxAddressManualDestinationSetting.Line> lineList;

	/**
	 * Shared instance; onClose sets it back to null, so the next getInstance call builds a fresh
	 * object with no leftover state.
	 */
	static FaxViewFlowFaxInputCircuit instance = null;
	private FaxViewAddressInputInterface CircuitInstance;

	public static final String INTENT_ACTION_UPDATE_DESTINATION_SETTING = "jp.co.velralio.advop.simplefax.UPDATE_DESTINATION_SETTING";

	public static FaxViewFlowFaxInputCircuit getInstance() {
		if (instance == null) {
			setInstance(new FaxViewFlowFaxInputCircuit());
		}
		return instance;
	}

	public static void setInstance(FaxViewFlowFaxInputCircuit nInstance) {
		instance = nInstance;
	}

	String circuitSetting = "g3";
	boolean faxLineEnable = true;

	/**
	 * Order matters: the callback must be stored before setAddressData reads from it, and
	 * setAddressData must run before onCreate(context), which copies initSelLine into mLine.
	 */
	public void onCreate(Context context, FaxViewAddressInputInterface instance) {
		this.CircuitInstance = instance;
		setAddressData();
		onCreate(context);
	}

	/**
	 * setView must have been called first, because showCircuit attaches listeners to
	 * view_input_circuit. Called on its own after an earlier onClose, initSelLine is null, so no
	 * row starts selected.
	 */
	public void onCreate(Context context) {
		Log.i(TAG, "onCreate()");
		this.context = context;

		// Get resource
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		FaxViewUpdateDestination updateDestination = FaxViewUpdateDestination.getInstance();

		mLine = initSelLine;
		// Get data
		lineTextTable = updateDestination.getDestinationSettingHolder()
				.getSupportedLineTextTable(context.getResources());
		// Row positions in the adapter index into this list, so rows appear in the map's iteration
		// order.
		lineList = new ArrayList<FaxAddressManualDestinationSetting.Line>();
		for (Map.Entry<FaxAddressManualDestinationSetting.Line, String> entry : lineTextTable.entrySet()) {
			lineList.add(entry.getKey());
		}

		// Show popup window
		showCircuit();
	}

	public void setView(View v) {
		view_input_circuit = v;
	}

	private void showCircuit() {

		view_input_circuit.setOnTouchListener(this);
		// Show popup
		popupWindowCircuit = new FaxViewPopupWindow(view_input_circuit, 1024, 600);
		popupWindowCircuit.setAnimationStyle(R.style.AnimationPopupWindow);
		popupWindowCircuit.showAtLocation(view_input_circuit, Gravity.TOP, 0, 0);

		// Set layout
		popfax_input_circuit_ok = (RelativeLayout) view_input_circuit.findViewById(R.id.popfax_input_circuit_ok);

		popfax_input_circuit_ok.findViewById(R.id.popfax_input_circuit_ok_base).setOnClickListener(null);
		popfax_input_circuit_ok.findViewById(R.id.popfax_input_circuit_ok_base).setOnClickListener(this);

		popfax_input_circuit_listview = (ListView) view_input_circuit.findViewById(R.id.popfax_input_circuit_listview);
		popfax_input_circuit_listview.setVerticalFadingEdgeEnabled(true);

		circuitAdapter = new CircuitAdapter();
		popfax_input_circuit_listview.setAdapter(null);
		popfax_input_circuit_listview.setAdapter(circuitAdapter);
	}

	/**
	 * mLine goes to the callback before onClose runs, because onClose clears CircuitInstance.
	 * mLine may be null if no row was ever selected.
	 */
	private void modifyCircuit() {
		Log.i(TAG, "modifyCircuit() begin");

		CircuitInstance.updateLineData(mLine);

		onClose();
		Log.i(TAG, "modifyCircuit() end");
	}

	/**
	 * Returns true from showCircuit until onClose, which is the only method here that nulls
	 * popupWindowCircuit.
	 */
	public boolean isPopupWindow() {
		boolean result = true;

		if (popupWindowCircuit == null) {
			result = false;
		}

		return result;
	}

	public void onClose() {
		Log.i(TAG, "onClose");

		if (popupWindowCircuit != null) {
			popupWindowCircuit.dismiss();
			popupWindowCircuit = null;
		}

		if (popfax_input_circuit_listview != null) {
			popfax_input_circuit_listview.setAdapter(null);
			popfax_input_circuit_listview = null;
		}
		inflater = null;
		fax_application = null;

		FaxViewFlowFaxInputCircuit.instance = null;

		this.CircuitInstance = null;
		if (view_input_circuit != null) {

			view_input_circuit.setOnTouchListener(null);
		}
		view_input_circuit = null;
		circuitSetting = null;

		if (popfax_input_circuit_ok != null) {

			popfax_input_circuit_ok.findViewById(R.id.popfax_input_circuit_ok_base).setOnClickListener(null);
		}
		popfax_input_circuit_ok = null;

		circuitAdapter = null;
		lineTextTable = null;
		lineList = null;
		instance = null;
		initSelLine = null;

		// The broadcast needs context, so it has to run before context is cleared on the next
		// line.
		context.sendBroadcast(new Intent("jp.co.velralio.advop.simplefax.activity.AdressActivity.touchableDisplay"));
		context = null;
	}

	public void performOkay() {
		modifyCircuit();
	}

	@Override
	public void onClick(View v) {
		Log.i(TAG, "onClick");
		// The buzzer sounds on every click, before the view id is checked.
		Buzzer.onBuzzer(0);

		switch (v.getId()) {
		case R.id.popfax_input_circuit_ok_base: {
			v.setSelected(true);
			modifyCircuit();
			break;
		}
		}
	}

	private int inputLength = 0;

	private FaxAddressManualDestinationSetting.Line initSelLine = null;

	public void setAddressData() {

		Map<String, Object> destFax = this.CircuitInstance.getDestinationFax();

		if (destFax != null) {
			// A number containing '.' only allows the H323 and SIP lines
			if (destFax.get("fax_number").toString().indexOf(".") != -1) {
				faxLineEnable = false;
			} else {
				faxLineEnable = true;
			}

			inputLength = destFax.get("fax_number").toString().length();

			initSelLine = (FaxAddressManualDestinationSetting.Line) destFax.get("line");

		} else {

			// With no destination, every line is allowed and the starting line is the one
			// currently selected in the destination setting holder.
			faxLineEnable = true;
			inputLength = 0;
			FaxViewUpdateDestination updateDestination = FaxViewUpdateDestination.getInstance();
			initSelLine = updateDestination.getDestinationSettingHolder().getSelectedLine();

		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Passes the touch to onNopJob and returns false, so the event is not consumed and normal
		// handling goes on.
		FaxViewCommon.getInstance().onNopJob(event);
		return false;
	}

	/**
	 * Fax input circuit adapter
	 * 
	 */
	public class CircuitAdapter extends BaseAdapter {
		// -----------------------------------------------------------------------------------------------
		// View holder
		// -----------------------------------------------------------------------------------------------
		private class ViewHolder {
			ImageView back;
			ImageView radio;

			TextView text;
		}

		@Override
		public int getCount() {
			// The row count is the number of supported lines gathered in onCreate.
			return lineList.size();
		}

		@Override
		public Object getItem(int position) {
			return lineList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder itemHolder;

			// Reuses recycled rows. A new row gets a fixed 844 by 78 size and a holder stored in
			// its tag, so later binds skip findViewById.
			if (convertView == null) {
				itemHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.popfax_input_circuit_item, null);
				convertView.setLayoutParams(new AbsListView.LayoutParams(844, 78));

				itemHolder.back = (ImageView) convertView.findViewById(R.id.popfax_input_circuit_item_back);
				itemHolder.radio = (ImageView) convertView.findViewById(R.id.popfax_input_circuit_item_radio);
				itemHolder.text = (TextView) convertView.findViewById(R.id.popfax_input_circuit_item_text);

				convertView.setTag(itemHolder);
			} else {
				itemHolder = (ViewHolder) convertView.getTag();
			}

			FaxAddressManualDestinationSetting.Line line = lineList.get(position);
			final String text = lineTextTable.get(line);

			itemHolder.text.setText(text);

			// Both branches set the state explicitly, because a recycled row may still show the
			// selection of a different line.
			if (line.equals(mLine)) {
				itemHolder.back.setSelected(true);
				itemHolder.radio.setSelected(true);
			} else {
				itemHolder.back.setSelected(false);
				itemHolder.radio.setSelected(false);
			}

			// A new listener is attached on every bind, capturing this position and holder.
			// Tapping an unselected row makes its line mLine, and notifyDataSetChanged rebinds all
			// rows so the row selected before is cleared.
			itemHolder.back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!itemHolder.radio.isSelected()) {
						Buzzer.onBuzzer(0);

						mLine = lineList.get(position);
						// circuitSetting keeps the label of the chosen line, taken from
						// lineTextTable.
						circuitSetting = text;
						itemHolder.back.setSelected(true);
						itemHolder.radio.setSelected(true);
						circuitAdapter.notifyDataSetChanged();
					}
				}
			});
			itemHolder.back.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					FaxViewCommon.getInstance().onNopJob(event);
					return false;
				}
			});
			// If faxLineEnable is false, for example because the number contains '.', only the
			// H323 and SIP rows stay enabled and every other row gets the disabled animation. A
			// disabled row can't be tapped, but a starting line that is disabled can still be
			// marked and returned.
			if (faxLineEnable || line.equals(FaxAddressManualDestinationSetting.Line.H323)
					|| line.equals(FaxAddressManualDestinationSetting.Line.SIP)) {
				itemHolder.back.setEnabled(true);
				itemHolder.back.setAnimation(AnimationUtils.loadAnimation(context, R.anim.alpha_animation_normal));
			} else {
				itemHolder.back.setEnabled(false);
				itemHolder.back.setAnimation(AnimationUtils.loadAnimation(context, R.anim.alpha_animation_disabled));
			}

			return convertView;
		}
	}

}
