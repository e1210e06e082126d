/*
 * Applies the results of the playlist manager service to the audio list activity. A loaded or
 * expanded playlist is read from the manager's static holder, given the user's current repeat and
 * shuffle settings, synced into the playback service and shown in the list. A failed load starts
 * an expansion from resources instead, and the end or failure of an expansion hides the refresh
 * spinner.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121166$PlaylistManagerReceiver extends BroadcastReceiver
{
	final Audio121166 activity;
	
	public Audio121166$PlaylistManagerReceiver(Audio121166 activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
		boolean playingThisPlaylist = false;
		
		String action = intent.getAction();
		if ("com.CYNEREN.OUMKALTHOUM.Audio121166.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			
			// Computed before activity.playlist is replaced, so it compares the service's playlist
			// with the old one; a service with no playlist also counts as playing this one.
			if (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))) {
				playingThisPlaylist = true;
			}
			
			// The stored preferences override whatever repeat mode and play order the loaded
			// playlist carries.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getShuffleMode();
			
			Playlist loadedPlaylist = Audio121166_PlaylistManager.getPlaylist();
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				
				// Syncing first lets the new playlist take over the service's current index and
				// player state before the adapter and indicators show it.
				activity.syncServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				activity.updateIndicators();
				activity.savePlaylist();
				
				if (playingThisPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}

				activity.updateSeekBar();
				
				if (activity.audioService != null
						&& activity.isPlayingThisPlaylist()
						&& activity.audioService.getState() == PlayerState.Paused) {
					activity.startProgressTimer();
				}
			}
		}
		else if ("com.CYNEREN.OUMKALTHOUM.Audio121166.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No saved playlist could be used, so the playlist is rebuilt from the resource
			// arrays.
			activity.expandPlaylist();
		}
		else if ("com.CYNEREN.OUMKALTHOUM.Audio121166.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

			if (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist))) {
				playingThisPlaylist = true;
			}
			
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getShuffleMode();
			
			Playlist loadedPlaylist = Audio121166_PlaylistManager.getPlaylist();
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);
				
				activity.syncServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				activity.updateIndicators();

				if (playingThisPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			
			// The spinner is hidden even when the manager returned no playlist; unlike the loaded
			// case, nothing is saved here.
			activity.hideRefreshProgress();
		}
		else if ("com.CYNEREN.OUMKALTHOUM.Audio121166.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do once the playlist is saved.
		}
		else if ("com.CYNEREN.OUMKALTHOUM.Audio121166.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS");
			if (status != null) {
				// Only ERROR_EXPANDING has a visible effect; the status string must name a
				// PlaylistStatus constant.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
				switch (playlistStatus) {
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
