/*
 * Shows a themed dialog with a message, an optional icon-and-name block and up to three buttons
 * placed in right, center and left slots. The setters only store values, and onCreate reads them
 * once, so callers must set them before the dialog is first shown. onCreate loads the layout,
 * starts a fade-in on the content view, then fills the buttons and the message. The Back key does
 * not close the dialog; it only calls Buzzer.onBuzzer(1).
 */
package jp.co.velralio.advop.simpleapp.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.velralio.advop.simplefax.R;
import jp.co.velralio.advop.simplefax.view.NoWordWrapTextView;

public class BlueDialog extends Dialog implements Animation.AnimationListener {

	/**
	 * The role for each slot, in the order right, center, left, matching the button ids in
	 * setupButton. By default positive goes right, neutral center and negative left. This order is
	 * used only when two or more buttons have text.
	 */
	private int[] mButtonPosition = { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE };
	private CharSequence mButtonPositiveText;
	private CharSequence mButtonNegativeText;
	private CharSequence mButtonNeutralText;
	private OnClickListener mButtonPositiveListener;
	private OnClickListener mButtonNegativeListener;
	private OnClickListener mButtonNeutralListener;

	private CharSequence mMessageText;

	private CharSequence mProgramIconText;
	private Drawable mProgramIconDrawable;

	public BlueDialog(Context context) {
		super(context, R.style.MyTheme_Dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.program_dialog);

		Animation anim = AnimationUtils.loadAnimation(this.getContext(), R.anim.program_popup_fadein);
		if(anim != null) {
			anim.setAnimationListener(this);
		}
		this.findViewById(android.R.id.content).startAnimation(anim);

		setupButton();
		setupMessage();
	}

	/**
	 * With one button set, that button goes in the right slot whatever the position array says.
	 * For example, only negative text gives {BUTTON_NEGATIVE, 0, 0}: right shows the negative text
	 * and center and left are hidden. With no text, every slot is hidden.
	 */
	private void setupButton() {
		int[] buttonId = new int[] { R.id.program_dialog_right_button, R.id.program_dialog_center_button, R.id.program_dialog_left_button };

		int[] buttonPosition;
		int num = 0;
		int defaultPosition = 0;

		if(!TextUtils.isEmpty(mButtonPositiveText)) {
			defaultPosition = DialogInterface.BUTTON_POSITIVE;
			num++;
		}

		if(!TextUtils.isEmpty(mButtonNegativeText)) {
			defaultPosition = DialogInterface.BUTTON_NEGATIVE;
			num++;
		}

		if(!TextUtils.isEmpty(mButtonNeutralText)) {
			defaultPosition = DialogInterface.BUTTON_NEUTRAL;
			num++;
		}

		// With positive and negative set and the default order, the right slot is positive, the
		// center slot is hidden because neutral text is empty, and the left slot is negative.
		if(num > 1) {
			buttonPosition = mButtonPosition;
		} else {
			buttonPosition = new int[] { defaultPosition, 0, 0 };
		}

		int count = 0;
		for(int id : buttonId) {

			if(buttonPosition[count] == DialogInterface.BUTTON_POSITIVE && !TextUtils.isEmpty(mButtonPositiveText)) {
				Button btn = (Button)findViewById(id);
				btn.setVisibility(View.VISIBLE);
				btn.setText(mButtonPositiveText);
				btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The click handler only calls the listener, so closing the dialog is left
						// to the listener; with a null listener the tap does nothing.
						if(mButtonPositiveListener != null) {
							mButtonPositiveListener.onClick(BlueDialog.this, DialogInterface.BUTTON_POSITIVE);
						}
					}
				});
			} else if(buttonPosition[count] == DialogInterface.BUTTON_NEGATIVE && !TextUtils.isEmpty(mButtonNegativeText)) {
				Button btn = (Button)findViewById(id);
				btn.setVisibility(View.VISIBLE);
				btn.setText(mButtonNegativeText);
				btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if(mButtonNegativeListener != null) {
							mButtonNegativeListener.onClick(BlueDialog.this, DialogInterface.BUTTON_NEGATIVE);
						}
					}
				});
			} else if(buttonPosition[count] == DialogInterface.BUTTON_NEUTRAL && !TextUtils.isEmpty(mButtonNeutralText)) {
				Button btn = (Button)findViewById(id);
				btn.setVisibility(View.VISIBLE);
				btn.setText(mButtonNeutralText);
				btn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if(mButtonNeutralListener != null) {
							mButtonNeutralListener.onClick(BlueDialog.this, DialogInterface.BUTTON_NEUTRAL);
						}
					}
				});
			} else {
				Button btn = (Button)findViewById(id);
				btn.setVisibility(View.GONE);
			}

			count++;
		}
	}

	private void setupMessage() {
		TextView tv =(TextView)findViewById(R.id.program_dialog_guidance);
		tv.setText(mMessageText);

		View v = findViewById(R.id.program_dialog_program);
		// The block is hidden only when both the name and the drawable are missing; if either is
		// present, both are applied, even an empty name or a null drawable.
		if(TextUtils.isEmpty(mProgramIconText) && mProgramIconDrawable == null) {
			v.setVisibility(View.GONE);
		} else {
			v.setVisibility(View.VISIBLE);

			ImageView iconView = (ImageView)findViewById(R.id.program_dialog_program_icon);
			NoWordWrapTextView textView = (NoWordWrapTextView)findViewById(R.id.program_dialog_program_name);

			iconView.setImageDrawable(mProgramIconDrawable);
			textView.setTextWithWrap(mProgramIconText);
		}
	}



	/**
	 * Arguments come left-to-right but are stored reversed to match the right, center, left slot
	 * order. For example, (BUTTON_POSITIVE, BUTTON_NEUTRAL, BUTTON_NEGATIVE) puts positive on the
	 * left. This changes this dialog's own array and only matters when two or more buttons have
	 * text.
	 */
	public void setButtonPosition(int left, int center, int right) {
		mButtonPosition[0] = right;
		mButtonPosition[1] = center;
		mButtonPosition[2] = left;
	}

	public void setPositiveButton(CharSequence text, OnClickListener listener) {
		mButtonPositiveText = text;
		mButtonPositiveListener = listener;
	}

	public void setPositiveButton(int textId, OnClickListener listener) {
		setPositiveButton(getContext().getResources().getText(textId), listener);
	}

	public void setNegativeButton(CharSequence text, OnClickListener listener) {
		mButtonNegativeText = text;
		mButtonNegativeListener = listener;
	}

	public void setNegativeButton(int textId, OnClickListener listener) {
		setNegativeButton(getContext().getResources().getText(textId), listener);
	}

	public void setNeutralButton(CharSequence text, OnClickListener listener) {
		mButtonNeutralText = text;
		mButtonNeutralListener = listener;
	}

	public void setNeutralButton(int textId, OnClickListener listener) {
		setNeutralButton(getContext().getResources().getText(textId), listener);
	}

	public void setMessage(CharSequence message) {
		mMessageText = message;
	}

	public void setMessage(int messageId) {
		setMessage(getContext().getResources().getText(messageId));
	}

	public void setProgramIcon(CharSequence text, Drawable drawable) {
		mProgramIconText = text;
		mProgramIconDrawable = drawable;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	/**
	 * The dialog is not dismissed here, so the Back key cannot close it.
	 */
	@Override
	public void onBackPressed() {
		// do nothing even onBackPressed.
		Buzzer.onBuzzer(1);
	}
}
