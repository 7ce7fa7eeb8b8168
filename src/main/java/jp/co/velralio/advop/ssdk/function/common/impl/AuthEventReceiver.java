/*
 * Turns authentication settings and state from the SDK service into ordered key maps and hands
 * them to an AsyncEventListener. Data arrives two ways: broadcasts caught in onReceive, and
 * replies to ordered-broadcast queries sent by setReceiveAuthInfo. Both paths feed
 * updateAuthSetting or updateAuthState, which call the notify methods. When no listener is set,
 * those methods fall back to the FunctionMessageDispatcher instance. setReceiveAuthLockLogout uses
 * the same send-and-wait pattern to request a logout lock or unlock for a package.
 */
package jp.co.velralio.advop.ssdk.function.common.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.util.LinkedHashMap;

import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;
import jp.co.velralio.advop.ssdk.function.fax.impl.service.FunctionMessageDispatcher;

/**
 * Authentication event receiver<br>
 * Authentication event reception
 */
public class AuthEventReceiver extends BroadcastReceiver {
	private static final String TAG = "KF:FC:CM:IM:AuthEvRcvr";
	/**
	 * Null until registered. The notify methods fill it in lazily, so after the first notification
	 * it is never null unless removeAuthEventListener clears it.
	 */
	private AsyncEventListener mAuthEventListener = null;

	public static final String SDK_SERVICE_AUTH_PREFIX = "jp.co.velralio.isdk.sdkservice.auth.";
	public static final String AUTH_SETTING_CHANGED_ACTION = SDK_SERVICE_AUTH_PREFIX
			+ "SYS_NOTIFY_AUTH_SETTING_CHANGED_DETAIL";
	public static final String AUTH_STATE_CHANGED_ACTION = SDK_SERVICE_AUTH_PREFIX
			+ "SYS_NOTIFY_AUTH_STATE_CHANGED";

	public static final String RECEIVE_AUTH_LOCK_LOGOUT_ACTION = SDK_SERVICE_AUTH_PREFIX
			+ "LOCK_LOGOUT";

	public static final String AUTH_LOGOUT_PACKAGE_NAME = "PACKAGE_NAME";

	public static final String RECEIVE_AUTH_UNLOCK_LOGOUT_ACTION = SDK_SERVICE_AUTH_PREFIX
			+ "UNLOCK_LOGOUT";
	public static final String RECEIVE_AUTH_GET_SETTING_ACTION = SDK_SERVICE_AUTH_PREFIX
			+ "GET_AUTH_SETTING_DETAIL";
	public static final String RECEIVE_AUTH_GET_STATE_ACTION = SDK_SERVICE_AUTH_PREFIX
			+ "GET_AUTH_STATE";

	/**
	 * Keys read with getString. Because the maps are LinkedHashMaps, the order here is the order
	 * the listener iterates.
	 */
	private final String[] authStateStrArray = new String[] {
			"USER_ID",
			"USER_NAME",
			"MACHINE_ADMIN_PERMISSION",
			"USER_ADMIN_PERMISSION",
			"DOCUMENT_ADMIN_PERMISSION",
			"NETWORK_ADMIN_PERMISSION",
			"CERTIFICATE_USER_PERMISSION",
			"SUPERVISOR_PERMISSION", };

	/**
	 * Keys read with getBoolean and stored as "true" or "false" strings. A key missing from the
	 * bundle reads as false.
	 */
	private final String[] authStateBoolArray = new String[] { "LOGIN_STATUS",
			"IS_COPIER_AVAILABLE", "IS_DOCUMENT_SERVER_AVAILABLE",
			"IS_FAX_AVAILABLE", "IS_SCANNER_AVAILABLE",
			"IS_PRINTER_AVAILABLE", "IS_BROWSER_AVAILABLE", };

	/**
	 * Setting keys. A missing key reads as false in the map.
	 */
	private final String[] authSettingArray = new String[] {
			"USER_ADMIN_AUTH", "MACHINE_ADMIN_AUTH", "DOCUMENT_ADMIN_AUTH",
			"NETWORK_ADMIN_AUTH", "USER_AUTH", "FAX_AUTH" };

	/**
	 * Registers itself only when the application context exists, for the two notify actions, and
	 * only from senders holding the SDK service permission. Without a context, this constructor
	 * leaves it unregistered.
	 */
	public AuthEventReceiver() {
		if (SmartSDKApplication.getContext() != null) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(AUTH_SETTING_CHANGED_ACTION);
			intentFilter.addAction(AUTH_STATE_CHANGED_ACTION);
			SmartSDKApplication.getContext().registerReceiver(this,
					intentFilter,
					"jp.co.velralio.isdk.sdkservice.common.SdkService"
							+ ".APP_CMD_PERMISSION",
					null);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i(TAG, "onReceive()");
		Bundle extraData = intent.getExtras();
		String action = intent.getAction();
		Log.i(TAG, "action = [" + action + "]");
		// Broadcasts without extras, and actions other than the two notify actions, are ignored.
		if (extraData != null) {
			if (AUTH_SETTING_CHANGED_ACTION.equals(action)) {
				updateAuthSetting(extraData);
			} else if (AUTH_STATE_CHANGED_ACTION.equals(action)) {
				updateAuthState(extraData);
			}
		}
	}

	/**
	 * Update the authentication state from a GET_AUTH_STATE result or a
	 * SYS_NOTIFY_AUTH_STATE_CHANGED broadcast.<br>
	 * Fax is reported unavailable when this package is in DISABLE_APP_LIST.
	 * 
	 * @param extraData
	 *            Bundle
	 */
	private void updateAuthState(Bundle extraData) {
		// Each update makes two listener calls: first the string fields, then the boolean flags.
		LinkedHashMap<String, String> authState = new LinkedHashMap<String, String>();
		LinkedHashMap<String, String> authState1 = new LinkedHashMap<String, String>();
		for (String key : authStateStrArray) {
			// getString gives null for a missing key, so values in this map may be null.
			authState.put(key, extraData.getString(key));
		}
		notifyAuthStateResult(authState);
		for (String key : authStateBoolArray) {
			authState1.put(key, String.valueOf(extraData.getBoolean(key)));
		}
		// The disable list is checked only when fax is reported available. Otherwise the flag is
		// already "false".
		if (extraData.getBoolean("IS_FAX_AVAILABLE", false)) {
			if (extraData.getStringArrayList("DISABLE_APP_LIST") != null) {
				for (String strAppList : extraData
						.getStringArrayList("DISABLE_APP_LIST")) {
					if (strAppList != null
							&& SmartSDKApplication.getContext() != null
							&& SmartSDKApplication.getContext()
									.getPackageName() != null) {
						// Only the part before the first '/' is compared with this package name.
						// For example, "a.b/c" matches package "a.b", and an entry without '/' is
						// compared whole.
						String appPackageName[] = strAppList.split("\\/");
						if (SmartSDKApplication.getContext().getPackageName()
								.equals(appPackageName[0])) {
							Log.i(TAG, "IS_FAX_AVAILABLE : false");
							authState1.put("IS_FAX_AVAILABLE",
									String.valueOf(false));
							// One match is enough, so the scan stops.
							break;
						}
					} else {
						// A null entry, or a missing context or package name, ends the scan early.
						// The flags are sent as built so far, and later entries are not checked.
						notifyAuthStateResult(authState1);
						return;
					}
				}
			}
		}
		notifyAuthStateResult(authState1);
	}

	/**
	 * Update the authentication settings.
	 * 
	 * @param extraData
	 *            Bundle
	 */
	private void updateAuthSetting(Bundle extraData) {
		LinkedHashMap<String, Boolean> authSetting = new LinkedHashMap<String, Boolean>();
		for (String key : authSettingArray) {
			authSetting.put(key, extraData.getBoolean(key));
		}
		notifyAuthSettingResult(authSetting);
	}

	public void registAuthEventListener(AsyncEventListener authEventListener) {
		this.mAuthEventListener = authEventListener;
		Log.i(TAG, "mAuthEventListener registered.");

	}

	public void removeAuthEventListener() {
		this.mAuthEventListener = null;
	}

	/**
	 * Authentication Status is notified of the event.
	 */
	public void notifyAuthStateResult(LinkedHashMap<String, String> authState) {
		if (mAuthEventListener == null) {
			Log.i(TAG, "mAuthEventListener == null");
			// Falls back to the dispatcher singleton, so the call below has a target. The fallback
			// stays registered afterwards.
			registAuthEventListener(FunctionMessageDispatcher.getInstance());
		}
		mAuthEventListener.onReceiveAuthStateEvent(authState);
	}

	/**
	 * Authentication setting is notified of the event.
	 */
	public void notifyAuthSettingResult(
			LinkedHashMap<String, Boolean> authSetting) {
		if (mAuthEventListener == null) {
			Log.i(TAG, "mAuthEventListener == null");
			registAuthEventListener(FunctionMessageDispatcher.getInstance());
		}
		mAuthEventListener.onReceiveAuthSettingEvent(authSetting);
	}

	/**
	 * Authentication, the logout lock or unlocking requirement is issued.
	 * 
	 * @param packageName
	 *            packageName
	 * @param action
	 *            action
	 */
	public boolean setReceiveAuthLockLogout(String packageName, String action) {
		// Stays false when either argument is null, there is no context, no reply extras arrive,
		// or the wait is interrupted.
		boolean resultStatus = false;
		if (packageName != null && action != null
				&& SmartSDKApplication.getContext() != null) {
			Intent sendBroadCast = new Intent(action);
			// Collects the final result extras of the ordered broadcast. The Handler on
			// AbstractEventReceiver's looper makes that result arrive on that looper's thread.
			AbstractEventReceiver.SDKServiceResultReceiver mResultReceiver = new AbstractEventReceiver.SDKServiceResultReceiver();
			sendBroadCast.putExtra(AUTH_LOGOUT_PACKAGE_NAME, packageName);
			Handler mHandler = new Handler(
					AbstractEventReceiver.getResultReceiverLooper());
			Log.d(TAG, "send:" + sendBroadCast.toString());
			// Initial code -1 and no initial data or extras. The request carries only the package
			// name.
			SmartSDKApplication.getContext().sendOrderedBroadcast(
					sendBroadCast,
					"jp.co.velralio.isdk.sdkservice.common.SdkService"
							+ ".APP_CMD_PERMISSION", mResultReceiver, mHandler,
					-1, null, null);
			try {
				// getResultExtras declares InterruptedException, and an interruption is reported
				// as false.
				Bundle resp = mResultReceiver.getResultExtras();
				Log.d(TAG, "resp:" + sendBroadCast.toString());
				if (resp != null) {
					// A reply without "RESULT" counts as failure.
					resultStatus = resp.getBoolean("RESULT", false);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				resultStatus = false;
			}
		}
		return resultStatus;
	}

	/**
	 * The argument is used as the broadcast action itself. Only the two GET actions parse the
	 * reply, so any other action returns false even when the service answers RESULT true.
	 */
	public boolean setReceiveAuthInfo(String recivedAuthInfo) {
		boolean resultStatus = false;
		if (recivedAuthInfo != null && SmartSDKApplication.getContext() != null) {
			Intent sendBroadCast = new Intent(recivedAuthInfo);
			AbstractEventReceiver.SDKServiceResultReceiver mResultReceiver = new AbstractEventReceiver.SDKServiceResultReceiver();
			Handler mHandler = new Handler(
					AbstractEventReceiver.getResultReceiverLooper());
			Log.d(TAG, "send:" + sendBroadCast.toString());
			SmartSDKApplication.getContext().sendOrderedBroadcast(
					sendBroadCast,
					"jp.co.velralio.isdk.sdkservice.common.SdkService"
							+ ".APP_CMD_PERMISSION", mResultReceiver, mHandler,
					-1, null, null);
			try {
				Bundle resp = mResultReceiver.getResultExtras();
				Log.d(TAG, "resp:" + sendBroadCast.toString());
				if (resp != null && resp.getBoolean("RESULT", false)) {
					if (RECEIVE_AUTH_GET_SETTING_ACTION
							.equals(recivedAuthInfo)) {
						resultStatus = true;
						Log.i(TAG, "RECEIVE_AUTH_GET_SETTING_ACTION: " + resp);
						// The reply bundle is parsed with the same key lists as the notify
						// broadcasts, so listeners get the same map shapes either way.
						updateAuthSetting(resp);
					} else if (RECEIVE_AUTH_GET_STATE_ACTION
							.equals(recivedAuthInfo)) {
						resultStatus = true;
						Log.i(TAG, "RECEIVE_AUTH_GET_STATE_ACTION: " + resp);
						updateAuthState(resp);
					}
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
				resultStatus = false;
			}
		}
		return resultStatus;
	}

}
