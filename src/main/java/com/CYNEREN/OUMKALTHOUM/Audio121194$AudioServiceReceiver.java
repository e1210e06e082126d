/*
 * Turns the audio service's broadcasts into screen updates for one Audio121194 activity, and drops
 * every broadcast unless the service is playing that activity's own playlist. A state change sets
 * the title, seek bar, play and pause buttons and progress timer through the activity's static
 * helpers, then redraws the list rows. A position change moves the seek bar and time text, a
 * now-playing text change sets the title, and an error puts its message in the title. The activity
 * creates and registers one instance in onStart and unregisters it in onStop.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio121194$AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * Set once by the constructor; every handler reads and writes this activity's fields directly.
     */
    final Audio121194 activity;

    public Audio121194$AudioServiceReceiver(Audio121194 argParams)
    {
        super();
        activity = argParams;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action;
        action = intent.getAction();
        // Checked before the action is looked at, so title, position and error broadcasts about
        // another list are ignored as well.
        if (!activity.isPlayingThisPlaylist())
            return;
        if ("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED".equals(action))
        {

            String stateName = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.STATE");
            intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
            // valueOf needs the STATE extra to name a PlayerState constant: a missing extra throws
            // NullPointerException and an unknown name throws IllegalArgumentException.
            switch ( PlayerState.valueOf(stateName))
            {
                case Preparing:
                    // The title is taken from the service only when one is attached; the seek bar
                    // and time text restart at zero for the new track.
                    if (activity.audioService != null)
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    Audio121194.setPlayPauseButtons(activity, true);
                    Audio121194.showController(activity);
                    if (activity.seekBar != null)
                        activity.seekBar.setProgress(0);
                    activity.setCurrentTime("0:00");
                    break;

                case Stopped:
                    Audio121194.resetSeekBar(activity);
                    Audio121194.setPlayPauseButtons(activity, false);
                    Audio121194.showController(activity);
                    // Stopping blanks the title unless it already reads no_track, so the no-track
                    // text survives a stop; a null statusText leaves the title alone.
                    if (activity.statusText != null)
                    {
                        if (!activity.statusText.equals(activity.getString(R.string.no_track)))
                            activity.setTrackTitle("");
                    }
                    break;

                case Playing:
                    Audio121194.stateLogEnabled();
                    activity.updateSeekBar();
                    Audio121194.setPlayPauseButtons(activity, true);
                    Audio121194.showController(activity);
                    break;

                // Paused starts the progress timer through pauseController, while Preparing,
                // Stopped and Playing stop it through showController.
                case Paused:
                    Audio121194.setPlayPauseButtons(activity, false);
                    Audio121194.pauseController(activity);
                    break;

                default:
                    break;
            }
            // Runs after every state, including unlisted ones, so the rows are redrawn with the
            // new player state.
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        } else
        {
            if ("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED".equals(action))
            {

                // When the seek bar has not been looked up yet, the position is dropped, and the
                // time text is not updated either.
                if (activity.seekBar != null)
                {
                    int seekPos = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPos);
                    activity.setCurrentTime(Audio121194.formatTime(seekPos));
                } else
                {
                    Audio121194.positionLogEnabled();
                }
            } else
            if ("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                Audio121194.textLogEnabled();
                String nowPlaying = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.NOW_PLAYING_TEXT");
                // Empty or missing text becomes no_track. Non-empty text is blanked while the
                // service is stopped, unless the title already reads no_track, which matches the
                // Stopped handling above.
                if (nowPlaying == null || nowPlaying.length() == 0)
                    nowPlaying = activity.getString(R.string.no_track);
                else
                if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                    nowPlaying = "";
                activity.setTrackTitle(nowPlaying);
            } else
            if (!"com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED".equals(action)
                    && "com.CYNEREN.OUMKALTHOUM.broadcast.ERROR".equals(action))
            {
                // Only ERROR reaches this branch, since the condition also excludes TRACK_CHANGED;
                // a null message leaves the title as it was.
                String errorMessage = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.ERROR_MESSAGE");
                if (errorMessage != null)
                    activity.setTrackTitle(errorMessage);
            }
        }
    }
}
