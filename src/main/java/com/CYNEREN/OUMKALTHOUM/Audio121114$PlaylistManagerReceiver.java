/*
 * Reacts to the playlist manager's broadcasts by installing the manager's current playlist into
 * the activity and, when the player allows it, into the audio service. A loaded or expanded
 * playlist takes the repeat mode and play order from the activity's stored preferences, is
 * synchronised with the service and redrawn, and has its indicators updated. A loaded playlist is
 * also saved again, and the seek bar and the paused-state ticker are restored. A failed load
 * starts an expansion, and both a finished expansion and an expansion error hide the refresh
 * progress indicator.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcast events from PlaylistManager.
 */
public class Audio121114$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Audio121114 activity;

	public Audio121114$PlaylistManagerReceiver(Audio121114 activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		if ("com.CYNEREN.OUMKALTHOUM.Audio121114.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// Hand the new playlist to the player only if the player
			// has no playlist or is using this one.
			boolean synchronize = false;

			// The decision is taken before activity.playlist is replaced below, so it compares the
			// service's playlist with the playlist the activity showed until now.
			if (activity.audioService != null)
			{
				if ( (activity.audioService.getPlaylist() == null) ||
					 (activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))
				   )
				{
					synchronize = true;
				}
			}
			// Both modes come from the activity's shared preferences, so the stored user settings
			// override whatever the loaded playlist carried.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getShuffleMode();
			// The manager hands the playlist over through a static holder; when that holder is
			// empty this branch leaves the activity untouched.
			Playlist savedPlaylist = Audio121114_PlaylistManager.getCurrentPlaylist();

            if (savedPlaylist != null)
            {
				activity.playlist = savedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);

				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.updateShuffleIndicator(activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				// Writes the playlist back under PLAYLIST_FILENAME, now carrying the preference
				// modes just applied.
				activity.savePlaylist();

				// Example: the service had no playlist, so synchronize is true and the service
				// also receives the new playlist and refreshes.
				if (synchronize)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

				// Set the elapsed and total time indicators
				activity.refreshSeekBar();

				// If the playback is paused, start the progress ticker.
				if (activity.audioService != null &&
					activity.isPlayingFromPlaylist() &&
					activity.audioService.getState() == PlayerState.Paused)
				{
					if (activity.progressTicker != null)
					{
						activity.progressTicker.start();
					}
				}
			}
		}
		else if ("com.CYNEREN.OUMKALTHOUM.Audio121114.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// No saved playlist was found. Expand it.
			activity.expandPlaylist();
		}
		else if ("com.CYNEREN.OUMKALTHOUM.Audio121114.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			// Hand the new playlist to the player only if the player
			// has no playlist or is using this one.
			boolean synchronize = false;

			if (activity.audioService != null)
			{
				if ( (activity.audioService.getPlaylist() == null) ||
					 (activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))
				   )
				{
					synchronize = true;
				}
			}
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getShuffleMode();
			Playlist savedPlaylist = Audio121114_PlaylistManager.getCurrentPlaylist();

            if (savedPlaylist != null)
            {
				activity.playlist = savedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);

				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.updateShuffleIndicator(activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());

				if (synchronize)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// Runs whether or not a playlist arrived, so the indicator started by expandPlaylist
			// is removed in both cases.
			activity.hideProgressAction();
		}
		else if ("com.CYNEREN.OUMKALTHOUM.Audio121114.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
		}
		else if ("com.CYNEREN.OUMKALTHOUM.Audio121114.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String statusText = intent.getStringExtra(
					"com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS");

			if (statusText != null)
			{
				// STATUS must name a PlaylistStatus constant, since valueOf throws otherwise. Only
				// ERROR_EXPANDING hides the progress indicator; every other status is ignored.
				PlaylistStatus status = PlaylistStatus.valueOf(statusText);

				switch (status)
				{
					case ERROR_EXPANDING:
						activity.hideProgressAction();
					break;

					default:
					break;
				}
			}
		}
	}
}
