/*
 * Shows a playlist of audio tracks in a list and drives playback through a bound AudioService and
 * downloads through AudioCacheService. The playlist is either built straight from resource arrays
 * or loaded, expanded and saved as a JSON file by Audio121124_PlaylistManager, which hands lists
 * back and forth through its static current playlist and reports by broadcast. onStart binds the
 * player and registers three receivers, and onStop saves, unbinds and unregisters them. Between
 * those calls the receivers and click handlers share the playlist, audioService and cacheService
 * fields and the lazily found widgets to keep the title, seek bar, play/pause buttons and mode
 * indicators in step with the player. Repeat and shuffle modes persist in a named preferences
 * file, while list scroll position persists in the activity's own preferences.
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

public class Audio121124 extends SherlockListActivity implements View.OnClickListener {
	private static boolean debugEnabled = true;
	/**
	 * Shared by all instances; onCreate asks it whether the action bar's home button acts as up.
	 */
	private static HomeUpHelper homeUpHelper = new HomeUpHelper();
	
    /**
     * The last text given to setTrackTitle. It is kept in instance state and compared with the
     * no_track string by the player receiver.
     */
    String statusText;
    /**
     * Cleared in onDestroy, so each use checks it for null first.
     */
    AudioService audioService;
    // Whether the track info dialog is being shown
	boolean trackInfoShowing;
	/**
	 * Inflated by onCreateDialog for dialog 2. onPrepareDialog fills it, and onSaveInstanceState
	 * reads its scroll position.
	 */
	private View trackInfoView;
	/**
	 * The track info strings are filled by applyTrackMetadata, shown by onPrepareDialog and
	 * carried across restarts through instance state.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The vertical scroll of the info dialog, stored in onSaveInstanceState while the dialog shows
	 * and zeroed by resetScrollY.
	 */
	int trackInfoScrollY;
	
	// The track that's been clicked to get metadata for
	AudioItem pendingTrackInfoItem;
	
	// The async task to get track metadata 
	TrackInfoTask3 infoTask;
	/** Last bad HTML, kept across configuration changes. */
	volatile String lastHtml;

	// Whether the playlist is expandable
	private boolean playlistExpandable;
	
	// If true, start playing once the playlist has been bound to the list
	boolean initialSync;
	
	// Others
	int themeIndex = -1;
	/**
	 * Replaced in onStart with the value from PodcastPreferences.
	 */
	private StreamType streamType = StreamType.STREAM;
	/**
	 * One Toast reused by showToast, so a new message replaces the text of the one on screen.
	 */
	private Toast toast = null;
	/**
	 * serviceBindRequested stops onStart and playTrackAt from binding twice before the connection
	 * reports back; onStop clears both flags after unbinding.
	 */
	boolean serviceBound = false;
	private boolean serviceBindRequested = false;
	boolean active;

	// Whether the options menu offers the refresh action
	private boolean refreshAvailable;
	
	// If true, show the progress indicator as soon as the refresh action is available
	private boolean progressPending;

	// Whether the context menu offers sharing
	private boolean contextShareEnabled = true;
	// Whether the options menu offers sharing
	private boolean shareActionEnabled = true;
	// Share provider of the options menu, kept so its intent can follow track changes
	private ShareActionProvider shareActionProvider;
	
	// The playlist menu for refreshing, if available
	private MenuItem refreshItem;
	/**
	 * Set by onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingInstance;
	
	// The state of the activity's ListView
	private Parcelable listState;
	/**
	 * Added to every list position to get a playlist index. Nothing in this class assigns it, so
	 * it is 0 and positions equal indices.
	 */
	private int listOffset;
	
	// Track info widgets
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * These views are looked up on first use. titleView and seekBar are nulled in playTrackAt or
	 * onStop, so the next use finds them again.
	 */
	private TextView titleView;
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;

	// Listeners
	private Audio121124$AudioServiceReceiver audioServiceReceiver;
	private ServiceConnection playerConnection;
	private ServiceConnection cacheConnection;
	/**
	 * When it is null, the download and delete actions fall back to sending intents to
	 * AudioCacheService.
	 */
	AudioCacheService cacheService;
	private Audio121124$SetRingtoneReceiver ringtoneReceiver;
	private Audio121124$PlaylistManagerReceiver playlistReceiver;
	/**
	 * Cancelled and cleared in onStop.
	 */
	private PlayerCacheSyncTask metadataTask;

	// The playlist itself	
	Playlist playlist;
	/**
	 * Cleared by clearPlaylistLoader.
	 */
	PlaylistLoader pendingTask;

	/**
	 * Created with the activity, so posted runnables run on the main thread.
	 */
	private final Handler uiHandler = new Handler();

	/**
	 * Started by startBlinking while the player is paused and stopped by stopBlinking.
	 */
	ProgressTimer progressUpdater = new ProgressTimer(new BlinkRunnable13(this));
	/**
	 * refreshSeekBar posts this one second later while the player is playing.
	 */
	Runnable positionUpdater = new ProgressUpdateRunnable10(this);

	// Track ringtone availability
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	
	boolean blinkVisible = false;
	
	/**
	 * The display rotation read at the end of onCreate, or -1 if no display was returned.
	 */
	private int rotation = -1;
	
	/**
	 * Each activity instance gets its own player and cache connections; onStart, onStop and
	 * playTrackAt bind and unbind playerConnection.
	 */
	public Audio121124() {
		playerConnection = new PlayerServiceConnection6(this);
		cacheConnection = new CacheServiceConnection20(this);
    }

	static String formatTime(int millis) {
		return TimeFormatter.format(millis);
	}

	/**
	 * Builds the share text for one track as title, then "(album, year, comment)" with empty parts
	 * left out, then the URI for web links. Example: title "A", album "B", year "1960", no comment
	 * gives "A (B, 1960)". Title "A" with only comment "C" gives "A (C)". With no title, the
	 * non-empty URI alone is used. A null item, or one without title and URI, gives "".
	 */
	private String buildListeningText(AudioItem trackInfo) {
		String listeningTo = "";
		if (trackInfo != null) {
			final String title = trackInfo.getTitle();
			if (title != null && title.length() > 0) {
				listeningTo = title;
			    boolean validMetadata = false;
				String album = trackInfo.getAlbum();
				String year = trackInfo.getYear();
				String comment = trackInfo.getDescription();
			    if (album != null && album.length() > 0) 
			        validMetadata = true;
			    if (year != null && year.length() > 0) 
			        validMetadata = true;
			    if (comment != null && comment.length() > 0) 
			        validMetadata = true;
			    if (validMetadata) {
			    	listeningTo += " (";
				    if (album != null && album.length() > 0) {
				    	listeningTo += album;
				    	if (year != null && year.length() > 0) {
				    		listeningTo += ", " + year;
				    		if (comment != null && comment.length() > 0) {
				    			listeningTo += ", " + comment;
				    		}
				    	}
				    	else if (comment != null && comment.length() > 0) {
				    		listeningTo += ", " + comment;
				    	}
				    }
				    else {
				    	if (year != null && year.length() > 0) {
				    		listeningTo += year;
				    		if (comment != null && comment.length() > 0) {
				    			listeningTo += ", " + comment;
				    		}
				    	}
				    	else if (comment != null && comment.length() > 0) {
				    		listeningTo += comment;
				    	}
				    }
			    	listeningTo += ")";
			    }
				if (trackInfo.showsUri())
						listeningTo += " " + trackInfo.getUri();
				}
				else {
					// With no title, a non-empty URI becomes the whole text; otherwise listeningTo
					// stays empty.
					final String link = trackInfo.getUri();
					if (link != null && link.length() > 0) {
						listeningTo = trackInfo.getUri();
					}
				}
		}
		// The result is wrapped in R.string.listening_to, or is empty when listeningTo is empty.
		return (listeningTo.length() > 0) ? getString(R.string.listening_to, listeningTo) : "";
	}
	
	/**
	 * Checks run in order: external storage mounted, a playlist present, a valid index, not a live
	 * stream, and telephony for the ringtone type. Only then does SetRingtoneService get the item,
	 * the playlist folder and the type; its result comes back to SetRingtoneReceiver. type must be
	 * one of the three RingtoneManager types, since getRingtoneTypeName throws for any other
	 * value.
	 */
	private void setAsRingtone(int position, int type) {
		// If external media is unavailable
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), 
					Toast.LENGTH_LONG).show();
		}
		else if (playlist != null) {
			AudioItem item = null;
			if (playlist.isValidIndex(position)) {
				item = playlist.getItem(position);
			}
			if (item != null) {
				// If the user is trying to set a live stream as a ringtone                    	
				if (item.getStreamType().isLive())
					Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), 
							Toast.LENGTH_LONG).show();
				else {
					// Notification and alarm sounds are allowed without telephony; only
					// TYPE_RINGTONE is refused.
					if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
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
			}
			else
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
		}
		else
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	}

	/**
	 * maxAge is in milliseconds; onCreate and onRestart pass 86400000, which is 24 hours. The
	 * manager reports back with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED to PlaylistManagerReceiver.
	 */
	private void loadPlaylist(long maxAge) {
    	Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121124.PlaylistManager.action.LOAD", null, this, Audio121124_PlaylistManager.class);
    	intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", "Audio121124_playlist.json");
    	intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
    	startService(intent);
	}

	/**
	 * Does nothing when listView is null.
	 */
	private void bindPlaylistToList(ListView listView) {
		if (listView != null) {
			// The first call creates the adapter; later calls only swap in the current playlist so
			// the list keeps its adapter.
			if (getListAdapter() == null) {
    			setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio121124));
    		}
    		else {
    			PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
    			if (adapter != null)
    				adapter.setPlaylist(playlist);
    		}
			// Restores the first visible row and its pixel offset that saveListPosition stored;
			// both default to 0.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			// If the initial playlist has just finished loading, then start playing from the
			// first track in the list, provided we're not already playing it
			if (initialSync && playlist != null && audioService != null) {
				boolean isPlayingCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				// Starts track 0 when the player is stopped, or when it is playing or preparing
				// another playlist. If it is already on this playlist, nothing restarts.
				// initialSync is cleared either way so this happens once.
				if (audioService.isStopped()
						|| ((audioService.isPlaying() || audioService.isPreparing()) && !isPlayingCurrentPlaylist))
					playTrackAt(0);
				initialSync = false;
			}
		}
	}

	static void bindList(Audio121124 activity, ListView listView) {
		activity.bindPlaylistToList(listView);
	}

	// Fill in the track info fields from the track and its stream metadata
	static void applyTrackMetadata(Audio121124 activity, AudioItem item, StreamMetadata metadata) {
		// The comparison is by identity with StreamMetadata.empty(), not by content.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String newline = System.getProperty("line.separator");
			// A non-empty song title is placed two line breaks below the track title, e.g.
			// "Station" and "Song" give "Station\n\nSong".
			if (metadata.getSongTitle().length() > 0)
				activity.trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			else
				activity.trackInfoTitle = item.getTitle();
			// Five lines: online or offline status (non-zero getStatus means online), current and
			// unique listeners, peak, maximum and bitrate.
			activity.trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? activity.getString(R.string.metadata_status_online)
							: activity.getString(R.string.metadata_status_offline)).append(newline)
					.append(activity.getString(R.string.metadata_current_listeners,
							metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(newline)
					.append(activity.getString(R.string.metadata_peak_listeners,
							metadata.getPeakListeners())).append(newline)
					.append(activity.getString(R.string.metadata_max_listeners,
							metadata.getMaxListeners())).append(newline)
					.append(activity.getString(R.string.metadata_bitrate, metadata.getBitrate()))
					.toString();
		}
		else {
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}
		// Artist, album and year are always emptied, so onPrepareDialog hides those sections; only
		// title, stream status and description can show.
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getDescription();
	}

	/**
	 * Clearing the task and pending item ends the fetch before ActivityPrepareTrackRunnable runs
	 * on the main thread with the results.
	 */
	private void postTrackInfo(AudioItem item, StreamMetadata metadata) {
		infoTask = null;
		pendingTrackInfoItem = null;
		if (uiHandler != null)
			uiHandler.post(new ActivityPrepareTrackRunnable(this, item, metadata));
	}

	/**
	 * Any value other than SHUFFLE shows the shuffle-off icon.
	 */
	private void updateShuffleIndicator(PlayOrder shuffle) {
		ImageView shuffleIcon = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIcon != null)
			switch (shuffle) {
			case SEQUENTIAL:
				shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
			}
	}

	/**
	 * Applies the mode to both the activity's list and the player's list, updates the icon and
	 * stores the mode name under PLAYLIST_MODE, where getShuffleMode reads it back.
	 */
	private void setShuffleMode(PlayOrder shuffle, String toastText) {
		// Set the shuffle mode of this activity's playlist
		if (playlist != null) {
			playlist.setPlayOrder(shuffle);
            if (shuffle == PlayOrder.SHUFFLE)
            	playlist.shuffle();
		}
		Playlist playerList = null;
		// Set the shuffle mode of the service's playlist
		if (audioService != null)
			playerList = audioService.getPlaylist();
		if (playerList != null) {
			playerList.setPlayOrder(shuffle);
            if (shuffle == PlayOrder.SHUFFLE) {
            	// The player's list is reshuffled only when its order differs from the activity's,
            	// so a player on a list already in the same order keeps it.
            	if (playlist == null || !playerList.hasSameOrder(playlist))
            		playerList.shuffle();
            }
		}
		// Update the image in the main activity according to the shuffle mode
		updateShuffleIndicator(shuffle);
		// Persist the playlist's shuffle mode
		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", shuffle.name());
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0)
			showToast(toastText);
	}

	private void updateRepeatIndicator(RepeatMode repeat) {
		ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIcon != null)
			switch (repeat) {
			case OFF:
				repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
			}
	}

	/**
	 * Same steps as setShuffleMode for repeat: service, playlist, icon, then REPEAT_MODE in
	 * preferences. A null or empty toastText shows no toast.
	 */
	private void setRepeatMode(RepeatMode repeat, String toastText) {
		// Set the repeat mode in the AudioService
		if (audioService != null)
			audioService.setRepeatMode(repeat);
		// Set the repeat mode in the playlist
		if (playlist != null)
			playlist.setRepeatMode(repeat);
		// Update the image in the main activity according to the repeat mode
		updateRepeatIndicator(repeat);
		// Persist the playlist's repeat mode
		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeat.name());
				editor.commit();
			}
		}
		if (toastText != null && toastText.length() > 0)
			showToast(toastText);
	}

	// Update the status of the main activity's play and pause button
	private void updatePlayPauseButtons(boolean running) {
		// If we're playing the current playlist, hide the Play button and show the Pause button;
		// otherwise, hide Pause and show Play
		boolean enablePause = running && isPlayingCurrentPlaylist();
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) 
			if (enablePause)
				playButton.setVisibility(View.GONE);
			else
				playButton.setVisibility(View.VISIBLE);
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
			if (enablePause)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
	}

	static boolean isSeekBarRefreshable() {
		return true;
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and a file exists at the
	 * cache path for that URI.
	 */
	static boolean isCached(Audio121124 activity, String uri) {
		return activity.cacheService != null && uri != null && uri.length() > 0
				&& new File(activity.cacheService.getPath(uri)).exists();
	}

	/** Check whether the html differs from the last bad one. */
	private boolean isNewHtml(String html) {
		return html != null && !html.equals(lastHtml);
	}
	
	/**
	 * Moves the activity's playlist to trackIndex, points the player at that playlist, asks the
	 * service to play that index, then binds if not yet bound or refreshes the seek bar if bound.
	 */
	private void playTrackAt(int trackIndex) {
		if (playlist != null) 
			// Seek to the selected track's position in the playlist
			playlist.setCurrentIndex(trackIndex);
    	// The item comes from the list adapter, so bindPlaylistToList must have set an adapter
    	// before this runs.
    	AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
	 	if (item != null && audioService != null) {
	 		// Connect the player to the current playlist
	 		audioService.setPlaylist(playlist);
	 		// Mirror the track selection in the player's playlist
	 		audioService.refresh();
			// Autoplay is switched off before the play intent so the explicit TRACK_INDEX decides
			// what plays.
			audioService.setAutoPlay(false);
			// Start the service
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", trackIndex);
			startService(intent);
			// Look up the track title view again on the next refresh
 			titleView = null;
			// If the service isn't bound yet, bind to it
	 		if (!serviceBound) {
	 			serviceBindRequested = true;
    			bindService(intent, playerConnection, BIND_AUTO_CREATE);
	 		}
	 		else {
    			// Show the track title and seek bar and start updating its progress
				refreshSeekBar();
	 		}
		}
	}

	static void postTrackMetadata(Audio121124 activity, AudioItem item, StreamMetadata metadata) {
		activity.postTrackInfo(item, metadata);
	}

	// Hand the given playlist to the player, keeping the player's current track selected
	static void syncPlayerPlaylist(Audio121124 activity, Playlist playlist) {
		if (activity.audioService != null && playlist != null) {
			Playlist playerList = activity.audioService.getPlaylist();
			if (playerList != null) {
				// Runs only when the player's list is not this activity's playlist itself.
				if (!playerList.equals(activity.playlist)) {
					// A player on a different playlist keeps it; the method returns before
					// setPlaylist, so nothing is handed over.
					if (!playerList.isSamePlaylist(playlist))
						return;
					int trackIndex = playerList.getCurrentIndex();
					// -1 means the player's list has no current index; a mismatch means its index
					// no longer points at the item being played.
					if (trackIndex == -1
							|| !AudioItem.isSameItem(playerList.getItem(trackIndex), activity.audioService.getCurrentItem())) {
						AudioItem playerTrack = activity.audioService.getCurrentItem();
						if (playerTrack != null) {
							trackIndex = playlist.indexOf(playerTrack);
							if (trackIndex == -1)
								trackIndex = playlist.indexOfUri(playerTrack.getUri());
						}
						else
							trackIndex = -1;
					}
					// An index of -1 or one out of range leaves the new list's current index as it
					// was.
					if (playlist.isValidIndex(trackIndex))
						playlist.setCurrentIndex(trackIndex);
				}
				// In any case, sync with the player's current state
				playlist.setPlayerState(activity.audioService.getState());
			}
			activity.audioService.setPlaylist(playlist);
			activity.audioService.refresh();
		}
	}

	static void setPlayPauseButtons(Audio121124 activity, boolean running) {
		activity.updatePlayPauseButtons(running);
	}

	/**
	 * Null or empty text shows nothing.
	 */
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	static boolean isPositionTracked() {
		return false;
	}

	static boolean isNewHtmlFor(Audio121124 activity, String html) {
		return activity.isNewHtml(html);
	}
	
	/**
	 * Maps a RingtoneManager type to its display name; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int type) {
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
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return typeName;
	}
	
	private void setTotalTime(String time) {
		if (totalTimeView == null)
			totalTimeView = (TextView) findViewById(R.id.time_total);
		if (totalTimeView != null)
			totalTimeView.setText(time);
	}

	static boolean isNowPlayingShown() {
		return true;
	}

	/**
	 * Zeroes the saved dialog scroll and returns 0.
	 */
	static int resetScrollY(Audio121124 activity) {
		activity.trackInfoScrollY = 0;
		return 0;
	}

	final void setCurrentTime(String time) {
		if (currentTimeView == null)
			currentTimeView = (TextView) findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(time);
	}

	static boolean isCacheTracked() {
		return false;
	}

	/**
	 * Clears the pending info item and returns null.
	 */
	static AudioItem clearPendingItem(Audio121124 activity) {
		activity.pendingTrackInfoItem = null;
		return null;
	}

	/**
	 * Builds a new empty playlist with a fixed id, the current modes and this class as owner. It
	 * must be set as the manager's current playlist before the EXPAND intent starts. The intent
	 * names the four resource arrays to fill it from and asks for a save afterwards. The result
	 * comes back as PLAYLIST_EXPANDED or ERROR, and either one clears the progress indicator shown
	 * here.
	 */
	final void expandPlaylist() {
    	Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121124.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio121124_PlaylistManager.class);
      	Playlist newPlaylist = new PlaylistExpander(this)
        		.setId("Audio121124/playlist_578173_608504_121124")
        		.setSource(PlaylistSource.AUTOMATIC)
        		.setPlayOrder(getShuffleMode())
        		.setRepeatMode(getRepeatMode())
        		.setOwner(this.getClass().getName())
        		.build();
       	if (newPlaylist != null) {
    		// Hand the new playlist to the Playlist Manager before it starts expanding
    		Audio121124_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID", R.array.Audio121124_track_files);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio121124_track_titles);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio121124_track_descriptions);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio121124_track_types);
    		intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", "Audio121124_playlist.json");
	       	intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
    		startService(intent);
    		showProgressIndicator();
       	}
       	else {
       		// If no playlist could be built, the current one, possibly null, is bound again so the
       		// list still shows something.
       		Toast.makeText(Audio121124.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
       		bindPlaylistToList(getListView());
       	}
	}

	/**
	 * Also renews the options menu share intent, so sharing follows the title on screen.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		if (titleView == null)
			titleView = (TextView) findViewById(R.id.track_title);
		if (titleView != null)
			titleView.setText(title);
		if (shareActionProvider != null) {
			shareActionProvider.setShareIntent(createShareIntent());
		}
	}

	/**
	 * Clears the info task field and returns null.
	 */
	static TrackInfoTask3 clearInfoTask(Audio121124 activity) {
		activity.infoTask = null;
		return null;
	}
	
	/**
	 * valueOf never returns null, so the fallbacks below are reached only if getSharedPreferences
	 * returns null. A stored name that is not a RepeatMode constant throws
	 * IllegalArgumentException.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		// First, check the activity's preferences
		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
			repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		if (repeatMode == null) 
			// If that didn't work, check the playlist's mode
			if (playlist != null)
				repeatMode = playlist.getRepeatMode();
			// If that didn't work, check the service's playlist mode
			else if (audioService != null)
				repeatMode = audioService.getRepeatMode();
			// If that didn't work either, default to returning RepeatMode.OFF
			else
				repeatMode = RepeatMode.OFF;
		return repeatMode;
	}
	
	/**
	 * As with getRepeatMode, a non-null preferences object always decides the result, and an
	 * unknown stored name throws.
	 */
	final PlayOrder getShuffleMode() {
		PlayOrder playOrder = null;
		// First, check the activity's preferences
		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
		if (prefs != null)
			playOrder = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		if (playOrder == null) 
			// If that didn't work, check the (local) playlist's shuffle mode
			if (playlist != null)
				playOrder = playlist.getPlayOrder();
			// If that didn't work, check the service's playlist shuffle mode
			else if (audioService != null)
				playOrder = audioService.getPlayOrder();
			// If that didn't work, default to returning PlayOrder.SEQUENTIAL
			else
				playOrder = PlayOrder.SEQUENTIAL;
		return playOrder;
	}

	/**
	 * Stores the first visible row and the pixel top of its view, which is negative when the row
	 * is partly scrolled off, e.g. index 7 and top -30. bindPlaylistToList reads these from the
	 * activity's own preferences, which differ from the named file that holds the modes.
	 */
	private void saveListPosition() {
		int listIndex = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int listTop = (v == null) ? 0 : v.getTop();
		// Store current playlist position (not the one in the player's 
		// playlist) 
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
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

	/** Check whether the current playlist is playing. */
	final boolean isPlayingCurrentPlaylist() {
		// Even if there's a playlist playing, it may not be the active one
		return audioService != null && playlist != null &&
				playlist.isSamePlaylist(audioService.getPlaylist()); 
	}

	/**
	 * Does nothing until currentTimeView has been found; afterwards it stops the updater and
	 * forces the current time visible.
	 */
	static void stopBlinking(Audio121124 activity) {
		if (activity.progressUpdater != null && activity.currentTimeView != null) {
			activity.progressUpdater.stop();
			activity.currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	
	/** Check whether the device has telephony. */
	private boolean hasTelephony() {
    	TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    	return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Prefers what the player reports: its now-playing text, unless empty or no_track, plus the
	 * track URI when shown. Without a player track it uses the activity's current playlist item
	 * through buildListeningText. If both give nothing, it shares the app name. Example: title
	 * "Song" with a hidden URI gives listening_to("Song").
	 */
	private Intent createShareIntent() {
		String listeningText = "";
		if (audioService != null && audioService.hasTrack()) {
			String title = audioService.getNowPlayingText();
	 		if (title != null && title.length() > 0 
	 				&& !title.equals(getString(R.string.no_track)))
	 			listeningText = getString(R.string.listening_to, title);
	 		AudioItem track = audioService.getCurrentItem();
			if (track != null && track.showsUri()) {
				if (listeningText.length() > 0)
					listeningText += " ";
				listeningText += track.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1){
			listeningText = buildListeningText(playlist.getCurrentItem());
		}
		if (listeningText.length() == 0) 
			listeningText = getString(R.string.listening_to, 
                     ActionBarHelper.getAppName(Audio121124.this, themeIndex));		
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, listeningText);
		return shareIntent;
	}
	
	/**
	 * Before onCreateOptionsMenu has found the refresh item, the request is remembered in
	 * progressPending and carried out when the menu is built.
	 */
	private void showProgressIndicator() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else
			progressPending = true;
	}

	/**
	 * Finds the seek bar if needed, moves it to 0 and shows 0:00.
	 */
	static void resetSeekBar(Audio121124 activity) {
		if (activity.seekBar == null)
			activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		if (activity.seekBar != null)
			activity.seekBar.setProgress(0);
		activity.setCurrentTime("0:00");
	}
    
	/**
	 * Also drops any deferred request, so a menu built later shows no progress.
	 */
	final void hideProgressIndicator() {
		if (refreshItem != null)
			refreshItem.setActionView(null);
		progressPending = false;
	}
	
	// This method must always be called in the UI thread
	final void refreshSeekBar() {
		// Looked up again on every call because onStop nulls the field.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			// The seek bar is enabled only while the player is on this activity's playlist;
			// otherwise it stays disabled at its old position.
			if (audioService != null && isPlayingCurrentPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					// Set the seek bar's maximum to the duration of the track
					seekBar.setMax(audioService.getDuration());
					// A title view that hasn't been found yet means the title hasn't been set
					// since the last reset, so it is filled from the player here.
					if (titleView == null)
						setTrackTitle(audioService.getNowPlayingText());
					// Set the seek bar's current progress to the current player position
	    			int currentPosition = audioService.getPosition();
	    			// A position of -1 is shown as 0 and 0:00; a duration of -1 is shown as 0:00
	    			// total.
	    			if (currentPosition != -1) {
						// Update the seek bar and the track's currently playing time 
						seekBar.setProgress(currentPosition);
						setCurrentTime(TimeFormatter.format(currentPosition));
	    			}
	    			else {
						// Update the seek bar and the track's currently playing time 
 						seekBar.setProgress(0);
						setCurrentTime("0:00");
	    			}
	    			int duration = audioService.getDuration();
	    			if (duration != -1)
	    				setTotalTime(TimeFormatter.format(duration));
	    			else
	    				setTotalTime("0:00");
					// If the player is currently playing a track
	    			if (audioService.isPlaying())
	    				// Start updating the seek bar and the current time in a second
	    				seekBar.postDelayed(positionUpdater, 1000);
				}
	 			else {
 					seekBar.setProgress(0);
 				}
	 			// Register a seek bar listener
				seekBar.setOnSeekBarChangeListener(new ActivitySeekListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
			// The player isn't playing this playlist
			else
				seekBar.setEnabled(false);
		}
	}
	
	/**
	 * The playlist is placed as the manager's current one before the SAVE intent, since the
	 * manager takes it from there. PLAYLIST_SAVED is received but changes nothing.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121124.PlaylistManager.action.SAVE", null, this, Audio121124_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", "Audio121124_playlist.json");
		Audio121124_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	static void startBlinking(Audio121124 activity) {
		// Does nothing if progressUpdater is null.
		if (activity.progressUpdater != null)
			activity.progressUpdater.start();
	}

	/**
	 * Reads both modes from preferences and redraws both icons.
	 */
	static void updateIndicators(Audio121124 activity) {
		activity.updateShuffleIndicator(activity.getShuffleMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
	}

	static void playFirstTrack(Audio121124 activity) {
		activity.playTrackAt(0);
	}

	/**
	 * Clears initialSync and returns false.
	 */
	static boolean clearInitialSync(Audio121124 activity) {
		activity.initialSync = false;
		return false;
	}

	/**
	 * Clears pendingTask and returns null.
	 */
	static PlaylistLoader clearPlaylistLoader(Audio121124 activity) {
		activity.pendingTask = null;
		return null;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}	

	@Override
	public void onBackPressed() {
    	// The ad manager is told before the default back handling finishes the activity.
    	InterstitialAdManager.onActivityBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Handles the control bar. A null view gives id 0, which matches none of the branches.
	 */
	@Override
	public void onClick(View v) {
    	int id = 0;
        if (v != null)
     	    id = v.getId();
    	// Play hands the activity's playlist to the player and starts from the playlist's current
    	// index, or 0 without a playlist.
    	if (id == R.id.play) {
			if (audioService != null) {
				// Connect the player to the current playlist
				audioService.setPlaylist(playlist);
				// Mirror the track selection in the player's playlist
				audioService.refresh();
		        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
		        intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
				intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
				startService(intent);
			}
		}
    	else if (id == R.id.pause) {
			if (audioService != null) {
				// Always startService for a Pause command.
		        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
		        startService(intent);
			}
		}
		else if (id == R.id.stop) {
			if (audioService != null) {
				// Always startService for a Stop command.
		        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
		        startService(intent);
			}
		}
		else if (id == R.id.prev) {
			// When the player is on another playlist, Previous and Next only move the activity's
			// own current index and redraw the rows; nothing plays.
			if (isPlayingCurrentPlaylist()) {
				// Always startService for a Previous command.
		        Intent intent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
		        startService(intent);
			}
			else
				if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				else
					Toast.makeText(Audio121124.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
		else if (id == R.id.next) {
			if (isPlayingCurrentPlaylist()) {
				// Always startService for a Next command.
		        Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
		        startService(intent);
			}
			else
				if (playlist != null) {
					playlist.advance(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
				else
					Toast.makeText(Audio121124.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
		else if (id == R.id.indicator_shuffle_box) {
			// Shuffle toggles between SEQUENTIAL and SHUFFLE, using the mode stored in
			// preferences.
			PlayOrder shuffleMode = getShuffleMode();
            if (shuffleMode == PlayOrder.SEQUENTIAL) 
                setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            else
                setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
		}
		else if (id == R.id.indicator_repeat_box) {
			// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF.
			RepeatMode repeatMode = getRepeatMode();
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

	/**
	 * The group id picks the action, and the item id is the list position that onCreateContextMenu
	 * stored with each item. Every handled group returns true; other groups and items with id -1
	 * go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean consumed = false;
		int itemId = item.getItemId();
		if (itemId != -1) {
			// Have listOffset added to the position, to glue it to the overall scheme
			int position = listOffset + itemId;
			String intentText;
			Intent intent;
			switch (item.getGroupId()) {
				// Stores the track and opens progress dialog 3; onPrepareDialog then starts the
				// metadata fetch for pendingTrackInfoItem.
				case 6: // Track info
					if (playlist != null) {
						AudioItem track = playlist.getItem(position);
						if (track != null) {
							track.getStreamType().isLive();
    		    			pendingTrackInfoItem = track;
						    showDialog(3);
						}
	    		    }
	    		    consumed = true;
					break;
				case 1: // Ringtone
					// If we haven't been advised to keep the ringtone option hidden 
					if (ringtoneEnabled)
						setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
					consumed = true;
				    break;
				case 2: // Notification sound
					// If we haven't been advised to keep the notification sound option hidden 
					if (notificationEnabled)
						setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    consumed = true;
				    break;
				case 3: // Alarm sound
					// If we haven't been advised to keep the alarm sound option hidden 
					if (alarmEnabled)
						setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    consumed = true;
				    break;
				case 4: // Share
					intent = null;
					// If we haven't been advised to keep the share option hidden 
					if (contextShareEnabled) {
						// Get the selected track
						AudioItem item2 = null;
						if (playlist != null) {
							item2 = playlist.getItem(position);
							if (item2 != null) {
								intentText = buildListeningText(item2);
								if (intentText.length() == 0)
									intentText = getString(R.string.listening_to, 
                                            ActionBarHelper.getAppName(Audio121124.this, themeIndex));
								intent = new Intent(android.content.Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, intentText);
							}
							else 
								Toast.makeText(Audio121124.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
						else
							Toast.makeText(Audio121124.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						if (intent != null)
							startActivity(intent);
					}
                    consumed = true;
				    break;
				case 14: // Play
					playTrackAt(position);
					consumed = true;
				    break;
				case 15: // Play in background
					playTrackAt(position);
					consumed = true;
	                break;
				case 16: // Pause
					// Pause and Stop act only when the player is on this playlist and the chosen
					// row is its current track; otherwise they change nothing.
					if (audioService != null && playlist != null
							&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						// Always startService for a Pause command.
						audioService.refresh();
						audioService.setAutoPlay(false);
			            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
                    consumed = true;
					break;
				case 17: // Stop
					if (audioService != null && playlist != null
							&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						// Always startService for a Stop command.
						audioService.refresh();
						audioService.setAutoPlay(false);
			            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
                    consumed = true;
					break;
				// On the playing track it seeks to 0 and zeroes the cached length. On any other
				// track it only zeroes the cached length, and only when the cache is bound. The
				// rows are redrawn only if something changed.
				case 18: // Reset position
					if (audioService != null && playlist != null) {
	                    boolean updated = false;
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
							// Reset audio position
							audioService.refresh();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							if (cacheService != null)
								cacheService.setLength(playlist.getItemUri(position), 0);
                            updated = true;
						}
						else if (cacheService != null) {
							cacheService.setLength(playlist.getItemUri(position), 0);
                            updated = true;
						}
	                    if (updated) {
			    		    BaseAdapter adapter = (BaseAdapter) getListAdapter();
			    		    if (adapter != null)
			    		        adapter.notifyDataSetChanged();
	                    }
					}
                    consumed = true;
					break;
				// Only cacheable, non-live tracks download. A bound cache gets startDownload with
				// autoplay true; without one, an intent carries AUTOPLAY true to the cache
				// service.
				case 11: // Download
					if (playlist != null) {
						AudioItem item2 = playlist.getItem(position);
			    		if (item2 != null && item2.isCacheable() && !item2.getStreamType().isLive()) {
					    	if (cacheService != null)
					    		cacheService.startDownload(item2.getUri(), false, true);
					    	else {
								intent = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						        intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", item2.getUri());
						    	// Indicate that we'd like to play the track as soon as 
						    	// it's been downloaded
						    	intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", true);
							   	startService(intent);
					    	}
			    		}
					}
	                consumed = true;
					break;
				// Same as Download, with autoplay false on both paths.
				case 12: // Download in background
					if (playlist != null) {
						AudioItem item2 = playlist.getItem(position);
			    		if (item2 != null && item2.isCacheable() && !item2.getStreamType().isLive()) {
					    	if (cacheService != null)
					    		cacheService.startDownload(item2.getUri(), false, false);
					    	else {
								intent = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						        intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", item2.getUri());
						    	// Don't play the track once it's been downloaded
						    	intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", false);
							   	startService(intent);
					    	}
			    		}
					}
	                consumed = true;
					break;
				// Needs a bound cache service; without one, nothing is cancelled.
				case 13: // Discard
					if (playlist != null && cacheService != null) {
						AudioItem item2 = playlist.getItem(position);
						if (item2 != null)
							cacheService.cancelDownload(item2.getUri());
					}
	                consumed = true;
					break;
				// A bound cache deletes directly; otherwise a DELETE intent goes to the cache
				// service.
				case 19: // Delete
					if (playlist != null) {
						AudioItem item2 = playlist.getItem(position);
						if (item2 != null) {
							if (cacheService != null)
								cacheService.deleteItem(item2.getUri());
							else {
								intent = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", item2.getUri());
								startService(intent);
							}
						}
					}
	                consumed = true;
					break;
				default:
					break;
				}
			}
		if (!consumed)
			consumed = super.onContextItemSelected(item);
		return consumed;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // Fills the music-controls stub with a fixed layout. If inflation returns no view, the
        // stub is hidden.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
   	        stub.setLayoutResource(R.layout.music_controls);
   	        stub.setInflatedId(View.NO_ID);
   	        View inflated = stub.inflate();
   	        if (inflated != null) {
                TextView titleView = (TextView) inflated.findViewById(R.id.track_title);
                if (titleView != null) {
   					try {
   						// The colour string is a literal, so parseColor's IllegalArgumentException
   						// is caught only to keep the default colour.
   						titleView.setTextColor(Color.parseColor("#bebebe"));
   					}
   					catch(IllegalArgumentException e) {
   					}
   				}
   			}
   			else
   				stub.setVisibility(View.GONE);
        }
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
    	View shuffleBox = findViewById(R.id.indicator_shuffle_box);
    	if (shuffleBox != null)
    		shuffleBox.setOnClickListener(this);
    	View repeatBox = findViewById(R.id.indicator_repeat_box);
    	if (repeatBox != null)
    		repeatBox.setOnClickListener(this);
        // Apply the current theme to the action bar
        if (themeIndex == -1)
        	themeIndex = ActionBarHelper.getThemeId(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false,
            		homeUpHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeIndex);
        }
        // Set the activity's ListView
        ListView listView = getListView();
        registerForContextMenu(listView);
        // Set the default background image
	   	backgroundImage = (ImageView) findViewById(R.id.background_image);
	   	if (backgroundImage != null) 
	   		ImageLoader.load(backgroundImage, getResources(), R.drawable.audio121124_background_image);
   		View backgroundFrosting = findViewById(R.id.background_frosting);
   		if (backgroundFrosting != null)
   			backgroundFrosting.setBackgroundColor(2134061875);
   		// True when the info dialog was showing or a metadata fetch was pending before the
   		// restart.
   		boolean showingInfo;
   		// If we're restoring a previous state
   		if (savedInstanceState != null) {
   			// These keys match those written by onSaveInstanceState.
   			trackInfoShowing = savedInstanceState.getBoolean("ShowingTrackInfo");
   			lastHtml = savedInstanceState.getString("LastBad7Html");
   			pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
   			showingInfo = pendingTrackInfoItem != null ? true : trackInfoShowing;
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
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			refreshAvailable = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
   		}
   		else
   			showingInfo = false;
		// The playlist found below is bound without starting playback.
		initialSync = false;
   		// The Playlist Manager isn't working on the playlist
   		if (!Audio121124_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio121124_track_types, R.array.Audio121124_track_files);
    		if (playlistExpandable) {
    			refreshAvailable = true;
	    		// Load the saved playlist, without an age limit while track info is being shown
				loadPlaylist(!trackInfoShowing && !showingInfo ? 86400000L : 0L);    				
    		}
    		else {
            	playlist = new PlaylistExpander(Audio121124.this)
 				    .setId("Audio121124/playlist_578173_608504_121124")
            		.fromResources(this, R.array.Audio121124_track_files, 
            				R.array.Audio121124_track_titles, 
            				R.array.Audio121124_track_descriptions, 
            				R.array.Audio121124_track_types)
                    .setSource(PlaylistSource.AUTOMATIC)
                    .setPlayOrder(getShuffleMode())
                    .setRepeatMode(getRepeatMode())
                    .setOwner(Audio121124.this.getClass().getName())
                    .build();
        		bindPlaylistToList(listView);
    	   	}
    	}
    	// ...or if it's still working on it
		else {
			// Without saved state, expandability is worked out again, because the flags would
			// otherwise be false. The manager's broadcast will deliver the playlist.
			if (savedInstanceState == null)
				refreshAvailable = (playlistExpandable = Playlist.isExpandable(this, R.array.Audio121124_track_types, R.array.Audio121124_track_files));
			if (Audio121124_PlaylistManager.isExpanding(this))
				showProgressIndicator();
		}
		// Let the volume keys control music playback
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Set a banner ad if necessary
		InterstitialAdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));
		ScreenHelper.apply(this);
    	Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    	if (display != null) {
       		rotation = display.getRotation();
    	}
	}
	
	/**
	 * Builds the long-press menu only for a valid playlist index. Each item keeps info.position as
	 * its id so onContextItemSelected can find the track. The ringtone item also needs telephony.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	    // Have listOffset added to the position, to glue it to the overall scheme
		int position = listOffset + info.position;
		// Only show the context menu when long-pressing at a valid track
		AudioItem track = null;
        if (playlist != null && playlist.isValidIndex(position)) {
        	track = playlist.getItem(position);
			if (track != null) {
				menu.setHeaderTitle(track.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else
				menu.setHeaderTitle(R.string.audio_context_menu_title);
          	// If we haven't been advised to keep the ringtone option hidden
          	// and the device has telephony
    	   	if (ringtoneEnabled && hasTelephony())
    	   		menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
           	// If we haven't been advised to keep the notification sound option hidden 
      	   	if (notificationEnabled)	
      	   		menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);	
           	// If we haven't been advised to keep the alarm option hidden 
      	   	if (alarmEnabled)	
      	   		menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);	
      	   	// If we haven't been advised to keep the context-share option hidden 
      	   	if (contextShareEnabled)
      	   		menu.add(4, info.position,	0, R.string.audio_context_menu_share);		
      	}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog ids: 0 is the about dialog, 2 shows track info and 3 is the indeterminate
		// progress dialog shown while metadata is fetched.
		Dialog dialog = null;
		ProgressDialog progressDialog;
		// Resource not found
		if (id == 0) 
			dialog = DialogFactory.createAboutDialog(this);
		// Track info
		else if (id == 2) {
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
	            .setTitle(R.string.track_info_dialog_title)
	            .setView(trackInfoView)
	            .setPositiveButton(android.R.string.ok, new PlayerDialogClickListener2(this))
	            .setOnCancelListener(new PlayerDialogCancelListener3(this))
	            .create();
		}
		// Getting track info
		else if (id == 3) {
			progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new PlayerCancelLoadListener(this));
		}
		else
			dialog = super.onCreateDialog(id);
		return dialog;
	}

	/**
	 * The share intent is computed here and renewed by setTrackTitle. The share item in
	 * onOptionsItemSelected builds a fresh one.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.audio_list_options_menu, menu);
    	// If we haven't been advised to keep the options-share option hidden 
    	if (shareActionEnabled) {
    		// Set up a share action
    		MenuItem shareItem = menu.findItem(R.id.share);
    		if (shareItem != null) {
    			ShareActionProvider actionProvider = (ShareActionProvider) shareItem.getActionProvider();
    			shareActionProvider = actionProvider;
    			if (actionProvider != null) {
    				actionProvider.setShareHistoryFileName("share_history.xml");
    				actionProvider.setShareIntent(createShareIntent());
    			}
    		}
    	}
    	else
    		menu.removeItem(R.id.share);
		menuInflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item stays only for an expandable playlist; a progress request that arrived
		// before the menu existed is shown now.
		if (refreshAvailable) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressPending)
				showProgressIndicator();
		}
		else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return (super.onCreateOptionsMenu(menu));
	}

	/**
	 * Cancels any metadata task and clears references to the service and the pending item. The
	 * background image's drawables are released before the view is dropped.
	 */
	@Override
	protected void onDestroy() {
		InterstitialAdManager.onActivityDestroyed(this);
   		super.onDestroy();
		AudioService audioService = this.audioService;
   		if (infoTask != null) {
   			infoTask.cancel(true);
   			infoTask = null;
   		}
		pendingTrackInfoItem = null;
        this.audioService = null;
       	if (backgroundImage != null) {
   			backgroundImage.setImageDrawable(null);
   			backgroundImage.setBackgroundDrawable(null);
   			backgroundImage = null;
       	}
	}
	
	/**
	 * Negative indices are ignored; any other index plays that track.
	 */
	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
        // Have listOffset added to the position, to glue it to the overall scheme
		int trackIndex = listOffset + position;
		if (trackIndex >= 0) 
			playTrackAt(trackIndex);
		super.onListItemClick(listView, view, position, id);
	}

	/**
	 * Menu items are offered to this activity first, then ActionBarHelper, then the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = false;
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null)
	            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			consumed = true;
			break;
		// The scroll position is saved before expanding, so bindPlaylistToList can restore it when
		// the new list arrives.
		case R.id.refresh:
			saveListPosition();
			expandPlaylist();
			consumed = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			consumed = true;
			break;
		// Shuffle choices leave consumed false, so after the mode is set the item also goes to
		// ActionBarHelper and the superclass.
		case R.id.shuffle_mode_on:
            setShuffleMode(PlayOrder.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
            setShuffleMode(PlayOrder.SEQUENTIAL, null);
			break;
		// Repeat choices apply only when a playlist exists; without one the item goes on to the
		// other handlers.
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
			if (playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(Audio121124.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            consumed = true;
			break;
		default:
			break;
		}
		if (!consumed) 
			consumed = ActionBarHelper.handleMenuItem(this, item);
	    if (!consumed)
			consumed = super.onOptionsItemSelected(item);
		return consumed;
	}
	
	@Override
	protected void onPause() {
		InterstitialAdManager.onActivityPaused(this);
		super.onPause();
		// Saves the scroll position each time the activity leaves the foreground.
		saveListPosition();
		retainingInstance = false;
	}
	
	/**
	 * Fills dialog 2 from the trackInfo fields, showing each section only when its text is
	 * non-empty. For dialog 3 it starts the right metadata task for the pending track.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		TextView textView;
		// Track info
		if (id == 2) {
    		if (trackInfoShowing && trackInfoView != null) {
   				textView = (TextView) trackInfoView.findViewById(R.id.title_text);
   				if (textView != null) {
   					if (trackInfoTitle != null
   						&& trackInfoTitle.length() > 0)
						textView.setText(trackInfoTitle);
					else
    					textView.setText(getString(R.string.track_has_no_title));
   				}
            	View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
            	View artistLine = trackInfoView.findViewById(R.id.artist_line);
            	textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null)
						artistHeading.setVisibility(View.VISIBLE);
					if (artistLine != null)
						artistLine.setVisibility(View.VISIBLE);
            		if (textView != null) {
            			textView.setText(trackInfoArtist);
            			textView.setVisibility(View.VISIBLE);
            		}
				}
   				else {
   					if (artistHeading != null)
   						artistHeading.setVisibility(View.GONE);
   					if (artistLine != null)
   						artistLine.setVisibility(View.GONE);
            		if (textView != null)
            			textView.setVisibility(View.GONE);
   				}
            	View albumHeading = trackInfoView.findViewById(R.id.album_heading);
            	View albumLine = trackInfoView.findViewById(R.id.album_line);
            	textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null)
						albumHeading.setVisibility(View.VISIBLE);
					if (albumLine != null)
						albumLine.setVisibility(View.VISIBLE);
            		if (textView != null) {
            			textView.setText(trackInfoAlbum);
            			textView.setVisibility(View.VISIBLE);
            		}
				}
				else {
   					if (albumHeading != null)
   						albumHeading.setVisibility(View.GONE);
   					if (albumLine != null)
   						albumLine.setVisibility(View.GONE);
            		if (textView != null)
            			textView.setVisibility(View.GONE);
   				}
            	View yearHeading = trackInfoView.findViewById(R.id.year_heading);
            	View yearLine = trackInfoView.findViewById(R.id.year_line);
            	textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null)
						yearHeading.setVisibility(View.VISIBLE);
					if (yearLine != null)
						yearLine.setVisibility(View.VISIBLE);
            		if (textView != null) {
            			textView.setText(trackInfoYear);
            			textView.setVisibility(View.VISIBLE);
            		}
				}
  				else {
   					if (yearHeading != null)
   						yearHeading.setVisibility(View.GONE);
   					if (yearLine != null)
   						yearLine.setVisibility(View.GONE);
            		if (textView != null)
            			textView.setVisibility(View.GONE);
   				}
            	View scHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
            	View scLine = trackInfoView.findViewById(R.id.shoutcast_line);
            	textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
   				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
   					if (scHeading != null)
   						scHeading.setVisibility(View.VISIBLE);
   					if (scLine != null)
   						scLine.setVisibility(View.VISIBLE);
            		if (textView != null) {
            			textView.setText(trackInfoShoutcast);
            			textView.setVisibility(View.VISIBLE);
            		}
				}
  				else {
   					if (scHeading != null)
   						scHeading.setVisibility(View.GONE);
   					if (scLine != null)
   						scLine.setVisibility(View.GONE);
            		if (textView != null)
            			textView.setVisibility(View.GONE);
   				}
            	View descHeading = trackInfoView.findViewById(R.id.description_heading);
            	View descLine = trackInfoView.findViewById(R.id.description_line);
            	textView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descHeading != null)
						descHeading.setVisibility(View.VISIBLE);
					if (descLine != null)
						descLine.setVisibility(View.VISIBLE);
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
	            		// Scroll to the previous position once the layout is done
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new PlayerScrollRunnable(this, scrollView));
						}
					}
				}
   				else {
 					if (descHeading != null)
   						descHeading.setVisibility(View.GONE);
  					if (descLine != null)
   						descLine.setVisibility(View.GONE);
					if (textView != null)
            			textView.setVisibility(View.GONE);
  				}
    		}
		}
		// Getting track info
		else if (id == 3) {
			// Live streams are fetched only when their URI differs from lastHtml; otherwise empty
			// metadata is posted at once. Assets are read through an asset file descriptor, and
			// other tracks through RemoteInfoTask.
			AudioItem trackInfo = pendingTrackInfoItem;
			if (trackInfo != null) {
				// If the track is a live stream
				if (trackInfo.getStreamType().isLive()) {
					if (isNewHtml(trackInfo.getUri())) {
				    	pendingTrackInfoItem = trackInfo;
				    	PlaybackCallback2 callback = new PlaybackCallback2(this, trackInfo);
				    	StreamInfoTask task = new StreamInfoTask(callback);
				    	infoTask = task;
				    	task.execute(new String[] { trackInfo.getUri() });
			    	}
					else {
		    			// Just post the track info on the UI thread
		    			postTrackInfo(trackInfo, StreamMetadata.empty());
		    		}
				}
				else {
					pendingTrackInfoItem = trackInfo;
					TrackLoadCallback5 callback = new TrackLoadCallback5(this, trackInfo);
					// If the track is an asset
					if (trackInfo.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(callback);
						infoTask = task;
						try {
				 			String keyValue = trackInfo.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// Example: folder "audio" and URI "a.mp3" give "audio/a.mp3". A null
							// or empty folder, or no playlist yet, gives "a.mp3".
							String fileName = folder != null && !"".equals(folder) ? folder + "/" + keyValue : keyValue;
					 		task.execute(new AssetFileDescriptor[] { getAssets().openFd(fileName) });
						}
						catch (IOException e) {
							// A missing asset ends the fetch and posts TrackPreparedRunnable
							// instead of running the task.
							e.printStackTrace();
							infoTask = null;
							pendingTrackInfoItem = null;
			    			if (uiHandler != null)
			    				uiHandler.post(new TrackPreparedRunnable(this, trackInfo));
						}
					}
					// If the track is a regular track
					else {
			    		RemoteInfoTask task = new RemoteInfoTask(callback);
			    		infoTask = task;
				 		task.execute(new String[] { trackInfo.getUri() });
					}
				}
			}
			else
				if (uiHandler != null)
					uiHandler.post(new TrackInfoFailureNotifier(this));
		}
	}
	
	/**
	 * Checks the shuffle and repeat radio items that match the modes stored in preferences; an
	 * unexpected repeat value checks Off.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Set the radio button according to the playlist's shuffle state
		MenuItem shuffleRoot = menu.findItem(R.id.shuffle_mode);
		if (shuffleRoot != null) {
			SubMenu shuffleMenu = shuffleRoot.getSubMenu();
			if (shuffleMenu != null) {
				PlayOrder shuffle = getShuffleMode();
				int itemToCheck;
				if (shuffle == PlayOrder.SEQUENTIAL)
					itemToCheck = R.id.shuffle_mode_off;
				else
					itemToCheck = R.id.shuffle_mode_on;
				MenuItem menuItem = shuffleMenu.findItem(itemToCheck);
	    		if (menuItem != null)
					menuItem.setChecked(true);
			}
		}
		// Set the radio button according to the playlist's repeat state
		MenuItem repeatRoot = menu.findItem(R.id.repeat_mode);
		if (repeatRoot != null) {
			SubMenu repeatMenu = repeatRoot.getSubMenu();
			if (repeatMenu != null) {
				int itemToCheck;
				RepeatMode repeat = getRepeatMode();
				switch (repeat) {
					case OFF:
						itemToCheck = R.id.repeat_mode_off;
						break;
					case ALL_TRACKS:
						itemToCheck = R.id.repeat_mode_all;
						break;
					case ONE_TRACK:
						itemToCheck = R.id.repeat_mode_single;
						break;
					default:
						itemToCheck = R.id.repeat_mode_off;
						break;
				}
				MenuItem menuItem = repeatMenu.findItem(itemToCheck);
				if (menuItem != null)
					menuItem.setChecked(true);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
    protected void onRestart() {
    	super.onRestart();
    	// Only an expandable playlist is refreshed on restart. A stored EXPANDED status expands
    	// again, SAVED reloads with a 24-hour age limit, and other statuses do nothing.
    	if (playlistExpandable) {
    		InterstitialAdManager.onActivityRestarted();		
		    PlaylistStatus status = Audio121124_PlaylistManager.getStoredStatus(this);
		    if (status == PlaylistStatus.EXPANDED)
		    	expandPlaylist();
		    else 
		    	if (status == PlaylistStatus.SAVED)
		    		loadPlaylist(86400000L);
	    }
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The list state is held here and applied in onResume, once the list has been set up.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restore the activity's ListView state
    	if (listState != null) {
    		// Applied once, then cleared so later resumes keep the live scroll position.
    		getListView().onRestoreInstanceState(listState);
    		listState = null;
    	}
    	InterstitialAdManager.onActivityResumed(this);
	}

	@Override
    public Object onRetainNonConfigurationInstance() {
    	// Cleared again in onPause.
    	retainingInstance = true;
    	return super.onRetainNonConfigurationInstance();
    }

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Save the activity's ListView state
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
		if (pendingTrackInfoItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		savedInstanceState.putString("LastBad7Html", lastHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo", trackInfoShowing);
		if (trackInfoShowing && trackInfoView != null) {
   			View scrollView = trackInfoView.findViewById(R.id.scrollview);
   			if (scrollView != null) {
   				trackInfoScrollY = scrollView.getScrollY();
   				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
   			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", progressPending);
		savedInstanceState.putBoolean("NeedRefreshAction", refreshAvailable);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

    /**
     * Binds the player once, guarded by the two flags, and registers each receiver once, since
     * onStop nulls them. Then it refreshes the seek bar for whatever the player is doing.
     */
    @Override
    protected void onStart() {
    	super.onStart();
		InterstitialAdManager.onActivityStarted(this);
		// Apply the theme to the action bar
		ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);
		// Get the stream type from the app's preferences
    	streamType = PodcastPreferences.getStreamType(this);
    	// If the service is not bound, start it up and bind to it
		if (!serviceBound && !serviceBindRequested) {
	        serviceBindRequested = true;
	        // PLAYER_TYPE 0 is the same value the Play button sends.
	        Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.audio.action.START", null, this, AudioService.class);
	        intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
			bindService(intent, playerConnection, BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
	        IntentFilter intentFilter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED");
	        intentFilter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        intentFilter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED");
	        intentFilter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED");
	        intentFilter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR");
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        audioServiceReceiver = new Audio121124$AudioServiceReceiver(this);
	        if (audioServiceReceiver != null)
	        	registerReceiver(audioServiceReceiver, intentFilter);
		}
		if (ringtoneReceiver == null) {
	        IntentFilter intentFilter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET");
	        intentFilter.addAction("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR");
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        ringtoneReceiver = new Audio121124$SetRingtoneReceiver(this);
	        if (ringtoneReceiver != null)
	        	registerReceiver(ringtoneReceiver, intentFilter);
		}
		if (playlistReceiver == null) {
	        IntentFilter intentFilter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.Audio121124.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        intentFilter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121124.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        intentFilter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121124.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        intentFilter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121124.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	        intentFilter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121124.PlaylistManager.broadcast.ERROR");
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        playlistReceiver = new Audio121124$PlaylistManagerReceiver(this);
	        if (playlistReceiver != null)
	        	registerReceiver(playlistReceiver, intentFilter);
		}
  		refreshSeekBar();
    }
    
	/**
	 * Undoes onStart: it saves an expandable playlist unless the manager is busy with it, cancels
	 * the metadata task, unbinds, unregisters all three receivers and drops the cached views.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Save the playlist unless the Playlist Manager is busy with it
		if (playlistExpandable && !Audio121124_PlaylistManager.isSavingOrExpanding(this))
			savePlaylist();
   		if (metadataTask != null) {
   			metadataTask.cancel(true);
   			metadataTask = null;
   		}
		// If the service is bound or a bind is pending, unbind from it
		if (serviceBound || serviceBindRequested) {
			unbindService(playerConnection);
			serviceBound = false;
			serviceBindRequested = false;
		}
		if (audioServiceReceiver != null) {
	        unregisterReceiver(audioServiceReceiver);
	        audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
	        unregisterReceiver(ringtoneReceiver);
	        ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
	        unregisterReceiver(playlistReceiver);
	        playlistReceiver = null;
		}
		titleView = null;
		seekBar = null;
		hideProgressIndicator();
        InterstitialAdManager.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = this.audioService;
    }
}
