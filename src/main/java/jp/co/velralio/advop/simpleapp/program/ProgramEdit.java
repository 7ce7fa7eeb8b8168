/*
 * Shows one stored program for editing. entry() inflates the layout into the shared ViewFlipper,
 * fills the number, name and icon from ProgramManager, and wires the back button, the name field
 * and a three-row operation list. The back and list handlers check and then clear the
 * ScreenManager touch flag. The flag is set again by the fade-in's end, by exit(), or by an early
 * return. Update and delete each go through a confirmation dialog first. Icon choices and the
 * results of update and delete come back later through update(Bundle) under fixed keys, and each
 * result opens a result dialog.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import jp.co.velralio.advop.simpleapp.common.BlueDialog;
import jp.co.velralio.advop.simpleapp.common.Buzzer;
import jp.co.velralio.advop.simplefax.R;
import jp.co.velralio.advop.ssdk.function.common.impl.ProgramInfoException;

/**
 * Edits one registered program, inside the ViewFlipper of the edit list: the name is typed in
 * place, and the rows pick another icon, save the name and icon, or delete the program. A saved
 * or deleted program closes this screen.
 */
public class ProgramEdit implements Screen, Animation.AnimationListener {
    private static final String TAG = "KA:PR:PrgEdit";
    /**
     * The inflated edit layout; exit() removes exactly this view from mParent.
     */
    private View mEditView;
    private ScreenManager mScreenManager;

    /**
     * Flipper shared with the screen below; this edit view and any icon list opened from it are
     * added to it as children.
     */
    private ViewFlipper mParent;
    private EditText mNameEdit;
    private ImageView mIconView;

    /**
     * Slot number given by setProgram; entry() reads it for the number label and the stored name
     * and icon, so it has to be set before the screen is started.
     */
    private int mProgramNo;
    /** The preset icon chosen; 0 keeps the icon. */
    private int mIconId;
    /** The picture chosen in the gallery. */
    private Bitmap mIcon;

    /** Order of the rows of the operation list. */
    private static final int ITEM_ICON = 0;
    /**
     * These positions match the order in which entry() adds the rows to the adapter; changing one
     * without the other sends a tap to the wrong action.
     */
    private static final int ITEM_UPDATE = 1;
    private static final int ITEM_DELETE = 2;

    @Override
    public ScreenManager.ScreenId getId() {
        return ScreenManager.ScreenId.PROGRAM_EDIT;
    }

    @Override
    public void entry() {
        // Inflated with no parent, then added to the flipper and made its displayed child, so the
        // flipper switches to the edit view.
        mEditView = ((LayoutInflater) mParent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.program_edit, null);
        mParent.addView(mEditView);
        mParent.setDisplayedChild(mParent.indexOfChild(mEditView));
        // onAnimationEnd of this fade-in sets the touch flag back on.
        mEditView.startAnimation(mEntryAnimation);

        // Back button
        ImageView btn_back = (ImageView) mEditView.findViewById(R.id.program_edit_back_button_base);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are dropped while the flag is off, and clearing it at once keeps a double
                // tap from closing the screen twice.
                if (!mScreenManager.isTouchable()) {
                    Log.d(TAG, "Ignore click back");
                    return;
                }
                mScreenManager.setTouchable(false);
                Buzzer.play();
                mScreenManager.closeSkb();
                mScreenManager.closeScreen(getId());
            }
        });

        TextView no = (TextView) mEditView.findViewById(R.id.program_edit_program_no);
        // Zero-padded to three digits: slot 7 shows as 007, slot 123 as 123.
        no.setText(String.format("%03d", mProgramNo));
        mNameEdit = (EditText) mEditView.findViewById(R.id.program_edit_program_name);
        mIconView = (ImageView) mEditView.findViewById(R.id.program_edit_program_icon);
        try {
            // A null result means the slot has no name; the name and icon then keep the layout's
            // defaults. A service failure is only logged and leaves them the same way.
            ProgramManager.ProgramInfo info = mScreenManager.getProgramManager().getProgramInfo(mProgramNo);
            if (info != null) {
                mNameEdit.setText(info.getName());
                mIconView.setImageDrawable(info.getIcon());
            }
        } catch (ProgramInfoException e) {
            Log.e(TAG, "getProgramInfo failure", e);
        }
        // A tap on the name opens the keyboard through openSkb; this listener neither checks nor
        // clears the touch flag.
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
                // Returning false leaves the editor's own handling of the action in place after
                // closeSkb.
                return false;
            }
        });

        // Operation list, in ITEM_ order
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mParent.getContext(), R.layout.program_edit_item);
        // Rows are added in ITEM_ICON, ITEM_UPDATE, ITEM_DELETE order, which onItemClick relies on
        // to map a position to an action.
        adapter.add(mParent.getResources().getString(R.string.txid_cmn_t_program_iconselect));
        adapter.add(mParent.getResources().getString(R.string.txid_cmn_b_modify_the_chosen_program));
        adapter.add(mParent.getResources().getString(R.string.txid_cmn_b_delete_the_chosen_program));
        ListView listView = (ListView) mEditView.findViewById(R.id.program_edit_listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same touch gate as the back button, so one row tap starts only one action.
                if (!mScreenManager.isTouchable()) {
                    Log.d(TAG, "Ignore click item");
                    return;
                }
                mScreenManager.setTouchable(false);
                Buzzer.play();
                mScreenManager.closeSkb();
                if (position == ITEM_ICON) {
                    // The icon list is pushed into the same flipper; its choice returns to
                    // update(Bundle) as selectedIconId or selectedIcon.
                    mScreenManager.startScreen(new ProgramIconSelect((Activity) mScreenManager, mParent));
                } else if (position == ITEM_UPDATE) {
                    // Leading and trailing spaces are dropped, so a name of only spaces counts as
                    // empty.
                    String name = mNameEdit.getText().toString().trim();
                    // A program needs a name.
                    if (name.length() == 0) {
                        Buzzer.play(1);
                        // The flag was cleared above, so it is set again here; without this every
                        // later tap would be ignored.
                        mScreenManager.setTouchable(true);
                        return;
                    }
                    // The trimmed name is captured now, so edits made while the dialog is open are
                    // not saved.
                    confirmUpdate(name);
                } else if (position == ITEM_DELETE) {
                    confirmDelete();
                }
            }
        });
    }

    @Override
    public void exit() {
        mParent.removeView(mEditView);
        // The list below stays as it is, so there is no fade-out to wait for.
        mScreenManager.setTouchable(true);
    }

    @Override
    public void update(Bundle params) {
        // A preset choice clears mIcon so that ProgramManager.getIconData uses the preset, not an
        // earlier gallery picture.
        if (params.containsKey("selectedIconId")) {
            mIconId = params.getInt("selectedIconId");
            mIcon = null;
            mIconView.setImageResource(mIconId);
        }
        if (params.containsKey("selectedIcon")) {
            // A gallery picture leaves mIconId as it was; getIconData prefers a non-null picture
            // over the id. For example, a picture chosen after a preset is what gets stored.
            mIcon = (Bitmap) params.getParcelable("selectedIcon");
            mIconView.setImageBitmap(mIcon);
        }
        if (params.containsKey("updateResult")) {
            // Only RESULT_OK counts as success; RESULT_NG or any other code shows the retry
            // message.
            showResult(params.getInt("updateResult") == ProgramManager.RESULT_OK,
                    R.string.txid_cmn_d_edit_program_successed);
        }
        if (params.containsKey("deleteResult")) {
            showResult(params.getInt("deleteResult") == ProgramManager.RESULT_OK,
                    R.string.txid_cmn_d_delete_program_successed);
        }
    }

    public void setProgram(int num) {
        mProgramNo = num;
    }

    private void confirmUpdate(final String name) {
        // The update is not run here: it runs only when the dialog's positive button is pressed,
        // and the negative button just dismisses the dialog.
        BlueDialog dialog = new ProgramReturnableDialog(mParent.getContext(), mScreenManager);
        dialog.setMessage(mParent.getResources().getString(R.string.txid_cmn_d_change_program_name_or_icon));
        dialog.setPositiveButton(mParent.getResources().getString(R.string.txid_cmn_b_modify_the_chosen_program), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Buzzer.play();
                dialog.dismiss();
                // The result comes back as "updateResult".
                mScreenManager.getProgramManager().update(mProgramNo, name, mIconId, mIcon);
            }
        });
        dialog.setNegativeButton(mParent.getResources().getString(R.string.txid_cmn_b_not_modify_the_chosen_program), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Buzzer.play();
                dialog.dismiss();
            }
        });
        // The dialog is started under this screen's id.
        mScreenManager.startDialog(getId(), dialog);
    }

    private void confirmDelete() {
        // Same pattern as confirmUpdate; the slot is deleted only from the positive button.
        BlueDialog dialog = new ProgramReturnableDialog(mParent.getContext(), mScreenManager);
        dialog.setMessage(mParent.getResources().getString(R.string.txid_cmn_d_delet_the_chosen_program_from_program_list));
        dialog.setPositiveButton(mParent.getResources().getString(R.string.txid_cmn_b_delete_the_chosen_program), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Buzzer.play();
                dialog.dismiss();
                // The result comes back as "deleteResult".
                mScreenManager.getProgramManager().delete(mProgramNo);
            }
        });
        dialog.setNegativeButton(mParent.getResources().getString(R.string.txid_cmn_b_not_delete_the_chosen_program), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Buzzer.play();
                dialog.dismiss();
            }
        });
        mScreenManager.startDialog(getId(), dialog);
    }

    /**
     * Tells the result; after a success its button closes this screen.
     */
    private void showResult(final boolean isSuccess, int successMessageId) {
        BlueDialog dialog = new ProgramReturnableDialog(mParent.getContext(), mScreenManager);
        if (isSuccess) {
            dialog.setMessage(mParent.getResources().getString(successMessageId));
        } else {
            // A failure sounds the error alarm and shows the try-again message instead of the
            // success text.
            Buzzer.play(1);
            dialog.setMessage(mParent.getResources().getString(R.string.txid_cmn_d_cannt_use_program_now_try_again));
        }
        dialog.setPositiveButton(mParent.getResources().getString(R.string.txid_cmn_b_close_window), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Buzzer.play();
                dialog.dismiss();
                // Only a success closes the edit screen; after a failure the button just dismisses
                // the dialog and the edit stays open for another try.
                if (isSuccess) {
                    mScreenManager.closeScreen(getId());
                }
            }
        });
        mScreenManager.startDialog(getId(), dialog);
    }

    public ProgramEdit(Activity activity, ViewFlipper parent) {
        // The activity has to implement ScreenManager, or this cast throws.
        this.mScreenManager = (ScreenManager) activity;
        this.mParent = parent;
        // The listener set below is what lets onAnimationEnd turn touch back on once the fade-in
        // ends.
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
        // The flag comes back on only here, so the handlers' checks ignore taps made while it is
        // off during the fade-in.
        if (mScreenManager != null) {
            mScreenManager.setTouchable(true);
        }
    }
}
