/*
 * Shows one fixed audio playlist as a list with player controls and keeps it in step with a bound
 * AudioService. The list is either built straight from resource arrays or, when expandable, loaded
 * or expanded by Audio121176_PlaylistManager, whose results come back as broadcasts to
 * PlaylistManagerReceiver. AudioServiceReceiver turns playback broadcasts into seek bar, time and
 * button updates. onStart binds the service and registers the three receivers, and onStop undoes
 * both. Shuffle and repeat modes are kept in shared preferences and pushed to both the local list
 * and the service's list. Context menus, a track info dialog and share intents act on list
 * positions shifted by playlistOffset.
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
import com.actionbarsherlock.widget.ShareActionProvider;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

import java.io.File;
import java.io.IOException;

public class Audio121176 extends SherlockListActivity implements View.OnClickListener {

	// For preferences.
	private static final String PREFS_NAME = "com.CYNEREN.OUMKALTHOUM.AudioActivity";
	private static final String PLAYLIST_MODE_NAME = "PLAYLIST_MODE";
	private static final String REPEAT_MODE_NAME = "REPEAT_MODE";
	/**
	 * Bundle key for the ListView's saved state. onSaveInstanceState writes it,
	 * onRestoreInstanceState reads it back, and onResume applies it once.
	 */
	private static final String LIST_STATE_KEY = "listState";
	
	// For UI.
	private static final int UPDATE_FREQUENCY_MILLISECS = 1000;
	
	// For dialogs.
	private static final int DIALOG_TRACK_INFO = 2;
	/**
	 * Preparing this progress dialog starts the asynchronous info lookup, which ends in
	 * onTrackInfoLoaded or a posted runnable.
	 */
	private static final int DIALOG_GETTING_TRACK_INFO = 3;
	
	// Context menu groups.
	private static final int MENU_GROUP_RINGTONE = 1;
	/**
	 * The group id tells onContextItemSelected which action was picked, while the item id carries
	 * the list position.
	 */
	private static final int MENU_GROUP_NOTIFICATION = 2;
	private static final int MENU_GROUP_ALARM = 3;
	private static final int MENU_GROUP_SHARE = 4;
	private static final int MENU_GROUP_TRACK_INFO = 6;
	private static final int MENU_GROUP_DOWNLOAD_NOW = 11;
	private static final int MENU_GROUP_DOWNLOAD_WAIT = 12;
	private static final int MENU_GROUP_CANCEL_DOWNLOAD = 13;
	private static final int MENU_GROUP_PLAY = 14;
	private static final int MENU_GROUP_PLAY_CACHED = 15;
	private static final int MENU_GROUP_PAUSE = 16;
	private static final int MENU_GROUP_STOP = 17;
	private static final int MENU_GROUP_RESET_PODCAST = 18;
	private static final int MENU_GROUP_DELETE = 19;

	private static boolean sFirstRunFlag = true;
	
	/**
	 * Shared by every instance; onCreate asks it whether the action bar's home button should act
	 * as up.
	 */
	private static HomeUpHelper sStyleHelper = new HomeUpHelper();
	
	private Audio121176$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Cancelled and cleared in onStop. It is separate from trackInfoLoadTask, which onDestroy
	 * cancels.
	 */
	private CacheSyncTask22 trackInfoTask;

	// For the view showing track info in a dialog.
	private View trackInfoView;

	// Retained across orientation changes.
	int trackInfoScrollY;
	/**
	 * The track info fields are filled by applyTrackInfo, saved to and restored from the instance
	 * Bundle, and shown by onPrepareDialog. A null or empty field hides its whole section in the
	 * dialog.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The item whose info is being fetched. It is saved as a Parcelable so the fetch starts again
	 * after recreation, and it is cleared once loading ends or fails.
	 */
	AudioItem pendingTrackInfoItem;
	
	// Loading track info.
	TrackInfoTask3 trackInfoLoadTask;
	
	/**
	 * Compared with a live stream's URI in isDifferentFromLast; when the two are equal, the stream
	 * query is skipped and empty metadata is shown. Being volatile, a write on any thread is seen
	 * by the next read.
	 */
	volatile String lastErrorHtml;
	
	/**
	 * True when the resource arrays describe a list that needs expanding. It turns on reloading in
	 * onRestart and saving in onStop.
	 */
	private boolean playlistExpandable;

	// If the playlist must be synced with the audio service once shown.
	boolean needsPlaylistSync;

	private boolean retainingConfig;
	private Parcelable listState;
	/**
	 * Stays null until the options menu is built with a refresh item. A progress request made
	 * before then is remembered in progressPending and replayed by onCreateOptionsMenu.
	 */
	private MenuItem refreshMenuItem;
	private boolean progressPending;
	/**
	 * Decides in onCreateOptionsMenu whether the refresh item is kept or removed. It is also saved
	 * across recreation.
	 */
	private boolean needRefreshAction;
	/**
	 * onPrepareDialog fills the info dialog only while this is true. onSaveInstanceState reads the
	 * dialog's scroll offset only while it is true.
	 */
	boolean showingTrackInfo;
	/**
	 * Added to adapter positions to get playlist indexes in list clicks and context menu actions.
	 */
	private int playlistOffset;
	
	// The playlist.
	Playlist playlist;
	
	PlaylistLoader metadataLoader;
	
	// The seekbar/progress indicator
	SeekBar seekBar;
	/**
	 * Found lazily by setTimeCurrent and cached. AudioServiceReceiver makes it visible again
	 * whenever it stops the timer.
	 */
	TextView timeCurrentView;
	private TextView timeTotalView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	
	// UI
	private ImageButton playButton;
	/**
	 * updatePlayPauseButtons keeps exactly one of these two buttons visible.
	 */
	private ImageButton pauseButton;
	
	/**
	 * The last text given to setTrackTitle. It is saved in the Bundle, and it is compared with the
	 * no-track string to decide whether a stopped player blanks the title.
	 */
	String statusText;
	
	/**
	 * Null until a bound AudioService is available, and null again after onDestroy, so callers
	 * test it before use.
	 */
	AudioService audioService;
	private Audio121176$AudioServiceReceiver audioServiceReceiver;
	boolean autoPlayPending;

	/**
	 * When this is null, delete and download actions send startService intents to
	 * AudioCacheService instead of calling it directly.
	 */
	AudioCacheService audioCacheService;

	private Audio121176$SetRingtoneReceiver ringtoneReceiver;

	// Index to use for theme support.
	int sThemeIndex = -1;
	
	// Stream buffering mode.
	private StreamType streamMode = StreamType.STREAM;
	
	// For displaying status updates.
	private Toast statusToast = null;
	
	/**
	 * serviceConnected and serviceBindRequested together keep onStart from binding twice, and tell
	 * onStop whether unbindService is needed.
	 */
	boolean serviceConnected = false;		// for service connected to activity.
	private boolean serviceBindRequested = false; 	// for service connected to activity.
	/**
	 * Each of these flags both adds its context menu entry and lets the matching action run.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	/**
	 * Chooses in onCreateOptionsMenu between wiring the share action provider and removing the
	 * share item.
	 */
	private boolean shareMenuEnabled = true;
	// Share provider of the options menu, kept so its intent can follow track changes
	private ShareActionProvider shareActionProvider;
	boolean blinkVisible = false;

	/**
	 * Created as the activity is constructed, so it posts to the main thread's looper. Track info
	 * results are posted through it.
	 */
	private final Handler uiHandler = new Handler();

	private int screenRotation = -1;

	/**
	 * The same connection object must be passed to both bindService and unbindService.
	 */
	private ServiceConnection audioServiceConnection = new AudioServiceConnection2(this);
	private ServiceConnection audioCacheServiceConnection = new CacheServiceConnection5(this);

	/**
	 * Drives BlinkRunnable2. AudioServiceReceiver starts it on Paused and stops it on Stopped,
	 * Preparing and Playing.
	 */
	ProgressTimer progressHelper = new ProgressTimer(new BlinkRunnable2(this));

	// Regularly updates the seek bar while playing.
	Runnable progressUpdater = new ProgressUpdateRunnable3(this);

	/**
	 * Get the string to use when displaying the currently playing track in the UI.
	 * @param item The audio item that's now playing.
	 * @return A string describing the track.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String text = "";
		
		if(item != null) {
			text = item.getTitle();
			if(text != null && text.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = (artist != null && artist.length() > 0) ? true : false;
				boolean hasAlbum = (album != null && album.length() > 0) ? true : false;
				boolean hasYear = (year != null && year.length() > 0) ? true : false;
				
				// With title T, artist R, no album and year Y, this builds "T (R, Y)". With only a
				// year it builds "T (Y)". With no artist, album or year, no parentheses are added.
				if(hasArtist || hasAlbum || hasYear) {
					text += " (";
					
					if(hasArtist) {
						text += artist;
						if(hasAlbum) {
							text += ", " + album;
						}
						if(hasYear) {
							text += ", " + year;
						}
					}
					else if(hasAlbum) {
						text += album;
						if(hasYear) {
							text += ", " + year;
						}
					}
					else if(hasYear) {
						text += year;
					}
					
					text += ")";
				}
				
				// Items that show their URI get it appended after a space, for example "T (R, Y)
				// uri".
				if(item.showsUri()) {
					if(text.length() > 0) {
						text += " ";
					}
					text += item.getUri();
				}
			}
			else {
				// With no title, the URI is used alone, or an empty string if the URI is empty
				// too.
				String uri = item.getUri();
				if(uri != null && uri.length() > 0) {
					text = item.getUri();
				}
				else {
					text = "";
				}
			}
		}
		
		// A non-empty text is formatted through R.string.listening_to; an empty one gives "".
		return (text.length() > 0) ? getString(R.string.listening_to, text) : "";
	}

	/**
	 * Starts SetRingtoneService for the item at position, or shows a toast with the reason it
	 * cannot: no mounted external storage, no playlist, no item at that index, a live stream, or a
	 * ringtone request when isNotGsmPhone is false. Notification and alarm requests skip the
	 * telephony check. getRingtoneTypeName throws for any type other than ringtone, notification
	 * or alarm, even on the error paths.
	 */
	private void setRingtone(int position, int ringtoneType) {
		boolean okToContinue = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		AudioItem item = null;
		
		if(okToContinue) {
			if(playlist != null) {
				if(playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				
				if(item != null) {
					// Live streams have no file to copy, so they are refused with a message that
					// names the requested sound type.
					if(item.getStreamType().isLive()) {
						Toast.makeText(this, 
								getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), 
								Toast.LENGTH_LONG).show();
					}
					else {
						// Ringtones can't be set on devices without telephony.
						if(isNotGsmPhone() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(intent);
						}
						else {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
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
			Toast.makeText(this, 
					getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks Audio121176_PlaylistManager to read the saved JSON list along with a maximum age. The
	 * answer comes back later as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED in
	 * PlaylistManagerReceiver. Callers pass 0 while track info is pending, or 24 hours otherwise.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		// Load asynchronously, not doing anything else.
		Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121176.PlaylistManager.action.LOAD", null, this, Audio121176_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", "Audio121176_playlist.json");
		intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Points the adapter at the current playlist, creating it the first time, and scrolls to the
	 * row and offset saved by saveListState. If a sync was requested, it then restarts playback at
	 * track 0 when the service holds a different list that has a track or is paused. With a null
	 * listView it does nothing, so the playlist is not shown.
	 */
	void restoreListState(ListView listView) {		
		if(listView != null) {
			if(getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio121176);
				setListAdapter(adapter);
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
				if(adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			
			// Restore the saved scroll position.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if(prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				// The saved values come from saveListState. With nothing saved, the defaults of 0
				// and 0 scroll to the top.
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			
			if(needsPlaylistSync && playlist != null && audioService != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				boolean matchesService = playlist.isSamePlaylist(servicePlaylist);
				
				// An active or paused service holding a different playlist is restarted on this
				// list at index 0.
				if (!matchesService && (audioService.hasTrack() || audioService.isPaused())) {
					playTrack(0);
				}
				
				// Cleared so that one sync request causes at most one restart.
				needsPlaylistSync = false;
			}
		}
	}

	/**
	 * Fill the track info fields from an item and its stream metadata.
	 */
	void applyTrackInfo(AudioItem item, StreamMetadata metadata) {
		if(metadata != null && metadata != StreamMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if(metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			}
			else {
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
					.toString();
		}
		else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}
	
	/**
	 * SEQUENTIAL and any unknown order both show the off icon. Nothing happens if the layout has
	 * no indicator view.
	 */
	void updateShuffleIndicator(PlayOrder playOrder) {
		ImageView imageView = (ImageView)findViewById(R.id.indicator_shuffle);
		if(imageView != null) {
			switch(playOrder) {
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
	 * Applies the order to the local list and to the service's list, updates the icon, and stores
	 * the order under PLAYLIST_MODE_NAME so that getPlaylistMode returns it. It then shows
	 * statusText as a toast if the text is non-empty. Menu callers pass null to skip the toast.
	 */
	private void setShuffleMode(PlayOrder playOrder, String statusText) {
		// Set order locally.
		if(playlist != null) {
			playlist.setPlayOrder(playOrder);
			if(playOrder == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}

		// Set order in audio service, too.
		Playlist serviceList = null;
		if(audioService != null) {
			serviceList = audioService.getPlaylist();
		}
		if(serviceList != null) {
			serviceList.setPlayOrder(playOrder);
			if(playOrder == PlayOrder.SHUFFLE) {
				// The service's list is reshuffled only when its order differs from the local
				// list's, or when there is no local list.
				boolean mustReshuffle = false;
				if(playlist != null) {
					// If the local shuffle already left both lists in the same order, the service
					// list is kept as it is rather than shuffled again.
					if(serviceList.hasSameOrder(playlist) == false) {
						mustReshuffle = true;
					}
				}
				else {
					mustReshuffle = true;
				}
				
				if(mustReshuffle) {
					serviceList.shuffle();
				}
			}
		}
		
		updateShuffleIndicator(playOrder);
		
		// Preserve new order in preferences.
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				editor.putString(PLAYLIST_MODE_NAME, playOrder.name());
				// commit writes before returning, so a getPlaylistMode call right after sees the
				// new order.
				editor.commit();
			}
		}
		
		if(statusText != null && statusText.length() > 0) {
			showToast(statusText);
		}
	}
	
	void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView imageView = (ImageView)findViewById(R.id.indicator_repeat);
		if(imageView != null) {
			switch(repeatMode) {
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
	 * Same steps as setShuffleMode for repeat: service, local list, icon, preferences under
	 * REPEAT_MODE_NAME, then an optional toast.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String statusText) {
		// Change the repeat mode in the audio service, if available.
		if(audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if(playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		
		updateRepeatIndicator(repeatMode);
		
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				editor.putString(REPEAT_MODE_NAME, repeatMode.name());
				editor.commit();
			}
		}
		
		if(statusText != null && statusText.length() > 0) {
			showToast(statusText);
		}
	}

	void updatePlayPauseButtons(boolean showPause) {
		// Pause is shown only when it is asked for and the service holds this playlist. For
		// example, passing true while the service plays another list still shows play.
		showPause = (showPause && isPlayingPlaylist()) ? true : false;
		
		if(playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if(playButton != null) {
			if(showPause) {
				playButton.setVisibility(View.GONE);
			}
			else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		
		if(pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if(pauseButton != null) {
			if(showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Check if a cached copy of the given item exists.
	 */
	boolean isCached(String uri) {
		// True only with a bound cache service, a non-empty URI, and an existing file at the path
		// the service gives for that URI.
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Returns false for null and for a string equal to lastErrorHtml. onPrepareDialog takes false
	 * as the signal to skip querying a live stream.
	 */
	boolean isDifferentFromLast(String externalForm) {
		if(externalForm != null && externalForm.equals(lastErrorHtml) == false) {
			return true;
		}
		else {
			return false;
		}
	}

	// Play a specific track in the list, from the beginning, if the list
	// is available. Start the service if necessary.
	void playTrack(int position) {
		// The current index is set before the list is handed to the service. The item is read from
		// the adapter, so nothing starts when the adapter has no item at that position or the
		// service is not bound.
		if(playlist != null) {
			playlist.setCurrentIndex(position);
		}
		AudioItem item = (AudioItem)getListAdapter().getItem(position);
		if(item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);
			
			// Start service immediately.
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			// The service is told the index explicitly, along with the play action.
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", position);
			startService(intent);

			// Clearing the cached title view makes the next updateSeekBar refresh the title from
			// the service.
			trackTitleView = null;

			// Bind service immediately.
			if(serviceConnected == false) {
				serviceBindRequested = true;
				bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
			}
			else {
				updateSeekBar();
			}
		}
	}

	/**
	 * Bring the service's playlist in line with a newly loaded playlist.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		// When the service holds a different list object for the same playlist, the new list's
		// current index is moved to the service's current item. The service list's own index is
		// tried first if it still points at that item, then a lookup by item, then a lookup by
		// URI. If the service holds a different playlist, nothing changes. Otherwise the new list
		// takes the service's player state and replaces the service's list.
		if(audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if(servicePlaylist != null) {
				
				// Callers set the playlist field to newPlaylist before calling, so this compares
				// the service list with the new list itself.
				if(servicePlaylist.equals(playlist) == false) {
					if(servicePlaylist.isSamePlaylist(newPlaylist) == false) {
						return;
					}
					
					// Try to select the track that the service is currently on.
					int bestIndex = servicePlaylist.getCurrentIndex();
					// For example, service index 3 whose item is not the current item falls back
					// to indexOf, then to indexOfUri. If both give -1, the new list keeps its own
					// index.
					if(bestIndex == -1 || AudioItem.isSameItem(servicePlaylist.getItem(bestIndex), audioService.getCurrentItem()) == false) {
						AudioItem item = audioService.getCurrentItem();
						if(item != null) {
							bestIndex = newPlaylist.indexOf(item);
							if(bestIndex == -1) {
								bestIndex = newPlaylist.indexOfUri(item.getUri());
							}
						}
						else {
							bestIndex = -1;
						}
					}
					
					if(newPlaylist.isValidIndex(bestIndex)) {
						newPlaylist.setCurrentIndex(bestIndex);
					}
				}
				
				newPlaylist.setPlayerState(audioService.getState());
			}
			
			// A service with no list gets the new list directly, without any index or state
			// copying.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Reuses one Toast, so quick successive messages replace each other instead of queueing.
	 */
	private void showToast(String text) {
		if(text != null && text.length() > 0) {
			if(statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if(statusToast != null) {
				statusToast.setText(text);
				statusToast.show();
			}
		}
	}
	
	/**
	 * Throws IllegalArgumentException for any type other than the three RingtoneManager sound
	 * types.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String typeName = null;
		
		switch(ringtoneType) {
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
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		
		return typeName;
	}

	/**
	 * Like setTimeCurrent, this finds the view lazily and ignores layouts that lack it.
	 */
	private void setTimeTotal(String totalString) {
		if(timeTotalView == null) {
			timeTotalView = (TextView)findViewById(R.id.time_total);
		}
		if(timeTotalView != null) {
			timeTotalView.setText(totalString);
		}
	}

	final void setTimeCurrent(String currentString) {
		if(timeCurrentView == null) {
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if(timeCurrentView != null) {
			timeCurrentView.setText(currentString);
		}
	}
	
	/**
	 * Builds a list with the stored modes, without reading the resource arrays, and places it in
	 * Audio121176_PlaylistManager's static slot. It then asks the manager to expand it from the
	 * four resource arrays and save it to the JSON file, and shows refresh progress.
	 * PLAYLIST_EXPANDED, or an ERROR status of ERROR_EXPANDING, hides the progress again.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121176.PlaylistManager.action.EXPAND", null, 
				getApplicationContext(), Audio121176_PlaylistManager.class);
		
		PlaylistExpander builder = new PlaylistExpander(this);
		Playlist temp = builder.setId("Audio121176/playlist_578173_608504_121176")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlayOrder(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName()).build();
		
		// If the builder gives null, a toast is shown and the current list is redrawn; no request
		// is sent.
		if(temp != null) {
			Audio121176_PlaylistManager.setPlaylist(temp);
			
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID", R.array.Audio121176_track_files);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio121176_track_titles);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio121176_track_descriptions);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio121176_track_types);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", "Audio121176_playlist.json");
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			
			startService(intent);
			
			showRefreshProgress();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

			// Put back the old UI.
			restoreListState(getListView());
		}  
	}
	
	// Set the track title TextView contents.
	final void setTrackTitle(String trackTitle) {
		// statusText is kept even when no title view exists. The share provider's intent is
		// rebuilt so that sharing follows the new title.
		this.statusText = trackTitle;
		if(trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}
		if(trackTitleView != null) {
			trackTitleView.setText(trackTitle);
		}
		if(shareActionProvider != null) {
			shareActionProvider.setShareIntent(buildShareIntent());
		}
	}

	/**
	 * Reads the stored mode, or OFF when none is stored. A stored name that is not a RepeatMode
	 * makes valueOf throw. valueOf never returns null, so the fallbacks below run only when
	 * getSharedPreferences gives null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if(prefs != null) {
			String modeName = prefs.getString(REPEAT_MODE_NAME, RepeatMode.OFF.name());
			mode = RepeatMode.valueOf(modeName);
		}
		
		if(mode == null) {
			if(playlist != null) {
				mode = playlist.getRepeatMode();
			}
			else if(audioService != null) {
				mode = audioService.getRepeatMode();
			}
			else {
				// Default is OFF.
				mode = RepeatMode.OFF;
			}
		}

		return mode;
	}

	/**
	 * Same lookup as getRepeatMode for the play order, with SEQUENTIAL as the stored default.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder playOrder = null;
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if(prefs != null) {
			String modeName = prefs.getString(PLAYLIST_MODE_NAME, PlayOrder.SEQUENTIAL.name());
			playOrder = PlayOrder.valueOf(modeName);
		}
		
		if(playOrder == null) {
			if(playlist != null) {
				playOrder = playlist.getPlayOrder();
			}
			else if(audioService != null) {
				playOrder = audioService.getPlayOrder();
			}
			else {
				// Default is SEQUENTIAL.
				playOrder = PlayOrder.SEQUENTIAL;
			}
		}
		
		return playOrder;
	}

	private void saveListState() {
		// Track the current list position so that we can restore it
		// the next time the activity is displayed.
		ListView listView = getListView();
		// Stores the first visible row and its pixel top so that restoreListState can call
		// setSelectionFromTop. For example, row 5 scrolled 40 px above the top is saved as 5 and
		// -40.
		int listIndex = listView.getFirstVisiblePosition();
		int top = 0;
		View view = listView.getChildAt(0);
		if(view != null) {
			// An empty list has no child, so the top stays 0.
			top = view.getTop();
		}
		
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", top);

				// Store the current state, too, in case of a restore.
				if(playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

				editor.commit();
			}
		}
	}

	/**
	 * Compares playlists only, not playback state. A stopped service that holds this list still
	 * gives true, while a null service or playlist gives false.
	 */
	final boolean isPlayingPlaylist() {
		boolean bPlaying = false;
		
		if(audioService != null && playlist != null) {
			Playlist serviceList = audioService.getPlaylist();
			if(playlist.isSamePlaylist(serviceList)) {
				bPlaying = true;
			}
		}
		return bPlaying;
	}

	/**
	 * Returns true when the device reports any phone type other than NONE, or when no
	 * TelephonyManager is available.
	 */
	private boolean isNotGsmPhone() {
		boolean isNotGsmPhone = false;
		
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		if(telephonyManager != null) {
			if(telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
				isNotGsmPhone = true;
			}
		}
		else {
			isNotGsmPhone = true;
		}
		
		return isNotGsmPhone;
	}

	/**
	 * Picks the share text in order of preference. First comes the service's now-playing text, if
	 * it is not the no-track string, plus the URI for items that show it. Next comes the local
	 * list's current item, and last the app name. For example, with no service track and no
	 * current index, the text is listening_to with the app name.
	 */
	private Intent buildShareIntent() {
		String nowPlaying = "";
		
		if(audioService != null && audioService.hasTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if(trackTitle != null && trackTitle.length() > 0) {
				if(!trackTitle.equals(getString(R.string.no_track))) {
					nowPlaying = getString(R.string.listening_to, trackTitle);
				}
			}
			
			AudioItem item = audioService.getCurrentItem();
			if(item != null) {
				if(item.showsUri()) {
					if(nowPlaying.length() > 0) {
						nowPlaying += " ";
					}
					nowPlaying += item.getUri();
				}
			}
		}
		else if(playlist != null && playlist.getCurrentIndex() != -1) {
			nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
		}
		
		if(nowPlaying.length() == 0) {
			nowPlaying = getString(R.string.listening_to, ActionBarHelper.getAppName(this, sThemeIndex));
		}

		// Plain-text share intent.
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
		
		return intent;
	}

    /**
     * Show an indeterminate progress indicator for manual refresh.
     */
	private void showRefreshProgress() {
		// If the menu is not built yet, the request is remembered and replayed by
		// onCreateOptionsMenu.
		if(refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else {
			progressPending = true;
		}
	}

	final void hideRefreshProgress() {
		if(refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

	final void updateSeekBar() {
		// Looked up on every call, because onStop clears the cached reference.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		
		if(seekBar != null) {
			// The bar is enabled only while the service holds this playlist. Otherwise it is
			// disabled, and the labels and buttons are left as they are.
			if(audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				
				if(audioService.hasTrack()) {
					// Set the maximum value to the duration of the current track.
					seekBar.setMax(audioService.getDuration());
					
					// A null title view means it was cleared by playTrack or onStop, so the title
					// is refreshed from the service.
					if(trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					
					// -1 from the service means the position is unknown and shows as 0:00. The
					// duration uses the same rule.
					int position = audioService.getPosition();
					if(position != -1) {
						seekBar.setProgress(position);
						setTimeCurrent(TimeFormatter.format(position));
					}
					else {
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}
					
					int duration = audioService.getDuration();
					if(duration != -1) {
						setTimeTotal(TimeFormatter.format(duration));
					}
					else {
						setTimeTotal("0:00");
					}
					
					// Posted on the seek bar, so the update runs on the UI thread one second
					// (UPDATE_FREQUENCY_MILLISECS) later, and only while playing.
					if(audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, UPDATE_FREQUENCY_MILLISECS);
					}
				}
				else {
					seekBar.setProgress(0);
				}
			
				// A new listener is attached on each call, replacing the previous one.
				seekBar.setOnSeekBarChangeListener(new SeekBarListener2(this));
				
				// Toggle the play and pause buttons.
				updatePlayPauseButtons(audioService.isPlaying());
			}
			else {
				seekBar.setEnabled(false);
			}
		}
	}
			
	final void savePlaylist() {
		// Save asynchronously, not doing anything else.
		Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121176.PlaylistManager.action.SAVE", null, this, Audio121176_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", "Audio121176_playlist.json");
		// The list travels through the manager's static slot, which is set before the SAVE request
		// is sent.
		Audio121176_PlaylistManager.setPlaylist(this.playlist);
		startService(intent);
	}

	void onTrackInfoLoaded(AudioItem item, StreamMetadata metadata) {
		// Pending fields are cleared first, so a recreation after this point does not start the
		// fetch again. The display itself is posted through uiHandler.
		trackInfoLoadTask = null;
		pendingTrackInfoItem = null;
		
		if(uiHandler != null) {
			uiHandler.post(new ShowLoadedTrackRunnable(this, item, metadata));
		}
	}

	//////
	// UI ACTIVITY CALLBACK METHODS...
	//////
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		InterstitialAdManager.onActivityBackPressed(this);

		// Allow normal processing to occur, too.
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View view) {
		if(view != null) {
			switch(view.getId()) {
			case R.id.play:
				// The current list is handed to the service before each play, so play always
				// targets what this screen shows.
				if(audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// With no playlist the service is asked for track 0.
					int trackIndex = (playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
				break;
			case R.id.pause:
				if(audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;
			case R.id.stop:
				if(audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;
			case R.id.prev:
				// Prev and next go to the service only when it holds this playlist. Otherwise they
				// only move the local current index and redraw the list.
				if(isPlayingPlaylist()) {
					startService(new Intent(audioService.getPrevAction(), null, this, audioService.getClass()));
				}
				else if(playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if(adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.next:
				if(isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				}
				else if(playlist != null) {
					playlist.advance(AdvanceReason.MANUAL);

					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if(adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
				break;
			case R.id.indicator_shuffle_box:
				// Shuffle toggles between the two orders, reading the stored mode rather than the
				// list's own.
				PlayOrder playOrder = getPlaylistMode();
				if(playOrder == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
				break;
			case R.id.indicator_repeat_box:
				// Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast
				// at each step.
				RepeatMode repeatMode = getRepeatMode();
				switch(repeatMode) {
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
				break;
			}
		}
	}

	/**
	 * The item id carries the adapter position set in onCreateContextMenu, shifted here by
	 * playlistOffset, and the group id picks the action. An id of -1, or an unknown group, goes to
	 * the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;

		// Extract info about which item is selected.
		int position = item.getItemId();
		
		if(position != -1) {
			handled = true;
		
			// Handle the menu item now.
			position += playlistOffset;
			switch (item.getGroupId()) {

			// Set playlist item as ringtone.
			case MENU_GROUP_RINGTONE:
				if(ringtoneEnabled) {
					setRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			// Set playlist item as default notification sound.
			case MENU_GROUP_NOTIFICATION:
				if(notificationEnabled) {
					setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			// Set playlist item as default alarm sound.
			case MENU_GROUP_ALARM:
				if(alarmEnabled) {
					setRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				break;

			// Share now playing text.
			case MENU_GROUP_SHARE:
				if(shareEnabled) {
					String sharedText = null;
					Intent intent = null;
					
					if(playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if(audioItem != null) {
							sharedText = buildNowPlayingText(audioItem);
							if(sharedText.length() == 0) {
								sharedText = getString(R.string.listening_to, ActionBarHelper.getAppName(this, sThemeIndex));
							}

							intent = new Intent(android.content.Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, sharedText);
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					
					if(intent != null) {
						startActivity(intent);
					}
				}
				break;

			// Remove the cached copy of the item.
			case MENU_GROUP_DELETE:
				if(playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if(audioItem != null) {
						// With a bound cache service the delete is a direct call; otherwise a
						// DELETE intent carries the URI.
						if(audioCacheService != null) {
							audioCacheService.deleteItem(audioItem.getUri());
						}
						else {
							Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;

			// SHOW TRACK INFO.
			case MENU_GROUP_TRACK_INFO:
				if(playlist != null) {			
					AudioItem audioItem = playlist.getItem(position);
					if(audioItem != null) {
						audioItem.getStreamType().isLive();
						
						// Kept in a field to support restore after orientation change.
						pendingTrackInfoItem = audioItem;
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;

			// DOWNLOAD NOW.
			case MENU_GROUP_DOWNLOAD_NOW:
				if(playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if(audioItem != null) {
						if(audioItem.isCacheable()) {
							StreamType streamType = audioItem.getStreamType();
							if(!streamType.isLive()) {
								// Live or non-cacheable items are silently skipped. The intent
								// path sets AUTOPLAY true here, where the direct call passes true
								// last.
								if(audioCacheService != null) {
									audioCacheService.startDownload(audioItem.getUri(), false, true);
								}
								else {
									Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", audioItem.getUri());
									intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", true);
									startService(intent);
								}
							}
						}
					}
				}
				break;

			// DOWNLOAD BUT DON'T PLAY WHEN READY.
			case MENU_GROUP_DOWNLOAD_WAIT:
				if(playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if(audioItem != null) {
						if(audioItem.isCacheable()) {
							StreamType streamType = audioItem.getStreamType();
							if(!streamType.isLive()) {
								// DOWNLOAD_WAIT passes false in both the direct call and the
								// AUTOPLAY extra.
								if(audioCacheService != null) {
									audioCacheService.startDownload(audioItem.getUri(), false, false);
								}
								else {
									Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", audioItem.getUri());
									intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", false);
									startService(intent);
								}
							}
						}
					}
				}
				break;

			// CANCEL DOWNLOAD.
			case MENU_GROUP_CANCEL_DOWNLOAD:
				// Cancelling needs a bound cache service; there is no intent fallback.
				if(playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(position);
					if(audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;

			// PLAY.
			case MENU_GROUP_PLAY:
				playTrack(position);						
				break;

			// PLAY FROM CACHE.
			case MENU_GROUP_PLAY_CACHED:
				playTrack(position);
				break;
				
			// ONLY AVAILABLE WHEN ACTIVE.
			case MENU_GROUP_PAUSE:
				// Pause, stop and reset act on the player only when the service holds this
				// playlist and position is its current track.
				if(audioService != null && playlist != null) {
					Playlist serviceList = audioService.getPlaylist();
					if(playlist.isSamePlaylist(serviceList) && playlist.isCurrentIndex(position)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
				}
				break;

			case MENU_GROUP_STOP:
				if(audioService != null && playlist != null) {
					Playlist serviceList = audioService.getPlaylist();
					if(playlist.isSamePlaylist(serviceList) && playlist.isCurrentIndex(position)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
				}
				break;

			// SKIP TO START.
			case MENU_GROUP_RESET_PODCAST:
				// Reset seeks the playing track to 0 and zeroes its cached length. A track that is
				// not current only has its cached length zeroed, and only when the cache service
				// is bound. The list is redrawn when either happens.
				if(audioService != null && playlist != null) {
					boolean updated = false;

					Playlist serviceList = audioService.getPlaylist();
					if(playlist.isSamePlaylist(serviceList) && playlist.isCurrentIndex(position)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);

						if(audioCacheService != null) {
							audioCacheService.setLength(playlist.getItemUri(position), 0);
						}

						updated = true;
					}
					else if(audioCacheService != null) {
						audioCacheService.setLength(playlist.getItemUri(position), 0);
						updated = true;
					}

					if(updated) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if(adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;

			default:
				return super.onContextItemSelected(item);
			}
		}
		
		// handled is true whenever the id was not -1, because unknown groups already returned
		// above.
		return handled ? handled : super.onContextItemSelected(item);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// The controls layout is inflated into the stub; if inflation gives no view, the stub is
		// hidden.
		ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
		if(stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);
			View stubView = stub.inflate();
			if(stubView == null) {
				stub.setVisibility(View.GONE);
			}
			else {
				TextView titleView = (TextView)stubView.findViewById(R.id.track_title);
				if(titleView != null) {
					try {
						titleView.setTextColor(Color.parseColor("#bebebe"));
					}
					catch(IllegalArgumentException ex) {
						// Don't set color.
					}
				}
			}
		}

		// Handle events on control buttons.
		if(playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if(playButton != null) {
			playButton.setOnClickListener(this);
		}

		if(pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if(pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		
		// Also, handle clicks for previous/next track.
		ImageButton button = (ImageButton)findViewById(R.id.prev);
		if(button != null) {
			button.setOnClickListener(this);
		}
		button = (ImageButton)findViewById(R.id.next);
		if(button != null) {
			button.setOnClickListener(this);
		}
		
		// Also, handle clicks for shuffle/repeat status indicators.
		View box = findViewById(R.id.indicator_shuffle_box);
		if(box != null) {
			box.setOnClickListener(this);
		}
		box = findViewById(R.id.indicator_repeat_box);
		if(box != null) {
			box.setOnClickListener(this);
		}
		
		// The theme is read once per instance, and -1 means it has not been read yet.
		if(sThemeIndex == -1) {
			sThemeIndex = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, sStyleHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, sThemeIndex);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		// Set the background image.
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if(backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), R.drawable.audio121176_background_image);
		}
		
		// Frosted glass effect.
		View view = findViewById(R.id.background_frosting);
		if(view != null) {
			view.setBackgroundColor(0x7f333333);
		}

		boolean hasPendingTrackInfoItem = false;
		// Restores what onSaveInstanceState stored under the same keys.
		if(savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

			lastErrorHtml = savedInstanceState.getString("LastBad7Html");

			pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// Info counts as pending when an item was mid-fetch or the dialog was open. Either
			// case makes the list load ignore the age limit.
			hasPendingTrackInfoItem = pendingTrackInfoItem != null ? true : showingTrackInfo;

			// Retained across orientation changes.
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");						
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			// Get the label that was last in place.
			statusText = savedInstanceState.getString("StatusText");
			// Restoring the title also rebuilds the share intent if the provider already exists.
			if(statusText != null) {
				setTrackTitle(statusText);
			}

			// Restore request for Refresh progress.
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");

			// Restore expandable playlist info, if necessary.
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		// Used to trigger UI sync'ing with audio state.
		needsPlaylistSync = false;

		boolean loadPlaylist = true;

		// Check if we have a loading task running.
		if(Audio121176_PlaylistManager.isLoadingOrExpanding(this)) {
			// When the manager is already loading or expanding, no new request is sent. Only the
			// expanding case puts the progress indicator up again.
			loadPlaylist = false;
			
			// Only a fresh start works out the expandable flags here; after recreation they come
			// from the Bundle.
			if(savedInstanceState == null) {		
				needRefreshAction = playlistExpandable = Playlist.isExpandable(
						this, R.array.Audio121176_track_types, R.array.Audio121176_track_files);
			}

			// Put up the progress indicator again if necessary.
			if(Audio121176_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		
		if(loadPlaylist) {
			boolean optional = Playlist.isExpandable(
					this, R.array.Audio121176_track_types, R.array.Audio121176_track_files);
			playlistExpandable = optional;
			
			// The maximum age is 1000*60*60*24 = 86,400,000 ms, which is 24 hours, or 0 while
			// track info is pending.
			if(optional) {
				needRefreshAction = true;
				
				// Ignore the age limit when track info is being shown or loaded.
				loadPlaylist((hasPendingTrackInfoItem ? 0 : (1000 * 60 * 60 * 24)));
			}
			else {
				// Lists that do not expand are built at once from the four resource arrays and
				// shown, with no trip through the manager.
				playlist = new PlaylistExpander(this).setId("Audio121176/playlist_578173_608504_121176")
						.fromResources(this, R.array.Audio121176_track_files, 
								R.array.Audio121176_track_titles, 
								R.array.Audio121176_track_descriptions,
								R.array.Audio121176_track_types)
								.setSource(PlaylistSource.AUTOMATIC)
								.setPlayOrder(getPlaylistMode())
								.setRepeatMode(getRepeatMode())
								.setOwner(getClass().getName()).build();

				restoreListState(listView);
			}
		}
		
		// The hardware volume keys then adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		InterstitialAdManager.showBanner(this, (LinearLayout)findViewById(R.id.contentLayout));

		ScreenHelper.apply(this);
		
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if(display != null) {
			screenRotation = display.getRotation();
		}
	}

	/**
	 * Menu items get the raw adapter position as their id, and onContextItemSelected adds
	 * playlistOffset again. The ringtone entry also needs isNotGsmPhone to be true, and the track
	 * info entry appears only when the item exists.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// The cast holds for the ListView registered in onCreate, which supplies
		// AdapterContextMenuInfo.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int position = info.position;
		position += playlistOffset;
		if(playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if(item != null) {
				menu.setHeaderTitle(item.getTitle());
				
				// A detail dialog shows longer track descriptions and metadata.
				menu.add(MENU_GROUP_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if(ringtoneEnabled && isNotGsmPhone()) {
				// Show the Make Ringtone option.
				menu.add(MENU_GROUP_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			
			// Show the Set As Notification Sound option.
			if(notificationEnabled) {
				menu.add(MENU_GROUP_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			
			// Show the Set As Alarm option.
			if(alarmEnabled) {
				menu.add(MENU_GROUP_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			
			// Show the Share option.
			if(shareEnabled) {
				menu.add(MENU_GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Id 0 gives the about dialog. The track info view is kept in trackInfoView so that
	 * onPrepareDialog and onSaveInstanceState can reach its widgets.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {	    
	    switch(id) {
	    case 0:
	    	return DialogFactory.createAboutDialog(this);
	    case DIALOG_TRACK_INFO:
			LayoutInflater factory = LayoutInflater.from(this);
			this.trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			return new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(this.trackInfoView)
				.setPositiveButton(android.R.string.ok, 
						new DismissClickListener2(this))
				.setOnCancelListener(new DismissCancelListener2(this)).create();
		case DIALOG_GETTING_TRACK_INFO:
		{
			// An indeterminate progress dialog, whose cancel listener is CancelTaskListener22.
			ProgressDialog dlg = new ProgressDialog(this);
			dlg.setMessage(getString(R.string.getting_track_info));
			dlg.setIndeterminate(true);
			dlg.setOnCancelListener(new CancelTaskListener22(this));
			return dlg;
		}
	    }
	    return super.onCreateDialog(id);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = this.getSupportMenuInflater();
	    
	    // Create the menu from the xml resource.
	    inflater.inflate(R.menu.audio_list_options_menu, menu);

	    // Lookup the share action provider.
	    if (shareMenuEnabled) {
		    // The provider is kept so that setTrackTitle can update its intent later.
		    MenuItem shareItem = menu.findItem(R.id.share);
		    if (shareItem != null) {
			    ShareActionProvider actionProvider = (ShareActionProvider)shareItem.getActionProvider();
			    shareActionProvider = actionProvider;
			    if(actionProvider != null) {
			    	actionProvider.setShareHistoryFileName("share_history.xml");

			    	// Connect the share action provider with a specific intent for sharing.
			    	actionProvider.setShareIntent(buildShareIntent());
			    }
		    }
	    }
	    else {
	        menu.removeItem(R.id.share);
	    }

	    // Create the menu from the xml resource.
	    inflater.inflate(R.menu.default_options_menu, menu);
	    
	    // The refresh item is kept only when needRefreshAction is set, and a progress request made
	    // before the menu existed is replayed here.
	    if(needRefreshAction) {
		    refreshMenuItem = menu.findItem(R.id.refresh);
		    if(progressPending) {
		    	showRefreshProgress();
		    }
	    }
	    else {
	    	refreshMenuItem = null;
	    	
	        menu.removeItem(R.id.refresh);
	    }
		
	    return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Cancels the info fetch, drops the service reference, and releases the background image's
	 * drawables.
	 */
	@Override
	protected void onDestroy() {
		InterstitialAdManager.onActivityDestroyed(this);
		super.onDestroy();

		AudioService cachedService = audioService;

		// Stop any asynchronous loading of track info.
		if(trackInfoLoadTask != null) {
			trackInfoLoadTask.cancel(true);
			trackInfoLoadTask = null;
		}
		pendingTrackInfoItem = null;
		
		audioService = null;
		
		if(backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	@Override
	protected void onListItemClick(ListView listView, View v, int position, long id) {
		// Negative playlist positions are ignored, but the superclass still gets the click.
		int playlistPosition = position + playlistOffset;
		if(playlistPosition >= 0) {
			playTrack(playlistPosition);
		}
		
		super.onListItemClick(listView, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection.
	    boolean handled = false;
	    
	    switch(item.getItemId()) {
	    case R.id.stop:
	    	if(audioService != null) {
				startService(new Intent(audioService.getStopAction(), null,
						this, audioService.getClass()));
	        }
	        handled = true;
	        break;
	    // The scroll position is saved before expansion redraws the list.
	    case R.id.refresh:
	        saveListState();
	        expandPlaylist();
	        handled = true;
	        break;
	    case R.id.share:
			startActivity(buildShareIntent());
			handled = true;
	        break;
	    // The shuffle items leave handled false, so they also pass through
	    // ActionBarHelper.handleMenuItem and possibly the superclass. The repeat items do this
	    // only when there is no playlist.
	    case R.id.shuffle_mode_on:
	    	setShuffleMode(PlayOrder.SHUFFLE, null);
	    	break;
	    case R.id.shuffle_mode_off:
	    	setShuffleMode(PlayOrder.SEQUENTIAL, null);
	    	break;
	    case R.id.repeat_mode_off:
	    	if(playlist != null) {
		    	setRepeatMode(RepeatMode.OFF, null);
		    	handled = true;
	    	}
	    	break;
	    case R.id.repeat_mode_single:
	    	if(playlist != null) {
		    	setRepeatMode(RepeatMode.ONE_TRACK, null);
		    	handled = true;
	    	}
	    	break;
	    case R.id.repeat_mode_all:
	    	if(playlist != null) {
		    	setRepeatMode(RepeatMode.ALL_TRACKS, null);
		    	handled = true;
	    	}
	    	break;
	    case R.id.goto_current_track:
    		Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
	    	handled = true;
	    	break;
	    }

	    if(handled) {
	    	// Processed above.
	    }
	    else if(ActionBarHelper.handleMenuItem(this, item) == false) {
	        // Don't forget to call through when the menu is not handled here.
	        handled = super.onOptionsItemSelected(item);
	    }
	    else {
	    	handled = true;
	    }
	    
	    return handled;
	}

	/**
	 * The scroll position is saved on every pause, so restoreListState can bring it back.
	 */
	@Override
	protected void onPause() {
		InterstitialAdManager.onActivityPaused(this);
		super.onPause();
		
		// No longer actively showing, best to save the list.
		saveListState();
		
		retainingConfig = false;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		// For the info dialog, each section is a heading, a line and a text, and it is shown only
		// when its field is non-empty.
		if(id == DIALOG_TRACK_INFO) {
			if(showingTrackInfo) {
				if(trackInfoView != null) {
					TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
					if(textView != null) {
						if(trackInfoTitle != null && trackInfoTitle.length() > 0) {
							textView.setText(trackInfoTitle);
						}
						else {
							textView.setText(getString(R.string.track_has_no_title));
						}
					}

					int hide = View.GONE;
					int show = View.VISIBLE;

					View section = trackInfoView.findViewById(R.id.artist_heading);
					View line = trackInfoView.findViewById(R.id.artist_line);
					textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
					if(trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if(section != null) {
							section.setVisibility(show);
						}
						if(line != null) {
							line.setVisibility(show);
						}
						if(textView != null) {
							textView.setText(trackInfoArtist);
							textView.setVisibility(show);
						}
					}
					else {
						if(section != null) {
							section.setVisibility(hide);
						}
						if(line != null) {
							line.setVisibility(hide);
						}
						if(textView != null) {
							textView.setVisibility(hide);
						}
					}

					section = trackInfoView.findViewById(R.id.album_heading);
					line = trackInfoView.findViewById(R.id.album_line);
					textView = (TextView)trackInfoView.findViewById(R.id.album_text);
					if(trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if(section != null) {
							section.setVisibility(show);
						}
						if(line != null) {
							line.setVisibility(show);
						}
						if(textView != null) {
							textView.setText(trackInfoAlbum);
							textView.setVisibility(show);
						}
					}
					else {
						if(section != null) {
							section.setVisibility(hide);
						}
						if(line != null) {
							line.setVisibility(hide);
						}
						if(textView != null) {
							textView.setVisibility(hide);
						}
					}

					section = trackInfoView.findViewById(R.id.year_heading);
					line = trackInfoView.findViewById(R.id.year_line);
					textView = (TextView)trackInfoView.findViewById(R.id.year_text);
					if(trackInfoYear != null && trackInfoYear.length() > 0) {
						if(section != null) {
							section.setVisibility(show);
						}
						if(line != null) {
							line.setVisibility(show);
						}
						if(textView != null) {
							textView.setText(trackInfoYear);
							textView.setVisibility(show);
						}
					}
					else {
						if(section != null) {
							section.setVisibility(hide);
						}
						if(line != null) {
							line.setVisibility(hide);
						}
						if(textView != null) {
							textView.setVisibility(hide);
						}
					}

					section = trackInfoView.findViewById(R.id.shoutcast_heading);
					line = trackInfoView.findViewById(R.id.shoutcast_line);
					textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if(section != null) {
							section.setVisibility(show);
						}
						if(line != null) {
							line.setVisibility(show);
						}
						if(textView != null) {
							textView.setText(trackInfoShoutcast);
							textView.setVisibility(show);
						}
					}
					else {
						if(section != null) {
							section.setVisibility(hide);
						}
						if(line != null) {
							line.setVisibility(hide);
						}
						if(textView != null) {
							textView.setVisibility(hide);
						}
					}

					section = trackInfoView.findViewById(R.id.description_heading);
					line = trackInfoView.findViewById(R.id.description_line);
					textView = (TextView)trackInfoView.findViewById(R.id.description_text);
					if(trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if(section != null) {
							section.setVisibility(show);
						}
						if(line != null) {
							line.setVisibility(show);
						}
						if(textView != null) {
							textView.setText(trackInfoDescription);
							textView.setVisibility(show);
							
							// Restore the scroll position, as needed, after orientation changes.
							ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if(scrollView != null) {
								scrollView.post(new ScrollToPositionRunnable22(this, scrollView));
							}
						}
					}
					else {
						if(section != null) {
							section.setVisibility(hide);
						}
						if(line != null) {
							line.setVisibility(hide);
						}
						if(textView != null) {
							textView.setVisibility(hide);
						}
					}
				}
			}
		}
		else if(id == DIALOG_GETTING_TRACK_INFO) {
			// Live streams are queried with StreamInfoTask unless their URI equals lastErrorHtml.
			// Asset items are opened from the playlist folder and read by AssetInfoTask, and other
			// items use RemoteInfoTask. With no pending item, an error runnable is posted.
			if(pendingTrackInfoItem != null) {
				AudioItem item = pendingTrackInfoItem;
				boolean pending = false;
				StreamType streamType = item.getStreamType();
				if(streamType.isLive()) {
					if(isDifferentFromLast(item.getUri())) {
						pending = true;

						// Kept in a field to support restore after orientation change.
						pendingTrackInfoItem = item;
						StreamInfoHandler handler = new StreamInfoHandler(this, item);
						StreamInfoTask task = new StreamInfoTask(handler);
						trackInfoLoadTask = task;
						task.execute(new String[] { item.getUri() });
					}
					else {
						// Immediately use empty data.
						pending = false;
					}
				}
				else {
					pending = true;
						
					// Kept in a field to support restore after orientation change.
					pendingTrackInfoItem = item;

					TrackInfoHandler2 handler = new TrackInfoHandler2(this, item);
					if(item.isAsset()) {
						AssetInfoTask task = new AssetInfoTask(handler);
						trackInfoLoadTask = task;
						
						try {
							String assetFilename = item.getUri();
							String folder = (this.playlist != null ? this.playlist.getFolder() : null);
							// For example, folder "f" and URI "a.mp3" open the asset "f/a.mp3". A
							// null or empty folder uses the URI as it is.
							if(folder != null && !"".equals(folder)) {
								assetFilename = folder + "/" + assetFilename;
							}
							
							AssetFileDescriptor afd = getAssets().
								openFd(assetFilename);
							task.execute(new AssetFileDescriptor[] { afd });
						}
						catch(IOException ex) {
							ex.printStackTrace();
							// On an IO failure the pending state is cleared and
							// ShowTrackInfoRunnable2 is posted with the item alone.
							trackInfoLoadTask = null;
							pendingTrackInfoItem = null;
							if(uiHandler != null) {
								uiHandler.post(new ShowTrackInfoRunnable2(this, item));
							}
						}
					}
					else {
						RemoteInfoTask remoteTask = new RemoteInfoTask(handler);
						trackInfoLoadTask = remoteTask;
						remoteTask.execute(new String[] { item.getUri() });
					}
				}
				
				// Only a live stream matching lastErrorHtml reaches this point, and it gets empty
				// metadata at once.
				if(pending == false) {
					onTrackInfoLoaded(item, StreamMetadata.empty());
				}
			}
			else {
				if(uiHandler != null) {
					uiHandler.post(new ShowTrackErrorRunnable2(this));
				}
			}
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if(item != null) {
			SubMenu submenu = item.getSubMenu();
			if(submenu != null) {
				PlayOrder playOrder = getPlaylistMode();
				// The submenu check marks follow the stored modes, not the list's own modes.
				int selected = (playOrder == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				item = submenu.findItem(selected);
				if(item != null) {
					item.setChecked(true);
				}
			}
		}

		item = menu.findItem(R.id.repeat_mode);
		if(item != null) {
			SubMenu submenu = item.getSubMenu();
			if(submenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int selected = R.id.repeat_mode_off;
				switch(repeatMode) {
				case OFF:
					selected = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					selected = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					selected = R.id.repeat_mode_all;
					break;
				default:
					selected = R.id.repeat_mode_off;
					break;
				}
				item = submenu.findItem(selected);
				if(item != null) {
					item.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		
		// Only expandable lists are re-read. An EXPANDED status starts a new expansion, a SAVED
		// status loads with a 24-hour age, and any other status does nothing.
		if(playlistExpandable) {
			InterstitialAdManager.onActivityRestarted();

			PlaylistStatus status = Audio121176_PlaylistManager.readStatus(this);
			if(status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if(status == PlaylistStatus.SAVED) {
				loadPlaylist(1000 * 60 * 60 * 24);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		listState = savedInstanceState.getParcelable(LIST_STATE_KEY);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Restore listview position information.
		if(listState != null) {
			// Applied once and then cleared, so a later resume keeps the user's scroll position.
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		InterstitialAdManager.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// The list state is also kept in the field, which onResume would apply if the activity
		// resumes without being recreated.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable(LIST_STATE_KEY, listState);
		
		if(pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		
		outState.putString("LastBad7Html", lastErrorHtml);

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the live dialog only while it is showing; otherwise the
		// last stored value is written by nothing here.
		if(showingTrackInfo) {
			if(trackInfoView != null) {
				// Save state of layout.
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if(scrollView != null) {
					trackInfoScrollY = scrollView.getScrollY();
					outState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}

		// Retained across orientation changes.
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		// Now playing label.
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		InterstitialAdManager.onActivityStarted(this);
		
		ActionBarHelper.updateTheme(getSupportActionBar(), sThemeIndex);
		
		// Cache the current value.
		streamMode = PodcastPreferences.getStreamType(this);
		
		// Binds only when neither connected nor already pending. The START intent is just the bind
		// target here, not a startService call.
		if(serviceConnected == false && serviceBindRequested == false) {
			// Create the AudioService immediately.
			serviceBindRequested = true;
			Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
			bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
		}

		// Set up to receive messages from the audio service.
		if(audioServiceReceiver == null) {
			// Each receiver is registered only if its field is null, so a repeated onStart does
			// not register it twice.
			IntentFilter intentFilter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio121176$AudioServiceReceiver(this);
			if(audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		// Set up to receive messages from ringtone helper service.
		if(ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio121176$SetRingtoneReceiver(this);
			if(ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, intentFilter);
			}
		}

		// Set up to receive messages from the playlist manager.
		if(playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.Audio121176.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121176.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121176.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121176.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121176.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio121176$PlaylistManagerReceiver(this);
			if(playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}

		// Runs before the bind completes on a first start, when it usually finds no service and
		// disables the bar.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		// Write back playlist changes now.
		if(playlistExpandable) {
			// An expandable list is saved unless the manager is already saving or expanding.
			if(Audio121176_PlaylistManager.isSavingOrExpanding(this) == false) {
				savePlaylist();
			}		
		}
		
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
			
		// Disconnect from the service.
		if (serviceConnected || serviceBindRequested) {
			// Unbinds a made or still pending connection.
			unbindService(audioServiceConnection);
			// Both flags are cleared, so the next onStart binds again.
			serviceConnected = false;
			serviceBindRequested = false;
		}
		
		if(audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if(ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		if(playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Cached views are dropped so that the next lookups find the current layout's views.
		trackTitleView = null;
		seekBar = null;

		hideRefreshProgress();
		
		InterstitialAdManager.onActivityStopped(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		AudioService cachedService = audioService;
	}
}
