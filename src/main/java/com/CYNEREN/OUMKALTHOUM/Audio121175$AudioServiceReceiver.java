/*
 * Turns playback broadcasts from the audio service into updates of the activity's buttons, seek
 * bar, elapsed time, track title and list rows. It acts only while isPlaylistPlaying holds, so a
 * service working on some other playlist leaves this screen alone. State changes pick which
 * controls to reset and whether controlsHelper runs; position broadcasts move the seek bar; text
 * and error broadcasts replace the title. It reads and writes the activity's package-visible
 * fields directly rather than going through a narrower interface.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Adapts the information returned through broadcast intents by the audio player
 * to update the activity UI
 */
public class Audio121175$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Activity whose views, service reference and helpers are updated; fixed at construction.
	 */
	final Audio121175 activity;

	public Audio121175$AudioServiceReceiver(Audio121175 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// Every action is dropped when the service holds a different playlist, or when either the
		// service or the playlist is null.
		if (activity.isPlaylistPlaying()) {
			if ("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.STATE");
				int playerType = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);

				// Enum valueOf throws IllegalArgumentException for an unknown name and
				// NullPointerException when the STATE extra is missing, so the sender must always
				// supply a valid PlayerState name.
				switch (PlayerState.valueOf(state)) {
				case Preparing: {
					if (activity.service != null) {
						activity.setTrackTitle(activity.service.getNowPlayingText());
					}

					activity.updatePlayPauseButtons(true);

					// Stopping controlsHelper and forcing the time view visible ends any blinking
					// left from a pause, so the time never stays hidden.
					if (activity.controlsHelper != null && activity.currentTimeView != null) {
						activity.controlsHelper.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}

					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
				}
					break;
				case Playing:
					// updateSeekBar re-reads duration and position from the service and schedules
					// progressUpdater while audio is playing.
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);

					if (activity.controlsHelper != null && activity.currentTimeView != null) {
						activity.controlsHelper.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					break;
				case Paused: {
					activity.updatePlayPauseButtons(false);

					if (activity.controlsHelper != null) {
						// Starting controlsHelper begins the blinking of the current time that
						// marks the paused state.
						activity.controlsHelper.start();
					}
				}
					break;
				case Stopped: {
					// onStop clears seekBar, so a Stopped broadcast may arrive with no cached bar
					// and must look it up again.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
					}

					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");

					activity.updatePlayPauseButtons(false);

					if (activity.controlsHelper != null && activity.currentTimeView != null) {
						activity.controlsHelper.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}

					// The title is blanked unless it already shows the no_track text, so that
					// placeholder survives a stop.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
				}
					break;
				}

				// Rows are redrawn after every state change so row indicators follow the new
				// player state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();

				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED".equals(action)) {
				
				// Without a cached seek bar the position is ignored entirely, including the time
				// text; a missing extra gives position 0.
				if (activity.seekBar != null) {
					int position = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.SEEK_POSITION", 0);

					activity.seekBar.setProgress(position);
					activity.setCurrentTime(TimeFormatter.format(position));
				}
			} else if ("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlaying = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.NOW_PLAYING_TEXT");
				// An empty or missing text shows the no_track string; a real text while the
				// service is Stopped becomes "" unless the title already reads no_track, which
				// keeps a stopped player from showing a stale track name.
				if (nowPlaying == null || nowPlaying.length() == 0) {
					nowPlaying = activity.getString(R.string.no_track);
				} else if (activity.service != null && activity.service.getState() == PlayerState.Stopped && activity.statusText != null
						&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
					nowPlaying = "";
				}

				activity.setTrackTitle(nowPlaying);
			} else if ("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.ERROR_MESSAGE");
				// A broadcast without a message leaves the current title unchanged.
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}

}
