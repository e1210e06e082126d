/*
 * Shows a fixed set of audio tracks as a list with play, pause, stop, previous, next, shuffle and
 * repeat controls, plus context actions for downloads, ringtones, sharing and track info. onStart
 * binds to AudioService and registers three receivers, which call back into the package-visible
 * methods here to update the seek bar, title and list; onStop releases them all. The playlist is
 * either built straight from resource arrays or, when expandable, loaded, expanded and saved
 * through Audio121175_PlaylistManager, whose broadcasts bring the result back. Shuffle and repeat
 * modes live in shared preferences and are pushed to both the local playlist and the service's.
 * Track info dialogs start background tasks whose results come back through handler.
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
import com.actionbarsherlock.widget.ShareActionProvider;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

import java.io.File;
import java.io.IOException;

/**
 * Controls act on the service only while it holds the same playlist as this activity
 * (isPlaylistPlaying); otherwise previous and next just move the local selection.
 */
public class Audio121175 extends SherlockListActivity implements View.OnClickListener {

	private static boolean initialized = true;
	/**
	 * Shared helper that decides in onCreate whether the action bar shows home as up.
	 */
	private static HomeUpHelper themeHelper = new HomeUpHelper();

	/**
	 * -1 means not yet resolved; onCreate fills it from ActionBarHelper and later code uses it for
	 * the theme and the app name.
	 */
	int themeId = -1;
	/**
	 * Playlist shown by the list; replaced by the playlist receiver, and compared with the
	 * service's playlist through isSamePlaylist.
	 */
	Playlist playlist;
	/**
	 * Overwritten from PodcastPreferences on every onStart.
	 */
	private StreamType playerType = StreamType.STREAM;
	private Toast toast = null;
	/**
	 * List scroll state saved in onSaveInstanceState and restored once in onResume, then cleared
	 * so it is not applied twice.
	 */
	private Parcelable listState;

	boolean serviceBound = false;
	/**
	 * Marks a bindService call that has been issued; cleared only in onStop, which also unbinds on
	 * its account.
	 */
	private boolean bindPending = false;
	/**
	 * Bound audio service, or null before the connection arrives and after onDestroy; most methods
	 * check it before use.
	 */
	AudioService service;
	boolean didScroll = false;
	/**
	 * These flags gate both adding the context menu entries and acting on them.
	 */
	private boolean ringtoneMenuEnabled = true;
	private boolean notificationMenuEnabled = true;
	private boolean alarmMenuEnabled = true;
	private boolean shareMenuEnabled = true;

	/**
	 * When false, the share item is removed from the options menu.
	 */
	private boolean shareOptionEnabled = true;
	// Share provider of the options menu, kept so its intent can follow track changes
	private ShareActionProvider shareActionProvider;
	// Context menu items
	private static final int CTXMENU_SET_SELECTED_AS_RINGTONE = 1;
	/**
	 * These values are used as context menu group ids; each entry's item id carries the list row
	 * position, see onCreateContextMenu.
	 */
	private static final int CTXMENU_SET_SELECTED_AS_NOTIFICATION = 2;
	private static final int CTXMENU_SET_SELECTED_AS_ALARM = 3;
	private static final int CTXMENU_SHARE_SELECTED = 4;
	private static final int CTXMENU_TRACK_INFO = 6;
	private static final int CTXMENU_PLAY_SELECTED = 14;
	private static final int CTXMENU_RESUME_PLAYBACK = 15;
	private static final int CTXMENU_PAUSE_PLAYBACK = 16;
	private static final int CTXMENU_STOP_PLAYBACK = 17;
	private static final int CTXMENU_RESTART_PLAYBACK = 18;
	private static final int CTXMENU_PLAY_AFTER_DOWNLOAD_SELECTED = 11;
	private static final int CTXMENU_DOWNLOAD_SELECTED = 12;
	private static final int CTXMENU_CANCEL_DOWNLOAD = 13;
	private static final int CTXMENU_DELETE_DOWNLOADED = 19;

	// Dialogs
	private static final int ABOUT_DIALOG = 0;
	/**
	 * Ids for the managed dialogs built in onCreateDialog and filled in onPrepareDialog.
	 */
	private static final int SHOW_TRACK_INFO_DIALOG = 2;
	private static final int GET_TRACK_INFO_DIALOG = 3;

	// Maximum age of a saved playlist before it is reloaded (one day)
	private static final long PLAYLIST_MAX_AGE = 86400000L;

	/**
	 * Time label that the receivers write and controlsHelper blinks while paused.
	 */
	TextView currentTimeView;
	boolean blinkVisible;
	private TextView totalTimeView;
	private TextView trackTitleView;
	/**
	 * Cached seek bar; onStop clears it and updateSeekBar always looks it up again.
	 */
	SeekBar seekBar;
	private ImageButton playButton;
	private ImageButton pauseButton;

	// Preferences
	private static final String PREFS_NAME = "com.CYNEREN.OUMKALTHOUM.AudioActivity";

	// Broadcast receivers
	private Audio121175$AudioServiceReceiver audioServiceReceiver;
	private Audio121175$PlaylistManagerReceiver playlistReceiver;
	private Audio121175$SetRingtoneReceiver ringtoneReceiver;

	// Used to post track info results on the UI thread
	private final Handler handler = new Handler();
	/**
	 * Created in the constructor; receivers start it for the paused state and stop it for the
	 * others.
	 */
	ProgressTimer controlsHelper;
	/**
	 * Last text given to setTrackTitle; saved and restored across recreation and compared with the
	 * no_track string.
	 */
	String statusText;
	/**
	 * Item whose info is being fetched; set by the context menu before showDialog, cleared once a
	 * result is posted.
	 */
	AudioItem gettingTrackInfo;
	/**
	 * Running info task, cancelled in onDestroy.
	 */
	TrackInfoTask3 trackInfoTask;
	private View trackInfoView;
	/**
	 * Reset in onCreate; while true, refreshList may autoplay track 0 once and then clears it.
	 */
	boolean needsSelectionRefresh;
	boolean cacheServiceBound;
	AudioCacheService cacheService;
	private MenuItem refreshMenuItem;
	/**
	 * Records a spinner request made before the refresh menu item existed; onCreateOptionsMenu
	 * honours it.
	 */
	private boolean refreshInProgress;
	/**
	 * Whether the options menu keeps the refresh item; true only for expandable playlists.
	 */
	private boolean needRefreshAction;
	private boolean retainingConfiguration;
	/**
	 * Offset added to list positions to get playlist indices in the click and menu handlers.
	 */
	private int headerCount;
	/**
	 * True when the track resource arrays need expansion through the playlist manager rather than
	 * a direct build.
	 */
	private boolean playlistExpandable;
	/**
	 * Location compared by isNewTrack before querying a live stream; volatile so a write from
	 * another thread is seen on the UI thread.
	 */
	volatile String lastBad7Html;
	/**
	 * True while the track info dialog is up; saved so the dialog can be refilled after
	 * recreation.
	 */
	boolean showingTrackInfo;
	/**
	 * Scroll offset of the info dialog, saved in onSaveInstanceState.
	 */
	int trackInfoScrollY;
	/**
	 * Text shown by the track info dialog; filled by setTrackInfo and saved across recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	private int displayRotation = -1;
	private CacheSyncTask2 metadataTask;
	private ImageView backgroundImage;
	private ServiceConnection audioServiceConnection = new PlaybackConnection2(this);
	private ServiceConnection cacheServiceConnection = new CacheConnection4(this);
 
	/**
	 * controlsHelper is created here so it exists before any receiver calls start or stop on it.
	 */
	public Audio121175() {
		super();
		controlsHelper = new ProgressTimer(new BlinkRunnable19(this));
	}

	/**
	 * Builds "Title (Artist, Album, Year)" and wraps it in the listening_to string. Missing parts
	 * are skipped along with their separators. Example: title "Song", artist "A", no album, year
	 * "1970" gives "Song (A, 1970)". A null item, or one with no title and no URI, yields "".
	 */
	private String buildNowPlayingText(AudioItem item) {
		String nowPlaying = "";

		if (item != null) {
			nowPlaying = item.getTitle();

			if (nowPlaying == null || nowPlaying.length() == 0) {
				// With no title the URI alone is used, and artist, album, year and showsUri are
				// not consulted.
				nowPlaying = item.getUri() != null && item.getUri().length() > 0 ? item.getUri() : "";
			} else {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();

				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;

				if (hasArtist || hasAlbum || hasYear) {
					nowPlaying += " (";

					if (hasArtist) {
						nowPlaying += artist;
						if (hasAlbum) {
							nowPlaying += ", " + album;
						}
						if (hasYear) {
							nowPlaying += ", " + year;
						}
					} else if (hasAlbum) {
						nowPlaying += album;
						if (hasYear) {
							nowPlaying += ", " + year;
						}
					} else if (hasYear) {
						nowPlaying += year;
					}

					nowPlaying += ")";
				}

				// Example: "Song (A, 1970)" with showsUri true becomes "Song (A, 1970) " followed
				// by the URI.
				if (item.showsUri()) {
					if (nowPlaying.length() > 0) {
						nowPlaying += " ";
					}
					nowPlaying += item.getUri();
				}
			}
		}

		return (nowPlaying.length() > 0) ? getString(R.string.listening_to, nowPlaying) : "";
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

	@Override
	public void onClick(View v) {
		if (v == null) return;

		int id = v.getId();

		// Play hands the current playlist to the service first, so the TRACK_INDEX extra refers to
		// that playlist; without a playlist index 0 is sent.
		if (id == R.id.play) {
			if (service != null) {
				service.setPlaylist(playlist);
				service.refresh();

				Intent intent = new Intent(service.getPlayAction(), null, this, service.getClass());
				intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
				intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);

				startService(intent);
			}
		} else if (id == R.id.pause) {
			if (service != null) {
				// Pause and stop are sent as service intents instead of direct calls; nothing
				// happens while unbound.
				startService(new Intent(service.getPauseAction(), null, this, service.getClass()));
			}
		} else if (id == R.id.stop) {
			if (service != null) {
				startService(new Intent(service.getStopAction(), null, this, service.getClass()));
			}
		} else if (id == R.id.prev) {
			// When the service holds this playlist the service moves tracks; otherwise only the
			// local selection moves and the list is redrawn to show it.
			if (isPlaylistPlaying()) {
				startService(new Intent(service.getPrevAction(), null, this, service.getClass()));
			} else if (playlist != null) {
				playlist.previous();
				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.next) {
			if (isPlaylistPlaying()) {
				startService(new Intent(service.getNextAction(), null, this, service.getClass()));
			} else if (playlist != null) {
				playlist.advance(AdvanceReason.MANUAL);
				BaseAdapter adapter = (BaseAdapter) getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.indicator_shuffle_box) {
			// Shuffle toggles between the two orders, with a toast naming the new state.
			if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
				setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			} else {
				setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
		} else if (id == R.id.indicator_repeat_box) {
			RepeatMode mode = getRepeatMode();

			// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF on each tap.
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
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = true;
		// The item id is the list row position that onCreateContextMenu stored; -1 means no row
		// and goes to the superclass.
		int position = item.getItemId();

		if (position != -1) {
			// Converted to a playlist index by adding the header offset.
			position += headerCount;
			switch (item.getGroupId()) {
			case CTXMENU_CANCEL_DOWNLOAD:
				// Cancelling needs a bound cache service; without one the request is dropped.
				if (playlist != null && cacheService != null) {
					AudioItem playItem = playlist.getItem(position);
					if (playItem != null) {
						cacheService.cancelDownload(playItem.getUri());
					}
				}
				break;
			case CTXMENU_PLAY_AFTER_DOWNLOAD_SELECTED:
				if (playlist != null) {
					AudioItem playItem = playlist.getItem(position);

					if (playItem != null) {
						// Only cacheable items that are not live streams can be downloaded; others
						// are ignored silently.
						if (playItem.isCacheable() && !playItem.getStreamType().isLive()) {
							if (cacheService != null) {
								// Play-after-download passes true where plain download passes
								// false, matching the AUTOPLAY extra of the fallback intent.
								cacheService.startDownload(playItem.getUri(), false, true);
							} else {
								/*
								 * Create an intent to launch the download
								 * operations on the AudioCacheService
								 */
								Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", playItem.getUri());
								intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", true);

								/*
								 * Start (or create) the service to download the
								 * music
								 */
								startService(intent);
							}
						}
					}
				}
				break;
			case CTXMENU_DOWNLOAD_SELECTED:
				if (playlist != null) {
					AudioItem playItem = playlist.getItem(position);

					if (playItem != null) {
						if (playItem.isCacheable() && !playItem.getStreamType().isLive()) {
							if (cacheService != null) {
								cacheService.startDownload(playItem.getUri(), false, false);
							} else {
								/*
								 * Create an intent to launch the download
								 * operations on the AudioCacheService
								 */
								Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", playItem.getUri());
								intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", false);

								/*
								 * Start (or create) the service to download the
								 * music
								 */
								startService(intent);
							}
						}
					}
				}
				break;
			case CTXMENU_DELETE_DOWNLOADED:
				if (playlist != null) {
					AudioItem playItem = playlist.getItem(position);
					if (playItem != null) {
						if (cacheService != null) {
							cacheService.deleteItem(playItem.getUri());
						} else {
							/* Ask the cache service to delete the downloaded file */
							Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", playItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			case CTXMENU_PAUSE_PLAYBACK:
				if (service != null && playlist != null) {
					// Pause, stop and restart act on the service only when the row is the current
					// track of the playlist the service holds.
					if (playlist.isSamePlaylist(service.getPlaylist()) && playlist.isCurrentIndex(position)) {
						service.refresh();
						service.setAutoPlay(false);

						/* Sends a pause request to the service */
						startService(new Intent(service.getPauseAction(), null, this, service.getClass()));
					}
				}
				break;
			case CTXMENU_PLAY_SELECTED:
				playTrack(position);
				break;
			case CTXMENU_RESUME_PLAYBACK:
				playTrack(position);
				break;
			case CTXMENU_RESTART_PLAYBACK:
				if (service != null && playlist != null) {
					boolean touchedTrack = false;

					/*
					 * If this is the current track, need to reset it before
					 * playing
					 */
					if (playlist.isSamePlaylist(service.getPlaylist()) && playlist.isCurrentIndex(position)) {
						service.refresh();
						service.setAutoPlay(false);
						service.seekTo(0);
						if (cacheService != null) {
							cacheService.setLength(playlist.getItemUri(position), 0);
						}
						touchedTrack = true;
					} else {
						if (cacheService != null) {
							cacheService.setLength(playlist.getItemUri(position), 0);
							touchedTrack = true;
						}
					}

					// Rows are redrawn only when a track was actually reset.
					if (touchedTrack) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case CTXMENU_STOP_PLAYBACK:
				if (service != null && playlist != null) {
					if (playlist.isSamePlaylist(service.getPlaylist()) && playlist.isCurrentIndex(position)) {
						service.refresh();
						service.setAutoPlay(false);

						startService(new Intent(service.getStopAction(), null, this, service.getClass()));
					}
				}
				break;
			case CTXMENU_SET_SELECTED_AS_RINGTONE:
				// Enabled flags are checked again because the menu entries could have been built
				// under different settings.
				if (ringtoneMenuEnabled) {
					setRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case CTXMENU_SET_SELECTED_AS_NOTIFICATION:
				if (notificationMenuEnabled) {
					setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case CTXMENU_SET_SELECTED_AS_ALARM:
				if (alarmMenuEnabled) {
					setRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			case CTXMENU_SHARE_SELECTED:
				if (shareMenuEnabled) {
					Intent shareIntent = null;

					if (playlist != null) {
						AudioItem playItem = playlist.getItem(position);

						if (playItem != null) {
							String nowPlaying = buildNowPlayingText(playItem);

							// An item that yields no text falls back to "listening to" with the
							// app name.
							if (nowPlaying.length() == 0) {
								nowPlaying = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
							}

							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}

					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			case CTXMENU_TRACK_INFO:
				if (playlist != null) {
					AudioItem playItem = playlist.getItem(position);

					if (playItem != null) {
						playItem.getStreamType().isLive();

						// Stored before showDialog because onPrepareDialog reads the item from
						// this field.
						gettingTrackInfo = playItem;
						showDialog(GET_TRACK_INFO_DIALOG);
					}
				}
				break;
			default:
				handled = super.onContextItemSelected(item);
			}
		} else {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must supply the list view that getListView and registerForContextMenu use
		// below.
		setContentView(R.layout.audio_list);

		ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the inflated root's own id instead of replacing it with one from the
			// stub.
			controlsStub.setInflatedId(View.NO_ID);

			View controlView = controlsStub.inflate();

			if (controlView == null) {
				controlsStub.setVisibility(View.GONE);
			} else {
				TextView title = (TextView) controlView.findViewById(R.id.track_title);
				if (title != null) {
					// parseColor throws IllegalArgumentException for a bad string, in which case
					// the layout's color stays.
					try {
						int titleColor = Color.parseColor("#bebebe");
						title.setTextColor(titleColor);
					} catch (IllegalArgumentException e) {
						// Keep the default text color
					}
				}
			}
		}

		// Play and pause buttons are cached because updatePlayPauseButtons toggles their
		// visibility; every control routes clicks to onClick.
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

		ImageButton btn = (ImageButton) findViewById(R.id.prev);
		if (btn != null) {
			btn.setOnClickListener(this);
		}

		btn = (ImageButton) findViewById(R.id.next);
		if (btn != null) {
			btn.setOnClickListener(this);
		}

		View box = findViewById(R.id.indicator_shuffle_box);
		if (box != null) {
			box.setOnClickListener(this);
		}

		box = findViewById(R.id.indicator_repeat_box);
		if (box != null) {
			box.setOnClickListener(this);
		}

		// Kept when already set, so a resolved theme is not looked up twice.
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// Initialize action bar to default
			ActionBarHelper.setupActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "list"));
			// Apply appropriate theme
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView lv = getListView();
		registerForContextMenu(lv);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), R.drawable.audio121175_background_image);
		}

		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7f333333);
		}

		// Check if we should restore the activity to a previous state
		boolean restoringTrackInfo = false;
		// Restores the track info dialog state and the playlist refresh flags written by
		// onSaveInstanceState.
		if (savedInstanceState != null) {
			// Dialog displaying track information
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBad7Html = savedInstanceState.getString("LastBad7Html");
			gettingTrackInfo = savedInstanceState.getParcelable("GettingTrackInfo");
			// True when an info fetch was under way or the info dialog was showing.
			restoringTrackInfo = gettingTrackInfo != null ? true : showingTrackInfo;

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				// Puts the saved title back on screen at once, before any service broadcast
				// arrives.
				setTrackTitle(statusText);
			}

			// Playlist information
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		/*
		 * Establish a new playlist (or refresh the current one if it's based on
		 * remote data) based on the selected track type
		 */
		needsSelectionRefresh = false;
		// A new load or build starts only when the manager is idle; otherwise the running job's
		// broadcast will deliver the playlist.
		if (!Audio121175_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio121175_track_types, R.array.Audio121175_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;

				if (!showingTrackInfo && !restoringTrackInfo) {
					// Normally a saved playlist up to PLAYLIST_MAX_AGE old is accepted; while the
					// track info dialog is being restored the load passes 0 instead.
					loadPlaylist(PLAYLIST_MAX_AGE);
				} else {
					loadPlaylist(0);
				}
			} else {
				// Non-expandable playlists are built synchronously from the resource arrays, with
				// modes taken from preferences.
				playlist = new PlaylistExpander(this).setId("Audio121175/playlist_578173_608504_121175").fromResources(this, R.array.Audio121175_track_files, R.array.Audio121175_track_titles, R.array.Audio121175_track_descriptions,
						R.array.Audio121175_track_types).setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
				refreshList(lv);
			}
		} else {
			// On a fresh start while the manager is busy, the flags are recomputed; on recreation
			// the saved values from the bundle stand.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio121175_track_types, R.array.Audio121175_track_files);
				needRefreshAction = playlistExpandable;
			}

			if (Audio121175_PlaylistManager.isExpanding(this)) {
				// Only a running expansion shows the spinner, not a plain load or save.
				showRefreshSpinner();
			}
		}

		/*
		 * Configure the activity to manage the music stream volume so that the
		 * volume controls only affect the music stream
		 */

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		InterstitialAdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));

		// Apply any user interface tweaks requested in the preferences
		ScreenHelper.apply(this);

		// Current screen rotation, stored for later comparison.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo lmi = (AdapterView.AdapterContextMenuInfo) menuInfo;

		// Entries are added only for a valid playlist index; the group id is the action constant
		// and the item id the row position.
		int index = lmi.position + headerCount;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem audioItem = playlist.getItem(index);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());

				menu.add(CTXMENU_TRACK_INFO, lmi.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry also needs voice telephony, matching the check in setRingtone.
			if (ringtoneMenuEnabled && hasVoiceTelephony()) {
				menu.add(CTXMENU_SET_SELECTED_AS_RINGTONE, lmi.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationMenuEnabled) {
				menu.add(CTXMENU_SET_SELECTED_AS_NOTIFICATION, lmi.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmMenuEnabled) {
				menu.add(CTXMENU_SET_SELECTED_AS_ALARM, lmi.position, 0, R.string.audio_context_menu_alarm_sound);
			}

			if (shareMenuEnabled) {
				menu.add(CTXMENU_SHARE_SELECTED, lmi.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Managed dialogs are created once per id and reused; onPrepareDialog refills them each
		// time they are shown.
		Dialog dialog = null;

		switch (id) {
		case ABOUT_DIALOG:
			dialog = DialogFactory.createAboutDialog(this);
			break;
		case SHOW_TRACK_INFO_DIALOG:
			/* Inflate the track info dialog view structure */
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

			dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DismissClickListener(this)).setOnCancelListener(new DismissCancelListener(this)).create();
			break;
		case GET_TRACK_INFO_DIALOG: {
			// An indeterminate progress dialog shown while onPrepareDialog starts the info task.
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;

			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelTaskListener2(this));
		}
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();

		/*
		 * Inflate the playback menu options defined in the options menu
		 * resource.
		 */
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		/*
		 * Initialize the share action provider for the menu item to share the
		 * currently playing track.
		 */
		if (shareOptionEnabled) {
			MenuItem item = menu.findItem(R.id.share);

			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
				// Kept so setTrackTitle can replace the share intent whenever the title changes.
				shareActionProvider = provider;

				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		/*
		 * Inflate the default application options
		 */
		inflater.inflate(R.menu.default_options_menu, menu);

		/*
		 * Initialize the refresh button options
		 */
		if (needRefreshAction) {
			// If a spinner was requested before the menu existed, it is shown now that the item is
			// available.
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) {
				showRefreshSpinner();
			}
		} else {
			refreshMenuItem = null;
			// The refresh item is removed when the playlist is not expandable.
			menu.removeItem(R.id.refresh);
		}

		// Default options are inflated after the share setup, so the two menus are merged into
		// one.
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		InterstitialAdManager.onActivityDestroyed(this);

		super.onDestroy();

		// The info task is cancelled with interruption so its callback does not reach a destroyed
		// activity.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		gettingTrackInfo = null;
		service = null;

		/*
		 * Explicitly release the background image so its resources aren't
		 * leaked
		 */
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			// Both drawables are cleared, so the view holds neither image after the activity is
			// destroyed.
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// A negative index is ignored; otherwise the row's track starts playing.
		int index = position + headerCount;

		if (index >= 0) {
			playTrack(index);
		}

		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean eventHandled = false;

		switch (item.getItemId()) {
		case R.id.stop: {
			if (service != null) {
				startService(new Intent(service.getStopAction(), null, this, service.getClass()));
			}
			eventHandled = true;
			break;
			}
		case R.id.refresh:
			// The list position is saved first so refreshList can restore it once the expanded
			// playlist arrives.
			savePlayerPosition();
			expandPlaylist();
			eventHandled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			eventHandled = true;
			break;
		// eventHandled stays false for shuffle items, so the item is still passed to
		// ActionBarHelper and the superclass.
		case R.id.shuffle_mode_on:
			setShuffleMode(PlayOrder.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			// Repeat items count as handled only when a playlist exists.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				eventHandled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				eventHandled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				eventHandled = true;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			eventHandled = true;
			break;
		}

		// Items not handled above go to ActionBarHelper first, then to the superclass.
		return eventHandled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		InterstitialAdManager.onActivityPaused(this);

		super.onPause();

		// Saves list position and playlist state on every pause so refreshList can restore them
		// later.
		savePlayerPosition();

		retainingConfiguration = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == SHOW_TRACK_INFO_DIALOG) {
			// Each section (artist, album, year, stream status, description) shows its heading,
			// divider and text only when the text is non-empty and hides all three otherwise.
			if (showingTrackInfo && trackInfoView != null) {
				TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (title != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						title.setText(trackInfoTitle);
					} else {
						// An empty title shows the track_has_no_title string instead of a blank
						// line.
						title.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistHeader = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artist = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeader != null) {
						artistHeader.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artist != null) {
						artist.setText(trackInfoArtist);
						artist.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeader != null) {
						artistHeader.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artist != null) {
						artist.setVisibility(View.GONE);
					}
				}

				View albumHeader = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView album = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeader != null) {
						albumHeader.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (album != null) {
						album.setText(trackInfoAlbum);
						album.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeader != null) {
						albumHeader.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (album != null) {
						album.setVisibility(View.GONE);
					}
				}

				View yearHeader = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView year = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeader != null) {
						yearHeader.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (year != null) {
						year.setText(trackInfoYear);
						year.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeader != null) {
						yearHeader.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (year != null) {
						year.setVisibility(View.GONE);
					}
				}

				View shoutcastHeader = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcast = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeader != null) {
						shoutcastHeader.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcast != null) {
						shoutcast.setText(trackInfoShoutcast);
						shoutcast.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeader != null) {
						shoutcastHeader.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcast != null) {
						shoutcast.setVisibility(View.GONE);
					}
				}

				View descriptionHeader = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView description = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeader != null) {
						descriptionHeader.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (description != null) {
						description.setText(trackInfoDescription);
						description.setVisibility(View.VISIBLE);

						ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (sv != null) {
							// Posted rather than run directly, so it runs on the UI thread after
							// the new text has been set.
							sv.post(new ScrollToPositionRunnable2(this, sv));
						}
					}
				} else {
					if (descriptionHeader != null) {
						descriptionHeader.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (description != null) {
						description.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == GET_TRACK_INFO_DIALOG) {
			AudioItem item = gettingTrackInfo;

			if (item != null) {
				// Live streams are queried with StreamInfoTask; assets and other items use their
				// own info tasks.
				if (item.getStreamType().isLive()) {
					// A live stream is queried only when its location differs from lastBad7Html.
					// Otherwise empty metadata is posted at once.
					if (isNewTrack(item.getUri())) {
						gettingTrackInfo = item;

						TrackEventAdapter callback = new TrackEventAdapter(this, item);
						StreamInfoTask task = new StreamInfoTask(callback);
						trackInfoTask = task;
						task.execute(item.getUri());
					} else {
						// Posting empty metadata still closes the progress dialog through the
						// normal result path.
						postTrackInfo(item, StreamMetadata.empty());
					}
				} else {
					gettingTrackInfo = item;

					if (item.isAsset()) {
						TrackInfoHandler infoCallback = new TrackInfoHandler(this, item);
						AssetInfoTask task = new AssetInfoTask(infoCallback);
						trackInfoTask = task;

						try {
							String assetPath = item.getUri();
							String playlistFolder = playlist != null ? playlist.getFolder() : null;

							// Example: folder "tracks" and URI "a.mp3" open "tracks/a.mp3"; a null
							// or empty folder leaves the URI as it is.
							if (playlistFolder != null && !"".equals(playlistFolder)) {
								assetPath = playlistFolder + '/' + assetPath;
							}

							AssetFileDescriptor assetInfo = getAssets().openFd(assetPath);
							task.execute(assetInfo);
						} catch (IOException e) {
							// When the asset cannot be opened, the task and item are cleared and
							// ShowTrackInfoRunnable is posted instead of running a task.
							e.printStackTrace();
							trackInfoTask = null;
							gettingTrackInfo = null;
							if (handler != null) {
								handler.post(new ShowTrackInfoRunnable(this, item));
							}
						}
					} else {
						TrackInfoHandler infoCallback = new TrackInfoHandler(this, item);
						RemoteInfoTask task = new RemoteInfoTask(infoCallback);
						trackInfoTask = task;
						// Anything not live and not an asset is looked up remotely by its URI.
						task.execute(item.getUri());
					}
				}
			} else {
				// Reached when the dialog opens with no item, for instance after the pending item
				// was cleared.
				if (handler != null) {
					handler.post(new ShowTrackErrorRunnable(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.shuffle_mode);

		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				// The submenu check marks are set from preferences on each open, so they follow
				// changes made with the on-screen buttons.
				MenuItem selection = subMenu.findItem(getShuffleMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (selection != null) {
					selection.setChecked(true);
				}
			}
		}

		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				RepeatMode mode = getRepeatMode();
				// OFF is the default when the mode matches none of the cases.
				int modeId = R.id.repeat_mode_off;
				switch (mode) {
				case OFF:
					modeId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					modeId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					modeId = R.id.repeat_mode_all;
					break;
				}

				MenuItem selection = subMenu.findItem(modeId);
				if (selection != null) {
					selection.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Only expandable playlists re-sync on restart: an EXPANDED status expands again, SAVED
		// reloads within PLAYLIST_MAX_AGE, any other status does nothing.
		if (playlistExpandable) {
			InterstitialAdManager.onActivityRestarted();

			PlaylistStatus status = Audio121175_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(PLAYLIST_MAX_AGE);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (listState != null) {
			// Applied once, then cleared, so later resumes keep the user's scroll position.
			getListView().onRestoreInstanceState(listState); // restore the list position
			listState = null;
		}

		InterstitialAdManager.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the activity is being recreated for a configuration change; onPause clears it
		// again.
		retainingConfiguration = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Keys must match those read in onCreate. "LastBad7Html" holds lastBad7Html, and
	 * "StartProgressWhenActionReady" holds refreshInProgress.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// Also kept in listState, so onResume can reapply it within the same instance.
		listState = getListView().onSaveInstanceState(); // save the list position
		savedInstanceState.putParcelable("listState", listState);

		if (gettingTrackInfo != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", gettingTrackInfo);
		}

		savedInstanceState.putString("LastBad7Html", lastBad7Html);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// The scroll offset is read only while the dialog is showing, else the old value stays.
		if (showingTrackInfo && trackInfoView != null) {
			View sv = trackInfoView.findViewById(R.id.scrollview);
			if (sv != null) {
				trackInfoScrollY = sv.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);

		savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		InterstitialAdManager.onActivityStarted(this);
		
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

		/* Establish a default player type from preferences */
		playerType = PodcastPreferences.getStreamType(this);

		// bind to the audio service, starting it if needed
		if (!serviceBound && !bindPending) {
			bindPending = true;
			Intent startIntent = new Intent("com.CYNEREN.OUMKALTHOUM.audio.action.START", null, this, AudioService.class);
			// The START action with player type 0 is passed along with the bind; BIND_AUTO_CREATE
			// creates the service if it is not running.
			startIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
			bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is registered only when its field is null; onStop unregisters it and
		// clears the field, so each start registers exactly once.
		if (audioServiceReceiver == null) {
			IntentFilter stateFilter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED");
			stateFilter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED");
			stateFilter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED");
			stateFilter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED");
			stateFilter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR");
			stateFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Audio121175$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, stateFilter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter ringtoneFilter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new Audio121175$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, ringtoneFilter);
			}
		}

		if (playlistReceiver == null) {
			// Establish listeners for playlist manager broadcasts
			IntentFilter playlistFilter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.Audio121175.PlaylistManager.broadcast.PLAYLIST_LOADED");

			playlistFilter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121175.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121175.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121175.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121175.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistReceiver = new Audio121175$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, playlistFilter);
			}
		}

		// Syncs the seek bar and buttons with whatever the service is already doing.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Skips saving while the manager is already saving or expanding.
		if (playlistExpandable && !Audio121175_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		// The metadata task is cancelled with interruption when the activity stops.
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}

		// Unbinds once a bind has been issued, even before the connection arrives. bindPending is
		// reset only here.
		if (serviceBound || bindPending) {
			unbindService(audioServiceConnection);
			serviceBound = false;
			bindPending = false;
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

		// View references are dropped so the next updates look the views up again.
		trackTitleView = null;
		seekBar = null;

		// Also clears refreshInProgress.
		hideRefreshSpinner();
		
		InterstitialAdManager.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Asks the manager to load the saved playlist file; the answer arrives as a PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED broadcast.
	 */
	private void loadPlaylist(long cacheTTL) {
		/* Load a saved playlist */
		Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121175.PlaylistManager.action.LOAD", null, this, Audio121175_PlaylistManager.class);

		intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", "Audio121175_playlist.json");
		intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS", cacheTTL);

		startService(intent);
	}

	/**
	 * The playlist is handed over through a static setter before the intent is sent, because the
	 * intent carries only the file name.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121175.PlaylistManager.action.SAVE", null, this, Audio121175_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", "Audio121175_playlist.json");
		Audio121175_PlaylistManager.setPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Builds an empty playlist with the current id, modes and owner, hands it to the manager, and
	 * has the manager fill it from the resource arrays and then save it. The spinner stays until a
	 * PLAYLIST_EXPANDED or ERROR broadcast.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121175.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio121175_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistExpander(this).setId("Audio121175/playlist_578173_608504_121175").setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode())
				.setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();

		if (newPlaylist != null) {
			Audio121175_PlaylistManager.setPlaylist(newPlaylist);

			/* Specify the resources to load on the service */
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID", R.array.Audio121175_track_files);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio121175_track_titles);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio121175_track_descriptions);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio121175_track_types);

			/*
			 * Save the expanded list to a file on the local device for later
			 * use
			 */
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", "Audio121175_playlist.json");
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			/*
			 * Send the intent to start (or continue) expanding the playlist
			 */
			startService(intent);

			/*
			 * Show an animated progress bar until the playlist has been
			 * expanded and broadcast
			 */
			showRefreshSpinner();
		} else {
			// When no playlist could be built, the list is redrawn with the current playlist.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	private boolean hasVoiceTelephony() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		// Without a TelephonyManager the device is treated as having voice telephony.
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Share text comes from the service's now-playing text plus the URI when the service has a
	 * track, otherwise from the playlist's current item, and finally from the app name when both
	 * give nothing.
	 */
	private Intent createShareIntent() {
		String nowPlaying = "";

		if (service != null && service.hasTrack()) {
			String title = service.getNowPlayingText();
			if (title != null && title.length() > 0) {
				// The no_track placeholder is never shared as a title.
				if (!title.equals(getString(R.string.no_track))) {
					nowPlaying = getString(R.string.listening_to, title);
				}
			}

			AudioItem audioItem = service.getCurrentItem();
			if (audioItem != null) {
				if (audioItem.showsUri()) {
					if (nowPlaying.length() > 0) {
						nowPlaying += " ";
					}
					nowPlaying += audioItem.getUri();
				}
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem audioItem = playlist.getCurrentItem();
			nowPlaying = buildNowPlayingText(audioItem);
		}

		if (nowPlaying.length() == 0) {
			nowPlaying = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);

		return shareIntent;

	}

	void updatePlayPauseButtons(boolean isPlaying) {
		// A playing flag counts only when the service holds this playlist; exactly one of play and
		// pause stays visible.
		boolean playing = isPlaying && isPlaylistPlaying();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playing) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Without a refresh menu item the request is recorded in refreshInProgress, and
	 * onCreateOptionsMenu shows the spinner once the item exists.
	 */
	private void showRefreshSpinner() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}

	final void hideRefreshSpinner() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// Cleared even without a menu item, so a pending request is dropped too.
		refreshInProgress = false;
	}

	void postTrackInfo(AudioItem item, StreamMetadata metadata) {
		// The task and pending item are cleared before posting, so a new request may start right
		// away.
		trackInfoTask = null;
		gettingTrackInfo = null;

		if (handler != null) {
			// TrackLoadRunnable5 runs on the UI thread through handler.
			handler.post(new TrackLoadRunnable5(this, item, metadata));
		}
	}

	/* Fills the track info fields from the item and any stream metadata */
	void setTrackInfo(AudioItem item, StreamMetadata metadata) {
		// Compared by identity with the shared empty instance, so only real metadata fills the
		// stream status block.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String newline = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				// Example: title "Live" and song "Tune" give "Live", two line breaks, then "Tune".
				trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}

			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline)).append(newline)
					.append(getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(newline)
					.append(getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())).append(newline)
					.append(getString(R.string.metadata_max_listeners, metadata.getMaxListeners())).append(newline)
					.append(getString(R.string.metadata_bitrate, metadata.getBitrate())).toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}

		// Artist, album and year are always blanked here, so the dialog hides those sections for
		// info set this way.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	boolean isCached(String location) {
		// False without a bound cache service or for a null or empty location; otherwise checks
		// that the cache path exists on disk.
		return cacheService != null && location != null && location.length() > 0 && new File(cacheService.getPath(location)).exists();
	}

	/*
	 * Hands the given playlist to the service, carrying over the current track
	 * and player state from the playlist the service is using
	 */
	void updateServicePlaylist(Playlist newPlaylist) {
		if (service != null && newPlaylist != null) {
			Playlist servicePlaylist = service.getPlaylist();
			if (servicePlaylist != null) {
				// When the service already holds the activity's current playlist object, only the
				// player state is copied.
				if (!servicePlaylist.equals(playlist)) {
					// A different playlist in the service is left untouched: the method returns
					// without handing over the new one.
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}

					int index = servicePlaylist.getCurrentIndex();
					// When the service's current index no longer points at the service's current
					// item, the index is recovered by looking the item up in the new playlist,
					// first as an item and then by URI. Example: the item moved from index 3 to 5
					// in the expanded playlist, so 5 is used.
					if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index), service.getCurrentItem())) {
						AudioItem item = service.getCurrentItem();
						if (item != null) {
							index = newPlaylist.indexOf(item);
							if (index == -1) {
								index = newPlaylist.indexOfUri(item.getUri());
							}
						} else {
							index = -1;
						}
					}

					// An index that is -1 or out of range keeps the new playlist's own current
					// index.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}

				newPlaylist.setPlayerState(service.getState());
			}

			service.setPlaylist(newPlaylist);
			service.refresh();
		}
	}

	void refreshList(ListView l) {
		if (l != null) {
			if (getListAdapter() == null) {
				// The adapter is created once and then reused, with only its playlist swapped.
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio121175);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if (settings != null) {
				// Restores the position savePlayerPosition wrote, defaulting to the top of the
				// list.
				int index = settings.getInt("listIndex", 0);
				int top = settings.getInt("listTop", 0);

				getListView().setSelectionFromTop(index, top);
			}

			if (needsSelectionRefresh && playlist != null && service != null) {
				boolean serviceRunning = playlist.isSamePlaylist(service.getPlaylist());

				// Autoplays track 0 when the service is stopped, or paused on a different playlist.
				if (service.isStopped() || (service.isPaused() && !serviceRunning)) {
					playTrack(0);
				}

				/*
				 * Reset the flag so that a new selection position is not
				 * calculated whenever the playlist is refreshed
				 */
				needsSelectionRefresh = false;
			}
		}
	}

	final void setCurrentTime(String time) {
		// The view is looked up lazily and cached; when the layout lacks it the call does nothing.
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	private void setTotalTime(String time) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(time);
		}
	}

	final void updateSeekBar() {
		// Always looked up again because onStop clears the cached reference.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			boolean playing = service != null && isPlaylistPlaying();

			if (playing) {
				seekBar.setEnabled(true);

				if (service.hasTrack()) {
					// The bar's maximum is the service's duration, so progress and position share
					// one unit.
					seekBar.setMax(service.getDuration());

					if (trackTitleView == null) {
						setTrackTitle(service.getNowPlayingText());
					}

					int position = service.getPosition();
					// -1 from the service means no position, shown as 0 with "0:00".
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}

					int length = service.getDuration();
					if (length != -1) {
						setTotalTime(TimeFormatter.format(length));
					} else {
						setTotalTime("0:00");
					}

					// progressUpdater is scheduled 1000 ms ahead only while audio is actually
					// playing.
					if (service.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}

				// A new change listener is attached on every call.
				seekBar.setOnSeekBarChangeListener(new ProgressSeekListener8(this));

				updatePlayPauseButtons(service.isPlaying());
			} else {
				// The bar is disabled whenever the service is unbound or holds another playlist.
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Runnable posted on the seek bar by updateSeekBar.
	 */
	Runnable progressUpdater = new ProgressUpdater(this);

	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;

		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (settings != null) {
			// The OFF default means the fallbacks below are reached only when no preferences
			// object is returned; valueOf throws for a stored name that is not a RepeatMode.
			String modeName = settings.getString("REPEAT_MODE", RepeatMode.OFF.name());
			mode = RepeatMode.valueOf(modeName);
		}

		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getRepeatMode();
			} else if (service != null) {
				mode = service.getRepeatMode();
			} else {
				mode = RepeatMode.OFF;
			}
		}

		return mode;
	}

	final PlayOrder getShuffleMode() {
		PlayOrder mode = null;

		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (settings != null) {
			// Same rules as the repeat mode: SEQUENTIAL is the default and an unknown stored name
			// throws.
			String modeName = settings.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());

			mode = PlayOrder.valueOf(modeName);
		}

		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlayOrder();
			} else if (service != null) {
				mode = service.getPlayOrder();
			} else {
				mode = PlayOrder.SEQUENTIAL;
			}
		}

		return mode;
	}

	private void setShuffleMode(PlayOrder mode, String text) {
		// The local playlist is reshuffled each time shuffle is chosen.
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist servicePlaylist = service != null ? service.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(mode);
			// The service's playlist is shuffled only when there is no local playlist or
			// hasSameOrder reports a different order from the local one.
			if (mode == PlayOrder.SHUFFLE && (playlist == null || !servicePlaylist.hasSameOrder(playlist))) {
				servicePlaylist.shuffle();
			}
		}

		updateShuffleIcon(mode);

		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();

			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				// commit writes synchronously, so getShuffleMode sees the new value at once.
				editor.commit();
			}
		}

		// Menu selections pass null and show no toast.
		if (text != null && text.length() > 0) {
			showToast(text);
		}
	}

	private void setRepeatMode(RepeatMode mode, String text) {
		// The service gets the mode directly, while the playlist receiver later reapplies the
		// stored value to any new playlist.
		if (service != null) {
			service.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		updateRepeatIcon(mode);

		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();

			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (text != null && text.length() > 0) {
			showToast(text);
		}
	}

	final void setTrackTitle(String title) {
		// Recorded even when the view is missing, so it can be saved and compared later.
		statusText = title;

		/* Cache the reference to the track title view for performance */
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}

		if (shareActionProvider != null) {
			// Keeps the share action in step with the title shown.
			shareActionProvider.setShareIntent(createShareIntent());
		}
	}

	private void setRingtone(int index, int type) {
		// The checks run in order: external storage mounted, playlist present, valid item, not a
		// live stream, and telephony for ringtones; each failure shows its own toast and stops.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
			return;
		}

		if (playlist == null) {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			return;
		}

		AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
		if (item == null) {
			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			return;
		}

		if (item.getStreamType().isLive()) {
			Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
			return;
		}

		if (!hasVoiceTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
			Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
			return;
		}

		// The item, playlist folder and type are sent to SetRingtoneService, which reports back
		// through the ringtone receiver.
		Intent settingsIntent = new Intent(this, SetRingtoneService.class);
		settingsIntent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_ITEM", item);
		settingsIntent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
		settingsIntent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_TYPE", type);
		startService(settingsIntent);
	}

	private String getRingtoneTypeName(int type) {
		String name = "";

		switch (type) {
		case RingtoneManager.TYPE_RINGTONE: {
			name = getString(R.string.ringtone);
		}
			break;
		case RingtoneManager.TYPE_NOTIFICATION: {
			name = getString(R.string.notification_sound);
		}
			break;
		case RingtoneManager.TYPE_ALARM: {
			name = getString(R.string.alarm_sound);
		}
			break;
		default: {
			// Only the three RingtoneManager types are accepted; any other value throws.
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		}

		return name;
	}

	private void savePlayerPosition() {
		/* Save the current list position */
		int index = getListView().getFirstVisiblePosition();

		View v = getListView().getChildAt(0);
		// An empty list has no child, so the offset is 0.
		int top = v == null ? 0 : v.getTop();

		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();

			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				savePlaylistProperties(editor);

				editor.commit();
			}
		}
	}

	private void savePlaylistProperties(SharedPreferences.Editor editor) {
		// Player state and current index are stored under the same editor, so one commit writes
		// them together with the list position.
		if (editor != null && playlist != null) {
			editor.putString("playerState", playlist.getPlayerState().name());
			editor.putInt("currentTrack", playlist.getCurrentIndex());
		}
	}

	void updateShuffleIcon(PlayOrder mode) {
		ImageView shuffle = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffle != null) {
			// Unknown modes show the off icons.
			switch (mode) {
			case SEQUENTIAL:
				shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
			}
		}
	}

	void updateRepeatIcon(RepeatMode mode) {
		ImageView repeat = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeat != null) {
			switch (mode) {
			case OFF:
				repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	final boolean isPlaylistPlaying() {
		// Means the service holds the same playlist, not that audio is playing.
		return service != null && playlist != null && playlist.isSamePlaylist(service.getPlaylist());
	}

	private void playTrack(int index) {
		if (playlist != null) {
			// The playlist's current index is set first so the service receives it with the right
			// track selected.
			playlist.setCurrentIndex(index);
		}

		// The item is read from the adapter at the same index; null or no service means nothing is
		// started.
		AudioItem item = (AudioItem) getListAdapter().getItem(index);

		if (item != null && service != null) {
			service.setPlaylist(playlist);
			service.refresh();

			// The explicit play intent starts the track, with autoplay switched off.
			service.setAutoPlay(false);
			Intent intent = new Intent(service.getPlayAction(), null, this, service.getClass());

			intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", index);

			startService(intent);

			/* Look up the track title view again on the next update */
			trackTitleView = null;

			// If not yet bound, the same play intent is used to bind; otherwise the seek bar is
			// refreshed straight away.
			if (!serviceBound) {
				bindPending = true;
				bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			// A single Toast is reused so quick successive messages replace each other rather than
			// queueing.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (toast != null) {
				toast.setText(message);

				toast.show();
			}
		}
	}

	/**
	 * A null location is never new. Otherwise a location is new only when it differs from
	 * lastBad7Html.
	 */
	boolean isNewTrack(String html) {
		if (html != null) {
			if (!html.equals(lastBad7Html)) {
				return true;
			}
		}

		return false;
	}
}
