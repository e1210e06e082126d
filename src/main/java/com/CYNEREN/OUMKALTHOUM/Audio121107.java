/*
 * Runs the player screen for one fixed playlist: a list of tracks with play, pause, skip, shuffle
 * and repeat controls that mirror a bound AudioService. The playlist is either built at once from
 * four resource arrays or, when expandable, loaded or expanded by the Audio121107_PlaylistManager
 * service; the receiver classes take the result from the manager's static current-playlist slot
 * and call syncPlaylist, updateList and savePlaylist. Service state reaches the screen through the
 * bound connection and through broadcasts, both ending in updatePlaybackUi and
 * updatePlayPauseButtons. Shuffle and repeat choices live in shared preferences under
 * PREFERENCES_KEY, the list position in the activity's own preferences, and dialog and title state
 * in the saved-instance bundle. onStart binds the service and registers the three receivers, and
 * onStop undoes both.
 */
package com.CYNEREN.OUMKALTHOUM;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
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
import android.os.IBinder;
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
 * Audio player Activity
 *
 * Handles user interaction and provides UI.
 */
public class Audio121107 extends SherlockListActivity implements View.OnClickListener {

  private static boolean enabled = true;

  /**
   * Shared by all instances; onCreate asks it whether the action bar's home button should act as
   * Up for the "list" screen.
   */
  private static HomeUpHelper homeUpHelper = new HomeUpHelper();

  /**
   * Ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog. DIALOG_ERROR
   * builds the about dialog, and preparing DIALOG_TRACK_INFO_LOADING starts the background fetch.
   */
  private static final int DIALOG_ERROR = 0;
  private static final int DIALOG_TRACK_INFO = 2;
  private static final int DIALOG_TRACK_INFO_LOADING = 3;

  /**
   * Names the shared preferences file that holds the shuffle and repeat modes. The list position
   * goes instead to getPreferences, the activity's private file.
   */
  static final String PREFERENCES_KEY = "com.CYNEREN.OUMKALTHOUM.AudioActivity";
  private static final String LIST_INDEX_KEY = "listIndex";
  private static final String LIST_TOP_KEY = "listTop";
  private static final String PLAYLIST_MODE_KEY = "PLAYLIST_MODE";
  private static final String REPEAT_MODE_KEY = "REPEAT_MODE";

  /**
   * Bundle keys written in onSaveInstanceState and read back in onCreate, so the track info
   * dialog, the refresh spinner request, the playlist flags and the title survive recreation.
   */
  private static final String START_PROGRESS_KEY = "StartProgressWhenActionReady";
  private static final String NEED_REFRESH_ACTION_KEY = "NeedRefreshAction";
  private static final String IS_EXPANDABLE_KEY = "PlaylistIsExpandable";
  private static final String LOADING_TRACK_INFO_KEY = "GettingTrackInfo";
  private static final String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";
  private static final String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
  private static final String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
  private static final String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
  private static final String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
  private static final String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
  private static final String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";
  private static final String TRACK_INFO_SCROLLY_KEY = "TrackInfoScrollY";
  private static final String LAST_BAD7_HTML_KEY = "LastBad7Html";
  private static final String STATUS_TEXT_KEY = "StatusText";
  private static final String LIST_STATE_KEY = "listState";

  /**
   * File name the Playlist Manager is told to load from, to save to, and to save into after
   * expanding.
   */
  private final static String PLAYLIST_FILE = "Audio121107_playlist.json";
  /**
   * Identifier given to both playlists built here: the static one in onCreate and the one handed
   * over in expandPlaylist.
   */
  private final static String PLAYLIST_ID = "Audio121107/playlist_578173_608504_121107";

  /**
   * Maximum age sent with LOAD requests, one day; onCreate sends 0 instead while the track info
   * dialog is showing or loading.
   */
  private final static long PLAYLIST_TTL = AlarmManager.INTERVAL_DAY;

  /** Index of the current theme */
  int themeIndex = -1;

  // The type of media player in use
  private StreamType playerType = StreamType.STREAM;

  /**
   * Created on first use by showToast and then reused, so each new message replaces the text of
   * the same toast.
   */
  private Toast toast = null;

  /**
   * Cancelled and cleared in onStop.
   */
  private CacheSyncTask8 trackInfoTask;
  /**
   * Background task that fills the track info dialog. It is set in onPrepareDialog and cleared by
   * showTrackMetadata, when either info dialog is cancelled, and in onDestroy.
   */
  TrackInfoTask3 infoLoadTask;
  /**
   * Compared with a live item's URI by isDifferentFromLastHtml and kept across recreation;
   * volatile, so a write on one thread is seen by reads on another.
   */
  volatile String lastHtml;

  /**
   * When true, the next updateList may start track 0. onCreate resets it, and updateList clears it
   * after checking, provided a playlist and a service are both present.
   */
  boolean selectionPending;
  boolean pendingPlay;

  /**
   * The refresh action item. It is null before the menu is built or when needRefreshAction removed
   * the item, which is why showRefreshProgress may have to defer.
   */
  private MenuItem refreshItem;
  /**
   * Registered in onStart, then unregistered and nulled in onStop; the same holds for
   * audioReceiver and ringtoneReceiver.
   */
  private Audio121107$PlaylistManagerReceiver playlistReceiver;

  /**
   * True from onServiceConnected until onServiceDisconnected or onStop.
   */
  boolean serviceBound = false;
  /**
   * Set whenever bindService is called. onStart then does not bind twice while a connection is
   * pending, and onStop unbinds even if the connection never arrived.
   */
  private boolean bindRequested = false;
  /**
   * Whether the options menu keeps its refresh item; set whenever the playlist is found to be
   * expandable.
   */
  private boolean needRefreshAction = false;
  /**
   * Remembers a spinner request made before the refresh item existed. onCreateOptionsMenu acts on
   * it, and it is saved across recreation.
   */
  private boolean refreshProgressPending = false;
  /**
   * Whether the playlist comes from the Playlist Manager rather than being built here. It gates
   * saving in onStop and the status check in onRestart.
   */
  private boolean playlistExpandable = false;

  /**
   * These flags decide which context menu entries are added and whether a selected entry acts.
   */
  private boolean ringtoneEnabled = true;
  private boolean notificationEnabled = true;
  private boolean alarmEnabled = true;
  private boolean shareEnabled = true;
  private boolean shareMenuEnabled = true;
  // Share provider of the options menu, kept so its intent can follow track changes
  private ShareActionProvider shareActionProvider;
  private boolean retainingInstance;

  /**
   * The activity's own playlist. The service may hold it or another one, as isPlayingPlaylist
   * checks, and the receivers replace it when the manager delivers a new one.
   */
  Playlist playlist;

  PlaylistLoader pendingTask;

  /**
   * Used for cache queries, downloads and deletions when non-null, and every use here checks it
   * first. While it is null, downloads and deletions go to AudioCacheService as intents.
   */
  AudioCacheService cacheService;
  /**
   * Set in onServiceConnected and cleared in onDestroy; most code checks it for null before use.
   */
  AudioService audioService;
  private Audio121107$AudioServiceReceiver audioReceiver;
  private Audio121107$SetRingtoneReceiver ringtoneReceiver;

  /**
   * The views are looked up with findViewById on first need. seekBar is fetched again on every
   * updatePlaybackUi and nulled in onStop.
   */
  SeekBar seekBar;
  /**
   * Nulled by playTrack and onStop. updatePlaybackUi sets the title only while this is null, so
   * its next run reads the title from the service again.
   */
  private TextView titleView;
  TextView currentTimeView;
  private TextView totalTimeView;
  private View trackInfoView;
  private ImageView backgroundView;
  private ImageButton playButton;
  private ImageButton pauseButton;
  /**
   * List scroll state kept from onRestoreInstanceState until onResume applies and clears it.
   */
  private Parcelable listState;

  /**
   * The item whose info is being fetched; non-null means a fetch is pending. It is saved across
   * recreation, so onCreate can tell that a load was in progress.
   */
  AudioItem trackInfoItem;

  /**
   * Whether the info dialog is showing, plus the texts it displays and its scroll offset; all are
   * saved and restored across recreation.
   */
  boolean showingTrackInfo;
  String trackInfoTitle;
  String trackInfoArtist;
  String trackInfoAlbum;
  String trackInfoDescription;
  String trackInfoYear;
  String trackInfoShoutcast;
  int trackInfoScrollY;

  /**
   * Last text passed to setTrackTitle. It is saved across recreation and compared with the
   * no_track string to decide whether a stopped player blanks the title.
   */
  String statusText;
  /**
   * Added to adapter positions to turn them into playlist indices.
   */
  private int positionOffset;

  boolean blinkVisible = false;
  private static final int NO_ROTATION = -1;
  /**
   * Display rotation recorded at the end of onCreate.
   */
  private int lastRotation = NO_ROTATION;

  /**
   * Created together with the activity, so it is tied to the main thread and the runnables posted
   * to it run there.
   */
  private final Handler handler = new Handler();

  /** Returns the "listening to" text for an item */
  private String nowPlayingText(AudioItem item) {
    // Builds the "listening to" text. Example: title "Song", artist "A", no album, year "1960"
    // gives "Song (A, 1960)", and a subtitled item then gets a space and its URI. Without a title
    // the URI alone is used, and artist, album and year are ignored. A null item, or one with no
    // title and no URI, gives "" so that callers fall back to the app name.
    String s = "";
    if (item != null) {
      s = item.getTitle();
      if (s == null || s.length() <= 0) {
        // Use URI when no title is available
        s = item.getUri();
        if (s == null || s.length() <= 0) {
          s = "";
        }
        else {
          s = item.getUri();
        }
      }
      else {
        // Has a title
        String artist = item.getArtist();
        String album = item.getAlbum();
        String year = item.getYear();

        boolean hasArtist = (artist != null && artist.length() > 0);
        boolean hasAlbum = (album != null && album.length() > 0);
        boolean hasYear = (year != null && year.length() > 0);

        if (hasArtist || hasAlbum || hasYear) {
          s = s + " (";
          if (hasArtist) {
            s = s + artist;
            if (hasAlbum) {
              s = s + ", " + album;
            }
            if (hasYear) {
              s += ", " + year;
            }
          }
          else if (hasAlbum) {
            s = s + album;
            if (hasYear) {
              s += ", " + year;
            }
          }
          else if (hasYear) {
            s = s + year;
          }
          s = s + ")";
        }

        // Only a titled item gets its URI added here, after a space; an untitled item already used
        // its URI as the whole text.
        if (item.showsUri()) {
          if (s.length() > 0) {
            s = s + " ";
          }
          s = s + item.getUri();
        }
      }
    }
    return (s.length() > 0) ? getString(R.string.listening_to, s) : "";
  }

  /**
   * Checks everything before asking SetRingtoneService to do the work: storage must be mounted, a
   * playlist present and listIndex valid. A live stream is refused, and so is the ringtone type on
   * a device without telephony; each refusal shows a long toast instead. Only the three
   * RingtoneManager types known to getRingtoneTypeLabel may be passed, since it throws for others.
   */
  private void setRingtone(int listIndex, int type) {
    // Check that external storage, i.e. SD card, is available
    String state = Environment.getExternalStorageState();
    if (Environment.MEDIA_MOUNTED.equals(state)) {
      if (playlist != null) {
        AudioItem item = null;
        // An invalid index leaves item null, which gets the same toast as a missing item.
        if (playlist.isValidIndex(listIndex)) {
          // Use the selected item
          item = playlist.getItem(listIndex);
        }
        if (item != null) {
          if (item.getStreamType().isLive()) {
            // Can't set ringtone from a stream
            String typeStr = getRingtoneTypeLabel(type);
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, typeStr),
              Toast.LENGTH_LONG).show();
          }
          else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
              Toast.LENGTH_LONG).show();
          }
          else {
            // The item, the playlist folder and the type travel as extras; SetRingtoneReceiver is
            // registered for the service's RINGTONE_SET and ERROR broadcasts.
            Intent intent = new Intent(this, SetRingtoneService.class);
            intent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_ITEM", item);
            intent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
            intent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_TYPE", type);
            startService(intent);
          }
        }
        else {
          Toast.makeText(this, R.string.error_could_not_get_selected_item,
            Toast.LENGTH_LONG).show();
        }
      }
      else {
        Toast.makeText(this, R.string.error_no_playlist,
          Toast.LENGTH_LONG).show();
      }
    }
    else {
      String typeStr = getRingtoneTypeLabel(type);
      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, typeStr),
        Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Asks the Playlist Manager to load PLAYLIST_FILE with maxAgeMillis as the age limit.
   * PlaylistManagerReceiver installs the playlist on a LOADED reply and calls expandPlaylist on a
   * NOT_LOADED reply.
   */
  private void loadPlaylist(long maxAgeMillis) {
    Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121107.PlaylistManager.action.LOAD", null, this,
      Audio121107_PlaylistManager.class);
    intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
    intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
    startService(intent);
  }

  /**
   * Hands the new playlist to the audio service, keeping the current track index
   */
  void syncPlaylist(Playlist p) {
    // Does nothing until the service is bound and p exists.
    if (audioService != null && p != null) {
      Playlist oldPlaylist = audioService.getPlaylist();
      // With no playlist in the service yet, p is handed over as it is, with its index and state
      // untouched.
      if (oldPlaylist != null) {
        // When the old list is this activity's playlist itself, the index carry-over is skipped and
        // only the player state is copied.
        if (!oldPlaylist.equals(playlist)) {
          // Check if it was the same playlist
          if (!oldPlaylist.isSamePlaylist(p)) {
            // The service is on a different playlist, so it keeps playing that one and p is not
            // installed.
            return;
          }
          // The old current index is kept when it still points at the item the service is playing;
          // otherwise the item is searched for in p, first as an item and then by URI. Example:
          // the service plays "b.mp3", old index 3 no longer matches, and p holds it at 5, so p's
          // current index becomes 5.
          int index = oldPlaylist.getCurrentIndex();
          if (index == -1
              || !AudioItem.isSameItem(oldPlaylist.getItem(index), audioService.getCurrentItem())) {
            // Look up the playing item in the new list
            AudioItem oldItem = audioService.getCurrentItem();
            if (oldItem != null) {
              index = p.indexOf(oldItem);
              if (index == -1) {
                index =  p.indexOfUri(oldItem.getUri());
              }
            }
            else {
              index = -1;
            }
          }
          // An index of -1 or one outside p leaves p's own current index as it was.
          if (p.isValidIndex(index)) {
            p.setCurrentIndex(index);
          }
        }
        // The service's player state is copied onto p whenever the service had a playlist,
        // including when that playlist is the activity's own.
        p.setPlayerState(audioService.getState());
      }
      // Every setPlaylist in this class is followed by refresh.
      audioService.setPlaylist(p);
      audioService.refresh();
    }
  }

  /**
   * Shows playlist in the list: the first call creates a PlaylistAdapter with the row layout,
   * later calls swap the playlist into the existing adapter. The position stored by saveListState
   * is then restored; index 7 with top -30 puts row 7 thirty pixels above the list's top edge.
   * Nothing happens when listView is null.
   */
  void updateList(ListView listView) {
    if (listView != null) {
      if (getListAdapter() == null) {
        int layout = R.layout.audio_list_row_audio121107;
        setListAdapter(new PlaylistAdapter(this, playlist, layout));
      }
      else {
        PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
        if (adapter != null) {
          adapter.setPlaylist(playlist);
        }
      }

      SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
      if (prefs != null) {
        int listIndex = prefs.getInt(LIST_INDEX_KEY, 0);
        int listTop = prefs.getInt(LIST_TOP_KEY, 0);
        getListView().setSelectionFromTop(listIndex, listTop);
      }

      // Start playing when playlist loads during selection
      if (selectionPending && playlist != null && audioService != null) {
        // Track 0 starts when the service is still preparing, or when it is paused on some other
        // playlist; a service paused on this playlist stays paused.
        boolean selectingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
        if (audioService.isPreparing()
          || (audioService.isPaused() && !selectingPlaylist)) {
          playTrack(0);
        }
        selectionPending = false;
      }
    }
  }

  /**
   * Only SHUFFLE shows the on image; SEQUENTIAL and any other order show off. Nothing changes when
   * the layout has no indicator.
   */
  void updateShuffleIndicator(PlayOrder mode) {
    ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
    if (indicator != null) {
      switch (mode) {
        case SEQUENTIAL: {
          indicator.setImageDrawable(getResources().getDrawable(
            R.drawable.ic_indicator_shuffle_off));
          break;
        }
        case SHUFFLE: {
          indicator.setImageDrawable(getResources().getDrawable(
            R.drawable.ic_indicator_shuffle_on));
          break;
        }
        default: {
          // Unsupported play order
          indicator.setImageDrawable(getResources().getDrawable(
            R.drawable.ic_indicator_shuffle_off));
          break;
        }
      }
    }
  }

  /**
   * Applies a play order to the activity's playlist and then to the service's, reshuffling for
   * SHUFFLE. It redraws the indicator, stores the choice under PLAYLIST_MODE_KEY for
   * getShuffleMode, and shows the message if one is given; the options menu passes null to skip
   * the toast.
   */
  private void setShuffleMode(PlayOrder mode, String toastMessage) {
    if (playlist != null) {
      playlist.setPlayOrder(mode);
      if (mode == PlayOrder.SHUFFLE) {
        playlist.shuffle();
      }
    }

    Playlist p = null;
    if (audioService != null) {
      p = audioService.getPlaylist();
    }
    if (p != null) {
      p.setPlayOrder(mode);
      if (mode == PlayOrder.SHUFFLE) {
        // The activity's playlist was already reshuffled above, so the service's copy is
        // reshuffled only when its order differs from the activity's.
        if (playlist == null || !p.hasSameOrder(playlist)) {
          // Reshuffle unless it was shuffled above
          p.shuffle();
        }
      }
    }

    // Indicate what the button does
    updateShuffleIndicator(mode);

    // Save the play mode for next time
    SharedPreferences prefs = getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString(PLAYLIST_MODE_KEY, mode.name());
        editor.commit();
      }
    }

    if (toastMessage != null && toastMessage.length() > 0) {
      showToast(toastMessage);
    }
  }

  /**
   * Maps each repeat mode to its indicator image; nothing changes when the layout has no
   * indicator.
   */
  void updateRepeatIndicator(RepeatMode mode) {
    ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
    if (indicator != null) {
      switch (mode) {
        case OFF: {
          indicator.setImageDrawable(getResources().getDrawable(
            R.drawable.ic_indicator_repeat_off));
          break;
        }
        case ALL_TRACKS: {
          indicator.setImageDrawable(getResources().getDrawable(
            R.drawable.ic_indicator_repeat_all));
          break;
        }
        case ONE_TRACK: {
          indicator.setImageDrawable(getResources().getDrawable(
            R.drawable.ic_indicator_repeat_one));
          break;
        }
        default: {
          // Unsupported repeat mode
          // Show repeat off indicator
          indicator.setImageDrawable(getResources().getDrawable(
            R.drawable.ic_indicator_repeat_off));
          break;
        }
      }
    }
  }

  /**
   * Unlike setShuffleMode, the service is told through its own setRepeatMode rather than through
   * its playlist. The activity's playlist is updated too, the indicator redrawn, and the choice
   * stored under REPEAT_MODE_KEY for getRepeatMode.
   */
  private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
    if (audioService != null) {
      audioService.setRepeatMode(repeatMode);
    }
    if (playlist != null) {
      playlist.setRepeatMode(repeatMode);
    }

    // Indicate what the button does
    updateRepeatIndicator(repeatMode);

    // Save the play mode for next time
    SharedPreferences prefs = getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString(REPEAT_MODE_KEY, repeatMode.name());
        editor.commit();
      }
    }

    if (toastMessage != null && toastMessage.length() > 0) {
      showToast(toastMessage);
    }
  }

  /**
   * The argument is ANDed with isPlayingPlaylist, so pause shows only when the caller reports
   * playing and the service holds this playlist; true while the service plays another playlist
   * still shows play. When both buttons exist, exactly one of them is visible.
   */
  void updatePlayPauseButtons(boolean isPlayingPlaylist) {
    boolean samePlaylist = (isPlayingPlaylist && isPlayingPlaylist());

    if (playButton == null) {
      playButton = (ImageButton) findViewById(R.id.play);
    }
    if (playButton != null) {
      if (samePlaylist) {
        // Hide play button when same list is playing
        playButton.setVisibility(View.GONE);
      }
      else {
        // Show play button when stopped
        playButton.setVisibility(View.VISIBLE);
      }
    }
    if (pauseButton == null) {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }
    if (pauseButton != null) {
      if (samePlaylist) {
        // Show pause button when same list is playing
        pauseButton.setVisibility(View.VISIBLE);
      }
      else {
        // Hide pause button when stopped
        pauseButton.setVisibility(View.GONE);
      }
    }
  }

  /** True if a cached file exists for the given URI */
  boolean isCached(String uri) {
    // True only with a bound cache service, a non-empty URI and an existing file at the path the
    // service gives for it.
    return cacheService != null && uri != null && uri.length() > 0
      && new File(cacheService.getPath(uri)).exists();
  }

  boolean isDifferentFromLastHtml(String html) {
    // A null html counts as not different, and any non-null html differs while lastHtml is null.
    // onPrepareDialog passes a live item's URI here to decide whether to fetch stream info.
    return (html != null && !html.equals(lastHtml));
  }

  /**
   * Started by Paused broadcasts and stopped by Preparing, Stopped and Playing ones.
   */
  ProgressTimer progressTicker = new ProgressTimer(new BlinkRunnable10(this));

  /**
   * updatePlaybackUi posts this on the seek bar with a one-second delay whenever the service is
   * playing.
   */
  Runnable progressRunnable = new ProgressRunnable2(this);

  /**
   * Starts playback at position: sets the playlist's current index, hands the playlist to the
   * service and sends the play action with TRACK_INDEX through startService. Nothing is sent when
   * the adapter has no item there or the service is not bound.
   */
  private void playTrack(int position) {
    if (playlist != null) {
      playlist.setCurrentIndex(position);
    }
    AudioItem item = (AudioItem) getListAdapter().getItem(position);
    if (item != null && audioService != null) {
      audioService.setPlaylist(playlist);
      audioService.refresh();
      audioService.setAutoPlay(false);
      // AudioService performs the preparation process
      Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
      intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", position);
      startService(intent);
      titleView = null;
      // Without a connection it binds with the same intent and the connection callback refreshes
      // the UI; otherwise the UI is refreshed now.
      if (!serviceBound) {
        bindRequested = true;
        bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
      }
      else {
        updatePlaybackUi();
      }
    }
  }

  /**
   * Receives the AudioService binder. On connect it stores the service, adopts the service's
   * playlist when the activity has none, fills or updates the list adapter, sets the play/pause
   * buttons, starts the blink for a paused service and refreshes the playback controls.
   */
  private ServiceConnection audioConnection = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder binder) {
      serviceBound = true;
      ServiceBinder serviceBinder = (ServiceBinder) binder;
      if (serviceBinder != null) {
        audioService = (AudioService) serviceBinder.getService();
        if (audioService != null) {
          if (playlist == null) {
            // Use the playlist the service is playing
            playlist = audioService.getPlaylist();
            int index = playlist != null ? playlist.getCurrentIndex() : -1;
            if (playlist != null) {
              playlist.setCurrentIndex(index);
            }
          }
          PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
          // A new adapter is built only when some playlist exists, so the list stays empty until
          // one arrives.
          if (adapter == null) {
            if (playlist != null) {
              updateList(getListView());
            }
          }
          else {
            adapter.setPlaylist(playlist);
          }
          // Update play/pause buttons
          if (audioService != null) {
            updatePlayPauseButtons(audioService.isPlaying());
          }
          // A paused service starts the time blink, as a Paused broadcast does.
          if (audioService.isPaused() && progressTicker != null) {
            progressTicker.start();
          }
        }
      }
      // Runs whether or not a service was obtained; without one, updatePlaybackUi disables the
      // seek bar.
      updatePlaybackUi();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
      serviceBound = false;
      // The binding stays registered until onStop unbinds it, so bindRequested is left as it is.
    }
  };

  private ServiceConnection cacheConnection = new CacheServiceConnection15(this);

  /** Fills the track info fields from an item and its stream metadata */
  void setTrackInfo(AudioItem item, StreamMetadata metadata) {
    // StreamMetadata.empty() is compared by reference. With metadata, the song title goes below
    // the item title after two line separators: "Station", a blank line, then "Tune".
    if (metadata != null && metadata != StreamMetadata.empty()) {
      String lineSeparator = System.getProperty("line.separator");
      if (metadata.getSongTitle().length() > 0) {
        trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
      }
      else {
        trackInfoTitle = item.getTitle();
      }
      // Builds five lines joined by the platform line separator: online or offline from a non-zero
      // status, then current and unique listeners, peak listeners, maximum listeners and bitrate.
      trackInfoShoutcast = new StringBuilder()
        .append(metadata.getStatus() != 0
          ? getString(R.string.metadata_status_online)
          : getString(R.string.metadata_status_offline))
        .append(lineSeparator)
        .append(getString(R.string.metadata_current_listeners,
          metadata.getCurrentListeners(), metadata.getUniqueListeners()))
        .append(lineSeparator)
        .append(getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
        .append(lineSeparator)
        .append(getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
        .append(lineSeparator)
        .append(getString(R.string.metadata_bitrate, metadata.getBitrate()))
        .toString();
    }
    else {
      trackInfoTitle = item.getTitle();
      trackInfoShoutcast = "";
    }
    // Empty artist, album and year make onPrepareDialog hide those rows.
    trackInfoArtist = "";
    trackInfoAlbum = "";
    trackInfoYear = "";
    trackInfoDescription = item.getDescription();
  }

  /**
   * Ends the loading state by clearing the task and the item, then posts PlayTrackRunnable4 with
   * the item and metadata to the main-thread handler, so the calling thread does not matter.
   */
  void showTrackMetadata(AudioItem item, StreamMetadata metadata) {
    infoLoadTask = null;
    trackInfoItem = null;
    if (handler != null) {
      handler.post(new PlayTrackRunnable4(this, item, metadata));
    }
  }

  private void showToast(String message) {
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

  private void setTotalTimeText(String timeText) {
    if (totalTimeView == null) {
      totalTimeView = (TextView) findViewById(R.id.time_total);
    }
    if (totalTimeView != null) {
      totalTimeView.setText(timeText);
    }
  }

  /**
   * Returns the display name for one of the three RingtoneManager types and throws
   * IllegalArgumentException for any other value.
   */
  private String getRingtoneTypeLabel(int type) {
    String label;
    switch (type) {
      case RingtoneManager.TYPE_RINGTONE:         label = getString(R.string.ringtone); break;
      case RingtoneManager.TYPE_NOTIFICATION:     label = getString(R.string.notification_sound); break;
      case RingtoneManager.TYPE_ALARM:            label = getString(R.string.alarm_sound); break;
      default: throw new IllegalArgumentException("Invalid type: " + type);
    }
    return label;
  }

  final void setCurrentTimeText(String timeText) {
    if (currentTimeView == null) {
      currentTimeView = (TextView) findViewById(R.id.time_current);
    }
    if (currentTimeView != null) {
      currentTimeView.setText(timeText);
    }
  }

  /**
   * Starts an expansion. It builds a playlist with the id, source, current modes and owner but
   * without fromResources, places it in the manager's static slot, and sends the four resource
   * array ids, the file name and SAVE_AFTER_EXPANDING with the EXPAND action. The refresh spinner
   * then shows until a PLAYLIST_EXPANDED broadcast or an ERROR_EXPANDING status hides it.
   */
  final void expandPlaylist() {
    Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121107.PlaylistManager.action.EXPAND", null,
      getApplicationContext(), Audio121107_PlaylistManager.class);

    Playlist p = new PlaylistExpander(this)
      .setId(PLAYLIST_ID)
      .setSource(PlaylistSource.AUTOMATIC)
      .setPlayOrder(getShuffleMode())
      .setRepeatMode(getRepeatMode())
      .setOwner(getClass().getName())
      .build();
    // If the builder gives no playlist, a toast is shown and the list is redrawn with whatever
    // playlist the activity already has.
    if (p != null) {
      // Hand the playlist and its resources to the Playlist Manager
      Audio121107_PlaylistManager.setCurrentPlaylist(p);
      intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID", R.array.Audio121107_track_files);
      intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio121107_track_titles);
      intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
        R.array.Audio121107_track_descriptions);
      intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio121107_track_types);
      intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
      intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(intent);
      showRefreshProgress();
    }
    else {
      Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
      updateList(getListView());
    }
  }

  /**
   * Creates each managed dialog once per id, and onPrepareDialog fills it before every showing.
   * The info dialog's inflated view is kept in trackInfoView so onPrepareDialog and
   * onSaveInstanceState can reach its fields.
   */
  @SuppressLint("InflateParams")
  @SuppressWarnings("deprecation")
  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog;

    switch (id) {
      case DIALOG_ERROR: {
        dialog = DialogFactory.createAboutDialog(this);
        break;
      }
      case DIALOG_TRACK_INFO: {
        LayoutInflater inflater = LayoutInflater.from(this);
        trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
        dialog = new AlertDialog.Builder(this)
          .setTitle(R.string.track_info_dialog_title)
          .setView(trackInfoView)
          .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
              // OK only marks the dialog closed; the cancel listener below also drops the item and
              // cancels any fetch still running.
              showingTrackInfo = false;
            }
          })
          .setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
              trackInfoItem = null;
              showingTrackInfo = false;
              if (infoLoadTask != null) {
                infoLoadTask.cancel(true);
                infoLoadTask = null;
              }
            }
          })
          .create();
        break;
      }
      case DIALOG_TRACK_INFO_LOADING: {
        // Indeterminate spinner; cancelling it drops the pending item and cancels the fetch.
        dialog = new ProgressDialog(this);
        ProgressDialog progressDialog = (ProgressDialog) dialog;
        progressDialog.setMessage(getString(R.string.getting_track_info));
        progressDialog.setIndeterminate(true);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            trackInfoItem = null;
            if (infoLoadTask != null) {
              infoLoadTask.cancel(true); // Pending or running in background, cancel it
              infoLoadTask = null;
            }
          }
        });
        break;
      }
      default: {
        dialog = super.onCreateDialog(id);
        break;
      }
    }
    return dialog;
  }

  /**
   * Inflates the list menu, then the default menu. With sharing on, the ShareActionProvider is
   * kept so setTrackTitle can replace its intent when the title changes. The refresh item stays
   * only when needRefreshAction is set, and a spinner requested before the menu existed is started
   * here.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.audio_list_options_menu, menu);

    if (shareMenuEnabled) {
      MenuItem shareItem = menu.findItem(R.id.share);
      if (shareItem != null) {
        ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
        shareActionProvider = shareProvider;
        if (shareProvider != null) {
          shareProvider.setShareHistoryFileName("share_history.xml");
          shareProvider.setShareIntent(createShareIntent());
        }
      }
    }
    else {
      menu.removeItem(R.id.share);
    }

    inflater.inflate(R.menu.default_options_menu, menu);

    if (needRefreshAction) {
      refreshItem = menu.findItem(R.id.refresh);
      if (refreshProgressPending) {
        // Start progress now that we have the MenuItem
        showRefreshProgress();
      }
    }
    else {
      refreshItem = null;
      menu.removeItem(R.id.refresh);
    }

    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Picks the share text in this order: the service's now-playing text wrapped in listening_to
   * (skipped when it equals no_track), plus the current item's URI if it is shown; else
   * nowPlayingText of the activity playlist's current item; else listening_to with the app name.
   * Example: text "Song" and a shown URI "u" give the wrapped "Song", a space, then "u".
   */
  private Intent createShareIntent() {
    String shareText = "";
    if (audioService != null && audioService.hasTrack()) {
      String title = audioService.getNowPlayingText();
      if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
        // Use the same "Listening to..." text that is shown in the status bar
        shareText = getString(R.string.listening_to, title);
      }
      AudioItem item = audioService.getCurrentItem();
      if (item != null && item.showsUri()) {
        if (shareText.length() > 0) {
          shareText += " "; // Add a space before the URI
        }
        shareText += item.getUri();
      }
    }
    else if (playlist != null && playlist.getCurrentIndex() != -1) {
      // nowPlayingText already wraps its text and adds the URI, so nothing is appended here.
      shareText = nowPlayingText(playlist.getCurrentItem());
    }
    if (shareText.length() == 0) {
      shareText = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeIndex));
    }
    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setType("text/plain");
    shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
    return shareIntent;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Builds the screen: inflates the control strip, wires the buttons and indicator boxes to
   * onClick, sets up the action bar, background and context menu, and restores saved state. It
   * then gets the playlist in one of three ways: loading it through the manager, building it from
   * resources, or waiting for a load or expansion already running.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.audio_list);

    ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
    if (stub != null) {
      stub.setLayoutResource(R.layout.music_controls);
      // With NO_ID the inflated root keeps the id its layout gives it.
      stub.setInflatedId(View.NO_ID);
      View root  = stub.inflate();
      if (root != null) {

        TextView titleView = (TextView) root.findViewById(R.id.track_title);
        if (titleView != null) {
          try {
            // parseColor throws IllegalArgumentException for a string it cannot parse, and the
            // catch keeps the layout's color.
            titleView.setTextColor(Color.parseColor("#bebebe"));
          }
          catch (IllegalArgumentException e) {
            // Keep the default color
          }
        }
      }
      else {
        stub.setVisibility(View.GONE);
      }
    }

    // Set up the controls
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
    ImageButton skipButton = (ImageButton) findViewById(R.id.prev);
    if (skipButton != null) {
      skipButton.setOnClickListener(this);
    }
    skipButton = (ImageButton) findViewById(R.id.next);
    if (skipButton != null) {
      skipButton.setOnClickListener(this);
    }

    View clickable = findViewById(R.id.indicator_shuffle_box);
    if (clickable != null) {
      clickable.setOnClickListener(this);
    }
    clickable = findViewById(R.id.indicator_repeat_box);
    if (clickable != null) {
      clickable.setOnClickListener(this);
    }

    if (themeIndex == -1) {
      themeIndex = ActionBarHelper.getThemeId(this);
    }

    // Configure the ActionBar's Up Button
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      ActionBarHelper.setupActionBar(actionBar, false, homeUpHelper.shouldUseHomeAsUp(this, "list"));
      ActionBarHelper.applyTheme(this, actionBar, themeIndex);
    }

    ListView listView = getListView();
    // A long press on a row opens the menu built by onCreateContextMenu.
    registerForContextMenu(listView);

    backgroundView = (ImageView) findViewById(R.id.background_image);
    if (backgroundView != null) {
      ImageLoader.load(backgroundView, getResources(), R.drawable.audio121107_background_image);
    }
    View frostingView = findViewById(R.id.background_frosting);
    if (frostingView != null) {
      frostingView.setBackgroundColor(0x7f333333);
    }

    // Restore instance fields that should survive screen rotations
    boolean isTrackInfoLoading = false;
    if (savedInstanceState != null) {
      showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO_KEY);
      lastHtml = savedInstanceState.getString(LAST_BAD7_HTML_KEY);
      // getParcelable gives null when onSaveInstanceState stored no item.
      trackInfoItem = (AudioItem) savedInstanceState.getParcelable(LOADING_TRACK_INFO_KEY);
      // An info dialog that was loading or showing makes the load below pass an age of 0 instead
      // of PLAYLIST_TTL.
      isTrackInfoLoading = (trackInfoItem != null || showingTrackInfo);
      trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE_KEY);
      trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM_KEY);
      trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST_KEY);
      trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR_KEY);
      trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST_KEY);
      trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION_KEY);
      trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLLY_KEY, 0);
      statusText = savedInstanceState.getString(STATUS_TEXT_KEY);
      // The saved title is shown at once, before the service reconnects.
      if (statusText != null) {
        setTrackTitle(statusText);
      }
      refreshProgressPending = savedInstanceState.getBoolean(START_PROGRESS_KEY);
      needRefreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION_KEY);
      playlistExpandable = savedInstanceState.getBoolean(IS_EXPANDABLE_KEY);
    }

    selectionPending = false;

    // With the manager idle, an expandable playlist is loaded in the background and the refresh
    // action enabled; otherwise the playlist is built here from the four resource arrays and
    // shown.
    if (!Audio121107_PlaylistManager.isLoadingOrExpanding(this)) {
      playlistExpandable = Playlist.isExpandable(this, R.array.Audio121107_track_types, R.array.Audio121107_track_files);
      if (playlistExpandable) {
        needRefreshAction = true;
        // Loads the playlist in background (expanding the Playlist if needed)
        loadPlaylist(((!showingTrackInfo && !isTrackInfoLoading) ? PLAYLIST_TTL : 0));
      }
      else {
        // Create it statically
        playlist = new PlaylistExpander(this)
          .setId(PLAYLIST_ID)
          .fromResources(this, R.array.Audio121107_track_files, R.array.Audio121107_track_titles,
            R.array.Audio121107_track_descriptions, R.array.Audio121107_track_types)
          .setSource(PlaylistSource.AUTOMATIC)
          .setPlayOrder(getShuffleMode())
          .setRepeatMode(getRepeatMode())
          .setOwner(getClass().getName())
          .build();
        updateList(listView);
      }
    }
    else {
      // With the manager busy, a fresh start computes the flags here, while after recreation they
      // came from the bundle. The spinner shows during an expansion, and the playlist arrives
      // later through the receiver.
      if (savedInstanceState == null) {
        needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audio121107_track_types, R.array.Audio121107_track_files);
      }
      if (Audio121107_PlaylistManager.isExpanding(this)) {
        showRefreshProgress();
      }
    }

    // So media keys change the app's volume
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    // Show the banner ad
    InterstitialAdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));

    ScreenHelper.apply(this);
    Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    if (display != null) {
      lastRotation = display.getRotation();
    }
  }

  /**
   * Add entries to context menu
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    // Adds entries for the row under group ids 1 ringtone, 2 notification, 3 alarm, 4 share and 6
    // track info, each with the row's adapter position as item id so onContextItemSelected can
    // find the track. This method adds nothing for an invalid index; the item title and Track Info
    // need a non-null item, and the ringtone entry also needs telephony.
    super.onCreateContextMenu(menu, v, menuInfo);

    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
    int index = info.position + positionOffset;

    if (playlist != null && playlist.isValidIndex(index)) {
      AudioItem item = playlist.getItem(index);
      if (item != null) {
        // Set the header
        menu.setHeaderTitle(item.getTitle());
        // Add Track Info menu option
        menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
      }
      else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }

      if (ringtoneEnabled && hasTelephony()) {
        // Can't set the ringtone without telephony
        menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
      }
      if (notificationEnabled) {
        menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
      }
      if (alarmEnabled) {
        menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
      }
      if (shareEnabled) {
        menu.add(4, info.position, 0, R.string.audio_context_menu_share);
      }
    }
  }

  /**
   * Dispatches on group id and uses the item id as the adapter position: position 4 with offset 0
   * acts on playlist index 4. An id of -1 goes straight to the superclass, as does any unknown
   * group.
   */
  @Override
  public boolean onContextItemSelected(android.view.MenuItem item) {
    int position = item.getItemId();
    boolean handled;
    if (position != -1) {
      int listIndex = positionOffset + position;
      switch (item.getGroupId()) {
        case 1: {
          if (ringtoneEnabled) {
            setRingtone(listIndex, RingtoneManager.TYPE_RINGTONE);
          }
          break;
        } // ringtoneMenuItemId
        case 2: {
          if (notificationEnabled) {
            setRingtone(listIndex, RingtoneManager.TYPE_NOTIFICATION);
          }
          break;
        } // notificationMenuItemId
        case 3: {
          if (alarmEnabled) {
            setRingtone(listIndex, RingtoneManager.TYPE_ALARM);
          }
          break;
        } // alarmMenuItemId
        case 4: {
          if (shareEnabled) {
            // Share builds the text with nowPlayingText, falls back to listening_to with the app
            // name when that is empty, and starts an ACTION_SEND activity with it.
            Intent i = null;
            if (playlist != null) {
              AudioItem fileInfo = playlist.getItem(listIndex);
              if (fileInfo != null) {
                String s = nowPlayingText(fileInfo);
                if (s.length() == 0) {
                  s = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeIndex));
                }
                i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, s);
              }
              else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                  Toast.LENGTH_LONG).show();
              }
            }
            else {
              Toast.makeText(this, R.string.error_no_playlist,
                Toast.LENGTH_LONG).show();
            }
            if (i != null) {
              startActivity(i);
            }
          }
          break;
        } // shareMenuItemId
        case 6: {
          if (playlist != null) {
            AudioItem fileInfo = playlist.getItem(listIndex);
            if (fileInfo != null) {
              fileInfo.getStreamType().isLive();
              // Only stores the item and opens the loading dialog; onPrepareDialog starts the
              // fetch for trackInfoItem.
              trackInfoItem = fileInfo;
              showDialog(DIALOG_TRACK_INFO_LOADING);
            }
          }
          break;
        } // trackInfoMenuItemId
        case 11: {
          if (playlist != null) {
            AudioItem audioItem = playlist.getItem(listIndex);
            if (audioItem != null) {
              // Only cacheable, non-live items are downloaded, through the bound cache service
              // when present, else through a DOWNLOAD intent to AudioCacheService. Group 11 passes
              // AUTOPLAY true and group 12 passes false.
              if (audioItem.isCacheable() && !audioItem.getStreamType().isLive()) {
                if (cacheService != null) {
                  cacheService.startDownload(audioItem.getUri(), false, true);
                }
                else {
                  Intent intent =
                    new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD", null,
                      getApplicationContext(), AudioCacheService.class);
                  intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", audioItem.getUri());
                  intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", true);
                  startService(intent);
                }
              }
            }
          }
          break;
        }
        case 12: {
          if (playlist != null) {
            AudioItem audioItem = playlist.getItem(listIndex);
            if (audioItem != null) {
              if (audioItem.isCacheable() && !audioItem.getStreamType().isLive()) {
                if (cacheService != null) {
                  cacheService.startDownload(audioItem.getUri(), false, false);
                }
                else {
                  Intent intent =
                    new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD", null,
                      getApplicationContext(), AudioCacheService.class);
                  intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", audioItem.getUri());
                  intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", false);
                  startService(intent);
                }
              }
            }
          }
          break;
        }
        case 13: {
          // Cancelling needs the bound cache service; without it nothing happens.
          if (playlist != null && cacheService != null) {
            AudioItem audioItem = playlist.getItem(listIndex);
            if (audioItem != null) {
              cacheService.cancelDownload(audioItem.getUri());
            }
          }
          break;
        }
        case 14: {
          // Groups 14 and 15 both play the row.
          playTrack(listIndex);
          break;
        }
        case 15: {
          playTrack(listIndex);
          break;
        }
        case 16: {
          if (audioService != null && playlist != null) {
            // Pause (16) and stop (17) act only when the row is the current track of the playlist
            // the service holds.
            boolean isCurrentTrack = (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(listIndex));
            if (isCurrentTrack) {
              audioService.refresh();
              audioService.setAutoPlay(false);
              startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
          }
          break;
        }
        case 17: {
          if (audioService != null && playlist != null) {
            boolean isCurrentTrack = (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(listIndex));
            if (isCurrentTrack) {
              audioService.refresh();
              audioService.setAutoPlay(false);
              startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
          }
          break;
        }
        case 18: {
          if (audioService != null &&  playlist != null) {
            boolean updateList = false;
            // The current track is rewound to 0 and its cached length reset; for any other row
            // only the cached length is reset, which needs the cache service. The list is redrawn
            // when either happened.
            boolean isCurrentTrack = (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(listIndex));
            if (isCurrentTrack) {
              audioService.refresh();
              audioService.setAutoPlay(false);
              audioService.seekTo(0);
              if (cacheService != null) {
                cacheService.setLength(playlist.getItemUri(listIndex), 0);
              }
              updateList = true;
            }
            else if (cacheService != null) {
              cacheService.setLength(playlist.getItemUri(listIndex), 0);
              updateList = true;
            }
            if (updateList) {
              BaseAdapter adapter = (BaseAdapter) getListAdapter();
              if (adapter != null) {
                adapter.notifyDataSetChanged();
              }
            }
          }
          break;
        }
        case 19: {
          if (playlist != null) {
            AudioItem audioItem = playlist.getItem(listIndex);
            if (audioItem != null) {
              // Deletion goes through the bound cache service, or through a DELETE intent when it
              // is not bound.
              if (cacheService != null) {
                cacheService.deleteItem(audioItem.getUri());
              }
              else {
                Intent intent =
                  new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DELETE", null,
                    getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", audioItem.getUri());
                startService(intent);
              }
            }
          }
          break;
        }
        default: {
          return super.onContextItemSelected(item);
        }
      } // groupId
      // Every matched group counts as handled, even when its guard skipped the action.
      handled = true;
    }
    else {
      handled = super.onContextItemSelected(item);
    }
    return handled;
  }

  /**
   * Handles the control strip: play, pause, stop, previous, next, the shuffle box and the repeat
   * box.
   */
  @Override
  public void onClick(View v) {
    if (v != null) {
      int viewId = v.getId();
      if (viewId == R.id.play) {
        // Play the current playlist
        if (audioService != null) {
          // Play hands the activity's playlist to the service and starts it at the playlist's
          // current index, or at 0 without a playlist.
          audioService.setPlaylist(playlist);
          // Keep service and Menu Button in sync
          audioService.refresh();
          Intent intent = new Intent(audioService.getPlayAction(), null, this,
            audioService.getClass());
          intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX",
            (playlist != null ? playlist.getCurrentIndex() : 0));
          intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
          startService(intent);
        }
      }
      else if (viewId == R.id.pause) {
        // Pause the current track
        if (audioService != null) {
          startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
        }
      }
      else if (viewId == R.id.stop) {
        // Stop playback
        if (audioService != null) {
          startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        }
      }
      else if (viewId == R.id.prev) {
        // Play previous item in the playlist
        if (isPlayingPlaylist()) {
          startService(new Intent(audioService.getPrevAction(), null, this, audioService.getClass()));
        }
        else if (playlist != null) {
          playlist.previous();
          BaseAdapter adapter = (BaseAdapter) getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        }
        else {
          Toast.makeText(this, R.string.error_no_playlist,
              Toast.LENGTH_LONG).show();
        }
      }
      else if (viewId == R.id.next) {
        // Skip to the next item in the playlist
        if (isPlayingPlaylist()) {
          startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
        }
        else if (playlist != null) {
          playlist.advance(AdvanceReason.MANUAL);
          BaseAdapter adapter = (BaseAdapter) getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        }
        else {
          Toast.makeText(this, R.string.error_no_playlist,
              Toast.LENGTH_LONG).show();
        }
      }
      else if (viewId == R.id.indicator_shuffle_box) {
        // The shuffle box toggles between the two orders and announces the new one.
        if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
          // Switch to shuffled play
          setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        }
        else {
          // Switch to sequential play
          setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        }
      }
      else if (viewId == R.id.indicator_repeat_box) {
        // Cycle through the repeat modes
        RepeatMode mode = getRepeatMode();
        // The repeat box cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF again.
        switch (mode) {
          case ONE_TRACK: {
            // Replay all of the items
            setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
            break;
          }
          case ALL_TRACKS: {
            // Disable looping
            setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
            break;
          }
          case OFF: {
            // Repeat the current item
            setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
            break;
          }
        }
      }
    }
  }

  /**
   * Binds to AudioService with the START action unless it is bound or a bind is pending, registers
   * the three receivers, and brings the controls up to date. BIND_AUTO_CREATE creates the service
   * if it is not running.
   */
  @Override
  protected void onStart() {
    super.onStart();

    InterstitialAdManager.onActivityStarted(this);

    ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);

    // Always start and bind the service to show the correct controls
    playerType = PodcastPreferences.getStreamType(this);
    if (!serviceBound && !bindRequested) {
      bindRequested = true;
      Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.audio.action.START", null, this, AudioService.class);
      intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
      bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
    }

    // A receiver is registered only while its field is null, and onStop nulls each after
    // unregistering, so each is registered at most once per start.
    if (audioReceiver == null) {
      IntentFilter filter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED");
      filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED");
      filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED");
      filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      audioReceiver = new Audio121107$AudioServiceReceiver(this);
      if (audioReceiver != null) {
        registerReceiver(audioReceiver, filter);
      }
    }

    if (ringtoneReceiver == null) {
      IntentFilter filter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      ringtoneReceiver = new Audio121107$SetRingtoneReceiver(this);
      if (ringtoneReceiver != null) {
        registerReceiver(ringtoneReceiver, filter);
      }
    }

    if (playlistReceiver == null) {
      IntentFilter filter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.Audio121107.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121107.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121107.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121107.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121107.PlaylistManager.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistReceiver = new Audio121107$PlaylistManagerReceiver(this);
      if (playlistReceiver != null) {
        registerReceiver(playlistReceiver, filter);
      }
    }

    // Update the controls to match the service
    updatePlaybackUi();
  }

  /**
   * Syncs the playback controls with the service; the seek bar is enabled only while the service
   * holds this playlist. With a track, the bar takes its max from getDuration and shows position
   * and total time, with "0:00" for a value of -1. The title is filled only while titleView is
   * null, progressRunnable is scheduled when playing, a new SeekBarListener10 is installed and the
   * buttons are set. Without a track only the progress resets.
   */
  final void updatePlaybackUi() {
    // Get the seek bar from the inflated view
    seekBar = (SeekBar) findViewById(R.id.seekbar);
    if (seekBar != null) {
      boolean samePlaylist = (audioService != null && isPlayingPlaylist());
      if (samePlaylist) {
        // Playing the current playlist
        seekBar.setEnabled(true);
        if (audioService.hasTrack()) {
          seekBar.setMax(audioService.getDuration());
          if (titleView == null) {
            setTrackTitle(audioService.getNowPlayingText());
          }
          int position = audioService.getPosition();
          if (position != -1) {
            seekBar.setProgress(position);
            setCurrentTimeText(TimeFormatter.format(position));
          }
          else {
            seekBar.setProgress(0);
            setCurrentTimeText("0:00");
          }
          int duration = audioService.getDuration();
          if (duration != -1) {
            setTotalTimeText(TimeFormatter.format(duration));
          }
          else {
            setTotalTimeText("0:00");
          }
          if (audioService.isPlaying()) {
            seekBar.postDelayed(progressRunnable, 1000);
          }
        }
        else {
          seekBar.setProgress(0);
        }
        seekBar.setOnSeekBarChangeListener(new SeekBarListener10(this));
        updatePlayPauseButtons(audioService.isPlaying());
      }
      else {
        seekBar.setEnabled(false);
      }
    }

  }

  @Override
  protected void onStop() {
    super.onStop();

    // An expandable playlist is saved on stop unless the Playlist Manager is saving or expanding.
    if (playlistExpandable && !Audio121107_PlaylistManager.isSavingOrExpanding(this)) {
      savePlaylist();
    }

    // Any pending trackInfoTask is cancelled and dropped.
    if (trackInfoTask != null) {
      trackInfoTask.cancel(true);
      trackInfoTask = null;
    }

    // Unbinds when bound or a bind is pending; both flags are reset so onStart binds again.
    if (serviceBound || bindRequested) {
      unbindService(audioConnection);
      serviceBound = false;
      bindRequested = false;
    }

    if (audioReceiver != null) {
      unregisterReceiver(audioReceiver);
      audioReceiver = null;
    }

    if (ringtoneReceiver != null) {
      unregisterReceiver(ringtoneReceiver);
      ringtoneReceiver = null;
    }

    if (playlistReceiver != null) {
      unregisterReceiver(playlistReceiver);
      playlistReceiver = null;
    }

    // The cached views are dropped, so updatePlaybackUi and setTrackTitle look them up again after
    // a restart.
    titleView = null;
    seekBar = null;

    // This also clears refreshProgressPending, so a spinner requested before this point is not
    // started later.
    hideRefreshProgress();

    InterstitialAdManager.onActivityStopped(this);
  }

  /**
   * Cancels the info fetch, drops the service reference, and removes the background image and
   * drawable from their view.
   */
  @Override
  protected void onDestroy() {
    InterstitialAdManager.onActivityDestroyed(this);
    super.onDestroy();

    if (infoLoadTask != null) {
      infoLoadTask.cancel(true);
      infoLoadTask = null;
    }
    trackInfoItem = null;
    audioService = null;

    if (backgroundView != null) {
      backgroundView.setImageDrawable(null);
      //noinspection deprecation
      backgroundView.setBackgroundDrawable(null);
      backgroundView = null;
    }
  }

  /**
   * True only when the service is bound, the activity has a playlist and isSamePlaylist matches it
   * with the service's; this gates most reactions to service broadcasts.
   */
  final boolean isPlayingPlaylist() {
    return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
  }

  /**
   * Checks the radio entries that match the stored shuffle and repeat modes before the menu shows;
   * any order other than SEQUENTIAL checks the shuffle-on entry.
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // Check the shuffle mode
    MenuItem item = menu.findItem(R.id.shuffle_mode);
    if (item != null) {
      SubMenu submenu = item.getSubMenu();
      if (submenu != null) {
        int mode = getShuffleMode() == PlayOrder.SEQUENTIAL
          ? R.id.shuffle_mode_off
          : R.id.shuffle_mode_on;
        item = submenu.findItem(mode);
        if (item != null) {
          item.setChecked(true);
        }
      }
    }

    // Check the repeat mode
    item = menu.findItem(R.id.repeat_mode);
    if (item != null) {
      SubMenu submenu = item.getSubMenu();
      if (submenu != null) {
        RepeatMode mode = getRepeatMode();
        int id;
        switch (mode) {
          case OFF:
            id = R.id.repeat_mode_off;
            break;
          case ONE_TRACK:
            id = R.id.repeat_mode_single;
            break;
          case ALL_TRACKS:
            id = R.id.repeat_mode_all;
            break;
          default:
            // Unsupported mode
            id = R.id.repeat_mode_off;
            break;
        }
        item = submenu.findItem(id);
        if (item != null) {
          item.setChecked(true);
        }
      }
    }

    return super.onPrepareOptionsMenu(menu);
  }

  /**
   * Stop, refresh, go-to-current, share, and repeat entries when a playlist exists are marked
   * handled. The shuffle entries change the mode but leave handled false, so they are still passed
   * on.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = false;

    // Handle item selection
    switch (item.getItemId()) {
      case R.id.stop: {
        if (audioService != null) {
          startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        }
        handled = true;
        break;
      }

      case R.id.refresh: {
        // The list position is saved before expanding so updateList can restore it when the new
        // playlist arrives.
        saveListState();
        expandPlaylist();
        handled = true;
        break;
      }

      case R.id.goto_current_track: {
        Toast.makeText(this, R.string.no_current_track,
            Toast.LENGTH_LONG).show();
        handled = true;
        break;
      }

      case R.id.shuffle_mode_on: {
        setShuffleMode(PlayOrder.SHUFFLE, null);
        break;
      }

      case R.id.shuffle_mode_off: {
        setShuffleMode(PlayOrder.SEQUENTIAL, null);
        break;
      }

      case R.id.repeat_mode_off: {
        if (playlist != null) {
          setRepeatMode(RepeatMode.OFF, null);
          handled = true;
        }
        break;
      }

      case R.id.repeat_mode_single: {
        if (playlist != null) {
          setRepeatMode(RepeatMode.ONE_TRACK, null);
          handled = true;
        }
        break;
      }

      case R.id.repeat_mode_all: {
        if (playlist != null) {
          setRepeatMode(RepeatMode.ALL_TRACKS, null);
          handled = true;
        }
        break;
      }

      case R.id.share: {
        startActivity(createShareIntent());
        handled = true;
        break;
      }

      default: {
        break;
      }
    }

    // Unhandled items go to ActionBarHelper first, then to the superclass.
    return handled ? handled : ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
  }

  @Override
  protected void onListItemClick(ListView listView, View view, int position, long id) {
    // Negative indices are ignored; the click always reaches the superclass.
    int listIndex = positionOffset + position;
    if (listIndex >= 0) {
      playTrack(listIndex);
    }
    super.onListItemClick(listView, view, position, id);
  }

  /**
   * Puts playlist into the manager's static slot and sends SAVE with PLAYLIST_FILE; the slot
   * carries the playlist, not the intent.
   */
  final void savePlaylist() {
    Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121107.PlaylistManager.action.SAVE", null, this,
      Audio121107_PlaylistManager.class);
    intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
    Audio121107_PlaylistManager.setCurrentPlaylist(playlist);
    startService(intent);
  }

  @Override
  public void onBackPressed() {
    InterstitialAdManager.onActivityBackPressed(this);
    super.onBackPressed();
  }

  @Override
  protected void onPause() {
    InterstitialAdManager.onActivityPaused(this);
    super.onPause();
    saveListState();
    retainingInstance = false;
  }

  /**
   * Save the current list position details
   */
  private void saveListState() {
    // Stores the first visible row and the top offset of its view, 0 when the list has no
    // children, plus the playlist's player state and current index. Example: row 7 scrolled 30
    // pixels up stores 7 and -30.
    int listIndex = getListView().getFirstVisiblePosition();
    View v = getListView().getChildAt(0);
    int listTop = (v == null) ? 0 : v.getTop();
    SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putInt(LIST_INDEX_KEY, listIndex);
        editor.putInt(LIST_TOP_KEY, listTop);
        if (playlist != null) {
          editor.putString("playerState", playlist.getPlayerState().name());
          editor.putInt("currentTrack", playlist.getCurrentIndex());
        }
        editor.commit();
      }
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedState) {
    super.onRestoreInstanceState(savedState);
    // Held until onResume, which applies it once and clears it.
    listState = savedState.getParcelable(LIST_STATE_KEY);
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

  /**
   * Only records that the instance is being retained; onPause resets the flag.
   */
  @Override
  public Object onRetainNonConfigurationInstance() {
    retainingInstance = true;
    return super.onRetainNonConfigurationInstance();
  }

  /**
   * Saves the list state, the info item when one is loading, the dialog texts and flags, and the
   * title. The scroll offset is read from the dialog only while it shows; otherwise none is stored
   * and onCreate reads 0.
   */
  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    listState = getListView().onSaveInstanceState();
    outState.putParcelable(LIST_STATE_KEY, listState);

    // Keep track of station info between orientation changes
    if (trackInfoItem != null) {
      outState.putParcelable(LOADING_TRACK_INFO_KEY, trackInfoItem);
    }
    outState.putString(LAST_BAD7_HTML_KEY, lastHtml);
    outState.putBoolean(SHOWING_TRACK_INFO_KEY, showingTrackInfo);
    if (showingTrackInfo && trackInfoView != null) {
      View scrollView = trackInfoView.findViewById(R.id.scrollview);
      if (scrollView != null) {
        trackInfoScrollY = scrollView.getScrollY();
        outState.putInt(TRACK_INFO_SCROLLY_KEY, trackInfoScrollY);
      }
    }
    outState.putString(TRACK_INFO_TITLE_KEY, trackInfoTitle);
    outState.putString(TRACK_INFO_ALBUM_KEY, trackInfoAlbum);
    outState.putString(TRACK_INFO_ARTIST_KEY, trackInfoArtist);
    outState.putString(TRACK_INFO_YEAR_KEY, trackInfoYear);
    outState.putString(TRACK_INFO_SHOUTCAST_KEY, trackInfoShoutcast);
    outState.putString(TRACK_INFO_DESCRIPTION_KEY, trackInfoDescription);
    outState.putBoolean(START_PROGRESS_KEY, refreshProgressPending);
    outState.putBoolean(NEED_REFRESH_ACTION_KEY, needRefreshAction);
    outState.putBoolean(IS_EXPANDABLE_KEY, playlistExpandable);
    outState.putString(STATUS_TEXT_KEY, statusText);
  }

  /**
   * For the info dialog, fills each section from the track info fields. The title falls back to
   * track_has_no_title, and the artist, album, year, shoutcast and description rows show their
   * text, or are hidden with their heading and divider when the text is empty. For the loading
   * dialog, starts the fetch for trackInfoItem.
   */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);

    if (id == DIALOG_TRACK_INFO) {
      if (showingTrackInfo && trackInfoView != null) {
        TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
        if (titleView != null) {
          if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
            titleView.setText(trackInfoTitle);
          }
          else {
            titleView.setText(getString(R.string.track_has_no_title));
          }
        }

        View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
        View artistLineView = trackInfoView.findViewById(R.id.artist_line);
        TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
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
        }
        else {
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

        View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
        View albumLineView = trackInfoView.findViewById(R.id.album_line);
        TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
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
        }
        else {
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

        View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
        View yearLineView = trackInfoView.findViewById(R.id.year_line);
        TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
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
        }
        else {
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

        View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
        View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
        TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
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
        }
        else {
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

        View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
        View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
        TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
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
            ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
              // ScrollRunnable7 is posted to the ScrollView, so it runs after this method has set
              // the texts.
              Runnable run = new ScrollRunnable7(this, scrollView);
              scrollView.post(run);
            }
          }
        }
        else {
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
    }
    else if (id == DIALOG_TRACK_INFO_LOADING) {
      if (trackInfoItem != null) {
        // A live stream whose URI equals lastHtml gets empty metadata at once, with no fetch; any
        // other live URI starts a StreamInfoTask.
        if (trackInfoItem.getStreamType().isLive()) {
          if (!isDifferentFromLastHtml(trackInfoItem.getUri())) {
            showTrackMetadata(trackInfoItem, StreamMetadata.empty());
          }
          else {
            AudioItem item = trackInfoItem;

            PlaylistLoadListener listener = new PlaylistLoadListener(this, item);
            StreamInfoTask stationLoader = new StreamInfoTask(listener);
            // infoLoadTask is set before execute, so a dialog cancel during the fetch reaches this
            // task.
            infoLoadTask = stationLoader;
            stationLoader.execute(item.getUri());
          }
        }
        else {
          AudioItem item = trackInfoItem;
          TrackInfoCallback6 callback = new TrackInfoCallback6(this, item);
          // An asset is opened under the playlist folder when one is set: folder "music" and URI
          // "a.mp3" open "music/a.mp3". A remote item goes to RemoteInfoTask instead.
          if (item.isAsset()) {
            AssetInfoTask task = new AssetInfoTask(callback);
            infoLoadTask = task;
            try {
              String path = item.getUri();
              String folder = playlist != null ? playlist.getFolder() : null;
              if (folder != null && !"".equals(folder)) {
                path = folder + '/' + path;
              }
              task.execute(getAssets().openFd(path));
            } catch (IOException e) {
              // If the asset cannot be opened, the loading state is cleared and
              // ShowTrackInfoRunnable4 is posted with the item.
              e.printStackTrace();
              infoLoadTask = null;
              trackInfoItem = null;
              if (handler != null) {
                handler.post(new ShowTrackInfoRunnable4(this, item));
              }
            }
          }
          else {
            RemoteInfoTask trackLoader = new RemoteInfoTask(callback);
            infoLoadTask = trackLoader;
            trackLoader.execute(item.getUri());
          }
        }
      }
      else {
        // With no item to load, TrackInfoErrorRunnable7 is posted instead.
        if (handler != null) {
          handler.post(new TrackInfoErrorRunnable7(this));
        }
      }
    }
  }

  /**
   * Records the text as statusText, shows it in the title view, and renews the share intent so
   * sharing follows the displayed title.
   */
  final void setTrackTitle(String title) {
    statusText = title;
    if (titleView == null) {
      titleView = (TextView) findViewById(R.id.track_title);
    }
    if (titleView != null) {
      titleView.setText(title);
    }
    if (shareActionProvider != null) {
      shareActionProvider.setShareIntent(createShareIntent());
    }
  }

  /**
   * Reads the stored mode, OFF when nothing is stored; valueOf throws for a stored name that is
   * not a RepeatMode constant. The playlist, service and OFF fallbacks apply only when
   * getSharedPreferences returns null.
   */
  final RepeatMode getRepeatMode() {
    RepeatMode round = null;
    SharedPreferences prefs = getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
    if (prefs != null) {
      String name = prefs.getString(REPEAT_MODE_KEY, RepeatMode.OFF.name());
      round = RepeatMode.valueOf(name);
    }
    if (round == null) {
      if (playlist != null) {
        round = playlist.getRepeatMode();
      }
      else if (audioService != null) {
        round = audioService.getRepeatMode();
      }
      else {
        round = RepeatMode.OFF;
      }
    }
    return round;
  }

  /**
   * Reads the stored order, SEQUENTIAL when nothing is stored; valueOf throws for a stored name
   * that is not a PlayOrder constant. The playlist, service and SEQUENTIAL fallbacks apply only
   * when getSharedPreferences returns null.
   */
  final PlayOrder getShuffleMode() {
    PlayOrder mode = null;
    SharedPreferences prefs = getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
    if (prefs != null) {
      String name = prefs.getString(PLAYLIST_MODE_KEY, PlayOrder.SEQUENTIAL.name());
      mode = PlayOrder.valueOf(name);
    }
    if (mode == null) {
      if (playlist != null) {
        mode = playlist.getPlayOrder();
      }
      else if (audioService != null) {
        mode = audioService.getPlayOrder();
      }
      else {
        mode = PlayOrder.SEQUENTIAL;
      }
    }
    return mode;
  }

  /**
   * A missing TelephonyManager counts as telephony present; only PHONE_TYPE_NONE means none.
   */
  private boolean hasTelephony() {
    TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    return (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
  }

  /**
   * On return from stopped, an expandable playlist follows the manager's last status: EXPANDED
   * expands again, SAVED reloads the file with PLAYLIST_TTL, and other statuses do nothing.
   */
  @Override
  protected void onRestart() {
    super.onRestart();

    if (playlistExpandable) {
      InterstitialAdManager.onActivityRestarted();
      PlaylistStatus status = Audio121107_PlaylistManager.readStatus(this);
      if (status == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      }
      else if (status == PlaylistStatus.SAVED) {
        // Load the saved file
        loadPlaylist(PLAYLIST_TTL);
      }
    }
  }

  /* User switched apps or pressed the home button */
  @Override
  protected void onUserLeaveHint() {
  }

  /**
   * Removes the spinner from the refresh item, if there is one, and drops any pending request.
   */
  final void hideRefreshProgress() {
    if (refreshItem != null) {
      refreshItem.setActionView(null); // Hide the progress indicator
    }
    refreshProgressPending = false;
  }

  /**
   * Shows the spinner on the refresh item or, before the menu exists, records the request for
   * onCreateOptionsMenu.
   */
  private void showRefreshProgress() {
    if (refreshItem != null) {
      refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
      refreshProgressPending = false;
    }
    else {
      refreshProgressPending = true;
    }
  }
}
