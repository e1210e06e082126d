/*
 * Runs the track list screen of one playlist built from resource arrays, playing tracks by
 * starting a bound AudioService with play, pause, stop, previous and next intents and mirroring
 * its broadcasts in the seek bar, labels and buttons. An expandable playlist is loaded, expanded
 * and saved through Audio121180_PlaylistManager, which hands results back through its static
 * current playlist and broadcasts. Shuffle and repeat modes are kept in shared preferences and
 * copied onto both the activity's and the service's playlist. onStart binds and registers the
 * receivers, and onStop undoes both. Row context menus set ringtones, share, show track info or
 * manage cache downloads.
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

public class Audio121180 extends SherlockListActivity implements View.OnClickListener {
    /**
     * File name given to the playlist manager for load, expand and save, so all three work on the
     * same saved playlist.
     */
    private static final String PLAYLIST_FILE_NAME = "Audio121180_playlist.json";
    /**
     * Shared preferences file for the shuffle and repeat modes; the list position keys go to
     * getPreferences, which is a separate file private to this activity.
     */
    private static final String AUDIO_ACTIVITY_PREFERENCES = "com.CYNEREN.OUMKALTHOUM.AudioActivity";
    private static final String PLAYLIST_MODE_KEY = "PLAYLIST_MODE";
    private static final String REPEAT_MODE_KEY = "REPEAT_MODE";
    private static final String PLAYER_STATE_KEY = "playerState";
    private static final String CURRENT_TRACK_KEY = "currentTrack";
    /**
     * Written in saveListState and read in restoreListPosition to put the first visible row back
     * at its pixel offset.
     */
    private static final String LIST_INDEX_KEY = "listIndex";
    private static final String LIST_TOP_KEY = "listTop";
    /**
     * Bundle keys from here on are written in onSaveInstanceState and read in onCreate;
     * GETTING_TRACK_INFO_KEY holds the item whose info was being fetched.
     */
    private static final String GETTING_TRACK_INFO_KEY = "GettingTrackInfo";
    private static final String LAST_BAD_7_HTML_KEY = "LastBad7Html";
    private static final String SHOWING_TRACK_INFO_KEY = "ShowingTrackInfo";
    private static final String TRACK_INFO_DESCRIPTION_KEY = "TrackInfoDescription";
    private static final String TRACK_INFO_SHOUTCAST_KEY = "TrackInfoShoutcast";
    private static final String TRACK_INFO_YEAR_KEY = "TrackInfoYear";
    private static final String TRACK_INFO_TITLE_KEY = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM_KEY = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST_KEY = "TrackInfoArtist";
    private static final String TRACK_INFO_SCROLL_Y_KEY = "TrackInfoScrollY";
    private static final String PROGRESS_VISIBLE_KEY = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ACTION_KEY = "NeedRefreshAction";
    private static final String PLAYLIST_IS_EXPANDABLE_KEY = "PlaylistIsExpandable";
    private static final String STATUS_TEXT_KEY = "StatusText";
    /**
     * Empty start value for labels; buildTrackLabel and createShareIntent treat a label that stays
     * empty as having no track text.
     */
    private static final String UNTITLED_TRACK = "";

    private static final String TIME_0_00 = "0:00";

    /**
     * Dialog ids for showDialog; onCreateDialog also builds the about dialog for id 0.
     */
    private static final int GETTING_TRACK_INFO_DIALOG = 3;
    private static final int TRACK_INFO_DIALOG = 2;

    /**
     * Delay before seekUpdater runs, posted by updateSeekBar while the service plays.
     */
    private static final long POLL_INTERVAL_SECONDS = 1;
    private static final long POLL_INTERVAL_MILLISECONDS = POLL_INTERVAL_SECONDS * 1000; // 1000 ms

    /**
     * Maximum age of the saved playlist asked for on load; onCreate passes 0 instead while track
     * info is shown or requested.
     */
    private static final long CACHE_MAX_AGE_MILLISECONDS = 24 * 60 * 60 * 1000; // 86400000 ms = 24 hours

    private static boolean enabled = true;
    /**
     * Shared by all instances; onCreate asks it whether the action bar home button acts as up for
     * the "list" screen.
     */
    private static HomeUpHelper homeUpHelper = new HomeUpHelper();

    private ImageView backgroundImage;
    TextView timeCurrentView;
    private TextView timeTotalView;
    SeekBar seekBar;
    private TextView trackTitleView;

    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Value isNewHtml compares with; onPrepareDialog skips the stream fetch for a live item whose
     * URI equals it. It is kept across recreation through the instance bundle, and volatile makes
     * a write from another thread visible to the UI thread.
     */
    volatile String lastBadHtml;
    /**
     * Item whose info the getting-track-info dialog fetches; set by the context menu, cleared when
     * a result is posted or the asset open fails, and saved in the bundle so a recreated activity
     * resumes the request.
     */
    AudioItem pendingItem;
    /**
     * Last text passed to setTrackTitle, saved in the bundle and compared with no_track by the
     * audio receiver.
     */
    String statusText;
    /**
     * The activity's playlist; null until onCreate builds it from resources or a PLAYLIST_LOADED
     * or PLAYLIST_EXPANDED broadcast supplies it.
     */
    Playlist playlist;
    /**
     * onPrepareDialog fills the info dialog only while this is set, and onCreate uses it to load
     * the saved playlist with max age 0.
     */
    boolean showingTrackInfo;
    /**
     * Running track info task; cancelled in onDestroy and cleared when its result is posted.
     */
    TrackInfoTask3 currentTask;
    /**
     * Scroll offset of the info dialog, captured in onSaveInstanceState and restored in onCreate;
     * the strings below are the dialog's texts, filled by setTrackInfo and saved in the bundle.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Theme id from ActionBarHelper.getThemeId, fetched once in onCreate, -1 meaning not yet; it
     * is also passed to getAppName for the fallback share text.
     */
    int ringtoneIndex = -1;

    /**
     * Each receiver is non-null exactly while registered: onStart creates and registers it, onStop
     * unregisters and nulls it.
     */
    private Audio121180$AudioServiceReceiver audioServiceReceiver;
    private Audio121180$SetRingtoneReceiver setRingtoneReceiver;
    private Audio121180$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * True when the resource track list can be expanded; then the playlist is loaded, saved and
     * refreshed through the playlist manager instead of built from resources in onCreate.
     */
    private boolean playlistExpandable;
    /**
     * ListView state from the bundle, held from onRestoreInstanceState until onResume applies and
     * clears it.
     */
    private Parcelable listState;
    /**
     * Refresh item of the options menu; null before the menu is created and when the refresh
     * action is removed.
     */
    private MenuItem refreshMenuItem;
    /**
     * Set when showRefreshProgress runs before the menu exists, so onCreateOptionsMenu shows the
     * progress once the item is there.
     */
    private boolean progressVisible;
    /**
     * Whether the options menu keeps the refresh item; set whenever the playlist is expandable.
     */
    private boolean needRefreshAction;
    private boolean stateSaved;
    private CacheRefreshTask2 loadTask;
    /**
     * Added to list row positions to get playlist indices; it keeps its default 0 in this class,
     * so rows and indices match.
     */
    private int listOffset;
    /**
     * When set, restoreListPosition starts track 0 if the service is busy with another playlist,
     * then clears it.
     */
    boolean refreshPending;

    /**
     * Bound audio service; null before binding and after onDestroy, so every use checks it first.
     */
    AudioService audioService;

    PlaylistLoader playlistLoader;
    /**
     * Refreshed from PodcastPreferences in each onStart.
     */
    private StreamType streamType = StreamType.STREAM;
    /**
     * Toast reused by showToast: each call replaces its text instead of creating another toast.
     */
    private Toast toast = null;
    /**
     * bindRequested is set as soon as bindService is called, before the connection reports back;
     * onStart skips binding while either flag is set, and onStop unbinds when either is set and
     * clears both.
     */
    boolean serviceBound = false;
    boolean cacheServiceBound;
    AudioCacheService audioCacheService;
    private boolean bindRequested = false;
    /**
     * Feature switches for the context menu entries and the share action; all start true.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareContextEnabled = true;
    private boolean shareActionEnabled = true;
    // Share provider of the options menu, kept so its intent can follow track changes
    private ShareActionProvider shareActionProvider;

    boolean blinkVisible = false;

    /**
     * Created with the activity on the main thread, so runnables posted here run on the UI thread;
     * used for track info results and errors.
     */
    private final Handler handler = new Handler();

    /**
     * Display rotation captured at the end of onCreate; -1 until then.
     */
    private int displayRotation = -1;

    /**
     * Content view of the info dialog, inflated in onCreateDialog and filled in onPrepareDialog.
     */
    private View trackInfoView;

    /**
     * The same connection object must be passed to bindService and later to unbindService in
     * onStop.
     */
    private ServiceConnection audioConnection = new PlayerServiceConnection3(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection7(this);

    /**
     * Blink timer for the current time label, started in the Paused state and stopped in the
     * others.
     */
    ProgressTimer progressTimer = new ProgressTimer(new VisibilityBlinker(this));

    /**
     * Posted on the seek bar by updateSeekBar one poll interval after it finds the service
     * playing.
     */
    Runnable seekUpdater = new ProgressUpdater2(this);

    /**
     * Formats a millisecond position through TimeFormatter for the time labels, as the position
     * broadcasts need.
     */
    static String formatTime(int milliseconds) {
        return TimeFormatter.format(milliseconds);
    }

    /**
     * Builds the "listening to" text for a track. Known album, artist and year follow the title in
     * parentheses, joined by commas. Example: title "T", album "A", no artist and year "Y" give "T
     * (A, Y)". An untitled item falls back to its URI. An empty label, as for a null item, gives
     * "".
     */
    private String buildTrackLabel(AudioItem item) {
        String label = UNTITLED_TRACK;
        if (item != null) {
            label = item.getTitle();
            if (label != null && label.length() > 0) {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();
                boolean knownAlbum = false;
                boolean knownArtist = false;
                boolean knownYear = false;
                if (album != null && album.length() > 0) {
                    knownAlbum = true;
                }
                if (artist != null && artist.length() > 0) {
                    knownArtist = true;
                }
                if (year != null && year.length() > 0) {
                    knownYear = true;
                }
                // Example: album "A" and artist "B" with no year give "T (A, B)"; only year "Y"
                // gives "T (Y)".
                if (knownAlbum || knownArtist || knownYear) {
                    // the track has metadata
                    label += " (";
                    if (knownAlbum) {
                        label += album;
                        if (knownArtist) {
                            label += ", " + artist;
                        }
                        if (knownYear) {
                            label += ", " + year;
                        }
                    } else if (knownArtist) {
                        label += artist;
                        if (knownYear) {
                            label += ", " + year;
                        }
                    } else if (knownYear) {
                        label += year;
                    }
                    label += ")";
                }
                // With showsUri the URI follows after a space, so title "T" with album "A" gives
                // "T (A) uri".
                if (item.showsUri()) {
                    if (label.length() > 0) {
                        label += " ";
                    }
                    label += item.getUri();
                }
            } else {
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    label = item.getUri();
                } else {
                    label = "";
                }
            }
        }
        // listening_to wraps the label; an empty label returns "" so callers can fall back to the
        // app name.
        return (label.length() > 0) ? getString(com.CYNEREN.OUMKALTHOUM.R.string.listening_to, label) : "";
    }

    /**
     * Checks run in order: external storage mounted, a playlist present, a valid position, not a
     * live stream, and for TYPE_RINGTONE a phone radio. Each failure shows a long toast; only when
     * all pass is SetRingtoneService started with the item, the playlist folder and the type.
     */
    private void setRingtone(int position, int ringtoneType) {
        // send an intent to the SetRingtoneService to set the ringtone;
        // when the operation completes, the service sends a broadcast which
        // our SetRingtoneReceiver receives
        String storageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    if (item.getStreamType().isLive()) {
                        // getRingtoneTypeName throws IllegalArgumentException for types other than
                        // ringtone, notification and alarm; the three callers pass only those.
                        String message = getString(com.CYNEREN.OUMKALTHOUM.R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType));
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    } else if (!isGsmPhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        String message = getString(com.CYNEREN.OUMKALTHOUM.R.string.unable_to_set_ringtone_on_wifi);
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                } else {
                    String message = getString(com.CYNEREN.OUMKALTHOUM.R.string.error_could_not_get_selected_item);
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                }
            } else {
                String message = getString(com.CYNEREN.OUMKALTHOUM.R.string.error_no_playlist);
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        } else {
            String type = getRingtoneTypeName(ringtoneType);
            String message = getString(com.CYNEREN.OUMKALTHOUM.R.string.unable_to_set_no_external_storage, type);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved playlist file with the given maximum age, passed
     * on unchanged; the outcome arrives at the playlist receiver as PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAgeMilliseconds) {
        // send an intent to load the playlist
        Intent loadIntent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121180.PlaylistManager.action.LOAD", null, this, Audio121180_PlaylistManager.class);
        loadIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", PLAYLIST_FILE_NAME);
        loadIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
        startService(loadIntent);
    }

    /**
     * Binds the current playlist to the list, creating the PlaylistAdapter on first use and
     * otherwise swapping its playlist, then scrolls to the saved row and offset. It must run after
     * playlist is set, since the adapter shows whatever playlist holds; a null list view does
     * nothing.
     */
    private void restoreListPosition(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, com.CYNEREN.OUMKALTHOUM.R.layout.audio_list_row_audio121180));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                // Defaults of 0 and 0 put a first start at the top of the list.
                int firstVisiblePosition = prefs.getInt(LIST_INDEX_KEY, 0);
                int top = prefs.getInt(LIST_TOP_KEY, 0);
                getListView().setSelectionFromTop(firstVisiblePosition, top);
            }

            if (refreshPending && playlist != null && audioService != null) {
                // start playing the new playlist if the service is active
                // or paused on another playlist
                boolean isPlaylistMatch = playlist.isSamePlaylist(audioService.getPlaylist());
                // Playback starts from track 0 when the service is active or paused on a different
                // playlist. Playback on this same playlist is left alone.
                if (!isPlaylistMatch && (audioService.hasTrack() || audioService.isPaused())) {
                    playTrack(0);
                }
                // Cleared even when nothing played, so the request covers one restore only.
                refreshPending = false;
            }
        }
    }

    /**
     * Static route for the receivers into the private restoreListPosition.
     */
    static void showPlaylist(Audio121180 audio, ListView listView) {
        audio.restoreListPosition(listView);
    }

    /*
     * This method fills the track info fields from the item and the stream metadata.
     */
    static void setTrackInfo(Audio121180 audio, AudioItem item, StreamMetadata metadata) {
        // StreamMetadata.empty() is compared by reference, not equals; item must be non-null,
        // since both branches read its title.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                // Example: item title "T" and song title "S" give "T", two line separators, then
                // "S".
                audio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                audio.trackInfoTitle = item.getTitle();
            }
            // Five lines: online or offline by a non-zero status, current and unique listeners,
            // peak listeners, maximum listeners and bitrate.
            audio.trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0 ? audio.getString(com.CYNEREN.OUMKALTHOUM.R.string.metadata_status_online)
                    : audio.getString(com.CYNEREN.OUMKALTHOUM.R.string.metadata_status_offline)).append(lineSeparator)
                    .append(audio.getString(com.CYNEREN.OUMKALTHOUM.R.string.metadata_current_listeners,
                    metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(lineSeparator)
                    .append(audio.getString(com.CYNEREN.OUMKALTHOUM.R.string.metadata_peak_listeners,
                    metadata.getPeakListeners())).append(lineSeparator)
                    .append(audio.getString(com.CYNEREN.OUMKALTHOUM.R.string.metadata_max_listeners,
                    metadata.getMaxListeners())).append(lineSeparator)
                    .append(audio.getString(com.CYNEREN.OUMKALTHOUM.R.string.metadata_bitrate, metadata.getBitrate()))
                    .toString();
        } else {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        }
        // Artist, album and year are cleared on every path, so onPrepareDialog hides those three
        // rows; only the description comes from the item.
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getDescription();
    }

    /**
     * Clears the task and pending item first, so the next dialog prepare starts fresh, then posts
     * PlayTrackDelayedRunnable with the item and metadata to run on the UI thread after the
     * current message.
     */
    private void postTrackInfo(AudioItem item, StreamMetadata metadata) {
        currentTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new PlayTrackDelayedRunnable(this, item, metadata));
        }
    }

    /**
     * Looks the indicator up on each call; any mode other than SHUFFLE shows the off drawable.
     */
    private void updateShuffleIndicator(PlayOrder playlistMode) {
        ImageView shuffleIndicator = (ImageView) findViewById(com.CYNEREN.OUMKALTHOUM.R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            switch (playlistMode) {
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(com.CYNEREN.OUMKALTHOUM.R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(com.CYNEREN.OUMKALTHOUM.R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(com.CYNEREN.OUMKALTHOUM.R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Applies the order to the activity's and the service's playlists, reshuffling on SHUFFLE,
     * then updates the indicator, stores the mode for getPlaylistMode and toasts a non-empty
     * message.
     */
    private void setShuffleMode(PlayOrder playlistMode, String message) {
        // set the shuffle mode for both playlists
        if (playlist != null) {
            playlist.setPlayOrder(playlistMode);
            if (playlistMode == PlayOrder.SHUFFLE) {
                // Each switch to SHUFFLE reshuffles, also when shuffle was already on, as the menu
                // item allows.
                playlist.shuffle();
            }
        }
        Playlist activePlaylist = null;
        if (audioService != null) {
            activePlaylist = audioService.getPlaylist();
        }
        if (activePlaylist != null) {
            activePlaylist.setPlayOrder(playlistMode);
            // When the service's list already plays in this playlist's order, it is this playlist,
            // shuffled above. Shuffling it again would reorder it twice.
            if (playlistMode == PlayOrder.SHUFFLE && (playlist == null || !activePlaylist.hasSameOrder(playlist))) {
                activePlaylist.shuffle();
            }
        }

        updateShuffleIndicator(playlistMode);

        // save the new mode
        SharedPreferences prefs = getSharedPreferences(AUDIO_ACTIVITY_PREFERENCES, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_MODE_KEY, playlistMode.name());
                // commit writes before returning, so the stored mode is in place when the toast
                // shows.
                editor.commit();
            }
        }

        // display a message
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Looks the indicator up on each call; an unmatched mode falls back to the off drawable.
     */
    private void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView repeatIndicator = (ImageView) findViewById(com.CYNEREN.OUMKALTHOUM.R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (repeatMode) {
                case OFF:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(com.CYNEREN.OUMKALTHOUM.R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(com.CYNEREN.OUMKALTHOUM.R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(com.CYNEREN.OUMKALTHOUM.R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(com.CYNEREN.OUMKALTHOUM.R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Repeat mode goes to the service itself and to the activity's playlist, then the indicator,
     * preferences and optional toast follow as in setShuffleMode.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        // set the repeat mode for both playlists
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        updateRepeatIndicator(repeatMode);

        // save the new mode
        SharedPreferences prefs = getSharedPreferences(AUDIO_ACTIVITY_PREFERENCES, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE_KEY, repeatMode.name());
                editor.commit();
            }
        }

        // display a message
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Shows exactly one of play and pause: pause when the argument is true and the service plays
     * this playlist, play otherwise. Example: setPlaying(true) while the service plays another
     * playlist still shows play. The buttons are looked up once and cached.
     */
    private void updatePlayPauseButtons(boolean changeVisibility) {
        boolean isPlaying = changeVisibility && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(com.CYNEREN.OUMKALTHOUM.R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(com.CYNEREN.OUMKALTHOUM.R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /*
     * This method returns true if the item's file is already in the audio cache.
     */
    static boolean isCached(Audio121180 audio, String uri) {
        // False without a bound cache service or for a null or empty URI; otherwise checks on the
        // calling thread whether the file at the cache path for that URI exists.
        return audio.audioCacheService != null && uri != null && uri.length() > 0
                && new File(audio.audioCacheService.getPath(uri)).exists();
    }

    /**
     * True only for a non-null value that differs from lastBadHtml, so null is never new; example:
     * lastBadHtml null and "u" give true.
     */
    private boolean isNewHtml(String html) {
        boolean isNewHtml = false;
        if (html != null) {
            if (!html.equals(lastBadHtml)) {
                isNewHtml = true;
            }
        }
        return isNewHtml;
    }

    /*
     * This method plays the specified track.
     */
    private void playTrack(int trackIndex) {
        // Sets the playlist index, then, with a bound service, hands it the playlist with autoplay
        // off and starts it with the play action and TRACK_INDEX. The item is read through the
        // list adapter, so the adapter must exist; with no service only the index changes.
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
        if (item != null && audioService != null) {
            // tell the AudioService which playlist we want to play
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);

            // construct an Intent to tell the AudioService which track we want to play
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", trackIndex);

            // then start the AudioService so it will play the specified track
            startService(intent);
            // Dropping the cached title view makes updateSeekBar call setTrackTitle again with the
            // service's now-playing text.
            trackTitleView = null;

            // bind to the service if we aren't bound yet, otherwise refresh the seek bar
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    static void showTrackInfo(Audio121180 audio, AudioItem item, StreamMetadata metadata) {
        audio.postTrackInfo(item, metadata);
    }

    /*
     * This method hands the given playlist to the AudioService, keeping the
     * service's current track and player state where the playlists match.
     */
    static void syncServicePlaylist(Audio121180 audio, Playlist newPlaylist) {
        // If the service holds a playlist that is neither the activity's playlist object nor
        // matches the new one, nothing is handed over. Otherwise the new playlist takes over the
        // service's current track: first by the service's own index, if it still points to the
        // playing item, then by the playing item, then by its URI. Player state is copied whenever
        // the service had a playlist.
        if (audio.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            if (servicePlaylist != null) {
                if (!servicePlaylist.equals(audio.playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // Example: the service index 3 holds item X while the service's current item
                    // is Y; Y is then looked up in the new playlist by item and then by URI, and
                    // if found at 5 the new index becomes 5.
                    int servicePosition = servicePlaylist.getCurrentIndex();
                    if (servicePosition == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(servicePosition), audio.audioService.getCurrentItem())) {
                        AudioItem currentItem = audio.audioService.getCurrentItem();
                        if (currentItem != null) {
                            servicePosition = newPlaylist.indexOf(currentItem);
                            if (servicePosition == -1) {
                                servicePosition = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            servicePosition = -1;
                        }
                    }
                    // An index of -1 or out of range leaves the new playlist's own index
                    // unchanged.
                    if (newPlaylist.isValidIndex(servicePosition)) {
                        newPlaylist.setCurrentIndex(servicePosition);
                    }
                }
                newPlaylist.setPlayerState(audio.audioService.getState());
            }
            // Reached whenever a service and a new playlist exist and the early return was not
            // taken, also when the service had no playlist.
            audio.audioService.setPlaylist(newPlaylist);
            audio.audioService.refresh();
        }
    }

    /**
     * Static route for the receivers; the flag goes straight to updatePlayPauseButtons.
     */
    static void setPlaying(Audio121180 audio, boolean playing) {
        audio.updatePlayPauseButtons(playing);
    }

    /**
     * Display a short message in a toast
     * @param message The message to display
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            // Created once with empty text and reused; a null or empty message shows nothing.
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
     * Static route into the private isNewHtml.
     */
    static boolean checkNewHtml(Audio121180 audio, String html) {
        return audio.isNewHtml(html);
    }

    /**
     * Maps the three RingtoneManager types to display strings for the toasts; any other value
     * throws IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String type;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                type = getString(com.CYNEREN.OUMKALTHOUM.R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                type = getString(com.CYNEREN.OUMKALTHOUM.R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                type = getString(com.CYNEREN.OUMKALTHOUM.R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return type;
    }

    /**
     * Looks up and caches the total time label; a missing view makes this a no-op.
     */
    private void setTotalTime(String text) {
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(com.CYNEREN.OUMKALTHOUM.R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(text);
        }
    }

    /**
     * Zeroes the saved dialog scroll offset and returns 0 so a caller can use it as a value.
     */
    static int resetTrackInfoScrollY(Audio121180 audio) {
        audio.trackInfoScrollY = 0;
        return 0;
    }

    /*
     * This method sets the current position label.
     */
    final void setCurrentTime(String text) {
        // Looks up and caches the current time label; startProgressTimer and stopProgressTimer act
        // only once it is cached.
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(com.CYNEREN.OUMKALTHOUM.R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * Drops the pending track info item and returns null for use as a value.
     */
    static AudioItem clearPendingItem(Audio121180 audio) {
        audio.pendingItem = null;
        return null;
    }

    /*
     * This method asks the playlist manager to expand the playlist.
     */
    final void expandPlaylist() {
        // Builds a playlist with the stored order and repeat mode, publishes it as the manager's
        // current playlist and starts EXPAND with the four resource array ids and the save file.
        // The PLAYLIST_EXPANDED broadcast later installs the result and hides the progress started
        // here; a null build shows a toast and rebinds the list to the existing playlist.
        Intent refreshIntent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121180.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio121180_PlaylistManager.class);
        Playlist expandedPlaylist =
            new PlaylistExpander(this)
                .setId("Audio121180/playlist_578173_608504_121180")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlayOrder(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName())
                .build();
        if (expandedPlaylist != null) {
            Audio121180_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
            refreshIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID", com.CYNEREN.OUMKALTHOUM.R.array.Audio121180_track_files);
            refreshIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID", com.CYNEREN.OUMKALTHOUM.R.array.Audio121180_track_titles);
            refreshIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID", com.CYNEREN.OUMKALTHOUM.R.array.Audio121180_track_descriptions);
            refreshIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID", com.CYNEREN.OUMKALTHOUM.R.array.Audio121180_track_types);
            refreshIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", PLAYLIST_FILE_NAME);
            refreshIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(refreshIntent);
            showRefreshProgress();
        } else {
            String errorMessage = getString(com.CYNEREN.OUMKALTHOUM.R.string.unable_to_expand_playlist);
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
            restoreListPosition(getListView());
        }
    }

    /*
     * This method sets the current track title.
     */
    final void setTrackTitle(String title) {
        // statusText is set even without a view, so the title still reaches the bundle; the share
        // intent is rebuilt so sharing follows the title.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(com.CYNEREN.OUMKALTHOUM.R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
        if (shareActionProvider != null) {
            shareActionProvider.setShareIntent(createShareIntent());
        }
    }

    /**
     * Drops the current task reference and returns null for use as a value.
     */
    static TrackInfoTask3 clearCurrentTask(Audio121180 audio) {
        audio.currentTask = null;
        return null;
    }

    /*
     * This method returns the repeat mode for the activity.
     * It is the caller's responsibility to apply it to a playlist if necessary.
     */
    final RepeatMode getRepeatMode() {
        // The stored name, or OFF when absent, is parsed with valueOf, which throws for an unknown
        // name; the playlist and service fallbacks run only when getSharedPreferences returns
        // null.
        RepeatMode repeatMode = null;
        SharedPreferences prefs = getSharedPreferences(AUDIO_ACTIVITY_PREFERENCES, Context.MODE_PRIVATE);
        if (prefs != null) {
            repeatMode = RepeatMode.valueOf(prefs.getString(REPEAT_MODE_KEY, RepeatMode.OFF.name()));
        }
        if (repeatMode == null) {
            if (playlist != null) {
                // get it from the playlist
                repeatMode = playlist.getRepeatMode();
            } else if (audioService != null) {
                // get it from the audio service
                repeatMode = audioService.getRepeatMode();
            } else {
                // OK, we have to resort to the default
                repeatMode = RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /*
     * This method returns the playlist mode for the activity.
     * It is the caller's responsibility to apply it to a playlist if necessary.
     */
    final PlayOrder getPlaylistMode() {
        // Same order as getRepeatMode: the stored name or SEQUENTIAL is parsed first, and the
        // playlist and service fallbacks run only when getSharedPreferences returns null.
        PlayOrder playlistMode = null;
        SharedPreferences prefs = getSharedPreferences(AUDIO_ACTIVITY_PREFERENCES, Context.MODE_PRIVATE);
        if (prefs != null) {
            playlistMode = PlayOrder.valueOf(prefs.getString(PLAYLIST_MODE_KEY, PlayOrder.SEQUENTIAL.name()));
        }
        if (playlistMode == null) {
            if (playlist != null) {
                // get it from the playlist
                playlistMode = playlist.getPlayOrder();
            } else if (audioService != null) {
                // get it from the audio service
                playlistMode = audioService.getPlayOrder();
            } else {
                // OK, we have to resort to the default
                playlistMode = PlayOrder.SEQUENTIAL;
            }
        }
        return playlistMode;
    }

    /*
     * This method saves the list state.
     */
    private void saveListState() {
        // remember the current position and playlist
        int index = getListView().getFirstVisiblePosition();
        // An empty list has no child 0, so the offset falls back to 0; getTop is negative for a
        // row partly scrolled off the top.
        View view = getListView().getChildAt(0);
        int offset = (view == null) ? 0 : view.getTop();

        // Stored in the activity's private preferences, with the playlist's state and index, so a
        // later restoreListPosition, even in a new instance, reopens at this row.
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt(LIST_INDEX_KEY, index);
                editor.putInt(LIST_TOP_KEY, offset);
                if (playlist != null) {
                    editor.putString(PLAYER_STATE_KEY, playlist.getPlayerState().name());
                    editor.putInt(CURRENT_TRACK_KEY, playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /*
     * This method returns true if the AudioService is playing the playlist.
     */
    final boolean isPlayingPlaylist() {
        // False when the service or the activity playlist is null; otherwise isSamePlaylist
        // decides, also for a null service playlist.
        boolean isPlaying = false;
        if (audioService != null && playlist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            isPlaying = playlist.isSamePlaylist(servicePlaylist);
        }
        return isPlaying;
    }

    /**
     * Starts the blink and makes the label visible; does nothing until setCurrentTime has cached
     * the time label.
     */
    static void startProgressTimer(Audio121180 audio) {
        if (audio.progressTimer != null && audio.timeCurrentView != null) {
            audio.progressTimer.start();
            audio.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    private boolean isGsmPhone() {
        TelephonyManager telman = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // True when TelephonyManager is absent or reports any type other than none, so CDMA and
        // SIP phones count as well.
        return (telman == null || telman.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Body priority: the service's now-playing text wrapped in listening_to, when it has a track
     * and the text is not no_track, followed by the item's URI if shown; else the label of the
     * playlist's current item; else listening_to with the app name. Example: text "Song" and URI
     * "u" give the listening_to text for "Song", a space, then "u".
     */
    private Intent createShareIntent() {
        String body = UNTITLED_TRACK;
        if (audioService != null && audioService.hasTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(getString(com.CYNEREN.OUMKALTHOUM.R.string.no_track))) {
                body = getString(com.CYNEREN.OUMKALTHOUM.R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.showsUri()) {
                if (body.length() > 0) {
                    body += " ";
                }
                body += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            body = buildTrackLabel(playlist.getCurrentItem());
        }
        if (body.length() == 0) {
            body = getString(com.CYNEREN.OUMKALTHOUM.R.string.listening_to, ActionBarHelper.getAppName(this, ringtoneIndex));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, body);
        return intent;
    }

    /**
     * With the menu item present, swaps it for the indeterminate progress layout and clears the
     * deferred flag.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(com.CYNEREN.OUMKALTHOUM.R.layout.actionbar_indeterminate_progress);
            progressVisible = false;
        } else {
            // the menu isn't ready yet: show the progress once it is
            progressVisible = true;
        }
    }

    /**
     * Looks the seek bar up if needed, sets it to 0 and the current label to 0:00.
     */
    static void resetSeekBar(Audio121180 audio) {
        if (audio.seekBar == null) {
            audio.seekBar = (SeekBar) audio.findViewById(com.CYNEREN.OUMKALTHOUM.R.id.seekbar);
        }
        if (audio.seekBar != null) {
            audio.seekBar.setProgress(0);
        }
        audio.setCurrentTime(TIME_0_00);
    }

    /**
     * Restores the refresh icon and cancels any deferred progress, so a later menu creation does
     * not show it.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressVisible = false;
    }

    /*
     * This method initializes the seek bar and the time labels from the AudioService.
     */
    final void updateSeekBar() {
        // The seek bar is looked up on each call, since onStop clears the field. It is enabled
        // only while the service plays this playlist; positions and durations are in milliseconds,
        // with -1 meaning unknown and shown as 0:00.
        seekBar = (SeekBar) findViewById(com.CYNEREN.OUMKALTHOUM.R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);

                if (audioService.hasTrack()) {
                    // show and initialize the seek bar
                    seekBar.setMax(audioService.getDuration());

                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int position = audioService.getPosition(); // ms
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime(TIME_0_00);
                    }
                    int duration = audioService.getDuration(); // ms
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    } else {
                        setTotalTime(TIME_0_00);
                    }

                    if (audioService.isPlaying()) {
                        // A single post per call; the seek listener below is attached again on
                        // each call.
                        seekBar.postDelayed(seekUpdater, POLL_INTERVAL_MILLISECONDS);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new PlaybackSeekListener(this));
                // updatePlayPauseButtons also checks isPlayingPlaylist, true here, so the buttons
                // follow isPlaying directly.
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * This method saves the playlist so it can be later loaded with minimal delay.
     */
    final void savePlaylist() {
        // send an intent to save the playlist
        Intent saveIntent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121180.PlaylistManager.action.SAVE", null, this, Audio121180_PlaylistManager.class);
        saveIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", PLAYLIST_FILE_NAME);
        // The manager reads the playlist from its static current playlist, so it is set before the
        // SAVE intent starts; the file name matches loadPlaylist.
        Audio121180_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    /**
     * Stops the blink and then sets the label visible, whatever state the blink left it in.
     */
    static void stopProgressTimer(Audio121180 audio) {
        if (audio.progressTimer != null && audio.timeCurrentView != null) {
            audio.progressTimer.stop();
            audio.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    static void updateIndicators(Audio121180 audio) {
        // Sets both indicators from the stored modes, not from the playlist.
        audio.updateShuffleIndicator(audio.getPlaylistMode());
        audio.updateRepeatIndicator(audio.getRepeatMode());
    }

    static void playFirstTrack(Audio121180 audio) {
        // Static route into playTrack for index 0.
        audio.playTrack(0);
    }

    static boolean clearRefreshPending(Audio121180 audio) {
        // Clears the pending refresh and returns false for use as a value.
        audio.refreshPending = false;
        return false;
    }

    static PlaylistLoader clearPlaylistLoader(Audio121180 audio) {
        // Drops the loader reference and returns null for use as a value.
        audio.playlistLoader = null;
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // The ad manager is told before the default back handling finishes the activity.
        InterstitialAdManager.onActivityBackPressed(this);
        super.onBackPressed();
    }

    /*
     * This method is called by the system when one of our views receives a click event.
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
        // Play hands this playlist to the service and plays its current index, or 0 without a
        // playlist; pause and stop send the service's actions. Previous and next use the service
        // only while it plays this playlist, otherwise they move the local index and redraw. The
        // shuffle box toggles SEQUENTIAL and SHUFFLE, and the repeat box cycles OFF, ONE_TRACK,
        // ALL_TRACKS and back, each with a toast.
        if (view != null) {
            int id = view.getId();
            if (id == com.CYNEREN.OUMKALTHOUM.R.id.play) {
                if (audioService != null) {
                    // tell the AudioService which playlist we want to play
                    audioService.setPlaylist(playlist);
                    audioService.refresh();

                    // now play the current track
                    final Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int currentIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", currentIndex);
                    intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (id == com.CYNEREN.OUMKALTHOUM.R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == com.CYNEREN.OUMKALTHOUM.R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == com.CYNEREN.OUMKALTHOUM.R.id.prev) {
                // isPlayingPlaylist is true only with a bound service, so audioService is non-null
                // in this branch.
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getPrevAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    // if the AudioService isn't playing our playlist, just move the index here
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    String errorMessage = getString(com.CYNEREN.OUMKALTHOUM.R.string.error_no_playlist);
                    Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                }

            } else if (id == com.CYNEREN.OUMKALTHOUM.R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    // if the AudioService isn't playing our playlist, just move the index here
                    playlist.advance(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    String errorMessage = getString(com.CYNEREN.OUMKALTHOUM.R.string.error_no_playlist);
                    Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                }
            } else if (id == com.CYNEREN.OUMKALTHOUM.R.id.indicator_shuffle_box) {
                PlayOrder playlistMode = getPlaylistMode();
                if (playlistMode == PlayOrder.SEQUENTIAL) {
                    String message = getString(com.CYNEREN.OUMKALTHOUM.R.string.audio_shuffle_is_on);
                    setShuffleMode(PlayOrder.SHUFFLE, message);
                } else {
                    String message = getString(com.CYNEREN.OUMKALTHOUM.R.string.audio_shuffle_is_off);
                    setShuffleMode(PlayOrder.SEQUENTIAL, message);
                }
            } else if (id == com.CYNEREN.OUMKALTHOUM.R.id.indicator_repeat_box) {
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case OFF: {
                        String message = getString(com.CYNEREN.OUMKALTHOUM.R.string.repeating_current_song);
                        setRepeatMode(RepeatMode.ONE_TRACK, message);
                        break;
                    }
                    case ONE_TRACK: {
                        String message = getString(com.CYNEREN.OUMKALTHOUM.R.string.repeating_all_songs);
                        setRepeatMode(RepeatMode.ALL_TRACKS, message);
                        break;
                    }
                    case ALL_TRACKS: {
                        String message = getString(com.CYNEREN.OUMKALTHOUM.R.string.repeat_is_off);
                        setRepeatMode(RepeatMode.OFF, message);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /*
     * This method is called by the system when one of our context menu items is selected.
     * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled;
        int itemId = item.getItemId();
        // Item ids are list positions set in onCreateContextMenu, and group ids pick the action: 1
        // to 3 ringtone types, 4 share, 6 track info, 11 to 13 download with or without play and
        // cancel, 14 and 15 play, 16 pause, 17 stop, 18 start over, 19 delete from the cache;
        // other groups and id -1 go to the superclass.
        if (itemId != -1) {
            // make position relative to the current page
            int position = listOffset + itemId;
            switch (item.getGroupId()) {
                case 1: {
                    if (ringtoneEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                }
                case 2: {
                    if (notificationEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                }
                case 3: {
                    if (alarmEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                }
                case 4: {
                    if (shareContextEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem item1 = playlist.getItem(position);
                            if (item1 != null) {
                                String body = buildTrackLabel(item1);
                                if (body.length() == 0) {
                                    body = getString(com.CYNEREN.OUMKALTHOUM.R.string.listening_to, ActionBarHelper.getAppName(this, ringtoneIndex));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, body);
                            } else {
                                String errorMessage = getString(com.CYNEREN.OUMKALTHOUM.R.string.error_could_not_get_selected_item);
                                Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            String errorMessage = getString(com.CYNEREN.OUMKALTHOUM.R.string.error_no_playlist);
                            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                }
                case 6: {
                    // show the track info
                    if (playlist != null) {
                        AudioItem item1 = playlist.getItem(position);
                        if (item1 != null) {
                            item1.getStreamType().isLive();
                            // onPrepareDialog reads the pending item when the dialog shows and
                            // starts the fetch for it.
                            pendingItem = item1;
                            showDialog(GETTING_TRACK_INFO_DIALOG);
                        }
                    }
                    break;
                }
                case 11: {
                    // download and play
                    if (playlist != null) {
                        AudioItem item1 = playlist.getItem(position);
                        // Live streams and items that are not cacheable are skipped; with the
                        // cache service bound it is called directly, otherwise a DOWNLOAD intent
                        // carries the URI and the autoplay flag.
                        if (item1 != null && item1.isCacheable() && !item1.getStreamType().isLive()) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(item1.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", item1.getUri());
                                intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                case 12: {
                    // download without playing
                    if (playlist != null) {
                        AudioItem item1 = playlist.getItem(position);
                        if (item1 != null && item1.isCacheable() && !item1.getStreamType().isLive()) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(item1.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", item1.getUri());
                                intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                case 13: {
                    // cancel the download
                    if (playlist != null && audioCacheService != null) {
                        AudioItem item1 = playlist.getItem(position);
                        if (item1 != null) {
                            audioCacheService.cancelDownload(item1.getUri());
                        }
                    }
                    break;
                }
                case 14:
                    playTrack(position);
                    break;
                case 15:
                    playTrack(position);
                    break;
                case 16: {
                    // pause, only when this track of our playlist is current
                    if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(position)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                }
                case 17: {
                    // stop, only when this track of our playlist is current
                    if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(position)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                }
                case 18: {
                    // start over
                    if (audioService != null && playlist != null) {
                        boolean startOverChanged;
                        // On the playing row the service seeks to 0 and the cached length for the
                        // URI is set to 0; on another row only the cached length is reset, and
                        // without a cache service nothing happens.
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setLength(playlist.getItemUri(position), 0);
                            }
                            startOverChanged = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setLength(playlist.getItemUri(position), 0);
                            startOverChanged = true;
                        } else {
                            startOverChanged = false;
                        }
                        if (startOverChanged) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                case 19: {
                    // delete the cached file
                    if (playlist != null) {
                        AudioItem item1 = playlist.getItem(position);
                        if (item1 != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(item1.getUri());
                            } else {
                                Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", item1.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                default:
                    return super.onContextItemSelected(item);
            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /*
     * This method is called the first time the activity is launched; it's the activity's entry point.
     * @see com.actionbarsherlock.app.SherlockListActivity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedState) {
        // Inflates the list and controls, wires the click listeners, applies theme, background and
        // frosting, and restores track info and title state from the bundle. It then obtains the
        // playlist: loaded through the manager when expandable and no job is running, built from
        // resources when not expandable, or left to the running manager job's broadcast.
        super.onCreate(savedState);

        setContentView(com.CYNEREN.OUMKALTHOUM.R.layout.audio_list);

        ViewStub embeddedControls = (ViewStub) findViewById(com.CYNEREN.OUMKALTHOUM.R.id.music_controls);
        if (embeddedControls != null) {
            embeddedControls.setLayoutResource(com.CYNEREN.OUMKALTHOUM.R.layout.music_controls);
            // With View.NO_ID, the inflated layout keeps its own ids and track_title, play and
            // pause can be found.
            embeddedControls.setInflatedId(View.NO_ID);
            View embeddedControlsInflated = embeddedControls.inflate();
            if (embeddedControlsInflated == null) {
                embeddedControls.setVisibility(View.GONE);
            } else {
                TextView colorTarget = (TextView) embeddedControlsInflated.findViewById(com.CYNEREN.OUMKALTHOUM.R.id.track_title);
                if (colorTarget != null) {
                    try {
                        colorTarget.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // keep the default color
                    }
                }
            }
        }

        if (playButton == null) {
            playButton = (ImageButton) findViewById(com.CYNEREN.OUMKALTHOUM.R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(com.CYNEREN.OUMKALTHOUM.R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton) findViewById(com.CYNEREN.OUMKALTHOUM.R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(com.CYNEREN.OUMKALTHOUM.R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        View indicatorShuffleBox = findViewById(com.CYNEREN.OUMKALTHOUM.R.id.indicator_shuffle_box);
        if (indicatorShuffleBox != null) {
            indicatorShuffleBox.setOnClickListener(this);
        }
        View indicatorRepeatBox = findViewById(com.CYNEREN.OUMKALTHOUM.R.id.indicator_repeat_box);
        if (indicatorRepeatBox != null) {
            indicatorRepeatBox.setOnClickListener(this);
        }

        // update the action bar title and icon
        if (ringtoneIndex == -1) {
            ringtoneIndex = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, homeUpHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, ringtoneIndex);
        }

        ListView trackList = getListView();
        registerForContextMenu(trackList);

        // show the background image
        backgroundImage = (ImageView) findViewById(com.CYNEREN.OUMKALTHOUM.R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.load(backgroundImage, getResources(), com.CYNEREN.OUMKALTHOUM.R.drawable.audio121180_background_image);
        }

        // semi-transparent gray frosting over the background image
        int backgroundColor = 0x7F333333;
        View backgroundFrosting = findViewById(com.CYNEREN.OUMKALTHOUM.R.id.background_frosting);
        if (backgroundFrosting != null) {
            backgroundFrosting.setBackgroundColor(backgroundColor);
        }

        boolean trackInfoRequested;
        if (savedState != null) {
            showingTrackInfo = savedState.getBoolean(SHOWING_TRACK_INFO_KEY);
            lastBadHtml = savedState.getString(LAST_BAD_7_HTML_KEY);
            pendingItem = (AudioItem) savedState.getParcelable(GETTING_TRACK_INFO_KEY);
            // A pending fetch or a shown dialog both count as a track info request, which makes
            // the load below use max age 0.
            trackInfoRequested = pendingItem != null ? true : showingTrackInfo;
            trackInfoTitle = savedState.getString(TRACK_INFO_TITLE_KEY);
            trackInfoAlbum = savedState.getString(TRACK_INFO_ALBUM_KEY);
            trackInfoArtist = savedState.getString(TRACK_INFO_ARTIST_KEY);
            trackInfoYear = savedState.getString(TRACK_INFO_YEAR_KEY);
            trackInfoShoutcast = savedState.getString(TRACK_INFO_SHOUTCAST_KEY);
            trackInfoDescription = savedState.getString(TRACK_INFO_DESCRIPTION_KEY);
            trackInfoScrollY = savedState.getInt(TRACK_INFO_SCROLL_Y_KEY, 0);
            statusText = savedState.getString(STATUS_TEXT_KEY);
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressVisible = savedState.getBoolean(PROGRESS_VISIBLE_KEY);
            needRefreshAction = savedState.getBoolean(NEED_REFRESH_ACTION_KEY);
            playlistExpandable = savedState.getBoolean(PLAYLIST_IS_EXPANDABLE_KEY);
        } else {
            trackInfoRequested = false;
        }

        // Nothing is pending at start, so restoreListPosition does not autoplay.
        refreshPending = false;

        // While the manager is still loading or expanding, no new request goes out; its broadcast
        // supplies the playlist.
        boolean isLoadingOrExpanding = Audio121180_PlaylistManager.isLoadingOrExpanding(this);

        if (!isLoadingOrExpanding) {
            playlistExpandable = Playlist.isExpandable(this, com.CYNEREN.OUMKALTHOUM.R.array.Audio121180_track_types, com.CYNEREN.OUMKALTHOUM.R.array.Audio121180_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;
                // Example: a fresh start with no dialog passes 86400000 ms; a recreation with the
                // info dialog open passes 0.
                long maxAgeMilliseconds = (!showingTrackInfo && !trackInfoRequested) ?
                    CACHE_MAX_AGE_MILLISECONDS :              // refresh the data if it's too old
                    0;                                        // use what's in the local cache
                loadPlaylist(maxAgeMilliseconds);
            } else {
                // initialize the playlist from the built-in resources
                playlist = new PlaylistExpander(this)
                    .setId("Audio121180/playlist_578173_608504_121180")
                    .fromResources(this,
                            com.CYNEREN.OUMKALTHOUM.R.array.Audio121180_track_files,
                            com.CYNEREN.OUMKALTHOUM.R.array.Audio121180_track_titles,
                            com.CYNEREN.OUMKALTHOUM.R.array.Audio121180_track_descriptions,
                            com.CYNEREN.OUMKALTHOUM.R.array.Audio121180_track_types)
                    .setSource(PlaylistSource.AUTOMATIC)
                    .setPlayOrder(getPlaylistMode())
                    .setRepeatMode(getRepeatMode())
                    .setOwner(getClass().getName())
                    .build();
                restoreListPosition(trackList);
            }
        } else {
            if (savedState == null) {
                // On a fresh start during a manager job both flags are computed here; after
                // recreation they come from the bundle.
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, com.CYNEREN.OUMKALTHOUM.R.array.Audio121180_track_types, com.CYNEREN.OUMKALTHOUM.R.array.Audio121180_track_files);
            }
            if (Audio121180_PlaylistManager.isExpanding(this)) {
                // start the progress indicator
                showRefreshProgress();
            }
        }

        // make the volume control affect the music stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        InterstitialAdManager.showBanner(this, (LinearLayout) findViewById(com.CYNEREN.OUMKALTHOUM.R.id.contentLayout));

        ScreenHelper.apply(this);

        // Rotation is read once and kept in displayRotation.
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display winDisplay = windowManager.getDefaultDisplay();
        if (winDisplay != null) {
            displayRotation = winDisplay.getRotation();
        }
    }

    /*
     * This method is called by the system when one of our context menus is created.
     * @see android.app.Activity#onCreateContextMenu(android.view.ContextMenu, android.view.View, android.view.ContextMenu.ContextMenuInfo)
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // Adds track info, ringtone, notification, alarm and share entries, each with the row
        // position as item id, for a valid index only; the ringtone entry also needs isGsmPhone.
        super.onCreateContextMenu(menu, view, menuInfo);
        // The cast holds because onCreate registered the list view for context menus.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        // make position relative to the current page
        int position = info.position + listOffset;

        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, com.CYNEREN.OUMKALTHOUM.R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(com.CYNEREN.OUMKALTHOUM.R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && isGsmPhone()) {
                menu.add(1, info.position, 0, com.CYNEREN.OUMKALTHOUM.R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, info.position, 0, com.CYNEREN.OUMKALTHOUM.R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0, com.CYNEREN.OUMKALTHOUM.R.string.audio_context_menu_alarm_sound);
            }
            if (shareContextEnabled) {
                menu.add(4, info.position, 0, com.CYNEREN.OUMKALTHOUM.R.string.audio_context_menu_share);
            }
        }
    }

    /*
     * This method is called by the system when one of our dialogs is created.
     * @see android.app.Activity#onCreateDialog(int)
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Each dialog is created once per id and reused by showDialog; its content is filled every
        // time in onPrepareDialog, which reaches the info views through trackInfoView.
        Dialog dialog = null;
        switch (id) {
            case 0: {
                dialog = DialogFactory.createAboutDialog(this);
                break;
            }
            case TRACK_INFO_DIALOG: {
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(com.CYNEREN.OUMKALTHOUM.R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(this)
                    .setTitle(com.CYNEREN.OUMKALTHOUM.R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new ClickDismissListener(this))
                    .setOnCancelListener(new CancelDismissListener(this))
                    .create();
                break;
            }
            case GETTING_TRACK_INFO_DIALOG: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(com.CYNEREN.OUMKALTHOUM.R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskListener5(this));
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }
        return dialog;
    }

    /*
     * This method is called by the system when our options menu is created.
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The share text is computed when the menu is created and renewed by setTrackTitle. The
        // refresh item is kept only when needRefreshAction is set, and a progress request made
        // earlier is replayed here.
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(com.CYNEREN.OUMKALTHOUM.R.menu.audio_list_options_menu, menu);
        if (shareActionEnabled) {
            MenuItem shareItem = menu.findItem(com.CYNEREN.OUMKALTHOUM.R.id.share);
            if (shareItem != null) {
                shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (shareActionProvider != null) {
                    // File in which the provider records the share targets chosen.
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(com.CYNEREN.OUMKALTHOUM.R.id.share);
        }
        inflater.inflate(com.CYNEREN.OUMKALTHOUM.R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(com.CYNEREN.OUMKALTHOUM.R.id.refresh);
            if (progressVisible) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(com.CYNEREN.OUMKALTHOUM.R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Cancels the track info task with interruption and drops the service, pending item and
        // background drawables.
        InterstitialAdManager.onActivityDestroyed(this);
        super.onDestroy();

        // release references so the resources can be reclaimed
        AudioService audioService = this.audioService;
        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }
        pendingItem = null;
        this.audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /*
     * This method is called by the system when one of our list items is clicked
     * @see android.app.ListActivity#onListItemClick(android.widget.ListView, android.view.View, int, long)
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // make position relative to the current page
        int trackIndex = listOffset + position;

        // With listOffset 0 the index equals the row position; negative results are ignored.
        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }
        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items set validItem and return true; the others go to ActionBarHelper, then the
        // superclass. The shuffle items and the repeat items without a playlist leave validItem
        // false, so they also reach the helper.
        boolean validItem = false;
        switch (item.getItemId()) {
            case com.CYNEREN.OUMKALTHOUM.R.id.stop: {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                validItem = true;
                break;
            }
            case com.CYNEREN.OUMKALTHOUM.R.id.refresh: {
                // Saves the position first so restoreListPosition can put it back once the
                // expanded playlist arrives.
                saveListState();
                expandPlaylist();
                validItem = true;
                break;
            }
            case com.CYNEREN.OUMKALTHOUM.R.id.share: {
                startActivity(createShareIntent());
                validItem = true;
                break;
            }
            case com.CYNEREN.OUMKALTHOUM.R.id.shuffle_mode_on: {
                setShuffleMode(PlayOrder.SHUFFLE, null);
                break;
            }
            case com.CYNEREN.OUMKALTHOUM.R.id.shuffle_mode_off: {
                setShuffleMode(PlayOrder.SEQUENTIAL, null);
                break;
            }
            case com.CYNEREN.OUMKALTHOUM.R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    validItem = true;
                }
                break;
            }
            case com.CYNEREN.OUMKALTHOUM.R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    validItem = true;
                }
                break;
            }
            case com.CYNEREN.OUMKALTHOUM.R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    validItem = true;
                }
                break;
            }
            case com.CYNEREN.OUMKALTHOUM.R.id.goto_current_track: {
                if (playlist != null) {
                    AudioService audioService = this.audioService;
                }
                Toast.makeText(this, com.CYNEREN.OUMKALTHOUM.R.string.no_current_track, Toast.LENGTH_LONG).show();
                validItem = true;
                break;
            }
            default:
                break;
        }
        return validItem ? true : ActionBarHelper.handleMenuItem(this, item) ? true : super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        InterstitialAdManager.onActivityPaused(this);
        super.onPause();

        // Saved on every pause so a later restore, even in a new instance, reopens the list at the
        // same row.
        saveListState();

        stateSaved = false;
    }

    /*
     * This method is called by the system when one of our dialogs is about to be displayed.
     * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // The info dialog is refilled from the trackInfo fields each time it shows: the title or
        // track_has_no_title, then for artist, album, year, metadata text and description the
        // heading, line and text appear only for a non-empty value. The other dialog starts the
        // fetch for pendingItem.
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case TRACK_INFO_DIALOG: {
                if (showingTrackInfo && trackInfoView != null) {
                    TextView titleTextView = (TextView) trackInfoView.findViewById(com.CYNEREN.OUMKALTHOUM.R.id.title_text);
                    if (titleTextView != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            titleTextView.setText(trackInfoTitle);
                        } else {
                            titleTextView.setText(getString(com.CYNEREN.OUMKALTHOUM.R.string.track_has_no_title));
                        }
                    }

                    View heading = trackInfoView.findViewById(com.CYNEREN.OUMKALTHOUM.R.id.artist_heading);
                    View line = trackInfoView.findViewById(com.CYNEREN.OUMKALTHOUM.R.id.artist_line);
                    TextView textView = (TextView) trackInfoView.findViewById(com.CYNEREN.OUMKALTHOUM.R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(com.CYNEREN.OUMKALTHOUM.R.id.album_heading);
                    line = trackInfoView.findViewById(com.CYNEREN.OUMKALTHOUM.R.id.album_line);
                    textView = (TextView) trackInfoView.findViewById(com.CYNEREN.OUMKALTHOUM.R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(com.CYNEREN.OUMKALTHOUM.R.id.year_heading);
                    line = trackInfoView.findViewById(com.CYNEREN.OUMKALTHOUM.R.id.year_line);
                    textView = (TextView) trackInfoView.findViewById(com.CYNEREN.OUMKALTHOUM.R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(com.CYNEREN.OUMKALTHOUM.R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(com.CYNEREN.OUMKALTHOUM.R.id.shoutcast_line);
                    textView = (TextView) trackInfoView.findViewById(com.CYNEREN.OUMKALTHOUM.R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    heading = trackInfoView.findViewById(com.CYNEREN.OUMKALTHOUM.R.id.description_heading);
                    line = trackInfoView.findViewById(com.CYNEREN.OUMKALTHOUM.R.id.description_line);
                    textView = (TextView) trackInfoView.findViewById(com.CYNEREN.OUMKALTHOUM.R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);

                            // post a message to the UI thread asking it to scroll to the saved position
                            ScrollView scrollView = (ScrollView) trackInfoView.findViewById(com.CYNEREN.OUMKALTHOUM.R.id.scrollview);
                            if (scrollView != null) {
                                scrollView.post(new ScrollToPositionRunnable3(this, scrollView));
                            }
                        }
                    } else {
                        if (heading != null) {
                            heading.setVisibility(View.GONE);
                        }
                        if (line != null) {
                            line.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            }
            case GETTING_TRACK_INFO_DIALOG: {
                AudioItem item = pendingItem;
                if (item != null) {
                    // Live streams are queried with StreamInfoTask unless the URI equals
                    // lastBadHtml, in which case empty metadata is posted at once.
                    if (item.getStreamType().isLive()) {
                        if (isNewHtml(item.getUri())) {
                            pendingItem = item;
                            TrackLoadListener2 listener = new TrackLoadListener2(this, item);
                            StreamInfoTask task = new StreamInfoTask(listener);
                            currentTask = task;
                            task.execute(item.getUri());
                        } else {
                            postTrackInfo(item, StreamMetadata.empty());
                        }
                    } else {
                        // get metadata about this track
                        pendingItem = item;
                        InfoLoadListener listener = new InfoLoadListener(this, item);
                        // Asset items are opened from the APK assets under the playlist folder
                        // when one is set; example: folder "f" and URI "a.mp3" give "f/a.mp3".
                        // Other items go to RemoteInfoTask with the URI.
                        if (item.isAsset()) {
                            AssetInfoTask task = new AssetInfoTask(listener);
                            currentTask = task;
                            try {
                                String itemPath = item.getUri();
                                String playlistFolder = playlist != null ? playlist.getFolder() : null;
                                if (playlistFolder != null && !"".equals(playlistFolder)) {
                                    itemPath = playlistFolder + "/" + itemPath;
                                }
                                AssetFileDescriptor fd = getAssets().openFd(itemPath);
                                task.execute(fd);
                            } catch (IOException e) {
                                e.printStackTrace();
                                currentTask = null;
                                pendingItem = null;
                                if (handler != null) {
                                    Runnable runnable = new LoadTrackRunnable(this, item);
                                    handler.post(runnable);
                                }
                            }
                        } else {
                            RemoteInfoTask task = new RemoteInfoTask(listener);
                            currentTask = task;
                            task.execute(item.getUri());
                        }
                    }
                } else {
                    // Without a pending item the error runnable is posted to the UI thread.
                    if (handler != null) {
                        Runnable runnable = new TrackInfoErrorRunnable4(this);
                        handler.post(runnable);
                    }
                }
                break;
            }
        }
    }

    /*
     * This method is called by the system when our options menu is about to be displayed.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // check the current shuffle and repeat modes
        MenuItem shuffleModeItem = menu.findItem(com.CYNEREN.OUMKALTHOUM.R.id.shuffle_mode);
        // Checks the submenu entries that match the stored modes each time the menu opens.
        if (shuffleModeItem != null) {
            SubMenu shuffleModeSubMenu = shuffleModeItem.getSubMenu();
            if (shuffleModeSubMenu != null) {
                PlayOrder playlistMode = getPlaylistMode();
                boolean sequential = playlistMode == PlayOrder.SEQUENTIAL;
                MenuItem menuItem = shuffleModeSubMenu.findItem(sequential ? com.CYNEREN.OUMKALTHOUM.R.id.shuffle_mode_off : com.CYNEREN.OUMKALTHOUM.R.id.shuffle_mode_on);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }
        MenuItem repeatModeItem = menu.findItem(com.CYNEREN.OUMKALTHOUM.R.id.repeat_mode);
        if (repeatModeItem != null) {
            SubMenu repeatModeSubMenu = repeatModeItem.getSubMenu();
            if (repeatModeSubMenu != null) {
                RepeatMode repeatMode = getRepeatMode();
                int id;
                switch (repeatMode) {
                    case OFF:        id = com.CYNEREN.OUMKALTHOUM.R.id.repeat_mode_off;    break;
                    case ONE_TRACK:  id = com.CYNEREN.OUMKALTHOUM.R.id.repeat_mode_single; break;
                    case ALL_TRACKS: id = com.CYNEREN.OUMKALTHOUM.R.id.repeat_mode_all;    break;
                    default:         id = com.CYNEREN.OUMKALTHOUM.R.id.repeat_mode_off;    break;
                }
                MenuItem menuItem = repeatModeSubMenu.findItem(id);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /*
     * This method reloads or expands the playlist when the activity restarts.
     * @see android.app.Activity#onRestart()
     */
    @Override
    protected void onRestart() {
        // For an expandable playlist the manager's saved status picks the refresh: EXPANDED
        // expands again, SAVED reloads with the 24 hour maximum age, any other status does
        // nothing.
        super.onRestart();
        if (playlistExpandable) {
            InterstitialAdManager.onActivityRestarted();
            PlaylistStatus playlistStatus = Audio121180_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylist(CACHE_MAX_AGE_MILLISECONDS);
            }
        }
    }

    /*
     * This method restores the saved instance state.
     * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept in listState and applied in onResume.
        listState = savedInstanceState.getParcelable("listState");
    }

    /*
     * This method applies the restored list state.
     * @see android.app.Activity#onResume()
     */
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
        stateSaved = true;
        return super.onRetainNonConfigurationInstance();
    }

    /*
     * This method saves the instance state.
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        // Saved only when non-null; onCreate then reads null for the key.
        if (pendingItem != null) {
            outState.putParcelable(GETTING_TRACK_INFO_KEY, pendingItem);
        }
        outState.putString(LAST_BAD_7_HTML_KEY, lastBadHtml);
        outState.putBoolean(SHOWING_TRACK_INFO_KEY, showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(com.CYNEREN.OUMKALTHOUM.R.id.scrollview);
            if (scrollView != null) {
                // The offset is read from the live dialog only while it shows; otherwise the key
                // is absent and onCreate reads 0.
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(TRACK_INFO_SCROLL_Y_KEY, trackInfoScrollY);
            }
        }
        outState.putString(TRACK_INFO_TITLE_KEY, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM_KEY, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST_KEY, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR_KEY, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST_KEY, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION_KEY, trackInfoDescription);
        outState.putBoolean(PROGRESS_VISIBLE_KEY, progressVisible);
        outState.putBoolean(NEED_REFRESH_ACTION_KEY, needRefreshAction);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE_KEY, playlistExpandable);
        outState.putString(STATUS_TEXT_KEY, statusText);
    }

    /*
     * This method starts the activity.  We bind to the AudioService and register
     * the receivers for the broadcasts of the AudioService, the SetRingtoneService
     * and the playlist manager.
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        // Binds with the START action unless a bind is pending or done, registers each receiver
        // not yet registered, and refreshes the seek bar.
        super.onStart();
        InterstitialAdManager.onActivityStarted(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), ringtoneIndex);

        streamType = PodcastPreferences.getStreamType(this);

        if (!serviceBound && !bindRequested) {
            // bind to the AudioService so we can use the methods it exposes
            bindRequested = true;
            Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // create a receiver that receives state change notifications from the AudioService
        if (audioServiceReceiver == null) {
            IntentFilter audioFilter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR");
            audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio121180$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, audioFilter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio121180$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, ringtoneFilter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter playlistFilter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.Audio121180.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121180.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121180.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121180.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121180.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio121180$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, playlistFilter);
            }
        }

        // Until a service is bound this only disables the seek bar.
        updateSeekBar();
    }

    /*
     * This method stops the activity.  We save the playlist, unbind from the
     * AudioService and unregister the receivers.
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
        // Saves an expandable playlist unless the manager is still working on it, cancels
        // loadTask, unbinds, unregisters and drops the receivers, clears cached views and hides
        // the refresh progress.
        super.onStop();

        if (playlistExpandable && !Audio121180_PlaylistManager.isLoadingOrExpanding(this)) {
            savePlaylist();
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        // Unbinding after a requested but unconfirmed bind matches the earlier bindService call,
        // so the connection does not outlive the activity's visible period.
        if (serviceBound || bindRequested) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }

        // unregister the receivers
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

        // clear UI references
        trackTitleView = null;
        // Cleared so the next updateSeekBar and resetSeekBar look the views up again.
        seekBar = null;

        hideRefreshProgress();

        InterstitialAdManager.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService audioService = this.audioService;
    }
}
