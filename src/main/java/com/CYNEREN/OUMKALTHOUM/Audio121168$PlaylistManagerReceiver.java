/*
 * Handles playlist-manager broadcasts for the activity. A loaded or expanded playlist replaces the
 * activity's playlist, takes the saved shuffle and repeat modes, is passed to the player service
 * and rebound to the list. A failed load starts an expansion instead. Loaded playlists are saved
 * back; expansion and its errors hide the refresh spinner that expandPlaylist showed. The playlist
 * itself comes from Audio121168_PlaylistManager's static getter, not from the intent.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121168$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Audio121168 activity;

    public Audio121168$PlaylistManagerReceiver(Audio121168 audio)
    {
        this.activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Cleared when the service is missing or holds an unrelated playlist. The explicit
        // setPlaylist and refresh below then run only when the service has no playlist or holds
        // the same one.
        boolean updateService = true;
        String action = intent.getAction();
        if ("com.CYNEREN.OUMKALTHOUM.Audio121168.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            if ((this.activity.audioService == null)
                    || ((this.activity.audioService.getPlaylist() != null)
                    && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)))
                updateService = false;
            // The modes are read from preferences before the new playlist replaces the old one, so
            // the user's stored choices override whatever the file held.
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlayOrder playOrder = this.activity.getShuffleMode();
            Playlist loadedPlaylist = Audio121168_PlaylistManager.getPlaylist();
            if (loadedPlaylist != null)
            {
                this.activity.playlist = loadedPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlayOrder(playOrder);
                // updateServicePlaylist first maps the service's current track onto the new list;
                // bindListAdapter then shows the new list.
                this.activity.updateServicePlaylist(this.activity.playlist);
                this.activity.bindListAdapter(this.activity.getListView());
                this.activity.updateModeIndicators();
                this.activity.savePlaylist();
                if (updateService)
                {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
                this.activity.updateSeekBar();
                // updateSeekBar never starts blinking, so a paused service playing this playlist
                // gets its blinking time back here.
                if ((this.activity.audioService != null) && this.activity.isPlayingPlaylist()
                        && (this.activity.audioService.getState() == PlayerState.Paused))
                    this.activity.startBlinking();
            }
        }
        else if ("com.CYNEREN.OUMKALTHOUM.Audio121168.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // No saved playlist was available, so the activity expands one from its resources; the
            // branch below handles the result.
            this.activity.expandPlaylist();
        }
        else if ("com.CYNEREN.OUMKALTHOUM.Audio121168.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            // Same rules as the loaded branch, but with no save here, because expandPlaylist
            // already asks the manager to save after expanding.
            if ((this.activity.audioService == null)
                    || ((this.activity.audioService.getPlaylist() != null)
                    && !this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)))
                updateService = false;
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlayOrder playOrder = this.activity.getShuffleMode();
            Playlist expandedPlaylist = Audio121168_PlaylistManager.getPlaylist();
            if (expandedPlaylist != null)
            {
                this.activity.playlist = expandedPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlayOrder(playOrder);
                this.activity.updateServicePlaylist(this.activity.playlist);
                this.activity.bindListAdapter(this.activity.getListView());
                this.activity.updateModeIndicators();
                if (updateService)
                {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
            }
            // The spinner is hidden even when the manager returned no playlist.
            this.activity.hideProgressSpinner();
        }
        else if (!"com.CYNEREN.OUMKALTHOUM.Audio121168.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.CYNEREN.OUMKALTHOUM.Audio121168.PlaylistManager.broadcast.ERROR".equals(action))
        {
            // PLAYLIST_SAVED matches no branch, so only ERROR reaches here, and only
            // ERROR_EXPANDING hides the spinner. A status that is not a PlaylistStatus name makes
            // valueOf throw.
            String status = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS");
            if (status != null)
            {
                switch (PlaylistStatus.valueOf(status))
                {
                case ERROR_EXPANDING:
                    this.activity.hideProgressSpinner();
                    break;
                default:
                    break;
                }
            }
        }
    }
}
