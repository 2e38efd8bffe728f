/*
 * Scrapes EA player-hub web pages with Jsoup. getVideosForPlayer reads a player's media page and
 * collects video page links with their titles, and extractVideoFileNameFromUrl takes one such page
 * URL and pulls the video file link from it. Both send the same browser user agent and a 30 second
 * timeout, and on any failure they return an empty list or null instead of throwing.
 */
package com.obsavan.fifa14tracker;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class EAVideoScraper
{
	private static String userAgent = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_8_2) AppleWebKit/537.17 (KHTML, like Gecko) Chrome/24.0.1309.0 Safari/537.17";

	// helper function to get videos for player with handle (include platform)
	public static ArrayList<PlayerVideo> getVideosForPlayer(Player player)
	{

		ArrayList<PlayerVideo> videoPageLinks = new ArrayList<PlayerVideo>();
		Set<String> links = new HashSet<String>();
		
		try
		{
			// Platform fills {1} and handle {0}, so the path ends in platform/handle, and spaces
			// become %20; for example, handle "a b" gives a path ending in a%20b.
			Document doc = Jsoup.connect(MessageFormat.format("http://www.easports.com/player-hub/media/{1}/{0}", player.handle, player.platform).replace(" ", "%20")).ignoreContentType(true)
					.userAgent(userAgent).timeout(timeoutValue).get();
			Elements mediaNodes = doc.select("a.secondary.media-play");

			
			for (Element videoTag : mediaNodes)
			{
				String videoLinkAddress = videoTag.attr("href");

				// skip links already added
				// so we add to hashset check
				// Note: exclude gotw-round videos
				if (!links.contains(videoLinkAddress) && !videoLinkAddress.contains("gotw-round"))
				{
					// The href is relative, so the site root is prepended; the anchor text becomes
					// the video title.
					PlayerVideo video = new PlayerVideo("http://www.easports.com/" + videoLinkAddress, videoTag.text());
					videoPageLinks.add(video);
					links.add(videoLinkAddress);
				}
			}

		}
		catch (Exception ex)
		{
			ex.getMessage();
		}
		
		return videoPageLinks;
	}

	// helper function to scrape video page html for the video file URL
	public static String extractVideoFileNameFromUrl(String url)
	{
		String videoFileLink = null;

		try
		{
			Document doc = Jsoup.connect(url.replace(" ", "%20")).ignoreContentType(true)
					.userAgent(userAgent).timeout(timeoutValue).get();
			Elements videos = doc.select("a.eula-accept");
			Element video = videos.first();
			// When no a.eula-accept anchor exists, first() returns null and this line throws, so
			// the catch leaves the result null.
			videoFileLink = video.attr("href");
		}
		catch (Exception ex)
		{
			ex.getMessage();
		}

		return videoFileLink;

	}

	private static int timeoutValue = 30000;
}
