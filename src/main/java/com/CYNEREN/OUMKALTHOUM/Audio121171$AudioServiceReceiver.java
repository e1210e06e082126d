/*
 * Turns audio service broadcasts into updates of the owning activity's play buttons, seek bar,
 * time text and track title. Every broadcast is dropped unless activity.isServicePlayingPlaylist()
 * holds, so service updates reach the screen only while the service plays this activity's
 * playlist. State changes also refresh the list adapter so rows can redraw.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Broadcast receiver class for handling
 * messages from AudioService.
 */
public class Audio121171$AudioServiceReceiver extends BroadcastReceiver
{
	public Audio121171$AudioServiceReceiver(Audio121171 newActivity)
	{
		activity = newActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		
		if(activity.isServicePlayingPlaylist())
		{
			if("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED".equals(action))
			{
				String stateString = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.STATE");
				intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
				
				PlayerState state = parseState(stateString);
				
				// An absent or unknown state name returns here, before the list adapter is
				// notified.
				if(state == null)
					return;
					
				switch(state)
				{
					// Preparing resets the time to 0:00 and fetches the title only while the
					// service is bound.
					case Preparing:
						if(activity.audioService != null)
							activity.setTrackTitleText(activity.audioService.getNowPlayingText());

						activity.updatePlayPauseButtons(true);
						activity.stopProgressTimer();

						if(activity.seekBar != null)
	    	    			activity.seekBar.setProgress(0);
						
			    		activity.setCurrentTimeText("0:00");
						break;
						
					case Stopped:
						activity.resetSeekBar();
			    		activity.updatePlayPauseButtons(false);
			    		activity.stopProgressTimer();
						    								
						// The title is blanked only when it isn't already the no_track text.
						if(activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
							activity.setTrackTitleText("");

						break;
						
					case Playing:
						activity.updateSeekBar();
						activity.updatePlayPauseButtons(true);
						activity.stopProgressTimer();
						break;
						
					// Paused starts the progress timer, while the other handled states stop it.
					case Paused:
						activity.updatePlayPauseButtons(false);
						activity.startProgressTimer();
						break;
						
					default:					
						break;
				}

				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
		    	
		    	if(adapter != null)
		    		adapter.notifyDataSetChanged();
			}
			else if("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED".equals(action)) 
			{
				// With no seek bar the position is ignored, time text included; a missing extra
				// reads as 0.
				if(activity.seekBar != null)
				{
					int position = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
			    	activity.setCurrentTimeText(TimeFormatter.format(position));
				}
			}
			else if("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
			{
				String nowPlayingText = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.NOW_PLAYING_TEXT");
				
				// Empty text becomes the no_track string; a stopped service blanks the title
				// unless it already shows no_track.
				if(nowPlayingText == null || nowPlayingText.length() == 0)
					nowPlayingText = activity.getString(R.string.no_track);
				else if(activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped &&
						activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
					nowPlayingText = "";
				
				activity.setTrackTitleText(nowPlayingText);
			}
			else if("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR".equals(action))
			{
				String errorText = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.ERROR_MESSAGE");
				
				// A null message leaves the current title in place.
				if(errorText != null)
					activity.setTrackTitleText(errorText);
			}
		}
	}
	
	/**
	 * Returns null for a null or unmatched name; for example "Foo" makes valueOf throw
	 * IllegalArgumentException, which is caught here.
	 */
	private static PlayerState parseState(String name)
	{
		if(name == null)
			return null;
		
		try
		{
			return PlayerState.valueOf(name);
		}
		catch(IllegalArgumentException e)
		{
			return null;
		}
	}
	
	final Audio121171 activity;
}
