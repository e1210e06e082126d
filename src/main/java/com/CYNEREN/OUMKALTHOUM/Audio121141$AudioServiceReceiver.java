/*
 * Receives the audio service's playback broadcasts and mirrors them in the Audio121141 activity.
 * State changes drive the play/pause buttons, the blinking time and the seek bar; position updates
 * move the seek bar and time; now-playing text and errors set the track title. Each broadcast is
 * ignored unless the service is playing the activity's own playlist. The activity registers this
 * receiver in onStart and unregisters it in onStop.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio121141$AudioServiceReceiver extends BroadcastReceiver {
	final Audio121141 activity;
	
	public Audio121141$AudioServiceReceiver(
		Audio121141 activity) {
		super ();
		this.activity = activity;
	}

	@Override
	public void onReceive (
			Context context,
			Intent intent) {
		String action = intent.getAction ();
		Audio121141 activity = this.activity;
		// Broadcasts about another playlist are dropped, so the controls keep showing this list's
		// state while the service plays something else.
		if (activity.isPlayingPlaylist ()) {
			if ("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED".equals (action)) {
				String stateString = intent.getStringExtra (
					"com.CYNEREN.OUMKALTHOUM.extra.STATE");
				intent.getIntExtra (
					"com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE",
					0);
				// valueOf throws if the STATE extra is missing or is not the exact name of a
				// PlayerState constant.
				PlayerState state = PlayerState.valueOf (
					stateString);
				switch (state) {
				// A new track is starting: the title is re-read from the service, the pause button
				// is shown, blinking stops and the position is reset so the previous track's time
				// is not left showing.
				case Preparing:
					// Make sure the track title is set.
					if (activity.audioService != null) {
						activity.setTrackTitle (activity.audioService.getNowPlayingText ());
					}
					activity.updatePlayPauseButtons (true);
					activity.stopBlinking ();
					if (activity.seekBar != null) {
						activity.seekBar.setProgress (0);
					}
					activity.setTimeCurrent ("0:00");
					break;
				case Playing:
					activity.updateSeekBar ();
					activity.updatePlayPauseButtons (true);
					activity.stopBlinking ();
					break;
				case Paused:
					activity.updatePlayPauseButtons (false);
					activity.startBlinking ();
					break;
				case Stopped:
					activity.resetSeekBar ();

					// Show the play and hide the pause button.
					activity.updatePlayPauseButtons (false);
					activity.stopBlinking ();
					// The title is cleared only when it holds something other than the no_track
					// text.
					if (activity.statusText != null &&
							!activity.statusText.equals (activity.getString (R.string.no_track))) {
						activity.setTrackTitle ("");
					}
					break;
				default:
					break;
				}
				// Rows show the play state, so the adapter is told to redraw after any state
				// change.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter ();
				if (adapter != null) {
					adapter.notifyDataSetChanged ();
				}
			}
			else if ("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED".equals (
					action)) {
				if (activity.seekBar != null) {
					// A missing SEEK_POSITION extra reads as 0, which moves the bar to the start.
					int currentPosition = intent.getIntExtra (
						"com.CYNEREN.OUMKALTHOUM.extra.SEEK_POSITION",
						0);
					activity.seekBar.setProgress (currentPosition);
					activity.setTimeCurrent (TimeFormatter.format (currentPosition));
				}
			}
			else if ("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED".equals (
					action)) {
				// Set the now playing text.
				String nowPlayingText = activity.getString (R.string.no_track);
				String currentText = intent.getStringExtra (
					"com.CYNEREN.OUMKALTHOUM.extra.NOW_PLAYING_TEXT");
				// A null or empty extra leaves the no_track text. Example: the service is stopped,
				// the title shows a track name and a non-empty text arrives, so the title becomes
				// empty instead.
				if (currentText != null && currentText.length () != 0) {
					// If this would replace real text, but the player is
					// stopped and we already had text, then just wipe the text
					// out.
					if (activity.audioService !=
							null &&
								activity.audioService.getState () ==
									PlayerState.Stopped &&
										activity.statusText != null &&
											!activity.statusText.equals (activity.getString (
												R.string.no_track))) {
						nowPlayingText = "";
					}
					else {
						nowPlayingText = currentText;
					}
				}
				activity.setTrackTitle (nowPlayingText);
			}
			else if ("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED".equals (
					action)) {
			}
			else if ("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR".equals (
					action)) {
				// Show the error message as the track title.
				String error = intent.getStringExtra (
					"com.CYNEREN.OUMKALTHOUM.extra.ERROR_MESSAGE");
				// Without an ERROR_MESSAGE extra the title stays as it was.
				if (error != null)	 {
					activity.setTrackTitle (error);
				}
			}
		}
	}
}
