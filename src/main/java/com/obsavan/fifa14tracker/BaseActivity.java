/*
 * Shared base for the app's screens. It shows a banner ad unless a separate package is installed,
 * and offers static helpers that share a rendered view as a PNG or share plain text through the
 * system chooser. It also checks network connectivity, showing a toast when offline, and toggles
 * the action bar's indeterminate progress spinner. Subclasses call InjectAdIfNotUnlocked after
 * setting their content view, because it looks up the ad container in the inflated layout.
 */
package com.obsavan.fifa14tracker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class BaseActivity extends SherlockActivity implements View.OnClickListener{

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	protected void InjectAdIfNotUnlocked() {
 
		// The current layout must contain a LinearLayout with id ad_container, or the calls below
		// fail on a null reference.
		LinearLayout layout = (LinearLayout) findViewById(R.id.ad_container);

		// The child-count check stops repeated calls from stacking a second banner. When unlocked,
		// any banner already added is removed and the container is hidden.
		if (!IsUnlocked() && layout.getChildCount() == 0) {
			layout.setVisibility(android.view.View.VISIBLE);
			layout.addView(getAdView(this));

		} else if (IsUnlocked()) {
			layout.setVisibility(android.view.View.GONE);
			layout.removeAllViews();
		}

	}

	 /**
	  * Builds a banner ad view for the given activity and starts loading an ad request at once,
	  * before the view is attached anywhere.
	  */
	 public static AdView getAdView(Activity activity) {
			AdView adview = new AdView(activity, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
			AdRequest request = new AdRequest();
			adview.loadAd(request);
			return adview;
	 }
	
	/**
	 * Renders the view with the given id into a bitmap and saves it as a PNG on external storage.
	 * It then offers the file with the subject and message through a chooser; the subject is also
	 * put under the sms_body extra.
	 */
	public static void shareView(Activity source, int layout, String subject, String message) {

		View view = source.findViewById(layout);
		// getDrawingCache returns the rendered view only while the drawing cache is enabled, so
		// the cache is switched on just around the capture.
		view.setDrawingCacheEnabled(true);
		Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
		view.setDrawingCacheEnabled(false);

		// mkdirs creates the folder on first use. The same file name is reused, so each share
		// overwrites the previous image.
		String fileName = Environment.getExternalStorageDirectory() + "/fifa12tracker/view.png";
		new File(fileName).getParentFile().mkdirs();
		try {
			// If the file cannot be written, the error is only printed and the share intent is
			// still sent with the file URI.
			FileOutputStream out = new FileOutputStream(fileName);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		Intent i = new Intent(android.content.Intent.ACTION_SEND);
		Uri in = Uri.parse("file://" + fileName);

		i.setType("image/png");
		i.putExtra("sms_body", subject);
		i.putExtra(Intent.EXTRA_TEXT, message);
		i.putExtra(Intent.EXTRA_SUBJECT, subject);
		i.putExtra(Intent.EXTRA_STREAM, in);

		source.startActivity(Intent.createChooser(i, "Share using"));
		

	}
	

	public static void shareText(Activity source, String subject, String message) {

		Intent i = new Intent(android.content.Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra("sms_body", subject);
		i.putExtra(Intent.EXTRA_TEXT, message);
		i.putExtra(Intent.EXTRA_SUBJECT, subject);

		source.startActivity(Intent.createChooser(i, "Share using"));

	}

	/**
	 * Returns true only when the named package is installed. getApplicationInfo throws
	 * NameNotFoundException otherwise, which leaves the flag false.
	 */
	public boolean IsUnlocked() {

		boolean isDonate = false;
		try {
			ApplicationInfo d = getPackageManager().getApplicationInfo("com.crazyhorse.fifa12trackerdonate", 0);

			if (d != null) {
				// Donate version of app exists
				isDonate = true;
			}

		} catch (PackageManager.NameNotFoundException e) {

		}

		return isDonate;

	}

	/**
	 * Returns whether an active network is connected. When it is not, a short NotConnected toast
	 * is also shown, so callers need not report it themselves.
	 */
	protected boolean checkIsOnline() {
		boolean connected = false;

		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo nwInfo = cm.getActiveNetworkInfo();

		if (nwInfo != null && nwInfo.isConnected()) {
			connected = true;
		} else {
			Toast.makeText(getApplicationContext(), getString(R.string.NotConnected), Toast.LENGTH_SHORT).show();
		}

		return connected;
	}

	/**
	 * The spinner only appears if the activity requested the indeterminate progress window feature
	 * before setting its content view.
	 */
	public void startBusyAnimation() {
		this.getSherlock().setProgressBarIndeterminateVisibility(true);
	}

	public void stopBusyAnimation() {
		this.getSherlock().setProgressBarIndeterminateVisibility(false);
	}

	@Override
	public void onClick(View v) {
		
	}

}
