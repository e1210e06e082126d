/*
 * Updates the Audio121109 screen from AudioService broadcasts: play state, seek position,
 * now-playing text and errors. Each broadcast is acted on only while the service's playlist is the
 * same playlist as the activity's, so events from another list leave the screen alone. The
 * receiver reaches straight into the activity's package-private fields (seekBar, progressTimer,
 * currentTimeView, statusText, audioService) and its helper methods. It tests the view fields for
 * null because onStop clears some of them.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio121109$AudioServiceReceiver
extends
    BroadcastReceiver
{
    /**
     * Activity whose views and playback state this receiver updates; it is fixed at construction,
     * so one receiver serves one activity instance.
     */
    final Audio121109 activity;

    public Audio121109$AudioServiceReceiver(Audio121109 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        // When Audio Service is doing the playing, manage the user interface
        // accordingly.
        boolean isPlayingPlaylist = this.activity.isServicePlayingPlaylist();

        // Playlist identity is checked once per broadcast through isServicePlayingPlaylist, which
        // is false when either the service or the activity playlist is null.
        if (isPlayingPlaylist)
        {
            if ("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED".equals(action))
            {
                String stateName = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.STATE");
                int playerType = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
                // The state travels as an enum constant name. PlayerState.valueOf throws
                // NullPointerException when the extra is missing and IllegalArgumentException for
                // an unknown name, so sender and enum must agree.
                PlayerState state = PlayerState.valueOf(stateName);

                switch (state)
                {
                // A new track is being prepared. The title is taken from the service, the pause
                // button is shown, the blink timer is stopped with the time left visible, and the
                // position is reset to 0:00 before real positions arrive.
                case Preparing:
                	if (this.activity.audioService != null)
                	{
                		this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                	}

                	// Passing true shows pause and hides play, since isServicePlayingPlaylist is
                	// already true inside this branch.
                	this.activity.updatePlayPauseButtons(true);

                    if (this.activity.progressTimer != null &&
                        this.activity.currentTimeView != null)
                    {
                        this.activity.progressTimer.stop();
                        this.activity.currentTimeView.setVisibility(View.VISIBLE);
                    }

                    if (this.activity.seekBar != null)
                    {
                        this.activity.seekBar.setProgress(0);
                    }

                    this.activity.setCurrentTimeText("0:00");
                    break;

                // The seek bar may have been dropped in onStop, so it is looked up again. The
                // title is cleared unless it already shows the no_track placeholder. The time blink
                // is stopped and the time shown, as on Playing.
                case Stopped:
                	if (this.activity.seekBar == null)
                	{
                		this.activity.seekBar = (SeekBar) this.activity.findViewById(R.id.seekbar);
                	}

                	if (this.activity.seekBar != null)
                	{
                        this.activity.seekBar.setProgress(0);
                	}

                	this.activity.setCurrentTimeText("0:00");
                	this.activity.updatePlayPauseButtons(false);

                    if (this.activity.progressTimer != null &&
                        this.activity.currentTimeView != null)
                    {
                    	this.activity.progressTimer.stop();
                        this.activity.currentTimeView.setVisibility(View.VISIBLE);
                    }

                    if (this.activity.statusText != null &&
                        !this.activity.statusText.equals(this.activity.getString(R.string.no_track)))
                    {
                        this.activity.setTrackTitle("");
                    }
                    break;

                // Playing reloads the whole control set (seek bar range, position, times, button
                // pair) from the service before the buttons are set again here.
                case Playing:
					this.activity.updatePlaybackControls();
                    this.activity.updatePlayPauseButtons(true);

                    if (this.activity.progressTimer != null &&
                        this.activity.currentTimeView != null)
                    {
                        this.activity.progressTimer.stop();
                        this.activity.currentTimeView.setVisibility(View.VISIBLE);
                    }
                    break;

                // Paused shows the play button and starts the timer that blinks the current time;
                // a later Preparing, Playing or Stopped state stops it again.
                case Paused:
                	this.activity.updatePlayPauseButtons(false);

                    if (this.activity.progressTimer != null)
                    {
                        this.activity.progressTimer.start();
                    }

                    break;

                default:
                    break;
                }

                // After any state change the list adapter is told to redraw, so visible rows are
                // rebuilt from its data; nothing happens while no adapter is set.
                BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();

                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED".equals(action))
            {
                // Positions are in the seek bar's units, whose range updatePlaybackControls sets
                // from audioService.getDuration(). Nothing happens while the seek bar is null, for
                // example after onStop until updatePlaybackControls finds it again.
                if (this.activity.seekBar != null)
                {
                    int seekPosition = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.SEEK_POSITION", 0);

                    this.activity.seekBar.setProgress(seekPosition);
                    this.activity.setCurrentTimeText(TimeFormatter.format(seekPosition));
                }
            }
            else if ("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String nowPlayingText = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.NOW_PLAYING_TEXT");

                // An empty or missing text becomes the no_track placeholder. Otherwise, when the
                // service is stopped and the title is not already the placeholder, the title is
                // cleared, as in the Stopped case. Example: text "Song" while stopped with
                // statusText "Old" gives an empty title, and a null statusText lets "Song"
                // through.
                if (nowPlayingText == null || nowPlayingText.length() == 0)
                {
                    nowPlayingText = this.activity.getString(R.string.no_track);
                }
                else if (this.activity.audioService != null &&
                         this.activity.audioService.getState() == PlayerState.Stopped &&
                         this.activity.statusText != null &&
                         !this.activity.statusText.equals(this.activity.getString(R.string.no_track)))
                {
                    nowPlayingText = "";
                }

                this.activity.setTrackTitle(nowPlayingText);
            }
            else if ("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED".equals(action))
            {
                // Track changes need no handling here.
            }
            else if ("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR".equals(action))
            {
                // A null error message keeps the current title; otherwise the message replaces it
                // and becomes statusText.
                String statusText = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.ERROR_MESSAGE");

                if (statusText != null)
                {
                    this.activity.setTrackTitle(statusText);
                }
            }
        }
    }
}
