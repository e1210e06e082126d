/*
 * Connects the Audio121110 screen to the player service. On connect it stores the service,
 * refreshes the seek bar, and restores the paused-state controls. It then reconciles the screen's
 * playlist with the one the service holds. On disconnect it only clears the connected flag and
 * keeps the service reference.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection6 implements ServiceConnection {
    final Audio121110 audio;

    AudioServiceConnection6(Audio121110 audio) {
        this.audio = audio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder is cast to ServiceBinder, so the bound service must return that binder type
        // or this throws ClassCastException.
        this.audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.audio.serviceConnected = true;
        this.audio.updateSeekBar();
        // For a paused service, showPlaying is called with false and progress updates start, so
        // the bar shows the held position without pressing play.
        if (this.audio.audioService.getState() == PlayerState.Paused) {
            Audio121110.showPlaying(this.audio, false);
            Audio121110.startProgressUpdates(this.audio);
        }
        if (this.audio.playlist != null && this.audio.audioService != null) {
            Playlist svcPlaylist = this.audio.audioService.getPlaylist();
            // An absent or empty service playlist is replaced by the screen's own playlist, with
            // autoplay turned off so that handing it over does not start playback.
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
            // A pending reload is done only here, once the service is known, and the flag is then
            // cleared so it runs once.
            if (this.audio.needsReload) {
                Audio121110.refreshList(this.audio, this.audio.getListView());
                Audio121110.clearNeedsReload(this.audio);
            }
        }
        // The seek bar is updated a second time because the playlist sync above may have changed
        // what the service reports.
        this.audio.updateSeekBar();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        this.audio.serviceConnected = false;
    }
}
