package com.obsavan.fifa14tracker;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the player screen: the fragments in the order they were handed in.
 */
public class MyPagerAdapter extends FragmentPagerAdapter
{
	private List<Fragment> _fragments;

	public MyPagerAdapter(FragmentManager fm, List<Fragment> fragments, Context context)
	{
		super(fm);
		_fragments = fragments;
	}

	@Override
	public Fragment getItem(int position)
	{
		return _fragments.get(position);
	}

	@Override
	public int getCount()
	{
		return _fragments.size();
	}
}
