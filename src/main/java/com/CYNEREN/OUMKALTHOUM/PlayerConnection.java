package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to AudioService. On connect it copies the service's state into the UI and
 * reconciles the activity's playlist with the service's.
 */
final class PlayerConnection implements android.content.ServiceConnection {

    PlayerConnection(Audio121177 audio121177) { player = audio121177; }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder wrapping an AudioService; any other binder throws
        // ClassCastException here.
        player.audioService = (AudioService) ((ServiceBinder) service).getService();
        player.serviceBound = true;
        player.updateSeekBar();

        // Sync UI with current service state
        Audio121177.refreshPlaybackState();

        if (player.audioService.getState() == PlayerState.Paused) {
            Audio121177.handlePausedState(player);
        }

        // Sync playlist with service
        if (player.playlist != null && player.audioService != null) {
            Playlist servicePlaylist = player.audioService.getPlaylist();
            // Three outcomes. A null or empty service playlist gets ours pushed in. Equal content
            // adopts the service's instance. Differing content leaves both playlists untouched.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                // Service has empty playlist — push ours
                player.audioService.setPlaylist(player.playlist);
                player.audioService.applyPlaylist();
                player.audioService.setRepeatMode(
                        Audio121177.getSavedRepeatMode());
            } else if (player.playlist.hasSameContent(servicePlaylist)) {
                // Service has same content — adopt its playback state
                player.playlist = servicePlaylist;
                player.audioService.applyPlaylist();
                player.audioService.setRepeatMode(
                        Audio121177.getSavedRepeatMode());

                Audio121177.getSavedRepeatMode();

                PlaylistAdapter adapter = (PlaylistAdapter) player.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }

            Audio121177.getSavedRepeatMode();

            // Playback and repeat controls are restored only when a reload is pending.
            if (player.pendingReload) {
                Audio121177.restorePlaybackUi(player);
                Audio121177.restoreRepeatUi(player);
            }
        }

        Audio121177.finishServiceSetup(player);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioService keeps its last reference.
        player.serviceBound = false;
    }

    final Audio121177 player;
}
