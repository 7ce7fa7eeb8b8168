package jp.co.velralio.ssdk.sample.wrapper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.client.RestApi;
import jp.co.velralio.ssdk.sample.wrapper.common.BinaryResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.common.ErrorResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.common.GenericJsonDecoder;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.RequestHeader;
import jp.co.velralio.ssdk.sample.wrapper.common.RequestQuery;
import jp.co.velralio.ssdk.sample.wrapper.common.Response;
import jp.co.velralio.ssdk.sample.wrapper.json.EncodedException;
import jp.co.velralio.ssdk.sample.wrapper.json.JsonUtils;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Addressbook;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Entry;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.GetEntryListResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.CreateJobRequestBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.CreateJobResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.Fax;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.Job;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.JobSetting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Requests and replies through the wrapper replacement against a small HTTP server.
 */
@RunWith(RobolectricTestRunner.class)
public class WrapperRoundTripTest {

	private HttpServer mServer;
	private String mMethod;
	private String mPath;
	private String mRawQuery;
	private Map<String, String> mHeaders = new HashMap<String, String>();
	private String mEntity;
	private int mReplyCode;
	private String mReplyHeader;
	private byte[] mReplyBody;

	@Before
	public void setUp() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				mMethod = exchange.getRequestMethod();
				mPath = exchange.getRequestURI().getPath();
				mRawQuery = exchange.getRequestURI().getRawQuery();
				for (String name : new String[] {"X-Application-Id", "X-Subscription-Id", "Content-Type"}) {
					mHeaders.put(name, exchange.getRequestHeaders().getFirst(name));
				}
				mEntity = new String(readAll(exchange.getRequestBody()), "UTF-8");
				if (mReplyHeader != null) {
					exchange.getResponseHeaders().add("X-Rotate", mReplyHeader);
				}
				exchange.sendResponseHeaders(mReplyCode, mReplyBody.length == 0 ? -1 : mReplyBody.length);
				OutputStream out = exchange.getResponseBody();
				out.write(mReplyBody);
				out.close();
			}
		});
		mServer.start();
		System.setProperty(RestApi.BASE_URL_PROPERTY, "http://127.0.0.1:" + mServer.getAddress().getPort());
	}

	@After
	public void tearDown() {
		mServer.stop(0);
		System.clearProperty(RestApi.BASE_URL_PROPERTY);
	}

	private void reply(int code, String json) throws IOException {
		mReplyCode = code;
		mReplyBody = json.getBytes("UTF-8");
	}

	@Test
	public void createJobSendsHeadersEntityAndOnlyTouchedDestinationParts() throws Exception {
		reply(201, "{\"jobId\":\"12\"}");
		RequestHeader header = new RequestHeader();
		header.put("X-Application-Id", "app");
		header.put("X-Subscription-Id", "sub-1");
		CreateJobRequestBody body = new CreateJobRequestBody();
		body.setValidateOnly(false);
		body.getJobSetting().setOriginalSide("one_sided");
		body.getJobSetting().setManualDensity(Integer.valueOf(-2));
		JobSetting.DestinationSetting dest = new JobSetting.DestinationSetting();
		dest.setDestinationType("manual");
		dest.getManualDestinationSetting().getFaxAddressInfo().setFaxNumber("0123");
		body.getJobSetting().getDestinationSetting().add(dest);
		Request req = new Request();
		req.setHeader(header);
		req.setBody(body);

		Response<CreateJobResponseBody> resp = new Fax().createJob(req);

		assertEquals(201, resp.getStatusCode());
		assertEquals("12", resp.getBody().getJobId());
		assertEquals("POST", mMethod);
		assertEquals("/rws/service/fax/jobs", mPath);
		assertEquals("sub-1", mHeaders.get("X-Subscription-Id"));
		assertEquals("application/json; charset=utf-8", mHeaders.get("Content-Type"));
		Map<String, Object> sent = GenericJsonDecoder.decodeToMap(mEntity);
		assertEquals(Boolean.FALSE, sent.get("validateOnly"));
		Map<?, ?> setting = (Map<?, ?>) sent.get("jobSetting");
		assertEquals(new BigDecimal(-2), setting.get("manualDensity"));
		Map<?, ?> sentDest = (Map<?, ?>) ((List<?>) setting.get("destinationSetting")).get(0);
		assertEquals("{\"destinationType\":\"manual\",\"manualDestinationSetting\":{\"faxAddressInfo\":{\"faxNumber\":\"0123\"}}}",
				JsonUtils.getEncoder().encode(sentDest));
	}

	@Test
	public void queryKeepsOrderPutReplacesInPlaceAddRepeats() throws Exception {
		reply(200, "{\"entryNum\":21,\"acquiredNumber\":1,\"entriesData\":[{\"entryId\":\"e1\",\"registrationNumber\":7,"
				+ "\"lockOut\":true,\"entryKind\":[\"address\"],\"faxData\":{\"faxNumber\":\"555\"}}]}");
		RequestQuery query = new RequestQuery();
		query.put("tagId", "1");
		query.put("offset", "0");
		query.add("entryIds", "a b");
		query.add("entryIds", "c");
		query.put("offset", "20");
		Request req = new Request();
		req.setQuery(query);

		GetEntryListResponseBody body = new Addressbook().getEntryList(req).getBody();

		assertEquals("tagId=1&offset=20&entryIds=a+b&entryIds=c", mRawQuery);
		assertEquals("GET", mMethod);
		assertEquals(21, body.getEntryNum());
		Entry entry = body.getEntriesData().get(0);
		assertEquals(Integer.valueOf(7), entry.getRegistrationNumber());
		assertTrue(entry.getLockOut());
		assertEquals(Arrays.asList("address"), entry.getEntryKind());
		assertEquals("555", entry.getFaxData().getFaxNumber());
	}

	@Test
	public void errorRepliesThrowWithStatusAndBodyAndTransportFaultsThrowIOException() throws Exception {
		reply(400, "{\"errors\":[{\"messageId\":\"error.cannot_accept_now\",\"message\":\"busy\"}],"
				+ "\"messageDetails\":[{\"message\":\"msg_fax_coop_error_busy\",\"additionalInfo\":[{\"id\":\"count\",\"stringValue\":\"3\"}]}]}");
		try {
			new Job("5").updateJobStatus(new Request());
			fail();
		} catch (InvalidResponseException e) {
			assertEquals("PUT", mMethod);
			assertEquals(400, e.getStatusCode());
			assertTrue(e.hasBody());
			ErrorResponseBody.Errors error = e.getBody().getErrors().iterator().next();
			assertEquals("error.cannot_accept_now", error.getMessageId());
			assertEquals("busy", error.getMessage());
			ErrorResponseBody.MessageDetails detail = e.getBody().getMessageDetails().get(0);
			assertEquals("msg_fax_coop_error_busy", detail.getMessage());
			assertEquals("3", detail.getAdditionalInfo().get(0).getStringValue());
		}

		reply(503, "");
		try {
			new Fax().getFaxStatus(new Request());
			fail();
		} catch (InvalidResponseException e) {
			assertEquals(503, e.getStatusCode());
			assertFalse(e.hasBody());
			assertFalse(e.getBody().getErrors().iterator().hasNext());
		}

		mServer.stop(0);
		try {
			new Fax().getFaxStatus(new Request());
			fail();
		} catch (IOException expected) {
			// the device is gone
		}
	}

	@Test
	public void thumbnailBytesAreReadableTwiceWithRotateHeader() throws Exception {
		mReplyCode = 200;
		mReplyBody = new byte[] {(byte) 0x89, 'P', 'N', 'G'};
		mReplyHeader = "90";

		Response<BinaryResponseBody> resp = new Job("5").getThumbnail(new Request());

		assertEquals("/rws/service/fax/jobs/5/thumbnail", mPath);
		assertEquals("90", resp.getAllHeaders().get("X-Rotate"));
		assertArrayEquals(mReplyBody, readAll(resp.getBody().getInputStream()));
		assertArrayEquals(mReplyBody, readAll(resp.getBody().getInputStream()));
	}

	@Test
	public void jsonDecodesToHashMapArrayListBigDecimalAndEncodesBack() throws Exception {
		Map<String, Object> map = GenericJsonDecoder.decodeToMap(
				"{\"n\":3,\"d\":1.5,\"a\":[{\"b\":true,\"z\":null}],\"s\":\"x\"}");
		assertTrue(map instanceof HashMap);
		assertEquals(new BigDecimal("3"), map.get("n"));
		assertEquals(new BigDecimal("1.5"), map.get("d"));
		ArrayList<?> array = (ArrayList<?>) map.get("a");
		HashMap<?, ?> inner = (HashMap<?, ?>) array.get(0);
		assertEquals(Boolean.TRUE, inner.get("b"));
		assertTrue(inner.containsKey("z"));
		assertNull(inner.get("z"));
		assertNull(GenericJsonDecoder.decodeToMap("not json"));

		assertEquals("{\"n\":3,\"d\":1.5,\"a\":[{\"b\":true,\"z\":null}],\"s\":\"x\"}",
				JsonUtils.getEncoder().encode(map));
		Map<String, Object> bad = new LinkedHashMap<String, Object>();
		bad.put("k", new Object());
		try {
			JsonUtils.getEncoder().encode(bad);
			fail();
		} catch (EncodedException expected) {
			// not a JSON type
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
