/*
 * Stores the bound playback service on the activity, refreshes the seek bar and starts the blink
 * when the service is paused. It then reconciles the activity's playlist with the service's and
 * refreshes the mode indicators. Disconnecting only clears serviceBound, and audioService keeps
 * its last reference.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Service connection */
final class AudioServiceConnection8 implements ServiceConnection {
        final Audio121141 audio;
        
        AudioServiceConnection8(Audio121141 audio) {
            this.audio = audio;
        }
        
        @Override public void onServiceConnected(ComponentName name, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            // The binder must be a ServiceBinder whose getService returns an AudioService, or
            // these casts throw ClassCastException.
            audio.audioService = (AudioService) binder.getService();
            audio.serviceBound = true;
            audio.updateSeekBar();

            // A paused service makes the time blink
            if (audio.audioService.getState() == PlayerState.Paused) {
                audio.startBlinking();
            }

            // Hand the playlist to the service if it has none, otherwise adopt the service's copy of this playlist
            if (audio.playlist != null && audio.audioService != null) {
                Playlist svcPlaylist = audio.audioService.getPlaylist();
                // A null or empty service playlist counts as having none. The activity's list is
                // pushed, the service is refreshed, and autoplay is set to false.
                if (svcPlaylist == null || svcPlaylist.size() == 0) {
                    audio.audioService.setPlaylist(audio.playlist);
                    audio.audioService.refresh();
                    audio.audioService.setAutoPlay(false);
                } else if (audio.playlist.isSamePlaylist(svcPlaylist)) {
                    // After adoption, the activity and its list adapter share the service's
                    // playlist instance.
                    audio.playlist = svcPlaylist;
                    audio.audioService.refresh();
                    audio.audioService.setAutoPlay(false);
                    PlaylistAdapter a = (PlaylistAdapter) audio.getListAdapter();
                    if (a != null) a.setPlaylist(svcPlaylist);
                }
                
                // After a pending restore, start track 0 and clear the flag
                if (audio.pendingListRestore) {
                    // pendingListRestore is only checked when the activity has a playlist. Without
                    // one, the flag stays set for a later connection.
                    audio.playTrack(0);
                    audio.pendingListRestore = false;
                }
            }

            // The indicators are refreshed on every connect, even when the playlist is null.
            audio.updateModeIndicators();
        }

        @Override public void onServiceDisconnected(ComponentName name) {
            audio.serviceBound = false;
        }
    }
