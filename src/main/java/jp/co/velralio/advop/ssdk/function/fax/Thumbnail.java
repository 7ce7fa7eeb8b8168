/*
 * Fetches the thumbnail of one page of a fax job from the device web service, as a file path, a
 * byte array or an input stream, and records the rotation the service reports with it. Each getter
 * builds the same request, with the application id header, an optional user-code header and the
 * page number, and passes it to the wrapped Job. A successful call overwrites the stored rotation,
 * which getRotate returns. A failure prints the stack trace and returns null. The stream getter
 * also keeps its response so that getRetryInputStream can read the body again.
 */
package jp.co.velralio.advop.ssdk.function.fax;

import java.io.IOException;
import java.io.InputStream;

import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;
import jp.co.velralio.ssdk.sample.wrapper.common.BinaryResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.RequestHeader;
import jp.co.velralio.ssdk.sample.wrapper.common.RequestQuery;
import jp.co.velralio.ssdk.sample.wrapper.common.Response;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.FilePathResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.Job;

public class Thumbnail {

	/**
	 * Response of the latest successful getThumbnailInputStream call; null until such a call
	 * succeeds, and read back by getRetryInputStream.
	 */
	Response<BinaryResponseBody> mResponse;

	private Job mJob  = null;
	/**
	 * Rotation from the last successful thumbnail call; it stays 0 until a call succeeds and keeps
	 * its old value when a later call fails.
	 */
	private int mRotate = 0;

	/**
	 * Constructor
	 *
	 * @param job
	 */
	public Thumbnail(FaxJob job) {
		// Only the job id is taken from the FaxJob, read once here, so every later request
		// addresses that id.
		mJob = new Job(job.getCurrentJobId());
	}

	/**
	 * Get FilePath
	 *
	 * @param pageNo
	 * @return String
	 */
	public String getThumbnailFilePath(int pageNo,String userCode) {

		RequestHeader requestHeader = new RequestHeader();
		requestHeader.put("X-Application-Id", SmartSDKApplication.getProductId());
		// With a null user code the header is left out rather than sent empty.
		if ( userCode != null ) {
			requestHeader.put("X-Authorization-UserCode", userCode);
		}

		RequestQuery requestQuery = new RequestQuery();
		requestQuery.put("pageNo", Integer.toString(pageNo));
		// The extra getMethod query asks for a path instead of the image body, so here the
		// rotation comes from the response body and not from a header.
		requestQuery.put("getMethod", "filePath");

		Request request = new Request();
		request.setHeader(requestHeader);
		request.setQuery(requestQuery);

		try {
	        Response<FilePathResponseBody> imageResponse = mJob.getThumbnailPath(request);
	        setRotate(imageResponse.getBody().getRotate());
	        return imageResponse.getBody().getFilePath();

		} catch (InvalidResponseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Get thumbnail as ByteArray
	 *
	 * @param pageNo
	 * @return byte[]
	 */
	public byte[] getThumbnailByteArray(int pageNo,String userCode) {

		RequestHeader requestHeader = new RequestHeader();
		requestHeader.put("X-Application-Id", SmartSDKApplication.getProductId());
		if ( userCode != null ) {
			requestHeader.put("X-Authorization-UserCode", userCode);
		}

		RequestQuery requestQuery = new RequestQuery();
		requestQuery.put("pageNo", Integer.toString(pageNo));

		Request request = new Request();
		request.setHeader(requestHeader);
		request.setQuery(requestQuery);

		try {
	        Response<BinaryResponseBody> imageResponse = mJob.getThumbnail(request);
	        // The rotation arrives in the X-Rotate header and must parse as a decimal integer;
	        // otherwise parseInt throws NumberFormatException, which the catch blocks below do not
	        // handle.
	        setRotate(Integer.parseInt(imageResponse.getAllHeaders().get("X-Rotate")));

	        return imageResponse.getBody().toByteArray();

		} catch (InvalidResponseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Get thumbnail as InputStream
	 *
	 * @param pageNo
	 * @return InputStream
	 */
	public InputStream getThumbnailInputStream(int pageNo,String userCode) {

		RequestHeader requestHeader = new RequestHeader();
		requestHeader.put("X-Application-Id", SmartSDKApplication.getProductId());
		if ( userCode != null ) {
			requestHeader.put("X-Authorization-UserCode", userCode);
		}

		RequestQuery requestQuery = new RequestQuery();
		requestQuery.put("pageNo", Integer.toString(pageNo));

		Request request = new Request();
		request.setHeader(requestHeader);
		request.setQuery(requestQuery);

		try {
			mResponse = mJob.getThumbnail(request);

			setRotate(Integer.parseInt(mResponse.getAllHeaders().get("X-Rotate")));

	        return mResponse.getBody().getInputStream();

		} catch (InvalidResponseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * For Retry
	 *
	 * @return the inputStream
	 */
	public InputStream getRetryInputStream() {

		// Valid only after getThumbnailInputStream has succeeded; before that mResponse is null
		// and this call throws NullPointerException.
		return mResponse.getBody().getInputStream();

	}

	/**
	 * Store rotate
	 *
	 * @param rotate
	 */
	private void setRotate(int rotate) {
		mRotate = rotate;
	}

	/**
	 * Get rotate
	 *
	 * @return rotate
	 */
	public int getRotate() {
		return mRotate;
	}

}
