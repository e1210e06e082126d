/*
 * Turns playback broadcasts from the audio service into updates on an Audio121148 screen, reading
 * and writing that activity's fields directly. Every action is dropped unless
 * isPlayingThisPlaylist() reports that the service holds the activity's playlist, so a screen
 * showing another collection stays still. STATE_CHANGED drives the play and pause buttons, the
 * progress timer and the seek bar, and then redraws the list. POSITION_CHANGED moves the seek bar
 * and time label, while NOW_PLAYING_TEXT_CHANGED and ERROR rewrite the title line.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio121148$AudioServiceReceiver extends BroadcastReceiver {
	final Audio121148 activity;

	public Audio121148$AudioServiceReceiver(final Audio121148 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent i) {
		String status = "";
		final String action = i.getAction();
		if (activity.isPlayingThisPlaylist()) {
			if ("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED".equals(action)) {
				final String state = i.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.STATE");
				final int playerType = i.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
				// The STATE extra must hold the exact name of a PlayerState constant, since
				// valueOf throws on null or on any other string.
				switch (PlayerState.valueOf(state)) {
					case Preparing:
						if (activity.audioService != null) {
							final String trackTitleText = activity.audioService.getNowPlayingText();
							activity.setTrackTitleText(trackTitleText);
						}
						activity.updatePlayPauseButtons(true);
						activity.resetProgressTimer();
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTimeText("0:00");
						break;
					case Playing:
						activity.refreshPlaybackControls();
						activity.updatePlayPauseButtons(true);
						activity.resetProgressTimer();
						break;
					case Paused:
						activity.updatePlayPauseButtons(false);
						activity.pauseProgressTimer();
						break;
					case Stopped:
						activity.resetSeekBar();
						activity.updatePlayPauseButtons(false);
						activity.resetProgressTimer();
						// On stop the title is cleared only when it isn't the no_track text, so
						// that placeholder stays on screen once it is shown.
						if (activity.statusText != null
								&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitleText("");
						}
						break;
				}
				// Runs after every STATE_CHANGED broadcast, so the list rows are redrawn with the
				// new player state.
				final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					final int position = i.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.SEEK_POSITION",
							0);
					activity.seekBar.setProgress(position);
					activity.setCurrentTimeText(TimeFormatter.format(position));
				}
			} else if ("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				status = i.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.NOW_PLAYING_TEXT");
				// Empty or missing text shows the no_track string. Otherwise, while the service is
				// stopped, a title other than no_track is cleared instead of showing the new text.
				// For example, stopped with statusText "Song A" gives "".
				if (status == null || status.length() == 0) {
					status = activity.getString(R.string.no_track);
				} else if (activity.audioService != null) {
					if (activity.audioService.getState() == PlayerState.Stopped) {
						if (activity.statusText != null
								&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
							status = "";
						}
					}
				}
				activity.setTrackTitleText(status);
			} else if ("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR".equals(action)) {
				status = i.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.ERROR_MESSAGE");
				if (status != null) {
					activity.setTrackTitleText(status);
				}
			}
		}
	}
}
