/*
 * Connects the activity to the playback service. On connect it stores the service, marks it bound
 * and reconciles the two playlists. On disconnect it only clears the bound flag. An empty or
 * missing service playlist receives the activity's playlist. A matching one replaces the
 * activity's copy, so both sides share one object. A differing one is left untouched.
 */
package com.CYNEREN.OUMKALTHOUM;

final class AudioServiceConnection5 implements android.content.ServiceConnection {
    final Audio121195 player;

    AudioServiceConnection5(Audio121195 player) {
        this.player = player;
    }

    @Override
    public final void onServiceConnected(android.content.ComponentName name, android.os.IBinder service) {
        // The binder is cast straight to ServiceBinder, so any other binder type throws
        // ClassCastException here.
        player.audioService = (AudioService) ((ServiceBinder) service).getService();
        player.serviceBound = true;
        player.updateSeekBar();

        // When the service is already paused, the buttons are updated with false and media
        // controls are started, so the screen matches the existing playback.
        if (player.audioService.getState() == PlayerState.Paused) {
            Audio121195.updatePlayPauseButtonsFor(player, false);
            Audio121195.startMediaControls(player);
        }

        if (player.playlist != null && player.audioService != null) {
            Playlist servicePlaylist = player.audioService.getPlaylist();
            // A missing or empty service playlist is filled from this player's playlist.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                player.audioService.setPlaylist(player.playlist);
                player.audioService.refresh();
                player.audioService.setAutoPlay(false);
            } else if (player.playlist.isSamePlaylist(servicePlaylist)) {
                // Adopting the service's instance lets the activity, adapter and service see the
                // same playlist object.
                player.playlist = servicePlaylist;
                player.audioService.refresh();
                player.audioService.setAutoPlay(false);
                PlaylistAdapter adapter = (PlaylistAdapter) player.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            if (player.needsListRefresh) {
                Audio121195.refreshListFor(player, player.getListView());
            }
        }
        // The seek bar is updated again because the playlist the service uses may have just
        // changed.
        player.updateSeekBar();
    }

    @Override
    public final void onServiceDisconnected(android.content.ComponentName name) {
        // Only the flag is cleared here; audioService keeps its last reference.
        player.serviceBound = false;
    }
}
