/*
 * Shows every program slot in a grid so the user can choose one to edit. Tapping a registered slot
 * builds a ProgramEdit screen for that number. It passes the view flipper found in this popup's
 * layout and hands the new screen to the ScreenManager to start. Empty slots and slots whose info
 * cannot be read are shown but disabled. Touch is switched off on each accepted click and switched
 * back on when a fade animation ends. This keeps taps that arrive during a screen transition from
 * acting twice.
 */
package jp.co.velralio.advop.simpleapp.program;

import android.app.Activity;
import android.content.Context;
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
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.advop.simpleapp.common.Buzzer;
import jp.co.velralio.advop.simpleapp.common.KeyAvailability;
import jp.co.velralio.advop.simplefax.R;
import jp.co.velralio.advop.simplefax.view.NoWordWrapTextView;
import jp.co.velralio.advop.ssdk.function.common.impl.ProgramInfoException;

/**
 * Edit-mode program list; the hosting Activity, acting as ScreenManager, supplies program data,
 * touch gating and screen navigation.
 */
public class ProgramListEdit implements Screen, Animation.AnimationListener {
    private static final String TAG = "KA:PR:PrgLstEdit";
    private View mEditView;
    private ScreenManager mScreenManager;

    private ViewGroup mParent;
    private ArrayAdapter<Integer> mAdapter;
    /**
     * Flipper inside this popup's layout; it is looked up on each entry() and becomes the
     * container for the ProgramEdit screen.
     */
    private ViewFlipper mViewFlipper;

    @Override
    public ScreenManager.ScreenId getId() {
        return ScreenManager.ScreenId.PROGRAMLIST_EDIT;
    }

    @Override
    public void entry() {
        // Uses the same program_list layout as the call and register lists; only the title, the
        // guidance text and the row layout differ.
        mEditView = ((LayoutInflater)mParent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.program_list, null);
        mParent.addView(mEditView);
        // Here the fade-in runs on the popup view itself after it is attached; its end callback
        // re-enables touch.
        mEditView.startAnimation(mEntryAnimation);
        mViewFlipper = (ViewFlipper) mEditView.findViewById(R.id.program_list_flipper);
        // 閉じるボタン
        ImageView btn_close = (ImageView) mEditView.findViewById(R.id.program_list_ok_button_base);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mScreenManager.isTouchable()) {
                    Log.d(TAG, "Ignore click close");
                    return;
                }
                // Touch stays blocked until an animation end, so double taps on close are dropped.
                mScreenManager.setTouchable(false);
                Buzzer.play();
                // getId() here is the enclosing screen's PROGRAMLIST_EDIT.
                mScreenManager.closeScreen(getId());
            }
        });

        // タイトル
        TextView title = (TextView) mEditView.findViewById(R.id.program_list_title);
        title.setText(mEditView.getResources().getString(R.string.txid_cmn_t_manage_program));

        // ガイダンステキスト
        TextView guide = (TextView) mEditView.findViewById(R.id.program_list_guidance);
        guide.setText(mEditView.getResources().getString(R.string.txid_cmn_t_chose_program_to_edit_or_delete));

        // リストビュー
        List<Integer> list = new ArrayList<Integer>();
        // The adapter is created over the list, which is filled on the next lines before the grid
        // is given the adapter.
        mAdapter = new ListEditAdapter(mParent.getContext(), list);
        // Adds slots 1 to getMaxCount() inclusive, so a maximum of 4 gives [1, 2, 3, 4]; the
        // maximum is read again on each loop pass.
        for (int i = 1; i < mScreenManager.getProgramManager().getMaxCount() + 1; i++) {
            list.add(i);
        }
        GridView gridView = (GridView) mEditView.findViewById(R.id.program_list_gridview);
        gridView.setVerticalFadingEdgeEnabled(true);
        gridView.setAdapter(mAdapter);
    }

    @Override
    public void exit() {
        mParent.removeView(mEditView);
        // The exit fade starts on the view right after it is detached, and its end callback
        // restores touch.
        mEditView.startAnimation(mExitAnimation);
    }

    @Override
    public void update(Bundle params) {
        // Redraws every row so name, icon and enabled state reflect current program info after an
        // edit.
        mAdapter.notifyDataSetChanged();
    }

    public void setProgram(int num) {

    }

    /**
     * Requires an Activity that implements ScreenManager; the same instance is later cast back to
     * Activity for ProgramEdit.
     */
    public ProgramListEdit(Activity activity, ViewGroup parent)
    {
        this.mScreenManager = (ScreenManager)activity;
        this.mParent = parent;
        mEntryAnimation = AnimationUtils.loadAnimation(mParent.getContext(),R.anim.program_popup_fadein);
        mExitAnimation = AnimationUtils.loadAnimation(mParent.getContext(),R.anim.program_popup_fadeout);
        // Listeners are set only on animations that loaded; both fades share this object's
        // callbacks.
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
        // Entry and exit fades both end here, which makes this the single point where input is
        // re-enabled.
        if(mScreenManager != null) {
            mScreenManager.setTouchable(true);
        }
    }
    /**
     * Row factory for the edit grid; it reads the slot number from mAdapter and the program info
     * live on each call.
     */
    private class ListEditAdapter extends ArrayAdapter<Integer> {
        public ListEditAdapter(Context context, List<Integer> objects) {
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) mParent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Uses the slide row layout and inflates a new view each time, ignoring convertView.
            View view = inflater.inflate(R.layout.program_list_item_slide, null);
            final int programNo = (int) mAdapter.getItem(position);
            TextView no = (TextView) view.findViewById(R.id.program_no);
            ImageView icon = (ImageView) view.findViewById(R.id.program_icon);
            NoWordWrapTextView name = (NoWordWrapTextView) view.findViewById(R.id.program_name);
            ImageView base = (ImageView) view.findViewById(R.id.base);

            base.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabled rows, meaning empty or failed slots, take no action.
                    if (!v.isEnabled()) {
                        return;
                    }
                    if (!mScreenManager.isTouchable()) {
                        Log.d(TAG, "Ignore click program");
                        return;
                    }
                    // Blocks further input until the next screen's animation completes.
                    mScreenManager.setTouchable(false);
                    Buzzer.play();
                    Log.i(TAG, "clickProgramNo:" + programNo);

                    // setProgram must run before startScreen so the edit screen knows which slot
                    // to load.
                    ProgramEdit edit_screen = new ProgramEdit((Activity) mScreenManager, mViewFlipper);
                    edit_screen.setProgram(programNo);
                    mScreenManager.startScreen(edit_screen);
                }
            });

            // Three-digit, zero-padded label, for example 12 becomes "012".
            no.setText(String.valueOf(String.format("%03d", programNo)));

            boolean isAvailable = true;
            try {
                ProgramManager.ProgramInfo info = mScreenManager.getProgramManager().getProgramInfo(programNo);
                if (info != null) {
                    name.setTextWithWrap(info.getName());
                    icon.setImageDrawable(info.getIcon());
                } else {
                    name.setText(mParent.getResources().getString(R.string.txid_cmn_b_unregisted_program));
                    icon.setImageResource(mScreenManager.getDefaultIcon(programNo));
                    isAvailable = false;
                }
            } catch (ProgramInfoException e) {
                name.setText("");
                icon.setImageDrawable(null);
                isAvailable = false;
            }
            // Applies the availability to the clickable base and to the row's key state together.
            base.setEnabled(isAvailable);
            KeyAvailability.setKeyAvailability(view, isAvailable);
            return view;
        }
    }
}
