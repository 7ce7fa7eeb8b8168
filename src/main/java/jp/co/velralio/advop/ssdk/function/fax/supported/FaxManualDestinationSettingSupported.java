/*
 * Converts a fax address capability into a read-only holder for manual fax number entry: the
 * number length limit, the supported lines, the re-entry count and the usable characters. The
 * package-private getInstance factory returns null for a null capability. Otherwise the private
 * constructor reads each part once, and the getters only return the stored values.
 */
package jp.co.velralio.advop.ssdk.function.fax.supported;

import java.util.List;

import jp.co.velralio.advop.ssdk.function.common.Conversions;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.Capability;

public final class FaxManualDestinationSettingSupported {

	/**
	 * ファクス番号の最大桁数の対応情報。
	 */
	private final MaxLengthSupported supportedFaxNumberLength;

	/**
	 * 回線の対応リスト。
	 */
	private final List<String> supportedLine;

	/**
	 * Number of re-entries the device supports for a manually typed fax number, stored without
	 * conversion.
	 */
	private final int supportReEnterCount;

	/**
	 * Characters the device accepts in a manually entered fax number, as converted by
	 * Conversions.getList.
	 */
	private final List<String> supportedUsableCharactor;

	/**
	 * FaxManualDestinationSettingSupportedを作成して返す。引数がnullの場合はnullを返す。
	 */
	static FaxManualDestinationSettingSupported getInstance(
			Capability.FaxAddressInfoCapability capability) {
		return capability == null ? null
				: new FaxManualDestinationSettingSupported(capability);
	}

	private FaxManualDestinationSettingSupported(
			Capability.FaxAddressInfoCapability capability) {
		supportedFaxNumberLength = MaxLengthSupported
				.getInstance(capability.getFaxNumberLength());
		supportedLine = Conversions.getList(capability.getLineList());
		// Unlike the list fields, this value is taken directly from the capability with no
		// Conversions call, so no default is applied.
		supportReEnterCount = capability.getReEnterCount();
		supportedUsableCharactor = Conversions
				.getList(capability.getUsableCharacterList());
	}

	/**
	 * ファクス番号の最大桁数の対応情報を取得する。
	 * 
	 * @return ファクス番号の最大桁数の対応情報
	 */
	public MaxLengthSupported getSupportedFaxNumberLength() {
		return supportedFaxNumberLength;
	}

	/**
	 * 回線の対応リストを取得する。
	 * 
	 * @return 回線の対応リスト
	 */
	public List<String> getSupportedLine() {
		return supportedLine;
	}

	public int getSupportedReEnterCount() {
		return supportReEnterCount;
	}

	public List<String> getSupportedUsableCharctor() {
		return supportedUsableCharactor;
	}
}
