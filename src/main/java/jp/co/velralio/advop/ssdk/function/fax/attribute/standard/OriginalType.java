package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttribute;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.JobSetting;

/**
 * Type of the original's content. The strings are the device's values; toString and getValue
 * return them.
 */
public enum OriginalType implements FaxRequestAttribute {

	TEXT("text"),
	TEXT_LINEART("text_lineart"),
	TEXT_PHOTO("text_photo"),
	PHOTO("photo"),
	USER1("user1"),
	USER2("user2");

	private final String value;

	private OriginalType(String value) {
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
		jobSetting.setOriginalType(this.value);
	}

	@Override
	public String toString() {
		return this.value;
	}

	@Override
	public Class<?> getCategory() {
		return OriginalType.class;
	}

	private static volatile Map<String, OriginalType> caches = null;

	private static Map<String, OriginalType> getValueCaches() {
		// Built once on first use and completed before being published through the volatile field.
		if (caches == null) {
			OriginalType[] values = OriginalType.values();
			Map<String, OriginalType> m = new HashMap<String, OriginalType>(values.length);
			for (OriginalType v : values) {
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
	public static OriginalType fromString(String value) {
		return getValueCaches().get(value);
	}
}
