/*
 * Base for plain activities that records each live instance in the shared ActivityContainer from
 * onCreate to onDestroy, so finishALLActivity can close them together. On every resume it checks
 * PermissionUtils.sPermissions. When checkPermission returns a non-empty array, it hands over to
 * NewMain and finishes itself.
 */
package com.galteren.android.core.newdesign.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.galteren.android.core.newdesign.util.ActivityContainer;
import com.galteren.android.core.newdesign.util.PermissionUtils;

public abstract class BaseActivity extends Activity {

    /**
     * Finishes the activity when a permission request fails, and calls the subclass's onSuccess
     * when it succeeds.
     */
    private PermissionUtils.PermissonListener mPermissonListener = new PermissionUtils.PermissonListener() {

        @Override
        public void onRequested(boolean requestSucc, String[] permission, int[] grantResults) {
            Log.e("newMain PermissonListener", requestSucc + "");
            if (!requestSucc) {
                finish();
            } else {
                onSuccess();

            }
        }
    };
    boolean goSetting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityContainer.getInstance().addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String[] mCheckPermission = PermissionUtils.checkPermission(this, PermissionUtils.sPermissions);

        Log.e("BaseFragmentActivity onCreate", "" + mCheckPermission);

        if (mCheckPermission != null && mCheckPermission.length >= 1) {
            Intent newMainIntent = new Intent();
            newMainIntent.setClassName(this, "com.dalvoto.honorstudy.huawei.ui.NewMain");
            // CLEAR_TOP brings an existing NewMain in the task back to the front and closes the
            // activities above it, rather than stacking a new copy.
            newMainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(newMainIntent);
            finish();

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityContainer.getInstance().removeActivity(this);
    }

    public void finishALLActivity() {
        ActivityContainer.getInstance().finishAllActivity();
    }

    /**
     * Hook run once the permission listener reports success.
     */
    public abstract void onSuccess();
}
