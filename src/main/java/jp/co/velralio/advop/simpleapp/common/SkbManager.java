package jp.co.velralio.advop.simpleapp.common;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Manager for the Soft Keyboard. <br>
 * Provides apis for shown/hide/check status of Soft Key Board. User should use
 * this manager to operate Soft Key Board utility.
 * 
 */
public class SkbManager {

    private static final String TAG = "SkbManager";

    /**
     * Open flag, target view and EditText describe one keyboard session; public methods
     * synchronize on this instance to keep them consistent.
     */
    private boolean isSkbOpening = false;
    private View targetView = null;
    private EditText editText = null;

    private InputMethodManager mInputMethodManager;

    /**
     * Manager for a soft key board.
     * 
     * @param systemService ( Object ) android,content.Context.getSystemService(INPUT_METHOD_SERVICE)
     */
    public SkbManager(Object systemService) {
        // The argument must be the InputMethodManager; any other object makes this cast throw
        // ClassCastException.
        mInputMethodManager = (InputMethodManager) systemService;
    }

    /**
     * Requests to open Soft Key Board.
     * 
     * @param editText ( EditText ) Assign EditText to which text will be input.
     * @param targetView ( View ) Assign target View.
     * @param inputType ( Integer ) for {@code editText.setInputType()}. Pass null value when you do not need to
     * change inputType.
     */
    public synchronized void askOpenSkb(final EditText editText, View targetView, final Integer inputType) {
        // The private overload runs first because it compares against the previously stored
        // EditText. Both fields are then replaced even when editText is null and nothing opened.
        askOpenSkb(editText, inputType);
        this.targetView = targetView;
        this.editText = editText;
    }

    /**
     * Requests to close soft key board. Closes the Key Board that was
     * registered when open.
     */
    public synchronized void askCloseSkb() {
        // Closes only the last registered EditText; with none registered nothing is hidden and
        // only warnings are logged.
        askCloseSkb(editText);
    }

    /**
     * Returns if soft key board is in Opening status.
     * 
     * @return boolean true if soft key board is opening. Otherwise false.
     */
    public synchronized boolean isOpenSkb() {
        return isSkbOpening;
    }

    /**
     * Notify to the soft keyboard that "Done" button is pushed <br>
     * which regards that the {@link EditorInfo#IME_ACTION_DONE} behavior is occurred. <br>
     * Nothing is done if Soft keyboard is not opening.
     */
    public synchronized void notifyEditorActionDone() {
        if (isOpenSkb()) {
            if (editText != null) {
                editText.onEditorAction(EditorInfo.IME_ACTION_DONE);
            }
        }
    }

    /**
     * Determines whether a MotionEvent is on the area of the target view.
     * 
     * @param event (MotionEvent) MotionEvent.
     * @return (boolean) true is touched point is inside the area of target view, otherwise false.
     */
    public synchronized boolean isInsideTargetView(final MotionEvent event) {
        boolean result = false;
        Log.d(TAG, "[isInsideTargetView] TargetView: " + targetView);
        // The bounds come from getLocationOnScreen, so the event's x and y must be screen
        // coordinates for this check to hold.
        if (isOpenSkb() && targetView != null) {
            final int[] p = new int[2];
            targetView.getLocationOnScreen(p);
            final int height = targetView.getHeight();
            final int width = targetView.getWidth();

            final float x = event.getX();
            final float y = event.getY();

            result = isInside(x, y, p[0], p[1], width, height);
        } else {
            Log.i(TAG, "isInsideTargetView: key board not opened or targetview is null. return false.");
        }
        return result;
    }

    /**
     * Requests to open Soft Key Board.
     * 
     * @param inputType <code>inputType</code> will be assigned when the keyboard is opened.
     */
    private void askOpenSkb(final EditText editText, final Integer inputType) {
        if (editText != null) {

            // Reopening the same EditText is skipped, so a new inputType is not applied then. A
            // different EditText replaces the stored one without the previous being closed.
            if (isSkbOpening && editText.equals(this.editText)) {
                // KeyBoard has already open for the same TextView.
                Log.i(TAG, "Soft keyboard has already opened for the same TextView. Do nothing.");
            } else {

                if (inputType != null) {
                    editText.setInputType(inputType);
                }
                // Text Cursor settings
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.setCursorVisible(true);
                editText.requestFocus();

                // Move cursor to the end of the text
                editText.setSelection(editText.getText().toString().length());

                setEditTextNoEditMenu(editText);

                // If KeyBoard has not open.
                mInputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
                isSkbOpening = true;
                this.editText = editText;
            }
        }
    }

    /**
     * Requests to close soft key board which was registered when open.
     * 
     * @param editTextView ( EditText ) EditText that user want to close.
     */
    private void askCloseSkb(final TextView editTextView) {
        Log.d(TAG,"***askCloseSkb()"+editTextView);
        final EditText openedEditText = this.editText;
        if (editTextView != null) {

            mInputMethodManager.hideSoftInputFromWindow(editTextView.getWindowToken(), 0);

            // An unfocusable view cannot regain focus by touch; askOpenSkb turns focus back on.
            editTextView.setFocusable(false);
            editTextView.setFocusableInTouchMode(false);
            editTextView.setCursorVisible(false);
            editTextView.clearFocus();
            
            // State is reset only when a view is passed; closing with null leaves the open flag
            // unchanged.
            isSkbOpening = false;
            targetView = null;
            this.editText = null;
            
        }
        if (editTextView == null || !editTextView.equals(openedEditText)) {
            Log.w(TAG, "[askCloseSkb] the Textview to close is different from the opened.");
            Log.w(TAG, "[askCloseSkb] the Textview to close = " + editTextView);
            Log.w(TAG, "[askCloseSkb] the Textview opened   = " + openedEditText);
        }
    }

    /**
     * Disable "全てを選択" setting for edit text in API 11 or above.
     * 
     * @param editText ( TextView )
     */
    @TargetApi(11)
    private void setEditTextNoEditMenu(final TextView editText) {
        if (Build.VERSION.SDK_INT > 10) {
            // Refusing to create the action mode removes the whole selection menu, not only
            // select-all.
            editText.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    // Returning false prevents the selection action mode from starting.
                    return false;
                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {
                }

            });
        }
    }

    /**
     * 指定範囲内にポイントがあるか否かを判定します。
     * 
     * @param x (float) X座標
     * @param y (float) Y座標
     * @param startX (int) 開始X座標
     * @param startY (int) 開始Y座標
     * @param width (int) 幅
     * @param height (int) 高さ
     * @return (boolean) true:指定範囲内にポイントが存在、false:指定範囲外にポイントが存在
     */
    private boolean isInside(final float x, final float y, final int startX, final int startY,
                    final int width, final int height) {
        // The comparisons are strict, so edge points count as outside: with startX 100 and width
        // 50, x of 100 or 150 fails while 100.5 passes.
        return x > startX && x < startX + width && y > startY && y < startY + height ? true : false;
    }

}
