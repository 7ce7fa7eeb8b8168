package jp.co.velralio.advop.ssdk.function.common.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;
import jp.co.velralio.standin.DeviceSdkService;

/**
 * The SDK service's answers and events reach the function layer's receivers, also while the
 * caller blocks the main thread.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SdkServiceAnswersTest.App.class)
public class SdkServiceAnswersTest {

	/** The function layer needs only a SmartSDKApplication here. */
	public static class App extends SmartSDKApplication {
		@Override
		public AutoResetTimer getAutoResetTimer() {
			return null;
		}

		@Override
		public void requestSetupAutoResetTimer() {
		}

		@Override
		public SystemEventReceiver getSystemEventReceiver() {
			return null;
		}

		@Override
		public ProgramInfoManager getProgramInfoManager() {
			return null;
		}
	}

	private DeviceSdkService mDevice;
	private String mPackage;

	@Before
	public void setUp() {
		Context app = RuntimeEnvironment.getApplication();
		mPackage = app.getPackageName();
		mDevice = new DeviceSdkService(app);
		mDevice.start();
	}

	@After
	public void tearDown() {
		mDevice.stop();
	}

	/** FaxStateMachine asks for the logout lock on the main thread. */
	@Test
	public void authAndResetSettingFromMainThread() {
		final List<LinkedHashMap<String, String>> states = new ArrayList<LinkedHashMap<String, String>>();
		AuthEventReceiver auth = new AuthEventReceiver();
		auth.registAuthEventListener(new SystemEventListener() {
			@Override
			public void onReceiveAuthStateEvent(LinkedHashMap<String, String> state) {
				states.add(state);
			}
		});
		final List<String> reasons = new ArrayList<String>();
		ResetJobSettingEventReceiver reset = new ResetJobSettingEventReceiver(new ResetJobSettingEventListener() {
			@Override
			public void onResetJobSeetingEvent(String eventType, String resetReason) {
				reasons.add(resetReason);
			}
		});
		assertTrue(reset.startReceiver());

		mDevice.login("u1", "User One", null);
		assertTrue(auth.setReceiveAuthInfo(AuthEventReceiver.RECEIVE_AUTH_GET_STATE_ACTION));
		assertEquals("u1", states.get(0).get("USER_ID"));
		assertEquals("true", states.get(1).get("IS_FAX_AVAILABLE"));

		// The lock taken from the main thread holds the user at the device until it is released.
		assertTrue(auth.setReceiveAuthLockLogout(mPackage, AuthEventReceiver.RECEIVE_AUTH_LOCK_LOGOUT_ACTION));
		assertFalse(mDevice.logout());
		assertTrue(auth.setReceiveAuthLockLogout(mPackage, AuthEventReceiver.RECEIVE_AUTH_UNLOCK_LOGOUT_ACTION));
		assertTrue(mDevice.logout());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[login, logout]", reasons.toString());

		assertTrue(reset.endReceiver());
		assertFalse(mDevice.sendResetSettingEvent("login"));
	}

	/** Job events reach the listener off the main thread: the listener does HTTP. */
	@Test
	public void faxEventsOnWorkerThread() throws Exception {
		final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<String>();
		FaxEventReceiver fax = new FaxEventReceiver();
		fax.addAsyncEventListener(new SystemEventListener() {
			@Override
			public void onReceiveJobEvent(String json) {
				events.add(json + (Looper.myLooper() == Looper.getMainLooper() ? " on main" : ""));
			}
		});
		assertEquals(AsyncConnectState.STATE.CONNECTED, fax.startReceiveAppStateEvent().getState());
		String id = fax.startReceiveJobEvent();
		assertNotNull(id);
		mDevice.sendJobEvent(id, "{\"data\":{\"jobId\":\"7\"}}");
		assertEquals("{\"data\":{\"jobId\":\"7\"}}", events.poll(5, TimeUnit.SECONDS));
		fax.stopThread();
	}
}
