/*
 * Reacts to the playlist manager's broadcasts for the player activity. A loaded or expanded
 * playlist is read from the manager's static current playlist. It replaces the activity's
 * playlist, takes the saved repeat and shuffle modes, is passed to the audio service and is
 * redrawn. A load that finds nothing starts an expansion from the track resources. The end of an
 * expansion, or an ERROR_EXPANDING status, hides the refresh spinner.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121160$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio121160 activity;
	
	public Audio121160$PlaylistManagerReceiver(Audio121160 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) { 
		String action = intent.getAction(); 
		if ("com.CYNEREN.OUMKALTHOUM.Audio121160.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// This must be taken before the playlist is replaced. It is true when the service has
			// no playlist or one matching the old activity playlist, and only then is the service
			// switched below.
			boolean serviceMatchesPlaylist = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			// The modes come from preferences, so the user's choices override whatever the stored
			// playlist carried.
			RepeatMode newRepeatMode = activity.getRepeatMode();
			PlayOrder newPlayOrder = activity.getShuffleMode();
			Playlist newPlaylist = Audio121160_PlaylistManager.getCurrentPlaylist();
		    // Check for error loading playlist.
		    if (newPlaylist != null) {
		    	// A null playlist means the manager failed, so the old playlist and list stay as
		    	// they are.
		    	activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(newRepeatMode);
				activity.playlist.setPlayOrder(newPlayOrder);
		    	// Update service playlist to match current playlist.
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.updateModeIndicators();
				// The loaded playlist is written back with the saved modes applied.
				activity.savePlaylist();
				if (serviceMatchesPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.refreshSeekBar();
				// This resumes the ticker when the service is paused on this playlist, since
				// loading leaves it stopped.
				if (activity.audioService != null && activity.isServicePlayingPlaylist()
						&& activity.audioService.getState() == PlayerState.Paused) {
					activity.startProgressTicker();
				}
		    }
		}
		else if ("com.CYNEREN.OUMKALTHOUM.Audio121160.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// With no saved playlist, an expansion starts; its answer is PLAYLIST_EXPANDED or
			// ERROR.
			activity.expandPlaylist();
		}
		else if ("com.CYNEREN.OUMKALTHOUM.Audio121160.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean serviceMatchesPlaylist = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode newRepeatMode = activity.getRepeatMode();
			PlayOrder newPlayOrder = activity.getShuffleMode();
			Playlist newPlaylist = Audio121160_PlaylistManager.getCurrentPlaylist();
		    // Check for error loading playlist.
		    if (newPlaylist != null) {
		    	activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(newRepeatMode);
				activity.playlist.setPlayOrder(newPlayOrder);
		    	// Update service playlist to match current playlist.
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.updateModeIndicators();
				if (serviceMatchesPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
		    }
			// The spinner is hidden even when no playlist came back.
			activity.hideProgressIndicator();
		}
		else if (!"com.CYNEREN.OUMKALTHOUM.Audio121160.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
				&& "com.CYNEREN.OUMKALTHOUM.Audio121160.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusCode = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS");
			if (statusCode != null) {
				// valueOf throws for an unknown name; only ERROR_EXPANDING changes anything.
				PlaylistStatus status = PlaylistStatus.valueOf(statusCode);
				switch (status) {
				case ERROR_EXPANDING:
					activity.hideProgressIndicator();
					break;
				default:
					break;
				}
			}
		}
	} 
}
