/*
 * Small replacement of the device maker's REST client (outside code), written from the project's callers.
 */
package jp.co.velralio.ssdk.sample.wrapper.client;

/**
 * Where an API object sends its requests.
 */
public interface RestContext {
}
