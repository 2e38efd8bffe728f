/*
 * Keeps in-memory caches of each player's stats, matches and videos, keyed by handle, behind one
 * lazily created instance. refreshPlayer fills the stats and match caches from FifaDataFetcher,
 * and the getters read them back. Videos are fetched through EAVideoScraper on the first request
 * and then kept.
 */
package com.obsavan.fifa14tracker;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FifaDataProvider
{
	private static FifaDataProvider _instance;

	private HashMap<String, Match[]> _matches;
	private HashMap<String, StatisticItem[]> _stats;
	private HashMap<String, List<PlayerVideo>> _videos;

	// private constructor
	private FifaDataProvider()
	{
		_matches = new HashMap<String, Match[]>();
		_stats = new HashMap<String, StatisticItem[]>();
		_videos = new HashMap<String, List<PlayerVideo>>();
	}

	public static FifaDataProvider Instance()
	{
		if (_instance == null)
			_instance = new FifaDataProvider();

		return _instance;
	}

	public boolean hasData()
	{
		// True once both caches hold any entry, not necessarily for the same player.
		return _matches.size() > 0 && _stats.size() > 0;
	}

	/**
	 * Players are refreshed in list order; an IOException from one player stops the rest.
	 */
	public void refreshAll(ArrayList<Player> players) throws IOException
	{
		for (Player currentPlayer : players)
		{
			refreshPlayer(currentPlayer); 
		}
	}

	public void refreshPlayer(Player player) throws IOException
	{
		if (player == null)
			return;

		try
		{
			StatisticItem[] newStats = null;
			int retryCount = 0;

			// Makes up to five attempts and stops at the first non-empty result; an empty or
			// failed fetch leaves the previously cached value in place.
			while ((newStats == null || newStats.length == 0) && retryCount < 5)
			{
				// fetch from web
				newStats = FifaDataFetcher.GetInstance().GetStats(player);
				retryCount = retryCount + 1;
			}

			if (newStats != null && newStats.length > 0)
				_stats.put(player.handle, newStats);

			Match[] newMatches = null;
			retryCount = 0;

			// Matches are fetched only after stats, so an IOException rethrown here leaves the
			// newly stored stats in place.
			while ((newMatches == null || newMatches.length == 0) && retryCount < 5)
			{
				// fetch from web
				newMatches = FifaDataFetcher.GetInstance().GetMatches(player);
				retryCount = retryCount + 1;
			}

			if (newMatches != null && newMatches.length > 0)
				_matches.put(player.handle, newMatches);
		}
		catch (MalformedURLException ex)
		{

		}
		catch (IOException ex)
		{
			throw ex;
		}
	}
	
	public List<PlayerVideo> getVideosForPlayer(Player player)
	{
		List<PlayerVideo> videos;
		
		if (_videos.containsKey(player.handle))
		{
			videos = _videos.get(player.handle);
		}
		else { // fetch videos
			// The scraper's list is cached even when it is empty, so later calls for this handle
			// do not fetch again.
			videos = EAVideoScraper.getVideosForPlayer(player);
			_videos.put(player.handle, videos);
		}
		
		return videos;
	}
	
	public boolean isVideosForPlayerCached(Player player)
	{
		return _videos.containsKey(player.handle);
	}

	public Match[] getMatchesForPlayer(String player)
	{
		return _matches.get(player);
	}

	public StatisticItem[] getStatsForPlayer(String player)
	{
		return _stats.get(player);
	}
	
	/**
	 * Cached videos are kept.
	 */
	public void clearAllDataForPlayer(String player)
	{
		_matches.remove(player);
		_stats.remove(player);
	}
}
