/*
 * Turns playback service broadcasts into screen updates for the activity it is built with.
 * onReceive acts only while the activity's playlist is the one the service holds, as
 * isPlaybackActive reports; otherwise every broadcast is dropped. State changes drive the play and
 * pause buttons, the seek bar, the progress polling timer and the track title, and then redraw the
 * list. Position, now-playing text and error broadcasts each update one part of the controls.
 * TRACK_CHANGED is received but gets no handling.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio121155$AudioServiceReceiver extends BroadcastReceiver {
    final Audio121155 activity;

    public Audio121155$AudioServiceReceiver(Audio121155 audioList) {
        activity = audioList;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String timeString;

        // With no service, no playlist, or the service on a different playlist, nothing below
        // runs.
        if (activity.isPlaybackActive()) {
            if ("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.STATE");
                intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
                String titleStr;
                // The STATE extra must name a PlayerState constant, since valueOf throws on null
                // or on any other string and the exception leaves the receiver.
                PlayerState newState = PlayerState.valueOf(state);

                switch (newState) {
                    // Preparing shows the pause button, stops the polling timer and zeroes the
                    // seek bar and the current time text.
                    case Preparing:
                        if (activity.mAudioService != null) {
                            activity.setTrackTitle(activity.mAudioService.getNowPlayingText());
                        }
                        Audio121155.setPlayPauseButtons(activity, true);
                        Audio121155.stopProgressPolling(activity);
                        if (activity.mSeekBar != null) {
                            activity.mSeekBar.setProgress(0);
                        }
                        activity.setTimeCurrent("0:00");
                        break;
                    case Stopped:
                        Audio121155.resetSeekBar(activity);
                        Audio121155.setPlayPauseButtons(activity, false);
                        Audio121155.stopProgressPolling(activity);
                        // titleStr stays null, leaving the title alone, when no status text was
                        // set or it already reads no_track; any other title is blanked to an empty
                        // string.
                        titleStr = null;
                        if (activity.mStatusText != null) {
                            if (!activity.mStatusText.equals(activity.getString(R.string.no_track))) {
                                titleStr = "";
                            }
                        }
                        if (titleStr != null) {
                            activity.setTrackTitle(titleStr);
                        }
                        break;
                    // updateSeekBar reloads duration and position from the service and posts the
                    // one-second updater while it plays, and the polling timer is stopped, leaving
                    // progress to that updater.
                    case Playing:
                        Audio121155.shouldRefreshSeekBar();
                        activity.updateSeekBar();
                        Audio121155.setPlayPauseButtons(activity, true);
                        Audio121155.stopProgressPolling(activity);
                        break;
                    // Paused keeps the seek bar where it is and starts the polling timer in place
                    // of the updater.
                    case Paused:
                        Audio121155.setPlayPauseButtons(activity, false);
                        Audio121155.startProgressPolling(activity);
                        break;
                    default:
                        break;
                }
                // Every state change, including states with no case above, ends with
                // notifyDataSetChanged so the list rows are redrawn.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.mSeekBar != null) {
                    // The position is used both as seek bar progress and, through formatTime, as
                    // the current time text, so it has to be in the same unit as the bar's max,
                    // which updateSeekBar takes from the service's duration.
                    int position = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.SEEK_POSITION", 0);
                    activity.mSeekBar.setProgress(position);
                    timeString = Audio121155.formatTime(position);
                    activity.setTimeCurrent(timeString);
                } else {
                    Audio121155.shouldTracePosition();
                }
            } else if ("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Audio121155.shouldTraceNowPlaying();
                String nowPlaying = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.NOW_PLAYING_TEXT");

                // An empty or missing text shows no_track. A real text while the service is
                // stopped becomes empty instead, unless the current title is unset or already
                // no_track, the same rule as the Stopped branch above.
                if ((null == nowPlaying) || (nowPlaying.length() == 0)) {
                    nowPlaying = activity.getString(R.string.no_track);
                } else if ((activity.mAudioService != null) &&
                        (activity.mAudioService.getState() == PlayerState.Stopped)) {
                    if ((activity.mStatusText != null) &&
                            (!activity.mStatusText.equals(activity.getString(R.string.no_track)))) {
                        nowPlaying = "";
                    }
                }
                activity.setTrackTitle(nowPlaying);
            } else if (!"com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED".equals(action)
                    && "com.CYNEREN.OUMKALTHOUM.broadcast.ERROR".equals(action)) {
                final String message = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.ERROR_MESSAGE");
                if (message != null) {
                    activity.setTrackTitle(message);
                }
            }
        }
    }
}
