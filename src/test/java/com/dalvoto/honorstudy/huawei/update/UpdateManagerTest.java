package com.dalvoto.honorstudy.huawei.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalvoto.honorstudy.huawei.api.FileUtils;
import com.dalvoto.honorstudy.huawei.util.PreferencesDB;
import com.huawei.android.selfupdate.info.AppDownloadInfo;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    /** Results the update manager hands its callbacks, as "check 0", "log 0", "download 0". */
    private final List<String> results = new ArrayList<String>();

    private final IUpdateCallBack callBack = new IUpdateCallBack() {
        public void notifyCheckNewVersion(int status) {
            results.add("check " + status);
        }

        public void notifyPullChangeLog(int status) {
            results.add("log " + status);
        }

        public void notifyProgress(AppDownloadInfo info) {
        }

        public void notifyDownload(int resultCode) {
            results.add("download " + resultCode);
        }
    };

    @After
    public void tearDown() {
        System.clearProperty("update.data.file");
        UpdateManager.getInstance(null).cleanCallbacks();
    }

    @Test
    public void aNewVersionOnTheServerIsFoundAndDownloadedThenNoneIsFound() throws Exception {
        System.setProperty("update.data.file", "stubs/stubserver/update/update-new.properties");
        UpdateManager manager = UpdateManager.getInstance(RuntimeEnvironment.getApplication());
        manager.cleanCallbacks();
        manager.registerCallback(callBack);

        manager.startCheckNewVersion();
        await("log 0");
        assertEquals("[check 0, log 0]", results.toString());
        assertEquals(2, (int) PreferencesDB.getInstance().getNewVersionCode());
        assertTrue(PreferencesDB.getInstance().getNewVersionDescreption().startsWith("1. 课程列表新增课程"));
        assertTrue(manager.hasNewVersion());

        manager.startDownloadApp(false);
        await("download 0");
        assertEquals(new File("stubs/stubserver/update/honorstudy-1.1.apk").length(),
                new File(FileUtils.SDPATH + FileUtils.APKNAME).length());

        System.setProperty("update.data.file", "stubs/stubserver/update/update.properties");
        manager.startCheckNewVersion();
        await("check " + IUpdateCallBack.CALL_BACK_NO_NEW_VERSION);
        assertFalse(manager.hasNewVersion());
    }

    private void await(String result) throws InterruptedException {
        for (int i = 0; i < 200 && !results.contains(result); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(results + " has no " + result, results.contains(result));
    }
}
