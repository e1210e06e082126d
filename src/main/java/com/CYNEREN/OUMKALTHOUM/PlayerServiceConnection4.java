package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Stores the bound audio service and brings its playlist in line with the activity's.
 */
final class PlayerServiceConnection4 implements ServiceConnection {
    final Audio121182 player;

    PlayerServiceConnection4(Audio121182 audio) {
        this.player = audio;
    }

    /**
     * The binder must be a ServiceBinder, or the cast throws.
     */
    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.player.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.player.serviceBound = true;
        this.player.updateSeekBar();

        // The time view starts blinking here only for a paused service.
        if (this.player.audioService.getState() == PlayerState.Paused) {
            Audio121182.startProgressBlink(this.player);
        }

        if (this.player.playlist != null && this.player.audioService != null) {
            Playlist servicePlaylist = this.player.audioService.getPlaylist();
            // A non-empty service copy of this playlist wins: the activity adopts it and the
            // adapter is pointed at it.
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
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
                // When the service playlist is missing or empty, the activity's playlist is pushed
                // to the service instead.
                this.player.audioService.setPlaylist(this.player.playlist);
                this.player.audioService.refresh();
                this.player.audioService.setAutoPlay(false);
            }


            // The first track is played and the flag cleared only when needsListRefresh is set.
            if (this.player.needsListRefresh) {
                Audio121182.playFirstTrack(this.player);
                Audio121182.clearNeedsListRefresh(this.player);
            }
        }

        this.player.updateSeekBar();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the bound flag is cleared, and audioService keeps its last reference.
        this.player.serviceBound = false;
    }
}
