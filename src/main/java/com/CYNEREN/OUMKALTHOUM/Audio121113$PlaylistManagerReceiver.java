/*
 * Handles results from the playlist manager service for the activity that owns it. LOADED and
 * EXPANDED adopt the manager's current playlist, reapply the saved repeat and shuffle modes, sync
 * it with the audio service and redraw the list and indicators. NOT_LOADED asks for an expansion
 * instead. EXPANDED and an ERROR_EXPANDING status hide the refresh progress that expandPlaylist
 * showed. Decisions about the service are made against the activity's old playlist before it is
 * replaced.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121113$PlaylistManagerReceiver extends BroadcastReceiver {  
	final Audio121113 activity;

	public Audio121113$PlaylistManagerReceiver(final Audio121113 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		
		if ("com.CYNEREN.OUMKALTHOUM.Audio121113.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// updateService is worked out before activity.playlist is replaced. It is false with
			// no service, false when the service holds a different playlist, and true when the
			// service has no playlist or the same one.
			boolean updateService = true;
			
			if (activity.audioService != null) {
				final Playlist servicePlaylist = activity.audioService.getPlaylist();
				
				if (servicePlaylist != null) {
					final Playlist playlist = activity.playlist;
					
					if (servicePlaylist.isSamePlaylist(playlist) == false) {
						updateService = false;
					}
				}
			} else {
				updateService = false;
			}
			
			// The modes come from preferences, so the user's saved choice overrides whatever the
			// loaded playlist carries.
			final RepeatMode repeatMode = activity.getRepeatMode();
			final PlayOrder shuffleMode = activity.getShuffleMode();
			final Playlist playlist = Audio121113_PlaylistManager.getCurrentPlaylist();
			
			if (playlist != null) {
				activity.playlist = playlist;
				
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);
				
				// syncServicePlaylist carries the service's current track and player state over to
				// the new playlist object before the list is drawn.
				activity.syncServicePlaylist(activity.playlist);
				
				activity.refreshList(activity.getListView());
				
				activity.updateShuffleIndicator(activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				// Only the LOADED path saves again; the EXPAND request already asks the manager to
				// save after expanding.
				activity.savePlaylist();
				
				// updateService can only be true when audioService is non-null, so no null check
				// is needed here.
				if (updateService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				
				activity.updateSeekBar();
				
				if (activity.audioService != null) {
					// Restarts the progress timer when this playlist is paused, as the audio
					// receiver does on a Paused broadcast.
					if (activity.isPlayingThisPlaylist()) {
						if (activity.audioService.getState() == PlayerState.Paused) {
							if (activity.progressTimer != null) {
								activity.progressTimer.start();
							}
						}
					}
				}
			}
		} else if ("com.CYNEREN.OUMKALTHOUM.Audio121113.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// A failed load falls back to expanding the playlist from the resource arrays.
			activity.expandPlaylist();
		} else if ("com.CYNEREN.OUMKALTHOUM.Audio121113.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean updateService = true;
			
			if (activity.audioService != null) {
				final Playlist servicePlaylist = activity.audioService.getPlaylist();
				
				if (servicePlaylist != null) {
					final Playlist playlist = activity.playlist;
					
					if (servicePlaylist.isSamePlaylist(playlist) == false) {
						updateService = false;
					}
				}
			} else {
				updateService = false;
			}
			
			final RepeatMode repeatMode = activity.getRepeatMode();
			final PlayOrder shuffleMode = activity.getShuffleMode();
			final Playlist playlist = Audio121113_PlaylistManager.getCurrentPlaylist();
			
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);
				
				activity.syncServicePlaylist(activity.playlist);
				
				activity.refreshList(activity.getListView());
				
				activity.updateShuffleIndicator(activity.getShuffleMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				
				if (updateService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}			
			
			// Runs even when the manager has no current playlist, so the progress indicator never
			// stays up.
			activity.hideRefreshProgress();
		} else if ("com.CYNEREN.OUMKALTHOUM.Audio121113.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			
		} else if ("com.CYNEREN.OUMKALTHOUM.Audio121113.PlaylistManager.broadcast.ERROR".equals(action)) {
			final String status = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS");
			
			if (status != null) {
				// valueOf throws for a status name that PlaylistStatus does not define.
				final PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
			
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
