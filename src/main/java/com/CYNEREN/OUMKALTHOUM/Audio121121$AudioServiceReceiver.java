/*
 * Turns playback broadcasts from the audio service into updates of the owning activity's controls:
 * play and pause buttons, seek bar, current time, status text and list rows. Every broadcast is
 * dropped unless the activity's playlist is the one the service is playing. The activity is passed
 * in at construction, and its package-private fields are read and written directly, including
 * finding the seek bar again when it has been cleared.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio121121$AudioServiceReceiver extends BroadcastReceiver {

	final Audio121121 activity;
	
	public Audio121121$AudioServiceReceiver(Audio121121 act) {
		super();
		this.activity = act;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// This check runs before any action is matched, so error and text broadcasts are also
		// ignored while the service is on another playlist.
		if (!activity.isPlayingThisPlaylist()) return;
		if ("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED".equals(action)) {
			String stateString = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.STATE");
			intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
			// PlayerState.valueOf throws on a null or unknown name, so the state extra must carry
			// an exact constant name.
			switch (PlayerState.valueOf(stateString)) {
			case Preparing:
				if (activity.audioService != null) {
					activity.setStatusText(activity.audioService.getNowPlayingText());
				}
				activity.updatePlayPauseButtons(true);
				// Stops the timer that the Paused case starts and forces the current time view
				// visible again.
				if (activity.progressTimer != null &&
				activity.currentTimeView != null) {
					activity.progressTimer.stop();
					activity.currentTimeView.setVisibility(View.VISIBLE);
				}
				if (activity.seekBar != null) {
					activity.seekBar.setProgress(0);
				}
				activity.setCurrentTime("0:00");
				break;
			case Stopped:
				// The activity clears its seek bar field in onStop, so it is looked up again
				// before being reset to zero.
				if (activity.seekBar == null) {
					activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
				}
				if (activity.seekBar != null) {
					activity.seekBar.setProgress(0);
				}
				activity.setCurrentTime("0:00");
				activity.updatePlayPauseButtons(false);
				if (activity.progressTimer != null &&
				activity.currentTimeView != null) {
					activity.progressTimer.stop();
					activity.currentTimeView.setVisibility(View.VISIBLE);
				}
				// The status is blanked unless it already shows the no-track text, which is left
				// in place.
				if (activity.statusText != null && !activity.statusText.equals(
						activity.getString(R.string.no_track))) {
					activity.setStatusText("");
				}
				break;
			case Playing:
				activity.refreshSeekBar();
				activity.updatePlayPauseButtons(true);
				if (activity.progressTimer != null &&
				activity.currentTimeView != null) {
					activity.progressTimer.stop();
					activity.currentTimeView.setVisibility(View.VISIBLE);
				}
				break;
			case Paused:
				activity.updatePlayPauseButtons(false);

				if (activity.progressTimer != null) {
					activity.progressTimer.start();
				}
				break;
			}
			// Rows are redrawn after every state change so the list can show the new player state.
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if ("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED".equals(action)) {
			// Nothing happens until the seek bar has been found; the position becomes both the
			// progress and, formatted, the current time.
			if (activity.seekBar != null) {
				int position = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.SEEK_POSITION", 0);
				activity.seekBar.setProgress(position);
				activity.setCurrentTime(TimeFormatter.format(position));
			}
		} else if ("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED".equals(action)) {
		} else if ("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			String nowPlayingText = intent.getStringExtra(
					"com.CYNEREN.OUMKALTHOUM.extra.NOW_PLAYING_TEXT");
			// A null or empty text shows the no-track string. Otherwise, if the service is stopped
			// and the status is not already the no-track text, the status is blanked instead of
			// showing the new text.
			if (nowPlayingText == null || nowPlayingText.length() == 0) {
				nowPlayingText = activity.getString(R.string.no_track);
			} else {
				if (activity.audioService != null &&
						activity.audioService.getState() ==
						PlayerState.Stopped &&
						activity.statusText != null &&
						!activity.statusText.equals(
								activity.getString(R.string.no_track))) {
					nowPlayingText = "";
				}
			}
			activity.setStatusText(nowPlayingText);
		} else if ("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR".equals(action)) {
			String errorString = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.ERROR_MESSAGE");
			// A null message leaves the current status text unchanged.
			if (errorString != null) {
				activity.setStatusText(errorString);
			}
		}
	}
}
