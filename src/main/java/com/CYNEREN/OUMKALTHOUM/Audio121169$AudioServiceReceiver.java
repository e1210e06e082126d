/*
 * Reacts to the player broadcasts that Audio121169 registers for in onStart, but only while
 * isPlayingPlaylist holds, so progress from another playlist never reaches this screen.
 * STATE_CHANGED sets the play and pause buttons, seek bar, time and title for the new PlayerState
 * and then redraws the list rows. POSITION_CHANGED moves the seek bar and current time,
 * NOW_PLAYING_TEXT_CHANGED sets the title, and ERROR shows its message as the title. TRACK_CHANGED
 * passes through every test without effect, and all updates go through the activity's package
 * fields and static helpers.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio121169$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose views and fields are updated; it registers this receiver in onStart and
     * unregisters it in onStop, so broadcasts only arrive while the activity is started.
     */
    final Audio121169 activity;

    public Audio121169$AudioServiceReceiver(Audio121169 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (this.activity.isPlayingPlaylist()) {
            if ("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.STATE");
                intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
                // The STATE extra must be the exact name of a PlayerState constant, because
                // Enum.valueOf throws for an unknown name and for null.
                switch (PlayerState.valueOf(stateName)) {
                    // Preparing shows the pause button, stops the position timer so the time stays
                    // visible, and rewinds the seek bar and the time text to 0 for the new track.
                    case Preparing:
                        if (this.activity.audioService != null) {
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }
                        Audio121169.setPlayPauseButtons(this.activity, true);
                        Audio121169.showCurrentTime(this.activity);
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setCurrentTime("0:00");
                        break;
                    // Stopped clears the title unless it already reads the no_track text, so a
                    // stopped player shows either that text or nothing.
                    case Stopped:
                        Audio121169.resetSeekBar(this.activity);
                        Audio121169.setPlayPauseButtons(this.activity, false);
                        Audio121169.showCurrentTime(this.activity);
                        if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            this.activity.setTrackTitle("");
                        }
                        break;
                    // Playing re-reads duration and position from the service through
                    // refreshPlayerControls, which also schedules the one-second position updater
                    // while the service plays.
                    case Playing:
                        Audio121169.shouldRefreshControls();
                        this.activity.refreshPlayerControls();
                        Audio121169.setPlayPauseButtons(this.activity, true);
                        Audio121169.showCurrentTime(this.activity);
                        break;
                    // Paused starts positionTimer; showCurrentTime stops it again once Preparing,
                    // Stopped or Playing arrives.
                    case Paused:
                        Audio121169.setPlayPauseButtons(this.activity, false);
                        Audio121169.startPositionTimer(this.activity);
                        break;
                    default:
                        break;
                }
                // The rows are redrawn after every state change, whatever the state.
                BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED".equals(action)) {
                // When onStop has dropped the seek bar, or it was never found, position updates
                // are ignored until refreshPlayerControls looks it up again.
                if (this.activity.seekBar != null) {
                    int position = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime(Audio121169.formatTime(position));
                } else {
                    Audio121169.shouldRefreshOnPosition();
                }
            } else if ("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Audio121169.shouldShowNowPlayingText();
                String nowPlayingText = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.NOW_PLAYING_TEXT");
                // Null or empty text shows no_track. Non-empty text is blanked when the service is
                // stopped and the title already reads something other than no_track, so a stopped
                // player does not show a stale track name.
                if (nowPlayingText != null && nowPlayingText.length() != 0) {
                    if (this.activity.audioService != null && this.activity.audioService.getState() == PlayerState.Stopped
                            && this.activity.statusText != null
                            && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                } else {
                    nowPlayingText = this.activity.getString(R.string.no_track);
                }
                this.activity.setTrackTitle(nowPlayingText);
            } else if (!"com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED".equals(action)
                    && "com.CYNEREN.OUMKALTHOUM.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    this.activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
