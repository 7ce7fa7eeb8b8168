/*
 * Contract for an address input view: it supplies the fax destination as a string-keyed map and
 * accepts line setting updates. The int constants name the kinds of update.
 */
package jp.co.velralio.advop.simplefax.view;

import java.util.Map;

import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxAddressManualDestinationSetting;

public interface FaxViewAddressInputInterface {
	public Map<String, Object> getDestinationFax();
	public void updateLineData(FaxAddressManualDestinationSetting.Line data);

	public static final int ADDRESS_INPUT__UPDATA_NONE		= 0;
	public static final int ADDRESS_INPUT_UPDATA_LINE			= 1;
	public static final int ADDRESS_INPUT_UPDATA_ADDRESS		= 2;
	public static final int ADDRESS_INPUT_UPDATA_ADDRESS_LINE= 3;

}
