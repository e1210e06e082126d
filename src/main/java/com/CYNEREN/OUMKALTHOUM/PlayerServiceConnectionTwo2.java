/*
 * Binds Audio121149 to the playback service and aligns playlists when it connects. After storing
 * the service and refreshing the seek bar, it calls Audio121149.startTicker if the player is
 * paused. A matching non-empty playlist in the service is shared with the activity and the
 * adapter, while a missing or empty one is replaced by the activity's playlist. Both paths set
 * autoplay from Audio121149.autoPlayDefault(), and a pending player sync then plays the first
 * track.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnectionTwo2 implements ServiceConnection {
   
    final Audio121149 activity;
    
    PlayerServiceConnectionTwo2(Audio121149 activity) {
        this.activity = activity;
    }
    
    public final void onServiceConnected (ComponentName name, IBinder service) {
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.serviceBound = true;
        activity.refreshSeekBar();
        Audio121149.access$4000();
        if (activity.audioService.getState() == PlayerState.Paused) Audio121149.startTicker(activity);
        // If the activity has no playlist, the reconciliation and the pending sync are both
        // skipped.
        if ((activity.playlist != null) && (activity.audioService != null)) {
            Playlist plist = activity.audioService.getPlaylist();
            if ((plist != null) && (plist.size() != 0)) {
                // If the service already holds this same playlist, that instance is
                // shared with the activity and the adapter. A different non-empty playlist is left
                // alone.
                if (activity.playlist.isSamePlaylist(plist)) {
                    activity.playlist = plist;
                    activity.audioService.refresh();
                    activity.audioService.setAutoPlay(Audio121149.autoPlayDefault());
                    Audio121149.autoPlayDefault();
                    PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(plist);
                    }
                }
            } else {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.refresh();
                activity.audioService.setAutoPlay(Audio121149.autoPlayDefault());
            }
            Audio121149.autoPlayDefault();
            // pendingPlayerSync is cleared through the static helper only after playFirstTrack, so
            // each request plays once.
            if (activity.pendingPlayerSync) {
                Audio121149.playFirstTrack(activity);
                Audio121149.clearPendingPlayerSync(activity);
            }
        }
        // Indicators are updated on every connect, with or without a playlist.
        Audio121149.updateIndicators(activity);
    }
    
    public final void onServiceDisconnected (ComponentName name) {
        // Only the bound flag drops; audioService still holds the old reference.
        activity.serviceBound = false;
    }
}
