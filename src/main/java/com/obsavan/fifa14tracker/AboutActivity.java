/*
 * Shows the app name and, on a second line, the version label and the installed package's version
 * name in the about screen's text view.
 */
package com.obsavan.fifa14tracker;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * Shows the app's name and version.
 */
public class AboutActivity extends SherlockActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		// Stays empty when the package lookup throws, so the text then ends with the label and a
		// space.
		String version = "";
		try
		{
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e) {}

		((TextView)findViewById(R.id.abouttext)).setText(getString(R.string.app_name) + "\n" + getString(R.string.Version) + " " + version);
	}
}
