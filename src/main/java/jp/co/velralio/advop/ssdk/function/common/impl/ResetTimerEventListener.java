/*
 * Callback interface that delivers the reset-timer status string.
 */
package jp.co.velralio.advop.ssdk.function.common.impl;

public interface ResetTimerEventListener {

    void onResetTimerEvent(String status);
}
