package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.JobSetting;

/**
 * One destination of a DestinationSetting.
 */
public interface DestinationSettingItem {

	/**
	 * Get the id the app gave the destination
	 * @return the id
	 */
	String getId();

	/**
	 * Set the id of the destination
	 * @param id the id
	 */
	void setId(String id);

	/**
	 * Get the destination in its JSON form
	 * @return the destination as a map
	 */
	Map<String, Object> getValue();

	/**
	 * Append the destination to the job setting
	 * @param jobSetting job setting of the request
	 */
	void applyToJobSetting(JobSetting jobSetting);
}
