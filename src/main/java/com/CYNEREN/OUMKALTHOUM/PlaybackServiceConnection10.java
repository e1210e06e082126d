/*
 * Handles binding to the audio service for Audio121153. It stores the service, marks it connected,
 * and refreshes the seek bar and the mode indicators. It also reconciles the screen's playlist
 * with the one the service holds.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

    final class PlaybackServiceConnection10 implements ServiceConnection {
        final Audio121153 activity;

        PlaybackServiceConnection10(Audio121153 activity) {
            this.activity = activity;
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            activity.audioService = (AudioService) ((ServiceBinder) service).getService();
            activity.serviceConnected = true;
            activity.updateSeekBar();
            // A paused player does not drive the progress ticker, so it is restarted here to show
            // the paused position.
            if (activity.audioService.getState() == PlayerState.Paused) {
                activity.restartProgressTicker();
            }
            if (activity.playlist != null && activity.audioService != null) {
                Playlist currentPlaylist = activity.audioService.getPlaylist();
                // An empty service adopts this screen's playlist. If the service already holds the
                // same playlist, the screen and its list adapter switch to the service's instance,
                // so both share one object. A different, non-empty playlist is left alone.
                if (currentPlaylist == null || currentPlaylist.size() == 0) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                    AudioService service1 = activity.audioService;
                    Audio121153 audio = activity;
                    // Refreshing or adopting the playlist on connect does not start playback.
                    service1.setAutoPlay(false);
                } else if (activity.playlist.isSamePlaylist(currentPlaylist)) {
                    activity.playlist = currentPlaylist;
                    activity.audioService.refresh();
                    AudioService boundService = activity.audioService;
                    Audio121153 audio = activity;
                    boundService.setAutoPlay(false);
                    PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(currentPlaylist);
                    }
                }
                // A deferred auto-play request starts track 0 only after the playlist has been
                // reconciled, then is cleared so that it fires once.
                if (activity.pendingAutoPlay) {
                    activity.playTrack(0);
                    activity.pendingAutoPlay = false;
                }
            }
            activity.updateModeIndicators();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            activity.serviceConnected = false;
        }
    }
