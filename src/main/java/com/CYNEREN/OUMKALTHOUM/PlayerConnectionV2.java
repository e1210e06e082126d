package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to AudioService. On connect it copies the service's state into the UI and
 * reconciles the activity's playlist with the service's.
 */
final class PlayerConnectionV2 implements android.content.ServiceConnection {

    PlayerConnectionV2(Audio121178 audio121178) { player = audio121178; }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder wrapping an AudioService; any other binder throws
        // ClassCastException here.
        player.audioService = (AudioService) ((ServiceBinder) service).getService();
        player.serviceBound = true;
        player.updateSeekBar();

        // Sync UI with current service state
        if (player.audioService.getState() == PlayerState.Paused) {
            player.updatePlayPauseButtons(false);
            player.progressAnimator.start();
        }

        // Sync playlist with service
        if (player.playlist != null && player.audioService != null) {
            Playlist servicePlaylist = player.audioService.getPlaylist();
            // Three outcomes. A null or empty service playlist gets ours pushed in. The same list
            // adopts the service's instance. Another list leaves both playlists untouched.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                // Service has empty playlist — push ours
                player.audioService.setPlaylist(player.playlist);
                player.audioService.refresh();
                player.audioService.setRepeatMode(player.getRepeatMode());
            } else if (player.playlist.isSamePlaylist(servicePlaylist)) {
                // Service has the same list — adopt its playback state
                player.playlist = servicePlaylist;
                player.audioService.refresh();
                player.audioService.setRepeatMode(player.getRepeatMode());

                PlaylistAdapter adapter = (PlaylistAdapter) player.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }

            // The list is rebound (which may start track 0) only when a reload is pending.
            if (player.pendingReload) {
                player.bindListAdapter(player.getListView());
                player.pendingReload = false;
            }
        }

        player.updateShuffleIndicator(player.getShuffleMode());
        player.updateRepeatIndicator(player.getRepeatMode());
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioService keeps its last reference.
        player.serviceBound = false;
    }

    final Audio121178 player;
}
