/*
 * Turns the audio service's broadcasts into updates of the owning activity's now-playing widgets:
 * the play and pause buttons, the seek bar, the time and title text, and the list rows. Every
 * action is ignored unless isPlaybackActive holds, meaning the activity's playlist matches the
 * service's. The activity is passed in at construction, and its package-visible fields such as
 * seekBar, statusText and audioService are read and written directly.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receives broadcasts from the audio service and updates the player widgets
 */
public class Audio121153$AudioServiceReceiver
  extends BroadcastReceiver {

  final Audio121153 activity;

  public Audio121153$AudioServiceReceiver(Audio121153 audio121153) {
    activity = audio121153;
  }

  @Override
  public void onReceive(Context context, Intent intent) {

    final String action = intent.getAction();

    // Only react while the activity's playlist is the one being played
    if (activity.isPlaybackActive()) {

      if ("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED".equals(action)) {
        // The STATE extra must name a PlayerState constant, because Enum.valueOf throws on a null
        // or unknown name.
        final String iconic_state_name = intent.getStringExtra(
          "com.CYNEREN.OUMKALTHOUM.extra.STATE");
        intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);

        // Update the GUI based on the player's new state
        switch (PlayerState.valueOf(iconic_state_name)) {

        // Preparing shows the pause button, stops the ticker and moves both the bar and the time
        // text back to 0:00 before the track starts.
        case Preparing:
          if (activity.audioService != null) {
            activity.setTrackTitleText(activity.audioService.getNowPlayingText());
          }
          activity.updatePlayPauseButtons(true);
          activity.pauseProgressTicker();
          if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
          }
          activity.setCurrentTimeText("0:00");
          break;

        // When stopped, the title is blanked unless it already reads the no_track text, which is
        // left showing.
        case Stopped:
          activity.resetSeekBar();
          activity.updatePlayPauseButtons(false);
          activity.pauseProgressTicker();
          if (activity.statusText != null &&
            !activity.statusText.equals(activity.getString(R.string.no_track))) {
            activity.setTrackTitleText("");
          }
          break;

        // The ticker is stopped in every state except Paused, where it is started again.
        case Playing:
          activity.updateSeekBar();
          activity.updatePlayPauseButtons(true);
          activity.pauseProgressTicker();
          break;

        case Paused:
          activity.updatePlayPauseButtons(false);
          activity.restartProgressTicker();
          break;

        default:
          break;
        }

        // The list is redrawn after every state change so that the rows follow the new state.
        BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
      else if ("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED".equals(action)) {
        if (activity.seekBar != null) {

          // A missing extra reads as 0, so the bar and the current time both fall back to the
          // start.
          final int position = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.SEEK_POSITION", 0);

          activity.seekBar.setProgress(position);
          activity.setCurrentTimeText(TimeFormatter.format(position));
        }
      }
      else if ("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        // Change the text in the "Now Playing" box
        String now_playing_text = intent.getStringExtra(
          "com.CYNEREN.OUMKALTHOUM.extra.NOW_PLAYING_TEXT");
        // A null or empty text becomes the no_track string. While the service is stopped, any
        // other text is replaced by "" unless the box already shows no_track. For example, "Song"
        // arriving while stopped, with "Old" showing, blanks the box.
        if (now_playing_text == null ||
          now_playing_text.length() == 0) {
          now_playing_text = activity.getString(R.string.no_track);
        }
        else if (activity.audioService != null &&
          activity.audioService.getState() == PlayerState.Stopped) {
          if (activity.statusText != null &&
            !activity.statusText.equals(activity.getString(R.string.no_track))) {
            now_playing_text = "";
          }
        }

        activity.setTrackTitleText(now_playing_text);
      }
      else if ("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED".equals(action)) {
        // Nothing to do
      }
      else if ("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR".equals(action)) {

        final String error_message =
            intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.ERROR_MESSAGE");
        if (error_message != null) {
          // Display the error in the "Now Playing" box
          activity.setTrackTitleText(error_message);
        }
      }
    }
  }
}
