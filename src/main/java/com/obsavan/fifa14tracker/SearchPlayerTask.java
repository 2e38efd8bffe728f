/*
 * Checks in the background whether a player exists by requesting their stats, with a progress
 * dialog shown over the activity meanwhile. A null or empty stats array or any exception counts as
 * failure; onPostExecute posts a PlayerSearchEvent with the inverse as its found flag, then
 * dismisses the dialog. Arguments to execute are ignored.
 */
package com.obsavan.fifa14tracker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

public class SearchPlayerTask extends AsyncTask<Player, String, Boolean> {
	private ProgressDialog _dialog;
	private String _currentStatus;
	private Activity _activity;
	private Player _player;

	public SearchPlayerTask(Activity activity, Player player) {
		_player = player;
		_activity = activity;
	}

	@Override
	protected void onPreExecute() {
		_dialog = new ProgressDialog(_activity);
		_dialog.show();
		UpdateProgress(_activity.getString(R.string.SearchingForPlayer));
	}

	/**
	 * The status is kept in a field because onProgressUpdate shows that field rather than its
	 * arguments.
	 */
	private void UpdateProgress(String status) {
		_currentStatus = status;
		publishProgress(status);
	}

	@Override
	protected void onPostExecute(Boolean failed) {
		PlayerSearchEvent event = new PlayerSearchEvent(_player, !failed);

		ApplicationContext.PostBusEvent(event);
		_dialog.dismiss();
	}

	@Override
	protected Boolean doInBackground(Player... params) {
		boolean failed = true;
		try {
			StatisticItem[] stats = FifaDataFetcher.GetInstance().GetStats(_player);
			if (stats == null || stats.length == 0)
				failed = true;
			else
				failed = false;
		} catch (Exception e) {
			failed = true;
		}

		return failed;
	}

	@Override
	protected void onProgressUpdate(String... v) {
		super.onProgressUpdate(v);
		_dialog.setMessage(_currentStatus);
	}
}
