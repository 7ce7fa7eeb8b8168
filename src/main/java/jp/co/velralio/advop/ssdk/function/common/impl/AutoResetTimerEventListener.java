package jp.co.velralio.advop.ssdk.function.common.impl;

/**
 * An event listener of auto reset timer.<p>
 *
 */
public interface AutoResetTimerEventListener {
    /**
     * Immediately after reset timer notifies a timer expiration,
     * this method is called by the system.<p>
     *
     */
    void onAutoResetTimer();
}
