package jp.co.velralio.advop.ssdk.function.fax.attribute;

/**
 * Checked exception of the fax function: an internal error of the library or a refused request.
 */
public class FaxException extends Exception {

	/**
	 * Create FaxException with a message.
	 *
	 * @param message
	 *            the detail message
	 */
	public FaxException(String message) {
		super(message);
	}

	/**
	 * Create FaxException wrapping its cause, e.g. an IOException of the REST call.
	 *
	 * @param cause
	 *            the cause
	 */
	public FaxException(Throwable cause) {
		super(cause);
	}
}
