/*
 * Applies Audio121176_PlaylistManager results to the activity. A loaded or expanded list is taken
 * from the manager's static slot, given the repeat and order modes stored in preferences, synced
 * with the service, and redrawn. A load that finds no saved file starts an expansion, and both the
 * expanded path and the error-while-expanding path hide the refresh progress. Only the loaded path
 * saves the list back and restarts the paused timer.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121176$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio121176 activity;
	
	public Audio121176$PlaylistManagerReceiver(Audio121176 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();	
		
		if ("com.CYNEREN.OUMKALTHOUM.Audio121176.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced, so it compares the service with the
			// previous list. A service that has no list counts as a match.
			boolean matchesService = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getPlaylistMode();

			// A null static playlist leaves the current list and UI as they were.
			Playlist staticPlaylist = Audio121176_PlaylistManager.getPlaylist();
			if(staticPlaylist != null) {
				activity.playlist = staticPlaylist;

				// The modes stored in preferences apply to the new playlist.
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);

				activity.syncServicePlaylist(activity.playlist);
				
				// Recreate the UI.
				activity.restoreListState(activity.getListView());

				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());

				// Sync the saved file with the new playlist.
				activity.savePlaylist();

				// Only a service that was on the old list, or on none, is switched to the new
				// list.
				if(matchesService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			
				activity.updateSeekBar();
				
				if(activity.audioService != null) {
					// Restarts the timer when the service is paused on this list, as the Paused
					// broadcast would.
					if(activity.isPlayingPlaylist() && (activity.audioService.getState() == PlayerState.Paused)) {
						if(activity.progressHelper != null) {
							activity.progressHelper.start();
						}
					}
				}
			}
		}
		else if ("com.CYNEREN.OUMKALTHOUM.Audio121176.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No saved file yet, so expand now.
			activity.expandPlaylist();
		}
		else if ("com.CYNEREN.OUMKALTHOUM.Audio121176.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same check as for PLAYLIST_LOADED, again taken before the list field is replaced.
			boolean matchesService = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getPlaylistMode();

			Playlist staticPlaylist = Audio121176_PlaylistManager.getPlaylist();
			if(staticPlaylist != null) {
				activity.playlist = staticPlaylist;

				// The modes stored in preferences apply to the new playlist.
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playOrder);

				activity.syncServicePlaylist(activity.playlist);
				
				// Recreate the UI.
				activity.restoreListState(activity.getListView());

				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());

				if(matchesService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
	
			// Put away the progress indicator.
			activity.hideRefreshProgress();
		}
		else if ("com.CYNEREN.OUMKALTHOUM.Audio121176.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		}
		else if("com.CYNEREN.OUMKALTHOUM.Audio121176.PlaylistManager.broadcast.ERROR".equals(action)) {
			// Check for playlist expansion error.
			String status = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS");
			// STATUS must name a PlaylistStatus or valueOf throws. Only ERROR_EXPANDING hides the
			// progress indicator.
			if(status != null) {
				PlaylistStatus statusValue = PlaylistStatus.valueOf(status);
				switch(statusValue) {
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
