/*
 * Shows followed players ranked by points and drives their refresh, search, removal and
 * comparison. Refresh starts one StandingsUpdateTask per player and counts them in
 * _activeUpdateTasks. Each task calls back into updateUi and stopBusyAnimation, and updateUi
 * rebuilds the adapter from PlayerManager, applies the provider's latest stats and sorts by
 * points. The search dialog builds a Player from the typed tag and chosen platform and runs a
 * SearchPlayerTask. A PlayerSearchEvent received from the bus opens PlayerActivity on success and
 * sets a flag so the next onResume refreshes the list.
 */
package com.obsavan.fifa14tracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.Window;
import com.androidquery.AQuery;
import com.google.analytics.tracking.android.EasyTracker;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class StandingsActivity extends BaseActivity implements View.OnClickListener
{	
	/**
	 * Item ids for the player list's context menu, added in onCreateContextMenu and matched again
	 * in onContextItemSelected.
	 */
	private final int REMOVE_USER = 0;
	private final int COMPARE_WITH = 1;
	/**
	 * Labels for the platform spinner. The search click handler maps the chosen label to a
	 * platform code and stores its spinner position as the default.
	 */
	private final String[] _platforms = new String[] { "XBOX 360", "Playstation 3", "PC", "Wii U"};
	/**
	 * Most recently inflated dialog view, shared by the search and compare dialogs. The search
	 * click handler finds its spinner through it.
	 */
	private View _alertView;
	private StandingsAdapter _standingsAdapter;
	/**
	 * Update tasks started by Refresh that have not finished yet. Each stopBusyAnimation call
	 * takes one off, and reaching zero shows the finished toast.
	 */
	private int _activeUpdateTasks = 0;
	/**
	 * Set when a search found a player and PlayerActivity was opened, so that onResume refreshes
	 * once on return.
	 */
	private boolean _playerFoundInSearch = false;
	private Activity _activity;
	/**
	 * Compare dialog being shown, kept so the item click listener inside it can dismiss it.
	 */
	private AlertDialog _compareDialog = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// request our indeterminate progress bar
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        
		// The indeterminate progress feature must be requested before setContentView, because
		// Android rejects feature requests once content has been added.
		setContentView(R.layout.standings);
		
    	// Start GoogleAnalytics request
    	EasyTracker.getInstance().activityStart(this);
    	
        AQuery aq=new AQuery(this);
        aq.hardwareAccelerated11();
    
		InjectAdIfNotUnlocked();
    
    	_activity = this;
    	
    	ApplicationContext.setContext(this);
    	// The adapter starts empty. updateStandingsAdapter fills it from PlayerManager on each
    	// updateUi.
    	_standingsAdapter = new StandingsAdapter(this, new ArrayList<Player>());

		final ListView standingsList = (ListView) findViewById(R.id.playerlist);
		
		standingsList.setAdapter(_standingsAdapter);
		
		// Starts the first refresh. When nobody is followed yet, it opens the search dialog
		// instead.
		Refresh(true, null);
		
    	standingsList.setClickable(true);
    	standingsList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
    	{
    	    public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
    	    {
    	    	// Items come from the sorted adapter, so the position maps to the row that was
    	    	// tapped.
    	    	Player selectedPlayer = (Player) standingsList.getItemAtPosition(position);
    	    	SpawnPlayerActivity(selectedPlayer, false);
    	    } 
    	});
    	
    	// A long press on a row opens the menu built in onCreateContextMenu.
    	registerForContextMenu(standingsList);
    	
    	// Registration lets the @Subscribe method playerSearchComplete receive PlayerSearchEvent
    	// posts.
    	ApplicationContext.RegisterForBus(this);
	}
	
	/**
	 * Opens PlayerActivity for one player. Handle, platform and avatar URL are passed as extras,
	 * and isSearch tells whether the player came from a search.
	 */
	private void SpawnPlayerActivity(Player player, boolean isSearch)
	{
		Intent intent = new Intent(this, PlayerActivity.class);
		intent.putExtra("PLAYER_NAME", player.handle);
		intent.putExtra("PLAYER_PLATFORM", player.platform);
		intent.putExtra("AVATAR_URL", player.avatarUrl);
		intent.putExtra("ISSEARCH", isSearch);
		startActivity(intent);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		//we're coming back from a player search
		if (_playerFoundInSearch)
		{
			// Refreshes once and clears the flag, so later resumes don't start another round of
			// updates.
			Refresh(true, null);
			_playerFoundInSearch = false;
		}
	}
	
	/**
	 * Starts an update task for every followed player, or opens the player search
	 * when no players are followed. Does nothing while offline.
	 * 
	 * @param refreshData				Currently unused
	 * @param specificPlayer				Currently unused
	 */
	public void Refresh(boolean refreshData, Player specificPlayer)
	{		
		if (!checkIsOnline())
			return;

		final List<Player> players = PlayerManager.getInstance().getPlayers(this);

		if (players.size() > 0)
		{
			Toast.makeText(this, R.string.DataUpdating, Toast.LENGTH_SHORT).show();

			for (Player player : players)
			{
				// Marking the player as updating makes the adapter show the busy indicator in
				// place of the rank number.
				player.updating = true;
				new StandingsUpdateTask(this, FifaDataProvider.Instance(), player).execute();
				// Counted per task. With three players the counter reaches 3 here and drops back
				// to 0 after the third stopBusyAnimation.
				_activeUpdateTasks++;
			}
		}
		else
		{
			searchGamerTag();
		}
	}
	
	@Override
	public void startBusyAnimation()
	{
		getSherlock().setProgressBarIndeterminateVisibility(true);
	}

	/**
	 * Called by a StandingsUpdateTask for its player when the task finishes or is cancelled. It
	 * clears that player's updating flag, takes one off the task count and rebuilds the list.
	 */
	public void stopBusyAnimation(Player p)
	{
		getSherlock().setProgressBarIndeterminateVisibility(false);
		p.updating = false;

		_activeUpdateTasks--;
		if (_activeUpdateTasks == 0)
		{
			Toast.makeText(this, R.string.DataUpdateFinished, Toast.LENGTH_SHORT).show();
		}
		
		//always update the UI
		updateUi();
	}

	private void updateStandingsAdapter()
	{
		// Cleared first because every player is added again below; without this, rows would be
		// duplicated on each update.
		_standingsAdapter.clear();

		List<Player> players = PlayerManager.getInstance().getPlayers(this);
		
		// With no players, the empty-state view replaces the list and the adapter stays empty.
		if (players == null || players.size() == 0)
		{
			findViewById(R.id.noplayersfollowed).setVisibility(View.VISIBLE);
			findViewById(R.id.playerlist).setVisibility(View.GONE);
			return;
		}
		
		findViewById(R.id.noplayersfollowed).setVisibility(View.GONE);
		findViewById(R.id.playerlist).setVisibility(View.VISIBLE);

		boolean updated = false;
		for (Player player : players)
		{			
			// Applies the provider's current stats to each player. updatePlayerWithNewStats
			// reports whether anything changed.
			StatisticItem [] playerStats = FifaDataProvider.Instance().getStatsForPlayer(player.handle);
			StatisticHelper statsHelper = new StatisticHelper(playerStats);
			if (player.updatePlayerWithNewStats(statsHelper))
			{
				updated = true;
			}

			_standingsAdapter.add(player);
		}
		
		// Sorts by points, highest first. Points 12, 30 and 7 end up as 30, 12, 7, and equal
		// points compare as 0.
		_standingsAdapter.sort(new Comparator<Player>()
		{
			@Override
			public int compare(Player item1, Player item2)
			{
				return (item1.points > item2.points ? -1 : (item1.points == item2.points ? 0 : 1));
			}
		});
		
		// Players are written back only when at least one of them changed, so an unchanged redraw
		// stores nothing.
		if (updated)
			PlayerManager.getInstance().PersistPlayers(this);
	}

	public void updateUi()
	{
		//rebuild the underlying list
		updateStandingsAdapter();
		_standingsAdapter.notifyDataSetChanged();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
	                                ContextMenu.ContextMenuInfo menuInfo) 
	{
	    // Only the player list gets this menu. The header shows the handle of the player that was
	    // long-pressed.
	    if (v.getId()==R.id.playerlist) 
	    {
	        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	        
	        Player player = _standingsAdapter.getItem(info.position);
	        menu.setHeaderTitle(player.handle);
	        
		    menu.add(0, COMPARE_WITH, 0, getString(R.string.ComparePlayer));
		    menu.add(0, REMOVE_USER, 0, getString(R.string.UnfollowPlayer));
	    }
	}
	
	@Override
	public boolean onContextItemSelected(final MenuItem item) 
	{
	    final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	    int menuItemIndex = item.getItemId();	
	    
	    switch (menuItemIndex)
	    {
	    	case REMOVE_USER:
	    	{
		        // Removes the player from PlayerManager, then rebuilds the list so the row
		        // disappears.
		        Player selectedItem = _standingsAdapter.getItem(info.position);
		        PlayerManager.getInstance().removePlayer(selectedItem, this);
		        
		        updateUi();
		        Toast.makeText(getApplicationContext(), getString(R.string.RemovedPlayer) + " " + selectedItem.handle, Toast.LENGTH_SHORT).show();
				break;
	    	}
	    	case COMPARE_WITH:
	    	{
	    	  	final Player selectedItem = _standingsAdapter.getItem(info.position);
		    	final ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.cust_dialog);
	    		AlertDialog.Builder alert = new AlertDialog.Builder(ctw);
	    	
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				_alertView = inflater.inflate(R.layout.compareplayerdialog, null);
				
	        	alert.setView(_alertView);
	        	alert.setTitle(getString(R.string.ComparePlayer));
	        	
	        	final List<Player> players = PlayerManager.getInstance().getPlayers(this);
	        	
	    		final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(StandingsActivity.this, android.R.layout.simple_list_item_1, new ArrayList<String>());

	        	final ListView playersList = ((ListView)_alertView.findViewById(R.id.players));
	    		playersList.setAdapter(spinnerArrayAdapter);
	    		
	        	// Fills the dialog list with every other followed handle. The long-pressed player
	        	// is skipped by a case-insensitive match.
	        	for (Player player : players)
	        	{
	        		if (!player.handle.equalsIgnoreCase(selectedItem.handle))
	        		{
	        			spinnerArrayAdapter.add(player.handle);
	        		}
	        	}
	        	
	        	playersList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
	        	{
	        	    public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	        	    {
	        	       	// The list holds only handles, so the full Player is looked up again by
	        	       	// handle to fill the away extras.
	        	       	Player item = PlayerManager.getInstance().getPlayerByHandle(spinnerArrayAdapter.getItem(position), getBaseContext());

	        	    	Intent intent = new Intent(_activity, ComparePlayersActivity.class);
	        	    	intent.putExtra("HOME_PLAYER", selectedItem.handle);
	        	    	intent.putExtra("HOME_PLAYER_PLATFORM", selectedItem.platform);
	        	    	intent.putExtra("HOME_PLAYER_AVATAR_URL", selectedItem.avatarUrl);
	        			intent.putExtra("AWAY_PLAYER", item.handle);
	        			intent.putExtra("AWAY_PLAYER_PLATFORM", item.platform);
	        			intent.putExtra("AWAY_PLAYER_AVATAR_URL", item.avatarUrl);
	        			startActivityForResult(intent, 0);	
	        			
	        			// _compareDialog is set by alert.show below before any row can be tapped,
	        			// so here it refers to this dialog.
	        			_compareDialog.dismiss();
	        	    } 
	        	  });
	        	
	        	_compareDialog = alert.show();
	    	}
	    }
		return super.onContextItemSelected(item);
	}
	 
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
	    getSupportMenuInflater().inflate(R.menu.mainmenu, menu);
	    return true;
	}
	     
	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) 
	{
	   	 // Handled items return true; anything else is left to the superclass.
	   	 boolean ret = true;
		 
	     switch (item.getItemId()) 
	     {	     
	     		case R.id.refreshall:
	     			Refresh(true, null);
	     			break;
	     		case R.id.addplayer:
	     			searchGamerTag();
	     			break;
	     		case R.id.about:
	    	    	{
	    	    		Intent intent = new Intent(this, AboutActivity.class);
	    	    		startActivity(intent);
	    	    		break;
	    	      	}
	     		default:
	     			ret = super.onOptionsItemSelected(item);
	     }
	     
	     return ret;
	}

	/**
	 * Shows the add-player dialog. It has a platform spinner preset to the last used platform and
	 * a tag field that must be non-empty before Search is enabled.
	 */
	public void searchGamerTag()
	{
		final AlertDialog.Builder alert = new AlertDialog.Builder(this);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		_alertView = inflater.inflate(R.layout.addplayer, null);
		
		alert.setView(_alertView);
		alert.setTitle(getString(R.string.AddPlayer));
		
 		final ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(StandingsActivity.this, android.R.layout.simple_spinner_item, _platforms);
 		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
 		
 		final Spinner platformSpinner = ((Spinner)_alertView.findViewById(R.id.platformlist));
 		platformSpinner.setAdapter(spinnerArrayAdapter);
 		
 		final EditText tagEdit = (EditText)_alertView.findViewById(R.id.gamertag);
 		
 		SharedPreferences prefs = this.getSharedPreferences("FIFA13Tracker", Context.MODE_PRIVATE);
 		// The stored spinner position defaults to 0, the first platform label, when none was
 		// saved.
 		int defaultPlatform = prefs.getInt("defaultplatform", 0);
 		platformSpinner.setSelection(defaultPlatform);
 		
		alert.setPositiveButton(getString(R.string.Search),  new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				// BUTTON1 is the positive (Search) button.
				if (which == DialogInterface.BUTTON1)
				{
					Player player = new Player();
					
					String entry = tagEdit.getText().toString();
					// Empty input ends the click without starting a search.
					if (entry == null || entry.length() <= 0)
						return;
					
					// The handle is stored trimmed and lowercased, so "  Gamer1 " becomes
					// "gamer1".
					player.handle = tagEdit.getText().toString().trim().toLowerCase();
					final Spinner platformSpinner = ((Spinner)_alertView.findViewById(R.id.platformlist));
			        String platformName = (String)platformSpinner.getSelectedItem();
			        
			        // Maps the label to a platform code; for example, Playstation 3 gives PS3. PC
			        // is the only label that reaches the final else.
			        if (platformName.equalsIgnoreCase("xbox 360"))
			        	player.platform = "360";
			        else if (platformName.equalsIgnoreCase("playstation 3"))
			        	player.platform = "PS3";
			        else if (platformName.equalsIgnoreCase("Wii U"))
			        	player.platform = "wiiu";
			        else
			        	player.platform = "cem_ea_id";
			        
		            //save the default platform for the next search
		    		SharedPreferences prefs = getSharedPreferences("FIFA13Tracker", Context.MODE_PRIVATE);
		    		SharedPreferences.Editor edit = prefs.edit();
		    		// Stores the spinner position rather than the code, because setSelection reads
		    		// that position back on the next search.
		    		edit.putInt("defaultplatform", platformSpinner.getSelectedItemPosition());
		    		edit.commit();
		    		
					SearchPlayerTask task = new SearchPlayerTask(_activity, player);
					task.execute();
				}
			}
		});
		
		alert.setNegativeButton(getString(R.string.Cancel), null);
		
		final AlertDialog dialog = alert.show();
		// Search starts disabled. The watcher below enables it when the field is non-empty and
		// disables it again when the field is cleared.
		dialog.getButton(DialogInterface.BUTTON1).setEnabled(false);
		
        tagEdit.addTextChangedListener(new TextWatcher() 
        {
        	public void afterTextChanged(Editable s) 
        	{}
        	
        	public void beforeTextChanged(CharSequence s, int start, int count, int after) 
        	{}
        	
        	public void onTextChanged(CharSequence s, int start, int before, int count) 
        	{
        		if (tagEdit.getText().length() > 0)
        			dialog.getButton(DialogInterface.BUTTON1).setEnabled(true);
        		else
        			dialog.getButton(DialogInterface.BUTTON1).setEnabled(false);
        	}
        });
 
	}
	
	@Override
	public void onClick(View v) {
		
		// A click on any view using this listener triggers a full refresh.
		Refresh(true, null);
	}
	
	@Subscribe 
	public void playerSearchComplete(PlayerSearchEvent event)
	{
		// On success, the found player opens in search mode and the flag makes onResume refresh on
		// return. Otherwise only a toast is shown.
		if (event.playerFound)
		{
			SpawnPlayerActivity(event.player, true);
			_playerFoundInSearch = true;
		}
		else
		{
			Toast.makeText(this, getString(R.string.PlayerNotFound), Toast.LENGTH_LONG).show();
		}
	}
	
	 @Override
	  public void onStart()
	  {
	    super.onStart();
	    // Analytics tracking is started and stopped along with the activity's start and stop.
	    EasyTracker.getInstance().activityStart(this);
	  }
	 @Override
	  public void onStop()
	  {
	    super.onStop();
	    EasyTracker.getInstance().activityStop(this);
	  }

}
