/*
 * Reports the Back key to a registered listener before the input method sees it, then lets the
 * normal pre-IME handling go on.
 */
package jp.co.velralio.advop.simplefax.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.EditText;

public class BackKeyDetectableEditText extends EditText {

  private static final String TAG = "KF:WG:BKET";

  public interface BackKeyDetectableEditTextListener {
    public void notifyBackKeyPressed();
  }

  BackKeyDetectableEditTextListener mListener;

  public BackKeyDetectableEditText(Context context) {
    super(context);
  }

  public BackKeyDetectableEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public BackKeyDetectableEditText(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public boolean onKeyPreIme(int keyCode, KeyEvent event) {
    // Only the low eight bits are kept, so just the action code is compared with ACTION_UP.
    int keyAction = event.getAction() & 0xff;

    // Firing on ACTION_UP alone gives one call per press, not two.
    if (keyCode == KeyEvent.KEYCODE_BACK && keyAction == KeyEvent.ACTION_UP) {
      Log.i(TAG, "BackKey Pressed");
      if (mListener != null) {
        mListener.notifyBackKeyPressed();
      }
    }
    // The event is never consumed here, so the default Back handling, such as closing the
    // keyboard, still runs.
    return super.onKeyPreIme(keyCode, event);
  }

  public void setListener(BackKeyDetectableEditTextListener listener) {
    mListener = listener;
  }

}
