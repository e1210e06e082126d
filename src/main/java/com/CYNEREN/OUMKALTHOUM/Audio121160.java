/*
 * Runs the audio player's playlist screen: a track list with play, pause, previous and next
 * buttons, a seek bar, shuffle and repeat indicators, and a context menu for ringtones, sharing,
 * caching and track info. The playlist is either loaded or expanded by the playlist manager
 * service, which answers by broadcast, or built at once from the track resource arrays. Playback
 * runs in a bound audio service: onStart binds it and registers three receivers, onStop unbinds
 * and unregisters them, and in between clicks and receivers drive it through intents. Shuffle and
 * repeat modes and the list position live in shared preferences, while dialog state and the title
 * survive recreation through the instance-state bundle.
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

public class Audio121160 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Named preferences file used by setShuffleMode, setRepeatMode and their getters; the
	 * list-position keys go to the activity's own getPreferences file instead.
	 */
	private static final String PLAYER_PREFS_NAME = "com.CYNEREN.OUMKALTHOUM.AudioActivity";
	private static final String KEY_PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String KEY_REPEAT_MODE = "REPEAT_MODE";
	/**
	 * The index of the first visible row and its top offset in pixels are written by
	 * savePlaybackPosition and read back by refreshList for setSelectionFromTop.
	 */
	private static final String KEY_LIST_INDEX = "listIndex";
	private static final String KEY_LIST_TOP = "listTop";
	/**
	 * Written along with the list position by savePlaybackPosition, from the playlist's player
	 * state and current index.
	 */
	private static final String KEY_PLAYER_STATE = "playerState";
	private static final String KEY_CURRENT_TRACK = "currentTrack";
	static private boolean sDefaultEnabled = true;
	/**
	 * Static, so all instances share it; onCreate asks it whether the action bar shows home as up
	 * for the "list" screen.
	 */
	static private HomeUpHelper adHelper = new HomeUpHelper();
	/**
	 * Ids for showDialog. onCreateDialog builds the about dialog for DIALOG_ERROR, the track-info
	 * dialog, and the progress dialog shown while track info is fetched.
	 */
	private static final int DIALOG_ERROR = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
	/**
	 * File name passed to the playlist manager with each load, save and expand request, so all
	 * three work on one file.
	 */
	private static final String PLAYLIST_FILENAME = "Audio121160_playlist.json";
	private static final String SHARE_HISTORY_FILENAME = "share_history.xml";
	/**
	 * Id given to each playlist this activity builds, whether from resources or before expansion.
	 */
	private static final String CURRENT_PLAYLIST_KEY = "Audio121160/playlist_578173_608504_121160";
	/**
	 * Package-visible so the receivers can move the progress; onStop sets it to null and
	 * refreshSeekBar looks it up again.
	 */
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private View trackInfoView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Null while no service is connected and after onDestroy; uses in this class check it first,
	 * directly or through isServicePlayingPlaylist.
	 */
	AudioService audioService;
	private Audio121160$AudioServiceReceiver audioServiceReceiver;
	private Audio121160$SetRingtoneReceiver ringtoneReceiver;
	private Audio121160$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Replaced by the playlist receiver when a load or expansion succeeds; null until a playlist
	 * has been built or loaded.
	 */
	Playlist playlist;
	/** Whether the playlist still has to be expanded from the track resources. */
	private boolean playlistIsExpandable;
	/**
	 * The refresh action-bar item, whose action view becomes a spinner during expansion; null
	 * before the menu exists or when the refresh item was removed.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Records a spinner request that arrived before the menu existed; onCreateOptionsMenu replays
	 * it, and onSaveInstanceState keeps it across recreation.
	 */
	private boolean progressWhenActionReady;
	/**
	 * Set for expandable playlists; it decides whether onCreateOptionsMenu keeps the refresh item.
	 */
	private boolean needRefreshAction;
	private boolean isRetainingConfig;
	/**
	 * The track-info dialog flag and texts below fill the dialog in onPrepareDialog and are saved
	 * in onSaveInstanceState, so a recreated activity can show it again.
	 */
	boolean showingTrackInfo;
	/**
	 * The item whose info is being fetched; set by the context-menu choice and cleared by
	 * postTrackInfo or a failed asset read.
	 */
	AudioItem gettingTrackInfoItem;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Scroll offset of the dialog's scroll view, captured in onSaveInstanceState while the dialog
	 * is showing.
	 */
	int trackInfoScrollY;
	/**
	 * Compared with a live stream's URI by isNewTrack, so a stream fetch starts only when they
	 * differ.
	 */
	volatile String lastStatusHtml;
	/**
	 * The running track-info task, cancelled in onDestroy.
	 */
	TrackInfoTask3 trackInfoTask;
	private Toast toast = null;
	/**
	 * The last text passed to setTrackTitle; the service receiver compares it with the no-track
	 * string before blanking the title.
	 */
	String statusText;
	/**
	 * Added to list positions to turn them into playlist indices in click and context-menu
	 * handling.
	 */
	private int positionOffset;
	/**
	 * These flags keep onStart from binding twice: a bind request sets serviceBindPending, and
	 * onStop unbinds when either flag is set and then clears both.
	 */
	boolean serviceConnected = false;
	private boolean serviceBindPending = false;
	/**
	 * Switches for the ringtone, notification, alarm and share context entries; each is checked
	 * when the menu is built and again when an entry is chosen.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	/**
	 * When false, onCreateOptionsMenu removes the share item.
	 */
	private boolean shareMenuEnabled = true;
	// Share provider of the options menu, kept so its intent can follow track changes
	private ShareActionProvider shareProvider;
	/**
	 * List state saved in onSaveInstanceState and read in onRestoreInstanceState; onResume applies
	 * it once and then drops it.
	 */
	private Parcelable listState;
	/**
	 * When set, the next refreshList call that has a playlist and a service may restart playback
	 * at track 0; onCreate clears it.
	 */
	boolean needsPlaylistReload;
	private static final String LAST_STATUS_HTML_KEY = "LastBad7Html";
	private static final String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";
	private static final String GETTING_TRACK_INFO_KEY = "GettingTrackInfo";
	private static final String START_PROGRESS_WHEN_ACTION_READY_KEY = "StartProgressWhenActionReady";
	private static final String NEED_REFRESH_ACTION_KEY = "NeedRefreshAction";
	private static final String PLAYLIST_IS_EXPANDABLE_KEY = "PlaylistIsExpandable";
	private static final String STATUS_TEXT_KEY = "StatusText";
	private static final String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
	private static final String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
	private static final String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
	private static final String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
	private static final String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";
	private static final String TRACK_INFO_SCROLL_Y_KEY = "TrackInfoScrollY";
	private static final String LIST_STATE_KEY = "listState";
	/**
	 * Theme resource id, which stays -1 until onCreate asks ActionBarHelper for it.
	 */
	int themeId = -1;
	private StreamType playerType = StreamType.STREAM;
	boolean blinkVisible = false;
	/**
	 * Created during construction, which runs on the main thread, so track-info runnables posted
	 * here run on the main thread.
	 */
	private final Handler handler = new Handler();
	/**
	 * Started while playback is paused; stopProgressTicker stops it in the other states.
	 */
	ProgressTimer progressTicker = new ProgressTimer(new BlinkRunnable25(this));
	/**
	 * Posted to the seek bar one second after refreshSeekBar finds the service playing.
	 */
	Runnable progressUpdater = new ProgressUpdateRunnable19(this);
	PlaylistLoader pendingLoadTask;
	private CacheStateUpdateTaskB metadataTask;
	/**
	 * Display rotation read in onCreate; -1 until then.
	 */
	private int displayRotation = -1;
	/**
	 * Connections for the audio service, bound in onStart and playTrack, and for the cache
	 * service.
	 */
	private ServiceConnection audioConnection = new PlaybackServiceConnection12(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection33(this);
	AudioCacheService cacheService;
	boolean cacheServiceBound;
	
	/**
	 * Builds the listening-to text: the title, then "(artist, album, year)" with only the parts
	 * that are present, then the URI when the item asks for it. For example, title "A", artist
	 * "B", no album and year "1960" give "A (B, 1960)". A null item, or one with no title and no
	 * URI, gives "".
	 */
	private String buildNowPlayingText(AudioItem currentItem) {
		String result = "";
		if (currentItem != null) {
			result = currentItem.getTitle();
			// With no title, the URI alone becomes the text, without the bracketed details or the
			// URI suffix of the other branch.
			if (result == null || result.length() <= 0) {
				result = currentItem.getUri();
				if (result != null && result.length() > 0)
					result = currentItem.getUri();
				else result = "";
			}
			else {
				String authorComposer = currentItem.getArtist();
				String album = currentItem.getAlbum();
				String year = currentItem.getYear();
				boolean hasAuthorComposer = authorComposer != null && authorComposer.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				// Example: title "A" with album "C" and no artist or year gives "A (C)"; with all
				// three empty no brackets are added.
				if (hasAuthorComposer || hasAlbum || hasYear) {
					result += " (";
					if (hasAuthorComposer) {
						result += authorComposer;
						if (hasAlbum) {
							result += ", " + album;
						}
						if (hasYear) {
							result += ", " + year;
						}
					}
					else if (hasAlbum) {
						result += album;
						if (hasYear) {
							result += ", " + year;
						}
					}
					else if (hasYear) {
						result += year;
					}
					result += ")";				
				}
				// Example: "A (B)" with showsUri true and URI "u" gives "A (B) u".
				if (currentItem.showsUri()) {
					if (result.length() > 0)
						result += " ";
					result += currentItem.getUri();
				}
			}
		}
		// The text is wrapped by the listening_to format string; an empty result stays "" so
		// callers can substitute their own default.
		return (result.length() > 0) ? getString(R.string.listening_to, result) : "";
	}
	
    /**
     * Checks storage, playlist, index and item in that order, stopping at the first failure with a
     * toast. It then starts SetRingtoneService with the item, the playlist folder and the
     * RingtoneManager type; the outcome comes back as a broadcast to the ringtone receiver.
     */
    private void startSetRingtone(int index, int ringtoneType) {
		// Check if the external storage is available and read-write
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
    			AudioItem item = null;
    			if (playlist.isValidIndex(index))
    				item = playlist.getItem(index);
    			if (item != null) {
    				if (item.getStreamType().isLive()) {
    					String text = getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType));
    					Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    				}
    				else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
    					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
    				}
    				else {
                		Intent intent = new Intent(this, SetRingtoneService.class);
                		intent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_ITEM", item);
                		intent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                		intent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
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
		} else {
			String text = getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType));
			Toast.makeText(this, text, Toast.LENGTH_LONG).show();
		}
    }
    
    /**
     * Asks the playlist manager to load the saved playlist file, passing maxAgeMillis as its age
     * limit; the receiver gets PLAYLIST_LOADED, PLAYLIST_NOT_LOADED or ERROR. onCreate passes one
     * day (86400000 ms) or 0, and onRestart passes one day.
     */
    private void loadPlaylist(long maxAgeMillis) {
    	Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121160.PlaylistManager.action.LOAD", null, this, Audio121160_PlaylistManager.class);
    	intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
    	intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
    	startService(intent);
    }
    
	/**
	 * Points the list at the current playlist: the adapter is created on first use and later only
	 * has its playlist swapped. It then restores the scroll position saved in preferences. Loads,
	 * expansions and failed expansions all call it, so it must stay repeatable.
	 */
	void refreshList(ListView view) {
		if (view != null) {
    		if (getListAdapter() == null) {
    			setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio121160));
    		} else {
    			PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
    			if (adapter != null)
    				adapter.setPlaylist(playlist);
    		}
    		// Defaults of 0 and 0 put the first row at the top when nothing has been saved yet.
    		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    		if (prefs != null) {
    			int index = prefs.getInt(KEY_LIST_INDEX, 0);
    			int top = prefs.getInt(KEY_LIST_TOP, 0);
    			getListView().setSelectionFromTop(index, top);
    		}
    		// Example: with a reload pending and the service paused on another playlist, playback
    		// restarts at track 0; paused on this playlist, nothing starts. The flag is cleared
    		// only once a playlist and a service both exist, so earlier calls leave it for a later
    		// one.
    		if (needsPlaylistReload && playlist != null && audioService != null) {
    			boolean serviceMatchesPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
        	    if (audioService.isPreparing() 
        	    		|| (audioService.isPaused() && !serviceMatchesPlaylist)) {
                	playTrack(0);      	    	
        	    }
        	    needsPlaylistReload = false;
    		}
		}
	}
	
	/**
	 * Fills the track-info fields for the dialog from stream metadata. With metadata, the current
	 * song is appended to the item title after a blank line, and the shoutcast section is built
	 * from the listener figures. Without metadata, only the item title is used and the shoutcast
	 * section is blank. The description always comes from the item.
	 */
	static void applyTrackInfo(Audio121160 player, AudioItem item, StreamMetadata metadata) {
		// empty() is compared by reference, so only null or that exact instance counts as no
		// metadata.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				player.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			}
			else {			
				player.trackInfoTitle = item.getTitle();
			}
			// Five lines: online or offline from a non-zero status, current and unique listeners,
			// peak, maximum and bitrate, each from a format string.
			player.trackInfoShoutcast = (metadata.getStatus() != 0 ? player.getString(R.string.metadata_status_online)
					: player.getString(R.string.metadata_status_offline))
					+ lineSeparator + player.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners())
					+ lineSeparator + player.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())
					+ lineSeparator + player.getString(R.string.metadata_max_listeners, metadata.getMaxListeners())
					+ lineSeparator + player.getString(R.string.metadata_bitrate, metadata.getBitrate());
		}
		else {
			player.trackInfoTitle = item.getTitle();
			player.trackInfoShoutcast = "";
		}
		// Artist, album and year are cleared here, so onPrepareDialog hides those three sections.
		player.trackInfoArtist = "";
		player.trackInfoAlbum = "";
		player.trackInfoYear = "";
		player.trackInfoDescription = item.getDescription();
	}
	
	/**
	 * Marks the fetch as finished before the result is shown, so onSaveInstanceState no longer
	 * records a pending item. It then posts a runnable carrying the item and metadata to the
	 * main-thread handler.
	 */
	void postTrackInfo(AudioItem item, StreamMetadata metadata) {
		trackInfoTask = null;
		gettingTrackInfoItem = null;
		if (handler != null) {
			handler.post(new TrackInfoLoadedRunnable2(this, item, metadata));
		}
	}
	
    private void updateShuffleIndicator(PlayOrder playOrder) {
		ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			switch (playOrder) {
			case SEQUENTIAL:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
    }
    
	/**
	 * Applies the order to the activity's and the service's playlists, updates the indicator,
	 * saves the choice and optionally shows a toast. commit writes synchronously, so
	 * getShuffleMode sees the new value at once.
	 */
	private void setShuffleMode(PlayOrder playOrder, String modeMessage) {
		if (playlist != null) {			
            playlist.setPlayOrder(playOrder);
            // Each switch to SHUFFLE shuffles again, even when the playlist was already shuffled.
            if (playOrder == PlayOrder.SHUFFLE)
                playlist.shuffle();
		}
		Playlist servicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE) {
            	// The service playlist is reshuffled only when its order differs from the freshly
            	// shuffled activity playlist; when both already share an order, it is left alone
            	// so they stay aligned.
            	if (playlist == null || !servicePlaylist.hasSameOrder(playlist))
            		servicePlaylist.shuffle();
            }
		}
		updateShuffleIndicator(playOrder);
		SharedPreferences prefs = getSharedPreferences(PLAYER_PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString(KEY_PLAYLIST_MODE, playOrder.name());
				edit.commit();
			}
		}
		// Menu choices pass null and get no toast; the indicator box passes a message.
		if (modeMessage != null && modeMessage.length() > 0) {
			showToast(modeMessage);
		}
	}
    
    private void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (repeatMode) {
			case OFF:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
    }

	/**
	 * Sets the mode on the service and the activity playlist, updates the indicator, and saves the
	 * name where getRepeatMode reads it; a toast appears only when a message is given.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String modeMessage) {
		if (audioService != null) {
	        audioService.setRepeatMode(repeatMode);		
	    }
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		SharedPreferences prefs = getSharedPreferences(PLAYER_PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {
				edit.putString(KEY_REPEAT_MODE, repeatMode.name());
				edit.commit();
			}
		}
		if (modeMessage != null && modeMessage.length() > 0) {
			showToast(modeMessage);
		}
	}
	
	/**
	 * Pause is shown and play hidden only when trackIsActive is true and the service is playing
	 * this playlist; otherwise play is shown. The buttons are looked up lazily in case they are
	 * not cached yet.
	 */
	void updatePlayButtons(boolean trackIsActive) {
		boolean servicePlayingPlaylist = (trackIsActive && isServicePlayingPlaylist());
		if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) {
			if (servicePlayingPlaylist) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) {
			if (servicePlayingPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * A URI counts as cached only when the cache service is bound and a file exists at the path it
	 * maps the URI to; a null or empty URI is never cached.
	 */
	boolean isCached(String uri) {
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getPath(uri)).exists();
	}
	
	/**
	 * A null value is never new; any other value that differs from lastStatusHtml, including when
	 * that field is null, is new.
	 */
	boolean isNewTrack(String html) {
		return (html != null && !html.equals(lastStatusHtml));
	}

	/**
	 * Starts the track at index in the service: the playlist's current index moves first, the
	 * service takes this playlist, and a play intent carries the index. If the service is not
	 * connected yet, the same intent binds it; otherwise the seek bar is refreshed at once.
	 */
	void playTrack(int index) {
	    if (playlist != null) {
	        playlist.setCurrentIndex(index);
	    }
	    // The adapter must already be set. A null item or a missing service ends the call here,
	    // after the current index has already moved.
	    AudioItem item = (AudioItem)getListAdapter().getItem(index);
	    if (item == null || audioService == null) return; 
	    audioService.setPlaylist(playlist);
	    audioService.refresh();
		audioService.setAutoPlay(false);
    	Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
    	intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", index);
		startService(intent);
	    // Dropping the cached view makes the next refreshSeekBar call setTrackTitle with the
	    // service's now-playing text.
	    trackTitleView = null;
		// The play intent doubles as the bind intent, and serviceBindPending keeps onStart from
		// binding a second time.
		if (!serviceConnected) {
			serviceBindPending = true;
		    bindService(intent, audioConnection, BIND_AUTO_CREATE);
		}
		else refreshSeekBar();
	}

	/**
	 * Hands newPlaylist to the service while keeping the service's current track. If the service
	 * holds a different playlist, as judged by isSamePlaylist, nothing changes. If it holds the
	 * same playlist as a different object, the current index is carried over. The player state is
	 * then copied, and a service with no playlist simply takes newPlaylist.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// When the service already holds an equal playlist, the index search is skipped
				// and only the player state is copied.
				if (!servicePlaylist.equals(playlist)) {
					if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// Example: the service is on index 3 and its item there is still the current
					// item, so newPlaylist gets index 3. If the item at 3 differs, the current
					// item is searched for in newPlaylist, first as an item and then by URI, and
					// may be found at 5. If neither search finds it, the index is -1.
					int trackIndex = servicePlaylist.getCurrentIndex();
					if (trackIndex == -1 
							|| !AudioItem.isSameItem(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
						// The current track might sit at another index now.
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							trackIndex = newPlaylist.indexOf(item);
							if (trackIndex == -1) {
								trackIndex = newPlaylist.indexOfUri(item.getUri());
							}
						}
						else trackIndex = -1;
					}
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}
				// The new playlist takes the service's player state.
				newPlaylist.setPlayerState(audioService.getState());
			}
			// Also reached when the service had no playlist, which then takes newPlaylist as it
			// is.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}
	
	/**
	 * Reuses one Toast and replaces its text, so repeated toggles update a single message instead
	 * of stacking new ones; null or empty messages are ignored.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Maps a RingtoneManager type to its display name; any other value throws
	 * IllegalArgumentException.
	 */
	private String ringtoneTypeName(int type) {
		String typeName = "";				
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
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return typeName;
	}
	
    /**
     * The view is found lazily and cached; if it is missing, the call does nothing.
     */
    private void setTotalTime(String time) {
   		if (totalTimeView == null) totalTimeView = (TextView)findViewById(R.id.time_total);
   		if (totalTimeView != null) {
    		totalTimeView.setText(time);
    	}
    }
	
	final void setCurrentTime(String time) {
   		if (currentTimeView == null) currentTimeView = (TextView)findViewById(R.id.time_current);
   		if (currentTimeView != null) {
    		currentTimeView.setText(time);
    	}
	}

    /**
     * Builds a playlist carrying the id, source, saved modes and owner, and stores it as the
     * manager's current playlist. It then asks the manager to expand it from the four resource
     * arrays and save it; the receiver gets PLAYLIST_EXPANDED or ERROR.
     */
    final void expandPlaylist() {
    	Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121160.PlaylistManager.action.EXPAND", 
			  null, getApplicationContext(), Audio121160_PlaylistManager.class);
    	Playlist newPlaylist = new PlaylistExpander(this)
    		.setId(CURRENT_PLAYLIST_KEY)
    		.setSource(PlaylistSource.AUTOMATIC)
    		.setPlayOrder(getShuffleMode())
    		.setRepeatMode(getRepeatMode())
    		.setOwner(getClass().getName())
    		.build();
        if (newPlaylist != null) {
        	// The manager reads its static current playlist, so that playlist must be set before
        	// the service starts.
        	Audio121160_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID", R.array.Audio121160_track_files);
            intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio121160_track_titles);
            intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio121160_track_descriptions);
            intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio121160_track_types);
            intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // The spinner stays until the receiver sees PLAYLIST_EXPANDED or ERROR_EXPANDING.
            showProgressIndicator();
        }
        else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            // On failure the list is redrawn with whatever playlist is already held.
            refreshList(getListView());    		
        }
    }
    
    /**
     * Stores the text even when the view is missing, so saved state and the receivers see it, and
     * rebuilds the share intent so sharing follows the title.
     */
    final void setTrackTitle(String text) {
    	statusText = text;
		if (trackTitleView == null) trackTitleView = (TextView)findViewById(R.id.track_title);
		if (trackTitleView != null) trackTitleView.setText(text);
		if (shareProvider != null) shareProvider.setShareIntent(buildShareIntent());
    }
    
    /**
     * Reads the saved mode, defaulting to OFF when none is stored, so the fallback below runs only
     * when no preferences object is returned. valueOf throws IllegalArgumentException if the
     * stored name matches no RepeatMode constant.
     */
    final RepeatMode getRepeatMode() {
    	RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences(PLAYER_PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			repeatMode = RepeatMode.valueOf(prefs.getString(KEY_REPEAT_MODE, RepeatMode.OFF.name()));
		}
		if (repeatMode == null) {
			// If the repeat mode hasn't been saved yet, then 
			// get the repeat mode from the playlist.
			if (playlist != null)
				repeatMode = playlist.getRepeatMode();
			else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			}
			else repeatMode = RepeatMode.OFF;
		}
		return repeatMode;
    }
    
    /**
     * Works like getRepeatMode, with SEQUENTIAL as the stored default.
     */
    final PlayOrder getShuffleMode() {
   		PlayOrder playOrder = null;
		SharedPreferences prefs = getSharedPreferences(PLAYER_PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			playOrder = PlayOrder.valueOf(prefs.getString(KEY_PLAYLIST_MODE, PlayOrder.SEQUENTIAL.name()));
		}
		if (playOrder == null) {
			// If the shuffle mode hasn't been saved yet, then 
			// get the play order from the playlist.
			if (playlist != null)
				playOrder = playlist.getPlayOrder();
			else if (audioService != null) {
				playOrder = audioService.getPlayOrder();
			}
			else playOrder = PlayOrder.SEQUENTIAL;
		}
		return playOrder;
    }

	/**
	 * Stores the first visible row and the pixel offset of its top, which is negative when partly
	 * scrolled off, so refreshList can restore the same spot; an empty list stores offset 0.
	 */
	private void savePlaybackPosition() {
        int listIndex = this.getListView().getFirstVisiblePosition();
        View listTop = this.getListView().getChildAt(0);
        int positionTop = listTop == null ? 0 : listTop.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
        	SharedPreferences.Editor edit = prefs.edit();
        	if (edit != null) {
        		edit.putInt(KEY_LIST_INDEX, listIndex);
        		edit.putInt(KEY_LIST_TOP, positionTop);
        		if (playlist != null) {
        			edit.putString(KEY_PLAYER_STATE, playlist.getPlayerState().name());
        			edit.putInt(KEY_CURRENT_TRACK, playlist.getCurrentIndex());
        		}
        		edit.commit();
        	}
        }
	}

	/**
	 * True only when both the service and the playlist exist and they are the same playlist. When
	 * it is false, the service receiver drops its broadcasts and prev and next act on the local
	 * playlist.
	 */
	final boolean isServicePlayingPlaylist() {
		return audioService != null && playlist != null 
	       && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Nothing happens until currentTimeView has been looked up, which setCurrentTime does.
	 */
	void stopProgressTicker() {
		if (progressTicker != null && currentTimeView != null) {
			progressTicker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * A missing TelephonyManager counts as telephony present; only PHONE_TYPE_NONE counts as none.
	 */
	private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;		
	}
	
	/**
	 * Builds a plain-text ACTION_SEND intent. The text is chosen in order: the listening_to line
	 * for the service's track, plus its URI when shown; then the playlist's current item through
	 * buildNowPlayingText; then listening_to with the app name. Example: the service reports
	 * "Song" and the item hides its URI, so the text is listening_to applied to "Song".
	 */
	private Intent buildShareIntent() {
		String text = "";
		if (audioService != null && audioService.hasTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			// The no-track placeholder is not shared as a title, though the URI can still be added
			// on its own.
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track)))
				text = getString(R.string.listening_to, trackTitle);
			AudioItem currentItem = audioService.getCurrentItem();
			if (currentItem != null && currentItem.showsUri()) {
				if (text.length() > 0)
					text += " ";
				text += currentItem.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			text = buildNowPlayingText(playlist.getCurrentItem());
		}				
		if (text.length() == 0)
			text = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
		Intent iSend = new Intent(Intent.ACTION_SEND);
		iSend.setType("text/plain");
		iSend.putExtra(Intent.EXTRA_TEXT, text);	
		return iSend;
	}
	
	/**
	 * Shows the spinner in the refresh item; before the menu exists, it records the request for
	 * onCreateOptionsMenu instead.
	 */
	private void showProgressIndicator() {
		if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenActionReady = false;
		}
		else progressWhenActionReady = true;
	}

	void resetProgress() {
		if (seekBar == null) seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}
	
	final void hideProgressIndicator() {
		if (refreshMenuItem != null) refreshMenuItem.setActionView(null);
		progressWhenActionReady = false;
	}
	
    /**
     * Brings the seek bar, times, title and buttons in line with the service. The seek bar is
     * looked up on each call because onStop drops it. It is enabled only while the service plays
     * this playlist, and with no track it sits at 0.
     */
    final void refreshSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isServicePlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) setTrackTitle(audioService.getNowPlayingText());
					int position = audioService.getPosition();
					// A position of -1 from the service means none yet, shown as 0:00.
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
		    		// One progress update is posted after 1000 ms, and only while playing.
		    		if (audioService.isPlaying())
		    			seekBar.postDelayed(progressUpdater, 1000);
				} else {
					seekBar.setProgress(0);
				}
		    	// Set up the seek bar.
	    		seekBar.setOnSeekBarChangeListener(new ProgressSeekListener9(this));
	    		updatePlayButtons(audioService.isPlaying());
			}
			else seekBar.setEnabled(false);
		}
    }

    /**
     * The manager saves its static current playlist, so the activity's playlist is stored there
     * before the SAVE request starts.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121160.PlaylistManager.action.SAVE", null, this, Audio121160_PlaylistManager.class);
        intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
    	Audio121160_PlaylistManager.setCurrentPlaylist(playlist);
    	startService(intent);
    }

	void startProgressTicker() {
		if (progressTicker != null) {
			progressTicker.start();
		}
	}

	/**
	 * Both indicators follow the saved modes, not the playlist's own.
	 */
	void updateModeIndicators() {
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data); 
	}
	
	@Override
	public void onBackPressed() {
		// The ad manager is told before the default back handling runs.
		InterstitialAdManager.onActivityBackPressed(this);
		super.onBackPressed();
	}
	
	/**
	 * Handles the control buttons and indicator boxes. Play hands the playlist to the service and
	 * starts the current index, or 0 without a playlist; pause and stop send the service's own
	 * actions. Prev and next go to the service only while it plays this playlist; otherwise they
	 * move the local playlist's current index and redraw the list.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
    	    		audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        	        intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
        			intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
        	        startService(intent); 
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
				    startService(intent);				 
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				    startService(intent);
				}
			}
			else if (id == R.id.prev) {
				if (isServicePlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
					startService(intent);	
				}
				else if (playlist != null) {
					playlist.previous();
		        	BaseAdapter adapter = (BaseAdapter)getListAdapter();
		        	if (adapter != null)
		        		adapter.notifyDataSetChanged();
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next) {
				if (isServicePlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
				    startService(intent);
				} 
				else if (playlist != null) {
					playlist.advance(AdvanceReason.MANUAL);
		        	BaseAdapter adapter = (BaseAdapter)getListAdapter();
		        	if (adapter != null)
		        		adapter.notifyDataSetChanged();
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
				PlayOrder playOrder = getShuffleMode();
				// The shuffle box toggles between SEQUENTIAL and SHUFFLE, with a toast.
				if (playOrder == PlayOrder.SEQUENTIAL)
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				else setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
			}
			else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
				// The repeat box cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each
				// step with a toast.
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
	 * Dispatches context-menu choices by group id. The item id is the list position set in
	 * onCreateContextMenu, and positionOffset turns it into a playlist index. A recognised group
	 * returns true even when its checks skip the action; unknown groups and id -1 go to the
	 * superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int id = item.getItemId();
		if (id != -1) {
			int index = positionOffset + id;
			// Group ids are the ones given to the items in onCreateContextMenu.
			switch (item.getGroupId()) {
			case 1:
				if (ringtoneEnabled)
					startSetRingtone(index, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2:
				if (notificationEnabled)
					startSetRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3:
				if (alarmEnabled)
					startSetRingtone(index, RingtoneManager.TYPE_ALARM);
				break;
			case 4:
				if (shareEnabled) {
					Intent iSend = null;
					if (playlist != null) {
						AudioItem item2 = playlist.getItem(index);
						if (item2 != null) {
			        		String text = this.buildNowPlayingText(item2);
			        		if (text.length() == 0) {
			        			text = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
			        		}
			        		iSend = new Intent(Intent.ACTION_SEND);
			        		iSend.setType("text/plain");
			        		iSend.putExtra(Intent.EXTRA_TEXT, text);	
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (iSend != null) {
						startActivity(iSend);
					}
				}
				break;
			case 6:
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(index);
					if (item2 != null) {
						item2.getStreamType().isLive();
						// The item is stored first because onPrepareDialog reads it to start the
						// fetch.
						gettingTrackInfoItem = item2;
						showDialog(DIALOG_GETTING_TRACK_INFO);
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
					boolean playlistMatchesService = playlist.isSamePlaylist(audioService.getPlaylist());
					// Pause acts only when the service plays this playlist and the index is valid;
					// stop below uses the same rule.
					if (playlistMatchesService && playlist.isValidIndex(index)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					    startService(intent);
					}
				}
		    	break;
			case 17:
				if (audioService != null && playlist != null) {
					boolean playlistMatchesService = playlist.isSamePlaylist(audioService.getPlaylist());
					if (playlistMatchesService && playlist.isValidIndex(index)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					    startService(intent);
					}
				}
		    	break;
			case 18:
				if (audioService != null && playlist != null) {
					boolean playlistMatchesService = playlist.isSamePlaylist(audioService.getPlaylist());
					boolean handled = false;
					// Example: on the service's own playlist the service seeks to 0 and, if the
					// cache is bound, the cached length is reset. On another playlist only the
					// cached length is reset. The list is redrawn only when something was done.
					if (playlistMatchesService && playlist.isValidIndex(index)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setLength(playlist.getItemUri(index), 0);        							
						}
						handled = true;
					}
					else if (cacheService != null) {
						cacheService.setLength(playlist.getItemUri(index), 0);
						handled = true;
					}
		        	if (handled) {
		        		BaseAdapter adapter = (BaseAdapter)getListAdapter();
		        		if (adapter != null) adapter.notifyDataSetChanged();
		        	}
				}
		    	break;
			case 11:
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(index);
					if (item2 != null) {
						// Downloads go through the bound cache service when there is one, else
						// through a DOWNLOAD intent; live or non-cacheable items are skipped.
						// Group 11 asks for autoplay and group 12 does not.
						if (item2.isCacheable() && !item2.getStreamType().isLive()) {
							if (cacheService != null) {
								cacheService.startDownload(item2.getUri(), false, true);
							}
							else {
								Intent serviceIntent = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								serviceIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", item2.getUri());
								serviceIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", true);
								startService(serviceIntent); 						
							}
						}
					}
				}
		    	break;
			case 12:
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(index);
					if (item2 != null) {
						if (item2.isCacheable() && !item2.getStreamType().isLive()) {
							if (cacheService != null) {
								cacheService.startDownload(item2.getUri(), false, false);
							}
							else {
								Intent serviceIntent = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								serviceIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", item2.getUri());
								serviceIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", false);
								startService(serviceIntent); 						
							}
						}
					}
				}
		    	break;
			case 13:
				// Cancelling needs the bound cache service, and there is no intent fallback.
				if (playlist != null && cacheService != null) {
					AudioItem item2 = playlist.getItem(index);
					if (item2 != null) {
						cacheService.cancelDownload(item2.getUri());        							
					}
				}
		    	break;
			case 19:
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(index);
					if (item2 != null) {
						// Deleting goes through the bound cache service, or through a DELETE
						// intent when it is unbound.
						if (cacheService != null) {
							cacheService.deleteItem(item2.getUri());        							
						}
						else {
							Intent serviceIntent = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DELETE", 
									  null, getApplicationContext(), AudioCacheService.class);
							serviceIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", item2.getUri());
							startService(serviceIntent); 						
						}
					}
				}
		    	break;
			default:
				return super.onContextItemSelected(item);
			}
			return true;
		}
		return super.onContextItemSelected(item);
	}
	
	/**
	 * Builds the screen, restores saved state, then gets a playlist. With the manager idle, an
	 * expandable playlist is loaded by the manager and a plain one is built at once from the
	 * resource arrays. With the manager busy, the activity waits for its broadcast and shows the
	 * spinner if it is expanding. Binding and receivers wait for onStart.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// With View.NO_ID, the inflated root keeps the id from its own layout.
			stub.setInflatedId(View.NO_ID);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			}
			else {
				TextView title = (TextView)inflated.findViewById(R.id.track_title);
				if (title != null) {
					try {
						// parseColor throws IllegalArgumentException for a string it cannot parse,
						// which is caught below.
						int titleColor = Color.parseColor("#bebebe");
						title.setTextColor(titleColor);		
					}
			    	catch (IllegalArgumentException ex) {
			    		// Could not parse the color. 
			    		// Keep the previous color.
			    	}
				}
			}
		}
		if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
		if (playButton != null) playButton.setOnClickListener(this);
		if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
		if (pauseButton != null) pauseButton.setOnClickListener(this);
		final ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) prevButton.setOnClickListener(this);
		final ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) nextButton.setOnClickListener(this);
		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) shuffleBox.setOnClickListener(this);
		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) repeatBox.setOnClickListener(this);
		// Looked up once per instance; onStart reuses it for theming.
		if (themeId == -1) themeId = ActionBarHelper.getThemeId((Context)this);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, adHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		ListView listView = this.getListView();
		// Long-pressing a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(listView);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), R.drawable.audio121160_background_image);
		}
		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null)
			backgroundFrosting.setBackgroundColor(0x7f333333);
			    
		boolean trackInfoPending;
		if (savedInstanceState != null) {
        	showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO_KEY);
        	lastStatusHtml = savedInstanceState.getString(LAST_STATUS_HTML_KEY);
        	gettingTrackInfoItem = savedInstanceState.getParcelable(GETTING_TRACK_INFO_KEY);
        	// True when a fetch was running or the dialog was showing before recreation.
        	trackInfoPending = gettingTrackInfoItem != null || showingTrackInfo;
        	trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE_KEY);
        	trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_KEY);
        	trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST_KEY);
        	trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR_KEY);
        	trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST_KEY);
        	trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION_KEY);
        	trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y_KEY, 0);
        	statusText = savedInstanceState.getString(STATUS_TEXT_KEY);
        	// The title is restored through setTrackTitle so the view and the share intent match
        	// the saved text.
        	if (statusText != null) setTrackTitle(statusText);
        	progressWhenActionReady = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY_KEY);
        	needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION_KEY);
        	playlistIsExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE_KEY);
        }
		else {
			trackInfoPending = false;
		}

		needsPlaylistReload = false;
	    if (!Audio121160_PlaylistManager.isLoading(this)) {
        	playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio121160_track_types, R.array.Audio121160_track_files);
			if (playlistIsExpandable) {
				needRefreshAction = true;
				// One day (86400000 ms) normally, and 0 while track info is showing or pending.
				long maxAgeMillis = (!showingTrackInfo && !trackInfoPending) ? 86400000L : 0L;
				loadPlaylist(maxAgeMillis);
			}
			else {
				// Build a playlist.
			    playlist = new PlaylistExpander(this)
		    		.setId(CURRENT_PLAYLIST_KEY)
		    		.fromResources(this, 
		    				R.array.Audio121160_track_files,
		    				R.array.Audio121160_track_titles, 
		    				R.array.Audio121160_track_descriptions, 
		    				R.array.Audio121160_track_types)
		    		.setSource(PlaylistSource.AUTOMATIC)
		    		.setPlayOrder(getShuffleMode())
		    		.setRepeatMode(getRepeatMode())
		    		.setOwner(getClass().getName())
		    		.build();
			    // A plain playlist needs no manager, so the list is filled at once.
			    refreshList(listView);
			}
	    }
	    else {
	    	// A recreated activity has already restored these flags from the bundle.
	    	if (savedInstanceState == null) {
	        	playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio121160_track_types, R.array.Audio121160_track_files);
	        	needRefreshAction = playlistIsExpandable;
	    	}
	    	if (Audio121160_PlaylistManager.isExpanding(this)) {
		    	// Expanding playlist. Show progress indicator.
		    	showProgressIndicator();
	    	}
	    }
		
	    // Volume keys adjust the music stream while this screen is in front.
	    setVolumeControlStream(AudioManager.STREAM_MUSIC);
		LinearLayout rootLayout = (LinearLayout)findViewById(R.id.contentLayout);
		InterstitialAdManager.showBanner(this, rootLayout);
		ScreenHelper.apply(this);
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Adds entries only for a valid playlist index. Each item id is the list position rather than
	 * the playlist index, so onContextItemSelected adds positionOffset again. Track info needs a
	 * non-null item, and the ringtone entry also needs telephony.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + positionOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
        		menu.setHeaderTitle(item.getTitle());
        		menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);        		
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// Add any additional menu items. 
			if (ringtoneEnabled && hasTelephony())
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			if (notificationEnabled)
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			if (alarmEnabled)
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			if (shareEnabled)
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
		}
	}

    /**
     * Managed dialogs are created once per id and prepared in onPrepareDialog before each showing,
     * so their texts are filled there.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch(id) {
	     	case DIALOG_ERROR:
	     		dialog = DialogFactory.createAboutDialog(this);
	     		break;
     		case DIALOG_TRACK_INFO: {	        
     	        LayoutInflater factory = LayoutInflater.from(this);
     	        // Kept in a field so onPrepareDialog and onSaveInstanceState can reach its child
     	        // views.
     	        trackInfoView = factory.inflate(R.layout.audio_track_info, null);
     	        dialog = new AlertDialog.Builder(this)
		        .setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
			    .setPositiveButton(android.R.string.ok, new DismissFlagOnClickListener(this))
			    .setOnCancelListener(new DismissFlagOnCancelListener(this))
			    .create();
     	    }
     	    break;
     		case DIALOG_GETTING_TRACK_INFO: {	        
     	    	ProgressDialog loadingDialog = new ProgressDialog(this);
     			dialog = loadingDialog;
     	    	loadingDialog.setMessage(getString(R.string.getting_track_info));
     	    	loadingDialog.setIndeterminate(true);
     	    	loadingDialog.setOnCancelListener(new LoadingCancelListener2(this));
     	    }
     	    break;
     		default:
     			dialog = super.onCreateDialog(id);
     			break;
        }
        return dialog;
    }
	
	/**
	 * The share provider gets its intent here, when the menu is built, and setTrackTitle renews it.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getSupportMenuInflater();
    	inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
		        // ActionBarSherlock's provider records share history in its own file.
		        ShareActionProvider shareActionProvider = (ShareActionProvider) item.getActionProvider();
		        shareProvider = shareActionProvider;
		        if (shareActionProvider != null) {
		            shareActionProvider.setShareHistoryFileName(SHARE_HISTORY_FILENAME);
		            shareActionProvider.setShareIntent(buildShareIntent());
		        }
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item exists only for expandable playlists, and a spinner requested earlier
		// is applied now.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressWhenActionReady) {
				showProgressIndicator();
			}
		}
		else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
    	return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Cancels a running track-info task with interruption, drops the service reference and
	 * releases the background drawable.
	 */
	@Override
	protected void onDestroy() {
		InterstitialAdManager.onActivityDestroyed(this);
		super.onDestroy();
		AudioService service = audioService;
		if (trackInfoTask != null) { trackInfoTask.cancel(true); trackInfoTask = null; }
		gettingTrackInfoItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Negative indices are ignored; a click on any other row starts that track.
		int index = positionOffset + position;
		if (index >= 0)
		    playTrack(index);
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Refresh saves the scroll position and then expands the playlist again. The shuffle and
	 * repeat items set the mode without a toast, and the repeat items count as handled only when a
	 * playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		int id = item.getItemId();
		switch (id) {
       		case R.id.stop:
       			if (audioService != null) {
       				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
       			    startService(intent); 			
       			}
        		handled = true;
        		break;
    		case R.id.refresh:
    			savePlaybackPosition();
    			expandPlaylist();
    			handled = true;
    			break;
    		case R.id.share:
    			startActivity(buildShareIntent());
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
		// Items not handled here fall to ActionBarHelper, then to the superclass.
		return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

    @Override
	protected void onPause() {
		InterstitialAdManager.onActivityPaused(this);
		super.onPause();
		// The list position is saved each time the activity leaves the foreground.
		savePlaybackPosition();
		isRetainingConfig = false;
   	}
	
	/**
	 * Fills the track-info dialog, or starts fetching track info when the progress dialog is about
	 * to show.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			// Each section below follows one rule: a null or empty value hides its heading, line
			// and text, and any other value shows all three.
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleHeaderView = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (titleHeaderView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleHeaderView.setText(trackInfoTitle);
					}
					else titleHeaderView.setText(getString(R.string.track_has_no_title));
				}
				
     	        View separator = trackInfoView.findViewById(R.id.artist_heading);
     	        View separator_line = trackInfoView.findViewById(R.id.artist_line);
    	        TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
    			if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
    				if (separator != null) separator.setVisibility(View.VISIBLE);
    				if (separator_line != null) separator_line.setVisibility(View.VISIBLE);
    				if (artistText != null) {
    					artistText.setText(trackInfoArtist);
    					artistText.setVisibility(View.VISIBLE);
       				}
    			}
    			else {
    				if (separator != null) separator.setVisibility(View.GONE);
    				if (separator_line != null) separator_line.setVisibility(View.GONE);
    				if (artistText != null) artistText.setVisibility(View.GONE);
    			}
     			
     	        separator = trackInfoView.findViewById(R.id.album_heading);
     	        separator_line = trackInfoView.findViewById(R.id.album_line);
       	        TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
     			if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
    				if (separator != null) separator.setVisibility(View.VISIBLE);
    				if (separator_line != null) separator_line.setVisibility(View.VISIBLE);
    				if (albumText != null) {
    					albumText.setText(trackInfoAlbum);
    					albumText.setVisibility(View.VISIBLE);
       				}
     			}
    			else {
    				if (separator != null) separator.setVisibility(View.GONE);
    				if (separator_line != null) separator_line.setVisibility(View.GONE);
    				if (albumText != null) albumText.setVisibility(View.GONE);
    			}
     			
     	        separator = trackInfoView.findViewById(R.id.year_heading);
     	        separator_line = trackInfoView.findViewById(R.id.year_line);
       	        TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
     			if (trackInfoYear != null && trackInfoYear.length() > 0) {
    				if (separator != null) separator.setVisibility(View.VISIBLE);
    				if (separator_line != null) separator_line.setVisibility(View.VISIBLE);
    				if (yearText != null) {
    					yearText.setText(trackInfoYear);
    					yearText.setVisibility(View.VISIBLE);
       				}
     			}
    			else {
    				if (separator != null) separator.setVisibility(View.GONE);
    				if (separator_line != null) separator_line.setVisibility(View.GONE);
    				if (yearText != null) yearText.setVisibility(View.GONE);
    			}
     			
     	        separator = trackInfoView.findViewById(R.id.shoutcast_heading);
     	        separator_line = trackInfoView.findViewById(R.id.shoutcast_line);
       	        TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
     			if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
    				if (separator != null) separator.setVisibility(View.VISIBLE);
    				if (separator_line != null) separator_line.setVisibility(View.VISIBLE);
    				if (shoutcastText != null) {
    					shoutcastText.setText(trackInfoShoutcast);
    					shoutcastText.setVisibility(View.VISIBLE);
       				}
     			}
    			else {
    				if (separator != null) separator.setVisibility(View.GONE);
    				if (separator_line != null) separator_line.setVisibility(View.GONE);
    				if (shoutcastText != null) shoutcastText.setVisibility(View.GONE);
    			}
     			
     	        separator = trackInfoView.findViewById(R.id.description_heading);
     	        separator_line = trackInfoView.findViewById(R.id.description_line);
       	        TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
     			if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
    				if (separator != null) separator.setVisibility(View.VISIBLE);
    				if (separator_line != null) separator_line.setVisibility(View.VISIBLE);
    				if (descriptionText != null) {
    					descriptionText.setText(trackInfoDescription);
    					descriptionText.setVisibility(View.VISIBLE);
    					
                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
        				if (scrollView != null) {
    		                // The scroll restore is posted to the scroll view instead of running
    		                // now.
    		                scrollView.post(new ScrollToPositionRunnable11(this, scrollView));    				
        				}

     				}
     			}
    			else {
    				if (separator != null) separator.setVisibility(View.GONE);
    				if (separator_line != null) separator_line.setVisibility(View.GONE);
    				if (descriptionText != null) descriptionText.setVisibility(View.GONE);
    			}
			}
		}
		else if (id == DIALOG_GETTING_TRACK_INFO) {
			AudioItem item = gettingTrackInfoItem;
			if (item != null) {
    			// First check if this is live radio.
    			if (item.getStreamType().isLive()) {
    				// A live stream is queried only when its URI differs from lastStatusHtml;
    				// otherwise empty metadata is posted at once.
    				if (isNewTrack(item.getUri())) {
    					gettingTrackInfoItem = item;
    					StreamInfoTask streamInfoTask = new StreamInfoTask(new TrackErrorCallback(this, item));
    					trackInfoTask = streamInfoTask;
    					streamInfoTask.execute(item.getUri());	    								
    				}
    				else postTrackInfo(item, StreamMetadata.empty());
    			}
    			else {
    				gettingTrackInfoItem = item;
    				TrackInfoCallback16 callback = new TrackInfoCallback16(this, item);
        			// Assets are read through a file descriptor, and other items by URI.
        			if (item.isAsset()) {
        				AssetInfoTask assetInfoTask = new AssetInfoTask(callback);
        				trackInfoTask = assetInfoTask;
    					try {
    						String uri = item.getUri();
    						String folder = (playlist != null) ? playlist.getFolder() : null;
    						// Example: folder "audio" and URI "a.mp3" open "audio/a.mp3"; a null
    						// or empty folder opens "a.mp3".
    						String resource = (folder != null && !"".equals(folder)) ? folder + "/" + uri : uri;
    						AssetFileDescriptor afd = getAssets().openFd(resource);
    	    				assetInfoTask.execute(afd);			
    					} catch (IOException e) {
    						// A missing asset clears the fetch state and posts a runnable carrying
    						// the item instead of starting a task.
    						e.printStackTrace();
        					trackInfoTask = null;
        					gettingTrackInfoItem = null;
    	    				if (handler != null) {
    	    					Runnable r = new TrackInfoEmptyRunnable(this, item);
    	    					handler.post(r);
    	    				}
    					}
        			}
        			else {
        				RemoteInfoTask remoteInfoTask = new RemoteInfoTask(callback);
        				trackInfoTask = remoteInfoTask;
    					remoteInfoTask.execute(item.getUri());			
        			}
    			}
			}
			else {
				// No item to get the track info for.
				if (handler != null) {
					Runnable r = new TrackInfoErrorRunnable17(this);
					handler.post(r);
				}
			}
		}
	}

	/**
	 * Checks the submenu items that match the saved shuffle and repeat modes each time the menu is
	 * shown.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
    	MenuItem item = menu.findItem(R.id.shuffle_mode);
    	if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				PlayOrder playOrder = getShuffleMode();
		        int itemId = (playOrder == PlayOrder.SEQUENTIAL) ? 
		        		R.id.shuffle_mode_off : R.id.shuffle_mode_on;
		        MenuItem subMenuItem = subMenu.findItem(itemId);
		        if (subMenuItem != null)
		            subMenuItem.setChecked(true);
			}
    	}
    	item = menu.findItem(R.id.repeat_mode);
    	if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int itemId;
				switch (repeatMode) {
				case OFF:
					itemId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					itemId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					itemId = R.id.repeat_mode_all;
					break;
				default:
					itemId = R.id.repeat_mode_off;
					break;
				}
		        MenuItem subMenuItem = subMenu.findItem(itemId);
		        if (subMenuItem != null)
		            subMenuItem.setChecked(true);
			}
    	}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Applies only to expandable playlists: after an expansion it expands again, after a save
		// it reloads with the one-day limit, and any other status does nothing.
		if (playlistIsExpandable) {
			InterstitialAdManager.onActivityRestarted();
    		PlaylistStatus status = Audio121160_PlaylistManager.readStatus(this);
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
        // Kept for onResume, so the list state is applied after the adapter is in place.
        listState = savedInstanceState.getParcelable(LIST_STATE_KEY);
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
		isRetainingConfig = true;
        return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves the list state, the track-info fields, the spinner and refresh flags, and the title;
	 * the dialog's scroll offset is read only while the dialog is showing.
	 */
	@Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);        
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable(LIST_STATE_KEY, listState);

		if (gettingTrackInfoItem != null) savedInstanceState.putParcelable(GETTING_TRACK_INFO_KEY, gettingTrackInfoItem);
		savedInstanceState.putString(LAST_STATUS_HTML_KEY, lastStatusHtml);

		savedInstanceState.putBoolean(SHOWING_TRACK_INFO_KEY, showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				trackInfoScrollY = view.getScrollY();
				savedInstanceState.putInt(TRACK_INFO_SCROLL_Y_KEY, trackInfoScrollY);
			}
		}
		savedInstanceState.putString(TRACK_INFO_TITLE_KEY, trackInfoTitle);
		savedInstanceState.putString(TRACK_INFO_ALBUM_KEY, trackInfoAlbum);
		savedInstanceState.putString(TRACK_INFO_ARTIST_KEY, trackInfoArtist);
		savedInstanceState.putString(TRACK_INFO_YEAR_KEY, trackInfoYear);
		savedInstanceState.putString(TRACK_INFO_SHOUTCAST_KEY, trackInfoShoutcast);
		savedInstanceState.putString(TRACK_INFO_DESCRIPTION_KEY, trackInfoDescription);
		savedInstanceState.putBoolean(START_PROGRESS_WHEN_ACTION_READY_KEY, progressWhenActionReady);
        savedInstanceState.putBoolean(NEED_REFRESH_ACTION_KEY, needRefreshAction);
        savedInstanceState.putBoolean(PLAYLIST_IS_EXPANDABLE_KEY, playlistIsExpandable);												
		savedInstanceState.putString(STATUS_TEXT_KEY, statusText);
    }
	
	/**
	 * Binds the audio service unless it is connected or a bind is pending, registers each receiver
	 * that onStop removed, then refreshes the seek bar. The receivers stay registered until
	 * onStop, so broadcasts reach the activity only while it is started.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		InterstitialAdManager.onActivityStarted(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
		playerType = PodcastPreferences.getStreamType(this);
	    if (!serviceConnected && !serviceBindPending) {
	    	serviceBindPending = true;
	        Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
	        bindService(intent, audioConnection, BIND_AUTO_CREATE);
	    }
		IntentFilter filter;
		if (audioServiceReceiver == null) {
			filter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio121160$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
	   			registerReceiver(audioServiceReceiver, filter);
		}
		if (ringtoneReceiver == null) {
			filter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio121160$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
	   			registerReceiver(ringtoneReceiver, filter);
		}
		if (playlistManagerReceiver == null) {
			filter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.Audio121160.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121160.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121160.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121160.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121160.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio121160$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
	   			registerReceiver(playlistManagerReceiver, filter);
		}
		refreshSeekBar();
	}
	
	/**
	 * Undoes onStart. It saves an expandable playlist unless the manager is already saving,
	 * cancels the metadata task, unbinds, and unregisters the receivers. It also drops the cached
	 * views, so refreshSeekBar and setTrackTitle look them up again after a restart.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistIsExpandable && !Audio121160_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}

        if (metadataTask != null)
        {
            metadataTask.cancel(true);
            metadataTask = null;
        }

        if (serviceConnected || serviceBindPending) {
            unbindService(audioConnection);
            serviceConnected = false;
            serviceBindPending = false;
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
		seekBar = null;
		trackTitleView = null;
		// Hiding the spinner also clears progressWhenActionReady.
		hideProgressIndicator();
		InterstitialAdManager.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

}
