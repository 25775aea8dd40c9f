/*
 * Keeps OtherUIStyle's behaviour except that tab badge updates are ignored, so tabs stay as they
 * are.
 */
package com.dalvoto.honorstudy.huawei.uicompat;

import android.app.ActionBar;
import android.app.Activity;

public class EMUIStyle30 extends OtherUIStyle {

    private static final String TAG = "EMUIStyle30";

    EMUIStyle30(Activity mActivity) {
        super(mActivity);
    }

    @Override
    public void notifyNewBadgeForTab(ActionBar actionBar, int pos, boolean hasNew, String text) {
        //do nothing
    }
}
