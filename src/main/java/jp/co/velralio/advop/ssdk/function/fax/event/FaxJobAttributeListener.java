package jp.co.velralio.advop.ssdk.function.fax.event;

/**
 * Listener of a fax job's attribute changes.
 */
public interface FaxJobAttributeListener {

	/**
	 * Called for every non-empty attribute set received for the job.
	 *
	 * @param event
	 *            the attribute event
	 */
	void updateAttributes(FaxJobAttributeEvent event);
}
