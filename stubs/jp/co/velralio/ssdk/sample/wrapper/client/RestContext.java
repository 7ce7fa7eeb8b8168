/*
 * Small replacement of the device maker's REST client (outside code), written from the project's callers.
 */
package jp.co.velralio.ssdk.sample.wrapper.client;

/**
 * Where and how an API object sends its requests.
 */
public interface RestContext {

	/**
	 * @return the scheme label given at creation ("http" by default)
	 */
	String getScheme();
}
