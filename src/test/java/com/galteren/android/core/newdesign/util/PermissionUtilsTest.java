package com.galteren.android.core.newdesign.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.galteren.android.core.newdesign.activity.PermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The runtime permission request of the app start: PermissionActivity asks, the listener hears the answer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PermissionUtilsTest {

    private Boolean passed;

    private PermissionActivity request() {
        Application app = RuntimeEnvironment.getApplication();
        PermissionUtils.requestPermissionAsync(app, PermissionUtils.sPermissions, 0,
                (pass, permissions, grantResults) -> passed = pass);
        Intent started = shadowOf(app).getNextStartedActivity();
        PermissionActivity activity = Robolectric.buildActivity(PermissionActivity.class, started).setup().get();
        assertArrayEquals(PermissionUtils.sPermissions, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        return activity;
    }

    private void answer(PermissionActivity activity, int result) {
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        activity.onRequestPermissionsResult(code, PermissionUtils.sPermissions, new int[] {result, result, result});
    }

    @Test
    public void refusalReachesTheListener() {
        PermissionActivity activity = request();
        answer(activity, PackageManager.PERMISSION_DENIED);
        assertEquals(Boolean.FALSE, passed);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void grantReachesTheListener() {
        PermissionActivity activity = request();
        answer(activity, PackageManager.PERMISSION_GRANTED);
        assertEquals(Boolean.TRUE, passed);
        assertTrue(activity.isFinishing());
    }
}
