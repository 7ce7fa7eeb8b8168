package jp.co.velralio.advop.simplefax.activity;

/**
 * Static utility class for dialog related processing.
 *
 */
public class DialogUtil {

    /*
     * INTENT'S ACTION
     *
     */
    /**
     * action when change status fast.
     */
    public static final String INTENT_ACTION_CHANGE_STATUS_FAST =
            "jp.co.velralio.advop.simplefax.INTENT_ACTION_CHANGE_STATUS_FAST";

    /**
     * action when update destinationSettingItemView.
     */
    public static final String INTENT_ACTION_UPDATE_DESTINATION_SETTING =
            "jp.co.velralio.advop.simplefax.UPDATE_DESTINATION_SETTING";

    /**
     * action when update jobSettingItemView.
     */
    public static final String INTENT_ACTION_UPDATE_JOB_SETTING =
            "jp.co.velralio.advop.simplefax.UPDATE_JOB_SETTING";

    /**
     * action when update messageItem.
     */
    public static final String INTENT_ACTION_UPDATE_MESSAGE_INFO =
            "jp.co.velralio.advop.simplefax.INTENT_ACTION_UPDATE_MESSAGE_INFO";

    /**
     * Request code for selecting an address book entry.
     */
    public static final int REQUEST_CODE_SELECT_ADDRESSBOOK_ENTRY = 1000;

    /**
     * Request code for the preview.
     */
    public static final int REQUEST_CODE_PREVIEW = 2000;
}
