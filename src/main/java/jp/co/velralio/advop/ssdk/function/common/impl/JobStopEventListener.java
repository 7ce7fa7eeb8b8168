package jp.co.velralio.advop.ssdk.function.common.impl;

/**
 * Listener of the device's job stop events.
 */
public interface JobStopEventListener {

	/**
	 * @param jobstopEvent the event the device sent
	 */
	public void onJobStopEvent(JobStopEventReceiver.JobStopEvent jobstopEvent);
}
