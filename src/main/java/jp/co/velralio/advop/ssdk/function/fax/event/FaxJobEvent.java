package jp.co.velralio.advop.ssdk.function.fax.event;

import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxJobAttributeSet;

/**
 * Event of a change of a fax job's state.
 */
public final class FaxJobEvent {

	private final FaxJobAttributeSet mAttributes;

	/**
	 * Constructor.
	 *
	 * @param attributes
	 *            the attributes received with the new state, stored as given
	 */
	public FaxJobEvent(FaxJobAttributeSet attributes) {
		mAttributes = attributes;
	}

	/**
	 * Get the attributes received with the new state.
	 *
	 * @return the attribute set of the job
	 */
	public FaxJobAttributeSet getAttributes() {
		return mAttributes;
	}
}
