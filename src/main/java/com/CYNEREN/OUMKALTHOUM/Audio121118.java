/*
 * Shows a playlist built from string-array resources as a list with play, pause, previous, next,
 * shuffle and repeat controls, and drives a playback service through start intents. An expandable
 * playlist is loaded or expanded by a playlist manager service. Its result broadcasts reach the
 * receivers, which call the package-level static helpers here to rebind the list and hand the
 * playlist to the service. onStart binds the service and registers the receivers, and onStop
 * unbinds, unregisters and saves, so service use is null-checked throughout. Context menu groups
 * set ringtones, share, show track info dialogs and manage cached downloads.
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

/**
 * List activity that shows the playlist with playback controls. It binds to AudioService for
 * playback and listens for broadcasts from that service, the ringtone service and the playlist
 * manager. Shuffle and repeat modes live in the "com.CYNEREN.OUMKALTHOUM.AudioActivity" preferences,
 * and scroll position lives in the activity's own preferences.
 */
public class Audio121118 extends SherlockListActivity implements
		View.OnClickListener {

	private static boolean defaultFlag = true;

	/**
	 * Shared by all instances; decides whether the action bar shows home as up for the "list"
	 * screen.
	 */
	private static HomeUpHelper themeProvider = new HomeUpHelper();

	/**
	 * Each receiver is created and registered in onStart only while its field is null, and
	 * unregistered and nulled in onStop, so it is registered at most once per start.
	 */
	private Audio121118$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Cancelled and cleared in onStop.
	 */
	AudioActivity118CacheSyncTask loadTask;
	// Audio cache service binding info.
	boolean cacheServiceBound;
	/**
	 * Used directly when non-null; otherwise download and delete requests reach the cache service
	 * as start intents.
	 */
	AudioCacheService audioCacheService;

	/**
	 * Inflated by onCreateDialog for dialog 2 and filled in by onPrepareDialog from the trackInfo
	 * strings below.
	 */
	private View trackInfoView;
	/**
	 * Scroll offset of the track info dialog, captured in onSaveInstanceState only while the
	 * dialog is showing.
	 */
	int trackInfoScrollY;
	/**
	 * The trackInfo strings are set by applyTrackInfo, saved and restored with the instance state,
	 * and each controls one dialog section; a null or empty value hides that section.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info dialog 3 is fetching; cleared when a result is posted or the asset cannot be
	 * opened. After a restore, its presence makes onCreate load the saved playlist with a zero max
	 * age.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * The running info fetch task, cancelled in onDestroy.
	 */
	TrackInfoTask3 trackInfoTask;
	/**
	 * Compared with a live stream's URL before fetching: an equal value skips the fetch and posts
	 * empty metadata. Volatile, so a write from any thread is visible to the UI thread.
	 */
	volatile String lastHtml;
	/**
	 * True when the track resources call for the manager to expand the playlist; it selects
	 * loading in onCreate, reloading in onRestart and saving in onStop.
	 */
	private boolean playlistIsExpandable;
	/**
	 * When set, bindListAdapter may start track 0 and then clears it; onCreate resets it to false.
	 */
	boolean needsSelectionRestore;
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean retainingInstance;
	/**
	 * Remembers a request to show progress made before the refresh menu item exists;
	 * onCreateOptionsMenu replays it.
	 */
	private boolean progressPending;
	/**
	 * Whether the options menu keeps the refresh item; it is set only for expandable playlists.
	 */
	private boolean needRefreshAction;
	private MenuItem refreshMenuItem;
	/**
	 * List view state saved in onSaveInstanceState, applied once in onResume and then dropped.
	 */
	private Parcelable listState;

	/**
	 * Saved across restarts; while true, onPrepareDialog fills the info dialog and onCreate loads
	 * the saved playlist with a zero max age.
	 */
	boolean showingTrackInfo;

	/**
	 * Added to list positions to get playlist indexes; it is never assigned in this class, so it
	 * stays 0 and positions equal indexes.
	 */
	private int listOffset;

	/**
	 * The playlist shown in the list; it can be null until the manager reports a load or
	 * expansion.
	 */
	Playlist playlist;

	PlaylistLoader pendingPlaylistTask;

	/**
	 * -1 until onCreate resolves the theme; a resolved value is kept.
	 */
	int themeId = -1;

	/**
	 * Looked up again on every updateSeekBar call and cleared in onStop.
	 */
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private ImageView backgroundImage;

	/**
	 * The title, button and time views are looked up lazily on first use. trackTitleView is reset
	 * to null in playTrack and onStop, which also makes the next updateSeekBar set the title from
	 * the service.
	 */
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Refreshed from the podcast preferences in each onStart.
	 */
	private StreamType mediaType = StreamType.STREAM;
	/**
	 * One Toast is reused by showToast, so successive messages update it instead of stacking; null
	 * or empty messages are ignored.
	 */
	private Toast toast = null;
	/**
	 * Cleared together with serviceBindRequested in onStop after unbinding.
	 */
	boolean serviceBound = false;

	/**
	 * The last text given to setTrackTitle, saved in the instance state and compared with the
	 * no-track string by the service receiver.
	 */
	String statusText;
	/**
	 * Prevents a second bindService while a bind is pending; onStop unbinds when either flag is
	 * set.
	 */
	private boolean serviceBindRequested = false;
	/**
	 * These flags gate both the context menu entries and their handlers.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationSoundEnabled = true;

	private boolean alarmSoundEnabled = true;
	private boolean shareEnabled = true;
	private boolean showShareAction = true;
	// Share provider of the options menu, kept so its intent can follow track changes
	private ShareActionProvider shareActionProvider;
	boolean blinkVisible = false;

	/**
	 * Created with the activity on its thread; info results and toasts are posted through it.
	 */
	private final Handler uiHandler = new Handler();

	/**
	 * Display rotation recorded at the end of onCreate.
	 */
	private int displayRotation = -1;

	/**
	 * Every use checks this for null; onDestroy clears it.
	 */
	AudioService audioService;

	/**
	 * Registered on the activity context with the default category, so only broadcasts with these
	 * actions arrive.
	 */
	private Audio121118$AudioServiceReceiver audioServiceReceiver;
	private Audio121118$SetRingtoneReceiver setRingtoneReceiver;

	/**
	 * Builds the "listening to" text for an item. The title comes first, then any of artist, album
	 * and year in parentheses, separated by commas. For example, title "Song", artist "A" and year
	 * "1960" give "Song (A, 1960)". With no title the URI is used alone, and with neither the
	 * result is "". A null item also gives "".
	 */
	private String buildNowPlayingText(AudioItem item) {
		String playingText = "";
		if (item != null) {
			playingText = item.getTitle();
			if (playingText == null || playingText.length() <= 0) {
				String uri = item.getUri();
				playingText = (uri != null && uri.length() > 0) ? item.getUri() : "";
			} else {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean haveArtist = artist != null && artist.length() > 0;
				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveYear = year != null && year.length() > 0;
				if (haveArtist || haveAlbum || haveYear) {
					playingText += " (";
					if (haveArtist) {
						playingText += artist;
						if (haveAlbum) {
							playingText += (", " + album);
							if (haveYear) {
								playingText += (", " + year);
							}
						} else if (haveYear) {
							playingText += (", " + year);
						}
					} else if (haveAlbum) {
						playingText += album;
						if (haveYear) {
							playingText += (", " + year);
						}
					} else if (haveYear) {
						playingText += year;
					}
					playingText += ")";
				}
				// Items that show their URI get it appended after a space, so "Song (A)" becomes
				// "Song (A) " followed by the URI.
				if (item.showsUri()) {
					if (playingText.length() > 0) {
						playingText += " ";
					}
					playingText += item.getUri();
				}
			}
		}
		// Non-empty text is wrapped in the listening_to format string; empty text stays empty.
		return (playingText.length() > 0) ? getString(R.string.listening_to, playingText) : "";
	}

	/**
	 * Checks, in order, that external storage is mounted, a playlist exists, the index is valid,
	 * the item is not a live stream and, for the ringtone type only, the device has telephony.
	 * Each failure shows a long toast; otherwise SetRingtoneService gets the item, the playlist
	 * folder and the type.
	 */
	private void setRingtone(int index, int ringtoneType) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			AudioItem item = null;
			if (playlist != null) {
				if (playlist.isValidIndex(index)) {
					// An invalid index leaves item null, which leads to the could-not-get-item
					// toast.
					item = playlist.getItem(index);
				}
				if (item != null) {
					if (item.getStreamType().isLive()) {
						Toast.makeText(
								this,
								getString(R.string.unable_to_set_live_stream,
										getRingtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					} else if (!hasTelephony()
							&& ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						Intent setIntent = new Intent(this,
								SetRingtoneService.class);
						setIntent.putExtra(
								"com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_ITEM", item);
						setIntent.putExtra(
								"com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						setIntent.putExtra(
								"com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_TYPE",
								ringtoneType);
						startService(setIntent);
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
							getRingtoneTypeName(ringtoneType)),
							Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The manager works on the fixed JSON file name; onCreate passes 86400000 ms, that is 24 × 60
	 * × 60 × 1000 or one day, or 0 when track info was showing or pending.
	 */
	private void loadPlaylistIfStale(long maxAgeMillisecs) {
		// Load the saved playlist unless it is older than the given age.
		Intent intent = new Intent(
				"com.CYNEREN.OUMKALTHOUM.Audio121118.PlaylistManager.action.LOAD",
				null,
				this, Audio121118_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", "Audio121118_playlist.json");
		intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillisecs);
		startService(intent);
	}

	/**
	 * Bind the list adapter to the current playlist and restore the list
	 * position. If needed, the first track is played.
	 * 
	 * @param listView
	 *            The list view.
	 */
	private void bindListAdapter(ListView listView) {
		if (listView != null) {
			// The first call creates the adapter; later calls only swap its playlist, keeping the
			// same adapter instance.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio121118));
			} else {
				PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}
			// The scroll position comes from the keys written by savePlaybackState; missing keys
			// give the top of the list.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			if (needsSelectionRestore && playlist != null
					&& audioService != null) {

				boolean isSamePlaylist = playlist.isSamePlaylist(audioService
						.getPlaylist());

				// && binds tighter than ||, so this reads: playing, or else paused with a
				// different playlist.
				if (audioService.isPlaying() || audioService.isPaused()
						&& !isSamePlaylist) {
					playTrack(0);
				}
				needsSelectionRestore = false;
			}
		}
	}

	// Helpers through which the broadcast receivers reach this activity.

	static void bindListAdapterFor(Audio121118 audio, ListView listView) {
		audio.bindListAdapter(listView);
	}

	/**
	 * Fills the trackInfo strings from an item and optional stream metadata. Metadata is compared
	 * by reference with the empty instance. With real metadata, a song title is appended after a
	 * blank line and the shoutcast text lists status (online when non-zero), current and unique
	 * listeners, peak, maximum and bitrate, one per line. Otherwise only the item title is used
	 * and the shoutcast text is empty. Artist, album and year are always cleared, so their dialog
	 * sections stay hidden.
	 */
	static void applyTrackInfo(Audio121118 audio, AudioItem item,
			StreamMetadata metadata) {
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				audio.trackInfoTitle = item.getTitle() + lineSeparator
						+ lineSeparator + metadata.getSongTitle();
			} else {
				audio.trackInfoTitle = item.getTitle();
			}
			audio.trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? audio
							.getString(R.string.metadata_status_online)
							: audio.getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(audio.getString(
							R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners())))
					.append(lineSeparator)
					.append(audio.getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners())))
					.append(lineSeparator)
					.append(audio.getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners())))
					.append(lineSeparator)
					.append(audio.getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate())))
					.toString();
		} else {
			audio.trackInfoTitle = item.getTitle();
			audio.trackInfoShoutcast = "";
		}
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoDescription = item.getDescription();
	}

	/**
	 * Marks the fetch finished by clearing the task and the pending item, then hands the item and
	 * metadata to a TrackStartRunnable118 on the UI handler.
	 */
	private void postTrackInfo(AudioItem item, StreamMetadata metadata) {
		trackInfoTask = null;
		pendingTrackInfoItem = null;
		if (uiHandler != null) {
			uiHandler.post(new TrackStartRunnable118(this,
					item, metadata));
		}
	}

	static void deliverTrackInfo(Audio121118 audio, AudioItem item,
			StreamMetadata metadata) {
		audio.postTrackInfo(item, metadata);
	}

	/**
	 * Update the shuffle mode indicator.
	 * 
	 * @param shuffleMode
	 *            The shuffle mode.
	 */
	private void updateShuffleIndicator(PlayOrder shuffleMode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			// Only SHUFFLE shows the on icon; SEQUENTIAL and any other order show the off icon.
			switch (shuffleMode) {
			case SEQUENTIAL:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Change the shuffle mode.
	 * 
	 * @param shuffleMode
	 *            The shuffle mode.
	 */
	private void setShuffleMode(PlayOrder shuffleMode, String toastMessage) {
		if (playlist != null) {

			// Set the playlist state.

			playlist.setPlayOrder(shuffleMode);
			// Choosing SHUFFLE reshuffles this playlist every time, even if it was already
			// shuffled; SEQUENTIAL only changes the order flag.
			if (shuffleMode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		// The service can hold a different Playlist object, which gets the same order below.
		Playlist servicePlaylist = audioService != null ? audioService
				.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(shuffleMode);
			if (shuffleMode == PlayOrder.SHUFFLE
					&& (playlist != null ? !servicePlaylist
							.hasSameOrder(playlist) : true)) {

				// Reshuffle the service's playlist unless it shares its
				// order with this one, shuffled above.

				servicePlaylist.shuffle();
			}
		}
		// Update the indicator.

		updateShuffleIndicator(shuffleMode);

		// Save the preference.

		SharedPreferences prefs = getSharedPreferences(
				"com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
		// commit writes synchronously, and getShuffleMode reads the value back on every query, so
		// the indicator, the menu and the next toggle all see the new mode.
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", shuffleMode
						.name());
				editor.commit();
			}
		}

		// Show a toast with the new mode.

		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Update the repeat mode indicator.
	 * 
	 * @param repeatMode
	 *            The repeat mode.
	 */
	private void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			// Any other mode falls back to the off icon.
			switch (repeatMode) {
			case OFF:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;
			default:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Change the repeat mode.
	 * 
	 * @param repeatMode
	 *            The repeat mode.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
		// Unlike setShuffleMode, the service receives the mode itself and not only through its
		// playlist.
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		SharedPreferences prefs = getSharedPreferences(
				"com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Update the play and pause buttons' visibility
	 * 
	 * @param playing
	 *            When true and this playlist is playing, show the pause
	 *            button and hide the play button.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		// Exactly one of the two buttons is visible. Pause shows only when playing and the service
		// holds this playlist, so playback of another playlist shows play here.
		boolean showPauseButton = playing && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPauseButton) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPauseButton) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only when the cache service is connected, the URI is non-empty and the cached file for
	 * it exists on disk.
	 */
	static boolean isCached(Audio121118 audio, String uri) {
		return audio.audioCacheService != null && uri != null
				&& uri.length() > 0
				&& new File(audio.audioCacheService.getPath(uri)).exists();
	}

	/**
	 * A null input returns false; a non-null input with a null lastHtml returns true.
	 */
	private boolean isDifferentFromLastHtml(String newHtml) {
		return newHtml != null && !newHtml.equals(lastHtml);
	}

	/**
	 * Play a track.
	 * 
	 * @param index
	 *            The index of the track in the list.
	 */
	private void playTrack(int index) {
		// The current index is set first, even when no service is connected.
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		// The item is taken from the adapter by list position, so this needs the adapter that
		// bindListAdapter sets.
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			// The service gets this playlist and autoplay off before the play intent carries the
			// index.
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);

			Intent startIntent = new Intent(
					audioService.getPlayAction(),
					null, this,
					audioService.getClass());
			startIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX",
					index);
			startService(startIntent);

			// Dropping the cached title view makes the next updateSeekBar set the title from the
			// service.
			trackTitleView = null;

			// If the service isn't bound yet, do it now.

			if (!serviceBound) {
				serviceBindRequested = true;
				bindService(startIntent, playbackConnection,
						Context.BIND_AUTO_CREATE);
			} else {
				// When the service is already bound, the seek bar is refreshed at once; otherwise
				// that waits for the connection.
				updateSeekBar();
			}
		}
	}

	/**
	 * Keep the playlist of the service in step with a newly loaded playlist
	 * and hand it to the service.
	 */
	static void syncServicePlaylist(Audio121118 audio, Playlist playlist) {
		if (audio.audioService != null && playlist != null) {
			Playlist servicePlaylist = audio.audioService.getPlaylist();
			if (servicePlaylist != null) {
				// When the service already holds an equal playlist, no index needs aligning, but
				// its player state is still copied below.
				if (!servicePlaylist.equals(audio.playlist)) {
					// A different playlist in the service leaves everything untouched, and the
					// service keeps its own playlist.
					if (!servicePlaylist.isSamePlaylist(playlist)) {
						return;
					}
					// Find the service's current track in the new playlist.
					int currentIndex = servicePlaylist.getCurrentIndex();
					// The service's index is kept only if it points at the item the service is on;
					// otherwise the current item is looked up in the new playlist, first by item
					// and then by URI. Example: index -1 with the current item at position 5 of
					// the new playlist gives 5.
					if (currentIndex == -1
							|| !AudioItem.isSameItem(
									servicePlaylist.getItem(currentIndex),
									audio.audioService.getCurrentItem())) {
						AudioItem newItem = audio.audioService.getCurrentItem();
						if (newItem != null) {
							currentIndex = playlist.indexOf(newItem);
							if (currentIndex == -1) {
								currentIndex = playlist.indexOfUri(newItem
										.getUri());
							}
						} else {
							currentIndex = -1;
						}
					}
					// An index of -1 or out of range leaves the new playlist's current index
					// unchanged.
					if (playlist.isValidIndex(currentIndex)) {
						playlist.setCurrentIndex(currentIndex);
					}
				}
				// Runs for equal and for matching playlists alike, so the new playlist reports the
				// service's state.
				playlist.setPlayerState(audio.audioService.getState());
			}
			// Also reached when the service has no playlist, which then receives this one.
			audio.audioService.setPlaylist(playlist);
			audio.audioService.refresh();
		}
	}

	static void showPlayingButtons(Audio121118 audio, boolean playing) {
		audio.updatePlayPauseButtons(playing);
	}

	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	static boolean isNewHtml(Audio121118 audio, String html) {
		return audio.isDifferentFromLastHtml(html);
	}

	/**
	 * Get the name of a ringtone type.
	 * 
	 * @param type
	 *            The type.
	 * @return The name.
	 */
	private String getRingtoneTypeName(int type) {
		String typeName = null;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			typeName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			typeName = getString(R.string.alarm_sound);
			break;
		default:
			// Only the three RingtoneManager types have names; any other value throws.
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return (typeName);
	}

	private void setTotalTimeText(String totalTime) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(totalTime);
		}
	}

	final void setCurrentTimeText(String currentTime) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(currentTime);
		}
	}

	/**
	 * Builds a new playlist with the fixed id, the current modes and this class as owner, makes it
	 * the manager's current playlist, and asks the manager to expand it from the four track arrays
	 * and save the result to the JSON file. The progress indicator stays until the receiver sees
	 * PLAYLIST_EXPANDED or an expansion error. If build returns null, a toast is shown and the
	 * list is bound to the existing playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.CYNEREN.OUMKALTHOUM.Audio121118.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio121118_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistExpander(this)
				.setId("Audio121118/playlist_578173_608504_121118")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlayOrder(getShuffleMode())
				.setRepeatMode(getRepeatMode()).setOwner(getClass().getName())
				.build();
		if (newPlaylist != null) {
			Audio121118_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio121118_track_files);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio121118_track_titles);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio121118_track_descriptions);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio121118_track_types);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", "Audio121118_playlist.json");
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(intent);
			showProgressIndicator();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			bindListAdapter(getListView());
		}
	}

	final void setTrackTitle(String trackTitle) {
		// statusText is set even when the view is missing, and the share intent is rebuilt so the
		// share action follows the title.
		statusText = trackTitle;
		if (trackTitleView == null) {
			trackTitleView = (android.widget.TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(trackTitle);
		}
		if (shareActionProvider != null) {
			shareActionProvider.setShareIntent(createShareIntent());
		}
	}

	/**
	 * The stored name wins, and a missing key gives OFF, so the playlist and service fallbacks run
	 * only when getSharedPreferences returns null. A stored name that is no constant makes valueOf
	 * throw.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences prefs = getSharedPreferences(
				"com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE",
					RepeatMode.OFF.name()));
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getRepeatMode();
			} else if (audioService != null) {
				mode = audioService.getRepeatMode();
			} else {
				mode = RepeatMode.OFF;
			}
		}
		return (mode);
	}

	/**
	 * Same lookup as getRepeatMode, with SEQUENTIAL as the default.
	 */
	final PlayOrder getShuffleMode() {
		PlayOrder shuffleMode = null;
		SharedPreferences prefs = getSharedPreferences(
				"com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			shuffleMode = PlayOrder.valueOf(prefs.getString(
					"PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.getPlayOrder();
			} else if (audioService != null) {
				shuffleMode = audioService.getPlayOrder();
			} else {
				shuffleMode = PlayOrder.SEQUENTIAL;
			}
		}
		return (shuffleMode);
	}

	/**
	 * Stores the first visible row and its pixel offset, which bindListAdapter reads back through
	 * setSelectionFromTop, plus the player state and current index when a playlist exists. A list
	 * with no children stores an offset of 0.
	 */
	private void savePlaybackState() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState",
							playlist.getPlayerState().name());
					editor.putInt("currentTrack",
							playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True when the service's playlist matches this activity's per isSamePlaylist, whether or not
	 * anything is playing.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null
				&& playlist != null
				&& playlist
				.isSamePlaylist((audioService.getPlaylist()));
	}

	/**
	 * Needs both the ticker and the current time view; without the view the ticker is not started.
	 */
	static void startProgressTicker(Audio121118 audio) {
		if (audio.progressTicker != null && audio.currentTimeView != null) {
			audio.progressTicker.start();
			audio.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A missing telephony manager counts as having telephony; only PHONE_TYPE_NONE reports none.
	 */
	private boolean hasTelephony() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return telephonyManager == null
				|| telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * The text comes from the service's now-playing text when it has a track, skipping the
	 * no-track string, plus the URI if the item shows it. Otherwise it comes from this playlist's
	 * current item, and if still empty it becomes "listening to" the app name.
	 */
	private Intent createShareIntent() {
		String trackTitle = "";
		if (audioService != null && audioService.hasTrack()) {
			String serviceCombo = audioService.getNowPlayingText();
			if (serviceCombo != null && serviceCombo.length() > 0
					&& !serviceCombo.equals(getString(R.string.no_track))) {
				trackTitle = getString(R.string.listening_to, serviceCombo);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.showsUri()) {
				if (trackTitle.length() > 0) {
					trackTitle += " ";
				}
				trackTitle += audioItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem playlistItem = playlist.getCurrentItem();
			trackTitle = buildNowPlayingText(playlistItem);
		}
		if (trackTitle.length() == 0) {
			trackTitle = getString(R.string.listening_to,
					ActionBarHelper.getAppName(this, themeId));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, trackTitle);
		return (shareIntent);
	}

	/**
	 * Show the progress indicator in the action bar. Remember any requests that
	 * occur before the menu item is ready.
	 */
	private void showProgressIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem
			.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	/**
	 * Unlike updateSeekBar, this reuses a held seek bar and looks it up only when null.
	 */
	static void resetSeekBar(Audio121118 audio) {
		if (audio.seekBar == null) {
			audio.seekBar = (SeekBar) audio.findViewById(R.id.seekbar);
		}
		if (audio.seekBar != null) {
			audio.seekBar.setProgress(0);
		}
		audio.setCurrentTimeText("0:00");
	}

	/**
	 * Hide the progress indicator in the action bar.
	 */
	final void hideProgressIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}

		// Cleared even without a menu item, so a request that is already hidden is not replayed
		// later.
		progressPending = false;
	}

	/**
	 * The seek bar is looked up on each call. When the service holds this playlist, the bar is
	 * enabled, sized to the duration and positioned, and a position or duration of -1 shows 0:00.
	 * While playing, positionUpdater is posted with a 1000 ms delay. Otherwise the bar is disabled
	 * and its progress left as is.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					// The title is set only after the view was dropped, as by playTrack or onStop.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int trackPosition = audioService.getPosition();
					if (trackPosition != -1) {
						seekBar.setProgress(trackPosition);
						setCurrentTimeText(TimeFormatter.format(trackPosition));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTimeText(TimeFormatter.format(duration));
					} else {
						setTotalTimeText("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(positionUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new listener is attached on every call.
				seekBar.setOnSeekBarChangeListener(new ProgressSeekListener118(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Save the playlist to storage.
	 */
	final void savePlaylist() {
		Intent intent = new Intent(
				"com.CYNEREN.OUMKALTHOUM.Audio121118.PlaylistManager.action.SAVE", null, this,
				Audio121118_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", "Audio121118_playlist.json");
		// The playlist reaches the manager through its static current playlist, which must be set
		// before the save intent starts.
		Audio121118_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	static void stopProgressTicker(Audio121118 audio) {
		if (audio.progressTicker != null) {
			audio.progressTicker.stop();
		}
		// Both this and startProgressTicker leave the current time view visible.
		if (audio.currentTimeView != null) {
			audio.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	static void refreshModeIndicators(Audio121118 audio) {
		audio.updateShuffleIndicator(audio.getShuffleMode());
		audio.updateRepeatIndicator(audio.getRepeatMode());
	}

	static void playFirstTrack(Audio121118 audio) {
		audio.playTrack(0);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.actionbarsherlock.app.SherlockListActivity#onActivityResult(int,
	 * int, android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		InterstitialAdManager.onActivityBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Play sends this playlist and its current index to the service, and pause and stop need only
	 * a connected service. Previous and next go to the service when it holds this playlist;
	 * otherwise they move this playlist's current index and redraw the list. Shuffle toggles
	 * between two orders, and repeat cycles OFF, ONE_TRACK and ALL_TRACKS, each with a toast.
	 */
	@Override
	public void onClick(View control) {
		if (control != null) {
			int controlId = control.getId();
			if (controlId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent playIntent = new Intent(
							audioService.getPlayAction(), null,
							this, audioService.getClass());
					// The playlist's index is sent unchanged, including -1; with no playlist, 0 is
					// sent.
					int trackIndex = playlist != null ? playlist.getCurrentIndex()
							: 0;
					playIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX",
							trackIndex);
					playIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE",
							0);
					startService(playIntent);
				}
			} else if (controlId == R.id.pause) {
				if (audioService != null) {
					Intent pauseIntent = new Intent(
							audioService.getPauseAction(), null,
							this, audioService.getClass());
					startService(pauseIntent);
				}
			} else if (controlId == R.id.stop) {
				if (audioService != null) {
					Intent stopIntent = new Intent(
							audioService.getStopAction(), null,
							this, audioService.getClass());
					startService(stopIntent);
				}
			} else if (controlId == R.id.prev) {
				if (isPlayingPlaylist()) {
					Intent prevIntent = new Intent(
							audioService.getPrevAction(), null,
							this, audioService.getClass());
					startService(prevIntent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter playlistAdapter = (BaseAdapter) getListAdapter();
					if (playlistAdapter != null) {
						playlistAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (controlId == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent nextIntent = new Intent(
							audioService.getNextAction(), null,
							this, audioService.getClass());
					startService(nextIntent);
				} else if (playlist != null) {
					playlist.advance(
							AdvanceReason.MANUAL);
					BaseAdapter playlistAdapter = (BaseAdapter) getListAdapter();
					if (playlistAdapter != null) {
						playlistAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (controlId == R.id.indicator_shuffle_box) {
				PlayOrder playOrder = getShuffleMode();
				if (playOrder == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlayOrder.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (controlId == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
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
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = true;
		int index = item.getItemId();
		if (index != -1) {
			// listOffset turns the list position into a playlist index.
			index = listOffset + index;
			int group = item.getGroupId();
			switch (group) {
			case 1:
				if (ringtoneEnabled) {
					setRingtone(index,
							RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationSoundEnabled) {
					setRingtone(index,
							RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmSoundEnabled) {
					setRingtone(index,
							RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem queryItem = playlist.getItem(index);
						if (queryItem != null) {
							String trackTitle = buildNowPlayingText(queryItem);
							if (trackTitle.length() == 0) {
								trackTitle = getString(R.string.listening_to,
										ActionBarHelper.getAppName(this, themeId));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, trackTitle);
						} else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			case 6:
				if (playlist != null) {
					AudioItem infoItem = playlist.getItem(index);
					if (infoItem != null) {
						infoItem.getStreamType().isLive();
						pendingTrackInfoItem = infoItem;
						// onPrepareDialog for dialog 3 starts the fetch for pendingTrackInfoItem.
						showDialog(3);
					}
				}
				break;
			case 11:
				if (playlist != null) {
					AudioItem cacheItem = playlist.getItem(index);
					if (cacheItem != null && cacheItem.isCacheable()
							&& !cacheItem.getStreamType().isLive()) {
						if (audioCacheService != null) {
							// A connected cache service downloads directly; otherwise a start
							// intent carries the same URI and the autoplay flag, true here and
							// false for group 12.
							audioCacheService.startDownload(cacheItem.getUri(),
									false, true);
						} else {
							Intent downloadIntent = new Intent(
									"com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(),
									AudioCacheService.class);
							downloadIntent.putExtra(
									"com.CYNEREN.OUMKALTHOUM.extra.FROM_URI",
									cacheItem.getUri());
							downloadIntent.putExtra(
									"com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", true);
							startService(downloadIntent);
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem cacheOnlyItem = playlist.getItem(index);
					if (cacheOnlyItem != null
							&& cacheOnlyItem.isCacheable()
							&& !cacheOnlyItem.getStreamType().isLive()) {
						if (audioCacheService != null) {
							audioCacheService.startDownload(cacheOnlyItem.getUri(),
									false, false);
						} else {
							Intent downloadIntent = new Intent(
									"com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(),
									AudioCacheService.class);
							downloadIntent.putExtra(
									"com.CYNEREN.OUMKALTHOUM.extra.FROM_URI",
									cacheOnlyItem.getUri());
							downloadIntent.putExtra(
									"com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", false);
							startService(downloadIntent);
						}
					}
				}
				break;
			case 13:
				if (playlist != null && audioCacheService != null) {
					AudioItem cancelItem = playlist.getItem(index);
					if (cancelItem != null) {
						audioCacheService.cancelDownload(cancelItem.getUri());
					}
				}
				break;
			case 14:
				playTrack(index);
				break;
			case 15:
				playTrack(index);
				break;
			case 16:
				if (audioService != null && playlist != null) {
					boolean samePlaylist = playlist
							.isSamePlaylist((audioService.getPlaylist()));
					boolean sameTrack = playlist.isCurrentIndex(index);
					if (samePlaylist && sameTrack) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent pauseIntent = new Intent(
								audioService.getPauseAction(),
								null, this, audioService.getClass());
						startService(pauseIntent);
					}
				}
				break;
			case 17:
				if (audioService != null && playlist != null) {
					boolean samePlaylist = playlist
							.isSamePlaylist((audioService.getPlaylist()));
					boolean sameTrack = playlist.isCurrentIndex(index);
					if (samePlaylist && sameTrack) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent stopIntent = new Intent(
								audioService.getStopAction(),
								null, this, audioService.getClass());
						startService(stopIntent);
					}
				}
				break;
			case 18:
				if (audioService != null && playlist != null) {
					boolean samePlaylist = playlist
							.isSamePlaylist((audioService.getPlaylist()));
					boolean sameTrack = playlist.isCurrentIndex(index);
					boolean needReset = false;
					if (samePlaylist && sameTrack) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						// Rewinding the current track also resets the item's cached length to 0;
						// for another track only the length is reset, and only when the cache
						// service is connected.
						audioService.seekTo(0);
						needReset = true;
						if (audioCacheService != null) {
							audioCacheService.setLength(playlist.getItemUri(index), 0);
						}
					} else if (audioCacheService != null) {
						audioCacheService.setLength(playlist.getItemUri(index), 0);
						needReset = true;
					}
					// The list is redrawn only when something was reset.
					if (needReset) {
						BaseAdapter playlistAdapter = (BaseAdapter) getListAdapter();
						if (playlistAdapter != null) {
							playlistAdapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				if (playlist != null) {
					AudioItem deleteItem = playlist.getItem(index);
					if (deleteItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteItem(deleteItem.getUri());
						} else {
							Intent deleteIntent = new Intent(
									"com.CYNEREN.OUMKALTHOUM.AudioCache.action.DELETE", null,
									getApplicationContext(),
									AudioCacheService.class);
							deleteIntent.putExtra(
									"com.CYNEREN.OUMKALTHOUM.extra.FROM_URI",
									deleteItem.getUri());
							startService(deleteIntent);
						}
					}
				}
				break;
			default:
				handled = super.onContextItemSelected(item);
				break;

			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
		if (viewStub != null) {
			viewStub.setLayoutResource(R.layout.music_controls);
			// With View.NO_ID, the inflated layout keeps the id from its own XML.
			viewStub.setInflatedId(View.NO_ID);
			View playerSuite = viewStub.inflate();
			if (playerSuite == null) {
				viewStub.setVisibility(View.GONE);
			} else {
				TextView title = (TextView) playerSuite
						.findViewById(R.id.track_title);
				if (title != null) {
					try {
						// parseColor throws IllegalArgumentException on a bad string; the title
						// then keeps its layout color.
						title.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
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
		View indicator = findViewById(R.id.indicator_shuffle_box);
		if (indicator != null) {
			indicator.setOnClickListener(this);
		}
		indicator = findViewById(R.id.indicator_repeat_box);
		if (indicator != null) {
			indicator.setOnClickListener(this);
		}
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, themeProvider.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		ListView list = getListView();
		registerForContextMenu(list);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(),
					R.drawable.audio121118_background_image);
		}
		View frostingLayer = findViewById(R.id.background_frosting);
		if (frostingLayer != null) {
			frostingLayer.setBackgroundColor(
					0x7f333333);
		}
		boolean havePlaylistExtra = false;
		// Restores what onSaveInstanceState wrote; a pending info item marks the restart so the
		// saved playlist is loaded with a zero max age.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");
			pendingTrackInfoItem = savedInstanceState
					.getParcelable("GettingTrackInfo");
			if (pendingTrackInfoItem != null) {
				havePlaylistExtra = true;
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
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressPending = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");
			playlistIsExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		}
		needsSelectionRestore = false;
		// With no manager task running, an expandable playlist is loaded from storage, and the
		// receiver starts an expansion if the load fails. Otherwise the playlist is built straight
		// from the four track arrays and bound at once.
		if (!Audio121118_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistIsExpandable = Playlist.isExpandable(this,
					R.array.Audio121118_track_types,
					R.array.Audio121118_track_files);
			if (playlistIsExpandable) {
				needRefreshAction = true;
				loadPlaylistIfStale(
						!showingTrackInfo && !havePlaylistExtra ? 86400000L
								: 0L);
			} else {
				playlist = new PlaylistExpander(this).setId("Audio121118/playlist_578173_608504_121118")
						.fromResources(this, R.array.Audio121118_track_files,
								R.array.Audio121118_track_titles,
								R.array.Audio121118_track_descriptions,
								R.array.Audio121118_track_types)
								.setSource(PlaylistSource.AUTOMATIC)
								.setPlayOrder(getShuffleMode())
								.setRepeatMode(getRepeatMode())
								.setOwner(getClass().getName()).build();
				bindListAdapter(list);
			}
		} else {
			// A playlist task is loading or expanding the playlist.

			if (savedInstanceState == null) {
				// A restored state already carries the flag; only a fresh start computes it here.
				playlistIsExpandable = Playlist.isExpandable(this,
						R.array.Audio121118_track_types,
						R.array.Audio121118_track_files);
				needRefreshAction = playlistIsExpandable;
			}
			// The indicator request stays pending until the options menu creates the refresh item.
			if (Audio121118_PlaylistManager.isExpanding(this)) {
				showProgressIndicator();
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		InterstitialAdManager.showBanner(this,
				(LinearLayout) findViewById(R.id.contentLayout));
		ScreenHelper.apply(this);
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreateContextMenu(android.view.ContextMenu,
	 * android.view.View, android.view.ContextMenu.ContextMenuInfo)
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(1, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationSoundEnabled) {
				menu.add(2, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmSoundEnabled) {
				menu.add(3, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Id 0 is the about dialog, 2 the track info dialog whose view is kept in trackInfoView,
		// and 3 the indeterminate progress dialog shown while info is fetched.
		Dialog dialog = null;
		switch (id) {
		case 0:
			dialog = DialogFactory.createAboutDialog(this);
			break;
		case 2:
			trackInfoView = LayoutInflater.from(this).inflate(
					R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok,
					new AudioActivity118ClickListener(this))
					.setOnCancelListener(
							new AudioActivity118CancelListener(this))
							.create();
			break;
		case 3:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog
			.setOnCancelListener(new AudioActivity118CancelTaskListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.actionbarsherlock.app.SherlockListActivity#onCreateOptionsMenu(com
	 * .actionbarsherlock.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The share provider is kept so setTrackTitle can update its intent. The refresh item
		// stays only when needRefreshAction is set, and a progress request made before the menu
		// existed is replayed on it.
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.audio_list_options_menu, menu);
		if (showShareAction) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem
						.getActionProvider();
				shareActionProvider = shareProvider;
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		menuInflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showProgressIndicator();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy() {
		// Cancels a running info fetch and drops the service and background image references; the
		// service binding was already released in onStop.
		InterstitialAdManager.onActivityDestroyed(this);
		super.onDestroy();
		AudioService oldAudioService = audioService;
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackInfoItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int index,
			long id) {
		// listOffset turns the position into a playlist index; negative indexes are ignored.
		int playIndex = listOffset + index;
		if (playIndex >= 0) {
			playTrack(playIndex);
		}
		super.onListItemClick(listView, view, index, id);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.actionbarsherlock.app.SherlockListActivity#onOptionsItemSelected(
	 * com.actionbarsherlock.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Shuffle items leave success false, so they fall through to the helper and superclass
		// checks. Repeat items report success only when a playlist exists. Go-to-current-track
		// always shows the no-current-track toast.
		boolean success = false;
		int itemId = item.getItemId();
		switch (itemId) {
		case R.id.stop:
			if (audioService != null) {
				Intent stopIntent = new Intent(audioService.getStopAction(),
						null, this, audioService.getClass());
				startService(stopIntent);
			}
			success = true;
			break;
		case R.id.refresh:
			savePlaybackState();
			expandPlaylist();
			success = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			success = true;
			break;
		case R.id.shuffle_mode_on:
			setShuffleMode(PlayOrder.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				success = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				success = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				success = true;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService currentService = audioService;
			}
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			success = true;
			break;
		default:
			break;
		}
		if (success || ActionBarHelper.handleMenuItem(this, item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		InterstitialAdManager.onActivityPaused(this);
		super.onPause();
		// Saves the scroll position and player state each time the activity leaves the foreground.
		savePlaybackState();
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// For dialog 2, each of the artist, album, year, shoutcast and description sections is
		// shown with its heading and line only when its string is non-empty, and a missing title
		// shows the no-title text. For dialog 3 the info fetch starts.
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView
						.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				View albumHeading = trackInfoView
						.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView
						.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView
						.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}
				View shoutcastHeading = trackInfoView
						.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView
						.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}
				View descriptionHeading = trackInfoView
						.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView
						.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scrollview = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollview != null) {
							// Posted so it runs on a later turn of the UI loop, after the
							// description text is set.
							scrollview.post(new AudioActivity118ScrollRunnable(this,
									scrollview));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// Live streams fetch stream metadata unless the URL equals lastHtml, in which case
			// empty metadata is posted at once. Assets are read through a file descriptor, and
			// other items are fetched by URI. With no pending item a toast runnable is posted.
			AudioItem loadedItem = pendingTrackInfoItem;
			if (loadedItem != null) {
				if (loadedItem.getStreamType().isLive()) {
					String url = loadedItem.getUri();
					if (isDifferentFromLastHtml(url)) {
						pendingTrackInfoItem = loadedItem;
						TrackErrorCallback118 listener = new TrackErrorCallback118(
								this,
								loadedItem);
						StreamInfoTask fetchTask = new StreamInfoTask(
								listener);
						trackInfoTask = fetchTask;
						fetchTask.execute(url);
					} else {
						postTrackInfo(loadedItem, StreamMetadata.empty());
					}
				} else {
					pendingTrackInfoItem = loadedItem;
					AudioActivity118TrackInfoListener listener = new AudioActivity118TrackInfoListener(
							this, loadedItem);
					AssetFileDescriptor fd = null;
					if (loadedItem.isAsset()) {
						AssetInfoTask assetLoadTask = new AssetInfoTask(listener);
						trackInfoTask = assetLoadTask;
						try {
							String uri = loadedItem.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// Example: folder "music" and uri "a.mp3" open "music/a.mp3"; a null
							// or empty folder uses the uri alone.
							if (folder != null && !"".equals(folder)) {
								uri = folder + "/" + uri;
							}
							fd = getAssets().openFd(uri);
							assetLoadTask.execute(fd);
						} catch (IOException e) {
							// If the asset cannot be opened, the fetch is abandoned and the
							// fallback runnable is posted with the item.
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackInfoItem = null;
							if (uiHandler != null) {
								uiHandler
								.post(new AudioActivity118TrackInfoRunnable(
										this, loadedItem));
							}
						}
					} else {
						RemoteInfoTask remoteTask = new RemoteInfoTask(
								listener);
						trackInfoTask = remoteTask;
						remoteTask.execute(loadedItem.getUri());
					}
				}
			} else {
				if (uiHandler != null) {
					uiHandler.post(new AudioActivity118ToastRunnable(this));
				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.actionbarsherlock.app.SherlockListActivity#onPrepareOptionsMenu(com
	 * .actionbarsherlock.view.Menu)
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Checks the radio items that match the stored shuffle and repeat modes each time the menu
		// is shown; any order other than SEQUENTIAL checks shuffle on.
		MenuItem modeMenuItem = menu.findItem(R.id.shuffle_mode);
		SubMenu modeMenu = null;
		if (modeMenuItem != null) {
			modeMenu = modeMenuItem.getSubMenu();
			if (modeMenu != null) {
				PlayOrder playOrder = getShuffleMode();
				MenuItem radioItem = modeMenu
						.findItem(playOrder == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off
								: R.id.shuffle_mode_on);
				if (radioItem != null) {
					radioItem.setChecked(true);
				}
			}
		}
		modeMenuItem = menu.findItem(R.id.repeat_mode);
		if (modeMenuItem != null) {
			modeMenu = modeMenuItem.getSubMenu();
			if (modeMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				MenuItem radioItem;
				int repeatId;
				switch (repeatMode) {
				case OFF:
					repeatId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					repeatId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					repeatId = R.id.repeat_mode_all;
					break;
				default:
					repeatId = R.id.repeat_mode_off;
					break;
				}
				radioItem = modeMenu.findItem(repeatId);
				if (radioItem != null) {
					radioItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Applies only to expandable playlists. An EXPANDED status runs expansion again, SAVED
		// reloads from storage with a one-day max age, and any other status does nothing.
		if (playlistIsExpandable) {
			InterstitialAdManager.onActivityRestarted();
			PlaylistStatus status = Audio121118_PlaylistManager
					.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {

				// Add anything new from the resources.

				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {

				// Reload the playlist from storage.

				loadPlaylistIfStale(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle inState) {
		super.onRestoreInstanceState(inState);
		// Held until onResume, which applies it once and clears it.
		listState = inState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		InterstitialAdManager.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return (super.onRetainNonConfigurationInstance());
	}

	@Override
	public void onSaveInstanceState(Bundle inState) {
		// Writes every key onCreate reads back. The info dialog's scroll offset is written only
		// while the dialog is showing; otherwise the key is omitted and onCreate restores 0.
		super.onSaveInstanceState(inState);
		listState = getListView().onSaveInstanceState();
		inState.putParcelable("listState", listState);
		if (pendingTrackInfoItem != null) {
			inState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		inState.putString("LastBad7Html", lastHtml);
		inState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollview = trackInfoView
					.findViewById(R.id.scrollview);
			if (scrollview != null) {
				trackInfoScrollY = scrollview.getScrollY();
				inState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		inState.putString("TrackInfoTitle", trackInfoTitle);
		inState.putString("TrackInfoAlbum", trackInfoAlbum);
		inState.putString("TrackInfoArtist", trackInfoArtist);
		inState.putString("TrackInfoYear", trackInfoYear);
		inState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		inState.putString("TrackInfoDescription", trackInfoDescription);
		inState.putBoolean("StartProgressWhenActionReady", progressPending);
		inState.putBoolean("NeedRefreshAction", needRefreshAction);
		inState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
		inState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		// Binds the playback service at most once per start with a START intent, since
		// serviceBindRequested blocks repeats until onStop. It then registers the three receivers
		// and refreshes the seek bar, which is disabled while no service is connected.
		super.onStart();
		InterstitialAdManager.onActivityStarted(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
		mediaType = PodcastPreferences.getStreamType(this);

		// Connect to the service.

		if (!serviceBound) {
			if (!serviceBindRequested) {
				serviceBindRequested = true;
				Intent startIntent = new Intent("com.CYNEREN.OUMKALTHOUM.audio.action.START", null, this,
						AudioService.class);
				startIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE",
						0);
				bindService(startIntent, playbackConnection,
						Context.BIND_AUTO_CREATE);
			}
		}
		if (audioServiceReceiver == null) {
			IntentFilter audioFilter = new IntentFilter(
					"com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED");
			audioFilter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioFilter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED");
			audioFilter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED");
			audioFilter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR");
			audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio121118$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, audioFilter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter ringtoneFilter = new IntentFilter(
					"com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio121118$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, ringtoneFilter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter managerFilter = new IntentFilter(
					"com.CYNEREN.OUMKALTHOUM.Audio121118.PlaylistManager.broadcast.PLAYLIST_LOADED");
			managerFilter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121118.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			managerFilter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121118.PlaylistManager.broadcast.PLAYLIST_SAVED");
			managerFilter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121118.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			managerFilter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121118.PlaylistManager.broadcast.ERROR");
			managerFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio121118$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, managerFilter);
			}
		}
		updateSeekBar();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.actionbarsherlock.app.SherlockListActivity#onStop()
	 */
	@Override
	protected void onStop() {
		// Undoes onStart. An expandable playlist is saved unless the manager is already saving or
		// expanding, and the service is unbound if it was bound or requested. All three receivers
		// are unregistered, and cached views are dropped so the next start looks them up again.
		super.onStop();
		if (playlistIsExpandable) {
			if (!Audio121118_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		if (serviceBound || serviceBindRequested) {
			unbindService(playbackConnection);
			serviceBound = false;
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
		trackTitleView = null;
		seekBar = null;
		hideProgressIndicator();
		InterstitialAdManager.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService currentService = audioService;
	}

	/**
	 * The playback connection is bound in onStart and playTrack and unbound in onStop.
	 */
	private ServiceConnection playbackConnection = new PlayerServiceConnection118(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection118(this);
	/**
	 * progressTicker is started while the service is paused and stopped in the other states.
	 * positionUpdater is posted with a 1000 ms delay on each updateSeekBar call made while
	 * playing.
	 */
	ProgressTimer progressTicker = new ProgressTimer(new ToggleVisibilityRunnable118(this));
	Runnable positionUpdater = new ProgressUpdateRunnable118(this);
}
