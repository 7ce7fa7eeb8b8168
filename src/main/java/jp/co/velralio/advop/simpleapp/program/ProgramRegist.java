/*
 * Builds the registration form inside the given ViewGroup. entry() closes the dialog that led
 * here, shows the slot number and its default icon, and wires the name field and the icon, cancel
 * and register buttons. The icon list opens in this layout's own ViewFlipper and reports back
 * through update(Bundle). Registering calls ProgramManager.regist with the activity's program
 * params. Its result arrives as registResult and opens the result dialog. The touch flag gates the
 * buttons: the register, icon and cancel taps clear it, and the fade-in's end, exit() or
 * showResult set it again.
 */
package jp.co.velralio.advop.simpleapp.program;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import jp.co.velralio.advop.simpleapp.common.BlueDialog;
import jp.co.velralio.advop.simpleapp.common.Buzzer;
import jp.co.velralio.advop.simplefax.R;

/**
 * Registers the settings handed to the activity as the program of one slot, with the name typed
 * and the icon chosen (the slot's default icon unless another is picked). After a registration
 * the whole activity closes; where home icons are allowed the result dialog also offers one.
 */
public class ProgramRegist implements Screen, Animation.AnimationListener {
    private static final String TAG = "KA:PR:PrgReg";
    private View mRegistView;
    private ScreenManager mScreenManager;

    /**
     * A plain ViewGroup: the form is added to it with no displayed-child switch, unlike the edit
     * screen's flipper.
     */
    private ViewGroup mParent;
    private ViewFlipper mViewFlipper;
    private EditText mNameEdit;
    private ImageView mIconView;

    /**
     * Slot given by setProgram; entry() reads it for the label and the default icon, so it has to
     * be set before the screen is started.
     */
    private int mProgramNo;
    /** The preset icon chosen. */
    private int mIconId;
    /** The picture chosen in the gallery, or null. */
    private Bitmap mIcon;

    @Override
    public ScreenManager.ScreenId getId() {
        return ScreenManager.ScreenId.PROGRAM_REGIST;
    }

    @Override
    public void entry() {
        // The overwrite confirmation that opened this screen closes.
        mScreenManager.endDialog();
        mRegistView = ((LayoutInflater) mParent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.program_regist, null);
        mParent.addView(mRegistView);
        // onAnimationEnd sets the touch flag back on when this fade-in ends.
        mRegistView.startAnimation(mEntryAnimation);
        // The icon list opens inside this flipper.
        mViewFlipper = (ViewFlipper) mRegistView.findViewById(R.id.program_regist_flipper);

        // Title
        TextView title = (TextView) mRegistView.findViewById(R.id.program_regist_title);
        title.setText(mRegistView.getResources().getString(R.string.txid_cmn_t_regist_program));

        TextView no = (TextView) mRegistView.findViewById(R.id.program_regist_program_no);
        // Three digits with leading zeros, e.g. slot 5 shows as 005.
        no.setText(String.format("%03d", mProgramNo));

        // Program name
        mNameEdit = (EditText) mRegistView.findViewById(R.id.program_regist_program_name);
        // A tap on the name opens the keyboard through openSkb; this listener does not use the
        // touch flag.
        mNameEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mScreenManager.openSkb(mNameEdit, mNameEdit);
            }
        });
        mNameEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    mScreenManager.closeSkb();
                }
                // False keeps the editor's own handling of the action after closeSkb.
                return false;
            }
        });

        // Icon
        mIconId = mScreenManager.getDefaultIcon(mProgramNo);
        mIconView = (ImageView) mRegistView.findViewById(R.id.program_regist_program_icon);
        // The slot's default icon is both shown and kept as mIconId, so registering without a
        // choice stores that preset's data.
        mIconView.setImageResource(mIconId);
        ImageView btn_icon = (ImageView) mRegistView.findViewById(R.id.program_regist_select_icon_button_base);
        btn_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mScreenManager.isTouchable()) {
                    Log.d(TAG, "Ignore click icon");
                    return;
                }
                mScreenManager.setTouchable(false);
                Buzzer.play();
                mScreenManager.closeSkb();
                // The icon list goes into mViewFlipper inside this form, not into mParent.
                mScreenManager.startScreen(new ProgramIconSelect((Activity) mScreenManager, mViewFlipper));
            }
        });

        // Cancel button
        ImageView btn_cancel = (ImageView) mRegistView.findViewById(R.id.program_regist_cancel_button_base);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mScreenManager.isTouchable()) {
                    Log.d(TAG, "Ignore click cancel");
                    return;
                }
                mScreenManager.setTouchable(false);
                Buzzer.play();
                mScreenManager.closeSkb();
                // Cancel closes only this screen, and nothing is registered.
                mScreenManager.closeScreen(getId());
            }
        });

        // Register button
        ImageView btn_ok = (ImageView) mRegistView.findViewById(R.id.program_regist_ok_button_base);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mScreenManager.isTouchable()) {
                    Log.d(TAG, "Ignore click ok");
                    return;
                }
                // Trimmed first, so a blank or all-space name is refused.
                String name = mNameEdit.getText().toString().trim();
                // A program needs a name.
                if (name.length() == 0) {
                    // The name check runs before the flag is cleared, so a refused tap leaves
                    // nothing to restore and the form stays usable.
                    Buzzer.play(1);
                    return;
                }
                mScreenManager.setTouchable(false);
                Buzzer.play();
                mScreenManager.closeSkb();
                // The result comes back as "registResult".
                mScreenManager.getProgramManager().regist(mProgramNo, name, mIconId, mIcon,
                        (Bundle) mScreenManager.getProgramParams());
            }
        });
    }

    @Override
    public void exit() {
        // Removes the form; the flag is set again because cancel cleared it.
        mParent.removeView(mRegistView);
        mScreenManager.setTouchable(true);
    }

    @Override
    public void update(Bundle params) {
        // getBoolean returns false when the key is missing, so the keyboard is closed only when
        // onPause is present and true.
        if (params.getBoolean("onPause")) {
            mScreenManager.closeSkb();
        }
        if (params.containsKey("selectedIconId")) {
            // A preset choice drops any gallery picture so that the preset is what regist stores.
            mIconId = params.getInt("selectedIconId");
            mIcon = null;
            mIconView.setImageResource(mIconId);
        }
        if (params.containsKey("selectedIcon")) {
            // A picture keeps mIconId unchanged; getIconData uses the picture whenever it is
            // non-null.
            mIcon = (Bitmap) params.getParcelable("selectedIcon");
            mIconView.setImageBitmap(mIcon);
        }
        if (params.containsKey("registResult")) {
            // Only RESULT_OK counts as a successful registration.
            showResult(params.getInt("registResult") == ProgramManager.RESULT_OK);
        }
        // Whatever became of the home icon, the registration is over.
        if (params.containsKey("registHomeIcon")) {
            // The key's value is not read, so both RESULT_OK and RESULT_NG of the home icon end
            // all screens.
            closeAll();
        }
    }

    public void setProgram(int num) {
        mProgramNo = num;
    }

    /**
     * Tells the result. After a registration its button closes the activity, and a second
     * button puts the program on the home screen when that is allowed.
     */
    private void showResult(boolean isSuccess) {
        // The register tap cleared the flag, so it is set again before the dialog; after a failure
        // the form can then be used for another try.
        mScreenManager.setTouchable(true);
        BlueDialog dialog = new ProgramReturnableDialog(mParent.getContext(), mScreenManager);
        if (!isSuccess) {
            Buzzer.play(1);
            // On failure the button only dismisses the dialog, and the typed name and chosen icon
            // stay in place.
            dialog.setMessage(mParent.getResources().getString(R.string.txid_cmn_d_cannt_use_program_now_try_again));
            dialog.setPositiveButton(mParent.getResources().getString(R.string.txid_cmn_b_close_window), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Buzzer.play();
                    dialog.dismiss();
                }
            });
            mScreenManager.startDialog(getId(), dialog);
            return;
        }
        dialog.setMessage(mParent.getResources().getString(R.string.txid_cmn_d_regist_program_successed));
        dialog.setPositiveButton(mParent.getResources().getString(R.string.txid_cmn_b_close_window), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Buzzer.play();
                // Closes every screen with ScreenId.ALL, not only this one.
                mScreenManager.closeScreen(ScreenManager.ScreenId.ALL);
            }
        });
        // The neutral button is added only when isRegistHomeIcon() allows it; otherwise closing is
        // the only choice.
        if (mScreenManager.isRegistHomeIcon()) {
            dialog.setNeutralButton(mParent.getResources().getString(R.string.txid_cmn_t_program_set_to_home_shortcut), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Buzzer.play();
                    // The result comes back as "registHomeIcon".
                    mScreenManager.getProgramManager().registHomeIcon(mProgramNo);
                }
            });
        }
        mScreenManager.startDialog(getId(), dialog);
    }

    /**
     * Closes every screen. Posted, since the host is still walking its screen stack.
     */
    private void closeAll() {
        // run() executes only after update() has returned, once the handler's queue reaches it.
        mScreenManager.getHandler().post(new Runnable() {
            @Override
            public void run() {
                mScreenManager.closeScreen(ScreenManager.ScreenId.ALL);
            }
        });
    }

    public ProgramRegist(Activity activity, ViewGroup parent) {
        // The activity has to implement ScreenManager, or this cast throws.
        this.mScreenManager = (ScreenManager) activity;
        this.mParent = parent;
        // Registering this screen as the listener lets onAnimationEnd turn touch back on after the
        // fade-in.
        mEntryAnimation = AnimationUtils.loadAnimation(mParent.getContext(), R.anim.program_popup_fadein);
        if (mEntryAnimation != null) {
            mEntryAnimation.setAnimationListener(this);
        }
    }

    // Fade-in animation
    private Animation mEntryAnimation;

    @Override
    public void onAnimationStart(Animation animation) {
        // do nothing
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // do nothing
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The touch flag is set only when the fade-in finishes, so taps made while it is still off
        // are dropped by the handlers' checks.
        if (mScreenManager != null) {
            mScreenManager.setTouchable(true);
        }
    }
}
