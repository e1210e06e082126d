/*
 * Applies the results of Audio121172_PlaylistManager to the activity. LOADED and EXPANDED take the
 * new list from the manager's static getPlaylist and reapply the stored repeat and shuffle modes.
 * They then pass the list to the service and to the list view and refresh both indicators. LOADED
 * also saves the list and refreshes the playback UI. NOT_LOADED starts an expansion, whose result
 * later arrives as EXPANDED, and an ERROR carrying ERROR_EXPANDING hides the refresh spinner.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121172$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio121172 activity;

    public Audio121172$PlaylistManagerReceiver(Audio121172 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.CYNEREN.OUMKALTHOUM.Audio121172.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Decided before activity.playlist is replaced: true when the service's list matches
            // the old list or the service has no list, and false without a service. So a true
            // value always implies a non-null audioService.
            boolean samePlaylist = false;
            if (activity.audioService != null) {
                if (activity.audioService.getPlaylist() != null) {
                    samePlaylist = activity.audioService.getPlaylist().isSamePlaylist(activity.playlist);
                } else {
                    samePlaylist = true;
                }
            }
            // The modes come from the stored preferences, so the user's choice overrides whatever
            // the loaded list carried.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder shuffleMode = activity.getShuffleMode();
            // The list itself is not in the intent; the manager passes it through a static field.
            Playlist newPlaylist = Audio121172_PlaylistManager.getPlaylist();
            if (newPlaylist != null) {
            	activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(shuffleMode);

                // Lets the service keep its current track where possible before the list view is
                // rebound.
                activity.syncServicePlaylist(activity.playlist);

                activity.bindPlaylistToList(activity.getListView());

                activity.updateShuffleIndicator(activity.getShuffleMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                // Writes the list back through the manager right after loading.
                activity.savePlaylist();
                // When the service was on this list, or had none, it is handed the new list again
                // and refreshed.
                if (samePlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.updatePlaybackUi();
                // If this list is paused in the service, the progress timer is restarted, as the
                // service receiver does on Paused.
                if (activity.audioService != null && activity.isPlayingThisPlaylist()
                        && activity.audioService.getState() == PlayerState.Paused) {
                	if (activity.progressTimer != null) {
                		activity.progressTimer.start();
                	}
                }
            }
        } else if ("com.CYNEREN.OUMKALTHOUM.Audio121172.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No usable saved list, so the list is rebuilt by expansion instead.
            activity.expandPlaylist();
        } else if ("com.CYNEREN.OUMKALTHOUM.Audio121172.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // Same steps as for PLAYLIST_LOADED, except that the list is not saved and the
            // playback UI is not refreshed.
            boolean samePlaylist = false;
            if (activity.audioService != null) {
                if (activity.audioService.getPlaylist() != null) {
                    samePlaylist = activity.audioService.getPlaylist().isSamePlaylist(activity.playlist);
                } else {
                    samePlaylist = true;
                }
            }
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder shuffleMode = activity.getShuffleMode();
            Playlist newPlaylist = Audio121172_PlaylistManager.getPlaylist();
            if (newPlaylist != null) {
            	activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(shuffleMode);

                activity.syncServicePlaylist(activity.playlist);

                activity.bindPlaylistToList(activity.getListView());

                activity.updateShuffleIndicator(activity.getShuffleMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                if (samePlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }

            // The spinner is hidden even when the manager gave no list.
            activity.hideRefreshing();
        }
        else if ("com.CYNEREN.OUMKALTHOUM.Audio121172.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to do once the playlist has been saved.
        } else if ("com.CYNEREN.OUMKALTHOUM.Audio121172.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusString = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS");
            if (statusString != null) {
	            // Enum.valueOf throws if the STATUS extra is not a PlaylistStatus name.
	            PlaylistStatus status = PlaylistStatus.valueOf(statusString);
	            switch (status) {
	            	case ERROR_EXPANDING:
	            		activity.hideRefreshing();
	            		break;
	            	
	            	default:
	            		break;
	            }
            }
        }
    }

}
