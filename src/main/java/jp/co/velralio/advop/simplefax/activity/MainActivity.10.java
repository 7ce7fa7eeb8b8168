package jp.co.velralio.advop.simplefax.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import jp.co.velralio.advop.simplefax.application.AuthSettingDataHolder;
import jp.co.velralio.advop.simplefax.application.Buzzer;
import jp.co.velralio.advop.simplefax.application.SimpleFaxApplication;
import jp.co.velralio.advop.ssdk.function.fax.FaxService;
import jp.co.velralio.advop.ssdk.function.fax.event.FaxAuthEventListener;
import jp.co.velralio.advop.ssdk.function.fax.impl.service.FunctionMessageDispatcher;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.AuthRestriction;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.Configuration;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetAuthRestrictionResponseBody;

/**
 * メイン画面を表すActivityクラスです。
 */
public class MainActivity extends AbstractActivity {

	private SimpleFaxApplication mApplication;
	private AuthSettingDataHolder mAuthSettingDataHolder;

	/**
	 * FAX制限情報取得タスククラスです。
	 */
	public class FaxGetRestrictTask extends AsyncTask<String, Void, Integer> {

		/** CASE：制限なし */
		private static final int CASE_NO_RESTRICTION = 0;
		/** CASE：ユーザーコード入力 */
		private static final int CASE_INPUT_USER_CODE = 1;
		/** CASE：ユーザーコード不正 */
		private static final int CASE_USER_CODE_INCORRECT = 2;
		/** CASE：制限デバイスあり */
		private static final int CASE_RESTRICT_DEVICE = 3;
		/** CASE：制限デバイス選択 */
		private static final int CASE_RESTRICT_DEVICE_SELECT = 4;
		/** CASE：キーカウンタ */
		private static final int CASE_KEY_COUNTER = 5;
		/** CASE：キーカード */
		private static final int CASE_KEY_CARD = 6;
		/** CASE：コインボックス */
		private static final int CASE_COIN_BOX = 7;
		/** CASE：制限取得失敗時 */
		private static final int CASE_RESTRICTION_FAIL = -1;

		/** 制限デバイス */
		private String[] mRestrictDeviceArray = new String[4];

		/**
		 * Compared with getLoginErrorReason() to choose the next message.
		 */
		static private final String LOGIN_ERROR_REASON_LOGIN_FAILED = "login_failed";

		static private final String LOGIN_ERROR_REASON_NO_REMAIN = "no_remain";

		static private final String LOGIN_ERROR_REASON_PERMISSION_DENIED = "permission_denied";

		/** ユーザーコード不正時　次ダイアログメッセージID */
		private String mNextRestrictMsgId = null;
		/** ダイアログ表示時　ブザーON */
		private boolean mDialogBuzzer = false;

		/** デフォルト制限情報「なし」 */
		private AuthRestriction mAuthRestriction = null;

		/**
		 * When set, the task was started from this dialog, and onPostExecute finishes it.
		 */
		private AuthRestrictDialogActivity mAuthRestrictDialogActivity = null;

		private boolean mIsShutdownReady = false;

		public FaxGetRestrictTask() {
			super();
		}

		public FaxGetRestrictTask(AuthRestrictDialogActivity authRestrictDialogActivity) {
			super();
			mAuthRestrictDialogActivity = authRestrictDialogActivity;
		}

		/**
		 * デフォルト制限情報をセットする。
		 *
		 * @param authRestriction セットする制限情報
		 */
		public void setAuthRestriction(GetAuthRestrictionResponseBody authRestriction) {
			// The response is copied into a new AuthRestriction. doInBackground then uses it
			// instead of fetching.
			mAuthRestriction = new AuthRestriction();
			FunctionMessageDispatcher.setAuthRestrictionByResponse(mAuthRestriction, authRestriction);
		}

		@Override
		protected Integer doInBackground(String... params) {
			Log.i("KF:AC:MainAct", "FaxGetRestrictTask.doInBackground():");

			AuthRestriction authRes = null;
			Integer resultCaseNo = 0;
			int restCnt = 0;

			List<String> panelIds = null;
			HashMap<String, String> panelMap = null;

			// params must have at least one element. A non-null params[0] is the user code being
			// authenticated.
			mAuthSettingDataHolder.setUserCodeAuth( (params[0] != null) );
			mAuthSettingDataHolder.mAuthDeviceDispInfo = false;

			// デフォルトに設定されたユーザが居るか
			if ((mAuthRestriction != null)) {
				// リスナーインスタンスがユーザ設定情報を保持していたら、使う。
				mAuthSettingDataHolder.setAuthRestriction(mAuthRestriction);
				// A restriction set through setAuthRestriction takes precedence over the cache and
				// replaces it.
				authRes = mAuthRestriction;
			} else if ((mAuthSettingDataHolder.getAuthRestriction() != null) && (params[0] == null)) {
				// 既に取得済みであれば、保持しているものを使う。
				authRes = mAuthSettingDataHolder.getAuthRestriction();
			}

			if (authRes == null || !authRes.getLoginPermission()) {
				// 情報を持っていない、またはログイン許可がない場合は取得に行く

				// 認証制限情報取得
				for (int i = 0; i < 100; i++) {
					// Checked at the start of each of up to 100 attempts, with 100 ms sleeps
					// between them. Cancelling returns null, the same value used for a fetch
					// failure.
					if (isCancelled()) {
						return null;
					}

					try {
						// Only a null authRes is fetched. A cached restriction without login
						// permission goes straight to the panel lookup.
						if (authRes == null) {
							authRes = mApplication.getFaxService().getFaxAuth(params[0]);
						}
					} catch (InvalidResponseException e) {
						e.printStackTrace();
						return null;
					}
					if (authRes != null) {
						// ログイン許可が取れない場合はパネルID情報を元に設定情報を更新する
						if (!authRes.getLoginPermission()) {
							// 制限パネルID取得
							panelIds = authRes.getRestrictionPanelId();
							if (panelIds.isEmpty()) {
								resultCaseNo = CASE_RESTRICTION_FAIL;
								return resultCaseNo;
							}
							panelMap = new HashMap<String, String>();

							for (String panelsInfo : panelIds) {
								String paneltype = mAuthSettingDataHolder.getRestrictAccDeveice(panelsInfo);
								if (paneltype == null) {
									// Up to 100 lookups, 100 ms apart, for each uncached panel. If
									// all of them return null, null is stored in panelMap and the
									// panel is skipped later.
									for (int j = 0; j < 100; j++) {
										if (isCancelled()) {
											return null;
										}

										// 制限パネル取得
										try {
											paneltype = mApplication.getFaxService().getFaxRestrictPanel(panelsInfo);
										} catch (InvalidResponseException e) {
											e.printStackTrace();
											return null;
										}
										if (paneltype != null) {
											break;
										}
										try {
											Thread.sleep(100);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
								}
								panelMap.put(panelsInfo, paneltype);
							}

							if (panelMap.containsValue("personal_authentication")) {
								// A personal_authentication panel discards this result, so the
								// next attempt fetches again. If that happens on the 100th
								// attempt, authRes stays null and the task returns null.
								authRes = null;
								try {
									Thread.sleep(100);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							} else {
								break;
							}
						} else {
							break;
						}

					} else {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				if (authRes == null) {
					return null;
				}
			}

			// A restriction is cached only when no user code was given. The cached copy is reused
			// in the check above only when params[0] is null.
			if (mAuthSettingDataHolder.getAuthRestriction() == null) {
				if (params[0] == null) {
					// 取得した制限情報を保持
					mAuthSettingDataHolder.setAuthRestriction(authRes);
				}
			}
			// Posted on every path that reaches here, whatever the login result.
			mAuthSettingDataHolder.mAuthDeviceDispInfo = authRes.getAuthDeviceDispInfo();
			Log.i("KF:AC:MainAct","FaxGetRestrictTask.doInBackground(): authDeviceDispInfo: " + mAuthSettingDataHolder.mAuthDeviceDispInfo);

			mApplication.getAuthDeviceDispInfo().requestPost(true);

			if (!authRes.getLoginPermission()) {
				// panelIds and panelMap are always set here. A restriction without login
				// permission always passes through the panel loop above, which either fills them
				// or returns.
				for (String id : panelIds) {
					String paneltype = panelMap.get(id);

					if (paneltype == null) {
						continue;
					}

					if (paneltype.equals("user_code_func") || paneltype.equals("user_code")) {
						mAuthSettingDataHolder.setUserCodeAuth(true);
					}

					// The error-reason checks run once per panel. Setting mNextRestrictMsgId
					// breaks the scan, so restCnt counts only the panels before that point.
					// LOGIN_FAILED without a stored user code does not break.
					if (LOGIN_ERROR_REASON_LOGIN_FAILED.equals(authRes.getLoginErrorReason())) {
						// ユーザコード認証エラーの場合
						if (mAuthSettingDataHolder.getUserCode() != null) {
							mNextRestrictMsgId = "msg_scn_input_user_code_incorrect";
							break;
						}
					} else if (LOGIN_ERROR_REASON_PERMISSION_DENIED.equals(authRes.getLoginErrorReason())) {
						// 非登録ユーザ
						if (mAuthSettingDataHolder.getUserCode() == null) {
							mNextRestrictMsgId = "msg_scn_certification_warn_device";
						} else {
							mNextRestrictMsgId = "msg_scn_certification_warn_usercode";
						}
						break;
					} else if (LOGIN_ERROR_REASON_NO_REMAIN.equals(authRes.getLoginErrorReason())) {
						// 残数エラーの場合
						if (mAuthSettingDataHolder.getUserCode() != null) {
							// The buzzer sounds only outside the login user-code check. The device
							// display info is deleted and posted again because the user code is
							// dropped.
							if (!mAuthSettingDataHolder.isAuthCheckLoginUserCode) {
								mDialogBuzzer = true;
							}
							mAuthSettingDataHolder.setUserCode(null);
							mApplication.getAuthDeviceDispInfo().requestDelete();
							mApplication.getAuthDeviceDispInfo().requestPost(true);
						}
					}

					if (!isShowDialogDevice(paneltype)) {
						continue;
					}

					// restCnt stops at 4, the size of mRestrictDeviceArray. The break comes before
					// setRestrictAccDeveice, so a fourth device goes into the array but is not
					// recorded in the holder.
					mRestrictDeviceArray[restCnt] = paneltype;

					restCnt++;
					if (restCnt == 4) break;

					// 制限デバイスの情報を格納
					mAuthSettingDataHolder.setRestrictAccDeveice(id,paneltype);
				}

				// 制限メッセージがある
				if (mNextRestrictMsgId != null) {
					resultCaseNo = CASE_USER_CODE_INCORRECT;

				// 制限デバイスが１つのみ
				} else if (restCnt == 1) {
					if (mRestrictDeviceArray[0].equals("user_code_func")
							|| mRestrictDeviceArray[0].equals("user_code")) {
						// ユーザコード認証
						resultCaseNo = CASE_INPUT_USER_CODE;
						mAuthSettingDataHolder.isOnlyOneAuthDevice = true;
					} else if (mRestrictDeviceArray[0].equals("key_counter_func")
							|| mRestrictDeviceArray[0].equals("key_counter")) {
						// キーカウンタ認証画面
						resultCaseNo = CASE_KEY_COUNTER;
						mAuthSettingDataHolder.isOnlyOneAuthDevice = true;
					} else if (mRestrictDeviceArray[0].equals("key_card_func")
							|| mRestrictDeviceArray[0].equals("key_card")) {
						// キーカード認証画面
						resultCaseNo = CASE_KEY_CARD;
						mAuthSettingDataHolder.isOnlyOneAuthDevice = true;
					} else if (mRestrictDeviceArray[0].equals("coin_box_func")
							|| mRestrictDeviceArray[0].equals("coin_box")) {
						// コインボックス認証
						resultCaseNo = CASE_COIN_BOX;
						mAuthSettingDataHolder.isOnlyOneAuthDevice = true;
					} else {
						// その他の認証画面
						resultCaseNo = CASE_RESTRICT_DEVICE;
					}
				} else if (restCnt > 1) {
					// 制限デバイスが選択可能
					if (mAuthSettingDataHolder.getCurRestrictDevice() != null
							&& mAuthSettingDataHolder.getCurRestrictDevice().equals("user_code_func")) {
						// ユーザコード認証画面
						resultCaseNo = CASE_INPUT_USER_CODE;
					} else if (mAuthSettingDataHolder.getCurRestrictDevice() != null
							&& mAuthSettingDataHolder.getCurRestrictDevice().equals("key_counter_func")) {
						// キーカウンタ認証
						resultCaseNo = CASE_KEY_COUNTER;
					} else if (mAuthSettingDataHolder.getCurRestrictDevice() != null
							&& mAuthSettingDataHolder.getCurRestrictDevice().equals("key_card_func")) {
						// キーカード認証
						resultCaseNo = CASE_KEY_CARD;
					} else if (mAuthSettingDataHolder.getCurRestrictDevice() != null
							&& mAuthSettingDataHolder.getCurRestrictDevice().equals("coin_box_func")) {
						// コインボックス認証
						resultCaseNo = CASE_COIN_BOX;
					} else {
						// 制限デバイス選択
						resultCaseNo = CASE_RESTRICT_DEVICE_SELECT;
					}
				}

			} else {
				// With login permitted and a user code present, the configuration is fetched once.
				// If the fetch fails, the task returns null.
				if (mAuthSettingDataHolder.getUserCode() != null) {
					if (!mApplication.getConfigurationDataHolder().getInitialized()) {
						FaxService faxService = mApplication.getFaxService();
						Configuration configuration = null;
						// すでに認証に成功しているのでConfigurationが取得できるはず。
						try {
							configuration = faxService.getConfiguration(mApplication.getAuthSettingDataHolder().getUserCode());
						} catch (InvalidResponseException e) {
							e.printStackTrace();
							return null;
						}
						// Configurationデータホルダー初期化
						mApplication.getConfigurationDataHolder().init(faxService, configuration);
					}
				}
			}
			return resultCaseNo;
		}

		@Override
		protected void onPostExecute(Integer caseNo) {
			Log.i("KF:AC:MainAct", "FaxGetRestrictTask.onPostExecute():" + caseNo);
			// Set by cancel(mayInterrupt, true). It skips all UI work during shutdown.
			if (mIsShutdownReady) {
				Log.i("KF:AC:MainAct", "didn't run onPostExecute because of isShutdownReady.");
				return;
			}

			// This runs before the null check, so it also turns a null (failed) result into
			// CASE_NO_RESTRICTION.
			if (AuthSettingDataHolder.getDataAuthState("IS_FAX_AVAILABLE").equals("false")
					|| mAuthSettingDataHolder.isProhibitedAdminUser()
					|| mAuthSettingDataHolder.isMachineAdministrator()) {
				// Faxの認証制限が未設定の場合、機器管理者、機器管理者アクセス禁止ユーザーの場合は、NoRestrictionの処理
				Log.i("KF:AC:MainAct", "FaxGetRestrictTask.onPostExecute():CASE_NO_RESTRICTION");
				caseNo = CASE_NO_RESTRICTION;
			}

			if (mDialogBuzzer) {
				// 残数エラー時はブザーを鳴らす
				Buzzer.onBuzzer(1);
				mDialogBuzzer = false;
			}

			// Reset on every completion, including failure.
			mAuthSettingDataHolder.isAuthCheckLoginUserCode = false;

			// 制限情報取得失敗
			if (caseNo == null) {
				// On failure only the dialog is hidden. The setting buttons are not re-enabled.
				hideChangeMachineSettingDialog();
				return;
			}

			boolean isAuthCheck = false;
			// A task given a dialog activity is a re-check started from that dialog. This flag is
			// passed to the next dialog.
			if (mAuthRestrictDialogActivity != null) {
				isAuthCheck = true;
			}

			switch (caseNo) {
				// ユーザコード入力画面
				case CASE_INPUT_USER_CODE:
					disableTouchDisplay(false);
					showRestrictDialog("user_code_func",isAuthCheck);
					break;

				// ユーザコード不正
				case CASE_USER_CODE_INCORRECT:
					// エラーメッセージを表示
					mAuthSettingDataHolder.setUserCode(null);
					disableTouchDisplay(false);
					mApplication.setApliStatus(16, true);
					Intent authRestrict = new Intent(getApplicationContext(), AuthRestrictDialogActivity.class);
					authRestrict.putExtra("message_id", mNextRestrictMsgId);
					authRestrict.putExtra("auth_checking", isAuthCheck);
					mNextRestrictMsgId = null;
					startActivityForResult(authRestrict, 4400);
					break;

				// 制限デバイスの選択
				case CASE_RESTRICT_DEVICE_SELECT:
					disableTouchDisplay(false);
					showRestrictDeviceSelectDialog(mRestrictDeviceArray, isAuthCheck);
					break;

				// キーカウンタ認証
				case CASE_KEY_COUNTER:
					disableTouchDisplay(false);
					showRestrictDialog("key_counter_func",isAuthCheck);
					break;

				// キーカード認証
				case CASE_KEY_CARD:
					disableTouchDisplay(false);
					showRestrictDialog("key_card_func",isAuthCheck);
					break;

				// コインボックス認証
				case CASE_COIN_BOX:
					disableTouchDisplay(false);
					showRestrictDialog("coin_box_func",isAuthCheck);
					break;

				// The fall-through is intended. A failure clears the stored restriction and is
				// then handled like no restriction.
				case CASE_RESTRICTION_FAIL:
					// 制限情報取得失敗時は、認証情報を破棄
					mAuthSettingDataHolder.setAuthRestriction(null);
				case CASE_NO_RESTRICTION:
				default:
					if (mAuthSettingDataHolder.isAuthChecked) {
						mAuthSettingDataHolder.isAuthRestrictChecked = true;
					}
					break;
			}

			// 認証制限情報取得完了ここに来るまで設定ボタン無効状態を維持
			setSettingButtons(true);
			updateSettingButtonsEnabled();
			hideChangeMachineSettingDialog();

			// The calling dialog is always finished. Its transition animation is suppressed unless
			// there is no restriction.
			if (mAuthRestrictDialogActivity != null) {
				if (caseNo != CASE_NO_RESTRICTION) {
					mAuthRestrictDialogActivity.overridePendingTransition(0, 0);
				}
				mAuthRestrictDialogActivity.finish();
			}

		}

		/**
		 * Runs doInBackground on the calling thread. The caller blocks through all the polling and
		 * must call postExecute itself.
		 */
		public Integer executeSyncTask(String... params) {
			return doInBackground(params);
		}

		public void postExecute(Integer caseNo) {
			onPostExecute(caseNo);
		}

		public void cancel(boolean mayInterruptIfRunning, boolean isShutdownReady) {
			// The flag is set before cancelling so that onPostExecute sees it.
			mIsShutdownReady = isShutdownReady;
			cancel(mayInterruptIfRunning);
		}
	}

	class FaxAuthEventListenerImpl implements FaxAuthEventListener {
		/**
		 * 認証状態更新リスナーの処理です。<br>
		 * <br>
		 * 各種ステータスの文字列をAuthSettingDataHolderで保持します。<br>
		 */
		@Override
		public void onAuthStateResultChange(LinkedHashMap<String, String> linkData) {
			// 更新があった場合のみ処理する。

			boolean isAuthUpdate = false;

			if (linkData != null) {
				Log.i("KF:AC:MainAct", "onAuthStateResultChange start");
				Set<Map.Entry<String, String>> entrySet = linkData.entrySet();
				Iterator<Map.Entry<String, String>> it = entrySet.iterator();

				String beforeValue;
				StringBuffer deviceDispList = new StringBuffer();

				deviceDispList.append("[");
				while (it.hasNext()) {
					Map.Entry<String, String> e = it.next();

					// グローバル変数の中身を修正する。
					beforeValue = AuthSettingDataHolder.getDataAuthState(e.getKey());

					// USER_ID and USER_NAME are masked in the log.
					if (!"USER_ID".equals(e.getKey()) && !"USER_NAME".equals(e.getKey())) {
						deviceDispList.append(e.getKey() + "=" + e.getValue() + ", ");
					} else {
						deviceDispList.append(e.getKey() + "=****, ");
					}

					// Once true, isAuthUpdate stays true, but every entry is still written to the
					// holder.
					if (!isAuthUpdate) {
						if (beforeValue == null) {
							if (e.getValue() != null) {
								isAuthUpdate = true;
							} else {
								isAuthUpdate = false;
							}
						} else {
							if (!beforeValue.equals(e.getValue())) {
								isAuthUpdate = true;
							} else {
								isAuthUpdate = false;
							}
						}
					}

					AuthSettingDataHolder.setDataAuthState(e.getKey(), e.getValue());
				}
				deviceDispList.append("]");
				Log.i("KF:AC:MainAct", "onAuthStateResultChange:" + deviceDispList.toString());
				Log.i("KF:AC:MainAct", "onAuthStateResultChange: updated is " + isAuthUpdate);

				if (isAuthUpdate) {
					mAuthSettingDataHolder.isAuthUpdated = isAuthUpdate;
					mAuthSettingDataHolder.isAuthChecked = false;

					// 認証が必要な場合のみ保持している認証情報をクリアする
					if ((mApplication.getConfigurationDataHolder().getAuthenticationRequired()) &&
							(!mAuthSettingDataHolder.isAuthRestrictChecked) &&
							(!mAuthSettingDataHolder.isAuthCheckLoginUserCode)) {
						mAuthSettingDataHolder.isAuthRestrictChecked = false;
						mAuthSettingDataHolder.setAuthRestriction(null);
						mAuthSettingDataHolder.setUserCode(null);
						mAuthSettingDataHolder.setCurRestrictDevice(null);
						mApplication.getAuthDeviceDispInfo().requestDelete();
					}

					// 認証情報が更新された場合、認証制限ダイアログを一旦閉じる
					Activity act = mApplication.getDialogActivity(AuthRestrictDialogActivity.ACTIVITY_NAME);
					if (act != null) {
						String userName = AuthSettingDataHolder.getDataAuthState("USER_ID");
						// ユーザーが未ログインの状態であれば、ログアウトによる認証チェック不要を記録する
						if ((mApplication.chkApliStatus(1)) &&
								(userName == null || "".equals(userName))) {
							Log.i("KF:AC:MainAct","onAuthStateResultChange: mNotAuthCheckByLogout set");
							mAuthSettingDataHolder.mNotAuthCheckByLogout = true;
						}

						mAuthSettingDataHolder.isAuthViewShow = false;
						act.finish();
						mApplication.setDialogActivity(AuthRestrictDialogActivity.ACTIVITY_NAME, null);
					}
					// The program cache is cleared on any state change, even when the dialog is
					// not open.
					mApplication.getProgramCacheManager().clear();
				}
			}
		}

		/**
		 * 認証設定更新リスナーの処理です。
		 */
		@Override
		public void onAuthSettingResultChange(LinkedHashMap<String, Boolean> linkAuthSetting) {
			boolean isAuthUpdate = false;

			if (linkAuthSetting != null) {
				Log.i("KF:AC:MainAct", "onAuthSettingResultChange start");
				Set<Map.Entry<String, Boolean>> entrySet = linkAuthSetting.entrySet();
				Iterator<Map.Entry<String, Boolean>> it = entrySet.iterator();

				boolean beforeValue;

				Log.i("KF:AC:MainAct", "onAuthSettingResultChange:" + entrySet.toString());

				while (it.hasNext()) {
					Map.Entry<String, Boolean> e = it.next();

					// グローバル変数の中身を修正する。
					beforeValue = AuthSettingDataHolder.getDataAuthSetting(e.getKey());

					if (!isAuthUpdate) {
						if (beforeValue != e.getValue().booleanValue()) {
							isAuthUpdate = true;
						} else {
							isAuthUpdate = false;
						}
					}
					AuthSettingDataHolder.setDataAuthSetting(e.getKey(), e.getValue().booleanValue());
				}
				// Applied after the loop, so this forced change does not count toward
				// isAuthUpdate.
				if (!AuthSettingDataHolder.getDataAuthSetting("FAX_AUTH")) {
					AuthSettingDataHolder.setDataAuthSetting("USER_AUTH", false);
				}
				Log.i("KF:AC:MainAct", "onAuthSettingResultChange: updated is " + isAuthUpdate);

				// Unlike a state change, a settings change closes the dialog but keeps the stored
				// restriction and user code.
				if (isAuthUpdate) {
					mAuthSettingDataHolder.isAuthUpdated = isAuthUpdate;
					mAuthSettingDataHolder.isAuthChecked = false;

					// 認証情報が更新された場合、認証制限ダイアログを一旦閉じる
					Activity act = mApplication.getDialogActivity(AuthRestrictDialogActivity.ACTIVITY_NAME);
					if (act != null) {
						mAuthSettingDataHolder.isAuthViewShow = false;
						act.finish();
						mApplication.setDialogActivity(AuthRestrictDialogActivity.ACTIVITY_NAME, null);
					}
				}

			}

		}

	}

}
