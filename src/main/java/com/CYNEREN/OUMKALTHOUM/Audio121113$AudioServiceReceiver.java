/*
 * Turns playback broadcasts from the audio service into updates on the Audio121113 screen: player
 * state, seek position, now-playing text and error messages. Each broadcast is dropped unless the
 * service holds the same playlist the activity shows. State changes set the play/pause buttons,
 * seek bar, elapsed-time label and progress timer, then redraw the list. The receiver keeps no
 * state of its own and reads and writes the activity's package-visible fields directly.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio121113$AudioServiceReceiver extends BroadcastReceiver {
	
	final Audio121113 activity;
	
	public Audio121113$AudioServiceReceiver(final Audio121113 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();

		// Without this guard, playback of another playlist would move this screen's seek bar and
		// buttons.
		if (activity.isPlayingThisPlaylist() == false) {
			return;
		}

		if("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED".equals(action)) {
			final String stateValue = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.STATE");
			
			@SuppressWarnings("unused")
			final int playerType = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
			// valueOf throws for a missing or unknown name, so every STATE_CHANGED sender must put
			// a PlayerState name in the extra.
			final PlayerState state = PlayerState.valueOf(stateValue);
			
			switch(state) {
			case Playing:
				activity.updateSeekBar();
				
				activity.updatePlayPauseButtons(true);

				// Only Paused starts progressTimer; Playing, Stopped and Preparing stop it and
				// make timeCurrent visible again.
				if(activity.progressTimer != null && activity.timeCurrent != null) {
					activity.progressTimer.stop();
					activity.timeCurrent.setVisibility(View.VISIBLE);
				}

				break;


			case Stopped:
				// onStop clears seekBar, so it is looked up again before its progress is reset.
				if(activity.seekBar == null) {
					activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
				}

				if(activity.seekBar != null) {
					activity.seekBar.setProgress(0);
				}

				activity.setTimeCurrent("0:00");

				activity.updatePlayPauseButtons(false);

				if(activity.progressTimer != null && activity.timeCurrent != null) {
					activity.progressTimer.stop();
					activity.timeCurrent.setVisibility(View.VISIBLE);
				}

				// The no_track text is kept; any other title is blanked once playback stops.
				if(activity.statusText != null && activity.statusText.equals(activity.getString(R.string.no_track)) == false) {
					activity.setTrackTitle("");
				}

				break;

			case Paused:
				activity.updatePlayPauseButtons(false);

				if(activity.progressTimer != null) {
					activity.progressTimer.start();
				}

				break;

			case Preparing:
				if(activity.audioService != null) {
					activity.setTrackTitle(activity.audioService.getNowPlayingText());
				}

				activity.updatePlayPauseButtons(true);

				if(activity.progressTimer != null && activity.timeCurrent != null) {
					activity.progressTimer.stop();
					activity.timeCurrent.setVisibility(View.VISIBLE);
				}

				if(activity.seekBar != null) {
					activity.seekBar.setProgress(0);
				}

				activity.setTimeCurrent("0:00");

				break;

			default:
			}

			// Redraws the rows after every state change so each row can show the new player state.
			final BaseAdapter adapter = ((BaseAdapter) activity.getListAdapter());

			if(adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}

		else if("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED".equals(action)) {
			if(activity.seekBar != null) {
				final int seekPosition = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.SEEK_POSITION", 0);
				activity.seekBar.setProgress(seekPosition);
				activity.setTimeCurrent(TimeFormatter.format(seekPosition));
			}
		}

		else if("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			final String text = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.NOW_PLAYING_TEXT");
			String status = text;

			// Empty or null text shows no_track. If the service has stopped and the label is not
			// already no_track, the label is blanked instead of showing the stale title.
			if(text == null || text.length() == 0) {
				status = activity.getString(R.string.no_track);
			} else if(activity.audioService != null 
					&& activity.audioService.getState() == PlayerState.Stopped 
					&& activity.statusText != null 
					&& activity.statusText.equals(activity.getString(R.string.no_track)) == false) {
				status = "";
			}

			activity.setTrackTitle(status);
		}

		else if("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED".equals(action)) {
			
		}

		else if("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR".equals(action)) {
			final String errorMessage = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.ERROR_MESSAGE");

			// A broadcast without a message leaves the current title unchanged.
			if(errorMessage != null) {
				activity.setTrackTitle(errorMessage);
			}
		}
	}		
}
