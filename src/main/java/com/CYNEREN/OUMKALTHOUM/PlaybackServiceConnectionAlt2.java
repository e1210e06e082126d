/*
 * Binds the activity to the playback service and aligns the two on connect. It stores the service,
 * sets isServiceBound, refreshes the seek bar and calls pauseProgressTimer when the player is
 * paused. It then adopts the service's matching playlist or hands over the activity's own
 * playlist, turns auto-play off, plays track 0 once if playlistNeedsReload is set, and updates the
 * shuffle and repeat indicators.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnectionAlt2 implements ServiceConnection {
   final Audio121164 owner;

   PlaybackServiceConnectionAlt2(Audio121164 owner) {
      this.owner = owner;
   }

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      this.owner.audioService = (AudioService)((ServiceBinder)binder).getService();
      this.owner.isServiceBound = true;
      this.owner.updateSeekBar();
      Audio121164 activity = this.owner;
      if(this.owner.audioService.getState() == PlayerState.Paused) {
         this.owner.pauseProgressTimer();
      }

      if(this.owner.playlist != null && this.owner.audioService != null) {
         Playlist playlist = this.owner.audioService.getPlaylist();
         // A non-empty service playlist is adopted only when it is the same playlist. The
         // adapter is then pointed at it.
         if(playlist != null && playlist.size() != 0) {
            // When the service's playlist is a different one, neither side changes: the activity
            // keeps its list and the service keeps its own.
            if(this.owner.playlist.isSamePlaylist(playlist)) {
               this.owner.playlist = playlist;
               this.owner.audioService.refresh();
               AudioService service = this.owner.audioService;
               Audio121164 serviceOwner = this.owner;
               service.setAutoPlay(false);
               Audio121164 modeOwner = this.owner;
               PlaylistAdapter listAdapter = (PlaylistAdapter)this.owner.getListAdapter();
               if(listAdapter != null) {
                  listAdapter.setPlaylist(playlist);
               }
            }
         } else {
            // A null or empty service playlist is replaced by the activity's list, followed by the
            // same refresh and auto-play off.
            this.owner.audioService.setPlaylist(this.owner.playlist);
            this.owner.audioService.refresh();
            AudioService service = this.owner.audioService;
            Audio121164 serviceOwner = this.owner;
            service.setAutoPlay(false);
         }

         Audio121164 modeOwner = this.owner;
         // The flag is cleared after track 0 starts, so a later reconnect skips this branch.
         if(this.owner.playlistNeedsReload) {
            this.owner.playTrackAt(0);
            this.owner.playlistNeedsReload = false;
         }
      }

      this.owner.updateShuffleIndicator(this.owner.getShuffleMode());
      this.owner.updateRepeatIndicator(this.owner.getRepeatMode());
   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
      // Only the flag is cleared; audioService keeps its reference.
      this.owner.isServiceBound = false;
   }
}
