package jp.co.velralio.advop.ssdk.function.common.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Parcelable;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Client of the device's program-info service, which stores this application's programs
 * (saved settings). Every call asks the service; nothing is kept here. Requests are ordered
 * broadcasts answered in their result extras (RESULT 0 = done); the service's change events are
 * passed to the ProgramInfoListeners on a worker thread.
 */
public class ProgramInfoManager {

	private static final String TAG = "KF:FC:CM:IM:ProgInfoMgr";

	private static final String PREFIX = "jp.co.velralio.advop.programinfoservice.";
	/** Permission of the service's requests and events, both ways. */
	public static final String PERMISSION = PREFIX + "SERVICE";
	public static final String ACTION_OPEN = PREFIX + "OPEN";
	public static final String ACTION_CLOSE = PREFIX + "CLOSE";
	public static final String ACTION_GET_PARAMS = PREFIX + "GET_PARAMS";
	public static final String ACTION_GET_PARAMS_ARRAY = PREFIX + "GET_PARAMS_ARRAY";
	public static final String ACTION_REGIST = PREFIX + "REGIST";
	public static final String ACTION_UPDATE = PREFIX + "UPDATE";
	public static final String ACTION_DELETE = PREFIX + "DELETE";
	public static final String ACTION_GET_ALL_CHANGENUM = PREFIX + "GET_ALL_CHANGENUM";
	public static final String ACTION_REGIST_ALL_CHANGENUM = PREFIX + "REGIST_ALL_CHANGENUM";
	public static final String ACTION_UPDATE_ALL_CHANGENUM = PREFIX + "UPDATE_ALL_CHANGENUM";
	public static final String ACTION_DELETE_ALL_CHANGENUM = PREFIX + "DELETE_ALL_CHANGENUM";
	/** Events of the service (host to app). */
	public static final String ACTION_NOTIFY_REGIST = PREFIX + "NOTIFY_REGIST";
	public static final String ACTION_NOTIFY_UPDATE = PREFIX + "NOTIFY_UPDATE";
	public static final String ACTION_NOTIFY_DELETE = PREFIX + "NOTIFY_DELETE";

	public static final String EXTRA_PACKAGE_NAME = "PACKAGE_NAME";
	public static final String EXTRA_SAVE_MAX_NUM = "SAVE_MAX_NUM";
	public static final String EXTRA_ICON_CODE = "ICON_CODE";
	public static final String EXTRA_PROGRAM_NO = "PROGRAM_NO";
	public static final String EXTRA_NUM = "NUM";
	public static final String EXTRA_PARAMS = "PARAMS";
	public static final String EXTRA_PARAMS_ARRAY = "PARAMS_ARRAY";
	public static final String EXTRA_ALL_CHANGENUM = "ALL_CHANGENUM";
	public static final String EXTRA_RESULT = "RESULT";

	/** Result code used when the service gave no answer. */
	private static final int RESULT_NO_REPLY = -1;

	private final Context mContext;
	private final int mSaveMaxNum;
	private final int mIconCode;
	private final Class<?> mLaunchActivity;
	private final List<ProgramInfoListener> mListeners = new CopyOnWriteArrayList<ProgramInfoListener>();
	private HandlerThread mEventThread = null;

	/**
	 * @param context the application
	 * @param maxNum number of program slots
	 * @param iconCode icon code of the application's programs
	 * @param launchActivity activity a program's shortcut starts
	 */
	public ProgramInfoManager(Context context, int maxNum, int iconCode, Class<?> launchActivity) {
		mContext = context;
		mSaveMaxNum = maxNum;
		mIconCode = iconCode;
		mLaunchActivity = launchActivity;
	}

	/**
	 * Adds a listener of the service's change events. The first call registers the event
	 * receiver; the listeners are called on its worker thread, so they may call this manager.
	 */
	public synchronized void addEventListener(ProgramInfoListener listener) {
		mListeners.add(listener);
		if (mEventThread == null) {
			mEventThread = new HandlerThread("ProgramInfoEventThread");
			mEventThread.start();
			IntentFilter filter = new IntentFilter();
			filter.addAction(ACTION_NOTIFY_REGIST);
			filter.addAction(ACTION_NOTIFY_UPDATE);
			filter.addAction(ACTION_NOTIFY_DELETE);
			mContext.registerReceiver(new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					onReceiveEvent(intent);
				}
			}, filter, PERMISSION, new Handler(mEventThread.getLooper()));
		}
	}

	private void onReceiveEvent(Intent intent) {
		// Events about other applications' programs are ignored.
		if (!mContext.getPackageName().equals(intent.getStringExtra(EXTRA_PACKAGE_NAME))) {
			return;
		}
		String action = intent.getAction();
		int progNo = intent.getIntExtra(EXTRA_PROGRAM_NO, 0);
		Bundle params = intent.getBundleExtra(EXTRA_PARAMS);
		Log.i(TAG, "onReceiveEvent:" + action + " " + progNo);
		for (ProgramInfoListener listener : mListeners) {
			if (ACTION_NOTIFY_REGIST.equals(action)) {
				listener.onRegist(progNo, params);
			} else if (ACTION_NOTIFY_UPDATE.equals(action)) {
				listener.onUpdate(progNo, params);
			} else if (ACTION_NOTIFY_DELETE.equals(action)) {
				listener.onDelete(progNo);
			}
		}
	}

	public int getSaveMaxNum() {
		return mSaveMaxNum;
	}

	public int getIconCode() {
		return mIconCode;
	}

	/**
	 * @param progNo program number
	 * @return an intent that starts the launch activity with extra PROGRAM_NO
	 */
	public Intent getShortcutIntent(int progNo) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setClass(mContext, mLaunchActivity);
		intent.putExtra(EXTRA_PROGRAM_NO, progNo);
		return intent;
	}

	/**
	 * Opens the application's program store, telling the service the number of slots.
	 */
	public void open() throws ProgramInfoException {
		Intent intent = createRequest(ACTION_OPEN);
		intent.putExtra(EXTRA_SAVE_MAX_NUM, mSaveMaxNum);
		intent.putExtra(EXTRA_ICON_CODE, mIconCode);
		request(intent);
	}

	public void close() throws ProgramInfoException {
		request(createRequest(ACTION_CLOSE));
	}

	/**
	 * @param progNo program number
	 * @return the program's values with INFO_ID; only INFO_ID for an empty slot
	 */
	public Bundle getParams(int progNo) throws ProgramInfoException {
		Intent intent = createRequest(ACTION_GET_PARAMS);
		intent.putExtra(EXTRA_PROGRAM_NO, progNo);
		return request(intent).getBundle(EXTRA_PARAMS);
	}

	/**
	 * @param fromProgNo first program number
	 * @param n number of slots; 0 for every slot up to the last
	 * @return one Bundle a slot, in order, each with INFO_ID
	 */
	public Bundle[] getParamsArray(int fromProgNo, int n) throws ProgramInfoException {
		Intent intent = createRequest(ACTION_GET_PARAMS_ARRAY);
		intent.putExtra(EXTRA_PROGRAM_NO, fromProgNo);
		intent.putExtra(EXTRA_NUM, n);
		Parcelable[] array = request(intent).getParcelableArray(EXTRA_PARAMS_ARRAY);
		if (array == null) {
			return new Bundle[0];
		}
		Bundle[] params = new Bundle[array.length];
		for (int i = 0; i < array.length; i++) {
			params[i] = (Bundle) array[i];
		}
		return params;
	}

	public void regist(int progNo, Bundle params) throws ProgramInfoException {
		request(createProgramRequest(ACTION_REGIST, progNo, params));
	}

	/**
	 * @param progNo program number
	 * @param params the values to replace
	 */
	public void update(int progNo, Bundle params) throws ProgramInfoException {
		request(createProgramRequest(ACTION_UPDATE, progNo, params));
	}

	public void delete(int progNo) throws ProgramInfoException {
		request(createProgramRequest(ACTION_DELETE, progNo, null));
	}

	/**
	 * @return a Bundle with ALL_CHANGENUM, or null when the service holds none
	 */
	public Bundle getAllChangenum() throws ProgramInfoException {
		Bundle reply = request(createRequest(ACTION_GET_ALL_CHANGENUM));
		if (!reply.containsKey(EXTRA_ALL_CHANGENUM)) {
			return null;
		}
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_ALL_CHANGENUM, reply.getString(EXTRA_ALL_CHANGENUM));
		return bundle;
	}

	public void registAllChangenum(String allChangenum) throws ProgramInfoException {
		Intent intent = createRequest(ACTION_REGIST_ALL_CHANGENUM);
		intent.putExtra(EXTRA_ALL_CHANGENUM, allChangenum);
		request(intent);
	}

	public void updateAllChangenum(String allChangenum) throws ProgramInfoException {
		Intent intent = createRequest(ACTION_UPDATE_ALL_CHANGENUM);
		intent.putExtra(EXTRA_ALL_CHANGENUM, allChangenum);
		request(intent);
	}

	public void deleteAllChangenum() throws ProgramInfoException {
		request(createRequest(ACTION_DELETE_ALL_CHANGENUM));
	}

	private Intent createRequest(String action) {
		Intent intent = new Intent(action);
		intent.putExtra(EXTRA_PACKAGE_NAME, mContext.getPackageName());
		return intent;
	}

	private Intent createProgramRequest(String action, int progNo, Bundle params) {
		Intent intent = createRequest(action);
		intent.putExtra(EXTRA_PROGRAM_NO, progNo);
		if (params != null) {
			intent.putExtra(EXTRA_PARAMS, params);
		}
		return intent;
	}

	/**
	 * Sends the request and waits for the service's answer.
	 * @return the reply's result extras
	 * @throws ProgramInfoException when the service gave no answer or a RESULT other than 0
	 */
	private Bundle request(Intent intent) throws ProgramInfoException {
		AbstractEventReceiver.SDKServiceResultReceiver resultReceiver = new AbstractEventReceiver.SDKServiceResultReceiver();
		Log.d(TAG, "send:" + intent);
		mContext.sendOrderedBroadcast(intent, PERMISSION, resultReceiver,
				new Handler(AbstractEventReceiver.getResultReceiverLooper()), 0, null, new Bundle());
		Bundle reply;
		try {
			reply = resultReceiver.getResultExtras();
		} catch (InterruptedException e) {
			throw new ProgramInfoException(RESULT_NO_REPLY, "Interrupted: " + intent.getAction());
		}
		int result = (reply != null) ? reply.getInt(EXTRA_RESULT, RESULT_NO_REPLY) : RESULT_NO_REPLY;
		if (result != 0) {
			throw new ProgramInfoException(result, "Program info request failed: " + intent.getAction());
		}
		return reply;
	}
}
