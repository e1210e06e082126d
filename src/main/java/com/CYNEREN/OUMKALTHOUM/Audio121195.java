/*
 * Lists a playlist with play, pause, previous and next controls, a seek bar and shuffle and repeat
 * indicators, and drives the bound AudioService with intents. The playlist is built from resource
 * arrays or, when expandable, requested from Audio121195_PlaylistManager, whose broadcasts the
 * playlist receiver applies to the fields here. The audio service receiver keeps controls and
 * caption in step while the service plays this playlist. Shuffle and repeat modes live in shared
 * preferences. onStart binds the service and registers three receivers; onStop saves, unbinds and
 * unregisters. Static helpers at the end give receivers and callbacks access to private members.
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

public class Audio121195 extends SherlockListActivity implements View.OnClickListener {
   /**
    * Screen rotation from the default display, read at the end of onCreate; stays -1 when no
    * display is returned.
    */
   private int rotation = -1;
   /**
    * Offset added to adapter row positions in onListItemClick, onCreateContextMenu and
    * onContextItemSelected to get a playlist index; at its default 0, row 5 is playlist item 5.
    */
   private int listOffset;

   private static boolean sFirstRun = true;
   
   /**
    * Refresh action of the options menu; null until onCreateOptionsMenu finds it and kept null
    * when needRefreshAction is false, in which case showRefreshProgress can only set
    * progressPending.
    */
   private MenuItem refreshMenuItem;
   /**
    * Whether the options menu keeps the refresh item; set for expandable playlists and saved
    * across recreation under NeedRefreshAction.
    */
   private boolean needRefreshAction;
   
   /**
    * True when the resource arrays describe a playlist that goes through the playlist manager; it
    * selects the load path in onCreate and gates the manager calls in onRestart and onStop.
    */
   private boolean playlistIsExpandable;
   /**
    * Static, so one helper serves every instance; onCreate asks it whether the home button acts as
    * up for the list screen.
    */
   private static HomeUpHelper sStyleHelper = new HomeUpHelper();
   
   /**
    * The list shown by the adapter; null until built from resources in onCreate or taken from the
    * playlist manager by the playlist receiver, so most methods check it first.
    */
   Playlist playlist;

   // Context menu options
   private boolean ringtoneEnabled = true;
   /**
    * These flags, with ringtoneEnabled, gate both the entry added in onCreateContextMenu and its
    * handling in onContextItemSelected.
    */
   private boolean notificationEnabled = true;
   private boolean alarmEnabled = true;
   private boolean shareEnabled = true;
   /**
    * When false, onCreateOptionsMenu removes the share action instead of wiring a
    * ShareActionProvider.
    */
   private boolean shareMenuEnabled = true;
   // The action bar's share provider, kept so its intent follows the track title
   private ShareActionProvider shareProvider;

   // UI elements
   SeekBar seekBar;
   /**
    * Looked up lazily by setTimeCurrent; startMediaControls and stopMediaControls act only once it
    * has been found.
    */
   TextView timeCurrentView;
   private TextView timeTotalView;
   /**
    * Looked up lazily by setTrackTitle; playTrack and onStop set it back to null, and
    * updateSeekBar takes null as the cue to copy the service's now-playing text.
    */
   private TextView trackTitleView;
   
   // Background image
   private ImageView backgroundImage;
    
   // Audio player components
   AudioService audioService;
   /**
    * serviceBindRequested is set when onStart or playTrack calls bindService; onStart skips
    * binding while either flag is set, and onStop unbinds when either is set, then clears both.
    */
   boolean serviceBound = false;
   private boolean serviceBindRequested = false;

   private Audio121195$AudioServiceReceiver audioServiceReceiver;
   
   /**
    * One connection object per activity, used for every bindService and the matching
    * unbindService, since unbinding must pass the same ServiceConnection that was bound.
    */
   private ServiceConnection audioServiceConnection =
         new AudioServiceConnection5(this);

   boolean refreshingTrack = false;

   // "Now playing" caption related data
   int trackInfoScrollY;
   /**
    * Track info dialog fields, filled by fillTrackInfo and saved and restored with the instance
    * state; onPrepareDialog hides each section whose string is null or empty.
    */
   String trackInfoTitle;
   String trackInfoAlbum;
   String trackInfoArtist;
   String trackInfoYear;
   String trackInfoShoutcast;
   String trackInfoDescription;
   private View trackInfoView;

   /**
    * The running metadata task, kept so onDestroy can cancel it; postTrackInfo and the failure
    * path of onPrepareDialog set it back to null.
    */
   TrackInfoTask3 trackInfoLoaderTask;
   /**
    * Item whose track info is being fetched; set before showDialog(DIALOG_GETTING_TRACK_INFO) and
    * saved as GettingTrackInfo, so a recreated activity knows a fetch was in flight.
    */
   AudioItem pendingTrackItem;
   /**
    * Compared with a live stream's URI by isDifferentTrack; volatile makes a write on one thread
    * visible to reads on another.
    */
   volatile String lastHtml;
   /**
    * True while the track info dialog is shown; onCreate uses it to force a fresh playlist load,
    * and onSaveInstanceState to save the dialog's scroll offset.
    */
   boolean showingTrackInfo;
   
   // Toast and progress indicators
   int themeColor = -1;
   private Toast toast = null;
   private PlaylistLoader playlistLoadTask;
   PlaylistLoader trackInfoTask;

   // Set Ringtone service
   private Audio121195$SetRingtoneReceiver ringtoneReceiver;
   
   // Playlist manager service
   private Audio121195$PlaylistManagerReceiver playlistReceiver;
   /**
    * List scroll state captured in onSaveInstanceState or onRestoreInstanceState and applied once
    * in onResume, which then clears it.
    */
   private Parcelable listState;
   /**
    * Records a refresh-progress request made before the refresh menu item existed;
    * onCreateOptionsMenu replays it, and it is saved across recreation.
    */
   private boolean progressPending;
   /**
    * When true, the next refreshList with both a playlist and a bound service may start track 0,
    * and then clears it.
    */
   boolean needsListRefresh;
   /**
    * Refreshed from PodcastPreferences on every onStart.
    */
   private StreamType playbackSource = StreamType.STREAM;
   
   // Audio Cache Service
   AudioCacheService audioCacheService;
   boolean cacheServiceBound;
   private ServiceConnection cacheServiceConnection =
      new CacheServiceConnection14(this);
   /**
    * True from onRetainNonConfigurationInstance until the next onPause clears it.
    */
   private boolean retainingConfig;

   // Media controls and progress bar updates
   ProgressTimer progressTimer = new ProgressTimer(new BlinkRunnable9(this));
   /**
    * Created with the activity on the UI thread, so runnables posted to it from task callbacks run
    * there.
    */
   private final Handler uiHandler = new Handler();
   
   /**
    * Called when the activity is first created.
    */
   @Override
   public void onCreate(final Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // Setup UI
      setContentView(R.layout.audio_list);

      // Inflate the music controls
      ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
      // The stub can be missing from the layout; inflate replaces it with the music_controls
      // layout.
      if (stub != null) {
         stub.setLayoutResource(R.layout.music_controls);
         // View.NO_ID keeps the id of the inflated layout's root instead of overwriting it
         // with the stub's id.
         stub.setInflatedId(View.NO_ID);
         View mcView = stub.inflate();
         if (mcView != null) {
            TextView trackTitle = (TextView)mcView.findViewById(R.id.track_title);
            if (trackTitle != null) {
               try {
                  // parseColor throws IllegalArgumentException on a malformed string; the catch
                  // leaves the layout's own color.
                  trackTitle.setTextColor(Color.parseColor("#bebebe"));
               }
               catch (IllegalArgumentException e) {
               }
            }
         }
         else {
            // If inflation yields no view, the stub is hidden so it takes no space.
            stub.setVisibility(View.GONE);
         }
      }

      // Button listeners
      if (playButton == null) {
         // Each control may be absent from this layout, so it is looked up and wired only if
         // present, with this activity as the listener that dispatches in onClick.
         playButton = (ImageButton)findViewById(R.id.play);
      }
      if (playButton != null) {
         playButton.setOnClickListener(this);
      }
      
      if (pauseButton == null) {
         pauseButton = (ImageButton)findViewById(R.id.pause);
      }
      if (pauseButton != null) {
         pauseButton.setOnClickListener(this);
      }
      
      ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
      if (prevButton != null)
         prevButton.setOnClickListener(this);
      
      ImageButton nextButton = (ImageButton)findViewById(R.id.next);
      if (nextButton != null)
         nextButton.setOnClickListener(this);
      
      View shuffleBox = findViewById(R.id.indicator_shuffle_box);
      if (shuffleBox != null)
         shuffleBox.setOnClickListener(this);
      
      View repeatBox = findViewById(R.id.indicator_repeat_box);
      if (repeatBox != null)
         repeatBox.setOnClickListener(this);

      // Setup action bar
      if (themeColor == -1)
         themeColor = ActionBarHelper.getThemeId(this);
      ActionBar ab = getSupportActionBar();
      if (ab != null) {
         ActionBarHelper.setupActionBar(ab, false, sStyleHelper.shouldUseHomeAsUp(this, "list"));
         ActionBarHelper.applyTheme(this, ab, themeColor);
      }
      ListView lv = getListView();
      // A long press on a row then calls onCreateContextMenu with that row's
      // AdapterContextMenuInfo.
      registerForContextMenu(lv);

      // Setup background image
      backgroundImage = (ImageView) findViewById(R.id.background_image);
      if (backgroundImage != null) {
         ImageLoader.load(backgroundImage, getResources(),
               R.drawable.audio121195_background_image);
      }

      // Set background frosting
      View frostingView = findViewById(R.id.background_frosting);
      if (frostingView != null)
         frostingView.setBackgroundColor(0x7f333333);

      // Restore instance state
      boolean restoringTrackInfo = false;
      // Keys mirror those written in onSaveInstanceState.
      if (savedInstanceState != null) {
         showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
         lastHtml = savedInstanceState.getString("LastBad7Html");
         pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
         // A saved pending fetch or an open dialog counts as restoring, which below forces the
         // playlist's maximum age to 0.
         restoringTrackInfo = pendingTrackItem != null || showingTrackInfo;
         trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
         trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
         trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
         trackInfoYear = savedInstanceState.getString("TrackInfoYear");
         trackInfoShoutcast =
               savedInstanceState.getString("TrackInfoShoutcast");
         trackInfoDescription =
               savedInstanceState.getString("TrackInfoDescription");
         trackInfoScrollY =
               savedInstanceState.getInt("TrackInfoScrollY", 0);
         
         statusText = savedInstanceState.getString("StatusText");
         // setTrackTitle also rebuilds the share intent; a null saved caption leaves the view
         // untouched.
         if (statusText != null)
            setTrackTitle(statusText);

         progressPending =
               savedInstanceState.getBoolean("StartProgressWhenActionReady");
         needRefreshAction =
               savedInstanceState.getBoolean("NeedRefreshAction");
         
         playlistIsExpandable =
               savedInstanceState.getBoolean("PlaylistIsExpandable");
      }

      needsListRefresh = false;

      // While the manager is already loading or expanding, its result arrives through the playlist
      // receiver, so no new request is made and only the flags and spinner are set up.
      if (!Audio121195_PlaylistManager.isLoadingOrExpanding(this)) {
         playlistIsExpandable = Playlist.isExpandable(this,
               R.array.Audio121195_track_types, R.array.Audio121195_track_files);
         if (playlistIsExpandable) {
            // The refresh action appears in the menu for expandable playlists.
            needRefreshAction = true;
            // Load or download playlist
            // The longer maxAge, the older the cached version can be.
            final long maxAge = (showingTrackInfo
                  || restoringTrackInfo) ?
                        0 :
                           24L * 1000 * 3600;       // 24 hrs in milliseconds
            // Max age is 0 when track info is shown or being restored, otherwise 24L * 1000 * 3600
            // = 86,400,000 ms; the long literal keeps the product in long arithmetic.
            loadPlaylist(maxAge);
         }
         else {
            // A playlist that needs no expansion is built at once from the four resource arrays
            // with the stored shuffle and repeat modes, then shown.
            playlist = (new PlaylistExpander(this))
                  .setId("Audio121195/playlist_578173_608504_121195")
                  .fromResources(this, R.array.Audio121195_track_files,
                        R.array.Audio121195_track_titles,
                        R.array.Audio121195_track_descriptions,
                        R.array.Audio121195_track_types)
                  .setSource(PlaylistSource.AUTOMATIC)
                  .setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode())
                  .setOwner(this.getClass().getName()).build();
            refreshList(lv);
         }
      }
      else {
         // On recreation the flags were already restored from the bundle; only a first launch
         // computes them here.
         if (savedInstanceState == null) {
            playlistIsExpandable = Playlist.isExpandable(this,
                  R.array.Audio121195_track_types,
                  R.array.Audio121195_track_files);
            needRefreshAction = playlistIsExpandable;
         }
         // If the menu is not built yet, showRefreshProgress only sets progressPending for
         // onCreateOptionsMenu to replay.
         if (Audio121195_PlaylistManager.isExpanding(this))
            showRefreshProgress();
      }

      // Use volume controls for music stream
      setVolumeControlStream(AudioManager.STREAM_MUSIC);

      InterstitialAdManager.showBanner(this, (LinearLayout)findViewById(R.id.contentLayout));

      ScreenHelper.apply(this);

      // Get screen rotation
      Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE))
            .getDefaultDisplay();
      if (display != null)
         rotation = display.getRotation();
   }

   /**
    * Ask the playlist manager to load the saved playlist
    */
   private void loadPlaylist(final long maxAgeInMilliseconds) {
      // The playlist receiver handles the answer: PLAYLIST_LOADED shows the manager's current
      // playlist, and PLAYLIST_NOT_LOADED makes it call expandPlaylist.
      final Intent intent = new Intent(
            "com.CYNEREN.OUMKALTHOUM.Audio121195.PlaylistManager.action.LOAD", null,
            this, Audio121195_PlaylistManager.class);
      intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME",
            "Audio121195_playlist.json");
      intent.putExtra(
            "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeInMilliseconds);
      startService(intent);
   }

   /**
    * Sets up the list adapter and restores the scroll position. If needsListRefresh
    * is set, starts the first track when appropriate and clears needsListRefresh.
    * 
    * @param lv
    */
   private void refreshList(final ListView lv) {
      if (lv != null) {
         // The first call creates the adapter; later calls hand the new playlist to the existing
         // adapter.
         if (getListAdapter() == null) {
            setListAdapter(new PlaylistAdapter(this, playlist,
                  R.layout.audio_list_row_audio121195));
         }
         else {
            PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
            if (adapter != null)
               adapter.setPlaylist(playlist);
         }

         // Retrieve the last scroll position
         SharedPreferences preferences = getPreferences(MODE_PRIVATE);
         if (preferences != null) {
            // Position saved by savePreferences in the activity's private preferences; with none
            // saved, index 0 at offset 0 shows the top of the list.
            final int listIndex = preferences.getInt("listIndex", 0);
            final int listTop = preferences.getInt("listTop", 0);
            getListView().setSelectionFromTop(listIndex, listTop);
         }

         if (needsListRefresh && playlist != null && audioService != null) {
            final boolean isCurrentPlaylist =
                  playlist.isSamePlaylist(audioService.getPlaylist());
            // Starts track 0 only when the service is preparing, or is stopped while holding a
            // different playlist; a stopped service on this same playlist is left alone. The flag
            // is cleared once both objects exist, whether or not a track started.
            if (audioService.isPreparing()
                  || audioService.isStopped() && !isCurrentPlaylist) {
               playTrack(0);
            }
               
            needsListRefresh = false;
         }
      }
   }

   /**
    * Hands one playlist item to SetRingtoneService for the given RingtoneManager type, whose
    * result comes back as a broadcast to the ringtone receiver. It needs mounted external storage,
    * a playlist and a valid index; live streams are refused, and so is the ringtone type when the
    * phone type is none. Each refusal is reported by a long toast, most of them naming the type.
    */
   private void setRingtone(final int listIndex, final int ringtoneType) {
      if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
         AudioItem item = null;
         if (playlist != null) {
            if (playlist.isValidIndex(listIndex))
               item = playlist.getItem(listIndex);
            
            if (item != null) {
               if (item.getStreamType().isLive()) {
                  Toast.makeText(this,
                     getString(R.string.unable_to_set_live_stream,
                        getRingtoneTypeName(ringtoneType)),
                        Toast.LENGTH_LONG).show();
               }
               else if (!isVoiceCapable() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                  Toast.makeText(this,
                      R.string.unable_to_set_ringtone_on_wifi,
                        Toast.LENGTH_LONG).show();
               }
               else {
                  final Intent intent = new Intent(this, SetRingtoneService.class);
                  intent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_ITEM",
                        item);
                  intent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_FOLDER",
                        playlist.getFolder());
                  intent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_TYPE",
                        ringtoneType);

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
         Toast.makeText(this,
               getString(R.string.unable_to_set_no_external_storage,
               getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
      }
   }

   /**
    * Clears the fetch state first, then posts PlayItemRunnable with the item and its metadata to
    * the UI handler, so the result is handled on the UI thread.
    */
   private void postTrackInfo(final AudioItem item,
         final StreamMetadata metadata) {
      trackInfoLoaderTask = null;
      pendingTrackItem = null;
      if (uiHandler != null)
         uiHandler.post(new PlayItemRunnable(this, item, metadata));
   }

   /**
    * Update shuffle indicator
    * 
    * @param shuffleMode
    */
   private void updateShuffleIndicator(final PlayOrder shuffleMode) {
      // Only SHUFFLE shows the on icon; SEQUENTIAL and any other order show the off icon.
      final ImageView shuffleIndicator =
         (ImageView)findViewById(R.id.indicator_shuffle);
      if (shuffleIndicator != null) {
         switch (shuffleMode) {
            case SEQUENTIAL:
               shuffleIndicator.setImageDrawable(getResources().getDrawable(
                     R.drawable.ic_indicator_shuffle_off));
               break;
                  
            case SHUFFLE:
               shuffleIndicator.setImageDrawable(getResources().getDrawable(
                  R.drawable.ic_indicator_shuffle_on));
               break;
                  
            default:
               shuffleIndicator.setImageDrawable(getResources().getDrawable(
                     R.drawable.ic_indicator_shuffle_off));
         }
      }
   }
   
   /**
    * Sets the playlist play order. Saves setting in shared preferences
    * and displays briefly toast that indicates new setting.
    * 
    * @param shuffleMode
    */
   private void setShuffleMode(final PlayOrder shuffleMode, String message) {
      // Applies the order to this activity's playlist, shuffling it for SHUFFLE, then to the
      // service's playlist; stores it as PLAYLIST_MODE, which getShuffleMode reads back, and
      // toasts only a non-empty message, so the menu path passes null for a silent change.
      if (playlist != null) {
         playlist.setPlayOrder(shuffleMode);
         if (shuffleMode == PlayOrder.SHUFFLE)
            playlist.shuffle();
      }
      Playlist audioServicePlaylist = null;
      if (audioService != null)
         audioServicePlaylist = audioService.getPlaylist();
      if (audioServicePlaylist != null) {
         audioServicePlaylist.setPlayOrder(shuffleMode);
         // The service's list is reshuffled only when hasSameOrder reports a difference.
         // This includes the case where the activity has no list.
         if (shuffleMode == PlayOrder.SHUFFLE) {
            boolean samePlaylist = false;
            if (playlist != null) {
               samePlaylist = audioServicePlaylist.hasSameOrder(playlist);
            }
            if (!samePlaylist)
               audioServicePlaylist.shuffle();
         }
      }
      updateShuffleIndicator(shuffleMode);
      // Write shuffle mode to SharedPreferences
      final SharedPreferences preferences =
            getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity",
                  MODE_PRIVATE);
      if (preferences != null) {
         final SharedPreferences.Editor editor = preferences.edit();
         if (editor != null) {
            editor.putString("PLAYLIST_MODE", shuffleMode.name());
            // commit returns after the write, so an immediate getShuffleMode already sees the new
            // value.
            editor.commit();
         }
      }
      if (message != null && message.length() > 0) {
         showToast(message);
      }
   }

   /**
    * Update repeat indicator
    * 
    * @param repeatMode
    */
   private void updateRepeatIndicator(final RepeatMode repeatMode) {
      final ImageView repeatIndicator =
         (ImageView)findViewById(R.id.indicator_repeat);
      if (repeatIndicator != null) {
         switch (repeatMode) {
            case OFF:
               repeatIndicator.setImageDrawable(getResources().getDrawable(
                     R.drawable.ic_indicator_repeat_off));
               break;
                  
            case ONE_TRACK:
               repeatIndicator.setImageDrawable(getResources().getDrawable(
                     R.drawable.ic_indicator_repeat_one));
               break;
                  
            case ALL_TRACKS:
               repeatIndicator.setImageDrawable(getResources().getDrawable(
                     R.drawable.ic_indicator_repeat_all));
               break;
                  
            default:
               repeatIndicator.setImageDrawable(getResources().getDrawable(
                     R.drawable.ic_indicator_repeat_off));
         }
      }
   }
   
   /**
    * Sets the playlist repeat mode. Saves setting in shared preferences and briefly
    * displays a toast that indicates the new setting.
    * 
    * @param repeatMode
    */
   private void setRepeatMode(final RepeatMode repeatMode, final String message) {
      // The service gets the mode directly, while the shuffle order is set on its playlist; the
      // mode is stored as REPEAT_MODE for getRepeatMode.
      if (audioService != null)
         audioService.setRepeatMode(repeatMode);
      if (playlist != null)
         playlist.setRepeatMode(repeatMode);
      updateRepeatIndicator(repeatMode);
      // Write repeat mode to SharedPreferences
      final SharedPreferences preferences =
            getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity",
                  MODE_PRIVATE);
      if (preferences != null) {
         final SharedPreferences.Editor editor = preferences.edit();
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
    * Repeat mode from shared preferences, else from the playlist or audio service
    */
   final RepeatMode getRepeatMode() {
      // The stored name defaults to OFF; valueOf throws IllegalArgumentException for a name that
      // is not a RepeatMode constant. With preferences available the result is never null, so the
      // playlist and service fallbacks apply only when getSharedPreferences returns null.
      RepeatMode repeatMode = null;
      final SharedPreferences preferences =
            getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity",
                  MODE_PRIVATE);
      if (preferences != null)
         repeatMode = RepeatMode.valueOf(
               preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
      if (repeatMode == null) {
         if (playlist != null)
            repeatMode = playlist.getRepeatMode();
         else if (audioService != null)
            repeatMode = audioService.getRepeatMode();
         else
            repeatMode = RepeatMode.OFF;
      }
      return repeatMode;
   }

   /**
    * Play order from shared preferences, else from the playlist or audio service
    */
   final PlayOrder getShuffleMode() {
      // Same lookup as getRepeatMode, for PLAYLIST_MODE with SEQUENTIAL as the default.
      PlayOrder shuffleMode = null;
      final SharedPreferences preferences =
            getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity",
                  MODE_PRIVATE);
      if (preferences != null)
         shuffleMode = PlayOrder.valueOf(
               preferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
      if (shuffleMode == null) {
         if (playlist != null)
            shuffleMode = playlist.getPlayOrder();
         else if (audioService != null)
            shuffleMode = audioService.getPlayOrder();
         else
            shuffleMode = PlayOrder.SEQUENTIAL;
      }
      return shuffleMode;
   }

   // Media control buttons
   private ImageButton playButton;
   private ImageButton pauseButton;
   
   String statusText;
   /**
    * Shows pause and hides play only when the caller reports an active playlist and the service
    * plays this activity's playlist; otherwise play shows and pause hides. Buttons are looked up
    * lazily in case onCreate did not find them.
    */
   private void updatePlayPauseButtons(boolean isActivePlaylist) {
      boolean active = isActivePlaylist;
      if (active)
         active = isPlayingPlaylist();
         
      if (playButton == null)
         playButton = (ImageButton)findViewById(R.id.play);
      if (playButton != null) {
         if (active) {
            playButton.setVisibility(View.GONE);
         }
         else
            playButton.setVisibility(View.VISIBLE);
      }

      if (pauseButton == null)
         pauseButton = (ImageButton)findViewById(R.id.pause);
      if (pauseButton != null) {
         if (active) {
            pauseButton.setVisibility(View.VISIBLE);
         }
         else
            pauseButton.setVisibility(View.GONE);
      }
   }
   
   /**
    * Posted on the seek bar 1000 ms ahead by updateSeekBar while playing.
    */
   Runnable progressUpdater = new ProgressUpdateRunnable8(this);

   /**
    * Event handler for music control buttons
    */
   @Override
   public void onClick(final View v) {
      // Null views are ignored; dispatch is by view id.
      if (v == null)
         return;

      final int id = v.getId();
      
      if (id == R.id.play) {
         // Play hands this playlist to the service and sends the play action with the current
         // index, or 0 without a playlist, through startService, which also starts a stopped
         // service.
         if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            final Intent intent =
                  new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX",
                  playlist != null ? playlist.getCurrentIndex() : 0);
            intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE",
                  0);
            startService(intent);
         }
      } else if (id == R.id.pause) {
         if (audioService != null) {
            final Intent intent =
                  new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
            startService(intent);
         }
      } else if (id == R.id.stop) {
         if (audioService != null) {
            final Intent intent =
                  new Intent(audioService.getStopAction(), null, this, audioService.getClass());
            startService(intent);
         }
      } else if (id == R.id.prev) {
         // Previous and next go to the service only when it plays this playlist; otherwise the
         // selection moves locally and the list redraws to mark the new current row.
         if (isPlayingPlaylist()) {
            final Intent intent =
                  new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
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
      } else if (id == R.id.next) {
         if (isPlayingPlaylist()) {
            final Intent intent =
                  new Intent(audioService.getNextAction(), null, this, audioService.getClass());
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
      } else if (id == R.id.indicator_shuffle_box) {
         final PlayOrder shuffleMode = getShuffleMode();
         // Shuffle toggles: SEQUENTIAL becomes SHUFFLE, and anything else becomes SEQUENTIAL.
         if (shuffleMode == PlayOrder.SEQUENTIAL)
            setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
         else
            setShuffleMode(PlayOrder.SEQUENTIAL,
                  getString(R.string.audio_shuffle_is_off));
      } else if (id == R.id.indicator_repeat_box) {
         final RepeatMode repeatMode = getRepeatMode();

         // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, toasting each new mode.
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
               setRepeatMode(RepeatMode.OFF,
                     getString(R.string.repeat_is_off));
               break;
                  
            default:
               break;
         }
      }
   }
   
   /**
    * Update audio controls, playlist status, and current audio item caption from media player
    */
   final void updateSeekBar() {
      // Looked up on every call since onStop clears it; the bar is enabled only while the service
      // plays this activity's playlist.
      seekBar = (SeekBar)findViewById(R.id.seekbar);
      if (seekBar != null) {
         if (audioService != null && isPlayingPlaylist()) {
            seekBar.setEnabled(true);
            if (audioService.hasTrack()) {
               seekBar.setMax(audioService.getDuration());
               if (trackTitleView == null)
                  setTrackTitle(audioService.getNowPlayingText());
               final int currentPos = audioService.getPosition();
               // A position or duration of -1 is shown as 0:00.
               if (currentPos != -1) {
                  seekBar.setProgress(currentPos);
                  setTimeCurrent(TimeFormatter.format(currentPos));
               }
               else {
                  seekBar.setProgress(0);
                  setTimeCurrent("0:00");
               }
               final int duration = audioService.getDuration();
               if (duration != -1) {
                  setTimeTotal(TimeFormatter.format(duration));
               }
               else
                  setTimeTotal("0:00");
               
               // The progress updater is scheduled one second out only while playing, so a paused
               // track leaves the bar still.
               if (audioService.isPlaying())
                  seekBar.postDelayed(progressUpdater, 1000);
            }
            else
               seekBar.setProgress(0);
            seekBar.setOnSeekBarChangeListener(
               new SeekBarListener9(this));
            final boolean isPlaying = audioService.isPlaying();
            // isPlaying is passed so pause shows only while the track actually plays.
            updatePlayPauseButtons(isPlaying);
         }
         else {
            seekBar.setEnabled(false);
         }
      }
   }
   
   /**
    * Play the clicked track.
    * 
    * @param lv
    * @param v
    * @param position
    * @param id
    */
   @Override
   protected void onListItemClick(final ListView lv, final View v,
         final int position, final long id) {
      // Positions that are negative after the offset are ignored; the framework callback still
      // runs.
      final int listPos = position + listOffset;
      if (listPos >= 0)
         playTrack(listPos);
      super.onListItemClick(lv, v, position, id);
   }

   /**
    * Set up controls and play a new track.
    * 
    * @param position the track to play in the track list
    */
   private void playTrack(final int position) {
      // The playlist index is set first so the service's refresh and the play intent use it; the
      // item itself is read from the list adapter, which must already be set.
      if (playlist != null)
         playlist.setCurrentIndex(position);
      final AudioItem item =
            (AudioItem)getListAdapter().getItem(position);
      if (item != null) {
         if (audioService != null) {
            // Setup for playlist
            audioService.setPlaylist(playlist);

            audioService.refresh();
            // Auto play is turned off before the explicit play intent, which carries the index.
            audioService.setAutoPlay(false);

            // Use an Intent to start, in case service is stopped.
            final Intent i = new Intent(audioService.getPlayAction(), null, this,
                  audioService.getClass());
            i.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", position);
            startService(i);
            // Dropping the cached title view makes the next updateSeekBar set the caption from the
            // service.
            trackTitleView = null;

            // If the service is not bound, the same intent also binds it; otherwise the seek bar
            // is refreshed now.
            if (!serviceBound) {
               serviceBindRequested = true;
               bindService(i, audioServiceConnection, BIND_AUTO_CREATE);
            } else
               updateSeekBar();
         }
      }
   }

   /**
    * Return whether the audio service plays this activity's playlist
    * @return
    */
   final boolean isPlayingPlaylist() {
      // Receivers check this first, so broadcasts about another playlist leave this screen alone.
      return audioService != null && playlist != null
            && playlist.isSamePlaylist(audioService
                  .getPlaylist());
   }
   
   /**
    * Show a toast briefly. If used repeatedly, the same toast will be reused to reduce
    * accumulation of messages.
    * 
    * @param message The message to toast
    */
   private void showToast(String message) {
      if (message == null || message.length() <= 0)
         return;
      
      if (toast == null)
         toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      if (toast != null) {
         toast.setText(message);
         toast.show();
      }
   }
   
   /**
    * Only the three RingtoneManager types have names; any other value throws
    * IllegalArgumentException.
    */
   private String getRingtoneTypeName(int ringtoneType) {
      switch (ringtoneType) {
         case RingtoneManager.TYPE_RINGTONE:
            return getString(R.string.ringtone);
            
         case RingtoneManager.TYPE_NOTIFICATION:
            return getString(R.string.notification_sound);
            
         case RingtoneManager.TYPE_ALARM:
            return getString(R.string.alarm_sound);
            
         default:
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
      }
   }
   
   /**
    * Show context menu options
    */
   @Override
   public void onCreateContextMenu(final ContextMenu menu, final View v,
         final ContextMenu.ContextMenuInfo menuInfo) {
      // Each option goes in its own group, 1 to 4 and 6, with the row position as item id;
      // onContextItemSelected maps the group to an action and adds listOffset to the id.
      super.onCreateContextMenu(menu, v, menuInfo);
      final AdapterView.AdapterContextMenuInfo info =
            (AdapterView.AdapterContextMenuInfo)menuInfo;
      final int idOffset = info.position + listOffset;
      
      // A missing playlist or an out-of-range row gives a menu with no header and no options.
      if (playlist != null && playlist.isValidIndex(idOffset)) {
         final AudioItem item =
               playlist.getItem(idOffset);
         if (item != null) {
            menu.setHeaderTitle(item.getTitle());
            menu.add(6, info.position, 0,
                  R.string.audio_context_menu_track_info);
         }
         else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
         }

         // The ringtone option appears only on voice-capable devices.
         if (ringtoneEnabled && isVoiceCapable()) {
            menu.add(1, info.position, 0,
                  R.string.audio_context_menu_ringtone);
         }
         
         if (notificationEnabled) {
            menu.add(2, info.position, 0,
                  R.string.audio_context_menu_notification_sound);
         }
         
         if (alarmEnabled) {
            menu.add(3, info.position, 0,
                  R.string.audio_context_menu_alarm_sound);
         }

         if (shareEnabled) {
            menu.add(4, info.position, 0, R.string.audio_context_menu_share);
         }
      }
   }

   /**
    * Check the current shuffle and repeat modes in the options menu
    * 
    * @param menu The options menu
    */
   @Override
   public boolean onPrepareOptionsMenu(final Menu menu) {

      // Checks the submenu entries that match the stored modes each time the menu is shown.
      MenuItem shuffle = menu.findItem(R.id.shuffle_mode);
      if (shuffle != null) {
         SubMenu shuffleMenu = shuffle.getSubMenu();
         if (shuffleMenu != null) {
            MenuItem shuffleModeItem = null;
            if (getShuffleMode() == PlayOrder.SEQUENTIAL)
               shuffleModeItem = shuffleMenu.findItem(R.id.shuffle_mode_off);
            else
               shuffleModeItem = shuffleMenu.findItem(R.id.shuffle_mode_on);
            if (shuffleModeItem != null)
               shuffleModeItem.setChecked(true);
         }
      }
      
      MenuItem repeat = menu.findItem(R.id.repeat_mode);
      if (repeat != null) {
         SubMenu repeatMenu = repeat.getSubMenu();
         if (repeatMenu != null) {
            RepeatMode repeatMode = getRepeatMode();
            int repeatItemId = R.id.repeat_mode_off;
            switch (repeatMode) {
               case OFF:
                  repeatItemId = R.id.repeat_mode_off;
                  break;
                  
               case ONE_TRACK:
                  repeatItemId = R.id.repeat_mode_single;
                  break;
                  
               case ALL_TRACKS:
                  repeatItemId = R.id.repeat_mode_all;
                  break;
                  
               default:
                  repeatItemId = R.id.repeat_mode_off;
            }
            MenuItem repeatModeItem = repeatMenu.findItem(repeatItemId);
            if (repeatModeItem != null)
               repeatModeItem.setChecked(true);
         }
      }

      return super.onPrepareOptionsMenu(menu);
   }

   @Override
   public boolean onCreateOptionsMenu(final Menu menu) {
      MenuInflater inflater = getSupportMenuInflater();
      inflater.inflate(R.menu.audio_list_options_menu, menu);
      if (shareMenuEnabled) {
         final MenuItem item = menu.findItem(R.id.share);
         if (item != null) {
            // The provider is kept so setTrackTitle can update its intent; share history goes to
            // share_history.xml.
            final ShareActionProvider provider =
                  (ShareActionProvider)item.getActionProvider();
            shareProvider = provider;
            if (provider != null) {
               provider.setShareHistoryFileName("share_history.xml");
               final Intent intent = buildShareIntent();
               provider.setShareIntent(intent);
            }
         }
      }
      else {
         menu.removeItem(R.id.share);
      }
      inflater.inflate(R.menu.default_options_menu, menu);

      // When refresh is kept, a pending progress request is shown now that the item exists.
      if (needRefreshAction) {
         refreshMenuItem = menu.findItem(R.id.refresh);
         if (progressPending)
            showRefreshProgress();
      }
      else {
         refreshMenuItem = null;
         menu.removeItem(R.id.refresh);
      }

      return super.onCreateOptionsMenu(menu);
   }

   /**
    * Handle options menu click event
    * 
    * @param item The menu item clicked
    * @return
    */
   @Override
   public boolean onOptionsItemSelected(final MenuItem item) {
      // Shuffle items leave consumed false, so they are still offered to
      // ActionBarHelper.handleMenuItem and then to super; repeat items count as consumed only with
      // a playlist.
      boolean consumed = false;

      switch (item.getItemId()) {
         case R.id.stop:
            if (audioService != null) {
               final Intent intent =
                     new Intent(audioService.getStopAction(), null, this, audioService.getClass());
               startService(intent);
            }
            consumed = true;
            break;
            
         case R.id.refresh:
            // Refresh saves the scroll position before asking the manager to expand again.
            savePreferences();
            expandPlaylist();
            consumed = true;
            break;
            
         case R.id.share:
            startActivity(buildShareIntent());
            consumed = true;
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
            Toast.makeText(this, R.string.no_current_track,
                  Toast.LENGTH_LONG).show();
            consumed = true;
            break;

         default:
            break;
      }
      if (consumed || ActionBarHelper.handleMenuItem(this, item))
         return true;
      return super.onOptionsItemSelected(item);
   }

   /**
    * Show the total track time
    */
   private void setTimeTotal(String s) {
      // Both time setters look their view up lazily and skip the update when the layout lacks it.
      if (timeTotalView == null)
         timeTotalView = (TextView)findViewById(R.id.time_total);
      if (timeTotalView != null)
         timeTotalView.setText(s);
   }

   final void setTimeCurrent(String timeString) {
      if (timeCurrentView == null)
         timeCurrentView = (TextView)findViewById(R.id.time_current);
      if (timeCurrentView != null)
         timeCurrentView.setText(timeString);
   }

   /**
    * Builds a playlist with only this screen's id, source, modes and owner, publishes it through
    * the manager's static setter, then starts EXPAND with the four resource array ids, the file
    * name and the save flag. The playlist receiver hides the spinner shown here on
    * PLAYLIST_EXPANDED or on an ERROR broadcast with status ERROR_EXPANDING. If nothing is built,
    * a toast appears and the current playlist is redrawn.
    */
   final void expandPlaylist() {
      final Intent intent = new Intent(
            "com.CYNEREN.OUMKALTHOUM.Audio121195.PlaylistManager.action.EXPAND", null,
            getApplicationContext(), Audio121195_PlaylistManager.class);
      Playlist exPlaylist = (new PlaylistExpander(this))
            .setId("Audio121195/playlist_578173_608504_121195")
         .setSource(PlaylistSource.AUTOMATIC)
         .setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode())
         .setOwner(this.getClass().getName()).build();
      if (exPlaylist != null) {
         Audio121195_PlaylistManager.setCurrentPlaylist(exPlaylist);
         intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID",
               R.array.Audio121195_track_files);
         intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID",
               R.array.Audio121195_track_titles);
         intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
               R.array.Audio121195_track_descriptions);
         intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID",
               R.array.Audio121195_track_types);
         intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME",
               "Audio121195_playlist.json");
         intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
               true);
         startService(intent);
         showRefreshProgress();
      }
      else {
         Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
         refreshList(getListView());
      }
   }

   /**
    * statusText is saved in the instance state and compared with the no_track text by the audio
    * service receiver; the share intent is rebuilt so sharing follows the caption.
    */
   final void setTrackTitle(String title) {
      statusText = title;
      if (trackTitleView == null)
         trackTitleView = (TextView)findViewById(R.id.track_title);
      if (trackTitleView != null)
         trackTitleView.setText(title);
      if (shareProvider != null)
         shareProvider.setShareIntent(buildShareIntent());
   }

   /**
    * Produces the title, then artist, album and year in parentheses, then the URI for links, all
    * wrapped in R.string.listening_to. Example: title "T", artist "A", year "Y" and no album give
    * "T (A, Y)". An untitled track uses its URI alone; with no URI either, the result is empty.
    */
   private String buildNowPlayingText(final AudioItem track) {
      String text = "";

      if (track != null) {
         String title = track.getTitle();
         if (title == null || title.length() <= 0) {
            String uri = track.getUri();
            if (uri != null && uri.length() > 0)
               text = track.getUri();
         }
         else {
            text = title;

            // Append artist, album and year info, if available
            String track_artist = track.getArtist();
            String track_album = track.getAlbum();
            String track_year = track.getYear();
            boolean hasArtist = (track_artist != null && track_artist
                  .length() > 0);
            boolean hasAlbum = (track_album != null && track_album.length() > 0);
            boolean hasYear = (track_year != null && track_year.length() > 0);

            // Parentheses appear only if at least one of artist, album or year is present, joined
            // by commas in that order.
            if (hasArtist || hasAlbum || hasYear) {
               StringBuilder builder = new StringBuilder();
               builder.append(text);
               builder.append(" (");
               if (hasArtist) {
                  builder.append(track_artist);
                  if (hasAlbum)
                     builder.append(", ").append(track_album);
                  if (hasYear)
                     builder.append(", ").append(track_year);
               } else if (hasAlbum) {
                  builder.append(track_album);
                  if (hasYear)
                     builder.append(", ").append(track_year);
               } else if (hasYear)
                  builder.append(track_year);
               builder.append(")");
               text = builder.toString();
            }

            // Tracks flagged by showsUri get their URI appended after a space.
            if (track.showsUri()) {
               if (text.length() > 0)
                  text += " ";
               text += track.getUri();
            }
         }
      }
      // The text is wrapped in listening_to; an empty result stays empty rather than wrapped.
      return text.length() > 0 ? getString(R.string.listening_to, text) : "";
   }

   /**
    * Dialog ids for showDialog; DIALOG_ERROR builds the about dialog from DialogFactory.
    */
   private static final int DIALOG_ERROR = 0;
   private static final int DIALOG_TRACK_INFO = 2;
   private static final int DIALOG_GETTING_TRACK_INFO = 3;

   @Override
   protected Dialog onCreateDialog(final int id) {
      Dialog dialog = null;
      switch (id) {
         case DIALOG_ERROR:
            dialog = DialogFactory.createAboutDialog(this);
            break;

         case DIALOG_TRACK_INFO:
            final LayoutInflater inflater = LayoutInflater.from(this);
            // Kept in trackInfoView because onPrepareDialog fills it and onSaveInstanceState reads
            // its scroll offset.
            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
                  .setTitle(R.string.track_info_dialog_title)
                  .setView(trackInfoView)
                  .setPositiveButton(android.R.string.ok, new ServiceDismissOnClick(this))
                  .setOnCancelListener(new ServiceDismissOnCancel(this))
                  .create();
            break;

         case DIALOG_GETTING_TRACK_INFO:
            final ProgressDialog pd = new ProgressDialog(this);
            dialog = pd;
            pd.setMessage(getString(R.string.getting_track_info));
            pd.setIndeterminate(true);
            pd.setOnCancelListener(new ServiceCancelLoadOnCancel(this));
            break;

         default:
            dialog = super.onCreateDialog(id);
      }
      return dialog;
   }

   /**
    * Fill the track info dialog, or start loading the track info
    */
   @Override
   protected void onPrepareDialog(final int id, final Dialog dialog) {
      super.onPrepareDialog(id, dialog);
      if (id == DIALOG_TRACK_INFO) {
         // Fields are filled only while showingTrackInfo is set and the dialog view exists.
         if (showingTrackInfo && trackInfoView != null) {
            final TextView titleText =
                  (TextView)trackInfoView.findViewById(R.id.title_text);
            if (titleText != null) {
               // An empty or null title falls back to track_has_no_title.
               if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                  titleText.setText(trackInfoTitle);
               else
                  titleText.setText(getString(R.string.track_has_no_title));
            }

            final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
            final View artistLine = trackInfoView.findViewById(R.id.artist_line);
            final TextView artistText =
                  (TextView)trackInfoView.findViewById(R.id.artist_text);
            // The heading, line and text views of a section are shown together only for a
            // non-empty value and hidden together otherwise; album, year, the stream status text
            // and description follow the same pattern.
            if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
               if (artistHeading != null)
                  artistHeading.setVisibility(View.VISIBLE);
               if (artistLine != null)
                  artistLine.setVisibility(View.VISIBLE);
               if (artistText != null) {
                  artistText.setText(trackInfoArtist);
                  artistText.setVisibility(View.VISIBLE);
               }
            }
            else {
               if (artistHeading != null)
                  artistHeading.setVisibility(View.GONE);
               if (artistLine != null)
                  artistLine.setVisibility(View.GONE);
               if (artistText != null)
                  artistText.setVisibility(View.GONE);
            }

            final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
            final View albumLine = trackInfoView.findViewById(R.id.album_line);
            final TextView albumText =
                  (TextView)trackInfoView.findViewById(R.id.album_text);
            if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
               if (albumHeading != null)
                  albumHeading.setVisibility(View.VISIBLE);
               if (albumLine != null)
                  albumLine.setVisibility(View.VISIBLE);
               if (albumText != null) {
                  albumText.setText(trackInfoAlbum);
                  albumText.setVisibility(View.VISIBLE);
               }
            }
            else {
               if (albumHeading != null)
                  albumHeading.setVisibility(View.GONE);
               if (albumLine != null)
                  albumLine.setVisibility(View.GONE);
               if (albumText != null)
                  albumText.setVisibility(View.GONE);
            }

            final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
            final View yearLine = trackInfoView.findViewById(R.id.year_line);
            final TextView yearText =
                  (TextView)trackInfoView.findViewById(R.id.year_text);
            if (trackInfoYear != null && trackInfoYear.length() > 0) {
               if (yearHeading != null)
                  yearHeading.setVisibility(View.VISIBLE);
               if (yearLine != null)
                  yearLine.setVisibility(View.VISIBLE);
               if (yearText != null) {
                  yearText.setText(trackInfoYear);
                  yearText.setVisibility(View.VISIBLE);
               }
            }
            else {
               if (yearHeading != null)
                  yearHeading.setVisibility(View.GONE);
               if (yearLine != null)
                  yearLine.setVisibility(View.GONE);
               if (yearText != null)
                  yearText.setVisibility(View.GONE);
            }

            final View shoutcastHeading =
                  trackInfoView.findViewById(R.id.shoutcast_heading);
            final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
            final TextView shoutcastText =
                  (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
            if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
               if (shoutcastHeading != null)
                  shoutcastHeading.setVisibility(View.VISIBLE);
               if (shoutcastLine != null)
                  shoutcastLine.setVisibility(View.VISIBLE);
               if (shoutcastText != null) {
                  shoutcastText.setText(trackInfoShoutcast);
                  shoutcastText.setVisibility(View.VISIBLE);
               }
            }
            else {
               if (shoutcastHeading != null)
                  shoutcastHeading.setVisibility(View.GONE);
               if (shoutcastLine != null)
                  shoutcastLine.setVisibility(View.GONE);
               if (shoutcastText != null)
                  shoutcastText.setVisibility(View.GONE);
            }

            final View descriptionHeading =
                  trackInfoView.findViewById(R.id.description_heading);
            final View descriptionLine =
                  trackInfoView.findViewById(R.id.description_line);
            final TextView descriptionText =
                  (TextView)trackInfoView.findViewById(R.id.description_text);
            if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
               if (descriptionHeading != null)
                  descriptionHeading.setVisibility(View.VISIBLE);
               if (descriptionLine != null)
                  descriptionLine.setVisibility(View.VISIBLE);
               if (descriptionText != null) {
                  descriptionText.setText(trackInfoDescription);
                  descriptionText.setVisibility(View.VISIBLE);
                  final ScrollView scrollView =
                        (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                  // ServiceScrollRunnable is posted to the scroll view's queue, so it runs after
                  // this method returns.
                  if (scrollView != null)
                     scrollView.post(new ServiceScrollRunnable(this, scrollView));
               }
            }
            else {
               if (descriptionHeading != null)
                  descriptionHeading.setVisibility(View.GONE);
               if (descriptionLine != null)
                  descriptionLine.setVisibility(View.GONE);
               if (descriptionText != null)
                  descriptionText.setVisibility(View.GONE);
            }
         }
      }
      else if (id == DIALOG_GETTING_TRACK_INFO) {
         // The item comes from onContextItemSelected or the restored bundle; without one, an error
         // runnable is posted instead.
         final AudioItem item = pendingTrackItem;
         if (item != null) {
            // Live streams fetch stream metadata with StreamInfoTask only when the URI differs
            // from lastHtml; a null URI or one equal to lastHtml posts empty metadata at once.
            if (item.getStreamType().isLive()) {
               // Live streams: read the stream metadata
               if (isDifferentTrack(item.getUri())) {
                  pendingTrackItem = item;
                  final ServiceTrackLoadCallback callback =
                        new ServiceTrackLoadCallback(this, item);
                  final StreamInfoTask task = new StreamInfoTask(callback);
                  trackInfoLoaderTask = task;
                  task.execute(new String[]{item.getUri()});
               }
               else {
                  postTrackInfo(item, StreamMetadata.empty());
               }
            }
            else {
               // Files: read the tags from the asset or the remote file
               pendingTrackItem = item;
               final ServiceTrackInfoCallback callback = new ServiceTrackInfoCallback(this, item);
               if (item.isAsset()) {
                  final AssetInfoTask task = new AssetInfoTask(callback);
                  trackInfoLoaderTask = task;
                  try {
                     final String fileName = item.getUri();
                     // A missing playlist becomes an IOException so it takes the same failure path
                     // as a missing asset.
                     if (playlist == null)
                        throw new IOException("No playlist");
                     final String folder = playlist.getFolder();
                     // Assets are opened under the playlist folder: folder music and URI a.mp3
                     // give music/a.mp3, while a null or empty folder uses a.mp3 as it is.
                     final String path = folder != null && !"".equals(folder) ?
                           folder + "/" + fileName : fileName;
                     task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                  }
                  catch (IOException e) {
                     // On failure the fetch state is cleared and ServiceShowTrackRunnable is
                     // posted with the item.
                     e.printStackTrace();
                     trackInfoLoaderTask = null;
                     pendingTrackItem = null;
                     if (uiHandler != null)
                        uiHandler.post(new ServiceShowTrackRunnable(this, item));
                  }
               }
               else {
                  // Items that are not assets have their tags read from the URI by RemoteInfoTask.
                  final RemoteInfoTask task = new RemoteInfoTask(callback);
                  trackInfoLoaderTask = task;
                  task.execute(new String[]{item.getUri()});
               }
            }
         }
         else if (uiHandler != null) {
            uiHandler.post(new ServiceTrackInfoErrorRunnable(this));
         }
      }
   }

   /**
    * Save ListView scroll position and current track for next launch
    */
   private void savePreferences() {
      // Saves the first visible row and its top pixel offset, so row 12 scrolled 30 px up gives
      // listIndex 12 and listTop -30, which refreshList restores with setSelectionFromTop; the
      // player state name and current index are stored too.
      final int index = getListView().getFirstVisiblePosition();
      final View v = getListView().getChildAt(0);
      final int top = (v == null) ? 0 : v.getTop();

      SharedPreferences preferences = getPreferences(MODE_PRIVATE);
      if (preferences != null) {
         SharedPreferences.Editor editor = preferences.edit();
         if (editor != null) {
            editor.putInt("listIndex", index);
            editor.putInt("listTop", top);
            if (playlist != null) {
               editor.putString("playerState",
                     playlist.getPlayerState().name());
               editor.putInt("currentTrack",
                     playlist.getCurrentIndex());
            }
      
            // Commit the edits!
            editor.commit();
         }
      }
   }

   /**
    * Build intent used by ActionBar's ShareActionProvider to respond to share button
    * @return
    */
   private Intent buildShareIntent() {
      // A service with a track wins: its now-playing text is wrapped in listening_to unless empty
      // or equal to no_track, and the item's URI is appended when it shows one, so an empty text
      // with URI u gives just u. Otherwise the playlist's current item is described by
      // buildNowPlayingText; any empty result falls back to listening to the app name.
      String nowPlayingText = "";
      if (audioService != null && (audioService.hasTrack())) {
         String titleText = audioService.getNowPlayingText();
         if (titleText != null && titleText.length() > 0 && !titleText.equals(getString(R.string.no_track)))
            nowPlayingText = getString(R.string.listening_to, titleText);
         AudioItem nowPlayingItem = audioService.getCurrentItem();
         if (nowPlayingItem != null && nowPlayingItem.showsUri()) {
            if (nowPlayingText.length() > 0)
               nowPlayingText += " " + nowPlayingItem.getUri();
            else
               nowPlayingText += nowPlayingItem.getUri();
         }
      }
      else if (playlist != null) {
         if (playlist.getCurrentIndex() != -1) {
            nowPlayingText = buildNowPlayingText(playlist.getCurrentItem());
         }         
      }
      if (nowPlayingText.length() == 0)
         nowPlayingText = getString(R.string.listening_to,
               ActionBarHelper.getAppName(this, themeColor));

      Intent intent = new Intent(Intent.ACTION_SEND);
      intent.setType("text/plain");
      intent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
      return intent;
   }
   
   /**
    * Restore the ListView state after reconfiguration.
    * 
    * @param savedInstanceState
    */
   @Override
   protected void onRestoreInstanceState(final Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState);

      // Kept until onResume, where the list view applies it.
      listState = savedInstanceState.getParcelable("listState");
   }
   
   /**
    * Store currently selected list position and now-playing caption status for later
    * reloading
    */
   @Override
   public void onSaveInstanceState(final Bundle savedInstanceState) {
      // Save the user's current list position & data
      super.onSaveInstanceState(savedInstanceState);

      // The list's own state is captured and put in the bundle so onRestoreInstanceState can hand
      // it back.
      listState = getListView().onSaveInstanceState();
      savedInstanceState.putParcelable("listState", listState);
      // GettingTrackInfo is written only while a fetch is pending, so its absence on restore means
      // none was.
      if (pendingTrackItem != null)
         savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackItem);
      savedInstanceState.putString("LastBad7Html", lastHtml);
      savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
      // The dialog's scroll offset is read and saved only while the dialog is showing.
      if (showingTrackInfo && trackInfoView != null) {
         View scrollView =
               trackInfoView.findViewById(R.id.scrollview);
         if (scrollView != null) {
            trackInfoScrollY = scrollView.getScrollY();
            savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
         }
      }
      savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
      savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
      savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
      savedInstanceState.putString("TrackInfoYear", trackInfoYear);
      savedInstanceState.putString("TrackInfoShoutcast",
            trackInfoShoutcast);
      savedInstanceState.putString("TrackInfoDescription",
            trackInfoDescription);
      savedInstanceState.putBoolean("StartProgressWhenActionReady",
            progressPending);
      savedInstanceState.putBoolean("NeedRefreshAction",
            needRefreshAction);
      savedInstanceState.putBoolean("PlaylistIsExpandable",
            playlistIsExpandable);
      savedInstanceState.putString("StatusText", statusText);
   }

   /**
    * Ask the playlist manager to save the current playlist
    */
   final void savePlaylist() {
      // The manager takes the playlist from its static slot, so setCurrentPlaylist must run before
      // startService; the file name matches the one loadPlaylist asks for.
      final Intent intent = new Intent(
            "com.CYNEREN.OUMKALTHOUM.Audio121195.PlaylistManager.action.SAVE",
            null, this, Audio121195_PlaylistManager.class);
      intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME",
            "Audio121195_playlist.json");
      Audio121195_PlaylistManager.setCurrentPlaylist(playlist);
      startService(intent);
   }

   private boolean isVoiceCapable() {
      TelephonyManager tm =
            (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
      // A missing TelephonyManager counts as voice-capable; only phone type NONE does not.
      return tm == null || tm.getPhoneType()
            != TelephonyManager.PHONE_TYPE_NONE;
   }
   
   /**
    * Handle context menu selections
    * 
    * @param item The selected context menu item
    */
   @Override
   public boolean onContextItemSelected(final android.view.MenuItem item) {
      boolean consumed;

      final int which = item.getItemId();
      // An item id of -1 goes to super; otherwise the id is the row position, and listOffset turns
      // it into a playlist index.
      if (which != -1) {
         final int idOffset = listOffset + which;
         switch(item.getGroupId()) {
            // Each sound group acts only while its flag is set; setRingtone reports its own
            // refusals by toast.
            case 1:
               if (ringtoneEnabled)
                  setRingtone(idOffset, RingtoneManager.TYPE_RINGTONE);
               break;

            case 2:
               if (notificationEnabled)
                  setRingtone(idOffset, RingtoneManager.TYPE_NOTIFICATION);
               break;

            case 3:
               if (alarmEnabled)
                  setRingtone(idOffset, RingtoneManager.TYPE_ALARM);
               break;

            case 4:
               if (shareEnabled) {
                  // Sharing a row describes that track with buildNowPlayingText, falling back to
                  // listening to the app name, and ACTION_SEND starts only when the item was
                  // found.
                  Intent shareIntent = null;
                  if (playlist != null) {
                     final AudioItem track = playlist.getItem(idOffset);
                     if (track != null) {
                        String nowPlayingText = buildNowPlayingText(track);
                        if (nowPlayingText.length() == 0)
                           nowPlayingText = getString(R.string.listening_to,
                                 ActionBarHelper.getAppName(this, themeColor));

                        shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("text/plain");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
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

                  if (shareIntent != null)
                     startActivity(shareIntent);
               }
               break;

            case 6:
               if (playlist != null) {
                  final AudioItem track = playlist.getItem(idOffset);
                  if (track != null) {
                     track.getStreamType().isLive();
                     // Storing the item before showDialog lets onPrepareDialog start the metadata
                     // fetch for it.
                     pendingTrackItem = track;
                     showDialog(DIALOG_GETTING_TRACK_INFO);
                  }
               }
               break;
            
            case 11:
               if (playlist != null) {
                  final AudioItem track =
                        playlist.getItem(idOffset);
                  if (track != null) {
                     // Groups 11 and 12 download a cacheable, non-live track with autoplay true
                     // and false respectively, through the bound cache service or, when it is not
                     // bound, by a DOWNLOAD intent to AudioCacheService.
                     if (track.isCacheable() && !track.getStreamType().isLive()) {
                        if (audioCacheService != null)
                           audioCacheService.startDownload(track.getUri(), false, true);
                        else {
                           final Intent intent = new Intent(
                              "com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD",
                              null, getApplicationContext(), AudioCacheService.class);
                           intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", track.getUri());
                           intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", true);
                           startService(intent);
                        }
                     }
                  }
               }
               break;

            case 12:
               if (playlist != null) {
                  final AudioItem track =
                        playlist.getItem(idOffset);
                  if (track != null) {
                     if (track.isCacheable() && !track.getStreamType().isLive()) {
                        if (audioCacheService != null)
                           audioCacheService.startDownload(track.getUri(), false, false);
                        else {
                           final Intent intent = new Intent(
                              "com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD",
                              null, getApplicationContext(), AudioCacheService.class);
                           intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", track.getUri());
                           intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", false);
                           startService(intent);
                        }
                     }
                  }
               }
               break;

            case 13:
               // Cancelling needs the bound cache service; without it the selection is ignored.
               if (playlist != null && audioCacheService != null) {
                  final AudioItem track =
                        playlist.getItem(idOffset);
                  if (track != null)
                     audioCacheService.cancelDownload(track.getUri());
               }
               break;

            case 14:
            case 15:
               // Both groups play the row.
               playTrack(idOffset);
               break;

            case 16:        // Pause
               // Pause here and stop below act only when the row is the current track of the
               // playlist the service holds.
               if (audioService != null && playlist != null
                     && playlist.isSamePlaylist(audioService.getPlaylist())
                     && playlist.isCurrentIndex(idOffset)) {
                  audioService.refresh();
                  audioService.setAutoPlay(false);
                  final Intent intent =
                        new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                  startService(intent);
               }
               break;

            case 17:        // Stop
               if (audioService != null && playlist != null
                     && playlist.isSamePlaylist(audioService.getPlaylist())
                     && playlist.isCurrentIndex(idOffset)) {
                  audioService.refresh();
                  audioService.setAutoPlay(false);
                  final Intent intent =
                        new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                  startService(intent);
               }
               break;

            case 18:       // Reset
               {
                  boolean handled = false;
                  // Reset seeks the service to 0 when the row is its current track and zeroes the
                  // cached length for the row's URI when the cache service is bound; a non-current
                  // row without a bound cache service changes nothing, and the list is not
                  // redrawn.
                  if (audioService != null && playlist != null) {
                     if (playlist.isSamePlaylist(audioService.getPlaylist())
                           && playlist.isCurrentIndex(idOffset)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                           audioCacheService.setLength(
                                 playlist.getItemUri(idOffset), 0);
                        }
                        handled = true;
                     }
                     else if (audioCacheService != null) {
                        audioCacheService.setLength(
                              playlist.getItemUri(idOffset), 0);
                        handled = true;
                     }
                     if (handled) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null)
                           adapter.notifyDataSetChanged();
                     }
                  }
               }
               break;

            case 19:        // Delete cached item
               if (playlist != null) {
                  final AudioItem track =
                        playlist.getItem(idOffset);
                  if (track != null) {
                     // Deletion goes through the bound cache service, or a DELETE intent when it
                     // is not bound.
                     if (audioCacheService != null)
                        audioCacheService.deleteItem(track.getUri());
                     else {
                        final Intent intent =
                              new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DELETE",
                                 null, getApplicationContext(),
                                 AudioCacheService.class);
                        intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI",
                              track.getUri());
                        startService(intent);
                     }
                  }
               }
               break;
               
            default:
               // Unknown groups return super's result directly, skipping the consumed flag.
               return super.onContextItemSelected(item);
         }
         consumed = true;
      }
      else
         consumed = super.onContextItemSelected(item);
      return consumed;
   }
   
   /**
    * Handle result of startActivityForResult
    *
    * @param requestCode Identifies caller
    * @param resultCode Return status
    * @param data Returned data, if any
    */
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
   }

   private boolean isDifferentTrack(final String lastTrack) {
      // A null URI is never different, so a live item without a URI posts empty metadata in
      // onPrepareDialog.
      return lastTrack != null && !lastTrack.equals(lastHtml);
   }

   @Override
   protected void onStart() {
      super.onStart();

      InterstitialAdManager.onActivityStarted(this);
      
      ActionBarHelper.updateTheme(getSupportActionBar(), themeColor);
      playbackSource = PodcastPreferences.getStreamType(this);

      // Bind to audio service
      if (!serviceBound && !serviceBindRequested) {
         // Binding uses the START action with player type 0; serviceBindRequested stops a second
         // bind here until onStop clears it.
         serviceBindRequested = true;
         final Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.audio.action.START", null, this,
               AudioService.class);
         intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE",
               0);
         bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
      }

      // Register audio service broadcast receiver
      if (audioServiceReceiver == null) {
         // Filter for player broadcast messages
         final IntentFilter serviceFilter =
               new IntentFilter(
                     "com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED");
         serviceFilter
               .addAction("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED");
         serviceFilter
               .addAction("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED");
         serviceFilter
               .addAction("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED");
         serviceFilter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR");
         serviceFilter.addCategory(Intent.CATEGORY_DEFAULT);
         // Each receiver is created and registered only while null; onStop unregisters it and sets
         // it back to null, so a start and stop cycle does not register it twice.
         audioServiceReceiver = new Audio121195$AudioServiceReceiver(this);
         if (audioServiceReceiver != null)
            registerReceiver(audioServiceReceiver, serviceFilter);
      }
      
      // Register ringtone service broadcast receiver
      if (ringtoneReceiver == null) {
         final IntentFilter ringtoneFilter =
               new IntentFilter("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET");
         ringtoneFilter.addAction("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR");
         ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
         ringtoneReceiver = new Audio121195$SetRingtoneReceiver(this);
         if (ringtoneReceiver != null)
            registerReceiver(ringtoneReceiver, ringtoneFilter);
      }
      
      // Register playlist manager service broadcast listener
      if (playlistReceiver == null) {
         final IntentFilter listFilter = new IntentFilter(
               "com.CYNEREN.OUMKALTHOUM.Audio121195.PlaylistManager.broadcast.PLAYLIST_LOADED");
         listFilter
               .addAction("com.CYNEREN.OUMKALTHOUM.Audio121195.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         listFilter
               .addAction("com.CYNEREN.OUMKALTHOUM.Audio121195.PlaylistManager.broadcast.PLAYLIST_SAVED");
         listFilter
               .addAction("com.CYNEREN.OUMKALTHOUM.Audio121195.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         listFilter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121195.PlaylistManager.broadcast.ERROR");
         listFilter.addCategory(Intent.CATEGORY_DEFAULT);
         // This receiver handles the answers to the LOAD, EXPAND and SAVE requests sent by
         // loadPlaylist, expandPlaylist and savePlaylist.
         playlistReceiver = new Audio121195$PlaylistManagerReceiver(this);
         if (playlistReceiver != null)
            registerReceiver(playlistReceiver, listFilter);
      }
      
      // Brings the controls in line with the service; with no service yet the seek bar is
      // disabled.
      updateSeekBar();
   }

   /**
    * Reload or expand an expandable playlist depending on the playlist manager status
    */
   @Override
   protected void onRestart() {
      // Only expandable playlists are refreshed: a stored EXPANDED status expands again, SAVED
      // reloads with a 24 hour max age, and other statuses change nothing.
      super.onRestart();
      if (playlistIsExpandable) {
         InterstitialAdManager.onActivityRestarted();
         final PlaylistStatus status = Audio121195_PlaylistManager.getStoredStatus(this);
         if (status == PlaylistStatus.EXPANDED)
            expandPlaylist();
         else if (status == PlaylistStatus.SAVED)
            loadPlaylist(24L * 1000 * 3600);
      }
   }

   @Override
   protected void onResume() {
      super.onResume();
      if (listState != null) {
         // Saved list state is applied once and dropped.
         getListView().onRestoreInstanceState(listState);
         listState = null;
      }
      InterstitialAdManager.onActivityResumed(this);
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

      // Save list position, selected track, and playback status
      savePreferences();
      retainingConfig = false;
   }
   
   @Override
   public Object onRetainNonConfigurationInstance() {
      retainingConfig = true;
      return super.onRetainNonConfigurationInstance();
   }

   @Override
   protected void onStop() {
      super.onStop();

      // The playlist is saved here unless the manager is already loading or expanding, so the two
      // requests do not overlap.
      if (playlistIsExpandable && !Audio121195_PlaylistManager.isLoadingOrExpanding(this)) {
         // Write (post) now in case OS stops us without calling onDestroy()
         savePlaylist();
      }

      // Cancel any still-running playlist task
      if (playlistLoadTask != null) {
         // The task is cancelled with interruption and its reference dropped.
         playlistLoadTask.cancel(true);
         playlistLoadTask = null;
      }

      // Unbind from player service
      if (serviceBound || serviceBindRequested) {
         // Unbinds even when only the request was made; both flags are cleared so the next onStart
         // binds again.
         unbindService(audioServiceConnection);
         serviceBound = false;
         serviceBindRequested = false;
      }

      // Unregister the broadcast receiver
      if (audioServiceReceiver != null) {
         unregisterReceiver(audioServiceReceiver);
         audioServiceReceiver = null;
      }
      
      // Unregister the ringtone notification broadcast receiver
      if (ringtoneReceiver != null) {
         unregisterReceiver(ringtoneReceiver);
         ringtoneReceiver = null;
      }
      
      // Unregister playlist manager broadcast receiver
      if (playlistReceiver != null) {
         unregisterReceiver(playlistReceiver);
         playlistReceiver = null;
      }

      // Cached views are dropped so lookups after a restart find fresh ones.
      trackTitleView = null;
      seekBar = null;
      
      // Removes any spinner on the refresh item and clears progressPending.
      hideRefreshProgress();
      
      InterstitialAdManager.onActivityStopped(this);
   }
   
   private void showRefreshProgress() {
      // Swaps the refresh item's view for an indeterminate progress layout; without the item yet,
      // progressPending asks onCreateOptionsMenu to do it later.
      if (refreshMenuItem != null) {
         refreshMenuItem.setActionView(
         R.layout.actionbar_indeterminate_progress);
         progressPending = false;
      }
      else {
         progressPending = true;
      }
   }
   
   final void hideRefreshProgress() {
      // A null action view brings back the plain refresh item; clearing progressPending also drops
      // a deferred request.
      if (refreshMenuItem != null)
         refreshMenuItem.setActionView(null);
      progressPending = false;
   }

   //********** Helpers for the receivers and callbacks of this activity **********

   static String formatTime(int time) {
      return TimeFormatter.format(time);
   }

   static void refreshListFor(Audio121195 audio, ListView view) {
      audio.refreshList(view);
   }

   /**
    * Fill the track info fields from the item and, for streams, from its metadata
    */
   static void fillTrackInfo(Audio121195 audio, AudioItem item, StreamMetadata metadata) {
      // Metadata counts only when non-null and not the StreamMetadata.empty() instance, compared
      // by reference. The title then becomes the item title, two line separators and the song
      // title, so Radio and Song give Radio, a blank line, then Song; trackInfoShoutcast lists
      // online or offline by a non-zero status, the listener counts and the bitrate, one per line.
      if (metadata != null && metadata != StreamMetadata.empty()) {
         final String lineSeparator = System.getProperty("line.separator");
         if (metadata.getSongTitle().length() > 0)
            audio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator
                  + metadata.getSongTitle();
         else
            audio.trackInfoTitle = item.getTitle();
         audio.trackInfoShoutcast = new StringBuilder()
               .append(metadata.getStatus() != 0
                     ? audio.getString(R.string.metadata_status_online)
                     : audio.getString(R.string.metadata_status_offline))
               .append(lineSeparator)
               .append(audio.getString(R.string.metadata_current_listeners,
                     metadata.getCurrentListeners(), metadata.getUniqueListeners()))
               .append(lineSeparator)
               .append(audio.getString(R.string.metadata_peak_listeners,
                     metadata.getPeakListeners()))
               .append(lineSeparator)
               .append(audio.getString(R.string.metadata_max_listeners,
                     metadata.getMaxListeners()))
               .append(lineSeparator)
               .append(audio.getString(R.string.metadata_bitrate, metadata.getBitrate()))
               .toString();
      }
      else {
         audio.trackInfoTitle = item.getTitle();
         audio.trackInfoShoutcast = "";
      }
      // Artist, album and year are always blanked, so those dialog sections stay hidden; the
      // description comes from the item.
      audio.trackInfoArtist = "";
      audio.trackInfoAlbum = "";
      audio.trackInfoYear = "";
      audio.trackInfoDescription = item.getDescription();
   }

   static boolean refreshOnPlaying() {
      return true;
   }

   static boolean isCached(Audio121195 audio, String uri) {
      // True only with a bound cache service, a non-empty URI and an existing file at the path the
      // cache service gives for it.
      return audio.audioCacheService != null && uri != null && uri.length() > 0
            && new File(audio.audioCacheService.getPath(uri)).exists();
   }

   static void postTrackInfoFor(Audio121195 audio, AudioItem item, StreamMetadata metadata) {
      audio.postTrackInfo(item, metadata);
   }

   /**
    * Hand the given playlist to the audio service, keeping the service's current
    * track selected when the service already plays the same playlist
    */
   static void syncServicePlaylist(Audio121195 audio, Playlist playlist) {
      if (audio.audioService != null && playlist != null) {
         final Playlist serviceList = audio.audioService.getPlaylist();
         if (serviceList != null) {
            // When the service holds a list not equal to the activity's, its selection carries
            // over only if it is the same playlist; a different playlist returns at once and stays
            // with the service.
            if (!serviceList.equals(audio.playlist)) {
               if (!serviceList.isSamePlaylist(playlist))
                  return;
               int selectedItem = serviceList.getCurrentIndex();
               // The service list's index is trusted only if that entry is the service's current
               // item; otherwise the playing item is looked up in the new playlist, first as an
               // item, then by URI, so index 3 pointing at another item than the one playing leads
               // to indexOf on the playing item.
               if (selectedItem == -1 || !AudioItem.isSameItem(
                     serviceList.getItem(selectedItem), audio.audioService.getCurrentItem())) {
                  final AudioItem currentData = audio.audioService.getCurrentItem();
                  if (currentData != null) {
                     selectedItem = playlist.indexOf(currentData);
                     if (selectedItem == -1)
                        selectedItem = playlist.indexOfUri(currentData.getUri());
                  }
                  else {
                     selectedItem = -1;
                  }
               }
               // An index of -1 or out of range leaves the new playlist's selection as it was.
               if (playlist.isValidIndex(selectedItem))
                  playlist.setCurrentIndex(selectedItem);
            }
            // The player state is copied to the new playlist before the service gets it.
            playlist.setPlayerState(audio.audioService.getState());
         }
         audio.audioService.setPlaylist(playlist);
         audio.audioService.refresh();
      }
   }

   static void updatePlayPauseButtonsFor(Audio121195 audio, boolean isActivePlaylist) {
      audio.updatePlayPauseButtons(isActivePlaylist);
   }

   static boolean logMissingSeekBar() {
      return false;
   }

   static boolean isDifferentTrackFor(Audio121195 audio, String lastTrack) {
      return audio.isDifferentTrack(lastTrack);
   }

   static boolean refreshOnNowPlaying() {
      return true;
   }

   static int resetTrackInfoScrollY(Audio121195 audio) {
      audio.trackInfoScrollY = 0;
      return 0;
   }

   static boolean refreshOnCacheChange() {
      return false;
   }

   static AudioItem clearPendingTrackItem(Audio121195 audio) {
      audio.pendingTrackItem = null;
      return null;
   }

   static TrackInfoTask3 clearTrackInfoLoaderTask(Audio121195 audio) {
      audio.trackInfoLoaderTask = null;
      return null;
   }

   static void startMediaControls(Audio121195 audio) {
      // Both media-control helpers act only once timeCurrentView is cached; this one starts
      // progressTimer and shows the time view.
      if (audio.progressTimer != null && audio.timeCurrentView != null) {
         audio.progressTimer.start();
         audio.timeCurrentView.setVisibility(View.VISIBLE);
      }
   }

   static void resetSeekBar(Audio121195 audio) {
      // The seek bar is looked up again if onStop cleared it; the time resets to 0:00 even without
      // one.
      if (audio.seekBar == null)
         audio.seekBar = (SeekBar)audio.findViewById(R.id.seekbar);
      if (audio.seekBar != null)
         audio.seekBar.setProgress(0);
      audio.setTimeCurrent("0:00");
   }

   static void stopMediaControls(Audio121195 audio) {
      if (audio.progressTimer != null && audio.timeCurrentView != null) {
         // Stopping the timer sets the time view visible whatever state the timer left it in.
         audio.progressTimer.stop();
         audio.timeCurrentView.setVisibility(View.VISIBLE);
      }
   }

   static void updateIndicators(Audio121195 audio) {
      // Both modes are read from preferences, so the indicators show the stored values.
      audio.updateShuffleIndicator(audio.getShuffleMode());
      audio.updateRepeatIndicator(audio.getRepeatMode());
   }

   static void playFirstTrack(Audio121195 audio) {
      audio.playTrack(0);
   }

   static boolean clearNeedsListRefresh(Audio121195 audio) {
      audio.needsListRefresh = false;
      return false;
   }

   static PlaylistLoader clearTrackInfoTask(Audio121195 audio) {
      audio.trackInfoTask = null;
      return null;
   }

   @Override
   protected void onUserLeaveHint() {
   }
   
   @Override
   protected void onDestroy() {
      InterstitialAdManager.onActivityDestroyed(this);
      super.onDestroy();

      // A running metadata task is cancelled, and the item and service references are dropped.
      if (trackInfoLoaderTask != null) {
         trackInfoLoaderTask.cancel(true);
         trackInfoLoaderTask = null;
      }
      pendingTrackItem = null;
      audioService = null;
      
      if (backgroundImage != null) {
         // Both drawables are detached from the background view before the reference is released.
         backgroundImage.setImageDrawable(null);
         backgroundImage.setBackgroundDrawable(null);
         backgroundImage = null;
      }
   }
}
