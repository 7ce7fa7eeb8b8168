/*
 * Small replacement of the device maker's REST client (outside code), written from the project's callers.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.addressbook;

import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.ArrayElement;

/**
 * The address book tags.
 */
public class TagArray extends ArrayElement<Tag> {

	public TagArray(List<Object> values) {
		super(values);
	}

	@Override
	protected Tag createElement(Map<String, Object> values) {
		return new Tag(values);
	}
}
