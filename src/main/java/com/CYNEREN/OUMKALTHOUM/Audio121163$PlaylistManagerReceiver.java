/*
 * Handles the results that the playlist manager service broadcasts for this screen. A loaded or
 * expanded playlist is taken from the manager's static current playlist and installed in the
 * activity; the stored repeat and order choices are applied again, the playlist is passed to the
 * service, and the list and indicators are refreshed. Only the loaded case saves the playlist back
 * and restarts the progress timer when paused. When nothing could be loaded, an expansion is
 * started, so the screen later receives either PLAYLIST_EXPANDED or ERROR. An ERROR with
 * ERROR_EXPANDING hides the refresh spinner.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121163$PlaylistManagerReceiver extends BroadcastReceiver
{
   final Audio121163 activity;
   
   public Audio121163$PlaylistManagerReceiver (Audio121163 activity)
   {
      super();
      
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent)
   {
      String action = intent.getAction();
      if ("com.CYNEREN.OUMKALTHOUM.Audio121163.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
      {
         // This is computed before activity.playlist is replaced, so it compares the service's
         // playlist with the old one. It is true when the service has no playlist or holds the
         // same playlist, and in that case the service is switched to the new instance below.
         boolean playing =
               activity.audioService != null &&
               (activity.audioService.getPlaylist() == null ||
                     activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
         
         // Both getters read the shared preferences first, so the user's stored repeat and order
         // choices override whatever the loaded file contained.
         RepeatMode repeatMode = activity.getRepeatMode();
         PlayOrder mode = activity.getPlaylistMode();
         // The manager keeps the result in a static field; when that is null, nothing is installed
         // and the screen keeps its current playlist.
         Playlist playlist = Audio121163_PlaylistManager.getCurrentPlaylist();
         if (playlist != null)
         {
            activity.playlist = playlist;
   
            activity.playlist.setRepeatMode(repeatMode);
            activity.playlist.setPlayOrder(mode);

            // updateServicePlaylist carries the service's current index and player state over to
            // the new instance before the service receives it.
            activity.updateServicePlaylist(activity.playlist);
   
            activity.refreshList(activity.getListView());

            activity.updateShuffleIndicator(activity.getPlaylistMode());
            activity.updateRepeatIndicator(activity.getRepeatMode());
            
            // savePlaylist hands this playlist back to the manager and starts a SAVE, which is
            // answered by PLAYLIST_SAVED; that broadcast is ignored below.
            activity.savePlaylist();
            
            if (playing)
            {
               activity.audioService.setPlaylist(activity.playlist);
               activity.audioService.refresh();
            }
            
            activity.updateSeekBar();
            
            // When the service is paused on this playlist, the timer is restarted, just as the
            // Paused case of the audio service receiver does.
            if (activity.audioService != null &&
                  activity.isPlayingThisPlaylist() &&
                  activity.audioService.getState() ==
                    PlayerState.Paused)
            {
               if (activity.progressTimer != null)
               {
                  activity.progressTimer.start();
               }
            }
         }
      }
      else if ("com.CYNEREN.OUMKALTHOUM.Audio121163.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
      {
         // A failed load falls back to building the playlist from the resource arrays through an
         // expansion.
         activity.expandPlaylist();
      }
      else if ("com.CYNEREN.OUMKALTHOUM.Audio121163.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
      {
         // Same ordering rule as in the loaded case: the service's playlist is compared with the
         // old activity playlist before it is replaced.
         boolean playing =
               activity.audioService != null &&
               (activity.audioService.getPlaylist() == null ||
                     activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
         
         RepeatMode repeatMode = activity.getRepeatMode();
         PlayOrder mode = activity.getPlaylistMode();
         
         Playlist playlist =
               Audio121163_PlaylistManager.getCurrentPlaylist();
         if (playlist != null)
         {
            activity.playlist = playlist;
   
            activity.playlist.setRepeatMode(repeatMode);
            activity.playlist.setPlayOrder(mode);
   
            activity.updateServicePlaylist(activity.playlist);
            
            activity.refreshList(activity.getListView());

            activity.updateShuffleIndicator(activity.getPlaylistMode());
            activity.updateRepeatIndicator(activity.getRepeatMode());
            
            if (playing)
            {
               activity.audioService.setPlaylist(activity.playlist);
               activity.audioService.refresh();
            }
         }
         
         // The spinner started by expandPlaylist is hidden even when the manager has no playlist
         // to give, so it cannot stay on after a finished expansion.
         activity.hideRefreshProgress();
      }
      else if ("com.CYNEREN.OUMKALTHOUM.Audio121163.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
      {
      }
      else if ("com.CYNEREN.OUMKALTHOUM.Audio121163.PlaylistManager.broadcast.ERROR".equals(action))
      {
         String status =
               intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS");
         if (status != null)
         {
            // valueOf throws IllegalArgumentException when the STATUS extra holds a name that
            // PlaylistStatus does not have.
            PlaylistStatus s = PlaylistStatus.valueOf(status);
            switch (s)
            {
            // Only a failed expansion affects the screen, by stopping the refresh spinner; any
            // other error status is ignored.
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
