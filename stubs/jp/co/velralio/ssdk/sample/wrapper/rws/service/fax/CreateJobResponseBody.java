/*
 * Small replacement of the device maker's REST client (outside code), written from the project's callers.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.fax;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.Element;

/**
 * Reply of createJob: {jobId}.
 */
public class CreateJobResponseBody extends Element {

	public CreateJobResponseBody(Map<String, Object> values) {
		super(values);
	}

	public String getJobId() {
		return getStringValue("jobId");
	}
}
