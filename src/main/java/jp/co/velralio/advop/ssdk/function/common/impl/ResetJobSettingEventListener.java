package jp.co.velralio.advop.ssdk.function.common.impl;

/**
 * Listener of the device's job setting reset events.
 */
public interface ResetJobSettingEventListener {

	/**
	 * @param eventType the event name, e.g. "reset_job_setting_event"
	 * @param resetReason the reason in the event's data, or null
	 */
	public void onResetJobSeetingEvent(String eventType, String resetReason);
}
