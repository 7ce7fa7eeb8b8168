package jp.co.velralio.advop.simpleapp.program;

import android.os.Bundle;

/**
 * A program screen hosted by a ScreenManager.
 */
public interface Screen {

    ScreenManager.ScreenId getId();

    /**
     * Builds and shows the screen.
     */
    void entry();

    /**
     * Removes the screen.
     */
    void exit();

    /**
     * Called on every screen of the stack with the host's news; a screen ignores the keys that
     * are not meant for it.
     */
    void update(Bundle params);
}
