package com.dalvoto.honorstudy.huawei.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;

import com.dalvoto.honorstudy.huawei.R;
import com.dalvoto.honorstudy.huawei.account.HwAccountManager;
import com.dalvoto.honorstudy.huawei.util.PreferencesDB;
import com.galteren.android.core.newdesign.events.Net_Error;
import com.hianalytics.android.v1.HiAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import stubserver.StubServer;

/** Jobs 3, 5 and 6: what the main screen does with connectivity, local and account broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class BroadcastsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Integer> netErrors = new ArrayList<>();
    private ActivityController<NewMain> controller;
    private NewMain main;

    public void onEvent(Net_Error e) {
        netErrors.add(e.getTag());
    }

    @Before
    public void setUp() throws Exception {
        ScreenTestSupport.startOnWifi();
        // A new process: no local receivers left by the screens of earlier tests.
        Field lbm = LocalBroadcastManager.class.getDeclaredField("mInstance");
        lbm.setAccessible(true);
        lbm.set(null, null);
        PreferencesDB.getInstance().setAgreeTip("1");
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        StubServer.start();
    }

    private void launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(NewMain.class, launch).setup();
        main = controller.get();
    }

    /** The system changes the network (type -1: none) and tells the apps. */
    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Job 3: started with no network, a reconnect reloads the home tab; cellular tips once; offline posts Net_Error. */
    @Test
    public void connectivityReloadsTipsAndReportsOffline() {
        StubServer.stop();
        network(-1);
        launch();
        ViewGroup dots = (ViewGroup) main.findViewById(R.id.ll_focus_indicator_container);
        ScreenTestSupport.waitFor(() -> false); // the loads fail
        assertEquals(1, dots.getChildCount()); // the built-in banner item

        StubServer.start();
        network(ConnectivityManager.TYPE_WIFI);
        ScreenTestSupport.waitFor(() -> dots.getChildCount() > 1);
        assertEquals(3, dots.getChildCount()); // the server's banner
        assertFalse(StubServer.requests("/ad").isEmpty());
        assertEquals(0, ShadowToast.shownToastCount());

        network(ConnectivityManager.TYPE_MOBILE);
        network(ConnectivityManager.TYPE_MOBILE);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(main.getString(R.string.wifi_tip), ShadowToast.getTextOfLatestToast());
        assertTrue(netErrors.isEmpty());

        network(-1);
        assertEquals("[2]", netErrors.toString());
    }

    @SuppressWarnings("unchecked")
    private static List<String> analyticsEvents() throws Exception {
        Field f = HiAnalytics.class.getDeclaredField("sEvents");
        f.setAccessible(true);
        return (List<String>) f.get(null);
    }

    /** Job 5: the core's share request opens the share chooser; its progress report goes to the analytics. */
    @Test
    public void shareAndProgressRequests() throws Exception {
        launch();
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(app);
        lbm.sendBroadcast(new Intent("com.gear.action.message.getshare"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(main.getString(R.string.share_text) + "http://appstore.huawei.com/app/YOUR_HW_APP_ID",
                send.getStringExtra(Intent.EXTRA_TEXT));

        // Once per report, also after the screen was made again (a rotation).
        controller.recreate();
        main = controller.get();
        analyticsEvents().clear();
        lbm.sendBroadcast(new Intent("com.gear.action.message.getprogress").putExtra("progress", "35"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[study_progress 35]", analyticsEvents().toString());
    }

    /** Job 5: with the phone's user-experience switch off, no progress report goes out. */
    @Test
    public void noProgressReportWithoutConsent() throws Exception {
        Settings.Secure.putInt(app.getContentResolver(), "user_experience_involved", 0);
        launch();
        ScreenTestSupport.waitFor(() -> "0".equals(PreferencesDB.getInstance().getAgreeCollect()));
        analyticsEvents().clear();
        LocalBroadcastManager.getInstance(app).sendBroadcast(
                new Intent("com.gear.action.message.getprogress").putExtra("progress", "35"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(analyticsEvents().isEmpty());
    }

    /** Job 6: a new head picture of the signed-in account makes the Me tab sign in again and drop the old picture. */
    @Test
    public void headPictureChangeRefreshesTheAccount() throws Exception {
        launch();
        main.findViewById(R.id.login_layout).performClick();
        ScreenTestSupport.waitFor(() -> app.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getLong("userId", 0) != 0);
        File cached = new File(app.getCacheDir(), "pic");
        assertTrue(cached.createNewFile() || cached.exists());
        HwAccountManager.getIntance().getCurrentAccountInfo().setHeadPictureURL("http://static.example/head/old.png");

        app.sendBroadcast(new Intent("com.huawei.hwid.ACTION_HEAD_PIC_CHANGE"));
        ScreenTestSupport.waitFor(() -> !cached.exists());
        assertFalse(cached.exists());
        assertEquals("http://static.example/head/10086001.png",
                HwAccountManager.getIntance().getCurrentAccountInfo().getHeadPictureURL());
    }
}
