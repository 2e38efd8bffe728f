/*
 * Shows one player's profile page: handle, avatar, statistics and a form trend built from matches.
 * Data comes from setData before the view exists, or from Otto bus events while attached between
 * onAttach and onDetach. Each event handler stores the new value only for a matching handle and,
 * when the fragment is visible, redraws on the UI thread through updatePlayerView. Only the
 * player's handle, platform and avatar URL are saved across recreation; stats and matches appear
 * again only after new data is supplied.
 */
package com.obsavan.fifa14tracker;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.squareup.otto.Subscribe;

public class PlayerPageFragment extends Fragment {
	/**
	 * Set by setData or restored from saved state; the bus handlers dereference it, so it must be
	 * non-null before any event arrives.
	 */
	private Player _player;
	private Match[] _matches;
	private StatisticItem[] _stats;
	/**
	 * Set in onAttach; updatePlayerView does nothing while it is null.
	 */
	private Activity _activity;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		if (savedInstanceState != null)
			_player = Player.createFromInstanceState(savedInstanceState);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("PLAYER_NAME", _player.handle);
		outState.putString("PLAYER_PLATFORM", _player.platform);
		outState.putString("AVATAR_URL", _player.avatarUrl);

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		_activity = activity;
		ApplicationContext.RegisterForBus(this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		ApplicationContext.UnRegisterForBus(this);
	}

	public void setData(Player player, Match[] matches, StatisticItem[] stats) {
		_player = player;
		_matches = matches;
		_stats = stats;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.playerpage, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Draws whatever setData stored before the view was created; with no player yet, nothing
		// is drawn.
		updatePlayerView(_player, _stats, _matches);
	}

	public void updatePlayerView(Player player, StatisticItem[] stats, Match[] matches) {
		// Lets callers invoke this before attach or before a player is known without touching
		// views.
		if (player == null || _activity == null)
			return;

		AQuery aq = new AQuery(_activity);
		((TextView) getView().findViewById(R.id.playerinfoname)).setText(player.handle);

		if (player.avatarUrl != null)
			aq.id(R.id.avatarlarge).image(player.avatarUrl, true, true, 0, R.drawable.avatar_large);

		// The helper is handed to updatePlayerWithNewStats before the text views are filled; the
		// win percentage uses "%.2f" in the default locale, so 61.5 shows as "61.50".
		if (stats != null) {
			StatisticHelper statHelper = new StatisticHelper(stats);
			player.updatePlayerWithNewStats(statHelper);
			((TextView) getView().findViewById(R.id.playerinfoskilllevel)).setText(Integer.toString(statHelper
					.GetSkillLevel()));
			((TextView) getView().findViewById(R.id.playerinfoseason)).setText(Integer.toString(statHelper
					.GetCurrentSeason()));

			((TextView) getView().findViewById(R.id.playerinfoplayedmatches)).setText(Integer.toString(statHelper
					.GetMatchesPlayed()));
			((TextView) getView().findViewById(R.id.playerinfowinpercentage)).setText(String.format("%.2f",
					statHelper.getWinPercent()));
			((TextView) getView().findViewById(R.id.playerinfopoints)).setText(Integer.toString(statHelper
					.GetRankPoints()));
			((TextView) getView().findViewById(R.id.playerinfodivision)).setText(Integer.toString(statHelper
					.GetCurrentDivision()));
			((TextView) getView().findViewById(R.id.seasonrecord)).setText(statHelper.GetSeasonRecord());
			((TextView) getView().findViewById(R.id.projectedpoints)).setText(Integer.toString(statHelper
					.GetProjectedPoints()));
		}

		if (matches != null) {
			MatchHelper matchHelper = new MatchHelper(matches, _activity);
			matchHelper.GetPreferredTeam();
			LinearLayout ll = (LinearLayout) getView().findViewById(R.id.playerinfoform);
			// The trend view is generated into the playerinfoform layout from the current matches.
			matchHelper.GenerateTrendView(ll);
		}
	}

	@Subscribe
	public void statsUpdated(final StatsUpdatedEvent event) {
		// Events for other handles are ignored; the stats are stored even while hidden so the next
		// view creation shows them, and the redraw is posted with runOnUiThread because views may
		// only be touched on the UI thread, whatever thread posted the event.
		if (event.playerHandle.equalsIgnoreCase(_player.handle)) {
			_stats = event.stats;
			if (isVisible()) {
				_activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updatePlayerView(_player, _stats, _matches);
					}
				});
			}
		}
	}

	@Subscribe
	public void matchesUpdated(final MatchesUpdatedEvent event) {
		// Same pattern as statsUpdated: store for a matching handle, redraw only when visible.
		if (event.playerHandle.equalsIgnoreCase(_player.handle)) {
			_matches = event.matches;
			if (isVisible()) {
				_activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updatePlayerView(_player, _stats, _matches);
					}
				});
			}

		}
	}

	@Subscribe
	public void avatarUpdated(final AvatarUpdatedEvent event) {
		if (event.player.handle.equalsIgnoreCase(_player.handle)) {
			// Only the avatar URL is copied; the fragment keeps its own Player object rather than
			// the event's.
			_player.avatarUrl = event.player.avatarUrl;
			if (isVisible()) {
				_activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updatePlayerView(_player, _stats, _matches);
					}
				});
			}
		}
	}
}
