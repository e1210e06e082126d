/*
 * Turns the audio service's broadcasts into updates of the owning Audio121142 activity: play and
 * pause buttons, seek bar, elapsed time and track title. Every action is ignored unless
 * isPlayingPlaylist() holds, so broadcasts about a playlist other than the one on screen leave
 * this screen alone. The receiver keeps no state of its own and reads and writes the activity's
 * package-private fields directly. The activity registers it in onStart and unregisters it in
 * onStop.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Receives notification events from the audio service.
 */
public class Audio121142$AudioServiceReceiver extends BroadcastReceiver {
	final Audio121142 activity;

	public Audio121142$AudioServiceReceiver(Audio121142 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (activity.isPlayingPlaylist()) {
			if ("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent
						.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.STATE");
				int playerType = intent.getIntExtra(
						"com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);

				// A missing state, or a name that is not a PlayerState constant, ends handling
				// without touching the UI or redrawing the list.
				if (state == null) {
					return;
				}

				PlayerState playerState;
				try {
					playerState = PlayerState.valueOf(state);
				} catch (IllegalArgumentException e) {
					return;
				}

				switch (playerState) {
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}

					activity.updatePlayPauseButtons(true);

					// Stopping the blink timer and then forcing the elapsed time visible keeps the
					// time from being left hidden in the middle of a blink.
					if (activity.progressUpdater != null && activity.currentTimeView != null) {
						activity.progressUpdater.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}

					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}

					activity.setCurrentTimeText("0:00");
					break;

				case Stopped:
					// onStop clears the seek bar field, so it is looked up again here before it is
					// reset.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
					}

					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}

					activity.setCurrentTimeText("0:00");
					activity.updatePlayPauseButtons(false);

					if (activity.progressUpdater != null && activity.currentTimeView != null) {
						activity.progressUpdater.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}

					// The title is blanked only when it is not already the no-track text, so that
					// placeholder survives a stop.
					if (activity.statusText != null
							&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;

				case Playing:
					activity.updatePlaybackUi();
					activity.updatePlayPauseButtons(true);

					if (activity.progressUpdater != null && activity.currentTimeView != null) {
						activity.progressUpdater.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					break;

				case Paused:
					// A paused player starts the progress timer, which the playlist receiver
					// describes as making the time blink; the other states stop it.
					activity.updatePlayPauseButtons(false);

					if (activity.progressUpdater != null) {
						activity.progressUpdater.start();
					}
					break;

				default:
					break;
				}

				// The list is redrawn after every parsed state, whichever branch ran.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();

				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED".equals(action)) {
				// Position updates are dropped while no seek bar is known; otherwise the position
				// moves the bar and is shown as the elapsed time through TimeFormatter.
				if (activity.seekBar != null) {
					int seekPosition = intent.getIntExtra(
							"com.CYNEREN.OUMKALTHOUM.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setCurrentTimeText(TimeFormatter.format(seekPosition));
				}
			} else if ("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String text = intent
						.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.NOW_PLAYING_TEXT");

				// A missing or empty text falls back to the no-track string. A real text arriving
				// while the service is stopped is blanked instead, unless the current title is
				// already the no-track text.
				if (text == null || text.length() == 0) {
					text = activity.getString(R.string.no_track);
				} else if (activity.audioService != null
						&& activity.audioService.getState() == PlayerState.Stopped
						&& activity.statusText != null
						&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
					// Clear the text when stopped, provided it isn't "No track".
					text = "";
				}

				activity.setTrackTitle(text);
			} else if ("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to do for a track change.
			} else if ("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR".equals(action)) {
				String error = intent
						.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.ERROR_MESSAGE");
				// A null message leaves the current title unchanged.
				if (error != null) {
					activity.setTrackTitle(error);
				}
			}
		}
	}
}
