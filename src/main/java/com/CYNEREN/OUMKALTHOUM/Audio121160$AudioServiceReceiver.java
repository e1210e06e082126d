/*
 * Turns the audio service's playback broadcasts into updates of the player activity's controls. A
 * broadcast is dropped unless the service is playing the activity's own playlist, so a different
 * playlist leaves this screen untouched. State changes update the title, the play and pause
 * buttons, the seek bar and the progress ticker, then redraw the list. Position and now-playing
 * broadcasts update the time and the title, and error broadcasts show their message as the title.
 * The receiver reads and writes package-visible fields of the activity directly.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio121160$AudioServiceReceiver extends BroadcastReceiver {
	final Audio121160 activity;
	
	public Audio121160$AudioServiceReceiver(Audio121160 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) { 
		String action = intent.getAction(); 
		if (activity.isServicePlayingPlaylist()) {
			if ("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.STATE");
				// The player type is read but not used.
				intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
				// valueOf throws IllegalArgumentException for an unknown name and
				// NullPointerException when the extra is missing.
				PlayerState playerState = PlayerState.valueOf(stateName);
				switch (playerState) {
				// A new track is starting, so its title is shown and the position display is
				// zeroed before any POSITION_CHANGED arrives.
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayButtons(true);
					activity.stopProgressTicker();
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;
				case Playing:
					activity.refreshSeekBar();
					activity.updatePlayButtons(true);
					activity.stopProgressTicker();
					break;
				// While paused, the play button is shown and the ticker runs; every other state
				// stops it.
				case Paused:
					activity.updatePlayButtons(false);
					activity.startProgressTicker();
					break;
				case Stopped:
					activity.resetProgress();
					activity.updatePlayButtons(false);
					activity.stopProgressTicker();
					// Stopping blanks the title unless it is null or already shows the no-track
					// text.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
						activity.setTrackTitle("");
					break;
				default:
					break;
				}		
		    	// The cast assumes the list adapter is a BaseAdapter; the redraw lets rows reflect
		    	// the new state.
		    	BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
		    	if (adapter != null)
		    		adapter.notifyDataSetChanged();
			}
			else if ("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// The position uses the seek bar's unit, whose maximum refreshSeekBar sets to
					// the service's duration.
					int position = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setCurrentTime(TimeFormatter.format(position));
				}
			}
			else if ("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.NOW_PLAYING_TEXT");
				if (text == null || text.length() == 0) {
					text = activity.getString(R.string.no_track);
				}
				else if (activity.audioService != null 
						&& activity.audioService.getState() == PlayerState.Stopped) {
					// While stopped, a non-empty text becomes "" unless the current title is null
					// or the no-track text.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
						text = "";
				}
				activity.setTrackTitle(text);
			}
			else if (!"com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED".equals(action)
					&& "com.CYNEREN.OUMKALTHOUM.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);							
				}
			}
		}
	} 
}
