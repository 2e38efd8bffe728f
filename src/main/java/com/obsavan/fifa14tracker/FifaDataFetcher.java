/*
 * Downloads a player's FIFA data from EA services. Match results and statistics arrive as JSON and
 * are parsed with Gson, while the avatar is scraped from the player card page with Jsoup. Each URL
 * takes the handle in {0} and the platform in {1}. After a successful load, each method posts an
 * update event through ApplicationContext. The parsing methods use the Gson parser that only
 * GetInstance creates, so GetInstance must have run before they are called.
 */
package com.obsavan.fifa14tracker;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class FifaDataFetcher {
	
	private final String _eaStatsUrl = "http://www.easports.com/services/statscentral/getdata?platformTag=soccer-fifa-14-{1}&mode=online&handle={0}";
	
	private final String _eaH2HStatsUrl = "http://www.easports.com/services/statscentral/getdata?platformTag=soccer-fifa-14-{1}&mode=H2HSeasonal&handle={0}";
	
	private final String _eaMatchesUrl = "http://www.easports.com/services/matchResults/getdata?platformTag=soccer-fifa-14-{1}&size=10&handle={0}";
	
	private final String _eaProfileUrl = "http://www.ea.com/uk/football/profile/statistics/{0}/{1}";
	
	private final String _playerCardUrl = "http://www.easports.com/player-hub/{1}/{0}";
	
	private static FifaDataFetcher _instance = null;
	private static Gson _gsonParser = null;
	
	private final String _defaultLargeAvatarUrl = "http://cdn.content.easports.com/item/avatar/2.0/character/starter/export/3DAvatar_default_large.png";
	
	/**
	 * Creates the instance and the Gson parser together on the first call; the public constructor
	 * does not create the parser.
	 */
	public static FifaDataFetcher GetInstance()
	{
		if (_instance == null)
		{
			_instance = new FifaDataFetcher();
			_gsonParser = new Gson();
		}
		
		return _instance;
	}
	
	public FifaDataFetcher()
	{
		
	}
	
	public Match[] GetMatches(Player player) throws MalformedURLException, IOException
	{
		String playerUrl = MessageFormat.format(_eaMatchesUrl,player.handle, player.platform);
		String result = Downloader.ReadStringFromUrl(playerUrl, null);
		// unwrap single strings from arrays and turn empty strings into 0 before parsing
		result = result.replace("[\"", "\"");
		result = result.replace("\"]","\"");
		result = result.replace("\"\"", "0");
		Match[] matchs;
		
		try
		{
			matchs = _gsonParser.fromJson(result, Match[].class);
			// Team names, ids and ratings are resolved before the event is posted, so both
			// listeners and the caller see resolved matches.
			TeamNameHelper.GetInstance(ApplicationContext.getContext()).ResolveTeamNames(matchs);
			TeamNameHelper.GetInstance(ApplicationContext.getContext()).ResolveTeamIds(matchs);
			TeamNameHelper.GetInstance(ApplicationContext.getContext()).ResolveRatings(matchs);
			MatchesUpdatedEvent event = new MatchesUpdatedEvent();
			event.playerHandle = player.handle;
			event.matches = matchs;
			ApplicationContext.PostBusEvent(event);
			
			
		}
		catch (JsonParseException ex)
		{
			// fail silently 
			matchs = null;
		}
		
		// Null means the JSON could not be parsed; download errors are thrown to the caller
		// instead.
		return matchs;
	}
	
	/**
	 * Fetches the online and the H2H seasonal stat lists and merges them. Any exception, download
	 * errors included, is caught and returns null with no event posted.
	 */
	public StatisticItem[] GetStats(Player player) throws MalformedURLException, IOException
	{
		StatisticItem[] items;
		
		try{
		String statsUrl = MessageFormat.format(_eaStatsUrl,player.handle, player.platform);
		StatisticItem[] regularStatItems = _gsonParser.fromJson(Downloader.ReadStringFromUrl(statsUrl, null), StatisticItem[].class);
		
		String h2hSTatsUrl = MessageFormat.format(_eaH2HStatsUrl,player.handle, player.platform);
		StatisticItem[] h2hStatItems = _gsonParser.fromJson(Downloader.ReadStringFromUrl(h2hSTatsUrl, null), StatisticItem[].class);
		
		 items = mergeStatArrays(regularStatItems, h2hStatItems);
		 StatsUpdatedEvent event = new StatsUpdatedEvent();
		 event.playerHandle = player.handle;
		 event.stats = items;
		 ApplicationContext.PostBusEvent(event);
		 
		}
		catch (Exception ex)
		{
			// fail silently 
			items = null;
		}
		
		return items;
	}
	
	/**
	 * Starts from all regular stats, then appends H2H stats whose name and label both differ,
	 * ignoring case, from every item gathered so far, including H2H items added earlier in this
	 * loop.
	 */
	private StatisticItem[] mergeStatArrays(StatisticItem[] regularStats, StatisticItem[] h2hStats)
	{
		List<StatisticItem> both = new ArrayList<StatisticItem>();

		Collections.addAll(both, regularStats);
		
		for (StatisticItem stat : h2hStats)
		{
			boolean alreadyExist = false;
			
			for (StatisticItem existingStat : both)
			{
				if (existingStat.name.equalsIgnoreCase(stat.name) || existingStat.label.equalsIgnoreCase(stat.label))
				{
					alreadyExist = true;
					break;
				}
			}
			
			// get right values for season status
			if (stat.name.equalsIgnoreCase("projectedPts") || stat.name.equalsIgnoreCase("seasonWins") || stat.name.equalsIgnoreCase("seasonTies") || stat.name.equalsIgnoreCase("seasonLosses"))
			{
				// These four season fields are appended even when a matching item already exists,
				// and a projected points value of -1 is stored as 0.
				if (stat.name.equalsIgnoreCase("projectedPts") && stat.value.equals("-1") )
				{
					stat.value = "0";
				}
				
				both.add(stat);
			}

			// Labels starting with "Sdb" are dropped; the season fields above are added only once.
			else if (!alreadyExist  &&!stat.label.startsWith("Sdb"))
			{	// invert the division number
				// The value becomes 11 minus itself, so 1 becomes 10 and 10 becomes 1; a
				// non-numeric value throws, which GetStats turns into a null result.
				if (stat.name.contains("Division") && stat.value != null && !stat.value.equalsIgnoreCase("")) 
					stat.value = String.valueOf(10 - Integer.valueOf(stat.value) + 1);
				
				both.add(stat);
			}
		}

		return both.toArray(new StatisticItem[both.size()]);
	}
	
	/**
	 * Runs only while the player has no avatar URL. It stores the src of the first img.webPortrait
	 * on the player card page, or the default large avatar when that image is missing or the page
	 * fails to load. The event is posted in both cases.
	 */
	public void GetAvatarForPlayer(Player player) throws MalformedURLException, IOException
	{
		if (player.avatarUrl == null)
		{
			String playerCardUrl = MessageFormat.format(_playerCardUrl, player.handle, player.platform);
			String avatarUrl = _defaultLargeAvatarUrl;
			
			try 
			{	// get the avatar url
				Element portraitElement = Jsoup.connect(playerCardUrl.replace(" ", "%20")).timeout(30000).get().select("img.webPortrait").first();
				
				if (portraitElement != null)
				{
					avatarUrl = portraitElement.attr("src");
				}
				
				player.avatarUrl = avatarUrl;
			} 
			catch (IOException e) 
			{	// fallback on default avatar url
				player.avatarUrl = _defaultLargeAvatarUrl;
			}
		
			AvatarUpdatedEvent event = new AvatarUpdatedEvent();
			event.player = player;
			ApplicationContext.PostBusEvent(event);
		}
	}

}
