/*
 * Small replacement of the device maker's REST client (outside code), written from the project's callers.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.addressbook;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;

/**
 * Reply of getStatus: {generationNum, allChangeNum}.
 */
public class GetStatusResponseBody extends Element {

	public GetStatusResponseBody(Map<String, Object> values) {
		super(values);
	}

	public String getGenerationNum() {
		return getStringValue("generationNum");
	}

	public String getAllChangeNum() {
		return getStringValue("allChangeNum");
	}
}
