/*
 * Handles the binding to the playback service for Audio121166 in the same order as
 * PlaybackServiceConnection8. It stores the service, updates the seek bar, starts the progress
 * timer when paused, reconciles playlists, and then updates indicators. On disconnect only
 * serviceBound is cleared.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnectionAlt
  implements ServiceConnection
{
  final Audio121166 activity;

  PlaybackServiceConnectionAlt(Audio121166 audio)
  {
    this.activity = audio;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder service)
  {
    activity.audioService = ((AudioService)((ServiceBinder)service).getService());
    activity.serviceBound = true;
    activity.updateSeekBar();

    // startProgressTimer runs only when the service reports Paused.
    if (activity.audioService.getState() == PlayerState.Paused)
    {
      activity.startProgressTimer();
    }

    if ((activity.playlist != null) && (activity.audioService != null))
    {
      Playlist playlist = activity.audioService.getPlaylist();
      // A missing or empty service playlist is replaced by the activity's, with autoplay turned
      // off. A different non-empty service playlist is left untouched by both branches.
      if ((playlist == null) || (playlist.size() == 0))
      {
        activity.audioService.setPlaylist(activity.playlist);
        activity.audioService.refresh();
        activity.audioService.setAutoPlay(false);
      }
      else if (activity.playlist.isSamePlaylist(playlist))
      {
        // For the same playlist, the service's instance replaces the activity's, and the adapter
        // is pointed at it so all three share one object.
        activity.playlist = playlist;

        activity.audioService.refresh();
        activity.audioService.setAutoPlay(false);

        PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
        if (adapter != null)
        {
          adapter.setPlaylist(playlist);
        }
      }


      // playFirstTrackPending is read only while a playlist exists.
      if (activity.playFirstTrackPending)
      {
        // playTrack(0) runs after the reconciliation above, so it uses the playlist settled there.
        activity.playTrack(0);
        activity.playFirstTrackPending = false;
      }
    }

    activity.updateIndicators();
  }

  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    activity.serviceBound = false;
  }
}
