/*
 * Small replacement of the device maker's REST client (outside code), written from the project's callers.
 */
package jp.co.velralio.ssdk.sample.wrapper.common;

import java.util.List;
import java.util.Map;

/**
 * The body of a 4xx or 5xx reply:
 * {errors[{messageId, message}], messageDetails[{message, additionalInfo[{id, stringValue}]}],
 * restrictionPanelId[]}. The two arrays are empty (never null) when missing.
 */
public class ErrorResponseBody extends Element {

	public ErrorResponseBody(Map<String, Object> values) {
		super(values);
	}

	public ErrorsArray getErrors() {
		return new ErrorsArray(getArrayValue("errors"));
	}

	public MessageDetailsArray getMessageDetails() {
		return new MessageDetailsArray(getArrayValue("messageDetails"));
	}

	/**
	 * @return the restriction panel ids of a 401 reply, or null
	 */
	public List<String> getRestrictionPanelId() {
		return getStringList("restrictionPanelId");
	}

	public static class Errors extends Element {
		public Errors(Map<String, Object> values) {
			super(values);
		}

		public String getMessageId() {
			return getStringValue("messageId");
		}

		public String getMessage() {
			return getStringValue("message");
		}
	}

	public static class ErrorsArray extends ArrayElement<Errors> {
		public ErrorsArray(List<Object> values) {
			super(values);
		}

		@Override
		protected Errors createElement(Map<String, Object> values) {
			return new Errors(values);
		}
	}

	public static class MessageDetails extends Element {
		public MessageDetails(Map<String, Object> values) {
			super(values);
		}

		public String getMessage() {
			return getStringValue("message");
		}

		/**
		 * @return the additional info, or null when there is none
		 */
		public AdditionalInfoArray getAdditionalInfo() {
			List<Object> array = getArrayValue("additionalInfo");
			return array == null ? null : new AdditionalInfoArray(array);
		}
	}

	public static class MessageDetailsArray extends ArrayElement<MessageDetails> {
		public MessageDetailsArray(List<Object> values) {
			super(values);
		}

		@Override
		protected MessageDetails createElement(Map<String, Object> values) {
			return new MessageDetails(values);
		}
	}

	public static class AdditionalInfo extends Element {
		public AdditionalInfo(Map<String, Object> values) {
			super(values);
		}

		public String getId() {
			return getStringValue("id");
		}

		public String getStringValue() {
			return getStringValue("stringValue");
		}
	}

	public static class AdditionalInfoArray extends ArrayElement<AdditionalInfo> {
		public AdditionalInfoArray(List<Object> values) {
			super(values);
		}

		@Override
		protected AdditionalInfo createElement(Map<String, Object> values) {
			return new AdditionalInfo(values);
		}
	}
}
