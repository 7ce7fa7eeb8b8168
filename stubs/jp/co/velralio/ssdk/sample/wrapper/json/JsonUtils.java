/*
 * Small replacement of the device maker's REST client (outside code), written from the project's callers.
 */
package jp.co.velralio.ssdk.sample.wrapper.json;

/**
 * Entry point to the JSON encoder.
 */
public class JsonUtils {

	private static final JsonEncoder ENCODER = new JsonEncoder();

	private JsonUtils() {
	}

	public static JsonEncoder getEncoder() {
		return ENCODER;
	}
}
