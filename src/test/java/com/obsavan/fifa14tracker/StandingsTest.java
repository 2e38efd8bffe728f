/*
 * Exercises the standings screen that the launcher opens: searching for and following a player,
 * refreshing and ranking by points, surviving a restart, unfollowing, the compare dialog and the
 * about screen. Each test writes the players that are served and may follow some before launching.
 */
package com.obsavan.fifa14tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class StandingsTest extends AppTestBase
{
	/**
	 * getChildAt counts only visible rows, so position matches the adapter position only while the
	 * list is scrolled to the top.
	 */
	private static String row(ListView list, int position, int id)
	{
		return ((TextView)list.getChildAt(position).findViewById(id)).getText().toString();
	}

	/**
	 * platform is a spinner index, not a platform code.
	 */
	private void search(String gamertag, int platform)
	{
		((Spinner)dialog().findViewById(R.id.platformlist)).setSelection(platform);
		((EditText)dialog().findViewById(R.id.gamertag)).setText(gamertag);
		click(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
	}

	@Test
	public void aPlayerFoundBySearchIsFollowedAndListed() throws Exception
	{
		// The served handle is mixed case; the test expects the app to show and store it
		// lower-cased.
		writePlayers(player("KopKing7", "360", standing(10, 6, 2, 2, 1200), "[]"));
		Activity app = launch();
		// With nobody followed, the search dialog is already open after launch.
		Button search = dialog().getButton(DialogInterface.BUTTON_POSITIVE);
		EditText gamertag = (EditText)dialog().findViewById(R.id.gamertag);
		// The search button is enabled only while the gamertag field holds text.
		assertFalse(search.isEnabled());
		gamertag.setText("k");
		assertTrue(search.isEnabled());
		gamertag.setText("");
		assertFalse(search.isEnabled());

		search("KopKing7", 0);
		// A found player's screen opens and asks whether to follow him; confirming stores him.
		Activity playerScreen = next(app);
		assertTrue(playerScreen instanceof PlayerActivity);
		assertEquals("kopking7", shadowOf(dialog()).getTitle().toString());
		click(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
		assertTrue(ShadowToast.showedToast(app.getString(R.string.FollowingPlayer)));
		assertEquals("kopking7", PlayersOpenHelper.getInstance(app).getPlayers().get(0).handle);

		back(playerScreen, app);
		ListView list = (ListView)app.findViewById(R.id.playerlist);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals("kopking7", row(list, 0, R.id.player));
		assertEquals("1200", row(list, 0, R.id.points));
	}

	@Test
	public void anUnknownHandleIsNotFoundAndThePlatformIsRemembered() throws Exception
	{
		writePlayers(player("KopKing7", "360", standing(10, 6, 2, 2, 1200), "[]"));
		Activity app = launch();
		// Picks spinner index 1; the unknown handle gives a toast and starts no screen.
		search("nobody", 1);
		assertEquals(app.getString(R.string.PlayerNotFound), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(app).getNextStartedActivity());

		shadowOf(app).clickMenuItem(R.id.addplayer);
		// The reopened dialog still has index 1 selected.
		assertEquals("Playstation 3", ((Spinner)dialog().findViewById(R.id.platformlist)).getSelectedItem());
	}

	@Test
	public void refreshRanksByPointsWithTheDifferenceAndSurvivesARestart() throws Exception
	{
		writePlayers(player("kopking7", "360", standing(10, 6, 2, 2, 1200), "[]"),
				player("elclasico10", "PS3", standing(20, 10, 5, 5, 1500), "[]"));
		follow("kopking7", "360");
		follow("elclasico10", "PS3");
		Activity app = launch();
		ListView list = (ListView)app.findViewById(R.id.playerlist);
		// 1500 against 1200 puts elclasico10 first, at position 1.
		assertEquals("elclasico10", row(list, 0, R.id.player));
		assertEquals("1", row(list, 0, R.id.position));
		assertEquals("kopking7", row(list, 1, R.id.player));

		// After refresh kopking7 has 1560 and elclasico10 1480, so they swap; the differences are
		// 1560 - 1200 = +360 in green and 1480 - 1500 = -20 in red.
		writePlayers(player("kopking7", "360", standing(13, 9, 2, 2, 1560), "[]"),
				player("elclasico10", "PS3", standing(21, 10, 5, 6, 1480), "[]"));
		shadowOf(app).clickMenuItem(R.id.refreshall);
		idle();
		assertEquals("kopking7", row(list, 0, R.id.player));
		assertEquals("1560", row(list, 0, R.id.points));
		assertEquals("(+360)", row(list, 0, R.id.pointsdifference));
		assertEquals(Color.rgb(0, 150, 0), ((TextView)list.getChildAt(0).findViewById(R.id.pointsdifference)).getCurrentTextColor());
		assertEquals("(-20)", row(list, 1, R.id.pointsdifference));
		assertEquals(Color.rgb(150, 0, 0), ((TextView)list.getChildAt(1).findViewById(R.id.pointsdifference)).getCurrentTextColor());

		// With the services stopped the refresh fails with a toast.
		ea.stop();
		shadowOf(app).clickMenuItem(R.id.refreshall);
		idle();
		assertTrue(ShadowToast.showedToast(app.getString(R.string.DataUpdateFailed)));

		// The services are still stopped, so the relaunched list's 1560 and 1480 come from what
		// the app stored.
		restartApp();
		app = launch();
		list = (ListView)app.findViewById(R.id.playerlist);
		assertEquals("kopking7", row(list, 0, R.id.player));
		assertEquals("1560", row(list, 0, R.id.points));
		assertEquals("1480", row(list, 1, R.id.points));
	}

	@Test
	public void unfollowRemovesThePlayerFromListAndDatabase() throws Exception
	{
		writePlayers(player("kopking7", "360", standing(10, 6, 2, 2, 1200), "[]"));
		follow("kopking7", "360");
		Activity app = launch();
		ListView list = (ListView)app.findViewById(R.id.playerlist);

		// Unfollowing empties the list, shows the empty message and removes the stored player.
		longPress(list, 0, app.getString(R.string.UnfollowPlayer));
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, app.findViewById(R.id.noplayersfollowed).getVisibility());
		assertTrue(PlayersOpenHelper.getInstance(app).getPlayers().isEmpty());
	}

	@Test
	public void compareOffersTheOtherFollowedPlayers() throws Exception
	{
		// Points order the standings: elclasico10 1500, kopking7 1200, tom 900, so row 1 is
		// kopking7.
		writePlayers(player("kopking7", "360", standing(10, 6, 2, 2, 1200), "[]"),
				player("elclasico10", "PS3", standing(20, 10, 5, 5, 1500), "[]"),
				player("tom", "cem_ea_id", standing(5, 1, 1, 3, 900), "[]"));
		follow("kopking7", "360");
		follow("elclasico10", "PS3");
		follow("tom", "cem_ea_id");
		Activity app = launch();
		ListView list = (ListView)app.findViewById(R.id.playerlist);

		longPress(list, 1, app.getString(R.string.ComparePlayer));
		ListView players = (ListView)dialog().findViewById(R.id.players);
		// The dialog offers the two other followed players in standing order, so item 1 is tom.
		assertEquals(2, players.getAdapter().getCount());
		assertEquals("elclasico10", players.getAdapter().getItem(0));
		assertEquals("tom", players.getAdapter().getItem(1));
		shadowOf(players).performItemClick(1);

		Intent compare = shadowOf(app).getNextStartedActivity();
		assertEquals(ComparePlayersActivity.class.getName(), compare.getComponent().getClassName());
		assertEquals("kopking7", compare.getStringExtra("HOME_PLAYER"));
		assertEquals("360", compare.getStringExtra("HOME_PLAYER_PLATFORM"));
		// Avatar URLs are the ones player() builds from each handle.
		assertEquals("http://cdn.example/kopking7.png", compare.getStringExtra("HOME_PLAYER_AVATAR_URL"));
		assertEquals("tom", compare.getStringExtra("AWAY_PLAYER"));
		assertEquals("cem_ea_id", compare.getStringExtra("AWAY_PLAYER_PLATFORM"));
		assertEquals("http://cdn.example/tom.png", compare.getStringExtra("AWAY_PLAYER_AVATAR_URL"));
	}

	@Test
	public void aboutOpensTheAboutScreen() throws Exception
	{
		Activity app = launch();
		shadowOf(app).clickMenuItem(R.id.about);
		Activity about = next(app);
		assertTrue(about instanceof AboutActivity);
		// App name, a newline, the version label and the version name.
		assertEquals("FIFA 14 Tracker\nVersion 1.0", ((TextView)about.findViewById(R.id.abouttext)).getText().toString());
	}
}
