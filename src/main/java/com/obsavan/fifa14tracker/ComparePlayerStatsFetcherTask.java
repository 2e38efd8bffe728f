/*
 * Loads one player's statistics off the UI thread. It reads the provider's cache unless a refresh
 * is forced, and falls back to the fetcher when nothing is cached. On success it hands the stats
 * to the compare screen; on any exception it only decrements that screen's busy count.
 */
package com.obsavan.fifa14tracker;

import android.os.AsyncTask;

public class ComparePlayerStatsFetcherTask extends
		AsyncTask<Player, String, Boolean> {

	private StatisticItem[] _stats;
	private ComparePlayersActivity _activity;
	private Player _player;
	private boolean _forceRefresh;

	public ComparePlayerStatsFetcherTask(ComparePlayersActivity activity,
			Player player, boolean forceRefresh) {
		this._player = player;
		this._activity = activity;
		_forceRefresh = forceRefresh;
	}

	@Override
	protected void onPostExecute(Boolean failed) {
		if (!failed) {
			// update with data
			_activity.updateStatsUi(_player, _stats);
		} else {
			_activity.decrementBusyCount();
		}
	}

	@Override
	protected Boolean doInBackground(Player... params) {
		try {

			// If allowed, fetch from cache first
			if (!_forceRefresh)
				_stats = FifaDataProvider.Instance().getStatsForPlayer(
						_player.handle);

			if (_stats == null)
				_stats = FifaDataFetcher.GetInstance().GetStats(_player);

		} catch (Exception ex) {
			return true;
		}

		return false;
	}

}
