/*
 * Small replacement of the device maker's REST client (outside code), written from the project's callers.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.system.auth;

import java.io.IOException;

import jp.co.velralio.ssdk.sample.wrapper.client.RestApi;
import jp.co.velralio.ssdk.sample.wrapper.client.RestContext;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.Response;

/**
 * The device's authentication API.
 */
public class Auth extends RestApi {

	public Auth(RestContext context) {
		super(context);
	}

	public Response<CreateRestrictionPanelInfoResponseBody> createRestrictionPanelInfo(Request request)
			throws IOException, InvalidResponseException {
		return execute("POST", "/rws/system/auth/restrictionPanelInfo", request,
				CreateRestrictionPanelInfoResponseBody.class);
	}
}
