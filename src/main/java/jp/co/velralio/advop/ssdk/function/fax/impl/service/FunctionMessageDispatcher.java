/*
 * Singleton that connects a fax application to the device's fax REST service and to its
 * asynchronous fax and auth event channels. Callers take the one instance from getInstance and
 * make blocking REST calls for status, capability, job list, configuration, auth restriction,
 * start-up info and display info; each outcome is turned into an attribute set, a model object, a
 * boolean or null. Events come back through the AsyncEventListener callbacks of the two receivers
 * built in the constructor. They are decoded and passed to the single ServiceListener, to the job
 * handlers whose job id matches, or to the single ServiceAuthEventListener. The app-state and job
 * event streams are started by the first listener registration and ended when that listener, or
 * the last job handler, is removed.
 */
package jp.co.velralio.advop.ssdk.function.fax.impl.service;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.ssdk.function.common.SmartSDKApplication;
import jp.co.velralio.advop.ssdk.function.common.impl.AbstractEventReceiver;
import jp.co.velralio.advop.ssdk.function.common.impl.AsyncConnectState;
import jp.co.velralio.advop.ssdk.function.common.impl.AsyncEventListener;
import jp.co.velralio.advop.ssdk.function.common.impl.AuthEventReceiver;
import jp.co.velralio.advop.ssdk.function.common.impl.FaxEventReceiver;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxServiceAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.HashFaxServiceAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxPrintStatus;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxPrintStatusReasons;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServiceOccuredErrorLevel;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServiceRemainingMemory;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServiceState;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxServiceStateReasons;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxStatusDetails;
import jp.co.velralio.ssdk.sample.wrapper.client.BasicRestContext;
import jp.co.velralio.ssdk.sample.wrapper.common.EmptyResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.common.GenericJsonDecoder;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.RequestBody;
import jp.co.velralio.ssdk.sample.wrapper.common.RequestHeader;
import jp.co.velralio.ssdk.sample.wrapper.common.RequestQuery;
import jp.co.velralio.ssdk.sample.wrapper.common.Response;
import jp.co.velralio.ssdk.sample.wrapper.json.EncodedException;
import jp.co.velralio.ssdk.sample.wrapper.json.JsonUtils;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.PostDispInfoRequestBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.AuthRestriction;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.Capability;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.Configuration;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.Fax;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetAuthRestrictionResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetCapabilityResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetConfigurationResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetFaxStatusResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetJobListResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetJobStatusResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetStartUpInfoResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.PostAuthDeviceDispInfoRequestBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.system.auth.Auth;
import jp.co.velralio.ssdk.sample.wrapper.rws.system.auth.CreateRestrictionPanelInfoRequestBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.system.auth.CreateRestrictionPanelInfoResponseBody;

public class FunctionMessageDispatcher implements AsyncEventListener {

	/**
	 * Log tag passed to every Log.i call in this class.
	 */
	private static final String TAG = "KF:FC:FX:IM:SV:FcMsgDspt";

	/**
	 * Sent as a query pair by getFaxAuthRestriction, getStartUpInfo, postAuthDeviceDispInfo and
	 * deleteAuthDeviceDispInfo.
	 */
	private static final String QUERY_PARAM_APPLICATION_NAME = "applicationName";
	private static final String QUERY_VALUE_SIMPLE = "simple";

	/**
	 * Built eagerly in the static block, so getInstance hands back the same object on every call
	 * and never needs a lazy check.
	 */
	private static FunctionMessageDispatcher mInstance = null;

	/**
	 * Guards mServiceListener across registration, removal and the two callbacks that deliver to
	 * it.
	 */
	private final Object mLockServiceListener = new Object();
	/**
	 * At most one listener; set only after the app-state subscription reports CONNECTED.
	 */
	private ServiceListener mServiceListener;
	/**
	 * Guarded by locking on the list itself; a handler is added only while mSubscribedId is
	 * non-null.
	 */
	private final List<AsyncJobEventHandler> mAsyncEvHandlers = new ArrayList<AsyncJobEventHandler>();
	/**
	 * Id returned by startReceiveJobEvent; null means no job event subscription is active.
	 */
	private String mSubscribedId = null;
	private Fax mRestFaxApi = null;
	private Auth mAuth = null;
	/**
	 * Holds the FaxEventReceiver built in the constructor; all fax event subscriptions go through
	 * it.
	 */
	private AbstractEventReceiver mFaxAsyncEventReceiver;
	private AuthEventReceiver mAuthAsyncEventReceiver;
	/**
	 * Single auth listener; read and written without a lock.
	 */
	private ServiceAuthEventListener mServiceAuthEventListener;

	static {
		mInstance = new FunctionMessageDispatcher();
	}

	/**
	 * Runs once, from the static block; it registers this object with both receivers before any
	 * caller can subscribe, so callbacks can arrive as soon as a stream starts.
	 */
	private FunctionMessageDispatcher() {
		mFaxAsyncEventReceiver = new FaxEventReceiver();
		mFaxAsyncEventReceiver.addAsyncEventListener(this);
		mAuthAsyncEventReceiver = new AuthEventReceiver();
		mAuthAsyncEventReceiver.registAuthEventListener(this);
		mRestFaxApi = new Fax();
		mAuth = new Auth(new BasicRestContext("https"));
	}

	/**
	 * Stops only the fax receiver's thread; the auth receiver and the stored listeners are left as
	 * they are.
	 */
	public void stopReceiver(){
		if(mFaxAsyncEventReceiver != null){
			mFaxAsyncEventReceiver.stopThread();
		}
	}

	public static FunctionMessageDispatcher getInstance() {
		return mInstance;
	}

	/**
	 * The first call starts the app-state stream and keeps the listener only if the receiver
	 * reports CONNECTED; on any other state the field stays null, so a later call tries again. A
	 * listener that was not kept can still be given a CONNECTED result.
	 */
	public AsyncConnectState addServiceListener(ServiceListener listener) {
		synchronized (mLockServiceListener) {
			AsyncConnectState asyncConnectState;
			if (mServiceListener == null) {
				asyncConnectState = mFaxAsyncEventReceiver.startReceiveAppStateEvent();
				if ((asyncConnectState != null) && (asyncConnectState.getState() == AsyncConnectState.STATE.CONNECTED)) {
					mServiceListener = listener;
				}
			} else {
				// A listener is already held, so the new one is not stored and no new subscription
				// is made; the caller gets a CONNECTED, NO_ERROR result.
				asyncConnectState = AsyncConnectState.valueOf(AsyncConnectState.STATE.CONNECTED,
						AsyncConnectState.ERROR_CODE.NO_ERROR);
			}
			return asyncConnectState;
		}
	}

	/**
	 * The listener is cleared before the stream is ended, so any later callback finds null.
	 * Returns true only when the end call reports CONNECTED.
	 */
	public boolean removeServiceListener() {
		synchronized (mLockServiceListener) {
			boolean result = false;
			mServiceListener = null;
			AsyncConnectState async = mFaxAsyncEventReceiver.endReceiveAppStateEvent();
			if ((async != null) && (async.getState() == AsyncConnectState.STATE.CONNECTED)) {
				result = true;
			}
			return result;
		}
	}

	/**
	 * Starts the job event stream lazily on the first handler and shares that id with every later
	 * handler. If the stream cannot start, the handler is not kept and null is returned. ArrayList
	 * keeps duplicates, so a handler added twice is called twice per event.
	 */
	public String addAsyncJobEventListener(AsyncJobEventHandler handler) {
		if (handler == null) {
			throw new NullPointerException("handler is null");
		}

		synchronized (mAsyncEvHandlers) {
			if (mSubscribedId == null) {
				mSubscribedId = mFaxAsyncEventReceiver.startReceiveJobEvent();
			}
			if (mSubscribedId != null) {
				mAsyncEvHandlers.add(handler);
			}
			return mSubscribedId;
		}
	}

	/**
	 * Removes one occurrence of the handler; once the list is empty the job stream is ended and
	 * the id cleared, so the next add starts a fresh subscription.
	 */
	public void removeAsyncJobEventListener(AsyncJobEventHandler handler) {
		if (handler == null) {
			throw new NullPointerException("handler is null");
		}

		synchronized (mAsyncEvHandlers) {
			mAsyncEvHandlers.remove(handler);
			if ((mAsyncEvHandlers.size() <= 0) && (mSubscribedId != null)) {
				mFaxAsyncEventReceiver.endReceiveJobEvent();
				mSubscribedId = null;
			}
		}
	}

	/**
	 * Up to 100 attempts with a 100 ms pause, about ten seconds of sleeping in total. A 200 fills
	 * the set and returns it. A 400, 401 or 403 stops at once with an empty set, and running out
	 * of attempts also gives an empty set. A non-200 response without an exception is retried.
	 */
	public FaxServiceAttributeSet getFaxStatus() {
		FaxServiceAttributeSet attributes = new HashFaxServiceAttributeSet();
		for (int i = 0; i < 100; i++) {
			RequestHeader header = new RequestHeader();
			// Header and request are rebuilt on each attempt rather than reused.
			header.put("X-Application-Id", SmartSDKApplication.getProductId());

			Request req = new Request();
			req.setHeader(header);

			try {
				Response<GetFaxStatusResponseBody> resp = mRestFaxApi.getFaxStatus(req);

				if (resp.getStatusCode() == 200) {
					GetFaxStatusResponseBody body = resp.getBody();
					addAttributesByResponse(attributes, body);
					return attributes;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InvalidResponseException e) {
				e.printStackTrace();
				int statusCode = e.getStatusCode();
				// Client errors cannot succeed on retry, so they end the loop; any other status
				// falls through to the pause and the next attempt.
				switch (statusCode) {
				case 400 /*Bad Request*/:
				case 401 /*Unauthorized*/:
				case 403 /*Forbidden*/:
					return attributes;
				default:
					// continue to retry
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				// An interrupt is caught and printed, so it neither ends the loop nor shortens the
				// remaining attempts.
				Thread.sleep(100L);
			} catch (InterruptedException e) {
				// ignore
				e.printStackTrace();
			}
		}
		return attributes;
	}

	/**
	 * Same retry pattern as getFaxStatus, but success is a 200 or a 202. The map is encoded to
	 * JSON only when the request layer asks for the entity string, so encoding happens on each
	 * attempt that sends it.
	 */
	public boolean postFaxStatus(final Map<String, Object> userAction){
		boolean result = false;

		for (int i = 0; i < 100; i++) {
			RequestHeader header = new RequestHeader();
			header.put("X-Application-Id", SmartSDKApplication.getProductId());
			Request req = new Request();
			req.setHeader(header);

			RequestBody body = new RequestBody() {

				@Override
				public String getContentType() {
					return "application/json; charset=utf-8";
				}

				@Override
				public String toEntityString() {
					// Sent as-is when encoding fails, so the POST still goes out with an empty
					// JSON object.
					String json = "{}";
					try {
						json = JsonUtils.getEncoder().encode(userAction);
						Log.i(TAG, "RequestBody:" + json);
					} catch (EncodedException e) {
						e.printStackTrace();
					}
					return json;
				}
			};
			// A 400, 401 or 403 returns false without retrying; other failures retry until the 100
			// attempts are used up.
			req.setBody(body);

			try {
				Response<EmptyResponseBody> resp = mRestFaxApi.postFaxStatus(req);
				int statusCode = resp.getStatusCode();
				if (statusCode == 200 /*OK*/ || statusCode == 202 /*Accepted*/) {
					Log.i(TAG, "postFaxStatus() code:" + statusCode);
					result = true;
					break;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InvalidResponseException e) {
				e.printStackTrace();
				Log.i(TAG, "Body:" + e.getBody());
				int statusCode = e.getStatusCode();
				switch (statusCode) {
				case 400 /*Bad Request*/:
				case 401 /*Unauthorized*/:
				case 403 /*Forbidden*/:
					return result;
				default:
					// continue to retry
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				Thread.sleep(100L);
			} catch (InterruptedException e) {
				// ignore
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Returns the job setting capability from a 200 body, or null after a 400, 401, 403 or 503, or
	 * after 100 failed attempts. There is no catch for other exceptions, so an unchecked one
	 * leaves the loop at once.
	 */
	public Capability getFaxCapability() throws InvalidResponseException {
		for (int i = 0; i < 100; i++) {
			RequestHeader header = new RequestHeader();
			header.put("X-Application-Id", SmartSDKApplication.getProductId());

			Request req = new Request();
			req.setHeader(header);

			try {
				Response<GetCapabilityResponseBody> resp = mRestFaxApi.getCapability(req);
				if (resp.getStatusCode() == 200) {
					return resp.getBody().getJobSettingCapability();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			} catch (InvalidResponseException ex) {
				ex.printStackTrace();
				int statusCode = ex.getStatusCode();
				switch (statusCode) {
				case 400 /*Bad Request*/:
				case 401 /*Unauthorized*/:
				case 403 /*Forbidden*/:
				// A 503 also stops retrying here, unlike getFaxStatus and getJobList, where it is
				// retried.
				case 503 /*Service Unavailable*/:
					return null;
				default:
					// continue to retry
				}
			}

			try {
				Thread.sleep(100L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Returns the 200 body, or null on a 400, 401 or 403 or after 100 attempts 100 ms apart. The
	 * user code header is sent only when one is given.
	 */
	public GetJobListResponseBody getJobList(String userCode) {
		for (int i = 0; i < 100; i++) {
			RequestHeader header = new RequestHeader();
			header.put("X-Application-Id", SmartSDKApplication.getProductId());
			if (userCode != null) {
				header.put("X-Authorization-UserCode", userCode);
			}
			Request req = new Request();
			req.setHeader(header);

			try {
				Response<GetJobListResponseBody> resp = mRestFaxApi.getJobList(req);
				if (resp.getStatusCode() == 200) {
					return resp.getBody();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InvalidResponseException e) {
				e.printStackTrace();
				int statusCode = e.getStatusCode();
				switch (statusCode) {
				case 400 /*Bad Request*/:
				case 401 /*Unauthorized*/:
				case 403 /*Forbidden*/:
					return null;
				default:
					// continue to retry
				}
			}

			try {
				Thread.sleep(100L);
			} catch (InterruptedException e) {
				// ignore
				e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * A single attempt with no retry. A 200 fills the fields that are present. A non-200 response
	 * without an exception, an IOException or any other exception returns the unfilled
	 * Configuration. A 400, 401 or 403 is rethrown to the caller, and any other HTTP error gives
	 * null.
	 */
	public Configuration getFaxConfiguration(String userCode) throws InvalidResponseException {
		Configuration retConf = new Configuration();

		RequestHeader header = new RequestHeader();
		header.put("X-Application-Id", SmartSDKApplication.getProductId());
		header.put("X-Target", "Internal");
		if (userCode != null) {
			header.put("X-Authorization-UserCode", userCode);
		}

		Request req = new Request();
		req.setHeader(header);

		try {
			Response<GetConfigurationResponseBody> resp = mRestFaxApi.getConfiguration(req);
			if (resp.getStatusCode() == 200) {
				GetConfigurationResponseBody body = resp.getBody();
				setConfigurationByResponse(retConf, body);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InvalidResponseException e) {
			e.printStackTrace();
			int statusCode = e.getStatusCode();
			switch (statusCode) {
			case 400 /*Bad Request*/:
			case 401 /*Unauthorized*/:
			case 403 /*Forbidden*/:
				throw e;
			default:
				// Setting null here is what tells the caller apart from the unfilled object
				// returned on an IOException.
				retConf = null;
				// continue a process
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return retConf;
	}

	/**
	 * A single attempt built like getFaxConfiguration, plus the application-name query. On an
	 * IOException the result is still returned, with login permission forced to false. A 400, 401
	 * or 403 is rethrown, and other HTTP errors give null.
	 */
	public AuthRestriction getFaxAuthRestriction(String userCode) throws InvalidResponseException {
		AuthRestriction retAuth = new AuthRestriction();

		RequestHeader header = new RequestHeader();
		header.put("X-Application-Id", SmartSDKApplication.getProductId());
		if (userCode != null) {
			header.put("X-Authorization-UserCode", userCode);
		}

		RequestQuery query = new RequestQuery();
		query.put(QUERY_PARAM_APPLICATION_NAME, QUERY_VALUE_SIMPLE);

		Request req = new Request();
		req.setHeader(header);
		req.setQuery(query);

		try {
			Response<GetAuthRestrictionResponseBody> resp = mRestFaxApi.getAuthRestriction(req);
			if (resp.getStatusCode() == 200) {
				GetAuthRestrictionResponseBody body = resp.getBody();
				setAuthRestrictionByResponse(retAuth, body);
			}
		} catch (IOException e) {
			retAuth.setLoginPermission(false);
			e.printStackTrace();
		} catch (InvalidResponseException e) {
			// Set before the switch, so it is already applied when the exception is rethrown or
			// the result is dropped.
			retAuth.setLoginPermission(false);
			int statusCode = e.getStatusCode();
			switch (statusCode) {
			case 400 /*Bad Request*/:
			case 401 /*Unauthorized*/:
			case 403 /*Forbidden*/:
				throw e;
			default:
				retAuth = null;
				// continue a process
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Logging runs only when a result object exists; a null result skips it.
		if (retAuth != null) {
			Log.i(TAG, "permission = " + Boolean.toString(retAuth.getLoginPermission()));
			Log.i(TAG, "panelId = " + retAuth.getRestrictionPanelId().toString());
			Log.i(TAG, "errorReason = " + retAuth.getLoginErrorReason());
		}
		return retAuth;
	}

	/**
	 * Sends the request to the Auth API rather than the fax API. It returns the panel info string
	 * only for a 200 with a body and null otherwise. A 400, 401 or 403 is rethrown, and all other
	 * failures are printed and turned into null.
	 */
	public String createFaxRestrictionPanelInfo(String panelId) throws InvalidResponseException {
		String ret = null;

		RequestHeader header = new RequestHeader();
		header.put("X-Application-Id", SmartSDKApplication.getProductId());

		CreateRestrictionPanelInfoRequestBody reqBody = new CreateRestrictionPanelInfoRequestBody();
		// Application type and the caller's panel id are the only fields set in the body.
		reqBody.setApplicationType("fax");
		reqBody.setRestrictionPanelId(panelId);

		Request req = new Request();
		req.setBody(reqBody);
		req.setHeader(header);

		try {
			Log.i(TAG,"type = fax");
			Log.i(TAG,"panelId = " + panelId);
			Response<CreateRestrictionPanelInfoResponseBody> resp = mAuth.createRestrictionPanelInfo(req);
			if (resp.getStatusCode() == 200) {
				CreateRestrictionPanelInfoResponseBody resBody = resp.getBody();
				if (resBody != null) {
					ret = resBody.getRestrictionPanelInfo();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InvalidResponseException e) {
			e.printStackTrace();
			int statusCode = e.getStatusCode();
			switch (statusCode) {
			case 400 /*Bad Request*/:
			case 401 /*Unauthorized*/:
			case 403 /*Forbidden*/:
				throw e;
			default:
				// continue a process
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.i(TAG, "ret = " + ret);
		return ret;
	}

	/**
	 * A single attempt; returns the 200 body or null. A 400, 401, 403 or 503 is rethrown. Only
	 * IOException and InvalidResponseException are caught, so other exceptions reach the caller.
	 */
	public GetStartUpInfoResponseBody getStartUpInfo() throws InvalidResponseException {
		RequestHeader header = new RequestHeader();
		header.put("X-Application-Id", SmartSDKApplication.getProductId());
		header.put("X-Target", "Internal");

		RequestQuery query = new RequestQuery();
		query.put(QUERY_PARAM_APPLICATION_NAME, QUERY_VALUE_SIMPLE);

		Request req = new Request();
		req.setHeader(header);
		req.setQuery(query);

		try {
			Response<GetStartUpInfoResponseBody> resp = mRestFaxApi.getStartUpInfo(req);
			if (resp.getStatusCode() == 200) {
				return resp.getBody();
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (InvalidResponseException ex) {
			ex.printStackTrace();
			int statusCode = ex.getStatusCode();
			switch (statusCode) {
			case 400 /*Bad Request*/:
			case 401 /*Unauthorized*/:
			case 403 /*Forbidden*/:
			case 503 /*Service Unavailable*/:
				throw ex;
			default:
				// continue a process
			}
		}
		return null;
	}

    /**
     * A single attempt with no retry; true only for a 200 or 202. Every failure is printed and
     * reported as false, so the caller cannot tell a rejection from an I/O error. The command map
     * is encoded lazily, with "{}" if encoding fails.
     */
    public boolean postPrintJobSuspend(final Map<String, Object> command) {
        boolean result = false;
        boolean isRequestSucc = false;

        RequestHeader header = new RequestHeader();
        header.put("X-Application-Id", SmartSDKApplication.getProductId());

        Request req = new Request();
        req.setHeader(header);

        RequestBody body = new RequestBody(){

            @Override
            public String getContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public String toEntityString() {
                String json = "{}";
                try{
                    json = JsonUtils.getEncoder().encode(command);
                    Log.i(TAG, "RequestBody:" + json);
                }catch(EncodedException e){
                    e.printStackTrace();
                }
                return json;
            }

        };
        req.setBody(body);

        try {
            Response<EmptyResponseBody> resp = mRestFaxApi.postPrintJobSuspend(req);

            int statusCode = resp.getStatusCode();
            if (statusCode == 200  /*OK*/|| statusCode == 202 /*Accepted*/) {
                isRequestSucc = true;
                Log.i(TAG, "postPrintJobSuspend() code:" + statusCode);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InvalidResponseException e) {
            e.printStackTrace();
            Log.i(TAG, "Body:" + e.getBody());
        } catch (Exception e) {
            e.printStackTrace();
        }
        result = isRequestSucc;

        return result;
    }

	/**
	 * Only a 202 counts as success; a 200 or any other status returns false. An
	 * InvalidResponseException is swallowed without logging.
	 */
	public boolean requestDispInfo(boolean dispOn) {
		RequestHeader header = new RequestHeader();
		header.put("X-Application-Id", SmartSDKApplication.getProductId());
		header.put("X-Target", "Internal");

		PostDispInfoRequestBody body = new PostDispInfoRequestBody();
		body.setDispInfo(dispOn);

		Request req = new Request();
		req.setHeader(header);
		req.setBody(body);

		try {
			Log.i(TAG, "dispInfo: " + body.toEntityString());
			Response<EmptyResponseBody> resp = mRestFaxApi.postDispInfo(req);
			if (resp.getStatusCode() == 202) {
				return true;
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (InvalidResponseException ex) {
			// NOP
		}

		return false;
	}

	/**
	 * Same pattern as requestDispInfo, with the application-name query added: true only for a 202.
	 */
	public boolean postAuthDeviceDispInfo(boolean dispOn) {
		RequestHeader header = new RequestHeader();
		header.put("X-Application-Id", SmartSDKApplication.getProductId());

		RequestQuery query = new RequestQuery();
		query.put(QUERY_PARAM_APPLICATION_NAME, QUERY_VALUE_SIMPLE);

		PostAuthDeviceDispInfoRequestBody body = new PostAuthDeviceDispInfoRequestBody();
		body.setDeviceDisp(dispOn);

		Request req = new Request();
		req.setHeader(header);
		req.setBody(body);
		req.setQuery(query);

		try {
			Log.i(TAG, "authDeviceDispInfo: " + body.toEntityString());
			Response<EmptyResponseBody> resp = mRestFaxApi.postAuthDeviceDispInfo(req);
			if (resp.getStatusCode() == 202) {
				return true;
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (InvalidResponseException ex) {
			// NOP
		}

		return false;
	}

	/**
	 * Sends no body, only the header and the application-name query; true only for a 202.
	 */
	public boolean deleteAuthDeviceDispInfo() {
		RequestHeader header = new RequestHeader();
		header.put("X-Application-Id", SmartSDKApplication.getProductId());

		RequestQuery query = new RequestQuery();
		query.put(QUERY_PARAM_APPLICATION_NAME, QUERY_VALUE_SIMPLE);

		Request req = new Request();
		req.setHeader(header);
		req.setQuery(query);

		try {
			Log.i(TAG, "authDeviceDispInfo: delete");
			Response<EmptyResponseBody> resp = mRestFaxApi.deleteAuthDeviceDispInfo(req);
			if (resp.getStatusCode() == 202) {
				return true;
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		} catch (InvalidResponseException ex) {
			// NOP
		}

		return false;
	}

	/**
	 * Reads the "data" object of the event JSON and maps it through addAttributesByResponse, the
	 * same mapping getFaxStatus uses. Events that are null or have no data are ignored. The
	 * listener is called while holding the lock, so add and remove calls wait until it returns.
	 */
	@Override
	public void onReceiveAppEvent(String eventData) {
		Log.i(TAG, "onReceiveStatusEvent[" + eventData + "]");
		if (eventData != null) {
			Map<String, Object> data = (Map<String, Object>)GenericJsonDecoder.decodeToMap(eventData).get("data");
			if (data != null) {
				GetFaxStatusResponseBody body = new GetFaxStatusResponseBody(data);
				FaxServiceAttributeSet notifySet = new HashFaxServiceAttributeSet();
				addAttributesByResponse(notifySet, body);
				synchronized (mLockServiceListener) {
					if (mServiceListener != null) {
						mServiceListener.onChangeFaxServiceAttributes(notifySet);
					}
				}
			}
		}
	}

	@Override
	public void onReceiveFaxReceiveEvent(String eventData) {
		// Not use
	}

	/**
	 * Copies the handlers into an array under the lock and calls them outside it. A handler may
	 * therefore add or remove handlers during its callback without changing the loop. Only
	 * handlers whose job id equals the event's get it: with handlers for jobs "A" and "B", an
	 * event for "B" reaches only the second.
	 */
	@Override
	public void onReceiveJobEvent(String eventData) {
		Log.i(TAG, "onReceiveJobEvent[" + eventData + "]");
		if (eventData != null) {
			Map<String, Object> data = (Map<String, Object>)GenericJsonDecoder.decodeToMap(eventData).get("data");
			if (data != null) {
				GetJobStatusResponseBody body = new GetJobStatusResponseBody(data);
				String jobId = body.getJobId();

				AsyncJobEventHandler[] handlers = null;
				synchronized (mAsyncEvHandlers) {
					handlers = mAsyncEvHandlers.toArray(
							new AsyncJobEventHandler[mAsyncEvHandlers.size()]);
				}

				for (AsyncJobEventHandler handler : handlers) {
					if (handler.getJobId().equals(jobId)) {
						handler.onReceiveJobEvent(body);
					}
				}
			}
		}
	}

	/**
	 * First registration wins; a later one returns false and the existing listener stays. Nothing
	 * is registered with the receiver here, because the constructor already did that.
	 */
	public boolean addServiceAuthEventListener(ServiceAuthEventListener listener) {
		boolean result;

		if (mServiceAuthEventListener == null) {
			mServiceAuthEventListener = listener;
			Log.i(TAG, "mServiceAuthEventListener registered.");
			result = true;
		}else{
			Log.i(TAG, "mServiceAuthEventListener exist");
			result = false;
		}

		return result;
	}

	/**
	 * Two requests are made in order, and true comes back only when both succeed. Because of the
	 * short-circuit, a failed first request means the second is never sent.
	 */
	public boolean requestAuthInfo() {
		boolean resultSetting;
		boolean resultState;
		resultSetting = mAuthAsyncEventReceiver.setReceiveAuthInfo("jp.co.velralio.isdk.sdkservice.auth.GET_AUTH_SETTING_DETAIL");
		// the state request is only sent when the setting request succeeded
		resultState = resultSetting && mAuthAsyncEventReceiver.setReceiveAuthInfo("jp.co.velralio.isdk.sdkservice.auth.GET_AUTH_STATE");
		return resultSetting && resultState;
	}

	/**
	 * Detaches this object from the auth receiver, then clears the listener; it always returns
	 * true.
	 */
	public boolean removeServiceAuthEventListener() {

		mAuthAsyncEventReceiver.removeAuthEventListener();
		mServiceAuthEventListener = null;

		return true;
	}

	/**
	 * Auth events that arrive while no listener is set are dropped.
	 */
	@Override
	public void onReceiveAuthStateEvent(LinkedHashMap<String, String> stateMap) {
		if (mServiceAuthEventListener != null) {
			mServiceAuthEventListener.onAuthStateResultChange(stateMap);
		}
	}

	@Override
	public void onReceiveAuthSettingEvent(LinkedHashMap<String, Boolean> settingMap) {
		if (mServiceAuthEventListener != null) {
			mServiceAuthEventListener.onAuthSettingResultChange(settingMap);
		}
	}

	/**
	 * Reads the receiver's current connection state first, then hands it to the listener under the
	 * same lock used for registration.
	 */
	@Override
	public void onReceiveConnectState() {
		AsyncConnectState connect = mFaxAsyncEventReceiver.getAsyncConnectState();
		synchronized (mLockServiceListener) {
			if (mServiceListener != null) {
				mServiceListener.onConnectFaxService(connect);
			}
		}
	}

	/**
	 * Lock and unlock both use the same receiver call and differ only in the action string passed
	 * with the package name.
	 */
	public boolean getResultLockLogout(String packageName) {

		return mAuthAsyncEventReceiver.setReceiveAuthLockLogout(packageName, "jp.co.velralio.isdk.sdkservice.auth.LOCK_LOGOUT");
	}

	public boolean getResultUnlockLogout(String packageName) {

		return mAuthAsyncEventReceiver.setReceiveAuthLockLogout(packageName, "jp.co.velralio.isdk.sdkservice.auth.UNLOCK_LOGOUT");
	}

	/**
	 * Adds an attribute only for each non-null field of the body, so absent fields leave the set
	 * as it was, and a null body adds nothing. Shared by getFaxStatus and onReceiveAppEvent so
	 * polled and pushed status map the same way.
	 */
	public static void addAttributesByResponse(FaxServiceAttributeSet attributes, GetFaxStatusResponseBody body) {
		if (body != null) {
			if (body.getFaxStatus() != null) {
				attributes.add(FaxServiceState.fromString(body.getFaxStatus()));
			}
			if (body.getFaxStatusReasons() != null) {
				attributes.add(FaxServiceStateReasons.getInstance(body.getFaxStatusReasons()));
			}
			if (body.getFaxStatusDetails() != null) {
				attributes.add(FaxStatusDetails.convertFrom(body.getFaxStatusDetails()));
			}
			if (body.getRemainingMemory() != null) {
				attributes.add(new FaxServiceRemainingMemory(body.getRemainingMemory()));
			}
			if (body.getOccuredErrorLevel() != null) {
				attributes.add(FaxServiceOccuredErrorLevel.fromString(body.getOccuredErrorLevel()));
			}
			if (body.getFaxPrintStatus() != null) {
				attributes.add(FaxPrintStatus.fromString(body.getFaxPrintStatus()));
			}
			if (body.getFaxPrintStatusReasons() != null) {
				attributes.add(FaxPrintStatusReasons.getInstance(body.getFaxPrintStatusReasons()));
			}
		}
	}

	/**
	 * Copies only the non-null fields, so any field the response omits keeps the value the
	 * Configuration already held.
	 */
	public static void setConfigurationByResponse(Configuration config, GetConfigurationResponseBody body) {
		if (body != null) {
			if (body.getResetSecretJobSettings() != null) {
				config.setResetSecretJobSettings(body.getResetSecretJobSettings());
			}
			if (body.getMenuProtect() != null) {
				config.setMenuProtect(body.getMenuProtect());
			}
			if (body.getAutoResetTimer() != null) {
				config.setAutoResetTimer(body.getAutoResetTimer());
			}
			if (body.getAuthenticationRequired() != null) {
				config.setAuthenticationRequired(body.getAuthenticationRequired());
			}
			if (body.getFcncShiftModeClear() != null) {
				config.setFcncShiftModeClear(body.getFcncShiftModeClear());
			}
		}
	}

	/**
	 * Copies only the non-null fields; a null body leaves the AuthRestriction unchanged.
	 */
	public static void setAuthRestrictionByResponse(AuthRestriction auth, GetAuthRestrictionResponseBody body) {
		if (body != null) {
			if (body.getLoginPermission() != null) {
				auth.setLoginPermission(body.getLoginPermission());
			}
			if (body.getLoginErrorReason() != null) {
				auth.setLoginErrorReason(body.getLoginErrorReason());
			}
			if (body.getRestrictionPanelId() != null) {
				auth.setRestrictionPanelId(body.getRestrictionPanelId());
			}
			if (body.getAuthDeviceDispInfo() != null) {
				auth.setAuthDeviceDispInfo(body.getAuthDeviceDispInfo());
			}
		}
	}
}
