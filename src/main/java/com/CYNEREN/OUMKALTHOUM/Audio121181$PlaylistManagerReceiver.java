/*
 * Reacts to Audio121181_PlaylistManager broadcasts about loading, expanding, saving and errors for
 * this screen's playlist. On a load or an expand, the playlist is fetched through the manager's
 * static getPlaylist and given the repeat and shuffle modes from preferences. It then goes to the
 * service through syncServicePlaylist, and the list and mode icons are redrawn. A load that does
 * not succeed falls back to expandPlaylist, whose result returns here as PLAYLIST_EXPANDED. An
 * expand ends by hiding the refresh spinner, and so does an ERROR with status ERROR_EXPANDING.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121181$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio121181 activity;
    
    public Audio121181$PlaylistManagerReceiver(Audio121181 parentActivity) {
        activity = parentActivity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        if ("com.CYNEREN.OUMKALTHOUM.Audio121181.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            boolean wasPlaying;
            
            // wasPlaying is true when the service has no playlist yet or holds one that
            // isSamePlaylist matches to the old activity playlist. It has to be computed before
            // activity.playlist is replaced below.
            if (activity.audioService != null) {
                wasPlaying = activity.audioService.getPlaylist() == null || 
                             activity.audioService.getPlaylist().isSamePlaylist(activity.playlist);
            }
            else {
                wasPlaying = false;
            }
            
            // The modes come from preferences, so the loaded playlist takes the user's current
            // choice.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getShuffleMode();
            Playlist playlist = Audio121181_PlaylistManager.getPlaylist();
            
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                // syncServicePlaylist runs after activity.playlist has been replaced, so inside it
                // the new playlist and activity.playlist are the same object.
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshListAdapter(activity.getListView());
                activity.updateShuffleIcon(activity.getShuffleMode());
                activity.updateRepeatIcon(activity.getRepeatMode());
                // Saves straight after loading; the expand branch does not call this, as
                // expandPlaylist already asks the manager to save after expanding.
                activity.savePlaylist();
                
                if (wasPlaying) {
                    // When wasPlaying is true, the service is pointed at the new playlist even if
                    // syncServicePlaylist returned early without setting it.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                
                // Runs after the service has the playlist, since updateSeekBar enables the bar
                // only when isPlayingPlaylist.
                activity.updateSeekBar();
                
                // Starts the blink only when the service exists, holds this playlist and is
                // paused.
                if (!((activity.audioService == null || !activity.isPlayingPlaylist()) || 
                      activity.audioService.getState() != PlayerState.Paused)) {
                    if (activity.progressTicker != null) {
                        activity.progressTicker.start();
                    }
                }
            }
        }
        else if ("com.CYNEREN.OUMKALTHOUM.Audio121181.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Falls back to building the playlist through expandPlaylist, whose result comes back
            // as PLAYLIST_EXPANDED or ERROR.
            activity.expandPlaylist();
        }
        else if ("com.CYNEREN.OUMKALTHOUM.Audio121181.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean wasPlaying;
            
            if (activity.audioService != null) {
                wasPlaying = activity.audioService.getPlaylist() == null || 
                             activity.audioService.getPlaylist().isSamePlaylist(activity.playlist);
            }
            else {
                wasPlaying = false;
            }
            
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getShuffleMode();
            Playlist playlist = Audio121181_PlaylistManager.getPlaylist();
            
            // Unlike a load, a null playlist here still reaches hideRefreshSpinner below, and
            // neither the seek bar nor the blink is touched.
            if (playlist != null) {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playOrder);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshListAdapter(activity.getListView());
                activity.updateShuffleIcon(activity.getShuffleMode());
                activity.updateRepeatIcon(activity.getRepeatMode());
                
                if (wasPlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            
            activity.hideRefreshSpinner();
        }
        else if ("com.CYNEREN.OUMKALTHOUM.Audio121181.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        }
        else if ("com.CYNEREN.OUMKALTHOUM.Audio121181.PlaylistManager.broadcast.ERROR".equals(action)) {
            // Without a status extra the error is ignored; valueOf throws for a name that is not a
            // PlaylistStatus constant.
            String status = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS");
            
            if (status != null) {
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                
                switch (playlistStatus) {
                // Only an expand error is acted on, ending the spinner that expandPlaylist showed.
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
