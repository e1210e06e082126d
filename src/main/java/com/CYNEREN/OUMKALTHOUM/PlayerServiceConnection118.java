/*
 * Connects the Audio121118 screen to the player service. On connect it stores the service,
 * refreshes the seek bar, and restores the paused-state buttons. It then reconciles the screen's
 * playlist with the one the service holds. On disconnect it only clears the bound flag and keeps
 * the service reference.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection118 implements ServiceConnection {
    final Audio121118 audio;

    PlayerServiceConnection118(Audio121118 audio) {
        this.audio = audio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast requires the service to return a ServiceBinder. Any other binder throws
        // ClassCastException here.
        this.audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.audio.serviceBound = true;
        this.audio.updateSeekBar();
        // For a paused service, showPlayingButtons is called with false and the progress ticker
        // starts, so the bar shows the held position.
        if (this.audio.audioService.getState() == PlayerState.Paused) {
            Audio121118.showPlayingButtons(this.audio, false);
            Audio121118.startProgressTicker(this.audio);
        }
        if (this.audio.playlist != null && this.audio.audioService != null) {
            Playlist svcPlaylist = this.audio.audioService.getPlaylist();
            // An absent or empty service playlist receives the screen's playlist, with autoplay
            // turned off so the handover does not start playback.
            if (svcPlaylist == null || svcPlaylist.size() == 0) {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.refresh();
                this.audio.audioService.setAutoPlay(false);
            } else if (this.audio.playlist.isSamePlaylist(svcPlaylist)) {
                this.audio.playlist = svcPlaylist;
                this.audio.audioService.refresh();
                this.audio.audioService.setAutoPlay(false);
                PlaylistAdapter adapter = (PlaylistAdapter) this.audio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(svcPlaylist);
                }
            }
            // The adapter is rebound only now that the service is known. The flag is cleared so
            // this happens once per pending restore.
            if (this.audio.needsSelectionRestore) {
                Audio121118.bindListAdapterFor(this.audio, this.audio.getListView());
                this.audio.needsSelectionRestore = false;
            }
        }
        // The seek bar is refreshed again because the playlist sync may have changed what the
        // service reports.
        this.audio.updateSeekBar();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        this.audio.serviceBound = false;
    }
}
