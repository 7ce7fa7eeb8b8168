package jp.co.velralio.advop.ssdk.function.fax.supported;

import jp.co.velralio.advop.ssdk.function.common.Conversions;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.Capability;

/**
 * Maximum number of characters of an entered value.
 */
public final class MaxLengthSupported {

	/**
	 * The maximum length.
	 */
	private final int maxLength;

	/**
	 * Create MaxLengthSupported. A null capability gives null.
	 */
	public static MaxLengthSupported getInstance(Capability.MaxLength capability) {
		return capability == null ? null : new MaxLengthSupported(capability);
	}

	private MaxLengthSupported(Capability.MaxLength capability) {
		// A missing length falls back to 0.
		maxLength = Conversions.getIntValue(capability.getMaxLength(), 0);
	}

	/**
	 * Get the maximum length.
	 *
	 * @return the maximum length
	 */
	public int getMaxLength() {
		return maxLength;
	}
}
