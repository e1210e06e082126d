/*
 * Turns audio service broadcasts into updates of the owning activity's play buttons, seek bar,
 * time labels and track title. Every action is dropped unless the service is playing the
 * activity's own playlist, so broadcasts about another list leave this screen alone. State changes
 * choose which button is visible, reset or keep the seek bar and start or stop the blinking time
 * ticker. Position broadcasts move the seek bar, and text and error broadcasts replace the title.
 * The receiver reads and writes the activity's package-visible fields directly, so it has to be
 * built with the activity that registers it.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio121119$AudioServiceReceiver
        extends BroadcastReceiver {

    /**
     * Activity whose fields and helpers every branch updates; it is set once in the constructor.
     */
    final Audio121119 activity;

    public Audio121119$AudioServiceReceiver(Audio121119 activity) {
        this.activity = activity;
    }

    /**
     * Updates the UI to reflect changes to the audio service.
     *
     * @param context current context
     * @param intent received intent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The check compares the activity's playlist with the service's playlist; when the service
        // is unbound or holds another list, the whole intent is dropped.
        if (activity.isServicePlayingPlaylist()) {
            if ("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.STATE");
                intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
                // PlayerState.valueOf throws on a null or unknown name, so a STATE_CHANGED sender
                // has to include a valid STATE extra.
                switch (PlayerState.valueOf(state)) {
                    case Preparing:
                        if (activity.audioService != null) {
                            // A new track is being prepared: show its title and the pause button,
                            // end any blink and reset progress to zero so the old track's position
                            // does not linger.
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayButtons(true);
                        if (activity.progressTicker != null && activity.currentTimeView != null) {
                            // Stopping the ticker and forcing the label visible ends a blink left
                            // over from a paused state, which could otherwise leave the time
                            // hidden.
                            activity.progressTicker.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;
                    case Playing:
                        // updateSeekBar reloads max and position from the service and schedules
                        // the progress runnable while playing.
                        activity.updateSeekBar();
                        activity.updatePlayButtons(true);
                        if (activity.progressTicker != null && activity.currentTimeView != null) {
                            activity.progressTicker.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused:
                        activity.updatePlayButtons(false);
                        if (activity.progressTicker != null) {
                            // While paused, the ticker blinks the current time label; Playing,
                            // Preparing and Stopped stop it again.
                            activity.progressTicker.start();
                        }
                        break;
                    case Stopped:
                        // The activity nulls its seek bar field in onStop, so it is looked up
                        // again before being reset.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        activity.updatePlayButtons(false);
                        if (activity.progressTicker != null && activity.currentTimeView != null) {
                            activity.progressTicker.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // The title is cleared only when it shows something other than the
                        // no-track text; a no-track title stays as it is.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }
                // Rows are redrawn after any state change so each row can show the new player
                // state.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // A missing extra gives position 0; the same value drives both the seek bar
                    // and the formatted time label.
                    int pos = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(pos);
                    activity.setCurrentTime(TimeFormatter.format(pos));
                }
            } else if ("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String trackText = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.NOW_PLAYING_TEXT");
                // A missing or empty text becomes the no-track string. A non-empty text is blanked
                // when the service is stopped and the title already shows something other than the
                // no-track string.
                if (trackText != null && trackText.length() != 0) {
                    if (activity.audioService != null
                            && activity.audioService.getState() == PlayerState.Stopped
                            && activity.statusText != null
                            && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        trackText = "";
                    }
                } else {
                    trackText = activity.getString(R.string.no_track);
                }
                activity.setTrackTitle(trackText);
            } else if ("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED".equals(action)) {
                // nothing to update
            } else if ("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR".equals(action)) {
                // A broadcast with no message leaves the title unchanged.
                String errorMessage = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }

}
