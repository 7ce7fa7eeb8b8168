/*
 * Forwards display-on and display-off requests to the fax service on its own background
 * HandlerThread. request() checks each call against the application state, drops any message still
 * waiting, and posts the new value. LocalHandler later runs execute() on that thread. start() must
 * be called before request() for anything to be posted; stop() discards pending requests but keeps
 * the thread, and deinit() also quits the thread.
 */
package jp.co.velralio.advop.simplefax.application;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

import jp.co.velralio.advop.ssdk.function.fax.FaxService;

public class DispInfo {
    private static final String TAG = "KF:AP:DspInfo";

    private final SimpleFaxApplication mApplication;

    /**
     * Set by setJobStopNotice. It suppresses the next dispOff request and is cleared by any
     * request that gets past the dispOn check.
     */
    private boolean mJobStopNotice;
    /**
     * Last value actually posted. A dispOff is forwarded only while this is true, so an off is
     * never sent without an on having been posted before it.
     */
    private boolean mPrevDispInfo;

    private static final int MSG_DISP_INFO = 1;
    private HandlerThread mHandlerThread = null;
    private LocalHandler mHandler = null;

    private static class LocalHandler extends Handler {
        /**
         * Held weakly so a pending message does not keep the DispInfo alive; if the DispInfo has
         * been collected, the message is dropped.
         */
        private final WeakReference<DispInfo> mParent;

        public LocalHandler(DispInfo parent, Looper loop) {
            super(loop);
            mParent = new WeakReference<DispInfo>(parent);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_DISP_INFO:
                if (msg.obj instanceof Boolean) {
                    DispInfo parent = mParent.get();
                    if (parent != null) {
                        parent.execute((Boolean) msg.obj);
                    }
                }
                break;
            }
        }
    }

    public DispInfo(SimpleFaxApplication application) {
        mApplication = application;
        mPrevDispInfo = false;
        mJobStopNotice = false;
    }

    public void start() {
        // create handler thread
        if (mHandlerThread == null) {
            mHandlerThread = new HandlerThread("DispInfoThread");
            mHandlerThread.start();
        }
        // Reuses the existing thread's looper, so calling start() again after stop() keeps the one
        // thread and only replaces the handler.
        mHandler = new LocalHandler(this, mHandlerThread.getLooper());
    }

    public void stop() {
        if (mHandler != null) {
            mHandler.removeMessages(MSG_DISP_INFO);
            mHandler = null;
        }
    }

    public void deinit() {
        stop();
        if (mHandlerThread != null) {
            mHandlerThread.quit();
            mHandlerThread = null;
        }
    }

    public void setJobStopNotice(boolean jobStop) {
        mJobStopNotice = jobStop;
    }

    public void request(boolean dispOn) {
        Log.i(TAG, "request:" + dispOn);

        if (dispOn) {
            // send dispOn request
            if (!mApplication.chkApliStatus(SimpleFaxApplication.APLI_STATE_FRONT)) {
                return;
            }
        } else {
            // send dispOff request
            // 1) if alert dialog is open, it won't call this sequence.
            // 2) if request dispOn is not issued successfully,
            // it won't call this sequence.
            // 3) if request job stop, not call this sequence.
            if (mApplication.isDisplayAlertDialog() || !mPrevDispInfo || mJobStopNotice) {
                // Clearing the flag here means one job-stop notice swallows exactly one dispOff.
                mJobStopNotice = false;
                return;
            }
        }

        mJobStopNotice = false;

        if (mHandler != null) {
            // Only the latest request stays queued; for example, an on followed quickly by an off
            // may deliver only the off.
            mHandler.removeMessages(MSG_DISP_INFO);
            mHandler.sendMessage(mHandler.obtainMessage(MSG_DISP_INFO, Boolean.valueOf(dispOn)));
            // Left unchanged when start() has not run, so a later dispOff is still filtered out.
            mPrevDispInfo = dispOn;
        }
    }

    private void execute(Boolean dispOn) {
        FaxService faxService = mApplication.getFaxService();
        faxService.requestDispInfo(dispOn);
        return;
    }
}
