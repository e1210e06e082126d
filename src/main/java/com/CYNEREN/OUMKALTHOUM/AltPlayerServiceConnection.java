package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AltPlayerServiceConnection implements ServiceConnection {
    final Audio121171 audio;

    AltPlayerServiceConnection(Audio121171 activity) {
        audio = activity;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        // The binder is cast to ServiceBinder, so the bound service must return that type.
        audio.audioService = (AudioService) ((ServiceBinder) ibinder).getService();
        audio.audioServiceBound = true;
        audio.updateSeekBar();
        if (audio.audioService.getState() == PlayerState.Paused) {
            audio.startProgressTimer();
        }
        if (audio.playlist != null && audio.audioService != null) {
            Playlist playlist = audio.audioService.getPlaylist();
            // A service with no playlist, or an empty one, takes this activity's playlist and is
            // reloaded.
            if (playlist == null || playlist.size() == 0) {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.reloadPlaylist();
                AudioService audioservice = audio.audioService;
                audioservice.setAutoPlay(false);
            } else if (audio.playlist.differsFrom(playlist)) {
                audio.playlist = playlist;
                audio.audioService.reloadPlaylist();
                AudioService audioservice1 = audio.audioService;
                audioservice1.setAutoPlay(false);
                PlaylistAdapter playlistadapter = (PlaylistAdapter) audio.getListAdapter();
                if (playlistadapter != null) {
                    playlistadapter.setPlaylist(playlist);
                }
            }
            // scrollToCurrentPending gates the two follow-up calls, which run only after the
            // playlist is settled.
            if (audio.scrollToCurrentPending) {
                audio.playTrackAt(0);
                audio.scrollToCurrentPending = false;
            }
        }
        audio.updateIndicators();
    }

    /**
     * Only the bound flag is reset; audioService keeps its old reference.
     */
    public final void onServiceDisconnected(ComponentName componentname) {
        audio.audioServiceBound = false;
    }
}
