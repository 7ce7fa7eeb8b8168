/*
 * Holds configuration that starts from fixed defaults and is overwritten by init from the device
 * configuration and the application's own settings. Callers can check getInitialized to learn
 * whether init finished with a non-null configuration.
 */
package jp.co.velralio.advop.simplefax.application;

import android.os.Bundle;
import android.util.Log;

import jp.co.velralio.advop.ssdk.function.fax.FaxService;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.Configuration;

public class ConfigurationDataHolder implements ConfigurationData {
    private static final String TAG = "KF:AP:ConfDtHldr";

    // Application
    private final SimpleFaxApplication mApplication;

    private boolean mResetJobSetting;

    private String mMenuProtect;

    private int mAutoResetTimer;

    private boolean mAuthenticationRequired;

    private boolean mFcncShiftModeClear;

    private boolean mUserCustomize;

    private boolean mBackKeyEnable;

    private boolean mInitialized;

    /**
     * These defaults hold until init succeeds: no menu protection, a reset timer of 30, and every
     * flag off.
     */
    public ConfigurationDataHolder(SimpleFaxApplication application) {
        mApplication = application;
        mResetJobSetting = false;
        mMenuProtect = MENU_PROTECT_NONE;
        mAutoResetTimer = 30;
        mAuthenticationRequired = false;
        mFcncShiftModeClear = false;
        mUserCustomize = false;
        mBackKeyEnable = false;
        mInitialized = false;
    }

    public void init(FaxService service, Configuration config) {
        // A null configuration keeps every earlier value and only clears the initialized flag.
        if (config == null) {
            Log.e(TAG, "Can't get configuration");
            mInitialized = false;
            return;
        }

        mResetJobSetting = config.getResetSecretJobSettings();

        String menuProtect = config.getMenuProtect();
        // A null menu protect value keeps the previous one, which starts as "none".
        if (menuProtect != null) {
            mMenuProtect = menuProtect;
        }

        // 自動リセットタイマーは30～999に収める
        int iTimer = config.getAutoResetTimer();
        // Example: 10 becomes 30, 1200 becomes 999, and 120 is kept.
        if(iTimer < 30) {
        	iTimer = 30;
        } else if(iTimer > 999){
        	iTimer = 999;
        }
        mAutoResetTimer = iTimer;

        mAuthenticationRequired = config.getAuthenticationRequired();

        mFcncShiftModeClear = config.getFcncShiftModeClear();

        Bundle userCustomize = mApplication.getUserCustomize();
        // Without a bundle the previous flag stays; a bundle lacking "ENABLE" gives false.
        if (userCustomize != null) {
            mUserCustomize = userCustomize.getBoolean("ENABLE", false);
        }

        mBackKeyEnable = mApplication.getEnableBackKey();

        // Set only after every field has been read, so the flag means this configuration was fully
        // applied.
        mInitialized = true;

        Log.i(TAG, "resetJobSetting:" + mResetJobSetting);
        Log.i(TAG, "menuProtect:" + mMenuProtect);
        Log.i(TAG, "autoResetTimer:" + mAutoResetTimer);
        Log.i(TAG, "authenticationRequired:" + mAuthenticationRequired);
        Log.i(TAG, "fcncShiftmodeClear:" + mFcncShiftModeClear);
        // Logs the bundle itself, not the derived flag.
        Log.i(TAG, "userCustomize:" + userCustomize);
    }

    public boolean getResetJobSettings() {
        return mResetJobSetting;
    }

    @Override
    public String getMenuProtect() {
        return mMenuProtect;
    }

    public int getAutoResetTimer() {
        return mAutoResetTimer;
    }

    public boolean getAuthenticationRequired() {
        return mAuthenticationRequired;
    }

    @Override
    public boolean getUserCustomize() {
        return mUserCustomize;
    }

    @Override
    public boolean getEnableBackKey() {
        return mBackKeyEnable;
    }

    public boolean getFcncShiftModeClear() {
        return mFcncShiftModeClear;
    }

    /**
     * Overrides the value from init until the next init call.
     */
    public void setUserCustomize(boolean enable) {
        mUserCustomize = enable;
    }

    public void setEnableBackKey(boolean enable) {
        mBackKeyEnable = enable;
    }

    public boolean getInitialized() {
        return mInitialized;
    }

    public void setInitialized(boolean flag) {
        mInitialized = flag;
    }
}
