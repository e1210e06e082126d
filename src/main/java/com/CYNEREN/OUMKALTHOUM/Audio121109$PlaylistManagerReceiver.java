/*
 * Reacts to the playlist manager service's results for the Audio121109 screen. LOADED and EXPANDED
 * read the new playlist from Audio121109_PlaylistManager.getCurrentPlaylist() and stamp it with
 * the stored repeat and shuffle choices. They then install it as the activity's playlist, hand it
 * to the audio service, and redraw the list and indicators. NOT_LOADED falls back to expanding
 * from resources, which later yields EXPANDED or ERROR. An ERROR with status ERROR_EXPANDING only
 * removes the refresh spinner.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121109$PlaylistManagerReceiver
extends
BroadcastReceiver
{
    final Audio121109 activity;

    public Audio121109$PlaylistManagerReceiver(Audio121109 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        if ("com.CYNEREN.OUMKALTHOUM.Audio121109.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // This is computed before activity.playlist is replaced, so it compares the service's
            // playlist with the old list. The service is repointed only when it has no playlist or
            // was already on this one; a service playing some other list is left alone.
            boolean syncPlayer = activity.audioService != null &&
                    (activity.audioService.getPlaylist() == null ||
                    activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
        	// Shuffle and repeat come from shared preferences and override whatever the loaded
        	// file carried.
        	RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getPlaylistMode();
        	Playlist playlist = Audio121109_PlaylistManager.getCurrentPlaylist();

        	if (playlist != null)
        	{
        		activity.playlist = playlist;
        		activity.playlist.setRepeatMode(repeatMode);
        		activity.playlist.setPlayOrder(playOrder);
        		activity.syncPlaylistToService(activity.playlist);
                activity.refreshList(activity.getListView());

                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());

                // Only a loaded playlist is saved here; the EXPAND request already asks the
                // manager to save after expanding.
                activity.savePlaylist();

                if (syncPlayer)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

                // Controls are refreshed after the service swap so the seek bar follows the
                // service's current track.
                activity.updatePlaybackControls();

                // A paused service playing this list gets the time blink started.
                if (activity.audioService != null &&
                        activity.isServicePlayingPlaylist() &&
                        activity.audioService.getState() == PlayerState.Paused)
                {
                    if (activity.progressTimer != null)
                    {
                        activity.progressTimer.start();
                    }
                }
        	}
        }
        else if ("com.CYNEREN.OUMKALTHOUM.Audio121109.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // There is no usable saved file, so the playlist is rebuilt from the resource arrays;
            // the outcome comes back as PLAYLIST_EXPANDED or ERROR.
            activity.expandPlaylist();
        }
        else if ("com.CYNEREN.OUMKALTHOUM.Audio121109.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            boolean syncPlayer = activity.audioService != null &&
                                        (activity.audioService.getPlaylist() == null ||
                                        activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
        	RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playOrder = activity.getPlaylistMode();
        	Playlist playlist = Audio121109_PlaylistManager.getCurrentPlaylist();

        	if (playlist != null)
        	{
        		activity.playlist = playlist;
        		activity.playlist.setRepeatMode(repeatMode);
        		activity.playlist.setPlayOrder(playOrder);
        		activity.syncPlaylistToService(activity.playlist);
                activity.refreshList(activity.getListView());

                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());

                if (syncPlayer)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }

        	// The spinner is hidden even when getCurrentPlaylist returned null, so a failed
        	// expansion does not leave it running.
        	activity.hideRefreshProgress();
        }
        else if ("com.CYNEREN.OUMKALTHOUM.Audio121109.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
        {
            // Nothing to do once the playlist is saved.
        }
        else if ("com.CYNEREN.OUMKALTHOUM.Audio121109.PlaylistManager.broadcast.ERROR".equals(action))
        {
            String statusName = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS");

            if (statusName != null)
            {
                // valueOf throws IllegalArgumentException for a name not in PlaylistStatus; a
                // missing extra skips the whole block.
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);

                switch (status)
                {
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
