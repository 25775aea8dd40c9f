/*
 * Inherits all behaviour from EMUIStyle31 and only passes the activity on.
 */
package com.dalvoto.honorstudy.huawei.uicompat;

import android.app.Activity;

public class EMUIStyle40 extends EMUIStyle31 {

    EMUIStyle40(Activity mActivity) {
        super(mActivity);
    }
}
