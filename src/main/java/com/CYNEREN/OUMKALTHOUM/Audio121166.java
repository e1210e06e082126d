/*
 * Audio list screen that shows one bundled playlist, binds to the playback service and mirrors its
 * state. onCreate builds the playlist either directly from resource arrays or by asking the
 * playlist manager service to load or expand it, with results returning through the broadcast
 * receivers registered in onStart and removed in onStop. List taps, the control buttons, the
 * shuffle and repeat indicators and both menus become intents or calls to the playback, cache and
 * ringtone services, while the seek bar, times, title and indicators are refreshed from the bound
 * service. Shuffle and repeat choices persist in shared preferences and take precedence over the
 * playlist's own settings.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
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
import com.actionbarsherlock.widget.ShareActionProvider;
import com.actionbarsherlock.view.SubMenu;

import java.io.File;
import java.io.IOException;

public class Audio121166 extends SherlockListActivity implements View.OnClickListener
{
	private ImageView backgroundImage;
	private TextView trackTitleView;
	/**
	 * seekBar, timeCurrent and statusText are package-visible so the broadcast receivers can
	 * update them; onStop clears seekBar and trackTitleView so both are looked up again on the
	 * next use.
	 */
	SeekBar seekBar;
	private TextView timeTotal;
	TextView timeCurrent;
	String statusText;
	private ImageButton playButton;
	private ImageButton pauseButton;
	
	private MenuItem refreshMenuItem;
	/**
	 * Set when the refresh spinner was requested before the refresh menu item existed;
	 * onCreateOptionsMenu then shows it, and it is saved with instance state.
	 */
	private boolean progressShowing;
	/**
	 * Whether the refresh action stays in the options menu; it is only set true for an expandable
	 * playlist.
	 */
	private boolean needRefreshAction;
	private boolean playlistExpandable;
	/**
	 * When set, updateListAdapter starts track 0 once a service is available; onCreate resets it
	 * to false.
	 */
	boolean playFirstTrackPending;
	boolean cacheReady;

	/**
	 * Feature switches for the context menu and share action; all start enabled and decide which
	 * entries are added and which selections are acted on.
	 */
	private static boolean defaultEnabled = true;
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuVisible = true;
	// Share provider of the options menu, kept so its intent can follow track changes
	private ShareActionProvider shareActionProvider;

	/**
	 * Track info dialog state, saved in onSaveInstanceState and restored in onCreate so the dialog
	 * contents and scroll offset survive recreation.
	 */
	boolean showingTrackInfo;
	private View trackInfoView;
    private CacheRefreshTask metadataTask;
	boolean blinkVisible = false;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	
	private final Handler uiHandler = new Handler();
	
	private ServiceConnection audioServiceConnection = new PlaybackServiceConnectionAlt(this);

	/**
	 * Playlist shown in the list; it is replaced when the playlist manager loads or expands one,
	 * and handed to the playback service before playback starts.
	 */
	Playlist playlist;
	
	int trackInfoScrollY;
	/**
	 * Stays -1 until onCreate resolves the theme through ActionBarHelper.
	 */
	int themeId = -1;
	
	/**
	 * List scroll state captured on save or restore and applied once in onResume, then dropped.
	 */
	private Parcelable listState;
	
	/**
	 * Added to list positions to turn them into playlist indices for clicks and context menu
	 * actions.
	 */
	private int indexOffset;

	/**
	 * serviceBinding covers the time between bindService and the connection; onStart binds only
	 * when neither flag is set, and onStop unbinds when either is set and clears both.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;
	/**
	 * Set in onRetainNonConfigurationInstance and reset on the next pause.
	 */
	private boolean retainingConfig;
	
	/**
	 * Both are checked for null before use; when null, playback commands are skipped and cache
	 * actions fall back to starting AudioCacheService with an intent.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;

	
	PlaylistLoader playlistLoader;
	TrackInfoTask3 trackInfoTask;
	private static HomeUpHelper homeUpHelper = new HomeUpHelper();
    private int displayRotation = -1;
	
	/**
	 * Compared with a live item's URI to skip a repeated stream info request; saved and restored
	 * with instance state.
	 */
	volatile String lastHtml;
	/**
	 * Item whose info the progress dialog is fetching; cleared by showMetadata or when its asset
	 * can't be opened.
	 */
	AudioItem gettingTrackInfoItem;
	private Toast toast = null;
	
	/**
	 * Timer built around an IndicatorBlinkTask for this activity; started while playback is paused
	 * and stopped in the other states.
	 */
	ProgressTimer progressTimer = new ProgressTimer(new IndicatorBlinkTask(this));
	
	private Audio121166$AudioServiceReceiver audioServiceReceiver;
	private Audio121166$PlaylistManagerReceiver playlistReceiver;
	private Audio121166$SetRingtoneReceiver ringtoneReceiver;
	
	/**
	 * Re-read from PodcastPreferences on every onStart.
	 */
	private StreamType streamType = StreamType.STREAM;
	
	private ServiceConnection cacheConnection = new CacheServiceConnectionAlt3(this);

	Runnable progressUpdater = new ProgressUpdateRunnableAlt2(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		// The controls come from a stub; View.NO_ID leaves the inflated root with its own id
		// instead of one from the stub.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			}
			else {
				TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						trackTitle.setTextColor(Color.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException e) {
						// Keep the default color if it can't be parsed.
					}
				}
			}
		}
		
		 // Cached buttons are looked up only when missing; this activity handles clicks for play,
		 // pause, prev, next and both indicator boxes, all dispatched in onClick.
		 if (playButton == null) {
			 playButton = (ImageButton) findViewById(R.id.play);
         }
         if (playButton != null) {
        	 playButton.setOnClickListener(this);
         }
         
         if (pauseButton == null) {
        	 pauseButton = (ImageButton) findViewById(R.id.pause);
         }
         if (pauseButton != null) {
        	 pauseButton.setOnClickListener(this);
         }

         ImageButton b = (ImageButton) findViewById(R.id.prev);
         if (b != null) {
        	 b.setOnClickListener(this);
         }
         b = (ImageButton) findViewById(R.id.next);
         if (b != null) {
        	 b.setOnClickListener(this);
         }
         
         View ib = findViewById(R.id.indicator_shuffle_box);   
         if (ib != null) {
        	 ib.setOnClickListener(this);
	     }
         ib = findViewById(R.id.indicator_repeat_box);
         if (ib != null) {
        	 ib.setOnClickListener(this);
         }
         
 		if (themeId == -1) {
 			themeId = ActionBarHelper.getThemeId(this);
 		}
 		
 		ActionBar actionBar = getSupportActionBar();
 		if (actionBar != null) {
 			ActionBarHelper.setupActionBar(actionBar, false, homeUpHelper.shouldUseHomeAsUp(this, "list"));
 			ActionBarHelper.applyTheme(this, actionBar, themeId);
 		}

		ListView listView = getListView();
		registerForContextMenu(listView);
		
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
        	ImageLoader.load(backgroundImage, getResources(), R.drawable.audio121166_background_image);
        }
        
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
        	frosting.setBackgroundColor(0x7f333333);
        }

		// playlistChanged is true when a track info fetch was running at save time; together with
		// an open track info dialog it forces a load with max age 0 instead of accepting a saved
		// playlist up to 24 hours (24 × 3,600,000 ms) old.
		boolean playlistChanged = false;
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");
			gettingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			playlistChanged = gettingTrackInfoItem != null;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
          	trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressShowing = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		playFirstTrackPending = false;

		// With the manager idle, an expandable playlist is requested from its saved JSON file and
		// arrives later by broadcast; otherwise the playlist is built at once from the resource
		// arrays and shown.
		if (!Audio121166_PlaylistManager.isLoadingOrExpanding(this)) {
			
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio121166_track_types, R.array.Audio121166_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				loadPlaylist(!showingTrackInfo && !playlistChanged ? 24 * 3600000 : 0);
			}
			else {
			    playlist = new PlaylistExpander(this).setId("Audio121166/playlist_578173_608504_121166").fromResources(this
			        ,R.array.Audio121166_track_files
			        ,R.array.Audio121166_track_titles
			        ,R.array.Audio121166_track_descriptions
			        ,R.array.Audio121166_track_types
		        ).setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode())
		        .setOwner(this.getClass().getName()).build();
				updateListAdapter(listView);
			}
		}
		else {
			// The manager is already busy, so no new request is made: flags are recomputed only on
			// a fresh start, and the spinner appears if an expansion is running.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio121166_track_types, R.array.Audio121166_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio121166_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		
		// Hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		LinearLayout layout = (LinearLayout) findViewById(R.id.contentLayout);
		InterstitialAdManager.showBanner(this, layout);
		
		ScreenHelper.apply(this);

        // Get the current rotation of the display
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
	}
	
	@Override
	public void onClick(View v) {
		
		if (v != null)
		{
			int id = v.getId();
			// The service is given this playlist and refreshed before the play intent, so the
			// index in the intent refers to this playlist; without a playlist index 0 is sent.
			if (id == R.id.play) {
				if (audioService != null) {
					Intent intent;
					audioService.setPlaylist(playlist);
					audioService.refresh();
					intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Play the playlist's current item
					intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			}
			else if (id == R.id.prev) {
				// When the service plays another playlist or none, prev and next only move this
				// playlist's cursor and redraw the rows, without starting playback.
				if (isPlayingThisPlaylist())
				{
					startService(new Intent(audioService.getPrevAction(), null, this, audioService.getClass()));
				}
				else if (playlist != null)
				{
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next) {
				if (isPlayingThisPlaylist())
				{
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				}
				else if (playlist != null)
				{
					playlist.advance(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
	   		else if (id == R.id.indicator_shuffle_box) {
	   			// The shuffle box toggles between SEQUENTIAL and SHUFFLE and toasts the new mode.
	   			if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
	   				setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
	   			}
	   			else {
	   				setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
	   			}
	   		}
	   		else if (id == R.id.indicator_repeat_box) {
	   			// The repeat box cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, so two
	   			// taps from OFF reach ALL_TRACKS.
	   			RepeatMode repeatMode = getRepeatMode();
	   			switch (repeatMode) {
	   			case OFF:
		   			setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
		   			break;
	   			case ONE_TRACK:
	   				setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
	   				break;
	   			case ALL_TRACKS:
	   				setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
	   				break;
	   			default:
	   				break;
	   			}
	   		}
		}
	}

	@Override
	protected void onResume() {
		
		super.onResume();
		
		// listState is filled by onRestoreInstanceState, which runs before onResume, and is
		// applied only once.
		if (listState != null)
		{
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
        InterstitialAdManager.onActivityResumed(this);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		// The list state is also kept in the field, so a later onResume without recreation
		// restores the same scroll position.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
	
		
		if (gettingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
		}
		outState.putString("LastBad7Html", lastHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The dialog's scroll offset is saved only while the dialog is showing; otherwise onCreate
		// reads the default 0.
		if (showingTrackInfo && trackInfoView != null) {
	    	   View v = trackInfoView.findViewById(R.id.scrollview);
	   		if (v != null) {
	   			trackInfoScrollY = ((ScrollView)v).getScrollY();
	   			outState.putInt("TrackInfoScrollY", trackInfoScrollY);
	   		}    		   
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		outState.putBoolean("StartProgressWhenActionReady", progressShowing);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		InterstitialAdManager.onActivityStarted(this);

		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

		streamType = PodcastPreferences.getStreamType(this);

		// BIND_AUTO_CREATE creates the service if needed; setting serviceBinding first blocks a
		// second bind until onStop resets both flags.
		if (!serviceBound && !serviceBinding)
		{
			Intent intent;
			serviceBinding = true;
			intent = new Intent("com.CYNEREN.OUMKALTHOUM.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
			bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
		}
		
		// Each receiver is created and registered only while its field is null; onStop unregisters
		// and nulls all three, so each start registers one of each.
		if (audioServiceReceiver == null) {
	   		IntentFilter filter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED");
	   		filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED");
	   		filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED");
	   		filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED");
	   		filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR");
	   		filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio121166$AudioServiceReceiver(this); 
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio121166$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.Audio121166.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121166.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121166.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121166.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121166.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio121166$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}
		
		// Brings the seek bar, times and buttons in line with the service if it is already
		// connected.
		updateSeekBar();
	}
	
	@Override
	protected void onStop() {
		
		super.onStop();
		
		// An expandable playlist is saved unless the manager is already saving or expanding it.
		if (playlistExpandable && !Audio121166_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
			
		// Unbinding also happens for a bind that hasn't connected yet.
		if (serviceBound || serviceBinding) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		
		// setTrackTitle and updateSeekBar look these views up again after they are cleared.
		trackTitleView = null;
		seekBar = null;
		
		// Hiding the spinner also clears progressShowing, so the next menu creation doesn't show
		// it again.
		hideRefreshProgress();
		InterstitialAdManager.onActivityStopped(this);
	}

	
	@Override
	protected void onDestroy() {
		
		InterstitialAdManager.onActivityDestroyed(this);
		super.onDestroy();
		
		AudioService service = audioService; 
				
		// A running track info fetch is cancelled and its item forgotten; the service reference
		// and the background image drawables are then released.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		gettingTrackInfoItem = null;

		audioService = null;
		
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		
		// Each entry's group id picks the action and its item id is the list position without
		// indexOffset; onContextItemSelected adds indexOffset again.
		int position = info.position + indexOffset;
		if (playlist == null || !playlist.isValidIndex(position)) {
			return;
		}

		AudioItem item = playlist.getItem(position);

		// Only a non-null item gets a header title and a track info entry; the other entries
		// depend only on their switches.
		if (item != null) {
			menu.setHeaderTitle(item.getTitle());
		    menu.add(MENU_GROUP_VIEW_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
		}
		else {
		    menu.setHeaderTitle(R.string.audio_context_menu_title);
		}
	    
	    // The ringtone entry is left out on devices reporting PHONE_TYPE_NONE.
	    if (ringtoneEnabled && isPhoneTypeNonZero()) {
			menu.add(MENU_GROUP_SET_AUDIO, info.position, 0, R.string.audio_context_menu_ringtone);
	    }
	    if (notificationEnabled) {
	    	menu.add(MENU_GROUP_SET_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
	    }
	    if (alarmEnabled) {
	    	menu.add(MENU_GROUP_SET_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
	    }
	    if (shareEnabled) {
	    	menu.add(MENU_GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
	    }
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		
		int trackSelected = position + indexOffset;
		// Negative indices are ignored; any other position is played through playTrack.
		if (trackSelected >= 0) {
			playTrack(trackSelected);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	  
	    // Handle item selection
		boolean handled = false;
	    switch (item.getItemId())
	    {
		    // Refresh saves the list position first, so updateListAdapter can restore it after the
		    // expansion rebuilds the list.
		    case R.id.refresh:
		    	savePlaylistPosition();
		    	expandPlaylist();
		    	return true;
	    	case R.id.share:
	    		Intent subIntent = createShareIntent(); 
	    		startActivity(subIntent);
	    		handled = true;
	    		break;
	    	// The shuffle entries leave handled false, so the item is also offered to
	    	// ActionBarHelper and the superclass.
	    	case R.id.shuffle_mode_on:
	    		setShuffleMode(PlayOrder.SHUFFLE, null);
	    		break;
	    	case R.id.shuffle_mode_off:
	    		setShuffleMode(PlayOrder.SEQUENTIAL, null);
	    		break;
	    	case R.id.repeat_mode_off:
	    		if (playlist != null)
	    		{
	    			setRepeatMode(RepeatMode.OFF, null);
		    		handled = true;
	    		}
	    		break;
	    	case R.id.repeat_mode_single:
	    		if (playlist != null)
	    		{
	    			setRepeatMode(RepeatMode.ONE_TRACK, null);
		    		handled = true;
	    		}
	    		break;
	    	case R.id.repeat_mode_all:
	    		if (playlist != null)
	    		{
	    			setRepeatMode(RepeatMode.ALL_TRACKS, null);
		    		handled = true;
	    		}
	    		break;
	    	case R.id.stop:
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				handled = true;
	    		break;
	    	case R.id.goto_current_track:
	    		Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
    			handled = true;
	    		break;
	    }
	    
	    return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		
		if (shareMenuVisible)
		{
		    MenuItem item = menu.findItem(R.id.share);   
		    if (item != null) 
		    {
		    	// The provider is kept so setTrackTitle can refresh the share text whenever the
		    	// title changes.
		    	ShareActionProvider shareMenuProvider = (ShareActionProvider) item.getActionProvider();
		    	shareActionProvider = shareMenuProvider;
		        if (shareMenuProvider != null)
		        {
		        	shareMenuProvider.setShareHistoryFileName("share_history.xml");
			    	Intent subIntent = createShareIntent();
		        	shareMenuProvider.setShareIntent(subIntent);
		        }
		    }
		}
		else
		{
			menu.removeItem(R.id.share);
		}
		
    	inflater.inflate(R.menu.default_options_menu, menu);
		
		// The refresh item stays only for expandable playlists; a spinner requested before the
		// menu existed is shown now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressShowing) {
				showRefreshProgress();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
	    
	    return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		  // Here is where we set the item as checked.
	    MenuItem shuffleModeMenu = menu.findItem(R.id.shuffle_mode);  
	    if (shuffleModeMenu != null) {
	    	SubMenu subMenu = shuffleModeMenu.getSubMenu();
	    	if (subMenu != null) {
	    		int menuItemId;
	    		// The submenu entry matching the stored shuffle mode is checked.
	    		if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
	    			menuItemId = R.id.shuffle_mode_off;
	    		}
	    		else {
	    			menuItemId = R.id.shuffle_mode_on;
	    		}
	    		MenuItem menuItem = subMenu.findItem(menuItemId);
	    		if (menuItem != null) {
	    			menuItem.setChecked(true);
	    		}
	    	}
	    }
	    
	    MenuItem repeatModeMenu = menu.findItem(R.id.repeat_mode);  
	    if (repeatModeMenu != null) {
	    	SubMenu subMenu = repeatModeMenu.getSubMenu();
	    	if (subMenu != null) {
	    		int menuItemId;
	    		RepeatMode repeatMode = getRepeatMode(); 
	    		// Any repeat mode outside the three known ones checks the off entry.
	    		switch (repeatMode) {
	    		case OFF:
	    			menuItemId = R.id.repeat_mode_off;
	    			break;
	    		case ONE_TRACK:
	    			menuItemId = R.id.repeat_mode_single;
	    			break;
	    		case ALL_TRACKS:
	    			menuItemId = R.id.repeat_mode_all;
	    			break;
	    		default:
	    			menuItemId = R.id.repeat_mode_off;
	    			break;
	    		}
	    		MenuItem menuItem = subMenu.findItem(menuItemId);
	    		if (menuItem != null) {
	    			menuItem.setChecked(true);
	    		}
	    	}
	    }			  
		  
	    return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
    protected Dialog onCreateDialog(int id)
    {
		Dialog dialog;
		
        switch (id)
	    {
	    case DIALOG_ABOUT:
	    	dialog = DialogFactory.createAboutDialog(this);
	        break;
        case DIALOG_TRACK_INFO:
            // The track info view is inflated each time the dialog is created and kept for
            // onPrepareDialog and onSaveInstanceState; OK and cancel both remove the dialog, so
            // the next showing creates it anew.
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null); 
            dialog = new AlertDialog.Builder(this) 
            .setTitle(R.string.track_info_dialog_title) 
            .setView(trackInfoView) 
            .setPositiveButton(android.R.string.ok, 
                new DialogInterface.OnClickListener() { 
                    public void onClick(DialogInterface dialog, int whichButton) { 
                    	showingTrackInfo = false;
                    	removeDialog(DIALOG_TRACK_INFO);
                    }
            }) 
            .setOnCancelListener(new DialogInterface.OnCancelListener() { 
            	public void onCancel(DialogInterface dialog)
            	{ 
            		showingTrackInfo = false;
            		removeDialog(DIALOG_TRACK_INFO);
                } 
            })
            .create();
            break;
        case DIALOG_PROGRESS:
			ProgressDialog progress = new ProgressDialog(this);
			dialog = progress;
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			// Cancelling removes the dialog, so the next showDialog builds a new one.
			progress.setOnCancelListener(new DialogInterface.OnCancelListener() { 
				public void onCancel(DialogInterface dialog)
				{
					removeDialog(DIALOG_PROGRESS);
                } 
            });
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
        
        return dialog;
    }
	

    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
    	super.onPrepareDialog(id, dialog);
	    
	    if (id == DIALOG_TRACK_INFO) {
	    	// Each section is shown with its heading and divider only when its text is non-empty,
	    	// and the title falls back to the no-title string.
	    	if (showingTrackInfo && trackInfoView != null) {
	    	    TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
	    		if (title != null)
	    		{
	    			if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
	    				title.setText(trackInfoTitle);
	    			}
	    			else {
	    				title.setText(getString(R.string.track_has_no_title));
	    			}
	    		}
	    		
	    		View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
	    		TextView text = (TextView) trackInfoView.findViewById(R.id.artist_text);
    			if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
    				if (heading != null) heading.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
    				if (text != null) {
    					text.setText(trackInfoArtist);
	    				text.setVisibility(View.VISIBLE);
    				}
    			}
    			else {
    				if (heading != null) heading.setVisibility(View.GONE);
    				if (line != null) line.setVisibility(View.GONE);
    				if (text != null) text.setVisibility(View.GONE);
    			}
	    		
	    		heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
	    		text = (TextView) trackInfoView.findViewById(R.id.album_text);
    			if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
    				if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (text != null) {
                    	text.setText(trackInfoAlbum);
                    	text.setVisibility(View.VISIBLE);
                    }
    			}
    			else {
    				if (heading != null) heading.setVisibility(View.GONE);
    				if (line != null) line.setVisibility(View.GONE);
    				if (text != null) text.setVisibility(View.GONE);
    			}
	    		
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                text = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (text != null) {
                    	text.setText(trackInfoYear);
                    	text.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (heading != null) heading.setVisibility(View.GONE);
                    if (line != null) line.setVisibility(View.GONE);
                    if (text != null) text.setVisibility(View.GONE);
                }
	    		
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
	    		text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
    			if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
    				if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (text != null) {
                    	text.setText(trackInfoShoutcast);
                    	text.setVisibility(View.VISIBLE);
                    }
    			}
    			else {
    				if (heading != null) heading.setVisibility(View.GONE);
    				if (line != null) line.setVisibility(View.GONE);
    				if (text != null) text.setVisibility(View.GONE);
    			}
	    		
                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
	    		text = (TextView) trackInfoView.findViewById(R.id.description_text);
    			if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
    				if (heading != null) heading.setVisibility(View.VISIBLE);
                    if (line != null) line.setVisibility(View.VISIBLE);
                    if (text != null) {
                    	text.setText(trackInfoDescription);
                    	text.setVisibility(View.VISIBLE);
	    				
                    	// Posting defers the scroll until after the current layout pass.
                    	final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                    	if (scrollView != null) {
                    		scrollView.post(new Runnable() {

                    			@Override
                    			public void run() {
                    				// Restore the saved scroll position once, then forget it
                    				scrollView.scrollTo(0, trackInfoScrollY);
                    				trackInfoScrollY = 0;
                    			}
                    		});
                    	}
                    }
    			}
    			else {
    				if (heading != null) heading.setVisibility(View.GONE);
    				if (line != null) line.setVisibility(View.GONE);
    				if (text != null) text.setVisibility(View.GONE);
    			}
	    	}
	    }
	    else if (id == DIALOG_PROGRESS) {
	    	// Showing the progress dialog starts the fetch for gettingTrackInfoItem; results come
	    	// back through the listener objects, and without an item an error task is posted.
	    	AudioItem item = gettingTrackInfoItem;
	    	if (item != null) {
	    		// A live stream whose URI equals lastHtml skips the request and shows empty
	    		// metadata at once.
	    		if (item.getStreamType().isLive())
	    		{
	    			if (isDifferentFromLastHtml(item.getUri())) {
    	    			gettingTrackInfoItem = item;
    	    	    	
    					TrackLoadListener listener = new TrackLoadListener(
    							this,
    							item);
    					
    					StreamInfoTask task = new StreamInfoTask(listener);
    					trackInfoTask = task;
    					task.execute(item.getUri());
	    			}
	            	else
	    			{
    	            	showMetadata(item, StreamMetadata.empty());
	    			}
	    		}
	    		else
	    		{
	    			gettingTrackInfoItem = item;
	    	    	
		        	TrackInfoLoadListener listener = new TrackInfoLoadListener(
		        			this,
		        			item);
		        	
		        	// Asset items are opened from the APK assets, under the playlist folder when
		        	// there is one: folder "audio" and URI "t.mp3" open "audio/t.mp3".
		        	if (item.isAsset())
		        	{
		        		AssetInfoTask task = new AssetInfoTask(
		        				listener);
			        			
	        			trackInfoTask = task;
	        			
	        			try {
	        				String filename = item.getUri();
	        				String audioFolder = playlist != null ? playlist.getFolder() : null;
	        				if (audioFolder != null && !"".equals(audioFolder)) {
	        					filename = audioFolder + "/" + filename;
	        				}
	        				task.execute(getAssets().openFd(filename));
	        			}
	        			catch (IOException e1) {
	        				// If the asset can't be opened, the fetch state is cleared and a
	        				// TrackUpdateTask for the item is posted instead.
	        				e1.printStackTrace();
	        				trackInfoTask = null;
	        				gettingTrackInfoItem = null;
	        				if (uiHandler != null) {
	        					uiHandler.post(new TrackUpdateTask(this, item));
	        				}
	        			}
		        	}
		        	else
		        	{
	        			// Other non-live items are fetched from their URI by RemoteInfoTask.
	        			RemoteInfoTask task = new RemoteInfoTask(
	        					listener);
	        			trackInfoTask = task;
	        			task.execute(item.getUri());
		        	}
	    		}
	    	}
	    	else if (uiHandler != null)
			{
    	        uiHandler.post(new TrackInfoErrorTask(this));
			}
		
	    }
    }
	
	@Override
	public void onBackPressed() {
		InterstitialAdManager.onActivityBackPressed(this);
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		InterstitialAdManager.onActivityPaused(this);
    	super.onPause();
    	// The list position, player state and current track are saved on every pause, before
    	// onStop or any recreation.
    	savePlaylistPosition();
		retainingConfig = false;
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	super.onActivityResult(requestCode, resultCode, intent);
    }

	@Override
	protected void onRestart() {
		super.onRestart();
		
		if (playlistExpandable) {
			InterstitialAdManager.onActivityRestarted();
			
			// After a restart an expanded playlist is expanded again, a saved one is reloaded if
			// at most 24 hours old, and other statuses do nothing.
			PlaylistStatus plStatus = Audio121166_PlaylistManager.getStatus(this);
			if (plStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (plStatus == PlaylistStatus.SAVED) {
				loadPlaylist(24 * 3600000);
			}
		}
	}

	/**
	 * DIALOG_ABOUT, DIALOG_TRACK_INFO and DIALOG_PROGRESS are built in onCreateDialog; any other
	 * id goes to the superclass.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	static final int DIALOG_PROGRESS = 3;
	/**
	 * Context menu group ids; onContextItemSelected chooses the action by group, so they must
	 * differ from one another, while equal values among the dialog ids don't clash.
	 */
	private static final int MENU_GROUP_VIEW_TRACK_INFO = 6;
	private static final int MENU_GROUP_SET_AUDIO = 1;
	private static final int MENU_GROUP_SET_NOTIFICATION = 2;
	private static final int MENU_GROUP_SET_ALARM = 3;
	private static final int MENU_GROUP_SHARE = 4;
	private static final int MENU_GROUP_DOWNLOAD_AUDIO = 11;
	private static final int MENU_GROUP_DOWNLOAD_AUDIO_NO_AUTOPLAY = 12;
	private static final int MENU_GROUP_CANCEL_DOWNLOAD = 13;
	private static final int MENU_GROUP_PLAY_AUDIO = 14;
	private static final int MENU_GROUP_PLAY_AUDIO_WITHOUT_CACHING = 15;
	private static final int MENU_GROUP_PAUSE_AUDIO = 16;
	private static final int MENU_GROUP_STOP_AUDIO = 17;
	private static final int MENU_GROUP_CLEAR_PARTIAL_ITEM = 18;
	private static final int MENU_GROUP_DELETE_ITEM = 19;
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem)
	{
		AudioItem audioItem;
		
		// The item id carries the list position; -1 is passed to the superclass untouched.
		int position = menuItem.getItemId();
		if (position == -1) {
			return super.onContextItemSelected(menuItem);
		}
		
		position += indexOffset;
		
	    switch (menuItem.getGroupId())
	    {
	    // Ringtone, notification and alarm differ only in the RingtoneManager type passed to
	    // setAsRingtone.
	    case MENU_GROUP_SET_AUDIO:
	    	if (ringtoneEnabled) {
	    		setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
	    	}
	    	break;
	    case MENU_GROUP_SET_NOTIFICATION:
	    	if (notificationEnabled) {
	    		setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
	    	}
	    	break;
	    case MENU_GROUP_SET_ALARM:
	    	if (alarmEnabled) {
	    		setAsRingtone(position, RingtoneManager.TYPE_ALARM);
	    	}
	    	break;
	    case MENU_GROUP_SHARE:
	    	if (shareEnabled) {
	    		Intent intent = null;
	    		// Share sends the item's now-playing text, or a listening-to line with the app
	    		// name when the item yields no text.
	    		if (playlist != null) {
		    		audioItem = playlist.getItem(position);
		    		if (audioItem != null) {
						String nowPlaying = getNowPlayingText(audioItem);
				    	if (nowPlaying.length() == 0) {
				    		nowPlaying = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
				    	}
						
					    intent = new Intent(Intent.ACTION_SEND);
					    intent.setType("text/plain");
					    intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
		    		}
		    		else {
		    			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
		    		}
	    		}
	    		else {
	    			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	    		}
	    		if (intent != null) {
	    			startActivity(intent);
	    		}
	    	}
		    break;
	    case MENU_GROUP_VIEW_TRACK_INFO:
			
			if (playlist != null) {
				audioItem = playlist.getItem(position);
				if (audioItem != null) {
	           		if (audioItem.getStreamType().isLive())
	           		{
	           			gettingTrackInfoItem = audioItem;
	    	    		showDialog(DIALOG_PROGRESS);
	           		}
	           		else
	           		{
		    			gettingTrackInfoItem = audioItem;
		    	    	showDialog(DIALOG_PROGRESS);
	           		}
				}
			}
	    
	    	break;
		// Downloads apply only to cacheable, non-live items; a bound cache service is called
		// directly, else a DOWNLOAD intent with the autoplay flag starts AudioCacheService.
		case MENU_GROUP_DOWNLOAD_AUDIO:
			if (playlist != null) {
				AudioItem item = playlist.getItem(position);
	            if (item != null && item.isCacheable() && !item.getStreamType().isLive()) {			
	            	if (audioCacheService != null) {
		    			audioCacheService.startDownload(item.getUri(), false, true);
		    		}
	            	else {
		    			Intent intent = new Intent(
				    		"com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD",
					    	null,
					    	getApplicationContext(),
					    	AudioCacheService.class
					    );
					    intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", item.getUri());
					    intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", true);
					    startService(intent);
			    	}
				}
			}
			break;
		// Same as the download above, with autoplay off.
		case MENU_GROUP_DOWNLOAD_AUDIO_NO_AUTOPLAY:
			if (playlist != null) {
				AudioItem item = playlist.getItem(position);
	            if (item != null && item.isCacheable() && !item.getStreamType().isLive()) {			
	            	if (audioCacheService != null) {
		    			audioCacheService.startDownload(item.getUri(), false, false);
		    		}
	            	else {
		    			Intent intent = new Intent(
				    		"com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD",
					    	null,
					    	getApplicationContext(),
					    	AudioCacheService.class
					    );
					    intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", item.getUri());
					    intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", false);
					    startService(intent);
			    	}
				}
			}
			break;
		// Cancelling needs a bound cache service; without one nothing happens.
		case MENU_GROUP_CANCEL_DOWNLOAD:
			if (playlist != null && audioCacheService != null) {
				AudioItem item = playlist.getItem(position);
	            if (item != null) {			
	            	audioCacheService.cancelDownload(item.getUri());
		    	}
			}
			break;
		case MENU_GROUP_PLAY_AUDIO:
			playTrack(position);
			break;
		case MENU_GROUP_PLAY_AUDIO_WITHOUT_CACHING:
			playTrack(position);
			break;
		case MENU_GROUP_PAUSE_AUDIO:
			// Pause and stop act only on the current item of the playlist the service is playing,
			// and turn autoplay off before the command is sent.
			if (audioService != null && playlist != null
					&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
				audioService.refresh();
				audioService.setAutoPlay(false);
				startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
			}
			break;
		case MENU_GROUP_STOP_AUDIO:
			if (audioService != null && playlist != null
					&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
				audioService.refresh();
				audioService.setAutoPlay(false);
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			break;
		// Clearing a partial item records a cached length of 0; for the current item of the
		// playing playlist the service is also rewound to 0 first. Rows are redrawn only when
		// something changed.
		case MENU_GROUP_CLEAR_PARTIAL_ITEM:
			if (audioService != null && playlist != null) {
				boolean changed = false;
				if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
					audioService.refresh();
					audioService.setAutoPlay(false);
					audioService.seekTo(0);
					if (audioCacheService != null) {
						audioCacheService.setLength(playlist.getItemUri(position), 0);
					}
					changed = true;
				}
				else if (audioCacheService != null) {
					audioCacheService.setLength(playlist.getItemUri(position), 0);
					changed = true;
				}
				if (changed) {
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
			break;
		case MENU_GROUP_DELETE_ITEM:
			if (playlist != null) {
				AudioItem item = playlist.getItem(position);
	            if (item != null) {			
	            	if (audioCacheService != null) {
	            		audioCacheService.deleteItem(item.getUri());
	            	}
	            	else {
		    			Intent intent = new Intent(
				    		"com.CYNEREN.OUMKALTHOUM.AudioCache.action.DELETE",
					    	null,
					    	getApplicationContext(),
					    	AudioCacheService.class
					    );
					    intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", item.getUri());
					    startService(intent);
		    		}
				}
			}
			break;
	    default:
	    	return super.onContextItemSelected(menuItem);
	    }

        return true;
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

    /**
     * Asks the manager service to load the saved JSON playlist; maxAge is in milliseconds, and
     * callers pass either 24 hours or 0.
     */
    private void loadPlaylist(long maxAge) {
		Intent intent = new Intent(
				"com.CYNEREN.OUMKALTHOUM.Audio121166.PlaylistManager.action.LOAD",
				null,
				this,
				Audio121166_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", "Audio121166_playlist.json");
		intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
    }
    
    void updateListAdapter(ListView listView) {
    	
		if (listView != null)
		{
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(
						this,
						playlist,
						R.layout.audio_list_row_audio121166));
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter(); 
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// Restores the scroll position written by savePlaylistPosition.
			SharedPreferences p = getPreferences(MODE_PRIVATE);
			if (p != null) {
				int listIndex = p.getInt("listIndex", 0);
				int listTop = p.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			
			if (playFirstTrackPending && playlist != null) {
				if (audioService != null) {
					boolean isThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					// Track 0 starts when the service is stopped, or when it has a track from
					// another playlist; the flag is cleared only once audioService is set, so an
					// earlier call leaves it for a later one.
					if (audioService.isStopped() || audioService.hasTrack() && !isThisPlaylist) {
						playTrack(0);
					}
					playFirstTrackPending = false;
				}
			}
		}
    }

    void setTrackInfo(AudioItem item, StreamMetadata metadata)
    {
    	// The shared empty metadata counts as none. Otherwise a song title is added after a blank
    	// line, so item "Station" and song "Tune" give "Station", two line separators, "Tune", and
    	// the stream block lists status, listeners, peak, maximum and bitrate on separate lines.
    	if (metadata != null && metadata != StreamMetadata.empty()) {
    		String lineSeparator = System.getProperty("line.separator");
    		if (metadata.getSongTitle().length() > 0) {
    			trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
    		}
    		else {
    			trackInfoTitle = item.getTitle();
    		}
    		trackInfoShoutcast = new StringBuilder()
    				.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
    						: getString(R.string.metadata_status_offline)).append(lineSeparator)
    				.append(getString(R.string.metadata_current_listeners,
    						Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
    				.append(getString(R.string.metadata_peak_listeners,
    						Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
    				.append(getString(R.string.metadata_max_listeners,
    						Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
    				.append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
    				.toString();
    	}
    	else {
    		trackInfoTitle = item.getTitle();
    		trackInfoShoutcast = "";
    	}
    	// Artist, album and year are always cleared, so those dialog sections stay hidden for
    	// these items.
    	trackInfoArtist = "";
    	trackInfoAlbum = "";
    	trackInfoYear = "";
    	trackInfoDescription = item.getDescription();
    }
    
    void showMetadata(AudioItem item, StreamMetadata metadata)
    {
		// Clears the fetch state first, then posts the display work to the UI handler so it runs
		// after the current callback.
		trackInfoTask = null;
		gettingTrackInfoItem = null;

		if (uiHandler != null) {
			uiHandler.post(new PlayTrackRunnable8(this, item, metadata));
		}
    }
    
    private void updateShuffleIndicator(PlayOrder playlistMode) {
    	
    	ImageView iv = (ImageView)findViewById(R.id.indicator_shuffle);
    	if (iv != null) {
    		switch (playlistMode) {
	    	case SEQUENTIAL:
	    		iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
	    		break;
	    	case SHUFFLE:
	    		iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
	    		break;
	    	default:
	    		iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
	    		break;
	    	}
    	}
    }
    
    /**
     * The mode goes to this activity's playlist, the service's playlist, the indicator and the
     * stored preference; switching to SHUFFLE reshuffles this activity's playlist every time.
     */
    private void setShuffleMode(PlayOrder playlistMode, String message) {
    	if (playlist != null) {
    		playlist.setPlayOrder(playlistMode);
    		if (playlistMode == PlayOrder.SHUFFLE) {
		    	playlist.shuffle();
    		}
    	}
    	// This local shadows the field; this.playlist below is the activity's own list.
    	Playlist playlist = null;
    	if (audioService != null) {
    		playlist = audioService.getPlaylist();
    	}
    	if (playlist != null) {
    		playlist.setPlayOrder(playlistMode);
    		if (playlistMode == PlayOrder.SHUFFLE) {
            	// Only reshuffle the service's playlist when it differs from ours.
            	if (this.playlist == null || !playlist.hasSameOrder(this.playlist)) {
            		playlist.shuffle();
            	}
    		}
    	}
    	updateShuffleIndicator(playlistMode);
    	
    	// The preference file is shared with getShuffleMode, which reads this value first.
    	SharedPreferences p = this.getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
    	if (p != null) {
    		SharedPreferences.Editor editor = p.edit();
    		if (editor != null) {
    			editor.putString("PLAYLIST_MODE", playlistMode.name());
        		editor.commit();
    		}
    	}
    	
    	if (message != null && message.length() > 0) {
    		showToast(message);
    	}
    }
    
    private void updateRepeatIndicator(RepeatMode repeatMode) {
    	
    	ImageView iv = (ImageView)findViewById(R.id.indicator_repeat);
    	if (iv != null) {
    		switch (repeatMode) {
	    	case OFF:
	    		iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
	    		break;
	    	case ONE_TRACK:
	    		iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
	    		break;
	    	case ALL_TRACKS:
	    		iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
	    		break;
	    	default:
	    		iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
	    		break;
	    	}
    	}
    }
    
    /**
     * Unlike shuffle, repeat is set on the service itself rather than on its playlist.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
    	if (audioService != null) {
    		audioService.setRepeatMode(repeatMode);
    	}
    	if (playlist != null) {
    		playlist.setRepeatMode(repeatMode);
    	}
    	updateRepeatIndicator(repeatMode);
    	
    	SharedPreferences p = this.getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
    	if (p != null) {
    		SharedPreferences.Editor editor = p.edit();
    		if (editor != null) {
		    	editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
    		}
    	}
    	
    	if (message != null && message.length() > 0) {
    		showToast(message);
    	}
    }

    void updateIndicators() {
    	updateShuffleIndicator(getShuffleMode());
    	updateRepeatIndicator(getRepeatMode());
    }
    
    void updatePlayPauseButtons(boolean isPlaying) {
    	
    	// A playing service shows the pause button only when it plays this playlist; otherwise
    	// play stays visible.
    	isPlaying = isPlaying && isPlayingThisPlaylist();
    	
    	if (playButton == null) {
	        playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
        	if (isPlaying) {
        		playButton.setVisibility(View.GONE);
        	}
        	else {
        		playButton.setVisibility(View.VISIBLE);
        	}
        }
        
        if (pauseButton == null) {
    		pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
        	if (isPlaying) {
        		pauseButton.setVisibility(View.VISIBLE);
        	}
        	else {
        		pauseButton.setVisibility(View.GONE);
        	}
        }
    }

    /**
     * True only with a bound cache service, a non-empty URI and an existing file at the cache
     * path.
     */
    boolean isCached(String uri) {
    	return audioCacheService != null && uri != null && uri.length() > 0
    			&& new File(audioCacheService.getPath(uri)).exists();
    }
    
    boolean isDifferentFromLastHtml(String html) {
    	return html != null && !html.equals(lastHtml);
    }
    
    void playTrack(int position) {
    	
		if (playlist != null) {
			// The index is set on the playlist before the adapter is read at the same position, so
			// adapter and playlist positions must match.
			playlist.setCurrentIndex(position);
		}
		AudioItem item = (AudioItem)getListAdapter().getItem(position);
		if (item != null)
		{
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoPlay(false);
				Intent intent;
		    	intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
	    		intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", position);
	    		startService(intent);
	    		// Clearing the title view makes the next setTrackTitle look it up again.
	    		trackTitleView = null;
				// When not yet bound, the play intent is reused for binding; otherwise the seek
				// bar is refreshed at once.
				if (!serviceBound) {
					serviceBinding = true;
					bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
				}
				else {
					updateSeekBar();
				}
			}
		}
    }

    /**
     * Replaces the service's playlist with newPlaylist while keeping the service's place. If the
     * service holds a different list object that isn't the same playlist, nothing changes.
     * Otherwise the index comes from the service's list or, when it doesn't match the playing
     * item, is looked up in newPlaylist by item and then by URI: a service at index 3 playing the
     * item now at index 5 gives 5. An index that isn't valid in newPlaylist is not applied.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
    	if (audioService != null && newPlaylist != null) {
    		Playlist currentTheirPlaylist = audioService.getPlaylist();
    		if (currentTheirPlaylist != null) {
    			if (!currentTheirPlaylist.equals(this.playlist)) {
    				if (!currentTheirPlaylist.isSamePlaylist(newPlaylist)) {
    					return;
    				}
    				int currentIndex = currentTheirPlaylist.getCurrentIndex();
    				if (currentIndex == -1 || !AudioItem.isSameItem(currentTheirPlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
    					AudioItem currentAudioItem = audioService.getCurrentItem();
    					if (currentAudioItem != null) {
    						currentIndex = newPlaylist.indexOf(currentAudioItem);
    						if (currentIndex == -1) {
    							currentIndex = newPlaylist.indexOfUri(currentAudioItem.getUri());
    						}
    					}
    					else {
    						currentIndex = -1;
    					}
    				}
    				if (newPlaylist.isValidIndex(currentIndex)) {
    					newPlaylist.setCurrentIndex(currentIndex);
    				}
    			}
    			// The player state is copied even when the service's playlist is our own.
    			newPlaylist.setPlayerState(audioService.getState());
    		}
    		audioService.setPlaylist(newPlaylist);
    		audioService.refresh();
    	}
    }

    final boolean isPlayingThisPlaylist()
    {
    	// False whenever the service or playlist is missing; it gates broadcast handling, prev and
    	// next, and the play/pause buttons.
    	return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()); 
    }

    private void showToast(String message)
    {
    	if (message != null && message.length() > 0)
    	{
			// One Toast is reused, so a new message replaces the text of the previous one.
			if (toast == null)
			{
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null)
			{
				toast.setText(message);
				toast.show();
			}
    	}
    }

    private String getRingtoneTypeName(int ringtoneType)
    {
    	switch (ringtoneType) {
    	case RingtoneManager.TYPE_RINGTONE:
    		return getString(R.string.ringtone);
    	case RingtoneManager.TYPE_NOTIFICATION:
    		return getString(R.string.notification_sound);
    	case RingtoneManager.TYPE_ALARM:
    		return getString(R.string.alarm_sound);
    	default:
    		// Only the three RingtoneManager types used by the context menu are accepted; any
    		// other throws.
    		throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    	}
    }
    
    private void setTimeTotal(String text)
    {
    	if (timeTotal == null) {
    		timeTotal = (TextView)findViewById(R.id.time_total);
    	}
    	if (timeTotal != null)
    	{
    		timeTotal.setText(text);
    	}
    }

    final void setTimeCurrent(String text)
    {
    	if (timeCurrent == null) {
    		timeCurrent = (TextView)findViewById(R.id.time_current);
    	}
    	if (timeCurrent != null)
    	{
    		timeCurrent.setText(text);
    	}
    }

    void resetSeekBar()
    {
    	if (seekBar == null) {
    		seekBar = (SeekBar)findViewById(R.id.seekbar);
    	}
    	if (seekBar != null) {
    		seekBar.setProgress(0);
    	}
    	setTimeCurrent("0:00");
    }

    void stopProgressTimer()
    {
    	// The timer is stopped only once the current-time view has been found, and that view is
    	// made visible afterwards.
    	if (progressTimer != null && timeCurrent != null) {
    		progressTimer.stop();
    		timeCurrent.setVisibility(View.VISIBLE);
    	}
    }

    void startProgressTimer()
    {
    	if (progressTimer != null) {
    		progressTimer.start();
    	}
    }

    final void expandPlaylist() {

		Intent intent = new Intent(
				"com.CYNEREN.OUMKALTHOUM.Audio121166.PlaylistManager.action.EXPAND",
				null,
				getApplicationContext(),
				Audio121166_PlaylistManager.class
		);

		// The playlist is handed over through the manager's static holder before the service
		// starts; the resource array ids, file name and save flag go in the intent.
		Playlist p = new PlaylistExpander(this).setId("Audio121166/playlist_578173_608504_121166").setSource(PlaylistSource.AUTOMATIC)
		.setPlayOrder(getShuffleMode())
			.setRepeatMode(getRepeatMode()).setOwner(this.getClass().getName()).build();
		if (p != null) {
			Audio121166_PlaylistManager.setPlaylist(p);
    	    intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID", R.array.Audio121166_track_files);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio121166_track_titles);
		    intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio121166_track_descriptions);
		    intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio121166_track_types);
    	    intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", "Audio121166_playlist.json");
    	    intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
    	    startService(intent);
    	    showRefreshProgress();
		}
		else {
		    // When the builder returns null the user is told and the list is refreshed with the
		    // current playlist.
		    Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
		    
		    updateListAdapter(getListView());
		}
    }
    
    final void setTrackTitle(String text)
    {
    	// statusText keeps the last title even without a view, so it can be saved and compared
    	// with the no-track string.
    	statusText = text;
    	if (trackTitleView == null)
    	{
    		trackTitleView = (TextView) findViewById(R.id.track_title);
    	}
    	if (trackTitleView != null)
    	{
    		trackTitleView.setText(text);
    	}
    	// The share action follows every title change.
    	if (shareActionProvider != null)
    	{
    		shareActionProvider.setShareIntent(createShareIntent());
    	}
    }
    
    final RepeatMode getRepeatMode() {
    	
    	RepeatMode repeatMode = null;
    	// A stored REPEAT_MODE wins and defaults to OFF when absent; the playlist and service are
    	// consulted only without a preferences object. A stored string that isn't a constant name
    	// makes valueOf throw.
    	SharedPreferences p = this.getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
    	if (p != null) {
	    	repeatMode = RepeatMode.valueOf(p.getString("REPEAT_MODE", RepeatMode.OFF.name())); 
    	}
    	if (repeatMode == null) {
	    	if (playlist != null) {
	    		repeatMode = playlist.getRepeatMode();
	    	}
	    	else if (audioService != null) {
	    		repeatMode = audioService.getRepeatMode();
	    	}
	    	else {
	    		repeatMode = RepeatMode.OFF;	// "safe" value
	    	}
    	}
    	return repeatMode;
    }

    final PlayOrder getShuffleMode() {
    	
    	PlayOrder playlistMode = null;
    	// Same lookup as getRepeatMode, with PLAYLIST_MODE defaulting to SEQUENTIAL.
    	SharedPreferences p = this.getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
    	if (p != null) {
    		playlistMode = PlayOrder.valueOf(p.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
    	}
    	if (playlistMode == null) {
	    	if (playlist != null) {
	    		playlistMode = playlist.getPlayOrder();
	    	}
	    	else if (audioService != null) {
	    		playlistMode = audioService.getPlayOrder();
	    	}
	    	else {
	    		playlistMode = PlayOrder.SEQUENTIAL;	// "safe" value
	    	}
    	}
    	return playlistMode;
    }
    
    private void savePlaylistPosition() {
		
		// Saves the first visible row and its top offset: row 5 scrolled 20 pixels above the list
		// top is stored as listIndex 5 and listTop -20, which updateListAdapter restores with
		// setSelectionFromTop.
		int listIndex = getListView().getFirstVisiblePosition();
		View firstVisibleItem = getListView().getChildAt(0);
		int listTop = firstVisibleItem == null ? 0 : firstVisibleItem.getTop();
		SharedPreferences p = getPreferences(MODE_PRIVATE);
		if (p != null) {
			SharedPreferences.Editor editor = p.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				
				// The player state and current index are stored only when a playlist exists.
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name()); 
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
    }

    final void savePlaylist() {

		Intent intent = new Intent(
				"com.CYNEREN.OUMKALTHOUM.Audio121166.PlaylistManager.action.SAVE",
				null,
				this,
				Audio121166_PlaylistManager.class
		);
		intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", "Audio121166_playlist.json");
		// The static holder is filled before the SAVE intent starts the manager.
		Audio121166_PlaylistManager.setPlaylist(playlist);
		startService(intent);
    }

	/**
	 * Builds "title (composer, conductor, orchestra)" with only the present parts. Title "T",
	 * composer "C" and orchestra "O" give "T (C, O)". A public URI is appended after a space, and
	 * without a title the file name or URI is used. The result is wrapped in the listening_to
	 * string, or is "" when there is nothing to wrap.
	 */
	private String getNowPlayingText(AudioItem audioItem) {
			
		String playingText = "";
		if (audioItem != null) {
			playingText = audioItem.getTitle();
			if (playingText != null && playingText.length() > 0) {
				String composer = audioItem.getArtist();
				String conductor = audioItem.getAlbum();
				String orchestra = audioItem.getYear();
				
				boolean hasComposer = composer != null && composer.length() > 0;
				boolean hasConductor = conductor != null && conductor.length() > 0;
				boolean hasOrchestra = orchestra != null && orchestra.length() > 0;
				
				if (hasComposer || hasConductor || hasOrchestra) {
					playingText = playingText + " (";
					if (hasComposer) {
						playingText = playingText + composer;
						if (hasConductor) {
							playingText = playingText + ", " + conductor;
						}
						if (hasOrchestra) {
							playingText = playingText + ", " + orchestra;
						}
					}
					else if (hasConductor) {
						playingText = playingText + conductor;
						if (hasOrchestra) {
							playingText = playingText + ", " + orchestra;
						}
					}
					else if (hasOrchestra) {
						playingText = playingText + orchestra;
					}
					playingText = playingText + ")";
				}
				if (audioItem.showsUri()) {
					if (playingText.length() > 0) {
						playingText = playingText + " ";
					}
					playingText = playingText + audioItem.getUri();
				}
			}
			else {
				String itemTitle = audioItem.getUri();
				if (itemTitle != null && itemTitle.length() > 0) {
					playingText = audioItem.getUri();
				}
				else
				{
					playingText = "";
				}
			}
		}
		return (playingText.length() > 0) ? getString(R.string.listening_to, playingText) : "";
	}
   
	private void setAsRingtone(int position, int ringtoneType) {
   		// Requires mounted external storage and a valid index; live streams are refused, and so is
   		// the ringtone type on devices without a phone radio. Otherwise SetRingtoneService gets
   		// the item, the playlist folder and the type.
   		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
    		if (playlist != null) {
	    		AudioItem audioItem = null;
	    		if (playlist.isValidIndex(position)){
	       			audioItem = playlist.getItem(position);
	       		}
	        	if (audioItem != null) {
	        		if (audioItem.getStreamType().isLive()) {
	    	    		Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
	        		}
	        		else if (!isPhoneTypeNonZero() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
	        			Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
	        		}
	        		else {
	
					    Intent intent = new Intent(this, SetRingtoneService.class);
					    intent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_ITEM", audioItem);
					    intent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
					    intent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
					    startService(intent);
	        		}
	        	}
	        	else {
	        		Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
	            }
    		}
    		else {
    			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    		}   		
    	}
    	else {
    		Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();	
    	}
	}

    private boolean isPhoneTypeNonZero() {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // A missing TelephonyManager counts as having a phone.
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }
    
	private Intent createShareIntent() {
		// Share text for the currently playing or selected track
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

		String nowPlaying = "";
    	// Prefers the service's now-playing text, skipping the no-track placeholder and adding the
    	// URI for items that show it; without a service track it uses the playlist's current item,
    	// then a listening-to line with the app name.
    	if (audioService != null && audioService.hasTrack()) {
    		String audioTitle = audioService.getNowPlayingText();
    		if (audioTitle != null && audioTitle.length() > 0 && !audioTitle.equals(getString(R.string.no_track)))
    		{
    	    	nowPlaying = getString(R.string.listening_to, audioTitle);
    		}
    		AudioItem audioItem = audioService.getCurrentItem();
    		if (audioItem != null && audioItem.showsUri())
    		{
    			if (nowPlaying.length() > 0) nowPlaying = nowPlaying + " ";
    			nowPlaying = nowPlaying + audioItem.getUri();
    		}
    	}
    	else if (playlist != null && playlist.getCurrentIndex() != -1)
    	{
    		nowPlaying = getNowPlayingText(playlist.getCurrentItem());
    	}
    	
    	if (nowPlaying.length() == 0) {
    		nowPlaying = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
    	}
        intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
        return intent;
	}

	private void showRefreshProgress() {
        // Without the menu item the request is remembered in progressShowing and replayed by
        // onCreateOptionsMenu.
        if (refreshMenuItem != null) {
        	refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
        	progressShowing = false;
        }
        else {
        	progressShowing = true;
        }
	}

	final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
        	refreshMenuItem.setActionView(null);
        }

        progressShowing = false;
	}
	
   	final void updateSeekBar() {
		
		// Looked up on every call, since onStop clears the field.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		
		if (seekBar != null) {
			// The bar is enabled only while the service plays this playlist.
			if (audioService != null && isPlayingThisPlaylist()) {
				seekBar.setEnabled(true);
				
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					// A position or duration of -1 is shown as 0:00.
					if (position != -1) {
						seekBar.setProgress(position);
						setTimeCurrent(TimeFormatter.format(position));
					}
					else {
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTimeTotal(TimeFormatter.format(duration));
					}
					else {
						setTimeTotal("0:00");
					}
					
					// While playing, progressUpdater is posted to run once, one second later.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
		    	}
		    	else {
					seekBar.setProgress(0);
		    	}
				// A new change listener is attached on every call.
				seekBar.setOnSeekBarChangeListener(new SeekBarProgressListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else {
				seekBar.setEnabled(false);
			}
		}
	}

}
