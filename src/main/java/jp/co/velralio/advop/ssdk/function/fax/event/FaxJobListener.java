package jp.co.velralio.advop.ssdk.function.fax.event;

/**
 * Listener of a fax job's state: one method per FaxJobState.
 */
public interface FaxJobListener {

	/**
	 * Called when the job becomes PENDING.
	 *
	 * @param event
	 *            the job event
	 */
	void jobPending(FaxJobEvent event);

	/**
	 * Called when the job becomes PROCESSING.
	 *
	 * @param event
	 *            the job event
	 */
	void jobProcessing(FaxJobEvent event);

	/**
	 * Called when the job becomes PROCESSING_STOPPED.
	 *
	 * @param event
	 *            the job event
	 */
	void jobProcessingStop(FaxJobEvent event);

	/**
	 * Called when the job becomes COMPLETED.
	 *
	 * @param event
	 *            the job event
	 */
	void jobCompleted(FaxJobEvent event);

	/**
	 * Called when the job becomes CANCELED.
	 *
	 * @param event
	 *            the job event
	 */
	void jobCanceled(FaxJobEvent event);

	/**
	 * Called when the job becomes ABORTED.
	 *
	 * @param event
	 *            the job event
	 */
	void jobAborted(FaxJobEvent event);
}
