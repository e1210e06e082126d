package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listen for statuses from the PlaylistManager service.
 * <li>PLAYLIST_LOADED: the playlist has been loaded and is handed to the
 * activity and the AudioService.
 * <li>PLAYLIST_NOT_LOADED: the playlist needs to be expanded.
 * <li>PLAYLIST_EXPANDED: the playlist has been updated, and the progress
 * indicator is stopped.
 * <li>PLAYLIST_SAVED: nothing to do.
 * <li>ERROR: the progress indicator is stopped if expanding failed.
 */
public class Audio121130$PlaylistManagerReceiver extends BroadcastReceiver
{
	
	final Audio121130 activity;
	
    public Audio121130$PlaylistManagerReceiver(final Audio121130 activity)
    {
        super();
        this.activity = activity;
    }
    
    /**
     * Takes a loaded or expanded playlist from the manager's static holder, applies the stored
     * repeat and shuffle modes, and gives it to the service and the list. NOT_LOADED starts an
     * expansion.
     */
    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        final String action = intent.getAction();
        if ("com.CYNEREN.OUMKALTHOUM.Audio121130.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        	// Computed before activity.playlist is replaced, so it compares the service against
        	// the old playlist. A service with no playlist counts as playing the old one.
        	final boolean isPlayingFromOldPlaylist = (activity.audioService != null)
        		&& (activity.audioService.getPlaylist() == null
        			|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
        	final RepeatMode repeatMode = activity.getRepeatMode();
        	final PlayOrder shuffleMode = activity.getShuffleMode();
       		Playlist found = Audio121130_PlaylistManager.getCurrentPlaylist();
           	if (found != null) {
                activity.playlist = found;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(shuffleMode);
              	// Make sure the service has the correct playlist.
                activity.syncServicePlaylist(activity.playlist);
                activity.updateListAdapter(activity.getListView());
	            activity.updateShuffleIndicator(activity.getShuffleMode());
	            activity.updateRepeatIndicator(activity.getRepeatMode());
                // A loaded playlist is saved again. An expanded one is not, because the expand
                // request already asks for a save.
                activity.savePlaylist();
                if (isPlayingFromOldPlaylist) {
                	activity.audioService.setPlaylist(activity.playlist);
                	activity.audioService.refresh();
                }
                activity.refreshSeekBar();
                if (activity.audioService != null) {
                	if (activity.isPlayingThisPlaylist() && activity.audioService.getState() == PlayerState.Paused) {
	                	if (activity.progressTimer != null) {
		                	activity.progressTimer.start();
	    	            }
                	}
                }
            	} // end if we got a valid playlist object
            } else if ("com.CYNEREN.OUMKALTHOUM.Audio121130.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                activity.expandPlaylist();
            } else if ("com.CYNEREN.OUMKALTHOUM.Audio121130.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            	final boolean isPlayingFromOldPlaylist = (activity.audioService != null)
            		&& (activity.audioService.getPlaylist() == null
            			|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            	final RepeatMode repeatMode = activity.getRepeatMode();
            	final PlayOrder shuffleMode = activity.getShuffleMode();
        		Playlist found = Audio121130_PlaylistManager.getCurrentPlaylist();
            	if (found != null) {
	                activity.playlist = found;
	                activity.playlist.setRepeatMode(repeatMode);
	                activity.playlist.setPlayOrder(shuffleMode);
	              	// Make sure the service has the correct playlist.
	                activity.syncServicePlaylist(activity.playlist);
	                activity.updateListAdapter(activity.getListView());
		            activity.updateShuffleIndicator(activity.getShuffleMode());
		            activity.updateRepeatIndicator(activity.getRepeatMode());
	                if (isPlayingFromOldPlaylist) {
	                	activity.audioService.setPlaylist(activity.playlist);
	                	activity.audioService.refresh();
	                }
            	} // end if we got a valid Playlist object
            	// The progress indicator is hidden even when no playlist was found.
            	activity.hideProgressIndicator();
            } else if ("com.CYNEREN.OUMKALTHOUM.Audio121130.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // doesn't need to do anything
            } else if ("com.CYNEREN.OUMKALTHOUM.Audio121130.PlaylistManager.broadcast.ERROR".equals(action)) {
                final String message = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS");
                if (message != null) {
                    // A status name that matches no constant makes valueOf throw. Only
                    // ERROR_EXPANDING changes the UI.
                    PlaylistStatus status = PlaylistStatus.valueOf(message);
                    switch (status) {
                        case ERROR_EXPANDING:
                        	activity.hideProgressIndicator();
                         break;
                        default:
                         break;
                    }
                }
            }
        } // end onReceive(Context, Intent)

    } // end class Audio121130$PlaylistManagerReceiver
