/*
 * Serves addressbook requests from a response cache when a matching entry exists, and otherwise
 * forwards them to the base Addressbook without storing the result. The cache is filled only
 * through the object returned by cache(), whose calls go to the device and record each response.
 * Its getStartupInfo splits one startup response into separate tag list, entry list and status
 * entries. Both views share one map, and every access to it locks on the map itself.
 */
package jp.co.velralio.advop.simplefax.application;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import jp.co.velralio.ssdk.sample.wrapper.client.RestContext;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.Response;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Addressbook;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.GetEntryListResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.GetStartUpAddResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.GetStatusResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.GetTagListResponseBody;

import org.apache.http.client.utils.URLEncodedUtils;

public class CachedAddressbook extends Addressbook {
    /**
     * Keys are the method name followed by the URL-encoded query, so one key only ever holds
     * responses of one body type; this keeps the unchecked casts on reads consistent. This class
     * never removes an entry.
     */
    private Map<String, Response<?>> mCache = new HashMap<String, Response<?>>();

    public CachedAddressbook() {
        super();
    }

    public CachedAddressbook(RestContext context) {
        super(context);
    }

    /**
     * Creates a new wrapper on each call, on the same REST context; it shares this object's cache
     * because ToCache is an inner class.
     */
    public Addressbook cache() {
        return new ToCache(getContext());
    }

    @Override
    public Response<GetTagListResponseBody> getTagList(Request request) throws IOException,
            InvalidResponseException {
        Response<GetTagListResponseBody> res;
        // A miss falls through to the device, but that response is not cached here.
        res = (Response<GetTagListResponseBody>)getCache(getCacheKey("getTagList", request));
        if (res == null) {
            res = super.getTagList(request);
        }
        return res;
    }

    @Override
    public Response<GetEntryListResponseBody> getEntryList(Request request) throws IOException,
            InvalidResponseException {
        Response<GetEntryListResponseBody> res;
        res = (Response<GetEntryListResponseBody>)getCache(getCacheKey("getEntryList", request));
        if (res == null) {
            res = super.getEntryList(request);
        }
        return res;
    }

    @Override
    public Response<GetStatusResponseBody> getStatus(Request request) throws IOException,
            InvalidResponseException {
        Response<GetStatusResponseBody> res;
        res = (Response<GetStatusResponseBody>)getCache(getCacheKey("getStatus", request));
        if (res == null) {
            res = super.getStatus(request);
        }
        return res;
    }

    private Response<?> getCache(String key) {
        synchronized (mCache) {
            return mCache.get(key);
        }
    }

    /**
     * Example: func "getEntryList" with query pairs a=1 and b=2 gives "getEntryLista=1&b=2", and a
     * request without a query gives just "getEntryList".
     */
    private static String getCacheKey(final String func, Request request) {
        String req = func;
        if (request.hasQuery()) {
            req += URLEncodedUtils.format(request.getQuery().getQueries(), "UTF-8");
        }
        return req;
    }

    private class ToCache extends Addressbook {
        public ToCache(RestContext context) {
            super(context);
        }

        @Override
        public Response<GetTagListResponseBody> getTagList(Request request) throws IOException,
                InvalidResponseException {
            // The lock is held during the device call, so readers in getCache wait until this
            // response is stored.
            synchronized (mCache) {
                Response<GetTagListResponseBody> res = super.getTagList(request);
                mCache.put(getCacheKey("getTagList", request), res);
                return res;
            }
        }

        @Override
        public Response<GetEntryListResponseBody> getEntryList(Request request) throws IOException,
                InvalidResponseException {
            synchronized (mCache) {
                Response<GetEntryListResponseBody> res = super.getEntryList(request);
                mCache.put(getCacheKey("getEntryList", request), res);
                return res;
            }
        }

        @Override
        public Response<GetStartUpAddResponseBody> getStartupInfo(Request request)
                throws IOException, InvalidResponseException {
            // Unlike the other two methods, the device call runs outside the lock, and only the
            // three stores are locked.
            Response<GetStartUpAddResponseBody> res = super.getStartupInfo(request);

            synchronized (mCache) {
                GetTagListResponseBody tagListResponseBody = res.getBody().getTagList();
                Response<GetTagListResponseBody> resTagListResponseBody = new Response<GetTagListResponseBody>(
                        res.getResponse(), tagListResponseBody);
                // Stored under the bare method name, which getCacheKey produces only for a
                // getTagList request without a query; "getStatus" below works the same way. The
                // entry list instead uses the startup request's query. All three entries reuse the
                // startup call's HTTP response.
                mCache.put("getTagList", resTagListResponseBody);

                GetEntryListResponseBody entryListResponseBody = res.getBody().getEntryList();
                Response<GetEntryListResponseBody> resEntryListResponseBody = new Response<GetEntryListResponseBody>(
                        res.getResponse(), entryListResponseBody);
                mCache.put(getCacheKey("getEntryList", request), resEntryListResponseBody);

                GetStatusResponseBody statusResponseBody = res.getBody().getStatus();
                Response<GetStatusResponseBody> resStatusResponseBody = new Response<GetStatusResponseBody>(
                        res.getResponse(), statusResponseBody);
                mCache.put("getStatus", resStatusResponseBody);
            }

            return res;
        }
    }
}
