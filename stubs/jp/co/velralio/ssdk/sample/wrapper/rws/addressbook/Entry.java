/*
 * Small replacement of the device maker's REST client (outside code), written from the project's callers.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.addressbook;

import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;

/**
 * One address book entry: {entryId, registrationNumber, name, keyDisplay, lockOut, selectLine,
 * entryKind[], faxData{faxNumber}}.
 */
public class Entry extends Element {

	public Entry(Map<String, Object> values) {
		super(values);
	}

	public String getEntryId() {
		return getStringValue("entryId");
	}

	public Integer getRegistrationNumber() {
		return getIntegerValue("registrationNumber");
	}

	public String getName() {
		return getStringValue("name");
	}

	public String getKeyDisplay() {
		return getStringValue("keyDisplay");
	}

	public boolean getLockOut() {
		return Boolean.TRUE.equals(getBooleanValue("lockOut"));
	}

	public String getSelectLine() {
		return getStringValue("selectLine");
	}

	public List<String> getEntryKind() {
		return getStringList("entryKind");
	}

	public FaxData getFaxData() {
		Map<String, Object> map = getObjectValue("faxData");
		return map == null ? null : new FaxData(map);
	}

	public static class FaxData extends Element {
		public FaxData(Map<String, Object> values) {
			super(values);
		}

		public String getFaxNumber() {
			return getStringValue("faxNumber");
		}
	}
}
