package jp.co.velralio.advop.ssdk.function.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Converts the values of the device's capability replies to plain Java values.
 */
public final class Conversions {

	private Conversions() {
	}

	/**
	 * Copies a reply list into a new list.
	 * @param values reply list, may be null
	 * @return a new list with the same values in the same order, or null for null
	 */
	public static <T> List<T> getList(Iterable<T> values) {
		if (values == null) {
			return null;
		}
		List<T> list = new ArrayList<T>();
		for (T value : values) {
			list.add(value);
		}
		return list;
	}

	/**
	 * @param value reply value, may be null
	 * @param defaultValue value used for null
	 * @return the value, or defaultValue when it is null
	 */
	public static boolean getBooleanValue(Boolean value, boolean defaultValue) {
		return (value != null) ? value.booleanValue() : defaultValue;
	}

	/**
	 * @param value reply value, may be null
	 * @param defaultValue value used for null
	 * @return the value, or defaultValue when it is null
	 */
	public static int getIntValue(Integer value, int defaultValue) {
		return (value != null) ? value.intValue() : defaultValue;
	}
}
