/*
 * Small replacement of the device maker's REST client (outside code), written from the project's callers.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.fax;

import java.io.IOException;

import jp.co.velralio.ssdk.sample.wrapper.client.BasicRestContext;
import jp.co.velralio.ssdk.sample.wrapper.client.RestApi;
import jp.co.velralio.ssdk.sample.wrapper.common.EmptyResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.Response;

/**
 * The device's fax service API.
 */
public class Fax extends RestApi {

	static final String PATH = "/rws/service/fax";

	public Fax() {
		super(new BasicRestContext());
	}

	public Response<GetFaxStatusResponseBody> getFaxStatus(Request request)
			throws IOException, InvalidResponseException {
		return execute("GET", PATH + "/status", request, GetFaxStatusResponseBody.class);
	}

	public Response<EmptyResponseBody> postFaxStatus(Request request)
			throws IOException, InvalidResponseException {
		return execute("POST", PATH + "/status", request, EmptyResponseBody.class);
	}

	public Response<GetCapabilityResponseBody> getCapability(Request request)
			throws IOException, InvalidResponseException {
		return execute("GET", PATH + "/capability", request, GetCapabilityResponseBody.class);
	}

	public Response<GetJobListResponseBody> getJobList(Request request)
			throws IOException, InvalidResponseException {
		return execute("GET", PATH + "/jobs", request, GetJobListResponseBody.class);
	}

	public Response<CreateJobResponseBody> createJob(Request request)
			throws IOException, InvalidResponseException {
		return execute("POST", PATH + "/jobs", request, CreateJobResponseBody.class);
	}

	public Response<GetConfigurationResponseBody> getConfiguration(Request request)
			throws IOException, InvalidResponseException {
		return execute("GET", PATH + "/configuration", request, GetConfigurationResponseBody.class);
	}

	public Response<GetAuthRestrictionResponseBody> getAuthRestriction(Request request)
			throws IOException, InvalidResponseException {
		return execute("GET", PATH + "/authRestriction", request, GetAuthRestrictionResponseBody.class);
	}

	public Response<GetStartUpInfoResponseBody> getStartUpInfo(Request request)
			throws IOException, InvalidResponseException {
		return execute("GET", PATH + "/startUpInfo", request, GetStartUpInfoResponseBody.class);
	}

	public Response<EmptyResponseBody> postPrintJobSuspend(Request request)
			throws IOException, InvalidResponseException {
		return execute("POST", PATH + "/printJobSuspend", request, EmptyResponseBody.class);
	}

	public Response<EmptyResponseBody> postDispInfo(Request request)
			throws IOException, InvalidResponseException {
		return execute("POST", PATH + "/dispInfo", request, EmptyResponseBody.class);
	}

	public Response<EmptyResponseBody> postAuthDeviceDispInfo(Request request)
			throws IOException, InvalidResponseException {
		return execute("POST", PATH + "/authDeviceDispInfo", request, EmptyResponseBody.class);
	}

	public Response<EmptyResponseBody> deleteAuthDeviceDispInfo(Request request)
			throws IOException, InvalidResponseException {
		return execute("DELETE", PATH + "/authDeviceDispInfo", request, EmptyResponseBody.class);
	}

	public Response<GetRecentDestinationsResponseBody> getRecentDestinations(Request request)
			throws IOException, InvalidResponseException {
		return execute("GET", PATH + "/recentDestinations", request, GetRecentDestinationsResponseBody.class);
	}
}
