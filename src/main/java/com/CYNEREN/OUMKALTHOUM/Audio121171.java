package com.CYNEREN.OUMKALTHOUM;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * Activity that displays a list of audio tracks and allows a track
 * to be played.
 */
public class Audio121171 extends SherlockListActivity implements View.OnClickListener
{ 
	/**
	 * Keys for the activity's own preferences file, written by savePlaybackState. restoreListState
	 * reads LISTINDEX and LISTTOP back to put the list where it was.
	 */
	private static final String LISTINDEX = "listIndex";
	private static final String LISTTOP = "listTop";
	private static final String PLAYERSTATE = "playerState";
	private static final String CURRENTTRACK = "currentTrack";
	/**
	 * Keys for the instance-state bundle. onSaveInstanceState writes them, and onCreate reads them
	 * back, except LIST_STATE, which onRestoreInstanceState reads.
	 */
	private static final String STATUS_TEXT = "StatusText";
	private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
	/**
	 * The same file name goes to the playlist manager for load, save and expand. If they ever
	 * differ, a saved playlist won't be found on the next load.
	 */
	private static final String PLAYLIST_FILENAME = "Audio121171_playlist.json";

	private static final String SHOWING_TRACKINFO = "ShowingTrackInfo";
	private static final String GETTING_TRACKINFO = "GettingTrackInfo";
	private static final String TRACKINFO_TITLE = "TrackInfoTitle";
	private static final String TRACKINFO_ALBUM = "TrackInfoAlbum";
	private static final String TRACKINFO_ARTIST = "TrackInfoArtist";
	private static final String TRACKINFO_YEAR = "TrackInfoYear";
	private static final String TRACKINFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String TRACKINFO_DESCRIPTION = "TrackInfoDescription";
	private static final String TRACKINFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String PROGRESS_PENDING = "StartProgressWhenActionReady";
	private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String LIST_STATE = "listState";
	private static final String LAST_BAD7_HTML = "LastBad7Html";
	
	/**
	 * Passed to the PlaylistExpander builder in both onCreate and expandPlaylist, so both paths
	 * build under the same name.
	 */
	private static final String MANUAL_PLAYLIST = "Audio121171/playlist_578173_608504_121171";
	/**
	 * Holds the shuffle and repeat modes. List position and player state go to getPreferences
	 * instead, which is a separate file per activity.
	 */
	private static final String SHARED_PREFS_NAME = "com.CYNEREN.OUMKALTHOUM.AudioActivity";
	private static final String STYLE = "list";
	private static final String TRACK_TITLE_COLOR = "#bebebe";
	/**
	 * These values are stored as enum constant names and read back with valueOf. The stored
	 * strings must therefore match the current PlayOrder and RepeatMode constant names.
	 */
	private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String REPEAT_MODE = "REPEAT_MODE";
	/**
	 * Static, so every instance of this activity shares one helper.
	 */
	private static HomeUpHelper actionBarHelper = new HomeUpHelper();
	private static boolean defaultEnabled = true;
	
	/**
	 * -1 means the theme is not resolved yet. onCreate resolves it once and keeps a value that is
	 * already set.
	 */
	int actionBarTheme = -1;
	
	/**
	 * Indicates whether the refresh action is shown in the menu.
	 */
	private boolean needRefreshAction;
	
	/**
	 * Indicates whether we're showing the track info dialog.
	 */
	boolean showingTrackInfo;
	
	/**
	 * Registered in onStart and unregistered in onStop. Null means it is not registered, which
	 * lets onStart register it again.
	 */
	private Audio121171$PlaylistManagerReceiver playlistReceiver;
	
	/**
	 * The menu item for refreshing the playlist.
	 */
	private MenuItem refreshMenuItem;
	
	/**
	 * Indicates whether a progress wheel indeterminate circular progress
	 * indicator is requested but hasn't yet been created.
	 */
	private boolean progressPending;
	
	/**
	 * The playlist shown in the list.
	 */
	Playlist playlist;
	
	/**
	 * Indicates whether our playlist is expandable.
	 */
	private boolean playlistIsExpandable;
	
	PlaylistLoader playlistLoadTask;
	
	/**
	 * Task that is cancelled when the activity stops.
	 */
	private TrackInfoTask3 trackInfoTask;
	
	/**
	 * Task for getting track info.
	 */
	TrackInfoTask3 trackInfoLoadTask;
	
	/**
	 * Saved result of last error-7 task.
	 */
	volatile String lastBad7Html;
	
	/**
	 * Seekbar telling progress in track.
	 */
	SeekBar seekBar;
	
	/**
	 * Text showing the current track time.
	 */
	TextView currentTimeView;
	
	/**
	 * Text showing the total time for the current track.
	 */
	private TextView totalTimeView;
	
	/**
	 * Text showing the title or current status of the AudioService.
	 */
	private TextView trackTitleView;

	/**
	 * View used for showing track information.
	 */
	private View trackInfoView;
	
	/**
	 * Whether we need to scroll to the current track.
	 */
	boolean scrollToCurrentPending;
	
	/**
	 * Image used as the background for the list.
	 */
	private ImageView backgroundImage;
	
	/**
	 * Button used for starting playback.
	 */
	private ImageButton playButton;

	/**
	 * Button used for pausing playback.
	 */
	private ImageButton pauseButton;
	
	/**
	 * Text used for showing the current now-playing or status info.
	 */
	String statusText;
	
	/**
	 * Offset added to list positions to get playlist indices.
	 */
	private int listOffset;
	
	/**
	 * Saved position in list.
	 */
	private Parcelable listState;
	
	/**
	 * Set when the system asks for a non-configuration instance and cleared again in onPause.
	 */
	private boolean configurationRetained;
	
	/**
	 * Audio service that plays audio tracks.
	 */
	AudioService audioService;

	/**
	 * Broadcast receiver for getting updates from service.
	 */
	private Audio121171$AudioServiceReceiver audioServiceReceiver;
	
	/**
	 * Broadcast receiver for getting info from ring tone setter.
	 */
	private Audio121171$SetRingtoneReceiver setRingtoneReceiver;
	
	/**
	 * Context menu groups.
	 */
	private final static int AUDIO_RINGTONE_CONTEXT_GROUP = 1;
	private final static int AUDIO_NOTIFICATION_CONTEXT_GROUP = 2;
	private final static int AUDIO_ALARM_CONTEXT_GROUP = 3;
	private final static int AUDIO_SHARE_CONTEXT_GROUP = 4;
	/**
	 * Group ids are how onContextItemSelected tells the actions apart, so each value must stay
	 * distinct.
	 */
	private final static int AUDIO_TRACKINFO_CONTEXT_GROUP = 6;
	private final static int AUDIO_DOWNLOAD_AND_PLAY_CONTEXT_GROUP = 11;
	private final static int AUDIO_DOWNLOAD_CONTEXT_GROUP = 12;
	private final static int AUDIO_CANCEL_DOWNLOAD_CONTEXT_GROUP = 13;
	private final static int AUDIO_PLAY_CONTEXT_GROUP = 14;
	private final static int AUDIO_PLAY_TRACK_CONTEXT_GROUP = 15;
	private final static int AUDIO_PAUSE_CONTEXT_GROUP = 16;
	private final static int AUDIO_STOP_CONTEXT_GROUP = 17;
	private final static int AUDIO_RESET_CONTEXT_GROUP = 18;
	private final static int AUDIO_DELETE_CONTEXT_GROUP = 19;
	
	/**
	 * Dialog ids.
	 */
	private final static int DIALOG_BUSY = 0;
	/**
	 * The same ids go to showDialog, onCreateDialog and onPrepareDialog, so they must stay
	 * distinct and in step.
	 */
	private final static int DIALOG_TRACK_INFO = 2;
	private final static int DIALOG_GETTING_TRACK_INFO = 3;
	
	/**
	 * Player type.
	 */
	private StreamType playbackType = StreamType.STREAM;
	
	/**
	 * UI message handler.
	 */
	private final Handler uiHandler = new Handler();
	
	/**
	 * Refreshes the seekbar.
	 */
	final Runnable seekUpdater = new Runnable()
	{
		
		// Posted from progressTimer through uiHandler and rescheduled directly by updateSeekBar
		// with postDelayed. Either way the refresh runs on the UI thread.
		@Override
		public void run()
		{
			updateSeekBar();
		}

	};
	
	/**
	 * Object for managing seekbar progress when track playing.
	 */
	ProgressTimer progressTimer = new ProgressTimer
    (
		new Runnable()
		{
			
			@Override
			public void run()
			{
				// Only posts seekUpdater to uiHandler, so updateSeekBar runs on the handler's
				// thread and not on whichever thread the timer uses.
				if (uiHandler != null && seekUpdater != null)
					uiHandler.post(seekUpdater);
			}
			
		}
	);
	
	/**
	 * Contents of the track info dialog. setTrackInfo fills them, and they are saved in
	 * onSaveInstanceState and restored in onCreate so the dialog survives recreation.
	 */
	String trackInfoTitle;

	String trackInfoAlbum;

	String trackInfoArtist;

	String trackInfoYear;

	String trackInfoShoutcast;

	String trackInfoDescription;

	/**
	 * Vertical scroll of the dialog's description. It is stored only while the dialog is showing,
	 * so otherwise it restores as 0.
	 */
	int trackInfoScrollY;

	/**
	 * Stays -1 until onCreate reads the rotation of the default display.
	 */
	private int displayRotation = -1;
	
	boolean serviceBound = false;
	
	/**
	 * Stops onStart from issuing a second bind while one is outstanding. onStop clears it together
	 * with serviceBound.
	 */
	private boolean serviceBindRequested = false;
	
	/**
	 * Each flag gates both adding its context menu item and acting on it when selected.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean showShareAction = true;
	// Share provider of the options menu, kept so its intent can follow track changes
	private ShareActionProvider shareActionProvider;
	
	boolean blinkVisible = false;
	
	/**
	 * The item whose info is being fetched. It is saved across recreation so the fetch restarts,
	 * and cleared once a result or error is posted.
	 */
	AudioItem pendingTrackItem;
	
	/**
	 * When this is null, downloads and deletes go to AudioCacheService through startService
	 * intents instead of direct calls.
	 */
	AudioCacheService audioCacheService;
	boolean cacheServiceBound;
	private ServiceConnection audioConnection = new AltPlayerServiceConnection(this); 
	private ServiceConnection cacheConnection = new AltCacheServiceConnection(this); 
	
	/**
	 * Toast object used for displaying messages.
	 */
	private Toast toast = null;
	
	/**
	 * Builds "title (artist, album, year)" and leaves out empty parts. For example, title "A",
	 * artist "B", no album and year "1960" give "A (B, 1960)". With an empty title the item.getUri()
	 * value is used instead. The result is then wrapped in the listening_to string; a null item,
	 * or one with no title and no URI, gives "".
	 */
	private String buildNowPlayingText(AudioItem item)
	{
		String nowPlayingText = "";
		
		if(item != null)
		{
			String titleText = item.getTitle();
			
			if(titleText != null && titleText.length() > 0)
			{
				// Now-playing text is valid - check if other text is also valid
				String artistText = item.getArtist();
				String albumText = item.getAlbum();
				String yearText = item.getYear();
				boolean hasArtist = artistText != null && artistText.length() > 0;
				boolean hasAlbum = albumText != null && albumText.length() > 0;
				boolean hasYear = yearText != null && yearText.length() > 0;
				
					if(hasArtist || hasAlbum || hasYear)
					{
						// Combine title, artist, album and year into single string
						nowPlayingText = titleText + " (";
					
						if(hasArtist)
						{
							nowPlayingText += artistText;
							
							if(hasAlbum)
								nowPlayingText += ", " + albumText;
							
							if(hasYear)
								nowPlayingText += ", " + yearText;
						}
						else if(hasAlbum)
						{
							nowPlayingText += albumText;
							
							if(hasYear)
								nowPlayingText += ", " + yearText;
						}
						else if(hasYear)
						{
							nowPlayingText += yearText;
						}
					
						nowPlayingText += ")";
					}
					else
					{
						// Only title is valid
						nowPlayingText = titleText;
					}
					
				// When item.showsUri() holds, the item.getUri() value is appended after a space.
				if(item.showsUri())
				{
					if(nowPlayingText.length() > 0)
						nowPlayingText += " ";
					
					nowPlayingText += item.getUri();
				}
			}
			else
			{
				// Title is empty
				String uriText = item.getUri();
				
				if(uriText != null && uriText.length() > 0)
					nowPlayingText = item.getUri();
			}
		}
		
		// The listening_to format is applied only to a non-empty text.
		String appendedText = (nowPlayingText.length() > 0) ? getString(R.string.listening_to, nowPlayingText) : "";
		return appendedText;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Sets the given item as a ringtone.
	 * 
	 * @param index The index of the AudioItem to set as a ringtone.
	 * @param ringtoneType The type of ringtone to set.
	 */
	private void setAsRingtone(int index, int ringtoneType)
	{
		// getTypeLabel, used in the messages below, throws for anything other than the three
		// RingtoneManager types.
		String sdStatus = Environment.getExternalStorageState();
		
		// Make sure there is external storage to save our file to
    	if(!Environment.MEDIA_MOUNTED.equals(sdStatus))
    	{
    		// Show error message and bail
    		Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
    		return;
    	}
		
    	if(playlist != null)
		{
			// The item is fetched only when playlist.isValidIndex(index) passes. Otherwise it stays null and
			// the could-not-get-item toast is shown.
			AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
			
			if(item != null)
			{
				// Refused with the live stream message when item.getStreamType().isLive() holds. The phone check
				// below applies only to TYPE_RINGTONE.
				if(item.getStreamType().isLive())
				{
					String text = getString(R.string.unable_to_set_live_stream, getTypeLabel(ringtoneType));
					Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG);
					toast.show();
				}
				else if(!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
				{
					// Unable to set as ringtone because user doesn't have a phone
					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
				}
				else
				{
					// Set up intent
					Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
					// The service gets the item, the playlist.getFolder() folder and the type.
					// SetRingtoneReceiver handles the results it broadcasts.
					setRingtoneIntent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_ITEM", item);
					setRingtoneIntent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
					setRingtoneIntent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
					startService(setRingtoneIntent);
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onBackPressed()
	{
		// Runs before super.onBackPressed, which finishes the activity by default.
		InterstitialAdManager.onActivityBackPressed(this);
		
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View view)
	{
		if(view != null)
		{
			int viewId = view.getId();
			
			if(viewId == R.id.play)
			{
				if(audioService != null)
				{
					// Our playlist is passed to the service before the start intent that carries
					// the track index.
					audioService.setPlaylist(playlist);
					audioService.refresh();
					
			        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			        // With no playlist the track index sent is 0.
			        intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
			        intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
	           		startService(intent);
				}
			}
			else if(viewId == R.id.pause)
			{
				if(audioService != null)
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
			}
			else if(viewId == R.id.stop)
			{
				if(audioService != null)
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			else if(viewId == R.id.prev)
			{
				// When the service plays our playlist, it moves the track. Otherwise only the
				// local playlist moves, and the list redraws to show the new current row.
				if(isServicePlayingPlaylist())
					startService(new Intent(audioService.getPrevAction(), null, this, audioService.getClass()));
				else if(playlist != null)
				{
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
					
					if(adapter != null)
						adapter.notifyDataSetChanged();
				}
				else
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			else if(viewId == R.id.next)
			{
				if(isServicePlayingPlaylist())
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				else if(playlist != null)
				{
					playlist.advance(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
					
					if(adapter != null)
						adapter.notifyDataSetChanged();
				}
				else
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			else if(viewId == R.id.indicator_shuffle_box)
			{
				// Shuffle flips between the two play orders, and the choice is persisted by
				// applyPlaylistMode.
				PlayOrder playlistMode = getPlaylistMode();
				
				// Set toggled value and display appropriate message
				if(playlistMode == PlayOrder.SEQUENTIAL)
					applyPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				else
					applyPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
			else if(viewId == R.id.indicator_repeat_box)
			{
				RepeatMode repeatMode = getRepeatMode();
				
				// Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for
				// each step.
				switch(repeatMode)
				{
					case OFF:
						applyRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
						break;
				
					case ONE_TRACK:
						applyRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
						break;
					
					case ALL_TRACKS:
						applyRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
						
					default:
						break;
				}
			}
		}
	}
	
	/**
	 * Handles context menu click events.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
    	int itemId = item.getItemId();
		boolean handled = true;
		
		// Items added by this activity use list positions as ids, so -1 is left to super.
		if(itemId == -1)
    	{
    		handled = super.onContextItemSelected(item);
    	}
	    else
	    {
	    	// Ids are raw list positions. Adding listOffset gives the playlist index, as in
	    	// onListItemClick.
	    	int id = listOffset + itemId;
	    	
	        switch(item.getGroupId())
	        {	        	
		        case AUDIO_RINGTONE_CONTEXT_GROUP:
		        	// The enabled flags are checked again here, not only when the menu is built.
		        	if(ringtoneEnabled)
		        		setAsRingtone(id, RingtoneManager.TYPE_RINGTONE);

		            break;
		          
		        case AUDIO_NOTIFICATION_CONTEXT_GROUP:
		        	if(notificationEnabled)
		        		setAsRingtone(id, RingtoneManager.TYPE_NOTIFICATION);
		        	
		        	break;
		        	
		        case AUDIO_ALARM_CONTEXT_GROUP:
		        	if(alarmEnabled)
		        		setAsRingtone(id, RingtoneManager.TYPE_ALARM);
		        	
		        	break;
		                
		        case AUDIO_SHARE_CONTEXT_GROUP:
		        	if(shareEnabled)
		        	{
		        		Intent shareIntent = null;
		        		
		        		if(playlist != null)
		        		{
		        			AudioItem selectedItem = playlist.getItem(id);
		        			
		        			if(selectedItem != null)
		        			{
		        				String songMetadata = buildNowPlayingText(selectedItem);
			        			
			        			if(songMetadata.length() == 0)
			        				songMetadata = getString(R.string.listening_to, ActionBarHelper.getAppName(this, actionBarTheme));
			        		
			        			shareIntent = new Intent(Intent.ACTION_SEND);
			        			shareIntent.setType("text/plain");
			        			shareIntent.putExtra(Intent.EXTRA_TEXT, songMetadata);
		        			}
		        			else
		        				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
		        		}
		        		else
		        			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		        		
		        		if(shareIntent != null)
		        			startActivity(shareIntent);
		        	}
		        	
		            break;
		        	
		        case AUDIO_TRACKINFO_CONTEXT_GROUP:
				{
					if(playlist != null)
					{
						AudioItem selectedItem = playlist.getItem(id);
					
						if(selectedItem != null)
						{
							selectedItem.getStreamType().isLive();
							// Remembered so that onPrepareDialog for DIALOG_GETTING_TRACK_INFO
							// knows which item to fetch info for.
							pendingTrackItem = selectedItem;
							showDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
				
					break;
				}
				
		        case AUDIO_DOWNLOAD_AND_PLAY_CONTEXT_GROUP:
		        {
		        	if(playlist != null)
		        	{
		        		AudioItem selectedItem = playlist.getItem(id);
						
						// Only downloadable items that aren't live streams
						if(selectedItem != null && selectedItem.isCacheable() && !selectedItem.getStreamType().isLive())
						{
							// The last argument and the AUTOPLAY extra are true here and false in
							// the plain download group just below.
							if(audioCacheService != null)
								audioCacheService.startDownload(selectedItem.getUri(), false, true);
							else
							{
								Intent downloadIntent = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", selectedItem.getUri());
								downloadIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", true);
								startService(downloadIntent);
							}
						}
		        	}
		        	
		        	break;
		        }
		        case AUDIO_DOWNLOAD_CONTEXT_GROUP:
		        {
		        	if(playlist != null)
		        	{
		        		AudioItem selectedItem = playlist.getItem(id);
		        	
		        		// Only downloadable items that aren't live streams
		        		if(selectedItem != null && selectedItem.isCacheable() && !selectedItem.getStreamType().isLive())
		        		{
	        				if(audioCacheService != null)
								audioCacheService.startDownload(selectedItem.getUri(), false, false);
							else
							{
								Intent downloadIntent = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								downloadIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", selectedItem.getUri());
								downloadIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", false);
								startService(downloadIntent);
							}
		        		}
		        	}
		        	
		        	break;
		        }
		        case AUDIO_CANCEL_DOWNLOAD_CONTEXT_GROUP:
		        {
		        	// Cancelling needs a bound cache service; unlike download and delete, there is
		        	// no intent fallback.
		        	if(playlist != null && audioCacheService != null)
		        	{
		        		AudioItem selectedItem = playlist.getItem(id);
		        		
		        		if(selectedItem != null)
		        			audioCacheService.cancelDownload(selectedItem.getUri());
		        	}
		        	
		        	break;
		        }
		        
		        case AUDIO_PLAY_CONTEXT_GROUP:
		        	playTrackAt(id);
		        	break;
		        	
		        case AUDIO_PLAY_TRACK_CONTEXT_GROUP:
		        	playTrackAt(id);
		        	break;

		        case AUDIO_PAUSE_CONTEXT_GROUP:
		        	if(audioService != null && playlist != null)
		        	{
		        		// Pause acts only when the service is on our playlist and playlist.isCurrentIndex(id)
		        		// holds for the chosen row.
		        		if(playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(id))
		        		{
		        			audioService.refresh();
		        			audioService.setAutoPlay(false);
		        			
		        			startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
		        		}
		        	}
		        	
		        	break;
		        	
		        case AUDIO_STOP_CONTEXT_GROUP:
		        	if(audioService != null && playlist != null)
		        	{
		        		if(playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(id))
		        		{
		        			audioService.refresh();
		        			audioService.setAutoPlay(false);
		        			
		        			startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
		        		}
		        	}
		        	
		        	break;
		        	
		        case AUDIO_RESET_CONTEXT_GROUP:
		        {
		        	if(audioService != null && playlist != null)
		        	{
		        		boolean reset = false;
		        		
		        		// When the service is on our playlist and the row passes playlist.isCurrentIndex(id),
		        		// the service is also given 0. Otherwise only the cache entry is reset,
		        		// and that needs a bound cache service.
		        		if(playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(id))
		        		{
		        			audioService.refresh();
		        			audioService.setAutoPlay(false);
		        			audioService.seekTo(0);
		        			
		        			if(audioCacheService != null)
		        				audioCacheService.setLength(playlist.getItemUri(id), 0);
		        			
		        			reset = true;
		        		}
		        		else if(audioCacheService != null)
		        		{
		        			audioCacheService.setLength(playlist.getItemUri(id), 0);
		        			reset = true;
		        		}
		        		
		        		// The list is redrawn only when one of the branches above reset something.
		        		if(reset)
		        		{
		        			BaseAdapter adapter = (BaseAdapter)getListAdapter();

		        			if(adapter != null)
		        				adapter.notifyDataSetChanged();
		        		}
		        	}
		        	
		        	break;
		        }
		        
		        case AUDIO_DELETE_CONTEXT_GROUP:
		        {
		        	if(playlist != null)
		        	{
		        		AudioItem selectedItem = playlist.getItem(id);
		        		
		        		if(selectedItem != null)
		        		{
		        			if(audioCacheService != null)
		        				audioCacheService.deleteItem(selectedItem.getUri());
		        			else
		        			{
		        				Intent deleteIntent = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
		        				deleteIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", selectedItem.getUri());
		        				startService(deleteIntent);
		        			}
		        		}
		        	}
		        	
		        	break;
		        }
	        	
	            default:
	                handled = super.onContextItemSelected(item);
	            	break;
	        }
	    }
		
		return handled;
	}
	  
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// This must come first so the stub, buttons and list below can be found.
		setContentView(R.layout.audio_list);
		
		// Inflate music_controls into view stub
		ViewStub musicControlsStub = (ViewStub)findViewById(R.id.music_controls);
		
		if(musicControlsStub != null)
		{
			musicControlsStub.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the inflated layout's own ids, so R.id.play, R.id.track_title and the
			// rest stay findable.
			musicControlsStub.setInflatedId(View.NO_ID);
			View musicControlsView = musicControlsStub.inflate();
			
			if(musicControlsView != null)
			{
				// Set the track title color
    			TextView titleView = (TextView)musicControlsView.findViewById(R.id.track_title);
    			
				if (titleView != null)
				{
					// If the parser rejects the color with IllegalArgumentException, the layout's
					// default text color stays.
					try
					{
						titleView.setTextColor(Color.parseColor(TRACK_TITLE_COLOR));
					}
					catch(IllegalArgumentException e)
					{
					}
				}
			}
			else
				musicControlsStub.setVisibility(View.GONE);
		}

		// Get button click receivers
		if(playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		
		if(playButton != null)
			playButton.setOnClickListener(this);
		
		if(pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		
		if(pauseButton != null)
			pauseButton.setOnClickListener(this);
		
		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		
		if(prevButton != null)
			prevButton.setOnClickListener(this);
		
		ImageButton nextButton = (ImageButton)findViewById(R.id.next);

		if(nextButton != null)
			nextButton.setOnClickListener(this);
		
		View indicatorShuffleBox = findViewById(R.id.indicator_shuffle_box);
		
		if(indicatorShuffleBox != null)
			indicatorShuffleBox.setOnClickListener(this);
		
		View indicatorRepeatBox = findViewById(R.id.indicator_repeat_box);
		
		if(indicatorRepeatBox != null)
			indicatorRepeatBox.setOnClickListener(this);

		
		// Set up the action bar
        if(actionBarTheme == -1)
            actionBarTheme = ActionBarHelper.getThemeId((Context) this);
        
		ActionBar actionBar = getSupportActionBar();
		
		if(actionBar != null)
		{
			ActionBarHelper.setupActionBar(actionBar, false, actionBarHelper.shouldUseHomeAsUp(this, STYLE));
			ActionBarHelper.applyTheme(this, actionBar, actionBarTheme);
		}

		// Allow context menu in list
		ListView list = this.getListView();
		// Long-pressing a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(list);
		
		// Load background image
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		
		if(backgroundImage != null)
			ImageLoader.load(backgroundImage, getResources(), R.drawable.audio121171_background_image);
		
		View backgroundFrosting = findViewById(R.id.background_frosting);
		
		// 0x7f333333 is ARGB with alpha 0x7f, which is 127 of 255, so the gray over the background
		// image is about half opaque.
		if(backgroundFrosting != null)
			backgroundFrosting.setBackgroundColor(0x7f333333);
		
		boolean showTrackInfoOnCreate = false;
		
		if(savedInstanceState != null)
		{
			// Restore current track info
			showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACKINFO);

			lastBad7Html = savedInstanceState.getString(LAST_BAD7_HTML);
			
			pendingTrackItem = (AudioItem)savedInstanceState.getParcelable(GETTING_TRACKINFO);
			
			// A pending fetch counts as showing track info. That decides the maximum age passed to
			// loadPlaylistFile below.
			showTrackInfoOnCreate = pendingTrackItem != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString(TRACKINFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(TRACKINFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(TRACKINFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(TRACKINFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(TRACKINFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(TRACKINFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(TRACKINFO_SCROLL_Y, 0);

			// Restore current track title
			statusText = savedInstanceState.getString(STATUS_TEXT);
			
			if(statusText != null)
				setTrackTitleText(statusText);
			
			// Check whether we're waiting for a progress wheel
			progressPending = savedInstanceState.getBoolean(PROGRESS_PENDING);
			
			// Check whether we need the refresh action
			needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
			
			// Get information about playlist
			playlistIsExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
		}
		
		// Reset on every create, so only restoreListState's own flow consumes it.
		scrollToCurrentPending = false;
		
		// Check whether playlist manager has saved our playlist
		if(!Audio121171_PlaylistManager.isLoadingOrExpanding(this))
		{
			// Playlist isn't loaded - expand or load it from file
			
			// Check whether any online tracks need to be expanded
			playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio121171_track_types, R.array.Audio121171_track_files);
			
			if(playlistIsExpandable)
			{
				// Playlist requires expansion - load it, accepting a file up to one day old
				needRefreshAction = true;
				// 86400000 ms is 24 hours. Age 0 is passed when track info is showing or a fetch
				// is pending.
				loadPlaylistFile(!showingTrackInfo && !showTrackInfoOnCreate ? 86400000L : 0L);
			}
			else
			{
				// Playlist is static - build it from the resource arrays
				playlist = new PlaylistExpander(this).setId(MANUAL_PLAYLIST).
				fromResources(this, R.array.Audio121171_track_files, R.array.Audio121171_track_titles, R.array.Audio121171_track_descriptions, R.array.Audio121171_track_types).
				setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
				// A static playlist exists right away, so the adapter is set now. An expandable
				// one gets its adapter when the playlist manager broadcasts its result.
				restoreListState(list);
			}
		}
		else
		{
			// Playlist manager has our playlist - initialize it
			if(savedInstanceState == null)
			{
				// User just launched app - we must check whether
				// we need to expand
				needRefreshAction = playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio121171_track_types, R.array.Audio121171_track_files);
			}
			
			// Check whether we need to start progress indicator
			if(Audio121171_PlaylistManager.isExpanding(this))
				showRefreshProgress();
		}

		// Control volume with hardware keys
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		InterstitialAdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));
		
		ScreenHelper.apply(this);
	    Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	  
	    // The rotation is read only when a default display is returned; otherwise it stays -1.
	    if(display != null)
	    	displayRotation = display.getRotation();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		// Items are added with the raw list position as id. listOffset is added back when an item
		// is selected.
		int index = info.position + listOffset;
		
		if(playlist != null && playlist.isValidIndex(index))
		{
			AudioItem selectedItem = playlist.getItem(index);
		
			// Set up header title
			if(selectedItem != null)
			{
				menu.setHeaderTitle(selectedItem.getTitle());
				// Track info is offered only when the item exists; the other items don't depend on
				// it.
				menu.add(AUDIO_TRACKINFO_CONTEXT_GROUP, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			
			// Set up menu
			if(ringtoneEnabled && hasPhoneService())
				menu.add(AUDIO_RINGTONE_CONTEXT_GROUP, info.position, 0, R.string.audio_context_menu_ringtone);
	    	
	    	// Notification and alarm need only their flags. Ringtone above also needs
	    	// hasPhoneService.
	    	if(notificationEnabled)
	    		menu.add(AUDIO_NOTIFICATION_CONTEXT_GROUP, info.position, 0, R.string.audio_context_menu_notification_sound);
	    	
	    	if(alarmEnabled)
	    		menu.add(AUDIO_ALARM_CONTEXT_GROUP, info.position, 0, R.string.audio_context_menu_alarm_sound);
	    	
	    	if(shareEnabled)
	    		menu.add(AUDIO_SHARE_CONTEXT_GROUP, info.position, 0, R.string.audio_context_menu_share);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		
		switch(id)
		{
			case DIALOG_BUSY:
				dialog = DialogFactory.createAboutDialog(this);
				break;
				
			case DIALOG_TRACK_INFO:
				// Kept in a field so onPrepareDialog can fill it and onSaveInstanceState can read
				// its scroll position.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				
				Dialog alertDialog = new AlertDialog.Builder(this).
				setTitle(R.string.track_info_dialog_title).
				setView(trackInfoView).
				setPositiveButton(android.R.string.ok, new ActivityClickListener(this)).
				setOnCancelListener(new ActivityCancelListener(this)).
				create();
				
				dialog = alertDialog;
				break;

            // The dialog only shows progress. The fetch itself starts in onPrepareDialog, which
            // runs each time the dialog is shown.
            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;

                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new ActivityTaskCancelListener(this));
                break;
                
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		
		// When sharing is off, the share item is removed from the inflated menu.
		if(showShareAction)
		{
			MenuItem shareItem = menu.findItem(R.id.share);

			if(shareItem != null)
			{
				ShareActionProvider shareProvider =
						    (ShareActionProvider) shareItem.getActionProvider();
				shareActionProvider = shareProvider;
				
				if(shareProvider != null)
				{
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(createShareIntent());
				}
			}
		}
		else
			menu.removeItem(R.id.share);
		
		inflater.inflate(R.menu.default_options_menu, menu);
		
		// See if we need to add refresh action
		if(needRefreshAction)
		{
			// Kept so showRefreshProgress and hideRefreshProgress can swap its action view. A
			// wheel requested before the menu existed starts here.
			refreshMenuItem = menu.findItem(R.id.refresh);
		
			if(progressPending)
				showRefreshProgress();
		}
		else
		{
			// Remove "Refresh" if we don't need refresh (playlist isn't expandable)
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);		    	
	}	
	
	@Override
	protected void onDestroy()
	{
		InterstitialAdManager.onActivityDestroyed(this);
		super.onDestroy();
		
		AudioService service = audioService;
		
		// Cancel track info retrieval
		if(trackInfoLoadTask != null)
		{
			trackInfoLoadTask.cancel(true);
			trackInfoLoadTask = null;
		}
		
		// Dropped together with the service and background drawables so the destroyed activity
		// holds none of them.
		pendingTrackItem = null;
		
		audioService = null;
		
		if(backgroundImage != null)
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id)
	{
		// The position is shifted by listOffset, and a negative result plays nothing.
		int index = position + listOffset;
		
		if(index >= 0)
			playTrackAt(index);

		super.onListItemClick(listView, view, position, id);
	}    
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = true;
		
		switch (item.getItemId())
		{
	        case R.id.stop:
	        	if(audioService != null)
	        		startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
	        	
	        	break;
	            
	        case R.id.refresh:
	            // Position is saved first so restoreListState can return to it after the playlist
	            // is expanded.
	            savePlaybackState();
	            expandPlaylist();
	            break;
	            
	        case R.id.share:
	        	startActivity(createShareIntent());
	        	break;
	            
	        case R.id.shuffle_mode_on:
	            applyPlaylistMode(PlayOrder.SHUFFLE, null);
	        	// handled stays false, so ActionBarHelper and super still see the item.
	        	handled = false;
	            break;
	            
	        case R.id.shuffle_mode_off:
	            applyPlaylistMode(PlayOrder.SEQUENTIAL, null);
	        	handled = false;
	            break;
	            
	        case R.id.repeat_mode_off:
	        	if(playlist != null)
	        		applyRepeatMode(RepeatMode.OFF, null);
	        	else
	        		handled = false;
	        	
	        	break;
	            
	        case R.id.repeat_mode_single:
	        	if(playlist != null)
	        		applyRepeatMode(RepeatMode.ONE_TRACK, null);
	        	else
	        		handled = false;
	        	
	        	break;
	            
	        case R.id.repeat_mode_all:
	        	if(playlist != null)
	        		applyRepeatMode(RepeatMode.ALL_TRACKS, null);
	        	else
	        		handled = false;
	        	
	        	break;

	        case R.id.goto_current_track:
	        	if(playlist != null)
	        	{
	        		AudioService service = audioService;
	        	}
	        	
	        	Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
	        	break;
	        	
        	default:
        		handled = false;
        		break;
		}
	    
		if(!handled)
	    {
			// Let ActionBarHelper check for the home action
	    	handled = ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	    }
	    
		return handled;
	}
	
	@Override
	protected void onPause()
	{
		InterstitialAdManager.onActivityPaused(this);
		super.onPause();
		
		// The list position and player state are saved on every pause.
		savePlaybackState();
		configurationRetained = false;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		
		if(id == DIALOG_TRACK_INFO)
		{
			// For each field, the heading, line and text are shown together when the value is
			// non-empty and hidden together otherwise.
			if(showingTrackInfo && trackInfoView != null)
			{
				
				TextView title = (TextView)trackInfoView.findViewById(R.id.title_text);
				
				if(title != null)
				{
					if(trackInfoTitle != null && trackInfoTitle.length() > 0)
						title.setText(trackInfoTitle);
					else
						title.setText(getString(R.string.track_has_no_title));
				}

				
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
				
				if(trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if (artistHeading != null)
						artistHeading.setVisibility(View.VISIBLE);
					
					if (artistLine != null)
						artistLine.setVisibility(View.VISIBLE);

					if (artistText != null)
					{
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (artistHeading != null)
						artistHeading.setVisibility(View.GONE);
					
					if (artistLine != null)
						artistLine.setVisibility(View.GONE);
					
					if (artistText != null)
						artistText.setVisibility(View.GONE);
				}

				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
				
				if(trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if (albumHeading != null)
						albumHeading.setVisibility(View.VISIBLE);
					
					if (albumLine != null)
						albumLine.setVisibility(View.VISIBLE);

					if (albumText != null)
					{
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (albumHeading != null)
						albumHeading.setVisibility(View.GONE);
					
					if (albumLine != null)
						albumLine.setVisibility(View.GONE);
					
					if (albumText != null)
						albumText.setVisibility(View.GONE);
				}
				
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
				
				if(trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if (yearHeading != null)
						yearHeading.setVisibility(View.VISIBLE);
					
					if (yearLine != null)
						yearLine.setVisibility(View.VISIBLE);

					if (yearText != null)
					{
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (yearHeading != null)
						yearHeading.setVisibility(View.GONE);
					
					if (yearLine != null)
						yearLine.setVisibility(View.GONE);
					
					if (yearText != null)
						yearText.setVisibility(View.GONE);
				}
				
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				
				if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if(shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.VISIBLE);
					
					if(shoutcastLine != null)
						shoutcastLine.setVisibility(View.VISIBLE);

					if (shoutcastText != null)
					{
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (shoutcastHeading != null)
						shoutcastHeading.setVisibility(View.GONE);
					
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.GONE);
					
					if(shoutcastText != null)
						shoutcastText.setVisibility(View.GONE);
				}
				
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
				
				if(trackInfoDescription != null && trackInfoDescription.length() > 0)
				{
					if(descriptionHeading != null)
						descriptionHeading.setVisibility(View.VISIBLE);
					
					if(descriptionLine != null)
						descriptionLine.setVisibility(View.VISIBLE);

					if(descriptionText != null)
					{
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						
						final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
		        		// Posting defers the scroll until after layout, when the restored offset
		        		// can be reached.
		        		if(scrollView != null)
		        			scrollView.post
			        		(
			            		new Runnable()
			            		{
			            			public void run()
			            			{ 
			            				scrollView.smoothScrollTo(0, trackInfoScrollY);
			            			}
			            		}
			                );
					}
				}
				else
				{
					if (descriptionHeading != null)
						descriptionHeading.setVisibility(View.GONE);
					
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.GONE);
					
					if(descriptionText != null)
						descriptionText.setVisibility(View.GONE);
				}
			}
		}
		
		else if (id == DIALOG_GETTING_TRACK_INFO)
		{
        	// Runs every time the progress dialog is shown, so each show starts a new fetch for
        	// pendingTrackItem.
        	AudioItem selectedItem = pendingTrackItem;
        	
        	if(selectedItem != null)
        	{
				// When item.getStreamType().isLive() holds, the stream path is used. There, an item.getUri() value equal
				// to lastBad7Html isn't fetched again, and StreamMetadata.empty() is posted instead.
				if(selectedItem.getStreamType().isLive())
				{
					// Get status info from Shoutcast stream
					if(isNewStatusText(selectedItem.getUri()))
					{
						pendingTrackItem = selectedItem;
						
	            		AltActivityPlaybackListener audio121171TrackInfoCallback = new AltActivityPlaybackListener(this, selectedItem);
						StreamInfoTask task = new StreamInfoTask(audio121171TrackInfoCallback);
						trackInfoLoadTask = task;
						String[] urlSpec = new String[1];
						urlSpec[0] = selectedItem.getUri();
						task.execute(urlSpec);
					}
					else
						postTrackInfo(selectedItem, StreamMetadata.empty());
				}
				else
				{
					pendingTrackItem = selectedItem;
					
					// Create callback, get extended info
	            	AltActivityTrackInfoCallback trackInfoCallback = new AltActivityTrackInfoCallback(this, selectedItem);
					
					if(selectedItem.isAsset()) // local file
					{
						// Create task
						AssetInfoTask task = new AssetInfoTask(trackInfoCallback);
						trackInfoLoadTask = task;
	            		
						// Execute task
				        try
				        {
				        	// The asset path is "folder/file" when playlist.getFolder() is non-empty, and
				        	// just the file name otherwise.
				        	String fileName = selectedItem.getUri();
				        	String folder = playlist != null ? playlist.getFolder() : null;
				    		
				        	if(folder != null && !"".equals(folder))
				        		fileName = folder + "/" + fileName;
				        	
				        	AssetFileDescriptor[] args = new AssetFileDescriptor[1];
							args[0] = getAssets().openFd(fileName);
							task.execute(args);
				        }
				        catch(IOException e)
				        {
				        	e.printStackTrace();
				        	// The fetch state is cleared before the error is posted, so a later
				        	// save doesn't restart the failed fetch.
				        	trackInfoLoadTask = null;
				        	pendingTrackItem = null;
							if(uiHandler != null)
								uiHandler.post(new TrackInfoRefresher(this, selectedItem));
				        }
					}
					else
					{
						// Create task
	            		RemoteInfoTask task = new RemoteInfoTask(trackInfoCallback);
						trackInfoLoadTask = task;

	            		// Execute task					        		
						String[] args = new String[1];
						args[0] = selectedItem.getUri();
						task.execute(args);
					}
				}
        	}
        	else
        	{
        		// With no pending item, TrackInfoToastRunnable runs on the UI thread instead of a fetch.
        		if(uiHandler != null)
        			uiHandler.post(new TrackInfoToastRunnable(this));
        	}
		}
	}

	/**
	 * True only for a non-null value that differs from lastBad7Html.
	 */
	boolean isNewStatusText(String b)
	{
		return b != null && !b.equals(lastBad7Html);
	}
	
	/**
	 * Clears the fetch state before posting, so onSaveInstanceState no longer saves the item as
	 * pending.
	 */
	void postTrackInfo(AudioItem item, StreamMetadata metadata)
	{
		trackInfoLoadTask = null;
		pendingTrackItem = null;
		
		if(uiHandler != null)
			uiHandler.post(new AltTrackLoadRunnable(this, item, metadata));
	}
	
	/**
	 * Fills the track info fields from the specified item and stream metadata.
	 * 
	 * @param item The item whose info is shown.
	 * @param metadata The stream metadata, or null if there is none.
	 */
	void setTrackInfo(AudioItem item, StreamMetadata metadata)
	{
		// StreamMetadata.empty() is treated like null: only the item title is shown and the stream
		// block is left empty.
		if(metadata != null && metadata != StreamMetadata.empty())
		{
			String lineSeparator = System.getProperty("line.separator");
			
			// A non-empty metadata.getSongTitle() goes below the item title after one blank line.
			if(metadata.getSongTitle().length() > 0)
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			else
				trackInfoTitle = item.getTitle();
			
			// A non-zero metadata.getStatus() selects the online line and zero selects offline. Four more
			// lines follow, each ending in the system line separator except the bitrate.
			trackInfoShoutcast = new StringBuilder()
				.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline)).append(lineSeparator)
				.append(getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(lineSeparator)
				.append(getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())).append(lineSeparator)
				.append(getString(R.string.metadata_max_listeners, metadata.getMaxListeners())).append(lineSeparator)
				.append(getString(R.string.metadata_bitrate, metadata.getBitrate()))
				.toString();
		}
		else
		{
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		
		// Artist, album and year are always emptied, so onPrepareDialog hides those rows.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}
	
	/**
	 * Indicates whether the specified track has been downloaded to the cache.
	 * 
	 * @param uri The URI of the track.
	 * 
	 * @return True if the cached file exists, otherwise false.
	 */
	boolean isTrackCached(String uri)
	{
		// A null service or a null or empty uri gives false without touching the file system.
		return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getPath(uri)).exists();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Set shuffle menu
		MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
		
		if(shuffleMenuItem != null)
		{
			SubMenu shuffleMenu = shuffleMenuItem.getSubMenu();
			
			if(shuffleMenu != null)
			{
				// Checks the item that matches the saved mode. This runs before every menu
				// display.
				MenuItem item = shuffleMenu.findItem(getPlaylistMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				
				if(item != null)
					item.setChecked(true);
			}
		}
		
		// Set repeat mode
		MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
		
		if(repeatModeItem != null)
		{
			SubMenu repeatMenu = repeatModeItem.getSubMenu();
			
			if(repeatMenu != null)
			{
				int itemId;
				RepeatMode repeatMode = getRepeatMode();
				
				switch(repeatMode)
				{
					// default shares OFF's branch, so itemId is always assigned.
					default:
					case OFF:
						itemId = R.id.repeat_mode_off;
						break;
					
					case ONE_TRACK:
						itemId = R.id.repeat_mode_single;
						break;
						
					case ALL_TRACKS:
						itemId = R.id.repeat_mode_all;
						break;
				}
				
				MenuItem item = repeatMenu.findItem(itemId);
				
				if(item != null)
					item.setChecked(true);
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onRestart()
	{
		super.onRestart();
		
		// Only expandable playlists are refreshed. EXPANDED re-expands, SAVED reloads a file up to
		// 86400000 ms old, and other statuses do nothing.
		if(playlistIsExpandable)
		{
			InterstitialAdManager.onActivityRestarted();
			
			PlaylistStatus playlistStatus = Audio121171_PlaylistManager.getStatus(this);
			
			if(playlistStatus == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if(playlistStatus == PlaylistStatus.SAVED)
			{
				// Reload the saved playlist if it is at most one day old
				loadPlaylistFile(86400000L);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		
		// Restore previous list state
		listState = savedInstanceState.getParcelable(LIST_STATE);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Restored here once and then cleared, so a later resume doesn't jump back.
		if(listState != null)
		{
		    getListView().onRestoreInstanceState(listState);
		    listState = null;
		}
		
		InterstitialAdManager.onActivityResumed(this);
	}
	
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Cleared again in onPause.
		configurationRetained = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		
		// Save current list position
		listState = getListView().onSaveInstanceState();
		// The same state is also kept in listState.
		savedInstanceState.putParcelable(LIST_STATE, listState);
		
		// Save whether we're getting track info data
		if(pendingTrackItem != null)
			savedInstanceState.putParcelable(GETTING_TRACKINFO, pendingTrackItem);
		
		// Save whether we're showing track info
		savedInstanceState.putString(LAST_BAD7_HTML, lastBad7Html);
		savedInstanceState.putBoolean(SHOWING_TRACKINFO, showingTrackInfo);
		
		if(showingTrackInfo && trackInfoView != null)
		{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			
			if(scrollView != null)
			{
				// Read only while the dialog shows. Otherwise the key is not written and onCreate
				// falls back to 0.
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt(TRACKINFO_SCROLL_Y, trackInfoScrollY);
			}
		}
		
		// Save current track info
		savedInstanceState.putString(TRACKINFO_TITLE, trackInfoTitle);
		savedInstanceState.putString(TRACKINFO_ALBUM, trackInfoAlbum);
		savedInstanceState.putString(TRACKINFO_ARTIST, trackInfoArtist);
		savedInstanceState.putString(TRACKINFO_YEAR, trackInfoYear);
		savedInstanceState.putString(TRACKINFO_SHOUTCAST, trackInfoShoutcast);
		savedInstanceState.putString(TRACKINFO_DESCRIPTION, trackInfoDescription);
		
		// Save whether we're waiting for a progress wheel
		savedInstanceState.putBoolean(PROGRESS_PENDING, progressPending);
		
		// Save whether we need the refresh action
		savedInstanceState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
		
		// Save whether playlist is expandable
		savedInstanceState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistIsExpandable);
		
		// Save current track title
		savedInstanceState.putString(STATUS_TEXT, statusText);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		InterstitialAdManager.onActivityStarted(this);
		
		// Make sure the correct theme is set
		ActionBarHelper.updateTheme(getSupportActionBar(), actionBarTheme);
		
		// Get the current playback type
		playbackType = PodcastPreferences.getStreamType(this);
		
		// Bind to the audio service, creating it if necessary
		if(!serviceBound && !serviceBindRequested)
		{
			// Set before binding so onStart won't bind again until onStop clears it.
			serviceBindRequested = true;        	
			
			// Create an intent for the audio service
			Intent playerIntent = new Intent("com.CYNEREN.OUMKALTHOUM.audio.action.START", null, this, AudioService.class);
			// PLAYER_TYPE 0 is also what the play button and playTrackAt send.
			playerIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);

			bindService(playerIntent, audioConnection, BIND_AUTO_CREATE);
		}
        
		// Create receiver for getting track info from service
        if(audioServiceReceiver == null)
        {
        	// Define custom intent filter for receiving messages from player
   			IntentFilter audioServiceIntentFilter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED");
   			audioServiceIntentFilter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED");
   			audioServiceIntentFilter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED");
   			audioServiceIntentFilter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED");
   			audioServiceIntentFilter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR");
   			audioServiceIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        	// Receivers are created only when null and set back to null in onStop, so each onStart
        	// registers them afresh.
        	audioServiceReceiver = new Audio121171$AudioServiceReceiver(this);
        	
        	if(audioServiceReceiver != null)
        		registerReceiver(audioServiceReceiver, audioServiceIntentFilter);
        }
        
		// Create receiver for ring tone setter service
        if(setRingtoneReceiver == null)
        {
        	// Define custom intent filter for receiving messages from ring tone setter
   			IntentFilter ringtoneServiceIntentFilter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET");
   			ringtoneServiceIntentFilter.addAction("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR");
   			ringtoneServiceIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

   			setRingtoneReceiver = new Audio121171$SetRingtoneReceiver(this);
        	
        	if(setRingtoneReceiver != null)
        		registerReceiver(setRingtoneReceiver, ringtoneServiceIntentFilter);
        }
        
        // Create receiver for playlist service
        if(playlistReceiver == null)
        {
        	// Define custom intent filter for receiving messages from playlist manager
   			IntentFilter playlistServiceIntentFilter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.Audio121171.PlaylistManager.broadcast.PLAYLIST_LOADED");
   			playlistServiceIntentFilter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121171.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
   			playlistServiceIntentFilter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121171.PlaylistManager.broadcast.PLAYLIST_SAVED");
   			playlistServiceIntentFilter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121171.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
   			playlistServiceIntentFilter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121171.PlaylistManager.broadcast.ERROR");
   			playlistServiceIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        	playlistReceiver = new Audio121171$PlaylistManagerReceiver(this);
        	
        	if(playlistReceiver != null)
        		registerReceiver(playlistReceiver, playlistServiceIntentFilter);
        }

		// If the service is not connected or not on our playlist, this only disables the seekbar.
		updateSeekBar();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		
		// Save playlist state
		if(playlistIsExpandable && !Audio121171_PlaylistManager.isSavingOrExpanding(this))
			savePlaylist();
		
		// Cancel any running task
		if(trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
        
		// Unbind from service
		if(serviceBound || serviceBindRequested)
		{
			// A pending bind is undone as well. Both flags reset so the next onStart binds again.
			unbindService(audioConnection);
			serviceBound = false;
			serviceBindRequested = false;
		}
		
		// Kill audio service broadcast receiver
		if(audioServiceReceiver != null)
		{
   			unregisterReceiver(audioServiceReceiver);
   			audioServiceReceiver = null;
		}
		
		// Kill ring tone setter broadcast receiver
		if(setRingtoneReceiver != null)
		{
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		
		if(playlistReceiver != null)
		{
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
        
		// Clear references to trackTitleView and seekBar
   		trackTitleView = null;
   		// The view lookups refill these fields on next use, so clearing them is enough.
   		seekBar = null;

		// Hide the refresh progress wheel if visible
		hideRefreshProgress();
		InterstitialAdManager.onActivityStopped(this);
	}
	
	@Override
	protected void onUserLeaveHint()
	{
		AudioService service = audioService;
	}

	/**
	 * Applies the specified playlist mode.
	 * 
	 * @param mode The play order to apply.
	 * @param displayMessage If not null, the message to display as a toast.
	 */
	private void applyPlaylistMode(PlayOrder mode, String displayMessage)
	{
		if(playlist != null)
		{
			// Both playlists get the mode, but shuffle() runs only when switching to SHUFFLE.
			playlist.setPlayOrder(mode);
			
			if(mode == PlayOrder.SHUFFLE)
				playlist.shuffle();
		}
		
		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		
		if(servicePlaylist != null)
		{
			servicePlaylist.setPlayOrder(mode);
			
			if(mode == PlayOrder.SHUFFLE)
			{
				// If our playlist is not set, or the service's playlist
				// differs from it, shuffle the service's playlist
				if(playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true)
					servicePlaylist.shuffle();
			}
		}
		
		// Update indicator
		updateShuffleIndicator(mode);
		
		// Update prefs
		SharedPreferences preferences = getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		
		if(preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			
			if(editor != null)
			{
				editor.putString(PLAYLIST_MODE, mode.name());
				// commit is used, so getPlaylistMode returns the new mode from here on.
				editor.commit();
			}
		}
		
		if(displayMessage != null && displayMessage.length() > 0)
			showToast(displayMessage);
	}
	
	/**
	 * Loads the playlist file.
	 * 
	 * @param maxAgeMillisecs The maximum age to accept for the playlist file.
	 */
	private void loadPlaylistFile(long maxAgeMillisecs)
    {
    	// PlaylistManagerReceiver handles the outcome and expands the playlist on
    	// PLAYLIST_NOT_LOADED.
    	Intent loadIntent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121171.PlaylistManager.action.LOAD", null, this, Audio121171_PlaylistManager.class);
		
		// Set up intent extras
		loadIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		loadIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
		startService(loadIntent);
    }
	
	/**
	 * Plays the track at the specified position.
	 *  
	 * @param position The index of the track to play.
	 */
	void playTrackAt(int position)
	{
		// Setup track
		if(playlist != null)
			playlist.setCurrentIndex(position);
		
		// Needs the list adapter to be set already. The item is read from it at the same position
		// passed to playlist.c.
		AudioItem selectedItem = (AudioItem)this.getListAdapter().getItem(position);
		
		if(selectedItem != null && audioService != null)
		{
			// Start playing audio
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			
			// Create intent for playing audio service track
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());					
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", position);
			startService(intent);
			
			// Clear track title view so it is looked up again
			trackTitleView = null;
			
			// If not yet bound, the bind uses the play intent. Once bound, the seekbar refreshes
			// right away.
			if(!serviceBound)
			{
				serviceBindRequested = true;
				bindService(intent, audioConnection, BIND_AUTO_CREATE);
			}
			else
				updateSeekBar();
		}
	}

	/**
	 * Makes sure that the list shows the current playlist and
	 * restores its previous position.
	 */
	void restoreListState(ListView listView)
	{
		if(listView != null)
		{
			// The first call creates the adapter; later calls hand the current playlist to the
			// existing one.
			if(getListAdapter() == null)
				this.setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio121171));
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				
				if(adapter != null)
					adapter.setPlaylist(playlist);
			}
			
			// Restore list to previous position
	        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
	        
	        if(preferences != null)
	        {
	        	// The position comes from savePlaybackState, and 0, 0 means the top of the list.
	        	int listIndex = preferences.getInt(LISTINDEX, 0);
	        	int listTop = preferences.getInt(LISTTOP, 0);
	        	getListView().setSelectionFromTop(listIndex, listTop);
	        }
	        
	        // Check if we need to start the first track
			if(scrollToCurrentPending && playlist != null && audioService != null)
			{
				boolean trackItemIsCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
				
				// Starts track 0 when audioService.isPreparing() holds, or when isPaused() holds and the service
				// isn't on our playlist.
				if(audioService.isPreparing() || (audioService.isPaused() && !trackItemIsCurrent))
					playTrackAt(0);
				
				scrollToCurrentPending = false;
			}
	    }
	}
	
	/**
	 * Makes the service's playlist match the specified playlist, keeping
	 * the service's current track selected.
	 * 
	 * @param newPlaylist The playlist to hand to the service.
	 */
	void syncServicePlaylist(Playlist newPlaylist)
	{
		if(audioService != null && newPlaylist != null)
		{
			Playlist servicePlaylist = audioService.getPlaylist();
			
			if(servicePlaylist != null)
			{
				
				// The search below runs only when servicePlaylist.equals(playlist) is false. It tries
				// the stored index, then the item, then the item's URI.
				if(!servicePlaylist.equals(playlist))
				{
					// This return also skips handing newPlaylist to the service below.
					if(!servicePlaylist.isSamePlaylist(newPlaylist))
						return;
					
					int trackIndex = servicePlaylist.getCurrentIndex();
					
					// Find the service's current item in the new playlist
					if(trackIndex == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem()))
					{
						AudioItem currentItem = audioService.getCurrentItem();
						
						if(currentItem != null)
						{
							trackIndex = newPlaylist.indexOf(currentItem);
							
							if(trackIndex == -1)
								trackIndex = newPlaylist.indexOfUri(currentItem.getUri());
						}
						else
							trackIndex = -1;
					}
					
					// newPlaylist.setCurrentIndex runs only when newPlaylist.isValidIndex(trackIndex) holds, so a -1 leaves
					// the selection unchanged.
					if(newPlaylist.isValidIndex(trackIndex))
						newPlaylist.setCurrentIndex(trackIndex);
				}
				
				// The service's player state is copied onto the new playlist.
				newPlaylist.setPlayerState(audioService.getState());
			}
			
			// Reached whenever the service has no playlist or the search above didn't return
			// early.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}
	
	/**
	 * Shows the specified short message in a toast.
	 * 
	 * @param message The message to display.
	 */
	private void showToast(String message)
	{
		if(message != null && message.length() > 0)
		{
			// One Toast is reused, so a new message replaces the one on screen instead of queuing
			// behind it.
			if(toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			
			if(toast != null)
			{
				toast.setText(message);
				toast.show();
			}
		}
	}
	
	/**
	 * Gets the user-friendly label for the specified ring tone type.
	 * 
	 * @param ringtoneType The ring tone type.
	 * 
	 * @return The user-friendly label for the specified ring tone type.
	 */
	private String getTypeLabel(int ringtoneType)
	{
		String typeLabel;
		
		switch(ringtoneType )
    	{
			case RingtoneManager.TYPE_RINGTONE:
				typeLabel = this.getString(R.string.ringtone);
				break;
			
			case RingtoneManager.TYPE_ALARM:
				typeLabel = this.getString(R.string.alarm_sound);
				break;
			
			case RingtoneManager.TYPE_NOTIFICATION:
				typeLabel = this.getString(R.string.notification_sound);
				break;
    		
    		// Only the three RingtoneManager types are accepted; callers pass nothing else.
    		default:
    			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    	}
		
		return typeLabel;
	}

	/**
	 * Updates the shuffle indicator to mirror the specified play order.
	 * 
	 * @param playlistMode The play order to display.
	 */
	private void updateShuffleIndicator(PlayOrder playlistMode)
	{
		ImageView shuffleIndicatorView = (ImageView)this.findViewById(R.id.indicator_shuffle);
				
		if(shuffleIndicatorView != null)
		{
			int id;
			
			switch(playlistMode)
			{
				case SEQUENTIAL:
					id = R.drawable.ic_indicator_shuffle_off;
					break;
				
				case SHUFFLE:
					id = R.drawable.ic_indicator_shuffle_on;
					break;
				
				// An unknown order shows the shuffle-off icon.
				default:
					id = R.drawable.ic_indicator_shuffle_off;
					break;
			}
			
			shuffleIndicatorView.setImageDrawable(getResources().getDrawable(id));
		}
	}
	
	/**
	 * Applies the specified repeat mode.
	 * 
	 * @param repeatMode The repeat mode to apply.
	 * @param displayMessage If not null, the message to display as a toast.
	 */
	private void applyRepeatMode(RepeatMode repeatMode, String displayMessage)
	{
		if(audioService != null)
			audioService.setRepeatMode(repeatMode);
		
		if(playlist != null)
			playlist.setRepeatMode(repeatMode);
		
		updateRepeatIndicator(repeatMode);
		
		// Update prefs
		SharedPreferences preferences = getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		
		if(preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			
			if(editor != null)
			{
				editor.putString(REPEAT_MODE, repeatMode.name());
				editor.commit();
			}
		}

		if(displayMessage != null && displayMessage.length() > 0)
			showToast(displayMessage);
	}
	
	/**
	 * Updates the repeat indicator to mirror the specified repeat mode.
	 * 
	 * @param repeatMode The repeat mode to display.
	 */
	private void updateRepeatIndicator(RepeatMode repeatMode)
	{
		ImageView repeatIndicatorView = (ImageView)this.findViewById(R.id.indicator_repeat);
				
		if(repeatIndicatorView != null)
		{
			int id;
			
			switch(repeatMode)
			{
				case OFF:
					id = R.drawable.ic_indicator_repeat_off;
					break;
				
				case ONE_TRACK:
					id = R.drawable.ic_indicator_repeat_one;
					break;
					
				case ALL_TRACKS:
					id = R.drawable.ic_indicator_repeat_all;
					break;
					
				default:
					id = R.drawable.ic_indicator_repeat_off;
					break;
			}
			
			repeatIndicatorView.setImageDrawable(getResources().getDrawable(id));
		}
	}
	
	/**
	 * Updates the shuffle and repeat indicators from the saved modes.
	 */
	void updateIndicators()
	{
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * Updates the play and pause buttons to mirror the specified play state.
	 * 
	 * @param isPlaying Indicates whether the media player is in the playing state.
	 */
	void updatePlayPauseButtons(boolean isPlaying)
	{
		// Show the pause button only if our playlist is playing
		boolean isPlayingPlaylist = isPlaying && isServicePlayingPlaylist();
		
		if(playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		
		if(playButton != null)
		{
			// Exactly one of the play and pause buttons is visible at a time.
			if(isPlayingPlaylist)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}
		
		if(pauseButton == null)
			pauseButton = (ImageButton)findViewById(R.id.pause);
		
		if(pauseButton != null)
		{
			if(isPlayingPlaylist)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Stops the progress timer and shows the current time view.
	 */
	void stopProgressTimer()
	{
		// Does nothing until currentTimeView has been looked up, for example by
		// setCurrentTimeText.
		if(progressTimer != null && currentTimeView != null)
		{
			progressTimer.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Starts the progress timer.
	 */
	void startProgressTimer()
	{
		if(progressTimer != null)
			progressTimer.start();
	}
	
	/**
	 * Resets the seekbar and the current time text.
	 */
	void resetSeekBar()
	{
		if(seekBar == null)
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		
		if(seekBar != null)
			seekBar.setProgress(0);
		
		setCurrentTimeText("0:00");
	}
	
	/**
	 * Indicates whether the audio service is playing the current playlist.
	 * 
	 * @return True if the audio service is playing the current playlist, otherwise false.
	 */
	final boolean isServicePlayingPlaylist()
	{
		// False when either the service or the playlist is missing. Otherwise playlist.isSamePlaylist decides
		// against the service's playlist.
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Gets the total time text view and sets its contents to the specified string.
	 *  
	 * @param text The text to display in the total time view. 
	 */
    private void setTotalTimeText(String text)
    {
		if(totalTimeView == null)
			totalTimeView = (TextView)findViewById(R.id.time_total);
		
		if(totalTimeView != null)
			totalTimeView.setText(text);
    }
    
    /**
     * Gets the saved repeat mode.
     * 
     * @return The repeat mode.
     */
    final RepeatMode getRepeatMode()
    {
    	RepeatMode repeatMode = null;
    	SharedPreferences preferences = getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
    	
    	// A missing key falls back to OFF's name. valueOf never returns null, so the branch below
    	// runs only when no preferences object is returned.
    	if(preferences != null)
    		repeatMode = RepeatMode.valueOf(preferences.getString(REPEAT_MODE, RepeatMode.OFF.name()));
    	
    	if(repeatMode == null)
    	{
    		if(playlist != null)
    			repeatMode = playlist.getRepeatMode();
    		else if(audioService != null)
    			repeatMode = audioService.getRepeatMode();
    		else
    			repeatMode = RepeatMode.OFF;
    	}
    	
    	return repeatMode;
    }
    
    /**
     * Gets the saved play order.
     * 
     * @return The play order.
     */
    final PlayOrder getPlaylistMode()
    {
    	PlayOrder playlistMode = null;
    	SharedPreferences preferences = getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
    	
    	if(preferences != null)
    		playlistMode = PlayOrder.valueOf(preferences.getString(PLAYLIST_MODE, PlayOrder.SEQUENTIAL.name()));
    	
    	if(playlistMode == null)
    	{
    		if(playlist != null)
    			playlistMode = playlist.getPlayOrder();
    		else if(audioService != null)
    			playlistMode = audioService.getPlayOrder();
    		else
    			playlistMode = PlayOrder.SEQUENTIAL;
    	}
    	
    	return playlistMode;
    }
    
    /**
     * Saves the list position and the player state to
     * a SharedPreferences object.
     */
    private void savePlaybackState()
    {
        // Save current list position
    	int index = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		// top is the first visible row's pixel offset, and 0 for an empty list. For example, a 48
		// px row half scrolled out gives top = -24.
		int top = view == null ? 0 : view.getTop();
		
		// Save current state
		SharedPreferences state = getPreferences(MODE_PRIVATE);
        
        if(state != null)
        {
            SharedPreferences.Editor editor = state.edit();
        
            if(editor != null)
            {
                editor.putInt(LISTINDEX, index);
                editor.putInt(LISTTOP, top);
             
                if(playlist != null)
                {
                    // Player state and current track are written only when there is a playlist;
                    // the list position always is.
                    editor.putString(PLAYERSTATE, playlist.getPlayerState().name());
                    editor.putInt(CURRENTTRACK, playlist.getCurrentIndex());
                }
             
                editor.commit();
            }
        }
    }
    
    /**
     * Indicates whether the current device has phone service
     * (as opposed to being WiFi-only).
     * 
     * @return True if the current device has phone service,
     * otherwise false.
     */
    private boolean hasPhoneService()
    {
    	TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        boolean hasPhoneService = true;
        
    	// Defaults to true when no TelephonyManager is returned. Only PHONE_TYPE_NONE makes it
    	// false.
    	if(telephonyManager != null)
    	{
    		int telephonyType = telephonyManager.getPhoneType();
	
    		if(telephonyType == TelephonyManager.PHONE_TYPE_NONE)
    			hasPhoneService = false;
    	}

    	return hasPhoneService;
    }
    
    /**
     * Creates an intent for sharing what the user is listening to.
     * 
     * @return An intent for sharing what the user is listening to.
     */
    private Intent createShareIntent()
    {
		String shareText = "";
		
		// Prefers the service's title while hasTrack() holds. The no_track placeholder is never shared.
		if(audioService != null && audioService.hasTrack())
		{
			String titleText = audioService.getNowPlayingText();
			
			// Otherwise the local current item is used, when playlist.getCurrentIndex() isn't -1.
			if(titleText != null && titleText.length() > 0 && !titleText.equals(getString(R.string.no_track)))
				shareText = getString(R.string.listening_to, titleText);
			
			AudioItem audioItem = audioService.getCurrentItem();
			
			if(audioItem != null && audioItem.showsUri())
			{
				if(shareText.length() > 0)
					shareText += " ";
				
				shareText += audioItem.getUri();
			}
		}
		else if(playlist != null && playlist.getCurrentIndex() != -1)
			shareText = buildNowPlayingText(playlist.getCurrentItem());
		
		// Empty text falls back to listening_to with the ActionBarHelper.getAppName(this, actionBarTheme)
		// text.
		if(shareText.length() == 0)
			shareText = getString(R.string.listening_to, ActionBarHelper.getAppName(this, actionBarTheme));
		
		// Build share intent
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		
		return shareIntent;
    }
    
    /**
     * Starts the "progress wheel" in the ActionBar.
     */
    private void showRefreshProgress()
    {
        // Replace "Refresh" action with an indeterminate
        // progress icon
        if(refreshMenuItem != null)
        {
        	// Before the options menu exists, refreshMenuItem is null. The request is then kept in
        	// progressPending and replayed by onCreateOptionsMenu.
        	refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
        	progressPending = false;
        }
        else
        	progressPending = true;
    }

    /**
     * Stops the "progress wheel" in the ActionBar.
     */
    final void hideRefreshProgress()
    {
        // Replace indeterminate "progress wheel" icon
        // with a "Refresh" action
        if(refreshMenuItem != null)
        	refreshMenuItem.setActionView(null);
        
        // Also drops a pending request, so a later menu creation won't start the wheel.
        progressPending = false;
    }
    
    /**
     * Sets the contents of the currently playing track's title view
     * to the specified string.
     * 
     * @param text The text to display in the title view.
     */
    final void setTrackTitleText(String text)
    {
    	// Stored even when the view isn't found, so onSaveInstanceState still saves it.
    	this.statusText = text;
    	
		if(trackTitleView == null)
			trackTitleView = (TextView)findViewById(R.id.track_title);
		
		if(trackTitleView != null)
			trackTitleView.setText(text);
		if(shareActionProvider != null)
			shareActionProvider.setShareIntent(createShareIntent());
    }
    
    /**
     * Gets the current time text view and sets its contents to the specified string.
     * 
     * @param text The text to display in the current time view. 
     */
	final void setCurrentTimeText(String text)
	{
		if(currentTimeView == null)
			currentTimeView = (TextView)findViewById(R.id.time_current);
		
		if(currentTimeView != null)
			currentTimeView.setText(text);
	}
	
    /**
     * Asks the playlist manager to save the current playlist.
     */
    final void savePlaylist()
    {
    	Intent saveIntent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121171.PlaylistManager.action.SAVE", null, this, Audio121171_PlaylistManager.class);
		
		// Set up intent extras
		saveIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		// The playlist goes to the manager through Audio121171_PlaylistManager.a. The intent
		// carries only the file name.
		Audio121171_PlaylistManager.setPlaylist(playlist);
		startService(saveIntent);
    }
    
    /**
     * Asks the playlist manager to expand the playlist.
     */
    final void expandPlaylist()
    {
    	// The application context is used for the intent; the service is started from this
    	// activity.
    	Intent expandIntent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121171.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio121171_PlaylistManager.class);
		
    	// A fresh playlist is built here without the resource arrays, which travel by resource id
    	// in the intent.
    	Playlist playlist = new PlaylistExpander(this).setId(MANUAL_PLAYLIST).
		setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();

		if(playlist != null)
		{
			Audio121171_PlaylistManager.setPlaylist(playlist);
			
			// Set up intent extras
			expandIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID", R.array.Audio121171_track_files);
			expandIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio121171_track_titles);
			expandIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio121171_track_descriptions);
			expandIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio121171_track_types);
			expandIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			expandIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			// The wheel stops on PLAYLIST_EXPANDED or on an ERROR_EXPANDING status.
			showRefreshProgress();
		}
		else
		{
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			// When no playlist was built, the list is refreshed with the existing playlist.
			restoreListState(getListView());
		}
    }
    
    /**
     * Updates the seekbar.
     */
    final void updateSeekBar()
    {
    	// Looked up on every call, so this works after onStop clears the field.
    	seekBar = (SeekBar)this.findViewById(R.id.seekbar);
    	
    	if(seekBar != null)
    	{
    		if(audioService != null && isServicePlayingPlaylist())
    		{
    			// Service is connected
    			seekBar.setEnabled(true);
    	    	
    			if(audioService.hasTrack())
    			{
    	    		// getDuration() and getPosition() give the max and position; a -1 from either shows "0:00". The
    	    		// update is rescheduled every 1000 ms only while isPlaying() holds.
    	    		seekBar.setMax(audioService.getDuration());
    	    		
    	    		// Set the title text if it hasn't been set yet
    	    		if(trackTitleView == null)
    	    			setTrackTitleText(audioService.getNowPlayingText());
    	    		
    		    	int position = audioService.getPosition();
    		    	
    		    	// -1 means no position, so the bar and time reset to zero.
    		    	if(position != -1)
    		    	{
        		    	seekBar.setProgress(position);
        		    	setCurrentTimeText(TimeFormatter.format(position));
    		    	}
    		    	else
    		    	{
        		    	seekBar.setProgress(0);
        		    	setCurrentTimeText("0:00");
    		    	}
    				
    				int duration = audioService.getDuration();
    				
    		    	if(duration != -1)
    		    		setTotalTimeText(TimeFormatter.format(duration));
    		    	else
    		    		setTotalTimeText("0:00");
    				
    				// Schedule update only if playing
    				if(audioService.isPlaying())
    					seekBar.postDelayed(seekUpdater, 1000L);
    			}
    			else
    	    		seekBar.setProgress(0);
    			
    			// Add handlers for seekbar
    			seekBar.setOnSeekBarChangeListener(new AltSeekBarListener(this));
    			updatePlayPauseButtons(audioService.isPlaying());
    		}
    		else
    			seekBar.setEnabled(false);
    	}
    }
	
}
