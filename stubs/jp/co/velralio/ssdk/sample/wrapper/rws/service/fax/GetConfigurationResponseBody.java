/*
 * Small replacement of the device maker's REST client (outside code), written from the project's callers.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.fax;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;

/**
 * Reply of getConfiguration: {resetSecretJobSettings, menuProtect, autoResetTimer, authenticationRequired, fcncShiftModeClear}; each may be missing.
 */
public class GetConfigurationResponseBody extends Element {

	public GetConfigurationResponseBody(Map<String, Object> values) {
		super(values);
	}

	public Boolean getResetSecretJobSettings() {
		return getBooleanValue("resetSecretJobSettings");
	}

	public String getMenuProtect() {
		return getStringValue("menuProtect");
	}

	public Integer getAutoResetTimer() {
		return getIntegerValue("autoResetTimer");
	}

	public Boolean getAuthenticationRequired() {
		return getBooleanValue("authenticationRequired");
	}

	public Boolean getFcncShiftModeClear() {
		return getBooleanValue("fcncShiftModeClear");
	}
}
