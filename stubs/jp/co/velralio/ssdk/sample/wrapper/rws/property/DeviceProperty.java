/*
 * Small replacement of the device maker's REST client (outside code), written from the project's callers.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.property;

import java.io.IOException;

import jp.co.velralio.ssdk.sample.wrapper.client.RestApi;
import jp.co.velralio.ssdk.sample.wrapper.client.RestContext;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.Response;

/**
 * The device property API.
 */
public class DeviceProperty extends RestApi {

	public DeviceProperty(RestContext context) {
		super(context);
	}

	public Response<GetStartUpInfoResponseBody> getStartUpInfo(Request request)
			throws IOException, InvalidResponseException {
		return execute("GET", "/rws/property/startUpInfo", request, GetStartUpInfoResponseBody.class);
	}
}
