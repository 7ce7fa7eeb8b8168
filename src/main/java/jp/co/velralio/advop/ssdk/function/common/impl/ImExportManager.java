/*
 * Bridges the device's settings import and export service and the application's single
 * ImExportListener. setEventListener stores the listener and, on the first call with a context,
 * registers one receiver. Each incoming request is decoded into target, secret, unique and item
 * and dispatched to the matching listener method. Where the request is an ordered broadcast, the
 * listener's response becomes the result extras. The static send methods carry the application's
 * later answers, such as export CSVs, import results and import acceptance, back as plain
 * broadcasts.
 */
package jp.co.velralio.advop.ssdk.function.common.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;

/**
 * Bridges the device's settings import/export service and the application's ImExportListener.
 * The service's requests come in as broadcasts (ordered where it reads an answer, which is put in
 * the result extras); the application's files and results go out as broadcasts.
 */
public final class ImExportManager {

	private static final String TAG = "KF:FC:CM:IM:ImExMgr";

	private static final String PREFIX = "jp.co.velralio.advop.imexportservice.";
	/** Requests (host to app). */
	public static final String ACTION_DEFINITION_REQUEST = PREFIX + "DEFINITION_REQUEST";
	public static final String ACTION_EXPORTABLE_REQUEST = PREFIX + "EXPORTABLE_REQUEST";
	public static final String ACTION_EXPORT_REQUEST = PREFIX + "EXPORT_REQUEST";
	public static final String ACTION_EXPORT_FINISHED = PREFIX + "EXPORT_FINISHED";
	public static final String ACTION_IMPORTABLE_REQUEST = PREFIX + "IMPORTABLE_REQUEST";
	public static final String ACTION_IMPORT_REQUEST = PREFIX + "IMPORT_REQUEST";
	public static final String ACTION_IMPORT_FINISHED = PREFIX + "IMPORT_FINISHED";
	/** Answers (app to host). */
	public static final String ACTION_EXPORT_ITEM = PREFIX + "EXPORT_ITEM";
	public static final String ACTION_IMPORT_REQUEST_RES = PREFIX + "IMPORT_REQUEST_RES";
	public static final String ACTION_IMPORT_RESPONSE = PREFIX + "IMPORT_RESPONSE";

	public static final String EXTRA_PACKAGE_NAME = "PACKAGE_NAME";
	public static final String EXTRA_TARGET = "TARGET";
	public static final String EXTRA_NEED_SECRET = "NEED_SECRET";
	public static final String EXTRA_NEED_UNIQUE = "NEED_UNIQUE";
	public static final String EXTRA_ITEM = "ITEM";
	public static final String EXTRA_FILE_PATH = "FILE_PATH";
	public static final String EXTRA_READY = "READY";
	public static final String EXTRA_MODULE_ID = "MODULE_ID";
	public static final String EXTRA_NUM_ITEMS = "NUM_ITEMS";
	public static final String EXTRA_CSV_PATH = "CSV_PATH";
	public static final String EXTRA_RESULT_CSV_PATH = "RESULT_CSV_PATH";
	public static final String EXTRA_SUCCESS_COUNT = "SUCCESS_COUNT";
	public static final String EXTRA_RESULT = "RESULT";
	public static final String EXTRA_COUNT = "COUNT";

	/**
	 * Shared static state: the listener is replaced by every setEventListener call, while the
	 * receiver is created only once and kept for the life of the process.
	 */
	private static ImExportListener mListener = null;
	private static BroadcastReceiver mReceiver = null;

	private ImExportManager() {
	}

	/**
	 * Sets the listener; the first call registers the request receiver (on the main thread).
	 */
	public static synchronized void setEventListener(ImExportListener listener) {
		mListener = listener;
		// With no application context nothing is registered, so a later call, made once a context
		// exists, registers the receiver then.
		if (mReceiver == null && SmartSDKApplication.getContext() != null) {
			mReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					onReceiveRequest(this, intent);
				}
			};
			IntentFilter filter = new IntentFilter();
			filter.addAction(ACTION_DEFINITION_REQUEST);
			filter.addAction(ACTION_EXPORTABLE_REQUEST);
			filter.addAction(ACTION_EXPORT_REQUEST);
			filter.addAction(ACTION_EXPORT_FINISHED);
			filter.addAction(ACTION_IMPORTABLE_REQUEST);
			filter.addAction(ACTION_IMPORT_REQUEST);
			filter.addAction(ACTION_IMPORT_FINISHED);
			// A null scheduler makes the receiver, and so every listener callback, run on the main
			// thread; only senders holding the receive permission reach it.
			SmartSDKApplication.getContext().registerReceiver(mReceiver, filter,
					SystemEventReceiver.SDK_SERVICE_RECEIVE_PERMISSION, null);
		}
	}

	private static void onReceiveRequest(BroadcastReceiver receiver, Intent intent) {
		// The listener is read once, so a request is dispatched to a single listener even if
		// setEventListener replaces it meanwhile.
		ImExportListener listener = mListener;
		String action = intent.getAction();
		Log.i(TAG, "onReceive:" + action);
		// Without a listener the request is only logged, and no answer is put in the result
		// extras.
		if (listener == null) {
			return;
		}
		// These are decoded for every action, even where the listener does not take them; a
		// missing or unknown TARGET or ITEM string becomes null.
		ImExportListener.ImExportTarget target =
				ImExportListener.ImExportTarget.fromString(intent.getStringExtra(EXTRA_TARGET));
		boolean secret = intent.getBooleanExtra(EXTRA_NEED_SECRET, false);
		boolean unique = intent.getBooleanExtra(EXTRA_NEED_UNIQUE, false);
		ImExportListener.ImExportItem item =
				ImExportListener.ImExportItem.fromString(intent.getStringExtra(EXTRA_ITEM));

		if (ACTION_DEFINITION_REQUEST.equals(action)) {
			ImExportListener.DefinitionResponse res = listener.onReceiveDefinitionRequest();
			// DefinitionResponse has no ready flag, so READY is true whenever the listener
			// returned a response.
			setAnswer(receiver, res != null, res != null ? res.mId : null, res != null ? res.numItems : 0);
		} else if (ACTION_EXPORTABLE_REQUEST.equals(action)) {
			ImExportListener.ExportableResponse res = listener.onReceiveExportableRequest(target, secret, unique, item);
			// For example, a null response gives READY false, no MODULE_ID and NUM_ITEMS 0.
			setAnswer(receiver, res != null && res.ready, res != null ? res.mId : null, res != null ? res.numItems : 0);
		} else if (ACTION_EXPORT_REQUEST.equals(action)) {
			ImExportListener.ExportResponse res = listener.onReceiveExportRequest(target, secret, unique, item);
			setAnswer(receiver, res != null && res.ready, res != null ? res.mId : null, res != null ? res.numItems : 0);
		} else if (ACTION_EXPORT_FINISHED.equals(action)) {
			listener.onReceiveExportFinished();
		} else if (ACTION_IMPORTABLE_REQUEST.equals(action)) {
			ImExportListener.ImportableResponse res = listener.onReceiveImportableRequest(secret, unique, item);
			// ImportableResponse carries no item count, so NUM_ITEMS is always 0 here.
			setAnswer(receiver, res != null && res.ready, res != null ? res.mId : null, 0);
		} else if (ACTION_IMPORT_REQUEST.equals(action)) {
			// Nothing is answered here; the application answers later through sendImportRequestRes
			// and then sendImportResponse.
			listener.onReceiveImportRequest(intent.getStringExtra(EXTRA_FILE_PATH), secret, unique, item);
		} else if (ACTION_IMPORT_FINISHED.equals(action)) {
			listener.onReceiveImportFinished();
		}
	}

	/**
	 * Puts the answer in the result extras of an ordered request; nothing for a plain one.
	 */
	private static void setAnswer(BroadcastReceiver receiver, boolean ready, ImExportListener.ModuleID id,
			int numItems) {
		// Result extras exist only on an ordered broadcast, so an answer to a plain one is
		// dropped.
		if (!receiver.isOrderedBroadcast()) {
			return;
		}
		// Passing true creates the result Bundle when the sender gave none, so the puts below
		// always have a Bundle to write into.
		Bundle answer = receiver.getResultExtras(true);
		answer.putBoolean(EXTRA_READY, ready);
		// MODULE_ID is left out when there is no module, and the service then reads the answer
		// without it.
		if (id != null) {
			answer.putInt(EXTRA_MODULE_ID, id.value);
		}
		answer.putInt(EXTRA_NUM_ITEMS, numItems);
	}

	/**
	 * Sends the exported items.
	 * @param csvPath CSV of the items
	 * @param resultCsvPath CSV of the results, one row an item
	 */
	public static void sendExportItem(Context context, ImExportListener.ModuleID id, String csvPath,
			String resultCsvPath) {
		// The paths are passed as they are; neither file is read or checked here.
		Intent intent = createAnswer(context, ACTION_EXPORT_ITEM, id);
		intent.putExtra(EXTRA_CSV_PATH, csvPath);
		intent.putExtra(EXTRA_RESULT_CSV_PATH, resultCsvPath);
		context.sendBroadcast(intent, SystemEventReceiver.SDK_SERVICE_SEND_CMD_PERMISSION);
	}

	/**
	 * Sends the result of an import.
	 * @param resultCsvPath CSV of the results, one row an item
	 * @param successCount number of items imported
	 */
	public static void sendImportResponse(Context context, ImExportListener.ModuleID id, String resultCsvPath,
			int successCount) {
		Intent intent = createAnswer(context, ACTION_IMPORT_RESPONSE, id);
		intent.putExtra(EXTRA_RESULT_CSV_PATH, resultCsvPath);
		intent.putExtra(EXTRA_SUCCESS_COUNT, successCount);
		context.sendBroadcast(intent, SystemEventReceiver.SDK_SERVICE_SEND_CMD_PERMISSION);
	}

	/**
	 * Answers an import request before the import runs.
	 * @param result 0 when the import is accepted
	 * @param count number of items the application will import
	 */
	public static void sendImportRequestRes(Context context, ImExportListener.ModuleID id, int result, int count) {
		Intent intent = createAnswer(context, ACTION_IMPORT_REQUEST_RES, id);
		intent.putExtra(EXTRA_RESULT, result);
		intent.putExtra(EXTRA_COUNT, count);
		context.sendBroadcast(intent, SystemEventReceiver.SDK_SERVICE_SEND_CMD_PERMISSION);
	}

	/**
	 * The id must not be null, since its value is read; for example, QUICK_FAX is sent as
	 * MODULE_ID 1000.
	 */
	private static Intent createAnswer(Context context, String action, ImExportListener.ModuleID id) {
		Intent intent = new Intent(action);
		intent.putExtra(EXTRA_PACKAGE_NAME, context.getPackageName());
		intent.putExtra(EXTRA_MODULE_ID, id.value);
		Log.i(TAG, "send:" + action);
		return intent;
	}
}
