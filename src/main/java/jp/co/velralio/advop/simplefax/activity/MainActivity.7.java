package jp.co.velralio.advop.simplefax.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import jp.co.velralio.advop.simplefax.application.AuthSettingDataHolder;
import jp.co.velralio.advop.simplefax.application.DialogInfo;
import jp.co.velralio.advop.simplefax.application.FaxStateMachine;
import jp.co.velralio.advop.simplefax.application.SimpleFaxApplication;
import jp.co.velralio.advop.simplefax.resources.common.Message;
import jp.co.velralio.advop.simplefax.view.FaxViewFlowDestinationCtl;
import jp.co.velralio.advop.ssdk.function.common.impl.AutoResetTimer;
import jp.co.velralio.advop.ssdk.function.common.impl.ProgramInfoException;
import jp.co.velralio.advop.ssdk.function.common.impl.ProgramInfoManager;
import jp.co.velralio.advop.ssdk.function.fax.FaxService;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxResponseException;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxPrintStatusReason;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxPrintStatusReasons;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServiceOccuredErrorLevel;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServiceState;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServiceStateReason;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServiceStateReasons;
import jp.co.velralio.ssdk.sample.wrapper.common.GenericJsonDecoder;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;

public class MainActivity extends AbstractActivity {
	
	/**
	 * FAXサービスのステータスが「準備完了」の場合にチェックするFAXサービスの状態。
	 */
	private static final EnumSet<FaxServiceState> APPSTATE_READY =
		EnumSet.of(FaxServiceState.IDLE);

	/**
	 * FAXサービスのステータスが「使用中」の場合にチェックするFAXサービスの状態。
	 */
	private static final EnumSet<FaxServiceState> APPSTATE_BUSY =
		EnumSet.of(FaxServiceState.PROCESSING, FaxServiceState.MAINTENANCE, FaxServiceState.STOPPED);
	
	/**
	 * FAX連携のその他エラーのメッセージIDリスト
	 */
	private static final Set<String> FAX_LINK_OTHER_ERRORS = new HashSet<String>() {
		{
			// These are matched against the text from Message.getMessage, not against the response
			// keys.
			add("msg_fax_coop_error_connect");
			add("msg_fax_coop_error_cert");
			add("msg_fax_coop_error_transfer");
			add("msg_fax_coop_error_compo");
			add("msg_fax_coop_error_busy");
		}
	};

	/**
	 * FAXアプリケーション自身のインスタンス。
	 */
	private SimpleFaxApplication mApplication;

	private Context context;
	
	/**
	 * FAXサービスの状態を保持する変数。
	 */
	private FaxServiceState mFaxState;

	/**
	 * MainActivityの表示完了を示す変数。<br>
	 * このフラグを参照して、表示完了なのか、表示中なのか識別する。
	 */
	private boolean mLoaded;

	/**
	 * アプリのリセットを表す変数。<br>
	 * <ul>
	 * <li>true : アプリのリセットを「要求」</li>
	 * <li>false: アプリのリセットを「不要」</li>
	 * </ul>
	 */
	private boolean mAppResetFlag;

	/**
	 * リロード処理用のAsyncTask。
	 */
	private ReloadTask mReloadTask;
	
	/** FAX サービス初期化タスク */
	private FaxServiceInitTask mFaxServiceInitTask;
    /**
     * 認証設定データ保持
     */
    private AuthSettingDataHolder mAuthSettingDataHolder;

	/**
	 * Startボタンの有効状態
	 */
	private boolean mStartButtonEnabled;

	/**
	 * Density Button
	 */
	private Button mButtonDensity;

	private View mButtonDensityLayout;
	
	/**
	 * Resolution Button
	 */
	private Button mButtonResolution;

	private View mButtonResolutionLayout;
	
	/**
	 * Original Side Button
	 */
	private Button mButtonOriginalSide;

	private View mButtonOriginalSideLayout;
	
	/**
	 * OtherSetting Button
	 */
	private RelativeLayout mButtonOtherSetting;
	
	private RelativeLayout mButtonReset;
	
	/**
	 * Stores the start key state and then refreshes all setting buttons from it.
	 */
	public void setStartButtonEnable(boolean isEnable) {
		mStartButtonEnabled = isEnable;
		updateSettingButtonsEnabled();
	}

	/**
	 * IDLE遷移時に認証制限のリセットを行うための予約フラグ
	 */
	boolean mReserveRestAuthRestrictFaxFuncFlag;
	
	/**
	 * IDLE遷移時に認証制限の再チェックを行うための予約フラグ
	 */
	boolean mReserveRecheckAuthRestrictFaxFuncFlag;

	/**
	 * Start Key button (Panel)
	 */
	private RelativeLayout mButtonJobStart;

	/**
	 * Start Button Image
	 */
	private ImageView mImageJobStart;

	/**
	 * Start Key Effect Image
	 */
	private ImageView mImageStartKeyEffect;

	/**
	 * Start Key Effect Layout
	 */
	private RelativeLayout mImageStartKeyEffectLayout;

	/**
	 * Start Key Start Effect Animation
	 */
	private Animation mStartKeyAnim;

	private FaxViewFlowDestinationCtl destinationCtl;

	private void updateSettingStartButtonsEnabled(boolean isEnable) {
		// A machine administrator logged in through auth check never gets an enabled start key,
		// whatever isEnable says.
		if (mAuthSettingDataHolder.isAuthChecked
				&& mAuthSettingDataHolder.isMachineAdministrator()) {
			isEnable = false; // ベースユースだけどログインしたのが機種管理者の場合
			Log.i("KF:AC:MainAct", "Start button disable, baseuse login admin");
		}
		mImageJobStart.setEnabled(isEnable);
		mImageJobStart.setClickable(isEnable);
		disableKey(mButtonJobStart, isEnable);
		
		if (isEnable) {
			// The light-up effect is started or stopped only on a visibility change. Repeated
			// calls do not restart the animation.
			if (mImageStartKeyEffect.getVisibility() == View.INVISIBLE) {
				Log.i("KF:AC:MainAct", "startkey lightup START");
				mImageStartKeyEffect.setVisibility(View.VISIBLE);
				mImageStartKeyEffectLayout.startAnimation(mStartKeyAnim);
			}
		} else {
			if (mImageStartKeyEffect.getVisibility() == View.VISIBLE) {
				Log.i("KF:AC:MainAct", "startkey lightup STOP");
				mImageStartKeyEffect.setVisibility(View.INVISIBLE);
				mImageStartKeyEffectLayout.clearAnimation();
			}
		}
	}

	/**
	 * obj is only logged. Only mask reaches the popup state.
	 */
	public void setFaxStatusMask(boolean mask, Object obj) {
		Log.i("KF:AC:MainAct", "setFaxStatusMask() mask:" + mask + " obj:" + obj);
		mApplication.getStateMachine().getPopupFaxState().setMask(mask);
	}

	private void updateTimer() {
		// アプリのステータスをチェックし、オートリセットに通知する。
		if (APPSTATE_READY.contains(mFaxState)) {
			// アプリが「準備完了」状態の場合、当該状態をオートリセッターに通知する。
			mApplication.getAutoResetTimer().startTimer(AutoResetTimer.ResetStopReason.APP_BUSY);
		} else if (APPSTATE_BUSY.contains(mFaxState)) {
			// アプリが「使用中」の場合、当該状態をオートリセッターに通知する。
			mApplication.getAutoResetTimer().stopTimer(AutoResetTimer.ResetStopReason.APP_BUSY);
		}
	}

	/**
	 * 宛先の再確認。<br>
	 * 宛先確認画面を表示した場合はfalse、それ以外は確認画面を閉じてtrueを返す。
	 */
	private boolean reconfirmDestination() {
		boolean ret = true;

		// On the first call the confirmation screen is shown and false is returned. On the next
		// call, with the screen showing, it is closed and true is returned. Without reconfirm
		// support it always returns true.
		if (mApplication.getDestinationSettingHolder().getFaxInfoSupported().getReconfirmDestination()
				&& !destinationCtl.isShowAllAddrConfirm()) {
			// 宛先確認画面を表示
			destinationCtl.showAllAddrConfirm();
			context.sendBroadcast(new Intent("jp.co.velralio.advop.simplefax.activity.MainActivity.touchableDisplay"));
			ret = false;
		} else {
			// 確認画面を閉じる。
			destinationCtl.closeAllAddrConfirm();
		}
		return ret;
	}
	
	private String getDisplayAlertDialogReason(
			FaxServiceOccuredErrorLevel errLevel,
			FaxServiceStateReasons stateReasons,
			FaxPrintStatusReasons printStatusReasons) {
		String reason = null;
	
		// Only ERROR and FATAL_ERROR give a reason. Service state reasons are checked before print
		// status reasons, each in the order jam, cover open, SC call.
		if (FaxServiceOccuredErrorLevel.ERROR.equals(errLevel)
				|| FaxServiceOccuredErrorLevel.FATAL_ERROR.equals(errLevel)) {
			if (stateReasons != null) {
				Set<FaxServiceStateReason> state_set = stateReasons.getReasons();
				if (state_set.contains(FaxServiceStateReason.MEDIA_JAM)) { // 紙詰まり
					return FaxServiceStateReason.MEDIA_JAM.toString();
				} else if (state_set.contains(FaxServiceStateReason.COVER_OPEN)) { // 本体カバーオープン
					return FaxServiceStateReason.COVER_OPEN.toString();
				} else if (state_set.contains(FaxServiceStateReason.MODE_SC)) { // SCコール
					return FaxServiceStateReason.MODE_SC.toString();
				}
			}
			
			if (printStatusReasons != null) {
				Set<FaxPrintStatusReason> print_set = printStatusReasons.getReasons();
				if (print_set.contains(FaxPrintStatusReason.MEDIA_JAM)) {
					return FaxPrintStatusReason.MEDIA_JAM.toString();
				} else if (print_set.contains(FaxPrintStatusReason.COVER_OPEN)) {
					return FaxPrintStatusReason.COVER_OPEN.toString();
				} else if (print_set.contains(FaxPrintStatusReason.MODE_SC)) {
					return FaxPrintStatusReason.MODE_SC.toString();
				}
			}
			
			// FATAL_ERROR with no listed reason gives OTHER. ERROR with no listed reason gives
			// null.
			if (FaxServiceOccuredErrorLevel.FATAL_ERROR.equals(errLevel)) {
				reason = FaxServiceStateReason.OTHER.toString();
			}
		}
		return reason;
	}

	/**
	 * Returns PRINT_SUSPENDED when it is among the state reasons. Otherwise it returns null,
	 * including when stateReasons is null.
	 */
	private String getHoldAlertDialogReason(FaxServiceStateReasons stateReasons) {
		String reason = null;

		if (stateReasons != null) {
			Set<FaxServiceStateReason> state_set = stateReasons.getReasons();
			if (state_set.contains(FaxServiceStateReason.PRINT_SUSPENDED)) {
				return FaxServiceStateReason.PRINT_SUSPENDED.toString(); // 一時停止
			}
		}

		return reason;
	}
	
	@Override
	public void onChangeAplState(FaxStateMachine.State NewState, FaxStateMachine.State OldState) {
		// The reset reservation wins over the recheck reservation. If both are set, only the reset
		// runs on this IDLE transition, and the recheck stays reserved for the next one.
		if ((mReserveRestAuthRestrictFaxFuncFlag)
				&& (FaxStateMachine.State.IDLE.equals(NewState))) {
			Log.i("KF:AC:MainAct", "onChangeAplState():mReserveRestAuthRestrictFaxFuncFlag = true");
			// The flag is cleared before the reset runs, so each reservation is used on one IDLE
			// transition only.
			mReserveRestAuthRestrictFaxFuncFlag = false;

			mAuthSettingDataHolder.setAuthRestriction(null);
			// True is passed only when the current important message is not the user code notice
			// and chkApliStatus(1) holds. Otherwise false is passed.
			if ((! ("msg_fax_coop_notuse_usercode".equals(mApplication.getCurrentImportantMessage())))
					&& (mApplication.chkApliStatus(1))) {
				resetAuthRestrictFaxFunc(true);
			} else {
				resetAuthRestrictFaxFunc(false);
			}
		} else if ((mReserveRecheckAuthRestrictFaxFuncFlag)
				&&(FaxStateMachine.State.IDLE.equals(NewState))) {
			Log.i("KF:AC:MainAct", "onChangeAplState():mReserveRecheckAuthRestrictFaxFuncFlag = true");
			mReserveRecheckAuthRestrictFaxFuncFlag = false;

			mAuthSettingDataHolder.setAuthRestriction(null);
			if ((! ("msg_fax_coop_notuse_usercode".equals(mApplication.getCurrentImportantMessage())))
					&& (mApplication.chkApliStatus(1))) {
				recheckAuthRestrictFaxFunc(true);
			} else {
				recheckAuthRestrictFaxFunc(false);
			}
		}
		
		// Service attributes are refreshed on the first INITIAL to IDLE transition, and only while
		// no fax job id is held.
		if (FaxStateMachine.State.INITIAL.equals(OldState)
				&& FaxStateMachine.State.IDLE.equals(NewState)) {
			if (mApplication.getFaxJobId() == null) {
				FaxService faxService = mApplication.getFaxService();
				faxService.updateFaxServiceAttributes();
			}
		}
	}
	
	/**
	 * アプリのリセット処理。<br>
	 * <br>
	 * リセット要求があり、ステータスが「IDLE」または「FASTBOOT」で、
	 * 表示完了済みまたは各タスクが終了している場合に実施する。
	 */
	private void appResetFromFaxServiceAttributeUpdate() {
		FaxStateMachine.State pAplState = mApplication.getStateMachine().getAplState();
		if (mAppResetFlag
				&& (FaxStateMachine.State.IDLE.equals(pAplState)
						|| FaxStateMachine.State.FASTBOOT.equals(pAplState))
				) {
			// While a reload or init task is still running and the screen is not loaded, it
			// returns with mAppResetFlag still set. A later call retries the reset.
			if (mLoaded
					|| (((mReloadTask == null) || (mReloadTask.getStatus() == AsyncTask.Status.FINISHED))
							&& ((mFaxServiceInitTask == null) || (mFaxServiceInitTask.getStatus() == AsyncTask.Status.FINISHED)))) {
				Log.i("KF:AC:MainAct", "appResetFromFaxServiceAttributeUpdate: reset");
				resetFaxSettings();
			} else {
				return;
			}
			// The flag is cleared only after resetFaxSettings has run.
			mAppResetFlag = false;

		}
	}

	private boolean isFaxLinkError(InvalidResponseException exception){
		FaxResponseException faxExcp = new FaxResponseException(exception);		
		Map<String, String> msgMap = faxExcp.getErrors();
		for (Map.Entry<String, String> msgEntry : msgMap.entrySet()) {
			// Only the key is compared. Any entry keyed "error.fax_link" makes this true.
			if (msgEntry.getKey().equals("error.fax_link")) {
				return true;
			}
		}
		return false;
	}
	
	private boolean isFaxBusy(InvalidResponseException exception){
		FaxResponseException faxExcp = new FaxResponseException(exception);		
		Map<String, String> msgMap = faxExcp.getErrors();
		for (Map.Entry<String, String> msgEntry : msgMap.entrySet()) {
			if (msgEntry.getKey().equals("error.system_busy")) {
				return true;
			}
		}
		return false;
	}
	
	private String getFaxLinkErrorMessage(InvalidResponseException exception){
		FaxResponseException faxExcp = new FaxResponseException(exception);		
		Map<String, Map<String, String>> msgMap = faxExcp.getMessageDetails();
		// Entries without a dialog string are skipped. The first message id found in either link
		// error set is returned, and null if there is none.
		for (Map.Entry<String, Map<String, String>> msgEntry : msgMap.entrySet()) {
			DialogInfo.DialogString info = DialogInfo.getInstance().searchDialogString(msgEntry.getKey());
			if (info == null) {
				continue;
			}
			
			Message message = new Message(msgEntry.getKey(), msgEntry.getValue(), 2);
			String displayErrorMsg = message.getMessage();
			if (FAX_LINK_NOTUSE_ERRORS.contains(displayErrorMsg)
					|| FAX_LINK_OTHER_ERRORS.contains(displayErrorMsg)) {
				return displayErrorMsg;
			}
		}
		return null;
	}
	
	private boolean isLinkNotuseMessage(String msgId) {
		return FAX_LINK_NOTUSE_ERRORS.contains(msgId);
	}

	private Map<String, String> getFaxLinkErrorAdditionalInfo(InvalidResponseException exception){
		FaxResponseException faxExcp = new FaxResponseException(exception);
		Map<String, Map<String, String>> msgMap = faxExcp.getMessageDetails();
		for (Map.Entry<String, Map<String, String>> msgEntry : msgMap.entrySet()) {
			DialogInfo.DialogString info = DialogInfo.getInstance().searchDialogString(msgEntry.getKey());
			// Returns the detail map of the first entry whose dialog string type is 3 or 4, or
			// null.
			if (info != null && (info.getType() == 3 || info.getType() == 4)) {
				return msgEntry.getValue();
			}
		}
		return null;
	}

	private boolean isFaxLinkErrorMessage(String msgId) {
		return (FAX_LINK_NOTUSE_ERRORS.contains(msgId) || FAX_LINK_OTHER_ERRORS.contains(msgId));
	}
	
	/**
	 * アドレス帳のallChangeNumが変化していた場合、プログラムの宛先を削除する。
	 * @param task アドレス削除中にキャンセルされたかを確認するためのASyncTask
	 * @return 正常終了：true / タスクキャンセル、FAXアドレス帳の削除失敗：false
	 */
	private boolean removeProgramAddress(AsyncTask<?, ?, ?> task) {
		Log.i("KF:AC:MainAct", "removeProgramAddress");
		try {
			ProgramInfoManager programInfoManager = mApplication.getProgramInfoManager();
			programInfoManager.open();
			
			// アドレス帳のallChangeNumを取得する。
			String nowAllChangeNum = mApplication.getAddressStatusDataHolder().getAllChangeNum();
			String old_allChangeNum = mApplication.getAllChangeNum();
			Log.d("KF:AC:MainAct", "now allChangeNum:" + nowAllChangeNum);
			Log.d("KF:AC:MainAct", "old allChangeNum:" + old_allChangeNum);

			boolean ret = true;
			
			// Programs are cleared only when both counts are known and differ. If either count is
			// null, nothing is removed and true is returned.
			if (nowAllChangeNum != null
					&& old_allChangeNum != null
					&& !nowAllChangeNum.equals(old_allChangeNum)) {
				Log.i("KF:AC:MainAct", "Not equal allChangenum");
				final FaxStateMachine stateMachine = mApplication.getStateMachine();
				final FaxStateMachine.State state = stateMachine.getAplState();
				
				// In INITIAL the progress is driven by state machine events. In other states the
				// dialog is shown and closed through runOnUiThread, because this method takes an
				// AsyncTask and may run off the UI thread.
				if (FaxStateMachine.State.INITIAL.equals(state)) {
					stateMachine.procFaxEvent(
							FaxStateMachine.FaxEvent.ACTIVITY_PROGRAM_ADDRESS_INITIALIZE_START);
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mApplication.getStateMachine().showProgramAddressInitDialog();
						}
					});
				}
				
				// The program cache is cleared before the stored programs are rewritten.
				mApplication.getProgramCacheManager().clear();
				
				// FAXアドレス帳及び差分情報の削除
				boolean retRemove = removeAllProgramAddress(programInfoManager, task);
				
				if (FaxStateMachine.State.INITIAL.equals(state)) {
					stateMachine.procFaxEvent(FaxStateMachine.FaxEvent.ACTIVITY_PROGRAM_ADDRESS_INITIALIZE_COMPLETED);
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mApplication.getStateMachine().closeProgramAddressInitDialog();
						}
					});
				}
				
				if (!retRemove) {
					ret = false;
				}

				// The new allChangeNum is saved even when the removal was cancelled or returned
				// false. The same change does not start a second clear.
				mApplication.saveAllChangeNum(nowAllChangeNum);
			}
			programInfoManager.close();
			return ret;
		} catch (ProgramInfoException e) {
			e.printStackTrace();
		}
		
		// Reached only when ProgramInfoException is thrown.
		return false; // FAXアドレス帳の削除失敗
	}
	
	/**
	 * FAXアドレス帳及び差分情報の削除。<br>
	 * 登録済みの各プログラムの宛先を空の設定で上書きする。<br>
	 * @param programInfoManager ProgramInfoManager
	 * @param task キャンセル確認用のAsyncTask
	 * @return 正常終了：true / タスクキャンセル：false
	 */
	private boolean removeAllProgramAddress(ProgramInfoManager programInfoManager, AsyncTask<?, ?, ?> task) {
		int maxCount = programInfoManager.getSaveMaxNum();
		Bundle oldParam;
		
		// Program numbers are 1-based. For example, a getSaveMaxNum() of 3 visits programs 1, 2
		// and 3.
		for (int i = 0; i < maxCount; i++) {
			// Cancellation is checked before each slot. Slots already rewritten stay cleared, and
			// false is returned.
			if (task != null && task.isCancelled()) {
				Log.i("KF:AC:MainAct", "removeAllProgramAddress() cancelled");
				return false; // タスクキャンセル
			}
			int programNo = i + 1;
			try {
				oldParam = programInfoManager.getParams(programNo);
			} catch (ProgramInfoException e) {
				e.printStackTrace();
				// A slot whose read fails is skipped. A failed update is also skipped, and neither
				// changes the true result.
				continue;
			}
			// A slot with no INFO_NAME is treated as unused and left as it is.
			if (oldParam == null || TextUtils.isEmpty(oldParam.getString("INFO_NAME"))) {
				continue;
			}
			// 設定情報を取得し、宛先を空にして更新する
			Bundle newParam = new Bundle();
			String programData = oldParam.getString("INFO_DATA");
			Map<String, Object> jobSetting = GenericJsonDecoder.decodeToMap(programData);
			Map<String, Object> destSetting = 
					mApplication.getDestinationSettingHolder().createEmptySettingData();
			// The job settings are re-encoded without change. Only INFO_ADDRESS is replaced with
			// empty destination data.
			newParam.putString("INFO_DATA", getJsonData(jobSetting));
			newParam.putString("INFO_ADDRESS", getJsonData(destSetting));
			try {
				programInfoManager.update(programNo, newParam);
				Log.i("KF:AC:MainAct", "Clear address:" + programNo);
			} catch (ProgramInfoException e) {
				e.printStackTrace();
			}
		}

		return true;
	}

	public static void disableKey(View view, boolean enabled) {
		// Null, INVISIBLE and GONE views are left untouched.
		if (view != null
				&& view.getVisibility() != View.INVISIBLE
				&& view.getVisibility() != View.GONE) {
			// Clears the pressed look when a held key is disabled.
			if (view.isPressed() && !enabled) {
				view.setPressed(false);
			}
			view.setEnabled(enabled);
			// Selected views keep full opacity even when disabled.
			if (enabled || view.isSelected()) {
				// A zero-length animation with fillAfter holds the alpha at 1.0, or 0.3 in the
				// dimmed case, until another animation replaces it.
				AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 1.0f);
				alphaAnimation.setDuration(0);
				alphaAnimation.setFillBefore(false);
				alphaAnimation.setFillAfter(true);
				view.startAnimation(alphaAnimation);
			} else {
				AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 0.3f);
				alphaAnimation.setDuration(0);
				alphaAnimation.setFillBefore(false);
				alphaAnimation.setFillAfter(true);
				view.startAnimation(alphaAnimation);
			}
		}
	}

	/**
	 * Each setting button is disabled and its layout is dimmed through disableKey. The start key
	 * is also turned off.
	 */
	private void disableSettingButtons() {
		setDestinationButton(false);
		mButtonDensity.setEnabled(false);
		disableKey(mButtonDensityLayout, false);

		mButtonResolution.setEnabled(false);
		disableKey(mButtonResolutionLayout, false);

		mButtonOriginalSide.setEnabled(false);
		disableKey(mButtonOriginalSideLayout, false);

		mButtonOtherSetting.setEnabled(false);
		disableKey(mButtonOtherSetting, false);
		
		updateSettingStartButtonsEnabled(false);
		
		disableKey(mButtonReset, false);
	}

	private void authLimitFaxFunc() {
		Log.i("KF:AC:MainAct", "authLimitFaxFunc() isAuthViewShow:" + mAuthSettingDataHolder.isAuthViewShow);
		// Runs at most once while isAuthViewShow stays true. The flag is set before the dialog
		// starts, so repeated calls do not stack dialogs.
		if (!mAuthSettingDataHolder.isAuthViewShow) {
			String programPermission = AuthSettingDataHolder.getDataAuthState("IS_FAX_AVAILABLE");

			if (!programPermission.equals("false")
					&& !(mAuthSettingDataHolder.isProhibitedAdminUser())
					&& !(mAuthSettingDataHolder.isMachineAdministrator())
				) {
				updateSettingButtonsEnabled();
			} else {
				Log.i("KF:AC:MainAct", "not have permission to use this function!!");

				// 機種管理者の場合は設定ボタンを活性化させる
				String authRestrictedRole = AuthSettingDataHolder.getRestrictRoleName();
				// A restricted machine administrator still gets the setting buttons refreshed
				// rather than disabled.
				if (authRestrictedRole.equals("machine_administrator")) {
					updateSettingButtonsEnabled();
				} else {
					disableSettingButtons();
				}

				mAuthSettingDataHolder.isAuthViewShow = true;

				//ダイアログ表示のためActivity 再実行が必要
				Activity dialogActivity = mApplication.getDialogActivity(AuthRestrictDialogActivity.ACTIVITY_NAME);
				// A dialog activity that is already open is finished and unregistered, so the new
				// instance shows this message.
				if (dialogActivity != null) {
					dialogActivity.finish();
					mApplication.setDialogActivity(AuthRestrictDialogActivity.ACTIVITY_NAME, null);
				}
				mApplication.setApliStatus(16, true);
				Intent intent = new Intent(this, AuthRestrictDialogActivity.class);
		    	intent.putExtra("message_id", "msg_scn_certification_warn_oneshot_confirm");
				// The result comes back to onActivityResult with request code 4000.
				startActivityForResult(intent, 4000);
			}
		}
	}
}
