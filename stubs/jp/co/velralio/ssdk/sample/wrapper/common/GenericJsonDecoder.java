/*
 * Small replacement of the device maker's REST client (outside code), written from the project's callers.
 */
package jp.co.velralio.ssdk.sample.wrapper.common;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Decodes JSON text with org.json into plain Java values: objects become LinkedHashMap (a
 * HashMap), arrays ArrayList, numbers BigDecimal; strings, booleans and null stay as they are.
 */
public class GenericJsonDecoder {

	private GenericJsonDecoder() {
	}

	/**
	 * @return the decoded object, or null when the text is not a JSON object
	 */
	public static Map<String, Object> decodeToMap(String json) {
		if (json == null) {
			return null;
		}
		try {
			return toMap(new JSONObject(json));
		} catch (JSONException e) {
			return null;
		}
	}

	private static Map<String, Object> toMap(JSONObject object) throws JSONException {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		Iterator<String> keys = object.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, toValue(object.get(key)));
		}
		return map;
	}

	private static Object toValue(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			return toMap((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			List<Object> list = new ArrayList<Object>(array.length());
			for (int i = 0; i < array.length(); i++) {
				list.add(toValue(array.get(i)));
			}
			return list;
		}
		if (value instanceof Number) {
			return new BigDecimal(value.toString());
		}
		if (value == JSONObject.NULL) {
			return null;
		}
		return value;
	}
}
