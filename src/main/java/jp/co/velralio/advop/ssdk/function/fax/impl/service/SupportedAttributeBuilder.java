package jp.co.velralio.advop.ssdk.function.fax.impl.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttribute;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.AutoDensity;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxInfo;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxResolution;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.ManualDensity;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalOrientation;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalPreview;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalSide;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalSize;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalType;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.ScanStamp;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.StartFrom;
import jp.co.velralio.advop.ssdk.function.fax.supported.DestinationSettingSupported;
import jp.co.velralio.advop.ssdk.function.fax.supported.FaxInfoSupported;
import jp.co.velralio.advop.ssdk.function.fax.supported.MaxMinSupported;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.Capability;

/**
 * Builds, from the device's job setting capability, the supported values of each request
 * attribute, keyed by the attribute's class (see FaxService.getSupportedAttributeValues).
 */
public final class SupportedAttributeBuilder {

	private SupportedAttributeBuilder() {
	}

	/**
	 * Values:
	 * the job setting enums give a List of the enum, in the device's order, without the values the
	 * library does not know; ManualDensity gives MaxMinSupported; Capability.OriginalUserSizeList
	 * gives the device's list itself; DestinationSetting gives DestinationSettingSupported;
	 * FaxInfo gives FaxInfoSupported. A part missing from the capability is left out of the map.
	 *
	 * @param jobSettingCapability the device's capability
	 * @return the supported values, or null when the capability is null
	 */
	public static Map<Class<? extends FaxRequestAttribute>, Object> getSupportedAttribute(
			Capability jobSettingCapability) {
		if (jobSettingCapability == null) {
			return null;
		}
		Map<Class<? extends FaxRequestAttribute>, Object> supported =
				new HashMap<Class<? extends FaxRequestAttribute>, Object>();

		List<String> values = jobSettingCapability.getOriginalSizeList();
		if (values != null) {
			List<OriginalSize> list = new ArrayList<OriginalSize>();
			for (String value : values) {
				addTo(list, OriginalSize.fromString(value));
			}
			supported.put(OriginalSize.class, list);
		}
		values = jobSettingCapability.getOriginalSideList();
		if (values != null) {
			List<OriginalSide> list = new ArrayList<OriginalSide>();
			for (String value : values) {
				addTo(list, OriginalSide.fromString(value));
			}
			supported.put(OriginalSide.class, list);
		}
		values = jobSettingCapability.getOriginalTypeList();
		if (values != null) {
			List<OriginalType> list = new ArrayList<OriginalType>();
			for (String value : values) {
				addTo(list, OriginalType.fromString(value));
			}
			supported.put(OriginalType.class, list);
		}
		values = jobSettingCapability.getOriginalOrientationList();
		if (values != null) {
			List<OriginalOrientation> list = new ArrayList<OriginalOrientation>();
			for (String value : values) {
				addTo(list, OriginalOrientation.fromString(value));
			}
			supported.put(OriginalOrientation.class, list);
		}
		values = jobSettingCapability.getStartFromList();
		if (values != null) {
			List<StartFrom> list = new ArrayList<StartFrom>();
			for (String value : values) {
				addTo(list, StartFrom.fromString(value));
			}
			supported.put(StartFrom.class, list);
		}
		values = jobSettingCapability.getFaxResolutionList();
		if (values != null) {
			List<FaxResolution> list = new ArrayList<FaxResolution>();
			for (String value : values) {
				addTo(list, FaxResolution.fromString(value));
			}
			supported.put(FaxResolution.class, list);
		}

		List<Boolean> flags = jobSettingCapability.getOriginalPreviewList();
		if (flags != null) {
			List<OriginalPreview> list = new ArrayList<OriginalPreview>();
			for (Boolean flag : flags) {
				addTo(list, OriginalPreview.fromValue(flag));
			}
			supported.put(OriginalPreview.class, list);
		}
		flags = jobSettingCapability.getScanStampList();
		if (flags != null) {
			List<ScanStamp> list = new ArrayList<ScanStamp>();
			for (Boolean flag : flags) {
				addTo(list, ScanStamp.fromValue(flag));
			}
			supported.put(ScanStamp.class, list);
		}
		flags = jobSettingCapability.getAutoDensityList();
		if (flags != null) {
			List<AutoDensity> list = new ArrayList<AutoDensity>();
			for (Boolean flag : flags) {
				addTo(list, AutoDensity.fromValue(flag));
			}
			supported.put(AutoDensity.class, list);
		}

		putTo(supported, ManualDensity.class,
				MaxMinSupported.getInstance(jobSettingCapability.getManualDensityRange()));
		// Not a request attribute: the user size list is keyed by its own class, as the caller
		// asks for it.
		putTo(supported, castKey(Capability.OriginalUserSizeList.class),
				jobSettingCapability.getOriginalUserSizeList());
		putTo(supported, DestinationSetting.class,
				DestinationSettingSupported.getInstance(
						jobSettingCapability.getDestinationSettingCapability()));
		Capability.FaxInfoCapability faxInfo = jobSettingCapability.getFaxInfoCapability();
		if (faxInfo != null) {
			supported.put(FaxInfo.class, new FaxInfoSupported(faxInfo));
		}

		return supported;
	}

	/**
	 * Values the library does not know (null) are skipped.
	 */
	private static <T> void addTo(List<T> list, T value) {
		if (value != null) {
			list.add(value);
		}
	}

	private static void putTo(Map<Class<? extends FaxRequestAttribute>, Object> supported,
			Class<? extends FaxRequestAttribute> category, Object value) {
		if (value != null) {
			supported.put(category, value);
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Class<? extends FaxRequestAttribute> castKey(Class<?> key) {
		return (Class<? extends FaxRequestAttribute>) (Class) key;
	}
}
