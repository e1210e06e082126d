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

/**
 * This activity implements the playlist of audiotracks
 */
public class Audio121153
extends SherlockListActivity
implements View.OnClickListener {

  private static boolean sEnabled = true;
  /**
   * Shared by every instance of this activity; onCreate asks it whether the "list" screen shows
   * the home button as up.
   */
  private static HomeUpHelper sActionBarHelper = new HomeUpHelper();

  //
  // Saved user preferences
  //
  int themeIndex = -1;
  /**
   * Replaced on every onStart by the value read from PodcastPreferences.
   */
  private StreamType playerType = StreamType.STREAM;

  //
  // Received broadcasts
  //
  private Audio121153$AudioServiceReceiver audioServiceReceiver;
  private Audio121153$SetRingtoneReceiver ringtoneReceiver;
  private Audio121153$PlaylistManagerReceiver playlistManagerReceiver;

  //
  // Other stuff
  //
  private Toast toast = null;
  boolean serviceConnected = false;
  /**
   * Set before each bindService call so onStart does not bind a second time while a connection is
   * pending; onStop clears it together with serviceConnected after unbinding.
   */
  private boolean bindStarted = false;
  boolean serviceStarted;
  /**
   * Set in onRetainNonConfigurationInstance and reset on every onPause.
   */
  private boolean retainingConfig;

  //
  // Scrolled position of list
  //
  private Parcelable listState;
  /**
   * Added to each adapter position to get the playlist position in onListItemClick,
   * onCreateContextMenu and onContextItemSelected, so all three must use the same value.
   */
  private int listOffset;

  //
  // Playlist stuff
  //
  Playlist playlist;
  /**
   * Survives recreation through the saved instance state. It decides whether the list comes from
   * the playlist manager, whether the refresh action exists and whether onStop saves the list.
   */
  private boolean playlistExpandable;
  private CacheStateTask playlistTask;
  PlaylistLoader pendingLoad;

  //
  // Play-related stuff
  //
  boolean pendingAutoPlay;
  AudioService audioService;
  /**
   * These flags gate both the context menu entries and their handlers; a disabled entry is still
   * reported as handled.
   */
  private boolean ringtoneEnabled = true;
  private boolean notificationEnabled = true;
  private boolean alarmEnabled = true;
  private boolean shareEnabled = true;
  private boolean shareMenuEnabled = true;
  // Share provider of the options menu, kept so its intent can follow track changes
  private ShareActionProvider shareActionProvider;

  //
  // Track info dialog stuff
  //
  private View trackInfoView;
  /**
   * Saved with the instance state; while it is true on recreation, onCreate passes an age of 0 to
   * loadPlaylist instead of 24 hours.
   */
  boolean showingTrackInfo;
  int trackInfoScrollY;
  /**
   * The trackInfo* strings fill the track info dialog and are saved with the instance state, so
   * the dialog can be refilled after recreation.
   */
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Item whose info is being fetched. It is saved as a parcelable so onCreate knows a fetch was
   * under way, and it is cleared once a result or a start failure is handled.
   */
  AudioItem pendingTrackInfoItem;
  /**
   * Cancelled in onDestroy and set to null once a result or a start failure is handled.
   */
  TrackInfoTask3 trackInfoTask;
  /**
   * Volatile so a value written on another thread is seen by the UI thread; hasNewHtml compares
   * against it and it is saved under the "LastBad7Html" key.
   */
  volatile String lastHtml;

  //
  // Services
  //
  AudioCacheService audioCacheService;

  //
  // Debugging
  //
  boolean blinkVisible = false;

  // Posts track info results to the UI thread
  private final Handler handler = new Handler();

  //
  // Saved widgets
  //
  private ImageView backgroundImage;
  private ImageButton playButton;
  private ImageButton pauseButton;

  /** Display rotation at creation time */
  private int rotation = -1;

  /** Text of "Now Playing" box */
  String statusText;

  /** Total time widget */
  private TextView timeTotalView;

  /** Track title widget */
  private TextView trackTitleView;

  /** Refresh action item */
  private MenuItem refreshMenuItem;

  /** Whether to animate the refresh item once it is available */
  private boolean progressPending;

  /** Whether to display the refresh item */
  private boolean needRefreshAction;

  /**
   * Connection to the audio service
   *
   * @see android.content.ServiceConnection
   */
  private ServiceConnection playbackConnection = new PlaybackServiceConnection10(this);

  private ServiceConnection cacheConnection = new CacheServiceConnection29(this);

  /**
   * pauseProgressTicker and restartProgressTicker drive this ticker from the state broadcasts.
   */
  ProgressTimer progressTicker = new ProgressTimer(new BlinkIndicatorRunnable(this));

  /**
   * Used for updating seek bar position every second
   */
  Runnable progressRunnable = new ProgressUpdateRunnable15(this);

  /**
   * Builds text for "Listening to" text.
   *
   * @param item  selected audio item
   * @return
   */
  private String buildNowPlayingText(AudioItem item) {

    // Returns the listening_to format string filled with the built text; a null item or an empty
    // text yields "" instead.
    String text;
    if (item != null) {
      // With a non-empty getTitle(), any non-empty getArtist(), getAlbum() and getYear() follow in brackets, comma-separated
      // in that order. For example, "T" with "A", "" and "G" gives "T (A, G)", and "T" with "",
      // "B", "" gives "T (B)".
      text = item.getTitle();
      if (text != null && text.length() > 0) {
        String artist = item.getArtist();
        String album = item.getAlbum();
        String genre = item.getYear();
        boolean hasArtist = artist!=null && artist.length()>0;
        boolean hasAlbum = album!=null && album.length()>0;
        boolean hasGenre = genre!=null && genre.length()>0;
        if (hasArtist || hasAlbum || hasGenre) {
          String details = text + " (";
          if (hasArtist) {
            details += artist;
            if (hasAlbum) {
              details += ", " + album;
            }
            if (hasGenre) {
              details += ", " + genre;
            }
          }
          else if (hasAlbum) {
            details += album;
            if (hasGenre) {
              details += ", " + genre;
            }
          }
          else if (hasGenre) {
            details += genre;
          }
          text = details + ")";
        }
        // When showsUri() holds, getUri() is appended after one space, for example "T (A)" becomes "T (A) "
        // followed by getUri().
        if (item.showsUri()) {
          if (text.length() > 0) {
            text += " ";
          }
          text += item.getUri();
        }
      }
      else {
        // Without a getTitle() text the bare getUri() is shown, or an empty string when getUri() is null or empty.
        String uri = item.getUri();
        if (uri != null && uri.length() > 0) {
          text = item.getUri();
        }
        else {
          text = "";
        }
      }
    }
    else {
      text = "";
    }

    return (text.length() > 0) ? getString(R.string.listening_to, text) : "";
  }

  /**
   * Sets the selected item as ringtone, alarm sound, or notification sound.
   *
   * @param position list position
   * @param type one of RingtoneManager.TYPE_* constants
   */
  private void setAsRingtone(int position, int type) {
    // External storage must be mounted; otherwise the toast names the requested type through
    // getRingtoneTypeName.
    if (Environment.MEDIA_MOUNTED.equals(
        Environment.getExternalStorageState())) {
      if (playlist != null) {
        // getItem(position) is only read when isValidIndex(position) holds; otherwise the item counts as missing
        // and an error toast follows.
        AudioItem item = playlist.isValidIndex(position) ?
          playlist.getItem(position) : null;
        if (item != null) {
          // Disallow live streams
          if (item.getStreamType().isLive()) {
            String type_name = getRingtoneTypeName(type);
            Toast.makeText(this,
              getString(R.string.unable_to_set_live_stream,
                type_name),
              Toast.LENGTH_LONG).show();
          }
          else if (hasPhoneRadio() || type != RingtoneManager.TYPE_RINGTONE) {
            // The work runs in SetRingtoneService, whose RINGTONE_SET and ERROR broadcasts reach
            // SetRingtoneReceiver.
            Intent intent = new Intent(this, SetRingtoneService.class);
            intent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_ITEM", item);
            intent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
            intent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_TYPE", type);
            startService(intent);
          }
          else {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
              Toast.LENGTH_LONG).show();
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
      // getRingtoneTypeName throws IllegalArgumentException for any type other than the three
      // RingtoneManager constants.
      String type_name = getRingtoneTypeName(type);
      Toast.makeText(this,
        getString(R.string.unable_to_set_no_external_storage, type_name),
        Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Asks the playlist manager to load "Audio121153_playlist.json". maxAgeMillis is passed through
   * unchanged; callers use 86400000 ms (24 hours) or 0. The outcome returns as a PLAYLIST_*
   * broadcast handled by the playlist manager receiver.
   */
  private void loadPlaylist(long maxAgeMillis) {
    Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121153.PlaylistManager.action.LOAD", null, this,
      Audio121153_PlaylistManager.class);
    intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME",
      "Audio121153_playlist.json");
    intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS",
      maxAgeMillis);
    startService(intent);
  }

  /**
   * Binds list view when playlist is ready
   *
   * @param listView
   */
  void bindListView(ListView listView) {
    if (listView != null) {
      // The first call creates the adapter; later calls hand the new playlist to the existing
      // adapter instead of replacing it.
      if (getListAdapter() == null) {
        setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio121153));
      }
      else {
        PlaylistAdapter audio_adapter = (PlaylistAdapter) getListAdapter();
        if (audio_adapter != null) {
          audio_adapter.setPlaylist(playlist);
        }
      }

      // Restore the saved list position
      SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
      // Same per-activity preferences that savePlaylistPosition writes; with nothing saved, the
      // defaults of 0 put the list at its top.
      if (prefs != null) {
        int pos = prefs.getInt("listIndex", 0);
        int off = prefs.getInt("listTop", 0);
        getListView().setSelectionFromTop(pos, off);
      }

      // pendingAutoPlay needs both a playlist and a service. If either is missing the flag stays
      // set for a later call; otherwise it is cleared after one attempt, whether or not a track
      // started.
      if (pendingAutoPlay && playlist != null && audioService != null) {
        Playlist service_playlist = audioService.getPlaylist();
        boolean same = playlist.isSamePlaylist(service_playlist);
        // Track 0 starts when isPreparing() holds, or when isPaused() holds and the service holds a list that does
        // not isSamePlaylist-match this one.
        if (audioService.isPreparing()
          || (audioService.isPaused() && !same)) {
          playTrack(0);
        }
        pendingAutoPlay = false;
      }
    }
  }

  /**
   * Fills the track info fields from the item and its stream metadata
   *
   * @param item
   * @param metadata
   */
  void setTrackInfo(AudioItem item, StreamMetadata metadata) {
    // Null metadata and metadata identical to the StreamMetadata.empty() instance are both treated as
    // no metadata.
    if (metadata != null && metadata != StreamMetadata.empty()) {
      String newline = System.getProperty("line.separator");
      if (metadata.getSongTitle().length() > 0) {
        // A non-empty getSongTitle() follows the title after a blank line.
        trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
      }
      else {
        trackInfoTitle = item.getTitle();
      }
      // Builds five lines: the status (online when getStatus() is non-zero), current listeners from getCurrentListeners()
      // and getUniqueListeners(), the peak from getPeakListeners(), the maximum from getMaxListeners() and the bitrate from getBitrate().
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
    }
    else {
      trackInfoTitle = item.getTitle();
      trackInfoShoutcast = "";
    }
    // Artist, album and year are always emptied, so onPrepareDialog hides those rows.
    trackInfoArtist = "";
    trackInfoAlbum = "";
    trackInfoYear = "";
    trackInfoDescription = item.getDescription();
  }

  /**
   * Posts the track info result to the UI thread
   *
   * @param item
   * @param metadata
   */
  void showTrackInfo(AudioItem item, StreamMetadata metadata) {

    // Cleared before posting, so a state save during the wait no longer records a pending fetch.
    trackInfoTask = null;
    pendingTrackInfoItem = null;

    if (handler != null) {
      // Posted through the handler because the result may arrive from a worker callback, and the
      // widgets must be touched on the thread that created the handler.
      handler.post(new PlayLoadedTrackRunnable(this, item, metadata));
    }
  }

  /**
   * Returns true if the given uri has been stored in the audio cache
   */
  boolean isCached(String uri) {
    // False for a missing cache service or a null or empty uri; otherwise true only if a file
    // exists at the path getPath(uri) returns.
    return audioCacheService != null && uri != null && uri.length() > 0
      && new File(audioCacheService.getPath(uri)).exists();
  }

  /**
   * Hands the new playlist to the audio service, keeping the current track
   * where the service's playlist matches the new one
   */
  void syncServicePlaylist(Playlist newList) {
    // Does nothing when the service or the new list is missing.
    if (audioService != null && newList != null) {
      Playlist orig = audioService.getPlaylist();
      // When the service holds no list, the new list is handed over as it is.
      if (orig != null) {
        // When the service list is this activity's very list object, the position carry-over is
        // skipped. Otherwise a service list that does not isSamePlaylist-match the new one makes the method
        // return and leaves the service's list in place.
        if (!orig.equals(playlist)) {
          if (!orig.isSamePlaylist(newList)) {
            return;
          }
          // The service list's getCurrentIndex() position is kept only if the item there isSameItem-matches the
          // service's getCurrentItem() item. Otherwise getCurrentItem() is looked up in the new list, first as an item and
          // then by its getUri().
          int track_pos = orig.getCurrentIndex();
          if (track_pos == -1 || !AudioItem.isSameItem(orig.getItem(track_pos), audioService.getCurrentItem())) {
            AudioItem orig_item = audioService.getCurrentItem();
            if (orig_item != null) {
              track_pos = newList.indexOf(orig_item);
              if (track_pos == -1) {
                track_pos = newList.indexOfUri(orig_item.getUri());
              }
            }
            else {
              track_pos = -1;
            }
          }
          // A position of -1, or one that isValidIndex() rejects, leaves the new list's own current position.
          if (newList.isValidIndex(track_pos)) {
            newList.setCurrentIndex(track_pos);
          }
        }
        // Copies the service's getState() onto the new list before handing the list over.
        newList.setPlayerState(audioService.getState());
      }
      audioService.setPlaylist(newList);
      audioService.refresh();
    }
  }

  /**
   * Any order other than SHUFFLE shows the off icon.
   */
  private void updateShuffleIndicator(PlayOrder order) {

    ImageView shuffle_indicator = (ImageView) findViewById(R.id.indicator_shuffle);
    if (shuffle_indicator != null) {
      switch (order) {
      case SEQUENTIAL:
        shuffle_indicator.setImageDrawable(getResources().getDrawable(
          R.drawable.ic_indicator_shuffle_off));
        break;
      case SHUFFLE:
        shuffle_indicator.setImageDrawable(getResources().getDrawable(
          R.drawable.ic_indicator_shuffle_on));
        break;
      default:
        shuffle_indicator.setImageDrawable(getResources().getDrawable(
          R.drawable.ic_indicator_shuffle_off));
        break;
      }
    }
  }

  /**
   * Sets playlist ordering on this activity's playlist and on the service's
   * playlist, saves it in settings and updates the GUI.
   */
  private void setShuffleMode(PlayOrder order, String toastText) {

    // Save this activity's playlist order
    if (playlist != null) {
      // The own list is updated first and reshuffled by shuffle() when switching to SHUFFLE, so the
      // service step below can skip the same list.
      playlist.setPlayOrder(order);
      if (order == PlayOrder.SHUFFLE) {
        playlist.shuffle();
      }
    }

    // Save service's playlist order
    final Playlist service_playlist = audioService != null ?
      audioService.getPlaylist() : null;
    if (service_playlist != null) {
      service_playlist.setPlayOrder(order);

      // Don't shuffle the service's list again if it was shuffled above
      if (order == PlayOrder.SHUFFLE) {
        boolean same_list = playlist != null && service_playlist.hasSameOrder(playlist);
        if (!same_list) {
          service_playlist.shuffle();
        }
      }
    }

    updateShuffleIndicator(order);

    // Save order for next session
    SharedPreferences prefs = getSharedPreferences(
      "com.CYNEREN.OUMKALTHOUM.AudioActivity", Context.MODE_PRIVATE);
    // Same preference file as getPlaylistMode and getRepeatMode. The enum name is stored, so
    // renaming a PlayOrder constant makes valueOf throw on the next read.
    if (prefs != null) {
      SharedPreferences.Editor ed = prefs.edit();
      if (ed != null) {
        ed.putString("PLAYLIST_MODE", order.name());
        ed.commit();
      }
    }

    // Inform the user
    if (toastText != null && toastText.length() > 0) {
      showToast(toastText);
    }

  }

  /**
   * Updates the GUI with the new repeat mode
   *
   * @param mode
   */
  private void updateRepeatIndicator(RepeatMode mode) {

    ImageView repeat_indicator = (ImageView) findViewById(R.id.indicator_repeat);
    if (repeat_indicator != null) {
      switch (mode) {
      case OFF:
        repeat_indicator.setImageDrawable(getResources().getDrawable(
          R.drawable.ic_indicator_repeat_off));
        break;
      case ONE_TRACK:
        repeat_indicator.setImageDrawable(getResources().getDrawable(
          R.drawable.ic_indicator_repeat_one));
        break;
      case ALL_TRACKS:
        repeat_indicator.setImageDrawable(getResources().getDrawable(
          R.drawable.ic_indicator_repeat_all));
        break;
      default:
        repeat_indicator.setImageDrawable(getResources().getDrawable(
          R.drawable.ic_indicator_repeat_off));
        break;
      }
    }
  }

  /**
   * Updates both the shuffle and the repeat indicators from the saved modes
   */
  void updateModeIndicators() {
    updateShuffleIndicator(getPlaylistMode());
    updateRepeatIndicator(getRepeatMode());
  }

  /**
   * Changes the repeat mode of the audio files in the current playlist
   *
   * @param mode
   * @param toastText if non-null and nonempty, displays text as context help
   */
  private void setRepeatMode(RepeatMode mode, String toastText) {

    // The service and the own playlist are updated independently. Either may be missing, and the
    // mode is still saved and shown.
    if (audioService != null) {
      audioService.setRepeatMode(mode);
    }

    if (playlist != null) {
      playlist.setRepeatMode(mode);
    }

    // Update icon in now playing box
    updateRepeatIndicator(mode);

    // Save the repeat mode for next time
    SharedPreferences prefs = getSharedPreferences(
      "com.CYNEREN.OUMKALTHOUM.AudioActivity", Context.MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor ed = prefs.edit();
      if (ed != null) {
        ed.putString("REPEAT_MODE", mode.name());
        ed.commit();
      }
    }

    // Inform the user
    if (toastText != null && toastText.length() > 0) {
      showToast(toastText);
    }
  }

  /**
   * Shows either the play or the pause button
   *
   * @param playing true if playing, false if stopped or paused
   */
  void updatePlayPauseButtons(boolean playing) {

    // A playing service counts only while it plays this activity's list, so another list playing
    // leaves Play visible.
    playing = playing && isPlaybackActive();

    // The buttons are looked up lazily. After each call exactly one of them is visible, provided
    // both exist.
    if (playButton == null) {
      playButton = (ImageButton) findViewById(R.id.play);
    }
    if (playButton != null) {

      // If playing, hide Play button and show Pause button, and vice versa.
      if (playing) {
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
      if (playing) {
        pauseButton.setVisibility(View.VISIBLE);
      }
      else {
        pauseButton.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Null is never new; any other value that differs from lastHtml is new, including the first one
   * seen.
   */
  boolean hasNewHtml(String html) {
    return html != null && !html.equals(lastHtml);
  }

  /**
   * Starts playing the track at the given list position
   */
  void playTrack(int position) {
    // The current position is set on the playlist before the playlist is handed to the service.
    if (playlist != null) {
      playlist.setCurrentIndex(position);
    }
    if ((AudioItem) getListAdapter().getItem(position) != null && audioService != null) {
      audioService.setPlaylist(playlist);
      audioService.refresh();
      audioService.setAutoPlay(false);
      // The TRACK_INDEX extra carries the same position; the intent action comes from the
      // service's getPlayAction().
      Intent intent = new Intent(audioService.getPlayAction(), null, this,
        audioService.getClass());
      intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", position);
      startService(intent);
      // Nulling the title view makes the next updateSeekBar fetch the title from the service
      // again.
      trackTitleView = null;
      // When not connected, the same intent also binds the service; otherwise the seek bar is
      // refreshed at once.
      if (!serviceConnected) {
        bindStarted = true;
        bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
      }
      else {
        updateSeekBar();
      }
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

  /**
   * Respond to clicks on the player buttons.
   *
   * @param view The View that was clicked on
   */
  @Override
  public void onClick(View view) {

    if (view != null) {
      int id = view.getId();
      if (id == R.id.play) {
        if (audioService != null) {
          // Play hands over this activity's list and starts at its getCurrentIndex() position, or at 0 without a
          // playlist. PLAYER_TYPE 0 matches the bind intent in onStart.
          audioService.setPlaylist(playlist);
          audioService.refresh();

          Intent intent = new Intent(audioService.getPlayAction(), null, this,
            audioService.getClass());
          int track_index = playlist != null ?
            playlist.getCurrentIndex() : 0;
          intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", track_index);
          intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
          this.startService(intent);
        }
      }
      else if (id == R.id.pause) {
        if (audioService != null) {
          // Pause and stop only send intents with actions from the service's getPauseAction() and getStopAction(); no local
          // state changes here.
          startService(new Intent(audioService.getPauseAction(), null, this,
            audioService.getClass()));
        }
      }
      else if (id == R.id.stop) {
        if (audioService != null) {
          startService(new Intent(audioService.getStopAction(), null, this,
            audioService.getClass()));
        }
      }
      else if (id == R.id.prev) {
        // While the service plays this list, prev and next go through the service. Otherwise only
        // the local position moves and the list is redrawn.
        if (isPlaybackActive()) {
          startService(new Intent(audioService.getPrevAction(), null, this,
            audioService.getClass()));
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
      else if (id == R.id.next) {
        if (isPlaybackActive()) {
          startService(new Intent(audioService.getNextAction(), null, this,
            audioService.getClass()));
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
      else if (id == R.id.indicator_shuffle_box) {
        // Toggle shuffle mode
        PlayOrder order = getPlaylistMode();
        // Every order other than SEQUENTIAL switches back to SEQUENTIAL.
        if (order == PlayOrder.SEQUENTIAL) {
          setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        }
        else {
          setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        }
      }
      else if (id == R.id.indicator_repeat_box) {
        // Cycle through the repeat modes
        RepeatMode mode = this.getRepeatMode();
        // The cycle is OFF, ONE_TRACK, ALL_TRACKS and then OFF again.
        switch (mode) {
        case OFF:
          setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
          break;
        case ONE_TRACK:
          setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
          break;
        case ALL_TRACKS:
          this.setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
          break;
        default:
          break;
        }
      }
    }
  }

  /**
   * Handles the list item context menu.
   *
   * @param item
   * @return
   */
  @Override
  public boolean onContextItemSelected(android.view.MenuItem item) {

    boolean handled = false;

    // onCreateContextMenu stores the adapter position as the item id and the action as the group
    // id. The offset is added here, so both methods must see the same listOffset.
    int position = item.getItemId();
    if (position != -1) {
      // Menu item ids hold the list position; add the list offset
      position = listOffset + position;

      int group = item.getGroupId();
      switch (group) {
      case 1: {
        // Set as ringtone
        if (ringtoneEnabled) {
          setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
        }
        // Reported as handled even when the flag is off, so the entry is not passed on to super.
        handled = true;
        break;
      }
      case 2: {
        // Set as notification sound
        if (notificationEnabled) {
          setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
        }
        handled = true;
        break;
      }
      case 3: {
        // Set as alarm sound
        if (alarmEnabled) {
          setAsRingtone(position, RingtoneManager.TYPE_ALARM);
        }
        handled = true;
        break;
      }
      case 4: {
        // Share this track
        if (shareEnabled) {
          Intent intent = null;
          if (playlist != null) {
            AudioItem audio_item = playlist.getItem(position);
            if (audio_item != null) {
              String body = buildNowPlayingText(audio_item);
              if (body.length() == 0) {
                body = getString(R.string.listening_to,
                  ActionBarHelper.getAppName(this, this.themeIndex));
              }

              intent = new Intent(Intent.ACTION_SEND);
              intent.setType("text/plain");
              intent.putExtra(Intent.EXTRA_TEXT, body);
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
          if (intent != null) {
            startActivity(intent);
          }
        }
        handled = true;
        break;
      }
      case 6: {
        // Track info
        if (playlist != null) {
          AudioItem audio_item = playlist.getItem(position);
          if (audio_item != null) {
            audio_item.getStreamType().isLive();
            pendingTrackInfoItem = audio_item;
            // Dialog 3 is the progress dialog; its onPrepareDialog starts the fetch for
            // pendingTrackInfoItem.
            showDialog(3);
          }
        }
        handled = true;
        break;
      }
      case 11: {
        // Download the item to the cache and play it
        if (playlist != null) {
          AudioItem audio_item = playlist.getItem(position);
          // Downloads only items for which isCacheable() holds and getStreamType().isLive() does not.
          if (audio_item != null && audio_item.isCacheable() && !audio_item.getStreamType().isLive()) {
            // With the cache service bound the call is direct; otherwise a DOWNLOAD intent starts
            // it, with AUTOPLAY matching the third argument.
            if (audioCacheService != null) {
              audioCacheService.startDownload(audio_item.getUri(), false,
                true);
            }
            else {
              Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD",
                null, getApplicationContext(), AudioCacheService.class);
              intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", audio_item.getUri());
              intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", true);
              startService(intent);
            }
          }
        }
        handled = true;
        break;
      }
      case 12: {
        // Download the item to the cache without playing it
        if (playlist != null) {
          AudioItem audio_item = playlist.getItem(position);
          // Same as the case above, except that AUTOPLAY is false.
          if (audio_item != null && audio_item.isCacheable() && !audio_item.getStreamType().isLive()) {
            if (audioCacheService != null) {
              audioCacheService.startDownload(audio_item.getUri(), false,
                false);
            }
            else {
              Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD",
                null, getApplicationContext(), AudioCacheService.class);
              intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", audio_item.getUri());
              intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", false);
              startService(intent);
            }
          }
        }
        handled = true;
        break;
      }
      case 13: {
        if (playlist != null && audioCacheService != null) {
          AudioItem audio_item = playlist.getItem(position);
          if (audio_item != null) {
            audioCacheService.cancelDownload(audio_item.getUri());
          }
        }
        handled = true;
        break;
      }
      case 14: {
        // Play
        playTrack(position);
        handled = true;
        break;
      }
      case 15: {
        playTrack(position);
        handled = true;
        break;
      }
      case 16: {
        // Pause
        if (audioService != null && playlist != null) {
          Playlist service_playlist = audioService.getPlaylist();

          // If the playing list is showing and this is the playing track,
          // pause it
          boolean playing = playlist.isSamePlaylist(service_playlist);
          // Acts only when the displayed list is the playing one and isCurrentIndex(position) holds; any other
          // item is still reported as handled.
          if (playing && playlist.isCurrentIndex(position)) {
            audioService.refresh();
            audioService.setAutoPlay(false);
            startService(new Intent(audioService.getPauseAction(), null, this,
              audioService.getClass()));
          }
        }
        handled = true;
        break;
      }
      case 17: {
        // Stop
        if (audioService != null && playlist != null) {
          Playlist service_playlist = audioService.getPlaylist();

          // If the playing list is showing and this is the playing track,
          // stop it
          boolean playing = playlist.isSamePlaylist(service_playlist);
          if (playing && playlist.isCurrentIndex(position)) {
            audioService.refresh();
            audioService.setAutoPlay(false);
            startService(new Intent(audioService.getStopAction(), null, this,
              audioService.getClass()));
          }
        }
        handled = true;
        break;
      }
      case 18: {
        if (audioService != null && playlist != null) {
          boolean need_refresh = false;

          Playlist service_playlist = audioService.getPlaylist();
          boolean playing = playlist.isSamePlaylist(service_playlist);
          if (playing && playlist.isCurrentIndex(position)) {

            // For the playing track the service also gets seekTo(0) before the cache call. In either
            // branch the adapter is redrawn only when something was changed.
            audioService.refresh();
            audioService.setAutoPlay(false);
            audioService.seekTo(0);

            if (audioCacheService != null) {
              audioCacheService.setLength(playlist.getItemUri(position), 0);
            }

            need_refresh = true;
          }
          else if (audioCacheService != null) {
            audioCacheService.setLength(
              playlist.getItemUri(position), 0);
            need_refresh = true;
          }

          if (need_refresh) {
            BaseAdapter adapter = (BaseAdapter) getListAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          }
        }
        handled = true;
        break;
      }
      case 19: {
        // Delete this item from the cache
        if (playlist != null) {
          AudioItem audio_item = playlist.getItem(position);
          if (audio_item != null) {
            if (audioCacheService != null) {
              // Direct call when the cache service is bound; otherwise a DELETE intent carries getUri()
              // as FROM_URI.
              audioCacheService.deleteItem(audio_item.getUri());
            }
            else {
              Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DELETE",
                null, getApplicationContext(), AudioCacheService.class);
              intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", audio_item.getUri());
              startService(intent);
            }
          }
        }
        handled = true;
        break;
      }
      default: {
        // Continue normal processing
        break;
      }
      }
    }
    // Unknown groups and ids of -1 fall through to the platform handler.
    if (!handled) {
      handled = super.onContextItemSelected(item);
    }

    return handled;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {

    // The content view must be set before any findViewById below.
    super.onCreate(savedInstanceState);
    setContentView(R.layout.audio_list);

    // Inflate the music controls
    ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
    if (stub != null) {

      stub.setLayoutResource(R.layout.music_controls);
      // NO_ID keeps the id from the music_controls layout on the inflated view instead of
      // overriding it.
      stub.setInflatedId(View.NO_ID);
      View player_controller = stub.inflate();

      if (player_controller == null) {
        stub.setVisibility(View.GONE);
      }
      else {
        // Set the text color of the "Now Playing" box
        TextView track_name_view = (TextView) player_controller.findViewById(R.id.track_title);
        if (track_name_view != null) {
          try {
            int color = Color.parseColor("#bebebe");
            track_name_view.setTextColor(color);
          }
          catch (IllegalArgumentException e) {
            // Failure is OK - just leave the color alone
          }
        }
      }
    }

    // Initialize buttons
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

    View shuffleBox = findViewById(R.id.indicator_shuffle_box);
    if (shuffleBox != null) {
      shuffleBox.setOnClickListener(this);
    }

    View repeatBox = findViewById(R.id.indicator_repeat_box);
    if (repeatBox != null) {
      repeatBox.setOnClickListener(this);
    }

    // Set up the action bar with the theme
    if (this.themeIndex == -1) {
      // -1 marks the theme index as unset, so it is resolved only once per instance.
      this.themeIndex = ActionBarHelper.getThemeId((Context) this);
    }
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      ActionBarHelper.setupActionBar(actionBar, false, sActionBarHelper.shouldUseHomeAsUp(this, "list"));
      ActionBarHelper.applyTheme(this, actionBar, this.themeIndex);
    }

    ListView listView = getListView();

    // Set up context menu on list items (press and hold)
    registerForContextMenu(listView);

    backgroundImage = (ImageView) findViewById(R.id.background_image);
    if (backgroundImage != null) {
      ImageLoader.load(
        backgroundImage, getResources(), R.drawable.audio121153_background_image);
    }

    // Translucent layer over the background image
    View frosting_view = findViewById(R.id.background_frosting);
    if (frosting_view != null) {
      // ARGB value: an alpha of 0x7f (127 of 255, about half) over the dark grey 0x333333.
      frosting_view.setBackgroundColor(0x7f333333);
    }

    // Restore instance from saved instance
    boolean restoringTrackInfo;
    // State is restored before the playlist decision below, because restoringTrackInfo changes the
    // load age.
    if (savedInstanceState != null) {
      showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      lastHtml = savedInstanceState.getString("LastBad7Html");

      pendingTrackInfoItem = (AudioItem)
        savedInstanceState.getParcelable("GettingTrackInfo");
      // True when the info dialog was showing or a fetch was pending at save time.
      restoringTrackInfo = pendingTrackInfoItem != null || showingTrackInfo;
      trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

      statusText = savedInstanceState.getString("StatusText");
      if (statusText != null) {
        // The restored status text goes straight back into the "Now Playing" box.
        this.setTrackTitleText(statusText);
      }

      progressPending = savedInstanceState.getBoolean(
        "StartProgressWhenActionReady");

      needRefreshAction = savedInstanceState.getBoolean(
        "NeedRefreshAction"
      );

      playlistExpandable = savedInstanceState.getBoolean(
        "PlaylistIsExpandable");
    }
    else {
      restoringTrackInfo = false;
    }

    pendingAutoPlay = false;
    // While Audio121153_PlaylistManager.isLoadingOrExpanding(this) holds, the list arrives later through the
    // manager's broadcasts.
    if (Audio121153_PlaylistManager.isLoadingOrExpanding(this)) {
      // Playlist is being managed by the playlist manager
      if (savedInstanceState == null) {
        // In this branch only a fresh start recomputes these flags; a recreated activity keeps the
        // saved ones.
        playlistExpandable = Playlist.isExpandable(this,
          R.array.Audio121153_track_types,
          R.array.Audio121153_track_files);
        needRefreshAction = playlistExpandable;
      }

      if (Audio121153_PlaylistManager.isExpanding(this)) {
        showProgressIndicator();
      }
    }
    else {
      playlistExpandable = Playlist.isExpandable(this,
        R.array.Audio121153_track_types,
        R.array.Audio121153_track_files);
      if (playlistExpandable) {
        needRefreshAction = true;
        // 86400000 ms is 24 hours; while track info is being restored, 0 is passed instead.
        long maxAgeMillis = !showingTrackInfo && !restoringTrackInfo ?
          86400000L : 0L;
        loadPlaylist(maxAgeMillis);
      }
      else {
        // Create the playlist from the resource arrays
        PlaylistExpander expander = new PlaylistExpander(this);
        // A list that cannot expand is built from the resource arrays right away and bound now.
        // Expandable lists are bound when PLAYLIST_LOADED arrives.
        String feedUri = "Audio121153/playlist_578173_608504_121153";
        playlist = expander.setId(feedUri)
        .fromResources(
          this, R.array.Audio121153_track_files,
          R.array.Audio121153_track_titles,
          R.array.Audio121153_track_descriptions,
          R.array.Audio121153_track_types)
        .setSource(PlaylistSource.AUTOMATIC)
        .setPlayOrder(this.getPlaylistMode())
        .setRepeatMode(this.getRepeatMode())
        .setOwner(this.getClass().getName())
        .build();
        bindListView(listView);
      }
    }

    // Set the volume control to stream music
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    InterstitialAdManager.showBanner(this, (LinearLayout)findViewById(R.id.contentLayout));
    ScreenHelper.apply(this);

    // Remember the device rotation
    WindowManager wm = (WindowManager) this.getSystemService(
      Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    if (display != null) {
      // rotation stays -1 when no default display is returned.
      rotation = display.getRotation();
    }
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View view,
    ContextMenu.ContextMenuInfo menuInfo) {

    super.onCreateContextMenu(menu, view, menuInfo);

    AdapterView.AdapterContextMenuInfo adapterMenuInfo =
      (AdapterView.AdapterContextMenuInfo) menuInfo;
    // The raw adapter position becomes the item id; onContextItemSelected adds listOffset again.
    int position = adapterMenuInfo.position;

    position = listOffset + position;

    // Positions that isValidIndex() rejects get no header and no entries.
    if (playlist != null && playlist.isValidIndex(position)) {
      AudioItem item = playlist.getItem(position);
      if (item != null) {
        menu.setHeaderTitle(item.getTitle());
        // Group ids 1, 2, 3, 4 and 6 must match the cases in onContextItemSelected.
        menu.add(6, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
      }
      else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }

      // Ringtones are only offered on devices with a phone radio
      if (ringtoneEnabled && hasPhoneRadio()) {
        menu.add(1, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
      }

      if (notificationEnabled) {
        menu.add(2, adapterMenuInfo.position, 0,
          R.string.audio_context_menu_notification_sound);
      }

      if (alarmEnabled) {
        menu.add(3, adapterMenuInfo.position, 0,
          R.string.audio_context_menu_alarm_sound);
      }

      if (shareEnabled) {
        menu.add(4, adapterMenuInfo.position, 0,
          R.string.audio_context_menu_share);
      }
    }
  }

  @Override
  protected Dialog onCreateDialog(int id) {

    Dialog dialog;

    // showDialog creates each id once for the activity's life, so content that changes per show
    // belongs in onPrepareDialog.
    switch (id) {
    case 0:
      dialog = DialogFactory.createAboutDialog(this);
      break;
    case 2:
      // Track info
      LayoutInflater inflater = LayoutInflater.from(this);
      // Kept so onPrepareDialog can fill the rows and onSaveInstanceState can read the scroll
      // position.
      trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
      dialog = new AlertDialog.Builder(this)
        .setTitle(R.string.track_info_dialog_title)
        .setView(trackInfoView)
        .setPositiveButton(android.R.string.ok, new LoadClickListener(this))
        .setOnCancelListener(new LoadCancelListener5(this))
        .create();
      break;
    case 3:
      // Waiting for track info
      ProgressDialog progressDialog = new ProgressDialog(this);
      dialog = progressDialog;
      progressDialog.setMessage(
        getString(R.string.getting_track_info)
      );
      progressDialog.setIndeterminate(true);
      progressDialog.setOnCancelListener(new LoadTaskCancelListener(this));
      break;
    default:
      dialog = super.onCreateDialog(id);
      break;
    }
    return dialog;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {

    MenuInflater inflater = this.getSupportMenuInflater();

    inflater.inflate(R.menu.audio_list_options_menu, menu);
    if (shareMenuEnabled) {
      MenuItem shareItem = menu.findItem(R.id.share);
      if (shareItem != null) {
        ShareActionProvider shareActionProvider =
          (ShareActionProvider) shareItem.getActionProvider();
        this.shareActionProvider = shareActionProvider;
        if (shareActionProvider != null) {
          // History is kept in "share_history.xml". The intent text is set when the menu is
          // built and renewed by setTrackTitleText.
          shareActionProvider.setShareHistoryFileName("share_history.xml");
          Intent shareIntent = createShareIntent();
          shareActionProvider.setShareIntent(shareIntent);
        }
      }
    } else {
      menu.removeItem(R.id.share);
    }

    // The default menu is inflated after the audio menu, so its items follow.
    inflater.inflate(R.menu.default_options_menu, menu);

    // Start the deferred progress animation now that the refresh item exists
    if (needRefreshAction) {
      // A progress request made before the menu existed is applied here through progressPending.
      refreshMenuItem = menu.findItem(R.id.refresh);
      if (progressPending) {
        showProgressIndicator();
      }
    }
    else {
      // Without the refresh action, refreshMenuItem is cleared, so later progress calls only set
      // flags.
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

    // Cancel a running track info task
    if (trackInfoTask != null) {
      // cancel(true) allows the running task to be interrupted.
      trackInfoTask.cancel(true);
      trackInfoTask = null;
    }
    pendingTrackInfoItem = null;

    // Cleared so callbacks that arrive after destruction see no service.
    audioService = null;

    if (backgroundImage != null) {
      // The drawables are dropped so the background bitmap can be released with the view.
      backgroundImage.setImageDrawable(null);
      backgroundImage.setBackgroundDrawable(null);
      backgroundImage = null;
    }
  }

  /**
   * Event handler for when a user clicks an item in the main list
   *
   * @param listView The ListView where the click happened
   * @param view The view that was clicked within that list
   * @param position The position of the view that was clicked
   * @param id The id of the item that is clicked
   */
  @Override
  protected void onListItemClick(ListView listView, View view, int position, long id) {

    int track_position = listOffset + position;

    // Positions below 0 after adding listOffset are ignored.
    if (track_position >= 0) {
      playTrack(track_position);
    }
    super.onListItemClick(listView, view, position, id);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    boolean handled = false;

    switch (item.getItemId()) {
    case R.id.stop:
      if (audioService != null) {
        startService(new Intent(audioService.getStopAction(), null, this,
          audioService.getClass()));
      }
      handled = true;
      break;
    case R.id.refresh:
      // The position is saved first, so the rebind after expanding restores the same scroll.
      savePlaylistPosition();
      expandPlaylist();
      handled = true;
      break;
    case R.id.share:
      Intent intent = createShareIntent();
      startActivity(intent);
      handled = true;
      break;
    case R.id.shuffle_mode_on:
      // The shuffle items leave handled false, so they also reach ActionBarHelper.handleMenuItem and super.
      setShuffleMode(PlayOrder.SHUFFLE, null);
      break;
    case R.id.shuffle_mode_off:
      setShuffleMode(PlayOrder.SEQUENTIAL, null);
      break;
    case R.id.repeat_mode_off:
      // Repeat items are applied only with a playlist; without one they pass on unhandled.
      if (playlist != null) {
        this.setRepeatMode(RepeatMode.OFF, null);
        handled = true;
      }
      break;
    case R.id.repeat_mode_single:
      if (playlist != null) {
        this.setRepeatMode(RepeatMode.ONE_TRACK, null);
        handled = true;
      }
      break;
    case R.id.repeat_mode_all:
      if (playlist != null) {
        this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
        handled = true;
      }
      break;
    case R.id.goto_current_track:
      if (playlist != null) {
        AudioService service = audioService;
      }
      Toast.makeText(this, R.string.no_current_track,
        Toast.LENGTH_LONG).show();
      handled = true;
      break;
    default:
      break;
    }

    if (!handled) {
      // Continue standard processing
      handled = ActionBarHelper.handleMenuItem(this, item);
    }

    // Handled items skip super.
    return handled || super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause() {
    InterstitialAdManager.onActivityPaused(this);
    super.onPause();

    // Save current list position
    savePlaylistPosition();

    // Reset on every pause and set again only when a configuration change retains state.
    retainingConfig = false;
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {

    super.onPrepareDialog(id, dialog);

    // Runs on every show, so the rows always reflect the current trackInfo* fields.
    if (id == 2) {
      if (showingTrackInfo && trackInfoView != null) {
        TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
        if (titleTextView != null) {
          // A null or empty title shows the track_has_no_title text.
          if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
            titleTextView.setText(trackInfoTitle);
          }
          else {
            titleTextView.setText(getString(R.string.track_has_no_title));
          }
        }

        View artistHeadingTextView = trackInfoView.findViewById(R.id.artist_heading);
        View artistBorderView = trackInfoView.findViewById(R.id.artist_line);
        TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
        // Each row's heading, line and text are shown only for a non-empty field and hidden
        // otherwise. Album, year, shoutcast and description follow the same rule.
        if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
          if (artistHeadingTextView != null) {
            artistHeadingTextView.setVisibility(View.VISIBLE);
          }
          if (artistBorderView != null) {
            artistBorderView.setVisibility(View.VISIBLE);
          }
          if (artistTextView != null) {
            artistTextView.setText(trackInfoArtist);
            artistTextView.setVisibility(View.VISIBLE);
          }
        }
        else {
          if (artistHeadingTextView != null) {
            artistHeadingTextView.setVisibility(View.GONE);
          }
          if (artistBorderView != null) {
            artistBorderView.setVisibility(View.GONE);
          }
          if (artistTextView != null) {
            artistTextView.setVisibility(View.GONE);
          }
        }

        View albumHeadingTextView = trackInfoView.findViewById(R.id.album_heading);
        View albumBorderView = trackInfoView.findViewById(R.id.album_line);
        TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
          if (albumHeadingTextView != null) {
            albumHeadingTextView.setVisibility(View.VISIBLE);
          }
          if (albumBorderView != null) {
            albumBorderView.setVisibility(View.VISIBLE);
          }
          if (albumTextView != null) {
            albumTextView.setText(trackInfoAlbum);
            albumTextView.setVisibility(View.VISIBLE);
          }
        }
        else {
          if (albumHeadingTextView != null) {
            albumHeadingTextView.setVisibility(View.GONE);
          }
          if (albumBorderView != null) {
            albumBorderView.setVisibility(View.GONE);
          }
          if (albumTextView != null) {
            albumTextView.setVisibility(View.GONE);
          }
        }

        View yearHeadingTextView = trackInfoView.findViewById(R.id.year_heading);
        View yearBorderView = trackInfoView.findViewById(R.id.year_line);
        TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
        if (trackInfoYear != null && trackInfoYear.length() > 0) {
          if (yearHeadingTextView != null) {
            yearHeadingTextView.setVisibility(View.VISIBLE);
          }
          if (yearBorderView != null) {
            yearBorderView.setVisibility(View.VISIBLE);
          }
          if (yearTextView != null) {
            yearTextView.setText(trackInfoYear);
            yearTextView.setVisibility(View.VISIBLE);
          }
        }
        else {
          if (yearHeadingTextView != null) {
            yearHeadingTextView.setVisibility(View.GONE);
          }
          if (yearBorderView != null) {
            yearBorderView.setVisibility(View.GONE);
          }
          if (yearTextView != null) {
            yearTextView.setVisibility(View.GONE);
          }
        }

        View shoutcastHeadingTextView = trackInfoView.findViewById(R.id.shoutcast_heading);
        View shoutcastBorderView = trackInfoView.findViewById(R.id.shoutcast_line);
        TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
          if (shoutcastHeadingTextView != null) {
            shoutcastHeadingTextView.setVisibility(View.VISIBLE);
          }
          if (shoutcastBorderView != null) {
            shoutcastBorderView.setVisibility(View.VISIBLE);
          }
          if (shoutcastTextView != null) {
            shoutcastTextView.setText(trackInfoShoutcast);
            shoutcastTextView.setVisibility(View.VISIBLE);
          }
        }
        else {
          if (shoutcastHeadingTextView != null) {
            shoutcastHeadingTextView.setVisibility(View.GONE);
          }
          if (shoutcastBorderView != null) {
            shoutcastBorderView.setVisibility(View.GONE);
          }
          if (shoutcastTextView != null) {
            shoutcastTextView.setVisibility(View.GONE);
          }
        }

        View descriptionHeadingTextView = trackInfoView.findViewById(R.id.description_heading);
        View descriptionBorderView = trackInfoView.findViewById(R.id.description_line);
        TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
        if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
          if (descriptionHeadingTextView != null) {
            descriptionHeadingTextView.setVisibility(View.VISIBLE);
          }
          if (descriptionBorderView != null) {
            descriptionBorderView.setVisibility(View.VISIBLE);
          }
          if (descriptionTextView != null) {
            descriptionTextView.setText(trackInfoDescription);
            descriptionTextView.setVisibility(View.VISIBLE);

            // Scrolling is restored only when a description row is shown.
            ScrollView newScrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

            // Scroll to the saved position
            if (newScrollView != null) {
              newScrollView.post(
                new ScrollToRunnable(this, newScrollView)
              );
            }
          }
        }
        else {
          if (descriptionHeadingTextView != null) {
            descriptionHeadingTextView.setVisibility(View.GONE);
          }
          if (descriptionBorderView != null) {
            descriptionBorderView.setVisibility(View.GONE);
          }
          if (descriptionTextView != null) {
            descriptionTextView.setVisibility(View.GONE);
          }
        }
      }
    }
    else if (id == 3) {
      AudioItem item = pendingTrackInfoItem;
      if (item != null) {
        // For items with getStreamType().isLive(), a stream fetch runs only for a getUri() that hasNewHtml accepts;
        // otherwise the dialog is filled at once with the StreamMetadata.empty() instance.
        if (item.getStreamType().isLive()) {
          if (hasNewHtml(item.getUri())) {
            pendingTrackInfoItem = item;
            StreamInfoTask infoTask = new StreamInfoTask(
              new ItemLoadListenerCopy(this, item)
            );
            // Stored before execute so onDestroy can cancel the task.
            trackInfoTask = infoTask;
            infoTask.execute(new String[]{item.getUri()});
          }
          else {
            showTrackInfo(item, StreamMetadata.empty());
          }
        }
        else {
          pendingTrackInfoItem = item;
          ItemInfoCallbackCopy infoCallback =
            new ItemInfoCallbackCopy(this, item);
          // isAsset() items are read from the assets. For example, a getFolder() of "x" with a getUri() of "y.mp3"
          // opens "x/y.mp3", while a null or empty getFolder() opens "y.mp3" alone.
          if (item.isAsset()) {
            AssetInfoTask assetInfoTask =
              new AssetInfoTask(infoCallback);
            trackInfoTask = assetInfoTask;
            try {
              String assetPath = item.getUri();

              // Assets may be stored in the playlist's folder
              String dir = this.playlist != null ? this.playlist.getFolder() : null;
              String fullPath = dir != null && !"".equals(dir) ?
                dir + "/" + assetPath : assetPath;
              AssetFileDescriptor afd = getAssets().openFd(fullPath);

              assetInfoTask.execute(new AssetFileDescriptor[]{afd});
            }
            catch (IOException e) {
              // If the asset cannot be opened the task never starts. State is therefore cleared
              // here, and TrackInfoUpdater is posted instead of a result.
              e.printStackTrace();

              // Failed to start this job - will not get callbacks
              trackInfoTask = null;
              pendingTrackInfoItem = null;

              if (handler != null) {
                handler.post(new TrackInfoUpdater2(this, item));
              }
            }
          }
          else {
            RemoteInfoTask remoteInfoTask =
              new RemoteInfoTask(infoCallback);
            trackInfoTask = remoteInfoTask;
            remoteInfoTask.execute(new String[]{item.getUri()});
          }
        }
      }
      else if (handler != null) {
        // With no pending item, an error toast is posted.
        handler.post(new TrackInfoErrorToast3(this));
      }
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {

    // See if there is a shuffle mode menu
    MenuItem shuffle_menu_item = menu.findItem(R.id.shuffle_mode);
    if (shuffle_menu_item != null) {
      SubMenu submenu = shuffle_menu_item.getSubMenu();
      if (submenu != null) {
        MenuItem detail_item;
        // Any order other than SEQUENTIAL checks the "on" item. Unknown repeat modes check the
        // "off" item.
        if (this.getPlaylistMode() == PlayOrder.SEQUENTIAL) {
          detail_item = submenu.findItem(
            R.id.shuffle_mode_off);
        }
        else {
          detail_item = submenu.findItem(
            R.id.shuffle_mode_on);
        }
        if (detail_item != null) {
          detail_item.setChecked(true);
        }
      }
    }

    // See if there is a repeat mode menu
    MenuItem repeat_menu_item = menu.findItem(R.id.repeat_mode);
    if (repeat_menu_item != null) {
      SubMenu submenu = repeat_menu_item.getSubMenu();
      if (submenu != null) {
        MenuItem detail_item;
        int detail_id;
        RepeatMode mode = this.getRepeatMode();
        switch (mode) {
        case OFF:
          detail_id = R.id.repeat_mode_off;
          break;
        case ONE_TRACK:
          detail_id = R.id.repeat_mode_single;
          break;
        case ALL_TRACKS:
          detail_id = R.id.repeat_mode_all;
          break;
        default:
          detail_id = R.id.repeat_mode_off;
          break;
        }
        detail_item = submenu.findItem(detail_id);
        if (detail_item != null) {
          detail_item.setChecked(true);
        }
      }
    }

    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  protected void onRestart() {
    super.onRestart();

    // Only expandable lists refresh here: EXPANDED re-expands, SAVED reloads with the 24-hour age,
    // and any other status leaves the list alone.
    if (playlistExpandable) {
      InterstitialAdManager.onActivityRestarted();
      PlaylistStatus status = Audio121153_PlaylistManager.readStatus(this);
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
    // Held until onResume, because the platform calls this method after onStart and before
    // onResume.
    listState = savedInstanceState.getParcelable("listState");
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Restore the ListView scrolled position
    if (listState != null) {
      ListView listView = getListView();
      listView.onRestoreInstanceState(listState);
      // Cleared after use, so a later resume keeps the user's own scroll.
      listState = null;
    }

    InterstitialAdManager.onActivityResumed(this);
  }

  @Override
  public Object onRetainNonConfigurationInstance() {
    // Marks the coming stop as part of a configuration change.
    retainingConfig = true;
    Object ext = super.onRetainNonConfigurationInstance();
    return ext;
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    listState = getListView().onSaveInstanceState();
    savedInstanceState.putParcelable("listState", listState);

    // The pending item is stored only when present; onCreate then reads the missing key as null.
    if (pendingTrackInfoItem != null) {
      savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
    }
    savedInstanceState.putString("LastBad7Html", lastHtml);

    // Save status of the track info dialog
    savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);

    // Save scrolled state of the track info
    if (showingTrackInfo && trackInfoView != null) {
      // The scroll position is read only while the dialog shows; otherwise the key is left out and
      // onCreate falls back to 0.
      View scrollView = trackInfoView.findViewById(R.id.scrollview);
      if (scrollView != null) {
        trackInfoScrollY = scrollView.getScrollY();
        savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
      }
    }
    // These keys must match the ones read in onCreate.
    savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
    savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
    savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
    savedInstanceState.putString("TrackInfoYear", trackInfoYear);
    savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);

    savedInstanceState.putBoolean("StartProgressWhenActionReady",
      progressPending);

    savedInstanceState.putBoolean("NeedRefreshAction",
      needRefreshAction);

    savedInstanceState.putBoolean("PlaylistIsExpandable",
      playlistExpandable);

    savedInstanceState.putString("StatusText", statusText);
  }

  @Override
  protected void onStart() {

    super.onStart();

    InterstitialAdManager.onActivityStarted(this);

    // The theme is reapplied on every start.
    ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);

    // Get user play type
    playerType = PodcastPreferences.getStreamType(this);

    // Bind to the audio service
    if (!serviceConnected && !bindStarted) {
      // Binds at most once per start; onStop unbinds whenever a bind was started.
      bindStarted = true;

      Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.audio.action.START",
        null, this, AudioService.class);
      // PLAYER_TYPE 0 is the same value the play button sends.
      intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
      bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
    }

    // Receivers are registered here and unregistered in onStop. The null checks stop a second
    // onStart from registering twice.
    if (audioServiceReceiver == null) {
      IntentFilter filter = new IntentFilter(
        "com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED");
      filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED");
      filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED");
      filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver = new Audio121153$AudioServiceReceiver(this);
      if (audioServiceReceiver != null) {
        this.registerReceiver(audioServiceReceiver, filter);
      }
    }

    if (ringtoneReceiver == null) {
      IntentFilter filter = new IntentFilter(
        "com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      ringtoneReceiver = new Audio121153$SetRingtoneReceiver(this);
      if (ringtoneReceiver != null) {
        this.registerReceiver(ringtoneReceiver, filter);
      }
    }

    if (playlistManagerReceiver == null) {
      IntentFilter filter = new IntentFilter(
        "com.CYNEREN.OUMKALTHOUM.Audio121153.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121153.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121153.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121153.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121153.PlaylistManager.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistManagerReceiver = new Audio121153$PlaylistManagerReceiver(this);
      if (playlistManagerReceiver != null) {
        this.registerReceiver(playlistManagerReceiver, filter);
      }
    }

    // Set now playing bar to show progress with existing playlist
    updateSeekBar();
  }

  @Override
  protected void onStop() {

    super.onStop();

    // Save the playlist if the playlist manager is not already doing so
    if (playlistExpandable &&
      !Audio121153_PlaylistManager.isSavingOrExpanding(this)) {
      // Saves only expandable lists, and only when Audio121153_PlaylistManager.isSavingOrExpanding(this) is false.
      savePlaylist();
    }

    if (playlistTask != null) {
      playlistTask.cancel(true);
      playlistTask = null;
    }

    if (serviceConnected || bindStarted) {
      // Unbinding also clears bindStarted, so the next onStart binds again.
      unbindService(playbackConnection);
      serviceConnected = false;
      bindStarted = false;
    }

    if (audioServiceReceiver != null) {
      this.unregisterReceiver(audioServiceReceiver);
      audioServiceReceiver = null;
    }

    if (ringtoneReceiver != null) {
      this.unregisterReceiver(ringtoneReceiver);
      ringtoneReceiver = null;
    }

    if (playlistManagerReceiver != null) {
      this.unregisterReceiver(playlistManagerReceiver);
      playlistManagerReceiver = null;
    }

    // Cached views are dropped and looked up afresh after the next start.
    trackTitleView = null;
    seekBar = null;

    // Also clears progressPending.
    hideProgressIndicator();

    InterstitialAdManager.onActivityStopped(this);
  }

  @Override
  protected void onUserLeaveHint() {
    AudioService service = audioService;
  }

  private void showProgressIndicator() {

    // Before the options menu exists the request is only remembered; onCreateOptionsMenu applies
    // it.
    if (refreshMenuItem != null) {
      MenuItem update_item = refreshMenuItem;
      update_item.setActionView(R.layout.actionbar_indeterminate_progress);
      this.progressPending = false;
    }
    else {
      this.progressPending = true;
    }
  }

  final void hideProgressIndicator() {

    // Clears the pending flag even when there is no refresh item.
    if (this.refreshMenuItem != null) {
      MenuItem update_item = this.refreshMenuItem;
      update_item.setActionView(null);
    }
    this.progressPending = false;
  }

  /**
   * Pauses the progress ticker and shows the current time
   */
  void pauseProgressTicker() {
    // Does nothing until the current-time view has been looked up, as setCurrentTimeText does.
    if (progressTicker != null && timeCurrentView != null) {
      progressTicker.stop();
      timeCurrentView.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Restarts the progress ticker
   */
  void restartProgressTicker() {
    if (progressTicker != null) {
      progressTicker.start();
    }
  }

  /**
   * Moves the seek bar and the current time back to zero
   */
  void resetSeekBar() {
    if (seekBar == null) {
      seekBar = (SeekBar) findViewById(R.id.seekbar);
    }
    if (seekBar != null) {
      seekBar.setProgress(0);
    }
    setCurrentTimeText("0:00");
  }

  /**
   * Updates total time and seek position of audio on now playing bar
   */
  final void updateSeekBar() {

    // Looked up on every call, because onStop drops the reference.
    this.seekBar = (SeekBar) findViewById(R.id.seekbar);
    if (seekBar != null) {
      // The bar is enabled only while the service plays this activity's list.
      if (audioService != null &&
        isPlaybackActive()) {
        seekBar.setEnabled(true);

        // Until hasTrack() holds, only the progress is cleared. The same getDuration() value sets both the bar's
        // maximum and the total-time text.
        if (audioService.hasTrack()) {
          seekBar.setMax(audioService.getDuration());
          if (trackTitleView == null) {
            String trackName = audioService.getNowPlayingText();
            setTrackTitleText(trackName);
          }
          int timeNow = audioService.getPosition();
          // -1 means no position, so the bar and the text go back to zero.
          if (timeNow != -1) {
            seekBar.setProgress(timeNow);
            String nowStr = TimeFormatter.format(timeNow);
            setCurrentTimeText(nowStr);
          }
          else {
            seekBar.setProgress(0);
            setCurrentTimeText("0:00");
          }
          int total_time = audioService.getDuration();
          if (total_time != -1) {
            String time_str = TimeFormatter.format(total_time);
            setTotalTimeText(time_str);
          } else {
            setTotalTimeText("0:00");
          }
          if (audioService.isPlaying()) {
            // Re-posted one second later only while isPlaying() holds; each call adds a new post.
            seekBar.postDelayed(progressRunnable, 1000L);
          }
        }
        else {
          // Clear seek bar until track loaded
          seekBar.setProgress(0);
        }

        // A new listener is attached on each call.
        seekBar.setOnSeekBarChangeListener(new SeekBarChangeHandler2(this));

        boolean playing = audioService.isPlaying();
        updatePlayPauseButtons(playing);
      }
      else {
        seekBar.setEnabled(false);
      }
    }
  }

  /**
   * Displays text in the "Total time" box in the "Now Playing" bar
   *
   * @param text is "total time" text
   */
  private void setTotalTimeText(String text) {

    if (timeTotalView == null) {
      timeTotalView = (TextView) findViewById(R.id.time_total);
    }
    if (timeTotalView != null) {
      timeTotalView.setText(text);
    }
  }

  /**
   * Displays text in the "Current time" box in the "Now Playing" bar
   *
   * @param text is "current time" text
   */
  final void setCurrentTimeText(String text) {

    if (timeCurrentView == null) {
      timeCurrentView = (TextView) findViewById(R.id.time_current);
    }
    if (timeCurrentView != null) {
      timeCurrentView.setText(text);
    }
  }

  /**
   * Builds the playlist and asks the playlist manager to expand and save it
   */
  final void expandPlaylist() {
    Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121153.PlaylistManager.action.EXPAND",
      null, getApplicationContext(), Audio121153_PlaylistManager.class);

    PlaylistExpander expander = new PlaylistExpander(this);
    String feedUri = "Audio121153/playlist_578173_608504_121153";
    Playlist newList = expander.setId(feedUri)
    .setSource(PlaylistSource.AUTOMATIC)
    .setPlayOrder(this.getPlaylistMode())
    .setRepeatMode(this.getRepeatMode())
    .setOwner(this.getClass().getName())
    .build();

    if (newList != null) {
      // The list reaches the manager through the static setCurrentPlaylist(newList) before the service starts; the
      // resource array ids travel in the intent.
      Audio121153_PlaylistManager.setCurrentPlaylist(newList);

      intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID",
        R.array.Audio121153_track_files);
      intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID",
        R.array.Audio121153_track_titles);
      intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
        R.array.Audio121153_track_descriptions);
      intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID",
        R.array.Audio121153_track_types);
      intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME",
        "Audio121153_playlist.json");
      // The manager is asked to save after expanding. The refresh animation stops on
      // PLAYLIST_EXPANDED or on an ERROR_EXPANDING status.
      intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(intent);

      showProgressIndicator();
    }
    else {
      Toast.makeText(this, R.string.unable_to_expand_playlist,
        Toast.LENGTH_LONG).show();

      // On failure the current list is rebound so the view stays filled.
      bindListView(getListView());
    }
  }

  /**
   * Sets the "Now Playing" text.
   * @param text
   */
  final void setTrackTitleText(String text) {
    // Stored even when the view is missing, so onSaveInstanceState keeps the text.
    this.statusText = text;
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
   * Fetch the repeat mode from shared preferences (if saved) or get the
   * repeat mode stored with the current list
   *
   * @return
   */
  final RepeatMode getRepeatMode() {

    RepeatMode mode = null;

    SharedPreferences prefs = getSharedPreferences(
      "com.CYNEREN.OUMKALTHOUM.AudioActivity", Context.MODE_PRIVATE);
    if (prefs != null) {
      // OFF is the default when nothing is saved. An unknown stored name makes valueOf throw
      // IllegalArgumentException.
      String playMode = prefs.getString(
        "REPEAT_MODE",
        RepeatMode.OFF.name()
      );
      mode = RepeatMode.valueOf(playMode);
    }

    // Fallback 1: get mode of this activity's playlist
    if (mode == null) {
      if (playlist != null) {
        mode = playlist.getRepeatMode();
      }

      // Fallback 2: get current audioService's mode
      else if (audioService != null) {
        mode = audioService.getRepeatMode();
      }

      // Fallback 3: default repeat mode
      else {
        mode = RepeatMode.OFF;
      }
    }

    return mode;
  }

  /**
   * Fetch the playlist mode from shared preferences (if saved) or get the
   * playlist mode stored with the current list
   *
   * @return
   */
  final PlayOrder getPlaylistMode() {

    PlayOrder mode = null;

    SharedPreferences prefs = getSharedPreferences(
      "com.CYNEREN.OUMKALTHOUM.AudioActivity", Context.MODE_PRIVATE);
    if (prefs != null) {
      // SEQUENTIAL is the default; the same valueOf rule as in getRepeatMode applies.
      String playMode = prefs.getString(
        "PLAYLIST_MODE",
        PlayOrder.SEQUENTIAL.name()
      );
      mode = PlayOrder.valueOf(playMode);
    }

    // Fallback 1: get mode of this activity's playlist
    if (mode == null) {
      if (playlist != null) {
        mode = playlist.getPlayOrder();
      }

      // Fallback 2: get current audioService's mode
      else if (audioService != null) {
        mode = audioService.getPlayOrder();
      }

      // Fallback 3: default playlist mode
      else {
        mode = PlayOrder.SEQUENTIAL;
      }
    }

    return mode;
  }

  /**
   * Save current position in list so we can return to it later
   */
  private void savePlaylistPosition() {
    ListView listView = getListView();
    int index = listView.getFirstVisiblePosition();
    View top_view = listView.getChildAt(0);

    int offset = 0; // default at top
    if (top_view != null) {
      // getTop of the first visible row is zero or negative. For example, a row scrolled 20 px out
      // of view stores -20, which setSelectionFromTop restores.
      offset = top_view.getTop();
    }
    SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE); // this Activity's
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putInt("listIndex", index);
        editor.putInt("listTop", offset);

        if (playlist != null) {
          // The state name and getCurrentIndex() are stored alongside the scroll, only when a playlist exists.
          editor.putString("playerState", playlist.getPlayerState().name());
          editor.putInt("currentTrack", playlist.getCurrentIndex());
        }
        editor.commit();
      }
    }
  }

  /**
   * Asks the playlist manager to save the current playlist
   */
  final void savePlaylist() {
    Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121153.PlaylistManager.action.SAVE", null, this,
      Audio121153_PlaylistManager.class);
    intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME",
      "Audio121153_playlist.json");
    // The list passes through the manager's static setCurrentPlaylist(playlist), which is set before the service
    // starts.
    Audio121153_PlaylistManager.setCurrentPlaylist(playlist);
    startService(intent);
  }

  final boolean isPlaybackActive() {
    // False without a service or playlist; otherwise true only when this playlist isSamePlaylist-matches the
    // service's list.
    return audioService != null && playlist != null &&
      playlist.isSamePlaylist(audioService.getPlaylist());
  }

  /**
   * Returns false if the device has no phone radio
   * @return
   */
  private boolean hasPhoneRadio() {
    TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    // A missing TelephonyManager counts as having a radio.
    return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
  }

  private Intent createShareIntent() {
    Intent shareIntent = null;
    String body = "";
    // Prefers the service's current title, skipping it when it equals the no_track text. getUri() is
    // appended when the item's showsUri() holds.
    if (audioService != null && audioService.hasTrack()) {
      String audioTitle = audioService.getNowPlayingText();
      if (audioTitle != null && audioTitle.length() > 0 &&
          !audioTitle.equals(getString(R.string.no_track))) {
        body = getString(R.string.listening_to, audioTitle);
      }
      AudioItem item = audioService.getCurrentItem();
      if (item != null && item.showsUri()) {
        if (body.length() > 0) {
          body += " ";
        }
        body += item.getUri();
      }
    }
    else if (playlist != null && playlist.getCurrentIndex() != -1) {
      // Without a service track, the playlist's getCurrentItem() item is used, provided getCurrentIndex() is not -1.
      body = buildNowPlayingText(playlist.getCurrentItem());
    }
    // An empty body falls back to listening_to filled with ActionBarHelper.getAppName's text.
    if (body.length() == 0) {
      body = getString(R.string.listening_to,
        ActionBarHelper.getAppName(this, themeIndex));
    }

    shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setType("text/plain");
    shareIntent.putExtra(Intent.EXTRA_TEXT, body);

    return shareIntent;
  }

  /**
   * Opens a toast containing text, if any.
   * @param text
   */
  private void showToast(String text) {
    if (text != null && text.length() > 0) {
      // One Toast is reused, so a new message replaces the one on screen rather than queueing
      // behind it.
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
   * Returns a translated ringtone type name (used in error messages)
   */
  private String getRingtoneTypeName(int type) {
    String type_name;
    switch (type) {
    case RingtoneManager.TYPE_RINGTONE:
      type_name = getString(R.string.ringtone);
      break;
    case RingtoneManager.TYPE_NOTIFICATION:
      type_name = getString(R.string.notification_sound);
      break;
    case RingtoneManager.TYPE_ALARM:
      type_name = getString(R.string.alarm_sound);
      break;
    default:
      // Callers pass only the three RingtoneManager constants; anything else throws.
      throw new IllegalArgumentException("Invalid type: " + type);
    }

    return type_name;
  }

  /** Current time widget */
  TextView timeCurrentView;

  /** Seek bar of the "Now Playing" box */
  SeekBar seekBar;

}
