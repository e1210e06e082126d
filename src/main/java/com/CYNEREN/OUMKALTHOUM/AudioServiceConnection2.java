/*
 * Connects the activity to its playback service. On connect it stores the service, marks the
 * binding live, refreshes the seek bar and controls, and reconciles the activity's playlist with
 * the one the service holds. On disconnect it only clears serviceConnected. The fields it writes,
 * audioService and playlist, are also read by the progress updater and the cache sync task.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection2 implements ServiceConnection {
    final Audio121176 activity;

    AudioServiceConnection2(Audio121176 audio1176) {
        activity = audio1176;
    }

    @Override
    public final void onServiceConnected(ComponentName classname, IBinder ibinder) {
        // The binder is cast to ServiceBinder, so a binder of any other type throws
        // ClassCastException here.
        activity.audioService = (AudioService)((ServiceBinder)ibinder).getService();
        activity.serviceConnected = true;
        activity.updateSeekBar();
        // A paused player gets the paused controls and the time blink as soon as the binding is
        // made.
        if (activity.audioService.getState() == PlayerState.Paused) {
            activity.updatePlayPauseButtons(false);
            activity.progressHelper.start();
        }
        // Reconciliation needs an activity playlist; without one, the service keeps whatever
        // playlist it already holds.
        if (activity.playlist != null && activity.audioService != null) {
            Playlist playlist1 = activity.audioService.getPlaylist();
            // If the service holds a non-empty playlist, the activity adopts the service's
            // instance only when it is the same playlist, so both share one object. If the
            // service's playlist is null or empty, it is replaced by the activity's playlist.
            if (playlist1 != null && playlist1.size() != 0) {
                if (activity.playlist.isSamePlaylist(playlist1)) {
                    activity.playlist = playlist1;
                    activity.audioService.refresh();
                    AudioService audioservice = activity.audioService;
                    audioservice.setAutoPlay(false);
                    PlaylistAdapter playlistadapter = (PlaylistAdapter)activity.getListAdapter();
                    if (playlistadapter != null) {
                        playlistadapter.setPlaylist(playlist1);
                    }
                }
            } else {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                AudioService audioservice1 = activity.audioService;
                audioservice1.setAutoPlay(false);
            }
            // A pending list-state restore runs once, after the playlist is settled, and the flag
            // is cleared so later connects skip it.
            if (activity.needsPlaylistSync) {
                activity.restoreListState(activity.getListView());
                activity.needsPlaylistSync = false;
            }
        }
        // The seek bar is refreshed again because the playlist may have changed since the first
        // refresh.
        activity.updateSeekBar();
    }

    @Override
    public final void onServiceDisconnected(ComponentName classname) {
        activity.serviceConnected = false;
    }
}
