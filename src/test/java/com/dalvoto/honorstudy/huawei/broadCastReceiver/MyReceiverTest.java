package com.dalvoto.honorstudy.huawei.broadCastReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dalvoto.honorstudy.huawei.bean.Eventbus_Token;
import com.dalvoto.honorstudy.huawei.server.HW_Server;
import com.huawei.android.pushagent.api.PushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {

    private final List<String> tokens = new ArrayList<String>();

    public void onEvent(Eventbus_Token event) {
        tokens.add(event.getToken());
    }

    @Test
    public void theDevicesPushTokenIsStoredAndPosted() {
        Application app = RuntimeEnvironment.getApplication();
        EventBus.getDefault().register(this);
        try {
            PushManager.requestToken(app);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            EventBus.getDefault().unregister(this);
        }
        String stored = app.getSharedPreferences("pushdemo_file", Context.MODE_PRIVATE).getString("pushToken", "");
        assertFalse(stored.isEmpty());
        assertEquals("[" + stored + "]", tokens.toString());
    }

    @Test
    public void aPushMessageGoesToTheServiceAsJson() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PushManager.enableReceiveNormalMsg(app, true);
        Intent push = new Intent("com.huawei.android.push.intent.RECEIVE");
        push.setPackage(app.getPackageName());
        push.putExtra("msg", "{\"push\":[]}".getBytes("UTF-8"));
        app.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(HW_Server.class.getName(), started.getComponent().getClassName());
        assertEquals(4, started.getIntExtra("TAG", 0));
        assertEquals("{\"push\":[]}", started.getStringExtra("json"));
    }
}
