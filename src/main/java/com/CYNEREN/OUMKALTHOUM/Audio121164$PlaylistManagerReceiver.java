/*
 * Applies the playlist manager's results to the activity. On a loaded or expanded broadcast it
 * takes the manager's static current playlist and gives it the modes stored in preferences. It
 * then syncs that playlist with the audio service and redraws the list and indicators; a load also
 * saves it again. A not-loaded broadcast starts an expansion, and an expansion error hides the
 * refresh spinner.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121164$PlaylistManagerReceiver 
extends BroadcastReceiver
{
	final Audio121164 activity;
	
	public Audio121164$PlaylistManagerReceiver(Audio121164 activity)
	{
		super();
		this.activity = activity;
	}
	
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.CYNEREN.OUMKALTHOUM.Audio121164.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
		{
			// This is computed before the playlist is replaced, so it compares against the old
			// playlist. It is also true when the service has no playlist yet.
			boolean playlistActive = (this.activity.audioService != null
					&& (this.activity.audioService.getPlaylist() == null
					|| this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)));
			// The stored modes are read first and override whatever modes the delivered playlist
			// carries.
			RepeatMode repeatMode = this.activity.getRepeatMode();
			PlayOrder shuffleMode = this.activity.getShuffleMode();
			// A null result leaves the activity's playlist and screen unchanged.
			Playlist tempPlaylist = Audio121164_PlaylistManager.getCurrentPlaylist();
			if (tempPlaylist != null)
			{
				this.activity.playlist = tempPlaylist;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlayOrder(shuffleMode);
				// syncPlaylist copies the service's current track and state into the new playlist.
				// It returns without touching the service when the service holds an unrelated
				// playlist.
				this.activity.syncPlaylist(this.activity.playlist);
				this.activity.refreshList(this.activity.getListView());
				this.activity.updateShuffleIndicator(this.activity.getShuffleMode());
				this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
				// Only the load path saves here; the expansion request itself asks the manager to
				// save after expanding.
				this.activity.savePlaylist();
				if (playlistActive)
				{
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.refresh();
				}
				this.activity.updateSeekBar();
				if (this.activity.audioService != null
						&& this.activity.isPlayingPlaylist()
						&& this.activity.audioService.getState() == PlayerState.Paused)
				{
					// A paused service gets the same timer call that the Paused state broadcast
					// makes.
					this.activity.pauseProgressTimer();
				}
			}
		}
		else if ("com.CYNEREN.OUMKALTHOUM.Audio121164.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
		{
			// No stored playlist exists, so the playlist is rebuilt from resources; expandPlaylist
			// shows the refresh spinner.
			this.activity.expandPlaylist();
		}
		else if ("com.CYNEREN.OUMKALTHOUM.Audio121164.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
		{
			boolean playlistActive = (this.activity.audioService != null
					&& (this.activity.audioService.getPlaylist() == null
					|| this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist)));
			RepeatMode repeatMode = this.activity.getRepeatMode();
			PlayOrder shuffleMode = this.activity.getShuffleMode();
			Playlist tempPlaylist = Audio121164_PlaylistManager.getCurrentPlaylist();
			if (tempPlaylist != null)
			{
				this.activity.playlist = tempPlaylist;
				this.activity.playlist.setRepeatMode(repeatMode);
				this.activity.playlist.setPlayOrder(shuffleMode);
				this.activity.syncPlaylist(this.activity.playlist);
				this.activity.refreshList(this.activity.getListView());
				this.activity.updateShuffleIndicator(this.activity.getShuffleMode());
				this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
				if (playlistActive)
				{
					this.activity.audioService.setPlaylist(this.activity.playlist);
					this.activity.audioService.refresh();
				}
			}
			// The spinner is hidden even when no playlist was delivered.
			this.activity.hideRefreshSpinner();
		}
		else if ("com.CYNEREN.OUMKALTHOUM.Audio121164.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
		{										
		}
		else if ("com.CYNEREN.OUMKALTHOUM.Audio121164.PlaylistManager.broadcast.ERROR".equals(action))
		{
			String status = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS");
			if (status != null)
			{
				// valueOf throws IllegalArgumentException if the status extra names no
				// PlaylistStatus constant.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
				switch (playlistStatus)
				{
					case ERROR_EXPANDING:
						this.activity.hideRefreshSpinner();
						break;
					default:
						break;
				}
			}
		}
	}
}
