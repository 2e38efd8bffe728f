/*
 * Bus event carrying a resolved video path to its player.
 */
package com.obsavan.fifa14tracker;

public class VideoReadyToPlayEvent
{
	public String videoPath;
	
	public VideoReadyToPlayEvent(String aVideoPath)
	{
		videoPath = aVideoPath;
	}
}
