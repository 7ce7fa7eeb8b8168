/*
 * Hosts a stack of Screen objects that list, register, edit and call stored programs and create
 * home-screen shortcuts for them. onCreate picks the first screen from the launch intent: a
 * shortcut-creation request opens the call list, and any other launch maps the OPERATION_TYPE
 * extra through OPERATION_MAP. Screens call back through the ScreenManager and ParentActivity
 * methods: startScreen and closeScreen manage the stack, startDialog keeps one dialog in
 * mDialogMap, and program results, gallery picks and icon choices reach every stacked screen
 * through update(Bundle). A touch lock with a two-second fail-safe gates input, touches restart
 * the application's auto-reset timer, and expiry of that timer closes all screens. onResume and
 * onPause report to the application when the app comes to or leaves the front.
 */
package jp.co.velralio.advop.simpleapp.program;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.EmptyStackException;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import jp.co.velralio.advop.simpleapp.common.Buzzer;
import jp.co.velralio.advop.simpleapp.common.SkbManager;
import jp.co.velralio.advop.simplefax.R;
import jp.co.velralio.advop.simplefax.activity.MainActivity;
import jp.co.velralio.advop.simplefax.application.FaxStateMachine;
import jp.co.velralio.advop.simplefax.application.SimpleFaxApplication;
import jp.co.velralio.advop.simplefax.application.TaskManager;
import jp.co.velralio.advop.simplefax.resources.common.Message;
import jp.co.velralio.advop.ssdk.function.common.impl.AutoResetTimer;
import jp.co.velralio.advop.ssdk.function.common.impl.AutoResetTimerEventListener;

public class ProgramActivity extends Activity
			implements ScreenManager, ProgramManager.ParentActivity,
						AutoResetTimerEventListener {

	/** デバッグ用タグ */
	private static final String TAG = "KA:PR:PrgAct";

	/** 処理振り分け用マップ パラメータと画面の対応付け */
	private static final Map<String, ScreenManager.ScreenId> OPERATION_MAP =
	new HashMap<String, ScreenManager.ScreenId>() {
		{
			// Keys are the values of the OPERATION_TYPE extra; an unknown or null value yields
			// null, so createScreen returns null and onCreate finishes the activity.
			put("regist", ScreenId.PROGRAMLIST_REGIST);
			put("edit", ScreenId.PROGRAMLIST_EDIT);
			put("call", ScreenId.PROGRAMLIST_CALL);
		};
	};

	private static final String PARAM_OPERATION_TYPE = "OPERATION_TYPE";
	private static final String PARAM_IS_REGIST_HOMEICON = "IS_REGIST_HOMEICON";

	/** ギャラリー起動用リクエストコード */
	private static final int REQUEST_GALLERY = 1;

	/** スタックされた画面(下が古い) */
	private Stack<Screen> mScreenStack = new Stack<>();

	/** プログラムマネージャ */
	private ProgramManager mProgramManager;

	/** メインハンドラ */
	private Handler mHandler;

	/** プログラム処理パラメータ */
	private Bundle mProgramParams;

	/** ホームアイコン登録フラグ */
	private boolean mIsRegistHomeIcon = true;

	/** ダイアログ一時格納マップ */
	private Map<ScreenId, Dialog> mDialogMap = new EnumMap<>(ScreenId.class);

	/** デフォルトアイコンリソースID */
	private int[] mDefaultIcons = null;

	/** 呼び出しモード */
	private CallMode mCallMode;

	/**
	 * mIsTouchable false blocks touches, and mTouchLockTime records the uptime at which the lock
	 * was set; isTouchable lifts the lock once TOUCH_LOCK_TIMEOUT milliseconds have passed.
	 */
	private static long TOUCH_LOCK_TIMEOUT = 2000L;
	private boolean mIsTouchable = true;
	private long mTouchLockTime = 0;

	/** アイコンコード */
	private int mIconCode;

	private SimpleFaxApplication mApplication;

	private SkbManager mSkbManager;

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mApplication = (SimpleFaxApplication) getApplication();
		mHandler = new Handler();
        // Screens reach the manager through getProgramManager, so it must exist before any screen
        // is created; onDestroy or callProgram closes it and sets it to null.
        mProgramManager = new ProgramManager(this, mApplication.getProgramInfoManager());
        mIconCode = mApplication.getProgramInfoManager().getIconCode();
		
		setContentView(R.layout.program_base);

		mSkbManager = new SkbManager(getSystemService(INPUT_METHOD_SERVICE));

		// Shortcut-creation launch: there are no registration parameters, and the timer listener
		// added here is removed in onDestroy only under HOME_ICON, which keeps the add and the
		// remove paired.
		if (Intent.ACTION_CREATE_SHORTCUT.equals(getIntent().getAction())) {
			// ショートカット登録時
			mCallMode = CallMode.HOME_ICON;
			mProgramParams = null;
			mIsRegistHomeIcon = false;
			// ショートカット作成時、自動リセットタイマーのリスナーを追加する
			getAutoResetTimer().addAutoResetTimerEventListener(this);
			// 自動リセットタイマーの計測を開始する
			mApplication.requestSetupAutoResetTimer();
			// プログラムを開く
			mProgramManager.open();
			startScreen(createScreen("call"));
		}
		else {
			mCallMode = CallMode.PROGRAM;
			Bundle extras = getIntent().getExtras();
			// Without extras there is no operation type to open, so the activity ends at once.
			if (extras == null) {
				finish();
				return;
			}
			String operationType = extras.getString(PARAM_OPERATION_TYPE);
			// Registration needs a non-empty DATA extra; the parameters copy every extra and add
			// INFO_DATA and INFO_ADDRESS, and the home-icon flag defaults to false when absent.
			if ("regist".equals(operationType)) {
				// プログラム登録用処理パラメータを取得
				// 一応チェックする
				if (TextUtils.isEmpty(extras.getString("DATA"))) {
					finish();
					return;
				}
				mProgramParams = new Bundle(getIntent().getExtras());
				mProgramParams.putString("INFO_DATA", extras.getString("DATA"));
				mProgramParams.putString("INFO_ADDRESS", extras.getString("ADDRESS"));
				mIsRegistHomeIcon = extras.getBoolean(PARAM_IS_REGIST_HOMEICON, false);
			}
			else {
				mProgramParams = null;
				mIsRegistHomeIcon = false;
			}
			// Unknown operation types give a null screen, and the activity finishes without
			// opening the program manager.
			Screen firstScreen = createScreen(operationType);
			if (firstScreen != null) {
				// プログラムを開く
				mProgramManager.open();
				startScreen(firstScreen);
			} else {
				finish();
				return;
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onResume() {
		Log.i(TAG, "onResume");
		super.onResume();

		// 復帰元のアクティビティ名を設定する
		mApplication.setBackFromLegacyAcvitityName(this.getClass().getName());

		// SimpleFaxが前面に復帰したかどうか
		boolean isReFront = false;

		// Clears any touch lock left over from before the pause, so the resumed screen accepts
		// input at once.
		setTouchable(true);
		final SimpleFaxApplication app = mApplication;
		// A HOME_ICON launch only notifies the power-mode request; every other mode counts as a
		// return to the main app.
		if (mCallMode == CallMode.HOME_ICON) {
			// ホームアイコンからの起動の際はPowerModeSchedulerに通知する
	    	app.getSystemEventReceiver().reqPowerModeAct();
		} else {
			// ホームアイコンでの登録、編集の場合以外はSimpleFaxへの復帰扱いにする
			// SimpleFaxアプリが表示状態になったことをSystemEventReceiverに通知する
			if (app.chkApliStatus(SimpleFaxApplication.APLI_STATE_FRONT) == false) {
				Log.i(TAG, "SimpleFax is Top");

				// SimpleFaxアプリが表示状態になったことを示す
				app.setApliStatus(SimpleFaxApplication.APLI_STATE_FRONT, true);
				isReFront = true;
				// SystemEventReceiverにAppStartを通知する
				app.notifyAppStart();
				// SystemEventReceiverに起動完了を通知
				app.sendNotifyLaunch();
				FaxStateMachine fsm = app.getStateMachine();
				if (!FaxStateMachine.State.INITIAL.equals(fsm.getAplState())) {
					// 接続中の場合のみフォアグラウンドタスクを実行する
					if (app.getSystemEventReceiver().getConnectState()) {
						app.execForegroundAppTask();
					}
				}
				// PowerModeSchedulerに通知
				app.getSystemEventReceiver().reqPowerModeAct();
			}
			app.setNotifyLaunchFlag(true);
			// Dialog display runs under MainActivity.errorInfoLock. On coming to front, slot 2 of
			// the message list is shown when an important message exists; otherwise a pending
			// re-display message is shown when that action is "ON" and no important message is
			// set.
			synchronized (MainActivity.errorInfoLock) {
				if (isReFront) {
					// ファックスメッセージダイアログ表示
					if (app.getCurrentImportantMessage() != null) {
						Log.i(TAG, "Fax message dialog show by apli front");
						Message[] messageList = app.getMessageList();
						if (messageList != null) {
							if (messageList[2] != null) {
								Message message = messageList[2];
								app.checkDialogDisp(message, message.getState());
							}
						}
					}
					// ステータス表示チェック
					app.checkStatusDisp();
				} else if ("ON".equals(app.getApliAction(SimpleFaxApplication.FAX_MODE_ACTION_RE_DISPLAY))
						&& app.getCurrentImportantMessage() == null) {
					// 再表示すべきメッセージのダイアログを表示し、
					// 再表示メッセージをクリアする
					Log.i(TAG, "Fax message dialog show by action");
					app.checkImportantMessage(app.getReDisplayMessage());
					// Builds a new three-slot list with only slot 2 filled, the same slot the
					// front branch reads; clearing the re-display message afterwards makes it show
					// only once.
					Message[] messageList = new Message[] { null, null, null };
					messageList[2] = mApplication.getReDisplayMessage();
					mApplication.setMessageList(messageList);
					app.checkDialogDisp(app.getReDisplayMessage(), SimpleFaxApplication.FAX_APP_STATE);
					app.setReDisplayMessage(null);
					// ステータス表示チェック
					app.checkStatusDisp();
				}
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Any configuration change ends the activity instead of rebuilding its screens.
		super.onConfigurationChanged(newConfig);
		Log.i(TAG, "onConfigurationChanged()");
		// コンフィグレーションが変更された場合、処理を終了する
		finish();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onPause() {
		Log.i(TAG, "onPause");
		// Closes the current editor action before pausing so that input in progress is settled.
		mSkbManager.notifyEditorActionDone();
		super.onPause();
		setTouchable(true);
		try {
			// Only a PROGRAM_REGIST screen on top is told about the pause; an empty stack makes
			// peek throw, and the catch ignores it.
			Screen currentScreen = mScreenStack.peek();
			ScreenManager.ScreenId id = currentScreen.getId();
			if (id == ScreenManager.ScreenId.PROGRAM_REGIST) {
				Bundle arg = new Bundle();
				arg.putBoolean("onPause", true);
				currentScreen.update(arg);
			}
		} catch (EmptyStackException e) {
		}
		final SimpleFaxApplication app = mApplication;
		// アプリが非表示になったことを通知する
		if (app.chkApliStatus(SimpleFaxApplication.APLI_STATE_FRONT)) {
			// SimpleFaxが前面でなくなった場合、SystemEventReceiverに通知する
			if (!TaskManager.getInstance().checkFront(getPackageName(), true)) {
				Log.i(TAG, "SimpleFax is not Top");

				// SimpleFaxアプリが非表示になったことを示す
				// フラグを初期状態にする。
				app.notifyAppEnd(); // SystemEventReceiverにAppEndを通知する
				app.setApliStatus(SimpleFaxApplication.APLI_STATE_FRONT, false);
				app.cancelForegroundAppTask();
				app.getDispInfo().request(false);
				mApplication.getAuthDeviceDispInfo().requestPost(false);
	    		MainActivity act = app.getStateMachine().getMainActivity();
	    		if (act != null) {
	    			act.resetFcncShiftModeClear();
	    		}
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy()");
		super.onDestroy();
		// Null check needed because callProgram may already have closed the manager and set it to
		// null.
		if (mProgramManager != null) {
			mProgramManager.close();
			mProgramManager = null;
		}

		if (mCallMode == CallMode.HOME_ICON) {
			// ショートカット作成時、自動リセットタイマーのリスナーを削除する
			getAutoResetTimer().removeAutoResetTimerEventListener(this);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		Log.i(TAG, String.format("onActivityResult(%d,%d,%s",
				requestCode, resultCode, data != null ? data.toString() : "null"));
		// The timer restarts for every gallery result, cancel included, because startGallery
		// stopped it; only RESULT_OK carries an image to process.
		if (requestCode == REQUEST_GALLERY) {
			getAutoResetTimer().startTimer(AutoResetTimer.ResetStopReason.START_GALLERY);
		}
		if (requestCode == REQUEST_GALLERY && resultCode == RESULT_OK) {
			notifySelectedIcon(data.getData());
		}
	}

	@Override
	public ProgramManager getProgramManager() {
		return mProgramManager;
	}

	@Override
	public void startScreen(Screen screen) {
		// A screen with the same id as the top one is neither entered nor pushed, and only the
		// touch lock is released; on an empty stack peek throws and the first screen is pushed in
		// the catch.
		try {
			Screen currentScreen = mScreenStack.peek();
			if (currentScreen.getId() != screen.getId()) {
				screen.entry();
				mScreenStack.push(screen);
			}
			else {
				//画面遷移以外の場合を考慮
				setTouchable(true);
			}
		} catch (EmptyStackException e) {
			screen.entry();
			mScreenStack.push(screen);
		}
	}

	@Override
	public void closeScreen(ScreenId id) {
		try {
			// Iterating a Stack runs from bottom (oldest) to top, so the first match is the lowest
			// one; closeTargetScreen then pops from the top down to and including it. Example:
			// closing REGIST from [LIST, REGIST, ICONSELECT] exits ICONSELECT, then REGIST. An id
			// not in the stack closes nothing.
			if (id != ScreenId.ALL) {
				// 対象の画面をスタック内から検索
				for (Screen screen : mScreenStack) {
					if (screen.getId() == id) {
						// 対象の画面を終了する
						closeTargetScreen(screen);
						break;
					}
				}
			}
			else {
				// 全画面の終了
				closeTargetScreen(null);
			}
			// An empty stack means nothing is left to show, so the activity finishes.
			if (mScreenStack.size() == 0) {
				// 全ての画面をクローズした場合、アクティビティ終了
				finish();
			}
		} catch (EmptyStackException e) {
		}
	}

	/**
	 * スタックトップから対象の画面までを終了する
	 * @param target 終了する対象の画面 nullの場合全画面対象
	 */
	private void closeTargetScreen(Screen target) {
		while (mScreenStack.size() > 0) {
			Screen screen = mScreenStack.pop();
			// Dismisses the dialog registered for the popped screen's id before that screen exits.
			Dialog dialog = mDialogMap.get(screen.getId());
			if (dialog != null) {
				dialog.dismiss();
				dialog = mDialogMap.get(screen.getId());
			}
			screen.exit();
			if (screen == target) {
				break;
			}
		}
	}

	@Override
	public void startDialog(ScreenId id, Dialog dialog) {
		try {
			// A dialog is shown only for the top screen; for any other id, or with no screen at
			// all, the touch lock is released and the dialog is dropped without being shown.
			Screen currentScreen = mScreenStack.peek();
			if (currentScreen.getId() != id) {
				setTouchable(true);
				return;
			}
		} catch (EmptyStackException e) {
			setTouchable(true);
			return;
		}
		// Dismisses and removes every stored dialog, so the map holds at most the one added next.
		for (ScreenId idWk : mDialogMap.keySet()) {
			Dialog oldDialog = mDialogMap.get(idWk);
			mDialogMap.remove(idWk);
			oldDialog.dismiss();
		}
		mDialogMap.put(id, dialog);
		dialog.show();
	}

	@Override
	public void startDialog(ScreenId id, Dialog dialog, boolean isCheck) {
		// With isCheck false the top-screen check is skipped, and the dialog is shown for any id.
		if (isCheck) {
			startDialog(id, dialog);
		}
		else {
			for (ScreenId idWk : mDialogMap.keySet()) {
				Dialog oldDialog = mDialogMap.get(idWk);
				mDialogMap.remove(idWk);
				oldDialog.dismiss();
			}
			mDialogMap.put(id, dialog);
			dialog.show();
		}
	}

	@Override
	public void endDialog() {
		Dialog dialog = null;
		// Dismisses and removes all stored dialogs; with an empty map nothing happens.
		for (ScreenId idWk : mDialogMap.keySet()) {
			dialog = mDialogMap.get(idWk);
			mDialogMap.remove(idWk);
			dialog.dismiss();
		}
	}

	@Override
	public void startGallery() {
		try {
			// The auto-reset timer stops only after the picker starts without throwing;
			// onActivityResult restarts it with the same reason.
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, REQUEST_GALLERY);
			getAutoResetTimer().stopTimer(AutoResetTimer.ResetStopReason.START_GALLERY);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setSelectedIconId(final int resId) {
		// Posted to the UI thread so callers on other threads can deliver the choice; update
		// passes it to every stacked screen.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Bundle arg = new Bundle();
				arg.putInt("selectedIconId", resId);
				update(arg);
			}
		});
	}

	@Override
	public void setSelectedIcon(final Bitmap bitmap) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Bundle arg = new Bundle();
				arg.putParcelable("selectedIcon", bitmap);
				update(arg);
			}
		});
	}

	@Override
	public Object getProgramParams() {
		return mProgramParams;
	}

	@Override
	public boolean isRegistHomeIcon() {
		return mIsRegistHomeIcon;
	}

	@Override
	public Handler getHandler() {
		return mHandler;
	}

	@Override
	public int getDefaultIcon(int progNo) {
		int icon = 0;
		// The resource array is read once and cached.
		if (mDefaultIcons == null) {
			final Resources res = getResources();
			TypedArray list = res
					.obtainTypedArray(R.array.sys_icon_appsimpro_default);
			mDefaultIcons = new int[list.length()];
			for (int i = 0; i < mDefaultIcons.length; i++) {
				mDefaultIcons[i] = list.getResourceId(i, 0);
			}
			list.recycle();
		}
		// Program numbers are 1-based: progNo 1 reads index 0, and 0 or any number past the array
		// length returns resource id 0.
		progNo--;
		if (0 <= progNo && progNo < mDefaultIcons.length) {
			icon = mDefaultIcons[progNo];
		}
		return icon;
	}

	/**
	 * paramに応じた画面を作成する
	 * @param param 処理種別
	 * @return 生成された画面
	 */
	private Screen createScreen(String param) {
		Screen screen = null;
		Log.d(TAG, "createScreen: " + param);
		// The switch covers every value OPERATION_MAP holds; only the call list is also given
		// mCallMode, so it knows whether it was launched to create a shortcut.
		ScreenId screenId = OPERATION_MAP.get(param);
		if (screenId != null) {
			RelativeLayout base = (RelativeLayout) findViewById(R.id.program_base_layout);
			switch (screenId) {
			case PROGRAMLIST_REGIST:
				screen = new ProgramListRegist(this, base);
				break;
			case PROGRAMLIST_EDIT:
				screen = new ProgramListEdit(this, base);
				break;
			case PROGRAMLIST_CALL:
				screen = new ProgramListCall(this, base);
				((ProgramListCall)screen).setCallMode(mCallMode);
				break;
			default:
				break;
			}
		}
		return screen;
	}

	/**
	 * Every screen in the stack, bottom to top, receives the same bundle and reacts only to the
	 * keys it reads.
	 */
	private void update(Bundle args) {
		for (Screen screen : mScreenStack) {
			screen.update(args);
		}
	}

	/**
	 * Galleryで選択された画像を72 x 72 以下になるようサンプリング・スケーリングして
	 * 画面に通知する
	 * @param selectedIconData 選択された画像のURI
	 */
	private void notifySelectedIcon(Uri selectedIconData) {
		try {
			// Decodes in two passes: first the bounds alone, which consumes the stream and is why
			// it is reopened, then the image with a sample size derived from those bounds.
			InputStream input = getContentResolver().openInputStream(selectedIconData);
			BitmapFactory.Options boundsOption = new BitmapFactory.Options();
			boundsOption.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(input, null, boundsOption);
			input.close();
			input = getContentResolver().openInputStream(selectedIconData);
			BitmapFactory.Options option = new BitmapFactory.Options();
			// Example 600x400: 600/72 = 8 and 400/72 = 5, and getMSB returns both unchanged, so
			// inSampleSize is 5. An image under 72 pixels gives 0, which BitmapFactory treats as
			// 1.
			option.inSampleSize = Math.min(getMSB(boundsOption.outWidth / 72),
										getMSB(boundsOption.outHeight / 72));
			Bitmap bitmap = BitmapFactory.decodeStream(input, null, option);
			input.close();
			// Any side still over 72 is scaled by the smaller of the two ratios, which brings the
			// longer side to 72 and keeps the aspect ratio.
			if (bitmap.getWidth() > 72
					|| bitmap.getHeight() > 72) {
				Matrix matrix = new Matrix();
				float ratio = Math.min(72.0F / bitmap.getWidth(),
									72.0F / bitmap.getHeight());
				matrix.postScale(ratio, ratio);
				bitmap = Bitmap.createBitmap(bitmap,
						0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			}
			Bundle args = new Bundle();
			args.putParcelable("selectedIcon", bitmap);
			update(args);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	private int getMSB(int value) {
		int mask;
		// The scan starts at bit 28 and walks down while that bit is set in value, then clears the
		// bit where it stopped; any value below 2^28 has bit 28 clear, so it comes back unchanged,
		// e.g. 8 returns 8.
		for(mask = 268435456; (mask & value) != 0; mask >>= 1);
		value &= ~mask;
		return value;
	}

	@Override
	public void onProgramInfoManagerResult(final int method, final int result) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing()) {
					Bundle args = new Bundle();
					// Method codes 2, 3, 4 and 7 each select one result key for the screens; other
					// codes deliver nothing, and isFinishing stops delivery to a closing activity.
					switch(method) {
					case 2:
						args.putInt("registResult", result);
						update(args);
						break;
					case 3:
						args.putInt("updateResult", result);
						update(args);
						break;
					case 4:
						args.putInt("deleteResult", result);
						update(args);
						break;
					case 7:
						args.putInt("registHomeIcon", result);
						update(args);
						break;
					default:
						break;
					}
				}
			}
		});
		// After any result, one empty-bundle refresh runs 500 ms later; removing the pending one
		// first merges a burst of results into a single refresh.
		mHandler.removeCallbacks(mUpdateScreen);
		mHandler.postDelayed(mUpdateScreen, 500);
	}

	private final Runnable mUpdateScreen = new Runnable() {
		@Override
		public void run() {
			if (!isFinishing()) {
				ProgramActivity.this.update(new Bundle());
			}
		}
	};

	@Override
	public void registHomeIcon(final int progNo,
			final String name,
			final Bitmap icon,
			final long createTime,
			final long updateTime
	) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent shortcutIntent = getShortcutIntent(progNo);
				shortcutIntent.putExtra("create_time", createTime);
				shortcutIntent.putExtra("update_time", updateTime);
				Log.i(TAG, "registHomeIcon:" + shortcutIntent);
				// A shortcut-creation launch returns the shortcut to the launcher through
				// setResult and ends the activity; any other mode sends an INSTALL_SHORTCUT
				// broadcast and stays open.
				if (mCallMode == CallMode.HOME_ICON) {
					Intent data = new Intent();
					data.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
					data.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
					if(icon != null) {
						data.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
					}
					// The default resource icon is always attached, and the bitmap is added only
					// when non-null.
					data.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
							getShortcutIconResource(progNo));
					data.putExtra("duplicate", true);
					setResult(RESULT_OK, data);
					finish();
				} else {
					Intent launcherIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
					launcherIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
					launcherIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
					if(icon != null) {
						launcherIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
					}
					launcherIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
							getShortcutIconResource(progNo));
					launcherIntent.putExtra("duplicate", true);
					launcherIntent.putExtra("disp_message", false);
					sendBroadcast(launcherIntent);
				}
			}
		});
	}

	@Override
	public void updateHomeIcon(final int progNo,
			final String oldname,
			final String newname,
			final Bitmap icon,
			final long createTime,
			final long updateTime
	){
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent shortcutIntent = getShortcutIntent(progNo);
				shortcutIntent.putExtra("create_time", createTime);
				shortcutIntent.putExtra("update_time", updateTime);
				Log.i(TAG, "updateHomeIcon:" + shortcutIntent);
				// The refresh broadcast carries both the new name and old_name together with the
				// same per-program shortcut intent.
				Intent launcherIntent = new Intent("com.android.launcher.action.REFRESH_SHORTCUT");
				launcherIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
				launcherIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, newname);
				if(icon != null) {
					launcherIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
				}
				launcherIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
						getShortcutIconResource(progNo));
				launcherIntent.putExtra("duplicate", true);
				launcherIntent.putExtra("old_name", oldname);
				sendBroadcast(launcherIntent);
			}
		});
	}

	@Override
	public void deleteHomeIcon(final int progNo, final String name) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent shortcutIntent = getShortcutIntent(progNo);
				Log.i(TAG, "deleteHomeIcon:" + shortcutIntent);
				Intent launcherIntent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
				launcherIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
				launcherIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
				launcherIntent.putExtra("disp_message", false);
				sendBroadcast(launcherIntent);
			}
		});
	}

	@Override
	public void callProgram(final int progNo) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The manager closes before the program's own intent starts with
				// FLAG_ACTIVITY_CLEAR_TOP; setting it to null keeps onDestroy from closing it a
				// second time.
				if (mProgramManager != null) {
					mProgramManager.close();
					mProgramManager = null;
				}

				mApplication.setRequestCode(0);
				Intent i = getShortcutIntent(progNo);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}
		});
	}

	private Intent getShortcutIntent(int progNo) {
		return mApplication.getProgramInfoManager().getShortcutIntent(progNo);
	}
	
	private Intent.ShortcutIconResource getShortcutIconResource(int progNo) {
		// Out-of-range program numbers give resource id 0 from getDefaultIcon.
		int iconResId = getDefaultIcon(progNo);
		return Intent.ShortcutIconResource.fromContext(this, iconResId);
	}

	@Override
	public byte[] getPresetIconData(Uri presetIconUri) {
		// プリセットアイコンのデータを取得する
		try {
			// URIからインプットストリームを取得
			InputStream inputStream = getContentResolver().openAssetFileDescriptor(presetIconUri, "r")
					.createInputStream();
			// バイト配列出力ストリーム作成
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int length;
			byte[] buff = new byte[512];
			// 取得したインプットストリームをバイト配列へ出力
			while((length = inputStream.read(buff)) != -1){
				bos.write(buff, 0, length);
			}
			// クローズ
			inputStream.close();
			bos.close();

			return bos.toByteArray();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public AutoResetTimer getAutoResetTimer() {
		return mApplication.getAutoResetTimer();
	}

	/**
	 *  {@inheritDoc}
	 * <p>
	 *  画面のタッチイベントが発生した場合、自動リセットタイマーを延長する
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		boolean consumed = true;
		// An UP outside the tracked view ends the editor action first. While locked, UP becomes
		// CANCEL so a pressed view releases without a click, and every other action is swallowed
		// by returning true.
		int actionMasked = ev.getAction() & MotionEvent.ACTION_MASK;
		if(!mSkbManager.isInsideTargetView(ev) && (actionMasked == MotionEvent.ACTION_UP)) {
			mSkbManager.notifyEditorActionDone();
		}
		/**
		 * タッチ禁止中は、離すイベントのみをキャンセルとして通過させる
		 */
		if(!isTouchable()) {
			if (actionMasked == MotionEvent.ACTION_UP) {
				actionMasked = MotionEvent.ACTION_CANCEL;
				ev.setAction(actionMasked);
			}
			else {
				return consumed;
			}

		}

		// DOWN, MOVE and UP restart the auto-reset timer; CANCEL, including a converted UP, does
		// not.
		switch (actionMasked) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				// 自動リセットタイマーを使用状態にリセットする
				getAutoResetTimer().startTimer();
				break;

			default:
				break;
		}
		consumed = super.dispatchTouchEvent(ev);
		return consumed;
	}

	@Override
	public void onAutoResetTimer() {
		// The timer callback is posted to the UI thread; closing ALL empties the stack, and
		// closeScreen then finishes the activity.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 全画面をクローズする
				closeScreen(ScreenId.ALL);
			}
		});
	}

	/**
	 * ハードキーボードから移動・確定系のキーイベントを受け取った場合、
	 * SoftwareKeyboardが起動していなければそのキーイベントを破棄する
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean consumed = true;
		// Navigation and confirm keys are dropped unless the soft keyboard is open; when it is
		// open they fall through to default on purpose and are handled normally.
		switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_PAGE_UP:
			case KeyEvent.KEYCODE_PAGE_DOWN:
			case KeyEvent.KEYCODE_FORWARD_DEL:
			case KeyEvent.KEYCODE_MOVE_HOME:
			case KeyEvent.KEYCODE_MOVE_END:
			case KeyEvent.KEYCODE_INSERT:
			case KeyEvent.KEYCODE_NUM_LOCK:
			case KeyEvent.KEYCODE_NUMPAD_ENTER:
				if(!mSkbManager.isOpenSkb()){
					return consumed;
				}
				// SoftwareKeyboard表示中は通常どおり処理する
			default:
				consumed = super.dispatchKeyEvent(event);
				break;
		}
		return consumed;
	}

	@Override
	public void onBackPressed() {
		// Plays the buzzer when the back key is disabled, when the top screen has no matching
		// button, when no screen is left, or when a dialog is showing.
		if (mApplication.getConfigurationDataHolder().getEnableBackKey() == false
				|| dispatchBackKey() == false) {
			Buzzer.play(1);
		}
	}

	/**
	 * BackKey(物理キー,ソフトウェアキー)が押下された場合、
	 * 表示中の画面の戻るボタンを押下する
	 * @return false: 処理対象外
	 */
	private boolean dispatchBackKey() {
		boolean consumed = false;
		if (mScreenStack.isEmpty()) {
			return consumed;
		}
		Screen currentScreen = mScreenStack.peek();
		// Back does nothing while the top screen's dialog is showing; otherwise it clicks that
		// screen's own back, OK or cancel button, so it follows the same path as a tap.
		Dialog dialog = mDialogMap.get(currentScreen.getId());
		if (dialog != null && dialog.isShowing()) {
			return consumed;
		}
		switch (currentScreen.getId()) {
			case PROGRAMLIST_REGIST:
			case PROGRAMLIST_EDIT:
			case PROGRAMLIST_CALL:
				findViewById(R.id.program_list_ok_button_base).performClick();
				consumed = true;
				break;
			case PROGRAM_REGIST:
				findViewById(R.id.program_regist_cancel_button_base).performClick();
				consumed = true;
				break;
			case PROGRAM_ICONSELECT:
				findViewById(R.id.program_icon_list_back_button_base).performClick();
				consumed = true;
				break;
			case PROGRAM_EDIT:
				findViewById(R.id.program_edit_back_button_base).performClick();
				consumed = true;
				break;
			default:
				break;
		}
		return consumed;
	}

	@Override
	public void setTouchable(boolean isEnable) {
		Log.d(TAG, "setTouchable:" + isEnable);

		mIsTouchable = isEnable;
		/* タッチ禁止時刻を記録する
		 * TOUCH_LOCK_TIMEOUT以上経過した場合、isTouchableで強制的に解放される
		 */
		if (isEnable == false) {
			mTouchLockTime = SystemClock.uptimeMillis();
		}
		else {
			mTouchLockTime = 0;
		}
	}

	@Override
	public boolean isTouchable() {
		if(mIsTouchable==false) {
			long now = SystemClock.uptimeMillis();
			// Fail-safe against a screen that never calls setTouchable(true).
			if (now > mTouchLockTime + TOUCH_LOCK_TIMEOUT) {
				Log.i(TAG, "Fail safe: unlock touch");
				mIsTouchable = true;
			}
		}
		return mIsTouchable;
	}

	@Override
	public void closeSkb() {
		mSkbManager.askCloseSkb();
	}

	@Override
	public void openSkb(EditText editText,View nextView, Integer showKeyboardType) {
		mSkbManager.askOpenSkb(editText, nextView, showKeyboardType);

	}

	@Override
	public void openSkb(EditText editText,View nextView) {
		// Passing null leaves the keyboard type unspecified.
		mSkbManager.askOpenSkb(editText, nextView, null);

	}
}
