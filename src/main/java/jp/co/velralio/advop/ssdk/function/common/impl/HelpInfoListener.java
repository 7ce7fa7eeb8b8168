package jp.co.velralio.advop.ssdk.function.common.impl;

/**
 * Listener of the help service's queries addressed to this application.
 */
public interface HelpInfoListener {

	/**
	 * The help service asks for the application's help information.
	 */
	public void onHelpInfoAsk();
}
