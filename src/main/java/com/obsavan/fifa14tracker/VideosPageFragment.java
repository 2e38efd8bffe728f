/*
 * Lists a player's videos and hands a tapped one to an external video player. Loading starts from
 * the load button, or in onStart when the data provider already has the player's videos cached.
 * Refresh runs VideoListFetcherTask, whose VideosUpdatedEvent returns through the bus registered
 * in onAttach. A tapped row runs VideoFileDownloaderTask, whose VideoReadyToPlayEvent leads to
 * playVideo. The player must be set through setData or restored from saved state before onStart,
 * because several methods read _player.
 */
package com.obsavan.fifa14tracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class VideosPageFragment extends Fragment implements AdapterView.OnItemClickListener
{
	private Activity _activity;
	private Player _player;
	private PlayerVideoAdapter _videosAdapter;
	
	public VideosPageFragment() {}
	
	/**
	 * The player is restored only when the fragment is recreated from saved state; on first
	 * creation it comes from setData.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		if (savedInstanceState != null)
			_player = Player.createFromInstanceState(savedInstanceState);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		// The player's handle, platform and avatar URL are saved under these three keys.
		outState.putString("PLAYER_NAME", _player.handle);
		outState.putString("PLAYER_PLATFORM", _player.platform);
		outState.putString("AVATAR_URL", _player.avatarUrl);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		_activity = activity;
		
		// Registration lasts for the whole attachment so the subscriber methods below get events;
		// onDetach undoes it.
		ApplicationContext.RegisterForBus(this);
	}

	@Override
	public void onDetach()
	{
		super.onDetach();

		ApplicationContext.UnRegisterForBus(this);
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// With cached videos the load button is hidden and the list is fetched at once; otherwise
		// the list waits for the load button.
		if (FifaDataProvider.Instance().isVideosForPlayerCached(_player))
		{
			getView().findViewById(R.id.loadvideos).setVisibility(View.GONE);
			Refresh();
		}
	}

	public void setData(Player player)
	{
		_player = player;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.videospage, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		// The adapter starts empty and is filled later by updateView.
		_videosAdapter = new PlayerVideoAdapter(_activity, new ArrayList<PlayerVideo>());

		ListView videoList = (ListView)getView().findViewById(R.id.videolist);
		videoList.setAdapter(_videosAdapter);
		videoList.setOnItemClickListener(this);
		
		getView().findViewById(R.id.loadvideos).setOnClickListener(loadVideosClickListener);
	}

	/**
	 * Hides the progress bar and shows the no-videos text for an empty list, then replaces the
	 * adapter's contents with the given videos.
	 */
	public void updateView(List<PlayerVideo> videos)
	{
		TextView noVidsTextView = (TextView)getView().findViewById(R.id.novideos);

		getView().findViewById(R.id.progressbar).setVisibility(View.GONE);

		if (videos.size() == 0)
		{
			noVidsTextView.setVisibility(View.VISIBLE);
			noVidsTextView.setText(R.string.NoVideos);
		}
		else
		{
			noVidsTextView.setVisibility(View.GONE);
		}

		_videosAdapter.clear();
		for (PlayerVideo video : videos)
			_videosAdapter.add(video);
	}

	@Subscribe
	public void videosUpdated(final VideosUpdatedEvent event)
	{
		// Bus events may come after the view is gone, so the progress bar is hidden only while
		// there is a view.
		if (getView() != null)
			getView().findViewById(R.id.progressbar).setVisibility(View.GONE);

		// The list is updated only for the shown player, comparing handles case-insensitively, and
		// only while the fragment is visible. The update is posted to the UI thread.
		if (event.player.handle.equalsIgnoreCase(_player.handle) && isVisible())
		{
			_activity.runOnUiThread(new Runnable() {
				@Override
				public void run()
				{
					updateView(event.videos);
				}
			});
		}		
	}

	@Subscribe
	public void videoReadyToPlay(final VideoReadyToPlayEvent event)
	{
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run()
			{
				playVideo(event.videoPath);
			}
		});
	}

	private void Refresh()
	{
		VideoListFetcherTask t = new VideoListFetcherTask(_activity, _player);
		t.execute();
	}	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Playback needs one of two specific external players; otherwise a dialog offers to
		// install one.
		if (isVideoPlayerInstalled())
		{
			PlayerVideo videoItem = _videosAdapter.getItem(position);
			VideoFileDownloaderTask t = new VideoFileDownloaderTask(getActivity(), videoItem.getLink(), _player.handle);
			t.execute();
		}
		else
		{
			showVideoPlayerNotInstalledDialog();
		}
	}

    private boolean isVideoPlayerInstalled()
    {
        return isPackageInstalled("me.abitno.vplayer.t") || isPackageInstalled("com.redirectin.rockplayer.android.unified.lite");
    }
    
    /**
     * A null path does nothing. Otherwise the path is parsed as a URI with type video/flv, and the
     * system picks an app that accepts it.
     */
    public void playVideo(String path)
    {
	    // open the video with an external player
        if (path != null)
        {
	        Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
	        intent.setDataAndType(Uri.parse(path), "video/flv");
	        startActivity(intent);
        }
    }
	
	/**
	 * getApplicationInfo throws NameNotFoundException for a missing package, which maps to false.
	 */
	private boolean isPackageInstalled(String packagename)
	{
	    PackageManager pm = _activity.getPackageManager();
	    boolean installed = false;
	    try
	    {
	       installed = pm.getApplicationInfo(packagename, 0) != null;
	    }
	    catch (PackageManager.NameNotFoundException e)
	    {
	       installed = false;
	    }
	    return installed;
	}

	/**
	 * Does the same as updateView but leaves the progress bar as it is.
	 */
	public void updateVideos(ArrayList<PlayerVideo> videos)
	{
		TextView noVidsTextView = (TextView)getView().findViewById(R.id.novideos);

		if (videos.size() == 0)
		{
			noVidsTextView.setVisibility(View.VISIBLE);
			noVidsTextView.setText(R.string.NoVideos);
		}
		else
		{
			noVidsTextView.setVisibility(View.GONE);
		}

		_videosAdapter.clear();
		for (PlayerVideo video : videos)
			_videosAdapter.add(video);
	}

	public void showVideoPlayerNotInstalledDialog()
	{
		AlertDialog.Builder alert	= new AlertDialog.Builder(_activity);
		LayoutInflater inflater	= (LayoutInflater)_activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View alertView			= inflater.inflate(R.layout.videoplayernotinstalled, null);
		alert.setView(alertView);
		alert.setTitle(R.string.NoCompatibleVideoPlayer);
		alert.setPositiveButton(R.string.VideoPlayerFromMarket, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Opens the store page of the first package that isVideoPlayerInstalled
					// checks.
					Intent goToMarket= new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=me.abitno.vplayer.t"));
					startActivity(goToMarket);
				}
			});

		alert.show();
	}

	public void loadVideos(View v)
	{
		// The button stays hidden and the progress bar shown until a VideosUpdatedEvent arrives.
		getView().findViewById(R.id.loadvideos).setVisibility(View.GONE);
		getView().findViewById(R.id.progressbar).setVisibility(View.VISIBLE);

		Refresh();
	}
	
	private View.OnClickListener loadVideosClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				loadVideos(v);
			}
		};
}
