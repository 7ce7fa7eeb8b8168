/*
 * Small replacement of the device maker's REST client (outside code), written from the project's callers.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.addressbook;

import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;

/**
 * Reply of getGroup: {entryList[] (member entry ids), entryNumAll, entryNumAcl, entryNum}.
 */
public class GetGroupResponseBody extends Element {

	public GetGroupResponseBody(Map<String, Object> values) {
		super(values);
	}

	public List<String> getEntryList() {
		return getStringList("entryList");
	}

	public Integer getEntryNumAll() {
		return getIntegerValue("entryNumAll");
	}

	public Integer getEntryNumAcl() {
		return getIntegerValue("entryNumAcl");
	}

	public Integer getEntryNum() {
		return getIntegerValue("entryNum");
	}
}
