package jp.co.velralio.advop.ssdk.function.common.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;

/**
 * Receives the device's job stop event (all jobs stopped at the device) and passes it to the
 * listener on the main thread.
 */
public class JobStopEventReceiver extends BroadcastReceiver {

	private static final String TAG = "KF:FC:CM:IM:JobStopEvRcvr";

	/** Job stop event (host to app). */
	public static final String ACTION_JOB_STOP_EVENT =
			"jp.co.velralio.isdk.sdkservice.function.fax.AsyncJobStopEvent.JOB_STOP_EVENT";
	/** Extra of ACTION_JOB_STOP_EVENT: the event's device string. */
	public static final String EXTRA_JOB_STOP_EVENT = "JOB_STOP_EVENT";

	private static final String PRIVATE_RECEIVE_PERMISSION = "jp.co.velralio.isdk.sdkservice.common.SdkService.RICOH_APP_EVENT_PERMISSION";

	/**
	 * Job stop events.
	 */
	public enum JobStopEvent {
		/**
		 * Every job was stopped at the device.
		 */
		JOB_STOP_ALL_EVENT("job_stop_all_event");

		private final String value;

		private JobStopEvent(String value) {
			this.value = value;
		}

		@Override
		public String toString() {
			return this.value;
		}

		private static volatile Map<String, JobStopEvent> caches = null;

		/**
		 * @param value device string
		 * @return matching event, or null
		 */
		public static JobStopEvent fromString(String value) {
			if (caches == null) {
				Map<String, JobStopEvent> m = new HashMap<String, JobStopEvent>();
				for (JobStopEvent event : JobStopEvent.values()) {
					m.put(event.value, event);
				}
				caches = m;
			}
			return caches.get(value);
		}
	}

	private JobStopEventListener mJobStopEventListener = null;

	/**
	 * Registers the receiver with the application context.
	 */
	public JobStopEventReceiver() {
		if (SmartSDKApplication.getContext() != null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(ACTION_JOB_STOP_EVENT);
			// With a null scheduler, onReceive runs on the main thread.
			SmartSDKApplication.getContext().registerReceiver(this, filter,
					PRIVATE_RECEIVE_PERMISSION, null);
		}
	}

	public void setJobStopEventListener(JobStopEventListener listener) {
		mJobStopEventListener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		JobStopEvent event = JobStopEvent.fromString(intent.getStringExtra(EXTRA_JOB_STOP_EVENT));
		Log.i(TAG, "onReceive:" + event);
		// An unknown event is not passed on.
		if (event != null && mJobStopEventListener != null) {
			mJobStopEventListener.onJobStopEvent(event);
		}
	}
}
