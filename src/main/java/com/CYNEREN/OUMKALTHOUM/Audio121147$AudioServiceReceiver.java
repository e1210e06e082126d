/*
 * Updates the playlist activity's playback views from the player service's broadcasts, and acts
 * only while the activity's isPlayingThisPlaylist() holds, so broadcasts about another playlist
 * change nothing here. onReceive compares the intent action with its action constants. A state
 * change is mapped onto the title, seek bar, time text, play and pause buttons and progress timer.
 * A position change moves the seek bar, new now-playing text replaces the title, and an error
 * message replaces it too. It works directly on the activity's package-private fields and treats
 * each view reference as possibly null.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * A {@link BroadcastReceiver} to receive state broadcasts from the player service.
 */
public class Audio121147$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * These action strings have to equal the literals in Audio121147.onStart, because that
     * IntentFilter decides which broadcasts ever reach onReceive.
     */
    private static final String PLAYER_STATE_CHANGED_BROADCAST =
               "com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED";
    private static final String POSITION_CHANGED_BROADCAST =
               "com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED";
    private static final String NOW_PLAYING_TEXT_CHANGED_BROADCAST =
               "com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED";
    private static final String TRACK_CHANGED_BROADCAST =
               "com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED";
    private static final String ERROR_BROADCAST = "com.CYNEREN.OUMKALTHOUM.broadcast.ERROR";
    /**
     * Extra keys read from the incoming intents; the state extra carries a PlayerState constant
     * name.
     */
    private static final String EXTRA_STATE = "com.CYNEREN.OUMKALTHOUM.extra.STATE";
    private static final String EXTRA_PLAYER_TYPE = "com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE";
    private static final String EXTRA_SEEK_POSITION = "com.CYNEREN.OUMKALTHOUM.extra.SEEK_POSITION";
    private static final String EXTRA_NOW_PLAYING_TEXT =
               "com.CYNEREN.OUMKALTHOUM.extra.NOW_PLAYING_TEXT";
    private static final String EXTRA_ERROR_MESSAGE = "com.CYNEREN.OUMKALTHOUM.extra.ERROR_MESSAGE";

    /**
     * The activity is fixed at construction, and the activity registers this receiver in onStart
     * and unregisters it in onStop.
     */
    final Audio121147 activity;
    
    public Audio121147$AudioServiceReceiver(Audio121147 audioPlaylist) {
        this.activity = audioPlaylist;
    }
    
    /* (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        final Audio121147 theActivity = activity;
        
        // Every branch sits behind this check, so when the service holds a different playlist or
        // no service is bound, the broadcast is dropped and the views stay as they are.
        if (theActivity.isPlayingThisPlaylist()) {
            if (PLAYER_STATE_CHANGED_BROADCAST.equals(action)) {
                final String value = intent.getStringExtra(EXTRA_STATE);
                intent.getIntExtra(EXTRA_PLAYER_TYPE, 0);
                // Enum.valueOf throws IllegalArgumentException for a name that is not a
                // PlayerState constant, and NullPointerException when the state extra is missing.
                final PlayerState state = PlayerState.valueOf(value);
                final BaseAdapter listAdapter;

                switch (state) {
                    // Preparing puts the service's now-playing text in the title, shows the pause
                    // button, stops the progress timer with the current time visible, and resets
                    // the seek bar and time to zero.
                    case Preparing:
                        if (theActivity.audioService != null) {
                            theActivity.setTrackTitle(theActivity.audioService.getNowPlayingText());
                        }
                        theActivity.updatePlayPauseButtons(true);
                        if (theActivity.progressTimer != null &&
                                    theActivity.timeCurrentView != null) {
                            theActivity.progressTimer.stop();
                            theActivity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (theActivity.seekBar != null) {
                            theActivity.seekBar.setProgress(0);
                        }
                        theActivity.setTimeCurrent("0:00");
                        break;
                    case Playing:
                        theActivity.updateSeekBar();
                        theActivity.updatePlayPauseButtons(true);
                        if (theActivity.progressTimer != null &&
                                    theActivity.timeCurrentView != null) {
                            theActivity.progressTimer.stop();
                            theActivity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Paused is the one state that starts the progress timer; Preparing, Playing
                    // and Stopped stop it and leave the current time visible.
                    case Paused:
                        theActivity.updatePlayPauseButtons(false);
                        if (theActivity.progressTimer != null) {
                            theActivity.progressTimer.start();
                        }
                        break;
                    case Stopped:
                        // The seek bar is looked up again here because the activity's onStop sets
                        // its reference to null.
                        if (theActivity.seekBar == null) {
                            theActivity.seekBar = (SeekBar)theActivity
                                       .findViewById(R.id.seekbar);
                        }
                        if (theActivity.seekBar != null) {
                            theActivity.seekBar.setProgress(0);
                        }
                        theActivity.setTimeCurrent("0:00");
                        theActivity.updatePlayPauseButtons(false);
                        if (theActivity.progressTimer != null &&
                                    theActivity.timeCurrentView != null) {
                            theActivity.progressTimer.stop();
                            theActivity.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        // The title is cleared only when it is not already the no_track text.
                        // Example: a title "Listening to X" becomes "", while a title equal to
                        // no_track is left alone.
                        if (theActivity.statusText != null &&
                                    !theActivity.statusText.equals(theActivity.
                                    getString(R.string.no_track))) {
                            theActivity.setTrackTitle("");
                        }
                        break;
                }
                // After any state, the list adapter is told its data changed, so rows that reflect
                // the current track or state are redrawn.
                listAdapter = (BaseAdapter)theActivity.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            } else if (POSITION_CHANGED_BROADCAST.equals(action)) {
                // Without a seek bar the position broadcast is ignored entirely, including the
                // time text. Otherwise the same offset drives both the bar and
                // TimeFormatter.format.
                if (theActivity.seekBar != null) {
                    final int offset = intent.getIntExtra(EXTRA_SEEK_POSITION, 0);
                    theActivity.seekBar.setProgress(offset);
                    theActivity.setTimeCurrent(TimeFormatter.format(offset));
                }
            } else if (NOW_PLAYING_TEXT_CHANGED_BROADCAST.equals(action)) {
                String statusText = null;
                
                statusText = intent.getStringExtra(EXTRA_NOW_PLAYING_TEXT);
                // An empty or missing text becomes the no_track string. Non-empty text is replaced
                // by "" when the service reports Stopped and the title is not already no_track,
                // matching what the Stopped state does above.
                if ((statusText != null) && (statusText.length() != 0)) {
                    if (theActivity.audioService != null
                                && theActivity.audioService.getState() == PlayerState.Stopped
                                && theActivity.statusText != null
                                && !theActivity.statusText.equals(theActivity.getString(
                                R.string.no_track))) {
                        statusText = "";
                    }
                } else {
                    statusText = theActivity.getString(R.string.no_track);
                }
                theActivity.setTrackTitle(statusText);
            } else if (TRACK_CHANGED_BROADCAST.equals(action)) {

            } else if (ERROR_BROADCAST.equals(action)) {
                // A missing error message leaves the title unchanged.
                final String statusText =
                           intent.getStringExtra(EXTRA_ERROR_MESSAGE);
                if (statusText != null) {
                    theActivity.setTrackTitle(statusText);
                }
            }
        }
    }
}
