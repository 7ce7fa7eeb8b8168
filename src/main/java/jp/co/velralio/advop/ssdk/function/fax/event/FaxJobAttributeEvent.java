package jp.co.velralio.advop.ssdk.function.fax.event;

import java.util.EventObject;

import jp.co.velralio.advop.ssdk.function.fax.FaxJob;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxJobAttributeSet;

/**
 * Event of a change of a fax job's attributes.
 */
public final class FaxJobAttributeEvent extends EventObject {

	private final FaxJobAttributeSet mUpdateAttributes;

	/**
	 * Constructor.
	 *
	 * @param source
	 *            the job whose attributes changed
	 * @param updateAttributes
	 *            the attributes received, stored as given
	 */
	public FaxJobAttributeEvent(FaxJob source, FaxJobAttributeSet updateAttributes) {
		super(source);
		mUpdateAttributes = updateAttributes;
	}

	/**
	 * Get the attributes received.
	 *
	 * @return the attribute set of the job
	 */
	public FaxJobAttributeSet getUpdateAttributes() {
		return mUpdateAttributes;
	}
}
