/*
 * Before each test a players file is written holding an empty array and EaServicesStub is started
 * to serve it. Tests then rewrite that file with the JSON builders here to change what is served.
 * Activities are started from real intents and their controllers recorded, so teardown can destroy
 * them, stop the services and clear the app's singletons. Background tasks run inline and the main
 * looper is idled after each user action, so a test can assert straight after it.
 */
package com.obsavan.fifa14tracker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.androidquery.callback.BitmapAjaxCallback;

import easports.EaServicesStub;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the app from its launcher against the EA stand-in, serving players that each test
 * writes, and drives it as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	protected File data;
	protected EaServicesStub ea;
	private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

	@Before
	public void startServices() throws Exception
	{
		// Runs each AsyncTask on the calling thread, so background work the app starts has
		// finished by the next idle; teardown undoes this.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		data = folder.newFile("players.json");
		// With no arguments this writes "[]", so no players are served until a test writes some.
		writePlayers();
		ea = EaServicesStub.start(data);
	}

	@After
	public void stopServices() throws Exception
	{
		// Newest first, so an activity goes down before the one that started it; those already
		// closed by back() are skipped.
		for (int i = controllers.size() - 1; i >= 0; i--)
		{
			Activity activity = controllers.get(i).get();
			if (!activity.isDestroyed())
				controllers.get(i).pause().stop().destroy();
			if (activity instanceof StandingsActivity)
				ApplicationContext.UnRegisterForBus(activity);
		}
		ea.stop();
		ShadowPausedAsyncTask.overrideExecutor(null);
		// Runs after every test, so the next one rebuilds the singletons from its own data.
		restartApp();
	}

	/** Drops the app's process-wide state, as a restart of the app does. */
	protected void restartApp() throws Exception
	{
		// Each listed class must declare a static field named _instance, or getDeclaredField
		// throws and teardown fails.
		for (Class<?> c : new Class<?>[] { PlayerManager.class, PlayersOpenHelper.class, FifaDataProvider.class,
				TeamNameHelper.class, StatsLocalizer.class })
		{
			Field instance = c.getDeclaredField("_instance");
			instance.setAccessible(true);
			instance.set(null, null);
		}
		BitmapAjaxCallback.clearCache();
	}

	protected void writePlayers(String... players) throws Exception
	{
		// Zero players give "[]"; two give "[p1,p2]", each element usually built by player().
		Files.write(data.toPath(), ("[" + String.join(",", players) + "]").getBytes(StandardCharsets.UTF_8));
	}

	protected static String player(String handle, String platform, String stats, String matches)
	{
		return "{\"handle\":\"" + handle + "\",\"platform\":\"" + platform + "\",\"avatar\":\"http://cdn.example/" + handle
				+ ".png\",\"stats\":" + stats + ",\"season\":[{\"name\":\"projectedPts\",\"label\":\"ProjectedPts\",\"value\":\"12\"}],"
				+ "\"matches\":" + matches + "}";
	}

	/** Stat items from pairs of name and value. */
	protected static String stats(Object... nameValue)
	{
		List<String> items = new ArrayList<String>();
		// Names sit at even indexes and values at odd ones, so an odd count makes nameValue[i + 1]
		// throw; stats("wins", 10) gives [{"name":"wins","label":"wins","value":"10"}].
		for (int i = 0; i < nameValue.length; i += 2)
			items.add("{\"name\":\"" + nameValue[i] + "\",\"label\":\"" + nameValue[i] + "\",\"value\":\"" + nameValue[i + 1] + "\"}");
		return "[" + String.join(",", items) + "]";
	}

	protected static String standing(int played, int wins, int ties, int losses, int points)
	{
		return stats("gamesPlayed", played, "wins", wins, "ties", ties, "losses", losses, "rankingPoints", points);
	}

	protected static String match(String handle, String team, int score, String opponent, String opponentTeam, int opponentScore)
	{
		// teamId is always 0, so the team is given only by teamName: a plain name or a bracketed
		// value such as "[1]".
		return "{\"selfTeam\":{\"teamName\":\"" + team + "\",\"teamId\":0,\"score\":" + score + ",\"handle\":\"" + handle
				+ "\"},\"opponentTeam\":{\"teamName\":\"" + opponentTeam + "\",\"teamId\":0,\"score\":" + opponentScore
				+ ",\"handle\":\"" + opponent + "\"}}";
	}

	/** Stores a followed player, as the app does when one is followed. */
	protected static void follow(String handle, String platform)
	{
		Player player = new Player();
		player.handle = handle;
		player.platform = platform;
		PlayerManager.getInstance().addPlayer(player, RuntimeEnvironment.getApplication());
	}

	/** The intent for the activity that the manifest names as launcher (MAIN, LAUNCHER). */
	static Intent launcherIntent()
	{
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Takes the first matching activity; with none, get(0) throws.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		return main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
	}

	/** Starts the app from its launcher activity, as a user does. */
	protected Activity launch() throws Exception
	{
		return start(launcherIntent());
	}

	/** Starts the activity that the given one asked for last. */
	protected Activity next(Activity from) throws Exception
	{
		// The shadow hands out and removes the intent, so each started intent is taken once; null
		// means nothing was started.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("an activity was started", intent != null);
		return start(intent);
	}

	@SuppressWarnings("unchecked")
	protected Activity start(Intent intent) throws Exception
	{
		// The intent must name a component, so an implicit one such as a chooser can't be started
		// here.
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup() takes the activity through create, start, post-create, resume and visible.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
		controllers.add(controller);
		idle();
		return controller.get();
	}

	/** Closes the activity and resumes the one below it. */
	protected void back(Activity top, Activity below)
	{
		// Matched by identity; the top one is destroyed before the one below is restarted and
		// resumed.
		for (ActivityController<?> c : controllers)
			if (c.get() == top)
				c.pause().stop().destroy();
		for (ActivityController<?> c : controllers)
			if (c.get() == below)
				c.restart().resume();
		idle();
	}

	/** Installs an app of that package in Robolectric's package manager. */
	protected static void install(String packageName)
	{
		PackageInfo app = new PackageInfo();
		app.packageName = packageName;
		app.applicationInfo = new ApplicationInfo();
		app.applicationInfo.packageName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
	}

	protected static void idle()
	{
		// Runs main-looper tasks due within the next 100 ms of the looper's clock, including ones
		// posted with a delay up to that.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	protected static AlertDialog dialog()
	{
		return (AlertDialog)ShadowDialog.getLatestDialog();
	}

	/** Long-presses a list row, then picks the long-press menu's entry with that title. */
	protected static void longPress(ListView list, int position, String entry)
	{
		// getChildAt counts only visible rows, so the adapter position is shifted by the first
		// visible one.
		list.getChildAt(position - list.getFirstVisiblePosition()).performLongClick();
		idle();
		ListView entries = dialog().getListView();
		// Clicks every entry whose text matches; if none does, nothing is picked and no error is
		// raised.
		for (int i = 0; i < entries.getCount(); i++)
			if (entries.getItemAtPosition(i).toString().equals(entry))
				entries.performItemClick(null, i, i);
		idle();
	}

	protected static void click(View view)
	{
		// checkedPerformClick returns false for a view that can't be clicked, failing the test.
		assertTrue("clickable", shadowOf(view).checkedPerformClick());
		idle();
	}
}
