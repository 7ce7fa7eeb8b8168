package jp.co.velralio.advop.ssdk.function.fax.attribute;

import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.JobSetting;

/**
 * An attribute of a fax job request. A request attribute set holds one attribute per category.
 */
public interface FaxRequestAttribute {

	/**
	 * Get the category of the attribute, the key of the attribute set.
	 *
	 * @return category of the attribute
	 */
	Class<?> getCategory();

	/**
	 * Get the value of the attribute as it is written to the job setting.
	 *
	 * @return value of the attribute
	 */
	Object getValue();

	/**
	 * Write the attribute into the job setting of a request.
	 *
	 * @param jobSetting
	 *            job setting of the request
	 */
	void applyToJobSetting(JobSetting jobSetting);
}
