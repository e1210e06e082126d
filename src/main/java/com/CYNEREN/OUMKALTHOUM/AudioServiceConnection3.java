/*
 * Handles the activity's binding to AudioService. On connect it stores the service, brings the
 * buttons, progress timer and seek bar in line with the service's state, and reconciles the two
 * playlists, either adopting the service's copy or handing the activity's playlist to the service.
 * On disconnect it only clears audioBound.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection3 implements ServiceConnection
{
    final Audio121185 audio;
    
    AudioServiceConnection3(Audio121185 audio1)
    {
        this.audio = audio1;
    }
    
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        // This cast assumes the binder is a ServiceBinder whose service is an AudioService; any
        // other binder throws ClassCastException here.
        audio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        audio.audioBound = true;
        audio.updateSeekBar();
        // Only the Paused state is handled; any other state leaves the buttons and the progress
        // timer as they are.
        if (audio.audioService.getState() == PlayerState.Paused)
        {
            Audio121185.showPlayButtons(audio, false);
            Audio121185.startProgressTimer(audio);
        }
        if (audio.playlist != null && audio.audioService != null)
        {
            Playlist playlist = audio.audioService.getPlaylist();
            // A non-empty service copy of this playlist wins: the activity adopts it and points
            // the adapter at it. An empty or missing one is replaced by the activity's playlist.
            if (playlist != null && playlist.size() != 0)
            {
                // A non-empty service playlist that is not the same playlist is left untouched,
                // and the activity keeps its own list and adapter contents.
                if (audio.playlist.isSamePlaylist(playlist))
                {
                    audio.playlist = playlist;
                    audio.audioService.refresh();
                    audio.audioService.setAutoPlay(false);
                    PlaylistAdapter playlistadapter = (PlaylistAdapter)audio.getListAdapter();
                    if (playlistadapter != null)
                        playlistadapter.setPlaylist(playlist);
                }
            } else
            {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refresh();
                audio.audioService.setAutoPlay(false);
            }
            // The pending scroll runs only after the playlist is settled, and its flag is then
            // cleared so a later connect does not repeat it.
            if (audio.pendingScroll)
            {
                Audio121185.updateList(audio, audio.getListView());
                Audio121185.clearPendingScroll(audio);
            }
        }
        // The seek bar is refreshed a second time after the playlist sync, because the adopted or
        // newly set playlist may change what it should show.
        audio.updateSeekBar();
    }
    
    public final void onServiceDisconnected(ComponentName componentname)
    {
        // Only the flag is cleared; audioService keeps its last reference.
        audio.audioBound = false;
    }
}
