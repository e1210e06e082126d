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
        // Expects a ServiceBinder wrapping an AudioService; any other binder throws
        // ClassCastException.
        AudioService service = (AudioService) ((ServiceBinder) iBinder).getService();
        activity.audioService = service;
        activity.serviceBound = true;
        activity.updateSeekBar();
        activity.refreshViews();
        if (activity.audioService.getState() == PlayerState.Paused) {
            activity.handlePausedState();
        }
        if (!(activity.playlist == null || activity.audioService == null)) {
            PlaylistAdapter adapter;
            Playlist serviceList = activity.audioService.getPlaylist();
            // A missing or empty service playlist is replaced by this activity's playlist.
            if (serviceList == null || serviceList.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.notifyPlaylistChanged();
                activity.audioService.setPlaybackState(activity.getPlaybackState());
            } else if (activity.playlist.shouldBeReplacedBy(serviceList)) {
                activity.playlist = serviceList;
                activity.audioService.notifyPlaylistChanged();
                activity.audioService.setPlaybackState(activity.getPlaybackState());
                activity.getPlaybackState();
                adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(serviceList);
                }
            }
            activity.getPlaybackState();
            // Track info and scroll position are restored only while needsInitialScroll is set.
            if (activity.needsInitialScroll) {
                activity.restoreTrackInfo();
                activity.restoreScrollPosition();
            }
        }
        Audio121168.updateServiceUi(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // Only the flag is cleared; audioService keeps its old reference.
        activity.serviceBound = false;
    }
}
