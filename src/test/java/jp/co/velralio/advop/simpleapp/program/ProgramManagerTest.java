package jp.co.velralio.advop.simpleapp.program;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import java.util.List;

import jp.co.velralio.advop.ssdk.function.common.impl.ProgramInfoManager;
import jp.co.velralio.standin.DeviceSdkService;

/**
 * ProgramManager against the program-info service of the stand-in device: the results it hands
 * to the activity (method code, result), the home icon calls that go with them, and empty slots.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ProgramManagerTest {

    /** Records what the manager tells the activity. */
    private static class Parent implements ProgramManager.ParentActivity {
        List<String> mCalls = new ArrayList<String>();
        Bitmap mHomeIcon;
        long mCreateTime;

        @Override
        public void onProgramInfoManagerResult(int method, int result) {
            mCalls.add("result " + method + " " + result);
        }

        @Override
        public void registHomeIcon(int progNo, String name, Bitmap icon, long createTime, long updateTime) {
            mCalls.add("registHomeIcon " + progNo + " " + name);
            mHomeIcon = icon;
            mCreateTime = createTime;
        }

        @Override
        public void updateHomeIcon(int progNo, String oldname, String newname, Bitmap icon, long createTime, long updateTime) {
            mCalls.add("updateHomeIcon " + progNo + " " + oldname + " " + newname);
            mHomeIcon = icon;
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
        params.putString("INFO_DATA", "{\"faxResolution\":\"fine\"}");
        params.putString("INFO_ADDRESS", "{\"destinationSetting\":[]}");
        return params;
    }

    @Test
    public void registUpdateDeleteReportTheirResults() throws Exception {
        assertNull(mManager.getProgramInfo(1));
        assertEquals(3, mManager.getMaxCount());

        mManager.regist(1, "Daily", 0, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), settings());
        assertEquals("Daily", mManager.getProgramInfo(1).getName());
        assertEquals("{\"faxResolution\":\"fine\"}", mDevice.getPrograms().get(1).getString("INFO_DATA"));

        // No new icon: the name changes and the picture stays.
        mManager.update(1, "Weekly", 0, null);
        assertEquals("Weekly", mManager.getProgramInfo(1).getName());
        assertNotNull(mParent.mHomeIcon);

        mManager.delete(1);
        assertNull(mManager.getProgramInfo(1));

        // Refused: a slot past the store, and an empty slot to change or delete.
        mManager.regist(4, "Over", 0, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), settings());
        mManager.update(2, "None", 0, null);
        mManager.delete(2);

        List<String> expected = new ArrayList<String>();
        expected.add("result 2 0");
        expected.add("updateHomeIcon 1 Daily Weekly");
        expected.add("result 3 0");
        expected.add("deleteHomeIcon 1 Weekly");
        expected.add("result 4 0");
        expected.add("result 2 -1");
        expected.add("result 3 -1");
        expected.add("result 4 -1");
        assertEquals(expected, mParent.mCalls);
    }

    @Test
    public void homeIconAndCallGoToTheActivity() throws Exception {
        mManager.regist(2, "Night", 0, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), settings());
        mParent.mCalls.clear();

        mManager.registHomeIcon(2);
        assertNotNull(mParent.mHomeIcon);
        assertTrue(mParent.mCreateTime > 0);
        mManager.registHomeIcon(3);
        mManager.callProgram(2);

        List<String> expected = new ArrayList<String>();
        expected.add("registHomeIcon 2 Night");
        expected.add("result 7 0");
        expected.add("result 7 -1");
        expected.add("callProgram 2");
        assertEquals(expected, mParent.mCalls);
    }
}
