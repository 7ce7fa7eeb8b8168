/*
 * Small replacement of the device maker's REST client (outside code), written from the project's callers.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.property;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;

/**
 * Device information: {deviceDescription{destination, paperSizeType}}.
 */
public class GetDeviceInfoResponseBody extends Element {

	public GetDeviceInfoResponseBody(Map<String, Object> values) {
		super(values);
	}

	public DeviceDescription getDeviceDescription() {
		Map<String, Object> map = getObjectValue("deviceDescription");
		return map == null ? null : new DeviceDescription(map);
	}

	public static class DeviceDescription extends Element {
		public DeviceDescription(Map<String, Object> values) {
			super(values);
		}

		public String getDestination() {
			return getStringValue("destination");
		}

		public String getPaperSizeType() {
			return getStringValue("paperSizeType");
		}
	}
}
