/*
 * Small replacement of the device maker's REST client (outside code), written from the project's callers.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.addressbook;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;

/**
 * Reply of getTagList: {tags[]}.
 */
public class GetTagListResponseBody extends Element {

	public GetTagListResponseBody(Map<String, Object> values) {
		super(values);
	}

	public TagArray getTags() {
		return new TagArray(getArrayValue("tags"));
	}
}
