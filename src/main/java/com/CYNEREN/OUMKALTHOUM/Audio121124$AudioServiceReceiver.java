/*
 * Turns player broadcasts into updates of the activity's track title, play and pause buttons, seek
 * bar and current time. The activity registers it in onStart for state, position, now-playing
 * text, track-change and error actions, and unregisters it in onStop. Every action is ignored
 * unless the service is playing the activity's own playlist, so broadcasts about another playlist
 * leave this screen unchanged.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio121124$AudioServiceReceiver extends BroadcastReceiver {
    final Audio121124 activity;

    public Audio121124$AudioServiceReceiver(Audio121124 audio) {
        super();
        activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (activity.isPlayingCurrentPlaylist()) {
            if ("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED".equals(action)) {
                String stateValue = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.STATE");
                intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
                // valueOf needs the exact name of a PlayerState constant: a missing state extra
                // throws NullPointerException and an unknown name throws IllegalArgumentException.
                switch (PlayerState.valueOf(stateValue)) {
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        // Preparing passes true, so the pause button shows while a track loads,
                        // and the position starts again at 0 and 0:00.
                        Audio121124.setPlayPauseButtons(activity, true);
                        Audio121124.stopBlinking(activity);
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;
                    case Stopped:
                        Audio121124.resetSeekBar(activity);
                        Audio121124.setPlayPauseButtons(activity, false);
                        Audio121124.stopBlinking(activity);
                        // The title is blanked only when it isn't already the no_track text, so
                        // that placeholder stays on screen after a stop.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        Audio121124.isSeekBarRefreshable();
                        activity.refreshSeekBar();
                        Audio121124.setPlayPauseButtons(activity, true);
                        Audio121124.stopBlinking(activity);
                        break;
                    case Paused:
                        Audio121124.setPlayPauseButtons(activity, false);
                        // Paused is the only state that starts the blinking updater; Preparing,
                        // Stopped and Playing all stop it.
                        Audio121124.startBlinking(activity);
                        break;
                    default:
                        break;
                }
                // The list rows are redrawn after each STATE_CHANGED broadcast, whatever the new
                // state is.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // A missing position extra gives 0. The same value sets the seek bar and,
                    // through formatTime, the current-time text.
                    int seekPosition = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    activity.setCurrentTime(Audio121124.formatTime(seekPosition));
                } else {
                    Audio121124.isPositionTracked();
                }
            } else if ("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Audio121124.isNowPlayingShown();
                String nowPlayingText = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.NOW_PLAYING_TEXT");
                // Null or empty text becomes the no_track string. Non-empty text is replaced by ""
                // when the service is stopped and the title shows something other than no_track.
                // Example: a stopped player announcing "Song" while the title reads "Song" leaves
                // the title blank.
                if (nowPlayingText != null && nowPlayingText.length() != 0) {
                    if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped
                            && activity.statusText != null
                            && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                } else {
                    nowPlayingText = activity.getString(R.string.no_track);
                }
                activity.setTrackTitle(nowPlayingText);
            } else if (!"com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED".equals(action)
                    && "com.CYNEREN.OUMKALTHOUM.broadcast.ERROR".equals(action)) {
                // Only the ERROR action reaches here, since TRACK_CHANGED fails the first test and
                // no other action passes the second. A null message leaves the title as it was.
                String errorMessage = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
