package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxJobAttribute;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxServiceAttribute;
import jp.co.velralio.ssdk.sample.wrapper.common.ErrorResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.common.StatusDetailElement;

/**
 * The status details of the fax service or of a fax job, in the device's order.
 */
public final class FaxStatusDetails implements FaxServiceAttribute, FaxJobAttribute,
		Iterable<StatusDetail> {

	private final List<StatusDetail> mDetails;

	/**
	 * Convert the status details array of a fax or job status
	 *
	 * @param elements if <code>null</code> returns <code>null</code>.
	 */
	public static FaxStatusDetails convertFrom(Iterable<? extends StatusDetailElement> elements) {
		if (elements == null) {
			return null;
		}
		List<StatusDetail> details = new ArrayList<StatusDetail>();
		for (StatusDetailElement element : elements) {
			// A detail with no additional info still gets an empty map; a repeated id keeps the
			// last value.
			Map<String, String> infos = new HashMap<String, String>();
			if (element.getAdditionalInfo() != null) {
				for (ErrorResponseBody.AdditionalInfo info : element.getAdditionalInfo()) {
					infos.put(info.getId(), info.getStringValue());
				}
			}
			details.add(new StatusDetail(element.getMessage(), infos));
		}
		return new FaxStatusDetails(details);
	}

	FaxStatusDetails(List<StatusDetail> details) {
		mDetails = details;
	}

	@Override
	public Iterator<StatusDetail> iterator() {
		return mDetails.iterator();
	}

	@Override
	public Class<?> getCategory() {
		return FaxStatusDetails.class;
	}

	@Override
	public String getName() {
		return FaxStatusDetails.class.getSimpleName();
	}
}
