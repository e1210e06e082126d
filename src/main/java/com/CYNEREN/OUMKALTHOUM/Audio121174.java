/*
 * A list activity that shows a bundled audio playlist, binds to AudioService for playback and
 * talks to Audio121174_PlaylistManager and AudioCacheService through intents. onCreate either asks
 * the manager to load a saved copy of the list, when the list is expandable, or builds the list
 * from resource arrays and binds it at once. When the manager loads, its broadcasts reach the
 * playlist receiver, which installs the list and calls bindList. onStart binds the service and
 * registers the three receivers, and onStop undoes both, so broadcasts reach the activity only
 * between those calls. Repeat and play order are stored in a named preferences file, while the
 * scroll position and player state go to the activity's own preferences.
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
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Audio121174 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Id given to every Playlist this activity builds, both from resources in onCreate and in
	 * expandPlaylist.
	 */
	private static final String PLAYLIST_ID = "Audio121174/playlist_578173_608504_121174";
	/**
	 * Prefix of the manager's file name; load, expand and save all pass PLAYLIST_DIR +
	 * "_playlist.json".
	 */
	private static final String PLAYLIST_DIR = "Audio121174";
	/**
	 * Keys in the activity's own preferences for the first visible row and its pixel offset;
	 * saveListPosition writes them and bindListView scrolls back to them.
	 */
	private static final String SAVED_LIST_INDEX = "listIndex";
	private static final String SAVED_LIST_TOP_ITEM = "listTop";
	/**
	 * Stored next to the list position: the playlist's player state by enum name and its current
	 * index.
	 */
	private static final String PREF_PLAYER_STATE = "playerState";
	private static final String PREF_PLAYER_TRACK = "currentTrack";
	/**
	 * Repeat and play order live in the PREFS_NAME file as enum names, read back by getRepeatMode
	 * and getPlaylistMode through valueOf.
	 */
	private static final String PREF_REPEAT_MODE = "REPEAT_MODE";
	private static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String PREFS_NAME = "com.CYNEREN.OUMKALTHOUM.AudioActivity";

	/**
	 * Dialog ids for showDialog; DIALOG_GETTING_TRACK_INFO is the progress dialog whose
	 * preparation starts the info fetch, and DIALOG_TRACK_INFO shows the result.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * Context menu group ids. Each menu item's id is the list row, so the group alone decides the
	 * action in onContextItemSelected.
	 */
	private static final int GROUP_TRACK_CONTEXT_RINGTONE = 1;
	private static final int GROUP_TRACK_CONTEXT_NOTIFICATION = 2;
	private static final int GROUP_TRACK_CONTEXT_ALARM = 3;
	private static final int GROUP_TRACK_SHARE = 4;
	private static final int GROUP_TRACK_INFO = 6;
	private static final int GROUP_TRACK_DOWNLOAD_AUTOPLAY = 11;
	private static final int GROUP_TRACK_DOWNLOAD = 12;
	private static final int GROUP_TRACK_DOWNLOAD_ABORT = 13;
	private static final int GROUP_TRACK_PLAY = 14;
	private static final int GROUP_TRACK_VIEW = 15;
	private static final int GROUP_TRACK_PAUSE = 16;
	private static final int GROUP_TRACK_STOP = 17;
	private static final int GROUP_TRACK_RESET = 18;
	private static final int GROUP_TRACK_CACHE = 19;

	private static HomeUpHelper themeHelper = new HomeUpHelper();
	private static boolean foregroundFlag = true;

	/**
	 * Restored from and saved in the instance state; isDifferentHtml compares a live item's URI
	 * with it to decide whether stream metadata must be fetched.
	 */
	volatile String lastHtml;
	/**
	 * -1 until onCreate asks ActionBarHelper for the theme; also used to look up the app name for
	 * share text.
	 */
	int themeIndex = -1;
	/**
	 * Item whose track info is being fetched. It is set before the progress dialog shows, cleared
	 * when the result is posted, and saved across recreation; a restored value makes onCreate
	 * reload an expandable list with a zero maximum age.
	 */
	AudioItem pendingItem;
	/**
	 * Running info task, cancelled in onDestroy.
	 */
	TrackInfoTask3 loadTask;

	private static final String SHARE_FILE = "share_history.xml";
	Playlist playlist;
	/**
	 * List view state carried from onRestoreInstanceState to onResume, where it is applied once
	 * and dropped.
	 */
	private Parcelable listState;
	/**
	 * True when the bundled list goes through the playlist manager; it decides whether onCreate
	 * loads through the manager, whether onStop saves and whether onRestart reloads.
	 */
	private boolean playlistExpandable;
	/**
	 * Keeps the refresh item in the options menu; onCreateOptionsMenu removes it when false.
	 */
	private boolean needRefreshAction;
	/**
	 * Set when showProgress runs before the menu exists, so onCreateOptionsMenu can start the
	 * spinner later.
	 */
	private boolean progressPending;
	/**
	 * Looked up lazily. trackTitleView is set to null after playTrack and in onStop, which makes
	 * updateSeekBar reload the title from the service.
	 */
	private TextView trackTitleView;
	TextView timeCurrent;
	private TextView timeTotal;
	PlaylistLoader pendingLoader;
	private CacheStateUpdateTask3 expandTask;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageView backgroundImage;
	private MenuItem refreshItem;

	/**
	 * Refreshed from preferences on each onStart.
	 */
	private StreamType streamType = StreamType.STREAM;
	/**
	 * Added to list positions to get playlist indices; nothing in this class changes it from 0, so
	 * both match.
	 */
	private int listOffset;
	/**
	 * True while the track info dialog is up; it decides whether onPrepareDialog fills the dialog
	 * and whether its scroll is saved.
	 */
	boolean showingTrackInfo;
	/**
	 * One Toast reused by showToast, so each message replaces the text of the same toast.
	 */
	private Toast toast = null;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Scroll offset of the info dialog, captured in onSaveInstanceState while the dialog shows.
	 */
	int trackInfoScrollY;

	private View trackInfoView;
	/**
	 * onDestroy clears it, and the playback paths check it for null before use.
	 */
	AudioService audioService;
	AudioCacheService cacheService;
	boolean ready;
	private boolean retainingConfig;
	/**
	 * onStop resets it to false together with bindRequested.
	 */
	boolean serviceConnected = false;
	/**
	 * Keeps onStart from issuing a second bind while one is still pending. onStop unbinds when
	 * this or serviceConnected is set.
	 */
	private boolean bindRequested = false;
	boolean needsSync; // Start playback when the list is bound, if true
	/**
	 * Allow flags for the context menu entries and their handlers; none is changed in this class.
	 */
	private boolean ringtoneAllowed = true;
	private boolean notificationAllowed = true;
	private boolean alarmAllowed = true;
	private boolean shareAllowed = true;
	private boolean shareMenuEnabled = true;
	// Share provider of the options menu, kept so its intent can follow track changes
	private ShareActionProvider shareActionProvider;
	boolean blinkVisible = false;

	/**
	 * Created with the activity, so posted runnables run on the thread that created it, where the
	 * views live.
	 */
	private final Handler uiHandler = new Handler();

	private int rotation = -1;

	/**
	 * Connections handed to bindService; serviceConnection is also the one unbound in onStop.
	 */
	private ServiceConnection serviceConnection = new PlaybackServiceConnection11(
			this);
	private ServiceConnection cacheConnection = new CacheServiceConnectionForPlaylist(this);
	/**
	 * Registered in onStart and set back to null after unregistering in onStop.
	 */
	private Audio121174$AudioServiceReceiver serviceReceiver;
	private Audio121174$SetRingtoneReceiver ringtoneReceiver;
	private Audio121174$PlaylistManagerReceiver playlistReceiver;

	String statusText;
	SeekBar seekBar;

	/**
	 * Blinks the current time while paused; startProgress and stopProgress drive it.
	 */
	ProgressTimer progressHelper = new ProgressTimer(new BlinkRunnableForPlaylist(
			this));

	/**
	 * Posted on the seek bar one second ahead by updateSeekBar while the service plays.
	 */
	Runnable progressUpdater = new ProgressUpdateRunnableForPlaylist(this);

	/**
	 * Used by the service receiver to show broadcast positions in the same format as
	 * updateSeekBar.
	 */
	static String formatTime(int time) {
		return TimeFormatter.format(time);
	}

	/**
	 * Builds the "listening to" text for an item. Example: title "T", artist "A", year "Y" gives
	 * "T (A, Y)". With no title the URL is used instead. A null item, or one with no title and no
	 * URL, yields "".
	 */
	private String formatItemTitle(AudioItem item) {
		String label = "";
		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean useArtist = artist != null && artist.length() > 0;
				boolean useAlbum = album != null && album.length() > 0;
				boolean useYear = year != null && year.length() > 0;
				// The parenthesis lists the parts that are present, separated by commas; title "T"
				// with only album "B" gives "T (B)", and with artist "A", album "B" and year "Y"
				// gives "T (A, B, Y)".
				if (useArtist || useAlbum || useYear) {
					label = title + " (";
					if (useArtist) {
						label += artist;
						if (useAlbum) {
							label += ", " + album;
						}
						if (useYear) {
							label += ", " + year;
						}
					} else if (useAlbum) {
						label += album;
						if (useYear) {
							label += ", " + year;
						}
					} else if (useYear) {
						label += year;
					}
					label += ")";
				} else {
					label = title;
				}
				// When the item shows its URI, the URI follows the label after one space.
				if (item.showsUri()) {
					if (label.length() > 0) {
						label += " ";
					}
					label += item.getUri();
				}
			} else {
				String url = item.getUri();
				if (url != null && url.length() > 0) {
					label = item.getUri();
				}
			}
		}
		// Any non-empty label is wrapped in the listening_to string resource; the javadoc examples
		// describe the label before this step.
		label = (label.length() > 0) ? getString(R.string.listening_to, label) : "";
		return label;
	}

	/**
	 * Throws IllegalArgumentException for any type other than the three RingtoneManager constants;
	 * every caller in this class passes one of them.
	 */
	private String typeLabel(int type) {
		String label;
		switch (type) {
		case RingtoneManager.TYPE_ALARM:
			label = getString(R.string.alarm_sound);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			label = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_RINGTONE:
			label = getString(R.string.ringtone);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return label;
	}

	private void setRingtoneForItem(int index, int type) {
		// Checks run in order: mounted external storage, a playlist, a valid index, a non-live
		// stream, and for ringtones a phone; the first failure shows a toast and nothing is
		// started.
		String state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							typeLabel(type)), Toast.LENGTH_LONG).show();
		} else if (playlist != null) {
			AudioItem item = playlist.isValidIndex(index) ? playlist.getItem(index)
					: null;
			if (item != null) {
				if (item.getStreamType().isLive()) {

					Toast.makeText(
							this,
							getString(R.string.unable_to_set_live_stream,
									typeLabel(type)), Toast.LENGTH_LONG).show();
				} else if (!hasPhone() && type == RingtoneManager.TYPE_RINGTONE) {
					Toast.makeText(this,
							R.string.unable_to_set_ringtone_on_wifi,
							Toast.LENGTH_LONG).show();
				} else {
					// SetRingtoneService gets the item, the playlist folder and the type; its
					// answers come back as broadcasts that SetRingtoneReceiver takes without
					// acting.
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
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved list file; maxAgeMillis is 0 when onCreate
	 * restores a dialog or a pending fetch, and one day otherwise. The playlist receiver handles
	 * the manager's LOADED and NOT_LOADED broadcasts.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent(
				"com.CYNEREN.OUMKALTHOUM.Audio121174.PlaylistManager.action.LOAD",
				null, this, Audio121174_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME",
				PLAYLIST_DIR + "_playlist.json");
		intent.putExtra(
				"com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAgeMillis);
		startService(intent);
	}

	/**
	 * Shows playlist in the list view, creating the adapter on the first call and swapping its
	 * list afterwards, then scrolls to the saved row. A null listView does nothing at all.
	 */
	private void bindListView(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio121174));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences state = getPreferences(MODE_PRIVATE);
			if (state != null) {
				int index = state.getInt(SAVED_LIST_INDEX, 0);
				int top = state.getInt(SAVED_LIST_TOP_ITEM, 0);
				// The defaults put the list at the first row; the saved top is the first child's
				// pixel offset, which is negative when that row is partly scrolled off.
				getListView().setSelectionFromTop(index, top);
			}
			// needsSync asks for playback once the list is bound: track 0 starts when the service
			// is preparing, or paused on another list. The flag is cleared only when the list and
			// the service both exist, so a later bind tries again.
			if (needsSync && playlist != null && audioService != null) {
				boolean playlistMatch = playlist.isSamePlaylist(audioService
						.getPlaylist());
				if (audioService.isPreparing()
						|| (audioService.isPaused() && !playlistMatch)) {
					playTrack(0);
				}
				needsSync = false;
			}
		}
	}

	/**
	 * Static entry point for the playlist receiver.
	 */
	static void bindList(Audio121174 activity, ListView listView) {
		activity.bindListView(listView);
	}

	// Fills the track info fields, adding the stream's metadata if there is any
	static void setStreamTrackInfo(Audio121174 activity, AudioItem item,
			StreamMetadata metadata) {
		// Metadata is compared by reference with StreamMetadata.empty(), so only that instance
		// counts as empty. A song title "S" on item "Radio" gives "Radio", two line separators,
		// then "S".
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String newline = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				activity.trackInfoTitle = item.getTitle() + newline + newline
						+ metadata.getSongTitle();
			} else {
				activity.trackInfoTitle = item.getTitle();
			}
			// The status line reads online for any non-zero status, followed by listener counts
			// and bitrate, each on its own line.
			activity.trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? activity
							.getString(R.string.metadata_status_online)
							: activity
									.getString(R.string.metadata_status_offline))
					.append(newline)
					.append(activity.getString(
							R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners())))
					.append(newline)
					.append(activity.getString(
							R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners())))
					.append(newline)
					.append(activity.getString(
							R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners())))
					.append(newline)
					.append(activity.getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate())))
					.toString();
		} else {
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}
		// Artist, album and year are cleared for streams, so onPrepareDialog hides those sections.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getDescription();
	}

	/**
	 * Returns true if html is different from lastHtml
	 */
	private boolean isDifferentHtml(String html) {
		// A null html gives false, so an item without a URI never starts a metadata fetch; any
		// other value that differs from lastHtml, including when lastHtml is null, gives true.
		if (html != null) {
			if (!html.equals(lastHtml)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Static access to isDifferentHtml for callback classes.
	 */
	static boolean isNewHtml(Audio121174 activity, String html) {
		return activity.isDifferentHtml(html);
	}

	/**
	 * True only when the cache service is bound, the URL is non-empty and a file exists at the
	 * cache path for it.
	 */
	static boolean isCached(Audio121174 activity, String url) {
		return activity.cacheService != null && url != null
				&& url.length() > 0
				&& new File(activity.cacheService.getPath(url)).exists();
	}

	private void postTrackInfo(AudioItem item, StreamMetadata metadata) {
		// The task and pending item are cleared before posting, so the fetch counts as finished by
		// the time PlayTrackStartRunnable runs on the handler's thread.
		loadTask = null;
		pendingItem = null;
		if (uiHandler != null) {
			uiHandler.post(new PlayTrackStartRunnable(this, item, metadata));
		}
	}

	static void deliverTrackInfo(Audio121174 activity, AudioItem item,
			StreamMetadata metadata) {
		activity.postTrackInfo(item, metadata);
	}

	/**
	 * Any order other than SHUFFLE shows the shuffle-off image; a missing indicator view is
	 * skipped.
	 */
	private void updateShuffleIndicator(PlayOrder order) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			switch (order) {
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
	 * Each repeat mode has its own image, with OFF's image as the fallback.
	 */
	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (mode) {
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
	 * Both indicators follow the values stored in preferences, read through getPlaylistMode and
	 * getRepeatMode.
	 */
	static void updateIndicators(Audio121174 activity) {
		activity.updateShuffleIndicator(activity.getPlaylistMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
	}

	// Shows the pause button while this playlist is playing, else the play button
	private void updatePlayPauseButtons(boolean playing) {
		// Exactly one of the two buttons stays visible. A service playing another playlist still
		// leaves play showing, because isPlayingPlaylist is false.
		boolean showPause = playing && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	static void updatePlayPause(Audio121174 activity, boolean playing) {
		activity.updatePlayPauseButtons(playing);
	}

	/**
	 * Starts the track at index through the service. The list adapter must already be set, as
	 * bindListView does, or the item lookup fails. Nothing starts when the adapter gives no item
	 * or the service is unbound.
	 */
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			// The service gets this list before the play intent, which carries only the index.
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this,
					audioService.getClass());
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", index);
			startService(intent);
			// Clearing the title view makes the next updateSeekBar reload the title from the
			// service.
			trackTitleView = null;
			// If the service isn't connected yet, the same intent is used to bind it; otherwise
			// the seek bar is refreshed right away.
			if (!serviceConnected) {
				bindRequested = true;
				bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	static void playFirstTrack(Audio121174 activity) {
		activity.playTrack(0);
	}

	// Hands the loaded playlist to the service, keeping its current track and state
	static void syncServicePlaylist(Audio121174 activity, Playlist current) {
		// Acts only when the service is bound and a list was given. A service list that
		// isSamePlaylist rejects makes it return without handing anything over; a service with no
		// list gets current directly.
		if (activity.audioService != null && current != null) {
			Playlist svcPlaylist = activity.audioService.getPlaylist();
			if (svcPlaylist != null) {
				// When the service's list object differs from the activity's, the current track is
				// found again. Example: if index 4 of the service list holds the service's current
				// item, index 4 is kept; if not, the item is searched in current by itself and
				// then by URI.
				if (!svcPlaylist.equals(activity.playlist)) {
					if (!svcPlaylist.isSamePlaylist(current)) {
						return;
					}
					// Try to make sure the current index matches
					int index = svcPlaylist.getCurrentIndex();
					if (index == -1
							|| !AudioItem.isSameItem(svcPlaylist.getItem(index),
									activity.audioService.getCurrentItem())) {
						AudioItem item = activity.audioService.getCurrentItem();
						if (item != null) {
							// Try to find the currently-playing track in the new playlist
							index = current.indexOf(item);
							if (index == -1) {
								index = current.indexOfUri(item.getUri());
							}
						} else {
							index = -1;
						}
					}
					// A -1 or out-of-range result leaves current's own index unchanged.
					if (current.isValidIndex(index)) {
						current.setCurrentIndex(index);
					}
				}
				// The player state is copied whenever the service had a list, even when the index
				// search was skipped.
				current.setPlayerState(activity.audioService.getState());
			}
			activity.audioService.setPlaylist(current);
			activity.audioService.refresh();
		}
	}

	private void setPlaylistMode(PlayOrder mode, String text) {
		// The local list is shuffled first. The service's list gets its own shuffle only when
		// hasSameOrder says its order differs from the local list's. The mode is then stored and
		// an optional toast shown.
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist audioServicePlaylist = null;
		if (audioService != null) {
			audioServicePlaylist = audioService.getPlaylist();
		}
		if (audioServicePlaylist != null) {
			audioServicePlaylist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE
					&& (playlist == null || !audioServicePlaylist
							.hasSameOrder(playlist))) {
				audioServicePlaylist.shuffle();
			}
		}
		updateShuffleIndicator(mode);
		SharedPreferences state = getSharedPreferences(PREFS_NAME,
				MODE_PRIVATE);
		if (state != null) {
			SharedPreferences.Editor editor = state.edit();
			if (editor != null) {
				editor.putString(PREF_PLAYLIST_MODE, mode.name());
				editor.commit();
			}
		}
		if (text != null && text.length() > 0) {
			showToast(text);
		}
	}

	private void showToast(String message) {
		// Empty or null messages show nothing; the toast is created once with empty text and
		// reused.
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

	private void setRepeatMode(RepeatMode mode, String text) {
		// Applies the mode to the service and the local list, updates the indicator, stores the
		// name in preferences and shows text if there is any.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		SharedPreferences state = getSharedPreferences(PREFS_NAME,
				MODE_PRIVATE);
		if (state != null) {
			SharedPreferences.Editor editor = state.edit();
			if (editor != null) {
				editor.putString(PREF_REPEAT_MODE, mode.name());
				editor.commit();
			}
		}
		if (text != null && text.length() > 0) {
			showToast(text);
		}
	}

	static boolean checkPlaying() {
		return true;
	}

	static boolean checkPosition() {
		return false;
	}

	static boolean checkNowPlaying() {
		return true;
	}

	static boolean checkCache() {
		return false;
	}

	/**
	 * These static helpers let callback classes reset one field; each returns the value it stored.
	 */
	static int resetScrollY(Audio121174 activity) {
		activity.trackInfoScrollY = 0;
		return 0;
	}

	static AudioItem clearPendingItem(Audio121174 activity) {
		activity.pendingItem = null;
		return null;
	}

	static TrackInfoTask3 clearLoadTask(Audio121174 activity) {
		activity.loadTask = null;
		return null;
	}

	static boolean clearNeedsSync(Audio121174 activity) {
		activity.needsSync = false;
		return false;
	}

	static PlaylistLoader clearPendingLoader(Audio121174 activity) {
		activity.pendingLoader = null;
		return null;
	}

	/**
	 * Lazy lookup like setTimeCurrent; a layout without the view leaves it null and the call does
	 * nothing.
	 */
	private void setTimeTotal(String time) {
		if (timeTotal == null) {
			timeTotal = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotal != null) {
			timeTotal.setText(time);
		}
	}

	final void setTimeCurrent(String time) {
		if (timeCurrent == null) {
			timeCurrent = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrent != null) {
			timeCurrent.setText(time);
		}
	}

	final void expandPlaylist() {
		// Asks the playlist manager to expand and save the bundled playlist
		Intent intent = new Intent(
				"com.CYNEREN.OUMKALTHOUM.Audio121174.PlaylistManager.action.EXPAND",
				null, getApplicationContext(),
				Audio121174_PlaylistManager.class);
		// The builder makes a list with only id, source, modes and owner. It is stored as the
		// manager's last playlist before the service starts, and the intent carries the resource
		// array ids of files, titles, descriptions and types; PLAYLIST_EXPANDED later reads the
		// stored list back.
		PlaylistExpander builder = new PlaylistExpander(this);
		Playlist list = builder.setId(PLAYLIST_ID)
				.setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName()).build();
		if (list != null) {
			Audio121174_PlaylistManager.setLastPlaylist(list);
			intent.putExtra(
					"com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio121174_track_files);
			intent.putExtra(
					"com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio121174_track_titles);
			intent.putExtra(
					"com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio121174_track_descriptions);
			intent.putExtra(
					"com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio121174_track_types);
			intent.putExtra(
					"com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME",
					PLAYLIST_DIR + "_playlist.json");
			intent.putExtra(
					"com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true); // Save the playlist
			startService(intent);
			// The spinner runs until the playlist receiver hides it on EXPANDED or
			// ERROR_EXPANDING.
			showProgress();
		} else {
			// When build gives null, the current list, possibly null, is bound as it is.
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			bindListView(getListView());
		}
	}

	// Unlikely to change, so only look it up if necessary
	final void setTrackTitle(String s) {
		// statusText keeps the text for instance state and for the receivers' no-track
		// comparisons; the share intent is rebuilt so sharing follows the shown title.
		statusText = s;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(s);
		}
		if (shareActionProvider != null) {
			shareActionProvider.setShareIntent(buildShareIntent());
		}

	}

	final RepeatMode getRepeatMode() {
		// The stored name defaults to OFF; the playlist and service fallbacks run only if
		// getSharedPreferences returns null. A stored name that isn't a RepeatMode constant makes
		// valueOf throw.
		RepeatMode mode = null;
		SharedPreferences state = getSharedPreferences(PREFS_NAME,
				MODE_PRIVATE);
		if (state != null) {
			mode = RepeatMode.valueOf(state.getString(PREF_REPEAT_MODE,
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
		return mode;
	}

	final PlayOrder getPlaylistMode() {
		// Same as getRepeatMode, with SEQUENTIAL as the default.
		PlayOrder order = null;
		SharedPreferences state = getSharedPreferences(PREFS_NAME,
				MODE_PRIVATE);
		if (state != null) {
			order = PlayOrder.valueOf(state.getString(PREF_PLAYLIST_MODE,
					PlayOrder.SEQUENTIAL.name()));
		}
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

	/**
	 * Saves the first visible row and how far its view is scrolled off, such as row 12 with top
	 * -30, plus the playlist's player state and current index, in one commit.
	 */
	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();
		int top = 0;
		View v = getListView().getChildAt(0);
		if (v != null) {
			top = v.getTop();
		}
		SharedPreferences state = getPreferences(MODE_PRIVATE);
		if (state != null) {
			SharedPreferences.Editor editor = state.edit();
			if (editor != null) {
				editor.putInt(SAVED_LIST_INDEX, index);
				editor.putInt(SAVED_LIST_TOP_ITEM, top);
				// Also save the player state
				if (playlist != null) {
					editor.putString(PREF_PLAYER_STATE, playlist.getPlayerState()
							.name());
					editor.putInt(PREF_PLAYER_TRACK, playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True only when the service is bound, a list exists and the service holds the same playlist;
	 * the receivers and controls use it as the gate for service commands.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Does nothing until timeCurrent has been looked up, so blinking starts only once the time
	 * view has been shown.
	 */
	static void startProgress(Audio121174 activity) {
		if (activity.progressHelper != null && activity.timeCurrent != null) {
			activity.progressHelper.start();
			activity.timeCurrent.setVisibility(View.VISIBLE);
		}
	}

	private boolean hasPhone() {
		// A missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE rules one out.
		TelephonyManager phone = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return phone == null || phone.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	private Intent buildShareIntent() {
		// Prefers the service's now-playing text, unless it is the no-track string, then adds the
		// current item's URI when the item shows it; without a service track it formats the list's
		// current item. Example: text "Song" and a shown URI "u" give listening_to("Song") + " u".
		// An empty result falls back to the app name.
		String message = "";
		if (audioService != null && audioService.hasTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0
					&& !trackTitle.equals(getString(R.string.no_track))) {
				message = getString(R.string.listening_to, trackTitle);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.showsUri()) {
				if (message.length() > 0) {
					message += " ";
				}
				message += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			message = formatItemTitle(playlist.getCurrentItem());
		}
		if (message.length() == 0) {
			message = getString(R.string.listening_to,
					ActionBarHelper.getAppName(this, themeIndex));
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
		return intent;
	}

	private void showProgress() {
		// Until the options menu has created refreshItem, the spinner is only marked pending.
		if (refreshItem != null) {
			refreshItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	/**
	 * Looks the seek bar up if needed, then zeroes it and the current time.
	 */
	static void resetSeekBar(Audio121174 activity) {
		if (activity.seekBar == null) {
			activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		}
		if (activity.seekBar != null) {
			activity.seekBar.setProgress(0);
		}
		activity.setTimeCurrent("0:00");
	}

	final void hideProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressPending = false;
	}

	/**
	 * Looks the seek bar up on each call and disables it unless the service plays this list. With
	 * a track, the maximum is the duration, a position or duration of -1 shows 0:00, and a playing
	 * service schedules progressUpdater one second later. The seek listener and the play/pause
	 * buttons are then refreshed.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService == null || !isPlayingPlaylist()) {
				seekBar.setEnabled(false);
				return;
			}
			seekBar.setEnabled(true);
			if (audioService.hasTrack()) {
				seekBar.setMax(audioService.getDuration());
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int pos = audioService.getPosition();
				if (pos != -1) {
					seekBar.setProgress(pos);
					setTimeCurrent(TimeFormatter.format(pos));
				} else {
					seekBar.setProgress(0);
					setTimeCurrent("0:00");
				}
				int dur = audioService.getDuration();
				if (dur != -1) {
					setTimeTotal(TimeFormatter.format(dur));
				} else {
					setTimeTotal("0:00");
				}
				if (audioService.isPlaying()) {
					seekBar.postDelayed(progressUpdater, 1000);
				}
			} else {
				seekBar.setProgress(0);
			}
			seekBar.setOnSeekBarChangeListener(new SeekProgressListener2(this));
			updatePlayPauseButtons(audioService.isPlaying());
		}
	}

	/**
	 * The list to save is stored as the manager's last playlist before the save is requested.
	 */
	final void savePlaylistState() {
		// Start service to save playlist state
		Intent intent = new Intent(
				"com.CYNEREN.OUMKALTHOUM.Audio121174.PlaylistManager.action.SAVE",
				null, this, Audio121174_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME",
				PLAYLIST_DIR + "_playlist.json");
		Audio121174_PlaylistManager.setLastPlaylist(playlist);
		startService(intent);
	}

	static void stopProgress(Audio121174 activity) {
		// Stops the blink and leaves the time visible, whatever state the blink left it in.
		if (activity.progressHelper != null && activity.timeCurrent != null) {
			activity.progressHelper.stop();
			activity.timeCurrent.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The ad manager sees the back press before the superclass handles it.
		InterstitialAdManager.onActivityBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null,
							this, audioService.getClass());
					int index = playlist != null ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX",
							index);
					intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(),
							null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null,
							this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPrevAction(),
							null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter listAdapter = ((BaseAdapter) getListAdapter());
					if (listAdapter != null)
						listAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null,
							this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.advance(AdvanceReason.MANUAL);
					BaseAdapter listAdapter = ((BaseAdapter) getListAdapter());
					if (listAdapter != null)
						listAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Shuffle toggles between the two orders; repeat cycles OFF, ONE_TRACK, ALL_TRACKS
				// and back to OFF, each with a toast.
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode mode = getRepeatMode();
				switch (mode) {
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
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// Track selected
		boolean result;
		// The item id is the list row that onCreateContextMenu stored; -1 goes straight to the
		// superclass.
		int position = item.getItemId();
		if (position != -1) {
			// Item ids are list positions; convert to a playlist index
			position += listOffset;
			switch (item.getGroupId()) {
			case GROUP_TRACK_INFO:
				if (playlist != null) {
					// getItem gets no range check here; onCreateContextMenu adds items only for
					// valid indices. The pending item and the dialog start the fetch in
					// onPrepareDialog.
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioItem.getStreamType().isLive();
						pendingItem = audioItem;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;
			case GROUP_TRACK_SHARE:
				// The share text falls back to the app name when the item has no title and no URI.
				if (shareAllowed) {
					String message = "";
					Intent share = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							message = formatItemTitle(audioItem);
							if (message.length() == 0) {
								message = getString(R.string.listening_to,
										ActionBarHelper.getAppName(this,
												themeIndex));
							}
							share = new Intent(Intent.ACTION_SEND);
							share.setType("text/plain");
							share.putExtra(android.content.Intent.EXTRA_TEXT,
									message);
						} else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					if (share != null) {
						startActivity(share);
					}
				}
				break;
			case GROUP_TRACK_CONTEXT_RINGTONE:
				if (ringtoneAllowed) {
					setRingtoneForItem(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case GROUP_TRACK_CONTEXT_NOTIFICATION:
				if (notificationAllowed) {
					setRingtoneForItem(position,
							RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case GROUP_TRACK_CONTEXT_ALARM:
				if (alarmAllowed) {
					setRingtoneForItem(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			case GROUP_TRACK_PLAY:
				playTrack(position);
				break;
			// VIEW plays the row the same way as PLAY.
			case GROUP_TRACK_VIEW:
				playTrack(position);
				break;
			case GROUP_TRACK_PAUSE:
				// Pause, stop and reset act only when the service plays this list and the chosen
				// row is its current track.
				if (audioService != null) {
					if (playlist != null) {
						boolean isPlaying = playlist.isSamePlaylist(audioService
								.getPlaylist())
								&& playlist.isCurrentIndex(position);
						if (isPlaying) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							Intent intent = new Intent(audioService.getPauseAction(),
									null, this, audioService.getClass());
							startService(intent);
						}
					}
				}
				break;
			case GROUP_TRACK_STOP:
				if (audioService != null) {
					if (playlist != null) {
						boolean isPlaying = playlist.isSamePlaylist(audioService
								.getPlaylist())
								&& playlist.isCurrentIndex(position);
						if (isPlaying) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							Intent intent = new Intent(audioService.getStopAction(),
									null, this, audioService.getClass());
							startService(intent);
						}
					}
				}
				break;
			case GROUP_TRACK_RESET:
				if (audioService != null) {
					if (playlist != null) {
						boolean refreshList = false;
						boolean isPlaying = playlist.isSamePlaylist(audioService
								.getPlaylist())
								&& playlist.isCurrentIndex(position);
						if (isPlaying) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							refreshList = true;
						}
						// Reset also zeroes the cached length whenever the cache service is bound,
						// even for a row that isn't playing.
						if (cacheService != null) {
							cacheService.setLength(playlist.getItemUri(position), 0);
							refreshList = true;
						}
						if (refreshList) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
				}
				break;
			case GROUP_TRACK_CACHE:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						// With the cache service bound it is called directly; otherwise the same
						// request goes out as an intent, which also starts the service.
						if (cacheService != null) {
							cacheService.deleteItem(audioItem.getUri());
						} else {
							Intent cacheServiceIntent = new Intent(
									"com.CYNEREN.OUMKALTHOUM.AudioCache.action.DELETE",
									null, getApplicationContext(),
									AudioCacheService.class);
							cacheServiceIntent.putExtra(
									"com.CYNEREN.OUMKALTHOUM.extra.FROM_URI",
									audioItem.getUri());
							startService(cacheServiceIntent);
						}
					}
				}
				break;
			case GROUP_TRACK_DOWNLOAD_AUTOPLAY:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						// Only cacheable, non-live items download; the autoplay variant differs
						// only in the true flag or AUTOPLAY extra.
						if (audioItem.isCacheable()
								&& !audioItem.getStreamType().isLive()) {
							if (cacheService != null) {
								cacheService.startDownload(audioItem.getUri(),
										false, true);
							} else {
								Intent cacheServiceIntent = new Intent(
										"com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										AudioCacheService.class);
								cacheServiceIntent.putExtra(
										"com.CYNEREN.OUMKALTHOUM.extra.FROM_URI",
										audioItem.getUri());
								cacheServiceIntent.putExtra(
										"com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", true);
								startService(cacheServiceIntent);
							}
						}
					}
				}
				break;
			case GROUP_TRACK_DOWNLOAD:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						if (audioItem.isCacheable()
								&& !audioItem.getStreamType().isLive()) {
							if (cacheService != null) {
								cacheService.startDownload(audioItem.getUri(),
										false, false);
							} else {
								Intent cacheServiceIntent = new Intent(
										"com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD",
										null, getApplicationContext(),
										AudioCacheService.class);
								cacheServiceIntent.putExtra(
										"com.CYNEREN.OUMKALTHOUM.extra.FROM_URI",
										audioItem.getUri());
								cacheServiceIntent.putExtra(
										"com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", false);
								startService(cacheServiceIntent);
							}
						}
					}
				}
				break;
			case GROUP_TRACK_DOWNLOAD_ABORT:
				// Aborting needs a bound cache service; without one the choice does nothing.
				if (playlist != null && cacheService != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						cacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			default:
				// Unknown groups return the superclass result directly.
				return super.onContextItemSelected(item);
			}
			result = true;
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	/**
	 * Called when the activity is first created.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// The music controls are inflated into the stub and the title gets its color; a stub that
		// inflates nothing is hidden.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);
			View mc = stub.inflate();
			if (mc == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView statusTitle = (TextView) mc
						.findViewById(R.id.track_title);
				if (statusTitle != null) {
					try {
						statusTitle.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Ignore. Just won't be colored
					}
				}
			}
		}

		// Play, pause, prev, next and both indicator boxes route their clicks to onClick.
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
		ImageButton button = (ImageButton) findViewById(R.id.prev);
		if (button != null) {
			button.setOnClickListener(this);
		}
		button = (ImageButton) findViewById(R.id.next);
		if (button != null) {
			button.setOnClickListener(this);
		}
		View indicator = findViewById(R.id.indicator_shuffle_box);
		if (indicator != null) {
			indicator.setOnClickListener(this);
		}
		indicator = findViewById(R.id.indicator_repeat_box);
		if (indicator != null) {
			indicator.setOnClickListener(this);
		}

		// The theme is looked up once per instance, then the action bar is set up with home-as-up
		// and that theme.
		if (themeIndex == -1) {
			themeIndex = ActionBarHelper.getThemeId(this);
		}
		ActionBar bar = getSupportActionBar();
		if (bar != null) {
			ActionBarHelper.setupActionBar(bar, false,
					themeHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, bar, themeIndex);
		}
		ListView listView = getListView();
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(),
					R.drawable.audio121174_background_image);
		}
		// A half-transparent gray, alpha 0x7f, frosts the background image.
		View bgFrosting = findViewById(R.id.background_frosting);
		if (bgFrosting != null) {
			bgFrosting.setBackgroundColor(0x7f333333);
		}

		// wasPlaying is true when a track info fetch was pending at save time; it makes an
		// expandable list reload with zero maximum age.
		boolean wasPlaying = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState
					.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");
			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (pendingItem != null) {
				wasPlaying = true;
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
			// The restored title is shown at once; the flags for the spinner, the refresh item and
			// expandability come back with it.
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressPending = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		}
		needsSync = false;
		// If the manager isn't busy, an expandable list is loaded through it and arrives later by
		// broadcast, while a plain list is built from the resource arrays and bound right away.
		if (!Audio121174_PlaylistManager.isLoading(this)) {
			// Load playlist if necessary
			playlistExpandable = Playlist
					.isExpandable(this,
							R.array.Audio121174_track_types,
							R.array.Audio121174_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				loadPlaylist(showingTrackInfo || wasPlaying ? 0
						: DateUtils.DAY_IN_MILLIS);
			} else {
				// Build the playlist from the bundled resource arrays
				playlist = new PlaylistExpander(this).setId(PLAYLIST_ID)
						.fromResources(this,
								R.array.Audio121174_track_files,
								R.array.Audio121174_track_titles,
								R.array.Audio121174_track_descriptions,
								R.array.Audio121174_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlayOrder(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName()).build();
				bindListView(listView);
			}
		} else {
			// Service is probably busy loading/saving...
			if (savedInstanceState == null) {
				playlistExpandable = Playlist
						.isExpandable(this,
								R.array.Audio121174_track_types,
								R.array.Audio121174_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio121174_PlaylistManager.isExpanding(this)) {
				showProgress();
			}
		}
		// Volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		InterstitialAdManager.showBanner(this,
				(LinearLayout) findViewById(R.id.contentLayout));
		ScreenHelper.apply(this);

		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Each item's id is the clicked row and its group is the action. A row outside the
		// playlist adds nothing, and the ringtone entry also needs a phone.
		super.onCreateContextMenu(menu, v, menuInfo);
		int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
		int offset = position + listOffset; // find the player row

		if (playlist != null && playlist.isValidIndex(offset)) {
			AudioItem item = playlist.getItem(offset);

			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(GROUP_TRACK_INFO, position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneAllowed && hasPhone()) {
				menu.add(GROUP_TRACK_CONTEXT_RINGTONE, position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed) {
				menu.add(GROUP_TRACK_CONTEXT_NOTIFICATION, position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed) {
				menu.add(GROUP_TRACK_CONTEXT_ALARM, position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				menu.add(GROUP_TRACK_SHARE, position, 0,
						R.string.audio_context_menu_share);
			}
		}

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		Dialog.OnCancelListener listener;

		switch (id) {
		case DIALOG_ABOUT:
			dialog = DialogFactory.createAboutDialog(this);
			break;
		case DIALOG_TRACK_INFO:
			// The view is kept in trackInfoView for onPrepareDialog to fill; OK and cancel go to
			// listeners built with the activity.
			trackInfoView = LayoutInflater.from(this).inflate(
					R.layout.audio_track_info, null);

			AlertDialog trackInfoDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new PlaylistClearFlagClickListener(this))
					.setOnCancelListener(new PlaylistCancelFlagListener(this))
					.create();
			dialog = trackInfoDialog;
			break;
		case DIALOG_GETTING_TRACK_INFO:
			// Cancelling this dialog is handled by PlaylistCancelTaskListener.
			final ProgressDialog trackInfoProgress = new ProgressDialog(this);
			dialog = trackInfoProgress;
			trackInfoProgress
					.setMessage(getString(R.string.getting_track_info));
			trackInfoProgress.setIndeterminate(true);
			listener = new PlaylistCancelTaskListener(this);
			trackInfoProgress.setOnCancelListener(listener);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The share provider records history in SHARE_FILE and is kept so setTrackTitle can renew
		// its intent; without shareMenuEnabled the share item is removed.
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareMenuEnabled) {
			MenuItem share = menu.findItem(R.id.share);
			if (share != null) {
				ShareActionProvider provider = (ShareActionProvider) share
						.getActionProvider();
				shareActionProvider = provider;
				if (provider != null) {
					provider.setShareHistoryFileName(SHARE_FILE);
					// The share intent is built when the menu is created, and setTrackTitle renews
					// it when the track changes.
					Intent shareIntent = buildShareIntent();
					provider.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item stays only when needRefreshAction is set, and a spinner requested
		// earlier starts now that the item exists.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		InterstitialAdManager.onActivityDestroyed(this);
		super.onDestroy();
		// Cancels any info fetch still running and drops the service and background image
		// references.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		pendingItem = null;
		audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = position + listOffset; // The header is not part of the playlist

		// Rows that map below index 0 are ignored but still reach the superclass.
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Refresh saves the list position before expanding again. The shuffle entries leave
		// consumed false, so ActionBarHelper and the superclass see them too; repeat entries count
		// as handled only with a playlist.
		boolean consumed = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null,
						this, audioService.getClass());
				startService(intent);
			}
			consumed = true;
			break;
		case R.id.refresh:
			saveListPosition();
			expandPlaylist();
			consumed = true;
			break;
		case R.id.share:
			Intent shareIntent = buildShareIntent();
			startActivity(shareIntent);
			consumed = true;
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlayOrder.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				consumed = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				consumed = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				consumed = true;
			}
			break;
		case R.id.goto_current_track:
			// The current-track entry only reports that there is none.
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			consumed = true;
			break;
		default:
			break;
		}
		if (!consumed) {
			consumed = ActionBarHelper.handleMenuItem(this, item);
		}
		if (!consumed) {
			consumed = super.onOptionsItemSelected(item);
		}
		return consumed;
	}

	@Override
	protected void onPause() {
		InterstitialAdManager.onActivityPaused(this);

		super.onPause();

		// Saves the scroll position and player state each time the activity leaves the foreground.
		saveListPosition();
		retainingConfig = false;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Each info section's heading, divider and text show only when its string is non-empty;
		// the description also posts ScrollRunnable16 on the scroll view.
		if (id == DIALOG_TRACK_INFO) {
			// Update dialog before showing it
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
				View artistLabel = trackInfoView
						.findViewById(R.id.artist_heading);
				View artistDivider = trackInfoView
						.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistLabel != null) {
						artistLabel.setVisibility(View.VISIBLE);
					}
					if (artistDivider != null) {
						artistDivider.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistLabel != null) {
						artistLabel.setVisibility(View.GONE);
					}
					if (artistDivider != null) {
						artistDivider.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				View albumLabel = trackInfoView
						.findViewById(R.id.album_heading);
				View albumDivider = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView
						.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumLabel != null) {
						albumLabel.setVisibility(View.VISIBLE);
					}
					if (albumDivider != null) {
						albumDivider.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumLabel != null) {
						albumLabel.setVisibility(View.GONE);
					}
					if (albumDivider != null) {
						albumDivider.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}
				View yearLabel = trackInfoView.findViewById(R.id.year_heading);
				View yearDivider = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView
						.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearLabel != null) {
						yearLabel.setVisibility(View.VISIBLE);
					}
					if (yearDivider != null) {
						yearDivider.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearLabel != null) {
						yearLabel.setVisibility(View.GONE);
					}
					if (yearDivider != null) {
						yearDivider.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}
				View shoutcastLabel = trackInfoView
						.findViewById(R.id.shoutcast_heading);
				View shoutcastDivider = trackInfoView
						.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null
						&& trackInfoShoutcast.length() > 0) {
					if (shoutcastLabel != null) {
						shoutcastLabel.setVisibility(View.VISIBLE);
					}
					if (shoutcastDivider != null) {
						shoutcastDivider.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastLabel != null) {
						shoutcastLabel.setVisibility(View.GONE);
					}
					if (shoutcastDivider != null) {
						shoutcastDivider.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}
				View descriptionLabel = trackInfoView
						.findViewById(R.id.description_heading);
				View descriptionDivider = trackInfoView
						.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					if (descriptionLabel != null) {
						descriptionLabel.setVisibility(View.VISIBLE);
					}
					if (descriptionDivider != null) {
						descriptionDivider.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scroll = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scroll != null) {
							scroll.post(new ScrollRunnable16(this, scroll));
						}

					}
				} else {
					if (descriptionLabel != null) {
						descriptionLabel.setVisibility(View.GONE);
					}
					if (descriptionDivider != null) {
						descriptionDivider.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			AudioItem item = pendingItem;
			if (item != null) {
				// A fetch starts only when the URI differs from lastHtml; otherwise empty metadata
				// is posted at once.
				if (item.getStreamType().isLive()) {
					// Live streams: fetch the stream's metadata
					if (isDifferentHtml(item.getUri())) {
						pendingItem = item;
						PlaybackErrorListener callback = new PlaybackErrorListener(this,
								item);
						StreamInfoTask infoTask = new StreamInfoTask(
								callback);
						loadTask = infoTask;
						infoTask.execute(new String[] { item.getUri() });
					} else {
						postTrackInfo(item, StreamMetadata.empty());
					}
				} else {
					pendingItem = item;
					TrackInfoCallback callback = new TrackInfoCallback(this,
							item);
					// Assets open from the playlist folder: folder "music" and URI "a.mp3" give
					// "music/a.mp3", while a null or empty folder uses "a.mp3" alone. If opening
					// fails, the fetch is dropped and PlaylistPlayRunnable is posted instead.
					if (item.isAsset()) {
						AssetInfoTask assetTask = new AssetInfoTask(callback);
						loadTask = assetTask;
						try {
							String assetName = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							String path = folder != null && !"".equals(folder)
									? folder + "/" + assetName : assetName;
							assetTask.execute(new AssetFileDescriptor[] { getAssets()
									.openFd(path) });
						} catch (IOException e) {
							e.printStackTrace();
							loadTask = null;
							pendingItem = null;
							if (uiHandler != null) {
								uiHandler
										.post(new PlaylistPlayRunnable(this, item));
							}
						}
					} else {
						// Other items are fetched by URI through RemoteInfoTask.
						RemoteInfoTask infoTask = new RemoteInfoTask(callback);
						loadTask = infoTask;
						infoTask.execute(new String[] { item.getUri() });
					}
				}
			} else if (uiHandler != null) {
				uiHandler.post(new PlaylistTrackInfoErrorRunnable(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Checks the submenu entry matching the stored play order and repeat mode, with off as the
		// fallback.
		MenuItem shuffle = menu.findItem(R.id.shuffle_mode);
		if (shuffle != null) {
			SubMenu shuffleMenu = shuffle.getSubMenu();
			if (shuffleMenu != null) {
				int id;
				PlayOrder order = getPlaylistMode();
				if (order == PlayOrder.SEQUENTIAL) {
					id = R.id.shuffle_mode_off;
				} else {
					id = R.id.shuffle_mode_on;
				}
				MenuItem sequential = shuffleMenu.findItem(id);
				if (sequential != null) {
					sequential.setChecked(true);
				}
			}
		}
		MenuItem repeat = menu.findItem(R.id.repeat_mode);
		if (repeat != null) {
			SubMenu repeatMenu = repeat.getSubMenu();
			if (repeatMenu != null) {
				int id;
				RepeatMode mode = getRepeatMode();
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
				}
				MenuItem checked = repeatMenu.findItem(id);
				if (checked != null) {
					checked.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only an expandable list reacts: a status of EXPANDED runs the expansion again and SAVED
		// reloads with a one-day maximum age.
		if (playlistExpandable) {
			InterstitialAdManager.onActivityRestarted();
			PlaylistStatus status = Audio121174_PlaylistManager
					.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle in) {
		super.onRestoreInstanceState(in);
		// Applied to the list view in onResume.
		listState = in.getParcelable("listState");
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
		// Marks a restart for a configuration change; onPause clears it again.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle out) {
		super.onSaveInstanceState(out);

		// The list state is kept in the field as well as in the bundle. The dialog scroll is
		// captured only while the info dialog shows.
		listState = getListView().onSaveInstanceState();
		out.putParcelable("listState", listState);

		if (pendingItem != null) {
			out.putParcelable("GettingTrackInfo", pendingItem);
		}
		out.putString("LastBad7Html", lastHtml);
		out.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scroll = trackInfoView.findViewById(R.id.scrollview);
			if (scroll != null) {
				trackInfoScrollY = scroll.getScrollY();
				out.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		out.putString("TrackInfoTitle", trackInfoTitle);
		out.putString("TrackInfoAlbum", trackInfoAlbum);
		out.putString("TrackInfoArtist", trackInfoArtist);
		out.putString("TrackInfoYear", trackInfoYear);
		out.putString("TrackInfoShoutcast", trackInfoShoutcast);
		out.putString("TrackInfoDescription", trackInfoDescription);
		out.putBoolean("StartProgressWhenActionReady", progressPending);
		out.putBoolean("NeedRefreshAction", needRefreshAction);
		out.putBoolean("PlaylistIsExpandable", playlistExpandable);
		out.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		InterstitialAdManager.onActivityStarted(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);
		streamType = PodcastPreferences.getStreamType(this);
		// A pending bind is not repeated; bindRequested stays set until onStop unbinds.
		if (!serviceConnected && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.audio.action.START",
					null, this, AudioService.class);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is registered once per start and unregistered in onStop, so broadcasts
		// reach the activity only between the two.
		if (serviceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			serviceReceiver = new Audio121174$AudioServiceReceiver(this);
			if (serviceReceiver != null) {
				registerReceiver(serviceReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio121174$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.CYNEREN.OUMKALTHOUM.Audio121174.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121174.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121174.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121174.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121174.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio121174$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}
		// The seek bar is synced last, after the service binding has been requested.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// An expandable list is saved on stop unless the manager is already saving.
		if (playlistExpandable
				&& !Audio121174_PlaylistManager.isSaving(this)) {
			savePlaylistState();
		}
		if (expandTask != null) {
			expandTask.cancel(true);
			expandTask = null;
		}
		// Unbinds a connected or pending binding. Resetting bindRequested lets the next onStart
		// bind again.
		if (serviceConnected || bindRequested) {
			unbindService(serviceConnection);
			serviceConnected = false;
			bindRequested = false;
		}
		if (serviceReceiver != null) {
			unregisterReceiver(serviceReceiver);
			serviceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// The views are dropped so the next start looks them up again, and the spinner is hidden.
		trackTitleView = null;
		seekBar = null;
		hideProgress();

		InterstitialAdManager.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
		// Nothing to do when the user leaves the activity
	}
}
