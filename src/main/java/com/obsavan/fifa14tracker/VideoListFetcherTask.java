/*
 * Fetches a player's videos on a background thread and posts them on the bus as a
 * VideosUpdatedEvent. The player comes from the constructor; the arguments passed to execute are
 * ignored.
 */
package com.obsavan.fifa14tracker;

import android.app.Activity;
import android.os.AsyncTask;

import java.util.List;

public class VideoListFetcherTask extends AsyncTask<Player, String, Boolean>
{
	private Player _player;
	private List<PlayerVideo> _videos;
	
	public VideoListFetcherTask(Activity activity, Player player)
	{
		_player = player;
	}

	@Override
	protected Boolean doInBackground(Player... args)
	{
		_videos = FifaDataProvider.Instance().getVideosForPlayer(_player);
		// Nothing here reports failure, so the event is always posted.
		return false;
	}

	@Override
	protected void onPreExecute() {}
	
	@Override
	protected void onPostExecute(Boolean failed)
	{
		if (failed == false)
		{
			VideosUpdatedEvent e = new VideosUpdatedEvent(_player, _videos);
			ApplicationContext.PostBusEvent(e);
		}
	}
}
