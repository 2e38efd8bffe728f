/*
 * Maps statistic names to display titles read from string resources, so list rows can show
 * translated labels. A single lazily created instance builds the whole map once, reading each
 * title from ApplicationContext.getContext(); that context must already be available at the first
 * getInstance call. StatisticItem.getLabel asks getLocalizedTitle for its name and uses its own
 * label when the answer is null. Titles are fixed in the language active when the map was built
 * and are kept in the static instance afterwards.
 */
package com.obsavan.fifa14tracker;

import android.content.Context;

import java.util.HashMap;

public class StatsLocalizer
{
	private static StatsLocalizer _instance = null;
	
	public static StatsLocalizer getInstance()
	{
		// Created on first use and reused for every later call; the constructor does all resource
		// reads, so the first call is the costly one.
		if (_instance == null) _instance = new StatsLocalizer();
		return _instance;
	}
	
	/**
	 * Keys must equal StatisticItem.name exactly, including case, because HashMap lookup is
	 * case-sensitive, unlike FindItem; for example "averagebookingsPerGame" has a lowercase b.
	 */
	private HashMap<String, String> _localizedStatsTitles;
	private StatsLocalizer()
	{
		Context context = ApplicationContext.getContext();
		
		_localizedStatsTitles = new HashMap<String, String>();
		// These keys cover the raw per-game and overall statistics.
		_localizedStatsTitles.put("dnfPercent", context.getString(R.string.statsDnfPercent));
		_localizedStatsTitles.put("wins", context.getString(R.string.statsWins));
		_localizedStatsTitles.put("ties", context.getString(R.string.statsTies));
		_localizedStatsTitles.put("losses", context.getString(R.string.statsLosses));
		_localizedStatsTitles.put("gamesPlayed", context.getString(R.string.statsGamesPlayed));
		_localizedStatsTitles.put("streak", context.getString(R.string.statsStreak));
		_localizedStatsTitles.put("averageGoalsPerGame", context.getString(R.string.statsAverageGoalsPerGame));
		_localizedStatsTitles.put("averagePossession", context.getString(R.string.statsAveragePossession));
		_localizedStatsTitles.put("averageShotsFor", context.getString(R.string.statsAverageShotsFor));
		_localizedStatsTitles.put("averageShotsAgainst", context.getString(R.string.statsAverageShotsAgainst));
		_localizedStatsTitles.put("tackleSuccessRate", context.getString(R.string.statsTackleSuccessRate));
		_localizedStatsTitles.put("passSuccessRate", context.getString(R.string.statsPassSuccessRate));
		_localizedStatsTitles.put("averageFoulsPerGame", context.getString(R.string.statsAverageFoulsPerGame));
		_localizedStatsTitles.put("averagebookingsPerGame", context.getString(R.string.statsAverageBookingsPerGame));
		_localizedStatsTitles.put("averagecornersPerGame", context.getString(R.string.statsAverageCornersPerGame));
		_localizedStatsTitles.put("averageoffsidesPerGame", context.getString(R.string.statsAverageOffsidesPerGame));
		// These four keys are the names given to the computed items StatisticHelper puts in front
		// of the raw ones.
		_localizedStatsTitles.put("avgPoints", context.getString(R.string.statsAveragePoints));
		_localizedStatsTitles.put("winPercent", context.getString(R.string.statsWinPercent));
		_localizedStatsTitles.put("drawPercent", context.getString(R.string.statsDrawPercent));
		_localizedStatsTitles.put("lossPercent", context.getString(R.string.statsLossPercent));
		// Form and season keys follow; "goalsfor" and "goalsAgainst" are separate keys from
		// "goalsagainst" because case differs.
		_localizedStatsTitles.put("formwins", context.getString(R.string.statsFormWins));
		_localizedStatsTitles.put("formdraws", context.getString(R.string.statsFormDraws));
		_localizedStatsTitles.put("formlosses", context.getString(R.string.statsFormLosses));
		_localizedStatsTitles.put("points", context.getString(R.string.statsFormPoints));
		_localizedStatsTitles.put("goalsfor", context.getString(R.string.statsFormGoalsFor));
		_localizedStatsTitles.put("goalsagainst", context.getString(R.string.statsFormGoalsAgainst));
		_localizedStatsTitles.put("seasons", context.getString(R.string.CurrentSeason));
		_localizedStatsTitles.put("titlesWon", context.getString(R.string.titlesWon));
		_localizedStatsTitles.put("leaguesWon", context.getString(R.string.leaguesWon));
		_localizedStatsTitles.put("divsWon1", context.getString(R.string.divsWon1));
		_localizedStatsTitles.put("divsWon2", context.getString(R.string.divsWon2));
		_localizedStatsTitles.put("divsWon3", context.getString(R.string.divsWon3));
		_localizedStatsTitles.put("cupsWon1", context.getString(R.string.cupsWon1));
		_localizedStatsTitles.put("cupsWon2", context.getString(R.string.cupsWon2));
		_localizedStatsTitles.put("cupsWon3", context.getString(R.string.cupsWon3));
		_localizedStatsTitles.put("cupsWon4", context.getString(R.string.cupsWon4));
		_localizedStatsTitles.put("holds", context.getString(R.string.divisionsHeld));
		_localizedStatsTitles.put("promotions", context.getString(R.string.promotions));
		_localizedStatsTitles.put("relegations", context.getString(R.string.relegations));
		_localizedStatsTitles.put("rankingPoints", context.getString(R.string.rankingPoints));
		_localizedStatsTitles.put("curDivision", context.getString(R.string.curDivision));
		_localizedStatsTitles.put("maxDivision", context.getString(R.string.maxDivision));
		_localizedStatsTitles.put("seasonWins", context.getString(R.string.seasonWins));
		_localizedStatsTitles.put("seasonTies", context.getString(R.string.seasonTies));
		_localizedStatsTitles.put("seasonLosses", context.getString(R.string.seasonLosses));
		_localizedStatsTitles.put("goals", context.getString(R.string.seasonGoals));
		_localizedStatsTitles.put("goalsAgainst", context.getString(R.string.seasonGoalsAgainst));
		_localizedStatsTitles.put("skill", context.getString(R.string.skillLevel));
		_localizedStatsTitles.put("projectedPts", context.getString(R.string.ProjectedPoints));
		
	}
	
	/**
	 * Returns null for any name not in the map, which tells the caller to use its fallback label.
	 */
	public String getLocalizedTitle(String statName)
	{
		return _localizedStatsTitles.containsKey(statName) ? _localizedStatsTitles.get(statName) : null;
	}
}
