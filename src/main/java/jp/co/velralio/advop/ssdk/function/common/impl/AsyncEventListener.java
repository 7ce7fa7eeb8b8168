package jp.co.velralio.advop.ssdk.function.common.impl;

import java.util.LinkedHashMap;

/**
 * The event notification listener<br>
 * It receives the event issued by a device asynchronously.
 */
public interface AsyncEventListener {

	/**
	 * The event of the factor which communication traffic generates<br>
	 * Fax reception,<br>
	 * The detection of MFP/LP connection
	 */
	public void onReceiveConnectState();

	/**
	 * Job
	 * 
	 * @param receiversBundle
	 *            Node name(job cancellation)
	 */
	public void onReceiveJobEvent(String receiversBundle);

	/**
	 * App
	 * 
	 * @param receiversBundle
	 *            Node name(MFP/LP mode switch)
	 */
	public void onReceiveAppEvent(String receiversBundle);

	/**
	 * Authentication setting
	 * 
	 * @param bundle
	 *            Authentication settings by key
	 */
	public void onReceiveAuthSettingEvent(LinkedHashMap<String, Boolean> bundle);

	/**
	 * Fax Receive
	 * 
	 * @param receiversBundle
	 *            Node name(fax receive)
	 */
	public void onReceiveFaxReceiveEvent(String receiversBundle);

	/**
	 * Authentication Status ( Current operating state )
	 * 
	 * @param bundle
	 *            Authentication state values by key
	 */
	public void onReceiveAuthStateEvent(LinkedHashMap<String, String> bundle);
}
