/*
 * Checks the first-run screen: with no player followed, launching lands on StandingsActivity,
 * shows the empty-list message and opens a dialog with a Search button and a gamertag field.
 */
package com.obsavan.fifa14tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

public class StartTest extends AppTestBase
{
	@Test
	public void withNoPlayerFollowedTheStandingsAskForOne() throws Exception
	{
		Activity app = launch();

		assertTrue(app instanceof StandingsActivity);
		TextView none = (TextView)app.findViewById(R.id.noplayersfollowed);
		assertEquals(View.VISIBLE, none.getVisibility());
		assertEquals(app.getString(R.string.NoPlayersFollowed), none.getText().toString());
		// dialog() is inherited from AppTestBase. The Search positive button and the gamertag
		// field together identify the player search prompt.
		assertTrue(dialog().isShowing());
		assertEquals(app.getString(R.string.Search), dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertTrue(dialog().findViewById(R.id.gamertag) != null);
	}
}
