package jp.co.velralio.advop.ssdk.function.fax.supported;

import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.Capability;

/**
 * A supported range of integer values: a minimum, a maximum and a step. The bounds are kept as
 * strings; a bound the device did not send is null.
 */
public final class MaxMinSupported {

	private final String minValue;

	private final String maxValue;

	private final String step;

	/**
	 * Create MaxMinSupported. A null capability gives null.
	 */
	public static MaxMinSupported getInstance(Capability.ManualDensityRange capability) {
		return capability == null ? null : new MaxMinSupported(capability);
	}

	private MaxMinSupported(Capability.ManualDensityRange capability) {
		minValue = toStringOrNull(capability.getMin());
		maxValue = toStringOrNull(capability.getMax());
		step = toStringOrNull(capability.getStep());
	}

	private static String toStringOrNull(Integer value) {
		return value == null ? null : value.toString();
	}

	/**
	 * Get the minimum value.
	 *
	 * @return the minimum value
	 */
	public String getMinValue() {
		return minValue;
	}

	/**
	 * Get the maximum value.
	 *
	 * @return the maximum value
	 */
	public String getMaxValue() {
		return maxValue;
	}

	/**
	 * Get the step between supported values.
	 *
	 * @return the step
	 */
	public String getStep() {
		return step;
	}
}
