/*
 * Small replacement of the device maker's REST client (outside code), written from the project's callers.
 */
package jp.co.velralio.ssdk.sample.wrapper.client;

/**
 * Default context. The device's address (scheme, host and port) is always read from the system
 * property {@link RestApi#BASE_URL_PROPERTY} on each request, so the scheme given here is unused.
 */
public class BasicRestContext implements RestContext {

	public BasicRestContext() {
	}

	public BasicRestContext(String scheme) {
	}
}
