/*
 * Applies the playlist manager service's results to the list activity. After a load or an
 * expansion it takes the manager's static current playlist, applies the user's stored repeat and
 * shuffle modes, hands it to the audio service and redraws the list. A failed load starts an
 * expansion, whose completion arrives later as PLAYLIST_EXPANDED. Expansion completion and an
 * expansion error both hide the refresh spinner.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121161$PlaylistManagerReceiver extends BroadcastReceiver {
		
    final Audio121161 activity;
    
    public Audio121161$PlaylistManagerReceiver(Audio121161 activity) {
        
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        final String action = intent.getAction();

        if ("com.CYNEREN.OUMKALTHOUM.Audio121161.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

        	// Decided before activity.playlist is replaced, since it compares the service's list
        	// with the old one. It is true when the service has no playlist or holds the same
        	// playlist, and false when unbound or playing another list.
        	boolean restartPlayback = activity.audioService != null 
			        		&& (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) 
			        		? true : false;

			        // Modes come from preferences, so the user's current settings override
			        // whatever the stored playlist carried.
			        RepeatMode repeatMode = activity.getRepeatMode();
			        PlayOrder shuffleMode = activity.getShuffleMode();
        			
                    Playlist playlist = null;
                    playlist = Audio121161_PlaylistManager.getCurrentPlaylist();
                    // Nothing changes if the manager holds no playlist.
                    if (playlist != null) 
                    {
                    	activity.playlist = playlist;
                    	activity.playlist.setRepeatMode(repeatMode);
                    	activity.playlist.setPlayOrder(shuffleMode);
                    	
                    	// syncServicePlaylist keeps the service's current track where it can; when
                    	// flagged, the restart below sets and refreshes the playlist on the
                    	// service again.
                    	activity.syncServicePlaylist(activity.playlist);
                    
                    	activity.updateListView(activity.getListView());
                    	activity.updateModeIndicators();
                    
                    	// Save playlist
                    	activity.savePlaylist();
                    
                    	// Restart playback, if necessary
                    	if (restartPlayback) {
                    		activity.audioService.setPlaylist(activity.playlist);
                    		activity.audioService.refresh();
                    	}
                    
                    	activity.refreshPlaybackUi();
                    
                    	// A paused player of this playlist gets its blinking time label back after
                    	// the UI refresh.
                    	if (activity.audioService != null && activity.isPlayingCurrentPlaylist()
                    			&& activity.audioService.getState() == PlayerState.Paused) {
                    		activity.startProgressBlink();
                    	}
                    } 
                    
        } else if ("com.CYNEREN.OUMKALTHOUM.Audio121161.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {

        	// A failed load falls back to building the playlist from the resource arrays.
        	activity.expandPlaylist();
        	
        } else if ("com.CYNEREN.OUMKALTHOUM.Audio121161.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
        	
        	// Same check as for a load. This branch differs in skipping the save, which
        	// expandPlaylist already requests through SAVE_AFTER_EXPANDING, and in hiding the
        	// spinner.
        	boolean restartPlayback = activity.audioService != null 
	        	&& (activity.audioService.getPlaylist() == null 
	        			|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) 
	        	? true : false;

	        RepeatMode repeatMode = activity.getRepeatMode();
	        PlayOrder shuffleMode = activity.getShuffleMode();
			
            Playlist playlist = null;
            playlist = Audio121161_PlaylistManager.getCurrentPlaylist();
            if (playlist != null) 
            {
            	activity.playlist = playlist;
            	activity.playlist.setRepeatMode(repeatMode);
            	activity.playlist.setPlayOrder(shuffleMode);
            	
            	activity.syncServicePlaylist(activity.playlist);
        	
            	activity.updateListView(activity.getListView());
            	activity.updateModeIndicators();
            
            	// Restart playback, if necessary
            	if (restartPlayback) {
            		activity.audioService.setPlaylist(activity.playlist);
            		activity.audioService.refresh();
            	}
            } 
            
            // Runs whether or not a playlist arrived, so the spinner started by expandPlaylist
            // stops.
            activity.hideRefreshIndicator();            
            
        } else if ("com.CYNEREN.OUMKALTHOUM.Audio121161.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        	
        } else if ("com.CYNEREN.OUMKALTHOUM.Audio121161.PlaylistManager.broadcast.ERROR".equals(action)) {
            final String statusName = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS");

            if (statusName != null) {
                // valueOf throws if the STATUS extra names no PlaylistStatus; only ERROR_EXPANDING
                // has an effect.
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);

                switch (status) {
                    case ERROR_EXPANDING: {
                        activity.hideRefreshIndicator();
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }
}
