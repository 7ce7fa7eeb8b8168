/*
 * Small replacement of the device maker's REST client (outside code), written from the project's callers.
 */
package jp.co.velralio.ssdk.sample.wrapper.common;

/**
 * The body of a reply whose content is not used.
 */
public class EmptyResponseBody {

	public EmptyResponseBody() {
	}
}
