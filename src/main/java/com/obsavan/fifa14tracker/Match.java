/*
 * Holds the two teams of one match and classifies the result by comparing scores from the self
 * team's side.
 */
package com.obsavan.fifa14tracker;

public class Match
{
	public Team selfTeam;
	public Team opponentTeam;
	
	public boolean isDraw()
	{
		return this.selfTeam.score == this.opponentTeam.score;
	}
	
	public boolean isWin()
	{
		return this.selfTeam.score > this.opponentTeam.score;
	}
	
	public boolean isLoss()
	{
		return this.selfTeam.score < this.opponentTeam.score;
	}
}
