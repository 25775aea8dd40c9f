package com.dalvoto.honorstudy.huawei.uicompat;

import android.app.Activity;

/**
 * EMUI 3.1 style: shows the tab badges as OtherUIStyle does, and follows the activity it is given.
 */
public class EMUIStyle31 extends OtherUIStyle {

    EMUIStyle31(Activity mActivity) {
        super(mActivity);
    }

    @Override
    public void setActivity(Activity mActivity) {
        this.mActivity = mActivity;
    }
}
