/*
 * Shows one fax dialog at a time as a popup and reports which button closed it. initialize fills
 * tables keyed by a dialog code: guidance text, up to two feedback lines, a button-layout type and
 * an optional buzzer value. It also builds one DialogButton per layout type, holding a label and a
 * notice id for the left, center and right positions. show reads those tables, inflates or reuses
 * the view, opens the popup and hides each button whose label is empty; a tap disables the
 * buttons, stores that button's notice id and closes the popup, and the dismiss callback releases
 * the views and passes the id to the FaxViewDialogListener. initialize must run before show, and
 * onDestroy, which initialize calls first, clears the listener, views and the text, type and
 * button tables but not the buzzer table.
 */
package jp.co.velralio.advop.simplefax.view;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.advop.simplefax.R;
import jp.co.velralio.advop.simplefax.activity.AbstractActivity;
import jp.co.velralio.advop.simplefax.application.Buzzer;

public class FaxViewDialog implements View.OnClickListener, View.OnTouchListener, PopupWindow.OnDismissListener {

	private static final String TAG = "KF:VW:VwDlg";

	/**
	 * Dialog codes passed to show and used as keys in the guidance, feedback, type and buzzer
	 * tables; every code from 1 to 36 has a type entry, while 0 has none.
	 */
	public static final int FAX_DIALOG_NOT_EXIST = 0;
	public static final int FAX_DIALOG_DEFAULT_PROGRAM = 1;
	public static final int FAX_DIALOG_DEFAULT_RESTORE = 2;
	public static final int FAX_DIALOG_SETUP_FAILURE = 3;
	public static final int FAX_DIALOG_DESTINATION_FAILS = 4;
	public static final int FAX_DIALOG_REMOTE_FAX_RECONNECT = 5;
	public static final int FAX_DIALOG_TXID_FAX_D_039 = 6;
	public static final int FAX_DIALOG_TXID_FAX_D_001 = 7;
	public static final int FAX_DIALOG_TXID_ADR_DEL = 8;
	public static final int FAX_DIALOG_YES = 9;
	/**
	 * From here the list mixes dialog codes with notice ids that buttons report, and many values
	 * repeat earlier ones, for example FAX_DIALOG_BACK_ON and FAX_DIALOG_TXID_FAX_D_001 are both
	 * 7, so an id received by the listener has to be read together with getDialogCode rather than
	 * on its own.
	 */
	public static final int FAX_DIALOG_BACK_ON = 7;
	public static final int FAX_DIALOG_BACK_OFF = 8;
	public static final int FAX_DIALOG_ADD_PROGRAM_OK = 9;
	public static final int FAX_DIALOG_ADD_FORMAT_OK = 10;
	public static final int FAX_DIALOG_DIRECT_CONFIRM = 11;
	public static final int FAX_DIALOG_TX_START = 11;
	public static final int FAX_DIALOG_ADD_ADDRESS = 12;
	public static final int FAX_DIALOG_SIZE_SET = 12;
	public static final int FAX_DIALOG_ERROR_OCCURRED = 13;
	public static final int FAX_DIALOG_ADR_DEL_YES = 13;
	public static final int FAX_DIALOG_EXECUTING = 14;
	public static final int FAX_DIALOG_ADR_DEL_NO = 14;
	public static final int FAX_DIALOG_SIZE_UNKNOWN = 15;
	public static final int FAX_DIALOG_SELECT_YES = 15;
	public static final int FAX_DIALOG_AUTH_WARN = 16;
	public static final int FAX_DIALOG_SELECT_NO = 16;
	public static final int FAX_DIALOG_AUTH_WARN_ADMIN = 17;
	public static final int FAX_DIALOG_CANCEL = 17;
	public static final int FAX_DIALOG_INVALID_DESTINATION = 18;
	public static final int FAX_DIALOG_ERROR = 19;

	public static final int PROGRAM_DIALOG_AUTH_WARN_CALL = 20;
	public static final int PROGRAM_DIALOG_AUTH_WARN_EDIT = 21;
	public static final int PROGRAM_DIALOG_COMFIRM_CLEAR_ADDRESS = 22;
	public static final int PROGRAM_DIALOG_CANT_CALL_SOME_ADDRESS = 23;
	public static final int PROGRAM_DIALOG_CLEAR_ADDRESS = 24;
	public static final int PROGRAM_DIALOG_WAIT_CLEAR_ADDRESS = 25;
	public static final int FAX_DIALOG_INVALID_DESTINATION_ACL = 26;

	public static final int FAX_DIALOG_START_RESERVE = 27;

	public static final int HISTORY_DIALOG_CANT_CALL_SOME_ADDRESS = 28;

	public static final int HISTORY_DIALOG_CANT_CALL_SOME_SETTING = 29;
	public static final int HISTORY_DIALOG_CANT_CALL_SOME_ADDRESS_AND_SETTING= 30;
	public static final int HISTORY_DIALOG_COMFIRM_CLEAR_ADDRESS = 31;

	public static final int PROGRAM_DIALOG_CANT_CALL_SOME_SETTING = 32;
	public static final int PROGRAM_DIALOG_CANT_CALL_SOME_ADDRESS_AND_SETTING= 33;
	public static final int CHANGEING_MACHINE_SETTINGS_THEN_APP_RESET = 34;
	public static final int PROGRAM_DIALOG_COMFIRM_REGIST_OTHER_THAN_ADDRESS = 35;

	public static final int FAX_DIALOG_CLOUD_FAX_UNAVAILABLE = 36;

	/**
	 * Length of mButtonArray; every FAX_DIALOG_TYPE_* value, the highest being 12, must stay below
	 * it, and slots above 12 keep DialogButton's empty defaults, so a type mapped there would show
	 * no buttons.
	 */
	private static final int DIALOG_TYPE_MAX = 30;


	/**
	 * Notice ids stored in DialogButton and handed to FaxViewDialogListener.onClickDialog;
	 * FAX_DIALOG_NONE marks a position with no button. FAX_DIALOG_NO is used instead as guidance
	 * key 10.
	 */
	public static final int FAX_DIALOG_NONE = 0;
	public static final int FAX_DIALOG_OFF = 1;
	public static final int FAX_DIALOG_ON = 2;
	public static final int FAX_DIALOG_RECONNECT = 3;
	public static final int FAX_DIALOG_CONFIRM = 4;
	public static final int FAX_DIALOG_REGIST_ON = 5;
	public static final int FAX_DIALOG_REGIST_OFF = 6;
	public static final int FAX_DIALOG_NO = 10;

	//end dialog list

	public static final int FAX_DIALOG_TYPE_NONE = 8;					//ダイアログ無し
	/**
	 * The FAX_DIALOG_TYPE_* values, with FAX_DIALOG_TYPE_NONE above, index mButtonArray and pick
	 * which labels and notice ids a dialog gets; they form a third numbering that overlaps the
	 * other two.
	 */
	public static final int FAX_DIALOG_TYPE_CANCEL = 12;				//キャンセル
	public static final int FAX_DIALOG_TYPE_OFF_ON = 0;					//OFF がデフォルトのスイッチ
	public static final int FAX_DIALOG_TYPE_ON = 1;						//ON がデフォルトの スイッチ
	public static final int FAX_DIALOG_TYPE_RECONNECT = 2;				//再接続
	public static final int FAX_DIALOG_TYPE_CONFIRM = 3;				//確認
	public static final int FAX_DIALOG_TYPE_REGIST_OFF_ON = 4;			//プログラム登録→OFFなら登録→ON
	public static final int FAX_DIALOG_TYPE_BACK_OFF_ON = 5;			//裏面あり→OFFなら裏面あり→ON
	public static final int FAX_DIALOG_TYPE_YES_NO = 6;					//はい　いいえ
	public static final int FAX_DIALOG_TYPE_ADD_YES_NO = 7;				//追加しますか、ＯＫ
	public static final int FAX_DIALOG_TYPE_ADR_DEL = 10;

	public static final int FAX_DIALOG_TYPE_SIZE_UNKNOWN = 9;			//不明原稿サイズ検知
	public static final int FAX_DIALOG_TYPE_SELECT_YES_NO = 11;			//電話帳選択　はい　いいえ

    /**
     * Shared instance; getInstance creates it on first use and setInstance can replace it, for
     * example with null so the next getInstance builds a fresh one.
     */
    private static FaxViewDialog mInstance = null;

    public static FaxViewDialog getInstance() {
		if ( mInstance == null ) {
			setInstance( new FaxViewDialog() );
		}
		return mInstance;
	 }

     public static void setInstance(FaxViewDialog nInstance) {
    	 mInstance = nInstance;
	 }

    /**
     * Cleared after each show, so the next show fetches the inflater from mContext unless
     * setLayoutInflater supplied one again.
     */
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Code of the most recent show; onClose reads it, and it is not reset afterwards, so it still
     * holds that code once the popup has gone.
     */
    private int mDialogCode;
    /**
     * Index into mButtonArray looked up for mDialogCode; onClick uses it to find the tapped
     * button's notice id.
     */
    private int mDialogType;
    /**
     * Notice id passed to the listener from onDismiss; set by a button tap or by onClose(int) and
     * never reset, so a dismissal preceded by neither reports the earlier value.
     */
    private int mId;
    public DialogButton[] mButtonArray;

    /**
     * Per-code text tables filled by initialize and cleared and nulled by onDestroy.
     */
    HashMap<Integer, String> mDialogGuidanceMap = null;
    HashMap<Integer, String> mDialogFeedback1Map = null;
    HashMap<Integer, String> mDialogFeedback2Map = null;
    HashMap<Integer, Integer> mDialogTypeMap = null;
    /**
     * Buzzer value per dialog code; onDestroy leaves it alone and initialize only builds it while
     * null, so it is built once and entries removed by reInit stay removed.
     */
    Map<Integer, Integer> mDialogBuzzerMap = null;

    private FaxViewDialogListener mListener;
    /**
     * Non-null from show until onDismiss or onDestroy; show refuses to open a second dialog while
     * it is set, and isDialog reports on it.
     */
    private PopupWindow mDailogPopup;
    /**
     * View inflated by show or supplied by setDailogView; show reuses a non-null one, and
     * dismissal drops it.
     */
    private View mDailogView;

	private ImageView mBtnLeft;
	private ImageView mBtnCenter;
	private ImageView mBtnRight;

	private TextView mTextLeft;
	private TextView mTextCenter;
	private TextView mTextRight;

    /**
     * Replaces any earlier listener; onDestroy clears it, so the listener has to be set again
     * after each initialize.
     */
    public void setListener(FaxViewDialogListener listener) {
        if ( mListener != null ) {
        	mListener = null;
        }
        mListener = listener;
    }

    /**
     * Used by the next show only; show sets the field back to null after inflating.
     */
    public void setLayoutInflater(LayoutInflater inflater) {
        mInflater = inflater;
    }

    /**
     * Lets a caller supply the dialog view, so show skips inflation; the view must contain the
     * fax_dialog ids that show looks up, since their results are used without null checks.
     */
    public void setDailogView(View v) {
        mDailogView = v;
    }

    /**
     * Builds every table from the context's string resources; must run before show, which reads
     * mDialogTypeMap and mButtonArray without null checks. A repeated call is allowed because
     * onDestroy runs first, but that also closes any open popup without notifying the listener and
     * drops the listener.
     */
    public void initialize(Context context) {
    	Log.i(TAG,"[initialize] context:"+context);
    	// Nulls the text and type tables, so the null checks below always create fresh maps here;
    	// only the buzzer table can survive from an earlier call.
    	onDestroy();
        mContext = context;
        int     i;
		// One DialogButton per slot, so unconfigured types hold empty labels instead of null
		// entries.
		mButtonArray = new DialogButton[DIALOG_TYPE_MAX];
		for ( i = 0; i < mButtonArray.length ; i++ ) {
			mButtonArray[i] = new DialogButton();
		}

    	if ( mDialogGuidanceMap == null ) {
    		mDialogGuidanceMap = new HashMap<Integer, String>();
    	}
    	if ( mDialogFeedback1Map == null ) {
    		mDialogFeedback1Map = new HashMap<Integer, String>();
    	}
    	if ( mDialogFeedback2Map == null ) {
    		mDialogFeedback2Map = new HashMap<Integer, String>();
    	}
    	if ( mDialogTypeMap == null ) {
    		mDialogTypeMap = new HashMap<Integer, Integer>();
    	}

		// Guidance is the main message of each code; keys 9 and 10 come from FAX_DIALOG_YES and
		// FAX_DIALOG_NO here, while the type table reaches key 10 through
		// FAX_DIALOG_ADD_FORMAT_OK.
		mDialogGuidanceMap.put(FAX_DIALOG_DEFAULT_PROGRAM, context.getResources().getString(R.string.txid_cmn_d_005));
		mDialogGuidanceMap.put(FAX_DIALOG_DEFAULT_RESTORE, context.getResources().getString(R.string.txid_cmn_d_007));
		mDialogGuidanceMap.put(FAX_DIALOG_SETUP_FAILURE, context.getResources().getString(R.string.txid_fax_d_059));
		mDialogGuidanceMap.put(FAX_DIALOG_DESTINATION_FAILS, context.getResources().getString(R.string.txid_fax_d_047));
		mDialogGuidanceMap.put(FAX_DIALOG_REMOTE_FAX_RECONNECT, context.getResources().getString(R.string.txid_fax_d_089));
		mDialogGuidanceMap.put(FAX_DIALOG_TXID_FAX_D_039, context.getResources().getString(R.string.txid_fax_d_039));
		mDialogGuidanceMap.put(FAX_DIALOG_TXID_FAX_D_001, context.getResources().getString(R.string.txid_fax_d_001));
		mDialogGuidanceMap.put(FAX_DIALOG_TXID_ADR_DEL, context.getResources().getString(R.string.txid_cmn_d_address_release));
		mDialogGuidanceMap.put(FAX_DIALOG_YES, context.getResources().getString(R.string.txid_cmn_d_006));
		mDialogGuidanceMap.put(FAX_DIALOG_NO, context.getResources().getString(R.string.txid_cmn_d_008));
		mDialogGuidanceMap.put(FAX_DIALOG_DIRECT_CONFIRM, context.getResources().getString(R.string.txid_fax_d_099));
		mDialogGuidanceMap.put(FAX_DIALOG_SIZE_SET, context.getResources().getString(R.string.txid_fax_d_091));
		mDialogGuidanceMap.put(FAX_DIALOG_ERROR_OCCURRED, context.getResources().getString(R.string.txid_fax_d_080));
		mDialogGuidanceMap.put(FAX_DIALOG_EXECUTING, context.getResources().getString(R.string.txid_cmn_d_004));
		mDialogGuidanceMap.put(FAX_DIALOG_SIZE_UNKNOWN, context.getResources().getString(R.string.txid_fax_d_notdetect_size_onglass));
        mDialogGuidanceMap.put(FAX_DIALOG_AUTH_WARN, context.getResources().getString(R.string.txid_cmn_d_certification_warn));
        mDialogGuidanceMap.put(FAX_DIALOG_AUTH_WARN_ADMIN, context.getResources().getString(R.string.txid_cmn_d_certification_warn_admin_confirm));
        mDialogGuidanceMap.put(FAX_DIALOG_INVALID_DESTINATION, context.getResources().getString(R.string.txid_fax_d_053));
        mDialogGuidanceMap.put(FAX_DIALOG_ERROR, context.getResources().getString(R.string.txid_cmn_d_009));
        mDialogGuidanceMap.put(PROGRAM_DIALOG_AUTH_WARN_CALL, context.getResources().getString(R.string.txid_cmn_d_no_access_auth_call_program));
        mDialogGuidanceMap.put(PROGRAM_DIALOG_AUTH_WARN_EDIT, context.getResources().getString(R.string.txid_cmn_d_no_access_auth_edit_or_regist_program));
        mDialogGuidanceMap.put(PROGRAM_DIALOG_COMFIRM_CLEAR_ADDRESS, context.getResources().getString(R.string.txid_cmn_d_recall_program_the_specified_dest_will_be_cancelled));
        mDialogGuidanceMap.put(PROGRAM_DIALOG_CANT_CALL_SOME_ADDRESS, context.getResources().getString(R.string.txid_cmn_d_call_program_cannt_add_some_dest));
        mDialogGuidanceMap.put(PROGRAM_DIALOG_CLEAR_ADDRESS, context.getResources().getString(R.string.txid_cmn_d_adressbook_central_managed_or_restored_dest_reloaded));
        mDialogGuidanceMap.put(PROGRAM_DIALOG_WAIT_CLEAR_ADDRESS, context.getResources().getString(R.string.txid_cmn_d_adressbook_central_managed_or_restored_dest_reload_pls_wait));
        mDialogGuidanceMap.put(FAX_DIALOG_INVALID_DESTINATION_ACL, context.getResources().getString(R.string.txid_fax_d_048));

        mDialogGuidanceMap.put(FAX_DIALOG_START_RESERVE, context.getResources().getString(R.string.txid_fax_startreservedlg_message));
        mDialogGuidanceMap.put(HISTORY_DIALOG_CANT_CALL_SOME_ADDRESS, context.getResources().getString(R.string.txid_cmn_d_call_history_cannt_add_some_dest));
        mDialogGuidanceMap.put(HISTORY_DIALOG_CANT_CALL_SOME_SETTING, context.getResources().getString(R.string.txid_cmn_d_call_history_cannt_add_some_settings));
        mDialogGuidanceMap.put(HISTORY_DIALOG_CANT_CALL_SOME_ADDRESS_AND_SETTING, context.getResources().getString(R.string.txid_cmn_d_call_history_cannt_add_some_dest_settings));
        mDialogGuidanceMap.put(HISTORY_DIALOG_COMFIRM_CLEAR_ADDRESS, context.getResources().getString(R.string.txid_cmn_d_recall_history_the_specified_dest_will_be_cancelled));
        mDialogGuidanceMap.put(PROGRAM_DIALOG_CANT_CALL_SOME_SETTING, context.getResources().getString(R.string.txid_cmn_d_call_program_cannt_add_some_settings));
        mDialogGuidanceMap.put(PROGRAM_DIALOG_CANT_CALL_SOME_ADDRESS_AND_SETTING, context.getResources().getString(R.string.txid_cmn_d_call_program_cannt_add_some_dest_settings));
        mDialogGuidanceMap.put(CHANGEING_MACHINE_SETTINGS_THEN_APP_RESET, context.getResources().getString(R.string.txid_cmn_d_changeing_machine_settings_then_app_reset));
        mDialogGuidanceMap.put(PROGRAM_DIALOG_COMFIRM_REGIST_OTHER_THAN_ADDRESS, context.getResources().getString(R.string.txid_cmn_d_cannnt_add_destinations_to_program));
        mDialogGuidanceMap.put(FAX_DIALOG_CLOUD_FAX_UNAVAILABLE, context.getResources().getString(R.string.txid_fax_d_103));

        //Feedback Line 1
        mDialogFeedback1Map.put(FAX_DIALOG_DEFAULT_PROGRAM, "");
        // Only FAX_DIALOG_REMOTE_FAX_RECONNECT and FAX_DIALOG_TXID_FAX_D_039 get a non-empty first
        // line, which show prefixes to a caller value or to the supported broadcast number; keys 9
        // and 10 have no entry in either feedback table.
        mDialogFeedback1Map.put(FAX_DIALOG_DEFAULT_RESTORE, "");
        mDialogFeedback1Map.put(FAX_DIALOG_SETUP_FAILURE, "");
        mDialogFeedback1Map.put(FAX_DIALOG_DESTINATION_FAILS, "");
        mDialogFeedback1Map.put(FAX_DIALOG_REMOTE_FAX_RECONNECT, context.getResources().getString(R.string.txid_fax_d_078));
        mDialogFeedback1Map.put(FAX_DIALOG_TXID_FAX_D_039, context.getResources().getString(R.string.txid_fax_d_040));
        mDialogFeedback1Map.put(FAX_DIALOG_TXID_FAX_D_001, "");
        mDialogFeedback1Map.put(FAX_DIALOG_TXID_ADR_DEL, "");
        mDialogFeedback1Map.put(FAX_DIALOG_DIRECT_CONFIRM, "");
        mDialogFeedback1Map.put(FAX_DIALOG_SIZE_SET, "");
        mDialogFeedback1Map.put(FAX_DIALOG_ERROR_OCCURRED, "");
        mDialogFeedback1Map.put(FAX_DIALOG_EXECUTING, "");
        mDialogFeedback1Map.put(FAX_DIALOG_SIZE_UNKNOWN, "");
        mDialogFeedback1Map.put(FAX_DIALOG_AUTH_WARN, "");
        mDialogFeedback1Map.put(FAX_DIALOG_AUTH_WARN_ADMIN, "");
        mDialogFeedback1Map.put(FAX_DIALOG_INVALID_DESTINATION, "");
        mDialogFeedback1Map.put(FAX_DIALOG_ERROR, "");
        mDialogFeedback1Map.put(PROGRAM_DIALOG_AUTH_WARN_CALL, "");
        mDialogFeedback1Map.put(PROGRAM_DIALOG_AUTH_WARN_EDIT, "");
        mDialogFeedback1Map.put(PROGRAM_DIALOG_COMFIRM_CLEAR_ADDRESS, "");
        mDialogFeedback1Map.put(PROGRAM_DIALOG_CANT_CALL_SOME_ADDRESS, "");
        mDialogFeedback1Map.put(PROGRAM_DIALOG_CLEAR_ADDRESS, "");
        mDialogFeedback1Map.put(PROGRAM_DIALOG_WAIT_CLEAR_ADDRESS, "");
        mDialogFeedback1Map.put(FAX_DIALOG_INVALID_DESTINATION_ACL, "");

        mDialogFeedback1Map.put(FAX_DIALOG_START_RESERVE, "");
        mDialogFeedback1Map.put(HISTORY_DIALOG_CANT_CALL_SOME_ADDRESS, "");
        mDialogFeedback1Map.put(HISTORY_DIALOG_CANT_CALL_SOME_SETTING, "");
        mDialogFeedback1Map.put(HISTORY_DIALOG_CANT_CALL_SOME_ADDRESS_AND_SETTING, "");
        mDialogFeedback1Map.put(HISTORY_DIALOG_COMFIRM_CLEAR_ADDRESS, "");
        mDialogFeedback1Map.put(PROGRAM_DIALOG_CANT_CALL_SOME_SETTING, "");
        mDialogFeedback1Map.put(PROGRAM_DIALOG_CANT_CALL_SOME_ADDRESS_AND_SETTING, "");
        mDialogFeedback1Map.put(CHANGEING_MACHINE_SETTINGS_THEN_APP_RESET, "");
        mDialogFeedback1Map.put(PROGRAM_DIALOG_COMFIRM_REGIST_OTHER_THAN_ADDRESS, "");
        mDialogFeedback1Map.put(FAX_DIALOG_CLOUD_FAX_UNAVAILABLE, "");

        //Feedback Line 2
        mDialogFeedback2Map.put(FAX_DIALOG_DEFAULT_PROGRAM, "");
        // Only the reconnect dialog uses a second line, which show completes with feedback[1].
        mDialogFeedback2Map.put(FAX_DIALOG_DEFAULT_RESTORE, "");
        mDialogFeedback2Map.put(FAX_DIALOG_SETUP_FAILURE, "");
        mDialogFeedback2Map.put(FAX_DIALOG_DESTINATION_FAILS, "");
        mDialogFeedback2Map.put(FAX_DIALOG_REMOTE_FAX_RECONNECT, context.getResources().getString(R.string.txid_fax_d_079));
        mDialogFeedback2Map.put(FAX_DIALOG_TXID_FAX_D_039, "");
        mDialogFeedback2Map.put(FAX_DIALOG_TXID_FAX_D_001, "");
        mDialogFeedback2Map.put(FAX_DIALOG_TXID_ADR_DEL, "");
        mDialogFeedback2Map.put(FAX_DIALOG_DIRECT_CONFIRM, "");
        mDialogFeedback2Map.put(FAX_DIALOG_SIZE_SET, "");
        mDialogFeedback2Map.put(FAX_DIALOG_ERROR_OCCURRED, "");
        mDialogFeedback2Map.put(FAX_DIALOG_EXECUTING, "");
        mDialogFeedback2Map.put(FAX_DIALOG_SIZE_UNKNOWN, "");
        mDialogFeedback2Map.put(FAX_DIALOG_AUTH_WARN, "");
        mDialogFeedback2Map.put(FAX_DIALOG_AUTH_WARN_ADMIN, "");
        mDialogFeedback2Map.put(FAX_DIALOG_INVALID_DESTINATION, "");
        mDialogFeedback2Map.put(FAX_DIALOG_ERROR, "");
        mDialogFeedback2Map.put(PROGRAM_DIALOG_AUTH_WARN_CALL, "");
        mDialogFeedback2Map.put(PROGRAM_DIALOG_AUTH_WARN_EDIT, "");
        mDialogFeedback2Map.put(PROGRAM_DIALOG_COMFIRM_CLEAR_ADDRESS, "");
        mDialogFeedback2Map.put(PROGRAM_DIALOG_CANT_CALL_SOME_ADDRESS, "");
        mDialogFeedback2Map.put(PROGRAM_DIALOG_CLEAR_ADDRESS, "");
        mDialogFeedback2Map.put(PROGRAM_DIALOG_WAIT_CLEAR_ADDRESS, "");
        mDialogFeedback2Map.put(FAX_DIALOG_INVALID_DESTINATION_ACL, "");

        mDialogFeedback2Map.put(FAX_DIALOG_START_RESERVE, "");
        mDialogFeedback2Map.put(HISTORY_DIALOG_CANT_CALL_SOME_ADDRESS, "");
        mDialogFeedback2Map.put(HISTORY_DIALOG_CANT_CALL_SOME_SETTING, "");
        mDialogFeedback2Map.put(HISTORY_DIALOG_CANT_CALL_SOME_ADDRESS_AND_SETTING, "");
        mDialogFeedback2Map.put(HISTORY_DIALOG_COMFIRM_CLEAR_ADDRESS, "");
        mDialogFeedback2Map.put(PROGRAM_DIALOG_CANT_CALL_SOME_SETTING, "");
        mDialogFeedback2Map.put(PROGRAM_DIALOG_CANT_CALL_SOME_ADDRESS_AND_SETTING, "");
        mDialogFeedback2Map.put(CHANGEING_MACHINE_SETTINGS_THEN_APP_RESET, "");
        mDialogFeedback2Map.put(PROGRAM_DIALOG_COMFIRM_REGIST_OTHER_THAN_ADDRESS, "");
        mDialogFeedback2Map.put(FAX_DIALOG_CLOUD_FAX_UNAVAILABLE, "");
        //dialog type config
        mDialogTypeMap.put(FAX_DIALOG_SETUP_FAILURE, FAX_DIALOG_TYPE_ON);
        mDialogTypeMap.put(FAX_DIALOG_DESTINATION_FAILS, FAX_DIALOG_TYPE_CONFIRM);
        mDialogTypeMap.put(FAX_DIALOG_REMOTE_FAX_RECONNECT, FAX_DIALOG_TYPE_RECONNECT);
        mDialogTypeMap.put(FAX_DIALOG_TXID_FAX_D_039, FAX_DIALOG_TYPE_CONFIRM);
        mDialogTypeMap.put(FAX_DIALOG_TXID_FAX_D_001, FAX_DIALOG_TYPE_CONFIRM);
        mDialogTypeMap.put(FAX_DIALOG_TXID_ADR_DEL, FAX_DIALOG_TYPE_ADR_DEL);
        mDialogTypeMap.put(FAX_DIALOG_DEFAULT_PROGRAM, FAX_DIALOG_TYPE_REGIST_OFF_ON);
        mDialogTypeMap.put(FAX_DIALOG_DEFAULT_RESTORE, FAX_DIALOG_TYPE_BACK_OFF_ON);
        mDialogTypeMap.put(FAX_DIALOG_YES, FAX_DIALOG_TYPE_CONFIRM);
        mDialogTypeMap.put(FAX_DIALOG_ADD_FORMAT_OK, FAX_DIALOG_TYPE_CONFIRM);
        mDialogTypeMap.put(FAX_DIALOG_DIRECT_CONFIRM, FAX_DIALOG_TYPE_YES_NO);
        mDialogTypeMap.put(FAX_DIALOG_SIZE_SET, FAX_DIALOG_TYPE_ADD_YES_NO);
        mDialogTypeMap.put(FAX_DIALOG_ERROR_OCCURRED, FAX_DIALOG_TYPE_CONFIRM);
        mDialogTypeMap.put(FAX_DIALOG_EXECUTING, FAX_DIALOG_TYPE_NONE);
        mDialogTypeMap.put(FAX_DIALOG_SIZE_UNKNOWN, FAX_DIALOG_TYPE_SIZE_UNKNOWN);
        mDialogTypeMap.put(FAX_DIALOG_AUTH_WARN, FAX_DIALOG_TYPE_CONFIRM);
        mDialogTypeMap.put(FAX_DIALOG_AUTH_WARN_ADMIN, FAX_DIALOG_TYPE_CONFIRM);
        mDialogTypeMap.put(FAX_DIALOG_INVALID_DESTINATION, FAX_DIALOG_TYPE_SELECT_YES_NO);
        mDialogTypeMap.put(FAX_DIALOG_ERROR, FAX_DIALOG_TYPE_CONFIRM);
        mDialogTypeMap.put(PROGRAM_DIALOG_AUTH_WARN_CALL, FAX_DIALOG_TYPE_CONFIRM);
        mDialogTypeMap.put(PROGRAM_DIALOG_AUTH_WARN_EDIT, FAX_DIALOG_TYPE_CONFIRM);
        mDialogTypeMap.put(PROGRAM_DIALOG_COMFIRM_CLEAR_ADDRESS, FAX_DIALOG_TYPE_YES_NO);
        mDialogTypeMap.put(PROGRAM_DIALOG_CANT_CALL_SOME_ADDRESS, FAX_DIALOG_TYPE_CONFIRM);
        mDialogTypeMap.put(PROGRAM_DIALOG_CLEAR_ADDRESS, FAX_DIALOG_TYPE_CONFIRM);
        mDialogTypeMap.put(PROGRAM_DIALOG_WAIT_CLEAR_ADDRESS, FAX_DIALOG_TYPE_NONE);
        mDialogTypeMap.put(FAX_DIALOG_INVALID_DESTINATION_ACL, FAX_DIALOG_TYPE_SELECT_YES_NO);

        mDialogTypeMap.put(FAX_DIALOG_START_RESERVE, FAX_DIALOG_TYPE_CANCEL);
       mDialogTypeMap.put(HISTORY_DIALOG_CANT_CALL_SOME_ADDRESS, FAX_DIALOG_TYPE_CONFIRM);
       mDialogTypeMap.put(HISTORY_DIALOG_CANT_CALL_SOME_SETTING, FAX_DIALOG_TYPE_CONFIRM);
       mDialogTypeMap.put(HISTORY_DIALOG_CANT_CALL_SOME_ADDRESS_AND_SETTING, FAX_DIALOG_TYPE_CONFIRM);
       mDialogTypeMap.put(HISTORY_DIALOG_COMFIRM_CLEAR_ADDRESS, FAX_DIALOG_TYPE_YES_NO);
       mDialogTypeMap.put(PROGRAM_DIALOG_CANT_CALL_SOME_SETTING, FAX_DIALOG_TYPE_CONFIRM);
       mDialogTypeMap.put(PROGRAM_DIALOG_CANT_CALL_SOME_ADDRESS_AND_SETTING, FAX_DIALOG_TYPE_CONFIRM);
       mDialogTypeMap.put(CHANGEING_MACHINE_SETTINGS_THEN_APP_RESET, FAX_DIALOG_TYPE_NONE);
       mDialogTypeMap.put(PROGRAM_DIALOG_COMFIRM_REGIST_OTHER_THAN_ADDRESS, FAX_DIALOG_TYPE_REGIST_OFF_ON);
       mDialogTypeMap.put(FAX_DIALOG_CLOUD_FAX_UNAVAILABLE, FAX_DIALOG_TYPE_CONFIRM);

        // Each layout gives left, center and right as notice id plus label; every layout set here
        // leaves the center empty, so show hides the center button for all of them.
        mButtonArray[FAX_DIALOG_TYPE_OFF_ON].setInfomation(
        		FAX_DIALOG_OFF,
        		context.getResources().getString(R.string.txid_fax_b_096),
        		FAX_DIALOG_NONE,
        		"",
        		FAX_DIALOG_ON,
        		context.getResources().getString(R.string.txid_fax_b_095));

        mButtonArray[FAX_DIALOG_TYPE_ON].setInfomation(
        		FAX_DIALOG_NONE,
        		"",
        		FAX_DIALOG_NONE,
        		"",
        		FAX_DIALOG_ON,
        		context.getResources().getString(R.string.txid_fax_b_095));

        mButtonArray[FAX_DIALOG_TYPE_RECONNECT].setInfomation(
        		FAX_DIALOG_NONE,
        		"",
        		FAX_DIALOG_NONE,
        		"",
        		FAX_DIALOG_RECONNECT,
        		context.getResources().getString(R.string.txid_fax_b_020));

        mButtonArray[FAX_DIALOG_TYPE_CONFIRM].setInfomation(
        		FAX_DIALOG_NONE,
        		"",
        		FAX_DIALOG_NONE,
        		"",
        		FAX_DIALOG_CONFIRM,
        		context.getResources().getString(R.string.txid_cmn_b_007));

        mButtonArray[FAX_DIALOG_TYPE_REGIST_OFF_ON].setInfomation(
        		FAX_DIALOG_REGIST_OFF,
        		context.getResources().getString(R.string.txid_cmn_b_016),
        		FAX_DIALOG_NONE,
        		"",
        		FAX_DIALOG_REGIST_ON,
        		context.getResources().getString(R.string.txid_cmn_b_015));

        mButtonArray[FAX_DIALOG_TYPE_BACK_OFF_ON].setInfomation(
        		FAX_DIALOG_BACK_OFF,
        		context.getResources().getString(R.string.txid_cmn_b_014),
        		FAX_DIALOG_NONE,
        		"",
        		FAX_DIALOG_BACK_ON,
        		context.getResources().getString(R.string.txid_cmn_b_013));

        // Left reports FAX_DIALOG_ADD_FORMAT_OK (10) and right FAX_DIALOG_ADD_PROGRAM_OK (9); e.g.
        // show(FAX_DIALOG_DIRECT_CONFIRM) maps code 11 to this layout, so a right tap sends 9 to
        // the listener.
        mButtonArray[FAX_DIALOG_TYPE_YES_NO].setInfomation(
        		FAX_DIALOG_ADD_FORMAT_OK,
        		context.getResources().getString(R.string.txid_cmn_b_018),
        		FAX_DIALOG_NONE,
        		"",
        		FAX_DIALOG_ADD_PROGRAM_OK,
        		context.getResources().getString(R.string.txid_cmn_b_017));

        mButtonArray[FAX_DIALOG_TYPE_ADD_YES_NO].setInfomation(
        		FAX_DIALOG_ADD_FORMAT_OK,
        		context.getResources().getString(R.string.txid_fax_b_030),
        		FAX_DIALOG_NONE,
        		"",
        		FAX_DIALOG_ADD_PROGRAM_OK,
        		context.getResources().getString(R.string.txid_fax_b_029));

        // No buttons at all: dialogs with this layout, such as FAX_DIALOG_EXECUTING, have nothing
        // to tap, so closing them is left to onClose or onDestroy.
        mButtonArray[FAX_DIALOG_TYPE_NONE].setInfomation(
        		FAX_DIALOG_NONE,
        		"",
        		FAX_DIALOG_NONE,
        		"",
        		FAX_DIALOG_NONE,
        		"");

        // Left reports FAX_DIALOG_SIZE_SET (12) and right FAX_DIALOG_TX_START (11); show may grey
        // out and disable the right one.
        mButtonArray[FAX_DIALOG_TYPE_SIZE_UNKNOWN].setInfomation(
        		FAX_DIALOG_SIZE_SET,
        		context.getResources().getString(R.string.txid_fax_b_setsize),
        		FAX_DIALOG_NONE,
        		"",
        		FAX_DIALOG_TX_START,
        		context.getResources().getString(R.string.txid_fax_b_txstart));

        mButtonArray[FAX_DIALOG_TYPE_ADR_DEL].setInfomation(
        		FAX_DIALOG_ADR_DEL_NO,
        		context.getResources().getString(R.string.txid_cmn_b_address_release_no),
        		FAX_DIALOG_NONE,
        		"",
        		FAX_DIALOG_ADR_DEL_YES,
        		context.getResources().getString(R.string.txid_cmn_b_address_release_yes));

        mButtonArray[FAX_DIALOG_TYPE_SELECT_YES_NO].setInfomation(
        		FAX_DIALOG_SELECT_NO,
        		context.getResources().getString(R.string.txid_fax_b_012),
        		FAX_DIALOG_NONE,
        		"",
        		FAX_DIALOG_SELECT_YES,
        		context.getResources().getString(R.string.txid_fax_b_011));

        // Single right button reporting FAX_DIALOG_CANCEL (17), used by FAX_DIALOG_START_RESERVE.
        mButtonArray[FAX_DIALOG_TYPE_CANCEL].setInfomation(
        		FAX_DIALOG_NONE,
        		"",
        		FAX_DIALOG_NONE,
        		"",
        		FAX_DIALOG_CANCEL,
        		context.getResources().getString(R.string.txid_fax_startreservedlg_cancel));

        // Built only on the first initialize; every entry holds 1, which show passes to
        // Buzzer.onBuzzer when that dialog opens.
        if ( mDialogBuzzerMap == null ) {
        	mDialogBuzzerMap = new HashMap<Integer, Integer>();
        	//ブザーダイアログ問い合わせ番号対応表
        	mDialogBuzzerMap.put(FAX_DIALOG_TXID_FAX_D_039,1);
        	mDialogBuzzerMap.put(FAX_DIALOG_DESTINATION_FAILS,1);
        	mDialogBuzzerMap.put(FAX_DIALOG_INVALID_DESTINATION,1);
            mDialogBuzzerMap.put(FAX_DIALOG_INVALID_DESTINATION_ACL,1);
            mDialogBuzzerMap.put(FAX_DIALOG_TXID_FAX_D_001,1);
            mDialogBuzzerMap.put(FAX_DIALOG_ERROR_OCCURRED,1);
            mDialogBuzzerMap.put(FAX_DIALOG_SIZE_UNKNOWN,1);
            mDialogBuzzerMap.put(PROGRAM_DIALOG_WAIT_CLEAR_ADDRESS,1);
            mDialogBuzzerMap.put(PROGRAM_DIALOG_COMFIRM_REGIST_OTHER_THAN_ADDRESS,1);
            mDialogBuzzerMap.put(FAX_DIALOG_CLOUD_FAX_UNAVAILABLE,1);
        }
    }

	/**
	 * Drops the buzzer for FAX_DIALOG_SIZE_UNKNOWN when the application reports isSdkV212AndOver;
	 * since initialize does not rebuild an existing buzzer map, the removal lasts until the
	 * instance is replaced.
	 */
	public void reInit(){
		Log.i(TAG,"[re initialize]");
		if ( (mDialogBuzzerMap != null)
			&& FaxViewCommon.getInstance().getFaxApplication().isSdkV212AndOver() ) {
			mDialogBuzzerMap.remove(FAX_DIALOG_SIZE_UNKNOWN);
		}
    }

	/**
	 * Opens the dialog for one code and does nothing while another dialog is open. The feedback
	 * values are read only for the reconnect layout, which needs at least two of them, otherwise
	 * indexing feedback throws ArrayIndexOutOfBoundsException.
	 */
	public void show(int dialog, String ... feedback) {
		Log.i(TAG,"[show] popup:"+mDailogPopup);
		Log.i(TAG,"[show] dialog:"+dialog);
		if ( mDailogPopup == null ) {
			mDialogCode = dialog;
			// Code and layout are stored first, because onClick and onClose later act on whatever
			// dialog these fields describe.
			mDialogType = mDialogTypeMap.get(dialog);

			if ( mInflater == null ) {
				mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}
			if ( mDailogView == null ) {
				mDailogView  = mInflater.inflate(R.layout.fax_dialog_main, null);
			}
			// Dropped after use, so a later show gets a new inflater from mContext.
			mInflater = null;

			TextView fax_dialog_guidance	= (TextView)mDailogView.findViewById(R.id.fax_dialog_guidance);
			TextView fax_dialog_feedback	= (TextView)mDailogView.findViewById(R.id.fax_dialog_feedback);

			// This code appends getSupportedFax() to its first feedback line; e.g. a value of 100
			// shows the d_040 text followed by "100" and a newline, while a value of 1 hides the
			// feedback line instead.
			if (dialog == FAX_DIALOG_TXID_FAX_D_039) {
				StringBuilder dialog_feedback = new StringBuilder();
				int maxselect = FaxViewCommon.getInstance().getFaxApplication().getDestinationSettingHolder()
							.getMaxBroadcastNumberSupported().getSupportedFax();
				fax_dialog_guidance.setText(mDialogGuidanceMap.get(dialog));
				if ( 1 == maxselect ) {
					fax_dialog_feedback.setVisibility(View.INVISIBLE);
				} else {
					dialog_feedback.append( mDialogFeedback1Map.get(dialog) + Integer.toString(maxselect) + "\n" );
					fax_dialog_feedback.setText(dialog_feedback);
				}
			} else if (mDialogType == FAX_DIALOG_TYPE_RECONNECT) {
				StringBuilder dialog_feedback = new StringBuilder();
				dialog_feedback.append( mDialogFeedback1Map.get(dialog) + feedback[0] + "\n" );
				dialog_feedback.append( mDialogFeedback2Map.get(dialog) + feedback[1] + "\n" );
				fax_dialog_guidance.setText(mDialogGuidanceMap.get(dialog));
				fax_dialog_feedback.setText(dialog_feedback);
			} else {
				// All other codes show guidance only; the feedback view is set INVISIBLE, so it
				// keeps its space.
				fax_dialog_guidance.setText(mDialogGuidanceMap.get(dialog));
				fax_dialog_feedback.setVisibility(View.INVISIBLE);
			}

			// Touches on the background and on each button go to onTouch as well as to the click
			// handlers.
			mDailogView.setOnTouchListener(this);

			mBtnLeft = (ImageView)mDailogView.findViewById(R.id.fax_dialog_btn_left);
			mBtnLeft.setOnClickListener(this);
			mBtnLeft.setOnTouchListener(this);
			mTextLeft = (TextView)mDailogView.findViewById(R.id.fax_dialog_btntxt_left);

			mBtnCenter = (ImageView)mDailogView.findViewById(R.id.fax_dialog_btn_center);
			mBtnCenter.setOnClickListener(this);
			mBtnCenter.setOnTouchListener(this);
			mTextCenter = (TextView)mDailogView.findViewById(R.id.fax_dialog_btntxt_center);

			mBtnRight = (ImageView)mDailogView.findViewById(R.id.fax_dialog_btn_right);
			mBtnRight.setOnClickListener(this);
			mBtnRight.setOnTouchListener(this);
			mTextRight = (TextView)mDailogView.findViewById(R.id.fax_dialog_btntxt_right);

			// Fixed 1024 by 600 popup shown at the top with no offset.
			mDailogPopup = new FaxViewPopupWindow(mDailogView,1024,600);
			mDailogPopup.setAnimationStyle(R.style.AnimationPopupWindow);
			mDailogPopup.showAtLocation(mDailogView, Gravity.TOP, 0, 0);
			// Dismissal now runs onDismiss, which reports mId; onDestroy removes this listener
			// before dismissing, so that path reports nothing.
			mDailogPopup.setOnDismissListener(this);

			// Labels come from the layout for mDialogType; an empty label hides both the button
			// and its caption with INVISIBLE, so the remaining buttons keep their positions.
			String dialog_left_text = mButtonArray[mDialogType].left_text;
			String dialog_center_text = mButtonArray[mDialogType].center_text;
			String dialog_right_text = mButtonArray[mDialogType].right_text;

			if ( ! dialog_left_text.equals("") ) {
				mTextLeft.setText(dialog_left_text);
				mBtnLeft.setVisibility(View.VISIBLE);
				mTextLeft.setVisibility(View.VISIBLE);
			} else {
				mBtnLeft.setVisibility(View.INVISIBLE);
				mTextLeft.setVisibility(View.INVISIBLE);
			}
			if ( ! dialog_center_text.equals("") ) {
				mTextCenter.setText(dialog_center_text);
				mBtnCenter.setVisibility(View.VISIBLE);
				mTextCenter.setVisibility(View.VISIBLE);
			} else {
				mBtnCenter.setVisibility(View.INVISIBLE);
				mTextCenter.setVisibility(View.INVISIBLE);
			}
			if ( ! dialog_right_text.equals("") ) {
				mTextRight.setText(dialog_right_text);
				mBtnRight.setVisibility(View.VISIBLE);
				mTextRight.setVisibility(View.VISIBLE);
			} else {
				mBtnRight.setVisibility(View.INVISIBLE);
				mTextRight.setVisibility(View.INVISIBLE);
			}

			// Grey out and disable the start button while no page has been scanned
			if (mDialogType == FAX_DIALOG_TYPE_SIZE_UNKNOWN){
			     // Applies when getScannedPages() is 0 or less: the right button is held at alpha
			     // 0.3 by a zero-length fill-after animation and disabled, so onClick ignores it.
			     boolean chkScanCount = false;
			     if(FaxViewCommon.getInstance().getFaxApplication().getScannedPages() > 0) {
			          chkScanCount = true;
			     }
			     if (chkScanCount == false) {
		              AlphaAnimation animation = new AlphaAnimation(0.3F,0.3F);
		              animation.setRepeatCount(0);
		              animation.setFillAfter(true);
		              animation.setDuration(0);
		              mBtnRight.setVisibility(View.VISIBLE);
		              mBtnRight.setEnabled(false);
		              mBtnRight.setAnimation(animation);
			     }
			}

			// Codes absent from the buzzer table, or removed by reInit, open without a buzzer
			// call.
			Integer buzzerType = mDialogBuzzerMap.get(dialog);
			if(buzzerType != null){
				Buzzer.onBuzzer(buzzerType);
				Log.i(TAG,"Buzzer:"+buzzerType);
			}
			// Asks the current activity, if there is one, to update its option menu after the
			// dialog opens; onClose does the same after closing.
			AbstractActivity act
				= FaxViewCommon.getInstance().getFaxApplication().getCurrentActivity();
			if ( act != null ) {
				act.updateOptionMenu();
			}
		}

    }
    /**
     * Closes the dialog from a button tap or from code. Dismissing runs onDismiss, which clears
     * the views and reports mId; the steps after it run even when no popup is open, so the error
     * dialog code reset and the menu update happen on every call.
     */
    public void onClose() {
    	Log.i(TAG,"[onClose] popup:"+mDailogPopup);

		if (   mDailogPopup != null ) {
			boolean showing = mDailogPopup.isShowing();
			Log.i(TAG,"[onClose] showing:"+showing);
			if( showing ) {
				mDailogPopup.dismiss();
			}
		}
		// タッチ禁止解除
		if( mContext != null &&
		        (mDialogCode == FAX_DIALOG_DEFAULT_PROGRAM || mDialogCode == FAX_DIALOG_DEFAULT_RESTORE)){
		        // mDialogCode still holds the code of the last show, so a repeated onClose after
		        // such a dialog repeats this broadcast.
		        mContext.sendBroadcast(new Intent("jp.co.velralio.advop.simplefax.activity.MainActivity.touchableDisplay"));
		}
		// Zero is written after every close, whichever dialog was shown.
		FaxViewCommon.getInstance().getFaxApplication().setSaveErrorDialogCode(0);

		AbstractActivity act
			= FaxViewCommon.getInstance().getFaxApplication().getCurrentActivity();
		if ( act != null ) {
			act.updateOptionMenu();
		}

	}

	/**
	 * Closes the dialog from code with a chosen notice id; the id is stored before onClose because
	 * onDismiss reads it.
	 */
	public void onClose(int id) {
		mId = id;
		onClose();
	}

	/**
	 * Called before the id is stored, so a second tap, which onClick checks with isEnabled, cannot
	 * report another id while the popup is closing.
	 */
	private void buttonDisabled(){
		if ( mBtnLeft != null ) {
			mBtnLeft.setEnabled(false);
		}
		if ( mBtnCenter != null ) {
			mBtnCenter.setEnabled(false);
		}
		if ( mBtnRight != null ) {
			mBtnRight.setEnabled(false);
		}
	}

	/**
	 * Passes every touch on the dialog and its buttons to FaxViewCommon.onNopJob; returning false
	 * leaves the event unconsumed, so clicks still reach onClick.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent motion_event) {
    	FaxViewCommon.getInstance().onNopJob(motion_event);
		return false;
	}

	/**
	 * Plays buzzer value 0 for each click, then maps the tapped position to its notice id through
	 * the current layout and closes the dialog.
	 */
	@Override
	public void onClick(View view) {
		Buzzer.onBuzzer(0);
		switch(view.getId()) {
		case R.id.fax_dialog_btn_left:
			if ( mBtnLeft.isEnabled() ) {
				buttonDisabled();
				// Example: in the size-unknown layout a left tap stores FAX_DIALOG_SIZE_SET (12).
				mId = mButtonArray[mDialogType].left_notice_id;
				onClose();
			}
			break;
		case R.id.fax_dialog_btn_center:
			if ( mBtnCenter.isEnabled() ) {
				buttonDisabled();
				mId = mButtonArray[mDialogType].center_notice_id;
				onClose();
			}
			break;
		case R.id.fax_dialog_btn_right:
			if ( mBtnRight.isEnabled() ) {
				buttonDisabled();
				mId = mButtonArray[mDialogType].right_notice_id;
				onClose();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Runs when the popup is dismissed with this listener set: drops all view references and their
	 * listeners, then calls onClickDialog with mId. The listener is called last, when mDailogPopup
	 * is already null, so a show made from the callback can open the next dialog.
	 */
	@Override
	public void onDismiss() {
		Log.i(TAG,"[onDismiss]");
		mDailogPopup = null;
		if ( mDailogView != null ) {
			mDailogView.setOnTouchListener(null);
			mDailogView = null;
		}
		if ( mBtnLeft != null ) {
			mBtnLeft.setOnClickListener(null);
			mBtnLeft.setOnTouchListener(null);
			mBtnLeft = null;
		}
		if ( mBtnCenter != null ) {
			mBtnCenter.setOnClickListener(null);
			mBtnCenter.setOnTouchListener(null);
			mBtnCenter = null;
		}
		if ( mBtnRight != null ) {
			// The grey-out animation set by show is removed here along with the listeners.
			mBtnRight.setAnimation(null);
			mBtnRight.setOnClickListener(null);
			mBtnRight.setOnTouchListener(null);
			mBtnRight = null;
		}
		mTextLeft = null;
		mTextCenter = null;
		mTextRight = null;

        // With no listener the result is only logged.
        if ( mListener != null ){
        	mListener.onClickDialog(mId);
        } else {
        	Log.i(TAG,"listener is null");
        }
	}

	  /**
	   * Tears down without reporting: the listener is cleared first and the dismiss listener
	   * removed, so onDismiss does not run. The tables and button array are released, so show
	   * needs another initialize before use; the buzzer table, mDialogCode and mId are kept.
	   */
	  public void onDestroy() {
		  Log.i(TAG,"[onDestroy]");
			mListener = null;
			if ( mDailogPopup != null ) {
				mDailogPopup.setOnDismissListener(null);
				if (  mDailogPopup.isShowing()) {
					Log.i(TAG,"[onDestroy] dismiss");
					// Style 0 makes the popup close without its exit animation.
					mDailogPopup.setAnimationStyle(0);
					mDailogPopup.dismiss();
				}
				mDailogPopup = null;
			}
			if ( mDailogView != null ) {
				mDailogView.setOnTouchListener(null);
				mDailogView = null;
			}
			if ( mBtnLeft != null ) {
				mBtnLeft.setOnClickListener(null);
				mBtnLeft.setOnTouchListener(null);
				mBtnLeft = null;
			}
			if ( mBtnCenter != null ) {
				mBtnCenter.setOnClickListener(null);
				mBtnCenter.setOnTouchListener(null);
				mBtnCenter = null;
			}
			if ( mBtnRight != null ) {
				mBtnRight.setAnimation(null);
				mBtnRight.setOnClickListener(null);
				mBtnRight.setOnTouchListener(null);
				mBtnRight = null;
			}
			mTextLeft = null;
			mTextCenter = null;
			mTextRight = null;

	        mContext = null;
	        mInflater = null;
	        // The loop bound DIALOG_TYPE_MAX matches the array length created in initialize.
	        if ( mButtonArray != null ) {
	        	for ( int i = 0; i < DIALOG_TYPE_MAX; i++ ) {
	        		mButtonArray[i] = null;
	        	}
	        	mButtonArray = null;
	        }
	        if ( mDialogGuidanceMap != null ) {
	        	mDialogGuidanceMap.clear();
	        	mDialogGuidanceMap = null;
	        }
	        if ( mDialogFeedback1Map != null ) {
	        	mDialogFeedback1Map.clear();
	        	mDialogFeedback1Map = null;
	        }
	        if ( mDialogFeedback2Map != null ) {
	        	mDialogFeedback2Map.clear();
	        	mDialogFeedback2Map = null;
	        }
	        if ( mDialogTypeMap != null ) {
	        	mDialogTypeMap.clear();
	        	mDialogTypeMap = null;
	        }
	    }

	/**
	 * True from a successful show until the popup is dismissed or destroyed.
	 */
	public boolean isDialog() {
		if ( mDailogPopup == null ) {
			return false;
		} else {
			return true;
		}
	}

	  /**
	   * Code of the last show, still returned after the dialog has closed.
	   */
	  public int getDialogCode() {
		  return mDialogCode;
	  }

	/**
	 * Button layout for one dialog type: a notice id and a label for each of three positions.
	 * Labels default to empty, so unconfigured slots hide every button; as an inner class, each
	 * instance keeps a reference to its FaxViewDialog.
	 */
	public class DialogButton {

		/**
		 * Id reported to the listener when the matching position is tapped; FAX_DIALOG_NONE where
		 * no button exists.
		 */
		public int left_notice_id;
		public int center_notice_id;
		public int right_notice_id;
		/**
		 * An empty string hides the matching button in show; null would throw there, since show
		 * calls equals on it.
		 */
		public String left_text = "";
		public String center_text = "";
		public String right_text = "";

		/**
		 * Overwrites all six values at once; initialize calls it once for each configured layout.
		 */
		public void setInfomation(
				int l_notice_id,
				String l_text,
				int c_notice_id,
				String c_text,
				int r_notice_id,
				String r_text) {
			this.left_notice_id = l_notice_id;
			this.left_text = l_text;
			this.center_notice_id = c_notice_id;
			this.center_text = c_text;
			this.right_notice_id = r_notice_id;
			this.right_text = r_text;
		}
	}

}
