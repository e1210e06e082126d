/*
 * Turns playback-service broadcasts into updates of the activity's screen: the play and pause
 * buttons, the seek bar, the elapsed time and the track title. It reads and writes the activity's
 * fields directly. The activity creates it in onStart and unregisters it in onStop. Every
 * broadcast is ignored unless the service's playlist is the activity's playlist.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio121111$AudioServiceReceiver extends BroadcastReceiver {
	final Audio121111 activity;

	public Audio121111$AudioServiceReceiver(Audio121111 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		boolean isCurrent = activity.isPlayingPlaylist();
		if (isCurrent) {
			if ("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.STATE");
				int playerType = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
				// valueOf throws IllegalArgumentException for a STATE extra that is not a
				// PlayerState name, and NullPointerException when the extra is missing; neither is
				// caught here.
				PlayerState playerState = PlayerState.valueOf(state);
				switch (playerState) {
					// While a track prepares, the title is taken from the service and the elapsed
					// time is reset to 0:00.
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
					case Playing:
						activity.refreshPlayback();
						activity.updatePlayPauseButtons(true);
						activity.stopProgressTimer();
						break;
					// Paused is the only state that starts the progress timer; Preparing, Playing
					// and Stopped all stop it.
					case Paused:
						activity.updatePlayPauseButtons(false);
						activity.startProgressTimer();
						break;
					case Stopped:
						activity.resetSeekBar();
						activity.updatePlayPauseButtons(false);
						activity.stopProgressTimer();
						// The title is cleared only when it is not already the no-track text, so
						// that placeholder stays on screen after a stop.
						if ((activity.statusText != null) && (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
							activity.setTrackTitle("");
						}
						break;
					default:
						break;
				}

				// The list is redrawn after every state change so its rows can show the new state;
				// the cast expects the list adapter to be a BaseAdapter.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			else if ("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// The position uses the same unit as the seek bar's maximum, which
					// refreshPlayback sets from the service duration; a missing extra gives 0.
					int newPosition = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(newPosition);
					activity.setTimeCurrent(TimeFormatter.format(newPosition));
				}
			}
			else if ("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlaying = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.NOW_PLAYING_TEXT");
				// Missing or empty text falls back to the no-track string. Non-empty text is
				// blanked when the service is stopped and the screen is not already showing the
				// no-track string.
				if ((nowPlaying == null) || (nowPlaying.length() == 0)) {
					nowPlaying = activity.getString(R.string.no_track);
				}
				else if ((activity.audioService != null) && (activity.audioService.getState() == PlayerState.Stopped) && (activity.statusText != null) && (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
					nowPlaying = "";
				}
				activity.setTrackTitle(nowPlaying);
			}
			else if ("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED".equals(action)) {
			}
			else if ("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR".equals(action)) {
				String msg = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.ERROR_MESSAGE");
				// An error message replaces the track title; a broadcast without a message leaves
				// the title unchanged.
				if (msg != null) {
					activity.setTrackTitle(msg);
				}
			}
		}
	}

}
