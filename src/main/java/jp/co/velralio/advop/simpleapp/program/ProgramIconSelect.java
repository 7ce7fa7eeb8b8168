package jp.co.velralio.advop.simpleapp.program;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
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

import jp.co.velralio.advop.simpleapp.common.Buzzer;
import jp.co.velralio.advop.simplefax.R;

/**
 * Grid of the preset program icons, ending with an item that picks a picture from the gallery.
 * The choice reaches the screens as "selectedIconId" or "selectedIcon", and this screen then
 * closes itself. Shown inside the ViewFlipper of the screen that opened it.
 */
public class ProgramIconSelect implements Screen, Animation.AnimationListener {
    private static final String TAG = "KA:PR:PrgIconSel";
    private View mIconView;
    private ScreenManager mScreenManager;

    private ViewFlipper mParent;
    private ArrayAdapter<Integer> mAdapter;

    @Override
    public ScreenManager.ScreenId getId() {
        return ScreenManager.ScreenId.PROGRAM_ICONSELECT;
    }

    @Override
    public void entry() {
        mIconView = ((LayoutInflater) mParent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.program_icon_list, null);
        mParent.addView(mIconView);
        mParent.setDisplayedChild(mParent.indexOfChild(mIconView));
        // The fade-in's end re-enables touch.
        mIconView.startAnimation(mEntryAnimation);

        // Back button
        ImageView btn_back = (ImageView) mIconView.findViewById(R.id.program_icon_list_back_button_base);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mScreenManager.isTouchable()) {
                    Log.d(TAG, "Ignore click back");
                    return;
                }
                mScreenManager.setTouchable(false);
                Buzzer.play();
                mScreenManager.closeScreen(getId());
            }
        });

        // The preset icons, then the gallery item (0)
        mAdapter = new IconListAdapter(mParent.getContext());
        TypedArray list = mParent.getResources().obtainTypedArray(R.array.sys_icon_appsimpro_default);
        for (int i = 0; i < list.length(); i++) {
            mAdapter.add(list.getResourceId(i, 0));
        }
        list.recycle();
        mAdapter.add(0);
        GridView gridView = (GridView) mIconView.findViewById(R.id.program_icon_list_gridview);
        gridView.setVerticalFadingEdgeEnabled(true);
        gridView.setAdapter(mAdapter);
    }

    @Override
    public void exit() {
        mParent.removeView(mIconView);
        // The screen below stays as it is, so there is no fade-out to wait for.
        mScreenManager.setTouchable(true);
    }

    @Override
    public void update(Bundle params) {
        // Once an icon is chosen this screen is done. The close is posted, since the host is
        // still walking its screen stack.
        if (params.containsKey("selectedIconId") || params.containsKey("selectedIcon")) {
            mScreenManager.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    mScreenManager.closeScreen(getId());
                }
            });
        }
    }

    public ProgramIconSelect(Activity activity, ViewFlipper parent) {
        this.mScreenManager = (ScreenManager) activity;
        this.mParent = parent;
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
        if (mScreenManager != null) {
            mScreenManager.setTouchable(true);
        }
    }

    private class IconListAdapter extends ArrayAdapter<Integer> {
        public IconListAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) mParent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.program_icon_list_item_, null);
            final int iconId = (int) mAdapter.getItem(position);
            ImageView icon = (ImageView) view.findViewById(R.id.program_icon);
            TextView name = (TextView) view.findViewById(R.id.program_name);
            ImageView base = (ImageView) view.findViewById(R.id.base);

            if (iconId != 0) {
                icon.setImageResource(iconId);
            } else {
                name.setText(mParent.getResources().getString(R.string.txid_cmn_b_chose_program_icon_from_sd));
            }
            base.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!mScreenManager.isTouchable()) {
                        Log.d(TAG, "Ignore click icon");
                        return;
                    }
                    mScreenManager.setTouchable(false);
                    Buzzer.play();
                    // The gallery's picture comes back through the activity; touch returns when
                    // the activity resumes.
                    if (iconId == 0) {
                        mScreenManager.startGallery();
                    } else {
                        mScreenManager.setSelectedIconId(iconId);
                    }
                }
            });
            return view;
        }
    }
}
