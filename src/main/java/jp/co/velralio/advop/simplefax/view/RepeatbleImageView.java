/*
 * Repeats a click while the image stays pressed: a long press runs a click and schedules another
 * long click 50 ms later, which re-enters onLongClick through the listener set in each
 * constructor.
 */
package jp.co.velralio.advop.simplefax.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * ボタンの長押し対応(ボタンを長押しすると連続動作する).<br>
 * onLongClickで処理を行い、通常のOnClick処理では<br>
 * 処理を行わないような設計となっている.<br>
 */
public class RepeatbleImageView extends ImageView implements View.OnLongClickListener
{
    private Handler mHandler;
    private Runnable mRunnable;
    private final static int REPEAT_INTERVAL = 50;

    public RepeatbleImageView(Context context) {
        super(context);
        mHandler = new Handler();
        mRunnable = null;
        setOnLongClickListener( this );
    }

    public RepeatbleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHandler = new Handler();
        mRunnable = null;
        setOnLongClickListener( this );
    }

    public RepeatbleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mHandler = new Handler();
        mRunnable = null;
        setOnLongClickListener( this );
    }

    @Override
    public boolean onLongClick(View v) {
   	 // Repeating stops once the press ends, since a later call finds isPressed false and schedules
   	 // nothing.
   	 if (isPressed()) {
	    	 // Pressed状態の時に行うこと
			 performClick();
	    	 mRunnable = new Runnable(){
            @Override
            public void run() {
                performLongClick();
            }
	    	 };
	    	 // The Handler was created on the constructing thread, so the runnable runs on that
	    	 // thread's looper.
	    	 mHandler.postDelayed(mRunnable, REPEAT_INTERVAL);
	     }
	     // Returning true reports the long click as consumed.
	     return true;
	}
}
