/*
 * Turns playback-service broadcasts into updates of the activity's player controls. onReceive acts
 * only when the activity's playlist is the one the service holds, then dispatches on the action. A
 * state change resets or refreshes the seek bar, time text, play/pause buttons and progress
 * ticker, and then redraws the list. A position change moves the seek bar, a now-playing change
 * sets the title, and an error shows its message as the title. It reads and writes the activity's
 * package-visible fields directly, so those fields and the activity's lazy view lookups are state
 * it shares with the activity.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio121188$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Held so each broadcast can reach the activity's views and service. The activity creates and
	 * registers this receiver in onStart, and unregisters and drops it in onStop.
	 */
	final Audio121188 activity;

	public Audio121188$AudioServiceReceiver(Audio121188 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		// Broadcasts are ignored while the service is unbound or holds another playlist, so
		// another list's progress never shows on this screen.
		boolean currentPlaylist = activity.isPlayingThisPlaylist();
		if (currentPlaylist) {
			if ("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED".equals(action)) {
				String playerStateString = intent.getStringExtra(
						"com.CYNEREN.OUMKALTHOUM.extra.STATE");
				int playerTypeValue = intent.getIntExtra(
						"com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
				// PlayerState.valueOf throws if the STATE extra is missing or is not a constant
				// name, so every sender of STATE_CHANGED must include it.
				PlayerState playerState = PlayerState.valueOf(playerStateString);
				switch (playerState) {
					case Stopped:
						// onStop clears the seek bar field, so it is looked up again before being
						// reset to zero.
						if (activity.seekBar == null) {
							activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTimeText("0:00");
						activity.updatePlayPauseButtons(false);
						// Stops the ticker that the Paused case starts and leaves the current-time
						// view visible. The Playing and Preparing cases do the same.
						if (activity.progressTicker != null) {
							if (activity.currentTimeView != null) {
								activity.progressTicker.stop();
								activity.currentTimeView.setVisibility(View.VISIBLE);
							}
						}
						// The title is cleared only when it is not already the no-track string, so
						// that placeholder survives a stop.
						if (activity.statusText != null && !activity.statusText.equals(
								activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;
					case Paused:
						activity.updatePlayPauseButtons(false);
						// Paused is the only state that starts the ticker. The other handled
						// states stop it again.
						if (activity.progressTicker != null) {
							activity.progressTicker.start();
						}
						break;
					case Playing:
						// Pulls the seek bar range, position and both times from the service
						// before the buttons switch to pause.
						activity.refreshPlaybackUi();
						activity.updatePlayPauseButtons(true);
						if (activity.progressTicker != null) {
							if (activity.currentTimeView != null) {
								activity.progressTicker.stop();
								activity.currentTimeView.setVisibility(View.VISIBLE);
							}
						}
						break;
					case Preparing:
						if (activity.audioService != null) {
							// Shows the new track's text at once and resets the position to 0:00,
							// because the track has not started yet.
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);
						if (activity.progressTicker != null) {
							if (activity.currentTimeView != null) {
								activity.progressTicker.stop();
								activity.currentTimeView.setVisibility(View.VISIBLE);
							}
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTimeText("0:00");
						break;
					default:
						break;
				}
				// Every state change redraws the list so its rows reflect the new state. The cast
				// expects the activity's adapter to be a BaseAdapter.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}			
			} else if ("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED".equals(action)) {
				// Position broadcasts are dropped while seekBar is null, for example after onStop
				// cleared it and before refreshPlaybackUi finds it again.
				if (activity.seekBar != null) {
					int seekPosition = intent.getIntExtra(
							"com.CYNEREN.OUMKALTHOUM.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setCurrentTimeText(
							TimeFormatter.format(seekPosition));
				}					
			} else if ("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String stringExtra =
					intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.NOW_PLAYING_TEXT");
				// A missing or empty text becomes the no-track string. A real text is blanked
				// while the service is stopped, unless the title already shows the no-track
				// string.
				if (stringExtra == null || stringExtra.length() == 0) {
					stringExtra = activity.getString(R.string.no_track);
				} else if (activity.audioService != null) {
					if (activity.audioService.getState() == PlayerState.Stopped) {
						if (activity.statusText != null && !activity.statusText.equals(
								activity.getString(R.string.no_track))) {
							stringExtra = "";
						}
					}
				}
				
				activity.setTrackTitle(stringExtra);				
			} else if ("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to update for a track change
			} else if ("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR".equals(action)) {
				String stringExtra = intent.getStringExtra(
						"com.CYNEREN.OUMKALTHOUM.extra.ERROR_MESSAGE");
				// A null error message leaves the current title unchanged.
				if (stringExtra != null) {
					activity.setTrackTitle(stringExtra);
				}
			}
		}
	}
	
}
