/*
 * Applies playlist manager results to the activity. On PLAYLIST_LOADED or PLAYLIST_EXPANDED it
 * takes the manager's current playlist, gives it the stored shuffle and repeat modes, syncs it
 * with the audio service, redraws the list and indicators, and hands it to the service again when
 * the old playlist was the one playing. A load also saves the playlist and refreshes the seek bar,
 * restarting the blinking clock for a paused service; a failed load asks for expansion, and the
 * end of an expansion, or an ERROR_EXPANDING status, hides the refresh spinner.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121195$PlaylistManagerReceiver extends BroadcastReceiver {
   final Audio121195 activity;
   
   public Audio121195$PlaylistManagerReceiver(Audio121195 activity) {
      super();
      this.activity = activity;
   }

   @Override
   public void onReceive(final Context context, final Intent intent) {
      final String action = intent.getAction();

      if ("com.CYNEREN.OUMKALTHOUM.Audio121195.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
         // Load and display the playlist
         boolean isCurrentPlaylist = true;
         // Decided before the playlist is replaced: false with no service or when the service
         // holds a different playlist, true when the service holds none, so the later audioService
         // calls only run with a service.
         if (activity.audioService == null
               || activity.audioService.getPlaylist() != null
               && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))
            isCurrentPlaylist = false;

         // Modes come from preferences, not from the new playlist, so loading keeps the user's
         // choice.
         RepeatMode repeatMode = activity.getRepeatMode();
         PlayOrder shuffleMode = activity.getShuffleMode();
         final Playlist loaded = Audio121195_PlaylistManager.getCurrentPlaylist();
         // A null playlist from the manager leaves the current one and the screen unchanged.
         if (loaded != null) {
            activity.playlist = loaded;
            activity.playlist.setRepeatMode(repeatMode);
            activity.playlist.setPlayOrder(shuffleMode);
            Audio121195.syncServicePlaylist(activity, activity.playlist);

            Audio121195.refreshListFor(activity, activity.getListView());

            Audio121195.updateIndicators(activity);

            // The loaded playlist is written back through the manager.
            activity.savePlaylist();

            // Restart if loaded playlist was playing
            if (isCurrentPlaylist) {
               activity.audioService.setPlaylist(activity.playlist);
               activity.audioService.refresh();
            }

            Audio121195.refreshOnPlaying();
            activity.updateSeekBar();
            Audio121195.logMissingSeekBar();
            // A paused service gets the blinking clock after updateSeekBar.
            if (activity.audioService != null && activity.isPlayingPlaylist()
                  && activity.audioService.getState() == PlayerState.Paused)
               Audio121195.startMediaControls(activity);
            Audio121195.refreshOnCacheChange();
         }
      } else if ("com.CYNEREN.OUMKALTHOUM.Audio121195.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
            .equals(action)) {
         // When loading did not produce a playlist, expansion is requested instead.
         activity.expandPlaylist();

      } else if ("com.CYNEREN.OUMKALTHOUM.Audio121195.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
            .equals(action)) {
         // Load and display the playlist
         boolean isCurrentPlaylist = true;
         if (activity.audioService == null
               || activity.audioService.getPlaylist() != null
               && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))
            isCurrentPlaylist = false;

         RepeatMode repeatMode = activity.getRepeatMode();
         PlayOrder shuffleMode = activity.getShuffleMode();
         final Playlist expanded = Audio121195_PlaylistManager.getCurrentPlaylist();
         if (expanded != null) {
            activity.playlist = expanded;
            activity.playlist.setRepeatMode(repeatMode);
            activity.playlist.setPlayOrder(shuffleMode);
            Audio121195.syncServicePlaylist(activity, activity.playlist);

            Audio121195.refreshListFor(activity, activity.getListView());

            Audio121195.updateIndicators(activity);

            // Restart if loaded playlist was playing
            if (isCurrentPlaylist) {
               activity.audioService.setPlaylist(activity.playlist);
               activity.audioService.refresh();
            }

            Audio121195.refreshOnCacheChange();
         }
         // The spinner is hidden even when no expanded playlist is available.
         activity.hideRefreshProgress();
      } else if ("com.CYNEREN.OUMKALTHOUM.Audio121195.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
      } else if ("com.CYNEREN.OUMKALTHOUM.Audio121195.PlaylistManager.broadcast.ERROR".equals(action)) {
         final String statusString =
               intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS");
         if (statusString != null) {
            // A status name that is not a PlaylistStatus constant makes valueOf throw; only
            // ERROR_EXPANDING hides the spinner.
            final PlaylistStatus status =
               PlaylistStatus.valueOf(statusString);
            switch (status) {
               case ERROR_EXPANDING:
                  activity.hideRefreshProgress();
                  break;
                  
               default:
                  break;
            }
         }
      }
   }
}
