package jp.co.velralio.advop.ssdk.function.common.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;

/**
 * The reply of an ordered broadcast is read on a background looper, with a bounded wait, and one
 * receiver reused for several sends sees each send's own reply.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestSdkApplication.class)
public class SDKServiceResultReceiverTest {

	private static final String ACTION = "test.host.COUNT";

	private HandlerThread mHostThread;

	@After
	public void tearDown() {
		if (mHostThread != null) {
			mHostThread.quit();
		}
	}

	@Test
	public void reusedReceiverReadsEachReplyOnceOnBackgroundLooper() throws Exception {
		Context context = SmartSDKApplication.getContext();
		// The host answers each request with the number of requests it has seen.
		mHostThread = new HandlerThread("host");
		mHostThread.start();
		context.registerReceiver(new BroadcastReceiver() {
			private int mCount = 0;

			@Override
			public void onReceive(Context c, Intent intent) {
				mCount++;
				getResultExtras(true).putInt("RESULT", mCount);
			}
		}, new IntentFilter(ACTION), null, new Handler(mHostThread.getLooper()));

		assertNotSame(Looper.getMainLooper(), AbstractEventReceiver.getResultReceiverLooper());
		AbstractEventReceiver.SDKServiceResultReceiver receiver = new AbstractEventReceiver.SDKServiceResultReceiver();
		for (int i = 1; i <= 3; i++) {
			// The test runs on the main thread, which blocks while the reply arrives.
			context.sendOrderedBroadcast(new Intent(ACTION), null, receiver,
					new Handler(AbstractEventReceiver.getResultReceiverLooper()), 0, null, new Bundle());
			Bundle reply = receiver.getResultExtras();
			assertEquals(i, reply.getInt("RESULT"));
		}

		// Read again without a send: the wait ends after the bound (10 s) with nothing.
		long start = System.currentTimeMillis();
		assertNull(receiver.getResultExtras());
		long waited = System.currentTimeMillis() - start;
		assertTrue("waited " + waited, waited >= 9500 && waited < 15000);
	}
}
