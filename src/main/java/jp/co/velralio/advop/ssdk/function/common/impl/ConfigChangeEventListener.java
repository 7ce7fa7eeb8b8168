package jp.co.velralio.advop.ssdk.function.common.impl;

import android.os.Bundle;

/**
 * Listener of the device's configuration change events.
 */
public interface ConfigChangeEventListener {

	/**
	 * @param bundle extras of the event broadcast; CONFIG_CHANGE_EVENT holds the event JSON
	 */
	public void onConfigChangeEvent(Bundle bundle);
}
