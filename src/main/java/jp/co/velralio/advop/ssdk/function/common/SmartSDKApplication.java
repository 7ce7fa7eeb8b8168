package jp.co.velralio.advop.ssdk.function.common;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import jp.co.velralio.advop.ssdk.function.common.impl.AutoResetTimer;
import jp.co.velralio.advop.ssdk.function.common.impl.ProgramInfoManager;
import jp.co.velralio.advop.ssdk.function.common.impl.SystemEventReceiver;

/**
 * Base of an application that runs on the device's panel. It holds the application context for
 * the function layer and reports the application's status and alert dialogs to the device.
 */
public abstract class SmartSDKApplication extends Application {

	private static final String TAG = "KF:FC:CM:SmartSDKApp";

	/** Status: the application works normally. */
	public static final int STAT_NORMAL = 0;
	/** Status: the application has an error to show. */
	public static final int STAT_ERROR = 1;

	private static final String PANEL_PREFIX = "jp.co.velralio.isdk.sdkservice.panel.";
	/** Reports the application status to the device (app to host, not ordered). */
	public static final String ACTION_NOTIFY_APP_STATUS = PANEL_PREFIX + "NOTIFY_APP_STATUS";
	/** Asks the device to show its alert dialog (app to host, not ordered). */
	public static final String ACTION_DISPLAY_ALERT_DIALOG = PANEL_PREFIX + "DISPLAY_ALERT_DIALOG";
	/** Asks the device to hide its alert dialog (app to host, not ordered). */
	public static final String ACTION_HIDE_ALERT_DIALOG = PANEL_PREFIX + "HIDE_ALERT_DIALOG";
	public static final String EXTRA_PACKAGE_NAME = "PACKAGE_NAME";
	public static final String EXTRA_ACTIVITY_NAME = "ACTIVITY_NAME";
	public static final String EXTRA_STATUS = "STATUS";
	public static final String EXTRA_ERROR_MESSAGE = "ERROR_MESSAGE";
	public static final String EXTRA_EVENT_TYPE = "EVENT_TYPE";
	public static final String EXTRA_ACTION = "ACTION";

	private static SmartSDKApplication mContext = null;

	private String mSdkVersion = null;

	@Override
	public void onCreate() {
		// Set before anything else: the function layer registers its receivers through it.
		mContext = this;
		super.onCreate();
	}

	/**
	 * @return the application object, or null before onCreate
	 */
	public static Context getContext() {
		return mContext;
	}

	/**
	 * The id the device knows this application by: its package name.
	 * @return the product id, or null before onCreate
	 */
	public static String getProductId() {
		return (mContext != null) ? mContext.getPackageName() : null;
	}

	/**
	 * Reports the application status to the device.
	 * @param activityName activity the status belongs to
	 * @param stat STAT_NORMAL or STAT_ERROR
	 * @param errMessage message shown for an error, "" when none
	 */
	public void setAppStat(String activityName, int stat, String errMessage) {
		Intent intent = new Intent(ACTION_NOTIFY_APP_STATUS);
		intent.putExtra(EXTRA_PACKAGE_NAME, getPackageName());
		intent.putExtra(EXTRA_ACTIVITY_NAME, activityName);
		intent.putExtra(EXTRA_STATUS, stat);
		intent.putExtra(EXTRA_ERROR_MESSAGE, errMessage);
		Log.i(TAG, "setAppStat:" + stat + " " + errMessage);
		sendBroadcast(intent, SystemEventReceiver.SDK_SERVICE_SEND_CMD_PERMISSION);
	}

	/**
	 * Asks the device to show its alert dialog.
	 * @param eventType kind of event, e.g. "FAX"
	 * @param action state that caused the alert
	 * @param activityName name passed on to the device with the alert
	 */
	public void displayAlertDialog(String eventType, String action, String activityName) {
		Intent intent = new Intent(ACTION_DISPLAY_ALERT_DIALOG);
		intent.putExtra(EXTRA_PACKAGE_NAME, getPackageName());
		intent.putExtra(EXTRA_EVENT_TYPE, eventType);
		intent.putExtra(EXTRA_ACTION, action);
		intent.putExtra(EXTRA_ACTIVITY_NAME, activityName);
		Log.i(TAG, "displayAlertDialog:" + eventType + " " + action + " " + activityName);
		sendBroadcast(intent, SystemEventReceiver.SDK_SERVICE_SEND_CMD_PERMISSION);
	}

	/**
	 * Asks the device to hide its alert dialog.
	 * @param eventType kind of event, e.g. "FAX"
	 * @param activityName name passed on to the device with the request
	 */
	public void hideAlertDialog(String eventType, String activityName) {
		Intent intent = new Intent(ACTION_HIDE_ALERT_DIALOG);
		intent.putExtra(EXTRA_PACKAGE_NAME, getPackageName());
		intent.putExtra(EXTRA_EVENT_TYPE, eventType);
		intent.putExtra(EXTRA_ACTIVITY_NAME, activityName);
		Log.i(TAG, "hideAlertDialog:" + eventType + " " + activityName);
		sendBroadcast(intent, SystemEventReceiver.SDK_SERVICE_SEND_CMD_PERMISSION);
	}

	public abstract AutoResetTimer getAutoResetTimer();

	public abstract void requestSetupAutoResetTimer();

	public abstract SystemEventReceiver getSystemEventReceiver();

	public abstract ProgramInfoManager getProgramInfoManager();

	/**
	 * Stores the device's SDK version, e.g. "2.12" or "2.12.0".
	 * @param sdkVersion version from the device's start-up information
	 */
	public void setupSdkVersion(String sdkVersion) {
		mSdkVersion = sdkVersion;
	}

	/**
	 * @return true when the stored SDK version is 2.12 or later; false before setupSdkVersion or
	 *         for a version that cannot be read
	 */
	public boolean isSdkV212AndOver() {
		if (mSdkVersion == null) {
			return false;
		}
		String[] parts = mSdkVersion.trim().split("\\.");
		try {
			int major = Integer.parseInt(parts[0]);
			int minor = (parts.length > 1) ? Integer.parseInt(parts[1]) : 0;
			return (major > 2) || (major == 2 && minor >= 12);
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
