/*
 * Small replacement of the device maker's REST client (outside code), written from the project's callers.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.fax;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;

/**
 * Reply of the fax start-up info: {configuration, authRestriction, faxStatus, capability, smartSDKVersion}.
 */
public class GetStartUpInfoResponseBody extends Element {

	public GetStartUpInfoResponseBody(Map<String, Object> values) {
		super(values);
	}

	public GetConfigurationResponseBody getConfiguration() {
		Map<String, Object> map = getObjectValue("configuration");
		return map == null ? null : new GetConfigurationResponseBody(map);
	}

	public GetAuthRestrictionResponseBody getAuthRestriction() {
		Map<String, Object> map = getObjectValue("authRestriction");
		return map == null ? null : new GetAuthRestrictionResponseBody(map);
	}

	public GetFaxStatusResponseBody getFaxStatus() {
		Map<String, Object> map = getObjectValue("faxStatus");
		return map == null ? null : new GetFaxStatusResponseBody(map);
	}

	/**
	 * @return the capability reply, never null
	 */
	public GetCapabilityResponseBody getCapability() {
		return new GetCapabilityResponseBody(getObjectValue("capability"));
	}

	public String getSmartSDKVersion() {
		return getStringValue("smartSDKVersion");
	}
}
