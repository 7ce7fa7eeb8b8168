package jp.co.velralio.advop.ssdk.function.common.impl;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;

/**
 * Receives the fax function's asynchronous events from the device (connect state, application
 * state and job events) and passes them, in the order they arrive, to the AsyncEventListeners on
 * its own worker thread, never on the main thread.
 */
public class FaxEventReceiver extends AbstractEventReceiver {

	private static final String TAG = "KF:FC:CM:IM:FaxEvRcvr";

	private static final String FAX_PREFIX = "jp.co.velralio.isdk.sdkservice.function.fax.";
	/** Connect state of the fax function's event delivery (host to app). */
	public static final String ACTION_CONNECT_STATE = FAX_PREFIX + "AsyncConnection.CONNECT_STATE";
	/** Starts or ends the application state events (app to host, ordered). */
	public static final String ACTION_RECEIVE_APP_STATE_EVENT = FAX_PREFIX + "AsyncAppStateEvent.RECEIVE_APP_STATE_EVENT";
	/** Application state event (host to app); extra APP_STATE_EVENT holds the JSON. */
	public static final String ACTION_APP_STATE_EVENT = FAX_PREFIX + "AsyncAppStateEvent.APP_STATE_EVENT";
	/** Starts or ends the job event subscription (app to host, ordered). */
	public static final String ACTION_RECEIVE_JOB_EVENT = FAX_PREFIX + "AsyncJobEvent.RECEIVE_JOB_EVENT";
	/** Job event (host to app); extra JOB_EVENT holds the JSON. */
	public static final String ACTION_JOB_EVENT = FAX_PREFIX + "AsyncJobEvent.JOB_EVENT";

	public static final String EXTRA_PRODUCT_ID = "PRODUCT_ID";
	public static final String EXTRA_RECEIVE_SETTING = "RECEIVE_SETTING";
	public static final String EXTRA_SUBSCRIPTION_ID = "SUBSCRIPTION_ID";
	public static final String EXTRA_APP_STATE_EVENT = "APP_STATE_EVENT";
	public static final String EXTRA_JOB_EVENT = "JOB_EVENT";
	public static final String EXTRA_STATE = "STATE";
	public static final String EXTRA_ERROR_CODE = "ERROR_CODE";
	public static final String EXTRA_RESULT = "RESULT";

	private static final String PRIVATE_SEND_CMD_PERMISSION = "jp.co.velralio.isdk.sdkservice.common.SdkService.RICOH_APP_CMD_PERMISSION";
	private static final String PRIVATE_RECEIVE_PERMISSION = "jp.co.velralio.isdk.sdkservice.common.SdkService.RICOH_APP_EVENT_PERMISSION";

	/**
	 * Longest wait for CONNECT_STATE after a start request, in milliseconds.
	 */
	private static final long CONNECT_WAIT_TIME = 5000L;

	private final List<AsyncEventListener> mListeners = new CopyOnWriteArrayList<AsyncEventListener>();
	private volatile AsyncConnectState mAsyncConnectState =
			AsyncConnectState.valueOf(AsyncConnectState.STATE.DISCONNECTED, AsyncConnectState.ERROR_CODE.NO_ERROR);
	private volatile CountDownLatch mWaitConnectionLatch = null;
	private HandlerThread mHandlerThread = null;
	private String mSubscriptionId = null;

	/**
	 * Does not block and registers nothing: the receiver is registered by the first start call.
	 */
	public FaxEventReceiver() {
	}

	@Override
	public void addAsyncEventListener(AsyncEventListener listener) {
		mListeners.add(listener);
	}

	/**
	 * Registers this receiver on the worker thread, once.
	 * @return false when there is no application context
	 */
	private synchronized boolean registerReceiver() {
		if (mHandlerThread != null) {
			return true;
		}
		if (SmartSDKApplication.getContext() == null) {
			return false;
		}
		mHandlerThread = new HandlerThread("FaxEventReceiverThread");
		mHandlerThread.start();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_CONNECT_STATE);
		filter.addAction(ACTION_APP_STATE_EVENT);
		filter.addAction(ACTION_JOB_EVENT);
		// One worker thread: events reach the listeners in the order they were sent.
		SmartSDKApplication.getContext().registerReceiver(this, filter,
				PRIVATE_RECEIVE_PERMISSION, new Handler(mHandlerThread.getLooper()));
		return true;
	}

	@Override
	public void stopThread() {
		synchronized (this) {
			if (mHandlerThread != null) {
				SmartSDKApplication.getContext().unregisterReceiver(this);
				mHandlerThread.quit();
				mHandlerThread = null;
			}
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.i(TAG, "onReceive:" + action);
		if (ACTION_CONNECT_STATE.equals(action)) {
			// The state is updated before the listeners run: they read it back.
			mAsyncConnectState = new AsyncConnectState(intent.getBooleanExtra(EXTRA_STATE, false),
					intent.getIntExtra(EXTRA_ERROR_CODE, 0));
			CountDownLatch latch = mWaitConnectionLatch;
			if (latch != null) {
				latch.countDown();
			}
			for (AsyncEventListener listener : mListeners) {
				listener.onReceiveConnectState();
			}
		} else if (ACTION_APP_STATE_EVENT.equals(action)) {
			String event = intent.getStringExtra(EXTRA_APP_STATE_EVENT);
			for (AsyncEventListener listener : mListeners) {
				listener.onReceiveAppEvent(event);
			}
		} else if (ACTION_JOB_EVENT.equals(action)) {
			String event = intent.getStringExtra(EXTRA_JOB_EVENT);
			for (AsyncEventListener listener : mListeners) {
				listener.onReceiveJobEvent(event);
			}
		}
	}

	/**
	 * Asks the device for application state events and waits for its CONNECT_STATE.
	 * @return the reported state, DISCONNECTED/TIMEOUT when none came in time, DISCONNECTED/INVALID
	 *         without an application context
	 */
	@Override
	public AsyncConnectState startReceiveAppStateEvent() {
		if (!registerReceiver()) {
			return AsyncConnectState.valueOf(AsyncConnectState.STATE.DISCONNECTED, AsyncConnectState.ERROR_CODE.INVALID);
		}
		CountDownLatch latch = new CountDownLatch(1);
		mWaitConnectionLatch = latch;
		sendRequest(ACTION_RECEIVE_APP_STATE_EVENT, true, null, null);
		AsyncConnectState state;
		try {
			if (latch.await(CONNECT_WAIT_TIME, TimeUnit.MILLISECONDS)) {
				state = mAsyncConnectState;
			} else {
				state = AsyncConnectState.valueOf(AsyncConnectState.STATE.DISCONNECTED, AsyncConnectState.ERROR_CODE.TIMEOUT);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			state = AsyncConnectState.valueOf(AsyncConnectState.STATE.DISCONNECTED, AsyncConnectState.ERROR_CODE.TIMEOUT);
		}
		mWaitConnectionLatch = null;
		Log.i(TAG, "startReceiveAppStateEvent:" + state);
		return state;
	}

	/**
	 * Asks the device to end the application state events.
	 * @return CONNECTED/NO_ERROR when the device confirmed, else DISCONNECTED with TIMEOUT (no
	 *         reply) or INVALID (refused)
	 */
	@Override
	public AsyncConnectState endReceiveAppStateEvent() {
		SDKServiceResultReceiver resultReceiver = new SDKServiceResultReceiver();
		Bundle reply = sendRequest(ACTION_RECEIVE_APP_STATE_EVENT, false, null, resultReceiver);
		if (reply == null) {
			return AsyncConnectState.valueOf(AsyncConnectState.STATE.DISCONNECTED, AsyncConnectState.ERROR_CODE.TIMEOUT);
		}
		if (reply.getBoolean(EXTRA_RESULT, false)) {
			return AsyncConnectState.valueOf(AsyncConnectState.STATE.CONNECTED, AsyncConnectState.ERROR_CODE.NO_ERROR);
		}
		return AsyncConnectState.valueOf(AsyncConnectState.STATE.DISCONNECTED, AsyncConnectState.ERROR_CODE.INVALID);
	}

	/**
	 * Subscribes to job events.
	 * @return the subscription id the device gave, or null on failure
	 */
	@Override
	public String startReceiveJobEvent() {
		if (!registerReceiver()) {
			return null;
		}
		Bundle reply = sendRequest(ACTION_RECEIVE_JOB_EVENT, true, null, new SDKServiceResultReceiver());
		String id = null;
		if (reply != null && reply.getBoolean(EXTRA_RESULT, false)) {
			id = reply.getString(EXTRA_SUBSCRIPTION_ID);
		}
		mSubscriptionId = id;
		Log.i(TAG, "startReceiveJobEvent:" + id);
		return id;
	}

	@Override
	public void endReceiveJobEvent() {
		String id = mSubscriptionId;
		mSubscriptionId = null;
		sendRequest(ACTION_RECEIVE_JOB_EVENT, false, id, new SDKServiceResultReceiver());
	}

	@Override
	public AsyncConnectState getAsyncConnectState() {
		return mAsyncConnectState;
	}

	/**
	 * Sends a start or end request as an ordered broadcast.
	 * @param resultReceiver receiver of the reply, or null when the reply is not read
	 * @return the reply's result extras; null without a reply, a context or a result receiver
	 */
	private Bundle sendRequest(String action, boolean receiveSetting, String subscriptionId,
			SDKServiceResultReceiver resultReceiver) {
		Context context = SmartSDKApplication.getContext();
		if (context == null) {
			return null;
		}
		Intent intent = new Intent(action);
		intent.putExtra(EXTRA_PRODUCT_ID, SmartSDKApplication.getProductId());
		intent.putExtra(EXTRA_RECEIVE_SETTING, receiveSetting);
		if (subscriptionId != null) {
			intent.putExtra(EXTRA_SUBSCRIPTION_ID, subscriptionId);
		}
		Log.d(TAG, "send:" + intent + " " + receiveSetting);
		context.sendOrderedBroadcast(intent, PRIVATE_SEND_CMD_PERMISSION, resultReceiver,
				new Handler(getResultReceiverLooper()), 0, null, new Bundle());
		if (resultReceiver == null) {
			return null;
		}
		try {
			return resultReceiver.getResultExtras();
		} catch (InterruptedException e) {
			e.printStackTrace();
			return null;
		}
	}
}
