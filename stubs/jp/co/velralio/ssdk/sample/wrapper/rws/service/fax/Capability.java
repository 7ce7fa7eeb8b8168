/*
 * Small replacement of the device maker's REST client (outside code), written from the project's callers.
 */
package jp.co.velralio.ssdk.sample.wrapper.rws.service.fax;

import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.common.ArrayElement;
import jp.co.velralio.ssdk.sample.wrapper.common.Element;

/**
 * The job setting capability of the fax service. JSON members (each may be missing):
 * <pre>
 * originalSizeList[], originalSideList[], originalTypeList[], originalOrientationList[],
 * originalPreviewList[bool], scanStampList[bool], startFromList[], faxResolutionList[],
 * autoDensityList[bool], manualDensityRange{min, max, step},
 * originalUserSizeList[{id, sizeX, sizeY, unit}],
 * destinationSettingCapability{
 *   manualDestinationSettingCapability{destinationKindList[], faxAddressInfoCapability{
 *     faxNumberLength{maxLength}, lineList[], reEnterCount, usableCharacterList[]}},
 *   addressbookDestinationSettingCapability{destinationKindList[], entryIdLength{maxLength}},
 *   maxBroadcastNumber{fax, manualFax, total, manualTotal}},
 * faxInfoCapability{reconfirmDestination, confirmAddDestination,
 *   outsideAccessNumberInfoList[{id, outsideAccessNumber, autoAdd}], twoSidedAndStampExclusion,
 *   faxMachineType, cloudFaxAvailable}
 * </pre>
 */
public class Capability extends Element {

	public Capability(Map<String, Object> values) {
		super(values);
	}

	public List<String> getOriginalSizeList() {
		return getStringList("originalSizeList");
	}

	public List<String> getOriginalSideList() {
		return getStringList("originalSideList");
	}

	public List<String> getOriginalTypeList() {
		return getStringList("originalTypeList");
	}

	public List<String> getOriginalOrientationList() {
		return getStringList("originalOrientationList");
	}

	public List<Boolean> getOriginalPreviewList() {
		return getBooleanList("originalPreviewList");
	}

	public List<Boolean> getScanStampList() {
		return getBooleanList("scanStampList");
	}

	public List<String> getStartFromList() {
		return getStringList("startFromList");
	}

	public List<String> getFaxResolutionList() {
		return getStringList("faxResolutionList");
	}

	public List<Boolean> getAutoDensityList() {
		return getBooleanList("autoDensityList");
	}

	public ManualDensityRange getManualDensityRange() {
		Map<String, Object> map = getObjectValue("manualDensityRange");
		return map == null ? null : new ManualDensityRange(map);
	}

	public OriginalUserSizeList getOriginalUserSizeList() {
		List<Object> array = getArrayValue("originalUserSizeList");
		return array == null ? null : new OriginalUserSizeList(array);
	}

	public DestinationSettingCapability getDestinationSettingCapability() {
		Map<String, Object> map = getObjectValue("destinationSettingCapability");
		return map == null ? null : new DestinationSettingCapability(map);
	}

	public FaxInfoCapability getFaxInfoCapability() {
		Map<String, Object> map = getObjectValue("faxInfoCapability");
		return map == null ? null : new FaxInfoCapability(map);
	}

	/**
	 * {min, max, step}
	 */
	public static class ManualDensityRange extends Element {
		public ManualDensityRange(Map<String, Object> values) {
			super(values);
		}

		public Integer getMin() {
			return getIntegerValue("min");
		}

		public Integer getMax() {
			return getIntegerValue("max");
		}

		public Integer getStep() {
			return getIntegerValue("step");
		}
	}

	public static class OriginalUserSizeList extends ArrayElement<OriginalUserSize> {
		public OriginalUserSizeList(List<Object> values) {
			super(values);
		}

		@Override
		protected OriginalUserSize createElement(Map<String, Object> values) {
			return new OriginalUserSize(values);
		}
	}

	/**
	 * {id, sizeX, sizeY, unit ("inch" or "mm")}
	 */
	public static class OriginalUserSize extends Element {
		public OriginalUserSize(Map<String, Object> values) {
			super(values);
		}

		public String getId() {
			return getStringValue("id");
		}

		public String getSizeX() {
			return getStringValue("sizeX");
		}

		public String getSizeY() {
			return getStringValue("sizeY");
		}

		public String getUnit() {
			return getStringValue("unit");
		}
	}

	public static class DestinationSettingCapability extends Element {
		public DestinationSettingCapability(Map<String, Object> values) {
			super(values);
		}

		public ManualDestinationSettingCapability getManualDestinationSettingCapability() {
			Map<String, Object> map = getObjectValue("manualDestinationSettingCapability");
			return map == null ? null : new ManualDestinationSettingCapability(map);
		}

		public MaxBroadcastNumber getMaxBroadcastNumber() {
			Map<String, Object> map = getObjectValue("maxBroadcastNumber");
			return map == null ? null : new MaxBroadcastNumber(map);
		}
	}

	public static class ManualDestinationSettingCapability extends Element {
		public ManualDestinationSettingCapability(Map<String, Object> values) {
			super(values);
		}

		public List<String> getDestinationKindList() {
			return getStringList("destinationKindList");
		}

		public FaxAddressInfoCapability getFaxAddressInfoCapability() {
			Map<String, Object> map = getObjectValue("faxAddressInfoCapability");
			return map == null ? null : new FaxAddressInfoCapability(map);
		}
	}

	public static class AddressbookDestinationSettingCapability extends Element {
		public AddressbookDestinationSettingCapability(Map<String, Object> values) {
			super(values);
		}

		public List<String> getDestinationKindList() {
			return getStringList("destinationKindList");
		}

		public MaxLength getEntryIdLength() {
			Map<String, Object> map = getObjectValue("entryIdLength");
			return map == null ? null : new MaxLength(map);
		}
	}

	public static class FaxAddressInfoCapability extends Element {
		public FaxAddressInfoCapability(Map<String, Object> values) {
			super(values);
		}

		public MaxLength getFaxNumberLength() {
			Map<String, Object> map = getObjectValue("faxNumberLength");
			return map == null ? null : new MaxLength(map);
		}

		/**
		 * @return the lines in lower case (g3, g3_1, ...)
		 */
		public List<String> getLineList() {
			return getStringList("lineList");
		}

		/**
		 * @return the re-entry count, 0 when missing
		 */
		public int getReEnterCount() {
			Integer count = getIntegerValue("reEnterCount");
			return count == null ? 0 : count.intValue();
		}

		public List<String> getUsableCharacterList() {
			return getStringList("usableCharacterList");
		}
	}

	/**
	 * {maxLength}
	 */
	public static class MaxLength extends Element {
		public MaxLength(Map<String, Object> values) {
			super(values);
		}

		public Integer getMaxLength() {
			return getIntegerValue("maxLength");
		}
	}

	public static class MaxBroadcastNumber extends Element {
		public MaxBroadcastNumber(Map<String, Object> values) {
			super(values);
		}

		public Integer getFax() {
			return getIntegerValue("fax");
		}

		public Integer getManualFax() {
			return getIntegerValue("manualFax");
		}

		public Integer getTotal() {
			return getIntegerValue("total");
		}

		public Integer getManualTotal() {
			return getIntegerValue("manualTotal");
		}
	}

	public static class FaxInfoCapability extends Element {
		public FaxInfoCapability(Map<String, Object> values) {
			super(values);
		}

		public Boolean getReconfirmDestination() {
			return getBooleanValue("reconfirmDestination");
		}

		public Boolean getConfirmAddDestination() {
			return getBooleanValue("confirmAddDestination");
		}

		public OutsideAccessNumberInfoList getOutsideAccessNumberInfoList() {
			List<Object> array = getArrayValue("outsideAccessNumberInfoList");
			return array == null ? null : new OutsideAccessNumberInfoList(array);
		}

		public Boolean getTwoSidedAndStampExclusion() {
			return getBooleanValue("twoSidedAndStampExclusion");
		}

		public String getFaxMachineType() {
			return getStringValue("faxMachineType");
		}

		public Boolean getCloudFaxAvailable() {
			return getBooleanValue("cloudFaxAvailable");
		}
	}

	public static class OutsideAccessNumberInfoList extends ArrayElement<OutsideAccessNumberInfo> {
		public OutsideAccessNumberInfoList(List<Object> values) {
			super(values);
		}

		@Override
		protected OutsideAccessNumberInfo createElement(Map<String, Object> values) {
			return new OutsideAccessNumberInfo(values);
		}
	}

	/**
	 * {id, outsideAccessNumber, autoAdd}
	 */
	public static class OutsideAccessNumberInfo extends Element {
		public OutsideAccessNumberInfo(Map<String, Object> values) {
			super(values);
		}

		public String getId() {
			return getStringValue("id");
		}

		public String getOutsideAccessNumber() {
			return getStringValue("outsideAccessNumber");
		}

		/**
		 * @return the flag, false when missing (never null)
		 */
		public Boolean getAutoAdd() {
			return Boolean.valueOf(Boolean.TRUE.equals(getBooleanValue("autoAdd")));
		}
	}
}
