/*
 * Small replacement of the device maker's REST client (outside code), written from the project's callers.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.fax;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;

/**
 * Reply of getCapability: {jobSettingCapability{...}}.
 */
public class GetCapabilityResponseBody extends Element {

	public GetCapabilityResponseBody(Map<String, Object> values) {
		super(values);
	}

	public Capability getJobSettingCapability() {
		Map<String, Object> map = getObjectValue("jobSettingCapability");
		return map == null ? null : new Capability(map);
	}
}
