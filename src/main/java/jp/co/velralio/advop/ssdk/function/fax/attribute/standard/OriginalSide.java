package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttribute;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.JobSetting;

/**
 * Sides of the original and how a two-sided original is bound. The strings are the device's
 * values; toString and getValue return them.
 */
public enum OriginalSide implements FaxRequestAttribute {

	ONE_SIDE("one_side"),
	TOP_TO_TOP("top_to_top"),
	TOP_TO_TOP_SECOND("top_to_top_second"),
	TOP_TO_BOTTOM("top_to_bottom"),
	TOP_TO_BOTTOM_SECOND("top_to_bottom_second");

	private final String value;

	private OriginalSide(String value) {
		this.value = value;
	}

	/**
	 * Get the device's value of the setting
	 * @return value string
	 */
	@Override
	public String getValue() {
		return this.value;
	}

	/**
	 * Write the value into the job setting
	 * @param jobSetting job setting of the request
	 */
	@Override
	public void applyToJobSetting(JobSetting jobSetting) {
		jobSetting.setOriginalSide(this.value);
	}

	@Override
	public String toString() {
		return this.value;
	}

	@Override
	public Class<?> getCategory() {
		return OriginalSide.class;
	}

	private static volatile Map<String, OriginalSide> caches = null;

	private static Map<String, OriginalSide> getValueCaches() {
		// Built once on first use and completed before being published through the volatile field.
		if (caches == null) {
			OriginalSide[] values = OriginalSide.values();
			Map<String, OriginalSide> m = new HashMap<String, OriginalSide>(values.length);
			for (OriginalSide v : values) {
				m.put(v.value, v);
			}
			caches = m;
		}
		return caches;
	}

	/**
	 * Get the setting from the device's value
	 * @param value value string
	 * @return matching setting, or null for an unknown string or null
	 */
	public static OriginalSide fromString(String value) {
		return getValueCaches().get(value);
	}
}
