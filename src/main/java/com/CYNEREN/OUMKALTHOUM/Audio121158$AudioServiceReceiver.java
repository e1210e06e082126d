/*
 * Mirrors audio-service broadcasts onto the list screen: state changes set the play and pause
 * buttons, the seek bar, the elapsed time and the time ticker; position broadcasts move the seek
 * bar; text and error broadcasts set the title line. Every broadcast is ignored unless
 * isPlaylistActive reports that the service is playing this screen's playlist.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio121158$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Activity whose views and fields each branch updates; fixed at construction.
	 */
	final Audio121158 activity;
	
	public Audio121158$AudioServiceReceiver(Audio121158 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// We only need to respond to these actions if this screen's playlist is the one playing.
		if (activity.isPlaylistActive()) {
			if ("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.STATE");
				intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
				// The STATE extra must be the exact name of a PlayerState constant, such as
				// "Playing", because valueOf matches names exactly.
				PlayerState playerState = PlayerState.valueOf(state);
				switch(playerState) {
					case Preparing:
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						// Preparing already shows the pause button; updatePlayPauseButtons shows
						// it only when this playlist is active.
						activity.updatePlayPauseButtons(true);
						activity.pauseProgressTicker();
						if (activity.seekBar != null) {
							// The new track starts from zero, so the bar and elapsed time are
							// reset before any position arrives.
							activity.seekBar.setProgress(0);
						}
						activity.setTimeCurrent("0:00");
						break;
					case Stopped:
						activity.resetSeekBar();
						activity.updatePlayPauseButtons(false);
						activity.pauseProgressTicker();
						// The title is cleared only when it isn't already the no_track text, so
						// that message survives a stop.
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;
					case Playing:
						activity.updateSeekBar();
						activity.updatePlayPauseButtons(true);
						// Playing stops the ticker and Paused starts it, so the time blinks only
						// while paused.
						activity.pauseProgressTicker();
						break;
					case Paused:
						activity.updatePlayPauseButtons(false);
						activity.resumeProgressTicker();
						break;
					default:
						break;
				}
				// After any state change the list redraws so each row is rebound against the new
				// state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// A missing position extra gives 0, which rewinds the bar.
					int position = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					String time = TimeFormatter.format(position);
					activity.setTimeCurrent(time);
				}
			} else if ("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String trackName = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.NOW_PLAYING_TEXT");
				// An empty or missing text becomes no_track; a real text is blanked when the
				// service is stopped and the title isn't already no_track, matching the Stopped
				// case.
				if (trackName == null || trackName.length() == 0) {
					trackName = activity.getString(R.string.no_track);
				} else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
					trackName = "";
				}
				activity.setTrackTitle(trackName);
			} else if ("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED".equals(action)) {
				// Track changes arrive through the state and text broadcasts as well.
			} else if ("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR".equals(action)) {
				String msg = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.ERROR_MESSAGE");
				// A missing message leaves the title unchanged.
				if (msg != null) {
					activity.setTrackTitle(msg);
				}
			}
		}
	}
}
