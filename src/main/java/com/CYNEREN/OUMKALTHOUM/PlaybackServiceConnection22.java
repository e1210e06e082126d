package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the playback service and makes the activity and the service hold the same
 * playlist.
 */
final class PlaybackServiceConnection22 implements ServiceConnection {
   
   PlaybackServiceConnection22( final Audio121111 _activity ) {
      activity = _activity;
   }

   @Override
   public final void onServiceConnected( final ComponentName _className, final IBinder _rawBinder ) {
      
      // Assign AudioService.
      activity.audioService = ( AudioService ) ( ( ServiceBinder ) _rawBinder ).getService();
      // Set as soon as the binder is cast. onServiceDisconnected clears it again but leaves
      // audioService as it is.
      activity.serviceBound = true;
      activity.refreshPlayback();
      
      // Update UI for play/pause change; a paused service also starts the time blink.
      if ( activity.audioService.getState() == PlayerState.Paused ) {
         activity.updatePlayPauseButtons(false);
         activity.startProgressTimer();
      }
      
      // Initialize playlist from service if it has one we don't already have.
      if ( ( activity.playlist != null ) &&
            ( activity.audioService != null ) ) {
         // Nothing below runs when the activity has no playlist. A null or empty service playlist
         // is replaced by the activity's, and the service's copy of this list replaces the activity's.
         final Playlist servicePlaylist = activity.audioService.getPlaylist();
         // Use service playlist if available.
         if ( ( servicePlaylist != null ) &&
               ( servicePlaylist.size() != 0 ) ) {
            // When the service's playlist is taken over, the adapter is repointed too, so the list
            // shows the service's items.
            if ( activity.playlist.isSamePlaylist( servicePlaylist ) ) {
               // Service has this playlist: take its copy over.
               activity.playlist = servicePlaylist;
               activity.audioService.refresh();
               activity.audioService.setAutoPlay( false );
               // Notify playlist change.
               final PlaylistAdapter adapter = ( PlaylistAdapter ) activity.getListAdapter();
               if ( adapter != null ) {
                  adapter.setPlaylist( servicePlaylist );
               }
            }
         } else {
            // Service playlist is either empty or not yet set.
            activity.audioService.setPlaylist( activity.playlist );
            activity.audioService.refresh();
            activity.audioService.setAutoPlay( false );
         }
         // A selection made before the service connected is shown now and then cleared, so it is
         // handled once.
         if ( activity.loadPending ) {
            activity.bindListAdapter( activity.getListView() );
            activity.loadPending = false;
         }
      }
      // Override controls pane state.
      activity.refreshPlayback();
   }

   @Override
   public final void onServiceDisconnected(final ComponentName _className) {
      activity.serviceBound = false;
   }

   // Data
   final Audio121111 activity;
}
