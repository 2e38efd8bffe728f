/*
 * Refreshes one player's data off the UI thread and reports back to StandingsActivity.
 * onPreExecute redraws the list and starts the busy indicator, and doInBackground refreshes
 * through the provider and fetches an avatar if one is missing. onPostExecute then either shows a
 * failure toast or resolves team names and ids for the player's matches. Both completion and
 * cancellation end in stopBusyAnimation, which keeps the activity's task count balanced.
 */
package com.obsavan.fifa14tracker;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.IOException;

public class StandingsUpdateTask extends AsyncTask<Player, String, Boolean>
												implements DialogInterface.OnCancelListener
{
	private FifaDataProvider _provider;
	private Player _player;
	private StandingsActivity _activity;
	
	public StandingsUpdateTask(StandingsActivity activity, FifaDataProvider provider, Player player)
	{
		_provider = provider;
		_player = player;
		_activity = activity;
	}

    @Override
    protected void onPreExecute() 
    {
    	// Redrawing first makes the row show its busy indicator, since Refresh has already set
    	// updating.
    	_activity.updateUi();
    	
		_activity.startBusyAnimation();
    }
    
	@Override protected
	void onPostExecute(Boolean failed)
	{
		// failed is true only when doInBackground caught an IOException.
		if (failed)
		{
			Toast.makeText(_activity, R.string.DataUpdateFailed, Toast.LENGTH_SHORT).show();
		}
		else
		{
			Match [] matches = _provider.getMatchesForPlayer(_player.handle);
			TeamNameHelper.GetInstance(_activity).ResolveTeamNames(matches);
			TeamNameHelper.GetInstance(_activity).ResolveTeamIds(matches);
		}
		
		_activity.stopBusyAnimation(_player);
	}

	@Override
	protected void onCancelled()
	{
		// A cancelled task skips onPostExecute, so it is counted as finished here.
		_activity.stopBusyAnimation(_player);
	}

	/**
	 * The player comes from the constructor field, so the varargs are ignored and execute is
	 * called with no arguments.
	 */
	@Override
	protected Boolean doInBackground(Player... params) 
	{
		try 
		{
			_provider.refreshPlayer(_player);
			
			// An avatar is fetched only when the player has none yet.
			if (_player.avatarUrl == null)
			{
				FifaDataFetcher.GetInstance().GetAvatarForPlayer(_player);
			}
		} 
		catch (IOException e) 
		{
			return true; //true means the update failed
		}
		
		return false;
	}

	@Override
	public void onCancel(DialogInterface dialog) 
	{
		// Cancelling a dialog this task listens to cancels the task, interrupting the background
		// work if it is running.
		cancel(true);
	}
}
