package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the AdMob SDK's banner view, which cannot be had here: a plain banner-sized view
 * that shows "Ad". loadAd takes the request and does nothing more.
 */
public class AdView extends TextView
{
	public AdView(Activity activity, AdSize adSize, String adUnitId)
	{
		super(activity);
		float density = activity.getResources().getDisplayMetrics().density;
		setMinimumWidth((int)(adSize.width * density));
		setMinimumHeight((int)(adSize.height * density));
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.rgb(255, 224, 130));
		setTextColor(Color.BLACK);
		setText("Ad");
	}

	public void loadAd(AdRequest request)
	{
	}
}
