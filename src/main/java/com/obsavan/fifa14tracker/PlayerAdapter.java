/*
 * Binds a list of Player objects to rows of the player_item layout, reusing a recycled row when
 * the list supplies one and inflating a new one otherwise. Each row shows the player's avatar,
 * loaded through AQuery, and the player's handle.
 */
package com.obsavan.fifa14tracker;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.util.List;

public class PlayerAdapter extends ArrayAdapter<Player> {
	private final Activity context;
	private final List<Player> _players;

	PlayerAdapter(Activity context, List<Player> players) {
		super(context, R.layout.player_item, players);
		this.context = context;
		this._players = players;
	}

	public List<Player> getPlayers() {
		return _players;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		if (rowView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.player_item, null);
		}

		AQuery aq = new AQuery(rowView);
		Player currentPlayer = _players.get(position);
		// Loads with memory and file caching on and avatar_large as the fallback; binding on every
		// call means a recycled row always gets the current player's image.
		aq.id(R.id.playeravatar).image(currentPlayer.avatarUrl, true, true, 0, R.drawable.avatar_large);
		TextView label = (TextView) rowView.findViewById(R.id.playername);
		label.setText(currentPlayer.handle);
		return rowView;
	}
}
