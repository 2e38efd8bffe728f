/*
 * Read-only pair of a video link and its display name, shown by PlayerVideoAdapter.
 */
package com.obsavan.fifa14tracker;

public class PlayerVideo {
	private String _link;
	private String _name;

	public PlayerVideo(String link, String name) {
		_link = link;
		_name = name;
	}

	public String getLink() {
		return _link;
	}

	public String getName() {
		return _name;
	}
}
