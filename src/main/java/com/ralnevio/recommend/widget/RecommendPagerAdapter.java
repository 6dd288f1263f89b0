/*
 * Serves a fixed list of fragments as ViewPager pages, with tab titles taken from a parallel
 * string array.
 */
package com.ralnevio.recommend.widget;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class RecommendPagerAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> mFragments;
	private String[] mTitleString;

	public RecommendPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, String[] titleString) {
		super(fm);
		mFragments = fragments;
		mTitleString = titleString;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		// Positions outside the title array get an empty title, so the array may be shorter than
		// the fragment list.
		if (position < 0 || position >= mTitleString.length) return "";
		return mTitleString[position];
	}
	
	@Override
	public int getCount() {
		// The page count comes from the fragment list alone.
		return mFragments.size();
	}
	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

}
