/*
 * Connects the player to the playback service and reconciles the two playlists. On connect it
 * stores the service, refreshes the seek bar and shows the paused state if the service is paused.
 * It then either adopts the service's playlist when it is the same one, or gives the activity's
 * playlist to the service. Disconnecting only clears serviceBound.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltPlayerServiceConnection2
implements ServiceConnection {

    final Audio121181 player;

    AltPlayerServiceConnection2(Audio121181 player) {
        this.player = player;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        player.audioService = (AudioService)((ServiceBinder)iBinder).getService();
        player.serviceBound = true;
        player.updateSeekBar();
        if (player.audioService.getState() == PlayerState.Paused) {
            player.updatePlayPauseButtons(false);
            // When the service is paused, the buttons are set with false and progressTicker
            // starts.
            player.progressTicker.start();
        }
        if (player.playlist != null && player.audioService != null) {
            Playlist playlist = player.audioService.getPlaylist();
            if (playlist != null && playlist.size() != 0) {
                if (player.playlist.isSamePlaylist(playlist)) {
                    // The service's instance replaces the activity's, and the adapter is pointed
                    // at it, so all three share one object.
                    player.playlist = playlist;
                    player.audioService.refresh();
                    player.audioService.setAutoPlay(false);
                    PlaylistAdapter playlistAdapter = (PlaylistAdapter)player.getListAdapter();
                    if (playlistAdapter != null) {
                        playlistAdapter.setPlaylist(playlist);
                    }
                }
            } else {
                // An empty or missing service playlist is replaced with the activity's one, with
                // autoplay off.
                player.audioService.setPlaylist(player.playlist);
                player.audioService.refresh();
                player.audioService.setAutoPlay(false);
            }
            if (player.pendingAutoPlay) {
                player.refreshListAdapter(player.getListView());
            }
        }
        // Called again so the seek bar reflects the playlist settled above.
        player.updateSeekBar();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        player.serviceBound = false;
    }
}
