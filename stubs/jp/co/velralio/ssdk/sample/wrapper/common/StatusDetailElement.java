/*
 * Small replacement of the device maker's REST client (outside code), written from the project's callers.
 */
package jp.co.velralio.ssdk.sample.wrapper.common;

import java.util.List;
import java.util.Map;

/**
 * One status detail: {message, additionalInfo[{id, stringValue}]}.
 */
public class StatusDetailElement extends Element {

	public StatusDetailElement(Map<String, Object> values) {
		super(values);
	}

	public String getMessage() {
		return getStringValue("message");
	}

	/**
	 * @return the additional info, or null when there is none
	 */
	public ErrorResponseBody.AdditionalInfoArray getAdditionalInfo() {
		List<Object> array = getArrayValue("additionalInfo");
		return array == null ? null : new ErrorResponseBody.AdditionalInfoArray(array);
	}
}
