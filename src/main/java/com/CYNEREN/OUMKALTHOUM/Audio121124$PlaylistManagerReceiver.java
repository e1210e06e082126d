/*
 * Reacts to the playlist manager's broadcasts by installing the playlist it produced into the
 * activity and, where it fits, into the player. A loaded or expanded playlist is read from the
 * manager's static getCurrentPlaylist. It gets the activity's repeat and shuffle modes, is synced
 * with the player, bound to the list and shown in the indicators. A failed load asks the activity
 * to expand the playlist from resources, and that result comes back here as PLAYLIST_EXPANDED or
 * ERROR.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121124$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio121124 activity;

    public Audio121124$PlaylistManagerReceiver(Audio121124 audio) {
        super();
        activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        boolean switchPlaylist;
        RepeatMode repeat;
        PlayOrder shuffle;
        Playlist newList;
        if ("com.CYNEREN.OUMKALTHOUM.Audio121124.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Only hand the new playlist to the player if it's playing this activity's playlist
            switchPlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            // Modes are read before the playlist field is replaced, so they are applied to the new
            // list whatever modes it arrived with.
            repeat = activity.getRepeatMode();
            shuffle = activity.getShuffleMode();
            // A null playlist from the manager leaves the activity untouched.
            newList = Audio121124_PlaylistManager.getCurrentPlaylist();
            if (newList != null) {
                activity.playlist = newList;
                activity.playlist.setRepeatMode(repeat);
                activity.playlist.setPlayOrder(shuffle);
                Audio121124.syncPlayerPlaylist(activity, activity.playlist);
                Audio121124.bindList(activity, activity.getListView());
                Audio121124.updateIndicators(activity);
                // Only the loaded branch saves here; the expand request already asks the manager
                // to save after expanding.
                activity.savePlaylist();
                // switchPlaylist was computed against the old playlist, so the player takes the
                // new list only if it had none or was playing the one just replaced.
                if (switchPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                Audio121124.isSeekBarRefreshable();
                activity.refreshSeekBar();
                Audio121124.isPositionTracked();
                if (activity.audioService != null && activity.isPlayingCurrentPlaylist()
                        && activity.audioService.getState() == PlayerState.Paused) {
                    Audio121124.startBlinking(activity);
                }
                Audio121124.isCacheTracked();
            }
        } else if ("com.CYNEREN.OUMKALTHOUM.Audio121124.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No saved playlist could be loaded, so the playlist is rebuilt from the resource
            // arrays.
            activity.expandPlaylist();
        } else if ("com.CYNEREN.OUMKALTHOUM.Audio121124.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            switchPlaylist = activity.audioService != null && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
            repeat = activity.getRepeatMode();
            shuffle = activity.getShuffleMode();
            newList = Audio121124_PlaylistManager.getCurrentPlaylist();
            if (newList != null) {
                activity.playlist = newList;
                activity.playlist.setRepeatMode(repeat);
                activity.playlist.setPlayOrder(shuffle);
                Audio121124.syncPlayerPlaylist(activity, activity.playlist);
                Audio121124.bindList(activity, activity.getListView());
                Audio121124.updateIndicators(activity);
                if (switchPlaylist) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                Audio121124.isCacheTracked();
            }
            // Runs whether or not a playlist was delivered, ending the indicator that
            // expandPlaylist started.
            activity.hideProgressIndicator();
        } else if (!"com.CYNEREN.OUMKALTHOUM.Audio121124.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.CYNEREN.OUMKALTHOUM.Audio121124.PlaylistManager.broadcast.ERROR".equals(action)) {
            // Only ERROR reaches here; PLAYLIST_SAVED needs no UI change. The status extra must
            // name a PlaylistStatus constant or valueOf throws. Only ERROR_EXPANDING has an
            // effect, which is to clear the progress indicator.
            String playlistStatus = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS");
            if (playlistStatus != null) {
                switch (PlaylistStatus.valueOf(playlistStatus)) {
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
