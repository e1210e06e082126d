package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Keeps a reference to the player service and reconciles its playlist with this activity's one.
 */
final class PlayerServiceConnection2 implements ServiceConnection {
    final Audio121179 audio;

    PlayerServiceConnection2(Audio121179 audio) {
        this.audio = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The binder must be a ServiceBinder; any other type fails this cast.
        this.audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.audio.serviceConnected = true;
        this.audio.updateSeekBar();
        // A service that was already paused before binding gets the paused controls and the time
        // blink at once.
        if (this.audio.audioService.getState() == PlayerState.Paused) {
            this.audio.updatePlayPauseButtons(false);
            this.audio.progressTimer.start();
        }
        if (!(this.audio.playlist == null || this.audio.audioService == null)) {
            Playlist remotePlaylist = this.audio.audioService.getPlaylist();
            // An absent or empty service queue is given this playlist; auto play is switched off.
            if (remotePlaylist == null || remotePlaylist.size() == 0) {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.refresh();
                this.audio.audioService.setAutoPlay(false);
            } else if (this.audio.playlist.isSamePlaylist(remotePlaylist)) {
                this.audio.playlist = remotePlaylist;
                this.audio.audioService.refresh();
                this.audio.audioService.setAutoPlay(false);
                                PlaylistAdapter adapter = (PlaylistAdapter) this.audio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(remotePlaylist);
                }
            }
                        // autoStartPending is used once: the list is restored (which may start track 0), then the
            // flag is cleared.
            if (this.audio.autoStartPending) {
                this.audio.restoreListState(this.audio.getListView());
                this.audio.autoStartPending = false;
            }
        }
        this.audio.updateSeekBar();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // Only the flag is reset; audioService keeps its last reference.
        this.audio.serviceConnected = false;
    }
}
