/*
 * Opens a player's screen from the standings and checks its five pager pages, the match list's tap
 * and long-press actions, the menu and video loading. KOP is the main fixture: one player with
 * career stats, three matches and added season records. Some tests also serve elclasico10 so he
 * can be opened or followed. Pages are reached by moving the pager and looking the fragment up by
 * the tag its adapter gives it.
 */
package com.obsavan.fifa14tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.ads.AdView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PlayerScreenTest extends AppTestBase
{
	/**
	 * Matches: a 3-1 win with [1] against elclasico10 on [243], a 1-1 draw with Liverpool against
	 * [241], and a 0-2 loss with [9] against [99999]. The replace puts seasonWins 4, seasonTies 2
	 * and seasonLosses 1 ahead of the projectedPts item that player() always writes.
	 */
	private static final String KOP = player("kopking7", "360", stats("gamesPlayed", 20, "wins", 10, "ties", 5, "losses", 5,
			"rankingPoints", 1500, "skill", 78, "seasons", 12, "curDivision", 3, "averageGoalsPerGame", "2.1"),
			"[" + match("kopking7", "[1]", 3, "elclasico10", "[243]", 1) + "," + match("kopking7", "Liverpool", 1, "rival", "[241]", 1)
					+ "," + match("kopking7", "[9]", 0, "tom", "[99999]", 2) + "]").replace("\"season\":[",
			"\"season\":[{\"name\":\"seasonWins\",\"label\":\"SdbSeasonWins\",\"value\":\"4\"},"
			+ "{\"name\":\"seasonTies\",\"label\":\"SdbSeasonTies\",\"value\":\"2\"},{\"name\":\"seasonLosses\",\"label\":\"SdbSeasonLosses\",\"value\":\"1\"},");

	/** Follows the players, starts the app and taps the first standing. */
	private Activity openPlayer(String... followed) throws Exception
	{
		// Each handle is stored with platform 360 before the app starts.
		for (String handle : followed)
			follow(handle, "360");
		Activity app = launch();
		// Row 0 is the top of the standings; with one player followed it is him.
		shadowOf((ListView)app.findViewById(R.id.playerlist)).performItemClick(0);
		return next(app);
	}

	private static View page(Activity screen, int index)
	{
		((ViewPager)screen.findViewById(R.id.panelpager)).setCurrentItem(index);
		// Idling lets the pager create the page's fragment before it is looked up.
		idle();
		// FragmentPagerAdapter tags each fragment "android:switcher:<pager id>:<position>"; a page
		// not yet created gives null here.
		Fragment page = ((FragmentActivity)screen).getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.panelpager + ":" + index);
		return page.getView();
	}

	private static String text(View view, int id)
	{
		return ((TextView)view.findViewById(id)).getText().toString();
	}

	@Test
	public void theMatchesPageResolvesTeamsFromTheTeamsResource() throws Exception
	{
		writePlayers(KOP);
		ListView matches = (ListView)page(openPlayer("kopking7"), 1).findViewById(R.id.matchlist);
		View row = matches.getChildAt(0);

		assertEquals("Arsenal", text(row, R.id.hometeam));
		assertEquals("Real Madrid", text(row, R.id.awayteam));
		assertEquals(4.5f, ((RatingBar)row.findViewById(R.id.homerating)).getRating(), 0);
		assertEquals(5f, ((RatingBar)row.findViewById(R.id.awayrating)).getRating(), 0);
		assertEquals("OVR 80", text(row, R.id.hometeamoverall));
		assertEquals("OVR 86", text(row, R.id.awayteamoverall));
		assertEquals("kopking7", text(row, R.id.homeplayer));
		assertEquals("elclasico10", text(row, R.id.awayplayer));
		assertEquals("3", text(row, R.id.homescore));
		assertEquals("1", text(row, R.id.awayscore));

		// The second match names its team instead of giving a bracketed value; the test expects
		// the teams resource to supply its id 9, and [241] to resolve to a team with overall 86.
		Match byName = (Match)matches.getItemAtPosition(1);
		assertEquals("Liverpool", byName.selfTeam.teamName);
		assertEquals(9, byName.selfTeam.teamId);
		assertEquals("FC Barcelona", byName.opponentTeam.teamName);
		assertEquals(86, byName.opponentTeam.overallRating);
		// [99999] is not in the teams resource, so the name falls back to "Unknown team" with
		// overall 0.
		Match unknown = (Match)matches.getItemAtPosition(2);
		assertEquals("Unknown team", unknown.opponentTeam.teamName);
		assertEquals(0, unknown.opponentTeam.overallRating);
	}

	@Test
	public void thePagerHoldsPlayerStatsVideosAndAppWallPages() throws Exception
	{
		writePlayers(KOP);
		Activity screen = openPlayer("kopking7");
		// Player info, matches, stats, videos and app wall, by index 0 to 4.
		assertEquals(5, ((ViewPager)screen.findViewById(R.id.panelpager)).getAdapter().getCount());
		View page = page(screen, 0);
		assertEquals("kopking7", text(page, R.id.playerinfoname));
		assertEquals("78", text(page, R.id.playerinfoskilllevel));
		assertEquals("12", text(page, R.id.playerinfoseason));
		assertEquals("20", text(page, R.id.playerinfoplayedmatches));
		// 10 wins in 20 games is 50 %, formatted as the test formats it in the default locale, so
		// the check holds under any locale.
		assertEquals(String.format("%.2f", 50.0f), text(page, R.id.playerinfowinpercentage));
		assertEquals("1500", text(page, R.id.playerinfopoints));
		assertEquals("3", text(page, R.id.playerinfodivision));
		assertEquals("4 / 2 / 1", text(page, R.id.seasonrecord));
		// From the projectedPts item that player() writes into every season.
		assertEquals("12", text(page, R.id.projectedpoints));
		ViewGroup form = (ViewGroup)page.findViewById(R.id.playerinfoform);
		// One icon per match in list order: the 3-1 win, the 1-1 draw, the 0-2 loss.
		int[] icons = { R.drawable.matchwin, R.drawable.matchdraw, R.drawable.matchloss };
		assertEquals(3, form.getChildCount());
		for (int i = 0; i < icons.length; i++)
			assertEquals(icons[i], shadowOf(((ImageView)form.getChildAt(i)).getDrawable()).getCreatedFromResId());

		// The stats list starts with the career stats and ends with the season items, so
		// projectedPts is last and seasonLosses, added just before it, second last.
		ListView stats = (ListView)page(screen, 2).findViewById(R.id.statslist);
		assertEquals("gamesPlayed", ((StatisticItem)stats.getItemAtPosition(0)).name);
		assertEquals(screen.getString(R.string.statsGamesPlayed), text(stats.getChildAt(0), R.id.label));
		assertEquals("20", text(stats.getChildAt(0), R.id.value));
		assertEquals(screen.getString(R.string.ProjectedPoints), ((StatisticItem)stats.getItemAtPosition(stats.getCount() - 1)).getLabel());
		assertEquals("seasonLosses", ((StatisticItem)stats.getItemAtPosition(stats.getCount() - 2)).name);

		// The videos page opens showing its load button.
		assertEquals(View.VISIBLE, page(screen, 3).findViewById(R.id.loadvideos).getVisibility());
		// The test expects the app wall's ad view as the first child of the page view's first
		// child.
		ViewGroup appWall = (ViewGroup)((ViewGroup)page(screen, 4)).getChildAt(0);
		assertTrue(appWall.getChildAt(0) instanceof AdView);
	}

	@Test
	public void aMatchOpensTheOpponentOrComparesWithHim() throws Exception
	{
		writePlayers(KOP);
		Activity screen = openPlayer("kopking7");
		ListView matches = (ListView)page(screen, 1).findViewById(R.id.matchlist);

		// A tap opens the opponent of row 0, elclasico10, with the platform of the shown player.
		shadowOf(matches).performItemClick(0);
		Intent opponent = shadowOf(screen).getNextStartedActivity();
		assertEquals(PlayerActivity.class.getName(), opponent.getComponent().getClassName());
		assertEquals("elclasico10", opponent.getStringExtra("PLAYER_NAME"));
		assertEquals("360", opponent.getStringExtra("PLAYER_PLATFORM"));

		// The long-press entry ends with the shown player's handle; he becomes home and the
		// opponent away.
		longPress(matches, 0, screen.getString(R.string.MatchCompareWith) + " kopking7");
		Intent compare = shadowOf(screen).getNextStartedActivity();
		assertEquals(ComparePlayersActivity.class.getName(), compare.getComponent().getClassName());
		assertEquals("kopking7", compare.getStringExtra("HOME_PLAYER"));
		assertEquals("elclasico10", compare.getStringExtra("AWAY_PLAYER"));
		assertEquals("360", compare.getStringExtra("AWAY_PLAYER_PLATFORM"));
	}

	@Test
	public void theMenuRefreshesFollowsComparesAndCloses() throws Exception
	{
		// Two players are served and followed, so the compare dialog has someone to offer.
		writePlayers(KOP, player("elclasico10", "360", standing(5, 1, 1, 3, 900), "[]"));
		Activity screen = openPlayer("kopking7", "elclasico10");
		View page = page(screen, 0);

		// Only the quoted "1500" and "20", the points and games played, change, and from now on
		// only KOP is served.
		writePlayers(KOP.replace("\"1500\"", "\"1600\"").replace("\"20\"", "\"21\""));
		shadowOf(screen).clickMenuItem(R.id.refreshall);
		idle();
		// The page view taken before the refresh shows the new points, so it is updated in place.
		assertEquals("1600", text(page, R.id.playerinfopoints));

		// kopking7 is already followed, so following again only shows a toast.
		shadowOf(screen).clickMenuItem(R.id.followplayer);
		assertEquals(screen.getString(R.string.AlreadyFollowed), ShadowToast.getTextOfLatestToast());

		shadowOf(screen).clickMenuItem(R.id.compareplayer);
		ListView players = (ListView)dialog().findViewById(R.id.players);
		// Two players are followed and one is shown, so the dialog offers just the other.
		assertEquals(1, players.getAdapter().getCount());
		shadowOf(players).performItemClick(0);
		Intent compare = shadowOf(screen).getNextStartedActivity();
		assertEquals("kopking7", compare.getStringExtra("HOME_PLAYER"));
		assertEquals("elclasico10", compare.getStringExtra("AWAY_PLAYER"));

		shadowOf(screen).clickMenuItem(android.R.id.home);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void followingAnOpenedOpponentStoresHim() throws Exception
	{
		writePlayers(KOP, player("elclasico10", "360", standing(5, 1, 1, 3, 900), "[]"));
		// Only kopking7 is followed; elclasico10 is opened from the match list.
		Activity screen = openPlayer("kopking7");
		shadowOf((ListView)page(screen, 1).findViewById(R.id.matchlist)).performItemClick(0);
		Activity opponent = next(screen);

		shadowOf(opponent).clickMenuItem(R.id.followplayer);
		assertEquals(opponent.getString(R.string.FollowingPlayer), ShadowToast.getTextOfLatestToast());
		// Following him adds a second stored player.
		assertEquals(2, PlayersOpenHelper.getInstance(opponent).getPlayers().size());
	}

	/**
	 * Replaces the closing brace of a player object, adding a videos array with one entry.
	 */
	private static final String VIDEOS = ",\"videos\":[{\"title\":\"Last minute winner\",\"page\":\"en/video/101\",\"file\":\"http://videos.example/101.flv\"}]}";

	/** Opens the player's videos page and taps Load videos. */
	private View videosPage(String player) throws Exception
	{
		writePlayers(player);
		View page = page(openPlayer("kopking7"), 3);
		click(page.findViewById(R.id.loadvideos));
		return page;
	}

	@Test
	public void aVideoIsResolvedAndHandedToTheVideoPlayer() throws Exception
	{
		// KOP without its last character, its closing brace, followed by VIDEOS.
		View page = videosPage(KOP.substring(0, KOP.length() - 1) + VIDEOS);
		Activity screen = (Activity)page.getContext();
		ListView videos = (ListView)page.findViewById(R.id.videolist);
		assertEquals("Last minute winner", text(videos.getChildAt(0), R.id.link));

		// With this video player package installed, the tap hands the video to a view intent
		// rather than showing the dialog of the next test.
		install("me.abitno.vplayer.t");
		shadowOf(videos).performItemClick(0);
		idle();
		Intent play = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("http://videos.example/101.flv", play.getDataString());
		// The intent carries the entry's file URL with the type video/flv.
		assertEquals("video/flv", play.getType());
	}

	@Test
	public void withoutAVideoPlayerTheMarketIsOffered() throws Exception
	{
		View page = videosPage(KOP.substring(0, KOP.length() - 1) + VIDEOS);
		Activity screen = (Activity)page.getContext();
		shadowOf((ListView)page.findViewById(R.id.videolist)).performItemClick(0);
		// Without that package a dialog appears; its positive button opens the market URI for the
		// package.
		assertEquals(screen.getString(R.string.NoCompatibleVideoPlayer), shadowOf(dialog()).getTitle().toString());
		click(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
		assertEquals("market://details?id=me.abitno.vplayer.t", shadowOf(screen).getNextStartedActivity().getDataString());
	}

	@Test
	public void videosLoadedForAnOpponentLeaveAnEarlierVideosPageAlone() throws Exception
	{
		writePlayers(KOP, player("elclasico10", "360", standing(5, 1, 1, 3, 900), "[]"));
		Activity screen = openPlayer("kopking7");
		// Creates the first screen's videos page before the opponent's screen exists.
		page(screen, 3);
		((ViewPager)screen.findViewById(R.id.panelpager)).setCurrentItem(0, false);
		// Back on page 1, tapping row 0 opens elclasico10, who is served without videos.
		shadowOf((ListView)page(screen, 1).findViewById(R.id.matchlist)).performItemClick(0);
		View opponentVideos = page(next(screen), 3);
		click(opponentVideos.findViewById(R.id.loadvideos));
		// The opponent's page must show his own empty result, even though the first screen's
		// videos page exists too.
		assertEquals(View.VISIBLE, opponentVideos.findViewById(R.id.novideos).getVisibility());
	}

	@Test
	public void aPlayerWithoutVideosSaysSo() throws Exception
	{
		// KOP has no videos field.
		View page = videosPage(KOP);
		assertEquals(View.VISIBLE, page.findViewById(R.id.novideos).getVisibility());
		assertEquals(page.getContext().getString(R.string.NoVideos), text(page, R.id.novideos));
	}
}
