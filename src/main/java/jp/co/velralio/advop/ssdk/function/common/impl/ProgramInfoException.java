package jp.co.velralio.advop.ssdk.function.common.impl;

/**
 * Thrown when the program-info service refuses or does not answer a request.
 */
public class ProgramInfoException extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * @param code result code of the service, or the caller's own code
	 * @param msg message
	 */
	public ProgramInfoException(int code, String msg) {
		super(msg + " (" + code + ")");
	}
}
