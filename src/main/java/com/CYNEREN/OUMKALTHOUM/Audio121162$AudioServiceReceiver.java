/*
 * Relays AudioService broadcasts to the Audio121162 controls, but only while isPlayingPlaylist()
 * reports that the service is playing the activity's own list. A state change sets the play and
 * pause buttons, the blinking, the seek bar and the title, and then redraws the list. Position,
 * now-playing text and error broadcasts update the seek bar, the time label or the title.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio121162$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Set once by the constructor. The receiver works on the activity's package-visible fields and
	 * methods directly.
	 */
	final Audio121162 activity;

	public Audio121162$AudioServiceReceiver(final Audio121162 activity) {
		super();
		this.activity = activity;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
	 * android.content.Intent)
	 */
	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		// Broadcasts that arrive while the service holds some other list are dropped, so this
		// screen shows only the state of its own list.
		if (activity.isPlayingPlaylist()) {
			if ("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED".equals(action)) {
				String playerStateName = intent
						.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.STATE");
				intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
				// The STATE extra must be the exact name of a PlayerState constant; valueOf throws
				// on a null or unknown name.
				switch (PlayerState.valueOf(playerStateName)) {
					case Preparing: {
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService
									.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);
						activity.stopBlinking();
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setTimeCurrent("0:00");
						break;
					}
					case Stopped: {
						activity.resetSeekBar();
						activity.updatePlayPauseButtons(false);
						activity.stopBlinking();
						if (activity.statusText != null) {
							// A stopped player blanks the title unless it already reads no_track,
							// so that message stays on screen.
							if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
								activity.setTrackTitle("");
							}
						}
						break;
					}
					case Playing: {
						activity.refreshSeekBar();
						activity.updatePlayPauseButtons(true);
						activity.stopBlinking();
						break;
					}
					case Paused: {
						activity.updatePlayPauseButtons(false);
						activity.startBlinking();
						break;
					}
					default:
						break;
				}
				// Redraws the rows so they reflect the new player state.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED"
					.equals(action)) {
				if (activity.seekBar != null) {
					int seekPosition = intent.getIntExtra(
							"com.CYNEREN.OUMKALTHOUM.extra.SEEK_POSITION", 0);
					// The position is on the same scale as the maximum that refreshSeekBar set
					// from the track duration.
					activity.seekBar.setProgress(seekPosition);
					activity.setTimeCurrent(TimeFormatter.format(seekPosition));
				}
			} else if ("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.NOW_PLAYING_TEXT");
				// Empty text shows no_track. Non-empty text is blanked when the service is stopped
				// and the title is not already no_track; for example, a stopped player that sends
				// a track name leaves an empty title.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = activity.getString(R.string.no_track);
				} else if (activity.audioService != null
						&& activity.audioService.getState() == PlayerState.Stopped
						&& activity.statusText != null
						&& !activity.statusText.equals(activity
								.getString(R.string.no_track))) {
					nowPlayingText = "";
				}
				activity.setTrackTitle(nowPlayingText);
			} else if ("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR".equals(action)) {
				String errorMsg = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.ERROR_MESSAGE");
				if (errorMsg != null) {
					activity.setTrackTitle(errorMsg);
				}
			}
		}
	}
}
