/*
 * Shows a fixed playlist in a list with playback controls and drives a bound AudioService, an
 * AudioCacheService and a playlist manager service through intents. onCreate builds the playlist
 * directly from resource arrays or, when it is expandable, asks the manager to load a saved copy
 * or expand it; the manager answers with broadcasts that the playlist receiver handles by
 * installing the result. onStart binds the audio service and registers three receivers, and onStop
 * undoes both, so service calls check audioService for null. Shuffle and repeat modes live in
 * shared preferences and are pushed to both the activity's playlist and the service.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Audio121142 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Theme resource from ActionBarHelper; -1 means not yet resolved, which onCreate checks before
	 * resolving it once.
	 */
	int themeId = -1;

	/**
	 * Cancelled and cleared in onStop when set.
	 */
	private CacheRefreshTask9 loadTask;

	/**
	 * List scroll state read back in onRestoreInstanceState, applied once in onResume and then
	 * cleared.
	 */
	private Parcelable listState;

	private static HomeUpHelper themeHelper = new HomeUpHelper();

	/**
	 * The options menu's refresh action, or null when the menu has none or has not been built;
	 * showProgressIndicator defers the spinner while it is null.
	 */
	private MenuItem refreshMenuItem;

	/**
	 * Whether the options menu keeps its refresh action; it is set for expandable playlists and
	 * saved across recreation.
	 */
	private boolean needRefreshAction;

	/**
	 * True when the playlist comes from the playlist manager rather than straight from resources;
	 * it decides saving in onStop and reloading in onRestart.
	 */
	private boolean playlistExpandable;

	/**
	 * Set in onRetainNonConfigurationInstance and reset in onPause.
	 */
	private boolean retainingConfig;

	private static boolean defaultFlag = true;

	/**
	 * The playlist shown in the list; it can differ from the one the audio service plays, which
	 * isPlayingPlaylist compares. The playlist receiver replaces it after a load or expansion.
	 */
	Playlist playlist;

	private ImageView backgroundImage;

	private View trackInfoView;

	/**
	 * Shared preferences file holding the shuffle and repeat modes, apart from getPreferences,
	 * which holds the list position.
	 */
	private static final String PREFERENCES_ID = "com.CYNEREN.OUMKALTHOUM.AudioActivity";

	/**
	 * Key under which the PlayOrder constant name is stored.
	 */
	private static final String PLAYLIST_MODE_KEY = "PLAYLIST_MODE";

	/**
	 * Key under which the RepeatMode constant name is stored.
	 */
	private static final String PLAY_MODE_KEY = "REPEAT_MODE";

	private static final String LAST_BAD7_HTML_KEY = "LastBad7Html";

	private static final String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";

	/**
	 * Bundle key for the track whose info is still being fetched; finding it on restore makes
	 * onCreate treat track info as showing.
	 */
	private static final String GETTING_TRACK_INFO_KEY = "GettingTrackInfo";

	private static final String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";

	private static final String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";

	private static final String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";

	private static final String TRACK_INFO_YEAR_KEY = "TrackInfoYear";

	private static final String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";

	private static final String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";

	private static final String TRACK_INFO_SCROLL_Y_KEY = "TrackInfoScrollY";

	private static final String STATUS_TEXT_KEY = "StatusText";

	private static final String START_PROGRESS_WHEN_ACTION_READY_KEY = "StartProgressWhenActionReady";

	private static final String NEED_REFRESH_ACTION_KEY = "NeedRefreshAction";

	private static final String PLAYLIST_IS_EXPANDABLE_KEY = "PlaylistIsExpandable";

	static final String LIST_STATE_KEY = "listState";

	/**
	 * File name the playlist manager uses for saving and loading this playlist.
	 */
	private static final String PLAYLIST_FILENAME = "Audio121142_playlist.json";

	/**
	 * Dialog ids for showDialog; onCreateDialog builds the matching dialog and onPrepareDialog
	 * fills or starts it.
	 */
	private static final int DIALOG_ABOUT = 0;

	private static final int DIALOG_TRACK_INFO = 2;

	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	/** The player type from the podcast preferences. */
	private StreamType playerType = StreamType.STREAM;

	/** Toast for showing status messages. */
	private Toast toast = null;

	/** True if the audio service is connected. */
	boolean serviceConnected = false;

	/** True if service binding has been requested. */
	private boolean serviceBindRequested = false;

	/**
	 * These four flags decide which context menu entries are offered and whether their handlers
	 * act; all start enabled.
	 */
	private boolean ringtoneEnabled = true;

	private boolean notificationEnabled = true;

	private boolean alarmEnabled = true;

	private boolean shareEnabled = true;

	/**
	 * When false, the share action is removed from the options menu.
	 */
	private boolean shareActionEnabled = true;
	// Share provider of the options menu, kept so its intent can follow track changes
	private ShareActionProvider shareActionProvider;

	/** The audio service, or null if not connected. */
	AudioService audioService;

	/** True if the audio cache service is bound. */
	boolean cacheBound;

	/** The audio cache service, or null if it's not bound. */
	AudioCacheService audioCacheService;

	/** Timer that drives the current time display. */
	ProgressTimer progressUpdater = new ProgressTimer(new VisibilityToggleRunnable2(this));

	/** The seek bar. */
	SeekBar seekBar;

	/**
	 * Elapsed-time view, looked up lazily by setCurrentTimeText; the service receiver also forces
	 * it visible when stopping the blink.
	 */
	TextView currentTimeView;

	/** The total time TextView. */
	private TextView totalTimeView;

	/**
	 * Track title view, looked up lazily; playTrack and onStop clear it so updatePlaybackUi takes
	 * the title from the service again.
	 */
	private TextView trackTitleView;

	/** The play button. */
	private ImageButton playButton;

	/** The pause button. */
	private ImageButton pauseButton;

	/** True if the list needs to scroll to the current track. */
	boolean needsScrollToCurrent;

	boolean blinkVisible = false;

	/** Offset of the first list row in the playlist. */
	private int listOffset;

	/**
	 * Display rotation read in onCreate; -1 until then.
	 */
	private int displayRotation = -1;

	/**
	 * Created on the thread that builds the activity and used to post track info results back to
	 * that thread.
	 */
	private final Handler handler = new Handler();

	/**
	 * Track whose info was requested; saved across recreation and cleared once its info is
	 * delivered or the asset cannot be opened.
	 */
	AudioItem pendingTrackItem;

	/**
	 * Set when the spinner was requested before the refresh menu item existed; onCreateOptionsMenu
	 * then starts it.
	 */
	private boolean startProgressWhenReady;

	/** Invoked when the audio service binds to this activity. */
	private ServiceConnection audioConnection = new PlaybackServiceConnection9(
			this);

	/** Invoked when the cache service binds to this activity. */
	private ServiceConnection cacheConnection = new CacheStoreConnection(this);

	/** Handles notification events from the audio service. */
	private Audio121142$AudioServiceReceiver audioServiceReceiver;

	/** Receives notification events from the SetRingtoneService. */
	private Audio121142$SetRingtoneReceiver setRingtoneReceiver;

	/** Receives notification events from the playlist manager. */
	private Audio121142$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Running track info fetch; onDestroy cancels it and setTrackInfoFor clears it.
	 */
	TrackInfoTask3 trackInfoTask;

	/**
	 * Value that isNewHtml compares against; a live stream whose URI equals it shows its info
	 * without a new fetch.
	 */
	volatile String lastFetchedHtml;

	/**
	 * Last text passed to setTrackTitle; saved across recreation and compared with the no-track
	 * string by the service receiver.
	 */
	String statusText;

	/**
	 * Track info dialog fields, filled by applyTrackInfo and shown by onPrepareDialog, where an
	 * empty or null field hides its row.
	 */
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist,
			trackInfoYear, trackInfoShoutcast, trackInfoDescription;

	/**
	 * Scroll offset of the track info dialog, saved only while that dialog is showing and restored
	 * in onCreate.
	 */
	int trackInfoScrollY;

	/**
	 * Whether the track info dialog is showing; onPrepareDialog fills its fields and
	 * onSaveInstanceState stores its scroll only when set.
	 */
	boolean showingTrackInfo;

	PlaylistLoader pendingTask;

	/**
	 * Initializes the playlist adapter and sets the list selection to the
	 * current track.
	 * 
	 * @param l
	 *            The ListView.
	 */
	void updateListAdapter(final ListView l) {
		if (l != null) {
			// The adapter is created once; later calls only give it the new playlist.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio121142));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// savePreferences stores listIndex as the first visible row and listTop as that row's
			// pixel offset, which setSelectionFromTop restores.
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);

			if (preferences != null) {
				int listIndex = preferences.getInt("listIndex", 0);
				int listTop = preferences.getInt("listTop", 0);

				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// The scroll-to-current request is consumed only once a service is connected, so an
			// earlier call leaves it pending.
			if (needsScrollToCurrent && playlist != null) {
				if (audioService != null) {
					boolean samePlaylist = (playlist
							.isSamePlaylist(audioService.getPlaylist()));
					// Playback restarts at track 0 when the service is preparing any playlist, or
					// is playing a different playlist from this one.
					if (audioService.isPreparing()
							|| ((audioService.isPlaying() || audioService.isPreparing()) && !samePlaylist)) {
						playTrack(0);
					}

					needsScrollToCurrent = false;
				}
			}
		}
	}

	/**
	 * Fills the track info fields from the item and its stream metadata.
	 * 
	 * @param item
	 *            The track.
	 * @param metadata
	 *            The stream metadata, or null.
	 */
	void applyTrackInfo(final AudioItem item, final StreamMetadata metadata) {
		// A null metadata or the StreamMetadata.empty() instance leaves only the item title and an
		// empty status summary. Otherwise a non-empty song title goes below the item title after a
		// blank line; e.g. item "Radio" and song "X" give "Radio", two line separators, then "X".
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");

			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator
						+ metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}

			// Five lines joined by the platform line separator: online or offline from a non-zero
			// status, current and unique listeners, peak listeners, maximum listeners and bitrate.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							metadata.getCurrentListeners(),
							metadata.getUniqueListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							metadata.getPeakListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							metadata.getMaxListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
							metadata.getBitrate()))
					.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}

		// Artist, album and year are always cleared, so the dialog hides those rows; only the
		// description comes from the item.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Checks whether the given track has been written to the cache.
	 * 
	 * @param uri
	 *            The track's URI.
	 * @return True if the cached file exists.
	 */
	boolean isCached(final String uri) {
		// Needs a bound cache service and a non-empty URI; the cache service maps the URI to a
		// path, and the file's existence decides the result.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Compares the html of the current M3U with the last fetched html.
	 * 
	 * @param html
	 *            The html of the current location's M3U.
	 * @return True if the html is different from the last fetched M3U.
	 */
	boolean isNewHtml(final String html) {
		// A null argument is never new. Any other value counts as new unless it equals
		// lastFetchedHtml, so a null lastFetchedHtml makes every non-null value new.
		return (html != null && !html.equals(lastFetchedHtml));
	}

	/**
	 * Updates the shuffle indicator.
	 * 
	 * @param shuffleMode
	 *            The playlist mode.
	 */
	void updateShuffleIndicator(final PlayOrder shuffleMode) {
		ImageView shuffle = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffle != null) {
			// Only SHUFFLE shows the on icon; SEQUENTIAL and any other order show the off icon.
			switch (shuffleMode) {
			case SEQUENTIAL:
				shuffle.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;

			case SHUFFLE:
				shuffle.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;

			default:
				shuffle.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Sets the active shuffle mode and applies it to the playlist and audio
	 * service.
	 * 
	 * @param shuffleMode
	 *            The shuffle mode to apply.
	 * @param toastMessage
	 *            The toast message to display, if any.
	 */
	private void setShuffleMode(final PlayOrder shuffleMode,
			final String toastMessage) {
		// Each time SHUFFLE is applied the activity's playlist is reshuffled, even if it was
		// already shuffled.
		if (playlist != null) {
			playlist.setPlayOrder(shuffleMode);
			if (shuffleMode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}

		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(shuffleMode);
			// The service's playlist is shuffled only when the activity has no playlist or the two
			// orders differ, so a service playlist already in the same order keeps it.
			if ((shuffleMode == PlayOrder.SHUFFLE)
					&& ((playlist != null) ? !servicePlaylist
							.hasSameOrder(playlist) : true)) {
				servicePlaylist.shuffle();
			}
		}

		updateShuffleIndicator(shuffleMode);

		// Stored by constant name, which getShuffleMode parses back with PlayOrder.valueOf.
		SharedPreferences preferences = getSharedPreferences(PREFERENCES_ID,
				MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();

			if (editor != null) {
				editor.putString(PLAYLIST_MODE_KEY, shuffleMode.name());
				editor.commit();
			}
		}

		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Updates the repeat indicator.
	 * 
	 * @param repeatMode
	 *            The repeat mode.
	 */
	void updateRepeatIndicator(final RepeatMode repeatMode) {
		ImageView shuffle = (ImageView) findViewById(R.id.indicator_repeat);
		if (shuffle != null) {
			// ONE_TRACK and ALL_TRACKS have their own icons; OFF and any other value show the off
			// icon.
			switch (repeatMode) {
			case OFF:
				shuffle.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;

			case ONE_TRACK:
				shuffle.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;

			case ALL_TRACKS:
				shuffle.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;

			default:
				shuffle.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Sets the active repeat mode and applies it to the playlist and audio
	 * service.
	 * 
	 * @param repeatMode
	 *            The repeat mode to apply.
	 * @param toastMessage
	 *            The toast message to display, if any.
	 */
	private void setRepeatMode(final RepeatMode repeatMode,
			final String toastMessage) {
		// Unlike shuffle, the repeat mode is set on the service itself rather than on the
		// service's playlist.
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

		updateRepeatIndicator(repeatMode);

		SharedPreferences preferences = getSharedPreferences(PREFERENCES_ID,
				MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();

			if (editor != null) {
				editor.putString(PLAY_MODE_KEY, repeatMode.name());
				editor.commit();
			}
		}

		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Toggles the display of the play and pause buttons.
	 * 
	 * @param isPlaying
	 *            The Audio121142 service's play state.
	 */
	void updatePlayPauseButtons(final boolean isPlaying) {
		// Pause shows only when the service is playing and playing this activity's playlist;
		// otherwise play shows. Exactly one of the two buttons is visible whenever both are found.
		boolean playing = (isPlaying && isPlayingPlaylist());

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
	 * Use this method each time you want to display a Toast to the user,
	 * typically as feedback for some action.
	 * 
	 * @param toastMessage
	 *            The message to display.
	 */
	private void showToast(final String toastMessage) {
		if (toastMessage != null && toastMessage.length() > 0) {
			// A single Toast is reused, so a new message replaces the text of the previous one
			// instead of queueing another toast.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (toast != null) {
				toast.setText(toastMessage);
				toast.show();
			}
		}
	}

	/**
	 * Plays a track. This method sets the current track to the selected index
	 * and starts the audio service.
	 * 
	 * @param which
	 *            The playlist index of the track.
	 */
	void playTrack(final int which) {
		if (playlist != null) {
			// The index is set first so the playlist handed to the service already points at this
			// track.
			playlist.setCurrentIndex(which);
		}

		// The track is read from the list adapter, so the index must be valid for it. With a null
		// track or no service, only the playlist index changes.
		AudioItem track = (AudioItem) getListAdapter().getItem(which);
		if (track != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);

			// The play intent carries the track index and goes through startService, so the
			// service runs as started and not just bound.
			Intent intent = new Intent(audioService.getPlayAction(), null, this,
					audioService.getClass());

			intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", which);
			startService(intent);

			// Clearing the title view makes updatePlaybackUi fetch the now-playing text from the
			// service again.
			trackTitleView = null;

			// Without a connection the same intent is used to bind; the UI is refreshed here only
			// when already connected.
			if (!serviceConnected) {
				serviceBindRequested = true;
				bindService(intent, audioConnection, BIND_AUTO_CREATE);
			} else {
				updatePlaybackUi();
			}
		}
	}

	/**
	 * Passes a newly loaded playlist to the audio service, keeping the
	 * service's current track selected in it.
	 * 
	 * @param newPlaylist
	 *            The loaded playlist.
	 */
	void syncServicePlaylist(final Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {

				// When the service already holds the activity's playlist, no index search is
				// needed; only the player state is copied.
				if (!servicePlaylist.equals(playlist)) {
					// A service playing an unrelated playlist is left alone: nothing is handed
					// over.
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}

					// The service's own index is kept while it still points at the service's
					// current item. Otherwise that item is looked up in the new playlist, first as
					// an item and then by URI, and -1 results when there is no current item.
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1
							|| !AudioItem.isSameItem(
									servicePlaylist.getItem(index),
									audioService.getCurrentItem())) {
						// Find the service's current item in the new playlist.
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							index = -1;
						}
					}

					// An index that was not found (-1) or is out of range leaves the new
					// playlist's current index as loaded.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}

				// The new playlist takes the service's player state along with the playlist.
				newPlaylist.setPlayerState(audioService.getState());
			}

			// Also reached when the service had no playlist, which then simply receives the new
			// one.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Sets the total time TextView to the specified string.
	 * 
	 * @param totalTime
	 *            The total time duration String to display.
	 */
	private void setTotalTimeText(final String totalTime) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}

		if (totalTimeView != null) {
			totalTimeView.setText(totalTime);
		}
	}

	/**
	 * Sets the track title text.
	 * 
	 * @param nowPlayingText
	 *            The text to show.
	 */
	final void setTrackTitle(final String nowPlayingText) {
		// statusText is kept even when no title view exists, so the text can still be saved and
		// restored.
		statusText = nowPlayingText;

		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (trackTitleView != null) {
			trackTitleView.setText(nowPlayingText);
		}
		if (shareActionProvider != null) {
			shareActionProvider.setShareIntent(createShareIntent());
		}
	}

	final void setCurrentTimeText(final String elapsedTime) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}

		if (currentTimeView != null) {
			currentTimeView.setText(elapsedTime);
		}
	}

	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;

		SharedPreferences preferences = this.getSharedPreferences(PREFERENCES_ID,
				MODE_PRIVATE);

		if (preferences != null) {
			// The stored name is parsed with valueOf, defaulting to OFF when nothing is stored;
			// the playlist and then the service are consulted only when no preferences object is
			// available.
			repeatMode = RepeatMode.valueOf(preferences.getString(PLAY_MODE_KEY,
					RepeatMode.OFF.name()));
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

	final PlayOrder getShuffleMode() {
		PlayOrder playOrder = null;

		SharedPreferences preferences = this.getSharedPreferences(PREFERENCES_ID,
				MODE_PRIVATE);

		if (preferences != null) {
			// Same lookup as getRepeatMode: the stored PlayOrder name, SEQUENTIAL by default, with
			// playlist and service as fallbacks.
			playOrder = PlayOrder.valueOf(preferences.getString(PLAYLIST_MODE_KEY,
					PlayOrder.SEQUENTIAL.name()));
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
	 * Stores the list's scroll position, and the playlist's player state and current index, in the
	 * activity's private preferences; onPause and the refresh action call it.
	 */
	private void savePreferences() {
		// Save list state.
		int listIndex = getListView().getFirstVisiblePosition();
		int listTop = 0;

		// The first child's top is the pixel offset that updateListAdapter passes back to
		// setSelectionFromTop; an empty list keeps 0.
		View view = getListView().getChildAt(0);

		if (view != null) {
			listTop = view.getTop();
		}

		SharedPreferences preferences = getPreferences(MODE_PRIVATE);

		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();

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

	final boolean isPlayingPlaylist() {
		// True only with a connected service and a playlist that isSamePlaylist reports as the
		// service's; buttons, the seek bar and the service receiver are gated on it.
		return (audioService != null
				&& playlist != null && playlist.isSamePlaylist(audioService
				.getPlaylist()));
	}

	/**
	 * @return true if the phone is a cellular phone, false if not.
	 */
	private boolean isCellularPhone() {
		TelephonyManager telephony = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

		// A missing TelephonyManager counts as a phone; otherwise any phone type other than NONE
		// does.
		return (telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	private Intent createShareIntent() {
		String textToShare = "";

		// With a service track, the text is the listening-to string around the now-playing text,
		// unless that is the no-track string, followed by the URI when the item shows it. Without
		// one, the playlist's current item is formatted instead.
		if (audioService != null && audioService.hasTrack()) {
			String nowPlayingText = audioService.getNowPlayingText();

			if (nowPlayingText != null && nowPlayingText.length() > 0
					&& !nowPlayingText.equals(getString(R.string.no_track))) {
				textToShare = getString(R.string.listening_to, nowPlayingText);
			}

			AudioItem currentItem = audioService.getCurrentItem();

			if (currentItem != null && currentItem.showsUri()) {
				// A space separates the URI only when text comes before it.
				if (textToShare.length() > 0) {
					textToShare += ' ';
				}

				textToShare += currentItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem currentItem = playlist.getCurrentItem();

			textToShare = formatListeningTo(currentItem);
		}

		// Any empty result falls back to the listening-to string with the app name.
		if (textToShare.length() == 0) {
			textToShare = getString(R.string.listening_to,
					ActionBarHelper.getAppName(this, themeId));
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, textToShare);

		return shareIntent;
	}

	/**
	 * Builds "title (artist, album, year) url", keeping only the non-empty parts. For example,
	 * title "A", artist "B", album "C" and URL "u" give "A (B, C) u". A track without a title
	 * yields just its URL. The result is wrapped in the listening_to string, or empty without text.
	 */
	private String formatListeningTo(AudioItem item) {
		String nowPlayingText = "";

		if (item != null) {
			nowPlayingText = item.getTitle();

			if (nowPlayingText != null && nowPlayingText.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();

				boolean needArtist = (artist != null && artist.length() > 0);
				boolean needAlbum = (album != null && album.length() > 0);
				boolean needYear = (year != null && year.length() > 0);

				// Parts are joined with ", " only between present ones; e.g. album "C" and year
				// "D" with no artist append " (C, D)".
				if (needArtist || needAlbum || needYear) {
					nowPlayingText += " (";
					if (needArtist) {
						nowPlayingText += artist;

						if (needAlbum) {
							nowPlayingText += ", " + album;
						}

						if (needYear) {
							nowPlayingText += ", " + year;
						}
					} else if (needAlbum) {
						nowPlayingText += album;

						if (needYear) {
							nowPlayingText += ", " + year;
						}
					} else if (needYear) {
						nowPlayingText += year;
					}

					nowPlayingText += ")";
				}

				if (item.showsUri()) {
					if (nowPlayingText.length() > 0) {
						nowPlayingText += ' ';
					}

					nowPlayingText += item.getUri();
				}
			} else {
				// A track without a title yields its URI alone, whether or not showsUri is set.
				String url = item.getUri();

				if (url != null && url.length() > 0) {
					nowPlayingText = item.getUri();
				} else {
					nowPlayingText = "";
				}
			}
		}

		return (nowPlayingText.length() > 0) ? getString(R.string.listening_to, nowPlayingText) : "";
	}

	/**
	 * Show the progress spinner in the action bar's action view.
	 */
	private void showProgressIndicator() {
		// Before the menu exists the request is remembered, and onCreateOptionsMenu replays it.
		if (refreshMenuItem != null) {
			refreshMenuItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	/**
	 * Stop the progress spinner in the action bar's action view.
	 */
	final void hideProgressIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}

		// Also drops a deferred request, so a later menu creation does not start the spinner.
		startProgressWhenReady = false;
	}

	/**
	 * Updates the playback controls based on the audio service state.
	 * Specifically, it initializes the total and current time and track title
	 * TextViews, starts the progress updater if needed, and hooks up the
	 * onSeekBarChangeListener.
	 */
	final void updatePlaybackUi() {
		// Looked up on every call because onStop clears the field.
		seekBar = (SeekBar) findViewById(R.id.seekbar);

		if (seekBar != null) {
			// Seeking is enabled only while the service plays this activity's playlist; otherwise
			// the bar is just disabled.
			if (audioService != null && isPlayingPlaylist()) {
				int position = 0;
				int duration = 0;

				seekBar.setEnabled(true);

				// If a track is active, update the seek position and total time.
				if (audioService.hasTrack()) {
					duration = audioService.getDuration();
					// The bar's maximum is the reported duration, so progress and position share
					// one scale.
					seekBar.setMax(duration);

					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					position = audioService.getPosition();
					// A position of -1 shows as 0:00, and a duration of -1 likewise shows a total
					// of 0:00.
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTimeText(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}

					duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTimeText(TimeFormatter.format(duration));
					} else {
						setTotalTimeText("0:00");
					}

					if (audioService.isPlaying()) {
						// Start updating the position after a second.
						seekBar.postDelayed(progressRunnable, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}

				// A new change listener is attached on every call in this branch.
				seekBar.setOnSeekBarChangeListener(new SeekBarChangeHandler(this));

				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Runnable that updates the track play progress.
	 */
	Runnable progressRunnable = new SeekProgressRunnable(this);

	/**
	 * Save the playlist.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121142.PlaylistManager.action.SAVE", null,
				this, Audio121142_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		// The playlist goes to the manager through its static current-playlist slot, not the
		// intent, and is set before the service is started; only the file name travels as an
		// extra.
		Audio121142_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * @see android.app.Activity#onActivityResult(int, int,
	 *      android.content.Intent)
	 */
	@Override
	protected void onActivityResult(final int id, final int resultCode,
			final Intent resultIntent) {
		super.onActivityResult(id, resultCode, resultIntent);
	}

	/**
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		InterstitialAdManager.onActivityBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(final View view) {
		if (view != null) {
			Intent audioServiceIntent = null;
			int viewId = view.getId();

			if (viewId == R.id.play) {
				// Play hands the activity's playlist to the service and starts at its current
				// index, or 0 without a playlist.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();

					audioServiceIntent = new Intent(audioService.getPlayAction(),
							null, this, audioService.getClass());
					audioServiceIntent.putExtra(
							"com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", (playlist != null) ? playlist
									.getCurrentIndex() : 0);
					audioServiceIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE",
							0);
					startService(audioServiceIntent);
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					audioServiceIntent = new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass());
					startService(audioServiceIntent);
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					audioServiceIntent = new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(audioServiceIntent);
				}
			} else if (viewId == R.id.prev) {
				// Prev and next go to the service only when it plays this playlist. Otherwise they
				// just move the activity's current index and redraw the list, without starting
				// playback.
				if (isPlayingPlaylist()) {
					audioServiceIntent = new Intent(audioService.getPrevAction(),
							null, this, audioService.getClass());
					startService(audioServiceIntent);
				} else {
					if (playlist != null) {
						// Set the previous track.
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
						.show();
					}
				}
			} else if (viewId == R.id.next) {
				if (isPlayingPlaylist()) {
					audioServiceIntent = new Intent(audioService.getNextAction(),
							null, this, audioService.getClass());
					startService(audioServiceIntent);
				} else {
					if (playlist != null) {
						// Set the next track.
						playlist.advance(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
						.show();
					}
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				// Toggles between the two orders, judged by the stored mode rather than the
				// playlist.
				if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlayOrder.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();

				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast naming the
				// new mode.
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

	/**
	 * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {
		boolean menuHandled = false;

		// Get the item id.
		int itemId = item.getItemId();

		if (itemId != -1) {
			int groupId = item.getGroupId();
			// onCreateContextMenu puts the row position in the item id and the action in the group
			// id, so adding listOffset turns the id into a playlist index; e.g. row 2 with offset
			// 0 is track 2.
			int trackIndex = listOffset + itemId;

			switch (groupId) {
			case 1:
				// Groups 1 to 3 set the track as ringtone, notification or alarm sound when that
				// entry is enabled.
				if (ringtoneEnabled) {
					setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case 2:
				if (notificationEnabled) {
					setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case 3:
				if (alarmEnabled) {
					setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
				}
				break;

			case 4:
				if (shareEnabled) {
					Intent shareIntent = null;

					// Shares the track's formatted text, or the app name when it has none; a
					// missing playlist or item only toasts.
					if (playlist != null) {
						AudioItem itemToShare = playlist.getItem(trackIndex);
						if (itemToShare != null) {
							String nowPlayingText = formatListeningTo(itemToShare);

							if (nowPlayingText.length() == 0) {
								nowPlayingText = getString(R.string.listening_to,
										ActionBarHelper.getAppName(this, themeId));
							}

							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
						.show();
					}

					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;

			case 6:
				// Track info.
				if (playlist != null) {
					// The item is stored and the progress dialog opened; onPrepareDialog for that
					// dialog starts the actual fetch.
					AudioItem trackInfoItem = playlist.getItem(trackIndex);
					if (trackInfoItem != null) {
						trackInfoItem.getStreamType().isLive();
						this.pendingTrackItem = trackInfoItem;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;

			case 11:
				// Download, then play.
				if (playlist != null) {
					// Live streams and uncacheable items are skipped. A bound cache service starts
					// the download directly; otherwise an intent starts the service with the URI
					// and the autoplay flag, which is true here and false in group 12.
					AudioItem itemToDownload = playlist.getItem(trackIndex);
					if (itemToDownload != null
							&& itemToDownload.isCacheable()
							&& !itemToDownload.getStreamType().isLive()) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(itemToDownload.getUri(), false,
									true);
						} else {
							Intent startIntent = new Intent(
									"com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);

							startIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI",
									itemToDownload.getUri());
							startIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", true);

							startService(startIntent);
						}
					}
				}
				break;

			case 12:
				// Download without playing.
				if (playlist != null) {
					AudioItem itemToDownload = playlist.getItem(trackIndex);
					if (itemToDownload != null
							&& itemToDownload.isCacheable()
							&& !itemToDownload.getStreamType().isLive()) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(itemToDownload.getUri(),
									false, false);
						} else {
							Intent startIntent = new Intent(
									"com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);

							startIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI",
									itemToDownload.getUri());
							startIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", false);

							startService(startIntent);
						}
					}
				}
				break;

			case 13:
				// Cancel a download.
				if (playlist != null && audioCacheService != null) {
					AudioItem itemToDownload = playlist.getItem(trackIndex);

					if (itemToDownload != null) {
						audioCacheService.cancelDownload(itemToDownload.getUri());
					}
				}
				break;

			case 14:
				// Groups 14 and 15 both play the chosen track.
				playTrack(trackIndex);
				break;

			case 15:
				playTrack(trackIndex);
				break;

			case 16:
				// Pause the current track.
				if (audioService != null && playlist != null) {
					boolean isCurrentTrack = (playlist.isSamePlaylist(audioService
							.getPlaylist()) && playlist.isCurrentIndex(trackIndex));

					if (isCurrentTrack) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getPauseAction(), null,
								this, audioService.getClass()));
					}
				}
				break;

			case 17:
				// Stop the current track.
				if (audioService != null && playlist != null) {
					boolean isCurrentTrack = (playlist.isSamePlaylist(audioService
							.getPlaylist()) && playlist.isCurrentIndex(trackIndex));

					if (isCurrentTrack) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getStopAction(), null,
								this, audioService.getClass()));
					}
				}
				break;

			case 18:
				// Force the cached track to be refreshed.
				boolean refresh = false;

				// For the current track the service rewinds to 0 and the cached length is reset;
				// for any other track only the cached length is reset, which needs the cache
				// service. The list is redrawn when either happened.
				if (audioService != null && playlist != null) {
					boolean isCurrentTrack = (playlist.isSamePlaylist(audioService
							.getPlaylist()) && playlist.isCurrentIndex(trackIndex));

					if (isCurrentTrack) {
						audioService.refresh();
						audioService.setAutoPlay(false);

						/** Reset the playback position. */
						audioService.seekTo(0);

						if (audioCacheService != null) {
							audioCacheService.setLength(playlist
									.getItemUri(trackIndex), 0);
						}

						refresh = true;
					} else if (audioCacheService != null) {
						audioCacheService.setLength(playlist.getItemUri(trackIndex),
								0);

						refresh = true;
					}
				}

				if (refresh) {
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				break;

			case 19:
				// Delete the cached track.
				if (playlist != null) {
					// Deletion goes through the bound cache service, or else through a DELETE
					// intent that starts it.
					AudioItem itemToRemove = playlist.getItem(trackIndex);

					if (itemToRemove != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteItem(itemToRemove.getUri());
						} else {
							Intent startIntent = new Intent(
									"com.CYNEREN.OUMKALTHOUM.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);

							startIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI",
									itemToRemove.getUri());

							startService(startIntent);
						}
					}
				}
				break;

			default:
				// Unknown groups are passed to the superclass and skip setting menuHandled.
				return super.onContextItemSelected(item);
			}

			menuHandled = true;
		} else {
			// Allow the parent to handle it.
			menuHandled = super.onContextItemSelected(item);
		}

		return menuHandled;
	}

	/**
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		boolean showTrackInfo = false;
		
		// Inflating with NO_ID lets the inflated layout keep its own id; if inflation yields
		// nothing, the stub is hidden.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);
			
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView textView = (TextView) inflated.findViewById(R.id.track_title);
				if (textView != null) {
					try {
						textView.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Do nothing.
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

		ImageButton btnPrev = (ImageButton) findViewById(R.id.prev);
		if (btnPrev != null) {
			btnPrev.setOnClickListener(this);
		}

		ImageButton btnNext = (ImageButton) findViewById(R.id.next);
		if (btnNext != null) {
			btnNext.setOnClickListener(this);
		}

		View shuffleButton = findViewById(R.id.indicator_shuffle_box);
		if (shuffleButton != null) {
			shuffleButton.setOnClickListener(this);
		}

		View repeatButton = findViewById(R.id.indicator_repeat_box);
		if (repeatButton != null) {
			repeatButton.setOnClickListener(this);
		}

		// The theme is resolved once per instance.
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false,
					themeHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		final ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(),
					R.drawable.audio121142_background_image);
		}

		View blackOverlay = findViewById(R.id.background_frosting);
		if (blackOverlay != null) {
			// Semi-transparent grey frosting over the background image.
			blackOverlay.setBackgroundColor(0x7F333333);
		}

		if (savedInstanceState != null) {
			// Restore the track info fields.
			showTrackInfo = showingTrackInfo = savedInstanceState
					.getBoolean(SHOWING_TRACK_INFO_KEY);
			// The remaining fields restore the track info dialog and the menu flags saved by
			// onSaveInstanceState.
			lastFetchedHtml = savedInstanceState.getString(LAST_BAD7_HTML_KEY);

			pendingTrackItem = savedInstanceState
					.getParcelable(GETTING_TRACK_INFO_KEY);
			// A pending track info request counts as showing track info, which only changes the
			// load age below.
			if (pendingTrackItem != null) {
				showTrackInfo = true;
			}

			trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE_KEY);
			trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_KEY);
			trackInfoArtist = savedInstanceState
					.getString(TRACK_INFO_ARTIST_KEY);
			trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR_KEY);
			trackInfoShoutcast = savedInstanceState
					.getString(TRACK_INFO_SHOUTCAST_KEY);
			trackInfoDescription = savedInstanceState
					.getString(TRACK_INFO_DESCRIPTION_KEY);
			trackInfoScrollY = savedInstanceState.getInt(
					TRACK_INFO_SCROLL_Y_KEY, 0);
			statusText = savedInstanceState.getString(STATUS_TEXT_KEY);
			if (statusText != null) {
				// Showing the restored title at once keeps it on screen before the service
				// reconnects.
				setTrackTitle(statusText);
			}
			startProgressWhenReady = savedInstanceState
					.getBoolean(START_PROGRESS_WHEN_ACTION_READY_KEY);
			needRefreshAction = savedInstanceState
					.getBoolean(NEED_REFRESH_ACTION_KEY);
			playlistExpandable = savedInstanceState
					.getBoolean(PLAYLIST_IS_EXPANDABLE_KEY);
		}

		needsScrollToCurrent = false;

		// While the manager is already loading or expanding, its broadcast delivers the playlist
		// later, so only the flags are set and, for an expansion, the spinner shown.
		if (!Audio121142_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this,
					R.array.Audio121142_track_types,
					R.array.Audio121142_track_files);

			if (playlistExpandable) {
				needRefreshAction = true; 
				// Accept a saved playlist up to one day old.
				loadPlaylist((!showingTrackInfo && !showTrackInfo) ? 86400000L
						: 0L);
			} else {
				// A non-expandable playlist is built at once from the resource arrays with the
				// stored modes and shown immediately.
				playlist = new PlaylistExpander(this)
				.setId("Audio121142/playlist_578173_608504_121142")
								.fromResources(this, R.array.Audio121142_track_files,
										R.array.Audio121142_track_titles,
										R.array.Audio121142_track_descriptions,
										R.array.Audio121142_track_types)
										.setSource(PlaylistSource.AUTOMATIC)
										.setPlayOrder(getShuffleMode())
										.setRepeatMode(getRepeatMode())
										.setOwner(getClass().getName()).build();

				updateListAdapter(listView);
			}
		} else {
			// On recreation the restored flags are kept; only a fresh start recomputes them.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio121142_track_types,
						R.array.Audio121142_track_files);
				needRefreshAction = playlistExpandable;
			}

			if (Audio121142_PlaylistManager.isExpanding(this)) {
				showProgressIndicator();
			}
		}

		// Hardware volume keys adjust music volume while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout layout = (LinearLayout) findViewById(R.id.contentLayout);
		InterstitialAdManager.showBanner(this, layout);

		ScreenHelper.apply(this);

		// Store the current display rotation.
		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();

		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * @see android.app.Activity#onCreateContextMenu(android.view.ContextMenu,
	 *      android.view.View, android.view.ContextMenu.ContextMenuInfo)
	 */
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v,
			final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The item id stores the row position, not the playlist index; onContextItemSelected adds
		// listOffset back.
		int lineIndex = info.position + listOffset;

		// Rows outside the playlist get no entries.
		if (playlist != null && playlist.isValidIndex(lineIndex)) {
			AudioItem selectedItem = playlist.getItem(lineIndex);
			if (selectedItem != null) {
				menu.setHeaderTitle(selectedItem.getTitle());

				menu
				.add(6,
						info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry also requires a phone, matching the check in setAsSound.
			if (ringtoneEnabled && isCellularPhone()) {
				menu.add(1,
						info.position, 0, R.string.audio_context_menu_ringtone);
			}

			if (notificationEnabled) {
				menu.add(2,
						info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}

			if (alarmEnabled) {
				menu.add(3,
						info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}

			if (shareEnabled) {
				menu.add(4, info.position,
						0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;

		switch (id) {

		case DIALOG_ABOUT:
			dialog = DialogFactory.createAboutDialog(this);
			break;

		case DIALOG_TRACK_INFO:
			LayoutInflater factory = LayoutInflater.from(this);
			// Kept in a field because onPrepareDialog and onSaveInstanceState read its child
			// views.
			trackInfoView = factory
					.inflate(R.layout.audio_track_info, null);

			dialog = new AlertDialog.Builder(this).setTitle(
					R.string.track_info_dialog_title).setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new ResetFlagOnClick(this)).setOnCancelListener(
							new ResetFlagOnCancel(this)).create();
			break;

		case DIALOG_GETTING_TRACK_INFO:
			/** Show a progress indicator when getting the track info. */
			ProgressDialog progressDialog = new ProgressDialog(this);

			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelTaskOnCancel(this));
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	/**
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.audio_list_options_menu, menu);

		// The share intent is built with the track that is current when the menu is created, and
		// setTrackTitle renews it when the track changes.
		if (shareActionEnabled) {
			// Create the share intent.
			MenuItem item = menu.findItem(R.id.share);

			if (item != null) {
				ShareActionProvider actionProvider = (ShareActionProvider) item
						.getActionProvider();
				shareActionProvider = actionProvider;

				if (actionProvider != null) {
					actionProvider.setShareHistoryFileName("share_history.xml");
					actionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		// Inflate the default options.
		inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item is kept only when needed; capturing it here lets a deferred spinner
		// request start now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);

			/** Start the progress rotator after the refresh action is ready. */
			if (startProgressWhenReady) {
				showProgressIndicator();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		InterstitialAdManager.onActivityDestroyed(this);

		super.onDestroy();

		// An unfinished track info fetch is cancelled with interruption.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		pendingTrackItem = null;
		audioService = null;

		// Both drawables of the background image are cleared and the view reference dropped.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * @see android.app.ListActivity#onListItemClick(android.widget.ListView,
	 *      android.view.View, int, long)
	 */
	@Override
	protected void onListItemClick(final ListView l, final View v,
			final int position, final long id) {
		// Adjust for the list offset.
		int which = listOffset + position;
		// A negative index can arise only from a negative offset and is ignored.
		if (which >= 0) {
			playTrack(which);
		}

		super.onListItemClick(l, v, position, id);
	}

	/**
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {

		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null,
						this, audioService.getClass()));
			}
			handled = true;
			break;

		case R.id.refresh:
			// Refresh saves the scroll position first, then asks the manager to expand the
			// playlist again.
			savePreferences();

			expandPlaylist();
			handled = true;
			break;

		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;

		case R.id.shuffle_mode_on:
			// Shuffle choices leave handled false, so they still pass through ActionBarHelper and
			// the superclass.
			setShuffleMode(PlayOrder.SHUFFLE, null);
			break;

		case R.id.shuffle_mode_off:
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
			break;

		case R.id.repeat_mode_off:
			// Repeat choices count as handled only with a playlist; without one they fall through.
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;

		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;

		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;

		case R.id.goto_current_track:
			if (playlist != null) {
			}

			// Always shows the no-current-track toast.
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			handled = true;
			break;

		default:
			break;
		}

		if (!handled) {
			handled = (ActionBarHelper.handleMenuItem(this, item) || super
					.onOptionsItemSelected(item));
		}

		return handled;
	}

	/**
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		InterstitialAdManager.onActivityPaused(this);
		super.onPause();
		// Saved on every pause so updateListAdapter can restore the scroll position.
		savePreferences();

		retainingConfig = false;
	}

	/**
	 * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
	 */
	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == DIALOG_TRACK_INFO) {
			/** Set the track title dialog fields. */
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleTextView = (TextView) trackInfoView
						.findViewById(R.id.title_text);

				if (titleTextView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleTextView.setText(trackInfoTitle);
					} else {
						titleTextView.setText(getString(R.string.track_has_no_title));
					}
				}

				View artistHeadingView = trackInfoView
						.findViewById(R.id.artist_heading);
				View artistLineView = trackInfoView
						.findViewById(R.id.artist_line);
				TextView artistTextView = (TextView) trackInfoView
						.findViewById(R.id.artist_text);

				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.VISIBLE);
					}

					if (artistLineView != null) {
						artistLineView.setVisibility(View.VISIBLE);
					}

					if (artistTextView != null) {
						artistTextView.setText(trackInfoArtist);
						artistTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.GONE);
					}

					if (artistLineView != null) {
						artistLineView.setVisibility(View.GONE);
					}

					if (artistTextView != null) {
						artistTextView.setVisibility(View.GONE);
					}
				}

				View albumHeadingView = trackInfoView
						.findViewById(R.id.album_heading);
				View albumLineView = trackInfoView.findViewById(R.id.album_line);
				TextView albumTextView = (TextView) trackInfoView
						.findViewById(R.id.album_text);

				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.VISIBLE);
					}

					if (albumLineView != null) {
						albumLineView.setVisibility(View.VISIBLE);
					}

					if (albumTextView != null) {
						albumTextView.setText(trackInfoAlbum);
						albumTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.GONE);
					}

					if (albumLineView != null) {
						albumLineView.setVisibility(View.GONE);
					}

					if (albumTextView != null) {
						albumTextView.setVisibility(View.GONE);
					}
				}

				View yearHeadingView = trackInfoView
						.findViewById(R.id.year_heading);
				View yearLineView = trackInfoView.findViewById(R.id.year_line);
				TextView yearTextView = (TextView) trackInfoView
						.findViewById(R.id.year_text);

				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.VISIBLE);
					}

					if (yearLineView != null) {
						yearLineView.setVisibility(View.VISIBLE);
					}

					if (yearTextView != null) {
						yearTextView.setText(trackInfoYear);
						yearTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.GONE);
					}

					if (yearLineView != null) {
						yearLineView.setVisibility(View.GONE);
					}

					if (yearTextView != null) {
						yearTextView.setVisibility(View.GONE);
					}
				}

				View shoutcastHeadingView = trackInfoView
						.findViewById(R.id.shoutcast_heading);
				View shoutcastLineView = trackInfoView
						.findViewById(R.id.shoutcast_line);
				TextView shoutcastTextView = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);

				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.VISIBLE);
					}

					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.VISIBLE);
					}

					if (shoutcastTextView != null) {
						shoutcastTextView.setText(trackInfoShoutcast);
						shoutcastTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.GONE);
					}

					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.GONE);
					}

					if (shoutcastTextView != null) {
						shoutcastTextView.setVisibility(View.GONE);
					}
				}

				View descriptionHeadingView = trackInfoView
						.findViewById(R.id.description_heading);
				View descriptionLineView = trackInfoView
						.findViewById(R.id.description_line);
				TextView descriptionTextView = (TextView) trackInfoView
						.findViewById(R.id.description_text);

				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.VISIBLE);
					}

					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.VISIBLE);
					}

					if (descriptionTextView != null) {
						descriptionTextView.setText(trackInfoDescription);
						descriptionTextView.setVisibility(View.VISIBLE);

						ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);

						if (scrollView != null) {
							// Scrolling is posted so it runs after the description has been set.
							scrollView.post(new ScrollToPosition(this,
									scrollView));
						}
					}
				} else {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.GONE);
					}

					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.GONE);
					}

					if (descriptionTextView != null) {
						descriptionTextView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			// Preparing this dialog starts the fetch for the pending track: live streams load
			// stream metadata, assets read their file descriptor and other tracks use their remote
			// URI.
			if (pendingTrackItem != null) {
				AudioItem item = pendingTrackItem;

				if (item.getStreamType().isLive()) {
					// An unchanged URI shows the info with empty metadata instead of fetching
					// again.
					if (isNewHtml(item.getUri())) {
						pendingTrackItem = item;

						// Load the stream metadata.
						TrackLoadListener3 listener = new TrackLoadListener3(
								this, item);
						StreamInfoTask task = new StreamInfoTask(listener);
						trackInfoTask = task;
						task.execute(item.getUri());
					} else {
						setTrackInfoFor(item, StreamMetadata.empty());
					}
				} else {
					pendingTrackItem = item;
					TrackInfoCallback12 callback = new TrackInfoCallback12(
							this, item);

					if (item.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(callback);
						trackInfoTask = task;

						try {
							String filename = item.getUri();

							// Asset paths are relative to the playlist's folder when it has one;
							// e.g. folder "a" and URI "t.mp3" open "a/t.mp3".
							String folder = playlist != null ? playlist.getFolder() : null;
							if (folder != null && !"".equals(folder)) {
								filename = folder + "/" + filename;
							}

							task.execute(getAssets().openFd(filename));
						} catch (IOException e) {
							// The request is cleared and ShowTrackInfoTask3 is posted for the item
							// instead.
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackItem = null; // skip on error
							if (handler != null) {
								handler.post(new ShowTrackInfoTask3(
										this, item));
							}
						}
					} else {
						RemoteInfoTask task = new RemoteInfoTask(callback);
						trackInfoTask = task;
						task.execute(item.getUri());
					}
				}
			} else {
				// Without a pending item, TrackInfoErrorTask2 is posted.
				if (handler != null) {
					handler.post(new TrackInfoErrorTask2(this));
				}
			}
		}
	}

	/**
	 * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleMenuItem != null) {
			SubMenu shuffleSubMenu = shuffleMenuItem.getSubMenu();

			if (shuffleSubMenu != null) {
				// The entries matching the stored modes are checked each time the menu is shown,
				// so outside changes are reflected.
				MenuItem shuffleMode = shuffleSubMenu
						.findItem((getShuffleMode() == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off
								: R.id.shuffle_mode_on);

				if (shuffleMode != null) {
					shuffleMode.setChecked(true);
				}
			}
		}

		MenuItem playModeMenuItem = menu.findItem(R.id.repeat_mode);
		if (playModeMenuItem != null) {
			SubMenu playModeSubMenu = playModeMenuItem.getSubMenu();

			if (playModeSubMenu != null) {
				int id = R.id.repeat_mode_off;

				RepeatMode repeatMode = getRepeatMode();

				switch (repeatMode) {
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

				MenuItem playMode = playModeSubMenu.findItem(id);
				if (playMode != null) {
					playMode.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// For an expandable playlist the manager's last status decides: an expanded one is
		// expanded again, a saved one reloaded with a one-day age limit.
		if (playlistExpandable) {
			InterstitialAdManager.onActivityRestarted();
			PlaylistStatus status = Audio121142_PlaylistManager.readStatus(this);

			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	/**
	 * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		listState = savedInstanceState.getParcelable(LIST_STATE_KEY);
	}

	/**
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		InterstitialAdManager.onActivityResumed(this);
	}

	/**
	 * @see android.app.Activity#onRetainNonConfigurationInstance()
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Save the current instance state.
	 * 
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	public void onSaveInstanceState(final Bundle bundle) {
		super.onSaveInstanceState(bundle);

		// Save the list state for later restoration.
		listState = getListView().onSaveInstanceState();
		bundle.putParcelable(LIST_STATE_KEY, listState);

		if (pendingTrackItem != null) {
			bundle.putParcelable(GETTING_TRACK_INFO_KEY, pendingTrackItem);
		}

		bundle.putString(LAST_BAD7_HTML_KEY, lastFetchedHtml);
		bundle.putBoolean(SHOWING_TRACK_INFO_KEY, showingTrackInfo);

		// The dialog's scroll offset is stored only while the dialog is showing.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);

			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				bundle.putInt(TRACK_INFO_SCROLL_Y_KEY, trackInfoScrollY);
			}
		}

		bundle.putString(TRACK_INFO_TITLE_KEY, trackInfoTitle);
		bundle.putString(TRACK_INFO_ALBUM_KEY, trackInfoAlbum);
		bundle.putString(TRACK_INFO_ARTIST_KEY, trackInfoArtist);
		bundle.putString(TRACK_INFO_YEAR_KEY, trackInfoYear);
		bundle.putString(TRACK_INFO_SHOUTCAST_KEY, trackInfoShoutcast);
		bundle.putString(TRACK_INFO_DESCRIPTION_KEY, trackInfoDescription);

		bundle.putBoolean(START_PROGRESS_WHEN_ACTION_READY_KEY,
				startProgressWhenReady);
		bundle.putBoolean(NEED_REFRESH_ACTION_KEY, needRefreshAction);
		bundle.putBoolean(PLAYLIST_IS_EXPANDABLE_KEY, playlistExpandable);

		bundle.putString(STATUS_TEXT_KEY, statusText);
	}

	/**
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
		InterstitialAdManager.onActivityStarted(this);

		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

		playerType = PodcastPreferences.getStreamType(this);

		// Bind to the player service if we're not connected to it already.
		if (!serviceConnected && !serviceBindRequested) {
			serviceBindRequested = true;
			Intent audioService = new Intent("com.CYNEREN.OUMKALTHOUM.audio.action.START", null,
					this, AudioService.class);
			audioService.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE",
					0);
			bindService(audioService, audioConnection, BIND_AUTO_CREATE);
		}

		// Subscribe to service broadcasts.
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter(
					"com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED");

			intentFilter
					.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Audio121142$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter ringtoneSetIntentFilter = new IntentFilter(
					"com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET");

			ringtoneSetIntentFilter.addAction("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR");
			ringtoneSetIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

			setRingtoneReceiver = new Audio121142$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, ringtoneSetIntentFilter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter playlistManagerReceiverFilter = new IntentFilter(
					"com.CYNEREN.OUMKALTHOUM.Audio121142.PlaylistManager.broadcast.PLAYLIST_LOADED");

			playlistManagerReceiverFilter
					.addAction("com.CYNEREN.OUMKALTHOUM.Audio121142.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");

			playlistManagerReceiverFilter
					.addAction("com.CYNEREN.OUMKALTHOUM.Audio121142.PlaylistManager.broadcast.PLAYLIST_SAVED");

			playlistManagerReceiverFilter
					.addAction("com.CYNEREN.OUMKALTHOUM.Audio121142.PlaylistManager.broadcast.PLAYLIST_EXPANDED");

			playlistManagerReceiverFilter
					.addAction("com.CYNEREN.OUMKALTHOUM.Audio121142.PlaylistManager.broadcast.ERROR");

			playlistManagerReceiverFilter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new Audio121142$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver,
						playlistManagerReceiverFilter);
			}
		}

		/** Update the playback UI. */
		updatePlaybackUi();
	}

	/**
	 * Stop and unbind the audio service.
	 * 
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable) {
			// The playlist is saved only when the manager is not already saving or expanding it.
			if (!Audio121142_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}

		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		if (serviceConnected || serviceBindRequested) {
			// Disconnect from the audio service, or drop a bind still pending.
			unbindService(audioConnection);
			serviceConnected = false;
			serviceBindRequested = false;
		}

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}

		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// View references are cleared so the next start looks them up again.
		trackTitleView = null;
		seekBar = null;

		// Hiding the spinner also drops a deferred request.
		hideProgressIndicator();
		InterstitialAdManager.onActivityStopped(this);
	}

	/**
	 * @see android.app.Activity#onUserLeaveHint()
	 */
	@Override
	protected void onUserLeaveHint() {
	}

	/**
	 * Sets the track at the given index as ringtone, notification or alarm
	 * sound.
	 * 
	 * @param which
	 *            The playlist index of the track.
	 * @param type
	 *            The RingtoneManager sound type.
	 */
	private void setAsSound(final int which, final int type) {
		String state = Environment.getExternalStorageState();

		// Requires mounted external storage. Live streams cannot be set, and a ringtone needs a
		// phone, while notification and alarm sounds do not.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			AudioItem soundToDownload = null;

			if (playlist != null) {
				if (playlist.isValidIndex(which)) {
					soundToDownload = playlist.getItem(which);
				}

				if (soundToDownload != null) {
					if (soundToDownload.getStreamType().isLive()) {
						Toast.makeText(
								this,
								getString(
										R.string.unable_to_set_live_stream,
										getSoundTypeName(type)),
								Toast.LENGTH_LONG).show();
					} else {
						if (isCellularPhone() || type != RingtoneManager.TYPE_RINGTONE) {
							/** Ringtones can only be set on devices with a phone. */
							Intent setRingtoneIntent = new Intent(this,
									SetRingtoneService.class);

							// The service gets the item, the playlist's folder and the
							// RingtoneManager sound type.
							setRingtoneIntent.putExtra(
									"com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_ITEM",
									soundToDownload);

							setRingtoneIntent.putExtra(
									"com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_FOLDER",
									playlist.getFolder());

							setRingtoneIntent.putExtra(
									"com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_TYPE",
									type);

							startService(setRingtoneIntent);
						} else {
							Toast.makeText(this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
					.show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
				.show();
			}
		} else {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							getSoundTypeName(type)), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Converts the sound type identifiers in RingtoneManager to strings.
	 * 
	 * @param type
	 *            The sound type to convert to a string.
	 * @return The equivalent String.
	 */
	private String getSoundTypeName(final int type) {
		String typeName;

		switch (type) {

		case RingtoneManager.TYPE_ALARM:
			typeName = getString(R.string.alarm_sound);
			break;

		case RingtoneManager.TYPE_NOTIFICATION:
			typeName = getString(R.string.notification_sound);
			break;

		case RingtoneManager.TYPE_RINGTONE:
			typeName = getString(R.string.ringtone);
			break;

		default:
			// Only the three RingtoneManager types used here are accepted; any other throws.
			throw new IllegalArgumentException("Invalid type: " + type);
		}

		return typeName;
	}

	/**
	 * Asks the playlist manager to expand the playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121142.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio121142_PlaylistManager.class);

		// The playlist to expand carries only the id, the stored modes and the owner; the manager
		// fills it from the resource arrays named in the extras and saves it afterwards.
		Playlist playlistToExpand = new PlaylistExpander(this)
				.setId("Audio121142/playlist_578173_608504_121142")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode())
				.setOwner(this.getClass().getName()).build();

		if (playlistToExpand != null) {
			// It travels through the manager's static slot, from which the playlist receiver later
			// reads the result.
			Audio121142_PlaylistManager.setCurrentPlaylist(playlistToExpand);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio121142_track_files);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio121142_track_titles);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio121142_track_descriptions);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio121142_track_types);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			intent.putExtra(
					"com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showProgressIndicator();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG)
					.show();
			// Without a playlist to expand, the list is rebuilt with the current one.
			updateListAdapter(getListView());
		}
	}

	private void loadPlaylist(final long cacheTimeMillis) {
		// The manager gets the file name and cacheTimeMillis as its maximum-age extra; the outcome
		// arrives as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which starts an expansion.
		Intent loadIntent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121142.PlaylistManager.action.LOAD",
				null, this, Audio121142_PlaylistManager.class);
		loadIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		loadIntent.putExtra(
				"com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS", cacheTimeMillis);

		startService(loadIntent);
	}

	/**
	 * Clears the pending track info request and shows the given track info
	 * on the UI thread.
	 * 
	 * @param item
	 *            The track.
	 * @param streamMetadata
	 *            The stream metadata.
	 */
	void setTrackInfoFor(final AudioItem item,
			StreamMetadata streamMetadata) {
		// Clearing both fields marks the request finished, so a later state save no longer stores
		// the pending item.
		trackInfoTask = null;
		pendingTrackItem = null;

		if (handler != null) {
			handler.post(new AudioPlayRunnable(this, item, streamMetadata));
		}
	}
}
