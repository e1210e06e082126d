/*
 * Receives playback broadcasts and mirrors them into the owning Audio121130 activity. State
 * changes reset or refresh the seek bar, time label, title and play/pause buttons. Position
 * updates move the seek bar, and text or error messages replace the track title. Every action is
 * ignored unless the activity reports that the service holds this same playlist, so broadcasts
 * about another playlist leave the screen alone. The receiver reads and writes the activity's
 * package-private fields and views directly.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Listen for updates from the music playback service.
 */
public class Audio121130$AudioServiceReceiver extends BroadcastReceiver
{
	
	/**
	 * Activity whose fields and views this receiver updates, fixed once in the constructor.
	 */
	final Audio121130 activity;
	
	public Audio121130$AudioServiceReceiver(final Audio121130 activity)
    {
        super();
        this.activity = activity;
    }
	
    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        final String action = intent.getAction();
        // isPlayingThisPlaylist is false while the service is not set or the activity has no
        // playlist, so early broadcasts are dropped.
        if (activity.isPlayingThisPlaylist()) {
            if ("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED".equals(action)) {
                final String stateName = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.STATE");
                final int aPlayerType = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
                // PlayerState.valueOf requires the state extra to be the exact name of a constant;
                // a null or unknown name throws here.
                switch (PlayerState.valueOf(stateName)) {
                    case Stopped:
	                    // The seek bar is looked up again here because onStop clears the cached
	                    // reference.
	                    if (activity.seekBar == null) {
	                    	activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
	                    }
	                    if (activity.seekBar != null) {
	                        activity.seekBar.setProgress(0);
	                    }
	                    activity.setTimeCurrent("0:00");
                        activity.updatePlayPauseButtons(false);
                    	if (activity.progressTimer != null && activity.timeCurrentView != null) {
                    		activity.progressTimer.stop();
                    		activity.timeCurrentView.setVisibility(View.VISIBLE);
                    	}
                    	// On stop the title is cleared, unless it already shows the no-track text.
                    	if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                    		activity.setTrackTitle("");
                    	}
                     break;
                    case Preparing:
                    	if (activity.audioService != null) {
                    		activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    	}
                        activity.updatePlayPauseButtons(true);
                    	if (activity.progressTimer != null && activity.timeCurrentView != null) {
                    		activity.progressTimer.stop();
                    		activity.timeCurrentView.setVisibility(View.VISIBLE);
                         }
                        if (activity.seekBar != null) {
	                        activity.seekBar.setProgress(0);
                        }
                        activity.setTimeCurrent("0:00");
                        break;
                    case Playing:
                    	activity.refreshSeekBar(); // refresh display of total duration
                    	// Now set the buttons.
                        activity.updatePlayPauseButtons(true);
 		               	if (activity.progressTimer != null && activity.timeCurrentView != null) {
 	                		activity.progressTimer.stop();
 	                		activity.timeCurrentView.setVisibility(View.VISIBLE);
 	                	 }
                        break;
                    case Paused:
                    	activity.updatePlayPauseButtons(false);
                    	// Paused is the one state that starts the progress timer; the Stopped,
                    	// Preparing and Playing branches stop it and force the time label visible.
                    	if (activity.progressTimer != null) {
                    		activity.progressTimer.start();
                    	}
                    	break;
                    default:
                     break;
                }
                // The list rows are redrawn after every state broadcast, including states that
                // fall through to default.
                final BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
                if (listAdapter != null) {
                	listAdapter.notifyDataSetChanged();
                }
            } else if ("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED".equals(action)) {
            	if (activity.seekBar != null) {
                    // The same value sets the seek bar progress and, formatted, the current time
                    // label; a missing extra counts as 0.
                    final int seekPosition = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    activity.setTimeCurrent(TimeFormatter.format(seekPosition));
                }
            } else if ("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.NOW_PLAYING_TEXT");
                // Non-empty text is shown, except that it is blanked when the service is stopped
                // and the title is not already the no-track text; null or empty text shows the
                // no-track string.
                if (text != null && text.length() != 0) {
                    if (activity.audioService != null) {
    	                if (activity.audioService.getState() == PlayerState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
    	                	text = "";
    	                }
                    }
                } else {
                    text = activity.getString(R.string.no_track);
                }
                activity.setTrackTitle(text);
            } else if ("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED".equals(action)) {
                // nothing to do
            } else if ("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR".equals(action)) {
            	// Only a non-null error message replaces the title; otherwise the title is left as
            	// it was.
            	final String obj = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.ERROR_MESSAGE");
            	if (obj != null) {
                   activity.setTrackTitle(obj);
            	}
            }
        }
    } // end onReceive(Context, Intent)

} // end class AudioServiceReceiver
