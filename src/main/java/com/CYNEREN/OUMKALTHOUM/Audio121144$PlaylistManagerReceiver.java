/*
 * Reacts to the playlist manager service's broadcasts for the Audio121144 activity. On LOADED and
 * EXPANDED it takes the manager's current playlist and reapplies the stored repeat and shuffle
 * modes. It then carries the service's track over with syncServicePlaylist, rebinds the list and
 * redraws the mode indicators. LOADED also asks for a save and refreshes the seek bar. NOT_LOADED
 * falls back to expanding the playlist from resources, and that request's EXPANDED reply comes
 * back to this same receiver. EXPANDED and an ERROR_EXPANDING error both hide the refresh spinner
 * that expandPlaylist shows.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121144$PlaylistManagerReceiver extends BroadcastReceiver {
    
    final Audio121144 activity;
    
    public Audio121144$PlaylistManagerReceiver(Audio121144 activity) {
        this.activity = activity;
    }        
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action;
        String playlistStatus;
        PlaylistStatus status;
        boolean updateService;
        RepeatMode repeat;
        PlayOrder pOrder;
        Playlist playlist2;

        action = intent.getAction();
        // updateService is worked out before activity.playlist is replaced below, so it compares
        // the service with the playlist shown until now. It is true only when the service is bound
        // and holds either no playlist or one matching that playlist.
        if ("com.CYNEREN.OUMKALTHOUM.Audio121144.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Update the service only if it has no playlist or is playing this one
            updateService = !((activity.audioService == null) ||
                    ((activity.audioService.getPlaylist() != null) &&
                            !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
            // The modes come from the activity's stored preferences, so a playlist read back from
            // the file takes the user's current repeat and shuffle choices, whatever it was saved
            // with.
            repeat = activity.getRepeatMode();
            pOrder = activity.getShuffleMode();

            // A null current playlist leaves the screen untouched, and no fallback is tried.
            playlist2 = Audio121144_PlaylistManager.getCurrentPlaylist();
            if (playlist2 != null) {
                activity.playlist = playlist2;

                activity.playlist.setRepeatMode(repeat);
                activity.playlist.setPlayOrder(pOrder);

                // Sync playlist to service playlist
                activity.syncServicePlaylist(activity.playlist);

                // Populate list
                activity.bindPlaylistToList(activity.getListView());
                activity.updateModeIndicators();
               
                // After a load, the reconfigured playlist is handed back to the manager to be
                // written to storage.
                activity.savePlaylist();
                
                // updateService can only be true when audioService was non-null, so it is safe to
                // dereference here.
                if (updateService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                
                // Run a progress cycle
                activity.updateSeekBar();
                
                // Handle the case where the play/pause state may be out of date
                if ((activity.audioService != null) && activity.isPlayingThisPlaylist()
                        && (activity.audioService.getState() == PlayerState.Paused)) {
                    // The progress indicator is started if the service is paused on this playlist.
                    if (activity.progressIndicator != null) {
                        // A service already paused on this playlist gets its progress indicator
                        // started again; without this, the rebuilt screen would not reflect the
                        // paused state.
                        activity.progressIndicator.start();
                    }
                }
            }
        } else if ("com.CYNEREN.OUMKALTHOUM.Audio121144.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // When no saved file is accepted, a fresh expansion is requested, and its result
            // arrives here as PLAYLIST_EXPANDED.
            activity.expandPlaylist();
        } else if ("com.CYNEREN.OUMKALTHOUM.Audio121144.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Update the service only if it has no playlist or is playing this one
            updateService = !((activity.audioService == null) ||
                    ((activity.audioService.getPlaylist() != null) &&
                            !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)));
            repeat = activity.getRepeatMode();
            pOrder = activity.getShuffleMode();

            playlist2 = Audio121144_PlaylistManager.getCurrentPlaylist();
            if (playlist2 != null) {
                activity.playlist = playlist2;

                activity.playlist.setRepeatMode(repeat);
                activity.playlist.setPlayOrder(pOrder);

                // Sync playlist to service playlist
                activity.syncServicePlaylist(activity.playlist);

                // Populate list
                activity.bindPlaylistToList(activity.getListView());
                activity.updateModeIndicators();

                if (updateService) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // The spinner is hidden even when no playlist came back, so the refresh action shows
            // normally again.
            activity.hideRefreshProgress();
        } else if ("com.CYNEREN.OUMKALTHOUM.Audio121144.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.CYNEREN.OUMKALTHOUM.Audio121144.PlaylistManager.broadcast.ERROR".equals(action)) {
            playlistStatus = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS");
            if (playlistStatus != null) {
                // The STATUS extra must be a PlaylistStatus name. Only ERROR_EXPANDING is handled;
                // every other status falls through with no effect.
                status = PlaylistStatus.valueOf(playlistStatus);

                switch (status) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                }
            }
        }
    }
}
