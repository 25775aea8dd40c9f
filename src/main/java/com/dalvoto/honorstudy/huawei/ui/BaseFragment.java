package com.dalvoto.honorstudy.huawei.ui;

import android.support.v4.app.Fragment;

/**
 * The base of the app's pages that live in a support ViewPager (tabs, course detail pages).
 */
public class BaseFragment extends Fragment {
}
