/*
 * Handler that holds its Context only through a WeakReference, so pending messages do not keep it
 * reachable. It drops messages once that context is a finishing Activity.
 */
package com.dalvoto.honorstudy.huawei.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakRefHandler extends Handler {
    private WeakReference<Context> mWeakContext;

    /**
     * The implicit super() binds this handler to the Looper of the constructing thread.
     */
    public WeakRefHandler(Context context) {
        mWeakContext = new WeakReference<Context>(context);
    }

    @Override
    public void handleMessage(Message msg) {
        if (mWeakContext != null) {
            // If the referent has been collected, get() returns null, instanceof is false, and the
            // message goes on to super.
            if (mWeakContext.get() instanceof Activity) {
                // Drop messages once the Activity is finishing
                Activity activity = (Activity) mWeakContext.get();
                if (activity != null && activity.isFinishing()) {
                    return;
                }

            }

            // Subclasses that override handleMessage skip the finishing check unless they call
            // this method.
            super.handleMessage(msg);

        }
    }
}
