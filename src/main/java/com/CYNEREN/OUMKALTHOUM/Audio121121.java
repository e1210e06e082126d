/*
 * Runs a list screen for one fixed audio playlist and drives playback through AudioService and
 * downloads through AudioCacheService. onStart binds the playback service and registers three
 * broadcast receivers, which call back into this class's package-private fields and methods;
 * onStop unbinds and unregisters them, so the receivers only act between those two calls. The
 * playlist is either built straight from resource arrays in onCreate or, when expandable, loaded
 * or expanded by Audio121121_PlaylistManager, which hands the result back through its static
 * current playlist and a broadcast. Playback commands go out as startService intents whose actions
 * the service supplies. Shuffle and repeat choices are committed to shared preferences, and later
 * reads prefer them over playlist or service state.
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

public class Audio121121 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * The playlist shown in the list; it can differ from the service's playlist, and
	 * isPlayingThisPlaylist compares the two with isSamePlaylist.
	 */
	Playlist playlist;
	/**
	 * Playback service reference; null until connected and set back to null in onDestroy, so
	 * methods here test it before use.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	/**
	 * -1 means the theme has not been resolved yet; onCreate fills it from ActionBarHelper.
	 */
	int actionBarTheme = -1;
	private StreamType streamType = StreamType.STREAM;
	private Toast toast = null;
	/**
	 * serviceBound and bindRequested together stop a second bindService while one is pending;
	 * onStop unbinds if either is set and clears both.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	// Share provider of the options menu, kept so its intent can follow track changes
	private ShareActionProvider shareActionProvider;
	boolean blinkVisible = false;
	private final Handler handler = new Handler();
	String trackTitle, trackAlbum, trackArtist, trackYear, trackShoutcast, trackDescription;
	int trackInfoScrollY;
	TextView currentTimeView;
	private TextView totalTimeView, trackTitleView;
	private View trackInfoView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private MenuItem refreshMenuItem;
	// Used to keep status text across configuration changes (rotation, etc.)
	String statusText;
	/**
	 * Whether the resource arrays need expansion by the playlist manager; it decides the loading
	 * path in onCreate and the save and reload steps in onStop and onRestart.
	 */
	private boolean playlistExpandable;
	boolean pendingAutoPlay;
	private boolean retainingInstance;
	/**
	 * Added to list positions to get playlist indexes; nothing in this class changes it from 0.
	 */
	private int positionOffset;
	private int displayRotation = -1;
	/**
	 * List view state saved in onSaveInstanceState, kept by onRestoreInstanceState and applied
	 * once in onResume.
	 */
	private Parcelable listState;

	private static boolean enabled = true;
	SeekBar seekBar;
	boolean showingTrackInfo;
	/**
	 * Records that refresh progress was requested before the refresh menu item existed, so
	 * onCreateOptionsMenu can show it once the item exists.
	 */
	private boolean refreshInProgress;
	/**
	 * Whether the options menu keeps its refresh item; set whenever the playlist is expandable.
	 */
	private boolean needRefreshAction;
	private TrackInfoTask3 infoTask;
	/**
	 * Item whose info the progress dialog is loading; it is saved as GettingTrackInfo so the load
	 * can resume after a configuration change.
	 */
	AudioItem pendingItem;
	boolean pendingCacheBind;
	/**
	 * The running track info task; cleared when it reports back and cancelled in onDestroy.
	 */
	TrackInfoTask3 loadTask;
	PlaylistLoader playlistLoader;
	/**
	 * Uri that shouldFetchStreamInfo compares against to skip fetching stream info again; saved
	 * under LastBad7Html.
	 */
	volatile String lastHtml;

	private Audio121121$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio121121$AudioServiceReceiver audioServiceReceiver;
	private Audio121121$SetRingtoneReceiver setRingtoneReceiver;

	private ServiceConnection audioConnection = new AudioServiceConnectionAlt2(this);
	private ServiceConnection cacheConnection = new CacheServiceConnectionAlt2(this);
	/**
	 * Started when playback pauses and stopped on preparing, playing or stopped, each time with
	 * the current time view forced visible.
	 */
	ProgressTimer progressTimer = new ProgressTimer(new BlinkRunnableAlt2(this));
	/**
	 * Posted on the seek bar one second after refreshSeekBar while the service is playing.
	 */
	Runnable seekBarUpdater = new ProgressUpdaterAlt(this);

	private static HomeUpHelper actionBarHelper =
			new HomeUpHelper();

	/*
	 * Builds the "listening to" text for an item: title with artist, album
	 * and year, or the item's URI when it has no title.
	 */
	private String getNowPlayingText(AudioItem item) {
		String text;
		if (item != null) {
			text = item.getTitle();
			if (text != null && text.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				// Details go in parentheses after the title, joined by commas in the order artist,
				// album, year. For example, title T with artist A and year Y but no album gives "T
				// (A, Y)", and album B alone gives "T (B)".
				if (hasArtist || hasAlbum || hasYear) {
					String details = text + " (";
					if (hasArtist) {
						details = details + artist;
						if (hasAlbum) {
							details = details + ", " + album;
						}
						if (hasYear) {
							details = details + ", " + year;
						}
					} else if (hasAlbum) {
						details = details + album;
						if (hasYear) {
							details = details + ", " + year;
						}
					} else if (hasYear) {
						details = details + year;
					}
					text = details + ")";
				}
				// Items that show their uri get it appended after a space, following any details.
				if (item.showsUri()) {
					if (text.length() > 0) {
						text = text + " ";
					}
					text = text + item.getUri();
				}
			} else {
				// Without a title the uri is used on its own, and artist, album and year are not
				// shown at all.
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					text = item.getUri();
				} else {
					text = "";
				}
			}
		} else {
			text = "";
		}
		// An empty text stays empty, so callers fall back to the app name.
		return (text.length() > 0) ? getString(R.string.listening_to, text) : "";
	}

	/**
	 * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
	 * item is not a live stream and, for the ringtone type only, that the device has telephony.
	 * Each failed check shows a long toast; only when every check passes is SetRingtoneService
	 * started with the item, the playlist folder and the type. An unknown type throws from
	 * getRingtoneTypeName on the two toast paths that name the type.
	 */
	private void setRingtone(int index, int ringtoneType) {
		AudioItem selectedItem = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				if (playlist.isValidIndex(index)) {
					selectedItem = playlist.getItem(index);
				}
				// An invalid index leaves the item null, which takes the error toast below.
				if (selectedItem != null) {
					if (selectedItem.getStreamType().isLive()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
								getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
						setRingtoneIntent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_ITEM",
								selectedItem);
						setRingtoneIntent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						setRingtoneIntent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_TYPE",
								ringtoneType);
						startService(setRingtoneIntent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
					getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved JSON file, passing freshnessTimeout as the
	 * maximum age in milliseconds. The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED at
	 * the playlist receiver; the second starts expandPlaylist.
	 */
	private void loadPlaylist(long freshnessTimeout) {
		Intent managerIntent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121121.PlaylistManager.action.LOAD", null,
				this, Audio121121_PlaylistManager.class);
		managerIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME",
				"Audio121121_playlist.json");
		managerIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS",
				freshnessTimeout);
		startService(managerIntent);
	}

	void populateList(ListView list) {
		if (list != null) {
			// The adapter is created once; later calls only swap in the current playlist, so the
			// list keeps its adapter.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio121121));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				int listPosition = prefs.getInt("listIndex", 0);
				int listOffset = prefs.getInt("listTop", 0);
				// Restores the scroll position that saveListPosition stored, as first visible
				// index plus its pixel offset from the top.
				this.getListView().setSelectionFromTop(listPosition, listOffset);
			}
			// Auto play runs at most once per request: it starts track 0 only when the service is
			// stopped, or paused on a different playlist, and the flag is cleared either way.
			if (pendingAutoPlay && playlist != null && audioService != null) {
				boolean isPlaylistSame = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isStopped() ||
						(audioService.isPaused() && !isPlaylistSame)) {
					playTrack(0);
				}
				pendingAutoPlay = false;
			}
		}
	}

	/*
	 * Fills the track info fields from the item and, for streams, from the
	 * server's metadata.
	 */
	void fillTrackInfo(AudioItem item, StreamMetadata metadata) {
		// StreamMetadata.empty() is compared by reference and counts as having no metadata, like
		// null.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			// A non-empty song title from the server goes under the item title after a blank line.
			if (metadata.getSongTitle().length() > 0) {
				trackTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				trackTitle = item.getTitle();
			}
			// Builds five lines from the metadata: online or offline from a nonzero or zero
			// status, current and unique listeners, peak listeners, maximum listeners and bitrate.
			trackShoutcast = new StringBuilder()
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
			trackTitle = item.getTitle();
			trackShoutcast = "";
		}
		// Artist, album and year are blanked for every item filled here, so the info dialog hides
		// those rows.
		trackArtist = "";
		trackAlbum = "";
		trackYear = "";
		trackDescription = item.getDescription();
	}

	/**
	 * Clears the task and the pending item before posting, so the dialog does not resume this load
	 * after a configuration change, and shows the result on the main thread through the handler.
	 */
	void onTrackInfoLoaded(AudioItem item, StreamMetadata result) {
		loadTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new TrackLoadRunnable3(this, item, result));
		}
	}

	void updateShuffleIndicator(PlayOrder mode) {
		final int shuffleResId = R.id.indicator_shuffle;
		// The indicator is optional in the layout; without it nothing changes.
		ImageView imageView = (ImageView) findViewById(shuffleResId);
		if (imageView != null) {
			switch (mode) {
			case SEQUENTIAL:
				imageView.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				imageView.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				imageView.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Applies the order to the local playlist and to the service's playlist. The service's copy is
	 * reshuffled only when hasSameOrder reports that it differs from the local one, or when there
	 * is no local playlist. The choice is committed under PLAYLIST_MODE, which getPlaylistMode
	 * reads first, and a non-empty message is shown as a toast.
	 */
	private void setPlaylistMode(PlayOrder mode, String statusMessage) {
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist currentPlaylist = null;
		if (audioService != null) {
			currentPlaylist = audioService.getPlaylist();
		}
		if (currentPlaylist != null) {
			currentPlaylist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				if (playlist != null) {
					if (!currentPlaylist.hasSameOrder(playlist)) {
						currentPlaylist.shuffle();
					}
				} else {
					currentPlaylist.shuffle();
				}
			}
		}

		updateShuffleIndicator(mode);
		SharedPreferences prefs = getSharedPreferences(
				"com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("PLAYLIST_MODE", mode.name());
				prefsEditor.commit();
			}
		}
		if (statusMessage != null && statusMessage.length() > 0) {
			showToast(statusMessage);
		}
	}

	void updateRepeatIndicator(RepeatMode mode) {
		final int repeatResId = R.id.indicator_repeat;
		ImageView imageView = (ImageView) findViewById(repeatResId);
		if (imageView != null) {
			switch (mode) {
			case OFF:
				imageView.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				imageView.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				imageView.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;
			default:
				imageView.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Sets the repeat mode on the service and the local playlist, updates the indicator, and
	 * commits it under REPEAT_MODE so getRepeatMode returns it later.
	 */
	private void setRepeatMode(RepeatMode mode, String statusMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		SharedPreferences prefs = getSharedPreferences(
				"com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("REPEAT_MODE", mode.name());
				prefsEditor.commit();
			}
		}
		if (statusMessage != null && statusMessage.length() > 0) {
			showToast(statusMessage);
		}
	}

	/**
	 * Shows exactly one of the two buttons: pause only while playing and the service is on this
	 * playlist, play in every other case. Both buttons are looked up lazily because the views are
	 * cached only after first use.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean showPauseButton = playing && isPlayingThisPlaylist();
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
	 * True only when the cache service is bound, the uri is non-empty and the file at the cache
	 * service's path for it exists on disk.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * False for a null uri or for the uri last recorded in lastHtml, so the stream info for that
	 * uri is not fetched again.
	 */
	boolean shouldFetchStreamInfo(String uri) {
		return uri != null && !uri.equals(lastHtml);
	}

	/**
	 * Marks the index as current, hands the whole playlist to the service with autoplay off, and
	 * starts a play intent carrying the index. If the service is not bound yet, that same intent
	 * is also used to bind; otherwise the seek bar is refreshed at once. Nothing happens while the
	 * service is null.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		if ((AudioItem) getListAdapter().getItem(index) != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this,
					audioService.getClass());
			serviceIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", index);
			startService(serviceIntent);
			// Cleared so that refreshSeekBar() sets the title again.
			trackTitleView = null;
			if (!serviceBound) {
				bindRequested = true;
				bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				refreshSeekBar();
			}
		}
	}

	/*
	 * Keeps the service's playlist in step with a newly loaded one.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist currentPlaylist = audioService.getPlaylist();
			if (currentPlaylist != null) {
				// When the service already holds the activity's own playlist object, only the
				// player state is copied below.
				if (!currentPlaylist.equals(playlist)) {
					// A different playlist is left alone in the service; the method returns
					// without handing over the new one.
					if (!currentPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// The service's index is kept if its playlist still has the current item
					// there; otherwise the item is searched for in the new playlist, first as an
					// item and then by uri. For example, if the service's current item is no
					// longer at its index 3 but sits at 5 in the new playlist, 5 becomes current.
					int currentTrack = currentPlaylist.getCurrentIndex();
					if (currentTrack == -1 || !AudioItem.isSameItem(currentPlaylist.getItem(currentTrack),
							audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							currentTrack = newPlaylist.indexOf(currentItem);
							if (currentTrack == -1) {
								currentTrack = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							currentTrack = -1;
						}
					}
					// A search that found nothing gives -1, which is not a valid index, so the new
					// playlist keeps its own current index.
					if (newPlaylist.isValidIndex(currentTrack)) {
						newPlaylist.setCurrentIndex(currentTrack);
					}
				}
				newPlaylist.setPlayerState(audioService.getState());
			}
			// Reached also when the service had no playlist, which makes the new one the service's
			// playlist.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			// One toast is created and reused, so each message replaces the previous text.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	private String getRingtoneTypeName(int ringtoneType) {
		String result = null;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			result = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			result = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			result = getString(R.string.alarm_sound);
			break;
		default:
			// Callers pass only the three RingtoneManager types; any other value throws.
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return result;
	}

	private void setTotalTime(String timeString) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(timeString);
		}
	}

	final void setCurrentTime(String timeString) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(timeString);
		}
	}

	/**
	 * Builds a new playlist with the fixed id and the saved modes, publishes it as the manager's
	 * current playlist, and then starts the EXPAND action with the resource array ids and a
	 * request to save afterwards. The result returns as PLAYLIST_EXPANDED or ERROR to the playlist
	 * receiver, which hides the progress shown here. If the builder returns null, a toast is shown
	 * and the list is filled with whatever playlist is already held.
	 */
	final void expandPlaylist() {
		Intent managerIntent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121121.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio121121_PlaylistManager.class);
		Playlist ebp = new PlaylistExpander(this)
		.setId("Audio121121/playlist_578173_608504_121121")
		.setSource(PlaylistSource.AUTOMATIC)
		.setPlayOrder(getPlaylistMode())
		.setRepeatMode(getRepeatMode())
		.setOwner(getClass().getName())
		.build();
		if (ebp != null) {
			// Set before the service starts so the manager finds this playlist when it handles the
			// intent.
			Audio121121_PlaylistManager.setCurrentPlaylist(ebp);
			managerIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio121121_track_files);
			managerIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio121121_track_titles);
			managerIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio121121_track_descriptions);
			managerIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio121121_track_types);
			managerIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME",
					"Audio121121_playlist.json");
			managerIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(managerIntent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			populateList(getListView());
		}
	}

	/**
	 * Stores the text for onSaveInstanceState, shows it in the title view and rebuilds the share
	 * intent, so sharing follows the status.
	 */
	final void setStatusText(String statusText) {
		this.statusText = statusText;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(statusText);
		}
		if (shareActionProvider != null) {
			shareActionProvider.setShareIntent(createShareIntent());
		}
	}

	/*
	 * Returns the saved repeat mode, falling back to the playlist's, the
	 * service's, or OFF.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode result = null;
		SharedPreferences prefs = getSharedPreferences(
				"com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
		// getString defaults to OFF and valueOf throws rather than returning null, so the fallback
		// chain below runs only if no preferences object is returned.
		if (prefs != null) {
			String modeName = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
			result = RepeatMode.valueOf(modeName);
		}
		if (result == null) {
			if (playlist != null) {
				result = playlist.getRepeatMode();
			} else if (audioService != null) {
				result = audioService.getRepeatMode();
			} else {
				// Default.
				result = RepeatMode.OFF;
			}
		}
		return result;
	}

	/**
	 * Same lookup as getRepeatMode: the PLAYLIST_MODE preference defaulting to SEQUENTIAL, then
	 * playlist, service, and SEQUENTIAL as fallbacks.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder result = null;
		SharedPreferences prefs = getSharedPreferences(
				"com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			String modeName = prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
			result = PlayOrder.valueOf(modeName);
		}
		if (result == null) {
			if (playlist != null) {
				result = playlist.getPlayOrder();
			} else if (audioService != null) {
				result = audioService.getPlayOrder();
			} else {
				// Default.
				result = PlayOrder.SEQUENTIAL;
			}
		}
		return result;
	}

	/**
	 * Stores the first visible row and its top pixel offset, which populateList restores with
	 * setSelectionFromTop, plus the playlist's player state and current index.
	 */
	private void saveListPosition() {
		int curViewPosition = this.getListView().getFirstVisiblePosition();
		View curTopView = this.getListView().getChildAt(0);
		// An empty list has no child, so the offset is 0.
		int curYViewPosition = (curTopView == null) ? 0 : curTopView.getTop();

		SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putInt("listIndex", curViewPosition);
				prefsEditor.putInt("listTop", curYViewPosition);
				if (playlist != null) {
					prefsEditor.putString("playerState", playlist.getPlayerState().name());
					prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				prefsEditor.commit();
			}
		}
	}

	/**
	 * True only with a connected service and a local playlist that isSamePlaylist judges equal to
	 * the service's.
	 */
	final boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	private boolean hasTelephony() {
		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// A missing telephony manager counts as having telephony; only PHONE_TYPE_NONE counts as
		// lacking it.
		return telephonyManager == null ||
				telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Chooses the share text in order: the service's now-playing text wrapped in listening_to,
	 * plus the item uri when the item shows it; else the local current item through
	 * getNowPlayingText; else listening_to with the app name. The intent is a plain text
	 * ACTION_SEND.
	 */
	private Intent createShareIntent() {
		String shareLine = "";
		if (audioService != null && audioService.hasTrack()) {
			String trackName = audioService.getNowPlayingText();
			// The no-track placeholder is not shared as a track name.
			if (trackName != null && trackName.length() > 0 &&
					!trackName.equals(getString(R.string.no_track))) {
				shareLine = getString(R.string.listening_to, trackName);
			}
			AudioItem currentItem = audioService.getCurrentItem();
			if (currentItem != null && currentItem.showsUri()) {
				String programName = currentItem.getUri();
				if (shareLine.length() > 0) {
					shareLine += " ";
				}
				shareLine += programName;
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			shareLine = getNowPlayingText(playlist.getCurrentItem());
		}
		if (shareLine.length() == 0) {
			shareLine = getString(R.string.listening_to,
					ActionBarHelper.getAppName(this, actionBarTheme));
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareLine);
		return shareIntent;
	}

	/**
	 * Before the options menu exists there is no item to animate, so the request is remembered and
	 * onCreateOptionsMenu calls this again.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}

	/*package*/ final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}

	/**
	 * Looks up the seek bar on every call, since onStop clears the field. The bar is disabled
	 * unless the service is playing this playlist. Otherwise its maximum, progress and both time
	 * labels come from the service, with -1 shown as 0:00; while playing, the updater is posted
	 * after one second. The change listener is replaced on each call and the buttons are updated
	 * last.
	 */
	final void refreshSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService == null || !isPlayingThisPlaylist()) {
				seekBar.setEnabled(false);
				return;
			}
			seekBar.setEnabled(true);
			if (audioService.hasTrack()) {
				seekBar.setMax(audioService.getDuration());
				// trackTitleView is null after playTrack or onStop, so a new track title is set
				// only then.
				if (trackTitleView == null) {
					this.setStatusText(audioService.getNowPlayingText());
				}
				int curTime = audioService.getPosition();
				if (curTime != -1) {
					seekBar.setProgress(curTime);
					this.setCurrentTime(TimeFormatter.format(curTime));
				} else {
					seekBar.setProgress(0);
					this.setCurrentTime("0:00");
				}
				int totalTime = audioService.getDuration();
				if (totalTime != -1) {
					this.setTotalTime(TimeFormatter.format(totalTime));
				} else {
					this.setTotalTime("0:00");
				}
				boolean doRefresh = audioService.isPlaying();
				if (doRefresh) {
					seekBar.postDelayed(seekBarUpdater, 1000);
				}
			} else {
				seekBar.setProgress(0);
			}

			seekBar.setOnSeekBarChangeListener(new SeekBarListener13(this));

			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * Publishes the current playlist to the manager before starting the SAVE action, because the
	 * manager saves its static current playlist into the fixed JSON file.
	 */
	final void savePlaylist() {
		Intent serviceIntent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121121.PlaylistManager.action.SAVE",
				null, this, Audio121121_PlaylistManager.class);
		serviceIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME",
				"Audio121121_playlist.json");
		Audio121121_PlaylistManager.setCurrentPlaylist(playlist);
		startService(serviceIntent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data) ;
	}

	@Override
	public void onBackPressed() {
		// The ad manager is told before the default back handling finishes the activity.
		InterstitialAdManager.onActivityBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			int viewId = v.getId();
			// Play resumes from the playlist's current index, or from 0 when there is no playlist,
			// after handing the playlist to the service.
			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this,
							audioService.getClass());
					int startIndex = 0;
					if (playlist != null) {
						startIndex = playlist.getCurrentIndex();
					}
					serviceIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", startIndex);
					serviceIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
					startService(serviceIntent);
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					Intent bindIntent = new Intent(audioService.getPauseAction(), null,
							this, audioService.getClass());
					this.startService(bindIntent);
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent bindIntent = new Intent(audioService.getStopAction(), null,
							this, audioService.getClass());
					this.startService(bindIntent);
				}
			} else if (viewId == R.id.prev) {
				// Previous and next go to the service only while it is playing this playlist;
				// otherwise they just move the local current index and redraw the rows.
				if (isPlayingThisPlaylist()) {
					Intent bindIntent = new Intent(audioService.getPrevAction(), null,
							this, audioService.getClass());
					this.startService(bindIntent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent bindIntent = new Intent(audioService.getNextAction(), null,
							this, audioService.getClass());
					this.startService(bindIntent);
				} else if (playlist != null) {
					playlist.advance(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				// Shuffle toggles between SEQUENTIAL and SHUFFLE; repeat cycles OFF, ONE_TRACK,
				// ALL_TRACKS and back to OFF, each with a toast.
				PlayOrder s = getPlaylistMode();
				if (s == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				RepeatMode r = getRepeatMode();
				switch (r) {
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
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;

		// The item id is the list row index given by onCreateContextMenu and the group id chooses
		// the action; positionOffset is added to turn the row into a playlist index.
		int position = item.getItemId();
		if (position != -1) {
			// Any matched group counts as handled, even when its action is disabled and does
			// nothing.
			handled = true;
			position += positionOffset;
			switch(item.getGroupId()) {
			default:
				handled = super.onContextItemSelected(item);
				break;
			case 1:
				if(ringtoneEnabled){
					setRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if(notificationEnabled){
					setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if(alarmEnabled){
					setRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if(shareEnabled){
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem contextItem = playlist.getItem(position);
						if (contextItem != null) {
							String shareTitle = getNowPlayingText(contextItem);
							if (shareTitle.length() == 0) {
								shareTitle = getString(R.string.listening_to,
										ActionBarHelper.getAppName(this, actionBarTheme));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, shareTitle);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			// Records the item and shows the progress dialog; onPrepareDialog starts the actual
			// info load from pendingItem.
			case 6:
				if (playlist != null) {
					AudioItem itemDetails = playlist.getItem(position);
					if (itemDetails != null) {
						itemDetails.getStreamType().isLive();
						pendingItem = itemDetails;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
			// Groups 11 and 12 both download a cacheable, non-live item, with autoplay on and off.
			// They call the bound cache service directly, or else send a DOWNLOAD intent to it.
			case 11:
				if (playlist != null) {
					AudioItem contextItem = playlist.getItem(position);
					if (contextItem != null && contextItem.isCacheable()) {
						if (!contextItem.getStreamType().isLive()) {
							if (audioCacheService != null) {
								audioCacheService.startDownload(contextItem.getUri(), false, true);
							} else {
								Intent cacheIntent = new Intent(
										"com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								cacheIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI",
										contextItem.getUri());
								cacheIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", true);
								startService(cacheIntent);
							}
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem contextItem = playlist.getItem(position);
					if (contextItem != null && contextItem.isCacheable()) {
						if (!contextItem.getStreamType().isLive()) {
							if (audioCacheService != null) {
								audioCacheService.startDownload(contextItem.getUri(), false, false);
							} else {
								Intent cacheIntent = new Intent(
										"com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								cacheIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI",
										contextItem.getUri());
								cacheIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", false);
								startService(cacheIntent);
							}
						}
					}
				}
				break;
			// Cancelling needs the bound cache service; with no service the request is dropped.
			case 13:
				if (playlist != null && audioCacheService != null) {
					AudioItem contextItem = playlist.getItem(position);
					if (contextItem != null) {
						audioCacheService.cancelDownload(contextItem.getUri());
					}
				}
				break;
			case 14:
				playTrack(position);
				break;
			case 15:
				playTrack(position);
				break;
			// Pause and stop act only on the track the service is currently playing from this
			// playlist; other rows are ignored.
			case 16:
				if (audioService != null && playlist != null) {
					if (playlist.isSamePlaylist(audioService.getPlaylist())) {
						if (playlist.isCurrentIndex(position)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this,
									audioService.getClass());
							startService(serviceIntent);
						}
					}
				}
				break;
			case 17:
				if (audioService != null && playlist != null) {
					if (playlist.isSamePlaylist(audioService.getPlaylist())) {
						if (playlist.isCurrentIndex(position)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							Intent serviceIntent = new Intent(audioService.getStopAction(), null, this,
									audioService.getClass());
							startService(serviceIntent);
						}
					}
				}
				break;
			// For the playing track this seeks to 0 and sets the cached length to 0; for other
			// tracks it only sets the cached length, which needs the cache service. The rows are
			// redrawn only when something changed.
			case 18:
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
					} else if (audioCacheService != null) {
						audioCacheService.setLength(playlist.getItemUri(position), 0);
						changed = true;
					}
					if (changed) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// Deletes the cached copy, directly through the bound cache service or otherwise with
			// a DELETE intent.
			case 19:
				if (playlist != null) {
					AudioItem contextItem = playlist.getItem(position);
					if (contextItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteItem(contextItem.getUri());
						} else {
							Intent cacheIntent = new Intent(
									"com.CYNEREN.OUMKALTHOUM.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							cacheIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI",
									contextItem.getUri());
							startService(cacheIntent);
						}
					}
				}
				break;
			}
		} else {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the inflated layout's own root id instead of giving it the stub's id.
			controlsStub.setInflatedId(ViewStub.NO_ID);
			View controlsInflatedView = controlsStub.inflate();
			if (controlsInflatedView == null) {
				controlsStub.setVisibility(View.GONE);
			} else {
				TextView trackTitleView = (TextView) controlsInflatedView.findViewById(R.id.track_title);
				if (trackTitleView != null) {
					try {
						trackTitleView.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException iae) {
					}
				}
			}
		}

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) playButton.setOnClickListener(this);
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) pauseButton.setOnClickListener(this);
		final int prevResId = R.id.prev;
		ImageButton prevButton = (ImageButton) findViewById(prevResId);
		if (prevButton != null) prevButton.setOnClickListener(this);
		final int nextResId = R.id.next;
		ImageButton nextButton = (ImageButton) findViewById(nextResId);
		if (nextButton != null) nextButton.setOnClickListener(this);

		final int shuffleIndicatorResId = R.id.indicator_shuffle_box;
		View indicatorShuffle = findViewById(shuffleIndicatorResId);
		if (indicatorShuffle != null) indicatorShuffle.setOnClickListener(this);
		final int repeatIndicatorResId = R.id.indicator_repeat_box;
		View indicatorRepeat = findViewById(repeatIndicatorResId);
		if (indicatorRepeat != null) indicatorRepeat.setOnClickListener(this);

		if (actionBarTheme == -1) {
			actionBarTheme = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// Sets up the action bar without a title flag, with home-as-up decided by HomeUpHelper
			// for the "list" screen, and applies the theme.
			ActionBarHelper.setupActionBar(actionBar, false,
					actionBarHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, actionBarTheme);
		}

		ListView listView = getListView();
		// Registered so long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		int backgroundResId;
		backgroundResId = R.drawable.audio121121_background_image;
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage,
					this.getResources(), backgroundResId);
		}
		View backgroundFrostingView = findViewById(R.id.background_frosting);
		if (backgroundFrostingView != null) {
			// Semi-transparent dark grey (0x7F333333).
			backgroundFrostingView.setBackgroundColor(2134061875);
		}

		boolean doDelayedExpand = false;
		// Restores what onSaveInstanceState wrote under the same keys; a pending info load sets
		// doDelayedExpand.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");
			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			doDelayedExpand |= (pendingItem != null);
			trackTitle = savedInstanceState.getString("TrackInfoTitle");
			trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackArtist = savedInstanceState.getString("TrackInfoArtist");
			trackYear = savedInstanceState.getString("TrackInfoYear");
			trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				this.setStatusText(statusText);
			}
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		pendingAutoPlay = false;
		// If the manager is already loading, a playlist broadcast will follow, so no new request
		// is made.
		if (!Audio121121_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio121121_track_types,
					R.array.Audio121121_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Passes 0 instead of the longer limit as the maximum age when the info dialog was
				// showing or an info load is pending.
				long loadFreshnessLimit = (!this.showingTrackInfo &&
						!doDelayedExpand) ?
								86400000L : 0L;
				loadPlaylist(loadFreshnessLimit);
			} else {
				// A playlist that needs no expansion is built at once from the four resource
				// arrays and shown without the manager.
				playlist = new PlaylistExpander(this)
				.setId("Audio121121/playlist_578173_608504_121121")
				.fromResources(this,
						R.array.Audio121121_track_files,
						R.array.Audio121121_track_titles, R.array.Audio121121_track_descriptions,
						R.array.Audio121121_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlayOrder(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName())
						.build();
				populateList(listView);
			}
		} else {
			// With a load already running, only the flags are worked out, and progress is shown if
			// the manager is expanding.
			if (savedInstanceState == null) {
				/*
				 * Only on first creation; after a configuration change the
				 * restored values are kept.
				 */
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio121121_track_types,
						R.array.Audio121121_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio121121_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// The volume keys then adjust the music stream on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		InterstitialAdManager.showBanner(this, (LinearLayout) this.findViewById(R.id.contentLayout));
		ScreenHelper.apply(this);

		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			// Stored in displayRotation; nothing else in this class reads it.
			displayRotation = display.getRotation();
		}

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// The row position is used as the item id without the offset; onContextItemSelected adds
		// positionOffset to it.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int position = info.position + positionOffset;
		// Rows outside the playlist get no items, leaving only what the superclass added.
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem specItem = playlist.getItem(position);
			if (specItem != null) {
				menu.setHeaderTitle(specItem.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// Ringtone is offered only on devices with telephony, matching the check in
			// setRingtone.
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}

	}

	/**
	 * Dialog ids handled by onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_COMMON = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case DIALOG_COMMON:
			dialog = DialogFactory.createAboutDialog(this);
			break;
		case DIALOG_TRACK_INFO:
			// The track info view is kept in trackInfoView so onPrepareDialog can fill it and
			// onSaveInstanceState can read its scroll position.
			LayoutInflater inflater = LayoutInflater.from(this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new ActivityDialogClickListener(this))
			.setOnCancelListener(new ActivityDialogCancelListener(this))
			.create();
			break;
		case DIALOG_GETTING_TRACK_INFO:
			ProgressDialog progress = new ProgressDialog(this);
			dialog = progress;
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			// Cancelling the progress dialog goes to ActivityCancelLoadListener.
			progress.setOnCancelListener(new ActivityCancelLoadListener(this));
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
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		// The share provider keeps its history in share_history.xml and gets its intent now;
		// setStatusText replaces that intent later.
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider =
						(ShareActionProvider) shareItem.getActionProvider();
				shareActionProvider = shareProvider;
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName(
							"share_history.xml");
					shareProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only for expandable playlists; a progress request made before
		// this point is shown now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		InterstitialAdManager.onActivityDestroyed(this);

		super.onDestroy();

		AudioService service = audioService;
		// Cancelling the info task and clearing the pending item means a late result is not
		// applied to a destroyed screen.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		pendingItem = null;
		audioService = null;

		// Dropping the drawables lets the background image memory be released with the activity.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int trackIndex = position + positionOffset;
		// Negative indexes are skipped before playTrack.
		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent bindIntent = new Intent(audioService.getStopAction(), null,
						this, audioService.getClass());
				this.startService(bindIntent);
			}
			handled = true;
			break;
		case R.id.refresh:
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;
		// The shuffle items leave handled false, so after applying the mode the item still goes to
		// ActionBarHelper and the superclass.
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlayOrder.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			break;
		// The repeat items count as handled only with a playlist; without one the item falls
		// through.
		case R.id.repeat_mode_off:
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
		// Always ends with the no-current-track toast.
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}

		if (!handled) {
			handled = ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
	protected void onPause() {
		InterstitialAdManager.onActivityPaused(this);

		super.onPause();

		// Saving here lets populateList restore the scroll position when the list is filled again.
		saveListPosition();
		retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		if (id == DIALOG_TRACK_INFO) {
			// The dialog is filled only while info is meant to be shown and its view exists.
			if (!showingTrackInfo || trackInfoView == null) {
				return;
			}
			
			TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
			if (titleText != null) {
				// An empty title shows the track-has-no-title text.
				if (trackTitle != null && trackTitle.length() > 0) {
					titleText.setText(trackTitle);
				} else {
					titleText.setText(getString(R.string.track_has_no_title));
				}
			}
			final int artistHeadingResId = R.id.artist_heading;
			View artistHeadingView = trackInfoView.findViewById(artistHeadingResId);
			final int artistLineResId = R.id.artist_line;
			View artistLineView = trackInfoView.findViewById(artistLineResId);
			final int artistTextResId = R.id.artist_text;
			TextView artistText = (TextView) trackInfoView.findViewById(artistTextResId);
			// Each section below has a heading, a divider line and a text view: all three are
			// shown with the value when it is non-empty and hidden with GONE otherwise.
			if (trackArtist != null && trackArtist.length() > 0) {
				if (artistHeadingView != null) {
					artistHeadingView.setVisibility(View.VISIBLE);
				}
				if (artistLineView != null) {
					artistLineView.setVisibility(View.VISIBLE);
				}
				if (artistText != null) {
					artistText.setText(trackArtist);
					artistText.setVisibility(View.VISIBLE);
				}
			} else {
				if (artistHeadingView != null) {
					artistHeadingView.setVisibility(View.GONE);
				}
				if (artistLineView != null) {
					artistLineView.setVisibility(View.GONE);
				}
				if (artistText != null) {
					artistText.setVisibility(View.GONE);
				}
			}
			final int albumHeadingResId = R.id.album_heading;
			View albumHeadingView = trackInfoView.findViewById(albumHeadingResId);
			final int albumLineResId = R.id.album_line;
			View albumLineView = trackInfoView.findViewById(albumLineResId);
			final int albumTextResId = R.id.album_text;
			TextView albumText = (TextView) trackInfoView.findViewById(albumTextResId);
			if (trackAlbum != null && trackAlbum.length() > 0) {
				if (albumHeadingView != null) {
					albumHeadingView.setVisibility(View.VISIBLE);
				}
				if (albumLineView != null) {
					albumLineView.setVisibility(View.VISIBLE);
				}
				if (albumText != null) {
					albumText.setText(trackAlbum);
					albumText.setVisibility(View.VISIBLE);
				}
			} else {
				if (albumHeadingView != null) {
					albumHeadingView.setVisibility(View.GONE);
				}
				if (albumLineView != null) {
					albumLineView.setVisibility(View.GONE);
				}
				if (albumText != null) {
					albumText.setVisibility(View.GONE);
				}
			}
			final int yearHeadingResId = R.id.year_heading;
			View yearHeadingView = trackInfoView.findViewById(yearHeadingResId);
			final int yearLineResId = R.id.year_line;
			View yearLineView = trackInfoView.findViewById(yearLineResId);
			final int yearTextResId = R.id.year_text;
			TextView yearText = (TextView) trackInfoView.findViewById(yearTextResId);
			if (trackYear != null && trackYear.length() > 0) {
				if (yearHeadingView != null) {
					yearHeadingView.setVisibility(View.VISIBLE);
				}
				if (yearLineView != null) {
					yearLineView.setVisibility(View.VISIBLE);
				}
				if (yearText != null) {
					yearText.setText(trackYear);
					yearText.setVisibility(View.VISIBLE);
				}
			} else {
				if (yearHeadingView != null) {
					yearHeadingView.setVisibility(View.GONE);
				}
				if (yearLineView != null) {
					yearLineView.setVisibility(View.GONE);
				}
				if (yearText != null) {
					yearText.setVisibility(View.GONE);
				}
			}
			final int shoutcastHeadingResId = R.id.shoutcast_heading;
			View shoutcastHeadingView = trackInfoView.findViewById(shoutcastHeadingResId);
			final int shoutcastLineResId = R.id.shoutcast_line;
			View shoutcastLineView = trackInfoView.findViewById(shoutcastLineResId);
			final int shoutcastTextResId = R.id.shoutcast_text;
			TextView shoutcastText = (TextView) trackInfoView.findViewById(shoutcastTextResId);
			// The stream metadata section is filled only by fillTrackInfo for streams with
			// metadata; otherwise it is empty and hidden.
			if (trackShoutcast != null && trackShoutcast.length() > 0) {
				if (shoutcastHeadingView != null) {
					shoutcastHeadingView.setVisibility(View.VISIBLE);
				}
				if (shoutcastLineView != null) {
					shoutcastLineView.setVisibility(View.VISIBLE);
				}
				if (shoutcastText != null) {
					shoutcastText.setText(trackShoutcast);
					shoutcastText.setVisibility(View.VISIBLE);
				}
			} else {
				if (shoutcastHeadingView != null) {
					shoutcastHeadingView.setVisibility(View.GONE);
				}
				if (shoutcastLineView != null) {
					shoutcastLineView.setVisibility(View.GONE);
				}
				if (shoutcastText != null) {
					shoutcastText.setVisibility(View.GONE);
				}
			}
			final int descriptionHeadingResId = R.id.description_heading;
			View descriptionHeadingView = trackInfoView.findViewById(descriptionHeadingResId);
			final int descriptionLineResId = R.id.description_line;
			View descriptionLineView = trackInfoView.findViewById(descriptionLineResId);
			final int descriptionTextResId = R.id.description_text;
			TextView descriptionText = (TextView) trackInfoView.findViewById(descriptionTextResId);
			if (trackDescription != null && trackDescription.length() > 0) {
				if (descriptionHeadingView != null) {
					descriptionHeadingView.setVisibility(View.VISIBLE);
				}
				if (descriptionLineView != null) {
					descriptionLineView.setVisibility(View.VISIBLE);
				}
				if (descriptionText != null) {
					descriptionText.setText(trackDescription);
					descriptionText.setVisibility(View.VISIBLE);
					// Restores the saved scroll position once the text is laid out.
					final int scrollviewResId = R.id.scrollview;
					final ScrollView trackInfoScrollView;
					trackInfoScrollView = (ScrollView) trackInfoView.findViewById(scrollviewResId);
					if (trackInfoScrollView != null) {
						trackInfoScrollView.post(new ActivityScrollRunnable(this, trackInfoScrollView));
					}
				}
			} else {
				if (descriptionHeadingView != null) {
					descriptionHeadingView.setVisibility(View.GONE);
				}
				if (descriptionLineView != null) {
					descriptionLineView.setVisibility(View.GONE);
				}
				if (descriptionText != null) {
					descriptionText.setVisibility(View.GONE);
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			if (pendingItem != null) {
				final AudioItem itemDetails = pendingItem;
				// Live streams fetch stream info unless shouldFetchStreamInfo reports the same uri
				// as lastHtml, in which case loading completes at once with empty metadata.
				if (itemDetails.getStreamType().isLive()) {
					boolean doLoad = true;
					if (!shouldFetchStreamInfo(itemDetails.getUri())) {
						doLoad = false;
					}
					if (doLoad) {
						pendingItem = itemDetails;
						PlaybackListenerAlt callback =
								new PlaybackListenerAlt(this, itemDetails);
						StreamInfoTask t = new StreamInfoTask(callback);
						loadTask = t;
						t.execute(itemDetails.getUri());
					} else {
						onTrackInfoLoaded(itemDetails, StreamMetadata.empty());
					}
				} else {
					pendingItem = itemDetails;
					Playlist ebp = playlist;
					LoadTrackInfoCallbackAlt callback =
							new LoadTrackInfoCallbackAlt(this, itemDetails);
					// Assets are opened from the playlist folder when it is set: folder "audio"
					// and uri "a.mp3" open "audio/a.mp3".
					if (itemDetails.isAsset()) {
						AssetInfoTask t = new AssetInfoTask(callback);
						loadTask = t;
						try {
							String file = itemDetails.getUri();
							String playlistFolder = (ebp != null) ? ebp.getFolder() : null;
							if (playlistFolder != null && !"".equals(playlistFolder)) {
								file = playlistFolder + "/" + file;
							}
							AssetFileDescriptor afd = this.getAssets().openFd(file);
							t.execute(afd);
						} catch (IOException ioe) {
							ioe.printStackTrace();
							loadTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new ShowTrackInfoRunnableAlt(this,
										itemDetails));
							}
						}
					} else {
						// Items that are not assets are looked up remotely by uri.
						RemoteInfoTask t = new RemoteInfoTask(callback);
						loadTask = t;
						t.execute(itemDetails.getUri());
					}
				}
			} else if (handler != null) {
				handler.post(new TrackInfoFailureRunnable(this));
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockListActivity#onPrepareOptionsMenu(com.actionbarsherlock.view.Menu)
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Checks the submenu items that match the saved shuffle and repeat modes each time the
		// menu is about to show.
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				int shuffleResId = R.id.shuffle_mode_off;
				PlayOrder playlistMode = getPlaylistMode();
				if (playlistMode == PlayOrder.SEQUENTIAL) {
					shuffleResId = R.id.shuffle_mode_off;
				} else {
					shuffleResId = R.id.shuffle_mode_on;
				}
				MenuItem setNormalItem = subMenu.findItem(shuffleResId);
				if (setNormalItem != null) {
					setNormalItem.setChecked(true);
				}
			}
		}
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int repeatResId = R.id.repeat_mode_off;
				switch (repeatMode) {
				case OFF:
					repeatResId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					repeatResId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					repeatResId = R.id.repeat_mode_all;
					break;
				default:
					repeatResId = R.id.repeat_mode_off;
					break;
				}
				MenuItem setRepeatOffItem = subMenu.findItem(repeatResId);
				if (setRepeatOffItem != null) {
					setRepeatOffItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// After a restart, an expanded playlist is expanded again and a saved one is reloaded;
		// other manager states need no action here.
		if (this.playlistExpandable) {
			InterstitialAdManager.onActivityRestarted();
			PlaylistStatus expandState = Audio121121_PlaylistManager.getStatus(this);
			if (expandState == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (expandState == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		listState = state.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Applied in onResume rather than in onRestoreInstanceState, and cleared so it is applied
		// only once.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		InterstitialAdManager.onActivityResumed(this);
	}

	/* (non-Javadoc)
	 * @see com.actionbarsherlock.app.SherlockListActivity#onRetainNonConfigurationInstance()
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks a configuration change in progress; onPause resets it.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		super.onSaveInstanceState(state);
		// Also kept in the field, so the same state is restored if the activity resumes without
		// being recreated.
		listState = getListView().onSaveInstanceState();
		state.putParcelable("listState", listState);

		if (pendingItem != null) {
			state.putParcelable("GettingTrackInfo", pendingItem);
		}
		state.putString("LastBad7Html", lastHtml);
		state.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read only while the info dialog is showing; otherwise the previous
		// value is not written.
		if (showingTrackInfo && trackInfoView != null) {
			final int scrollviewResId = R.id.scrollview;
			View trackInfoScrollView = trackInfoView.findViewById(scrollviewResId);
			if (trackInfoScrollView != null) {
				trackInfoScrollY = trackInfoScrollView.getScrollY();
				state.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		state.putString("TrackInfoTitle", trackTitle);
		state.putString("TrackInfoAlbum", trackAlbum);
		state.putString("TrackInfoArtist", trackArtist);
		state.putString("TrackInfoYear", trackYear);
		state.putString("TrackInfoShoutcast", trackShoutcast);
		state.putString("TrackInfoDescription", trackDescription);
		state.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		state.putBoolean("NeedRefreshAction", needRefreshAction);
		state.putBoolean("PlaylistIsExpandable", playlistExpandable);
		state.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		InterstitialAdManager.onActivityStarted(this);

		ActionBarHelper.updateTheme(this.getSupportActionBar(), actionBarTheme);

		// The stream type preference is read again on each start.
		streamType = PodcastPreferences.getStreamType(this);

		// Binds with the START action and player type 0, unless a bind is done or pending.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.audio.action.START", null,
					this, AudioService.class);
			int playerType = 0;
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", playerType);
			this.bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered only when absent; onStop unregisters them and
		// sets them to null, so each start registers new ones.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio121121$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				this.registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio121121$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.CYNEREN.OUMKALTHOUM.Audio121121.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121121.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121121.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121121.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121121.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio121121$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		// Brings the seek bar and buttons up to date, since broadcasts were not received while the
		// activity was stopped.
		refreshSeekBar();

	}

	@Override
	protected void onStop() {
		super.onStop();

		// Saves expandable playlists on stop unless the manager is already saving.
		if (playlistExpandable) {
			boolean isBusy = Audio121121_PlaylistManager.isSaving(this);
			if (!isBusy) {
				savePlaylist();
			}
		}

		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}

		// Unbinds even when the bind is only requested, and clears both flags so onStart binds
		// again.
		if (serviceBound || bindRequested) {
			this.unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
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

		// Clears the cached views so refreshSeekBar and setStatusText look them up again; a null
		// title view also makes refreshSeekBar reset the status text.
		seekBar = null;
		trackTitleView = null;

		hideRefreshProgress();
		InterstitialAdManager.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService serviceRef = audioService;
	}
}
