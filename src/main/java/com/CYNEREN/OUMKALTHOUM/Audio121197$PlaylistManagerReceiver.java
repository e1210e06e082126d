/*
 * Completes the playlist loading flow that the activity starts through its playlist manager
 * service. A loaded playlist, or one freshly expanded from resources, is taken from the manager's
 * shared current playlist. It gets the stored repeat and play-order settings, is pushed to the
 * service and is shown in the list. A not-loaded reply triggers an expansion instead, and both
 * expansion results and expansion errors end the refresh spinner.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121197$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio121197 activity;
	
	public Audio121197$PlaylistManagerReceiver(Audio121197 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.CYNEREN.OUMKALTHOUM.Audio121197.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        	// Computed before the activity's playlist is replaced, so it compares the service
        	// against the old list. It is true when the service has no playlist or already plays
        	// that list.
        	boolean playerFound = (activity.audioService != null) &&
        		((activity.audioService.getPlaylist() == null) ||
        		 (activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
			// Modes come from the stored preferences rather than the new playlist, so user
			// settings survive a reload.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getPlaylistMode();
			
			Playlist newPlaylist = Audio121197_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				activity.updateServicePlaylist(activity.playlist);
		        activity.populateList(activity.getListView());
		    	activity.updateModeIcons();
				// Only a load writes the list back here; an expansion is requested with its
				// save-after-expanding flag already set.
				activity.savePlaylist();
				if (playerFound) {
					activity.audioService.setPlaylist(activity.playlist);			    
					activity.audioService.refresh();
				}
				activity.updateSeekBar();
	        	// A paused service needs the position ticker restarted here, because updateSeekBar
	        	// does not start it.
	        	if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlayerState.Paused) {
	        		activity.startPositionTicker();
				}
			}
        } else if ("com.CYNEREN.OUMKALTHOUM.Audio121197.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        	activity.expandPlaylist();
        } else if ("com.CYNEREN.OUMKALTHOUM.Audio121197.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {     	
        	boolean playerFound = (activity.audioService != null) &&
        		((activity.audioService.getPlaylist() == null) ||
        		 (activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getPlaylistMode();
        	
			Playlist newPlaylist = Audio121197_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				activity.updateServicePlaylist(activity.playlist);
		        activity.populateList(activity.getListView());
		    	activity.updateModeIcons();
				if (playerFound) {
					activity.audioService.setPlaylist(activity.playlist);			    
					activity.audioService.refresh();
				}
			}
			// Called even when no playlist came back, so an expansion reply always ends the
			// spinner.
			activity.hideRefreshSpinner();
        } else if (!"com.CYNEREN.OUMKALTHOUM.Audio121197.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
        		&& "com.CYNEREN.OUMKALTHOUM.Audio121197.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusString = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS");
            if (statusString != null) {
            	// valueOf throws on a status name that is not a PlaylistStatus constant.
            	PlaylistStatus status = PlaylistStatus.valueOf(statusString);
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
