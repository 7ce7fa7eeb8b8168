/*
 * Checks that SupportedAttributeBuilder.getSupportedAttribute turns a Capability, decoded from
 * device JSON, into a map from attribute class to that attribute's supported values. The first
 * test feeds one full capability and checks each entry's shape: lists of enum constants, a
 * min/max/step range, the user size list, and the destination and fax-info objects. The map's
 * values are typed Object, so each check casts to the type stored for its key. The second test
 * covers a null capability and an empty one.
 */
package jp.co.velralio.advop.ssdk.function.fax.impl.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttribute;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.AutoDensity;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.DestinationSetting;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxInfo;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxResolution;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.ManualDensity;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalPreview;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalSize;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.ScanStamp;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.StartFrom;
import jp.co.velralio.advop.ssdk.function.fax.supported.DestinationSettingSupported;
import jp.co.velralio.advop.ssdk.function.fax.supported.FaxInfoSupported;
import jp.co.velralio.advop.ssdk.function.fax.supported.MaxMinSupported;
import jp.co.velralio.ssdk.sample.wrapper.common.GenericJsonDecoder;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.Capability;

/**
 * The supported values of each request attribute, built from a capability as the device sends it.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportedAttributeBuilderTest {

	/**
	 * The originalSizeList holds a value with no OriginalSize constant. startFromList is present
	 * but empty, and originalSideList is left out, so the tests can tell an empty entry from a
	 * missing one.
	 */
	private static final String CAPABILITY = "{"
			+ "\"originalSizeList\":[\"auto\",\"iso_a4\",\"no_such_size\",\"user1\"],"
			+ "\"originalPreviewList\":[true,false],\"scanStampList\":[false],\"autoDensityList\":[true],"
			+ "\"startFromList\":[],\"faxResolutionList\":[\"super_fine\",\"standard\"],"
			+ "\"manualDensityRange\":{\"min\":-3,\"max\":3,\"step\":1},"
			+ "\"originalUserSizeList\":[{\"id\":\"user1\",\"sizeX\":\"210\",\"sizeY\":\"297\",\"unit\":\"mm\"}],"
			+ "\"destinationSettingCapability\":{"
			+ "\"manualDestinationSettingCapability\":{\"destinationKindList\":[\"fax\"],"
			+ "\"faxAddressInfoCapability\":{\"faxNumberLength\":{\"maxLength\":40},\"lineList\":[\"g3\",\"sip\"],"
			+ "\"reEnterCount\":1}},"
			+ "\"maxBroadcastNumber\":{\"fax\":100,\"manualFax\":10}},"
			+ "\"faxInfoCapability\":{\"faxMachineType\":\"normal\",\"twoSidedAndStampExclusion\":true}}";

	@Test
	public void buildsTheSupportedValuesOfEachAttribute() {
		Map<Class<? extends FaxRequestAttribute>, Object> supported = SupportedAttributeBuilder
				.getSupportedAttribute(new Capability(GenericJsonDecoder.decodeToMap(CAPABILITY)));

		// Device order kept, unknown values dropped; a missing list gives no entry.
		assertEquals(Arrays.asList(OriginalSize.AUTO, OriginalSize.ISO_A4, OriginalSize.USER1),
				supported.get(OriginalSize.class));
		// The expected order follows the JSON, super_fine before standard.
		assertEquals(Arrays.asList(FaxResolution.SUPER_FINE, FaxResolution.STANDARD),
				supported.get(FaxResolution.class));
		// JSON true and false map to ON and OFF, in that order.
		assertEquals(Arrays.asList(OriginalPreview.ON, OriginalPreview.OFF), supported.get(OriginalPreview.class));
		assertEquals(Arrays.asList(ScanStamp.OFF), supported.get(ScanStamp.class));
		assertEquals(Arrays.asList(AutoDensity.ON), supported.get(AutoDensity.class));
		// An empty JSON list still gives an entry, an empty list.
		assertEquals(Collections.emptyList(), supported.get(StartFrom.class));
		// originalSideList is absent from CAPABILITY, so the class has no key at all.
		assertFalse(supported.containsKey(
				jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalSide.class));

		MaxMinSupported density = (MaxMinSupported) supported.get(ManualDensity.class);
		// The range comes back as strings: the JSON integer -3 is compared as "-3".
		assertEquals("-3", density.getMinValue());
		assertEquals("3", density.getMaxValue());
		assertEquals("1", density.getStep());

		// The user size ids are the values of OriginalSize.USER1/USER2.
		Capability.OriginalUserSizeList userSizes = (Capability.OriginalUserSizeList) supported.get(
				(Class<? extends FaxRequestAttribute>) (Class) Capability.OriginalUserSizeList.class);
		// The user size list sits under a key that is no FaxRequestAttribute, hence the raw double
		// cast above. The id "user1" must equal USER1's value.
		assertEquals(OriginalSize.USER1.getValue(), userSizes.get(0).getId());

		DestinationSettingSupported destination = (DestinationSettingSupported) supported.get(DestinationSetting.class);
		// The 40 comes from faxNumberLength under the manual fax address capability.
		assertEquals(40, destination.getManualSetting().getFax().getSupportedFaxNumberLength().getMaxLength());
		// Line kinds stay plain strings in device order.
		assertEquals(Arrays.asList("g3", "sip"), destination.getManualSetting().getFax().getSupportedLine());
		// getSupportedFax reads maxBroadcastNumber.fax (100), not manualFax (10).
		assertEquals(100, destination.getMaxBroadcastNumbers().getSupportedFax());

		FaxInfoSupported faxInfo = (FaxInfoSupported) supported.get(FaxInfo.class);
		assertTrue(faxInfo.getTwoSidedAndStampExclusion());
		// faxMachineType "normal" gives isLinkMachine false.
		assertFalse(faxInfo.isLinkMachine());
	}

	@Test
	public void noCapabilityGivesNoMap() {
		// A null capability yields null rather than an empty map.
		assertNull(SupportedAttributeBuilder.getSupportedAttribute(null));
		// A capability over an empty map yields an empty map, with no entries for absent lists.
		assertTrue(SupportedAttributeBuilder.getSupportedAttribute(
				new Capability(new HashMap<String, Object>())).isEmpty());
	}
}
