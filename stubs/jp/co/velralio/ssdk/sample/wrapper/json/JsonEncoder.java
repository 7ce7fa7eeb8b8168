/*
 * Small replacement of the device maker's REST client (outside code), written from the project's callers.
 */
package jp.co.velralio.ssdk.sample.wrapper.json;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Encodes Map, Collection, String, Boolean, numbers and null to JSON text with org.json. Map keys
 * keep their order. Any other type throws EncodedException.
 */
public class JsonEncoder {

	JsonEncoder() {
	}

	public String encode(Object value) throws EncodedException {
		Object json = toJson(value);
		if (json instanceof JSONObject || json instanceof JSONArray) {
			return json.toString();
		}
		if (json instanceof String) {
			return JSONObject.quote((String) json);
		}
		return String.valueOf(json);
	}

	private Object toJson(Object value) throws EncodedException {
		try {
			if (value == null) {
				return JSONObject.NULL;
			}
			if (value instanceof Map) {
				JSONObject object = new JSONObject();
				for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
					object.put(String.valueOf(entry.getKey()), toJson(entry.getValue()));
				}
				return object;
			}
			if (value instanceof Collection) {
				JSONArray array = new JSONArray();
				for (Object item : (Collection<?>) value) {
					array.put(toJson(item));
				}
				return array;
			}
			if (value instanceof BigDecimal) {
				// Written as a plain number, never in exponent form.
				return new PlainNumber((BigDecimal) value);
			}
			if (value instanceof String || value instanceof Boolean || value instanceof Integer
					|| value instanceof Long || value instanceof Short || value instanceof Byte) {
				return value;
			}
			if (value instanceof Double || value instanceof Float) {
				return new PlainNumber(new BigDecimal(value.toString()));
			}
		} catch (JSONException e) {
			throw new EncodedException(e.getMessage());
		}
		throw new EncodedException("unsupported type: " + value.getClass().getName());
	}

	/**
	 * A number that org.json writes with toString(), which is the plain form here.
	 */
	private static final class PlainNumber extends Number {
		private static final long serialVersionUID = 1L;
		private final BigDecimal mValue;

		PlainNumber(BigDecimal value) {
			mValue = value;
		}

		@Override
		public int intValue() {
			return mValue.intValue();
		}

		@Override
		public long longValue() {
			return mValue.longValue();
		}

		@Override
		public float floatValue() {
			return mValue.floatValue();
		}

		@Override
		public double doubleValue() {
			return mValue.doubleValue();
		}

		@Override
		public String toString() {
			return mValue.toPlainString();
		}
	}
}
