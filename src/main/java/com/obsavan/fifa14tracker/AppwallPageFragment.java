package com.obsavan.fifa14tracker;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Last page of the player screen: the ad network's app wall, shown through the ad view.
 */
public class AppwallPageFragment extends Fragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		ViewGroup page = (ViewGroup)inflater.inflate(R.layout.appwallpage, container, false);
		page.addView(BaseActivity.getAdView(getActivity()));
		return page;
	}
}
