/*
 * Connects the audio service to Audio121162. On connect it stores the service, sets
 * serviceConnected and refreshes the seek bar. It also starts the time-label blinking if playback
 * is paused. It then reconciles playlists, plays track 0 if a restore is pending, and updates the
 * mode indicators.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection11 implements ServiceConnection {
    final Audio121162 player;

    PlayerServiceConnection11(Audio121162 audio121162) {
        this.player = audio121162;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder binder) {
        this.player.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.player.serviceConnected = true;
        // The seek bar is refreshed only after audioService is assigned, because the refresh reads
        // the service's position.
        this.player.refreshSeekBar();
        if (this.player.audioService.getState() == PlayerState.Paused) {
            this.player.startBlinking();
        }
        if (this.player.playlist != null && this.player.audioService != null) {
            Playlist managerFromService = this.player.audioService.getPlaylist();
            // A missing or empty service playlist takes this screen's playlist. One that matches
            // by isSamePlaylist replaces the local copy. A different non-empty playlist changes neither
            // side.
            if (managerFromService == null || managerFromService.size() == 0) {
                this.player.audioService.setPlaylist(this.player.playlist);
                this.player.audioService.refresh();
                this.player.audioService.setAutoPlay(false);
            } else if (this.player.playlist.isSamePlaylist(managerFromService)) {
                // After this the screen and the service share one Playlist object. The adapter is
                // switched to it too, so the list shows the same instance.
                this.player.playlist = managerFromService;
                this.player.audioService.refresh();
                this.player.audioService.setAutoPlay(false);
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.player.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(managerFromService);
                }
            }
            // A pending restore plays the first track, and the flag is then cleared so a later
            // reconnect does not replay it. This step runs only when the screen has a playlist.
            if (this.player.pendingRestore) {
                this.player.playTrack(0);
                this.player.pendingRestore = false;
            }
        }
        // Mode indicators are updated on every connect, even when there is no playlist.
        this.player.updateModeIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Only the flag is cleared. audioService keeps its old reference, so callers must check
        // serviceConnected.
        this.player.serviceConnected = false;
    }
}
