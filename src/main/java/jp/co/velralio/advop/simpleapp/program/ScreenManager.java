package jp.co.velralio.advop.simpleapp.program;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import jp.co.velralio.advop.ssdk.function.common.impl.AutoResetTimer;

/**
 * Host of the program screens. Keeps the screens as a stack, shows their dialogs, guards touch
 * during transitions and hands out the shared parts (program manager, keyboard, icons).
 */
public interface ScreenManager {

    /**
     * Screen identifiers. ALL stands for every screen on the stack.
     */
    enum ScreenId {
        PROGRAMLIST_REGIST,
        PROGRAMLIST_EDIT,
        PROGRAMLIST_CALL,
        PROGRAM_REGIST,
        PROGRAM_ICONSELECT,
        PROGRAM_EDIT,
        ALL
    }

    /**
     * What a tap on a program in the call list does: recall it, or make it a home icon.
     */
    enum CallMode {
        PROGRAM,
        HOME_ICON
    }

    ProgramManager getProgramManager();

    /**
     * Enters the screen and pushes it on the stack, unless it is already on top.
     */
    void startScreen(Screen screen);

    /**
     * Closes the screen with this id and every screen above it; ALL closes them all.
     */
    void closeScreen(ScreenId id);

    /**
     * Shows the dialog for the screen id, only if that screen is on top.
     */
    void startDialog(ScreenId id, Dialog dialog);

    /**
     * Shows the dialog; with isCheck false it is shown whatever screen is on top.
     */
    void startDialog(ScreenId id, Dialog dialog, boolean isCheck);

    /**
     * Dismisses every dialog shown through startDialog.
     */
    void endDialog();

    /**
     * Opens the gallery; the chosen picture comes back to the screens as "selectedIcon".
     */
    void startGallery();

    /**
     * Tells the screens the preset icon chosen, as "selectedIconId".
     */
    void setSelectedIconId(int resId);

    /**
     * Tells the screens the picture chosen, as "selectedIcon".
     */
    void setSelectedIcon(Bitmap bitmap);

    /**
     * @return the settings to register (a Bundle with INFO_DATA and INFO_ADDRESS), or null
     */
    Object getProgramParams();

    /**
     * @return true if a registered program may also be put on the home screen
     */
    boolean isRegistHomeIcon();

    Handler getHandler();

    AutoResetTimer getAutoResetTimer();

    boolean isTouchable();

    void setTouchable(boolean isEnable);

    /**
     * @return the resource id of the default icon of the program number, 0 if none
     */
    int getDefaultIcon(int progNo);

    void closeSkb();

    void openSkb(EditText editText, View nextView, Integer showKeyboardType);

    void openSkb(EditText editText, View nextView);
}
