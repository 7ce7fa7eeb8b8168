/*
 * Keeps the device's authentication settings and the logged-in user's authentication state in
 * static maps, so every instance reads and writes the same values. Setters and getters accept only
 * the keys seeded when the class loads; unknown keys are logged and ignored. Role and login
 * queries such as getRestrictRoleName, getLoginUserID and isProhibitedAdminUser derive their
 * answers from string values in the state map, where "all" marks a granted permission and "true"
 * marks a logged-in user. Per-instance fields hold the user code, the current restricting device,
 * the auth restriction and a map of restricting devices per account.
 */
package jp.co.velralio.advop.simplefax.application;

import android.util.Log;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.AuthRestriction;

/**
 * 認証設定に関する設定情報を管理する
 *
 */
public class AuthSettingDataHolder implements AuthSettingData{
    private static final String TAG = "KF:AP:AuthDtHldr";

    // 認証設定マップ　value(boolean)の初期化なしに各メソッド内から呼び出すときはここで初期化
    private static LinkedHashMap<String, Boolean> mAuthSettingMap = new LinkedHashMap<String, Boolean>() {
		{
            put(USER_ADMIN_AUTH, false);
            put(MACHINE_ADMIN_AUTH, false);
	        put(DOCUMENT_ADMIN_AUTH, false);
	        put(NETWORK_ADMIN_AUTH, false);
	        put(USER_AUTH, false);
	        put(FAX_AUTH, false);
        }
    };

    /** 認証設定 */
    public static final String USER_AUTH = "USER_AUTH";
    /** ユーザー管理者認証設定 */
    public final static String USER_ADMIN_AUTH = "USER_ADMIN_AUTH";
    /** 機械管理者認証設定 */
    public final static String MACHINE_ADMIN_AUTH = "MACHINE_ADMIN_AUTH";
    /** ファイル管理者認証設定 */
    public final static String DOCUMENT_ADMIN_AUTH = "DOCUMENT_ADMIN_AUTH";
    /** ネットワーク管理者認証設定 */
    public final static String NETWORK_ADMIN_AUTH = "NETWORK_ADMIN_AUTH";
	/** 操作権 */
	public static final String FAX_AUTH = "FAX_AUTH";
    public static final String SERVICE= "service";
	public static final String PERSONAL_AUTHENTICATION = "personal_authentication";
	public static final String DOCUMENT_SERVER_PERMISSION = "DOCUMENT_SERVER_PERMISSION";
	public static final String COPIER_PERMISSION = "COPIER_PERMISSION";
	public static final String FAX_PERMISSION = "FAX_PERMISSION";
	public static final String SCANNER_PERMISSION = "SCANNER_PERMISSION";
	public static final String PRINTER_PERMISSION = "PRINTER_PERMISSION";
	public static final String BROWSER_PERMISSION = "BROWSER_PERMISSION";
	public static final String ALL_PERMISSION = "all";
	public static final String NONE_PERMISSION = "none";
	public static final String STR_LOWER_TRUE = "true";
	public static final String STR_LOWER_FALSE = "false";

	/** 認証状態マップ　value(String)の初期化なしに各メソッド内から呼び出すときはここで初期化 */
    private static LinkedHashMap<String, String> mAuthStateMap = new LinkedHashMap<String, String>() {
	{
            put(USER_ID, null);
            put(USER_NAME, null);
            put(LOGIN_STATUS, String.valueOf(false));
            put(IS_COPIER_AVAILABLE, String.valueOf(false));
            put(IS_DOCUMENT_SERVER_AVAILABLE, String.valueOf(false));
            put(IS_FAX_AVAILABLE, String.valueOf(false));
            put(IS_SCANNER_AVAILABLE, String.valueOf(false));
            put(IS_PRINTER_AVAILABLE, String.valueOf(false));
            put(IS_BROWSER_AVAILABLE, String.valueOf(false));
            put(MACHINE_ADMIN_PERMISSION, null);
            put(USER_ADMIN_PERMISSION, null);
            put(DOCUMENT_ADMIN_PERMISSION, null);
            put(NETWORK_ADMIN_PERMISSION, null);
            put(CERTIFICATE_USER_PERMISSION, null);
            put(SUPERVISOR_PERMISSION, null);
        }
    };

    public static final String FILE_ADMINISTRATOR = "file_administrator";

    public static final String DOCUMENT_ADMIN_PERMISSION = "DOCUMENT_ADMIN_PERMISSION";

    public static final String THE_OTHERS = "the_others";

    public static final String NOT_ADMIN_USER = "not_admin_user";

    public static final String SUPERVISOR = "supervisor";

    public static final String SUPERVISOR_PERMISSION = "SUPERVISOR_PERMISSION";

    public static final String CERTIFICATE_USER_PERMISSION = "CERTIFICATE_USER_PERMISSION";

    public static final String NOT_LOGIN_USER = "not_login_user";

    public static final String NETWORK_ADMIN_PERMISSION = "NETWORK_ADMIN_PERMISSION";

    public static final String NETWORK_ADMINISTRATOR = "network_administrator";

    public static final String USER_ADMINISTRATOR = "user_administrator";

    public static final String USER_ADMIN_PERMISSION = "USER_ADMIN_PERMISSION";

    public static final String MACHINE_ADMIN_PERMISSION = "MACHINE_ADMIN_PERMISSION";

    public static final String MACHINE_ADMINISTRATOR = "machine_administrator";

    public static final String LOGIN_STATUS = "LOGIN_STATUS";

    public static final String IS_BROWSER_AVAILABLE = "IS_BROWSER_AVAILABLE";

    public static final String IS_PRINTER_AVAILABLE = "IS_PRINTER_AVAILABLE";

    public static final String IS_SCANNER_AVAILABLE = "IS_SCANNER_AVAILABLE";

    public static final String IS_FAX_AVAILABLE = "IS_FAX_AVAILABLE";

    public static final String IS_DOCUMENT_SERVER_AVAILABLE = "IS_DOCUMENT_SERVER_AVAILABLE";

    public static final String IS_COPIER_AVAILABLE = "IS_COPIER_AVAILABLE";

    public static final String DISABLE_APP_LIST = "DISABLE_APP_LIST";

    /** ユーザーID */
    public static final String USER_ID = "USER_ID";
	/** ユーザー名 */
    public static final String USER_NAME = "USER_NAME";

    /** 認証状態取得結果 */
    public static final String RESULT = "RESULT";

    /** 権限ユーザー情報マップ　value(String)の初期化なしに各メソッド内から呼び出すときはここで初期化 */
    private static LinkedHashMap<String, String> mRestrictRoleAuthMap = new LinkedHashMap<String, String>() {
		{
            put(MACHINE_ADMIN_PERMISSION, MACHINE_ADMIN_AUTH);
            put(USER_ADMIN_PERMISSION, USER_ADMIN_AUTH);
            put(DOCUMENT_ADMIN_PERMISSION, DOCUMENT_ADMIN_AUTH);
            put(NETWORK_ADMIN_PERMISSION, NETWORK_ADMIN_AUTH);
        }
    };

    /**
     * Maps each administrator permission key to the role name returned by getRestrictRoleName.
     */
    private static LinkedHashMap<String, String> mRestrictRoleNameMap = new LinkedHashMap<String, String>() {
		{
            put(MACHINE_ADMIN_PERMISSION, MACHINE_ADMINISTRATOR);
            put(USER_ADMIN_PERMISSION, USER_ADMINISTRATOR);
            put(DOCUMENT_ADMIN_PERMISSION, FILE_ADMINISTRATOR);
            put(NETWORK_ADMIN_PERMISSION, NETWORK_ADMINISTRATOR);
        }
    };

    public static final String KEY_COUNTER = "key_counter";
    public static final String KEY_COUNTER_FUNC = "key_counter_func";
    public static final String KEY_CARD = "key_card";
    public static final String KEY_CARD_FUNC = "key_card_func";
    public static final String USER_CODE = "user_code";
    public static final String USER_CODE_FUNC = "user_code_func";
    public static final String COIN_BOX = "coin_box";
    public static final String COIN_BOX_FUNC = "coin_box_func";
    public static final String COIN_BOX_PAPER_SIZE = "coin_box_paper_size";
    public static final String COIN_BOX_PAPER_SIZE_FUNC = "coin_box_paper_size_func";

    public static final int MAX_RESTRICT_DEVICE_NUM = 4;
    public static final String[] SCANNER_USE_RESTRICT_DEVICE_ARRAY = {
		KEY_COUNTER,
		KEY_COUNTER_FUNC,
		KEY_CARD,
		KEY_CARD_FUNC,
		USER_CODE,
		USER_CODE_FUNC,
		COIN_BOX,
		COIN_BOX_FUNC,
	};

    public boolean isAuthViewShow = false;
    public boolean isOnlyOneAuthDevice;
	/** 認証設定のユーザーコード */
	public boolean mUserCodeAuth;
	/** 認証制限 */
	public AuthRestriction mAuthRestriction;

	public boolean mNotAuthCheckByLogout = false;	//ログイン以外：False,  ログアウト中：True
    /**
     * Belongs to each instance, unlike the static maps; a second put for the same key replaces the
     * earlier device name.
     */
    private Map<String, String> restrictAccountDevaiceMap = new HashMap<String, String>();

    public boolean mAuthDeviceDispInfo = false;
    //未認証時は機能キーイベント無視(false)、ユーザーコード認証設定時はイベント受け取り(true)
    public boolean isAuthCheckLoginUserCode = false;
    private String mUserCode = null;
    /**
     * 制限デバイス
     */
    private String mCurRestrictDevice = null;
    /**
     * ログイン・ログアウトフラグ
     */
    public boolean isAuthUpdated = false;
    /**
     * 認証チェックを行ったフラグ
     */
    public boolean isAuthChecked = false;
    /**
     * 認証チェック後の認証制限が変更になったフラグ
     */
    public boolean isAuthRestrictChecked = false;

	/**
	 * Resets only the per-instance flags; the static setting and state maps keep whatever earlier
	 * instances or calls stored.
	 */
	public AuthSettingDataHolder() {
		isAuthViewShow = false;
		mUserCodeAuth = false;
		isOnlyOneAuthDevice = false;
		mAuthRestriction = null;
		mNotAuthCheckByLogout = false;
		mAuthDeviceDispInfo = false;
		isAuthCheckLoginUserCode = false;
	}
	/**
	 * Only updates a key already in the setting map, so a misspelled key is logged and dropped
	 * rather than creating a new entry.
	 */
	public static void setDataAuthSetting(String key, boolean mAuth) {
		if(mAuthSettingMap.containsKey(key)) {
			mAuthSettingMap.put(key, mAuth);
		} else {
			Log.i(TAG, "AuthSettingMap contains no mapping [" + key + "]");
		}
	}

	public static void setDataAuthState(String key, String mAuth) {
		if(mAuthStateMap.containsKey(key)) {
			mAuthStateMap.put(key, mAuth);
		} else {
			Log.i(TAG, "AuthStateMap contains no mapping [" + key + "]");
		}
	}

	public void setUserCode(String userCode) {
		mUserCode = userCode;
	}

	public void setCurRestrictDevice(String restrictDevice) {
		mCurRestrictDevice = restrictDevice;
	}

	/**
	 * Returns false when the key is not seeded. The stored Boolean is never null, since the seeds
	 * and setDataAuthSetting store only primitive booleans.
	 */
	public static boolean getDataAuthSetting(String key) {
		boolean result = false;
		if(mAuthSettingMap.containsKey(key)) {
			result = mAuthSettingMap.get(key);
		} else {
			Log.i(TAG, "AuthSettingMap contains no mapping [" + key + "]");
		}
		return result;
	}

	public static String getDataAuthState(String key) {
		String result = null;
		if(mAuthStateMap.containsKey(key)) {
			result = mAuthStateMap.get(key);
		} else {
			Log.i(TAG, "AuthStateMap contains no mapping [" + key + "]");
		}
		return result;
	}

	/**
	 * Walks the administrator permissions in map order and takes the role name of the first one
	 * whose state is "all". A SUPERVISOR_PERMISSION of "all" then overrides any of them. Example:
	 * user and network admin both "all" gives "user_administrator"; adding supervisor "all" gives
	 * "supervisor"; none of them gives "not_admin_user". Login status is not checked here.
	 */
	public static String getRestrictRoleName() {
		String result = NOT_ADMIN_USER;
		for( Map.Entry<String, String> entry : mRestrictRoleAuthMap.entrySet()) {
			if(getDataAuthState(entry.getKey()) != null) {
				if(ALL_PERMISSION.equals(getDataAuthState(entry.getKey()))) {
					result = mRestrictRoleNameMap.get(entry.getKey());
					break;
				}
			}
		}
		if(ALL_PERMISSION.equals(getDataAuthState(SUPERVISOR_PERMISSION))) {
			result = SUPERVISOR;
		}
		return result;
	}

	/**
	 * Returns the name only when LOGIN_STATUS is "true" and CERTIFICATE_USER_PERMISSION is "all".
	 * Otherwise it returns null, including when either state is still null.
	 */
	public String getLoginUserName() {
		String result = null;
		if(getDataAuthState(LOGIN_STATUS) != null && getDataAuthState(CERTIFICATE_USER_PERMISSION) != null) {
			if(getDataAuthState(LOGIN_STATUS).equals(STR_LOWER_TRUE) &&
					ALL_PERMISSION.equals(getDataAuthState(CERTIFICATE_USER_PERMISSION))) {
				result = getDataAuthState(USER_NAME);
			}
		}
		return result;
	}

	public String getUserCode() {
		return mUserCode;
	}

	public String getCurRestrictDevice() {
		return mCurRestrictDevice;
	}

	public boolean isUserAuthSetting() {
		return getDataAuthSetting(USER_AUTH);
	}
	public boolean isMachineAdminAuthSetting() {
		return getDataAuthSetting(MACHINE_ADMIN_AUTH);
	}
	/**
	 * Checks the permission alone, without LOGIN_STATUS, unlike isMachineAdministrator.
	 */
	public boolean isMachineAdminLogin() {
		boolean result = false;
		if(ALL_PERMISSION.equals(getDataAuthState(MACHINE_ADMIN_PERMISSION))) {result = true;}
		return result;
	}
	/**
	 * Requires a login and requires that machine administrator is the role getRestrictRoleName
	 * picks. A user who also holds supervisor permission therefore gets false here, even with
	 * machine admin permission "all".
	 */
	public boolean isMachineAdministrator() {
		boolean result = false;
		if(STR_LOWER_TRUE.equals(getDataAuthState(LOGIN_STATUS))) {
			if(MACHINE_ADMINISTRATOR.equals(getRestrictRoleName())) {result = true;}
		}
		return result;
	}
	/**
	 * Reads only IS_FAX_AVAILABLE.
	 */
	public boolean isFunctionAvailableUserLogin() {
		return STR_LOWER_TRUE.equals(getDataAuthState(IS_FAX_AVAILABLE));
	}

	public void setUserCodeAuth(boolean userCodeAuth) {
		mUserCodeAuth = userCodeAuth;
	}
	public boolean getUserCodeAuth() {
		return mUserCodeAuth;
	}
	/**
	 * Guarded by this instance's lock, pairing with getAuthRestriction so another thread sees the
	 * latest restriction.
	 */
	public void setAuthRestriction(AuthRestriction authRestriction) {
		synchronized (this) {
			mAuthRestriction = authRestriction;
		}
	}
	public AuthRestriction getAuthRestriction() {
		synchronized (this) {
			return mAuthRestriction;
		}
	}

	/**
	 * Uses the same conditions as getLoginUserName but returns the user ID.
	 */
	public String getLoginUserID() {
		String result = null;
		if(getDataAuthState(LOGIN_STATUS) != null && getDataAuthState(CERTIFICATE_USER_PERMISSION) != null) {
			if(getDataAuthState(LOGIN_STATUS).equals(STR_LOWER_TRUE) &&
					getDataAuthState(CERTIFICATE_USER_PERMISSION).equals(ALL_PERMISSION)) {
				result = getDataAuthState(USER_ID);
			}
		}
		return result;
	}

	public void setRestrictAccDeveice(String ip_pcname, String deviceName) {
		restrictAccountDevaiceMap.put(ip_pcname,deviceName);
	}
	/**
	 * Returns null when no device was recorded for the key.
	 */
	public String getRestrictAccDeveice(String ip_pcnam) {
		return restrictAccountDevaiceMap.get(ip_pcnam);
	}
	public int getRestrictAccDeveiceCount() {
		return restrictAccountDevaiceMap.size();
	}
	public void clearRestrictAccDeveiceValues() {
		restrictAccountDevaiceMap.clear();
	}

	/**
	 * True only for a logged-in user who holds user, document or network administrator permission
	 * without machine administrator permission. Machine administrator permission, alone or
	 * combined with others, gives false, and so does any state in which LOGIN_STATUS is not
	 * "true". Supervisor permission is not considered.
	 */
	public boolean isProhibitedAdminUser() {
		boolean result = false;
		if(!STR_LOWER_TRUE.equals(getDataAuthState(LOGIN_STATUS))) {
			return false;
		}
		// Reads the map directly; for these seeded keys this gives the same value as
		// getDataAuthState without the logging path.
		if(ALL_PERMISSION.equals(mAuthStateMap.get(MACHINE_ADMIN_PERMISSION))){
			//機械管理者でログインしていれば対象外
		} else {
			if(ALL_PERMISSION.equals(mAuthStateMap.get(USER_ADMIN_PERMISSION))){
				result = true;
			} else if(ALL_PERMISSION.equals(mAuthStateMap.get(DOCUMENT_ADMIN_PERMISSION))){
				result = true;
			} else if(ALL_PERMISSION.equals(mAuthStateMap.get(NETWORK_ADMIN_PERMISSION))){
				result = true;
			}
		}
		return result;
	}
}
