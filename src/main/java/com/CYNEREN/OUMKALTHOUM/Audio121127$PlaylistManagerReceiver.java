/*
 * Applies Audio121127_PlaylistManager results to the activity. A loaded or expanded playlist is
 * read from the manager's static current playlist and given the stored shuffle and repeat modes.
 * It is then handed to the audio service and shown in the list. A not-loaded result asks for an
 * expansion instead. A finished expansion, or an error with the ERROR_EXPANDING status, hides the
 * progress indicator. The loaded and expanded branches share their main steps, but only a load
 * saves the playlist and restarts blinking for a paused player, and only an expansion hides the
 * progress indicator.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121127$PlaylistManagerReceiver extends BroadcastReceiver {
	
	final Audio121127 activity;
	
	public Audio121127$PlaylistManagerReceiver(Audio121127 activity) {
		super();
		
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
    	String action = intent.getAction();
    	
        if ("com.CYNEREN.OUMKALTHOUM.Audio121127.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        	Playlist playlist;
        	PlayOrder playOrder;
        	RepeatMode repeatMode;

        	// hand the playlist to the service again if it has none or 
        	// already plays the current one
            boolean startPlayer = (activity.audioService != null)
            		&& ((activity.audioService.getPlaylist() == null)
            				|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            // Modes come from shared preferences, so the user's choice carries over onto the new
            // playlist.
            repeatMode = activity.getRepeatMode();
            playOrder = activity.getShuffleMode();

            // adopt new playlist
            playlist = 
            	Audio121127_PlaylistManager.getCurrentPlaylist();
            // activity.playlist is replaced only after startPlayer has compared the service's
            // playlist with the old one; moving that check below this point would compare against
            // the new playlist instead.
            if (playlist != null) {
            	activity.playlist = playlist;
            	activity.playlist.setRepeatMode(repeatMode);
            	activity.playlist.setPlayOrder(playOrder);

            	// syncServicePlaylist may already give the service this playlist; when startPlayer
            	// is set, the playlist is handed over again and the service is refreshed.
            	activity.syncServicePlaylist(activity.playlist);
        		                	
            	activity.refreshListAdapter(activity.getListView());
            	
            	activity.updateModeIndicators();
            	
            	// Only a load saves here; for an expansion, expandPlaylist already sends the
            	// SAVE_AFTER_EXPANDING extra.
            	activity.savePlaylist();
            	
            	if (startPlayer) {
            		activity.audioService.setPlaylist(activity.playlist);
            		activity.audioService.refresh();
            	}
                
                activity.updateControls();

        		// A paused service playing this playlist gets its blinking time back, since the
        		// controls were just rebuilt.
        		if ((activity.audioService != null) 
        				&& activity.isPlayingPlaylist()) {
                    if (activity.audioService.getState() 
                    		== PlayerState.Paused) {
                		activity.startTimeBlinking();
                    }
        		}
            }
            
        } else if ("com.CYNEREN.OUMKALTHOUM.Audio121127.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
        		.equals(action)) {
        	// No stored playlist was loaded, so an expansion from the resource arrays is
        	// requested; its result returns as PLAYLIST_EXPANDED.
        	activity.expandPlaylist();
        	
        } else if ("com.CYNEREN.OUMKALTHOUM.Audio121127.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
        		.equals(action)) {
        	Playlist playlist;
        	PlayOrder playOrder;
        	RepeatMode repeatMode;

        	// hand the playlist to the service again if it has none or 
        	// already plays the current one
            boolean startPlayer = (activity.audioService != null)
            		&& ((activity.audioService.getPlaylist() == null)
            				|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            repeatMode = activity.getRepeatMode();
            playOrder = activity.getShuffleMode();

            // adopt new playlist
            playlist = 
            	Audio121127_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) {
            	activity.playlist = playlist;
            	activity.playlist.setRepeatMode(repeatMode);
            	activity.playlist.setPlayOrder(playOrder);

            	activity.syncServicePlaylist(activity.playlist);
        		
            	activity.refreshListAdapter(activity.getListView());
            	
            	activity.updateModeIndicators();
            	
            	if (startPlayer) {
            		activity.audioService.setPlaylist(activity.playlist);
            		activity.audioService.refresh();
            	}
            }
            
			// Hides the progress shown by expandPlaylist even when the manager has no current
			// playlist.
			activity.hideProgressIndicator();
			
        } else if ("com.CYNEREN.OUMKALTHOUM.Audio121127.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusValue = 
            	intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS");
            if (statusValue != null) {
            	// valueOf throws for a status name that is not a PlaylistStatus constant; every
            	// status other than ERROR_EXPANDING is ignored.
            	PlaylistStatus status = 
            		PlaylistStatus.valueOf(statusValue);
            	
            	switch (status) {
            	case ERROR_EXPANDING:
        			activity.hideProgressIndicator();
            		break;
            	default:
            		break;
            	}
            }
        }
	}
}
