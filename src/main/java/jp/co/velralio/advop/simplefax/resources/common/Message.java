/*
 * Holds one message: a message key string, an optional string map of extra values, a state code, a
 * buzzer flag and an optional fax job state. These are set through one of three constructors, and
 * only the buzzer can change afterwards. A static factory turns two fax job state reasons into
 * ready-made job-state messages, and fixed action id strings sit alongside.
 */
package jp.co.velralio.advop.simplefax.resources.common;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxJobState;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxJobStateReason;

/**
 * Message Object
 *
 */
public class Message implements Serializable {
    /**
     * Additional Information Map
     */
    private Map<String, String> mAdditionalInfoMap;

    /**
     * Message
     */
    private String mMessage;

    /**
     * State
     */
    private int mState;

    /**
     * State codes are single-bit values; the constructors store whatever int they are given
     * without checking it against these.
     */
    public static final int STATE_APP = 0x00000001;

    public static final int STATE_JOB = 0x00000002;

    /**
     * JobStatus
     */
    private FaxJobState mJobStatus;

    /**
     * Buzzer
     */
    private boolean mBuzzer;

    /**
     * Message type levels, numbered 0 through 2.
     */
    public static final int TYPE_BASIC = 0;
    public static final int TYPE_SUPPLEMENTAL = 1;
    public static final int TYPE_IMPORTANT = 2;

    /**
     * Constructor (default)
     *
     * @param msg
     * @param add_info_map
     * @param state
     */
    public Message(String msg, Map<String, String> add_info_map, int state) {
        mMessage = msg;
        // The map reference is kept as is, not copied, so later changes by the caller show through
        // getAdditionalInfo; null is accepted.
        mAdditionalInfoMap = add_info_map;
        mState = state;
        // Defaults are no buzzer and no job state, so getJobStatus returns null for messages built
        // this way.
        mBuzzer = false;
        mJobStatus = null;
    }

    /**
     * Constructor with buzzer
     *
     * @param msg
     * @param add_info_map
     * @param state
     * @param buzzer
     */
    public Message(String msg, Map<String, String> add_info_map, int state, boolean buzzer) {
        mMessage = msg;
        mAdditionalInfoMap = add_info_map;
        mState = state;
        // Same as the basic constructor except that the buzzer flag comes from the caller; the job
        // state stays null.
        mBuzzer = buzzer;
        mJobStatus = null;
    }

    /**
     * Constructor with JobStatus
     *
     * @param msg
     * @param add_info_map
     * @param state
     * @param jobStatus
     */
    public Message(String msg, Map<String, String> add_info_map, int state, FaxJobState jobStatus) {
        mMessage = msg;
        mAdditionalInfoMap = add_info_map;
        mState = state;
        // The buzzer is forced off here; call setBuzzer afterwards if a job-state message also
        // needs it.
        mBuzzer = false;
        mJobStatus = jobStatus;
    }

    /**
     * getMessage
     *
     * @return
     */
    public String getMessage() {
        return mMessage;
    }

    /**
     * getAdditionalInfo
     *
     * @return
     */
    public Map<String, String> getAdditionalInfo() {
        // Returns the same map instance passed to the constructor, or null if none was given.
        return mAdditionalInfoMap;
    }

    /**
     * getState
     *
     * @return
     */
    public int getState() {
        return mState;
    }

    /**
     * setBuzzer
     *
     * @param buzzer
     */
    public void setBuzzer(boolean buzzer) {
        // The only mutator; every other field is fixed once the object is constructed.
        mBuzzer = buzzer;
    }

    /**
     * getBuzzer
     *
     * @return
     */
    public boolean getBuzzer() {
        return mBuzzer;
    }

    /**
     * getJobStatus
     *
     * @return
     */
    public FaxJobState getJobStatus() {
        return mJobStatus;
    }

    /**
     * Message code
     */
    public static final String ACTION_ID_SCAN_NEXT = "scan_next";
    /**
     * Action id strings kept as plain constants; no method in this class refers to them.
     */
    public static final String ACTION_ID_CONFIRM = "confirm";
    public static final String ACTION_ID_CANCEL = "cancel";
    public static final String ACTION_ID_CONTINUE = "continue";
    public static final String ACTION_ID_SCAN_FINISH = "scan_finish";
    public static final String ACTION_ID_CANCEL_CONNECT = "cancel_connect";
    public static final String ACTION_ID_NOCANCEL_CONNECT = "nocancel_connect";

    public static final String ACTION_ID_DETAIL = "detail";

    /**
     * Maps a fax job state reason to a job-state message carrying a count entry of "59". Any
     * reason other than the two matched here returns null, so callers must check the result.
     */
    public static Message setDetailFromReason(FaxJobStateReason reason) {
        // A fresh map is built on each call, so messages from different calls never share
        // additional info.
        Map<String, String> additional_info_map = new HashMap<String, String>();
        Message fax_message = null;

        // Calling equals on the constant keeps a null reason from throwing here; it simply matches
        // neither branch.
        if (FaxJobStateReason.WAIT_FOR_NEXT_ORIGINAL_AND_CONTINUE.equals(reason)) {
            additional_info_map.put("count", "59");
            // For example, WAIT_FOR_NEXT_ORIGINAL_AND_CONTINUE gives the key msg_fax_next_wait,
            // the map {count=59}, the state STATE_JOB and no buzzer.
            fax_message = new Message("msg_fax_next_wait", additional_info_map, STATE_JOB);
        } else if (FaxJobStateReason.CANNOT_DETECT_ORIGINAL_SIZE.equals(reason)) {
            additional_info_map.put("count", "59");
            fax_message = new Message("msg_fax_unknown2", additional_info_map, STATE_JOB);
        }
        return fax_message;
    }
}
