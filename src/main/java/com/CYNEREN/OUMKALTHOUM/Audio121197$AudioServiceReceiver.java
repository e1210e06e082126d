/*
 * Turns the audio service's broadcasts into updates of the owning activity's controls. State
 * changes switch the play and pause buttons, the position ticker and the seek bar. Position
 * broadcasts move the seek bar and time text, and text and error broadcasts replace the track
 * title. Every broadcast is dropped unless the activity's shown playlist is the one the service is
 * playing, so a service busy with another list never rewrites this screen.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio121197$AudioServiceReceiver extends BroadcastReceiver {

	/**
	 * Fixed for the receiver's lifetime; the activity registers this receiver in onStart and
	 * unregisters it in onStop.
	 */
	final Audio121197 activity;
	
	
	public Audio121197$AudioServiceReceiver(Audio121197 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (activity.isPlayingPlaylist()) {
	        if ("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED".equals(action)) {
	            String stateString = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.STATE");
	            intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
	            // valueOf throws if the extra is missing or names no PlayerState constant, so the
	            // sender must use an exact constant name.
	            PlayerState state = PlayerState.valueOf(stateString);
	            switch (state) {
	            case Preparing: 
	            	if (activity.audioService != null) {
		            	activity.setTrackTitle(activity.audioService.getNowPlayingText());
	            	}
	            	activity.updatePlayPauseButtons(true);
	            	activity.stopPositionTicker();
	            	if (activity.seekBar != null) {
	    		        activity.seekBar.setProgress(0);
	    	        }
	        		activity.setCurrentTime("0:00");
	            	break;
	            case Stopped:
	            	activity.resetSeekBar();
	            	activity.updatePlayPauseButtons(false);
	            	activity.stopPositionTicker();
	            	// After a stop the title is blanked, except when it already shows the no-track
	            	// text, which is left in place.
	            	if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
	            		activity.setTrackTitle("");
	            	}
	            	break;
	            case Playing: 			
	            	activity.updateSeekBar();
	            	activity.updatePlayPauseButtons(true);
	            	activity.stopPositionTicker();
	        		break;
	            case Paused: 
	            	activity.updatePlayPauseButtons(false);
	            	// Paused is the only handled state that starts the ticker; Preparing, Stopped
	            	// and Playing all stop it.
	            	activity.startPositionTicker();
	            	break;
	            default:
	            	break;
	            }
	        	// The rows are redrawn after every state broadcast so they are rebuilt against the
	        	// new player state.
	        	BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

	        	
	        } else if ("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED".equals(action)) {
	        	if (activity.seekBar != null) {
		            int seekPosition = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.SEEK_POSITION", 0); 
		            activity.seekBar.setProgress(seekPosition);
		            activity.setCurrentTime(TimeFormatter.format(seekPosition));
	            }
	        } else if ("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
	            String nowPlayingText = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.NOW_PLAYING_TEXT");
	            // Missing or empty text shows the no-track string. Non-empty text is blanked while
	            // the service is stopped and the title is not already the no-track string, which
	            // matches the Stopped case above.
	            if (nowPlayingText == null || nowPlayingText.length() == 0) {
	            	nowPlayingText = activity.getString(R.string.no_track);
	            } else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
	            	nowPlayingText = "";
	            }
	            activity.setTrackTitle(nowPlayingText);
	        } else if (!"com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED".equals(action)
	        		&& "com.CYNEREN.OUMKALTHOUM.broadcast.ERROR".equals(action)) {
	            String errorMessage = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.ERROR_MESSAGE");
	            if (errorMessage != null) {
	            	activity.setTrackTitle(errorMessage);
	            }
	        }
        }
	}
	
}
