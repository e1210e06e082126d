/*
 * Turns the playback service's broadcasts into updates of the Audio121163 screen passed to the
 * constructor. Nothing is done unless the activity's playlist is the one the service currently
 * holds. A state change drives the play and pause buttons, the seek bar, the time labels and the
 * progress timer, then redraws the list. A position change moves the seek bar and the current-time
 * label. Now-playing text and error messages become the track title. The receiver reads and writes
 * the activity's package-visible fields directly, so they are state shared with that class.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio121163$AudioServiceReceiver extends BroadcastReceiver
{
   /**
    * Screen whose views and fields this receiver updates; it is set once, by the constructor.
    */
   final Audio121163 activity;
   
   public Audio121163$AudioServiceReceiver (Audio121163 activity)
   {
      super();
      
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent)
   {
      String action = intent.getAction();
      // When the service is playing a different playlist, every broadcast is dropped, so this
      // screen's controls keep showing this playlist rather than someone else's progress.
      if (activity.isPlayingThisPlaylist())
      {
         if ("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED".equals(action))
         {
            String typeString =
                  intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.STATE");

            intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
            
            // valueOf needs the exact enum name: a missing STATE extra throws NullPointerException
            // and an unknown name throws IllegalArgumentException, and both escape onReceive.
            PlayerState state = PlayerState.valueOf(typeString);
            switch (state)
            {
            // Preparing shows the pause button early and resets the position to 0:00 before the
            // new track has a duration.
            case Preparing:
               if (activity.audioService != null)
               {
                  activity.setTrackTitle(activity.audioService.getNowPlayingText());
               }
               
               activity.updatePlayPauseButtons(true);
               
               // The timer is started only in the Paused case; here it is stopped and the
               // current-time label is set visible again so it does not stay in whatever state the
               // timer left it.
               if (activity.progressTimer != null && activity.timeCurrentView != null)
               {
                  activity.progressTimer.stop();
            
                  activity.timeCurrentView.setVisibility(View.VISIBLE);
               }
               if (activity.seekBar != null)
               {
                  activity.seekBar.setProgress(0);
               }
               activity.setCurrentTime("0:00");
               break;
      
            case Stopped:
               // onStop sets seekBar to null, so after a restart it may be missing here and is
               // looked up from the layout again.
               if (activity.seekBar == null)
               {
                  activity.seekBar =
                        (SeekBar)activity.findViewById(R.id.seekbar);
               }
               if (activity.seekBar != null)
               {
                  activity.seekBar.setProgress(0);
               }
               activity.setCurrentTime("0:00");
               activity.updatePlayPauseButtons(false);
            
               if (activity.progressTimer != null && activity.timeCurrentView != null)
               {
                  activity.progressTimer.stop();
            
                  activity.timeCurrentView.setVisibility(View.VISIBLE);
               }
               // The title is cleared unless it already shows the no-track text. For example, "no
               // track" stays after a stop, while "Song (A)" becomes an empty title.
               if (activity.statusText != null &&
                     !activity.statusText.equals(activity.getString(R.string.no_track)))
               {
                  activity.setTrackTitle("");
               }
               break;
      
            case Paused:
               activity.updatePlayPauseButtons(false);
               
               // While paused, the progress timer runs; every other state stops it again.
               if (activity.progressTimer != null)
               {
                  activity.progressTimer.start();
               }
               break;
            
            case Playing:
               {
                  // updateSeekBar reads the duration and position from the service again and,
                  // while playing, schedules the next progress update.
                  activity.updateSeekBar();
                  
                  activity.updatePlayPauseButtons(true);
                  
                  if (activity.progressTimer != null && activity.timeCurrentView != null)
                  {
                     activity.progressTimer.stop();
            
                     activity.timeCurrentView.setVisibility(View.VISIBLE);
                  }
               }
               break;
               
            default:
               break;
            }
            
            // The adapter can still be null if refreshList has not yet created one; otherwise the
            // rows are redrawn so they reflect the new state.
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if (adapter != null)
            {
               adapter.notifyDataSetChanged();
            }
         }
         else if ("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED".equals(action))
         {
            if (activity.seekBar != null)
            {
               // The position uses the same unit as the seek bar maximum, which updateSeekBar sets
               // from the service's getDuration, and TimeFormatter turns it into the label text.
               int progress = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.SEEK_POSITION", 0);
               activity.seekBar.setProgress(progress);
               activity.setCurrentTime(TimeFormatter.format(progress));
            }
         }
         else if ("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
         {
            String trackTitle =
                  intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.NOW_PLAYING_TEXT");
            // A missing or empty text becomes the no-track string, so the title area is never left
            // blank by this broadcast.
            if (trackTitle == null || trackTitle.length() == 0)
            {
               trackTitle = activity.getString(R.string.no_track);
            }
            else if (activity.audioService != null &&
                  activity.audioService.getState() ==
                    PlayerState.Stopped)
            {
               // While the service is stopped, a non-empty text is replaced by an empty title
               // unless the title already reads no-track, matching the Stopped case above.
               if (activity.statusText != null &&
                     !activity.statusText.equals(activity.getString(R.string.no_track)))
               {
                  trackTitle = "";
               }
            }
            
            activity.setTrackTitle(trackTitle);
         }
         else if ("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED".equals(action))
         {
         }
         else if ("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR".equals(action))
         {
            String status =
                  intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.ERROR_MESSAGE");
            // An error broadcast without a message leaves the current title in place.
            if (status != null)
            {
               activity.setTrackTitle(status);
            }
         }
      }
   }
}
