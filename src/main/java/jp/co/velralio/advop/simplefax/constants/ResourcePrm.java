package jp.co.velralio.advop.simplefax.constants;

/**
 * 画面共通systemmessageで使用するResource情報
 */
public class ResourcePrm {
    /** メッセージIDのキー */
    public static final String MESSAGE_ID = "message_id";
    /** Message ID: リンクエラー */
    public static final String PRM_MESSAGE_ID_LINK_ERROR="msg_fax_link_error";
    /** Message ID: コイン・ボックスに料金を投入して下さい */
    public static final String PRM_MESSAGE_ID_PUT_FEE_COIN_BOX="msg_scn_put_fee_coin_box";
    /** Message ID: キーカウンタを接続してください */
    public static final String PRM_MESSAGE_ID_SET_KEY_COUNTER="msg_scn_set_key_counter";
    /** Message ID: キーカードを挿入してください */
    public static final String PRM_MESSAGE_ID_SET_KEY_CARD="msg_scn_set_key_card";
    /** Message ID: foregroundアプリと連携エラー*/
    public static final String PRM_MESSAGE_ID_NOTIFY_FOREGROUND_APP_ERROR="msg_scn_notify_foreground_app_error";
    /** Message ID: 連携外部サービスエラー*/
    public static final String PRM_MESSAGE_ID_COOP_NOTUSE_EXTERNAL="msg_fax_coop_notuse_external";
    /** Message ID: 連携HDDエラー*/
    public static final String PRM_MESSAGE_ID_COOP_NOTUSE_HDDERR="msg_fax_coop_notuse_hdderr";
    /** Message ID: 連携ネットワークエラー*/
    public static final String PRM_MESSAGE_ID_COOP_NOTUSE_NETWORK="msg_fax_coop_notuse_network";
    /** Message ID: 連携不明なエラー*/
    public static final String PRM_MESSAGE_ID_COOP_NOTUSE_UNKNOWN="msg_fax_coop_notuse_unknown";
    /** Message ID: ログインユーザーコードを入力してください*/
    public static final String PRM_MESSAGE_ID_INPUT_USER_CODE="msg_scn_input_user_code";
    /** Message ID: ログインユーザーコードが不正です*/
    public static final String PRM_MESSAGE_ID_INPUT_USER_CODE_INCORRECT="msg_scn_input_user_code_incorrect";
    /** Message ID: 選択端末の利用制限*/
    public static final String PRM_MESSAGE_ID_RESTRICT_DEVICE_SELECT="msg_scn_restrict_device_select";
    /** Message ID: 不正なリクエストです*/
    public static final String PRM_MESSAGE_ID_BAD_REQUEST="msg_bad_request";
    /** Message ID: その他のエラーです*/
    public static final String PRM_MESSAGE_ID_OTHER_ERROR="msg_other_error";

    /** Message ID: Please enter the Administrator code/User code/User address */
    public static final String PRM_MESSAGE_ID_CERTIFICATION_WARN_CONFIRM = "msg_scn_certification_warn_confirm";
    /** Message ID: Please enter the Administrator address */
    public static final String PRM_MESSAGE_ID_CERTIFICATION_WARN_ADMIN_CONFIRM = "msg_scn_certification_warn_admin_confirm";
    /** Message ID: Only Administrator code/User code can be used for authentication */
    public static final String PRM_MESSAGE_ID_CERTIFICATION_WARN_USERCODE = "msg_scn_certification_warn_usercode";
    /** Message ID: Only Administrator code/User code/User address can be used for authentication */
    public static final String PRM_MESSAGE_ID_CERTIFICATION_WARN_ONESHOT_CONFIRM = "msg_scn_certification_warn_oneshot_confirm";
    /** Message ID: Only Administrator code/User code can be used for authentication */
    public static final String PRM_MESSAGE_ID_CERTIFICATION_WARN_DEVICE = "msg_scn_certification_warn_device";



    /** キーカウンタを接続してください */
    public static final String PRM_MESSAGE_ID_SET_KEY_COUNTER_FUNC="msg_scn_set_key_counter_func";
    /** キーカードを挿入してください */
    public static final String PRM_MESSAGE_ID_SET_KEY_CARD_FUNC="msg_scn_set_key_card_func";
    /** コイン・ボックスに料金を投入して下さい */
    public static final String PRM_MESSAGE_ID_PUT_FEE_COIN_BOX_FUNC="msg_scn_put_fee_coin_box_func";
    /** ログインユーザーコードを入力してください */
    public static final String PRM_MESSAGE_ID_INPUT_USER_CODE_FUNC="msg_scn_input_user_code_func";



}
