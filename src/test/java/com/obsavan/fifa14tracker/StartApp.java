/*
 * Launches the activity named by the manifest's launcher intent under Robolectric, with a local
 * HTTP server answering the app's requests from stubs/players.json. It then prints the visible
 * texts and renders the window and every dialog still showing into one PNG, with print walking
 * each view tree.
 */
package com.obsavan.fifa14tracker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import easports.EaServicesStub;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app in its host, Robolectric, against the EA stand-in serving stubs/players.json:
 * the launcher activity that the manifest names is built and run, the texts that a person would
 * see are printed and the window is written to target/start.png. Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		// This must run before the activity is built, because start sets the JVM's HTTP proxy
		// properties that carry the app's requests.
		EaServicesStub ea = EaServicesStub.start(new File("stubs/players.json"));
		Intent main = AppTestBase.launcherIntent();
		// The class is loaded by name from the launcher intent, so the test follows the manifest.
		// setup() creates, starts, resumes and shows the activity.
		Activity activity = Robolectric.buildActivity(Class.forName(main.getComponent().getClassName())
				.asSubclass(Activity.class), main).setup().get();
		// Advances the main looper by a simulated second so that posted work, such as showing a
		// dialog, runs before anything is inspected.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		View window = activity.getWindow().getDecorView();
		System.out.println("== " + main.getComponent().getClassName() + ": " + activity.getTitle());
		print(window, "  ");
		// The size comes from the laid-out decor view. createBitmap throws if the width or height
		// is zero.
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(picture);
		window.draw(canvas);

		// The decor view does not draw dialogs, because each dialog has its own window, so each
		// one still showing is painted over the same canvas.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
		{
			if (!dialog.isShowing())
				continue;
			View dialogWindow = dialog.getWindow().getDecorView();
			System.out.println("== open dialog");
			print(dialogWindow, "  ");
			canvas.save();
			// This centres the dialog. For example, a 300px-wide dialog in a 720px-wide window
			// (360dp at xhdpi) shifts right by (720-300)/2 = 210px.
			canvas.translate((window.getWidth() - dialogWindow.getWidth()) / 2f, (window.getHeight() - dialogWindow.getHeight()) / 2f);
			dialogWindow.draw(canvas);
			canvas.restore();
		}

		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png))
		{
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== window written to " + png.getAbsolutePath());
		ea.stop();
	}

	/**
	 * Prints each non-empty TextView, which includes buttons and edit fields, in depth-first
	 * order. A hidden view skips its whole subtree, and the indent is passed unchanged.
	 */
	private static void print(View view, String indent)
	{
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView)view).getText().length() > 0)
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView)view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++)
				print(((ViewGroup)view).getChildAt(i), indent);
	}
}
