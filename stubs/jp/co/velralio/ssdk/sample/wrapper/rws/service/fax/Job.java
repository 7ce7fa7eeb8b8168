/*
 * Small replacement of the device maker's REST client (outside code), written from the project's callers.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.fax;

import java.io.IOException;

import jp.co.velralio.ssdk.sample.wrapper.client.BasicRestContext;
import jp.co.velralio.ssdk.sample.wrapper.client.RestApi;
import jp.co.velralio.ssdk.sample.wrapper.common.BinaryResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.common.EmptyResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.Response;

/**
 * The API of one fax job.
 */
public class Job extends RestApi {

	private final String mJobId;

	public Job(String jobId) {
		super(new BasicRestContext());
		mJobId = jobId;
	}

	private String path() {
		return Fax.PATH + "/jobs/" + mJobId;
	}

	public Response<GetJobStatusResponseBody> getJobStatus(Request request)
			throws IOException, InvalidResponseException {
		return execute("GET", path(), request, GetJobStatusResponseBody.class);
	}

	public Response<EmptyResponseBody> updateJobStatus(Request request)
			throws IOException, InvalidResponseException {
		return execute("PUT", path(), request, EmptyResponseBody.class);
	}

	/**
	 * The page image; the X-Rotate reply header gives its rotation.
	 */
	public Response<BinaryResponseBody> getThumbnail(Request request)
			throws IOException, InvalidResponseException {
		return execute("GET", path() + "/thumbnail", request, BinaryResponseBody.class);
	}

	/**
	 * The page image's file path and rotation (query getMethod=filePath).
	 */
	public Response<FilePathResponseBody> getThumbnailPath(Request request)
			throws IOException, InvalidResponseException {
		return execute("GET", path() + "/thumbnail", request, FilePathResponseBody.class);
	}
}
