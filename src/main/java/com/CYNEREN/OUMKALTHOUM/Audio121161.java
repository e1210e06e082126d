/*
 * Shows a list of audio tracks with playback controls and drives a bound audio service from it.
 * onCreate builds the playlist from resource arrays or, when it is expandable, asks the playlist
 * manager service to load or expand it. The manager's answers come back through the playlist
 * receiver, which installs the result in the playlist field and hands it to the service. onStart
 * binds the audio service and registers three receivers; onStop saves, unbinds and unregisters
 * them, keeping starts and stops paired. Controls, menus and receivers share the playlist and
 * audioService fields, and most playback actions check isPlayingCurrentPlaylist first.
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
import android.content.res.Resources;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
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

import java.io.File;
import java.io.IOException;
import com.actionbarsherlock.widget.ShareActionProvider;

public class Audio121161 extends SherlockListActivity implements View.OnClickListener {
	
	/**
	 * Shared by all instances; onCreate asks it whether the home button acts as up for the "list"
	 * screen.
	 */
	private static HomeUpHelper themeHelper = new HomeUpHelper();

	/**
	 * Dialog ids for showDialog. onCreateDialog builds each dialog once, and onPrepareDialog fills
	 * the track info or starts the fetch each time it opens.
	 */
	private static final int DIALOG_ERROR = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_FETCH_TRACK_INFO = 3;

	/**
	 * Context menu group ids. Each entry's item id carries the list row, and onContextItemSelected
	 * switches on the group to pick the action.
	 */
	private static final int CONTEXT_MENU_RINGTONE = 1;
	private static final int CONTEXT_MENU_NOTIFICATION_SOUND = 2;
	private static final int CONTEXT_MENU_ALARM_SOUND = 3;
	private static final int CONTEXT_MENU_SHARE = 4;
	private static final int CONTEXT_MENU_GET_TRACK_INFO = 6;
	private static final int CONTEXT_MENU_START = 14;
	private static final int CONTEXT_MENU_RESUME = 15;
	private static final int CONTEXT_MENU_PAUSE = 16;
	private static final int CONTEXT_MENU_STOP = 17;
	private static final int CONTEXT_MENU_REWIND = 18;
	private static final int CONTEXT_MENU_DELETE = 19;
	private static final int CONTEXT_MENU_DOWNLOAD_AND_PLAY = 11;
	private static final int CONTEXT_MENU_DOWNLOAD = 12;
	private static final int CONTEXT_MENU_CANCEL_DOWNLOAD = 13;

	/**
	 * File name the playlist manager loads from, saves to and writes after expanding.
	 */
	private static final String PLAYLIST_FILE = "Audio121161_playlist.json";

	/**
	 * Named store for the shuffle and repeat modes; scroll position and current track go to the
	 * activity's own getPreferences store instead.
	 */
	private static final String PREFERENCES_FILE = "com.CYNEREN.OUMKALTHOUM.AudioActivity";
	private static final String PREFERENCE_PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String PREFERENCE_REPEAT_MODE = "REPEAT_MODE";

	/**
	 * Read back in onRestoreInstanceState and applied in onResume.
	 */
	private static final String KEY_LIST_STATE = "listState";

	/**
	 * Bundle keys written in onSaveInstanceState and read back in onCreate.
	 */
	private static final String KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String KEY_GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String KEY_TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String KEY_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String KEY_TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String KEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String KEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String KEY_TRACK_INFO_SCROLL_Y_POS = "TrackInfoScrollY";
	private static final String KEY_HTML = "LastBad7Html";
	private static final String KEY_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
	private static final String KEY_NEED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String KEY_EXPANDABLE = "PlaylistIsExpandable";
	private static final String KEY_STATUS_TEXT = "StatusText";

	/**
	 * Maximum age handed to the playlist manager on load: one day in milliseconds, 86,400,000.
	 */
	private static final long DELETE_EXISTING_AFTER_MILLISECS = DateUtils.DAY_IN_MILLIS;

	/**
	 * Created on the thread that builds the activity, so runnables posted to it run on the UI
	 * thread.
	 */
	private final Handler uiHandler = new Handler();

	// Reference to the service
	AudioService audioService;

	/**
	 * Bound cache service or null; when null, cache actions start the service with an intent
	 * instead.
	 */
	AudioCacheService audioCacheService;

	boolean cacheServiceConnected;

	/**
	 * Last text given to setTrackTitle. Receivers compare it with the no_track string to decide
	 * whether to blank the title, and it is saved across restarts.
	 */
	String statusText;
	/**
	 * Theme index; -1 until onCreate reads it from ActionBarHelper.
	 */
	int lastIndex = -1;

	private Audio121161$PlaylistManagerReceiver playlistManagerReceiver;

	// The expandable playlist
	Playlist playlist;

	PlaylistLoader listTask;

	/**
	 * Refresh item of the options menu; null before the menu exists and when refresh is removed.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * Spinner request made while the menu was not yet built; onCreateOptionsMenu replays it.
	 */
	private boolean showRefreshProgress;

	/**
	 * Whether the options menu keeps its refresh item; set for expandable playlists.
	 */
	private boolean refreshActionNeeded;

	// Offset added to list positions
	private int listOffset;
	/**
	 * List scroll state read in onRestoreInstanceState and applied once in onResume.
	 */
	private Parcelable listState;

	// Default player
	private StreamType playerType = StreamType.STREAM;
	/**
	 * True when the track arrays describe a playlist the manager must expand; decides whether
	 * onStop saves and onRestart reloads.
	 */
	private boolean playlistExpandable;

	// Time label views
	TextView timeCurrentView;
	private TextView timeTotalView;
	private TextView trackTitleView;

	// Play and pause buttons
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageView backgroundImage;

	// Receivers
	private Audio121161$AudioServiceReceiver audioServiceReceiver;

	private Audio121161$SetRingtoneReceiver setRingtoneReceiver;

	// Toast for short messages
	private Toast statusToast = null;

	// Restart playback once the list is shown
	boolean needsListRefresh;

	// Service control
	boolean serviceConnected = false;
	/**
	 * Set while a bind is in flight so onStart does not bind twice; onStop unbinds when either
	 * flag is set and clears both.
	 */
	private boolean serviceBinding = false;

	SeekBar seekBar;

	// Track loading
	TrackInfoTask3 metadataTask;
	/**
	 * Cancelled and dropped in onStop.
	 */
	private CacheRefreshTask12 trackInfoTask;
	boolean showingTrackInfo;
	private View trackInfoView;
	AudioItem pendingTrackItem;
	volatile String lastMetadataHtml;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoDescription;
	String trackInfoShoutcast;
	String trackInfoTitle;
	int trackInfoScrollY;
	String trackInfoYear;

	private boolean retainingConfig;

	// Context menu options
	private boolean ringtoneEnabled = true;
	/**
	 * Switches for the context menu entries; each is checked again when its entry is selected.
	 */
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareActionEnabled = true;
	// Share provider of the options menu, kept so its intent can follow track changes
	private ShareActionProvider shareProvider;
	private static boolean showTrackInfoEnabled = true;

	private int displayRotation = -1;

	boolean blinkVisible = false;

	// Receives callbacks when the music player connects/disconnects
	private ServiceConnection audioServiceConnection = new PlaybackServiceConnectionB(this);

	private ServiceConnection cacheConnection = new CacheServiceConnectionB(this);

	/**
	 * Drives the blinking time label through BlinkRunnableB; startProgressBlink and
	 * stopProgressBlink start and stop it.
	 */
	ProgressTimer progressHelper = new ProgressTimer(new BlinkRunnableB(this));

	// Updates seekBar progress during playback
	Runnable seekUpdateRunnable = new ProgressTicker(this);

	/**
	 * Looks the label up on first use and caches it; does nothing when the layout has no
	 * time_current view.
	 */
	final void setTimeCurrent(String sTimeCurrent) {

		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(com.CYNEREN.OUMKALTHOUM.R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(sTimeCurrent);
		}
	}

	private void setTimeTotal(String sTimeTotal) {

		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(com.CYNEREN.OUMKALTHOUM.R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(sTimeTotal);
		}
	}

	/**
	 * Builds the "listening to" text. With a title it reads "Title (Artist, Album, Year)" plus the
	 * URI when the URI is shared. Example: title "A", artist "B", no album, year "1960" gives "A
	 * (B, 1960)". Without a title the URI alone is used. A null track, or one with no title and no
	 * URI, gives "".
	 */
	private String getTrackLabel(AudioItem track) {
		String sPodcast = "";
		if (track != null) {
			sPodcast = track.getTitle();
			if (sPodcast == null || sPodcast.length() <= 0) {
				String sUri = track.getUri();
				if (sUri != null && sUri.length() > 0) {
					sPodcast = track.getUri();
				} else {
					sPodcast = "";
				}
			} else {
				String sArtist = track.getArtist();
				String sAlbum = track.getAlbum();
				String sYear = track.getYear();
				
				boolean hasArtist = (sArtist != null && sArtist.length() > 0);
				boolean hasAlbum = (sAlbum != null && sAlbum.length() > 0);
				boolean hasYear = (sYear != null && sYear.length() > 0);
				
				if (hasArtist || hasAlbum || hasYear) {
					sPodcast += " (";
					if (hasArtist) {
						sPodcast += sArtist;
						if (hasAlbum) {
							sPodcast += ", " + sAlbum;
						}
						if (hasYear) {
							sPodcast += ", " + sYear;
						}
					} else if (hasAlbum) {
						sPodcast += sAlbum;
						if (hasYear) {
							sPodcast += ", " + sYear;
						}
					} else if (hasYear) {
						sPodcast += sYear;
					}
					sPodcast += ")";
				}
				
				// Only titled tracks add the URI here; a label that is already the URI is not
				// repeated.
				if (track.showsUri()) {
					if (sPodcast.length() > 0) {
						sPodcast += " ";
					}
					sPodcast += track.getUri();
				}
			}
		}

		String sNowPlaying = (sPodcast.length() > 0) ? getString(R.string.listening_to, sPodcast) : "";
		return sNowPlaying;

	}

	/**
	 * statusText is updated even when the view is missing, so the title survives restarts, and the
	 * share provider gets a fresh intent for the new title. onStop clears trackTitleView so the
	 * next call looks the view up again.
	 */
	final void setTrackTitle(String sNowPlaying) {
		statusText = sNowPlaying;

		if (this.trackTitleView == null) {
			this.trackTitleView = (TextView) findViewById(com.CYNEREN.OUMKALTHOUM.R.id.track_title);
		}
		if (this.trackTitleView != null) {
			this.trackTitleView.setText(sNowPlaying);
		}
		if (shareProvider != null) {
			shareProvider.setShareIntent(createShareIntent());
		}
	}

	/**
	 * Installs the playlist in the list: a new PlaylistAdapter the first time, otherwise the
	 * existing adapter is pointed at the current playlist. It then restores the scroll position
	 * and may start playback once.
	 */
	void updateListView(ListView list) {
		if (list != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio121161));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences state = getPreferences(MODE_PRIVATE);
			if (state != null) {
				// Keys written by savePlaylistPosition; with nothing stored, the list scrolls to
				// row 0 at offset 0.
				int index = state.getInt("listIndex", 0);
				int top = state.getInt("listTop", 0);

				// Restore scroll position
				getListView().setSelectionFromTop(index, top);
			}

			if (needsListRefresh && playlist != null && audioService != null) {
				// Restart playback
				boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				// Reads as isStopped() || (!isPlaying() && !isCurrentPlaylist). A stopped service,
				// or an idle one holding another list, starts track 0; a paused service on this
				// list does not.
				if (audioService.isStopped() || !audioService.isPlaying() && !isCurrentPlaylist) {
					playTrackAt(0);
				}
				// Cleared after one check so later list refreshes leave playback alone.
				needsListRefresh = false;
			}
		}
	}

	// Copies stream metadata into the track info fields
	void setStreamTrackInfo(AudioItem track, StreamMetadata metadata) {
		// The empty check compares by reference against the shared empty instance. track must be
		// non-null, since every path reads its title.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				// Example: title "Radio" and song "Tune" give "Radio", an empty line and then
				// "Tune".
				trackInfoTitle = track.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				trackInfoTitle = track.getTitle();
			}
			// A nonzero status reads as online; listener counts and bitrate follow on separate
			// lines.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
					.toString();
		} else {
			trackInfoTitle = track.getTitle();
			trackInfoShoutcast = "";
		}
		// Stream metadata carries no artist, album or year, so onPrepareDialog hides those
		// sections.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = track.getDescription();
	}

	private void updateShuffleIndicator(PlayOrder nextShuffleMode) {
		ImageView imageView = (ImageView) findViewById(com.CYNEREN.OUMKALTHOUM.R.id.indicator_shuffle);
		if (imageView != null) {
			Resources res = this.getResources();
			// Any value other than SHUFFLE shows the shuffle-off icon.
			switch (nextShuffleMode) {
			case SEQUENTIAL:
				imageView.setImageDrawable(res
						.getDrawable(com.CYNEREN.OUMKALTHOUM.R.drawable.ic_indicator_shuffle_off));

				break;
			case SHUFFLE:
				imageView.setImageDrawable(res
						.getDrawable(com.CYNEREN.OUMKALTHOUM.R.drawable.ic_indicator_shuffle_on));

				break;
			default:
				imageView
						.setImageDrawable(res
								.getDrawable(com.CYNEREN.OUMKALTHOUM.R.drawable.ic_indicator_shuffle_off));
			}
		}
	}

	/**
	 * Applies the order to the activity's list and to the service's list, updates the indicator
	 * and stores the mode under PREFERENCE_PLAYLIST_MODE.
	 */
	private void setShuffleMode(PlayOrder nextShuffleMode, String toastMessage) {
		if (playlist != null) {
			playlist.setPlayOrder(nextShuffleMode);
			if (nextShuffleMode == PlayOrder.SHUFFLE) {
				// The activity's list is reshuffled each time SHUFFLE is chosen, even if it was
				// already shuffled.
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(nextShuffleMode);
			if (nextShuffleMode == PlayOrder.SHUFFLE) {
				// The service's list is shuffled unless hasSameOrder says it already matches the
				// activity's list; with no activity list it is always shuffled.
				if (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true) {
					servicePlaylist.shuffle();
				}
			}
		}

		updateShuffleIndicator(nextShuffleMode);

		// Save shuffle state
		SharedPreferences data = getSharedPreferences(PREFERENCES_FILE,
				MODE_PRIVATE);
		if (data != null) {
			SharedPreferences.Editor editor = data.edit();
			if (editor != null) {
				editor.putString(PREFERENCE_PLAYLIST_MODE,
						nextShuffleMode.name());
				// commit writes synchronously, so getShuffleMode reads the new value right away.
				editor.commit();
			}
		}

		// Menu selections pass null and stay silent; the indicator button passes a message.
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	private void updateRepeatIndicator(RepeatMode nextRepeatMode) {
		ImageView imageView = (ImageView) findViewById(com.CYNEREN.OUMKALTHOUM.R.id.indicator_repeat);
		if (imageView != null) {
			Resources res = this.getResources();
			// Unknown modes fall back to the repeat-off icon.
			switch (nextRepeatMode) {
			case OFF:
				imageView.setImageDrawable(res
						.getDrawable(com.CYNEREN.OUMKALTHOUM.R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				imageView.setImageDrawable(res
						.getDrawable(com.CYNEREN.OUMKALTHOUM.R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				imageView.setImageDrawable(res
						.getDrawable(com.CYNEREN.OUMKALTHOUM.R.drawable.ic_indicator_repeat_all));
				break;
			default:
				imageView.setImageDrawable(res
						.getDrawable(com.CYNEREN.OUMKALTHOUM.R.drawable.ic_indicator_repeat_off));
			}
		}
	}

	/**
	 * The repeat mode goes to the service itself, then to the activity's list, and is stored under
	 * PREFERENCE_REPEAT_MODE.
	 */
	private void setRepeatMode(RepeatMode nextRepeatMode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(nextRepeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(nextRepeatMode);
		}

		updateRepeatIndicator(nextRepeatMode);

		// Save repeat state
		SharedPreferences data = getSharedPreferences(PREFERENCES_FILE,
				MODE_PRIVATE);
		if (data != null) {
			SharedPreferences.Editor editor = data.edit();
			if (editor != null) {
				editor.putString(PREFERENCE_REPEAT_MODE, nextRepeatMode.name());
				editor.commit();
			}
		}

		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	void updatePlayPauseButtons(boolean isPlaying) {

		// The pause button shows only while playing this activity's playlist; when both buttons
		// are found, exactly one of them is visible.
		boolean showPauseButton = isPlaying && isPlayingCurrentPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(com.CYNEREN.OUMKALTHOUM.R.id.play);
		}
		if (playButton != null) {
			if (showPauseButton) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(com.CYNEREN.OUMKALTHOUM.R.id.pause);
		}
		if (pauseButton != null) {
			if (showPauseButton) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}

	}

	// Whether the given stream has a cached file
	boolean isCached(String uri) {
		// False without a bound cache service or with an empty URI; otherwise checks for a file at
		// the cache path the service gives for the URI.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	// Hands the loaded playlist over to the service, keeping its current track
	void syncServicePlaylist(Playlist newPlaylist) {
		// Precondition: callers assign newPlaylist to the playlist field first, since equals
		// below compares against that field. If the service holds an unrelated playlist, nothing
		// is handed over.
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				if (!servicePlaylist.equals(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// Starts from the service list's own index, but trusts it only if the item
					// there is the track the service is actually on.
					int servicePlaylistPos = servicePlaylist.getCurrentIndex();
					if (servicePlaylistPos == -1
							|| !AudioItem.isSameItem(servicePlaylist.getItem(servicePlaylistPos),
									audioService.getCurrentItem())) {
						// Otherwise the current track is looked up in the new list, first as an
						// item and then by URI; no current track gives -1.
						AudioItem currentMedia = audioService.getCurrentItem();
						if (currentMedia != null) {
							servicePlaylistPos = newPlaylist.indexOf(currentMedia);
							if (servicePlaylistPos == -1) {
								servicePlaylistPos = newPlaylist.indexOfUri(currentMedia.getUri());
							}
						} else {
							servicePlaylistPos = -1;
						}
					}
					// Example: the service is on item 3 of its list, and the same track sits at
					// index 5 of the new one, so the new list's index becomes 5. An index of -1 or
					// out of range leaves the new list's index as it was.
					if (newPlaylist.isValidIndex(servicePlaylistPos)) {
						newPlaylist.setCurrentIndex(servicePlaylistPos);
					}
				}
				// Also reached when the service already holds this very playlist; then only the
				// player state is copied.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	void stopProgressBlink() {
		if (progressHelper != null && timeCurrentView != null) {
			// Acts only once timeCurrentView has been looked up; the label is then made visible
			// whatever the blink last did.
			progressHelper.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	void startProgressBlink() {
		if (progressHelper != null) {
			progressHelper.start();
		}
	}

	void resetSeekBar() {
		// Looks the seek bar up again if onStop cleared it.
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(com.CYNEREN.OUMKALTHOUM.R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeCurrent("0:00");
	}

	void updateModeIndicators() {
		// Both modes come from preferences, not from the playlist.
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}

	@Override
	protected void onDestroy() {
		// The ad manager is told before the framework teardown.
		InterstitialAdManager.onActivityDestroyed(this);
		super.onDestroy();

		final AudioService service = audioService;

		// Cancels any metadata fetch still running and forgets the pending track.
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		pendingTrackItem = null;

		// Later calls on this instance see no service.
		audioService = null;

		// Drops the background drawables so the view no longer holds the image.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Applied once and cleared, so a later resume keeps the user's current scroll.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		InterstitialAdManager.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// Kept in the field as well as in the bundle.
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable(KEY_LIST_STATE, listState);

		// onCreate treats a saved pending track as track details being shown.
		if (pendingTrackItem != null) {
			savedInstanceState.putParcelable(KEY_GETTING_TRACK_INFO,
					pendingTrackItem);
		}

		savedInstanceState.putString(KEY_HTML, lastMetadataHtml);
		savedInstanceState
				.putBoolean(KEY_SHOWING_TRACK_INFO, showingTrackInfo);
		// Only recorded while the info dialog is up; otherwise the key is absent and onCreate
		// falls back to 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt(KEY_TRACK_INFO_SCROLL_Y_POS,
						trackInfoScrollY);
			}
		}
		savedInstanceState.putString(KEY_TRACK_INFO_TITLE, trackInfoTitle);
		savedInstanceState.putString(KEY_TRACK_INFO_ALBUM, trackInfoAlbum);
		savedInstanceState.putString(KEY_TRACK_INFO_ARTIST, trackInfoArtist);
		savedInstanceState.putString(KEY_TRACK_INFO_YEAR, trackInfoYear);
		savedInstanceState.putString(KEY_TRACK_INFO_SHOUTCAST,
				trackInfoShoutcast);
		savedInstanceState.putString(KEY_TRACK_INFO_DESCRIPTION,
				trackInfoDescription);

		// Spinner state is saved so a spinner requested before a restart is shown again.
		savedInstanceState.putBoolean(KEY_START_PROGRESS_WHEN_ACTION_READY,
				showRefreshProgress);
		savedInstanceState.putBoolean(KEY_NEED_REFRESH_ACTION,
				refreshActionNeeded);

		savedInstanceState.putBoolean(KEY_EXPANDABLE, playlistExpandable);
		savedInstanceState.putString(KEY_STATUS_TEXT, statusText);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable(KEY_LIST_STATE);
	}

	@Override
	protected void onPause() {
		InterstitialAdManager.onActivityPaused(this);

		super.onPause();

		// Stores scroll position, player state and current track before the activity leaves the
		// foreground.
		savePlaylistPosition();

		retainingConfig = false;
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// Only expandable playlists refresh on restart: an expanded result is expanded again, and
		// a saved one is loaded with the one-day age limit. Other statuses change nothing.
		if (playlistExpandable) {
			InterstitialAdManager.onActivityRestarted();

			PlaylistStatus playlistStatus = Audio121161_PlaylistManager
					.readStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylist(DELETE_EXISTING_AFTER_MILLISECS);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		InterstitialAdManager.onActivityStarted(this);

		// Reapplies the theme chosen in onCreate.
		ActionBarHelper.updateTheme(getSupportActionBar(), lastIndex);

		// Stream type preference is reread on each start.
		playerType = PodcastPreferences.getStreamType(this);

		// Bind to AudioService
		if (!serviceConnected && !serviceBinding) {
			// Marks the bind as in flight; the connection object receives the result.
			serviceBinding = true;
			final Intent i = new Intent("com.CYNEREN.OUMKALTHOUM.audio.action.START", null, this,
					AudioService.class);
			i.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
			bindService(i, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// Register listeners
		if (audioServiceReceiver == null) {
			// Each receiver is created and registered only when null; onStop unregisters and nulls
			// it, so registrations stay paired.
			IntentFilter intentFilter = new IntentFilter(
					"com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED");
			intentFilter
					.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR");

			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Audio121161$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		// Register SetRingtoneService receiver
		if (setRingtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR");

			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			setRingtoneReceiver = new Audio121161$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, intentFilter);
			}
		}

		if (playlistManagerReceiver == null) {
			// Playlist manager broadcasts
			IntentFilter intentFilter = new IntentFilter(
					"com.CYNEREN.OUMKALTHOUM.Audio121161.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter
					.addAction("com.CYNEREN.OUMKALTHOUM.Audio121161.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter
					.addAction("com.CYNEREN.OUMKALTHOUM.Audio121161.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter
					.addAction("com.CYNEREN.OUMKALTHOUM.Audio121161.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter
					.addAction("com.CYNEREN.OUMKALTHOUM.Audio121161.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio121161$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}

		// Brings the controls up to date with the service; with no service bound yet the seek bar
		// stays disabled.
		refreshPlaybackUi();
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable) {
			// Skips the save if the manager is already saving.
			if (!Audio121161_PlaylistManager.isSaving(this)) {
				savePlaylist();
			}
		}

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		// Unbind from service
		if (serviceConnected || serviceBinding) {

			// Unbinding covers a bind still in flight as well as an established connection.
			unbindService(audioServiceConnection);
			serviceConnected = false;
			serviceBinding = false;

		}

		// Unregister receiver
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		// Unregister receiver
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// These views are looked up again on next use.
		trackTitleView = null;
		seekBar = null;

		// Clears any refresh spinner along with a pending spinner request.
		hideRefreshIndicator();

		InterstitialAdManager.onActivityStopped(this);
	}

	// Called when home key is pressed
	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	// Called at button press
	@Override
	public void onClick(View view) {

		if (view != null) {
			final int id = view.getId();

			if (id == com.CYNEREN.OUMKALTHOUM.R.id.play) {
				// Play pushes the activity's playlist to the service and starts it at the
				// playlist's current index, or 0 without a playlist.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();

					Intent intent = new Intent(audioService.getPlayAction(), null, this,
							audioService.getClass());
					intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == com.CYNEREN.OUMKALTHOUM.R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this,
							audioService.getClass()));
				}
			} else if (id == com.CYNEREN.OUMKALTHOUM.R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this,
							audioService.getClass()));
				}
			} else if (id == com.CYNEREN.OUMKALTHOUM.R.id.next) {

				// With the service on this playlist, next goes through the service. Otherwise only
				// the list's selection moves and rows are redrawn, without starting playback; prev
				// below follows the same rule.
				if (isPlayingCurrentPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this,
							audioService.getClass()));
				} else if (playlist != null) {
					playlist.advance(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == com.CYNEREN.OUMKALTHOUM.R.id.prev) {

				if (isPlayingCurrentPlaylist()) {
					startService(new Intent(audioService.getPrevAction(), null, this,
							audioService.getClass()));
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == com.CYNEREN.OUMKALTHOUM.R.id.indicator_shuffle_box) {
				// Toggles between the two orders; the chosen mode is stored and announced by a
				// toast.
				PlayOrder playOrder = getShuffleMode();
				if (playOrder == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlayOrder.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == com.CYNEREN.OUMKALTHOUM.R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
				// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
				switch (repeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		MenuItem shuffle = menu.findItem(R.id.shuffle_mode);
		if (shuffle != null) {
			SubMenu shuffleSubMenu = shuffle.getSubMenu();
			if (shuffleSubMenu != null) {
				// Checks the submenu entry for the stored mode; any order but SEQUENTIAL marks
				// shuffle as on.
				int menuItemId = com.CYNEREN.OUMKALTHOUM.R.id.shuffle_mode_on;
				if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
					menuItemId = com.CYNEREN.OUMKALTHOUM.R.id.shuffle_mode_off;
				}
				MenuItem menuItem = shuffleSubMenu.findItem(menuItemId);
				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}

		MenuItem repeat = menu.findItem(R.id.repeat_mode);
		if (repeat != null) {
			SubMenu repeatModeMenu = repeat.getSubMenu();
			if (repeatModeMenu != null) {

				int menuItemId;

				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
				case OFF:
					menuItemId = com.CYNEREN.OUMKALTHOUM.R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					menuItemId = com.CYNEREN.OUMKALTHOUM.R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					menuItemId = com.CYNEREN.OUMKALTHOUM.R.id.repeat_mode_all;
					break;
				default:
					menuItemId = com.CYNEREN.OUMKALTHOUM.R.id.repeat_mode_off;
					break;
				}
				MenuItem menuItem = repeatModeMenu.findItem(menuItemId);
				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean handled = true;

		switch (item.getItemId()) {

		case com.CYNEREN.OUMKALTHOUM.R.id.share:
			startActivity(createShareIntent());
			break;

		case com.CYNEREN.OUMKALTHOUM.R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			break;

		case com.CYNEREN.OUMKALTHOUM.R.id.shuffle_mode_on: {
			setShuffleMode(PlayOrder.SHUFFLE, null);
			// Reported as unhandled, so after the mode is set the item still reaches
			// ActionBarHelper and the superclass.
			handled = false;
			break;
		}
		case com.CYNEREN.OUMKALTHOUM.R.id.shuffle_mode_off: {
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
			handled = false;
			break;
		}
		case com.CYNEREN.OUMKALTHOUM.R.id.repeat_mode_off: {
			// Repeat items act only with a playlist; without one they fall through like an unknown
			// item.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
			} else {
				handled = false;
			}
			break;
		}
		case com.CYNEREN.OUMKALTHOUM.R.id.repeat_mode_single: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
			} else {
				handled = false;
			}
			break;
		}
		case com.CYNEREN.OUMKALTHOUM.R.id.repeat_mode_all: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
			} else {
				handled = false;
			}
			break;
		}
		case com.CYNEREN.OUMKALTHOUM.R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this,
						audioService.getClass()));
			}
			break;

		case com.CYNEREN.OUMKALTHOUM.R.id.refresh: {
			// The scroll position is saved first so updateListView can restore it when the
			// expanded list arrives.
			savePlaylistPosition();
			expandPlaylist();
		}
			break;

		default:
			handled = false;
			break;

		}

		// Unhandled items go to ActionBarHelper first, then to the superclass.
		if (handled) {
			return true;
		} else if (ActionBarHelper.handleMenuItem(this, item)) {
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		// Play an item
		final int i = listOffset + position;
		// Rows map to playlist indexes by adding listOffset; negative results are ignored.
		if (i >= 0) {
			playTrackAt(i);
		}
		super.onListItemClick(l, v, position, id);
	}

	void playTrackAt(int position) {
		// Move playlist item
		if (playlist != null) {
			// Moves the activity's selection first, so the playlist handed to the service already
			// points at the chosen track.
			playlist.setCurrentIndex(position);
		}

		// The entry comes from the list adapter, which must be set. Nothing is sent when the entry
		// or the service is missing.
		AudioItem entry = (AudioItem) getListAdapter().getItem(position);
		if (entry != null && audioService != null) {

			// Reload playlist into service
			audioService.setPlaylist(playlist);

			audioService.refresh();

			// Autoplay is switched off before the explicit play intent with the chosen index is
			// sent.
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, Audio121161.this, audioService.getClass());
			intent.putExtra(
					"com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX",
					position);

			startService(intent);

			// Update UI
			trackTitleView = null;

			// Bind to service
			if (!serviceConnected) {
				// If not yet connected, the same play intent is used to bind; otherwise the
				// controls refresh at once. Clearing trackTitleView above makes refreshPlaybackUi
				// take the service's now-playing text as the title.
				serviceBinding = true;
				bindService(intent, audioServiceConnection,
						Context.BIND_AUTO_CREATE);
			} else {
				refreshPlaybackUi();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(com.CYNEREN.OUMKALTHOUM.R.layout.audio_list);

		// Inflate button panel
		ViewStub buttonStub = (ViewStub) findViewById(R.id.music_controls);
		if (buttonStub != null) {
			buttonStub
					.setLayoutResource(com.CYNEREN.OUMKALTHOUM.R.layout.music_controls);
			// With View.NO_ID, the inflated panel keeps the id from its own layout.
			buttonStub.setInflatedId(View.NO_ID);
			// When inflation yields nothing, the stub is hidden.
			View buttonPanel = buttonStub.inflate();
			if (buttonPanel == null) {
				buttonStub.setVisibility(View.GONE);
			} else {

				TextView trackTitle = (TextView) buttonPanel
						.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						// A colour that fails to parse is ignored and the default text colour
						// stays.
						trackTitle.setTextColor(Color
								.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Ignore
					}
				}
			}
		}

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

		View shuffleButton = findViewById(R.id.indicator_shuffle_box);
		if (shuffleButton != null) {
			shuffleButton.setOnClickListener(this);
		}

		View repeatButton = findViewById(R.id.indicator_repeat_box);
		if (repeatButton != null) {
			repeatButton.setOnClickListener(this);
		}

		// Action bar
		if (lastIndex == -1) {
			// The theme is read only while lastIndex is still -1.
			lastIndex = ActionBarHelper.getThemeId((Context) this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(
					actionBar,
					false,
					themeHelper
							.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper
					.applyTheme(this, actionBar,
							lastIndex);
		}

		// Context menu
		ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(),
					com.CYNEREN.OUMKALTHOUM.R.drawable.audio121161_background_image);
		}
		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			// ARGB colour: alpha 0x7f, 127 of 255 or about half opaque, over dark grey 0x333333.
			backgroundFrosting.setBackgroundColor(0x7f333333);
		}

		// Retrieve saved state
		boolean showingTrackDetails = false;
		if (savedInstanceState != null) {
			// Restores what onSaveInstanceState wrote; a pending fetch also counts as track
			// details being shown.
			showingTrackDetails = showingTrackInfo = savedInstanceState
					.getBoolean(KEY_SHOWING_TRACK_INFO);
			lastMetadataHtml = savedInstanceState.getString(KEY_HTML);
			pendingTrackItem = (AudioItem) savedInstanceState
					.getParcelable(KEY_GETTING_TRACK_INFO);
			if (pendingTrackItem != null) {
				showingTrackDetails = true;
			}
			trackInfoTitle = savedInstanceState.getString(KEY_TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(KEY_TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(KEY_TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(KEY_TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(KEY_TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(KEY_TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(KEY_TRACK_INFO_SCROLL_Y_POS, 0);

			statusText = savedInstanceState
					.getString(KEY_STATUS_TEXT);
			// Reapplies the saved title to the view and to the share intent.
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			showRefreshProgress = savedInstanceState
					.getBoolean(KEY_START_PROGRESS_WHEN_ACTION_READY);
			refreshActionNeeded = savedInstanceState
					.getBoolean(KEY_NEED_REFRESH_ACTION);

			playlistExpandable = savedInstanceState.getBoolean(KEY_EXPANDABLE);

		}

		needsListRefresh = false;

		// Load or build the playlist unless the manager is already loading it
		boolean loadingPlaylist = Audio121161_PlaylistManager.isLoading(this);
		// When the manager is already loading, no second load is started and the activity waits
		// for the manager's broadcast.
		if (!loadingPlaylist) {
			playlistExpandable = Playlist.isExpandable(this,
					com.CYNEREN.OUMKALTHOUM.R.array.Audio121161_track_types,
					com.CYNEREN.OUMKALTHOUM.R.array.Audio121161_track_files);

			if (playlistExpandable) {
				refreshActionNeeded = true;

				// Example: a fresh start gets the one-day age limit; if the info dialog was up or
				// a fetch was pending, 0 is passed instead.
				loadPlaylist(!showingTrackInfo && !showingTrackDetails
						? DELETE_EXISTING_AFTER_MILLISECS : 0L);
			} else {
				// Build the playlist from the track arrays
				playlist = new PlaylistExpander(this)
						.setId("Audio121161/playlist_578173_608504_121161")
						.fromResources(
								this,
								com.CYNEREN.OUMKALTHOUM.R.array.Audio121161_track_files,
								com.CYNEREN.OUMKALTHOUM.R.array.Audio121161_track_titles,
								com.CYNEREN.OUMKALTHOUM.R.array.Audio121161_track_descriptions,
								com.CYNEREN.OUMKALTHOUM.R.array.Audio121161_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlayOrder(getShuffleMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName())
						.build();
				// Non-expandable playlists are built from the resource arrays with the stored
				// modes and shown at once.
				updateListView(listView);
			}
		} else {
			// After a restart these flags already came from the bundle, so they are recomputed
			// only on a fresh start.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist
						.isExpandable(this,
								com.CYNEREN.OUMKALTHOUM.R.array.Audio121161_track_types,
								com.CYNEREN.OUMKALTHOUM.R.array.Audio121161_track_files);
				refreshActionNeeded = playlistExpandable;
			}

			// Show the refresh indicator if still expanding
			if (Audio121161_PlaylistManager
					.isExpanding(this)) {
				// Before the menu exists the request is only kept in showRefreshProgress.
				showRefreshIndicator();
			}
		}

		// Volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		InterstitialAdManager.showBanner(this,
				(LinearLayout) findViewById(com.CYNEREN.OUMKALTHOUM.R.id.contentLayout));

		ScreenHelper.apply(this);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {

		case DIALOG_ERROR:
			dialog = DialogFactory.createAboutDialog(this);
			break;

		case DIALOG_TRACK_INFO:
			LayoutInflater factory = LayoutInflater.from(this);
			// The inflated view is kept in trackInfoView; onPrepareDialog fills it and
			// onSaveInstanceState reads its scroll offset.
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			AlertDialog.Builder trackInfoBuilder = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new ResetLoadingOnClick(this))
					.setOnCancelListener(
							new ResetLoadingOnCancel(this));
			dialog = trackInfoBuilder.create();
			break;

		case DIALOG_FETCH_TRACK_INFO:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			// Cancelling the progress dialog goes to CancelTrackLoadListener.
			progressDialog
					.setOnCancelListener(new CancelTrackLoadListener(this));
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	private void savePlaylistPosition() {

		// Example: with row 5 first and its top 20 pixels above the list, this stores index 5 and
		// top -20, which updateListView passes to setSelectionFromTop.
		int index = getListView().getFirstVisiblePosition();

		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();

		SharedPreferences state = getPreferences(MODE_PRIVATE);
		if (state != null) {
			SharedPreferences.Editor editor = state.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					// Player state and current track are stored only when a playlist exists.
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	// Refreshes the seek bar, time labels and buttons
	final void refreshPlaybackUi() {

		// Looked up on each call rather than taken from the cached field.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {

			// Disabled while no service is bound or while the service plays another list.
			if (audioService == null || !isPlayingCurrentPlaylist()) {
				seekBar.setEnabled(false);
			} else {
				// With this playlist playing, the bar is enabled, a fresh ProgressSeekListenerB is
				// attached on each call, and the play or pause button follows the service's
				// isPlaying.
				seekBar.setEnabled(true);

				if (audioService.hasTrack()) {

					// Setup maximum value
					seekBar.setMax(audioService.getDuration());

					// Fills the title from the service when the view reference was cleared, as
					// playTrackAt and onStop do.
					if (this.trackTitleView == null) {
						setTrackTitle(this.audioService.getNowPlayingText());
					}

					int progress = audioService.getPosition();
					// A position or duration of -1 means not known, and its label then reads 0:00.
					if (progress != -1) {
						seekBar.setProgress(progress);
						// Set time elapsed
						setTimeCurrent(TimeFormatter.format(progress));
					} else {
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}

					int duration = audioService.getDuration();
					if (duration != -1) {
						setTimeTotal(TimeFormatter.format(duration));
					} else {
						setTimeTotal("0:00");
					}

					// Update seek bar progress
					if (audioService.isPlaying()) {
						// The ticker is posted one second ahead only while playing.
						seekBar.postDelayed(seekUpdateRunnable, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}

				// Add seek listener
				seekBar.setOnSeekBarChangeListener(new ProgressSeekListenerB(this));

				// Determine whether play button or pause button
				// should be shown
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}

	private void showRefreshIndicator() {

		// Without the menu item the request is remembered, and onCreateOptionsMenu shows the
		// spinner later.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(com.CYNEREN.OUMKALTHOUM.R.layout.actionbar_indeterminate_progress);
			showRefreshProgress = false;
		} else {
			showRefreshProgress = true;
		}
	}

	final void hideRefreshIndicator() {

		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		// Cleared even without a menu item, so a pending request is dropped.
		showRefreshProgress = false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		final MenuInflater i = getSupportMenuInflater();
		i.inflate(R.menu.audio_list_options_menu, menu);

		if (shareActionEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
				// Kept so setTrackTitle can refresh the share intent when the title changes.
				shareProvider = shareActionProvider;
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		i.inflate(R.menu.default_options_menu, menu);

		// The refresh item exists only when refreshActionNeeded is set; otherwise refreshMenuItem
		// stays null and spinner requests are only remembered.
		if (refreshActionNeeded) {

			refreshMenuItem = menu.findItem(R.id.refresh);
			if (showRefreshProgress) {
				showRefreshIndicator();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);

		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The row is mapped to a playlist index with listOffset; no entries are added without a
		// playlist or for an invalid index.
		final int item = listOffset + info.position;

		if (playlist != null && playlist.isValidIndex(item)) {
			AudioItem track = playlist.getItem(item);

			if (track != null) {
				menu.setHeaderTitle(track.getTitle());

				// Item ids carry the row position; onContextItemSelected adds listOffset again.
				menu.add(CONTEXT_MENU_GET_TRACK_INFO, info.position, 0,
						R.string.audio_context_menu_track_info);

			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry appears only where hasTelephony reports telephony.
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(CONTEXT_MENU_RINGTONE, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(CONTEXT_MENU_NOTIFICATION_SOUND, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(CONTEXT_MENU_ALARM_SOUND, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(CONTEXT_MENU_SHARE, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	// Called when a context menu item is selected
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {

		// Obtain array index from the menu item
		int id = item.getItemId();
		// An id of -1 is not a row, so the superclass handles it.
		if (id == -1) {
			return super.onContextItemSelected(item);
		}
		id += listOffset;

		switch (item.getGroupId()) {

		case CONTEXT_MENU_RINGTONE: {
			if (ringtoneEnabled) {
				setRingtone(id, RingtoneManager.TYPE_RINGTONE);
			}
			break;
		}
		case CONTEXT_MENU_NOTIFICATION_SOUND: {
			if (notificationEnabled) {
				setRingtone(id, RingtoneManager.TYPE_NOTIFICATION);
			}
			break;
		}
		case CONTEXT_MENU_ALARM_SOUND: {
			if (alarmEnabled) {
				setRingtone(id, RingtoneManager.TYPE_ALARM);
			}
			break;
		}
		case CONTEXT_MENU_SHARE: {
			if (shareEnabled) {
				Intent i = null;
				if (playlist != null) {
					AudioItem selected = playlist.getItem(id);
					if (selected != null) {
						String sPodcast = getTrackLabel(selected);
						// Falls back to a listening-to line with the app name when the track has
						// no label.
						String shareText = sPodcast.length() == 0
								? getString(R.string.listening_to,
										ActionBarHelper.getAppName(this, lastIndex))
								: sPodcast;

						i = new Intent(Intent.ACTION_SEND);
						i.setType("text/plain");
						i.putExtra(Intent.EXTRA_TEXT, shareText);

					} else {
						Toast.makeText(this,
								R.string.error_could_not_get_selected_item,
								Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
				if (i != null) {
					startActivity(i);
				}
			}
			break;
		}
		case CONTEXT_MENU_GET_TRACK_INFO: {
			if (playlist != null) {
				AudioItem track = playlist.getItem(id);

				if (track != null) {
					track.getStreamType().isLive();
					// Remembered for onPrepareDialog, which starts the fetch when the progress
					// dialog opens.
					pendingTrackItem = track;
					showDialog(DIALOG_FETCH_TRACK_INFO);
				}
			}
			break;
		}
		// Download and play
		case CONTEXT_MENU_DOWNLOAD_AND_PLAY: {
			if (playlist != null) {
				AudioItem track = playlist.getItem(id);
				if (track != null) {
					// Only cacheable tracks that are not live streams download. The bound service
					// is used directly; otherwise an intent starts it with the URI and the
					// autoplay flag.
					if (track.isCacheable()) {
						if (!track.getStreamType().isLive()) {
							if (audioCacheService != null) {
								audioCacheService.startDownload(track.getUri(), false, true);
							} else {
								Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD", null, 
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", track.getUri());
								intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
				}
			}
			break;
		}
		// Download
		case CONTEXT_MENU_DOWNLOAD: {
			// Same as download and play, with autoplay off.
			if (playlist != null) {
				AudioItem track = playlist.getItem(id);
				if (track != null) {
					if (track.isCacheable()) {
						if (!track.getStreamType().isLive()) {
							if (audioCacheService != null) {
								audioCacheService.startDownload(track.getUri(), false, false);
							} else {
								Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD", null, 
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", track.getUri());
								intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
				}
			}
			break;
		}
		case CONTEXT_MENU_CANCEL_DOWNLOAD: {
			if (playlist != null && audioCacheService != null) {
				AudioItem track = playlist.getItem(id);
				if (track != null) {
					audioCacheService.cancelDownload(track.getUri());
				}
			}
			break;
		}
		case CONTEXT_MENU_START: {
			playTrackAt(id);
			break;
		}
		case CONTEXT_MENU_RESUME: {
			playTrackAt(id);
			break;
		}
		case CONTEXT_MENU_PAUSE: {
			if (audioService != null) {
				boolean isCurrentPlaylist = playlist != null ? playlist.isSamePlaylist(audioService.getPlaylist()) : false;
				// Pause and stop act only on the track the service is on in this very playlist.
				if (isCurrentPlaylist && playlist.isCurrentIndex(id)) {

					audioService.refresh();

					audioService.setAutoPlay(false);
					Intent intent = new Intent(audioService.getPauseAction(), null, this,
							audioService.getClass());
					startService(intent);
				}
			}
			break;
		}

		case CONTEXT_MENU_STOP: {
			if (audioService != null) {
				boolean isCurrentPlaylist = playlist != null ? playlist.isSamePlaylist(audioService.getPlaylist()) : false;
				if (isCurrentPlaylist && playlist.isCurrentIndex(id)) {

					audioService.refresh();

					audioService.setAutoPlay(false);
					Intent intent = new Intent(audioService.getStopAction(), null, this,
							audioService.getClass());
					startService(intent);
				}
			}
			break;
		}

		case CONTEXT_MENU_DELETE: {
			if (playlist != null) {
				AudioItem selectedItem = playlist.getItem(id);
				if (selectedItem != null) {
					if (audioCacheService != null) {
						audioCacheService.deleteItem(selectedItem.getUri());
					}
					else {
						Intent i = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DELETE", null,
								getApplicationContext(), AudioCacheService.class);
						i.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI",
								selectedItem.getUri()); 
						startService(i);
					}
				}
			}
			break;
		}
		
		case CONTEXT_MENU_REWIND: {
			if (audioService != null && playlist != null) {
				boolean success;
				// The current track is rewound to 0 and its cached length reset; any other track
				// only has its cached length reset, which needs the cache service.
				if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(id)) {
					audioService.refresh();
					audioService.setAutoPlay(false);
					audioService.seekTo(0);
					if (audioCacheService != null) {
						audioCacheService.setLength(
								playlist.getItemUri(id), 0);
					}
					success = true;
				} else if (audioCacheService != null) {
					audioCacheService.setLength(
							playlist.getItemUri(id), 0);
					success = true;
				} else {
					success = false;
				}
				// Rows are redrawn only if one of the branches took effect.
				if (success) {
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
			break;
		}
		default: {
			return super.onContextItemSelected(item);
		}

		}
		// Every matched group counts as handled.
		return true;
	}

	private Intent createShareIntent() {

		String sPodcast = "";
		// With a track loaded, the text comes from the service: its now-playing text unless that
		// is empty or the no_track placeholder, then the track URI when the track shows it.
		if (audioService != null && audioService.hasTrack()) {
			String sFilename = audioService.getNowPlayingText();
			if (sFilename != null && sFilename.length() > 0
					&& !sFilename.equals(getString(R.string.no_track))) {
				sPodcast = getString(R.string.listening_to,
						sFilename);
			}
			AudioItem currentTrack = audioService.getCurrentItem();

			if (currentTrack != null && currentTrack.showsUri()) {
				if (sPodcast.length() > 0) {
					sPodcast += " ";
				}
				sPodcast += currentTrack.getUri();
			}

		} else {
			// Without a service track, the label of the playlist's current item is used.
			if (playlist != null
					&& playlist.getCurrentIndex() != -1) {
				AudioItem track = playlist.getCurrentItem();
				sPodcast = getTrackLabel(track);
			}
		}

		String currentUrl = sPodcast;
		// Example: no service and no current item give the listening-to line with the app name.
		if (currentUrl.length() == 0) {
			String name = ActionBarHelper.getAppName(this, lastIndex);
			currentUrl = getString(R.string.listening_to, name);
		}

		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_TEXT, currentUrl);
		return i;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			// Fills the info dialog from the trackInfo fields. Each section's heading, line and
			// text show only when its value is non-empty, and an empty title shows the no-title
			// string.
			if (showingTrackInfo && trackInfoView != null) {

				TextView textView = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null
							&& trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}

				View headingView = trackInfoView
						.findViewById(R.id.artist_heading);
				View lineView = trackInfoView.findViewById(R.id.artist_line);

				textView = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				if (trackInfoArtist != null
						&& trackInfoArtist.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				headingView = trackInfoView.findViewById(R.id.album_heading);
				lineView = trackInfoView.findViewById(R.id.album_line);

				textView = (TextView) trackInfoView
						.findViewById(R.id.album_text);
				if (trackInfoAlbum != null
						&& trackInfoAlbum.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				headingView = trackInfoView.findViewById(R.id.year_heading);
				lineView = trackInfoView.findViewById(R.id.year_line);

				textView = (TextView) trackInfoView
						.findViewById(R.id.year_text);
				if (trackInfoYear != null
						&& trackInfoYear.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				headingView = trackInfoView
						.findViewById(R.id.shoutcast_heading);
				lineView = trackInfoView.findViewById(R.id.shoutcast_line);

				textView = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null
						&& trackInfoShoutcast.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

				headingView = trackInfoView
						.findViewById(R.id.description_heading);
				lineView = trackInfoView.findViewById(R.id.description_line);

				textView = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);

						final ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The saved scroll offset is restored by ScrollToPositionTask4, posted
							// on the scroll view so it runs after this preparation.
							scrollView.post(new ScrollToPositionTask4(this, scrollView));
						}

					}
				} else {
					if (headingView != null) {
						headingView.setVisibility(View.GONE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}

			}
		} else {
			if (id == DIALOG_FETCH_TRACK_INFO) {
				AudioItem track = pendingTrackItem;

				if (track != null) {
					if (track.getStreamType().isLive()) {
						// A live stream is fetched only when its URI differs from
						// lastMetadataHtml; otherwise the fetch completes at once with empty
						// metadata.
						if (hasNewMetadata(track.getUri())) {

							pendingTrackItem = track;

							TrackLoadListener5 loadListener = new TrackLoadListener5(
									this, track);

							StreamInfoTask task = new StreamInfoTask(
									loadListener);
							metadataTask = task;
							task.execute(new String[] { track.getUri() });
						} else {
							onTrackInfoLoaded(track, StreamMetadata.empty());
						}
					} else {
						pendingTrackItem = track;

						TrackInfoListener4 taskListener = new TrackInfoListener4(
								this, track);
						// Assets are opened under the playlist's folder when it has one: folder
						// "audio" and URI "a.mp3" give "audio/a.mp3". An empty or missing folder
						// uses the URI as is.
						if (track.isAsset()) {
							// Asset based audio
							AssetInfoTask task = new AssetInfoTask(
									taskListener);
							metadataTask = task;
							try {
								String url = track.getUri();
								String path;

								String assetPath = playlist != null ? playlist.getFolder() : null;
								if (assetPath == null
										|| "".equals(assetPath)) {
									path = url;
								} else {
									path = assetPath + "/" + url;
								}

								AssetFileDescriptor afd = getAssets()
										.openFd(path);
								task.execute(new AssetFileDescriptor[] { afd });
							} catch (IOException e) {

								// If the asset cannot be opened, the fetch is abandoned and
								// ShowTrackInfoTask4 is posted to the UI thread with the track.
								e.printStackTrace();
								metadataTask = null;
								pendingTrackItem = null;
								if (uiHandler != null) {
									uiHandler
											.post(new ShowTrackInfoTask4(
													this, track));
								}
							}
						} else {
							// Other tracks go to RemoteInfoTask with their URI.
							RemoteInfoTask task = new RemoteInfoTask(
									taskListener);
							metadataTask = task;
							task.execute(new String[] { track.getUri() });
						}
					}

				} else {
					// With no pending track an error toast is posted.
					if (uiHandler != null) {
						uiHandler.post(new ShowTrackErrorToast(this));
					}
				}
			}
		}

	}

	void onTrackInfoLoaded(AudioItem track,
			StreamMetadata metadata) {
		// Clears the fetch state first, then posts the result so the dialog work runs on the UI
		// thread.
		metadataTask = null;
		pendingTrackItem = null;
		if (uiHandler != null) {
			uiHandler.post(new TrackInfoLoadedRunnableB(this, track,
					metadata));
		}
	}

	/**
	 * Applies the desired ringtone to specified track of the currently active
	 * audio folder.
	 */
	private void setRingtone(int index, int type) {
		// Requires mounted external storage. A live stream is then refused, as is a ringtone on a
		// device without telephony, before SetRingtoneService gets the item, the playlist folder
		// and the type.
		boolean validStorageCard = Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());

		if (validStorageCard) {
			if (playlist != null) {
				AudioItem selected = null;
				if (playlist.isValidIndex(index)) {
					selected = playlist.getItem(index);
				}
				if (selected != null) {

					if (selected.getStreamType().isLive()) {
						Toast.makeText(
								this,
								getString(
										R.string.unable_to_set_live_stream,
										getRingtoneTypeName(type)),
								Toast.LENGTH_LONG).show();
					} else if (!hasTelephony()
							&& type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {

						// Set ringtone
						Intent i = new Intent(this, SetRingtoneService.class);
						i.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_ITEM",
								selected);
						i.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						i.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_TYPE",
								type);
						startService(i);
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							getRingtoneTypeName(type)), Toast.LENGTH_LONG)
					.show();
		}
	}

	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			// A single Toast is reused with its text replaced on each call; empty messages show
			// nothing.
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(message);
				statusToast.show();
			}
		}
	}

	private String getRingtoneTypeName(int type) {

		switch (type) {
		case RingtoneManager.TYPE_ALARM: {
			return getString(R.string.alarm_sound);
		}
		case RingtoneManager.TYPE_NOTIFICATION: {
			return getString(R.string.notification_sound);
		}
		case RingtoneManager.TYPE_RINGTONE: {
			return getString(R.string.ringtone);
		}
		default: {
			// Only the alarm, notification and ringtone types are named, and the callers here pass
			// only these three.
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		}
	}

	// Checks whether the service plays this activity's playlist
	final boolean isPlayingCurrentPlaylist() {

		// True only when both the service and a playlist exist and isSamePlaylist matches them.
		if (audioService != null && playlist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (playlist.isSamePlaylist(servicePlaylist)) {
				return true;
			}
		}
		return false;
	}

	private void loadPlaylist(long deleteExistingMillisecs) {

		// Asks the manager to load the stored playlist file. The result arrives as PLAYLIST_LOADED
		// or PLAYLIST_NOT_LOADED, and the latter starts an expansion.
		final Intent loadService = new Intent(
				"com.CYNEREN.OUMKALTHOUM.Audio121161.PlaylistManager.action.LOAD",
				null, this, Audio121161_PlaylistManager.class);

		// Load configuration
		loadService.putExtra(
				"com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME",
				PLAYLIST_FILE);
		loadService
				.putExtra(
						"com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS",
						deleteExistingMillisecs);

		startService(loadService);
	}

	final void expandPlaylist() {

		final Intent expandService = new Intent(
				"com.CYNEREN.OUMKALTHOUM.Audio121161.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), 
				Audio121161_PlaylistManager.class);

		// Builds an empty playlist with only id, source, modes and owner, and makes it the
		// manager's current playlist; the EXPAND request then names the resource arrays to read.
		Playlist expandedPlaylist = new PlaylistExpander(this)
				.setId("Audio121161/playlist_578173_608504_121161")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName()).build();

		if (expandedPlaylist != null) {
			Audio121161_PlaylistManager.setCurrentPlaylist(expandedPlaylist);

			expandService
					.putExtra(
							"com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID",
							com.CYNEREN.OUMKALTHOUM.R.array.Audio121161_track_files);
			expandService
					.putExtra(
							"com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID",
							com.CYNEREN.OUMKALTHOUM.R.array.Audio121161_track_titles);
			expandService
					.putExtra(
							"com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
							com.CYNEREN.OUMKALTHOUM.R.array.Audio121161_track_descriptions);
			expandService
					.putExtra(
							"com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID",
							com.CYNEREN.OUMKALTHOUM.R.array.Audio121161_track_types);
			expandService
					.putExtra(
							"com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME",
							PLAYLIST_FILE);
			// Asks the manager to save after expanding, so the PLAYLIST_EXPANDED handling does not
			// save.
			expandService
					.putExtra(
							"com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
							true);

			startService(expandService);

			// Show progress indicator
			showRefreshIndicator();
		} else {
			// If no playlist could be built, the user is told and the existing list is shown
			// again.
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();

			updateListView(getListView());
		}
	}

	final void savePlaylist() {

		final Intent intent = new Intent(
				"com.CYNEREN.OUMKALTHOUM.Audio121161.PlaylistManager.action.SAVE",
				null, this, Audio121161_PlaylistManager.class);
		// Save configuration
		intent.putExtra(
				"com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME",
				PLAYLIST_FILE);
		// The manager saves whatever it holds as current, so the activity's playlist is set there
		// before the SAVE request.
		Audio121161_PlaylistManager
				.setCurrentPlaylist(playlist);

		startService(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	final PlayOrder getShuffleMode() {
		PlayOrder order = null;

		SharedPreferences data = getSharedPreferences(PREFERENCES_FILE,
				MODE_PRIVATE);
		if (data != null) {
			// Defaults to SEQUENTIAL when nothing is stored; valueOf throws if a stored name
			// matches no constant.
			order = PlayOrder.valueOf(data.getString(
					PREFERENCE_PLAYLIST_MODE, PlayOrder.SEQUENTIAL.name()));
		}

		// The fallbacks apply only when the preferences object is null.
		if (order == null) {
			if (playlist != null) {
				order = playlist.getPlayOrder();
			} else if (audioService != null) {
				order = audioService.getPlayOrder();
			} else {
				order = PlayOrder.SEQUENTIAL;
			}

		}
		return order;
	}

	final RepeatMode getRepeatMode() {
		RepeatMode order = null;

		SharedPreferences data = getSharedPreferences(PREFERENCES_FILE,
				MODE_PRIVATE);
		if (data != null) {
			// Same scheme as getShuffleMode, defaulting to OFF.
			order = RepeatMode.valueOf(data.getString(
					PREFERENCE_REPEAT_MODE, RepeatMode.OFF.name()));
		}

		if (order == null) {
			if (playlist != null) {
				order = playlist.getRepeatMode();
			} else if (audioService != null) {
				order = audioService.getRepeatMode();
			} else {
				order = RepeatMode.OFF;
			}

		}
		return order;
	}

	boolean hasNewMetadata(String bad7HttpRadioStation) {

		// True for a non-null URI that differs from lastMetadataHtml; a null URI gives false.
		if (bad7HttpRadioStation != null
				&& !bad7HttpRadioStation.equals(lastMetadataHtml)) {
			return true;
		}
		return false;
	}

	private boolean hasTelephony() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A missing telephony service counts as telephony present; only PHONE_TYPE_NONE means
		// none.
		return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	@Override
	public void onBackPressed() {
		// The ad manager sees the back press before the default handling finishes the activity.
		InterstitialAdManager.onActivityBackPressed(this);
		super.onBackPressed();
	}
}
