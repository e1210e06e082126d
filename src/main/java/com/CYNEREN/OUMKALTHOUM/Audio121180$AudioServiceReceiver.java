/*
 * Turns the audio service's broadcasts into updates of the Audio121180 screen: play and pause
 * buttons, seek bar, time labels, track title and list rows. It works on the activity's views and
 * fields directly through the activity given to its constructor. registerReceiver without a
 * handler delivers on the main thread, so those writes happen on the UI thread. The activity
 * registers it in onStart and unregisters it in onStop.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio121180$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose views and fields every broadcast updates; fixed at construction.
     */
    final Audio121180 activity;

    public Audio121180$AudioServiceReceiver(Audio121180 activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // only react while the service is playing this playlist
        if (activity.isPlayingPlaylist()) {
            if ("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.STATE");
                intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
                // valueOf throws IllegalArgumentException for a name that is no PlayerState
                // constant, and NullPointerException when the STATE extra is missing.
                PlayerState playerState = PlayerState.valueOf(stateName);
                switch (playerState) {
                    // Preparing shows the new title, switches to the pause button, stops the
                    // time blink and resets the position to 0:00.
                    case Preparing: {
                        if (activity.audioService != null) {
                            // set the status text to reflect the new state
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        Audio121180.setPlaying(activity, true);
                        Audio121180.stopProgressTimer(activity);
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;
                    }
                    // Stopped resets the seek bar and label to 0:00 and shows the play button. It
                    // blanks the title unless the title is null or already reads no_track.
                    case Stopped:
                        Audio121180.resetSeekBar(activity);
                        Audio121180.setPlaying(activity, false);
                        Audio121180.stopProgressTimer(activity);
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    // updateSeekBar reloads max, position and both labels from the service and
                    // posts the seek updater while playing; stopping the blink timer leaves the
                    // time label visible.
                    case Playing: {
                        activity.updateSeekBar();
                        Audio121180.setPlaying(activity, true);
                        Audio121180.stopProgressTimer(activity);
                        break;
                    }
                    // Paused starts the timer that blinks the time label.
                    case Paused:
                        Audio121180.setPlaying(activity, false);
                        Audio121180.startProgressTimer(activity);
                        break;
                    default:
                        break;
                }
                // Each state change redraws the list rows from the playlist after the change.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED".equals(action)) {
                // update the seek bar position
                if (activity.seekBar != null) {
                    // The position is in milliseconds, the unit updateSeekBar uses for the seek
                    // bar maximum, and formatTime turns it into the label.
                    int position = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(Audio121180.formatTime(position));
                }
            } else if ("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String message = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.NOW_PLAYING_TEXT");
                // A null or empty text becomes no_track. A non-empty text is blanked when the
                // service is stopped and the title is not already no_track, matching the Stopped
                // case.
                if (message != null && message.length() != 0) {
                    // a stopped service clears the title unless it shows "no track"
                    if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped
                            && activity.statusText != null
                            && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        message = "";
                    }
                } else {
                    message = activity.getString(R.string.no_track);
                }
                activity.setTrackTitle(message);
            } else if (!"com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED".equals(action)
                    && "com.CYNEREN.OUMKALTHOUM.broadcast.ERROR".equals(action)) {
                String errorMessage = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }
}
