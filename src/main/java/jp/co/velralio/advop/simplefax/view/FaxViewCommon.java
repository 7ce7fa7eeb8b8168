package jp.co.velralio.advop.simplefax.view;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import jp.co.velralio.advop.simplefax.R;
import jp.co.velralio.advop.simplefax.activity.MainActivity;
import jp.co.velralio.advop.simplefax.application.FaxStateMachine;
import jp.co.velralio.advop.simplefax.application.FaxStateMachine.State;
import jp.co.velralio.advop.simplefax.application.SimpleFaxApplication;

/**
 * A process-wide singleton that holds the application, the activity and two shared animations.
 * onDestroy clears all of them and drops the instance.
 */
public class FaxViewCommon {
	public static final String TAG = "KF:VW:VwCmn";

	/*==========================================================================*/
	/* private members															*/
	/*==========================================================================*/
	// Applocation instance
	private SimpleFaxApplication mApplication = null;

	// Activity instance
	private MainActivity mFaxActivity = null;

	private Animation mAlphaAnimeNormal;

	private Animation mAlphaAnimeDisabled;


	/*==========================================================================*/
	/* private static members													*/
	/*==========================================================================*/
	// Instance of this class
	private static FaxViewCommon mInstance = null;


	/*==========================================================================*/
	/* public methods															*/
	/*==========================================================================*/
	public static FaxViewCommon getInstance() {
		// Creates an instance on first use, and again after onDestroy has set it to null.
		if (null == mInstance) {
			setInstance(new FaxViewCommon());
		}
		return mInstance;
	}



	/**
	 * Description:The method to set the OnlyOneInstance.
	 * Param:Custom object
	 * Return:
	 **/
        public static void setInstance(FaxViewCommon nInstance) {
		mInstance = nInstance;
	}

	/**
	 * Description:The method to set SimpleFaxApplication to this class.
	 * Param:SimpleFaxApplication object
	 * Return:
	 **/
	public void setFaxApplication(SimpleFaxApplication application) {
		mApplication = application;
	}


	/**
	 * Description:The method called to get the current SimpleFaxApplication
	 * Param:
	 * Return:Current SimpleFaxApplication object
	 **/
	public SimpleFaxApplication getFaxApplication() {
		return mApplication;
	}


	/**
	 * Description:The method to set SimpleFaxActivity to this class.
	 * Param:SimpleFaxActivity object
	 * Return:
	 **/
	public void setFaxActivity(MainActivity activity) {
		mFaxActivity = activity;
	}

	/**
	 * Description:The method called to get the current SimpleFaxActivity
	 * Param:
	 * Return:Current SimpleFaxActivity object
	 **/
	protected MainActivity getFaxActivity() {
		return mFaxActivity;
	}

	public void initialize(Context context) {

		// Each animation is loaded only once. Later calls keep the first animations until
		// onDestroy clears them.
		if (null == mAlphaAnimeDisabled) {
			mAlphaAnimeDisabled = AnimationUtils.loadAnimation(context, R.anim.alpha_animation_disabled);
		}
		if (null == mAlphaAnimeNormal) {
			mAlphaAnimeNormal = AnimationUtils.loadAnimation(context, R.anim.alpha_animation_normal);
		}
	}






	public Animation getAlphaAnimationNormal(){
		return mAlphaAnimeNormal;
	}

	/**
	 * Description:The method to set the Button State
	 * Param:enable status
	 * Param:View instance
	 * Param:Button instance
	 * Return:
	 **/
	public void setButtonState(Boolean enable, View layout, View button) {

		// Disabling hides the layout but leaves the button's enabled flag as it was.
		if (!enable) {

			// visibility gone
			if (null != layout) {
				layout.setVisibility(View.GONE);
			}

		} else {

			if (null != layout) {
				// visibility visible
				layout.setVisibility(View.VISIBLE);
				// The same Animation object is shared by every layout passed here.
				layout.setAnimation(mAlphaAnimeNormal);
			}
			if (null != button) {
				button.setEnabled(true);
			}

		}
	}

	/**
	 * Description:The method to set the Button State
	 * Param:enable status
	 * Param:View instance
	 * Param:Button instance
	 * Return:
	 **/
	public void setButtonState(Boolean visible, Boolean enable, View layout, View button) {

		// Hiding leaves the button's enabled flag unchanged. When visible but disabled, the layout
		// gets the disabled alpha animation and the button is disabled.
		if (!visible) {
			// visibility gone
			if (null != layout) {
				layout.setVisibility(View.GONE);
			}
		} else {
			if (!enable) {
				if (null != layout) {
					// visibility visible
					layout.setVisibility(View.VISIBLE);
					layout.setAnimation(mAlphaAnimeDisabled);
				}
				if (null != button) {
					button.setEnabled(false);
				}
			} else {
				if (null != layout) {
					// visibility visible
					layout.setVisibility(View.VISIBLE);
					layout.setAnimation(mAlphaAnimeNormal);
				}
				if (null != button) {
					button.setEnabled(true);
				}
			}
		}

	}


	/**
	 * This method is used to set the Image View State
	 *
	 * @param enable
	 * @param image
	 */
	public void setImageViewState(Boolean enable, ImageView image) {

		if (!enable) {
			if (null != image) {
				image.setVisibility(View.GONE);
			}

		} else {

			if (null != image) {
				image.setVisibility(View.VISIBLE);
				// setAlpha(int) takes 0 to 255, so 255 makes the image fully opaque.
				image.setAlpha(255);
			}

		}
	}




	/**
	 * Description:The method to set mask
	 * Param:mask bean
	 **/
	public void setFaxStatusMask(boolean mask, Object obj) {
		// Does nothing when there is no activity or obj is null.
		if (null != mFaxActivity) {
			if (null != obj) {
				mFaxActivity.setFaxStatusMask(mask, obj);
			}
		}
	}

	/**
	 * Description:The method to onDestroy
	 **/
	public void onDestroy() {
		mApplication = null;
		mFaxActivity = null;
		mAlphaAnimeNormal = null;
		mAlphaAnimeDisabled = null;
		setInstance(null);
	}

	/**
	 * Description:The method to isFaxStateIdle
	 **/
	public boolean isFaxStateIdle() {
		boolean is_stop = false;

		// setFaxApplication must be called first. After onDestroy, mApplication is null and this
		// call throws a NullPointerException.
		FaxStateMachine state = mApplication.getStateMachine();
     	// INITIAL, IDLE and FASTBOOT all count as idle. Any other state returns false.
     	if (state.getAplState().equals(State.INITIAL) ||
     	    state.getAplState().equals(State.IDLE) ||
            state.getAplState().equals(State.FASTBOOT)) {
         	is_stop = true;
     		Log.i(TAG, "is idle:" + state.getAplState());
     	} else {
       		Log.i(TAG, "is not idle:" + state.getAplState());
     	}

		return is_stop;
	}

	/**
	 * Description:The method to isJobStateUnknownSize
	 **/
	public boolean isJobStateUnknownSize() {
		boolean is_unknown_size = false;

		FaxStateMachine state = mApplication.getStateMachine();
     	// True only when the job stopped for another reason and the size-unknown flag is set.
     	if (state.getAplState().equals(State.JOB_STOPPED_OTHER) &&
			state.getSizeUnknownSet()) {
         	is_unknown_size = true;
     	}

		return is_unknown_size;
	}


	/**
	 * Description:The method to OnNop job
	 * Param:An motion input event object
	 * Return:
	 **/
	public void onNopJob(MotionEvent event){
		final int action = event.getAction();

		// Masking removes the pointer-index bits before the action is compared.
		switch (action & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_MOVE:

			// Down, up or move restarts the auto-reset timer. Other actions, such as cancel, leave
			// it alone.
			if (null != mApplication) {
				mApplication.getAutoResetTimer().startTimer();
			}
			break;
		}
	}
}
