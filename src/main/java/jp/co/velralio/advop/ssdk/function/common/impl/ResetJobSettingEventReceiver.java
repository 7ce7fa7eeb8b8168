/*
 * Bridges job-setting reset events from the SDK service's fax function to a single
 * ResetJobSettingEventListener. Constructing the object registers it on the application context
 * for the reset event action. startReceiver and endReceiver send an ordered command broadcast that
 * asks the service to start or stop delivering those events, then read a boolean RESULT from the
 * returned result extras. Incoming broadcasts are decoded from JSON in onReceive and passed to the
 * listener as an event name plus an optional reason. The listener field is shared: onReceive reads
 * it and a successful endReceiver clears it.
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
 * 設定リセットイベント取得実装用クラス
 */
public class ResetJobSettingEventReceiver extends BroadcastReceiver {

    /** ユニークキー */
    public final static String RESET_JOB_SETTING_EVENT = "reset_job_setting_event";

    // イベントからの戻りデータ部分のリソースキー
    private static final String RESET_JOB_SETTING_PREFIX = "jp.co.velralio.isdk.sdkservice.function.fax.AsyncResetJobSettingEvent.";
    /**
     * Both actions share the prefix: this one is matched by the IntentFilter for incoming events,
     * and the next one is the command action sent to the service in setEventSetting.
     */
    private static final String FAX_RESET_SETTING_ACTION = RESET_JOB_SETTING_PREFIX + "RESET_SETTING_EVENT";
    private static final String RECEIVE_FAX_RESET_SETTING_ACTION = RESET_JOB_SETTING_PREFIX + "RECEIVE_RESET_SETTING_EVENT";
    /**
     * Permission a receiver must hold to get the command broadcast, passed to
     * sendOrderedBroadcast.
     */
    private static final String PRIVATE_SEND_CMD_PERMISSION = "jp.co.velralio.isdk.sdkservice.common.SdkService.RICOH_APP_CMD_PERMISSION";
    /**
     * Permission a sender must hold for its event broadcast to reach this receiver, passed to
     * registerReceiver.
     */
    private static final String PRIVATE_RECEIVE_PERMISSION = "jp.co.velralio.isdk.sdkservice.common.SdkService.RICOH_APP_EVENT_PERMISSION";
    /**
     * Extra keys placed on the command intent: the product id and whether events should be sent.
     */
    private static final String PRODUCT_ID = "PRODUCT_ID";
    private static final String RECEIVE_SETTING = "RECEIVE_SETTING";
    /**
     * Keys of the decoded JSON event: the event name and a nested data object.
     */
    private static final String RECEIVE_EVENT = "event";
    private static final String RECEIVE_DATA = "data";
    /**
     * Key inside the data object whose string value is passed to the listener as the reason.
     */
    public static final String RESET_REASON = "reason";
    /**
     * Reason values that callers can compare the reason argument against; onReceive passes the
     * reason through without checking it against these values.
     */
    public static final String RESET_REASON_ORIGINAL_REMOVED = "original_removed";
    public static final String RESET_REASON_CHARGE_UNIT_CHANGED = "charge_unit_changed";
    public static final String RESET_REASON_LOGOUT = "logout";
    public static final String RESET_REASON_LOGIN = "login";
    public static final String RESET_REASON_SETTING_CHANGED = "machine_setting_changed";
    public static final String RESET_REASON_OFFLINE_SP = "offline_sp";
    public static final String RESET_REASON_OFFLINE_UP = "offline_up";


    private static final String TAG = "KF:FC:CM:IM:ResetEvt";
    /**
     * Set by the constructor and cleared by a successful endReceiver; onReceive checks it for
     * null, so events that arrive after clearing are dropped.
     */
    private ResetJobSettingEventListener mResetJobSettingEventListener;

    /**
     * コンストラクタ
     * @param evListener リスナーインスタンス
     */
    public ResetJobSettingEventReceiver(ResetJobSettingEventListener evListener) {
        // Registration happens in the constructor, so creating the object already makes it receive
        // events; startReceiver is still needed to ask the service to send them.
        this.mResetJobSettingEventListener = evListener;
        //アプリケーションコンテキストへのレシーバ登録
        registerApplicationContext();
    }

    /**
     * レシーバの登録
     *
     * @return SDK Serviceでresultが取得できた場合はその値を返す。<br/>SDK Serviceで取得に失敗した場合はfalseを返す。
     */
    public boolean startReceiver() {
        // Returns false when there is no application context, when the wait for the reply is
        // interrupted, or when the reply has no true RESULT.
        return setEventSetting(true);
    }

    /**
     * レシーバの登録解除
     *
     * @return SDK Serviceでresultが取得できた場合はその値を返す。<br/>SDK Serviceで取得に失敗した場合はfalseを返す。
     */
    public boolean endReceiver() {
        // The service is asked to stop first. Only a true answer unregisters the receiver and
        // drops the listener; on false both stay in place, so a later call can try again.
        boolean ret = setEventSetting(false);
        if (ret) {
            SmartSDKApplication.getContext().unregisterReceiver(this);
            mResetJobSettingEventListener = null;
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

        // With no application context, nothing is sent and the method returns false.
        if (SmartSDKApplication.getContext() != null) {
            // FAX Service に　通知送信要求
            Intent sendIntent = new Intent(RECEIVE_FAX_RESET_SETTING_ACTION);
            AbstractEventReceiver.SDKServiceResultReceiver resultReceiver = new AbstractEventReceiver.SDKServiceResultReceiver();

            sendIntent.putExtra(PRODUCT_ID, SmartSDKApplication.getProductId());
            sendIntent.putExtra(RECEIVE_SETTING, isReceiveEvent);

            // Passing a Handler on this looper to sendOrderedBroadcast makes the result receiver's
            // callback run on that looper's thread, not on the caller's thread.
            Handler mHandler = new Handler(AbstractEventReceiver.getResultReceiverLooper());

            Log.d(TAG, "send:" + sendIntent.toString());

            // Ordered broadcast with initial code 0, no initial data and an empty result Bundle;
            // receivers of the command can fill that Bundle, and it comes back as the final result
            // extras.
            SmartSDKApplication.getContext().sendOrderedBroadcast(sendIntent, PRIVATE_SEND_CMD_PERMISSION, resultReceiver, mHandler, 0, null, new Bundle());

            try {
                // If the wait is interrupted, getData stays null and the method returns false.
                getData = resultReceiver.getResultExtras();
                Log.d(TAG, "resp:" + sendIntent.toString());
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (getData != null) {
                // RESULT defaults to false, so a reply that omits it counts as failure; for
                // example, extras {RESULT=true} give true.
                ret = getData.getBoolean("RESULT", false);
            }
        }
        return ret;
    }

    /**
     * アプリケーションコンテキストへのレシーバ登録
     */
    /* package */void registerApplicationContext() {
        // Without an application context, nothing is registered.
        if (SmartSDKApplication.getContext() != null) {
            // 設定リセットイベント
            IntentFilter filter = new IntentFilter();
            filter.addAction(FAX_RESET_SETTING_ACTION);
            // With a null scheduler, onReceive runs on the main thread.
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
        // The event payload is a JSON string stored under the RESET_SETTING_EVENT extra.
        String eventData = intent.getExtras().getString("RESET_SETTING_EVENT");

        @SuppressWarnings("unchecked")
        Map<String, Object> decodeToMap = GenericJsonDecoder.decodeToMap(eventData);

        // Example: {"event":"E","data":{"reason":"logout"}} gives strEvent E and resetReason
        // logout.
        String strEvent = (String)decodeToMap.get(RECEIVE_EVENT);
        @SuppressWarnings("unchecked")
        Map<String, Object> objData = (Map<String, Object>)decodeToMap.get(RECEIVE_DATA);

        String resetReason = null;
        // A missing data object leaves the reason null, but the listener is still called as long
        // as an event name is present.
        if (objData != null) {
            resetReason = (String)objData.get(RESET_REASON);
        }

        // A broadcast without an event name is ignored.
        if (strEvent != null) {
            Log.i(TAG, "RESET_SETTING_EVENT event:" + strEvent + " objData:" + objData);

            if (mResetJobSettingEventListener != null) {
                mResetJobSettingEventListener.onResetJobSeetingEvent(strEvent, resetReason);
            }
        }
    }
}
