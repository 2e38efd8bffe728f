/*
 * Wraps a player's raw statistic items, puts four computed items (average points per game and win,
 * draw and loss percentages) in front of them, and reads named values back as numbers. Every
 * getter goes through FindItem, a case-insensitive linear search over the combined array, then
 * GetIntValue or GetFloatValue, which turn a missing or unparseable value into 0. The two tag
 * methods at the end compare those numbers with fixed thresholds to build label lists.
 */
package com.obsavan.fifa14tracker;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StatisticHelper
{
	private StatisticItem[] _stats;
	/**
	 * Shared formatter with at most two fraction digits, e.g. 1.8333 becomes "1.83" and 50.0
	 * becomes "50".
	 */
	private static DecimalFormat _floatFormatter = new DecimalFormat("#.##");
	
	public StatisticItem[] getStats()
	{
		return _stats;
	}
	
	/**
	 * A null array leaves _stats null, so every lookup finds nothing and every numeric getter
	 * returns 0.
	 */
	public StatisticHelper(StatisticItem[] stats)
	{
		if (stats != null)
		{
			// _stats must hold the raw items before generateSpecialStatsItems runs, because the
			// computed values read wins, ties, losses and gamesPlayed through FindItem; the array
			// is then replaced by one with the computed items first.
			_stats = stats;
			
			ArrayList<StatisticItem> allStats = new ArrayList<StatisticItem>(generateSpecialStatsItems());
			allStats.addAll(Arrays.asList(stats));
			_stats = allStats.toArray(new StatisticItem[0]);
		}
	}

	private List<StatisticItem> generateSpecialStatsItems()
	{
		List<StatisticItem> items = new ArrayList<StatisticItem>();
		
		// The comma is swapped because DecimalFormat uses the default locale's decimal separator,
		// so the stored strings always use a dot.
		items.add(new StatisticItem("avgPoints", "Average Points per Game", _floatFormatter.format(getAveragePoints()).replace(',', '.')));
		items.add(new StatisticItem("winPercent", "Win Percentage", _floatFormatter.format(getWinPercent()).replace(',', '.')));
		items.add(new StatisticItem("drawPercent", "Draw Percentage", _floatFormatter.format(getDrawPercent()).replace(',', '.')));
		items.add(new StatisticItem("lossPercent", "Loss Percentage", _floatFormatter.format(getLossPercent()).replace(',', '.')));
				
		return items;
	}
	
	// Helper accessors
	public int GetTotalPoints()
	{
		return GetIntValue("overallSkillPoints"); 
	}
	
	public float getWinPercent()
	{
		// With 10 wins in 20 games this gives 50.0; with gamesPlayed 0 or missing, float division
		// yields NaN or infinity rather than throwing.
		return GetWins() * 100.0f / GetMatchesPlayed();
	}
	
	public float getLossPercent()
	{
		return GetLosses() * 100.0f / GetMatchesPlayed();
	}
	
	public float getDrawPercent()
	{
		return GetDraws() * 100.0f / GetMatchesPlayed();
	}
	
	public float getAveragePoints()
	{
		// Three points per win and one per draw: 10 wins and 5 draws over 20 games give 35 / 20 =
		// 1.75; the cast keeps the fraction.
		return (GetWins() * 3 + GetDraws() * 1) / (float) GetMatchesPlayed();
	}
	
	public int GetMatchesPlayed()
	{
		return GetIntValue("gamesPlayed");
	}
	
	public int GetWins()
	{
		return GetIntValue("wins");
	}
	
	public int GetDraws()
	{
		return GetIntValue("ties");
	}
	
	public int GetLosses()
	{
		return GetIntValue("losses");
	}
	
	public int GetDnfPercent()
	{
		return GetIntValue("dnfPercent"); 
	}
	
	public int GetStreak()
	{
		return GetIntValue("streak"); 
	}
	
	public int GetRankPoints()
	{
		return GetIntValue("rankingPoints");
	}
	
	public int GetSkillLevel()
	{
		return GetIntValue("skill");
	}
	
	public int GetCurrentSeason()
	{
		return GetIntValue("seasons");
	}
	
	public int GetCurrentDivision()
	{
		return GetIntValue("curDivision");
	}
	
	public int GetBestDivision()
	{
		return GetIntValue("maxDivision");
	}
	
	public int GetTotalTitlesWon()
	{
		return GetIntValue("titlesWon");
	}
	
	public float GetAvgGoals()
	{
		return GetFloatValue("averageGoalsPerGame");
	}
	
	public float GetShotssPerGoal()
	{
		return GetAvgShotsFor() / GetAvgGoals(); 
	}
	
	public float GetAvgPosession()
	{
		return GetFloatValue("averagePossession");
	}
	
	public float GetAvgShotsFor()
	{
		return GetFloatValue("averageShotsFor");
	}
	
	public float GetAvgShotsAgainst()
	{
		return GetFloatValue("averageShotsAgainst");
	}
	
	public int GetTackleSuccess()
	{
		return GetIntValue("tackleSuccessRate");
	}
	
	public int GetPassSuccess()
	{
		return GetIntValue("passSuccessRate");
	}
	
	public float GetAvgFouls()
	{
		return GetFloatValue("averageFoulsPerGame");
	}
	
	public float GetAvgBookings()
	{
		return GetFloatValue("averagebookingsPerGame"); 
	}
	
	public float GetAvgCorners()
	{
		return GetFloatValue("averagecornersPerGame"); 
	}
	
	public float GetAvgOffsides()
	{
		return GetFloatValue("averageoffsidesPerGame"); 
	}
	
	public int GetProjectedPoints()
	{
		return GetIntValue("projectedPts");
	}
	
	public String GetSeasonRecord()
	{
		// Joins the three season counts, e.g. "5 / 2 / 3"; a missing count shows as 0.
		return new StringBuilder()
				.append(GetIntValue("seasonWins"))
				.append(" / ")
				.append(GetIntValue("seasonTies"))
				.append(" / ")
				.append(GetIntValue("seasonLosses")).toString();
	}
	
	/**
	 * A missing item and a value that is not a plain integer, such as "12.5", both give 0, so
	 * callers cannot tell absent from zero.
	 */
	private int GetIntValue(String name)
	{
		int i = 0;
		StatisticItem item = FindItem(name);
		if (item != null)
		{
			try
			{
				i = Integer.parseInt(item.value);
			}
			catch (NumberFormatException exc) {}
		}
		return i;
	}
	
	private float GetFloatValue(String name)
	{
		float f = 0.0f;
		StatisticItem item = FindItem(name);
		if (item != null)
		{
			try
			{
				f = Float.parseFloat(item.value);
			}
			catch (NumberFormatException exc) {}
		}
		return f;
	}
	
	/**
	 * Returns the first match ignoring case, so the computed items at the front win over a raw
	 * item with the same name.
	 */
	public StatisticItem FindItem(String name)
	{
		if (_stats == null || _stats.length == 0)
		{
			return null;
		}
		
		for (StatisticItem item : _stats)
		{
			if (item.name.equalsIgnoreCase(name))
			{
				return item;
			}
		}
		
		return null;
	}
	
	// The calculated tags
	public List<String> getWeaknesses()
	{
		ArrayList<String> weaknesses = new ArrayList<String>();
		
		// Each check is independent, so zero to nine tags are added in this fixed order. Since
		// missing values read as 0, an empty array yields "Unable to score", "Ball scared", "Shy
		// shooter", "Tackle erratic" and "Hit and hope".
		if (GetDnfPercent() >= 23) weaknesses.add("Quitter");
		if (GetAvgOffsides() >= 0.84) weaknesses.add("Eternal offside");
		if (GetAvgGoals() <= 1.68) weaknesses.add("Unable to score");
		if (GetAvgPosession() <= 48.45) weaknesses.add("Ball scared");
		if (GetAvgShotsFor() <= 7.27) weaknesses.add("Shy shooter");
		if (GetAvgShotsAgainst() >= 8.84) weaknesses.add("Open door");
		if (GetTackleSuccess() <= 35) weaknesses.add("Tackle erratic");
		if (GetPassSuccess() <= 76) weaknesses.add("Hit and hope");
		if (GetAvgFouls() >= 1.57) weaknesses.add("Dirty Beast");
		
		
		return weaknesses;
	}
	
	public List<String> getStrengths()
	{
		ArrayList<String> strengths = new ArrayList<String>();
		
		// These thresholds leave a middle band with no tag: dnfPercent 15 is neither <= 9 here nor
		// >= 23 above. With all values 0 this adds "Stayer", "Staying onside", "Tight ship" and
		// "Mr fair play".
		if (GetDnfPercent() <= 9) strengths.add("Stayer");
		if (GetAvgOffsides() <= 0.62) strengths.add("Staying onside");
		if (GetAvgGoals() >= 2.16) strengths.add("Virtuosity as striker");
		if (GetAvgPosession() >= 51.81) strengths.add("Ball hugger");
		if (GetAvgShotsFor() >= 9.09) strengths.add("Shooting machine");
		if (GetAvgShotsAgainst() <= 7.2) strengths.add("Tight ship");
		if (GetTackleSuccess() >= 53) strengths.add("Tackle maestro");
		if (GetPassSuccess() >= 81) strengths.add("Passmaster");
		if (GetAvgFouls() <= 1.04) strengths.add("Mr fair play");
		
		return strengths;
	}
}
