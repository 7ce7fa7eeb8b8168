/*
 * Small replacement of the device maker's REST client (outside code), written from the project's callers.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.addressbook;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;

/**
 * Reply of getEntryList: {entryNum (total), acquiredNumber (this page), entriesData[]}.
 */
public class GetEntryListResponseBody extends Element {

	public GetEntryListResponseBody(Map<String, Object> values) {
		super(values);
	}

	public int getEntryNum() {
		Integer num = getIntegerValue("entryNum");
		return num == null ? 0 : num.intValue();
	}

	public int getAcquiredNumber() {
		Integer num = getIntegerValue("acquiredNumber");
		return num == null ? 0 : num.intValue();
	}

	public EntryArray getEntriesData() {
		return new EntryArray(getArrayValue("entriesData"));
	}
}
