/*
 * Installs playlists that Audio121179_PlaylistManager produces, in response to its broadcasts. For
 * LOADED and EXPANDED it takes the manager's current playlist and reapplies the repeat and shuffle
 * modes stored in preferences. It then hands the list to the player service through
 * syncServicePlaylist, rebinds the list view and redraws the indicators. NOT_LOADED falls back to
 * expanding the list from resources, and an expansion error hides the refresh spinner. Any other
 * action, such as PLAYLIST_SAVED, falls through without effect.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121179$PlaylistManagerReceiver extends BroadcastReceiver {

    final Audio121179 activity;
    
    public Audio121179$PlaylistManagerReceiver(Audio121179 activity) {
        super();
        this.activity = activity;
    }

    /*
     * (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.CYNEREN.OUMKALTHOUM.Audio121179.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // This is computed before activity.playlist is replaced, so it compares the service's
            // list with the old list. It is also true when the service holds no list at all, and
            // false when the service is not bound.
            boolean wasPlaying = activity.audioService != null 
            		&& (activity.audioService.getPlaylist() == null
                        || activity.audioService.getPlaylist().isSamePlaylist(
                                activity.playlist));
            // Both modes come from the shared preferences (see getRepeatMode), so the user's last
            // choice replaces whatever the loaded list carried.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder shuffleMode = activity.getShuffleMode();
            // A null list, meaning the manager holds nothing, leaves the activity's list and the
            // service untouched.
            Playlist list = Audio121179_PlaylistManager.getCurrentPlaylist();
            if (list != null) {
                activity.playlist = list;

                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(shuffleMode);
                
                // Syncing runs before restoreListState because restoreListState may auto-start
                // playback from the service's state and list.
                activity.syncServicePlaylist(activity.playlist);
            	activity.restoreListState(activity.getListView());

                activity.updateShuffleIndicator(activity.getShuffleMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                // Only the LOADED path saves here, which writes the reconfigured list back through
                // the manager. The expand request in expandPlaylist already asks the manager to
                // save after expanding.
                activity.savePlaylist();
                // syncServicePlaylist can return early without handing the list over, so a service
                // that was playing this playlist gets the new list object explicitly.
                if (wasPlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.updateSeekBar();

                // A paused service gets the current-time blink.
                if (activity.audioService != null && activity.isPlayingPlaylist()
                        && activity.audioService.getState() 
                            == PlayerState.Paused) {
                    if (activity.progressTimer != null) {
                        activity.progressTimer.start();
                    }
                }
            }
        } else if ("com.CYNEREN.OUMKALTHOUM.Audio121179.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
        	// With nothing saved to load, the list is rebuilt from the resource arrays. The
        	// outcome arrives later as PLAYLIST_EXPANDED or ERROR.
        	activity.expandPlaylist();
        } else if ("com.CYNEREN.OUMKALTHOUM.Audio121179.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            boolean samePlaylist = activity.audioService != null 
            		&& (activity.audioService.getPlaylist() == null 
            			|| activity.audioService.getPlaylist().isSamePlaylist(
            					activity.playlist));
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder shuffleMode = activity.getShuffleMode();
            Playlist list = Audio121179_PlaylistManager.getCurrentPlaylist();
            if (list != null) {
                activity.playlist = list;
                
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(shuffleMode);
                
                activity.syncServicePlaylist(activity.playlist);
                activity.restoreListState(activity.getListView());

            	activity.updateShuffleIndicator(activity.getShuffleMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());

                if (samePlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            } 
            // The spinner is hidden even when the manager returned no list, so the refresh action
            // never stays stuck.
            activity.hideRefreshProgress();
        } else if ("com.CYNEREN.OUMKALTHOUM.Audio121179.PlaylistManager.broadcast.ERROR".equals(
                action)) {
            String s = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS");
            if (s != null) {
                // Enum.valueOf throws IllegalArgumentException for an unknown status name. Only
                // ERROR_EXPANDING has an effect, and other statuses are ignored.
                PlaylistStatus status = PlaylistStatus.valueOf(s);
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
