package jp.co.velralio.advop.ssdk.function.common.impl;

/**
 * Thrown when the history service refuses or does not answer a request.
 */
public class HistoryInfoException extends Exception {

	private static final long serialVersionUID = 1L;

	public HistoryInfoException(String msg) {
		super(msg);
	}
}
