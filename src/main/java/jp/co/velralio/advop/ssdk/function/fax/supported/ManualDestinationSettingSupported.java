/*
 * Converts a manual destination capability into the supported destination kinds plus a nested fax
 * address holder. The package-private getInstance returns null for a null capability. The fields
 * are assigned only in the private constructor and are then read through the getters.
 */
package jp.co.velralio.advop.ssdk.function.fax.supported;

import java.util.List;

import jp.co.velralio.advop.ssdk.function.common.Conversions;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.Capability;

public final class ManualDestinationSettingSupported {

	/**
	 * destinationKindの対応リスト。
	 */
	private List<String> supportedDestinationKinds;

	/**
	 * ファックスアドレスの対応内容。
	 */
	private FaxManualDestinationSettingSupported faxAddress;

	/**
	 * ManualDestinationSettingSupportedを作成して返す。引数がnullの場合はnullを返す。
	 */
	static ManualDestinationSettingSupported getInstance(
			Capability.ManualDestinationSettingCapability capability) {
		// Returning null here lets a caller tell a missing capability apart from one that has
		// empty content.
		return capability == null ? null
				: new ManualDestinationSettingSupported(capability);
	}

	private ManualDestinationSettingSupported(
			Capability.ManualDestinationSettingCapability capability) {
		supportedDestinationKinds = Conversions.getList(capability
				.getDestinationKindList());
		// The nested factory returns null when the capability has no fax address part, so getFax
		// may return null even when this object exists.
		faxAddress = FaxManualDestinationSettingSupported
				.getInstance(capability.getFaxAddressInfoCapability());
	}

	/**
	 * destinationKindの対応リストを取得する。
	 * 
	 * @return destinationKindの対応リスト
	 */
	public List<String> getSupportedDestinationKinds() {
		return supportedDestinationKinds;
	}

	/**
	 * ファックスアドレスの対応内容を取得する。
	 * 
	 * @return ファックスアドレスの対応内容
	 */
	public FaxManualDestinationSettingSupported getFax() {
		return faxAddress;
	}
}
