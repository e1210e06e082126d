/*
 * Applies PlaylistManager results to the activity. On a loaded or expanded broadcast it takes the
 * manager's current playlist and reapplies the saved repeat and shuffle settings. It then hands
 * the playlist to the audio service and rebuilds the list and indicators. A not-loaded broadcast
 * requests an expansion, whose result comes back as an expanded broadcast. Expanded broadcasts and
 * expansion errors hide the refresh progress indicator.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Broadcast receiver that updates the UI when the Playlist Manager has loaded or expanded a playlist. */
public class Audio121165$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Audio121165 activity;

	/**
	 * Creates a new PlaylistManagerReceiver for the specified activity.
	 * @param activity An instance of the parent activity.
	 */
	public Audio121165$PlaylistManagerReceiver(Audio121165 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		if ("com.CYNEREN.OUMKALTHOUM.Audio121165.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// This is evaluated before activity.playlist is replaced, because isSamePlaylist must
			// compare against the old list. A service with no playlist also counts as in sync.
			boolean syncPlayer = (activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			// The modes come from saved preferences and override whatever the manager's playlist
			// carried.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playMode = activity.getPlaylistMode();
			Playlist plist = Audio121165_PlaylistManager.getCurrentPlaylist();
			// With no current playlist, the broadcast changes nothing.
			if (plist != null)
			{
				activity.playlist = plist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playMode);
				Audio121165.syncServicePlaylist(activity, activity.playlist);
				Audio121165.refreshList(activity, activity.getListView()); // Also notifies that the underlying data changed.
				Audio121165.updateIndicators(activity);
				// The loaded playlist is saved here. The expanded branch omits this step because
				// expandPlaylist already asks the manager to save after expanding.
				activity.savePlaylist();
				if (syncPlayer)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				Audio121165.isSeekLoggingEnabled();
				activity.updateSeekBar();
				Audio121165.isPositionLoggingEnabled();
				// This restarts the paused-time timer when the service is paused on this playlist,
				// matching the Paused state handling in the audio receiver.
				if ((activity.audioService != null) && activity.isPlaybackActive() && (activity.audioService.getState() == PlayerState.Paused))
					Audio121165.startProgressTimer(activity);
				Audio121165.isCacheLoggingEnabled();
			}
		}
		else if ("com.CYNEREN.OUMKALTHOUM.Audio121165.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			activity.expandPlaylist();
		else if ("com.CYNEREN.OUMKALTHOUM.Audio121165.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			boolean syncPlayer = (activity.audioService != null) && ((activity.audioService.getPlaylist() == null) || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playMode = activity.getPlaylistMode();
			Playlist plist = Audio121165_PlaylistManager.getCurrentPlaylist();
			if (plist != null)
			{
				activity.playlist = plist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playMode);
				Audio121165.syncServicePlaylist(activity, activity.playlist);
				Audio121165.refreshList(activity, activity.getListView()); // Also notifies that the underlying data changed.
				Audio121165.updateIndicators(activity);
				if (syncPlayer)
				{
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				Audio121165.isCacheLoggingEnabled();
			}
			// Progress is hidden even when no playlist came back, so the indicator cannot stay
			// spinning.
			activity.hideRefreshProgress();
		}
		else if ("com.CYNEREN.OUMKALTHOUM.Audio121165.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{
			// Nothing to do.
		}
		else if ("com.CYNEREN.OUMKALTHOUM.Audio121165.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String status = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS");
			if (status != null)
			{
				// valueOf throws if the status extra names no PlaylistStatus constant.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
				switch (playlistStatus)
				{
				// Only an expansion failure needs UI work, because it ends the refresh that
				// expandPlaylist showed. Other error statuses are ignored.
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
