/*
 * Handles the binding to the playback service for Audio121130. On connect it stores the service,
 * refreshes the seek bar, starts the progress timer if the service is paused, and reconciles the
 * activity's playlist with the service's. It then updates the shuffle and repeat indicators. On
 * disconnect only serviceBound is cleared, and audioService keeps its reference.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection8
  implements ServiceConnection
{
  final Audio121130 activity;

  PlaybackServiceConnection8(Audio121130 audio)
  {
    this.activity = audio;
  }

  @Override
  public final void onServiceConnected(ComponentName name, IBinder service)
  {
    activity.audioService = ((AudioService)((ServiceBinder)service).getService());
    activity.serviceBound = true;
    activity.refreshSeekBar();

    Audio121130 audioTemp = activity;
    // The time starts blinking only when the service reports Paused.
    if (activity.audioService.getState() == PlayerState.Paused)
    {
      activity.progressTimer.start();
    }

    if ((activity.playlist != null) && (activity.audioService != null))
    {
      Playlist playlist = activity.audioService.getPlaylist();
      // A missing or empty service playlist is replaced by the activity's, and autoplay is turned
      // off after the refresh. A different non-empty service playlist is left in place by both
      // branches.
      if ((playlist == null) || (playlist.size() == 0))
      {
        activity.audioService.setPlaylist(activity.playlist);
        activity.audioService.refresh();
        activity.audioService.setAutoPlay(false);
      }
      else if (activity.playlist.isSamePlaylist(playlist))
      {
        // When both describe the same playlist, the service's instance is adopted, so the
        // activity, the service and the adapter all share one object.
        activity.playlist = playlist;

        activity.audioService.refresh();
        activity.audioService.setAutoPlay(false);

        PlaylistAdapter adapter = (PlaylistAdapter)activity.getListAdapter();
        if (adapter != null)
        {
          adapter.setPlaylist(playlist);
        }
      }


      // pendingRestore is read only while a playlist exists; it starts track 0 and is cleared.
      if (activity.pendingRestore)
      {
        // The pending restore starts track 0 only after the playlist has been handed over or
        // adopted above.
        activity.playTrack(0);
        activity.pendingRestore = false;
      }
    }

    activity.updateShuffleIndicator(activity.getShuffleMode()); activity.updateRepeatIndicator(activity.getRepeatMode());
  }

  @Override
  public final void onServiceDisconnected(ComponentName name)
  {
    activity.serviceBound = false;
  }
}
