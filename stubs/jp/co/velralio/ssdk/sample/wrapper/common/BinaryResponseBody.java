/*
 * Small replacement of the device maker's REST client (outside code), written from the project's callers.
 */
package jp.co.velralio.ssdk.sample.wrapper.common;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * The raw bytes of a reply, buffered so they can be read more than once.
 */
public class BinaryResponseBody {

	private final byte[] mBytes;

	public BinaryResponseBody(byte[] bytes) {
		mBytes = bytes;
	}

	public byte[] toByteArray() {
		return mBytes.clone();
	}

	/**
	 * @return a fresh stream over the bytes on each call
	 */
	public InputStream getInputStream() {
		return new ByteArrayInputStream(mBytes);
	}
}
