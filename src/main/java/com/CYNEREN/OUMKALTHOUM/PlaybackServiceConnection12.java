/*
 * On binding, stores the AudioService on the Audio121160 screen, refreshes the seek bar, and
 * reconciles the screen's playlist with the service's before updating the mode indicators.
 * Disconnect only clears serviceConnected. The audioService field keeps its last value.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection12 implements ServiceConnection {
    final Audio121160 owner;

    PlaybackServiceConnection12(Audio121160 audio) {
        this.owner = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.owner.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        this.owner.serviceConnected = true;
        this.owner.refreshSeekBar();
        // A service that is paused when the screen binds starts the time blink, as a Paused
        // broadcast does.
        if (this.owner.audioService.getState() == PlayerState.Paused) {
            this.owner.startProgressTicker();
        }
        if (!(this.owner.playlist == null || this.owner.audioService == null)) {
            Playlist playlist = this.owner.audioService.getPlaylist();
            // A service with no playlist, or an empty one, adopts the screen's playlist with
            // auto-play turned off.
            if (playlist == null || playlist.size() == 0) {
                this.owner.audioService.setPlaylist(this.owner.playlist);
                this.owner.audioService.refresh();
                this.owner.audioService.setAutoPlay(false);
            } else if (this.owner.playlist.isSamePlaylist(playlist)) {
                this.owner.playlist = playlist;
                this.owner.audioService.refresh();
                this.owner.audioService.setAutoPlay(false);
                PlaylistAdapter adapter = (PlaylistAdapter) this.owner.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // A pending reload plays track 0 and is then cleared, so it runs once per request,
            // whichever playlist branch was taken.
            if (this.owner.needsPlaylistReload) {
                this.owner.playTrack(0);
                this.owner.needsPlaylistReload = false;
            }
        }
        this.owner.updateModeIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.owner.serviceConnected = false;
    }
}
