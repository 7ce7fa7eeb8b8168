/*
 * Small replacement of the device maker's REST client (outside code), written from the project's callers.
 */
package jp.co.velralio.ssdk.sample.wrapper.common;

/**
 * A request entity: its text and content type.
 */
public abstract class RequestBody {

	public static final String CONTENT_TYPE_JSON = "application/json; charset=utf-8";

	public String getContentType() {
		return CONTENT_TYPE_JSON;
	}

	public abstract String toEntityString();
}
