/*
 * Turns playlist-manager broadcasts into updates of Audio121146. LOADED and EXPANDED adopt the
 * manager's current playlist, reapply the saved modes, sync it with the service and redraw.
 * NOT_LOADED starts an expansion, and an ERROR whose status is ERROR_EXPANDING hides the spinner.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio121146 activity;
	
	public PlaylistManagerReceiver(Audio121146 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		boolean isServicePlaylist = false;
		RepeatMode repeatMode;
		PlayOrder playlistMode;
		Playlist playlist;
		if("com.CYNEREN.OUMKALTHOUM.Audio121146.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// isServicePlaylist ends up true when the service is bound and holds no playlist or
			// the same one; in that case the service is handed the new playlist object directly.
			// It stays false while unbound.
			isServicePlaylist = false;
			if(activity.audioService != null) {
				Playlist sp = activity.audioService.getPlaylist();
				if(sp != null && !sp.isSamePlaylist(activity.playlist)) {
				} else {
					isServicePlaylist = true;
				}
			}
			repeatMode = activity.getRepeatMode();
			playlistMode = activity.getPlaylistMode();
			playlist = Audio121146_PlaylistManager.getCurrentPlaylist();
			if(playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.updateShuffleIndicator(
				activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				// Only the loaded branch saves again; expandPlaylist already asked the manager to
				// save after expanding through its extra.
				activity.savePlaylist();
				if(isServicePlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
				activity.updateSeekBar();
				// A paused service restarts progressUpdater, matching what AudioServiceReceiver
				// does on Paused.
				if(activity.audioService != null
				&& activity.isPlayingPlaylist()
				&& activity.audioService.getState()
				== PlayerState.Paused) {
					if(activity.progressUpdater 
					!= null) {
						activity.progressUpdater.start();
					}
				}
			}
		} else if("com.CYNEREN.OUMKALTHOUM.Audio121146.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			activity.expandPlaylist();
		} else if("com.CYNEREN.OUMKALTHOUM.Audio121146.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			isServicePlaylist = false;
			if(activity.audioService != null) {
				Playlist sp = activity.audioService.getPlaylist();
				if(sp != null && !sp.isSamePlaylist(activity.playlist)) {
				} else {
					isServicePlaylist = true;
				}
			}
			repeatMode = activity.getRepeatMode();
			playlistMode = activity.getPlaylistMode();
			playlist = Audio121146_PlaylistManager.getCurrentPlaylist();
			if(playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playlistMode);
				activity.syncServicePlaylist(activity.playlist);
				activity.refreshList(activity.getListView());
				activity.updateShuffleIndicator(
				activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				if(isServicePlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();
				}
			}
			// The spinner is hidden even when the manager returns no playlist.
			activity.hideProgressSpinner();
		} else if("com.CYNEREN.OUMKALTHOUM.Audio121146.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		} else if("com.CYNEREN.OUMKALTHOUM.Audio121146.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusName = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS");
			if(statusName != null) {
				// An unknown status name makes valueOf throw.
				PlaylistStatus status = PlaylistStatus.valueOf(statusName);
				switch(status) {
				case ERROR_EXPANDING: activity.hideProgressSpinner(); break;
				default: break;
				}
			}
		}
	}
}
