/*
 * Reduces a fax-info capability to fixed values that the fax function reads. Each Boolean
 * capability becomes a primitive, with false passed as the fallback to
 * Conversions.getBooleanValue. The machine type string is kept unchanged, and the nested class
 * copies the outside-access number entries into a list of arrays. Every field is set once in the
 * constructor.
 */
package jp.co.velralio.advop.ssdk.function.fax.supported;

import java.util.ArrayList;
import java.util.List;

import jp.co.velralio.advop.ssdk.function.common.Conversions;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.Capability;

public final class FaxInfoSupported {
	private final boolean reconfirmDestination;

	private final boolean confirmAddDestination;

	private final OutsideAccessSupported supportedOutsideAccess;

	private final boolean mTwoSidedAndStampExclusion;

	private final String faxMachineType;

	private final boolean mCloudFaxAvailable;

	/**
	 * The capability must not be null, because it is dereferenced directly with no guard, unlike
	 * the factories of the sibling classes.
	 */
	public FaxInfoSupported(Capability.FaxInfoCapability capability) {
		reconfirmDestination = Conversions.getBooleanValue(
				capability.getReconfirmDestination(), false);
		confirmAddDestination = Conversions.getBooleanValue(
				capability.getConfirmAddDestination(), false);
		supportedOutsideAccess = OutsideAccessSupported.getInstance(capability
				.getOutsideAccessNumberInfoList());
		mTwoSidedAndStampExclusion = Conversions.getBooleanValue(
				capability.getTwoSidedAndStampExclusion(), false);
		faxMachineType = capability.getFaxMachineType();
		mCloudFaxAvailable = Conversions.getBooleanValue(
				capability.getCloudFaxAvailable(), false);
	}

	public boolean getReconfirmDestination() {

		return reconfirmDestination;
	}

	public boolean getTwoSidedAndStampExclusion() {
		return mTwoSidedAndStampExclusion;
	}

	public boolean getConfirmAddDestination() {
		return confirmAddDestination;
	}

	public OutsideAccessSupported getSupportedOutsideAccess() {
		return supportedOutsideAccess;
	}

	/**
	 * ファクス機種の状態を取得する。
	 * 
	 * @return ファクス機種の状態
	 */
	public String getFaxMachineType() {
		return faxMachineType;
	}

	public boolean getCloudFaxAvailable() {
		return mCloudFaxAvailable;
	}

	/**
	 * 装置がリンクマシンかどうか判定する。
	 * 
	 * @return 装置がリンクマシンの場合はtrue。そうでない場合はfalse。
	 */
	public boolean isLinkMachine() {
		// Any type other than exactly "normal" counts as a link machine. For example, "normal"
		// gives false, while any other string or null gives true, because "normal".equals(null) is
		// false.
		return !"normal".equals(faxMachineType);
	}

	/**
	 * Holds the outside-access numbers as untyped rows, built only from a non-null capability
	 * list.
	 */
	public static final class OutsideAccessSupported {
		List<Object[]> outsideList = new ArrayList<Object[]>();

		OutsideAccessSupported(Capability.OutsideAccessNumberInfoList capability) {
			outsideList.clear();
			for (int i = 0; i < capability.size(); i++) {
				Capability.OutsideAccessNumberInfo oan = capability.get(i);
				// Each row keeps this order: index 0 is the id, index 1 the access number and
				// index 2 the auto-add flag. Readers of getSupportedOutsideAccess index by this
				// order.
				Object[] swap = { oan.getId(), oan.getOutsideAccessNumber(),
						oan.getAutoAdd() };
				outsideList.add(swap);
			}
		}

		public static OutsideAccessSupported getInstance(
				Capability.OutsideAccessNumberInfoList capability) {
			// A null list gives null, so the outer getSupportedOutsideAccess returns null when the
			// device reports no access numbers.
			return capability == null ? null : new OutsideAccessSupported(
					capability);
		}

		public List<Object[]> getSupportedOutsideAccess() {

			// The internal list itself is returned, so a caller's changes to it are seen by every
			// later reader.
			return outsideList;
		}
	}
}
