/*
 * Small replacement of the device maker's REST client (outside code), written from the project's callers.
 */
package jp.co.velralio.ssdk.sample.wrapper.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the reply body classes: typed reads of a decoded JSON object. A missing or mistyped
 * member reads as null.
 */
public abstract class Element {

	protected final Map<String, Object> mValues;

	protected Element(Map<String, Object> values) {
		mValues = values == null ? new HashMap<String, Object>() : values;
	}

	protected String getStringValue(String key) {
		Object value = mValues.get(key);
		return value == null ? null : value.toString();
	}

	protected Boolean getBooleanValue(String key) {
		Object value = mValues.get(key);
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		return value instanceof String ? Boolean.valueOf((String) value) : null;
	}

	protected Integer getIntegerValue(String key) {
		Object value = mValues.get(key);
		if (value instanceof Number) {
			return Integer.valueOf(((Number) value).intValue());
		}
		try {
			return value instanceof String ? Integer.valueOf((String) value) : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	protected Map<String, Object> getObjectValue(String key) {
		Object value = mValues.get(key);
		return value instanceof Map ? (Map<String, Object>) value : null;
	}

	@SuppressWarnings("unchecked")
	protected List<Object> getArrayValue(String key) {
		Object value = mValues.get(key);
		return value instanceof List ? (List<Object>) value : null;
	}

	protected List<String> getStringList(String key) {
		List<Object> array = getArrayValue(key);
		if (array == null) {
			return null;
		}
		List<String> list = new ArrayList<String>();
		for (Object value : array) {
			list.add(value == null ? null : value.toString());
		}
		return list;
	}

	protected List<Boolean> getBooleanList(String key) {
		List<Object> array = getArrayValue(key);
		if (array == null) {
			return null;
		}
		List<Boolean> list = new ArrayList<Boolean>();
		for (Object value : array) {
			list.add(value instanceof Boolean ? (Boolean) value : Boolean.valueOf(String.valueOf(value)));
		}
		return list;
	}
}
