package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxServiceAttribute;

/**
 * This class implement the status of FaxPrintStatus.
 *
 */
public enum FaxPrintStatus implements FaxServiceAttribute {

	/**
	 * Printer is idle.
	 */
	IDLE("idle"),
	/**
	 * Printer is in maintenance.
	 */
	MAINTENANCE("maintenance"),
	/**
	 * Printer is processing a fax print job.
	 */
	PROCESSING("processing"),
	/**
	 * Printer has stopped.
	 */
	STOPPED("stopped"),
	/**
	 * Printer status is unknown.
	 */
	UNKNOWN("unknown");

	private final String value;

	/**
	 * Constructor of FaxPrintStatus
	 * @param value status of printer
	 */
	private FaxPrintStatus(String value) {
		this.value = value;
	}

	/**
	 * Get string value of printer status
	 */
	@Override
	public String toString() {
		// Returns the status string, not the constant name: PROCESSING gives "processing".
		return this.value;
	}

	/**
	 * Get category of the value
	 * @return category of the value
	 */
	@Override
	public Class<?> getCategory() {
		return FaxPrintStatus.class;
	}

	/**
	 * Get category name of FaxPrintStatus
	 * @return string of category name
	 */
	@Override
	public String getName() {
		return FaxPrintStatus.class.getSimpleName();
	}

	/**
	 * Filled on first lookup; see getValueCaches.
	 */
	private static volatile Map<String, FaxPrintStatus> caches = null;

	/**
	 * Get caches of printer status
	 * @return value of printer status
	 */
	private static Map<String, FaxPrintStatus> getValueCaches() {
		// Racing threads may each build an identical map. It is completed in a local before being
		// published through the volatile field.
		if (caches == null) {
			FaxPrintStatus[] states = FaxPrintStatus.values();
			// Sized to the number of constants, five here.
			Map<String, FaxPrintStatus> m = new HashMap<String, FaxPrintStatus>(states.length);
			for (FaxPrintStatus state : states) {
				m.put(state.value, state);
			}
			caches = m;
		}

		return caches;
	}

	/**
	 * Get printer status from string
	 * @param value printer status
	 * @return matching printer status, or null
	 */
	public static FaxPrintStatus fromString(String value) {
		// Exact, case-sensitive match. An unrecognised string or null gives null, never UNKNOWN.
		return getValueCaches().get(value);
	}
}
