/*
 * Refreshes one player through the given provider on a background thread for the player screen,
 * then fetches the avatar if the player has no avatar URL yet. The UI is updated and the spinner
 * started before the work begins. Afterwards a failure toast appears only when the provider
 * refresh threw IOException, and the spinner is stopped for that player in every case. Cancelling
 * the attached dialog cancels the task.
 */
package com.obsavan.fifa14tracker;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.IOException;

public class DataFetcherTask extends AsyncTask<Player, String, Boolean>

implements DialogInterface.OnCancelListener {

	private FifaDataProvider _provider;
	private PlayerActivity _activity;
	private Player _player;

	public DataFetcherTask(PlayerActivity activity, FifaDataProvider provider,
			Player player) {
		this._provider = provider;
		this._player = player;
		this._activity = activity;
	}

	@Override
	protected void onPreExecute() {
		_activity.updateUi();
		_activity.startBusyAnimation();

	}

	@Override
	protected void onPostExecute(Boolean error) {
		if (error) {
			Toast.makeText(_activity, R.string.DataUpdateFailed,
					Toast.LENGTH_SHORT).show();
		}

		_activity.stopBusyAnimation(_player);
	}

	@Override
	protected Boolean doInBackground(Player... params) {

		try {
			_provider.refreshPlayer(_player);

			// Get avatar
			if (_player != null && _player.avatarUrl == null)
				try {
					FifaDataFetcher.GetInstance().GetAvatarForPlayer(_player);
				} catch (IOException e) {
					return false;
				}

		} catch (IOException e) {
			return true;
		}

		return false;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		this.cancel(true);
	}

}
