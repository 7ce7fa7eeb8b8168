/*
 * Small replacement of the device maker's REST client (outside code), written from the project's callers.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.fax;

import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;

/**
 * Reply of getAuthRestriction: {loginPermission, loginErrorReason, restrictionPanelId[], authDeviceDispInfo}; each may be missing.
 */
public class GetAuthRestrictionResponseBody extends Element {

	public GetAuthRestrictionResponseBody(Map<String, Object> values) {
		super(values);
	}

	public Boolean getLoginPermission() {
		return getBooleanValue("loginPermission");
	}

	public String getLoginErrorReason() {
		return getStringValue("loginErrorReason");
	}

	public List<String> getRestrictionPanelId() {
		return getStringList("restrictionPanelId");
	}

	public Boolean getAuthDeviceDispInfo() {
		return getBooleanValue("authDeviceDispInfo");
	}
}
