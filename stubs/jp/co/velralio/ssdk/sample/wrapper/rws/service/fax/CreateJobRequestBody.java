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
 * Body of createJob: {validateOnly, soundBeepOnGWOwner, jobSetting{...}}.
 */
public class CreateJobRequestBody extends RequestBody {

	private final Map<String, Object> mValues = new LinkedHashMap<String, Object>();
	private final JobSetting mJobSetting = new JobSetting();

	public CreateJobRequestBody() {
	}

	public void setValidateOnly(boolean validateOnly) {
		mValues.put("validateOnly", Boolean.valueOf(validateOnly));
	}

	public void setSoundBeepOnGWOwner(boolean soundBeepOnGWOwner) {
		mValues.put("soundBeepOnGWOwner", Boolean.valueOf(soundBeepOnGWOwner));
	}

	public JobSetting getJobSetting() {
		return mJobSetting;
	}

	@Override
	public String toEntityString() {
		Map<String, Object> map = new LinkedHashMap<String, Object>(mValues);
		Map<String, Object> setting = mJobSetting.toMap();
		if (setting != null) {
			map.put("jobSetting", setting);
		}
		try {
			return JsonUtils.getEncoder().encode(map);
		} catch (EncodedException e) {
			return "{}";
		}
	}
}
