package com.android.huawei.pay.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MobileSecurePayHelperTest {

    @Test
    public void startPayAnswersUnpaid() throws Exception {
        final List<Message> results = new ArrayList<Message>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                results.add(Message.obtain(msg));
            }
        };
        HashMap<String, Object> payInfo = new HashMap<String, Object>();
        payInfo.put("amount", "9.90");
        payInfo.put("requestId", "order-1");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        MobileSecurePayHelper.getInstance().startPay(activity, payInfo, handler, 1000);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, results.size());
        assertEquals(1000, results.get(0).what);
        assertNotEquals("0", new JSONObject((String) results.get(0).obj).getString("returnCode"));
    }
}
