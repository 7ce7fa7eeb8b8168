package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import java.util.Map;

/**
 * One status detail: a message id, e.g. "msg_fax_scanstop", and its additional info.
 */
public final class StatusDetail {

	private final String mMessage;

	private final Map<String, String> mAdditionalInfo;

	StatusDetail(String message, Map<String, String> additionalInfo) {
		mMessage = message;
		mAdditionalInfo = additionalInfo;
	}

	/**
	 * Get the message id
	 *
	 * @return the message id
	 */
	public String getMessage() {
		return mMessage;
	}

	/**
	 * Get the additional info, keyed by id
	 *
	 * @return the additional info; empty when the device sent none
	 */
	public Map<String, String> getAdditionalInfo() {
		return mAdditionalInfo;
	}
}
