/*
 * Handles audio service binding for Audio121184. On connect it stores the service, updates the
 * controls, restores a paused state, and then reconciles the activity's playlist with the
 * service's. After that it runs any pending reload, and it always ends with finishServiceConnect.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnection implements ServiceConnection {
    final Audio121184 activity;

    PlaylistServiceConnection(Audio121184 audio) {
        super();
        activity = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        activity.audioServiceBound = true;
        activity.updateControls();
        Audio121184.refreshPlaybackViews();
        if (activity.audioService.getState() == PlayerState.Paused) {
            Audio121184.restorePausedState(activity);
        }
        if (activity.playlist != null && activity.audioService != null) {
            Playlist playlist = activity.audioService.getPlaylist();
            // With no service playlist, or an empty one, the activity's playlist is installed, the
            // service is refreshed and the playback key is set.
            if (playlist == null || playlist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refreshPlaylist();
                AudioService service = activity.audioService;
                service.setPlaybackKey(Audio121184.getPlaybackKey());
            } else if (activity.playlist.hasSameSource(playlist)) {
                // When the sources match, the service's instance replaces the activity's, so both
                // share one Playlist object. The adapter is pointed at it to keep the list in
                // step.
                activity.playlist = playlist;
                activity.audioService.refreshPlaylist();
                AudioService service = activity.audioService;
                service.setPlaybackKey(Audio121184.getPlaybackKey());
                Audio121184.getPlaybackKey();
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // When the sources differ neither branch runs, and each side keeps its own playlist.
            Audio121184.getPlaybackKey();
            if (activity.reloadOnConnect) {
                Audio121184.reloadPlaylist(activity);
                Audio121184.reloadCacheState(activity);
            }
        }
        Audio121184.finishServiceConnect(activity);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioService still refers to the old service.
        activity.audioServiceBound = false;
    }
}
