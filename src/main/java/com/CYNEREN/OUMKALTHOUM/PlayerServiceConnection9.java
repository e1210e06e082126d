/*
 * Binds Audio121148 to the playback service and reconciles playlists on connect. It stores the
 * service, refreshes the controls, and pauses the progress timer if the player is paused. A
 * matching non-empty playlist in the service is adopted by the activity, while a missing or empty
 * one is filled with the activity's playlist. Either path turns autoplay off, and a pending
 * initial seek then plays track 0 once.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection9 implements ServiceConnection {
   
    final Audio121148 activity;
    
    PlayerServiceConnection9(Audio121148 activity) {
        this.activity = activity;
    }
    
    public final void onServiceConnected (ComponentName name, IBinder service) {
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.serviceBinding = true;
        activity.refreshPlaybackControls();
        if (activity.audioService.getState() == PlayerState.Paused) activity.pauseProgressTimer();
        // With no activity playlist, reconciliation and the pending first track are both skipped.
        if ((activity.playlist != null) && (activity.audioService != null)) {
            Playlist plist = activity.audioService.getPlaylist();
            if ((plist != null) && (plist.size() != 0)) {
                // The service's copy of this same playlist is adopted, so the activity, the service
                // and the adapter share one instance. A different non-empty list is left
                // untouched.
                if (activity.playlist.isSamePlaylist(plist)) {
                    activity.playlist = plist;
                    activity.audioService.refresh();
                    activity.audioService.setAutoPlay(false);
                    PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(plist);
                    }
                }
            } else {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.setAutoPlay(false);
            }
            // The flag is cleared after playTrack(0), so a later reconnect does not start track 0
            // again.
            if (activity.needsInitialSeek) {
                activity.playTrack(0);
                activity.needsInitialSeek = false;
            }
        }
        // Mode indicators are updated on every connect, even when there is no playlist.
        activity.updateModeIndicators();
    }
    
    public final void onServiceDisconnected (ComponentName name) {
        // Only the flag is cleared; audioService keeps its last reference.
        activity.serviceBinding = false;
    }
}
