/*
 * Checks that a job event's status string reaches the matching FaxJobListener method. For each of
 * six statuses, the test builds a FaxJob with a listener that records which method ran and with
 * what event. It then feeds a job event map straight to the job's private dispatcher through
 * reflection. Exactly one call of the matching method must follow, and its event must carry the
 * state FaxJobState.fromString gives for that status.
 */
package jp.co.velralio.advop.ssdk.function.fax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxJobState;
import jp.co.velralio.advop.ssdk.function.fax.event.FaxJobEvent;
import jp.co.velralio.advop.ssdk.function.fax.event.FaxJobListener;
import jp.co.velralio.advop.ssdk.function.fax.impl.job.FaxJobMessageDispatcher;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetJobStatusResponseBody;

/**
 * A job event's status string reaches the FaxJobListener method of that state.
 */
@RunWith(RobolectricTestRunner.class)
public class FaxJobStateDispatchTest {

	@Test
	public void eachJobStatusCallsItsListenerMethod() throws Exception {
		// Each pair is a device status string and the listener method it must call.
		String[][] cases = { { "pending", "jobPending" }, { "processing", "jobProcessing" },
				{ "processing_stopped", "jobProcessingStop" }, { "completed", "jobCompleted" },
				{ "canceled", "jobCanceled" }, { "aborted", "jobAborted" } };
		for (String[] c : cases) {
			// A new job, listener and log for each case, so a call from an earlier case cannot
			// count toward a later one.
			final List<String> calls = new ArrayList<String>();
			final List<FaxJobEvent> events = new ArrayList<FaxJobEvent>();
			FaxJob job = new FaxJob();
			job.addFaxJobListener(new FaxJobListener() {
				public void jobPending(FaxJobEvent event) { calls.add("jobPending"); events.add(event); }
				public void jobProcessing(FaxJobEvent event) { calls.add("jobProcessing"); events.add(event); }
				public void jobProcessingStop(FaxJobEvent event) { calls.add("jobProcessingStop"); events.add(event); }
				public void jobCompleted(FaxJobEvent event) { calls.add("jobCompleted"); events.add(event); }
				public void jobCanceled(FaxJobEvent event) { calls.add("jobCanceled"); events.add(event); }
				public void jobAborted(FaxJobEvent event) { calls.add("jobAborted"); events.add(event); }
			});

			// The device's job event data, as the event receiver hands it to the job's dispatcher.
			Map<String, Object> data = new HashMap<String, Object>();
			data.put("jobId", "1");
			data.put("jobStatus", c[0]);
			// mHandler is private; reading it gives the FaxJobMessageDispatcher, and calling
			// onReceiveJobEvent on it skips the broadcast path.
			Field handler = FaxJob.class.getDeclaredField("mHandler");
			handler.setAccessible(true);
			((FaxJobMessageDispatcher) handler.get(job)).onReceiveJobEvent(new GetJobStatusResponseBody(data));

			// c[0] in the assertion message names the status that failed.
			assertEquals(c[0], 1, calls.size());
			assertEquals(c[0], c[1], calls.get(0));
			// assertSame requires the very instance fromString returns, not an equal copy.
			assertSame(FaxJobState.fromString(c[0]), events.get(0).getAttributes().get(FaxJobState.class));
		}
	}
}
