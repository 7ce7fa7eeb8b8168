package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttribute;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.JobSetting;

/**
 * Category of the device's fax information. Only the class is used, as the key of
 * FaxService.getSupportedAttributeValues, which gives a FaxInfoSupported; it is never requested.
 */
public final class FaxInfo implements FaxRequestAttribute {

	private FaxInfo() {
	}

	/**
	 * No value: the fax information is not a setting
	 * @return null
	 */
	@Override
	public Object getValue() {
		return null;
	}

	/**
	 * Writes nothing
	 * @param jobSetting job setting of the request
	 */
	@Override
	public void applyToJobSetting(JobSetting jobSetting) {
	}

	@Override
	public Class<?> getCategory() {
		return FaxInfo.class;
	}
}
