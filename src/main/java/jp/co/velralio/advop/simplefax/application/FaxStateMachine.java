/*
 * Runs one fax job's lifecycle and its on-screen feedback as an event-driven state machine.
 * procFaxEvent posts each FaxEvent to the application handler. There the current State constant
 * picks the next state, then the old state's exit and the new state's entry run. Entry and exit
 * actions post more UI work (progress, scanning popup, status banner, dialogs) to that same
 * handler. They also start AsyncTasks that call the fax job API to start, continue, cancel or end
 * a job, and those tasks report back by raising new events. PopupFaxState owns the status banner
 * and its timers, and SaveHistoryTask records and sends a history entry on its own thread.
 * registActivity must come before setupPopupFax, and setupPopupFax must run before any state
 * action touches a view.
 */
package jp.co.velralio.advop.simplefax.application;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import jp.co.velralio.advop.simplefax.R;
import jp.co.velralio.advop.simplefax.activity.AbstractActivity;
import jp.co.velralio.advop.simplefax.activity.FaxDialogActivity;
import jp.co.velralio.advop.simplefax.activity.MainActivity;
import jp.co.velralio.advop.simplefax.activity.PreviewActivity;
import jp.co.velralio.advop.simplefax.view.FaxViewCommon;
import jp.co.velralio.advop.simplefax.view.FaxViewDialog;
import jp.co.velralio.advop.simplefax.view.FaxViewDialogListener;
import jp.co.velralio.advop.simplefax.view.FaxViewFlowSelectScanSize;
import jp.co.velralio.advop.simplefax.view.FaxViewUpdateDestination;
import jp.co.velralio.advop.ssdk.function.common.impl.HistoryInfoException;
import jp.co.velralio.advop.ssdk.function.fax.FaxErrorResponse;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxAuthorizedException;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxException;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxJobAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxResponseException;
import jp.co.velralio.advop.ssdk.function.fax.attribute.HashFaxRequestAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxJobScanningInfo;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxJobStatusDetails;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.JobStoppedTimeoutPeriod;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalPreview;
import jp.co.velralio.advop.ssdk.function.fax.impl.service.FunctionMessageDispatcher;
import jp.co.velralio.ssdk.sample.wrapper.common.StatusDetailElement;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetJobStatusResponseBody;

public class FaxStateMachine {
	/**
	 * Message codes handled by SaveHistoryTask. MSG_QUIT stops its thread. MSG_SEND_HISTORY acts
	 * only on data left by an earlier MSG_CREATE_HISTORY, so a create must reach the queue before
	 * its send.
	 */
	private static final int MSG_QUIT = 0;
	private static final int MSG_CREATE_HISTORY = 1;
	private static final int MSG_SEND_HISTORY = 2;



	/**
	 * Taken from the application. Every transition and every posted act* action runs on this
	 * handler, so they are serialised in posting order rather than run concurrently.
	 */
	private Handler mHandler;

	/**
	 * Cast to MainActivity in getMainActivity, setupPopupFax, the size-unknown listener and
	 * actInitJobSetting, so it has to be a MainActivity whenever those paths run. Other activity
	 * types only get the AbstractActivity menu refresh.
	 */
	private Activity mActivity;

	/**
	 * Built fresh in StartFaxJobTask.doInBackground for every start. ContinueFaxJobTask later
	 * passes it back to the job settings holder to fill its diff, and onPostExecute hands the same
	 * object to history creation.
	 */
	private FaxRequestAttributeSet mRequestAttributes; 

	/**
	 * Set when REQUEST_JOB_END arrives in JOB_STOPPED_PREVIEW. While it is true, JOB_PROCESSING
	 * entry does not reopen the scanning popup. IDLE entry clears it for the next job.
	 */
	private boolean mRequestJobEnd = false;

	/**
	 * Starts at INITIAL and is replaced only inside the runnable posted by procFaxEvent, so reads
	 * on the handler thread see a consistent value.
	 */
	private State mState = State.INITIAL;

	/**
	 * Show/close guards for the three overlays. A second show without a close is a no-op, which
	 * keeps a view that already has a parent from being added to mParentView a second time.
	 */
	private Boolean mPleaseWaitDisp            = false;
	private Boolean mPleaseWaitMoreDestinationsDisp = false;
	private Boolean mProgramAddressInitDisp    = false;

	private Context mContext;
	private LayoutInflater mInflater;


	/**
	 * The container_runningview frame from the registered activity. The wait overlays are attached
	 * here, and both popups are anchored to its top.
	 */
	private FrameLayout mParentView;

	/**
	 * Created in setupPopupFax. It is null until then, so showMessage and the banner helpers need
	 * setupPopupFax to have run.
	 */
	private PopupFaxState mPopupFaxState;
	private RelativeLayout mPleaseWaitView;
	private RelativeLayout mPleaseWaitMoreDestinationsView;
	private RelativeLayout mMainTopView;

	private PopupWindow mScanningPopup = null;
	private RelativeLayout mScanningPopupView;
	private FrameLayout mScanningAnimationContainer;
	private ViewFlipper mScanningAnimationFlipper = null;
	/**
	 * Last explicit animation type given to showScanningDialog. It is reused when TYPE_PREVIOUS is
	 * asked for, and clearScanningAnimation resets it to TYPE_SCAN_AND_SEND after each finished
	 * job.
	 */
	private int mPreviousType = 1;
	private TextView mSendCount;
	private TextView mFaxing;
	private TextView mAddrCount;
	private TextView mMemory;
	private TextView mMemoryLabel;

	/**
	 * These three dialog fields are only declared here; the code below never assigns or reads
	 * them.
	 */
	protected Dialog mCountDownDialog;
	protected Dialog mJobErrorDialog;
	protected Dialog mJobStoppedDialog;

	/**
	 * Package-visible stop-button popup. It is created lazily by showScanningDialog and nulled by
	 * closeScanningDialog, so each show after a close builds a new PopupWindow around the same
	 * mStopPopupView.
	 */
	PopupWindow mStopPopup = null;
	RelativeLayout mStopPopupView = null;
	RelativeLayout mStopButton = null;

	/**
	 * Static so the nested State constants, which have no instance of their own, can reach the
	 * application directly. Each constructor call overwrites it, so the most recently built
	 * machine's application is the one every State uses.
	 */
	private static SimpleFaxApplication mApplication;

	/**
	 * Animation types for showScanningDialog. TYPE_PREVIOUS means "reuse mPreviousType".
	 * TYPE_NOT_DISPLAY is itself stored, so after it a TYPE_PREVIOUS request also shows nothing
	 * until an explicit type or clearScanningAnimation resets the stored value.
	 */
	public static final int TYPE_NOT_DISPLAY = -1;
	public static final int TYPE_PREVIOUS = 0;
	public static final int TYPE_SCAN_AND_SEND = 1;
	public static final int TYPE_SCAN_ONLY = 2;
	public static final int TYPE_SEND_ONLY = 3;

	/**
	 * Destination-count threshold in showProgress. With 99 destinations only the progress
	 * indicator appears; with 100 or more the extra "please wait" overlay is added as well.
	 */
	private static final int DEST_PROCESSING_FEEDBACK_NUM = 100;

	/**
	 * Static so State constants can send history messages without a machine reference. It is
	 * replaced by every constructor call, together with the thread it runs on.
	 */
	private static SaveHistoryTask mSaveHistoryTask = null;

	private HandlerThread mHandlerThread = null;

	/**
	 * Takes the shared handler from the application and starts a dedicated HandlerThread, so
	 * history saving never blocks the handler that runs transitions. deinit stops that thread.
	 */
	FaxStateMachine(SimpleFaxApplication app) {
		mApplication = app;
		mHandler = mApplication.getHandler();
		mHandlerThread = new HandlerThread("SaveHistoryTask");
		mHandlerThread.start();
		mSaveHistoryTask = new SaveHistoryTask(mApplication, mHandlerThread.getLooper(), mHandlerThread);
	}

	/**
	 * Stops the history thread by queueing MSG_QUIT. Messages already queued are handled before
	 * it, because the looper delivers them in order; anything sent after the quit is not handled.
	 */
	void deinit() {
		Message msg = new Message();
		msg.what = MSG_QUIT;
		mSaveHistoryTask.sendMessage(msg);
	}

	/**
	 * Must be called before setupPopupFax, because that method looks up its container views in
	 * this activity.
	 */
	public void registActivity(Activity activity) {
		mActivity = activity;
	}

	public MainActivity getMainActivity() {
		return (MainActivity) mActivity;
	}

	/**
	 * Inflates every overlay once and keeps the views. Later show and close calls only attach,
	 * detach, show or dismiss these same instances. mContext stays null until this runs, which
	 * also turns off the touchableDisplay broadcast in procFaxEvent.
	 */
	public void setupPopupFax(Context context) {
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mPopupFaxState = new PopupFaxState(mContext, (MainActivity) mActivity);

		mParentView = (FrameLayout) mActivity.findViewById(R.id.container_runningview);

		// Generic wait overlay used while the application boots (INITIAL state).
		mPleaseWaitView = (RelativeLayout) mInflater.inflate(R.layout.please_wait, null);

		// A second, separate inflation of the same layout, relabelled with the scanning-wait text,
		// so it can be shown alongside the first without sharing a parent.
		mPleaseWaitMoreDestinationsView = (RelativeLayout) mInflater.inflate(R.layout.please_wait, null);
		TextView tv1 = (TextView) mPleaseWaitMoreDestinationsView.findViewById(R.id.message);
		tv1.setText(R.string.txid_cmn_dialg_wait_scanning);

		mMainTopView = (RelativeLayout) mActivity.findViewById(R.id.main_top);

		mScanningPopupView = (RelativeLayout) mInflater.inflate(R.layout.fax_send_running, null);
		mSendCount = (TextView) mScanningPopupView.findViewById(R.id.fax_send_running_text_count);
		mFaxing = (TextView) mScanningPopupView.findViewById(R.id.fax_send_running_text_sending);
		mAddrCount = (TextView) mScanningPopupView.findViewById(R.id.fax_send_running_text_addr);
		mMemory = (TextView) mScanningPopupView.findViewById(R.id.fax_send_running_text_memory);
		mMemoryLabel = (TextView) mScanningPopupView.findViewById(R.id.fax_send_running_memory);
		mScanningAnimationContainer = (FrameLayout) mScanningPopupView.findViewById(R.id.main_send_running_anim);

		mStopPopupView = (RelativeLayout) mInflater.inflate(R.layout.fax_send_stop, null);
		mStopButton = (RelativeLayout) mStopPopupView.findViewById(R.id.stop_button);
		// The stop button does not touch the job itself. It only broadcasts PRESSED_STOP_BUTTON
		// with extra "state" set to 2, for whichever receiver registers that action.
		mStopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PRESSED_STOP_BUTTON);
				intent.putExtra("state", 2);
				mActivity.sendBroadcast(intent);
			}
		});
		ImageView pictStop = (ImageView) mStopPopupView.findViewById(R.id.pict_stop);
		pictStop.setImageDrawable(ImageResource.getImageDrawable(mActivity.getResources(), R.raw.icon_pict_stop_red));
	}

	public PopupFaxState getPopupFaxState() { return mPopupFaxState; }


	public State getAplState() {
		return mState;
	}

	/**
	 * Convenience overload for events that carry no parameter; the states then receive null as
	 * prm.
	 */
	public void procFaxEvent(FaxEvent event) {
		procFaxEvent(event, null);
	}
	/**
	 * Safe to call from any thread, because the transition only runs later on mHandler. A null
	 * result from getNextState means the event is ignored: no exit, no entry. A non-null result,
	 * even the same state, runs exit and then entry. For example, UPDATE_JOB_STATE_PROCESSING in
	 * JOB_PROCESSING re-enters JOB_PROCESSING and so refreshes the scanning popup with the new
	 * prm.
	 */
	public void procFaxEvent(final FaxEvent event, final Object prm) {
		Log.i(TAG, ">evtp :" + event);

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// getNextState is not a pure lookup. Some states run actions or set fields here,
				// such as INITIAL's overlay actions and JOB_STOPPED_PREVIEW setting
				// mRequestJobEnd, even when the result is null.
				State newState = mState.getNextState(FaxStateMachine.this, event, prm);
				State oldState = mState;
				if (newState != null) {
					Log.i(TAG, "#evtp :" + event + " state:" + mState + " > " + newState);

					// The old state's exit runs with the new event's prm, before mState changes.
					// Exit actions that post UI work therefore queue it ahead of anything the new
					// entry posts.
					mState.exit(FaxStateMachine.this, prm);
					mState = newState;

					// the continue state keeps the previous state so it can return there when busy
					if (mState.equals(State.WAITING_JOB_CONTINUE_FROM_SCANNING)) {
						// The new state's entry receives a StateParam instead of the raw prm.
						// ContinueFaxJobTask later hands this object back with BUSY_JOB_CONTINUE,
						// and the state returned to sees mIsNotDeleteMessage on it.
						StateParam stateParam = new StateParam(oldState, prm);
						mState.entry(FaxStateMachine.this, stateParam);
					} else {
						mState.entry(FaxStateMachine.this, prm);
					}
				}
				// After every event except the five listed job-start and progress events, asks the
				// main activity via broadcast to make the display touchable again. This happens
				// whether or not the state changed.
				if (mContext!=null
						&& !event.equals(FaxEvent.REQUEST_JOB_START)
						&& !event.equals(FaxEvent.END_FASTBOOT)
						&& !event.equals(FaxEvent.CHANGE_JOB_STATE_PENDING)
						&& !event.equals(FaxEvent.CHANGE_JOB_STATE_PROCESSING)
						&& !event.equals(FaxEvent.UPDATE_JOB_STATE_PROCESSING)) {
					Intent intent =
							new Intent("jp.co.velralio.advop.simplefax.activity.MainActivity.touchableDisplay");
					mContext.sendBroadcast(intent);
				}
				// The option menu is refreshed after every event. onChangeAplState runs whenever
				// oldState differs from newState, and that includes an ignored event, where
				// newState is null.
				if(mActivity instanceof AbstractActivity) {
					AbstractActivity act = (AbstractActivity) mActivity;
					act.updateOptionMenu();
					if(!oldState.equals(newState))
						act.onChangeAplState(newState, oldState);
				}
			}
		});
	}


	/**
	 * Covers the running area with the wait overlay and disables the whole main_top subtree, so
	 * taps cannot reach controls underneath while the overlay is up.
	 */
	public void showPleaseWaitDialog() {
		if (!mPleaseWaitDisp) {
			mPleaseWaitDisp = true;
			mParentView.addView(mPleaseWaitView);
			enableDisableView(mMainTopView, false);
		}
	}

	/**
	 * Has its own flag and view, so it can be up at the same time as the boot wait overlay.
	 * Closing either overlay re-enables main_top, whatever the other one's flag says.
	 */
	public void showPleaseWaitMoreDestinationsDialog() {
		if (!mPleaseWaitMoreDestinationsDisp) {
			mPleaseWaitMoreDestinationsDisp = true;
			mParentView.addView(mPleaseWaitMoreDestinationsView);
			enableDisableView(mMainTopView, false);
		}
	}

	/**
	 * Depth-first walk that sets the same enabled flag on the view and every descendant.
	 * setEnabled on a ViewGroup alone does not reach its children, which is why the recursion is
	 * needed.
	 */
	private void enableDisableView(View view, boolean enabled) {
		view.setEnabled(enabled);
		if ( view instanceof ViewGroup ) {
			ViewGroup group = (ViewGroup)view;
			for ( int idx = 0 ; idx < group.getChildCount() ; idx++ ) {
				enableDisableView(group.getChildAt(idx), enabled);
			}
		}
	}

	public void closePleaseWaitDialog() {
		if (mPleaseWaitDisp) {
			mPleaseWaitDisp = false;
			mParentView.removeView(mPleaseWaitView);
			enableDisableView(mMainTopView, true);
		}
	}

	public void closePleaseWaitMoreDestinationsDialog() {
		if (mPleaseWaitMoreDestinationsDisp) {
			mPleaseWaitMoreDestinationsDisp = false;
			mParentView.removeView(mPleaseWaitMoreDestinationsView);
			enableDisableView(mMainTopView, true);
		}
	}

	/**
	 * Shows the window_progress indicator if main_top has one. For large destination lists it also
	 * raises the scanning-wait overlay, using the threshold in DEST_PROCESSING_FEEDBACK_NUM.
	 */
	public void showProgress() {
		View progress = mMainTopView.findViewById(R.id.window_progress);
		if (progress != null) {
			progress.setVisibility(View.VISIBLE);
			Log.d("evtp", "showProgress");
		}

		DestinationSettingDataHolder mDestDataHolder = mApplication.getDestinationSettingHolder();
		if (mDestDataHolder.getDestinationNum() >= DEST_PROCESSING_FEEDBACK_NUM) {
			showPleaseWaitMoreDestinationsDialog();
		}

	}

	/**
	 * Always asks to close the large-list overlay; that call does nothing when the overlay is not
	 * up, so it is fine for small lists too.
	 */
	public void closeProgress() {
		View progress = mMainTopView.findViewById(R.id.window_progress);
		if (progress != null) {
			progress.setVisibility(View.INVISIBLE);
			Log.d("evtp", "closeProgress");
		}
		closePleaseWaitMoreDestinationsDialog();
	}

	/**
	 * Shows the shared FaxViewDialog in its address-clearing wait mode with no listener, so its
	 * buttons trigger nothing. The flag keeps repeated INITIAL events from re-showing it.
	 */
	public void showProgramAddressInitDialog() {
		if (!mProgramAddressInitDisp) {
			mProgramAddressInitDisp = true;
			FaxViewDialog fax_view_dialog = FaxViewDialog.getInstance();
			fax_view_dialog.show(FaxViewDialog.PROGRAM_DIALOG_WAIT_CLEAR_ADDRESS);
			fax_view_dialog.setListener(null);
		}
	}

	public void closeProgramAddressInitDialog() {
		if (mProgramAddressInitDisp) {
			mProgramAddressInitDisp = false;
			FaxViewDialog fax_view_dialog = FaxViewDialog.getInstance();
			fax_view_dialog.onClose();
		}
	}

	/**
	 * Resolves the type first: TYPE_PREVIOUS becomes the stored type, and any other value is
	 * stored. The info text is refreshed on every call while the popup is not yet showing. The
	 * animation and faxing label are set only when the popup is actually opened. So once it is up,
	 * a later call with a different type changes nothing, and the first entry's choice stays until
	 * closeScanningDialog.
	 */
	public void showScanningDialog(int type) {
		if (type == TYPE_PREVIOUS) {
			type = mPreviousType;
		} else {
			mPreviousType = type;
		}
		if (type == TYPE_NOT_DISPLAY) {
			return;
		}

		if (mScanningPopup == null || mScanningPopup.isShowing() == false) {
			if (mScanningPopup == null) {
				mScanningPopup = createScanProgressDialog();
			}

			setScanProgressInfo();

			if (mScanningPopup.isShowing() == false) {
				mScanningPopup.showAtLocation(mParentView, Gravity.TOP, 0, 0);
				// Runs after showAtLocation because updateFaxingMessage only writes while the
				// popup reports isShowing.
				updateFaxingMessage(false);
				setScanningAnimation(type);
			}
		}

		// The stop button lives in its own popup anchored to the same view. Its enter animation is
		// replayed each time this popup is newly shown.
		if (mStopPopup == null || mStopPopup.isShowing() == false) {
			if (mStopPopup == null) {
				mStopPopup = createStopPopupView();
			}

			if (mStopPopup.isShowing() == false) {
				mStopPopup.showAtLocation(mParentView, Gravity.TOP, 0, 0);
				mStopButton = (RelativeLayout) mStopPopupView.findViewById(R.id.stop_button);
				Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.act_stop_button_enter_anim);
				mStopButton.startAnimation(animation);
			}
		}
	}

	/**
	 * Only resets the remembered type; it does not touch any view. It runs at job end so the next
	 * job starts from TYPE_SCAN_AND_SEND and not from a stored TYPE_NOT_DISPLAY.
	 */
	private void clearScanningAnimation() {
		mPreviousType = TYPE_SCAN_AND_SEND;
	}

	/**
	 * Tears down both popups and nulls them, so the next show creates new windows. The flipper is
	 * stopped and detached before dismissal, so setScanningAnimation always starts from an empty
	 * container.
	 */
	public void closeScanningDialog() {
		if (mScanningPopup != null) {
			if (mScanningPopup.isShowing()) {
				mScanningAnimationFlipper.stopFlipping();
				mScanningAnimationContainer.removeView(mScanningAnimationFlipper);
				mScanningPopup.dismiss();
			}
			mScanningAnimationFlipper = null;
			mScanningPopup = null;
		}

		if (mStopPopup != null) {
			if (mStopPopup.isShowing()) {
				mStopPopup.dismiss();
			}
			mStopPopup = null;
		}
	}

	/**
	 * Null and "msg_fax_scan_wait" are not shown here; scan-wait messages only reach the banner
	 * through updateMessage. Any other message unmasks the banner, replaces its content, and then
	 * checks whether the size-unknown dialog has to be opened or closed.
	 */
	public void showMessage(final jp.co.velralio.advop.simplefax.resources.common.Message msg) {
		if (msg != null && !"msg_fax_scan_wait".equals(msg.getMessage())) {
			Log.i(TAG, "showMessage() : set message from job state");
			mPopupFaxState.setMask(false);
			mPopupFaxState.setMessage(msg);
			checkSizeUnknown(msg);
		}
	}
	/**
	 * Forwards to PopupFaxState.updateMessage, which for a scan-wait message only stops the
	 * running countdown and leaves the text alone.
	 */
	public void updateMessage(final jp.co.velralio.advop.simplefax.resources.common.Message msg) {
		Log.i(TAG, "updateMessage() : update message from job state");
		mPopupFaxState.updateMessage(msg);
	}

	/**
	 * Passing null makes setMessage clear the banner: it drops the message id, cancels the timer,
	 * closes the banner if open and clears the application's supplemental message.
	 */
	public void closePopupFaxState() {
		Log.i(TAG, "closePopupFaxState() : close popup from job state");
		mPopupFaxState.setMessage(null);
	}

	/**
	 * Unmasking reopens the banner only when it still holds a message id and no dialog mask is
	 * set.
	 */
	public void showPopupMessage() {
		Log.i(TAG, "showPopupMessage() : show popup message from job state");
		mPopupFaxState.setMask(false);
	}

	/**
	 * Masks the banner but keeps its message id, so showPopupMessage can bring the same message
	 * back later.
	 */
	public void hidePopupMessage() {
		Log.i(TAG, "hidePopupMessage() : hide popup message from job state");
		mPopupFaxState.setMask(true);
	}

	/**
	 * Under MainActivity.errorInfoLock, and only on link machines, first removes the "coop
	 * connect" message raised by StartFaxJobTask.onPreExecute. If the dialog activity is showing
	 * it, that activity is finished. Otherwise, when the app is not in front and slot 2 of the
	 * message list holds it, the stored important message is cleared. After that it replaces any
	 * open FaxViewDialog with a new one for the error code and records the code in the
	 * application.
	 */
	public void showJobErrorDialog(final int error) {
		synchronized (MainActivity.errorInfoLock) {
			if (mApplication.getDestinationSettingHolder().getFaxInfoSupported().isLinkMachine()) {
				FaxDialogActivity dlgAct = (FaxDialogActivity) mApplication.getDialogActivity(FaxDialogActivity.ACTIVITY_NAME);
				jp.co.velralio.advop.simplefax.resources.common.Message[] messageList = mApplication.getMessageList();
				if (dlgAct != null && dlgAct.getMessage() != null && "msg_fax_coop_connect_execute_nocancel".equals(dlgAct.getMessage().getMessage())) {
					dlgAct.setParamAtFinish();
					dlgAct.finish();
					mApplication.setDialogActivity(FaxDialogActivity.ACTIVITY_NAME, null);
				} else if(!mApplication.chkApliStatus(SimpleFaxApplication.APLI_STATE_FRONT)
						&& messageList != null){
					jp.co.velralio.advop.simplefax.resources.common.Message message = messageList[2];
					if(message != null && "msg_fax_coop_connect_execute_nocancel".equals(message.getMessage())){
						mApplication.setCurrentImportantMessage(null);
						mApplication.setImportantError(0);
						mApplication.setMessageList(null);
					}
				}
			}
		}
		// Closes the dialog this class opened last before the shared singleton is reused, clearing
		// its listener first so closing it fires no callback.
		if (fax_view_dialog != null) {
			if(fax_view_dialog.isDialog()){
				fax_view_dialog.setListener(null);
				fax_view_dialog.onClose();
			}
		}
		fax_view_dialog = FaxViewDialog.getInstance();
		fax_view_dialog.setLayoutInflater(mInflater);
		View dailog_view = mInflater.inflate(R.layout.fax_dialog_main, null);
		fax_view_dialog.setDailogView(dailog_view);
		fax_view_dialog.show(error);
		fax_view_dialog.setListener(null);
		mApplication.setSaveErrorDialogCode(error);
	}

	/**
	 * Both update methods below write only while the scanning popup is on screen; calls at other
	 * times are dropped, not stored for later.
	 */
	public void updateScanDialogMemory() {
		if (mScanningPopup != null && mScanningPopup.isShowing()) {
			mMemory.setText(mApplication.getMemory() + "%");
		}
	}

	public void updateScanDialogMessage(String message) {
		if (mScanningPopup != null && mScanningPopup.isShowing()) {
			mSendCount.setText(message);
		}
	}

	/**
	 * Chooses between two label resources depending on whether a "msg_fax_cooptrans" status detail
	 * was seen by actUpdateScanningDialog.
	 */
	public void updateFaxingMessage(boolean cooptrans) {
		if (mScanningPopup != null && mScanningPopup.isShowing()) {
			mFaxing.setText(mActivity.getResources().getString(cooptrans ? R.string.txid_fax_m_011 : R.string.txid_fax_t_008));
		}
	}

	/**
	 * Stores the request code in the application before starting PreviewActivity for a result, so
	 * the code can be matched when the result comes back.
	 */
	public void showPreview() {
		mApplication.setRequestCode(PreviewActivity.REQUEST_CODE_PREVIEW_ACTIVITY);
		Intent intent = new Intent(mActivity, PreviewActivity.class);
		mActivity.startActivityForResult(intent, PreviewActivity.REQUEST_CODE_PREVIEW_ACTIVITY);
	}

	/**
	 * Builds the reserve dialog only when none is held, so RESERVED_JOB_START entering again does
	 * not stack dialogs. closeJobReservedDialog clears the field.
	 */
	public void showJobReservedDialog() {
		if (mJobReservedDialog == null) {
			mJobReservedDialog = createJobReservedDialog();
		}
	}

	/**
	 * Runs from RESERVED_JOB_START exit. The listener is cleared before onClose so closing cannot
	 * post a cancel event.
	 */
	public void closeJobReservedDialog() {
		if (mJobReservedDialog != null) {
			if(mJobReservedDialog.isDialog()){
				mJobReservedDialog.setListener(null);
				mJobReservedDialog.onClose();
			}
			mJobReservedDialog = null;
		}
	}

	/**
	 * Shown only for "msg_fax_unknown2" and only until the user answers (mSizeUnknownSet). The
	 * dialog opens when neither another FaxViewDialog nor the size selector is showing. Any other
	 * message resets the answered flag and closes the size-unknown dialog and the selector if they
	 * are up. Example: unknown2 opens the dialog; the user picks a size, so the flag becomes true;
	 * another unknown2 opens nothing; then a different message resets the flag.
	 */
	public void checkSizeUnknown(final jp.co.velralio.advop.simplefax.resources.common.Message msg) {
		boolean dispUnknownMessage = FaxViewDialog.getInstance().isDialog();
		boolean dispUnknownPopup = FaxViewFlowSelectScanSize.getInstance().isShowing();

		String message = msg == null ? null  : msg.getMessage();
		if ("msg_fax_unknown2".equals(message)) {
			if(!mSizeUnknownSet) {
				Log.i(TAG, "checkSizeUnknown msg_fax_unknown2 disp:" + dispUnknownMessage + "/" + dispUnknownPopup);

				if (!dispUnknownPopup) {
					if (!dispUnknownMessage) {
						if (fax_view_dialog != null) {
							fax_view_dialog.onClose();
							fax_view_dialog = null;
						}
						fax_view_dialog = FaxViewDialog.getInstance();
						fax_view_dialog.setLayoutInflater(mInflater);
						View dailog_view = mInflater.inflate(R.layout.fax_dialog_main, null);
						fax_view_dialog.setDailogView(dailog_view);
						fax_view_dialog.show(FaxViewDialog.FAX_DIALOG_SIZE_UNKNOWN);
						final String unknownMessage = message;
						fax_view_dialog.setListener(new FaxViewDialogListener(){
							@Override
							public void onClickDialog(int id) {
								synchronized (this) {
									Log.i(TAG, "onClickDialog st:" + Integer.toHexString(mApplication.getApliStatus()) + " msg:" + unknownMessage);
									switch (id) {
										// Sending as-is marks the dialog answered. If the job is
										// still stopped on this message, it stops the banner
										// timer, disables start, clears the banner and posts
										// REQUEST_JOB_END, which JOB_STOPPED_OTHER turns into
										// WAITING_JOB_END.
										case FaxViewDialog.FAX_DIALOG_TX_START:
											mSizeUnknownSet = true;
											if (mState.equals(State.JOB_STOPPED_OTHER)
													&& "msg_fax_unknown2".equals(unknownMessage)) {
												mPopupFaxState.stopCountTimer();
												((MainActivity)mActivity).setStartButtonEnable(false);
												mPopupFaxState.setMessage(null);
												procFaxEvent(FaxEvent.REQUEST_JOB_END);
											}
										break;

										// Choosing a size marks the dialog answered and, if the
										// job is still stopped on this message, opens the
										// scan-size selector instead of ending the job.
										case FaxViewDialog.FAX_DIALOG_SIZE_SET:
											mSizeUnknownSet = true;
											if (mState.equals(State.JOB_STOPPED_OTHER)
													&& "msg_fax_unknown2".equals(unknownMessage)) {
												FaxViewFlowSelectScanSize.getInstance().onCreate(mContext);
											}
										break;

										default:
											Log.i(TAG, "[FAX_DIALOG_SIZE_UNKNOWN]illegal button pressed");
										break;
									}
								}
							}
						});
					}
				} else {
					if ((!dispUnknownMessage) && (!dispUnknownPopup)) {
						FaxViewFlowSelectScanSize.getInstance().onCreate(mContext);
					}
				}
			}
		} else {
			// Any message other than unknown2 arms the dialog again for the next unknown2.
			mSizeUnknownSet = false;
			if(dispUnknownMessage) {
				// Closes the shared dialog only when it is showing the size-unknown code and was
				// opened by this class, so unrelated dialogs stay open.
				if (FaxViewDialog.getInstance().getDialogCode() == FaxViewDialog.FAX_DIALOG_SIZE_UNKNOWN
						&& fax_view_dialog != null) {
					fax_view_dialog.onClose();
					fax_view_dialog = null;
				}
			}
			if(dispUnknownPopup) {
				FaxViewFlowSelectScanSize.getInstance().onClose();
			}
		}
	}

	/**
	 * True once the user has answered the size-unknown dialog for the current run of unknown2
	 * messages. Written on the handler thread and read under this object's lock in
	 * getSizeUnknownSet.
	 */
	private boolean mSizeUnknownSet = false;
	public boolean getSizeUnknownSet() {
		boolean sizeunknownset = false;
		synchronized (this) {
			sizeunknownset = mSizeUnknownSet;
		}
		return sizeunknownset;
	}

	/**
	 * Fixed 1024 by 600 popup around the running view, using the popup animation style.
	 */
	private PopupWindow createScanProgressDialog() {
		PopupWindow popup = new PopupWindow(mScanningPopupView, 1024, 600);
		popup.setAnimationStyle(R.style.AnimationPopupWindow);
		return popup;
	}

	/**
	 * Same fixed size as the scanning popup, with its own stop-button animation style.
	 */
	private PopupWindow createStopPopupView() {
		PopupWindow popup = new PopupWindow(mStopPopupView, 1024, 600);
		popup.setAnimationStyle(R.style.AnimationStopButton);
		return popup;
	}

	/**
	 * The memory percentage is hidden for machine type "remote_link_fax" and shown otherwise. Page
	 * count comes from the application. The destination count is left blank for zero, so 0 gives
	 * "" and 3 gives "3", and it is updated only when a FaxViewUpdateDestination instance exists.
	 */
	private void setScanProgressInfo() {
		String faxMachineType = mApplication.getDestinationSettingHolder().getFaxInfoSupported().getFaxMachineType();
		if(!"remote_link_fax".equals(faxMachineType)) {
			mMemory.setText(mApplication.getMemory() + "%");
			mMemoryLabel.setVisibility(android.view.View.VISIBLE);
			mMemory.setVisibility(android.view.View.VISIBLE);
		}else{
			mMemoryLabel.setVisibility(android.view.View.INVISIBLE);
			mMemory.setVisibility(android.view.View.INVISIBLE);
		}
		mSendCount.setText(String.valueOf(mApplication.getScannedPages()));

		FaxViewUpdateDestination obj = FaxViewUpdateDestination.getInstance();
		if (obj != null) {
			DestinationSettingDataHolder holder = obj.getDestinationSettingHolder();
			int num = holder.getDestinationNum();
			if (num == 0) {
				mAddrCount.setText("");
			} else {
				mAddrCount.setText("" + String.valueOf(num));
			}
		}
	}

	/**
	 * Swaps in a new flipper for the type. TYPE_SCAN_ONLY and TYPE_SEND_ONLY have their own
	 * layouts, and every other value, including TYPE_SCAN_AND_SEND, gets the combined one. The old
	 * flipper is stopped and removed first, so the container only ever holds one.
	 */
	private void setScanningAnimation(int type) {
		if (mScanningAnimationFlipper != null) {
			mScanningAnimationFlipper.stopFlipping();
			mScanningAnimationContainer.removeView(mScanningAnimationFlipper);
		}
		if (type == TYPE_SCAN_ONLY) {
			mScanningAnimationFlipper = (ViewFlipper) mInflater.inflate(R.layout.fax_send_running_scan, null, false);
		} else if (type == TYPE_SEND_ONLY) {
			mScanningAnimationFlipper = (ViewFlipper) mInflater.inflate(R.layout.fax_send_running_send, null, false);
		} else {
			mScanningAnimationFlipper = (ViewFlipper) mInflater.inflate(R.layout.fax_send_running_scan_send, null, false);
		}
		mScanningAnimationContainer.addView(mScanningAnimationFlipper);
		// Frames change every 80 ms.
		mScanningAnimationFlipper.setFlipInterval(80);
		mScanningAnimationFlipper.startFlipping();
	}

	/**
	 * Held only while RESERVED_JOB_START is active; it is the same singleton that fax_view_dialog
	 * refers to when the reserve dialog was opened last.
	 */
	protected FaxViewDialog mJobReservedDialog;
	/**
	 * The FaxViewDialog this class showed last. Each new error, reserve or size-unknown dialog
	 * closes it before the singleton is set up again.
	 */
	FaxViewDialog fax_view_dialog = null;

	/**
	 * Shows the start-reserve dialog with a listener. Only the cancel button does anything: it
	 * posts REQUEST_JOB_CANCEL, which RESERVED_JOB_START maps back to FASTBOOT.
	 */
	private FaxViewDialog createJobReservedDialog() {
		if (fax_view_dialog != null) {
			if(fax_view_dialog.isDialog()){
				fax_view_dialog.setListener(null);
				fax_view_dialog.onClose();
			}
		}
		fax_view_dialog = FaxViewDialog.getInstance();
		fax_view_dialog.setLayoutInflater(mInflater);
		View dailog_view = mInflater.inflate(R.layout.fax_dialog_main, null);
		fax_view_dialog.setDailogView(dailog_view);
		fax_view_dialog.show(FaxViewDialog.FAX_DIALOG_START_RESERVE);
		fax_view_dialog.setListener(new FaxViewDialogListener(){
			@Override
			public void onClickDialog(int id) {
				synchronized (this) {
					Log.i(TAG, "onClickDialog: start reserve dialog message");
					switch (id) {
					case FaxViewDialog.FAX_DIALOG_CANCEL:
						procFaxEvent(FaxEvent.REQUEST_JOB_CANCEL);
						break;

					default:
						Log.i(TAG, "[FAX_DIALOG_START_RESERVE] illegal button pressed");
					}
				}
			}
		});
		return fax_view_dialog;
	}

	/**
	 * Logout is locked only when the auth state says a user is logged in; otherwise there is
	 * nothing to lock and the method reports success. WAITING_JOB_START starts the job only on
	 * true and aborts with error code 13 on false.
	 */
	private boolean LockLogout() {
		boolean ret = true;
		if(AuthSettingDataHolder.getDataAuthState("LOGIN_STATUS").equals("true")) {
			if (FunctionMessageDispatcher.getInstance().getResultLockLogout(mApplication.getPackageName())) {
				Log.i(TAG, "logout lock Success!!");
				ret = true;
			}else{
				Log.i(TAG, "logout lock Failure!!");
				ret = false;
			}
		}else{
			Log.i(TAG, "LOGIN_STATUS is false");
			ret = true;
		}
		return ret;
	}

	/**
	 * Mirror of LockLogout, called on every IDLE entry. It succeeds trivially when no user is
	 * logged in.
	 */
	private boolean UnlockLogout() {
		boolean ret = true;
		if(AuthSettingDataHolder.getDataAuthState("LOGIN_STATUS").equals("true")) {
			if (FunctionMessageDispatcher.getInstance().getResultUnlockLogout(mApplication.getPackageName())) {
				Log.i(TAG, "logout unlock Success!!");
				ret = true;
			}else{
				Log.i(TAG, "logout unlock Failure!!");
				ret = false;
			}
		}else{
			Log.i(TAG, "LOGIN_STATUS is false");
			ret = true;
		}
		return ret;
	}

	/**
	 * Wraps the event parameter for WAITING_JOB_CONTINUE_FROM_SCANNING. mPrevState is where
	 * BUSY_JOB_CONTINUE returns. mIsNotDeleteMessage is set by ContinueFaxJobTask on a busy
	 * result, and it tells the stopped state it returns to to keep the current banner message
	 * rather than clear it.
	 */
	static class StateParam {
		public State mPrevState;
		public Object mParam;

		public boolean mIsNotDeleteMessage;
		StateParam(State prevState, Object param) {
			mPrevState = prevState;
			mParam = param;
			mIsNotDeleteMessage = false;
		}
	}
	/**
	 * Each constant maps events to a next state, and a null result leaves the machine where it is.
	 * Every constant that overrides entry or exit calls super first and then posts its actions.
	 * The act* helpers below all post to mHandler, so their work runs after the current transition
	 * has finished, in posting order.
	 */
	public enum State {

		/**
		 * Boot state. ACTIVITY_CREATED re-enters INITIAL, so the wait overlay is requested twice,
		 * and the flag turns the second request into a no-op. The two program-address events
		 * return null from super: they only swap overlays and never leave INITIAL.
		 */
		INITIAL {
			@Override
			public State getNextState(FaxStateMachine sm, FaxEvent event, Object prm) {
				State state = null;
				switch (event) {
				case ACTIVITY_CREATED:
					actShowPleaseWait(sm, prm);
					Log.i(TAG, "ACTIVITY_CREATED");
					state = INITIAL;
					break;
				case ACTIVITY_BOOT_COMPLETED:
					actClosePleaseWait(sm, prm);
					Log.i(TAG, "ACTIVITY_BOOT_COMPLETED");
					state = IDLE;
					break;
				case ACTIVITY_PROGRAM_ADDRESS_INITIALIZE_START:
					actClosePleaseWait(sm, prm);
					actShowProgramAddressInit(sm, prm);
					Log.i(TAG, "ACTIVITY_PROGRAM_ADDRESS_INITIALIZE_START");
					state = super.getNextState(sm, event, prm);
					break;
				case ACTIVITY_PROGRAM_ADDRESS_INITIALIZE_COMPLETED:
					actCloseProgramAddressInit(sm, prm);
					actShowPleaseWait(sm, prm);
					Log.i(TAG, "ACTIVITY_PROGRAM_ADDRESS_INITIALIZE_COMPLETED");
					state = super.getNextState(sm, event, prm);
					break;
				default:
					state = super.getNextState(sm, event, prm);
				}
				return state;
			}

			@Override
			public void entry(FaxStateMachine sm, Object prm) {
				actShowPleaseWait(sm, prm);
			}
		},

		/**
		 * Resting state between jobs. REQUEST_JOB_START goes straight to WAITING_JOB_START, while
		 * START_FASTBOOT diverts to FASTBOOT, where a start request is held back as a reservation.
		 */
		IDLE {
			@Override
			public State getNextState(FaxStateMachine sm, FaxEvent event, Object prm) {
				State state = null;
				switch (event) {
				case ACTIVITY_CREATED:
				case ACTIVITY_RESTART:
					state = INITIAL;
					break;
				case START_FASTBOOT:
					state = FASTBOOT;
					break;
				case REQUEST_JOB_START:
					state = WAITING_JOB_START;
					break;
				case CHANGE_JOB_STATE_PENDING:
					state = JOB_PENDING;
					break;
				default:
					state = super.getNextState(sm, event, prm);
				}
				return state;
			}

			@Override
			public void entry(FaxStateMachine sm, Object prm) {
				super.entry(sm, prm);
				// UnlockLogout is called for its effect; entry goes on the same way whatever it
				// returns.
				if(!sm.UnlockLogout()) ;
				// Clears fast-boot mode and resets mRequestJobEnd, so every job begins from the
				// same flags whether IDLE was reached from boot, fast boot or a finished job.
				actEndFastboot(sm, prm);
				sm.mRequestJobEnd = false;
			}
		},
		/**
		 * While fast boot runs, REQUEST_JOB_START does not start the job. It moves to
		 * RESERVED_JOB_START, which starts it once END_FASTBOOT arrives.
		 */
		FASTBOOT {
			@Override
			public State getNextState(FaxStateMachine sm, FaxEvent event, Object prm) {
				State state = null;
				switch (event) {
				case ACTIVITY_RESTART:
					state = INITIAL;
					break;
				case END_FASTBOOT:
					state = IDLE;
					break;
				case REQUEST_JOB_START:
					state = RESERVED_JOB_START;
					break;
				default:
					state = super.getNextState(sm, event, prm);
				}
				return state;
			}

			@Override
			public void entry(FaxStateMachine sm, Object prm) {
				super.entry(sm, prm);
				actStartFastboot(sm, prm);
			}
		},
		/**
		 * END_FASTBOOT moves on to WAITING_JOB_START, starting the reserved job. Cancel returns to
		 * FASTBOOT, whose entry runs actStartFastboot again. Either way, exit closes the reserve
		 * dialog.
		 */
		RESERVED_JOB_START {
			@Override
			public State getNextState(FaxStateMachine sm, FaxEvent event, Object prm) {
				State state = null;
				switch (event) {
				case END_FASTBOOT:
					state = WAITING_JOB_START;
					break;
				case REQUEST_JOB_CANCEL:
					state = FASTBOOT;
					break;
				default:
					state = super.getNextState(sm, event, prm);
				}
				return state;
			}

			@Override
			public void entry(FaxStateMachine sm, Object prm) {
				super.entry(sm, prm);
				actShowReservedJobStart(sm, prm);
			}

			@Override
			public void exit(FaxStateMachine sm, Object prm) {
				super.exit(sm, prm);
				actCloseReservedJobStart(sm, prm);
			}
		},
		/**
		 * Entry shows progress, locks logout and starts StartFaxJobTask. Its result comes back
		 * later as a job-state event or an abort. If the lock fails, error 13 is shown and
		 * CHANGE_JOB_STATE_ABORTED is posted; that event runs only after this entry returns. Exit
		 * removes the progress indicator on any way out.
		 */
		WAITING_JOB_START {
			@Override
			public State getNextState(FaxStateMachine sm, FaxEvent event, Object prm) {
				State state = null;
				switch (event) {
				case CHANGE_JOB_STATE_PENDING:
					state = JOB_PENDING;
					break;
				case CHANGE_JOB_STATE_PROCESSING:
					state = JOB_PROCESSING;
					break;
				case REQUEST_JOB_CANCEL:
					state = WAITING_JOB_CANCEL;
					break;
				case CHANGE_JOB_STATE_ABORTED:
					state = JOB_ABORTED;
					break;
				case CHANGE_JOB_STATE_CANCELED:
					state = JOB_CANCELED;
					break;
				case CONTROLLER_REBOOT:
					state = JOB_ABORTED;
					break;
				default:
					state = super.getNextState(sm, event, prm);
				}
				return state;
			}

			@Override
			public void entry(FaxStateMachine sm, Object prm) {
				super.entry(sm, prm);
				actShowProgress(sm, prm);
				if(sm.LockLogout()){
					StartFaxJobTask startFaxJobTask = sm.new StartFaxJobTask();
					startFaxJobTask.execute();
				}else{
					actshowJobErrorDialog(sm, 13);
					sm.procFaxEvent(FaxEvent.CHANGE_JOB_STATE_ABORTED);
				}
			}

			@Override
			public void exit(FaxStateMachine sm, Object prm) {
				super.exit(sm, prm);
				actCloseProgress(sm, prm);
			}
		},
		/**
		 * The job is queued but not yet running. Entry shows progress and any message carried by
		 * the event; exit removes the progress again.
		 */
		JOB_PENDING {
			@Override
			public State getNextState(FaxStateMachine sm, FaxEvent event, Object prm) {
				State state = null;
				switch (event) {
				case CHANGE_JOB_STATE_PROCESSING:
					state = JOB_PROCESSING;
					break;
				case REQUEST_JOB_CANCEL:
					state = WAITING_JOB_CANCEL;
					break;
				case CHANGE_JOB_STATE_ABORTED:
					state = JOB_ABORTED;
					break;
				case CHANGE_JOB_STATE_CANCELED:
					state = JOB_CANCELED;
					break;
				case CONTROLLER_REBOOT:
					state = JOB_ABORTED;
					break;
				default:
					state = super.getNextState(sm, event, prm);
				}
				return state;
			}

			@Override
			public void entry(FaxStateMachine sm, Object prm) {
				super.entry(sm, prm);
				actShowProgress(sm, prm);
				actShowMessageDialog(sm, prm);
			}

			@Override
			public void exit(FaxStateMachine sm, Object prm) {
				super.exit(sm, prm);
				actCloseProgress(sm, prm);
			}

		},
		/**
		 * UPDATE_JOB_STATE_PROCESSING maps back to JOB_PROCESSING, so entry runs again for every
		 * progress update, refreshing the page count and faxing label from the job attributes in
		 * prm.
		 */
		JOB_PROCESSING {
			@Override
			public State getNextState(FaxStateMachine sm, FaxEvent event, Object prm) {
				State state = null;
				switch (event) {
				case REQUEST_JOB_CANCEL:
					state = WAITING_JOB_CANCEL;
					break;
				case CHANGE_JOB_STATE_ABORTED:
					state = JOB_ABORTED;
					break;
				case CHANGE_JOB_STATE_CANCELED:
					state = JOB_CANCELED;
					break;
				case CONTROLLER_REBOOT:
					state = JOB_ABORTED;
					break;
				case UPDATE_JOB_STATE_PROCESSING:
					state = JOB_PROCESSING;
					break;
				case CHANGE_JOB_STATE_STOPPED_PREVIEW:
					state = JOB_STOPPED_PREVIEW;
					break;
				case CHANGE_JOB_STATE_STOPPED_COUNTDOWN:
					state = JOB_STOPPED_COUNTDOWN;
					break;
				case CHANGE_JOB_STATE_STOPPED_OTHER:
					state = JOB_STOPPED_OTHER;
					break;
				case CHANGE_JOB_STATE_COMPLETED:
					state = JOB_COMPLETED;
					break;
				default:
					state = super.getNextState(sm, event, prm);
				}
				return state;
			}

			@Override
			public void entry(FaxStateMachine sm, Object prm) {
				super.entry(sm, prm);

				actShowMessageDialog(sm, prm);

				// Skipped after a preview end request, so the scanning popup does not come back
				// while the job finishes. With preview on only the scan animation is chosen,
				// because sending waits for the preview step.
				if (!sm.mRequestJobEnd) {
					if (OriginalPreview.ON.equals(mApplication.getJobSettingHolder().getSelectedOriginalPreview())) {
						actShowScanningDialog(sm, TYPE_SCAN_ONLY);
					} else {
						actShowScanningDialog(sm, TYPE_SCAN_AND_SEND);
					}
					actUpdateScanningDialog(sm, prm);
				}
			}
		},
		/**
		 * Entry handles three cases. A scan-wait Message only stops the banner countdown through
		 * updateMessage. A StateParam with mIsNotDeleteMessage, coming back from a busy continue,
		 * keeps the banner and just unmasks it. Anything else clears the banner, closes the
		 * scanning popup and shows prm as the new message.
		 */
		JOB_STOPPED_COUNTDOWN {
			@Override
			public State getNextState(FaxStateMachine sm, FaxEvent event, Object prm) {
				State state = null;
				switch (event) {
				case CHANGE_JOB_STATE_STOPPED_PREVIEW:
					state = JOB_STOPPED_PREVIEW;
					break;
				case CHANGE_JOB_STATE_STOPPED_COUNTDOWN:
					state = JOB_STOPPED_COUNTDOWN;
					break;
				case CHANGE_JOB_STATE_PROCESSING:
					state = JOB_PROCESSING;
					break;
				case REQUEST_JOB_CANCEL:
					state = WAITING_JOB_CANCEL;
					break;
				case CHANGE_JOB_STATE_ABORTED:
					state = JOB_ABORTED;
					break;
				case CHANGE_JOB_STATE_CANCELED:
					state = JOB_CANCELED;
					break;
				case CONTROLLER_REBOOT:
					state = JOB_ABORTED;
					break;
				case CHANGE_JOB_STATE_COMPLETED:
					state = JOB_COMPLETED;
					break;
				case REQUEST_JOB_CONTINUE:
					state = WAITING_JOB_CONTINUE_FROM_SCANNING;
					break;
				case REQUEST_JOB_END:
					state = WAITING_JOB_END;
					break;
				default:
					state = super.getNextState(sm, event, prm);
				}
				return state;
			}

			@Override
			public void entry(FaxStateMachine sm, Object prm) {
				super.entry(sm, prm);
				if (prm != null
						&& prm instanceof jp.co.velralio.advop.simplefax.resources.common.Message
						&& "msg_fax_scan_wait".equals(((jp.co.velralio.advop.simplefax.resources.common.Message) prm)
						.getMessage())) {
					actUpdateCountDownDialog(sm, prm);
				} else if (prm instanceof StateParam
						&& ((StateParam) prm).mIsNotDeleteMessage) {
					actCloseScanningDialog(sm, prm);
					actShowPopupMessage(sm, prm);
				} else {
					actCloseMessageDialog(sm, prm);
					actCloseScanningDialog(sm, prm);
					actShowCountDownDialog(sm, prm);
				}
			}
		},

		/**
		 * The job has stopped for preview. Entry closes the scanning popup and opens
		 * PreviewActivity. REQUEST_JOB_END sets mRequestJobEnd before moving on, so later
		 * JOB_PROCESSING entries leave the scanning popup closed.
		 */
		JOB_STOPPED_PREVIEW {
			@Override
			public State getNextState(FaxStateMachine sm, FaxEvent event, Object prm) {
				State state = null;
				switch (event) {
				case CHANGE_JOB_STATE_PROCESSING:
					state = JOB_PROCESSING;
					break;
				case REQUEST_JOB_CANCEL:
					state = WAITING_JOB_CANCEL;
					break;
				case CHANGE_JOB_STATE_ABORTED:
					state = JOB_ABORTED;
					break;
				case CHANGE_JOB_STATE_CANCELED:
					state = JOB_CANCELED;
					break;
				case CONTROLLER_REBOOT:
					state = JOB_ABORTED;
					break;
				case CHANGE_JOB_STATE_COMPLETED:
					state = JOB_COMPLETED;
					break;
				case REQUEST_JOB_END:
					sm.mRequestJobEnd = true;
					state = WAITING_JOB_CONTINUE_FROM_PREVIEW;
					break;
				default:
					state = super.getNextState(sm, event, prm);
				}
				return state;
			}

			@Override
			public void entry(FaxStateMachine sm, Object prm) {
				super.entry(sm, prm);
				actCloseScanningDialog(sm, prm);
				actShowPreview(sm, prm);
			}
		},

		/**
		 * Same entry as JOB_STOPPED_COUNTDOWN minus the scan-wait case. The fresh-message path
		 * shows prm only when it is a Message, which is also the path that can trigger the
		 * size-unknown dialog through showMessage.
		 */
		JOB_STOPPED_OTHER {
			@Override
			public State getNextState(FaxStateMachine sm, FaxEvent event, Object prm) {
				State state = null;
				switch (event) {
				case REQUEST_JOB_CONTINUE:
					state = WAITING_JOB_CONTINUE_FROM_SCANNING;
					break;
				case REQUEST_JOB_CANCEL:
					state = WAITING_JOB_CANCEL;
					break;
				case CHANGE_JOB_STATE_PROCESSING:
					state = JOB_PROCESSING;
					break;
				case CHANGE_JOB_STATE_ABORTED:
					state = JOB_ABORTED;
					break;
				case CHANGE_JOB_STATE_CANCELED:
					state = JOB_CANCELED;
					break;
				case CONTROLLER_REBOOT:
					state = JOB_ABORTED;
					break;
				case CHANGE_JOB_STATE_STOPPED_PREVIEW:
					state = JOB_STOPPED_PREVIEW;
					break;
				case CHANGE_JOB_STATE_STOPPED_COUNTDOWN:
					state = JOB_STOPPED_COUNTDOWN;
					break;
				case CHANGE_JOB_STATE_STOPPED_OTHER:
					state = JOB_STOPPED_OTHER;
					break;
				case CHANGE_JOB_STATE_COMPLETED:
					state = JOB_COMPLETED;
					break;
				case REQUEST_JOB_END:
					state = WAITING_JOB_END;
					break;
				default:
					state = super.getNextState(sm, event, prm);
				}
				return state;
			}

			@Override
			public void entry(FaxStateMachine sm, Object prm) {
				super.entry(sm, prm);
				if (prm instanceof StateParam
						&& ((StateParam) prm).mIsNotDeleteMessage) {
					actCloseScanningDialog(sm, prm);
					actShowPopupMessage(sm, prm);
				} else {
					actCloseMessageDialog(sm, prm);
					actCloseScanningDialog(sm, prm);
					actShowJobStoppedDialog(sm, prm);
				}
			}
		},
		/**
		 * Entry masks the banner, runs ContinueFaxJobTask with the user code and shows the
		 * scanning popup with the previous type, because prm is always a StateParam here and never
		 * an Integer. The update call finds neither attributes nor a String and changes nothing.
		 */
		WAITING_JOB_CONTINUE_FROM_SCANNING {

			@Override
			public State getNextState(FaxStateMachine sm, FaxEvent event, Object prm) {
				State state = null;
				switch (event) {
				case CHANGE_JOB_STATE_PROCESSING:
					state = JOB_PROCESSING;
					break;
				case CHANGE_JOB_STATE_ABORTED:
					state = JOB_ABORTED;
					break;
				case CHANGE_JOB_STATE_CANCELED:
					state = JOB_CANCELED;
					break;
				case CONTROLLER_REBOOT:
					state = JOB_ABORTED;
					break;
				case CHANGE_JOB_STATE_STOPPED_PREVIEW:
					state = JOB_STOPPED_PREVIEW;
					break;
				case CHANGE_JOB_STATE_STOPPED_COUNTDOWN:
					state = JOB_STOPPED_COUNTDOWN;
					break;
				case CHANGE_JOB_STATE_STOPPED_OTHER:
					state = JOB_STOPPED_OTHER;
					break;
				case CHANGE_JOB_STATE_COMPLETED:
					state = JOB_COMPLETED;
					break;
				// A busy result sends the machine back to the stopped state recorded in
				// StateParam. If the task has no StateParam, prm is null here, super returns null
				// and the machine stays put.
				case BUSY_JOB_CONTINUE:
					if (prm instanceof StateParam
							&& ((StateParam) prm).mPrevState != null) {
						state = ((StateParam) prm).mPrevState;
					} else {
						state = super.getNextState(sm, event, prm);
					}
					break;
				default:
					state = super.getNextState(sm, event, prm);
				}
				return state;
			}

			@Override
			public void entry(FaxStateMachine sm, Object prm) {
				super.entry(sm, prm);
				actHidePopupMessage(sm, prm);
				StateParam stateParam = null;
				if (prm instanceof StateParam) {
					stateParam = (StateParam) prm;
				}
				ContinueFaxJobTask continueFaxJobTask = sm.new ContinueFaxJobTask(stateParam);
				continueFaxJobTask.execute(mApplication.getAuthSettingDataHolder().getUserCode());
				actShowScanningDialog(sm, prm);
				actUpdateScanningDialog(sm, prm);
			}
		},
		/**
		 * Entry sends the history entry that StartFaxJobTask held back while preview was on. It
		 * stores TYPE_NOT_DISPLAY, so later TYPE_PREVIOUS requests show no popup, and then ends
		 * the job.
		 */
		WAITING_JOB_CONTINUE_FROM_PREVIEW {

			@Override
			public State getNextState(FaxStateMachine sm, FaxEvent event, Object prm) {
				State state = null;
				switch (event) {
				case CHANGE_JOB_STATE_PROCESSING:
					state = JOB_PROCESSING;
					break;
				case CHANGE_JOB_STATE_ABORTED:
					state = JOB_ABORTED;
					break;
				case CHANGE_JOB_STATE_CANCELED:
					state = JOB_CANCELED;
					break;
				case CONTROLLER_REBOOT:
					state = JOB_ABORTED;
					break;
				case CHANGE_JOB_STATE_COMPLETED:
					state = JOB_COMPLETED;
					break;
				default:
					state = super.getNextState(sm, event, prm);
				}
				return state;

			}

			@Override
			public void entry(FaxStateMachine sm, Object prm) {
				super.entry(sm, prm);

				Message msg = new Message();
				msg.what = MSG_SEND_HISTORY;
				mSaveHistoryTask.sendMessage(msg);

				actShowScanningDialog(sm, TYPE_NOT_DISPLAY);

				EndFaxJobTask endFaxJobTask = sm.new EndFaxJobTask();
				endFaxJobTask.execute(mApplication.getAuthSettingDataHolder().getUserCode());
			}
		},
		/**
		 * Entry only fires the cancel request. CancelFaxJobTask reports no result, so the machine
		 * leaves this state only when a job-state event arrives.
		 */
		WAITING_JOB_CANCEL {
			@Override
			public State getNextState(FaxStateMachine sm, FaxEvent event, Object prm) {
				State state = null;
				switch (event) {
				case CHANGE_JOB_STATE_PROCESSING:
					state = JOB_PROCESSING;
					break;
				case CHANGE_JOB_STATE_ABORTED:
					state = JOB_ABORTED;
					break;
				case CHANGE_JOB_STATE_CANCELED:
					state = JOB_CANCELED;
					break;
				case CONTROLLER_REBOOT:
					state = JOB_ABORTED;
					break;
				case CHANGE_JOB_STATE_COMPLETED:
					state = JOB_COMPLETED;
					break;
				default:
					state = super.getNextState(sm, event, prm);
				}
				return state;
			}

			@Override
			public void entry(FaxStateMachine sm, Object prm) {
				super.entry(sm, prm);
				CancelFaxJobTask cancelFaxJobTask = sm.new CancelFaxJobTask();
				cancelFaxJobTask.execute(mApplication.getAuthSettingDataHolder().getUserCode());

			}
		},
		/**
		 * Entry fires the end request. On failure EndFaxJobTask shows an error and cancels;
		 * otherwise the job's own state events move the machine on.
		 */
		WAITING_JOB_END {

			@Override
			public State getNextState(FaxStateMachine sm, FaxEvent event, Object prm) {
				State state = null;
				switch (event) {
				case CHANGE_JOB_STATE_PROCESSING:
					state = JOB_PROCESSING;
					break;
				case CHANGE_JOB_STATE_ABORTED:
					state = JOB_ABORTED;
					break;
				case CHANGE_JOB_STATE_CANCELED:
					state = JOB_CANCELED;
					break;
				case CONTROLLER_REBOOT:
					state = JOB_ABORTED;
					break;
				case CHANGE_JOB_STATE_STOPPED_PREVIEW:
					state = JOB_STOPPED_PREVIEW;
					break;
				case CHANGE_JOB_STATE_STOPPED_OTHER:
					state = JOB_STOPPED_OTHER;
					break;
				case CHANGE_JOB_STATE_COMPLETED:
					state = JOB_COMPLETED;
					break;
				default:
					state = super.getNextState(sm, event, prm);
				}
				return state;
			}

			@Override
			public void entry(FaxStateMachine sm, Object prm) {
				super.entry(sm, prm);
				EndFaxJobTask endFaxJobTask = sm.new EndFaxJobTask();
				endFaxJobTask.execute(mApplication.getAuthSettingDataHolder().getUserCode());
			}

		},
		/**
		 * The three terminal states share one entry. It clears the job id so the next start sends
		 * a new job instead of restarting one, closes the scanning popup, shows the final message,
		 * swaps a white-page-detect message, and resets settings. That reset posts
		 * REBOOT_COMPLETED, which is the only event that leads back to IDLE.
		 */
		JOB_COMPLETED {
			@Override
			public State getNextState(FaxStateMachine sm, FaxEvent event, Object prm) {
				State state = null;
				switch (event) {
				case REBOOT_COMPLETED:
					state = IDLE;
					break;
				default:
					state = super.getNextState(sm, event, prm);
				}
				return state;
			}

			@Override
			public void entry(FaxStateMachine sm, Object prm) {
				super.entry(sm, prm);
				mApplication.setFaxJobId(null);
				actCloseScanningDialog(sm, prm);
				actShowMessageDialog(sm, prm);
				actChangeMsgFaxScnOrgWhite(sm, prm);
				actInitJobSetting(sm, prm);
			}
		},
		JOB_ABORTED {
			@Override
			public State getNextState(FaxStateMachine sm, FaxEvent event, Object prm) {
				State state = null;
				switch (event) {
				case REBOOT_COMPLETED:
					state = IDLE;
					break;
				default:
					state = super.getNextState(sm, event, prm);
				}
				return state;
			}

			@Override
			public void entry(FaxStateMachine sm, Object prm) {
				super.entry(sm, prm);
				mApplication.setFaxJobId(null);
				actCloseScanningDialog(sm, prm);
				actShowMessageDialog(sm, prm);
				actChangeMsgFaxScnOrgWhite(sm, prm);
				actInitJobSetting(sm, prm);
			}
		},
		JOB_CANCELED {
			@Override
			public State getNextState(FaxStateMachine sm, FaxEvent event, Object prm) {
				State state = null;
				switch (event) {
				case REBOOT_COMPLETED:
					state = IDLE;
					break;
				default:
					state = super.getNextState(sm, event, prm);
				}
				return state;
			}

			@Override
			public void entry(FaxStateMachine sm, Object prm) {
				super.entry(sm, prm);
				mApplication.setFaxJobId(null);
				actCloseScanningDialog(sm, prm);
				actShowMessageDialog(sm, prm);
				actChangeMsgFaxScnOrgWhite(sm, prm);
				actInitJobSetting(sm, prm);
			}
		};

		/**
		 * Default for every constant: any event not handled by an override maps to null, meaning
		 * "ignore".
		 */
		public State getNextState(FaxStateMachine sm, FaxEvent event, Object prm) {
			State state = null;
			switch (event) {
			default:
				break;
			}
			return state;
		}
		/**
		 * Empty default hooks. Constants that override them call super first, so shared behaviour
		 * added here would run before the state's own actions.
		 */
		public void entry(FaxStateMachine sm, Object prm) {
		}
		public void exit(FaxStateMachine sm, Object prm) {
		}
		/**
		 * Like every act* helper, this posts the work instead of running it, so it runs after the
		 * transition that asked for it has finished.
		 */
		protected void actShowPleaseWait(final FaxStateMachine sm, final Object prm) {
			sm.mHandler.post(new Runnable() {
				@Override
				public void run() {
					sm.showPleaseWaitDialog();
				}
			});
		}
		protected void actClosePleaseWait(final FaxStateMachine sm, final Object prm) {
			sm.mHandler.post(new Runnable() {
				@Override
				public void run() {
					sm.closePleaseWaitDialog();
				}
			});
		}

		protected void actShowProgress(final FaxStateMachine sm, final Object prm) {
			sm.mHandler.post(new Runnable() {
				@Override
				public void run() {
					sm.showProgress();
				}
			});
		}
		protected void actCloseProgress(final FaxStateMachine sm, final Object prm) {
			sm.mHandler.post(new Runnable() {
				@Override
				public void run() {
					sm.closeProgress();
				}
			});
		}
		protected void actShowProgramAddressInit(final FaxStateMachine sm, final Object prm) {
			sm.mHandler.post(new Runnable() {
				@Override
				public void run() {
					sm.showProgramAddressInitDialog();
				}
			});
		}
		protected void actCloseProgramAddressInit(final FaxStateMachine sm, final Object prm) {
			sm.mHandler.post(new Runnable() {
				@Override
				public void run() {
					sm.closeProgramAddressInitDialog();
				}
			});
		}
		/**
		 * An Integer prm is used as the animation type. Any other prm (Message, StateParam,
		 * attribute set or null) falls back to TYPE_PREVIOUS, meaning the last stored type.
		 */
		protected void actShowScanningDialog(final FaxStateMachine sm, final Object prm) {
			sm.mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (prm instanceof Integer) {
						sm.showScanningDialog((Integer) prm);
					} else {
						sm.showScanningDialog(TYPE_PREVIOUS);
					}
				}
			});

		}
		protected void actCloseScanningDialog(final FaxStateMachine sm, final Object prm) {
			sm.mHandler.post(new Runnable() {
				@Override
				public void run() {
					sm.closeScanningDialog();
				}
			});

		}
		/**
		 * Job attributes give the scanned page count and, from the status details, whether a
		 * "msg_fax_cooptrans" entry is present, which switches the faxing label. A plain String is
		 * shown as the count. Any other prm leaves the popup untouched.
		 */
		protected void actUpdateScanningDialog(final FaxStateMachine sm, final Object prm) {
			sm.mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (prm instanceof FaxJobAttributeSet) {
						FaxJobAttributeSet attributes = (FaxJobAttributeSet) prm;
						FaxJobScanningInfo scanningInfo = (FaxJobScanningInfo) attributes.get(FaxJobScanningInfo.class);
						if (scanningInfo != null) {
							String status = String.valueOf(scanningInfo.getScannedCount());
							sm.updateScanDialogMessage(status);
						}
						FaxJobStatusDetails details = (FaxJobStatusDetails) attributes.get(FaxJobStatusDetails.class);
						if (details != null) {
							boolean cooptrans = false;
							GetJobStatusResponseBody.JobStatusDetailsArray array = details.getJobStatusDetails();
							if (array != null) {
								for (StatusDetailElement element : array) {
									if (element.getMessage().equals("msg_fax_cooptrans")) {
										cooptrans = true;
									}
								}
							}
							sm.updateFaxingMessage(cooptrans);
						}
					} else if (prm instanceof String) {
						sm.updateScanDialogMessage((String) prm);
					}
				}
			});

		}

		/**
		 * Casts prm to Message. showMessage itself ignores null and scan-wait messages.
		 */
		protected void actShowCountDownDialog(final FaxStateMachine sm, final Object prm) {

			sm.mHandler.post(new Runnable() {
				@Override
				public void run() {
					sm.showMessage((jp.co.velralio.advop.simplefax.resources.common.Message) prm);
				}
			});
		}

		protected void actUpdateCountDownDialog(final FaxStateMachine sm, final Object prm) {
			sm.mHandler.post(new Runnable() {
				@Override
				public void run() {
					sm.updateMessage((jp.co.velralio.advop.simplefax.resources.common.Message) prm);
				}
			});
		}
		/**
		 * Non-Message parameters, such as job attribute sets, are ignored, so the banner keeps
		 * what it had.
		 */
		protected void actShowJobStoppedDialog(final FaxStateMachine sm, final Object prm) {
			sm.mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (prm instanceof jp.co.velralio.advop.simplefax.resources.common.Message) {
						sm.showMessage((jp.co.velralio.advop.simplefax.resources.common.Message) prm);
					}
				}
			});
		}
		protected void actShowMessageDialog(final FaxStateMachine sm, final Object prm) {
			sm.mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (prm instanceof jp.co.velralio.advop.simplefax.resources.common.Message) {
						sm.showMessage((jp.co.velralio.advop.simplefax.resources.common.Message) prm);
					}
				}
			});
		}
		protected void actCloseMessageDialog(final FaxStateMachine sm, final Object prm) {
			sm.mHandler.post(new Runnable() {
				@Override
				public void run() {
					sm.closePopupFaxState();
				}
			});
		}
		/**
		 * Only an Integer prm is shown as an error code; any other value posts a runnable that
		 * does nothing.
		 */
		protected void actshowJobErrorDialog(final FaxStateMachine sm, final Object prm) {
			sm.mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (prm instanceof Integer) {
						sm.showJobErrorDialog((Integer)prm);
					}
				}
			});
		}
		protected void actShowPreview(final FaxStateMachine sm, final Object prm) {
			sm.mHandler.post(new Runnable() {
				@Override
				public void run() {
					sm.showPreview();
				}
			});
		}
		/**
		 * At job end, the UI settings are reset (through MainActivity.initSetting) unless either
		 * prm's message or the application's current important message is in mNoInitMessages.
		 * Example: finishing on "msg_fax_scn_scan_err" keeps the user's settings, but
		 * application.initJobSetting still runs. Then start is disabled and REBOOT_COMPLETED is
		 * posted; when the app is not in front, a flag is also left for later handling.
		 */
		protected void actInitJobSetting(final FaxStateMachine sm, final Object prm) {
			sm.mHandler.post(new Runnable() {
				@Override
				public void run() {
					sm.clearScanningAnimation();
					boolean initSettingFlag = true;
					if (prm instanceof jp.co.velralio.advop.simplefax.resources.common.Message) {
						jp.co.velralio.advop.simplefax.resources.common.Message message = (jp.co.velralio.advop.simplefax.resources.common.Message) prm;
						if(mNoInitMessages.contains(message.getMessage())){
							initSettingFlag = false;
						}
					}
					String currentImportantMessage = mApplication.getCurrentImportantMessage();
					if(!((currentImportantMessage == null) || (currentImportantMessage.length() == 0))){
						if(mNoInitMessages.contains(currentImportantMessage)){
							initSettingFlag = false;
						}
					}
					if(initSettingFlag) {
						ConfigurationDataHolder config = mApplication.getConfigurationDataHolder();
						if (config != null) {
							boolean reset_flg = config.getResetJobSettings();
							((MainActivity) sm.mActivity).initSetting(reset_flg);
						}
					}
					mApplication.initJobSetting();
					((MainActivity) sm.mActivity).setStartButtonEnable(false);
					sm.procFaxEvent(FaxEvent.REBOOT_COMPLETED);
					if(!mApplication.chkApliStatus(SimpleFaxApplication.APLI_STATE_FRONT))
					{
						mApplication.setInitJobSettingFlag(true);
					}
				}
			});
		}
		/**
		 * Turns fast-boot mode on in the job settings, broadcasts the status change and refreshes
		 * the option menu on both the registered activity and the application's current activity.
		 * When those are the same activity, it is refreshed twice.
		 */
		protected void actStartFastboot(final FaxStateMachine sm, final Object prm) {
			sm.mHandler.post(new Runnable() {
				@Override
				public void run() {
					mApplication.getJobSettingHolder().setFastboot(true);
					Intent intent = new Intent("jp.co.velralio.advop.simplefax.INTENT_ACTION_CHANGE_STATUS_FAST");
					sm.mActivity.sendBroadcast(intent);
					if(sm.mActivity instanceof AbstractActivity) {
						AbstractActivity act = (AbstractActivity) sm.mActivity;
						act.updateOptionMenu();
					}
					AbstractActivity abstractActivity = FaxViewCommon.getInstance()
							.getFaxApplication().getCurrentActivity();
					if (abstractActivity != null) {
						abstractActivity.updateOptionMenu();
					}
				}
			});
		}
		/**
		 * Mirror of actStartFastboot with the flag cleared; IDLE entry runs it every time.
		 */
		protected void actEndFastboot(final FaxStateMachine sm, final Object prm) {
			sm.mHandler.post(new Runnable() {
				@Override
				public void run() {
					mApplication.getJobSettingHolder().setFastboot(false);
					Intent intent = new Intent("jp.co.velralio.advop.simplefax.INTENT_ACTION_CHANGE_STATUS_FAST");
					sm.mActivity.sendBroadcast(intent);
					if(sm.mActivity instanceof AbstractActivity) {
						AbstractActivity act = (AbstractActivity) sm.mActivity;
						act.updateOptionMenu();
					}
					AbstractActivity abstractActivity = FaxViewCommon.getInstance()
							.getFaxApplication().getCurrentActivity();
					if (abstractActivity != null) {
						abstractActivity.updateOptionMenu();
					}
				}
			});
		}
		/**
		 * Shown from RESERVED_JOB_START entry and closed from its exit, so the reserve dialog is
		 * up exactly while a start is reserved.
		 */
		protected void actShowReservedJobStart(final FaxStateMachine sm, final Object prm) {
			sm.mHandler.post(new Runnable() {
				@Override
				public void run() {
					sm.showJobReservedDialog();
				}
			});
		}
		protected void actCloseReservedJobStart(final FaxStateMachine sm, final Object prm) {
			sm.mHandler.post(new Runnable() {
				@Override
				public void run() {
					sm.closeJobReservedDialog();
				}
			});
		}
		/**
		 * If the dialog activity is still showing the white-page-detect message when the job ends,
		 * that message is replaced by the plain white-page important message.
		 */
		protected void actChangeMsgFaxScnOrgWhite(final FaxStateMachine sm
				, final Object prm) {
			sm.mHandler.post(new Runnable() {
				@Override
				public void run() {
					FaxDialogActivity faxDialogActivity =
							(FaxDialogActivity) mApplication.getDialogActivity(FaxDialogActivity.ACTIVITY_NAME);
					if(faxDialogActivity != null) {
						jp.co.velralio.advop.simplefax.resources.common.Message currentMessage = faxDialogActivity.getMessage();
						if(currentMessage != null){
							if("msg_fax_scn_org_white_detect".equals(currentMessage.getMessage())){
								jp.co.velralio.advop.simplefax.resources.common.Message message = new jp.co.velralio.advop.simplefax.resources.common.Message("msg_fax_scn_org_white", null, jp.co.velralio.advop.simplefax.resources.common.Message.STATE_JOB);
								mApplication.showImportantMessage(message);
							}
						}
					}
				}
			});
		}
		/**
		 * Used when a busy continue returns to a stopped state, so the message masked on entry to
		 * the continue state comes back unchanged.
		 */
		protected void actShowPopupMessage(final FaxStateMachine sm, final Object prm) {
			sm.mHandler.post(new Runnable() {
				@Override
				public void run() {
					sm.showPopupMessage();
				}
			});
		}
		protected void actHidePopupMessage(final FaxStateMachine sm, final Object prm) {
			sm.mHandler.post(new Runnable() {
				@Override
				public void run() {
					sm.hidePopupMessage();
				}
			});
		}
	};
	/**
	 * Sends the cancel with the user code in param[0], so execute needs at least one argument. A
	 * FaxException turns into false. There is no onPostExecute, so the result is only logged and
	 * the state changes only through later job events.
	 */
	private class CancelFaxJobTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... param) {
			boolean result = false;
			try {
				Log.i(TAG, "job cancel requesting...");
				result = mApplication.getFaxJob().cancelFaxJob(param[0]);
				Log.i(TAG, "job cancel requested. result=" + result);
			} catch (FaxException e) {
				e.printStackTrace();
			}
			return result;
		}

	}
	/**
	 * Sends the continue request, maps the response to SUCCESS, BUSY or ERROR, and keeps any
	 * message the response carries. onPostExecute then shows that message, cancels the job on
	 * error, or reports BUSY_JOB_CONTINUE so the machine returns to the stopped state it came
	 * from.
	 */
	private class ContinueFaxJobTask extends AsyncTask<String, Void, Integer> {
		public static final int FAX_JOB_CONTINUE_SUCCESS = 0;
		public static final int FAX_JOB_CONTINUE_BUSY = 1;
		public static final int FAX_JOB_CONTINUE_ERROR = 2;
		private static final String MSG_FAX_SCN_SCAN_ERR = "msg_fax_scn_scan_err";
		private static final String MSG_FAX_SCN_SCAN_ERR_NO_APLINAME = "msg_fax_scn_scan_err_no_apliname";
		private String message = null;
		private jp.co.velralio.advop.simplefax.resources.common.Message mImportantMessage = null;
		private StateParam mStateParam = null;
		ContinueFaxJobTask(StateParam stateParam) {
			mStateParam = stateParam;
		}
		/**
		 * The result starts as ERROR, so a FaxException leaves ERROR with no message. Before the
		 * request, the job settings holder is handed the job's original request attributes and an
		 * empty diff set, and that diff goes to continueFaxJob.
		 */
		protected Integer doInBackground(String... param) {
			int result = FAX_JOB_CONTINUE_ERROR;
			mImportantMessage = null; 
			FaxRequestAttributeSet diff = new HashFaxRequestAttributeSet();
			mApplication.getJobSettingHolder().changeRequestAttributeSet(mRequestAttributes, diff);
			try {
				Log.i(TAG, "job continue requesting...");
				FaxErrorResponse responce = mApplication.getFaxJob().continueFaxJob(diff, param[0]);
				result = responce.getResult();
				Log.i(TAG, "job continue requested. result=" + result);

				String messageId = responce.getMessageId();
				if (messageId != null) {
					Map<String, String> addInfo = responce.getAdditionalInfo();
					// A scan error with no additional info is shown under the separate
					// "no_apliname" message id, for example "msg_fax_scn_scan_err" with null or
					// empty info.
					if (MSG_FAX_SCN_SCAN_ERR.equals(messageId) && (addInfo == null || addInfo.isEmpty())) {
						messageId = MSG_FAX_SCN_SCAN_ERR_NO_APLINAME;
					}
					boolean buzzer = false;
					if (mApplication.checkBuzzerAlertMessage(messageId)) {
						buzzer = true;
					}
					mImportantMessage = new jp.co.velralio.advop.simplefax.resources.common.Message(messageId, addInfo
							, jp.co.velralio.advop.simplefax.resources.common.Message.STATE_JOB
							, buzzer);
				}
			} catch (FaxException e) {
				e.printStackTrace();
				message = "job continue failed. cancel job.";
				Log.i(TAG, message);
			}
			return result;
		}

		/**
		 * Results other than SUCCESS first show the response's message, if any. On ERROR with a
		 * live job, error 13 appears only when there was no such message, and then the job is
		 * cancelled. On BUSY the StateParam is marked so the returning state keeps the banner.
		 * Codes other than 0, 1 and 2 only show the message.
		 */
		protected void onPostExecute(Integer result) {
			if (result != FAX_JOB_CONTINUE_SUCCESS) {
				if (mImportantMessage != null) {
					mApplication.showImportantMessage(mImportantMessage);
				}
				if (result == FAX_JOB_CONTINUE_ERROR) {
					if (mApplication.isFaxJobAlive()) {
						if (mImportantMessage == null) {
							showJobErrorDialog(13);
						}
						CancelFaxJobTask cancelFaxJobTask = new CancelFaxJobTask();
						cancelFaxJobTask.execute(mApplication.getAuthSettingDataHolder().getUserCode());
					}
				} else if (result == FAX_JOB_CONTINUE_BUSY) {
					if (mStateParam != null) {
						mStateParam.mIsNotDeleteMessage = true;
					}
					procFaxEvent(FaxEvent.BUSY_JOB_CONTINUE, mStateParam);
				}
			}
		}

	}
	/**
	 * Starts or restarts the job in the background and turns failures into an abort event, showing
	 * a message or error dialog where one applies. On success it queues the history entry.
	 */
	private class StartFaxJobTask extends AsyncTask<Void, Void, Boolean> {
		private String message = null;
		private boolean mSaveHistory = false;
		private jp.co.velralio.advop.simplefax.resources.common.Message mImportantMessage = null;
		private boolean mErrorOther = false;
		private boolean mPrintJobSuspend = false;
		@Override
		protected void onPreExecute() {
			DestinationSettingDataHolder dataHolder;
			dataHolder = mApplication.getDestinationSettingHolder();
			if(dataHolder.getFaxInfoSupported().isLinkMachine()){
				jp.co.velralio.advop.simplefax.resources.common.Message message = new jp.co.velralio.advop.simplefax.resources.common.Message("msg_fax_coop_connect_execute_nocancel"
						, null
						, jp.co.velralio.advop.simplefax.resources.common.Message.STATE_JOB);
				mApplication.showImportantMessage(message);
			}
		}

		/**
		 * Builds the full request from job settings, destinations and a stop timeout. With no
		 * stored job id a new job is sent, and history is saved only if that send succeeds; with a
		 * stored id the job is restarted, and history is not saved. Afterwards the current job id
		 * is stored whatever the result was.
		 */
		@Override
		protected Boolean doInBackground(Void... param) {
			mRequestAttributes = new HashFaxRequestAttributeSet();
			mApplication.getJobSettingHolder().applyToRequestAttributeSet(mRequestAttributes);
			mApplication.getDestinationSettingHolder().applyToRequestAttributeSet(mRequestAttributes);
			mRequestAttributes.add(new JobStoppedTimeoutPeriod());

			boolean result = false;
			message = null;
			mSaveHistory = false;
			mImportantMessage = null;
			mErrorOther = false;
			mPrintJobSuspend = false;
			try {
				Log.i(TAG, "job start requesting...");
				AuthSettingDataHolder auth = mApplication.getAuthSettingDataHolder();
				String jobId = mApplication.getFaxJobId();
				if(jobId == null) {
					result = mApplication.getFaxJob().send(mRequestAttributes, auth.getUserCode());
					if(result){
						mSaveHistory = true;
					}
				} else {
					result = mApplication.getFaxJob().restart(auth.getUserCode(), jobId);
				}
				mApplication.setFaxJobId(mApplication.getFaxJob().getCurrentJobId());
				Log.i(TAG, "job start requested. result=" + result);
			} catch (FaxException e) {
				message = "job start failed.";
				Log.i(TAG, message);
				// Only the exact FaxAuthorizedException class takes this branch, and it stores a
				// restriction panel id when one is given. A FaxResponseException is checked for
				// print suspension and for detail messages. Any other FaxException sets
				// mErrorOther.
				if(e.getClass().equals(FaxAuthorizedException.class)){
					FaxAuthorizedException re = (FaxAuthorizedException) e;
					if(re.getRestrictionPanelId() != null){
						mApplication.setRestrictionPanelId(re.getRestrictionPanelId());
					}
				} else if(e instanceof FaxResponseException) {
					FaxResponseException faxResponseException = (FaxResponseException) e;
					Map<String ,String> messages =
							faxResponseException.getErrors();
					if("print_job_suspend".equals(messages.get("error.system_busy"))) {
						mPrintJobSuspend = true;
						Log.i(TAG, "job start failed:" + "print_job_suspend");
					}
					Map<String, Map<String, String>> messageDetails
							= faxResponseException.getMessageDetails();
					// only the first detail with a known dialog string is shown
					for (Map.Entry<String, Map<String, String>> entry : messageDetails
							.entrySet()) {
				        // Detail keys without a dialog string are skipped, so the message shown is
				        // the first detail, in the map's iteration order, that DialogInfo knows.
				        if (DialogInfo.getInstance().searchDialogString(entry.getKey()) == null ){
				            continue;
				        }
				        if (mApplication.checkBuzzerAlertMessage(entry.getKey())) {
				        	mImportantMessage = new jp.co.velralio.advop.simplefax.resources.common.Message(entry.getKey(), entry.getValue(), jp.co.velralio.advop.simplefax.resources.common.Message.STATE_JOB, true);
				        } else {
				        	mImportantMessage = new jp.co.velralio.advop.simplefax.resources.common.Message(entry.getKey(), entry.getValue(), jp.co.velralio.advop.simplefax.resources.common.Message.STATE_JOB, false);
				        }
				        break;
				    }
				} else{
					mErrorOther = true;
				}
			}
			return result;
		}
		/**
		 * Failure is handled in this order. A known detail message is shown, then abort. Print
		 * suspension aborts with an "error.system_busy" message. No restriction panel gives error
		 * 13, then abort. A restriction panel aborts, adding error 13 only for an unclassified
		 * exception. Success queues history creation. The send goes with it only when preview is
		 * off; with preview on, WAITING_JOB_CONTINUE_FROM_PREVIEW sends it.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			if (!result) {
				if (mImportantMessage != null) {
					mApplication.showImportantMessage(mImportantMessage);
					procFaxEvent(FaxEvent.CHANGE_JOB_STATE_ABORTED);
				} else if (mPrintJobSuspend) {
					jp.co.velralio.advop.simplefax.resources.common.Message message = new jp.co.velralio.advop.simplefax.resources.common.Message("error.system_busy", null
							, jp.co.velralio.advop.simplefax.resources.common.Message.STATE_JOB);
					procFaxEvent(FaxEvent.CHANGE_JOB_STATE_ABORTED, message);
				} else if(mApplication.getRestrictionPanelId() == null) {
					showJobErrorDialog(13);
					procFaxEvent(FaxEvent.CHANGE_JOB_STATE_ABORTED);
				} else {
					if (mErrorOther) {
						showJobErrorDialog(13);
						procFaxEvent(FaxEvent.CHANGE_JOB_STATE_ABORTED);
					} else {
						procFaxEvent(FaxEvent.CHANGE_JOB_STATE_ABORTED);
					}
				}
			} else {
				if(mSaveHistory){
					Message msgCrate = new Message();
					msgCrate.what = MSG_CREATE_HISTORY;
					msgCrate.obj = mRequestAttributes;
					mSaveHistoryTask.sendMessage(msgCrate);
					if (!OriginalPreview.ON.equals(mApplication.getJobSettingHolder().getSelectedOriginalPreview())) {
						Message msgSend = new Message();
						msgSend.what = MSG_SEND_HISTORY;
						mSaveHistoryTask.sendMessage(msgSend);
					}
				}
				mApplication.notifyAppCounter(SimpleFaxApplication.COUNTER_INDEX_JOB_START);
				mApplication.setInitJobSettingFlag(false);
			}
		}
	}
	/**
	 * On failure while the job is still alive, shows error 13 and follows up with a cancel
	 * request. When the job is already gone, a failed end is left silent.
	 */
	private class EndFaxJobTask extends AsyncTask<String, Void, Boolean> {
		private String message = null;

		@Override
		protected Boolean doInBackground(String... param) {
			boolean result = false;
			try {
				Log.i(TAG, "job end requesting...");
				result = mApplication.getFaxJob().endFaxJob(param[0]);
				Log.i(TAG, "job end requested. result=" + result);
			} catch (FaxException e) {
				e.printStackTrace();
				message = "job end failed. cancel job.";
				Log.i(TAG, message);
			}
			return result;
		}
		protected void onPostExecute(Boolean result) {
			if (!result) {
				if (mApplication.isFaxJobAlive()) {
					showJobErrorDialog(13);

					CancelFaxJobTask cancelFaxJobTask = new CancelFaxJobTask();
					cancelFaxJobTask.execute(mApplication.getAuthSettingDataHolder().getUserCode());
				}
			}
		}
	}
	/**
	 * The job status banner: two flipper lines, an action button and one shared timer. It is
	 * visible only when it holds a message id and is neither masked by the state machine (mMask)
	 * nor hidden for a dialog (mDialog). mDisp tracks whether it is currently open.
	 */
	public class PopupFaxState implements View.OnClickListener, Animation.AnimationListener {
		/**
		 * This class has its own log tag, separate from the outer class's TAG.
		 */
		public static final String TAG = "KF:AP:FaxStM:PupFaxSt";

		private boolean mDisp = false;
		private boolean mMask = false;
		private boolean mDialog = false;
		private ViewFlipper mFlipper1 = null;
		private ViewFlipper mFlipper2 = null;
		private String mMessageId = null;
		private String mUserAction = null;
		private String[] mActionArray = null;
		private Map<String, String> mAdditionalMap = null;
		private String mAdditionalInfoValue = null;
		private String mAdditionalInfoId = null;
		// message that arrived while a timed message was shown; displayed once that one closes
		private jp.co.velralio.advop.simplefax.resources.common.Message mAplMessage = null;
		private MainActivity mMainActivity;
		private FrameLayout mParentView;
		private RelativeLayout mPopupView;
		private Button mActionButton;
		private CountDownTimer mTimer = null;
		private DialogInfo mDialogInfo = DialogInfo.getInstance();
		/**
		 * Auto-close delay in seconds. startCloseTimer multiplies it by 1000, so a normal message
		 * closes after 5 s. "msg_fax_leave" and "msg_fax_tcrfull" get 0 and stay until replaced.
		 */
		private int MESSAGE_CLOSE_COUNT = 5;
		/**
		 * Messages that close on a timer and must not be cut short. While one of these is
		 * displayed, an incoming message from mAplMessages is held back, and a null message drops
		 * anything held.
		 */
		private final Set<String> mCloseCountMessages = new HashSet<String>(Arrays.asList(
				"msg_fax_paratx"
				, "msg_fax_unknown1"
				, "msg_fax_save_tx"
				, "msg_fax_erase_tx"
				, "msg_fax_trans_can"
			));
		/**
		 * Messages that can be deferred behind a timed message instead of replacing it straight
		 * away.
		 */
		private final Set<String> mAplMessages = new HashSet<String>(Arrays.asList(
			"msg_fax_leave"
			, "msg_fax_tcrfull"
		));

		/**
		 * The banner view is inflated once here and attached to container_statusview on the first
		 * setOpen.
		 */
		public PopupFaxState(Context context, MainActivity activity) {
			mMainActivity = activity;
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mParentView = (FrameLayout) mMainActivity.findViewById(R.id.container_statusview);
			mPopupView = (RelativeLayout) inflater.inflate(R.layout.fax_send_status, null);
			mFlipper1 = (ViewFlipper) mPopupView.findViewById(R.id.flipper_warning_line1);
			mFlipper2 = (ViewFlipper) mPopupView.findViewById(R.id.flipper_warning_line2);
			mActionButton = (Button) mPopupView.findViewById(R.id.main_send_status_btn1);
			mActionButton.setOnClickListener(this);
		}
		public void resetAplMessage() {
			Log.i(TAG, "resetAplMessage() reset mAplMessage");
			mAplMessage = null;
		}
		/**
		 * Called when the close timer fires. Clearing mMessageId first lets setMessage skip the
		 * deferral check. Then the held message is shown, or null closes the banner. Example:
		 * "msg_fax_paratx" is up and "msg_fax_leave" arrives and is held; 5 s later this shows
		 * "msg_fax_leave" with no close timer.
		 */
		public void resetDisplayingMessage() {
			Log.i(TAG, "resetJobMessage() reset mAplMessage");
			mMessageId = null;
			setMessage(mAplMessage);
			mAplMessage = null;
		}
		public void setMessage(jp.co.velralio.advop.simplefax.resources.common.Message faxMessage) {

			boolean result = false;
			String message = null;
			DialogInfo.StatusMessage status_message = null;
			mUserAction = null;

			if (mCloseCountMessages.contains(mMessageId)) {
				if(faxMessage == null) {
					mAplMessage = null;
					Log.i(TAG, "setMessage() reset mAplMessage");
				} else if(mAplMessages.contains(faxMessage.getMessage())) {
					mAplMessage = faxMessage;
					Log.i(TAG, "setMessage() set mAplMessage=" + faxMessage.getMessage());
					return;
				}
			}
			if (faxMessage != null) {
				message = faxMessage.getMessage();
				status_message = mDialogInfo.searchStatusMessage(message);
				if (status_message != null) {
					mActionArray = status_message.getActionTable();
					if (faxMessage.getAdditionalInfo() != null) {
						mAdditionalMap = faxMessage.getAdditionalInfo();
						mAdditionalInfoId = status_message.getAddInfoId();
						mAdditionalInfoValue = mAdditionalMap.get(mAdditionalInfoId);
					}
					result = true;
				}
			}
			Log.i(TAG, "setMessage() message:" + message + " result:"+ result);

			if (!result) {
				mMessageId = null;
				mUserAction = null;
				stopCountTimer();
				if (mDisp) {
					setClose();
				}
				mApplication.setCurrentSupplementalMessage(null);
				mApplication.setSupplementalError(0);
			} else {
				if(!message.equals(mMessageId)) {
					mFlipper1.stopFlipping();
					// -1 means the message has no second string: one static line, otherwise two
					// lines that alternate.
					if (status_message.getStringId2() == -1) {
						setFilipperMessage(mFlipper1
								, status_message.getStringId1()
								, geMessagetCloseTime(message));
					} else {
						setFilipperMessage(mFlipper1
								, status_message.getStringId1()
								, status_message.getStringId2()
								, geMessagetCloseTime(message));
					}
					setMessageAnimation();
				}

				if (status_message.getStringId3() == -1) {
					mFlipper2.setVisibility(View.INVISIBLE);
				} else {
					if (mAdditionalInfoValue != null) {
						if ("count".equals(mAdditionalInfoId)) {
							setFilipperMessageForCountDown(mFlipper2
									, status_message.getStringId3()
									, Integer.valueOf(mAdditionalInfoValue));
						} else {
							setFilipperMessage(mFlipper2
									, status_message.getStringId3()
									, mAdditionalInfoValue
									, geMessagetCloseTime(message));
						}
					} else {
						mFlipper2.setVisibility(View.INVISIBLE);
					}
				}

				mMessageId = message;

				// checkAction runs before the open check, so the action button is already correct
				// when the banner slides in.
				checkAction();
				if (!mMask && !mDialog) {
					if (!mDisp) {
						setOpen();
					}
				}
			}
		}

		/**
		 * Only the scan-wait message has an effect here: it stops the countdown and leaves the
		 * displayed text as it is.
		 */
		public void updateMessage(jp.co.velralio.advop.simplefax.resources.common.Message faxMessage) {
			if (faxMessage != null) {
				String message = faxMessage.getMessage();
				if ("msg_fax_scan_wait".equals(message)) {
					stopCountTimer();
				}
			}
		}

		/**
		 * Reapplies the current mask together with the new dialog flag, so a dialog closing can
		 * reopen a banner that still holds a message.
		 */
		public void setDialogMask(boolean dialog) {
			Log.i(TAG, "setDialogMask() message:" + mMessageId + " mask:" + mMask + " disp:" + mDisp);
			mDialog = dialog;
			setMask(mMask);
		}

		/**
		 * Attaches the banner once. When the app is in front it slides down 128 pixels over 500
		 * ms; otherwise it just becomes visible. Line-1 flipping is set up again each time.
		 */
		private void setOpen() {
			Log.i(TAG, "setOpen() message:" + mMessageId + " mask:" + mMask + " disp:" + mDisp + " mDialog:" + mDialog);
			mDisp = true;
			if (mParentView.indexOfChild(mPopupView) < 0) {
				mParentView.addView(mPopupView);
			}
			if (mApplication.chkApliStatus(SimpleFaxApplication.APLI_STATE_FRONT)) {
				TranslateAnimation trans = new TranslateAnimation(
						Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -128, Animation.ABSOLUTE, 0);
				trans.setDuration(500);
				trans.setFillAfter(false);
				trans.setFillBefore(true);
				trans.setAnimationListener(this);
				trans.setInterpolator(new DecelerateInterpolator());
				mPopupView.startAnimation(trans);
			}
			mPopupView.setVisibility(View.VISIBLE);
			setMessageAnimation();
		}

		/**
		 * When the app is in front the banner slides up over 1000 ms and onAnimationEnd hides it;
		 * otherwise it is hidden at once, since no animation runs to do it.
		 */
		private void setClose() {
			Log.i(TAG, "setClose() message:" + mMessageId + " mask:" + mMask + " disp:" + mDisp + " mDialog:" + mDialog);
			mDisp = false;
			if (mApplication.chkApliStatus(SimpleFaxApplication.APLI_STATE_FRONT)) {
				TranslateAnimation trans = new TranslateAnimation(
						Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0
						, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -128);
				trans.setDuration(1000);
				trans.setFillAfter(false);
				trans.setFillBefore(true);
				trans.setAnimationListener(this);
				mPopupView.startAnimation(trans);
			} else {
				mPopupView.setVisibility(View.INVISIBLE);
			}
			mFlipper1.stopFlipping();
		}

		/**
		 * Closes when masked by either flag. Unmasking reopens only if a message id is still held,
		 * so a banner cleared while masked stays shut.
		 */
		public void setMask(boolean mask) {
			Log.i(TAG, "setMask() message:" + mMessageId + " mask:" + mMask + "->" + mask + " disp:"+ mDisp + " mDialog:" + mDialog);
			mMask = mask;
			if (mMask || mDialog) {
				if (mDisp) {
					setClose();
				}
			} else {
				if (mMessageId!=null) {
					if (!mDisp) {
						setOpen();
					}
				}
			}
		}
		/**
		 * Every "scan_next" entry enables start. The first "scan_finish" or "confirm" in the table
		 * becomes the button action, so ["confirm","scan_finish"] gives confirm. With no action
		 * the button is hidden, and its label is left as it was.
		 */
		private void checkAction() {
			mUserAction = null;
			if (mActionArray != null) {
				for (int i=0; i<mActionArray.length; i++) {
					if ("scan_next".equals(mActionArray[i])) {
						mMainActivity.setStartButtonEnable(true);
					}
					if (mUserAction==null) {
						if ("scan_finish".equals(mActionArray[i])) {
							mUserAction = "scan_finish";
						}
						if ("confirm".equals(mActionArray[i])) {
							mUserAction = "confirm";
						}
					}
				}
				if ("scan_finish".equals(mUserAction)) {
					mActionButton.setText(R.string.txid_cmn_b_scanend);
				} else {
					mActionButton.setText(R.string.txid_cmn_b_007);
				}
			}
			if (mUserAction==null) {
				mActionButton.setVisibility(View.INVISIBLE);
			} else {
				Log.i(TAG, "checkAction() useraction:" + mUserAction);
				mActionButton.setVisibility(View.VISIBLE);
				mActionButton.setEnabled(true);
			}
		}
		/**
		 * Disabled on press so a second tap cannot post the event twice. scan_finish clears the
		 * banner and asks to end the job; confirm clears it and asks to continue. The banner is
		 * cleared before the event is posted.
		 */
		@Override
		public void onClick(View v) {
			Log.i(TAG, "onClick() message:" + mMessageId + " useraction:" + mUserAction);
			switch (v.getId()) {
			case R.id.main_send_status_btn1:
				Buzzer.onBuzzer(0);
				mActionButton.setEnabled(false);
				if ("scan_finish".equals(mUserAction)) {
					stopCountTimer();
					mMainActivity.setStartButtonEnable(false);
					setMessage(null);
					procFaxEvent(FaxEvent.REQUEST_JOB_END);
				} else if ("confirm".equals(mUserAction)) {
					setMessage(null);
					procFaxEvent(FaxEvent.REQUEST_JOB_CONTINUE);
				}
				break;
			default:
				break;
			}
		}
		public String getMessageId() {
			return mMessageId;
		}
		/**
		 * There is only one timer field, so a countdown and an auto-close timer never run at once;
		 * starting either cancels the other.
		 */
		public void stopCountTimer() {
			if (mTimer!=null) {
				mTimer.cancel();
				mTimer = null;
			}
		}
		private void setMessageAnimation() {
			if (mFlipper1.getChildCount() > 1) {
				Animation openFromCenter  = AnimationUtils.loadAnimation(mMainActivity, R.anim.alpha_open_enter_250);
				Animation closeFromCenter = AnimationUtils.loadAnimation(mMainActivity, R.anim.alpha_close_exit_250);
				mFlipper1.setInAnimation(openFromCenter);
				mFlipper1.setOutAnimation(closeFromCenter);
				mFlipper1.setFlipInterval(3500);
				mFlipper1.startFlipping();
			} else {
				mFlipper1.clearAnimation();
				mFlipper1.stopFlipping();
			}
		}
		/**
		 * Single-line variant: clears the flipper, shows one string and restarts the close timer
		 * with the given seconds.
		 */
		private void setFilipperMessage(ViewFlipper flipper, int id1, int time) {
			LayoutInflater inflater = LayoutInflater.from(mMainActivity);
			TextView line = (TextView) inflater.inflate(R.layout.warning_line_simpletext, null, false);
			flipper.stopFlipping();
			flipper.removeAllViews();
			line.setText(id1);
			flipper.addView(line);
			flipper.setVisibility(View.VISIBLE);
			startCloseTimer(time);
		}
		/**
		 * Two-line variant: both strings are added and flipping starts at once, then the close
		 * timer restarts.
		 */
		private void setFilipperMessage(ViewFlipper flipper, int id1, int id2, int time) {
			LayoutInflater inflater = LayoutInflater.from(mMainActivity);
			TextView line1 = (TextView) inflater.inflate(R.layout.warning_line_simpletext, null, false);
			TextView line2 = (TextView) inflater.inflate(R.layout.warning_line_simpletext, null, false);
			flipper.removeAllViews();
			line1.setText(id1);
			flipper.addView(line1);
			line2.setText(id2);
			flipper.addView(line2);
			flipper.setVisibility(View.VISIBLE);
			flipper.startFlipping();
			startCloseTimer(time);
		}
		/**
		 * Shows the string resource with the additional-info value appended, such as a label
		 * followed by a value from the job response.
		 */
		private void setFilipperMessage(ViewFlipper flipper, int id1, String str, int time) {
			LayoutInflater inflater = LayoutInflater.from(mMainActivity);
			TextView line1 = (TextView) inflater.inflate(R.layout.warning_line_simpletext, null, false);
			flipper.removeAllViews();
			line1.setText(mMainActivity.getResources().getString(id1) + str);
			flipper.addView(line1);
			flipper.setVisibility(View.VISIBLE);
			startCloseTimer(time);
		}
		/**
		 * Counts down from time seconds, with a tick every 200 ms. The displayed seconds are
		 * rounded up, so 2999 ms shows 3, 2000 ms shows 2 and 1 ms shows 1, and the text changes
		 * only when that number does. When it finishes, start is disabled and the banner is
		 * cleared.
		 */
		private void setFilipperMessageForCountDown(ViewFlipper flipper, final int id1, int time) {
			LayoutInflater inflater = LayoutInflater.from(mMainActivity);
			final TextView line1 = (TextView) inflater.inflate(R.layout.warning_line_simpletext, null, false);
			flipper.removeAllViews();
			stopCountTimer();
			mTimer = new CountDownTimer(time * 1000, 200) {
				long mSec = 0;
				public void onTick(long millisUntilFinished) {
					long sec = (millisUntilFinished + 999) / 1000;
					if (mSec != sec) {
						mSec = sec;
						line1.setText(mMainActivity.getResources().getString(id1) + sec);
					}
				}

				public void onFinish() {
					mMainActivity.setStartButtonEnable(false);
					setMessage(null);
				}
			}.start();
			flipper.addView(line1);
			flipper.setVisibility(View.VISIBLE);
		}
		/**
		 * A time of 0 leaves no timer running, because any earlier one is still cancelled.
		 * Otherwise, after time seconds (5 gives 5000 ms) the displayed message is dropped and a
		 * held one is shown.
		 */
		private void startCloseTimer(int time) {
			stopCountTimer();
			if (time != 0) {
				mTimer = new CountDownTimer(time * 1000, 1000) {
					@Override
					public void onTick(long millisUntilFinished) {
					}
					@Override
					public void onFinish() {
						resetDisplayingMessage();
					}
				}.start();
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
			Log.i(TAG, "onAnimationRepeat() message:" + mMessageId + " disp:" + mDisp + " mask:" + mMask);
		}
		@Override
		public void onAnimationStart(Animation animation) {
			Log.i(TAG, "onAnimationStart() message:" + mMessageId + " disp:" + mDisp + " mask:" + mMask);
		}
		/**
		 * The translate animations do not fill after, so the final visibility is set here from
		 * mDisp. That way a close that interrupts an open still ends hidden.
		 */
		@Override
		public void onAnimationEnd(Animation animation) {
			Log.i(TAG, "onAnimationEnd() message:" + mMessageId + " disp:" + mDisp + " mask:" + mMask);
			if (mDisp) {
				mPopupView.setVisibility(View.VISIBLE);
			} else {
				mPopupView.setVisibility(View.INVISIBLE);
			}
		}
		/**
		 * Returns 0 (no auto-close) for the two messages that can be held in mAplMessage, and
		 * MESSAGE_CLOSE_COUNT for all others.
		 */
		private int geMessagetCloseTime(String message) {
			if("msg_fax_leave".equals(message) || "msg_fax_tcrfull".equals(message)) {
				return 0;
			}
			return MESSAGE_CLOSE_COUNT;
		}
	}

	/**
	 * Inputs to procFaxEvent. CHANGE_JOB_STATE_* and UPDATE_JOB_STATE_PROCESSING move the machine
	 * to the matching job state. REQUEST_* enter states that call the fax API. The remaining
	 * events drive boot, fast boot and reset.
	 */
	public static enum FaxEvent {

		CHANGE_JOB_STATE_PENDING,
		CHANGE_JOB_STATE_PROCESSING,
		CHANGE_JOB_STATE_ABORTED,
		CHANGE_JOB_STATE_CANCELED,
		CHANGE_JOB_STATE_STOPPED_PREVIEW,
		CHANGE_JOB_STATE_STOPPED_COUNTDOWN,
		CHANGE_JOB_STATE_STOPPED_OTHER,
		CHANGE_JOB_STATE_COMPLETED,
		REQUEST_JOB_START,
		REQUEST_JOB_CANCEL,
		REQUEST_JOB_CONTINUE,
		REQUEST_JOB_END,
		UPDATE_JOB_STATE_PROCESSING,
		ACTIVITY_CREATED,
		ACTIVITY_BOOT_COMPLETED,
		REBOOT_COMPLETED,
		START_FASTBOOT,
		END_FASTBOOT,
		ACTIVITY_RESTART,
		ACTIVITY_PROGRAM_ADDRESS_INITIALIZE_START,
		ACTIVITY_PROGRAM_ADDRESS_INITIALIZE_COMPLETED,
		BUSY_JOB_CONTINUE,
		CONTROLLER_REBOOT,

	}

	/**
	 * Runs on the dedicated HandlerThread and holds at most one pending history Bundle. Create
	 * overwrites it and send saves and then drops it. So create followed by send saves once, a
	 * second send does nothing, and two creates without a send lose the first.
	 */
	private static class SaveHistoryTask extends Handler {

		SimpleFaxApplication mApplication = null;
		Bundle mHistoryData = null;

		HandlerThread mHandlerThread = null;

		public SaveHistoryTask(SimpleFaxApplication app, Looper looper, HandlerThread handlerThread) {
			super(looper);
			mApplication = app;
			mHandlerThread = handlerThread;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_QUIT:
				mHandlerThread.quit();
				break;
			case MSG_CREATE_HISTORY:
				Log.i(TAG, "SaveHistoryHandler#MSG_CREATE_HISTORY");
				final FaxRequestAttributeSet request = (FaxRequestAttributeSet) msg.obj;
				// Only prepares the data; nothing is saved until MSG_SEND_HISTORY arrives.
				mHistoryData = mApplication.getHistoryInfoManager().saveData(request);
				break;
			case MSG_SEND_HISTORY:
				Log.i(TAG, "SaveHistoryHandler#MSG_SEND_HISTORY");
				// The held data is cleared even when saving throws, so a failed entry is logged
				// and not retried.
				if (mHistoryData != null) {
					try {
						mApplication.getHistoryInfoManager().save(mHistoryData);
					} catch (HistoryInfoException e) {
						Log.e(TAG, "Can't send history data.");
						e.printStackTrace();
					}
					mHistoryData = null;
				}
				break;
			default:
				break;
			}
		}
	};
	private static final String TAG = "KF:AP:FaxStM";
	/**
	 * Package-visible broadcast action sent by the stop button in setupPopupFax.
	 */
	static final String PRESSED_STOP_BUTTON = "jp.co.velralio.advop.banner.PRESSED_STOP_BUTTON";
	/**
	 * Job-end messages for which actInitJobSetting keeps the user's current settings instead of
	 * resetting them. It is checked against both the final state's message and the application's
	 * current important message.
	 */
	private static final Set<String> mNoInitMessages = new HashSet<String>(Arrays.asList(
			"msg_fax_unknown1"
			, "msg_fax_scn_owner_err"
			, "msg_fax_scn_scan_err"
			, "msg_fax_scn_adfplt_err"
			, "msg_fax_scn_adf_err_lsize"
			, "msg_fax_scn_premap_err"
			, "msg_fax_faxadr_adrfull"
			, "msg_fax_faxadr_jobfull"
			, "msg_fax_scn_rsv_err"
			, "msg_fax_scn_scnrs_err"
			, "msg_fax_scn_fatal_err"
			, "msg_fax_scn_safful_err"
			, "msg_fax_cp_jobanddialres_cancel"
			, "msg_fax_cp_jobanddialres_connect_busy"
			, "msg_fax_cp_jobanddialres_tcr_full_err"
			, "msg_fax_coop_error_busy"
			, "msg_fax_coop_error_busy2"
			, "msg_fax_coop_connect_cancel"
			, "error.system_busy"
		));
}
