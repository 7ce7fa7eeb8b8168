package jp.co.velralio.advop.ssdk.function.common.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Base of the receivers of the device's asynchronous events. It also holds the helpers used to
 * read the replies of the SDK service's ordered broadcasts.
 */
public abstract class AbstractEventReceiver extends BroadcastReceiver {

	/**
	 * Longest wait for the reply of an ordered broadcast, in milliseconds.
	 */
	private static final long RESULT_WAIT_TIME = 10000L;

	private static HandlerThread mResultReceiverThread = null;

	/**
	 * Final receiver of an ordered broadcast: it keeps the broadcast's result extras until they
	 * are read. One instance may be reused for several sends; each read waits for the next reply.
	 */
	public static class SDKServiceResultReceiver extends BroadcastReceiver {

		private boolean mReceived = false;
		private Bundle mResultExtras = null;
		private int mLateReplies = 0;

		public SDKServiceResultReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			synchronized (this) {
				if (mLateReplies > 0) {
					mLateReplies--;
					return;
				}
				mResultExtras = getResultExtras(false);
				mReceived = true;
				this.notifyAll();
			}
		}

		/**
		 * Waits until the reply arrives, at most RESULT_WAIT_TIME, and resets the receiver for the
		 * next send.
		 * @return the reply's result extras; null when there were none or no reply came in time
		 * @throws InterruptedException when the waiting thread is interrupted
		 */
		public Bundle getResultExtras() throws InterruptedException {
			synchronized (this) {
				long end = System.currentTimeMillis() + RESULT_WAIT_TIME;
				long rest = RESULT_WAIT_TIME;
				while (!mReceived && rest > 0) {
					this.wait(rest);
					rest = end - System.currentTimeMillis();
				}
				if (!mReceived) {
					mLateReplies++;
				}
				Bundle extras = mResultExtras;
				mReceived = false;
				mResultExtras = null;
				return extras;
			}
		}
	}

	/**
	 * The looper the replies of ordered broadcasts are delivered on: a background thread, never
	 * the main thread, so that a caller may block any thread while it waits.
	 * @return the shared background looper, created on first use
	 */
	public static synchronized Looper getResultReceiverLooper() {
		if (mResultReceiverThread == null || !mResultReceiverThread.isAlive()) {
			mResultReceiverThread = new HandlerThread("SDKServiceResultReceiver");
			mResultReceiverThread.start();
		}
		return mResultReceiverThread.getLooper();
	}

	/**
	 * Adds a listener of the device's events.
	 */
	public abstract void addAsyncEventListener(AsyncEventListener listener);

	/**
	 * Starts the delivery of application state events.
	 * @return the connect state; CONNECTED on success
	 */
	public abstract AsyncConnectState startReceiveAppStateEvent();

	/**
	 * Ends the delivery of application state events.
	 * @return CONNECTED when the device confirmed the end
	 */
	public abstract AsyncConnectState endReceiveAppStateEvent();

	/**
	 * Subscribes to job events.
	 * @return the subscription id, or null on failure
	 */
	public abstract String startReceiveJobEvent();

	/**
	 * Ends the job event subscription.
	 */
	public abstract void endReceiveJobEvent();

	/**
	 * @return the connect state last reported by the device
	 */
	public abstract AsyncConnectState getAsyncConnectState();

	/**
	 * Stops the thread events are delivered on.
	 */
	public abstract void stopThread();
}
