package com.dalvoto.honorstudy.huawei;

/**
 * Wrapper for build config
 */

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
