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
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * Lists audio files and gives the user options for playing them.
 */
public class Audio121165 extends SherlockListActivity implements View.OnClickListener
{
	/** Offset between positions in the onscreen list and indexes in the playlist. */
	private int listOffset;

	/**
	 * Display rotation read at the end of onCreate; it stays -1 when the window manager returns no
	 * default display.
	 */
	private int lastRotation = -1;

	private static boolean autoScroll = true;

	/** Whether configuration data is being retained. */
	private boolean retainingConfig;

	/** The scroll position of the list. */
	private Parcelable listState;

	/** The action bar refresh item. */
	private MenuItem refreshItem;

	/** If true, the refresh progress indicator is shown once the action bar is ready. */
	private boolean progressVisible;

	/** If true, the action bar should create a refresh item. */
	private boolean needRefresh;

	/** Whether track info is currently being shown. */
	boolean showingTrackInfo;

	/** The playlist this activity is currently using. */
	Playlist playlist;

	/** A playlist loader. */
	PlaylistLoader savedPlaylist;

	/** The audio player's progress bar. */
	SeekBar seekBar;

	/** Displays the current playback time when playing audio. */
	TextView currentTimeView;

	/** Displays the total track length when playing a file. */
	private TextView totalTimeView;

	/** Displays the name of the current track when playing a file. */
	private TextView trackTitleView;

	/** The background image view. */
	private ImageView backgroundImage;

	/** The play button. */
	private ImageButton playButton;

	/** The pause button. */
	private ImageButton pauseButton;

	/** The current action bar theme, or -1 if it has not been determined yet. */
	int themeId = -1;

	/** The current status text. */
	String statusText;

	/** An instance of the audio service. */
	AudioService audioService;

	/** The receiver that gets status updates from the audio service. */
	private Audio121165$AudioServiceReceiver audioReceiver;

	boolean serviceReady;

	/** True if the activity is connected to the audio service. */
	boolean connected = false;

	/** The audio file cache service. */
	AudioCacheService cacheService;

	/** The type of stream to use by default. */
	private StreamType streamType = StreamType.STREAM;

	/** An AsyncTask that retrieves metadata for the current audio track. */
	private TrackInfoTask3 metadataTask;

	/** A toast notification. */
	private Toast toast = null;

	/** True if a bind to the audio service has been requested. */
	private boolean bindRequested = false;

	/** A view containing a set of controls for displaying track info. */
	private View trackInfoView;

	/** An AsyncTask for fetching information about an audio item. */
	TrackInfoTask3 infoTask;

	/** True if the playlist can be expanded. */
	private boolean playlistExpandable;

	/** A broadcast receiver that receives "set ringtone" messages. */
	private Audio121165$SetRingtoneReceiver ringtoneReceiver;

	/** True if ringtone actions are enabled. */
	private boolean ringtoneEnabled = true;

	/** True if notification sound actions are enabled. */
	private boolean notificationEnabled = true;

	/** True if alarm sound actions are enabled. */
	private boolean alarmEnabled = true;

	/** True if the Share item is enabled on the context menu. */
	private boolean shareEnabled = true;

	/** True if the Share button is enabled on the options menu. */
	private boolean shareMenuEnabled = true;
	// Share provider of the options menu, kept so its intent can follow track changes
	private ShareActionProvider shareActionProvider;

	/** The receiver that gets status updates from the PlaylistManager. */
	private Audio121165$PlaylistManagerReceiver playlistReceiver;

	/** True if playback should start the next time the list is restored. */
	boolean needsPlaylistReload;

	boolean blinkVisible = false;

	/** An item for which info is being retrieved. */
	AudioItem pendingItem;

	/** The last Bad7 HTML. */
	volatile String lastHtml;

	/** The last Y scroll position of the description area in the track info dialog. */
	int trackInfoScrollY;

	/** The last known track title. */
	String trackInfoTitle;

	/** The last known album name. */
	String trackInfoAlbum;

	/** The last known artist name. */
	String trackInfoArtist;

	/** The last known release year. */
	String trackInfoYear;

	/** The last known shoutcast string. */
	String trackInfoShoutcast;

	/** The last known description text. */
	String trackInfoDescription;

	/** Handler for posting work to the UI thread. */
	private final Handler handler = new Handler();

	/** Helper for the action bar's home button. */
	private static HomeUpHelper homeUpHelper = new HomeUpHelper();

	/** Connection to the audio service. */
	private ServiceConnection audioConnection = new PlaybackServiceConnection14(this);

	/** Connection to the audio cache service. */
	private ServiceConnection cacheConnection = new CacheServiceConnection36(this);

	/** Timer for the current time display while playback is paused. */
	ProgressTimer progressTimer = new ProgressTimer(new BlinkRunnable27(this));

	/** Runnable for periodically updating the seekbar. */
	Runnable seekUpdater = new ProgressUpdateRunnable21(this);

	/** Formats a playback time for display. */
	static String formatTime(int time)
	{
		return TimeFormatter.format(time);
	}

	/** Builds a human-readable description of a track. */
	private String describeTrack(AudioItem item)
	{
		// The result is the listening_to string around the title with an optional "(artist,
		// album, year)" group and optional visible URI, or the URI alone when there is no title;
		// an empty descriptor gives "". Example: title "Song", artist "Singer", year "1967", no
		// album and a hidden URI give "Song (Singer, 1967)".
		String descriptor;
		if (item != null)
		{
			descriptor = item.getTitle();
			if ((descriptor == null) || (descriptor.length() == 0))
			{
				// Without a title the URI stands in, and artist, album, year and the visible-URI
				// suffix are all skipped. A null or empty URI leaves the descriptor empty.
				descriptor = item.getUri();
				if ((descriptor != null) && (descriptor.length() > 0))
					descriptor = item.getUri();
				else
					descriptor = "";
			}
			else
			{
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = (artist != null) && (artist.length() > 0);
				boolean hasAlbum = (album != null) && (album.length() > 0);
				boolean hasYear = (year != null) && (year.length() > 0);
				// Only present fields are listed, comma separated. The parentheses are added only
				// when at least one is present, so an album alone gives " (Album)".
				if (hasArtist || hasAlbum || hasYear)
				{
					descriptor += " (";
					if (hasArtist)
						descriptor += artist;
					if (hasArtist)
					{
						if (hasAlbum)
							descriptor += ", " + album;
						if (hasYear)
							descriptor += ", " + year;
					}
					else if (hasAlbum)
					{
						descriptor += album;
						if (hasYear)
							descriptor += ", " + year;
					}
					else if (hasYear)
						descriptor += year;
					descriptor += ")";
				}

				// A visible URI is appended after the details, separated by one space.
				if (item.showsUri())
				{
					if (descriptor.length() > 0)
						descriptor += " ";
					descriptor += item.getUri();
				}
			}
		}
		else
			descriptor = "";

		return (descriptor.length() > 0) ? getString(R.string.listening_to, descriptor) : "";
	}

	/** Sets the selected item as a ringtone, notification sound or alarm sound. */
	private void setAsRingtone(int position, int ringtoneType)
	{
		// Check that an SD card is present.
		String status = Environment.getExternalStorageState();
		// Checks run in this order, and each failure shows a toast and returns. ringtoneTypeName
		// throws IllegalArgumentException for anything but the ringtone, notification or alarm
		// constant, so ringtoneType must be one of those three even when the storage check fails.
		if (!Environment.MEDIA_MOUNTED.equals(status))
		{
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
				ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
			return;
		}

		if (playlist == null)
		{
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			return;
		}

		// An out-of-range position yields the "could not get item" toast rather than an exception.
		AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
		if (item == null)
		{
			Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			return;
		}

		// Don't set ringtones to streams.
		if (item.getStreamType().isLive())
		{
			Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
			return;
		}

		// Ensure that ringtones are not set on non-phone devices.
		if (!hasPhone() && (ringtoneType == RingtoneManager.TYPE_RINGTONE))
		{
			Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
			return;
		}

		// Send and start the IntentService.
		Intent requestIntent = new Intent(this, SetRingtoneService.class);
		// These extra keys form the contract with SetRingtoneService and must match what it reads.
		// The item travels as a Parcelable.
		requestIntent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_ITEM", item);
		requestIntent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
		requestIntent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
		// The outcome comes back as a RINGTONE_SET or ERROR broadcast, which SetRingtoneReceiver
		// hears only between onStart and onStop.
		startService(requestIntent);
	}

	/**
	 * Makes a request to the PlaylistManager service to load the playlist.
	 * @param maxAgeMilliseconds The maximum age of the saved playlist.
	 */
	private void loadPlaylist(long maxAgeMilliseconds)
	{
		// Answered by a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast; on NOT_LOADED the
		// receiver expands the playlist from resources instead. maxAgeMilliseconds bounds how old
		// the saved copy may be.
		Intent requestIntent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121165.PlaylistManager.action.LOAD", null, this, Audio121165_PlaylistManager.class);
		// expandPlaylist and savePlaylist use the same file name, so all three refer to one saved
		// copy.
		requestIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", "Audio121165_playlist.json");
		requestIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
		startService(requestIntent);
	}

	/**
	 * Restores the previous playlist position and refreshes the adapters.
	 * @param list The ListView to restore.
	 */
	private void restoreListState(ListView list)
	{
		// The adapter is created once and afterwards only re-pointed at the current playlist, so
		// one adapter instance survives reloads.
		if (list == null)
			return;

		if (getListAdapter() == null)
		{
			PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio121165);
			setListAdapter(adapter);
		}
		else
		{
			PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
			if (adapter != null)
				adapter.setPlaylist(playlist);
		}

		// Restores the position that saveListPosition stored in this activity's own preferences.
		// With nothing saved, both values default to 0, the top of the list.
		SharedPreferences state = getPreferences(MODE_PRIVATE);
		if (state != null)
		{
			int position = state.getInt("listIndex", 0);
			int top = state.getInt("listTop", 0);
			getListView().setSelectionFromTop(position, top);
		}

		// One-shot: the first track starts only when the service is idle, or stopped on a
		// different playlist. The flag is cleared either way, so a later refresh never restarts
		// playback.
		if (needsPlaylistReload && (playlist != null) && (audioService != null))
		{
			boolean currentList = playlist.isSamePlaylist(audioService.getPlaylist());
			if (!audioService.hasTrack() || (audioService.isStopped() && !currentList))
				playTrack(0);
			needsPlaylistReload = false;
		}
	}

	/**
	 * Static bridge so receivers in separate classes can reach the private method.
	 */
	static void refreshList(Audio121165 activity, ListView list)
	{
		activity.restoreListState(list);
	}

	/** Stores the info shown in the track info dialog for the specified item. */
	static void setTrackInfo(Audio121165 activity, AudioItem item, StreamMetadata metadata)
	{
		// Identity comparison: only the exact object StreamMetadata.empty() returns counts as no
		// metadata. item must not be null on either branch.
		if ((metadata != null) && (metadata != StreamMetadata.empty()))
		{
			String newline = System.getProperty("line.separator");
			// With a current song, the title gets a blank line and the song name appended after
			// it.
			if (metadata.getSongTitle().length() > 0)
				activity.trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			else
				activity.trackInfoTitle = item.getTitle();
			// A non-zero status reads as online. Each statistic goes on its own line, and bitrate
			// comes last with no trailing separator.
			activity.trackInfoShoutcast = new StringBuilder()
				.append((metadata.getStatus() != 0) ? activity.getString(R.string.metadata_status_online)
					: activity.getString(R.string.metadata_status_offline)).append(newline)
				.append(activity.getString(R.string.metadata_current_listeners,
					Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(newline)
				.append(activity.getString(R.string.metadata_peak_listeners,
					Integer.valueOf(metadata.getPeakListeners()))).append(newline)
				.append(activity.getString(R.string.metadata_max_listeners,
					Integer.valueOf(metadata.getMaxListeners()))).append(newline)
				.append(activity.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
				.toString();
		}
		else
		{
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}
		// Artist, album and year are always cleared, so the dialog hides those sections for every
		// item shown through this path.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getDescription();
	}

	/** Shows the specified track info in the track info dialog, if it is open. */
	private void showTrackInfo(final AudioItem sourceItem, final StreamMetadata metadata)
	{
		// Both fields are cleared before posting, so cancelling the progress dialog after this
		// point no longer cancels a task. The dialog update itself runs later on the UI thread.
		infoTask = null;
		pendingItem = null;
		if (handler != null)
			handler.post(new PlaybackStartRunnable2(this, sourceItem, metadata));
	}

	/** Updates the shuffle indicator. */
	private void updateShuffleIndicator(PlayOrder mode)
	{
		ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);

		if (indicator != null)
		{
			// Any order other than SHUFFLE shows the off icon.
			switch (mode)
			{
			case SEQUENTIAL:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Sets shuffle mode, updates the onscreen indicator, and optionally shows a
	 * Toast notification.
	 * @param mode The new shuffle mode to use.
	 * @param message If non-empty, this message will be displayed in a Toast.
	 */
	private void setShuffleMode(PlayOrder mode, String message)
	{
		// The activity's playlist is reshuffled every time shuffle is turned on, even if it was
		// already on.
		if (playlist != null)
		{
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE)
				playlist.shuffle();
		}

		Playlist audioPlaylist = (audioService != null) ? audioService.getPlaylist() : null;
		if (audioPlaylist != null)
		{
			audioPlaylist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE)
			{
				// The service's playlist is reshuffled only when it does not already share the
				// activity's shuffle, so matching playlists keep one order. With no activity
				// playlist, it always reshuffles.
				if ((playlist == null) || !audioPlaylist.hasSameOrder(playlist))
					audioPlaylist.shuffle();
			}
		}

		updateShuffleIndicator(mode);

		// Save the current shuffle mode setting.
		SharedPreferences state = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
		// Stored under a file name shared with getPlaylistMode and getRepeatMode. commit writes
		// synchronously, before any toast.
		if (state != null)
		{
			SharedPreferences.Editor editor = state.edit();
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

		// A null or empty message stays silent; the options-menu items pass null.
		if (message != null && message.length() > 0)
			showToast(message);
	}

	/** Updates the repeat indicator. */
	private void updateRepeatIndicator(RepeatMode mode)
	{
		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);

		if (indicator != null)
		{
			switch (mode)
			{
			case OFF:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Sets repeat mode, updates the onscreen indicator, and optionally shows a
	 * Toast notification.
	 * @param mode The new repeat mode to use.
	 * @param message If non-empty, this message will be displayed in a Toast.
	 */
	private void setRepeatMode(RepeatMode mode, String message)
	{
		// Unlike shuffle, repeat mode is set on the service itself rather than on the service's
		// playlist.
		if (audioService != null)
			audioService.setRepeatMode(mode);
		if (playlist != null)
			playlist.setRepeatMode(mode);

		updateRepeatIndicator(mode);

		// Save the current repeat mode setting.
		SharedPreferences state = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
		if (state != null)
		{
			SharedPreferences.Editor editor = state.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0)
			showToast(message);
	}

	/**
	 * Shows either the play or the pause button.
	 * @param playTrack If true, the current track is being played.
	 */
	private void updatePlayPauseButtons(boolean playTrack)
	{
		// The pause button shows only while playing and only when the service runs this playlist;
		// otherwise play shows. Whenever both views are found, exactly one of them is visible.
		boolean playFile = playTrack && isPlaybackActive();

		// Looked up lazily and cached; a view not found now is looked up again on the next call.
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
		{
			if (playFile)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		}

		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
		{
			if (playFile)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}

	static boolean isSeekLoggingEnabled()
	{
		return true;
	}

	/** Returns true if the audio file for the specified URI has been cached. */
	static boolean isCached(Audio121165 activity, String uri)
	{
		// False when no cache service is bound or the URI is null or empty. Otherwise it checks
		// for the cache file on disk from the calling thread.
		return (activity.cacheService != null) && (uri != null) && (uri.length() > 0)
			&& new File(activity.cacheService.getPath(uri)).exists();
	}

	/**
	 * Determines if the specified HTML is different from that previously displayed.
	 * @param html The proposed new HTML.
	 * @return True if the specified string is different from that previously displayed.
	 */
	private boolean isNewTrack(String html)
	{
		// A null value is never new. While lastHtml is null, any non-null value is new.
		return (html != null) && !html.equals(lastHtml);
	}

	/** Plays a new track. */
	private void playTrack(int itemNumber)
	{
		// The index is set before the adapter lookup, so it changes even when nothing ends up
		// playing.
		if (playlist != null)
			playlist.setCurrentIndex(itemNumber);

		// The list adapter must already be set. The position is used as both the adapter index and
		// the playlist index.
		AudioItem item = (AudioItem) getListAdapter().getItem(itemNumber);
		if (item == null)
			return;

		// Without a service instance nothing is started.
		if (audioService != null)
		{
			// The service receives this playlist before the play intent, so TRACK_INDEX refers to
			// it.
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent start = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			start.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", itemNumber);
			startService(start);
			// Dropping the cached title view makes updateSeekBar refill the title from the
			// service's now-playing text.
			trackTitleView = null;
			// When not yet connected, the start intent doubles as the bind intent. bindRequested
			// then stops onStart from binding a second time.
			if (!connected)
			{
				bindRequested = true;
				bindService(start, audioConnection, Context.BIND_AUTO_CREATE);
			}
			else
				updateSeekBar();
		}
	}

	static void postTrackInfo(Audio121165 activity, AudioItem item, StreamMetadata metadata)
	{
		activity.showTrackInfo(item, metadata);
	}

	/** Passes the activity's playlist to the audio service, keeping the service's current track. */
	static void syncServicePlaylist(Audio121165 activity, Playlist playlist)
	{
		// Hands the playlist to the service. If the service holds another copy of the same
		// playlist, the new copy first takes over the service's current track. If the service's
		// playlist is a different playlist, nothing is handed over.
		if ((activity.audioService != null) && (playlist != null))
		{
			Playlist audioPlaylist = activity.audioService.getPlaylist();
			if (audioPlaylist != null)
			{
				if (!audioPlaylist.equals(activity.playlist))
				{
					if (!audioPlaylist.isSamePlaylist(playlist))
						return;

					// Set track position by name.
					int current = audioPlaylist.getCurrentIndex();
					// The service's index is trusted only while it still points at the service's
					// current item. Otherwise the item is searched for in the new playlist, first
					// by object, then by URI.
					if ((current == -1) || !AudioItem.isSameItem(audioPlaylist.getItem(current), activity.audioService.getCurrentItem()))
					{
						AudioItem item = activity.audioService.getCurrentItem();
						if (item != null)
						{
							// Match the object if possible; otherwise fall back to matching the URI.
							current = playlist.indexOf(item);
							if (current == -1)
								current = playlist.indexOfUri(item.getUri());
						}
						else
							current = -1;
					}
					// An index taken from the old copy is reused unchanged. -1 or an out-of-range
					// value leaves the new playlist's own index.
					if (playlist.isValidIndex(current))
						playlist.setCurrentIndex(current);
				}
				// This runs even when the service holds the activity's own list object, so the
				// play/pause state is always copied from the service.
				playlist.setPlayerState(activity.audioService.getState()); // Sync play/pause state.
			}
			// When the service has no playlist, the new one is handed over without any index
			// matching.
			activity.audioService.setPlaylist(playlist);
			activity.audioService.refresh();
		}
	}

	static void setPlayPauseButtons(Audio121165 activity, boolean playTrack)
	{
		activity.updatePlayPauseButtons(playTrack);
	}

	/**
	 * Displays a Toast notification having the specified message text.  If
	 * there is a toast currently showing, its text will be replaced.  This
	 * method does nothing if the text is null or empty.
	 * @param text The text to display within the notification.
	 */
	private void showToast(String text)
	{
		if (text == null || text.length() == 0)
			return;

		// One Toast is reused, so rapid messages replace each other's text instead of queueing.
		if (toast == null)
			toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		if (toast != null)
		{
			toast.setText(text);
			toast.show();
		}
	}

	static boolean isPositionLoggingEnabled()
	{
		return false;
	}

	static boolean isNewHtml(Audio121165 activity, String html)
	{
		return activity.isNewTrack(html);
	}

	/**
	 * Returns a human-readable description of a ring tone type.
	 * @param type The ringtone type.
	 * @return A non-null, non-empty string naming that ringtone type.
	 */
	private String ringtoneTypeName(int type)
	{
		String name;
		switch (type)
		{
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
			// Callers must pass one of the three RingtoneManager types; anything else throws.
			throw new IllegalArgumentException("Invalid type: " + type);
		}

		return name;
	}

	/**
	 * Sets the text of the total time text view.
	 * @param time The time text to display.
	 */
	private void setTotalTime(String time)
	{
		if (totalTimeView == null)
			totalTimeView = (TextView) findViewById(R.id.time_total);
		if (totalTimeView != null)
			totalTimeView.setText(time);
	}

	static boolean isTextLoggingEnabled()
	{
		return true;
	}

	static int resetTrackInfoScroll(Audio121165 activity)
	{
		activity.trackInfoScrollY = 0;
		return 0;
	}

	/**
	 * Sets the text of the current time text view.
	 * @param time The time text to display.
	 */
	final void setCurrentTime(String time)
	{
		if (currentTimeView == null)
			currentTimeView = (TextView) findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(time);
	}

	static boolean isCacheLoggingEnabled()
	{
		return false;
	}

	static AudioItem clearPendingItem(Audio121165 activity)
	{
		activity.pendingItem = null;
		return null;
	}

	/**
	 * Sends a message to the PlaylistManager service to expand this
	 * activity's playlist.
	 */
	final void expandPlaylist()
	{
		// Must match the file name in loadPlaylist and savePlaylist.
		String plistName = "Audio121165_playlist.json";

		Intent requestIntent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121165.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio121165_PlaylistManager.class);
		// Same playlist name and owner as the non-expandable playlist built in onCreate. Shuffle
		// and repeat come from preferences.
		Playlist plist = new PlaylistExpander(this).setId("Audio121165/playlist_578173_608504_121165")
			.setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();

		if (plist != null)
		{
			// The playlist is handed over through static state, so it must be set before the
			// service starts.
			Audio121165_PlaylistManager.setCurrentPlaylist(plist);
			// Tracks are passed as resource array ids, not values; these are the same four arrays
			// onCreate reads.
			requestIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID", R.array.Audio121165_track_files);
			requestIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio121165_track_titles);
			requestIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio121165_track_descriptions);
			requestIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio121165_track_types);
			requestIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", plistName);
			requestIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(requestIntent);
			// The spinner shows until a PLAYLIST_EXPANDED or ERROR_EXPANDING broadcast hides it.
			showRefreshProgress();
		}
		else
		{
			// On failure the list keeps showing the current playlist.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			restoreListState(getListView());
		}
	}

	final void setTrackTitle(String title)
	{
		// Kept even when the view is not found, so onSaveInstanceState can still save it.
		statusText = title;
		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(title);
		if (shareActionProvider != null)
			shareActionProvider.setShareIntent(buildShareIntent());
	}

	static TrackInfoTask3 clearInfoTask(Audio121165 activity)
	{
		activity.infoTask = null;
		return null;
	}

	/** Returns the current repeat mode. */
	final RepeatMode getRepeatMode()
	{
		// When preferences are available, the stored name always wins and defaults to OFF. The
		// playlist and service fallbacks therefore run only if getSharedPreferences returns null.
		// valueOf throws IllegalArgumentException for a stored name the enum lacks.
		RepeatMode mode = null;
		SharedPreferences state = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
		if (state != null)
			mode = RepeatMode.valueOf(state.getString("REPEAT_MODE", RepeatMode.OFF.name()));

		if (mode != null)
			; // No reset repeat mode needed.
		else if (playlist != null)
			mode = playlist.getRepeatMode();
		else if (audioService != null)
			mode = audioService.getRepeatMode();
		else
			mode = RepeatMode.OFF;

		return mode;
	}

	/** Returns the current shuffle mode. */
	final PlayOrder getPlaylistMode()
	{
		// Same rule as getRepeatMode, with SEQUENTIAL as the default.
		PlayOrder mode = null;
		SharedPreferences state = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
		if (state != null)
			mode = PlayOrder.valueOf(state.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));

		if (mode != null)
			; // No reset mode needed.
		else if (playlist != null)
			mode = playlist.getPlayOrder();
		else if (audioService != null)
			mode = audioService.getPlayOrder();
		else
			mode = PlayOrder.SEQUENTIAL;

		return mode;
	}

	/** Saves the scroll position of the current track list so it can be restored later. */
	private void saveListPosition()
	{
		// Saves the first visible row and its pixel offset so restoreListState lands on the same
		// spot. For example, row 12 scrolled up 30 px is stored as 12 and -30.
		int position = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int top = (view == null) ? 0 : view.getTop();

		SharedPreferences state = getPreferences(MODE_PRIVATE);
		if (state != null)
		{
			SharedPreferences.Editor editor = state.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", position);
				editor.putInt("listTop", top);

				// Player state and current track are stored only when a playlist exists.
				if (playlist != null)
				{
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/** Returns true if the audio service is currently running this playlist. */
	final boolean isPlaybackActive()
	{
		// True only when the service's playlist is the same playlist as this activity's. Most UI
		// updates are skipped while the service plays another list.
		return (audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	static void stopProgressTimer(Audio121165 activity)
	{
		// Does nothing until the current-time view has been looked up.
		if ((activity.progressTimer != null) && (activity.currentTimeView != null))
		{
			activity.progressTimer.stop();
			activity.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/** Returns true if the device this application is running on has telephony hardware. */
	private boolean hasPhone()
	{
		TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as having a phone, so only a reported PHONE_TYPE_NONE
		// blocks ringtones.
		return (telephony == null) || (telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/** Returns an intent for sharing this track. */
	private Intent buildShareIntent()
	{
		// Text priority: first the service's now-playing text (unless it is the no-track text)
		// plus a visible URI; else the playlist's current item; if that gives nothing, the
		// activity title.
		String status = "";
		if ((audioService != null) && audioService.hasTrack())
		{
			String tempStatus = audioService.getNowPlayingText();
			if ((tempStatus != null) && (tempStatus.length() > 0) &&
				!tempStatus.equals(getString(R.string.no_track)))
			{
				status = getString(R.string.listening_to, tempStatus);
			}

			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.showsUri())
			{
				if (status.length() > 0)
					status += " ";
				status += item.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1)
			status = describeTrack(playlist.getCurrentItem());

		if (status.length() == 0)
			status = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, status);
		return shareIntent;
	}

	/** Shows the refresh progress indicator. */
	private void showRefreshProgress()
	{
		// If the refresh item does not exist yet, the request is remembered, and
		// onCreateOptionsMenu applies it once the item exists.
		if (refreshItem != null)
		{
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressVisible = false;
		}
		else
			progressVisible = true;
	}

	static void resetSeekBar(Audio121165 activity)
	{
		if (activity.seekBar == null)
			activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		if (activity.seekBar != null)
			activity.seekBar.setProgress(0);
		activity.setCurrentTime("0:00");
	}

	/** Hides the refresh progress indicator. */
	final void hideRefreshProgress()
	{
		if (refreshItem != null)
			refreshItem.setActionView(null);
		progressVisible = false;
	}

	/** Updates the audio player's seek bar. */
	final void updateSeekBar()
	{
		// Looked up on every call, so a view dropped in onStop is found again.
		seekBar = (SeekBar) findViewById(R.id.seekbar);

		if (seekBar != null)
		{
			// The seek bar is enabled only while the service runs this playlist.
			if ((audioService != null) && isPlaybackActive())
			{
				seekBar.setEnabled(true);
				if (audioService.hasTrack())
				{
					// Progress, max and the time texts all use the service's units. A position or
					// duration of -1 shows 0:00.
					seekBar.setMax(audioService.getDuration());

					// Ensure that the text fields are set, in case this method
					// is called before the audio player begins playback.
					if (trackTitleView == null)
						setTrackTitle(audioService.getNowPlayingText());

					int position = audioService.getPosition();
					if (position != -1)
					{
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					}
					else
					{
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}

					int len = audioService.getDuration();
					if (len != -1)
						setTotalTime(TimeFormatter.format(len));
					else
						setTotalTime("0:00");

					// Schedules the next refresh after one second, only while playing; paused time
					// is handled by progressTimer.
					if (audioService.isPlaying())
						seekBar.postDelayed(seekUpdater, 1000);
				}
				else
					seekBar.setProgress(0);

				// A new listener is attached on every call.
				seekBar.setOnSeekBarChangeListener(new SeekBarListener21(this));

				updatePlayPauseButtons(audioService.isPlaying());
			}
			else
				seekBar.setEnabled(false);
		}
	}

	/** Asks the PlaylistManager service to save the current playlist. */
	final void savePlaylist()
	{
		String plistName = "Audio121165_playlist.json";
		Intent requestIntent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121165.PlaylistManager.action.SAVE", null, this, Audio121165_PlaylistManager.class);
		requestIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", plistName);
		// Static handoff to the service; it must be set before startService.
		Audio121165_PlaylistManager.setCurrentPlaylist(playlist);
		startService(requestIntent);
	}

	static void startProgressTimer(Audio121165 activity)
	{
		if (activity.progressTimer != null)
			activity.progressTimer.start();
	}

	static void updateIndicators(Audio121165 activity)
	{
		activity.updateShuffleIndicator(activity.getPlaylistMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
	}

	static void playFirstTrack(Audio121165 activity)
	{
		activity.playTrack(0);
	}

	static boolean clearPlaylistReload(Audio121165 activity)
	{
		activity.needsPlaylistReload = false;
		return false;
	}

	static PlaylistLoader clearSavedPlaylist(Audio121165 activity)
	{
		activity.savedPlaylist = null;
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, final int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		// The ad manager is notified before super, which may finish the activity.
		InterstitialAdManager.onActivityBackPressed(this);
		super.onBackPressed();
	}

	/** Responds to the button-clicking user. */
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View view)
	{
		Intent serviceIntent;
		if (view != null)
		{
			int id = view.getId();
			if (id == R.id.play)
			{
				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.refresh();
					serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Play sends the playlist's current index, or 0 with no playlist. The service
					// receives the playlist first, so the index refers to it.
					serviceIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
					// Same player type 0 that onStart binds with.
					serviceIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
					startService(serviceIntent);
				}
			}
			else if (id == R.id.pause)
			{
				if (audioService != null)
				{
					serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				}
			}
			else if (id == R.id.stop)
			{
				if (audioService != null)
				{
					serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				}
			}
			else if (id == R.id.prev)
			{
				// When the service is not on this playlist, previous and next only move this
				// playlist's index and redraw the rows; nothing starts playing.
				if (isPlaybackActive())
				{
					serviceIntent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				}
				else if (playlist != null)
				{
					playlist.previous();
					BaseAdapter list = (BaseAdapter) getListAdapter();
					if (list != null)
						list.notifyDataSetChanged();
				}
				else
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			else if (id == R.id.next)
			{
				if (isPlaybackActive())
				{
					serviceIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				}
				else if (playlist != null)
				{
					playlist.advance(AdvanceReason.MANUAL);
					BaseAdapter list = (BaseAdapter) getListAdapter();
					if (list != null)
						list.notifyDataSetChanged();
				}
				else
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			else if (id == R.id.indicator_shuffle_box)
			{
				if (getPlaylistMode() == PlayOrder.SEQUENTIAL)
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				else
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
			else if (id == R.id.indicator_repeat_box)
			{
				// Each tap cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF.
				RepeatMode orig = getRepeatMode();
				switch (orig)
				{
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

	/** An item in the context menu has been selected. */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean result;

		// Menu items carry the list position as their id and the action as their group.
		// onCreateContextMenu adds only groups 1 to 4 and 6. An id of -1 goes to the superclass.
		int index = item.getItemId();
		if (index != -1)
		{
			result = true;
			Intent requestIntent;
			// onCreateContextMenu adds the same offset when it checks the index, so both agree on
			// which track is meant.
			index += listOffset; // Adjust for the onscreen list.
			switch (item.getGroupId())
			{
			case 1:
				if (ringtoneEnabled)
					setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2:
				if (notificationEnabled)
					setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3:
				if (alarmEnabled)
					setAsRingtone(index, RingtoneManager.TYPE_ALARM);
				break;
			case 4:
				if (shareEnabled)
				{
					Intent shareIntent = null;
					if (playlist != null)
					{
						// getItem is called without isValidIndex; the index was checked when the
						// menu was built.
						AudioItem audioItem = playlist.getItem(index);
						if (audioItem != null)
						{
							String status = describeTrack(audioItem);

							if (status.length() == 0)
								status = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));

							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, status);
						}
						else
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					}
					else
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();

					if (shareIntent != null)
						startActivity(shareIntent);
				}
				break;
			case 6:
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null)
					{
						audioItem.getStreamType().isLive();
						pendingItem = audioItem;
						// Dialog 3 is the progress dialog; onPrepareDialog starts the info fetch
						// for pendingItem.
						showDialog(3);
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
				// Pause and stop apply only when this row is the track the service is on in this
				// same playlist.
				if ((audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
				{
					audioService.refresh();
					audioService.setAutoPlay(false);
					requestIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(requestIntent);
				}
				break;
			case 17:
				if ((audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
				{
					audioService.refresh();
					audioService.setAutoPlay(false);
					requestIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(requestIntent);
				}
				break;
			case 18:
				if ((audioService != null) && (playlist != null))
				{
					// For the service's current track this seeks to 0. In either case, the cached
					// length is reset to 0 only when the cache service is bound.
					boolean changed = false;
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
					{
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (cacheService != null)
							cacheService.setLength(playlist.getItemUri(index), 0);
						changed = true;
					}
					else if (cacheService != null)
					{
						cacheService.setLength(playlist.getItemUri(index), 0);
						changed = true;
					}
					if (changed)
					{
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				break;
			case 11:
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null)
					{
						// Non-downloadable items and live streams are skipped. Without a bound
						// cache service, the request goes out as an intent. AUTOPLAY matches the
						// last startDownload argument: true here, false for group 12.
						if (!audioItem.isCacheable() || audioItem.getStreamType().isLive())
							; // Pass
						else if (cacheService != null)
							cacheService.startDownload(audioItem.getUri(), false, true);
						else
						{
							requestIntent = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							requestIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", audioItem.getUri());
							requestIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", true);
							startService(requestIntent);
						}
					}
				}
				break;
			case 12:
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null)
					{
						if (!audioItem.isCacheable() || audioItem.getStreamType().isLive())
							; // Pass
						else if (cacheService != null)
							cacheService.startDownload(audioItem.getUri(), false, false);
						else
						{
							requestIntent = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							requestIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", audioItem.getUri());
							requestIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", false);
							startService(requestIntent);
						}
					}
				}
				break;
			case 13:
				// Cancelling needs the bound cache service; otherwise nothing happens.
				if ((playlist != null) && (cacheService != null))
				{
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null)
						cacheService.cancelDownload(audioItem.getUri());
				}
				break;
			case 19:
				if (playlist != null)
				{
					AudioItem audioItem = playlist.getItem(index);
					if (audioItem != null)
					{
						// Deleting falls back to a service intent when the cache service is not
						// bound.
						if (cacheService != null)
							cacheService.deleteItem(audioItem.getUri());
						else
						{
							requestIntent = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							requestIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", audioItem.getUri());
							startService(requestIntent);
						}
					}
				}
				break;
			default:
				result = super.onContextItemSelected(item);
			}
		}
		else
			result = super.onContextItemSelected(item);

		return result;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// Inflate the audio control section.
		ViewStub controlStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlStub != null)
		{
			controlStub.setLayoutResource(R.layout.music_controls);
			// View.NO_ID keeps the id the inflated layout already has.
			controlStub.setInflatedId(View.NO_ID);
			View musicControl = controlStub.inflate();
			if (musicControl == null)
				controlStub.setVisibility(View.GONE);
			else
			{
				// Set the color of the track title text.
				TextView text = (TextView) musicControl.findViewById(R.id.track_title);
				if (text != null)
				{
					// An unparseable color leaves the default text color.
					try
					{
						String grey = "#bebebe";
						text.setTextColor(Color.parseColor(grey));
					}
					catch (IllegalArgumentException e)
					{
						// Do nothing if we can't parse the color - the default color will be used.
					}
				}
			}
		}

		// Looked up after the stub is inflated; views inside the stub do not exist before that.
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
			playButton.setOnClickListener(this);
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			pauseButton.setOnClickListener(this);

		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null)
			prevButton.setOnClickListener(this);

		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null)
			nextButton.setOnClickListener(this);

		View shuffleIndicator = findViewById(R.id.indicator_shuffle_box);
		if (shuffleIndicator != null)
			shuffleIndicator.setOnClickListener(this);

		View repeatIndicator = findViewById(R.id.indicator_repeat_box);
		if (repeatIndicator != null)
			repeatIndicator.setOnClickListener(this);

		// UI is loaded - we can attempt to use the action bar now.
		if (themeId == -1)
			themeId = ActionBarHelper.getThemeId((Context) this);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			ActionBarHelper.setupActionBar(actionBar, false, homeUpHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		// Set onscreen controls and initialize.
		ListView listView = getListView();
		registerForContextMenu(listView);

		// Set background image.
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null)
			ImageLoader.load(backgroundImage, getResources(), R.drawable.audio121165_background_image);

		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null)
			frosting.setBackgroundColor(2134061875);

		boolean restoreTrackInfo = false;
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");

			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// Restore is needed when a fetch was pending or the dialog was open. Either case makes
			// the playlist load below use a maximum age of 0.
			restoreTrackInfo = (pendingItem != null) ? true : showingTrackInfo;

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
				setTrackTitle(statusText);
			// Restored so that a refresh running across a configuration change shows its spinner
			// again.
			progressVisible = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// Three cases. Manager idle and playlist expandable: load the saved copy with a limit of
		// 86400000 ms (24 hours), or 0 while track-info state is restored. Idle and not
		// expandable: build the playlist straight from the resource arrays. Manager busy: wait for
		// its broadcast.
		needsPlaylistReload = false;
		if (!Audio121165_PlaylistManager.isLoadingOrExpanding(this))
		{
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio121165_track_types, R.array.Audio121165_track_files);
			if (playlistExpandable)
			{
				needRefresh = true;
				loadPlaylist((!showingTrackInfo && !restoreTrackInfo) ? 86400000L : 0L);
			}
			else
			{
				playlist = new PlaylistExpander(this)
					.setId("Audio121165/playlist_578173_608504_121165")
					.fromResources(this, R.array.Audio121165_track_files, R.array.Audio121165_track_titles,
						R.array.Audio121165_track_descriptions, R.array.Audio121165_track_types)
					.setSource(PlaylistSource.AUTOMATIC)
					.setPlayOrder(getPlaylistMode())
					.setRepeatMode(getRepeatMode())
					.setOwner(getClass().getName())
					.build();
				restoreListState(listView);
			}
		}
		else
		{
			// After a restore, playlistExpandable and needRefresh already came from the bundle.
			if (savedInstanceState == null)
			{
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio121165_track_types, R.array.Audio121165_track_files);
				needRefresh = playlistExpandable;
			}
			// A running expand shows the refresh spinner again.
			if (Audio121165_PlaylistManager.isExpanding(this))
				showRefreshProgress();
		}

		// Volume keys adjust music volume while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		InterstitialAdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));

		ScreenHelper.apply(this);

		Display defaultDisplay = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (defaultDisplay != null)
			lastRotation = defaultDisplay.getRotation();
	}

	/** Creates a context menu for list items. */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View convertView, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, convertView, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// info.position goes into the item id unadjusted; onContextItemSelected adds listOffset
		// again.
		int position = info.position + listOffset;
		if ((playlist != null) && playlist.isValidIndex(position))
		{
			AudioItem item = playlist.getItem(position);
			if (item != null)
			{
				menu.setHeaderTitle(item.getTitle());
				// The track info entry appears only for a non-null item. The ringtone entry also
				// requires telephony.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			if (ringtoneEnabled && hasPhone())
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			if (notificationEnabled)
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			if (alarmEnabled)
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			if (shareEnabled)
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
		}
	}


	/** Creates a new dialog for the specified id. */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;

		// Dialog ids: 0 from DialogFactory, 2 for track info, 3 for the "getting track info"
		// progress dialog.
		switch (id)
		{
		case 0:
			dialog = DialogFactory.createAboutDialog(this);
			break;

		case 2:
			// Kept in a field so onPrepareDialog and onSaveInstanceState can reach its views.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// Both dismissal paths clear showingTrackInfo, so saved state no longer
						// records an open dialog.
						showingTrackInfo = false;
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					public void onCancel(DialogInterface dialog)
					{
						showingTrackInfo = false;
					}
				})
				.create();
			break;

		case 3:
			ProgressDialog pdialog = new ProgressDialog(this);
			dialog = pdialog;
			pdialog.setMessage(getString(R.string.getting_track_info));
			pdialog.setIndeterminate(true);
			pdialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				public void onCancel(DialogInterface dialog)
				{
					// Cancelling aborts the running fetch and clears pendingItem, which
					// onSaveInstanceState then skips.
					pendingItem = null;
					if (infoTask != null)
					{
						infoTask.cancel(true);
						infoTask = null;
					}
				}
			});
			break;
		default:
			dialog = super.onCreateDialog(id);
		}

		return dialog;
	}

	/** Creates an options menu for the activity. */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		// The share intent is built when the menu is created and renewed by setTrackTitle.
		if (shareMenuEnabled)
		{
			MenuItem item = menu.findItem(R.id.share);
			if (item != null)
			{
				ShareActionProvider shareProvider = (ShareActionProvider) item.getActionProvider();
				shareActionProvider = shareProvider;
				if (shareProvider != null)
				{
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(buildShareIntent());
				}
			}
		}
		else
			menu.removeItem(R.id.share);

		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item exists only when needRefresh is set. A spinner requested earlier is
		// applied now.
		if (needRefresh)
		{
			refreshItem = menu.findItem(R.id.refresh);
			if (progressVisible)
				showRefreshProgress();
		}
		else
		{
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/** Called when the activity is destroyed. */
	@Override
	protected void onDestroy()
	{
		InterstitialAdManager.onActivityDestroyed(this);
		super.onDestroy();
		AudioService service = audioService;

		if (infoTask != null)
		{
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingItem = null;

		// Only the service reference is dropped here; unbinding happens in onStop.
		audioService = null;

		// Release image memory.
		if (backgroundImage != null)
		{
			// Clears both drawables so the background bitmap is not kept alive through the view.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/** Handles list item selection. */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// Add onscreen offset.
		int index = position + listOffset;
		// A negative index is ignored.
		if (index >= 0)
			playTrack(index);

		super.onListItemClick(l, v, position, id);
	}

	/** Called when an options menu item is selected. */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean itemSelected = false;
		Intent intent;
		switch (item.getItemId())
		{
		case R.id.stop:
			// Stop audio playback.
			if (audioService != null)
			{
				intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			itemSelected = true;
			break;
		case R.id.refresh:
			// Refresh playlist.
			saveListPosition();
			// The list position is saved first, so restoreListState returns to it after the
			// reload.
			expandPlaylist();
			itemSelected = true;
			break;
		case R.id.share:
			// Share the name of current track.
			startActivity(buildShareIntent());
			itemSelected = true;
			break;
		case R.id.shuffle_mode_on:
			// Set shuffle mode on.
			setShuffleMode(PlayOrder.SHUFFLE, null);
			// Shuffle items leave itemSelected false, so the event still reaches ActionBarHelper
			// and the superclass.
			break;
		case R.id.shuffle_mode_off:
			// Set shuffle mode off.
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			// Set repeat mode off (if possible).
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.OFF, null);
				itemSelected = true;
			}
			break;
		case R.id.repeat_mode_single:
			// Set repeat mode to single track (if possible).
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				itemSelected = true;
			}
			break;
		case R.id.repeat_mode_all:
			// Set repeat mode to all tracks (if possible).
			if (playlist != null)
			{
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				itemSelected = true;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null)
			{
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			itemSelected = true;
			break;
		}

		// Short-circuits: ActionBarHelper and the superclass see only items not handled above.
		return itemSelected || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	/** Called when the activity is paused. */
	@Override
	protected void onPause()
	{
		InterstitialAdManager.onActivityPaused(this);

		super.onPause();

		// Saved on every pause, so restoreListState has a position after recreation or a playlist
		// reload.
		saveListPosition();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		if (id == 2)
		{
			// Sections are filled from the trackInfo fields. Each section is hidden entirely,
			// heading and line included, when its text is null or empty.
			if ((showingTrackInfo) && (trackInfoView != null))
			{
				TextView metaText;

				metaText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (metaText != null)
				{
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0))
						metaText.setText(trackInfoTitle);
					else
						metaText.setText(getString(R.string.track_has_no_title));
				}

				View head = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				metaText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
				{
					if (head != null)
						head.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (metaText != null)
					{
						metaText.setText(trackInfoArtist);
						metaText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (head != null)
						head.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (metaText != null)
						metaText.setVisibility(View.GONE);
				}

				head = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				metaText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
				{
					if (head != null)
						head.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (metaText != null)
					{
						metaText.setText(trackInfoAlbum);
						metaText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (head != null)
						head.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (metaText != null)
						metaText.setVisibility(View.GONE);
				}

				head = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				metaText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
				{
					if (head != null)
						head.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (metaText != null)
					{
						metaText.setText(trackInfoYear);
						metaText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (head != null)
						head.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (metaText != null)
						metaText.setVisibility(View.GONE);
				}

				head = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				metaText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
				{
					if (head != null)
						head.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (metaText != null)
					{
						metaText.setText(trackInfoShoutcast);
						metaText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (head != null)
						head.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (metaText != null)
						metaText.setVisibility(View.GONE);
				}

				head = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				metaText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
				{
					if (head != null)
						head.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (metaText != null)
					{
						metaText.setText(trackInfoDescription);
						metaText.setVisibility(View.VISIBLE);
						// Scrolling is posted so it runs after the new text has been laid out.
						ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scroller != null)
							scroller.post(new ScrollToEndRunnable2(this, scroller));
					}
				}
				else
				{
					if (head != null)
						head.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (metaText != null)
						metaText.setVisibility(View.GONE);
				}
			}
		}
		else if (id == 3)
		{
			AudioItem item = pendingItem;
			if (item != null)
			{
				if (item.getStreamType().isLive())
				{
					// For streams, the URI is compared with lastHtml. A repeat shows empty
					// metadata at once instead of fetching again.
					if (isNewTrack(item.getUri()))
					{
						pendingItem = item;
						TrackLoadListener4 callback = new TrackLoadListener4(this, item);
						StreamInfoTask task = new StreamInfoTask(callback);
						infoTask = task;
						task.execute(item.getUri());
					}
					else
						showTrackInfo(item, StreamMetadata.empty());
				}
				else
				{
					pendingItem = item;
					PlaylistLoadCallbackTwo callback = new PlaylistLoadCallbackTwo(this, item);
					// Assets are opened by path under the playlist folder; for example, folder
					// "audio" and URI "a.mp3" give "audio/a.mp3". openFd throws IOException for a
					// missing or compressed asset, and the error is then reported on the UI
					// thread.
					if (item.isAsset())
					{
						AssetInfoTask assetTask = new AssetInfoTask(callback);
						infoTask = assetTask;
						try
						{
							String path = item.getUri();
							String folder = (playlist != null) ? playlist.getFolder() : null;
							if ((folder != null) && !"".equals(folder))
								path = folder + "/" + path;
							assetTask.execute(getAssets().openFd(path));
						}
						catch (IOException e)
						{
							e.printStackTrace();
							infoTask = null;
							pendingItem = null;
							if (handler != null)
								handler.post(new IoErrorRunnable(this, item));
						}
					}
					else
					{
						RemoteInfoTask task = new RemoteInfoTask(callback);
						infoTask = task;
						task.execute(item.getUri());
					}
				}
			}
			else if (handler != null)
				handler.post(new TrackInfoErrorRunnable9(this));
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{

		// Marks the submenu entry for the stored mode each time the menu is shown.
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null)
		{
			SubMenu submenu = item.getSubMenu();
			if (submenu != null)
			{
				PlayOrder mode = getPlaylistMode();
				int id = (mode == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				MenuItem modeItem = submenu.findItem(id);
				if (modeItem != null)
					modeItem.setChecked(true);
			}
		}

		item = menu.findItem(R.id.repeat_mode);
		if (item != null)
		{
			SubMenu submenu = item.getSubMenu();
			if (submenu != null)
			{
				RepeatMode mode = getRepeatMode();
				int id;
				switch (mode)
				{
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
				MenuItem modeItem = submenu.findItem(id);
				if (modeItem != null)
					modeItem.setChecked(true);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Called after onStop() when the activity is being re-displayed to the
	 * user.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();

		// Only for expandable playlists: an EXPANDED status triggers another expand, and SAVED a
		// reload with a 24-hour limit. Other statuses do nothing.
		if (playlistExpandable)
		{
			InterstitialAdManager.onActivityRestarted();

			// Pick up a playlist that was expanded or saved in the meantime.
			PlaylistStatus status = Audio121165_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED)
				expandPlaylist();
			else if (status == PlaylistStatus.SAVED)
				loadPlaylist(86400000L);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle instanceState)
	{
		super.onRestoreInstanceState(instanceState);
		// Kept in a field and applied in onResume.
		listState = instanceState.getParcelable("listState");
	}

	/** Restores the list position when the activity becomes current. */
	@Override
	protected void onResume()
	{
		super.onResume();
		if (listState != null)
		{
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		InterstitialAdManager.onActivityResumed(this);
	}

	/** Notes that configuration data is being retained. */
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/** Saves the current state so it can be restored later. */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Also kept in the field; onResume applies and clears it.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		// Written only when set, so onCreate reads null otherwise.
		if (pendingItem != null)
			outState.putParcelable("GettingTrackInfo", pendingItem);
		outState.putString("LastBad7Html", lastHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && (trackInfoView != null))
		{
			View scroller = trackInfoView.findViewById(R.id.scrollview);
			if (scroller != null)
			{
				// The scroll position is written only while the dialog is open; otherwise onCreate
				// reads 0.
				trackInfoScrollY = scroller.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		// Save the dialog contents as part of the activity state.
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressVisible);
		outState.putBoolean("NeedRefreshAction", needRefresh);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/** Reconnects to the audio service and registers the broadcast receivers. */
	@Override
	protected void onStart()
	{
		super.onStart();
		InterstitialAdManager.onActivityStarted(this);

		// Ensure that our theme has been set.
		ActionBar actionBar = getSupportActionBar();
		ActionBarHelper.updateTheme(actionBar, themeId);

		// Re-read from preferences on every start.
		streamType = PodcastPreferences.getStreamType(this);

		// Connect service and broadcast listener.
		if (!connected && !bindRequested)
		{
			// bindRequested blocks a second bind until onStop unbinds; playTrack may also set it.
			bindRequested = true;
			Intent bindIntent = new Intent("com.CYNEREN.OUMKALTHOUM.audio.action.START", null, this, AudioService.class);
			bindIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
			bindService(bindIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// Receivers are registered here and unregistered in onStop. The null checks keep each one
		// registered once.
		if (audioReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioReceiver = new Audio121165$AudioServiceReceiver(this);
			if (audioReceiver != null)
				registerReceiver(audioReceiver, filter);
		}

		// Listen for results from the ringtone service.
		if (ringtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			ringtoneReceiver = new Audio121165$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, filter);
		}

		// Listen for results from the playlist manager.
		if (playlistReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.Audio121165.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121165.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121165.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121165.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121165.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio121165$PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
				registerReceiver(playlistReceiver, filter);
		}

		// Update seek bar to show current playback state.
		updateSeekBar();
	}

	/** Called when the activity is no longer visible. */
	@Override
	protected void onStop()
	{
		super.onStop();

		// Saves unless the manager is already saving or expanding.
		if (playlistExpandable && !Audio121165_PlaylistManager.isSavingOrExpanding(this))
			savePlaylist();

		if (metadataTask != null)
		{
			metadataTask.cancel(true);
			metadataTask = null;
		}

		if (connected || bindRequested)
		{
			// Both flags are cleared so the next onStart binds again.
			unbindService(audioConnection);
			connected = false;
			bindRequested = false;
		}

		if (audioReceiver != null)
		{
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}

		if (ringtoneReceiver != null)
		{
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if (playlistReceiver != null)
		{
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// Ensure that view references/reuse are not a problem.
		trackTitleView = null;
		// Cached views are dropped and looked up again on next use. Hiding the spinner also clears
		// any pending spinner request.
		seekBar = null;
		hideRefreshProgress();

		InterstitialAdManager.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
		AudioService service = audioService;
	}
}
