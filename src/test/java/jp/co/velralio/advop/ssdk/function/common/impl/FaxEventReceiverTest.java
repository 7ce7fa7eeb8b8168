/*
 * Tests FaxEventReceiver against a broadcast receiver that setUp registers on a "host"
 * HandlerThread. That receiver answers job-subscription requests through ordered-broadcast result
 * extras. It answers app-state start requests by broadcasting a connect state built from
 * mHostErrorCode. The receiver's listener puts each callback into a blocking queue and marks any
 * that ran on the main looper. take drains that queue with a timeout, so the test can check both
 * the order of callbacks and the thread they ran on. Both directions use the receiver's private
 * permissions, which are read by reflection.
 */
package jp.co.velralio.advop.ssdk.function.common.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;

/**
 * FaxEventReceiver against a small fake SDK service: the connect handshake and its error codes,
 * the job subscription, and in-order delivery off the main thread.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestSdkApplication.class)
public class FaxEventReceiverTest {

	private HandlerThread mHostThread;
	private FaxEventReceiver mReceiver;
	/** Error code the fake service answers a start request with; -1 = no answer. */
	private volatile int mHostErrorCode = 0;
	/**
	 * Filled on whatever thread runs the listener and drained by take on the test thread.
	 */
	private final LinkedBlockingQueue<String> mEvents = new LinkedBlockingQueue<String>();
	private String mReceivePermission;
	private String mSendPermission;

	/** The host's private permission, as the receiver names it. */
	private static String permission(String name) throws Exception {
		// Reads a private static field, so the host and the tests use exactly the permission
		// strings the receiver uses.
		Field field = FaxEventReceiver.class.getDeclaredField(name);
		field.setAccessible(true);
		return (String) field.get(null);
	}

	@Before
	public void setUp() throws Exception {
		mReceivePermission = permission("PRIVATE_RECEIVE_PERMISSION");
		mSendPermission = permission("PRIVATE_SEND_CMD_PERMISSION");
		final Context context = SmartSDKApplication.getContext();
		mHostThread = new HandlerThread("host");
		mHostThread.start();
		final Handler host = new Handler(mHostThread.getLooper());
		IntentFilter filter = new IntentFilter(FaxEventReceiver.ACTION_RECEIVE_APP_STATE_EVENT);
		filter.addAction(FaxEventReceiver.ACTION_RECEIVE_JOB_EVENT);
		// Registered with mSendPermission and the host handler: a request reaches it only from a
		// holder of that permission, and onReceive runs on the host thread.
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				// A start request without the receive setting, or with mHostErrorCode at -1, gets
				// no connect state.
				boolean on = intent.getBooleanExtra(FaxEventReceiver.EXTRA_RECEIVE_SETTING, false);
				if (FaxEventReceiver.ACTION_RECEIVE_JOB_EVENT.equals(intent.getAction())) {
					getResultExtras(true).putBoolean("RESULT", true);
					// deliversEventsInOrderOffTheMainThread expects "sub-" plus the package name,
					// so the product id the receiver sends is its package name.
					getResultExtras(true).putString("SUBSCRIPTION_ID",
							"sub-" + intent.getStringExtra(FaxEventReceiver.EXTRA_PRODUCT_ID));
				} else if (on && mHostErrorCode >= 0) {
					final Intent state = new Intent(FaxEventReceiver.ACTION_CONNECT_STATE);
					// STATE is true only for error code 0.
					state.putExtra("STATE", mHostErrorCode == 0);
					state.putExtra("ERROR_CODE", mHostErrorCode);
					// Sent once this request is finished: the host (Robolectric) gives the receiver
					// the pending result of the next request as soon as it is sent.
					host.post(new Runnable() {
						@Override
						public void run() {
							// Sent with the receive permission, which the receiver's own
							// registration asks for.
							context.sendBroadcast(state, mReceivePermission);
						}
					});
				}
			}
		}, filter, mSendPermission, host);

		mReceiver = new FaxEventReceiver();
		mReceiver.addAsyncEventListener(new AsyncEventListener() {
			private void record(String event) {
				// A callback that runs on the main looper gets "@main" appended, so it fails the
				// ordered comparison.
				mEvents.add(event + (Looper.myLooper() == Looper.getMainLooper() ? "@main" : ""));
			}

			@Override
			public void onReceiveConnectState() {
				// The state must already be the new one when the listener is called.
				AsyncConnectState state = mReceiver.getAsyncConnectState();
				record("connect:" + state.getState() + "/" + state.getErrorCode());
			}

			@Override
			public void onReceiveJobEvent(String json) {
				record("job:" + json);
			}

			@Override
			public void onReceiveAppEvent(String json) {
				record("app:" + json);
			}

			@Override
			public void onReceiveFaxReceiveEvent(String json) {
			}

			@Override
			public void onReceiveAuthSettingEvent(LinkedHashMap<String, Boolean> bundle) {
			}

			@Override
			public void onReceiveAuthStateEvent(LinkedHashMap<String, String> bundle) {
			}
		});
	}

	@After
	public void tearDown() {
		// Stops the receiver's thread and the host thread, so a later test starts with neither
		// running.
		mReceiver.stopThread();
		mHostThread.quit();
	}

	private List<String> take(int n) throws InterruptedException {
		List<String> events = new ArrayList<String>();
		for (int i = 0; i < n; i++) {
			// Waits up to 5 s for each event; if one is missing, the assertion names its index and
			// the events seen so far.
			String event = mEvents.poll(5, TimeUnit.SECONDS);
			assertNotNull("event " + i + " after " + events, event);
			events.add(event);
		}
		return events;
	}

	@Test
	public void deliversEventsInOrderOffTheMainThread() throws Exception {
		Context context = SmartSDKApplication.getContext();
		// Returns once the host has answered with code 0, giving CONNECTED with NO_ERROR.
		AsyncConnectState state = mReceiver.startReceiveAppStateEvent();
		assertEquals(AsyncConnectState.STATE.CONNECTED, state.getState());
		assertEquals(AsyncConnectState.ERROR_CODE.NO_ERROR, state.getErrorCode());
		assertEquals("sub-" + context.getPackageName(), mReceiver.startReceiveJobEvent());

		// Interleaves app and job events; the first letter picks the action and the extra key, so
		// their order checks that both kinds share one delivery order.
		String[] sent = {"a1", "j2", "a3", "j4", "a5"};
		for (String event : sent) {
			boolean app = event.startsWith("a");
			Intent intent = new Intent(app ? FaxEventReceiver.ACTION_APP_STATE_EVENT : FaxEventReceiver.ACTION_JOB_EVENT);
			intent.putExtra(app ? "APP_STATE_EVENT" : "JOB_EVENT", event);
			context.sendBroadcast(intent, mReceivePermission);
		}
		// A listener called on the main thread would be marked "@main".
		assertEquals("[connect:CONNECTED/NO_ERROR, app:a1, job:j2, app:a3, job:j4, app:a5]", take(6).toString());
	}

	@Test
	public void startReportsBusyTimeoutAndInvalid() throws Exception {
		// The expected results pair 2 with BUSY, -1 (no answer) with TIMEOUT and 1 with INVALID.
		int[] codes = {2, -1, 1};
		AsyncConnectState.ERROR_CODE[] expected = {AsyncConnectState.ERROR_CODE.BUSY,
				AsyncConnectState.ERROR_CODE.TIMEOUT, AsyncConnectState.ERROR_CODE.INVALID};
		for (int i = 0; i < codes.length; i++) {
			mHostErrorCode = codes[i];
			// Each call blocks until a reply comes or, for -1, until the receiver stops waiting.
			AsyncConnectState state = mReceiver.startReceiveAppStateEvent();
			assertEquals(AsyncConnectState.STATE.DISCONNECTED, state.getState());
			assertEquals(expected[i], state.getErrorCode());
		}
		// The listener saw each reported state, not the timeout.
		assertEquals("[connect:DISCONNECTED/BUSY, connect:DISCONNECTED/INVALID]", take(2).toString());
	}
}
