/*
 * Bus message carrying a searched player and whether the search found it.
 */
package com.obsavan.fifa14tracker;

public class PlayerSearchEvent {
	public Player player;
	public boolean playerFound;
	public PlayerSearchEvent(Player aPlayer, boolean aPlayerFound)
	{
		player = aPlayer;
		playerFound = aPlayerFound;
	}
}
