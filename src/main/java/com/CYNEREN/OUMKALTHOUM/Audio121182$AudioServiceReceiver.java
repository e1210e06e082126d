/*
 * Updates the player activity's controls from AudioService broadcasts: playback state, seek
 * position, now-playing text and errors. Every broadcast is dropped unless isPlayingThisPlaylist
 * says the service holds the activity's own playlist, so playback of another list leaves this
 * screen alone. It works only through the activity's package-private fields and static helpers.
 * The activity registers it in onStart and unregisters it in onStop, so it sees broadcasts only
 * while the screen is started.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Monitors playback status changes.
 */
public class Audio121182$AudioServiceReceiver extends BroadcastReceiver {
	final Audio121182 activity;

	public Audio121182$AudioServiceReceiver(Audio121182 activity) {
		super();
		this.activity = activity;
	}

	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
    public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// This check runs before any action is examined, so errors and text changes for another
		// playlist are ignored too.
		if (!activity.isPlayingThisPlaylist()) {
			return;
		}

		if ("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED".equals(action)) {
			String statusString = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.STATE");
			intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);

			// The STATE extra must be the name of a PlayerState constant: valueOf throws
			// NullPointerException when it is missing and IllegalArgumentException when it is
			// unknown.
			PlayerState state = PlayerState.valueOf(statusString);
			switch (state) {
				case Playing:
					// updateSeekBar refreshes the maximum and position and reposts the progress
					// runnable while the service is playing.
					activity.updateSeekBar();
					Audio121182.setPlayPauseButtons(activity, true);
					Audio121182.stopProgressBlink(activity);
					break;

				case Paused:
					Audio121182.setPlayPauseButtons(activity, false);
					// The elapsed time starts blinking and goes on until a Playing, Preparing or
					// Stopped state stops it.
					Audio121182.startProgressBlink(activity);
					break;

				// A new track is being prepared, so the title comes from the service and the bar
				// and elapsed time restart at 0 and "0:00".
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}

					Audio121182.setPlayPauseButtons(activity, true);
					Audio121182.stopProgressBlink(activity);

					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}

					activity.setCurrentTime("0:00");
					break;

				case Stopped:
					Audio121182.resetSeekBar(activity);
					Audio121182.setPlayPauseButtons(activity, false);
					Audio121182.stopProgressBlink(activity);

					// The title is cleared unless it already shows the no_track text, so that
					// placeholder survives a stop.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;

				default:
					break;
			}

			// The rows are redrawn after any state change so the list shows the new playback
			// state.
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if ("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED".equals(action)) {
			if (activity.seekBar != null) {
				// A missing position counts as 0. It is set straight into the seek bar, so it uses
				// the same scale as the duration updateSeekBar set as the maximum.
				int position = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.SEEK_POSITION", 0);
				activity.seekBar.setProgress(position);
				activity.setCurrentTime(Audio121182.formatTime(position));
			}
		} else if ("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			String nowPlaying = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.NOW_PLAYING_TEXT");
			// Null or empty text shows the no_track placeholder. While the service is stopped, a
			// real text is blanked unless the title already shows that placeholder.
			if (nowPlaying == null || nowPlaying.length() == 0) {
				nowPlaying = activity.getString(R.string.no_track);
			} else if (activity.audioService != null) {
				if (activity.audioService.getState() == PlayerState.Stopped && activity.statusText != null
						&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
					/*
					 * Do not show the broadcast text while stopped.
					 */
					nowPlaying = "";
				}
			}

			activity.setTrackTitle(nowPlaying);
		} else if ("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED".equals(action)) {
			// Do nothing
		} else if ("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR".equals(action)) {
			// A null message leaves the title as it is.
			String errorCode = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.ERROR_MESSAGE");
			if (errorCode != null) {
				activity.setTrackTitle(errorCode);
			}
		}
	}
}
