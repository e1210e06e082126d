/*
 * On binding, the callback stores the service and the bound flag on the activity and refreshes the
 * seek bar. If playback is paused, it also resets the play/pause buttons and starts the progress
 * timer. When the activity has a playlist, a matching non-empty service playlist replaces the
 * activity's own, while a null or empty service playlist is replaced by the activity's; a pending
 * sync then rebuilds the list once. Disconnecting only clears the bound flag and leaves the
 * service reference set.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connects the audio service to an Audio121113 activity and reconciles the activity's playlist
 * with any playlist the service already holds.
 */
final class AudioServiceConnection7 implements ServiceConnection {

    final Audio121113 activity;

    AudioServiceConnection7(Audio121113 audio) {
        activity = audio;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder service) {
        // The binder must be a ServiceBinder holding an AudioService, or the casts throw
        // ClassCastException.
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.serviceBound = true;

        // Initialize the UI
        activity.updateSeekBar();

        if (activity.audioService.getState() == PlayerState.Paused) {
            activity.updatePlayPauseButtons(false);
            activity.progressTimer.start();
        }

        // Set our current playlist if we have one
        if (activity.playlist != null && activity.audioService != null) {
            final Playlist service_playlist = activity.audioService.getPlaylist();

            // A non-empty service playlist that does not match leaves both playlists and the
            // adapter untouched.
            if (service_playlist != null && service_playlist.size()!= 0) {
                if (activity.playlist.isSamePlaylist(service_playlist)) {
                    activity.playlist = service_playlist;
                    activity.audioService.refresh();
                    activity.audioService.setAutoPlay(false);

                    PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();

                    if (adapter != null) {
                        adapter.setPlaylist(service_playlist);
                    }
                }
            }
            else {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.setAutoPlay(false);
            }

            // The flag is cleared after refreshList, so the rebuild runs once each time the flag
            // is set.
            if (activity.pendingSync) {
                activity.refreshList(activity.getListView());
                activity.pendingSync = false;
            }
        }

        // Run again because the playlist the service holds may have changed since the first call.
        activity.updateSeekBar();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        activity.serviceBound = false;
    }

}
