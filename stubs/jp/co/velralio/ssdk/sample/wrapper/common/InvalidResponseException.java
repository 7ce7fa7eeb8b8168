/*
 * Small replacement of the device maker's REST client (outside code), written from the project's callers.
 */
package jp.co.velralio.ssdk.sample.wrapper.common;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.client.RestResponse;

/**
 * A 4xx or 5xx reply. getBody() is never null: a reply without a JSON error body gives an empty
 * ErrorResponseBody, and hasBody() tells the two apart.
 */
public class InvalidResponseException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int mStatusCode;
	private final boolean mHasBody;
	private final ErrorResponseBody mBody;

	public InvalidResponseException(RestResponse response) {
		super("HTTP " + response.getStatusCode() + " " + response.getBodyString());
		mStatusCode = response.getStatusCode();
		Map<String, Object> map = GenericJsonDecoder.decodeToMap(response.getBodyString());
		mHasBody = map != null;
		mBody = new ErrorResponseBody(map);
	}

	public int getStatusCode() {
		return mStatusCode;
	}

	public boolean hasBody() {
		return mHasBody;
	}

	public ErrorResponseBody getBody() {
		return mBody;
	}
}
