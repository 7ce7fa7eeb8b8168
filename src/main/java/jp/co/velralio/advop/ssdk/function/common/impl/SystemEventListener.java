/*
 * Defines the extra keys and int codes for system events, the SystemEvent enum, and an
 * AsyncEventListener implementation whose only active path is power mode. setOnReceivePowerMode
 * stores a callback, and onReceivePowerMode parses the incoming string and forwards the number to
 * that callback. Every other event method has an empty body, so those events are ignored unless a
 * subclass overrides them. The callback field can be replaced at any time and is read on each
 * power-mode event.
 */
package jp.co.velralio.advop.ssdk.function.common.impl;

import android.os.Bundle;

import java.util.LinkedHashMap;

/**
 * システムイベント取得リスナークラス<br/>
 * AsyncEventListenerを継承したクラス
 */
public class SystemEventListener implements AsyncEventListener {

    /**
     * パワーモード (POWER_MODE_RESULTイベント発生時に使用)
     */
    public static final String EXTRAS_POWER_MODE = "POWER_MODE";

    /**
     * パネル状態 (PANEL_STATE_RESULTイベント発生時に使用)
     */
    public static final String EXTRAS_PANEL_STATE = "PANEL_STATE";

    /**
     * HDD接続状態 (CONNECT_STATEイベント発生時に使用)
     */
    public static final String EXTRAS_HDD_CONNECT = "HDD_CONNECT";

    /**
     * コントローラーの起動状態
     * (OFFLINE_MODE_RESULTイベント発生時に使用)
     */
    public static final String EXTRAS_OFFLINE_MODE = "OFFLINE_MODE";

    /**
     * パワーモード
     */
    public static class PowerMode {
        /** Normal */
        public static final int NORMAL = 0;
        /** EnergySaver1 */
        public static final int ENGINE_OFF = 4;
        /**
         * Low Power<br/>EnergySaver2<br/>Low Power(SOP+STR)
         */
        public static final int CONTROLLER_STR = 5;
    }

    /**
     * コントローラーの起動状態
     */
    public static class OfflineMode {
        /** on-line */
        public static final int ONLINE = 0;
        /** off-line */
        public static final int OFFLINE = 1;
        /** 条件付off-line */
        public static final int OFFLINE_CONDITIONAL = 2;
        /** 再起動中 */
        public static final int OFFLINE_REBOOT = 3;
        /** 未定義 */
        public static final int UNKNOWN = -1;
    }

    /**
     * パネル状態
     */
    public static class PanelState {
        /** 操作可能 */
        public static final int ON = 0;
        /** 表示OFF */
        public static final int OFF = 1;
        /** SleepMode */
        public static final int SLEEP = 2;
    }

    /**
     * HDD接続状態
     */
    public static class HddConnect {
        /** 接続されていない */
        public static final int UNCONNECT = 0;
        /** 接続されている */
        public static final int CONNECT = 1;
        /** 未定義 */
        public static final int UNKNOWN = 2;
    }

    /** システムイベント */
    public static enum SystemEvent {
        /** POWER_MODE_RESULT（省電力モードの変更） */
        POWER_MODE_RESULT,
        /** OFFLINE_MODE_RESULT（コントローラーの起動状態の変更） */
        OFFLINE_MODE_RESULT,
        /**
         * NOTIFY_FOREGROUND_APP_RESULT（フォアグランドモード<BR/>
         * アプリケーションの遷移）
         */
        NOTIFY_FOREGROUND_APP_RESULT,
        /** CONNECT_STATE（HDD接続状態の取得） */
        CONNECT_STATE,
        /** PANEL_STATE_RESULT（パネル状態の変更） */
        PANEL_STATE_RESULT,
        /** SYSTEM_RESET_INFO（リセットの通知） */
        SYSTEM_RESET_INFO,
        /** SHUTDOWN_READY（シャットダウン準備完了） */
        SHUTDOWN_READY,
        /** SYSCONFIG_CHANGE（システム設定の変更） */
        SYSCONFIG_CHANGE,
        /** SDK Service関連（動作可否）の通知 */
        CONTROLLER_REBOOTED
    }

    /**
     * Null until set; while it is null, power-mode events are dropped without being parsed.
     */
    OnReceivePowerModeListner mOnReceivePowerModeListner;
    /**
     * パワーモード受信時のコールバックを登録します。
     * @param onReceivePowerModeListner コールバック
     */
    public void setOnReceivePowerMode(OnReceivePowerModeListner onReceivePowerModeListner) {
        // Replaces any earlier callback; passing null turns forwarding off.
        this.mOnReceivePowerModeListner = onReceivePowerModeListner;
    }
    /**
     * 受信したパワーモードを数値に変換してコールバックへ通知します。数値でない場合は無視します。
     */
    public void onReceivePowerMode(String extras) {
        // Without a callback, the string is not parsed at all.
        if (mOnReceivePowerModeListner != null){
            try {
                // Integer.valueOf throws NumberFormatException for null or non-numeric text, and
                // the empty catch swallows it; for example, "5" yields 5 (CONTROLLER_STR), while
                // "abc" or " 5" is dropped.
                int powerMode = Integer.valueOf(extras);
                // Any parsed number is forwarded unchanged, including values that match no
                // PowerMode constant.
                mOnReceivePowerModeListner.onReceivePowerMode(powerMode);
            } catch (NumberFormatException nfe) {

            }
        }
    };

    /**
     * Receives the parsed power-mode code, which can be compared against the PowerMode constants.
     */
    public interface OnReceivePowerModeListner {
        /**
         * パワーモードを受信したときに呼ばれます。
         * @param powerMode パワーモード
         */
        public void onReceivePowerMode(int powerMode);
    }

    /**
     * Empty body: job events are ignored by this listener.
     */
    @Override
    public void onReceiveJobEvent(String extras) {
    }

    /**
     * Empty body: fax receive events are ignored.
     */
    @Override
    public void onReceiveFaxReceiveEvent(String extras) {
    }

    /**
     * Empty body: application events are ignored.
     */
    @Override
    public void onReceiveAppEvent(String extras) {
    }

    /**
     * Empty body: the authentication state map is ignored.
     */
    @Override
    public void onReceiveAuthStateEvent(
            LinkedHashMap<String, String> serviceStaus) {
    }

    /**
     * Empty body: the authentication setting map is ignored.
     */
    @Override
    public void onReceiveAuthSettingEvent(
            LinkedHashMap<String, Boolean> authSettingData) {
    }

    /**
     * Empty body, so both the SystemEvent value and its extras are ignored unless a subclass
     * overrides this method.
     */
    public void onReceiveSystemEvent(SystemEvent systemEvent, Bundle extras) {
    }

    /**
     * Empty body: connect-state notifications are ignored.
     */
    @Override
    public void onReceiveConnectState() {
    }

}
