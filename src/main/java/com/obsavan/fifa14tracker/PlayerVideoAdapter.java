/*
 * Binds a list of PlayerVideo items to rows of the playervideo_item layout, showing each video's
 * name in the link text view. Rows alternate background colour by position so the list reads as
 * stripes.
 */
package com.obsavan.fifa14tracker;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class PlayerVideoAdapter extends ArrayAdapter<PlayerVideo> {
	private final Activity _context;
	private final ArrayList<PlayerVideo> _videos;

	PlayerVideoAdapter(Activity context, ArrayList<PlayerVideo> videos) {
		super(context, R.layout.playervideo_item, videos);
		this._context = context;
		this._videos = videos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		if (rowView == null) {
			LayoutInflater inflater = _context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.playervideo_item, null);
		}
		// Set on every bind, not only on inflation, since a recycled row may come from a position
		// of the other parity; position 4 gets alternaterowbackcolor and position 5 gets white.
		if (position % 2 == 0)
			rowView.setBackgroundColor(_context.getResources().getColor(R.color.alternaterowbackcolor));
		else
			rowView.setBackgroundColor(Color.WHITE);
		PlayerVideo currentItem = _videos.get(position);
		TextView label = (TextView) rowView.findViewById(R.id.link);
		// A row layout without a link view is left blank instead of throwing.
		if (label != null)
			label.setText(currentItem.getName());
		return rowView;
	}

}
