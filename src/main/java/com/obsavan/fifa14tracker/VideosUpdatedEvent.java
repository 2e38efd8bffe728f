/*
 * Bus event pairing a player with the video list fetched for it.
 */
package com.obsavan.fifa14tracker;

import java.util.List;

public class VideosUpdatedEvent
{
	public Player player;
	public List<PlayerVideo> videos;
	
	public VideosUpdatedEvent(Player aPlayer, List<PlayerVideo> aVideos)
	{
		player = aPlayer;
		videos = aVideos;
	}
}
