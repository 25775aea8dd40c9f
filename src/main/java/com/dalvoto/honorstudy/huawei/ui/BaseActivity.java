package com.dalvoto.honorstudy.huawei.ui;

/**
 * The core's BaseActivity for the screens that have nothing to run on onSuccess.
 */
public abstract class BaseActivity extends com.galteren.android.core.newdesign.activity.BaseActivity {

    @Override
    public void onSuccess() {
    }
}
