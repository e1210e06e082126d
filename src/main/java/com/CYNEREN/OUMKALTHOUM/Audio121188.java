/*
 * A list activity that shows a fixed audio playlist and drives a bound AudioService. onCreate
 * inflates the controls and either asks Audio121188_PlaylistManager to load or expand the list, or
 * builds the list directly from resource arrays. onStart binds the service and registers three
 * receivers whose broadcasts update the playlist, title, seek bar and buttons; onStop unbinds and
 * unregisters them again. Buttons, list clicks and both menus turn into intents for the playback,
 * cache and ringtone services. Shuffle and repeat modes live in shared preferences and are copied
 * onto both the activity's and the service's playlist, while scroll position and track-info dialog
 * state survive restarts.
 */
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
import com.actionbarsherlock.widget.ShareActionProvider;
import com.actionbarsherlock.view.SubMenu;

import java.io.File;
import java.io.IOException;

public class Audio121188 extends SherlockListActivity
	implements View.OnClickListener {
	/**
	 * Shared by all instances and consulted once in onCreate to decide the home-as-up setting.
	 */
	private static HomeUpHelper styleFactory = new HomeUpHelper();
	
	private static boolean enableAutoSetup = true;
	
	private Audio121188$PlaylistManagerReceiver playlistReceiver;
	private Audio121188$AudioServiceReceiver serviceReceiver;
	private Audio121188$SetRingtoneReceiver ringtoneReceiver;
	int themeId = -1; // Make it -1 so it won't match any known constant
	
	/**
	 * Overwritten in onStart from PodcastPreferences.
	 */
	private StreamType playerType = StreamType.STREAM;
	/**
	 * Null until the connection delivers the service and again after onDestroy, so every use is
	 * guarded.
	 */
	AudioService audioService;
	AudioCacheService cacheService;
	boolean cacheReady;
	/**
	 * When a live item's URI equals this value, onPrepareDialog skips the stream lookup and shows
	 * empty metadata. It is kept across restarts under the LastBad7Html key.
	 */
	volatile String lastBadHtml;
	
	/**
	 * bindRequested is set whenever bindService is called and blocks a second bind in onStart.
	 * onStop unbinds when either flag is set and then clears both flags.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	
	/**
	 * Each connection object is passed both to bindService and to the matching unbindService, so
	 * it must stay the same instance.
	 */
	private ServiceConnection playbackConnection =
		new AudioServiceConnectionAlt(this);
	private ServiceConnection cacheConnection =
		new CacheServiceConnectionAlt(this);	
	
	private CacheSyncTask6 metadataTask;
	/**
	 * The item whose info dialog is being prepared. It is saved in the bundle, so a recreated
	 * activity knows that a lookup was running.
	 */
	AudioItem gettingTrackItem;
	/**
	 * The running info lookup, cleared by onTrackInfoLoaded and cancelled in onDestroy.
	 */
	TrackInfoTask3 currentTask;
	boolean showingTrackInfo;
	private View trackInfoView;
	/**
	 * The texts shown by dialog 2. showTrackInfo fills them and the bundle keeps them, so a
	 * recreated dialog shows the same text.
	 */
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The vertical scroll of the info dialog, captured in onSaveInstanceState and reused when the
	 * description is shown again.
	 */
	int trackInfoScrollY;
	
	Playlist playlist;
	
	/**
	 * Package-visible so the receivers can reach them. onStop clears the seek bar, and the lazy
	 * lookups find these views again.
	 */
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;

	private ImageView backgroundImage;

	private ImageButton playButton, pauseButton;
	private boolean ringtoneMenuEnabled = true;
	private boolean notificationMenuEnabled = true;
	private boolean alarmMenuEnabled = true;
	private boolean shareMenuEnabled = true;
	private boolean shareMenuVisible = true;
	// The action bar's share provider, kept so its intent follows the track title
	private ShareActionProvider shareProvider;
	/**
	 * The list view's saved state, taken from the bundle and applied once in onResume.
	 */
	private Parcelable listState;
	boolean blinkVisible = false;
	/**
	 * Set when a spinner was requested before the options menu existed. onCreateOptionsMenu shows
	 * the spinner once the refresh item is found.
	 */
	private boolean progressWhenReady;
	/**
	 * True when the track resources describe an expandable list. It selects between loading and
	 * expanding in onCreate, onRestart and onStop.
	 */
	private boolean playlistExpandable;
	/**
	 * Decides whether the options menu keeps the refresh item.
	 */
	private boolean needRefreshAction;
	private MenuItem refreshMenuItem;
	PlaylistLoader currentLoader;
	/**
	 * The last text given to setTrackTitle. The receivers compare it with the no-track string
	 * before blanking the title.
	 */
	String statusText;
	/**
	 * When set, the next updateListAdapter starts track 0 if the service has nothing to play; it
	 * is cleared in either case.
	 */
	boolean pendingPlaylistSync;
	private boolean retainingConfig;
	/**
	 * A single toast reused by showToast, so repeated taps update one message rather than queue
	 * several.
	 */
	private Toast toast = null;

    /**
     * Joined with the playlist id in expandPlaylist.
     */
    private static final String PLAYLIST_RESOURCE_BASE = "Audio121188/playlist_";
    /**
     * Preferences file holding the names of the stored play order and repeat mode. The getters
     * read it and the setters write it.
     */
    private static final String PLAYLIST_PREFS_NAME = "com.CYNEREN.OUMKALTHOUM.AudioActivity";
    private static final String PLAYLIST_PREFS_PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String PLAYLIST_PREFS_REPEAT_MODE = "REPEAT_MODE";

    private final Handler handler = new Handler();
	/**
	 * The receivers start this ticker for a paused track and stop it for the other states.
	 */
	ProgressTimer progressTicker =
		new ProgressTimer(new BlinkRunnableAlt(this));
	/**
	 * Posted on the seek bar one second later by refreshPlaybackUi while the service is playing.
	 */
	Runnable progressRunnable = 
		new ProgressUpdateRunnableAlt(this);
	/**
	 * Added to list positions in clicks and context menus. It is never assigned here, so adapter
	 * positions equal playlist indices.
	 */
	private int listOffset;
	private int displayRotation = -1;

	/**
	 * Builds a label from the item: the title, then a parenthesised list of whichever of artist,
	 * album and year are non-empty, then the URI when the item shows it. For example, title
	 * "Song", artist "A" and year "1970" with no album give "Song (A, 1970)". A null item, or an
	 * empty title with an empty URI, gives "".
	 */
	private String buildTrackLabel(final AudioItem audioItem) {
		String label = "";
		if (audioItem != null) {
			label = audioItem.getTitle();
			if (label != null && label.length() > 0) {
				String artist = audioItem.getArtist();
				String album = audioItem.getAlbum();
				String year = audioItem.getYear();
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				// Only present fields are joined, with ", " between them; album and year follow
				// the artist when it is present.
				if (hasArtist || hasAlbum || hasYear) {
					label += " (";
					if (hasArtist) {
						label += artist;
						if (hasAlbum) {
							label += ", " + album;
						}
						if (hasYear) {
							label += ", " + year;
						}
					} else if (hasAlbum) {
						label += album;
						if (hasYear) {
							label += ", " + year;
						}
					} else if (hasYear) {
						label += year;
					}
					label += ")";
				}
				// A space separates the URI from the text before it.
				if (audioItem.showsUri()) {
					if (label.length() > 0) {
						label += " ";
					}
					label += audioItem.getUri();
				}
			} else {
				// Without a title, the label is the URI alone, or empty when the URI is null or
				// empty.
				String nowPlaying = audioItem.getUri();
				if (nowPlaying != null && nowPlaying.length() > 0) {
					nowPlaying = audioItem.getUri();
				} else {
					nowPlaying = "";
				}
				label = nowPlaying;    		
			}
		}
		
		// An empty label stays empty so callers can substitute their own fallback, such as the
		// app-name text.
		return label.length() > 0 ? getString(R.string.listening_to, label) : "";
	}

	
	/**
	 * Checks the conditions in order: external storage is mounted, a playlist exists, the index is
	 * valid, the item is not live, and a phone line exists for the ringtone type. Each failure
	 * shows its own toast. Otherwise SetRingtoneService is started with the item, the playlist
	 * folder and the type.
	 */
	private void setAsRingtone(final int which, final int type) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem audioItem = null;
				// An out-of-range index leaves audioItem null, which leads to the
				// could-not-get-item toast.
				if (playlist.isValidIndex(which)) {
					audioItem = playlist.getItem(which);
				}
				if (audioItem != null) {
					if (audioItem.getStreamType().isLive()) {
						Toast.makeText(
								this, getString(R.string.unable_to_set_live_stream,
									getRingtoneTypeName(type)), Toast.LENGTH_LONG)
							.show();
					} else if (!hasTelephony() && (type == RingtoneManager.TYPE_RINGTONE)) {
						Toast.makeText(
								this, R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG)
							.show();								
					} else {
						// Only the ringtone type needs telephony. Notification and alarm sounds go
						// through on any device.
						Intent intent = new Intent(
								Audio121188.this, SetRingtoneService.class);
						intent.putExtra(
								"com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra(
								"com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra(
								"com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				} else {
					Toast.makeText(
							Audio121188.this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG)
						.show();					
				}
			} else {
				Toast.makeText(
						Audio121188.this, R.string.error_no_playlist,
						Toast.LENGTH_LONG)
					.show();
			}
		} else {
			Toast.makeText(
					this, getString(R.string.unable_to_set_no_external_storage,
						getRingtoneTypeName(type)), Toast.LENGTH_LONG)
				.show();
		}
	}
	
	
	/**
	 * Asks the manager service to load the saved JSON file, passing maxAgeMillis through
	 * unchanged. onCreate passes 0 or 86400000, and onRestart passes 86400000. The result comes
	 * back as a PlaylistManager broadcast handled by the playlist receiver.
	 */
	private void loadPlaylist(final long maxAgeMillis) {
		Intent intent = new Intent(
				"com.CYNEREN.OUMKALTHOUM.Audio121188.PlaylistManager.action.LOAD", null,
				Audio121188.this, Audio121188_PlaylistManager.class);
		intent.putExtra(
				"com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME",
				"Audio121188_playlist.json");
		intent.putExtra(
				"com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	
	/**
	 * On the first call it creates the adapter for the current playlist; later calls point the
	 * existing adapter at it. It then restores the scroll position and, if a sync is pending, may
	 * start playback.
	 */
	void updateListAdapter(final ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter playlistAdapter = new PlaylistAdapter(
						Audio121188.this, playlist,
						R.layout.audio_list_row_audio121188);
				setListAdapter(playlistAdapter);
			} else {
				PlaylistAdapter playlistAdapter =
					(PlaylistAdapter)getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}
			// listIndex and listTop are written by savePlaybackState on pause and on refresh. The
			// default of 0 scrolls to the top.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int position = prefs.getInt(
						"listIndex", 0);
				int y = prefs.getInt(
						"listTop", 0);
				ListView listView1 = getListView();
				listView1.setSelectionFromTop(position, y);
			}
			// For example, a pending sync with a service that has no current item, or that is
			// stopped on a different list, plays track 0. A service stopped on the same list is
			// left alone.
			if (pendingPlaylistSync && (playlist != null) && (audioService != null)) {
				boolean matchingPlaylist =
					playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.getCurrentItem() == null || (
						audioService.isStopped() &&
						(!matchingPlaylist))) {
					playTrack(0);
				}
				pendingPlaylistSync = false;
			}
		}
	}
	
	
	/**
	 * Fills the text fields that dialog 2 shows. Artist, album and year are cleared so that
	 * onPrepareDialog hides their rows. StreamMetadata.empty() is compared by identity as the "no
	 * metadata" marker. A non-empty stream title is appended to the item title after a blank line.
	 */
	void showTrackInfo(final AudioItem audioItem,
			final StreamMetadata metadata) {
		String lineSeparator = System.getProperty("line.separator");
		if (metadata != null && metadata != StreamMetadata.empty()) {
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = audioItem.getTitle() + lineSeparator +
					lineSeparator + metadata.getSongTitle();
			} else {
				trackInfoTitle = audioItem.getTitle();
			}
			// A status of 0 gives the offline string. The lines are status, current and unique
			// listeners, peak, maximum and bitrate, joined with the platform line separator.
			trackInfoShoutcast = (metadata.getStatus() != 0 ?
					getString(R.string.metadata_status_online) : 
					getString(R.string.metadata_status_offline)) +
				lineSeparator +
				getString(R.string.metadata_current_listeners,
						metadata.getCurrentListeners(), metadata.getUniqueListeners()) +
				lineSeparator +
				getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) +
				lineSeparator +
				getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) +
				lineSeparator +
				getString(R.string.metadata_bitrate, metadata.getBitrate());
		} else {
			trackInfoTitle = audioItem.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = audioItem.getDescription();
	}
	

	/**
	 * Clears the task markers first, then posts the result through the handler, which was created
	 * on the activity's thread, so the views are touched on that thread.
	 */
	void onTrackInfoLoaded(final AudioItem audioItem,
			final StreamMetadata metadata) {
		currentTask = null;
		gettingTrackItem = null;
		if (handler != null) {
			handler.post(new TrackLoadedRunnableAlt(
					this, audioItem, metadata));
		}
	}
	
	
	/**
	 * Does nothing before the controls are inflated. Any order other than SHUFFLE shows the off
	 * icon.
	 */
	void updateShuffleIndicator(final PlayOrder playlistMode) {
		ImageView shuffleIcon =
			(ImageView)findViewById(R.id.indicator_shuffle);
		if (shuffleIcon != null) {
			switch (playlistMode) {
			case SEQUENTIAL:
				shuffleIcon.setImageDrawable(
						getResources().getDrawable(
								R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleIcon.setImageDrawable(
						getResources().getDrawable(
								R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleIcon.setImageDrawable(
						getResources().getDrawable(
								R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}
	
	
	/**
	 * Applies the order to the activity's list and to the service's list, stores its name in
	 * preferences and then shows the toast, if there is one. A null or empty message gives no
	 * toast.
	 */
	private void setShuffleMode(final PlayOrder playlistMode,
			final String toastMessage) {
		if (playlist != null) {
			playlist.setPlayOrder(playlistMode);
			// Switching to shuffle reshuffles every time. Switching to sequential only changes the
			// order flag.
			if (playlistMode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist playlist1 = null;
		if (audioService != null) {
			playlist1 = audioService.getPlaylist();
		}
		if (playlist1 != null) {
			playlist1.setPlayOrder(playlistMode);
			if (playlistMode == PlayOrder.SHUFFLE) {
				// The service's list is reshuffled only when its order differs from the list just
				// shuffled. When the service holds the same object, it is therefore not shuffled a
				// second time.
				if (playlist == null ||
						(!playlist1.hasSameOrder(playlist))) {
					playlist1.shuffle();
				}
			}
		}
		updateShuffleIndicator(playlistMode);
		SharedPreferences prefs = getSharedPreferences(
				PLAYLIST_PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				// The stored name is what getPlaylistMode and the next toggle read.
				editor.putString(PLAYLIST_PREFS_PLAYLIST_MODE,
						playlistMode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}
	
	
	void updateRepeatIndicator(final RepeatMode repeatMode) {
		ImageView repeatIcon =
			(ImageView)findViewById(R.id.indicator_repeat);
		if (repeatIcon != null) {
			switch (repeatMode) {
			case OFF:
				repeatIcon.setImageDrawable(
						getResources().getDrawable(
								R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatIcon.setImageDrawable(
						getResources().getDrawable(
								R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatIcon.setImageDrawable(
						getResources().getDrawable(
								R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatIcon.setImageDrawable(
						getResources().getDrawable(
								R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}
	
	
	/**
	 * Sets the mode on the service and on the activity's list, shows the new indicator, stores the
	 * mode's name for getRepeatMode and then shows the toast, if there is one.
	 */
	private void setRepeatMode(final RepeatMode repeatMode,
			final String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		SharedPreferences prefs = getSharedPreferences(
				PLAYLIST_PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PLAYLIST_PREFS_REPEAT_MODE, repeatMode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}
	
	
	/**
	 * Shows pause only when the caller reports playing and the service's list is this playlist; in
	 * every other case it shows play. Both buttons are found lazily and skipped if they are
	 * absent.
	 */
	void updatePlayPauseButtons(final boolean isPlaying) {
		boolean isPlayingThisPlaylist =
			isPlaying && isPlayingThisPlaylist();
		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlayingThisPlaylist) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlayingThisPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	
	/**
	 * True only for a non-empty URI whose cache file exists. It is always false while the cache
	 * service is unbound.
	 */
	boolean isCached(final String uri) {
		return (cacheService != null) && (uri != null) && (uri.length() > 0) &&
			new File(cacheService.getPath(uri)).exists();
	}
	
	
	/**
	 * A null URI counts as not different, so onPrepareDialog then shows empty metadata for it.
	 */
	private boolean isDifferentFromLastHtml(final String m3uString) {
		return (m3uString != null) &&
			!m3uString.equals(lastBadHtml);
	}	
	
	/**
	 * Marks the index as current, hands the playlist to the service and sends the service's play
	 * action with the index. It binds if the connection is not up yet; otherwise it refreshes the
	 * UI now. Nothing reaches the service while audioService is null.
	 */
	private void playTrack(final int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		AudioItem selectedTrack =
			(AudioItem)getListAdapter().getItem(position);
		if (selectedTrack != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoPlay(false);
				Intent intent = new Intent(
						audioService.getPlayAction(),
						null,
						Audio121188.this,
						audioService.getClass());
				intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", position);
				startService(intent);
				// Cleared so that refreshPlaybackUi, finding it null, sets the title from the
				// service's now-playing text.
				trackTitleView = null;
				// Reuses the play intent for binding. The immediate UI refresh is skipped because
				// there is no bound connection yet.
				if (!serviceBound) {
					bindRequested = true;
					bindService(intent,
							playbackConnection, Context.BIND_AUTO_CREATE);
				} else {
					refreshPlaybackUi();
				}
			}
		}
	}
	
	
	private void showToast(final String message) {
		if (message != null && message.length() > 0) {
			if (null == toast) {
				toast = Toast.makeText(
						Audio121188.this, "", Toast.LENGTH_SHORT);
			}
			if (null != toast) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	
	/**
	 * Throws for any value other than the three RingtoneManager types, which are the only ones
	 * setAsRingtone receives from the context menu.
	 */
	private String getRingtoneTypeName(final int type) {
		String name = null;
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
	
	
	/**
	 * Looks the view up lazily and ignores the call while the controls are missing.
	 */
	private void setTotalTimeText(final String timeString) {
		if (totalTimeView == null) {
			totalTimeView = (TextView)findViewById(
					R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(timeString);
		}
	}
	

	/**
	 * Also used by the receivers; the lazy lookup covers calls made before the view was found.
	 */
	final void setCurrentTimeText(final String timeString) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(
					R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(timeString);
		}
	}
	
	
	/**
	 * Builds a playlist with the resource id, source, current modes and owner, stores it in the
	 * manager's static slot, and starts the manager's EXPAND action with the resource arrays for
	 * files, titles, descriptions and track types. If the builder returns null, a toast is shown
	 * and the adapter is refreshed with the old list.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.CYNEREN.OUMKALTHOUM.Audio121188.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio121188_PlaylistManager.class);

		// The same id that onCreate uses for a non-expandable list built from resources.
		String from_xspf = PLAYLIST_RESOURCE_BASE + "578173_608504_121188";
		PlaylistExpander expander = new PlaylistExpander(Audio121188.this);
		Playlist tempPlaylist = expander
			.setId(from_xspf)
			.setSource(PlaylistSource.AUTOMATIC)
			.setPlayOrder(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setOwner(getClass().getName())
			.build();
		if (tempPlaylist != null) {
			Audio121188_PlaylistManager.setPlaylist(tempPlaylist);
	    	intent.putExtra(
	    			"com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID",
	    			R.array.Audio121188_track_files);
	    	intent.putExtra(
	    			"com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID",
	    			R.array.Audio121188_track_titles);
	    	intent.putExtra(
	    			"com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
	    			R.array.Audio121188_track_descriptions);
	    	intent.putExtra(
	    			"com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID",
	    			R.array.Audio121188_track_types);
	    	intent.putExtra(
	    			"com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME",
	    			"Audio121188_playlist.json");
	    	// Asks the manager to write the same JSON file that loadPlaylist reads.
	    	intent.putExtra(
	    			"com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
    		startService(intent);
			// The spinner stays until the EXPANDED broadcast or an expansion error hides it.
			showProgressAction();
	    } else {
	    	Toast.makeText(Audio121188.this,
    			R.string.unable_to_expand_playlist,
    			Toast.LENGTH_LONG).show();    			
			updateListAdapter(getListView());
	    }
	}	
	
	/**
	 * Records statusText even when the view is missing, and rebuilds the share intent so the
	 * action-bar share follows each title change.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(
					R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
		if (shareProvider != null) {
			shareProvider.setShareIntent(createShareIntent());
		}
	}
	
	
	/**
	 * Preferences always win: the default name means valueOf only gets null if the preferences
	 * object is null, and only then is the fallback chain used. A stored name that is not a
	 * RepeatMode constant makes valueOf throw.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences(
				PLAYLIST_PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			repeatMode = RepeatMode.valueOf(
					prefs.getString(PLAYLIST_PREFS_REPEAT_MODE,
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
	
	/**
	 * Same rule as getRepeatMode: preferences first, with SEQUENTIAL as the stored default.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder playlistMode = null;
		SharedPreferences prefs = getSharedPreferences(
				PLAYLIST_PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			playlistMode = PlayOrder.valueOf(
					prefs.getString(PLAYLIST_PREFS_PLAYLIST_MODE,
							PlayOrder.SEQUENTIAL.name()));
		}
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlayOrder();
			} else if (audioService != null) {
				playlistMode = audioService.getPlayOrder();
			} else {
				playlistMode = PlayOrder.SEQUENTIAL;
			}
		}
		
		return playlistMode;
	}
	
	
	/**
	 * Records the first visible row and its pixel offset, 0 when the list has no children, for
	 * updateListAdapter. It also stores the playlist's player state and current index.
	 */
	private void savePlaybackState() {
		int index = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int top = (view == null ? 0 : view.getTop());
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					PlayerState playerState = playlist.getPlayerState();
					editor.putString("playerState", playerState.name());
					int currentTrack = playlist.getCurrentIndex();
					editor.putInt("currentTrack", currentTrack);
				}
				editor.commit();
			}
		}
	}
	
	
	/**
	 * False until the service is bound and a playlist exists. The receivers use this to ignore
	 * other lists.
	 */
	final boolean isPlayingThisPlaylist() {
		return (audioService != null) &&
			(playlist != null) &&
			playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	/**
	 * A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE counts as none.
	 */
	private boolean hasTelephony() {
		TelephonyManager telephony = 
	   		(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE); 
	    return ((telephony == null) ||
	    		(telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
	}	
	
	
	/**
	 * Uses the service's now-playing text, skipping the no-track string, plus the item URI when
	 * the item shows it. Without a service track, it labels the playlist's current item. If both
	 * give nothing, it falls back to listening_to with the app name. The result is always a
	 * text/plain ACTION_SEND intent.
	 */
	private Intent createShareIntent() {
		Intent intent = null;

		String nowPlaying = "";
		if (audioService != null && audioService.hasTrack()) {
			String data = audioService.getNowPlayingText();
			if (data != null && data.length() > 0 && (
					!data.equals(getString(R.string.no_track)))) {
				nowPlaying = getString(R.string.listening_to,
						data);
			}
			
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.showsUri()) {
				if (nowPlaying.length() > 0) {
					nowPlaying += " ";
				}
				nowPlaying += audioItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem playlistItem = playlist.getCurrentItem();
			nowPlaying = buildTrackLabel(playlistItem);
		}		
		if (nowPlaying.length() == 0) {
			 nowPlaying = getString(R.string.listening_to,
				ActionBarHelper.getAppName(Audio121188.this, themeId));
		}
		 
		intent = new Intent(Intent.ACTION_SEND);
	    intent.setType("text/plain");
	    intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
	    return intent;
	}

	
	/**
	 * Before the menu exists, the request is only remembered, and onCreateOptionsMenu replays it.
	 */
	private void showProgressAction() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(
					R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		} else {
			progressWhenReady = true;
		}
	}
	
	final void hideProgressAction() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressWhenReady = false;
	}	
	
	
	/**
	 * Looks the seek bar up on every call and enables it only for this playlist. It copies the
	 * maximum, position, current time and total time from the service, showing a value of -1 as
	 * 0:00.
	 */
	final void refreshPlaybackUi() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			if ((audioService != null) && isPlayingThisPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(
							audioService.getDuration());
					// Sets the title only when the view reference was cleared, as playTrack and
					// onStop do.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int progress = audioService.getPosition();
					if (progress != -1) {
						seekBar.setProgress(progress);
						setCurrentTimeText(
								TimeFormatter.format(progress));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText(
								"0:00");
					}
					int length = audioService.getDuration();
					if (length != -1) {
						setTotalTimeText(
								TimeFormatter.format(length));
					} else {
						setTotalTimeText(
								"0:00");
					}
					// While playing, schedules the progress runnable one second later to update
					// the bar.
					if (audioService.isPlaying()) {
						final int delayMillis = 1000;
						seekBar.postDelayed(
								progressRunnable, delayMillis);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new listener replaces the previous one on each refresh.
				seekBar.setOnSeekBarChangeListener(
						new ProgressSeekListenerAlt(this));
				updatePlayPauseButtons(
						audioService.isPlaying());
			} else {
				// Another playlist, or no service, disables seeking here.
				seekBar.setEnabled(false);
			}
		}
	}
	
	
	/**
	 * The playlist goes into the manager's static slot before SAVE starts, because the intent
	 * carries only the file name.
	 */
	final void savePlaylistFile() {
		Intent intent = new Intent(
				"com.CYNEREN.OUMKALTHOUM.Audio121188.PlaylistManager.action.SAVE", null,
				Audio121188.this, Audio121188_PlaylistManager.class);
		intent.putExtra(
				"com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME",
				"Audio121188_playlist.json");
		Audio121188_PlaylistManager.setPlaylist(playlist);
		startService(intent);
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
	public void onClick(final View clickedView) {
		if (clickedView != null) {
			int id = clickedView.getId();
			// Play resends the whole playlist with the current index. The index is 0 without a
			// playlist and can be -1 when nothing is selected.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(
							audioService.getPlayAction(),
							null,
							Audio121188.this,
							audioService.getClass());
					int trackIndex = 0;
					if (playlist != null) {
						trackIndex = playlist.getCurrentIndex();
					}
					intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(
							audioService.getPauseAction(),
							null,
							Audio121188.this,
							audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(
							audioService.getStopAction(),
							null,
							Audio121188.this,
							audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// While this playlist plays, prev and next go to the service. Otherwise only the
				// local current index moves and the list redraws.
				if (isPlayingThisPlaylist()) {
					startService(new Intent(
							audioService.getPrevAction(),
							null,
							Audio121188.this,
							audioService.getClass()));
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(
							Audio121188.this, R.string.error_no_playlist,
							Toast.LENGTH_LONG)
						.show();
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					startService(new Intent(
							audioService.getNextAction(),
							null,
							Audio121188.this,
							audioService.getClass()));
				} else if (playlist != null) {
					playlist.advance(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(
							Audio121188.this, R.string.error_no_playlist,
							Toast.LENGTH_LONG)
						.show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Toggles between the two orders based on the stored preference, not the
				// playlist's own flag.
				PlayOrder playlistMode = getPlaylistMode();
				if (playlistMode == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlayOrder.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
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
				}
			}
		}
	}
	
	@Override
	public boolean onContextItemSelected(
			final android.view.MenuItem menuItem) {
		boolean result1 = false;

	    // Items carry the list position as item id and the action as group id, as added in
	    // onCreateContextMenu. An id of -1 goes to the superclass.
	    int position = menuItem.getItemId();
	    if (position == -1) {
	    	result1 = super.onContextItemSelected(menuItem);
	    } else {
	    	position += listOffset;
	    	switch (menuItem.getGroupId()) {
	    	// Each ringtone, notification and alarm action re-checks its flag before calling
	    	// setAsRingtone.
	    	case 1:
	    		if (ringtoneMenuEnabled) {
	    			setAsRingtone(
	    					position,
	    					RingtoneManager.TYPE_RINGTONE);
	    		}
	    		break;
	    	case 2:
	    		if (notificationMenuEnabled) {
	    			setAsRingtone(
	    					position,
	    					RingtoneManager.TYPE_NOTIFICATION);
	    		}
	    		break;
	    	case 3:
	    		if (alarmMenuEnabled) {
	    			setAsRingtone(
	    					position,
	    					RingtoneManager.TYPE_ALARM);
	    		}
	    		break;
	    	// Shares the selected row's label rather than the playing track, using the app-name
	    	// text when the label is empty.
	    	case 4:
	    		if (shareMenuEnabled) {
	    			Intent intent =
	    				null;
	    			if (playlist != null) {
	    				AudioItem selectedItem =
	    					playlist.getItem(position);
		    			if (selectedItem != null) {
		    				String nowPlaying = buildTrackLabel(selectedItem);
		    				if (nowPlaying.length() == 0) {
		    					nowPlaying = getString(R.string.listening_to,
		    						ActionBarHelper.getAppName(Audio121188.this, themeId));
		    				}
		    				intent = new Intent(Intent.ACTION_SEND);
		    			    intent.setType("text/plain");
		    			    intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
		    			} else {
		    				Toast.makeText(
		    						Audio121188.this, R.string.error_could_not_get_selected_item,
		    						Toast.LENGTH_LONG)
		    					.show();
		    			}
	    			} else {
	    				Toast.makeText(
	    						Audio121188.this, R.string.error_no_playlist,
	    						Toast.LENGTH_LONG)
	    					.show();
	    			}
	    			if (intent != null) {
	    				startActivity(intent);
	    			}
	    		}
	    		break;
	    	// Stores the item and opens progress dialog 3, whose onPrepareDialog starts the
	    	// lookup.
	    	case 6:
	    		if (playlist != null) {
	    			AudioItem selectedItem =
	    				playlist.getItem(position);
	    			if (selectedItem != null) {
	    				selectedItem.getStreamType().isLive();
	    				gettingTrackItem = selectedItem;
	    				showDialog(3);
	    			}
	    		}
	    		break;
	    	// Downloads with autoplay, skipping items that are live or not cacheable. Without a
	    	// bound cache service, the same request goes to the service as an intent.
	    	case 11:
	    		if (playlist != null) {
	    			AudioItem selectedItem =
	    				playlist.getItem(position);
	    			if (selectedItem != null) {
	    				if (selectedItem.isCacheable()) {
	    					if (!selectedItem.getStreamType().isLive()) {
	    						final boolean autoPlay = true; 
	    						if (cacheService != null) {
	    	    					cacheService.startDownload(selectedItem.getUri(), false, autoPlay);
	    						} else {
	    							Intent downloadIntent = new Intent(
	    									"com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD", null,
	    									getApplicationContext(), AudioCacheService.class);
	    	    					downloadIntent.putExtra(
	    	    							"com.CYNEREN.OUMKALTHOUM.extra.FROM_URI",
	    	    							selectedItem.getUri());
	    	    					downloadIntent.putExtra(
	    	    							"com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY",
	    	    							autoPlay);
	    	    					startService(downloadIntent);
	    	    				}
	    					}
	    				}
	    			}

	    		}
	    		break;
	    	// Same download as group 11, but without autoplay.
	    	case 12:
	    		if (playlist != null) {
	    			AudioItem selectedItem =
	    				playlist.getItem(position);
	    			if (selectedItem != null) {
	    				if (selectedItem.isCacheable()) {
	    					if (!selectedItem.getStreamType().isLive()) {
	    						final boolean autoPlay = false;
	    						if (cacheService != null) {
	    	    					cacheService.startDownload(selectedItem.getUri(), false, autoPlay);
	    						} else {
	    							Intent downloadIntent = new Intent(
	    									"com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD", null,
	    									getApplicationContext(), AudioCacheService.class);
	    	    					downloadIntent.putExtra(
	    	    							"com.CYNEREN.OUMKALTHOUM.extra.FROM_URI",
	    	    							selectedItem.getUri());
	    	    					downloadIntent.putExtra(
	    	    							"com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY",
	    	    							autoPlay);
	    	    					startService(downloadIntent);
	    	    				}
	    					}
	    				}
	    			}
	    		}
	    		break;
	    	// Cancelling needs the bound cache service; without it, nothing happens.
	    	case 13:
	    		if (playlist != null && cacheService != null) {
	    			AudioItem selectedItem =
	    				playlist.getItem(position);
	    			if (selectedItem != null) {
	    				cacheService.cancelDownload(selectedItem.getUri());
	    			}
	    		}
	    		break;
	    	// Groups 14 and 15 both play the selected row.
	    	case 14:
	    		playTrack(position);
	    		break;
	    	case 15:
	    		playTrack(position);
	    		break;
	    	// Pauses only when the row is the current track of the playlist the service holds.
	    	case 16:
	    		if (audioService != null && playlist != null) {
	    		boolean matchingPlaylist =
	    				playlist.isSamePlaylist(audioService.getPlaylist());
	    			boolean matchingTrackAndPaused =
	    				matchingPlaylist &&
	    				playlist.isCurrentIndex(position);
	    			if (matchingTrackAndPaused) {
	    				audioService.refresh();
						audioService.setAutoPlay(false);
	    				startService(new Intent(
	    						audioService.getPauseAction(),
								null,
								Audio121188.this,
								audioService.getClass()));
	    			}
	    		}
	    		break;
	    	// Stops only when the row is the current track of the service's playlist.
	    	case 17:
	    		if (audioService != null && playlist != null) {
	    			boolean matchingPlaylist =
	    				playlist.isSamePlaylist(audioService.getPlaylist());
	    			boolean matchingTrack =
	    				matchingPlaylist &&
	    				playlist.isCurrentIndex(position);
	    			if (matchingTrack) {
	    				audioService.refresh();
						audioService.setAutoPlay(false);
	    				startService(new Intent(
	    						audioService.getStopAction(),
								null,
								Audio121188.this,
								audioService.getClass()));
	    			}
	    		}
	    		break;
	    	// For the current track, seeks to 0 and resets the cached length. For other rows, only
	    	// the cached length is set to 0, which needs the cache service. The list redraws when
	    	// anything changed.
	    	case 18:
	    		if (audioService != null && playlist != null) {
	    			boolean matchingPlaylist =
	    				playlist.isSamePlaylist(audioService.getPlaylist());
	    			boolean matchingTrack =
	    				matchingPlaylist &&
	    				playlist.isCurrentIndex(position);
	    			boolean itemChanged = false;
	    			if (matchingTrack) {
	    				audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
	    				if (cacheService != null) {
	    					String fileName = playlist.getItemUri(position);
	    					cacheService.setLength(fileName, 0);
	    				}
	    				itemChanged = true;
	    			} else if (cacheService != null) {
	    				String fileName =
	    					playlist.getItemUri(position);
	    				cacheService.setLength(fileName, 0);
	    				itemChanged = true;
	    			}
	    			if (itemChanged) {
	    				BaseAdapter adapter =
	    					(BaseAdapter)getListAdapter();
	    				if (adapter != null) {
	    					adapter.notifyDataSetChanged();
	    				}
	    			}
	    		}
	    		break;
	    	// Deletes the cached copy, directly or through an intent when the cache service is
	    	// unbound.
	    	case 19:
	    		if (playlist != null) {
	    			AudioItem selectedItem =
	    				playlist.getItem(position);
	    			if (selectedItem != null) {
	    				if (cacheService != null) {
	    					cacheService.deleteItem(selectedItem.getUri());
	    				} else {
	    					Intent deleteIntent = new Intent(
	    							"com.CYNEREN.OUMKALTHOUM.AudioCache.action.DELETE", null,
	    							getApplicationContext(), AudioCacheService.class);
	    					deleteIntent.putExtra(
	    							"com.CYNEREN.OUMKALTHOUM.extra.FROM_URI",
	    							selectedItem.getUri());
	    					startService(deleteIntent);
	    				}
	    			}
	    		}
	    		break;
	    	// Unknown groups return the superclass result at once and skip the true set below.
	    	default:
	    		return super.onContextItemSelected(menuItem);
	    	}
	    	result1 = true;
	    }
		
		return result1;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.audio_list);

	    // The controls stub is filled with the music_controls layout; NO_ID lets the inflated root
	    // keep the id from its own layout.
	    ViewStub stub =
	    	(ViewStub)findViewById(R.id.music_controls);
	    if (stub != null) {
	    	stub.setLayoutResource(R.layout.music_controls);
	    	stub.setInflatedId(View.NO_ID);
	    	View inflated = stub.inflate();
	    	if (inflated == null) {
	    		stub.setVisibility(View.GONE);
	    	} else {
	    		TextView trackTitle =
	    			(TextView)inflated.findViewById(R.id.track_title);
	    		if (trackTitle != null) {
	    			// parseColor throws for a malformed string; the catch keeps the default
	    			// colour.
	    			try {
	    				trackTitle.setTextColor(
	    						Color.parseColor("#bebebe")); // Light Gray//$NON-NLS-1$
	    			} catch (IllegalArgumentException e) { }
	    		}
	    	}
	    }
	    if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton)findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}
		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}
		// The value -1 matches no theme id, so the theme is read on the first create of this
		// instance.
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			boolean useHomeAsUp = styleFactory.shouldUseHomeAsUp(this, "list");
			ActionBarHelper.setupActionBar(actionBar, false, useHomeAsUp);
		    ActionBarHelper.applyTheme(
		    		Audio121188.this, actionBar, themeId);
		}
		ListView listView = getListView();
		registerForContextMenu(listView);
		backgroundImage = (ImageView)findViewById(
				R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(
					backgroundImage, getResources(),
					R.drawable.audio121188_background_image);
		}
		View backgroundFrosting =
			findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			// ARGB 0x7F333333 is dark grey at about half opacity over the background image.
			backgroundFrosting.setBackgroundColor(0x7F333333);
		}
		// Set when track info was showing or being fetched before a restart
		boolean trackInfoPending = false;
		// Restores track-info, title and spinner state saved by onSaveInstanceState.
		// trackInfoPending is set when the dialog was showing or a lookup was running.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");//$NON-NLS-1$
			trackInfoPending = showingTrackInfo;
			lastBadHtml = savedInstanceState.getString("LastBad7Html");//$NON-NLS-1$
			gettingTrackItem = (AudioItem)savedInstanceState.getParcelable(
					"GettingTrackInfo");
			if (gettingTrackItem != null) {
				trackInfoPending = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");//$NON-NLS-1$
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");//$NON-NLS-1$
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");//$NON-NLS-1$
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");//$NON-NLS-1$
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");//$NON-NLS-1$
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");//$NON-NLS-1$
			trackInfoScrollY =
				savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText =
				savedInstanceState.getString("StatusText");//$NON-NLS-1$
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressWhenReady =
				savedInstanceState.getBoolean(
						"StartProgressWhenActionReady");//$NON-NLS-1$
			needRefreshAction =
				savedInstanceState.getBoolean("NeedRefreshAction");//$NON-NLS-1$
			playlistExpandable =
				savedInstanceState.getBoolean("PlaylistIsExpandable");//$NON-NLS-1$
		}
		pendingPlaylistSync = false;
		// When the manager is idle, an expandable list is loaded from the saved file and any other
		// list is built from resources. When the manager is busy, nothing new starts and only the
		// menu and spinner state are set.
		if (!Audio121188_PlaylistManager.isLoadingOrExpanding(Audio121188.this)) {
			playlistExpandable =
				Playlist.isExpandable(Audio121188.this,
					R.array.Audio121188_track_types,
					R.array.Audio121188_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				long maxAge = 0;
				// maxAge is 0 when track info was showing or being fetched, and 86400000 ms (24
				// hours) otherwise.
				if ((!showingTrackInfo) && (!trackInfoPending)) {
					maxAge = 86400000L;
				}
				loadPlaylist(maxAge);
			} else {
				PlaylistExpander expander =
					new PlaylistExpander(Audio121188.this);
				playlist = expander
					.setId("Audio121188/playlist_578173_608504_121188")
					.fromResources(Audio121188.this,
							R.array.Audio121188_track_files,
							R.array.Audio121188_track_titles,
							R.array.Audio121188_track_descriptions,
							R.array.Audio121188_track_types)
					.setSource(PlaylistSource.AUTOMATIC)
					.setPlayOrder(getPlaylistMode())
					.setRepeatMode(getRepeatMode())
					.setOwner(getClass().getName())
					.build();
				updateListAdapter(listView);
			}
		} else {
			// A fresh start computes expandability itself, while a restart keeps the restored
			// value.
			if (savedInstanceState == null) {
				playlistExpandable =
					Playlist.isExpandable(Audio121188.this,
						R.array.Audio121188_track_types,
						R.array.Audio121188_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio121188_PlaylistManager.isExpanding(Audio121188.this)) {
				showProgressAction();
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		InterstitialAdManager.showBanner(this,
	    		(LinearLayout)findViewById(R.id.contentLayout));

		ScreenHelper.apply(this);
		
		WindowManager windowManager =
			(WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if (null != display) {
			displayRotation = display.getRotation();
		}
	}
	
	@Override
	public void onCreateContextMenu(
			final ContextMenu menu, final View v,
			ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);
	    AdapterView.AdapterContextMenuInfo info =
	    	(AdapterView.AdapterContextMenuInfo)menuInfo;
	    // Items keep the raw info.position, and onContextItemSelected adds listOffset again.
	    int position = info.position + listOffset;
	    if (playlist != null && playlist.isValidIndex(position)) {
	    	AudioItem audioItem = playlist.getItem(position);
	    	if (audioItem != null) {
	    		menu.setHeaderTitle(audioItem.getTitle());
	    		menu.add(6,
	    				info.position, 0,
	    				R.string.audio_context_menu_track_info);
	    	} else {
	    		menu.setHeaderTitle(
	    				R.string.audio_context_menu_title);
	    	}
		    // The ringtone entry appears only with telephony, matching the check in setAsRingtone.
		    if (ringtoneMenuEnabled && hasTelephony()) {
		    	menu.add(1,
			    		info.position, 0,
			    		R.string.audio_context_menu_ringtone);
		    }
		    if (notificationMenuEnabled) {
		    	menu.add(2,
		    			info.position, 0,
		    			R.string.audio_context_menu_notification_sound);
		    }
		    if (alarmMenuEnabled) {
		    	menu.add(3,
		    			info.position, 0, R.string.audio_context_menu_alarm_sound);
		    }
		    if (shareMenuEnabled) {
		    	menu.add(4,
		    			info.position, 0, R.string.audio_context_menu_share);
		    }
	    }
	}
	
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog;
		switch (id) {
		// Id 2 inflates the track-info layout into trackInfoView for onPrepareDialog to fill. Id 3
		// is an indeterminate progress dialog whose cancel listener handles the running task.
		case 0:
			dialog = DialogFactory.createAboutDialog(this);
			break;
		case 2:
			trackInfoView = LayoutInflater.from(
					Audio121188.this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(Audio121188.this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new DialogOkListener188(this))
				.setOnCancelListener(new DialogCancelListener5(this))
				.create();
			break;
		case 3:
			ProgressDialog dialog2 = new ProgressDialog(this);
			dialog = dialog2;
			String message = getString(
					R.string.getting_track_info);
			dialog2.setMessage(message);
			dialog2.setIndeterminate(true);
			DialogInterface.OnCancelListener onCancelListener =
					new TaskCancelListener(this);
			dialog2.setOnCancelListener(onCancelListener);
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		
		return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareMenuVisible) {
			MenuItem menuItem =
				menu.findItem(R.id.share);
			if (menuItem != null) {
				ShareActionProvider actionProvider =
					(ShareActionProvider)menuItem.getActionProvider();
				// Kept so setTrackTitle can refresh the share intent. It stays null when the item
				// or provider is missing.
				shareProvider = actionProvider;
				if (actionProvider != null) {
					actionProvider.setShareHistoryFileName("share_history.xml");
					actionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}    
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only when needed, and a spinner requested before the menu
		// existed is shown now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressWhenReady) {
				showProgressAction();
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
		AudioService audioService1 = audioService;
		// Cancels any running info lookup and drops references to the service and the background
		// drawables.
		if (currentTask != null) {
			currentTask.cancel(true);
			currentTask = null;
		}
		gettingTrackItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}	
	
	@Override
	protected void onListItemClick(final ListView l, final View v,
			final int position, final long id) {
		int position1 = position + listOffset;
		// Negative positions after the offset are ignored.
		if (position1 >= 0) {
			playTrack(position1);
		}
	    super.onListItemClick(l, v, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean processed = false;

		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(
						audioService.getStopAction(),
						null,
						Audio121188.this,
						audioService.getClass()));
			}
			processed = true;
			break;
		// Saves the scroll position before rebuilding, so updateListAdapter can restore it.
		case R.id.refresh:
			savePlaybackState();
			expandPlaylist();
			processed = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			processed = true;
			break;
		// The shuffle entries leave processed false, so ActionBarHelper and then the superclass
		// still see the item.
		case R.id.shuffle_mode_on:
			setShuffleMode(PlayOrder.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
			break;
		// The repeat entries count as handled only when a playlist exists.
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				processed = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				processed = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				processed = true;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService audioService1 =  audioService;
			}
			// This toast is shown whatever the playlist or service state.
			Toast.makeText(
					Audio121188.this,
					R.string.no_current_track,
					Toast.LENGTH_LONG)
				.show();
			processed = true;
			break;
		}
		
		// Falls through to ActionBarHelper and then to the superclass when this switch did not
		// handle the item.
		return processed || ActionBarHelper.handleMenuItem(this, item) ||
	  		super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause() {
		InterstitialAdManager.onActivityPaused(this);
		super.onPause();
	    // Stores the scroll position and player state for the next updateListAdapter.
	    savePlaybackState();
	    retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
	    super.onPrepareDialog(id, dialog);
		if (id == 2) {
			// For dialog 2, each optional section (artist, album, year, stream info and
			// description) shows its heading, line and text only when its string is non-empty;
			// otherwise all three are hidden. showTrackInfo clears artist, album and year.
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleText =
					(TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleText != null) {
					if (trackInfoTitle != null &&
							trackInfoTitle.length() > 0) {
						titleText.setText(trackInfoTitle);
					} else {
						titleText.setText(R.string.track_has_no_title);
					}
				}
				View artistHeading =
					trackInfoView.findViewById(R.id.artist_heading);
				View artistLine =
					trackInfoView.findViewById(R.id.artist_line);
				TextView artistText =
					(TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null &&
						trackInfoArtist.length() > 0) {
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
				View albumHeading =
					trackInfoView.findViewById(R.id.album_heading);
				View albumLine =
					trackInfoView.findViewById(R.id.album_line);
				TextView albumText =
					(TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null &&
						trackInfoAlbum.length() > 0) {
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
				View yearHeading =
					trackInfoView.findViewById(R.id.year_heading);
				View yearLine =
					trackInfoView.findViewById(R.id.year_line);
				TextView yearText =
					(TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null &&
						trackInfoYear.length() > 0) {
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
				View shoutcastHeading =
					trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine =
					trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText =
					(TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null &&
						trackInfoShoutcast.length() > 0) {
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
				View descriptionHeading =
					trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine =
					trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText =
					(TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null &&
						trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
					descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scrollView =
							(ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so the scroll runnable runs after the dialog's views are laid
							// out.
							scrollView.post(new ScrollToPositionRunnable4(this, scrollView));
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
			AudioItem audioItem = gettingTrackItem;
			if (audioItem != null) {
				if (audioItem.getStreamType().isLive()) {
					boolean differs =
						isDifferentFromLastHtml(audioItem.getUri());
					if (differs) {
						gettingTrackItem = audioItem;
						PlayerErrorCallback infoCallback = new PlayerErrorCallback(this, audioItem);
						StreamInfoTask streamTask = new StreamInfoTask(infoCallback);
						currentTask = streamTask;
						streamTask.execute(new String[] { audioItem.getUri() });
					} else {
						onTrackInfoLoaded(audioItem,
								StreamMetadata.empty());
					}
				} else {
					gettingTrackItem = audioItem;
					TrackLoadCallback2 loadCallback = new TrackLoadCallback2(this, audioItem);
					if (audioItem.isAsset()) {
						AssetInfoTask assetTask = new AssetInfoTask(loadCallback);
						currentTask = assetTask;
						try {
							AssetFileDescriptor currentFD = null;
							String filePath = audioItem.getUri();
							// Asset paths are joined to the playlist folder when one is set; for
							// example, folder "audio" and URI "a.mp3" give "audio/a.mp3".
							String assetFolder = playlist != null ? playlist.getFolder() : null;
							if (assetFolder != null && !"".equals(assetFolder)) {
								filePath = assetFolder + "/" + filePath;
							}
							currentFD = getAssets().openFd(filePath);
							assetTask.execute(new AssetFileDescriptor[] { currentFD });
						} catch (IOException e) {
							e.printStackTrace();
							currentTask = null;
							gettingTrackItem = null;
							if (handler != null) {
								handler.post(new TrackLoadTask2(this, audioItem));
							}
						}
					} else {
						RemoteInfoTask remoteTask = new RemoteInfoTask(loadCallback);
						currentTask = remoteTask;
						remoteTask.execute(new String[] { audioItem.getUri() });
					}
				}
			} else {
				// With no item to look up, the error runnable is posted.
				if (handler != null) {
					handler.post(new TrackInfoErrorRunnable5(
							Audio121188.this));
				}
			}
		}
		
	}
	
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		// Checks the submenu entries that match the stored modes each time the menu is prepared.
		MenuItem itemShuffle =
			menu.findItem(R.id.shuffle_mode);
		if (itemShuffle != null) {
			SubMenu shuffleMenu = itemShuffle.getSubMenu();
			if (shuffleMenu != null) {
				PlayOrder playlistMode = getPlaylistMode();
				int id = playlistMode == PlayOrder.SEQUENTIAL ?
						R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				MenuItem checkedItem = shuffleMenu.findItem(id);
				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu repeatMenu = repeatItem.getSubMenu();
			if (repeatMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int id = R.id.repeat_mode_off;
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
				MenuItem checkedItem = repeatMenu.findItem(id);
				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// For an expandable list, it expands again when the manager reports EXPANDED, or reloads
		// with a maximum age of 86400000 ms when it reports SAVED.
		if (playlistExpandable) {
			InterstitialAdManager.onActivityRestarted();
			PlaylistStatus status = Audio121188_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				final long maxAgeMillis =
					86400000L;
				loadPlaylist(maxAgeMillis);
			}
		}
	}	
	
	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Applied in onResume and then dropped.
		listState =
			savedInstanceState.getParcelable("listState");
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
		retainingConfig = true;
		Object data = super.onRetainNonConfigurationInstance();
		return data;
	}
	
	@Override
	public void onSaveInstanceState(final Bundle savedInstanceState) {
		// The keys must match those read in onCreate. trackInfoScrollY is refreshed from the live
		// scroll view only while the dialog is showing.
		super.onSaveInstanceState(savedInstanceState);
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
		if (gettingTrackItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", gettingTrackItem);
		}
		savedInstanceState.putString("LastBad7Html", lastBadHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					trackInfoScrollY = scrollView.getScrollY();
					savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		InterstitialAdManager.onActivityStarted(this);

		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
		playerType = PodcastPreferences.getStreamType(this);
		// Binds once per start; bindRequested stops a second bind before the connection arrives.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent(
				"com.CYNEREN.OUMKALTHOUM.audio.action.START", null,
				Audio121188.this,
				AudioService.class);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
			bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is registered only when null, and onStop unregisters and nulls it, so
		// registrations stay paired.
		if (serviceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			serviceReceiver = new Audio121188$AudioServiceReceiver(this);
			if (serviceReceiver != null) {
				registerReceiver(serviceReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio121188$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.CYNEREN.OUMKALTHOUM.Audio121188.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121188.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121188.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121188.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121188.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio121188$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}
		// Updates the controls from whatever service state is known when the activity starts.
		refreshPlaybackUi();
	}
	
	@Override
	protected void onStop() {
		super.onStop();

		// Skips saving while the manager is loading or expanding.
		if (playlistExpandable) {
			if (!Audio121188_PlaylistManager.isLoadingOrExpanding(this)) {
				savePlaylistFile();
			}
		}
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		if (serviceBound || bindRequested) {
			// Also unbinds when only a bind was requested, keeping each bindService paired with an
			// unbindService.
			unbindService(playbackConnection);
			serviceBound = false;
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
		// After the receivers are unregistered, these view references are cleared and looked up
		// again lazily once the activity restarts.
		trackTitleView = null;
		seekBar = null;
		hideProgressAction();
		
		InterstitialAdManager.onActivityStopped(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		AudioService audioService1 = audioService;
	}
	
}
