package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttribute;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.JobSetting;

/**
 * Whether the scan density is chosen automatically. The device's value is a boolean: getValue returns
 * the canonical Boolean.TRUE or Boolean.FALSE, so callers may compare it by reference.
 */
public enum AutoDensity implements FaxRequestAttribute {

	/**
	 * On (true).
	 */
	ON(Boolean.TRUE),
	/**
	 * Off (false).
	 */
	OFF(Boolean.FALSE);

	private final Boolean value;

	private AutoDensity(Boolean value) {
		this.value = value;
	}

	/**
	 * Get the device's value of the setting
	 * @return Boolean.TRUE for ON, Boolean.FALSE for OFF
	 */
	@Override
	public Boolean getValue() {
		return this.value;
	}

	/**
	 * Write the value into the job setting
	 * @param jobSetting job setting of the request
	 */
	@Override
	public void applyToJobSetting(JobSetting jobSetting) {
		jobSetting.setAutoDensity(this.value);
	}

	/**
	 * Get the value as the device writes it: "true" or "false"
	 */
	@Override
	public String toString() {
		return this.value.toString();
	}

	@Override
	public Class<?> getCategory() {
		return AutoDensity.class;
	}

	private static volatile Map<Boolean, AutoDensity> caches = null;

	private static Map<Boolean, AutoDensity> getValueCaches() {
		// Built once on first use and completed before being published through the volatile field.
		if (caches == null) {
			AutoDensity[] values = AutoDensity.values();
			Map<Boolean, AutoDensity> m = new HashMap<Boolean, AutoDensity>(values.length);
			for (AutoDensity v : values) {
				m.put(v.value, v);
			}
			caches = m;
		}
		return caches;
	}

	/**
	 * Get the setting from the device's value
	 * @param value the device's boolean value
	 * @return ON for true, OFF for false, null for null
	 */
	public static AutoDensity fromValue(Boolean value) {
		return getValueCaches().get(value);
	}
}
