package jp.co.velralio.advop.ssdk.function.fax.impl.job;

import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxJobAttributeSet;

/**
 * Connects FaxJobMessageDispatcher to its FaxJob: status changes and the job id.
 */
public interface JobListener {

	/**
	 * Called with the attributes of each job status received.
	 *
	 * @param attributes
	 *            the job attributes
	 */
	void onChangeJobStatus(FaxJobAttributeSet attributes);

	/**
	 * Called when the job id is known (created or restarted).
	 *
	 * @param jobId
	 *            the job id
	 */
	void setJobId(String jobId);

	/**
	 * Get the job id.
	 *
	 * @return the job id, or null if none is known
	 */
	String getJobId();
}
