/*
 * Drives the compare screen reached from the standings' long-press menu, checking the side-by-side
 * values, their colours, refresh and closing. It then checks the ad container with and without the
 * donate package, and the two share helpers. The data is two followed players whose stats and
 * matches give known form totals.
 */
package com.obsavan.fifa14tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.ads.AdView;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

public class CompareTest extends AppTestBase
{
	/**
	 * Expected text colours for the better and the worse of two compared values.
	 */
	private static final int GREEN = Color.rgb(0, 150, 0);
	private static final int RED = Color.rgb(150, 0, 0);

	/**
	 * kopking7 wins 3-1 with [1], draws 2-2 with [1] and loses 0-1 with [9]: one win, 5 goals for
	 * and 4 against; games played and points vary per test.
	 */
	private String kop(int played, int points)
	{
		return player("kopking7", "360", stats("gamesPlayed", played, "wins", 10, "ties", 5, "losses", 5, "rankingPoints", points,
				"dnfPercent", 10, "skill", 70), "[" + match("kopking7", "[1]", 3, "a", "[9]", 1) + "," + match("kopking7", "[1]", 2, "b", "[9]", 2)
				+ "," + match("kopking7", "[9]", 0, "c", "[1]", 1) + "]");
	}

	/**
	 * elclasico10 wins both matches 1-0 with [243]: two wins, 2 goals for and none against, with
	 * fewer points than kopking7 gets in any test here.
	 */
	private static final String CLASICO = player("elclasico10", "360", stats("gamesPlayed", 10, "wins", 2, "ties", 3, "losses", 5,
			"rankingPoints", 900, "dnfPercent", 5, "skill", 70), "[" + match("elclasico10", "[243]", 1, "a", "[9]", 0) + ","
			+ match("elclasico10", "[243]", 1, "b", "[9]", 0) + "]");

	/** Starts the app with both players followed; the standings list them by points. */
	private Activity standings() throws Exception
	{
		follow("kopking7", "360");
		follow("elclasico10", "360");
		return launch();
	}

	/**
	 * kopking7 has more points, so he is row 0 and becomes home; item 0 of the dialog is
	 * elclasico10, the other followed player.
	 */
	private Activity compareFromStandings() throws Exception
	{
		Activity app = standings();
		longPress((ListView)app.findViewById(R.id.playerlist), 0, app.getString(R.string.ComparePlayer));
		shadowOf((ListView)dialog().findViewById(R.id.players)).performItemClick(0);
		return next(app);
	}

	/** The home value, label and away value of the table's row with that label. */
	private static TextView[] row(Activity screen, int table, int label)
	{
		TableLayout rows = (TableLayout)screen.findViewById(table);
		// Finds the row by its middle cell's text; the first and third cells are the home and away
		// values.
		for (int i = 0; i < rows.getChildCount(); i++)
		{
			TableRow row = (TableRow)rows.getChildAt(i);
			if (((TextView)row.getChildAt(1)).getText().toString().equals(screen.getString(label)))
				return new TextView[] { (TextView)row.getChildAt(0), (TextView)row.getChildAt(1), (TextView)row.getChildAt(2) };
		}
		throw new AssertionError("no row " + screen.getString(label));
	}

	private static void assertRow(TextView[] row, String home, int homeColor, String away, int awayColor)
	{
		assertEquals(home, row[0].getText().toString());
		assertEquals(away, row[2].getText().toString());
		assertEquals(homeColor, row[0].getCurrentTextColor());
		assertEquals(awayColor, row[2].getCurrentTextColor());
	}

	@Test
	public void theCompareScreenSetsBothPlayersSideBySide() throws Exception
	{
		writePlayers(kop(20, 1500), CLASICO);
		Activity screen = compareFromStandings();

		assertEquals("kopking7", ((TextView)screen.findViewById(R.id.homeplayername)).getText().toString());
		assertEquals("elclasico10", ((TextView)screen.findViewById(R.id.awayplayername)).getText().toString());
		assertEquals("1500", ((TextView)screen.findViewById(R.id.homeplayerpoints)).getText().toString());
		assertEquals("900", ((TextView)screen.findViewById(R.id.awayplayerpoints)).getText().toString());
		// kopking7 used [1] in two of three matches and elclasico10 used [243] in both; the
		// expected names are the teams behind those values in the teams resource.
		assertEquals("Arsenal", ((TextView)screen.findViewById(R.id.homeplayepreferredteam)).getText().toString());
		assertEquals("Real Madrid", ((TextView)screen.findViewById(R.id.awayplayepreferredteam)).getText().toString());
		// From the match lists: 1 win against 2, so the home value is red, and 5 goals for against
		// 2, so it is green.
		assertRow(row(screen, R.id.formLayout, R.string.statsFormWins), "1", RED, "2", GREEN);
		assertRow(row(screen, R.id.formLayout, R.string.statsFormGoalsFor), "5", GREEN, "2", RED);

		// Refresh fetches again, so 21 games and 1530 points replace the earlier 20 and 1500.
		writePlayers(kop(21, 1530), CLASICO);
		shadowOf(screen).clickMenuItem(R.id.refreshcurrent);
		idle();
		assertEquals("1530", ((TextView)screen.findViewById(R.id.homeplayerpoints)).getText().toString());

		// With the services stopped nothing can be fetched; the test expects the toast to read
		// DataUpdateFinished.
		ea.stop();
		shadowOf(screen).clickMenuItem(R.id.refreshcurrent);
		idle();
		assertEquals(screen.getString(R.string.DataUpdateFinished), ShadowToast.getTextOfLatestToast());

		shadowOf(screen).clickMenuItem(android.R.id.home);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void theBetterValueIsGreenByTheStatsWeight() throws Exception
	{
		writePlayers(kop(20, 1500), CLASICO);
		Activity screen = compareFromStandings();
		// Default colour of a new text view, expected on both sides of an equal pair.
		int plain = new TextView(screen).getCurrentTextColor();

		// More points is better, so 1500 is green; a lower dnf percentage wins, so 5 beats 10;
		// equal skill of 70 keeps the default colour; 0 goals against beats 4.
		assertRow(row(screen, R.id.statsLayout, R.string.rankingPoints), "1500", GREEN, "900", RED);
		assertRow(row(screen, R.id.statsLayout, R.string.statsDnfPercent), "10", RED, "5", GREEN);
		assertRow(row(screen, R.id.statsLayout, R.string.skillLevel), "70", plain, "70", plain);
		assertRow(row(screen, R.id.formLayout, R.string.statsFormGoalsAgainst), "4", RED, "0", GREEN);
	}

	private static View ad(Activity screen)
	{
		LinearLayout container = (LinearLayout)screen.findViewById(R.id.ad_container);
		// null when the container is hidden or holds other than exactly one child.
		return container.getVisibility() == View.VISIBLE && container.getChildCount() == 1 ? container.getChildAt(0) : null;
	}

	@Test
	public void adsShowUnlessTheDonatePackageIsInstalled() throws Exception
	{
		writePlayers(kop(20, 1500), CLASICO);
		Activity compare = compareFromStandings();
		// Without the donate package the compare, standings and player screens each show one
		// AdView.
		assertTrue(ad(compare) instanceof AdView);
		Activity app = standings();
		assertTrue(ad(app) instanceof AdView);
		shadowOf((ListView)app.findViewById(R.id.playerlist)).performItemClick(0);
		assertTrue(ad(next(app)) instanceof AdView);

		// Screens created after the package is installed hide the container and add nothing to it.
		install("com.crazyhorse.fifa12trackerdonate");
		compare = compareFromStandings();
		app = launch();
		shadowOf((ListView)app.findViewById(R.id.playerlist)).performItemClick(0);
		for (Activity screen : new Activity[] { compare, app, next(app) })
		{
			LinearLayout container = (LinearLayout)screen.findViewById(R.id.ad_container);
			assertEquals(View.GONE, container.getVisibility());
			assertEquals(0, container.getChildCount());
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void shareHelpersStartAChooserForTheTextOrThePicture() throws Exception
	{
		Activity app = launch();
		// The chooser carries the send intent in EXTRA_INTENT, and only that intent's action, type
		// and extras are checked.
		BaseActivity.shareText(app, "Standings", "kopking7 leads");
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent text = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, text.getAction());
		assertEquals("text/plain", text.getType());
		assertEquals("Standings", text.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("kopking7 leads", text.getStringExtra(Intent.EXTRA_TEXT));

		// The view with that id is drawn to view.png and shared by the file's URI.
		BaseActivity.shareView(app, R.id.noplayersfollowed, "Standings", "kopking7 leads");
		Intent picture = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, picture.getAction());
		assertEquals("image/png", picture.getType());
		assertEquals("Standings", picture.getStringExtra(Intent.EXTRA_SUBJECT));
		Uri stream = picture.getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(stream.toString().endsWith("/fifa12tracker/view.png"));
		// A PNG file starts with byte 0x89 followed by the ASCII letters PNG, so bytes 1 to 3 are
		// read.
		assertEquals("PNG", new String(Files.readAllBytes(Paths.get(stream.getPath())), 1, 3, StandardCharsets.US_ASCII));
	}
}
