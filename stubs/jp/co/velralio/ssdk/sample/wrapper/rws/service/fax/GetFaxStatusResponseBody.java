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
 * The fax service status, from getFaxStatus or from the "data" of an app-state event:
 * {faxStatus, faxStatusReasons[{faxStatusReason, severity}], faxStatusDetails[{message,
 * additionalInfo[]}], remainingMemory, occuredErrorLevel, faxPrintStatus,
 * faxPrintStatusReasons[{faxPrintStatusReason, severity}]}. Every member may be missing (null).
 */
public class GetFaxStatusResponseBody extends Element {

	public GetFaxStatusResponseBody(Map<String, Object> values) {
		super(values);
	}

	public String getFaxStatus() {
		return getStringValue("faxStatus");
	}

	public FaxStatusReasonsArray getFaxStatusReasons() {
		List<Object> array = getArrayValue("faxStatusReasons");
		return array == null ? null : new FaxStatusReasonsArray(array);
	}

	public FaxStatusDetailsArray getFaxStatusDetails() {
		List<Object> array = getArrayValue("faxStatusDetails");
		return array == null ? null : new FaxStatusDetailsArray(array);
	}

	public Integer getRemainingMemory() {
		return getIntegerValue("remainingMemory");
	}

	public String getOccuredErrorLevel() {
		return getStringValue("occuredErrorLevel");
	}

	public String getFaxPrintStatus() {
		return getStringValue("faxPrintStatus");
	}

	public FaxPrintStatusReasonsArray getFaxPrintStatusReasons() {
		List<Object> array = getArrayValue("faxPrintStatusReasons");
		return array == null ? null : new FaxPrintStatusReasonsArray(array);
	}

	public static class FaxStatusReasons extends Element {
		public FaxStatusReasons(Map<String, Object> values) {
			super(values);
		}

		public String getFaxStatusReason() {
			return getStringValue("faxStatusReason");
		}

		public String getSeverity() {
			return getStringValue("severity");
		}
	}

	public static class FaxStatusReasonsArray extends ArrayElement<FaxStatusReasons> {
		public FaxStatusReasonsArray(List<Object> values) {
			super(values);
		}

		@Override
		protected FaxStatusReasons createElement(Map<String, Object> values) {
			return new FaxStatusReasons(values);
		}
	}

	public static class FaxStatusDetailsArray extends ArrayElement<StatusDetailElement> {
		public FaxStatusDetailsArray(List<Object> values) {
			super(values);
		}

		@Override
		protected StatusDetailElement createElement(Map<String, Object> values) {
			return new StatusDetailElement(values);
		}
	}

	public static class FaxPrintStatusReasons extends Element {
		public FaxPrintStatusReasons(Map<String, Object> values) {
			super(values);
		}

		public String getFaxPrintStatusReason() {
			return getStringValue("faxPrintStatusReason");
		}

		public String getSeverity() {
			return getStringValue("severity");
		}
	}

	public static class FaxPrintStatusReasonsArray extends ArrayElement<FaxPrintStatusReasons> {
		public FaxPrintStatusReasonsArray(List<Object> values) {
			super(values);
		}

		@Override
		protected FaxPrintStatusReasons createElement(Map<String, Object> values) {
			return new FaxPrintStatusReasons(values);
		}
	}
}
