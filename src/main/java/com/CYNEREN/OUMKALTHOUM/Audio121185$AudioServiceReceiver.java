/*
 * Turns playback broadcasts from the audio service into screen updates on the activity it was
 * built with. Every broadcast is ignored unless the service is playing that activity's own
 * playlist. State changes switch the play and pause buttons, the seek bar and the progress timer,
 * and then redraw the list. Position changes move the seek bar and clock, now-playing changes set
 * the title, and errors show their message as the title.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
	 * Handles player state, position and now-playing updates
	 */
	public class Audio121185$AudioServiceReceiver extends BroadcastReceiver {

		/**
		 * Set once by the constructor; the activity registers this receiver in onStart and
		 * unregisters it in onStop.
		 */
		final Audio121185 activity;

		public Audio121185$AudioServiceReceiver(Audio121185 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Broadcasts from a service busy with some other playlist leave this screen untouched.
			if (activity.isPlayingPlaylist()) {
				if ("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED".equals(action)) {
					String stateString = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.STATE");
					intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
					// valueOf throws on a missing or unknown name, so STATE_CHANGED must carry a
					// valid PlayerState name.
					PlayerState state = PlayerState.valueOf(stateString);
	
					switch (state) {
					// A new track is being prepared: the title comes from the service, pause
					// shows, and the position restarts at 0:00.
					case Preparing:
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						Audio121185.showPlayButtons(activity, true);
						Audio121185.pauseProgressTimer(activity);
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTime("0:00");
						break;
						
					case Stopped:
						Audio121185.resetSeekBar(activity);
						Audio121185.showPlayButtons(activity, false);
						Audio121185.pauseProgressTimer(activity);
	
						// The title is blanked only when it is not already the no-track text, so
						// that text survives a stop.
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;
						
					// updateSeekBar pulls duration and position from the service and schedules the
					// next tick; the progress timer is stopped.
					case Playing:
						Audio121185.isPlayRefreshEnabled();
						activity.updateSeekBar();
						Audio121185.showPlayButtons(activity, true);
						Audio121185.pauseProgressTimer(activity);
						break;
						
					// While paused the play button shows and the progress timer runs.
					case Paused:
						Audio121185.showPlayButtons(activity, false);
						Audio121185.startProgressTimer(activity);
						break;
						
					default:
						break;
					}
					// Every state change redraws the list rows.
					BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else if ("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED".equals(action)) {
					if (activity.seekBar != null) {
						// A missing extra gives 0, the start of the track.
						int seek = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(seek);
						activity.setCurrentTime(Audio121185.formatTime(seek));
					}
					else {
						Audio121185.isSeekLoggingEnabled();
					}
				}
				else if ("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					Audio121185.isNowPlayingEnabled();
					String nowPlaying = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.NOW_PLAYING_TEXT");
					// A null or empty text falls back to the no-track string.
					if (nowPlaying == null || nowPlaying.length() == 0) {
						nowPlaying = activity.getString(R.string.no_track);
					}
					else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						// When the service is stopped and the title is not the no-track text, a
						// new non-empty text is replaced by an empty title.
						nowPlaying = "";
					}
					activity.setTrackTitle(nowPlaying);
				}
				else if (!"com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED".equals(action)
						&& "com.CYNEREN.OUMKALTHOUM.broadcast.ERROR".equals(action)) {
					// The TRACK_CHANGED test is always true when the action is ERROR, so only
					// errors get here; a null message leaves the title alone.
					String errorMessage = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.ERROR_MESSAGE"); 
					if (errorMessage != null) {
						activity.setTrackTitle(errorMessage);
					}
				}
			}
		}
	}
