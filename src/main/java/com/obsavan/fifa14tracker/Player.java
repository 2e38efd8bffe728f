/*
 * A followed player's identity plus running match totals and the changes since the previous
 * refresh. updatePlayerWithNewStats folds new totals from a StatisticHelper into these fields. The
 * two factories rebuild only the identity fields, using the same keys the activities write.
 */
package com.obsavan.fifa14tracker;

import android.content.Intent;
import android.os.Bundle;

public class Player {
	public String avatarUrl;
	public String handle;
	public String platform;
	public int level;
	public int points;
	public int matchesWon;
	public int matchesDraw;
	public int matchesLost;
	public int matchesPlayed;
	public int winsSinceLastUpdate;
	public int lossesSinceLastUpdate;
	public int drawsSinceLastUpdate;
	public int matchesPlayedSinceLastUpdate;
	public int pointsDifference;
	public boolean notificationsEnabled;
	/**
	 * Excluded from Java serialization; PlayerActivity.stopBusyAnimation clears it when a fetch
	 * finishes.
	 */
	public transient boolean updating;
	
	@Override
	public String toString() {
		return handle;
	}

	/**
	 * Accepts new stats only when the played count grew, and otherwise returns false with every
	 * field untouched. For example, stored played 10 and won 6 with new played 13 and wins 8 give
	 * matchesPlayedSinceLastUpdate 3 and winsSinceLastUpdate 2.
	 */
	public boolean updatePlayerWithNewStats(StatisticHelper statsHelper) {
		boolean statsUpdated = false;
		int newMatchesPlayed = statsHelper.GetMatchesPlayed();
		if(newMatchesPlayed > matchesPlayed) {
			matchesPlayedSinceLastUpdate = newMatchesPlayed - matchesPlayed;
			winsSinceLastUpdate = statsHelper.GetWins() - matchesWon;
			drawsSinceLastUpdate = statsHelper.GetDraws() - matchesDraw;
			lossesSinceLastUpdate = statsHelper.GetLosses() - matchesLost;
			
			matchesPlayed = newMatchesPlayed;
			matchesWon = statsHelper.GetWins();
			matchesDraw = statsHelper.GetDraws();
			matchesLost = statsHelper.GetLosses();
			int newPoints = statsHelper.GetRankPoints();
			// Zero points means no earlier reading, so the first update leaves pointsDifference as
			// it was instead of reporting the whole total as a gain.
			if(points > 0)
			{
				pointsDifference = newPoints - points;
			}
			points = newPoints;
			statsUpdated = true;
		}
		
		return statsUpdated;
	}

	/**
	 * Clears the totals and level but not the since-last-update deltas.
	 */
	public void resetPoints() {
		matchesPlayed = 0;
		matchesWon = 0;
		matchesDraw = 0;
		matchesLost = 0;
		pointsDifference = 0;
		points = 0;
		level = 0;
	}

	/**
	 * Keys match the extras MatchesPageFragment puts on PlayerActivity intents; missing extras
	 * leave fields null.
	 */
	public static Player createFromIntent(Intent intent) {
		Player player = new Player();
		player.handle = intent.getStringExtra("PLAYER_NAME");
		player.platform = intent.getStringExtra("PLAYER_PLATFORM");
		player.avatarUrl = intent.getStringExtra("AVATAR_URL");
		return player;
	}

	public static Player createFromInstanceState(Bundle savedInstanceState) {
		Player player = new Player();
		player.handle = savedInstanceState.getString("PLAYER_NAME");
		player.platform = savedInstanceState.getString("PLAYER_PLATFORM");
		player.avatarUrl = savedInstanceState.getString("AVATAR_URL");
		return player;
	}
}
