/*
 * Small replacement of the device maker's REST client (outside code), written from the project's callers.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.addressbook;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;

/**
 * One address book tag (index key): {tagId, keyDisplay}.
 */
public class Tag extends Element {

	public Tag(Map<String, Object> values) {
		super(values);
	}

	public int getTagId() {
		Integer id = getIntegerValue("tagId");
		return id == null ? 0 : id.intValue();
	}

	public String getKeyDisplay() {
		return getStringValue("keyDisplay");
	}
}
