/*
 * Shows a fixed list of tracks, plays them through a bound AudioService, and mirrors the service's
 * state in a seek bar, play and pause buttons, a title line and shuffle and repeat indicators. The
 * playlist is either built straight from four resource arrays or, when it is expandable, loaded or
 * expanded by Audio121146_PlaylistManager, whose broadcasts PlaylistManagerReceiver turns back
 * into calls on this activity. onStart binds the player service and registers three receivers, and
 * onStop unbinds, unregisters, drops cached views and saves the playlist, so all of them live only
 * while the activity is started. Shuffle and repeat modes are stored in a shared preferences file
 * and applied both to the local playlist and to the service's copy. A track-info request passes
 * from the context menu (pendingItem) to onPrepareDialog, which starts a lookup task
 * (pendingTask), and the result comes back through showTrackInfo or applyStreamMetadata into the
 * trackInfo fields that the dialog displays.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.widget.ListAdapter;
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
 * Acts as its own click listener, so the transport buttons and the two indicator boxes wired in
 * onCreate all arrive in onClick, where the view id picks the action.
 */
public class Audio121146 extends SherlockListActivity implements View.OnClickListener
{
	private static boolean enabledByDefault = true;
	private static HomeUpHelper homeUpHelper = new HomeUpHelper();
	
	/**
	 * Created with the activity on the main thread, so runnables posted from showTrackInfo and
	 * onPrepareDialog run there and may touch views.
	 */
	private final Handler handler = new Handler();
	/**
	 * The activity's own playlist; it stays null until it is built in onCreate or delivered by
	 * PlaylistManagerReceiver, which is why nearly every method checks it.
	 */
	Playlist playlist;
	PlaylistLoader backgroundJob;
	/**
	 * List scroll state restored from the bundle, applied once in onResume and then cleared.
	 */
	private Parcelable listState;
	private StreamType streamType = StreamType.STREAM;
	/**
	 * A single Toast is reused so that a quick series of mode changes replaces the text on screen
	 * instead of queueing one toast per change.
	 */
	private Toast toast = null;
	
	/**
	 * True when the track resources need expanding through the playlist manager; it gates the save
	 * in onStop and the reload in onRestart, and it survives recreation through the bundle.
	 */
	private boolean playlistExpandable;
	
	/**
	 * Refresh action of the options menu; null until the menu is created and whenever the menu
	 * drops the refresh item.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Records a spinner request made before refreshMenuItem existed, so onCreateOptionsMenu can
	 * show it once the item is there.
	 */
	private boolean progressShowing;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item.
	 */
	private boolean needRefreshAction;

	private PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Added to list positions to turn them into playlist indexes; at 0, list row 3 is playlist
	 * index 3.
	 */
	private int positionOffset;

	SeekBar seekBar;
	TextView timeCurrent;
	private TextView timeTotal;
	private TextView trackTitle;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	
	/**
	 * Started by AudioServiceReceiver on Paused and stopped on Preparing, Playing and Stopped; its
	 * runnable gets this activity.
	 */
	ProgressTimer progressUpdater = new ProgressTimer(new BlinkRunnableAlt4(this));
	
	/**
	 * -1 means not yet resolved; onCreate fetches it from ActionBarHelper once and later calls
	 * reuse it.
	 */
	int themeId = -1;

	private CacheSyncTask13 metadataTask;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingInstance;
	
	/**
	 * serviceBound means the connection is up; serviceBinding marks a bindService call already
	 * sent, so onStart and playTrack do not bind twice. onStop unbinds when either is set and
	 * clears both.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;
	
	/**
	 * Feature switches: onCreateContextMenu adds the matching entries only while they are on, and
	 * onContextItemSelected checks them again before acting.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationSoundEnabled = true;
	private boolean alarmSoundEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	// Share provider of the options menu, kept so its intent can follow track changes
	private ShareActionProvider shareActionProvider;
	
	/**
	 * When set, refreshList starts track 0 once, provided both the playlist and the service are
	 * present; onCreate clears it.
	 */
	boolean pendingAutoPlay;
	
	/**
	 * Display rotation read in onCreate; stays -1 if the window manager or display is unavailable.
	 */
	private int displayRotation = -1;
	
	/**
	 * Ids for the managed dialogs that onCreateDialog builds and onPrepareDialog fills.
	 */
	private final static int DIALOG_LOADING = 0;
	private final static int DIALOG_TRACK_INFO = 2;
	private final static int DIALOG_GET_TRACK_INFO = 3;

	/**
	 * The running track-info lookup; showTrackInfo clears it and onDestroy cancels it.
	 */
	TrackInfoTask3 pendingTask;
	/**
	 * Item whose info was requested; it is saved under "GettingTrackInfo", so a recreated activity
	 * knows a lookup was under way.
	 */
	AudioItem pendingItem;
	/**
	 * Compared in hasNewHtml and saved in the bundle; volatile, so a write on one thread is seen
	 * by reads on others.
	 */
	volatile String trackInfoHtml;

	/**
	 * Saved and restored with the bundle; while true, onCreate loads the playlist with a max age
	 * of 0 and onSaveInstanceState records the dialog's scroll offset.
	 */
	boolean showingTrackInfo;
	boolean blinkVisible = false;
	/**
	 * Last text given to setTrackTitle; the receivers compare it with the no_track string to
	 * decide whether to blank the title.
	 */
	String statusText;
	
	/**
	 * Values shown by the track-info dialog; applyStreamMetadata and the lookup callbacks fill
	 * them, onPrepareDialog renders them and the bundle carries them across recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Scroll offset of the track-info ScrollView; it is saved only while the dialog is showing and
	 * ScrollToPositionRunnable9 gets this activity to restore it.
	 */
	int scrollY;
	/**
	 * Inflated track-info layout, kept so onPrepareDialog can look up and fill its rows each time
	 * the dialog is shown.
	 */
	private View trackInfoView;

	/**
	 * When null, the cache actions of the context menu start AudioCacheService with an intent
	 * instead of calling it directly.
	 */
	AudioCacheService audioCacheService;
	private AudioServiceReceiver audioServiceReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * Bound player service, set through playerConnection and cleared in onDestroy; every use
	 * checks it for null first.
	 */
	AudioService audioService;
	
	boolean cacheBound;

	private ServiceConnection playerConnection = new PlayerServiceConnectionAlt(this);
	
	private ServiceConnection cacheConnection = new CacheServiceConnectionAlt4(this);
	
	/**
	 * The manager receives the max age unchanged: 24*60*60*1000 = 86,400,000 ms (one day) from
	 * onCreate and onRestart, or 0 when track info is involved. The answer comes back as
	 * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED in PlaylistManagerReceiver.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121146.PlaylistManager.action.LOAD", null, this, Audio121146_PlaylistManager.class);
		intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", "Audio121146_playlist.json");
		intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * The first call creates the adapter and later calls only swap the playlist into it; then the
	 * scroll position written by savePosition is restored, defaulting to the top.
	 */
	void refreshList(ListView lv) {
		if(lv != null) {
			ListAdapter la = getListAdapter();
			if(la == null) {
				la = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio121146);
				setListAdapter(la);
			} else {
				// The cast relies on the adapter having been set by the branch above, which always
				// installs a PlaylistAdapter.
				PlaylistAdapter pla = (PlaylistAdapter)la;
				if(pla != null) {
					pla.setPlaylist(playlist);
				}
			}
			
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if(prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				ListView listView = getListView();
				listView.setSelectionFromTop(index, top);
			}

			// One-shot autoplay: track 0 starts if the service is still preparing, or if it is
			// stopped and holds some other playlist. The flag is cleared in every case, so it
			// never fires a second time.
			if(pendingAutoPlay && playlist != null && audioService != null) {
				boolean isPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				if(audioService.isPreparing() || (audioService.isStopped() && !isPlaylist)) {
					playTrack(0);
				}
				pendingAutoPlay = false;
			}
		}
	}
	
	// Fills in the track info fields for a live stream from its metadata
	void applyStreamMetadata(AudioItem item, StreamMetadata metadata) {
		// StreamMetadata.empty() is compared by identity. Both it and null give a title-only view
		// with an empty stream block. A song title is added after two line separators: item
		// "Radio" with song "Song" gives "Radio", a blank line, then "Song". A status of 0 reads
		// offline and any other value reads online.
		if(metadata != null && metadata != StreamMetadata.empty()) {
			String newline = System.getProperty("line.separator");
			if(metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
					: getString(R.string.metadata_status_offline)).append(newline)
					.append(getString(R.string.metadata_current_listeners,
					Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(newline)
					.append(getString(R.string.metadata_peak_listeners,
					Integer.valueOf(metadata.getPeakListeners()))).append(newline)
					.append(getString(R.string.metadata_max_listeners,
					Integer.valueOf(metadata.getMaxListeners()))).append(newline)
					.append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
					.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Streams carry no artist, album or year, so these are blanked and onPrepareDialog hides
		// their rows.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}
	
	/**
	 * Clearing the pending lookup first means a later onDestroy will not cancel a finished task;
	 * the dialog update is posted to the handler rather than run inside the caller.
	 */
	void showTrackInfo(AudioItem item, StreamMetadata metadata) {
		pendingTask = null;
		pendingItem = null;
		if(handler != null) {
			handler.post(new TrackLoadedRunnableAlt2(this, item, metadata));
		}
	}
	
	// Hands the new playlist to the service, keeping the service's current track selected
	void syncServicePlaylist(Playlist newPlaylist) {
		if(audioService != null && newPlaylist != null) {
			Playlist sp = audioService.getPlaylist();
			if(sp != null) {
				// When the service's playlist equals the activity's current one, the new playlist
				// keeps its own index and only takes the player state.
				if(!sp.equals(playlist)) {
					// A different playlist in the service is left alone: the service keeps it and
					// the method returns without handing anything over.
					if(!sp.isSamePlaylist(newPlaylist)) {
						return;
					}
					// The service's own index is preferred; if it is -1 or no longer points at the
					// item actually playing, that item is searched in the new list, first as an
					// item and then by URI. Example: service index 4 while the playing item sits
					// at 2 in the new list gives selection 2.
					int selection = sp.getCurrentIndex();
					if(selection == -1 
					|| !AudioItem.isSameItem(sp.getItem(selection), audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if(item != null) {
							selection = newPlaylist.indexOf(item);
							if(selection == -1) {
								selection = newPlaylist.indexOfUri(item.getUri());
							}
						} else {
							selection = -1;
						}
					}
					// A selection that was not found (-1) or is out of range leaves the new
					// playlist's index untouched.
					if(newPlaylist.isValidIndex(selection)) {
						newPlaylist.setCurrentIndex(selection);
					}
				}
				// Also reached when the service has no playlist; in that case the service gets the
				// new one without any index matching.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}
	
	/**
	 * Applies the order to the local playlist and to the service's copy, updates the indicator,
	 * stores the name under PLAYLIST_MODE and toasts a non-empty message. Passing null, as the
	 * options menu does, changes the mode silently.
	 */
	private void setPlaylistMode(PlayOrder mode, String message) {
		if(playlist != null) {
			playlist.setPlayOrder(mode);
			if(mode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist sp = audioService != null ? audioService.getPlaylist() : null;
		if(sp != null) {
			sp.setPlayOrder(mode);
			if(mode == PlayOrder.SHUFFLE) {
				// The service's copy is reshuffled only when there is no local list or
				// hasSameOrder reports a different order from the one just shuffled locally.
				if(playlist == null || !sp.hasSameOrder(playlist)) {
					sp.shuffle();
				}
			}
		}
		updateShuffleIndicator(mode);
		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if(message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Every mode other than SHUFFLE shows the off icon.
	 */
	void updateShuffleIndicator(PlayOrder mode) {
		ImageView shuffleButton = (ImageView)findViewById(R.id.indicator_shuffle);
		if(shuffleButton != null) {
			switch (mode) {
			case SEQUENTIAL: shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off)); break;
			case SHUFFLE: shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on)); break;
			default: shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off)); break;
			}
		}
	}
	
	/**
	 * Same steps as setPlaylistMode: service, local playlist, indicator, the REPEAT_MODE
	 * preference, and a toast only for a non-empty message.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if(audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if(playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if(message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Unrecognised modes fall back to the off icon, the same as OFF.
	 */
	void updateRepeatIndicator(RepeatMode mode) {
		ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
		if(indicator != null) {
			switch(mode) {
			case OFF: indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off)); break;
			case ONE_TRACK: indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one)); break;
			case ALL_TRACKS: indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all)); break;
			default: indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off)); break;
			}
		}
	}
	
	/**
	 * The pause button shows only while playback runs and the service holds this activity's
	 * playlist; in every other case the play button shows. Both views are looked up lazily because
	 * onStop does not keep them.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		boolean isPlayingPlaylist = isPlaying && isPlayingPlaylist();
		if(playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if(playButton != null) {
			if(isPlayingPlaylist) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if(pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if(pauseButton != null) {
			if(isPlayingPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * False without a bound cache service or for a null or empty URI; otherwise the answer is
	 * whether the file at the cache service's path for that URI exists.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getPath(uri)).exists();
	}
	
	/**
	 * Null never counts as new; any other value counts as new when it differs from trackInfoHtml.
	 * onPrepareDialog passes a live stream's URI here to decide whether to fetch stream info.
	 */
	boolean hasNewHtml(String html) {
		return html != null && !html.equals(trackInfoHtml);
	}
	
	/**
	 * Selects the index locally, hands the playlist to the service with autoplay off, then sends
	 * the play action with the index as TRACK_INDEX.
	 */
	void playTrack(int selection) {
		if (this.playlist != null) {
			this.playlist.setCurrentIndex(selection);
		}
		
		// The index is used as an adapter position, so refreshList must already have installed the
		// adapter.
		AudioItem item = (AudioItem)getListAdapter().getItem(selection);
		if(item != null) {
			if(audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoPlay(false);
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", selection);
				startService(intent);
				// Dropping the title view makes updateSeekBar look it up again and fill it with
				// the service's now-playing text.
				trackTitle = null;
				// If the service is not bound yet, it is bound with the same intent and the
				// connection takes over; otherwise the seek bar is refreshed at once.
				if(!serviceBound) {
					serviceBinding = true;
					bindService(intent, playerConnection, BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	}

	/**
	 * Joins title and the non-empty details as "title (album, artist, year)". Example: title "A",
	 * no album, artist "B", year "1960" gives "A (B, 1960)"; a title alone gives "A". When the
	 * item shows its URI, the URI follows after a space, and an item without a title yields just
	 * its URI.
	 */
	private String describeItem(AudioItem item) {
		String description = "";
		
		if(item != null) {
			String title = item.getTitle();
			if(title != null && title.length() > 0) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String date = item.getYear();
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasDate = date != null && date.length() > 0;
				if(hasAlbum || hasArtist || hasDate) {
					StringBuilder buf = new StringBuilder();
					buf.append(title);
					buf.append(" (");
					if (hasAlbum) {
						buf.append(album);
						if (hasArtist) {
							buf.append(", ");
							buf.append(artist);
						}
						if (hasDate) {
							buf.append(", ");
							buf.append(date);
						}
					} else if (hasArtist) {
						buf.append(artist);
						if (hasDate) {
							buf.append(", ");
							buf.append(date);
						}
					} else if (hasDate) {
						buf.append(date);
					}
					buf.append(")");
					description = buf.toString();
				} else {
					description = title;
				}
				if(item.showsUri()) {
					if(description.length() > 0) {
						description += " ";
					}
					description += item.getUri();
				}
			} else {
				String url = item.getUri();
				if(url != null && url.length() > 0) {
					description += item.getUri();
				}
			}
		}

		// The result is wrapped in R.string.listening_to; a null item or an empty description
		// gives "".
		description = description.length() > 0 ? getString(R.string.listening_to, description) : "";
		return description;
	}

	/**
	 * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
	 * item is not a live stream, and the device has telephony or the type is not a ringtone; each
	 * failure shows a long toast. On success the item, folder and type go to SetRingtoneService.
	 */
	private void setRingtone(int selection, int ringtoneType) {
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (this.playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(selection)) {
					item = playlist.getItem(selection);
				}
				if (item != null) {
					if (item.getStreamType().isLive()) {
						String message = getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType));
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					} else if(hasTelephony() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
						intent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					} else {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			String message = getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType));
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Throws IllegalArgumentException for any other value; setRingtone passes only the three
	 * RingtoneManager types.
	 */
	private String ringtoneTypeName(int ringtoneType) {
		String name;
		switch(ringtoneType) {
		case RingtoneManager.TYPE_ALARM: name = getString(R.string.alarm_sound); break;
		case RingtoneManager.TYPE_NOTIFICATION: name = getString(R.string.notification_sound); break;
		case RingtoneManager.TYPE_RINGTONE: name = getString(R.string.ringtone); break;
		default: throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return name;
	}

	/**
	 * Null or empty text is ignored; otherwise the shared toast gets the new text and is shown
	 * again.
	 */
	private void showToast(String text) {
		if(text != null && text.length() > 0) {
			if(toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if(toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}
	
	private void setTotalTime(String text) {
		if(timeTotal == null) {
			timeTotal = (TextView)findViewById(R.id.time_total);
		}
		if(timeTotal != null) {
			timeTotal.setText(text);
		}
	}

	/**
	 * The view is looked up lazily, because onStop does not keep it and later calls find it again.
	 */
	final void setCurrentTime(String text) {
		if(timeCurrent == null) {
			timeCurrent = (TextView)findViewById(R.id.time_current);
		}
		if(timeCurrent != null) {
			timeCurrent.setText(text);
		}
	}
	
	/**
	 * Builds the playlist shell with the current modes, publishes it as the manager's current
	 * playlist, then asks the manager to expand the four resource arrays into it and save it to
	 * the JSON file. The spinner stays until PlaylistManagerReceiver sees PLAYLIST_EXPANDED or
	 * ERROR_EXPANDING.
	 */
	final void expandPlaylist() {
		Intent expandIntent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121146.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio121146_PlaylistManager.class);
		PlaylistExpander expander = new PlaylistExpander(this);
		// Uses the same id string as the playlist built in onCreate.
		Playlist playlist = expander
				.setId("Audio121146/playlist_578173_608504_121146")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlayOrder(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName())
				.build();
		if (playlist != null) {
			Audio121146_PlaylistManager.setCurrentPlaylist(playlist);
			expandIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID", R.array.Audio121146_track_files);
			expandIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio121146_track_titles);
			expandIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio121146_track_descriptions);
			expandIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio121146_track_types);
			expandIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", "Audio121146_playlist.json");
			expandIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			showProgressSpinner();
		} else {
			// When no playlist can be built, the list is redrawn with whatever playlist the
			// activity already holds.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * Records the text in statusText and renews the share intent, so the share action reflects the
	 * current track after every title change.
	 */
	final void setTrackTitle(String text) {
		statusText = text;
		if(trackTitle == null) {
			trackTitle = (TextView)findViewById(R.id.track_title);
		}
		if(trackTitle != null) {
			trackTitle.setText(text);
		}
		if(shareActionProvider != null) {
			shareActionProvider.setShareIntent(createShareIntent());
		}
	}

	/**
	 * The saved preference wins and defaults to OFF when nothing was stored. A stored name that
	 * matches no enum constant makes valueOf throw IllegalArgumentException.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
		if(prefs != null) {
			repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if(repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else if(audioService != null) {
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}
	
	/**
	 * Same lookup as getRepeatMode under PLAYLIST_MODE, defaulting to SEQUENTIAL.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder mode = null;
		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
		if(prefs != null) {
			mode = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		if(mode == null) {
			if(playlist != null) {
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
	 * Stores the first visible row and its pixel offset, for example index 7 and top -20 when row
	 * 7 is scrolled 20 px up, so refreshList can restore the view. The player state and current
	 * index are stored too when a playlist exists.
	 */
	private void savePosition() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : (v.getTop());

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if(prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if(playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True only when the service is bound and holds a playlist that isSamePlaylist matches;
	 * transport buttons and receivers use it to tell whether the service is playing this list.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}
	
	/**
	 * A missing TelephonyManager counts as telephony; only PHONE_TYPE_NONE reports false, which
	 * hides the ringtone entry and blocks setting a ringtone.
	 */
	private boolean hasTelephony() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Text priority: the service's now-playing text (unless it is the no_track string) followed by
	 * the URI when shown; else the local current item via describeItem; else "listening to" the
	 * app name.
	 */
	private Intent createShareIntent() {
		String trackName = "";
		if(audioService != null && audioService.hasTrack()) {
			String textTitle = audioService.getNowPlayingText();
			if (textTitle != null && textTitle.length() > 0
					&& !textTitle.equals(getString(R.string.no_track))) {
				trackName = getString(R.string.listening_to, textTitle);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.showsUri()) {
				if (trackName.length() > 0) {
					trackName += " ";
				}
				trackName += item.getUri();
			}
		} else if(playlist != null && playlist.getCurrentIndex() != -1) {
			trackName = describeItem(playlist.getCurrentItem());
		}
		if(trackName.length() == 0) {
			trackName = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, trackName);
		return shareIntent;
	}

	/**
	 * Before the menu exists, the request is only recorded; onCreateOptionsMenu replays it once
	 * refreshMenuItem has been found.
	 */
	private void showProgressSpinner() {
		if(refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressShowing = false;
		} else {
			progressShowing = true;
		}
	}

	/**
	 * Also clears a recorded request, so a menu created later will not show a stale spinner.
	 */
	final void hideProgressSpinner() {
		if(refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressShowing = false;
	}
	
	/**
	 * The seek bar is looked up on every call and is enabled only while the service holds this
	 * playlist. A position or duration of -1 is shown as "0:00". While playing, seekUpdater is
	 * posted 1000 ms later, and the change listener is replaced on every call.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if(seekBar != null) {
			if(audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if(audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					if(trackTitle == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int currentTime = audioService.getPosition();
					if(currentTime != -1) {
						seekBar.setProgress(currentTime);
						setCurrentTime(TimeFormatter.format(currentTime));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int totalTime = audioService.getDuration();
					if(totalTime != -1) {
						setTotalTime(TimeFormatter.format(totalTime));
					} else {
						setTotalTime("0:00");
					}
					if(audioService.isPlaying()) {
						seekBar.postDelayed(seekUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new ProgressSeekListenerAlt2(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}
	
	/**
	 * Posted by updateSeekBar one second ahead while the service is playing.
	 */
	Runnable seekUpdater = new ProgressUpdateRunnableAlt3(this);
	
	/**
	 * Publishes this playlist to the manager, then asks it to save to the JSON file; the manager
	 * answers with PLAYLIST_SAVED.
	 */
	final void savePlaylist() {
		Intent saveIntent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121146.PlaylistManager.action.SAVE", null, this, Audio121146_PlaylistManager.class);
		saveIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", "Audio121146_playlist.json");
		Audio121146_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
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

	@Override
	public void onClick(View view) {
		if(view != null) {
			int id = view.getId();
			if(id == R.id.play) {
				if(audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Plays from the playlist's current index, or 0 when there is no playlist.
					intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if(id == R.id.pause) {
				if(audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if(id == R.id.stop) {
				if(audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if(id == R.id.prev) {
				if(isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
					startService(intent);
				} else if(playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if(adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if(id == R.id.next) {
				if(isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else if(playlist != null) {
					playlist.advance(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if(adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if(id == R.id.indicator_shuffle_box) {
				if(getPlaylistMode() == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if(id == R.id.indicator_repeat_box) {
				RepeatMode mode = getRepeatMode();
				switch(mode) {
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

	@Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        boolean handled = false;

        int selection = menuItem.getItemId();
    	if (selection != -1) {
    		selection += positionOffset;
	        switch (menuItem.getGroupId()) {
	        // The ringtone and notification groups reuse the RingtoneManager constants, so the
	        // group ids defined at the end of the class must differ from them for the case labels
	        // to stay distinct.
	        case RingtoneManager.TYPE_RINGTONE:
	        	if(ringtoneEnabled) {
	        		setRingtone(selection, RingtoneManager.TYPE_RINGTONE);
	        	}
	        	break;
	        case RingtoneManager.TYPE_NOTIFICATION:
	        	if(notificationSoundEnabled) {
	        		setRingtone(selection, RingtoneManager.TYPE_NOTIFICATION);
	        	}
	        	break;
	        case CONTEXT_MENU_GROUP_ALARM:
	        	if(alarmSoundEnabled) {
	        		setRingtone(selection, RingtoneManager.TYPE_ALARM);
	        	}
	        	break;
	        case CONTEXT_MENU_GROUP_INFO:
	        	if (playlist != null) {
	        		AudioItem item = playlist.getItem(selection);
					if(item != null) {
						item.getStreamType().isLive();
						// Only records the item; showDialog then triggers onPrepareDialog, which
						// starts the lookup for pendingItem.
						pendingItem = item;
						showDialog(DIALOG_GET_TRACK_INFO);
					}
	        	}
	        	break;
	        case CONTEXT_MENU_GROUP_SHARE:
	    		if(shareEnabled) {
	    			Intent shareIntent = null;
		    		if (this.playlist != null) {
						AudioItem item = playlist.getItem(selection);
						if(item != null) {
							String description = describeItem(item);
							if(description.length() == 0)
								description = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, description);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
		    		} else {
		    			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		    		}
		    		if(shareIntent != null) {
		    			startActivity(shareIntent);
		    		}
	    		}
	        	break;
	        case CONTEXT_MENU_GROUP_PLAY:
	        	playTrack(selection);
	        	break;
	        case CONTEXT_MENU_GROUP_START:
	        	playTrack(selection);
	        	break;
	        case CONTEXT_MENU_GROUP_CANCEL_CACHE:
	        	if(playlist != null && audioCacheService != null) {
	        		AudioItem item = playlist.getItem(selection);
	        		if(item != null) {
	        			audioCacheService.cancelDownload(item.getUri());
	        		}
	        	}
	        	break;
	        case CONTEXT_MENU_GROUP_CLEAR_CACHED:
				if(playlist != null) {
					AudioItem item = playlist.getItem(selection);
					if(item != null) {
						if(audioCacheService != null) {
							audioCacheService.deleteItem(item.getUri());
						} else {
							Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DELETE", 
								null, getApplicationContext(), 
								AudioCacheService.class);
							intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", item.getUri());
							startService(intent);
						}
					}
				}
	        	break;
	        case CONTEXT_MENU_GROUP_CACHE:
				if(playlist != null) {
					AudioItem item = playlist.getItem(selection);
					// Only cacheable, non-live items are downloaded; without a bound cache service
					// the download is sent as an intent with AUTOPLAY false.
					if(item != null && item.isCacheable() && !item.getStreamType().isLive()) {
						if(audioCacheService != null) {
							audioCacheService.startDownload(item.getUri(), false, false);
						} else {
							Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD", 
								null, getApplicationContext(), 
								AudioCacheService.class);
							intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", item.getUri());
							intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
	        	break;
	        case CONTEXT_MENU_GROUP_CACHE_AND_PLAY:
				if(playlist != null) {
					AudioItem item = playlist.getItem(selection);
					// Same as the cache case, but with autoplay set to true.
					if(item != null && item.isCacheable() && !item.getStreamType().isLive()) {
						if(audioCacheService != null) {
							audioCacheService.startDownload(item.getUri(), false, true);
						} else {
							Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD", 
								null, getApplicationContext(), 
								AudioCacheService.class);
							intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", item.getUri());
							intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
	        	break;
	        case CONTEXT_MENU_GROUP_PAUSE:
	        	// Pause, and stop below, act only on the track currently selected in the playlist
	        	// the service is playing.
	        	if(audioService != null && playlist != null && 
	        	(playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(selection))) {
    				audioService.refresh();
    				audioService.setAutoPlay(false);
    				Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
	        		startService(intent);
	        	}
	        	break;
	        case CONTEXT_MENU_GROUP_STOP:
	        	if(audioService != null && playlist != null && 
	        	(playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(selection))) {
    				audioService.refresh();
    				audioService.setAutoPlay(false);
    				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
	        		startService(intent);
	        	}
	        	break;
	        case CONTEXT_MENU_GROUP_RESTART:
	        	// On the playing track this seeks to 0 and resets the cached length; for any other
	        	// track only the cached length is reset, and only when the cache service is bound.
	        	// The list is redrawn only if something changed.
	        	boolean changed = false;
	        	if(audioService != null && playlist != null) {
	        		if(playlist.isSamePlaylist(audioService.getPlaylist())
	        		&& playlist.isCurrentIndex(selection)) {
	    				audioService.refresh();
	    				audioService.setAutoPlay(false);
	    				audioService.seekTo(0);
	    				if(audioCacheService != null) {
		    				audioCacheService.setLength(playlist.getItemUri(selection), 0);
	    				}
	    				changed = true;
		        	} else if(audioCacheService != null) {
	    				audioCacheService.setLength(playlist.getItemUri(selection), 0);
	    				changed = true;
		        	}
	        		if(changed) {
	    				BaseAdapter adapter = (BaseAdapter)getListAdapter();
	    				if(adapter != null) {
	    					adapter.notifyDataSetChanged();
	    				}
	        		}
	        	}
	        	break;
	        default:
                // Unknown groups return the superclass answer at once, while every handled group
                // reports true.
                return super.onContextItemSelected(menuItem);
	        }
	        handled = true;
    	} else {
            handled = super.onContextItemSelected(menuItem);
    	}

        return handled;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    setContentView(R.layout.audio_list);
	    ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
	    if(stub != null) {
		    stub.setLayoutResource(R.layout.music_controls);
		    // With View.NO_ID, the inflated view keeps the id from its own layout.
		    stub.setInflatedId(View.NO_ID);
		    View stubView = stub.inflate();
		    if(stubView == null) {
		    	stub.setVisibility(View.GONE);
		    } else {
		    	TextView trackTitle = (TextView)stubView.findViewById(R.id.track_title);
		    	if(trackTitle != null) {
		    		// parseColor throws IllegalArgumentException for a malformed string; catching
		    		// it leaves the title with its default color.
		    		try {
		    			trackTitle.setTextColor(Color.parseColor("#bebebe"));
		    		} catch(IllegalArgumentException e) { }
		    	}
		    }
	    }
	    playButton = (ImageButton)findViewById(R.id.play);
	    if(playButton != null) {
	    	playButton.setOnClickListener(this);
	    }
	    pauseButton = (ImageButton)findViewById(R.id.pause);
	    if(pauseButton != null) {
	    	pauseButton.setOnClickListener(this);
	    }
	    ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
	    if(prevButton != null) {
	    	prevButton.setOnClickListener(this);
	    }
	    ImageButton nextButton = (ImageButton)findViewById(R.id.next);
	    if(nextButton != null) {
	    	nextButton.setOnClickListener(this);
	    }
		View indicator = findViewById(R.id.indicator_shuffle_box);
		if(indicator != null) {
			indicator.setOnClickListener(this);
		}
		indicator = findViewById(R.id.indicator_repeat_box);
		if(indicator != null) {
			indicator.setOnClickListener(this);
		}
		if(themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar bar = getSupportActionBar();
		if(bar != null) {
			ActionBarHelper.setupActionBar(bar, false, 
			homeUpHelper.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, bar, themeId);
		}
		ListView lv = getListView();
		registerForContextMenu(lv);
		
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if(backgroundImage != null) {
			ImageLoader.load(backgroundImage, 
				getResources(), 
				R.drawable.audio121146_background_image);
		}
		View frostingView = findViewById(R.id.background_frosting);
		if(frostingView != null) {
			// ARGB value: alpha 0x7f (127 of 255) over grey channels of 0x33, so the frosting is
			// about half transparent.
			frostingView.setBackgroundColor(0x7f333333);
		}

	    boolean isViewingTrackInfo = false;
		// A saved pendingItem means a lookup was under way; together with showingTrackInfo it
		// makes the load below use a max age of 0.
		if(savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoHtml = savedInstanceState.getString("LastBad7Html");
			StringBuilder buf = new StringBuilder();
			buf.append("got mLastBad7Html: ");
			buf.append(trackInfoHtml);
			pendingItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			if(pendingItem != null) {
				isViewingTrackInfo = true;
			}
			
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			scrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			statusText = savedInstanceState.getString("StatusText");
			if(statusText != null) {
				setTrackTitle(statusText);
			}
			progressShowing = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		pendingAutoPlay = false;
		// If the manager is idle, an expandable playlist is loaded asynchronously (cached for a
		// day unless track info is involved), and a plain one is built from the resource arrays
		// and shown at once. If the manager is busy, its broadcast will deliver the playlist
		// later.
		if(!Audio121146_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio121146_track_types, R.array.Audio121146_track_files);
			if(playlistExpandable) {
				needRefreshAction = true;
				loadPlaylist(!showingTrackInfo && !isViewingTrackInfo ? 24*60*60*1000 : 0);
			} else {
				PlaylistExpander expander = new PlaylistExpander(this);
				playlist = expander
						.setId("Audio121146/playlist_578173_608504_121146")
						.fromResources(this, R.array.Audio121146_track_files, R.array.Audio121146_track_titles, R.array.Audio121146_track_descriptions, R.array.Audio121146_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlayOrder(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName())
						.build();
				refreshList(lv);
			}
		} else {
			// After a fresh start the flags are computed again; after recreation they come from
			// the bundle.
			if(savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio121146_track_types, R.array.Audio121146_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio121146_PlaylistManager.isExpanding(this)) {
				showProgressSpinner();
			}
		}
	    // Makes the volume keys adjust the music stream while this activity is in front.
	    setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		LinearLayout layout = (LinearLayout)findViewById(R.id.contentLayout);
		InterstitialAdManager.showBanner(this, layout);
		ScreenHelper.apply(this);
		WindowManager wm = (WindowManager)getSystemService(WINDOW_SERVICE);
	    if(wm != null) {
	    	Display display = wm.getDefaultDisplay();
	    	if(display != null) {
	    		displayRotation = display.getRotation();
	    	}
	    }
	}

	@Override
	public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(contextMenu, view, menuInfo);

    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
    	int selection = info.position + positionOffset;
    	if (playlist != null && playlist.isValidIndex(selection)) {
        	AudioItem item = playlist.getItem(selection);
        	if (item != null) {
        		contextMenu.setHeaderTitle(item.getTitle());
        		contextMenu.add(CONTEXT_MENU_GROUP_INFO, info.position, 0, R.string.audio_context_menu_track_info);
        	} else {
        		contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
        	}
        	if(ringtoneEnabled && hasTelephony()) {
        		contextMenu.add(RingtoneManager.TYPE_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
        	}
        	if(notificationSoundEnabled) {
        		contextMenu.add(RingtoneManager.TYPE_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
        	}
        	if(alarmSoundEnabled) {
        		contextMenu.add(CONTEXT_MENU_GROUP_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
        	}
	    	if(shareEnabled) {
	    		contextMenu.add(CONTEXT_MENU_GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
	    	}
    	}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch(id) {
		case DIALOG_LOADING:
			dialog = DialogFactory.createAboutDialog(this);
			break;
		case DIALOG_TRACK_INFO:
			LayoutInflater layoutInflater = LayoutInflater.from(this);
			View layout = layoutInflater.inflate(R.layout.audio_track_info, null);
		    trackInfoView = layout;
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(layout)
				.setPositiveButton(android.R.string.ok, new ClickFlagClearer(this))
				.setOnCancelListener(new CancelFlagClearer(this))
				.create();
			break;
		case DIALOG_GET_TRACK_INFO:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new LoadCancelListener4(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if(shareMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if(item != null) {
				ShareActionProvider shareProvider = (ShareActionProvider)item.getActionProvider();
				shareActionProvider = shareProvider;
				if(shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if(needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if(progressShowing) {
				showProgressSpinner();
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
		AudioService svc = audioService;
		if(pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		pendingItem = null;
		audioService = null;
		if(backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		final int selection = position + positionOffset;
		if(selection >= 0) {
			playTrack(selection);
		}
		super.onListItemClick(l, v, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
	    // Handle item selection
	    switch (item.getItemId()) {
	    case R.id.stop:
	    	handled = true;
	    	if(audioService != null) {
		        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
		        startService(intent);
	    	}
	    	break;
	    case R.id.refresh:
	    	handled = true;
	    	savePosition();
	    	expandPlaylist();
	    	break;
	    case R.id.share:
	    	handled = true;
	    	startActivity(createShareIntent());
	    	break;
	    case R.id.shuffle_mode_on:
	    	setPlaylistMode(PlayOrder.SHUFFLE, null);
	    	break;
	    case R.id.shuffle_mode_off:
	    	setPlaylistMode(PlayOrder.SEQUENTIAL, null);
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
	    	if(playlist != null) {
	    		AudioService svc = audioService;
	    	}
	    	// Reached on every goto_current_track selection, with or without a playlist.
	    	Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
	    	handled = true;
	    	break;
	    }
	    if(!handled) {
	    	handled = ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	    }
	    return handled;
	}

	@Override
	protected void onPause() {
		InterstitialAdManager.onActivityPaused(this);
		super.onPause();
		// The list position is saved on every pause, so refreshList can restore it later.
		savePosition();
		this.retainingInstance = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if(id == DIALOG_TRACK_INFO) {
			if(showingTrackInfo) {
				if(trackInfoView != null) {
					TextView titleTextView = (TextView)trackInfoView.findViewById(R.id.title_text);
					if(titleTextView != null) {
						if(trackInfoTitle != null 
						&& trackInfoTitle.length() > 0) {
							titleTextView.setText(trackInfoTitle);
						} else {
							titleTextView.setText(getString(R.string.track_has_no_title));
						}
					}
					
					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
					if(trackInfoArtist != null 
					&& trackInfoArtist.length() > 0) {
						if(artistHeading != null) {
							artistHeading.setVisibility(View.VISIBLE);
						}
						if(artistLine != null) {
							artistLine.setVisibility(View.VISIBLE);
						}
						if(artistTextView != null) {
							artistTextView.setText(trackInfoArtist);
							artistTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if(artistHeading != null) {
							artistHeading.setVisibility(View.GONE);
						}
						if(artistLine != null) {
							artistLine.setVisibility(View.GONE);
						}
						if(artistTextView != null) {
							artistTextView.setVisibility(View.GONE);
						}
					}
					
					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView albumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
					if(trackInfoAlbum != null 
					&& trackInfoAlbum.length() > 0) {
						if(albumHeading != null) {
							albumHeading.setVisibility(View.VISIBLE);
						}
						if(albumLine != null) {
							albumLine.setVisibility(View.VISIBLE);
						}
						if(albumTextView != null) {
							albumTextView.setText(trackInfoAlbum);
							albumTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if(albumHeading != null) {
							albumHeading.setVisibility(View.GONE);
						}
						if(albumLine != null) {
							albumLine.setVisibility(View.GONE);
						}
						if(albumTextView != null) {
							albumTextView.setVisibility(View.GONE);
						}
					}
					
					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
					if(trackInfoYear != null 
					&& trackInfoYear.length() > 0) {
						if(yearHeading != null) {
							yearHeading.setVisibility(View.VISIBLE);
						}
						if(yearLine != null) {
							yearLine.setVisibility(View.VISIBLE);
						}
						if(yearTextView != null) {
							yearTextView.setText(trackInfoYear);
							yearTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if(yearHeading != null) {
							yearHeading.setVisibility(View.GONE);
						}
						if(yearLine != null) {
							yearLine.setVisibility(View.GONE);
						}
						if(yearTextView != null) {
							yearTextView.setVisibility(View.GONE);
						}
					}
					
					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					if(trackInfoShoutcast != null 
					&& trackInfoShoutcast.length() > 0) {
						if(shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.VISIBLE);
						}
						if(shoutcastLine != null) {
							shoutcastLine.setVisibility(View.VISIBLE);
						}
						if(shoutcastTextView != null) {
							shoutcastTextView.setText(trackInfoShoutcast);
							shoutcastTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if(shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.GONE);
						}
						if(shoutcastLine != null) {
							shoutcastLine.setVisibility(View.GONE);
						}
						if(shoutcastTextView != null) {
							shoutcastTextView.setVisibility(View.GONE);
						}
					}
					
					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
					if(trackInfoDescription != null 
					&& trackInfoDescription.length() > 0) {
						if(descriptionHeading != null) {
							descriptionHeading.setVisibility(View.VISIBLE);
						}
						if(descriptionLine != null) {
							descriptionLine.setVisibility(View.VISIBLE);
						}
						if(descriptionTextView != null) {
							descriptionTextView.setText(trackInfoDescription);
							descriptionTextView.setVisibility(View.VISIBLE);
							ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if(sv != null) {
								sv.post(new ScrollToPositionRunnable9(this, sv));
							}
						}
					} else {
						if(descriptionHeading != null) {
							descriptionHeading.setVisibility(View.GONE);
						}
						if(descriptionLine != null) {
							descriptionLine.setVisibility(View.GONE);
						}
						if(descriptionTextView != null) {
							descriptionTextView.setVisibility(View.GONE);
						}
					}
				}
			}
		} else if(id == DIALOG_GET_TRACK_INFO) {
			// A live stream with a new URI starts StreamInfoTask; otherwise it shows the
			// title-only view through StreamMetadata.empty(). An asset is opened under the
			// playlist folder, so folder "audio" and URI "a.mp3" give "audio/a.mp3". Any other
			// item is looked up remotely by URI.
			if(pendingItem != null) {
				AudioItem item = pendingItem;
    			if(item.getStreamType().isLive()) {
    				if(hasNewHtml(item.getUri())) {
    					pendingItem = item;
    					ItemPlaybackListener listener = new ItemPlaybackListener(this, item);
    					StreamInfoTask task = new StreamInfoTask(listener);
    					pendingTask = task;
    					task.execute(item.getUri());
    				} else {
    					showTrackInfo(item, StreamMetadata.empty());
    				}
	    		} else {
		        	pendingItem = item;
    				TrackInfoCallback14 metadataCallback = 
    					new TrackInfoCallback14(this, item);
    				if(item.isAsset()) {
    					AssetInfoTask task = new AssetInfoTask(
    						metadataCallback);
    					pendingTask = task;
    					try {
    						String path = item.getUri();
    						String folder = this.playlist != null ? this.playlist.getFolder() : null;
    						if(folder != null && !"".equals(folder)) {
        						path = folder + "/" + path;
        					}
			    	        task.execute(getAssets().openFd(path));
						} catch (IOException e) {
							e.printStackTrace();
							pendingTask = null;
							pendingItem = null;
							if(handler != null) {
								handler.post(new TrackInfoUpdater(this, item));
							}
						}
    				} else {
    					RemoteInfoTask task = new RemoteInfoTask(
    						metadataCallback);
    					pendingTask = task;
    					task.execute(item.getUri());
    				}
        		}
			} else {
				if(handler != null) {
					handler.post(new UnableToGetInfoToast2(this));
				}
			}
		}
	}
    
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if(item != null) {
			SubMenu subMenu = item.getSubMenu();
			if(subMenu != null) {
				PlayOrder mode = getPlaylistMode();
				int id = mode == PlayOrder.SEQUENTIAL 
					? R.id.shuffle_mode_off 
					: R.id.shuffle_mode_on;
				item = subMenu.findItem(id);
				if(item != null) {
					item.setChecked(true);
				}
			}
		}
		item = menu.findItem(R.id.repeat_mode);
		if(item != null) {
			SubMenu subMenu = item.getSubMenu();
			if(subMenu != null) {
				RepeatMode mode = getRepeatMode();
				int id;
				switch(mode) {
				case OFF: id = R.id.repeat_mode_off; break;
				case ONE_TRACK: id = R.id.repeat_mode_single; break;
				case ALL_TRACKS: id = R.id.repeat_mode_all; break;
				default: id = R.id.repeat_mode_off; break;
				}
				item = subMenu.findItem(id);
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
		if(playlistExpandable) {
			InterstitialAdManager.onActivityRestarted();
			PlaylistStatus playlistStatus = 
			Audio121146_PlaylistManager
			.readStatus(this);
			if(playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylist(24*60*60*1000);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Kept until onResume applies it to the list.
		listState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(listState != null) {
			ListView list = getListView();
			list.onRestoreInstanceState(listState);
			listState = null;
		}
		InterstitialAdManager.onActivityResumed(this);
	}
	
	@Override 
	public Object onRetainNonConfigurationInstance() {
		this.retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		ListView list = getListView();
		listState = list.onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
		if (pendingItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
		}
		savedInstanceState.putString("LastBad7Html", trackInfoHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if(showingTrackInfo && trackInfoView != null) {
			View v = trackInfoView.findViewById(R.id.scrollview);
			if(v != null) {
				scrollY = v.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", scrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", progressShowing);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		InterstitialAdManager.onActivityStarted(this);
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
		streamType = PodcastPreferences.getStreamType(this);
		if(!serviceBound && !serviceBinding) {
			serviceBinding = true;
	    	Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.audio.action.START", null, this, AudioService.class);
	    	intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
    		bindService(intent, playerConnection, BIND_AUTO_CREATE);  
		}
		if(audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			if(audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if(setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new SetRingtoneReceiver(this);
			if(setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if(playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.Audio121146.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121146.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121146.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121146.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121146.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if(playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		updateSeekBar();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		if (playlistExpandable && !Audio121146_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if(metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		if(serviceBound || serviceBinding) {
			unbindService(playerConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		if(audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if(setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if(playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		trackTitle = null;
		seekBar = null;
		hideProgressSpinner();
		InterstitialAdManager.onActivityStopped(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		AudioService svc = audioService;
	}
	
	// Context menu group ids
	private static final int CONTEXT_MENU_GROUP_ALARM = 3;
	/**
	 * These values share one switch with RingtoneManager.TYPE_RINGTONE and TYPE_NOTIFICATION, so
	 * they must stay distinct from those.
	 */
	private static final int CONTEXT_MENU_GROUP_SHARE = 4;
	private static final int CONTEXT_MENU_GROUP_INFO = 6;
	private static final int CONTEXT_MENU_GROUP_CACHE_AND_PLAY = 11;
	private static final int CONTEXT_MENU_GROUP_CACHE = 12;
	private static final int CONTEXT_MENU_GROUP_CANCEL_CACHE = 13;
	/**
	 * PLAY and START both call playTrack for the chosen index.
	 */
	private static final int CONTEXT_MENU_GROUP_PLAY = 14;
	private static final int CONTEXT_MENU_GROUP_START = 15;
	private static final int CONTEXT_MENU_GROUP_PAUSE = 16;
	private static final int CONTEXT_MENU_GROUP_STOP = 17;
	private static final int CONTEXT_MENU_GROUP_RESTART = 18;
	private static final int CONTEXT_MENU_GROUP_CLEAR_CACHED = 19;
}
