/*
 * Small replacement of the device maker's REST client (outside code), written from the project's callers.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.fax;

import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.ArrayElement;
import jp.co.velralio.ssdk.sample.wrapper.common.Element;
import jp.co.velralio.ssdk.sample.wrapper.common.StatusDetailElement;

/**
 * A job's status, from getJobStatus or from the "data" of a job event:
 * {jobId, jobStatus, jobStatusReasons[{jobStatusReason, severity}], jobStatusDetails[{message,
 * additionalInfo[]}], restrictionPanelId[], scanningInfo{jobStatus, scannedCount}}.
 * Every member but jobId may be missing (null).
 */
public class GetJobStatusResponseBody extends Element {

	public GetJobStatusResponseBody(Map<String, Object> values) {
		super(values);
	}

	public String getJobId() {
		return getStringValue("jobId");
	}

	public String getJobStatus() {
		return getStringValue("jobStatus");
	}

	public JobStatusReasonsArray getJobStatusReasons() {
		List<Object> array = getArrayValue("jobStatusReasons");
		return array == null ? null : new JobStatusReasonsArray(array);
	}

	public JobStatusDetailsArray getJobStatusDetails() {
		List<Object> array = getArrayValue("jobStatusDetails");
		return array == null ? null : new JobStatusDetailsArray(array);
	}

	public List<String> getRestrictionPanelId() {
		return getStringList("restrictionPanelId");
	}

	public ScanningInfo getScanningInfo() {
		Map<String, Object> map = getObjectValue("scanningInfo");
		return map == null ? null : new ScanningInfo(map);
	}

	public static class JobStatusReasons extends Element {
		public JobStatusReasons(Map<String, Object> values) {
			super(values);
		}

		public String getJobStatusReason() {
			return getStringValue("jobStatusReason");
		}

		public String getSeverity() {
			return getStringValue("severity");
		}
	}

	public static class JobStatusReasonsArray extends ArrayElement<JobStatusReasons> {
		public JobStatusReasonsArray(List<Object> values) {
			super(values);
		}

		@Override
		protected JobStatusReasons createElement(Map<String, Object> values) {
			return new JobStatusReasons(values);
		}
	}

	public static class JobStatusDetailsArray extends ArrayElement<StatusDetailElement> {
		public JobStatusDetailsArray(List<Object> values) {
			super(values);
		}

		@Override
		protected StatusDetailElement createElement(Map<String, Object> values) {
			return new StatusDetailElement(values);
		}
	}

	/**
	 * The scanning state: {jobStatus, scannedCount}.
	 */
	public static class ScanningInfo extends Element {
		public ScanningInfo(Map<String, Object> values) {
			super(values);
		}

		public String getJobStatus() {
			return getStringValue("jobStatus");
		}

		public Integer getScannedCount() {
			return getIntegerValue("scannedCount");
		}
	}
}
