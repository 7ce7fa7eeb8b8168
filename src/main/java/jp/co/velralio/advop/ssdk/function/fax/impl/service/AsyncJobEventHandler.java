package jp.co.velralio.advop.ssdk.function.fax.impl.service;

import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetJobStatusResponseBody;

/**
 * Receiver of the device's job events; events are routed by job id.
 */
public interface AsyncJobEventHandler {

	/**
	 * Called with a job event of this handler's job.
	 *
	 * @param body
	 *            the job status of the event
	 */
	void onReceiveJobEvent(GetJobStatusResponseBody body);

	/**
	 * Get the id of the job this handler follows.
	 *
	 * @return the job id
	 */
	String getJobId();
}
