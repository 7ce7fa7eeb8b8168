package jp.co.velralio.advop.ssdk.function.fax.attribute.standard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Method;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The device value strings of the fax attribute enums, both ways.
 */
@RunWith(RobolectricTestRunner.class)
public class AttributeValueMappingTest {

	/**
	 * Each constant's string is the lower-case snake form of its name (what the stand-in device
	 * sends), fromString gives the constant back, and unknown strings and null give null.
	 */
	@Test
	public void enumsMapDeviceStringsBothWays() throws Exception {
		Class<?>[] types = { OriginalSize.class, OriginalSide.class, OriginalType.class,
				OriginalOrientation.class, FaxResolution.class, StartFrom.class, FaxJobState.class,
				FaxJobStateReason.class, FaxServiceState.class, FaxServiceStateReason.class,
				FaxServiceOccuredErrorLevel.class };
		for (Class<?> type : types) {
			Method fromString = type.getMethod("fromString", String.class);
			for (Object constant : type.getEnumConstants()) {
				String value = constant.toString();
				assertEquals(((Enum<?>) constant).name().toLowerCase(Locale.ROOT), value);
				assertSame(constant, fromString.invoke(null, value));
			}
			assertNull(fromString.invoke(null, "no_such_value"));
			assertNull(fromString.invoke(null, (Object) null));
		}
	}

	/**
	 * The app uses both toString values as the same alert reason.
	 */
	@Test
	public void serviceStateReasonsShareFaxPrintStatusReasonStrings() {
		int shared = 0;
		for (FaxPrintStatusReason printReason : FaxPrintStatusReason.values()) {
			for (FaxServiceStateReason reason : FaxServiceStateReason.values()) {
				if (reason.name().equals(printReason.name())) {
					assertEquals(printReason.toString(), reason.toString());
					shared++;
				}
			}
		}
		assertEquals(5, shared);
	}

	/**
	 * Callers compare the boolean values by reference, so they must be the canonical instances.
	 */
	@Test
	public void onOffAttributesGiveCanonicalBooleans() {
		assertSame(Boolean.TRUE, OriginalPreview.ON.getValue());
		assertSame(Boolean.FALSE, ScanStamp.OFF.getValue());
		assertSame(Boolean.TRUE, AutoDensity.ON.getValue());
		assertSame(OriginalPreview.OFF, OriginalPreview.fromValue(Boolean.FALSE));
		assertSame(ScanStamp.ON, ScanStamp.fromValue(Boolean.TRUE));
		assertNull(AutoDensity.fromValue(null));
	}
}
