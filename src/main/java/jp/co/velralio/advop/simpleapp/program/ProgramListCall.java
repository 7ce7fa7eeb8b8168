/*
 * Shows the program slots 1 to the manager's maximum as a grid popup and acts on the slot the user
 * picks. The action depends on the call mode set beforehand. In PROGRAM mode it runs the program
 * and closes every screen. In HOME_ICON mode it asks the program manager to register that slot as
 * a home icon. A later update carrying "registHomeIcon" then closes every screen. Each click turns
 * touch off through the ScreenManager, and the end of either fade animation turns it back on, so
 * only one action is taken per transition.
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

import java.util.Arrays;
import java.util.List;

import jp.co.velralio.advop.simpleapp.common.Buzzer;
import jp.co.velralio.advop.simpleapp.common.KeyAvailability;
import jp.co.velralio.advop.simplefax.R;
import jp.co.velralio.advop.simplefax.view.NoWordWrapTextView;
import jp.co.velralio.advop.ssdk.function.common.impl.ProgramInfoException;

/**
 * Popup screen built fresh on each entry(); the ScreenManager (the hosting Activity) owns touch
 * state, program data and screen closing.
 */
public class ProgramListCall implements Screen, Animation.AnimationListener {
    private static final String TAG = "KA:PR:PrgLstCall";
    /**
     * Root of the inflated program_list layout; it is created in entry() and removed from mParent
     * in exit().
     */
    private View mCallView;
    private ScreenManager mScreenManager;
    /**
     * Decides what a slot click does; setCallMode must be called before the user clicks a slot, or
     * neither click branch runs.
     */
    private ScreenManager.CallMode mCallMode;

    private ViewGroup mParent;
    private ArrayAdapter<Integer> mAdapter;

    @Override
    public ScreenManager.ScreenId getId() {
        return ScreenManager.ScreenId.PROGRAMLIST_CALL;
    }

    @Override
    public void entry() {
        // Inflated with no parent, so it is attached to mParent explicitly on the next lines.
        mCallView = ((LayoutInflater) mParent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.program_list, null);


        // The fade-in runs on the parent container, and its end callback re-enables touch.
        mParent.startAnimation(mEntryAnimation);
        mParent.addView(mCallView);

        // 閉じるボタン
        ImageView btn_close = (ImageView) mCallView.findViewById(R.id.program_list_ok_button_base);
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mScreenManager.isTouchable()) {
                    Log.d(TAG, "Ignore click close");
                    return;
                }
                // Touch stays off until the next fade animation ends, so a second tap during the
                // transition is ignored.
                mScreenManager.setTouchable(false);
                Buzzer.play();
                // getId() resolves to this screen's own id, PROGRAMLIST_CALL, because the
                // anonymous listener has no getId of its own.
                mScreenManager.closeScreen(getId());
            }
        });

        // タイトル
        TextView title = (TextView) mCallView.findViewById(R.id.program_list_title);
        title.setText(mCallView.getResources().getString(R.string.txid_cmn_t_call_program));

        // ガイダンステキスト
        TextView guide = (TextView) mCallView.findViewById(R.id.program_list_guidance);
        guide.setText(mCallView.getResources().getString(R.string.txid_cmn_t_chose_program_to_call));

        // リストビュー
        Integer[] list = new Integer[mScreenManager.getProgramManager().getMaxCount()];
        for (int i = 0; i < list.length; i++) {
            list[i] = i + 1;
        }
        mAdapter = new ListCallAdapter(mParent.getContext(), Arrays.asList(list));
        GridView gridView = (GridView) mCallView.findViewById(R.id.program_list_gridview);
        gridView.setVerticalFadingEdgeEnabled(true);
        gridView.setAdapter(mAdapter);
    }

    @Override
    public void exit() {
        // The view is removed first and the fade-out runs on the parent, whose end callback
        // restores touch.
        mParent.removeView(mCallView);
        mParent.startAnimation(mExitAnimation);
    }

    @Override
    public void update(Bundle params) {
        // Rows are rebuilt from current program info on every update, so registrations made
        // elsewhere show up.
        mAdapter.notifyDataSetChanged();
        // Set once a home-icon registration has finished, so the whole popup stack is dismissed.
        if(params.containsKey("registHomeIcon")) {
            mScreenManager.closeScreen(ScreenManager.ScreenId.ALL);
        }
    }

    public void setCallMode(ScreenManager.CallMode mode) {
        this.mCallMode = mode;
    }

    /**
     * The Activity must implement ScreenManager; otherwise the cast throws ClassCastException.
     */
    public ProgramListCall(Activity activity, ViewGroup parent) {
        this.mScreenManager = (ScreenManager) activity;
        this.mParent = parent;
        mEntryAnimation = AnimationUtils.loadAnimation(mParent.getContext(), R.anim.program_popup_fadein);
        mExitAnimation = AnimationUtils.loadAnimation(mParent.getContext(), R.anim.program_popup_fadeout);
        // A listener is attached only when loading succeeded, so a missing animation does not fail
        // here.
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
    public void onAnimationStart(Animation animation) {
        // do nothing
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // do nothing
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Fires for both the entry and exit fades and is the point where clicks are accepted
        // again.
        if (mScreenManager != null) {
            mScreenManager.setTouchable(true);
        }
    }

    /**
     * Builds each grid cell from the program number at that position, using the enclosing screen's
     * manager and parent.
     */
    private class ListCallAdapter extends ArrayAdapter<Integer> {
        public ListCallAdapter(Context context, List<Integer> objects) {
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) mParent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call; convertView is not reused.
            View view = inflater.inflate(R.layout.program_list_item, null);
            // Unboxes the Integer slot number; it is captured as final for the click listener
            // below.
            final int programNo = (int) mAdapter.getItem(position);
            TextView no = (TextView) view.findViewById(R.id.program_no);
            ImageView icon = (ImageView) view.findViewById(R.id.program_icon);
            NoWordWrapTextView name = (NoWordWrapTextView) view.findViewById(R.id.program_name);
            ImageView base = (ImageView) view.findViewById(R.id.base);

            base.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows for unregistered or unreadable programs are disabled below, so their
                    // clicks stop here.
                    if (!v.isEnabled()) {
                        return;
                    }
                    if (!mScreenManager.isTouchable()) {
                        Log.d(TAG, "Ignore click program");
                        return;
                    }
                    mScreenManager.setTouchable(false);

                    Log.i(TAG, "clickProgramNo:" + programNo);
                    Buzzer.play();
                    // PROGRAM runs the slot and closes everything at once, while HOME_ICON only
                    // starts the registration and waits for update().
                    if (mCallMode == ScreenManager.CallMode.PROGRAM) {
                        mScreenManager.getProgramManager().callProgram(programNo);
                        mScreenManager.closeScreen(ScreenManager.ScreenId.ALL);
                    } else if (mCallMode == ScreenManager.CallMode.HOME_ICON) {
                        mScreenManager.getProgramManager().registHomeIcon(programNo);
                    }
                }
            });

            // Pads to three digits, so slot 7 shows "007" and slot 123 shows "123".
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
            // The enabled state is what the click listener checks, and KeyAvailability applies the
            // same flag to the whole row view.
            base.setEnabled(isAvailable);
            KeyAvailability.setKeyAvailability(view, isAvailable);
            return view;
        }
    }
}
