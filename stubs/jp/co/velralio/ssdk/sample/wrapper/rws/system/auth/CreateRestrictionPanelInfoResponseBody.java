/*
 * Small replacement of the device maker's REST client (outside code), written from the project's callers.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.system.auth;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;

/**
 * Reply of createRestrictionPanelInfo: {restrictionPanelInfo}.
 */
public class CreateRestrictionPanelInfoResponseBody extends Element {

	public CreateRestrictionPanelInfoResponseBody(Map<String, Object> values) {
		super(values);
	}

	public String getRestrictionPanelInfo() {
		return getStringValue("restrictionPanelInfo");
	}
}
