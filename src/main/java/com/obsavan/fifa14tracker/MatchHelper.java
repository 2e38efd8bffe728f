/*
 * Summarizes a player's recent matches. The constructor tallies wins, draws, losses, points and
 * goals once. The other methods derive a most-used team, average points, a row of result icons and
 * six form statistics from the same array. The result icons are cached in static weak references
 * shared by all instances. Apart from the constructor, GetPreferredTeam and GenerateTrendView, the
 * methods read the array without a null check.
 */
package com.obsavan.fifa14tracker;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MatchHelper
{
	/**
	 * These totals are set only by the constructor, and they all stay 0 for a null array.
	 */
	public int _wins = 0;
	public int _draws = 0;
	public int _losses = 0;
	public int _points = 0;
	public int _goalsFor = 0;
	public int _goalsAgainst = 0;
	public int _goalsPositive = 0;
	
	private Match[] _matches;
	private Activity _activity;
	private static WeakReference<Drawable> _drawIcon;
	private static WeakReference<Drawable> _lossIcon;
	private static WeakReference<Drawable> _winIcon;
	
	public MatchHelper(Match[] matches, Activity activity)
	{
		_matches = matches;
		_activity = activity;
		
		// For example, a 2-1 win, a 0-0 draw and a 1-3 loss give 1 win, 1 draw, 1 loss, 4 points,
		// 3 goals for, 4 against and a difference of -1.
		if (_matches != null)
		{
			for (int i = 0; i < _matches.length; i++)
			{
				Match current = _matches[i];
				
				if (current.isWin())
				{
					_wins++;
					_points = _points + 3;
				}
				
				if (current.isDraw())
				{
					_draws++;
					_points++;
				}
				
				if (current.isLoss())
					_losses++;
				
				_goalsFor +=  current.selfTeam.score;
				_goalsAgainst +=  current.opponentTeam.score;
			}
			_goalsPositive = _goalsFor - _goalsAgainst;
		}
	}
	
	
	/**
	 * Each self team name is counted on the first Team object seen with it, by adding to that
	 * object's matchesUsedCount, so the teams inside the matches are changed. Only a strictly
	 * greater count replaces the current choice, so on a tie the team the HashMap iterates first
	 * is kept.
	 */
	public Team GetPreferredTeam()
	{
		if (_matches != null)
		{
			HashMap<String, Team> teamCountMap = new HashMap<String, Team>();
			
			for (Match currentMatch : _matches)
			{
				if (!teamCountMap.containsKey(currentMatch.selfTeam.teamName))
					teamCountMap.put(currentMatch.selfTeam.teamName, currentMatch.selfTeam);
				
				Team team = teamCountMap.get(currentMatch.selfTeam.teamName);
				team.matchesUsedCount = team.matchesUsedCount + 1;
			}
			
			Iterator<Map.Entry<String, Team>> it = teamCountMap.entrySet().iterator();
			
			Team mostUsedTeam = null;
			
			while (it.hasNext())
			{
				Map.Entry<String, Team> entry = it.next();
				
				if (mostUsedTeam == null || entry.getValue().matchesUsedCount > mostUsedTeam.matchesUsedCount)
				{
					mostUsedTeam = entry.getValue();
				}
			}
			
			return mostUsedTeam;
		}
		
		return null;
	}

	public float getAveragePoints()
	{
		int wins = 0;
		int draws = 0;
		
		wins = getWins()*3;
		draws = getDraws()*1;
		
		// Recounts instead of using the constructor totals; 2 wins and 1 draw in 5 matches give
		// 7/5 = 1.4, and an empty array gives 0/0, which is NaN.
		return (float) (wins + draws)  / (float) _matches.length;
	}
	
	public int getDraws()
	{
		int draws = 0;
		
		for (int i = 0; i < _matches.length; i++)
		{
			Match current = _matches[i];
			
			if (current.isDraw())
				draws = draws + 1;
		} 
		
		return draws;
	}
	
	public int getWins()
	{
		int wins = 0;
		
		for (int i = 0; i < _matches.length; i++)
		{
			Match current = _matches[i];
			
			if (current.isWin())
				wins = wins + 1;
		} 
		
		return wins;
	}
	
	public int getLosses()
	{
		int losses = 0;
		
		for (int i = 0; i < _matches.length; i++)
		{
			Match current = _matches[i];
			
			if (current.isLoss())
				losses = losses + 1;
		} 
		
		return losses;
	}
	
	public void GenerateTrendView(LinearLayout layout)
	{
		layout.removeAllViews();
		
		// Only a null array shows this text; an empty array leaves the layout empty.
		if (_matches == null)
		{
			TextView textView = new TextView(_activity);
			textView.setText("No recent matches");
			textView.setTextSize(18);
			layout.addView(textView);
		}
		else
		{	
			for (int i = 0; i < _matches.length; i++)
			{
				Match current = _matches[i];
				
				ImageView iv = new ImageView(_activity);
				iv.setScaleType(ScaleType.FIT_XY);
				
				if (current.isWin())
					iv.setImageDrawable(getWinIcon());
				else if (current.isLoss())
					iv.setImageDrawable(getLossIcon());
				else
					iv.setImageDrawable(getDrawIcon());
				
				// to do: determine a better method of setting icon size
				int size = _activity.getWindowManager().getDefaultDisplay().getWidth()/11;
				// Each icon is a square one eleventh of the display width, for example 100 pixels
				// on a 1100 pixel wide display.
				layout.addView(iv, size, size);
			}
		}
	}
	
	private Drawable getWinIcon()
	{
		// The garbage collector may have cleared the static reference, so a null get() reloads the
		// drawable from resources.
		if (_winIcon == null || _winIcon.get() == null)
		{
			_winIcon = new WeakReference<Drawable>(_activity.getResources().getDrawable(R.drawable.matchwin));
		}
		
		return _winIcon.get();
	}
	
	private Drawable getDrawIcon()
	{
		if (_drawIcon == null || _drawIcon.get() == null)
		{
			_drawIcon = new WeakReference<Drawable>(_activity.getResources().getDrawable(R.drawable.matchdraw));
		}
		return _drawIcon.get();
	}
	
	private Drawable getLossIcon()
	{
		if (_lossIcon == null || _lossIcon.get() == null)
		{
			_lossIcon = new WeakReference<Drawable>(_activity.getResources().getDrawable(R.drawable.matchloss));
		}
		
		return _lossIcon.get();
	}
	
	/**
	 * Returns six items in a fixed order: wins, draws, losses, average points, goals for and goals
	 * against. The goal values come from the constructor totals.
	 */
	public StatisticItem[] generateStats()
	{
		StatisticItem[] stats = new StatisticItem[6];
		
		StatisticItem si = new StatisticItem();
		si.label = "Wins";
		si.name = "formwins"; 
		si.value = String.valueOf(getWins());
		
		stats[0] = si;
		
		si = new StatisticItem();
		si.label = "Draws";
		si.name = "formdraws"; 
		si.value = String.valueOf(getDraws());
		
		stats[1] = si;
		
		si = new StatisticItem();
		si.label = "Losses";
		si.name = "formlosses"; 
		si.value = String.valueOf(getLosses());
			
		stats[2] = si;
		
		si = new StatisticItem();
		si.label = "Average Points";
		si.name = "points"; 
		si.value = String.valueOf(getAveragePoints());
			
		stats[3] = si;
		
		si = new StatisticItem();
		si.label = "Goals For";
		si.name = "goalsfor"; 
		si.value = String.valueOf(_goalsFor);
			
		stats[4] = si;
		
		
		si = new StatisticItem();
		si.label = "Goals Against";
		si.name = "goalsagainst"; 
		si.value = String.valueOf(_goalsAgainst);
			
		stats[5] = si;
		
		return stats;
	}
	
	
}
