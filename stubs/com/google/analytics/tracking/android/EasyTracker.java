package com.google.analytics.tracking.android;

import android.app.Activity;

/**
 * Stand-in for Google Analytics' EasyTracker, which cannot be had here: it tracks nothing.
 */
public class EasyTracker
{
	private static final EasyTracker _instance = new EasyTracker();

	public static EasyTracker getInstance()
	{
		return _instance;
	}

	public void activityStart(Activity activity)
	{
	}

	public void activityStop(Activity activity)
	{
	}
}
