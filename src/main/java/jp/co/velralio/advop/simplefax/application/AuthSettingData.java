package jp.co.velralio.advop.simplefax.application;

/**
 * Interface of class referring to authentication information
 *
 *
 */
public interface AuthSettingData {

    /**
     * Function that obtains user auth setting
     *
     * @return user auth setting
     */
    public boolean isUserAuthSetting();


    /**
     * Function that obtains machine admin authentication settings
     *
     * @return machine admin authentication settings
     */
    public boolean isMachineAdminAuthSetting();


    /**
     * Function that obtains whether the machine admin is logged in
     *
     * @return whether the machine admin is logged in
     */
    public boolean isMachineAdminLogin();


    /**
     * Function that obtains result of function availability authentication of
     * user
     *
     * @return whether a function-available user is logged in
     */
    public boolean isFunctionAvailableUserLogin();


}
