/*
 * Updates the activity's playback controls from the audio service's broadcasts, but only while the
 * activity's playlist is the one the service holds. State changes set the seek bar, play/pause
 * buttons, progress timer and title, then redraw the list. Position broadcasts move the seek bar
 * and elapsed time, and text and error broadcasts set the title. TRACK_CHANGED and any other
 * action change nothing.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio121164$AudioServiceReceiver extends BroadcastReceiver
{
	final Audio121164 activity;
	
	public Audio121164$AudioServiceReceiver(Audio121164 activity)
	{
		super();
		this.activity = activity;
	}
	
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		// This is checked before the action, so no broadcast of any kind touches the screen while
		// another playlist is playing.
		boolean playlistActive = this.activity.isPlayingPlaylist();
		if (playlistActive)
		{
			if ("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED".equals(action))
			{
				String stateName = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.STATE");
				intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
				// valueOf throws IllegalArgumentException for an unknown state name and
				// NullPointerException when the state extra is absent.
				switch (PlayerState.valueOf(stateName))
				{
					case Stopped:
						this.activity.resetSeekBar();
						this.activity.updatePlayPauseButtons(false);
						this.activity.resumeProgressTimer();
						// The title is blanked only when it shows real text; a null status or the
						// no-track string is left as it is.
						if (this.activity.statusText == null || this.activity.statusText.equals(this.activity.getString(R.string.no_track)))
						{
						}
						else
							this.activity.setTrackTitle("");
						break;
					case Preparing:
						if (this.activity.audioService != null)
							this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
						this.activity.updatePlayPauseButtons(true);
						this.activity.resumeProgressTimer();
						if (this.activity.seekBar != null)
							this.activity.seekBar.setProgress(0);
						this.activity.setTimeCurrent("0:00");
						break;
					case Playing:
						this.activity.updateSeekBar();
						this.activity.updatePlayPauseButtons(true);
						this.activity.resumeProgressTimer();
						break;
					case Paused:
						this.activity.updatePlayPauseButtons(false);
						this.activity.pauseProgressTimer();
						break;
					default:
						break;
				}
				// Rows are redrawn after every state change so the list reflects the new state.
				BaseAdapter b = (BaseAdapter) activity.getListAdapter();
				if (b != null)
					b.notifyDataSetChanged();
			}
			else if ("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED".equals(action))
			{
				if (this.activity.seekBar != null)
				{
					// The position uses the same units as the seek bar maximum, which
					// updateSeekBar takes from the service duration.
					int position = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.SEEK_POSITION", 0);
					this.activity.seekBar.setProgress(position);
					this.activity.setTimeCurrent(TimeFormatter.format(position));
				}
			}
			else if ("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String nowPlayingText = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.NOW_PLAYING_TEXT");
				// Absent or empty text becomes the no-track string. Real text is blanked while the
				// service is stopped, using the same rule as the Stopped case.
				if (nowPlayingText == null || nowPlayingText.length() == 0)
					nowPlayingText = this.activity.getString(R.string.no_track);
				else if (this.activity.audioService != null && this.activity.audioService.getState() == PlayerState.Stopped)
				{
					if (this.activity.statusText == null || this.activity.statusText.equals(this.activity.getString(R.string.no_track)))
					{
					}
					else
						nowPlayingText = "";
				}
				this.activity.setTrackTitle(nowPlayingText);
			}
			else if ("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED".equals(action))
			{
			}
			else if ("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR".equals(action))
			{
				String errorMessage = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.ERROR_MESSAGE");
				// A null message leaves the title unchanged.
				if (errorMessage != null)
					this.activity.setTrackTitle(errorMessage);
			}
		}
	}
}
