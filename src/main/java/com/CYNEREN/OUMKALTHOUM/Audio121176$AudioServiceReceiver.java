/*
 * Turns the audio service's broadcasts into UI updates on Audio121176, reading and writing the
 * activity's package-visible fields directly. Every broadcast is ignored unless the service holds
 * the activity's playlist. A state change resets or refreshes the seek bar, time label, play and
 * pause buttons and blink timer, then redraws the list. Position, now-playing and error broadcasts
 * each update a single view. onStart registers the receiver and onStop unregisters it, so it only
 * runs while the activity is visible.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio121176$AudioServiceReceiver extends BroadcastReceiver {
	/**
	 * Kept so the callbacks can reach the activity's views, service and progress timer.
	 */
	final Audio121176 activity;
	
	public Audio121176$AudioServiceReceiver(Audio121176 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		// isPlayingPlaylist compares playlists, not playback state, so broadcasts about another
		// list leave this screen alone even when that list is playing.
		if (activity.isPlayingPlaylist()) {
			if ("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED".equals(action)) {
			
				// Any state change at all is worth a UI update.
				String sState = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.STATE");
				int playerType = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
				// valueOf throws if the STATE extra is missing or is not a PlayerState name, so
				// the sender must always put one.
				PlayerState state = PlayerState.valueOf(sState);
				switch(state) {
				case Stopped:
					// onStop nulls the cached seek bar, so it is looked up again here before being
					// reset to 0.
					if(activity.seekBar == null) {
						activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
					}
					if(activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					
					activity.setTimeCurrent("0:00");
					
					// Toggle the play and pause buttons.
					activity.updatePlayPauseButtons(false);
					
					// The timer runs only while paused, because the Paused case starts it. Every
					// other state stops it and makes the current-time label visible again.
					if(activity.progressHelper != null) {
						if(activity.timeCurrentView != null) {
							activity.progressHelper.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
					}
					
                    // On stop the title is blanked, unless it is already the no-track text or
                    // nothing has been set yet.
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                         activity.setTrackTitle("");
					break;
				case Preparing:
					if(activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					
					// Toggle the play and pause buttons.
					activity.updatePlayPauseButtons(true);
					
					if(activity.progressHelper != null) {
						if(activity.timeCurrentView != null) {
							activity.progressHelper.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
					}
					if(activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeCurrent("0:00");
	
					break;
				case Playing:
				{
					// updateSeekBar reads max, position and both time labels from the service, and
					// schedules the periodic updater while playing.
					activity.updateSeekBar();
					
					// Toggle the play and pause buttons.
					activity.updatePlayPauseButtons(true);
					
					if(activity.progressHelper != null) {
						if(activity.timeCurrentView != null) {
							activity.progressHelper.stop();
							activity.timeCurrentView.setVisibility(View.VISIBLE);
						}
					}
				}
					break;
				case Paused:
					// Toggle the play and pause buttons.
					activity.updatePlayPauseButtons(false);
					
					if(activity.progressHelper != null) {
						// Paused is the only state that starts the timer; it is left running until
						// a later state change stops it.
						activity.progressHelper.start();
					}
					break;
				default:
					break;
				}
				
				// Update the play LED and anything else that can
				// show State information.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if(adapter != null) {
					adapter.notifyDataSetChanged();
				}
				
			} else if ("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED".equals(action)) {
				if(activity.seekBar != null) {
					// The position is used both as seek bar progress and as the formatted current
					// time, so it must use the same units as the duration set as the seek bar's
					// maximum.
					int seekPosition = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setTimeCurrent(TimeFormatter.format(seekPosition));
				}
			} else if ("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.NOW_PLAYING_TEXT");
				// An empty or missing text becomes the no-track string. A real text is blanked
				// instead while the service is stopped and the shown title is not already the
				// no-track string, which keeps a stopped screen in line with the Stopped case
				// above.
				if(nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = activity.getString(R.string.no_track);
				}
				else if(activity.audioService != null && 
						activity.audioService.getState() == PlayerState.Stopped && 
						activity.statusText != null && 
						!activity.statusText.equals(activity.getString(R.string.no_track))) {
					nowPlayingText = "";
				}
				activity.setTrackTitle(nowPlayingText);
			} else if("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED".equals(action)) {
			} else if("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.ERROR_MESSAGE");
				// A broadcast without a message leaves the title unchanged.
				if(errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
