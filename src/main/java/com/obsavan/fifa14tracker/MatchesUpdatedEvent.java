/*
 * Bus message carrying a refreshed match array for one player handle, matched case-insensitively
 * by MatchesPageFragment.
 */
package com.obsavan.fifa14tracker;

public class MatchesUpdatedEvent {
	public String playerHandle;
	public Match[] matches;
}
