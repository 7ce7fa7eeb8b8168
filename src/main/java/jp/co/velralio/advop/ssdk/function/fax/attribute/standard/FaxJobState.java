package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxJobAttribute;

/**
 * State of a fax job. The strings are the device's job status values; toString is also
 * sent back to the device to cancel, continue or end a job. FaxJob has one listener method per
 * constant.
 */
public enum FaxJobState implements FaxJobAttribute {

	/**
	 * The job waits to be processed.
	 */
	PENDING("pending"),
	/**
	 * The job is being processed.
	 */
	PROCESSING("processing"),
	/**
	 * The job has stopped and waits for an operation (see FaxJobStateReasons).
	 */
	PROCESSING_STOPPED("processing_stopped"),
	/**
	 * The job has completed.
	 */
	COMPLETED("completed"),
	/**
	 * The job was canceled.
	 */
	CANCELED("canceled"),
	/**
	 * The job was aborted by the device.
	 */
	ABORTED("aborted");

	private final String value;

	private FaxJobState(String value) {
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
		return FaxJobState.class;
	}

	@Override
	public String getName() {
		return FaxJobState.class.getSimpleName();
	}

	private static volatile Map<String, FaxJobState> caches = null;

	private static Map<String, FaxJobState> getValueCaches() {
		// Built once on first use and completed before being published through the volatile field.
		if (caches == null) {
			FaxJobState[] values = FaxJobState.values();
			Map<String, FaxJobState> m = new HashMap<String, FaxJobState>(values.length);
			for (FaxJobState v : values) {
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
	public static FaxJobState fromString(String value) {
		// Exact, case-sensitive match; unknown strings and null give null, never a default.
		return getValueCaches().get(value);
	}
}
