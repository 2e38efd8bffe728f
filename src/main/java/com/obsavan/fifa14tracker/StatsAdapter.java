/*
 * Binds StatisticItem rows to a list view, showing each item's label and value and striping rows
 * by position.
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

public class StatsAdapter extends ArrayAdapter<StatisticItem>
{
	private final Activity _context;
	private final ArrayList<StatisticItem> _stats;
	
	StatsAdapter(Activity context, ArrayList<StatisticItem> stats)
	{
		super(context, R.layout.statistic_item, stats);
		_context = context;
		_stats = stats;
	}
	
	@Override 
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView;
		
		if (row == null)
		{
			LayoutInflater inflater = _context.getLayoutInflater();
			// A new row is inflated only when no recycled view is offered.
			row = inflater.inflate(R.layout.statistic_item, null);
		}
		
		StatisticItem currentItem = _stats.get(position);
		
		TextView label = (TextView)row.findViewById(R.id.label);
		label.setText(currentItem.getLabel());
		TextView value = (TextView)row.findViewById(R.id.value);
		value.setText(currentItem.value);
		
		// Both branches set a color because a recycled row keeps its old background; even
		// positions (0, 2, 4...) get the alternate color, odd ones white.
		if (position % 2 == 0)
		{
			row.setBackgroundColor(_context.getResources().getColor(R.color.alternaterowbackcolor));
		}
		else
		{
			row.setBackgroundColor(Color.WHITE);
		}
		return row;
		
	}
	
}
