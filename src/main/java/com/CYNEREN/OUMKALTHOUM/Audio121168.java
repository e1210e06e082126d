/*
 * Player screen for one fixed set of tracks that drives a bound AudioService. The playlist is
 * built from resource arrays or, when expandable, loaded or expanded by
 * Audio121168_PlaylistManager and delivered through PlaylistManagerReceiver. Buttons, list clicks
 * and menus become intents for AudioService, AudioCacheService, SetRingtoneService or the manager,
 * while AudioServiceReceiver broadcasts update the title, seek bar and play/pause buttons. onStart
 * binds the service and registers the three receivers, and onStop saves, unbinds and unregisters
 * them, so updates arrive only in between. Shuffle and repeat choices live in shared preferences
 * and are applied to each playlist the activity adopts.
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
import com.actionbarsherlock.widget.ShareActionProvider;
import com.actionbarsherlock.view.SubMenu;

import java.io.File;
import java.io.IOException;

public class Audio121168 extends SherlockListActivity
		implements View.OnClickListener {
	/**
	 * Ids passed to showDialog; onCreateDialog builds the dialog for each id and onPrepareDialog
	 * fills it.
	 */
	private static final int DIALOG_ABOUT_ID = 0;
	private static final int DIALOG_TRACK_INFO_ID = 2;
	private static final int DIALOG_LOADING_TRACK_INFO_ID = 3;

	private static boolean debugLogging = true;
	
	/**
	 * Playlist shown in the list and passed to the player service. It stays null until onCreate
	 * builds it or a PlaylistManagerReceiver broadcast supplies it, so most uses check it first.
	 */
	Playlist playlist;
	/**
	 * Last text given to setTrackTitle, kept even when the title view is missing. It is saved as
	 * StatusText and compared with the no_track string by the service receiver.
	 */
	String statusText;
	String trackInfoTitle;  // Keeps track of the track info dialog contents
	String trackInfoAlbum;  // across orientation changes
	String trackInfoArtist;  //
	String trackInfoYear;    //
	/**
	 * Listener and bitrate summary that setTrackInfo builds from stream metadata, one line per
	 * value; it is empty when there is none, which hides its dialog section.
	 */
	String trackInfoShoutcast;
	String trackInfoDescription;  //
	boolean showingTrackInfo;  // true if track info dialog is present
	int trackInfoScrollY;      // scroll position for track info dialog
	/**
	 * hasNewErrorHtml compares it with a live item's URI to decide whether to fetch stream info
	 * again; it is saved and restored under LastBad7Html.
	 */
	volatile String lastErrorHtml; // HTML that caused error reading metadata
	
	private static HomeUpHelper actionBarHelper = new HomeUpHelper();
	/**
	 * Player service reference. onDestroy sets it to null, and callers here test it, or call
	 * isPlayingPlaylist, before using it.
	 */
	AudioService audioService;
	/**
	 * Cache service reference. Where it is null, download and delete fall back to intents sent to
	 * AudioCacheService, cancel does nothing and isCached returns false.
	 */
	AudioCacheService cacheService;
	
	private ImageButton playButton;
	private ImageButton pauseButton;
	
	private ServiceConnection playerConnection;
	private ServiceConnection cacheConnection;
	
	/**
	 * serviceStarted records that a bind was requested, so onStart does not bind again while it is
	 * set; onStop unbinds when either flag is set and clears both.
	 */
	boolean serviceBound;
	private boolean serviceStarted;
	
	/**
	 * -1 until onCreate reads the theme once from ActionBarHelper; it also selects the app name
	 * used in share text.
	 */
	int themeId;
	private StreamType playerType;
	private ImageView backgroundImage;
	private TextView trackTitleView;
	PlaylistLoader pendingAdapter;
	private Toast toast;
	/**
	 * Timer running BlinkTask; startBlinking and stopBlinking start and stop it.
	 */
	ProgressTimer progressUpdater;
	SeekBar seekBar;
	/**
	 * updateSeekBar posts it on the seek bar to run 1000 ms later while the service is playing.
	 */
	Runnable seekUpdater;
	TextView timeCurrentView;
	private TextView timeTotalView;
	private boolean ringtoneMenuEnabled;
	private boolean notificationMenuEnabled;
	private boolean alarmMenuEnabled;
	private boolean shareMenuEnabled;
	private boolean shareActionEnabled;
	// Share provider of the options menu, kept so its intent can follow track changes
	private ShareActionProvider shareActionProvider;
	private View trackInfoView;
	/**
	 * Item whose info the loading dialog is fetching. It is saved under GettingTrackInfo so a
	 * recreated activity can resume the fetch, and showMetadata clears it once the result is
	 * ready.
	 */
	AudioItem pendingTrackItem;
	/**
	 * Info task in flight; onDestroy cancels it and showMetadata drops it.
	 */
	TrackInfoTask3 currentTask;
	boolean blinkVisible;
	/**
	 * Created in the constructor, so it posts to the looper of the thread that constructed the
	 * activity; runnables that show track-info results go through it.
	 */
	private final Handler uiHandler;
	private TrackInfoTask3 metadataTask;
	private Audio121168$AudioServiceReceiver serviceReceiver;
	private Audio121168$SetRingtoneReceiver ringtoneReceiver;
	private Audio121168$PlaylistManagerReceiver playlistReceiver;
	/**
	 * True when the resource arrays mark the playlist as expandable. The playlist is then loaded
	 * or expanded through the manager and saved in onStop.
	 */
	private boolean playlistExpandable;
	private int displayRotation;
	private boolean configurationRetained;
	/**
	 * List scroll state from onRestoreInstanceState; onResume applies it once and then clears it.
	 */
	private Parcelable savedListState;
	/**
	 * Added to list positions to turn them into playlist indexes in clicks and context menus.
	 */
	private int playlistOffset;
	/**
	 * When set, bindListAdapter may start track 0 if the service is stopped, then clears it;
	 * onCreate resets it to false.
	 */
	boolean needsInitialScroll;
	boolean cacheServiceBound;
	/**
	 * Keeps the Refresh item in the options menu; set for expandable playlists and saved across
	 * recreation.
	 */
	private boolean needRefreshAction;
	private MenuItem refreshMenuItem;
	/**
	 * A spinner request made before the Refresh item existed; onCreateOptionsMenu replays it, and
	 * it is saved as StartProgressWhenActionReady.
	 */
	private boolean progressActionPending;
	
	/**
	 * Sets defaults before onCreate runs: every menu entry enabled, no bind requested and the
	 * display rotation unknown (-1). The blink timer, seek updater and both service connections
	 * each receive this activity.
	 */
	public Audio121168() {
		this.themeId = -1;
		this.playerType = StreamType.STREAM;
		this.toast = null;
		this.progressUpdater = new ProgressTimer(new BlinkTask(this));
		this.serviceBound = false;
		this.serviceStarted = false;
		this.ringtoneMenuEnabled = true;
		this.notificationMenuEnabled = true;
		this.alarmMenuEnabled = true;
		this.shareMenuEnabled = true;
		this.shareActionEnabled = true;
		this.blinkVisible = false;
		this.uiHandler = new Handler();
		this.seekUpdater = new ProgressUpdateTask(this);
		this.displayRotation = -1;
		this.playerConnection = new PlaybackServiceConnection(this);
		this.cacheConnection = new CacheServiceConnection(this);
	}
	
	/**
	 * Builds the share text "title (album, artist, year)" and leaves out empty parts. For example,
	 * title "A", no album, artist "B" and year "1960" give "A (B, 1960)". The URI follows after a
	 * space when the item allows sharing it. The result goes through the listening_to format, or
	 * is "" when the subtitle is empty.
	 */
	private String describeTrack(AudioItem dt) {
		String subtitle = "";
		if (dt != null) {
			String title = dt.getTitle();
			if (title != null && title.length() > 0) {
				String album = dt.getAlbum();
				String artist = dt.getArtist();
				String year = dt.getYear();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasAlbum || hasArtist || hasYear) {
					subtitle = title + " (";
					if (hasAlbum) {
						subtitle += album;
						if (hasArtist) {
							subtitle += ", " + artist;
						}
						if (hasYear) {
							subtitle += ", " + year;
						}
					} else if (hasArtist) {
						subtitle += artist;
						if (hasYear) {
							subtitle += ", " + year;
						}
					} else if (hasYear) {
						subtitle += year;
					}
					subtitle += ")";
				} else {
					subtitle = title;
				}
				if (dt.showsUri()) {
					if (subtitle.length() > 0) {
						subtitle += " ";
					}
					subtitle += dt.getUri();
				}
			} else {
				// An untitled item shares only its URI, if it has one, with no album, artist or
				// year and no showsUri check.
				title = dt.getUri();
				if (title != null && title.length() > 0) {
					subtitle = dt.getUri();
				} else {
					subtitle = "";
				}
			}
		}
		return (subtitle.length() > 0) ? getString(R.string.listening_to, subtitle) : "";
	}
	
	/**
	 * Checks, in order, mounted external storage, a playlist, a valid index, a non-live stream
	 * and, for TYPE_RINGTONE only, a voice-capable phone. Each failed check shows its own long
	 * toast and stops there. When every check passes, the item, the playlist folder and the type
	 * go to SetRingtoneService.
	 */
	private void setTrackAsRingtone(int track, int type) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(track)) {
					item = playlist.getItem(track);
				}
				if (item != null) {
					if (item.getStreamType().isLive()) {
						// ringtoneTypeName throws IllegalArgumentException for any type other than
						// ringtone, notification or alarm; the context menu passes only those
						// three.
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)),
								Toast.LENGTH_LONG).show();
					} else if (!hasVoiceTelephony() && (type == RingtoneManager.TYPE_RINGTONE)) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					} else {
						Intent i = new Intent(this, SetRingtoneService.class);
						i.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_ITEM", item);
						i.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						i.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_TYPE", type);
						startService(i);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Starts the manager's LOAD action for the saved JSON file with ifOlderThanMs as the maximum
	 * age. onCreate passes 86400000 ms (24 hours), or 0 while track info is being restored, and
	 * onRestart passes 86400000. PlaylistManagerReceiver adopts a loaded playlist, or expands one
	 * on PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long ifOlderThanMs) {
		Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121168.PlaylistManager.action.LOAD", null, this,
				Audio121168_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", "Audio121168_playlist.json");
		intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS", ifOlderThanMs);
		startService(intent);
	}
	
	/**
	 * Creates the PlaylistAdapter only on the first call; later calls swap in the current
	 * playlist, so the list keeps one adapter. Each call then restores the position
	 * savePlaylistPosition stored, defaulting to row 0 at offset 0. A null list view makes it do
	 * nothing.
	 */
	void bindListAdapter(ListView lv) {
		if (lv != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter adapter;
				adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio121168);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);  // Update to latest playlist
				}
			}
			SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
			if (settings != null) {
				int listIndex = settings.getInt("listIndex", 0);
				int listTop = settings.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			if (needsInitialScroll && (playlist != null) && (audioService != null)) {
				boolean servicePlayingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				// The condition holds exactly when the service is stopped, whatever playlist the
				// service holds; playTrack then starts track 0.
				if (audioService.isStopped() || (audioService.isStopped() && !servicePlayingPlaylist)) {
					// Start playing the first track in the playlist
					playTrack(0);
				}
				// Cleared only when the playlist and the service are both present, so the start is
				// tried at most once.
				needsInitialScroll = false;
			}
		}
	}
	
	/**
	 * Fills the track-info strings that onPrepareDialog shows, and the shared empty metadata is
	 * matched by identity. With a song title, the title reads item title, a blank line, then the
	 * song; a nonzero status reads as online. Artist, album and year are always emptied, so those
	 * dialog sections stay hidden. item must not be null.
	 */
	void setTrackInfo(AudioItem item, StreamMetadata metadata) {
		if ((metadata != null) && (metadata != StreamMetadata.empty())) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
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
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}
	
	/**
	 * Drops the finished task and the pending item, so onSaveInstanceState no longer records a
	 * fetch in progress. It then posts TrackLoadTask to uiHandler, so the result is shown later on
	 * the handler's thread.
	 */
	void showMetadata(AudioItem item, StreamMetadata meta) {
		currentTask = null;
		pendingTrackItem = null;
		if (uiHandler != null) {
			uiHandler.post(new TrackLoadTask(this, item, meta));
		}
	}
	
	/**
	 * Any order other than SHUFFLE shows the shuffle-off icon.
	 */
	private void updateShuffleIndicator(PlayOrder shuffleMode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			switch (shuffleMode) {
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
	 * Applies the order to the activity's playlist and, separately, to the service's, shuffling
	 * each one for SHUFFLE. The service's copy is shuffled only when it lacks the activity
	 * playlist's order, so a service list that already matches is not reordered again. The choice
	 * is stored as PLAYLIST_MODE, the key getShuffleMode reads, and the toast appears only for
	 * non-empty text.
	 */
	private void setShuffleMode(PlayOrder shuffleMode, String toastText) {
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
			if (shuffleMode == PlayOrder.SHUFFLE) {
				if ((playlist == null) || !(servicePlaylist.hasSameOrder(playlist))) {
					servicePlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(shuffleMode);
		SharedPreferences settings = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				editor.commit();
			}
		}
		if ((toastText != null) && (toastText.length() > 0)) {
			showToast(toastText);
		}
	}

	/**
	 * Any mode not listed falls back to the repeat-off icon.
	 */
	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (mode) {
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
	 * Sets the mode on the service and on the activity's playlist independently, since either may
	 * be missing, then updates the icon and stores REPEAT_MODE for getRepeatMode.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastText) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		SharedPreferences settings = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if ((toastText != null) && (toastText.length() > 0)) {
			showToast(toastText);
		}
	}
	
	/**
	 * Shows play or pause, never both. Pause is shown only when playing and the service is playing
	 * this activity's playlist, so a service busy with another playlist leaves play showing. Both
	 * buttons are looked up once and cached.
	 */
	void updatePlayPauseButtons(boolean playing) {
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
	 * True only with a bound cache service, a non-empty URI and an existing file at the cache path
	 * the service maps that URI to.
	 */
	boolean isCached(String uri) {
		return (cacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(cacheService.getPath(uri)).exists();
	}
	
	/**
	 * Null input gives false; while lastErrorHtml is null, any non-null input counts as new.
	 */
	boolean hasNewErrorHtml(String newHtml) {
		boolean result = false;
		// True if the HTML differs from the HTML of the last metadata error
		if ((newHtml != null) && !(newHtml.equals(lastErrorHtml))) {
			result = true;
		}
		return result;
	}
	
	/**
	 * Moves the playlist cursor, passes the playlist to the service and starts its play action for
	 * track. track serves as both playlist index and adapter position, and the adapter is read
	 * with no null check, so it must already be bound. A missing item or service makes it return
	 * after moving the cursor.
	 */
	void playTrack(int track) {
		if (playlist != null) {
			playlist.setCurrentIndex(track);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(track);
		if ((item != null) && (audioService != null)) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			playIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", track);
			startService(playIntent);
			// Clearing the cached title view makes updateSeekBar look it up again and take the
			// title from the service.
			trackTitleView = null;
			// With no bind in place, this intent also binds, and serviceStarted stops onStart from
			// binding a second time; otherwise the seek bar refreshes at once.
			if (!serviceBound) {
				serviceStarted = true;
				bindService(playIntent, playerConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}
	
	/**
	 * Gives newPlaylist to the service and carries over the service's current track and player
	 * state. If the service holds a playlist other than the activity's that is also not the same
	 * playlist as newPlaylist, the method returns and leaves the service untouched. A service with
	 * no playlist simply receives newPlaylist.
	 */
	void updateServicePlaylist(Playlist newPlaylist) {
		if ((audioService != null) && (newPlaylist != null)) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				if (!servicePlaylist.equals(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// Find the service's current track in the new playlist
					int index = servicePlaylist.getCurrentIndex();
					// Keeps the service's index if it still points at the service's current item;
					// otherwise searches newPlaylist for that item, then for its URI. Example:
					// index 3 no longer holds the playing item, which sits at 5 in newPlaylist, so
					// 5 is used; -1 means not found.
					if ((index == -1)
							|| !AudioItem.isSameItem(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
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
					// An index of -1 or one out of range leaves newPlaylist's own cursor
					// unchanged.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}
	
	/**
	 * Reuses a single Toast, so quick repeated changes replace the text on screen instead of
	 * queuing new toasts; null or empty text shows nothing.
	 */
	private void showToast(String text) {
		if ((text != null) && (text.length() > 0)) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}
	
	/**
	 * Maps a RingtoneManager type to its display name for toasts; any other value throws
	 * IllegalArgumentException.
	 */
	private String ringtoneTypeName(int ringtoneType) {
		String name = null;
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
	
	private void setTotalTime(String totalTime) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(totalTime);
		}
	}
	
	final void setCurrentTime(final String currentTime) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(currentTime);
		}
	}
	
	/**
	 * Builds a playlist with the stored modes and hands it to the manager through its static
	 * setter. It then starts EXPAND with the four resource arrays, the file name and a save-after
	 * flag. The spinner shows until the receiver sees PLAYLIST_EXPANDED or ERROR_EXPANDING. If the
	 * builder returns null, a toast appears and the list is bound to the current playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121168.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio121168_PlaylistManager.class);
		Playlist playlist = new PlaylistExpander(this)
				.setId("Audio121168/playlist_578173_608504_121168")
				.setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(this.getClass().getName()).build();
		if (playlist != null) {
			Audio121168_PlaylistManager.setPlaylist(playlist);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio121168_track_files);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio121168_track_titles);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio121168_track_descriptions);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio121168_track_types);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", "Audio121168_playlist.json");
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showProgressSpinner();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			bindListAdapter(getListView());
		}
	}
	
	/**
	 * statusText is set even when the view is missing, so the text survives recreation; the share
	 * action's intent is rebuilt so it follows the new title.
	 */
	final void setTrackTitle(final String text) {
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
		if (shareActionProvider != null) {
			shareActionProvider.setShareIntent(createShareIntent());
		}
	}
	
	/**
	 * Preferences take precedence: valueOf returns the stored mode or the default OFF, never null,
	 * so the playlist or service fallback runs only if settings is null. A stored name that is not
	 * a RepeatMode constant makes valueOf throw.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode result = null;
		// Get the previously-selected mode, if there was one
		SharedPreferences settings = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			result = RepeatMode.valueOf(
					settings.getString("REPEAT_MODE",
					RepeatMode.OFF.name()));
		}
		if (result == null) {
			// Try to get the actual repeat mode
			if (playlist != null) {
				result = playlist.getRepeatMode();
			}  else if (audioService != null) {
				result = audioService.getRepeatMode();
			} else {
				result = RepeatMode.OFF;
			}
		}
		return result;
	}
	
	/**
	 * Same rule as getRepeatMode, with PLAYLIST_MODE as the key and SEQUENTIAL as the default.
	 */
	final PlayOrder getShuffleMode() {
		PlayOrder result = null;
		// Get the previously-selected mode, if there was one
		SharedPreferences settings = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			result = PlayOrder.valueOf(
					settings.getString("PLAYLIST_MODE",
					PlayOrder.SEQUENTIAL.name()));
		}
		if (result == null) {
			// Try to get the actual shuffle mode
			if (playlist != null) {
				result = playlist.getPlayOrder();
			} else if (audioService != null) {
				result = audioService.getPlayOrder();
			} else {
				result = PlayOrder.SEQUENTIAL;
			}
		}
		return result;
	}
	
	/**
	 * Stores the first visible row and its top offset in pixels, which bindListAdapter restores
	 * with setSelectionFromTop. Example: row 12 scrolled 40 pixels out of view stores 12 and -40.
	 * An empty list stores an offset of 0.
	 */
	private void savePlaylistPosition() {
		// Save the playlist position
		int listIndex = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		int listTop = (firstChild == null) ? 0 : firstChild.getTop();
		SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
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
		// Return true if the playlist displayed by this activity is the same
		// playlist as the one managed by the audio service.
		return (audioService != null) && (playlist != null) &&
				playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	/**
	 * Acts only once the time view is known; after stopping the timer it forces the time visible,
	 * so the text is not left hidden.
	 */
	void stopBlinking() {
		if ((progressUpdater != null) && (timeCurrentView != null)) {
			progressUpdater.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Any phone type other than PHONE_TYPE_NONE counts as voice, and a null manager counts as
	 * voice too.
	 */
	private boolean hasVoiceTelephony() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		boolean hasVoice = false;
		if (telephonyManager == null) {
			// Returned null -- assume standard telephony
			hasVoice = true;
		} else {
			int phoneType = telephonyManager.getPhoneType();
			if (phoneType != TelephonyManager.PHONE_TYPE_NONE) {
				hasVoice = true;
			}
		}
		return hasVoice;
	}
	
	/**
	 * Picks the share text in this order: the service's now-playing text unless it is empty or the
	 * no_track string, plus the URI when the item shows it; else the activity's current item
	 * through describeTrack; else listening_to with the app name. Example: service text X with a
	 * shown URI u gives the listening_to text for X, a space, then u.
	 */
	private Intent createShareIntent() {
		String msg = "";
		if ((audioService != null) && audioService.hasTrack()) {
			// If the audio service has a current track, describe it
			String trackTitle = audioService.getNowPlayingText();
			if ((trackTitle != null) && (trackTitle.length() > 0) && !trackTitle.equals(getString(R.string.no_track))) {
				msg = getString(R.string.listening_to, trackTitle);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if ((audioItem != null) && audioItem.showsUri()) {
				if (msg.length() > 0) {
					msg += " ";
				}
				msg += audioItem.getUri();
			}
		} else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			msg = describeTrack(playlist.getCurrentItem());
		}
		if (msg.length() == 0) {
			msg = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, msg);
		return intent;
	}
	
	/**
	 * The Refresh item exists only after onCreateOptionsMenu, so an earlier request is remembered
	 * and replayed there.
	 */
	private void showProgressSpinner() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressActionPending = false;
		} else {
			progressActionPending = true;
		}
	}
	
	/**
	 * Looks the bar up if needed, then zeroes it and the current time; the total time is left as
	 * it is.
	 */
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}
	
	/**
	 * Clearing the flag stops onCreateOptionsMenu from bringing the spinner back.
	 */
	final void hideProgressSpinner() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressActionPending = false;
	}
	
	/**
	 * Looks the bar up on every call, since onStop clears the field. The bar is enabled only while
	 * the service plays this playlist. Its maximum is the track duration, and a position or
	 * duration of -1 shows 0:00. While playing, seekUpdater is posted to run 1000 ms later. Each
	 * call installs a fresh SeekProgressListener and resets the play/pause buttons.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if ((audioService != null) && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					// A null title view means the title has not been set since the view was
					// dropped, so the service's now-playing text fills it.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int seekPosition = audioService.getPosition();
					if (seekPosition != -1) {
						seekBar.setProgress(seekPosition);
						setCurrentTime(TimeFormatter.format(seekPosition));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int totalTime = audioService.getDuration();
					if (totalTime != -1) {
						setTotalTime(TimeFormatter.format(totalTime));
					} else {
						setTotalTime("0:00");
					}
					if (audioService.isPlaying()) {
						seekBar.postDelayed(seekUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new SeekProgressListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}
	
	/**
	 * The manager takes the playlist from its static setter, so the playlist must be set before
	 * the SAVE intent is started.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121168.PlaylistManager.action.SAVE", null, this,
				Audio121168_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", "Audio121168_playlist.json");
		Audio121168_PlaylistManager.setPlaylist(playlist);
		startService(intent);
	}
	
	void startBlinking() {
		if (progressUpdater != null) {
			progressUpdater.start();
		}
	}
	
	/**
	 * Shows icons for the modes stored in preferences, which take precedence over the playlist's
	 * own modes.
	 */
	void updateModeIndicators() {
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The ad manager is told before the default handling finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		InterstitialAdManager.onActivityBackPressed(this);
		super.onBackPressed();
	}
	
	/**
	 * Play passes the activity's playlist to the service and starts it at the current index, or 0
	 * without a playlist; pause and stop just send the service's actions. Prev and next go through
	 * the service when it plays this playlist; otherwise they only move the activity's cursor and
	 * redraw the list. The shuffle box toggles; the repeat box cycles OFF, ONE_TRACK, ALL_TRACKS
	 * and back to OFF.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					playIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX",
							(playlist != null) ? playlist.getCurrentIndex() : 0);
					playIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
					startService(playIntent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(pauseIntent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
			} else if (id == R.id.prev) {
				if (isPlayingPlaylist()) {
					Intent prevIntent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
					startService(prevIntent);
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(nextIntent);
				} else {
					if (playlist != null) {
						playlist.advance(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				PlayOrder shuffleMode = getShuffleMode();
				if (shuffleMode == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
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
						setRepeatMode(RepeatMode.OFF,
								getString(R.string.repeat_is_off));
						break;
					default:
				}
			}
		}
	}
	
	/**
	 * The menu item id carries the list position, so playlistOffset is added to get the playlist
	 * index. onCreateContextMenu here adds groups 1 to 4 and 6. Every group listed below returns
	 * true even when its feature is disabled; unlisted groups and id -1 fall through to super.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		int position = item.getItemId();

		if (position != -1) {
			position += playlistOffset;
			switch (item.getGroupId()) {
	            case 1:
	            	if (ringtoneMenuEnabled) {
	                    setTrackAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
	            	}
	                return true;
	            case 2:
	            	if (notificationMenuEnabled) {
	                    setTrackAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
	            	}
	                return true;
	            case 3:
	            	if (alarmMenuEnabled) {
	                    setTrackAsRingtone(position, RingtoneManager.TYPE_ALARM);
	            	}
	                return true;
	            // Shares the describeTrack text, or listening_to with the app name when that is
	            // empty, as a plain-text send; a missing playlist or item shows a toast instead.
	            case 4:
	            	if (shareMenuEnabled) {
	            		Intent shareIntent;
	    				if (playlist != null) {
	    					AudioItem audioItem = playlist.getItem(position);
	    					if (audioItem != null) {
		    					String message = describeTrack(audioItem);
		    					if (message.length() == 0) {
		    						message = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
		    					}
		    					shareIntent = new Intent(Intent.ACTION_SEND);
		    					shareIntent.setType("text/plain");
		    					shareIntent.putExtra(Intent.EXTRA_TEXT, message);
	    					} else {
	    						shareIntent = null;
		    					Toast.makeText(this, R.string.error_could_not_get_selected_item,
		    							Toast.LENGTH_LONG).show();
	    					}
	    				} else {
	    					shareIntent = null;
	    					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	    				}
	    				if (shareIntent != null) {
	    					startActivity(shareIntent);
	    				}
	            	}
	            	return true;
	            case 6:
	            	if (playlist != null) {
		            	AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							audioItem.getStreamType().isLive();
							pendingTrackItem = audioItem;
							// pendingTrackItem must be set before showDialog, because
							// onPrepareDialog reads it to choose and start the info task.
							showDialog(DIALOG_LOADING_TRACK_INFO_ID);
						}
	            	}
	                return true;
	            // Only cacheable, non-live items are downloaded. Groups 11 and 12 differ only in
	            // the last argument, which matches the AUTOPLAY extra sent when the cache service
	            // is not bound.
	            case 11:
	            	if (playlist != null) {
		            	AudioItem audioItem = playlist.getItem(position);
						if ((audioItem != null) && audioItem.isCacheable()) {
							StreamType type = audioItem.getStreamType();
							if (!(type.isLive())) {
								if (cacheService != null) {
									cacheService.startDownload(
											audioItem.getUri(), false, true);
								} else {
									// Not bound to the cache service; send the request by intent
									Intent playIntent = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD", null,
											getApplicationContext(), AudioCacheService.class);
									playIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", audioItem.getUri());
									playIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", true);
									startService(playIntent);
								}
							}
						}
	            	}
	            	return true;
	            case 12:
	            	if (playlist != null) {
		            	AudioItem audioItem = playlist.getItem(position);
						if ((audioItem != null) && audioItem.isCacheable()) {
							StreamType type = audioItem.getStreamType();
							if (!(type.isLive())) {
								if (cacheService != null) {
									cacheService.startDownload(
											audioItem.getUri(), false, false);
								} else {
									// Not bound to the cache service; send the request by intent
									Intent playIntent = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD", null,
											getApplicationContext(), AudioCacheService.class);
									playIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", audioItem.getUri());
									playIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", false);
									startService(playIntent);
								}
							}
						}
	            	}
	            	return true;
	            case 13:
	            	if (playlist != null) {
		            	AudioItem audioItem = playlist.getItem(position);
		            	if (audioItem != null) {
		            		if (cacheService != null) {
		            			cacheService.cancelDownload(audioItem.getUri());
		            		}
		            	}
	            	}
	            	return true;
	            case 14:
	            	playTrack(position);
	            	return true;
	            case 15:
	            	playTrack(position);
	            	return true;
	            // Pause and stop act only when the chosen row is the service's current track in
	            // this playlist; other rows are ignored.
	            case 16:
	            	if ((audioService != null) && (playlist != null)) {
						if (playlist.isSamePlaylist(audioService.getPlaylist())
								&& playlist.isCurrentIndex(position)) {
							// Selected track is the current one; pause it
							audioService.refresh();
							audioService.setAutoPlay(false);
							Intent pauseIntent = new Intent(audioService.getPauseAction(), null,
									this, audioService.getClass());
							startService(pauseIntent);
						}
					}
	            	return true;
	            case 17:
	            	if ((audioService != null) && (playlist != null)) {
	            		if (playlist.isSamePlaylist(audioService.getPlaylist())
								&& playlist.isCurrentIndex(position)) {
							// Selected track is the current one; stop it
							audioService.refresh();
							audioService.setAutoPlay(false);
		    				Intent stopIntent = new Intent(audioService.getStopAction(), null,
		    						this, audioService.getClass());
		    				startService(stopIntent);
	            		}
	            	}
	            	return true;
	            // For the current track, the service seeks to 0. For any row, a bound cache
	            // service records length 0 for its URI. The list redraws only when one of these
	            // happened.
	            case 18:
	            	if ((audioService != null) && (playlist != null)) {
	            		boolean updateView = false;
	            		if (playlist.isSamePlaylist(audioService.getPlaylist())
								&& playlist.isCurrentIndex(position)) {
							// Rewind the current track to the beginning
							audioService.refresh();
							audioService.setAutoPlay(false);
		    				audioService.seekTo(0);
		    				if (cacheService != null) {
		    					cacheService.setLength(playlist.getItemUri(position), 0);
		    				}
		    				updateView = true;
	            		} else if (cacheService != null) {
	            			cacheService.setLength(playlist.getItemUri(position), 0);
	            			updateView = true;
	            		}
	            		if (updateView) {
		            		BaseAdapter adapter = (BaseAdapter) getListAdapter();
		            		if (adapter != null) {
		            			adapter.notifyDataSetChanged();
		            		}
	            		}
	            	}
	            	return true;
	            // Deletes the cached copy directly when the cache service is bound, otherwise
	            // through a DELETE intent.
	            case 19:
	            	if (playlist != null) {
		            	AudioItem audioItem = playlist.getItem(position);
		            	if (audioItem != null) {
		            		if (cacheService != null) {
		            			cacheService.deleteItem(audioItem.getUri());
		            		} else {
		            			Intent deleteIntent = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DELETE",
		            					null, getApplicationContext(), AudioCacheService.class);
		            			deleteIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI",
		            					audioItem.getUri());
		            			startService(deleteIntent);
		            		}
		            	}
	            	}
	            	return true;
			}
		}
		if (!handled) {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}
	
	/**
	 * Sets up views and listeners, restores dialog and title state from the bundle, then obtains
	 * the playlist. A non-expandable playlist is built at once from resources. An expandable one
	 * is requested from the manager, whose broadcast delivers it later.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		TextView tv;
		View v;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// Inflate the "now playing" music controls in the activity's UI
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// With View.NO_ID, the inflated view keeps its own ID from music_controls.
			stub.setInflatedId(View.NO_ID);
			v = stub.inflate();
			if (v == null) {
				stub.setVisibility(View.GONE);
			} else {
				tv = (TextView) v.findViewById(R.id.track_title);
				if (tv != null) {
					try {
						tv.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Malformed color -- ignore
					}
				}
			}
		}
		
	    // This activity is the click listener for play, pause, prev, next and the two mode boxes;
	    // onClick tells them apart by id.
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
		v = findViewById(R.id.indicator_shuffle_box);
		if (v != null) {
			v.setOnClickListener(this);
		}
		v = findViewById(R.id.indicator_repeat_box);
		if (v != null) {
			v.setOnClickListener(this);
		}

		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId((Context) this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			boolean useHomeUp = actionBarHelper.shouldUseHomeAsUp(this, "list");
			ActionBarHelper.setupActionBar(actionBar, false, useHomeUp);
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		
		ListView lv = getListView();
		// Long presses on rows open the menu that onCreateContextMenu builds.
		registerForContextMenu(lv);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, this.getResources(), R.drawable.audio121168_background_image);
		}
		
		v = findViewById(R.id.background_frosting);
		if (v != null) {
			// ARGB color: alpha 0x7F, about half opacity, over gray 0x333333.
			v.setBackgroundColor(0x7F333333);
		}
		
		boolean trackInfoPending = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastErrorHtml = savedInstanceState.getString("LastBad7Html");
			pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// A running info fetch or an open info dialog counts as pending, which makes the load
			// below pass 0 instead of 86400000 as its age limit.
			trackInfoPending = (pendingTrackItem != null) ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressActionPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		needsInitialScroll = false;
		// While the manager is idle, expandability is decided afresh here. While it is loading or
		// expanding, its pending broadcast supplies the playlist, so only the flags and the
		// spinner are set.
		if (!Audio121168_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio121168_track_types,
					R.array.Audio121168_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// Background-load the saved playlist
				loadPlaylist(!showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
			} else {
				// Non-expandable playlists are built directly from the resources
				playlist = new PlaylistExpander(this)
						.setId("Audio121168/playlist_578173_608504_121168")
						.fromResources(this, R.array.Audio121168_track_files, R.array.Audio121168_track_titles,
						R.array.Audio121168_track_descriptions,
						R.array.Audio121168_track_types)
						.setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(this.getClass().getName()).build();
				bindListAdapter(lv);
			}
		} else {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio121168_track_types,
						R.array.Audio121168_track_files);
				needRefreshAction = playlistExpandable;
			}
			// Restores the spinner for an expansion still running after recreation.
			if (Audio121168_PlaylistManager.isExpanding(this)) {
				showProgressSpinner();
			}
		}
		

		// Volume keys on this screen adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		InterstitialAdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));
		
		ScreenHelper.apply(this);
		
		// Records the current display rotation; it stays -1 only if there is no display.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}
	
	/**
	 * Items use info.position without the offset as their id, and onContextItemSelected converts
	 * it back. An invalid index adds no entries. The ringtone entry also needs voice telephony,
	 * and track info needs an existing item.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position + playlistOffset;
		if ((playlist != null) && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneMenuEnabled && hasVoiceTelephony()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationMenuEnabled) {	
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmMenuEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareMenuEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
	/**
	 * Each dialog is built once per id. The track-info dialog keeps its view in trackInfoView, so
	 * onPrepareDialog and onSaveInstanceState can reach its text and scroll views.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		
		switch (id) {
			case DIALOG_LOADING_TRACK_INFO_ID:
				ProgressDialog pd = new ProgressDialog(this);
				dialog = pd;
				pd.setMessage(getString(R.string.getting_track_info));
				pd.setIndeterminate(true);
				pd.setOnCancelListener(new CancelTaskOnCancel2(this));
				break;
			case DIALOG_ABOUT_ID:
				dialog = DialogFactory.createAboutDialog(this);
				break;
			case DIALOG_TRACK_INFO_ID:
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new ResetFlagOnClick2(this))
						.setOnCancelListener(new DismissCancelListener6(this))
						.create();
				break;
			default:
				dialog = super.onCreateDialog(id);
			break;
		}
		
		return dialog;
	}
	
	/**
	 * The share provider is kept so setTrackTitle can refresh its intent. The Refresh item stays
	 * only when needRefreshAction is set, and any spinner requested earlier is shown on it now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		// Set up Share action (if applicable)
		if (shareActionEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
				shareActionProvider = provider;
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// Show the Refresh action as a progress spinner, if refresh is applicable
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressActionPending) {
				showProgressSpinner();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Cancels any info task, drops the pending item and the service reference, and clears the
	 * background image's drawables so the view no longer holds them.
	 */
	@Override
	protected void onDestroy() {
		InterstitialAdManager.onActivityDestroyed(this);
		super.onDestroy();
		AudioService retainedAudioService = audioService;
		if (currentTask != null) {
			currentTask.cancel(true);
			currentTask = null;
		}
		pendingTrackItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	/**
	 * Converts the row to a playlist index and plays it; a negative result is skipped.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int track = position + playlistOffset;
		if (track >= 0) {
			playTrack(track);
		}
	    super.onListItemClick(l, v, position, id);
	}
	
	/**
	 * The shuffle items leave handled false, so ActionBarHelper and then super also see them.
	 * Repeat items count as handled only with a playlist. goto_current_track always shows the
	 * no_current_track toast. Refresh stores the scroll position before expanding, so
	 * bindListAdapter can return to it.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean handled = false;
	    
	    switch (item.getItemId()) {
	        case R.id.stop:
				if (audioService != null) {
					Intent stopIntent = new Intent(audioService.getStopAction(), null,
							this, audioService.getClass());
					startService(stopIntent);
				}
	        	handled = true;
				break;
	        case R.id.refresh:
	        	savePlaylistPosition();
	        	expandPlaylist();
	        	handled = true;
	        	break;
	        case R.id.share:
				Intent shareIntent = createShareIntent();
				startActivity(shareIntent);
	        	handled = true;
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
	        		AudioService service = audioService;
	        	}
	        	Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
	        	handled = true;
	        	break;
	    }
	    
	    if (!handled) {
	    	handled = ActionBarHelper.handleMenuItem(this, item);
	    }
	    
	    if (!handled) {
	    	handled = super.onOptionsItemSelected(item);
	    }
	    
	    return handled;
	}
	
	/**
	 * Stores the list scroll position on every pause and marks the configuration as not retained.
	 */
	@Override
	protected void onPause() {
		InterstitialAdManager.onActivityPaused(this);
		super.onPause();
		savePlaylistPosition();
		configurationRetained  = false;
	}
	
	/**
	 * For the info dialog, each section shows only when its text is non-empty; otherwise its
	 * heading, rule and text are hidden together. For the loading dialog, it starts the fetch that
	 * fits the item: stream info for live items with a new URI, the asset file for assets, and a
	 * remote lookup for the rest.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO_ID) {
			if (showingTrackInfo && (trackInfoView != null)) {
				TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (tv != null) {
					// A missing title shows the track_has_no_title text instead.
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
						tv.setText(trackInfoTitle);
					} else {
						tv.setText(getString(R.string.track_has_no_title));
					}
				}
				View headingView = trackInfoView.findViewById(R.id.artist_heading);
				View lineView = trackInfoView.findViewById(R.id.artist_line);
				TextView textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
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
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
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
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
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
				headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				lineView = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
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
				headingView = trackInfoView.findViewById(R.id.description_heading);
				lineView = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
					if (headingView != null) {
						headingView.setVisibility(View.VISIBLE);
					}
					if (lineView != null) {
						lineView.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						// Scroll the new text to the top
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new ScrollRunnable9(this, scrollView));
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
		} else if (id == DIALOG_LOADING_TRACK_INFO_ID) {
			AudioItem item = pendingTrackItem;
			if (item != null) {
				StreamType streamType = item.getStreamType();
				if (streamType.isLive()) {
					// hasNewErrorHtml receives the stream URI, so a URI equal to lastErrorHtml
					// skips the fetch.
					if (hasNewErrorHtml(item.getUri())) {
						pendingTrackItem = item;
						PlaybackListener4 callback = new PlaybackListener4(this, item);
						StreamInfoTask task = new StreamInfoTask(callback);
						currentTask = task;
						task.execute(new String[] {item.getUri()});
					} else {
						// Same stream as the last one that failed; show it without metadata
						showMetadata(item, StreamMetadata.empty());
					}
				} else {
					pendingTrackItem = item;
					TrackInfoCallback15 callback = new TrackInfoCallback15(this, item);
					if (item.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(callback);
						currentTask = task;
						try {
							// Construct file path
							String path = item.getUri();
							// A non-empty playlist folder prefixes the asset path; for example,
							// folder "f" and URI "a.mp3" give "f/a.mp3". A null playlist, still
							// loading after a restore, gives no folder.
							String playlistFolder = playlist != null ? playlist.getFolder() : null;
							if ((playlistFolder != null) && !("".equals(playlistFolder))) {
								path = playlistFolder + "/" + path;
							}
							// openFd throws IOException for a path it cannot open; the task and
							// the pending item are then dropped and AltShowTrackInfoRunnable is
							// posted for the item instead.
							AssetFileDescriptor afd = getAssets().openFd(path);
					    	task.execute(new AssetFileDescriptor[] {afd});
						} catch (IOException e) {
					    	e.printStackTrace();
							currentTask = null;
							pendingTrackItem = null;
							if (uiHandler != null) {
								uiHandler.post(new AltShowTrackInfoRunnable(this, item));
							}
						}
					} else {
						RemoteInfoTask task = new RemoteInfoTask(callback);
						currentTask = task;
						task.execute(new String[] {item.getUri()});
					}
				}
			} else {
				// With no pending item, NoItemRunnable is posted instead.
				if (uiHandler != null) {
					uiHandler.post(new NoItemRunnable(this));
				}
			}
		}
	}
	
	/**
	 * Each time the menu opens, checks the submenu entry that matches the stored mode; a repeat
	 * mode that is not listed checks off.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
			SubMenu submenu = item.getSubMenu();
			if (submenu != null) {
		        PlayOrder shuffleMode = getShuffleMode();
				int modeResId = (shuffleMode == PlayOrder.SEQUENTIAL) ?
						R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				item = submenu.findItem(modeResId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			int modeResId;
			SubMenu submenu = item.getSubMenu();
			if (submenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
					case OFF:
						modeResId = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						modeResId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						modeResId = R.id.repeat_mode_all;
						break;
					default:
						modeResId = R.id.repeat_mode_off;
						break;
				}
				item = submenu.findItem(modeResId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Acts only for expandable playlists: a manager status of EXPANDED starts a fresh expansion,
	 * SAVED reloads with the 24-hour limit, and any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			InterstitialAdManager.onActivityRestarted();
			PlaylistStatus status =
						Audio121168_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}
	
	/**
	 * The list state is held until onResume applies it.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		savedListState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (savedListState != null) {
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;  // Clear saved state to avoid restoring twice
		}
		InterstitialAdManager.onActivityResumed(this);
	}
	
	/**
	 * Marks that the activity is being recreated for a configuration change; onPause resets the
	 * flag.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		configurationRetained = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	/**
	 * Saves the keys that onCreate reads back. The info dialog's scroll offset is saved only while
	 * the dialog is shown, and the pending item only while a fetch is running.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedListState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", savedListState);
		if (pendingTrackItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
		savedInstanceState.putString("LastBad7Html", lastErrorHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && (trackInfoView != null)) {
			View v = trackInfoView.findViewById(R.id.scrollview);
			if (v != null) {
				trackInfoScrollY = v.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", progressActionPending);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}
	
	/**
	 * Binds to AudioService with the START action unless a bind was already requested, registers
	 * each receiver once, and refreshes the seek bar. The receivers stay registered until onStop,
	 * so broadcasts reach this activity only while it is started.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		InterstitialAdManager.onActivityStarted(this);
		
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
		
		// Read the player type from the preferences
		playerType = PodcastPreferences.getStreamType(this);
		if (!serviceBound) {
			if (!serviceStarted) {
				serviceStarted = true;
				Intent playIntent = new Intent("com.CYNEREN.OUMKALTHOUM.audio.action.START", null,
						this, AudioService.class);
				playIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
				// BIND_AUTO_CREATE creates the service if needed; serviceStarted is already set,
				// so a later onStart does not bind again.
				bindService(playIntent, playerConnection, Context.BIND_AUTO_CREATE);
			}
		}

		if (serviceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			serviceReceiver = new Audio121168$AudioServiceReceiver(this);
			if (serviceReceiver != null) {
				registerReceiver(serviceReceiver, filter);
			}
		}
		
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio121168$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.CYNEREN.OUMKALTHOUM.Audio121168.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121168.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121168.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121168.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121168.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio121168$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}
		
		updateSeekBar();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
	 * metadata task, unbinds and unregisters all three receivers. It then drops the cached views
	 * so the next start looks them up again, and hides the spinner.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Trigger a save to "Audio121168_playlist.json" if needed
		if (playlistExpandable) {
			if (!Audio121168_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		if (serviceBound || serviceStarted) {
			unbindService(playerConnection);
			serviceBound = false;
			serviceStarted = false;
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
		trackTitleView = null;
		seekBar = null;
		hideProgressSpinner();
		InterstitialAdManager.onActivityStopped(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
}
