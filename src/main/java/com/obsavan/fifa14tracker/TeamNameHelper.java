/*
 * Loads a semicolon-separated team table from a raw resource once, into two static maps: team id
 * to name, and name to a Team holding id and ratings. A match's team name may be an id in
 * brackets: ResolveTeamNames turns such names into an id plus the table's name. ResolveTeamIds
 * fills ids still 0 by matching names, and ResolveRatings copies ratings found through id, then
 * name, then Team. Ratings are looked up only by teamId, so ids should be resolved before
 * ResolveRatings runs.
 */
package com.obsavan.fifa14tracker;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;

public class TeamNameHelper
{
	/**
	 * Each accented letter maps to the letter at the same index in PLAIN_ASCII, so the two strings
	 * must stay aligned position by position.
	 */
	private static final String UNICODE = "ÀàÈèÌìÒòÙùÁáÉéÍíÓóÚúÝýÂâÊêÎîÔôÛûŶŷÃãÕõÑñÄäËëÏïÖöÜüŸÿÅåÇçŐőŰű";
	
	private static final String PLAIN_ASCII = "AaEeIiOoUuAaEeIiOoUuYyAaEeIiOoUuYyAaOoNnAaEeIiOoUuYyAaCcOoUu";
	
	private static TeamNameHelper _instance;
	private static HashMap<Integer, String> _teamNameCache;
	private static HashMap<String, Team> _teamIdCache;

	/**
	 * Builds the single instance on the first call; the context is used only then, to read the
	 * resource.
	 */
	public static TeamNameHelper GetInstance(Context applicationContext)
	{
		if (_instance == null)
			_instance = new TeamNameHelper(applicationContext);
		return _instance;
	}

	private TeamNameHelper(Context applicationContext)
	{
		_teamNameCache = new HashMap<Integer, String>();
		_teamIdCache = new HashMap<String, Team>();
		
		// read from the teams raw resource
        BufferedReader in = new BufferedReader(new InputStreamReader(applicationContext.getResources().openRawResource(R.raw.teams)));

        // the first line is skipped
        String line = "";
        // The first line of the resource is read and discarded as a header.
        try
        {
        	line = in.readLine();
        }
        catch(IOException e) {}
        
        // Ratings in the table use a comma as decimal separator, so "4,5" parses to 4.5.
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
        otherSymbols.setDecimalSeparator(',');
        DecimalFormat df = new DecimalFormat("0.#");
        df.setDecimalFormatSymbols(otherSymbols);
        
        while (line != null) 
        {
            try
            {
            	line = in.readLine();
            	if (line != null)
            	{
            		// Columns are id, name, an integer rating and the comma-decimal rating. A
            		// later line with the same id or name overwrites the earlier entry.
            		String[] components = line.split(";");
            		_teamNameCache.put(Integer.valueOf(components[0]), components[1]);
            		
            		Team t = new Team(components[1], Integer.valueOf(components[0]), df.parse(components[3]).floatValue(), Integer.valueOf(components[2]));
            		_teamIdCache.put(components[1], t);
            	}
            }
            catch(Exception e)
            {
            	// A line with too few fields or an unparsable number is logged and skipped. The
            	// id-to-name entry is stored before the Team is built, so a bad rating still
            	// leaves that entry in place.
            	Log.e("DATA", "failed");
            }
        }
        try
        {
        	in.close();
        }
        catch(IOException e) {}
	}
	
	public void ResolveTeamNames(Match[] matches)
	{
		if (matches != null && matches.length != 0)
		{
			for (Match m : matches)
			{
				// Example: a self team named "[241]" gives "241" and teamId 241, and its name
				// becomes the table's name for 241, or "Unknown team". Non-numeric text in
				// brackets throws NumberFormatException out of this method.
				if (m.selfTeam.teamName.startsWith("[") && m.selfTeam.teamName.endsWith("]"))
				{
					// a bracketed team name holds the team id
					String teamId = m.selfTeam.teamName.substring(1, 
												m.selfTeam.teamName.length() - 1);
					m.selfTeam.teamId = Integer.parseInt(teamId);
					m.selfTeam.teamName = ResolveTeamName(m.selfTeam.teamId);
				}
	
				if (m.opponentTeam.teamName.startsWith("[") && m.opponentTeam.teamName.endsWith("]"))
				{
					// a bracketed team name holds the team id
					String teamId = m.opponentTeam.teamName.substring(1, 
							m.opponentTeam.teamName.length() - 1);
					m.opponentTeam.teamId = Integer.parseInt(teamId);
					m.opponentTeam.teamName = ResolveTeamName(m.opponentTeam.teamId);
				}
			}
		}
	}

	public void ResolveTeamIds(Match[] matches)
	{
		if (matches != null && matches.length != 0)
		{
			for (Match m : matches)
			{
				// Only ids still 0 are looked up, so ids taken from bracketed names are kept.
				if (m.selfTeam.teamId == 0)
					m.selfTeam.teamId = ResolveTeamId(m.selfTeam.teamName);
				if (m.opponentTeam.teamId == 0)
					m.opponentTeam.teamId = ResolveTeamId(m.opponentTeam.teamName);
			}
		}
	}

	public void ResolveRatings(Match[] matches)
	{
		if (matches != null && matches.length != 0)
		{
			for (Match m : matches)
			{
				m.selfTeam.starRating = ResolveStarRating(m.selfTeam.teamId);
				m.selfTeam.overallRating = ResolveOverallRating(m.selfTeam.teamId);
				m.opponentTeam.starRating = ResolveStarRating(m.opponentTeam.teamId);
				m.opponentTeam.overallRating = ResolveOverallRating(m.opponentTeam.teamId);
			}
		}
	}

	/**
	 * Tries the exact name first. Next it takes the first key that contains, or is contained in,
	 * the name, in the map's unordered iteration. Last it tries the name with accents replaced,
	 * and returns 0 if nothing matches or the name is null.
	 */
	public int ResolveTeamId(String teamName)
	{
		if (! _teamIdCache.containsKey(teamName))
		{
		  String[] keys = _teamIdCache.keySet().toArray(new String[_teamIdCache.size()]); 

		  for (String key : keys)
		  {
			if (teamName != null && key != null &&
				(teamName.contains(key) || key.contains(teamName)))
				return _teamIdCache.get(key).teamId;
		  }
		  
		  String modifiedTeamName = removeAccents(teamName);
		  if (_teamIdCache.containsKey(modifiedTeamName))
			  return _teamIdCache.get(modifiedTeamName).teamId;
		  else
			  return 0;
		}
		return _teamIdCache.get(teamName).teamId;
	}
    
    /**
     * Replaces each character found in UNICODE by its plain letter, so "Atlético" becomes
     * "Atletico". It returns the same instance when nothing changed, and null for null.
     */
    public static String removeAccents(String text) 
    {
    	if (text == null)
    		return null;

    	StringBuilder sb = new StringBuilder(text.length());
        int count = text.length();
        boolean found = false;
        for (int i = 0; i < count; i++)
        {
            char c = text.charAt(i);
            int pos = UNICODE.indexOf(c);
            if (pos > -1)
            {
                found = true;
                sb.append(PLAIN_ASCII.charAt(pos));
            }
            else
            {
                sb.append(c);
            }
        }
        if (found)
            return sb.toString();
        else
            return text;
    }
	
	/**
	 * Goes from id to name to Team. An unknown id gives "Unknown team", which yields 0 unless a
	 * team is stored under that name.
	 */
	public float ResolveStarRating(int teamId)
	{
		String teamName = ResolveTeamName(teamId);
		
		return _teamIdCache.containsKey(teamName) ? _teamIdCache.get(teamName).starRating : 0;
	}
	
	public int ResolveOverallRating(int teamId)
	{
		String teamName = ResolveTeamName(teamId);
		
		return _teamIdCache.containsKey(teamName) ? _teamIdCache.get(teamName).overallRating : 0;
	}
	
	public String ResolveTeamName(int teamId)
	{
		return _teamNameCache.containsKey(Integer.valueOf(teamId)) ? _teamNameCache.get(Integer.valueOf(teamId))
						: "Unknown team";
	}
}
