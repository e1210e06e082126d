/*
 * Turns audio service broadcasts into view updates on the activity passed to the constructor, but
 * only while that activity's playlist is the one the service holds, as isPlayingPlaylist decides.
 * State changes set the play/pause buttons, seek bar, time text, title and blink ticker, then
 * redraw the list. Position changes move the seek bar and the current time. Text changes update
 * the title, and errors show their message as the title. The receiver reads and writes the
 * activity's package-private fields directly; registered without a handler, it runs on the main
 * thread, so changing views here is allowed.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Handles messages from the Audio Service
 */
public class Audio121107$AudioServiceReceiver extends BroadcastReceiver {
  final Audio121107 audio;

  /**
   * The activity creates and registers one instance in onStart and unregisters it in onStop, so
   * this reference is only used while the activity is started.
   */
  public Audio121107$AudioServiceReceiver(Audio121107 audio) {
    this.audio = audio;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();

    // Only react when this Activity's playlist is playing
    boolean samePlaylist = audio.isPlayingPlaylist();
    if (samePlaylist) {
      if ("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED".equals(action)) {
        String stateStr = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.STATE");
        intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
        // The STATE extra must be the name of a PlayerState constant; valueOf throws for a missing
        // or unknown name.
        PlayerState state = PlayerState.valueOf(stateStr);
        switch (state) {
          case Preparing: {
            if (audio.audioService != null) {
              audio.setTrackTitle(audio.audioService.getNowPlayingText());
            }
            // updatePlayPauseButtons ANDs its argument with isPlayingPlaylist, which is already
            // true in this branch, so the pause button shows while the track prepares.
            audio.updatePlayPauseButtons(true);
            // The time blink stops and the time shows only when the time view exists. Preparing
            // resets the display to 0 and "0:00".
            if (audio.progressTicker != null && audio.currentTimeView != null) {
              audio.progressTicker.stop();
              audio.currentTimeView.setVisibility(View.VISIBLE);
            }
            if (audio.seekBar != null) {
              audio.seekBar.setProgress(0);
            }
            audio.setCurrentTimeText("0:00");
            break;
          }

          case Stopped: {
            // onStop sets seekBar to null, so the view may have to be looked up again here before
            // it can be reset.
            if (audio.seekBar == null) {
              audio.seekBar = (SeekBar) audio.findViewById(R.id.seekbar);
            }
            if (audio.seekBar != null) {
              audio.seekBar.setProgress(0);
            }
            audio.setCurrentTimeText("0:00");
            audio.updatePlayPauseButtons(false);
            if (audio.progressTicker != null && audio.currentTimeView != null) {
              audio.progressTicker.stop();
              audio.currentTimeView.setVisibility(View.VISIBLE);
            }
            // Clear the title when stopping so it updates quickly
            if (audio.statusText == null || audio.statusText.equals(audio.getString(R.string.no_track))) {
              // Do nothing
            }
            else {
              audio.setTrackTitle("");
            }
            break;
          }

          case Playing: {
            // updatePlaybackUi runs first: it sets the seek bar range, position and times, and
            // posts progressRunnable when the service reports playing.
            audio.updatePlaybackUi();
            audio.updatePlayPauseButtons(true);
            if (audio.progressTicker != null && audio.currentTimeView != null) {
              audio.progressTicker.stop();
              audio.currentTimeView.setVisibility(View.VISIBLE);
            }
            break;
          }

          case Paused: {
            audio.updatePlayPauseButtons(false);
            // Paused starts the time blink; the time text keeps its last value.
            if (audio.progressTicker != null) {
              audio.progressTicker.start();
            }
            break;
          }

          default: {
            break;
          }
        }
        // The list is redrawn after every state change, whichever branch ran, so its rows can
        // reflect the new state.
        BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
      else if ("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED".equals(action)) {
        if (audio.seekBar != null) {
          // The position is in the same unit as the seek bar's max, which updatePlaybackUi takes
          // from getDuration. Without a seek bar the whole broadcast is ignored, time text
          // included.
          int seekPosition = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.SEEK_POSITION", 0);
          audio.seekBar.setProgress(seekPosition);
          String timeText = TimeFormatter.format(seekPosition);
          audio.setCurrentTimeText(timeText);
        }
      }
      else if ("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        String s = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.NOW_PLAYING_TEXT");
        if (s == null || s.length() == 0) {
          s = audio.getString(R.string.no_track);
        }
        else {
          // Non-empty text while the service is stopped: a real title on screen is blanked instead
          // of replaced. Example: stopped, showing "Song", text "Next" arrives, and the title
          // becomes "". With no_track or null showing, "Next" is shown.
          if (audio.audioService != null
            && audio.audioService.getState() == PlayerState.Stopped) {
            if (audio.statusText == null || audio.statusText.equals(audio.getString(R.string.no_track))) {
              // Do nothing
            }
            else {
              s = "";
            }
          }
        }
        audio.setTrackTitle(s);
      }
      else if ("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR".equals(action)) {
        String msg = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.ERROR_MESSAGE");
        // An ERROR broadcast without a message leaves the title unchanged.
        if (msg != null) {
          audio.setTrackTitle(msg);
        }
      }
    }
  }
}
