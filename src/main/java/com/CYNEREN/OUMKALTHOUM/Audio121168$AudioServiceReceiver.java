/*
 * Mirrors player-service broadcasts into the activity's controls, but only while the activity's
 * playlist is the one the service is playing, so broadcasts about another playlist leave this
 * screen untouched. STATE_CHANGED sets the play/pause buttons, blinking and seek bar for each
 * PlayerState and then redraws the list. POSITION_CHANGED moves the seek bar and time, and
 * NOW_PLAYING_TEXT_CHANGED and ERROR set the title line. It reads and writes the activity's
 * package-visible fields directly.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio121168$AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * Set once by the constructor; onReceive reaches the views and the service only through it.
     */
    final Audio121168 activity;

    public Audio121168$AudioServiceReceiver(Audio121168 audio)
    {
        this.activity = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // isPlayingPlaylist also needs a bound service and a playlist, so nothing happens before
        // both exist.
        if (this.activity.isPlayingPlaylist())
        {
            if ("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED".equals(action))
            {
                String state = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.STATE");
                intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
                // The state extra must name a PlayerState constant; a null or unknown name makes
                // valueOf throw.
                switch (PlayerState.valueOf(state))
                {
                // A new track is starting, so pause is shown and the position resets to 0:00
                // before any POSITION_CHANGED arrives.
                case Preparing:
                    if (this.activity.audioService != null)
                        this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                    this.activity.updatePlayPauseButtons(true);
                    this.activity.stopBlinking();
                    if (this.activity.seekBar != null)
                        this.activity.seekBar.setProgress(0);
                    this.activity.setCurrentTime("0:00");
                    break;
                case Stopped:
                    this.activity.resetSeekBar();
                    this.activity.updatePlayPauseButtons(false);
                    this.activity.stopBlinking();
                    // The title is cleared unless it already shows the no_track text. For example,
                    // "Track A" becomes "", while the no_track text stays.
                    if ((this.activity.statusText != null)
                            && !this.activity.statusText.equals(this.activity.getString(R.string.no_track)))
                        this.activity.setTrackTitle("");
                    break;
                case Playing:
                    this.activity.updateSeekBar();
                    this.activity.updatePlayPauseButtons(true);
                    this.activity.stopBlinking();
                    break;
                case Paused:
                    this.activity.updatePlayPauseButtons(false);
                    this.activity.startBlinking();
                    break;
                default:
                    break;
                }
                // The list redraws after every state change so each row reflects the new player
                // state.
                BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
            else if ("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED".equals(action))
            {
                if (this.activity.seekBar != null)
                {
                    // The position uses the same unit as the bar's maximum, which updateSeekBar
                    // sets from the service duration; a missing extra gives 0.
                    int position = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime(TimeFormatter.format(position));
                }
            }
            else if ("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String text = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.NOW_PLAYING_TEXT");
                // Missing or empty text shows the no_track string. Non-empty text is blanked while
                // the service is stopped, unless the title already shows no_track.
                if ((text != null) && (text.length() != 0))
                {
                    if ((this.activity.audioService != null)
                            && (this.activity.audioService.getState() == PlayerState.Stopped)
                            && (this.activity.statusText != null)
                            && !this.activity.statusText.equals(this.activity.getString(R.string.no_track)))
                        text = "";
                }
                else
                {
                    text = this.activity.getString(R.string.no_track);
                }
                this.activity.setTrackTitle(text);
            }
            else if (!"com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED".equals(action)
                    && "com.CYNEREN.OUMKALTHOUM.broadcast.ERROR".equals(action))
            {
                // TRACK_CHANGED matches no branch and is ignored, so only ERROR reaches here; a
                // null message leaves the title as it is.
                String message = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.ERROR_MESSAGE");
                if (message != null)
                    this.activity.setTrackTitle(message);
            }
        }
    }
}
