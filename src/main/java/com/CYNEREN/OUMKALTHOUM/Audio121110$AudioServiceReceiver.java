/*
 * Turns playback broadcasts from the audio service into updates of the owning activity's
 * play/pause buttons, seek bar, time labels, track title and list rows. It acts only while the
 * activity's playlist is the one the service holds, so broadcasts about another playlist change
 * nothing on screen. It writes the activity's package-visible fields and calls its static helpers
 * directly. onStart registers it and onStop unregisters it.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio121110$AudioServiceReceiver extends BroadcastReceiver {

	/**
	 * Activity whose views and fields every broadcast updates, set once by the constructor.
	 */
	final Audio121110 activity;

	public Audio121110$AudioServiceReceiver(Audio121110 activity) {
		this.activity = activity;
	}

	// Called when the BroadcastReceiver is receiving an Intent broadcast.
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// Any action arriving while the service holds a different playlist, or no service is
		// bound, is dropped.
		if (activity.isPlayingPlaylist()) {
			if ("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED".equals(action)) {
				// valueOf throws if the STATE extra is missing or is not a PlayerState name.
				PlayerState state = PlayerState.valueOf(intent
						.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.STATE"));
				intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
				switch (state) {
				case Stopped:
					// On stop the seek bar and current time go back to zero. The title is cleared
					// unless it is null or already shows the no-track text.
					Audio121110.resetSeekBar(activity);
					Audio121110.showPlaying(activity, false);
					Audio121110.stopProgressUpdates(activity);
					if (activity.statusText == null
							|| activity.statusText
									.equals(activity
											.getString(R.string.no_track))) {
					} else
						activity.setTrackTitle("");
					break;
					
				case Playing:
					// Playing takes its position and duration from the service and stops the
					// progress timer.
					activity.updateSeekBar();
					Audio121110.showPlaying(activity, true);
					Audio121110.stopProgressUpdates(activity);
					break;
				case Paused:
					Audio121110.showPlaying(activity, false);
					// Only the paused state runs the progress timer.
					Audio121110.startProgressUpdates(activity);
					break;
				case Preparing:
					// Preparing shows the new track's text and resets the position to 0:00 before
					// playback starts.
					if (activity.audioService != null)
						activity.setTrackTitle(activity.audioService
								.getNowPlayingText());
					Audio121110.showPlaying(activity, true);
					Audio121110.stopProgressUpdates(activity);
					if (activity.seekBar != null)
						activity.seekBar.setProgress(0);
					activity.setCurrentTime("0:00");
					break;
				default:
					break;
				}
				
				// Every state change redraws the list so rows reflect the new state.
				BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
				if (listAdapter != null)
					listAdapter.notifyDataSetChanged();
			} else if ("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// The position is in the same units as the service duration used for the seek
					// bar maximum, and formatTime turns it into the current time label.
					int seekPosition = intent.getIntExtra(
							"com.CYNEREN.OUMKALTHOUM.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity
							.setCurrentTime(Audio121110
									.formatTime(seekPosition));
				}
			} else if ("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.NOW_PLAYING_TEXT");
				// An empty or missing text becomes the no-track string. While the service is
				// stopped and the title shows something other than no-track, the text is blanked
				// so the old title is not shown again.
				if (nowPlayingText == null
						|| nowPlayingText.length() == 0) {
					nowPlayingText = activity.getString(R.string.no_track);
				} else if (activity.audioService != null && 
					activity.audioService.getState() == PlayerState.Stopped &&
					activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
					nowPlayingText = "";
				}
				
				activity.setTrackTitle(nowPlayingText);
			} else if ("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.ERROR_MESSAGE");
				// A missing message leaves the current title in place.
				if (errorMessage != null)
					activity.setTrackTitle(errorMessage);
			}
		}
	}
}
