package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttribute;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.JobSetting;

/**
 * Orientation in which the original is placed. The strings are the device's values; toString and
 * getValue return them.
 */
public enum OriginalOrientation implements FaxRequestAttribute {

	READABLE("readable"),
	UNREADABLE("unreadable");

	private final String value;

	private OriginalOrientation(String value) {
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
		jobSetting.setOriginalOrientation(this.value);
	}

	@Override
	public String toString() {
		return this.value;
	}

	@Override
	public Class<?> getCategory() {
		return OriginalOrientation.class;
	}

	private static volatile Map<String, OriginalOrientation> caches = null;

	private static Map<String, OriginalOrientation> getValueCaches() {
		// Built once on first use and completed before being published through the volatile field.
		if (caches == null) {
			OriginalOrientation[] values = OriginalOrientation.values();
			Map<String, OriginalOrientation> m = new HashMap<String, OriginalOrientation>(values.length);
			for (OriginalOrientation v : values) {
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
	public static OriginalOrientation fromString(String value) {
		return getValueCaches().get(value);
	}
}
