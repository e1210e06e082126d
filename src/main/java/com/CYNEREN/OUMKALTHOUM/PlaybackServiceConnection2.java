package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection2 implements ServiceConnection {
        
        final Audio121173 activity;
        
        PlaybackServiceConnection2(Audio121173 activity) {
                this.activity = activity;
        }

        /**
         * audioService must be assigned first, because every later line here reads it through the
         * activity.
         */
        public final void onServiceConnected(ComponentName className,
                IBinder service) {
                // pull out an instance of the service
                this.activity.audioService = (AudioService)((ServiceBinder)service).getService();
                this.activity.serviceBound = true;
                this.activity.updateSeekBar();
                PlayerState serviceState = this.activity.audioService.getState();
                if (serviceState == PlayerState.Paused) {
                        this.activity.progressTicker.start();
                }

                // audioService was already dereferenced above, so only the playlist check can fail
                // here.
                if (this.activity.playlist != null && this.activity.audioService != null) {
                        Playlist serviceList = this.activity.audioService.getPlaylist();
                        // An empty or missing service list is replaced by the activity's. The
                        // service then starts at the first track with the activity's repeat mode.
                        if (serviceList == null || serviceList.size() == 0) {
                                // the service has no tracks, so give it this playlist
                                this.activity.audioService.setPlaylist(this.activity.playlist);
                                this.activity.audioService.selectFirstTrack();  // start at first track
                                this.activity.audioService.setRepeatMode(this.activity
                                        .getRepeatMode());
                        } else if (this.activity.playlist
                                .hasSameItems(serviceList)) {
                                // take over the service's playlist
                                this.activity.playlist = serviceList;
                                this.activity.audioService.selectFirstTrack();
                                this.activity.audioService.setRepeatMode(this.activity
                                        .getRepeatMode());
                                this.activity.getRepeatMode();
                                // sync list adapter with new playlist
                                PlaylistAdapter listAdapter = (PlaylistAdapter)this.activity
                                        .getListAdapter();
                                if (listAdapter != null) {
                                        listAdapter.setPlaylist(serviceList);
                                }
                        }
                        // When the items differ, neither list is replaced.
                        this.activity.getRepeatMode();
                        
                        // Restore runs only after the playlist is settled, and only when the
                        // activity has a playlist.
                        if (this.activity.needsRestore) {
                                this.activity.playTrack(0);
                                this.activity.needsRestore = false;
                        }
                }

                // Called on every connection, with or without a playlist.
                this.activity.updateShuffleIcon(this.activity.getShuffleMode());
                this.activity.updateRepeatIcon(this.activity.getRepeatMode());
        }
        
        public final void onServiceDisconnected(ComponentName className) {
                // Only the flag is cleared; audioService keeps its last reference.
                this.activity.serviceBound = false;
        }

}
