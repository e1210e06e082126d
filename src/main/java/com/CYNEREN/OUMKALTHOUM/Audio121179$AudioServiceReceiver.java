/*
 * Turns broadcasts from the player service into updates of the activity's playback controls, title
 * and list rows. It reads and writes the activity's package-visible fields directly: seekBar,
 * currentTimeView, progressTimer, statusText and audioService. Every action is ignored unless
 * isPlayingPlaylist reports that the service is playing the activity's own list. Audio121179
 * registers the receiver in onStart and unregisters it in onStop, so it only acts while the
 * activity is started.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio121179$AudioServiceReceiver extends BroadcastReceiver {

    final Audio121179 activity;
    
    /**
     * The activity is fixed at construction, and each callback reads its current fields rather
     * than copies of them.
     */
    public Audio121179$AudioServiceReceiver(Audio121179 activity) {
        super();
        this.activity = activity;
    }

    /* 
     * (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // This gate drops every broadcast while the service plays some other list or is not bound,
        // so another list's events never move these controls.
        if (activity.isPlayingPlaylist()) {
            if ("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED".equals(action)) {
                String s = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.STATE");
                int playerType = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
                // Enum.valueOf throws IllegalArgumentException for a name outside PlayerState and
                // NullPointerException when the STATE extra is missing.
                PlayerState state = PlayerState.valueOf(s);
                switch (state) {
                case Paused:
                    // A pause shows the play button and starts the progress timer, which makes the
                    // current time blink until playback resumes.
                    activity.updatePlayPauseButtons(false);
                    if (activity.progressTimer != null) {
                        activity.progressTimer.start();
                    }
                    break;
                case Playing:
                	// updateSeekBar sets the bar's maximum and position from the service and,
                	// while playing, reposts the progress updater, so playing must refresh the bar
                	// before the buttons switch.
                	activity.updateSeekBar();
                    activity.updatePlayPauseButtons(true);
                    // The blink stops, and the time shows, only once the current time view has
                    // been found.
                    if (activity.progressTimer != null
                            && activity.currentTimeView != null) {
                        activity.progressTimer.stop();
                        activity.currentTimeView
                                .setVisibility(View.VISIBLE);
                    }
                	break;
                case Stopped:
	                // onStop clears seekBar, so a stop that arrives after a restart looks the bar
	                // up again before resetting it to zero.
	                if (activity.seekBar == null) {
	                    activity.seekBar = (SeekBar) activity
	                            .findViewById(R.id.seekbar);
	                }
	                if (activity.seekBar != null) {
	                    activity.seekBar.setProgress(0);
	                }
                    activity.setCurrentTime("0:00");
	                activity.updatePlayPauseButtons(false);
	                if (activity.progressTimer != null 
	                        && activity.currentTimeView != null) {
	                    activity.progressTimer.stop();
	                    activity.currentTimeView
	                            .setVisibility(View.VISIBLE);
	                }
	                // The "no track" message is kept, while any other title is blanked when the
	                // player stops.
	                if (activity.statusText != null 
	                        && !activity.statusText
	                    			.equals(activity.getString(R.string.no_track))) {
	                    activity.setTrackTitle("");
	                }
	                break;
                // Preparing shows the new track's title from the service and the pause button, and
                // resets the bar and time to zero until POSITION_CHANGED reports real positions.
                case Preparing:
                    if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }
                    activity.updatePlayPauseButtons(true);
                    if (activity.progressTimer != null 
                            && activity.currentTimeView != null) {
                        activity.progressTimer.stop();
                        activity.currentTimeView
                                .setVisibility(View.VISIBLE);
                    }
	                if (activity.seekBar != null) {
	                    activity.seekBar.setProgress(0);
	                }
                    activity.setCurrentTime("0:00");
                    break;
                default:
                    break;
                }
                // The list is redrawn after every state change, so rows that reflect playing or
                // paused state stay current.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED"
                    .equals(action)) {
                if (activity.seekBar != null) {
                	// The position uses the same units as the bar's maximum, which updateSeekBar
                	// takes from the service duration, and it drives both the bar and the time
                	// label.
                	int pos = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.SEEK_POSITION", 
                			0);
                	activity.seekBar.setProgress(pos);
                	activity.setCurrentTime(TimeFormatter.format(pos));
                } 
            } else if ("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED"
                    .equals(action)) {
                String title = intent.getStringExtra(
                        "com.CYNEREN.OUMKALTHOUM.extra.NOW_PLAYING_TEXT");
                // A missing or empty title becomes the "no track" text. A real title is blanked
                // instead when the service is stopped and the title currently shows something
                // other than "no track", matching the STATE_CHANGED stop case.
                if (title == null || title.length() == 0) {
                    title = activity.getString(R.string.no_track);
                } else if (activity.audioService != null
                        && activity.audioService.getState() 
                                == PlayerState.Stopped
                        && activity.statusText != null
                        && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    title = "";
                }
                activity.setTrackTitle(title);
            } else if ("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR".equals(
                    action)) {
                String message = intent.getStringExtra(
                        "com.CYNEREN.OUMKALTHOUM.extra.ERROR_MESSAGE");
                // An error without a message leaves the current title in place.
                if (message != null) {
                	activity.setTrackTitle(message);
                }
            }
        }
    }
}
