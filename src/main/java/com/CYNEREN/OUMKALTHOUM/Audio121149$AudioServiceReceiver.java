/*
 * Turns the audio service's broadcasts into screen updates on the owning activity, but only while
 * the service plays the activity's own playlist. STATE_CHANGED sets the buttons, the ticker and
 * the seek bar according to the PlayerState, then redraws the list. POSITION_CHANGED moves the
 * seek bar and the time text. NOW_PLAYING_TEXT_CHANGED and ERROR set the title. The activity
 * registers this receiver in onStart and removes it in onStop.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receiver used to update the now playing text, progress indicator, and play and
 * pause buttons.
 *
 */
public class Audio121149$AudioServiceReceiver extends BroadcastReceiver {
	
	final Audio121149 activity;
	
	public Audio121149$AudioServiceReceiver(final Audio121149 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Broadcasts about any other playlist are dropped, so this screen never shows progress for
		// a playlist it does not own.
		if (activity.isPlayingPlaylist()) {
			if ("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.STATE");
				intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
				// The STATE extra must hold the name of a PlayerState constant, because
				// Enum.valueOf throws for null or for any other string.
				switch (PlayerState.valueOf(state)) {
					case Playing:
						Audio121149.access$3300();
						activity.refreshSeekBar();
						Audio121149.updatePlayPauseButtons(activity, true);
						Audio121149.stopTicker(activity);
						break;
						
					case Paused:
						Audio121149.updatePlayPauseButtons(activity, false);
						// Paused is the only state that starts the ticker; Playing, Preparing and
						// Stopped all stop it.
						Audio121149.startTicker(activity);
						break;
						
					case Preparing:
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						Audio121149.updatePlayPauseButtons(activity, true);
						Audio121149.stopTicker(activity);
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTime("0:00");
						break;
						
					case Stopped:
						Audio121149.resetSeekBar(activity);
						Audio121149.updatePlayPauseButtons(activity, false);
						Audio121149.stopTicker(activity);
						// Stopped clears the title unless the title already shows the no_track
						// text.
						if (activity.statusText != null
								&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;

					default:
						break;
				}
				// The list is redrawn after every state change so that the row indicators follow
				// the player.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					int position = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setCurrentTime(Audio121149.formatTime(position));
				}
				else {
					Audio121149.access$4000();
				}
			}
			else if ("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				Audio121149.access$4400();
				String title = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.NOW_PLAYING_TEXT");
				// A missing or empty text shows no_track. If the service is stopped and the title
				// is not already no_track, the title is cleared instead.
				if (title == null || title.length() == 0) {
					title = activity.getString(R.string.no_track);
				}
				else if (activity.audioService != null
						&& activity.audioService.getState() == PlayerState.Stopped
						&& activity.statusText != null
						&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
					title = "";
				}
				activity.setTrackTitle(title);
			}
			else if ("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED".equals(action)) {
				// Track changes need no update here.
			}
			else if ("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.ERROR_MESSAGE");
				// A null message leaves the current title as it is.
				if (message != null) {
					activity.setTrackTitle(message);
				}
			}
		}
	}

}
