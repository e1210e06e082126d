/*
 * Installs the playlist that Audio121116_PlaylistManager publishes through getCurrentPlaylist into
 * the activity whenever the manager reports a load or an expansion. Both paths stamp the playlist
 * with the repeat and shuffle modes from preferences and pass it to updateServicePlaylist. They
 * also rebind the list adapter and refresh the mode indicators. A load additionally saves the list
 * back and restarts the blink timer for a paused service. A failed load triggers expandPlaylist,
 * and an expansion result or expansion error hides the refresh spinner.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121116$PlaylistManagerReceiver extends BroadcastReceiver {
		final Audio121116 activity;
		
	    public Audio121116$PlaylistManagerReceiver(Audio121116 activity) {
	        this.activity = activity;
	    }

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
            if ("com.CYNEREN.OUMKALTHOUM.Audio121116.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            	// Worked out before activity.playlist is replaced: true when the service has no
            	// playlist or holds the one being swapped out, and only then is the new list
            	// pushed into the service and refreshed.
            	boolean isPlayingList = activity.audioService != null && (activity.audioService.getPlaylist() == null || 
            			activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            	RepeatMode repeatMode = activity.getRepeatMode();
				PlayOrder shuffleMode = activity.getShuffleMode();
            	
            	// A null playlist leaves the activity's current playlist and controls untouched.
            	Playlist currentPlaylist = Audio121116_PlaylistManager.getCurrentPlaylist();
				if (currentPlaylist != null) {
	            	activity.playlist = currentPlaylist;
	            	
	            	// Assign the user's repeat mode and play order to the loaded playlist:
	            	activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlayOrder(shuffleMode);
	            	
					// When the service holds the same playlist, its current item and player state
					// are carried into the new list before it is handed over.
					activity.updateServicePlaylist(activity.playlist);
					activity.applyListAdapter(activity.getListView());
					activity.updateModeIndicators();
					
					// The list, now carrying the current modes, goes back to the manager through
					// its SAVE action.
					activity.savePlaylist();
					
	            	if (isPlayingList) {
	            		activity.audioService.setPlaylist(activity.playlist);
	    		    	activity.audioService.refresh();
	            	}
					activity.updateSeekBar();
					// A paused service gets the time blink started once the playlist is installed.
					if (activity.audioService != null && activity.isPlayingPlaylist() && 
							activity.audioService.getState() == PlayerState.Paused) {
						activity.startProgressTimer();
	        		}					
				}
            } else if ("com.CYNEREN.OUMKALTHOUM.Audio121116.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            	// Nothing usable could be loaded, so the playlist is rebuilt from the resource
            	// arrays.
            	activity.expandPlaylist();
            } else if ("com.CYNEREN.OUMKALTHOUM.Audio121116.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            	boolean isPlayingList = activity.audioService != null && (activity.audioService.getPlaylist() == null || 
            			activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            	RepeatMode repeatMode = activity.getRepeatMode();
				PlayOrder shuffleMode = activity.getShuffleMode();
            	
            	Playlist currentPlaylist = Audio121116_PlaylistManager.getCurrentPlaylist();
				if (currentPlaylist != null) {
	            	activity.playlist = currentPlaylist;
	            	
	            	// Assign the user's repeat mode and play order to the expanded playlist:
	            	activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlayOrder(shuffleMode);
	            	
					activity.updateServicePlaylist(activity.playlist);
					activity.applyListAdapter(activity.getListView());
					activity.updateModeIndicators();
					
	            	if (isPlayingList) {
	            		activity.audioService.setPlaylist(activity.playlist);
	    		    	activity.audioService.refresh();
	            	}
				}
				// Runs even when no playlist came back, so the spinner does not stay up after an
				// expansion report.
				activity.hideRefreshSpinner();
            } else if ("com.CYNEREN.OUMKALTHOUM.Audio121116.PlaylistManager.broadcast.ERROR".equals(action)) {
            	String statusText = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS");
            	if (statusText != null) {
            		// The STATUS extra must name a PlaylistStatus constant exactly; only
            		// ERROR_EXPANDING changes anything here.
            		PlaylistStatus status = PlaylistStatus.valueOf(statusText);
            		switch (status) {
            			case ERROR_EXPANDING:
            				activity.hideRefreshSpinner();
            				break;
            			default:
            				break;
            		}
            	}
            }
		}
	}
