package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttribute;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.JobSetting;

/**
 * Original size of a fax job. The values of USER1 and USER2 are also the ids of the device's user
 * sizes. The strings are the device's values; toString and getValue return them.
 */
public enum OriginalSize implements FaxRequestAttribute {

	AUTO("auto"),
	MIXED("mixed"),
	ISO_A4("iso_a4"),
	ISO_A4_LANDSCAPE("iso_a4_landscape"),
	ISO_A3("iso_a3"),
	ISO_A3_LANDSCAPE("iso_a3_landscape"),
	JIS_B4("jis_b4"),
	JIS_B4_LANDSCAPE("jis_b4_landscape"),
	NA_LETTER("na_letter"),
	NA_LETTER_LANDSCAPE("na_letter_landscape"),
	MEXICO_OFICIO("mexico_oficio"),
	MEXICO_OFICIO_LANDSCAPE("mexico_oficio_landscape"),
	NA_LEGAL("na_legal"),
	NA_LEGAL_LANDSCAPE("na_legal_landscape"),
	SIZE_11x17("size_11x17"),
	SIZE_11x17_LANDSCAPE("size_11x17_landscape"),
	ISO_A2_LANDSCAPE("iso_a2_landscape"),
	JIS_B3_LANDSCAPE("jis_b3_landscape"),
	SRA3_LANDSCAPE("sra3_landscape"),
	C_LANDSCAPE("c_landscape"),
	USER1("user1"),
	USER2("user2");

	private final String value;

	private OriginalSize(String value) {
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
		jobSetting.setOriginalSize(this.value);
	}

	@Override
	public String toString() {
		return this.value;
	}

	@Override
	public Class<?> getCategory() {
		return OriginalSize.class;
	}

	private static volatile Map<String, OriginalSize> caches = null;

	private static Map<String, OriginalSize> getValueCaches() {
		// Built once on first use and completed before being published through the volatile field.
		if (caches == null) {
			OriginalSize[] values = OriginalSize.values();
			Map<String, OriginalSize> m = new HashMap<String, OriginalSize>(values.length);
			for (OriginalSize v : values) {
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
	public static OriginalSize fromString(String value) {
		return getValueCaches().get(value);
	}
}
