package jp.co.velralio.advop.ssdk.function.fax.attribute;

/**
 * Thrown when the device refuses the job settings as exclusive (error.exclusive_job_settings).
 */
public class FaxAttributeException extends FaxException {

	/**
	 * Create FaxAttributeException.
	 *
	 * @param message
	 *            the error message of the device
	 */
	public FaxAttributeException(String message) {
		super(message);
	}
}
