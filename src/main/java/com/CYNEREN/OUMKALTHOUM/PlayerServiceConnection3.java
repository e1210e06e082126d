/*
 * Attaches Audio121180 to the playback service and reconciles playlists once it is connected. It
 * stores the service, refreshes the seek bar, and for a paused service sets the non-playing state
 * and starts the progress timer. It then either adopts the service's playlist when it is the same
 * one, or installs the activity's playlist in the service; both paths refresh the service and turn
 * autoplay off.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection3
implements ServiceConnection {

    final Audio121180 player;

    PlayerServiceConnection3(Audio121180 player) {
        this.player = player;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        player.audioService = (AudioService)((ServiceBinder)iBinder).getService();
        player.serviceBound = true;
        player.updateSeekBar();
        if (player.audioService.getState() == PlayerState.Paused) {
            Audio121180.setPlaying(player, false);
            Audio121180.startProgressTimer(player);
        }
        if (player.playlist != null && player.audioService != null) {
            Playlist p = player.audioService.getPlaylist();
            if (p != null && p.size() != 0) {
                // If the service holds a different non-empty playlist, it is left in place and the
                // activity keeps its own.
                if (player.playlist.isSamePlaylist(p)) {
                    player.playlist = p;
                    player.audioService.refresh();
                    player.audioService.setAutoPlay(false);
                                        PlaylistAdapter ap = (PlaylistAdapter)player.getListAdapter();
                    if (ap != null) {
                        ap.setPlaylist(p);
                    }
                }
            } else {
                player.audioService.setPlaylist(player.playlist);
                player.audioService.refresh();
                player.audioService.setAutoPlay(false);
            }
            // The first track is played, and the flag cleared, only after the service holds the
            // final playlist.
            if (player.refreshPending) {
                Audio121180.playFirstTrack(player);
                Audio121180.clearRefreshPending(player);
            }
        }
        player.updateSeekBar();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // Only the flag is reset; audioService keeps its last reference.
        player.serviceBound = false;
    }
}
