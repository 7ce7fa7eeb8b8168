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
 * Body of updateJobStatus: {jobStatus, validateOnly, jobSetting{...}}.
 */
public class UpdateJobStatusRequestBody extends RequestBody {

	private final Map<String, Object> mValues = new LinkedHashMap<String, Object>();
	private final JobSetting mJobSetting = new JobSetting();

	public UpdateJobStatusRequestBody() {
	}

	public void setJobStatus(String jobStatus) {
		mValues.put("jobStatus", jobStatus);
	}

	public void setValidateOnly(boolean validateOnly) {
		mValues.put("validateOnly", Boolean.valueOf(validateOnly));
	}

	public JobSetting getJobSetting() {
		return mJobSetting;
	}

	@Override
	public String toEntityString() {
		Map<String, Object> map = JobSetting.dropNulls(mValues);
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
