package com.CYNEREN.OUMKALTHOUM;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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
 * Audio player activity.
 */
public class Audio121178 extends SherlockListActivity implements View.OnClickListener {
	/** The background image. */
	private static final int BACKGROUND_IMAGE_ID = R.drawable.audio121178_background_image;

	/** The file containing the playlist for this activity. */
	private static final String PLAYLIST_FILE_NAME = "Audio121178_playlist.json";

	private static boolean sFirstRun = true;

	/** Helper for obtaining theme resource IDs. */
	private static HomeUpHelper themeHelper = new HomeUpHelper();

	/** Dialog ID for track info. */
	private static final int DIALOG_TRACK_INFO = 2;

	/** Dialog ID for track info progress indicator. */
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	/** Interval for updating position during playback. */
	private static final int PROGRESS_INTERVAL = 1000;

	/** The preferences file holding the play order and repeat modes. */
	private static final String PREFERENCES_FILE = "com.CYNEREN.OUMKALTHOUM.AudioActivity";

	/** UI element displaying the track title. */
	private TextView trackTitleView;

	/** UI element for the play button. */
	private ImageButton playButton;

	/** UI element for the pause button. */
	private ImageButton pauseButton;

	/** Background image for the activity. */
	private ImageView backgroundImage;

	/** Refresh action bar item. */
	private MenuItem refreshMenuItem;

	/** UI element for the seek bar. */
	SeekBar seekBar;

	/** UI element displaying total time of the current track. */
	private TextView timeTotalView;

	/** UI element displaying position in the current track. */
	TextView timeCurrentView;

	/** Last status text sent from the service. */
	String statusText;
	
	/** The current theme ID. */
	int themeId = -1;

	/** The stream type preference. */
	private StreamType streamType = StreamType.STREAM;

	/** UI elements for the dialog displaying track info. */
	private View trackInfoView;
	/**
	 * Restored in onCreate and saved in onSaveInstanceState, so the open track info dialog
	 * survives recreation.
	 */
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoShoutcast,
		trackInfoDescription, trackInfoYear;
	/**
	 * Saved only while the dialog is visible.
	 */
	int trackInfoScrollY;
	boolean blinkVisible;

	/** Toast instance used by showToast(). */
	private Toast toast = null;

	/** Service connection used for playback. */
	private ServiceConnection serviceConnection = new PlayerConnectionV2(this);

	/** Service connection used for the cache service. */
	private ServiceConnection cacheServiceConnection = new CacheConnectionV2(this);
	
	/** Receiver for messages from the audio service. */
	private AudioServiceReceiver audioServiceReceiver;

	/** Current audio service. */
	AudioService audioService;
	
	/** Current cache service. */
	AudioCacheService cacheService;
	
	/** Flag indicating that the service is bound to the activity. */
	boolean serviceBound = false;
	
	/** Flag indicating that binding the service is pending. */
	private boolean serviceBindPending = false;

	boolean cacheServiceBound = false;
	
	/** Flag indicating that the track info dialog is being shown. */
	boolean showingTrackInfo;
	
	/** Flags indicating that ringtone functionality is enabled. */
	private boolean ringtoneEnabled = true;
	/**
	 * Each flag gates both adding its context menu entry and handling it.
	 */
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	
	/** Flag indicating that sharing functionality is enabled. */
	private boolean shareEnabled = true;
	
	/** Flag indicating that the share menu is enabled. */
	private boolean shareMenuEnabled = true;
	
	/** Share provider of the options menu, kept so its intent can follow track changes. */
	private ShareActionProvider shareActionProvider;

	/** Receiver for messages from the playlist manager. */
	private PlaylistManagerReceiver playlistReceiver;

	/** Receiver for messages from the ringtone service. */
	private SetRingtoneReceiver ringtoneReceiver;

	/** Current playlist. */
	Playlist playlist;

	/** Offset added to list positions to get track indexes. */
	private int listOffset;
	
	/** Flag indicating that playback should start once the list is bound. */
	boolean pendingReload;

	/** Flag indicating that the activity instance is being retained. */
	private boolean retainingInstance;
	
	/** Saved list view state. */
	private Parcelable listState;

	/** Handler for posting work to the UI thread. */
	private final Handler uiHandler = new Handler();

	/** Background task cancelled when the activity stops. */
	private CacheSyncTask4 metadataTask;

	/** Flag indicating that the playlist can be expanded. */
	private boolean playlistExpandable;

	/** Flag indicating that the refresh options menu item should be shown. */
	private boolean needRefreshAction;
	
	/** Flag indicating that the refresh progress should be shown once the action is ready. */
	private boolean progressVisible;

	/** Last stream URI checked for track info. */
	volatile String lastBad7Html;
	
	/** Playlist loader. */
	PlaylistLoader trackInfoLoader;
	
	/** Used to fetch track info. */
	TrackInfoTask3 trackInfoTask;
	
	/** Timer used to animate the current time view. */
	ProgressTimer progressAnimator = new ProgressTimer(new BlinkRunnableV2(this));
	
	/** Audio item to use when fetching track info. */
	AudioItem trackInfoItem;
	
	/** Runnable used to update the play position UI element. */
	Runnable progressUpdater = new ProgressRunnableV2(this);

	/** Rotation of the display when the activity was created. */
	private int displayRotation = -1;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		//
		// Set up the player controls from the view stub.
		//
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// With NO_ID, the inflated controls keep the ID declared in their own layout.
			stub.setInflatedId(ViewStub.NO_ID);
			View controls = stub.inflate();
			// If inflation yields no view, the stub is hidden. The button lookups below then find
			// nothing and are skipped.
			if (controls == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView) controls.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						// If the colour cannot be parsed, the layout's own text colour is kept.
						trackTitle.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// unable to parse the color, just use the default
					}

				}
			}
		}

		// The field is still null on the first creation. The same lazy lookup is repeated in
		// updatePlayPauseButtons.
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

		ImageButton imageButton = (ImageButton) findViewById(R.id.prev);
		if (imageButton != null) {
			imageButton.setOnClickListener(this);
		}
		imageButton = (ImageButton) findViewById(R.id.next);
		if (imageButton != null) {
			imageButton.setOnClickListener(this);
		}

		View view = findViewById(R.id.indicator_shuffle_box);
		if (view != null) {
			view.setOnClickListener(this);
		}
		view = findViewById(R.id.indicator_repeat_box);
		if (view != null) {
			view.setOnClickListener(this);
		}

		//
		// Configure the action bar
		//
		if (themeId == -1) {
			// -1 means the theme ID has not been resolved yet.
			themeId = ActionBarHelper.getThemeId((Context) this);
		}
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ActionBarHelper.setupActionBar(ab, false, themeHelper.shouldUseHomeAsUp(this, "list"));

			ActionBarHelper.applyTheme(this, ab, themeId);
		}

		ListView listView = this.getListView();
		this.registerForContextMenu(listView);
		
		//
		// Get the background image view and set the image.
		//
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), BACKGROUND_IMAGE_ID);
		}
				
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			// Semi-transparent grey.
			frosting.setBackgroundColor(0x7F333333);
		}

		boolean gettingTrackInfo;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBad7Html = savedInstanceState.getString("LastBad7Html");

			//
			// Restore the audio item whose track info was being fetched
			//               asynchronously.
			//
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// True when an item was being fetched or the dialog was open. In either case the saved
			// playlist is requested with maximum age 0 below.
			gettingTrackInfo = trackInfoItem != null || showingTrackInfo;
			
			//
			// Restore track information and scroll position.
			//
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			// The key is written only while the dialog was visible, so 0 applies otherwise.
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			//
			// Restore status.
			//
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressVisible = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
			gettingTrackInfo = false;
		}
		
		//
		// Load the playlist.
		//
		pendingReload = false;
		if (!Audio121178_PlaylistManager.isLoadingOrExpanding(this)) {
			//
			// Locally cached playlist file does not exist.
			//
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio121178_track_types,
					R.array.Audio121178_track_files);
			
			if (playlistExpandable) {
				//
				// The "refresh" option should appear at this point.
				//
				needRefreshAction = true;

				//
				// Load the saved playlist unless it is older than the maximum age.
				//
				long maxAge = 60 * 60 * 24 * 1000; // one day in milliseconds
				if (showingTrackInfo || gettingTrackInfo) {
					//
					// Track info is being shown or fetched, so load immediately.
					//
					maxAge = 0;
				}
				// Loading is asynchronous. playlist stays null and no adapter is set until
				// PlaylistManagerReceiver handles PLAYLIST_LOADED or PLAYLIST_EXPANDED.
				loadPlaylist(maxAge);
			} else {
				//
				// Build the playlist from the embedded resources.
				//
				playlist = new PlaylistExpander(this)
						.setId("Audio121178/playlist_578173_608504_121178")
						.fromResources(this, R.array.Audio121178_track_files,
								R.array.Audio121178_track_titles,
								R.array.Audio121178_track_descriptions,
								R.array.Audio121178_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlayOrder(getShuffleMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName())
						.build();
				
				bindListAdapter(listView);
			}
		} else {
			//
			// We have a locally-cached playlist.
			//
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio121178_track_types, 
						R.array.Audio121178_track_files);
				needRefreshAction = playlistExpandable;
			}

			// At this point the options menu has not been created and refreshMenuItem is null, so
			// this only sets progressVisible. onCreateOptionsMenu then shows the indicator.
			if (Audio121178_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		
		// Volume keys adjust the music stream while this activity is in front, even when nothing
		// is playing.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		InterstitialAdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));
		
		ScreenHelper.apply(this);
		
		//
		// Get the current rotation of the display.
		//
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Sets the playlist and updates the list view.
	 */
	void bindListAdapter(ListView listView) {
		if (listView != null) {
			//
			// Set the playlist and attach the list adapter.
			//
			if (this.getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio121178);
				this.setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) this.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			//
			// Restore the playlist position.
			//
			SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				ListView lv = this.getListView();
				// listTop is the first visible row's pixel offset and may be negative, e.g. -40
				// when that row is scrolled 40 px out of view.
				lv.setSelectionFromTop(listIndex, listTop);
			}
			
			//
			// Start playing the first track if a reload is pending.
			//
			if (pendingReload && playlist != null && audioService != null) {
				boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist()); 

				if (audioService.isPreparing() ||
					(audioService.isPaused() && !isCurrentPlaylist)) {
					playTrack(0);
				}
				
				//
				// Clear the 'pending reload' flag.
				//
				pendingReload = false;
			}
		}
	}

	/**
	 * Fills in the track info fields from the given item and stream metadata.
	 */
	void setTrackInfo(AudioItem audioItem, StreamMetadata streamMetadata) {
		// Compared by reference with the instance StreamMetadata.empty() returns; that instance gets
		// the same output as null. getSongTitle() must not return null, since its length is read without a
		// check.
		if (streamMetadata != null && streamMetadata != StreamMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (streamMetadata.getSongTitle().length() > 0) {
				// Example: item title "T" and metadata text "M" give "T", two line separators,
				// then "M".
				trackInfoTitle = audioItem.getTitle() + lineSeparator + lineSeparator + streamMetadata.getSongTitle();
			} else {
				trackInfoTitle = audioItem.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(streamMetadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							streamMetadata.getCurrentListeners(), streamMetadata.getUniqueListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners, streamMetadata.getPeakListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners, streamMetadata.getMaxListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, streamMetadata.getBitrate()))
					.toString();
		} else {
			trackInfoTitle = audioItem.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always blanked, so onPrepareDialog hides those three sections
		// for every item shown this way.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = audioItem.getDescription();
	}

	/**
	 * Posts the track info to the UI thread so it can be displayed.
	 */
	void postTrackInfo(AudioItem audioItem, StreamMetadata streamMetadata) {
		// Clearing both fields first means onSaveInstanceState no longer stores the item as
		// in-flight and onDestroy has no task to cancel. The result then reaches the UI through
		// the posted runnable.
		trackInfoTask = null;
		trackInfoItem = null;

		if (uiHandler != null) {
			uiHandler.post(new DeferredPlayRunnable(this, audioItem, streamMetadata));
		}
	}

	/**
	 * Updates the shuffle mode indicator.
	 */
	void updateShuffleIndicator(PlayOrder order) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			switch (order) {
			case SEQUENTIAL:
				indicator.setImageDrawable(getResources()
						.getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				indicator.setImageDrawable(getResources()
						.getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				indicator.setImageDrawable(getResources()
						.getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Sets the shuffle (play order) mode.
	 * 
	 * @param order
	 *            the new order of play.
	 * @param toastString
	 *            the string used to display a toast; null is OK if no toast is
	 *            required.
	 */
	private void setShuffleMode(PlayOrder order, String toastString) {
		if (playlist != null) {
			playlist.setPlayOrder(order);
			if (order == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		
		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(order);
			// The service playlist always receives the order. It is reshuffled only when there is
			// no activity playlist or when servicePlaylist.hasSameOrder(playlist) is false.
			if (order == PlayOrder.SHUFFLE
					&& (playlist != null ? !servicePlaylist
							.hasSameOrder(playlist) : true)) {
				servicePlaylist.shuffle();
			}
		}

		updateShuffleIndicator(order);

		SharedPreferences prefs = this.getSharedPreferences(
				PREFERENCES_FILE, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// Stored as the enum constant name and read back with valueOf in getShuffleMode.
				// Renaming a PlayOrder constant makes previously stored values throw there.
				editor.putString("PLAYLIST_MODE", order.name());
				editor.commit();
			}
		}
		
		if (toastString != null && toastString.length() > 0) {
			showToast(toastString);
		}
	}

	/**
	 * Updates the repeat mode indicator.
	 */
	void updateRepeatIndicator(RepeatMode mode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (mode) {
			case OFF:
				indicator.setImageDrawable(getResources()
						.getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				indicator.setImageDrawable(getResources()
						.getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				indicator.setImageDrawable(getResources()
						.getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				indicator.setImageDrawable(getResources()
						.getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Sets the repeat mode.
	 * 
	 * @param mode
	 *            the new repeat mode.
	 * @param toastString
	 *            the string used to display a toast; null is OK if no toast is
	 *            required.
	 */
	private void setRepeatMode(RepeatMode mode, String toastString) {
		//
		// Set the repeat mode in the audio service and the playlist.
		//
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		updateRepeatIndicator(mode);
		
		SharedPreferences prefs = this.getSharedPreferences(
				PREFERENCES_FILE, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// Read back with RepeatMode.valueOf in getRepeatMode, so RepeatMode constant names
				// are part of the stored format.
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		
		if (toastString != null && toastString.length() > 0) {
			showToast(toastString);
		}
	}

	/**
	 * Updates the play/pause buttons.
	 * 
	 * @param playing
	 *            true if playing, false if paused.
	 */
	void updatePlayPauseButtons(boolean playing) {
		// Pause is shown only while playing this activity's playlist. Playback of another playlist
		// still shows play. Exactly one of the two buttons is visible.
		boolean isPlayingPlaylist = playing && isPlayingPlaylist();
		
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlayingPlaylist) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlayingPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Checks whether the given stream URI differs from the last one checked.
	 */
	boolean hasDifferentHtml(String streamUrl) {
		// A null URL returns false and is handled as "unchanged".
		return streamUrl != null && !streamUrl.equals(lastBad7Html);
	}

	/**
	 * Checks whether the given URI has a cached file.
	 */
	boolean isCached(String uri) {
		// Null or empty URIs, or no bound cache service, return false without touching the file
		// system.
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getPath(uri)).exists();
	}

	/**
	 * Handles clicks on the player controls.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();

			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();

					Intent intent = new Intent(audioService.getPlayAction(), null, this,
							audioService.getClass());
					// Falls back to index 0 when there is no playlist.
					int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService
							.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService
							.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// isPlayingPlaylist returning true implies audioService is non-null. Otherwise
				// prev and next only move the selection in the local playlist and redraw the rows,
				// without starting playback.
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPrevAction(), null, this,
							audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService
							.getNextAction(), null, this, audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.advance(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Any order other than SEQUENTIAL counts as shuffled and switches back to
				// SEQUENTIAL.
				if (this.getShuffleMode() == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode mode = this.getRepeatMode();
				// Cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF.
				switch (mode) {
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

	/**
	 * Sets a ringtone.
	 * 
	 * @param position the position of the track in the list.
	 * @param type the type of ringtone
	 */
	private void setRingtone(int position, int type) {
		String state = Environment.getExternalStorageState();
		// Setting any sound type requires mounted external storage. Otherwise a toast names the
		// requested type.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				// The item is fetched only when playlist.isValidIndex(position) holds. Otherwise it is
				// treated as missing.
				AudioItem item = playlist.isValidIndex(position) ? playlist
						.getItem(position) : null;
				if (item != null) {
					// Items for which getStreamType().isLive() holds are refused with the live-stream message.
					if (item.getStreamType().isLive()) {
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)), 
								Toast.LENGTH_LONG).show();
					} else if (!isPhone() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(
								this,
								R.string.unable_to_set_ringtone_on_wifi, 
								Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this,
								SetRingtoneService.class);
						intent.putExtra(
								"com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_ITEM",
								item);
						intent.putExtra(
								"com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						intent.putExtra(
								"com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_TYPE",
								type);
						startService(intent);
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();

				}
			} else {
				Toast.makeText(this,
						R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
				this,
				getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)), 
				Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean retVal;
		// The item ID carries the raw list position given to menu.add in onCreateContextMenu.
		// listOffset is added once here to get the track index.
		int position = item.getItemId(); 
		if (position != -1) {
			position += listOffset;
			// Group IDs are the first argument of menu.add. 1, 2, 3, 4 and 6 match the groups
			// added in onCreateContextMenu.
			switch (item.getGroupId()) {
			case 1:
				//
				// Set ringtone.
				//
				if (ringtoneEnabled) {
					// The enabled flags are checked again here as well as when building the menu.
					setRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case 2:
				//
				// Set notification sound.
				//
				if (notificationEnabled) {
					setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case 3:
				//
				// Set alarm sound.
				//
				if (alarmEnabled) {
					setRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				break;

			case 4:
				//
				// Share.
				//
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							String trackString = buildTrackLabel(audioItem);
							if (trackString.length() == 0) {
								trackString = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
							}

							//
							// Create a share intent.
							//
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, trackString);
						} else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}

					//
					// Start the activity.
					//
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;

			case 6:
				//
				// Show track info.
				//
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null ) {
						audioItem.getStreamType().isLive();

						trackInfoItem = audioItem;
						// trackInfoItem must be set before showDialog, because onPrepareDialog
						// reads it to start the fetch. Without it, only the error toast is posted.
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
			
			case 11:
				//
				// Download and play.
				//
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null
							&& audioItem.isCacheable() && !audioItem.getStreamType().isLive()) {
						if (cacheService != null) {
							// The third argument differs between this case and case 12 in the same
							// way the AUTOPLAY extra does: true here, false there.
							cacheService.startDownload(audioItem.getUri(), false, true);
						} else {
							// Without a bound cache service, the same request is sent as a start
							// command using the application context, so it does not depend on this
							// activity.
							Intent intent = new Intent(
									"com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			
			case 12:
				//
				// Download without playing.
				//
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null
							&& audioItem.isCacheable() && !audioItem.getStreamType().isLive()) {
						if (cacheService != null) {
							cacheService.startDownload(audioItem.getUri(), false, false);
						} else {
							Intent intent = new Intent(
									"com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;

			case 13:
				if (playlist != null && cacheService != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						cacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
				
			case 14:
				//
				// Play this item.
				//
				playTrack(position);
				break;

			case 15:
				//
				// Play this item.
				//
				playTrack(position);
				break;

			case 16:
				//
				// Pause this item if it is the current one.
				//
				if (audioService != null && playlist != null &&
						playlist.isSamePlaylist(audioService.getPlaylist()) && 
						playlist.isCurrentIndex(position)) {
					audioService.refresh();
					audioService.setAutoPlay(false);
					startService(new Intent(audioService
							.getPauseAction(), null, this, audioService.getClass()));
				}
				break;

			case 17:
				//
				// Stop this item if it is the current one.
				//
				if (audioService != null && playlist != null &&
						playlist.isSamePlaylist(audioService.getPlaylist()) && 
						playlist.isCurrentIndex(position)) {
					audioService.refresh();
					audioService.setAutoPlay(false);
					startService(new Intent(audioService
							.getStopAction(), null, this, audioService.getClass()));
				}
				break;

			case 18:
				//
				// Remove this item from the cache, stopping it first if it is current.
				//
				if (audioService != null && playlist != null) {
					// In the current-track branch, removed is true even without a cache service.
					// In the other branch it is true only when the cache call was made. The list
					// refreshes only when removed is true.
					boolean removed = false;
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && 
							playlist.isCurrentIndex(position)) {
						//
						// Stop the audio service.
						//
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);

						//
						// Remove from cache
						//
						if (cacheService != null) {
							cacheService.setLength(playlist.getItemUri(position), 0);
						}
						removed = true;
					} else {
						//
						// Remove from cache.
						//
						if (cacheService != null) {
							cacheService.setLength(playlist.getItemUri(position), 0);
							removed = true;
						}
					}
					
					//
					// Refresh the view.
					//
					if (removed) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
				
			case 19:
				//
				// Delete.
				//
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						if (cacheService != null) {
							cacheService.deleteItem(audioItem.getUri());
						} else {
							//
							// Start the cache service to delete the file.
							//
							Intent intent = new Intent(
									"com.CYNEREN.OUMKALTHOUM.AudioCache.action.DELETE", null,
									getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;
				
			default:
				// Unhandled groups return the superclass result directly instead of the true set
				// below.
				return super.onContextItemSelected(item);
			}
			retVal = true;
		} else {
			retVal = super.onContextItemSelected(item);
		}
		return retVal;
	}

	@Override
	public void onBackPressed() {
		InterstitialAdManager.onActivityBackPressed(this);
		super.onBackPressed();
	}
	
	/**
	 * Creates the context menu.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// The cast holds because only the ListView is registered for context menus
		// (registerForContextMenu in onCreate), which supplies AdapterContextMenuInfo.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The playlist is looked up by track index, but each menu.add below passes the raw
		// info.position. onContextItemSelected adds listOffset itself, so adding it here too would
		// apply it twice.
		int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());

				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry needs telephony. Notification and alarm entries do not.
			if (ringtoneEnabled && isPhone()) {
				menu.add(1, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 0:
			dialog = DialogFactory.createAboutDialog(this);
			break;

		case DIALOG_TRACK_INFO:
			// onCreateDialog runs once per ID per activity instance. The view is kept so
			// onPrepareDialog and onSaveInstanceState can reach it on later shows.
			trackInfoView = LayoutInflater.from(this).inflate(
					R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new DismissClickListener3(this))
					.setOnCancelListener(new ProgressCancelListener2(this))
					.create();
			break;

		case DIALOG_GETTING_TRACK_INFO:
			ProgressDialog dlg = new ProgressDialog(this);
			dialog = dlg;
			//
			// Create a progress dialog to show while getting the track
			//         information.
			dlg.setMessage(getString(R.string.getting_track_info));
			dlg.setIndeterminate(true);
			dlg.setOnCancelListener(new CancelTaskListener4(this));
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();

		//
		// Add the share action provider menu button, and the items
		//         specific to this activity.
		//
		menuInflater.inflate(R.menu.audio_list_options_menu, menu);
		
		if (shareMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				//
				// Configure the share action provider.
				//
				ShareActionProvider provider = (ShareActionProvider) item
						.getActionProvider();
				shareActionProvider = provider;
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					// setTrackTitle renews this intent when the track changes. The R.id.share case
					// in onOptionsItemSelected builds a fresh one.
					Intent shareIntent = buildShareIntent();
					provider.setShareIntent(shareIntent);
				}
			}
		} else {
			//
			// Remove the share item.
			//
			menu.removeItem(R.id.share);
		}

		//
		// Add the default menu items.
		//
		menuInflater.inflate(R.menu.default_options_menu, menu);

		if (needRefreshAction) {
			// refreshMenuItem is captured here, and a progress request recorded earlier through
			// progressVisible is applied now.
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressVisible) {
				showRefreshProgress();
			}
		} else {
			//
			// No refresh is needed, so remove the 'refresh' menu option.
			//
			refreshMenuItem = null;
			// With refreshMenuItem null, showRefreshProgress only records the request and
			// hideRefreshProgress only clears it.
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		InterstitialAdManager.onActivityDestroyed(this);
		super.onDestroy();
	    
	    if (trackInfoTask != null) {
	    	trackInfoTask.cancel(true);
	    	trackInfoTask = null;
	    }
	    
	    trackInfoItem = null;
	    
	    audioService = null;

		if (backgroundImage != null) {
			// Drops the drawables so the destroyed view does not keep the background bitmap.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int trackIndex = position + listOffset;
		// Negative indexes can arise from listOffset and are ignored.
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Starts playing a track.
	 * 
	 * @param trackIndex the index of the track to play.
	 */
	private void playTrack(int trackIndex) {
		//
		// Update the playlist to indicate the current track.
		//
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}

		//
		// Start playing.
		//
		AudioItem audioItem = (AudioItem) this.getListAdapter().getItem(trackIndex);
		if (audioItem != null && audioService != null) {
			//
			// Set the playlist in the service and start playing the track.
			//
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);

			// The same start intent is reused for bindService, so the bind targets the same
			// service class.
			Intent intent = new Intent(audioService
					.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", trackIndex);
			startService(intent);

			//
			// Look up the track title view again on next use.
			//
			trackTitleView = null;

			if (!serviceBound) {
				//
				// Bind to the service.
				//
				serviceBindPending = true;
				bindService(intent, serviceConnection, BIND_AUTO_CREATE);
			} else {
				//
				// Resynchronize the UI controls.
				//
				updateSeekBar();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(),
						null, this, audioService.getClass()));
			}
			retVal = true;
			break;

		case R.id.refresh:
			// The list position is saved first, so bindListAdapter can restore it after the
			// expanded playlist arrives.
			savePlayerState();
			expandPlaylist();
			retVal = true;
			break;

		case R.id.share:
			//
			// Create a share intent and start the activity.
			//
			Intent shareIntent = buildShareIntent();
			startActivity(shareIntent);
			retVal = true;
			break;

		case R.id.shuffle_mode_on:
			//
			// Set shuffle mode on.
			//
			setShuffleMode(PlayOrder.SHUFFLE, null);
			// Returning false lets the shuffle items also reach ActionBarHelper.handleMenuItem and the
			// superclass below.
			retVal = false;
			break;

		case R.id.shuffle_mode_off:
			//
			// Set shuffle mode off.
			//
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
			retVal = false;
			break;

		case R.id.repeat_mode_off:
			//
			// Set repeat mode to 'off'.
			//
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				retVal = true;
			} else {
				// Without a playlist, repeat items neither change the preference nor count as
				// handled.
				retVal = false;
			}
			break;

		case R.id.repeat_mode_single:
			//
			// Set repeat mode to 'single track'.
			//
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				retVal = true;
			} else {
				retVal = false;
			}
			break;

		case R.id.repeat_mode_all:
			//
			// Set repeat mode to 'all tracks'.
			//
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				retVal = true;
			} else {
				retVal = false;
			}
			break;

		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			retVal = true;
			break;

		default:
			retVal = false;
			break;
		}

		if (!retVal) {
			//
			// Pass the event to the next step.
			//
			retVal = ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
		}
		return retVal;
	}

	@Override
	protected void onPause() {
		InterstitialAdManager.onActivityPaused(this);
		super.onPause();

		savePlayerState();

		retainingInstance = false;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		if (id == DIALOG_TRACK_INFO) {
			//
			// Update the track info text.
			//
			if (showingTrackInfo && trackInfoView != null) {
				//
				// Set the track title.
				//
				TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}
				
				//
				// Set the track artist (if present).
				//
				View separator = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (separator != null) {
						separator.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (separator != null) {
						separator.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				
				//
				// Set the track album (if present).
				//
				separator = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (separator != null) {
						separator.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (separator != null) {
						separator.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				
				//
				// Set the track year (if present).
				//
				separator = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (separator != null) {
						separator.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (separator != null) {
						separator.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				
				//
				// Set the shoutcast data (if present).
				//
				separator = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (separator != null) {
						separator.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (separator != null) {
						separator.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				
				//
				// Set the track description (if present).
				//
				separator = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (separator != null) {
						separator.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);

						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so it runs after the new text has been laid out. Scrolling
							// now would use the old content height.
							scrollView.post(new ScrollToBottomRunnable(this, scrollView));
						}
					}
				} else {
					if (separator != null) {
						separator.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			if (trackInfoItem != null) {
				//
				// Start a task to fetch track info.
				//
				AudioItem audioItem = trackInfoItem;
				// For items where getStreamType().isLive() holds, stream info is fetched only when the URL differs
				// from lastBad7Html. Otherwise StreamMetadata.empty() is posted, and setTrackInfo
				// treats that like null: title only, empty stream block.
				if (audioItem.getStreamType().isLive()) {
					String streamUrl = audioItem.getUri();
					if (hasDifferentHtml(streamUrl)) {
						trackInfoItem = audioItem;
						ResolveCallbackV2 callback = new ResolveCallbackV2(this, audioItem);
						StreamInfoTask streamTask = new StreamInfoTask(callback);
						trackInfoTask = streamTask;
						streamTask.execute(streamUrl);
					} else {
						postTrackInfo(audioItem, StreamMetadata.empty());
					}
				} else {
					trackInfoItem = audioItem;
					ResolveInfoCallbackV2 callback = new ResolveInfoCallbackV2(this, audioItem);
					if (audioItem.isAsset()) {
						AssetInfoTask assetTask = new AssetInfoTask(callback);
						trackInfoTask = assetTask;
						try {
							String fileUrl = audioItem.getUri();
							String staticDir = playlist != null ? playlist.getFolder() : null;
							if (staticDir != null && !"".equals(staticDir)) {
								// A relative asset name gets the playlist folder as prefix, e.g.
								// "dir" and "t.mp3" give "dir/t.mp3". A null or empty folder
								// leaves the name unchanged.
								fileUrl = staticDir + "/" + fileUrl;
							}

							// AssetManager.openFd only works for assets stored uncompressed. For
							// compressed ones it throws FileNotFoundException, an IOException that
							// is caught below.
							AssetFileDescriptor afd = getAssets().openFd(fileUrl);
							assetTask.execute(afd);
						} catch (IOException e) {
							e.printStackTrace();
							// Both fields are cleared on failure so onSaveInstanceState does not
							// store the item and a recreated activity does not retry the same
							// open.
							trackInfoTask = null;
							trackInfoItem = null;
							if (uiHandler != null) {
								uiHandler.post(new TrackLoadRunnable2(this, audioItem));
							}
						}
					} else {
						RemoteInfoTask remoteTask = new RemoteInfoTask(callback);
						trackInfoTask = remoteTask;
						remoteTask.execute(audioItem.getUri());
					}
				}
			} else if (uiHandler != null) {
				// Reached when the dialog is prepared with no item, e.g. after recreation when
				// nothing was saved under "GettingTrackInfo".
				uiHandler.post(new ErrorToastRunnable(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		//
		// Check the current play order in the submenu.
		//
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu menu2 = item.getSubMenu();
			if (menu2 != null) {
				PlayOrder order = getShuffleMode();
				item = menu2.findItem(order == PlayOrder.SEQUENTIAL ?
						R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		//
		// Check the current repeat mode in the submenu.
		//
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu menu2 = item.getSubMenu();
			if (menu2 != null) {
				int id;
				RepeatMode mode = this.getRepeatMode();
				switch (mode) {
				case OFF:
					id = R.id.repeat_mode_off;
					break;

				case ONE_TRACK:
					id = R.id.repeat_mode_single;
					break;

				case ALL_TRACKS:
					id = R.id.repeat_mode_all;
					break;

				default:
					id = R.id.repeat_mode_off;
					break;
				}
				item = menu2.findItem(id);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Only expandable playlists are reconsidered on restart. EXPANDED triggers a re-expand and
		// SAVED a reload. Other statuses leave the current playlist as it is.
		if (playlistExpandable) {
			InterstitialAdManager.onActivityRestarted();
			
			PlaylistStatus status = Audio121178_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				// Same one-day limit as onCreate: 60 * 60 * 24 * 1000 = 86,400,000 ms. It is int
				// arithmetic, so scaling it up past about 24 days overflows before widening to
				// long.
				loadPlaylist(60 * 60 * 24 * 1000); // Update if last loaded > 1 day
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// Applied and cleared in onResume, so it is restored once.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (listState != null) {
			this.getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		InterstitialAdManager.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// Also kept in the field, so onResume reapplies this state if the activity resumes without
		// being recreated.
		listState = this.getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
		
		//
		// Save any track info item being fetched asynchronously.
		//
		if (trackInfoItem != null) {
			// Omitted when nothing is being fetched, and then restored as null in onCreate.
			savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		
		//
		// Save the last stream checked for track info.
		//
		savedInstanceState.putString("LastBad7Html", lastBad7Html);
		
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		
		//
		// Update track info scroll position (if the dialog is visible).
		//
		if (showingTrackInfo && trackInfoView != null) {
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				// The scroll position is refreshed only while the dialog is visible, so onCreate
				// restores 0 otherwise.
				trackInfoScrollY = view.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		
		//
		// Save track info.
		//
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		
		//
		// Save status.
		//
		savedInstanceState.putBoolean("StartProgressWhenActionReady",
				progressVisible);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable",
				playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		InterstitialAdManager.onActivityStarted(this);
	
		ActionBar actionBar = getSupportActionBar();
		ActionBarHelper.updateTheme(actionBar, themeId);
		// Read on every start so a changed preference takes effect without recreating the
		// activity.
		streamType = PodcastPreferences.getStreamType(this);
	
		//
		// Bind to the audio service.
		//
		if (!serviceBound && !serviceBindPending) {
			serviceBindPending = true;
			Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
			bindService(intent, serviceConnection, BIND_AUTO_CREATE);
		}
		
		//
		// Register to receive audio service messages.
		//
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver =  new AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		//
		// Register to receive ringtone service messages.
		//
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver =  new SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		
		//
		// Register to receive playlist manager messages.
		//
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.CYNEREN.OUMKALTHOUM.Audio121178.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121178.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121178.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121178.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121178.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver =  new PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}
		
		//
		// Update the seek bar.
		// 
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		//
		// Save the playlist unless the playlist manager is busy with it.
		//
		if (playlistExpandable && 
			!Audio121178_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		//
		// Cancel the background task.
		//
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		
		if (serviceBound || serviceBindPending) {
			// Unbinding resets both flags so the next onStart binds again.
			unbindService(serviceConnection);
			serviceBound = false;
			serviceBindPending = false;
		}

		//
		// Unregister to stop receiving audio service messages.
		//
		if (audioServiceReceiver != null) {
			// Each receiver registered in onStart is unregistered here and nulled. The null checks
			// in onStart then allow registering it again.
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		//
		// Unregister to stop receiving ringtone service messages.
		//
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		
		//
		// Unregister to stop receiving playlist manager messages.
		//
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// Cached views are dropped here. Their users look them up again with findViewById.
		trackTitleView = null;
		seekBar = null;
		
		// Clears progressVisible as well, so a stopped activity does not show the indicator when
		// its menu is next created.
		hideRefreshProgress();

		InterstitialAdManager.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
		// Nothing to do when the user leaves the activity.
	}

	/**
	 * Hands a newly loaded playlist to the audio service, keeping the
	 * current track and player state.
	 */
	private void applyPlaylist(Playlist newPlaylist) {
		// When the service holds no playlist, the index and state steps are skipped, but
		// newPlaylist is still handed to the service below.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// If servicePlaylist.equals(playlist) and servicePlaylist.isSamePlaylist(newPlaylist) are both
				// false, the method returns without giving newPlaylist to the service.
				if (!servicePlaylist.equals(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					int trackIndex = servicePlaylist.getCurrentIndex();
					// -1 marks "no index". The service's index getCurrentIndex() is kept only when it is set and
					// its item passes AudioItem.isSameItem against getCurrentItem(). Otherwise that item is
					// searched for in newPlaylist, first as an item and then by its getUri() value.
					if (trackIndex == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							trackIndex = newPlaylist.indexOf(currentItem);
							if (trackIndex == -1) {
								trackIndex = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}
					// The index is applied only when newPlaylist.isValidIndex(trackIndex) holds, so a -1 or
					// out-of-range result leaves newPlaylist's own index unchanged.
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				// The service's getState() value is copied onto newPlaylist before the handover, for both
				// the current and the non-current case.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}
	
    /**
     * Handler for incoming messages from the cache service.
     */
	public static class AudioCacheServiceReceiver extends BroadcastReceiver {
		Audio121178 activity;

		@Override
		public void onReceive(Context context, Intent intent) {
			// No cache service messages are handled here.
		}
	}
	
    /**
     * Handler for incoming messages from the audio service.
     */
	public static class AudioServiceReceiver extends BroadcastReceiver {
		final Audio121178 activity;
		
		public AudioServiceReceiver(Audio121178 activity) {
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
	    	//
	    	// Ignore messages unless this activity's playlist is playing.
	    	//
	    	if (!activity.isPlayingPlaylist()) {
	    		// Every action, including ERROR and now-playing text, is dropped unless the
	    		// service is playing this activity's playlist. This keeps another activity's
	    		// playback from changing these controls.
	    		return;
	    	}

			if ("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED".equals(action)) {
				String stateText = intent
						.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.STATE");
				intent.getIntExtra(
						"com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);

				// valueOf throws IllegalArgumentException for a name that is not a PlayerState
				// constant, and NullPointerException if the STATE extra is missing. The sender
				// must always supply an exact constant name.
				PlayerState state = PlayerState.valueOf(stateText);
				switch (state) {
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}

					//
					// Update the play/pause buttons.
					//
					activity.updatePlayPauseButtons(true);

					//
					// Start animating the current time.
					//
					if (activity.progressAnimator != null && activity.timeCurrentView != null) {
						activity.progressAnimator.stop();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					
					//
					// Reset the progress bar.
					//
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeCurrent("0:00");
					break;

				case Playing:
					//
					// Resynchronize the position controls.
					//
					activity.updateSeekBar();

					//
					// Change button to a pause button.
					//
					activity.updatePlayPauseButtons(true);

					//
					// Start animating the current time.
					//
					if (activity.progressAnimator != null && activity.timeCurrentView != null) {
						activity.progressAnimator.stop();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					break;

				case Stopped:
					//
					// Reset the position slider.
					//
					if (activity.seekBar == null) {
						// onStop nulls seekBar, so the Stopped case looks it up again before
						// resetting it.
						activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}

					//
					// Reset the time and show the play button.
					//
					activity.setTimeCurrent("0:00");
					activity.updatePlayPauseButtons(false);

					if (activity.progressAnimator != null && activity.timeCurrentView != null) {
						activity.progressAnimator.stop();
						activity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					
					//
					// Clear the track title.
					//
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;

				case Paused:
					//
					// Toggle play/pause buttons.
					//
					activity.updatePlayPauseButtons(false);

					if (activity.progressAnimator != null) {
						activity.progressAnimator.start();
					}
					break;

				default:
					break;
				}

				//
				// Refresh the list view so it shows the correct icons in all cases.
				//
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED".equals(action)) {
				// After onStop nulls seekBar, position updates are ignored until updateSeekBar or
				// a Stopped state finds the view again.
				if (activity.seekBar != null) {
					int pos = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(pos);
					activity.setTimeCurrent(TimeFormatter.format(pos));
				}
			} else if ("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String labelText = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.NOW_PLAYING_TEXT");
				if (labelText != null && labelText.length() != 0) {
					// Non-empty text is blanked while the service reports Stopped, unless the
					// status already reads no_track. Null or empty text becomes no_track.
					if (activity.audioService != null &&
						activity.audioService.getState() == PlayerState.Stopped &&
						activity.statusText != null &&
						!activity.statusText.equals(activity.getString(R.string.no_track))) {
						labelText = "";
					}
				} else {
					labelText = activity.getString(R.string.no_track);
				}
				activity.setTrackTitle(labelText);
			} else if ("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to update.
			} else if ("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR".equals(action)) {
				String labelText = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.ERROR_MESSAGE");
				if (labelText != null) {
					activity.setTrackTitle(labelText);
				}
			}
		}
	}

    /**
     * Handler for incoming messages from the playlist manager.
     */
	public static class PlaylistManagerReceiver extends BroadcastReceiver {
		final Audio121178 activity;
		
		public PlaylistManagerReceiver(Audio121178 activity) {
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.CYNEREN.OUMKALTHOUM.Audio121178.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				boolean isCurrentPlaylist = true;
				// && binds tighter than ||. This is false when there is no service, or when the
				// service holds a playlist for which isSamePlaylist(activity.playlist) is false. It is true
				// when the service holds no playlist. It is computed before activity.playlist is
				// replaced below, so it compares against the old playlist.
				if (activity.audioService == null ||
					activity.audioService.getPlaylist() != null &&
					!activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
					isCurrentPlaylist = false;
				}
				
				//
				// Apply the repeat/playlist modes from the standard 
				//        menu options.
				//
				RepeatMode repeatMode = activity.getRepeatMode();
				PlayOrder shuffleOrder = activity.getShuffleMode();

				Playlist playlist = Audio121178_PlaylistManager.getCurrentPlaylist();
				if (playlist != null) {
					activity.playlist = playlist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlayOrder(shuffleOrder);

					activity.applyPlaylist(activity.playlist);

					activity.bindListAdapter(activity.getListView());
					
					activity.updateShuffleIndicator(activity.getShuffleMode());
					activity.updateRepeatIndicator(activity.getRepeatMode());
		
					//
					// Save the loaded playlist.
					//
					activity.savePlaylist();
						
					//
					// Hand the playlist to the service if it is the current one.
					//
					if (isCurrentPlaylist) {
						// isCurrentPlaylist can only be true when audioService was non-null in the
						// check above, so this dereference depends on that check.
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refresh();
					}
				
					//
					// Resynchronize the UI controls.
					//
					activity.updateSeekBar();
					
					if (activity.audioService != null && activity.isPlayingPlaylist()) {
						PlayerState state = activity.audioService.getState();
						if (state == PlayerState.Paused &&
							activity.progressAnimator != null) {
							activity.progressAnimator.start();
						}
					}
				}
			} else if ("com.CYNEREN.OUMKALTHOUM.Audio121178.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				//
				// Expand the playlist instead.
				//
				activity.expandPlaylist();
			} else if ("com.CYNEREN.OUMKALTHOUM.Audio121178.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Same test as for PLAYLIST_LOADED, again taken before activity.playlist is
				// replaced.
				boolean isCurrentPlaylist = true;
				if (activity.audioService == null ||
					activity.audioService.getPlaylist() != null &&
					!activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
					isCurrentPlaylist = false;
				}

				//
				// Apply the repeat/playlist modes from the standard menu options.
				//
				RepeatMode repeatMode = activity.getRepeatMode();
				PlayOrder shuffleOrder = activity.getShuffleMode();

				Playlist playlist = Audio121178_PlaylistManager.getCurrentPlaylist();
				if (playlist != null) {
					activity.playlist = playlist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlayOrder(shuffleOrder);

					activity.applyPlaylist(activity.playlist);

					activity.bindListAdapter(activity.getListView());
					
					activity.updateShuffleIndicator(activity.getShuffleMode());
					activity.updateRepeatIndicator(activity.getRepeatMode());
		
					//
					// Hand the playlist to the service if it is the current one.
					//
					if (isCurrentPlaylist) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refresh();
					}
			    }
				
				//
				// The playlist refresh is complete.
				//
				activity.hideRefreshProgress();
			} else if ("com.CYNEREN.OUMKALTHOUM.Audio121178.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				// Nothing to update.
			} else if ("com.CYNEREN.OUMKALTHOUM.Audio121178.PlaylistManager.broadcast.ERROR".equals(action)) {
				String playlistError = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS");
				if (playlistError != null) {
					PlaylistStatus status = PlaylistStatus.valueOf(playlistError);
					switch (status) {
					case ERROR_EXPANDING:
						activity.hideRefreshProgress();
						break;
					default:
						break;
					}
				}
			}
		}
	}

    /**
     * Handler for incoming messages from the ringtone service.
     */
	public static class SetRingtoneReceiver extends BroadcastReceiver {
		final Audio121178 activity;
			
		public SetRingtoneReceiver(Audio121178 activity) {
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET".equals(action)) {
				// Nothing to update.
			} else if ("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR".equals(action)) {
				// Nothing to update.
			}
		}
	}
		
	/**
	 * Displays a toast.
	 * 
	 * @param toastString
	 *            the text to display in the toast.
	 */
	private void showToast(String toastString) {
		if (toastString != null && toastString.length() > 0) {
			if (toast == null) {
				// A single Toast is reused, so repeated taps replace its text instead of queueing
				// several toasts.
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(toastString);
				toast.show();
			}
		}
	}

	/**
	 * Translates ringtone type to string.
	 *
	 * @param type the type.
	 * @return the string.
	 */
	private String ringtoneTypeName(int type) {
		String retVal;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			retVal = getString(R.string.ringtone);
			break;
			
		case RingtoneManager.TYPE_NOTIFICATION:
			retVal = getString(R.string.notification_sound);
			break;
			
		case RingtoneManager.TYPE_ALARM:
			retVal = getString(R.string.alarm_sound);
			break;
			
		default:
			// Only the three RingtoneManager types have names. Any other value throws, so callers
			// must pass one of them.
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return retVal;
	}

    /**
     * Sets the total time string.
     * 
     * @param totalTime the new total time string.
     */
	private void setTimeTotal(String totalTime) {		
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(totalTime);
		}
	}
	
	/** Sets the current time string.
	 * 
	 * @param currentTime the new current time string.
	 */
	final void setTimeCurrent(String currentTime) {		
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(currentTime);
		}
	}
	
	/**
	 * Asks the playlist manager to expand the playlist.
	 */
	final void expandPlaylist() {
		Intent intent = 
			new Intent("com.CYNEREN.OUMKALTHOUM.Audio121178.PlaylistManager.action.EXPAND", null,
					getApplicationContext(), Audio121178_PlaylistManager.class);
		PlaylistExpander expander = new PlaylistExpander(this);
		Playlist playlist =
			expander.setId("Audio121178/playlist_578173_608504_121178")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlayOrder(getShuffleMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName())
				.build();
		if (playlist != null) {
			// The built playlist is handed to Audio121178_PlaylistManager.setCurrentPlaylist before the start
			// command is sent. The track arrays travel only as resource IDs.
			Audio121178_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio121178_track_files);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio121178_track_titles);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio121178_track_descriptions);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio121178_track_types);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", PLAYLIST_FILE_NAME);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
	
			//
			// Show a 'refresh in progress' indicator.
			//
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, 
					Toast.LENGTH_LONG).show();
			
			//
			// Rebind the current playlist.
			//
			bindListAdapter(this.getListView());
		}
	}

	/** Sets the track title string.
	 * 
	 * @param titleText the new track title string.
	 */
	final void setTrackTitle(String titleText) {
		//
		// Save the given title in case we don't have the view yet.
		//
		statusText = titleText;
		
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(titleText);
		}		
		if (shareActionProvider != null) {
			shareActionProvider.setShareIntent(buildShareIntent());
		}
	}

	/**
	 * Gets the repeat mode from the preferences file or the playlist.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode retVal = null;
		
		SharedPreferences prefs = this.getSharedPreferences(PREFERENCES_FILE, MODE_PRIVATE);
		if (prefs != null) {
			String order = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
			// valueOf throws IllegalArgumentException for a stored name that is no longer a
			// RepeatMode constant. The fallbacks below apply only when prefs is null.
			retVal = RepeatMode.valueOf(order);
		}
		
		if (retVal == null) {
			// Fallback order is playlist first, then service, then OFF.
			if (playlist!= null) {
				retVal = playlist.getRepeatMode();
			} else if (audioService != null) {
				retVal = audioService.getRepeatMode();
			} else {
				retVal = RepeatMode.OFF;
			}
		}
		
		return retVal;
	}

	/**
	 * Gets the shuffle mode from the preferences file or the playlist.
	 */
	final PlayOrder getShuffleMode() {
		PlayOrder retVal = null;
		
		SharedPreferences prefs = this.getSharedPreferences(PREFERENCES_FILE, MODE_PRIVATE);
		if (prefs != null) {
			String order = prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
			// Same rule as getRepeatMode: the stored string must be an existing PlayOrder constant
			// name.
			retVal = PlayOrder.valueOf(order);
		}
		
		if (retVal == null) {
			// Fallback order is playlist first, then service, then SEQUENTIAL.
			if (playlist!= null) {
				retVal = playlist.getPlayOrder();
			} else if (audioService != null) {
				retVal = audioService.getPlayOrder();
			} else {
				retVal = PlayOrder.SEQUENTIAL;
			}
		}
		
		return retVal;
	}

	/**
	 * Saves the list position and playlist state to preferences.
	 */
	private void savePlayerState() {
		int listIndex = this.getListView().getFirstVisiblePosition();
		View v = this.getListView().getChildAt(0);
		// No visible child, e.g. an empty list, stores offset 0.
		int listTop = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
		    	}
				editor.commit();
			}
		}
	}

	/**
	 * @return true if the audio service is playing the playlist
	 *     managed by this activity.
	 */
	final boolean isPlayingPlaylist() {
		// A true result implies audioService and playlist are both non-null. Callers such as
		// onClick rely on that.
		return (audioService != null &&
				playlist != null && 
				playlist.isSamePlaylist(audioService.getPlaylist()));
	}

	/**
	 * Detects whether the device has telephony.
	 *
	 * @return true if this device is a phone or its type is unknown.
	 */
	private boolean isPhone() {
		TelephonyManager telMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as a phone, so the ringtone option stays available.
		return telMgr == null || 
				telMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	/**
	 * Builds a share Intent.
     * 
	 * @return the new share Intent.
	 */
	private Intent buildShareIntent() {
		String trackString = "";
        if (audioService != null && audioService.hasTrack()) {
        	String nowPlaying = audioService.getNowPlayingText();
        	if (nowPlaying != null && nowPlaying.length() > 0 && 
        			!nowPlaying.equals(getString(R.string.no_track))) {
	            trackString = getString(R.string.listening_to, nowPlaying);
        	}

			//
			// Append the generated title.
			//
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.showsUri()) {
				if (trackString.length() > 0) {
					trackString += " ";
				}
				trackString += audioItem.getUri();
			}
        } else if (playlist != null) {
			if (playlist.getCurrentIndex() != -1) {
				trackString = buildTrackLabel(playlist.getCurrentItem());
			}
        }
        
		// With no usable track, the text falls back to listening_to with ActionBarHelper.getAppName(this,
		// themeId).
		if (trackString.length() == 0) {
			trackString = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
		}

		//
		// Create a share intent.
		//
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, trackString);
		return intent;
	}

	/**
	 * Returns the label to show when listening to the given track.
	 * 
	 * @return the new text.
	 */
	private String buildTrackLabel(AudioItem audioItem) {
		String result = "";
		
		if (audioItem != null) {
			//
			// Get the main portion of the label.
			//
			result = audioItem.getTitle();
			if (result != null && result.length() > 0) {
				String artist = audioItem.getArtist();
				String album = audioItem.getAlbum();
				String year = audioItem.getYear();
				
				boolean includeArtist = artist != null && artist.length() > 0;
				boolean includeAlbum = album != null && album.length() > 0;
				boolean includeYear = year != null && year.length() > 0;
				
				// Example: title "T", artist "A", album "B" and no year give "T (A, B)". Missing
				// parts are skipped along with their comma.
				if (includeArtist || includeAlbum || includeYear) {
					result += " (";
					if (includeArtist) {
						result += artist;
						if (includeAlbum) {
							result += ", " + album;
						}
						if (includeYear) {
							result += ", " + year;
						}
					} else if (includeAlbum) {
						result += album;
						if (includeYear) {
							result += ", " + year;
						}
					} else if (includeYear) {
						result += year;
					}
					result += ")";
				}
				
				//
				// Append the generated title.
				//
				if (audioItem.showsUri()) {
					if (result.length() > 0) {
						result += " ";
					}
					result += audioItem.getUri();
				}
			} else {
				//
				// Get the label from the generated title.
				//
				String label = audioItem.getUri();
				if (label != null && label.length() > 0) {
					result = audioItem.getUri();
				} else {
					result = "";
				}
			}
		}
		
		return (result.length() > 0) ? getString(R.string.listening_to, result) : "";
	}

	/**
	 * Shows the refresh progress indicator, or remembers to show it once
	 * the refresh action is ready.
	 */
	private void showRefreshProgress() {
		// progressVisible means "show once the refresh item exists". It is false while the
		// indicator is actually attached.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressVisible = false;
		} else {
			progressVisible = true;
		}
	}

	/**
	 * Hides the progress indicator.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressVisible = false;
	}

	/**
	 * Updates the position controls, i.e. the seek bar, total time and current
	 *          time views.
	 */
	final void updateSeekBar() {
		// Looked up on every call because onStop nulls the field.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int seekPosition = audioService.getPosition();
					// -1 positions and durations are shown as "0:00".
					if (seekPosition != -1) {
						seekBar.setProgress(seekPosition);
						setTimeCurrent(TimeFormatter.format(seekPosition));
					} else {
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}
					int playbackDuration = audioService.getDuration();
					if (playbackDuration != -1) {
						setTimeTotal(TimeFormatter.format(playbackDuration));
					} else {
						setTimeTotal("0:00");
					}
					// The next position update is scheduled PROGRESS_INTERVAL (1000 ms) ahead, and
					// only while isPlaying() holds.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater,
								PROGRESS_INTERVAL);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new listener replaces the previous one on each call.
				seekBar.setOnSeekBarChangeListener(new SeekBarListener3(this));
				
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
			
		}
	}

	/**
	 * Saves the playlist.
	 */
	final void savePlaylist() {
		Intent intent = 
			new Intent("com.CYNEREN.OUMKALTHOUM.Audio121178.PlaylistManager.action.SAVE", null, this,
					Audio121178_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", PLAYLIST_FILE_NAME);
		// The current playlist is handed to the manager before the save command, so it may be null
		// when nothing has loaded yet.
		Audio121178_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	/**
	 * Asks the playlist manager to load the saved playlist.
	 */
	private void loadPlaylist(long maxAgeMilliSecs) {
		Intent intent = 
			new Intent("com.CYNEREN.OUMKALTHOUM.Audio121178.PlaylistManager.action.LOAD", null, this,
					Audio121178_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", PLAYLIST_FILE_NAME);
		// Age is in milliseconds. onCreate passes 0 while track info is shown or being fetched.
		intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliSecs);
		startService(intent);
	}
}
