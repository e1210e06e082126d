/*
 * Relays the playback service's broadcasts to the audio list activity it is built with. A
 * broadcast is handled only while the activity's playlist is the one the service holds, and is
 * then dispatched on its action. State changes swap the play and pause buttons, start or stop the
 * progress ticker and reset the seek bar. Position changes move the seek bar and current time,
 * while now-playing text and error messages go to the track title. After any state change the list
 * adapter is notified so the list redraws its rows.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio121118$AudioServiceReceiver extends BroadcastReceiver
{
    final Audio121118 audio;

    public Audio121118$AudioServiceReceiver(Audio121118 audioActivity) {
        super();
        audio = audioActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Ignore the broadcasts unless this activity's playlist is the one the service plays.

        if (audio.isPlayingPlaylist()) {
            if ("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED".equals(action)) {
                // valueOf throws IllegalArgumentException when the extra names no PlayerState
                // constant, and NullPointerException when the extra is missing.
                PlayerState state = PlayerState.valueOf(intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.STATE"));
                intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);

                switch (state) {
                    // The ticker is started only in the Paused state and stopped in Preparing,
                    // Playing and Stopped, so it runs while a track is paused.
                    case Paused:
                        Audio121118.showPlayingButtons(audio, false);
                        Audio121118.startProgressTicker(audio);
                        break;

                    case Preparing:
                        // A track being prepared takes the service's now-playing text, shows the
                        // pause button and rewinds the seek bar and time to zero.
                        if (audio.audioService != null) {
                            audio.setTrackTitle(audio.audioService.getNowPlayingText());
                        }
                        Audio121118.showPlayingButtons(audio, true);
                        Audio121118.stopProgressTicker(audio);
                        if (audio.seekBar != null) {
                            audio.seekBar.setProgress(0);
                        }
                        audio.setCurrentTimeText("0:00");
                        break;

                    case Playing: {
                        // updateSeekBar reloads the maximum, position and total time from the
                        // service and, while it plays, schedules the position updater.
                        audio.updateSeekBar();
                        Audio121118.showPlayingButtons(audio, true);
                        Audio121118.stopProgressTicker(audio);
                        break;
                     }

                    case Stopped:
                        Audio121118.resetSeekBar(audio);
                        Audio121118.showPlayingButtons(audio, false);
                        Audio121118.stopProgressTicker(audio);
                        // The title is cleared only when it holds something other than the
                        // no-track string, so that string survives a stop.
                        if (audio.statusText != null &&
                            !audio.statusText.equals(audio.getString(R.string.no_track))) {
                            audio.setTrackTitle("");
                        }
                        break;

                    default:
                        break;
                }

                // Update the track in case the last one just finished and
                // there's something new to highlight.

                BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED".equals(action)) {
                if (audio.seekBar != null) {
                    // A missing position extra gives 0, which moves the seek bar to the start.
                    int newPosition = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.SEEK_POSITION", 0);
                    audio.seekBar.setProgress(newPosition);
                    audio.setCurrentTimeText(TimeFormatter.format(newPosition));
                }
            }
            else if ("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.NOW_PLAYING_TEXT");

                // Empty or missing text shows the no-track string, and real text is blanked when
                // the service is already stopped, unless the title already shows the no-track
                // string.
                if (text == null || text.length() == 0) {

                    // No now playing text has been sent.

                    text = audio.getString(R.string.no_track);
                }
                else if (audio.audioService != null &&
                         audio.audioService.getState() == PlayerState.Stopped &&
                         audio.statusText != null &&
                         !audio.statusText.equals(audio.getString(R.string.no_track))) {

                    // The service is stopped, so the text is cleared.

                    text = "";
                }
                audio.setTrackTitle(text);
            }
            else if ("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED".equals(action)) {
            }
            else if ("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.ERROR_MESSAGE");

                // A null error message leaves the title unchanged.
                if (message != null) {
                    audio.setTrackTitle(message);
                }
            }
        }
    }
}
