package jp.co.velralio.advop.ssdk.function.fax.attribute;

import java.util.List;

import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;

/**
 * Thrown when the device refuses a job for authentication (401 with error.login_failed or
 * error.not_input_authentication). Callers compare its class exactly, so it has no subclass.
 */
public final class FaxAuthorizedException extends FaxException {

	/**
	 * The restriction panel ids of the 401 error body, or null.
	 */
	private final List<String> mRestrictionPanelId;

	/**
	 * Create FaxAuthorizedException.
	 *
	 * @param ex
	 *            InvalidResponseException of the 401 reply
	 */
	public FaxAuthorizedException(InvalidResponseException ex) {
		super(ex.getMessage());
		mRestrictionPanelId = ex.hasBody() ? ex.getBody().getRestrictionPanelId() : null;
	}

	/**
	 * Get the restriction panel ids of the error body.
	 *
	 * @return the panel ids, or null when the body has none
	 */
	public List<String> getRestrictionPanelId() {
		return mRestrictionPanelId;
	}
}
