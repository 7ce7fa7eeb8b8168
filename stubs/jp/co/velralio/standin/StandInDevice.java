/*
 * Stand-in for the device (host side; not the product's code): starts and stops the REST stand-in and the
 * SDK-service stand-in together, and points the wrapper replacement's base address at the REST one.
 */
package jp.co.velralio.standin;

import android.content.Context;

import java.io.IOException;

import jp.co.velralio.ssdk.sample.wrapper.client.RestApi;

/**
 * The whole stand-in device: its REST API on loopback and its SDK service.
 */
public class StandInDevice {

	private final DeviceRestServer mRestServer;
	private final DeviceSdkService mSdkService;

	private StandInDevice(DeviceRestServer restServer, DeviceSdkService sdkService) {
		mRestServer = restServer;
		mSdkService = sdkService;
	}

	/**
	 * Starts the REST server on the loopback address at a free port, sets the wrapper's base-address property
	 * to it, then creates and starts the SDK service.
	 */
	public static StandInDevice start(Context ctx) {
		DeviceRestServer restServer = new DeviceRestServer();
		try {
			System.setProperty(RestApi.BASE_URL_PROPERTY, restServer.start());
		} catch (IOException e) {
			throw new IllegalStateException("cannot start the REST stand-in", e);
		}
		DeviceSdkService sdkService = new DeviceSdkService(ctx);
		sdkService.start();
		restServer.setSdkService(sdkService);
		sdkService.setRestServer(restServer);
		return new StandInDevice(restServer, sdkService);
	}

	public void stop() {
		mRestServer.setSdkService(null);
		mSdkService.setRestServer(null);
		mSdkService.stop();
		mRestServer.stop();
		System.clearProperty(RestApi.BASE_URL_PROPERTY);
	}

	public DeviceSdkService getSdkService() {
		return mSdkService;
	}

	public DeviceRestServer getRestServer() {
		return mRestServer;
	}
}
