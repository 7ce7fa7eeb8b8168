/*
 * Small replacement of the device maker's REST client (outside code), written from the project's callers.
 */
package jp.co.velralio.ssdk.sample.wrapper.client;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Map;

/**
 * The raw reply: status code, headers (looked up without regard to case) and the body bytes.
 */
public class RestResponse {

	private final int mStatusCode;
	private final Map<String, String> mHeaders;
	private final byte[] mBody;

	public RestResponse(int statusCode, Map<String, String> headers, byte[] body) {
		mStatusCode = statusCode;
		mHeaders = headers;
		mBody = body;
	}

	public int getStatusCode() {
		return mStatusCode;
	}

	public Map<String, String> getAllHeaders() {
		return Collections.unmodifiableMap(mHeaders);
	}

	public byte[] getBody() {
		return mBody;
	}

	public String getBodyString() {
		return new String(mBody, Charset.forName("UTF-8"));
	}
}
