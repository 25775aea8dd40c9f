package com.dalvoto.honorstudy.huawei.ui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.dalvoto.honorstudy.huawei.account.HwAccountManager;
import com.dalvoto.honorstudy.huawei.bean.BookShelf;
import com.google.gson.Gson;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;

import stubserver.StubServer;

/** What the screen tests share: the stand-in server, a signed-out device past the permission gate on Wi-Fi, waiting. */
final class ScreenTestSupport {

    private ScreenTestSupport() {
    }

    static void startOnWifi() {
        StubServer.start();
        StubServer.reset();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Signed out, whatever an earlier test in this JVM signed in.
        HwAccountManager.logoutHwAccount(app, null);
        // A new process: the screens of earlier tests no longer hear the app's events and local broadcasts.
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
    }

    /** Runs the main looper until done holds (or 5 s pass), while the app's threads work. */
    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static final String API = "http://api.example:9080/rongyao/rest";

    /** A book as the server lists it to a guest, the list element the course screens hand on. */
    static BookShelf book(long id) throws Exception {
        return book(id, 0);
    }

    static BookShelf book(long id, long userId) throws Exception {
        String json = new OkHttpClient().newCall(new Request.Builder()
                .url(API + "/resource/book?userId=" + userId + "&bookIds=" + id).build()).execute().body().string();
        return new Gson().fromJson(json, BookShelf[].class)[0];
    }

    /** A user who has claimed a free book at the server, stored as the app's signed-in user; the server's user id. */
    static long signedInOwnerOf(long bookId) throws Exception {
        long userId = new JSONObject(post("/login", "huaweiId", "10086001")).getLong("userId");
        String orderId = new JSONObject(post("/book/buycource", "userId", "" + userId, "bookId", "" + bookId,
                "studyPre", "")).getString("orderId");
        post("/book/freeCource", "orderId", orderId);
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
