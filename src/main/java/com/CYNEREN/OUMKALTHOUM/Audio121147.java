/*
 * Shows one playlist in a list, identified by a constant id, and drives its playback through a
 * bound AudioService, with AudioCacheService for downloads and SetRingtoneService for ringtones.
 * In onCreate the playlist is either requested from Audio121147_PlaylistManager or built at once
 * from resource arrays. The manager's answers arrive through Audio121147$PlaylistManagerReceiver,
 * which replaces the playlist field and calls updateList. onStart binds the player service and
 * registers three receivers, and onStop saves, unbinds and unregisters them, so the receivers act
 * only between those calls. Shuffle and repeat live in a named preferences file read back by
 * getShuffleMode and getRepeatMode.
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

/**
 * An activity that displays a playlist of audio tracks, and controls for playback.
 */
public class Audio121147 extends SherlockListActivity implements View.OnClickListener {
    /** Preference keys for the list position and playlist state */
    private static final String STARTING_POSITION = "listIndex";
    /**
     * Together with STARTING_POSITION, savePlaybackPosition writes this to the activity's own
     * preferences, and updateList reads it back to restore the scroll position.
     */
    private static final String STARTING_OFFSET = "listTop";
    /**
     * Written by savePlaybackPosition beside CURRENT_TRACK in the same per-activity file; none of
     * the methods here reads either key back.
     */
    private static final String PLAYLIST_STATE = "playerState";
    private static final String CURRENT_TRACK = "currentTrack";
    /**
     * Name of the preferences file that holds the REPEAT_MODE and PLAYLIST_MODE strings. It is
     * separate from the getPreferences file used for scroll position.
     */
    private static final String SHARED_PREFS_NAME = "com.CYNEREN.OUMKALTHOUM.AudioActivity";
    /** Dialog IDs */
    private static final int DIALOG_HELP = 0;
    /**
     * IDs passed to showDialog; onCreateDialog builds each dialog once, and onPrepareDialog fills
     * it or starts the info fetch each time it is shown.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    private static boolean sFlag = true;
    /**
     * Static, so one instance serves every instance of this activity; onCreate asks it whether the
     * action bar shows home as up for the "list" key.
     */
    private static HomeUpHelper sActionBarStyler = new HomeUpHelper();
    /**
     * Scroll offset of the track info dialog, captured in onSaveInstanceState and restored in
     * onCreate so a recreated dialog can return to it.
     */
    int trackInfoScrollY;
    /**
     * The track info strings are filled by setTrackInfo, shown by onPrepareDialog and carried
     * through onSaveInstanceState and onCreate.
     */
    String trackInfoTitle;
    String trackAlbum;
    String trackArtist;
    String trackYear;
    String trackShoutcast;
    String trackDescription;
    /**
     * Null until onCreateDialog inflates the track info layout; onPrepareDialog and
     * onSaveInstanceState check it before use.
     */
    private View trackInfoView;
    /**
     * The item whose info is being fetched. Context menu group 6 sets it and onPrepareDialog
     * consumes it. postTrackInfo, the asset error path and onDestroy clear it. It is also saved
     * across recreation, and a restored value makes onCreate load the playlist with max age 0.
     */
    AudioItem pendingTrackItem;
    /**
     * The running info fetch, kept so onDestroy can cancel it; postTrackInfo and the asset error
     * path set it back to null.
     */
    TrackInfoTask3 trackInfoTask;
    /**
     * Compared by differsFromLastHtml and saved under "LastBad7Html". Being volatile, a write on
     * one thread is seen by reads on another.
     */
    volatile String lastTrackHtml;
    boolean showingTrackInfo;
    /**
     * List scroll state restored in onRestoreInstanceState, applied once in onResume and then
     * cleared so later resumes do not jump back.
     */
    private Parcelable listState;
    /**
     * Cancelled and cleared in onStop.
     */
    PlaylistLoader loadTask;
    CacheStatusTask expansionTask;
    Playlist playlist;
    /**
     * Private and never assigned here, so it stays 0 and list row positions equal playlist indexes
     * in the context menu and click handlers.
     */
    private int positionOffset;
    /**
     * Set in onCreateOptionsMenu only when needRefresh holds. While it is null,
     * showProgressIndicator just records refreshPending so the spinner appears once the menu
     * exists.
     */
    private MenuItem refreshMenuItem;
    private boolean refreshPending;
    /**
     * Decides in onCreateOptionsMenu whether the refresh item stays in the menu. It is true when
     * the playlist is expandable and is saved across recreation.
     */
    private boolean needRefresh;
    /**
     * Gates both the reload in onRestart and the save in onStop; it comes from
     * Playlist.isExpandable in onCreate or from saved state.
     */
    private boolean playlistExpandable;
    private boolean retainingConfig;
    /**
     * updateList checks it and clears it once both the playlist and the service are present.
     */
    boolean pendingStart;
    /** Streaming audio and media control */
    SeekBar seekBar;
    /**
     * View references are looked up lazily by the setters and the receiver, and onStop drops
     * trackTitleView and seekBar so the next use finds them again.
     */
    TextView timeCurrentView;
    private TextView timeTotalView;
    private TextView trackTitleView;
    /**
     * The last title passed to setTrackTitle. The player receiver compares it with the no_track
     * string, and it is saved so onCreate can restore the title.
     */
    String statusText;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageView backgroundImage;
    /**
     * -1 marks the theme as not yet chosen, so onCreate asks ActionBarHelper only once per
     * instance.
     */
    int themeId = -1;
    /** Playback control and background service connection */
    AudioService audioService;
    /**
     * Null while the cache service is not bound; the context menu then falls back to starting
     * AudioCacheService with an intent.
     */
    AudioCacheService audioCacheService;
    /**
     * Re-read from PodcastPreferences on every onStart.
     */
    private StreamType playerMode = StreamType.STREAM;
    private Audio121147$AudioServiceReceiver audioServiceReceiver;
    private Audio121147$PlaylistManagerReceiver playlistReceiver;
    private Audio121147$SetRingtoneReceiver ringtoneReceiver;
    /**
     * One Toast is reused by showToast so a new message replaces the shown one.
     */
    private Toast toast = null;
    boolean startNotified;
    /**
     * serviceBound and serviceBindPending together stop onStart from binding twice and tell onStop
     * whether unbindService is due; onStop resets both.
     */
    boolean serviceBound = false;
    private boolean serviceBindPending = false;
    /** Capabilities */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareActionEnabled = true;
    // Share provider of the options menu, kept so its intent can follow track changes
    private ShareActionProvider shareActionProvider;
    boolean blinkVisible = false;
    /**
     * Created with the activity, so runnables posted to it from worker callbacks run on the thread
     * that built the activity, its main thread.
     */
    private final Handler handler = new Handler();
    /** Display rotation at creation time */
    private int lastRotation = -1;
    /**
     * Connection objects and runnables are built with this activity, so they can reach its
     * package-private fields.
     */
    private ServiceConnection audioConnection = new AudioServiceConnection9(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection27(this);
    ProgressTimer progressTimer = new ProgressTimer(new BlinkRunnable17(this));
    /** Background task that updates seek bar */
    Runnable progressRunnable = new ProgressUpdateRunnable14(this);

    //***************************************************************************
    //***************************************************************************

    /**
     * Formats a showable description of the specified {@link AudioItem}.
     * 
     * @param item - The item to describe.
     * 
     * @return A showable description of the specified {@link AudioItem}.
     */
    private String describeItem(AudioItem item) {
        // The result goes through R.string.listening_to. A null item, or an item with neither a
        // title nor item.getUri(), yields "" instead.
        String desc = "";
        // Each part counts only when non-null and non-empty, so an empty album behaves like a
        // missing one.
        String title = null;
        String album = null;
        String artist = null;
        String year = null;
        boolean hasTitle = false;
        boolean hasAlbum = false;
        boolean hasArtist = false;
        boolean hasYear = false;

        if (item != null) {
            title = item.getTitle();
            hasTitle = (title != null && title.length() > 0);
            if (hasTitle) {
                desc = title;
                album = item.getAlbum();
                artist = item.getArtist();
                year = item.getYear();
                hasAlbum = (album != null && album.length() > 0);
                hasArtist = (artist != null && artist.length() > 0);
                hasYear = (year != null && year.length() > 0);
                // Example: title "T", album "A", artist "B", year "Y" gives "T (A, B, Y)". Without
                // album it gives "T (B, Y)", and with only a year "T (Y)".
                if (hasAlbum || hasArtist || hasYear) {
                    desc = title+ " (";
                    if (hasAlbum) {
                        desc = desc+ album;
                        if (hasArtist) {
                            desc = desc+ ", "+artist;
                        }
                        if (hasYear) {
                            desc = desc+ ", "+year;
                        }
                    } else if (hasArtist) {
                        desc = desc+ artist;
                        if (hasYear) {
                            desc = desc+ ", "+year;
                        }
                    } else if (hasYear) {
                        desc = desc+ year;
                    }
                    desc = desc+ ")";
                }
                // When item.showsUri() holds, item.getUri() is appended after a single space. Title "T" with
                // URI "u" gives "T u", and with album "A" it gives "T (A) u".
                if (item.showsUri()) {
                    desc = (desc.length() > 0) ? desc+ " " : desc;
                    desc = desc+ item.getUri();
                }
            } else {
                // Without a title the description falls back to item.getUri(). If that is empty too,
                // the description stays "".
                title = item.getUri();
                hasTitle = (title != null && title.length() > 0);
                if (hasTitle) {
                    desc = item.getUri();
                }
            }
        }

        // A non-empty text is wrapped in the listening_to string; an empty one stays "", and
        // callers then substitute the app name.
        desc = (desc.length() > 0) ? getString(R.string.listening_to, desc) : "";
        return desc;
    }
    /**
     * Sets the file to play as ringtone/notification/alarm.
     * 
     * @param audioIndex - Index of the stream in the playlist that should be set.
     * @param type - One of {@link RingtoneManager#TYPE_RINGTONE},
     * {@link RingtoneManager#TYPE_NOTIFICATION}, or {@link RingtoneManager#TYPE_ALARM}.
     */
    private void setAsRingtone(int audioIndex, int type) {
        // These extra keys must match the ones SetRingtoneService reads.
        final String AUDIO_ITEM_EXTRA = "com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_ITEM";
        final String AUDIO_FOLDER_EXTRA = "com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_FOLDER";
        final String RINGTONE_TYPE_EXTRA = "com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_TYPE";

        AudioItem item = null;

        // Storage is checked before the playlist is touched. Any state other than
        // Environment.MEDIA_MOUNTED, including read-only, stops here with a message.
        String extState = Environment.getExternalStorageState();
        boolean externalStorage = Environment.MEDIA_MOUNTED.equals(extState);

        if (!externalStorage) {
            // ringtoneTypeName throws IllegalArgumentException for a type other than the three
            // RingtoneManager constants, so such a type fails here when storage is unavailable.
            Toast.makeText(this, getString(
                    R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)),
                    Toast.LENGTH_LONG).show();
            return;
        }

        if (playlist != null) {
            // An index that playlist.isValidIndex() rejects is treated like a missing item, so the user gets
            // the could-not-get-item message instead of an exception.
            item = (playlist.isValidIndex(audioIndex)) ? playlist.getItem(audioIndex) : null;
            if (item != null) {
                // Items for which item.getStreamType().isLive() holds are refused for all three types, before the
                // device check.
                if (item.getStreamType().isLive()) {
                    Toast.makeText(this, getString(
                            R.string.unable_to_set_live_stream, ringtoneTypeName(type)),
                            Toast.LENGTH_LONG).show();
                } else if (!isPhoneDevice() && type == RingtoneManager.TYPE_RINGTONE) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                            Toast.LENGTH_LONG).show();
                } else {
                    // Reached only after storage, playlist, index, live-stream and device checks
                    // all pass. The service receives the item, the playlist folder and the type,
                    // and its outcome comes back as RINGTONE_SET or ERROR broadcasts to
                    // Audio121147$SetRingtoneReceiver.
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra(AUDIO_ITEM_EXTRA, item);
                    intent.putExtra(AUDIO_FOLDER_EXTRA, playlist.getFolder());
                    intent.putExtra(RINGTONE_TYPE_EXTRA, type);
                    startService(intent);
                }
            } else {           
                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager service to load the saved JSON file, passing the largest age it
     * should accept. The answer comes back as a LOADED or NOT_LOADED broadcast, and on NOT_LOADED
     * the receiver calls expandPlaylist.
     */
    private void loadPlaylistFile(long maxAgeMillis) {
        final String LOAD_ACTION =
                           "com.CYNEREN.OUMKALTHOUM.Audio121147.PlaylistManager.action.LOAD";
        final String FILENAME_EXTRA =
                           "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME";
        final String MAX_AGE_EXTRA =
                           "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS";

        Intent intent = new Intent(LOAD_ACTION, null,Audio121147.this, Audio121147_PlaylistManager.class);
        // The same file name is used by expandPlaylist and savePlaylist, so load, expand and save
        // all work on one file.
        intent.putExtra(FILENAME_EXTRA, "Audio121147_playlist.json");
        intent.putExtra(MAX_AGE_EXTRA, maxAgeMillis);
        startService(intent);
    }
    /**
     * Populates the current list view from the current playlist.
     * 
     * @param listView - The list view to populate.
     */
    final void updateList(ListView listView) {
        // A null list view skips everything, including the pendingStart handling.
        if (listView != null) {
            // The adapter is created once. After that it only receives the new playlist through
            // adapter.setPlaylist(), so the list keeps one adapter across reloads.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist,
                           R.layout.audio_list_row_audio121147));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // Scroll position comes from the activity's own preferences written by
            // savePlaybackPosition; with nothing stored, the list goes to row 0 with offset 0.
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt(STARTING_POSITION, 0);
                int offset = prefs.getInt(STARTING_OFFSET, 0);
                getListView().setSelectionFromTop(index, offset);
            }
            if (pendingStart && playlist != null && audioService != null) {
                boolean thisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // Playback starts from track 0 only when audioService.isPreparing() holds, or when
                // audioService.isPaused() holds and the service holds some other playlist.
                if (audioService.isPreparing() || (audioService.isPaused() && !thisPlaylist)) {
                    playTrackAt(0);
                }
                // Cleared only when playlist and service were both present, so an early call
                // leaves the request for a later updateList.
                pendingStart = false;
            }
        }
    }
    /**
     * Fills the track info fields from the specified item and its stream metadata.
     * 
     * @param item - The item whose info is shown.
     * @param metadata - The stream metadata, or null or the empty metadata if there is none.
     */
    final void setTrackInfo(AudioItem item, StreamMetadata metadata) {
        // StreamMetadata.empty() is compared by identity. Only that exact instance counts as no
        // metadata; an equal but distinct object takes the full branch.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            // The platform line separator is used between all parts of the info text.
            String newline = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                // Example: title "Song" with metadata.getSongTitle() "Live" gives "Song", two line
                // separators, then "Live".
                trackInfoTitle = item.getTitle()+ newline+ newline+ metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // Builds five lines. The first is online or offline, depending on whether metadata.getStatus()
            // is non-zero. Then come current listeners with metadata.getCurrentListeners() and metadata.getUniqueListeners(), peak
            // listeners, maximum listeners and bitrate.
            trackShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
                               : getString(R.string.metadata_status_offline)).append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                               Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_peak_listeners,
                               Integer.valueOf(metadata.getPeakListeners()))).append(newline)
                    .append(getString(R.string.metadata_max_listeners,
                               Integer.valueOf(metadata.getMaxListeners()))).append(newline)
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
                    .toString();
        } else {
            // Both branches read item, so item must be non-null.
            trackInfoTitle = item.getTitle();
            trackShoutcast = "";
        }
        // Artist, album and year are always blanked here, so onPrepareDialog hides those three
        // sections. The description always comes from item.getDescription().
        trackArtist = "";
        trackAlbum = "";
        trackYear = "";
        trackDescription = item.getDescription();
    }
    /**
     * Clears the running track info task and posts the result to the UI thread.
     */
    final void postTrackInfo(AudioItem item, StreamMetadata tags) {
        // Cleared before posting, so a new request can start as soon as this result is queued.
        trackInfoTask = null;
        pendingTrackItem = null;

        if (handler != null) {
            // PlayItemRunnable2 carries the item and tags to the handler's thread.
            handler.post(new PlayItemRunnable2(this, item, tags));
        }
    }
    /**
     * Presents an indicator of whether shuffle is enabled.
     * 
     * @param order - The {@link PlayOrder} of the shuffle setting.
     */
    final void updateShuffleIcon(PlayOrder order) {
        // Looked up on each call, and a layout without the icon makes this a no-op.
        ImageView shuffleIcon = (ImageView)findViewById(R.id.indicator_shuffle);
        if (shuffleIcon != null) {
            switch (order) {
                case SEQUENTIAL:
                    shuffleIcon.setImageDrawable(getResources().
                               getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    shuffleIcon.setImageDrawable(getResources().
                               getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                // Any other PlayOrder shows the off icon.
                default:
                    shuffleIcon.setImageDrawable(getResources().
                               getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }
    /**
     * Saves the shuffle setting and shows a message.
     * 
     * @param order - The {@link PlayOrder} of the shuffle setting.
     * @param newToastText - The message to show, which may be null for no message.
     */
    private void setShuffleMode(PlayOrder order, String newToastText) {
        Playlist service;
        
        // The local playlist is updated first. playlist.shuffle() runs only when switching to SHUFFLE,
        // never when switching back to SEQUENTIAL.
        if (playlist != null) {
            playlist.setPlayOrder(order);
            if (order == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        if (audioService != null) {
            service = audioService.getPlaylist();
        }else{
            service = null;
        }
        // The service's playlist gets the same order. Its shuffle() is skipped when a local playlist
        // exists and service.hasSameOrder(playlist) holds.
        if (service != null) {
            service.setPlayOrder(order);
            if (order == PlayOrder.SHUFFLE) {
                if ((playlist != null) ? !service.hasSameOrder(playlist) : true) {
                    service.shuffle();
                }
            }
        }
        
        updateShuffleIcon(order);
        
        // Stored under PLAYLIST_MODE in SHARED_PREFS_NAME, which getShuffleMode reads back.
        // commit() writes synchronously before the toast.
        SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_NAME,Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putString("PLAYLIST_MODE", order.name());
                ed.commit();
            }
        }
        if (newToastText != null && newToastText.length() > 0) {
            showToast(newToastText);
        }
    }
    /**
     * Presents an indicator of whether repeat is enabled.
     * 
     * @param mode - The {@link RepeatMode} of the repeat setting.
     */
    final void updateRepeatIcon(RepeatMode mode) {       
        ImageView repeatIcon = (ImageView)findViewById(R.id.indicator_repeat);
        if (repeatIcon != null) {
            switch (mode) {
                case OFF:
                    repeatIcon.setImageDrawable(getResources().
                               getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    repeatIcon.setImageDrawable(getResources().
                               getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    repeatIcon.setImageDrawable(getResources().
                               getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                // Any other RepeatMode shows the off icon.
                default:
                    repeatIcon.setImageDrawable(getResources().
                               getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }
    /**
     * Saves the playlist repeat setting and service repeat setting. Also saves the mode as a
     * preference and shows a message.
     * 
     * @param mode - The {@link RepeatMode} of the repeat setting.
     * @param newToastText - The message to show, which may be null for no message.
     */
    private void setRepeatMode(RepeatMode mode, String newToastText) {
        // Unlike shuffle, repeat is set on the service itself rather than on the service's
        // playlist, and the local playlist is updated second.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIcon(mode);
        // Saved under REPEAT_MODE, the key getRepeatMode reads.
        SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putString("REPEAT_MODE", mode.name());
                ed.commit();
            }
        }
        if (newToastText != null && newToastText.length() > 0) {
            showToast(newToastText);
        }
    }
    /**
     * Shows the pause button while this playlist is playing, and the play button otherwise.
     * 
     * @param playing - Whether playback is running.
     */
    final void updatePlayPauseButtons(boolean playing) {
        // playing counts only when the service holds this playlist, so for another list the play
        // button shows even during playback. Exactly one of the two buttons is visible afterwards.
        boolean showPause = playing && isPlayingThisPlaylist();
        
        // Cached after the first lookup; a missing view leaves that button untouched.
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Returns whether the specified address is set and differs from the last failed one.
     * 
     * @param html - The address to check.
     * 
     * @return true if the address is not null and differs from the last failed one.
     */
    final boolean differsFromLastHtml(String html) {
        // Example: with lastTrackHtml "a", the address "b" gives true, "a" gives false, and null
        // always gives false.
        if (html != null && !html.equals(lastTrackHtml)) {
            return true;
        }
        return false;
    }
    /**
     * Returns whether the specified track has been stored in the cache.
     * 
     * @param uri - The address of the track.
     * 
     * @return true if the cache service is bound and the cached file exists.
     */
    final boolean isTrackCached(String uri) {
        // The checks run left to right, so audioCacheService.getPath() is never called without a bound
        // cache service or with a null or empty uri. exists() reads the file system on the calling
        // thread.
        return audioCacheService != null && uri != null && uri.length() > 0
                   && new File(audioCacheService.getPath(uri)).exists();
    }
    /**
     * Starts the track at the specified index playing, and attempts to bind the service if
     * it isn't already bound.
     * 
     * @param index - The index of the track in a playlist to start.
     */
    final void playTrackAt(int index) {
        AudioItem item;
        
        // The current index is set on the playlist before the service receives it, so the service
        // starts on this index.
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        // The item comes from the list adapter, so getListAdapter() must be non-null here. A null
        // item or an unbound service skips playback entirely.
        item = (AudioItem)getListAdapter().getItem(index);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);
            
            // The play action and class come from the service object itself, and TRACK_INDEX tells
            // it which track to start.
            Intent eIntent = new Intent(audioService.getPlayAction(), null,
                       this, audioService.getClass());
            eIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", index);
            startService(eIntent);
            // Dropping the title view makes updateSeekBar and setTrackTitle look it up again;
            // updateSeekBar then also sets the title from the service.
            trackTitleView = null;
            // Without a binding, the same intent is bound and serviceBindPending blocks a second
            // bind from onStart. With a binding, the seek bar is refreshed at once.
            if (!serviceBound) {
                serviceBindPending = true;
                bindService(eIntent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }
    /**
     * Hands the specified playlist to the service. If the service already holds an
     * equivalent list, its current track and state are carried over.
     * 
     * @param newPlaylist - The playlist to give to the service.
     */
    final void syncServicePlaylist(Playlist newPlaylist) {
        // Without a bound service or a new playlist nothing happens.
        if (audioService != null && newPlaylist != null) {
            Playlist service = audioService.getPlaylist();
            if (service != null) {
                // Suppose the service's list is not this activity's current playlist and
                // service.isSamePlaylist(newPlaylist) fails. Then the method returns early: the service keeps
                // its own list and newPlaylist is never handed over.
                if (!service.equals(playlist)) {
                    if (!service.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's current index is kept only if its item there matches
                    // audioService.getCurrentItem(). Otherwise the service's current track is searched for in
                    // newPlaylist, first as an item and then by its URI.
                    int index = service.getCurrentIndex();
                    if (index == -1 ||
                               !AudioItem.isSameItem(service.getItem(index), audioService.getCurrentItem())) {
                        AudioItem trackItem = audioService.getCurrentItem();
                        if (trackItem != null) {
                            // Example: the service is at index 3, but its item there is not the
                            // current item. If that current item is at index 5 in newPlaylist, 5
                            // is used; if neither item nor URI is found, index stays -1.
                            index = newPlaylist.indexOf(trackItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(trackItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // The index is applied only when newPlaylist.isValidIndex(index) accepts it, so a failed
                    // search leaves the selection unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // audioService.getState() is the player state, the value compared with PlayerState
                // elsewhere. It is copied onto the new playlist.
                newPlaylist.setPlayerState(audioService.getState());
            }
            // The handover also happens when the service held no playlist, in which case no index
            // or state was copied.
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }
    /**
     * Replaces any existing Toast with the specified message. Using this method prevents
     * a later message from taking a long time to go through a queue of existing ones.
     * 
     * @param message - The message to display.
     */
    private void showToast(String message) {
        // A null or empty message is ignored. Otherwise the one Toast is created on first use and
        // then only has its text replaced and is shown again.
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
    /**
     * Returns the text name of the specified ringtone type.
     * 
     * @param type - One of {@link RingtoneManager#TYPE_RINGTONE},
     * {@link RingtoneManager#TYPE_NOTIFICATION}, or {@link RingtoneManager#TYPE_ALARM}.
     * 
     * @return A text name corresponding to the specified ringtone type.
     */
    private String ringtoneTypeName(int type) {
        String typeName;
        
        switch (type) {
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
                // Only the three RingtoneManager constants are accepted; callers pass them
                // directly from the context menu groups.
                throw new IllegalArgumentException("Invalid type: "+type);
        }
        return typeName;
    }
    /**
     * Sets the total time of the track.
     * 
     * @param time - The time to show.
     */
    private void setTimeTotal(String time) {
        // Looked up once and cached; a layout without the view makes this a no-op.
        if (timeTotalView == null) {
            timeTotalView = (TextView)findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(time);
        }
    }
    /**
     * Sets the current time of the track.
     * 
     * @param time - The time to show.
     */
    final void setTimeCurrent(String time) {
        // Same caching as setTimeTotal; the player receiver also checks this field before changing
        // its visibility.
        if (timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(time);
        }
    }
    /**
     * Builds the playlist and asks the playlist manager service to expand and save it.
     */
    final void expandPlaylist() {
        // These action and extra keys must match the ones Audio121147_PlaylistManager reads.
        final String EXPAND_ACTION =
                         "com.CYNEREN.OUMKALTHOUM.Audio121147.PlaylistManager.action.EXPAND";
        final String FILENAME_EXTRA =
                         "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME";
        final String SAVE_EXTRA =
                         "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
        final String FILES_RES_ID_EXTRA =
                         "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID";
        final String TITLES_RES_ID_EXTRA =
                         "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID";
        final String DESCRIPTIONS_RES_ID_EXTRA =
                         "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
        final String TRACK_TYPES_RES_ID_EXTRA =
                         "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID";
        
        String filenameOrUri = null;
        
        Intent eIntent = new Intent(EXPAND_ACTION, null, getApplicationContext(),
                         Audio121147_PlaylistManager.class);
        // Same playlist id as the direct build in onCreate, so both sources produce lists that
        // compare as the same playlist.
        filenameOrUri = "Audio121147/playlist_578173_608504_121147";
        // Shuffle and repeat come from preferences, so a rebuilt list keeps the user's choice; the
        // owner is this activity's class name.
        Playlist expanded = (new PlaylistExpander(Audio121147.this)).setId(filenameOrUri)
                         .setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode())
                         .setOwner(getClass().getName()).build();
        if (expanded != null) {
            // The built list is handed to the manager through this static setter; the receiver
            // later reads the result back with getCurrentPlaylist.
            Audio121147_PlaylistManager.setCurrentPlaylist(expanded);
            // The track resource arrays are passed by ID, and the service reads them itself.
            eIntent.putExtra(FILES_RES_ID_EXTRA, R.array.Audio121147_track_files);
            eIntent.putExtra(TITLES_RES_ID_EXTRA, R.array.Audio121147_track_titles);
            eIntent.putExtra(DESCRIPTIONS_RES_ID_EXTRA,R.array.Audio121147_track_descriptions);
            eIntent.putExtra(TRACK_TYPES_RES_ID_EXTRA, R.array.Audio121147_track_types);
            
            eIntent.putExtra(FILENAME_EXTRA, "Audio121147_playlist.json");
            
            // Asks the manager to save the file after expanding, so a later loadPlaylistFile finds
            // it.
            eIntent.putExtra(SAVE_EXTRA, true);
            startService(eIntent);
            // The spinner stays until the EXPANDED broadcast or an ERROR_EXPANDING error reaches
            // the playlist receiver.
            showProgressIndicator();
        } else {
            // On a failed build no request is sent; the list is refreshed with the current
            // playlist field, which may still be null.
            Toast.makeText(Audio121147.this, R.string.unable_to_expand_playlist,
                        Toast.LENGTH_LONG).show();
            updateList(getListView());
        }
    }
    /**
     * Sets the track title.
     * 
     * @param title - The title to show.
     */
    final void setTrackTitle(String title) {
        // Stored first, so the title survives recreation through onSaveInstanceState even when the
        // view is missing.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
        // The share intent follows every title change once onCreateOptionsMenu has stored the
        // provider.
        if (shareActionProvider != null) {
            shareActionProvider.setShareIntent(buildShareIntent());
        }
    }
    /**
     * Returns the playlist repeat mode.
     * 
     * @return the playlist repeat mode.
     */
    final RepeatMode getRepeatMode() {
        // Enum.valueOf either returns a constant or throws, so mode is null afterwards only when
        // prefs was null. An unknown stored name throws IllegalArgumentException.
        RepeatMode mode = null;
        
        SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE",
                       RepeatMode.OFF.name()));
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getRepeatMode();
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = RepeatMode.OFF;
            }
        }
        return mode;
    }
    /**
     * Returns the playlist shuffle mode.
     * 
     * @return the playlist shuffle mode.
     */
    final PlayOrder getShuffleMode() {
        // Same rule as getRepeatMode, with SEQUENTIAL as the stored default.
        PlayOrder order = null;
        
        SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            order = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE",
                       PlayOrder.SEQUENTIAL.name()));
        }
        if (order == null) {
            if (playlist != null) {
                order = playlist.getPlayOrder();
            } else if (audioService != null) {
                order = audioService.getPlayOrder();
            } else {
                order = PlayOrder.SEQUENTIAL;
            }
        }
        return order;
    }
    /**
     * Saves the current scroll position and the playlist state.
     */
    private void savePlaybackPosition() {
        View v;
        // The first visible row and its top pixel offset feed setSelectionFromTop in updateList.
        // Example: row 7 scrolled up by 20 px stores 7 and -20.
        final int index = getListView().getFirstVisiblePosition();
        final int offset;

        v = getListView().getChildAt(0);
        // An empty list has no child, so the offset is 0.
        offset = (v == null) ? 0 : v.getTop();

        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putInt(STARTING_POSITION, index);
                ed.putInt(STARTING_OFFSET, offset);
                if (playlist != null) {
                    // The name of playlist.getPlayerState() and the current index are stored in the same
                    // per-activity file.
                    ed.putString(PLAYLIST_STATE, playlist.getPlayerState().name());
                    ed.putInt(CURRENT_TRACK, playlist.getCurrentIndex());
                }
                ed.commit();
            }
        }
    }
    /**
     * Returns whether the service is bound and its playlist is this activity's playlist.
     * 
     * @return Whether the service's playlist is this activity's playlist.
     */
    final boolean isPlayingThisPlaylist() {
        // Null checks run first, so isSamePlaylist is only called with a bound service and a
        // playlist.
        return (audioService != null && playlist != null && playlist
                .isSamePlaylist(audioService.getPlaylist()));
    }
    /**
     * Returns whether this device has a telephone radio.
     * 
     * @return Whether this device has a telephone radio, or true if unknown.
     */
    private boolean isPhoneDevice() {
        // Defaults to true when no TelephonyManager is available, so ringtone setting is allowed
        // in that case.
        boolean isPhone = true;
        final TelephonyManager tm = (TelephonyManager)this.getSystemService(
                   Context.TELEPHONY_SERVICE);
        
        if (tm != null) {
            int phoneType = tm.getPhoneType();
            isPhone = (phoneType != TelephonyManager.PHONE_TYPE_NONE);
        }
        return isPhone;
    }
    /**
     * Builds an intent for sharing the currently playing track.
     * 
     * @return An intent for sharing the current track.
     */
    private Intent buildShareIntent() {
        // Built fresh on each call from the current service and playlist state; the share action
        // and onCreateOptionsMenu both use it.
        String desc = "";

        // Sources in order of priority: the service's now-playing text when audioService.hasTrack()
        // holds; the playlist's current item when one is selected; the app title from
        // ActionBarHelper.
        if (audioService != null && audioService.hasTrack()) {
            desc = audioService.getNowPlayingText();
            if (desc != null && desc.length() > 0 && !desc.equals(getString(R.string.no_track))) {
                desc = getString(R.string.listening_to, desc);
            } else {
                desc = "";
            }
            AudioItem item = audioService.getCurrentItem();
            // Same suffix rule as describeItem: item.getUri() follows one space when item.showsUri() holds.
            if (item != null && item.showsUri()) {
                desc = (desc.length() > 0) ? desc+ " " : desc;
                desc = desc+ item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            desc = describeItem(playlist.getCurrentItem());
        }
        // An empty result falls back to listening_to with ActionBarHelper.getAppName(this, themeId).
        desc = (desc.length() == 0) ? getString(R.string.listening_to,
                ActionBarHelper.getAppName(Audio121147.this, themeId)) : desc;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, desc);

        return intent;
    }
    /**
     * Shows a spinner in the refresh menu option, or marks it to be shown once the option exists.
     */
    private void showProgressIndicator() {
        // Without the menu item the request is only remembered; onCreateOptionsMenu calls this
        // again when refreshPending is set.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshPending = false;
        } else {
            refreshPending = true;
        }
    }
    /**
     * Clears the spinner from the refresh menu option and any pending request to show it.
     */
    final void hideProgressIndicator() {
        // refreshPending is cleared either way, so a spinner request made before the menu existed
        // is dropped as well.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshPending = false;
    }
   /**
    * Updates the seek bar and the time display from the service's current track.
    */
    final void updateSeekBar() {
        // Looked up on every call, which also restores the reference that onStop clears.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            // The bar is enabled only while the service holds this playlist; otherwise it is
            // disabled and none of the time fields change.
            if (audioService != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    // The maximum is the track duration, in the same units as getPosition and the
                    // POSITION_CHANGED offsets.
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int pos = audioService.getPosition();
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setTimeCurrent(TimeFormatter.format(pos));
                    } else {
                        seekBar.setProgress(0);
                        setTimeCurrent("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTimeTotal(TimeFormatter.format(duration));
                    } else {
                        setTimeTotal("0:00");
                    }
                    // The next refresh is posted one second later, and only while audioService.isPlaying()
                    // holds. The same value selects the pause button below.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new SeekBarListener17 is attached on each call and replaces the previous
                // listener.
                seekBar.setOnSeekBarChangeListener(new SeekBarListener17(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }
    /**
     * Saves the current playlist using {@link Audio121147_PlaylistManager}.
     */
    final void savePlaylist() {
        final String SAVE_ACTION =
                   "com.CYNEREN.OUMKALTHOUM.Audio121147.PlaylistManager.action.SAVE";
        final String FILENAME_EXTRA =
                   "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME";
        
        Intent intent = new Intent(SAVE_ACTION, null, this, Audio121147_PlaylistManager.class);
        intent.putExtra(FILENAME_EXTRA, "Audio121147_playlist.json");
        // The current playlist is set on the manager before the service starts, so the save works
        // on this list.
        Audio121147_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }
    /* (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    /* (non-Javadoc)
     * @see android.app.Activity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // InterstitialAdManager is told first, then the normal back handling runs.
        InterstitialAdManager.onActivityBackPressed(this);
        super.onBackPressed();
    }
    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        int id;
        
        if (v != null) {
            id = v.getId();
            // Play hands the local playlist to the service and starts its play action at the
            // playlist's current index, or 0 without a playlist. Nothing happens while the service
            // is unbound.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent eIntent = new Intent(audioService.getPlayAction(), null,
                               this, audioService.getClass());
                    eIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX",
                               (playlist != null) ? playlist.getCurrentIndex() : 0);
                    eIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
                    startService(eIntent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null,
                               this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null,
                               this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // When the service holds this playlist it moves the track itself; otherwise only
                // the local selection moves and the list is redrawn without playback.
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPrevAction(), null,
                               this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                               Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null,
                               this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.advance(AdvanceReason.MANUAL);
                    BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // The toggle reads the current order from preferences rather than from the
                // playlist.
                if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
                    setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode mode = getRepeatMode();
                
                // Repeat cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for
                // each step.
                switch (mode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS,
                                   getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }
    /* (non-Javadoc)
     * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // The item ID is the list row position, set when the menu items were added in
        // onCreateContextMenu; -1 goes straight to the superclass.
        int itemId = item.getItemId();
        boolean handled = false;
        Intent intent;
        
        if (itemId != -1) {
            // positionOffset is added back to the row ID to get the playlist index.
            final int position = positionOffset+itemId; 
            final int groupId = item.getGroupId();
            
            // The group ID picks the action. onCreateContextMenu adds groups 1 to 4 and 6, and
            // groups 11 to 19 are handled here as well.
            switch (groupId) {
                case 1:
                    if (ringtoneEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (shareEnabled) {
                        // A missing playlist or item shows an error, and no share activity starts.
                        intent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                String desc = describeItem(audioItem);

                                desc = (desc.length() == 0) ? getString(R.string.listening_to,
                                           ActionBarHelper.getAppName(this, themeId)) : desc;
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, desc);
                            } else {
                               Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                           Toast.LENGTH_LONG).show();
                            }
                        } else {
                           Toast.makeText(this, R.string.error_no_playlist,
                                           Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(position);
                        if (track != null) {
                            track.getStreamType().isLive();
                            // Stores the item before showDialog, because onPrepareDialog reads
                            // pendingTrackItem to start the fetch.
                            pendingTrackItem = track;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(position);
                        // Groups 11 and 12 differ only in autoplay: true for 11, false for 12.
                        // Both apply only when track.isCacheable() holds and track.getStreamType().isLive() does not. A bound
                        // cache service is called directly; otherwise an intent starts
                        // AudioCacheService.
                        if (track != null && track.isCacheable()) {
                            if (!track.getStreamType().isLive()) {
                                if (audioCacheService != null) {
                                   (audioCacheService).startDownload(track.getUri(), false, true);
                                } else {
                                    intent = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD", null,
                                               getApplicationContext(), AudioCacheService.class);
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
                        AudioItem track = playlist.getItem(position);
                        if (track != null && track.isCacheable()) {
                            if (!track.getStreamType().isLive()) {
                                if (audioCacheService != null) {
                                    (audioCacheService).startDownload(track.getUri(), false, false);
                                } else {
                                    intent = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD", null,
                                               getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", track.getUri());
                                    intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                case 13:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem track = playlist.getItem(position);
                        if (track != null) {
                            // Cancelling needs a bound cache service; without one this group does
                            // nothing.
                            audioCacheService.cancelDownload(track.getUri());
                        }
                    }
                    break;
                case 14:
                    // Groups 14 and 15 both start the track at this index through playTrackAt.
                    playTrackAt(position);
                    break;
                case 15:
                    playTrackAt(position);
                    break;
                case 16:
                    if (audioService != null && playlist != null) {
                        // Groups 16 and 17 send pause and stop only when the service holds this
                        // playlist and playlist.isCurrentIndex(position) holds. Otherwise they do nothing.
                        if ((playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                   playlist.isCurrentIndex(position))) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getPauseAction(), null,
                                       this, audioService.getClass()));
                        }
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null) {
                        if ((playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                   playlist.isCurrentIndex(position))) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getStopAction(), null,
                                       this, audioService.getClass()));
                        }
                    }
                    break;
                case 18:
                    // For the playing track, the service restarts at position 0 and the cached
                    // length is reset to 0. For any other track only the cached length is reset,
                    // and only when the cache service is bound. The list is redrawn when either
                    // happened.
                    if (audioService != null && playlist != null) {
                        boolean update = false;
                        if ((playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position))) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setLength(playlist
                                           .getItemUri(position), 0);
                            }
                            update = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setLength(playlist.getItemUri(position), 0);
                            update = true;
                        }
                        if (update) {
                            BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                            if (listAdapter != null) {
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(position);
                        if (track != null) {
                            if (audioCacheService != null) {
                                // A bound cache service deletes directly; otherwise the DELETE
                                // intent starts AudioCacheService with the item's URI.
                                audioCacheService.deleteItem(track.getUri());
                            } else {
                                intent = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DELETE", null,
                                       getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", track.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    // Unknown groups return the superclass result directly and skip handled =
                    // true.
                    return super.onContextItemSelected(item);
            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }
    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Display display;
        final String ROW_COLOR = "#bebebe";

        super.onCreate(savedInstanceState);
        // The content layout must be set before the ViewStub and the control views can be found.
        setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // With View.NO_ID the inflated controls keep the IDs from their own layout, so play,
            // pause and the other controls are found by their IDs afterwards.
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView tView = (TextView)inflated.findViewById(R.id.track_title);
                if (tView != null) {
                    try {
                        // If Color.parseColor rejects the color, the text keeps its layout color.
                        tView.setTextColor(Color.parseColor(ROW_COLOR));
                    } catch (IllegalArgumentException e) {
                        // Ignore
                    }
                }
            }
        }

        // All control buttons and both indicator boxes route their clicks to onClick; missing
        // views are skipped.
        if (playButton == null) {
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
        ImageButton button = (ImageButton)findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton)findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }
        View bView = findViewById(R.id.indicator_shuffle_box);
        if (bView != null) {
            bView.setOnClickListener(this);
        }
        
        bView = findViewById(R.id.indicator_repeat_box);
        if (bView != null) {
            bView.setOnClickListener(this);
        }
        if (themeId == -1) {
            // Only fetched while themeId is -1, so a value already set is kept.
            themeId = ActionBarHelper.getThemeId((Context)this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, sActionBarStyler.shouldUseHomeAsUp(this,
                           "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }
        final ListView listView = getListView();
        // Long presses on list rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.load(backgroundImage, getResources(), R.drawable.audio121147_background_image);
        }        
        bView = findViewById(R.id.background_frosting);
        if (bView != null) {
            // ARGB color with alpha 0x7F, a dark gray about half transparent, laid over the
            // background image.
            bView.setBackgroundColor(0x7F333333);
        }
        // Read any saved list state
        boolean restoredTrackItem = false;
        // Restores the track info state, title, spinner request and refresh flags that
        // onSaveInstanceState wrote.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastTrackHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
            restoredTrackItem = (pendingTrackItem != null);
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackArtist = savedInstanceState.getString("TrackInfoArtist");
            trackYear = savedInstanceState.getString("TrackInfoYear");
            trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        pendingStart = false;
        // When the manager is not already loading or expanding, this instance starts the work.
        // Otherwise no new request is sent, and the pending LOADED or EXPANDED broadcast delivers
        // the list to the receiver registered in onStart.
        if (!Audio121147_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio121147_track_types,
                       R.array.Audio121147_track_files);
            if (playlistExpandable) {
                needRefresh = true;
                // The maximum age is 0 when the track info was showing or being fetched, and
                // otherwise 86400000 ms, which is 24 hours.
                loadPlaylistFile((showingTrackInfo || restoredTrackItem) ? 0 : 86400000);
            } else {
                // When Playlist.isExpandable reports the list as not expandable, it is built straight from
                // the resource arrays on this thread and shown at once.
                playlist = (new PlaylistExpander(Audio121147.this)).setId(
                           "Audio121147/playlist_578173_608504_121147").
                           fromResources(Audio121147.this,R.array.Audio121147_track_files,
                                      R.array.Audio121147_track_titles,
                                      R.array.Audio121147_track_descriptions,
                                      R.array.Audio121147_track_types)
                           .setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode())
                           .setOwner(getClass().getName()).build();
                updateList(listView);
            }
        } else {
            // On a fresh start the refresh and expandable flags are computed here; after
            // recreation they came from saved state.
            if (savedInstanceState == null) {
                needRefresh = playlistExpandable = Playlist.isExpandable(this,
                           R.array.Audio121147_track_types, R.array.Audio121147_track_files);
            }

            if (Audio121147_PlaylistManager.isExpanding(this)) {
                showProgressIndicator();
            }
        }
        // Volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout linlay = (LinearLayout) findViewById(R.id.contentLayout);
        InterstitialAdManager.showBanner(this,linlay);

        ScreenHelper.apply(this);

        // Save the current rotation
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        
        // The default display's rotation is stored in lastRotation.
        display = wm.getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }
    /* (non-Javadoc)
     * @see android.app.Activity#onCreateContextMenu
     * (android.view.ContextMenu, android.view.View,
     * android.view.ContextMenu.ContextMenuInfo)
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        // The cast assumes the menu comes from the list registered in onCreate.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        AudioItem item;
        // Items carry info.position as their ID; onContextItemSelected adds positionOffset back,
        // matching this sum.
        int position = info.position+positionOffset;
        
        // A row whose index playlist.isValidIndex() rejects gets no menu.
        if (playlist != null && playlist.isValidIndex(position)) {

            item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // Track info, group 6, is offered only for a non-null item; the header falls back
                // to a generic title otherwise.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone item needs both the flag and a phone radio, the same device check
            // setAsRingtone makes again.
            if (ringtoneEnabled && isPhoneDevice()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, info.position, 0,
                           R.string.audio_context_menu_notification_sound);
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
     * Returns a new Dialog corresponding to the specified ID.
     * 
     * @param id - One of {@link #DIALOG_HELP}, {@link #DIALOG_TRACK_INFO} or
     * {@link #DIALOG_GETTING_TRACK_INFO}.
     * 
     * @return A new {@link Dialog} corresponding to the specified ID.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        final Dialog dialog;
        final ProgressDialog progress;

        // Each dialog is created once per ID; later shows go through onPrepareDialog.
        switch (id) {
            case DIALOG_HELP:
                dialog = DialogFactory.createAboutDialog(this);
                break;
            case DIALOG_TRACK_INFO:
                // The inflated view is kept in trackInfoView so onPrepareDialog and
                // onSaveInstanceState can reach its fields.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
                           .setView(trackInfoView).setPositiveButton(android.R.string.ok, 
                           new ClickFlagClearerAlt(this)).setOnCancelListener(new CancelFlagClearerAlt(this)).create();
                break;
            case DIALOG_GETTING_TRACK_INFO:
                // An indeterminate spinner dialog; its cancel listener gets this activity.
                progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new LoadCancelListenerAlt(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }
    /*
     * (non-Javadoc)
     * @see com.actionbarsherlock.app.SherlockListActivity#onCreateOptionsMenu
     * (com.actionbarsherlock.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        
        // The share intent is built when the menu is created and is set on the provider with the
        // history file share_history.xml; setTrackTitle renews it when the track changes.
        if (shareActionEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareProvider =
                           (ShareActionProvider)shareItem.getActionProvider();
                shareActionProvider = shareProvider;
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // The default options are inflated after the list options, so they appear below them.
        inflater.inflate(R.menu.default_options_menu, menu);
        
        // Only with needRefresh is the refresh item kept and remembered; a spinner requested
        // earlier is applied now.
        if (needRefresh) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshPending) {
                showProgressIndicator();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }
    /* (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // InterstitialAdManager is told before the superclass destroy.
        InterstitialAdManager.onActivityDestroyed(this);

        super.onDestroy();

        AudioService service = audioService;

        // A running info fetch is cancelled so it cannot deliver to a destroyed activity.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        
        // Drawables are removed from the background view before the reference is dropped.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }
    /* (non-Javadoc)
     * @see
     * android.app.ListActivity#onListItemClick
     * (android.widget.ListView, android.view.View, int, long)
     */
    @Override
    protected void onListItemClick(ListView list,View itemView, int position, long id) {
        // Rows map to playlist indexes through positionOffset; a negative index is ignored.
        int index = position + positionOffset;
        if (index >= 0) {
            playTrackAt(index);
        }
        super.onListItemClick(list, itemView, position, id);
    }
    /*
     * (non-Javadoc)
     * @see com.actionbarsherlock.app.SherlockListActivity#onOptionsItemSelected
     * (com.actionbarsherlock.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int itemId = item.getItemId();
        
        switch (itemId) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this,
                                audioService.getClass()));
                }
                handled = true;
                break;
            // The scroll position is saved first, so updateList can restore it when the expanded
            // list arrives.
            case R.id.refresh:
                savePlaybackPosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                startActivity(buildShareIntent());
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                // These two cases change the order but report false, so the item also reaches
                // ActionBarHelper and the superclass.
                setShuffleMode(PlayOrder.SHUFFLE, null);
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(PlayOrder.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.repeat_mode_off:
                // Repeat changes from the menu need a playlist; without one the item falls through
                // to the other handlers.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService service = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }
        // Items not handled here go to ActionBarHelper.handleMenuItem(this, item) and then to the superclass.
        // The shuffle items report false above, so they also take that path.
        return (handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item));
    }
    /* (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        InterstitialAdManager.onActivityPaused(this);

        super.onPause();
        
        // Scroll position and playlist state are written on every pause, so they survive the
        // process being killed.
        savePlaybackPosition();
        retainingConfig = false;
    }
    /* (non-Javadoc)
     * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Each of the five info sections is shown only when its text is non-empty; otherwise
        // heading, line and text are all hidden. Nothing is filled unless showingTrackInfo holds
        // and the view exists.
        if (id == DIALOG_TRACK_INFO) {
            final ScrollView scrollview;
            View heading;
            View line;

            if (showingTrackInfo && trackInfoView != null) {

                TextView title = (TextView)trackInfoView.findViewById(
                           R.id.title_text);
                if (title != null) {
                    // An empty or null title shows the track_has_no_title text instead.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        title.setText(trackInfoTitle);
                    } else {
                        title.setText(getString(R.string.track_has_no_title));
                    }
                }
                heading = trackInfoView.findViewById(R.id.artist_heading);
                line = trackInfoView.findViewById(R.id.artist_line);
                TextView description = (TextView)trackInfoView
                           .findViewById(R.id.artist_text);
                if (trackArtist != null && trackArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (description != null) {
                        description.setText(trackArtist);
                        description.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (description != null) {
                        description.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                description = (TextView)trackInfoView
                           .findViewById(R.id.album_text);
                if (trackAlbum != null && trackAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (description != null) {
                        description.setText(trackAlbum);
                        description.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (description != null) {
                        description.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                description = (TextView)trackInfoView
                           .findViewById(R.id.year_text);
                if (trackYear != null && trackYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (description != null) {
                        description.setText(trackYear);
                        description.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (description != null) {
                        description.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                description = (TextView)trackInfoView
                           .findViewById(R.id.shoutcast_text);
                if (trackShoutcast != null && trackShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (description != null) {
                        description.setText(trackShoutcast);
                        description.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (description != null) {
                        description.setVisibility(View.GONE);
                    }
                }
                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                description = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackDescription != null && trackDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (description != null) {
                        description.setText(trackDescription);
                        description.setVisibility(View.VISIBLE);
                        // The scroll position is restored by posting ScrollToPositionRunnableAlt
                        // on the scroll view, so it runs after the current pass.
                        scrollview = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollview != null) {
                            final Runnable scroller = new ScrollToPositionRunnableAlt(this, scrollview);
                            scrollview.post(scroller);
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (description != null) {
                        description.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {

            // Each time the progress dialog is shown, a fetch for pendingTrackItem starts; without
            // an item a toast runnable is posted instead.
            AudioItem item = pendingTrackItem;
            
            if (item != null) {
                // When item.getStreamType().isLive() holds, metadata is fetched from item.getUri(). If that address
                // equals lastTrackHtml, the empty metadata is posted at once instead.
                if (item.getStreamType().isLive()) {
                    if (differsFromLastHtml(item.getUri())) {
                        pendingTrackItem = item;
                        ItemPlaybackListenerAlt callback = new ItemPlaybackListenerAlt(this, item);
                        StreamInfoTask playbackTask = new StreamInfoTask(callback);
                        trackInfoTask = playbackTask;
                        // The task runs on the item's URI and stays in trackInfoTask so onDestroy
                        // can cancel it.
                        playbackTask.execute(item.getUri());
                    } else {
                        postTrackInfo(item, StreamMetadata.empty());
                    }
                } else {
                    pendingTrackItem = item;
                    TrackInfoCallbackAlt callback = new TrackInfoCallbackAlt(this,
                               item);
                    // When item.isAsset() holds, the file is opened from the app's assets, with the
                    // playlist folder prepended when set. Example: folder "music" and URI "t.mp3"
                    // open "music/t.mp3".
                    if (item.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(callback);
                        trackInfoTask = task;
                        try {
                            String uri = item.getUri();
                            String folder = (playlist != null) ? playlist.getFolder() : null;
                            if (folder != null && !"".equals(folder)) {
                                uri = folder+"/"+uri;
                            }
                            task.execute(getAssets().openFd(uri));
                        } catch (IOException e) {
                            // When the asset cannot be opened, the fetch state is cleared and
                            // TrackInfoUpdaterAlt is posted with the item, so the dialog flow
                            // still continues.
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            if (handler != null) {
                                handler.post(new TrackInfoUpdaterAlt(this, item));
                            }
                        }
                    } else {
                        // All other items are fetched by RemoteInfoTask from item.getUri().
                        RemoteInfoTask task = new RemoteInfoTask(callback);
                        trackInfoTask = task;
                        // Non-asset, non-live items are fetched by URI.
                        task.execute(item.getUri());
                    }
                }
            } else {
                if (handler != null) {
                    handler.post(new UnableToGetInfoToastAlt(this));
                }
            }
        }
    }
    /*
     * (non-Javadoc)
     * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item;
        SubMenu subMenu;
        
        item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            subMenu = item.getSubMenu();
            if (subMenu != null) {
                PlayOrder order = getShuffleMode();
                // The checked submenu items follow the stored preferences each time the menu
                // opens.
                item = subMenu.findItem((order == PlayOrder.SEQUENTIAL) ?
                           R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            subMenu = item.getSubMenu();
            if (subMenu != null) {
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
                        id = R.id.repeat_mode_off;
                        break;
                }
                item = subMenu.findItem(id);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }
    /* (non-Javadoc)
     * @see android.app.Activity#onRestart()
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        // Only expandable playlists reload on restart: EXPANDED re-expands, SAVED loads with a
        // 24-hour maximum age, and any other status leaves the list as it is.
        if (playlistExpandable) {

            InterstitialAdManager.onActivityRestarted();

            PlaylistStatus status = Audio121147_PlaylistManager.readStatus(Audio121147.this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylistFile(86400000);
            }
        }
    }
    /* (non-Javadoc)
     * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The stored state is only read here; onResume applies it to the list.
        listState = savedInstanceState.getParcelable("listState");
    }
    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();

        // Applied once and cleared, so only the first resume after a restore restores the list
        // state.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        InterstitialAdManager.onActivityResumed(this);
    }
    /* (non-Javadoc)
     * @see android.app.Activity#onRetainNonConfigurationInstance()
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks the instance as retained across a configuration change; onPause resets the flag.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }
    /* (non-Javadoc)
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        View view;
        
        super.onSaveInstanceState(savedInstanceState);
        // The list state is stored in the field as well as the bundle.
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);

        // The pending item is written only when present, so a restore without it gets null and
        // restoredTrackItem is false.
        if (pendingTrackItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        savedInstanceState.putString("LastBad7Html", lastTrackHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog scroll offset is captured only while the track info dialog is showing;
        // otherwise the saved value stays 0 or its old value.
        if (showingTrackInfo && trackInfoView != null) {
            view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackArtist);
        savedInstanceState.putString("TrackInfoYear", trackYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshPending);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefresh);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    /**
     * The action strings below must equal the constants inside the three receivers, which compare
     * incoming actions with them.
     */
    @Override
    protected void onStart() {
        // The activity is about to become visible.
        final String PLAYER_STATE_CHANGED_BROADCAST = "com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED";
        final String POSITION_CHANGED_BROADCAST = "com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED";
        final String NOW_PLAYING_TEXT_CHANGED_BROADCAST =
                                   "com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED";
        final String TRACK_CHANGED_BROADCAST = "com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED";
        final String ERROR_BROADCAST = "com.CYNEREN.OUMKALTHOUM.broadcast.ERROR";

        final String RINGTONE_SET_BROADCAST = "com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET";
        final String RINGTONE_ERROR_BROADCAST = "com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR";

        final String LOADED_BROADCAST =
                       "com.CYNEREN.OUMKALTHOUM.Audio121147.PlaylistManager.broadcast.PLAYLIST_LOADED";
        final String NOT_LOADED_BROADCAST =
                       "com.CYNEREN.OUMKALTHOUM.Audio121147.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
        final String EXPANDED_BROADCAST =
                       "com.CYNEREN.OUMKALTHOUM.Audio121147.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
        final String SAVED_BROADCAST =
                       "com.CYNEREN.OUMKALTHOUM.Audio121147.PlaylistManager.broadcast.PLAYLIST_SAVED";
        final String PLAYLIST_ERROR_BROADCAST =
                       "com.CYNEREN.OUMKALTHOUM.Audio121147.PlaylistManager.broadcast.ERROR";

        super.onStart();

        InterstitialAdManager.onActivityStarted(this);

        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
        
        // playerMode is read from PodcastPreferences on each start.
        playerMode = PodcastPreferences.getStreamType(this);
        // Binds only when neither bound nor pending; the START action and player type 0 go with
        // the bind intent.
        if (!serviceBound && !serviceBindPending) {
            serviceBindPending = true;
            
            Intent eIntent = new Intent("com.CYNEREN.OUMKALTHOUM.audio.action.START", null, this,
                       AudioService.class);
            eIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);

            bindService(eIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is created and registered only when its field is null; onStop unregisters
        // it and sets the field back to null, so each start registers exactly once.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter(PLAYER_STATE_CHANGED_BROADCAST);
            filter.addAction(NOW_PLAYING_TEXT_CHANGED_BROADCAST);

            filter.addAction(POSITION_CHANGED_BROADCAST);
            filter.addAction(TRACK_CHANGED_BROADCAST);
            filter.addAction(ERROR_BROADCAST);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio121147$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(RINGTONE_SET_BROADCAST);
            filter.addAction(RINGTONE_ERROR_BROADCAST);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio121147$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(LOADED_BROADCAST);
            filter.addAction(NOT_LOADED_BROADCAST);
            filter.addAction(SAVED_BROADCAST);
            filter.addAction(EXPANDED_BROADCAST);
            filter.addAction(PLAYLIST_ERROR_BROADCAST);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio121147$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        // Runs after binding is requested; with an unbound service it only disables the seek bar.
        updateSeekBar();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
        super.onStop();

        // An expandable playlist is saved on stop unless the manager is already saving or
        // expanding.
        if (playlistExpandable) {
            if (!Audio121147_PlaylistManager.isSavingOrExpanding(Audio121147.this)) {
                savePlaylist();
            }
        }
        // The load task is cancelled and dropped so it does not outlive the visible activity.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        // Unbinding only when bound or a bind is pending avoids the IllegalArgumentException that
        // unbindService throws for a connection that is not registered.
        if (serviceBound || serviceBindPending) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBindPending = false;
        }
        // Unregistering here pairs with registration in onStart, so broadcasts after onStop reach
        // none of the receivers.
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Dropped so the next start looks the views up again.
        trackTitleView = null;
        seekBar = null;

        // Hiding also clears refreshPending, so a stopped activity does not show a stale spinner
        // later.
        hideProgressIndicator();

        InterstitialAdManager.onActivityStopped(this);
    }
    /* (non-Javadoc)
     * @see android.app.Activity#onUserLeaveHint()
     */
    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }
}
