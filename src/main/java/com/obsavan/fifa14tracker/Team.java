/*
 * Plain team record; transient fields (ratings, logo, use count) are skipped by serializers that
 * honor transient, leaving name, id, score and handle.
 */
package com.obsavan.fifa14tracker;

import android.graphics.drawable.Drawable;

public class Team
{
	public String teamName;
	public int teamId;
	public transient float starRating;
	public transient int overallRating;
	public transient Drawable logo;
	public int score;
	
	public transient int matchesUsedCount = 0;
	
	public String handle;

	public Team(String team, int teamid, float rating, int ovrrating)
	{
		teamName = team;
		starRating = rating;
		overallRating = ovrrating;
		teamId = teamid;
	}
	
	public Team()
	{
		
	}
}
