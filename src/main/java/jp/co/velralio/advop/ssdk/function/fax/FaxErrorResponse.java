package jp.co.velralio.advop.ssdk.function.fax;

import java.util.Map;

import jp.co.velralio.advop.simplefax.application.DialogInfo;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxResponseException;

/**
 * Processing result of a fax request
 *
 */
public class FaxErrorResponse {

    /**
     * The response of successful completion of processing
     */
    public static final int FAX_RESPONSE_SUCCESS = 0;

    /**
     * Response of the state that cannot perform the processing because the fax is being used.
     */
    public static final int FAX_RESPONSE_BUSY = 1 ;

    /**
     * Response to unexpected error of processing.
     */
    public static final int FAX_RESPONSE_ERROR = 2 ;

    /**
     * Filled only from the constructor arguments; never changed afterwards.
     */
    private int mResult ;
    private FaxResponseException mResponce ;
    private Map<String, String> mAdditionalInfo;
    private String mMessageId;
    /**
     * The constructor.
     * @param result processing result.
     * @param responce response.
     */
    public FaxErrorResponse(int result , FaxResponseException responce ) {
        // mMessageId and mAdditionalInfo stay null when responce is null, has no message details,
        // or has no ID that DialogInfo can show.
        this.mResult = result ;
        this.mResponce = responce ;
        //エラーメッセージリストの解析
        if(responce != null && responce.getMessageDetails() != null){
            // Keeps only the first ID, in the map's iteration order, that DialogInfo has a dialog
            // string for; later matches are ignored.
            for (Map.Entry<String, Map<String, String>> messageDetails : responce.getMessageDetails().entrySet()) {
            	//エラーメッセージがUI表示対象だった場合
            	String messageID = messageDetails.getKey();
                if(DialogInfo.getInstance().searchDialogString(messageID) != null){
                	mMessageId = messageID;
                    mAdditionalInfo = messageDetails.getValue();
                    break;
                }
            }
        }
    }

    /**
     * Gets the result of processing.
     * @return result of processing.
     */
    public int getResult() {
        return this.mResult;
    }

    /**
     * Gets the response
     * @return response
     */
    public FaxResponseException getResponce() {
        return this.mResponce;
    }

    /**
     * Get the messageID.
     * @return messageID
     */
    public String getMessageId() {
        return this.mMessageId;
    }

    /**
     * Get the additionalInfo.
     * @return additionalInfo
     */
    public Map<String, String> getAdditionalInfo() {
        return this.mAdditionalInfo;
    }

}
