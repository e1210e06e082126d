package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection {
    final Audio121170 audio;

    PlayerServiceConnection(Audio121170 activity) {
        audio = activity;
    }

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        // The binder is cast to ServiceBinder, so the bound service must return that type.
        audio.audioService = (AudioService) ((ServiceBinder) ibinder).getService();
        audio.serviceBound = true;
        audio.updateControls();
        if (audio.audioService.getState() == PlayerState.Paused) {
            Audio121170.startTimeBlink(audio);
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
            // restorePending gates the two follow-up calls, which run only after the playlist is
            // settled.
            if (audio.restorePending) {
                Audio121170.playFirstTrack(audio);
                Audio121170.clearRestorePending(audio);
            }
        }
        Audio121170.updateIndicators(audio);
    }

    /**
     * Only the bound flag is reset; audioService keeps its old reference.
     */
    public final void onServiceDisconnected(ComponentName componentname) {
        audio.serviceBound = false;
    }
}
