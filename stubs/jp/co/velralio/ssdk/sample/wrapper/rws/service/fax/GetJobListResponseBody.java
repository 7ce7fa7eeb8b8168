/*
 * Small replacement of the device maker's REST client (outside code), written from the project's callers.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.fax;

import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.ArrayElement;
import jp.co.velralio.ssdk.sample.wrapper.common.Element;

/**
 * Reply of getJobList: {jobList[{jobId, jobStatus}]}, newest job first.
 */
public class GetJobListResponseBody extends Element {

	public GetJobListResponseBody(Map<String, Object> values) {
		super(values);
	}

	private JobInfoArray mJobs = new JobInfoArray(getArrayValue("jobList"));

	public int size() {
		return mJobs.size();
	}

	public JobInfo get(int index) {
		return mJobs.get(index);
	}

	private static class JobInfoArray extends ArrayElement<JobInfo> {
		JobInfoArray(List<Object> values) {
			super(values);
		}

		@Override
		protected JobInfo createElement(Map<String, Object> values) {
			return new JobInfo(values);
		}
	}
}
