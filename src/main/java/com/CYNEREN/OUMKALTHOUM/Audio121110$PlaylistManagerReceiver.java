/*
 * Reacts to playlist manager broadcasts by adopting the manager's current playlist into the
 * activity. On load or expansion it reapplies the saved repeat and shuffle modes, pushes the
 * playlist to the audio service and refreshes the list and indicators. A failed load starts an
 * expansion, and the end of an expansion or an expansion error hides the refresh progress. onStart
 * registers it and onStop unregisters it.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121110$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio121110 activity;

	public Audio121110$PlaylistManagerReceiver(Audio121110 activity) {
		this.activity = activity;
	}

	// Called when the BroadcastReceiver is receiving an Intent broadcast.
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.CYNEREN.OUMKALTHOUM.Audio121110.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activity.playlist is replaced, so it compares the service's playlist
			// with the old one. It is also true when the service has no playlist, and it is never
			// true without a bound service.
			boolean samePlaylist = activity.audioService != null 
					&& ((activity.audioService.getPlaylist() == null)
							|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			// Modes come from preferences so the user's choice overrides whatever the loaded
			// playlist carried.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder shuffleMode = activity.getShuffleMode();
			Playlist newPlaylist = Audio121110_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);
				Audio121110.syncServicePlaylist(activity, activity.playlist);
				Audio121110.refreshList(activity, activity.getListView());
				Audio121110.updateIndicators(activity);
				// Only a loaded playlist is saved here, because the expansion request asks the
				// manager to save after expanding.
				activity.savePlaylist();
				if (samePlaylist) {
					// samePlaylist guarantees audioService is non-null here.
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				
				activity.updateSeekBar();
				if (activity.audioService != null) {
					if (activity.isPlayingPlaylist()) {
						// updateSeekBar does not start the progress timer, so a paused service
						// needs it started here.
						if (activity.audioService.getState() == PlayerState.Paused){
							Audio121110.startProgressUpdates(activity);
						}
					}
				}
			}
		} else if ("com.CYNEREN.OUMKALTHOUM.Audio121110.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// With no usable saved playlist, the manager is asked to build one from the resource
			// arrays.
			activity.expandPlaylist();
		} else if ("com.CYNEREN.OUMKALTHOUM.Audio121110.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			
			boolean samePlaylist = activity.audioService != null 
					&& ((activity.audioService.getPlaylist() == null)
							|| activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder shuffleMode = activity.getShuffleMode();
			Playlist newPlaylist = Audio121110_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(shuffleMode);
				Audio121110.syncServicePlaylist(activity, activity.playlist);
				Audio121110.refreshList(activity, activity.getListView());
				Audio121110.updateIndicators(activity);
				if (samePlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// Progress is hidden whether or not the manager had a playlist to hand over.
			activity.hideExpandProgress();
		} else if ("com.CYNEREN.OUMKALTHOUM.Audio121110.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if ("com.CYNEREN.OUMKALTHOUM.Audio121110.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS");
			if (status != null) {
				// valueOf throws on an unknown status name. Of all statuses, only ERROR_EXPANDING
				// changes anything, by hiding the progress.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
				switch (playlistStatus) {
					case ERROR_EXPANDING:
						activity.hideExpandProgress();
						break;
					default:
						break;
				}
			}
		}
	}
}
