/*
 * Binds each Player in the standings list to a row showing rank, handle, avatar, points and points
 * change. The base ArrayAdapter works on the list passed to the constructor, so getView reads the
 * current, sorted contents by position.
 */
package com.obsavan.fifa14tracker;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.util.ArrayList;

public class StandingsAdapter extends ArrayAdapter<Player> 
{
	private ArrayList<Player> _standings;
    private Activity _context;

	StandingsAdapter(Activity context, ArrayList<Player> standings)
	{
		super(context, R.layout.standings_item, standings);
		_context = context;
		_standings = standings;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// Reuses a recycled row when the list supplies one and inflates a new one only otherwise.
		View row = convertView;
		if (row == null)
			row = _context.getLayoutInflater().inflate(R.layout.standings_item, null);
		
        AQuery aq=new AQuery(row);
        Player currentItem = _standings.get(position);
        
		TextView t = (TextView)row.findViewById(R.id.position);
		// Rank is position plus one, so the first row reads 1.
		t.setText(Integer.toString(position+1));
		
		// While the player is updating, the rank is hidden and the busy indicator is shown in its
		// place.
		if (currentItem.updating)
		{
			t.setVisibility(View.GONE);
			row.findViewById(R.id.busy).setVisibility(View.VISIBLE);
		}
		else		
		{
			t.setVisibility(View.VISIBLE);
			row.findViewById(R.id.busy).setVisibility(View.GONE);
		}
		
		t = (TextView)row.findViewById(R.id.player);
		t.setText(currentItem.handle);
		
		// Even positions (ranks 1, 3, 5) get the alternate background and odd ones white. Both
		// branches set it because recycled rows keep their old colour.
		if (position % 2 == 0)
			row.setBackgroundColor(_context.getResources().getColor(R.color.alternaterowbackcolor));
		else
			row.setBackgroundColor(Color.WHITE);
		
		// Loads the avatar through AQuery, with the placeholder drawable as fallback.
		aq.id(R.id.avatar).image(currentItem.avatarUrl, true, true, 0, R.drawable.avatar_large);
		
		t = (TextView)row.findViewById(R.id.points);
		t.setText(Integer.toString(currentItem.points));
		
		// The change is green when positive, red when negative and black at zero; +3 shows as
		// (+3), -2 as (-2) and 0 as (0).
		int diffColor = Color.BLACK;
		if (currentItem.pointsDifference > 0)
			diffColor = Color.rgb(0, 150, 0);
		if (currentItem.pointsDifference < 0)
			diffColor = Color.rgb(150, 0, 0);
		
		t = (TextView)row.findViewById(R.id.pointsdifference);
		String decoration = currentItem.pointsDifference > 0 ? "+" : "";
		String pointsDiff = decoration + Integer.toString(currentItem.pointsDifference);
		t.setText("(" + pointsDiff + ")");
		t.setTextColor(diffColor);
		
		return row;
	}

}
