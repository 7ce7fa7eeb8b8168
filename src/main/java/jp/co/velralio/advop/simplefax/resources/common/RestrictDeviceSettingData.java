package jp.co.velralio.advop.simplefax.resources.common;

/**
 * New instances start enabled and not sliding until the setters change them.
 */
public class RestrictDeviceSettingData {
    /**
     * -1 means no resource id. The select id keeps it because nothing in this class assigns it.
     */
    private static final int NO_RES_ID = -1;
    /**
     * Select Resource ID
     */
    private int mSelect_Res_Id = -1;
    /**
     * Feedback Text Resource ID
     */
    private int mFeedback_Text_Res_Id = -1;
    /**
     * IsSlide(Flag)
     */
    private boolean mIsSlide = false;
    /**
     * IsEnabled(Flag)
     */
    private boolean mIsEnabled = true;
    /**
     * Resource ID
     */
    private String mResource;

    /**
     * Constructor
     *
     * @param resource
     * @param feedback_text_resid
     */
    public RestrictDeviceSettingData(String resource, int feedback_text_resid) {
        // The feedback id is kept as given, so -1 passed here reads back as no resource id.
        mResource = resource;
        mFeedback_Text_Res_Id = feedback_text_resid;
    }

    /**
     * getResource
     *
     * @return
     */
    public String getResource() {
        return mResource;
    }

    /**
     * getSelectResId
     *
     * @return
     */
    public int getSelectResId() {
        return mSelect_Res_Id;
    }

    /**
     * getFeedbackTextResId
     *
     * @return
     */
    public int getFeedbackTextResId() {
        return mFeedback_Text_Res_Id;
    }

    /**
     * getIsSlide
     *
     * @return
     */
    public boolean getIsSlide() {
        return mIsSlide;
    }

    /**
     * setIsSlide
     *
     * @param flag
     */
    public void setIsSlide(boolean flag) {
        mIsSlide = flag;
    }

    /**
     * getIsEnable
     *
     * @return
     */
    public boolean getIsEnable() {
        return mIsEnabled;
    }

    /**
     * setIsEnable
     *
     * @param flag
     */
    public void setIsEnable(boolean flag) {
        mIsEnabled = flag;
    }

}
