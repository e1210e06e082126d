/*
 * Mirrors the audio service's broadcasts onto the list activity's controls. Every broadcast is
 * ignored unless the service is playing the activity's own playlist. State changes switch the play
 * and pause buttons, start or stop the blinking time label, reset the seek bar or title, and
 * redraw the list. Position changes move the seek bar and the elapsed time, and text or error
 * broadcasts replace the track title.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * A broadcast receiver to receive intents from the audio service.
 */
public class Audio121161$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * Activity whose views and package-visible fields are read and written directly; set once in
     * the constructor.
     */
    final Audio121161 activity;

    public Audio121161$AudioServiceReceiver(Audio121161 activity) {

        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        final String action = intent.getAction();

        // Gate for all actions: broadcasts about another playlist leave this screen untouched.
        if (activity.isPlayingCurrentPlaylist()) {

            if ("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED".equals(action)) {

                String stateName = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.STATE");
                intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);

                // The STATE extra must hold a PlayerState constant name; valueOf throws if it is
                // missing or unknown.
                PlayerState state = PlayerState.valueOf(stateName);
                switch (state) {
                    case Playing: {
                        // refreshPlaybackUi rereads duration and position and, while playing,
                        // schedules the seek bar ticker before the pause button is shown.
                        activity.refreshPlaybackUi();
                        activity.updatePlayPauseButtons(true);
                        activity.stopProgressBlink();
                        break;
                    }
                    case Paused: {
                        activity.updatePlayPauseButtons(false);
                        // A pause is marked by starting the blinking time label; Playing, Stopped
                        // and Preparing stop it again.
                        activity.startProgressBlink();
                        break;
                    }
                    case Stopped: {
                        // Reset the seek bar and the time displayed
                        activity.resetSeekBar();

                        // Determine whether play button or pause button
                        // should be shown
                        activity.updatePlayPauseButtons(false);

                        activity.stopProgressBlink();

                        // The title is blanked only when it holds real text. If it already shows
                        // the no_track placeholder it is kept, so a stopped player still reads as
                        // having no track.
                        if (activity.statusText != null
                                && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    }
                    case Preparing: {
                        if (activity.audioService != null) {
                            // With no bound service the previous title is left as it is.
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        // Determine whether play button or pause button
                        // should be shown
                        activity.updatePlayPauseButtons(true);

                        activity.stopProgressBlink();

                        // Reset seek bar
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        // Reset the time displayed
                        activity.setTimeCurrent("0:00");
                        break;
                    }
                    default:
                        break;
                }
                // Update track list
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                // Redraws every row after any state change, so rows built from the playlist follow
                // the new state.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED".equals(action)) {

            	if (activity.seekBar != null) {
            		// A missing position counts as 0; the same value drives both the seek bar and
            		// the elapsed time text.
            		int position = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.SEEK_POSITION", 0);
            		activity.seekBar.setProgress(position);
            		
            		activity.setTimeCurrent(TimeFormatter.format(position));
            	}
            } else if ("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED".equals(action)) {

            } else if ("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String stationName = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.NOW_PLAYING_TEXT");
                // An empty or missing text becomes the no_track placeholder. Otherwise, if the
                // service reports Stopped while the title shows anything but the placeholder, the
                // title is cleared, so a stopped player showing "Listening to X" gets "".
                if (stationName == null || stationName.length() == 0) {
                    stationName = activity.getString(R.string.no_track);
                } else if (activity.audioService != null) {
                    PlayerState state = activity.audioService.getState();
                    if (state == PlayerState.Stopped
                    		&& activity.statusText != null
                    		&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        stationName = "";
                    }
                }
                activity.setTrackTitle(stationName);
            } else if ("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR".equals(action)) {
            	String errorMessage = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.ERROR_MESSAGE");
            	if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
            	}
            }
        }
    }
}
