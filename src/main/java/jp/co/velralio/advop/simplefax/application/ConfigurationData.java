/*
 * Declares the read-only view of the configuration: the back key, user customization and a menu
 * protection level, which is one of the three string constants below.
 */
package jp.co.velralio.advop.simplefax.application;

/**
 * コンフィグ情報を保持する
 *
 */
public interface ConfigurationData {
    public static final String MENU_PROTECT_NONE = "none";
    public static final String MENU_PROTECT_LEVEL1 = "level1";
    public static final String MENU_PROTECT_LEVEL2 = "level2";

	public abstract boolean getEnableBackKey();
	public abstract boolean getUserCustomize();
	public abstract String getMenuProtect();
}
