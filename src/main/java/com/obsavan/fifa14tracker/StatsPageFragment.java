/*
 * Shows one player's statistics in a list, filling a StatsAdapter from an array set by setData or
 * delivered later through the event bus. onAttach keeps the hosting PlayerActivity and registers
 * for bus events; onDetach unregisters. onViewCreated builds the adapter and fills it;
 * statsUpdated replaces the array when an event names this player and refills on the UI thread.
 * Only the player's handle, platform and avatar URL are saved and restored.
 */
package com.obsavan.fifa14tracker;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class StatsPageFragment extends Fragment
{
	private PlayerActivity _activity;
	private Player _player;
	private StatisticItem[] _stats;
	private StatsAdapter _statsAdapter;
	
	/**
	 * Called to supply the data shown once the view is created; it does not refresh an existing
	 * list.
	 */
	public void setData(Player player, StatisticItem[] stats)
	{
		_player = player;
		_stats = stats;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		if (savedInstanceState != null)
		{
			_player = Player.createFromInstanceState(savedInstanceState);
		}
		
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
    public void onSaveInstanceState(Bundle outState)
	{
		outState.putString("PLAYER_NAME", _player.handle);
		outState.putString("PLAYER_PLATFORM", _player.platform);
		outState.putString("AVATAR_URL", _player.avatarUrl);
		
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onAttach(Activity pActivity)
	{
		super.onAttach(pActivity);
		// The cast requires the host activity to be a PlayerActivity.
		_activity = (PlayerActivity)pActivity;
		ApplicationContext.RegisterForBus(this);
	}
	
	@Override
	public void onDetach()
	{
		super.onDetach();
		ApplicationContext.UnRegisterForBus(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.statspage, container, false);
	}
	
	private void updateStatsAdapter()
	{
		// Falls back to the activity's current player when neither setData nor saved state
		// provided one.
		if (_player == null)
		{
			_player = _activity.getCurrentPlayer();
		}
		
		// Clearing first means an array of nulls leaves the list empty instead of showing old
		// rows.
		_statsAdapter.clear();
		if (_stats != null)
		{
			for (StatisticItem statItem : _stats)
			{
				_statsAdapter.add(statItem);
			}
		}
		_statsAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		_statsAdapter = new StatsAdapter(_activity, new ArrayList<StatisticItem>());
		ListView statsList = (ListView)getView().findViewById(R.id.statslist);
		statsList.setAdapter(_statsAdapter);
		updateStatsAdapter();
	}
	
	@Subscribe
	public void statsUpdated(final StatsUpdatedEvent event)
	{
		// Handles are compared ignoring case; events for other players are dropped.
		if (event.playerHandle.equalsIgnoreCase(_player.handle))
		{
			
			// The array and adapter change on the UI thread, since the event may arrive on another
			// thread.
			_activity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					_stats = event.stats;
					updateStatsAdapter();
				}
			});
		}
	}

}
