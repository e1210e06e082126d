/*
 * Wires the activity to the playback service once it is bound. It stores the service, updates the
 * seek bar, reconciles the activity's playlist with the service's and refreshes the mode
 * indicators. Disconnection only clears serviceBound and leaves audioService set.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection8 implements ServiceConnection {
    final Audio121144 activity;

    PlayerServiceConnection8(Audio121144 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The binder must be a ServiceBinder whose getService() yields an AudioService; anything else
        // throws ClassCastException.
        this.activity.audioService = (AudioService)((ServiceBinder)iBinder).getService();
        this.activity.serviceBound = true;
        this.activity.updateSeekBar();
        // progressIndicator is started here only when the service reports the Paused state.
        if (this.activity.audioService.getState() == PlayerState.Paused) {
            this.activity.progressIndicator.start();
        }
        // audioService was just assigned and already dereferenced above, so in practice this block
        // depends only on the activity having a playlist.
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist playlist = this.activity.audioService.getPlaylist();
            // A non-empty service playlist accepted by isSamePlaylist replaces the activity's, so both share
            // one instance. If isSamePlaylist returns false, neither side changes.
            if (playlist != null && playlist.size() != 0) {
                if (this.activity.playlist.isSamePlaylist(playlist)) {
                    this.activity.playlist = playlist;
                    this.activity.audioService.refresh();
                    this.activity.audioService.setAutoPlay(false);
                    PlaylistAdapter adapter = (PlaylistAdapter)this.activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(playlist);
                    }
                }
            } else {
                // Here the service has no playlist or an empty one, so it adopts the activity's.
                // As in the other branch, refresh() is followed by setAutoPlay(false).
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.refresh();
                this.activity.audioService.setAutoPlay(false);
            }
            // A pending auto play starts track 0 only after the playlists are reconciled. The flag
            // is then cleared so a later reconnect does not start it again.
            if (this.activity.autoPlayPending) {
                this.activity.playTrack(0);
                this.activity.autoPlayPending = false;
            }
        }
        // Runs even when the activity has no playlist, so the indicators reflect the service on
        // every connect.
        this.activity.updateModeIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.activity.serviceBound = false;
    }
}
