/*
 * Turns the print status reasons of a fax status response into a map from each known reason to its
 * severity. It exposes the reasons as read-only sets, either all of them or only those with one
 * severity. Instances compare, hash and print by that map alone.
 */
package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import jp.co.velralio.advop.ssdk.function.attribute.Severity;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxServiceAttribute;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetFaxStatusResponseBody;

public final class FaxPrintStatusReasons implements FaxServiceAttribute {

	public static FaxPrintStatusReasons getInstance(
			GetFaxStatusResponseBody.FaxPrintStatusReasonsArray reasonsArray) {
		FaxPrintStatusReasons reasons;
		// A null array gives a null result, while an empty array gives an instance with no
		// reasons.
		if (reasonsArray == null) {
			reasons = null;
		} else {
			Map<FaxPrintStatusReason, Severity> reasonsMap = new HashMap<FaxPrintStatusReason, Severity>();
			for (GetFaxStatusResponseBody.FaxPrintStatusReasons statusReason : reasonsArray) {
				FaxPrintStatusReason reason = FaxPrintStatusReason.fromString(statusReason.getFaxPrintStatusReason());
				Severity severity = Severity.fromString(statusReason.getSeverity());
				// Reason strings that FaxPrintStatusReason does not recognise are dropped; if the
				// same reason appears twice, the later severity replaces the earlier one.
				if (reason != null) {
					reasonsMap.put(reason, severity);
				}
			}
			reasons = new FaxPrintStatusReasons(reasonsMap);
		}

		return reasons;
	}

	private final Map<FaxPrintStatusReason, Severity> reasons;

	FaxPrintStatusReasons(Map<FaxPrintStatusReason, Severity> reasons) {
		this.reasons = reasons;
	}

	public Set<FaxPrintStatusReason> getReasons() {
		return Collections.unmodifiableSet(this.reasons.keySet());
	}

	public Set<FaxPrintStatusReason> FaxPrintStatusReasonSet(Severity severity) {
		Set<FaxPrintStatusReason> reasonSet = new HashSet<FaxPrintStatusReason>();
		for (Map.Entry<FaxPrintStatusReason, Severity> entry : this.reasons.entrySet()) {
			// Severities are compared by reference, so passing null collects the reasons whose
			// stored severity is null.
			if (entry.getValue() == severity) {
				reasonSet.add(entry.getKey());
			}
		}
		return Collections.unmodifiableSet(reasonSet);
	}

	@Override
	public boolean equals(Object obj) {
		boolean result;
		if (obj == this) {
			result = true;
		} else if (!(obj instanceof FaxPrintStatusReasons)) {
			result = false;
		} else {
			FaxPrintStatusReasons other = (FaxPrintStatusReasons)obj;
			result = this.reasons.equals(other.reasons);
		}
		return result;
	}

	@Override
	public int hashCode() {
		// Adds the constant 527 (31 times 17) to the map's hash, so equal maps, and hence equal
		// instances, hash alike.
		return 31 * 17 + this.reasons.hashCode();
	}

	@Override
	public String toString() {
		return this.reasons.toString();
	}

	@Override
	public Class<?> getCategory() {
		return FaxPrintStatusReasons.class;
	}

	@Override
	public String getName() {
		return FaxPrintStatusReasons.class.getSimpleName();
	}

}
