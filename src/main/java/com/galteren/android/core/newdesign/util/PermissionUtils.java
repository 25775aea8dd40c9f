/*
 * Checks and requests Android runtime permissions. On API 23 and higher, checkPermission filters a
 * list down to the permissions not yet granted. requestPermissionAsync stores the listener in a
 * shared map under a new request code and starts PermissionActivity with only the missing
 * permissions. onRequestPermissionsResult later takes the listener for that code out of the map
 * and tells it whether every permission was granted. Below API 23, or when nothing is missing, the
 * listener is called at once with pass set to true.
 */
package com.galteren.android.core.newdesign.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.galteren.android.core.newdesign.activity.PermissionActivity;

import java.util.ArrayList;

/**
 * Android M 权限 Utils
 */
@TargetApi(Build.VERSION_CODES.M)
public final class PermissionUtils {
    private static final String TAG = "PermissionUtils";

    private PermissionUtils() {
    }

    public static String[] sPermissions = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    private static final String[] EMPTY = new String[0];

    /**
     * Source of request codes: it starts at 0 and is post-incremented, so successive async
     * requests get codes 0, 1, 2 and so on.
     */
    private static int mRequestId;
    /**
     * Maps a request code to the listener waiting for it. Both requestPermissionAsync and
     * onRequestPermissionsResult touch it while synchronized on the class.
     */
    private static final SparseArray<PermissonListener> LISTENERS = new SparseArray<>();

    private static Context mContext;

    public interface PermissonListener {
        void onRequested(boolean pass, String[] permissions, int[] grantResults);
    }

    // 判断是否已经拥有权限
    public static boolean checkPermission(Context context, String permisson) {
        mContext = context;
        if (isMNC()) {
            // A null or empty permission name counts as not granted.
            if (TextUtils.isEmpty(permisson)) return false;
            Log.e("checkPermission", "mContext.getApplicationContext().checkSelfPermission(permisson)" + mContext.checkSelfPermission(permisson));
            return mContext.getApplicationContext().checkSelfPermission(permisson) == PackageManager.PERMISSION_GRANTED;
        } else {
            // Below API 23 every permission is reported as granted.
            return true;
        }
    }

    // 判断是否已经拥有权限
    public static String[] checkPermission(Context context, String[] permissons) {
        // Keeps input order, so for {A, B, C} with only B granted the result is {A, C}. Below API
        // 23, or for empty input, the shared empty array is returned.
        if (isMNC() && !Utils.isEmpty(permissons)) {
            mContext = context;
            ArrayList<String> requests = new ArrayList<>();
            for (String permisson : permissons) {
                if (!checkPermission(context, permisson)) {
                    requests.add(permisson);
                }
            }
            return requests.toArray(new String[requests.size()]);
        }
        return EMPTY;
    }

    /**
     * Returns true once a request has been issued, and false for a null activity or an empty list.
     * The outcome arrives through the activity's own permission callback with requestCode.
     */
    public static boolean requestPermissionIfNeed(Activity activity, String[] permissions, int requestCode, int explainMsg) {
        if (activity != null && !Utils.isEmpty(permissions)) {
            explainIfNeed(activity, permissions, explainMsg);
            activity.requestPermissions(permissions, requestCode);
            return true;
        }
        return false;
    }

    public static boolean requestPermissionIfNeed(Fragment fragment, String[] permissions, int requestCode, int explainMsg) {
        if (fragment != null && !Utils.isEmpty(permissions)) {
            explainIfNeed(fragment, permissions, explainMsg);
            fragment.requestPermissions(permissions, requestCode);
            return true;
        }
        return false;
    }

    private static void explainIfNeed(Activity activity, String[] permissions, int explainMsg) {
        if (explainMsg != 0) {
            for (String permission : permissions) {
                if (activity.shouldShowRequestPermissionRationale(permission)) {
                    Log.e("aaa", "shouldShow   " + permission);
                }
            }
        }
    }

    private static void explainIfNeed(Fragment fragment, String[] permissions, int explainMsg) {
        if (explainMsg != 0) {
            for (String permission : permissions) {
                if (fragment.shouldShowRequestPermissionRationale(permission)) {
                    return;
                }
            }
        }
    }

    /**
     * True only if every entry is PERMISSION_GRANTED. An empty array gives true and null gives
     * false.
     */
    public static boolean verifyPermissions(int[] grantResults) {
        if (grantResults != null) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }

            return true;
        }

        return false;
    }

    public static synchronized void requestPermissionAsync(Context context, String[] permissons, int explainMsg, PermissonListener listener) {
        mContext = context;
        if (!isMNC() || Utils.isEmpty(permissons)) {
            // On this path grantResults is null, so listeners must not assume it is present.
            callback(listener, true, permissons, null);
        } else {
            String[] requests = checkPermission(context, permissons);
            boolean hasRequest = !Utils.isEmpty(requests);
            if (!hasRequest) {
                callback(listener, true, permissons, null);
            } else {
                // The post-increment hands out the current value, then advances the counter for
                // the next request.
                int requestCode = mRequestId++;
                // The listener stays stored until onRequestPermissionsResult is called with this
                // same code.
                LISTENERS.put(requestCode, listener);
                PermissionActivity.run(mContext, requestCode, explainMsg, requests);
            }

            return;
        }
    }


    public static synchronized void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean pass = verifyPermissions(grantResults);
        Log.i(TAG, "onRequestPermissionsResult requestCode:" + requestCode + ",result:" + pass);
        PermissonListener listener = LISTENERS.get(requestCode);
        // Removing the entry right after the lookup means each code fires its listener at most
        // once. An unknown code gives a null listener, and callback then does nothing.
        LISTENERS.remove(requestCode);
        callback(listener, pass, permissions, grantResults);
    }

    private static void callback(PermissonListener listener, boolean pass, String[] permissions, int[] grantResults) {
        if (listener != null)
            listener.onRequested(pass, permissions, grantResults);
    }

    /**
     * Build.VERSION_CODES.M is API level 23, when runtime permission checks started.
     */
    public static boolean isMNC() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
