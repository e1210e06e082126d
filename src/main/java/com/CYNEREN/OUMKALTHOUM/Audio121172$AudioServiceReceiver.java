/*
 * Mirrors AudioService broadcasts into the activity's UI, but only while the service is playing
 * the activity's own playlist. STATE_CHANGED switches on the PlayerState name to set the
 * play/pause buttons, seek bar, time label and title, to start or stop the activity's
 * progressTimer, and then to redraw the list. POSITION_CHANGED moves the seek bar.
 * NOW_PLAYING_TEXT_CHANGED and ERROR set the title text. The receiver reads and writes the
 * activity's package-private fields directly, so it relies on registerReceiver's default delivery
 * on the main thread.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * The activity registers this receiver in onStart and unregisters it in onStop.
 */
public class Audio121172$AudioServiceReceiver extends BroadcastReceiver {
    final Audio121172 activity;

    /**
     * Holds the activity so onReceive can reach its views and its service reference.
     */
    public Audio121172$AudioServiceReceiver(Audio121172 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Broadcasts about another playlist are dropped, so they never touch this screen's buttons
        // or seek bar.
        if (!activity.isPlayingThisPlaylist()) {
            return;
        }

        if ("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED".equals(action)) {
            String stateString = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.STATE");
            intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);

            // Enum.valueOf throws if the STATE extra is missing or is not a PlayerState name.
            switch (PlayerState.valueOf(stateString)) {
                // While paused, the activity's progressTimer runs, and the play button replaces
                // the pause button.
                case Paused:
                    activity.updatePlayPauseButtons(false);
                    if (activity.progressTimer != null) {
                        activity.progressTimer.start();
                    }
                    break;
                    
                // Playing rebuilds the whole playback UI from the service, then stops the timer
                // and leaves the current-time label visible.
                case Playing:
                    activity.updatePlaybackUi();
                    activity.updatePlayPauseButtons(true);
                    if (activity.progressTimer != null && activity.timeCurrent != null) {
                        activity.progressTimer.stop();
                        activity.timeCurrent.setVisibility(View.VISIBLE);
                    }
                    break;

                // A new track is starting, so the title is taken from the service and the seek bar
                // and time are reset to the start.
                case Preparing:
                    if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }
                    activity.updatePlayPauseButtons(true);
                    if (activity.progressTimer != null && activity.timeCurrent != null) {
                        activity.progressTimer.stop();
                        activity.timeCurrent.setVisibility(View.VISIBLE);
                    }
                    if(activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setTimeCurrent("0:00");
                    break;

                // onStop nulls seekBar, so it is looked up again before being reset to zero.
                case Stopped:
                    if (activity.seekBar == null) {
                        activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                    }
                    if(activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setTimeCurrent("0:00");
                    activity.updatePlayPauseButtons(false);
                    if (activity.progressTimer != null && activity.timeCurrent != null) {
                        activity.progressTimer.stop();
                        activity.timeCurrent.setVisibility(View.VISIBLE);
                    }
                    
                    // The title is blanked unless it already shows the no_track string, which
                    // stays as it is.
                    if (activity.statusText != null
                        && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        activity.setTrackTitle("");
                    }

                    break;

                default:
                    break;
            }

            // Redraws the rows so they reflect the new player state.
            BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
        else if ("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED".equals(action)) {
            // Position updates are applied only while the seek bar is cached, and the same value
            // feeds the time label.
            if (activity.seekBar != null) {
                int position = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.SEEK_POSITION", 0);
                activity.seekBar.setProgress(position);
    
                activity.setTimeCurrent(TimeFormatter.format(position));
            }
            
        } else if ("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            String text = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.NOW_PLAYING_TEXT");
            // An empty or missing text is replaced by the no_track string.
            if (text == null || text.length() == 0) {
                text = activity.getString(R.string.no_track);
            } else {
                if (activity.audioService != null) {
                    PlayerState state = activity.audioService.getState();
                    // While the service is stopped, a non-empty text is blanked unless the title
                    // already shows no_track.
                    if (state == PlayerState.Stopped) {
                        if (activity.statusText != null
                            && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            text = "";
                        }
                    }
                }
            }

            activity.setTrackTitle(text);
        } else if ("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED".equals(action)) {
            // A now-playing text change is handled separately.
        } else if ("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR".equals(action)) {
            // An error message replaces the title; a missing message leaves the title unchanged.
            String errorMessage = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.ERROR_MESSAGE");
            if (errorMessage != null) {
                activity.setTrackTitle(errorMessage);
            }
        }
    }
}
