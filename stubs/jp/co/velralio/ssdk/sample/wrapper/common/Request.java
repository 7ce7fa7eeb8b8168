/*
 * Small replacement of the device maker's REST client (outside code), written from the project's callers.
 */
package jp.co.velralio.ssdk.sample.wrapper.common;

/**
 * One request: headers, query and body, each optional.
 */
public class Request {

	private RequestHeader mHeader;
	private RequestQuery mQuery;
	private RequestBody mBody;

	public Request() {
	}

	public void setHeader(RequestHeader header) {
		mHeader = header;
	}

	public RequestHeader getHeader() {
		return mHeader;
	}

	public void setQuery(RequestQuery query) {
		mQuery = query;
	}

	public boolean hasQuery() {
		return mQuery != null && !mQuery.getQueries().isEmpty();
	}

	public RequestQuery getQuery() {
		return mQuery;
	}

	public void setBody(RequestBody body) {
		mBody = body;
	}

	public RequestBody getBody() {
		return mBody;
	}
}
