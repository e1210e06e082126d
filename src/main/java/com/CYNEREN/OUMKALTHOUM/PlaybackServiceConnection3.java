/*
 * Handles the playback-service binding. On connect it stores the service, refreshes the UI and
 * restores a paused state. It then reconciles the activity's playlist with the one the service
 * holds, applies any pending sync, and ends with finishServiceConnect. On disconnect only the
 * bound flag is cleared.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection3 implements ServiceConnection {
    final Audio121189 audio;

    PlaybackServiceConnection3(Audio121189 audio) {
        this.audio = audio;
    }

    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder whose service is an AudioService, or the casts throw
        // ClassCastException.
        audio.audioService = (AudioService)((ServiceBinder)service).getService();
        audio.serviceBound = true;
        audio.refreshPlaybackUi();
        com.CYNEREN.OUMKALTHOUM.Audio121189.syncPlaybackState();
        // The paused state is restored before the playlist is reconciled.
        if (audio.audioService.getState() == PlayerState.Paused) {
            com.CYNEREN.OUMKALTHOUM.Audio121189.restorePausedState(audio);
        }

        if (audio.playlist != null && audio.audioService != null) {
            Playlist currentPlaylist = audio.audioService.getPlaylist();

            // An absent or empty service playlist is replaced by the activity's, reloaded and set
            // to the current index.
            if (currentPlaylist == null || currentPlaylist.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.reload();
                audio.audioService.setCurrentIndex(com.CYNEREN.OUMKALTHOUM.Audio121189.getCurrentIndex());
            } else if (audio.playlist.matchesPlaylist(currentPlaylist)) {
                audio.playlist = currentPlaylist;
                audio.audioService.reload();
                audio.audioService.setCurrentIndex(com.CYNEREN.OUMKALTHOUM.Audio121189.getCurrentIndex());
                com.CYNEREN.OUMKALTHOUM.Audio121189.getCurrentIndex();
                PlaylistAdapter listAdapter = (PlaylistAdapter) audio.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(currentPlaylist);
                }
            }

            com.CYNEREN.OUMKALTHOUM.Audio121189.getCurrentIndex();

            // The pending sync is applied only after reconciliation, then the list view is
            // refreshed.
            if (audio.pendingPlaylistSync) {
                com.CYNEREN.OUMKALTHOUM.Audio121189.applyPendingPlaylist(audio);
                com.CYNEREN.OUMKALTHOUM.Audio121189.refreshPlaylistView(audio);
            }
        }

        // Runs on every connect, even when there is no playlist to reconcile.
        com.CYNEREN.OUMKALTHOUM.Audio121189.finishServiceConnect(audio);
    }

    public final void onServiceDisconnected(ComponentName name) {
        // audioService keeps its old reference; only serviceBound reports the loss.
        audio.serviceBound = false;
    }
}
