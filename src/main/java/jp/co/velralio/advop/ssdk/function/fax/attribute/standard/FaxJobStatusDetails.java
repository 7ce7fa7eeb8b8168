/*
 * Wraps the job status details array from a job status response as a fax job attribute, identified
 * by its own class as category and by the simple class name as name.
 */
package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxJobAttribute;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetJobStatusResponseBody;

public class FaxJobStatusDetails implements FaxJobAttribute {
    /**
     * Value : "msg_fax_cooptrans"
     */
    public static final String MSG_FAX_COOPTRANS = "msg_fax_cooptrans";

    private GetJobStatusResponseBody.JobStatusDetailsArray details;

    /**
     * get job status details
     *
     * @param info if <code>null</code> returns <code>null</code>.
     */
    public static FaxJobStatusDetails getInstance(GetJobStatusResponseBody.JobStatusDetailsArray info) {
        // A null array yields no attribute at all instead of an empty wrapper.
        return (info == null) ? null : new FaxJobStatusDetails(info);
    }

    /**
     * Constructor
     * @param info JobStatusDetailsArray information
     */
    FaxJobStatusDetails(GetJobStatusResponseBody.JobStatusDetailsArray info) {
        // The array is stored as given, and getJobStatusDetails returns that same reference.
        details = info;
    }

    /**
     * get job status details
     *
     * @return JobStatusDetailsArray
     */
    public GetJobStatusResponseBody.JobStatusDetailsArray getJobStatusDetails() {
        return details;
    }

    /*
     * @see FaxJobAttribute#getCategory()
     */
    @Override
    public Class<?> getCategory() {
        return FaxJobStatusDetails.class;
    }

    /*
     * @see FaxJobAttribute#getName()
     */
    @Override
    public String getName() {
        return FaxJobStatusDetails.class.getSimpleName();
    }
}
