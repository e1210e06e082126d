/*
 * Turns playback broadcasts from the audio service into updates of the Audio121144 screen: play
 * and pause buttons, seek bar, elapsed time, track title and the progress indicator. Every
 * broadcast is dropped unless the activity's playlist matches the one the service holds, so a
 * screen showing a different playlist keeps its own state. STATE_CHANGED switches on the player
 * state and then has the list adapter redraw its rows. POSITION_CHANGED moves the thumb and the
 * time text, and NOW_PLAYING_TEXT_CHANGED and ERROR set the title. The receiver reads and writes
 * the activity's package-visible fields directly, so it relies on being called on the main thread,
 * which is where receivers registered without a handler run.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * A BroadcastReceiver that handles updates from the AudioService
 */
public class Audio121144$AudioServiceReceiver extends BroadcastReceiver {
    
    /**
     * Activity whose views and fields this receiver updates; onStart passes it in when it creates
     * and registers the receiver.
     */
    final Audio121144 activity;
    
    public Audio121144$AudioServiceReceiver(Audio121144 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String audioStatus;
        String action;
        PlayerState playerState;
        int playerType;
        
        action = intent.getAction();
        // isPlayingThisPlaylist is false while the service is unbound or holds another playlist,
        // and in that case every action, errors included, is ignored.
        if (activity.isPlayingThisPlaylist()) {
            if ("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED".equals(action)) {
                // Get extra data included in the Intent
                playerState = PlayerState.valueOf(
                        intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.STATE"));
                playerType = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
                // The state name comes from the STATE extra, so senders must include a valid
                // PlayerState name; Enum.valueOf throws on a missing or unknown name.
                switch (playerState) {
                    
                    // On Preparing, the title, the pause button, a zeroed thumb and 0:00 are shown
                    // before any position broadcast arrives.
                    case Preparing:

                        // Show the now-playing text
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }

                        // Show pause instead of play
                        activity.updatePlayPauseButtons(true);

                        // Stop the progress indicator
                        if ((activity.progressIndicator != null) && (activity.currentTimeView != null)) {
                            // Both views must exist: stopping the indicator and forcing the
                            // current time text visible always go together, so the time is shown
                            // steadily in every state except Paused.
                            activity.progressIndicator.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        
                        // Make sure the thumb is in the right place
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        
                        // Reset the text
                        activity.setCurrentTime("0:00");
                        break;
                    case Playing: {
                        // updateSeekBar reads the duration and position from the service and,
                        // while it plays, posts progressUpdater on the seek bar.
                        activity.updateSeekBar();
                        
                        // Show pause instead of play
                        activity.updatePlayPauseButtons(true);
                        
                        // Stop the progress indicator
                        if ((activity.progressIndicator != null) && (activity.currentTimeView != null)) {
                            activity.progressIndicator.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                    }
                        break;
                        
                    // Paused shows play and starts the progress indicator. The indicator keeps
                    // running until a later Preparing, Playing or Stopped state stops it.
                    case Paused:
                        // Show play instead of pause
                        activity.updatePlayPauseButtons(false);
                        
                        // Start the progress indicator
                        if (activity.progressIndicator != null) {
                            activity.progressIndicator.start();
                        }                            
                        break;
                       
                    case Stopped:
                        // onStop clears the seekBar field, so the bar is looked up again here
                        // before it is reset to the start.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar) activity.
                                    findViewById(R.id.seekbar);
                        }

                        // Make sure the thumb is in the right place
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        // Reset the text
                        activity.setCurrentTime("0:00");

                        activity.updatePlayPauseButtons(false);
                        
                        // Stop the progress indicator
                        if ((activity.progressIndicator != null) && (activity.currentTimeView != null)) {
                            activity.progressIndicator.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        // The title is blanked only when it does not already read no_track.
                        // statusText holds the last value passed to setTrackTitle, so a stopped
                        // player that shows no_track keeps that text.
                        if ((activity.statusText != null) && 
                                !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                
                }
                
                // Affects how list items are displayed
                BaseAdapter listAdapter;
                
                // The rows are redrawn after every state change, because how list items are
                // displayed depends on the player state.
                listAdapter = (BaseAdapter) activity.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
                
            } else if ("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED".equals(action)) {
                int position;
                
                // Without a seek bar the position is dropped. Otherwise the SEEK_POSITION extra,
                // which defaults to 0, drives both the thumb and the formatted time text.
                if (activity.seekBar != null) {
                    position = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormatter.format(position));
                }
            } else if ("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text;
                
                text = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.NOW_PLAYING_TEXT");
                // Missing or empty text becomes the no_track string. Non-empty text is replaced by
                // "" when the service reports Stopped and the current title is not no_track, so a
                // stopped player shows a blank title rather than a stale one.
                if ((text == null) || (text.length() == 0)) {
                    text = activity.getString(R.string.no_track);
                } else if ((activity.audioService != null) &&
                        (activity.audioService.getState() == PlayerState.Stopped)) {
                    if ((activity.statusText != null) && 
                            !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    text = "";
                    }
                }
                activity.setTrackTitle(text);
            } else if ("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR".equals(action)) {
                // An ERROR broadcast without a message leaves the title unchanged.
                audioStatus = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.ERROR_MESSAGE");
                if (audioStatus != null) {
                    activity.setTrackTitle(audioStatus);
                }
            }
        }
    }
}
