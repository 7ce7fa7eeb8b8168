package jp.co.velralio.advop.ssdk.function.common.impl;

import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

/**
 * A utility class for auto reset timer.<p>
 *
 */
public final class AutoResetTimer {
    private static final String TAG = "KF:FC:CM:IM:AtRstTmr";

    private final List<AutoResetTimerEventListener> mTimerEventListeners = new ArrayList<AutoResetTimerEventListener>();

    private final Handler mHandler;

    private long mInterval = 0;

    /**
     * Uptime-based deadline of the running timer. It is null while stopped, and the pending
     * runnable then notifies nobody.
     */
    private Long mResetTime = null;

    /**
     * Deadline taken at the last stop, reported by getTimeoutMillis only when no running deadline
     * exists.
     */
    private Long mTempResetTime = null;

    /**
     * Bits are keyed only by enum ordinal, so a reason from another enum type with the same
     * ordinal shares a bit. Any set bit keeps startTimer from posting.
     */
    private final BitSet mStopReasons = new BitSet();

    private Runnable mTimeout = null;

    private final Object mLockTimeout = new Object();

    /**
     * The runnable fires if it runs within 500 ms before the deadline, instead of re-posting for
     * that short remainder.
     */
    private static final long MARGIN = 500L;

    /**
     * Reasons for which the timer is stopped.<p>
     *
     */
    public enum ResetStopReason {
        /** When an application is busy */
        APP_BUSY,
        /** When user is entering an address */
        GET_ADDRESS,
        /** When an alert dialog is displayed */
        DISPLAY_ALERT,
        /** When activity changes */
        ACTIVITY_CHANGE,
        SKB_EXEC,
        START_GALLERY,
        /** When notify timer event listener */
        RESET_TIMER_EVENT,
        /** When an application is offline  */
        APP_OFFLINE,
    }

    /**
     * Constructor.<p>
     *
     * @param handler a handler for running on application's UI thread
     */
    public AutoResetTimer(Handler handler) {
        mHandler = handler;
    }

    /**
     * Adds an AutoResetTimerEventListener.<p>
     *
     * @param l a listener
     * @return Returns whether the listener was added or not.
     * @throws IllegalArgumentException if l is null
     */
    public boolean addAutoResetTimerEventListener(AutoResetTimerEventListener l) {
        if (l == null) {
            throw new IllegalArgumentException("listener is null");
        }
        // Duplicates are ignored, yet true is returned either way.
        if (!mTimerEventListeners.contains(l)) {
            mTimerEventListeners.add(l);
        }
        return true;
    }

    /**
     * Removes an AutoResetTimerEventListener.<p>
     *
     * @param l a listener
     * @return Returns whether the listener was removed or not.
     * @throws IllegalArgumentException if l is null
     */
    public boolean removeAutoResetTimerEventListener(AutoResetTimerEventListener l) {
        if (l == null) {
            throw new IllegalArgumentException("listener is null");
        }
        boolean result;
        if (!mTimerEventListeners.contains(l)) {
            result = false;
        } else {
            mTimerEventListeners.remove(l);
            result = true;
        }
        return result;
    }

    /**
     * Notifies AutoResetTimerEventListeners.<p>
     *
     */
    private void notifyTimerEventListeners() {
        // Listeners run in the order added, on the handler's thread.
        for (AutoResetTimerEventListener listener : mTimerEventListeners) {
            listener.onAutoResetTimer();
        }
    }

    /**
     * Sets an interval time.<p>
     *
     * @param miliseconds an interval time in milliseconds
     */
    public void setIntervalTime(long miliseconds) {
        // Cancels any pending callback without reposting. The new interval takes effect at the
        // next startTimer.
        mInterval = miliseconds;
        Log.i(TAG, "set interval time:" + miliseconds / 1000);
        synchronized (mLockTimeout) {
            if (mTimeout != null) {
                mHandler.removeCallbacks(mTimeout);
                mTimeout = null;
            }
        }
    }

    /**
     * Clears a specific stop reason and starts a reset timer.<p>
     * If the reason is APP_BUSY and the reset time is already set, does nothing.<p>
     *
     * @param e a reason for which the timer is stopped
     */
    public void startTimer(Enum<?> e) {
        if (e != null) {
            mStopReasons.clear(e.ordinal());
            // The APP_BUSY bit is cleared, but a running deadline is kept rather than pushed back.
            if (e.equals(ResetStopReason.APP_BUSY) && mResetTime != null) {
                return;
            }
        }

        if (!mStopReasons.isEmpty()) {
            Log.i(TAG, "startTimer: stop reason:" + mStopReasons);
            return;
        }

        if (mInterval <= 0) {
            Log.i(TAG, "startTimer: internal is zero");
            return;
        }

        // A restart only moves the deadline while the one posted runnable re-posts itself. With
        // interval 60000, post at t=0, restart at t=30000: deadline 90000; at 60000, 90000 >=
        // 60500, so it re-posts for 90000.
        mResetTime = SystemClock.uptimeMillis() + mInterval;
        synchronized (mLockTimeout) {
            if (mTimeout == null) {
                Log.d(TAG, "### DEBUG ### startTimer: post ");
                mTimeout = TIMEOUT;
                mHandler.postAtTime(mTimeout, mResetTime);
            } else {
                Log.i(TAG, "startTimer: already running");
            }
        }
    }

    /**
     * Gets the timeout time in milliseconds.<p>
     *
     * @return timeout time in milliseconds.
     */
    public Long getTimeoutMillis() {
        Long mTimeoutTime = 0L;

        // A non-positive interval means no timeout. With neither deadline set, 0 is returned.
        if (mInterval <= 0) {
            mTimeoutTime = Long.MAX_VALUE;
        } else if (mResetTime != null) {
            mTimeoutTime = mResetTime;
        } else if (mTempResetTime != null) {
            mTimeoutTime = mTempResetTime;
        }
        return mTimeoutTime;
    }

    /**
     * Starts a reset timer without clearing any stop reason.<p>
     */
    public void startTimer() {
        startTimer(null);
    }

    /**
     * Stops a reset timer with a specific stop reason.<p>
     *
     * @param e a reason for which the timer is stopped
     */
    public void stopTimer(Enum<?> e) {
        Log.d(TAG, "### DEBUG ### stopTimer");
        // e must not be null.
        mStopReasons.set(e.ordinal());
        mTempResetTime = SystemClock.uptimeMillis() + mInterval;
        mResetTime = null;
    }

    /**
     * Gets a boolean value whether the timer is stopped for a specific reason or not.<p>
     *
     * @param e a reason for which the timer is stopped
     * @return Returns whether the timer is stopped or not.
     */
    public boolean getStopReason(Enum<?> e) {
        Log.d(TAG, "### DEBUG ### getStopReason");
        return mStopReasons.get(e.ordinal());
    }

    // Re-posts itself while the reset time lies beyond the margin; otherwise notifies the listeners.
    Runnable TIMEOUT = new Runnable() {
        @Override
        public void run() {
            if (mResetTime != null) {
                long now = SystemClock.uptimeMillis();
                if (mResetTime >= now + MARGIN) {
                    Log.d(TAG, "### DEBUG ### re-post");
                    mHandler.postAtTime(this, mResetTime);
                    return;
                } else {
                    Log.d(TAG, "### DEBUG ### timeout");
                    notifyTimerEventListeners();
                }
            }
            synchronized (mLockTimeout) {
                // Cleared so the next startTimer posts a fresh callback.
                mTimeout = null;
            }

        }
    };
}
