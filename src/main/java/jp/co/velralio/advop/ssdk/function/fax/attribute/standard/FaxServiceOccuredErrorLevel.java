package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxServiceAttribute;

/**
 * Level of the error that occurred in the fax service. The strings are the device's
 * values; a level the library does not know gives null.
 */
public enum FaxServiceOccuredErrorLevel implements FaxServiceAttribute {

	/**
	 * An error occurred.
	 */
	ERROR("error"),
	/**
	 * A fatal error occurred.
	 */
	FATAL_ERROR("fatal_error");

	private final String value;

	private FaxServiceOccuredErrorLevel(String value) {
		this.value = value;
	}

	/**
	 * Get the device's string of the value
	 */
	@Override
	public String toString() {
		return this.value;
	}

	@Override
	public Class<?> getCategory() {
		return FaxServiceOccuredErrorLevel.class;
	}

	@Override
	public String getName() {
		return FaxServiceOccuredErrorLevel.class.getSimpleName();
	}

	private static volatile Map<String, FaxServiceOccuredErrorLevel> caches = null;

	private static Map<String, FaxServiceOccuredErrorLevel> getValueCaches() {
		// Built once on first use and completed before being published through the volatile field.
		if (caches == null) {
			FaxServiceOccuredErrorLevel[] values = FaxServiceOccuredErrorLevel.values();
			Map<String, FaxServiceOccuredErrorLevel> m = new HashMap<String, FaxServiceOccuredErrorLevel>(values.length);
			for (FaxServiceOccuredErrorLevel v : values) {
				m.put(v.value, v);
			}
			caches = m;
		}
		return caches;
	}

	/**
	 * Get the value from the device's string
	 * @param value the device's string
	 * @return matching value, or null for an unknown string or null
	 */
	public static FaxServiceOccuredErrorLevel fromString(String value) {
		// Exact, case-sensitive match; unknown strings and null give null, never a default.
		return getValueCaches().get(value);
	}
}
