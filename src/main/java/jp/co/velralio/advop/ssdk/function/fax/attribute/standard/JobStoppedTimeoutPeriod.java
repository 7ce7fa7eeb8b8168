package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttribute;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.JobSetting;

/**
 * Seconds a stopped job waits for the next original before the device ends it. Sent with every
 * job start; the app counts down from 59.
 */
public final class JobStoppedTimeoutPeriod implements FaxRequestAttribute {

	/**
	 * The period in seconds.
	 */
	private static final Integer PERIOD_SECONDS = Integer.valueOf(60);

	/**
	 * Constructor
	 */
	public JobStoppedTimeoutPeriod() {
	}

	/**
	 * Get the period
	 * @return the period in seconds
	 */
	@Override
	public Integer getValue() {
		return PERIOD_SECONDS;
	}

	/**
	 * Write the value into the job setting
	 * @param jobSetting job setting of the request
	 */
	@Override
	public void applyToJobSetting(JobSetting jobSetting) {
		jobSetting.setJobStoppedTimeoutPeriod(PERIOD_SECONDS);
	}

	@Override
	public Class<?> getCategory() {
		return JobStoppedTimeoutPeriod.class;
	}
}
