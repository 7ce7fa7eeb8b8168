package jp.co.velralio.advop.ssdk.function.fax;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxException;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxJobAttribute;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxJobAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxJobState;
import jp.co.velralio.advop.ssdk.function.fax.event.FaxJobAttributeEvent;
import jp.co.velralio.advop.ssdk.function.fax.event.FaxJobAttributeListener;
import jp.co.velralio.advop.ssdk.function.fax.event.FaxJobEvent;
import jp.co.velralio.advop.ssdk.function.fax.event.FaxJobListener;
import jp.co.velralio.advop.ssdk.function.fax.impl.job.FaxJobMessageDispatcher;
import jp.co.velralio.advop.ssdk.function.fax.impl.job.JobListener;

/**
 * Fax Job Class
 *
 */
public final class FaxJob {

    /**
     * Log tag used when a job event arrives without a FaxJobState.
     */
    private static final String TAG = "KF:FC:FX:FxJob";

    /**
     * Set to null once the job reaches COMPLETED, CANCELED or ABORTED; send and restart then throw
     * IllegalStateException.
     */
    private volatile FaxJobMessageDispatcher mHandler = null ;

    private final List<FaxJobAttributeListener> mAttributeListeners
    = new ArrayList<FaxJobAttributeListener>();

    private final List<FaxJobListener> mJobListeners
    = new ArrayList<FaxJobListener>();

    /**
     * Kept after the job ends, so getCurrentJobId still returns the last job's ID.
     */
    private String mJobId = null;

    /**
     * Cleared when the job ends; set together with mJobId while the job runs.
     */
    private String mProcessingJobId = null;

    /**
     * The constructor.
     *
     */
    public FaxJob() {
        // Each FaxJob owns its own dispatcher, so one instance follows a single job.
        this.mHandler = new FaxJobMessageDispatcher() ;

        // The dispatcher reports state changes and job IDs back to this job through this listener.
        this.mHandler.setFaxJobListener(new JobListener() {

            @Override
            public void onChangeJobStatus(FaxJobAttributeSet attributes) {
                changeJobStatus(attributes);
            }

            @Override
            public void setJobId(String jobId) {
                // Goes through the synchronized setter so that getCurrentJobId sees a consistent
                // value.
                setCurrentJobId(jobId);
            }

            @Override
            public String getJobId() {
                return getCurrentJobId();
            }
        });
    }

    /**
     * Add a listener for task attribute changes.<br>
     * Executing this method in the same listener more than once
     * will not result in duplicate notifications when attribute change occurs.<br>
     * Repeat the task every time attribute change occurs.
     * @param listener attribute change listener.
     */
    public void addFaxJobAttributeListener(FaxJobAttributeListener listener) {
        // Null is rejected up front, so the notify loops never call a null listener.
        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        }

        synchronized (this.mAttributeListeners) {
            // The contains check keeps each listener at most once, so it gets one callback per
            // event.
            if (!this.mAttributeListeners.contains(listener)) {
                this.mAttributeListeners.add(listener);
            }
        }
    }

    /**
     * Delete a task attribute listeners, if something is added.<br>
     * If the listeners are not added, do nothing.
     * @param listener the listeners you want to delete.
     */
    public void removeFaxJobAttributeListener(FaxJobAttributeListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        }
        synchronized (this.mAttributeListeners) {
            // Removing an unknown listener is a no-op.
            if (this.mAttributeListeners.contains(listener)) {
                    this.mAttributeListeners.remove(listener);
            }
        }
    }

    /**
     * Add task listener.<br>
     * Repeat the task every time status changes.<br>
     * The task has not been started yet at the time the listener was added,
     * or it has already been registered.<br>
     * Subsequent registration attempts to the same task will result in no effect.<br>
     * Listening notifications are not duplicated.<br>
     * <b>Typically, addFaxListener is the first fax-related activity.<br>
     * </b>
     * @param listener the listener you want to add.
     */
    public void addFaxJobListener(FaxJobListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("parameter is null");
        }

        synchronized (this.mJobListeners) {
            // The contains check keeps each listener at most once.
            if (!this.mJobListeners.contains(listener)) {
                this.mJobListeners.add(listener);
            }
        }
    }

    /**
     * Delete a task listener, if something is added.<br>
     * If the listeners are not added, do nothing.
     * @param listener the listener you want to delete.
     */
    public void removeFaxJobListener(FaxJobListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("parameter is null");
        }
        synchronized (this.mJobListeners) {
            if (this.mJobListeners.contains(listener)) {
                this.mJobListeners.remove(listener);
            }
        }
    }

    /**
     * Request a task.<br>
     * The server does not run request immediately after  the request is sent.<br>
     * App cannot send another request , until accepted or rejected notification of task is received.<br>
     * Once server started this task, you can use in getCurrentJobId() to get a unique task ID.
     * @param requestAttributeSet
     * @param userCode user code
     * @return Processing results.true:request is accepted <br>
     *          false:request is rejected<br>
     * @exception SendTooSoonException The request is sent again, within ten seconds from the previous
     *  request.<br>
     * @exception IllegalStateException There was a request on the server, past request has been completed,
     *  when calling this method.<br>
     * @exception FaxException There was internal error in the library.<br>
     * @exception IllegalArgumentException Null is specified for requestAttributeSet.<br>
     * @exception InvalidOperationException Wrong to host IP <br>
     *  or the client id of the request is not reported.<br>
     * @exception AcceptLanguageException Language specification error<br>
     * @exception InvalidRequestException valid request.<br>
     */
    public boolean send(FaxRequestAttributeSet requestAttributeSet, String userCode)
        throws FaxException {
        // mHandler is null only after a terminal job state has torn the job down.
        FaxJobMessageDispatcher handler = this.mHandler;
        if (handler == null) {
            throw new IllegalStateException("Cannot send after sending is completed.");
        }
        return handler.requestStartFaxJob(requestAttributeSet, userCode) ;
    }

    /**
     * Restart.<br>
     * This method takes effect after receiving ‘attention’ of the request attribute notification.<br>
     * The server does not run request immediately after the request is sent.<br>
     * You cannot send another request until you are accepted or rejected notification of task is received.<br>
     * Once the server starts this task, you can use getCurrentJobId() method to get a unique task ID.
     * @param userCode user code
     * @param jobId ID of the job to restart
     * @return Processing results.true:request is accepted<br>
     *          false:request is rejected <br>
     * @exception SendTooSoonException The request is sent again, within ten seconds from the previous
     *  request.<br>
     * @exception IllegalStateException There was a request on the server, past request has been completed,
     *  when calling this method.<br>
     * @exception FaxException There was internal error in the library.<br>
     * @exception InvalidOperationException Wrong to host IP.<br>
     * 　Or the client id of the request is not reported.<br>
     * @exception AcceptLanguageException Language specification error<br>
     * @exception InvalidRequestException valid request.<br>
     */
    public boolean restart(String userCode, String jobId)
        throws FaxException {
        // Same rule as send: a finished job cannot be restarted through this instance.
        FaxJobMessageDispatcher handler = this.mHandler;
        if (handler == null) {
            throw new IllegalStateException("Cannot send after sending is completed.");
        }
        return handler.requestRestartFaxJob(userCode, jobId) ;
    }

    /**
     * How to check whether the attribute specified for a request is supported or not. Notification of checking the validity of the request is reported to the notifyVerifyFaxJobComplete<br>
     * method of the listener registered by addFaxJobAttributeListener.<br>
     * @param requestAttributeSet request max value must be set to the attribute for use in this request
     * @param userCode user code
     * @return Processing results.true:request is accepted.<br>
     *          false:request is rejected<br>
     * @exception SendTooSoonException The request is sent again, within ten seconds from the previous
     *  request<br>
     * @exception FaxException There was internal error in the library.<br>
     * @exception IllegalArgumentException Null is specified for requestAttributeSet.<br>
     * @exception InvalidRequestException valid request.<br>
     */
    public boolean verify(FaxRequestAttributeSet requestAttributeSet, String userCode)
        throws FaxException {
        return this.mHandler.verifyFaxJob(requestAttributeSet, userCode) ;
    }

    /**
     * Get the task attribute. These values are server values stored since the previous request.<br>
     * <br>
     * App, the value you set in ‘Request condition’ may be inconsistent for several reasons.<br>
     * - Value set in the application in the UI.<br>
     * - The value is set by the vendor library processing.<br>
     * - When the value is truncated to the maximum value of the server value.<br>
     * <br>
     * Attribute changes are notified to the updateAttributes()<br>
     * method of the listener registered by addFaxJobAttributeListener.
     * @param api Task attribute category to get.<br>
     * @param userCode user code
     * @return Current server attribute. If the specified Category is not supported,Returns null.<br>
     * @exception IllegalArgumentException api is null.<br>
     */
    public FaxJobAttribute
        getJobAttribute(Class<? extends FaxJobAttribute> api, String userCode) {
        if (api == null){
            throw new IllegalArgumentException("category must not be null.");
        }
        // A null state set from the dispatcher gives a null attribute, the same as an unsupported
        // category.
        FaxJobAttributeSet response = this.mHandler.requestJobStates(userCode);
        return response == null ? null : response.get(api);
    }

    /**
     * Get task attributes. These values are server values stored since the previous request.<br>
     * <br>
     * App, the value you set in the ‘Request condition’ may be inconsistent for several reasons.<br>
     * - Value set in the application in the UI.<br>
     * - The value is set by vendor library processing.<br>
     * - When the value is truncated to the maximum value of the server value.<br>
     * <br>
     * Notification of value change is by the updateAttributes() method of the listener<br>
     * registered by addFaxJobAttributeListener.
     * @param userCode userCode
     * @return Current server attribute.
     */
    public  FaxJobAttributeSet getJobAttributes(String userCode) {
        return this.mHandler.requestJobStates(userCode);
    }

    /**
     * Continue the task.
     * @return Processing results.
     * @param userCode user code
     * @exception FaxException There was internal error in the library.<br>
     * @exception InvalidRequestException valid request.<br>
     */
    public FaxErrorResponse continueFaxJob(String userCode) throws FaxException {
        // A null attribute set asks to continue without changing any settings.
        return continueFaxJob(null, userCode) ;
    }

    /**
     * Continue the task.
     * @return Processing results.
     * @param requestAttributeSet Setting to change(passed on to the attribute value)
     * @param userCode user code
     * @exception SendTooSoonException The request is sent again, within ten seconds from the previous
     *  request.<br>
     * @exception IllegalStateException There was a request on the server, past request has been completed,
     *  when calling this method.<br>
     * @exception FaxException There was internal error in the library.<br>
     * @exception InvalidRequestException valid request.<br>
     */
    public FaxErrorResponse continueFaxJob(
            FaxRequestAttributeSet requestAttributeSet, String userCode)
        throws FaxException {

        FaxJobMessageDispatcher handler = this.mHandler;
        if (handler == null) {
            throw new IllegalStateException("Cannot send after sending is completed.");
        }
        return handler.requestContinueFaxJob(requestAttributeSet, userCode) ;
    }

    /**
     * Transmit a completion notice for a task.
     * @return Processing results.
     * @param userCode user code
     * @exception SendTooSoonException The request is sent again, within ten seconds from the previous
     *  request.<br>
     * @exception IllegalStateException There was a request on the server, past request has been completed,
     *  when calling this method.<br>
     * @exception FaxException There was internal error in the library
     * @exception InvalidRequestException valid request.
     */
    public boolean endFaxJob(String userCode)
        throws FaxException {
        FaxJobMessageDispatcher handler = this.mHandler;
        if (handler == null) {
            throw new IllegalStateException("Cannot send after sending is completed.");
        }
        return handler.requestEndFaxJob(userCode) ;
    }

    /**
     * Cancel the task.
     * @param userCode user code
     * @return Processing results.
     * @exception SendTooSoonException The request is sent again, within ten seconds from the previous
     *  request.<br>
     *  @exception IllegalStateException There was a request on the server, past request has been completed,
     *  when calling this method.<br>
     * @exception FaxException There was internal error in the library.<br>
     * @exception InvalidRequestException valid request.<br>
     */
    public boolean cancelFaxJob(String userCode)
        throws FaxException {
        FaxJobMessageDispatcher handler = this.mHandler;
        if (handler == null) {
            throw new IllegalStateException("Cannot send after sending is completed.");
        }
        return handler.requestCancelFaxJob(userCode) ;
    }

    /**
     * Called by the dispatcher for each job status notification; attributes must not be null.
     */
    private void changeJobStatus(FaxJobAttributeSet attributes){
        // Attribute listeners get every non-empty set, but job listeners only get sets that carry
        // a FaxJobState.
        if (attributes.size() > 0) {
            notifyAttributeListeners(attributes);
        }
        if (attributes.get(FaxJobState.class)!=null) {
            notifyJobListeners(attributes);
        }

        FaxJobState newJobState = (FaxJobState) attributes.get(FaxJobState.class);

        // Listeners are notified before teardown, so they still receive the terminal event.
        if (FaxJobState.COMPLETED.equals(newJobState)
          || FaxJobState.CANCELED.equals(newJobState)
          || FaxJobState.ABORTED.equals(newJobState)) {

            // The job ID is read from the dispatcher before destroyJob, while it is still
            // available.
            this.mJobId = mHandler.getJobId();
            this.mProcessingJobId = null;
            this.mHandler.destroyJob() ;
            // After a terminal state no further events go to the listeners registered so far.
            synchronized (this.mAttributeListeners) {
                this.mAttributeListeners.clear() ;
            }
            synchronized (this.mJobListeners) {
                this.mJobListeners.clear() ;
            }
            this.mHandler = null ;
        }
    }

    /**
     * Both IDs take the same value; only the end of the job separates them again.
     */
    private synchronized void setCurrentJobId(String uid) {
        this.mJobId = uid;
        this.mProcessingJobId = uid;
    }

    /**
     * Get the unique task ID for the task.<br>
     * After the task has ended, the ID of the last job is kept.
     *
     * @return task ID, or null if no task ID has been assigned.
     */
    public synchronized String getCurrentJobId(){
        return this.mJobId;
    }

    /**
     * Get the unique task ID for the task being processed.<br>
     * This method returns the task ID when status is processing or processingStopped.
     * @return task ID ,if there is no processing ID and completed/canceled/aborted, return null.
     */
    public String getProcessingJobId(){
        return this.mProcessingJobId;
    }

    /**
     * Copies the list under its lock and calls the listeners outside it. A listener can add or
     * remove listeners during its callback without a ConcurrentModificationException, and no lock
     * is held while it runs.
     */
    private void notifyAttributeListeners(FaxJobAttributeSet attributes) {
        FaxJobAttributeListener[] listeners = null;
        synchronized (FaxJob.this.mAttributeListeners) {
            listeners = FaxJob.this.mAttributeListeners
                    .toArray(new FaxJobAttributeListener[FaxJob.this.mAttributeListeners
                                                         .size()]);
        }
        if (listeners.length > 0) {
            // A single event object is shared by all listeners of one notification.
            FaxJobAttributeEvent event = new FaxJobAttributeEvent(this, attributes);
            for (FaxJobAttributeListener listener : listeners) {
                listener.updateAttributes(event);
            }
        }
    }

    /**
     * Uses the same snapshot-then-notify pattern as notifyAttributeListeners.
     */
    private void notifyJobListeners(FaxJobAttributeSet attributes) {
        FaxJobListener[] listeners = null;
        synchronized (FaxJob.this.mJobListeners) {
            listeners = FaxJob.this.mJobListeners
                    .toArray(new FaxJobListener[FaxJob.this.mJobListeners.size()]);
        }
        if (listeners.length > 0) {
            FaxJobEvent event = new FaxJobEvent(attributes);
            FaxJobState newJobState = (FaxJobState) attributes.get(FaxJobState.class);

            // changeJobStatus calls this only when a FaxJobState is present, so the null branch
            // only logs.
            if (newJobState!= null) {
                for (FaxJobListener listener : listeners) {
                    switch (newJobState) {
                        case PENDING:
                            listener.jobPending(event);
                            break;
                        case PROCESSING:
                            listener.jobProcessing(event);
                            break;
                        case PROCESSING_STOPPED:
                            listener.jobProcessingStop(event);
                            break;
                        case COMPLETED:
                            listener.jobCompleted(event);
                            break;
                        case CANCELED:
                            listener.jobCanceled(event);
                            break;
                        case ABORTED:
                            listener.jobAborted(event);
                            break;
                        default:
                            // Fails loudly if FaxJobState gains a constant that has no callback
                            // here.
                            throw new AssertionError("Unknown FaxJobState:" + newJobState);
                    }
                }
            }else{
                Log.i(TAG, "FaxJobState is null.");
            }
        }
    }

}
