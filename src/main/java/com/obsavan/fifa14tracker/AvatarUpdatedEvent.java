/*
 * Carries one public Player reference and has no behaviour of its own.
 */
package com.obsavan.fifa14tracker;

public class AvatarUpdatedEvent {
	public Player player;
}
