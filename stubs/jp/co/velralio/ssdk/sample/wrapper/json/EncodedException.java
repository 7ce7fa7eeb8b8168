/*
 * Small replacement of the device maker's REST client (outside code), written from the project's callers.
 */
package jp.co.velralio.ssdk.sample.wrapper.json;

/**
 * A value could not be encoded as JSON.
 */
public class EncodedException extends Exception {

	private static final long serialVersionUID = 1L;

	public EncodedException(String message) {
		super(message);
	}
}
