/*
 * Shows a progress dialog while a video link is resolved to a file name on a background thread. It
 * then posts a VideoReadyToPlayEvent with that name, or shows a failure toast. The Boolean result
 * means failure, not success.
 */
package com.obsavan.fifa14tracker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

public class VideoFileDownloaderTask extends AsyncTask<String, String, Boolean>
{
	private String _link;
	private String _filePath;
	private ProgressDialog _dialog;
	private Activity _activity;
	private String _currentStatus;

	public VideoFileDownloaderTask(Activity activity, String link, String playerHandle)
	{
		_link = link;
		_activity = activity;
	}

	@Override
	protected Boolean doInBackground(String... params)
	{
		UpdateProgress(_activity.getString(R.string.ResolvingVideoFile));

		String videoFileName = EAVideoScraper.extractVideoFileNameFromUrl(_link);
		// A null or empty name counts as failure, so true is returned.
		if (videoFileName == null || videoFileName.equals(""))
			return true;
		
		_filePath = videoFileName;

		return false;
	}
	
	/**
	 * The status is stored before publishing because onProgressUpdate shows _currentStatus rather
	 * than its argument.
	 */
	private void UpdateProgress(String status)
	{
		_currentStatus = status;
		publishProgress(status);
	}
	
	@Override
	protected void onPreExecute() 
	{
		_dialog = new ProgressDialog(_activity);
		_dialog.show();
	}

	@Override
	protected void onPostExecute(Boolean failed)
	{
		if (failed == false)
		{
			VideoReadyToPlayEvent e = new VideoReadyToPlayEvent(_filePath);
			ApplicationContext.PostBusEvent(e);
		}
		else
		{
			Toast.makeText(_activity, R.string.VideoResolveOrDownloadFailure, Toast.LENGTH_SHORT).show();
		}
		// The dialog is dismissed on both the success and the failure path.
		_dialog.dismiss();
	}
	
	@Override
	protected void onProgressUpdate(String... progress) 
	{
		super.onProgressUpdate(progress);

		_dialog.setMessage(_currentStatus);
	}
}
