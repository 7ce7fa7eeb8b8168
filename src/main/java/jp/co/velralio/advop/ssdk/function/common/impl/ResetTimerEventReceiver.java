/*
 * Bridges reset-timer events from the SDK service's fax function to one ResetTimerEventListener,
 * using the same steps as the job-setting reset receiver. The constructor registers the receiver
 * on the application context. startReceiver and endReceiver send an ordered command broadcast and
 * read a boolean RESULT from the returned result extras. onReceive decodes a JSON payload and
 * passes only the resetTimerStatus value to the listener. Unlike the job-setting receiver, it
 * drops any event that lacks either the event name or the data object.
 */
package jp.co.velralio.advop.ssdk.function.common.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.util.Map;

import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;
import jp.co.velralio.ssdk.sample.wrapper.common.GenericJsonDecoder;

/**
 * リセットタイマーイベント取得実装用クラス
 */
public class ResetTimerEventReceiver extends BroadcastReceiver {

    /** ユニークキー */
    public final static String RESTART_RESET_TIMER_EVENT = "restart_reset_timer_event";

    // イベントからの戻りデータ部分のリソースキー
    private static final String RESET_JOB_SETTING_PREFIX = "jp.co.velralio.isdk.sdkservice.function.fax.AsyncResetTimerEvent.";
    /**
     * This action is matched by the IntentFilter for incoming events; the next constant is the
     * command action sent to the service.
     */
    private static final String FAX_RESET_TIMER_ACTION = RESET_JOB_SETTING_PREFIX + "RESET_TIMER_EVENT";
    private static final String RECEIVE_FAX_RESET_TIMER_ACTION = RESET_JOB_SETTING_PREFIX + "RECEIVE_TIMER_EVENT";
    /**
     * Command broadcasts go only to receivers holding this permission, and event broadcasts are
     * accepted only from senders holding the next one.
     */
    private static final String PRIVATE_SEND_CMD_PERMISSION = "jp.co.velralio.isdk.sdkservice.common.SdkService.RICOH_APP_CMD_PERMISSION";
    private static final String PRIVATE_RECEIVE_PERMISSION = "jp.co.velralio.isdk.sdkservice.common.SdkService.RICOH_APP_EVENT_PERMISSION";
    private static final String PRODUCT_ID = "PRODUCT_ID";
    private static final String RECEIVE_SETTING = "RECEIVE_SETTING";
    private static final String RECEIVE_EVENT = "event";
    private static final String RECEIVE_DATA = "data";

    /**
     * Key of the status inside the data object; COUNTING and NOT_COUNTING are values callers can
     * compare the status against, and they are not checked here.
     */
    private static final String RESET_TIMER_STATUS = "resetTimerStatus";
    public static final String RESET_TIMER_STATUS_COUNTING = "counting";
    public static final String RESET_TIMER_STATUS_NOT_COUNTING = "not_counting";

    private static final String TAG = "KF:FC:CM:IM:TimerEvt";

    /**
     * Cleared by a successful endReceiver; onReceive checks it for null before calling.
     */
    private ResetTimerEventListener mResetTimerEventListener;

    /**
     * コンストラクタ
     * @param evListener リスナーインスタンス
     */
    public ResetTimerEventReceiver(ResetTimerEventListener evListener) {
        // Constructing the object already registers it for events; startReceiver is still needed
        // to have the service send them.
        this.mResetTimerEventListener = evListener;
        //アプリケーションコンテキストへのレシーバ登録
        registerApplicationContext();
    }

    /**
     * レシーバの登録
     *
     * @return SDK Serviceでresultが取得できた場合はその値を返す。<br/>SDK Serviceで取得に失敗した場合はfalseを返す。
     */
    public boolean startReceiver() {
        // Returns false when there is no context, when the wait is interrupted, or when RESULT is
        // missing or false.
        return setEventSetting(true);
    }

    /**
     * レシーバの登録解除
     *
     * @return SDK Serviceでresultが取得できた場合はその値を返す。<br/>SDK Serviceで取得に失敗した場合はfalseを返す。
     */
    public boolean endReceiver() {
        // Only a true answer unregisters the receiver and drops the listener; on false the
        // receiver stays registered and keeps its listener.
        boolean ret = setEventSetting(false);
        if (ret) {
            SmartSDKApplication.getContext().unregisterReceiver(this);
            mResetTimerEventListener = null;
        }
        return ret;
    }

    /**
     * イベント有効化をSDK Serviceへ通知する。
     * @param isReceiveEvent イベントを受信するかどうか
     * @return 処理結果
     */
    private boolean setEventSetting(boolean isReceiveEvent) {
        boolean ret = false;
        Bundle getData = null;

        // Without an application context, nothing is sent and the method returns false.
        if (SmartSDKApplication.getContext() != null) {
            // FAX Service に　通知送信要求
            Intent sendIntent = new Intent(RECEIVE_FAX_RESET_TIMER_ACTION);
            AbstractEventReceiver.SDKServiceResultReceiver resultReceiver = new AbstractEventReceiver.SDKServiceResultReceiver();

            sendIntent.putExtra(PRODUCT_ID, SmartSDKApplication.getProductId());
            sendIntent.putExtra(RECEIVE_SETTING, isReceiveEvent);

            // The result receiver's callback is dispatched on this looper's thread.
            Handler mHandler = new Handler(AbstractEventReceiver.getResultReceiverLooper());

            Log.d(TAG, "send:" + sendIntent.toString());

            // Result extras start as an empty Bundle that the command's receivers can fill with
            // RESULT.
            SmartSDKApplication.getContext().sendOrderedBroadcast(sendIntent, PRIVATE_SEND_CMD_PERMISSION, resultReceiver, mHandler, 0, null, new Bundle());

            try {
                // If the wait is interrupted, getData stays null and the method returns false.
                getData = resultReceiver.getResultExtras();
                Log.d(TAG, "resp:" + sendIntent.toString());
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (getData != null) {
                // A reply without RESULT counts as false.
                ret = getData.getBoolean("RESULT", false);
            }
        }
        return ret;
    }

    /**
     * アプリケーションコンテキストへのレシーバ登録
     */
    /* package */void registerApplicationContext() {
        if (SmartSDKApplication.getContext() != null) {
            // リセットタイマーイベント
            IntentFilter filter = new IntentFilter();
            filter.addAction(FAX_RESET_TIMER_ACTION);
            // Only senders holding the event permission reach this receiver; with a null
            // scheduler, onReceive runs on the main thread.
            SmartSDKApplication.getContext().registerReceiver(this, filter, PRIVATE_RECEIVE_PERMISSION, null);
        }
    }

    /**
     * 受信コールバックメソッド
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
     * android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // The JSON payload is stored under the RESET_TIMER_EVENT extra.
        String eventData = intent.getExtras().getString("RESET_TIMER_EVENT");

        @SuppressWarnings("unchecked")
        Map<String, Object> decodeToMap = GenericJsonDecoder.decodeToMap(eventData);

        String strEvent = (String) decodeToMap.get(RECEIVE_EVENT);
        // Events without a name are ignored.
        if (strEvent == null) {
            return;
        }

        @SuppressWarnings("unchecked")
        Map<String, Object> objData = (Map<String, Object>) decodeToMap.get(RECEIVE_DATA);
        // Events without a data object are also ignored, so the listener is never called for them.
        if (objData == null) {
            return;
        }

        // Example: {"event":"E","data":{"resetTimerStatus":"counting"}} passes counting to the
        // listener; a data object without the key passes null.
        String status = (String) objData.get(RESET_TIMER_STATUS);
        Log.i(TAG, "RESET_TIMER_EVENT event:" + strEvent + ", resetTimerStatus: "+ status);

        if (mResetTimerEventListener != null) {
            mResetTimerEventListener.onResetTimerEvent(status);
        }

    }
}
