/*
 * Supplies a ViewPager's pages from a list of Fragments. setList2 must be called before the pager
 * asks for getItem or getCount, since both read the list directly.
 */
package com.braronor.app.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class FragmentAdapter extends FragmentPagerAdapter {
	private List<Fragment> list2;
	public void setList2(List<Fragment> list2) {
		this.list2 = list2;
	}

	public FragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// position is the page index within list2.
		return list2.get(position);
	}

	/***
	 * 返回fragment的个数
	 */
	@Override
	public int getCount() {
			return list2.size();
	}


}
