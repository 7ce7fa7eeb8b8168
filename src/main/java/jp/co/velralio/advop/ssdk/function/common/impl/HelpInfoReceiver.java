/*
 * Answers help requests for this app over broadcasts. The constructor registers for help-info
 * requests, and only a request naming this app's package is forwarded to the listener. The send
 * methods broadcast app start, app end and help-info responses, each tagged with this app's
 * package name.
 */
package jp.co.velralio.advop.ssdk.function.common.impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;

public class HelpInfoReceiver extends BroadcastReceiver {

    private static final String TAG = "KF:FC:CM:IM:HelpInf";

    private HelpInfoListener mHelpInfoListener = null;

    public static final String QUICKFAX = "quickfax";

    private static final String APP_START = "jp.co.velralio.advop.helpservice.APP_START";
    private static final String APP_END = "jp.co.velralio.advop.helpservice.APP_END";
    private static final String HELP_INFO_ASK = "jp.co.velralio.advop.helpservice.HELP_INFO_ASK";
    private static final String HELP_INFO_RES = "jp.co.velralio.advop.helpservice.HELP_INFO_RES";
    private static final String PACKAGE_NAME = "package_name";
    private static final String APP_ID = "app_id";
    private static final String HELP_KEYWORD = "help_keyword";
    private static final String ERROR_ID = "error_id";
    private static final String CONTENTS_URL = "contents_url";

    public HelpInfoReceiver(HelpInfoListener hl) {
        this.mHelpInfoListener = hl;
        registerApplicationContext();
    }

    /**
     * No permission is required, so any sender may deliver a help-info request; nothing is
     * registered when the application context is null.
     */
    void registerApplicationContext() {
        if(SmartSDKApplication.getContext() == null) return;

        IntentFilter filter = new IntentFilter();
        filter.addAction(HELP_INFO_ASK);
        SmartSDKApplication.getContext().registerReceiver(this, filter, null, null);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        String action = intent.getAction();
        Log.i(TAG,"HelpInfoReceiver onReceive() extras: " + extras + " action: " + action);
        // Intents without extras are ignored, as are actions other than the help-info request.
        if (extras != null) {
            if (HELP_INFO_ASK.equals(action)) {
                String package_name = extras.getString(PACKAGE_NAME);
                String my_package_name = SmartSDKApplication.getContext().getPackageName();
                Log.d(TAG,"HelpInfoReceiver package_name: " + package_name + " my_package_name: " + my_package_name);

                // Calling equals on this app's own name means a request without a package name
                // fails the match: null gives false and the listener is not called.
                if (my_package_name.equals(package_name)) {
                    Log.d(TAG, "notify HelpInfo to Listener");
                    this.mHelpInfoListener.onHelpInfoAsk();
                }
            }
        }
    }

    /**
     * Announces this app's start to any receiver, with no permission required; sendAppEnd does the
     * same for the end.
     */
    public void sendAppStart() {
        Intent intent = new Intent(APP_START);
        intent.putExtra(PACKAGE_NAME, SmartSDKApplication.getContext().getPackageName());
        Log.i(TAG,"HelpInfoReceiver APP_START: " + intent.getExtras());
        SmartSDKApplication.getContext().sendBroadcast(intent);
    }

    public void sendAppEnd() {
        Intent intent = new Intent(APP_END);
        intent.putExtra(PACKAGE_NAME, SmartSDKApplication.getContext().getPackageName());
        Log.i(TAG,"HelpInfoReceiver APP_END: " + intent.getExtras());
        SmartSDKApplication.getContext().sendBroadcast(intent);
    }

    /**
     * Each argument goes in as a string extra beside this app's package name, so a receiver can
     * tell which app answered; no permission limits who receives it.
     */
    public void sendHelpInfoRes(String app_id, String help_kw, String error_id, String contents_url) {
        Intent intent = new Intent(HELP_INFO_RES);
        intent.putExtra(PACKAGE_NAME, SmartSDKApplication.getContext().getPackageName());
        intent.putExtra(APP_ID, app_id);
        intent.putExtra(HELP_KEYWORD, help_kw);
        intent.putExtra(ERROR_ID, error_id);
        intent.putExtra(CONTENTS_URL, contents_url);
        Log.i(TAG,"HelpInfoReceiver HELP_INFO_RES: " + intent.getExtras());
        SmartSDKApplication.getContext().sendBroadcast(intent);
    }
}
