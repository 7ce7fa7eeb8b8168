/*
 * Runs ProgramManager under Robolectric against a device program service built fresh for each
 * test, with a parent activity that only records what it is told. setUp starts the device, then
 * builds and opens the manager. tearDown undoes this in reverse order, closing the manager before
 * stopping the device. The test checks two things: the parent's call log, compared whole and in
 * order, and the device's program list afterwards.
 */
package jp.co.velralio.advop.simpleapp.program;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.velralio.advop.ssdk.function.common.impl.ProgramInfoManager;
import jp.co.velralio.standin.DeviceSdkService;

/**
 * ProgramManager against the program-info service of the stand-in device: the requests it refuses
 * are reported to the activity as failed (method code, result -1).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProgramManagerTest {

    /** Records what the manager tells the activity. */
    private static class Parent implements ProgramManager.ParentActivity {
        /**
         * Each callback appends one line, so the whole ordered sequence of calls can be checked
         * with one list equality. A result line is "result", then the method code, then the result
         * code.
         */
        List<String> mCalls = new ArrayList<String>();

        @Override
        public void onProgramInfoManagerResult(int method, int result) {
            mCalls.add("result " + method + " " + result);
        }

        @Override
        public void registHomeIcon(int progNo, String name, Bitmap icon, long createTime, long updateTime) {
            mCalls.add("registHomeIcon " + progNo + " " + name);
        }

        @Override
        public void updateHomeIcon(int progNo, String oldname, String newname, Bitmap icon, long createTime, long updateTime) {
            mCalls.add("updateHomeIcon " + progNo + " " + oldname + " " + newname);
        }

        @Override
        public void deleteHomeIcon(int progNo, String name) {
            mCalls.add("deleteHomeIcon " + progNo + " " + name);
        }

        @Override
        public void callProgram(int progNo) {
            mCalls.add("callProgram " + progNo);
        }

        @Override
        public byte[] getPresetIconData(Uri presetIconUri) {
            return null;
        }

        @Override
        public int getDefaultIcon(int progNo) {
            return 0;
        }
    }

    private DeviceSdkService mDevice;
    private Parent mParent;
    private ProgramManager mManager;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // The device is started before the manager exists and is opened, and it is stopped only
        // after the manager is closed in tearDown.
        mDevice = new DeviceSdkService(app);
        mDevice.start();
        mParent = new Parent();
        mManager = new ProgramManager(mParent, new ProgramInfoManager(app, 3, 4, Activity.class));
        mManager.open();
    }

    @After
    public void tearDown() {
        mManager.close();
        mDevice.stop();
    }

    private static Bundle settings() {
        Bundle params = new Bundle();
        // Both values are JSON texts: one job attribute and an empty destination list.
        params.putString("INFO_DATA", "{\"faxResolution\":\"fine\"}");
        params.putString("INFO_ADDRESS", "{\"destinationSetting\":[]}");
        return params;
    }

    /** Refused: a slot past the store, and an empty slot to change, delete or give a home icon. */
    @Test
    public void refusedRequestsReportFailure() throws Exception {
        // Slot 4 gets a full request, with an 8x8 bitmap, a name and settings, so that only the
        // slot number is out of range.
        mManager.regist(4, "Over", 0, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), settings());
        // Nothing has been registered in this test, so update, delete and the home icon request
        // all target an empty slot 2.
        mManager.update(2, "None", 0, null);
        mManager.delete(2);
        mManager.registHomeIcon(2);
        // The expected log maps each request to its method code: regist 2, update 3, delete 4,
        // registHomeIcon 7, each with result -1. No icon or program callback appears between them.
        assertEquals(Arrays.asList("result 2 -1", "result 3 -1", "result 4 -1", "result 7 -1"), mParent.mCalls);
        // The refused register left no program stored on the device.
        assertTrue(mDevice.getPrograms().isEmpty());
    }
}
