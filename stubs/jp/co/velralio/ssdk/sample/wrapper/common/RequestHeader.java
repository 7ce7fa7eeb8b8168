/*
 * Small replacement of the device maker's REST client (outside code), written from the project's callers.
 */
package jp.co.velralio.ssdk.sample.wrapper.common;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Request headers; a second put of a name replaces its value.
 */
public class RequestHeader {

	private final Map<String, String> mHeaders = new LinkedHashMap<String, String>();

	public RequestHeader() {
	}

	public void put(String name, String value) {
		mHeaders.put(name, value);
	}

	public Map<String, String> getHeaders() {
		return mHeaders;
	}
}
