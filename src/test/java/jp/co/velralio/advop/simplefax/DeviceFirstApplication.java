package jp.co.velralio.advop.simplefax;

import jp.co.velralio.advop.simplefax.application.SimpleFaxApplication;
import jp.co.velralio.standin.StandInDevice;

/**
 * The app as it runs on the device: the stand-in device is up before the app process starts,
 * then everything else is the app's own SimpleFaxApplication.
 */
public class DeviceFirstApplication extends SimpleFaxApplication {

    /** The device of the current run. */
    static StandInDevice sDevice;

    @Override
    public void onCreate() {
        sDevice = StandInDevice.start(this);
        super.onCreate();
    }
}
