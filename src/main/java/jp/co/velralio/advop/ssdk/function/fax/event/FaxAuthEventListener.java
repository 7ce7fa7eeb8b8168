package jp.co.velralio.advop.ssdk.function.fax.event;

import java.util.LinkedHashMap;

/**
 * Listener of the device's authentication state and authentication setting.
 */
public interface FaxAuthEventListener {

	/**
	 * Called when the authentication state changes (user, login status, permissions).
	 *
	 * @param authStateMap
	 *            the authentication state, keyed by the host's extra names
	 */
	void onAuthStateResultChange(LinkedHashMap<String, String> authStateMap);

	/**
	 * Called when the authentication setting changes.
	 *
	 * @param authSettingMap
	 *            the authentication setting, keyed by the host's extra names
	 */
	void onAuthSettingResultChange(LinkedHashMap<String, Boolean> authSettingMap);
}
