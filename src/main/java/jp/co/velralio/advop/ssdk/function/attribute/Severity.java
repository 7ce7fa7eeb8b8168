package jp.co.velralio.advop.ssdk.function.attribute;

import java.util.HashMap;
import java.util.Map;

/**
 * Severity of a status reason reported by the device.
 */
public enum Severity {

	/**
	 * The reason is only reported.
	 */
	REPORT("report"),
	/**
	 * The reason is a warning.
	 */
	WARNING("warning"),
	/**
	 * The reason is an error.
	 */
	ERROR("error");

	private final String value;

	private Severity(String value) {
		this.value = value;
	}

	/**
	 * Get the device string of the severity
	 */
	@Override
	public String toString() {
		return this.value;
	}

	/**
	 * Filled on first lookup; see getValueCaches.
	 */
	private static volatile Map<String, Severity> caches = null;

	private static Map<String, Severity> getValueCaches() {
		if (caches == null) {
			Severity[] severities = Severity.values();
			Map<String, Severity> m = new HashMap<String, Severity>(severities.length);
			for (Severity severity : severities) {
				m.put(severity.value, severity);
			}
			caches = m;
		}
		return caches;
	}

	/**
	 * Get the severity from the device string
	 * @param value device string
	 * @return matching severity, or null
	 */
	public static Severity fromString(String value) {
		return getValueCaches().get(value);
	}
}
