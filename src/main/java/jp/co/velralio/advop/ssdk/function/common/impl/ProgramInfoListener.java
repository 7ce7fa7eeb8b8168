package jp.co.velralio.advop.ssdk.function.common.impl;

import android.os.Bundle;

/**
 * Listener of the program-info service's change events for this application's programs.
 */
public interface ProgramInfoListener {

	/**
	 * @param progNo program number
	 * @param bundle the program's new values
	 */
	public void onUpdate(int progNo, Bundle bundle);

	/**
	 * @param progNo program number
	 * @param bundle the registered program's values
	 */
	public void onRegist(int progNo, Bundle bundle);

	/**
	 * @param progNo program number
	 */
	public void onDelete(int progNo);
}
