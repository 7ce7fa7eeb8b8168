/*
 * Stand-in for the device's SDK service (host side; not the product's code).
 * It answers the ordered broadcasts the app sends (result extras computed from its state and from the
 * request), sends the device's event broadcasts, and stands in for the program-info, history,
 * import/export and help services. Its receivers run on its own HandlerThread, because the app blocks
 * its main thread while it waits for some answers.
 */
package jp.co.velralio.standin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import jp.co.velralio.advop.ssdk.function.common.impl.SystemEventReceiver;

/**
 * The device's SDK service as the app sees it through broadcasts.
 */
public class DeviceSdkService {

	private static final String TAG = "StandIn:SdkService";

	private static final String SDK = "jp.co.velralio.isdk.sdkservice.";

	/** Public permission pair of the SDK service. */
	private static final String P_CMD = SDK + "common.SdkService.APP_CMD_PERMISSION";
	private static final String P_EVT = SDK + "common.SdkService.APP_EVENT_PERMISSION";
	/** Private permission pair, taken from the function layer's constants. */
	private static final String PP_CMD = appConstant("PRIVATE_SEND_CMD_PERMISSION");
	private static final String PP_EVT = appConstant("PRIVATE_RECEIVE_PERMISSION");

	// auth
	private static final String AUTH_SETTING_CHANGED = SDK + "auth.SYS_NOTIFY_AUTH_SETTING_CHANGED_DETAIL";
	private static final String AUTH_STATE_CHANGED = SDK + "auth.SYS_NOTIFY_AUTH_STATE_CHANGED";
	private static final String GET_AUTH_SETTING = SDK + "auth.GET_AUTH_SETTING_DETAIL";
	private static final String GET_AUTH_STATE = SDK + "auth.GET_AUTH_STATE";
	private static final String LOCK_LOGOUT = SDK + "auth.LOCK_LOGOUT";
	private static final String UNLOCK_LOGOUT = SDK + "auth.UNLOCK_LOGOUT";

	// system
	private static final String RECEIVE_CONFIG_CHANGE = SDK + "system.AsyncConfigChangeEvent.RECEIVE_CONFIG_CHANGE_EVENT";
	private static final String CONFIG_CHANGE_EVENT = SDK + "system.AsyncConfigChangeEvent.CONFIG_CHANGE_EVENT";
	private static final String SYSTEM_CONNECT_STATE = SDK + "system.AsyncConnection.CONNECT_STATE";
	private static final String CONTROLLER_STATE_REQUEST = SDK + "system.PowerMode.CONTROLLER_STATE_REQUEST";
	private static final String POWER_MODE_RESULT = SDK + "system.PowerMode.POWER_MODE_RESULT";
	private static final String OFFLINE_RESULT = SDK + "system.OfflineManager.OFFLINE_RESULT";
	private static final String GET_SHUTDOWN_READY = SDK + "system.SystemManager.GET_SHUTDOWN_READY";
	private static final String GET_SYSCONFIG = SDK + "system.SystemManager.GET_SYSCONFIG";
	private static final String GET_SYSCONFIG_RESULT = SDK + "system.SystemManager.GET_SYSCONFIG_RESULT";

	// panel
	private static final String NOTIFY_FOREGROUND_APP = SDK + "panel.NOTIFY_FOREGROUND_APP";
	private static final String NOTIFY_FOREGROUND_APP_RES = SDK + "panel.NOTIFY_FOREGROUND_APP_RES";
	private static final String PANEL_STATE_RESULT = SDK + "panel.PANEL_STATE_RESULT";

	// fax function
	private static final String RECEIVE_RESET_SETTING = SDK + "function.fax.AsyncResetJobSettingEvent.RECEIVE_RESET_SETTING_EVENT";
	private static final String RESET_SETTING_EVENT = SDK + "function.fax.AsyncResetJobSettingEvent.RESET_SETTING_EVENT";
	private static final String RECEIVE_TIMER = SDK + "function.fax.AsyncResetTimerEvent.RECEIVE_TIMER_EVENT";
	private static final String RESET_TIMER_EVENT = SDK + "function.fax.AsyncResetTimerEvent.RESET_TIMER_EVENT";
	private static final String FAX_CONNECT_STATE = SDK + "function.fax.AsyncConnection.CONNECT_STATE";
	private static final String RECEIVE_APP_STATE = SDK + "function.fax.AsyncAppStateEvent.RECEIVE_APP_STATE_EVENT";
	private static final String APP_STATE_EVENT = SDK + "function.fax.AsyncAppStateEvent.APP_STATE_EVENT";
	private static final String RECEIVE_JOB = SDK + "function.fax.AsyncJobEvent.RECEIVE_JOB_EVENT";
	private static final String JOB_EVENT = SDK + "function.fax.AsyncJobEvent.JOB_EVENT";
	private static final String JOB_STOP_EVENT = SDK + "function.fax.AsyncJobStopEvent.JOB_STOP_EVENT";

	// the system banner's stop key (no permission)
	private static final String PRESSED_STOP_BUTTON = "jp.co.velralio.advop.banner.PRESSED_STOP_BUTTON";

	// alert dialogs shown by the panel
	private static final String DISPLAY_ALERT_DIALOG = SDK + "panel.DISPLAY_ALERT_DIALOG";
	private static final String HIDE_ALERT_DIALOG = SDK + "panel.HIDE_ALERT_DIALOG";

	// program-info service
	private static final String PROG = "jp.co.velralio.advop.programinfoservice.";
	private static final String PROG_PERMISSION = PROG + "SERVICE";
	private static final int PROG_NO_SUCH = 1;

	// history service (no permission)
	private static final String HIST = "jp.co.velralio.advop.historyservice.";

	// import/export service (no permission)
	private static final String IMEX = "jp.co.velralio.advop.imexportservice.";

	// settings and help services (no permission)
	private static final String GET_USER_CUSTOMIZE = "jp.co.velralio.advop.settings2.GET_USER_CUSTOMIZE";
	/** The app asks with this action and listens for changes under the next one. */
	private static final String ENABLE_BACKKEY = "jp.co.velralio.advop.settings2.ENABLE_BACKKEY";
	private static final String NOTIFY_ENABLE_BACKKEY = "jp.co.velralio.advop.settings2.GET_ENABLE_BACKKEY";
	private static final String HELP_INFO_ASK = "jp.co.velralio.advop.helpservice.HELP_INFO_ASK";
	private static final String HELP_INFO_RES = "jp.co.velralio.advop.helpservice.HELP_INFO_RES";
	private static final String HELP_APP_START = "jp.co.velralio.advop.helpservice.APP_START";
	private static final String HELP_APP_END = "jp.co.velralio.advop.helpservice.APP_END";

	// app counters (no permission)
	private static final String NOTIFY_LAUNCH = SDK + "system.AppCounter.NOTIFY_LAUNCH";
	private static final String COUNT_UP = SDK + "system.AppCounter.COUNT_UP";

	private static final String[] AUTH_SETTING_KEYS = { "USER_ADMIN_AUTH", "MACHINE_ADMIN_AUTH",
			"DOCUMENT_ADMIN_AUTH", "NETWORK_ADMIN_AUTH", "USER_AUTH", "FAX_AUTH" };
	private static final String[] ADMIN_PERMISSION_KEYS = { "MACHINE_ADMIN_PERMISSION", "USER_ADMIN_PERMISSION",
			"DOCUMENT_ADMIN_PERMISSION", "NETWORK_ADMIN_PERMISSION", "SUPERVISOR_PERMISSION" };
	private static final String[] FUNCTION_KEYS = { "IS_COPIER_AVAILABLE", "IS_DOCUMENT_SERVER_AVAILABLE",
			"IS_FAX_AVAILABLE", "IS_SCANNER_AVAILABLE", "IS_PRINTER_AVAILABLE", "IS_BROWSER_AVAILABLE" };

	private final Context mContext;
	private volatile DeviceRestServer mRestServer;
	private HandlerThread mThread;
	private Handler mHandler;
	private final List<BroadcastReceiver> mReceivers = new ArrayList<BroadcastReceiver>();

	// auth state
	private final Map<String, Boolean> mAuthSetting = new LinkedHashMap<String, Boolean>();
	private String mUserId;
	private String mUserName;
	private String mAdminPermission;
	private boolean mFaxPermitted = true;
	private String mLogoutLockHolder;

	// subscriptions, by product id
	private final Set<String> mConfigChangeSubscribers = new HashSet<String>();
	private final Set<String> mResetSettingSubscribers = new HashSet<String>();
	private final Set<String> mResetTimerSubscribers = new HashSet<String>();
	private int mConfigChangeCount = 0;

	// system state
	private int mPowerMode = 0;
	private int mOfflineMode = 0;
	private int mHddConnect = 1;
	private boolean mShutdownReady = false;
	private String mForegroundApp;
	private Bundle mAlertDialog;

	// fax function subscriptions
	private final Set<String> mAppStateSubscribers = new HashSet<String>();
	private final Set<String> mJobSubscriptions = new HashSet<String>();
	private int mSubscriptionCount = 0;

	// program-info store, history store and import/export exchange, by package
	private final Map<String, TreeMap<Integer, Bundle>> mPrograms = new HashMap<String, TreeMap<Integer, Bundle>>();
	private final Map<String, Integer> mProgramMax = new HashMap<String, Integer>();
	private final Map<String, String> mAllChangenum = new HashMap<String, String>();
	private final Map<String, List<Bundle>> mHistory = new HashMap<String, List<Bundle>>();
	private final Map<String, Bundle> mImExport = new HashMap<String, Bundle>();

	// settings and help
	private boolean mUserCustomize = true;
	private boolean mEnableBackKey = false;
	private Bundle mHelpInfoRes;
	private final List<String> mHelpNotices = new ArrayList<String>();

	// app counters: launches and counts by counter index
	private int mLaunchCount = 0;
	private final Map<Integer, Integer> mCounters = new HashMap<Integer, Integer>();

	public DeviceSdkService(Context ctx) {
		mContext = ctx;
		for (String key : AUTH_SETTING_KEYS) {
			mAuthSetting.put(key, false);
		}
	}

	/**
	 * Registers the receivers, each under the permission the app sends that request with.
	 */
	public void start() {
		mThread = new HandlerThread("StandInSdkService");
		mThread.start();
		mHandler = new Handler(mThread.getLooper());
		register(P_CMD, GET_AUTH_SETTING, GET_AUTH_STATE, LOCK_LOGOUT, UNLOCK_LOGOUT, CONTROLLER_STATE_REQUEST,
				GET_SHUTDOWN_READY, GET_SYSCONFIG, DISPLAY_ALERT_DIALOG, HIDE_ALERT_DIALOG);
		register(PP_CMD, RECEIVE_CONFIG_CHANGE, RECEIVE_RESET_SETTING, RECEIVE_TIMER, NOTIFY_FOREGROUND_APP,
				RECEIVE_APP_STATE, RECEIVE_JOB);
		register(PROG_PERMISSION, PROG + "OPEN", PROG + "CLOSE", PROG + "GET_PARAMS", PROG + "GET_PARAMS_ARRAY",
				PROG + "REGIST", PROG + "UPDATE", PROG + "DELETE", PROG + "GET_ALL_CHANGENUM",
				PROG + "REGIST_ALL_CHANGENUM", PROG + "UPDATE_ALL_CHANGENUM", PROG + "DELETE_ALL_CHANGENUM");
		register(P_CMD, HIST + "OPEN", HIST + "SAVE", IMEX + "EXPORT_ITEM", IMEX + "IMPORT_REQUEST_RES",
				IMEX + "IMPORT_RESPONSE");
		register(null, GET_USER_CUSTOMIZE, ENABLE_BACKKEY, HELP_INFO_RES, HIST + "CLOSE", HELP_APP_START,
				HELP_APP_END, NOTIFY_LAUNCH, COUNT_UP);
		// The stop key: the device stops its running jobs, then tells the apps all jobs stopped.
		BroadcastReceiver stopKey = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.i(TAG, "request " + intent.getAction() + " " + intent.getExtras());
				DeviceRestServer restServer = mRestServer;
				if (restServer != null) {
					restServer.stopJobs();
				}
				sendJobStopEvent();
			}
		};
		mContext.registerReceiver(stopKey, new IntentFilter(PRESSED_STOP_BUTTON), null, mHandler);
		mReceivers.add(stopKey);
	}

	/** The REST side of the device, whose jobs the stop key stops. */
	public void setRestServer(DeviceRestServer restServer) {
		mRestServer = restServer;
	}

	public void stop() {
		for (BroadcastReceiver receiver : mReceivers) {
			mContext.unregisterReceiver(receiver);
		}
		mReceivers.clear();
		if (mThread != null) {
			mThread.quitSafely();
			mThread = null;
		}
	}

	private void register(String permission, String... actions) {
		// One receiver a request: the host's Robolectric gives a receiver object one pending result
		// at a time, so two ordered requests sent at once to a shared receiver would clash.
		for (String action : actions) {
			BroadcastReceiver receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
					Bundle result = answer(intent.getAction(), extras);
					Log.i(TAG, "request " + intent.getAction() + " " + extras + " -> " + result);
					if (result != null && isOrderedBroadcast()) {
						setResultExtras(result);
					}
				}
			};
			mContext.registerReceiver(receiver, new IntentFilter(action), permission, mHandler);
			mReceivers.add(receiver);
		}
	}

	/**
	 * Handles one request on the service thread; returns the result extras of an ordered request.
	 */
	private synchronized Bundle answer(String action, Bundle req) {
		if (action.startsWith(PROG)) {
			return answerProgram(action.substring(PROG.length()), req);
		}
		if (action.startsWith(HIST)) {
			return answerHistory(action.substring(HIST.length()), req);
		}
		if (action.startsWith(IMEX)) {
			receiveImExport(action.substring(IMEX.length()), req);
			return null;
		}
		Bundle res = new Bundle();
		String productId = req.getString("PRODUCT_ID");
		boolean on = req.getBoolean("RECEIVE_SETTING", false);
		if (GET_AUTH_SETTING.equals(action)) {
			res.putAll(authSettingExtras());
			res.putBoolean("RESULT", true);
		} else if (GET_AUTH_STATE.equals(action)) {
			res.putAll(authStateExtras());
			res.putBoolean("RESULT", true);
		} else if (LOCK_LOGOUT.equals(action)) {
			String pkg = req.getString("PACKAGE_NAME");
			boolean ok = pkg != null && mUserId != null
					&& (mLogoutLockHolder == null || mLogoutLockHolder.equals(pkg));
			if (ok) {
				mLogoutLockHolder = pkg;
			}
			res.putBoolean("RESULT", ok);
		} else if (UNLOCK_LOGOUT.equals(action)) {
			String pkg = req.getString("PACKAGE_NAME");
			boolean ok = pkg != null && pkg.equals(mLogoutLockHolder);
			if (ok) {
				mLogoutLockHolder = null;
			}
			res.putBoolean("RESULT", ok);
		} else if (CONTROLLER_STATE_REQUEST.equals(action)) {
			// STATE 0 asks to make the functions usable: the device wakes up unless it is offline.
			boolean ok = req.getInt("STATE", -1) == 0 && mOfflineMode <= 0;
			if (ok && mPowerMode != 0) {
				setPowerMode(0);
			}
			res.putBoolean("RESULT", ok);
		} else if (GET_SHUTDOWN_READY.equals(action)) {
			res.putBoolean("RESULT", mShutdownReady);
		} else if (GET_SYSCONFIG.equals(action)) {
			Bundle ev = new Bundle();
			ev.putInt("HDD_CONNECT", mHddConnect);
			send(GET_SYSCONFIG_RESULT, ev, P_EVT);
			return null;
		} else if (RECEIVE_CONFIG_CHANGE.equals(action)) {
			// Answered by the connect state, not by result extras.
			subscribe(mConfigChangeSubscribers, productId, on);
			Bundle ev = new Bundle();
			ev.putBoolean("STATE", productId != null && on);
			ev.putInt("ERROR_CODE", productId != null ? 0 : 1);
			send(SYSTEM_CONNECT_STATE, ev, P_EVT);
			if (productId != null && on) {
				// A new subscriber first hears the current change count, to compare later ones with.
				sendConfigChangeCount();
			}
			return null;
		} else if (RECEIVE_RESET_SETTING.equals(action)) {
			res.putBoolean("RESULT", subscribe(mResetSettingSubscribers, productId, on));
		} else if (RECEIVE_TIMER.equals(action)) {
			res.putBoolean("RESULT", subscribe(mResetTimerSubscribers, productId, on));
		} else if (NOTIFY_FOREGROUND_APP.equals(action)) {
			final String cmp = req.getString("REQUEST_CMP");
			// 0 accepts; an offline device answers busy (2), which the app retries.
			int result = cmp == null ? -3 : (mOfflineMode > 0 ? 2 : 0);
			res.putInt("RESULT", result);
			if (result == 0) {
				mForegroundApp = cmp;
				// The switch itself completes after the reply.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						Bundle ev = new Bundle();
						ev.putInt("RESULT", 0);
						ev.putString("REQUEST_CMP", cmp);
						send(NOTIFY_FOREGROUND_APP_RES, ev, PP_EVT);
					}
				});
			}
		} else if (RECEIVE_APP_STATE.equals(action)) {
			// A start is also answered by the fax connect state: busy while the device is offline.
			boolean ok = productId != null && (!on || mOfflineMode <= 0);
			if (ok) {
				subscribe(mAppStateSubscribers, productId, on);
			}
			res.putBoolean("RESULT", ok);
			if (on) {
				Bundle ev = new Bundle();
				ev.putBoolean("STATE", ok);
				ev.putInt("ERROR_CODE", ok ? 0 : (productId == null ? 1 : 2));
				send(FAX_CONNECT_STATE, ev, PP_EVT);
			}
		} else if (RECEIVE_JOB.equals(action)) {
			if (productId == null) {
				res.putBoolean("RESULT", false);
			} else if (on) {
				String id = productId + "-" + (++mSubscriptionCount);
				mJobSubscriptions.add(id);
				res.putBoolean("RESULT", true);
				res.putString("SUBSCRIPTION_ID", id);
			} else {
				res.putBoolean("RESULT", mJobSubscriptions.remove(req.getString("SUBSCRIPTION_ID")));
			}
		} else if (DISPLAY_ALERT_DIALOG.equals(action)) {
			mAlertDialog = req;
			return null;
		} else if (HIDE_ALERT_DIALOG.equals(action)) {
			if (mAlertDialog != null && String.valueOf(req.getString("EVENT_TYPE"))
					.equals(mAlertDialog.getString("EVENT_TYPE"))) {
				mAlertDialog = null;
			}
			return null;
		} else if (GET_USER_CUSTOMIZE.equals(action)) {
			res.putBoolean("ENABLE", mUserCustomize);
		} else if (ENABLE_BACKKEY.equals(action)) {
			res.putBoolean("ENABLE", mEnableBackKey);
		} else if (HELP_INFO_RES.equals(action)) {
			mHelpInfoRes = req;
			return null;
		} else if (HELP_APP_START.equals(action) || HELP_APP_END.equals(action)) {
			if (mContext.getPackageName().equals(req.getString("package_name"))) {
				mHelpNotices.add(action.substring(action.lastIndexOf('.') + 1));
			}
			return null;
		} else if (NOTIFY_LAUNCH.equals(action)) {
			if (mContext.getPackageName().equals(req.getString("PACKAGE_NAME"))) {
				mLaunchCount++;
			}
			return null;
		} else if (COUNT_UP.equals(action)) {
			if (mContext.getPackageName().equals(req.getString("PACKAGE_NAME")) && req.containsKey("COUNTER_INDEX")) {
				Integer index = Integer.valueOf(req.getInt("COUNTER_INDEX"));
				mCounters.put(index, Integer.valueOf(getCount(index.intValue()) + 1));
			}
			return null;
		}
		return res;
	}

	/**
	 * The program-info service: one store of numbered programs per package. RESULT 0 is success,
	 * PROG_NO_SUCH a program number outside the store or an empty slot where a program is needed.
	 */
	private Bundle answerProgram(String request, Bundle req) {
		Bundle res = new Bundle();
		final String pkg = req.getString("PACKAGE_NAME");
		if (pkg == null) {
			res.putInt("RESULT", -1);
			return res;
		}
		TreeMap<Integer, Bundle> store = mPrograms.get(pkg);
		if (store == null) {
			store = new TreeMap<Integer, Bundle>();
			mPrograms.put(pkg, store);
		}
		final int no = req.getInt("PROGRAM_NO", 0);
		int max = mProgramMax.containsKey(pkg) ? mProgramMax.get(pkg) : 100;
		boolean inRange = 1 <= no && no <= max;
		int result = 0;
		if ("OPEN".equals(request)) {
			mProgramMax.put(pkg, req.getInt("SAVE_MAX_NUM", max));
		} else if ("GET_PARAMS".equals(request)) {
			if (inRange) {
				res.putBundle("PARAMS", programParams(store, no));
			} else {
				result = PROG_NO_SUCH;
			}
		} else if ("GET_PARAMS_ARRAY".equals(request)) {
			int num = req.getInt("NUM", 0);
			int last = num <= 0 ? max : Math.min(max, no + num - 1);
			if (inRange) {
				Bundle[] array = new Bundle[last - no + 1];
				for (int i = no; i <= last; i++) {
					array[i - no] = programParams(store, i);
				}
				res.putParcelableArray("PARAMS_ARRAY", array);
			} else {
				result = PROG_NO_SUCH;
			}
		} else if ("REGIST".equals(request) || "UPDATE".equals(request)) {
			Bundle params = req.getBundle("PARAMS");
			boolean regist = "REGIST".equals(request);
			// A registration may overwrite a slot; an update needs a stored program.
			if (!inRange || params == null || (!regist && !store.containsKey(no))) {
				result = PROG_NO_SUCH;
			} else {
				Bundle stored = regist ? new Bundle() : store.get(no);
				stored.putAll(params);
				stored.remove("INFO_ID");
				store.put(no, stored);
				notifyProgram(regist ? "NOTIFY_REGIST" : "NOTIFY_UPDATE", pkg, no, new Bundle(stored));
			}
		} else if ("DELETE".equals(request)) {
			if (store.remove(no) == null) {
				result = PROG_NO_SUCH;
			} else {
				notifyProgram("NOTIFY_DELETE", pkg, no, null);
			}
		} else if ("GET_ALL_CHANGENUM".equals(request)) {
			if (mAllChangenum.containsKey(pkg)) {
				res.putString("ALL_CHANGENUM", mAllChangenum.get(pkg));
			}
		} else if ("REGIST_ALL_CHANGENUM".equals(request) || "UPDATE_ALL_CHANGENUM".equals(request)) {
			mAllChangenum.put(pkg, req.getString("ALL_CHANGENUM"));
		} else if ("DELETE_ALL_CHANGENUM".equals(request)) {
			mAllChangenum.remove(pkg);
		}
		res.putInt("RESULT", result);
		return res;
	}

	/** A stored program with its INFO_ID; an empty slot carries INFO_ID only. */
	private static Bundle programParams(TreeMap<Integer, Bundle> store, int no) {
		Bundle b = store.containsKey(no) ? new Bundle(store.get(no)) : new Bundle();
		b.putInt("INFO_ID", no);
		return b;
	}

	/** Tells the app about a changed program, after the reply to the request. */
	private void notifyProgram(final String notify, final String pkg, final int no, final Bundle params) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Bundle ev = new Bundle();
				ev.putString("PACKAGE_NAME", pkg);
				ev.putInt("PROGRAM_NO", no);
				if (params != null) {
					ev.putBundle("PARAMS", params);
				}
				send(PROG + notify, ev, PROG_PERMISSION);
			}
		});
	}

	/**
	 * The history service: keeps the saved job entries by package; RESULT 2 when an entry lacks its
	 * job type or the activity that recalls it.
	 */
	private Bundle answerHistory(String request, Bundle req) {
		String pkg = req.getString("PACKAGE_NAME");
		if ("CLOSE".equals(request)) {
			return null;
		}
		int result = 0;
		if (pkg == null) {
			result = -1;
		} else if ("SAVE".equals(request)) {
			if (req.getString("INFO_JOB_TYPE") == null || req.getString("INFO_ACTIVITY_NAME") == null) {
				result = 2;
			} else {
				Bundle entry = new Bundle(req);
				entry.remove("PACKAGE_NAME");
				List<Bundle> list = mHistory.get(pkg);
				if (list == null) {
					list = new ArrayList<Bundle>();
					mHistory.put(pkg, list);
				}
				list.add(entry);
			}
		}
		Bundle res = new Bundle();
		res.putInt("RESULT", result);
		return res;
	}

	/** Keeps what the app sent to the import/export service and ends the exchange it completes. */
	private void receiveImExport(String message, Bundle req) {
		mImExport.put(message, req);
		if ("EXPORT_ITEM".equals(message)) {
			send(IMEX + "EXPORT_FINISHED", new Bundle(), P_EVT);
		} else if ("IMPORT_RESPONSE".equals(message)) {
			send(IMEX + "IMPORT_FINISHED", new Bundle(), P_EVT);
		}
	}

	/**
	 * Sends an import/export request to the app as an ordered broadcast, keeps its reply under
	 * the request's name and, when the app is ready, sends the next request.
	 */
	private void sendImExportRequest(final String request, final Bundle extras, final String next,
			final Bundle nextExtras) {
		Intent intent = new Intent(IMEX + request);
		intent.putExtras(extras);
		BroadcastReceiver replyReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Bundle reply = getResultExtras(true);
				Log.i(TAG, "reply " + request + " " + reply);
				synchronized (DeviceSdkService.this) {
					mImExport.put(request, reply);
				}
				if (next != null && reply.getBoolean("READY", false)) {
					sendImExportRequest(next, nextExtras, null, null);
				}
			}
		};
		mContext.sendOrderedBroadcast(intent, P_EVT, replyReceiver, mHandler, 0, null, null);
	}

	/** Adds or removes a subscriber; false when the request names no product. */
	private static boolean subscribe(Set<String> subscribers, String productId, boolean on) {
		if (productId == null) {
			return false;
		}
		if (on) {
			subscribers.add(productId);
		} else {
			subscribers.remove(productId);
		}
		return true;
	}

	private void send(String action, Bundle extras, String permission) {
		Intent intent = new Intent(action);
		intent.putExtras(extras);
		Log.i(TAG, "event " + action + " " + extras);
		mContext.sendBroadcast(intent, permission);
	}

	/** Sends a JSON event {"event":event,"data":data} under the given extra key. */
	private void sendJson(String action, String key, String event, Map<String, Object> data, String permission) {
		JSONObject json = new JSONObject();
		try {
			json.put("event", event);
			json.put("data", new JSONObject(data));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		Bundle extras = new Bundle();
		extras.putString(key, json.toString());
		send(action, extras, permission);
	}

	private Bundle authSettingExtras() {
		Bundle b = new Bundle();
		for (Map.Entry<String, Boolean> e : mAuthSetting.entrySet()) {
			b.putBoolean(e.getKey(), e.getValue());
		}
		return b;
	}

	/**
	 * The login state; a function is available when it needs no authentication or a user is
	 * logged in, and fax also only while it is not restricted.
	 */
	private Bundle authStateExtras() {
		Bundle b = new Bundle();
		boolean login = mUserId != null;
		boolean authRequired = mAuthSetting.get("USER_AUTH") || mAuthSetting.get("FAX_AUTH");
		b.putBoolean("LOGIN_STATUS", login);
		b.putString("USER_ID", mUserId);
		b.putString("USER_NAME", mUserName);
		for (String key : ADMIN_PERMISSION_KEYS) {
			b.putString(key, login ? (key.equals(mAdminPermission) ? "all" : "none") : null);
		}
		b.putString("CERTIFICATE_USER_PERMISSION", login ? "all" : null);
		for (String key : FUNCTION_KEYS) {
			b.putBoolean(key, !authRequired || login);
		}
		b.putBoolean("IS_FAX_AVAILABLE", (!authRequired || login) && mFaxPermitted);
		b.putStringArrayList("DISABLE_APP_LIST", new ArrayList<String>());
		return b;
	}

	/** Reads one of the function layer's permission names. */
	private static String appConstant(String name) {
		try {
			java.lang.reflect.Field field = SystemEventReceiver.class.getDeclaredField(name);
			field.setAccessible(true);
			return (String) field.get(null);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- the device, as tests and the start example drive it ----

	/**
	 * A user logs in at the panel; adminPermission names the administrator permission the user
	 * holds (e.g. MACHINE_ADMIN_PERMISSION), or null for an ordinary user.
	 */
	public synchronized void login(String userId, String userName, String adminPermission) {
		mUserId = userId;
		mUserName = userName;
		mAdminPermission = adminPermission;
		send(AUTH_STATE_CHANGED, authStateExtras(), P_CMD);
		sendResetSettingEvent("login");
	}

	/**
	 * The user logs out; refused (false) while an app holds the logout lock.
	 */
	public synchronized boolean logout() {
		if (mUserId == null || mLogoutLockHolder != null) {
			return false;
		}
		mUserId = null;
		mUserName = null;
		mAdminPermission = null;
		send(AUTH_STATE_CHANGED, authStateExtras(), P_CMD);
		sendResetSettingEvent("logout");
		return true;
	}

	/** An administrator changes one authentication setting (USER_AUTH, FAX_AUTH, ...). */
	public synchronized void setAuthSetting(String key, boolean enabled) {
		mAuthSetting.put(key, enabled);
		send(AUTH_SETTING_CHANGED, authSettingExtras(), P_CMD);
		send(AUTH_STATE_CHANGED, authStateExtras(), P_CMD);
	}

	/** An administrator allows or forbids fax for the current user. */
	public synchronized void setFaxPermitted(boolean permitted) {
		mFaxPermitted = permitted;
		send(AUTH_STATE_CHANGED, authStateExtras(), P_CMD);
	}

	/** Sends the reset-setting event (reason as in the app's RESET_REASON_*) if anyone subscribed. */
	public synchronized void sendResetSettingEvent(String reason) {
		if (!mResetSettingSubscribers.isEmpty()) {
			Map<String, Object> data = new LinkedHashMap<String, Object>();
			data.put("reason", reason);
			sendJson(RESET_SETTING_EVENT, "RESET_SETTING_EVENT", "reset_job_setting_event", data, PP_EVT);
		}
	}

	/** Sends the reset-timer event if anyone subscribed. */
	public synchronized boolean sendResetTimerEvent(boolean counting) {
		if (mResetTimerSubscribers.isEmpty()) {
			return false;
		}
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("resetTimerStatus", counting ? "counting" : "not_counting");
		sendJson(RESET_TIMER_EVENT, "RESET_TIMER_EVENT", "restart_reset_timer_event", data, PP_EVT);
		return true;
	}

	/** The configuration was changed remotely: counts the change and tells the subscribers. */
	public synchronized void sendConfigChangeEvent() {
		mConfigChangeCount++;
		if (!mConfigChangeSubscribers.isEmpty()) {
			sendConfigChangeCount();
		}
	}

	private void sendConfigChangeCount() {
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("count", mConfigChangeCount);
		sendJson(CONFIG_CHANGE_EVENT, "CONFIG_CHANGE_EVENT", "config_change_from_remote", data, PP_EVT);
	}

	/** Power mode (0 normal, 4 engine off, 5 controller sleep). */
	public synchronized void setPowerMode(int mode) {
		mPowerMode = mode;
		Bundle ev = new Bundle();
		ev.putInt("POWER_MODE", mode);
		send(POWER_MODE_RESULT, ev, P_EVT);
	}

	/** Controller state (0 online, 1 offline, 2 conditional, 3 rebooting). */
	public synchronized void setOfflineMode(int mode) {
		mOfflineMode = mode;
		Bundle ev = new Bundle();
		ev.putInt("OFFLINE_MODE", mode);
		send(OFFLINE_RESULT, ev, P_EVT);
	}

	/** Panel state as the device reports it. */
	public void setPanelState(int state) {
		Bundle ev = new Bundle();
		ev.putInt("PANEL_STATE", state);
		send(PANEL_STATE_RESULT, ev, P_EVT);
	}

	/** The HDD is connected (1) or not (0); the app hears it as a system configuration result. */
	public synchronized void setHddConnect(int hddConnect) {
		mHddConnect = hddConnect;
		Bundle ev = new Bundle();
		ev.putInt("HDD_CONNECT", hddConnect);
		send(GET_SYSCONFIG_RESULT, ev, P_EVT);
	}

	/** The package the device last brought to the foreground. */
	public synchronized String getForegroundApp() {
		return mForegroundApp;
	}

	/** The settings service enables or disables the back key. */
	public synchronized void setEnableBackKey(boolean enable) {
		mEnableBackKey = enable;
		Bundle ev = new Bundle();
		ev.putBoolean("ENABLE", enable);
		send(NOTIFY_ENABLE_BACKKEY, ev, null);
	}

	/** A person presses the help key while the given package is shown. */
	public void askHelpInfo(String packageName) {
		Bundle ev = new Bundle();
		ev.putString("package_name", packageName);
		send(HELP_INFO_ASK, ev, null);
	}

	/** The app's last help answer (app_id, help_keyword, error_id, contents_url), or null. */
	public synchronized Bundle getHelpInfoRes() {
		return mHelpInfoRes;
	}

	/** The app's help-service notices in order ("APP_START", "APP_END"). */
	public synchronized List<String> getHelpNotices() {
		return new ArrayList<String>(mHelpNotices);
	}

	/** How many launches of the app the device counted. */
	public synchronized int getLaunchCount() {
		return mLaunchCount;
	}

	/** The app's counter at this index (0 ten-key used, 1 job start). */
	public synchronized int getCount(int index) {
		Integer count = mCounters.get(Integer.valueOf(index));
		return count == null ? 0 : count.intValue();
	}

	/**
	 * The event subscriptions the app holds: "app_state", "config_change", "reset_setting",
	 * "reset_timer", and "job" while a job subscription is open.
	 */
	public synchronized Set<String> getSubscriptions() {
		Set<String> names = new TreeSet<String>();
		if (!mAppStateSubscribers.isEmpty()) {
			names.add("app_state");
		}
		if (!mConfigChangeSubscribers.isEmpty()) {
			names.add("config_change");
		}
		if (!mResetSettingSubscribers.isEmpty()) {
			names.add("reset_setting");
		}
		if (!mResetTimerSubscribers.isEmpty()) {
			names.add("reset_timer");
		}
		if (!mJobSubscriptions.isEmpty()) {
			names.add("job");
		}
		return names;
	}

	/** The fax function's connection to the app is lost (false) or back (true), unasked. */
	public void setConnected(boolean connected) {
		Bundle ev = new Bundle();
		ev.putBoolean("STATE", connected);
		ev.putInt("ERROR_CODE", 0);
		send(FAX_CONNECT_STATE, ev, PP_EVT);
	}

	/** The fax service's job event, for a job created with this subscription id (see contract). */
	public synchronized void sendJobEvent(String subscriptionId, String eventJson) {
		if (!mJobSubscriptions.contains(subscriptionId)) {
			Log.i(TAG, "no job subscription " + subscriptionId);
			return;
		}
		Bundle ev = new Bundle();
		ev.putString("JOB_EVENT", eventJson);
		ev.putString("SUBSCRIPTION_ID", subscriptionId);
		send(JOB_EVENT, ev, PP_EVT);
	}

	/** The fax service's application state event, sent while the app subscribes to it. */
	public synchronized void sendAppStateEvent(String eventJson) {
		if (mAppStateSubscribers.isEmpty()) {
			return;
		}
		Bundle ev = new Bundle();
		ev.putString("APP_STATE_EVENT", eventJson);
		send(APP_STATE_EVENT, ev, PP_EVT);
	}

	/** A person stops all jobs at the device (stop key). */
	public void sendJobStopEvent() {
		Bundle ev = new Bundle();
		ev.putString("JOB_STOP_EVENT", "job_stop_all_event");
		send(JOB_STOP_EVENT, ev, PP_EVT);
	}

	/** The alert dialog the panel shows for the app (EVENT_TYPE, ACTION, ACTIVITY_NAME), or null. */
	public synchronized Bundle getAlertDialog() {
		return mAlertDialog;
	}

	/** The programs stored for the app, by number. */
	public synchronized TreeMap<Integer, Bundle> getPrograms() {
		TreeMap<Integer, Bundle> copy = new TreeMap<Integer, Bundle>();
		TreeMap<Integer, Bundle> store = mPrograms.get(mContext.getPackageName());
		if (store != null) {
			for (Map.Entry<Integer, Bundle> e : store.entrySet()) {
				copy.put(e.getKey(), new Bundle(e.getValue()));
			}
		}
		return copy;
	}

	/** The app's saved job history entries, oldest first. */
	public synchronized List<Bundle> getHistoryEntries() {
		List<Bundle> copy = new ArrayList<Bundle>();
		List<Bundle> list = mHistory.get(mContext.getPackageName());
		if (list != null) {
			for (Bundle entry : list) {
				copy.add(new Bundle(entry));
			}
		}
		return copy;
	}

	/** The intent the device starts when a person recalls a history entry. */
	public synchronized Intent getHistoryRecallIntent(int index) {
		Bundle entry = mHistory.get(mContext.getPackageName()).get(index);
		Intent intent = new Intent();
		intent.setClassName(mContext.getPackageName(), entry.getString("INFO_ACTIVITY_NAME"));
		intent.putExtra("INFO_JOB_DATA", entry.getString("INFO_JOB_DATA"));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	/**
	 * A person starts an export of the app's settings (target "user" or "admin", item "setting" or
	 * "resource"): asks whether the app can export, then for the export itself.
	 */
	public void requestExport(String target, String item) {
		Bundle extras = new Bundle();
		extras.putString("TARGET", target);
		extras.putBoolean("NEED_SECRET", false);
		extras.putBoolean("NEED_UNIQUE", false);
		extras.putString("ITEM", item);
		synchronized (this) {
			mImExport.clear();
		}
		sendImExportRequest("EXPORTABLE_REQUEST", extras, "EXPORT_REQUEST", extras);
	}

	/** A person starts an import of settings from the CSV file at csvPath (as an export wrote it). */
	public void requestImport(String csvPath) {
		Bundle extras = new Bundle();
		extras.putBoolean("NEED_SECRET", false);
		extras.putBoolean("NEED_UNIQUE", false);
		extras.putString("ITEM", "setting");
		Bundle importExtras = new Bundle(extras);
		importExtras.putString("FILE_PATH", csvPath);
		synchronized (this) {
			mImExport.clear();
		}
		sendImExportRequest("IMPORTABLE_REQUEST", extras, "IMPORT_REQUEST", importExtras);
	}

	/**
	 * The app's reply to an import/export request (by request name, e.g. EXPORT_REQUEST) or its
	 * message (EXPORT_ITEM, IMPORT_REQUEST_RES, IMPORT_RESPONSE), or null while none came.
	 */
	public synchronized Bundle getImExportMessage(String name) {
		return mImExport.get(name);
	}
}
