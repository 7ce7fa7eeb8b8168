package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttribute;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.JobSetting;

/**
 * Manual scan density, a step of the device's supported range (see MaxMinSupported).
 */
public final class ManualDensity implements FaxRequestAttribute {

	private final Integer mValue;

	/**
	 * Constructor
	 * @param value the density step, e.g. -3..3
	 */
	public ManualDensity(Integer value) {
		mValue = value;
	}

	/**
	 * Get the density step
	 * @return the density step
	 */
	@Override
	public Integer getValue() {
		return mValue;
	}

	/**
	 * Write the value into the job setting
	 * @param jobSetting job setting of the request
	 */
	@Override
	public void applyToJobSetting(JobSetting jobSetting) {
		jobSetting.setManualDensity(mValue);
	}

	@Override
	public Class<?> getCategory() {
		return ManualDensity.class;
	}
}
