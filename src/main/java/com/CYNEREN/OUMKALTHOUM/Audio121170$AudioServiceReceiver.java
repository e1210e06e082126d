/*
 * Mirrors AudioService broadcasts onto the activity's controls, but only while the service holds
 * the activity's own playlist. A state change sets the play and pause buttons, the blinking
 * current time and the seek bar, then redraws the list. Position updates move the seek bar and the
 * time, text updates set the title, and errors replace the title. The receiver reads and writes
 * the activity's package fields directly and calls its static helpers; it is registered in onStart
 * and unregistered in onStop.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio121170$AudioServiceReceiver extends BroadcastReceiver {
    final Audio121170 activity;

    public Audio121170$AudioServiceReceiver(final Audio121170 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        // This check comes before the action test, so position, text and error broadcasts for
        // another playlist are dropped too.
        if (!activity.isPlayingThisPlaylist()) {
            return;
        }
        if ("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED".equals(action)) {
            final String s = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.STATE");
            intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
            // Enum valueOf throws when the STATE extra is missing or is not a PlayerState name.
            final PlayerState ps = PlayerState.valueOf(s);
            switch (ps) {
            case Preparing:
                if (activity.audioService != null) {
                    activity.setTrackTitle(activity.audioService.getNowPlayingText());
                }
                Audio121170.setPlaying(activity, true);
                Audio121170.stopTimeBlink(activity);
                if (activity.seekBar != null) {
                    activity.seekBar.setProgress(0);
                }
                activity.setTimeCurrent("0:00");
                break;
            case Stopped:
                Audio121170.resetProgress(activity);
                Audio121170.setPlaying(activity, false);
                Audio121170.stopTimeBlink(activity);
                // The title is cleared only when it is not already the no-track text, so a stopped
                // player keeps that message.
                if (activity.statusText != null &&
                    (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
                    activity.setTrackTitle("");
                }
                break;
            case Playing:
                activity.updateControls();
                Audio121170.setPlaying(activity, true);
                Audio121170.stopTimeBlink(activity);
                break;
            case Paused:
                Audio121170.setPlaying(activity, false);
                Audio121170.startTimeBlink(activity);
                break;
            default:
                break;
            }

            // The list is redrawn after every state change, including states the switch ignores.
            final BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }

        } else if ("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED".equals(action)) {
            // seekBar stays null until updateControls or resetProgress looks it up, and again
            // after onStop; position updates are skipped while it is null.
            if (activity.seekBar != null) {
                final int pos = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.SEEK_POSITION", 0);
                activity.seekBar.setProgress(pos);
                activity.setTimeCurrent(Audio121170.formatTime(pos));
            }
        } else if ("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            String text = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.NOW_PLAYING_TEXT");
            // Example: an empty text shows the no-track string, while a non-empty text arriving
            // when the service is stopped and the title shows something else becomes an empty
            // title.
            if (text == null || text.length() == 0) {
                text = activity.getString(R.string.no_track);
            } else if (activity.audioService != null &&
                activity.audioService.getState() == PlayerState.Stopped &&
                activity.statusText != null &&
                !activity.statusText.equals(activity.getString(R.string.no_track))) {
                text = "";
            }
            activity.setTrackTitle(text);
        } else if ("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED".equals(action)) {
            // Nothing to do on track change
        } else if ("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR".equals(action)) {
            String errorMsg = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.ERROR_MESSAGE");
            if (errorMsg != null) {
                activity.setTrackTitle(errorMsg);
            }
        }
    }
}
