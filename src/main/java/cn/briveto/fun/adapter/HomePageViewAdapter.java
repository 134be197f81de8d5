/*
 * Serves a fixed list of fragments to the pager in order and labels the pages from a three-entry
 * title array.
 */
package cn.briveto.fun.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 主界面的ViewPager适配器
 */
public class HomePageViewAdapter extends FragmentPagerAdapter {
	private static final String[] CONTENT = new String[] { "首页", "关注", "动态" };
	private List<Fragment> fragments;

	public HomePageViewAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Modulo wraps past the titles: with four fragments, position 3 gets the first title
		// again.
		return CONTENT[position % CONTENT.length];
	}
}
