/*
 * Small replacement of the device maker's REST client (outside code), written from the project's callers.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.fax;

import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.RequestBody;
import jp.co.velralio.ssdk.sample.wrapper.json.EncodedException;
import jp.co.velralio.ssdk.sample.wrapper.json.JsonUtils;

/**
 * Body of postAuthDeviceDispInfo: {deviceDisp}.
 */
public class PostAuthDeviceDispInfoRequestBody extends RequestBody {

	private final Map<String, Object> mValues = new LinkedHashMap<String, Object>();

	public PostAuthDeviceDispInfoRequestBody() {
	}

	public void setDeviceDisp(boolean deviceDisp) {
		mValues.put("deviceDisp", Boolean.valueOf(deviceDisp));
	}

	@Override
	public String toEntityString() {
		try {
			return JsonUtils.getEncoder().encode(mValues);
		} catch (EncodedException e) {
			return "{}";
		}
	}
}
