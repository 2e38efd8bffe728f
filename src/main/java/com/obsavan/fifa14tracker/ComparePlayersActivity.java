/*
 * Compare screen for two players whose handle, platform and avatar URL arrive as intent extras.
 * refreshData starts six background tasks: avatar, stats and matches for each player. Each
 * callback decrements a shared counter and stores its player's result. Once both players' stats,
 * or both players' matches, are present, it builds a side-by-side table. GenerateStatsView pairs
 * rows by statistic name and colours the better value green and the worse one red, using a map of
 * which direction is favourable. The refresh menu item and the click handler rerun refreshData
 * with the cache bypassed.
 */
package com.obsavan.fifa14tracker;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.androidquery.AQuery;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.HashMap;

public class ComparePlayersActivity extends BaseActivity

implements View.OnClickListener {

	/**
	 * Per-player results stay null until the matching task reports. They are reset to null on
	 * every refresh, so tables are built only from the current round.
	 */
	private Match[] _homePlayerMatches;
	private Match[] _awayPlayerMatches;
	private StatisticItem[] _homePlayerStats;
	private StatisticItem[] _awayPlayerStats;
	private Player _homePlayer;
	private Player _awayPlayer;

	/**
	 * Maps a statistic name to whether a higher value is better. Statistics whose names are not in
	 * the map are shown without colour.
	 */
	private HashMap<String, Boolean> _statsWeightMap;
	/**
	 * Counts unfinished fetch tasks. It is changed only inside the synchronized block of
	 * decrementBusyCount and reset by refreshData.
	 */
	private int _tasksRemainingCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests made
		// after content is set. Without it, the busy spinner cannot show.
		super.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		setContentView(R.layout.compareplayers);

		this.getSupportActionBar().setHomeButtonEnabled(true);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		EasyTracker.getInstance().activityStart(this);

		aq = new AQuery(this);
		aq.hardwareAccelerated11();

		InitStatsWeightning();

		// Runs after setContentView so that the ad container already exists in the inflated
		// layout.
		InjectAdIfNotUnlocked();

		_homePlayer = new Player();
		// A missing extra leaves the corresponding field null.
		_homePlayer.handle = getIntent().getStringExtra("HOME_PLAYER");
		_homePlayer.platform = getIntent().getStringExtra(
				"HOME_PLAYER_PLATFORM");
		_homePlayer.avatarUrl = getIntent().getStringExtra(
				"HOME_PLAYER_AVATAR_URL");

		_awayPlayer = new Player();
		_awayPlayer.handle = getIntent().getStringExtra("AWAY_PLAYER");
		_awayPlayer.platform = getIntent().getStringExtra(
				"AWAY_PLAYER_PLATFORM");
		_awayPlayer.avatarUrl = getIntent().getStringExtra(
				"AWAY_PLAYER_AVATAR_URL");

		((TextView) findViewById(R.id.homeplayername))
				.setText(_homePlayer.handle);

		((TextView) findViewById(R.id.awayplayername))
				.setText(_awayPlayer.handle);

		// The first load may use cached stats and matches. Refreshes from the menu or a click pass
		// true to bypass them.
		refreshData(false);
	}

	private void InitStatsWeightning() {
		// true = higher is treated as positive
		_statsWeightMap = new HashMap<String, Boolean>();
		_statsWeightMap.put("dnfPercent", false);
		_statsWeightMap.put("formwins", true);
		_statsWeightMap.put("formlosses", false);
		_statsWeightMap.put("avgPoints", true);
		_statsWeightMap.put("winPercent", true);
		_statsWeightMap.put("lossPercent", false);
		_statsWeightMap.put("streak", true);
		_statsWeightMap.put("averageGoalsPerGame", true);
		_statsWeightMap.put("averagePossession", true);
		_statsWeightMap.put("averageShotsFor", true);
		_statsWeightMap.put("averageShotsAgainst", false);
		_statsWeightMap.put("tackleSuccessRate", true);
		_statsWeightMap.put("passSuccessRate", true);
		_statsWeightMap.put("averageFoulsPerGame", false);
		_statsWeightMap.put("averagebookingsPerGame", false);
		_statsWeightMap.put("averageoffsidesPerGame", false);
		_statsWeightMap.put("points", true);
		_statsWeightMap.put("goalsfor", true);
		_statsWeightMap.put("goalsagainst", false);
		_statsWeightMap.put("averagecornersPerGame", true);
		_statsWeightMap.put("titlesWon", true);
		_statsWeightMap.put("leaguesWon", true);
		_statsWeightMap.put("divsWon1", true);
		_statsWeightMap.put("divsWon2", true);
		_statsWeightMap.put("divsWon3", true);
		_statsWeightMap.put("cupsWon1", true);
		_statsWeightMap.put("cupsWon2", true);
		_statsWeightMap.put("cupsWon3", true);
		_statsWeightMap.put("cupsWon4", true);
		_statsWeightMap.put("promotions", true);
		_statsWeightMap.put("holds", true);
		_statsWeightMap.put("rankingPoints", true);
		_statsWeightMap.put("curDivision", false);
		_statsWeightMap.put("maxDivision", false);
		_statsWeightMap.put("skill", true);
		_statsWeightMap.put("goals", true);
		_statsWeightMap.put("goalsAgainst", false);

	}

	private void refreshData(boolean forceRefresh) {
		Toast.makeText(this, R.string.DataUpdating, Toast.LENGTH_SHORT).show();

		// Must equal the number of tasks started below: two avatar, two stats and two match tasks.
		// Failed tasks count as done too, so the busy animation stops once all six have finished.
		_tasksRemainingCount = 6;
		_homePlayerMatches = null;
		_awayPlayerMatches = null;
		_homePlayerStats = null;
		_awayPlayerStats = null;

		// Start fetching of data
		new AvatarFetcherTask(this, _homePlayer).execute();
		new AvatarFetcherTask(this, _awayPlayer).execute();

		new ComparePlayerStatsFetcherTask(this, _homePlayer, forceRefresh)
				.execute();
		new ComparePlayerStatsFetcherTask(this, _awayPlayer, forceRefresh)
				.execute();
		new MatchFetcherTask(this, _homePlayer, forceRefresh).execute();
		new MatchFetcherTask(this, _awayPlayer, forceRefresh).execute();

		startBusyAnimation();
	}

	/**
	 * Called once per finished task: by the success callbacks below, and directly by tasks that
	 * failed. The toast and the spinner stop happen only when the count reaches exactly zero;
	 * after a refresh, six calls take it from 6 to 0.
	 */
	void decrementBusyCount() {
		synchronized (this) {
			_tasksRemainingCount--;
			if (_tasksRemainingCount == 0) {
				// We are done
				Toast.makeText(this, R.string.DataUpdateFinished,
						Toast.LENGTH_SHORT).show();
				stopBusyAnimation();
			}
		}
	}

	public void updateMatchesUi(Player source, Match[] matches) {
		// The task is counted as finished before its data is checked, so a null result still
		// advances the busy count.
		decrementBusyCount();
		if (matches != null) {

			new MatchHelper(matches, this);

			// The source player decides which slot receives the result; a player matching neither
			// is ignored.
			if (source.equals(_homePlayer))
				_homePlayerMatches = matches;
			else if (source.equals(_awayPlayer))
				_awayPlayerMatches = matches;

			// The form table is built only when both players' matches are present; whichever
			// result arrives second triggers it.
			if (_homePlayerMatches != null && _awayPlayerMatches != null)
				buildFormView();

		}

	}

	public void updateStatsUi(Player source, StatisticItem[] stats) {
		decrementBusyCount();
		if (stats != null) {

			StatisticHelper statsHelper = new StatisticHelper(stats);

			// The player object is updated from the helper before its stats are stored.
			// buildStatsView later reads each player's points field for the headline numbers.
			source.updatePlayerWithNewStats(statsHelper);

			if (source.equals(_homePlayer))
				_homePlayerStats = statsHelper.getStats();
			else if (source.equals(_awayPlayer))
				_awayPlayerStats = statsHelper.getStats();

			if (_homePlayerStats != null && _awayPlayerStats != null) {
				buildStatsView();
			}

		}
	}

	/**
	 * Builds a helper for each player from the stored matches, derives that player's form
	 * statistics and preferred team name, and lays them out in the form table. Any exception stops
	 * the build at that point and is discarded.
	 */
	private void buildFormView() {
		try {
			TableLayout formStatsView = ((TableLayout) findViewById(R.id.formLayout));

			MatchHelper homePlayerMatchHelper = new MatchHelper(
					_homePlayerMatches, this);
			MatchHelper awayPlayerMatchHelper = new MatchHelper(
					_awayPlayerMatches, this);

			StatisticItem[] homePlayerFormStats = homePlayerMatchHelper
					.generateStats();

			StatisticItem[] awayPlayerFormStats = awayPlayerMatchHelper
					.generateStats();

			((TextView) findViewById(R.id.homeplayepreferredteam))
					.setText(homePlayerMatchHelper.GetPreferredTeam().teamName);

			((TextView) findViewById(R.id.awayplayepreferredteam))
					.setText(awayPlayerMatchHelper.GetPreferredTeam().teamName);

			GenerateStatsView(homePlayerFormStats, awayPlayerFormStats,
					formStatsView);
		} catch (Exception ex) {

		}

	}

	private void buildStatsView() {
		// Set points
		((TextView) findViewById(R.id.homeplayerpoints))
				.setText(Integer.toString(_homePlayer.points));

		((TextView) findViewById(R.id.awayplayerpoints))
				.setText(Integer.toString(_awayPlayer.points));

		TableLayout statsView = ((TableLayout) findViewById(R.id.statsLayout));

		GenerateStatsView(_homePlayerStats, _awayPlayerStats, statsView);

	}

	/**
	 * Rebuilds the table from scratch, with one row per home statistic and the away value looked
	 * up by the same name. Rows alternate light grey and white by position. rowNr advances even
	 * when a row fails, so the shading follows the home list's order.
	 */
	private void GenerateStatsView(StatisticItem[] homePlayerStats,
			StatisticItem[] awayPlayerStats, TableLayout statsTable) {
		statsTable.removeAllViews();
		StatisticHelper awayPlayerStatsHelper = new StatisticHelper(
				awayPlayerStats);
		int rowNr = 0;
		for (StatisticItem currentHomePlayerItem : homePlayerStats) {
			try {
				StatisticItem currentAwayPlayerItem = awayPlayerStatsHelper
						.FindItem(currentHomePlayerItem.name);

				TableRow rowLayout = new TableRow(this);
				if (rowNr % 2 == 0)
					rowLayout.setBackgroundColor(Color.rgb(240, 240, 240));
				else
					rowLayout.setBackgroundColor(Color.WHITE);

				TextView value1 = new TextView(this);
				value1.setGravity(Gravity.RIGHT);
				value1.setText(currentHomePlayerItem.value);
				value1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
						.getDimension(R.dimen.textSizeMedium));

				TextView value2 = new TextView(this);
				value2.setGravity(Gravity.LEFT);
				value2.setText(currentAwayPlayerItem.value);
				value2.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
						.getDimension(R.dimen.textSizeMedium));

				TextView label = new TextView(this);
				label.setGravity(Gravity.CENTER);
				label.setText(currentHomePlayerItem.getLabel());
				label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
						.getDimension(R.dimen.textSizeSmall));

				// The child order puts the home value on the left, the label in the middle and the
				// away value on the right.
				rowLayout.addView(value1);
				rowLayout.addView(label);
				rowLayout.addView(value2);

				// Weight stats

				float value1FloatValue = Float.parseFloat(currentHomePlayerItem.value);
				float value2FloatValue = Float.parseFloat(currentAwayPlayerItem.value);

				int greenLight = Color.rgb(0, 150, 0);
				int redLight = Color.rgb(150, 0, 0);

				// Example: goalsagainst maps to false; with home 1.2 and away 2.0, the home value
				// is smaller, so home turns green and away red. Equal values leave both in the
				// default colour.
				if (_statsWeightMap.containsKey(currentHomePlayerItem.name)) {

					boolean higherIsPositive = _statsWeightMap
							.get(currentHomePlayerItem.name);

					if (higherIsPositive) {
						if (value1FloatValue > value2FloatValue) {
							value1.setTextColor(greenLight);
							value2.setTextColor(redLight);
						} else if (value2FloatValue > value1FloatValue) {
							value1.setTextColor(redLight);
							value2.setTextColor(greenLight);
						}
					} else {
						if (value1FloatValue < value2FloatValue) {
							value1.setTextColor(greenLight);
							value2.setTextColor(redLight);
						} else if (value2FloatValue < value1FloatValue) {
							value1.setTextColor(redLight);
							value2.setTextColor(greenLight);
						}
					}

				}

				statsTable.addView(rowLayout);

			} catch (Exception ex) {

			}
			rowNr++;
		}

	}

	public void updateAvatarUi(Player source, Drawable avatar) {
		// The busy count is decremented first, as in the other callbacks.
		decrementBusyCount();

		if (source.equals(_homePlayer)) {
			// AQuery loads the image from the player's avatarUrl with memory and file caching on
			// and no target width. It falls back to the large avatar drawable.
			aq.id(R.id.homeplayeravatarlarge).image(
					source.avatarUrl, true, true, 0, R.drawable.avatar_large);
		}

		else if (source.equals(_awayPlayer)) {
			aq.id(R.id.awayplayeravatarlarge).image(
					source.avatarUrl, true, true, 0, R.drawable.avatar_large);
		}

	}

	@Override
	public void onClick(View v) {
		refreshData(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.compareplayersmenu, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Home closes the screen and refresh reloads everything, bypassing caches; both return
		// true. Any other item goes to the superclass.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		case R.id.refreshcurrent:
			refreshData(true);
			break;

		default:
			return super.onOptionsItemSelected(item);

		}

		return true;
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	private AQuery aq;

}
