/*
 * Small replacement of the device maker's REST client (outside code), written from the project's callers.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.property;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;

/**
 * Reply of the device property start-up info:
 * {deviceRoot{deviceDescription{...}}, extendedSecurityRoot{destAddressUseLimitFax}}.
 */
public class GetStartUpInfoResponseBody extends Element {

	public GetStartUpInfoResponseBody(Map<String, Object> values) {
		super(values);
	}

	public GetDeviceInfoResponseBody getDeviceRoot() {
		Map<String, Object> map = getObjectValue("deviceRoot");
		return map == null ? null : new GetDeviceInfoResponseBody(map);
	}

	/**
	 * @return the extended security settings, never null
	 */
	public ExtendedSecurity getExtendedSecurityRoot() {
		return new ExtendedSecurity(getObjectValue("extendedSecurityRoot"));
	}

	public static class ExtendedSecurity extends Element {
		public ExtendedSecurity(Map<String, Object> values) {
			super(values);
		}

		public boolean getDestAddressUseLimitFax() {
			return Boolean.TRUE.equals(getBooleanValue("destAddressUseLimitFax"));
		}
	}
}
