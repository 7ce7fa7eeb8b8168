package jp.co.velralio.advop.simplefax.application;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

import jp.co.velralio.advop.ssdk.function.fax.FaxService;

/**
 * Class used to control request for "auth-device-disp-info"
 *
 */
public class AuthDeviceDispInfo {

    /** Class name. */
    private static final String TAG = "KF:AP:AuthDvDspInfo";

    /** Message of Post disp info */
    private static final int MSG_POST_DEVICE_DISP = 1;

    /** Message of Delete disp info */
    private static final int MSG_DELETE_DEVICE_DISP = 2;

    /** Application object. */
    private final SimpleFaxApplication mApplication;

    /** Handler thread. */
    private HandlerThread mHandlerThread = null;

    /** Local handler object. */
    private LocalHandler mHandler = null;

    /** Previous disp info */
    private boolean mPrevDispInfo;

    /** job stop notice */
    private boolean mJobStopNotice;

    /**
     * Constructor of AuthDeviceDispInfo.
     *
     * @param application Application instance.
     */
    public AuthDeviceDispInfo(SimpleFaxApplication application) {
        mApplication = application;
        mPrevDispInfo = false;
        mJobStopNotice = false;
    }

    /**
     * Start managing "auth-disp-device-disp-info".
     */
    public void start() {
        // The thread is created once and survives stop(). Only deinit() ends it, after which
        // start() builds a fresh one.
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread("AuthDeviceDispInfoThread");
            mHandlerThread.start();
        }
        // A second start() replaces the handler. Messages already queued on the old one still run
        // on the same looper.
        mHandler = new LocalHandler(this, mHandlerThread.getLooper());
    }

    /**
     * Stop managing "auth-device-disp-info".
     */
    public void stop() {
        // After stop(), mHandler is null, so later post and delete requests are dropped silently.
        if (mHandler != null) {
            mHandler.removeMessages(MSG_POST_DEVICE_DISP);
            mHandler.removeMessages(MSG_DELETE_DEVICE_DISP);
            mHandler = null;
        }
    }

    /**
     * Release managing "auth-device-disp-info".
     */
    public void deinit() {
        stop();
        if (mHandlerThread != null) {
            mHandlerThread.quit();
            mHandlerThread = null;
        }
    }

    /**
     * Set job stop notice
     *
     * @param jobStop true when a job stop has been noticed
     */
    public void setJobStopNotice(boolean jobStop) {
        mJobStopNotice = jobStop;
    }

    /**
     * Post "auth-disp-device-disp-info".
     *
     * @param dispInfo Whether display is on. True: enabled, false:
     *            restricted.
     */
    public void requestPost(boolean dispInfo) {
        Log.i(TAG, "requestPost:" + dispInfo);

        // A request to enable is forced to false when fax is unavailable, or when the user is a
        // prohibited admin or the machine administrator.
        if (dispInfo
                && (AuthSettingDataHolder.getDataAuthState(
                        "IS_FAX_AVAILABLE")
                        .equals("false") ||
                        mApplication.getAuthSettingDataHolder()
                        .isProhibitedAdminUser() || mApplication
                        .getAuthSettingDataHolder().isMachineAdministrator())) {
            Log.i(TAG,
                    "requestPost: dispOn is changed to false because certification warn");
            dispInfo = false;
        }

        // A disable request is skipped when an alert dialog is shown, the last sent value was
        // already false, or a job stop was noticed. The job-stop notice is consumed either way. An
        // enable request is dropped unless apli status 1 is set.
        if (dispInfo == false
                && (mApplication.isDisplayAlertDialog() || mPrevDispInfo == false || mJobStopNotice == true)) {
            mJobStopNotice = false;
            return;
        } else if (dispInfo == true) {
            if (!mApplication.chkApliStatus(SimpleFaxApplication.APLI_STATE_FRONT)) {
                return;
            }
        }

        mJobStopNotice = false;
        if (mHandler != null && mApplication.getAuthSettingDataHolder().mAuthDeviceDispInfo) {
            // Dropping a queued post keeps only the latest value.
            mHandler.removeMessages(MSG_POST_DEVICE_DISP);
            Boolean dispOn = dispInfo;
            mHandler.sendMessage(mHandler.obtainMessage(MSG_POST_DEVICE_DISP,
                    dispOn));
            // mPrevDispInfo changes only when a post is actually queued, so the "already false"
            // test tracks the last value sent.
            mPrevDispInfo = dispInfo;
        }
    }

    /**
     * Delete "auth-disp-device-disp-info".
     */
    public void requestDelete() {
        Log.i(TAG, "requestDelete:");
        if (mHandler != null && mApplication.getAuthSettingDataHolder().mAuthDeviceDispInfo) {
            // Queued posts are dropped so that a stale post cannot run after the delete.
            mHandler.removeMessages(MSG_POST_DEVICE_DISP);
            mHandler.sendMessage(mHandler.obtainMessage(MSG_DELETE_DEVICE_DISP));
        }
    }

    /**
     * Execute Post "auth-disp-device-disp-info".
     *
     * @param dispOn Whether display is on. True: enabled, false:
     *            restricted.
     */
    private void executePost(Boolean dispOn) {
        // This runs on the handler thread, so the service call blocks that thread and not the
        // caller.
        FaxService faxService = mApplication.getFaxService();
        faxService.postAuthDeviceDispInfo(dispOn);
    }

    /**
     * Execute Delete "auth-disp-device-disp-info".
     */
    private void executeDelete() {
        FaxService faxService = mApplication.getFaxService();
        faxService.deleteAuthDeviceDispInfo();
    }

    /**
     * Handler Class for managing "auth-disp-device-disp-info".
     */
    private static class LocalHandler extends Handler {

        /** Parent auth device disp info object. */
        private final WeakReference<AuthDeviceDispInfo> mParent;

        /**
         * Constructor of Local handler.
         *
         * @param parent Instance of AuthDeviceDispInfo.
         * @param looper Handler's looper.
         */
        public LocalHandler(AuthDeviceDispInfo parent, Looper looper) {
            super(looper);
            // The weak reference keeps queued messages from holding the parent alive. Once the
            // parent is collected, its messages are dropped.
            mParent = new WeakReference<AuthDeviceDispInfo>(parent);
        }

        /**
         * Handle message.
         *
         * @param msg Handling message body.
         */
        @Override
        public void handleMessage(Message msg) {
            Object object;

            switch (msg.what) {
                case MSG_POST_DEVICE_DISP:
                    object = msg.obj;
                    // A message without a Boolean payload is ignored.
                    if (object instanceof Boolean) {
                        AuthDeviceDispInfo parent = mParent.get();
                        if (parent != null) {
                            parent.executePost(((Boolean) object));
                        }
                    }
                    break;
                case MSG_DELETE_DEVICE_DISP:
                    AuthDeviceDispInfo parent = mParent.get();
                    if (parent != null) {
                        parent.executeDelete();
                    }
                    break;
            }
        }
    }
}
