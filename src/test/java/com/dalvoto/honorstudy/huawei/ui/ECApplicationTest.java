package com.dalvoto.honorstudy.huawei.ui;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dalvoto.honorstudy.huawei.api.FileUtils;
import com.dalvoto.honorstudy.huawei.db.DBHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ECApplicationTest {

    @Test
    public void onCreateSetsUpFoldersDatabaseAndImageLoader() {
        ECApplication app = (ECApplication) RuntimeEnvironment.getApplication();
        assertSame(app, ECApplication.instance());
        assertTrue(new File(FileUtils.SDPATH, "res").isDirectory());
        assertNull(DBHelper.getInstance().query_json_cache("hot_ad"));
        assertTrue(ImageLoader.getInstance().isInited());
    }
}
