/*
 * Once the playback service binds, stores it, refreshes the playback UI and starts progressUpdater
 * if the service is paused. It then reconciles the activity's playlist with the service's and
 * refreshes the shuffle and repeat indicators. Disconnecting only clears serviceConnected, and
 * audioService keeps its last reference.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Service connection */
final class PlaybackServiceConnection9 implements ServiceConnection {
        final Audio121142 audio;
        
        PlaybackServiceConnection9(Audio121142 audio) {
            this.audio = audio;
        }
        
        @Override public void onServiceConnected(ComponentName name, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            // These casts assume a ServiceBinder that returns an AudioService. Any other binder
            // throws ClassCastException.
            audio.audioService = (AudioService) binder.getService();
            audio.serviceConnected = true;
            audio.updatePlaybackUi();

            // A paused service makes the time blink
            if (audio.audioService.getState() == PlayerState.Paused) {
                audio.progressUpdater.start();
            }

            // Hand the playlist to the service if it has none, otherwise adopt the service's copy of this playlist
            if (audio.playlist != null && audio.audioService != null) {
                Playlist svcPlaylist = audio.audioService.getPlaylist();
                // A null or empty service playlist counts as having none. The activity's list is
                // handed over, the service is refreshed, and autoplay is set to false.
                if (svcPlaylist == null || svcPlaylist.size() == 0) {
                    audio.audioService.setPlaylist(audio.playlist);
                    audio.audioService.refresh();
                    audio.audioService.setAutoPlay(false);
                } else if (audio.playlist.isSamePlaylist(svcPlaylist)) {
                    // After adoption, the activity field and the adapter point at the same service
                    // playlist instance.
                    audio.playlist = svcPlaylist;
                    audio.audioService.refresh();
                    audio.audioService.setAutoPlay(false);
                    PlaylistAdapter a = (PlaylistAdapter) audio.getListAdapter();
                    if (a != null) a.setPlaylist(svcPlaylist);
                }
                
                // After a pending restore, start track 0 and clear the flag
                if (audio.needsScrollToCurrent) {
                    // needsScrollToCurrent is checked only when the activity has a playlist.
                    // Otherwise the flag survives for a later connection, and when it is acted on,
                    // track 0 starts.
                    audio.playTrack(0);
                    audio.needsScrollToCurrent = false;
                }
            }

            // Both indicators are refreshed on every connect, whether or not a playlist exists,
            // from the activity's current shuffle and repeat modes.
            audio.updateShuffleIndicator(audio.getShuffleMode()); audio.updateRepeatIndicator(audio.getRepeatMode());
        }

        @Override public void onServiceDisconnected(ComponentName name) {
            audio.serviceConnected = false;
        }
    }
