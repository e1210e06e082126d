/*
 * Applies playlist-manager results to the activity. When a playlist has been loaded or expanded,
 * it takes the playlist held in Audio121188_PlaylistManager's static slot and reapplies the stored
 * repeat and play-order modes. When the service holds a list with the same items, it copies the
 * service's position onto the new list, and it hands the list to the service unless the service
 * plays a different one. It then refreshes the adapter and indicators. A not-loaded result starts
 * an expansion, and an expansion error hides the spinner. Only LOADED saves the file and refreshes
 * the playback UI, and only EXPANDED hides the spinner.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121188$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio121188 activity;

	public Audio121188$PlaylistManagerReceiver(Audio121188 activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.CYNEREN.OUMKALTHOUM.Audio121188.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before the playlist field is replaced. It is true when the service has no
			// playlist or holds one matching the activity's old list, which means the service was
			// following this activity.
			boolean activePlaylist = (activity.audioService != null) &&
				((activity.audioService.getPlaylist() == null) ||
						activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			// Read from preferences and pushed onto the incoming list, so the user's saved modes
			// override whatever modes the list carried.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playlistMode = activity.getPlaylistMode();
			// Null when the manager holds no playlist; then the activity's state is left as it
			// was.
			Playlist tempPlaylist = Audio121188_PlaylistManager.getPlaylist();
			if (tempPlaylist != null) {
				activity.playlist = tempPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playlistMode);
				if (activity.audioService != null && activity.playlist != null) {
					Playlist servicePlaylist = activity.audioService.getPlaylist();
					boolean keepServicePlaylist = false;
					if (servicePlaylist != null) {
						// When equals reports that the service already holds this list, no index
						// is merged, but the player state is still copied below.
						if (!servicePlaylist.equals(activity.playlist)) {
							// There is a playlist but it's not the same playlist object
							if (servicePlaylist.isSamePlaylist(activity.playlist)) {
								// But it has the same list of items so we can use its playlist position
								int trackIndex = servicePlaylist.getCurrentIndex();
								// The stored index is used as is only when it still points at the
								// service's current item. Otherwise the current item is found in
								// the new list first by item and then by URI. For example, if the
								// service index is 3 but playback moved to another track, that
								// track's index is used; if neither lookup finds it, the index
								// stays -1.
								if (trackIndex == -1 ||
										(!(AudioItem.isSameItem(servicePlaylist.getItem(trackIndex),
												activity.audioService.getCurrentItem())))) {
									// There is no current list position
									// or the current track has moved on
									AudioItem audioItem = activity.audioService.getCurrentItem();
									if (audioItem != null) {
										trackIndex = activity.playlist.indexOf(audioItem);
										if (trackIndex == -1) {
											trackIndex = activity.playlist.indexOfUri(audioItem.getUri());
										}
									} else {
										trackIndex = -1;
									}
								}
								// An invalid index, such as -1 from a failed lookup, leaves the
								// new list's own current index in place.
								if (activity.playlist.isValidIndex(trackIndex)) {
									activity.playlist.setCurrentIndex(trackIndex);
								}
							} else {
								// The service plays a different list; leave it untouched
								keepServicePlaylist = true;
							}
						}
						// Copies the service's state onto the new list so its rows show playing or
						// paused for the same tracks.
						if (!keepServicePlaylist) {
							activity.playlist.setPlayerState(activity.audioService.getState());
						}
					}
					// Also reached when the service had no playlist, so a fresh list is handed to
					// it.
					if (!keepServicePlaylist) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refresh();
					}
				}
				activity.updateListAdapter(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				// Writes the merged list back through the manager so the reapplied modes and the
				// merged position persist.
				activity.savePlaylistFile();
				// Uses the check made against the old list, so a service that was following this
				// activity receives the new list even when it was kept above.
				if (activePlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();					
				}
				activity.refreshPlaybackUi();
				// A paused track of this playlist restarts the ticker, as a Paused state broadcast
				// would.
				if (activity.audioService != null && activity.isPlayingThisPlaylist() && activity.audioService.getState() == PlayerState.Paused) {
					if (activity.progressTicker != null) {
						activity.progressTicker.start();
					}
				}
			}
		} else if ("com.CYNEREN.OUMKALTHOUM.Audio121188.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No saved file could be used, so the list is rebuilt from resources through the
			// manager instead.
			activity.expandPlaylist();
		} else if ("com.CYNEREN.OUMKALTHOUM.Audio121188.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			// Same merge as the LOADED branch, but here the file is not saved and the playback UI
			// is not refreshed.
			boolean activePlaylist = (activity.audioService != null) &&
				((activity.audioService.getPlaylist() == null) ||
						activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playlistMode = activity.getPlaylistMode();
			Playlist tempPlaylist = Audio121188_PlaylistManager.getPlaylist();
			if (tempPlaylist != null) {
				activity.playlist = tempPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlayOrder(playlistMode);
				if (activity.audioService != null && activity.playlist != null) {
					Playlist servicePlaylist = activity.audioService.getPlaylist();
					boolean keepServicePlaylist = false;
					if (servicePlaylist != null) {
						if (!servicePlaylist.equals(activity.playlist)) {
							// There is a playlist but it's not the same playlist object
							if (servicePlaylist.isSamePlaylist(activity.playlist)) {
								// But it has the same list of items so we can use its playlist position
								int trackIndex = servicePlaylist.getCurrentIndex();
								if (trackIndex == -1 ||
										(!(AudioItem.isSameItem(servicePlaylist.getItem(
												trackIndex), activity.audioService.getCurrentItem())))) {
									// There is no current list position
									// or the current track has moved on
									AudioItem audioItem = activity.audioService.getCurrentItem();
									if (audioItem != null) {
										trackIndex = activity.playlist.indexOf(audioItem);
										if (trackIndex == -1) {
											trackIndex = activity.playlist.indexOfUri(audioItem.getUri());
										}
									} else {
										trackIndex = -1;
									}
								}
								if (activity.playlist.isValidIndex(trackIndex)) {
									activity.playlist.setCurrentIndex(trackIndex);
								}
							} else {
								// The service plays a different list; leave it untouched
								keepServicePlaylist = true;
							}
						}
						if (!keepServicePlaylist) {
							activity.playlist.setPlayerState(activity.audioService.getState());
						}
					}
					if (!keepServicePlaylist) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refresh();
					}
				}
				activity.updateListAdapter(activity.getListView());
				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				if (activePlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.refresh();					
				}
			}
			// Runs even when no playlist came back, so a finished expansion never leaves the
			// spinner showing.
			activity.hideProgressAction();
		 } else if ("com.CYNEREN.OUMKALTHOUM.Audio121188.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
		 } else if ("com.CYNEREN.OUMKALTHOUM.Audio121188.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS");
			if (status != null) {
				// valueOf throws unless the STATUS extra names a PlaylistStatus constant.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
				switch (playlistStatus) {
					// Only an expansion error needs the spinner removed. Other statuses are
					// ignored.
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
