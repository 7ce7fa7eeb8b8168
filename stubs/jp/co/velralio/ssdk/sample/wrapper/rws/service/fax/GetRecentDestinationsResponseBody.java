/*
 * Small replacement of the device maker's REST client (outside code), written from the project's callers.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.fax;

import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.ArrayElement;
import jp.co.velralio.ssdk.sample.wrapper.common.Element;

/**
 * Reply of getRecentDestinations: {recentDestinationsLists[{time, fax{faxNumber, line}}]}, newest first.
 */
public class GetRecentDestinationsResponseBody extends Element {

	public GetRecentDestinationsResponseBody(Map<String, Object> values) {
		super(values);
	}

	public RecentDestinationsList getRecentDestinationsLists() {
		List<Object> array = getArrayValue("recentDestinationsLists");
		return array == null ? null : new RecentDestinationsList(array);
	}

	public static class RecentDestinationsList extends ArrayElement<RecentDestination> {
		public RecentDestinationsList(List<Object> values) {
			super(values);
		}

		@Override
		protected RecentDestination createElement(Map<String, Object> values) {
			return new RecentDestination(values);
		}
	}

	public static class RecentDestination extends Element {
		public RecentDestination(Map<String, Object> values) {
			super(values);
		}

		/**
		 * @return the time of sending (RFC 3339)
		 */
		public String getTime() {
			return getStringValue("time");
		}

		public Fax getFax() {
			Map<String, Object> map = getObjectValue("fax");
			return map == null ? null : new Fax(map);
		}
	}

	public static class Fax extends Element {
		public Fax(Map<String, Object> values) {
			super(values);
		}

		public String getFaxNumber() {
			return getStringValue("faxNumber");
		}

		public String getLine() {
			return getStringValue("line");
		}
	}
}
