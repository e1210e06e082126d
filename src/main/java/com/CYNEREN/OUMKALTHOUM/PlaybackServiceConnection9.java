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
        
        /**
         * The service is stored and marked connected before the playback UI and controls refresh,
         * so those refreshes can use it.
         */
        @Override public void onServiceConnected(ComponentName name, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            audio.audioService = (AudioService) binder.getService();
            audio.serviceConnected = true;
            audio.updatePlaybackUi();
            audio.updateControls();

            // Restore the paused state UI
            if (audio.audioService.getState() == PlayerState.Paused) {
                audio.restorePausedState();
            }

            // Hand the playlist to the service if it has none, otherwise adopt the service's playlist when it differs
            if (audio.playlist != null && audio.audioService != null) {
                Playlist svcPlaylist = audio.audioService.getPlaylist();
                // A null or empty service playlist receives this activity's playlist. The service
                // then refreshes and moves to the locally selected track.
                if (svcPlaylist == null || svcPlaylist.size() == 0) {
                    audio.audioService.setPlaylist(audio.playlist);
                    audio.audioService.refresh();
                    audio.audioService.setCurrentIndex(audio.getCurrentTrackIndex());
                } else if (audio.playlist.hasChanged(svcPlaylist)) {
                    audio.playlist = svcPlaylist;
                    audio.audioService.refresh();
                    audio.audioService.setCurrentIndex(audio.getCurrentTrackIndex());
                    audio.getCurrentTrackIndex();
                    PlaylistAdapter a = (PlaylistAdapter) audio.getListAdapter();
                    if (a != null) a.setPlaylist(svcPlaylist);
                }
                audio.getCurrentTrackIndex();
                
                // Restore the list scroll position, then scroll to the current track
                if (audio.needsScrollToCurrent) {
                    audio.restoreListScroll();
                    audio.scrollToCurrentTrack();
                }
            }

            audio.refreshAfterBind();
        }

        /**
         * Only the connected flag is cleared. audioService keeps its last reference.
         */
        @Override public void onServiceDisconnected(ComponentName name) {
            audio.serviceConnected = false;
        }
    }
