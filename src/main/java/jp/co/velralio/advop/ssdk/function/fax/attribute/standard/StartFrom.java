package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttribute;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.JobSetting;

/**
 * Which end of the original the scan starts from. The strings are the device's values; toString
 * and getValue return them.
 */
public enum StartFrom implements FaxRequestAttribute {

	AHEAD_DOCUMENT("ahead_document");

	private final String value;

	private StartFrom(String value) {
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
		jobSetting.setStartFrom(this.value);
	}

	@Override
	public String toString() {
		return this.value;
	}

	@Override
	public Class<?> getCategory() {
		return StartFrom.class;
	}

	private static volatile Map<String, StartFrom> caches = null;

	private static Map<String, StartFrom> getValueCaches() {
		// Built once on first use and completed before being published through the volatile field.
		if (caches == null) {
			StartFrom[] values = StartFrom.values();
			Map<String, StartFrom> m = new HashMap<String, StartFrom>(values.length);
			for (StartFrom v : values) {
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
	public static StartFrom fromString(String value) {
		return getValueCaches().get(value);
	}
}
