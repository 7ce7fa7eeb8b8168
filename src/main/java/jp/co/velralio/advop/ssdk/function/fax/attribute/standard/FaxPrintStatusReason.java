package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import java.util.HashMap;
import java.util.Map;

/**
 * The strings are the printer status reasons as received; toString returns them.
 */
public enum FaxPrintStatusReason {
	/*
	 * Some door or cover has been opened.
	 */
	COVER_OPEN("cover_open"),
	/*
	 * Paper has jammed in some part of the printer.
	 */
	MEDIA_JAM("media_jam"),
	/*
	 * The printer is paused.
	 */
	PAUSED("paused"),
	/*
	 * The line is off hook.
	 */
	OFFHOOK("offhook"),
	/*
	 * The mode is service call.
	 */
	MODE_SC("mode_sc"),
	/*
	 * Other reason.
	 */
    OTHER("other");

	private final String value;

	private FaxPrintStatusReason(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return this.value;
	}

	private static volatile Map<String, FaxPrintStatusReason> caches = null;

	private static Map<String, FaxPrintStatusReason> getValueCaches() {
		// Built once on first use and completed before being published through the volatile field.
		if (caches == null) {
			FaxPrintStatusReason[] reasons = FaxPrintStatusReason.values();
			Map<String, FaxPrintStatusReason> m = new HashMap<String, FaxPrintStatusReason>(reasons.length);
			for (FaxPrintStatusReason reason : reasons) {
				m.put(reason.value, reason);
			}
			caches = m;
		}
		return caches;
	}

	public static FaxPrintStatusReason fromString(String value) {
		// Unknown strings and null give null; FaxPrintStatusReasons skips such entries.
		return getValueCaches().get(value);
	}
}
