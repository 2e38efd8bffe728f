package com.obsavan.fifa14tracker;

import android.os.AsyncTask;

public class MatchFetcherTask extends AsyncTask<Player, String, Boolean>
{
	private Match[] _matches;
	private Player _player;
	private ComparePlayersActivity _activity;
	private boolean _forceRefresh;

	public MatchFetcherTask(ComparePlayersActivity activity, Player player, boolean forceRefresh)
	{
		_player = player;
		_activity = activity;
		_forceRefresh = forceRefresh;
	}

	/**
	 * Failed is true when loading threw; the UI is then left unchanged and the task only counts as
	 * done.
	 */
	@Override
	protected void onPostExecute(Boolean failed)
	{
		if (!failed)
		{
			// Names are resolved again here because cached matches may predate resolution.
			TeamNameHelper.GetInstance(_activity).ResolveTeamNames(_matches);
			_activity.updateMatchesUi(_player, _matches);
		}
		else
		{
			_activity.decrementBusyCount();
		}
	}

	@Override
	protected Boolean doInBackground(Player... params)
	{
		try
		{
			// A forced refresh skips the cache; a cache miss also falls back to a web fetch, which
			// may return null.
			if (!_forceRefresh)
			{
				// get from cache
				_matches = FifaDataProvider.Instance().getMatchesForPlayer(
						_player.handle);
			}

			if (_matches == null)
				_matches = FifaDataFetcher.GetInstance().GetMatches(_player);
		}
		catch (Exception e)
		{
			return true;
		}

		return false;
	}

}
