/*
 * Shows every program slot in a grid so the user can choose where to save a program. Unlike the
 * call and edit lists, empty slots stay clickable here. An empty slot goes straight to a
 * ProgramRegist screen for that number. A registered slot first opens a confirmation dialog, and
 * it reaches ProgramRegist only if the user confirms overwriting. A slot whose info cannot be read
 * gets no click listener and is disabled. Touch is switched off on each accepted click and
 * switched back on when a fade animation ends.
 */
package jp.co.velralio.advop.simpleapp.program;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.velralio.advop.simpleapp.common.BlueDialog;
import jp.co.velralio.advop.simpleapp.common.Buzzer;
import jp.co.velralio.advop.simpleapp.common.KeyAvailability;
import jp.co.velralio.advop.simplefax.R;
import jp.co.velralio.advop.simplefax.view.NoWordWrapTextView;
import jp.co.velralio.advop.ssdk.function.common.impl.ProgramInfoException;

/**
 * Register-mode program list; its adapter chooses a click behaviour per row from the slot's
 * current registration state.
 */
public class ProgramListRegist implements Screen, Animation.AnimationListener {
    private static final String TAG = "KA:PR:PrgLstReg";
    private View mRegistView;
    private ScreenManager mScreenManager;

    private ViewGroup mParent;
    private ArrayAdapter<Integer> mAdapter;

    @Override
    public ScreenManager.ScreenId getId() {
        return ScreenManager.ScreenId.PROGRAMLIST_REGIST;
    }

    @Override
    public void entry() {
        // Shares the program_list layout with the call and edit lists; the title and guidance text
        // below set the register wording.
        mRegistView = ((LayoutInflater)mParent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.program_list, null);
        mParent.addView(mRegistView);
        // The fade-in runs on the attached view; its end callback turns touch back on.
        mRegistView.startAnimation(mEntryAnimation);

        // 閉じるボタン
        ImageView btn_close = (ImageView) mRegistView.findViewById(R.id.program_list_ok_button_base);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mScreenManager.isTouchable()) {
                    Log.d(TAG, "Ignore click close");
                    return;
                }
                // Touch remains disabled until an animation end, so a repeated tap cannot close
                // the screen twice.
                mScreenManager.setTouchable(false);
                Buzzer.play(0);
                // getId() is the outer screen's PROGRAMLIST_REGIST, since the listener has no
                // getId of its own.
                mScreenManager.closeScreen(getId());
            }
        });

        // タイトル
        TextView title = (TextView) mRegistView.findViewById(R.id.program_list_title);
        title.setText(mRegistView.getResources().getString(R.string.txid_cmn_t_regist_program));

        // ガイダンステキスト
        TextView guide = (TextView) mRegistView.findViewById(R.id.program_list_guidance);
        guide.setText(mRegistView.getResources().getString(R.string.txid_cmn_t_chose_program_to_regist));

        // リストビュー
        mAdapter = new ListRegistAdapter(mParent.getContext());
        // Adds slots 1 to getMaxCount() in order; a maximum of 2 adds 1 and then 2.
        for (int i = 1; i < mScreenManager.getProgramManager().getMaxCount() + 1; i++) {
            mAdapter.add(i);
        }
        GridView gridView = (GridView) mRegistView.findViewById(R.id.program_list_gridview);
        gridView.setVerticalFadingEdgeEnabled(true);
        gridView.setAdapter(mAdapter);
    }

    @Override
    public void exit() {
        mParent.removeView(mRegistView);
        // The fade-out is started on the detached view; its end callback restores touch.
        mRegistView.startAnimation(mExitAnimation);
    }

    @Override
    public void update(Bundle params) {
        // Rebuilds rows so a slot that was just registered switches from the empty-slot handler to
        // the overwrite handler.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The Activity must implement ScreenManager; the click handlers also check instanceof Activity
     * before creating ProgramRegist.
     */
    public ProgramListRegist(Activity activity, ViewGroup parent)
    {
        this.mScreenManager = (ScreenManager)activity;
        this.mParent = parent;
        mEntryAnimation = AnimationUtils.loadAnimation(mParent.getContext(),R.anim.program_popup_fadein);
        mExitAnimation = AnimationUtils.loadAnimation(mParent.getContext(),R.anim.program_popup_fadeout);
        // Only animations that loaded get this listener.
        if (mEntryAnimation != null) {
            mEntryAnimation.setAnimationListener(this);
        }
        if (mExitAnimation != null) {
            mExitAnimation.setAnimationListener(this);
        }
    }

    // フェードイン・アウトアニメーション
    private Animation mEntryAnimation;
    private Animation mExitAnimation;


    @Override
    public void onAnimationStart(Animation animation)
    {
        // do nothing
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
        // do nothing
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        // Both fades end here, which makes it the one place where input is re-enabled.
        if(mScreenManager != null) {
            mScreenManager.setTouchable(true);
        }
    }
    /**
     * Row factory that attaches OnClickExistingItem or OnClickEmptyItem depending on whether
     * getProgramInfo returns info.
     */
    private class ListRegistAdapter extends ArrayAdapter<Integer> {
        public ListRegistAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) mParent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Uses the popup row layout and inflates a new view on every call.
            View view = inflater.inflate(R.layout.program_list_item_popup, null);
            final int programNo = (int) mAdapter.getItem(position);
            TextView no = (TextView) view.findViewById(R.id.program_no);
            ImageView icon = (ImageView) view.findViewById(R.id.program_icon);
            NoWordWrapTextView name = (NoWordWrapTextView) view.findViewById(R.id.program_name);
            ImageView base = (ImageView) view.findViewById(R.id.base);



            no.setText(String.valueOf(String.format("%03d", programNo)));

            boolean isAvailable = true;
            try {
                ProgramManager.ProgramInfo info = mScreenManager.getProgramManager().getProgramInfo(programNo);
                // A provisional enable; the call after the try, using isAvailable, sets the final
                // state.
                KeyAvailability.setKeyAvailability(view, true);
                if (info != null) {
                    name.setTextWithWrap(info.getName());
                    icon.setImageDrawable(info.getIcon());
                    // A registered slot needs confirmation before its contents are replaced.
                    base.setOnClickListener(new OnClickExistingItem(programNo));
                } else {
                    name.setText(mParent.getResources().getString(R.string.txid_cmn_b_unregisted_program));
                    icon.setImageResource(mScreenManager.getDefaultIcon(programNo));
                    // An empty slot stays enabled, because saving into it loses nothing.
                    base.setOnClickListener(new OnClickEmptyItem(programNo));
                }
            } catch (ProgramInfoException e) {
                name.setText("");
                icon.setImageDrawable(null);
                isAvailable = false;
            }
            // isAvailable is false only after an exception; both registered and empty slots end up
            // enabled.
            base.setEnabled(isAvailable);
            KeyAvailability.setKeyAvailability(view, isAvailable);
            return view;
        }

        /**
         * Click handler for a slot that already holds a program; it asks for confirmation before
         * opening the register screen.
         */
        private class OnClickExistingItem implements View.OnClickListener {
            int programNo;

            public OnClickExistingItem(int programNo) {
                this.programNo = programNo;
            }

            @Override
            public void onClick(View v) {
                if (!v.isEnabled()) {
                    return;
                }
                if (!mScreenManager.isTouchable()) {
                    Log.d(TAG, "Ignore click program");
                    return;
                }
                // Touch is turned off while the dialog is shown; the dialog buttons do not switch
                // it back on here.
                mScreenManager.setTouchable(false);
                Buzzer.play(0);

                // The dialog is built with the ScreenManager, which opens it through startDialog
                // below.
                BlueDialog dialog = new ProgramReturnableDialog(mParent.getContext(), mScreenManager);

                dialog.setMessage(mParent.getResources().getString(R.string.txid_cmn_d_overwrite_the_existing_program));
                dialog.setPositiveButton(mParent.getResources().getString(R.string.txid_cmn_b_015), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Buzzer.play(0);
                        // Guards the Activity cast that the ProgramRegist constructor needs; if
                        // the manager is not an Activity, confirming does nothing.
                        if (mScreenManager instanceof Activity) {
                            ProgramRegist register_screen = new ProgramRegist((Activity) mScreenManager, mParent);
                            // The slot number must be set before startScreen so the register
                            // screen writes to the chosen slot.
                            register_screen.setProgram(programNo);
                            mScreenManager.startScreen(register_screen);
                        }
                    }
                });

                dialog.setNegativeButton(mParent.getResources().getString(R.string.txid_cmn_b_016), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Buzzer.play(0);
                        // Cancelling only closes the dialog and keeps this list showing.
                        dialog.dismiss();
                    }
                });
                // Registers the dialog under this screen's id, PROGRAMLIST_REGIST.
                mScreenManager.startDialog(getId(), dialog);
            }
        }

        /**
         * Click handler for an unregistered slot; it opens the register screen at once, with no
         * dialog.
         */
        private class OnClickEmptyItem implements View.OnClickListener {
            int programNo;

            public OnClickEmptyItem(int programNo) {
                this.programNo = programNo;
            }

            @Override
            public void onClick(View v) {
                if (!v.isEnabled()) {
                    return;
                }
                if (!mScreenManager.isTouchable()) {
                    Log.d(TAG, "Ignore click program");
                    return;
                }
                // Touch is blocked until the register screen's animation re-enables it.
                mScreenManager.setTouchable(false);
                Buzzer.play(0);
                // Same Activity guard as the overwrite path, so the ProgramRegist construction is
                // skipped if the manager is not an Activity.
                if (mScreenManager instanceof Activity) {
                    ProgramRegist register_screen = new ProgramRegist((Activity) mScreenManager, mParent);
                    register_screen.setProgram(programNo);
                    mScreenManager.startScreen(register_screen);
                }
            }
        }
    }
}
