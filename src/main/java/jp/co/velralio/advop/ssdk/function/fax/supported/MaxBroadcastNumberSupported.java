/*
 * Holds four broadcast limits read from a device capability: the fax count, the manual fax count,
 * the total count and the manual total count. getInstance maps a null capability to null.
 * Otherwise the constructor converts each count once into an int.
 */
package jp.co.velralio.advop.ssdk.function.fax.supported;

import jp.co.velralio.advop.ssdk.function.common.Conversions;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.Capability;

public final class MaxBroadcastNumberSupported {

	/**
	 * ファクス番号の登録数の対応範囲。
	 */
	private final int supportedFax;

	/**
	 * ファクス番号を手動で入力して登録する場合の、ファクス番号の登録数の対応範囲。
	 */
	private final int supportedManualFax;

	/**
	 * 同報に登録できる最大の対応数。
	 */
	private final int supportedTotals;

	/**
	 * 同報に手動で登録できる最大の対応数。
	 */
	private final int supportedManualTotals;

	/**
	 * MaxBroadcastNumberSupportedを作成して返す。 引数がnullの場合はnullを返す。
	 */
	public static MaxBroadcastNumberSupported getInstance(
			Capability.MaxBroadcastNumber capability) {
		return capability == null ? null : new MaxBroadcastNumberSupported(
				capability);
	}

	/**
	 * The constructor is package-visible and does not check for null, so outside the package only
	 * getInstance guards against a null capability.
	 */
	MaxBroadcastNumberSupported(Capability.MaxBroadcastNumber capability) {
		// 0 is the fallback passed to Conversions.getIntValue, so a result of 0 cannot show
		// whether the device reported zero or reported nothing.
		supportedFax = Conversions.getIntValue(capability.getFax(), 0);
		supportedManualFax = Conversions.getIntValue(
				capability.getManualFax(), 0);
		// The totals are read separately from the fax counts, and no relation between them is
		// checked or enforced.
		supportedTotals = Conversions.getIntValue(capability.getTotal(), 0);
		supportedManualTotals = Conversions.getIntValue(
				capability.getManualTotal(), 0);
	}

	/**
	 * ファクス番号の登録数の対応範囲を取得する。
	 * 
	 * @return ファクス番号の登録数の対応範囲
	 */
	public int getSupportedFax() {
		return supportedFax;
	}

	/**
	 * ファクス番号を手動で入力して登録する場合の、ファクス番号の登録数の対応範囲を取得する。
	 * 
	 * @return ファクス番号を手動で入力して登録する場合の、ファクス番号の登録数の対応範囲
	 */
	public int getSupportedManualFax() {
		return supportedManualFax;
	}

	/**
	 * 同報に登録できる最大の対応数を取得する。
	 * 
	 * @return 同報に登録できる最大の対応数
	 */
	public int getSupportedTotals() {
		return supportedTotals;
	}

	/**
	 * 同報に手動で登録できる最大の対応数を取得する。
	 * 
	 * @return 同報に手動で登録できる最大の対応数
	 */
	public int getSupportedManualTotals() {
		return supportedManualTotals;
	}

}
