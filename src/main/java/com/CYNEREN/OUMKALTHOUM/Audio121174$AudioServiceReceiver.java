/*
 * Turns AudioService broadcasts into updates of the Audio121174 screen. State changes switch the
 * play/pause buttons, the blinking time and the seek bar. Position changes move the seek bar, and
 * text changes or errors replace the track title. The activity registers this receiver in onStart
 * and unregisters it in onStop, so it runs only while the activity is started. Every broadcast is
 * dropped unless the service is playing the activity's own playlist.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio121174$AudioServiceReceiver extends
		BroadcastReceiver {
	final Audio121174 activity;

	public Audio121174$AudioServiceReceiver(Audio121174 context) {
		activity = context;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// isPlayingPlaylist is false when the service is unbound or holds another list, so error
		// and text broadcasts are ignored in that case too.
		if (!activity.isPlayingPlaylist()) {
			return;
		}
		if ("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED".equals(action)) {
			String stateString = intent
					.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.STATE");
			intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
			// valueOf throws when the state extra is missing or names no PlayerState constant;
			// nothing here catches it.
			PlayerState state = PlayerState.valueOf(stateString);
			switch (state) {
			// A new track is starting: the title comes from the service when bound, the pause
			// button shows, blinking stops and the time restarts at 0:00.
			case Preparing:
				if (activity.audioService != null) {
					activity.setTrackTitle(activity.audioService.getNowPlayingText());
				}
				Audio121174.updatePlayPause(activity, true);
				Audio121174.stopProgress(activity);
				if (activity.seekBar != null) {
					activity.seekBar.setProgress(0);
				}
				activity.setTimeCurrent("0:00");
				break;
			case Playing:
				Audio121174.checkPlaying();
				activity.updateSeekBar();
				Audio121174.updatePlayPause(activity, true);
				Audio121174.stopProgress(activity);
				break;
			// Paused shows the play button and starts the current time blinking.
			case Paused:
				Audio121174.updatePlayPause(activity, false);
				Audio121174.startProgress(activity);
				break;
			case Stopped:
				Audio121174.resetSeekBar(activity);
				Audio121174.updatePlayPause(activity, false);
				Audio121174.stopProgress(activity);
				// The title is blanked only if it isn't already the no-track text, so a stop keeps
				// that text.
				if (activity.statusText != null
						&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
					activity.setTrackTitle("");
				}
				break;
			default:
				break;
			}
			// The adapter is refreshed after any state broadcast so the rows redraw with the new
			// state.
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if ("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED".equals(action)) {
			if (activity.seekBar != null) {
				int position = intent.getIntExtra(
						"com.CYNEREN.OUMKALTHOUM.extra.SEEK_POSITION", 0);
				activity.seekBar.setProgress(position);
				activity.setTimeCurrent(Audio121174.formatTime(position));
			} else {
				Audio121174.checkPosition();
			}
		} else if ("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED"
				.equals(action)) {
			Audio121174.checkNowPlaying();
			String text = intent
					.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.NOW_PLAYING_TEXT");
			if (text == null || text.length() == 0) {
				// null or an empty string means there is no track
				text = activity.getString(R.string.no_track);
			} else if (activity.audioService != null
					&& activity.audioService.getState() == PlayerState.Stopped
					&& activity.statusText != null
					&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
				text = "";
			}
			activity.setTrackTitle(text);
		} else if ("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED".equals(action)) {
			// Nothing to do on a track change
		} else if ("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR".equals(action)) {
			String error = intent
					.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.ERROR_MESSAGE");
			if (error != null) {
				activity.setTrackTitle(error);
			}
		}
	}

}
