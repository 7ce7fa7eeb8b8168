/*
 * Small replacement of the device maker's REST client (outside code), written from the project's callers.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.fax;

/**
 * The fax configuration as the app holds it; unset values read false or 0.
 */
public class Configuration {

	private boolean mResetSecretJobSettings;
	private String mMenuProtect;
	private int mAutoResetTimer;
	private boolean mAuthenticationRequired;
	private boolean mFcncShiftModeClear;

	public Configuration() {
	}

	public boolean getResetSecretJobSettings() {
		return mResetSecretJobSettings;
	}

	public void setResetSecretJobSettings(boolean resetSecretJobSettings) {
		mResetSecretJobSettings = resetSecretJobSettings;
	}

	public String getMenuProtect() {
		return mMenuProtect;
	}

	public void setMenuProtect(String menuProtect) {
		mMenuProtect = menuProtect;
	}

	public int getAutoResetTimer() {
		return mAutoResetTimer;
	}

	public void setAutoResetTimer(int autoResetTimer) {
		mAutoResetTimer = autoResetTimer;
	}

	public boolean getAuthenticationRequired() {
		return mAuthenticationRequired;
	}

	public void setAuthenticationRequired(boolean authenticationRequired) {
		mAuthenticationRequired = authenticationRequired;
	}

	public boolean getFcncShiftModeClear() {
		return mFcncShiftModeClear;
	}

	public void setFcncShiftModeClear(boolean fcncShiftModeClear) {
		mFcncShiftModeClear = fcncShiftModeClear;
	}
}
