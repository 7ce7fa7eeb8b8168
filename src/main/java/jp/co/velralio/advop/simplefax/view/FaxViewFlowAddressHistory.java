/*
 * Shows a popup list of recent fax destinations and lets the user copy one back into the manual
 * address input fragment. onCreate stores the context and fragment, builds the localized month and
 * AM/PM tables, starts UpdateHistoryTask and opens the popup. The popup opens with an empty list.
 * The task fetches the recent destinations over the fax web service, fills listHistory on the UI
 * thread and notifies HistoryAdapter to redraw. Row clicks set selectPosition, which decides both
 * the selected row highlight and whether OK is enabled. OK copies the chosen number and line into
 * the fragment, and OK or Cancel both end in onClose, which tears everything down and clears the
 * shared instance.
 */
package jp.co.velralio.advop.simplefax.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import jp.co.velralio.advop.simpleapp.common.CompatUtils;
import jp.co.velralio.advop.simplefax.R;
import jp.co.velralio.advop.simplefax.application.Buzzer;
import jp.co.velralio.advop.simplefax.application.DestinationSettingDataHolder;
import jp.co.velralio.advop.simplefax.fragment.AddressFromFaxDirectFragment;
import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;
import jp.co.velralio.advop.ssdk.function.fax.FaxService;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxAddressManualDestinationSetting;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.RequestHeader;
import jp.co.velralio.ssdk.sample.wrapper.common.Response;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.Fax;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetRecentDestinationsResponseBody;

/**
 * Used as a process-wide singleton reached through getInstance; one instance serves one popup
 * session, from onCreate to onClose.
 */
public class FaxViewFlowAddressHistory implements View.OnClickListener,View.OnTouchListener {
	private static final String TAG = "KF:VW:VwFlwAddrHist";
	/**
	 * Reset to null by onClose, so the next getInstance call after a close builds a fresh object
	 * with no leftover views or selection.
	 */
	static FaxViewFlowAddressHistory mInstance = null;
	static int DISABLE_ALPHA = 80;
	/**
	 * Creates the instance lazily on first use; it is not synchronized, so it is expected to be
	 * called from the UI thread.
	 */
	public static FaxViewFlowAddressHistory getInstance() {
		if (FaxViewFlowAddressHistory.mInstance == null) {
			setInstance(new FaxViewFlowAddressHistory());
		}
		return FaxViewFlowAddressHistory.mInstance;
	}

	static public void setInstance(FaxViewFlowAddressHistory nInstance) {
		mInstance = nInstance;
	}

	public static final int TYPE_DIRECT = 0;
	public static final int TYPE_MODIFY = 1;

	Context context = null;

	LayoutInflater inflater = null;

	View view_History = null;
	RelativeLayout view_History_ok = null;
	RelativeLayout view_History_cancel = null;
	ListView view_History_list = null;
	HistoryAdapter historyAdapter = null;
	PopupWindow popupWindowHistory = null;

	List<History> listHistory = null;

	FaxService service = null;
	private String destination;
	/**
	 * Both tables are filled once in onCreate from string resources and read by
	 * getTimeFromRFC3339; before onCreate their entries are null.
	 */
	private String[] monthNameTable = new String[12];
	private String[] ampmNameTable = new String[2];

	boolean faxLineEnable = false;
	private AddressFromFaxDirectFragment inputInstance = null;

	public void initialize() {

	}

	/**
	 * Fills the given array in calendar order, index 0 for January through index 11 for December,
	 * because the formatter looks names up as month number minus one.
	 */
	private String[] getMonthNameTable(String[] monthName) {
		Resources mResoucres = context.getResources();
		monthName[0] = mResoucres.getString(R.string.txid_cmn_f_jan);
		monthName[1] = mResoucres.getString(R.string.txid_cmn_f_feb);
		monthName[2] = mResoucres.getString(R.string.txid_cmn_f_mar);
		monthName[3] = mResoucres.getString(R.string.txid_cmn_f_apr);
		monthName[4] = mResoucres.getString(R.string.txid_cmn_f_may);
		monthName[5] = mResoucres.getString(R.string.txid_cmn_f_jun);
		monthName[6] = mResoucres.getString(R.string.txid_cmn_f_jul);
		monthName[7] = mResoucres.getString(R.string.txid_cmn_f_aug);
		monthName[8] = mResoucres.getString(R.string.txid_cmn_f_sep);
		monthName[9] = mResoucres.getString(R.string.txid_cmn_f_oct);
		monthName[10] = mResoucres.getString(R.string.txid_cmn_f_nov);
		monthName[11] = mResoucres.getString(R.string.txid_cmn_f_dec);
		return monthName;
	}

	/**
	 * Index 0 holds the AM label and index 1 the PM label, matching the hour split in
	 * getTimeFromRFC3339.
	 */
	private String[] getAmPmNameTable(String[] ampmName) {
		ampmName[0] = context.getResources().getString(R.string.txid_cmn_f_am);
		ampmName[1] = context.getResources().getString(R.string.txid_cmn_f_pm);
		return ampmName;
	}

	/**
	 * Index into listHistory of the chosen row, or -1 when nothing is chosen; changed by row
	 * clicks and read by getView, performOkay and saveHistoryAddress.
	 */
	int selectPosition = -1;
	/**
	 * setView must be called first, because showHistory uses view_History straight away. The task
	 * is started before the popup is shown, so the list is drawn empty and only fills in when the
	 * task posts its result.
	 */
	public void onCreate(Context context, AddressFromFaxDirectFragment ins) {

		this.context = context;

		inputInstance = ins;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Clears any selection left from an earlier session on this instance.
		selectPosition = -1;

		listHistory = new ArrayList<History>();

		FaxViewCommon view_common = FaxViewCommon.getInstance();
		destination = view_common.getFaxApplication().getMachineStatus().getDestination();

		monthNameTable = getMonthNameTable(monthNameTable);
		ampmNameTable = getAmPmNameTable(ampmNameTable);

		mUpdateHistoryTask = new UpdateHistoryTask();
		CompatUtils.executeTask(mUpdateHistoryTask);

		showHistory();

	}
	/**
	 * Supplies the already-inflated popup layout; it must come before onCreate.
	 */
	public void setView(View v) {
		view_History = v;

	}


	/**
	 * The OK button starts disabled with the disabled alpha animation; getView enables it again
	 * once selectPosition is set.
	 */
	private void showHistory() {

		view_History.setOnTouchListener(this);
		// The popup has a fixed size of 1024 by 600 pixels and is anchored at the top of the
		// screen.
		popupWindowHistory = new FaxViewPopupWindow(view_History,
				1024,
				600);

		popupWindowHistory.setAnimationStyle(R.style.AnimationPopupWindow);
		popupWindowHistory.showAtLocation(view_History, Gravity.TOP, 0, 0);

		view_History_ok = (RelativeLayout) view_History
				.findViewById(R.id.popfax_history_ok);
		view_History_ok.findViewById(R.id.popfax_history_ok_base)
				.setOnClickListener(this);
		view_History_ok.findViewById(R.id.popfax_history_ok_base).setEnabled(
				false);
		view_History_ok.setAnimation(AnimationUtils.loadAnimation(context,
				R.anim.alpha_animation_disabled));

		view_History_cancel = (RelativeLayout) view_History
				.findViewById(R.id.popfax_history_cancel);
		view_History_cancel.findViewById(R.id.popfax_history_cancel_base)
				.setOnClickListener(this);

		view_History_list = (ListView) view_History
				.findViewById(R.id.popfax_history_list);
		view_History_list.setVerticalFadingEdgeEnabled(true);

		historyAdapter = new HistoryAdapter();
		view_History_list.setAdapter(historyAdapter);

	}

	/**
	 * Requires selectPosition to be a valid index into listHistory. The OK button is only enabled
	 * while a row is selected, which keeps this precondition from the click path. The line string
	 * is converted with getSupportedValue before it is passed to the fragment.
	 */
	private void saveHistoryAddress() {

		History entryHistory = listHistory.get(selectPosition);
		inputInstance.setInput(entryHistory.FaxNumber);
		inputInstance.updateLineData(FaxAddressManualDestinationSetting.Line
				.getSupportedValue(entryHistory.Line));

		onClose();
	}

	/**
	 * Returns true from the time the popup is shown until onClose clears the reference.
	 */
	public boolean isPopupWindow() {
		boolean bret = true;
		if(popupWindowHistory == null) bret = false;
		return bret;
	}


	/**
	 * Releases listeners, views and the adapter. It also clears the singleton so that getInstance
	 * starts over. cancel(false) does not interrupt a request already running, but a cancelled
	 * AsyncTask delivers to onCancelled instead of onPostExecute, so the result is not applied.
	 * The broadcast has to be sent before context is set to null.
	 */
	public void onClose() {
		if (popupWindowHistory != null) {

			popupWindowHistory.dismiss();
			popupWindowHistory = null;
		}

		if (view_History_list != null) {
			view_History_list.setAdapter(null);
		}
		if (view_History != null) {
			view_History.setOnTouchListener(null);
		}
		view_History_list = null;

		inflater = null;
		setInstance(null);
		service = null;
		popupWindowHistory = null;
		if (view_History_ok != null) {
			view_History_ok.findViewById(R.id.popfax_history_ok_base)
					.setOnClickListener(null);
		}
		if (view_History_cancel != null) {
			view_History_cancel.findViewById(R.id.popfax_history_cancel_base)
					.setOnClickListener(null);
		}

		view_History = null;
		view_History_ok = null;
		view_History_cancel = null;
		historyAdapter = null;

		if (mUpdateHistoryTask != null) {
			mUpdateHistoryTask.cancel(false);
			mUpdateHistoryTask = null;
		}
		Log.i(TAG, "onClose");

		context.sendBroadcast(new Intent("jp.co.velralio.advop.simplefax.activity.AdressActivity.touchableDisplay"));
		context=null;

	}

	/**
	 * With a selection this behaves like pressing OK; without one it just closes, like Cancel.
	 */
	public void performOkay() {
		if (selectPosition > -1) {
			saveHistoryAddress();
		} else {
			onClose();
		}
	}
	public static final String INTENT_ACTION_UPDATE_DESTINATION_SETTING = "jp.co.velralio.advop.simplefax.UPDATE_DESTINATION_SETTING";
	/**
	 * Sounds the buzzer on every click, then dispatches on the id of the OK or Cancel base view.
	 */
	@Override
	public void onClick(View v) {
		Buzzer.onBuzzer(0);
		switch (v.getId()) {

		case R.id.popfax_history_ok_base:
			v.setSelected(true);
			saveHistoryAddress();
			break;
		case R.id.popfax_history_cancel_base:
			v.setSelected(true);
			onClose();
			break;
		}
	}

	/**
	 * Reads fixed character positions of a yyyy-MM-ddTHH:mm timestamp: month at 5–6, day at 8–9,
	 * hour at 11–12 and minute at 14–15. It does not parse the full timestamp, so any offset or
	 * seconds are ignored. The machine's destination region picks the layout.
	 */
	private String getTimeFromRFC3339(String str) {
		String month = str.substring(5, 7);
		String day = str.substring(8, 10);
		String hour = str.substring(11, 13);
		String minute = str.substring(14, 16);
		String timeStr;

		// North America uses a 12-hour clock with the AM/PM label after the minutes.
		if ("north_america".equals(destination)) {
			String ampm;
			String hhour;
			int i_hour = Integer.valueOf(hour);
			if (i_hour < 12) {
				ampm = ampmNameTable[0];
				hhour = hour;
			} else {
				ampm = ampmNameTable[1];
				// Example: hour "13" gives PM and "01"; hour "12" gives PM and "00", which the
				// next check turns into "12".
				hhour = String.format("%02d", i_hour - 12);
			}
			// Both midnight ("00" AM) and noon ("00" after subtracting 12) are shown as 12.
			if ("00".equals(hhour))
				hhour = "12";
			String currentLang = Locale.getDefault().toString();
			// Any Japanese default locale, or exactly zh_TW or zh_CN, gets the numeric month. Any
			// other locale gets the name from monthNameTable.
			if (Locale.JAPANESE.getLanguage().equals(Locale.getDefault().getLanguage())
					|| Locale.TRADITIONAL_CHINESE.toString().equals(currentLang)
					|| Locale.SIMPLIFIED_CHINESE.toString().equals(currentLang)) {
				timeStr = String.format("%s/%s %s:%s%s", month, day, hhour,
						minute, ampm);
			} else {
				timeStr = String.format("%s %s %s:%s%s",
						monthNameTable[Integer.valueOf(month) - 1], day, hhour,
						minute, ampm);
			}
		} else if (DEST_EU.contains(destination)) {
			String currentLang = Locale.getDefault().toString();
			if (Locale.JAPANESE.getLanguage().equals(Locale.getDefault().getLanguage())
					|| Locale.TRADITIONAL_CHINESE.toString().equals(currentLang)
					|| Locale.SIMPLIFIED_CHINESE.toString().equals(currentLang)) {
				timeStr = String
						.format("%s/%s %s:%s", day, month, hour, minute);
			} else {
				timeStr = String.format("%s %s %s:%s", day,
						monthNameTable[Integer.valueOf(month) - 1], hour,
						minute);
			}
		} else {
			timeStr = String.format("%s/%s %s:%s", month, day, hour, minute);
		}
		return timeStr;
	}

	/**
	 * Region names that share the day-first layout in getTimeFromRFC3339.
	 */
	static final Set<String> DEST_EU = new HashSet<String>(Arrays.asList(new String[] {
			"europe", "asia", "korea" }));


	/**
	 * One row of the history list: the raw fax number, the line value string as returned by the
	 * service, and the timestamp string.
	 */
	private class History {
		public String FaxNumber;
		public String Line;
		public String Time;
	}

	/**
	 * Reads listHistory directly, so the row count grows once the task adds entries and calls
	 * notifyDataSetChanged.
	 */
	public class HistoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {

			return listHistory.size();
		}

		@Override
		public Object getItem(int position) {

			return listHistory.get(position);
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		/**
		 * Inflates a new row on every call and ignores convertView. Because of that, the selected
		 * and enabled states are rebuilt from selectPosition and the line table each time the list
		 * is redrawn.
		 */
		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {

			final ViewHolder holder = new ViewHolder();
			final View view = inflater.inflate(R.layout.history_listview_item, null);
			// Each row has a fixed size of 844 by 60 pixels.
			view.setLayoutParams(new AbsListView.LayoutParams(844, 60));

			holder.back = (Button) view.findViewById(R.id.history_list_item_back);
			holder.time = (TextView) view.findViewById(R.id.history_listview_item_time);
			holder.address = (NoWordWrapTextView) view.findViewById(R.id.history_listview_item_address);

			holder.line = (TextView)view.findViewById(R.id.history_listview_item_line);
			view.setTag(holder);

			Log.i(TAG, "HistoryAdapter: getView=" + position);

			final History history = (History) getItem(position);

			String address = history.FaxNumber;
			final String line = history.Line;
			final String time = history.Time;

			holder.time.setText(getTimeFromRFC3339(time));
			holder.address.setTextWithWrap(address);

			setLineString(line, holder.line);

			if (selectPosition != position) {
				holder.back.setSelected(false);
			} else {
				holder.back.setSelected(true);
			}

			FaxViewCommon view_common = FaxViewCommon.getInstance();
			DestinationSettingDataHolder destinationSettingDataHolder = view_common.getFaxApplication().getDestinationSettingHolder();
			List<String> lineTable = destinationSettingDataHolder.getSupportedLineTable();

			// An IP-fax line that the current destination settings do not list as supported makes
			// the row unclickable and shows it with the disabled alpha animation.
			if (FaxAddressManualDestinationSetting.Line.isIpFax(line)
					&& !lineTable.contains(line)) {

				holder.back.setEnabled(false);
				holder.back.setAnimation(AnimationUtils.loadAnimation(context,
							R.anim.alpha_animation_disabled));
			} else {
				holder.back.setEnabled(true);
				holder.back.setAnimation(AnimationUtils.loadAnimation(context,
						R.anim.alpha_animation_normal));
			}

			// The OK button state is refreshed on each row bind, so after notifyDataSetChanged it
			// follows selectPosition even though the button sits outside the list.
			if (selectPosition > -1) {
				view_History_ok.findViewById(R.id.popfax_history_ok_base).setEnabled(true);
				view_History_ok.setAnimation(AnimationUtils.loadAnimation(context, R.anim.alpha_animation_normal));
			} else {
				view_History_ok.findViewById(R.id.popfax_history_ok_base).setEnabled(false);
				view_History_ok.setAnimation(AnimationUtils.loadAnimation(context, R.anim.alpha_animation_disabled));
			}

			// Clicking the selected row clears the selection, and clicking any other row selects
			// it. notifyDataSetChanged then rebinds every row, so only the row at selectPosition
			// keeps its selected state.
			holder.back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					boolean sel = holder.back.isSelected();
					Buzzer.onBuzzer(0);

					if(sel){
						selectPosition = -1;
						holder.back.setSelected(false);


					}else{
						selectPosition = position;
						holder.back.setSelected(true);
					}
					historyAdapter.notifyDataSetChanged();
				}
			});
			// Touches are passed to onNopJob. Returning false leaves the event unconsumed, so the
			// click listener still fires.
			holder.back.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					FaxViewCommon.getInstance().onNopJob(event);
					return false;
				}
			});
			return view;
		}

		private class ViewHolder {
			Button back;
			TextView kind;
			NoWordWrapTextView address;
			TextView line;
			TextView time;

			TextView line_single;
		}
	}

	/**
	 * Held so that onClose can cancel it; set to null once cancelled.
	 */
	private UpdateHistoryTask mUpdateHistoryTask = null;

	/**
	 * Fetches the recent destinations off the UI thread and adds them to listHistory back on the
	 * UI thread.
	 */
	public class UpdateHistoryTask extends
			AsyncTask<Void, Void, GetRecentDestinationsResponseBody> {

		@Override
		protected GetRecentDestinationsResponseBody doInBackground(Void... params) {
			// Retry the request until it succeeds, fails for good, or the task is cancelled
			for (int i = 0; i < 100 && !isCancelled(); i++) {
				// The header is rebuilt on every attempt, so the user code is read fresh each time
				// and the authorization header is left out while it is null.
				RequestHeader header = new RequestHeader();
				header.put("X-Application-Id", SmartSDKApplication.getProductId());

				Request req = new Request();
				FaxViewCommon view_common = FaxViewCommon.getInstance();
				String userCode = view_common.getFaxApplication().getAuthSettingDataHolder().getUserCode();
				if(userCode != null) {
					header.put("X-Authorization-UserCode", userCode);
				}

				req.setHeader(header);

				Fax fax = new Fax();
				try {
					Response<GetRecentDestinationsResponseBody> resp = fax.getRecentDestinations(req);

					// A response with a status other than 200 that does not throw falls through to
					// the pause and is retried.
					if (resp.getStatusCode() == 200) {
						return resp.getBody();
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (InvalidResponseException e) {
					e.printStackTrace();
					int statusCode = e.getStatusCode();

					// Codes 400, 401 and 403 end the retries at once with no result; any other
					// code is tried again.
					switch (statusCode) {
					case 400:
					case 401:
					case 403:
						return null;
					default:
						break;
					}
				}

				try {
					// Waits 100 ms between attempts, so 100 attempts add about 10 seconds of
					// waiting on top of the request time.
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// Reached when every attempt failed or the task was cancelled; onPostExecute treats
			// null as nothing to show.
			return null;
		}

		@Override
		protected void onPostExecute(GetRecentDestinationsResponseBody body) {
			// historyAdapter is null once onClose has run, so a result that arrives after the
			// popup closed is dropped.
			if (body == null || historyAdapter == null)
				return;

			if (body.getRecentDestinationsLists() != null) {
				for (int i = 0; i < body.getRecentDestinationsLists().size(); i++) {
					if (body.getRecentDestinationsLists().get(i) != null) {
						History history = new History();
						history.Time = body.getRecentDestinationsLists().get(i).getTime();
						GetRecentDestinationsResponseBody.Fax fax = body.getRecentDestinationsLists().get(i).getFax();
						if(fax != null) {
							history.FaxNumber = fax.getFaxNumber();
							history.Line = fax.getLine();
							// Keeps an entry only if its line value equals one in
							// LINE_PRIORITY_TABLE. Entries with a null item, a null fax or an
							// unknown line are skipped, so the list can be shorter than the
							// response.
							for(FaxAddressManualDestinationSetting.Line line :
									DestinationSettingDataHolder.LINE_PRIORITY_TABLE) {
								if(line.getValue().equals(history.Line)) {
									listHistory.add(history);
									break;
								}
							}
						}
					}
				}
			}

			// Called even when no entry was kept, so the list redraws from the final contents of
			// listHistory.
			historyAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Maps each known line value to a two-line label. Most analog and ISDN-style lines share
	 * txid_fax_f_046 as the second line, h323 and sip share txid_fax_f_099, and cloud has a single
	 * line. An unknown value leaves the TextView text as it is.
	 */
	private void setLineString(String line_type, TextView lineV) {
		if ("g3".equals(line_type)) {
			lineV.setText(context.getResources().getString(
					R.string.txid_fax_f_032)
					+ "\n"
					+ context.getResources().getString(R.string.txid_fax_f_046));
		} else if ("ext".equals(line_type)) {

			lineV.setText(context.getResources().getString(
					R.string.txid_fax_f_033)
					+ "\n"
					+ context.getResources().getString(R.string.txid_fax_f_046));
		} else if ("g3_1".equals(line_type)) {
			lineV.setText(context.getResources().getString(
					R.string.txid_fax_f_034)
					+ "\n"
					+ context.getResources().getString(R.string.txid_fax_f_046));
		} else if ("g3_1_ext".equals(line_type)) {

			lineV.setText(context.getResources().getString(
					R.string.txid_fax_f_035)
					+ "\n"
					+ context.getResources().getString(R.string.txid_fax_f_046));
		} else if ("g3_2".equals(line_type)) {
			lineV.setText(context.getResources().getString(
					R.string.txid_fax_f_036)
					+ "\n"
					+ context.getResources().getString(R.string.txid_fax_f_046));
		} else if ("g3_2_ext".equals(line_type)) {

			lineV.setText(context.getResources().getString(
					R.string.txid_fax_f_037)
					+ "\n"
					+ context.getResources().getString(R.string.txid_fax_f_046));
		} else if ("g3_3".equals(line_type)) {
			lineV.setText(context.getResources().getString(
					R.string.txid_fax_f_038)
					+ "\n"
					+ context.getResources().getString(R.string.txid_fax_f_046));
		} else if ("g3_3_ext".equals(line_type)) {

			lineV.setText(context.getResources().getString(
					R.string.txid_fax_f_039)
					+ "\n"
					+ context.getResources().getString(R.string.txid_fax_f_046));
		} else if ("g3_auto".equals(line_type)) {
			lineV.setText(context.getResources().getString(
					R.string.txid_fax_f_040)
					+ "\n"
					+ context.getResources().getString(R.string.txid_fax_f_046));
		} else if ("ext_auto".equals(line_type)) {

			lineV.setText(context.getResources().getString(
					R.string.txid_fax_f_041)
					+ "\n"
					+ context.getResources().getString(R.string.txid_fax_f_046));
		} else if ("ig3".equals(line_type)) {
			lineV.setText(context.getResources().getString(
					R.string.txid_fax_f_042)
					+ "\n"
					+ context.getResources().getString(R.string.txid_fax_f_046));

		} else if ("ig3_ext".equals(line_type)) {
			lineV.setText(context.getResources().getString(
					R.string.txid_fax_f_106)
					+ "\n"
					+ context.getResources().getString(R.string.txid_fax_f_046));

		} else if ("g4".equals(line_type)) {
			lineV.setText(context.getResources().getString(
					R.string.txid_fax_f_043)
					+ "\n"
					+ context.getResources().getString(R.string.txid_fax_f_046));

		} else if ("h323".equals(line_type)) {
			lineV.setText(context.getResources().getString(
					R.string.txid_fax_f_044)
					+ "\n"
					+ context.getResources().getString(R.string.txid_fax_f_099));
		} else if ("sip".equals(line_type)) {
			lineV.setText(context.getResources().getString(
					R.string.txid_fax_f_045)
					+ "\n"
					+ context.getResources().getString(R.string.txid_fax_f_099));
		} else if ("cloud".equals(line_type)) {
			lineV.setText(context.getResources().getString(
					R.string.txid_fax_f_103));

		}
	}

	/**
	 * Touches on the popup background are passed to onNopJob and not consumed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		FaxViewCommon.getInstance().onNopJob(event);
		return false;
	}
}
