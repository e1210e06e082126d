/*
 * Shows one fixed audio playlist, built from resource arrays, as a list with play/pause/prev/next
 * controls, a seek bar, shuffle and repeat indicators, a track-info dialog and per-track context
 * actions (ringtone, share, download, delete). An expandable playlist is loaded, expanded and
 * saved through the Audio121113_PlaylistManager service, whose broadcasts reach the playlist
 * receiver; otherwise it is built directly in onCreate. Playback runs in a bound AudioService,
 * whose broadcasts drive the audio receiver; onStart binds it and registers all three receivers,
 * and onStop saves, unbinds and unregisters, so receivers act only between the two. Shuffle and
 * repeat modes live in the shared "AudioActivity" preferences and override values held by the
 * playlist or service, while list scroll position lives in the activity's own preferences.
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

public class Audio121113 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * List view state taken in onSaveInstanceState and applied once in onResume, which then clears
	 * it.
	 */
	private Parcelable listState;
	private static HomeUpHelper themeHelper = new HomeUpHelper();
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; it is set only for an expandable
	 * playlist and survives recreation through saved state.
	 */
	private boolean needRefreshAction;
	/**
	 * Gates the manager round-trips in onRestart and onStop; a non-expandable playlist is never
	 * loaded or saved through the manager here.
	 */
	private boolean playlistExpandable;
	private static boolean flagEnabled = true;
	private boolean ringtoneEnabled = true;
	private boolean notificationSoundEnabled = true;
	private boolean alarmSoundEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareActionEnabled = true;
	// Share provider of the options menu, kept so its intent can follow track changes
	private ShareActionProvider shareActionProvider;
	/**
	 * Scroll offset of the track-info dialog, read from its scroll view when state is saved and
	 * restored with the other dialog fields.
	 */
	int trackInfoScrollY;
	/**
	 * Last text given to setTrackTitle; both receivers compare it with the no_track string to
	 * decide whether to blank the title.
	 */
	String statusText;
	/**
	 * The receiver replaces this object after each load or expand, so other code must not keep a
	 * reference across those broadcasts.
	 */
	Playlist playlist;
	/**
	 * -1 means not resolved yet; onCreate fills it from ActionBarHelper.
	 */
	int themeId = -1;
	/**
	 * Restored from saved state. While true, onCreate loads with a max age of 0 and
	 * onPrepareDialog fills the track-info dialog.
	 */
	boolean showingTrackInfo;

	private StreamType streamType = StreamType.STREAM;

	private static final int ERROR_DIALOG = 0;
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int GETTING_TRACK_INFO_DIALOG = 3;
	
	/**
	 * When set, the next refreshList may start track 0, then clears it so this happens at most
	 * once; onCreate resets it to false.
	 */
	boolean pendingSync;

	private Toast toast = null;

	/**
	 * bindRequested stops onStart or playTrack from binding a second time before the connection
	 * reports. onStop unbinds when either flag is set and clears both.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean configChanging;

	private ServiceConnection audioConnection = new AudioServiceConnection7(Audio121113.this);
	
	private ServiceConnection cacheConnection = new AudioCacheConnection(Audio121113.this);
	boolean cacheServiceBound;

	/**
	 * Null until the connection object assigns it and again after onDestroy, so every use checks
	 * it first.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	private Audio121113$AudioServiceReceiver audioServiceReceiver;
	private Audio121113$SetRingtoneReceiver ringtoneReceiver;
	private Audio121113$PlaylistManagerReceiver playlistManagerReceiver;

	private final Handler handler = new Handler();

	/**
	 * Started only by a Paused state and stopped by the other handled states.
	 */
	ProgressTimer progressTimer = new ProgressTimer(new BlinkTask3(this));

	TextView timeCurrent;

	SeekBar seekBar;

	/**
	 * Posted on the seek bar one second later by updateSeekBar while the service is playing.
	 */
	Runnable progressUpdater = new ProgressUpdateTask3(this);
	
	/**
	 * Records a showRefreshProgress call made before the refresh menu item exists, so
	 * onCreateOptionsMenu can replay it; it is saved across recreation.
	 */
	private boolean progressPending;
	private MenuItem refreshItem;
	private CacheSyncTask9 expandTask;

	private ImageButton playButton;
	private ImageButton pauseButton;

	private int rotation = -1;
	
	/**
	 * Added to every list position before it indexes the playlist; nothing in this class changes
	 * it from 0.
	 */
	private int listOffset = 0;
	PlaylistLoader currentTask;

	private ImageView backgroundImage;

	boolean blinkVisible = false;
	/**
	 * Text shown by the track-info dialog, filled by setTrackInfo and kept through saved state so
	 * a recreated dialog shows the same content.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose info is being fetched. It is saved while non-null, so a recreated activity knows
	 * a fetch was pending, and it is cleared once info is shown.
	 */
	AudioItem gettingTrackInfoItem;

	private View trackInfoView;
	
	/**
	 * The running info fetch; onDestroy cancels it.
	 */
	TrackInfoTask3 trackInfoTask;
	/**
	 * Saved and restored with the instance state; volatile, so a write from another thread is seen
	 * by later reads.
	 */
	volatile String lastHtml;

	/**
	 * A null argument is never "different". For example, if lastHtml equals the item's URI, this
	 * returns false and the dialog shows empty stream metadata without fetching.
	 */
	boolean isDifferentFromLast(String html) {
		if(html == null) {
			return false;
		}

		return !html.equals(lastHtml);
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and a file exists at the
	 * cache path for it.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null
				&& uri != null
				&& uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}
	
	/**
	 * Builds "Title (album, year, genre)" from only the parts present, then adds the URI for items
	 * with a link. Example: title "Song", album "X", year "1960", no genre gives "Song (X, 1960)".
	 * An item without a title falls back to its URI, then to "". A non-empty result is wrapped in
	 * the listening_to string.
	 */
	private String getNowPlayingText(AudioItem item) {
		String nowPlaying = "";
		
		if (item != null) {
			nowPlaying = item.getTitle();
			
			if (nowPlaying != null && nowPlaying.length() > 0) {
				final String album = item.getAlbum();
				final String year = item.getYear();
				final String genre = item.getGenre();
				
				final boolean hasAlbum = album != null && album.length() > 0;
				final boolean hasYear = year != null && year.length() > 0;
				final boolean hasGenre = genre != null && genre.length() > 0;
				
				if (hasAlbum || hasYear || hasGenre) {
					nowPlaying += " (";
					
					if (hasAlbum) {
						nowPlaying += album;
					
						if (hasYear) {
							nowPlaying += ", " + year;
						}
						
						if (hasGenre) {
							nowPlaying += ", " + genre;
						}
					} else {
						if (hasYear) {
							nowPlaying += year;
							
							if (hasGenre) {
								nowPlaying += ", " + genre;
							}
						} else {
							if (hasGenre) {
								nowPlaying += genre;
							}
						}
					}				
					nowPlaying += ")";
				}				
				if (item.showsUri()) {
					if (nowPlaying.length() > 0) {
						nowPlaying += " ";
					}
					
					nowPlaying += item.getUri();
				}
			} else {
				final String title = item.getUri();
				
				if (title != null && title.length() > 0) {
					nowPlaying = item.getUri();
				} else {
					nowPlaying = "";
				}
			}
		}	
		// Returns "" rather than a bare listening_to text, so callers can test length() == 0 and
		// substitute their own fallback.
		return (nowPlaying.length() > 0) ? getString(R.string.listening_to, nowPlaying) : "";
	}
	
	/**
	 * Checks run in order: external storage mounted, playlist present, valid index, item not a
	 * live stream, and telephony for the ringtone type only. If all pass, SetRingtoneService is
	 * started with the item, folder and type, and its result comes back as a broadcast to the
	 * ringtone receiver. getTypeLabel throws for any type other than the three RingtoneManager
	 * types.
	 */
	private void setRingtone(final int index, final int ringtoneType) {
		final String state = Environment.getExternalStorageState();
		
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item = null;
				
				if (playlist.isValidIndex(index)) {
					item = playlist.getItem(index);
				}
				
				if (item != null) {						
					if (item.getStreamType().isLive()) {
						Toast.makeText(	Audio121113.this, 
										getString(R.string.unable_to_set_live_stream,
										getTypeLabel(ringtoneType)), 
										Toast.LENGTH_LONG).show();
						return;
					} else {
						final boolean hasTelephony = hasTelephony(); 
						
						if (! hasTelephony && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(	Audio121113.this, 
											R.string.unable_to_set_ringtone_on_wifi, 
											Toast.LENGTH_LONG).show();
							return;
						} else {
							Intent getInfoIntent = new Intent(Audio121113.this, SetRingtoneService.class);
	
							getInfoIntent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_ITEM", item);
							getInfoIntent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							getInfoIntent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							
							startService(getInfoIntent);						
						}
					}
				} else {
					Toast.makeText(	Audio121113.this, 
									R.string.error_could_not_get_selected_item, 
									Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(	Audio121113.this, 
								R.string.error_no_playlist, 
								Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(	Audio121113.this, 
							getString(	R.string.unable_to_set_no_external_storage, 
							getTypeLabel(ringtoneType)), 
							Toast.LENGTH_LONG).show();
		}			
	}
	
	/**
	 * The manager reads the JSON file and answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 * maxAgeMillis is sent as MAX_AGE_MILLISECS, so 86400000 means 24 hours and 0 asks for a fresh
	 * result.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		final Intent intent = new Intent(	"com.CYNEREN.OUMKALTHOUM.Audio121113.PlaylistManager.action.LOAD", 
											null, 
											Audio121113.this, 
											Audio121113_PlaylistManager.class);		
		
		intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", "Audio121113_playlist.json");
		intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);		
	}
	
	/**
	 * Creates the adapter on the first call and afterwards only swaps its playlist, so the list
	 * view keeps its adapter instance. Does nothing when listView is null, including the restore
	 * and pendingSync steps below.
	 */
	void refreshList(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(	Audio121113.this, 
													playlist, 
													R.layout.audio_list_row_audio121113));
			} else {
				final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
				
			}
			
			// getPreferences is this activity's own file, separate from the shared "AudioActivity"
			// file that holds the modes; saveListPosition writes these keys.
			final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			
			if (prefs != null) {
				final int index = prefs.getInt("listIndex", 0);
				final int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			
			if (pendingSync && playlist != null && audioService != null) {
				final boolean isThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());

				// Starts track 0 when the service is stopped, or paused on another playlist; a
				// service playing anything is left alone.
				if (audioService.isStopped() || (audioService.isPaused() && isThisPlaylist == false)) {						
					playTrack(0);
				}
					
				pendingSync = false;
			}
		}			
	}
	
	/**
	 * Relies on the list adapter already existing, since the item is read from it rather than from
	 * the playlist. The service gets this playlist with auto-play off, then a play intent carrying
	 * the index; if not yet bound, the same intent is used to bind.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		
		final AudioItem item = (AudioItem) getListAdapter().getItem(index);
		
		final AudioService service = audioService;
		
		if (item != null && service != null) {
			service.setPlaylist(playlist);
			service.refresh();
			service.setAutoPlay(false);
			
			final Intent intent = new Intent(service.getPlayAction(), null, Audio121113.this, service.getClass());
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", index);
			startService(intent);
			// Clearing the cached view makes updateSeekBar fetch the new title from the service.
			trackTitleView = null;
			
			if (serviceBound == false) {
				bindRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}			
	}
	
	/**
	 * When the service already holds the same logical playlist under a different object, the
	 * service's current track is carried over to the new object before it replaces the old one in
	 * the service. A service holding another playlist is left untouched. The comparison uses
	 * this.playlist, so callers pass the field itself.
	 */
	void syncServicePlaylist(Playlist playlist) {
		if (audioService != null && playlist != null) {
			final Playlist oldServicePlaylist = audioService.getPlaylist();
			
			if (oldServicePlaylist != null) {		
				
				if (oldServicePlaylist.equals(this.playlist) == false) {
					if (oldServicePlaylist.isSamePlaylist(playlist) == false) {						
						return;
					}
					
					// Example: the old playlist's current index is 3 and item 3 is still the
					// service's current item, so 3 is kept. If the item has moved, it is found by
					// identity, then by URI.
					int trackIndex = oldServicePlaylist.getCurrentIndex();
					
					// Look up the service's current item in the new playlist unless the old index still points at it
					if (trackIndex == -1 || 
						AudioItem.isSameItem(oldServicePlaylist.getItem(trackIndex), audioService.getCurrentItem()) == false) {
											
						final AudioItem playingItem = audioService.getCurrentItem();
						
						if (playingItem != null) {
							trackIndex = playlist.indexOf(playingItem);
							
							if (trackIndex == -1) {
								trackIndex = playlist.indexOfUri(playingItem.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}
					
					// A lookup that found nothing leaves -1, which this check skips, so the new
					// playlist keeps its own index.
					if (playlist.isValidIndex(trackIndex)) {
						playlist.setCurrentIndex(trackIndex);
					}
				}
				
				playlist.setPlayerState(audioService.getState());
			}
			
			// Also runs when the service had no playlist, so the service always ends up with the
			// new one.
			audioService.setPlaylist(playlist);
			audioService.refresh();
		}
	}
	
	/**
	 * One Toast is reused, so each new message replaces the text of the previous one.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(Audio121113.this, "", Toast.LENGTH_SHORT);
			}
			
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}				
		}
	}
	
	private String getTypeLabel(int ringtoneType) {
		String typeLabel = null;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			typeLabel = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeLabel = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			typeLabel = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return typeLabel;
	}

	private TextView timeTotal;
	
	private void setTimeTotal(String text) {
		if(timeTotal == null) {
			timeTotal = (TextView) findViewById(R.id.time_total);
		}
			
		if(timeTotal != null) {
			timeTotal.setText(text);
		}
	}

	/**
	 * Caches the view on first use; onStop does not clear this cache.
	 */
	final void setTimeCurrent(String text) {
		if(timeCurrent == null) {
			timeCurrent = (TextView) findViewById(R.id.time_current);
		}
			
		if(timeCurrent != null) {
			timeCurrent.setText(text);
		}
	}

	/**
	 * Builds a shell playlist with the same id and current modes, publishes it through the
	 * manager's static setter, then asks the manager to fill it from the resource arrays and save
	 * the result. The answer arrives as PLAYLIST_EXPANDED or an ERROR broadcast. If the build
	 * returns null, the existing playlist is redrawn instead.
	 */
	final void expandPlaylist() {
		final Context applicationContext = getApplicationContext();
		final Intent intent = new Intent(	"com.CYNEREN.OUMKALTHOUM.Audio121113.PlaylistManager.action.EXPAND", 
											null, 
											applicationContext, 
											Audio121113_PlaylistManager.class);
		
		final Playlist expanded = new PlaylistExpander(this)
			.setId("Audio121113/playlist_578173_608504_121113")
			.setSource(PlaylistSource.AUTOMATIC)
			.setPlayOrder(getShuffleMode())
			.setRepeatMode(getRepeatMode())
			.setOwner(getClass().getName())
			.build();
		
		if (expanded != null) {
			Audio121113_PlaylistManager.setCurrentPlaylist(expanded);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID", R.array.Audio121113_track_files);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio121113_track_titles);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio121113_track_descriptions);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio121113_track_types);
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", "Audio121113_playlist.json");
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);	
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(	Audio121113.this, 
							R.string.unable_to_expand_playlist, 
							Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}


	/**
	 * refreshItem exists only after onCreateOptionsMenu; until then the request is remembered in
	 * progressPending.
	 */
	private void showRefreshProgress() {		
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}
	
	final void hideRefreshProgress() {		
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		
		// Clearing progressPending here cancels a request that was made before the menu existed.
		progressPending = false;		
	}

	/**
	 * Clearing both fields first means a later save no longer records an in-flight fetch. The
	 * dialog work is posted to the handler created with this activity.
	 */
	void showTrackInfo(AudioItem item, StreamMetadata streamInfo) {
		trackInfoTask = null;
		gettingTrackInfoItem = null;
		
		if (handler != null) {
			handler.post(new TrackPrepareRunnable(this, item, streamInfo));
		}
	}

	void setTrackInfo(AudioItem item, StreamMetadata streamInfo) {
		// StreamMetadata.empty() is compared by reference, so only that exact instance counts as
		// no metadata.
		if (streamInfo != null && streamInfo != StreamMetadata.empty()) {
			final String separator = System.getProperty("line.separator");
			
			if (streamInfo.getSongTitle().length() > 0) {
				// With stream metadata, the stream's song title goes two line separators below the
				// item title. For example, "Radio" and "Song" give "Radio", a blank line, then
				// "Song".
				trackInfoTitle = item.getTitle() + separator + separator + streamInfo.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			
			trackInfoShoutcast = new StringBuilder()
				.append(streamInfo.getStatus() != 0
						? getString(R.string.metadata_status_online)
						: getString(R.string.metadata_status_offline))
				.append(separator)
				.append(getString(R.string.metadata_current_listeners,
						Integer.valueOf(streamInfo.getCurrentListeners()),
						Integer.valueOf(streamInfo.getUniqueListeners())))
				.append(separator)
				.append(getString(R.string.metadata_peak_listeners,
						Integer.valueOf(streamInfo.getPeakListeners())))
				.append(separator)
				.append(getString(R.string.metadata_max_listeners,
						Integer.valueOf(streamInfo.getMaxListeners())))
				.append(separator)
				.append(getString(R.string.metadata_bitrate, Integer.valueOf(streamInfo.getBitrate())))
				.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		
		// Artist, album and year are always cleared here, so those dialog sections are hidden for
		// items shown through this path.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}
	
	final void setTrackTitle(String text) {
		statusText = text;
		
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
		// Keeps the menu's share intent in step with the title each time the title changes.
		if (shareActionProvider != null) {
			shareActionProvider.setShareIntent(buildShareIntent());
		}
	}

	/**
	 * Any order other than SHUFFLE shows the off icon.
	 */
	void updateShuffleIndicator(PlayOrder shuffleMode) {
		final ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		
		if (indicator != null) {
			switch (shuffleMode) {
			case SHUFFLE:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			case SEQUENTIAL:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			default:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
			}
		}
	}

	/**
	 * SHUFFLE reshuffles the activity's playlist. The service's playlist is reshuffled only when
	 * its order differs from the activity's after that, so a service holding the same ordering is
	 * not shuffled twice. The mode is stored by enum name under PLAYLIST_MODE.
	 */
	private void setShuffleMode(PlayOrder shuffleMode, String message) {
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
			
			if (shuffleMode == PlayOrder.SHUFFLE 
					&& (playlist == null || servicePlaylist.hasSameOrder(playlist) == false)) {
				
				servicePlaylist.shuffle();
			}
		}
		
		updateShuffleIndicator(shuffleMode);
		
		// This is the same file that getShuffleMode and getRepeatMode read.
		final SharedPreferences prefs = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", Context.MODE_PRIVATE);
		
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", shuffleMode.name());
				editor.commit();
			}
		}

		if (message != null && message.length() > 0) {
			showToast(message);
		}				
	}
	
	void updateRepeatIndicator(RepeatMode repeatMode) {
		final ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
		
		if (indicator != null) {
			switch (repeatMode) {
			case ONE_TRACK:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			case OFF:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			default:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}				
		}
	}

	/**
	 * Updates the service, the playlist and the indicator, then stores the enum name under
	 * REPEAT_MODE, which getRepeatMode reads back.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		
		updateRepeatIndicator(repeatMode);
		
		final SharedPreferences prefs = Audio121113.this.getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", Context.MODE_PRIVATE);
		
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();				
			}
		}
		
		if (message != null && message.length() > 0) {
			showToast(message);
		}				
	}

	/**
	 * A stored name wins, with OFF as the default, so the playlist and service fallbacks run only
	 * if preferences are unavailable. valueOf throws if the stored string is not a RepeatMode
	 * name.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		final SharedPreferences prefs = Audio121113.this.getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", Context.MODE_PRIVATE);
		
		if (prefs != null) {
			repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		
		if (repeatMode == null) {
			if (playlist != null) {			
				repeatMode = playlist.getRepeatMode(); 
			} else {
				final AudioService service = audioService;
				
				if (service != null) {
					repeatMode = service.getRepeatMode();			
				} else {
					repeatMode = RepeatMode.OFF;
				}			
			}
		}
		
		return repeatMode;
	}

	/**
	 * Same order as getRepeatMode: stored PLAYLIST_MODE first, with SEQUENTIAL as the default.
	 */
	final PlayOrder getShuffleMode() {
		PlayOrder shuffleMode = null;
		final SharedPreferences prefs = Audio121113.this.getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", Context.MODE_PRIVATE);
		
		if (prefs != null) {
			shuffleMode = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.getPlayOrder();
			} else {
				final AudioService service = audioService;
				
				if (service != null) {
					shuffleMode = service.getPlayOrder();
				} else {
					shuffleMode = PlayOrder.SEQUENTIAL;
				}
			}
		}
		
		return shuffleMode;
	}

	/**
	 * Stores the first visible row and the pixel offset of its top, the two values refreshList
	 * passes to setSelectionFromTop. It also records the playlist's player state and current
	 * index.
	 */
	private void saveListPosition() {
		
		final int listIndex = getListView().getFirstVisiblePosition();
		final View view = getListView().getChildAt(0);
		int top = 0;
		
		if (view != null) {
			top = view.getTop();
		}
		
		final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);		
		
		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();
			
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", top);
				
				if (playlist != null) {
					editor.putString("playerState", 
									playlist.getPlayerState().name());
					
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				
				editor.commit();
			}
		}		
	}

	/**
	 * True whenever the bound service holds the same playlist, whatever its player state.
	 */
	final boolean isPlayingThisPlaylist() {
		return audioService != null 
				&& playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * The playlist is published through the manager's static setter before the service starts, so
	 * the manager saves this exact object.
	 */
	final void savePlaylist() {
		final Intent intent = new Intent(	"com.CYNEREN.OUMKALTHOUM.Audio121113.PlaylistManager.action.SAVE", 
											null, 
											Audio121113.this, 
											Audio121113_PlaylistManager.class);
		
		intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", "Audio121113_playlist.json");
		Audio121113_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);		
	}
	
	private TextView trackTitleView;

	@Override
	protected void onActivityResult(final int requestCode, 
									final int resultCode, 
									final Intent intent) {
								
		super.onActivityResult(requestCode, resultCode, intent);
		
	}

	@Override
	public void onBackPressed() {

		InterstitialAdManager.onActivityBackPressed(this);
		super.onBackPressed();
		
	}

	/**
	 * Play restarts the service on this playlist at its current index, or at 0 without a playlist.
	 * Prev and next go to the service only when it holds this playlist; otherwise they move the
	 * local cursor and redraw the list without playing.
	 */
	@Override
	public void onClick(View view) {		
		if (view != null) {
			final int id = view.getId();
			
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(	audioService.getPlayAction(), 
												null, 
												Audio121113.this, 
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
					Intent intent = new Intent(	audioService.getPauseAction(), 
												null, 
												Audio121113.this, 
												audioService.getClass());
					
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(	audioService.getStopAction(), 
												null, 
												Audio121113.this, 
												audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {				
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(	audioService.getPrevAction(), 
												null, 
												Audio121113.this, 
												audioService.getClass());
					
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.previous();
						final BaseAdapter adapter = ((BaseAdapter) getListAdapter());

						if(adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(	Audio121113.this, 
										R.string.error_no_playlist, 
										Toast.LENGTH_LONG).show();
					}
				}					
			} else if (id == R.id.next) {				
				if (isPlayingThisPlaylist()) {							
					Intent intent = new Intent(	audioService.getNextAction(), 
												null, 
												Audio121113.this, 
												audioService.getClass());

					startService(intent);
				} else {
					if (playlist != null) {
						playlist.advance(AdvanceReason.MANUAL);
						final BaseAdapter adapter = (BaseAdapter) getListAdapter();

						if(adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(	Audio121113.this, 
										R.string.error_no_playlist, 
										Toast.LENGTH_LONG).show();
					}
				}					
			} else if (id == R.id.indicator_shuffle_box) {
				// Any order other than SEQUENTIAL counts as on, so a click switches it off.
				if(getShuffleMode() == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
				final RepeatMode repeatMode = getRepeatMode();
				
				switch (repeatMode) {
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				default:
					break;
				}				
			}				
		}			
	}

	/**
	 * The menu item id is the list position that onCreateContextMenu stored, and listOffset is
	 * added to it; the group id selects the action. An id of -1 and unknown groups go to the
	 * superclass, and handled groups return true.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		final int itemId = item.getItemId();
		
		if (itemId == -1) {
			return super.onContextItemSelected(item);
		}
		
		int position = itemId + listOffset;
		
		switch (item.getGroupId()) {
		case 6:	// track info
			if (playlist != null) {
				final AudioItem selectedItem = playlist.getItem(position);
				
				if (selectedItem != null) {
					selectedItem.getStreamType().isLive();
					gettingTrackInfoItem = selectedItem;
					// Only opens the progress dialog; onPrepareDialog starts the fetch for
					// gettingTrackInfoItem.
					showDialog(GETTING_TRACK_INFO_DIALOG);
				}
			}
			break;
		case 1:	// set as ringtone
			if (ringtoneEnabled) {
				setRingtone(position, RingtoneManager.TYPE_RINGTONE);
			}
			break;
		case 2:	// set as notification sound
			if (notificationSoundEnabled) {
				setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
			}
			break;
		case 3:	// set as alarm sound
			if (alarmSoundEnabled) {
				setRingtone(position, RingtoneManager.TYPE_ALARM);
			}
			break;
		case 4:	// share
			if (shareEnabled) {
				Intent shareIntent = null;
				
				if (playlist != null) {
					final AudioItem shareItem = playlist.getItem(position);
					
					if (shareItem != null) {                        
                        String shareMessage = getNowPlayingText(shareItem);
                        
		                // A share message falls back to the app name when the item yields no
		                // now-playing text.
		                if (shareMessage.length() == 0) {
		                	shareMessage = getString(R.string.listening_to, 
		                			ActionBarHelper.getAppName(Audio121113.this, themeId));
		                }

						shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("text/plain");
						shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
					} else {
						Toast.makeText(	Audio121113.this, 
										R.string.error_could_not_get_selected_item, 
										Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(	Audio121113.this, 
									R.string.error_no_playlist, 
									Toast.LENGTH_LONG).show();
				}		
				
				if (shareIntent != null) {
					startActivity(shareIntent);
				}
			}
			break;
		case 19:	// delete
			if (playlist != null) {
				final AudioItem audioItem = playlist.getItem(position);
		
				if (audioItem != null) {
					// A bound cache service is called directly; otherwise the same delete is sent
					// as an intent that starts AudioCacheService.
					if (audioCacheService != null) {
						audioCacheService.deleteItem(audioItem.getUri());
					} else {
						final Intent intent = new Intent(	"com.CYNEREN.OUMKALTHOUM.AudioCache.action.DELETE", 
															null, 
															getApplicationContext(), 
															AudioCacheService.class);
						intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", audioItem.getUri());
						startService(intent);
					}
				}
			}

			break;
		case 13:	// delete downloaded file
			// Unlike group 19, this does nothing when the cache service is not bound.
			if (playlist != null && audioCacheService != null) {
				final AudioItem audioItem = playlist.getItem(position);
				
				if (audioItem != null) {
					audioCacheService.deleteItem(audioItem.getUri());
				}
			}
			break;
			
		case 11:	// download and play
			if (playlist != null) {
				final AudioItem audioItem = playlist.getItem(position);
				
				if (audioItem != null) {
					// Only cacheable, non-live items are downloaded; groups 11 and 12 differ only
					// in the auto-play flag.
					if (audioItem.isCacheable() 
							&& audioItem.getStreamType().isLive() == false) {
						
						if (audioCacheService != null) {
							audioCacheService.startDownload(audioItem.getUri(), false, true);
						} else {
							final Intent intent = new Intent(	"com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD", 
																null, 
																getApplicationContext(), 
																AudioCacheService.class);
							intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
			}
			break;
			
		case 12:	// download only
			if (playlist != null) {
				final AudioItem audioItem = playlist.getItem(position);
				
				if (audioItem != null) {
					if (audioItem.isCacheable() 
							&& audioItem.getStreamType().isLive() == false) {
						
						if (audioCacheService != null) {
							audioCacheService.startDownload(audioItem.getUri(), false, false);
						} else {
							final Intent intent = new Intent(	"com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD", 
																null, 
																getApplicationContext(), 
																AudioCacheService.class);
							intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
			}
			break;
			
		case 14:	// play now
			playTrack(position);
			break;
			
		case 15:	// resume
			playTrack(position);
			break;
			
		case 16:	// pause
			if (audioService != null) {
				if (playlist != null) {
					final Playlist servicePlaylist = audioService.getPlaylist();
					
					// Pause applies only when the service holds this playlist and the clicked row
					// is its current track.
					if (playlist.isSamePlaylist(servicePlaylist) &&
							playlist.isCurrentIndex(position)) {
						
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(	audioService.getPauseAction(), 
													null, 
													Audio121113.this, 
													audioService.getClass());
						startService(intent);
					}
				}
			}
			break;
			
		case 17:	// stop
			if (audioService != null) {
				if (playlist != null) {
					final Playlist servicePlaylist = audioService.getPlaylist();
					
					if (playlist.isSamePlaylist(servicePlaylist) &&
							playlist.isCurrentIndex(position)) {
						
						audioService.refresh();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(	audioService.getStopAction(), 
													null, 
													Audio121113.this, 
													audioService.getClass());
						startService(intent);
					}	
				}	
			}
			break;
			
		case 18:	// reset position
			if (audioService != null) {
				if (playlist != null) {
					boolean playlistChanged = false;
					final Playlist servicePlaylist = audioService.getPlaylist();
					
					// For the current track the service also seeks to 0. For any other row only
					// the cached length is reset, which needs the cache service; the list is
					// redrawn only if something changed.
					if (playlist.isSamePlaylist(servicePlaylist) &&
							playlist.isCurrentIndex(position)) {
						
						audioService.refresh();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						
						if (audioCacheService != null) {
							audioCacheService.setLength(playlist.getItemUri(position), 0);
						}							
						playlistChanged = true;
					} else if (audioCacheService != null) {
						audioCacheService.setLength(playlist.getItemUri(position), 0);
						playlistChanged = true;
					}
					
					if (playlistChanged) {
						final BaseAdapter adapter = ((BaseAdapter) getListAdapter());
						
						if(adapter != null) {
							adapter.notifyDataSetChanged();
						}	
					}				
				}
			}
			break;
			
		default:
			return super.onContextItemSelected(item);
		}
		
		return true;
	}

	/**
	 * Builds the controls and wires every button to onClick, applies theme and background,
	 * restores the dialog and menu flags, and then chooses the playlist source. When the manager
	 * is idle, an expandable playlist is loaded through it and any other playlist is built from
	 * resources at once. When the manager is busy, its coming broadcast delivers the playlist.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		View blinkView = null;

		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// With View.NO_ID, the inflated controls keep the id from their own layout.
			stub.setInflatedId(View.NO_ID);
			blinkView = stub.inflate();
			
			// If inflation returns null, the stub is hidden and the later lookups find no buttons.
			if(blinkView == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView textView = (TextView) blinkView.findViewById(R.id.track_title);				
				if (textView != null) {
					try {
						int color = Color.parseColor("#bebebe");
						textView.setTextColor(color);
					} catch (IllegalArgumentException e) {}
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

		final View indicatorShuffle = findViewById(R.id.indicator_shuffle_box);
		
		if (indicatorShuffle != null) {
			indicatorShuffle.setOnClickListener(this);
		}
		
		final View indicatorRepeat = findViewById(R.id.indicator_repeat_box);
		
		if (indicatorRepeat != null) {
			indicatorRepeat.setOnClickListener(this);
		}
					
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);  
		}
		
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(	actionBar, false, themeHelper.shouldUseHomeAsUp(Audio121113.this, 
																"list"));	
			
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}			
		
		final ListView listView = getListView();
			
		registerForContextMenu(listView);
		
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		
		if (backgroundImage != null) {
			ImageLoader.load(	backgroundImage, 
							getResources(), 
							R.drawable.audio121113_background_image);
		}
		
		final View backgroundFrosting = findViewById(R.id.background_frosting);
		
		if (backgroundFrosting != null) {
			backgroundFrosting.setBackgroundColor(0x7F333333);
		}
		
		boolean gettingTrackInfo = false;
		
		if (savedInstanceState != null) {		
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");
			
			gettingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			
			// A saved in-flight item, or an open info dialog, means info must be shown again after
			// recreation.
			if (gettingTrackInfoItem != null) {
				gettingTrackInfo = true;
			} else {
				gettingTrackInfo = showingTrackInfo;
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

		pendingSync = false;
		
		if (Audio121113_PlaylistManager.isLoadingOrExpanding(Audio121113.this) == false) {
			
			playlistExpandable = Playlist.isExpandable(Audio121113.this, 
											R.array.Audio121113_track_types, 
											R.array.Audio121113_track_files);

			if (playlistExpandable) {
				needRefreshAction = true;
				// A pending track-info dialog forces a fresh load (0); otherwise a result up to
				// 86400000 ms, or 24 hours, old is accepted.
				loadPlaylist(showingTrackInfo || gettingTrackInfo ? 0L : 86400000L);
			} else {	
				playlist = new PlaylistExpander(Audio121113.this)
					.setId("Audio121113/playlist_578173_608504_121113")
					.fromResources(this, 
						R.array.Audio121113_track_files, 
						R.array.Audio121113_track_titles, 
						R.array.Audio121113_track_descriptions, 
						R.array.Audio121113_track_types)
					.setSource(PlaylistSource.AUTOMATIC)
					.setPlayOrder(getShuffleMode())
					.setRepeatMode(getRepeatMode())
					.setOwner(getClass().getName())
					.build();
				
				refreshList(listView);
			}
		} else {
			// After recreation these flags were already restored, so they are recomputed only on a
			// fresh start.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, 
												R.array.Audio121113_track_types, 
												R.array.Audio121113_track_files);
				needRefreshAction = playlistExpandable;
			}
			
			// Only an expansion in progress shows the spinner; a load in progress does not.
			if (Audio121113_PlaylistManager.isExpanding(Audio121113.this)) {
				showRefreshProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		final LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		InterstitialAdManager.showBanner(this, contentLayout);

		ScreenHelper.apply(this);
		
		final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		if (display != null) {
			rotation = display.getRotation();
		}
	}
	
	/**
	 * Each item id is the raw list position, and onContextItemSelected adds listOffset back. The
	 * ringtone entry needs telephony, and nothing is added for an invalid index.
	 */
	@Override
	public void onCreateContextMenu(final ContextMenu menu, 
									final View view, 
									final ContextMenu.ContextMenuInfo menuInfo) {
		
		super.onCreateContextMenu(menu, view, menuInfo);		
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final int position = info.position + listOffset;
		
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);

			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);	                            	
			}			

			if (ringtoneEnabled && hasTelephony()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
            
			if (notificationSoundEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
        
			if (alarmSoundEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
        
			if (shareEnabled) { 	
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		
		switch (id) {
			case ERROR_DIALOG:
				dialog = DialogFactory.createAboutDialog(this);
				break;
				
			case TRACK_INFO_DIALOG:
				// Kept in a field so onPrepareDialog and onSaveInstanceState can reach the
				// dialog's child views.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				
				dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new DialogClickListener3(this))
					.setOnCancelListener(new DialogCancelListener7(this))
					.create();
				break;
				
			case GETTING_TRACK_INFO_DIALOG:
				ProgressDialog progress = new ProgressDialog(this);
				dialog = progress;
				progress.setMessage(getString(R.string.getting_track_info));
				progress.setIndeterminate(true);
				// The dialog's cancel listener receives the activity.
				progress.setOnCancelListener(new CancelLoadListener2(this));
				break;

			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		
		return dialog;
	}

	/**
	 * The share intent is built here and renewed by setTrackTitle. refreshItem is kept only when a
	 * refresh action is wanted, and a pending progress request is replayed once it exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		final MenuInflater inflater = getSupportMenuInflater();		
		
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		
		if (shareActionEnabled) {
			final MenuItem item = menu.findItem(R.id.share);

			if (item != null) {
				final ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
				shareActionProvider = provider;

				if (provider != null) {
					// A named history file lets the share provider remember past share targets
					// under that name.
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}					
		
		inflater.inflate(R.menu.default_options_menu, menu);
		
		// The refresh item is kept only for an expandable playlist; otherwise it is removed and
		// refreshItem stays null, so showRefreshProgress keeps deferring.
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			
			if (progressPending) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Prefers the service's now-playing text, skipping the no_track string, plus the URI of an
	 * item that shows its URI. Without a track it uses the playlist's current item. If both are
	 * empty it falls back to the app name, so the text is never empty.
	 */
	private Intent buildShareIntent() {
		String shareText = "";
		final AudioService service = audioService;
		
		if (service != null && service.hasTrack()) {
			
			final String streamTitle = service.getNowPlayingText(); 
			if (streamTitle != null 
					&& streamTitle.length() > 0
					&& streamTitle.equals(getString(R.string.no_track)) == false) {
				
				shareText = getString(R.string.listening_to, streamTitle);
			}					
			
			final AudioItem streamSong = service.getCurrentItem();
			if (streamSong != null && streamSong.showsUri()) {
				if (shareText.length() > 0) {
					shareText += " ";
				}
				
				shareText += streamSong.getUri();
			}						
		} else {
			if (playlist != null) {	
				if (playlist.getCurrentIndex() != -1) {
					shareText = getNowPlayingText(playlist.getCurrentItem());
				}
			}
		}
		
		if (shareText.length() == 0) {
			shareText = getString(R.string.listening_to, 
						ActionBarHelper.getAppName(Audio121113.this, themeId));
		}
		
		final Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		return shareIntent;
	}
	
	/**
	 * Cancels any info fetch and drops the service and background drawables; unbinding and
	 * receiver removal already happened in onStop.
	 */
	@Override
	protected void onDestroy() {
		InterstitialAdManager.onActivityDestroyed(this);
		super.onDestroy();
		
		AudioService service = audioService;
		
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		
		gettingTrackInfoItem = null;
		audioService = null;
		
		if(backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		final int albumPosition = listOffset + position;
		
		// A position below zero after adding listOffset is ignored rather than played.
		if (albumPosition >= 0) {
			playTrack(albumPosition);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Items that set ok return true at once. The shuffle items leave ok false, so they also reach
	 * ActionBarHelper and the superclass; the repeat items act only when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean ok = false;
		
		switch (item.getItemId()) {
			
			case R.id.stop:			
				if (this.audioService != null) {
					Intent intent = new Intent(	audioService.getStopAction(), 
												null, 
												Audio121113.this, 
												audioService.getClass());
					startService(intent);
				}
				ok = true;
				break;
				
			case R.id.refresh:
				saveListPosition();
				expandPlaylist();
				ok = true;
				break;
				
			case R.id.share:
				startActivity(buildShareIntent());
				ok = true;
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
					ok = true;
				}
				break;
				
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					ok = true;
				}
				break;
				
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					ok = true;
				}
				break;
				
			case R.id.goto_current_track:
				if (playlist != null) {
					final AudioService service = audioService;
				}
					
				// The current-track item always shows the no_current_track toast.
				Toast.makeText(	Audio121113.this, 
								R.string.no_current_track, 
								Toast.LENGTH_LONG).show();
				ok = true;
				break;
			}				
			
			if (ok == true) {
				return true;
			}
			
			return ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		InterstitialAdManager.onActivityPaused(this);
		super.onPause();
		// List position is saved on every pause, so refreshList can restore it when the list is
		// rebuilt.
		saveListPosition();		
		configChanging = false;
	}

	/**
	 * For the track-info dialog, each section (artist, album, year, stream status, description) is
	 * shown with its text or hidden entirely when the text is empty. For the progress dialog, the
	 * fetch for gettingTrackInfoItem starts here, so reopening that dialog after recreation
	 * restarts it.
	 */
	@Override
	protected void onPrepareDialog(int dialogId, Dialog dialog) {		
		super.onPrepareDialog(dialogId, dialog);
		
		if (dialogId == TRACK_INFO_DIALOG) {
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
							final ScrollView scroller = (ScrollView) trackInfoView
									.findViewById(R.id.scrollview);
							if (scroller != null) {
								// Posted to the scroller's queue, so it runs after this method
								// returns.
								scroller.post(new ScrollToPositionTask3(this,
										scroller));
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
			}  
		} else if (dialogId == GETTING_TRACK_INFO_DIALOG) {
			final AudioItem audioItem = gettingTrackInfoItem;
			
			if (audioItem != null) {
				if (audioItem.getStreamType().isLive()) {
					// A live item whose URI equals lastHtml shows empty metadata at once; any
					// other live item starts a StreamInfoTask on its URI.
					if (isDifferentFromLast(audioItem.getUri()) == false) {
						showTrackInfo(audioItem, StreamMetadata.empty());
					} else {
		    			gettingTrackInfoItem = audioItem;
						final TrackErrorListener errorListener = new TrackErrorListener(this, audioItem);
						final StreamInfoTask streamInfoTask = new StreamInfoTask(errorListener);
		    			trackInfoTask = streamInfoTask;
		    			streamInfoTask.execute(new String[] { audioItem.getUri() });	                				
					}                			         			
				} else {
	    			gettingTrackInfoItem = audioItem;
					final TrackInfoLoadedCallback callback = new TrackInfoLoadedCallback(this, audioItem);
	    			
					if (audioItem.isAsset()) {
						final AssetInfoTask assetInfoTask = new AssetInfoTask(callback);
						trackInfoTask = assetInfoTask;
						
		    	        try {
		    	        	// An asset path gets the playlist folder as a prefix, so folder
		    	        	// "audio" and URI "a.mp3" open "audio/a.mp3"; an empty or null folder
		    	        	// leaves the URI as it is.
		    	        	String audioFileName = audioItem.getUri();
		    	        	final String folder = playlist != null ? playlist.getFolder() : null;
		    	        	
		    	        	if (folder != null && "".equals(folder) == false) {
		    	        		audioFileName = folder + "/" + audioFileName;
		    	        	}
		    	        	
		    				assetInfoTask.execute(new AssetFileDescriptor[] { getAssets().openFd(audioFileName) });
						} catch (IOException e) {
							e.printStackTrace();
							// If the asset cannot be opened, the fetch state is cleared and the
							// info dialog is posted for the item without metadata.
							trackInfoTask = null;
							gettingTrackInfoItem = null;
							
							if (handler != null) {
								handler.post(new ShowTrackInfoTask2(this, audioItem));
							}
						}					
					} else {
						final RemoteInfoTask remoteInfoTask = new RemoteInfoTask(callback);
						trackInfoTask = remoteInfoTask;
		    			remoteInfoTask.execute(new String[] { audioItem.getUri() });					
					}
				}
			} else if (handler != null) {
				// Without an item there is nothing to fetch, so only a toast task is posted.
				handler.post(new ShowUnableToLoadToastTask(this));
			}
		}
	}

	/**
	 * Checks the submenu entry that matches the stored mode; any non-SEQUENTIAL order checks the
	 * shuffle-on entry.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		MenuItem item = menu.findItem(R.id.shuffle_mode);
		
		if (item != null) {
			final SubMenu subMenu = item.getSubMenu();
			
			if (subMenu != null) {
				int modeItemId = R.id.shuffle_mode_off;
				PlayOrder mode = getShuffleMode();
				
				if (mode == PlayOrder.SEQUENTIAL) {
					modeItemId = R.id.shuffle_mode_off;	
				} else {
					modeItemId = R.id.shuffle_mode_on;
				}
								
				final MenuItem modeItem = subMenu.findItem(modeItemId);
				
				if (modeItem != null) {
					modeItem.setChecked(true);
				}
			}
		}
		
		final MenuItem item2 = menu.findItem(R.id.repeat_mode);
		
		if (item2 != null) {
			final SubMenu subMenu = item2.getSubMenu();
			
			if (subMenu != null) {
				int modeItemId = R.id.repeat_mode_off;
				RepeatMode mode = getRepeatMode();
				
				switch (mode) {
				case ONE_TRACK:
					modeItemId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					modeItemId = R.id.repeat_mode_all;
					break;
				case OFF:
					modeItemId = R.id.repeat_mode_off;
					break;
				default:
					modeItemId = R.id.repeat_mode_off;
					break;				
				}
				
				final MenuItem modeItem = subMenu.findItem(modeItemId);
				
				if (modeItem != null) {
					modeItem.setChecked(true);
				}
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		
		// After a restart, an expandable playlist is re-expanded if its last saved status was
		// EXPANDED and reloaded with a 24-hour max age if SAVED; any other status does nothing.
		if (playlistExpandable) {
			InterstitialAdManager.onActivityRestarted();
			final PlaylistStatus status = Audio121113_PlaylistManager.getSavedStatus(Audio121113.this);
		
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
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
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Besides the list state, this saves the in-flight info item, the dialog text and scroll,
		// the menu flags and the status text that onCreate reads back.
		super.onSaveInstanceState(outState);
		
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
		final AudioItem audioItem = gettingTrackInfoItem;
		
		if (audioItem != null) {
			outState.putParcelable("GettingTrackInfo", audioItem);
		}
		
		outState.putString("LastBad7Html", lastHtml);
		
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		
		// Scroll is read only while the info dialog shows; otherwise the key is absent and
		// onCreate restores 0.
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				final View scrollView = trackInfoView.findViewById(R.id.scrollview);
				
				if (scrollView != null) {
					trackInfoScrollY = scrollView.getScrollY();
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
		
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
		streamType = PodcastPreferences.getStreamType(Audio121113.this);
		
		// Binds at most once per start; the connection sets serviceBound later, and bindRequested
		// covers the gap.
		if(serviceBound == false && bindRequested == false) {
			bindRequested = true;
			
			final Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.audio.action.START", null, Audio121113.this, AudioService.class);		
			intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is created and registered only while its field is null, and onStop nulls
		// them after unregistering, so each start registers exactly one of each.
		if(audioServiceReceiver == null) {
			final IntentFilter intentFilter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio121113$AudioServiceReceiver(Audio121113.this);

			if(audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}
				
		if (ringtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio121113$SetRingtoneReceiver(Audio121113.this);

			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, intentFilter);
			}
		}
		
		if (playlistManagerReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.Audio121113.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121113.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121113.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121113.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121113.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio121113$PlaylistManagerReceiver(this);
			
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, intentFilter);
			}
		}
		
		// Run last so the seek bar reflects a service that was already bound.
		updateSeekBar();	
	}
	
	@Override
	protected void onStop() {

		super.onStop();
		
		// Skipped while the manager is saving or expanding.
		if (playlistExpandable) {
			if (Audio121113_PlaylistManager.isSavingOrExpanding(Audio121113.this) == false) {
				savePlaylist();
			}
		}
		
		if (expandTask != null) {
			expandTask.cancel(true);
			expandTask = null;
		}
		
		if(serviceBound || bindRequested) {
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}
		
		if(audioServiceReceiver != null) {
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

		
		// Clearing these cached views makes the next updateSeekBar and setTrackTitle look them up
		// again.
		trackTitleView = null;
		seekBar = null;
		
		hideRefreshProgress();
		
		InterstitialAdManager.onActivityStopped(Audio121113.this);
		
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
		
	/**
	 * "Playing" counts only when the service holds this playlist; then pause is shown and play
	 * hidden, otherwise the reverse.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		boolean isPlayingThisPodcast = isPlaying;
		
		if(isPlaying && isPlayingThisPlaylist() == false) {
			isPlayingThisPodcast = false;
		}

		if(playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}

		if(playButton != null) {
			if(isPlayingThisPodcast) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if(pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause); 
		}

		if(pauseButton != null) {
			if(isPlayingThisPodcast) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}				
	}
	
	private boolean hasTelephony() {
		final TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		
		// A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE counts as
		// none.
		return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Finds the seek bar again on every call and enables it only while the service holds this
	 * playlist. It uses the service's duration as the maximum and shows its position, with -1
	 * shown as 0:00. If the service is playing, progressUpdater is scheduled to run a second
	 * later. The title is fetched only when trackTitleView is null, and the listener and buttons
	 * are refreshed each time.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		
		if(seekBar != null) {
			if(audioService != null && isPlayingThisPlaylist()) {
				seekBar.setEnabled(true);
				
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());

					if(trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					int seekPosition = audioService.getPosition();

					if(seekPosition != -1) {
						seekBar.setProgress(seekPosition);
						setTimeCurrent(TimeFormatter.format(seekPosition));
					} else {
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}				
					// The position variable is reused for the duration; -1 again shows 0:00.
					seekPosition = audioService.getDuration();
					
					if(seekPosition != -1) {
						setTimeTotal(TimeFormatter.format(seekPosition));
					} else {
						setTimeTotal("0:00");
					}					

					if(audioService.isPlaying()) {
						seekBar.postDelayed(progressUpdater, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}			
				
				seekBar.setOnSeekBarChangeListener(new SeekBarListener7(Audio121113.this));	
				updatePlayPauseButtons(audioService.isPlaying());
			}  
				
			else {				
				seekBar.setEnabled(false);							
			}			
		}
	}

}
