package jp.co.velralio.advop.ssdk.function.fax;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.co.velralio.advop.ssdk.function.common.impl.AsyncConnectState;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxRequestAttribute;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxServiceAttribute;
import jp.co.velralio.advop.ssdk.function.fax.attribute.FaxServiceAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.HashFaxServiceAttributeSet;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.FaxJobState;
import jp.co.velralio.advop.ssdk.function.fax.event.FaxAuthEventListener;
import jp.co.velralio.advop.ssdk.function.fax.event.FaxServiceAttributeEvent;
import jp.co.velralio.advop.ssdk.function.fax.event.FaxServiceAttributeListener;
import jp.co.velralio.advop.ssdk.function.fax.impl.service.FunctionMessageDispatcher;
import jp.co.velralio.advop.ssdk.function.fax.impl.service.ServiceAuthEventListener;
import jp.co.velralio.advop.ssdk.function.fax.impl.service.ServiceListener;
import jp.co.velralio.advop.ssdk.function.fax.impl.service.SupportedAttributeBuilder;
import jp.co.velralio.ssdk.sample.wrapper.common.InvalidResponseException;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.AuthRestriction;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.Configuration;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetFaxStatusResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetJobListResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.GetStartUpInfoResponseBody;
import jp.co.velralio.ssdk.sample.wrapper.rws.service.fax.JobInfo;

/**
 * Fax Service Class
 *
 */
public final class FaxService {

    /**
     * Only the first listener registers a ServiceListener with the dispatcher, and removing the
     * last listener unregisters it. The list size therefore tracks that registration.
     */
    private final List<FaxServiceAttributeListener> mFaxServiceListeners
    = new ArrayList<FaxServiceAttributeListener>();

    //server support attribute map
    private Map <Class<? extends FaxRequestAttribute>, Object> mCapabilitiesMap = null;

    /**
     * The object for lock
     */
    private final Object mLockCapability = new Object();

    /**
     * Connection state
     */
    private AtomicBoolean mConnectState = new AtomicBoolean(false);

    /**
     * Guarded by synchronizing on the list itself, like mFaxServiceListeners.
     */
    private List<FaxAuthEventListener> mFaxAuthEventListeners
    = new ArrayList<FaxAuthEventListener>();

    /**
     * Last attribute set received, kept so updateFaxServiceAttributes can send it again.
     */
    private FaxServiceAttributeSet mServiceAttributeSet = null;

    private static FaxService mServiceInstance= null;

    /**
     * Job states after which a job counts as finished; getLastJobId uses them.
     */
    static final Set<FaxJobState> JOB_END_STATUS = EnumSet.of(
            FaxJobState.COMPLETED, FaxJobState.CANCELED, FaxJobState.ABORTED);

    static {
        mServiceInstance = new FaxService();
    }

    /**
     * Constructor.
     */
    private FaxService() {
    }

    /**
     * Clear the stored supported attribute list from JMS.
     */
    public void clearCapabilitiesMap(){
        // The next getSupportedAttributeValues or getCapability call fetches the capability again.
        synchronized (this.mLockCapability){
            this.mCapabilitiesMap = null;
        }
    }

    /**
     * Get the instance.
     *
     * @return the instance.
     */
    public static FaxService getService() {
        return mServiceInstance;
    }

    /**
     * Add Listener.
     * Add the listener of fax service attribute changes.<br>
     * Add a duplicate listener will be ignored.
     * @param listener attribute changes listener.
     * @return
     * results of adding listener to JMS FUNC.<br>
     * Returns CONNECTED without error if listener have already been added.<br>
     * Returns NOT_CONNECTED and UNREGISTERABLE error if the listener registration to JMS FUNC fails.<br>
     * Returns NOT_CONNECTED and IRREGULAR error if the message sending to JMS FUNC fails.<br>
     * Returns CONNECTED without error if successfully added.<br>
     * @exception IllegalArgumentException listener is null.
     */
    public AsyncConnectState addFaxServiceAttributeListener(FaxServiceAttributeListener listener) {

        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        } else {
            AsyncConnectState result = null;

            synchronized (mFaxServiceListeners) {
                if (mFaxServiceListeners.contains(listener) ) {
                    //addListener already
                    result = AsyncConnectState.valueOf(AsyncConnectState.STATE.CONNECTED, AsyncConnectState.ERROR_CODE.NO_ERROR);
                } else {

                    // Dispatcher registration happens only for the first listener; later listeners
                    // share it.
                    if (mFaxServiceListeners.size() == 0) {
                        //the number of listener is 0
                        result = FunctionMessageDispatcher.getInstance().addServiceListener(
                            new ServiceListener() {

                                @Override
                                public void onChangeFaxServiceAttributes(
                                    FaxServiceAttributeSet attributes) {
                                    changeFaxServiceAttributes(attributes);
                                }

                                @Override
                                public void onConnectFaxService(
                                    AsyncConnectState connectStatus) {
                                    connectFaxService(connectStatus);
                                }
                            });

                        // The connection is marked up only when the dispatcher reports CONNECTED.
                        // connectFaxService then skips the refetch on a repeated CONNECTED.
                        mConnectState.set(
                                    (result != null
                                    && (result.getState() == AsyncConnectState.STATE.CONNECTED)
                                    ));

                        // On a null or unconnected result the listener is not added, so the next
                        // call tries to register with the dispatcher again.
                        if (result == null) {
                            return null;
                        } else if (result.getState() != AsyncConnectState.STATE.CONNECTED) {
                            return result;
                        }
                    } else {
                        //the number of listener > 0
                        result = AsyncConnectState.valueOf(AsyncConnectState.STATE.CONNECTED, AsyncConnectState.ERROR_CODE.NO_ERROR);
                    }
                    // Reached only when the listener is new and the dispatcher registration is in
                    // place.
                    mFaxServiceListeners.add(listener);
                }
            }
            return result;
        }
    }

    /**
     * Notify the given listener of the attributes contained in the given fax status.<br>
     * The listener is not registered by this method.
     * @param listener attribute changes listener.
     * @param bodyObj Response data of GetFaxStatusResponseBody type.
     * @return CONNECTED without error if the listener is already registered, otherwise null.
     * @exception IllegalArgumentException listener is null.
     */
    public AsyncConnectState addFaxServiceAttributeListener(FaxServiceAttributeListener listener, GetFaxStatusResponseBody bodyObj) {

        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        } else {
            AsyncConnectState result = null;

            synchronized (mFaxServiceListeners) {
                if (mFaxServiceListeners.contains(listener)) {
                    //addListener already
                    result = AsyncConnectState.valueOf(AsyncConnectState.STATE.CONNECTED, AsyncConnectState.ERROR_CODE.NO_ERROR);
                }
            }
            mServiceAttributeSet = getAttributes(bodyObj);
            // An empty parsed set sends no event; the result is still returned.
            if (mServiceAttributeSet.size() > 0) {
                listener.attributeUpdate(new FaxServiceAttributeEvent(this.mServiceAttributeSet));
            }
            return result;
        }
    }

    /**
     * Delete the listener.
     *
     * @param listener the listener you want to delete.
     * @return Returns true if the listener has been deleted.<br>
     *          Returns false if the listener is not registered,.<br>
     *          therefore does not need to be deleted.<br>
     * @exception IllegalArgumentException listener is null.
     */
    public boolean removeFaxServiceAttributeListener(FaxServiceAttributeListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        } else {
            boolean result = true;

            synchronized (this.mFaxServiceListeners) {
                if (!this.mFaxServiceListeners.contains(listener)) {
                    result = false;
                } else {
                    // When the last listener is removed, the dispatcher registration is dropped
                    // first, while the lock is held.
                    if (this.mFaxServiceListeners.size() == 1) {
                        FunctionMessageDispatcher.getInstance().removeServiceListener();
                    }
                    mFaxServiceListeners.remove(listener);
                }
            }
            return result;
        }
    }

    /**
     * Get all server attribute values, Refer to "Appendix 1 Fax server Attributes" for value to be set.
     * @return
     * Set all acquired values, include null set.<br>
     * */
    public FaxServiceAttributeSet getAttributes() {
        return FunctionMessageDispatcher.getInstance().getFaxStatus();
    }

    /**
     * Get all server attribute values, Refer to "Appendix 1 Fax Server Attributes" for value to be set.
     * @param bodyObj Response data of GetFaxStatusResponseBody type.<br>
     * @return
     * Set all acquired values.<br>
     * */
    public FaxServiceAttributeSet getAttributes(GetFaxStatusResponseBody bodyObj) {
        // Each call builds a new set, filled from bodyObj by the dispatcher.
        FaxServiceAttributeSet response = new HashFaxServiceAttributeSet();
        FunctionMessageDispatcher.addAttributesByResponse(response, bodyObj);
        return response;
    }

    /**
     * Get server attribute value.<br>
     * @param api SSDK interface class for the server attributes,<br>
     * value you want to acquire. Refer to "Appendix 1 Fax server Attributes" for the acquired value.<br>
     * @return
     * The retrieved value.<br>
     * Null if not registered or if the status could not be acquired.<br>
     * @exception IllegalArgumentException api is null.<br>
     * */
    public FaxServiceAttribute getAttribute(
            Class<? extends FaxServiceAttribute> api) {

        if (api == null){
            throw new  IllegalArgumentException("category is null");
        }
        FaxServiceAttributeSet attributes = FunctionMessageDispatcher.getInstance().getFaxStatus();

        return attributes == null ? null : attributes.get(api);
    }

    /**
     * Get the device setting values.<br>
     * @param userCode the user code.
     * @return
     * Configuration object.<br>
     * Null on failure.<br>
     * @exception InvalidResponseException.
     */
    public Configuration getFaxConfig(
            String userCode) throws InvalidResponseException {

        return FunctionMessageDispatcher.getInstance().getFaxConfiguration(userCode);

    }
    /**
     * Get the Authentication Setting<br>
     * @param userCode the user code.
     * @return
     * AuthRestriction object.<br>
     * Null on failure.<br>
     */
    public AuthRestriction getFaxAuth(
            String userCode) throws InvalidResponseException {

        return FunctionMessageDispatcher.getInstance().getFaxAuthRestriction(userCode);

    }

    /**
     * Get Restrict Info<br>
     * @param panelId the panel ID
     * @return
     * String object.<br>
     * Null on failure.<br>
     */
    public String getFaxRestrictPanel(
            String panelId) throws InvalidResponseException {

        return FunctionMessageDispatcher.getInstance().createFaxRestrictionPanelInfo(panelId);

    }

    /**
     * Get the values supported by the server for the specified attribute.<br>
     * <br>
     * The Fax server capability is acquired once and kept until clearCapabilitiesMap() is called.<br>
     *
     * @param api FaxRequestAttribute for which to get validation values.
     * @return
     * The supported values of the attribute.<br>
     * Null if the capability could not be acquired or the attribute is not supported.<br>
     * @exception IllegalArgumentException api is null.<br>
     */
    public Object getSupportedAttributeValues(Class<? extends FaxRequestAttribute> api) {
        if (api == null) {
            throw new IllegalArgumentException("parameter is null");
        }

        synchronized (this.mLockCapability) {
            // The capability is fetched lazily on first use and cached until clearCapabilitiesMap.
            if (this.mCapabilitiesMap == null) {
                try {
                    this.mCapabilitiesMap = SupportedAttributeBuilder.getSupportedAttribute(FunctionMessageDispatcher.getInstance().getFaxCapability());
                } catch (InvalidResponseException e) {
                    // the map stays null and null is returned below
                }
                // A failed or empty fetch leaves the map null, so the next call retries instead of
                // caching the failure.
                if (this.mCapabilitiesMap == null) {
                    return null;
                }
            }
            // Null for an attribute the server did not report as supported.
            return this.mCapabilitiesMap.get(api);
        }
    }

    /**
     * Receive the notification from the request and notify attribute change listener.
     * @param attributes the changed attribute.
     */
    private void changeFaxServiceAttributes(FaxServiceAttributeSet attributes) {
        // Stored even when empty; updateFaxServiceAttributes then has nothing to send.
        this.mServiceAttributeSet = new HashFaxServiceAttributeSet(attributes);
        if (attributes.size() > 0) {
            notifyAttributeListeners(attributes);
        }
    }

    /**
     * Notify attribute change listeners again of the last received attributes.
     */
    public void updateFaxServiceAttributes() {
        // No event is sent before the first attribute set arrives, or when the last one was empty.
        if (this.mServiceAttributeSet != null && this.mServiceAttributeSet.size() > 0) {
            notifyAttributeListeners(this.mServiceAttributeSet);
        }
    }

    /**
     * Notify all attribute change listeners after receiving the notification from the request.<br>
     * @param attributes the changed attribute.
     */
    private void notifyAttributeListeners(FaxServiceAttributeSet attributes) {
        // Uses a snapshot so listeners run outside the lock and may change the list.
        FaxServiceAttributeListener[] listeners = null;

        synchronized (this.mFaxServiceListeners) {
            listeners = this.mFaxServiceListeners
                    .toArray(new FaxServiceAttributeListener[this.mFaxServiceListeners
                        .size()]);
        }

        if (listeners.length > 0) {
            FaxServiceAttributeEvent event = new FaxServiceAttributeEvent(attributes);
            for (FaxServiceAttributeListener listener : listeners) {
                listener.attributeUpdate(event);
            }
        }
    }

    /**
     * The registration request of AuthEvent listener to JMS of FAX function.
     *
     * @param listener The AuthEvent listener.
     *
     * @return Returns registration results.
     *
     * @exception IllegalArgumentException listener is null.
     */
    public boolean registFaxAuthEventListener(FaxAuthEventListener listener) {

        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        }

        synchronized (this.mFaxAuthEventListeners) {
            // A dispatcher registration is made only when the listener is new.
            if (!this.mFaxAuthEventListeners.contains(listener)) {

                // the listener registration to FUNC request
                boolean result = FunctionMessageDispatcher.getInstance().addServiceAuthEventListener(new ServiceAuthEventListener() {
                    @Override
                    public void onAuthStateResultChange(LinkedHashMap<String, String> authStateMap) {
                        // Notify listener of AuthenticationState Changed
                        notifyAuthStateResultChange(authStateMap);
                    }

                    @Override
                    public void onAuthSettingResultChange(LinkedHashMap<String, Boolean> authSettingMap) {
                        // Notify listener of AuthenticationSetting Changed
                        notifyAuthSettingResultChange(authSettingMap);
                    }
                });
                // When dispatcher registration fails, the listener is not kept and no auth info
                // request is sent.
                if (result == false) {
                    // Listenr registration to FUNC error
                    return false;
                }

                // add listener
                this.mFaxAuthEventListeners.add(listener);
            }
        }
        // notify AuthenticationInfo request to FUNC and response
        return FunctionMessageDispatcher.getInstance().requestAuthInfo();
    }

    /**
     * The removal request of AuthEvent listener from JMS of FAX function.
     *
     * @param listener The AuthEvent listener.
     *
     * @return Returns true if the listener has been removed.
     *
     * @exception IllegalArgumentException listener is null.
     */
    public boolean removeFaxAuthEventListener(FaxAuthEventListener listener) {

        if (listener == null) {
            throw new IllegalArgumentException("listener is null");
        } else {

            boolean result = false;

            synchronized (this.mFaxAuthEventListeners) {
                if (this.mFaxAuthEventListeners.contains(listener)) {
                    // For the last listener, the dispatcher registration must be removed first. If
                    // that fails, the listener is kept and false is returned.
                    if (this.mFaxAuthEventListeners.size() != 1
                            || FunctionMessageDispatcher.getInstance().removeServiceAuthEventListener()) {
                        // Removed JMSCore listener
                        this.mFaxAuthEventListeners.remove(listener);
                        result = true;
                    }
                }
                return result;
            }
        }
    }

    /**
     * Notify all attribute change listeners, AuthenticationState Changed.
     *
     * @param authStateMap AuthenticationState Changed Map.
     */
    private void notifyAuthStateResultChange(LinkedHashMap<String, String> authStateMap) {
        // Same snapshot-then-notify pattern as notifyAttributeListeners.
        FaxAuthEventListener[] listeners = null;

        synchronized (this.mFaxAuthEventListeners) {
            listeners = this.mFaxAuthEventListeners
                    .toArray(new FaxAuthEventListener[this.mFaxAuthEventListeners
                        .size()]);
        }

        if (listeners.length > 0) {
            for (FaxAuthEventListener listener : listeners) {
                listener.onAuthStateResultChange(authStateMap);
            }
        }
    }

    /**
     * Notify all attribute change listeners, AuthenticationSetting Changed.
     *
     * @param authSettingMap AuthenticationSetting Changed Map.
     */
    private void notifyAuthSettingResultChange(LinkedHashMap<String, Boolean> authSettingMap) {
        // Same snapshot-then-notify pattern as notifyAttributeListeners.
        FaxAuthEventListener[] listeners = null;

        synchronized (this.mFaxAuthEventListeners) {
            listeners = this.mFaxAuthEventListeners
                    .toArray(new FaxAuthEventListener[this.mFaxAuthEventListeners
                        .size()]);
        }

        if (listeners.length > 0) {
            for (FaxAuthEventListener listener : listeners) {
                listener.onAuthSettingResultChange(authSettingMap);
            }
        }
    }

    /**
     * Get the device setting values.
     * @param userCode the user code.
     * @return Configuration object.<br>
     *          Null on failure.<br>
     * @exception InvalidResponseException.
     */
    public Configuration getConfiguration(
            String userCode) throws InvalidResponseException {

        return FunctionMessageDispatcher.getInstance().getFaxConfiguration(userCode);

    }

    /**
     * Receive the notification of specified listener and change connection state.
     * @param connectStatus : connected or disconnected.
     */
    private void connectFaxService(AsyncConnectState connectStatus) {
        // getAndSet means attributes are fetched and broadcast only on a change from disconnected
        // to connected. Repeated CONNECTED notifications do not refetch.
        if (connectStatus.getState() == AsyncConnectState.STATE.CONNECTED) {
            if (!this.mConnectState.getAndSet(true)) {
                changeFaxServiceAttributes(getAttributes());
            }
        } else {
            // Any state other than CONNECTED counts as disconnected.
            this.mConnectState.set(false);
        }
    }

    /**
     * Get the latest job ID from the job list.<br>
     * The first entry of the job list is used.<br>
     * If the job list is empty or the job has already ended, this api will return null.<br>
     * @param userCode The user code.
     * @return Outgoing job id.<br>
     * if there is no processing jobId, return null.<br>
     */
    public String getLastJobId(String userCode) {
        String latestJobId = null;

        GetJobListResponseBody job_list = FunctionMessageDispatcher.getInstance()
                .getJobList(userCode);

        if (job_list == null || job_list.size() == 0) {
            //job list is empty
            return null;
        } else {
            // Only the first entry of the job list is examined; other jobs are ignored.
            JobInfo jobInfo = job_list.get(0);
            if (jobInfo != null) {
                FaxJobState state = FaxJobState.fromString(jobInfo.getJobStatus());
                // A first job that has already finished gives null, the same as an empty list.
                if (!FaxService.JOB_END_STATUS.contains(state)) {
                    latestJobId = jobInfo.getJobId();
                } else {
                    latestJobId = null;
                }
            }
        }

        return latestJobId;
    }

    /**
     * Get the start-up information from the server<br>
     * and store the capability it contains<br>
     * Input: none<br>
     * @return Fax settings.<br>
     * @exception InvalidResponseException.<br>.
     */
    public GetStartUpInfoResponseBody getStartUpInfo()
            throws InvalidResponseException {
        GetStartUpInfoResponseBody response;
        try {
            response = FunctionMessageDispatcher.getInstance().getStartUpInfo();
        } catch (InvalidResponseException e) {
            throw e;
        }
        if (response != null) {
            // The capability map is replaced from the start-up response, so
            // getSupportedAttributeValues can answer without a separate fetch.
            synchronized (this.mLockCapability) {
                this.mCapabilitiesMap = SupportedAttributeBuilder.getSupportedAttribute(
                        response.getCapability().getJobSettingCapability());
            }
        }
        
        return response;
    }

    /**
     * Set the fax capability result to mCapabilitiesMap if it is not set yet.<br>
     *
     * @throws InvalidResponseException
     */
    public void getCapability() throws InvalidResponseException {
        synchronized (this.mLockCapability) {
            // An existing map is kept; only a missing one is fetched.
            if (this.mCapabilitiesMap == null) {
                InvalidResponseException sdkExtension = null;
                try {
                    this.mCapabilitiesMap = SupportedAttributeBuilder.getSupportedAttribute(FunctionMessageDispatcher.getInstance().getFaxCapability());
                } catch (InvalidResponseException e) {
                    sdkExtension = e;
                }
                // The exception is rethrown after the attempt. Because the map stays null, a later
                // call retries.
                if (sdkExtension != null) {
                    throw sdkExtension;
                }
            }
        }
    }

    /**
     * Request that SimpleFax function displays dispInfo.
     * 
     * @param bStartLogging
     *            Start information display.
     * @return Request results.
     */
    public boolean requestDispInfo(boolean bStartLogging) {
        return FunctionMessageDispatcher.getInstance().requestDispInfo(bStartLogging);
    }

    /**
     * Send POST request to display authDeviceDispInfo on the UI
     *
     * @param enable whether to display authDisplayInfo or not
     * @return the result of posting authentication device display info
     */
    public boolean postAuthDeviceDispInfo(boolean enable) {
        return FunctionMessageDispatcher.getInstance().postAuthDeviceDispInfo(enable);
    }

    /**
     * Remove authDeviceDispInfo  from the UI
     *
     * @return the result of deleting authentication device display info
     */
    public boolean deleteAuthDeviceDispInfo() {
        return FunctionMessageDispatcher.getInstance().deleteAuthDeviceDispInfo();
    }


}
