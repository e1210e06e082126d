package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * On bind, stores the service, refreshes the UI, and reconciles the screen's playlist with the
 * service's.
 */
final class PlaybackServiceConnection12 implements ServiceConnection {
    final Audio121160 owner;

    PlaybackServiceConnection12(Audio121160 audio) {
        this.owner = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        this.owner.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        this.owner.serviceConnected = true;
        this.owner.refreshPlaybackUi();
        Audio121160.refreshSeekBar();
        // A service that is paused when the screen binds is resumed right away.
        if (this.owner.audioService.getPlayerState() == PlayerState.Paused) {
            Audio121160.resumePlayback(this.owner);
        }
        if (!(this.owner.playlist == null || this.owner.audioService == null)) {
            Playlist playlist = this.owner.audioService.getPlaylist();
            // A missing or empty service playlist is filled from this screen's playlist.
            if (playlist == null || playlist.getSize() == 0) {
                this.owner.audioService.setPlaylist(this.owner.playlist);
                this.owner.audioService.reload();
                this.owner.audioService.setPlayOrder(Audio121160.getPlayOrder());
            } else if (this.owner.playlist.isDifferent(playlist)) {
                this.owner.playlist = playlist;
                this.owner.audioService.reload();
                this.owner.audioService.setPlayOrder(Audio121160.getPlayOrder());
                Audio121160.getPlayOrder();
                PlaylistAdapter adapter = (PlaylistAdapter) this.owner.getListAdapter();
                if (adapter != null) {
                    adapter.updatePlaylist(playlist);
                }
            }
            Audio121160.getPlayOrder();
            // Shuffle and repeat modes are restored only when needsPlaylistReload is set.
            if (this.owner.needsPlaylistReload) {
                Audio121160.restoreShuffleMode(this.owner);
                Audio121160.restoreRepeatMode(this.owner);
            }
        }
        Audio121160.onServiceReady(this.owner);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // Only the flag is cleared; audioService keeps its last reference.
        this.owner.serviceConnected = false;
    }
}
