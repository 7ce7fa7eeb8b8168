/*
 * Base activity for the app's screens, sharing menu handling, key handling and replay of result
 * requests. onCreate caches the application object and onResume registers the activity as current
 * with it, so the cached reference must exist before any resume. Options-menu callbacks go to the
 * application's menu manager when one exists. Every dispatched key restarts the auto-reset timer.
 * Each startActivityForResult call stores a clone of its intent by request code, so
 * restartActivityForResult can launch it again.
 */
package jp.co.velralio.advop.simplefax.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import jp.co.velralio.advop.simplefax.application.Buzzer;
import jp.co.velralio.advop.simplefax.application.FaxStateMachine;
import jp.co.velralio.advop.simplefax.application.MenuManager;
import jp.co.velralio.advop.simplefax.application.SimpleFaxApplication;

abstract public class AbstractActivity extends FragmentActivity {
  private static final String TAG = "KF:AC:AbsAct";

  private SimpleFaxApplication mApplication;
  private boolean mIsValidMenu = false;
  /**
   * Holds the last intent sent for each request code. A later request with the same code replaces
   * the earlier entry.
   */
  private SparseArray<Intent> latestRequest = new SparseArray<Intent>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // 共通の初期処理
    mApplication = (SimpleFaxApplication) getApplication();

  }


  @Override
  protected void onResume() {
    // Whichever activity resumed last is the one the application treats as current, which changes
    // how back-key handling is routed.
    super.onResume();

    // Activityの切替を通知する(戻るキーの挙動を変更する)
    mApplication.setCurrentActivity(this);
  }


  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);

    boolean ret = false;
    MenuManager menuManager = mApplication.getMenuManager();

    // With no menu manager, false is returned whatever the superclass returned, so the menu is not
    // shown.
    if (menuManager != null) {
      ret = menuManager.onCreateOptionsMenu(menu);
    }
    return ret;
  }


  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);

    boolean ret = false;

    MenuManager menuManager = mApplication.getMenuManager();

    if (menuManager != null) {
      ret = menuManager.onPrepareOptionsMenu(menu);
    }
    return ret;
  }


  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean ret = false;

    MenuManager menuManager = mApplication.getMenuManager();

    if (menuManager != null) {
      ret = menuManager.onOptionsItemSelected(item);
    }

    // The framework handler runs only when there is no menu manager or the manager did not consume
    // the item.
    if (!ret) {
      ret = super.onOptionsItemSelected(item);
    }

    return ret;
  }


  /**
   * オプションメニューが閉じた時の処理
   */
  @Override
  public void onOptionsMenuClosed(Menu menu) {
    MenuManager menuManager = mApplication.getMenuManager();

    if (menuManager != null) {
      menuManager.onOptionsMenuClosed(menu);
    }

    super.onOptionsMenuClosed(menu);
  }

  /**
   * ユーザー操作ありを通知
   */
  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
      // Every key event, including key-ups and repeats, restarts the auto-reset timer.
      mApplication.getAutoResetTimer().startTimer();
      // The menu key forces the menu to be rebuilt, so onPrepareOptionsMenu sees the current
      // state.
      if (event.getKeyCode()==KeyEvent.KEYCODE_MENU) {
        ActivityCompat.invalidateOptionsMenu(this);
      }
      return super.dispatchKeyEvent(event);
  }

  @Override
  // バックキーを排除
  public void onBackPressed() {
    // Back never navigates here. It only sounds the buzzer with argument 1.
    Buzzer.play(1);
  }

  // MenuKey関連
  public void setVisibleOptionMenu(boolean visible) {
    if (getWindow() != null) {
      try {
        // The flag constant is read by reflection. If the field is missing or not accessible, the
        // method returns and the window flags stay as they were.
        int visiblymenuKey =
            WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY").getInt(null);
        if (visible) {
          getWindow().addFlags(visiblymenuKey);
        } else {
          getWindow().clearFlags(visiblymenuKey);
        }
      } catch (IllegalArgumentException e) {
        return;
      } catch (IllegalAccessException e) {
        return;
      } catch (NoSuchFieldException e) {
        return;
      }
    }
  }

  /**
   * MainActivity の状態遷移通知を受け取るため各Activityでoverride
   */
  public void onChangeAplState(FaxStateMachine.State newState, FaxStateMachine.State oldState) {
  }

  abstract public void updateOptionMenu();

  /**
   * startActivityForResult 発行箇所の履歴保存
   * 
   */
  @Override
  public void startActivityForResult(Intent intent, int requestCode) {
    Log.d(TAG, "startActivityForResult requestCode=" + requestCode);
    // The clone is stored rather than the caller's object, so later edits to the passed intent do
    // not change what is replayed.
    latestRequest.put(requestCode, (Intent) intent.clone());
    super.startActivityForResult(intent, requestCode); // 元処理はそのまま
  }


  /*
   * 指定した requestCode の startActivityForResult 再発動
   */
  public void restartActivityForResult(int requestCode) {
    Log.d(TAG, "restartActivityForResult requestCode=" + requestCode);
    Intent intent = latestRequest.get(requestCode);
    // Calling the superclass directly skips the override above, so the stored entry is not
    // replaced.
    super.startActivityForResult(intent, requestCode); // 元処理はそのまま
  }
}
