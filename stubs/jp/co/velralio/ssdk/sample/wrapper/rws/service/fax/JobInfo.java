/*
 * Small replacement of the device maker's REST client (outside code), written from the project's callers.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.fax;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;

/**
 * One job of the job list: {jobId, jobStatus}.
 */
public class JobInfo extends Element {

	public JobInfo(Map<String, Object> values) {
		super(values);
	}

	public String getJobId() {
		return getStringValue("jobId");
	}

	public String getJobStatus() {
		return getStringValue("jobStatus");
	}
}
