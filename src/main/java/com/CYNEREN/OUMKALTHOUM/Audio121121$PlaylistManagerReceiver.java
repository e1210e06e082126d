/*
 * Takes the playlist manager's results into the activity by reading the manager's static current
 * playlist whenever a load or expansion broadcast arrives. It applies the saved repeat and play
 * order, syncs the service, and refills the list and indicators. If the service had no playlist or
 * was already on this one, it is handed the new playlist and refreshed. A load that found nothing
 * starts an expansion, and an expansion or its error clears the refresh progress.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121121$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio121121 activity;
	
	public Audio121121$PlaylistManagerReceiver(Audio121121 act) {
		super();
		this.activity = act;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.CYNEREN.OUMKALTHOUM.Audio121121.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Measured before the activity's playlist is replaced, because the comparison must use
			// the old playlist.
			boolean playlistsInSync = false;
			if (activity.audioService != null &&
					(activity.audioService.getPlaylist() == null ||
							activity.audioService.getPlaylist().isSamePlaylist(
									activity.playlist))) {
				playlistsInSync = true;
			}
			// Modes come from preferences first, so the user's choices override whatever was
			// stored with the loaded playlist.
			RepeatMode mode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getPlaylistMode();
			Playlist playlist = Audio121121_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(mode);
				activity.playlist.setPlayOrder(playOrder);
				activity.syncServicePlaylist(activity.playlist);
				activity.populateList(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				// Unlike the expanded case, a load writes the playlist back through the manager
				// right away.
				activity.savePlaylist();
				if (playlistsInSync) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.refreshSeekBar();
				// refreshSeekBar does not start the progress timer, so a paused service gets it
				// restarted here.
				if (activity.audioService != null) {
					if (activity.isPlayingThisPlaylist()) {
						if (activity.audioService.getState() == PlayerState.Paused) {
							if (activity.progressTimer != null) {
								activity.progressTimer.start();
							}
						}
					}
				}
			}
		} else if ("com.CYNEREN.OUMKALTHOUM.Audio121121.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No saved playlist could be loaded, so one is built from the resource arrays by
			// expansion.
			activity.expandPlaylist();
		} else if ("com.CYNEREN.OUMKALTHOUM.Audio121121.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean playlistsInSync = false;
			if (activity.audioService != null &&
					(activity.audioService.getPlaylist() == null ||
							activity.audioService.getPlaylist().isSamePlaylist(
									activity.playlist))) {
				playlistsInSync = true;
			}
			RepeatMode mode = activity.getRepeatMode();
			PlayOrder playOrder = activity.getPlaylistMode();
			Playlist playlist = Audio121121_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(mode);
				activity.playlist.setPlayOrder(playOrder);
				activity.syncServicePlaylist(activity.playlist);
				activity.populateList(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				if (playlistsInSync) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// Runs even when the manager has no current playlist, so the progress indicator never
			// stays on after an expansion.
			activity.hideRefreshProgress();
		} else if ("com.CYNEREN.OUMKALTHOUM.Audio121121.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// Nothing to do once saved.
		} else if ("com.CYNEREN.OUMKALTHOUM.Audio121121.PlaylistManager.broadcast.ERROR".equals(action)) {
			String extraVal = intent.getStringExtra(
					"com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS");
			if (extraVal != null) {
				// valueOf throws on an unknown status name; only ERROR_EXPANDING has an effect
				// here.
				PlaylistStatus status = PlaylistStatus.valueOf(extraVal);
				switch (status) {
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
