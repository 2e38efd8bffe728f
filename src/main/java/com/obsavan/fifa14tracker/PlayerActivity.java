/*
 * Hosts a five-page pager for one player and drives data loading for it. onCreate builds the
 * fragments, takes the player from saved state (forcing a refetch) or from the launch intent, then
 * calls Refresh. When online, Refresh either pushes cached provider data straight into the
 * fragments through updateUi or starts a DataFetcherTask whose completion path, stopBusyAnimation,
 * ends in updateUi. Menu actions refresh, follow or compare the player, and an ad is shown unless
 * a separate unlocker package is installed.
 */
package com.obsavan.fifa14tracker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class PlayerActivity extends SherlockFragmentActivity implements View.OnClickListener {
	private PagerAdapter mPagerAdapter;
	private LinearLayout _adContainer;
	private Player _player;
	/**
	 * Read from the launch intent only on a fresh start; after the first finished fetch it shows
	 * the follow dialog once and is then cleared.
	 */
	private boolean _isSearch;
	private AlertDialog _alert;
	private View _alertView;
	/**
	 * Request codes that onActivityResult switches on; the prefs code triggers a forced refresh
	 * and the player-info code can follow a player.
	 */
	private final int playerInfoRequestCode = 0;
	private final int prefsRequestCode = 1;
	private final int comparePlayersRequestCode = 2;
	/**
	 * Kept so the row click listener can close the comparison dialog it lives in.
	 */
	private AlertDialog _compareDialog = null;
	private PlayerPageFragment _playerPageFragment;
	private MatchesPageFragment _matchesPageFragment;
	private StatsPageFragment _statsPageFragment;
	private VideosPageFragment _videosPageFragment;
	private AppwallPageFragment _appwallPageFragment;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.main);

        this.getSupportActionBar().setHomeButtonEnabled(true);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
        EasyTracker.getInstance().activityStart(this);
        AQuery aq = new AQuery(this);
        aq.hardwareAccelerated11();
        _adContainer = (LinearLayout)this.findViewById(R.id.ad_container);
        // Must follow the lookup of _adContainer, which it reads.
        InjectAdIfNotUnlocked();
      
        ApplicationContext.setContext(this);
        
        // Fragments must exist before Refresh, because updateUi writes data into them.
        initializeFragments();
        
        boolean forceUpdate = false;
        if(savedInstanceState != null) //restored after the activity was recreated
        {
        	_player = Player.createFromInstanceState(savedInstanceState);
        	// After recreation the data is fetched again instead of being taken from the cache.
        	forceUpdate = true;
        } else {
        	_isSearch = getIntent().getBooleanExtra("ISSEARCH", false);
	    	_player = Player.createFromIntent(getIntent());
        }
        Refresh(forceUpdate, _player);
    }

    /**
     * Lets MatchesPageFragment fall back to this player when it has none of its own.
     */
    public Player getCurrentPlayer() {
    	return _player;
    }

    @Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("PLAYER_NAME", _player.handle);
		outState.putString("PLAYER_PLATFORM", _player.platform);
		outState.putString("AVATAR_URL", _player.avatarUrl);
		super.onSaveInstanceState(outState);
	}
    
    private void initializeFragments() {
		// Insertion order sets the page order: player, matches, stats, videos, app wall.
		List<Fragment> fragments = new Vector<Fragment>();
        _playerPageFragment = (PlayerPageFragment)Fragment.instantiate(this, PlayerPageFragment.class.getName());
        fragments.add(_playerPageFragment);
        
        _matchesPageFragment = (MatchesPageFragment)Fragment.instantiate(this, MatchesPageFragment.class.getName());
        fragments.add(_matchesPageFragment);
        
        _statsPageFragment = (StatsPageFragment)Fragment.instantiate(this, StatsPageFragment.class.getName());
        fragments.add(_statsPageFragment);
        
        _videosPageFragment = (VideosPageFragment)Fragment.instantiate(this, VideosPageFragment.class.getName());
        fragments.add(_videosPageFragment);
        
        _appwallPageFragment = (AppwallPageFragment)Fragment.instantiate(this, AppwallPageFragment.class.getName());
        fragments.add(_appwallPageFragment);
        
        this.mPagerAdapter = new MyPagerAdapter(super.getSupportFragmentManager(), fragments, this);
        ViewPager pager = (ViewPager)super.findViewById(R.id.panelpager);
        
        pager.setAdapter(this.mPagerAdapter);
	}


	/**
	 * There are three cases. When locked with no ad yet, an ad is added. When unlocked, the
	 * container is hidden and emptied. When locked with an ad already present, nothing happens, so
	 * repeated calls never stack ads.
	 */
	private void InjectAdIfNotUnlocked() {
		if(!IsUnlocked() && _adContainer.getChildCount() == 0) {
        	_adContainer.setVisibility(View.VISIBLE);
        	_adContainer.addView(BaseActivity.getAdView(this));
        } else if(IsUnlocked()) {
        	_adContainer.setVisibility(View.GONE);
        	_adContainer.removeAllViews();
        }
	}
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {    
    	getSupportMenuInflater().inflate(R.menu.playermenu, menu);
    	return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(
    		MenuItem item) {
    	boolean itemRecognized = true;
    	switch(item.getItemId())
    	{
	    	case android.R.id.home:
	    		finish();
	    		break;
	    	case R.id.refreshall:
	           	Refresh(true, _player);
	        	break;
	    	case R.id.followplayer:
	    		if(PlayerManager.getInstance().addPlayer(_player, getBaseContext()))
            	{
            		Toast.makeText(this, getString(R.string.FollowingPlayer), Toast.LENGTH_SHORT).show();
            	} else {
            		Toast.makeText(this, getString(R.string.AlreadyFollowed), Toast.LENGTH_SHORT).show();
            	}
	    		break;
	    	case R.id.compareplayer:
	    		ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.cust_dialog);
	    		AlertDialog.Builder alert = new AlertDialog.Builder(ctw);
	    		LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
	    		_alertView = inflater.inflate(R.layout.compareplayerdialog, null);
	    		alert.setView(_alertView);
	    		alert.setTitle(getString(R.string.ComparePlayer));
	    		
	    		final List<Player> players = PlayerManager.getInstance().getPlayers(this);
	    		
	    		final ArrayAdapter<String> spinnerArrayAdapter = 
	    				new ArrayAdapter<String>(PlayerActivity.this,android.R.layout.simple_list_item_1, new ArrayList<String>());
	    		
	    		ListView playersList = (ListView)_alertView.findViewById(R.id.players);
	    		playersList.setAdapter(spinnerArrayAdapter);
	    		
	    		// The list holds handles only, leaving out the current player by case-insensitive
	    		// match; the click listener looks the full Player up again by handle.
	    		for (Player player : players) {
					if(!player.handle.equalsIgnoreCase(_player.handle))
	    				spinnerArrayAdapter.add(player.handle);
				}
	    		
	    		playersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Player secondPlayer = PlayerManager.getInstance().getPlayerByHandle(spinnerArrayAdapter.getItem(position), getBaseContext());
						
						final Intent intent = new Intent(PlayerActivity.this, ComparePlayersActivity.class);
						intent.putExtra("HOME_PLAYER", _player.handle);
						intent.putExtra("HOME_PLAYER_PLATFORM", _player.platform);
						intent.putExtra("HOME_PLAYER_AVATAR_URL", _player.avatarUrl);
						intent.putExtra("AWAY_PLAYER", secondPlayer.handle);
						intent.putExtra("AWAY_PLAYER_PLATFORM", secondPlayer.platform);
						intent.putExtra("AWAY_PLAYER_AVATAR_URL", secondPlayer.avatarUrl);
						startActivityForResult(intent, 0);
						// The field is set by alert.show() below, and a row can only be tapped
						// after that, so it is non-null here.
						_compareDialog.dismiss();
					}
				});
	    		_compareDialog = alert.show();
	    		break;
	    	default:
	    		// Unhandled items go to the superclass, whose answer becomes the return value.
	    		itemRecognized = super.onOptionsItemSelected(item);
	    		break;
    	}
    	
    	return itemRecognized;
    }

    /**
     * Opens the unlocker's store page and then closes this activity.
     */
    private void GoToMarketForUnlocker() {
    	Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.crazyhorse.fifa12trackerdonate"));
		startActivity(goToMarket); 
		finish();
	}
    
    /**
     * When offline it only shows a toast. The cache check always uses _player's handle, while
     * singlePlayer is only handed to DataFetcherTask and may be null, as from the prefs result.
     */
    public void Refresh(boolean forcedRefresh, Player singlePlayer) {
    	if(this.checkIsOnline()) {
    		Match[] matches = FifaDataProvider.Instance().getMatchesForPlayer(_player.handle);
    		StatisticItem[] stats = FifaDataProvider.Instance().getStatsForPlayer(_player.handle);
    		// Cached data is used only when both arrays exist and the refresh isn't forced;
    		// anything else starts a network fetch.
    		if(matches!=null && stats!=null && !forcedRefresh) {
    			updateUi();	
    		} else {
    			Toast.makeText(this, R.string.DataUpdating, Toast.LENGTH_SHORT).show();
	    		new DataFetcherTask(this, FifaDataProvider.Instance(), singlePlayer).execute();
    		}
    	}    	
    }
    
    private boolean checkIsOnline() {
    	boolean isOnline = false;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null NetworkInfo means there is no active network, so that case counts as offline.
        NetworkInfo nwInfo = cm.getActiveNetworkInfo();
        
        if (nwInfo != null && nwInfo.isConnected()) {
        	isOnline = true;
       	} else {
       		Toast.makeText(getApplicationContext(), getString(R.string.NotConnected), Toast.LENGTH_SHORT).show();
       	}
        
        return isOnline;
    }
    
    private void CompareUsers(String homeUserName, String homeUserPlatform, String awayUserName, String awayUserPlatform) {
		Intent intent = new Intent(this, ComparePlayersActivity.class);
		intent.putExtra("HOME_PLAYER", homeUserName);
		intent.putExtra("HOME_PLAYER_PLATFORM", homeUserPlatform);
		intent.putExtra("AWAY_PLAYER", awayUserName);
		intent.putExtra("AWAY_PLAYER_PLATFORM", awayUserPlatform);
		startActivityForResult(intent, comparePlayersRequestCode);
	}
    
    private boolean IsUnlocked() {
    	boolean unlocked = true;
    	try {
    	    // Unlocked exactly when the unlocker package is installed; a NameNotFoundException
    	    // means it is not.
    	    ApplicationInfo info = this.getPackageManager().getApplicationInfo("com.crazyhorse.fifa12trackerdonate", 0 );
    	    if (info == null ) {
    	        unlocked = false;
    	    }
    	} catch ( PackageManager.NameNotFoundException e ) {
    	    unlocked = false;
    	}
    	return unlocked;
    	
    }
    
    private void followPlayer(Player player) {
    	// A newly followed player gets a forced refresh; an already followed one gets only a
    	// toast.
    	if(PlayerManager.getInstance().addPlayer(player, this))
    	{
    		this.Refresh(true, player);
    		Toast.makeText(getApplicationContext(), getString(R.string.FollowingPlayer), Toast.LENGTH_SHORT).show();
    	} else {
    		Toast.makeText(getApplicationContext(), getString(R.string.AlreadyFollowed), Toast.LENGTH_SHORT).show();
    	}
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	switch(requestCode) {
    		// The prefs result forces a refresh whatever the resultCode; the player-info result
    		// follows a player only when resultCode is 1.
    		case prefsRequestCode:
    			Refresh(true, null);
    			break;
    		case playerInfoRequestCode:
    			if(resultCode == 1) //follow user
    			{
    				Player player = new Player();
    				// Builds a bare Player from the returned extras; stats start at zero until the
    				// forced refresh in followPlayer.
    				player.handle = data.getExtras().getString("FOLLOW_PLAYER_NAME");
    				player.platform = data.getExtras().getString("FOLLOW_PLAYER_PLATFORM");
    				followPlayer(player);
    			}
    			break;
    	}
    }
    
    /**
     * Pulls the cached arrays from the provider again and hands them to four of the five
     * fragments; the app-wall page gets no data.
     */
    public void updateUi() {
    	if(_player != null) {
    		this.getSupportActionBar().setTitle(_player.handle);
    	}
    	
    	Match[] matches = FifaDataProvider.Instance().getMatchesForPlayer(_player.handle);
    	StatisticItem[] stats = FifaDataProvider.Instance().getStatsForPlayer(_player.handle);
    	
    	_playerPageFragment.setData(_player, matches, stats);
    	_matchesPageFragment.setData(_player, matches);
    	_statsPageFragment.setData(_player, stats);
    	_videosPageFragment.setData(_player);
	}
    
    public void startBusyAnimation() {
    	this.getSherlock().setProgressBarIndeterminateVisibility(true);
    }
    
    /**
     * The follow dialog, if due, is shown before updateUi refreshes the pages.
     */
    public void stopBusyAnimation(Player player) {
    	player.updating = false;
    	Toast.makeText(this, R.string.DataUpdateFinished, Toast.LENGTH_SHORT).show();
    	this.getSherlock().setProgressBarIndeterminateVisibility(false);
		
    	if(_isSearch) {
    		showFollowPlayerDialog();
    		_isSearch = false;
    	}
    	
    	updateUi();
    }
    
    /**
     * Choosing Yes follows the player, which also forces another refresh through followPlayer.
     */
    private void showFollowPlayerDialog() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(_player.handle);
		builder.setMessage(getString(R.string.WantToFollow));
		builder.setPositiveButton(getString(R.string.Yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				followPlayer(_player);
				dialog.dismiss();
			}
		});
		
		builder.setNegativeButton(getString(R.string.No), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
				
		_alert = builder.create();
		_alert.show();
    }

	/**
	 * Any click routed to this listener forces a full refresh of the current player.
	 */
	public void onClick(View v) {
		Refresh(true, _player);
	}
	
	@Override
    public void onStart()
    {
            super.onStart();
            // Paired with activityStop in onStop so the tracker sees each visible period.
            EasyTracker.getInstance().activityStart(this);
    }
	
	@Override
 	public void onStop()
	{
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }
}
