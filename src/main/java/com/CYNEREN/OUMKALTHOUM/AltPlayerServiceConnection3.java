/*
 * Connects Audio121183 to the player service. On connect it stores the service, marks it bound,
 * syncs the seek bar and pause controls, and reconciles playlists so the activity and the service
 * work on one. On disconnect only the bound flag is cleared, and the service reference is kept.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltPlayerServiceConnection3 implements ServiceConnection {
    final Audio121183 player;

    AltPlayerServiceConnection3(Audio121183 audio) {
        this.player = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder is expected to be a ServiceBinder; any other binder fails this cast.
        this.player.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.player.serviceBound = true;
        this.player.updateSeekBar();

        if (this.player.audioService.getState() == PlayerState.Paused) {
            this.player.updatePlayPauseButtons(false);
            this.player.progressTimer.start();
        }

        if (this.player.playlist != null && this.player.audioService != null) {
            Playlist servicePlaylist = this.player.audioService.getPlaylist();
            // A non-empty service copy of this playlist wins: the activity adopts it and the
            // adapter is pointed at it.
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                // A non-empty service playlist that is not the same playlist is left alone, and
                // the activity keeps its own without pushing it to the service.
                if (this.player.playlist.isSamePlaylist(servicePlaylist)) {
                    this.player.playlist = servicePlaylist;
                    this.player.audioService.refresh();
                    this.player.audioService.setAutoPlay(false);

                    PlaylistAdapter adapter = (PlaylistAdapter) this.player.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                // A missing or empty service playlist is replaced by the activity's own; autoplay
                // is turned off whichever branch runs.
                this.player.audioService.setPlaylist(this.player.playlist);
                this.player.audioService.refresh();
                this.player.audioService.setAutoPlay(false);
            }


            // Runs after the reconcile, so the view is built from the playlist the activity now
            // holds.
            if (this.player.needsPlaylistLoad) {
                this.player.updatePlaylistView(this.player.getListView());
            }
        }

        // Repeated because the first call ran before the playlist could be swapped.
        this.player.updateSeekBar();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.player.serviceBound = false;
    }
}
