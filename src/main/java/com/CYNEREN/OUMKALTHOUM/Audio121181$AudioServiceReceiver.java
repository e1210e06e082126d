/*
 * Turns playback broadcasts from the audio service into updates on the Audio121181 screen: the
 * play and pause buttons, the seek bar, the current-time text and its blink, and the track title.
 * A broadcast is ignored unless the activity's playlist is the one the service holds, so events
 * for another playlist never touch this list. STATE_CHANGED switches on the PlayerState named in
 * its extra and then redraws the rows. POSITION_CHANGED moves the seek bar, and
 * NOW_PLAYING_TEXT_CHANGED and ERROR change the title. The receiver reads and writes the
 * activity's package-visible fields directly, so those fields are the state the two share.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio121181$AudioServiceReceiver extends BroadcastReceiver {
    final Audio121181 activity;
    
    /**
     * Keeps the activity whose views and fields each broadcast updates.
     */
    public Audio121181$AudioServiceReceiver(Audio121181 parentActivity) {
        activity = parentActivity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        
        // isPlayingPlaylist is false while the service is unbound or holds another playlist, and
        // then the whole broadcast is skipped.
        if (activity.isPlayingPlaylist()) {
            BaseAdapter adapter;
            
            if ("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.STATE");
                intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
                // valueOf throws IllegalArgumentException for a name that is not a PlayerState
                // constant and NullPointerException when the extra is missing, so the sender must
                // always put a constant's name in the extra.
                final PlayerState state = PlayerState.valueOf(stateName);

                switch (state) {
                case Paused:
                    // Shows the play button and starts the blink, so the frozen time flashes until
                    // playback resumes.
                    activity.updatePlayPauseButtons(false);
                    
                    if (activity.progressTicker != null) {
                        activity.progressTicker.start();
                    }
                    
                    break;
                    
                case Playing:
                    // updateSeekBar reads position and duration from the service and posts
                    // seekUpdater while it plays, so the bar moves again.
                    activity.updateSeekBar();
                    activity.updatePlayPauseButtons(true);
                    
                    if (activity.progressTicker != null) {
                        // The blink stops, and the time shows, only once the current-time view
                        // has been found.
                        if (activity.currentTimeView != null) {
                            activity.progressTicker.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                    }
                    
                    break;
                    
                case Stopped:
                    // onStop clears seekBar, so it is looked up again here before being reset to
                    // zero.
                    if (activity.seekBar == null) {
                        activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                    }
                    
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    
                    activity.setCurrentTimeText("0:00");
                    activity.updatePlayPauseButtons(false);
                    
                    if (activity.progressTicker != null) {
                        if (activity.currentTimeView != null) {
                            activity.progressTicker.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                    }
                    
                    if (activity.statusText != null) {
                        // Clears the title unless it already shows the no_track text: a title of
                        // "Song" becomes "", while the no_track text stays.
                        if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                    }
                    
                    break;
                    
                case Preparing:
                    // Shows the new track's title from the service as soon as preparing starts,
                    // together with the pause button.
                    if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }
                    
                    activity.updatePlayPauseButtons(true);
                    
                    if (activity.progressTicker != null) {
                        if (activity.currentTimeView != null) {
                            activity.progressTicker.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                    }
                    
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    
                    activity.setCurrentTimeText("0:00");
                    
                    break;
                    
                default:
                    break;
                }
                
                // Rows are redrawn after every STATE_CHANGED, including states the switch ignores.
                adapter = (BaseAdapter) activity.getListAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } 
            else if ("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // A missing extra moves the bar to 0; nothing happens until seekBar has been
                    // found by updateSeekBar or a Stopped broadcast.
                    int progress = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.SEEK_POSITION", 0);
                    
                    activity.seekBar.setProgress(progress);
                    activity.setCurrentTimeText(TimeFormatter.format(progress));
                }
            } 
            else if ("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // The no_track text is used when the extra is null or empty.
                String text = activity.getString(R.string.no_track);
                String nowPlayingText = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.NOW_PLAYING_TEXT");

                if (nowPlayingText != null && nowPlayingText.length() != 0) {
                    text = nowPlayingText;

                    // While the service is stopped and the title shows anything other than the
                    // no_track text, the new text is blanked instead. After Stopped has cleared
                    // the title to "", statusText is "", which is not no_track, so a new text
                    // "Track B" still gives "".
                    if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped) {
                        if (activity.statusText != null) {
                            if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
                                text = "";
                            }
                        }
                    }
                } 

                activity.setTrackTitle(text);
            } 
            else if ("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED".equals(action)) {
            } 
            else if ("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR".equals(action)) {
                // A missing message leaves the title as it was.
                String errorText = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.ERROR_MESSAGE");
                
                if (errorText != null) {
                    activity.setTrackTitle(errorText);
                }
            }
        }
    }
}
