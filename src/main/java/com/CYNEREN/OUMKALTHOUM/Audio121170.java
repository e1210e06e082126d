/*
 * Shows one fixed playlist in a list screen with playback controls, and drives a bound
 * AudioService through intents. When the playlist is not expandable it is built directly from
 * resource arrays. When it is expandable, it comes through Audio121170_PlaylistManager, which
 * answers load, expand and save requests with broadcasts that Audio121170$PlaylistManagerReceiver
 * applies back onto this activity. Audio121170$AudioServiceReceiver likewise mirrors player state
 * into the seek bar, times, title and buttons. onStart binds the service and registers the
 * receivers and onStop undoes both, so those broadcasts reach the screen only between the two.
 * Shuffle and repeat choices live in a shared preference file and are pushed into both the local
 * playlist and the service's copy, and track details fetched for a dialog are kept in fields saved
 * across recreation.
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

/**
 * Package-private fields and the static helpers that take the activity as argument let the
 * receiver classes read and change this state. Through those helpers they also reach private
 * methods such as restoreListState and updatePlayPauseButtons.
 */
public class Audio121170 extends SherlockListActivity
    implements View.OnClickListener
{
    /**
     * Dialog ids passed to showDialog. Id 0 builds the about dialog, 2 the track details, and 3 a
     * progress dialog whose preparation starts the detail fetch.
     */
    private static final int DIALOG_WAIT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    /**
     * 1000 * 60 * 60 * 24 = 86,400,000 milliseconds, one day. onCreate and onRestart send it to
     * the playlist manager as the maximum age of a saved playlist.
     */
    private static final long MAX_PLAYLIST_AGE_MSECS = 1000 * 60 * 60 * 24;
    private static boolean firstLaunch = true;
    /**
     * Static, so it is shared by every instance of this activity; onCreate asks it whether the
     * home button acts as up.
     */
    private static HomeUpHelper actionBarHelper = new HomeUpHelper();
    /**
     * -1 means no theme has been chosen yet; onCreate asks ActionBarHelper for one only in that
     * case. The id then serves the action bar theme and the app name used in fallback share text.
     */
    int themeId = -1;
    private StreamType streamType = StreamType.STREAM;
    /**
     * Created on the first showToast call and reused, so later messages replace the text of the
     * same Toast.
     */
    private Toast toast = null;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Null by default and reset in onDestroy, so every use is guarded; the receiver classes read
     * it directly as well.
     */
    AudioService audioService;
    /**
     * The playlist shown in the list. When it is not expandable, onCreate builds it from
     * resources. Otherwise the manager's current playlist replaces it when PLAYLIST_LOADED or
     * PLAYLIST_EXPANDED arrives.
     */
    Playlist playlist;
    /**
     * When null, download and delete requests fall back to intents started on AudioCacheService,
     * cancel skips the cache entirely, and isCached returns false.
     */
    AudioCacheService cacheService;
    boolean cacheServiceBound;
    private Audio121170$AudioServiceReceiver audioServiceReceiver;
    private Audio121170$SetRingtoneReceiver ringtoneReceiver;
    private Audio121170$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * serviceBound and serviceStartRequested together keep bindService from running twice. onStart
     * binds only when both are false, and playTrack binds when serviceBound is false and sets the
     * request flag. onStop unbinds when either is set and then clears both.
     */
    boolean serviceBound = false;
    private boolean serviceStartRequested = false;
    /**
     * These views are looked up on first use by their setters. onStop drops trackTitleView and
     * seekBar so they are found again after a restart, and playTrack drops trackTitleView so that
     * updateControls resets the title.
     */
    TextView timeCurrentView;
    private TextView timeTotalView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    SeekBar seekBar;
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    // Share provider of the options menu, kept so its intent can follow track changes
    private ShareActionProvider shareActionProvider;
    /**
     * Cancelled and cleared in onStop when set.
     */
    private CacheSyncTask infoTask;
    /**
     * Inflated in onCreateDialog. onPrepareDialog fills its rows, and onSaveInstanceState reads
     * the scroll position of its scroll view.
     */
    private View trackInfoView;
    /**
     * The trackInfo fields are written by applyTrackInfo, shown by onPrepareDialog, saved in
     * onSaveInstanceState and read back in onCreate, so an open dialog keeps its text across
     * recreation.
     */
    boolean showingTrackInfo;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose details are being fetched. While it is set, onSaveInstanceState stores it
     * under GettingTrackInfo and onCreate treats it as a pending request. showTrackInfo and the
     * asset error path clear it.
     */
    AudioItem trackInfoItem;
    /**
     * The running detail task; onDestroy cancels it with interruption.
     */
    TrackInfoTask3 infoLoadTask;
    /**
     * The last text given to setTrackTitle, kept even when the title view is missing. The
     * receivers compare it with R.string.no_track, and it is saved as StatusText.
     */
    String statusText;
    /**
     * Compared by isNewHtml with a live item's URI, and saved and restored under the key
     * LastBad7Html. volatile makes a write from any thread visible to the next read.
     */
    volatile String lastHtml;
    boolean blinkVisible = false;
    /**
     * Created with the activity, so it posts to the thread that built it. For an activity that is
     * the main thread, where the track detail runnables must run.
     */
    private final Handler handler = new Handler();
    /**
     * When true, restoreListState may start track 0. onCreate sets it false, and restoreListState
     * clears it after one check, as does clearRestorePending.
     */
    boolean restorePending;
    private int displayRotation = -1;
    /**
     * Saved in onSaveInstanceState, read in onRestoreInstanceState, then applied once in onResume
     * and dropped.
     */
    private Parcelable listState;
    /**
     * refreshMenuItem exists only after onCreateOptionsMenu has kept the refresh item. While it is
     * null, showRefreshSpinner just records progressPending, which onCreateOptionsMenu replays and
     * onSaveInstanceState keeps.
     */
    private MenuItem refreshMenuItem;
    private boolean progressPending;
    PlaylistLoader playlistLoader;
    /**
     * Whether the refresh item stays in the options menu; it follows playlistExpandable.
     */
    private boolean needRefresh;
    /**
     * Added to list positions to turn them into playlist indexes in onListItemClick,
     * onCreateContextMenu and onContextItemSelected.
     */
    private int positionOffset;
    /**
     * True when Playlist.isExpandable says the track resources need the playlist manager. In that
     * case onStop saves the playlist and onRestart reloads or re-expands it.
     */
    private boolean playlistExpandable;
    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean configChanging;
    private ServiceConnection audioConnection = new PlayerServiceConnection(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection2(this);
    /**
     * startTimeBlink starts progressTimer when playback pauses, and stopTimeBlink stops it.
     * updateControls posts progressRunnable one second after it sees the service playing.
     */
    ProgressTimer progressTimer = new ProgressTimer(new VisibilityToggleRunnable(this));
    Runnable progressRunnable = new ProgressUpdateRunnable(this);

    /**
     * Static so Audio121170$AudioServiceReceiver formats seek positions through the same
     * TimeFormatter that updateControls uses.
     */
    static String formatTime(final int position) {
        return TimeFormatter.format(position);
    }

    /**
     * Builds "Title (Artist, Album, Year)", skipping empty parts. For example, title "A", artist
     * "B" and year "1960" with no album give "A (B, 1960)". With an empty title the URI alone is
     * used. The result is wrapped in R.string.listening_to, or is "" for a null item or one with no
     * title and no URI.
     */
    private String describeItem(final AudioItem item) {
        String text = "";
        if (item == null) {
            text = "";
        } else {
            text = item.getTitle();
            if (text != null && text.length() > 0) {
                final String artist = item.getArtist();
                final String album = item.getAlbum();
                final String year = item.getYear();
                boolean hasArtist = artist != null  && artist.length() > 0;
                boolean hasAlbum = album != null  && album.length() > 0;
                boolean hasYear = year != null  && year.length() > 0;
                if (hasArtist || hasAlbum || hasYear) {
                    text = text + " (";
                    if (hasArtist) {
                        text = text + artist;
                        if (hasAlbum) text += ", " + album;
                        if (hasYear) text += ", " + year;
                    }
                    else if (hasAlbum) {
                        text = text + album;
                        if (hasYear) text += ", " + year;
                    }
                    else if (hasYear) {
                        text = text + year;
                    }
                    text = text + ")";
                }
                if (item.showsUri()) {
                    if (text.length() > 0) {
                        text = text + " ";
                    }
                    text = text + item.getUri();
                }
            } else {
                String s = item.getUri();
                if (s != null && s.length() > 0) {
                    text = item.getUri();
                } else {
                    text = "";
                }
            }
        }
        // An empty text stays empty rather than being wrapped, so createShareIntent and the share
        // context action can substitute their app-name fallback.
        return (text.length() > 0) ? getString(R.string.listening_to, text) : "";
    }

    /**
     * Checks run in order and stop at the first failure with a toast: external storage mounted, a
     * playlist present, an item at the index, a stream that is not live, and telephony when a
     * ringtone is asked for. Only then is SetRingtoneService started with the item, the playlist
     * folder and the RingtoneManager type. The outcome comes back as the RINGTONE_SET or ERROR
     * broadcasts registered in onStart. getSoundTypeName, used for the storage and live-stream
     * messages, throws for a type other than the three handled.
     */
    private void setAsSound(final int position, final int type) {

        if (!(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))) {
            String name = getSoundTypeName(type);
            String msg = getString(R.string.unable_to_set_no_external_storage, name);
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        } else {
            if (playlist != null) {
                // An index outside the playlist yields a null item instead of reaching getItem,
                // which leads to the could-not-get-selected-item toast.
                final AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
                if (item != null) {
                    if (item.getStreamType().isLive()) {
                        String name = getSoundTypeName(type);
                        String text = getString(R.string.unable_to_set_live_stream, name);
                        Toast.makeText
                            (Audio121170.this,
                             text,
                             Toast.LENGTH_LONG).show();
                    } else if (!(hasTelephony()) &&
                               type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText
                            (Audio121170.this,
                             R.string.unable_to_set_ringtone_on_wifi,
                             Toast.LENGTH_LONG).show();
                    } else {
                        final Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra
                            ("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText
                        (Audio121170.this,
                         R.string.error_could_not_get_selected_item,
                         Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(Audio121170.this,
                               R.string.error_no_playlist,
                               Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Asks the manager service for Audio121170_playlist.json no older than maxAgeMsecs, and
     * returns at once. The answer arrives as a broadcast: PLAYLIST_LOADED installs the playlist,
     * and PLAYLIST_NOT_LOADED makes the receiver call expandPlaylist.
     */
    private void loadPlaylist(final long maxAgeMsecs) {
        final Intent lpi = new Intent
            ("com.CYNEREN.OUMKALTHOUM.Audio121170.PlaylistManager.action.LOAD",
             null,
             Audio121170.this,
             Audio121170_PlaylistManager.class);
        lpi.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", "Audio121170_playlist.json");
        lpi.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMsecs);
        startService(lpi);
    }

    /**
     * The first call creates the PlaylistAdapter, and later calls point the existing adapter at
     * the current playlist. The scroll position comes from values written by saveListPosition,
     * defaulting to index 0 and offset 0. When restorePending is set and a service is known, track
     * 0 is played if the service is preparing, or is paused on a different playlist.
     */
    private void restoreListState(final ListView listView) {
        if (listView == null) return;
        if (getListAdapter() == null) {
            setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio121170));
        } else {
            final PlaylistAdapter playlistAdapter =
                (PlaylistAdapter)getListAdapter();
            if (playlistAdapter != null) {
                playlistAdapter.setPlaylist(playlist);
            }
        }
        // getPreferences is this activity's private file, separate from the shared AudioActivity
        // file that holds the shuffle and repeat modes.
        final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        // Restore previous view (scroll) state
        if (prefs != null) {
            final int listIndex = prefs.getInt("listIndex", 0);
            final int listTop = prefs.getInt("listTop", 0);
            getListView().setSelectionFromTop(listIndex, listTop);
        }
        if (restorePending &&
            playlist != null && audioService != null) {
            // Example: with the service paused on another playlist, playlistChanged is true and
            // track 0 starts. If the service is paused on this playlist, nothing is started.
            final boolean playlistChanged = (!(playlist.isSamePlaylist(audioService.getPlaylist())));
            if (audioService.isPreparing() ||
                (audioService.isPaused() && playlistChanged)) {
                playTrack(0);
            }
            restorePending = false;
        }
    }

    static void showPlaylist(final Audio121170 activity, final ListView listView) {
        activity.restoreListState(listView);
    }

    /**
     * Metadata other than the object StreamMetadata.empty() returns puts the stream's song title
     * two line breaks below the item title, so "Radio" and "Song" become "Radio", a blank line,
     * then "Song". An empty song title leaves the item title alone. The Shoutcast text stacks five
     * lines: online or offline (a non-zero status reads as online), current and unique listeners,
     * peak, maximum, and bitrate. Artist, album and year are always cleared, so onPrepareDialog
     * hides those rows. item must not be null.
     */
    static void applyTrackInfo(final Audio121170 activity,
                               final AudioItem item,
                               final StreamMetadata metadata) {
        if (metadata != null && metadata != StreamMetadata.empty()) {
            final String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                activity.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator
                    + metadata.getSongTitle();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }
            activity.trackInfoShoutcast = new StringBuilder()
                .append(metadata.getStatus() != 0
                        ? activity.getString(R.string.metadata_status_online)
                        : activity.getString(R.string.metadata_status_offline))
                .append(lineSeparator)
                .append(activity.getString(R.string.metadata_current_listeners,
                                           Integer.valueOf(metadata.getCurrentListeners()),
                                           Integer.valueOf(metadata.getUniqueListeners())))
                .append(lineSeparator)
                .append(activity.getString(R.string.metadata_peak_listeners,
                                           Integer.valueOf(metadata.getPeakListeners())))
                .append(lineSeparator)
                .append(activity.getString(R.string.metadata_max_listeners,
                                           Integer.valueOf(metadata.getMaxListeners())))
                .append(lineSeparator)
                .append(activity.getString(R.string.metadata_bitrate,
                                           Integer.valueOf(metadata.getBitrate())))
                .toString();
        } else {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
    }

    /**
     * Clears the task and the item first, so a save from this point no longer records a pending
     * fetch. The item and metadata go to a TrackLoadRunnable posted on handler, which runs after
     * this call returns.
     */
    private void showTrackInfo(final AudioItem item, final StreamMetadata metadata) {
        infoLoadTask = null;
        trackInfoItem = null;
        if (handler != null) {
            handler.post(new TrackLoadRunnable(this, item, metadata));
        }
    }

    /**
     * Any order other than SHUFFLE shows the off icon, including the default branch.
     */
    private void updateShuffleIndicator(final PlayOrder order) {
        final ImageView shuffle =
            (ImageView)findViewById(R.id.indicator_shuffle);
        if (shuffle != null) {
            switch (order) {
            case SEQUENTIAL:
                shuffle.setImageDrawable
                    (getResources().getDrawable
                     (R.drawable.ic_indicator_shuffle_off));
                break;
            case SHUFFLE:
                shuffle.setImageDrawable
                    (getResources().getDrawable
                     (R.drawable.ic_indicator_shuffle_on));
                break;
            default:
                shuffle.setImageDrawable
                    (getResources().getDrawable
                     (R.drawable.ic_indicator_shuffle_off));
            }
        }
    }

    /**
     * Applies the order to the local playlist and then to the service's copy, persists it, and
     * updates the indicator. The shared preference file "com.CYNEREN.OUMKALTHOUM.AudioActivity" is the
     * one getShuffleMode reads back.
     */
    private void setShuffleMode(final PlayOrder order, final String toast) {
        if (playlist != null) {
            playlist.setPlayOrder(order);
            if (order == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist audioPlaylist = null;
        if (audioService != null) {
            audioPlaylist = audioService.getPlaylist();
        }
        if (audioPlaylist != null) {
            audioPlaylist.setPlayOrder(order);
            if (order == PlayOrder.SHUFFLE) {
                // The service's copy is reshuffled unless hasSameOrder reports that it already
                // matches the local playlist. With no local playlist it is reshuffled every time.
                boolean newShuffle = (playlist == null) || (!audioPlaylist.hasSameOrder(playlist));
                if (newShuffle) {
                    audioPlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(order);
        final SharedPreferences prefs = getSharedPreferences
            ("com.CYNEREN.OUMKALTHOUM.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // commit writes synchronously, so getShuffleMode sees the new value on its next
                // call.
                editor.putString("PLAYLIST_MODE", order.name());
                editor.commit();
            }
        }
        if (toast != null && toast.length() > 0) {
            showToast(toast);
        }
    }

    private void updateRepeatIndicator(final RepeatMode mode) {
        final ImageView repeat =
            (ImageView)findViewById(R.id.indicator_repeat);
        if (repeat != null) {
            switch(mode) {
            case OFF:
                repeat.setImageDrawable
                    (getResources().getDrawable
                     (R.drawable.ic_indicator_repeat_off));
                break;
            case ONE_TRACK:
                repeat.setImageDrawable
                    (getResources().getDrawable
                     (R.drawable.ic_indicator_repeat_one));
                break;
            case ALL_TRACKS:
                repeat.setImageDrawable
                    (getResources().getDrawable
                     (R.drawable.ic_indicator_repeat_all));
                break;
            default:
                repeat.setImageDrawable
                    (getResources().getDrawable
                     (R.drawable.ic_indicator_repeat_off));
            }
        }
    }

    /**
     * Follows setShuffleMode without any reshuffling: the service, the local playlist, the
     * indicator, then REPEAT_MODE in the shared file read by getRepeatMode, then an optional
     * toast.
     */
    private void setRepeatMode(final RepeatMode mode,
                               final String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);
        final SharedPreferences prefs = getSharedPreferences
            ("com.CYNEREN.OUMKALTHOUM.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * The pause button is shown only when playing is true and the service holds this playlist; in
     * every other case the play button shows. For example, with the service playing another
     * playlist, this screen still offers play.
     */
    private void updatePlayPauseButtons(final boolean playing) {

        final boolean show = playing && isPlayingThisPlaylist();

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (show) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (show) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is known, the URI is non-empty, and a file exists at the
     * path the cache service gives for that URI.
     */
    static boolean isCached(final Audio121170 activity, final String uri) {
        return activity.cacheService != null && uri != null && uri.length() > 0
            && new File(activity.cacheService.getPath(uri)).exists();
    }

    /**
     * Returns false for null, or for a value equal to lastHtml. onPrepareDialog passes a live
     * item's URI here, so a URI equal to lastHtml skips the stream fetch and shows empty metadata.
     */
    private boolean isNewHtml(final String html) {
        if (html == null || (html.equals(lastHtml))) return false;
        return true;
    }

    /**
     * Moves the local cursor to index, hands the playlist to the service, and sends the service's
     * play action with TRACK_INDEX. With no service, only the local cursor moves.
     */
    private void playTrack(final int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        // getListAdapter() must already be set, as restoreListState does; the cast value serves
        // only as a non-null check.
        if ((AudioItem) getListAdapter().getItem(index) != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);
            final Intent intent = new Intent
                (audioService.getPlayAction(),
                 null,
                 Audio121170.this,
                 audioService.getClass());
            intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", index);
            startService(intent);
            // Clearing trackTitleView makes the next updateControls call setTrackTitle with the
            // service's now-playing text.
            trackTitleView = null;
            // If the service is already bound, the controls refresh at once. Otherwise the play
            // intent is reused for bindService, and serviceStartRequested stops onStart from
            // binding a second time.
            if (!serviceBound) {
                serviceStartRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateControls();
            }
        }
    }

    static void postTrackInfo(final Audio121170 activity,
                              final AudioItem item,
                              final StreamMetadata metadata) {
        activity.showTrackInfo(item, metadata);
    }

    /**
     * Reconciles a freshly loaded playlist with the service's copy, then hands it to the service.
     * If the service's copy is not equal to the activity's playlist and isSamePlaylist says it is
     * a different playlist, the method returns without touching the service. For the same
     * playlist, the current index is taken from the service's copy when its item at that index is
     * the service's current item. Otherwise the current item is searched in the new playlist,
     * first as an item and then by URI. An index not found, or invalid, leaves the new playlist's
     * cursor alone.
     */
    static void syncServicePlaylist(final Audio121170 activity, final Playlist playlist) {
        if (activity.audioService != null && playlist != null) {
            final Playlist audioPlaylist = activity.audioService.getPlaylist();
            if (audioPlaylist != null) {
                // This must run before the equals and isSamePlaylist comparisons below.
                if (!audioPlaylist.equals(activity.playlist)) {
                    if (!audioPlaylist.isSamePlaylist(playlist)) {
                        return;
                    }
                    int index = audioPlaylist.getCurrentIndex();
                    // Example: the service's copy has index -1 while the service plays item X,
                    // which sits at 5 in the new playlist, so 5 is used. If X is missing from the
                    // new playlist but an item there has X's URI, that item's index is used.
                    if (index == -1 || !AudioItem.isSameItem(audioPlaylist.getItem(index),
                                                         activity.audioService.getCurrentItem())) {
                        final AudioItem current = activity.audioService.getCurrentItem();
                        if (current != null) {
                            index = playlist.indexOf(current);
                            if (index == -1) {
                                index = playlist.indexOfUri(current.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }
                // The player state is copied whenever the service has a playlist, even when the
                // two are equal.
                playlist.setPlayerState(activity.audioService.getState());
            }
            activity.audioService.setPlaylist(playlist);
            activity.audioService.refresh();
        }
    }

    /**
     * Static bridge so the receiver classes can reach the private button update.
     */
    static void setPlaying(final Audio121170 activity, final boolean playing) {
        activity.updatePlayPauseButtons(playing);
    }

    /**
     * Empty or null text is ignored, so callers can pass an optional message straight through.
     */
    private void showToast(final String text) {
        if (text == null || text.length() == 0) {
            return;
        }
        if (toast == null) {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        if (toast != null) {
            toast.setText(text);
            toast.show();
        }
    }

    static boolean isUnseenHtml(final Audio121170 activity, final String html) {
        return activity.isNewHtml(html);
    }

    /**
     * Maps the three RingtoneManager types to display names and throws IllegalArgumentException
     * for any other value.
     */
    private String getSoundTypeName(int type) {
        String name = null;

        switch (type) {
        case RingtoneManager.TYPE_RINGTONE:
            name = getString(R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            name = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM:
            name = getString(R.string.alarm_sound);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    private void setTimeTotal(final String text) {
        if (timeTotalView == null) {
            timeTotalView = (TextView)findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(text);
        }
    }

    /**
     * Static field resets such as this one return the value they just stored, here 0, so a caller
     * can clear the field within an expression.
     */
    static int resetTrackInfoScrollY(final Audio121170 activity) {
        activity.trackInfoScrollY = 0;
        return 0;
    }

    final void setTimeCurrent(final String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    static AudioItem clearTrackInfoItem(final Audio121170 activity) {
        activity.trackInfoItem = null;
        return null;
    }

    /**
     * Builds the playlist locally from the builder and hands it to the manager through
     * setCurrentPlaylist before sending EXPAND. The intent carries only resource array ids, the
     * file name and the save flag. The result comes back as PLAYLIST_EXPANDED, or as an ERROR
     * broadcast whose status ERROR_EXPANDING hides the spinner.
     */
    final void expandPlaylist() {

        final Intent epi = new Intent
            ("com.CYNEREN.OUMKALTHOUM.Audio121170.PlaylistManager.action.EXPAND",
             null,
             this.getApplicationContext(),
             Audio121170_PlaylistManager.class);

        Playlist expandedPlaylist = new PlaylistExpander(this)
            .setId("Audio121170/playlist_578173_608504_121170")
            .setSource(PlaylistSource.AUTOMATIC)
            .setPlayOrder(getShuffleMode())
            .setRepeatMode(getRepeatMode())
            .setOwner(getClass().getName())
            .build();
        // A null build shows a toast and redisplays whatever playlist the activity already holds,
        // without contacting the manager.
        if (expandedPlaylist != null) {
            Audio121170_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
            epi.putExtra
                ("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID",
                 R.array.Audio121170_track_files);
            epi.putExtra
                ("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID",
                 R.array.Audio121170_track_titles);
            epi.putExtra
                ("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                 R.array.Audio121170_track_descriptions);
            epi.putExtra
                ("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                 R.array.Audio121170_track_types);
            epi.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", "Audio121170_playlist.json");
            epi.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(epi);
            showRefreshSpinner();
        } else {
            Toast.makeText(this,
                           R.string.unable_to_expand_playlist,
                           Toast.LENGTH_LONG).show();
            restoreListState(getListView());
        }
    }

    /**
     * statusText is updated before the view lookup, so the text is saved across recreation even if
     * the title view is missing. The share provider's intent is rebuilt on every title change,
     * because createShareIntent reads the now-playing text.
     */
    final void setTrackTitle(final String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
        if (shareActionProvider != null) {
            shareActionProvider.setShareIntent(createShareIntent());
        }
    }

    static TrackInfoTask3 clearInfoLoadTask(final Audio121170 activity) {
        activity.infoLoadTask = null;
        return null;
    }

    /**
     * The stored name defaults to OFF, so whenever a preference file is returned the result is
     * never null. The playlist, service and OFF fallbacks run only when getSharedPreferences
     * returns null. RepeatMode.valueOf throws if the file holds a name that is not a constant.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        final SharedPreferences sp =
            getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", Context.MODE_PRIVATE);

        if (sp != null) {
            String s = sp.getString
                ("REPEAT_MODE", RepeatMode.OFF.name());
            mode = RepeatMode.valueOf(s);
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
     * Mirrors getRepeatMode with PLAYLIST_MODE and a SEQUENTIAL default; valueOf throws on an
     * unknown stored name.
     */
    final PlayOrder getShuffleMode() {
        PlayOrder order = null;
        final SharedPreferences sp =
            getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", Context.MODE_PRIVATE);

        if (sp != null) {
            String s = sp.getString
                ("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name());
            order = PlayOrder.valueOf(s);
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
     * Records the first visible row and the pixel offset of the top child. For example, index 12
     * with its top 30 pixels above the list edge is stored as 12 and -30, which restoreListState
     * replays through setSelectionFromTop(12, -30). An empty list stores offset 0.
     */
    private void saveListPosition() {
        final int index = getListView().getFirstVisiblePosition();
        View item = getListView().getChildAt(0);
        int top = 0;
        if (item != null) {
            top = item.getTop();
        }
        final SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Uses isSamePlaylist rather than object identity, so a reloaded copy of the same playlist still
     * counts.
     */
    final boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null
            && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Does nothing until timeCurrentView has been looked up. After stopping the timer it forces
     * the time visible, so a stop between blinks does not leave it hidden.
     */
    static void stopTimeBlink(final Audio121170 activity) {
        if (activity.progressTimer != null && activity.timeCurrentView != null) {
            activity.progressTimer.stop();
            activity.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true unless a telephony manager exists and reports PHONE_TYPE_NONE; a null manager
     * counts as telephony. Used to hide and refuse the ringtone option.
     */
    private boolean hasTelephony() {
        boolean result = true;
        final TelephonyManager telephonyManager = (TelephonyManager)
            getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null &&
            telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            result = false;
        }
        return result;
    }

    /**
     * The text is chosen in priority order. First comes the service's now-playing text, unless it
     * equals the no-track string, followed by the URI when the current item shows it. Without a
     * service track, the local playlist's current item is described by describeItem. If both give
     * nothing, an app-name message is used. Example: now-playing text "Song" on an item that does
     * not show its URI yields listening_to("Song").
     */
    private Intent createShareIntent() {

        String shareText = "";
        if (audioService != null &&
            audioService.hasTrack()) {

            final String title = audioService.getNowPlayingText();

            if (title != null && title.length() > 0 &&
                (!(title.equals(getString(R.string.no_track))))) {
                shareText = getString(R.string.listening_to, title);
            }
            final AudioItem current = audioService.getCurrentItem();
            if (current != null) {
                if (current.showsUri()) {
                    if (shareText.length() > 0) {
                        shareText += " ";
                    }
                    shareText += current.getUri();
                }
            }
        } else if (playlist != null) {
            final int position = playlist.getCurrentIndex();
            if (position != -1) {
                final AudioItem item = playlist.getCurrentItem();
                shareText = describeItem(item);
            }
        }
        if (shareText.length() == 0) {
            shareText = getString
                (R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
        }

        final Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        return shareIntent;
    }

    /**
     * Without a menu item yet, it only sets progressPending, which onCreateOptionsMenu turns into
     * the spinner once the item exists.
     */
    private void showRefreshSpinner() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Looks up the seek bar itself when it is missing, unlike the position branch of the receiver,
     * so a stop always lands on 0 and "0:00" when the view exists.
     */
    static void resetProgress(final Audio121170 activity) {
        if (activity.seekBar == null) {
            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        }
        if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
        }
        activity.setTimeCurrent("0:00");
    }

    /**
     * Also clears progressPending, so a menu created later does not bring back a stale spinner.
     */
    final void hideRefreshSpinner() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Re-finds the seek bar on every call. When the service holds this playlist, it enables the
     * bar, sets its maximum to the duration, and shows the position and total times, substituting
     * 0 and "0:00" when the service reports -1. When the service has no track, the bar is set to
     * 0. When the service is missing or holds another playlist, the bar is disabled and nothing
     * else changes.
     */
    final void updateControls() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);

        if (seekBar != null) {
            if (audioService != null && isPlayingThisPlaylist()) {
                // Enable seekbar
                seekBar.setEnabled(true);

                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    final int currentPosition = audioService.getPosition();
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setTimeCurrent(TimeFormatter.format(currentPosition));
                    } else {
                        seekBar.setProgress(0);
                        setTimeCurrent("0:00");
                    }
                    final int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTimeTotal(TimeFormatter.format(duration));
                    } else {
                        setTimeTotal("0:00");
                    }
                    // Post a message to update the play progress tracker
                    if (audioService.isPlaying()) {
                        // Posted only while playing, and each such call posts another runnable one
                        // second later.
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                } else {
                    // Make sure the seek bar is reset if we aren't playing anything
                    seekBar.setProgress(0);
                }

                // A new listener replaces the previous one on every call while enabled.
                seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));

                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                // Disable seekbar
                seekBar.setEnabled(false);
            }
        }

    }

    /**
     * The intent carries only the file name; the playlist itself is handed over through the static
     * setCurrentPlaylist, set before startService.
     */
    final void savePlaylist() {
        final Intent spi = new Intent
            ("com.CYNEREN.OUMKALTHOUM.Audio121170.PlaylistManager.action.SAVE",
             null,
             Audio121170.this,
             Audio121170_PlaylistManager.class);
        spi.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", "Audio121170_playlist.json");
        Audio121170_PlaylistManager.setCurrentPlaylist(playlist);
        startService(spi);
    }

    /**
     * Starts the timer that blinks the current time; the receivers call it on Paused and after a
     * load while paused.
     */
    static void startTimeBlink(final Audio121170 activity) {
        if (activity.progressTimer != null) {
            activity.progressTimer.start();
        }
    }

    /**
     * Both indicators are driven from the shared preference file, not from the playlist objects.
     */
    static void updateIndicators(final Audio121170 activity) {
        activity.updateShuffleIndicator(activity.getShuffleMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }

    static void playFirstTrack(final Audio121170 activity) {
        activity.playTrack(0);
    }

    static boolean clearRestorePending(final Audio121170 activity) {
        activity.restorePending = false;
        return false;
    }

    static PlaylistLoader clearPlaylistLoader(final Audio121170 activity) {
        activity.playlistLoader = null;
        return null;
    }

    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCode,
                                    final Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
    }

    @Override
    public void onBackPressed() {
        InterstitialAdManager.onActivityBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }

        final int id = view.getId();

        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                final Intent intent = new Intent
                    (audioService.getPlayAction(),
                     null,
                     Audio121170.this,
                     audioService.getClass());
                // With no local playlist the play request asks for index 0, and the service
                // receives whatever playlist it was just given.
                final int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", trackIndex);
                intent.putExtra
                    ("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE",
                     0);

                startService(intent);
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                final Intent intent = new Intent
                    (audioService.getPauseAction(),
                     null,
                     Audio121170.this,
                     audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                final Intent intent = new Intent
                    (audioService.getStopAction(),
                     null,
                     Audio121170.this,
                     audioService.getClass());
                startService(intent);
            }
        } else if (id == R.id.prev) {
            // When the service holds this playlist, previous and next go to the service. Otherwise
            // only the local cursor moves and the list is redrawn, leaving playback untouched.
            if (isPlayingThisPlaylist()) {
                final Intent intent = new Intent
                    (audioService.getPrevAction(),
                     null,
                     Audio121170.this,
                     audioService.getClass());
                startService(intent);
            } else {
                if (playlist != null) {
                    playlist.previous();
                    BaseAdapter ad = (BaseAdapter)getListAdapter();
                    if (ad != null) {
                        ad.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText
                        (this,
                         R.string.error_no_playlist,
                         Toast.LENGTH_LONG).show();
                }
            }
        } else if (id == R.id.next) {
            if (isPlayingThisPlaylist()) {
                final Intent intent = new Intent
                    (audioService.getNextAction(),
                     null,
                     Audio121170.this,
                     audioService.getClass());
                startService(intent);
            } else {
                if (playlist != null) {
                    playlist.advance(AdvanceReason.MANUAL);
                    final BaseAdapter ad = (BaseAdapter)getListAdapter();
                    if (ad != null) {
                        ad.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText
                        (this,
                         R.string.error_no_playlist,
                         Toast.LENGTH_LONG).show();
                }
            }
        } else if (id
                   == R.id.indicator_shuffle_box) {
            // Toggles between the two orders; anything other than SEQUENTIAL counts as on.
            final PlayOrder playOrder = getShuffleMode();
            if (playOrder == PlayOrder.SEQUENTIAL) {
                setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (id
                   == R.id.indicator_repeat_box) {
            // Cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF, with a toast for each step.
            final RepeatMode repeatMode = getRepeatMode();
            switch(repeatMode) {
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
            }
        }
    }

    /**
     * The menu item id is the adapter position set in onCreateContextMenu, and -1 is passed to the
     * superclass. The offset is added here, once, and the group id picks the action. Groups 1 to 4
     * also check their enable flag, so a disabled action is ignored even if its item exists.
     * Handled groups return true, and unknown groups fall to the superclass.
     */
    @Override
    public boolean onContextItemSelected(final android.view.MenuItem menuItem) {
        final int position = menuItem.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(menuItem);
        }
        final int trackIndex = position + positionOffset;

        switch (menuItem.getGroupId()) {
        case 1: // Ringtone
        {
            if (ringtoneEnabled) {
                setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
            }
            break;
        }
        case 2: // Notification
        {
            if (notificationEnabled) {
                setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
            }
            break;
        }
        case 3: // Alarm
        {
            if (alarmEnabled) {
                setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
            }
            break;
        }
        case 4: // Share
        {
            if (shareEnabled) {
                Intent intent = null;
                if (playlist != null) {
                    final AudioItem item = playlist.getItem(trackIndex);
                    if (item != null) {
                        String text = describeItem(item);
                        final String shareText = text.length() == 0 ?
                            getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId)) :
                            text;
                        intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, shareText);
                    } else {
                        Toast.makeText
                            (Audio121170.this,
                             R.string.error_could_not_get_selected_item,
                             Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(Audio121170.this,
                                   R.string.error_no_playlist,
                                   Toast.LENGTH_LONG).show();
                }
                if (intent != null) {
                    startActivity(intent);
                }
            }
            break;
        }

        case 6: // Track info
        {
            if (playlist != null) {
                final AudioItem item = playlist.getItem(trackIndex);
                if (item != null) {
                    item.getStreamType().isLive();
                    trackInfoItem = item;
                    // Only the item is stored here; onPrepareDialog for DIALOG_GETTING_TRACK_INFO
                    // reads it and starts the fetch.
                    showDialog(DIALOG_GETTING_TRACK_INFO);
                }
            }
            break;
        }
        case 11: // Download and play
            if (playlist != null) {
                final AudioItem item = playlist.getItem(trackIndex);
                // Downloads are skipped for live streams and for items that are not cacheable.
                // Groups 11 and 12 differ only in the last startDownload argument and the AUTOPLAY
                // extra: true here, false for group 12.
                if (item != null && item.isCacheable() && !item.getStreamType().isLive()) {
                    if (cacheService != null) {
                        cacheService.startDownload(item.getUri(), false, true);
                    } else {
                        final Intent intent = new Intent
                            ("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD",
                             null,
                             this.getApplicationContext(),
                             AudioCacheService.class);
                        intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", item.getUri());
                        intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", true);
                        startService(intent);
                    }
                }
            }
            break;
        case 12: // Download
            if (playlist != null) {
                final AudioItem item = playlist.getItem(trackIndex);
                if (item != null && item.isCacheable() && !item.getStreamType().isLive()) {
                    if (cacheService != null) {
                        cacheService.startDownload(item.getUri(), false, false);
                    } else {
                        Intent intent = new Intent
                            ("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD",
                             null,
                             this.getApplicationContext(),
                             AudioCacheService.class);
                        intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", item.getUri());
                        intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", false);
                        startService(intent);
                    }
                }
            }
            break;
        case 13: // Cancel download
            if (playlist != null &&
                cacheService != null) {
                AudioItem item = playlist.getItem(trackIndex);
                if (item != null) {
                    cacheService.cancelDownload(item.getUri());
                }
            }
            break;
        case 14: // Play track
            playTrack(trackIndex);
            break;
        case 15: // Play track
            playTrack(trackIndex);
            break;
        case 16: // Pause track
            if (audioService != null) {
                if (playlist != null) {
                    final boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    // Pause and stop act only on the current track of the playlist the service
                    // holds; other rows do nothing.
                    if (isCurrentPlaylist && playlist.isCurrentIndex(trackIndex)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        final Intent intent = new Intent
                            (audioService.getPauseAction(),
                             null,
                             Audio121170.this,
                             audioService.getClass());
                        startService(intent);
                    }
                }
            }
            break;
        case 17: // Stop track
        {
            if (audioService != null) {
                if (playlist != null) {
                    boolean isCurrentPlaylist =
                        playlist.isSamePlaylist(audioService.getPlaylist());
                    if (isCurrentPlaylist) {
                        if (playlist.isCurrentIndex(trackIndex)) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            final Intent intent = new Intent
                                (audioService.getStopAction(),
                                 null,
                                 Audio121170.this,
                                 audioService.getClass());
                            startService(intent);
                        }
                    }
                }
            }
            break;
        }
        case 18: // Forget position
            // For the current track of the service's playlist, this seeks to 0 and also resets the
            // cache length when a cache exists. For any other track, only the cache length is
            // reset, and only with a cache service. The list is redrawn only when one of these
            // resets happened.
            if (audioService != null && playlist != null) {
                boolean positionReset = false;
                final boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (isCurrentPlaylist && playlist.isCurrentIndex(trackIndex)) {
                    audioService.refresh();
                    audioService.setAutoPlay(false);
                    audioService.seekTo(0);
                    if (cacheService != null) {
                        final String fromString = playlist.getItemUri(trackIndex);
                        cacheService.setLength(fromString, 0);
                    }
                    positionReset = true;
                } else if (cacheService != null) {
                    String fromString = playlist.getItemUri(trackIndex);
                    cacheService.setLength(fromString, 0);
                    positionReset = true;
                }
                if (positionReset) {
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            break;
        case 19: // Delete from cache
            if (playlist != null) {
                final AudioItem item = playlist.getItem(trackIndex);
                if (item != null) {
                    if (cacheService != null) {
                        cacheService.deleteItem(item.getUri());
                    } else {
                        final Intent intent = new Intent
                            ("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DELETE",
                             null,
                             this.getApplicationContext(),
                             AudioCacheService.class);
                        intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", item.getUri());
                        startService(intent);
                    }
                }
            }
            break;
        default:
            return super.onContextItemSelected(menuItem);
        }
        return true;
    }

    /**
     * Inflates the control bar, wires the buttons and indicator boxes to onClick, and applies the
     * theme and background. Track-info and menu state are then restored from a saved bundle. Next
     * it decides where the playlist comes from. If the manager is not already loading, an
     * expandable playlist is requested from the manager and any other is built from resources and
     * shown at once. If a load is already running, the activity waits for its broadcast and shows
     * the spinner while an expansion is in progress.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // View.NO_ID keeps the id the inflated layout already has, so findViewById(R.id.play)
            // and the others still find the controls.
            stub.setInflatedId(View.NO_ID);
            final View view = stub.inflate();
            if (view == null) {
                stub.setVisibility(View.GONE);
            } else {
                final TextView tv = (TextView)view.findViewById(R.id.track_title);
                if (tv != null) {
                    final String colorText = "#bebebe";
                    // parseColor throws IllegalArgumentException for text it cannot parse; the
                    // title then keeps its layout color.
                    try {
                        final int color = Color.parseColor(colorText);
                        tv.setTextColor(color);
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }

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

        final ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        final ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        final View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) {
            shuffleBox.setOnClickListener(this);
        }
        final View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) {
            repeatBox.setOnClickListener(this);
        }

        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, actionBarHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }
        final ListView listView = getListView();
        registerForContextMenu(listView);
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.load(backgroundImage, getResources(), R.drawable.audio121170_background_image);
        }
        final View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            // Translucent grey overlay on top of the background image
            frosting.setBackgroundColor(2134061875);
        }

        boolean infoTaskRequested = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");
            trackInfoItem = (AudioItem)savedInstanceState
                .getParcelable("GettingTrackInfo");
            // A saved item means a detail fetch was pending, which later lowers the playlist age
            // limit to 0.
            if (trackInfoItem != null) {
                infoTaskRequested = true;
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
            needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        restorePending = false;
        if (!(Audio121170_PlaylistManager.isLoading(this))) {
            playlistExpandable = Playlist.isExpandable
                (this, R.array.Audio121170_track_types,
                 R.array.Audio121170_track_files);
            if (playlistExpandable) {
                needRefresh = true;
                // Example: with no dialog shown and no pending fetch, the limit is 86,400,000 ms.
                // If either is true, 0 is sent.
                final long maxAge = (!(showingTrackInfo || infoTaskRequested)) ?
                    MAX_PLAYLIST_AGE_MSECS : 0;
                loadPlaylist(maxAge);
            } else {
                playlist = new PlaylistExpander(this)
                    .setId("Audio121170/playlist_578173_608504_121170")
                    .fromResources(this,
                       R.array.Audio121170_track_files,
                       R.array.Audio121170_track_titles,
                       R.array.Audio121170_track_descriptions,
                       R.array.Audio121170_track_types
                       )
                    .setSource(PlaylistSource.AUTOMATIC)
                    .setPlayOrder(getShuffleMode())
                    .setRepeatMode(getRepeatMode())
                    .setOwner(getClass().getName())
                    .build();
                restoreListState(listView);
            }
        } else  {
            // Reached while the manager is still loading. Only a fresh start recomputes
            // expandability; a recreated activity keeps the value restored from the bundle.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable
                    (this, R.array.Audio121170_track_types,
                     R.array.Audio121170_track_files);
                needRefresh = playlistExpandable;
            }
            if (Audio121170_PlaylistManager.isExpanding(this)) {
                showRefreshSpinner();
            }
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        final LinearLayout ml = (LinearLayout)findViewById(R.id.contentLayout);
        InterstitialAdManager.showBanner(this, ml);
        ScreenHelper.apply(this);
        final WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();
        // The rotation is recorded once here.
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Returns without adding items when there is no playlist or the offset position is outside it.
     * The track info item is added only when there is an item at that position, and the ringtone
     * item only when the device has telephony. Each item's id is the raw adapter position, which
     * onContextItemSelected turns back into a playlist index.
     */
    @Override
    public void onCreateContextMenu
        (final ContextMenu menu,
         final View menuPage,
         final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, menuPage, menuInfo);
        final AdapterView.AdapterContextMenuInfo info =
            (AdapterView.AdapterContextMenuInfo) menuInfo;
        final int position = info.position + positionOffset;
        if (playlist == null ||
            (!(playlist.isValidIndex(position)))) return;

        final AudioItem item = playlist.getItem(position);
        if (item == null) {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        } else {
            menu.setHeaderTitle(item.getTitle());
            menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
        }
        if (ringtoneEnabled) {
            if (hasTelephony()) {
                menu.add(1, info.position, 0,
                         R.string.audio_context_menu_ringtone);
            }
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
            menu.add(4, info.position, 0,
                     R.string.audio_context_menu_share);
        }

    }

    /**
     * The track-info view is kept in a field, because onPrepareDialog fills it each time the
     * dialog shows. Cancelling the progress dialog goes through CancelTaskOnCancelListener.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog = null;

        switch (id) {
        case DIALOG_WAIT:
            dialog = DialogFactory.createAboutDialog(this);
            break;
        case DIALOG_TRACK_INFO:
            final LayoutInflater detailsFactory = LayoutInflater.from(this);
            trackInfoView = detailsFactory
                .inflate(R.layout.audio_track_info, null);
            final AlertDialog.Builder adBuilder;

            adBuilder = new AlertDialog.Builder(this);
            adBuilder.setTitle(R.string.track_info_dialog_title);
            adBuilder.setView(trackInfoView);
            adBuilder.setPositiveButton
                (android.R.string.ok,
                 new ResetOnClickListener(this));
            adBuilder.setOnCancelListener
                (new ResetOnCancelListener(this));
            dialog = adBuilder.create();
            break;
        case DIALOG_GETTING_TRACK_INFO:
            ProgressDialog pd = new ProgressDialog(this);
            dialog = pd;
            pd.setMessage(getString(R.string.getting_track_info));
            pd.setIndeterminate(true);
            pd.setOnCancelListener
                (new CancelTaskOnCancelListener(this));
            break;
        default:
            dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    /**
     * The share provider is kept so setTrackTitle can refresh its intent. The refresh item
     * survives only when needRefresh is true, and a spinner requested before the menu existed is
     * shown now.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // The share intent is built when the menu is created and renewed by setTrackTitle.
        if (shareMenuEnabled) {
            final MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                final ShareActionProvider provider = (ShareActionProvider)
                    shareMenuItem.getActionProvider();
                shareActionProvider = provider;
                if (provider != null) {
                    final String historyFile = "share_history.xml";
                    provider.setShareHistoryFileName(historyFile);
                    provider.setShareIntent(createShareIntent());
                }

            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefresh) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshSpinner();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels the detail task and drops the service reference and the background drawables after
     * super.onDestroy. The service is not unbound here; onStop already did that.
     */
    @Override
    protected void onDestroy() {
        InterstitialAdManager.onActivityDestroyed(this);
        super.onDestroy();
        final AudioService service = audioService;
        if (infoLoadTask != null) {
            infoLoadTask.cancel(true);
            infoLoadTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        if (backgroundImage != null) {
            // Free up memory!
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick
        (final ListView list, final View item,
         final int position, final long id) {
        // A negative index, possible only with a negative offset, is ignored.
        final int trackIndex = position + positionOffset;
        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }
        super.onListItemClick(list, item, position, id);
    }

    /**
     * Handled cases set result to true and return. Anything left false is offered to
     * ActionBarHelper.handleMenuItem and then to the superclass. The repeat choices count as
     * handled only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                final Intent intent = new Intent
                    (audioService.getStopAction(),
                     null,
                     Audio121170.this,
                     audioService.getClass());
                startService(intent);
            }
            result = true;
            break;
        case R.id.refresh:
            saveListPosition();
            expandPlaylist();
            result = true;
            break;
        case R.id.share:
            startActivity(createShareIntent());
            result = true;
            break;
        case R.id.shuffle_mode_on:
        {
            setShuffleMode(PlayOrder.SHUFFLE, null);
            break;
        }
        case R.id.shuffle_mode_off:
        {
            setShuffleMode(PlayOrder.SEQUENTIAL, null);
            break;
        }
        case R.id.repeat_mode_off:
        {
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                result = true;
            }
            break;
        }
        case R.id.repeat_mode_single:
        {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                result = true;
            }
            break;
        }
        case R.id.repeat_mode_all:
        {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                result = true;
            }
            break;
        }
        case R.id.goto_current_track:
        {
            if (playlist != null) {
                final AudioService service = audioService;
            }
            Toast.makeText(Audio121170.this,
                           R.string.no_current_track,
                           Toast.LENGTH_LONG).show();
            result = true;
            break;
        }
        default:
            result = false;
        }
        if (result) {
            return true;
        } else if (ActionBarHelper.handleMenuItem(this, item)) {
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {

        InterstitialAdManager.onActivityPaused(this);
        super.onPause();

        // The scroll position is saved on every pause, so restoreListState can restore it even
        // after the process ends.
        saveListPosition();

        configChanging = false;

    }

    /**
     * For DIALOG_TRACK_INFO, each optional section's heading, rule and text appear only when its
     * text is non-empty, and the description also restores the saved scroll. For
     * DIALOG_GETTING_TRACK_INFO, the fetch starts here. A live item with a new URI runs
     * StreamInfoTask, and a live item with a repeated URI shows empty metadata at once. An asset
     * is read through AssetInfoTask, and any other item through RemoteInfoTask.
     */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView tv = (TextView) trackInfoView
                    .findViewById(R.id.title_text);
                if (tv != null) {
                    if (trackInfoTitle != null &&
                        trackInfoTitle.length() > 0) {
                        tv.setText(trackInfoTitle);
                    } else {
                        tv.setText(getString(R.string.track_has_no_title));
                    }
                }

                final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                final View artistLine = trackInfoView.findViewById(R.id.artist_line);
                tv = (TextView) trackInfoView
                    .findViewById(R.id.artist_text);
                if (trackInfoArtist != null &&
                    trackInfoArtist.length() > 0) {
                    if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
                    if (tv != null) {
                        tv.setText(trackInfoArtist);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) artistHeading.setVisibility(View.GONE);
                    if (artistLine != null) artistLine.setVisibility(View.GONE);
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                final View albumLine = trackInfoView.findViewById(R.id.album_line);
                tv = (TextView) trackInfoView
                    .findViewById(R.id.album_text);
                if (trackInfoAlbum != null &&
                    trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
                    if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
                    if (tv != null) {
                        tv.setText(trackInfoAlbum);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) albumHeading.setVisibility(View.GONE);
                    if (albumLine != null) albumLine.setVisibility(View.GONE);
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                final View yearLine = trackInfoView.findViewById(R.id.year_line);
                tv = (TextView) trackInfoView
                    .findViewById(R.id.year_text);
                if (trackInfoYear != null &&
                    trackInfoYear.length() > 0) {
                    if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
                    if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
                    if (tv != null) {
                        tv.setText(trackInfoYear);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) yearHeading.setVisibility(View.GONE);
                    if (yearLine != null) yearLine.setVisibility(View.GONE);
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
                final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                tv = (TextView) trackInfoView
                    .findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null &&
                    trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
                    if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
                    if (tv != null) {
                        tv.setText(trackInfoShoutcast);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
                    if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
                final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                tv = (TextView) trackInfoView
                    .findViewById(R.id.description_text);
                if (trackInfoDescription != null &&
                    trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
                    if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
                    if (tv != null) {
                        tv.setText(trackInfoDescription);
                        tv.setVisibility(View.VISIBLE);
                        final ScrollView sv = (ScrollView) trackInfoView
                            .findViewById(R.id.scrollview);
                        if (sv != null) {
                            // Posted so the scroll happens after the dialog has laid out its text.
                            sv.post(new TrackInfoScrollRunnable(this, sv));
                        }
                    }
                } else {
                    if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
                    if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            AudioItem item = trackInfoItem;
            if (item != null) {

                if (item.getStreamType().isLive()) {
                    if (isNewHtml(item.getUri())) {
                        trackInfoItem = item;
                        final TrackLoadCallback callback =
                            new TrackLoadCallback(this, item);
                        StreamInfoTask task = new StreamInfoTask(callback);
                        infoLoadTask = task;
                        task.execute(item.getUri());
                    } else {
                        showTrackInfo(item, StreamMetadata.empty());
                    }
                } else {
                    trackInfoItem = item;
                    final TrackInfoLoadCallback callback =
                        new TrackInfoLoadCallback(this, item);
                    if (item.isAsset()) {
                        final AssetInfoTask task =
                            new AssetInfoTask(callback);
                        infoLoadTask = task;
                        try {
                            String path = item.getUri();
                            // Asset paths are relative to the playlist folder. For example, folder
                            // "audio" and URI "a.mp3" open "audio/a.mp3", while an empty or
                            // missing folder opens "a.mp3".
                            final String parent = playlist != null ? playlist.getFolder() : null;
                            if (parent != null && (!("".equals(parent)))) {
                                path = parent + '/' + path;
                            }
                            final AssetFileDescriptor fd =
                                getAssets().openFd(path);
                            task.execute(fd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            infoLoadTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new ShowTrackRunnable(this, item));
                            }
                        }
                    } else {
                        RemoteInfoTask task =
                            new RemoteInfoTask(callback);
                        infoLoadTask = task;
                        task.execute(item.getUri());
                    }
                }
            } else {
                // With no item recorded, an error runnable is posted instead of starting a task.
                if (handler != null) {
                    handler.post(new TrackInfoErrorRunnable(this));
                }
            }
        }
    }

    /**
     * Checks the submenu entries that match the saved modes each time the menu is about to show,
     * so they follow changes made through the indicator boxes.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {

        final MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenuItem != null) {
            final SubMenu sub = shuffleMenuItem.getSubMenu();
            if (sub != null) {
                PlayOrder playOrder = getShuffleMode();
                final int id;
                if (playOrder == PlayOrder.SEQUENTIAL) {
                    id = R.id.shuffle_mode_off;
                } else {
                    id = R.id.shuffle_mode_on;
                }
                MenuItem defaultItem = sub.findItem(id);
                if (defaultItem != null) {
                    defaultItem.setChecked(true);
                }
            }
        }


        final MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
        if (repeatMenuItem != null) {
            SubMenu sub = repeatMenuItem.getSubMenu();
            if (sub != null) {
                RepeatMode mode = getRepeatMode();
                final int id;
                switch (mode) {
                case OFF: id = R.id.repeat_mode_off; break;
                case ONE_TRACK: id = R.id.repeat_mode_single; break;
                case ALL_TRACKS: id = R.id.repeat_mode_all; break;
                default: id = R.id.repeat_mode_off;
                }
                MenuItem defaultItem = sub.findItem(id);
                if (defaultItem != null) {
                    defaultItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are refreshed. A manager status of EXPANDED re-expands the
        // playlist, SAVED reloads it with the one-day limit, and other statuses do nothing.
        if (playlistExpandable) {
            InterstitialAdManager.onActivityRestarted();
            PlaylistStatus status = Audio121170_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(MAX_PLAYLIST_AGE_MSECS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle state) {
        super.onRestoreInstanceState(state);
        listState = state.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The saved list state is applied once and then dropped, so later resumes keep the live
        // scroll position.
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

    /**
     * The keys mirror those read in onCreate and onRestoreInstanceState. The dialog's scroll
     * offset is read from the view only while the dialog is showing; otherwise the last stored
     * value is saved.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putString("LastBad7Html", lastHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            final View scrollV = trackInfoView
                .findViewById(R.id.scrollview);
            if (scrollV != null) {
                trackInfoScrollY = scrollV.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", needRefresh);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        // Binds with the START action only when no bind is active or requested. Each receiver is
        // registered only when its field is null, which onStop restores, so repeated starts never
        // register twice. updateControls runs last; if the service is not connected yet, it simply
        // disables the seek bar.
        super.onStart();

        InterstitialAdManager.onActivityStarted(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

        streamType = PodcastPreferences.getStreamType(this);

        if (!serviceBound &&
            !serviceStartRequested) {
            serviceStartRequested = true;
            final Intent intent = new Intent
                ("com.CYNEREN.OUMKALTHOUM.audio.action.START",
                 null,
                 Audio121170.this,
                 AudioService.class);
            intent.putExtra
                ("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE",
                 0);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            final IntentFilter serviceFilter =
                new IntentFilter("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED");
            serviceFilter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED");
            serviceFilter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED");
            serviceFilter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED");
            serviceFilter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR");
            serviceFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Audio121170$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, serviceFilter);
            }
        }

        if (ringtoneReceiver == null) {
            final IntentFilter ringtoneFilter =
                new IntentFilter("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio121170$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            final IntentFilter playlistManagerFilter = new IntentFilter
                ("com.CYNEREN.OUMKALTHOUM.Audio121170.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistManagerFilter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121170.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistManagerFilter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121170.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistManagerFilter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121170.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistManagerFilter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121170.PlaylistManager.broadcast.ERROR");
            playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio121170$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, playlistManagerFilter);
            }
        }

        updateControls();
    }


    @Override
    protected void onStop() {
        super.onStop();
        // The playlist is saved only when expandable and when the manager is not already saving
        // it.
        if (playlistExpandable) {
            if (!(Audio121170_PlaylistManager.isSaving(this))) {
                savePlaylist();
            }
        }
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        // Unbinding depends on the same two flags that guard binding. Both are cleared, so the
        // next onStart binds again.
        if (serviceBound || serviceStartRequested) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceStartRequested = false;
        }
        if (audioServiceReceiver != null) {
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
        // Cached views are dropped so they are looked up afresh, and the spinner is removed while
        // the screen is not visible.
        trackTitleView = null;
        seekBar = null;
        hideRefreshSpinner();
        InterstitialAdManager.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
        final AudioService service = audioService;
    }

}
