package com.dalvoto.honorstudy.huawei.uicompat;

import android.app.ActionBar;
import android.app.Activity;

import com.dalvoto.honorstudy.huawei.util.Utils;

/**
 * The action-bar style of the phone's EMUI version: EMUI 3.0 (EMUI SDK 7) shows no tab badges,
 * EMUI 3.1 (8) and 4.0 or later (9+) show them, as does any other system.
 */
public abstract class UIStyleCompat {

    public static UIStyleCompat getUIStyleCompat(Activity activity) {
        int emui = Utils.getEMUISDKINT();
        if (emui >= 9) {
            return new EMUIStyle40(activity);
        } else if (emui == 8) {
            return new EMUIStyle31(activity);
        } else if (emui == 7) {
            return new EMUIStyle30(activity);
        }
        return new OtherUIStyle(activity);
    }

    public abstract void notifyNewBadgeForTab(ActionBar actionBar, int pos, boolean hasNew, String text);

    public abstract void setActivity(Activity activity);

    public abstract void enterActionMode();
}
