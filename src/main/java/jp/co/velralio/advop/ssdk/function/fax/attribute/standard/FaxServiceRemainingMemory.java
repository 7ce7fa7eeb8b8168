package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxServiceAttribute;

/**
 * The remaining memory of the fax service, as the device reports it.
 */
public final class FaxServiceRemainingMemory implements FaxServiceAttribute {

	private final int mRemainingMemory;

	/**
	 * Constructor
	 *
	 * @param remainingMemory the remaining memory; must not be null
	 */
	public FaxServiceRemainingMemory(Integer remainingMemory) {
		mRemainingMemory = remainingMemory.intValue();
	}

	/**
	 * Get the remaining memory
	 *
	 * @return the remaining memory
	 */
	public int getRemainingMemory() {
		return mRemainingMemory;
	}

	@Override
	public Class<?> getCategory() {
		return FaxServiceRemainingMemory.class;
	}

	@Override
	public String getName() {
		return FaxServiceRemainingMemory.class.getSimpleName();
	}
}
