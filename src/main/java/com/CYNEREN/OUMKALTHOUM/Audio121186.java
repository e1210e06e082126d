package com.CYNEREN.OUMKALTHOUM;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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

public class Audio121186 extends SherlockListActivity implements View.OnClickListener {

	private static boolean autoStartEnabled = true;
	/**
	 * Static, so one helper is shared by every instance; onCreate asks it whether the action bar
	 * home button should act as up.
	 */
	private static HomeUpHelper homeUpHelper = new HomeUpHelper();
	/**
	 * Cancelled with interruption and cleared in onStop.
	 */
	private CacheStateSyncTaskCopy loadTask;
	private AudioServiceReceiver audioServiceReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	private SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * Set true when the activity hands over state for a configuration change and reset to false in
	 * every onPause.
	 */
	private boolean retainingConfig;
	/**
	 * List scroll state taken from the restored bundle; onResume applies it once and then clears
	 * it so a later resume does not jump back.
	 */
	private Parcelable savedListState;
	/**
	 * The same connection object is passed to both bindService calls and to unbindService in
	 * onStop; unbinding requires the exact object that was bound.
	 */
	private ServiceConnection audioConnection = new AudioServiceConnection4(Audio121186.this);
	/**
	 * Null until the connection delivers the service and null again after onDestroy; uses guard
	 * against null, either directly or through isPlayingPlaylist.
	 */
	AudioService audioService;
	/**
	 * serviceConnected and serviceBindRequested together track the binding: a bind is started only
	 * when both are false, and onStop unbinds when either is true and then clears both.
	 */
	boolean serviceConnected = false;
	private boolean serviceBindRequested = false;
	private ServiceConnection cacheConnection = new CacheServiceConnection11(
	    this);
	/**
	 * When null, download and delete requests are sent as startService intents instead of direct
	 * calls, and isCached reports false.
	 */
	AudioCacheService audioCacheService;
	boolean audioCacheBound;
	/**
	 * Background task that dialog 3 started to fetch track info; postTrackInfo and the asset-open
	 * failure path clear it, and onDestroy cancels it.
	 */
	TrackInfoTask3 trackInfoTask;
	/**
	 * Started by startProgressTicker when the player is paused and stopped by pauseProgressTicker
	 * in the other states.
	 */
	ProgressTimer progressTicker = new ProgressTimer(new BlinkRunnable6(this));
	/**
	 * Posted on the seek bar one second after refreshSeekBar finds the service playing.
	 */
	Runnable progressUpdater = new ProgressUpdateRunnable6(this);
	/**
	 * Gates the filling of dialog 2, is saved across recreation, and makes onCreate request the
	 * playlist with a maximum age of 0.
	 */
	boolean showingTrackInfo;
	private View trackInfoView;
	/**
	 * Scroll offset of the track-info dialog, captured in onSaveInstanceState only while that
	 * dialog is showing.
	 */
	int trackInfoScrollY;
	/**
	 * -1 means the theme has not been resolved yet; onCreate fills it once from ActionBarHelper.
	 */
	int themeId = -1;
	private StreamType streamType = StreamType.STREAM;
	/**
	 * The trackInfo strings hold what dialog 2 shows; setTrackInfo fills them or onCreate restores
	 * them, and a null or empty value hides that section of the dialog.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The activity's own playlist; replaced when the playlist manager broadcasts a loaded or
	 * expanded list, or built directly from resource arrays in onCreate.
	 */
	Playlist playlist;
	PlaylistLoader pendingPlaylist;
	private ImageView backgroundImage;
	/**
	 * Remembers a spinner request made before the refresh menu item exists; onCreateOptionsMenu
	 * applies it once the item is found.
	 */
	private boolean showRefreshProgress;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item; true only for playlists that can
	 * be expanded.
	 */
	private boolean needRefreshAction;
	/**
	 * Null until the options menu is built, and also when the refresh item has been removed.
	 */
	private MenuItem refreshMenuItem;
	private boolean playlistIsExpandable;
	/**
	 * The view fields below are looked up lazily by findViewById, and onStop clears trackTitleView
	 * and seekBar so they are looked up again after restart.
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;
	private TextView trackTitleView;
	SeekBar seekBar;
	TextView timeCurrentView;
	private TextView timeTotalView;
	/**
	 * Last text passed to setTrackTitle; the receivers compare it with the no_track string to
	 * decide whether to blank the title.
	 */
	String statusText;
	/**
	 * All five menu switches start true and are read when the context and options menus are built
	 * and handled.
	 */
	private boolean ringtoneMenuEnabled = true;
	private boolean notificationMenuEnabled = true;
	private boolean alarmMenuEnabled = true;
	private boolean shareMenuEnabled = true;
	private boolean shareActionEnabled = true;
	// The action bar's share provider, kept so its intent follows the track title
	private ShareActionProvider shareProvider;
	/**
	 * Display rotation captured at the end of onCreate.
	 */
	private int lastRotation = -1;
	/**
	 * One Toast is created lazily and reused, so a new message replaces the text of the one on
	 * screen instead of queuing another.
	 */
	private Toast toast = null;

	/**
	 * Added to adapter positions to turn them into playlist indexes, both when the context menu is
	 * built and when an item or row is chosen.
	 */
	private int listOffset;

	/**
	 * Created with the thread that constructs the activity, so posted runnables run on the UI
	 * thread.
	 */
	private final Handler handler = new Handler();

	/**
	 * Item whose info dialog 3 is fetching; saved as a parcelable so a recreated activity resumes
	 * the fetch, and cleared once the result is posted.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * Stream URL for which isNewHtml returns false, so no fetch is started for it; volatile so a
	 * write from another thread is seen by the UI thread.
	 */
	volatile String lastBadHtml;
	/**
	 * onCreate resets this to false; bindListAdapter only restarts playback while it is true and
	 * clears it afterward.
	 */
	boolean pendingScrollRestore;
	boolean blinkVisible = false;

	/**
	 * A null URL counts as not new, so no fetch starts for it; any other string is new unless it
	 * equals lastBadHtml, e.g. "x" vs "y" gives true and "x" vs "x" gives false.
	 */
	private boolean isNewHtml(String html) {
		if (html == null) {
			return false;
		}
		return !html.equals(lastBadHtml);
	}

	/**
	 * Clears the pending item and task before posting, so a state save that runs before the
	 * runnable does not store the finished item for a second fetch.
	 */
	void postTrackInfo(final AudioItem item,
	    final StreamMetadata info) {
		pendingTrackInfoItem = null;
		trackInfoTask = null;

		if (handler != null) {
			handler.post(new TrackLoadedRunnable3(this, item, info));
		}
	}

	/**
	 * StreamMetadata.empty() is compared by reference, so only that exact instance or null takes
	 * the plain-title branch.
	 */
	void setTrackInfo(AudioItem item, StreamMetadata metadata) {
		if ((metadata != null) && (metadata != StreamMetadata.empty())) {
			String lineSeparator = System.getProperty("line.separator");
			// With item title "T" and song title "S" the title becomes "T", two line separators,
			// then "S"; an empty song title leaves just "T".
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator
				    + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// Status text is five lines: online when getStatus() is non-zero and offline for 0,
			// then current and unique listeners, peak listeners, maximum listeners and bitrate.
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
			    .append(getString(R.string.metadata_bitrate,
			        Integer.valueOf(metadata.getBitrate())))
			    .toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always reset to empty here, so dialog 2 hides those sections
		// after any fetch that goes through this method.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Resolves the cache path for the URI through the cache service and checks that the file
	 * exists; false when the service is not bound or the URI is null or empty.
	 */
	boolean isCached(String uri) {
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
		    && new File(audioCacheService.getPath(uri)).exists();
	}

	/**
	 * Checks run in order and each failure shows a toast and stops: external storage mounted,
	 * playlist present, index valid, track not live, and telephony present when the type is
	 * TYPE_RINGTONE. Only then is SetRingtoneService started with the item, folder and type.
	 */
	private void setRingtone(final int listPosition, final int ringtoneType) {
		String storageState = Environment.getExternalStorageState();

		// getString in the message calls ringtoneTypeName, which throws for any type other than
		// the three RingtoneManager constants the context menu passes.
		if (!Environment.MEDIA_MOUNTED.equals(storageState)) {
			Toast.makeText(
			    Audio121186.this,
			    getString(R.string.unable_to_set_no_external_storage,
			        ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
			return;
		}
		if (playlist == null) {
			Toast
			    .makeText(Audio121186.this, R.string.error_no_playlist,
			        Toast.LENGTH_LONG).show();
			return;
		}

		AudioItem selectedItem = playlist.isValidIndex(listPosition) ? playlist
		    .getItem(listPosition) : null;
		if (selectedItem != null) {
			if (selectedItem.getStreamType().isLive()) {
				Toast.makeText(
				    Audio121186.this,
				    getString(R.string.unable_to_set_live_stream,
				        ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG)
				    .show();
			} else {
				// Only the phone ringtone needs telephony; notification and alarm sounds go ahead
				// on devices without it.
				if (!hasTelephony() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
					Toast.makeText(
					    Audio121186.this,
					    R.string.unable_to_set_ringtone_on_wifi,
					    Toast.LENGTH_LONG).show();
				} else {
					final Intent svc = new Intent(Audio121186.this,
					    SetRingtoneService.class);
					svc.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_ITEM", selectedItem);
					svc.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
					svc.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_TYPE",
					    ringtoneType);
					startService(svc);
				}
			}

		} else {
			Toast.makeText(Audio121186.this,
			    R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
			    .show();
		}
	}

	/**
	 * Results come back as broadcasts handled by PlaylistManagerReceiver: loaded, not loaded
	 * (which triggers an expand), or error.
	 */
	private void requestPlaylistLoad(long maxAgeMilliSecs) {
		Intent svc = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121186.PlaylistManager.action.LOAD", null, this,
		    Audio121186_PlaylistManager.class);
		svc.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", "Audio121186_playlist.json");
		svc.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliSecs);
		startService(svc);
	}

	/**
	 * The first call creates the adapter; later calls only hand it the new playlist, so list
	 * scroll and listeners survive a reload. Scroll position is then restored from the listIndex
	 * and listTop preferences written by savePlaybackPosition.
	 */
	void bindListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
				    R.layout.audio_list_row_audio121186));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
			if (settings != null) {
				int listIndex = settings.getInt("listIndex", 0);
				int top = settings.getInt("listTop", 0);
				// Scrolls to the saved row and pixel offset even when both keys are missing, in
				// which case row 0 at offset 0 is used.
				getListView().setSelectionFromTop(listIndex, top);
			}

			if (pendingScrollRestore && (playlist != null)
			    && (null != audioService)) {
				boolean sameAsCurrent = playlist.isSamePlaylist(audioService
				    .getPlaylist());

				// Restart from the first track if the service is preparing, or is
				// active with a different playlist.
				if (audioService.isPreparing()
				    || (audioService.hasTrack() && !sameAsCurrent)) {
					playTrack(0);
				}
				pendingScrollRestore = false;
			}
		}
	}

	/**
	 * The default label falls into SEQUENTIAL, so any value other than SHUFFLE shows the off icon.
	 */
	private void updateShuffleIndicator(PlayOrder mode) {
		ImageView img = (ImageView) findViewById(R.id.indicator_shuffle);
		if (img != null) {
			switch (mode) {
			default:
			case SEQUENTIAL:
				img.setImageDrawable(getResources().getDrawable(
				    R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				img.setImageDrawable(getResources().getDrawable(
				    R.drawable.ic_indicator_shuffle_on));
				break;
			}
		}
	}

	/**
	 * Applies the mode to the activity's playlist and then to the service's, updates the icon,
	 * stores the mode name under PLAYLIST_MODE and shows the toast when one is given.
	 */
	private void setShuffleMode(PlayOrder mode, String toastMessage) {
		if (playlist != null) {
			playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				// Shuffling happens each time SHUFFLE is set, including when it was already on.
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = (audioService != null ? audioService
		    .getPlaylist() : null);
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(mode);

			if ((mode == PlayOrder.SHUFFLE)
			    && (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true)) {
				servicePlaylist.shuffle();
			}
		}
		updateShuffleIndicator(mode);

		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				// getShuffleMode reads this key before anything else, so the stored value, not the
				// playlist, decides what later code sees.
				prefsEditor.putString("PLAYLIST_MODE", mode.name());
				prefsEditor.commit();
			}
		}
		if ((toastMessage != null) && (toastMessage.length() > 0)) {
			showToast(toastMessage);
		}
	}

	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView img = (ImageView) findViewById(R.id.indicator_repeat);
		if (img != null) {
			switch (mode) {
			default:
			case OFF:
				img.setImageDrawable(getResources().getDrawable(
				    R.drawable.ic_indicator_repeat_off));
				break;
			case ALL_TRACKS:
				img.setImageDrawable(getResources().getDrawable(
				    R.drawable.ic_indicator_repeat_all));
				break;
			case ONE_TRACK:
				img.setImageDrawable(getResources().getDrawable(
				    R.drawable.ic_indicator_repeat_one));
				break;
			}
		}
	}

	private void updateModeIndicators() {
		updateShuffleIndicator(getShuffleMode());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * Same pattern as setShuffleMode: service, activity playlist, icon, the REPEAT_MODE
	 * preference, then the optional toast.
	 */
	private void setRepeatMode(RepeatMode mode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);

		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("REPEAT_MODE", mode.name());
				prefsEditor.commit();
			}
		}
		if ((toastMessage != null) && (toastMessage.length() > 0)) {
			showToast(toastMessage);
		}
	}

	/**
	 * Exactly one of the two buttons is visible: pause only when the caller says playback is
	 * possible and the service is playing this activity's playlist, play otherwise.
	 */
	void updatePlayPauseButtons(boolean canPlay) {
		boolean pausing = (canPlay && isPlayingPlaylist());
		// play
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (pausing) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		// pause
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (pausing) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Requires the list adapter to be set, since the item is fetched through it. The service gets
	 * the playlist before the play intent is sent, and when not yet connected the same intent is
	 * used to bind, reusing the pending-bind flag that onStart checks.
	 */
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if ((item != null) && (audioService != null)) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoPlay(false);

			Intent svc = new Intent(audioService.getPlayAction(), null, this,
			    audioService.getClass());
			svc.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", index);
			startService(svc);

			// Clearing the cached view makes the next refreshSeekBar reset the title from the
			// service's now-playing text.
			trackTitleView = null;

			if (!serviceConnected) {
				serviceBindRequested = true;
				bindService(svc, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				// Only refreshed here when connected; otherwise the connection callback is left to
				// do it.
				refreshSeekBar();
			}
		}
	}

	// Brings the service's playlist in line with a newly loaded one, keeping
	// the current track and player state.
	private void syncServicePlaylist(Playlist newPlaylist) {
		if ((audioService != null) && (newPlaylist != null)) {
			Playlist currentPlaylist = audioService.getPlaylist();
			if (currentPlaylist != null) {
				// When the service already holds this activity's playlist object, its index is
				// trusted and only the state is copied over. Otherwise the new playlist replaces
				// the service's only if isSamePlaylist() accepts it.
				if (!currentPlaylist.equals(playlist)) {
					if (!currentPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// The old index is kept only when it still points at the service's current
					// item; otherwise the item is looked up in the new list by object, then by
					// URI. For example, if the service plays item X at old index 4 and X sits at
					// index 2 in the new list, the new current index becomes 2.
					int index = currentPlaylist.getCurrentIndex();
					if ((index == -1)
					    || !AudioItem.isSameItem(currentPlaylist.getItem(index), audioService.getCurrentItem())) {
						AudioItem current = audioService.getCurrentItem();
						if (current != null) {
							index = newPlaylist.indexOf(current);
							if (index == -1) {
								index = newPlaylist.indexOfUri(current.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An index of -1 (item not found) leaves the new playlist's own current index
					// unchanged.
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				// The player state is copied in both branches, including when the service already
				// holds the activity's playlist.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Null or empty messages are ignored.
	 */
	private void showToast(String message) {
		if ((message != null) && (message.length() > 0)) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Maps the three RingtoneManager types to labels and throws IllegalArgumentException for
	 * anything else.
	 */
	private String ringtoneTypeName(int type) {
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			return getString(R.string.ringtone);
		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(R.string.notification_sound);
		case RingtoneManager.TYPE_ALARM:
			return getString(R.string.alarm_sound);
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
	}

	private void setTimeTotal(final String formatted) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(formatted);
		}

	}

	final void setTimeCurrent(final String formatted) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(formatted);
		}
	}

	/**
	 * Builds a playlist shell with the fixed id, current shuffle and repeat modes and this class
	 * as owner, stores it in the manager's static slot, and asks the manager to fill it from the
	 * four resource arrays and save it to the JSON file afterward.
	 */
	final void expandPlaylist() {
		Intent svc = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121186.PlaylistManager.action.EXPAND", null,
		    getApplicationContext(), Audio121186_PlaylistManager.class);
		Playlist expander = (new PlaylistExpander(this))
		    .setId("Audio121186/playlist_578173_608504_121186")
		    .setSource(PlaylistSource.AUTOMATIC)
		    .setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode())
		    .setOwner(getClass().getName())
		    .build();
		if (expander != null) {
			// The shell must be in place before the intent is sent, since the service is only
			// given resource ids and the file name.
			Audio121186_PlaylistManager.setCurrentPlaylist(expander);
			svc.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID",
			    R.array.Audio121186_track_files);
			svc.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID",
			    R.array.Audio121186_track_titles);
			svc.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
			    R.array.Audio121186_track_descriptions);
			svc.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID",
			    R.array.Audio121186_track_types);
			svc.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", "Audio121186_playlist.json");
			svc.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(svc);

			// The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING status reaches
			// PlaylistManagerReceiver, or until onStop.
			showRefreshSpinner();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
			    Toast.LENGTH_LONG).show();
			// When no shell could be built, the list is rebound to the current playlist so the
			// screen still shows something.
			bindListAdapter(getListView());
		}
	}

	/**
	 * Also rebuilds the share intent, so the action bar share button always carries the latest
	 * title.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
		if (shareProvider != null) {
			shareProvider.setShareIntent(buildShareIntent());
		}
	}

	/**
	 * When the preferences exist the result is never null, because a missing key yields OFF; the
	 * playlist, service and OFF fallbacks only apply when no preferences object is returned. A
	 * stored name that is not a RepeatMode constant makes valueOf throw.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode result = null;

		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			String name = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
			result = RepeatMode.valueOf(name);
		}
		if (result == null) {
			if (playlist != null) {
				result = playlist.getRepeatMode();
			} else if (audioService != null) {
				result = audioService.getRepeatMode();
			} else {
				result = RepeatMode.OFF;
			}
		}
		return result;
	}

	/**
	 * Same lookup as getRepeatMode, with SEQUENTIAL as the default and under the PLAYLIST_MODE
	 * key.
	 */
	final PlayOrder getShuffleMode() {
		PlayOrder result = null;

		SharedPreferences prefs = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			String name = prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
			result = PlayOrder.valueOf(name);
		}
		if (result == null) {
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
	 * Stores the first visible row and the pixel offset of its top; e.g. row 5 scrolled 12 px
	 * above the list edge saves listIndex 5 and listTop -12, which bindListAdapter passes to
	 * setSelectionFromTop.
	 */
	private void savePlaybackPosition() {
		int currentPosition = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putInt("listIndex", currentPosition);
				prefsEditor.putInt("listTop", top);

				// Player state and current track are stored only when a playlist exists.
				if (playlist != null) {
					prefsEditor.putString("playerState", playlist.getPlayerState().name());
					prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				prefsEditor.commit();
			}
		}
	}

	/**
	 * True only when the service is bound, a playlist exists, and the service's playlist counts as
	 * the same one by isSamePlaylist.
	 */
	final boolean isPlayingPlaylist() {
		return ((audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService
		    .getPlaylist()));
	}

	/**
	 * Does nothing until timeCurrentView has been looked up, which setTimeCurrent or
	 * refreshSeekBar does.
	 */
	private void startProgressTicker() {
		if ((progressTicker != null) && (timeCurrentView != null)) {
			progressTicker.start();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	private void pauseProgressTicker() {
		if ((progressTicker != null) && (timeCurrentView != null)) {
			progressTicker.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sets progress to 0 and the time label to "0:00".
	 */
	private void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeCurrent("0:00");
	}

	/**
	 * With no TelephonyManager the device is treated as having telephony; otherwise any phone type
	 * except PHONE_TYPE_NONE counts.
	 */
	private boolean hasTelephony() {
		boolean result = false;

		TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telMgr == null) {
			result = true;
		} else {
			int phoneType = telMgr.getPhoneType();
			result = (phoneType != TelephonyManager.PHONE_TYPE_NONE);
		}

		return result;
	}

	/**
	 * Text priority: the service's now-playing text wrapped in listening_to (skipped when it
	 * equals no_track) plus the track URI when the item shows it; else the playlist's current
	 * item; else listening_to with the app name, so the shared text is never empty.
	 */
	private Intent buildShareIntent() {
		String nowPlaying = "";
		if ((audioService != null) && audioService.hasTrack()) {
			String message = audioService.getNowPlayingText();
			if ((message != null) && (message.length() > 0)
			    && !message.equals(getString(R.string.no_track))) {
				nowPlaying = getString(R.string.listening_to, message);
			}
			AudioItem item = audioService.getCurrentItem();
			if ((item != null) && item.showsUri()) {
				if (nowPlaying.length() > 0) {
					nowPlaying += " ";
				}
				nowPlaying += item.getUri();
			}
		} else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			nowPlaying = buildListeningToText(playlist.getCurrentItem());
		}
		if (nowPlaying.length() == 0) {
			nowPlaying = getString(R.string.listening_to,
			    ActionBarHelper.getAppName(this, themeId));
		}

		final Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);

		return sendIntent;
	}

	/**
	 * Before the options menu exists there is no item to animate, so the request is stored in
	 * showRefreshProgress and replayed by onCreateOptionsMenu.
	 */
	private void showRefreshSpinner() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			showRefreshProgress = false;
		} else {
			showRefreshProgress = true;
		}
	}

	/**
	 * Clears the pending flag too, so a menu built later does not show a stale spinner.
	 */
	final void hideRefreshSpinner() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		showRefreshProgress = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The ad manager is told before the activity finishes.
		InterstitialAdManager.onActivityBackPressed(Audio121186.this);

		super.onBackPressed();
	}

	/**
	 * Play sends the current index (0 without a playlist) so the service resumes where the
	 * activity's playlist points; prev and next go to the service only while it plays this
	 * playlist, otherwise they just move the local cursor.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();

					Intent svc = new Intent(audioService.getPlayAction(), null, this,
					    audioService.getClass());
					svc.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", (playlist != null ? playlist.getCurrentIndex() : 0));

					svc.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);

					startService(svc);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent svc = new Intent(audioService.getPauseAction(), null, this,
					    audioService.getClass());
					startService(svc);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent svc = new Intent(audioService.getStopAction(), null, this,
					    audioService.getClass());
					startService(svc);
				}
			} else if (id == R.id.prev) {
				if (isPlayingPlaylist()) {
					Intent svc = new Intent(audioService.getPrevAction(), null, this,
					    audioService.getClass());
					startService(svc);
				} else {
					if (playlist != null) {
						playlist.previous();
						// The adapter is refreshed so the row marked as current moves with the
						// cursor.
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
						    .show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent svc = new Intent(audioService.getNextAction(), null, this,
					    audioService.getClass());
					startService(svc);
				} else {
					if (playlist != null) {
						playlist.advance(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
						    .show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Toggles between SEQUENTIAL and SHUFFLE based on the stored mode.
				PlayOrder mode = getShuffleMode();
				if (mode == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE,
					    getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlayOrder.SEQUENTIAL,
					    getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each step with its own toast.
				RepeatMode mode = getRepeatMode();
				switch (mode) {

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

	/**
	 * Menu items carry the adapter position as their item id and the action as their group id; the
	 * id is turned into a playlist index by adding listOffset.
	 */
	@Override
	public boolean onContextItemSelected(
	    android.view.MenuItem item) {
		boolean result = false;
		int index = item.getItemId();
		
		// An id equal to INVALID_POSITION (-1) is passed to the superclass instead.
		if (index != AdapterView.INVALID_POSITION) {
			result = true;
			
			int position = listOffset + index;

			int groupId = item.getGroupId();
			switch (groupId) {
			case 1: // ringtone
				if (ringtoneMenuEnabled) {
					setRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2: // notification sound
				if (notificationMenuEnabled) {
					setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3: // alarm sound
				if (alarmMenuEnabled) {
					setRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4: // share
				if (shareMenuEnabled) {
					// Builds a share intent for the chosen row rather than for the current track,
					// with the app-name text as fallback.
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem track = playlist.getItem(position);
						if (track != null) {
							String nowPlaying = buildListeningToText(track);
							if (nowPlaying.length() == 0) {
								nowPlaying = getString(R.string.listening_to,
								    ActionBarHelper.getAppName(this, themeId));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
						} else {
							Toast.makeText(Audio121186.this,
							    R.string.error_could_not_get_selected_item,
							    Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(Audio121186.this, R.string.error_no_playlist,
						    Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			case 6: // track info
				if (playlist != null) {
					AudioItem item1 = playlist.getItem(position);
					if (item1 != null) {
						// Dialog 3 shows progress and its onPrepareDialog starts the fetch for
						// this item.
						pendingTrackInfoItem = item1;
						showDialog(3);
					}
				}
				break;
			case 11: // download and play
				if (playlist != null) {
					AudioItem item1 = playlist.getItem(position);
					if (item1 != null) {
						// Only cacheable, non-live items are downloaded; other items are ignored
						// without a message.
						if (item1.isCacheable() && !item1.getStreamType().isLive()) {
							// The last argument matches the AUTOPLAY extra of the intent path:
							// true here for download-and-play, false in the download-later case.
							if (audioCacheService != null) {
								audioCacheService.startDownload(item1.getUri(), false, true);
							} else {
								Intent i = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD", null,
								    getApplicationContext(), AudioCacheService.class);
								i.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", item1.getUri());
								i.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", true);
								startService(i);
							}
						}
					}
				}
				break;
			case 12: // download later
				if (playlist != null) {
					AudioItem item1 = playlist.getItem(position);
					if (item1 != null) {
						if (item1.isCacheable() && !item1.getStreamType().isLive()) {
							if (audioCacheService != null) {
								audioCacheService.startDownload(item1.getUri(), false, false);
							} else {
								Intent i = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD", null,
								    getApplicationContext(), AudioCacheService.class);
								i.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", item1.getUri());
								i.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", false);
								startService(i);
							}
						}
					}
				}
				break;
			case 13: // cancel download
				if (playlist != null) {
					if (audioCacheService != null) {
						AudioItem item1 = playlist.getItem(position);
						if (item1 != null) {
							audioCacheService.cancelDownload(item1.getUri());
						}
					}
				}
				break;
			case 19: // delete download
				if (playlist != null) {
					AudioItem item1 = playlist.getItem(position);
					if (item1 != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteItem(item1.getUri());
						} else {
							Intent i = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DELETE", null,
							    getApplicationContext(), AudioCacheService.class);
							i.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", item1.getUri());
							startService(i);
						}
					}
				}
				break;
			// Both play entries start the chosen row.
			case 14: // play
				playTrack(position);
				break;
			case 15: // play from top of list
				playTrack(position);
				break;
			case 16: // pause
				if (audioService != null) {
					// Pause and stop are sent only when the service plays this playlist and the
					// index is valid.
					if ((playlist != null)
					    && playlist.isSamePlaylist(audioService.getPlaylist())
					    && playlist.isValidIndex(position)) {
						audioService.refresh();
						audioService.setAutoPlay(false);

						Intent svc = new Intent(audioService.getPauseAction(), null, this,
						    audioService.getClass());
						startService(svc);
					}
				}
				break;
			case 17: // stop
				if (audioService != null) {
					if ((playlist != null)
					    && playlist.isSamePlaylist(audioService.getPlaylist())
					    && playlist.isValidIndex(position)) {
						audioService.refresh();
						audioService.setAutoPlay(false);

						Intent svc = new Intent(audioService.getStopAction(), null, this,
						    audioService.getClass());
						startService(svc);
					}
				}
				break;
			case 18: // refresh stream
				if (audioService != null && playlist != null) {
					boolean resetFromCurrentPlayer = playlist.isSamePlaylist(audioService
					    .getPlaylist()) && playlist.isValidIndex(position);
					boolean changed;
					// When the service plays this playlist, playback seeks to 0 and the cached
					// length is reset; otherwise only the cached length is reset, and only when
					// the cache service is bound.
					if (resetFromCurrentPlayer) {
						audioService.refresh();
						audioService.setAutoPlay(false);

						audioService.seekTo(0);

						if (audioCacheService != null) {
							audioCacheService.setLength(playlist.getItemUri(position), 0);
						}
						changed = true;
					} else if (audioCacheService != null) {
						audioCacheService.setLength(playlist.getItemUri(position), 0);
						changed = true;
					} else {
						changed = false;
					}
					// The list is redrawn only when something was reset.
					if (changed) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			default:
				result = super.onContextItemSelected(item);
				break;
			}
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	/**
	 * Steps run in order: inflate the controls, wire the buttons, set up theme and action bar,
	 * load the background, restore saved state, choose the playlist source, then volume, banner,
	 * screen helper and rotation.
	 */
	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);

		setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// NO_ID lets the inflated controls keep the ids from their own layout, which the
			// findViewById calls below rely on.
			stub.setInflatedId(ViewStub.NO_ID);

			View svcView = stub.inflate();
			if (svcView == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView) svcView.findViewById(R.id.track_title);
				if (titleView != null) {
					// parseColor throws IllegalArgumentException for a malformed colour string,
					// hence the catch.
					try {
						titleView.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException iae) {
						// keep the default color
					}
				}
			}
		}

		// The click listener is this activity; onClick dispatches by view id.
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
	  ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
	  if (prevButton != null) {
	    prevButton.setOnClickListener(this);
	  }
	  ImageButton nextButton = (ImageButton) findViewById(R.id.next);
	  if (nextButton != null) {
	    nextButton.setOnClickListener(this);
	  }
	  View shuffleView = findViewById(R.id.indicator_shuffle_box);
	  if (shuffleView != null) {
	    shuffleView.setOnClickListener(this);
	  }
	  View repeatView = findViewById(R.id.indicator_repeat_box);
	  if (repeatView != null) {
	    repeatView.setOnClickListener(this);
	  }
	  
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, homeUpHelper
			    .shouldUseHomeAsUp(Audio121186.this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		ListView listView = getListView();
	  // The context menu is built by onCreateContextMenu for long presses on rows.
	  registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.load(backgroundImage, getResources(),
			    R.drawable.audio121186_background_image);
		}

		View view = findViewById(R.id.background_frosting);
		if (view != null) {
			// ARGB value with alpha 0x7F (127 of 255), so the grey layer is about half transparent
			// over the background image.
			view.setBackgroundColor(0x7F333333);
		}

		boolean showingAndroidInfo = false;
		if (savedState != null) {
			showingTrackInfo = savedState.getBoolean("ShowingTrackInfo");

			lastBadHtml = savedState.getString("LastBad7Html");

			// A saved pending item means a track-info fetch was under way; it is tracked so the
			// playlist load below asks for maximum age 0.
			pendingTrackInfoItem = savedState.getParcelable("GettingTrackInfo");
			if (pendingTrackInfoItem != null) {
				showingAndroidInfo = true;
			}

			trackInfoTitle = savedState.getString("TrackInfoTitle");
			trackInfoAlbum = savedState.getString("TrackInfoAlbum");
			trackInfoArtist = savedState.getString("TrackInfoArtist");
			trackInfoYear = savedState.getString("TrackInfoYear");
			trackInfoShoutcast = savedState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedState.getString("TrackInfoDescription");
			trackInfoScrollY = savedState.getInt("TrackInfoScrollY", 0);

			statusText = savedState.getString("StatusText");
			if (statusText != null) {
				// Putting the saved title back also refreshes the share intent.
				setTrackTitle(statusText);
			}

			showRefreshProgress = savedState
			    .getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedState.getBoolean("NeedRefreshAction");
			playlistIsExpandable = savedState.getBoolean("PlaylistIsExpandable");
		}

		pendingScrollRestore = false;

		// While the manager is idle: an expandable playlist is requested from it, and a fixed one
		// is built from resource arrays and bound at once. While it is busy, only the flags are
		// set and the spinner shown, and the playlist arrives through the manager's broadcast.
		if (!Audio121186_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistIsExpandable = Playlist.isExpandable(this,
			    R.array.Audio121186_track_types, R.array.Audio121186_track_files);
			if (playlistIsExpandable) {
				needRefreshAction = true;
				// 86,400,000 ms is 24 × 60 × 60 × 1000, one day; 0 is passed while the info dialog
				// is showing or a fetch is pending.
				long maxAgeMilliSecs = showingTrackInfo || showingAndroidInfo ? 0
				    : 86400000;
				requestPlaylistLoad(maxAgeMilliSecs);
			} else {
				playlist = (new PlaylistExpander(this)).setId("Audio121186/playlist_578173_608504_121186")
				    .fromResources(this, R.array.Audio121186_track_files,
				        R.array.Audio121186_track_titles,
				        R.array.Audio121186_track_descriptions,
				        R.array.Audio121186_track_types)
				    .setSource(PlaylistSource.AUTOMATIC)
				    .setPlayOrder(getShuffleMode())
				    .setRepeatMode(getRepeatMode())
				    .setOwner(getClass().getName()).build();
				bindListAdapter(listView);
			}
		} else {
			// On recreation the flags restored from the bundle are kept; only a fresh start
			// computes them from the resources.
			if (savedState == null) {
				needRefreshAction = playlistIsExpandable = Playlist.isExpandable(
				    this, R.array.Audio121186_track_types,
				    R.array.Audio121186_track_files);
			}
			if (Audio121186_PlaylistManager.isExpanding(this)) {
				showRefreshSpinner();
			}
		}

		// Volume keys then adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		InterstitialAdManager.showBanner(this,
		    (LinearLayout) findViewById(R.id.contentLayout));

		ScreenHelper.apply(this);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	/**
	 * Builds "title (artist, album, year)" from whichever parts are present. For example, title
	 * "T", artist "A" and year "Y" give "T (A, Y)". The URI is appended when the item includes it,
	 * an empty title falls back to the URI, and a non-empty result is wrapped in listening_to.
	 */
	private String buildListeningToText(AudioItem item) {
		String nowPlaying = "";
		if (item != null) {
			String msg = item.getTitle();
			if ((msg != null) && (msg.length() > 0)) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = (artist != null) && (artist.length() > 0);
				boolean hasAlbum = (album != null) && (album.length() > 0);
				boolean hasYear = (year != null) && (year.length() > 0);
				if (hasArtist || hasAlbum || hasYear) {
					// "Now Playing" title (Artist, Album, Year)
					msg += " (";
					if (hasArtist) {
						msg += artist;
						if (hasAlbum) {
							msg += ", " + album;
						}
						if (hasYear) {
							msg += ", " + year;
						}
					} else {
						if (hasAlbum) {
							msg += album;
							if (hasYear) {
								msg += ", " + year;
							}
						} else if (hasYear) {
							msg += year;
						}
					}
					msg += ")";
				}
				if (item.showsUri()) {
					if (msg.length() > 0) {
						msg += " ";
					}
					msg += item.getUri();
				}
			} else {
				msg = item.getUri();
				if ((msg != null) && (msg.length() > 0)) {
					msg = item.getUri();
				} else {
					msg = "";
				}
			}
			nowPlaying = msg;
		}

		// Returns an empty string when the item is null or both its title and URI are empty;
		// callers substitute the app-name text.
		return nowPlaying.length() > 0 ? getString(R.string.listening_to, nowPlaying) : "";
	}

	/**
	 * Entries are added only for a valid playlist index; their item ids are the raw adapter
	 * position, and onContextItemSelected adds listOffset back. The ringtone entry also requires
	 * telephony.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
	    ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		int position = listOffset + info.position;
		if ((playlist != null) && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());

				// Track info (group 6) is offered only when the row has an item.
				menu.add(6, info.position, 0,
				    R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneMenuEnabled) {
				if (hasTelephony()) {
					menu.add(1, info.position, 0,
					    R.string.audio_context_menu_ringtone);
				}
			}
			if (notificationMenuEnabled) {
				menu.add(2, info.position, 0,
				    R.string.audio_context_menu_notification_sound);
			}
			if (alarmMenuEnabled) {
				menu.add(3, info.position, 0,
				    R.string.audio_context_menu_alarm_sound);
			}
			if (shareMenuEnabled) {
				menu.add(4, info.position, 0,
				    R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialog 0 is the about dialog, 2 shows the track info and 3 is the progress shown while it is
	 * fetched.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog result;
		switch (id) {
		case 0:
			result = DialogFactory.createAboutDialog(this);
			break;

		case 2:
			LayoutInflater factory = LayoutInflater.from(this);
			// The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState can
			// read its scroll offset.
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);
			result = new AlertDialog.Builder(Audio121186.this).setTitle(R.string.track_info_dialog_title)
			    .setView(trackInfoView)
			    .setPositiveButton(android.R.string.ok, new DialogClickListener2(Audio121186.this))
			    .setOnCancelListener(new DismissCancelListener4(this)).create();
			break;

		case 3:
			ProgressDialog pd = new ProgressDialog(Audio121186.this);
			pd.setMessage(getString(R.string.getting_track_info));
			pd.setIndeterminate(true);
			pd.setOnCancelListener(new CancelTaskListener8(this));
			result = pd;
			break;

		default:
			result = super.onCreateDialog(id);
			break;
		}

		return result;
	}

	/**
	 * The share provider is kept so setTrackTitle can update its intent; the refresh item is kept
	 * only for expandable playlists, and a spinner requested earlier is applied here.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareActionEnabled) {
			MenuItem mi = menu.findItem(R.id.share);
			if (mi != null) {
				ShareActionProvider sharer = (ShareActionProvider) mi.getActionProvider();
				shareProvider = sharer;
				if (sharer != null) {
					sharer.setShareHistoryFileName("share_history.xml");
					sharer.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (showRefreshProgress) {
				showRefreshSpinner();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * The background task is cancelled with interruption and the image drawables are released so
	 * the bitmap is not held by the destroyed views.
	 */
	@Override
	protected void onDestroy() {
		InterstitialAdManager.onActivityDestroyed(Audio121186.this);

		super.onDestroy();

		AudioService svc = audioService;

		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackInfoItem = null;
		audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Negative indexes are skipped; any other index starts playback of that row.
	 */
	@Override
	protected void onListItemClick(ListView listView, View view, int position,
	    long id) {
		int index = listOffset + position;
		if (index >= 0) {
			playTrack(index);
		}
	    super.onListItemClick(listView, view, position, id);
	}

	/**
	 * Shuffle entries leave result false, so after setting the mode the item still goes to
	 * ActionBarHelper and the superclass; repeat entries need a playlist and otherwise do nothing.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;

		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent svc = new Intent(audioService.getStopAction(), null, this,
				    audioService.getClass());
				startService(svc);
			}
			result = true;
			break;

		case R.id.refresh:
			// Scroll position is saved first, since the list is rebound once the expanded playlist
			// arrives.
			savePlaybackPosition();
			expandPlaylist();
			result = true;
			break;
		case R.id.share:
			startActivity(buildShareIntent());
			result = true;
			break;

		case R.id.shuffle_mode_on:
			setShuffleMode(PlayOrder.SHUFFLE, null);
			break;

		case R.id.shuffle_mode_off:
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
			break;

		case R.id.repeat_mode_off:
			if (playlist != null) {
				RepeatMode mode = RepeatMode.OFF;
				setRepeatMode(mode, null);
				result = true;
			}
			break;

		case R.id.repeat_mode_single:
			if (playlist != null) {
				RepeatMode mode = RepeatMode.ONE_TRACK;
				setRepeatMode(mode, null);
				result = true;
			}
			break;

		case R.id.repeat_mode_all:
			if (playlist != null) {
				RepeatMode mode = RepeatMode.ALL_TRACKS;
				setRepeatMode(mode, null);
				result = true;
			}
			break;

		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
			    .show();
			result = true;
			break;

		default:
			break;
		}

		// Evaluation stops at the first true value, so the helper and superclass only see items
		// not handled above.
		result = result || ActionBarHelper.handleMenuItem(this, item)
		    || super.onOptionsItemSelected(item);

		return result;
	}

	@Override
	protected void onPause() {
		InterstitialAdManager.onActivityPaused(Audio121186.this);

		super.onPause();

		// Saving on each pause keeps the scroll position current for bindListAdapter and for
		// refresh.
		savePlaybackPosition();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		// Each optional section (artist, album, year, status, description) is shown with its
		// heading and divider only when its text is non-empty, and hidden entirely otherwise; the
		// title always shows, with a placeholder when empty.
		if (id == 2) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (tv != null) {
						if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
							tv.setText(trackInfoTitle);
						} else {
							tv.setText(getString(R.string.track_has_no_title));
						}
					}
					View heading = trackInfoView.findViewById(R.id.artist_heading);
					View line = trackInfoView.findViewById(R.id.artist_line);
					tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (tv != null) {
							tv.setText(trackInfoArtist);
							tv.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (tv != null) {
							tv.setVisibility(View.GONE);
						}
					}
					heading = trackInfoView.findViewById(R.id.album_heading);
					line = trackInfoView.findViewById(R.id.album_line);
					tv = (TextView) trackInfoView.findViewById(R.id.album_text);
					if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (tv != null) {
							tv.setText(trackInfoAlbum);
							tv.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (tv != null) {
							tv.setVisibility(View.GONE);
						}
					}
					heading = trackInfoView.findViewById(R.id.year_heading);
					line = trackInfoView.findViewById(R.id.year_line);
					tv = (TextView) trackInfoView.findViewById(R.id.year_text);
					if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (tv != null) {
							tv.setText(trackInfoYear);
							tv.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (tv != null) {
							tv.setVisibility(View.GONE);
						}
					}
					heading = trackInfoView.findViewById(R.id.shoutcast_heading);
					line = trackInfoView.findViewById(R.id.shoutcast_line);
					tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (tv != null) {
							tv.setText(trackInfoShoutcast);
							tv.setVisibility(View.VISIBLE);
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (tv != null) {
							tv.setVisibility(View.GONE);
						}
					}
					heading = trackInfoView.findViewById(R.id.description_heading);
					line = trackInfoView.findViewById(R.id.description_line);
					tv = (TextView) trackInfoView.findViewById(R.id.description_text);
					if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
						if (heading != null) {
							heading.setVisibility(View.VISIBLE);
						}
						if (line != null) {
							line.setVisibility(View.VISIBLE);
						}
						if (tv != null) {
							tv.setText(trackInfoDescription);
							tv.setVisibility(View.VISIBLE);

							ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (sv != null) {
								final ScrollView sv2 = sv;
								// The scroll is posted so it runs after layout has measured the
								// new description text.
								sv.post(new ScrollRunnable4(this, sv2));
							}
						}
					} else {
						if (heading != null) {
							heading.setVisibility(View.GONE);
						}
						if (line != null) {
							line.setVisibility(View.GONE);
						}
						if (tv != null) {
							tv.setVisibility(View.GONE);
						}
					}
				}
			}
		} else if (id == 3) {
			// Live streams are queried for stream metadata unless the URL matches lastBadHtml, in
			// which case empty metadata is posted at once; asset items are read from an asset file
			// descriptor; anything else is fetched from its URI.
			AudioItem item = pendingTrackInfoItem;
			if (item != null) {
				if (item.getStreamType().isLive()) {
					String streamUrl = item.getUri();
					if (isNewHtml(streamUrl)) {
						pendingTrackInfoItem = item;

						StreamInfoTask st = new StreamInfoTask(new TrackResolveListener(
						    Audio121186.this, item));
						trackInfoTask = st;
						st.execute(streamUrl);
					} else {
						postTrackInfo(item, StreamMetadata.empty());
					}
				} else {
					pendingTrackInfoItem = item;
					TrackInfoCallback2 cb = new TrackInfoCallback2(
					    Audio121186.this, item);
					if (item.isAsset()) {
						AssetInfoTask t = new AssetInfoTask(cb);
						trackInfoTask = t;
						try {
							String filename = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// A non-empty playlist folder is prefixed, e.g. folder "audio" and URI
							// "a.mp3" open "audio/a.mp3".
							if ((folder != null) && !"".equals(folder)) {
								filename = folder + "/" + filename;
							}
							AssetFileDescriptor afd = getAssets().openFd(filename);
							t.execute(afd);
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							pendingTrackInfoItem = null;
							if (handler != null) {
								handler.post(new TrackInfoRunnable2(this, item));
							}

						}
					} else {
						RemoteInfoTask t = new RemoteInfoTask(cb);
						trackInfoTask = t;
						t.execute(item.getUri());
					}
				}
			} else {
				// Without a pending item, UnableToGetInfoToastRunnable is posted instead of
				// starting a task.
				if (handler != null) {
					handler.post(new UnableToGetInfoToastRunnable(Audio121186.this));
				}
			}
		}
	}

	/**
	 * Ticks the submenu entries that match the stored shuffle and repeat modes each time the menu
	 * is about to show.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				int tag = ((getShuffleMode() == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off
				    : R.id.shuffle_mode_on);
				item = subMenu.findItem(tag);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				int tag;
				RepeatMode mode = getRepeatMode();
				switch (mode) {
				// As in updateRepeatIndicator, any value that is not ONE_TRACK or ALL_TRACKS ticks
				// the off entry.
				default:
				case OFF:
					tag = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					tag = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					tag = R.id.repeat_mode_all;
					break;
				}
				item = subMenu.findItem(tag);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only expandable playlists are refreshed: an EXPANDED status re-expands, a SAVED status
	 * reloads with a one-day maximum age, and any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistIsExpandable) {
			InterstitialAdManager.onActivityRestarted();

			PlaylistStatus status = Audio121186_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				long maxAgeMilliSecs = 24 * 60 * 60 * 1000; // 1 day
				requestPlaylistLoad(maxAgeMilliSecs);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle instanceState) {
		super.onRestoreInstanceState(instanceState);
		// Held until onResume, after the list has been rebuilt.
		savedListState = instanceState
		    .getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (savedListState != null) {
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}

		InterstitialAdManager.onActivityResumed(Audio121186.this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// The flag is reset to false in onPause.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Keys written here must match those onCreate reads, including the LastBad7Html key for
	 * lastBadHtml.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", savedListState);

		if (pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}

		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the dialog view only while the dialog is showing;
		// otherwise the saved value is left out.
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View root = trackInfoView.findViewById(R.id.scrollview);
				if (root != null) {
					trackInfoScrollY = root.getScrollY();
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

		outState.putBoolean("StartProgressWhenActionReady", showRefreshProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		InterstitialAdManager.onActivityStarted(Audio121186.this);

		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

		// The stream type preference is reread on every start.
		streamType = PodcastPreferences.getStreamType(this);

		// serviceBindRequested stops a second bind while the connection callback is pending. onStop
		// resets both flags.
		if (!serviceConnected && !serviceBindRequested) {
			serviceBindRequested = true;

			Intent svc = new Intent("com.CYNEREN.OUMKALTHOUM.audio.action.START", null, this,
			    AudioService.class);

			svc.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);

			bindService(svc, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// The null checks make each registration happen once per start; onStop unregisters and
		// clears all three.
		if (audioServiceReceiver == null) {
			final IntentFilter audioFilter = new IntentFilter(
			    "com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED");
			audioFilter
			    .addAction("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioFilter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED");
			audioFilter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED");
			audioFilter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR");
			audioFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, audioFilter);
			}
		}

		if (setRingtoneReceiver == null) {
			final IntentFilter ringtoneFilter = new IntentFilter(
			    "com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);

			setRingtoneReceiver = new SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, ringtoneFilter);
			}
		}

		if (playlistManagerReceiver == null) {
			final IntentFilter playlistFilter = new IntentFilter(
			    "com.CYNEREN.OUMKALTHOUM.Audio121186.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121186.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121186.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121186.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121186.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, playlistFilter);
			}
		}

		// Brings the seek bar up to date, though it stays disabled until the service is bound.
		refreshSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Expandable playlists are written back to the JSON file on every stop.
		if (playlistIsExpandable) {
			// Skipped while a load or expansion is running, so the save cannot overlap it.
			if (!Audio121186_PlaylistManager.isLoadingOrExpanding(this)) {
				savePlaylist();
			}
		}

		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		// A connection is unbound whether it is established or still pending.
		if (serviceConnected || serviceBindRequested) {
			unbindService(audioConnection);
			serviceConnected = false;
			serviceBindRequested = false;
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
		trackTitleView = null;
		seekBar = null;

		// Clears the spinner state so a menu rebuilt after restart does not show a stale spinner.
		hideRefreshSpinner();
		
		InterstitialAdManager.onActivityStopped(Audio121186.this);
	}

	/**
	 * The playlist is put in the manager's static slot before the save intent is sent, because the
	 * intent carries only the file name.
	 */
	final void savePlaylist() {
		Intent svc = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121186.PlaylistManager.action.SAVE", null, this,
		    Audio121186_PlaylistManager.class);
		svc.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", "Audio121186_playlist.json");
		Audio121186_PlaylistManager.setCurrentPlaylist(playlist);
		startService(svc);
	}

	/**
	 * Looks the seek bar up again each call, since onStop clears it. When the service plays this
	 * playlist the bar is enabled with the service's duration as maximum and its position as
	 * progress; otherwise it is disabled.
	 */
	final void refreshSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if ((audioService != null) && isPlayingPlaylist()) {
				seekBar.setEnabled(true);

				if (audioService.hasTrack()) {
					int duration = audioService.getDuration();
					seekBar.setMax(duration);

					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					int position = audioService.getPosition();
					// A position of -1 is treated as unknown and shown as 0 and "0:00"; the same
					// holds for a duration of -1 in the total label.
					if (position != -1) {
						seekBar.setProgress(position);
						setTimeCurrent(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}
					duration = audioService.getDuration();
					if (duration != -1) {
						setTimeTotal(TimeFormatter.format(duration));
					} else {
						setTimeTotal("0:00");
					}
					if (audioService.isPlaying()) {
						// Scheduled only while playing, and only once per call.
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				// The listener is set on each call, since the seek bar may have been looked up
				// again.
				seekBar
				    .setOnSeekBarChangeListener(new ProgressSeekListener3(
				        this));

				// Passing isPlaying() shows pause only while the service is actually playing.
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService svc = audioService;
	}

	public static class AudioCacheServiceReceiver extends BroadcastReceiver {
		Audio121186 activity;

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	/**
	 * Acts on service broadcasts only while the service plays this activity's playlist; broadcasts
	 * for other playlists are ignored.
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver {

		final Audio121186 activity;

		public AudioServiceReceiver(final Audio121186 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			boolean isPlayingMine = activity.isPlayingPlaylist();
			if (isPlayingMine) {
				if ("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED".equals(action)) {
					String stateName = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.STATE");
					// valueOf throws when the state extra is missing or is not a PlayerState name.
					PlayerState state = PlayerState.valueOf(stateName);
					switch (state) {
					case Preparing:
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);
						activity.pauseProgressTicker();
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setTimeCurrent("0:00");
						break;

					// The title is blanked on stop unless it already shows the no_track text.
					case Stopped:
						activity.resetSeekBar();
						activity.updatePlayPauseButtons(false);
						activity.pauseProgressTicker();
						if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;

					// refreshSeekBar schedules the progress updater, and the ticker used for the
					// paused state is stopped.
					case Playing:
						activity.refreshSeekBar();
						activity.updatePlayPauseButtons(true);
						activity.pauseProgressTicker();
						break;

					// The ticker runs only while paused.
					case Paused:
						activity.updatePlayPauseButtons(false);
						activity.startProgressTicker();
						break;

					default:
						break;
					}
					// Every state change redraws the list so row markers follow the player.
					BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if ("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED".equals(action)) {
					if (activity.seekBar != null) {
						int seekPosition = intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(seekPosition);
						activity.setTimeCurrent(TimeFormatter.format(seekPosition));
					}
				} else if ("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String msg = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.NOW_PLAYING_TEXT");
					// Empty text shows no_track; non-empty text while the player is stopped is
					// blanked, unless the title already shows no_track, in which case the new text
					// is kept.
					if ((msg == null) || (msg.length() == 0)) {
						msg = activity.getString(R.string.no_track);
					} else {
						if ((activity.audioService != null)
						    && (activity.audioService.getState() == PlayerState.Stopped)) {
							if ((activity.statusText != null) && !activity.statusText.equals(activity.getString(R.string.no_track))) {
								msg = "";
							}
						}
					}
					activity.setTrackTitle(msg);
				} else if (!"com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED".equals(action)
				    && "com.CYNEREN.OUMKALTHOUM.broadcast.ERROR".equals(action)) {
					String errorMessage = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.ERROR_MESSAGE");
					if (errorMessage != null) {
						activity.setTrackTitle(errorMessage);
					}
				}
			}
		}

	}

	/**
	 * Turns playlist manager broadcasts into activity updates: a loaded or expanded list replaces
	 * the playlist, a not-loaded result triggers an expand, and an expand error hides the spinner.
	 */
	public static class PlaylistManagerReceiver extends BroadcastReceiver {
		final Audio121186 activity;

		public PlaylistManagerReceiver(final Audio121186 act) {
			super();
			activity = act;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.CYNEREN.OUMKALTHOUM.Audio121186.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Worked out before the playlist is replaced: true when the service has no
				// playlist or holds one matching the activity's old list.
				boolean isPlaying = ((activity.audioService != null) && (activity.audioService.getPlaylist() == null || activity.audioService
				    .getPlaylist().isSamePlaylist(activity.playlist)));
				// The stored modes are reapplied because the loaded list carries whatever modes it
				// was saved with.
				RepeatMode repeatMode = activity.getRepeatMode();
				PlayOrder order = activity.getShuffleMode();
				Playlist newPlaylist = Audio121186_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					activity.playlist = newPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlayOrder(order);
					activity.syncServicePlaylist(activity.playlist);
					activity.bindListAdapter(activity.getListView());
					activity.updateModeIndicators();

					// The loaded list is written back at once through the manager's static slot.
					activity.savePlaylist();

					if (isPlaying) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refresh();
					}
					activity.refreshSeekBar();
					if ((activity.audioService != null) && activity.isPlayingPlaylist()
					    && (activity.audioService.getState() == PlayerState.Paused)) {
						// A paused player keeps the ticker running after the list is swapped.
						activity.startProgressTicker();
					}
				}
			} else if ("com.CYNEREN.OUMKALTHOUM.Audio121186.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				activity.expandPlaylist();
			} else if ("com.CYNEREN.OUMKALTHOUM.Audio121186.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Same handling as a load, without the save and seek bar refresh, and the spinner
				// is hidden in every case.
				boolean isPlaying = ((activity.audioService != null) && (activity.audioService.getPlaylist() == null || activity.audioService
				    .getPlaylist().isSamePlaylist(activity.playlist)));
				RepeatMode repeatMode = activity.getRepeatMode();
				PlayOrder order = activity.getShuffleMode();
				Playlist newPlaylist = Audio121186_PlaylistManager.getCurrentPlaylist();
				if (newPlaylist != null) {
					activity.playlist = newPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlayOrder(order);
					activity.syncServicePlaylist(activity.playlist);
					activity.bindListAdapter(activity.getListView());
					activity.updateModeIndicators();
					if (isPlaying) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refresh();
					}
				}

				activity.hideRefreshSpinner();
			} else if (!"com.CYNEREN.OUMKALTHOUM.Audio121186.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
			    && "com.CYNEREN.OUMKALTHOUM.Audio121186.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusName = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS");
				if (statusName != null) {
					PlaylistStatus status = PlaylistStatus.valueOf(statusName);
					switch (status) {
					case ERROR_EXPANDING:
						activity.hideRefreshSpinner();
						break;
					default:
						break;
					}
				}
			}
		}
	}

	/**
	 * Registered in onStart and unregistered in onStop; neither the success nor the error
	 * broadcast changes the activity.
	 */
	public static class SetRingtoneReceiver extends BroadcastReceiver {
		final Audio121186 activity;

		public SetRingtoneReceiver(final Audio121186 act) {
			super();
			activity = act;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET".equals(action)) {
				// Nothing needed.
			} else if ("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR".equals(action)) {
				// Nothing needed.
			}
		}

	}

}
