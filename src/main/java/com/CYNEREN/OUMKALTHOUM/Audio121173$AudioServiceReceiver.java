/*
 * Turns AudioService broadcasts into updates of the list screen: play and pause buttons, seek bar,
 * elapsed time, track title and list rows. Every broadcast is dropped unless the service currently
 * holds the same playlist as the activity, so another screen's playback never alters this one.
 * STATE_CHANGED switches on the PlayerState named in the extra, POSITION_CHANGED moves the seek
 * bar, NOW_PLAYING_TEXT_CHANGED and ERROR set the title, and TRACK_CHANGED is accepted but changes
 * nothing. The receiver writes straight into the activity's package-visible fields, such as
 * seekBar, progressTicker and currentTimeView, and calls its helpers.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.SeekBar;

public class Audio121173$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Set once by the constructor; onStart registers this receiver and onStop unregisters it.
     */
    final Audio121173 activity;

    public Audio121173$AudioServiceReceiver(Audio121173 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The check is made on each broadcast, so a playlist swap in the activity takes effect for
        // the very next one.
        boolean isPlaying = activity
                .isPlayingThisPlaylist();

        if (isPlaying) {
            if ("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED"
                    .equals(action)) {
                String phaseName = intent
                        .getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.STATE");
                intent.getIntExtra(
                        "com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE",
                        0);
                // Enum.valueOf throws IllegalArgumentException for a name with no matching
                // constant and NullPointerException when the STATE extra is absent.
                PlayerState state = PlayerState
                        .valueOf(phaseName);

                switch (state) {
                // Preparing: show the new title and the pause button, then reset the seek bar and
                // time to 0:00 before the real position arrives.
                case Preparing:
                    if (activity.audioService != null) {
                        activity
                                .setTrackTitle(activity.audioService
                                        .getNowPlayingText());
                    }
                    // Passing true shows the pause button, because updatePlayButtons also requires
                    // isPlayingThisPlaylist, which already held on entry.
                    activity.updatePlayButtons(true);
                    // Once the ticker is stopped the current-time view is set back to visible,
                    // whatever state the ticker left it in.
                    if (activity.progressTicker != null
                            && activity.currentTimeView != null) {
                        activity.progressTicker.stop();
                        activity.currentTimeView
                                .setVisibility(View.VISIBLE);
                    }
                    if (activity.seekBar != null) {
                        activity.seekBar
                                .setProgress(0);
                    }
                    activity
                            .setCurrentTimeText("0:00");
                    break;
                case Playing:
                    // updateSeekBar sets the maximum, position and total time, and schedules
                    // seekUpdater when the service reports that it is playing.
                    activity.updateSeekBar();
                    activity.updatePlayButtons(true);
                    if (activity.progressTicker != null
                            && activity.currentTimeView != null) {
                        activity.progressTicker.stop();
                        activity.currentTimeView
                                .setVisibility(View.VISIBLE);
                    }
                    break;
                case Paused:
                    activity.updatePlayButtons(false);
                    // Paused is the only state that starts the ticker; Preparing, Playing and
                    // Stopped all stop it.
                    if (activity.progressTicker != null) {
                        activity.progressTicker.start();
                    }
                    break;
                case Stopped:
                    // onStop sets seekBar to null, so it is looked up again here before being
                    // reset to 0.
                    if (activity.seekBar == null) {
                        activity.seekBar = (SeekBar) activity
                                .findViewById(R.id.seekbar);
                    }
                    if (activity.seekBar != null) {
                        activity.seekBar
                                .setProgress(0);
                    }
                    activity.setCurrentTimeText("0:00");

                    activity.updatePlayButtons(false);

                    if (activity.progressTicker != null
                            && activity.currentTimeView != null) {
                        activity.progressTicker.stop();
                        activity.currentTimeView
                                .setVisibility(View.VISIBLE);
                    }
                    // The title is cleared only when it is not already the no_track text, so that
                    // message stays on screen after a stop.
                    if (activity.statusText != null
                            && !activity.statusText
                                    .equals(activity.getString(R.string.no_track))) {
                        activity.setTrackTitle("");
                    }
                    break;
                default:
                    break;
                }
                // The rows are redrawn after every state change so each row can reflect the new
                // player state. This assumes the adapter is a BaseAdapter, since the cast throws
                // otherwise.
                ListAdapter adapter = activity.getListAdapter();
                if (adapter != null) {
                    BaseAdapter baseAdapter = (BaseAdapter) adapter;
                    baseAdapter.notifyDataSetChanged();
                }
            } else if ("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED"
                    .equals(action)) {
                // Position updates that arrive while the seek bar is unset, for example between
                // onStop and the next updateSeekBar, are dropped.
                if (activity.seekBar != null) {
                    int position = intent.getIntExtra(
                            "com.CYNEREN.OUMKALTHOUM.extra.SEEK_POSITION",
                            0);

                    activity.seekBar.setProgress(position);
                    String time = Audio121173.formatTime(position);

                    activity.setCurrentTimeText(time);
                }
            } else if ("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED"
                    .equals(action)) {
                String nowPlayingText = intent
                        .getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.NOW_PLAYING_TEXT");

                // A null or empty text becomes the no_track string. A non-empty text is blanked
                // when the service is stopped and the title is not no_track. For example, a late
                // "Listening to X" broadcast after a stop shows "" rather than X.
                if (nowPlayingText == null
                        || nowPlayingText.length() == 0) {
                    nowPlayingText = activity
                            .getString(R.string.no_track);
                } else {
                    if (activity.audioService != null
                            && activity.audioService.getState() == PlayerState.Stopped
                            && activity.statusText != null
                            && !activity.statusText
                                    .equals(activity.getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                }

                activity
                        .setTrackTitle(nowPlayingText);
            } else if ("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED"
                    .equals(action)) {
                // nothing to update when the track changes
            } else if ("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR".equals(action)) {
                // The title shows the error text only when the extra is present; otherwise the
                // current title stays.
                String statusText = intent
                        .getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.ERROR_MESSAGE");
                if (statusText != null) {
                    activity.setTrackTitle(statusText);
                }
            }
        }
    }
}
