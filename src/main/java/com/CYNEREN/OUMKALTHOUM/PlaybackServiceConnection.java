/*
 * On bind, it stores the playback service in the activity, refreshes the seek bar and starts
 * blinking when the service is paused. It then reconciles playlists: an empty service takes the
 * activity's playlist, a matching one replaces the activity's playlist and the adapter's, and a
 * different one is left as is. Autoplay is turned off in both adopting cases.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection implements ServiceConnection {
    final Audio121168 activity;

    PlaybackServiceConnection(Audio121168 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        AudioService service = (AudioService) ((ServiceBinder) iBinder).getService();
        activity.audioService = service;
        activity.serviceBound = true;
        activity.updateSeekBar();
        if (activity.audioService.getState() == PlayerState.Paused) {
            activity.startBlinking();
        }
        // Reconciling, and the initial play, are skipped when the activity has no playlist.
        if (!(activity.playlist == null || activity.audioService == null)) {
            PlaylistAdapter adapter;
            Playlist serviceList = activity.audioService.getPlaylist();
            if (serviceList == null || serviceList.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.setAutoPlay(false);
            } else if (activity.playlist.isSamePlaylist(serviceList)) {
                activity.playlist = serviceList;
                activity.audioService.refresh();
                activity.audioService.setAutoPlay(false);
                adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(serviceList);
                }
            }
            // Track 0 is played only while needsInitialScroll is set, and the flag is then cleared.
            if (activity.needsInitialScroll) {
                activity.playTrack(0);
                activity.needsInitialScroll = false;
            }
        }
        // Mode indicators are refreshed whether or not a playlist was reconciled.
        activity.updateModeIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // Only the bound flag is cleared; audioService keeps the old reference.
        activity.serviceBound = false;
    }
}
