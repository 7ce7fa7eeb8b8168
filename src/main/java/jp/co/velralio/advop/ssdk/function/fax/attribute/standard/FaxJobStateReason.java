package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import java.util.HashMap;
import java.util.Map;

/**
 * Reason of a fax job's state. The strings are the device's job status reasons.
 */
public enum FaxJobStateReason {

	/**
	 * The scanned original waits for the preview operation.
	 */
	WAIT_FOR_ORIGINAL_PREVIEW_OPERATION("wait_for_original_preview_operation"),
	/**
	 * The job waits for the next original and a continue request.
	 */
	WAIT_FOR_NEXT_ORIGINAL_AND_CONTINUE("wait_for_next_original_and_continue"),
	/**
	 * The size of the original could not be detected.
	 */
	CANNOT_DETECT_ORIGINAL_SIZE("cannot_detect_original_size");

	private final String value;

	private FaxJobStateReason(String value) {
		this.value = value;
	}

	/**
	 * Get the device's string of the value
	 */
	@Override
	public String toString() {
		return this.value;
	}

	private static volatile Map<String, FaxJobStateReason> caches = null;

	private static Map<String, FaxJobStateReason> getValueCaches() {
		// Built once on first use and completed before being published through the volatile field.
		if (caches == null) {
			FaxJobStateReason[] values = FaxJobStateReason.values();
			Map<String, FaxJobStateReason> m = new HashMap<String, FaxJobStateReason>(values.length);
			for (FaxJobStateReason v : values) {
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
	public static FaxJobStateReason fromString(String value) {
		// Exact, case-sensitive match; unknown strings and null give null, never a default.
		return getValueCaches().get(value);
	}
}
