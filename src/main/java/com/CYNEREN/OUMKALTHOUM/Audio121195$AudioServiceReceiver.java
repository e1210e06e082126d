/*
 * Mirrors the audio service's broadcasts into the activity's controls, and only while the service
 * plays the activity's own playlist. State changes set the play and pause buttons, seek bar,
 * caption and blinking clock, then redraw the list so the playing row's icon changes; position
 * changes move the seek bar and current time; text changes set the caption; errors show their
 * message as the caption. The activity creates it in onStart, and it reads the activity's
 * package-private fields directly.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio121195$AudioServiceReceiver extends BroadcastReceiver {
   final Audio121195 activity;
   
   public Audio121195$AudioServiceReceiver(Audio121195 activity) {
      super();
      this.activity = activity;
   }

   @Override
   public void onReceive(final Context context, final Intent intent) {
      final String action = intent.getAction();

      // Checked before the action, so broadcasts about any other playlist leave this screen
      // untouched.
      if (!activity.isPlayingPlaylist())
         return;

      if ("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED".equals(action)) {
         final String stateString = intent.getStringExtra(
               "com.CYNEREN.OUMKALTHOUM.extra.STATE");
         intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
         // A missing or unknown state name makes valueOf throw.
         final PlayerState state = PlayerState.valueOf(
               stateString);
         switch (state) {
            case Stopped:
               Audio121195.resetSeekBar(activity);
               Audio121195.updatePlayPauseButtonsFor(activity, false);
               Audio121195.stopMediaControls(activity);
               // The caption is blanked unless it already shows the no_track text, which is kept.
               if (activity.statusText != null
                     && !activity.statusText.equals(activity.getString(R.string.no_track)))
                  activity.setTrackTitle("");
               break;

            case Preparing:
               // Preparing shows the new track's text and restarts the bar and the current time
               // from zero.
               if (activity.audioService != null)
                  activity.setTrackTitle(activity.audioService.getNowPlayingText());
               Audio121195.updatePlayPauseButtonsFor(activity, true);
               Audio121195.stopMediaControls(activity);
               if (activity.seekBar != null)
                  activity.seekBar.setProgress(0);
               activity.setTimeCurrent("0:00");
               break;

            case Playing:
               Audio121195.refreshOnPlaying();
               activity.updateSeekBar();
               Audio121195.updatePlayPauseButtonsFor(activity, true);
               Audio121195.stopMediaControls(activity);
               break;

            case Paused:
               Audio121195.updatePlayPauseButtonsFor(activity, false);
               // Paused starts the blinking clock, while Stopped, Preparing and Playing stop it.
               Audio121195.startMediaControls(activity);
               break;

            default:
               break;
         }
         // This will refresh the list item that is playing, to switch the icon
         final BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
         if (adapter != null)
            adapter.notifyDataSetChanged();
      }
      else if ("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED".equals(action)) {
         if (activity.seekBar != null) {
            // A missing position extra counts as 0.
            final int position = intent.getIntExtra(
                  "com.CYNEREN.OUMKALTHOUM.extra.SEEK_POSITION", 0);
            activity.seekBar.setProgress(position);
            activity.setTimeCurrent(Audio121195.formatTime(position));
         }
         else {
            Audio121195.logMissingSeekBar();
         }
      }
      else if ("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
         Audio121195.refreshOnNowPlaying();
         String nowPlayingText =
               intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.NOW_PLAYING_TEXT");
         // An empty text shows no_track; while the service is stopped and the caption is not
         // already no_track, the caption is blanked instead of showing the text.
         if (nowPlayingText == null || nowPlayingText.length() == 0)
            nowPlayingText = activity.getString(R.string.no_track);
         else if (activity.audioService != null
               && activity.audioService.getState() == PlayerState.Stopped
               && activity.statusText != null
               && !activity.statusText.equals(activity.getString(R.string.no_track)))
            nowPlayingText = "";
         activity.setTrackTitle(nowPlayingText);
      }
      else if ("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED".equals(action)) {
      }
      else if ("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR".equals(action)) {
         final String errorMessage =
               intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.ERROR_MESSAGE");
         // Errors without a message leave the caption as it is.
         if (errorMessage != null)
            activity.setTrackTitle(errorMessage);
      }
   }
}
