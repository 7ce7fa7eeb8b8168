/*
 * Receives config change broadcasts and passes their extras to a listener, and also negotiates
 * with a service over broadcasts whether those events are delivered. The constructor registers
 * this receiver at once. startReceiver asks the service to enable delivery, then waits on a
 * private handler thread for a connect-state reply. endReceiver asks the service to stop,
 * unregisters both receivers and quits the thread. The two receivers share the condition, error
 * code and latch fields.
 */
package jp.co.velralio.advop.ssdk.function.common.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;

public class ConfigChangeEventReceiver extends BroadcastReceiver {

    private static final String TAG = "KF:FC:CM:IM:CfgEvtRec";

    private ConfigChangeEventListener mConfigChangeEventListener;

    private BroadcastReceiver mBroadcastReceiver = null;
    /**
     * Open means the service last reported STATE true; it is closed at the start of each
     * startReceiver call and again by endReceiver.
     */
    private ConditionVariable mConnectState = new ConditionVariable(false);
    /**
     * Written by the connect-state receiver on the handler thread and read by startReceiver on the
     * calling thread, hence volatile; a missing ERROR_CODE reads as 0, and 1 makes startReceiver
     * stop retrying.
     */
    private volatile int mConnectStateErrorCode = 0;
    private CountDownLatch mWaitConnectionLatch = null;
    private HandlerThread mHandlerThread;
    private static final String CONFIG_CHANGE_EVENT_ACTION =
            "jp.co.velralio.isdk.sdkservice.system.AsyncConfigChangeEvent.CONFIG_CHANGE_EVENT";
    private static final String CONFIG_CHANGE_EVENT_PREFIX =
            "jp.co.velralio.isdk.sdkservice.system.AsyncConfigChangeEvent.";

    private static final String PRODUCT_ID = "PRODUCT_ID";
    private static final String RECEIVE_CONFIG_CHANGE_EVENT_ACTION =
            CONFIG_CHANGE_EVENT_PREFIX + "RECEIVE_CONFIG_CHANGE_EVENT";
    private static final String RECEIVE_SETTING = "RECEIVE_SETTING";

    private static final String PRIVATE_SEND_CMD_PERMISSION =
        "jp.co.velralio.isdk.sdkservice.common.SdkService.RICOH_APP_CMD_PERMISSION";

    private static final String PRIVATE_RECEIVE_PERMISSION =
        "jp.co.velralio.isdk.sdkservice.common.SdkService.RICOH_APP_EVENT_PERMISSION";

    public static final String SDK_SERVICE_RECEIVE_PERMISSION =
            "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION";

    private static final String ACTION_SYSTEM_CONNECT_STATE =
            "jp.co.velralio.isdk.sdkservice.system.AsyncConnection.CONNECT_STATE";

    /**
     * Because registration happens here, config change events can reach the listener even before
     * startReceiver; nothing is registered if the application context is not yet available.
     */
    public ConfigChangeEventReceiver (ConfigChangeEventListener cfgChgEventListener) {
        this.mConfigChangeEventListener = cfgChgEventListener;
        registerApplicationContext();
    }

    /**
     * The extras go to the listener unchanged and may be null; once endReceiver clears the
     * listener, events are dropped.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        final Bundle cfgBundle = intent.getExtras();
        Log.i(TAG, "onReceive()");
        if (this.mConfigChangeEventListener != null) {
            this.mConfigChangeEventListener.onConfigChangeEvent(cfgBundle);
        }
    }

    private void registerApplicationContext() {
        if(SmartSDKApplication.getContext() == null) return;

        IntentFilter filter = new IntentFilter();
        filter.addAction(CONFIG_CHANGE_EVENT_ACTION);
        SmartSDKApplication.getContext().registerReceiver(this, filter,
                PRIVATE_RECEIVE_PERMISSION, null);
        Log.i(TAG, "onReceive()");
    }

    /**
     * Sends the request for this product ID only to holders of the send permission; it returns
     * false only when there is no application context, not when the service ignores the request.
     */
    private boolean setEventSetting(boolean state) {
        Log.i(TAG, "setEventSetting():" + state);
        if(SmartSDKApplication.getContext() == null) return false;
        Intent intent = new Intent(RECEIVE_CONFIG_CHANGE_EVENT_ACTION);
        intent.putExtra(PRODUCT_ID, SmartSDKApplication.getProductId());
        intent.putExtra(RECEIVE_SETTING, state);
        SmartSDKApplication.getContext().sendBroadcast(intent, PRIVATE_SEND_CMD_PERMISSION);

        return true;
    }

    public boolean startReceiver() {
        Log.i(TAG, "startReceiver()");
        boolean ret = false;
        // Closing first keeps an open state left by an earlier call from making this call succeed
        // before any reply.
        mConnectState.close();
        mConnectStateErrorCode = 0;

        if(SmartSDKApplication.getContext() == null) return false;

        // The connect-state receiver and its thread are built once and reused until endReceiver
        // clears them; replies run on that thread, so they can arrive while this method blocks on
        // the latch.
        if (mBroadcastReceiver == null) {
            mHandlerThread = new HandlerThread("ConfigChangeEventReceiverThread");
            mHandlerThread.start();
            mBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    final Bundle bundle = intent.getExtras();

                    // ERROR_CODE
                    mConnectStateErrorCode = bundle.getInt("ERROR_CODE");

                    // STATE
                    boolean state = bundle.getBoolean("STATE", false);
                    if (state == true) {
                        mConnectState.open();
                    } else {
                        mConnectState.close();
                    }
                    Log.i(TAG, "SYSTEM_CONNECT_STATE:" + state);
                    if (mWaitConnectionLatch!=null) {
                        mWaitConnectionLatch.countDown();
                    }
                }
            };

            IntentFilter connectFilter = new IntentFilter();
            connectFilter.addAction(ACTION_SYSTEM_CONNECT_STATE);
            SmartSDKApplication.getContext().registerReceiver(mBroadcastReceiver,
                    connectFilter, SDK_SERVICE_RECEIVE_PERMISSION,
                    new Handler(this.mHandlerThread.getLooper()));
        }

        // Up to 100 rounds, each waiting at most 100 ms for a reply, so the waiting adds up to
        // about 10 seconds in the worst case.
        for (int i = 0; i < 100; i++) {
            // A new single-use latch each round, so every round waits for a reply.
            mWaitConnectionLatch = new CountDownLatch(1);

            if (!setEventSetting(true)) {
                Log.i(TAG, "setEventSetting(true):false");
                break;
            } else {
                try {
                    mWaitConnectionLatch.await(100, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interrupted wait skips the state check and goes straight to the next
                    // round.
                    continue;
                }
            }

            // Succeeds once the receiver has opened the condition; while it stays closed, error
            // code 1 ends the loop with false and any other code retries.
            if (mConnectState.block(-1)) {
                ret = true;
                break;
            } else if (!mConnectState.block(-1)) {
                if (mConnectStateErrorCode == 1) {
                    Log.i(TAG, "CONFIG_CHANGE_EVENT:INVALID");
                    break;
                }
            }
        }
        mWaitConnectionLatch = null;
        return ret;
    }

    public boolean endReceiver() {
        // The constructor's receiver is unregistered and the listener dropped only when the
        // disable request could be sent; the connect-state receiver and thread are released either
        // way.
        boolean ret = setEventSetting(false);
        if(ret == true) {
            SmartSDKApplication.getContext().unregisterReceiver(this);
            mConfigChangeEventListener = null;
        }
        if (mBroadcastReceiver != null) {
            SmartSDKApplication.getContext().unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
        if (mHandlerThread != null) {
            mHandlerThread.quit();
            mHandlerThread = null;
        }
        mConnectState.close();

        return ret;
    }
}
