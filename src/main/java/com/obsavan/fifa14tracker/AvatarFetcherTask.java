package com.obsavan.fifa14tracker;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

/**
 * The boolean result means "failed": true skips the UI update and only counts the task as done,
 * false reports back to the activity.
 */
public class AvatarFetcherTask extends AsyncTask<Player, String, Boolean> {


	private ComparePlayersActivity _activity;
	private Player _player;
	private Drawable _avatar;

	public AvatarFetcherTask(ComparePlayersActivity activity, Player player) {
		this._player = player;
		this._activity = activity;
	}

	@Override
	protected void onPostExecute(Boolean failed) {
		if (!failed) {
			//update with data
			_activity.updateAvatarUi(_player, _avatar);
		} else {
			_activity.decrementBusyCount();
		}
	}

	@Override
	protected Boolean doInBackground(Player... params) {
		try {
			// The drawable field is never assigned here, so the activity receives null and loads
			// the image from the player's avatar URL instead.
			FifaDataFetcher.GetInstance().GetAvatarForPlayer(_player);
		} catch (Exception ex) {
			return true;
		}

		return false;
	}

}
