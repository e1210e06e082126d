/*
 * Reacts to the playlist manager's broadcasts for the audio list activity. A load or expansion
 * result is read from the manager's static current playlist, given the repeat and shuffle modes
 * from preferences, handed to the service and bound to the list. A loaded playlist is saved again
 * at once. A failed load starts an expansion, and an expansion result or an expansion error hides
 * the action bar progress indicator, even when no playlist was available.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121118$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Audio121118 audio;

    public Audio121118$PlaylistManagerReceiver(Audio121118 audio) {
        super();
        this.audio = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.CYNEREN.OUMKALTHOUM.Audio121118.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before audio.playlist is replaced, so it tells whether the service held the
            // old playlist or no playlist at all; only then is the new one pushed to the service
            // below.
            boolean serviceUsesPlaylist = audio.audioService != null &&
                (audio.audioService.getPlaylist() == null ||
                    audio.audioService.getPlaylist().isSamePlaylist(audio.playlist));
            // The loaded playlist's own modes are overwritten with the values from preferences, so
            // the user's current choice wins over the stored file.
            RepeatMode repeatMode = audio.getRepeatMode();
            PlayOrder playOrder = audio.getShuffleMode();
            Playlist loadedPlaylist = Audio121118_PlaylistManager.getCurrentPlaylist();

            // A null current playlist leaves the activity's playlist, the list and the service as
            // they were.
            if (loadedPlaylist != null) {
                audio.playlist = loadedPlaylist;
                audio.playlist.setRepeatMode(repeatMode);
                audio.playlist.setPlayOrder(playOrder);
                Audio121118.syncServicePlaylist(audio, audio.playlist);
                Audio121118.bindListAdapterFor(audio, audio.getListView());
                Audio121118.refreshModeIndicators(audio);
                // Saving goes through savePlaylist, which also makes this playlist the manager's
                // current playlist before the save intent starts.
                audio.savePlaylist();
                if (serviceUsesPlaylist) {
                    audio.audioService.setPlaylist(audio.playlist);
                    audio.audioService.refresh();
                }

                // Update the seekbar.

                audio.updateSeekBar();
                // A paused service gets its progress ticker restarted, matching what the Paused
                // state broadcast does.
                if (audio.audioService != null &&
                    audio.isPlayingPlaylist() &&
                    audio.audioService.getState() == PlayerState.Paused)
                {
                    Audio121118.startProgressTicker(audio);
                }
            }
        }
        else if ("com.CYNEREN.OUMKALTHOUM.Audio121118.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {

            // Load failed, start expanding the playlist.

            audio.expandPlaylist();
        }
        else if ("com.CYNEREN.OUMKALTHOUM.Audio121118.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

            // Nothing to do once the playlist is saved.
        }
        else if ("com.CYNEREN.OUMKALTHOUM.Audio121118.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean serviceUsesPlaylist = audio.audioService != null &&
                (audio.audioService.getPlaylist() == null ||
                    audio.audioService.getPlaylist().isSamePlaylist(audio.playlist));
            RepeatMode repeatMode = audio.getRepeatMode();
            PlayOrder playOrder = audio.getShuffleMode();
            Playlist loadedPlaylist = Audio121118_PlaylistManager.getCurrentPlaylist();

            if (loadedPlaylist != null) {
                audio.playlist = loadedPlaylist;
                audio.playlist.setRepeatMode(repeatMode);
                audio.playlist.setPlayOrder(playOrder);
                Audio121118.syncServicePlaylist(audio, audio.playlist);
                Audio121118.bindListAdapterFor(audio, audio.getListView());
                Audio121118.refreshModeIndicators(audio);
                // Unlike the load branch nothing is saved here, since expandPlaylist already asks
                // the manager to save after expanding.
                if (serviceUsesPlaylist) {
                    audio.audioService.setPlaylist(audio.playlist);
                    audio.audioService.refresh();
                }
            }

            // Stop the progress indicator when expanding finishes.

            audio.hideProgressIndicator();
        }
        else if ("com.CYNEREN.OUMKALTHOUM.Audio121118.PlaylistManager.broadcast.ERROR".equals(action)) {
            String status = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS");

            if (status != null) {
                // valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus
                // constant; only ERROR_EXPANDING has an effect.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);

                switch (playlistStatus) {
                    case ERROR_EXPANDING:
                        audio.hideProgressIndicator();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
