/*
 * Small replacement of the device maker's REST client (outside code), written from the project's callers.
 */
package jp.co.velralio.ssdk.sample.wrapper.common;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.client.RestResponse;

/**
 * A 2xx reply: the raw response and its decoded body.
 */
public class Response<T> {

	private final RestResponse mResponse;
	private final T mBody;

	public Response(RestResponse response, T body) {
		mResponse = response;
		mBody = body;
	}

	public int getStatusCode() {
		return mResponse.getStatusCode();
	}

	public T getBody() {
		return mBody;
	}

	public RestResponse getResponse() {
		return mResponse;
	}

	/**
	 * @return the reply headers, looked up without regard to case
	 */
	public Map<String, String> getAllHeaders() {
		return mResponse.getAllHeaders();
	}
}
