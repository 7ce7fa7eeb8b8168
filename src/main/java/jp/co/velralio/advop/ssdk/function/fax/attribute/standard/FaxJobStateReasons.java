/*
 * Turns the reasons array of a fax job status into a job attribute that maps each reason the
 * library knows to its severity. getInstance does the parsing and is the way instances are made
 * from a response; getReasons offers only the reasons, as a read-only set.
 */
package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import jp.co.velralio.advop.ssdk.function.attribute.Severity;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxJobAttribute;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetJobStatusResponseBody;

/**
 * The reasons of a fax job's state, each with its severity.
 */
public final class FaxJobStateReasons implements FaxJobAttribute {

	public static FaxJobStateReasons getInstance(
			GetJobStatusResponseBody.JobStatusReasonsArray reasonsArray) {
		FaxJobStateReasons reasons;
		// A status with no reasons array gives null, not an empty attribute.
		if (reasonsArray == null) {
			reasons = null;
		} else {
			Map<FaxJobStateReason, Severity> reasonsMap = new HashMap<FaxJobStateReason, Severity>();
			for (GetJobStatusResponseBody.JobStatusReasons statusReason : reasonsArray) {
				FaxJobStateReason reason = FaxJobStateReason.fromString(statusReason.getJobStatusReason());
				Severity severity = Severity.fromString(statusReason.getSeverity());
				// Unknown reason strings are dropped. A repeated reason keeps the severity of its
				// last entry.
				if (reason != null) {
					reasonsMap.put(reason, severity);
				}
			}
			reasons = new FaxJobStateReasons(reasonsMap);
		}

		return reasons;
	}

	private final Map<FaxJobStateReason, Severity> reasons;

	FaxJobStateReasons(Map<FaxJobStateReason, Severity> reasons) {
		this.reasons = reasons;
	}

	public Set<FaxJobStateReason> getReasons() {
		// A read-only view over the map's keys, so callers cannot change the reasons.
		return Collections.unmodifiableSet(this.reasons.keySet());
	}

	@Override
	public Class<?> getCategory() {
		return FaxJobStateReasons.class;
	}

	@Override
	public String getName() {
		return FaxJobStateReasons.class.getSimpleName();
	}

}
