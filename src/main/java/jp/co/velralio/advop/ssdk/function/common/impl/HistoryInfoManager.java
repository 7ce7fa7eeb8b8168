package jp.co.velralio.advop.ssdk.function.common.impl;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;

/**
 * Client of the device's job history service. The application's history Bundles are sent to the
 * service as they are; nothing is kept here. OPEN and SAVE are ordered broadcasts answered in
 * their result extras (RESULT 0 = done).
 */
public class HistoryInfoManager {

	private static final String TAG = "KF:FC:CM:IM:HistInfoMgr";

	private static final String PREFIX = "jp.co.velralio.advop.historyservice.";
	public static final String ACTION_OPEN = PREFIX + "OPEN";
	public static final String ACTION_SAVE = PREFIX + "SAVE";
	public static final String ACTION_CLOSE = PREFIX + "CLOSE";
	public static final String EXTRA_PACKAGE_NAME = "PACKAGE_NAME";
	public static final String EXTRA_RESULT = "RESULT";

	/**
	 * Values of the history list display data (INFO_JOB_LIST_DSP).
	 */
	public static class JobListDisp {
		public static class Icon {
			/**
			 * Icon ids of a destination.
			 */
			public static class Address {
				public static final String FAX = "fax";
				public static final String IPFAX = "ipfax";
				public static final String CLOUDFAX = "cloudfax";
			}
		}
	}

	private static final String ITEM_TEXT = "text";
	private static final String ITEM_ICON = "icon";
	private static final String ITEM_LABEL = "label";
	private static final String ITEM_VALUE = "value";

	private final SmartSDKApplication mApplication;

	public HistoryInfoManager(SmartSDKApplication application) {
		mApplication = application;
	}

	public Application getApplication() {
		return mApplication;
	}

	public void open() throws HistoryInfoException {
		request(new Intent(ACTION_OPEN));
	}

	public void close() {
		Intent intent = new Intent(ACTION_CLOSE);
		intent.putExtra(EXTRA_PACKAGE_NAME, mApplication.getPackageName());
		mApplication.sendBroadcast(intent);
	}

	/**
	 * Saves one history entry.
	 * @param bundle the entry's values (INFO_ACTIVITY_NAME, INFO_JOB_START_TIME, INFO_JOB_DATA, ...)
	 */
	public void save(Bundle bundle) throws HistoryInfoException {
		Intent intent = new Intent(ACTION_SAVE);
		intent.putExtras(bundle);
		request(intent);
	}

	/**
	 * @return a display item of a text with an icon
	 */
	protected Map<String, String> createIconItem(String text, String iconId) {
		Map<String, String> item = new HashMap<String, String>();
		item.put(ITEM_TEXT, text);
		item.put(ITEM_ICON, iconId);
		return item;
	}

	/**
	 * @return a display item of a labelled value
	 */
	protected Object createValueItem(String label, String value) {
		Map<String, String> item = new HashMap<String, String>();
		item.put(ITEM_LABEL, label);
		item.put(ITEM_VALUE, value);
		return item;
	}

	private void request(Intent intent) throws HistoryInfoException {
		intent.putExtra(EXTRA_PACKAGE_NAME, mApplication.getPackageName());
		AbstractEventReceiver.SDKServiceResultReceiver resultReceiver = new AbstractEventReceiver.SDKServiceResultReceiver();
		Log.d(TAG, "send:" + intent);
		mApplication.sendOrderedBroadcast(intent, SystemEventReceiver.SDK_SERVICE_SEND_CMD_PERMISSION, resultReceiver,
				new Handler(AbstractEventReceiver.getResultReceiverLooper()), 0, null, new Bundle());
		Bundle reply;
		try {
			reply = resultReceiver.getResultExtras();
		} catch (InterruptedException e) {
			throw new HistoryInfoException("Interrupted: " + intent.getAction());
		}
		if (reply == null || reply.getInt(EXTRA_RESULT, -1) != 0) {
			throw new HistoryInfoException("History request failed: " + intent.getAction());
		}
	}
}
