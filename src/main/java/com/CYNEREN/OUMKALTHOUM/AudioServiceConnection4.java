/*
 * Binds an Audio121186 activity to the playback service. On connect it stores the service, marks
 * it bound, and brings the seek bar, the play/pause buttons and the progress ticker in line with
 * the service's state. It then reconciles the two playlists and rebuilds the list adapter if a
 * scroll restore is pending. On disconnect it clears only the bound flag and keeps the service
 * reference.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection4 implements ServiceConnection {
    final Audio121186 activity;

    AudioServiceConnection4(Audio121186 audio121186) {
        activity = audio121186;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The binder must be a ServiceBinder; any other binder type throws ClassCastException
        // here.
        activity.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        activity.serviceConnected = true;
        activity.refreshSeekBar();
        if (activity.audioService.getState() == PlayerState.Paused) {
            activity.updatePlayPauseButtons(false);
            activity.progressTicker.start();
        }
        Playlist servicePlaylist;
        if (activity.playlist != null && activity.audioService != null) {
            servicePlaylist = activity.audioService.getPlaylist();
            // An empty or missing service playlist takes the activity's playlist. Otherwise the
            // service's copy of this playlist wins and replaces the activity's copy.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.setAutoPlay(false);
            } else if (activity.playlist.isSamePlaylist(servicePlaylist)) {
                activity.playlist = servicePlaylist;
                activity.audioService.refresh();
                activity.audioService.setAutoPlay(false);
                PlaylistAdapter lsa = (PlaylistAdapter) activity.getListAdapter();
                if (lsa != null) {
                    lsa.setPlaylist(servicePlaylist);
                }
            }
            if (activity.pendingScrollRestore) {
                activity.bindListAdapter(activity.getListView());
            }
        }
        // The seek bar is refreshed a second time so it reflects whichever playlist the activity
        // now holds.
        activity.refreshSeekBar();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        activity.serviceConnected = false;
    }
}
