/*
 * Drives a single fax job through a REST job API. requestStartFaxJob, or requestRestartFaxJob for
 * an existing job id, subscribes this object for asynchronous job events and then creates or
 * attaches a Job handle. Verify, continue, cancel, end and status requests all go through that
 * handle. A non-null mRestFaxJobApi means a job is running, and verifyFaxJob uses it to choose
 * create-validation or update-validation. Job status bodies, whether polled or pushed through
 * onReceiveJobEvent, are turned into a FaxJobAttributeSet and handed to the JobListener.
 * destroyJob unsubscribes and clears every field, after which a new start is refused.
 */
package jp.co.velralio.advop.ssdk.function.fax.impl.job;

import java.io.IOException;

import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;
import jp.co.velralio.advop.ssdk.function.fax.FaxErrorResponse;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxAttributeException;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxAuthorizedException;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxException;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxJobAttribute;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxJobAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttribute;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxResponseException;
import jp.co.velralio.advop.ssdk.function.fax.attribute.HashFaxJobAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxJobScanningInfo;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxJobState;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxJobStateReasons;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxJobStatusDetails;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxStatusDetails;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.RestrictionPanelId;
import jp.co.velralio.advop.ssdk.function.fax.impl.service.AsyncJobEventHandler;
import jp.co.velralio.advop.ssdk.function.fax.impl.service.FunctionMessageDispatcher;
import jp.co.velralio.ssdk.sample.wrapper.common.EmptyResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.common.ErrorResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.RequestHeader;
import jp.co.velralio.ssdk.sample.wrapper.common.RequestQuery;
import jp.co.velralio.ssdk.sample.wrapper.common.Response;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.CreateJobRequestBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.CreateJobResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.Fax;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetJobStatusResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.Job;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.JobSetting;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.UpdateJobStatusRequestBody;

/**
 * 直接API通信するクラスです。
 */
public class FaxJobMessageDispatcher implements AsyncJobEventHandler {

	/**
	 * These message ids are matched against the errors array of a 400 response. The
	 * exclusive-settings id becomes a FaxAttributeException carrying the server's message, while
	 * cannot_accept_now becomes a soft result in continue and end.
	 */
	private static final String CANNOT_ACCEPT_NOW = "error.cannot_accept_now";
	private static final String EXCLUSIVE_JOB_SETTINGS_KEY = "error.exclusive_job_settings";

	/**
	 * Receives the job id and status attribute sets. It may be null, and then pushed events are
	 * dropped and getJobId returns null.
	 */
	private JobListener mJobListener;
	/**
	 * Service-level API used to create or validate jobs. destroyJob nulls it, and after that
	 * requestStartFaxJob throws.
	 */
	private Fax mRestFaxApi = new Fax();
	/**
	 * Per-job handle, set by a successful start or restart and cleared only by destroyJob. Every
	 * request method checks it as the running-job flag.
	 */
	private Job mRestFaxJobApi = null;

	
	public FaxJobMessageDispatcher() {
		super();
	}


	public void setFaxJobListener(final JobListener listener) {
		mJobListener = listener;
	}


	/**
	 * 送信開始のリクエストを行います。
	 *
	 * @throws FaxException
	 *             既に送信処理が開始されている場合、または、リクエストに対してFAX SDKサービスからレスポンスが返却されない場合にスローされます。
	 */
	public boolean requestStartFaxJob(final FaxRequestAttributeSet attributes, String userCode) throws FaxException {

		// Only one job per dispatcher: a start while a handle exists is rejected before any
		// subscription is made.
		if (mRestFaxJobApi != null) {
			throw new FaxException("Can not start job, because running fax process.");
		}
		if (mRestFaxApi == null) {
			throw new FaxException("Can not start job, because destory job.");
		}

		// The subscription comes first because its id is needed for the X-Subscription-Id header.
		// Each failure path below removes the subscription again.
		String subscribedId = FunctionMessageDispatcher.getInstance().addAsyncJobEventListener(this);
		if (subscribedId == null) {
			throw new FaxException("Can not start job, because SDKService doesn't return a response.");
		}

		RequestHeader header = new RequestHeader();
		header.put("X-Subscription-Id", subscribedId);
		header.put("X-Application-Id", SmartSDKApplication.getProductId());
		header.put("X-Target", "Internal");
		if (userCode != null) {
			header.put("X-Authorization-UserCode", userCode);
		}

		CreateJobRequestBody body = new CreateJobRequestBody();
		// false makes this a real creation; verifyStartAttributes sends the same kind of body with
		// true.
		body.setValidateOnly(false);
		body.setSoundBeepOnGWOwner(true);

		// Each request attribute writes itself into the job setting, and auto-correction is then
		// switched on.
		applyToJobSetting(body.getJobSetting(), attributes);

		Request req = new Request();
		req.setHeader(header);
		req.setBody(body);

		try {
			// The create call and the storing of job id and handle share the monitor that getJobId
			// uses, so getJobId sees either the old state or the finished one.
			synchronized (this) {
				Response<CreateJobResponseBody> resp = mRestFaxApi.createJob(req);
				// Only 201 counts as created. Any other success status leaves the handle null and
				// falls through to the unsubscribe and false return at the end.
				if (resp.getResponse().getStatusCode() == 201) {
					String jobId = resp.getBody().getJobId();
					if (mJobListener != null) {
						mJobListener.setJobId(jobId);
					}
					mRestFaxJobApi = new Job(jobId);
					return true;
				}

			}
		} catch (IOException e) {
			FunctionMessageDispatcher.getInstance().removeAsyncJobEventListener(this);
			throw new FaxException(e);
		} catch (InvalidResponseException irex) {

			// On 400, an exclusive-settings error is thrown as FaxAttributeException with the
			// server's message; other 400 errors reach the generic FaxResponseException below.
			if (irex.getStatusCode() == 400) {
				ErrorResponseBody.ErrorsArray errors = irex.getBody().getErrors();
				for (ErrorResponseBody.Errors errItem : errors) {

					if (EXCLUSIVE_JOB_SETTINGS_KEY.equals(errItem.getMessageId())) {

						FunctionMessageDispatcher.getInstance().removeAsyncJobEventListener(this);
						throw new FaxAttributeException(errItem.getMessage());

					}
				}
			}

			// On 401, a login failure or missing authentication becomes FaxAuthorizedException
			// wrapping the original exception.
			if (irex.getStatusCode() == 401) {
				ErrorResponseBody.ErrorsArray errors = irex.getBody().getErrors();
				for (ErrorResponseBody.Errors errItem : errors) {
					if ("error.login_failed".equals(errItem.getMessageId())
							|| "error.not_input_authentication".equals(errItem.getMessageId())) {

						FunctionMessageDispatcher.getInstance().removeAsyncJobEventListener(this);
						throw new FaxAuthorizedException(irex);

					}
				}
			}

			// Any status or error id not matched above.
			FunctionMessageDispatcher.getInstance().removeAsyncJobEventListener(this);
			throw new FaxResponseException(irex);
		}

		// Reached only when createJob returned without exception but with a status other than 201.
		FunctionMessageDispatcher.getInstance().removeAsyncJobEventListener(this);
		return false;
	}

	/**
	 * Fax操作を設定して、Fax処理を再起動します
	 *
	 * @throws FaxException
	 *             既に送信処理が開始されている場合、または、リクエストに対してFAX SDKサービスからレスポンスが返却されない場合にスローされます。
	 * @return Faxが再起動に成功した場合はtrue、失敗した場合はfalseを返却します。
	 */
	public boolean requestRestartFaxJob(String userCode, String jobId) throws FaxException {

		// Attaches to an existing job id instead of creating one, under the same single-job rule
		// as start.
		if (mRestFaxJobApi != null) {
			throw new FaxException("Can not start job, because running fax process.");
		}

		String subscribedId = FunctionMessageDispatcher.getInstance().addAsyncJobEventListener(this);
		if (subscribedId == null) {
			throw new FaxException("Can not start job, because SDKService doesn't return a response.");
		}

		// The handle is built without contacting the server; the id is checked only by the status
		// query that follows.
		synchronized (this) {
			if (mJobListener != null) {
				mJobListener.setJobId(jobId);
			}
			mRestFaxJobApi = new Job(jobId);
		}

		// Without a listener, restart only subscribes and sets the handle, and returns true
		// without querying the state.
		if (mJobListener != null) {
			FaxJobAttributeSet attributes = requestJobStates(userCode);
			// A failed status query yields false, while the subscription and handle set above stay
			// in place.
			if (attributes == null) {
				return false;
			}
			FaxJobState jobState = (FaxJobState) attributes.get(FaxJobState.class);

			if (jobState != null) {

				// For a job found stopped or completed, the listener first gets a set holding only
				// PROCESSING and then the real set. For example, a job reported COMPLETED produces
				// {PROCESSING} followed by the full set with COMPLETED, so the listener sees a
				// transition into the reported state.
				switch (jobState) {
				case PROCESSING_STOPPED:
				case COMPLETED:
					FaxJobAttributeSet processingAttributes = new HashFaxJobAttributeSet();
					putTo(processingAttributes, FaxJobState.PROCESSING);
					mJobListener.onChangeJobStatus(processingAttributes);
					break;

				default:
					break;
				}
				mJobListener.onChangeJobStatus(attributes);
			}
		}

		return true;
	}

	/**
	 * With no running job the attributes are validated as a new job creation, where userCode is
	 * not used. Otherwise they are validated as an update of the running job.
	 */
	public boolean verifyFaxJob(FaxRequestAttributeSet attributes, String userCode) throws FaxException {

		if (mRestFaxJobApi == null) {
			return verifyStartAttributes(attributes);
		}
		return verifyContinueAttributes(attributes, userCode);

	}

	private boolean verifyStartAttributes(FaxRequestAttributeSet attributes) throws FaxException {

		// Only the application id is sent: no subscription or user code, because nothing is
		// created.
		RequestHeader header = new RequestHeader();
		header.put("X-Application-Id", SmartSDKApplication.getProductId());

		CreateJobRequestBody body = new CreateJobRequestBody();
		body.setValidateOnly(true);

		applyToJobSetting(body.getJobSetting(), attributes);

		Request request = new Request();
		request.setHeader(header);
		request.setBody(body);

		try {
			Response<CreateJobResponseBody> response = mRestFaxApi.createJob(request);
			// Validation success is 200 here, while a real creation expects 201; any other success
			// status returns false.
			return response.getResponse().getStatusCode() == 200;
		} catch (InvalidResponseException e) {

			if (e.getStatusCode() != 400) {
				throw new FaxResponseException(e);
			}

			// All errors are scanned, and if several carry the exclusive-settings id the last
			// message wins. A 400 without that id becomes FaxResponseException.
			ErrorResponseBody.ErrorsArray errors = e.getBody().getErrors();
			String exclusiveJobSettingsValue = null;
			for (ErrorResponseBody.Errors error : errors) {
				if (EXCLUSIVE_JOB_SETTINGS_KEY.equals(error.getMessageId())) {
					exclusiveJobSettingsValue = error.getMessage();
				}
			}

			if (exclusiveJobSettingsValue != null) {
				throw new FaxAttributeException(exclusiveJobSettingsValue);
			}

			throw new FaxResponseException(e);
		} catch (IOException e) {
			throw new FaxException(e);
		}
	}

	/**
	 * Same validation as for a new job, but against the running job's update endpoint and with the
	 * user code.
	 */
	private boolean verifyContinueAttributes(FaxRequestAttributeSet attributes, String userCode) throws FaxException {

		RequestHeader header = new RequestHeader();
		header.put("X-Application-Id", SmartSDKApplication.getProductId());

		if (userCode != null) {
			header.put("X-Authorization-UserCode", userCode);
		}

		UpdateJobStatusRequestBody body = new UpdateJobStatusRequestBody();
		body.setValidateOnly(true);

		applyToJobSetting(body.getJobSetting(), attributes);

		Request request = new Request();
		request.setHeader(header);
		request.setBody(body);

		try {
			Response<EmptyResponseBody> response = mRestFaxJobApi.updateJobStatus(request);
			return response.getResponse().getStatusCode() == 200;
		} catch (InvalidResponseException e) {

			if (e.getStatusCode() != 400) {
				throw new FaxResponseException(e);
			}

			ErrorResponseBody.ErrorsArray errors = e.getBody().getErrors();
			String exclusiveJobSettingsValue = null;
			for (ErrorResponseBody.Errors error : errors) {
				if (EXCLUSIVE_JOB_SETTINGS_KEY.equals(error.getMessageId())) {
					exclusiveJobSettingsValue = error.getMessage();
				}
			}

			if (exclusiveJobSettingsValue != null) {
				throw new FaxAttributeException(exclusiveJobSettingsValue);
			}

			throw new FaxResponseException(e);
		} catch (IOException e) {
			throw new FaxException(e);
		}
	}

	public boolean requestCancelFaxJob(String userCode) throws FaxException {

		// Cancel, continue and end all need a running job handle and throw before sending anything
		// otherwise.
		if (mRestFaxJobApi == null) {
			throw new FaxException("Can not cancel, because job is not running.");
		}

		RequestHeader header = new RequestHeader();
		header.put("X-Application-Id", SmartSDKApplication.getProductId());
		if (userCode != null) {
			header.put("X-Authorization-UserCode", userCode);
		}

		UpdateJobStatusRequestBody body = new UpdateJobStatusRequestBody();
		// Cancel is a status update to CANCELED with no job settings attached.
		body.setJobStatus(FaxJobState.CANCELED.toString());
		body.setValidateOnly(false);

		Request req = new Request();
		req.setHeader(header);
		req.setBody(body);

		try {
			Response<EmptyResponseBody> response = mRestFaxJobApi.updateJobStatus(req);
			// Success is 202 only. Every error status becomes FaxResponseException without the
			// errors array being inspected.
			return response.getResponse().getStatusCode() == 202;
		} catch (InvalidResponseException e) {
			throw new FaxResponseException(e);
		} catch (IOException e) {
			throw new FaxException(e);
		}
	}

	/**
	 * Fax継続処理のリクエストを行います。 Fax属性は{@link FaxRequestAttributeSet}で指定します。
	 *
	 * @param attributes
	 *            Faxの属性の、動的に指定可能な値のセットです。
	 * @param userCode
	 *            認証に使用するユーザーコードです。
	 * @throws FaxException
	 *             Faxのリクエストの内容が不正な場合、または、リクエストに対してFAX SDKサービスからレスポンスが返却されない場合にスローされます。
	 */
	public FaxErrorResponse requestContinueFaxJob(FaxRequestAttributeSet attributes, String userCode) throws FaxException {

		if (mRestFaxJobApi == null) {
			throw new FaxException("Can not continue, because job is not running.");
		}

		RequestHeader header = new RequestHeader();
		header.put("X-Application-Id", SmartSDKApplication.getProductId());
		if (userCode != null) {
			header.put("X-Authorization-UserCode", userCode);
		}

		UpdateJobStatusRequestBody body = new UpdateJobStatusRequestBody();
		// Continue sets the status to PROCESSING. With null attributes only the status change is
		// sent.
		body.setJobStatus(FaxJobState.PROCESSING.toString());
		body.setValidateOnly(false);

		if (attributes != null) {
			applyToJobSetting(body.getJobSetting(), attributes);
		}

		Request req = new Request();
		req.setHeader(header);
		req.setBody(body);

		try {
			Response<EmptyResponseBody> response = mRestFaxJobApi.updateJobStatus(req);
			if (response.getResponse().getStatusCode() == 202) {
				// Result codes: 0 when accepted with 202, 1 for a 400 carrying cannot_accept_now
				// (the exception is attached, not thrown), and 2 for any other non-error status.
				return new FaxErrorResponse(0, null);
			}

		} catch (IOException e) {
			throw new FaxException(e);
		} catch (InvalidResponseException irex) {
			if (irex.getStatusCode() != 400) {
				throw new FaxResponseException(irex);
			}

			ErrorResponseBody.ErrorsArray errors = irex.getBody().getErrors();
			// Errors are checked in array order and the first matching id decides. An
			// exclusive-settings entry before a cannot_accept_now entry throws, and the reverse
			// order returns code 1.
			for (ErrorResponseBody.Errors err : errors) {

				if (EXCLUSIVE_JOB_SETTINGS_KEY.equals(err.getMessageId())) {
					throw new FaxAttributeException(err.getMessage());
				}

				if (CANNOT_ACCEPT_NOW.equals(err.getMessageId())) {

					return new FaxErrorResponse(1, new FaxResponseException(irex));
				}
			}
			throw new FaxResponseException(irex);
		}

		return new FaxErrorResponse(2, null);
	}

	// Fax処理終了のリクエスト
	public boolean requestEndFaxJob(String userCode) throws FaxException {
		if (mRestFaxJobApi == null) {
			throw new FaxException("Can not end, because job is not running.");
		}

		RequestHeader header = new RequestHeader();
		header.put("X-Application-Id", SmartSDKApplication.getProductId());
		if (userCode != null) {
			header.put("X-Authorization-UserCode", userCode);
		}

		UpdateJobStatusRequestBody body = new UpdateJobStatusRequestBody();
		body.setValidateOnly(false);
		// Ending the job is a status update to COMPLETED.
		body.setJobStatus(FaxJobState.COMPLETED.toString());

		Request req = new Request();
		req.setHeader(header);
		req.setBody(body);

		try {
			Response<EmptyResponseBody> response = mRestFaxJobApi.updateJobStatus(req);

			return response.getResponse().getStatusCode() == 202;
		} catch (InvalidResponseException irex) {
			if (irex.getStatusCode() != 400) {
				throw new FaxResponseException(irex);
			}

			ErrorResponseBody.ErrorsArray errors = irex.getBody().getErrors();
			for (ErrorResponseBody.Errors error : errors) {
				// For end, cannot_accept_now counts as success, so true is returned instead of
				// throwing.
				if (CANNOT_ACCEPT_NOW.equals(error.getMessageId())) {
					return true;
				}
			}

			throw new FaxResponseException(irex);
		} catch (IOException e) {
			throw new FaxException(e);
		}
	}

	/**
	 * Faxの属性状態のリクエストを行います。
	 *
	 * @param userCode
	 *            認証に使用するユーザーコードです。
	 * @return Faxの属性状態のレスポンスを返却します。取得に失敗した場合はnullを返却します。
	 */
	public FaxJobAttributeSet requestJobStates(String userCode) {

		FaxJobAttributeSet jobAttributes;

		if (mRestFaxJobApi == null) {
			// With no running job an empty set is returned, not null. Null marks only a failed
			// query.
			jobAttributes = new HashFaxJobAttributeSet();

		} else {

			RequestHeader header = new RequestHeader();
			header.put("X-Application-Id", SmartSDKApplication.getProductId());

			if (userCode != null) {
				header.put("X-Authorization-UserCode", userCode);
			}

			RequestQuery query = new RequestQuery();
			// includeJobSetting=false asks for the status fields only, without the job settings.
			query.put("includeJobSetting", "false");

			Request request = new Request();
			request.setHeader(header);
			request.setQuery(query);

			try {
				Response<GetJobStatusResponseBody> response = mRestFaxJobApi.getJobStatus(request);
				jobAttributes = jobStatusResponseToAttributes(response.getBody());

			} catch (IOException e) {
				// Both kinds of failure are printed and turned into a null result instead of being
				// thrown.
				e.printStackTrace();
				return null;
			} catch (InvalidResponseException e) {
				e.printStackTrace();
				return null;
			}
		}

		return jobAttributes;
	}
	
    /**
     * Faxサービスの終了時の後処理。
     */
    public void destroyJob(){
    	// After this, start throws because mRestFaxApi is null, and continue, cancel and end throw
    	// because the handle is null. Pushed events are ignored because the listener is gone.
    	FunctionMessageDispatcher.getInstance().removeAsyncJobEventListener(this);
		mJobListener = null;
		mRestFaxApi = null;
		mRestFaxJobApi = null;
    }

	/**
	 * A null body gives an empty set. Each converted value is added only when non-null.
	 */
	private FaxJobAttributeSet jobStatusResponseToAttributes(GetJobStatusResponseBody response) {

		FaxJobAttributeSet jobAttributes = new HashFaxJobAttributeSet();

		if (response != null) {

			putTo(jobAttributes, FaxJobState.fromString(response.getJobStatus()));
			putTo(jobAttributes, FaxJobStateReasons.getInstance(response.getJobStatusReasons()));
			putTo(jobAttributes, FaxJobStatusDetails.getInstance(response.getJobStatusDetails()));
			// FaxStatusDetails is derived from the same job status details as FaxJobStatusDetails.
			putTo(jobAttributes, FaxStatusDetails.convertFrom(response.getJobStatusDetails()));
			putTo(jobAttributes, RestrictionPanelId.getInstance(response.getRestrictionPanelId()));
			putTo(jobAttributes, FaxJobScanningInfo.getInstance(response.getScanningInfo()));
		}

		return jobAttributes;
	}

	private void putTo(FaxJobAttributeSet attributeSet, FaxJobAttribute attribute) {
		if (attribute != null) {
			attributeSet.add(attribute);
		}
	}

	/**
	 * Attributes are applied in list order, then auto-correction is enabled. attributes must be
	 * non-null, and only requestContinueFaxJob checks this before calling.
	 */
	private void applyToJobSetting(JobSetting jobSetting, FaxRequestAttributeSet attributes) {
		for (FaxRequestAttribute attribute : attributes.getList()) {
			attribute.applyToJobSetting(jobSetting);
		}
		jobSetting.setAutoCorrectJobSetting(true);
	}

	@Override
	public void onReceiveJobEvent(GetJobStatusResponseBody body) {
		if (mJobListener != null) {
			mJobListener.onChangeJobStatus(jobStatusResponseToAttributes(body));
		}
	}

	@Override
	public String getJobId() {
		// The id is read through the listener under the same lock as job creation, and is null
		// once destroyJob has cleared the listener.
		synchronized (this) {
			return mJobListener == null ? null : mJobListener.getJobId();

		}
	}
}
