/*
 * Small replacement of the device maker's REST client (outside code), written from the project's callers.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.addressbook;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;

/**
 * Reply of getStartupInfo: {tagList{tags[]}, entryList{...}, status{...}}.
 */
public class GetStartUpAddResponseBody extends Element {

	public GetStartUpAddResponseBody(Map<String, Object> values) {
		super(values);
	}

	public GetTagListResponseBody getTagList() {
		return new GetTagListResponseBody(getObjectValue("tagList"));
	}

	public GetEntryListResponseBody getEntryList() {
		return new GetEntryListResponseBody(getObjectValue("entryList"));
	}

	public GetStatusResponseBody getStatus() {
		return new GetStatusResponseBody(getObjectValue("status"));
	}
}
