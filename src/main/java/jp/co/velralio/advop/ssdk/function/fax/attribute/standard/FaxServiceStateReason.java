package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import java.util.HashMap;
import java.util.Map;

/**
 * Reason of the fax service's state. The strings are the device's fax status reasons;
 * they equal FaxPrintStatusReason's strings where the names meet, since the app uses both
 * toString values as the same alert reason.
 */
public enum FaxServiceStateReason {

	/**
	 * Some door or cover has been opened.
	 */
	COVER_OPEN("cover_open"),
	/**
	 * Paper has jammed.
	 */
	MEDIA_JAM("media_jam"),
	/**
	 * The mode is service call.
	 */
	MODE_SC("mode_sc"),
	/**
	 * The line is off hook.
	 */
	OFFHOOK("offhook"),
	/**
	 * Other reason.
	 */
	OTHER("other"),
	/**
	 * Printing of received faxes is suspended.
	 */
	PRINT_SUSPENDED("print_suspended");

	private final String value;

	private FaxServiceStateReason(String value) {
		this.value = value;
	}

	/**
	 * Get the device's string of the value
	 */
	@Override
	public String toString() {
		return this.value;
	}

	private static volatile Map<String, FaxServiceStateReason> caches = null;

	private static Map<String, FaxServiceStateReason> getValueCaches() {
		// Built once on first use and completed before being published through the volatile field.
		if (caches == null) {
			FaxServiceStateReason[] values = FaxServiceStateReason.values();
			Map<String, FaxServiceStateReason> m = new HashMap<String, FaxServiceStateReason>(values.length);
			for (FaxServiceStateReason v : values) {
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
	public static FaxServiceStateReason fromString(String value) {
		// Exact, case-sensitive match; unknown strings and null give null, never a default.
		return getValueCaches().get(value);
	}
}
