/*
 * List activity that shows one bundled playlist and controls playback through a bound
 * AudioService. onCreate either builds the playlist straight from resource arrays or, when it is
 * expandable, asks Audio121169_PlaylistManager to load or expand it; those results come back as
 * broadcasts to the playlist manager receiver, which installs the list and syncs it with the
 * service. onStart binds the service and registers three receivers and onStop undoes both, so
 * broadcasts only update the screen while the activity is started. Context menu entries set
 * ringtones, share a track or show track info, which background tasks fetch behind progress dialog
 * 3 before dialog 2 displays it.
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

/**
 * List activity for one bundled playlist, with play controls driven by AudioService. Shuffle and
 * repeat modes persist in the shared preferences file "com.CYNEREN.OUMKALTHOUM.AudioActivity". The
 * list scroll position and the current track persist in the activity's own private preferences.
 */
public class Audio121169 extends SherlockListActivity implements View.OnClickListener {
    private static boolean firstRun;
    /**
     * Shared by every instance; onCreate asks it whether the action bar home button acts as up for
     * the "list" screen.
     */
    private static HomeUpHelper themeHelper;
    /**
     * Created on first use by showToast and reused for every later message.
     */
    private Toast toast;
    /**
     * Created with the thread that constructs the activity, so runnables posted by postTrackInfo
     * and onPrepareDialog run on that thread's looper.
     */
    private final Handler handler;
    /**
     * Scroll offset of the track info dialog, captured in onSaveInstanceState while the dialog
     * shows and read back in onCreate.
     */
    int trackInfoScrollY;
    /**
     * The trackInfo strings are filled by updateTrackInfo, displayed by onPrepareDialog for dialog
     * 2 and carried across restarts through the saved bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * -1 until onCreate resolves it through ActionBarHelper; it also selects the app name used in
     * fallback share text.
     */
    int themeStyle;
    PlaylistLoader pendingTask;
    AudioService audioService;
    /**
     * Item whose info dialog 3 is fetching; saved as "GettingTrackInfo" so a restart can resume
     * the fetch, and cleared when a result is posted.
     */
    AudioItem pendingItem;
    boolean bindingPending;
    /**
     * Compared with a live item's URI by isDifferentHtml; an equal value skips the stream info
     * fetch. Saved and restored under "LastBad7Html".
     */
    volatile String lastHtml;
    /**
     * When set, onPrepareDialog fills dialog 2 and onSaveInstanceState records its scroll offset.
     */
    boolean showingTrackInfo;
    /**
     * The running info fetch; cancelled in onDestroy and nulled when a result is posted.
     */
    TrackInfoTask3 infoTask;
    private LegacyCacheSyncTask metadataTask;
    private ImageView backgroundImage;
    private View trackInfoView;
    private StreamType streamType;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private Audio121169$PlaylistManagerReceiver playlistManagerReceiver;
    private Audio121169$SetRingtoneReceiver ringtoneReceiver;
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    /**
     * Checked by playTrack and onStart; onStop clears it together with serviceBindRequested.
     */
    boolean serviceConnected;
    /**
     * Set when bindService is called in onStart or playTrack; onStop unbinds whenever this or
     * serviceConnected is true, so the next onStart binds again.
     */
    private boolean serviceBindRequested;
    AudioCacheService audioCacheService;
    /**
     * This flag and the next three gate the ringtone, notification, alarm and share context menu
     * entries; the constructor sets all of them true.
     */
    private boolean ringtoneEnabled;
    private boolean notificationEnabled;
    private boolean alarmEnabled;
    private boolean shareEnabled;
    /**
     * Decides whether onCreateOptionsMenu keeps the share entry or removes it.
     */
    private boolean shareMenuEnabled;
    // Share provider of the options menu, kept so its intent can follow track changes
    private ShareActionProvider shareProvider;
    /**
     * True when the resource arrays describe an expandable playlist. It chooses between loading
     * through the manager and building the list in place, and enables the playlist save in onStop
     * and the status check in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * Refresh entry of the options menu; null until the menu is created, and null when
     * needRefreshAction is false. showProgressIndicator places the spinner in it.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers a spinner request made before refreshMenuItem existed, so onCreateOptionsMenu can
     * show it then; saved across restarts.
     */
    private boolean progressPending;
    /**
     * Whether onCreateOptionsMenu keeps the refresh entry; set for expandable playlists in
     * onCreate.
     */
    private boolean needRefreshAction;
    /**
     * Set by onRetainNonConfigurationInstance and cleared by onPause.
     */
    private boolean configChanging;
    /**
     * Display rotation recorded at the end of onCreate; -1 until then.
     */
    private int lastRotation;
    boolean blinkVisible;
    /**
     * Playlist shown in the list; null until onCreate builds it or the playlist manager receiver
     * delivers it, so almost every user checks for null first.
     */
    Playlist playlist;
    /**
     * Added to every list position before indexing the playlist; it keeps its default of 0 in this
     * class, so positions map one to one.
     */
    private int listOffset;
    /**
     * Last title passed to setTrackTitle; saved as "StatusText" and compared against the no_track
     * text by the service receiver.
     */
    String statusText;
    /**
     * ListView state handed from onRestoreInstanceState to onResume, then forgotten.
     */
    private Parcelable listState;
    private Audio121169$AudioServiceReceiver audioServiceReceiver;
    private ServiceConnection cacheConnection;
    /**
     * When true, restoreListState may start track 0 once; onCreate sets it false.
     */
    boolean needsInitialScroll;
    /**
     * Started on pause and stopped by showCurrentTime; its task is built with this activity in the
     * constructor.
     */
    ProgressTimer positionTimer;
    /**
     * Posted with a 1000 ms delay by refreshPlayerControls whenever the service is playing.
     */
    Runnable positionUpdater;
    /**
     * One connection object serves every bind and the unbind in onStop, so unbindService always
     * matches the binding made here.
     */
    private ServiceConnection playerConnection;

    static {
        firstRun = true;
        themeHelper = new HomeUpHelper();
    }

    /**
     * Runs before onCreate; the two connections, the timer task and the position updater each
     * receive this activity when they are built.
     */
    public Audio121169() {
        this.themeStyle = -1;
        this.streamType = StreamType.STREAM;
        this.toast = null;
        this.serviceConnected = false;
        this.serviceBindRequested = false;
        this.ringtoneEnabled = true;
        this.notificationEnabled = true;
        this.alarmEnabled = true;
        this.shareEnabled = true;
        this.shareMenuEnabled = true;
        this.blinkVisible = false;
        this.handler = new Handler();
        this.lastRotation = -1;
        this.playerConnection = new PlayerServiceConnection7(this);
        this.cacheConnection = new CacheServiceConnection25(this);
        this.positionTimer = new ProgressTimer(new ToggleVisibilityTask(this));
        this.positionUpdater = new ProgressUpdater8(this);
    }

    /**
     * Static bridge so the service receiver can format a position; the text format is
     * TimeFormatter's.
     */
    static String formatTime(int time) {
        return TimeFormatter.format(time);
    }

    /**
     * Builds the share text for one item, wrapped in R.string.listening_to. Example: title "Song",
     * album "A", year "1960" gives "Song (A, 1960)"; with only an artist "B" it gives "Song (B)".
     * A null item, or one with no title and no URI, yields "".
     */
    private String buildNowPlayingText(AudioItem item) {
        String text;
        if (item != null) {
            text = item.getTitle();
            // Without a title the URI alone is used, with no parentheses and without the showsUri
            // suffix, so the URI never appears twice.
            if (text == null || text.length() <= 0) {
                String uri = item.getUri();
                if (uri == null || uri.length() <= 0) {
                    text = "";
                } else {
                    text = item.getUri();
                }
            } else {
                String albumTitle = item.getAlbum();
                String artistName = item.getArtist();
                String year = item.getYear();
                boolean hasAlbum = albumTitle != null && albumTitle.length() > 0;
                boolean hasArtist = artistName != null && artistName.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Present parts are joined with ", " inside one pair of parentheses; with no
                // album, artist or year no parentheses are added.
                if (hasAlbum || hasArtist || hasYear) {
                    text = text + " (";
                    if (hasAlbum) {
                        text = text + albumTitle;
                        if (hasArtist) {
                            text = text + ", " + artistName;
                        }
                        if (hasYear) {
                            text = text + ", " + year;
                        }
                    } else if (hasArtist) {
                        text = text + artistName;
                        if (hasYear) {
                            text = text + ", " + year;
                        }
                    } else if (hasYear) {
                        text = text + year;
                    }
                    text = text + ")";
                }
                // The URI goes after the parenthesis with one space, for example "Song (A) uri".
                if (item.showsUri()) {
                    if (text.length() > 0) {
                        text = text + " ";
                    }
                    text = text + item.getUri();
                }
            }
        } else {
            text = "";
        }
        return (text.length() > 0) ? getString(R.string.listening_to, text) : "";
    }

    /**
     * Hands the item to SetRingtoneService; the result comes back as a broadcast. It requires
     * mounted external storage and a
     * non-live item. ringtoneType must be 1, 2 or 4, because getRingtoneTypeName throws for
     * anything else on the error paths.
     */
    private void setAsRingtone(int itemIndex, int ringtoneType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            AudioItem item = null;
            if (this.playlist != null) {
                if (this.playlist.isValidIndex(itemIndex)) {
                    item = this.playlist.getItem(itemIndex);
                }
                if (item != null) {
                    // Live streams are refused with a toast naming the chosen sound type, for
                    // example the ringtone string for type 1.
                    if (item.getStreamType().isLive()) {
                        String str = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType));
                        Toast.makeText(this, str, Toast.LENGTH_LONG).show();
                    } else if (isPhoneAvailable() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                        Intent i = new Intent(this, SetRingtoneService.class);
                        i.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_ITEM", item);
                        i.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                        i.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(i);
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
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the manager service to load "Audio121169_playlist.json", passing maxAge as
     * MAX_AGE_MILLISECS. The receiver reacts to PLAYLIST_LOADED by installing the list and to
     * PLAYLIST_NOT_LOADED by expanding from resources.
     */
    private void loadPlaylist(long maxAge) {
        Intent i = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121169.PlaylistManager.action.LOAD", null, this, Audio121169_PlaylistManager.class);
        i.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", "Audio121169_playlist.json");
        i.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(i);
    }

    /**
     * Shows this.playlist in the list, restores the saved scroll position and may start the first
     * track. The adapter is created on the first call and only given the new playlist afterwards.
     */
    private void restoreListState(ListView view) {
        if (view != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_audio121169));
            } else {
                // An existing adapter must be a PlaylistAdapter; the cast throws otherwise.
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(this.playlist);
                }
            }
            // listIndex and listTop come from savePlaybackPosition; both default to 0, the very
            // top of the list.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                getListView().setSelectionFromTop(prefs.getInt("listIndex", 0), prefs.getInt("listTop", 0));
            }
            // Starts track 0 only when the service is preparing, or is stopped on another
            // playlist. The flag is then cleared, so this happens at most once per setting;
            // playTrack can rely on the adapter set above.
            if (this.needsInitialScroll && this.playlist != null && this.audioService != null) {
                boolean samePlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
                if (this.audioService.isPreparing() || (this.audioService.isStopped() && !samePlaylist)) {
                    playTrack(0);
                }
                this.needsInitialScroll = false;
            }
        }
    }

    /**
     * Static bridge used by the playlist manager receiver.
     */
    static void showPlaylist(Audio121169 audio, ListView view) {
        audio.restoreListState(view);
    }

    /**
     * Fills the trackInfo fields that onPrepareDialog shows in dialog 2. The item must be
     * non-null; its description is always copied.
     */
    static void updateTrackInfo(Audio121169 audio, AudioItem item, StreamMetadata metadata) {
        // The empty case is a reference comparison with StreamMetadata.empty(), so only that
        // instance or null counts as no metadata.
        if (metadata == null || metadata == StreamMetadata.empty()) {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        } else {
            String lineSep = System.getProperty("line.separator");
            // Example: item title "Radio" and song title "Tune" give "Radio", two line separators,
            // then "Tune"; an empty song title leaves just "Radio".
            if (metadata.getSongTitle().length() > 0) {
                audio.trackInfoTitle = item.getTitle() + lineSep + lineSep + metadata.getSongTitle();
            } else {
                audio.trackInfoTitle = item.getTitle();
            }
            // Five lines: online or offline by whether getStatus is non-zero, current with unique
            // listeners, peak listeners, maximum listeners and bitrate.
            audio.trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0 ? audio.getString(R.string.metadata_status_online)
                            : audio.getString(R.string.metadata_status_offline)).append(lineSep)
                    .append(audio.getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(lineSep)
                    .append(audio.getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(metadata.getPeakListeners()))).append(lineSep)
                    .append(audio.getString(R.string.metadata_max_listeners,
                            Integer.valueOf(metadata.getMaxListeners()))).append(lineSep)
                    .append(audio.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
                    .toString();
        }
        // Artist, album and year are blanked for every item, so onPrepareDialog hides those three
        // sections.
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getDescription();
    }

    /**
     * Clearing infoTask and pendingItem first means a later onSaveInstanceState no longer saves
     * the item as a pending fetch. The result is posted as a PlayTrackRunnable6 carrying the item
     * and metadata; without a handler nothing is posted.
     */
    private void postTrackInfo(AudioItem item, StreamMetadata metadata) {
        this.infoTask = null;
        this.pendingItem = null;
        if (this.handler != null) {
            this.handler.post(new PlayTrackRunnable6(this, item, metadata));
        }
    }

    /**
     * SEQUENTIAL and any order other than SHUFFLE show the off icon.
     */
    private void updateShuffleIndicator(PlayOrder shuffleMode) {
        ImageView imageView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageView != null) {
            switch (shuffleMode) {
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
     * Applies the order to the shown playlist and to the service's playlist, then updates the icon
     * and persists the name under PLAYLIST_MODE with a synchronous commit, which getShuffleMode
     * reads back. A null or empty message shows no toast, as the options menu passes.
     */
    private void setShuffleMode(PlayOrder shuffleMode, String message) {
        Playlist appPlaylist = null;
        if (this.playlist != null) {
            this.playlist.setPlayOrder(shuffleMode);
            if (shuffleMode == PlayOrder.SHUFFLE) {
                this.playlist.shuffle();
            }
        }
        if (this.audioService != null) {
            appPlaylist = this.audioService.getPlaylist();
        }
        if (appPlaylist != null) {
            appPlaylist.setPlayOrder(shuffleMode);
            // The service playlist is reshuffled only if it does not play in the same order as
            // this.playlist, which was already shuffled just above.
            boolean needsShuffle = this.playlist == null || !appPlaylist.hasSameOrder(this.playlist);
            if (shuffleMode == PlayOrder.SHUFFLE && needsShuffle) {
                appPlaylist.shuffle();
            }
        }
        updateShuffleIndicator(shuffleMode);
        SharedPreferences settings = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Unknown modes fall back to the off icon.
     */
    private void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null) {
            switch (repeatMode) {
                case OFF:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    return;
                case ONE_TRACK:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    return;
                case ALL_TRACKS:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    return;
                default:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    return;
            }
        }
    }

    /**
     * The service gets the mode directly and the shown playlist gets it too; the name is committed
     * under REPEAT_MODE, which getRepeatMode reads back. A null or empty message shows no toast.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }
        if (this.playlist != null) {
            this.playlist.setRepeatMode(repeatMode);
        }
        updateRepeatIndicator(repeatMode);
        SharedPreferences settings = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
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
     * Exactly one of play and pause is visible. Pause shows only while playing this activity's
     * playlist. The buttons are looked up lazily and cached.
     */
    private void updatePlayPauseButtons(boolean playing) {
        // Example: playing true while the service runs another playlist gives 0, so play stays
        // visible and pause is hidden.
        int showPause = (!playing || !isPlayingPlaylist()) ? 0 : 1;
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (showPause != 0) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (showPause != 0) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns true unconditionally; every caller in these classes uses it as a statement.
     */
    static boolean shouldRefreshControls() {
        return true;
    }

    /**
     * Checks the file system at the path AudioCacheService gives for the URI; false without a
     * bound cache service or with a null or empty URI.
     */
    static boolean isCached(Audio121169 audio, String uri) {
        return audio.audioCacheService != null && uri != null && uri.length() > 0
                && new File(audio.audioCacheService.getPath(uri)).exists();
    }

    /**
     * Example: with lastHtml "a", html "b" gives true and "a" gives false; null html always gives
     * false, and a null lastHtml makes any non-null html differ.
     */
    private boolean isDifferentHtml(String html) {
        return html != null && !html.equals(this.lastHtml);
    }

    /**
     * Starts the item at itemIndex of this playlist. The service is given the playlist, refreshed
     * and told not to auto-play, then a play intent with TRACK_INDEX is started.
     */
    private void playTrack(int itemIndex) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(itemIndex);
        }
        // The item is read through the adapter, so the adapter must already be set. A null item or
        // a missing service ends the method after the index change.
        AudioItem itemToPlay = (AudioItem) getListAdapter().getItem(itemIndex);
        if (itemToPlay != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.refresh();
            this.audioService.setAutoPlay(false);
            Intent i = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            i.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", itemIndex);
            startService(i);
            // Dropping the cached title view makes refreshPlayerControls look it up and set the
            // title from the service again.
            this.trackTitleView = null;
            // When already connected the controls refresh now; otherwise the same play intent is
            // used to bind the service, and serviceBindRequested records that onStop must unbind.
            if (this.serviceConnected) {
                refreshPlayerControls();
                return;
            }
            this.serviceBindRequested = true;
            bindService(i, this.playerConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Static bridge through which the fetch listeners post a result.
     */
    static void deliverTrackInfo(Audio121169 audio, AudioItem item, StreamMetadata metadata) {
        audio.postTrackInfo(item, metadata);
    }

    // Hands the loaded playlist to the audio service, keeping its current track and state.
    static void syncServicePlaylist(Audio121169 audio, Playlist playlist) {
        if (audio.audioService != null && playlist != null) {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            if (servicePlaylist != null) {
                // If the service already holds this very playlist, only its player state is copied
                // below.
                if (!servicePlaylist.equals(audio.playlist)) {
                    // A different playlist on the service is left untouched, and the service is
                    // not handed this list.
                    if (!servicePlaylist.isSamePlaylist(playlist)) {
                        return;
                    }
                    // The service's index is kept when it still points at the service's current
                    // item. Otherwise the item is searched in the new list, first as an item and
                    // then by URI; for example, a current item whose URI sits at position 3 in the
                    // new list gives 3.
                    int currentItemIndex = servicePlaylist.getCurrentIndex();
                    if (currentItemIndex == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(currentItemIndex), audio.audioService.getCurrentItem())) {
                        AudioItem resumeItem = audio.audioService.getCurrentItem();
                        if (resumeItem != null) {
                            currentItemIndex = playlist.indexOf(resumeItem);
                            if (currentItemIndex == -1) {
                                currentItemIndex = playlist.indexOfUri(resumeItem.getUri());
                            }
                        } else {
                            currentItemIndex = -1;
                        }
                    }
                    // An index of -1 or one outside the new list leaves its current index
                    // unchanged.
                    if (playlist.isValidIndex(currentItemIndex)) {
                        playlist.setCurrentIndex(currentItemIndex);
                    }
                }
                // The new list takes over the service's state, so its rows show what is playing.
                playlist.setPlayerState(audio.audioService.getState());
            }
            // Also reached when the service has no playlist yet, which simply hands this one over.
            audio.audioService.setPlaylist(playlist);
            audio.audioService.refresh();
        }
    }

    static void setPlayPauseButtons(Audio121169 audio, boolean playing) {
        audio.updatePlayPauseButtons(playing);
    }

    /**
     * Reuses one Toast, so a quick series of messages replaces the text on screen instead of
     * queueing.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }
    }

    /**
     * Returns false unconditionally; callers use it as a statement.
     */
    static boolean shouldRefreshOnPosition() {
        return false;
    }

    /**
     * Static bridge to isDifferentHtml for classes outside this one.
     */
    static boolean isNewHtml(Audio121169 audio, String html) {
        return audio.isDifferentHtml(html);
    }

    /**
     * Maps a RingtoneManager type to its display string for the toasts in setAsRingtone.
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
     * Looks the view up once and caches it; a layout without time_total makes the call do nothing.
     */
    private void setTotalTime(String totalTime) {
        if (this.totalTimeView == null) {
            this.totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (this.totalTimeView != null) {
            this.totalTimeView.setText(totalTime);
        }
    }

    /**
     * Returns true unconditionally; the service receiver calls it as a statement.
     */
    static boolean shouldShowNowPlayingText() {
        return true;
    }

    /**
     * Sets the dialog scroll offset to 0 and returns that value, so a caller can use it inside an
     * expression.
     */
    static int resetScrollY(Audio121169 audio) {
        audio.trackInfoScrollY = 0;
        return 0;
    }

    /**
     * Unlike trackTitleView and seekBar, this cached view is not dropped in onStop.
     */
    final void setCurrentTime(String currentTime) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(currentTime);
        }
    }

    /**
     * Returns false unconditionally; callers use it as a statement.
     */
    static boolean shouldRefreshCacheState() {
        return false;
    }

    /**
     * Like clearInfoTask, clearInitialScroll and clearPendingTask, this clears one field for
     * callers outside the class and returns the cleared value.
     */
    static AudioItem clearPendingItem(Audio121169 audio) {
        audio.pendingItem = null;
        return null;
    }

    /**
     * Rebuilds the playlist from the bundled resources through the manager service. The skeleton
     * playlist is stored as the manager's current playlist before the EXPAND request starts, and
     * the result arrives as PLAYLIST_EXPANDED.
     */
    final void expandPlaylist() {
        Intent i = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121169.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio121169_PlaylistManager.class);
        // Same id, source, modes and owner as the list onCreate builds, with the modes read from
        // preferences at this moment.
        Playlist appPlaylist = new PlaylistExpander(this).setId("Audio121169/playlist_578173_608504_121169").setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
        if (appPlaylist != null) {
            Audio121169_PlaylistManager.setCurrentPlaylist(appPlaylist);
            // The manager gets the four resource array ids and the file name, and is told to save
            // the list after expanding.
            i.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID", R.array.Audio121169_track_files);
            i.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio121169_track_titles);
            i.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio121169_track_descriptions);
            i.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio121169_track_types);
            i.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", "Audio121169_playlist.json");
            i.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(i);
            // The spinner stays until PLAYLIST_EXPANDED or an ERROR with ERROR_EXPANDING reaches
            // the receiver, or until onStop hides it.
            showProgressIndicator();
        } else {
            // If the builder returns null, a toast appears and the current playlist is shown
            // again.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            restoreListState(getListView());
        }
    }

    /**
     * Records the title in statusText, which is saved across restarts and compared with no_track
     * by the service receiver, then renews the share intent so sharing follows the current track.
     */
    final void setTrackTitle(String title) {
        this.statusText = title;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(title);
        }
        if (shareProvider != null) {
            shareProvider.setShareIntent(createShareIntent());
        }
    }

    static TrackInfoTask3 clearInfoTask(Audio121169 audio) {
        audio.infoTask = null;
        return null;
    }

    /**
     * The fallbacks to the playlist, the service and OFF apply only when getSharedPreferences
     * returns null; otherwise the stored name, or OFF when none is stored, wins. A stored name
     * that is not a RepeatMode constant makes valueOf throw.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences settings = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            repeatMode = RepeatMode.valueOf(settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if (repeatMode == null) {
            if (this.playlist != null) {
                return this.playlist.getRepeatMode();
            }
            if (this.audioService != null) {
                return this.audioService.getRepeatMode();
            }
            return RepeatMode.OFF;
        }
        return repeatMode;
    }

    /**
     * Same rules as getRepeatMode under the PLAYLIST_MODE key, with SEQUENTIAL as the default.
     */
    final PlayOrder getShuffleMode() {
        PlayOrder playOrder = null;
        SharedPreferences settings = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
        if (settings != null) {
            playOrder = PlayOrder.valueOf(settings.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        }
        if (playOrder == null) {
            if (this.playlist != null) {
                return this.playlist.getPlayOrder();
            }
            if (this.audioService != null) {
                return this.audioService.getPlayOrder();
            }
            return PlayOrder.SEQUENTIAL;
        }
        return playOrder;
    }

    /**
     * Example: row 12 first visible and scrolled 40 px past the top saves listIndex 12 and listTop
     * -40, which restoreListState passes to setSelectionFromTop. An empty list saves 0 for the
     * offset.
     */
    private void savePlaybackPosition() {
        int listIndex = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = v == null ? 0 : v.getTop();
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", top);
                // The player state and current track are added only when a playlist exists.
                if (this.playlist != null) {
                    editor.putString("playerState", this.playlist.getPlayerState().name());
                    editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True only while a service is bound and its playlist isSamePlaylist this one. The service receiver
     * ignores broadcasts otherwise.
     */
    final boolean isPlayingPlaylist() {
        if (this.audioService == null || this.playlist == null) {
            return false;
        }
        return this.playlist.isSamePlaylist(this.audioService.getPlaylist());
    }

    /**
     * Stops the position timer and forces the current time visible; without the timer or the view
     * nothing changes.
     */
    static void showCurrentTime(Audio121169 audio) {
        if (audio.positionTimer != null && audio.currentTimeView != null) {
            audio.positionTimer.stop();
            audio.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing telephony service counts as available.
     */
    private boolean isPhoneAvailable() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
            return true;
        }
        return false;
    }

    /**
     * Builds the share intent. Without a service track it describes the playlist's current item;
     * with one it uses the service's now-playing text, skipping empty or no_track text, and adds
     * the URI when the item showsUri. If all of that is empty the message becomes "listening to"
     * plus the app name.
     */
    private Intent createShareIntent() {
        String message = "";
        if (this.audioService == null || !this.audioService.hasTrack()) {
            if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
                message = buildNowPlayingText(this.playlist.getCurrentItem());
            }
        } else {
            String itemTitle = this.audioService.getNowPlayingText();
            if (!(itemTitle == null || itemTitle.length() <= 0 || itemTitle.equals(getString(R.string.no_track)))) {
                message = getString(R.string.listening_to, itemTitle);
            }
            AudioItem audioItem = this.audioService.getCurrentItem();
            if (audioItem != null && audioItem.showsUri()) {
                if (message.length() > 0) {
                    message = message + " ";
                }
                message = message + audioItem.getUri();
            }
        }
        if (message.length() == 0) {
            message = getString(R.string.listening_to, ActionBarHelper.getAppName(this, this.themeStyle));
        }
        Intent shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.setType("text/plain");
        shareIntent.putExtra("android.intent.extra.TEXT", message);
        return shareIntent;
    }

    /**
     * When the menu is not created yet, the request is remembered in progressPending and
     * onCreateOptionsMenu replays it.
     */
    private void showProgressIndicator() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.progressPending = false;
            return;
        }
        this.progressPending = true;
    }

    /**
     * Unlike refreshPlayerControls, the seek bar is looked up only when not cached; the time text
     * is reset even if no seek bar exists.
     */
    static void resetSeekBar(Audio121169 audio) {
        if (audio.seekBar == null) {
            audio.seekBar = (SeekBar) audio.findViewById(R.id.seekbar);
        }
        if (audio.seekBar != null) {
            audio.seekBar.setProgress(0);
        }
        audio.setCurrentTime("0:00");
    }

    /**
     * Clears the spinner and any deferred request, even when no menu exists.
     */
    final void hideProgressIndicator() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(null);
        }
        this.progressPending = false;
    }

    /**
     * The seek bar is found again on every call because onStop drops it. It is disabled unless the
     * service plays this playlist; otherwise it gets duration, position and times from the
     * service, and a position of -1 shows 0:00.
     */
    final void refreshPlayerControls() {
        this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (this.seekBar != null) {
            if (this.audioService == null || !isPlayingPlaylist()) {
                this.seekBar.setEnabled(false);
                return;
            }
            this.seekBar.setEnabled(true);
            if (this.audioService.hasTrack()) {
                this.seekBar.setMax(this.audioService.getDuration());
                if (this.trackTitleView == null) {
                    setTrackTitle(this.audioService.getNowPlayingText());
                }
                int position = this.audioService.getPosition();
                if (position != -1) {
                    this.seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                } else {
                    this.seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
                int duration = this.audioService.getDuration();
                if (duration != -1) {
                    setTotalTime(TimeFormatter.format(duration));
                } else {
                    setTotalTime("0:00");
                }
                // While playing, positionUpdater is posted once with a one-second delay.
                if (this.audioService.isPlaying()) {
                    this.seekBar.postDelayed(this.positionUpdater, 1000L);
                }
            } else {
                this.seekBar.setProgress(0);
            }
            // The listener is replaced on every call; the play and pause buttons follow the
            // service's playing state.
            this.seekBar.setOnSeekBarChangeListener(new SeekBarListener16(this));
            updatePlayPauseButtons(this.audioService.isPlaying());
        }
    }

    /**
     * The playlist travels through the manager's static slot, set before startService so the SAVE
     * request finds it; only the file name goes in the intent.
     */
    final void savePlaylist() {
        Intent i = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121169.PlaylistManager.action.SAVE", null, this, Audio121169_PlaylistManager.class);
        i.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", "Audio121169_playlist.json");
        Audio121169_PlaylistManager.setCurrentPlaylist(this.playlist);
        startService(i);
    }

    static void startPositionTimer(Audio121169 audio) {
        if (audio.positionTimer != null) {
            audio.positionTimer.start();
        }
    }

    /**
     * Reads both modes from preferences, so the icons match what the options menu checks.
     */
    static void updateIndicators(Audio121169 audio) {
        audio.updateShuffleIndicator(audio.getShuffleMode());
        audio.updateRepeatIndicator(audio.getRepeatMode());
    }

    /**
     * Static bridge that plays the first row.
     */
    static void playFirstTrack(Audio121169 audio) {
        audio.playTrack(0);
    }

    static boolean clearInitialScroll(Audio121169 audio) {
        audio.needsInitialScroll = false;
        return false;
    }

    static PlaylistLoader clearPendingTask(Audio121169 audio) {
        audio.pendingTask = null;
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // The ad manager is told before the default back handling runs.
        InterstitialAdManager.onActivityBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            // Play hands the current playlist to the service and starts it at the playlist's
            // current index, or 0 without a playlist; without a service nothing happens.
            if (id == R.id.play) {
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.refresh();
                    Intent i = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    i.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    i.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
                    startService(i);
                }
            } else if (id == R.id.pause) {
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // When the service plays this playlist, prev and next go to the service; otherwise
                // only the playlist's current index moves and the rows redraw, without starting
                // playback.
                if (isPlayingPlaylist()) {
                    startService(new Intent(this.audioService.getPrevAction(), null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.advance(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
                    setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode repeatMode = getRepeatMode();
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

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean didWork;
        // onCreateContextMenu stores the adapter position as the item id and the action as the
        // group id; an id of -1 goes straight to the default handling.
        int listPosition = item.getItemId();
        if (listPosition != -1) {
            listPosition += this.listOffset;
            Intent shareIntent;
            String shareText;
            switch (item.getGroupId()) {
                // Groups 1 to 3 set ringtone, notification and alarm sounds; each does nothing
                // when its feature flag is off.
                case 1:
                    if (this.ringtoneEnabled) {
                        setAsRingtone(listPosition, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (this.notificationEnabled) {
                        setAsRingtone(listPosition, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (this.alarmEnabled) {
                        setAsRingtone(listPosition, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    // The share text comes from buildNowPlayingText, or "listening to" the app
                    // name when that is empty; a missing playlist or item shows a toast instead of
                    // sharing.
                    if (this.shareEnabled) {
                        shareIntent = null;
                        if (this.playlist != null) {
                            AudioItem shareItem = this.playlist.getItem(listPosition);
                            if (shareItem != null) {
                                shareText = buildNowPlayingText(shareItem);
                                if (shareText.length() == 0) {
                                    shareText = getString(R.string.listening_to, ActionBarHelper.getAppName(this, this.themeStyle));
                                }
                                shareIntent = new Intent("android.intent.action.SEND");
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra("android.intent.extra.TEXT", shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                // Remembers the item and opens progress dialog 3; onPrepareDialog then starts the
                // fetch that suits the item.
                case 6:
                    if (this.playlist != null) {
                        AudioItem trackInfoItem = this.playlist.getItem(listPosition);
                        if (trackInfoItem != null) {
                            trackInfoItem.getStreamType().isLive();
                            this.pendingItem = trackInfoItem;
                            showDialog(3);
                        }
                    }
                    break;
                // Group 11 downloads with autoplay and 12 without, only for cacheable non-live
                // items. A bound cache service is called directly, otherwise AudioCacheService is
                // started with a DOWNLOAD intent.
                case 11:
                    if (this.playlist != null) {
                        AudioItem cacheItem = this.playlist.getItem(listPosition);
                        if (cacheItem != null && cacheItem.isCacheable() && !cacheItem.getStreamType().isLive()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.startDownload(cacheItem.getUri(), false, true);
                                // Leaves the switch, so the intent below is only built when no
                                // cache service is bound.
                                break;
                            }
                            Intent i2 = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            i2.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", cacheItem.getUri());
                            i2.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", true);
                            startService(i2);
                        }
                    }
                    break;
                case 12:
                    if (this.playlist != null) {
                        AudioItem cacheOnlyItem = this.playlist.getItem(listPosition);
                        if (cacheOnlyItem != null && cacheOnlyItem.isCacheable() && !cacheOnlyItem.getStreamType().isLive()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.startDownload(cacheOnlyItem.getUri(), false, false);
                                break;
                            }
                            Intent i3 = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            i3.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", cacheOnlyItem.getUri());
                            i3.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", false);
                            startService(i3);
                        }
                    }
                    break;
                // Cancelling needs the bound cache service; without it nothing happens.
                case 13:
                    if (this.playlist != null && this.audioCacheService != null) {
                        AudioItem itemToCancel = this.playlist.getItem(listPosition);
                        if (itemToCancel != null) {
                            this.audioCacheService.cancelDownload(itemToCancel.getUri());
                        }
                    }
                    break;
                // Groups 14 and 15 both start the track at this position.
                case 14:
                    playTrack(listPosition);
                    break;
                case 15:
                    playTrack(listPosition);
                    break;
                // Pause and stop act only when the position is the current track of the playlist
                // the service holds.
                case 16:
                    if (this.audioService != null && this.playlist != null) {
                        boolean pausingThisTrack = this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(listPosition);
                        if (pausingThisTrack) {
                            this.audioService.refresh();
                            this.audioService.setAutoPlay(false);
                            startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                        }
                    }
                    break;
                case 17:
                    if (this.audioService != null && this.playlist != null) {
                        boolean stoppingThisTrack = this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(listPosition);
                        if (stoppingThisTrack) {
                            this.audioService.refresh();
                            this.audioService.setAutoPlay(false);
                            startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                        }
                    }
                    break;
                // For the service's current track the service seeks to 0; for any item the cached
                // length is set to 0 when the cache service is bound. The rows redraw if either
                // happened.
                case 18:
                    if (this.audioService != null && this.playlist != null) {
                        boolean startingThisTrack = this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(listPosition);
                        boolean refreshNeeded = false;
                        if (startingThisTrack) {
                            this.audioService.refresh();
                            this.audioService.setAutoPlay(false);
                            this.audioService.seekTo(0);
                            if (this.audioCacheService != null) {
                                this.audioCacheService.setLength(this.playlist.getItemUri(listPosition), 0);
                            }
                            refreshNeeded = true;
                        } else if (this.audioCacheService != null) {
                            this.audioCacheService.setLength(this.playlist.getItemUri(listPosition), 0);
                            refreshNeeded = true;
                        }
                        if (refreshNeeded) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Deletes the cached copy, directly or through a DELETE intent when the cache
                // service is not bound.
                case 19:
                    if (this.playlist != null) {
                        AudioItem itemToDelete = this.playlist.getItem(listPosition);
                        if (itemToDelete != null) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.deleteItem(itemToDelete.getUri());
                                break;
                            }
                            Intent i4 = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            i4.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", itemToDelete.getUri());
                            startService(i4);
                        }
                    }
                    break;
                default:
                    // Unlisted groups go to the default handling.
                    return super.onContextItemSelected(item);
            }
            // Each listed group reports the selection as handled, even when a guard skipped the
            // action.
            didWork = true;
        } else {
            didWork = super.onContextItemSelected(item);
        }
        return didWork;
    }

    /**
     * Builds the screen, wires the controls and restores saved state, then gets the playlist: it
     * waits for a load already running, requests a load for expandable lists, or builds a plain
     * list at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // The control bar is inflated from a ViewStub into this layout; a null result hides the
        // stub.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // With View.NO_ID, the inflated controls keep the id from their own layout.
            stub.setInflatedId(View.NO_ID);
            View mInflated = stub.inflate();
            if (mInflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView nowPlaying = (TextView) mInflated.findViewById(R.id.track_title);
                if (nowPlaying != null) {
                    // Color.parseColor throws IllegalArgumentException for a malformed string; it
                    // is caught and the view keeps its default colour.
                    try {
                        nowPlaying.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }
        // Buttons are looked up after inflation, so these lookups see the control bar.
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        View shuffleIndicatorBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleIndicatorBox != null) {
            shuffleIndicatorBox.setOnClickListener(this);
        }
        View repeatIndicatorBox = findViewById(R.id.indicator_repeat_box);
        if (repeatIndicatorBox != null) {
            repeatIndicatorBox.setOnClickListener(this);
        }
        // Resolved once per instance; the constructor's -1 marks it as unset.
        if (this.themeStyle == -1) {
            this.themeStyle = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, this.themeStyle);
        }
        ListView listView = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        this.backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (this.backgroundImage != null) {
            ImageLoader.load(this.backgroundImage, getResources(), R.drawable.audio121169_background_image);
        }
        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            backgroundFrosting.setBackgroundColor(2134061875);
        }
        boolean hasTrackInfo = false;
        // Reads what onSaveInstanceState wrote; the keys must match there.
        if (savedInstanceState != null) {
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.lastHtml = savedInstanceState.getString("LastBad7Html");
            this.pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // hasTrackInfo is true when an info fetch was pending or the info dialog was showing.
            if (this.pendingItem != null) {
                hasTrackInfo = true;
            } else {
                hasTrackInfo = this.showingTrackInfo;
            }
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            // Reapplied at once so the title and share intent match before the service reports.
            if (this.statusText != null) {
                setTrackTitle(this.statusText);
            }
            this.progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        this.needsInitialScroll = false;
        // While the manager is still loading, no new request is sent and the pending result
        // reaches the receiver. A fresh start still works out whether the list is expandable, and
        // a running expansion gets the spinner.
        if (Audio121169_PlaylistManager.isLoading(this)) {
            if (savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio121169_track_types, R.array.Audio121169_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }
            if (Audio121169_PlaylistManager.isExpanding(this)) {
                showProgressIndicator();
            }
        } else {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio121169_track_types, R.array.Audio121169_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                // Track info involvement loads with a maximum age of 0; otherwise 86,400,000 ms,
                // which is 24 hours, is passed.
                loadPlaylist((this.showingTrackInfo || hasTrackInfo) ? 0L : 86400000L);
            } else {
                // A non-expandable list is built straight from the four resource arrays with the
                // persisted modes and shown at once.
                this.playlist = new PlaylistExpander(this).setId("Audio121169/playlist_578173_608504_121169").fromResources(this, R.array.Audio121169_track_files, R.array.Audio121169_track_titles, R.array.Audio121169_track_descriptions, R.array.Audio121169_track_types).setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
                restoreListState(listView);
            }
        }
        // Volume keys control the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        InterstitialAdManager.showBanner(this, (LinearLayout) findViewById(R.id.contentLayout));
        ScreenHelper.apply(this);
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            this.lastRotation = display.getRotation();
        }
    }

    /**
     * Entries use the raw adapter position as item id, which onContextItemSelected offsets again.
     * An invalid index leaves the menu without entries.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int listPosition = info.position + this.listOffset;
        if (this.playlist != null && this.playlist.isValidIndex(listPosition)) {
            AudioItem item = this.playlist.getItem(listPosition);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // Track info is offered only for an existing item; otherwise the header falls back
                // to a generic title.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also requires isPhoneAvailable, matching the check in
            // setAsRingtone.
            if (this.ringtoneEnabled && isPhoneAvailable()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog 0 is the about dialog; dialog 2 keeps its inflated view in trackInfoView for
        // onPrepareDialog and onSaveInstanceState; dialog 3 is a cancellable spinner shown while
        // info is fetched.
        switch (id) {
            case 0:
                return DialogFactory.createAboutDialog(this);
            case 2:
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                return new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DismissResetListener(this)).setOnCancelListener(new ResetFlagOnCancel2(this)).create();
            case 3:
                ProgressDialog dialog = new ProgressDialog(this);
                dialog.setMessage(getString(R.string.getting_track_info));
                dialog.setIndeterminate(true);
                dialog.setOnCancelListener(new CancelLoadListener(this));
                return dialog;
            default:
                return super.onCreateDialog(id);
        }
    }

    /**
     * The share provider gets the share intent when the menu is created, and setTrackTitle renews
     * it. The refresh item exists only when needRefreshAction is set, and a deferred spinner is
     * shown once the item is there.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (this.shareMenuEnabled) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
                shareProvider = shareActionProvider;
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            // With sharing off the share entry is removed, so shareProvider stays unset.
            menu.removeItem(R.id.share);
        }
        // The default entries are inflated into the same menu after the share entry.
        inflater.inflate(R.menu.default_options_menu, menu);
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.progressPending) {
                showProgressIndicator();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running info fetch, drops the service reference and clears the background image's
     * drawables so the view no longer holds them.
     */
    @Override
    protected void onDestroy() {
        InterstitialAdManager.onActivityDestroyed(this);
        super.onDestroy();
        AudioService service = this.audioService;
        if (this.infoTask != null) {
            this.infoTask.cancel(true);
            this.infoTask = null;
        }
        this.pendingItem = null;
        this.audioService = null;
        if (this.backgroundImage != null) {
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }
    }

    /**
     * A tap plays the tapped row; negative positions are skipped.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int listPosition = position + this.listOffset;
        if (listPosition >= 0) {
            playTrack(listPosition);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (this.audioService != null) {
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            // Refresh saves the scroll position and track first, then rebuilds the list through
            // the manager.
            case R.id.refresh:
                savePlaybackPosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;
            // The shuffle entries change the mode but leave handled false, so the item still
            // reaches ActionBarHelper and super.
            case R.id.shuffle_mode_on:
                setShuffleMode(PlayOrder.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(PlayOrder.SEQUENTIAL, null);
                break;
            // Repeat entries count as handled only with a playlist present.
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            // Always ends with the no_current_track toast.
            case R.id.goto_current_track:
                if (this.playlist != null) {
                    AudioService service = this.audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            default:
                break;
        }
        if (!handled && ActionBarHelper.handleMenuItem(this, item)) {
            handled = true;
        }
        // Returns true when handled here or by super, and false otherwise.
        if (handled || super.onOptionsItemSelected(item)) {
            return true;
        }
        return handled;
    }

    /**
     * Persists the scroll position and current track whenever the activity leaves the foreground.
     */
    @Override
    protected void onPause() {
        InterstitialAdManager.onActivityPaused(this);
        super.onPause();
        savePlaybackPosition();
        this.configChanging = false;
    }

    /**
     * Fills dialog 2 from the trackInfo fields, or for dialog 3 starts the info fetch that suits
     * the pending item.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Content is refreshed only while showingTrackInfo is set and the view exists.
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView titleText = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    // A null or empty title shows the track_has_no_title text instead.
                    if (this.trackInfoTitle == null || this.trackInfoTitle.length() <= 0) {
                        titleText.setText(getString(R.string.track_has_no_title));
                    } else {
                        titleText.setText(this.trackInfoTitle);
                    }
                }
                View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                // Each section's heading, line and text are hidden together when its text is null
                // or empty, and shown together otherwise.
                if (this.trackInfoArtist == null || this.trackInfoArtist.length() <= 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(this.trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
                View albumLine = this.trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum == null || this.trackInfoAlbum.length() <= 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(this.trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
                View yearLine = this.trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear == null || this.trackInfoYear.length() <= 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(this.trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }
                View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast == null || this.trackInfoShoutcast.length() <= 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(this.trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                View descHeading = this.trackInfoView.findViewById(R.id.description_heading);
                View descLine = this.trackInfoView.findViewById(R.id.description_line);
                TextView descText = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription == null || this.trackInfoDescription.length() <= 0) {
                    if (descHeading != null) {
                        descHeading.setVisibility(View.GONE);
                    }
                    if (descLine != null) {
                        descLine.setVisibility(View.GONE);
                    }
                    if (descText != null) {
                        descText.setVisibility(View.GONE);
                        // An empty description ends the method here; the scroll restore below runs
                        // only with a description.
                        return;
                    }
                    return;
                }
                if (descHeading != null) {
                    descHeading.setVisibility(View.VISIBLE);
                }
                if (descLine != null) {
                    descLine.setVisibility(View.VISIBLE);
                }
                if (descText != null) {
                    descText.setText(this.trackInfoDescription);
                    descText.setVisibility(View.VISIBLE);
                    ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                    if (scrollView != null) {
                        // Runs later from the view's message queue rather than at once, with the
                        // dialog's ScrollView.
                        scrollView.post(new ScrollToPositionRunnable(this, scrollView));
                    }
                }
            }
        } else if (id == 3) {
            // Dialog 3 picks the fetch by item kind: no item, live stream, bundled asset or remote
            // file.
            AudioItem item = this.pendingItem;
            // No pending item posts TrackInfoErrorTask22 instead of fetching.
            if (item == null) {
                if (this.handler != null) {
                    this.handler.post(new TrackInfoErrorTask22(this));
                }
            } else if (item.getStreamType().isLive()) {
                // A live stream whose URI equals lastHtml skips StreamInfoTask and posts empty
                // metadata at once.
                if (isDifferentHtml(item.getUri())) {
                    this.pendingItem = item;
                    TrackLoadListener22 listener = new TrackLoadListener22(this, item);
                    StreamInfoTask streamTask = new StreamInfoTask(listener);
                    this.infoTask = streamTask;
                    streamTask.execute(new String[]{item.getUri()});
                } else {
                    postTrackInfo(item, StreamMetadata.empty());
                }
            } else {
                this.pendingItem = item;
                TrackInfoCallback22 infoTaskListener = new TrackInfoCallback22(this, item);
                // Assets are opened from the APK's asset folder; other non-live items go to
                // RemoteInfoTask with their URI.
                if (item.isAsset()) {
                    AssetInfoTask assetTask = new AssetInfoTask(infoTaskListener);
                    this.infoTask = assetTask;
                    try {
                        String assetPath = item.getUri();
                        // Example: folder "F" and uri "a.mp3" open "F/a.mp3"; an empty or null
                        // folder, or a playlist still loading after a restore, leaves the path
                        // unchanged.
                        String prefix = this.playlist != null ? this.playlist.getFolder() : null;
                        if (!(prefix == null || "".equals(prefix))) {
                            assetPath = prefix + "/" + assetPath;
                        }
                        assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetPath)});
                    } catch (IOException e) {
                        e.printStackTrace();
                        this.infoTask = null;
                        this.pendingItem = null;
                        if (this.handler != null) {
                            this.handler.post(new ShowTrackInfoTask23(this, item));
                        }
                    }
                } else {
                    RemoteInfoTask remoteTask = new RemoteInfoTask(infoTaskListener);
                    this.infoTask = remoteTask;
                    remoteTask.execute(new String[]{item.getUri()});
                }
            }
        }
    }

    /**
     * Checks the submenu entries that match the persisted shuffle and repeat modes each time the
     * menu opens; unknown repeat modes check off.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem mi = menu.findItem(R.id.shuffle_mode);
        if (mi != null) {
            SubMenu subMenu = mi.getSubMenu();
            if (subMenu != null) {
                int subMenuItemId;
                if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
                    subMenuItemId = R.id.shuffle_mode_off;
                } else {
                    subMenuItemId = R.id.shuffle_mode_on;
                }
                mi = subMenu.findItem(subMenuItemId);
                if (mi != null) {
                    mi.setChecked(true);
                }
            }
        }
        mi = menu.findItem(R.id.repeat_mode);
        if (mi != null) {
            SubMenu subMenu = mi.getSubMenu();
            if (subMenu != null) {
                RepeatMode repeatMode = getRepeatMode();
                int menuId;
                switch (repeatMode) {
                    case OFF:
                        menuId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        menuId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        menuId = R.id.repeat_mode_all;
                        break;
                    default:
                        menuId = R.id.repeat_mode_off;
                        break;
                }
                mi = subMenu.findItem(menuId);
                if (mi != null) {
                    mi.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only for expandable playlists: an EXPANDED status expands again, SAVED reloads the file with
     * a 24-hour maximum age, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            InterstitialAdManager.onActivityRestarted();
            PlaylistStatus status = Audio121169_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    /**
     * The list state is kept until onResume applies it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied once, then cleared so a later resume does not jump back.
        if (this.listState != null) {
            getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }
        InterstitialAdManager.onActivityResumed(this);
    }

    /**
     * Marks a configuration change; onPause clears the flag.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        this.configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Writes the keys onCreate and onRestoreInstanceState read back; the two sides must stay in
     * step.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", this.listState);
        // GettingTrackInfo is written only while a fetch is pending, so onCreate reads null
        // otherwise.
        if (this.pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", this.pendingItem);
        }
        outState.putString("LastBad7Html", this.lastHtml);
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        // The dialog's scroll offset is captured only while it shows; otherwise the last stored
        // value is not written.
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.progressPending);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    /**
     * Binds the player service and registers the three receivers, then refreshes the controls.
     */
    @Override
    protected void onStart() {
        super.onStart();
        InterstitialAdManager.onActivityStarted(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), this.themeStyle);
        this.streamType = PodcastPreferences.getStreamType(this);
        // Binds only if neither connected nor already requested; the START intent carries player
        // type 0.
        if (!this.serviceConnected && !this.serviceBindRequested) {
            this.serviceBindRequested = true;
            Intent i = new Intent("com.CYNEREN.OUMKALTHOUM.audio.action.START", null, this, AudioService.class);
            i.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
            bindService(i, this.playerConnection, Context.BIND_AUTO_CREATE);
        }
        IntentFilter filter;
        // Each receiver is registered only when onStop has cleared it, so onStart never registers
        // one twice.
        if (this.audioServiceReceiver == null) {
            filter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED");
            filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED");
            filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED");
            filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new Audio121169$AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                registerReceiver(this.audioServiceReceiver, filter);
            }
        }
        if (this.ringtoneReceiver == null) {
            filter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new Audio121169$SetRingtoneReceiver(this);
            if (this.ringtoneReceiver != null) {
                registerReceiver(this.ringtoneReceiver, filter);
            }
        }
        if (this.playlistManagerReceiver == null) {
            filter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.Audio121169.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121169.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121169.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121169.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121169.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.playlistManagerReceiver = new Audio121169$PlaylistManagerReceiver(this);
            if (this.playlistManagerReceiver != null) {
                registerReceiver(this.playlistManagerReceiver, filter);
            }
        }
        // With no service reference this only disables the seek bar.
        refreshPlayerControls();
    }

    /**
     * Reverses onStart: saves the playlist, cancels the metadata task, unbinds and unregisters,
     * then drops cached views.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // An expandable playlist is saved unless the manager is already saving.
        if (this.playlistExpandable && !Audio121169_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        if (this.metadataTask != null) {
            this.metadataTask.cancel(true);
            this.metadataTask = null;
        }
        if (this.serviceConnected || this.serviceBindRequested) {
            // Unbinds once a bind was requested, even before the connection arrived. Both flags
            // are reset so the next onStart binds again.
            unbindService(this.playerConnection);
            this.serviceConnected = false;
            this.serviceBindRequested = false;
        }
        if (this.audioServiceReceiver != null) {
            unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistManagerReceiver != null) {
            unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }
        // Cached views are dropped so the next refreshPlayerControls and setTrackTitle look them
        // up again.
        this.trackTitleView = null;
        this.seekBar = null;
        hideProgressIndicator();
        InterstitialAdManager.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = this.audioService;
    }
}
