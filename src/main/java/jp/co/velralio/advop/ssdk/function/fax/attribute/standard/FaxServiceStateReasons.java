/*
 * Turns the device's fax status-reasons array into an attribute: getInstance maps each entry's
 * reason string to a FaxServiceStateReason and stores it with its severity, and getReasons exposes
 * the recognized reasons as a read-only set.
 */
package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import jp.co.velralio.advop.ssdk.function.attribute.Severity;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxServiceAttribute;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetFaxStatusResponseBody;

/**
 * The reasons of the fax service's state, each with its severity.
 */
public final class FaxServiceStateReasons implements FaxServiceAttribute {

	public static FaxServiceStateReasons getInstance(
			GetFaxStatusResponseBody.FaxStatusReasonsArray reasonsArray) {
		FaxServiceStateReasons reasons;
		// A missing array gives null rather than an instance with no reasons.
		if (reasonsArray == null) {
			reasons = null;
		} else {
			Map<FaxServiceStateReason, Severity> reasonsMap = new HashMap<FaxServiceStateReason, Severity>();
			// Entries whose reason string matches no constant are dropped, and a reason that
			// repeats keeps the severity of its last entry; an empty array still yields an
			// instance, just with no reasons.
			for (GetFaxStatusResponseBody.FaxStatusReasons statusReason : reasonsArray) {
				FaxServiceStateReason reason = FaxServiceStateReason.fromString(statusReason.getFaxStatusReason());
				Severity severity = Severity.fromString(statusReason.getSeverity());
				if (reason != null) {
					reasonsMap.put(reason, severity);
				}
			}
			reasons = new FaxServiceStateReasons(reasonsMap);
		}

		return reasons;
	}

	private final Map<FaxServiceStateReason, Severity> reasons;

	FaxServiceStateReasons(Map<FaxServiceStateReason, Severity> reasons) {
		this.reasons = reasons;
	}

	public Set<FaxServiceStateReason> getReasons() {
		return Collections.unmodifiableSet(this.reasons.keySet());
	}

	@Override
	public Class<?> getCategory() {
		return FaxServiceStateReasons.class;
	}

	@Override
	public String getName() {
		return FaxServiceStateReasons.class.getSimpleName();
	}

}
