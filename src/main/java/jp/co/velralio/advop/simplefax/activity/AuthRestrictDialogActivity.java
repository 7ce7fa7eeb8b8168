/*
 * Shows a modal dialog for the fax app's authentication and usage-restriction flow. The message id
 * in the launching intent chooses its text and up to three buttons, and can add a masked user-code
 * field or a second, slid-in page listing restriction devices. onCreate decides whether to show at
 * all, from the shared AuthSettingDataHolder flags and any instance already registered with the
 * application. actSetDialogContents then wires each button to an inner listener. Most listeners
 * clear the dialog's application status and registration, store the chosen device or code in the
 * holder, and hand control back through authRestrictFaxFunc.
 */
package jp.co.velralio.advop.simplefax.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import jp.co.velralio.advop.simpleapp.common.SkbManager;
import jp.co.velralio.advop.simplefax.R;
import jp.co.velralio.advop.simplefax.application.AuthSettingDataHolder;
import jp.co.velralio.advop.simplefax.application.Buzzer;
import jp.co.velralio.advop.simplefax.application.FaxStateMachine;
import jp.co.velralio.advop.simplefax.application.SimpleFaxApplication;
import jp.co.velralio.advop.simplefax.application.TaskManager;
import jp.co.velralio.advop.simplefax.resources.common.RestrictDeviceSettingData;
import jp.co.velralio.advop.ssdk.function.common.impl.AutoResetTimer;

public class AuthRestrictDialogActivity extends Activity implements View.OnClickListener {

    public static final String TAG = "KF:AC:AuthRstDlgAct";
    /**
     * Key under which the application registers the live instance through setDialogActivity and
     * getDialogActivity. A new instance uses it in onCreate to find an earlier one, and every
     * closing path sets it back to null.
     */
    public static final String ACTIVITY_NAME = AuthRestrictDialogActivity.class.getName();

    /**
     * Outer-instance reference that the inner listener classes pass to authRestrictFaxFunc, so the
     * main activity learns which dialog asked.
     */
    private final AuthRestrictDialogActivity mActivity = this;
    /**
     * Result intent reused only by RestrictDeviceSelect; the user-code and cancel listeners each
     * build a fresh intent instead.
     */
    private Intent mRetIntent = new Intent();

    private SimpleFaxApplication mFaxApplication;
    private FaxStateMachine mFaxStateMachine;
    private AuthSettingDataHolder mAuthSettingDataHolder;

    /* ソフトキーボード管理 */
    private SkbManager mSkbManager;
    /**
     * These four ids are reset to null in onCreate and are read only by the log lines in onClick.
     */
    private String mCurrentMessageId = null;
    private String mCurrentActionLeft = null;
    private String mCurrentActionCenter = null;
    private String mCurrentActionRight = null;
    /**
     * While false, onClick sounds the buzzer for the left and center button ids; onCreate resets
     * it to false.
     */
    private boolean mActionSend = false;
    /**
     * When true, onClick only logs and ignores the button; onCreate and onDestroy both reset it to
     * false.
     */
    private boolean mFinished = false;

    /**
     * Edit field, base image and clear button are created only by showUserCode, so they stay null
     * on every other screen; onPause, ClearEditText and AuthUserCode check mEditText for null
     * first.
     */
    private EditText mEditText = null;
    private ImageView mEditBase = null;
    private Button mButtonEditText = null;

    /* View-Botton用 */
    private Button mButtonLeft;
    private Button mButtonCenter;
    private Button mButtonRight;

    /**
     * Code taken from the field when the start button is pressed. It is set to null by the clear
     * button and when the app leaves the front, and CloseActivityWithAuthRestriction passes it to
     * the holder even when null.
     */
    private String mUserCode = null;
    /**
     * Id from the "message_id" extra. It picks the dialog contents and is exposed through
     * getMessageId so a later instance can compare against it.
     */
    private String mMessageId;

    /**
     * Created by showRestrictDevice, so it stays null unless the device-select message was shown;
     * SetSelectRestrictDevice checks it before updating.
     */
    private TextView mDeviceName = null;
    private TextView mDevListTitle;
    /**
     * Resource name of the first entry in display order, set when the device list is built.
     */
    private String mTopDeviceName;
    /**
     * Current choice in the device list. The adapter and click handler compare entries to it by
     * reference, not equals, and it stays null when the list is empty.
     */
    private RestrictDeviceSettingData mSelectData = null;

    /**
     * Limit enforced only on the "msg_scn_input_user_code_func" screen; its watcher reverts any
     * edit that makes the text longer than this.
     */
    private static final int USERCODE_MAXLENGTH = 8;

    /**
     * Insertion-ordered map from restriction device name to label string id, filled by
     * createRestrictDeviceIdMap. The list shown on screen takes its order from
     * getRestrictDeviceLabelList, not from this map.
     */
    private LinkedHashMap<String, Integer> mRestrictDeviceIdMap = new LinkedHashMap<String, Integer>();

    // ResultCodeを指定しないインテント
    public static final int REQUEST_CODE_DIALOG = 4000;
    public static final int REQUEST_CODE_FINISH_APP = 4100;
    // ResultCodeを指定するインテント
    public static final int REQUEST_CODE_AUTH_DIALOG = 4200;
    public static final int REQUEST_CODE_DEVICE_SELECT_DIALOG = 4300;
    public static final int REQUEST_CODE_USERCODE_INCORRECT_DIALOG = 4400;

    /**
     * KEY_DEVICE_ARRAY and KEY_AUTH_CHECKING are read from the launching intent;
     * KEY_SELECTED_DEVICE and KEY_USERCODE are written into the result intent.
     */
    public static final String KEY_DEVICE_ARRAY = "device_array";
    public static final String KEY_SELECTED_DEVICE = "selected_device";
    public static final String KEY_USERCODE = "usercode";
    public static final String KEY_AUTH_CHECKING = "auth_checking";

    /**
     * Device names from the intent; may be null, and entries after the first null element are
     * ignored.
     */
    private String[] mRestrictDeviceArray;

    /**
     * Cancelled, without interrupting, in onDestroy when non-null.
     */
    private AsyncTask<Void, Void, Void> mNoticeWaitTask = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate()");
        super.onCreate(savedInstanceState);

        // The keyboard manager wraps the input method service, and the window starts with the soft
        // keyboard hidden; it opens only when the user touches the code field.
        mSkbManager = new SkbManager(getSystemService(Context.INPUT_METHOD_SERVICE));
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        mFaxApplication = (SimpleFaxApplication) this.getApplication();
        mFaxStateMachine = mFaxApplication.getStateMachine();

        mAuthSettingDataHolder = mFaxApplication.getAuthSettingDataHolder();

        boolean authChecking;
        // A null intent is treated like an intent with no extras: no message id, no device array,
        // auth_checking false.
        mIntent = getIntent();
        if (mIntent == null) {
            mMessageId = null;
            mRestrictDeviceArray = null;
            authChecking = false;
        } else {
            mMessageId = mIntent.getStringExtra("message_id");
            mRestrictDeviceArray = mIntent.getStringArrayExtra(KEY_DEVICE_ARRAY);
            authChecking = mIntent.getBooleanExtra(KEY_AUTH_CHECKING, false);
        }

        // Whatever instance is currently registered under ACTIVITY_NAME; it may still be alive
        // behind this new one.
        AuthRestrictDialogActivity prevAct = (AuthRestrictDialogActivity)
                                    mFaxApplication.getDialogActivity(ACTIVITY_NAME);

        // A second auth dialog is suppressed: if the registered instance and the new one both
        // carry ids from AUTH_RESTRICT_MESSAGE and the caller did not set auth_checking, the new
        // one finishes and the old one stays registered. Example: old shows
        // "msg_scn_set_key_card", new asks for "msg_scn_input_user_code" with auth_checking false,
        // so the new one finishes at once. A null id never matches, so the check is skipped.
        if (prevAct != null
            && AUTH_RESTRICT_MESSAGE.contains(prevAct.getMessageId())
            && AUTH_RESTRICT_MESSAGE.contains(mMessageId)
            && (authChecking == false)) {
            Log.i(TAG, "finish at onCreate because dual display");
            finish();
        } else {
            // Replaces any earlier registration, so from here on onDestroy of the older instance
            // no longer clears it.
            mFaxApplication.setDialogActivity(ACTIVITY_NAME, this);

            /* SimpleFaxがTopになければフラグを落とす */
            if (mFaxApplication.chkApliStatus(SimpleFaxApplication.APLI_STATE_FRONT) == false) {
                // Clearing isAuthChecked forces the check below into the finishing branch, so the
                // dialog never builds while the app is not in front.
                Log.i(TAG, "reset isAuthChecked flag because SimpleFax is not Top");
                mAuthSettingDataHolder.isAuthChecked = false;
            }

            // Content is built only when the holder says authentication was checked and a message
            // id was given; otherwise the dialog cleans up its status and registration and closes
            // without a result.
            if (mAuthSettingDataHolder.isAuthChecked && (mMessageId != null)) {
                if (mRestrictDeviceArray != null) {
                    // The map must exist before actCreateViewRestrictDeviceList, which derives the
                    // list entries and initial selection from it.
                    createRestrictDeviceIdMap(mRestrictDeviceArray);
                }
                // dialog_main must be set before actCreateViewSettings looks up the flipper inside
                // it.
                setContentView(R.layout.dialog_main);

                // Reset in case this instance object is reused, so stale ids or flags do not leak
                // into onClick.
                mCurrentMessageId = null;
                mCurrentActionLeft = null;
                mCurrentActionCenter = null;
                mCurrentActionRight = null;
                mActionSend = false;
                mFinished = false;
                /* Button用のアニメーションを読み込む */
                if (mAlphaAnimeDisabled == null) {
                    // The two alpha animations are loaded once and applied to the start button
                    // when it switches between disabled and enabled.
                    mAlphaAnimeDisabled = AnimationUtils.loadAnimation(
                                    this, R.anim.alpha_animation_disabled);
                }
                if (mAlphaAnimeNormal == null) {
                    mAlphaAnimeNormal = AnimationUtils.loadAnimation(
                                    this, R.anim.alpha_animation_normal);
                }
                // Order matters: the buttons must exist before actSetDialogContents sets them, and
                // the device page is added only when the map is non-empty. The device-select
                // message uses mSelectData, mButtonPrevious and mDevListTitle from that page.
                actCreateViewSettings();
                if (mRestrictDeviceIdMap.size() != 0) {
                    actCreateViewRestrictDeviceList();
                }
                actSetDialogContents(mMessageId);
            } else {
                Log.i(TAG, "finish at onCreate");

                /* 画面描画済みフラグを落とす */
                mAuthSettingDataHolder.isAuthViewShow = false;
                // Clearing status and registration before finishing keeps a later instance's
                // duplicate check from seeing this one.
                mFaxApplication.setApliStatus(SimpleFaxApplication.APLI_STATE_ASYNC_DIALOG_AUTHRESTRICT, false);
                mFaxApplication.setDialogActivity(ACTIVITY_NAME, null);
                finish();
            }
        }
    }

    private Intent mIntent;
    /**
     * Holds the main page at index 0 and, when devices were passed, the device list page at index
     * 1.
     */
    private ViewFlipper mFlipper;
    private LayoutInflater mInflater;
    private FrameLayout mButtonPrevious;
    private Button mButtonOk;
    private View mFirstView, mNextView;
    private Animation mAnimRightIn;
    private Animation mAnimRightOut;
    private Animation mAnimLeftIn;
    private Animation mAnimLeftOut;
    private RestrictDeviceAdapter mAdapter;
    private Animation mAlphaAnimeDisabled;
    private Animation mAlphaAnimeNormal;

    /**
     * Inflates the main page into the flipper and hides all three buttons; actSetDialogContents
     * later makes visible only those it configures through actSetButton.
     */
    private void actCreateViewSettings() {
        mFlipper = (ViewFlipper) findViewById(R.id.flipper_dialog);
        mInflater = LayoutInflater.from(this);
        mFirstView = mInflater.inflate(R.layout.dialog_auth_restrict_main, null, false);
        mFlipper.addView(mFirstView);

        mButtonLeft = (Button) mFirstView.findViewById(R.id.button_left);
        mButtonLeft.setVisibility(View.INVISIBLE);
        mButtonCenter = (Button) mFirstView.findViewById(R.id.button_center);
        mButtonCenter.setVisibility(View.INVISIBLE);
        mButtonRight = (Button) mFirstView.findViewById(R.id.button_right);
        mButtonRight.setVisibility(View.INVISIBLE);
    }

    /**
     * Builds the second flipper page. It has a back arrow (mButtonPrevious), a hidden OK button, a
     * title, and a single-choice list of restriction devices, plus the four slide animations used
     * to move between pages.
     */
    private void actCreateViewRestrictDeviceList() {
        /*
         * Layoutの設定
         */
        mNextView = LayoutInflater.from(this).inflate(R.layout.dialog_device_list, null, false);
        mFlipper.addView(mNextView);

        mButtonPrevious = (FrameLayout) mNextView.findViewById(R.id.btn_back);
        mButtonOk = (Button) mNextView.findViewById(R.id.btn_ok);
        mButtonOk.setVisibility(View.INVISIBLE);
        mDevListTitle = (TextView) mNextView.findViewById(R.id.txt_window_title);
        mAnimRightIn = AnimationUtils.loadAnimation(this, R.anim.right_in);
        mAnimRightOut = AnimationUtils.loadAnimation(this, R.anim.right_out);
        mAnimLeftIn = AnimationUtils.loadAnimation(this, R.anim.left_in);
        mAnimLeftOut = AnimationUtils.loadAnimation(this, R.anim.left_out);
        /*
         * ListViewの設定
         */
        ListView listView = (ListView) mNextView.findViewById(R.id.device_list_view);
        listView.setVerticalFadingEdgeEnabled(true);
        // Entries come out in a fixed order, so the initial selection is the first of user code,
        // key counter, key card, coin box that was passed in.
        List<RestrictDeviceSettingData> bindDataList = getRestrictDeviceLabelList();
        /* 初期の選択値は表示順の先頭 */
        if (bindDataList.size() > 0) {
            mSelectData = bindDataList.get(0);
            mTopDeviceName = mSelectData.getResource();
        }
        mAdapter = new RestrictDeviceAdapter(getApplicationContext(), bindDataList);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new SetSelectRestrictDevice());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Clears the async-dialog status every time the dialog leaves the screen, even when it will
     * come back.
     */
    @Override
    public void onStop() {
        super.onStop();
        Log.i(TAG, "onStop()");
        mFaxApplication.setApliStatus(SimpleFaxApplication.APLI_STATE_ASYNC_DIALOG_AUTHRESTRICT, false);
    }

    /**
     * Marks the app as in front if it was not, sending start and launch notifications. The
     * foreground task runs only when the state machine has left INITIAL and the system receiver
     * reports a connection. The auto reset timer is then stopped with DISPLAY_ALERT; onPause
     * restarts it with the same reason, so the two calls stay paired.
     */
    @Override
    public void onResume() {
        Log.i(TAG, "onResume()");
        super.onResume();
        mFaxApplication.setBackFromLegacyAcvitityName(getClass().getName());

        /*
         * apli_statusを"アプリ動作中"に遷移させる。
         */
        if (mFaxApplication.chkApliStatus(SimpleFaxApplication.APLI_STATE_FRONT) == false) {
            Log.i(TAG, "SimpleFax is Top");
            mFaxApplication.setApliStatus(SimpleFaxApplication.APLI_STATE_FRONT, true);

            mFaxApplication.notifyAppStart();
            mFaxApplication.sendNotifyLaunch();
            if (FaxStateMachine.State.INITIAL != mFaxApplication
                    .getStateMachine().getAplState()
                    && mFaxApplication.getSystemEventReceiver().getConnectState()) {
                mFaxApplication.execForegroundAppTask();
            }
            mFaxApplication.getSystemEventReceiver().reqPowerModeAct();
        }
        mFaxApplication.setNotifyLaunchFlag(true);
        mFaxApplication.getAutoResetTimer().stopTimer(AutoResetTimer.ResetStopReason.DISPLAY_ALERT);
    }
    /**
     * Closes the soft keyboard before pausing. If the app was marked front but the task manager no
     * longer finds this package on top, the app is moved back: end notice, front flag cleared,
     * foreground task and display requests cancelled, fax dialogs closed, and any entered code
     * discarded.
     */
    @Override
    public void onPause() {
        Log.i(TAG, "onPause()");
        /* focusが外れるとSoftKeyborard閉じる */
        mSkbManager.notifyEditorActionDone();
        super.onPause();
        /*
         * Home画面押下を検出する
         */
        if (mFaxApplication.chkApliStatus(SimpleFaxApplication.APLI_STATE_FRONT)) {
            // 自アプリがTop画面に表示されていなければtrue
            if (!TaskManager.getInstance().checkFront(this.getPackageName(), true)) {
                Log.i(TAG, "SimpleFax is not Top");

                mFaxApplication.notifyAppEnd();
                mFaxApplication.setApliStatus(SimpleFaxApplication.APLI_STATE_FRONT, false);
                /* Simplefax実行関連のシステムへの通報をキャンセルする */
                mFaxApplication.cancelForegroundAppTask();
                mFaxApplication.getDispInfo().request(false);
                mFaxApplication.getAuthDeviceDispInfo().requestPost(false);
                mFaxApplication.setReDisplayAction();
                mFaxApplication.closeFaxDialogActivity();
                mFaxApplication.getStateMachine().getMainActivity().resetFcncShiftModeClear();
                mAuthSettingDataHolder.mNotAuthCheckByLogout = false;
                if (mEditText != null) {
                    // Clearing the text also fires the text watcher, which disables the start
                    // button.
                    mEditText.getEditableText().clear();
                }
                mUserCode = null;
            }
        }
        // Restarts the timer stopped in onResume, on every pause whether or not the app left the
        // front.
        mFaxApplication.getAutoResetTimer().startTimer(AutoResetTimer.ResetStopReason.DISPLAY_ALERT);        
    }

    /**
     * Cancels the wait task and clears the saved restrict panel info. The registration is cleared
     * only while it still points at this instance, so a newer instance that registered itself (the
     * auth_checking case) is not unregistered by an older one's destruction.
     */
    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy()");
        super.onDestroy();
        mFinished = false;
        if (mNoticeWaitTask != null) { //通知まちタイマがあればキャンセルする
            mNoticeWaitTask.cancel(false);
            mNoticeWaitTask = null;
        }
        
        mFaxApplication.setSaveRestrictPanelInfo(null);

        Activity act = mFaxApplication.getDialogActivity(ACTIVITY_NAME);
        if (act == this) {
            Log.i(TAG, "onDestroy: clear activity instance");
            mFaxApplication.setApliStatus(SimpleFaxApplication.APLI_STATE_ASYNC_DIALOG_AUTHRESTRICT, false);
            mFaxApplication.setDialogActivity(ACTIVITY_NAME, null);
        }
    }

    /**
     * Ids treated as authentication dialogs by the duplicate check in onCreate. Arrays.asList
     * gives a fixed list, and contains(null) is false, so a missing id never counts.
     */
    private final List<String> AUTH_RESTRICT_MESSAGE = Arrays.asList(
            "msg_scn_input_user_code_func",
            "msg_scn_input_user_code",
            "msg_scn_input_user_code_incorrect",
            "msg_scn_restrict_device_select",
            "msg_scn_set_key_counter_func",
            "msg_scn_set_key_counter",
            "msg_scn_set_key_card_func",
            "msg_scn_set_key_card",
            "msg_scn_put_fee_coin_box_func",
            "msg_scn_put_fee_coin_box");


    /**
     * Navigation and editing keys are swallowed unless the soft keyboard is open, Enter is handled
     * specially, and every other key goes through the default dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
        case KeyEvent.KEYCODE_DPAD_UP:
        case KeyEvent.KEYCODE_DPAD_DOWN:
        case KeyEvent.KEYCODE_DPAD_LEFT:
        case KeyEvent.KEYCODE_DPAD_RIGHT:
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_PAGE_UP:
        case KeyEvent.KEYCODE_PAGE_DOWN:
        case KeyEvent.KEYCODE_FORWARD_DEL:
        case KeyEvent.KEYCODE_MOVE_HOME:
        case KeyEvent.KEYCODE_MOVE_END:
        case KeyEvent.KEYCODE_INSERT:
        case KeyEvent.KEYCODE_NUM_LOCK:
            break;
        case KeyEvent.KEYCODE_ENTER:
        case KeyEvent.KEYCODE_NUMPAD_ENTER:
            // Enter acts as the start button only on the two user-code screens, only on
            // ACTION_DOWN, so one press clicks once and not twice, and only while the start
            // button is enabled.
            String msgid = getMessageId();
            // On any other message id Enter is swallowed and does nothing.
            if (msgid.equals("msg_scn_input_user_code_func")
                    || msgid.equals("msg_scn_input_user_code")) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && mButtonRight.isEnabled()) {
                    mButtonRight.performClick();
                }
            }
            break;
        default:
            return super.dispatchKeyEvent(event);
        }
        /* SKBが開組されている時は各項目に割り当てられた機能を実行 */
        if (mSkbManager.isOpenSkb()) {
            // While the soft keyboard is open, the swallowed keys and Enter still reach the
            // focused view so text editing works; otherwise the event is consumed by returning
            // true.
            return super.dispatchKeyEvent(event);
        }
        return true;
    }

    /**
     * The back key never closes this dialog; it only calls the buzzer with 1.
     */
    @Override
    public void onBackPressed() {
        Buzzer.onBuzzer(1);
    }

    /**
     * Handles the three main-page button ids by logging the stored id and action. Left and center
     * also buzz while mActionSend is false, and nothing happens once mFinished is true. The
     * listeners set through actSetButton replace this on any button they configure.
     */
    @Override
    public void onClick(View v) {
        if (mFinished) {
            Log.i(TAG, "onClick mFinished:true");
        } else {
            switch (v.getId()) {
            case R.id.button_left:
                Log.i(TAG, "onClick button_left id:" + mCurrentMessageId + " action:" + mCurrentActionLeft);
                if (mActionSend == false) {
                    Buzzer.onBuzzer(0);
                }
                break;
            case R.id.button_center:
                Log.i(TAG, "onClick button_center id:" + mCurrentMessageId + " action:" + mCurrentActionCenter);
                if (mActionSend == false) {
                    Buzzer.onBuzzer(0);
                }
                break;
            case R.id.button_right:
                Log.i(TAG, "onClick button_right id:" + mCurrentMessageId + " action:" + mCurrentActionRight);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Inflates the feedback layout directly into its container, since the container is passed as
     * the parent root. A null title or text hides that line, while an empty string, which several
     * callers pass, leaves it visible but blank.
     */
    private void showFeedbackMessage(String strTitle, String strText) {
        final ViewGroup base = (ViewGroup) findViewById(R.id.blue_dialog_feedback24dot);
        View view = getLayoutInflater().inflate(R.layout.layout_feedback_normal_dialog, base);
        base.setVisibility(View.VISIBLE);
        TextView viewTitle = (TextView) view.findViewById(R.id.dialog_feedback_detail_title_1stline);
        if (strTitle != null) {
            viewTitle.setText(strTitle);
        } else {
            viewTitle.setVisibility(View.INVISIBLE);
        }
        TextView viewText = (TextView) view.findViewById(R.id.dialog_feedback_detail_content_1stline);
        if (strText != null) {
            viewText.setText(strText);
        } else {
            viewText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Inflates the code field into the button container and shows it. A touch released on the base
     * image or the field buzzes and opens the soft keyboard, and the listener returns false so
     * normal focus and cursor handling still run. Done or Enter closes the keyboard, input is
     * masked, a clear button is added, and the selection menu is suppressed.
     */
    private void showUserCode() {
        final ViewGroup base = (ViewGroup) findViewById(R.id.blue_dialog_base_button1);
        View view = getLayoutInflater().inflate(R.layout.dialog_usercode, base);
        base.setVisibility(View.VISIBLE);
        /*
         * タッチ時にSKBを開く
         */
        View.OnTouchListener onTouchListner = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Buzzer.onBuzzer(0);
                    openSoftKeyboard(mEditBase);
                }
                return false;
            }
        };

        mEditBase = (ImageView)findViewById(R.id.dialog_setting_button_base);
        mEditBase.setOnTouchListener(onTouchListner);

        mEditText = (EditText) view.findViewById(R.id.dialog_usercode_edit);
        mEditText.setVisibility(View.VISIBLE);
        mEditText.setOnTouchListener(onTouchListner);
        /*
         * SW-SKBでActionDoneが発生したときに
         * インタフェースから呼び出される
         */
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            // The soft keyboard's Done arrives with a null event and the Done action id, while a
            // hardware Enter arrives with an event. Returning false lets the default editor
            // handling continue after the keyboard closes.
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                /* ActionDone or Enterキー押下の場合 */
                if (((event == null) && (actionId == EditorInfo.IME_ACTION_DONE))
                    || ((event != null ) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    closeSoftKeyboard();
                }
                return false;
            }
        });

        mEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());

        mButtonEditText = (Button) view.findViewById(R.id.button_editText);
        actSetButton(mButtonEditText, R.string.txid_cmn_b_usercode_clear,
                new ClearEditText());
        setEditTextNoEditMenu(mEditText);

    }

    /**
     * Returning false from onCreateActionMode stops the selection action mode from starting, so no
     * cut, copy or paste menu appears. The callback is set only above SDK level 10, since the
     * setter exists from Honeycomb on.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setEditTextNoEditMenu(EditText editText) {
        if (Build.VERSION.SDK_INT > 10) {
            editText.setCustomSelectionActionModeCallback(
                new ActionMode.Callback() {
                    @Override
                    public void onDestroyActionMode(ActionMode mode) {
                        // UNUSED
                    }
                    @Override
                    public boolean onActionItemClicked(
                            ActionMode mode, MenuItem item) {
                        return false;
                    }
                    @Override
                    public boolean onCreateActionMode(
                            ActionMode mode, Menu menu) {
                        return false;
                    }
                    @Override
                    public boolean onPrepareActionMode(
                            ActionMode mode, Menu menu) {
                        return false;
                    }
                });
        }
    }

    /**
     * Inflates the device row without a parent, then adds it to the button container. Tapping the
     * row slides to the device list page, and mDeviceName is kept so later list clicks can update
     * the shown name.
     */
    private void showRestrictDevice() {
    	final ViewGroup base = (ViewGroup) findViewById(R.id.blue_dialog_base_button1);
        View view = getLayoutInflater().inflate(R.layout.listview_row_device_select, null);
        base.setVisibility(View.VISIBLE);

        View buttonDeviceSelect = view.findViewById(R.id.listview_device_Select);
        buttonDeviceSelect.setOnClickListener(new SlideViewToLeft());
        base.addView(view);

        mDeviceName = (TextView) view.findViewById(R.id.device_name);

        TextView viewTitle = (TextView) view.findViewById(R.id.device_Select_title);
        viewTitle.setText(getResources().getString(R.string.txid_cmn_f_choose_device));

    }

    /**
     * Hides all three buttons first, then one branch per message id sets the text, the buttons and
     * their listeners, plus any feedback line, code field or device row. A button no branch sets
     * stays hidden.
     */
    private void actSetDialogContents(String message_id) {
        TextView message_dialog = (TextView) findViewById(R.id.dialog_message);
        Log.i(TAG, String.format("SetDialog msg=%s", message_id));

        mButtonRight.setVisibility(View.INVISIBLE);
        mButtonCenter.setVisibility(View.INVISIBLE);
        mButtonLeft.setVisibility(View.INVISIBLE);
        // For the four certification warnings, a logged-in user gets a role-dependent text. A
        // machine administrator gets a close-only button; every other role gets a button that goes
        // home. Without a login, the message id chooses the text and button.
        if (message_id.equals("msg_scn_certification_warn_oneshot_confirm")
        || message_id.equals("msg_scn_certification_warn_usercode")
        || message_id.equals("msg_scn_certification_warn_device")
        || message_id.equals("msg_scn_certification_warn_confirm")) {

            String strLoginUserName = null;
            String login_name = null;
            String adminName = AuthSettingDataHolder.getRestrictRoleName();
            // The status is compared as the string "true", so a missing status counts as not
            // logged in.
            if ("true".equals(AuthSettingDataHolder
                    .getDataAuthState("LOGIN_STATUS"))) {
                if (adminName.equals("machine_administrator")) {
                    message_dialog.setText(getResources().getString(
                            R.string.txid_cmn_d_certification_warn_admin_confirm));
                    login_name = getResources().getString(
                            R.string.txid_cmn_d_addinfo_restrict_machine_administrator);
                    actSetButton(mButtonRight, R.string.txid_cmn_b_007,
                            new CloseActivity());
                } else {
                    message_dialog.setText(getResources().getString(
                            R.string.txid_cmn_d_certification_warn));
                    if (adminName.equals("user_administrator")) {
                        login_name = getResources().getString(
                                R.string.txid_cmn_d_addinfo_restrict_user_administrator);
                    } else if (adminName.equals("file_administrator")) {
                        login_name = getResources().getString(
                                R.string.txid_cmn_d_addinfo_restrict_file_administrator);
                    } else if (adminName.equals("network_administrator")) {
                        login_name = getResources().getString(
                                R.string.txid_cmn_d_addinfo_restrict_network_administrator);
                    } else if (adminName.equals("supervisor")) {
                        login_name = getResources().getString(
                                R.string.txid_cmn_d_addinfo_restrict_supervisor);
                    } else {
                        // Ordinary users are shown their login name; when that is null, no login
                        // feedback line appears.
                        strLoginUserName = mAuthSettingDataHolder.getLoginUserName();
                        if (strLoginUserName != null) {
                            login_name = strLoginUserName;
                        }
                    }
                    actSetButton(mButtonRight, R.string.txid_cmn_b_007,
                            new TransitionToHome());
                }
            } else {
                if (message_id.equals("msg_scn_certification_warn_usercode")) {
                    message_dialog.setText(getResources().getString(
                            R.string.txid_cmn_d_certification_warn));
                    actSetButton(mButtonRight, R.string.txid_cmn_b_007,
                        new CloseActivityWithAuthRestriction());
                } else if (message_id.equals("msg_scn_certification_warn_device")) {
                    message_dialog.setText(getResources().getString(
                            R.string.txid_cmn_d_certification_warn));
                    /* SDK V2.12未満では使用可否選択前の認証情報破棄を行わない */
                    if (!mFaxApplication.isSdkV212AndOver()) {
                        // The close button is added here only when isSdkV212AndOver is false.
                        actSetButton(mButtonRight, R.string.txid_cmn_b_007,
                                new CloseActivityWithClearAuthRstInfo());
                    }
                } else {
                    message_dialog.setText(getResources().getString(
                            R.string.txid_cmn_d_certification_warn));
                    actSetButton(mButtonRight, R.string.txid_cmn_b_007,
                            new TransitionToHome());
                }
            }
            // The login feedback line appears only when a branch above produced a name.
            if (login_name != null) {
                String dLogin = getResources().getString(
                        R.string.txid_cmn_d_dlgfeedbacktitle_login);
                showFeedbackMessage(dLogin, login_name);
            } else {
                Log.i(TAG, "CERTIFICATION_WARN_ONESHOT_CONFIRM no such info");
            }
            // The two non-login warnings always call the buzzer; the other warnings call it only
            // on SDK 2.12 and later.
            if (message_id.equals("msg_scn_certification_warn_usercode")
                || message_id.equals("msg_scn_certification_warn_device")
                || mFaxApplication.isSdkV212AndOver()) {
                Buzzer.onBuzzer(1);
            }

        } else if (message_id.equals("msg_scn_set_key_counter_func")) {
            // On SDK 2.12 and later only the plain text is shown with no right button. On older
            // SDKs the confirm text is used, and the close button clears restriction info while
            // the state machine is IDLE, or aborts the job in any other state. The same pattern
            // repeats for the key card and coin box function messages.
            int resetKeyCounterId = R.string.txid_cmn_d_use_follow_func_set_key_counter;
            if (!mFaxApplication.isSdkV212AndOver()) {
                /* 現在の状態に応じて閉じるボタン制御 */
                resetKeyCounterId = R.string.txid_cmn_d_use_follow_func_set_key_counter_confirm;
                if (mFaxStateMachine.getAplState() == FaxStateMachine.State.IDLE) {
                    actSetButton(mButtonRight, R.string.txid_cmn_b_007,
                            new CloseActivityWithClearAuthRstInfo());
                } else {
                    actSetButton(mButtonRight, R.string.txid_cmn_b_007,
                            new JobAborted());
                }
            }
            message_dialog.setText(getResources().getString(resetKeyCounterId));
            showFeedbackMessage(getResources().getString(
                    R.string.txid_cmn_d_app_fax), "");
            // A back button appears only when more than one auth device exists; it cancels the
            // dialog.
            if (!mAuthSettingDataHolder.isOnlyOneAuthDevice) {
                actSetButton(mButtonLeft, R.string.txid_cmn_b_back,
                        new CloseActivityCancel());
            }

        } else if (message_id.equals("msg_scn_set_key_counter")) {
            // The counter prompt offers only a back button, which clears restriction info and
            // continues the auth flow.
            message_dialog.setText(getResources().getString(
                    R.string.txid_cmn_d_set_key_counter));
            actSetButton(mButtonLeft, R.string.txid_cmn_b_back,
                    new CloseActivityWithClearAuthRstInfo());

        } else if (message_id.equals("msg_scn_set_key_card_func")) {
            int resetKeyCardId = R.string.txid_cmn_d_use_follow_func_set_key_card;
            if (!mFaxApplication.isSdkV212AndOver()) {
                /* 現在の状態に応じて閉じるボタン制御 */
                resetKeyCardId = R.string.txid_cmn_d_use_follow_func_set_key_card_confirm;
                if (mFaxStateMachine.getAplState() == FaxStateMachine.State.IDLE) {
                    actSetButton(mButtonRight, R.string.txid_cmn_b_007,
                            new CloseActivityWithClearAuthRstInfo());
                } else {
                    actSetButton(mButtonRight, R.string.txid_cmn_b_007,
                            new JobAborted());
                }
            }
            message_dialog.setText(getResources().getString(resetKeyCardId));
            showFeedbackMessage(getResources().getString(
                    R.string.txid_cmn_d_app_fax), "");
            if (!mAuthSettingDataHolder.isOnlyOneAuthDevice) {
                actSetButton(mButtonLeft, R.string.txid_cmn_b_back,
                    new CloseActivityCancel());
            }
        } else if (message_id.equals("msg_scn_set_key_card")) {
            message_dialog.setText(getResources().getString(
                    R.string.txid_cmn_d_set_key_card));
            actSetButton(mButtonLeft, R.string.txid_cmn_b_back,
                    new CloseActivityWithClearAuthRstInfo());
        } else if (message_id.equals("msg_scn_input_user_code_func")) {
            message_dialog.setText(
                    getResources().getString(R.string.txid_cmn_d_enter_usercode));
            showUserCode();

            // editTextのセットイベント外部からの追加
            mEditText.addTextChangedListener(new TextWatcher() {
                // Text before each edit, kept so afterTextChanged can restore it when the edit
                // goes past the limit.
                private String mBeforeText;

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                        int count) {
                    if (!s.toString().equals("")) {
                        mButtonRight.setEnabled(true);
                        mButtonRight.setAnimation(mAlphaAnimeNormal);
                    } else {
                        mButtonRight.setEnabled(false);
                        mButtonRight.setAnimation(mAlphaAnimeDisabled);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    mBeforeText = s.toString();
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // 文字数が超えた場合はアラーム、編集前の文字列で置き換え
                    if (s.length() > USERCODE_MAXLENGTH) {
                        // Example: "12345678" is present and a ninth digit is typed, giving length
                        // 9 > 8, so the old 8 digits are restored and Buzzer.play(1) is called.
                        // The restore runs the watcher again, but length 8 passes, so the change
                        // does not repeat.
                        s.replace(0, s.length(), mBeforeText, 0, mBeforeText.length());
                        Buzzer.play(1);
                    }
                }

            });

            actSetButton(mButtonRight, R.string.txid_cmn_b_job_start,
                    new AuthUserCode());
            if (!mAuthSettingDataHolder.isOnlyOneAuthDevice) {
                actSetButton(mButtonLeft, R.string.txid_cmn_b_back,
                        new CloseActivityCancel());
            }
            // The field starts empty, so the start button starts disabled; onTextChanged
            // re-enables it once a character is entered.
            mButtonRight.setEnabled(false);
            mButtonRight.setAnimation(mAlphaAnimeDisabled);
        } else if (message_id.equals("msg_scn_input_user_code")) {
            message_dialog.setText(
                    getResources().getString(R.string.txid_cmn_d_enter_usercode));
            showUserCode();

            // editTextのセットイベント外部からの追加
            mEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                        int count) {
                    if (!s.toString().equals("")) {
                        mButtonRight.setEnabled(true);
                        mButtonRight.setAnimation(mAlphaAnimeNormal);
                    } else {
                        mButtonRight.setEnabled(false);
                        mButtonRight.setAnimation(mAlphaAnimeDisabled);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                        int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }

            });

            actSetButton(mButtonLeft, R.string.txid_cmn_b_back,
                    new CloseActivityCancel());
            actSetButton(mButtonRight, R.string.txid_cmn_b_job_start,
                    new AuthUserCode());

            mButtonRight.setEnabled(false);
            mButtonRight.setAnimation(mAlphaAnimeDisabled);
        }
        else if (message_id.equals("msg_scn_input_user_code_incorrect")) {
            message_dialog.setText(getResources().getString(
                    R.string.txid_cmn_d_uncorrect_user_code));
            actSetButton(mButtonRight, R.string.txid_cmn_b_007,
                    new CloseActivityWithAuthRestriction());
            Buzzer.onBuzzer(1);

        } else if (message_id.equals("msg_scn_put_fee_coin_box_func")) {
            // Same structure as the key counter function message, with coin box strings.
            int putCoinBoxId = R.string.txid_cmn_d_use_coin_box_for_function;
            if (!mFaxApplication.isSdkV212AndOver()) {
                /* 現在の状態に応じて閉じるボタン制御 */
                putCoinBoxId = R.string.txid_cmn_d_use_coin_box_for_function_confirm;
                if (mFaxStateMachine.getAplState() == FaxStateMachine.State.IDLE) {
                    actSetButton(mButtonRight, R.string.txid_cmn_b_007,
                            new CloseActivityWithClearAuthRstInfo());
                } else {
                    actSetButton(mButtonRight, R.string.txid_cmn_b_007,
                            new JobAborted());
                }
            }
            message_dialog.setText(getResources().getString(putCoinBoxId));
            showFeedbackMessage(getResources().getString(
                    R.string.txid_cmn_d_app_fax), "");
            if (!mAuthSettingDataHolder.isOnlyOneAuthDevice) {
                actSetButton(mButtonLeft, R.string.txid_cmn_b_back,
                        new CloseActivityCancel());
            }
        } else if (message_id.equals("msg_scn_put_fee_coin_box")) {
            message_dialog.setText(getResources().getString(
                    R.string.txid_cmn_d_use_coin_box));
            actSetButton(mButtonLeft, R.string.txid_cmn_b_back,
                    new CloseActivityWithClearAuthRstInfo());
        } else if (message_id.equals("msg_scn_restrict_device_select")) {
            message_dialog.setText(getResources().getString(
                    R.string.txid_cmn_d_press_key_and_follow_instruct));
            showFeedbackMessage(getResources().getString(
                    R.string.txid_cmn_d_app_fax), "");
            showRestrictDevice();
            mDeviceName.setVisibility(View.VISIBLE);
            mDeviceName.setText(mSelectData.getFeedbackTextResId());
            /* 矢印も表示する */
            mButtonPrevious.setVisibility(View.VISIBLE);
            mButtonPrevious.setOnClickListener(new SlideViewToRight());
            mDevListTitle.setVisibility(View.VISIBLE);
            mDevListTitle.setText(getResources().getString(R.string.txid_cmn_f_choose_device));
            actSetButton(mButtonRight, R.string.txid_cmn_b_005,
                    new RestrictDeviceSelect());

        } else if (message_id.equals("msg_scn_notify_foreground_app_error")) {
            // These general errors show one text each and a close button that goes to the home
            // screen.
            message_dialog.setText(getResources().getString(
                    R.string.txid_cmn_d_notuse_application));
            actSetButton(mButtonRight, R.string.txid_cmn_b_007,
                    new TransitionToHome());

        } else if (message_id.equals("msg_fax_coop_notuse_hdderr")) {
            message_dialog.setText(getResources().getString(
                    R.string.txid_fax_d_068));
            actSetButton(mButtonRight, R.string.txid_cmn_b_007,
                    new TransitionToHome());

        } else if (message_id.equals("msg_fax_coop_notuse_network")) {
            message_dialog.setText(getResources().getString(
                    R.string.txid_fax_d_065));
            actSetButton(mButtonRight, R.string.txid_cmn_b_007,
                    new TransitionToHome());

        } else if (message_id.equals("msg_fax_coop_notuse_external")) {
            message_dialog.setText(getResources().getString(
                    R.string.txid_fax_d_064));
            actSetButton(mButtonRight, R.string.txid_cmn_b_007,
                    new TransitionToHome());

        } else if (message_id.equals("msg_fax_coop_notuse_unknown")) {
            message_dialog.setText(getResources().getString(
                    R.string.txid_fax_d_067));
            actSetButton(mButtonRight, R.string.txid_cmn_b_007,
                    new TransitionToHome());

        } else if (message_id.equals("msg_fax_link_error")) {
            // The link error closes through CloseActivityAndServiceInit, which clears the app's
            // front status instead of the async-dialog status.
            message_dialog.setText(getResources().getString(
                    R.string.txid_fax_d_072));
            actSetButton(mButtonRight, R.string.txid_cmn_b_007,
                    new CloseActivityAndServiceInit());
        } else if (message_id.equals("msg_other_error")) {
            message_dialog.setText(getResources().getString(
                    R.string.txid_cmn_d_009));
            actSetButton(mButtonRight, R.string.txid_cmn_b_007,
                    new TransitionToHome());
            Buzzer.onBuzzer(1);
        } else {
            // An unknown id leaves the message text unchanged and every button hidden.
            Log.i(TAG, "actAddGuideTextLinet(),no such message!");
        }
    }

    /**
     * Shows the button, sets its label and replaces its click listener. When a branch sets the
     * same button twice, the later listener wins.
     */
    private void actSetButton(Button btn, int id, View.OnClickListener listener) {
        btn.setVisibility(View.VISIBLE);
        btn.setText(getResources().getString(id));
        btn.setOnClickListener(listener);
    }

    /*
     * @desc ボタンを有効/無効にする
     *
     * @param
     * <p Button btn> ボタンオブジェクト (nullの場合は左・中央・右ボタン全て)
     * <p boolean isAvailable> ボタンの状態設定値
     *
     * @return なし
     */
    private void updateButton(Button btn, boolean isAvailable) {
        // A null button means all three main-page buttons. Each closing listener disables
        // everything first, so a second tap cannot start another transition while the first is in
        // progress.
        if (btn == null) {
            mButtonRight.setEnabled(isAvailable);
            mButtonCenter.setEnabled(isAvailable);
            mButtonLeft.setEnabled(isAvailable);
        } else {
            btn.setEnabled(isAvailable);
        }
    }

    /**
     * Clears and refills the shared map, mapping each known device name to its label string id,
     * and stops at the first null entry. Example:
     * {"key_card_func","user_code_func",null,"coin_box_func"} yields key card then user code, and
     * coin box is never read.
     */
    private LinkedHashMap<String, Integer> createRestrictDeviceIdMap(String[] list) {
        int labelId = 0;
        mRestrictDeviceIdMap.clear();
        for (int i = 0; i < list.length; i++) {
            if (list[i] == null) {
                break;
            } else if (list[i].equals("key_counter_func")) {
                labelId = R.string.txid_cmn_f_key_counter;
            } else if (list[i].equals("key_card_func")) {
                labelId = R.string.txid_cmn_f_key_card;
            } else if (list[i].equals("user_code_func")) {
                labelId = R.string.txid_cmn_f_user_code;
            } else if (list[i].equals("coin_box_func")) {
                labelId = R.string.txid_cmn_f_coin_box;
            }
            mRestrictDeviceIdMap.put(list[i], labelId);
        }
        return mRestrictDeviceIdMap;
    }

    /* 表示する項目の説明文字列のリストを返す */
    private List<RestrictDeviceSettingData> getRestrictDeviceLabelList() {
        // 制限デバイス一覧からデバイス名と説明文の生成
        List<RestrictDeviceSettingData> dataList = new ArrayList<RestrictDeviceSettingData>();
        // Display order is fixed here, independent of intent order. Example: an intent with
        // {"coin_box_func","key_counter_func"} lists key counter first, then coin box, so key
        // counter is the initial selection.
        String[] deviceArray = { "user_code_func",
                "key_counter_func",
                "key_card_func",
                "coin_box_func", };
        for (int i = 0; i < deviceArray.length; i++) {
            if (mRestrictDeviceIdMap.containsKey(deviceArray[i])) {
                RestrictDeviceSettingData data = new RestrictDeviceSettingData(deviceArray[i],
                        mRestrictDeviceIdMap.get(deviceArray[i]));
                dataList.add(data);
            }
        }
        return dataList;
    }

    /**
     * A configuration change finishes the dialog rather than rebuilding it. The holder flags are
     * reset only if the view-shown flag was set, and the status and registration are cleared so
     * the next request starts fresh.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.i(TAG, "onConfigurationChanged()");
        /* 画面描画済みフラグを落とす */
        if (mAuthSettingDataHolder.isAuthViewShow) {
            mAuthSettingDataHolder.isAuthViewShow = false;
            mAuthSettingDataHolder.isAuthChecked = false;
        }
        mFaxApplication.setApliStatus(SimpleFaxApplication.APLI_STATE_ASYNC_DIALOG_AUTHRESTRICT, false);
        mFaxApplication.setDialogActivity(ACTIVITY_NAME, null);
        finish();
    }


    /**
     * List adapter for the device page. Each row shows its label, a filled radio icon and selected
     * background when the entry is mSelectData by reference, and an enabled state taken from the
     * entry. isEnabled keeps disabled entries from receiving item clicks.
     */
    public class RestrictDeviceAdapter extends
            ArrayAdapter<RestrictDeviceSettingData> {
        private LayoutInflater inflater;

        public RestrictDeviceAdapter(Context context,
                List<RestrictDeviceSettingData> objects) {
            super(context, 0, objects);
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Log.d(TAG, "getView");
            ViewHolder holder = null;
            // Rows are inflated once and reused; the holder tag caches the child views so recycled
            // rows skip findViewById.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listview_row_device_list,
                        parent, false);

                holder = new ViewHolder();

                holder.img_back = (ImageView) convertView.findViewById(R.id.img_back);
                // On touch down the background is marked selected only when the row's parent is
                // enabled. Returning false lets the list still deliver the item click.
                holder.img_back.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent ev) {
                        int action = ev.getAction() & MotionEvent.ACTION_MASK;
                        if ((v.getParent() != null) &&
                                ((ViewGroup) v.getParent()).isEnabled()) {
                            if (action == MotionEvent.ACTION_DOWN) {
                                // ダイアログは状態押下のみ実装
                                v.setSelected(true);
                            }
                        }
                        return false;
                    }
                });
                holder.img_radio = (ImageView) convertView.findViewById(R.id.img_radio);
                holder.text_device = (TextView) convertView.findViewById(R.id.text_device);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            RestrictDeviceSettingData data = getItem(position);
            holder.text_device.setText(data.getFeedbackTextResId());
            if (data == mSelectData) {
                holder.img_radio.setImageResource(R.drawable.com_icon_raio_w);
                // 押下状態表示のためImageViewにsetSelectedを設定
                holder.img_back.setSelected(true);
            } else {
                holder.img_radio.setImageResource(R.drawable.com_icon_raio_n);
                // 押下状態表示のためImageViewにsetSelectedを設定
                holder.img_back.setSelected(false);
            }
            // Reapplied on every bind, since a recycled row may come from an entry with a
            // different enabled state.
            MainActivity.disableKey(convertView, data
                    .getIsEnable());
            return convertView;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return (getItem(position)).getIsEnable();
        }

    }

    public class ViewHolder {
        ImageView img_radio;
        public ImageView img_back;
        public TextView text_device;
    }

    /**
     * Closes the dialog and opens the home screen with an "APPLICATION_START_FAIL" reason extra.
     * The auth flags are reset only when the view-shown flag was set, and no result is returned to
     * the caller.
     */
    private class TransitionToHome implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Buzzer.onBuzzer(0);
            updateButton(null, false);
            Log.i(TAG, "TransitionToHome");
            /* 画面描画済みフラグを落とす */
            if (mAuthSettingDataHolder.isAuthViewShow) {
                mAuthSettingDataHolder.isAuthViewShow = false;
                mAuthSettingDataHolder.isAuthChecked = false;
            }
            mFaxApplication.setApliStatus(SimpleFaxApplication.APLI_STATE_ASYNC_DIALOG_AUTHRESTRICT, false);
            mFaxApplication.setDialogActivity(ACTIVITY_NAME, null);
            finish();
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.putExtra("INTENT_REASON", "APPLICATION_START_FAIL");
            startActivity(intent);
        }
    }

    /*
     * 制限デバイス一覧の選択処理
     */
    public class SetSelectRestrictDevice implements AdapterView.OnItemClickListener {
        /**
         * The loop finds the current selection's index. Tapping that same row returns without a
         * buzzer; any other row buzzes, becomes the selection, and refreshes both the list and the
         * device row text. When mSelectData is not in the adapter, the new row is selected without
         * a buzzer.
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            for (int i = 0; i < mAdapter.getCount(); i++) {
                if (mAdapter.getItem(i) == mSelectData)  {
                    if (i == position) {
                        /* 既に選択されているものと同じものは何もしない */
                        Log.i(TAG, "listClick pos:"+position + " ListItem was selected ");
                        return;
                    } else {
                        Buzzer.onBuzzer(0);
                    }

                }
            }
            mSelectData = mAdapter.getItem(position);
            mAdapter.notifyDataSetChanged();
            if (mDeviceName != null) {
                mDeviceName.setText(mSelectData.getFeedbackTextResId());
            }
        }
    }

    /**
     * Slides from the device list back to the main page. The back arrow stays disabled while the
     * left-in animation runs, and this listener re-enables it on animation end, then detaches
     * itself so later uses of that animation do not trigger it.
     */
    private class SlideViewToRight implements View.OnClickListener, Animation.AnimationListener {
        @Override
        public void onClick(View v) {
            Buzzer.onBuzzer(0);
            mFlipper.setInAnimation(mAnimLeftIn);
            mFlipper.setOutAnimation(mAnimRightOut);
            mFlipper.showPrevious();
            // アニメーション中は実行しない
            mButtonPrevious.setEnabled(false);
            // アニメーション終了を受け取りたいためリスナ設定
            mAnimLeftIn.setAnimationListener(this);
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            mButtonPrevious.setEnabled(true);
            mAnimLeftIn.setAnimationListener(null);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            // nonuse
        }

        @Override
        public void onAnimationStart(Animation animation) {
            // nonuse
        }
    }

    /*
     * 制限デバイス一覧画面へ切り替える
     */
    private class SlideViewToLeft implements View.OnClickListener {
        /**
         * Slides forward to the device list page, the reverse of SlideViewToRight's animation
         * pair.
         */
        @Override
        public void onClick(View v) {
            Buzzer.onBuzzer(0);
            mFlipper.setInAnimation(mAnimRightIn);
            mFlipper.setOutAnimation(mAnimLeftOut);
            mFlipper.showNext();
        }
    }

    /* EditTextクリア処理 */
    private class ClearEditText implements View.OnClickListener {
        /**
         * Clears the field, disables the start button and forgets the stored code; without a field
         * it only logs.
         */
        @Override
        public void onClick(View v) {
            Buzzer.onBuzzer(0);
            if (mEditText == null) {
                Log.i(TAG, "UserCode EditText = null");
            } else {
                mEditText.getEditableText().clear();
                mButtonRight.setEnabled(false);
                mButtonRight.setAnimation(mAlphaAnimeDisabled);
                mUserCode = null;
            }
        }
    }

    /* 
     * 選択した制限デバイスを結果として返し、認証処理を継続する
     * 
     * @param なし
     * 
     * @return なし
     * 
     */
    private class RestrictDeviceSelect implements View.OnClickListener {
        /**
         * Returns the selected device name as RESULT_OK, records it as the current device in the
         * holder, and hands control to the main activity; finish is not called here. The holder's
         * restriction info is cleared for every device except user code.
         */
        @Override
        public void onClick(View v) {
            Log.i(TAG, "DeviceSelect()");
            Buzzer.onBuzzer(0);
            updateButton(null, false);
            Bundle bundle = new Bundle();
            bundle.putString(KEY_SELECTED_DEVICE, mSelectData.getResource());
            mRetIntent.putExtras(bundle);
            setResult(RESULT_OK, mRetIntent);
            mFaxApplication.setApliStatus(SimpleFaxApplication.APLI_STATE_ASYNC_DIALOG_AUTHRESTRICT, false);
            mFaxApplication.setDialogActivity(ACTIVITY_NAME, null);
            mAuthSettingDataHolder.setCurRestrictDevice(mSelectData.getResource());
            if (!"user_code_func".equals(mSelectData.getResource())) {
                mAuthSettingDataHolder.setAuthRestriction(null);
            }
            mFaxStateMachine.getMainActivity().authRestrictFaxFunc(true, mActivity);
        }
    }

    /*
     * 認証して開始
     * 
     * @param なし
     * 
     * @return なし
     */
    private class AuthUserCode implements View.OnClickListener {
        /**
         * Disables the buttons, then returns the entered code, which may be empty, as RESULT_OK
         * and stores it in the holder before handing control to the main activity. When no field
         * exists, the dialog finishes with no result set.
         */
        @Override
        public void onClick(View v) {
            Log.i(TAG, "AuthUserCode()");
            Buzzer.onBuzzer(0);
            updateButton(null, false);
            if (mEditText == null) {
                Log.i(TAG, "UserCode EditText = null");
                finish();
            } else {
                mUserCode = mEditText.getText().toString();
                /* ユーザーコードを結果として返す */
                Intent retData = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString(KEY_USERCODE, mUserCode);
                retData.putExtras(bundle);
                setResult(RESULT_OK, retData);
                mFaxApplication.setApliStatus(SimpleFaxApplication.APLI_STATE_ASYNC_DIALOG_AUTHRESTRICT, false);
                mFaxApplication.setDialogActivity(ACTIVITY_NAME, null);
                mAuthSettingDataHolder.setUserCode(mUserCode);
                mFaxStateMachine.getMainActivity().authRestrictFaxFunc(true, mActivity);
            }

        }
    }

    /*
     * 処理中のJobをAbortedにする
     * 
     * @param なし
     * 
     * @return なし
     */
    private class JobAborted implements View.OnClickListener {
        /**
         * Sends the aborted-job event to the state machine, clears the restriction info and
         * current device, then hands control to the main activity.
         */
        @Override
        public void onClick(View v) {
            Buzzer.onBuzzer(0);
            updateButton(null, false);
            mFaxStateMachine.procFaxEvent(FaxStateMachine.FaxEvent.CHANGE_JOB_STATE_ABORTED);
            mAuthSettingDataHolder.setAuthRestriction(null);
            mFaxApplication.setApliStatus(SimpleFaxApplication.APLI_STATE_ASYNC_DIALOG_AUTHRESTRICT, false);
            mFaxApplication.setDialogActivity(ACTIVITY_NAME, null);
            mAuthSettingDataHolder.setCurRestrictDevice(null);
            mFaxStateMachine.getMainActivity().authRestrictFaxFunc(true, mActivity);
        }
    }

    /*
     * 認証ダイアログをキャンセルして閉じる
     * 
     * @param なし
     * 
     * @return なし
     */
    private class CloseActivityCancel implements View.OnClickListener {
        /**
         * Returns RESULT_CANCELED with an empty bundle, clears the current device, and hands
         * control to the main activity.
         */
        @Override
        public void onClick(View v) {
            Buzzer.onBuzzer(0);
            updateButton(null, false);
            Intent retData = new Intent();
            Bundle bundle = new Bundle();
            retData.putExtras(bundle);
            setResult(RESULT_CANCELED, retData);
            mFaxApplication.setApliStatus(SimpleFaxApplication.APLI_STATE_ASYNC_DIALOG_AUTHRESTRICT, false);
            mFaxApplication.setDialogActivity(ACTIVITY_NAME, null);
            mAuthSettingDataHolder.setCurRestrictDevice(null);
            mFaxStateMachine.getMainActivity().authRestrictFaxFunc(true, mActivity);
        }
    }
    /**
     * Clears the app's front status, not the async-dialog status, removes the registration, and
     * finishes without a result.
     */
    private class CloseActivityAndServiceInit implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Buzzer.onBuzzer(0);
            updateButton(null, false);

            mFaxApplication.setApliStatus(SimpleFaxApplication.APLI_STATE_FRONT, false);
            mFaxApplication.setDialogActivity(ACTIVITY_NAME, null);

            finish();
        }
    }

    /*
     * ユーザーコードを設定して認証処理を継続
     * 
     * @param なし
     * 
     * @return なし
     */
    private class CloseActivityWithAuthRestriction implements View.OnClickListener {
        /**
         * Stores mUserCode in the holder, possibly null, and continues the auth flow through the
         * main activity.
         */
        @Override
        public void onClick(View v) {
            Buzzer.onBuzzer(0);
            updateButton(null, false);
            mFaxApplication.setApliStatus(SimpleFaxApplication.APLI_STATE_ASYNC_DIALOG_AUTHRESTRICT, false);
            mFaxApplication.setDialogActivity(ACTIVITY_NAME, null);
            mAuthSettingDataHolder.setUserCode(mUserCode);
            mFaxStateMachine.getMainActivity().authRestrictFaxFunc(true, mActivity);
        }
    }

    /*
     * 認証情報を破棄して認証処理を継続
     * 
     * @param なし
     * 
     * @return なし
     */
    private class CloseActivityWithClearAuthRstInfo implements View.OnClickListener {
        /**
         * Clears the restriction info in the holder, then continues the auth flow through the main
         * activity without setting a result.
         */
        @Override
        public void onClick(View v) {
            Buzzer.onBuzzer(0);
            updateButton(null, false);
            mAuthSettingDataHolder.setAuthRestriction(null); // 認証要否情報をクリア
            mFaxApplication.setApliStatus(SimpleFaxApplication.APLI_STATE_ASYNC_DIALOG_AUTHRESTRICT, false);
            mFaxApplication.setDialogActivity(ACTIVITY_NAME, null);
            mFaxStateMachine.getMainActivity().authRestrictFaxFunc(true, mActivity);
        }
    }

    /*
     * 認証ダイアログを閉じる
     * 
     * @param なし
     * 
     * @return なし
     */
    private class CloseActivity implements View.OnClickListener {
        /**
         * Finishes without a result. Unlike TransitionToHome, it sets isAuthChecked to true when
         * the view-shown flag was set, then clears the status and registration.
         */
        @Override
        public void onClick(View v) {
            Buzzer.onBuzzer(0);
            updateButton(null, false);
            /* 画面描画済みフラグを落とす */
            if (mAuthSettingDataHolder.isAuthViewShow) {
                mAuthSettingDataHolder.isAuthViewShow = false;
                mAuthSettingDataHolder.isAuthChecked = true;
            }
            mFaxApplication.setApliStatus(SimpleFaxApplication.APLI_STATE_ASYNC_DIALOG_AUTHRESTRICT, false);
            mFaxApplication.setDialogActivity(ACTIVITY_NAME, null);
            finish();
        }
    }

    /**
     * 用紙サイズコードと名称リソースIDを保持するクラス
     */
    public class PaperSize {
        // 対応する用紙名称の文字列リソースID
        protected int mStringId;
        // 対応する用紙名称の文字列
        protected String mSizeCode;

        /**
         * コンストラクタ
         *
         * @param size_code 用紙名称の文字列
         * @param string_id 用紙名称の文字列リソースID
         */
        public PaperSize(String size_code, int string_id) {
            // The constructor only stores both values; nothing else in the class reads or changes
            // them.
            mSizeCode = size_code;
            mStringId = string_id;
        }
    }
    /*
     * ユーザーコード入力用にSKBを開く
     * 
     * @param targetView 対象View
     * 
     * @return なし.
     */
    private void openSoftKeyboard(View targetView) {
        // The field is passed as the input target and the touched view as the keyboard's reference
        // view.
        mSkbManager.askOpenSkb(mEditText, targetView, 130);
    }

    /**
     * Asks the manager to close the keyboard only when it reports it open.
     */
    private void closeSoftKeyboard() {
        if (mSkbManager.isOpenSkb()) mSkbManager.askCloseSkb();
    }

    /**
     * Read by dispatchKeyEvent and by a newer instance's duplicate check in onCreate; null when no
     * id was passed.
     */
    public String getMessageId() {
        return mMessageId;
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        /* focusが外れるとSoftKeyborard閉じる */
        if (mSkbManager.isInsideTargetView(event) == false) {
            // Releasing a touch anywhere outside the keyboard's target view reports editing done,
            // then the event is dispatched normally.
            if (action == MotionEvent.ACTION_UP) {
                mSkbManager.notifyEditorActionDone();
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
