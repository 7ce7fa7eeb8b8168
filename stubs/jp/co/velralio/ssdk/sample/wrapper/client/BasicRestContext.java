/*
 * Small replacement of the device maker's REST client (outside code), written from the project's callers.
 */
package jp.co.velralio.ssdk.sample.wrapper.client;

/**
 * Default context. The scheme is only a label: the device's address (scheme, host and port) is
 * always read from the system property {@link RestApi#BASE_URL_PROPERTY} on each request.
 */
public class BasicRestContext implements RestContext {

	private final String mScheme;

	public BasicRestContext() {
		this("http");
	}

	public BasicRestContext(String scheme) {
		mScheme = scheme;
	}

	@Override
	public String getScheme() {
		return mScheme;
	}
}
