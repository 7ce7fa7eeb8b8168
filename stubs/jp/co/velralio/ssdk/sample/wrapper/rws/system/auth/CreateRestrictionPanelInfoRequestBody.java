/*
 * Small replacement of the device maker's REST client (outside code), written from the project's callers.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.system.auth;

import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.RequestBody;
import jp.co.velralio.ssdk.sample.wrapper.json.EncodedException;
import jp.co.velralio.ssdk.sample.wrapper.json.JsonUtils;

/**
 * Body of createRestrictionPanelInfo: {applicationType, restrictionPanelId}.
 */
public class CreateRestrictionPanelInfoRequestBody extends RequestBody {

	private final Map<String, Object> mValues = new LinkedHashMap<String, Object>();

	public CreateRestrictionPanelInfoRequestBody() {
	}

	public void setApplicationType(String applicationType) {
		mValues.put("applicationType", applicationType);
	}

	public void setRestrictionPanelId(String restrictionPanelId) {
		mValues.put("restrictionPanelId", restrictionPanelId);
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
