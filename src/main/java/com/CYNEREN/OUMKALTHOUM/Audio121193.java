/*
 * An activity that lists a playlist built from resource arrays and drives playback through a bound
 * AudioService. A companion playlist-manager service loads, expands and saves the playlist in the
 * background and reports back by broadcast. Binding and the three receivers are set up in onStart
 * and torn down in onStop, and the receivers work on the activity through package-private fields
 * and static helpers. Shuffle and repeat modes are kept in shared preferences and pushed to both
 * the local playlist and the service's playlist. The list, seek bar, time labels, play/pause
 * buttons and share intent are refreshed from service state, and a track-info dialog fetches
 * metadata with background tasks and survives configuration changes through the saved-instance
 * bundle.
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

public class Audio121193 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Used as the maximum age when loading the playlist on a fresh start and when reloading it
	 * after a restart with a saved status.
	 */
	private static final long REFRESH_INTERVAL = 24 * 60 * 60 * 1000L; // 1 day
	/**
	 * Dialog ids for showDialog and onCreateDialog; id 0 is taken by the about dialog, so these
	 * must stay distinct from it and from each other.
	 */
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int GET_TRACK_INFO_DIALOG = 3;
	/**
	 * The same file name goes into load, expand-and-save and save requests, so all three act on
	 * one stored playlist.
	 */
	private static final String PLAYLIST_DATA_FILENAME = "Audio121193_playlist.json";
	private static final String PLAYLIST_ID = "playlist_578173_608504_121193";
	private static boolean sFirstRun = true;
	private static HomeUpHelper actionBarHelper = new HomeUpHelper();
	/**
	 * Null until the connection supplies the service and again after onDestroy, so almost every
	 * use is null-checked; a true result from isPlayingOurPlaylist also implies it is non-null.
	 */
	AudioService audioService;
	AudioCacheService cacheService;
	/**
	 * The activity's own playlist; the playlist manager receiver replaces it wholesale when a load
	 * or expansion finishes.
	 */
	Playlist playlist;
	private ImageView backgroundImage;
	private Audio121193$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio121193$SetRingtoneReceiver setRingtoneReceiver;
	private Audio121193$AudioServiceReceiver audioServiceReceiver;
	private boolean retainingInstance;
	/**
	 * Decides whether the refresh menu item is kept; it is restored from the bundle or recomputed
	 * from whether the playlist can be expanded.
	 */
	private boolean needRefreshAction;
	private boolean playlistExpandable;
	/**
	 * Set when a spinner was requested before the refresh menu item existed; onCreateOptionsMenu
	 * shows the spinner once the item is created.
	 */
	private boolean progressPending;
	private MenuItem refreshItem;
	private View trackInfoView;
	PlaylistLoader loadTask;
	private ImageButton playButton;
	private ImageButton pauseButton;
	SeekBar seekBar;
	boolean showingTrackInfo;
	/**
	 * Always false after onCreate; refreshListAdapter consumes it and resets it after deciding
	 * whether to play the first track.
	 */
	boolean pendingAutoplay;
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The item whose info is being fetched; it is non-null while a request is in flight and is
	 * saved to the bundle so the dialog can be rebuilt after a configuration change.
	 */
	AudioItem trackInfoItem;
	TrackInfoTask3 trackInfoTask;
	private CacheSyncTask23 metadataTask;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private Toast toast;
	/**
	 * Added to adapter positions and context-menu item ids to turn them into playlist indices.
	 */
	private int listOffset;
	/**
	 * List scroll state carried from the saved bundle to onResume, where it is applied once.
	 */
	private Parcelable listState;
	private StreamType streamType;
	/**
	 * serviceBinding covers the gap between bindService and the connection callback, so onStart
	 * does not bind twice and onStop unbinds in either state.
	 */
	private boolean serviceBinding;
	boolean serviceBound;
	boolean cacheBound;
	/**
	 * Feature switches that gate the context-menu entries and the share action; the constructor
	 * turns them all on.
	 */
	private boolean ringtoneEnabled;
	private boolean notificationEnabled;
	private boolean alarmEnabled;
	private boolean shareMenuEnabled;
	private boolean shareActionEnabled;
	// The action bar's share provider, kept so its intent follows the track title
	private ShareActionProvider shareProvider;
	boolean blinkVisible;
	/**
	 * Created in the constructor, so it posts to the thread that built the activity; background
	 * task callbacks use it to reach the dialogs.
	 */
	private final Handler mainHandler;
	private int rotation;
	int themeId;
	private ServiceConnection audioConnection;
	private ServiceConnection cacheConnection;
	/**
	 * Compared against a live stream's URI before its metadata is fetched; kept in the saved
	 * bundle across configuration changes.
	 */
	volatile String lastErrorHtml;
	/**
	 * positionTicker drives the blinking runnable built in the constructor, and positionUpdater is
	 * posted on the seek bar one second ahead while playing.
	 */
	ProgressTimer positionTicker;
	Runnable positionUpdater;
	/**
	 * Last text passed to setTrackTitle; it is saved in the bundle and compared with the no-track
	 * message by the receivers.
	 */
	String statusText;
	
	/**
	 * These defaults exist before onCreate runs; themeId -1 and rotation -1 mean not yet read, and
	 * the connections and runnables each keep a reference back to this activity.
	 */
	public Audio121193() {
		super();
		
		themeId = -1;
		streamType = StreamType.STREAM;
		toast = null;
		serviceBound = false;
		serviceBinding = false;
		ringtoneEnabled = true; 
		notificationEnabled = true; 
		alarmEnabled = true; 
		shareMenuEnabled = true; 
		shareActionEnabled = true; 
		blinkVisible = false;
		mainHandler = new Handler();
		rotation = -1;
		audioConnection = new PlayerConnection2(this);
		cacheConnection = new CacheConnection2(this);
		positionTicker = new ProgressTimer(new BlinkRunnable8(this));
		positionUpdater = new ProgressUpdater5(this);
	}
	
	/**
	 * The static helpers below let the separate receiver and task classes reach private members of
	 * an activity instance.
	 */
	static String formatTime(int position) {
		return TimeFormatter.format(position);
	}
	
	static void refreshListAdapter(Audio121193 activity, ListView listView) {
		activity.refreshListAdapter(listView);
	}
	
	/**
	 * Fills the track-info fields for the dialog. metadata is compared by reference with
	 * StreamMetadata.empty(), so only a real fetch adds the stream section. With an item titled
	 * "Song" and a stream song "Live", the title becomes "Song", two line separators, then "Live".
	 * The stream text lists online or offline status, listener counts and bitrate, one per line.
	 * Artist, album and year are always blanked here, so onPrepareDialog hides those sections.
	 */
	static void fillTrackInfo(Audio121193 activity, AudioItem audioItem, StreamMetadata metadata) {
		if( metadata != null && metadata != StreamMetadata.empty() ) {
			String lineSeparator = System.getProperty("line.separator");
			// getSongTitle is used without a null check, so a non-empty metadata object must
			// supply a non-null song title.
			if( metadata.getSongTitle().length() > 0 ) {
				activity.trackInfoTitle = audioItem.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			}
			else {
				activity.trackInfoTitle = audioItem.getTitle();
			}
			activity.trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? activity.getString(R.string.metadata_status_online)
							: activity.getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(activity.getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
					.append(activity.getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
					.append(activity.getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
					.append(activity.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
					.toString();
		}
		else {
			activity.trackInfoTitle = audioItem.getTitle();
			activity.trackInfoShoutcast = "";
		}
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = audioItem.getDescription();
	}
	
	static boolean isPlayingLogEnabled() {
		return true;
	}
	
	/**
	 * True only when a cache service is bound, the URI is non-empty and a file exists at the path
	 * the cache service gives for that URI.
	 */
	static boolean isCached(Audio121193 activity, String uri) {
		return activity.cacheService != null && uri != null && uri.length() > 0
				&& new File(activity.cacheService.getPath(uri)).exists();
	}
	
	static void postTrackInfo(Audio121193 activity, AudioItem audioItem, StreamMetadata metadata) {
		activity.postTrackInfo(audioItem, metadata);
	}
	
	// Hands the new playlist to the service, keeping the track that is currently playing selected
	static void syncServicePlaylist(Audio121193 activity, Playlist newPlaylist) {
		// Does nothing while the service is unbound or no playlist is given.
		if( activity.audioService != null && newPlaylist != null ) {
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			if( servicePlaylist != null ) {
				// Applies only when the service already has a playlist. With none, the new
				// playlist is handed over below with no index or state carried across.
				// If the service holds exactly the activity's playlist, the index carry-over is
				// skipped and only the player state is copied.
				if( !servicePlaylist.equals(activity.playlist) ) {
					// A different list entirely: return without handing it over, so the service
					// keeps playing its own playlist.
					if( !servicePlaylist.isSamePlaylist(newPlaylist) ) {
						return;
					}
					int originalTrackIndex = servicePlaylist.getCurrentIndex();
					// The service's stored index is kept only if it still points at the item
					// actually playing; otherwise the playing item is searched for in the new
					// playlist.
					if( originalTrackIndex == -1
							|| !AudioItem.isSameItem(servicePlaylist.getItem(originalTrackIndex), activity.audioService.getCurrentItem()) ) {
						AudioItem audioItem = activity.audioService.getCurrentItem();
						if( audioItem != null ) {
							// Matched first as an item and then by URI; for example, if the
							// service's index is 3 but the playing item is at position 5 of the
							// new list, the index becomes 5.
							originalTrackIndex = newPlaylist.indexOf(audioItem);
							if( originalTrackIndex == -1 ) {
								// Fall back to matching the URI only
								originalTrackIndex = newPlaylist.indexOfUri(audioItem.getUri());
							}
						}
						else {
							// There is no current track playing
							originalTrackIndex = -1;
						}
					}
					// An index of -1 from a failed search is skipped, leaving the new playlist's
					// own current index.
					if( newPlaylist.isValidIndex(originalTrackIndex) ) {
						newPlaylist.setCurrentIndex(originalTrackIndex);
					}
				}
				// Copies the service's player state onto the new playlist so it keeps showing
				// playing or paused correctly.
				newPlaylist.setPlayerState(activity.audioService.getState());
			}
			// Reached as well when the service had no playlist, so the new one is installed with
			// its own index and state.
			activity.audioService.setPlaylist(newPlaylist);
			activity.audioService.refresh();
		}
	}
	
	static void updatePlayPauseButtons(Audio121193 activity, boolean playing) {
		activity.updatePlayPauseButtons(playing);
	}
	
	static boolean isPositionLogEnabled() {
		return false;
	}
	
	static boolean isDifferentFromLastError(Audio121193 activity, String html) {
		return activity.isDifferentFromLastError(html);
	}
	
	static boolean isNowPlayingLogEnabled() {
		return true;
	}
	
	/**
	 * These setter bridges return the value they store, so a caller can use them as an expression.
	 */
	static int resetTrackInfoScroll(Audio121193 activity) {
		activity.trackInfoScrollY = 0;
		return 0;
	}
	
	static boolean isCacheLogEnabled() {
		return false;
	}
	
	static AudioItem clearTrackInfoItem(Audio121193 activity) {
		activity.trackInfoItem = null;
		return null;
	}
	
	static TrackInfoTask3 clearTrackInfoTask(Audio121193 activity) {
		activity.trackInfoTask = null;
		return null;
	}
	
	/**
	 * Does nothing until currentTimeView has been looked up by setCurrentTimeText, so the ticker
	 * cannot start before any time text has been shown.
	 */
	static void startPositionTicker(Audio121193 activity) {
		if( activity.positionTicker != null && activity.currentTimeView != null ) {
			activity.positionTicker.start();
			activity.currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	
	static void resetSeekBar(Audio121193 activity) {
		// onStop clears seekBar, so it is looked up again here before being reset.
		if( activity.seekBar == null ) {
			activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		}
		if( activity.seekBar != null ) {
			activity.seekBar.setProgress(0);
		}
		activity.setCurrentTimeText("0:00");
	}
	
	static void stopPositionTicker(Audio121193 activity) {
		// Also forces the time label visible, so stopping the ticker never leaves it hidden.
		if( activity.positionTicker != null && activity.currentTimeView != null ) {
			activity.positionTicker.stop();
			activity.currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	
	static void updateModeIndicators(Audio121193 activity) {
		// Both modes are read from preferences, so the icons follow the stored settings rather
		// than the playlist object.
		activity.updateShuffleIndicator(activity.getShuffleMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
	}
	
	/**
	 * Plays index 0 through playTrack, which also sets the playlist's current index.
	 */
	static void playFirstTrack(Audio121193 activity) {
		activity.playTrack(0);
	}
	
	static boolean clearPendingAutoplay(Audio121193 activity) {
		activity.pendingAutoplay = false;
		return false;
	}
	
	static PlaylistLoader clearLoadTask(Audio121193 activity) {
		activity.loadTask = null;
		return null;
	}
	
	@Override
	public void onClick(View v) {
		BaseAdapter listAdapter;
		
		if( v != null ) {
			int id = v.getId();
			
			// The playlist is handed over before the play intent so the service plays the list the
			// user sees; with no playlist, index 0 is sent.
			if( id == R.id.play ) {
				if( audioService != null ) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this,
							audioService.getClass());
					intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", playlist != null ? playlist
							.getCurrentIndex() : 0);
					intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			}
			else if( id == R.id.pause ) {
				// Pause and stop go through startService with the service's own action strings
				// rather than direct calls.
				if( audioService != null ) {
					Intent intent = new Intent(audioService.getPauseAction(), null,
							this, audioService.getClass());
					startService(intent);
				}
			}
			else if( id == R.id.stop ) {
				if( audioService != null ) {
					Intent intent = new Intent(audioService.getStopAction(), null,
							this, audioService.getClass());
					startService(intent);
				}
			}
			else if( id == R.id.prev ) {
				// With our playlist playing, the service moves tracks; otherwise only the local
				// playlist's index moves and the list is redrawn to show the new selection.
				if( isPlayingOurPlaylist() ) {
					Intent intent = new Intent(audioService.getPrevAction(), null,
							this, audioService.getClass());
					startService(intent);
				}
				else if( playlist != null ) {
					playlist.previous();
					
					listAdapter = (BaseAdapter)getListAdapter();
					if( listAdapter != null ) {
						listAdapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
							.show();
				}
			}
			else if( id == R.id.next ) {
				if( isPlayingOurPlaylist() ) {
					Intent intent = new Intent(audioService.getNextAction(), null,
							this, audioService.getClass());
					startService(intent);
				}
				else if( playlist != null ) {
					playlist.advance(AdvanceReason.MANUAL);
					
					listAdapter = (BaseAdapter)getListAdapter();
					if( listAdapter != null ) {
						listAdapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
							.show();
				}
			}
			else if( id == R.id.indicator_shuffle_box ) {
				// Toggles between the two play orders; setShuffleMode also reshuffles and saves
				// the choice.
				if( getShuffleMode() == PlayOrder.SEQUENTIAL ) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if( id == R.id.indicator_repeat_box ) {
				RepeatMode repeatMode = getRepeatMode();
				
				// Each tap cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF.
				switch( repeatMode ) {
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
	 * Builds the "listening to" text for an item. The title is followed by whichever of artist,
	 * album and year are non-empty, in parentheses and separated by commas, for example "Song
	 * (Artist, 1960)". With no title, the URI is used alone with no details. When the item asks
	 * for its URI to be shown, the URI is appended after a space. An empty result, including a
	 * null item, gives "" rather than the wrapped string.
	 */
	private String buildNowPlayingText(AudioItem audioitem) {
		int hasArtist;
		int hasAlbum;
		int hasYear;
		String trackName;
		String trackArtist;
		String trackAlbum;
		String trackYear;
		String s;
		
		if( audioitem != null ) {
			trackName = audioitem.getTitle();
			if( trackName == null || trackName.length() <= 0 ) {
				trackName = audioitem.getUri();
				if( trackName == null || trackName.length() <= 0 ) {
					trackName = "";
				}
				else {
					trackName = audioitem.getUri();
				}
			}
			else {
				trackArtist = audioitem.getArtist();
				trackAlbum = audioitem.getAlbum();
				trackYear = audioitem.getYear();
				hasArtist = trackArtist != null && trackArtist.length() > 0 ? 1 : 0;
				hasAlbum = trackAlbum != null && trackAlbum.length() > 0 ? 1 : 0;
				hasYear = trackYear != null && trackYear.length() > 0 ? 1 : 0;
				
				// Each of the three flags is 1 when its field is non-null and non-empty, so the
				// parentheses appear only when at least one detail exists.
				if( hasArtist != 0 || hasAlbum != 0 || hasYear != 0 ) {
					trackName += " (";
					
					if( hasArtist != 0 ) {
						trackName += trackArtist;
						
						if( hasAlbum != 0 ) {
							trackName += ", " + trackAlbum;
						}
						
						if( hasYear != 0 ) {
							trackName += ", " + trackYear;
						}
					}
					else if( hasAlbum != 0 ) {
						trackName += trackAlbum;
						
						if( hasYear != 0 ) {
							trackName += ", " + trackYear;
						}
					}
					else if( hasYear != 0 ) {
						trackName += trackYear;
					}
					
					trackName += ")";
				}
				
				// Only reached on the titled path; an item with no title already shows its URI as
				// the name.
				if( audioitem.showsUri() ) {
					if( trackName.length() > 0 ) {
						trackName += " ";
					}
					
					trackName += audioitem.getUri();
				}
			}
		}
		else {
			trackName = "";
		}
		
		s = trackName.length() > 0 ? getString(R.string.listening_to, trackName) : "";
		
		return s;
	}
	
	/**
	 * Runs the action chosen in the track context menu. Each entry's item id is the adapter
	 * position and its group id names the action, as built in onCreateContextMenu.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int itemId = item.getItemId();
		boolean handled;
		
		// Do not run any action if there is no list item selected
		if( itemId != -1 ) {
			// Turns the adapter position into a playlist index.
			int tmp = listOffset + itemId;
			
			switch( item.getGroupId() ) {
				// Groups 1 to 3 set the ringtone, notification or alarm sound, each only while its
				// feature switch is on.
				case 1:
					if( ringtoneEnabled ) {
						setAsRingtone(tmp, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				
				case 2:
					if( notificationEnabled ) {
						setAsRingtone(tmp, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				
				case 3:
					if( alarmEnabled ) {
						setAsRingtone(tmp, RingtoneManager.TYPE_ALARM);
					}
					break;
				
				case 4:
					// Shares the item's now-playing text, or the app-name text when that comes out
					// empty; a missing playlist or item shows a toast instead.
					if( shareMenuEnabled ) {
						Intent shareIntent;
						if( playlist != null ) {
							AudioItem audioItem = playlist.getItem(tmp);
							if( audioItem != null ) {
								String text = buildNowPlayingText(audioItem);
								if( text.length() == 0 ) {
									text = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
								}
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, text);
							}
							else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item,
										Toast.LENGTH_LONG).show();
								shareIntent = null;
							}
						}
						else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
									.show();
							shareIntent = null;
						}
						
						if( shareIntent != null ) {
							startActivity(shareIntent);
						}
					}
					break;
				
				case 6: // Track info
					// Remembers the item and opens the progress dialog; onPrepareDialog starts the
					// actual fetch.
					if( playlist != null ) {
						AudioItem audioItem = playlist.getItem(tmp);
						if( audioItem != null ) {
							audioItem.getStreamType().isLive();
							trackInfoItem = audioItem;
							this.showDialog(GET_TRACK_INFO_DIALOG);
						}
					}
					break;
				
				case 11:
					if( playlist != null ) {
						AudioItem audioItem = playlist.getItem(tmp);
						
						// Live streams and non-cacheable items are never downloaded; the only
						// difference between groups 11 and 12 is the autoplay flag.
						if( audioItem != null && audioItem.isCacheable() && !audioItem.getStreamType().isLive() ) {
							// With the cache service bound, it is called directly and break leaves
							// the switch; otherwise the download is requested by intent, which
							// also starts the service.
							if( cacheService != null ) {
								cacheService.startDownload(audioItem.getUri(), false, true);
								break;
							}
							Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
					break;
				
				case 12:
					if( playlist != null ) {
						AudioItem audioItem = playlist.getItem(tmp);
						
						if( audioItem != null && audioItem.isCacheable() && !audioItem.getStreamType().isLive() ) {
							if( cacheService != null ) {
								cacheService.startDownload(audioItem.getUri(), false, false);
								break;
							}
							Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD",
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
					break;
				
				case 13:
					// Cancelling needs a bound cache service; no intent path exists here.
					if( playlist != null && cacheService != null ) {
						AudioItem audioItem = playlist.getItem(tmp);
						
						if( audioItem != null ) {
							cacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
				
				case 14:
					playTrack(tmp);
					break;
				
				case 15:
					playTrack(tmp);
					break;
				
				case 16:
					// Groups 16 and 17 pause or stop only when the chosen row is the current track
					// of the playlist the service is playing.
					if( audioService != null && playlist != null
							&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(tmp) ) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getPauseAction(), null,
								this, audioService.getClass());
						startService(intent);
					}
					break;
				
				case 17:
					if( audioService != null && playlist != null
							&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(tmp) ) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getStopAction(), null,
								this, audioService.getClass());
						startService(intent);
					}
					break;
				
				case 18:
					// Resets the chosen row: if it is the playing track, the service seeks to
					// zero; in both cases the cache service's length for that URI is set to 0 when
					// it is bound, and the list is redrawn only if something changed.
					if( audioService != null && playlist != null ) {
						boolean changed;
						if( playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(tmp) ) {
							audioService.refresh();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							if( cacheService != null ) {
								cacheService.setLength(playlist.getItemUri(tmp), 0);
							}
							changed = true;
						}
						else if( cacheService != null ) {
							cacheService.setLength(playlist.getItemUri(tmp), 0);
							changed = true;
						}
						else {
							changed = false;
						}
						
						if( changed ) {
							BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
							if( listAdapter != null ) {
								listAdapter.notifyDataSetChanged();
							}
						}
					}
					break;
				
				case 19:
					if( playlist != null ) {
						AudioItem audioItem = playlist.getItem(tmp);
						
						if( audioItem != null ) {
							if( cacheService != null ) {
								// Deletes the cached file directly when bound, otherwise by intent
								// to the cache service.
								cacheService.deleteItem(audioItem.getUri());
								break;
							}
							Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}
					break;
				
				default:
					// Unknown groups go to the superclass, whose result is returned directly.
					return super.onContextItemSelected(item);
			}
			handled = true;
		}
		else {
			handled = super.onContextItemSelected(item);
		}
		
		return handled;
	}
	
	/**
	 * Asks the playlist manager to rebuild the playlist from the track resource arrays. An empty
	 * copy carrying the user's modes goes into the manager's static slot, and the resource ids
	 * travel in the intent. SAVE_AFTER_EXPANDING makes the manager write the result to the same
	 * file used by load and save. The spinner stays until the PLAYLIST_EXPANDED or ERROR broadcast
	 * hides it.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121193.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio121193_PlaylistManager.class);
		
		// A fresh copy of the master playlist with the user's play order and repeat mode
		Playlist localPlaylistCopy = new PlaylistExpander(this).setId("Audio121193/" + PLAYLIST_ID)
				.setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName()).build();
		
		if( localPlaylistCopy != null ) {
			Audio121193_PlaylistManager.setCurrentPlaylist(localPlaylistCopy);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID", R.array.Audio121193_track_files);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio121193_track_titles);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio121193_track_descriptions);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio121193_track_types);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", PLAYLIST_DATA_FILENAME);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		}
		else {
			// Notify the user
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			// On failure the list is refreshed with whatever playlist is already held.
			refreshListAdapter(getListView());
		}
	}
	
	/**
	 * False for null, so a null value can never count as a new error.
	 */
	private boolean isDifferentFromLastError(String html) {
		boolean isDifferent = false;
		
		if( html != null && !html.equals(lastErrorHtml) ) {
			isDifferent = true;
		}
		
		return isDifferent;
	} // isDifferentFromLastError(String html)
	
	private boolean isPhone() {
		// A missing TelephonyManager is treated as a phone; only PHONE_TYPE_NONE counts as no
		// phone.
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	private void loadPlaylist(long maxAgeMillisecs) {
		// The manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, the second of which
		// triggers expandPlaylist.
		Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121193.PlaylistManager.action.LOAD", null,
				this, Audio121193_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", PLAYLIST_DATA_FILENAME);
		intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
		startService(intent);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		
		if( shareActionEnabled ) {
			MenuItem item = menu.findItem(R.id.share);
			if( item != null ) {
				// The provider is kept so setTrackTitle can update the share intent whenever the
				// title changes.
				ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
				shareProvider = provider;
				if( provider != null ) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(createShareIntent());
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);
		
		// refreshItem is stored for showRefreshProgress; a spinner requested before the menu
		// existed is shown now.
		if( needRefreshAction ) {
			refreshItem = menu.findItem(R.id.refresh);
			if( progressPending ) {
				showRefreshProgress();
			}
		}
		else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		// The share menu is inflated before the default menu, so its items come first.
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);
		
		// NO_ID lets the inflated controls keep their own layout id.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if( stub != null ) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);
			View controls = stub.inflate();
			if( controls != null ) {
				TextView trackTitle = (TextView) controls.findViewById(R.id.track_title);
				if( trackTitle != null ) {
					// parseColor throws IllegalArgumentException on an unparsable string; the
					// title then keeps its default color.
					try {
						trackTitle.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
					}
				}
			}
			else {
				stub.setVisibility(View.GONE);
			}
		}
		
		if( playButton == null ) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if( playButton != null ) {
			playButton.setOnClickListener(this);
		}
		
		if( pauseButton == null ) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if( pauseButton != null ) {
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
		
		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if( shuffleBox != null ) {
			shuffleBox.setOnClickListener(this);
		}
		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if( repeatBox != null ) {
			repeatBox.setOnClickListener(this);
		}
		
		// -1 marks the theme as not read yet, so it is looked up only once per instance.
		if( themeId == -1 ) {
			themeId = ActionBarHelper.getThemeId( this );
		}
		
		ActionBar actionBar = getSupportActionBar();
		if( actionBar != null ) {
			ActionBarHelper.setupActionBar(actionBar, false, actionBarHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
		
		ListView listView = getListView();
		// Long-pressing a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if( backgroundImage != null ) {
			ImageLoader.load(backgroundImage, getResources(), R.drawable.audio121193_background_image);
		}
		
		View frosting = findViewById(R.id.background_frosting);
		if( frosting != null ) {
			frosting.setBackgroundColor(0x7f333333);
		}
		
		boolean createTrackInfoDialog;
		// Restores the state written by onSaveInstanceState, using the same keys.
		if( savedInstanceState != null ) {
			boolean wasShowingTrackInfo = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastErrorHtml = savedInstanceState.getString("LastBad7Html");
			
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// A pending track info request also counts as showing track info
			createTrackInfoDialog = trackInfoItem != null ? true : wasShowingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if( statusText != null ) {
				// Puts the last title back on the rebuilt views right away, before the service
				// reports anything.
				setTrackTitle(statusText);
			}
			
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else {
			createTrackInfoDialog = false;
		}
		
		pendingAutoplay = false;
		
		// When the manager is idle, an expandable playlist is loaded from its file, and the result
		// arrives later as a broadcast.
		if( !Audio121193_PlaylistManager.isLoadingOrExpanding(this) ) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio121193_track_types,
					R.array.Audio121193_track_files);
			if( playlistExpandable ) {
				// The user can expand the playlist manually
				needRefreshAction = true;
				
				// Unless this is a configuration change, check for an updated playlist
				// if the current one is more than a day old.
				long maxAgeMillisecs = (!showingTrackInfo && !createTrackInfoDialog) ? REFRESH_INTERVAL
						: 0;
				
				// Passes 0 instead of one day when the track-info dialog was open or being fetched
				// before the restart.
				loadPlaylist(maxAgeMillisecs);
			}
			else {
				// A playlist that cannot be expanded is built here straight from the resource
				// arrays and shown at once, with no background service.
				playlist = new PlaylistExpander(this).setId("Audio121193/" + PLAYLIST_ID)
						.fromResources(this, R.array.Audio121193_track_files, R.array.Audio121193_track_titles,
								R.array.Audio121193_track_descriptions, R.array.Audio121193_track_types)
						.setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName()).build();
				refreshListAdapter( listView );
			}
		}
		else {
			// The manager is still busy, so its broadcast will supply the playlist; the flags are
			// recomputed only on a fresh start, since otherwise they came from the bundle.
			if( savedInstanceState == null ) {
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audio121193_track_types,
						R.array.Audio121193_track_files);
			}
			
			if( Audio121193_PlaylistManager.isExpanding(this) ) {
				showRefreshProgress();
			}
		}
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		InterstitialAdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));
		
		ScreenHelper.apply(this);
		
		// Records the display rotation for this instance.
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if( display != null ) {
			rotation = display.getRotation();
		}
		
	} //onCreate
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		
		// The menu item id stores the adapter position, not the playlist index;
		// onContextItemSelected adds listOffset again.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position + listOffset;
		if( playlist != null && playlist.isValidIndex(position) ) {
			AudioItem audioItem = playlist.getItem(position);
			if( audioItem != null ) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			
			// The ringtone entry is offered only on devices that have a phone radio.
			if( ringtoneEnabled && isPhone() ) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if( notificationEnabled ) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if( alarmEnabled ) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if( shareMenuEnabled ) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		
		switch( id ) {
			case 0:
				dialog = DialogFactory.createAboutDialog(this);
				break;
			case TRACK_INFO_DIALOG:
				// The view is kept so onPrepareDialog can fill it and onSaveInstanceState can read
				// its scroll offset.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView).setPositiveButton(android.R.string.ok, new OkClickListener(this))
						.setOnCancelListener(new LoadingCancelListener(this)).create();
				break;
			case GET_TRACK_INFO_DIALOG: {
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				// Cancelling the progress dialog goes to LoadCancelListener3.
				progressDialog.setOnCancelListener(new LoadCancelListener3(this));
				break;
			}
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		
		return dialog;
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the activity is being recreated for a configuration change; onPause clears
		// the flag.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// The list state is both kept in the field and written to the bundle.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		if( trackInfoItem != null ) {
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		
		outState.putString("LastBad7Html", lastErrorHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read live from the dialog only while it is showing; otherwise the
		// last stored value is not written.
		if( showingTrackInfo && trackInfoView != null ) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if( scrollView != null ) {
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
	
	/**
	 * Applies the mode to the service and the local playlist, updates the icon and saves it under
	 * REPEAT_MODE, which getRepeatMode reads back; a toast appears only for non-empty text.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastText) {
		if( audioService != null ) {
			audioService.setRepeatMode(repeatMode);
		}
		
		if( playlist != null ) {
			playlist.setRepeatMode(repeatMode);
		}
		
		updateRepeatIndicator(repeatMode);
		
		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
		if( prefs != null ) {
			SharedPreferences.Editor editor = prefs.edit();
			if( editor != null ) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		
		if( toastText != null && toastText.length() > 0 ) {
			showToast(toastText);
		}
	}
	
	/**
	 * The static slot is filled before startService so the manager finds the playlist when it
	 * handles the SAVE request.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121193.PlaylistManager.action.SAVE",
				null, this, Audio121193_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", PLAYLIST_DATA_FILENAME);
		Audio121193_PlaylistManager.setCurrentPlaylist(playlist);
		
		startService(intent);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// Skipped while the manager is loading or expanding, so a half-finished playlist is not
		// written over the file.
		if( playlistExpandable && !(Audio121193_PlaylistManager.isLoadingOrExpanding(this)) ) {
			savePlaylist();
		}
		
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		
		// Unbinds in either binding state and clears both flags so onStart binds again.
		if (serviceBound || serviceBinding) {
			unbindService(audioConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		
		// Each receiver registered in onStart is unregistered and nulled here, so the next onStart
		// registers a fresh one.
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
		
		// The views are dropped so the next lookups fetch them again from the current layout.
		trackTitleView = null;
		seekBar = null;
		
		hideRefreshProgress();
		
		InterstitialAdManager.onActivityStopped(this);
	}
	
	/**
	 * Always returns a text/plain send intent. It prefers the service's now-playing text, unless
	 * that is empty or the no-track message, plus the playing item's URI when shown. Without a
	 * service track it uses the local current item, and it falls back to the app-name text when
	 * nothing else produced a string.
	 */
	private Intent createShareIntent() {
		Intent shareIntent = null;
		String text = "";
		
		if( audioService != null && audioService.hasTrack() ) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0
					&& !trackTitle.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, trackTitle);
			}
			
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.showsUri()) {
				if (text.length() > 0) {
					text += " ";
				}
				text += audioItem.getUri();
			}
		}
		else {
			if( playlist != null && playlist.getCurrentIndex() != -1 ) {
				text = buildNowPlayingText(playlist.getCurrentItem());
			}
		}
		
		if (text.length() == 0) {
			text = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
		}
		
		shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, text);
		
		return shareIntent;
	}
	
	@Override
	protected void onListItemClick(ListView listView, View view, int pos, long id) {
		// A negative index never reaches playTrack.
		int exactPosition = listOffset + pos;
		if (exactPosition >= 0) {
			playTrack(exactPosition);
		}
		
		super.onListItemClick(listView, view, pos, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		
		switch( item.getItemId() ) {
			case R.id.stop:
				if( audioService != null ) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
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
			// The shuffle items report unhandled, so the helper and the superclass also see them.
			case R.id.shuffle_mode_on:
				setShuffleMode(PlayOrder.SHUFFLE, null);
				handled = false;
				break;
			case R.id.shuffle_mode_off:
				setShuffleMode(PlayOrder.SEQUENTIAL, null);
				handled = false;
				break;
			case R.id.repeat_mode_off:
				// The repeat items count as handled only when a playlist exists.
				if( playlist != null ) {
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				else {
					handled = false;
				}
				break;
			case R.id.repeat_mode_single:
				if( playlist != null ) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				else {
					handled = false;
				}
				break;
			case R.id.repeat_mode_all:
				if( playlist != null ) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				else {
					handled = false;
				}
				break;
			case R.id.goto_current_track:
				if( playlist != null ) {
					AudioService tmpService = audioService;
				}
				// This entry always ends with the no-current-track toast.
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			default:
				handled = false;
				break;
		}
		
		// Items not handled here go first to the action bar helper and then to the superclass.
		return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause() {
		InterstitialAdManager.onActivityPaused(this);
		super.onPause();
		// Saves the list position at every pause so refreshListAdapter can restore it.
		saveListPosition();
		retainingInstance = false;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		if( id == TRACK_INFO_DIALOG ) {
			// Each of the five sections below shows its heading, divider and text only when its
			// value is non-empty, and hides all three otherwise.
			if( showingTrackInfo && trackInfoView != null ) {
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if( titleText != null ) {
					if( trackInfoTitle != null && trackInfoTitle.length() > 0 ) {
						titleText.setText(trackInfoTitle);
					}
					else {
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if( trackInfoArtist != null && trackInfoArtist.length() > 0 ) {
					if( artistHeading != null ) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if( artistLine != null ) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if( artistText != null ) {
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if( artistHeading != null ) {
						artistHeading.setVisibility(View.GONE);
					}
					if( artistLine != null ) {
						artistLine.setVisibility(View.GONE);
					}
					if( artistText != null ) {
						artistText.setVisibility(View.GONE);
					}
				}
				
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if( trackInfoAlbum != null && trackInfoAlbum.length() > 0 ) {
					if( albumHeading != null ) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if( albumLine != null ) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if( albumText != null ) {
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if( albumHeading != null ) {
						albumHeading.setVisibility(View.GONE);
					}
					if( albumLine != null ) {
						albumLine.setVisibility(View.GONE);
					}
					if( albumText != null ) {
						albumText.setVisibility(View.GONE);
					}
				}
				
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if( trackInfoYear != null && trackInfoYear.length() > 0 ) {
					if( yearHeading != null ) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if( yearLine != null ) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if( yearText != null ) {
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if( yearHeading != null ) {
						yearHeading.setVisibility(View.GONE);
					}
					if( yearLine != null ) {
						yearLine.setVisibility(View.GONE);
					}
					if( yearText != null ) {
						yearText.setVisibility(View.GONE);
					}
				}
				
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if( trackInfoShoutcast != null && trackInfoShoutcast.length() > 0 ) {
					if( shoutcastHeading != null ) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if( shoutcastLine != null ) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if( shoutcastText != null ) {
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if( shoutcastHeading != null ) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if( shoutcastLine != null ) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if( shoutcastText != null ) {
						shoutcastText.setVisibility(View.GONE);
					}
				}
				
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if( trackInfoDescription != null && trackInfoDescription.length() > 0 ) {
					if( descriptionHeading != null ) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if( descriptionLine != null ) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if( descriptionText != null ) {
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if( scrollView != null ) {
							// The scroll is posted so it runs after the new text has been laid
							// out.
							scrollView.post(new ScrollRunnable6(this, scrollView));
						}
					}
				}
				else {
					if( descriptionHeading != null ) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if( descriptionLine != null ) {
						descriptionLine.setVisibility(View.GONE);
					}
					if( descriptionText != null ) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		}
		else if( id == GET_TRACK_INFO_DIALOG ) {
			// A live stream is fetched with StreamInfoTask only when its URI differs from
			// lastErrorHtml; otherwise the dialog goes straight to empty metadata.
			AudioItem audioItem = trackInfoItem;
			if( audioItem != null ) {
				if( audioItem.getStreamType().isLive() ) {
					if( isDifferentFromLastError(audioItem.getUri()) ) {
						trackInfoItem = audioItem;
						TrackListener streamListener = new TrackListener(this, audioItem);
						StreamInfoTask streamInfoTask = new StreamInfoTask(streamListener);
						trackInfoTask = streamInfoTask;
						streamInfoTask.execute(new String[] { audioItem.getUri() });
					}
					else {
						postTrackInfo(audioItem, StreamMetadata.empty());
					}
				}
				else {
					trackInfoItem = audioItem;
					TrackInfoHandler3 infoHandler = new TrackInfoHandler3(this, audioItem);
					if( audioItem.isAsset() ) {
						AssetInfoTask assetTask = new AssetInfoTask(infoHandler);
						trackInfoTask = assetTask;
						try {
							String fileName = audioItem.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// Assets are opened under the playlist folder when it is non-empty;
							// folder "audio" and file "a.mp3" give "audio/a.mp3".
							String assetPath = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
							assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(assetPath) });
						}
						catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if( mainHandler != null ) {
								mainHandler.post(new ShowTrackRunnable2(this, audioItem));
							}
						}
					}
					else {
						RemoteInfoTask remoteTask = new RemoteInfoTask(infoHandler);
						trackInfoTask = remoteTask;
						remoteTask.execute(new String[] { audioItem.getUri() });
					}
				}
			}
			else if( mainHandler != null ) {
				// With no item to fetch, the handler posts the unable-to-get-info runnable.
				mainHandler.post(new UnableToGetInfoRunnable2(this));
			}
		}
	}
	
	/**
	 * Sets the playlist index and reads the item at the same adapter position, so adapter
	 * positions must match playlist indices. It hands the playlist to the service and starts
	 * playback with the index in the intent, turning autoplay off first. If the service is not
	 * bound yet, the same intent is used to bind it; otherwise the seek bar is refreshed at once.
	 */
	private void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		
		AudioItem audioItem = (AudioItem) getListAdapter().getItem(position);
		if (audioItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this,
					audioService.getClass());
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", position);
			startService(intent);
			
			// Clearing the title view makes updateSeekBar set the new now-playing text.
			trackTitleView = null;
			
			if (!serviceBound) {
				serviceBinding = true;
				bindService(intent, audioConnection, BIND_AUTO_CREATE);
			}
			else {
				updateSeekBar();
			} // serviceBound
		}
	}
	
	/**
	 * Both time labels are looked up on first use and then kept.
	 */
	private void setTotalTimeText(String s) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(s);
		}
	}
	
	final void setCurrentTimeText(String s) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(s);
		}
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
	protected void onStart() {
		super.onStart();
		
		InterstitialAdManager.onActivityStarted(this);
		
		ActionBarHelper.updateTheme(this.getSupportActionBar(), themeId);
		
		streamType = PodcastPreferences.getStreamType(this);
		
		// Binds only when neither bound nor binding, so repeated starts do not stack connections.
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent serviceIntent = new Intent("com.CYNEREN.OUMKALTHOUM.audio.action.START", null, this,
					AudioService.class);
			serviceIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
			bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		
		if (audioServiceReceiver == null) {
			// Each receiver gets only the actions its onReceive compares against, so no other
			// broadcast reaches it.
			final IntentFilter filter = new IntentFilter(
					"com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioServiceReceiver = new Audio121193$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		
		if (setRingtoneReceiver == null) {
			final IntentFilter filter = new IntentFilter(
					"com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			setRingtoneReceiver = new Audio121193$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		
		if (playlistManagerReceiver == null) {
			final IntentFilter filter = new IntentFilter(
					"com.CYNEREN.OUMKALTHOUM.Audio121193.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121193.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121193.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121193.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121193.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			playlistManagerReceiver = new Audio121193$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		
		// Syncs the seek bar with a service that may already be bound and playing.
		updateSeekBar();
	}
	
	/**
	 * True only when the service and playlist both exist and the service holds the same playlist,
	 * as judged by isSamePlaylist.
	 */
	final boolean isPlayingOurPlaylist() {
		boolean isPlaying = false;
		
		if( audioService != null && playlist != null ) {
			Playlist sharedPlaylist = audioService.getPlaylist();
			isPlaying = playlist.isSamePlaylist(sharedPlaylist);
		}
		
		return isPlaying;
	}
	
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			// One Toast is reused, so a quick run of messages replaces the text rather than
			// queuing several toasts.
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	private void refreshListAdapter(ListView listView) {
		if (listView != null) {
			// The adapter is created once and afterwards only has its playlist swapped, which
			// keeps the list's scroll state.
			if (getListAdapter() == null) {
				final int layoutResId = R.layout.audio_list_row_audio121193;
				PlaylistAdapter playlistAdapter = new PlaylistAdapter(this, playlist, layoutResId);
				setListAdapter(playlistAdapter);
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			// Uses the index and top offset written by saveListPosition, with 0, 0 as the default.
			if (prefs != null) {
				// Restore the saved list position
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				ListView lView = getListView();
				lView.setSelectionFromTop(index, top);
			}
			
			if( pendingAutoplay && playlist != null && audioService != null ) {
				boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				
				// && binds tighter than ||, so the first track plays when the service has no
				// current item, or when it is stopped on a different playlist.
				if( audioService.getCurrentItem() == null || audioService.isStopped() && !samePlaylist ) {
					playTrack(0);
				}
				
				pendingAutoplay = false;
			}
		} // listView != null
	} // refreshListAdapter(ListView listView)
	
	/**
	 * Clears the in-flight markers at once, then moves the dialog work to the handler's thread
	 * through PrepareTrackRunnable.
	 */
	private void postTrackInfo(AudioItem audioItem, StreamMetadata metadata) {
		trackInfoTask = null;
		trackInfoItem = null;
		if( mainHandler != null ) {
			mainHandler.post(new PrepareTrackRunnable(this, audioItem, metadata));
		}
	}
	
	final void updateSeekBar() {
		// Looked up on every call because onStop clears the field.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		
		if( seekBar != null ) {
			// The bar is enabled only while the service plays our playlist; otherwise it is greyed
			// out and left untouched.
			if( audioService != null && isPlayingOurPlaylist() ) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int currentPosition = audioService.getPosition();
					// -1 from the service means no position, shown as 0 and "0:00"; the same
					// applies to the duration.
					if (currentPosition != -1) {
						seekBar.setProgress(currentPosition);
						setCurrentTimeText(TimeFormatter.format(currentPosition));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					int totalDuration = audioService.getDuration();
					if (totalDuration != -1) {
						setTotalTimeText(TimeFormatter.format(totalDuration));
					}
					else {
						setTotalTimeText("0:00");
					}
					// Schedules positionUpdater one second ahead, only while audio is actually
					// playing.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(positionUpdater, 1000);
					}
				}
				else {
					seekBar.setProgress(0);
				}
				
				// A new listener is set on every call.
				seekBar.setOnSeekBarChangeListener(new SeekListener3(this));
				
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else {
				seekBar.setEnabled(false);
			}
		}// seekBar != null
	}
	
	/**
	 * Stores the text so it survives a restart, and rebuilds the share intent so sharing always
	 * uses the current title.
	 */
	final void setTrackTitle(String statusText) {
		this.statusText = statusText;
		
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(statusText);
		}
		if (shareProvider != null) {
			shareProvider.setShareIntent(createShareIntent());
		}
	}
	
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
		if( prefs != null ) {
			// Stored under REPEAT_MODE with OFF as the default; valueOf throws if the stored
			// string names no RepeatMode constant.
			String modeString = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
			repeatMode = RepeatMode.valueOf(modeString);
		}
		
		// Only when no preferences exist does it fall back to the playlist, then the service, then
		// OFF.
		if( repeatMode == null ) {
			if( playlist != null ) {
				repeatMode = playlist.getRepeatMode();
			}
			else if( audioService != null ) {
				repeatMode = audioService.getRepeatMode();
			}
			else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}
	
	final PlayOrder getShuffleMode() {
		PlayOrder playOrder = null;
		
		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
		if( prefs != null ) {
			// The same pattern as getRepeatMode, using PLAYLIST_MODE with SEQUENTIAL as the
			// default.
			String modeString = prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
			playOrder = PlayOrder.valueOf(modeString);
		}
		
		if( playOrder == null ) {
			if( playlist != null ) {
				playOrder = playlist.getPlayOrder();
			}
			else if( audioService != null ) {
				playOrder = audioService.getPlayOrder();
			}
			else {
				playOrder = PlayOrder.SEQUENTIAL;
			}
		}
		
		return playOrder;
	}
	
	private void updateShuffleIndicator(PlayOrder playOrder) {
		ImageView shuffleView = (ImageView) findViewById(R.id.indicator_shuffle);
		if( shuffleView != null ) {
			// Any order other than SHUFFLE shows the off icon.
			switch( playOrder ) {
				case SEQUENTIAL:
					shuffleView.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					shuffleView.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					shuffleView.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
	}
	
	private void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView repeatView = (ImageView) findViewById(R.id.indicator_repeat);
		if( repeatView != null ) {
			// Any mode outside the three known ones shows the off icon.
			switch( repeatMode ) {
				case OFF:
					repeatView.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_repeat_off));
					break;
				case ONE_TRACK:
					repeatView.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_repeat_one));
					break;
				case ALL_TRACKS:
					repeatView.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_repeat_all));
					break;
				default:
					repeatView.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_indicator_repeat_off));
					break;
			}
		}
	}
	
	/**
	 * Sets the order on the local playlist and shuffles it when shuffle is on. The service's
	 * playlist gets the same order and is shuffled only when there is no local playlist or
	 * hasSameOrder reports a different order from it. The choice is saved under PLAYLIST_MODE and
	 * a toast shows only for non-empty text.
	 */
	private void setShuffleMode(PlayOrder shuffleMode, String rotateText) {
		if( playlist != null ) {
			playlist.setPlayOrder(shuffleMode);
			if( shuffleMode == PlayOrder.SHUFFLE ) {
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
			servicePlaylist.setPlayOrder(shuffleMode);
			
			if (shuffleMode == PlayOrder.SHUFFLE && (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true)) {
				servicePlaylist.shuffle();
			}
		}
		
		// Update the indicator icon and save the shuffle state
		updateShuffleIndicator(shuffleMode);
		
		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				editor.commit();
			}
		}
		
		// Notify the user of the new shuffle state
		if (rotateText != null && rotateText.length() > 0) {
			showToast(rotateText);
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu( Menu menu ) {
		// Checks the submenu entries that match the stored shuffle and repeat modes each time the
		// menu opens.
		MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
		if( shuffleModeItem != null ) {
			SubMenu sub = shuffleModeItem.getSubMenu();
			if( sub != null ) {
				PlayOrder playOrder = getShuffleMode();
				MenuItem item = sub.findItem(playOrder == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		
		MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
		if( repeatModeItem != null ) {
			SubMenu sub = repeatModeItem.getSubMenu();
			if( sub != null ) {
				RepeatMode repeatMode = getRepeatMode();
				
				MenuItem item = null;
				int itemId = -1;
				switch( repeatMode ) {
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
				item = sub.findItem(itemId);
				if( item != null ) {
					item.setChecked(true);
				}
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Without the menu item the request is only recorded, and onCreateOptionsMenu shows it later.
	 */
	private void showRefreshProgress() {
		if( refreshItem != null ) {
			// Sets the actionView to custom progress circle layout:
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else {
			progressPending = true;
		}
	}
	
	final void hideRefreshProgress() {
		// Clears the pending flag too, so a spinner requested before the menu existed never
		// appears afterwards.
		if( refreshItem != null ) {
			refreshItem.setActionView(null);
		}
		progressPending = false;
	}
	
	private void setAsRingtone(int itemIndex, int ringtoneType) {
		// Requires mounted external storage. Live streams are refused, and a ringtone is refused
		// on devices with no phone. Otherwise SetRingtoneService gets the item, the playlist
		// folder and the type, and its result comes back as a broadcast to SetRingtoneReceiver.
		if( Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ) {
			Playlist playlist = this.playlist;
			if( playlist != null ) {
				AudioItem audioItem = null;
				if( playlist.isValidIndex(itemIndex) ) {
					audioItem = playlist.getItem(itemIndex);
				}
				if( audioItem != null ) {
					if( audioItem.getStreamType().isLive() ) {
						Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream,
										getRingtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG)
								.show();
					}
					else {
						if( isPhone() || ringtoneType != RingtoneManager.TYPE_RINGTONE ) {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_ITEM", audioItem);
							intent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(intent);
						}
						else {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						}
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				} // audioItem != null
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
					getRingtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Only the three RingtoneManager types used by the context menu are valid; any other value
	 * throws IllegalArgumentException.
	 */
	private String getRingtoneTypeLabel(int ringtoneType) {
		String ringtoneTypeLabel;
		
		switch( ringtoneType ) {
			case RingtoneManager.TYPE_RINGTONE:
				ringtoneTypeLabel = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				ringtoneTypeLabel = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				ringtoneTypeLabel = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		
		return ringtoneTypeLabel;
	}
	
	@Override
	protected void onDestroy() {
		InterstitialAdManager.onActivityDestroyed(this);
		
		super.onDestroy();
		
		AudioService tmpService = audioService;
		
		// Cancels a running track-info fetch so it cannot post to a destroyed activity, then drops
		// the service and the background image.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		
		trackInfoItem = null;
		
		audioService = null;
		
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	private void saveListPosition() {
		// Saves the first visible row and its top offset in pixels; a row scrolled 20 pixels above
		// the top gives -20, which setSelectionFromTop restores exactly.
		int listIndex = getListView().getFirstVisiblePosition();
		
		View row = getListView().getChildAt(0);
		int listTop = (row == null) ? 0 : row.getTop();
		
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				
				// The player state and current track are also saved when a playlist exists.
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				
				editor.commit();
			}
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		if( playlistExpandable ) {
			InterstitialAdManager.onActivityRestarted();
			
			// EXPANDED makes the playlist expand again and SAVED reloads it with the one-day
			// limit; other statuses leave it as it is.
			PlaylistStatus playlistStatus = Audio121193_PlaylistManager.readStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				this.expandPlaylist();
			}
			else if( playlistStatus == PlaylistStatus.SAVED ) {
				this.loadPlaylist(REFRESH_INTERVAL);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The state is applied once and then cleared, so later resumes do not jump back to it.
		if( listState != null ) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		InterstitialAdManager.onActivityResumed(this);
	}
	
	private void updatePlayPauseButtons(boolean playing) {
		// The pause button shows only when playing and our playlist is the one playing; in every
		// other case the play button shows.
		boolean onTop = playing && isPlayingOurPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (onTop) {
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
			if (onTop) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	protected void onUserLeaveHint() {
		AudioService tmpService = audioService;
	}
}
