/*
 * Turns broadcasts from the audio service into updates of the activity's controls, but only while
 * the service is playing the activity's own playlist. The intent action selects the branch. State
 * changes toggle the play and pause buttons, start or stop the progress ticker, reset the seek bar
 * and title, and finally redraw the list. Position changes move the seek bar and time label,
 * now-playing text changes set the title, and errors show their message as the title. The receiver
 * reads and writes the activity's package-visible fields directly, so those fields are state it
 * shares with the activity.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/*
 * Callback class to handle broadcasts from the service.
 */
public class Audio121114$AudioServiceReceiver extends BroadcastReceiver
{
	/**
	 * Set once by the constructor; the activity passes itself when it registers this receiver in
	 * onStart.
	 */
	final Audio121114 activity;

	public Audio121114$AudioServiceReceiver(Audio121114 activity)
	{
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();

		// Every broadcast is dropped while isPlayingFromPlaylist is false, which covers a service
		// playing another playlist as well as a missing service or playlist.
		if (activity.isPlayingFromPlaylist())
		{
			if ("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED".equals(action))
			{
				String stateText =   intent.getStringExtra(
									"com.CYNEREN.OUMKALTHOUM.extra.STATE");
				intent.getIntExtra(
						"com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE",
						0);

				// The STATE extra must hold the exact name of a PlayerState constant, because
				// Enum.valueOf throws for null or any other string. States not listed below fall
				// to the default and change nothing before the list redraw.
				switch (PlayerState.valueOf(stateText))
				{
					case Playing:
						activity.refreshSeekBar();
						activity.updatePlayPauseButtons(true);

						// Stop the progress ticker.
						if (activity.progressTicker != null &&
							activity.timeCurrent != null)
						{
							activity.progressTicker.stop();
							activity.timeCurrent.setVisibility(View.VISIBLE);
						}
					break;

					// The ticker runs only while paused. Playing, Stopped and Preparing each stop
					// it again and make the current-time label visible.
					case Paused:
						activity.updatePlayPauseButtons(false);

						// Start the progress ticker.
						if (activity.progressTicker != null)
						{
							activity.progressTicker.start();
						}
					break;

					case Stopped:
						// Zero out the seek bar.
						if (activity.seekBar == null)
						{
							// The seek bar field is nulled in onStop, so it is looked up again
							// before being reset.
							activity.seekBar = (SeekBar) activity.
									findViewById(R.id.seekbar);
						}

						if (activity.seekBar != null)
						{
							activity.seekBar.setProgress(0);
				        }
						activity.setTimeCurrent("0:00");
						activity.updatePlayPauseButtons(false);

						// Stop the progress ticker.
						if (activity.progressTicker != null &&
							activity.timeCurrent != null)
						{
							activity.progressTicker.stop();
							activity.timeCurrent.setVisibility(View.VISIBLE);
						}

						// Clear the track title unless it already shows
						// "no track".
						if (activity.statusText != null &&
						    !activity.statusText.equals(
						    activity.getString(R.string.no_track))
						)
						{
							activity.setTrackTitle("");
						}
					break;

					case Preparing:
						if (activity.audioService != null)
						{
							// Preparing shows the service's now-playing text and the pause button
							// before the track has a position. It also zeroes the time, so the
							// previous track's progress does not linger.
							activity.setTrackTitle(
									activity.audioService.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);

						// Stop the progress ticker.
						if (activity.progressTicker != null &&
							activity.timeCurrent != null)
						{
							activity.progressTicker.stop();
							activity.timeCurrent.setVisibility(View.VISIBLE);
						}

						// Zero out the seek bar.
						if (activity.seekBar != null)
						{
							activity.seekBar.setProgress(0);
				        }
						activity.setTimeCurrent("0:00");
					break;

					default:
					break;
				}
				// Every state change ends with a list redraw, so the current track's row can
				// reflect the new state.
				BaseAdapter audioAdapter = (BaseAdapter) activity.getListAdapter();

				if (audioAdapter != null)
				{
					audioAdapter.notifyDataSetChanged();
				}
			}
			else if ("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED".equals(action))
			{
				if (activity.seekBar != null)
				{
					// The position is used unscaled as the seek bar progress, which matches
					// refreshSeekBar setting the bar's maximum to the service duration.
					int seekPosition = intent.getIntExtra(
							"com.CYNEREN.OUMKALTHOUM.extra.SEEK_POSITION",
							0);

					activity.seekBar.setProgress(seekPosition);
					activity.setTimeCurrent(TimeFormatter.format(seekPosition));
				}
			}
			else if ("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String text = intent.getStringExtra(
						"com.CYNEREN.OUMKALTHOUM.extra.NOW_PLAYING_TEXT");

				// Show "no track" when receiving empty text.
				if (text == null || text.length() == 0)
				{
					text = activity.getString(R.string.no_track);
				}
				else
				{
					if (activity.audioService != null)
					{
						PlayerState state =
								activity.audioService.getState();

						// Example: the service is Stopped, the title shows a track name, and new
						// text arrives; the title is blanked instead. If the title already shows
						// no_track, the new text replaces it.
						if ( (state == PlayerState.Stopped)
							)
						{
							// While stopped, blank the title unless it
							// already shows "no track".
							if (activity.statusText != null &&
							    !activity.statusText.equals(
							    activity.getString(R.string.no_track))
							)
							{
								text = "";
							}
						}
					}
				}
				activity.setTrackTitle(text);
			}
			else if ("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED".equals(action))
			{
			}
			else if ("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR".equals(action))
			{
				// An error broadcast without a message leaves the title unchanged.
				String text = intent.getStringExtra(
						"com.CYNEREN.OUMKALTHOUM.extra.ERROR_MESSAGE");

				if (text != null)
				{
					activity.setTrackTitle(text);
				}
			}
		}
	}
}
