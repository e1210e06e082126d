/*
 * Copies AudioService broadcasts onto the Audio121127 screen, but only while the activity's
 * playlist is the one the service is playing. The intent action picks the update. A state change
 * switches the play and pause buttons, the seek bar, the time blinking and the title. A position
 * change moves the seek bar and the current time. Now-playing text and error broadcasts replace
 * the title. The receiver works directly on the activity's package-private fields (audioService,
 * seekBar, statusText) and helper methods, so it acts on whatever state the activity holds when
 * the broadcast arrives.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

// receiver for broadcasts from AudioService

public class Audio121127$AudioServiceReceiver extends BroadcastReceiver {
	
	final Audio121127 activity;
	
	/**
	 * Holds the activity for the receiver's whole life; the activity creates and registers one in
	 * onStart and unregisters it in onStop.
	 */
	public Audio121127$AudioServiceReceiver(Audio121127 activity) {
		super();
		
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
    	String action = intent.getAction();
    	
        // Broadcasts are dropped when the service plays a different playlist, so that playback
        // leaves these controls untouched.
        if (activity.isPlayingPlaylist()) {
            if ("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED"
            		.equals(action)) {
            	// state changed (preparing, playing, paused, stopped)
            	String stateName = intent.getStringExtra(
            			"com.CYNEREN.OUMKALTHOUM.extra.STATE");
            	int playerType = intent.getIntExtra(
            			"com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 
            			0);
            	
	            // stateName must name a PlayerState constant; Enum.valueOf throws for a null or
	            // unknown name.
	            switch (PlayerState.valueOf(stateName)) {
                case Stopped:
                	activity.resetSeekBar();

	                activity.updatePlayPauseButtons(false);
	                
	                activity.stopTimeBlinking();
	                
	            	// On stop the title is cleared, except when the saved status text is null or
	            	// is the no_track message, which is left showing.
	            	if (activity.statusText != null) {
	                	if (!activity.statusText.equals(
	                			activity.getString(
	                					R.string.no_track))) {
	                    	activity.setTrackTitleText("");
	                	}
	            	}
	            	
	                break;
                	
	            case Preparing:
	            	if (activity.audioService != null) {
	            		activity.setTrackTitleText(
	            				activity.audioService.getNowPlayingText());
	            	}

                    activity.updatePlayPauseButtons(true);
                    
                    activity.stopTimeBlinking();
	            	
	        		// Preparing rewinds the seek bar and the time text to zero before any position
	        		// broadcast arrives.
	        		if (activity.seekBar != null) {
	        			activity.seekBar.setProgress(0);
	        		}
		    		activity.setCurrentTimeText("0:00");
	            	
	            	break;
                	
	            case Playing:
	        		// updateControls re-reads duration and position from the service and schedules
	        		// the seek updater when the service is playing.
	        		activity.updateControls();
	                activity.updatePlayPauseButtons(true);
	                activity.stopTimeBlinking();
                	
	                break;
                	
	            case Paused:
                    activity.updatePlayPauseButtons(false);
                    // Paused makes the current time blink through the activity's progress timer
                    // until another state stops it.
                    activity.startTimeBlinking();
                	
	                break;

	            default:
	            	break;
	            }
	            
                // Runs after every state broadcast, whatever the state, so the list rows are
                // rebound and can show the new state.
                BaseAdapter adapter = (BaseAdapter)
                	activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                
            } else if ("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED"
            		.equals(action)) {
            	if (activity.seekBar != null) {
                    int position = intent.getIntExtra(
                    		"com.CYNEREN.OUMKALTHOUM.extra.SEEK_POSITION", 
                    		0);
    	            // The position goes straight into the seek bar, whose max updateControls sets
    	            // to the track duration, so both use the same units.
    	            activity.seekBar.setProgress(position);
		    		activity.setCurrentTimeText(
		    				TimeFormatter.format(position));
            	}
                
            } else if ("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED"
            		.equals(action)) {
                String displayText;
                displayText = intent.getStringExtra(
                		"com.CYNEREN.OUMKALTHOUM.extra.NOW_PLAYING_TEXT");
                // Example: a non-empty text arriving while the service is Stopped, with a non-null
                // status text other than no_track, becomes empty and clears the title; a null or
                // empty text shows no_track instead.
                if ((displayText != null) && (displayText.length() != 0)) {
                	if ((activity.audioService != null)
                			&& (activity.audioService.getState() 
                					== PlayerState.Stopped)) {
                		if ((activity.statusText != null)
                				&& (!activity.statusText.equals(
                						activity.getString(
                								R.string.no_track)))) {
                			displayText = "";
                		}
                	}
	                
                } else {
                	displayText = 
                		activity.getString(R.string.no_track);
                }
                activity.setTrackTitleText(displayText);
                
            } else if ("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR".equals(action)) {
                String text = intent.getStringExtra(
                		"com.CYNEREN.OUMKALTHOUM.extra.ERROR_MESSAGE");
                // A broadcast without a message leaves the title unchanged.
                if (text != null) {
                    activity.setTrackTitleText(text);
                }
            }
        }
	}
}
