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
	private final LinkedBlockingQueue<String> mEvents = new LinkedBlockingQueue<String>();

	@Before
	public void setUp() {
		final Context context = SmartSDKApplication.getContext();
		mHostThread = new HandlerThread("host");
		mHostThread.start();
		IntentFilter filter = new IntentFilter(FaxEventReceiver.ACTION_RECEIVE_APP_STATE_EVENT);
		filter.addAction(FaxEventReceiver.ACTION_RECEIVE_JOB_EVENT);
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				boolean on = intent.getBooleanExtra(FaxEventReceiver.EXTRA_RECEIVE_SETTING, false);
				if (FaxEventReceiver.ACTION_RECEIVE_JOB_EVENT.equals(intent.getAction())) {
					getResultExtras(true).putBoolean("RESULT", true);
					getResultExtras(true).putString("SUBSCRIPTION_ID",
							"sub-" + intent.getStringExtra(FaxEventReceiver.EXTRA_PRODUCT_ID));
				} else if (on && mHostErrorCode >= 0) {
					Intent state = new Intent(FaxEventReceiver.ACTION_CONNECT_STATE);
					state.putExtra("STATE", mHostErrorCode == 0);
					state.putExtra("ERROR_CODE", mHostErrorCode);
					c.sendBroadcast(state, SystemEventReceiver.PRIVATE_RECEIVE_PERMISSION);
				}
			}
		}, filter, SystemEventReceiver.PRIVATE_SEND_CMD_PERMISSION, new Handler(mHostThread.getLooper()));

		mReceiver = new FaxEventReceiver();
		mReceiver.addAsyncEventListener(new AsyncEventListener() {
			private void record(String event) {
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
		FaxEventReceiver.mConnectWaitTime = 5000L;
		mReceiver.stopThread();
		mHostThread.quit();
	}

	private List<String> take(int n) throws InterruptedException {
		List<String> events = new ArrayList<String>();
		for (int i = 0; i < n; i++) {
			String event = mEvents.poll(5, TimeUnit.SECONDS);
			assertNotNull("event " + i + " after " + events, event);
			events.add(event);
		}
		return events;
	}

	@Test
	public void deliversEventsInOrderOffTheMainThread() throws Exception {
		Context context = SmartSDKApplication.getContext();
		AsyncConnectState state = mReceiver.startReceiveAppStateEvent();
		assertEquals(AsyncConnectState.STATE.CONNECTED, state.getState());
		assertEquals(AsyncConnectState.ERROR_CODE.NO_ERROR, state.getErrorCode());
		assertEquals("sub-" + context.getPackageName(), mReceiver.startReceiveJobEvent());

		String[] sent = {"a1", "j2", "a3", "j4", "a5"};
		for (String event : sent) {
			boolean app = event.startsWith("a");
			Intent intent = new Intent(app ? FaxEventReceiver.ACTION_APP_STATE_EVENT : FaxEventReceiver.ACTION_JOB_EVENT);
			intent.putExtra(app ? "APP_STATE_EVENT" : "JOB_EVENT", event);
			context.sendBroadcast(intent, SystemEventReceiver.PRIVATE_RECEIVE_PERMISSION);
		}
		// A listener called on the main thread would be marked "@main".
		assertEquals("[connect:CONNECTED/NO_ERROR, app:a1, job:j2, app:a3, job:j4, app:a5]", take(6).toString());
	}

	@Test
	public void startReportsBusyTimeoutAndInvalid() throws Exception {
		FaxEventReceiver.mConnectWaitTime = 2000L;
		int[] codes = {2, -1, 1};
		AsyncConnectState.ERROR_CODE[] expected = {AsyncConnectState.ERROR_CODE.BUSY,
				AsyncConnectState.ERROR_CODE.TIMEOUT, AsyncConnectState.ERROR_CODE.INVALID};
		for (int i = 0; i < codes.length; i++) {
			mHostErrorCode = codes[i];
			AsyncConnectState state = mReceiver.startReceiveAppStateEvent();
			assertEquals(AsyncConnectState.STATE.DISCONNECTED, state.getState());
			assertEquals(expected[i], state.getErrorCode());
		}
		// The listener saw each reported state, not the timeout.
		assertEquals("[connect:DISCONNECTED/BUSY, connect:DISCONNECTED/INVALID]", take(2).toString());
	}
}
