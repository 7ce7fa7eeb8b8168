package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxServiceAttribute;

/**
 * State of the fax service. The strings are the device's fax status values, the same
 * vocabulary as FaxPrintStatus.
 */
public enum FaxServiceState implements FaxServiceAttribute {

	/**
	 * The fax service is idle.
	 */
	IDLE("idle"),
	/**
	 * The fax service is processing a job.
	 */
	PROCESSING("processing"),
	/**
	 * The fax service is in maintenance.
	 */
	MAINTENANCE("maintenance"),
	/**
	 * The fax service has stopped.
	 */
	STOPPED("stopped"),
	/**
	 * The state is unknown.
	 */
	UNKNOWN("unknown");

	private final String value;

	private FaxServiceState(String value) {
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
		return FaxServiceState.class;
	}

	@Override
	public String getName() {
		return FaxServiceState.class.getSimpleName();
	}

	private static volatile Map<String, FaxServiceState> caches = null;

	private static Map<String, FaxServiceState> getValueCaches() {
		// Built once on first use and completed before being published through the volatile field.
		if (caches == null) {
			FaxServiceState[] values = FaxServiceState.values();
			Map<String, FaxServiceState> m = new HashMap<String, FaxServiceState>(values.length);
			for (FaxServiceState v : values) {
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
	public static FaxServiceState fromString(String value) {
		// Exact, case-sensitive match; unknown strings and null give null, never a default.
		return getValueCaches().get(value);
	}
}
