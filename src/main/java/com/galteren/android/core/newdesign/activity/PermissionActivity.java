/*
 * Activity with no title bar that only asks for runtime permissions. run packs the permissions,
 * the request code and an explanation-message resource into extras and starts it. onResume issues
 * the request through PermissionUtils, and onRequestPermissionsResult forwards the outcome to
 * PermissionUtils and finishes. mPendingRequestCode, kept across recreation, marks a request in
 * flight so it is not sent twice.
 */
package com.galteren.android.core.newdesign.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.galteren.android.core.newdesign.util.PermissionUtils;

/**
 * Activity for permission request.
 */
@SuppressLint("NewApi")
public class PermissionActivity extends Activity {
    private static final String TAG = "PermissionActivity";

    private static final String EXTRA_PERMISSION_REQUESTED_PERMISSIONS = "requested_permissions";
    private static final String EXTRA_PERMISSION_EXPLAIN_MSG = "explain_message";
    private static final String EXTRA_PERMISSION_REQUEST_CODE = "request_code";

    private static final int INVALID_REQUEST_CODE = -1;

    /**
     * INVALID_REQUEST_CODE means no request is outstanding. A caller passing -1 as requestCode
     * would leave this at -1, and each resume would request again.
     */
    private int mPendingRequestCode = INVALID_REQUEST_CODE;

    public static void run(Context context, int requestCode, int explainMsg, String... permissionStrings) {
        Intent intent = new Intent(context, PermissionActivity.class);
        intent.putExtra(EXTRA_PERMISSION_REQUESTED_PERMISSIONS, permissionStrings);
        intent.putExtra(EXTRA_PERMISSION_REQUEST_CODE, requestCode);
        intent.putExtra(EXTRA_PERMISSION_EXPLAIN_MSG, explainMsg);
        // NEW_TASK lets this start from a non-Activity context such as an Application or Service.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // requestWindowFeature has to come before the window content is set, so it runs first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        Log.i(TAG, "PermissionActivity onCreate:" + this);
        // Restores the in-flight code after recreation, for example a rotation while the system
        // dialog is up, so onResume does not ask again.
        mPendingRequestCode = (savedInstanceState == null ? INVALID_REQUEST_CODE :
                savedInstanceState.getInt(EXTRA_PERMISSION_REQUEST_CODE, INVALID_REQUEST_CODE));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(EXTRA_PERMISSION_REQUEST_CODE, mPendingRequestCode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        if (mPendingRequestCode == INVALID_REQUEST_CODE && intent != null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                String[] permissionsToRequest = extras.getStringArray(EXTRA_PERMISSION_REQUESTED_PERMISSIONS);
                // A missing message extra defaults to 0, and so does a missing request code below.
                int msg = extras.getInt(EXTRA_PERMISSION_EXPLAIN_MSG, 0);
                mPendingRequestCode = extras.getInt(EXTRA_PERMISSION_REQUEST_CODE);
                PermissionUtils.requestPermissionIfNeed(this, permissionsToRequest, mPendingRequestCode, msg);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int i = 0; i < grantResults.length; i++) {
            Log.i(TAG, "onRequestPermissionsResult" + grantResults[i]);
        }
        // Clears the pending marker before forwarding the result, then finishes, since the
        // activity has no other role.
        mPendingRequestCode = INVALID_REQUEST_CODE;
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
        finish();
    }
}
