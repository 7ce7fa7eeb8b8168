/*
 * Small replacement of the device maker's REST client (outside code), written from the project's callers.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.addressbook;

import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.ArrayElement;

/**
 * A page of address book entries.
 */
public class EntryArray extends ArrayElement<Entry> {

	public EntryArray(List<Object> values) {
		super(values);
	}

	@Override
	protected Entry createElement(Map<String, Object> values) {
		return new Entry(values);
	}
}
