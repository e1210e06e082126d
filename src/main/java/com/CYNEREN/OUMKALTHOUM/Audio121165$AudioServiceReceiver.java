/*
 * Updates the activity's playback controls from audio service broadcasts about state, position,
 * now-playing text and errors. onReceive first requires that the service is running this
 * activity's own playlist, then dispatches on the intent action. State changes set play/pause
 * button visibility, the paused-time timer and the seek bar, then refresh the list adapter.
 * Position broadcasts move the seek bar and time text, and text broadcasts set the track title.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Broadcast receiver that receives status updates from AudioService.
 */
public class Audio121165$AudioServiceReceiver extends BroadcastReceiver
{
	final Audio121165 activity;

	/**
	 * Creates a new audio service receiver for the specified activity.
	 * @param activity An instance of the parent activity.
	 */
	public Audio121165$AudioServiceReceiver(Audio121165 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		// isPlaybackActive needs a bound service whose playlist is the same as the activity's, so
		// broadcasts from playback of another playlist leave this screen untouched.
		if (activity.isPlaybackActive())
		{
			if ("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED".equals(action))
			{
				String stateName = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.STATE");
				intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
				// Enum.valueOf throws if the state extra is missing or names no PlayerState
				// constant.
				switch (PlayerState.valueOf(stateName))
				{
				case Preparing:
					if (activity.audioService != null)
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					// Passing true shows the pause button, because playback is already known to be
					// active here.
					Audio121165.setPlayPauseButtons(activity, true);
					Audio121165.stopProgressTimer(activity);
					if (activity.seekBar != null)
						activity.seekBar.setProgress(0);
					activity.setCurrentTime("0:00");
					break;
				case Stopped:
					Audio121165.resetSeekBar(activity);
					Audio121165.setPlayPauseButtons(activity, false);
					Audio121165.stopProgressTimer(activity);
					// The title is cleared only when it is not already the no-track text, so that
					// message survives a stop.
					if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track)))
						activity.setTrackTitle("");
					break;
				case Playing:
					Audio121165.isSeekLoggingEnabled();
					activity.updateSeekBar();
					Audio121165.setPlayPauseButtons(activity, true);
					// Stopping the timer also forces the current time view visible, since the
					// Paused case below starts the timer that drives it.
					Audio121165.stopProgressTimer(activity);
					break;
				case Paused:
					Audio121165.setPlayPauseButtons(activity, false);
					Audio121165.startProgressTimer(activity);
					break;
				default:
					break;
				}

				// Update the playlist display.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else if ("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED".equals(action))
			{
				if (activity.seekBar != null)
				{
					int pos = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(pos);
					activity.setCurrentTime(Audio121165.formatTime(pos));
				}
				else
					Audio121165.isPositionLoggingEnabled();
			}
			else if ("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				Audio121165.isTextLoggingEnabled();
				String title = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.NOW_PLAYING_TEXT");
				// Example: an empty title shows the no-track string. A real title while the
				// service is stopped becomes "" unless the status already reads no-track.
				if ((title == null) || (title.length() == 0))
					title = activity.getString(R.string.no_track);
				else if ((activity.audioService != null) && (activity.audioService.getState() == PlayerState.Stopped))
				{
					if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track)))
						title = "";
				}
				activity.setTrackTitle(title);
			}
			else if ("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED".equals(action))
			{
				// Nothing to do.
			}
			else if ("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR".equals(action))
			{
				String msg = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.ERROR_MESSAGE");
				// A null message leaves the current title in place.
				if (msg != null)
					activity.setTrackTitle(msg);
			}
		}
	}
}
