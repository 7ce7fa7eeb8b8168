package jp.co.velralio.advop.simplefax.application;

import java.io.IOException;

import jp.co.velralio.ssdk.sample.wrapper.client.BasicRestContext;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.common.Request;
import jp.co.velralio.ssdk.sample.wrapper.common.RequestHeader;
import jp.co.velralio.ssdk.sample.wrapper.common.Response;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.Addressbook;
import jp.co.velralio.ssdk.sample.wrapper.rws.addressbook.GetStatusResponseBody;

/**
 * This class manages aspects relating to address status data
 *
 */
public class AddressStatusDataHolder {

    /** Generation Number */
    String mGenerationNum = null;

    /** All Change Number */
    String mAllChangeNum = null;

    /**
     * Initialization
     *
     * @param addressbookCached cached address book, or null to create a new one
     */
    public void init(Addressbook addressbookCached) {
        Addressbook addressbook;
        // With null, a new Addressbook over an "https" context is built on every call; a passed
        // instance is reused as is.
        if(addressbookCached == null) {
            addressbook = new Addressbook(new BasicRestContext("https"));
        } else {
            addressbook = addressbookCached;
        }
        try {
            Request req = new Request();

            RequestHeader header = new RequestHeader();
            // The status is requested with application type Fax.
            header.put("X-SS-ApplicationType", "Fax");
            req.setHeader(header);

            Response<GetStatusResponseBody> response = addressbook.getStatus(req);

            // Both fields are replaced together, from a single response.
            mGenerationNum = response.getBody().getGenerationNum();
            mAllChangeNum = response.getBody().getAllChangeNum();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (InvalidResponseException e) {
            // ignored; the status values stay unchanged
        }
    }

    /**
     * Get generation number
     *
     * @return generation number
     */
    public String getGenerationNum(){
        return mGenerationNum;
    }

    /**
     * Get all Change Number
     *
     * @return All Change Number
     */
    public String getAllChangeNum(){
        return mAllChangeNum;
    }
}
