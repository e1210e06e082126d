/*
 * List screen that shows a playlist of audio tracks and drives a bound AudioService. List clicks,
 * the play, pause, previous and next buttons, and the context menu become intents or calls to the
 * service, while broadcasts coming back through three receivers update the seek bar, time labels
 * and title. The playlist comes from the Audio121114_PlaylistManager service. onCreate either asks
 * it to load a saved copy or expand the resource arrays, or builds the playlist directly when it
 * is not expandable, and the receivers install the result. Repeat and shuffle modes live in shared
 * preferences and are pushed to both the local and the service playlists. onStart binds and
 * registers the receivers, and onStop saves, unbinds and unregisters them.
 */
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
import java.util.concurrent.TimeUnit;

public class Audio121114 extends SherlockListActivity implements
	View.OnClickListener {
	private static boolean isLoggingEnabled = true;

	/**
	 * Theme resource id, with -1 marking it as unresolved. onCreate asks ActionBarHelper for it
	 * once, and onStart reapplies it to the action bar.
	 */
	int themeId = -1;
	/**
	 * Shared by all instances; onCreate asks it, with the key "list", whether the action bar's
	 * home button acts as up.
	 */
	private static HomeUpHelper sHelper = new HomeUpHelper();
	/**
	 * Created and registered in onStart, then unregistered and nulled in onStop; the null test in
	 * onStart prevents a second registration.
	 */
	private Audio121114$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Starts as STREAM and is read again from PodcastPreferences on each onStart.
	 */
	private StreamType streamType = StreamType.STREAM;
	private CacheSyncTask10 loadTask;
	/**
	 * One toast object reused by showToast, which sets its text before each show.
	 */
	private Toast toast = null;

	/**
	 * Content view of the track info dialog. It is inflated in onCreateDialog and filled by
	 * onPrepareDialog on each showing, and onSaveInstanceState reads its scroll view's offset.
	 */
	private View trackInfoView;
	/**
	 * Vertical scroll offset of the info dialog. It is saved under TrackInfoScrollY only while the
	 * dialog is showing, and onCreate reads it back with a default of 0.
	 */
	int trackInfoScrollY;
	/**
	 * Texts shown in the info dialog. setTrackInfo fills them, onPrepareDialog hides the row of
	 * each null or empty one, and all six survive recreation through the saved state.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Metadata task currently running, if any. It is cleared when its result arrives or an asset
	 * cannot be opened, and cancelled in onDestroy.
	 */
	TrackInfoTask3 infoTask;
	/**
	 * Item whose info is being fetched, saved as GettingTrackInfo. When it is restored, onCreate
	 * loads the playlist with a maximum age of 0.
	 */
	AudioItem pendingInfoItem;
	/**
	 * True while the info dialog is meant to be showing; it gates the filling in onPrepareDialog
	 * and the saving of the scroll offset.
	 */
	boolean showingTrackInfo;

	/**
	 * Last stream URI checked by isDifferentFromLast. A live item whose URI equals it gets empty
	 * metadata instead of a new fetch. The field is volatile and is saved under LastBad7Html.
	 */
	volatile String lastHtml;

	/**
	 * Chooses how the playlist is built. True sends the work to the playlist manager and makes
	 * onStop save and onRestart reload the playlist; false builds it directly in onCreate.
	 */
	private boolean playlistIsExpandable;
	/**
	 * Offset added to a list position to obtain the playlist index, in list clicks and in both
	 * context menu methods.
	 */
	int groupOffset;
	/**
	 * When set, the next refreshList with a service present may start track 0. refreshList clears
	 * it after checking, and onCreate starts it false.
	 */
	boolean needsListRefresh;
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause resets it.
	 */
	private boolean isRetainingConfig;
	/**
	 * List scroll state held between onRestoreInstanceState and onResume, where it is applied once
	 * and cleared.
	 */
	private Parcelable listState;
	/**
	 * Bound playback service. It is null until the service connection provides it and is set back
	 * to null in onDestroy, so callers test it before use.
	 */
	AudioService audioService;
	/**
	 * serviceBound marks an established binding, and bindRequested marks a bindService call still
	 * pending. onStart binds only when both are false, and onStop clears both after unbinding.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	boolean cacheBound;
	private Audio121114$AudioServiceReceiver audioReceiver;
	private Audio121114$SetRingtoneReceiver ringtoneReceiver;
	/**
	 * The refresh action, or null when the menu is not built yet or the refresh action was
	 * removed. showProgressAction and hideProgressAction swap its action view.
	 */
	private MenuItem refreshItem;
	/**
	 * Set when showProgressAction runs before refreshItem exists, so onCreateOptionsMenu can show
	 * the indicator once the menu is built; it is saved with the instance state.
	 */
	private boolean refreshPending;
	/**
	 * Keeps the refresh action in the options menu; it follows playlistIsExpandable.
	 */
	private boolean needRefreshAction;
	/**
	 * Bound cache service. While it is non-null, the cache context actions call it directly;
	 * otherwise they send intents to AudioCacheService.
	 */
	AudioCacheService cacheService;

	/**
	 * Feature switches, all true. The first four gate both the context menu entries and their
	 * handlers, and the last keeps the share action in the options menu.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	// Share provider of the options menu, kept so its intent can follow track changes
	private ShareActionProvider shareActionProvider;
	boolean blinkVisible = false;
	/**
	 * Created with the thread of the activity's construction, so posted track info results and
	 * messages run on that thread.
	 */
	private final Handler mainHandler = new Handler();
	/**
	 * Display rotation read at the end of onCreate; it stays -1 until then, or when no display is
	 * returned.
	 */
	private int rotation = -1;

	/*
	 * Instance variables that specifically pertain to playlist loading.
	 */
	Playlist playlist; // the current playlist
	PlaylistLoader pendingTask;

	// Progress display elements
	SeekBar seekBar;
	/**
	 * Current-time label, found lazily by setTimeCurrent. The service receiver makes it visible
	 * whenever it stops the progress ticker.
	 */
	TextView timeCurrent;
	private TextView timeTotal;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Text last passed to setTrackTitle. It is saved as StatusText, shown again in onCreate, and
	 * compared with no_track by the service receiver.
	 */
	String statusText;

	/*
	 * Sets up the layout, the controls, the action bar and the playlist.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Builds the screen, then obtains the playlist in one of three ways: it asks the manager
		// to load a saved one, builds it directly from resource arrays, or waits for the broadcast
		// of a load or expansion already running.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// The stub is inflated with setInflatedId(NO_ID), so the inflated root keeps the id from
		// its own layout; if inflation yields nothing, the stub is hidden.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);

		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(ViewStub.NO_ID);
			View view = stub.inflate();

			if (view == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView) view
						.findViewById(R.id.track_title);

				if (titleView != null) {
					// Color.parseColor throws IllegalArgumentException for a string it cannot
					// read, and the title then keeps its default color.
					try {
						String color = "#bebebe";
						int newColor = Color.parseColor(color);
						titleView.setTextColor(newColor);
					} catch (IllegalArgumentException iae) {
					}
				}
			}
		}
		// Buttons are looked up only while still null. updatePlayPauseButtons uses the same lazy
		// lookup, so either method may find them first.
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
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);

		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);

		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		View imageView = findViewById(R.id.indicator_shuffle_box);

		if (imageView != null) {
			imageView.setOnClickListener(this);
		}
		imageView = findViewById(R.id.indicator_repeat_box);

		if (imageView != null) {
			imageView.setOnClickListener(this);
		}

		// Resolved only on the first create of this instance, since -1 is the unresolved marker.
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar ab = getSupportActionBar();

		if (ab != null) {
			ActionBarHelper.setupActionBar(ab, false,
					sHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, ab, themeId);
		}
		// The list both shows the playlist and carries the per-item menu built in
		// onCreateContextMenu.
		ListView list = getListView();

		// Add context menu for each list item
		registerForContextMenu(list);
		backgroundImage = (ImageView) findViewById(R.id.background_image);

		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(),
					R.drawable.audio121114_background_image);
		}
		View frostingView = findViewById(R.id.background_frosting);

		if (frostingView != null) {
			frostingView.setBackgroundColor(0x7f333333);
		}

		// Restore the saved state, if any.
		boolean restoredPendingTask = false;

		// Restores the info dialog state, the status text and the refresh action flags written by
		// onSaveInstanceState.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");

			pendingInfoItem = savedInstanceState
					.getParcelable("GettingTrackInfo");

			if (pendingInfoItem != null) {
				// Getting info for this item was in progress.
				restoredPendingTask = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");

			// A saved title is put back on screen at once, before any service broadcast arrives.
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			refreshPending = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");
			playlistIsExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		}
		// Cleared on every create, so refreshList does not start a track for this instance unless
		// the flag is set again.
		needsListRefresh = false;

		// While the manager is idle, this instance decides how to build the playlist. Otherwise a
		// load or expansion is already under way and its broadcast will supply the playlist.
		if (!Audio121114_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistIsExpandable = Playlist.isExpandable(this,
					R.array.Audio121114_track_types,
					R.array.Audio121114_track_files);

			if (playlistIsExpandable) {
				needRefreshAction = true;

				/*
				 * Ask the playlist manager to load a saved playlist. It
				 * broadcasts PLAYLIST_LOADED if one was found, or
				 * PLAYLIST_NOT_LOADED, in which case the playlist is expanded.
				 */
				long maxAge = TimeUnit.DAYS.toMillis(1);

				if (showingTrackInfo || restoredPendingTask) {
					// Don't take time loading playlist if showing track
					// info
					maxAge = 0;
				}
				// maxAge is one day, 86,400,000 ms, unless the info dialog is showing or its fetch
				// was interrupted, in which case it is 0; it travels as the MAX_AGE_MILLISECS
				// extra.
				loadPlaylist(maxAge);
			} else {
				// The playlist is not expandable, so build it directly.
				playlist = new PlaylistExpander(this)
						.setId("Audio121114/playlist_578173_608504_121114")
						.fromResources(this, R.array.Audio121114_track_files,
								R.array.Audio121114_track_titles,
								R.array.Audio121114_track_descriptions,
								R.array.Audio121114_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlayOrder(getShuffleMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(this.getClass().getName()).build();
				// A directly built playlist needs no broadcast, so the adapter is set up here; the
				// playlist already carries the stored play order and repeat mode.
				refreshList(list);
			}
		} else {
			// We're already loading or expanding the playlist.

			if (savedInstanceState == null) {
				// Only a fresh start recomputes these values, because after recreation the saved
				// flags already hold them.
				playlistIsExpandable = Playlist.isExpandable(this,
						R.array.Audio121114_track_types,
						R.array.Audio121114_track_files);
				needRefreshAction = playlistIsExpandable;
			}

			// A running load shows nothing, while an expansion shows the progress indicator,
			// deferred through refreshPending until the menu exists.
			if (Audio121114_PlaylistManager.isExpanding(this)) {
				showProgressAction();
			}
		}

		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LinearLayout layout = (LinearLayout) findViewById(R.id.contentLayout);
		// The banner goes into contentLayout, and InterstitialAdManager is also told of each
		// lifecycle step in the other callbacks.
		InterstitialAdManager.showBanner(this, layout);
		ScreenHelper.apply(this);

		// Remember the current screen rotation.
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// The rotation is recorded only when a default display is returned.
		Display display = wm.getDefaultDisplay();

		if (display != null) {
			rotation = display.getRotation();
		}
	}

	/**
	 * Builds the per-item menu. Each added item uses the list position as its id and its group id
	 * as the action, so onContextItemSelected can recover both. A missing playlist or invalid
	 * index adds nothing.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		/*
		 * Menu item IDs are list positions; the group offset is added to get
		 * the playlist index.
		 */
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Example: with groupOffset 0, a long press on row 3 looks up playlist index 3; with
		// groupOffset 2, it would look up index 5.
		int position = info.position + groupOffset;

		if (playlist == null || !playlist.isValidIndex(position)) {
			return;
		}
		AudioItem item = playlist.getItem(position);

		if (item != null) {
			menu.setHeaderTitle(item.getTitle());
			// The stored id is info.position rather than the playlist index, so the offset is
			// added once more when the item is selected.
			menu.add(MISC_GROUP, info.position, 0,
					R.string.audio_context_menu_track_info);
		} else {
			menu.setHeaderTitle(R.string.audio_context_menu_title);
		}

		/*
		 * These items are only shown conditionally.
		 */
		if (ringtoneEnabled == true && hasTelephony()) {
			// The ringtone entry needs both its flag and a phone radio; the other entries depend
			// only on their flags.
			menu.add(AUDIO_GROUP, info.position, 0,
					R.string.audio_context_menu_ringtone);
		}

		if (notificationEnabled == true) {
			menu.add(NOTIFICATION_GROUP, info.position, 0,
					R.string.audio_context_menu_notification_sound);
		}

		if (alarmEnabled == true) {
			menu.add(ALARM_GROUP, info.position, 0,
					R.string.audio_context_menu_alarm_sound);
		}

		if (shareEnabled == true) {
			menu.add(SHARE_GROUP, info.position, 0,
					R.string.audio_context_menu_share);
		}
	}

	// Context menu groups
	final static int AUDIO_GROUP = 1;
	final static int NOTIFICATION_GROUP = 2;
	final static int ALARM_GROUP = 3;
	final static int SHARE_GROUP = 4;
	final static int MISC_GROUP = 6;

	/**
	 * Further group ids recognised by onContextItemSelected for cache, stream and playback actions
	 * on the selected row.
	 */
	private static final int CTX$MAKE_FILE_READY_AND_PLAY_POSITION = 11;
	private static final int CTX$MAKE_FILE_READY_POSITION = 12;
	private static final int CTX$MAKE_FILE_NOT_READY_POSITION = 13;

	private static final int CTX$USE_STREAM = 14;
	private static final int CTX$USE_OFFLINE_CACHE = 15;
	private static final int CTX$CONTEXT_FILE_PAUSE = 16;
	private static final int CTX$CONTEXT_FILE_STOP = 17;
	private static final int CTX$RESET_POSITION = 18;
	private static final int CTX$DELETE_CACHED_ITEM = 19;
	/**
	 * Managed dialog ids for showDialog. Id 0 is the about dialog, and unknown ids go to the
	 * superclass.
	 */
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int TRACK_INFO_LOAD_DIALOG = 3;

	/**
	 * File name sent to the playlist manager with each load, save and expand request.
	 */
	final static String PLAYLIST_FILENAME = "Audio121114_playlist.json";

	/*
	 * Creates the dialogs of this activity.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Managed dialogs are created once per id, and onPrepareDialog fills or starts them on
		// each showing.
		Dialog dialog = null;

		switch (id) {
		case TRACK_INFO_DIALOG:
			// The inflated view is kept in a field because onPrepareDialog and onSaveInstanceState
			// reach into it later.
			trackInfoView = LayoutInflater.from(this).inflate(
					R.layout.audio_track_info, null);

			AlertDialog.Builder adb = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new DialogClickListener22(this))
					.setOnCancelListener(new DialogCancelListener22(this));
			dialog = adb.create();
			break;

		case 0:
			dialog = DialogFactory.createAboutDialog(this);
			break;

		case TRACK_INFO_LOAD_DIALOG:
			// The progress dialog does no work itself. Showing it makes onPrepareDialog start the
			// metadata task, and cancelling it runs TaskCancelListener2.
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog
					.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog
					.setOnCancelListener(new TaskCancelListener2(this));
			dialog = progressDialog;
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/*
	 * Creates the options menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates the audio menu and then the default menu into the same menu.
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareMenuEnabled == true) {
			// Tell the ShareActionProvider the name of our share history
			// file.
			MenuItem shareItem = menu.findItem(R.id.share);

			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem
						.getActionProvider();
				// The initial share intent reflects the service or playlist as they are now, and
				// setTrackTitle replaces it later.
				shareActionProvider = shareProvider;

				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);

		// A progress request made before the menu existed is honoured here through refreshPending.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);

			if (refreshPending) {
				showProgressAction();
			}
		} else {
			refreshItem = null;
			// Without the refresh action, refreshItem stays null, so later progress calls only
			// toggle refreshPending.
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Menu actions become service intents or mode changes. Whenever handled is false, the final
	 * expression passes the item to ActionBarHelper and then to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;

		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				// Stop goes through startService with the service's own stop action and class, and
				// counts as handled even without a service.
				startService(new Intent(audioService.getStopAction(), null,
						this, audioService.getClass()));
			}
			handled = true;
			break;

		case R.id.refresh:
			// The list position is saved first, so refreshList can restore it when the re-expanded
			// playlist arrives.
			savePlaybackState();
			expandPlaylist();
			handled = true;
			break;

		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;

		case R.id.shuffle_mode_on:
			// The shuffle items report false, so after the mode changes the item still reaches
			// ActionBarHelper and the superclass.
			setShuffleMode(PlayOrder.SHUFFLE, null);
			handled = false;
			break;

		case R.id.shuffle_mode_off:
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
			handled = false;
			break;

		case R.id.repeat_mode_off:
			// Repeat modes change only when a playlist exists; otherwise the item is left to the
			// helper and the superclass.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			} else {
				handled = false;
			}
			break;

		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			} else {
				handled = false;
			}
			break;

		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			} else {
				handled = false;
			}
			break;

		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			handled = true;
			break;

		default:
			handled = false;
			break;
		}
		return handled || ActionBarHelper.handleMenuItem(this, item)
				|| super.onOptionsItemSelected(item);
	}

	/*
	 * Restores the list position saved in onSaveInstanceState().
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// The list state from onRestoreInstanceState is applied once and then dropped, so a later
		// resume does not jump back to it.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		InterstitialAdManager.onActivityResumed(this);
	}

	/*
	 * Saves the list position and the playback state.
	 */
	@Override
	protected void onPause() {
		InterstitialAdManager.onActivityPaused(this);
		super.onPause();
		// Each pause records the list position and the playlist state in the activity's
		// preferences.
		savePlaybackState();
		isRetainingConfig = false;
	}

	/*
	 * Binds to the audio service and registers the broadcast receivers.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		InterstitialAdManager.onActivityStarted(this);

		ActionBar ab = getSupportActionBar();
		ActionBarHelper.updateTheme(ab, themeId);

		// Re-read on each start, so a change made while stopped takes effect.
		streamType = PodcastPreferences.getStreamType(this);

		// Bind to the audio service.
		if ((serviceBound == false) && (bindRequested == false)) {
			// The flag is raised before bindService, so a repeated onStart does not bind again
			// while the connection is pending.
			bindRequested = true;
			Intent serviceIntent = new Intent(
					"com.CYNEREN.OUMKALTHOUM.audio.action.START",
					null, this, AudioService.class);
			serviceIntent.putExtra(
					"com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
			// The binding intent carries the START action and player type 0, and BIND_AUTO_CREATE
			// creates the service if it is not running.
			bindService(serviceIntent, playerConnection, BIND_AUTO_CREATE);
		}

		// Create and connect the broadcast receivers.
		if (audioReceiver == null) {
			// Each of the three receivers is registered only when its field is null, and onStop
			// unregisters and nulls it, so registrations stay paired with onStop.
			IntentFilter filter = new IntentFilter(
					"com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioReceiver = new Audio121114$AudioServiceReceiver(
					this);

			if (audioReceiver != null) {
				registerReceiver(audioReceiver, filter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new Audio121114$SetRingtoneReceiver(
					this);

			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			// Receive broadcasts about the playlist.
			IntentFilter filter = new IntentFilter(
					"com.CYNEREN.OUMKALTHOUM.Audio121114.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121114.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121114.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121114.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121114.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new Audio121114$PlaylistManagerReceiver(
					this);

			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		// Without a service, refreshSeekBar only disables the seek bar; with one playing this
		// playlist, it fills in the position, times and buttons.
		refreshSeekBar();
	}

	/*
	 * Saves the playlist, unbinds from the service and unregisters the
	 * broadcast receivers.
	 */
	@Override
	protected void onStop() {
		// Undoes onStart: saves the playlist, cancels loading, unbinds, unregisters the three
		// receivers and drops the cached views.
		super.onStop();

		// Save the playlist if it is expandable.
		if ((playlistIsExpandable)
				&& (! Audio121114_PlaylistManager.isSavingOrExpanding(this))) {
			// The save is skipped while the manager reports that it is saving or expanding.
			savePlaylist();
		}

		// Cancel playlist loading task.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		// Perform unbinding from the media service.
		if (serviceBound || bindRequested) {
			// Unbinds when connected or when a bind is still pending. bindRequested is cleared so
			// the next onStart binds again.
			unbindService(playerConnection);
			serviceBound = false;
			bindRequested = false;
		}

		// Disconnect the audio service broadcast receiver.
		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		// Disconnect the ringtone broadcast receiver.
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		// Disconnect the playlist manager broadcast receiver.
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// Dropping these views makes refreshSeekBar look the seek bar up again and rewrite the
		// title on the next start.
		trackTitleView = null;
		seekBar = null;
		// Also clears refreshPending, so a stop forgets any deferred progress indicator.
		hideProgressAction();
		InterstitialAdManager.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	/*
	 * Cancels the track info task and releases the background image.
	 */
	@Override
	protected void onDestroy() {
		// Cancels the metadata task, clears the service reference and releases the background
		// image's drawables.
		InterstitialAdManager.onActivityDestroyed(this);
		super.onDestroy();
		AudioService service = audioService;

		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingInfoItem = null;
		audioService = null;

		if (backgroundImage != null) {
			// Both the image and the background drawables are cleared before the view reference is
			// dropped.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/*
	 * Checks the menu items for the current shuffle and repeat modes.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Each time the menu is about to show, checks the submenu entries that match the stored
		// modes.
		MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);

		if (shuffleMenu != null) {
			SubMenu submenu = shuffleMenu.getSubMenu();

			if (submenu != null) {
				// Any play order other than SEQUENTIAL checks the shuffle-on entry.
				int resourceId = R.id.shuffle_mode_on;

				if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
					resourceId = R.id.shuffle_mode_off;
				}
				MenuItem item = submenu.findItem(resourceId);

				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);

		if (repeatMenu != null) {
			SubMenu submenu = repeatMenu.getSubMenu();

			if (submenu != null) {
				RepeatMode mode = getRepeatMode();
				int id = R.id.repeat_mode_off;

				// Each repeat mode maps to one entry, with off as the fallback.
				switch (mode) {
				case ALL_TRACKS:
					id = R.id.repeat_mode_all;
					break;

				case OFF:
					id = R.id.repeat_mode_off;
					break;

				case ONE_TRACK:
					id = R.id.repeat_mode_single;
					break;

				default:
					id = R.id.repeat_mode_off;
					break;
				}
				MenuItem item = submenu.findItem(id);

				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/*
	 * Reloads or re-expands an expandable playlist, depending on its saved
	 * status.
	 */
	@Override
	protected void onRestart() {
		// After a restart, only an expandable playlist is refreshed, according to the status the
		// manager saved.
		super.onRestart();

		if (playlistIsExpandable) {
			InterstitialAdManager.onActivityRestarted();

			PlaylistStatus status = Audio121114_PlaylistManager
					.getSavedStatus(this);

			// EXPANDED re-expands from the resource arrays, and SAVED reloads the file if it is at
			// most 86,400,000 ms old; any other status leaves the current playlist alone.
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				// Load the saved playlist if it is at most a day old.
				loadPlaylist(TimeUnit.DAYS.toMillis(1));
			}
		}
	}

	/*
	 * Restore the list view to whatever it was before.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// Held until onResume, when the list view can take it.
		listState = state.getParcelable("listState");
	}

	/*
	 * Saves the list position, the track info and the action state.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The list state is also kept in the field, so onResume reapplies it when the activity is
		// only paused and resumed.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		// GettingTrackInfo is written only while a fetch is pending, so its presence after
		// recreation marks an interrupted fetch.
		if (pendingInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingInfoItem);
		}
		outState.putString("LastBad7Html", lastHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// The offset is read only from a showing dialog; otherwise no offset is written.
		if (showingTrackInfo && (trackInfoView != null)) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);

			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", refreshPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
		outState.putString("StatusText", statusText);
	}

	/*
	 * Shows a progress indicator in place of the refresh action, or remembers
	 * to do so once the action exists.
	 */
	private void showProgressAction() {
		// Example: called from onCreate during an expansion, before the menu is built. refreshItem
		// is null, so refreshPending becomes true, and onCreateOptionsMenu calls this again once
		// refreshItem is found.
		if (refreshItem != null) {
			refreshItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshPending = false;
		} else {
			refreshPending = true;
		}
	}

	/*
	 * Hides the progress indicator.
	 */
	final void hideProgressAction() {
		// Removes the action view so the plain refresh icon returns, and cancels any deferred
		// request.
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		refreshPending = false;
	}

	/*
	 * Asks the playlist manager to load the saved playlist if it is not older
	 * than the given age.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		// The request is asynchronous; the playlist manager receiver installs whatever result is
		// broadcast.
		Intent intent = new Intent(
				"com.CYNEREN.OUMKALTHOUM.Audio121114.PlaylistManager.action.LOAD",
				null, this,
				Audio121114_PlaylistManager.class);
		intent.putExtra(
				"com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME",
				PLAYLIST_FILENAME);
		intent.putExtra(
				"com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillis);
		startService(intent);
	}

	/*
	 * Remembers that the activity is being recreated for a configuration
	 * change.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		// The flag only records the configuration change; the superclass supplies the retained
		// object.
		isRetainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Runs before each showing of a managed dialog. For the loading dialog it starts the matching
	 * metadata task, and for the info dialog it fills the fields and hides the rows whose text is
	 * empty.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == TRACK_INFO_LOAD_DIALOG) {
			AudioItem item = pendingInfoItem;

			// A null pending item posts a message task instead of starting a fetch.
			if (item != null) {
				if (item.getStreamType().isLive()) {
					/*
					 * This is a stream. Retrieve its shoutcast metadata.
					 */
					if (isDifferentFromLast(item.getUri())) {
						// isDifferentFromLast is false for a null URI or one equal to lastHtml,
						// and in both cases the fetch is skipped and empty metadata is reported at
						// once.
						pendingInfoItem = item;
						TrackErrorListener2 callback = new TrackErrorListener2(
								this, item);
						StreamInfoTask streamTask = new StreamInfoTask(callback);
						infoTask = streamTask;
						streamTask.execute(new String[] { item.getUri() });
					} else {
						onTrackInfoLoaded(item, StreamMetadata.empty());
					}
				} else {
					/*
					 * This is not a stream. Retrieve its file metadata.
					 */
					pendingInfoItem = item;
					// Non-live items share one callback whether the source is an asset or a remote
					// URI.
					TrackInfoLoadedCallback2 callback = new TrackInfoLoadedCallback2(
							this, item);

					if (item.isAsset()) {
						AssetInfoTask assetTask = new AssetInfoTask(callback);
						infoTask = assetTask;

						try {
							String assetName = item.getUri();
							String assetFolder = playlist != null ? playlist.getFolder() : null;

							// Use the folder if it's not empty.
							if ((assetFolder != null)
									&& ("".equals(assetFolder) == false)) {
								// Example: folder music and URI a.mp3 give the asset name
								// music/a.mp3; a null or empty folder leaves the URI as it is.
								assetName = assetFolder + "/" + assetName;
							}
							AssetFileDescriptor afd = getAssets().openFd(
									assetName);
							assetTask
									.execute(new AssetFileDescriptor[] { afd });
						} catch (IOException e) {
							// Failed to open asset.
							e.printStackTrace();
							// After an open failure, the request is cleared so another can start,
							// and ShowTrackInfoTask22 is posted for the item on the main handler.
							infoTask = null;
							pendingInfoItem = null;

							if (mainHandler != null) {
								mainHandler.post(new ShowTrackInfoTask22(
										this, item));
							}
						}
					} else {
						// Any non-asset URI is fetched by a RemoteInfoTask.
						RemoteInfoTask remoteTask = new RemoteInfoTask(callback);
						infoTask = remoteTask;
						remoteTask.execute(new String[] { item.getUri() });
					}
				}
			} else {
				if (mainHandler != null) {
					mainHandler.post(new ShowUnableToLoadToastTask2(
							this));
				}
			}
		} else if (id == TRACK_INFO_DIALOG) {
			// Fields are filled only while showingTrackInfo is set and the view exists. Artist,
			// album, year, shoutcast and description each show their heading, divider line and
			// text only when their text is non-empty.
			if ((showingTrackInfo) && (trackInfoView != null)) {
				TextView textView = (TextView) trackInfoView
						.findViewById(R.id.title_text);

				if (textView != null) {
					// An empty title shows track_has_no_title rather than a blank line.
					if ((trackInfoTitle != null)
							&& (trackInfoTitle.length() > 0)) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView
						.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistTextView = (TextView) trackInfoView
						.findViewById(R.id.artist_text);

				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}

					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}

					if (artistTextView != null) {
						artistTextView.setText(trackInfoArtist);
						artistTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}

					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}

					if (artistTextView != null) {
						artistTextView.setVisibility(View.GONE);
					}
				}
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumTextView = (TextView) trackInfoView
						.findViewById(R.id.album_text);

				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}

					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}

					if (albumTextView != null) {
						albumTextView.setText(trackInfoAlbum);
						albumTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}

					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}

					if (albumTextView != null) {
						albumTextView.setVisibility(View.GONE);
					}
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearTextView = (TextView) trackInfoView
						.findViewById(R.id.year_text);

				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}

					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}

					if (yearTextView != null) {
						yearTextView.setText(trackInfoYear);
						yearTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}

					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}

					if (yearTextView != null) {
						yearTextView.setVisibility(View.GONE);
					}
				}
				View shoutcastHeading = trackInfoView
						.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastTextView = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);

				if ((trackInfoShoutcast != null)
						&& (trackInfoShoutcast.length() > 0)) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}

					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}

					if (shoutcastTextView != null) {
						shoutcastTextView.setText(trackInfoShoutcast);
						shoutcastTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}

					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}

					if (shoutcastTextView != null) {
						shoutcastTextView.setVisibility(View.GONE);
					}
				}
				View descriptionHeading = trackInfoView
						.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView
						.findViewById(R.id.description_line);
				TextView descriptionTextView = (TextView) trackInfoView
						.findViewById(R.id.description_text);

				if ((trackInfoDescription != null)
						&& (trackInfoDescription.length() > 0)) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}

					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}

					if (descriptionTextView != null) {
						descriptionTextView.setText(trackInfoDescription);
						descriptionTextView.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);

						if (scrollView != null) {
							// ScrollToPositionRunnable7 is posted to the scroll view, so it runs
							// as a later message on the UI thread, after this preparation returns.
							scrollView.post(new ScrollToPositionRunnable7(
									this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}

					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}

					if (descriptionTextView != null) {
						descriptionTextView.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		InterstitialAdManager.onActivityBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Dispatches the control buttons by view id. Playback buttons send service intents, and
	 * previous and next fall back to moving the local selection when the service is not playing
	 * this playlist.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();

			if (id == R.id.play) {
				AudioService service = audioService;

				if (service != null) {
					// Play first hands the activity's playlist to the service, then asks it to
					// play the playlist's current index, or index 0 when there is no playlist.
					service.setPlaylist(playlist);
					service.refresh();

					Intent serviceIntent = new Intent(service.getPlayAction(),
							null, this, service.getClass());
					int currentTrack = -1;

					if (playlist != null) {
						currentTrack = playlist.getCurrentIndex();
					} else {
						currentTrack = 0;
					}
					serviceIntent
							.putExtra(
									"com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX",
									currentTrack);
					serviceIntent.putExtra(
							"com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE",
							0);
					startService(serviceIntent);
				}
			} else if (id == R.id.pause) {
				AudioService service = audioService;

				if (service != null) {
					Intent serviceIntent = new Intent(
							service.getPauseAction(), null, this,
							service.getClass());
					startService(serviceIntent);
				}
			} else if (id == R.id.stop) {
				AudioService service = audioService;

				if (service != null) {
					Intent serviceIntent = new Intent(
							service.getStopAction(), null, this,
							service.getClass());
					startService(serviceIntent);
				}
			} else if (id == R.id.prev) {
				boolean processed = false;

				// Example: the service plays another playlist, so no intent is sent; instead the
				// local playlist steps back and the list redraws to mark the new row.
				if (isPlayingFromPlaylist() == true) {
					AudioService service = audioService;

					if (service != null) {
						Intent serviceIntent = new Intent(
								service.getPrevAction(), null, this,
								service.getClass());
						startService(serviceIntent);
						processed = true;
					}
				}

				if (processed == false) {
					if (playlist != null) {
						playlist.previous();

						BaseAdapter audioAdapter = (BaseAdapter) getListAdapter();

						if (audioAdapter != null) {
							audioAdapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				boolean processed = false;

				if (isPlayingFromPlaylist() == true) {
					AudioService service = audioService;

					if (service != null) {
						Intent serviceIntent = new Intent(
								service.getNextAction(), null, this,
								service.getClass());
						startService(serviceIntent);
						processed = true;
					}
				}

				if (processed == false) {
					if (playlist != null) {
						// The local playlist advances with reason MANUAL and the list redraws.
						playlist.advance(AdvanceReason.MANUAL);

						BaseAdapter audioAdapter = (BaseAdapter) getListAdapter();

						if (audioAdapter != null) {
							audioAdapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// The shuffle indicator toggles between SEQUENTIAL and SHUFFLE and shows a toast
				// naming the new state.
				PlayOrder shuffleMode = getShuffleMode();

				// Toggle between sequential and shuffled play.
				if (shuffleMode == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlayOrder.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// The repeat indicator cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a
				// toast at each step.
				RepeatMode repeatMode = getRepeatMode();

				// Cycle off -> one track -> all tracks -> off.
				switch (repeatMode) {
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;

				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;

				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;

				default:
					break;
				}
			}
		}
	}

	/*
	 * Handles the selection of a context menu item.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// Recovers the action from the group id and the playlist index from the item id plus
		// groupOffset. Ids of -1 and unknown groups are passed to the superclass.
		boolean handled;
		int id = item.getItemId();

		if (id != -1) {
			int groupPosition = id + groupOffset; // see
													// note
													// in
													// onCreateContextMenu()

			switch (item.getGroupId()) {
			case AUDIO_GROUP: // ringtones
				if (ringtoneEnabled == true) {
					// The flags are checked again here, so a disabled action does nothing even if
					// its item exists.
					setAsRingtone(groupPosition, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case NOTIFICATION_GROUP: // notifications
				if (notificationEnabled == true) {
					setAsRingtone(groupPosition,
							RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case ALARM_GROUP: // alarms
				if (alarmEnabled == true) {
					setAsRingtone(groupPosition,
							RingtoneManager.TYPE_ALARM);
				}
				break;

			case SHARE_GROUP:
				if (shareEnabled == true) {
					// Share the selected item.
					Intent shareIntent = null;

					if (playlist != null) {
						AudioItem audioItem = playlist
								.getItem(groupPosition);

						if (audioItem != null) {
							// buildNowPlayingText is empty only for an item with neither a title
							// nor a URI, and the share text then names the app instead.
							String nowPlaying = buildNowPlayingText(audioItem);

							if (nowPlaying.length() == 0) {
								String appName = ActionBarHelper
										.getAppName(this,
												themeId);
								nowPlaying = getString(
										R.string.listening_to,
										appName);
							}
							shareIntent = new Intent(
									Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent
									.putExtra(
											Intent.EXTRA_TEXT,
											nowPlaying);
						} else {
							Toast.makeText(
									this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}

					if (shareIntent != null) {
						// Nothing is started when the item or the playlist was missing; the toast
						// shown above explains why.
						startActivity(shareIntent);
					}
				}
				break;

			case MISC_GROUP:
				if (playlist != null) {
					AudioItem audioItem = playlist
							.getItem(groupPosition);

					if (audioItem != null) {
						audioItem.getStreamType().isLive();
						// Storing the item and showing the loading dialog hands the work to
						// onPrepareDialog, which starts the metadata fetch.
						pendingInfoItem = audioItem;
						showDialog(TRACK_INFO_LOAD_DIALOG);
					}
				}
				break;

			case CTX$MAKE_FILE_READY_AND_PLAY_POSITION:
				if (playlist != null) {
					AudioItem audioItem = playlist
							.getItem(groupPosition);

					// Caching applies only to cacheable items that are not live streams.
					if (audioItem != null && audioItem.isCacheable()
							&& !audioItem.getStreamType().isLive()) {
						// Use the bound cache service if there is one.
						if (cacheService != null) {
							cacheService.startDownload(audioItem
									.getUri(), false,
									true);
							// This break leaves the switch, so the intent below is built only when
							// no cache service is bound.
							break;
						}
						// Without a bound cache service, the download goes through an intent.
						// AUTOPLAY is true here and false in the next case, matching the third
						// argument each case passes to startDownload.
						Intent play = new Intent(
								"com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD",
								null,
								getApplicationContext(),
								AudioCacheService.class);
						play.putExtra(
								"com.CYNEREN.OUMKALTHOUM.extra.FROM_URI",
								audioItem.getUri());
						play.putExtra(
								"com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY",
								true);
						startService(play);
					}
				}
				break;

			case CTX$MAKE_FILE_READY_POSITION:
				if (playlist != null) {
					AudioItem audioItem = playlist
							.getItem(groupPosition);

					if (audioItem != null && audioItem.isCacheable()
							&& !audioItem.getStreamType().isLive()) {
						// Use the bound cache service if there is one.
						if (cacheService != null) {
							cacheService.startDownload(audioItem
									.getUri(), false,
									false);
							break;
						}
						Intent play = new Intent(
								"com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD",
								null,
								getApplicationContext(),
								AudioCacheService.class);
						play.putExtra(
								"com.CYNEREN.OUMKALTHOUM.extra.FROM_URI",
								audioItem.getUri());
						play.putExtra(
								"com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY",
								false);
						startService(play);
					}
				}
				break;

			case CTX$MAKE_FILE_NOT_READY_POSITION:
				// Cancelling needs the bound cache service; without one, nothing happens.
				if ((playlist != null) && (cacheService != null)) {
					AudioItem audioItem = playlist
							.getItem(groupPosition);

					if (audioItem != null) {
						cacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;

			case CTX$USE_STREAM:
				// Both the stream and the offline choice play the row through playTrack.
				playTrack(groupPosition);
				break;

			case CTX$USE_OFFLINE_CACHE:
				playTrack(groupPosition);
				break;

			// Pause, stop and reset act on playback only when the row is the current index of the
			// playlist the service is playing.
			case CTX$CONTEXT_FILE_PAUSE:
				// Context menu's Pause
				if ((audioService != null) && (playlist != null)) {
					// Only react if this item is
					// playing/paused.
					if (playlist.isSamePlaylist(audioService
							.getPlaylist())
							&& playlist.isCurrentIndex(groupPosition)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent serviceIntent = new Intent(
								audioService.getPauseAction(),
								null, this,
								audioService.getClass());
						startService(serviceIntent);
					}
				}
				break;

			case CTX$CONTEXT_FILE_STOP:
				// Context menu's Stop
				if ((audioService != null) && (playlist != null)) {
					// Only react if this item is
					// playing/paused.
					if (playlist.isSamePlaylist(audioService
							.getPlaylist())
							&& playlist.isCurrentIndex(groupPosition)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent serviceIntent = new Intent(
								audioService.getStopAction(),
								null, this,
								audioService.getClass());
						startService(serviceIntent);
					}
				}
				break;

			// Resetting rewinds the current track to 0 and zeroes the row's cached length. For any
			// other row, only the cached length is zeroed, and that needs a bound cache service.
			case CTX$RESET_POSITION:
				if ((audioService != null) && (playlist != null)) {
					boolean updated;

					if (playlist.isSamePlaylist(audioService
							.getPlaylist())
							&& playlist.isCurrentIndex(groupPosition)) {
						// This item is playing/paused, so
						// act on it.
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);

						if (cacheService != null) {
							cacheService.setLength(
									playlist.getItemUri(groupPosition), 0);
						}
						updated = true;
					} else if (cacheService != null) {
						cacheService.setLength(
								playlist.getItemUri(groupPosition), 0);
						updated = true;
					} else {
						updated = false;
					}

					// The list redraws only when something changed.
					if (updated == true) {
						BaseAdapter audioAdapter = (BaseAdapter) getListAdapter();

						if (audioAdapter != null) {
							audioAdapter.notifyDataSetChanged();
						}
					}
				}
				break;

			case CTX$DELETE_CACHED_ITEM:
				if (playlist != null) {
					AudioItem audioItem = playlist
							.getItem(groupPosition);

					if (audioItem != null) {
						// Use the bound cache service if there is one.
						if (cacheService != null) {
							cacheService.deleteItem(audioItem
									.getUri());
							// Deleting also prefers the bound service and otherwise falls back to
							// a DELETE intent.
							break;
						}
						Intent cacheIntent = new Intent(
								"com.CYNEREN.OUMKALTHOUM.AudioCache.action.DELETE",
								null,
								getApplicationContext(),
								AudioCacheService.class);
						cacheIntent
								.putExtra(
										"com.CYNEREN.OUMKALTHOUM.extra.FROM_URI",
										audioItem.getUri());
						startService(cacheIntent);
					}
				}
				break;

			default:
				// Unknown groups return the superclass result directly, skipping handled = true.
				return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/*
	 * Plays the clicked list item.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Example: with groupOffset 0, row 2 plays index 2. A negative sum plays nothing, though
		// the superclass is still called.
		int trackIndex = position + groupOffset;

		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}
		super.onListItemClick(l, v, position, id);
	}

	/*
	 * Starts playing the given track of the playlist.
	 */
	void playTrack(int trackIndex) {
		// Selects the index in the playlist, then hands the playlist to the service and starts
		// playback of that index.
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		// The item is read from the list adapter at trackIndex. Without an item or a service
		// nothing is sent, although the playlist's current index has already changed.
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(trackIndex);

		if (audioItem != null && audioService != null) {
			AudioService service = audioService;

			service.setPlaylist(playlist);
			service.refresh();
			service.setAutoPlay(false);

			Intent serviceIntent = new Intent(service.getPlayAction(), null, this,
					service.getClass());
			serviceIntent.putExtra(
					"com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX",
					trackIndex);
			startService(serviceIntent);
			// Clearing the cached title view makes the next refreshSeekBar set the title from the
			// service.
			trackTitleView = null;

			// When not yet bound, the play intent is also used to bind, so the activity receives
			// the service; when already bound, the seek bar refreshes at once.
			if (serviceBound == false) {
				bindRequested = true;
				bindService(serviceIntent, playerConnection,
						BIND_AUTO_CREATE);
			} else {
				refreshSeekBar();
			}
		}
	}

	/*
	 * Displays the specified text in a Toast.
	 */
	private void showToast(String text) {
		// Null or empty text shows nothing; otherwise the single toast is created on first use and
		// reused after that.
		if ((text != null) && (text.length() > 0)) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	/*
	 * Updates the UI to use the correct play/pause buttons.
	 */
	void updatePlayPauseButtons(boolean showPauseButton) {
		// Exactly one of the two buttons is visible. A request to show pause is honoured only when
		// the service plays this playlist, so playback of another playlist shows the play button.
		boolean pause = showPauseButton;

		if (pause == true) {
			pause = isPlayingFromPlaylist();
		}
		{
			if (playButton == null) {
				playButton = (ImageButton) findViewById(R.id.play);
			}

			if (playButton != null) {
				if (pause == true) {
					playButton.setVisibility(View.GONE);
				} else {
					playButton.setVisibility(View.VISIBLE);
				}
			}
		}
		{
			if (pauseButton == null) {
				pauseButton = (ImageButton) findViewById(R.id.pause);
			}

			if (pauseButton != null) {
				if (pause == true) {
					pauseButton.setVisibility(View.VISIBLE);
				} else {
					pauseButton.setVisibility(View.GONE);
				}
			}
		}
	}

	/*
	 * Connections to the playback service and the cache service.
	 */
	private ServiceConnection playerConnection = new PlaybackServiceConnection5(
			this);

	private ServiceConnection cacheConnection = new CacheServiceConnection16(
			this);

	/*
	 * Updates the seek bar, the time labels and the play/pause buttons from
	 * the service.
	 */
	final void refreshSeekBar() {
		// The seek bar is looked up on every call because onStop clears the field, and it is
		// enabled only while the service plays this playlist.
		seekBar = (SeekBar) findViewById(R.id.seekbar);

		if (seekBar != null) {
			AudioService service = audioService;

			if ((service != null) && (isPlayingFromPlaylist() == true)) {
				seekBar.setEnabled(true);

				// With a track, the maximum is the service duration and the position becomes the
				// progress; a position or duration of -1 shows 0:00.
				if (service.hasTrack()) {
					// The seek bar only accepts ints for the max
					seekBar.setMax(service.getDuration());

					// The title is set from the service only when no title view is cached yet, as
					// happens after onStop or playTrack.
					if (trackTitleView == null) {
						setTrackTitle(service.getNowPlayingText());
					}
					int currentTime = service.getPosition();

					if (currentTime != -1) {
						seekBar.setProgress(currentTime);
						setTimeCurrent(TimeFormatter
								.format(currentTime));
					} else {
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}
					int totalTime = service.getDuration();

					if (totalTime != -1) {
						setTimeTotal(TimeFormatter
								.format(totalTime));
					} else {
						setTimeTotal("0:00");
					}

					// While the service is playing, progressUpdater is posted on the seek bar to
					// run 1000 ms later.
					if (service.isPlaying()) {
						// The music is playing, so start the timer
						// to update UI.
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					// No media, so zero out the seek bar.
					seekBar.setProgress(0);
				}
				// A new listener is attached on each refresh and replaces the previous one.
				seekBar.setOnSeekBarChangeListener(new SeekBarListener11(
						this));
				// The buttons follow isPlaying, so a paused or stopped track shows the play
				// button.
				updatePlayPauseButtons(service.isPlaying());
			} else {
				// Not playing from this playlist, so disable.
				seekBar.setEnabled(false);
			}
		}
	}

	/*
	 * Returns the "listening to" text for the given item.
	 */
	private String buildNowPlayingText(AudioItem audioItem) {
		// Builds "title (album, artist, year)" from the non-empty parts, appends the URI when the
		// item asks for it, and wraps the result in listening_to. Example: title Song with artist
		// B and no album or year gives Song (B); adding album A gives Song (A, B).
		String nowPlaying = "", trackTitle = "";

		if (audioItem != null) {
			trackTitle = audioItem.getTitle();

			if ((trackTitle != null) && (trackTitle.length() > 0)) {
				String album = audioItem.getAlbum();
				String artist = audioItem.getArtist();
				String year = audioItem.getYear();
				boolean hasAlbum = (((album != null) && (album.length() > 0)) ? true
						: false);
				boolean hasArtist = (((artist != null) && (artist.length() > 0)) ? true
						: false);
				boolean hasYear = (((year != null) && (year.length() > 0)) ? true
						: false);

				if ((hasAlbum == true) || (hasArtist == true)
						|| (hasYear == true)) {
					// We have some metadata. Use it.
					nowPlaying = trackTitle + " (";

					if (hasAlbum == true) {
						nowPlaying = nowPlaying + album;

						if (hasArtist == true) {
							nowPlaying = nowPlaying + ", " + artist;
						}

						if (hasYear == true) {
							nowPlaying = nowPlaying + ", " + year;
						}
					} else if (hasArtist == true) {
						nowPlaying = nowPlaying + artist;

						if (hasYear == true) {
							nowPlaying = nowPlaying + ", " + year;
						}
					} else if (hasYear == true) {
						nowPlaying = nowPlaying + year;
					}
					nowPlaying = nowPlaying + ")";
				} else {
					nowPlaying = trackTitle;
				}

				// Append the URI where the item asks for it.
				if (audioItem.showsUri()) {
					if (nowPlaying.length() > 0) {
						nowPlaying = nowPlaying + " ";
					}
					nowPlaying = nowPlaying + audioItem.getUri();
				}
			} else {
				// Without a title, the URI alone is used; with neither, the result is empty.
				String mediaPath = audioItem.getUri();

				if ((mediaPath != null) && (mediaPath.length() > 0)) {
					nowPlaying = audioItem.getUri();
				} else {
					nowPlaying = "";
				}
			}
		}
		// The result is formatted through listening_to, or is empty when nowPlaying is empty.
		return (nowPlaying.length() > 0) ? getString(R.string.listening_to, nowPlaying) : "";
	}

	/**
	 * The stored REPEAT_MODE wins, defaulting to OFF when absent, and valueOf throws for a stored
	 * name that is not a RepeatMode. The playlist, service and OFF fallbacks apply only when no
	 * preferences object is returned.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;

		SharedPreferences preferences = getSharedPreferences(
				"com.CYNEREN.OUMKALTHOUM.AudioActivity",
				Context.MODE_PRIVATE);

		if (preferences != null) {
			String statusText = preferences.getString("REPEAT_MODE",
					RepeatMode.OFF.name());
			repeatMode = RepeatMode.valueOf(statusText);
		}

		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	/**
	 * Applies the mode to the service, the local playlist and the indicator, then stores it under
	 * REPEAT_MODE with a synchronous commit and shows the message if there is one. Menu calls pass
	 * null and show no toast.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		SharedPreferences preferences = getSharedPreferences(
				"com.CYNEREN.OUMKALTHOUM.AudioActivity",
				Context.MODE_PRIVATE);

		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();

			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}

	/**
	 * Same pattern as getRepeatMode, using the PLAYLIST_MODE key with SEQUENTIAL as the default.
	 */
	final PlayOrder getShuffleMode() {
		PlayOrder playOrder = null;

		SharedPreferences preferences = getSharedPreferences(
				"com.CYNEREN.OUMKALTHOUM.AudioActivity",
				Context.MODE_PRIVATE);

		if (preferences != null) {
			String statusText = preferences.getString("PLAYLIST_MODE",
					PlayOrder.SEQUENTIAL.name());
			playOrder = PlayOrder.valueOf(statusText);
		}

		if (playOrder == null) {
			if (playlist != null) {
				playOrder = playlist.getPlayOrder();
			} else if (audioService != null) {
				playOrder = audioService.getPlayOrder();
			} else {
				playOrder = PlayOrder.SEQUENTIAL;
			}
		}
		return playOrder;
	}

	/**
	 * Sets the order on the local playlist, shuffling it for SHUFFLE, then on the service's
	 * playlist. It then stores PLAYLIST_MODE and shows the message if one is given.
	 */
	private void setShuffleMode(PlayOrder playOrder, String message) {
		if (playlist != null) {
			playlist.setPlayOrder(playOrder);

			if (playOrder == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = null;

		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}

		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(playOrder);

			if (playOrder == PlayOrder.SHUFFLE) {
				// Reshuffle the service's playlist unless it matches ours.
				boolean shouldReshuffle = true;

				// The service's list is reshuffled only when hasSameOrder reports that it differs
				// from the local one; with no local playlist, it is always reshuffled.
				if (playlist != null) {
					shouldReshuffle = (servicePlaylist.hasSameOrder(playlist) == false);
				}

				if (shouldReshuffle) {
					servicePlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(playOrder);
		SharedPreferences preferences = getSharedPreferences(
				"com.CYNEREN.OUMKALTHOUM.AudioActivity",
				Context.MODE_PRIVATE);

		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();

			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playOrder.name());
				editor.commit();
			}
		}

		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}

	/*
	 * Sets the text of the current time.
	 */
	final void setTimeCurrent(String timeCurrent) {
		// The label is found on first use and cached; if the layout lacks it, the text is dropped.
		if (this.timeCurrent == null) {
			this.timeCurrent = (TextView) findViewById(R.id.time_current);
		}

		if (this.timeCurrent != null) {
			this.timeCurrent.setText(timeCurrent);
		}
	}

	/*
	 * Sets the text of the total audio time.
	 */
	private void setTimeTotal(String timeTotal) {
		// Same lazy lookup as setTimeCurrent, for the total-time label.
		if (this.timeTotal == null) {
			this.timeTotal = (TextView) findViewById(R.id.time_total);
		}

		if (this.timeTotal != null) {
			this.timeTotal.setText(timeTotal);
		}
	}

	/*
	 * Sets the track title text.
	 */
	final void setTrackTitle(String trackTitle) {
		// statusText is updated even when no title view exists, so the saved state and the
		// receiver checks see the latest title. The share action is refreshed so that it shares
		// the new track.
		statusText = trackTitle;

		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (trackTitleView != null) {
			trackTitleView.setText(trackTitle);
		}
		if (shareActionProvider != null) {
			shareActionProvider.setShareIntent(createShareIntent());
		}
	}

	/*
	 * Asks the playlist manager to save the current playlist.
	 */
	final void savePlaylist() {
		Intent intent = new Intent(
				"com.CYNEREN.OUMKALTHOUM.Audio121114.PlaylistManager.action.SAVE",
				null, this,
				Audio121114_PlaylistManager.class);
		intent.putExtra(
				"com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME",
				PLAYLIST_FILENAME);
		// The playlist reaches the manager through its static holder before the SAVE request is
		// sent; a null playlist is handed over as it is.
		Audio121114_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/*
	 * Saves the list position and the playlist state in the preferences.
	 */
	private void savePlaybackState() {
		// Example: with rows 0 to 4 scrolled off and row 5 partly visible at top -40 px, this
		// stores listIndex 5 and listTop -40, which refreshList later passes to
		// setSelectionFromTop. playerState and currentTrack are stored only when there is a
		// playlist.
		int listIndex = getListView().getFirstVisiblePosition();
		View firstListItem = getListView().getChildAt(0);
		int top = (firstListItem == null) ? 0 : firstListItem.getTop();

		SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);

		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();

			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", top);

				if (playlist != null) {
					editor.putString("playerState",
							playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/*
	 * Sets the ringtone for the selected item.
	 */
	private void setAsRingtone(int offset, int ringTone) {
		// Checks in order that external storage is mounted, a playlist and a valid item exist, the
		// item is not a live stream, and, for ringtones, a phone radio is present. Only then does
		// SetRingtoneService receive the item, the folder and the type; each failed check shows
		// its own toast.
		String status = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(status)) {
			if (playlist != null) {
				AudioItem audioItem = null;

				if (playlist.isValidIndex(offset)) {
					audioItem = playlist.getItem(offset);
				}

				if (audioItem != null) {
					if (audioItem.getStreamType().isLive()) {
						Toast
								.makeText(
										this,
										getString(
												R.string.unable_to_set_live_stream,
												getRingtoneTypeName(ringTone)),
										Toast.LENGTH_LONG).show();
					} else if ((hasTelephony() == false)
							&& (ringTone == RingtoneManager.TYPE_RINGTONE)) {
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						Intent serviceIntent = new Intent(this,
								SetRingtoneService.class);
						serviceIntent
								.putExtra(
										"com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_ITEM",
										audioItem);
						serviceIntent
								.putExtra(
										"com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_FOLDER",
										playlist.getFolder());
						serviceIntent
								.putExtra(
										"com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_TYPE",
										ringTone);
						startService(serviceIntent);
					}
				} else {
					Toast
							.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			// Notify user that they need external storage to do this.
			Toast
					.makeText(
							this,
							getString(
									R.string.unable_to_set_no_external_storage,
									getRingtoneTypeName(ringTone)),
							Toast.LENGTH_LONG).show();
		}
	}

	/*
	 * Asks the playlist manager to expand the playlist from the track
	 * resources.
	 */
	final void expandPlaylist() {

		// Builds an empty playlist shell with the fixed id, the stored modes and the owner, and
		// publishes it through the manager's static holder. It then asks the manager to fill it
		// from the four resource arrays and save it afterwards. The receiver hides the progress
		// indicator on PLAYLIST_EXPANDED or on an ERROR_EXPANDING error.
		Intent intent = new Intent(
				"com.CYNEREN.OUMKALTHOUM.Audio121114.PlaylistManager.action.EXPAND",
				null, getApplicationContext(),
				Audio121114_PlaylistManager.class);
		Playlist currentPlaylist = new PlaylistExpander(this)
				.setId("Audio121114/playlist_578173_608504_121114")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlayOrder(getShuffleMode())
				.setRepeatMode(getRepeatMode()).setOwner(this.getClass()
						.getName()).build();

		// If the builder returns null, the user is told and the list is refreshed with the
		// existing playlist.
		if (currentPlaylist != null) {
			Audio121114_PlaylistManager.setCurrentPlaylist(currentPlaylist);
			intent.putExtra(
					"com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio121114_track_files);
			intent.putExtra(
					"com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio121114_track_titles);
			intent.putExtra(
					"com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio121114_track_descriptions);
			intent.putExtra(
					"com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio121114_track_types);
			intent.putExtra(
					"com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME",
					PLAYLIST_FILENAME);
			intent.putExtra(
					"com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(intent);
			showProgressAction();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/*
	 * Shows the icon for the given repeat mode.
	 */
	void updateRepeatIndicator(RepeatMode repeatMode) {
		// Unknown modes show the off icon, and a missing indicator view is skipped.
		ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);

		if (imageView != null) {
			switch (repeatMode) {
			case ALL_TRACKS:
				imageView
						.setImageDrawable(getResources()
								.getDrawable(
										R.drawable.ic_indicator_repeat_all));
				break;

			case OFF:
				imageView
						.setImageDrawable(getResources()
								.getDrawable(
										R.drawable.ic_indicator_repeat_off));
				break;

			case ONE_TRACK:
				imageView
						.setImageDrawable(getResources()
								.getDrawable(
										R.drawable.ic_indicator_repeat_one));
				break;

			default:
				imageView
						.setImageDrawable(getResources()
								.getDrawable(
										R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/*
	 * Returns true if the service plays the same playlist as this activity.
	 */
	final boolean isPlayingFromPlaylist() {
		// False whenever the service or the local playlist is missing; otherwise isSamePlaylist
		// decides.
		boolean same = false;

		if (audioService != null) {
			same = playlist != null
					&& playlist.isSamePlaylist(audioService
							.getPlaylist());
		}
		return same;
	}

	/*
	 * Returns true if the given URI is non-null and differs from lastHtml.
	 */
	boolean isDifferentFromLast(String uri) {
		boolean isDifferent = false;

		if (uri != null) {
			isDifferent = (uri.equals(lastHtml) == false);
		}
		return isDifferent;
	}

	/*
	 * Returns true if a cached file exists for the given URI.
	 */
	boolean isCached(String uri) {
		// The checks short-circuit, so getPath is called only with a bound service and a non-empty
		// URI.
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getPath(uri)).exists();
	}

	/*
	 * Clears the running track info request and posts the result to the UI
	 * thread.
	 */
	void onTrackInfoLoaded(AudioItem item, StreamMetadata metadata) {
		// Clearing the task and the pending item first lets a new request start while
		// PlayTrackTask2 waits on the main handler.
		infoTask = null;
		pendingInfoItem = null;

		if (mainHandler != null) {
			mainHandler.post(new PlayTrackTask2(this, item, metadata));
		}
	}

	/*
	 * Fills the track info fields from the item and its stream metadata.
	 */
	void setTrackInfo(AudioItem item, StreamMetadata metadata) {
		// Metadata is used only when it is not the shared empty instance, compared by identity.
		// Example: title Radio with song title Tune gives Radio, two line separators, then Tune.
		// The shoutcast text has five lines: online or offline, current and unique listeners,
		// peak, maximum and bitrate. Artist, album and year are always emptied, so the dialog
		// hides their rows.
		if ((metadata != null) && (metadata != StreamMetadata.empty())) {
			String separator = System.getProperty("line.separator");

			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + separator + separator
						+ metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(separator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners())))
					.append(separator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners())))
					.append(separator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners())))
					.append(separator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate())))
					.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/*
	 * Hands the given playlist to the service, keeping the service's current
	 * track selected when both playlists have the same content.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		// A service with no playlist simply receives the new one, and a service holding a
		// different playlist by isSamePlaylist is left unchanged. Otherwise the new playlist takes
		// the service's player state and, when the service's playlist is not equal to the
		// activity's, its current track, before being handed to the service.
		if ((audioService != null) && (newPlaylist != null)) {
			Playlist servicePlaylist = audioService.getPlaylist();

			if (servicePlaylist != null) {

				if (servicePlaylist.equals(playlist) == false) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// Example: the service's index 4 no longer holds its current item, so the item
					// is searched in the new playlist, first as an item and then by URI. If it is
					// found at 2, the new playlist's current index becomes 2; an invalid result
					// leaves the index as it was.
					int mediaIndex = servicePlaylist.getCurrentIndex();

					if (mediaIndex == -1
							|| !AudioItem.isSameItem(
									servicePlaylist.getItem(mediaIndex),
									audioService.getCurrentItem())) {
						AudioItem audioItem = audioService.getCurrentItem();

						if (audioItem != null) {
							mediaIndex = newPlaylist.indexOf(audioItem);

							if (mediaIndex == -1) {
								mediaIndex = newPlaylist.indexOfUri(audioItem
										.getUri());
							}
						} else {
							mediaIndex = -1;
						}
					}

					if (newPlaylist.isValidIndex(mediaIndex)) {
						newPlaylist.setCurrentIndex(mediaIndex);
					}
				}
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/*
	 * Prepare the share intent based on the currently playing music.
	 */
	private Intent createShareIntent() {
		// Priority order: the service's now-playing text, unless empty or no_track, plus the URI
		// when the item shows it; then the playlist's current item; then a listening_to line
		// naming the app.
		String shareText = "";

		if ((audioService != null) && (audioService.hasTrack() == true)) {
			String trackTitle = audioService.getNowPlayingText();

			if ((trackTitle != null) && (trackTitle.length() > 0)
					&& (trackTitle.equals(getString(R.string.no_track)) == false)) {
				shareText = getString(R.string.listening_to, trackTitle);
			}
			AudioItem currentItem = audioService.getCurrentItem();

			if ((currentItem != null) && (currentItem.showsUri())) {
				if (shareText.length() > 0) {
					shareText = shareText + " ";
				}
				shareText = shareText + currentItem.getUri();
			}
		} else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			shareText = buildNowPlayingText(playlist.getCurrentItem());
		}

		if (shareText.length() == 0) {
			String appName = ActionBarHelper.getAppName(this, themeId);
			shareText = getString(R.string.listening_to, appName);
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		return intent;
	}

	/*
	 * Returns a sensible name for the given ringtone type.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		// Callers pass only the three RingtoneManager types, and any other value throws
		// IllegalArgumentException.
		String name = null;

		switch (ringtoneType) {
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound);
			break;

		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound);
			break;

		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone);
			break;

		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return name;
	}

	/*
	 * Returns true unless the device reports that it has no phone radio.
	 */
	private boolean hasTelephony() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		// A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE returns
		// false.
		return (telephonyManager == null)
				|| (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/*
	 * Sets or updates the list adapter for the current playlist and restores
	 * the saved list position.
	 */
	void refreshList(ListView list) {
		// Creates the adapter the first time and afterwards only swaps its playlist, then restores
		// the position saved by savePlaybackState, defaulting to the top.
		if (list != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio121114));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();

				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// Reselect the saved list position.
			SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);

			if (preferences != null) {
				int listIndex = preferences.getInt("listIndex", 0);
				int listTop = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			if (needsListRefresh && (playlist != null)
					&& (audioService != null)) {
				boolean samePlaylist = playlist.isSamePlaylist(audioService
						.getPlaylist());

				// By Java precedence this reads as stopped OR (paused AND a different playlist).
				// Example: a paused service on another playlist starts track 0 here, while a
				// paused service on this playlist is left alone.
				if (audioService.isStopped() || ((audioService.isPaused() == true))
						&& (samePlaylist == false)) {
					playTrack(0);
				}
				needsListRefresh = false;
			}
		}
	}

	/*
	 * Shows the icon for the given play order.
	 */
	void updateShuffleIndicator(PlayOrder playOrder) {
		// Unknown play orders show the shuffle-off icon, and a missing indicator view is skipped.
		ImageView imageView = (ImageView) findViewById(R.id.indicator_shuffle);

		if (imageView != null) {
			switch (playOrder) {
			case SEQUENTIAL:
				imageView
						.setImageDrawable(getResources()
								.getDrawable(
										R.drawable.ic_indicator_shuffle_off));
				break;

			case SHUFFLE:
				imageView
						.setImageDrawable(getResources()
								.getDrawable(
										R.drawable.ic_indicator_shuffle_on));
				break;

			default:
				imageView
						.setImageDrawable(getResources()
								.getDrawable(
										R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/*
	 * Ticker for the current time label, and the runnable that updates the
	 * seek bar.
	 */
	ProgressTimer progressTicker = new ProgressTimer(new BlinkTask22(
			this));
	/**
	 * Posted on the seek bar by refreshSeekBar, to run 1000 ms after a refresh made while the
	 * service is playing.
	 */
	Runnable progressUpdater = new ProgressUpdateTask22(
			this);
}
