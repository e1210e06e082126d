/*
 * Turns playback-service broadcasts into updates of the audio list activity's title, seek bar,
 * time labels and play/pause buttons. The activity passes itself in when it registers this
 * receiver in onStart, and each handler writes through the activity's package-visible fields and
 * methods. Broadcasts are dropped unless the service is playing the activity's own playlist, so
 * progress from another playlist never shows here.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio121166$AudioServiceReceiver extends BroadcastReceiver
{
	final Audio121166 activity;
	
	public Audio121166$AudioServiceReceiver(Audio121166 activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String playingText;
		BaseAdapter adapter;
		int seekPosition;
		
		String action = intent.getAction();
		
		if (!activity.isPlayingThisPlaylist())
		{
			return;
		}

		if ("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED".equals(action))
		{
			// The STATE extra must be the exact name of a PlayerState constant, because
			// PlayerState.valueOf throws for any other string.
			String state = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.STATE");
			
			intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
			
			PlayerState audioPlayerState = PlayerState.valueOf(state);  
			switch (audioPlayerState) {
			// Preparing shows the pause button while the track loads, stops the progress timer and
			// rewinds the seek bar and current time to zero.
			case Preparing:
				if (activity.audioService != null) {
					activity.setTrackTitle(activity.audioService.getNowPlayingText());
				}
				activity.updatePlayPauseButtons(true);
				activity.stopProgressTimer();
				if (activity.seekBar != null) {
					activity.seekBar.setProgress(0);
				}
				activity.setTimeCurrent("0:00");
				break;
			// The title is blanked on stop unless it already holds the no-track placeholder, so
			// the placeholder survives.
			case Stopped:
				activity.resetSeekBar();
				activity.updatePlayPauseButtons(false);
				activity.stopProgressTimer();
				if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
					activity.setTrackTitle("");
				}
				break;
			case Playing:
				activity.updateSeekBar();
				activity.updatePlayPauseButtons(true);
				activity.stopProgressTimer();
				break;
			// Paused is the only state that starts the progress timer; each other state stops it
			// or leaves it alone.
			case Paused:
				activity.updatePlayPauseButtons(false);
				activity.startProgressTimer();
				break;
			default:
				break;
			}
			
			adapter = (BaseAdapter)activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		else if ("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED".equals(action))
		{	
			if (activity.seekBar != null) {
				seekPosition = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.SEEK_POSITION", 0);
				activity.seekBar.setProgress(seekPosition);
				activity.setTimeCurrent(TimeFormatter.format(seekPosition));
			}
		}
		else if ("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            playingText = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.NOW_PLAYING_TEXT");
            // A missing or empty text becomes the no-track placeholder; a real text is blanked
            // while the service is stopped and the title isn't already the placeholder.
            if (playingText != null && playingText.length() != 0) {
                if (activity.audioService != null
                    && activity.audioService.getState() == PlayerState.Stopped
                    && activity.statusText != null
                    && !activity.statusText.equals(activity.getString(R.string.no_track)))
                {
                    playingText = "";
                }
            }
            else {
                playingText = activity.getString(R.string.no_track);
            }
            activity.setTrackTitle(playingText);
		}
		else if ("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED".equals(action))
		{
			// Track changes need no handling here.
		}
		else if ("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR".equals(action))
		{   
			// A broadcast without a message leaves the title unchanged.
			String errorMessage = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.ERROR_MESSAGE");
			if (errorMessage != null) {
				activity.setTrackTitle(errorMessage);
			}
		}
	}
}
