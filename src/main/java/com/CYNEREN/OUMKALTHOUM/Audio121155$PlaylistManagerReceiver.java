/*
 * Handles the playlist manager's replies for the activity it is built with. LOADED and EXPANDED
 * take the manager's current playlist, give it the repeat mode and play order stored in
 * preferences, sync it with the audio service, rebind the list and indicators, and hand it to the
 * service when the service had no playlist or the same one. LOADED also saves it and refreshes the
 * seek bar. NOT_LOADED asks the activity to expand the playlist from its resources, which later
 * answers with EXPANDED or ERROR. EXPANDED and an ERROR_EXPANDING status both stop the refresh
 * progress, and SAVED is ignored.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio121155$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio121155 activity;

    public Audio121155$PlaylistManagerReceiver(Audio121155 audioList) {
        activity = audioList;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.CYNEREN.OUMKALTHOUM.Audio121155.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Decided before mPlaylist is replaced, so it compares the service's playlist with the
            // old one; it is true when the service has no playlist at all. It stays false without
            // a service, which keeps the setPlaylist call below off a null service.
            boolean isAudioServicePlayingFromAPlaylist = false;
            if (activity.mAudioService != null) {
                Playlist audioServicePlaylist = activity.mAudioService.getPlaylist();
                if (audioServicePlaylist != null) {
                    isAudioServicePlayingFromAPlaylist = audioServicePlaylist.isSamePlaylist(activity.mPlaylist);
                } else {
                    isAudioServicePlayingFromAPlaylist = true;
                }
            }
            // Modes come from preferences, so the modes stored with the loaded playlist are
            // replaced by the last choice the user made.
            final RepeatMode repeatMode = activity.getRepeatMode();
            final PlayOrder playOrder = activity.getShuffleMode();

            // The manager passes the result through this static, not through the intent; a null
            // result leaves everything as it was.
            final Playlist loadedPlaylist = Audio121155_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                activity.mPlaylist = loadedPlaylist;
                activity.mPlaylist.setRepeatMode(repeatMode);
                activity.mPlaylist.setPlayOrder(playOrder);
                // Syncing runs after mPlaylist is replaced, so inside syncServicePlaylist the
                // activity's playlist and the argument are the same object.
                Audio121155.syncServicePlaylist(activity, activity.mPlaylist);
                Audio121155.showPlaylist(activity, activity.getListView());
                Audio121155.updateModeIndicators(activity);
                // Saving right after loading writes back the preference modes just applied.
                activity.savePlaylist();
                if (isAudioServicePlayingFromAPlaylist) {
                    activity.mAudioService.setPlaylist(activity.mPlaylist);
                    activity.mAudioService.refresh();
                }
                // updateSeekBar re-reads duration and position against the new playlist; the two
                // static calls around it return constants that are ignored.
                Audio121155.shouldRefreshSeekBar();
                activity.updateSeekBar();
                Audio121155.shouldTracePosition();

                if ((activity.mAudioService != null) && (activity.isPlaybackActive())) {
                    final PlayerState playerState = activity.mAudioService.getState();
                    // updateSeekBar only schedules updates while playing; a paused player gets the
                    // current-time blink.
                    if (playerState == PlayerState.Paused) {
                        Audio121155.startProgressPolling(activity);
                    }
                }
                Audio121155.isVerboseEnabled();
            }
        } else if ("com.CYNEREN.OUMKALTHOUM.Audio121155.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            activity.expandPlaylist();
        } else if ("com.CYNEREN.OUMKALTHOUM.Audio121155.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean isAudioServicePlayingFromAPlaylist = false;
            if (activity.mAudioService != null) {
                Playlist audioServicePlaylist = activity.mAudioService.getPlaylist();
                if (audioServicePlaylist != null) {
                    isAudioServicePlayingFromAPlaylist = audioServicePlaylist.isSamePlaylist(activity.mPlaylist);
                } else {
                    isAudioServicePlayingFromAPlaylist = true;
                }
            }
            final RepeatMode repeatMode = activity.getRepeatMode();
            final PlayOrder playOrder = activity.getShuffleMode();

            final Playlist loadedPlaylist = Audio121155_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                activity.mPlaylist = loadedPlaylist;
                activity.mPlaylist.setRepeatMode(repeatMode);
                activity.mPlaylist.setPlayOrder(playOrder);
                Audio121155.syncServicePlaylist(activity, activity.mPlaylist);
                Audio121155.showPlaylist(activity, activity.getListView());
                Audio121155.updateModeIndicators(activity);
                // No save is sent here, because expandPlaylist already set SAVE_AFTER_EXPANDING on
                // its request.
                if (isAudioServicePlayingFromAPlaylist) {
                    activity.mAudioService.setPlaylist(activity.mPlaylist);
                    activity.mAudioService.refresh();
                }
                Audio121155.isVerboseEnabled();
            }
            // Runs whether or not a playlist came back from the manager.
            activity.hideRefreshProgress();
        } else if ("com.CYNEREN.OUMKALTHOUM.Audio121155.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to do.
        } else if ("com.CYNEREN.OUMKALTHOUM.Audio121155.PlaylistManager.broadcast.ERROR".equals(action)) {
            // This status key lacks the Audio121155 part that the action names carry, so sender
            // and receiver have to use this exact string.
            final String statusString =
                    intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                // valueOf throws if the status is not a PlaylistStatus name; only ERROR_EXPANDING
                // changes anything, by stopping the refresh progress that expandPlaylist started.
                final PlaylistStatus status = PlaylistStatus.valueOf(statusString);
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
