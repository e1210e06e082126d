/*
 * Screen that lists the tracks of one playlist and drives a bound AudioService through intents for
 * play, pause, stop, previous and next, with a seek bar and shuffle and repeat toggles. The
 * playlist is either built directly from resource arrays or, when it is expandable, loaded or
 * expanded by Audio121149_PlaylistManager. PlaylistManagerReceiver installs that result into
 * playlist and syncs it to the service. AudioServiceReceiver keeps the title, the seek bar and the
 * buttons in step with the player. Shuffle and repeat modes are stored in the shared AudioActivity
 * preferences and applied to both playlists. Binding and receivers are set up in onStart and
 * undone in onStop, and the track info dialog state survives restarts through the saved bundle.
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

import java.io.File;
import java.io.IOException;
import com.actionbarsherlock.widget.ShareActionProvider;

/**
 * onClick serves the transport controls and the shuffle and repeat boxes that onCreate wires up,
 * choosing the action by view id.
 */
public class Audio121149 extends SherlockListActivity implements View.OnClickListener {

	// Index passed to ActionBarHelper; -1 until read from storage.
	int selectedIndex = -1;

	// Used for computing ListView offset, in case an extra header is added.
	private int trackOffset;

	// Text currently shown as the track title.
	String statusText;

	// View holding track info, used when displaying track information.
	private View trackInfoView;

	// Options menu items.
	private MenuItem refreshItem;

	// Setup configuration.
	private static HomeUpHelper actionBarHelper = new HomeUpHelper();
	/**
	 * Set when showProgressSpinner runs before onCreateOptionsMenu has found the refresh item.
	 * onCreateOptionsMenu then shows the spinner. The value is kept across restarts under
	 * StartProgressWhenActionReady.
	 */
	private boolean progressPending;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item. onCreate sets it from
	 * playlistExpandable, and it is saved under NeedRefreshAction.
	 */
	private boolean needRefreshAction;

	// Track information to display in track info dialog.
	String trackInfoTitle;
	/**
	 * fillTrackInfo sets artist, album and year to empty strings, which makes onPrepareDialog hide
	 * those three sections unless other values are put here.
	 */
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Vertical scroll of the track info dialog. onSaveInstanceState captures it only while that
	 * dialog is showing, and resetTrackInfoScroll sets it back to 0.
	 */
	int trackInfoScrollY;

	// Track info load task. Set to null when the task is not running.
	TrackInfoTask3 loadTask;

	// Last Bad7 HTML, used to avoid reloading. Use isDifferentFromLast(String)
	// to compare URIs and act accordingly.
	volatile String lastHtml;

	/**
	 * Cancelled with interruption and cleared in onStop.
	 */
	private CacheSyncTask14 editionTimer;
	/**
	 * Created together with the activity, so the runnables posted here (track info results,
	 * errors, retries) run on the thread that built the activity.
	 */
	private final Handler handler = new Handler();

	// Item whose track info is being loaded.
	AudioItem pendingItem;

	PlaylistLoader pendingAction;

	// Whether the track info dialog is showing.
	boolean showingTrackInfo;

	// Tracks the screen orientation.
	private int rotation = -1;

	// Audio player state.
	private ServiceConnection playerConnection = new PlayerServiceConnectionTwo2(this);

	// Player service binder.
	AudioService audioService;

	/**
	 * serviceBound and bindRequested together keep onStart from binding twice. playTrack binds
	 * when serviceBound is false. onStop unbinds when either flag is set and then clears both.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;

	/**
	 * Reloaded from PodcastPreferences on every onStart.
	 */
	private StreamType streamType = StreamType.STREAM;

	// Saved list view state.
	private Parcelable listState;

	// Broadcast receiver used to identify when the playing audio stream or track changes.
	private Audio121149$AudioServiceReceiver audioServiceReceiver;

	// Track caching service binder.
	AudioCacheService cacheService;

	boolean cacheBound;

	private ServiceConnection cacheConnection = new CacheServiceConnectionTwo2(this);

	// Toast reused to show notifications quickly when user repeatedly toggles
	private Toast toast = null;

	// Set Ringtone receiver.
	private Audio121149$SetRingtoneReceiver ringtoneReceiver;

	// Broadcast receiver used to update the UI when the Playlist Manager loads or expands the Audio121149's playlist.
	private Audio121149$PlaylistManagerReceiver playlistManagerReceiver;

	// Manages internal playlist data.
	Playlist playlist;

	// Context menu options.
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;

	// Enables the Share action in the options menu.
	private boolean shareMenuEnabled = true;
	// Share provider of the options menu, kept so its intent can follow track changes
	private ShareActionProvider shareActionProvider;

	private static boolean defaultEnabled = true;

	// Set when the first track should be played once the list is populated.
	boolean pendingPlayerSync;

	boolean blinkVisible = false;
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause resets it.
	 */
	private boolean retainedConfig;

	/**
	 * Whether the track list comes from the playlist manager rather than straight from the
	 * resource arrays. It controls the refresh action, the save in onStop and the reload in
	 * onRestart, and it survives restarts under PlaylistIsExpandable.
	 */
	private boolean playlistExpandable;

	// Transport controls and views.
	SeekBar seekBar;
	/**
	 * These views are looked up lazily with findViewById on first use. onStop clears
	 * trackTitleView and seekBar so they are found again on the next start.
	 */
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	/**
	 * When both buttons are found, updatePlayPauseButtons keeps exactly one of play and pause
	 * visible and sets the other to GONE.
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;

	/**
	 * stopTicker pauses the ticker and startTicker resumes it as the player state changes.
	 * refreshSeekBar posts seekBarUpdater one second ahead while playing.
	 */
	ProgressTimer ticker = new ProgressTimer(new BlinkRunnableTwo2(this));
	Runnable seekBarUpdater = new ProgressRunnableTwo(this);

	// Accessors used by the receivers and listeners of this activity.
	static String formatTime(int position) {
		return TimeFormatter.format(position);
	}

	// Builds the "listening to" text for the given item.
	private String buildShareText(AudioItem item) {
		// Builds "title (artist, album, year)" from the non-empty fields only, then appends the
		// URI when item.showsUri(). Example: title Song, artist A, no album and year 1970 give
		// "Song (A, 1970)", which is then wrapped in the listening_to string. A null item, or an
		// item with no title and no URI, gives an empty string instead.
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
					}
					else if (hasAlbum) {
						details = details + album;
						if (hasYear) {
							details = details + ", " + year;
						}
					}
					else if (hasYear) {
						details = details + year;
					}
					text = details + ")";
				}
				if (item.showsUri()) {
					if (text.length() > 0) {
						text = text + " ";
					}
					text = text + item.getUri();
				}
			}
			else {
				// Without a title the URI is used on its own, even when showsUri is false.
				String uri = item.getUri();
				if (uri != null && uri.length() > 0) {
					text = item.getUri();
				}
				else {
					text = "";
				}
			}
		}
		else {
			text = "";
		}
		return (text.length() > 0) ? getString(R.string.listening_to, text) : "";
	}

	private void setRingtone(int position, int type) {
		// The checks run in order: external storage mounted, playlist loaded, index valid, item
		// not a live stream and, for the ringtone type only, a phone radio. The first failing
		// check shows a long toast and nothing else happens. On success SetRingtoneService gets
		// the item, the playlist folder and the RingtoneManager type, and it reports back through
		// the actions SetRingtoneReceiver listens for.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				else {
					item = null;
				}
				if (item != null) {
					if (item.getStreamType().isLive()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
								Toast.LENGTH_LONG).show();
					}
					else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_TYPE", type);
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
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)),
					Toast.LENGTH_LONG).show();
		}
	}

	private void loadPlaylist(long maxAgeMillis) {
		// Asks Audio121149_PlaylistManager to load the saved Audio121149_playlist.json and passes
		// maxAgeMillis through unchanged. Callers pass 86400000 (24 × 60 × 60 × 1000 ms, one day)
		// or 0. The result arrives at PlaylistManagerReceiver as PLAYLIST_LOADED or
		// PLAYLIST_NOT_LOADED, and the second one falls back to expandPlaylist.
		Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121149.PlaylistManager.action.LOAD", null, this,
				Audio121149_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", "Audio121149_playlist.json");
		intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	private void populateList(ListView listView) {
		// Does nothing without a list view. The adapter is created once; later calls only give the
		// existing PlaylistAdapter the current playlist.
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio121149));
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// Restores the scroll position that saveListPosition stored in this activity's own
			// preferences under listIndex and listTop; both default to 0.
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				int index = preferences.getInt("listIndex", 0);
				int top = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			if (pendingPlayerSync && playlist != null && audioService != null) {
				boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				// && binds tighter than ||, so track 0 plays when the service is stopped, or when
				// it is paused on a different playlist. A service paused on this playlist is left
				// alone. The flag is cleared either way, so the sync runs at most once per
				// request.
				if (audioService.isStopped() || audioService.isPaused() && !samePlaylist) {
					playTrack(0);
				}
				pendingPlayerSync = false;
			}
		}
	}

	static void populateList(Audio121149 activity, ListView listView) {
		activity.populateList(listView);
	}

	// Fills the track info fields from the stream metadata, if any.
	static void fillTrackInfo(Audio121149 activity, AudioItem item, StreamMetadata metadata) {
		// Only real metadata counts: null and the shared StreamMetadata.empty() instance, compared
		// by identity, both take the else branch. With metadata, a song title is appended after
		// two line separators: item Radio and song Tune give Radio, a blank line, then Tune.
		// trackInfoShoutcast lists online or offline (a non-zero status means online), current and
		// unique listeners, peak, max and bitrate, one per line.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				activity.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			}
			else {
				activity.trackInfoTitle = item.getTitle();
			}
			activity.trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? activity.getString(R.string.metadata_status_online)
							: activity.getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(activity.getString(R.string.metadata_current_listeners,
							metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(lineSeparator)
					.append(activity.getString(R.string.metadata_peak_listeners,
							metadata.getPeakListeners())).append(lineSeparator)
					.append(activity.getString(R.string.metadata_max_listeners,
							metadata.getMaxListeners())).append(lineSeparator)
					.append(activity.getString(R.string.metadata_bitrate, metadata.getBitrate()))
					.toString();
		}
		else {
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getDescription();
	}

	private void showTrackInfo(AudioItem item, StreamMetadata metadata) {
		// loadTask and pendingItem are cleared first, so a state save after this point no longer
		// records a load in progress. The dialog update itself is posted through handler as a
		// TrackLoadedRunnableTwo.
		loadTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new TrackLoadedRunnableTwo(this, item, metadata));
		}
	}

	private void updateShuffleIndicator(PlayOrder order) {
		// Only SHUFFLE shows the "on" icon; SEQUENTIAL and any other order show "off".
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

	private void setPlayOrder(PlayOrder order, String message) {
		// Applies the order to the activity's playlist (shuffling it for SHUFFLE), then to the
		// service's playlist. It then updates the indicator, stores the order's name under
		// PLAYLIST_MODE in the shared AudioActivity preferences, and shows message as a toast when
		// it is non-empty. The menu callers pass null, so only the shuffle box produces a toast.
		if (playlist != null) {
			playlist.setPlayOrder(order);
			if (order == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		else {
			servicePlaylist = null;
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(order);
			// The service's playlist is reshuffled only when the activity has no playlist or
			// hasSameOrder reports a difference, so a service list that already matches keeps its
			// order.
			if (order == PlayOrder.SHUFFLE && (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true)) {
				servicePlaylist.shuffle();
			}
		}
		updateShuffleIndicator(order);
		SharedPreferences preferences = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", order.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private void updateRepeatIndicator(RepeatMode mode) {
		// ONE_TRACK and ALL_TRACKS have their own icons; OFF and any other mode show the "off"
		// icon.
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

	private void setRepeatMode(RepeatMode mode, String message) {
		// Follows the same steps as setPlayOrder, except that the service receives the mode
		// directly rather than through its playlist, and the mode is stored under REPEAT_MODE.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		SharedPreferences preferences = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	private void updatePlayPauseButtons(boolean playing) {
		// Pause shows only when playing is true and the service holds this activity's playlist.
		// While the service plays another playlist, the play button stays visible even if playing
		// is true.
		boolean showPause = playing && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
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
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	static boolean access$3300() {
		return true;
	}

	// Whether the given URI has already been downloaded to the cache.
	static boolean isTrackCached(Audio121149 activity, String uri) {
		// Cached means the cache service is bound, the URI is non-empty and a file exists at the
		// path the cache service gives for it. Before the cache connection is made this returns
		// false.
		return activity.cacheService != null && uri != null && uri.length() > 0
				&& new File(activity.cacheService.getPath(uri)).exists();
	}

	private boolean isDifferentFromLast(String uri) {
		// A null URI counts as not different, so in onPrepareDialog a live item without a URI gets
		// empty metadata instead of a new load. Any other URI that differs from lastHtml counts as
		// different.
		return uri != null && !uri.equals(lastHtml);
	}

	// Fires off the playback command for the requested track index.
	private void playTrack(int index) {
		if (playlist != null) {
			// Marks index as current, then, if the adapter has an item there and the service is
			// connected, gives the service the whole playlist with auto-play off and sends the
			// play action with TRACK_INDEX. Without a service nothing is sent, but the index
			// change stays.
			playlist.setCurrentIndex(index);
		}
		if (getListAdapter().getItem(index) != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", index);
			startService(intent);
			// Clearing the cached title view makes the next refreshSeekBar call setTrackTitle with
			// the service's now-playing text.
			trackTitleView = null;
			// If not yet bound, the activity binds with the same play intent and the seek bar
			// waits for the connection; otherwise the seek bar is refreshed at once.
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			}
			else {
				refreshSeekBar();
			}
		}
	}

	static void showTrackInfo(Audio121149 activity, AudioItem item, StreamMetadata metadata) {
		activity.showTrackInfo(item, metadata);
	}

	// Hands the given playlist to the audio service, carrying over the current
	// track and player state from the service's playlist.
	static void syncServicePlaylist(Audio121149 activity, Playlist current) {
		// Does nothing until the service is connected and current is non-null. If the service
		// already holds a playlist that is not the activity's own object, it must be the same
		// playlist as current; otherwise the method returns and the service keeps its list. After
		// that the current track is carried over, and the service's player state is copied into
		// current.
		if (activity.audioService != null && current != null) {
			Playlist previous = activity.audioService.getPlaylist();
			if (previous != null) {
				if (!previous.equals(activity.playlist)) {
					if (!previous.isSamePlaylist(current)) {
						return;
					}
					// The old index is kept only when it still points at the service's current
					// item; otherwise that item is looked up in current, first as an item and then
					// by URI. Example: the service plays X, its old list says index 3, and X sits
					// at 5 in current, so index becomes 5. If X is not found, or the service has
					// no current item, index is -1 and current keeps its own index.
					int index = previous.getCurrentIndex();
					if (index == -1 || !AudioItem.isSameItem(previous.getItem(index),
							activity.audioService.getCurrentItem())) {
						AudioItem item = activity.audioService.getCurrentItem();
						if (item != null) {
							index = current.indexOf(item);
							if (index == -1) {
								index = current.indexOfUri(item.getUri());
							}
						}
						else {
							index = -1;
						}
					}
					if (current.isValidIndex(index)) {
						current.setCurrentIndex(index);
					}
				}
				// The player state is copied whenever the service already had a playlist,
				// including when that playlist is the activity's own object.
				current.setPlayerState(activity.audioService.getState());
			}
			activity.audioService.setPlaylist(current);
			activity.audioService.refresh();
		}
	}

	static void updatePlayPauseButtons(Audio121149 activity, boolean playing) {
		activity.updatePlayPauseButtons(playing);
	}

	private void showToast(String message) {
		// One Toast is created lazily and only has its text replaced, so quick repeated toggles
		// update a single toast instead of queuing several. A null or empty message shows nothing.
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

	static boolean access$4000() {
		return false;
	}

	static boolean isDifferentFromLast(Audio121149 activity, String uri) {
		return activity.isDifferentFromLast(uri);
	}

	private String getRingtoneTypeName(int type) {
		// Accepts only TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM; any other value throws
		// IllegalArgumentException. The callers in this file pass only those three.
		String name;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				name = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				name = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				name = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}

	private void setTotalTime(String time) {
		// Looks the view up once and caches it; when the layout has no such view the call does
		// nothing.
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(time);
		}
	}

	static boolean access$4400() {
		return true;
	}

	static int resetTrackInfoScroll(Audio121149 activity) {
		// Static helpers such as this one reset an activity field from outside the class and
		// return the value they stored (0, null or false).
		activity.trackInfoScrollY = 0;
		return 0;
	}

	final void setCurrentTime(String time) {
		// Uses the same lazy lookup as setTotalTime. The receivers call it with formatted
		// positions or with 0:00.
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	static boolean autoPlayDefault() {
		return false;
	}

	static AudioItem clearPendingItem(Audio121149 activity) {
		activity.pendingItem = null;
		return null;
	}

	final void expandPlaylist() {
		// Builds an expandable playlist with the fixed id, automatic source, the stored shuffle
		// and repeat modes and this class as owner. It sets that playlist as the manager's current
		// one before starting the EXPAND action. The intent carries the four resource array ids,
		// the file name and a request to save after expanding.
		Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121149.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio121149_PlaylistManager.class);
		Playlist expandable = new PlaylistExpander(this)
				.setId("Audio121149/playlist_578173_608504_121149")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlayOrder(getShuffleMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName()).build();
		if (expandable != null) {
			Audio121149_PlaylistManager.setCurrentPlaylist(expandable);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio121149_track_files);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio121149_track_titles);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio121149_track_descriptions);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio121149_track_types);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", "Audio121149_playlist.json");
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// The spinner stays until PlaylistManagerReceiver gets PLAYLIST_EXPANDED or an ERROR
			// broadcast with ERROR_EXPANDING, or until onStop hides it.
			showProgressSpinner();
		}
		else {
			// If no playlist could be built, the list is redrawn with whatever playlist the
			// activity already holds.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			populateList(getListView());
		}
	}

	final void setTrackTitle(String title) {
		// statusText is saved across restarts, and AudioServiceReceiver compares it with the
		// no_track text. The share intent is rebuilt on every title change, but createShareIntent
		// reads the service and the playlist, not this title.
		this.statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
		if (shareActionProvider != null) {
			shareActionProvider.setShareIntent(createShareIntent());
		}
	}

	static TrackInfoTask3 clearLoadTask(Audio121149 activity) {
		activity.loadTask = null;
		return null;
	}

	final RepeatMode getRepeatMode() {
		// Stored preferences win, with OFF as the default when REPEAT_MODE is absent. The
		// playlist, then the service, then OFF are used only when no preferences object is
		// returned. The stored value must be the name of a RepeatMode constant, because valueOf
		// throws for anything else.
		RepeatMode mode = null;
		SharedPreferences preferences = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			mode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getRepeatMode();
			}
			else if (audioService != null) {
				mode = audioService.getRepeatMode();
			}
			else {
				mode = RepeatMode.OFF;
			}
		}
		return mode;
	}

	final PlayOrder getShuffleMode() {
		// Same lookup as getRepeatMode, using PLAYLIST_MODE with SEQUENTIAL as the default.
		PlayOrder order = null;
		SharedPreferences preferences = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			order = PlayOrder.valueOf(preferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		if (order == null) {
			if (playlist != null) {
				order = playlist.getPlayOrder();
			}
			else if (audioService != null) {
				order = audioService.getPlayOrder();
			}
			else {
				order = PlayOrder.SEQUENTIAL;
			}
		}
		return order;
	}

	private void saveListPosition() {
		// Stores the first visible row and its top pixel offset (0 when the list has no children)
		// in this activity's own preferences, where populateList reads them back. With a playlist
		// it also stores the player state and the current index.
		int firstVisiblePosition = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		int top = firstChild == null ? 0 : firstChild.getTop();
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstVisiblePosition);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	final boolean isPlayingPlaylist() {
		// True only when the service is connected, the activity has a playlist and isSamePlaylist
		// matches it to the service's playlist. The receivers skip their screen updates when this
		// is false.
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	static void startTicker(Audio121149 activity) {
		// Does nothing until currentTimeView has been found, so a call before the first
		// setCurrentTime leaves the ticker stopped.
		if (activity.ticker != null && activity.currentTimeView != null) {
			activity.ticker.start();
			activity.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	private boolean hasTelephony() {
		// A missing TelephonyManager counts as telephony present; only a reported PHONE_TYPE_NONE
		// returns false.
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	private Intent createShareIntent() {
		// When the service has a track, the text is its now-playing text (skipped if empty or
		// equal to no_track) plus the URI when the item shows it. Only when the service has no
		// track is the playlist's current item used through buildShareText. If the result is still
		// empty, for example with no service track and current index -1, the text becomes
		// listening_to with the app name from ActionBarHelper.
		String text = "";
		if (audioService != null && audioService.hasTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.showsUri()) {
				if (text.length() > 0) {
					text = text + " ";
				}
				text = text + item.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			text = buildShareText(playlist.getCurrentItem());
		}
		String shareText = text.length() == 0
				? getString(R.string.listening_to, ActionBarHelper.getAppName(this, selectedIndex)) : text;
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		return intent;
	}

	// Shows the progress spinner in the refresh action, or defers it until the action exists.
	private void showProgressSpinner() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else {
			// onCreateOptionsMenu checks this flag and calls back here once the refresh item
			// exists.
			progressPending = true;
		}
	}

	static void resetSeekBar(Audio121149 activity) {
		// The seek bar is looked up again if onStop cleared it. The time text resets to 0:00 even
		// when no seek bar is found.
		if (activity.seekBar == null) {
			activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		}
		if (activity.seekBar != null) {
			activity.seekBar.setProgress(0);
		}
		activity.setCurrentTime("0:00");
	}

	final void hideProgressSpinner() {
		// The flag is cleared even without a refresh item, so a menu created later does not start
		// the spinner.
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressPending = false;
	}

	final void refreshSeekBar() {
		// Always looks the seek bar up again. While the service plays this playlist the bar is
		// enabled, its max is set to the duration and its progress to the position; -1 from the
		// service gives 0 and 0:00. While the service is playing, seekBarUpdater is posted on the
		// bar one second ahead. In every other case the bar is only disabled.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					// Runs only when the title view was cleared, after onStop or playTrack, so the
					// title then follows the service.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					}
					else {
						setTotalTime("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(seekBarUpdater, 1000L);
					}
				}
				else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new SeekBarListenerTwo(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else {
				seekBar.setEnabled(false);
			}
		}
	}

	final void savePlaylist() {
		// The manager's current playlist is set before the SAVE action starts, so the manager
		// saves this activity's playlist. PlaylistManagerReceiver ignores the PLAYLIST_SAVED
		// reply.
		Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121149.PlaylistManager.action.SAVE", null, this,
				Audio121149_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", "Audio121149_playlist.json");
		Audio121149_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	static void stopTicker(Audio121149 activity) {
		// Unlike startTicker, this stops the ticker even when the time view was never found, and
		// it leaves the time view visible.
		if (activity.ticker != null) {
			activity.ticker.stop();
		}
		if (activity.currentTimeView != null) {
			activity.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	static void updateIndicators(Audio121149 activity) {
		// Both indicators show the modes read by getShuffleMode and getRepeatMode, not the
		// playlist's own fields.
		activity.updateShuffleIndicator(activity.getShuffleMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
	}

	static void playFirstTrack(Audio121149 activity) {
		activity.playTrack(0);
	}

	static boolean clearPendingPlayerSync(Audio121149 activity) {
		activity.pendingPlayerSync = false;
		return false;
	}

	static PlaylistLoader clearPendingAction(Audio121149 activity) {
		activity.pendingAction = null;
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
		super.onActivityResult(requestCode, resultCode, returnIntent);
	}

	@Override
	public void onBackPressed() {
		// The ad manager is told before super, whose default behaviour finishes the activity.
		InterstitialAdManager.onActivityBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				// Play hands the activity's playlist to the service and sends the play action for
				// its current index (0 without a playlist) with PLAYER_TYPE 0. Pause and stop only
				// send their actions. All three are ignored while the service is not connected.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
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
				// Previous and next go to the service only when it plays this playlist. Otherwise
				// they move the local playlist's current index and redraw the list, and without a
				// playlist they show an error toast.
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPrevAction(), null, this, audioService.getClass()));
				}
				else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				}
				else if (playlist != null) {
					playlist.advance(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
				// The shuffle box switches between SEQUENTIAL and SHUFFLE based on the stored
				// mode. The repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF. Each
				// change shows a toast.
				if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
					setPlayOrder(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setPlayOrder(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box) {
				RepeatMode mode = getRepeatMode();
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

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The item id carries the row position set in onCreateContextMenu; adding trackOffset
		// turns it into a playlist index. The group id picks the action: 1 to 3 set a sound, 4
		// shares, 6 opens the info dialog, 11 and 12 download with or without auto-play, 13
		// cancels a download, 14 and 15 play, 16 and 17 pause or stop, 18 seeks to 0 and 19
		// deletes the cached file. Unknown groups and id -1 go to super.
		int itemId = item.getItemId();
		boolean handled;
		if (itemId != -1) {
			int position = trackOffset + itemId;
			switch (item.getGroupId()) {
				case 1:
					if (ringtoneEnabled) {
						setRingtone(position, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:
					if (notificationEnabled) {
						setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:
					if (alarmEnabled) {
						setRingtone(position, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4:
					if (shareEnabled) {
						Intent intent;
						if (playlist != null) {
							AudioItem selected = playlist.getItem(position);
							if (selected != null) {
								String text = buildShareText(selected);
								String shareText = text.length() == 0
										? getString(R.string.listening_to, ActionBarHelper.getAppName(this, selectedIndex))
										: text;
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, shareText);
							}
							else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
										.show();
								intent = null;
							}
						}
						else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
							intent = null;
						}
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				case 6:
					if (playlist != null) {
						AudioItem selected = playlist.getItem(position);
						if (selected != null) {
							selected.getStreamType().isLive();
							pendingItem = selected;
							// showDialog(3) shows the progress dialog, and onPrepareDialog then
							// starts the info load for pendingItem.
							showDialog(3);
						}
					}
					break;
				case 11:
					if (playlist != null) {
						AudioItem selected = playlist.getItem(position);
						if (selected != null && selected.isCacheable() && !selected.getStreamType().isLive()) {
							if (cacheService != null) {
								// Only cacheable, non-live items are downloaded. With the cache
								// service bound, the download starts directly and break skips the
								// intent; otherwise AudioCacheService is started with the DOWNLOAD
								// action and the AUTOPLAY extra.
								cacheService.startDownload(selected.getUri(), false, true);
								break;
							}
							Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", selected.getUri());
							intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
					break;
				case 12:
					if (playlist != null) {
						AudioItem selected = playlist.getItem(position);
						if (selected != null && selected.isCacheable() && !selected.getStreamType().isLive()) {
							if (cacheService != null) {
								cacheService.startDownload(selected.getUri(), false, false);
								break;
							}
							Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", selected.getUri());
							intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
					break;
				case 13:
					if (playlist != null && cacheService != null) {
						AudioItem selected = playlist.getItem(position);
						if (selected != null) {
							cacheService.cancelDownload(selected.getUri());
						}
					}
					break;
				case 14:
					playTrack(position);
					break;
				case 15:
					playTrack(position);
					break;
				case 16:
					if (audioService != null && playlist != null
							&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						// Pause and stop act only on the current track of the playlist the service
						// holds. Other rows are ignored but still reported as handled.
						audioService.refresh();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
					break;
				case 17:
					if (audioService != null && playlist != null
							&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
					break;
				case 18:
					if (audioService != null && playlist != null) {
						boolean changed;
						// For the service's current track, playback seeks to 0 and the cached
						// length is reset. For any other row only the cached length is reset, and
						// only when the cache service is bound. The list is redrawn only when
						// something changed.
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							if (cacheService != null) {
								cacheService.setLength(playlist.getItemUri(position), 0);
							}
							changed = true;
						}
						else if (cacheService != null) {
							cacheService.setLength(playlist.getItemUri(position), 0);
							changed = true;
						}
						else {
							changed = false;
						}
						if (changed) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				case 19:
					if (playlist != null) {
						AudioItem selected = playlist.getItem(position);
						if (selected != null) {
							if (cacheService != null) {
								// Deletion goes through the bound cache service when there is one,
								// and otherwise through a DELETE intent to AudioCacheService.
								cacheService.deleteItem(selected.getUri());
								break;
							}
							Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", selected.getUri());
							startService(intent);
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
			handled = true;
		}
		else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	// Inflates the layout, hooks up the transport controls and loads or builds the playlist.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Inflate layout and initialize controls.
		setContentView(R.layout.audio_list);

		// Enable transport controls.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// With View.NO_ID, the inflated root keeps the id from music_controls.
			stub.setInflatedId(View.NO_ID);
			// If inflation returns no view the stub is hidden. Otherwise only the title text
			// colour changes, and a failed colour parse keeps the default colour.
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			}
			else {
				TextView trackTitleView = (TextView) inflated.findViewById(R.id.track_title);
				if (trackTitleView != null) {
					try {
						trackTitleView.setTextColor(
								Color.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException e) {
					}
				}
			}
		}
		// Each control found in the layout gets this activity as its click listener; controls
		// missing from the layout are skipped.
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
		View shuffleViewButton = findViewById(R.id.indicator_shuffle_box);
		if (shuffleViewButton != null) {
			shuffleViewButton.setOnClickListener(this);
		}
		View repeatViewButton = findViewById(R.id.indicator_repeat_box);
		if (repeatViewButton != null) {
			repeatViewButton.setOnClickListener(this);
		}

		// selectedIndex is -1 on a fresh instance, so the theme id is read here and then used for
		// the action bar and the share text.
		if (selectedIndex == -1) {
			selectedIndex = ActionBarHelper.getThemeId(this);
		}
		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ActionBarHelper.setupActionBar(ab, false,
					actionBarHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, ab, selectedIndex);
		}

		// Set up the rest of the UI
		ListView lv = getListView();

		// Long presses on list rows open the menu built in onCreateContextMenu.
		registerForContextMenu(lv);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(),
					R.drawable.audio121149_background_image);
		}
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7F333333);
		}

		boolean trackInfoPending;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");
			// Whether track info was being loaded before the configuration change.
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// The info load counts as pending when an item was being loaded or the dialog was
			// showing.
			trackInfoPending = pendingItem != null ? true : showingTrackInfo;
			// Preserve track information in case the metadata has changed.
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");

			// Restore the track title shown before the configuration change.
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			// Whether the progress spinner should start once the refresh action exists.
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");

			// Whether the options menu shows the refresh action.
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");

			// Preserve the playlistExpandable flag to restore Refresh after screen orientation has changed.
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else {
			trackInfoPending = false;
		}

		pendingPlayerSync = false;
		// When the manager is idle, an expandable playlist is loaded from its saved file, with a
		// one-day max age, or 0 when track info is showing or pending. A playlist that is not
		// expandable is built at once from the four resource arrays. When the manager is busy, no
		// request is sent: the flags are recomputed only on a fresh start, and the spinner shows
		// while expanding.
		if (!Audio121149_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio121149_track_types, R.array.Audio121149_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				loadPlaylist(!showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
			}
			else {
				playlist = new PlaylistExpander(this)
						.setId("Audio121149/playlist_578173_608504_121149")
						.fromResources(
								this,
								R.array.Audio121149_track_files,
								R.array.Audio121149_track_titles,
								R.array.Audio121149_track_descriptions,
								R.array.Audio121149_track_types)
								.setSource(PlaylistSource.AUTOMATIC)
								.setPlayOrder(getShuffleMode())
								.setRepeatMode(getRepeatMode())
								.setOwner(getClass().getName()).build();
				populateList(lv);
			}
		}
		else {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio121149_track_types, R.array.Audio121149_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio121149_PlaylistManager.isExpanding(this)) {
				showProgressSpinner();
			}
		}

		// Allow the volume button to work.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		InterstitialAdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));

		ScreenHelper.apply(this);
		// Preserve initial screen orientation.
		Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		// The cast holds because onCreate registers the context menu on the ListView.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position + trackOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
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

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case 0:
				dialog = DialogFactory.createAboutDialog(this);
				break;
			case 2:
				// trackInfoView is kept so that onPrepareDialog and onSaveInstanceState can reach
				// its text fields and scroll view.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView).setPositiveButton(android.R.string.ok, new DismissOnClickListener3(this))
						.setOnCancelListener(new DismissOnCancelListener3(this)).create();
				break;
			case 3:
				{
					ProgressDialog progressDialog = new ProgressDialog(this);
					dialog = progressDialog;
					progressDialog.setMessage(getString(R.string.getting_track_info));
					progressDialog.setIndeterminate(true);
					progressDialog.setOnCancelListener(new CancelTaskOnCancelListener4(this));
					break;
				}
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The share item is set up before the default menu is inflated. Its provider is kept so
		// setTrackTitle can replace the share intent, and its share history goes to
		// share_history.xml.
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
				shareActionProvider = provider;
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(createShareIntent());
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only when needRefreshAction is set. A spinner requested before
		// the menu existed is shown now.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showProgressSpinner();
			}
		}
		else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Any running info task is cancelled with interruption, and the service reference and the
		// background drawables are released. Unbinding and receiver removal already happen in
		// onStop.
		InterstitialAdManager.onActivityDestroyed(this);
		super.onDestroy();
		AudioService service = this.audioService;
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		pendingItem = null;
		this.audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		// A negative index, which needs a negative trackOffset, is skipped.
		int index = trackOffset + position;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(listView, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		switch (item.getItemId()) {
			case R.id.stop:
				if (this.audioService != null) {
					startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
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
			case R.id.shuffle_mode_on:
				setPlayOrder(PlayOrder.SHUFFLE, null);
				handled = false;
				break;
			case R.id.shuffle_mode_off:
				setPlayOrder(PlayOrder.SEQUENTIAL, null);
				handled = false;
				break;
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
					break;
				}
				handled = false;
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
					break;
				}
				handled = false;
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
					break;
				}
				handled = false;
				break;
			case R.id.goto_current_track:
				if (playlist != null) {
					AudioService service = this.audioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			default:
				handled = false;
				break;
		}
		return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		InterstitialAdManager.onActivityPaused(this);
		super.onPause();
		saveListPosition();
		retainedConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Nothing is filled unless showingTrackInfo is set. Each section shows its heading, line
		// and text only for a non-empty value and hides all three otherwise. An empty title shows
		// track_has_no_title.
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					}
					else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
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
				}
				else {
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
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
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
				}
				else {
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
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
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
				}
				else {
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
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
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
				}
				else {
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
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll is posted to the ScrollView's queue instead of being run
							// directly; ScrollToPositionRunnable10 receives the activity and the
							// view.
							scrollView.post(new ScrollToPositionRunnable10(this, scrollView));
						}
					}
				}
				else {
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
		}
		else if (id == 3) {
			// Starts the info load for pendingItem. A live stream fetches stream info unless its
			// URI equals lastHtml, in which case empty metadata is shown at once. Other items use
			// AssetInfoTask for assets and RemoteInfoTask otherwise. With no pending item, a
			// TrackInfoErrorRunnable13 is posted.
			AudioItem item = pendingItem;
			if (item != null) {
				if (item.getStreamType().isLive()) {
					if (isDifferentFromLast(item.getUri())) {
						pendingItem = item;
						ItemLoadListener listener = new ItemLoadListener(this, item);
						StreamInfoTask task = new StreamInfoTask(listener);
						loadTask = task;
						task.execute(new String[] { item.getUri() });
					}
					else {
						showTrackInfo(item, StreamMetadata.empty());
					}
				}
				else {
					pendingItem = item;
					ItemInfoCallback listener = new ItemInfoCallback(this, item);
					if (item.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(listener);
						loadTask = task;
						try {
							String uri = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// Asset paths join folder and URI: folder audio and URI a.mp3 give
							// audio/a.mp3. A null or empty folder leaves the URI on its own.
							String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
							task.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
						}
						catch (IOException e) {
							e.printStackTrace();
							loadTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new PlayTrackRunnable7(this, item));
							}
						}
					}
					else {
						RemoteInfoTask task = new RemoteInfoTask(listener);
						loadTask = task;
						task.execute(new String[] { item.getUri() });
					}
				}
			}
			else if (handler != null) {
				handler.post(new TrackInfoErrorRunnable13(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				PlayOrder order = getShuffleMode();
				MenuItem shuffleItem	= subMenu.findItem(
						order == PlayOrder.SEQUENTIAL ?
								R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (shuffleItem != null) {
					shuffleItem.setChecked(true);
				}
			}
		}
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu subMenu = repeatItem.getSubMenu();
			if (subMenu != null) {
				RepeatMode mode = getRepeatMode();
				int id = R.id.repeat_mode_off;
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
				}
				MenuItem repeatModeItem	= subMenu.findItem(id);
				if (repeatModeItem != null) {
					repeatModeItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists react here. Status EXPANDED expands again and SAVED reloads
		// the file with a one-day max age; any other status changes nothing.
		if (playlistExpandable) {
			InterstitialAdManager.onActivityRestarted();
			PlaylistStatus status = Audio121149_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The list state is only stored here; onResume applies it to the list and clears it so it
		// is used once.
		listState = savedInstanceState.getParcelable("listState");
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
		retainedConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The keys match the ones onCreate reads back. pendingItem is written only while a load is
		// running, and the dialog's scroll position only while the dialog is showing and its
		// scroll view is found.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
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
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		InterstitialAdManager.onActivityStarted(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), selectedIndex);
		streamType = PodcastPreferences.getStreamType(this);
		// Binds to AudioService with the START action unless it is already bound or a bind is
		// pending. Each receiver is registered only when its field is null, which it is after
		// onStop.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio121149$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio121149$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.Audio121149.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121149.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121149.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121149.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121149.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio121149$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		// Receivers are not registered while stopped, so this refresh brings the seek bar, the
		// times and the buttons up to date with anything that changed meanwhile.
		refreshSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// An expandable playlist is saved unless the manager is already saving or expanding.
		// Unbinding, removing the receivers and clearing the cached views undo onStart. The
		// receiver fields go back to null so the next onStart registers fresh ones.
		if (playlistExpandable && !Audio121149_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (editionTimer != null) {
			editionTimer.cancel(true);
			editionTimer = null;
		}
		if (serviceBound || bindRequested) {
			unbindService(playerConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		trackTitleView = null;
		seekBar = null;
		hideProgressSpinner();
		InterstitialAdManager.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = this.audioService;
	}

}
