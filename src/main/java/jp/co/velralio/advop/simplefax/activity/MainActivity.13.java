package jp.co.velralio.advop.simplefax.activity;

import android.os.AsyncTask;
import android.util.Log;
import java.util.Set;
import jp.co.velralio.advop.simplefax.application.AuthSettingDataHolder;
import jp.co.velralio.advop.simplefax.application.FaxStateMachine;
import jp.co.velralio.advop.simplefax.application.SimpleFaxApplication;
import jp.co.velralio.advop.simplefax.resources.common.Message;
import jp.co.velralio.advop.ssdk.function.common.impl.AutoResetTimerEventListener;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxPrintStatusReasons;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServiceOccuredErrorLevel;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServiceRemainingMemory;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServiceState;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServiceStateReason;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServiceStateReasons;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxStatusDetails;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.StatusDetail;
import jp.co.velralio.advop.ssdk.function.fax.event.FaxServiceAttributeEvent;
import jp.co.velralio.advop.ssdk.function.fax.event.FaxServiceAttributeListener;

public class MainActivity extends AbstractActivity {

	// メッセージ情報更新の排他用
	public static Object errorInfoLock = new Object();
	
	private SimpleFaxApplication mApplication;

	private enum FastbootState {
		FASTBOOT,
		CONNECTED,
		READY
	}

	class AutoResetTimerListenerImpl implements AutoResetTimerEventListener {

		@Override
		public void onAutoResetTimer() {
			Log.i("KF:AC:MainAct", "onAutoResetTimer()");

			closeSettingWindow();

			// Settings and auth restriction are reset only after the app has left INITIAL.
			if (!FaxStateMachine.State.INITIAL.equals(mApplication.getStateMachine().getAplState())) {
				Log.i("KF:AC:MainAct", "onAutoResetTimer() skip initSetting");
				initSetting();
	
				if(mApplication.chkApliStatus(1)){
					resetAuthRestrictFaxFunc(true);
				}else{
					resetAuthRestrictFaxFunc(false);
				}
			}
		}
	}

	class FaxServiceAttributeListenerImpl implements FaxServiceAttributeListener {

		@Override
		public void attributeUpdate(final FaxServiceAttributeEvent event) {

			FaxServiceRemainingMemory memory = (FaxServiceRemainingMemory) event.getAttributes().get(
					FaxServiceRemainingMemory.class);
			if (memory != null) {
				mApplication.setMemory(memory.getRemainingMemory());

				// The memory value is stored on the listener thread, but the dialog is refreshed
				// on the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mApplication.getStateMachine().updateScanDialogMemory();
					}
				});
			}

			// Overwritten on every event; when the event has no state, it becomes null and
			// mServiceReady keeps its last value.
			mFaxState = (FaxServiceState) event.getAttributes().get(FaxServiceState.class);
			final FaxServiceStateReasons stateReasons = (FaxServiceStateReasons) event.getAttributes().get(
					FaxServiceStateReasons.class);
			final FaxPrintStatusReasons printStatusReasons = (FaxPrintStatusReasons) event.getAttributes().get(
					FaxPrintStatusReasons.class);
			final FaxServiceOccuredErrorLevel errorLevel = (FaxServiceOccuredErrorLevel) event.getAttributes().get(
					FaxServiceOccuredErrorLevel.class);
			mFaxStateReasonsSet = stateReasons != null ? stateReasons.getReasons() : null;

			if (mFaxState != null) {

				// Only IDLE makes the service ready; the other listed states clear it.
				switch (mFaxState) {
				case IDLE:
					mServiceReady = true;
					break;

				case MAINTENANCE:
				case PROCESSING:
				case STOPPED:
				case UNKNOWN:
					mServiceReady = false;
					break;

				default:
					break;
				}

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateOptionMenu();
					}
				});
			}

			appResetFromFaxServiceAttributeUpdate();

			// Alert
			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					String dialogReason = getDisplayAlertDialogReason(errorLevel, stateReasons, printStatusReasons);

					if(null != dialogReason){
						Log.i("KF:AC:MainAct", "errorLevel:" + errorLevel.toString());
						final String state = (mFaxState != null) ? mFaxState.toString() : "";
						Runnable r = new Runnable() {
							@Override
							public void run() {
								mApplication.displayAlertDialog("FAX", state, dialogReason);
							}
						};
						/* エラーが発生したらダイアログを表示する。 */
						mApplication.addNotifyForegroundApp(r);
					}else if (null == getHoldAlertDialogReason(stateReasons)) {
						mApplication.clearNotifyForegroundApp();

						// ダイアログ表示中ならダイアログを閉じる
						if (mApplication.isDisplayAlertDialog()) {
							mApplication.hideAlertDialog("FAX", mApplication.getBackFromLegacyAcvitityName());
						}
					}
					
					// Kept for later use only after the dialog decision for this event is made.
					mStateReasons = stateReasons;
					mErrorLevel = errorLevel;
				}
			});
			
			// サービスの状態に合わせて認証制限・ボタン・タイマーを更新
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The auth restriction runs once per isAuthChecked flag, and only after the
					// service is ready outside INITIAL.
					if(mServiceReady == true && mAuthSettingDataHolder.isAuthChecked == false &&
							!(FaxStateMachine.State.INITIAL.equals(mApplication.getStateMachine().getAplState()))){
						if(mApplication.chkApliStatus(1)){
							mAuthSettingDataHolder.isAuthChecked = true;
							authLimitFaxFunc();
						}
					}else{
						// ボタンの有効無効を設定
						updateSettingButtonsEnabled();
					}
				
					updateTimer();
					
					// サービス準備完了で高速起動を終了
					if(mServiceReady == true){
						endFastboot(FastbootState.READY);
					}
				}
			});

			// ジョブ実行中、または初期化失敗後のリンクエラー表示中はメッセージを更新しない
			FaxStateMachine.State state = mApplication.getStateMachine().getAplState();
			FaxDialogActivity act = (FaxDialogActivity) mApplication.getDialogActivity(FaxDialogActivity.ACTIVITY_NAME);
			boolean isLinkError = false;

			if(act != null && act.getMessage() != null){
				isLinkError = isFaxLinkErrorMessage(act.getMessage().getMessage());
			}
			
			// Messages are rebuilt only outside INITIAL, with no fax job alive, and not while a
			// link error shown after a failed init or reload task is on screen.
			if (!FaxStateMachine.State.INITIAL.equals(state) &&
				!mApplication.isFaxJobAlive() && !(mServiceInitTaskFail && isLinkError) &&
				!(mReloadTaskFail && isLinkError)) {
				synchronized (errorInfoLock) {

					final FaxStatusDetails statusDetails = (FaxStatusDetails) event.getAttributes().get(
							FaxStatusDetails.class);
					Message[] messageList = {
						null,	// LowPriorityMessage
						null,	// SupplementalMessage
						null,	// ImportantMessage
					};
					// Taken before the list is rebuilt so that it can be put back below when the
					// new important message is low priority or absent.
					Message preImportantMessage = null;
					if (mApplication.getCurrentImportantMessage() != null) {
						preImportantMessage = mApplication.getMessageList()[2];
					}
	
					if (statusDetails != null) {
						for (StatusDetail detail : statusDetails) {
							if (detail != null) {
								Message message = new Message(detail.getMessage(), detail.getAdditionalInfo(), 1);
								// The first important and the first supplemental detail win; every
								// other detail overwrites slot 0, so the low priority slot keeps
								// the last one.
								if (null == messageList[2] && mApplication.checkImportantMessage(message)) {
									messageList[2] = message;
								} else if (null == messageList[1] && mApplication.checkSupplementalMessage(message)) {
									messageList[1] = message;
								} else {
									messageList[0] = message;
								}
							}
						}
					} else {
	
						// With no status details, the current important and supplemental messages
						// and their error codes are cleared.
						mApplication.setCurrentImportantMessage(null);
						mApplication.setImportantError(0);
						mApplication.setCurrentSupplementalMessage(null);
						mApplication.setSupplementalError(0);
					}
	
					// 処理中・停止中で重要メッセージが無い場合は処理中メッセージを設定
					if (mFaxState != null
							&& (mFaxState.equals(FaxServiceState.PROCESSING) || mFaxState.equals(FaxServiceState.STOPPED)) 
							&& messageList[2] == null) {
						Message message = new Message("msg_fax_processing", null, 1);
						mApplication.checkImportantMessage(message);
						messageList[2] = message;
					}
	
					if (messageList[2] != null) {
						if (mApplication.checkLowPriorityMessage(messageList[2].getMessage())) {
							mApplication.setImportantMessageBuzzer(true);
						}
					}
	
					// With chkApliStatus(4) true this is also called with a null message.
					if (messageList[2] != null || mApplication.chkApliStatus(4)) {
						mApplication.checkDialogDisp(messageList[2], 1);
					}
	
					mApplication.setPopupMessage(messageList[1], false);
	
					// The previous important message is restored when the new one is low priority,
					// or when there is none and the previous one has state 2.
					if(preImportantMessage != null && (messageList[2] != null &&
						mApplication.checkLowPriorityMessage(messageList[2].getMessage()) ||
						(messageList[2] == null && preImportantMessage.getState() == 2))
					) {
						mApplication.checkImportantMessage(preImportantMessage);
						messageList[2] = preImportantMessage;
					}
	
					mApplication.setMessageList(messageList);
	
					mApplication.checkStatusDisp();
				}
				
			}
		}
	}

	private FaxServiceState mFaxState;
	private Set<FaxServiceStateReason> mFaxStateReasonsSet;
	private AuthSettingDataHolder mAuthSettingDataHolder;

	private FaxServiceStateReasons mStateReasons;
	private FaxServiceOccuredErrorLevel mErrorLevel;

	/**
	 * Written on the listener thread and read inside runnables posted to the UI thread.
	 */
	private volatile boolean mServiceReady;

	private boolean mServiceInitTaskFail = false; 
	private boolean mReloadTaskFail = false;


	/**
	 * プログラム用アドレスを削除してからプログラム画面を開くタスク
	 */
	class RemoveProgramAddressTask extends AsyncTask<Void, Void, Void> {

		String type;
		String data;
		String address;
		Boolean isRegistHome;

		public RemoveProgramAddressTask(String type, String data, String address, Boolean isRegistHome) {
			this.type = type;
			this.data = data;
			this.address = address;
			this.isRegistHome = isRegistHome;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The address is removed off the UI thread; the program screen opens only after
			// removal returns.
			removeProgramAddress(this);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			startProgramActivity(type, data, address, isRegistHome);
		}
	}
}
