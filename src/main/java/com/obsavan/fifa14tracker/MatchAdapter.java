/*
 * Binds a list of matches to rows of the match_item layout, one row per match. Each row shows both
 * teams' crests, star ratings, overall ratings, names, player handles and scores. Crest images
 * load through AQuery from a URL built from each team's id.
 */
package com.obsavan.fifa14tracker;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.androidquery.AQuery;

import java.util.ArrayList;

public class MatchAdapter extends ArrayAdapter<Match>
{

	private Activity _context;
	private ArrayList<Match> _matches;
	/**
	 * Formatted with String.format, so %d takes the team id; id 5 gives a URL ending in 5.png.
	 */
	private final String _logoUrl = "http://cdn.easf.www.easports.com/uk/football/static/images/common/crest/fifa/large/%d.png";

	MatchAdapter(Activity context, ArrayList<Match> matches)
	{
		super(context, R.layout.match_item, matches);
		_context = context;
		_matches = matches;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView;
		
		// A recycled row is reused as it is, so every view in it is set again below.
		if (row == null)
		{
			LayoutInflater inflater = _context.getLayoutInflater();
			row = inflater.inflate(R.layout.match_item, null);
		}

		AQuery aq = new AQuery(row);

		Match currentMatch = _matches.get(position);
		// The two true flags turn on AQuery's memory and file caching, 0 means no target width,
		// and ic_shield is shown when loading fails.
		aq.id(R.id.hometeamlogo).image(
				String.format(_logoUrl, currentMatch.selfTeam.teamId), true, true, 0, R.drawable.ic_shield);

		aq.id(R.id.awayteamlogo).image(
				String.format(_logoUrl, currentMatch.opponentTeam.teamId), true, true, 0, R.drawable.ic_shield);
		
		((RatingBar) row.findViewById(R.id.homerating)).setRating( currentMatch.selfTeam.starRating);
		((RatingBar) row.findViewById(R.id.awayrating)).setRating( currentMatch.opponentTeam.starRating);
		
		TextView txtHomeTeam = (TextView) row.findViewById(R.id.hometeam);
		txtHomeTeam.setText(currentMatch.selfTeam.teamName);
		((TextView) row.findViewById(R.id.hometeamoverall)).setText(getContext().getString(R.string.OverallRating) + Integer.toString(currentMatch.selfTeam.overallRating));
		((TextView) row.findViewById(R.id.awayteamoverall)).setText(getContext().getString(R.string.OverallRating) + Integer.toString(currentMatch.opponentTeam.overallRating));
		TextView txtAwayTeam = (TextView) row.findViewById(R.id.awayteam);
		txtAwayTeam.setText(currentMatch.opponentTeam.teamName);
		
		((TextView) row.findViewById(R.id.homeplayer)).setText(currentMatch.selfTeam.handle);
		((TextView) row.findViewById(R.id.awayplayer)).setText(currentMatch.opponentTeam.handle);

		TextView txtHomeScore = (TextView) row.findViewById(R.id.homescore);
		txtHomeScore.setText(Integer.toString(currentMatch.selfTeam.score));

		TextView txtAwayScore = (TextView) row.findViewById(R.id.awayscore);
		txtAwayScore.setText(Integer.toString(currentMatch.opponentTeam.score));

		// Both branches set a color because a recycled row keeps its old background; even
		// positions, starting with 0, get the alternate color.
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
