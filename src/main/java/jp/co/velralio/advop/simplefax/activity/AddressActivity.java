/*
 * Hosts the address-book screen, a tab-host fragment with an address tab and a direct-entry tab,
 * used to pick or type fax destinations. onCreate installs the fragment, a broadcast receiver that
 * lifts touch locks, and a system-event listener that forwards connection changes to the tab host.
 * onDestroy removes the receiver and listener, and when the last instance goes it also clears the
 * direct-entry data. OK, clear, stop, digit and symbol keys are routed to the direct tab, but any
 * dialog or popup blocks them. A static count tracks live instances, and touch can be locked with
 * a two-second fail-safe.
 */
package jp.co.velralio.advop.simplefax.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;

import jp.co.velralio.advop.simplefax.R;
import jp.co.velralio.advop.simplefax.application.Buzzer;
import jp.co.velralio.advop.simplefax.application.FaxStateMachine;
import jp.co.velralio.advop.simplefax.application.SimpleFaxApplication;
import jp.co.velralio.advop.simplefax.application.TaskManager;
import jp.co.velralio.advop.simplefax.fragment.AddressFromFaxDirectFragment;
import jp.co.velralio.advop.simplefax.fragment.AddressTabHostFragment;
import jp.co.velralio.advop.simplefax.resources.common.Message;
import jp.co.velralio.advop.simplefax.view.FaxViewCommon;
import jp.co.velralio.advop.simplefax.view.FaxViewDialog;
import jp.co.velralio.advop.simplefax.view.FaxViewFlowAddressHistory;
import jp.co.velralio.advop.simplefax.view.FaxViewFlowDestinationCtl;
import jp.co.velralio.advop.simplefax.view.FaxViewFlowFaxInputCircuit;
import jp.co.velralio.advop.simplefax.view.FaxViewFlowFaxInputTwice;
import jp.co.velralio.advop.ssdk.function.common.impl.SystemEventListener;

/**
 * アドレス帳からの入力を行うActivity
 * 
 */
public class AddressActivity extends AbstractActivity implements
    AddressOperationManagerInterface {
  /** ログ用TAG */
  private static final String TAG = "KF:AC:AddrAct";
  /** アドレス帳・フラグメントTAG */
  private static final String TAG_FRAGMENT_TAGHOST =
      "AddressTabHostFragment";


  /**
   * Set in onCreate from the application object. The base class keeps its own private copy.
   */
  private SimpleFaxApplication mApplication;
  /**
   * Holds the tab host created in onCreate, or null after the last instance is destroyed. Several
   * methods cast it straight to AddressTabHostFragment.
   */
  Fragment mCurrentFragment;


  /** 表示制御要求ブロードキャスト */
  public static final String TOUCHABLE_DISPLAY =
      "jp.co.velralio.advop.simplefax.activity.AdressActivity.touchableDisplay";
  /**
   * Registered in onCreate and unregistered on both exit paths of onDestroy.
   */
  private BroadcastReceiver mReceiver;
  /** アドレス帳Activity表示フラグ */
  private static int openCount = 0;


  /** Activity 遷移フラグ */
  private boolean bRestart = false;
  /** OkKeyPress通知フラグ */
  boolean bNotifyOkKeyPress = false;
  /** タッチ制御フラグ */
  private boolean mIsTouchable = true;
  /** タッチをロックした時刻 （ミリ秒） */

  private long mTouchLockTime = 0;
  /** fail safe */
  private boolean mFaleSafe = true;

  /**
   * Uptime in milliseconds after which a fail-safe lock lifts. A lock taken at 10,000 ms is
   * released by the first getIsTouchable check after 12,000 ms.
   */
  private static final long TOUCH_LOCK_TIMEOUT = 2000;

  /** SystemEvent Listiner */
  private SystemEventListener mSystemEventListener =
      new SystemEventListener() {
        // Handles only CONNECT_STATE. Its boolean extra STATE goes to the tab host, but only when
        // a fragment of that type is attached under TAG_FRAGMENT_TAGHOST.
        @Override
        public void onReceiveSystemEvent(SystemEvent event, Bundle extras) {
          switch(event) {
            case CONNECT_STATE:
              Log.i(TAG,"onReceiveSystemEvent:CONNECT_STATE");
              Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG_FRAGMENT_TAGHOST);
              if (fragment != null && fragment instanceof AddressTabHostFragment) {
                AddressTabHostFragment tabHost = (AddressTabHostFragment)fragment;
                tabHost.doNotifyChangeConnectState(extras.getBoolean("STATE"));
              }
              break;
            default:
              break;
          }
        }
      };


  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The count goes up before anything else, so it includes this instance. onDestroy lowers it
    // and uses the result to decide whether shared state is cleared.
    openCount++;
    FaxViewFlowDestinationCtl.getInstance();
    Log.i(TAG, "onCreate() openCount=" + openCount);
    super.onCreate(savedInstanceState);

    // アプリケーション
    mApplication = (SimpleFaxApplication) getApplication();

    // A fresh instance is never a restart. Only onRestart or setRestart turn the flag on.
    bRestart = false;

    enableTouchDisplay();

    // アドレス帳Activityを設定する。
    setContentView(R.layout.act_address);

    // アドレス帳画面拡張処理用 Boradcast
    IntentFilter filter = new IntentFilter();
    filter.addAction(TOUCHABLE_DISPLAY);
    mReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (TOUCHABLE_DISPLAY.equals(action)) {
          enableTouchDisplay();
        }
      }
    };
    // Any TOUCHABLE_DISPLAY broadcast received while this instance is registered lifts its touch
    // lock.
    registerReceiver(mReceiver, filter);

    // システムイベントのリスナーを登録
    mApplication.getSystemEventReceiver().addEventListener(
        mSystemEventListener);

    // The activity passes itself as the operation manager, which the fragment uses to call back
    // notifyOkKeyPress, notifyYesKeyPressed and the other interface methods.
    mCurrentFragment = new AddressTabHostFragment(this);

    FragmentTransaction ft =
        getSupportFragmentManager().beginTransaction();

    // Outside FASTBOOT the fragment enters with a custom animation. During FASTBOOT the activity
    // transition animation is turned off instead.
    if (!FaxStateMachine.State.FASTBOOT.equals(mApplication
        .getStateMachine().getAplState())) {
      ft.setCustomAnimations(R.anim.no_animation,
          R.anim.slide_open_exit);
    } else {
      overridePendingTransition(0, 0);
    }
    // The tag lets the system-event listener and notifyChangeOfSelectedCaption find this fragment
    // later.
    ft.replace(R.id.container_address, mCurrentFragment,
        TAG_FRAGMENT_TAGHOST);
    ft.commit();
  }


  @Override
  public void onStart() {
    Log.i(TAG, "onStart()");

    // 親処理コール
    super.onStart();
  }


  @Override
  public void onResume() {
    Log.i(TAG, "onResume()");

    // 親処理コール
    super.onResume();
    mApplication.setBackFromLegacyAcvitityName(this.getClass().getName());

    // Touch is re-enabled on every resume, so a lock left from an earlier visit never carries
    // over.
    enableTouchDisplay();


    boolean isReFront = false;

    // 前面に表示されていない場合
    if (!mApplication.chkApliStatus(SimpleFaxApplication.APLI_STATE_FRONT)) {
      Log.i(TAG,"SimpleFax is Top");
      mApplication
          .setApliStatus(SimpleFaxApplication.APLI_STATE_FRONT, true);
      isReFront = true;

      // 前面に表示された

      // 前面通知を送信
      mApplication.notifyAppStart();

      // 設定アプリの開始・終了通知を設定
      mApplication.sendNotifyLaunch();

      // フォアグランドアクティビティタスク起動
      if (!FaxStateMachine.State.INITIAL.equals(mApplication.getStateMachine()
          .getAplState()) && 
              mApplication.getSystemEventReceiver()
          .getConnectState()) {
        // The foreground task starts only when the state machine has left INITIAL and the
        // connection state reports connected.
        mApplication.execForegroundAppTask();
      }

      // パワーモード移行要求
      mApplication.getSystemEventReceiver().reqPowerModeAct();
    }

    mApplication.setNotifyLaunchFlag(true);

    // エラー情報のロック
    synchronized (MainActivity.errorInfoLock) {
      // Holding MainActivity.errorInfoLock keeps this message handling from interleaving with
      // other code that holds the same lock. The coming-to-front case and the re-display request
      // are handled as two separate branches.
      if (isReFront) { // 前面化の契機で処理する項目はここに入れてください。
        // ブロードキャストを受け取っていた場合
        if (mApplication.getCurrentImportantMessage() != null) {
          Log.i(TAG,"Fax message dialog show by apli front");

          // Slot 2 of the message list holds the fax message. Reading it assumes the list has at
          // least three slots.
          Message[] list = mApplication.getMessageList();

          if (list != null
              && list[2] != null) {

            Message messageFaxData =
                list[2];

            mApplication.checkDialogDisp(messageFaxData,
                messageFaxData.getState());
          }
        }
        // ステータス表示は常に出す
        mApplication.checkStatusDisp();
        
        // ブロードキャストからメッセージ再送要求があった場合
      } else if ("ON".equals(mApplication
          .getApliAction(SimpleFaxApplication.FAX_MODE_ACTION_RE_DISPLAY))) {
        
        // A re-display request is acted on only when no important message is current. Otherwise
        // nothing is shown here.
        if (mApplication.getCurrentImportantMessage() == null) {
          Log.i(TAG,"Fax message dialog show by action");

          mApplication.checkImportantMessage(mApplication
              .getReDisplayMessage());

          // A new three-slot list is built with the message in slot 2, the same slot the
          // coming-to-front branch reads.
          Message[] list = new Message[3];
          list[2] =
              mApplication.getReDisplayMessage();
          mApplication.setMessageList(list);

          // The message is shown with FAX_APP_STATE. Afterwards the pending message is cleared, so
          // a later resume does not show it again.
          mApplication.checkDialogDisp(
              mApplication.getReDisplayMessage(),
              SimpleFaxApplication.FAX_APP_STATE);
          // 再表示の準備の処理を終了
          mApplication.setReDisplayMessage(null);
          // ステータス表示は常に出す
          mApplication.checkStatusDisp();
        }
      }
    }
  }


  @Override
  public void onRestart() {
    Log.i(TAG, "onRestart()");

    // 親処理コール
    super.onRestart();

    // Only a stop-then-start of this same instance sets the flag.
    bRestart = true;
  }


  /**
   * Activity 再起動フラグ getter
   * 
   * @return true リスタート、false リスタートではない
   */
  public boolean getRestart() {
    Log.i(TAG, "getRestart() bRestart:" + bRestart);

    return bRestart;
  }


  /**
   * Activity 再起動フラグ setter
   * 
   * @param bFlg true リスタート、false リスタートではない
   */
  public void setRestart(boolean bFlg) {
    Log.i(TAG, "setRestart() bFlg:" + bFlg);

    bRestart = bFlg;
  }


  @Override
  public void onPause() {
    Log.i(TAG, "onPause()");

    // 親処理コール
    super.onPause();

    // アドレス帳のタスクをキャンセル
    if (mCurrentFragment != null) {
      // Every pause cancels the tab host's pending entry-list load.
      AddressTabHostFragment frg =
          (AddressTabHostFragment) mCurrentFragment;
      frg.cancelGetEntryListTask();
    }
    
    // 前面に表示されていたが他の前面アプリに被さった場合
    if (mApplication.chkApliStatus(SimpleFaxApplication.APLI_STATE_FRONT) &&
        !TaskManager.getInstance().checkFront(getPackageName(), true)) {
      
      // This runs only when the app was marked front and the task manager reports another package
      // on top. It undoes what onResume did on coming to front and resets the function-key shift
      // mode.
      Log.i(TAG,"SimpleFax is not Top");
      // 前面に表示されていた アプリ終了処理等
      mApplication.notifyAppEnd();

      // フラグをリセット
      mApplication.setApliStatus(
          SimpleFaxApplication.APLI_STATE_FRONT, false);

      // フォアグランドアクティビティタスクキャンセル
      mApplication.cancelForegroundAppTask();

      // UI制御サービス情報通知立ち上がり OFF
      mApplication.getDispInfo().request(false);

      // 認証デバイス停止通知
      mApplication.getAuthDeviceDispInfo().requestPost(false);

      // 前面に表示されない時は機能キーを解除にする。
      mApplication.getStateMachine().getMainActivity()
          .resetFcncShiftModeClear();
    }

  }


  /**
   * openCount getterメソッド
   * 
   * @return openCount
   */
  public int getOpenCount() {
    Log.i(TAG, "getOpenCount() openCount=" + openCount);

    return openCount;
  }


  /**
   * bNotifyOkKeyPress getterメソッド
   * 
   * @return bNotifyOkKeyPress
   */
  public boolean isOkKeyPressed() {
    Log.i(TAG, "isbNotifyOkKeyPress() bNotifyOkKeyPress="
        + bNotifyOkKeyPress);
    return bNotifyOkKeyPress;
  }


  @Override
  public void onDestroy() {
    // The count is lowered first. If it is still above zero, another instance is alive, so only
    // this instance's receiver and listener are removed and the shared state is kept.
    openCount--;
    Log.i(TAG, "onDestroy openCount=" + openCount);

    // 親処理コール
    super.onDestroy();

    if (openCount > 0) {
      Log.i(TAG, "onDestroy exit;");
      unregisterReceiver(mReceiver);
      // システムイベントのリスナーを削除
      mApplication.getSystemEventReceiver().removeEventListener(
          mSystemEventListener);
      return;
    }

    // From here the code runs only for the last instance. It clears the status mask for main_add
    // and discards the direct tab's entered data.
    FaxViewCommon ctl_common = FaxViewCommon.getInstance();
    ctl_common.setFaxStatusMask(false, R.id.main_add);

    // インスタンス保持変数のクリア
    if (mCurrentFragment != null) {
      AddressTabHostFragment.AddressTabViewInfo obj =
          ((AddressTabHostFragment) mCurrentFragment)
              .getAddressTabViewInfo("TAB_DIRECT");
      if (obj != null) {
        Fragment data = obj.getFragment();
        if (data != null) {
          ((AddressFromFaxDirectFragment) data).clearData();
        }
      }
    }

    FaxViewFlowDestinationCtl.getInstance();
    mCurrentFragment = null;
    bNotifyOkKeyPress = false;
    unregisterReceiver(mReceiver);
    // システムイベントのリスナーを削除
    mApplication.getSystemEventReceiver().removeEventListener(
        mSystemEventListener);
  }


  /**
   * Activity 再度開始されたときに呼び出される。
   */
  public void reStartActivity() {
    Log.i(TAG, "reStartActivity ");

    // Finishes this instance, marks it as restarting, and launches a new instance. The new
    // instance starts with its own flag false in onCreate.
    finish();
    setRestart(true);
    Intent intent = new Intent(this, AddressActivity.class);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(intent);
  }


  @Override
  public void onStop() {
    Log.i(TAG, "onStop");

    // 親処理コール
    super.onStop();
  }


  /**
   * アドレス帳Fragmentに選択されたアドレス帳を全削除するの通知
   */
  @Override
  public void notifyChangeOfSelectedCaption() {
    Log.i(TAG, "notifyChangeOfSelectedCaption() bRestart="
        + bRestart);
    // アドレス帳画面の削除処理
    Fragment fragment =
        getSupportFragmentManager().findFragmentByTag(
            TAG_FRAGMENT_TAGHOST);

    if (fragment != null) {
      if (fragment instanceof AddressTabHostFragment) {
        AddressTabHostFragment tabHost =
            (AddressTabHostFragment) fragment;
        tabHost.doNotifyChangeOfSelectedCaption();
      }
    }
  }


  /**
   * アドレス帳Fragmentに[OKキー]を押されたことを通知する
   */
  @Override
  public void notifyOkKeyPress() {
    notifyOkKeyPress(true);
  }


  /**
   * アドレス帳Fragmentに[OKキー]を押されたことを通知する
   * 
   * @param isBuzzer
   */
  private void notifyOkKeyPress(boolean isBuzzer) {
    Log.i(TAG, "notifyOkKeyPress() ");

    // The flag blocks re-entry: while one OK press is handled, later ones return at once. It is
    // reset only when handling aborts. After a successful run it stays true until the last
    // instance is destroyed.
    if (bNotifyOkKeyPress) {
      Log.i(TAG, "notifyOkKeyPress() now excuting.");
      return;
    }
    bNotifyOkKeyPress = true;
    AddressTabHostFragment frg = (AddressTabHostFragment) mCurrentFragment;
    if (frg == null) {
      Log.e(TAG, "notifyOkKeyPress() AddressTabHostFragment null");
      bNotifyOkKeyPress = false;
      return;
    }
    // The options-menu path passes false, so no buzzer sounds there.
    if (isBuzzer){
      Buzzer.onBuzzer(0);
    }

    AddressTabHostFragment.AddressTabViewInfo objDirectTab =
        frg.getAddressTabViewInfo("TAB_DIRECT");
    boolean isModyfyDirect = false;
    AddressFromFaxDirectFragment direct = null;
    if (objDirectTab != null) {
      Fragment data = objDirectTab.getFragment();
      if (data != null) {
        direct = (AddressFromFaxDirectFragment) data;
        // A non-empty direct entry must save before the screen closes; a failed save clears the
        // guard and keeps the screen open. An empty entry counts as changed only if the fragment
        // reports a modification.
        boolean isEmpty = direct.isEmpty();
        if (!isEmpty) {
          boolean bret = direct.saveData();
          if (!bret) {
            bNotifyOkKeyPress = false;
            return;
          }
          isModyfyDirect = true;
        } else {
          isModyfyDirect = direct.isModyfy();
        }
      } else {
        Log.i(TAG,"notifyOkKeyPress() AddressFromFaxDirectFragment is null!");
      }
    } else {
      Log.i(TAG,"notifyOkKeyPress() objDirectTab is null!");
    }
    // When the direct destination changed, it is read back into the fragment before the screen
    // finishes.
    if (isModyfyDirect) {
      // ダイレクトアドレスを再表示
      direct.readDestination();
    }
    finish();

    FaxViewFlowDestinationCtl.getInstance();
    FaxViewCommon ctl_common = FaxViewCommon.getInstance();
    ctl_common.setFaxStatusMask(false, R.id.main_add);
  }


  private boolean executeKeyEvent(KeyEvent keyEvent) {
    // Auto-repeated key-downs are ignored, except for the delete key, so holding delete keeps
    // erasing.
    if (keyEvent.getRepeatCount() > 0
        && keyEvent.getKeyCode() != KeyEvent.KEYCODE_DEL) {
      // not process
      return false;
    }

    FaxViewDialog fax_view_dialog = FaxViewDialog.getInstance();
    // An open dialog, circuit popup, history popup or twice-input dialog takes the key. It is left
    // unhandled here.
    if (fax_view_dialog.isDialog()) { // if dialog shown
      return false;
    }
    FaxViewFlowFaxInputCircuit mCircuit =
        FaxViewFlowFaxInputCircuit.getInstance();
    if (mCircuit.isPopupWindow()) {
      // PopupWindow表示中（ファックス回線）の場合
      return false;
    }
    FaxViewFlowAddressHistory mHistory =
        FaxViewFlowAddressHistory.getInstance();
    if (mHistory.isPopupWindow()) {
      // PopupWindow表示中（送信履歴）の場合
      return false;
    }

    FaxViewFlowFaxInputTwice inputTwice =
        FaxViewFlowFaxInputTwice.getInstance();
    if (inputTwice.isPopupDialog()) {
      // ダイアログ表示中（ファックス番号二度打ち）の場合
      return false;
    }
    // PopupWindowが表示されていない場合
    if (mCurrentFragment instanceof AddressTabHostFragment) {
      AddressTabHostFragment tabhost =
          (AddressTabHostFragment) mCurrentFragment;
      String tagname = tabhost.getCurrentTagName();
      if ("TAB_DIRECT".equals(tagname)) {
        // ダイレクトタブの場合
        AddressTabHostFragment.AddressTabViewInfo objDirectTab =
            tabhost.getAddressTabViewInfo("TAB_DIRECT");
        if (objDirectTab != null) {
          Fragment data = objDirectTab.getFragment();
          if (data instanceof AddressFromFaxDirectFragment) {
            AddressFromFaxDirectFragment direct =
                (AddressFromFaxDirectFragment) data;
            // ダイレクトタブにキー入力を引き渡し
            direct.dispatchKeyEvent(keyEvent);
          }
        }
        // 処理済みにする
        return true;
      }
    }

    return false;
  }


  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    mApplication.getAutoResetTimer().startTimer();
    boolean isProcessed = false;
    // 各キー処理

    if (event.getAction() == KeyEvent.ACTION_DOWN) {
      // These keys are marked processed whatever executeKeyEvent returns, so their key-downs never
      // reach the framework.
      switch (event.getKeyCode()) {
        // OKキー
        case KeyEvent.KEYCODE_ENTER:
        // クリア・中断キー
        case KeyEvent.KEYCODE_DEL:
        case KeyEvent.KEYCODE_BREAK:
        case KeyEvent.KEYCODE_NUMPAD_ENTER:
          executeKeyEvent(event);
          isProcessed = true;
          break;

        // MENUキー
        case KeyEvent.KEYCODE_MENU:
          // While a message shows, the menu key is consumed with buzzer 1. Otherwise buzzer 0
          // sounds and the key passes on to the base class, which rebuilds the menu.
          if (isShowMessage()) {
            Buzzer.onBuzzer(1);
            isProcessed = true;
          } else {
            Buzzer.onBuzzer(0);
          }
          break;
        default:
          int ch = event.getUnicodeChar();

          // 数字キー、記号キー
          if ("0123456789*#-.+".indexOf(ch) != -1) {
            executeKeyEvent(event);
            isProcessed = true;
          }
      }
    }
    // Unhandled navigation and editing keys are swallowed here. This also covers the key-up events
    // for ENTER and NUMPAD_ENTER, which the first switch skips.
    if (!isProcessed) {
      // 以下のキーは処理済みとして破棄する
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
          isProcessed = true;
          break;
        default:
          break;
      }
    }

    if (!isProcessed) {
      isProcessed = super.dispatchKeyEvent(event);
    }

    return isProcessed;
  }


  /**
   * バックキーが押下された
   * 
   * @see android.app.Activity#onBackPressed()
   */
  @Override
  public void onBackPressed() {
    // Back does something only when the configuration enables it and dispatchBackKey closed a
    // popup. In every other case the buzzer sounds with argument 1.
    if (!mApplication.getConfigurationDataHolder().getEnableBackKey()
        || !dispatchBackKey()) {
      Buzzer.onBuzzer(1);
    }
  }


  /**
   * 「戻る」処理
   * 
   * @return true 処理した
   */
  private boolean dispatchBackKey() {
    boolean isProcessed = false;
    // 各キー処理
    FaxViewDialog fax_view_dialog = FaxViewDialog.getInstance();
    if (fax_view_dialog.isDialog()) { // if dialog shown
      return false;
    }
    // PopupWindow表示中（ファックス回線・送信履歴）の場合
    FaxViewFlowFaxInputCircuit mCircuit =
        FaxViewFlowFaxInputCircuit.getInstance();
    // The fax-circuit popup stays open and false is returned, so onBackPressed sounds the buzzer.
    if (mCircuit.isPopupWindow()) {
      return isProcessed;
    }
    FaxViewFlowAddressHistory mHistory =
        FaxViewFlowAddressHistory.getInstance();
    if (mHistory.isPopupWindow()) {
      Buzzer.onBuzzer(0);
      mHistory.onClose();
      isProcessed = true;
    } else {
      FaxViewFlowFaxInputTwice inputTwice = FaxViewFlowFaxInputTwice.getInstance();
      // The twice-input popup window is closed only when its confirmation dialog is not showing.
      if (!inputTwice.isPopupDialog() && inputTwice.isPopupWindow()) {
        // PopupWindow表示中（ファックス番号二度打ち）の場合
        Buzzer.onBuzzer(0);
        inputTwice.onClose();
        isProcessed = true;
      }
    }

    return isProcessed;
  }


  /**
   * ダイレクトアドレス管理画面からアドレス帳選択画面への移動を要求された
   * 
   * @param tabChange true：タブを切り替える
   */
  @Override
  public void notifyYesKeyPressed(boolean tabChange) {
    if (tabChange) {
      // Moves back to the address tab. This relies on mCurrentFragment being the tab host.
      AddressTabHostFragment tabhost =
          (AddressTabHostFragment) mCurrentFragment;
      tabhost
          .setCurrentTabByTag("TAB_ADDRESS");
    }
  }


  /**
   * アドレス帳選択画面からダイレクトアドレス管理画面への移動を要求された
   * 
   * @param tabChange true：タブを切り替える
   */
  @Override
  public void notifyNoKeyPressed(boolean tabChange) {
    if (tabChange) {
      AddressTabHostFragment tabhost =
          (AddressTabHostFragment) mCurrentFragment;
      tabhost.setCurrentTabByTag("TAB_DIRECT");
    }
  }


  /**
   * タッチイベント ディスパッチ
   * 
   * @param event タッチイベント
   * @return bool
   */
  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    boolean ret = true;

    // ACTION_MASK strips the pointer-index bits, so multi-touch actions compare as their base
    // action.
    int action = event.getAction() & MotionEvent.ACTION_MASK;
    // While touch is locked, every event except UP is consumed and dropped. UP becomes CANCEL, so
    // views that saw an earlier DOWN reset their pressed state.
    if (!getIsTouchable()) {
      // タッチ禁止中はUP以外を破棄し、UPはキャンセルに変換する
      if (action != MotionEvent.ACTION_UP) {
        return ret;
      }
      action = MotionEvent.ACTION_CANCEL;
      event.setAction(action);
    }

    // Only DOWN, UP and MOVE restart the timer. A converted CANCEL does not.
    switch (event.getAction() & MotionEvent.ACTION_MASK) {
      case MotionEvent.ACTION_DOWN:
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_MOVE:
          mApplication.getAutoResetTimer().startTimer();
          break;

      default:
          break;
    }

    ret = super.dispatchTouchEvent(event);

    return ret;
  }


  /**
   * アドレス帳が使用可能かの判定
   * 
   * @param addressName アドレス帳
   * @return true：使用可能 false：使用不可
   */
  public boolean isAddressBookEnable(String addressName) {
    // Checks only for null. Any non-null name, including an empty one, counts as usable.
    return (addressName != null);
  }


  public boolean getIsTouchable() {
    // With the fail-safe on, a lock older than TOUCH_LOCK_TIMEOUT is lifted on the next check.
    // With it off, the lock lasts until enableTouchDisplay is called.
    if (mFaleSafe && !mIsTouchable) {
      long nowTime = SystemClock.uptimeMillis();
      if (nowTime > (mTouchLockTime + TOUCH_LOCK_TIMEOUT)) {
        Log.i(TAG, "Fail safe: unlock touch");
        mIsTouchable = true;
      }
    }
    return mIsTouchable;
  }


  public void disableTouchDisplay() {
    // The no-argument form always turns the fail-safe on.
    mFaleSafe = true;
    mIsTouchable = false;
    mTouchLockTime = SystemClock.uptimeMillis();
  }


  public void disableTouchDisplay(boolean faleSafe) {
    // Passing false makes the lock last until enableTouchDisplay, whether called directly, from
    // onResume, or from the broadcast.
    mFaleSafe = faleSafe;
    mIsTouchable = false;
    mTouchLockTime = SystemClock.uptimeMillis();
  }


  public void enableTouchDisplay() {
    mIsTouchable = true;
    mTouchLockTime = 0;
  }


  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    Log.i(TAG, "onConfigurationChanged()");

    // Any configuration change closes the screen rather than rebuilding it.
    finish();
  }


  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean ret = false;
    FaxViewFlowFaxInputCircuit circuit =
        FaxViewFlowFaxInputCircuit.getInstance();
    // Open popups are confirmed or closed first, then OK handling runs without the buzzer. The
    // superclass is consulted only if that handling reached finish; a failed save or an OK already
    // in progress returns false.
    if (circuit.isPopupWindow()) {
      circuit.performOkay();
    }
    FaxViewFlowAddressHistory history = FaxViewFlowAddressHistory.getInstance();
    if (history.isPopupWindow()) {
      history.onClose();
    }
    notifyOkKeyPress(false);
    if (this.isFinishing()) {
      ret = super.onOptionsItemSelected(item);
    }
    return ret;
  }


  /**
   * アドレス帳Activityにメッセージ画面が表示されているかを確認する
   * 
   * @return true - アドレス帳Activityにメッセージ画面が表示されている <br>
   *         false - アドレス帳Activityにメッセージ画面が表示されていない
   */
  private boolean isShowMessage() {
    // A message counts as showing when the twice-input popup window is open, or otherwise when the
    // dialog singleton reports a dialog.
    boolean ret = true;
    FaxViewFlowFaxInputTwice inputTwice = FaxViewFlowFaxInputTwice.getInstance();
    if (!inputTwice.isPopupWindow()) {
      FaxViewDialog fax_view_dialog = FaxViewDialog.getInstance();
      if (fax_view_dialog.isDialog()) { // if dialog shown
        Log.i(TAG, "Displaying alert dialog");
      } else {
        ret = false;
      }
    }
    return ret;
  }


  /**
   * 削除・中断キーボタンの状態更新
   */
  @Override
  public void updateOptionMenu() {
        // The menu key is hidden and any open menu is closed while a message shows or during
        // fastboot. Otherwise the menu key is made visible.
        if (this.isShowMessage() || mApplication.getJobSettingHolder().isFastboot()) {
            setVisibleOptionMenu(false);
            closeOptionsMenu();
        } else {
            setVisibleOptionMenu(true);
        }
    }
}
