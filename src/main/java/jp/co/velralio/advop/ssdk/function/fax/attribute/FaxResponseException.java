package jp.co.velralio.advop.ssdk.function.fax.attribute;

import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.ErrorResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;

/**
 * This class implement the exception of FaxResponseException.
 *
 */
public class FaxResponseException extends FaxException {

	/**
	 * The variable to store the errors
	 */
	private Map<String, String> mErrors;
	/**
     * The variable to store the messageDetails
     */
    private Map<String, Map<String,String>> mMessageDetails;
	/**
	 * The variable to store the status code
	 */
	private int status;

	/**
	 * Create FaxResponseException.
	 *
	 * @param ex
	 *            InvalidResponseException
	 */
	public FaxResponseException(InvalidResponseException ex) {
		// The message comes from the wrapped exception. The status code is copied whether or not a
		// body is present.
		super(ex.getMessage());

		// Without a body both maps stay null, so hasErrors returns false and getErrors and
		// getMessageDetails return null.
		if (ex.hasBody()) {
			mErrors = new HashMap<String, String>();
			for (ErrorResponseBody.Errors errors : ex.getBody().getErrors()) {
				// Keyed by message id; a repeated id keeps the last message.
				mErrors.put(errors.getMessageId(), errors.getMessage());
			}
			mMessageDetails = new HashMap<String, Map<String,String>>();
			for (ErrorResponseBody.MessageDetails errors : ex.getBody().getMessageDetails()) {
			    Map<String,String> infos = new HashMap<String, String>();
                // A detail with no additional info still gets an empty map.
                if (errors.getAdditionalInfo() != null) {
                    for (ErrorResponseBody.AdditionalInfo info: errors.getAdditionalInfo()) {
                        infos.put(info.getId(), info.getStringValue());
                    }
                }
                // Keyed by message text; details with the same text overwrite each other.
                mMessageDetails.put(errors.getMessage(), infos);
            }
		}
		status = ex.getStatusCode();
	}

	/**
	 * Check the error has occurred
	 *
	 * @return true or false checking result
	 */
	public boolean hasErrors() {
		return (mErrors != null);
	}

	/**
	 * Get Errors
	 *
	 * @return Error
	 */
	public Map<String, String> getErrors() {
		return mErrors;
	}

	/**
	 * Get Status Code
	 *
	 * @return Status Code
	 */
	public int getStatusCode() {
		return status;
	}

	/**
	 * Make String for Error
	 *
	 * @return String
	 */
	@Override
	public String toString() {
		String s = super.toString();
		// The errors map is appended only when a body was present.
		if (mErrors != null) {
			StringBuilder b = new StringBuilder(s);
			b.append(", errors:").append(mErrors);
			s = b.toString();
		}

		return s;
	}

    public Map<String, Map<String, String>> getMessageDetails() {
        return mMessageDetails;
    }

}
