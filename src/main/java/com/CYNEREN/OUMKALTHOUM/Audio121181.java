/*
 * Drives a playlist screen for one fixed set of audio tracks: it lists them, binds to AudioService
 * to play them, and offers seeking, shuffle, repeat, sharing, track info, and ringtone, cache and
 * download actions. The playlist is built straight from resource arrays, or, when
 * Playlist.isExpandable says so, obtained from Audio121181_PlaylistManager, which loads or expands
 * it and reports back through broadcasts that the receiver classes apply to this activity's
 * package-visible fields. Controls send commands to the service as startService intents, and the
 * service's state broadcasts update the buttons, seek bar and title. onStart sets up the binding
 * and receivers and onStop removes them. Repeat and shuffle modes persist in the shared
 * "com.CYNEREN.OUMKALTHOUM.AudioActivity" preferences, and the list scroll position persists in
 * the activity's own preferences.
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
import android.content.res.AssetManager;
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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

public class Audio121181 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Group ids tell onContextItemSelected which action a menu item stands for, while the item id
	 * carries the list row. onCreateContextMenu adds only the track info, ringtone, notification,
	 * alarm and share groups.
	 */
	private static final int CONTEXT_MENU_GROUP_RINGTONE = 1;
	private static final int CONTEXT_MENU_GROUP_NOTIFICATION_SOUND = 2;
	private static final int CONTEXT_MENU_GROUP_ALARM_SOUND = 3;
	private static final int CONTEXT_MENU_GROUP_SHARE = 4;
	private static final int CONTEXT_MENU_GROUP_TRACK_INFO = 6;
	private static final int CONTEXT_MENU_GROUP_CACHE_IT = 11;
	private static final int CONTEXT_MENU_GROUP_DOWNLOAD_IT = 12;
	private static final int CONTEXT_MENU_GROUP_CANCEL_DOWNLOAD = 13;
	private static final int CONTEXT_MENU_GROUP_PLAY_TRACK = 14;
	private static final int CONTEXT_MENU_GROUP_FORCE_START = 15;
	private static final int CONTEXT_MENU_GROUP_PAUSE = 16;
	private static final int CONTEXT_MENU_GROUP_STOP = 17;
	private static final int CONTEXT_MENU_GROUP_RESET = 18;
	private static final int CONTEXT_MENU_GROUP_DELETE_FROM_CACHE = 19;

	/**
	 * Ids for showDialog: onCreateDialog builds each dialog, and onPrepareDialog fills the info
	 * view or starts the info request.
	 */
	private static final int DIALOG_LOADING_PLAYLIST = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_TRACK_INFO_REQUEST = 3;

	private static HomeUpHelper homeUpHelper = new HomeUpHelper();
    private static boolean defaultEnabled = true;
    /**
     * Set when the playlist goes through the playlist manager instead of being built from
     * resources. It decides whether onStop saves and onRestart reloads, and it survives recreation
     * through the saved state.
     */
    private boolean playlistExpandable;
	private boolean configurationChanging;
	/**
	 * Read in onRestoreInstanceState and applied once in onResume, then cleared so later resumes
	 * keep the user's scroll.
	 */
	private Parcelable listState;
	private MenuItem refreshMenuItem;
	/**
	 * Remembers a spinner request made before the refresh menu item exists; onCreateOptionsMenu
	 * shows the spinner once the item is found.
	 */
	private boolean progressPending;
	/**
	 * Whether the options menu keeps its refresh item; onCreate sets it from whether the playlist
	 * is expandable.
	 */
	private boolean needRefreshAction;
	/**
	 * Added to list row positions to get playlist indices; with its default of 0 the two are
	 * equal.
	 */
	private int positionOffset;
	/**
	 * Cached lazily. playTrack and onStop null it so the next lookup finds the current view, and
	 * updateSeekBar sets the title only while it is null.
	 */
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	SeekBar seekBar;
	TextView currentTimeView;
	// Flipped by AltVisibilityBlinker on each tick: true shows the time view, false hides it.
	boolean blinkVisible;
	private TextView totalTimeView;
	/**
	 * Saved across recreation; when it is restored as true, onCreate loads the playlist with a max
	 * age of 0 and onPrepareDialog fills the info views.
	 */
	boolean showingTrackInfo;
	private View trackInfoView;
	/**
	 * Scroll offset of the info dialog, saved only while the dialog shows and otherwise restored
	 * as 0.
	 */
	int trackInfoScrollY;
	/**
	 * Text shown by the info dialog; applyTrackInfo fills these fields and they survive recreation
	 * through the saved state.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched. It is set before DIALOG_TRACK_INFO_REQUEST is shown and
	 * saved across recreation, and postTrackInfo or a failed asset open clears it.
	 */
	AudioItem pendingTrackItem;
	/**
	 * Running info task, cancelled in onDestroy.
	 */
	TrackInfoTask3 trackInfoTask;
	/**
	 * hasNewHtml compares a live item's uri with this value; a uri equal to it skips fetching and
	 * shows empty metadata.
	 */
	volatile String lastHtml;
	/**
	 * When true, refreshListAdapter starts track 0 once and clears it; onCreate resets it to
	 * false.
	 */
	boolean pendingAutoPlay;
	/**
	 * Last title given to setTrackTitle, kept even when the title view is missing; the receivers
	 * compare it with the no_track text.
	 */
	String statusText;
	private StreamType streamType = StreamType.STREAM;
	private Toast toast = null;

	/**
	 * Null until the service is connected and again after onDestroy, so most uses check it first.
	 */
	AudioService audioService;
	/**
	 * bindRequested marks a bindService call already made, so onStart does not bind twice; onStop
	 * unbinds if either flag is set and resets both.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	boolean cacheBound;
	/**
	 * When set, cache actions call it directly; otherwise they go to AudioCacheService as intents.
	 */
	AudioCacheService cacheService;
	/**
	 * Enable flags for context menu actions, checked both when the menu is built and when an item
	 * is chosen.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	// Share provider of the options menu, kept so its intent can follow track changes
	private ShareActionProvider shareActionProvider;
	boolean trackInfoRequested = false;
    /**
     * Cancelled and cleared in onStop.
     */
    private CacheRefreshTask3 loadTask;
    /**
     * Created during construction on the activity's thread, so runnables posted to it run there.
     */
    private final Handler uiHandler = new Handler();
    private Audio121181$PlaylistManagerReceiver playlistManagerReceiver;
    private Audio121181$SetRingtoneReceiver setRingtoneReceiver;
    private Audio121181$AudioServiceReceiver audioServiceReceiver;
/**
 * -1 means no theme has been read yet; onCreate fills it from ActionBarHelper.getThemeId.
 */
int themeColor = -1;
	private int lastRotation = -1;
	private ServiceConnection serviceConnection = new AltPlayerServiceConnection2(this);
	private ServiceConnection cacheConnection = new AltCacheServiceConnection2(this);
	/**
	 * Timer driving AltVisibilityBlinker; the receivers start it on pause and stop it on play,
	 * prepare and stop once the time view exists.
	 */
	ProgressTimer progressTicker = new ProgressTimer(new AltVisibilityBlinker(this));
	Playlist playlist;
	/**
	 * Posted one second ahead by updateSeekBar while the service is playing.
	 */
	Runnable seekUpdater = new AltProgressUpdater(this);
	PlaylistLoader pendingLoader;
	
	/**
	 * Builds the "listening to" text for sharing. For title "T", artist "A", no album and year
	 * "1970", the argument is "T (A, 1970)", and a URI label adds " " plus the URI. An empty title
	 * falls back to the URI alone and skips artist, album and year. An empty argument, as for a
	 * null item, gives "".
	 */
	private String describeTrack(AudioItem item) {
		String playingText = "";
		
		if (item != null) {
			playingText = item.getTitle();
			
			// A null or empty title uses the uri alone, or "" when the uri is empty too.
			if (playingText == null || playingText.length() <= 0) {
			    String streamUrl = item.getUri();
			    
			    if (streamUrl != null && streamUrl.length() > 0) {
			        playingText = item.getUri();
			    } 
			    else {
			        playingText = "";
			    }
			} 
			else {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				
				if (hasArtist || hasAlbum || hasYear) {
					playingText = playingText + " (";
					
					if (hasArtist) {
						playingText = playingText + artist;
						
						if (hasAlbum) {
							playingText = playingText + ", " + album;
						}
						
						if (hasYear) {
							playingText = playingText + ", " + year;
						}
					} 
					else if (hasAlbum) {
						playingText = playingText + album;
						
						if (hasYear) {
							playingText = playingText + ", " + year;
						}
					} 
					else if (hasYear) {
						playingText = playingText + year;
					}
					
					playingText = playingText + ")";
				}
				
				if (item.showsUri()) {
					if (playingText.length() > 0) {
						playingText = playingText + " ";
					}
					
					playingText = playingText + item.getUri();
				}
			}
		}
		
		// Nothing is wrapped when the text is empty, so callers can test for "" and choose their
		// own fallback.
		return (playingText.length() > 0) ? getString(R.string.listening_to, playingText) : "";
	}
	
	private void setAsRingtone(int position, int type) {
		// Checks, in order, that external storage is mounted, that a playlist exists, that
		// position is a valid index, that the item is not live, and, for a ringtone only, that the
		// device has telephony. Each failure shows a long toast, and only a full pass hands the
		// item, folder and type to SetRingtoneService, which reports through SetRingtoneReceiver.
		String state = Environment.getExternalStorageState();
		
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item;
				
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				} else {
					item = null;
				}
				
				if (item != null) {
					if (item.getStreamType().isLive()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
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
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
		}
	}

	private void loadPlaylist(long maxAge) {
		// Asks the playlist manager to load the JSON playlist file, with maxAge as its age limit
		// in milliseconds; the answer comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
		Intent svc = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121181.PlaylistManager.action.LOAD", null, this, Audio121181_PlaylistManager.class);

		svc.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", "Audio121181_playlist.json");
		svc.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(svc);
	}

	void refreshListAdapter(ListView listView) {
		// A null list view does nothing. The first call creates the adapter, and later calls hand
		// the current playlist to the existing one, which must be a PlaylistAdapter.
		if (listView != null) {
		    ListAdapter listAdapter = getListAdapter();
		    
			if (listAdapter == null) {
			    setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio121181));
			} 
			else {
				PlaylistAdapter adapter = (PlaylistAdapter) listAdapter;
				
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// Restores the row and pixel offset that savePlaybackState stored.
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);

				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// With a playlist and a service, the pending auto play starts track 0 if the service
			// is stopped, or paused on another playlist, and is cleared either way so it fires at
			// most once.
			if (pendingAutoPlay && playlist != null && audioService != null) {
				Playlist audioServicePlaylist = audioService.getPlaylist();
			    boolean samePlaylist = playlist.isSamePlaylist(audioServicePlaylist);

			    if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
				     playTrack(0);
				}
				
				pendingAutoPlay = false;
			}
		}
	}

	void applyTrackInfo(AudioItem item, StreamMetadata metadata) {
		// The identity check treats StreamMetadata.empty() like null. A non-empty song title goes
		// under the item title after two line separators; with a "\n" separator, title "Live" and
		// song "Tune" give "Live\n\nTune".
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");

			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}

			// Stream block, one entry per line: online or offline status, current and unique
			// listeners, peak, max and bitrate.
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
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}

		// Artist, album and year are always cleared here, so onPrepareDialog hides their rows.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	void postTrackInfo(AudioItem item, StreamMetadata metadata) {
		// Clearing these first stops onSaveInstanceState from saving a request that has already
		// been answered; TrackLoadedRunnable2 then runs on the UI thread.
		trackInfoTask = null;
		pendingTrackItem = null;

		if (uiHandler != null) {
			uiHandler.post(new TrackLoadedRunnable2(this, item, metadata));
		}
	}

	void updateShuffleIcon(PlayOrder playOrder) {
		ImageView shuffleIcon = (ImageView) findViewById(R.id.indicator_shuffle);
		
		if (shuffleIcon != null) {
			// Any order other than SHUFFLE shows the off icon.
			switch (playOrder) {
			case SEQUENTIAL:
				shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;

			case SHUFFLE:
				shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;

			default:
				shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	private void setShuffleMode(PlayOrder playOrder, String toastText) {
		// Sets the order on the activity playlist and shuffles it when turning shuffle on.
		if (playlist != null) {
			playlist.setPlayOrder(playOrder);
			
			if (playOrder == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		
		Playlist audioServicePlaylist;
		
		if (audioService != null) {
			audioServicePlaylist = audioService.getPlaylist();
		} else {
			audioServicePlaylist = null;
		}
		
		if (audioServicePlaylist != null) {
			// The service's playlist gets the same order and is updated on its own, as it may be a
			// different object.
			audioServicePlaylist.setPlayOrder(playOrder);
			
			if (playOrder == PlayOrder.SHUFFLE) {
				boolean sameTracks;
				
				if (playlist != null) {
					// The service's playlist is shuffled only when hasSameOrder says it differs
					// from the activity playlist; with no activity playlist it is always shuffled.
					sameTracks = audioServicePlaylist.hasSameOrder(playlist);
				} else {
					sameTracks = false;
				}
				
				if (!sameTracks) {
					audioServicePlaylist.shuffle();
				}
			}
		}

		updateShuffleIcon(playOrder);

		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", Context.MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor editPrefs = prefs.edit();
			
			if (editPrefs != null) {
				// Stored under PLAYLIST_MODE, which getShuffleMode reads back.
				editPrefs.putString("PLAYLIST_MODE", playOrder.name());
				editPrefs.commit();
			}
		}

		// Menu paths pass null and get no toast; the button path passes a message.
		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	void updateRepeatIcon(RepeatMode repeatMode) {
		ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);
				
		if (repeatIcon != null) {
			switch (repeatMode) {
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
				break;
			}
		}
	}

	private void setRepeatMode(RepeatMode repeatMode, String toastText) {
		// Unlike shuffle, the repeat mode goes to the service directly as well as to the activity
		// playlist, and is stored under REPEAT_MODE.
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

		updateRepeatIcon(repeatMode);

		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", Context.MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor editPrefs = prefs.edit();

			if (editPrefs != null) {
				editPrefs.putString("REPEAT_MODE", repeatMode.name());
				editPrefs.commit();
			}
		}

		if (toastText != null && toastText.length() > 0) {
			showToast(toastText);
		}
	}

	void updatePlayPauseButtons(boolean isPlaying) {
	    // Pause shows and play hides only when isPlaying is true and this activity's playlist is
	    // the service's; in all other cases it is the reverse, so a screen whose playlist isn't
	    // playing offers play. Missing buttons are looked up lazily and skipped if absent.
	    boolean isPlayingPlaylist;
	    
		if (isPlaying && isPlayingPlaylist()) {
		    isPlayingPlaylist = true;
		} else {
			isPlayingPlaylist = false;
		}
		
		if (playButton == null) {
		    playButton = (ImageButton) findViewById(R.id.play);
		}
		
		if (playButton != null) {
			if (isPlayingPlaylist) {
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
			if (isPlayingPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// True when the given uri has already been downloaded into the audio cache.
	boolean isCachedFile(String uri) {
		return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getPath(uri)).exists();
	}

	boolean hasNewHtml(String html) {
		// A null value always gives false.
		return html != null && !html.equals(lastHtml);
	}

	void playTrack(int position) {
		// Needs the list adapter to be set. With a null item or service, only the playlist index
		// changes.
		if (playlist != null) {
		    playlist.setCurrentIndex(position);
		}
		
		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		
		if (item != null && audioService != null) {
		    // The service takes this playlist and has auto play turned off before the play intent
		    // carries the index.
		    audioService.setPlaylist(playlist);
		    audioService.refresh();
		    audioService.setAutoPlay(false);
			
			Intent intent = new Intent(audioService.getPlayAction(), null, Audio121181.this, audioService.getClass());
			
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", position);
			startService(intent);
			
			// Clearing the cached view makes updateSeekBar set the title for the new track.
			trackTitleView = null;
			
			// Binds with the play intent when no binding exists yet, marking bindRequested so
			// onStart does not bind again; when already bound, the seek bar is refreshed at once.
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			} 
			else {
				updateSeekBar();
			}
		}
	}

	// Hands the new playlist to the service, keeping the service's current track where possible.
	final void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist audioServicePlaylist = audioService.getPlaylist();

			if (audioServicePlaylist != null) {
				// When the service's playlist is our very object, the index is not carried over;
				// only the player state is copied.

				if (!audioServicePlaylist.equals(playlist)) {
					// A service playlist that is neither this activity's object nor the same
					// playlist is left alone: the method returns without handing over newPlaylist.
					if (!audioServicePlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}

					// Keeps the service's index while it still points at the item the service
					// plays. Otherwise the item is looked up in newPlaylist, first as an item and
					// then by uri, and the result is -1 when there is no current item or no match.
					int index = audioServicePlaylist.getCurrentIndex();

					if (index == -1 || !AudioItem.isSameItem(audioServicePlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem audioServiceCurrentItem = audioService.getCurrentItem();

						if (audioServiceCurrentItem != null) {
							index = newPlaylist.indexOf(audioServiceCurrentItem);

							if (index == -1) {
								index = newPlaylist.indexOfUri(audioServiceCurrentItem.getUri());
							}
						} else {
							index = -1;
						}
					}

					// An index of -1 or an out-of-range index leaves newPlaylist's own index as it
					// was.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}

				// Copied even when the service's playlist is this very object, so newPlaylist
				// reports the service's current state.
				newPlaylist.setPlayerState(audioService.getState());
			}

			// Also reached when the service had no playlist, which then simply takes newPlaylist.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	private void showToast(String message) {
		// Reuses a single Toast and changes its text rather than making one per message; null or
		// empty messages are ignored.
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

	private String getRingtoneTypeName(int type) {
	      String result;
	    
	      // Throws IllegalArgumentException for any type other than ringtone, notification or
	      // alarm; callers here pass only those three.
	      switch (type) {
	      case RingtoneManager.TYPE_RINGTONE:
	          result = getString(R.string.ringtone);
              break;
	         
	      case RingtoneManager.TYPE_NOTIFICATION:
	          result = getString(R.string.notification_sound);
              break;
	          
	      case RingtoneManager.TYPE_ALARM:
	          result = getString(R.string.alarm_sound);
              break;
	           
	       default:
	           throw new IllegalArgumentException("Invalid type: " + type);
	       }
	      
	       return result;
	   }

	private void setTotalTimeText(String timeText) {
		if (totalTimeView == null) {
		    totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		
		if (totalTimeView != null) {
			totalTimeView.setText(timeText);
		}
	}

	final void setCurrentTimeText(String timeText) {
		// Lazy lookup; the receivers stop the blink only after this lookup has found the view.
		if (currentTimeView == null) {
		    currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		
		if (currentTimeView != null) {
			currentTimeView.setText(timeText);
		}
	}

	final void expandPlaylist() {
		// Builds a playlist with this screen's id, modes and owner, without the fromResources step
		// used in onCreate. It hands the playlist over through the manager's static setPlaylist
		// and asks the manager to fill it from the track arrays and save it afterwards. The result
		// returns as PLAYLIST_EXPANDED or ERROR, and the spinner shows until then.
		Intent svc = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121181.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio121181_PlaylistManager.class);
		
		Playlist demoPlaylist = new PlaylistExpander(this).setId("Audio121181/playlist_578173_608504_121181").
		    setSource(PlaylistSource.AUTOMATIC).
		    setPlayOrder(getShuffleMode()).
		    setRepeatMode(getRepeatMode()).
		    setOwner(getClass().getName()).
		    build();
		
		if (demoPlaylist != null) {
			Audio121181_PlaylistManager.setPlaylist(demoPlaylist);
			svc.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID", R.array.Audio121181_track_files);
			svc.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio121181_track_titles);
			svc.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio121181_track_descriptions);
			svc.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio121181_track_types);
			svc.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", "Audio121181_playlist.json");
			svc.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(svc);
			showRefreshSpinner();
		} else {
			// If the builder returns null, a toast shows and the list is redrawn with the current
			// playlist.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshListAdapter(getListView());
		}
	}

	final void setTrackTitle(String title) {
		// Recorded even when the view is missing, and the share intent is rebuilt so that sharing
		// follows the new title.
		statusText = title;
		
		if (trackTitleView == null) {
		    trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
		
		if (shareActionProvider != null) {
			shareActionProvider.setShareIntent(buildShareIntent());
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
	public void onClick(final View view) {
		if (view != null) {
		    int viewId = view.getId();
		    boolean isPlayingPlaylist;
		    
			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					
					Intent playIntent = new Intent(audioService.getPlayAction(), null, Audio121181.this, audioService.getClass());
					int currentIndex;
					
					if (playlist != null) {
					    currentIndex = playlist.getCurrentIndex();
					} else {
						currentIndex = 0;
					}
					
					playIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", currentIndex);
					playIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
					startService(playIntent);
				}
			} 
			else if (viewId == R.id.pause) {
				if (audioService != null) {
					Intent pauseByButton = new Intent(audioService.getPauseAction(), null, Audio121181.this, audioService.getClass());
					
					startService(pauseByButton);
				}
			} 
			else if (viewId == R.id.stop) {
				if (audioService != null) {
					Intent stopByButton = new Intent(audioService.getStopAction(), null, Audio121181.this, audioService.getClass());
					
					startService(stopByButton);
				}
			} 
			else if (viewId ==R.id.prev) {
				isPlayingPlaylist = isPlayingPlaylist();
				
				if (isPlayingPlaylist) {
					// isPlayingPlaylist being true guarantees audioService is non-null here.
					Intent prevIntent = new Intent(audioService.getPrevAction(), null, Audio121181.this, audioService.getClass());
					
					startService(prevIntent);					
				} 
				else if (playlist != null) {
					playlist.previous();
					
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} 
				else {
					Toast.makeText(Audio121181.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} 
			else if (viewId == R.id.next) {
				isPlayingPlaylist = isPlayingPlaylist();
				
				if (isPlayingPlaylist) {
					Intent nextIntent = new Intent(audioService.getNextAction(), null, Audio121181.this, audioService.getClass());
					
					startService(nextIntent);
				} 
				else if (playlist != null) {
					playlist.advance(AdvanceReason.MANUAL);
					
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} 
				else {
					Toast.makeText(Audio121181.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} 
			else if (viewId == R.id.indicator_shuffle_box) {
				PlayOrder shuffleMode = getShuffleMode();
				
				if (shuffleMode == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} 
			else if (viewId == R.id.indicator_repeat_box) {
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
		// The item id is the list row that onCreateContextMenu set from info.position. An id of -1
		// or an unknown group goes to the superclass, and each handled group returns true even
		// when its action is skipped.
		final int position = item.getItemId();
		boolean result;
		
		if (position != -1) {
		    int offset = this.positionOffset + position;
		    
			switch (item.getGroupId()) {
			case CONTEXT_MENU_GROUP_RINGTONE:
				if (ringtoneEnabled) {
					setAsRingtone(offset, RingtoneManager.TYPE_RINGTONE);
				}
				
				break;
				
			case CONTEXT_MENU_GROUP_NOTIFICATION_SOUND:
				if (notificationEnabled) {
					setAsRingtone(offset, RingtoneManager.TYPE_NOTIFICATION);
				}
				
				break;

			case CONTEXT_MENU_GROUP_ALARM_SOUND:
				if (alarmEnabled) {
					setAsRingtone(offset, RingtoneManager.TYPE_ALARM);
				}
				
				break;

			case CONTEXT_MENU_GROUP_SHARE:
				if (shareEnabled) {
				    String listeningStatus;
				    Intent shareIntent = null;
				    
					if (playlist != null) {
						// getItem is called without isValidIndex; onCreateContextMenu offers share
						// only for valid rows.
						AudioItem shareItem = playlist.getItem(offset);
						
						if (shareItem != null) {
							listeningStatus = describeTrack(shareItem);
							
							if (listeningStatus.length() == 0) {
								// Falls back to "listening to" plus the app name when
								// describeTrack gives "".
								listeningStatus = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeColor));
							}
							
							shareIntent = new Intent(android.content.Intent.ACTION_SEND);
							
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, listeningStatus);
						} 
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} 
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				
				break;

			case CONTEXT_MENU_GROUP_TRACK_INFO:
				if (playlist != null) {
					AudioItem pendingAudioItem = playlist.getItem(offset);
					
					if (pendingAudioItem != null) {
						pendingAudioItem.getStreamType().isLive();
						pendingTrackItem = pendingAudioItem;
						showDialog(DIALOG_TRACK_INFO_REQUEST);
					}
				}
				
				break;
				
			case CONTEXT_MENU_GROUP_CACHE_IT:
				if (playlist != null) {
					AudioItem cacheItem = playlist.getItem(offset);
					
					// Only cacheable, non-live items are handled; caching passes true as the last
					// startDownload flag and AUTOPLAY true, and downloading passes false for both.
					if (cacheItem != null && cacheItem.isCacheable() && !cacheItem.getStreamType().isLive()) {
						if (cacheService != null) {
						    cacheService.startDownload(cacheItem.getUri(), false, true);
						} 
						else {
							Intent cacheIntent = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
							
							cacheIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", cacheItem.getUri());
							cacheIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", true);
							startService(cacheIntent);
						}
					}
				}
				
				break;
				
			case CONTEXT_MENU_GROUP_DOWNLOAD_IT:
				if (playlist != null) {
					AudioItem downloadItem = playlist.getItem(offset);
					
					if (downloadItem != null && downloadItem.isCacheable() && !downloadItem.getStreamType().isLive()) {
						if (cacheService != null) {
						    cacheService.startDownload(downloadItem.getUri(), false, false);
						} 
						else {
						    Intent downloadIntent = new Intent(
						    		"com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
						    
						    downloadIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", downloadItem.getUri());
						    downloadIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", false);
						    startService(downloadIntent);
						}
					}
				}
				
				break;
				
			case CONTEXT_MENU_GROUP_CANCEL_DOWNLOAD:
				if (playlist != null && cacheService != null) {
					AudioItem cancelItem = playlist.getItem(offset);
					
					if (cancelItem != null) {
						cacheService.cancelDownload(cancelItem.getUri());
					}
				}
				break;

			case CONTEXT_MENU_GROUP_PLAY_TRACK:
				playTrack(offset);
				break;

			case CONTEXT_MENU_GROUP_FORCE_START:
				playTrack(offset);
				break;
				
			case CONTEXT_MENU_GROUP_PAUSE:
				// Pause and stop act only on the row that is the current track of the playlist the
				// service is playing.
				if (audioService != null && playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(offset)) {
					audioService.refresh();
					audioService.setAutoPlay(false);
					
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null, Audio121181.this, audioService.getClass());
					
					startService(pauseIntent);
				}
				
				break;
				
			case CONTEXT_MENU_GROUP_STOP:
				if (audioService != null && playlist != null
						&& playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(offset)) {
					audioService.refresh();
					audioService.setAutoPlay(false);
					
					Intent stopIntent = new Intent(audioService.getStopAction(), null, Audio121181.this, audioService.getClass());
					
					startService(stopIntent);
				}
				
				break;
				
			case CONTEXT_MENU_GROUP_RESET:
				// Reset rewinds the playing row to 0 and sets its cached length to 0. Any other
				// row only has its cached length set, and only while the cache service is
				// connected. Rows are redrawn only when something was reset.
				if (audioService != null && playlist != null) {
					boolean didReset;
					
					if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(offset)) {
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						
						if (cacheService != null) {
						    cacheService.setLength(playlist.getItemUri(offset), 0);
						}
						
						didReset = true;
					} 
					else if (cacheService != null) {
					    cacheService.setLength(playlist.getItemUri(offset), 0);
					    didReset = true;
					} 
					else {
						didReset = false;
					}
					
					if (didReset) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				
				break;

			case CONTEXT_MENU_GROUP_DELETE_FROM_CACHE:
				if (playlist != null) {
					AudioItem currentItem = playlist.getItem(offset);
					
					if (currentItem != null) {
						if (cacheService != null) {
						    cacheService.deleteItem(currentItem.getUri());
						}
						else {
							Intent deleteIntent = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							
							deleteIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", currentItem.getUri());
							startService(deleteIntent);
						}
					}
				}
				
				break;
				
			default:
			    return super.onContextItemSelected(item);
			}
			
			result = true;
		} 
		else {
			result = super.onContextItemSelected(item);
		}
		
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		
		// The controls are inflated into the stub before the buttons are looked up below, since
		// findViewById finds them only after inflation.
		final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);

		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// With View.NO_ID, the inflated view keeps the id from its own layout.
			stub.setInflatedId(View.NO_ID);
			
			final View inflated = stub.inflate();
			
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			} 
			else {
				final TextView titleView = (TextView) inflated.findViewById(R.id.track_title);

				if (titleView != null) {
					try {
					    int titleColor = Color.parseColor("#bebebe");
					    
						titleView.setTextColor(titleColor);
						
					} catch (IllegalArgumentException e) {
						// keep the default title color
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
		
		final View shuffleButton = findViewById(R.id.indicator_shuffle_box);
		
		if (shuffleButton != null) {
			shuffleButton.setOnClickListener(this);
		}
		
		final View repeatButton = findViewById(R.id.indicator_repeat_box);
		
		if (repeatButton != null) {
			repeatButton.setOnClickListener(this);
		}

		// -1 means no theme yet, so it is read once per instance.
		if (themeColor == -1) {
			themeColor = ActionBarHelper.getThemeId(this);
		}

		final ActionBar actMenu = getSupportActionBar();
		
		if (actMenu != null) {
		    ActionBarHelper.setupActionBar(actMenu, false, homeUpHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actMenu, themeColor);
		}
		
		final ListView listView = getListView();

		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(), R.drawable.audio121181_background_image);
		}
		
		final View argbView = findViewById(R.id.background_frosting);
		
		if (argbView != null) {
			// Alpha 127 of 255 makes the frosting about half transparent over the background
			// image.
			argbView.setBackgroundColor(Color.argb(127, 51, 51, 51));
		}

		boolean restoredInstanceState;

		// Restores dialog, title and spinner state. restoredInstanceState becomes true when the
		// info dialog was showing or an info request was pending.
		if (savedInstanceState != null) {
		    showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
		    
			if (showingTrackInfo) {
					restoredInstanceState = true;
			} else {
				restoredInstanceState = false;
			}
			
			lastHtml = savedInstanceState.getString("LastBad7Html");
			
			pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			
			if (pendingTrackItem != null) {
				restoredInstanceState = true;
			}
			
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
			
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} 
		else {
			restoredInstanceState = false;
		}
		
		// Auto play is off on every creation, so refreshListAdapter does not start a track by
		// itself here.
		pendingAutoPlay = false;
		
		// If the manager is not already loading, an expandable playlist is loaded through the
		// manager, and any other playlist is built at once from the resource arrays.
		if (!Audio121181_PlaylistManager.isLoading(this)) {
		    playlistExpandable = Playlist.isExpandable(this, R.array.Audio121181_track_types, R.array.Audio121181_track_files);

			if (playlistExpandable) {
				needRefreshAction = true;
				if (!showingTrackInfo && !restoredInstanceState) {
					// One day: 1 * 24 * 60 * 60 * 1000 = 86,400,000 ms, passed as the maximum age.
					long maxAgeMs = 1 * 24 * 60 * 60 * 1000;
					
					loadPlaylist(maxAgeMs);
				} 
				else {
					// A max age of 0 is passed when the info dialog or an info request was
					// restored.
					long maxAgeMs = 0;
					
					loadPlaylist(maxAgeMs);
				}
			} 
			else {
				playlist = new PlaylistExpander(this).setId("Audio121181/playlist_578173_608504_121181").
				    fromResources(this, R.array.Audio121181_track_files, R.array.Audio121181_track_titles, R.array.Audio121181_track_descriptions, R.array.Audio121181_track_types).
				    setSource(PlaylistSource.AUTOMATIC).
				    setPlayOrder(getShuffleMode()).
				    setRepeatMode(getRepeatMode()).
				    setOwner(getClass().getName()).
				    build();
				
				refreshListAdapter(listView);
			}
		} 
		else {
		    // While the manager is busy, the expandable flag is recomputed only on a fresh start,
		    // since after recreation the saved values stand; the spinner is resumed if the busy
		    // work is an expansion.
		    if (savedInstanceState == null) {
			    playlistExpandable = Playlist.isExpandable(this, R.array.Audio121181_track_types, R.array.Audio121181_track_files);
				needRefreshAction = playlistExpandable;
			}

			if (Audio121181_PlaylistManager.isExpanding(this)) {
				showRefreshSpinner();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		InterstitialAdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));
		ScreenHelper.apply(this);
		
		final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		if (display != null) {
			// Rotation of the display when the activity was created.
			lastRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		// The cast assumes the menu comes from the list view registered in onCreate.
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final int position = info.position + positionOffset;
		
		// Entries are added only for valid playlist indices, and track info only for a non-null
		// item; ringtone also needs telephony. Each entry's item id is the bare row position, to
		// which onContextItemSelected adds positionOffset again.
		if (playlist != null && playlist.isValidIndex(position)) {
			final AudioItem item = playlist.getItem(position);

			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(CONTEXT_MENU_GROUP_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
			} 
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled && hasTelephony()) {
				menu.add(CONTEXT_MENU_GROUP_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
			}

			if (notificationEnabled) {
				menu.add(CONTEXT_MENU_GROUP_NOTIFICATION_SOUND, info.position,
						0, R.string.audio_context_menu_notification_sound);
			}

			if (alarmEnabled) {
				menu.add(CONTEXT_MENU_GROUP_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}

			if (shareEnabled) {
				menu.add(CONTEXT_MENU_GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog;
	    
		switch (id) {
		case DIALOG_LOADING_PLAYLIST:
			dialog = DialogFactory.createAboutDialog(this);
			break;
		
		case DIALOG_TRACK_INFO_REQUEST:
			// An indeterminate progress dialog whose cancel goes to LoadCancelListener while
			// onPrepareDialog's task runs.
			final ProgressDialog progressDialog = new ProgressDialog(Audio121181.this);
			
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new LoadCancelListener(this));

			dialog = progressDialog;
			break;
			
		case DIALOG_TRACK_INFO:
			final LayoutInflater inflater = LayoutInflater.from(this);
			
			// Kept in trackInfoView so onPrepareDialog can fill it and onSaveInstanceState can
			// read its scroll.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

			dialog = new AlertDialog.Builder(this).
			    setTitle(R.string.track_info_dialog_title).
				setView(trackInfoView).
				setPositiveButton(android.R.string.ok, new DialogOkListener3(this)).
				setOnCancelListener(new DialogCancelListener4(this)).
				create();
			break;
			
		default:
		    dialog = super.onCreateDialog(id);
		    break;
		}
		
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.audio_list_options_menu, menu);
		
		if (shareMenuEnabled) {
			com.actionbarsherlock.view.MenuItem shareItem = menu.findItem(R.id.share);
			
			if (shareItem != null) {
				// Kept in a field so setTrackTitle can update the share intent when the title
				// changes.
				shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();

				if (shareActionProvider != null) {
				    shareActionProvider.setShareHistoryFileName("share_history.xml");
					Intent shareIntent = buildShareIntent();
					
					shareActionProvider.setShareIntent(shareIntent);
				}
			}
		} 
		else {
			menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item is kept only when needRefreshAction is set, and a spinner requested
		// earlier through progressPending shows now that the item exists.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);

			if (progressPending) {
				showRefreshSpinner();
			}
		} 
		else {
		    refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		InterstitialAdManager.onActivityDestroyed(this);
		super.onDestroy();
		
		AudioService service = audioService;

		// Cancels a running info task and drops references to the service and the background
		// drawables.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		pendingTrackItem = null;
		audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
	    int positionIndex = this.positionOffset + position;

		// Tapping a row plays it; negative indices are ignored.
		if (positionIndex >= 0) {
			playTrack(positionIndex);
		}
		
		super.onListItemClick(listView, view, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		boolean result = false;

		switch (item.getItemId()) {
				
		case R.id.stop:
			if (audioService != null) {
				Intent stopByMenu = new Intent(audioService.getStopAction(), null, Audio121181.this, audioService.getClass());
				
				startService(stopByMenu);
			}
			
			result = true;
			break;

		case R.id.refresh:
			// Saves the scroll position before expanding again.
			savePlaybackState();
			expandPlaylist();
			result = true;
			break;

		case R.id.share:
			Intent shareIntent = buildShareIntent();

			startActivity(shareIntent);
			result = true;
			break;

		case R.id.shuffle_mode_on:
			// The shuffle items leave result false, so after acting they still fall through to
			// ActionBarHelper and the superclass.
			setShuffleMode(PlayOrder.SHUFFLE, null);
			break;

		case R.id.shuffle_mode_off:
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
			break;

		case R.id.repeat_mode_off:
			// The repeat items act, and count as handled, only when a playlist exists.
			if (playlist != null) {
			    setRepeatMode(RepeatMode.OFF, null);
			    result = true;
		    }
			
			break;

		case R.id.repeat_mode_single:
			if (playlist != null) {
			    setRepeatMode(RepeatMode.ONE_TRACK, null);
			    result = true;
		    }
			
			break;

		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				result = true;
			}
		
			break;
			
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
			}

			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			result = true;
			break;
			
		default:
			result = false;
		}

		// An item not handled here is offered to ActionBarHelper and then to the superclass.
		return result || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		InterstitialAdManager.onActivityPaused(this);
		super.onPause();
		// Scroll position and playlist state are saved each time the screen leaves the foreground.
		savePlaybackState();
		configurationChanging = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// Fills the title, or track_has_no_title when it is empty. Artist, album, year, stream and
		// description each show with their heading and line only when non-empty, and all three
		// views hide otherwise.
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					final TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);

					if (titleText != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							titleText.setText(trackInfoTitle);
						} else {
							titleText.setText(getString(R.string.track_has_no_title));
						}
					}

					final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					final View artistLine = trackInfoView.findViewById(R.id.artist_line);
					final TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);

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

					final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					final View albumLine = trackInfoView.findViewById(R.id.album_line);
					final TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);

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

					final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					final View yearLine = trackInfoView.findViewById(R.id.year_line);
					final TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);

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

					final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					final TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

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

					final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					final TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);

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

							final ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

							if (sv != null) {
							    // Posted rather than run now, so it runs after this method
							    // returns.
							    sv.post(new ScrollToPositionTask2(this, sv));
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
		} 
		else if (id == DIALOG_TRACK_INFO_REQUEST) {
			// Starts loading info for pendingTrackItem according to its kind: live streams through
			// StreamInfoTask, assets through AssetInfoTask on an opened descriptor, and everything
			// else through RemoteInfoTask. Each task is kept in trackInfoTask.
			AudioItem item = pendingTrackItem;
			
			if (item != null) {
			    boolean isLive = item.getStreamType().isLive();
			    
				if (isLive) {
					// A live uri equal to lastHtml gets StreamMetadata.empty() at once through
					// postTrackInfo, with no task started.
					if (hasNewHtml(item.getUri())) {
						pendingTrackItem = item;
						
						AltTrackLoadListener listener = new AltTrackLoadListener(this, item);
						StreamInfoTask infoTask = new StreamInfoTask(listener);
						
						trackInfoTask = infoTask;
						infoTask.execute(item.getUri());
					} 
					else {
						final StreamMetadata metadata = StreamMetadata.empty();
						
						postTrackInfo(item, metadata);
					}
				} 
				else {
					pendingTrackItem = item;
					
					final AltInfoLoadListener infoLoadListener = new AltInfoLoadListener(this, item);

					if (item.isAsset()) {
						final AssetInfoTask assetTask = new AssetInfoTask(infoLoadListener);

						trackInfoTask = assetTask;
						
						try {
						    String itemUri = item.getUri();
						    String subdir = playlist != null ? playlist.getFolder() : null;
						    
							// Assets in a playlist folder open as folder/uri: folder "a" and uri
							// "x.mp3" give "a/x.mp3".
							if (subdir != null && !"".equals(subdir)) {
							    itemUri = subdir + "/" + itemUri;
							}
							
							AssetManager assets = getAssets();
							final AssetFileDescriptor afd = assets.openFd(itemUri);
							
							assetTask.execute(afd);
						} 
						catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackItem = null;

							if (uiHandler != null) {
								uiHandler.post(new ShowTrackInfoTask(this, item));
							}
						}
					} 
					else {
						final RemoteInfoTask remoteTask = new RemoteInfoTask(infoLoadListener);

						trackInfoTask = remoteTask;
						remoteTask.execute(item.getUri());
					}
				}
			} 
			else if (uiHandler != null) {
				uiHandler.post(new ShowTrackInfoErrorTask(this));
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(final com.actionbarsherlock.view.Menu menu) {
		com.actionbarsherlock.view.MenuItem item;
		com.actionbarsherlock.view.SubMenu subMenu = null;

	    PlayOrder playOrder;
	    RepeatMode repeatMode;
	    
		// Each time the menu opens, the submenu entries that match the saved shuffle and repeat
		// modes are checked; an unknown repeat mode checks off.
		item = menu.findItem(R.id.shuffle_mode);
		
		if (item != null) {
			subMenu = item.getSubMenu();
			
			if (subMenu != null) {
				playOrder = getShuffleMode();
				
				if (playOrder == PlayOrder.SEQUENTIAL) {
				    item = subMenu.findItem(R.id.shuffle_mode_off);
				}
				else {
				    item = subMenu.findItem(R.id.shuffle_mode_on);
				}
				
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		
		item = menu.findItem(R.id.repeat_mode);
		
		if (item != null) {
			subMenu = item.getSubMenu();
			
			if (subMenu != null) {
				repeatMode = getRepeatMode();
				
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
				
				item = subMenu.findItem(itemId);
				
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// For an expandable playlist, picks up the manager's status: EXPANDED expands again, SAVED
		// reloads with a one-day limit, and other statuses do nothing.
		if (playlistExpandable) {
			InterstitialAdManager.onActivityRestarted();
		    PlaylistStatus status = Audio121181_PlaylistManager.getStatus(this);
		    
		    if (status == PlaylistStatus.EXPANDED) {
		        expandPlaylist();
		    }
		    else if (status == PlaylistStatus.SAVED) {
		    	long maxAgeMs = 1 * 24 * 60 * 60 * 1000;
		    	
		        loadPlaylist(maxAgeMs);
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
		
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
		InterstitialAdManager.onActivityResumed(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks a configuration change; onPause resets it.
		configurationChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Also kept in listState, which the next onResume applies and clears.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		if (pendingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}

		outState.putString("LastBad7Html", lastHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		// The scroll is read from the view only while the dialog shows; otherwise the key is
		// absent and onCreate reads 0.
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View sv = trackInfoView.findViewById(R.id.scrollview);

				if (sv != null) {
					trackInfoScrollY = sv.getScrollY();
					outState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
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
		ActionBarHelper.updateTheme(getSupportActionBar(), themeColor);

		streamType = PodcastPreferences.getStreamType(this);

		// Binds once per start; bindRequested keeps a bind that is already pending from being
		// repeated.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;

			final Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.audio.action.START", null, Audio121181.this, AudioService.class);
			
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
	    
	    // Each receiver is registered only if it is not already, and onStop unregisters it, so
	    // broadcasts reach the screen only while it is started.
	    if (audioServiceReceiver == null) {
	        IntentFilter intentFilter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED");
	        
	        intentFilter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        intentFilter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED");
	        intentFilter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED");
	        intentFilter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR");
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        audioServiceReceiver = new Audio121181$AudioServiceReceiver(this);
	        
	        if (audioServiceReceiver != null) {
	            registerReceiver(audioServiceReceiver, intentFilter);
	        }
	    }
	    
	    if (setRingtoneReceiver == null) {
	        IntentFilter intentFilter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET");
	        
	        intentFilter.addAction("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR");
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        setRingtoneReceiver = new Audio121181$SetRingtoneReceiver(this);
	        
	        if (setRingtoneReceiver != null) {
	            registerReceiver(setRingtoneReceiver, intentFilter);
	        }
	    }

	    if (playlistManagerReceiver == null) {
		    IntentFilter intentFilter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.Audio121181.PlaylistManager.broadcast.PLAYLIST_LOADED");
		    
		    intentFilter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121181.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		    intentFilter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121181.PlaylistManager.broadcast.PLAYLIST_SAVED");
		    intentFilter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121181.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
		    intentFilter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121181.PlaylistManager.broadcast.ERROR");
		    intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
		    playlistManagerReceiver = new Audio121181$PlaylistManagerReceiver(this);
		    
		    if (playlistManagerReceiver != null) {
		        registerReceiver(playlistManagerReceiver, intentFilter);
		    }
	    }
	    
		// Brings the seek bar up to date with whatever the service is doing now.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Saves an expandable playlist unless the manager is already saving.
		if (playlistExpandable) {
			if (!Audio121181_PlaylistManager.isSaving(this)) {
				savePlaylist();
			}
		}
		
		if (loadTask != null) {
		    loadTask.cancel(true);
		    loadTask = null;
		}
	    
		// Unbinds even when a bind has only been requested, since bindService has already been
		// called.
		if (serviceBound || bindRequested) {
			unbindService(serviceConnection);
			serviceBound = false;
			bindRequested = false;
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
		
		// Cached views are dropped so they are looked up again after the next start.
		trackTitleView = null;
		seekBar = null;
		hideRefreshSpinner();
		InterstitialAdManager.onActivityStopped(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	private Intent buildShareIntent() {
		String listeningStatus = "";

		// Prefers the service's now-playing text, skipping the no_track text, and appends the uri
		// for an item that shows it. Without a service track, the activity playlist's current item
		// is described. If both give "", "listening to" plus the app name is shared.
		if (audioService != null && audioService.hasTrack()) {
			final String trackTitle = audioService.getNowPlayingText();

			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
				listeningStatus = getString(R.string.listening_to, trackTitle);
			}

			AudioItem item = audioService.getCurrentItem();

			if (item != null && item.showsUri()) {
				if (listeningStatus.length() > 0) {
					listeningStatus = listeningStatus + " ";
				}

				listeningStatus = listeningStatus + item.getUri();
			}
		} 
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			listeningStatus = describeTrack(playlist.getCurrentItem());
		}

		if (listeningStatus.length() == 0) {
			listeningStatus = getString(R.string.listening_to,
					ActionBarHelper.getAppName(this, themeColor));
		}

		final Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);

		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, listeningStatus);

		return shareIntent;
	}

	private void showRefreshSpinner() {
		// Without the menu item yet, progressPending is set so onCreateOptionsMenu shows the
		// spinner later.
		if (refreshMenuItem != null) {
			refreshMenuItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} 
		else {
		    progressPending = true;
		}
	}

	final void hideRefreshSpinner() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}

		// Cleared as well, so a spinner requested before the menu existed is dropped.
		progressPending = false;
	}

	final void updateSeekBar() {
		// Looks up the bar on every call and enables it only when the service is playing this
		// playlist. With a track, the max is the duration, and a position or duration of -1 shows
		// "0:00". While playing, seekUpdater is posted 1000 ms ahead. Also sets the title while
		// trackTitleView is unset, attaches SeekBarListener4 and syncs the buttons.
		seekBar = (SeekBar) findViewById(R.id.seekbar);

		if (seekBar != null) {
			boolean isPlayingPlaylist;
			
			if (audioService != null) {
				isPlayingPlaylist = isPlayingPlaylist();
			} else {
				isPlayingPlaylist = false;
			}
			
			if (audioService != null && isPlayingPlaylist) {
				seekBar.setEnabled(true);

				int position;
				
				if (audioService.hasTrack()) {
				    seekBar.setMax(audioService.getDuration());

					if (trackTitleView == null) {
					    setTrackTitle(audioService.getNowPlayingText());
					}
					
					position = audioService.getPosition();
					
					if (position != -1) {
					    seekBar.setProgress(position);
					    setCurrentTimeText(TimeFormatter.format(position));
					} 
					else {
					    seekBar.setProgress(0);
					    setCurrentTimeText("0:00");
					}
					
					position = audioService.getDuration();
					
					if (position != -1) {
					    setTotalTimeText(TimeFormatter.format(position));
					} 
					else {
						setTotalTimeText("0:00");
					}
					
					boolean isPlaying = audioService.isPlaying();
					
					if (isPlaying) {
						seekBar.postDelayed(seekUpdater, 1000L);
					}
				} 
				else {
					seekBar.setProgress(0);
				}

				seekBar.setOnSeekBarChangeListener(new SeekBarListener4(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} 
			else {
			    seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Stores the first visible row and its top pixel offset in this activity's own preferences,
	 * which are separate from the shared "com.CYNEREN.OUMKALTHOUM.AudioActivity" file that holds the
	 * modes.
	 */
	private void savePlaybackState() {
		final int currentIndex = getListView().getFirstVisiblePosition();

		final View firstView = getListView().getChildAt(0);

		// An empty list has no child, so top falls back to 0.
		final int top = firstView == null ? 0 : firstView.getTop();

		final SharedPreferences prefs = getPreferences(MODE_PRIVATE);

		if (prefs != null) {
			final SharedPreferences.Editor ed = prefs.edit();

			if (ed != null) {
				ed.putInt("listIndex", currentIndex);
				ed.putInt("listTop", top);

				if (playlist != null) {
					ed.putString("playerState", playlist.getPlayerState().name());
					ed.putInt("currentTrack", playlist.getCurrentIndex());
				}

				ed.commit();
			}
		}
	}

	final void savePlaylist() {
		// The playlist is handed over through the manager's static setPlaylist before the SAVE
		// request, which names the same JSON file that loadPlaylist reads.
		final Intent svc = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121181.PlaylistManager.action.SAVE", null, this, Audio121181_PlaylistManager.class);

		svc.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", "Audio121181_playlist.json");
		Audio121181_PlaylistManager.setPlaylist(playlist);
		startService(svc);
	}

	final boolean isPlayingPlaylist() {
		// True when the service is bound and holds a playlist that isSamePlaylist matches to the
		// activity's; the receivers skip broadcasts while this is false.
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	private boolean hasTelephony() {
		// Telephony is assumed when the manager is unavailable; only PHONE_TYPE_NONE means there
		// is none.
		boolean result = true;
		final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		if (telephonyManager != null) {
			final int phoneType = telephonyManager.getPhoneType();

			if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
				result = false;
			}
		}

		return result;
	}

	final RepeatMode getRepeatMode() {
	    RepeatMode repeatMode = null;
	    
		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", Context.MODE_PRIVATE);

		if (prefs != null) {
			// Defaults to OFF, and valueOf throws for a stored name that is not a constant. As
			// valueOf never returns null, the fallbacks below apply only when no preferences
			// object is returned.
			repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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

	final PlayOrder getShuffleMode() {
		PlayOrder playOrder = null;
		
		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", Context.MODE_PRIVATE);

		if (prefs != null) {
			// Defaults to SEQUENTIAL, with the same valueOf rules and fallback order as
			// getRepeatMode.
			playOrder = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}

		if (playOrder == null) {
			if (playlist != null) {
				playOrder = playlist.getPlayOrder();
			} else if (audioService != null) {
				playOrder = audioService.getPlayOrder();
			} else {
				playOrder = PlayOrder.SEQUENTIAL;
			}
		}
		
		return playOrder;
	}
}
