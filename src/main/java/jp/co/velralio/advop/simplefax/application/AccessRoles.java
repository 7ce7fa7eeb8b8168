package jp.co.velralio.advop.simplefax.application;

import android.util.Log;

/**
 * Class to control items that can be accessed in current user's state
 *
 */
public class AccessRoles {

    /** Class name. */
    private static final String TAG = "KF:AP:AcsRole";

    /**
     * Get whether program edit can be performed or not
     *
     * @param authSetting Auth setting data holder object
     * @param configData Config data holder object
     * @return true: available, false: not available
     */
    public static boolean canProgramEdit(AuthSettingData authSetting,
            ConfigurationData configData) {
        // getCase returns 0 to 12, and each table must keep exactly 13 entries in that order. A
        // shorter table throws ArrayIndexOutOfBoundsException; a reordered one grants the wrong
        // case.
        int caseNo = getCase(authSetting, configData);
        // Program Edit
        boolean[] isAvailableList = {
                true, // 0(1-1-1)
                false, // 1(1-1-2)
                false, // 2(1-2-1)
                true, // 3(2-1-1)
                true, // 4(2-1-2)
                false, // 5(2-2-1)
                true, // 6(3-1)
                false, // 7(3-2-1)
                true, // 8(4-1-1)
                false, // 9(4-1-2)
                true, // 10(4-2)
                true, // 11(5-1)
                true, // 12(5-2)
        };
        // Edit is denied in cases 1, 2, 5, 7 and 9. Those are the logged-out cases plus the
        // non-admin cases under MenuProtect level1/level2.
        boolean isCan = isAvailableList[caseNo];
        outputLog("Check access role program edit", caseNo, isCan);
        return isCan;
    }

    /**
     * Get whether program regist home button can be displayed or not
     *
     * Case 4 depends on the UserCustomize setting.
     *
     * @param authSetting Auth setting data holder object
     * @param configData Config data holder object
     * @return true: available, false: not available
     */
    public static boolean canProgramRegistHome(AuthSettingData authSetting,
            ConfigurationData configData) {
        int caseNo = getCase(authSetting, configData);
        // Program regist home button
        boolean[] isUseCustomizeList = {
                true, // 0(1-1-1)
                false, // 1(1-1-2)
                false, // 2(1-2-1)
                true, // 3(2-1-1)
                true, // 4(2-1-2) -> UserCustomize is checked
                false, // 5(2-2-1)
                true, // 6(3-1)
                false, // 7(3-2-1)
                true, // 8(4-1-1)
                false, // 9(4-1-2)
                true, // 10(4-2)
                false, // 11(5-1)
                true, // 12(5-2)
        };
        boolean isCan = isUseCustomizeList[caseNo];
        // For case 4 the table entry is ignored and the UserCustomize setting decides; editing
        // index 4 has no effect.
        if (caseNo == 4) {
            isCan = configData.getUserCustomize();
        }
        outputLog("Check access role program regist home", caseNo, isCan);
        return isCan;
    }

    /**
     * Get whether program call button can be performed or not
     *
     * @param authSetting Auth setting data holder object
     * @param configData Config data holder object
     * @return true: available, false: not available
     */
    public static boolean canProgramCall(AuthSettingData authSetting,
            ConfigurationData configData) {
        // This table differs from program edit only in cases 1 and 9. A non-admin user under
        // level1/level2 may call a program but not edit it.
        int caseNo = getCase(authSetting, configData);
        // Program call button
        boolean[] isUseCustomizeList = {
                true, // 0(1-1-1)
                true, // 1(1-1-2)
                false, // 2(1-2-1)
                true, // 3(2-1-1)
                true, // 4(2-1-2)
                false, // 5(2-2-1)
                true, // 6(3-1)
                false, // 7(3-2-1)
                true, // 8(4-1-1)
                true, // 9(4-1-2)
                true, // 10(4-2)
                true, // 11(5-1)
                true, // 12(5-2)
        };
        boolean isCan = isUseCustomizeList[caseNo];
        outputLog("Check access role program call", caseNo, isCan);
        return isCan;
    }

    /**
     * Get whether set default can be performed or not.
     * Always allowed for a logged-in machine administrator.
     *
     * @param authSetting Auth setting data holder object
     * @param configData Config data holder object
     * @return true: available, false: not available
     */
    public static boolean canSetDefault(AuthSettingData authSetting,
            ConfigurationData configData) {
        boolean isCan = false;

        // The admin login check must run before getCase. getCase ignores admin login when machine
        // admin auth is off, so an admin with no function-available login would land in case 7 and
        // be denied. No case number is logged on this path.
        if (authSetting.isMachineAdminLogin()) {
            Log.i(TAG,
                    "canSetDefault(): isMachineAdminLogin:true");
            isCan = true;
        } else {
            int caseNo = getCase(authSetting, configData);
            boolean[] isAvailableList = {
                    true, // 0(1-1-1)
                    false, // 1(1-1-2)
                    false, // 2(1-2-1)
                    true, // 3(2-1-1)
                    true, // 4(2-1-2)
                    false, // 5(2-2-1)
                    true, // 6(3-1)
                    false, // 7(3-2-1)
                    true, // 8(4-1-1)
                    false, // 9(4-1-2)
                    true, // 10(4-2)
                    true, // 11(5-1)
                    true, // 12(5-2)
            };
            isCan = isAvailableList[caseNo];
            outputLog("Check access role set default", caseNo, isCan);
        }
        return isCan;
    }

    /**
     * Get whether set factory can be performed or not.
     * Always allowed for a logged-in machine administrator.
     *
     * @param authSetting Auth setting data holder object
     * @param configData Config data holder object
     * @return true: available, false: not available
     */
    public static boolean canSetFactory(AuthSettingData authSetting,
            ConfigurationData configData) {
        boolean isCan = false;

        if (authSetting.isMachineAdminLogin()) {
            Log.i(TAG,
                    "canSetFactory(): isMachineAdminLogin:true");
            isCan = true;
        } else {
            int caseNo = getCase(authSetting, configData);
            boolean[] isAvailableList = {
                    true, // 0(1-1-1)
                    false, // 1(1-1-2)
                    false, // 2(1-2-1)
                    true, // 3(2-1-1)
                    true, // 4(2-1-2)
                    false, // 5(2-2-1)
                    true, // 6(3-1)
                    false, // 7(3-2-1)
                    true, // 8(4-1-1)
                    false, // 9(4-1-2)
                    true, // 10(4-2)
                    true, // 11(5-1)
                    true, // 12(5-2)
            };
            isCan = isAvailableList[caseNo];
            outputLog("Check access role set factory", caseNo, isCan);
        }
        return isCan;
    }

    /**
     * Get case division depending on MenuProtect and the auth settings
     *
     * @param authSetting Auth setting data holder object
     * @param configData Config data holder object
     * @return Classification case number of access authority
     */
    private static int getCase(AuthSettingData authSetting,
            ConfigurationData configData) {

        int caseNo = 0;

        // Decision order: user auth setting, then machine admin auth setting, then MenuProtect,
        // then who is logged in. Example: user auth on, admin auth on, MenuProtect "level2",
        // non-admin function user logged in gives case 1 (1-1-2).
        if (authSetting.isUserAuthSetting()) {
            if (authSetting.isMachineAdminAuthSetting()) {
                // Only "level1" and "level2" count as protected. Null or any other value takes the
                // NO_CHECK branch.
                if ("level1".equals(configData
                        .getMenuProtect())
                        || "level2".equals(configData
                                .getMenuProtect())) {
                    if (authSetting.isMachineAdminLogin()) {
                        caseNo = 0; // 1-1-1
                    } else if (authSetting.isFunctionAvailableUserLogin()) {
                        caseNo = 1; // 1-1-2
                    } else {
                        caseNo = 2; // 1-2-1
                    }
                } else { // NO_CHECK
                    if (authSetting.isMachineAdminLogin()) {
                        caseNo = 3; // 2-1-1
                    } else if (authSetting.isFunctionAvailableUserLogin()) {
                        caseNo = 4; // 2-1-2
                    } else {
                        caseNo = 5; // 2-2-1
                    }
                }
            } else {
                // Admin login is not consulted in this branch.
                if (authSetting.isFunctionAvailableUserLogin()) {
                    caseNo = 6; // 3-1
                } else {
                    caseNo = 7; // 3-2-1
                }
            }
        } else {
            if (authSetting.isMachineAdminAuthSetting()) {
                if ("level1".equals(configData
                        .getMenuProtect())
                        || "level2".equals(configData
                                .getMenuProtect())) {
                    if (authSetting.isMachineAdminLogin()) {
                        caseNo = 8; // 4-1-1
                    } else {
                        caseNo = 9; // 4-1-2
                    }
                } else { // NO_CHECK
                    if (authSetting.isMachineAdminLogin()) {
                        caseNo = 10; // 4-2
                    } else {
                        caseNo = 11; // 5-1
                    }
                }
            } else {
                caseNo = 12; // 5-2
            }
        }
        return caseNo;
    }

    /**
     * Output the result of confirmation to log
     *
     * @param message Message for screen confirmation
     * @param caseNo Case number
     * @param isCan true: Executable, false: Not executable
     */
    private static void outputLog(String message, int caseNo, boolean isCan) {

        // Example output: "Check access role program edit caseNo:1 isCan:false".
        StringBuffer buf = new StringBuffer();

        buf.append(message)
                .append(" caseNo:").append(caseNo)
                .append(" isCan:").append(isCan);

        Log.i(TAG, buf.toString());
    }

}
