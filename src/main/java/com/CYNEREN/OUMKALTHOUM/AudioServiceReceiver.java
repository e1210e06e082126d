/*
 * Applies player-service broadcasts to Audio121146 and ignores all of them unless the service
 * holds the activity's playlist. State changes update buttons, seek bar, time and title, then
 * redraw the list. Position changes move the seek bar, while text changes and errors go to the
 * title line. The activity registers it in onStart and unregisters it in onStop.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class AudioServiceReceiver extends BroadcastReceiver {
	final Audio121146 activity;

	public AudioServiceReceiver(Audio121146 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if(activity.isPlayingPlaylist()) {
			BaseAdapter adapter;
			if("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.STATE");
				@SuppressWarnings("unused")
				int playerType = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
				// A missing or unrecognised STATE extra makes valueOf throw.
				switch(PlayerState.valueOf(state)) {
				// Preparing counts as playing for the buttons and resets the bar and time to 0:00.
				case Preparing: {
					if(activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					if(activity.progressUpdater != null
					&& activity.timeCurrent != null) {
						activity.progressUpdater.stop();
						activity.timeCurrent.setVisibility(View.VISIBLE);
					}
					if(activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;
				}
				case Playing: {
					@SuppressWarnings("unused")
					Audio121146 activity = this.activity;
					// updateSeekBar reads the position and duration from the service and schedules
					// the next refresh while playing.
					this.activity.updateSeekBar();
					this.activity.updatePlayPauseButtons(true);
					if(this.activity.progressUpdater != null
					&& this.activity.timeCurrent != null) {
						this.activity.progressUpdater.stop();
						this.activity.timeCurrent.setVisibility(View.VISIBLE);
					}
					break;
				}
				case Stopped: {
					if(activity.seekBar == null) {
						activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
					}
					if(activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					activity.updatePlayPauseButtons(false);
					if(activity.progressUpdater != null
					&& activity.timeCurrent != null) {
						activity.progressUpdater.stop();
						activity.timeCurrent.setVisibility(View.VISIBLE);
					}
					
					// A real title is blanked, while null or the no_track text is left as it is.
					if(activity.statusText == null
					|| activity.statusText.equals(
					activity.getString(R.string.no_track))) {
    				} else {
    					activity.setTrackTitle("");
    				}
					
					break;
				}
				case Paused: {
					activity.updatePlayPauseButtons(false);
					if(activity.progressUpdater != null) {
						// Paused is the only state that starts progressUpdater; the others stop
						// it.
						activity.progressUpdater.start();
					}
					break;
				}
				}
				adapter = (BaseAdapter)activity.getListAdapter();
				if(adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED".equals(action)) {
				if(activity.seekBar != null) {
					int seekPosition = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setCurrentTime(TimeFormatter.format(seekPosition));
				}
			} else if("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				@SuppressWarnings("unused")
				Audio121146 activity = this.activity;
				String text = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.NOW_PLAYING_TEXT");
				// Empty text becomes no_track; when the service has stopped and a real title is
				// shown, the new text is blanked.
				if(text == null || text.length() == 0) {
		        	text = activity.getString(R.string.no_track);
		        } else if(activity.audioService != null
		        && activity.audioService.getState() == PlayerState.Stopped) {
    				if(activity.statusText == null
    				|| activity.statusText.equals(
    				activity.getString(R.string.no_track))) {
    				} else {
    					text = "";
    				}
    			}
		        activity.setTrackTitle(text);
			} else if("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED".equals(action)) {
			} else if("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.ERROR_MESSAGE");
				if(message != null) {
					activity.setTrackTitle(message);
				}
			}
		}
	}
}
