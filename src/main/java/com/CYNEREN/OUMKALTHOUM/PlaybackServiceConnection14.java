/*
 * Handles binding to the playback service and keeps the activity in step with it. On connect it
 * stores the service, marks the activity connected and refreshes the seek bar. It then reconciles
 * playlists: a matching playlist from the service replaces the activity's copy, while an empty or
 * missing one is replaced by the activity's playlist. A pending reload then plays the first track,
 * and the indicators are updated last. Disconnect only clears the connected flag.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection14
    implements ServiceConnection
{

    PlaybackServiceConnection14(Audio121165 audio121165)
    {
        audio = audio121165;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
    {
        audio.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        audio.connected = true;
        audio.updateSeekBar();
        Audio121165.isSeekLoggingEnabled();
        // startProgressTimer runs only when the service reports Paused.
        if (audio.audioService.getState() == PlayerState.Paused)
        {
            Audio121165.startProgressTimer(audio);
        }
        if (audio.playlist != null && audio.audioService != null)
        {
            Playlist playlist = audio.audioService.getPlaylist();
            if (playlist != null && playlist.size() != 0)
            {
                // If the service holds a different, non-empty playlist, neither side is changed
                // here.
                if (audio.playlist.isSamePlaylist(playlist))
                {
                    audio.playlist = playlist;
                    audio.audioService.refresh();
                    audio.audioService.setAutoPlay(Audio121165.isCacheLoggingEnabled());
                    Audio121165.isCacheLoggingEnabled();
                    PlaylistAdapter listAdapter = (PlaylistAdapter)audio.getListAdapter();
                    if (listAdapter != null)
                    {
                        listAdapter.setPlaylist(playlist);
                    }
                }
            } else
            {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.refresh();
                audio.audioService.setAutoPlay(Audio121165.isCacheLoggingEnabled());
            }
            Audio121165.isCacheLoggingEnabled();
            // The reload runs only after the service has a playlist from the branch above, and its
            // flag is cleared right after playFirstTrack.
            if (audio.needsPlaylistReload)
            {
                Audio121165.playFirstTrack(audio);
                Audio121165.clearPlaylistReload(audio);
            }
        }
        Audio121165.updateIndicators(audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname)
    {
        audio.connected = false;
    }

    final Audio121165 audio;
}
