package jp.co.velralio.advop.ssdk.function.fax.supported;

import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.Capability;

/**
 * Supported destinations: manual entry and the broadcast limits.
 */
public final class DestinationSettingSupported {

	/**
	 * Supported manually entered destinations, or null.
	 */
	private final ManualDestinationSettingSupported manualSetting;

	/**
	 * Maximum numbers of broadcast destinations, or null.
	 */
	private final MaxBroadcastNumberSupported maxBroadcastNumbers;

	/**
	 * Create DestinationSettingSupported. A null capability gives null.
	 */
	public static DestinationSettingSupported getInstance(
			Capability.DestinationSettingCapability capability) {
		return capability == null ? null : new DestinationSettingSupported(capability);
	}

	private DestinationSettingSupported(Capability.DestinationSettingCapability capability) {
		// Each part is null when the capability lacks it.
		manualSetting = ManualDestinationSettingSupported.getInstance(
				capability.getManualDestinationSettingCapability());
		maxBroadcastNumbers = MaxBroadcastNumberSupported.getInstance(
				capability.getMaxBroadcastNumber());
	}

	/**
	 * Get the supported manually entered destinations.
	 *
	 * @return the supported manual destinations, or null
	 */
	public ManualDestinationSettingSupported getManualSetting() {
		return manualSetting;
	}

	/**
	 * Get the maximum numbers of broadcast destinations.
	 *
	 * @return the broadcast limits, or null
	 */
	public MaxBroadcastNumberSupported getMaxBroadcastNumbers() {
		return maxBroadcastNumbers;
	}
}
