package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttribute;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.JobSetting;

/**
 * Scan resolution of a fax job. The strings are the device's values; toString and getValue return
 * them.
 */
public enum FaxResolution implements FaxRequestAttribute {

	STANDARD("standard"),
	DETAIL("detail"),
	SUPER_FINE("super_fine");

	private final String value;

	private FaxResolution(String value) {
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
		jobSetting.setFaxResolution(this.value);
	}

	@Override
	public String toString() {
		return this.value;
	}

	@Override
	public Class<?> getCategory() {
		return FaxResolution.class;
	}

	private static volatile Map<String, FaxResolution> caches = null;

	private static Map<String, FaxResolution> getValueCaches() {
		// Built once on first use and completed before being published through the volatile field.
		if (caches == null) {
			FaxResolution[] values = FaxResolution.values();
			Map<String, FaxResolution> m = new HashMap<String, FaxResolution>(values.length);
			for (FaxResolution v : values) {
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
	public static FaxResolution fromString(String value) {
		return getValueCaches().get(value);
	}
}
