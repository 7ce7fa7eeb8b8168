package jp.co.velralio.advop.ssdk.function.fax.attribute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxJobState;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxResolution;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServiceState;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.ManualDensity;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalSide;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalSize;

/**
 * The attribute sets hold one attribute per category: add replaces.
 */
@RunWith(RobolectricTestRunner.class)
public class AttributeSetTest {

	@Test
	public void addReplacesTheAttributeOfTheSameCategory() {
		FaxRequestAttributeSet request = new HashFaxRequestAttributeSet();
		request.add(OriginalSize.ISO_A4);
		request.add(FaxResolution.DETAIL);
		request.add(new ManualDensity(1));
		ManualDensity density = new ManualDensity(2);
		request.add(OriginalSize.ISO_A3);
		request.add(density);
		assertSame(OriginalSize.ISO_A3, request.get(OriginalSize.class));
		assertSame(density, request.get(ManualDensity.class));
		assertEquals(3, request.getList().size());
		assertNull(request.get(OriginalSide.class));

		FaxJobAttributeSet job = new HashFaxJobAttributeSet();
		job.add(FaxJobState.PENDING);
		job.add(FaxJobState.PROCESSING);
		assertEquals(1, job.size());
		assertSame(FaxJobState.PROCESSING, job.get(FaxJobState.class));
	}

	/**
	 * The copy keeps its own attributes; an unknown status (null from fromString) is not added.
	 */
	@Test
	public void serviceSetCopiesAndSkipsUnknownValues() {
		FaxServiceAttributeSet service = new HashFaxServiceAttributeSet();
		service.add(FaxServiceState.IDLE);
		assertFalse(service.add(FaxServiceState.fromString("no_such_state")));
		FaxServiceAttributeSet copy = new HashFaxServiceAttributeSet(service);
		service.add(FaxServiceState.STOPPED);
		assertSame(FaxServiceState.IDLE, copy.get(FaxServiceState.class));
		assertEquals(1, copy.size());
	}
}
