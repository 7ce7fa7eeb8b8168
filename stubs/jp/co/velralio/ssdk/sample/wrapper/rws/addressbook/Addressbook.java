/*
 * Small replacement of the device maker's REST client (outside code), written from the project's callers.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.addressbook;

import java.io.IOException;

import jp.co.velralio.ssdk.sample.wrapper.client.BasicRestContext;
import jp.co.velralio.ssdk.sample.wrapper.client.RestApi;
import jp.co.velralio.ssdk.sample.wrapper.client.RestContext;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.Response;

/**
 * The device's address book API. Every operation may be overridden.
 */
public class Addressbook extends RestApi {

	static final String PATH = "/rws/addressbook";

	public Addressbook() {
		this(new BasicRestContext());
	}

	public Addressbook(RestContext context) {
		super(context);
	}

	public Response<GetStartUpAddResponseBody> getStartupInfo(Request request)
			throws IOException, InvalidResponseException {
		return execute("GET", PATH + "/startupInfo", request, GetStartUpAddResponseBody.class);
	}

	public Response<GetTagListResponseBody> getTagList(Request request)
			throws IOException, InvalidResponseException {
		return execute("GET", PATH + "/tags", request, GetTagListResponseBody.class);
	}

	public Response<GetEntryListResponseBody> getEntryList(Request request)
			throws IOException, InvalidResponseException {
		return execute("GET", PATH + "/entries", request, GetEntryListResponseBody.class);
	}

	public Response<GetGroupResponseBody> getGroup(Request request, String groupId)
			throws IOException, InvalidResponseException {
		return execute("GET", PATH + "/groups/" + groupId, request, GetGroupResponseBody.class);
	}

	public Response<GetStatusResponseBody> getStatus(Request request)
			throws IOException, InvalidResponseException {
		return execute("GET", PATH + "/status", request, GetStatusResponseBody.class);
	}
}
