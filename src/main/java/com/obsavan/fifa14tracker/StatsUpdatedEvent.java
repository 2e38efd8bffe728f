/*
 * Bus message pairing a player's handle with that player's new stats.
 */
package com.obsavan.fifa14tracker;

public class StatsUpdatedEvent
{
	public StatisticItem[] stats;
	public String playerHandle;
}
