package jp.co.velralio.advop.ssdk.function.common.impl;

import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;

/**
 * Bare application for the function layer's tests: only what SmartSDKApplication asks for.
 */
public class TestSdkApplication extends SmartSDKApplication {

	@Override
	public AutoResetTimer getAutoResetTimer() {
		return null;
	}

	@Override
	public void requestSetupAutoResetTimer() {
	}

	@Override
	public SystemEventReceiver getSystemEventReceiver() {
		return null;
	}

	@Override
	public ProgramInfoManager getProgramInfoManager() {
		return null;
	}
}
