/*
 * Small replacement of the device maker's REST client (outside code), written from the project's callers.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.fax;

import java.util.ArrayList;
import java.util.List;

/**
 * The login restriction as the app holds it; the panel id list is empty until set.
 */
public class AuthRestriction {

	private boolean mLoginPermission;
	private String mLoginErrorReason;
	private List<String> mRestrictionPanelId = new ArrayList<String>();
	private boolean mAuthDeviceDispInfo;

	public AuthRestriction() {
	}

	public boolean getLoginPermission() {
		return mLoginPermission;
	}

	public void setLoginPermission(boolean loginPermission) {
		mLoginPermission = loginPermission;
	}

	public String getLoginErrorReason() {
		return mLoginErrorReason;
	}

	public void setLoginErrorReason(String loginErrorReason) {
		mLoginErrorReason = loginErrorReason;
	}

	public List<String> getRestrictionPanelId() {
		return mRestrictionPanelId;
	}

	public void setRestrictionPanelId(List<String> restrictionPanelId) {
		mRestrictionPanelId = restrictionPanelId;
	}

	public boolean getAuthDeviceDispInfo() {
		return mAuthDeviceDispInfo;
	}

	public void setAuthDeviceDispInfo(boolean authDeviceDispInfo) {
		mAuthDeviceDispInfo = authDeviceDispInfo;
	}
}
