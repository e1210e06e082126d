/*
 * Runs when Audio121197 binds to the audio service. It stores the service and refreshes the seek
 * bar, and if playback is paused it shows the play button state and starts the position ticker. It
 * then reconciles playlists: an empty service list receives the player's list, and the same list
 * makes the player adopt the service's instance. A pending refresh repopulates the list view.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerConnection implements android.content.ServiceConnection {

    PlayerConnection(Audio121197 player) { this.player = player; }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        player.audioService = (AudioService) ((ServiceBinder) service).getService();
        player.isServiceBound = true;
        player.updateSeekBar();

        // Sync UI with current service state

        if (player.audioService.getState() == PlayerState.Paused) {
            player.updatePlayPauseButtons(false);
            player.startPositionTicker();
        }

        // Sync playlist with service
        if (player.playlist != null && player.audioService != null) {
            Playlist servicePlaylist = player.audioService.getPlaylist();
            // A non-empty service playlist that differs from the player's matches neither branch,
            // and both lists are left as they are.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                // Service has empty playlist — push ours
                player.audioService.setPlaylist(player.playlist);
                player.audioService.refresh();
                player.audioService.setAutoPlay(false);
            } else if (player.playlist.isSamePlaylist(servicePlaylist)) {
                // Service has same content — adopt its playback state
                player.playlist = servicePlaylist;
                player.audioService.refresh();
                player.audioService.setAutoPlay(false);

                // The adapter is repointed at the adopted instance; getListAdapter must return a
                // PlaylistAdapter here.
                PlaylistAdapter adapter = (PlaylistAdapter) player.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }


            if (player.needsPlaylistRefresh) {
                player.populateList(player.getListView());
            }
        }

        // The seek bar is updated again after the playlist may have been swapped.
        player.updateSeekBar();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioService keeps its last reference.
        player.isServiceBound = false;
    }

    final Audio121197 player;
}
