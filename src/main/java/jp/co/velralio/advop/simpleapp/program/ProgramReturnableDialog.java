package jp.co.velralio.advop.simpleapp.program;

import android.content.Context;
import android.view.animation.Animation;

import jp.co.velralio.advop.simpleapp.common.BlueDialog;

/**
 * A BlueDialog for a program screen that gives touch back to the screens once it has faded in,
 * since the tap that opened it turned touch off.
 */
public class ProgramReturnableDialog extends BlueDialog {
    private ScreenManager mScreenManager;

    public ProgramReturnableDialog(Context context, ScreenManager screenManager) {
        super(context);
        mScreenManager = screenManager;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        mScreenManager.setTouchable(true);
    }
}
