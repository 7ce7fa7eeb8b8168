/*
 * Holds a fixed catalogue of fax dialog and status-message definitions and looks them up by key or
 * by position. Each dialog entry pairs a string key with a text resource id, a display type
 * constant, a second resource id, a shared array of action keys and a job-aborted flag. Each
 * status message pairs a key with up to three text resource ids, an optional extra-info key and an
 * action array. Callers get the one shared instance from getInstance. They then fetch an entry
 * either by array index, which depends on table order, or by a linear key search that returns null
 * when nothing matches.
 */
package jp.co.velralio.advop.simplefax.application;

import jp.co.velralio.advop.simplefax.R;

public class DialogInfo {
	// アクション定義
	private static final String[] ACTION_LIST_NULL = { null };
	/**
	 * Single confirm action, shared by most error dialogs in the table below. Every entry that
	 * names this list holds the same array object.
	 */
	private static final String[] ACTION_LIST_COMMONEXIT = { "confirm" };
	private static final String[] ACTION_LIST_COMMONCANCEL = { "cancel" };
	/**
	 * Holds the same two keys as ACTION_LIST_ADDRESSJUDGE and ACTION_LIST_SCAN_RECOVERY, but in
	 * the opposite order. The lists stay separate because order within an action array is part of
	 * the definition, so reordering one changes every entry that names it.
	 */
	private static final String[] ACTION_LIST_COMMONRETRY = { "continue", "cancel" };
	/**
	 * Used by the address-check dialogs of the select types (TYPE_SELECT and TYPE_SELECT_CANCEL),
	 * where cancel comes before continue.
	 */
	private static final String[] ACTION_LIST_ADDRESSJUDGE = { "cancel", "continue" };
	/**
	 * Used only by the status messages that count down before the next start (msg_fax_unknown2 and
	 * msg_fax_next_wait), giving a finish choice and a next-scan choice.
	 */
	private static final String[] ACTION_LIST_SCAN_NEXT = { "scan_finish", "scan_next" };
	/**
	 * Paired with the scan dialogs ending in _mem, which offer finish or continue. Their _err
	 * counterparts use the single confirm action instead.
	 */
	private static final String[] ACTION_LIST_SCAN_CNT = { "scan_finish", "continue" };
	/**
	 * Named by the two TYPE_RECOVERY dialogs (jam recovery and document not set), so a recovery
	 * dialog offers cancel or continue.
	 */
	private static final String[] ACTION_LIST_SCAN_RECOVERY = { "cancel", "continue" };
	/**
	 * Job-stop variants with a detail choice. The three-key list adds cancel in front, so its
	 * continue sits at index 2 instead of 1.
	 */
	private static final String[] ACTION_LIST_JOBSTOP = { "detail", "continue" };
	private static final String[] ACTION_LIST_JOBSTOP_SCANSTOP = { "cancel", "detail", "continue" };
	/**
	 * Connect-in-progress dialogs take one of these two. msg_fax_coop_connect_execute uses the
	 * cancel form and msg_fax_coop_connect_execute_nocancel the no-cancel form. Both share the
	 * same text and TYPE_COOP_EXE.
	 */
	private static final String[] ACTION_LIST_CANCEL_CONNECT = { "cancel_connect" };
	private static final String[] ACTION_LIST_NOCANCEL_CONNECT = { "nocancel_connect" };
	/**
	 * Lazily created by getInstance and kept for the life of the class. Both tables below are
	 * instance fields, so they are built once, when this object is constructed.
	 */
	private static DialogInfo mInstance = null;

	/**
	 * Dialog catalogue read by getDialogString and searchDialogString. The constructor arguments
	 * are, in order: key, main text resource, DialogString type, secondary resource, action list
	 * and job-aborted flag. The secondary resource is -1 rather than a resource id when an entry
	 * names none, and txid_fax_none fills the main text where the entry has no specific message.
	 * Because getDialogString indexes this array directly, inserting or removing a row shifts the
	 * index of every later row. Several keys share one text, for example msg_fax_coop_error_busy
	 * and msg_fax_coop_error_busy2 both use txid_fax_d_061.
	 */
	public DialogString[] mDialogTable = {
	
		new DialogString( "msg_fax_system_alert_message", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_NULL, false ),
		new DialogString( "msg_fax_jobstop_wait", R.string.txid_fax_d_082, DialogString.TYPE_JOBSTOP, -1, ACTION_LIST_NULL, false ),
		new DialogString( "msg_fax_jobstop_wait_scan_not_stop", R.string.txid_fax_d_082, DialogString.TYPE_JOBSTOP, -1, ACTION_LIST_NULL, false ),
		new DialogString( "msg_fax_jobstop_wait_scan_stop", R.string.txid_fax_d_082, DialogString.TYPE_JOBSTOP, -1, ACTION_LIST_NULL, false ),
		new DialogString( "msg_fax_jobstop_wait_manuprt", R.string.txid_fax_none, DialogString.TYPE_JOBSTOP, -1, ACTION_LIST_NULL, false ),
		new DialogString( "msg_fax_jobstop_scan_not_stop", R.string.txid_fax_d_083, DialogString.TYPE_JOBSTOP, -1, ACTION_LIST_NULL, false ),
		new DialogString( "msg_fax_jobstop_scan_stop", R.string.txid_fax_d_084, DialogString.TYPE_JOBSTOP, -1, ACTION_LIST_NULL, false ),
		new DialogString( "msg_fax_jobstop_manuprt", R.string.txid_fax_none, DialogString.TYPE_JOBSTOP, -1, ACTION_LIST_NULL, false ),
		new DialogString( "msg_fax_jobstop_nomal", R.string.txid_fax_d_085, DialogString.TYPE_JOBSTOP, -1, ACTION_LIST_NULL, false ),
		new DialogString( "msg_fax_jobstop_txwait", R.string.txid_fax_none, DialogString.TYPE_JOBSTOP, -1, ACTION_LIST_NULL, false ),
		new DialogString( "msg_fax_coop_notuse_usercode", R.string.txid_fax_d_063, DialogString.TYPE_NORMAL, R.string.txid_cmn_g_status_error_detail, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_coop_notuse_external", R.string.txid_fax_d_064, DialogString.TYPE_NORMAL, R.string.txid_cmn_g_status_error_detail, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_coop_notuse_network", R.string.txid_fax_d_065, DialogString.TYPE_NETWORKERROR, R.string.txid_cmn_g_status_error_detail, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_coop_notuse_unknown", R.string.txid_fax_d_067, DialogString.TYPE_NORMAL, R.string.txid_cmn_g_status_error_detail, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_coop_notuse_hdderr", R.string.txid_fax_d_068, DialogString.TYPE_NORMAL, R.string.txid_cmn_g_status_error_detail, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_coop_notuse_wait", R.string.txid_cmn_d_004, DialogString.TYPE_NORMAL, -1, ACTION_LIST_NULL, false ),
		new DialogString( "msg_fax_coop_connect_execute", R.string.txid_fax_d_070, DialogString.TYPE_COOP_EXE, -1, ACTION_LIST_CANCEL_CONNECT, false ),
		new DialogString( "msg_fax_coop_connect_cancel", R.string.txid_fax_d_071, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, false ),
		new DialogString( "msg_fax_coop_error_connect", R.string.txid_fax_d_072, DialogString.TYPE_COOP_ERR, R.string.txid_cmn_g_status_error_detail, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_coop_error_cert", R.string.txid_fax_d_073, DialogString.TYPE_COOP_ERR, R.string.txid_cmn_g_status_error_detail, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_coop_error_transfer", R.string.txid_fax_d_074, DialogString.TYPE_COOP_ERR, R.string.txid_cmn_g_status_error_detail, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_coop_error_compo", R.string.txid_fax_d_075, DialogString.TYPE_COOP_ERR, R.string.txid_cmn_g_status_error_detail, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_coop_error_busy", R.string.txid_fax_d_061, DialogString.TYPE_NORMAL, R.string.txid_cmn_g_status_error_detail, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_coop_error_other", R.string.txid_fax_d_080, DialogString.TYPE_NORMAL, R.string.txid_cmn_g_status_error_detail, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_coop_error_busy2", R.string.txid_fax_d_061, DialogString.TYPE_NORMAL, R.string.txid_cmn_g_status_error_detail, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_coop_alert_poffdet", R.string.txid_fax_d_081, DialogString.TYPE_NORMAL, R.string.txid_cmn_g_status_error, ACTION_LIST_COMMONEXIT, false ),
		new DialogString( "msg_fax_nopaper_norm", R.string.txid_fax_none, DialogString.TYPE_NO_PAPER, -1, ACTION_LIST_COMMONEXIT, false ),
		new DialogString( "msg_fax_nopaper_unknown", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, false ),
		new DialogString( "msg_fax_nopaper_bypass", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, false ),
		new DialogString( "msg_fax_extray_full", R.string.txid_fax_none, DialogString.TYPE_TRAY_FULL, -1, ACTION_LIST_COMMONEXIT, false ),
		new DialogString( "msg_fax_nopaper_tray", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, false ),
		new DialogString( "msg_fax_fdtray_error", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, false ),
		new DialogString( "msg_fax_extray_invalid", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, false ),
		new DialogString( "msg_fax_toner_end", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, false ),
		new DialogString( "msg_fax_cover_open", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, false ),
		new DialogString( "msg_fax_toner_end_entry", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, false ),
		new DialogString( "msg_fax_bypass_size_error", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, false ),
		new DialogString( "msg_fax_cannot_feed_path", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, false ),
		new DialogString( "msg_fax_not_print_toner", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, false ),
		new DialogString( "msg_fax_cannot_security_print", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, false ),
		new DialogString( "msg_fax_network_error", R.string.txid_fax_d_038, DialogString.TYPE_NETWORKERROR, R.string.txid_cmn_g_status_error_detail, ACTION_LIST_COMMONEXIT, false ),
		new DialogString( "msg_fax_machine_setting_changed", R.string.txid_fax_d_037, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, false ),
		new DialogString( "msg_fax_update_complete", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, false ),
		new DialogString( "msg_fax_update_execute", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_NULL, false ),
		new DialogString( "msg_fax_scn_no_ttireg", R.string.txid_fax_d_050, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_scn_no_pincode", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_scn_none_sender_use", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_scn_none_sender_addr", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_scn_ls_no_licence_send", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_scn_cert_error", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_scn_smtp_mailaddr_err", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_scn_pdf_sign_trouble", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_scn_pdf_sign_outside", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_scn_sign_cert_trouble", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_scn_sign_outside", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_scn_enc_outside", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_scn_adf_err", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_scn_adf_err2", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_scn_plt_err", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_scn_plt_err2", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_scn_plt_err3", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_scn_owner_err", R.string.txid_fax_d_056, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_scn_scan_err", R.string.txid_fax_d_033, DialogString.TYPE_APLI_NAME, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_scn_scandisable_err", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_scn_adfplt_err", R.string.txid_fax_d_058, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_scn_check_err", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_scn_adf_err_lsize", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_scn_sender_err", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_scn_ttireg_err", R.string.txid_fax_d_050, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_scn_pincode_err", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_scn_txpreview_err", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_scn_premap_err", R.string.txid_fax_d_062, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_scn_rsv_err", R.string.txid_fax_d_004, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_scn_boxrsv_err", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_scn_immrs_err", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, false ),
		new DialogString( "msg_fax_scn_scnrs_err", R.string.txid_fax_d_033, DialogString.TYPE_APLI_NAME, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_scn_scnjob_err", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_scn_fatal_err", R.string.txid_fax_d_005, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_scn_boxfatal_err", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_scn_safful_err", R.string.txid_fax_d_003, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_scn_boxsafful_err", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_scn_boxscnrs_err", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_scn_tcrfull_err", R.string.txid_fax_none, DialogString.TYPE_NORMAL, R.string.txid_cmn_g_status_error_detail, ACTION_LIST_COMMONEXIT, false ),
		new DialogString( "msg_fax_scn_capful_err", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_scn_boxcapful_err", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_scn_ucslock_err", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_scn_dialent_err", R.string.txid_fax_d_005, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_scn_lsfull_err", R.string.txid_fax_d_ls_file_full, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_cp_jobanddialres_cancel", R.string.txid_fax_d_071, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, false ),
		new DialogString( "msg_fax_cp_jobanddialres_connect_busy", R.string.txid_fax_d_061, DialogString.TYPE_NORMAL, R.string.txid_cmn_g_status_error_detail, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_cp_jobanddialres_tcr_full_err", R.string.txid_fax_d_009, DialogString.TYPE_NORMAL, R.string.txid_cmn_g_status_error_detail, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_scn_scanning", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_NULL, false ),
		new DialogString( "msg_fax_scn_processing", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_NULL, false ),
		new DialogString( "msg_fax_scn_jam_recovery", R.string.txid_fax_d_011, DialogString.TYPE_RECOVERY, R.string.txid_cmn_g_status_error, ACTION_LIST_SCAN_RECOVERY, false ),
		new DialogString( "msg_fax_scn_jam_txcan", R.string.txid_fax_none, DialogString.TYPE_NORMAL, R.string.txid_cmn_g_status_error, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_scn_jam_delall", R.string.txid_fax_d_012, DialogString.TYPE_NORMAL, R.string.txid_cmn_g_status_error, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_scn_jam_delall_str", R.string.txid_fax_none, DialogString.TYPE_NORMAL, R.string.txid_cmn_g_status_error, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_scn_busy_mem", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_SCAN_CNT, false ),
		new DialogString( "msg_fax_scn_busy_dir", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_scn_busy_stop", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_scn_nofunc_fcode", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_scn_invalid_id", R.string.txid_fax_d_007, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_scn_clsn_mem", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_SCAN_CNT, false ),
		new DialogString( "msg_fax_scn_clsn_err", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_scn_com_err", R.string.txid_fax_d_005, DialogString.TYPE_NORMAL, R.string.txid_cmn_g_status_error_detail, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_scn_ipfax_nofunc", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_scn_saf_mfull", R.string.txid_fax_d_002, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_scn_saf_mfull_delall", R.string.txid_fax_d_003, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_scn_pm_over", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_scn_nores_mem", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_SCAN_CNT, false ),
		new DialogString( "msg_fax_scn_nores_err", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_scn_tcr_full_mem", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_SCAN_CNT, false ),
		new DialogString( "msg_fax_scn_tcr_full_err", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_scn_error", R.string.txid_fax_d_005, DialogString.TYPE_NORMAL, R.string.txid_cmn_g_status_error_detail, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_scn_ls_page_full", R.string.txid_fax_d_002, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_scn_ls_page_full_delall", R.string.txid_fax_d_003, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_scn_ls_mfull_str", R.string.txid_fax_d_005, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_scn_ls_mfull_strtx", R.string.txid_fax_d_002, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_scn_ls_mfull_delall_str", R.string.txid_fax_d_013, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_scn_ls_mfull_delall_strtx", R.string.txid_fax_d_003, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_scn_ls_error", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_scn_capt_page_max", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_scn_capt_mem_full", R.string.txid_fax_d_005, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_scn_cannot_dpx", R.string.txid_fax_d_057, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_scn_org_white_stoppable", R.string.txid_fax_d_087, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, false ),
		new DialogString( "msg_fax_scn_org_white", R.string.txid_fax_d_088, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, false ),
		new DialogString( "msg_fax_scn_org_white_detect", R.string.txid_fax_d_087, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, false ),
		new DialogString( "msg_fax_scn_cannot_abort", R.string.txid_fax_d_014, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, false ),
		new DialogString( "msg_fax_scn_not_df_org", R.string.txid_cmn_d_adf_org_set, DialogString.TYPE_RECOVERY, R.string.txid_cmn_g_status_error, ACTION_LIST_SCAN_RECOVERY, false ),
		new DialogString( "msg_fax_id_unregistered", R.string.txid_fax_d_006, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_tbadrchk_none", R.string.txid_fax_d_051, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_tbadrchk_autherr", R.string.txid_fax_d_049, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_tbadrchk_nogrp", R.string.txid_fax_d_051, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_tbadrchk_invalid", R.string.txid_fax_d_051, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_tbadrchk_fcdextrag4", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_tbadrchk_noipfax", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_tbadrchk_protect", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_tbadrchk_grpmaxover", R.string.txid_fax_d_039, DialogString.TYPE_ADR_COUNT, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_tbadrchk_grpinvalid", R.string.txid_fax_d_053, DialogString.TYPE_SELECT, -1, ACTION_LIST_ADDRESSJUDGE, true ),
		new DialogString( "msg_fax_tbadrchk_grpautherr", R.string.txid_fax_d_048, DialogString.TYPE_SELECT_CANCEL, -1, ACTION_LIST_ADDRESSJUDGE, true ),
		new DialogString( "msg_fax_tbadrchk_fatalerr", R.string.txid_fax_d_005, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_tbadrchk_already", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_tbadrchk_grpoutside", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_tbadrchk_grpnearlimit", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_tbadrchk_grpcertnone", R.string.txid_fax_none, DialogString.TYPE_SELECT, -1, ACTION_LIST_ADDRESSJUDGE, true ),
		new DialogString( "msg_fax_tbadrchk_outside", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_tbadrchk_nearlimit", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_tbadrchk_certnone", R.string.txid_fax_none, DialogString.TYPE_SELECT, -1, ACTION_LIST_ADDRESSJUDGE, true ),
		new DialogString( "msg_fax_tbadrchk_mc_outside", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_tbadrchk_mc_nearlimit", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_tbadrchk_mc_no_cert", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_tbadrchk_mc_addr_err", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_tbadrchk_mc_pdf_outside", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_tbadrchk_mc_pdf_nearlimit", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_tbadrchk_mc_pdf_no_cert", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_tbadrchk_mc_pdf_addr_err", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_faxadr_chain", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_faxadr_adrmax", R.string.txid_fax_d_039, DialogString.TYPE_ADR_COUNT, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_faxadr_adrfull", R.string.txid_fax_d_055, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_faxadr_jobfull", R.string.txid_fax_d_004, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_faxadr_addkey", R.string.txid_fax_d_091, DialogString.TYPE_SELECT, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_faxadr_nosep", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_faxadr_lengthmax", R.string.txid_fax_d_001, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_faxadr_adrmax2", R.string.txid_fax_d_055, DialogString.TYPE_ADR_COUNT, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_faxadr_invalid", R.string.txid_fax_d_047, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_faxadr_ng", R.string.txid_fax_d_005, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_faxadr_max", R.string.txid_fax_d_001, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_cannot_manurx", R.string.txid_fax_none, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_please_wait", R.string.txid_fax_d_060, DialogString.TYPE_NORMAL, -1, ACTION_LIST_NULL, false ),
		new DialogString( "msg_fax_reconnect_joberror", R.string.txid_fax_d_080, DialogString.TYPE_NORMAL, R.string.txid_cmn_g_status_error_detail, ACTION_LIST_NULL, true ),
		new DialogString( "msg_fax_reconnect_joberror_conf", R.string.txid_fax_d_080, DialogString.TYPE_NORMAL, R.string.txid_cmn_g_status_error_detail, ACTION_LIST_COMMONEXIT, true ),
		new DialogString( "msg_fax_scanning", R.string.txid_fax_d_scn_scan_used, DialogString.TYPE_NORMAL, -1, ACTION_LIST_NULL, false ),
		new DialogString( "msg_fax_processing", R.string.txid_cmn_d_003, DialogString.TYPE_NORMAL, -1, ACTION_LIST_NULL, false ),
		new DialogString( "msg_fax_coop_connect_execute_nocancel", R.string.txid_fax_d_070, DialogString.TYPE_COOP_EXE, -1, ACTION_LIST_NOCANCEL_CONNECT, false ),
		new DialogString( "msg_fax_scn_scan_err_no_apliname", R.string.txid_fax_d_scn_scan_used, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, false ),
		new DialogString("msg_fax_cloud_setting_ng", R.string.txid_fax_d_103, DialogString.TYPE_NORMAL, -1, ACTION_LIST_COMMONEXIT, true)
	};

	/**
	 * Status-message catalogue read by getStatusMessage and searchStatusMessage. The arguments are
	 * the key, three text resource ids (-1 where a slot is empty), an extra-info key or null, and
	 * an action list. For example msg_fax_save_tx fills slots one and three with m_003 and m_004,
	 * leaves slot two at -1, and names "file_number" as its extra info. The countdown entries fill
	 * all three slots with the wait_1, wait_2 and wait_sec texts and name "count".
	 */
	private StatusMessage[] mMessageTable = {
		new StatusMessage( "msg_fax_leave", R.string.txid_fax_m_001, -1, -1, null, ACTION_LIST_NULL ),
		new StatusMessage( "msg_fax_tcrfull", R.string.txid_fax_m_002, -1, -1, null, ACTION_LIST_NULL ),
		new StatusMessage( "msg_fax_paratx", R.string.txid_fax_m_005, -1, -1, null, ACTION_LIST_NULL ),
		new StatusMessage( "msg_fax_unknown1", R.string.txid_fax_m_007, -1, -1, null, ACTION_LIST_NULL ),
		new StatusMessage( "msg_fax_unknown2", R.string.txid_cmn_m_nextstart_jobend_wait_1, R.string.txid_cmn_m_nextstart_jobend_wait_2, R.string.txid_cmn_m_nextstart_jobend_wait_sec, "count", ACTION_LIST_SCAN_NEXT ),
		new StatusMessage( "msg_fax_next_wait", R.string.txid_cmn_m_nextstart_jobend_wait_1, R.string.txid_cmn_m_nextstart_jobend_wait_2, R.string.txid_cmn_m_nextstart_jobend_wait_sec, "count", ACTION_LIST_SCAN_NEXT ),
		new StatusMessage( "msg_fax_scan_wait", R.string.txid_cmn_m_nextstart_jobend_wait_1, R.string.txid_cmn_m_nextstart_jobend_wait_2, R.string.txid_cmn_m_nextstart_jobend_wait_sec, null, ACTION_LIST_NULL ),
		new StatusMessage( "msg_fax_save_tx", R.string.txid_fax_m_003, -1, R.string.txid_fax_m_004, "file_number", ACTION_LIST_NULL ),
		new StatusMessage( "msg_fax_erase_tx", R.string.txid_fax_m_006, -1, -1, null, ACTION_LIST_NULL ),
		new StatusMessage( "msg_fax_trans_can", R.string.txid_fax_m_012, -1, -1, null, ACTION_LIST_NULL )
	};

	/**
	 * Creates the instance on the first call and returns the same object on every later call. The
	 * check and the assignment are not synchronized, so this relies on callers reaching it from
	 * one thread at a time.
	 */
	public static DialogInfo getInstance() {
		if( mInstance == null ) {
			mInstance = new DialogInfo();
		}
		return mInstance;
	}

	/**
	 * Immutable-by-convention record for one dialog row. It is a non-static inner class, so each
	 * instance carries a reference to its enclosing DialogInfo, and creating one outside this
	 * class needs an outer instance (getInstance().new DialogString(...)). The int constants are
	 * compile-time constants, which is why a non-static inner class may declare them.
	 */
	public class DialogString {
		/**
		 * Values for mType, numbered 0 to 11 without gaps. A row's type sets the kind of dialog it
		 * is, apart from its action list; for example msg_fax_coop_notuse_network and
		 * msg_fax_network_error both use TYPE_NETWORKERROR.
		 */
		public static final int TYPE_NORMAL = 0;
		public static final int TYPE_JOBSTOP = 1;
		public static final int TYPE_COOP_EXE = 2;
		public static final int TYPE_COOP_ERR = 3;
		public static final int TYPE_NETWORKERROR = 4;
		public static final int TYPE_NO_PAPER = 5;
		public static final int TYPE_RECOVERY = 6;
		public static final int TYPE_SELECT = 7;
		public static final int TYPE_SELECT_CANCEL = 8;
		public static final int TYPE_ADR_COUNT = 9;
		public static final int TYPE_APLI_NAME = 10;
		public static final int TYPE_TRAY_FULL = 11;


		/**
		 * Key matched exactly, case-sensitively, by searchDialogString. Every row in the table
		 * sets a non-null key, which the search depends on because it calls equals on this field.
		 */
		protected String mMessageId;
		/**
		 * Android string resource id for the main text. Several rows point at txid_fax_none
		 * instead of a distinct message.
		 */
		protected int mStringId;
		protected int mType;
		/**
		 * Secondary resource id, either an error or error-detail status string, or -1 when the row
		 * names none.
		 */
		protected int mErrorId;
		/**
		 * Shared static action array taken from the ACTION_LIST constants, not a per-row copy.
		 */
		protected String[] mActionTable;
		/**
		 * Set for most error rows and cleared for wait, job-stop, recovery and _mem rows. The
		 * table keeps this flag separate from the type and the action list.
		 */
		protected boolean mJobAbortedMessage;

		/**
		 * Stores each argument as given, with no validation or copying. The action array reference
		 * is kept as passed, so a row shares it with every other row built from the same constant.
		 */
		public DialogString(String message_id, int string_id, int type, int error_id, String[] action, boolean jobAbortedMessage) {
			this.mMessageId = message_id;
			this.mStringId = string_id;
			this.mType = type;
			this.mErrorId = error_id;
			this.mActionTable = action;
			this.mJobAbortedMessage = jobAbortedMessage;
		}

		public String getMessageId() {
			return mMessageId;
		}
		public int getStringId() {
			return mStringId;
		}
		public int getType() {
			return mType;
		}
		public int getErrorId(){
			return mErrorId;
		}
		/**
		 * Returns the stored array itself. Changing an element through it would change the actions
		 * of every row that shares that ACTION_LIST constant.
		 */
		public String[] getAction() {
			return mActionTable;
		}
		/**
		 * Reports the job-aborted flag given when the row was built.
		 */
		public boolean getJobAbortedMessage(){
			return mJobAbortedMessage;
		}
	}

	/**
	 * Direct positional lookup. An index outside 0 to mDialogTable.length - 1 throws
	 * ArrayIndexOutOfBoundsException rather than returning null. Indexes follow the row order of
	 * mDialogTable: index 0 is msg_fax_system_alert_message and index 1 is msg_fax_jobstop_wait.
	 */
	public DialogString getDialogString( int index ) {
		return mDialogTable[index];
	}
	/**
	 * Linear search over mDialogTable in row order, returning the first row whose key equals
	 * message_id, or null when none does. A null argument matches no row, because equals(null) is
	 * false, so it also yields null. Cost grows with table size, and each call scans every row
	 * before the match.
	 */
	public DialogString searchDialogString( String message_id) {
		DialogString dialog_string = null;
		for( int index=0; index < mDialogTable.length; index++ ) {
			// Compares with the row's key as the receiver, so only the table keys must be
			// non-null, never the argument.
			if( mDialogTable[index].mMessageId.equals(message_id) ) {
				dialog_string = mDialogTable[index];
				// Stops at the first match, so if two rows ever shared a key the later one could
				// not be reached by this search.
				break;
			}
		}
		return dialog_string;
	}

	/**
	 * Record for one status-message row, also a non-static inner class that holds a reference to
	 * its DialogInfo. It differs from DialogString in having three text slots and an extra-info
	 * key, and it has no type, secondary error id or job-aborted flag.
	 */
	public class StatusMessage {

		protected String mMessageId;
		/**
		 * The three text slots hold either an Android string resource id or -1. Some rows leave
		 * the middle slot empty while filling the third, so an empty slot can be followed by a
		 * filled one.
		 */
		protected int mStringId1;
		protected int mStringId2;
		protected int mStringId3;
		/**
		 * Names a piece of extra data ("count" or "file_number" in the table), or null when the
		 * message takes none.
		 */
		protected String mAddInfoId;
		protected String[] mActionTable;

		/**
		 * Copies each argument into its field unchanged. Like DialogString, it keeps the action
		 * array reference, so rows built from one ACTION_LIST constant share it.
		 */
		public StatusMessage( String message_id, int string_id1, int string_id2, int string_id3, String add_info_id, String[] action ) {
			this.mMessageId = message_id;
			this.mStringId1 = string_id1;
			this.mStringId2 = string_id2;
			this.mStringId3 = string_id3;
			this.mAddInfoId = add_info_id;
			this.mActionTable = action;
		}

		public String getMessageId() {
			return mMessageId;
		}
		public int getStringId1() {
			return mStringId1;
		}
		public int getStringId2() {
			return mStringId2;
		}
		public int getStringId3() {
			return mStringId3;
		}
		/**
		 * May return null; only four rows in mMessageTable set a key.
		 */
		public String getAddInfoId() {
			return mAddInfoId;
		}
		/**
		 * Returns the shared static array, so the same rule applies as for DialogString.getAction:
		 * write to it and every row using that list changes.
		 */
		public String[] getActionTable() {
			return mActionTable;
		}
	}

	/**
	 * Positional lookup into mMessageTable, whose valid indexes are 0 to 9 for the ten rows
	 * defined. A larger or negative index throws ArrayIndexOutOfBoundsException.
	 */
	public StatusMessage getStatusMessage( int index ) {
		return mMessageTable[index];
	}
	/**
	 * Same first-match linear search as searchDialogString, applied to mMessageTable. It returns
	 * null for an unknown or null key. The local variable keeps the name dialog_string but holds a
	 * StatusMessage.
	 */
	public StatusMessage searchStatusMessage( String message_id) {
		StatusMessage dialog_string = null;
		for( int index=0; index < mMessageTable.length; index++ ) {
			// Relies on every mMessageTable row having a non-null key, since the row's key is the
			// receiver of equals.
			if( mMessageTable[index].mMessageId.equals(message_id) ) {
				dialog_string = mMessageTable[index];
				break;
			}
		}
		return dialog_string;
	}
	
}
