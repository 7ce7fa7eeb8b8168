/*
 * Converts a device's address-book destination capability into a read-only holder of the supported
 * destination kinds and the entry ID length limit. Instances come from the package-private
 * getInstance factory, which returns null for a null capability, so callers must null-check the
 * result. The private constructor converts each part of the capability once, and the getters
 * return those stored results without further work.
 */
package jp.co.velralio.advop.ssdk.function.fax.supported;

import java.util.List;

import jp.co.velralio.advop.ssdk.function.common.Conversions;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.Capability;

public final class AddressbookDestinationSettingSupported {

	/**
	 * destinationKindの対応リスト。
	 */
	private final List<String> supportedDestinationKinds;

	/**
	 * エントリーIDの最大桁数の対応情報。
	 */
	private final MaxLengthSupported supportedEntryIdLength;

	/**
	 * AddressbookDestinationSettingSupportedを作成して返す。引数がnullの場合は nullを返す。
	 */
	static AddressbookDestinationSettingSupported getInstance(
			Capability.AddressbookDestinationSettingCapability capability) {
		// Null is passed through rather than rejected, so a device that reports no address-book
		// capability yields no holder at all.
		return capability == null ? null : new AddressbookDestinationSettingSupported(
				capability);
	}

	private AddressbookDestinationSettingSupported(
			Capability.AddressbookDestinationSettingCapability capability) {
		supportedDestinationKinds = Conversions.getList(capability
				.getDestinationKindList());
		// The length limit is delegated to MaxLengthSupported.getInstance, so
		// getSupportedEntryIdLength returns whatever that factory produced for this capability.
		supportedEntryIdLength = MaxLengthSupported
				.getInstance(capability.getEntryIdLength());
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
	 * エントリーIDの最大桁数の対応情報を取得する。
	 * 
	 * @return エントリーIDの最大桁数の対応情報
	 */
	public MaxLengthSupported getSupportedEntryIdLength() {
		return supportedEntryIdLength;
	}
}
