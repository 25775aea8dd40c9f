package com.dalvoto.honorstudy.huawei.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager adapter over the fragments added to it, in the order they were added.
 */
public class ViewPagerFragmentAdapter extends FragmentPagerAdapter {

	private final List<Fragment> mFragments = new ArrayList<Fragment>();

	public ViewPagerFragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	public void addFragment(Fragment fragment) {
		mFragments.add(fragment);
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}
}
