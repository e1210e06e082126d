/*
 * Turns broadcasts from the audio service into updates of the activity's player controls:
 * play/pause buttons, position ticker, seek bar, elapsed-time text and track title. Every
 * broadcast is dropped unless the service is currently playing the activity's own playlist, as
 * decided by isPlayingOurPlaylist. State changes update the buttons and ticker and then redraw the
 * list, position changes move the seek bar, and now-playing text and error messages replace the
 * title. It reads and writes the activity's package-private fields directly and goes through the
 * activity's static helpers for private members.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio121193$AudioServiceReceiver extends BroadcastReceiver {
	final Audio121193 activity;
	
	
	public Audio121193$AudioServiceReceiver( final Audio121193 activity ) {
		super();
		
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// isPlayingOurPlaylist is false while the service or the local playlist is null, so
		// broadcasts arriving before binding or before a playlist exists change nothing.
		final boolean ourPlaylist = activity.isPlayingOurPlaylist();
		
		if( ourPlaylist ) {
			PlayerState playerState;
			if( "com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED".equals(action) ) {
				String stateString = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.STATE");
				int playerType = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
				
				// Enum.valueOf throws if the extra is missing or is not exactly the name of a
				// PlayerState constant, so the sender must put the constant's name in this extra.
				playerState = PlayerState.valueOf(stateString);
				
				switch (playerState) {
					// A new track is starting: show the service's now-playing text, pass true so
					// the pause button shows (this path already knows our playlist is playing),
					// stop the ticker and reset the position to zero.
					case Preparing:
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService
									.getNowPlayingText());
						}
						Audio121193.updatePlayPauseButtons(activity, true);
						Audio121193.stopPositionTicker(activity);
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTimeText("0:00");
						break;
					// resetSeekBar looks the seek bar up again if onStop had cleared it, so the
					// reset still reaches the view.
					case Stopped:
						Audio121193.resetSeekBar(activity);
						Audio121193.updatePlayPauseButtons(activity, false);
						Audio121193.stopPositionTicker(activity);
						// The title is cleared only when some text other than the no-track message
						// is showing, so that message stays once it is up.
						if (activity.statusText != null
								&& !activity.statusText
										.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;
					case Playing:
						// updateSeekBar reloads duration, position and buttons from the service
						// and schedules the first per-second position update.
						Audio121193.isPlayingLogEnabled();
						activity.updateSeekBar();
						Audio121193.updatePlayPauseButtons(activity, true);
						Audio121193.stopPositionTicker(activity);
						break;
					case Paused:
						Audio121193.updatePlayPauseButtons(activity, false);
						Audio121193.startPositionTicker(activity);
						break;
					default:
						break;
				} // switch
				
				// Redraws the rows so each row's shown state follows the new player state.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if( adapter != null ) {
					adapter.notifyDataSetChanged();
				}
			}
			else if( "com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED".equals(action) ) {
				if (activity.seekBar != null) {
					// The position goes straight into the seek bar, whose maximum updateSeekBar
					// set from the service's duration, so both use the same units.
					int tmpPosition = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(tmpPosition );
					activity.setCurrentTimeText(Audio121193.formatTime(tmpPosition));
				}
				else {
					Audio121193.isPositionLogEnabled();
				}
			}
			else if ("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				Audio121193.isNowPlayingLogEnabled();
				String nowPlayingText = intent
						.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.NOW_PLAYING_TEXT");
				// A missing or empty text falls back to the no-track message rather than leaving a
				// blank title.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = activity
							.getString(R.string.no_track);
				}
				else {
					// When the service is stopped and a real title is showing, the title is
					// cleared instead of taking the new text, matching what the Stopped state
					// does.
					if (activity.audioService != null
							&& activity.audioService.getState() == PlayerState.Stopped) {
						if (activity.statusText != null
								&& !activity.statusText.equals(activity
										.getString(R.string.no_track))) {
							nowPlayingText = "";
						}
					}
				}
				activity.setTrackTitle(nowPlayingText);
			} // NOW_PLAYING_TEXT_CHANGED
			else if ("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to do for a track change
			}
			else if ("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR".equals(action)) {
				String errorMessage = intent
						.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					activity.setTrackTitle( errorMessage );
				}
			}
		} // if (ourPlaylist)
	} // onReceive
}
