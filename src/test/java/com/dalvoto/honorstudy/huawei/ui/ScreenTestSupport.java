package com.dalvoto.honorstudy.huawei.ui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.GridView;
import android.widget.ListView;

import com.dalvoto.honorstudy.huawei.R;
import com.dalvoto.honorstudy.huawei.account.HwAccountManager;
import com.dalvoto.honorstudy.huawei.bean.BookShelf;
import com.dalvoto.honorstudy.huawei.util.PreferencesDB;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;

import stubserver.StubServer;

/** What the screen tests share: the stand-in server, a signed-out device past the permission gate on Wi-Fi, waiting. */
final class ScreenTestSupport {

    private ScreenTestSupport() {
    }

    static void startOnWifi() {
        // A new process: the screens (never destroyed) of earlier tests no longer hear the app's events and local broadcasts.
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            Field lbm = LocalBroadcastManager.class.getDeclaredField("mInstance");
            lbm.setAccessible(true);
            lbm.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        StubServer.start();
        StubServer.reset();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Signed out, whatever an earlier test in this JVM signed in, and no shelf load left pending by one.
        HwAccountManager.logoutHwAccount(app, null);
        UserInfoMgr.getInstance().setIsloading();
    }

    /** Signs out, for the tests that follow. */
    static void finish() {
        HwAccountManager.logoutHwAccount(RuntimeEnvironment.getApplication(), null);
        UserInfoMgr.getInstance().clearBookStatus(); // as the Me tab does on a sign-out
    }

    /** Runs the main looper until done holds (or some 15 s pass), while the app's threads work. */
    static void waitFor(BooleanSupplier done) {
        waitFor(done, Duration.ZERO);
    }

    /** As waitFor, with the main looper's clock moving on too, for what the app runs after a delay. */
    static void waitWithClockFor(BooleanSupplier done) {
        waitFor(done, Duration.ofMillis(10));
    }

    private static void waitFor(BooleanSupplier done, Duration step) {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(step);
        }
    }

    /** The main screen as the launcher starts it, past the agreement. */
    static NewMain main() {
        PreferencesDB.getInstance().setAgreeTip("1");
        NewMain main = Robolectric.buildActivity(NewMain.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Selects a tab of the main screen and taps one of its views; the screen that opens, once it opens. */
    static Intent tap(Activity main, int tab, int viewId) {
        ActionBar bar = main.getActionBar();
        bar.selectTab(bar.getTabAt(tab));
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the start opened before
        }
        main.findViewById(viewId).performClick();
        return nextStarted(main);
    }

    static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    static long userId() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE).getLong("userId", 0);
    }

    /** Signs in from the Me tab's header, through the sign-in stand-in and the server's login. */
    static void signIn(NewMain main) {
        ActionBar bar = main.getActionBar();
        bar.selectTab(bar.getTabAt(2));
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.login_layout).performClick();
        waitFor(() -> userId() != 0);
    }

    /** The courses tab's first category ("Starters": books 1 and 2), as MostFireBookShelfActivity shows it. */
    static MostFireBookShelfActivity startersFromCoursesTab(NewMain main) {
        ActionBar bar = main.getActionBar();
        bar.selectTab(bar.getTabAt(1));
        GridView types = main.findViewById(R.id.grid_book);
        waitFor(() -> types.getAdapter() != null && types.getAdapter().getCount() == 2);
        types.performItemClick(null, 0, 0);
        MostFireBookShelfActivity list = Robolectric.buildActivity(MostFireBookShelfActivity.class, nextStarted(main))
                .setup().get();
        ListView books = list.findViewById(R.id.mujiListview);
        waitFor(() -> books.getAdapter().getCount() == 2);
        return list;
    }

    /** A book of the courses tab's first category, tapped: the screen it opens. */
    static Intent bookFromCoursesTab(NewMain main, long bookId) {
        MostFireBookShelfActivity list = startersFromCoursesTab(main);
        ListView books = list.findViewById(R.id.mujiListview);
        for (int i = 0; i < books.getAdapter().getCount(); i++) {
            if (((BookShelf) books.getAdapter().getItem(i)).getId() == bookId) {
                books.performItemClick(null, i, i);
            }
        }
        return nextStarted(list);
    }

    private static final String API = "http://api.example:9080/rongyao/rest";

    /**
     * The server's user of the account the sign-in stand-in signs in (stubs/com/huawei/hwid/account.properties)
     * has claimed a free book there; the server's user id.
     */
    static long theTestAccountOwns(long bookId) throws Exception {
        long userId = new JSONObject(post("/login", "huaweiId", "10086001")).getLong("userId");
        String orderId = new JSONObject(post("/book/buycource", "userId", "" + userId, "bookId", "" + bookId,
                "studyPre", "")).getString("orderId");
        post("/book/freeCource", "orderId", orderId);
        return userId;
    }

    /** As theTestAccountOwns, with that user stored as the app's user; the server's user id. */
    static long signedInOwnerOf(long bookId) throws Exception {
        long userId = theTestAccountOwns(bookId);
        RuntimeEnvironment.getApplication().getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit()
                .putLong("userId", userId).commit();
        return userId;
    }


    private static String post(String path, String... form) throws Exception {
        FormEncodingBuilder body = new FormEncodingBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.add(form[i], form[i + 1]);
        }
        return new OkHttpClient().newCall(new Request.Builder().url(API + path).post(body.build()).build())
                .execute().body().string();
    }
}
