package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection6 implements ServiceConnection {
    final Audio121117 audio;

    AudioServiceConnection6(Audio121117 audio) {
        this.audio = audio;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The service reference and bound flag are set first because every later step reads them.
        this.audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        this.audio.serviceBound = true;
        this.audio.updateSeekBar();
        Audio121117.syncPlaybackState();
        if (this.audio.audioService.getState() == PlayerState.Paused) {
            Audio121117.resumePlaybackState(this.audio);
        }
        if (this.audio.playlist != null && this.audio.audioService != null) {
            Playlist svcPlaylist = this.audio.audioService.getPlaylist();
            // A null or empty service playlist is replaced with this screen's playlist and
            // position.
            if (svcPlaylist == null || svcPlaylist.size() == 0) {
                this.audio.audioService.setPlaylist(this.audio.playlist);
                this.audio.audioService.refreshPlaylist();
                this.audio.audioService.setPlaylistPosition(Audio121117.currentPlaylistPosition());
            } else if (this.audio.playlist.matches(svcPlaylist)) {
                this.audio.playlist = svcPlaylist;
                this.audio.audioService.refreshPlaylist();
                this.audio.audioService.setPlaylistPosition(Audio121117.currentPlaylistPosition());
                Audio121117.currentPlaylistPosition();
                PlaylistAdapter adapter = (PlaylistAdapter) this.audio.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(svcPlaylist);
                }
            }
            Audio121117.currentPlaylistPosition();
            // Selection restore and scrolling happen only when the flag asks for them.
            if (this.audio.playlistNeedsLoad) {
                Audio121117.restoreSelection(this.audio);
                Audio121117.scrollToSelection(this.audio);
            }
        }
        Audio121117.finishServiceSetup(this.audio);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the bound flag is cleared; the audioService field keeps its last value.
        this.audio.serviceBound = false;
    }
}
