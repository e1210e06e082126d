/*
 * Turns playback broadcasts into updates of the Audio121116 activity, reading and writing its
 * shared fields audioService, seekBar and statusText directly. Every event is dropped unless
 * isPlayingPlaylist holds, meaning the service plays the same playlist as the activity, so news
 * about another list leaves this screen alone. State changes set the play and pause buttons, the
 * blink timer and the seek bar, then redraw the list. Position changes move the seek bar and the
 * current time. Text and error events end in setTrackTitle.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

// Listens for state, position, now-playing text and error events from the audio service:
	public class Audio121116$AudioServiceReceiver extends BroadcastReceiver {
	    final Audio121116 activity;
	    
	    public Audio121116$AudioServiceReceiver(Audio121116 activity) {
	        this.activity = activity;
	    }
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String source = null;
			String action = intent.getAction();
	        if (activity.isPlayingPlaylist()) {
	        	if ("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED".equals(action)) {
	        			String stateText = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.STATE");
	        			intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
	        			// The STATE extra must be the exact name of a PlayerState constant, or
	        			// valueOf throws.
	        			PlayerState state = PlayerState.valueOf(stateText);
	        			switch (state) {
		    				case Preparing:
		    					if (activity.audioService != null) {
		    						activity.setTrackTitle(activity.audioService.getNowPlayingText());
		    					}
	        					activity.updatePlayPauseButtons(true);	
								activity.stopProgressTimer();
								if (activity.seekBar != null) {
									activity.seekBar.setProgress(0);
								}
		    					activity.setCurrentTime("0:00");		    					
		    					break;
		        			// Stopping clears the title unless it already shows the no_track text,
		        			// so that placeholder survives a stop.
		        			case Stopped:
		        				activity.resetSeekBar();
		        				activity.updatePlayPauseButtons(false);
		        				activity.stopProgressTimer();
		        				
		    			    	if (activity.statusText != null
		    			    			&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
		    						activity.setTrackTitle("");
		    			    	}
		    					break;
	        			    case Playing:
	        			    	activity.updateSeekBar();
	        					activity.updatePlayPauseButtons(true);	
	        					activity.stopProgressTimer();	    					
	        					break;
	        			    // Paused is the only state that starts the blink timer; Preparing and
	        			    // Playing stop it.
	        			    case Paused:
	        			    	activity.updatePlayPauseButtons(false);
	        					activity.startProgressTimer();
	        					break;
	        			    default:
	        			    	break;
		        		}	
						// The list is redrawn after every state change, including states with no
						// case above.
						BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
	        	} else if ("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED".equals(action)) {
						if (activity.seekBar != null) {
		            		// A missing extra reads as 0, putting the bar at its start and the
		            		// label at TimeFormatter's text for 0.
		            		int seekPosition = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.SEEK_POSITION", 0);
							activity.seekBar.setProgress(seekPosition);
							String timeText = TimeFormatter.format(seekPosition);
							activity.setCurrentTime(timeText);
						}
	        	} else if ("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
		            	source = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.NOW_PLAYING_TEXT");
		            	
				    	// Empty or missing text shows the no_track placeholder. Real text arriving
				    	// while the service is stopped becomes blank, unless the placeholder is on
				    	// screen, in which case the text replaces it.
				    	if (source == null || source.length() == 0) {
				    		source = activity.getString(R.string.no_track);
				    	} else if (activity.audioService != null
				    			&& activity.audioService.getState() == PlayerState.Stopped) {
				    		if (activity.statusText != null
				    				&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
				    			source = "";
				    		}
				    	}
						activity.setTrackTitle(source);
	        	} else if ("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR".equals(action)) {
		    			String message = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.ERROR_MESSAGE");
		    			// An error without a message leaves the title unchanged.
		    			if (message != null) {
		    				activity.setTrackTitle(message);
		    			}
	        	}
			}
		}
	}
