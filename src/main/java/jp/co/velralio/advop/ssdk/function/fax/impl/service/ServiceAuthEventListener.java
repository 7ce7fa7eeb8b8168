package jp.co.velralio.advop.ssdk.function.fax.impl.service;

import java.util.LinkedHashMap;

/**
 * Connects FunctionMessageDispatcher's authentication events to FaxService.
 */
public interface ServiceAuthEventListener {

	/**
	 * Called when the authentication state changes.
	 *
	 * @param authStateMap
	 *            the authentication state
	 */
	void onAuthStateResultChange(LinkedHashMap<String, String> authStateMap);

	/**
	 * Called when the authentication setting changes.
	 *
	 * @param authSettingMap
	 *            the authentication setting
	 */
	void onAuthSettingResultChange(LinkedHashMap<String, Boolean> authSettingMap);
}
