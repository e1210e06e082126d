/*
 * Runs the track list for one fixed audio collection and ties it to playback. Row taps and the
 * transport buttons become calls or intents to AudioService, and per-track context-menu actions
 * also reach the ringtone and cache services or a share intent. Three receivers registered in
 * onStart feed playback and playlist news back into the views. The playlist is either built at
 * once from resource arrays or, when expandable, fetched through Audio121148_PlaylistManager,
 * which returns it through a static field plus a broadcast. The screen's playlist and the
 * service's playlist are kept in step by syncServicePlaylist, playTrack and the mode setters, and
 * isPlayingThisPlaylist decides which one a control acts on. onStart binds and registers, onStop
 * unbinds, unregisters and may save, so service-driven updates arrive only between those two
 * calls.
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
 * List screen for this audio collection. It binds to AudioService for playback and uses
 * AudioCacheService for cached files. Audio121148_PlaylistManager loads, expands and saves the
 * playlist. Repeat and shuffle modes are kept in the shared "com.CYNEREN.OUMKALTHOUM.AudioActivity"
 * preferences.
 */
public class Audio121148 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Used as group ids in the context menu, while the item id carries the tapped row;
	 * onContextItemSelected reads the action from getGroupId() and the row from getItemId().
	 */
	private static final int CONTEXT_MENU_ITEM_RINGTONE = 1;
	private static final int CONTEXT_MENU_ITEM_NOTIFICATION = 2;
	private static final int CONTEXT_MENU_ITEM_ALARM = 3;
	private static final int CONTEXT_MENU_ITEM_SHARE = 4;
	private static final int CONTEXT_MENU_ITEM_TRACK_INFO = 6;
	private static final int CONTEXT_MENU_ITEM_DOWNLOAD = 11;
	private static final int CONTEXT_MENU_ITEM_DOWNLOAD_PASSIVE = 12;
	private static final int CONTEXT_MENU_ITEM_REMOVE_FROM_CACHE = 13;
	private static final int CONTEXT_MENU_ITEM_START = 14;
	private static final int CONTEXT_MENU_ITEM_PLAY_NOW = 15;
	private static final int CONTEXT_MENU_ITEM_PAUSE = 16;
	private static final int CONTEXT_MENU_ITEM_STOP = 17;
	private static final int CONTEXT_MENU_ITEM_RESET_POSITION = 18;
	private static final int CONTEXT_MENU_ITEM_DELETE_FROM_CACHE = 19;

	/**
	 * Dialog ids for showDialog(); onCreateDialog also answers id 0 with the about dialog.
	 */
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * 24 h × 60 min × 60 s × 1000 ms = 86,400,000 ms, the max age passed with playlist load
	 * requests.
	 */
	private static final long ONE_DAY = 86400000L;

	/**
	 * The info fetch started by onPrepareDialog; showTrackMetadata clears it when a result
	 * arrives, and onDestroy cancels it.
	 */
	TrackInfoTask3 trackInfoTask;
	/**
	 * A live item's URI is fetched for stream info only while it differs from this value (see
	 * hasNewHtml); the value is kept across recreation under "LastBad7Html".
	 */
	volatile String lastBadHtml;
	private static boolean enabledFlag = true;
	private static HomeUpHelper homeUpHelper = new HomeUpHelper();
	private CacheStatusTaskTwo shareTask;
	AudioService audioService;
	AudioCacheService audioCacheService;
	boolean serviceBound;
	/**
	 * Added to list positions to turn them into playlist indices for row clicks and context-menu
	 * actions.
	 */
	private int positionOffset;
	Playlist playlist;
	private StreamType streamType = StreamType.STREAM;
	PlaylistLoader pendingPlaylistTask;
	/**
	 * Stays -1 until onCreate fills it from ActionBarHelper.getThemeId(); it is then passed to the
	 * theme and app-name helpers.
	 */
	int listIndexOffset = -1;
	private ImageButton playButton;
	private ImageButton pauseButton;
	SeekBar seekBar;
	private TextView trackTitleView;
	private TextView totalTimeView;
	TextView currentTimeView;
	private View trackInfoView;
	/**
	 * The item whose info the progress dialog is fetching; non-null marks a pending fetch, and
	 * onCreate treats a restored value as a reason to reload the playlist at once.
	 */
	AudioItem gettingTrackInfoItem;
	/**
	 * Restored from and saved to the instance bundle; onPrepareDialog fills the info dialog only
	 * while this is true, and onSaveInstanceState records the scroll offset only then.
	 */
	boolean showingTrackInfo;
	int trackInfoScrollY;
	/**
	 * Filled by fillTrackInfo and shown by onPrepareDialog, where a null or empty value hides that
	 * section's heading, line and text.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	private Toast statusToast = null;
	/**
	 * onStart binds only when both this and serviceConnectRequested are false; onStop unbinds when
	 * either is true and clears both, so each start binds at most once.
	 */
	boolean serviceBinding = false;
	private boolean serviceConnectRequested = false;
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	// Share provider of the options menu, kept so its intent can follow track changes
	private ShareActionProvider shareActionProvider;
	boolean blinkVisible = false;
	private boolean playlistIsExpandable;
	private boolean retainingConfig;
	private MenuItem refreshMenuItem;
	/**
	 * Set when the spinner is asked for before the refresh menu item exists; onCreateOptionsMenu
	 * shows the spinner once the item is built, and the flag survives recreation.
	 */
	private boolean progressRequested;
	/**
	 * Whether the options menu keeps its refresh item; onCreate sets it from whether the playlist
	 * is expandable or restores it from the bundle.
	 */
	private boolean needRefreshAction;
	private ImageView backgroundImage;
	ProgressTimer progressTimer = new ProgressTimer(new BlinkRunnable18(this));
	/**
	 * Consumed once by updateListAdapter, which may start track 0 and then clears it.
	 */
	boolean needsInitialSeek;
	/**
	 * List scroll state held from onRestoreInstanceState until onResume applies it.
	 */
	private Parcelable listState;
	private Audio121148$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio121148$SetRingtoneReceiver setRingtoneReceiver;
	private Audio121148$AudioServiceReceiver audioServiceReceiver;
	private final Handler uiHandler = new Handler();
	/**
	 * Posted by refreshPlaybackControls one second after a refresh, while the service is playing.
	 */
	Runnable progressUpdater = new ProgressRunnable4(this);
	private int displayRotation = -1;
	/**
	 * The last text given to setTrackTitleText, kept even when no title view exists; it is saved
	 * across recreation and compared with no_track by the playback receiver.
	 */
	String statusText;
	private ServiceConnection audioServiceConnection = new PlayerServiceConnection9(this);

	private ServiceConnection audioCacheConnection = new CacheServiceConnection28(this);

	/**
	 * Builds the share text for one item and wraps it in the listening_to string. For example, getTitle()
	 * "T", artist "A", no album and year "Y" give "T (A, Y)". If showsUri() is true, getUri() is appended
	 * after a space. When getTitle() is empty, getUri() alone is used; a null item or an empty status gives "".
	 */
	private String buildListeningText(final AudioItem item) {
		String status = "";
		if (item != null) {
			status = item.getTitle();
			if (status != null && status.length() > 0) {
				final String artist = item.getArtist();
				final String album = item.getAlbum();
				final String year = item.getYear();
				final boolean hasArtist = artist != null && artist.length() > 0;
				final boolean hasAlbum = album != null && album.length() > 0;
				final boolean hasYear = year != null && year.length() > 0;
				// Only the parts present go into the bracket, comma-separated in artist, album,
				// year order. For example, title "T" with album "B" and year "Y" but no artist
				// gives "T (B, Y)"; with none of the three, the title stays bare.
				if (hasArtist || hasAlbum || hasYear) {
					status += " (";
					if (hasArtist) {
						status += artist;
						if (hasAlbum) {
							status += ", " + album;
						}
						if (hasYear) {
							status += ", " + year;
						}
					} else if (hasAlbum) {
						status += album;
						if (hasYear) {
							status += ", " + year;
						}
					} else if (hasYear) {
						status += year;
					}
					status += ")";
				}
				if (item.showsUri()) {
					if (status.length() > 0) {
						status += " ";
					}
					status += item.getUri();
				}
			} else {
				final String href = item.getUri();
				if (href != null && href.length() > 0) {
					status = item.getUri();
				} else {
					status = "";
				}
			}
		}
		// Only a non-empty result is wrapped in listening_to; "" lets callers substitute the app
		// name instead.
		return (status.length() > 0) ? getString(R.string.listening_to, status) : "";
	}

	/**
	 * Creates the adapter on first use. Later calls hand the new playlist to the existing adapter
	 * through setPlaylist(), so the list is not rebuilt.
	 */
	void updateListAdapter(final ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio121148));
			} else {
				final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// The scroll position saved by saveViewState lives in this activity's own preferences;
			// with nothing saved, index 0 and offset 0 show the top of the list.
			final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				final int index = prefs.getInt("listIndex", 0);
				final int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			// Plays track 0 when the service is preparing, or when it is paused on a different
			// playlist. The flag is cleared either way, but only once both a playlist and the
			// service are present.
			if (needsInitialSeek && playlist != null && audioService != null) {
				final boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.isPreparing() || ((audioService.isPaused()) && !isCurrentPlaylist)) {
					playTrack(0);
				}
				needsInitialSeek = false;
			}
		}
	}

	/**
	 * StreamMetadata.empty() is what showTrackMetadata receives when no fresh stream data was fetched.
	 * The reference comparison treats it the same as null, so only the title is shown.
	 */
	void fillTrackInfo(final AudioItem item, final StreamMetadata metadata) {
		if (metadata != null && metadata != StreamMetadata.empty()) {
			final String lineSeparator = System.getProperty("line.separator");
			// With a song title, the dialog title becomes the item title, a blank line, then the
			// song. For example, "T" and "S" give "T", an empty line, then "S", using the platform
			// line separator.
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// Five lines: online or offline from getStatus() (any non-zero value counts as
			// online), then current and unique listeners, peak, max and bitrate, each through its
			// format string.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())).append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners, metadata.getMaxListeners())).append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, metadata.getBitrate()))
					.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always emptied here, so those sections stay hidden in the
		// info dialog; only the title, stream text and description vary.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Refuses when external storage is not mounted, when getStreamType().isLive() is true for the item, and for
	 * TYPE_RINGTONE on devices without a phone radio. Otherwise the work goes to
	 * SetRingtoneService, which reports back by broadcast.
	 */
	private void setAsRingtone(final int position, final int ringtoneType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				// getItem(position) is only called when isValidIndex(position) accepts the index; otherwise item
				// stays null and an error toast follows.
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					boolean unable = false;
					// The live check comes before the phone check, so a live stream gets the
					// live-stream message even on a device without a phone radio.
					if (item.getStreamType().isLive()) {
						unable = true;
					}
					if (unable) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					} else if (!isPhoneCapable() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						// Item, playlist folder and type travel as extras; this method returns as
						// soon as the service has been started.
						final Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			// getRingtoneTypeName throws for any type other than the three RingtoneManager ones,
			// so every caller must pass one of those.
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Clears the running task and the pending item before posting, so a later request can start a
	 * new fetch. The display work runs on the main thread through uiHandler, after the current
	 * message, whichever thread calls this.
	 */
	void showTrackMetadata(final AudioItem item, final StreamMetadata metadata) {
		trackInfoTask = null;
		gettingTrackInfoItem = null;
		final Handler handler = uiHandler;
		if (handler != null) {
			handler.post(new TrackLoadedRunnable5(this, item, metadata));
		}
	}

	/**
	 * One Toast is reused, so quick taps replace its text and show it again instead of queueing
	 * separate toasts; null or empty messages are ignored.
	 */
	private void showStatusToast(final String statusMessage) {
		if (statusMessage != null && statusMessage.length() > 0) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
				statusToast.setText(statusMessage);
				statusToast.show();
			}
		}
	}

	/**
	 * Maps the three RingtoneManager types to display names for messages; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(final int ringtoneType) {
		String name;
		switch (ringtoneType) {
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
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return name;
	}

	/**
	 * When both buttons exist, exactly one is visible: pause only when playing is true and the
	 * service holds this playlist, play otherwise. Buttons are looked up on first use, and a
	 * missing view is skipped.
	 */
	void updatePlayPauseButtons(final boolean playing) {
		boolean showPauseButton = false;
		if (playing && isPlayingThisPlaylist()) {
			showPauseButton = true;
		}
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
	 * Any mode other than SHUFFLE shows the off icon; a layout without the indicator is ignored.
	 */
	private void updateShuffleIndicator(final PlayOrder mode) {
		final ImageView imageView = (ImageView) findViewById(R.id.indicator_shuffle);
		if (imageView != null) {
			switch (mode) {
				case SEQUENTIAL:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}

	/**
	 * Applies the mode to the screen's playlist, then to the service's, updates the icon and
	 * stores the name under PLAYLIST_MODE, which getShuffleMode reads back.
	 */
	private void setShuffleMode(final PlayOrder mode, final String toastMessage) {
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				// shuffle() runs on every SHUFFLE selection, so choosing shuffle while it is
				// already on reorders the list again.
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(mode);
			// The service's playlist is reshuffled only when there is no local playlist or when
			// hasSameOrder(playlist) is false for it.
			if (mode == PlayOrder.SHUFFLE && (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true)) {
				servicePlaylist.shuffle();
			}
		}
		updateShuffleIndicator(mode);
		final SharedPreferences prefs = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				// commit() writes synchronously, so a getShuffleMode call right after sees the new
				// mode.
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showStatusToast(toastMessage);
		}
	}

	/**
	 * Unknown modes fall back to the off icon.
	 */
	private void updateRepeatIndicator(final RepeatMode mode) {
		final ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
		if (imageView != null) {
			switch (mode) {
				case OFF:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;
				default:
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}

	/**
	 * Unlike shuffle, the service takes the repeat mode through its own setter rather than through
	 * its playlist; the name is stored under REPEAT_MODE for getRepeatMode.
	 */
	private void setRepeatMode(final RepeatMode mode, final String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		final SharedPreferences prefs = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0) {
			showStatusToast(toastMessage);
		}
	}

	/**
	 * False unless the cache service is bound, the uri is non-empty and the file at getPath(uri) exists
	 * on disk.
	 */
	boolean isCached(final String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Null gives false; any other string counts as new unless it equals lastBadHtml. With
	 * lastBadHtml null, every non-null URI counts as new.
	 */
	private boolean hasNewHtml(final String html) {
		return html != null && !html.equals(lastBadHtml);
	}

	/**
	 * Hands the loaded playlist to the audio service, keeping the service's current track where possible.
	 */
	void syncServicePlaylist(final Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			// Callers in PlaylistManagerReceiver assign the activity's playlist field to
			// newPlaylist before calling, so the equals test below checks the service's playlist
			// against that same object.
			final Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// The index is recomputed only when the service's playlist not the same as playlist. If
				// isSamePlaylist(newPlaylist) is also false, the method returns without handing anything to the
				// service.
				if (!servicePlaylist.equals(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// Example: the service's index is 3 but its item 3 no longer matches
					// getCurrentItem(). The current item is then found in newPlaylist, say at 5,
					// by indexOf or else by URI, and 5 becomes newPlaylist's index.
					int index = servicePlaylist.getCurrentIndex();
					// The stored index is trusted only when its item matches the service's getCurrentItem().
					// Otherwise getCurrentItem() is looked up in the new playlist, first as an item and then by
					// its URI.
					if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
						final AudioItem current = audioService.getCurrentItem();
						if (current != null) {
							index = newPlaylist.indexOf(current);
							if (index == -1) {
								index = newPlaylist.indexOfUri(current.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An index of -1, or any value isValidIndex() rejects, leaves the new playlist's
					// selection unchanged.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The player state is copied whenever the service has a playlist, even when equals
				// matched and no index work was done.
				newPlaylist.setPlayerState(audioService.getState());
			}
			// When the service has no playlist yet, newPlaylist is handed over with its own index
			// and state.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Both icons follow the stored preferences, not the playlist objects.
	 */
	void updateModeIndicators() {
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * Does nothing, not even stopping the timer, until setCurrentTimeText has found
	 * currentTimeView; after that it stops the timer and makes the current-time label visible
	 * again.
	 */
	void resetProgressTimer() {
		if (progressTimer != null && currentTimeView != null) {
			progressTimer.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The paused state is the one that starts this timer; Preparing, Playing and Stopped stop it
	 * through resetProgressTimer.
	 */
	void pauseProgressTimer() {
		if (progressTimer != null) {
			progressTimer.start();
		}
	}

	/**
	 * Finds the seek bar again if onStop cleared it, then zeroes the bar and the time label.
	 */
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTimeText("0:00");
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The ad manager is told before the default back handling runs.
		InterstitialAdManager.onActivityBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(final View v) {
		if (v != null) {
			final int id = v.getId();
			if (id == R.id.play) {
				// The playlist is handed over before the play action so the service plays this
				// collection; the track index is the playlist's current one, or 0 with no
				// playlist.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					final Intent intent = new Intent(audioService.getPlayAction(), null, this,
							audioService.getClass());
					intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX",
							(playlist != null ? playlist.getCurrentIndex() : 0));
					intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(
							new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// When the service holds this playlist, the service moves; otherwise only the
				// local selection moves and the list is redrawn. isPlayingThisPlaylist is false
				// with no service, so audioService is non-null in the first branch.
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getPrevAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.previous();
					final BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.advance(AdvanceReason.MANUAL);
					final BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				final PlayOrder shuffleMode = getShuffleMode();
				if (shuffleMode == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Each tap moves one step through OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with
				// a toast naming the new mode.
				final RepeatMode repeatMode = getRepeatMode();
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
				}
			}
		}
	}

	/**
	 * The view is found on first use; a layout without it makes this a no-op.
	 */
	private void setTotalTimeText(final String timeText) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(timeText);
		}
	}

	final void setCurrentTimeText(final String timeText) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(timeText);
		}
	}

	/**
	 * The playlist object is passed through the static Audio121148_PlaylistManager.setCurrentPlaylist before the
	 * service starts. The track data is passed as resource array ids. The result returns as a
	 * PLAYLIST_EXPANDED broadcast, and the refresh spinner runs until then.
	 */
	final void expandPlaylist() {
		final Intent intent = new Intent(
				"com.CYNEREN.OUMKALTHOUM.Audio121148.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio121148_PlaylistManager.class);
		// The builder gets only the id, source, modes and owner; the same id string is used for
		// the resource-built playlist in onCreate.
		final PlaylistExpander builder = new PlaylistExpander(this);
		final Playlist playlist = builder.setId("Audio121148/playlist_578173_608504_121148")
				.setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName()).build();
		if (playlist != null) {
			Audio121148_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio121148_track_files);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio121148_track_titles);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio121148_track_descriptions);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio121148_track_types);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", "Audio121148_playlist.json");
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showProgressIndicator();
		} else {
			// If the builder returns null, the manager is not started and the list is refreshed
			// with the current playlist.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	/**
	 * The seek bar is disabled unless the service is playing this playlist. A value of -1 from getPosition()
	 * or getDuration() is shown as "0:00".
	 */
	final void refreshPlaybackControls() {
		// Always looked up again, since onStop sets seekBar to null.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService == null || !isPlayingThisPlaylist()) {
				seekBar.setEnabled(false);
			} else {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					// The title is fetched only when trackTitleView is null, which playTrack and
					// onStop arrange; otherwise a refresh keeps the current title.
					if (trackTitleView == null) {
						final String trackTitleText = audioService.getNowPlayingText();
						setTrackTitleText(trackTitleText);
					}
					final int currentPos = audioService.getPosition();
					if (currentPos != -1) {
						seekBar.setProgress(currentPos);
						setCurrentTimeText(TimeFormatter.format(currentPos));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					final int totalTime = audioService.getDuration();
					if (totalTime != -1) {
						setTotalTimeText(TimeFormatter.format(totalTime));
					} else {
						setTotalTimeText("0:00");
					}
					final boolean isPlaying = audioService.isPlaying();
					if (isPlaying) {
						// The first progress tick comes one second later, and only while isPlaying()
						// reports playing.
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new SeekBarListener18 is attached on every refresh of an enabled bar.
				seekBar.setOnSeekBarChangeListener(new SeekBarListener18(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}

	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {
		boolean handled = false;
		// The item id is the adapter row passed by onCreateContextMenu, and the group id is the
		// action. For example, positionOffset 0, row 4 and group CONTEXT_MENU_ITEM_SHARE share
		// playlist item 4.
		final int position = item.getItemId();
		if (position != -1) {
			final int globalPosition = positionOffset + position;
			final int menuItemId = item.getGroupId();
			switch (menuItemId) {
				case CONTEXT_MENU_ITEM_RINGTONE:
					if (ringtoneEnabled) {
						setAsRingtone(globalPosition, RingtoneManager.TYPE_RINGTONE);
					}
					// Reported as handled even when the feature is switched off, so the default
					// handler never sees these groups.
					handled = true;
					break;
				case CONTEXT_MENU_ITEM_NOTIFICATION:
					if (notificationEnabled) {
						setAsRingtone(globalPosition, RingtoneManager.TYPE_NOTIFICATION);
					}
					handled = true;
					break;
				case CONTEXT_MENU_ITEM_ALARM:
					if (alarmEnabled) {
						setAsRingtone(globalPosition, RingtoneManager.TYPE_ALARM);
					}
					handled = true;
					break;
				case CONTEXT_MENU_ITEM_SHARE:
					if (shareEnabled) {
						Intent sendIntent;
						if (playlist != null) {
							final AudioItem selectedItem = playlist.getItem(globalPosition);
							if (selectedItem != null) {
								String mediaTitle = buildListeningText(selectedItem);
								// An item with neither title nor URI still shares text:
								// listening_to with the app name.
								if (mediaTitle.length() == 0) {
									mediaTitle = getString(R.string.listening_to,
											ActionBarHelper.getAppName(this, listIndexOffset));
								}
								sendIntent = new Intent(Intent.ACTION_SEND);
								sendIntent.setType("text/plain");
								sendIntent.putExtra(Intent.EXTRA_TEXT, mediaTitle);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();
								sendIntent = null;
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
									.show();
							sendIntent = null;
						}
						if (sendIntent != null) {
							startActivity(sendIntent);
						}
					}
					handled = true;
					break;
				case CONTEXT_MENU_ITEM_START:
					playTrack(globalPosition);
					handled = true;
					break;
				case CONTEXT_MENU_ITEM_PLAY_NOW:
					playTrack(globalPosition);
					handled = true;
					break;
				case CONTEXT_MENU_ITEM_PAUSE:
					if (audioService != null && playlist != null) {
						final Playlist servicePlaylist = audioService.getPlaylist();
						final boolean isPlaylistLoaded = playlist.isSamePlaylist(servicePlaylist);
						// Pause and stop act only when the service holds this playlist and the row
						// is its current track; any other row is consumed without effect.
						final boolean isCurrent = isPlaylistLoaded && playlist.isCurrentIndex(globalPosition);
						if (isPlaylistLoaded && isCurrent) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							startService(
									new Intent(audioService.getPauseAction(), null, this,
											audioService.getClass()));
						}
					}
					handled = true;
					break;
				case CONTEXT_MENU_ITEM_STOP:
					if (audioService != null && playlist != null) {
						final Playlist servicePlaylist = audioService.getPlaylist();
						final boolean isPlaylistLoaded = playlist.isSamePlaylist(servicePlaylist);
						final boolean isCurrent = isPlaylistLoaded && playlist.isCurrentIndex(globalPosition);
						if (isPlaylistLoaded && isCurrent) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							startService(
									new Intent(audioService.getStopAction(), null, this,
											audioService.getClass()));
						}
					}
					handled = true;
					break;
				case CONTEXT_MENU_ITEM_RESET_POSITION:
					if (audioService != null && playlist != null) {
						final Playlist servicePlaylist = audioService.getPlaylist();
						final boolean isPlaylistLoaded = playlist.isSamePlaylist(servicePlaylist);
						final boolean isCurrent = isPlaylistLoaded && playlist.isCurrentIndex(globalPosition);
						boolean update = false;
						if (isPlaylistLoaded && isCurrent) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							// The service is sent to position 0 and setLength(uri, 0) is called
							// for that item. For a row that isn't current, only the cache call
							// runs, and the list redraws whenever either path ran.
							audioService.seekTo(0);
							update = true;
							if (audioCacheService != null) {
								audioCacheService.setLength(
										playlist.getItemUri(globalPosition), 0);
							}
						} else if (audioCacheService != null) {
							audioCacheService.setLength(
									playlist.getItemUri(globalPosition), 0);
							update = true;
						}
						if (update) {
							final BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					handled = true;
					break;
				case CONTEXT_MENU_ITEM_TRACK_INFO:
					if (playlist != null) {
						final AudioItem selectedItem = playlist.getItem(globalPosition);
						if (selectedItem != null) {
							selectedItem.getStreamType().isLive();
							gettingTrackInfoItem = selectedItem;
							// showDialog leads to onPrepareDialog, which starts the fetch for
							// gettingTrackInfoItem.
							showDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
					handled = true;
					break;
				case CONTEXT_MENU_ITEM_DOWNLOAD:
					if (playlist != null) {
						final AudioItem selectedItem = playlist.getItem(globalPosition);
						// Downloads apply only when isCacheable() is true and getStreamType().isLive() is false. The active
						// and passive variants differ only in the last argument and in the
						// AUTOPLAY extra.
						if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getStreamType().isLive()) {
							if (audioCacheService != null) {
								// With the cache service bound, the call goes straight to it;
								// otherwise an intent starts the service, and its AUTOPLAY extra
								// mirrors the last startDownload argument.
								audioCacheService.startDownload(selectedItem.getUri(), false, true);
							} else {
								final Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", selectedItem.getUri());
								intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
					handled = true;
					break;
				case CONTEXT_MENU_ITEM_DOWNLOAD_PASSIVE:
					if (playlist != null) {
						final AudioItem selectedItem = playlist.getItem(globalPosition);
						if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getStreamType().isLive()) {
							if (audioCacheService != null) {
								audioCacheService.startDownload(selectedItem.getUri(), false, false);
							} else {
								final Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", selectedItem.getUri());
								intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					handled = true;
					break;
				case CONTEXT_MENU_ITEM_REMOVE_FROM_CACHE:
					if (playlist != null && audioCacheService != null) {
						final AudioItem selectedItem = playlist.getItem(globalPosition);
						if (selectedItem != null) {
							// Unlike delete, this has no intent fallback, so it does nothing while
							// the cache service is unbound.
							audioCacheService.cancelDownload(selectedItem.getUri());
						}
					}
					handled = true;
					break;
				case CONTEXT_MENU_ITEM_DELETE_FROM_CACHE:
					if (playlist != null) {
						final AudioItem selectedItem = playlist.getItem(globalPosition);
						if (selectedItem != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteItem(selectedItem.getUri());
							} else {
								final Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DELETE", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", selectedItem.getUri());
								startService(intent);
							}
						}
					}
					handled = true;
					break;
				default:
					handled = super.onContextItemSelected(item);
			}
		} else {
			// A menu item with id -1 isn't one of these rows and goes to the default handler.
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A local flag, separate from the field, that also becomes true when a track info fetch
		// was pending; it only decides the playlist max age below.
		boolean showingTrackInfo = false;
		setContentView(R.layout.audio_list);
		final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// With NO_ID, the inflated controls keep the ids from music_controls, which the
			// findViewById calls below rely on.
			stub.setInflatedId(View.NO_ID);
			final View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			} else {
				final TextView trackLabel = (TextView) inflated.findViewById(R.id.track_title);
				if (trackLabel != null) {
					try {
						// parseColor throws IllegalArgumentException for a bad colour string; the
						// label then keeps its layout colour.
						trackLabel.setTextColor(Color.parseColor("#bebebe"));
					} catch (final IllegalArgumentException e) {
						// don't care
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
		final ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		final ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		final View shuffleIndicator = findViewById(R.id.indicator_shuffle_box);
		if (shuffleIndicator != null) {
			shuffleIndicator.setOnClickListener(this);
		}
		final View repeatIndicator = findViewById(R.id.indicator_repeat_box);
		if (repeatIndicator != null) {
			repeatIndicator.setOnClickListener(this);
		}
		// Filled only once per instance; the value then drives action bar theming here and in
		// onStart.
		if (listIndexOffset == -1) {
			listIndexOffset = ActionBarHelper.getThemeId(this);
		}
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, homeUpHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, listIndexOffset);
		}
		final ListView listView = getListView();
		registerForContextMenu(listView);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), R.drawable.audio121148_background_image);
		}
		final View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			// ARGB 0x7F333333: alpha 0x7F (127 of 255, about half opaque) over dark grey.
			frostingView.setBackgroundColor(0x7F333333);
		}
		// The keys match onSaveInstanceState; a missing key gives null, false or 0.
		if (savedInstanceState != null) {
			showingTrackInfo = this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			gettingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (gettingTrackInfoItem != null) {
				showingTrackInfo = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// The restored title is shown again at once rather than waiting for the next
			// broadcast.
			if (statusText != null) {
				setTrackTitleText(statusText);
			}
			progressRequested = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		needsInitialSeek = false;
		// When Audio121148_PlaylistManager.isLoadingOrExpanding(this) is false, the playlist is set up here. An
		// expandable list is loaded asynchronously by the manager service; any other list is built
		// at once from the resource arrays.
		if (!Audio121148_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio121148_track_types,
					R.array.Audio121148_track_files);
			if (playlistIsExpandable) {
				needRefreshAction = true;
				long maxAgeMilliseconds = ONE_DAY;
				// reload at once while track info is being restored
				if (showingTrackInfo || gettingTrackInfoItem != null) {
					maxAgeMilliseconds = 0;
				}
				requestPlaylistLoad(maxAgeMilliseconds);
			} else {
				final PlaylistExpander builder = new PlaylistExpander(this);
				playlist = builder.setId("Audio121148/playlist_578173_608504_121148")
						.fromResources(this, R.array.Audio121148_track_files,
								R.array.Audio121148_track_titles,
								R.array.Audio121148_track_descriptions,
								R.array.Audio121148_track_types)
						.setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName()).build();
				updateListAdapter(listView);
			}
		} else {
			// On a fresh start the flags are computed here; after recreation the restored bundle
			// values are kept.
			if (savedInstanceState == null) {
				playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio121148_track_types,
						R.array.Audio121148_track_files);
				needRefreshAction = playlistIsExpandable;
			}
			// The spinner covers a running expansion; the PLAYLIST_EXPANDED broadcast hides it.
			if (Audio121148_PlaylistManager.isExpanding(this)) {
				showProgressIndicator();
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		final LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		InterstitialAdManager.showBanner(this, contentLayout);
		ScreenHelper.apply(this);
		final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		final Display display = wm.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v,
			final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Rows that don't map to a valid playlist index get no menu items. The item id is the raw
		// row, and onContextItemSelected adds positionOffset to it.
		final int position = info.position + positionOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			final AudioItem selectedItem = playlist.getItem(position);
			if (selectedItem != null) {
				menu.setHeaderTitle(selectedItem.getTitle());
				menu.add(CONTEXT_MENU_ITEM_TRACK_INFO, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// Ringtone is offered only when a phone radio exists, matching the check in
			// setAsRingtone.
			if (ringtoneEnabled && isPhoneCapable()) {
				menu.add(CONTEXT_MENU_ITEM_RINGTONE, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(CONTEXT_MENU_ITEM_NOTIFICATION, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(CONTEXT_MENU_ITEM_ALARM, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(CONTEXT_MENU_ITEM_SHARE, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog;
		switch (id) {
			case 0:
				// dialog built by DialogFactory
				dialog = DialogFactory.createAboutDialog(this);
				break;
			case DIALOG_TRACK_INFO:
				final LayoutInflater factory = LayoutInflater.from(this);
				// The inflated view is kept in trackInfoView, so onPrepareDialog and
				// onSaveInstanceState can reach its fields and scroll view.
				trackInfoView = factory.inflate(R.layout.audio_track_info, null);
				final AlertDialog alertDialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DismissClickListener4(this)).setOnCancelListener(new DismissCancelListener5(this)).create();
				dialog = alertDialog;
				break;
			case DIALOG_GETTING_TRACK_INFO:
				final ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				// Cancelling the progress dialog goes to CancelTaskListener10.
				progressDialog.setOnCancelListener(new CancelTaskListener10(this));
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareMenuEnabled) {
			final MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				final ShareActionProvider myShareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
				// Kept so setTrackTitleText can refresh the share text whenever the title changes.
				shareActionProvider = myShareActionProvider;
				if (myShareActionProvider != null) {
					myShareActionProvider.setShareHistoryFileName("share_history.xml");
					final Intent shareIntent = createShareIntent();
					myShareActionProvider.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only when needRefreshAction is set; a spinner requested before
		// the menu existed is applied now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressRequested) {
				showProgressIndicator();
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
		final AudioService oldService = audioService;
		// Cancels a pending info fetch and drops the service reference; the ad manager is told
		// before the default teardown runs.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		gettingTrackInfoItem = null;
		audioService = null;
		// Clears the background image's drawables so the view no longer holds them.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * The same position is used both as the playlist index and as the adapter position, so the two
	 * must line up.
	 */
	void playTrack(final int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		final AudioItem selectedItem = (AudioItem) getListAdapter().getItem(position);
		if (selectedItem != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				// Autoplay is turned off before the play intent is sent.
				audioService.setAutoPlay(false);
				final Intent intent = new Intent(audioService.getPlayAction(), null, this,
						audioService.getClass());
				intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", position);
				startService(intent);
				// Cleared so refreshPlaybackControls fetches the new now-playing text.
				trackTitleView = null;
				// If no binding is in progress, binds with the play intent; otherwise the controls
				// are refreshed at once.
				if (!serviceBinding) {
					serviceConnectRequested = true;
					bindService(intent, audioServiceConnection,
							Context.BIND_AUTO_CREATE);
				} else {
					refreshPlaybackControls();
				}
			}
		}
	}

	@Override
	protected void onListItemClick(final ListView l, final View v, final int position,
			final long id) {
		final int selection = positionOffset + position;
		// Results that are negative after adding positionOffset are ignored.
		if (selection >= 0) {
			playTrack(selection);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.stop:
				if (audioService != null) {
					startService(
							new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				handled = true;
				break;
			case R.id.refresh:
				// The scroll position is saved first, so updateListAdapter can restore it when the
				// PLAYLIST_EXPANDED answer arrives.
				saveViewState();
				expandPlaylist();
				handled = true;
				break;
			case R.id.share:
				startActivity(createShareIntent());
				return true;
			case R.id.shuffle_mode_on:
				// Shuffle choices leave handled false, so after the change the item still reaches
				// ActionBarHelper and the default handler.
				setShuffleMode(PlayOrder.SHUFFLE, null);
				break;
			case R.id.shuffle_mode_off:
				setShuffleMode(PlayOrder.SEQUENTIAL, null);
				break;
			case R.id.repeat_mode_off:
				// Repeat choices apply only when a playlist exists; without one nothing changes
				// and the item goes on down the chain.
				if (playlist != null) {
					handled = true;
					setRepeatMode(RepeatMode.OFF, null);
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					handled = true;
					setRepeatMode(RepeatMode.ONE_TRACK, null);
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					handled = true;
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
				}
				break;
			case R.id.goto_current_track:
				if (playlist != null) {
					final AudioService service = audioService;
				}
				handled = true;
				// This item always ends with the no_current_track toast.
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				break;
		}
		// Items not handled here go to ActionBarHelper, then to the default handler.
		return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		InterstitialAdManager.onActivityPaused(this);
		super.onPause();
		// The scroll position and player state are saved on every pause.
		saveViewState();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(final int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Each section's heading, divider and text are shown together when its value is non-empty,
		// and hidden together otherwise.
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				final TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleView.setText(trackInfoTitle);
					} else {
						// An empty or null title shows track_has_no_title.
						titleView.setText(getString(R.string.track_has_no_title));
					}
				}
				final View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
				final View artistLineView = trackInfoView.findViewById(R.id.artist_line);
				final TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.VISIBLE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.VISIBLE);
					}
					if (artistView != null) {
						artistView.setText(trackInfoArtist);
						artistView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.GONE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.GONE);
					}
					if (artistView != null) {
						artistView.setVisibility(View.GONE);
					}
				}
				final View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
				final View albumLineView = trackInfoView.findViewById(R.id.album_line);
				final TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.VISIBLE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.VISIBLE);
					}
					if (albumView != null) {
						albumView.setText(trackInfoAlbum);
						albumView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.GONE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.GONE);
					}
					if (albumView != null) {
						albumView.setVisibility(View.GONE);
					}
				}
				final View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
				final View yearLineView = trackInfoView.findViewById(R.id.year_line);
				final TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.VISIBLE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.VISIBLE);
					}
					if (yearView != null) {
						yearView.setText(trackInfoYear);
						yearView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.GONE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.GONE);
					}
					if (yearView != null) {
						yearView.setVisibility(View.GONE);
					}
				}
				final View shoutcastHeadingView = trackInfoView
						.findViewById(R.id.shoutcast_heading);
				final View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
				final TextView shoutcastView = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.VISIBLE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.VISIBLE);
					}
					if (shoutcastView != null) {
						shoutcastView.setText(trackInfoShoutcast);
						shoutcastView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.GONE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.GONE);
					}
					if (shoutcastView != null) {
						shoutcastView.setVisibility(View.GONE);
					}
				}
				final View descriptionHeadingView = trackInfoView
						.findViewById(R.id.description_heading);
				final View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
				final TextView descriptionView = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.VISIBLE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.VISIBLE);
					}
					if (descriptionView != null) {
						descriptionView.setText(trackInfoDescription);
						descriptionView.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// ScrollRunnable13 is posted to the scroll view, so it runs after the
							// new text has been laid out.
							scrollView.post(new ScrollRunnable13(this, scrollView));
						}
					}
				} else {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.GONE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.GONE);
					}
					if (descriptionView != null) {
						descriptionView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			final AudioItem item = gettingTrackInfoItem;
			if (item != null) {
				// When getStreamType().isLive() is true, stream info is fetched only when getUri() differs from
				// lastBadHtml; otherwise the dialog shows with no stream data.
				if (item.getStreamType().isLive()) {
					final boolean isNewData = hasNewHtml(item.getUri());
					if (isNewData) {
						gettingTrackInfoItem = item;
						final TrackResolveCallback resolveCallback = new TrackResolveCallback(
								this, item);
						final StreamInfoTask infoTask = new StreamInfoTask(
								resolveCallback);
						trackInfoTask = infoTask;
						infoTask.execute(item.getUri());
					} else {
						showTrackMetadata(item, StreamMetadata.empty());
					}
				} else {
					// Items that aren't live get file metadata: from an asset when isAsset() is
					// true, otherwise from the URI through RemoteInfoTask.
					gettingTrackInfoItem = item;
					final MetadataCallback2 metadataCallback = new MetadataCallback2(
							this, item);

					// If isAsset() is true, info is read from an asset file, prefixed by the playlist
					// folder getFolder() when that is non-empty. For example, folder "x" and file "y.mp3"
					// give "x/y.mp3".
					if (item.isAsset()) {
						final AssetInfoTask infoTask = new AssetInfoTask(metadataCallback);
						trackInfoTask = infoTask;
						try {
							String fileName = item.getUri();
							String folderPath = playlist != null ? playlist.getFolder() : null;
							String filePath = fileName;
							if (folderPath != null && !"".equals(folderPath)) {
								filePath = folderPath + "/" + fileName;
							}
							infoTask.execute(getAssets().openFd(filePath));
						} catch (IOException e) {
							// On an unreadable asset, the pending state is cleared as
							// showTrackMetadata would clear it, and TrackInfoRunnable7 is posted
							// instead.
							e.printStackTrace();
							trackInfoTask = null;
							gettingTrackInfoItem = null;
							final Handler handler = uiHandler;
							if (handler != null) {
								handler.post(new TrackInfoRunnable7(this, item));
							}
						}
					} else {
						final RemoteInfoTask infoTask = new RemoteInfoTask(metadataCallback);
						trackInfoTask = infoTask;
						infoTask.execute(item.getUri());
					}
				}
			} else {
				// With no item to fetch, TrackErrorRunnable is posted instead.
				final Handler handler = uiHandler;
				if (handler != null) {
					handler.post(new TrackErrorRunnable(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		// Runs before each showing of the menu, so the checked shuffle and repeat entries follow
		// the stored modes; an unknown repeat mode checks "off".
		final MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleModeItem != null) {
			final SubMenu shuffleModeSubMenu = shuffleModeItem.getSubMenu();
			if (shuffleModeSubMenu != null) {
				final PlayOrder mode = getShuffleMode();
				final int shuffleItemId = mode == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on;
				final MenuItem shuffleItem = shuffleModeSubMenu.findItem(shuffleItemId);
				if (shuffleItem != null) {
					shuffleItem.setChecked(true);
				}
			}
		}
		final MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
		if (repeatModeItem != null) {
			final SubMenu repeatModeSubMenu = repeatModeItem.getSubMenu();
			if (repeatModeSubMenu != null) {
				final RepeatMode repeatMode = getRepeatMode();
				int repeatItemId;
				switch (repeatMode) {
					case OFF:
						repeatItemId = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						repeatItemId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						repeatItemId = R.id.repeat_mode_all;
						break;
					default:
						repeatItemId = R.id.repeat_mode_off;
						break;
				}
				final MenuItem repeatItem = repeatModeSubMenu.findItem(repeatItemId);
				if (repeatItem != null) {
					repeatItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Only expandable playlists react; any status other than EXPANDED or SAVED does nothing.
		if (playlistIsExpandable) {
			InterstitialAdManager.onActivityRestarted();
			final PlaylistStatus status = Audio121148_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				// expand the playlist again, saving it afterwards
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				// reload the saved playlist if it is older than one day
				requestPlaylistLoad(ONE_DAY);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(final Bundle state) {
		super.onRestoreInstanceState(state);
		// Held until onResume, which applies it and then clears it so later resumes don't scroll
		// back.
		listState = state.getParcelable("listState");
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
		Object instance = null;
		retainingConfig = true;
		instance = super.onRetainNonConfigurationInstance();
		return instance;
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// Also stored in the field, so the next onResume reapplies it.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (gettingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read only while the info dialog shows; otherwise no offset is saved
		// and onCreate restores 0.
		if (showingTrackInfo && trackInfoView != null) {
			final View scrollView = trackInfoView.findViewById(R.id.scrollview);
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
		outState.putBoolean("StartProgressWhenActionReady", progressRequested);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		InterstitialAdManager.onActivityStarted(this);
		final ActionBar actionBar = getSupportActionBar();
		ActionBarHelper.updateTheme(actionBar, listIndexOffset);
		streamType = PodcastPreferences.getStreamType(this);
		// Binding happens at most once between onStart and onStop; PlayerServiceConnection9
		// receives the service.
		if (!serviceBinding && !serviceConnectRequested) {
			serviceConnectRequested = true;
			final Intent bindIntent = new Intent("com.CYNEREN.OUMKALTHOUM.audio.action.START", null, this,
					AudioService.class);
			bindIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
			bindService(bindIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		// Receivers are created and registered once per start, and onStop unregisters and nulls
		// them, so each start registers a fresh set.
		if (audioServiceReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio121148$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			final IntentFilter filter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio121148$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			final IntentFilter filter = new IntentFilter(
					"com.CYNEREN.OUMKALTHOUM.Audio121148.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121148.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121148.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121148.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121148.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio121148$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		// The controls are refreshed at once; until the service connects, the seek bar stays
		// disabled.
		refreshPlaybackControls();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saves the playlist on stop unless the manager is saving or expanding it.
		if (playlistIsExpandable && !Audio121148_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		// Any running share task is cancelled and dropped.
		if (shareTask != null) {
			shareTask.cancel(true);
			shareTask = null;
		}
		// Unbinds if a bind was requested or done, then clears both flags so the next onStart
		// binds again.
		if (serviceBinding || serviceConnectRequested) {
			unbindService(audioServiceConnection);
			serviceBinding = false;
			serviceConnectRequested = false;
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
		// seekBar and trackTitleView are dropped so later lookups find them again; hiding the
		// spinner also clears progressRequested.
		trackTitleView = null;
		seekBar = null;
		hideProgressIndicator();
		InterstitialAdManager.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
		final AudioService service = audioService;
	}

	/**
	 * The text comes from, in order: the service's now-playing text (ignored when it is the
	 * no_track string), plus the current item's URI if showsUri(); else the screen's current item
	 * through buildListeningText; else listening_to with the app name. For example, a service with
	 * a track, no_track text and no URI falls through to the app name.
	 */
	private Intent createShareIntent() {
		String mediaTitle = "";
		if (audioService != null && audioService.hasTrack()) {
			final String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				mediaTitle = getString(R.string.listening_to, title);
			}
			final AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.showsUri()) {
				if (mediaTitle.length() > 0) {
					mediaTitle += " ";
				}
				mediaTitle += audioItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			final AudioItem selectedItem = playlist.getCurrentItem();
			mediaTitle = buildListeningText(selectedItem);
		}
		if (mediaTitle.length() == 0) {
			mediaTitle = getString(R.string.listening_to,
					ActionBarHelper.getAppName(this, listIndexOffset));
		}
		final Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, mediaTitle);
		return sendIntent;
	}

	/**
	 * The stored name wins: with preferences present the result is never null, because OFF is the
	 * default. valueOf throws if the stored string is not a RepeatMode name, and the playlist and
	 * service are consulted only when getSharedPreferences returns null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		final SharedPreferences prefs = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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

	/**
	 * Works like getRepeatMode, but for PLAYLIST_MODE, defaulting to SEQUENTIAL.
	 */
	final PlayOrder getShuffleMode() {
		PlayOrder mode = null;
		final SharedPreferences prefs = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			mode = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlayOrder();
			} else if (audioService != null) {
				mode = audioService.getPlayOrder();
			} else {
				mode = PlayOrder.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * The manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter leads to
	 * expandPlaylist. onCreate passes 0 while track info is being restored and ONE_DAY otherwise.
	 */
	private void requestPlaylistLoad(final long maxAgeMilliseconds) {
		final Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121148.PlaylistManager.action.LOAD",
				null, this, Audio121148_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", "Audio121148_playlist.json");
		intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
		startService(intent);
	}

	/**
	 * Shows the spinner in the refresh item if the menu exists; otherwise it records the request
	 * for onCreateOptionsMenu.
	 */
	private void showProgressIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressRequested = false;
		} else {
			progressRequested = true;
		}
	}

	/**
	 * Also clears any deferred request, so a spinner isn't shown later for finished work.
	 */
	final void hideProgressIndicator() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressRequested = false;
	}

	/**
	 * Example: first visible row 12, whose view top is at -30 px, stores listIndex 12 and listTop
	 * -30, which setSelectionFromTop in updateListAdapter restores. An empty list stores top 0.
	 */
	private void saveViewState() {
		final int index = getListView().getFirstVisiblePosition();
		final View v = getListView().getChildAt(0);
		final int top = (v == null) ? 0 : v.getTop();
		final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * False whenever the service or the screen's playlist is missing; otherwise isSamePlaylist
	 * decides.
	 */
	final boolean isPlayingThisPlaylist() {
		boolean isCurrent = false;
		if (audioService != null && playlist != null) {
			final Playlist servicePlaylist = audioService.getPlaylist();
			isCurrent = playlist.isSamePlaylist(servicePlaylist);
		}
		return isCurrent;
	}

	/**
	 * Assumes a phone when no TelephonyManager is available; otherwise any phone type other than
	 * PHONE_TYPE_NONE counts.
	 */
	private boolean isPhoneCapable() {
		boolean isPhone = true;
		final TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (manager != null) {
			isPhone = manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		}
		return isPhone;
	}

	/**
	 * statusText is updated even without a title view, so it can be saved and compared later; the
	 * share provider gets a new intent each time.
	 */
	final void setTrackTitleText(final String titleText) {
		statusText = titleText;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(titleText);
		}
		if (shareActionProvider != null) {
			shareActionProvider.setShareIntent(createShareIntent());
		}
	}

	/**
	 * The playlist travels through the manager's static current slot, set before startService so
	 * the service can pick it up; the manager answers with PLAYLIST_SAVED, which the receiver
	 * ignores.
	 */
	final void savePlaylist() {
		final Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121148.PlaylistManager.action.SAVE",
				null, this, Audio121148_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", "Audio121148_playlist.json");
		Audio121148_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
}
