package com.dalvoto.honorstudy.huawei.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalvoto.honorstudy.huawei.db.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class Cache_Http_UtilTest {

    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /** Runs thread_Method against a closed port and answers which callback got what. */
    private String load(String key, boolean is_push) throws InterruptedException {
        final BlockingQueue<String> got = new ArrayBlockingQueue<String>(1);
        Cache_Http_Util.thread_Method(RuntimeEnvironment.getApplication(), "http://localhost:1/ad", key, sdf,
                "none.json", is_push, true, new Cache_Http_Util.CallBack_Handle() {
                    public void showHttpJson(String json) { got.add("http " + json); }
                    public void showErr(int tag, String info) { got.add("err " + tag); }
                    public void showCahce(String json) { got.add("cache " + json); }
                });
        String answer = got.poll(20, TimeUnit.SECONDS);
        assertTrue(answer != null);
        return answer;
    }

    @Test
    public void freshCacheIsServedAndAFailedFetchFallsBack() throws Exception {
        assertEquals("err 0", load("hot_ad", false));
        DBHelper.getInstance().update_json_cache("hot_ad", 0, "[1]", sdf.format(new Date()));
        assertEquals("cache [1]", load("hot_ad", false));
        // A push forces the fetch; it fails here, so the stored row is the fallback.
        assertEquals("cache [1]", load("hot_ad", true));
    }
}
