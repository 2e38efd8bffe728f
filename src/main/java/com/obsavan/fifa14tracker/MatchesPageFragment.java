/*
 * Shows one player's matches as a list page inside the pager hosted by PlayerActivity. Tapping a
 * row opens the opponent's own player page, and a long-press offers a comparison with that
 * opponent. Data arrives either through setData from the host or through a bus event carrying
 * fresh matches for the same handle, and both paths end in updateMatchAdapter, which rebuilds the
 * adapter. The fragment joins the bus in onAttach and leaves it in onDetach. Only the player's
 * handle, platform and avatar URL are kept across recreation.
 */
package com.obsavan.fifa14tracker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.squareup.otto.Subscribe;

import java.text.MessageFormat;
import java.util.ArrayList;

public class MatchesPageFragment extends Fragment {
	/**
	 * Host activity, cast in onAttach; it serves as the Context for intents and the adapter and as
	 * the fallback source of the player.
	 */
	private PlayerActivity _activity;
	private MatchAdapter _matchAdapter;
	private Player _player;
	/**
	 * Stays null until setData or an event supplies an array; updateMatchAdapter treats null as an
	 * empty list.
	 */
	private Match[] _matches;
	/**
	 * Context-menu item ids; the menu built in onCreateContextMenu adds only
	 * COMPARE_SELECTED_TO_MATCHPLAYER.
	 */
	private final int FOLLOW_USER = 1;
	private final int VIEW_MATCH_USER = 3;
	private final int COMPARE_SELECTED_TO_MATCHPLAYER = 6;
	private final int VIEW_HOMETEAM_INFO = 8;
	private final int VIEW_AWAYTEAM_INFO = 9;
	private final int SHOW_VIDEO_AWAYPLAYER = 11;
	private final int SHARE_RESULT = 12;
	/**
	 * Request code for the comparison screen, the same value PlayerActivity uses for its own
	 * comparison requests.
	 */
	private final int comparePlayersRequestCode = 2;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Restores only the identity fields written by onSaveInstanceState; stats stay at defaults
		// and the matches are not restored.
		if(savedInstanceState != null)
		{
			_player = Player.createFromInstanceState(savedInstanceState);
		}
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// These keys match the ones Player.createFromInstanceState reads. _player must already be
		// set by setData, restoration or updateMatchAdapter.
		outState.putString("PLAYER_NAME", _player.handle);
		outState.putString("PLAYER_PLATFORM", _player.platform);
		outState.putString("AVATAR_URL", _player.avatarUrl);

		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Only stores the references; the list on screen changes only when updateMatchAdapter runs,
	 * from onViewCreated or a MatchesUpdatedEvent.
	 */
	public void setData(Player player, Match[] matches) {
		_player = player;
		_matches = matches;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the fragment is attached to any activity other than
		// PlayerActivity.
		_activity = (PlayerActivity)activity;
		// Paired with the unregister in onDetach, so events are only received while the fragment
		// is attached.
		ApplicationContext.RegisterForBus(this);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		ApplicationContext.UnRegisterForBus(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {		
		return inflater.inflate(R.layout.matchespage, container, false);
	}
	
	/**
	 * Clears before adding, so repeated calls never duplicate rows. It needs _matchAdapter, which
	 * exists only after onViewCreated.
	 */
	private void updateMatchAdapter() {
		//fall back to the activity's player if none was set or restored
		if(_player==null)
		{
			_player = _activity.getCurrentPlayer();
		}
		_matchAdapter.clear();
		
		if(_matches != null)
		{
			for (Match match : _matches) {
	    		_matchAdapter.add(match);
			}
		}
		
		// Tells the ListView to redraw from the rebuilt adapter contents.
		_matchAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		final ListView matchList = (ListView)getView().findViewById(R.id.matchlist);
		
		// The adapter starts empty and is filled by the updateMatchAdapter call at the end of this
		// method.
		_matchAdapter = new MatchAdapter(_activity, new ArrayList<Match>());
		matchList.setAdapter(_matchAdapter);
		
		// Long-presses on rows now reach onCreateContextMenu below.
		this.registerForContextMenu(matchList);
		matchList.setClickable(true);
		
		matchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				Match selectedMatch = (Match)matchList.getItemAtPosition(position);
				
				// Opens a fresh PlayerActivity for the opponent without an ISSEARCH extra, so that
				// activity will not offer its follow dialog. The platform comes from the current
				// player, not from the match.
				Intent intent = new Intent(_activity, PlayerActivity.class);
				intent.putExtra("PLAYER_NAME", selectedMatch.opponentTeam.handle);
				intent.putExtra("PLAYER_PLATFORM", _player.platform);
				startActivity(intent);
			}
		});
		
		updateMatchAdapter();
	}
	
	@Subscribe 
	public void matchesUpdated(final MatchesUpdatedEvent event) {
		// Events for other handles are ignored, and the comparison ignores case. The swap and
		// adapter rebuild are posted to the UI thread because ArrayAdapter changes must happen
		// there, whatever thread the bus delivered on.
		if(event.playerHandle.equalsIgnoreCase(_player.handle)) {
			_activity.runOnUiThread(new Runnable() {
				public void run() {
					_matches = event.matches;
					updateMatchAdapter();
				}
			});
		}
	}
	
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		if (v.getId() == R.id.matchlist) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			// info.position indexes the same adapter that backs the list, so it selects the
			// long-pressed match.
			Match item = _matchAdapter.getItem(info.position);
			menu.setHeaderTitle(item.opponentTeam.handle);
			menu.add(0, COMPARE_SELECTED_TO_MATCHPLAYER, 0, getString(R.string.MatchCompareWith) + " " + item.selfTeam.handle);
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int menuItemIndex = item.getItemId();
		switch(menuItemIndex)
		{
		case COMPARE_SELECTED_TO_MATCHPLAYER:
			final Match selectedMatch = _matchAdapter.getItem(info.position);
			// Home is the viewed player and away is the match opponent, lowercased, on the home
			// player's platform, with no avatar URL.
			CompareUsers(_player.handle, _player.platform, _player.avatarUrl, selectedMatch.opponentTeam.handle.toLowerCase(), _player.platform, null);
			break;
		}
		
		// Returns the superclass result even after handling the comparison item.
		return super.onContextItemSelected(item);
	}
	
	/**
	 * Packs both players into the extras ComparePlayersActivity is launched with;
	 * awayUserAvatarUrl may be null, as in the call above.
	 */
	private void CompareUsers(String homeUserName, String homeUserPlatform, String homeUserAvatarUrl, String awayUserName, String awayUserPlatform, String awayUserAvatarUrl) {
		Intent intent = new Intent(_activity, ComparePlayersActivity.class);
		intent.putExtra("HOME_PLAYER", homeUserName);
		intent.putExtra("HOME_PLAYER_PLATFORM", homeUserPlatform);
		intent.putExtra("HOME_PLAYER_AVATAR_URL", homeUserAvatarUrl);
		intent.putExtra("AWAY_PLAYER", awayUserName);
		intent.putExtra("AWAY_PLAYER_PLATFORM", awayUserPlatform);
		intent.putExtra("AWAY_PLAYER_AVATAR_URL", awayUserAvatarUrl);
		startActivityForResult(intent, comparePlayersRequestCode);
	}
	
	private void followPlayer(Player player) {
    	// addPlayer's boolean picks the toast: true means the player was newly followed, false
    	// that it was already followed.
    	if(PlayerManager.getInstance().addPlayer(player, ApplicationContext.getContext()))
    	{
    		Toast.makeText(ApplicationContext.getContext(), getString(R.string.FollowingPlayer), Toast.LENGTH_SHORT).show();
    	} else {
    		Toast.makeText(ApplicationContext.getContext(), getString(R.string.AlreadyFollowed), Toast.LENGTH_SHORT).show();
    	}
    }
	
	private void shareMatch(Match match) {
		// MessageFormat fills the slots in order: home team, home handle, away team, away handle,
		// home score, away score, so scores 2 and 1 give "...) 2-1".
		String subjectText = MessageFormat.format("FIFA 12 Match Result:\n{0} ({1}) - {2} ({3}) {4}-{5}", match.selfTeam.teamName, match.selfTeam.handle,
				match.opponentTeam.teamName,
				match.opponentTeam.handle,
				match.selfTeam.score,
				match.opponentTeam.score);
		
		// The body repeats the subject and then adds a line of hashtags and the store link.
		String contentText = subjectText;
		contentText += "\n";
		contentText += "#FIFA12 #FIFA12TRACKER\nhttps://market.android.com/details?id=com.crazyhorse.fifa12tracker";
		
		BaseActivity.shareText(_activity, subjectText, contentText);
	}
	
	public void showTeamInfo(String teamName)
	{
		// The team name is appended unencoded to the article path and opened by whatever app
		// handles ACTION_VIEW for it.
		Intent launchBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://en.wikipedia.org/wiki/" + teamName));
		this.startActivity(launchBrowser);
	}
}
