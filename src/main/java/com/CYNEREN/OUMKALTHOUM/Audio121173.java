/*
 * A list activity that shows one fixed playlist, built from resource arrays, and controls a bound
 * AudioService through start intents carrying its play, pause, stop, previous and next actions.
 * onCreate either builds the playlist directly or asks Audio121173_PlaylistManager to load a saved
 * JSON file or expand the resources; the results return through broadcasts that replace the
 * playlist and sync it into the service. onStart binds the service and registers the receivers,
 * and onStop saves, unbinds and unregisters them, so view updates arrive only between start and
 * stop. Shuffle and repeat modes live in a shared preferences file that both the setters and
 * getters use. A track-info dialog runs a background task chosen by stream type and posts its
 * outcome through the UI-thread handler.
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
import android.text.format.DateUtils;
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

public class Audio121173 extends SherlockListActivity implements
        View.OnClickListener {
    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog;
     * DIALOG_ERROR builds the about dialog.
     */
    private static final int DIALOG_ERROR = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Track-info fields: postTrackInfo fills them, onPrepareDialog shows them, and they survive
     * recreation via onSaveInstanceState and onCreate. The scroll offset is saved only while the
     * dialog is showing.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * The track whose info is being fetched. Context action 6 sets it before showDialog,
     * onPrepareDialog consumes it, and playTrackRunnablePost or onDestroy clears it. A non-null
     * value restored in onCreate counts as the info dialog being in progress.
     */
    AudioItem pendingItem;

    /**
     * The running info task; onDestroy cancels it with interruption and drops it.
     */
    TrackInfoTask3 loadTask;

    /**
     * URI of a live stream whose metadata should not be fetched again; isNewHtml compares against
     * it. Being volatile, a write from any thread is seen by the UI thread's next read.
     */
    volatile String lastBadHtml;

    /**
     * Last text given to setTrackTitle; the receivers compare it with the no_track string, and it
     * is saved as "StatusText".
     */
    String statusText;

    AudioService audioService;
    private Audio121173$AudioServiceReceiver audioReceiver;
    boolean cacheReady;
    /**
     * May be null; context actions 11, 12 and 19 then start AudioCacheService with an intent
     * instead of calling it directly.
     */
    AudioCacheService audioCacheService;

    Playlist playlist;
    PlaylistLoader playlistTask;
    private CacheStateRefreshTask metadataTask;
    /**
     * When set, the next refreshListAdapter may restart playback at track 0 and then clears the
     * flag.
     */
    boolean needsRestore;

    private ImageView backgroundImage;
    private View trackInfoView;

    /**
     * A spinner request made while the refresh menu item did not exist yet; onCreateOptionsMenu
     * applies it once the item is there.
     */
    private boolean progressVisible;
    /**
     * Whether the options menu keeps the refresh item; set for expandable playlists.
     */
    private boolean needRefresh;
    /**
     * True when the playlist comes from the PlaylistManager (load or expand) rather than straight
     * from resources; gates saving in onStop and reloading in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainedConfig;

    private MenuItem refreshItem;
    /**
     * List scroll state carried from onRestoreInstanceState to onResume, then dropped so it is
     * applied only once.
     */
    private Parcelable listState;
    /**
     * Added to list positions to get playlist indexes; it is private and never assigned, so it
     * stays 0 and the two are equal.
     */
    private int listOffset;

    SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;

    /**
     * -1 means the theme has not been looked up; onCreate fills it from ActionBarHelper.
     */
    int actionBarTheme = -1;

    private static HomeUpHelper themeHelper = new HomeUpHelper();

    /**
     * Made on the thread that constructs the activity, the main thread, so runnables posted to it
     * run on the UI thread.
     */
    private final Handler handler = new Handler();

    private static boolean sLogEnabled = true;

    /**
     * Screen rotation recorded in onCreate.
     */
    private int displayRotation = -1;

    /**
     * Re-read from PodcastPreferences on every onStart.
     */
    private StreamType streamType = StreamType.STREAM;

    /**
     * One Toast reused by showToast, so a new message replaces the text of the previous one.
     */
    private Toast toast = null;

    /**
     * Connections passed to bindService; the audio connection is unbound in onStop.
     */
    private ServiceConnection audioConnection = new PlaybackServiceConnection2(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection3(this);

    private Audio121173$SetRingtoneReceiver ringtoneReceiver;
    private Audio121173$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * bindRequested stops onStart from binding twice before the connection reports back. onStop
     * unbinds when either flag is set, then clears both.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;

    /**
     * Private and never reassigned, so all context entries and the share item are offered; the
     * ringtone entry also needs isPhone.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    // Share provider of the options menu, kept so its intent can follow track changes
    private ShareActionProvider shareActionProvider;

    /**
     * Started only for the paused state and stopped for the others by the receivers.
     */
    ProgressTimer progressTicker = new ProgressTimer(new BlinkRunnable(this));
    /**
     * Posted on the seek bar one second after updateSeekBar runs while the service is playing.
     */
    Runnable seekUpdater = new ProgressUpdateRunnable2(this);

    /**
     * Saved and restored across recreation; in onCreate it also chooses the max age passed to
     * loadPlaylistFile.
     */
    boolean showingTrackInfo;
    boolean blinkVisible = false;

    /**
     * Shared by the service receiver and updateSeekBar, so position and total time use the same
     * format.
     */
    static String formatTime(int time) {
        return TimeFormatter.format(time);
    }

    /**
     * Builds the share text for a playlist item. For title "T", artist "A", no album, year "Y" and
     * a URI "u", the inner text is "T (A, Y) u". It is then wrapped by the listening_to string.
     * With no title, only the URI is used. A null track, or one with no title and no URI, yields
     * "".
     */
    private String buildNowPlayingText(AudioItem track) {
        String trackTitle = "";

        if (track != null) {
            trackTitle = track.getTitle();

            if (trackTitle != null && trackTitle.length() > 0) {
                String artist = track.getArtist();
                String album = track.getAlbum();
                String year = track.getYear();

                boolean gotArtist = (artist != null && artist.length() > 0);
                boolean gotAlbum = (album != null && album.length() > 0);
                boolean gotYear = (year != null && year.length() > 0);

                // The bracket opens only when at least one of artist, album or year is present;
                // parts are comma-joined in that order. With album "B" and year "Y" but no artist,
                // "T" becomes "T (B, Y)".
                if (gotArtist || gotAlbum || gotYear) {
                    trackTitle += " (";

                    if (gotArtist) {
                        trackTitle += artist;
                        if (gotAlbum) {
                            trackTitle += ", " + album;
                        }
                        if (gotYear) {
                            trackTitle += ", " + year;
                        }
                    } else if (gotAlbum) {
                        trackTitle += album;
                        if (gotYear) {
                            trackTitle += ", " + year;
                        }
                    } else if (gotYear) {
                        trackTitle += year;
                    }

                    trackTitle += ")";
                }

                // The URI is appended after a space only for items that show their URI.
                if (track.showsUri()) {
                    if (trackTitle.length() > 0) {
                        trackTitle += " ";
                    }
                    trackTitle = trackTitle + track.getUri();
                }
            } else {
                // Without a title the URI stands alone; a track with neither title nor URI gives
                // "".
                String trackUri = track.getUri();

                if (trackUri != null && trackUri.length() > 0) {
                    trackTitle = track.getUri();
                } else {
                    trackTitle = "";
                }
            }
        }

        // An empty result stays empty instead of wrapping "" in listening_to, so callers can test
        // for length 0 and use a fallback.
        String nowPlaying = (trackTitle.length() > 0) ? getString(R.string.listening_to, trackTitle) : "";

        return nowPlaying;
    }

    private void setAsSound(int trackPosition, int type) {
        String state = Environment.getExternalStorageState();
        // External storage must be mounted first; otherwise a toast names the sound type and
        // nothing is started.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem track = null;
                // An index outside the playlist leaves the track null and shows the
                // could-not-get-item toast.
                if (playlist.isValidIndex(trackPosition)) {
                    track = playlist.getItem(trackPosition);
                }

                if (track != null) {
                    // Live streams cannot become a ringtone, notification or alarm sound, so only
                    // a toast is shown.
                    if (track.getStreamType().isLive()) {
                        String soundTypeName = getSoundTypeName(type);

                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream,
                                        soundTypeName), Toast.LENGTH_LONG)
                                .show();
                    } else if (isPhone()
                            || type != RingtoneManager.TYPE_RINGTONE) {
                        // Reached when the device has a phone radio or the type is not a ringtone;
                        // a ringtone request on a device without telephony shows the wifi toast
                        // instead.
                        Intent ringtoneIntent = new Intent(this,
                                SetRingtoneService.class);
                        ringtoneIntent.putExtra(
                                "com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_ITEM", track);
                        ringtoneIntent.putExtra(
                                "com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        ringtoneIntent.putExtra(
                                "com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_TYPE",
                                type);
                        // The service gets the item, the playlist folder and the type; its result
                        // broadcasts go to SetRingtoneReceiver.
                        startService(ringtoneIntent);
                    } else {
                        Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                        .show();
            }
        } else {
            // getSoundTypeName throws for any type other than ringtone, notification or alarm;
            // every caller here passes one of those three.
            String soundTypeName = getSoundTypeName(type);
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                            soundTypeName), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the manager to read the playlist file if it is no older than maxAge.
     * PlaylistManagerReceiver handles the LOADED or NOT_LOADED answer, and NOT_LOADED leads on to
     * expandPlaylist.
     */
    private void loadPlaylistFile(long maxAge) {
        Intent loadIntent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121173.PlaylistManager.action.LOAD", null, this,
                Audio121173_PlaylistManager.class);
        loadIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME",
                "Audio121173_playlist.json");
        loadIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(loadIntent);
    }

    /**
     * Creates the adapter on first use and afterwards only swaps its playlist, so list state is
     * kept. It then restores the scroll position that savePlaybackPosition stored and handles a
     * pending restore. A null list view makes it do nothing.
     */
    void refreshListAdapter(ListView listView) {
        if (listView != null) {
            ListAdapter listAdapter = getListAdapter();
            if (listAdapter == null) {
                PlaylistAdapter playlistAdapter = new PlaylistAdapter(this,
                        playlist, R.layout.audio_list_row_audio121173);
                setListAdapter(playlistAdapter);
            } else {
                // Assumes any existing adapter is a PlaylistAdapter; any other type throws
                // ClassCastException.
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) listAdapter;
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }

            // getPreferences is this activity's private file. It is separate from the
            // "com.CYNEREN.OUMKALTHOUM.AudioActivity" file that holds the shuffle and repeat modes.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                // With no saved values this scrolls to row 0 at offset 0.
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // Runs only once per needsRestore. If the service is preparing, or is paused on a
            // different playlist, playback restarts at track 0 of this one; for example, paused on
            // another playlist gives playTrack(0).
            if (needsRestore && playlist != null && audioService != null) {
                boolean mine = playlist.isSamePlaylist(audioService
                        .getPlaylist());

                if (audioService.isPreparing()
                        || (audioService.isPaused() && !mine)) {
                    playTrack(0);
                }
                needsRestore = false;
            }
        }
    }

    /**
     * Fills the track-info fields from the item and optional stream metadata. A null or empty
     * metadata object leaves only the title and clears the stream block. Otherwise the song title
     * goes below the track title after a blank line, and five status lines make up the stream
     * block.
     */
    void postTrackInfo(AudioItem track, StreamMetadata metadata) {
        // The empty case is tested by reference, so only the shared StreamMetadata.empty()
        // instance counts as empty.
        if (metadata == null || metadata == StreamMetadata.empty()) {
            trackInfoTitle = track.getTitle();
            trackInfoShoutcast = "";
        } else {
            String newLine = System.getProperty("line.separator");

            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = track.getTitle() + newLine + newLine
                        + metadata.getSongTitle();
            } else {
                trackInfoTitle = track.getTitle();
            }

            String sShoutcast1 = "";
            String sShoutcast5 = "";
            String sShoutcast6 = "";
            String sShoutcast7 = "";
            String sShoutcast8 = "";

            // A non-zero status is shown as online, zero as offline.
            if (metadata.getStatus() != 0) {
                sShoutcast1 = getString(R.string.metadata_status_online);
            } else {
                sShoutcast1 = getString(R.string.metadata_status_offline);
            }

            sShoutcast5 = getString(R.string.metadata_current_listeners,
                    metadata.getCurrentListeners(), metadata.getUniqueListeners());

            sShoutcast6 = getString(R.string.metadata_peak_listeners,
                    metadata.getPeakListeners());

            sShoutcast7 = getString(R.string.metadata_max_listeners,
                    metadata.getMaxListeners());

            sShoutcast8 = getString(R.string.metadata_bitrate,
                    metadata.getBitrate());

            // Joins status, current and unique listeners, peak, maximum and bitrate with the
            // platform line separator, giving five lines.
            trackInfoShoutcast = sShoutcast1 + newLine + sShoutcast5 + newLine
                    + sShoutcast6 + newLine + sShoutcast7 + newLine
                    + sShoutcast8;
        }

        // These are always blanked, so onPrepareDialog hides the artist, album and year rows after
        // this call.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";

        // A null description is stored as is; the dialog treats null and "" alike and hides the
        // row.
        trackInfoDescription = track.getDescription();
    }

    /**
     * Clears the task and pending item first, so a saved instance state no longer reports a fetch
     * in progress. The PlayTrackRunnable then runs later on the UI thread.
     */
    void playTrackRunnablePost(final AudioItem track,
            final StreamMetadata metadata) {
        loadTask = null;
        pendingItem = null;

        Runnable playTrackRunnable = new PlayTrackRunnable(this, track, metadata);

        if (handler != null) {
            handler.post(playTrackRunnable);
        }
    }

    void updateShuffleIcon(PlayOrder mode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            // Any value other than SHUFFLE shows the off icon.
            switch (mode) {
            case SHUFFLE:
                indicator.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_shuffle_on));
                break;
            case SEQUENTIAL:
                indicator.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_shuffle_off));
                break;
            default:
                indicator.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_shuffle_off));
                break;
            }
        }
    }

    /**
     * The activity's playlist and the service's playlist are updated separately because they may
     * be different objects. The service copy is shuffled only when hasSameOrder reports that its
     * order differs from the local one. The mode is then stored under PLAYLIST_MODE, which
     * getShuffleMode reads first.
     */
    private void setShuffleMode(PlayOrder mode, String why) {
        if (playlist != null) {
            playlist.setPlayOrder(mode);

            if (mode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist playlist2 = null;
        if (audioService != null) {
            playlist2 = audioService.getPlaylist();
        }
        if (playlist2 != null) {
            playlist2.setPlayOrder(mode);

            if (mode == PlayOrder.SHUFFLE) {
                if (playlist != null) {
                    if (!playlist2.hasSameOrder(playlist)) {
                        playlist2.shuffle();
                    }
                } else {
                    playlist2.shuffle();
                }
            }
        }

        updateShuffleIcon(mode);

        SharedPreferences settings = getSharedPreferences(
                "com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);

        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously, so a getShuffleMode call right after sees the new
                // value.
                editor.commit();
            }
        }

        // A null or empty reason shows no toast; the options-menu entries pass null.
        if (why != null && why.length() > 0) {
            showToast(why);
        }
    }

    void updateRepeatIcon(RepeatMode mode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            // Any other mode shows the repeat-off icon.
            switch (mode) {
            case OFF:
                indicator.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_off));
                break;
            case ALL_TRACKS:
                indicator.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_all));
                break;
            case ONE_TRACK:
                indicator.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_one));
                break;
            default:
                indicator.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_off));
                break;
            }
        }
    }

    /**
     * The service, the local playlist, the icon and the REPEAT_MODE preference are all updated, so
     * the next getRepeatMode matches.
     */
    private void setRepeatMode(RepeatMode mode, String why) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        updateRepeatIcon(mode);

        SharedPreferences settings = getSharedPreferences(
                "com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);

        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (why != null && why.length() > 0) {
            showToast(why);
        }
    }

    /**
     * The pause button is visible only when the caller says playing and the service holds this
     * playlist; in every other case the play button is shown. Each button is looked up lazily and
     * skipped if the layout lacks it.
     */
    void updatePlayButtons(boolean playing) {
        boolean show = playing && isPlayingThisPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (show) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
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
     * True only when the cache service is bound and a file exists at the path it maps this URI to.
     */
    boolean isCachedFile(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * A null URI is never new; any other value is new unless it equals lastBadHtml.
     */
    boolean isNewHtml(String html) {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * Makes position current in both the local playlist and the service, then starts the service's
     * play action for that index with autoplay off. It needs the list adapter, since the track is
     * read from it.
     */
    void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem track = (AudioItem) getListAdapter().getItem(
                position);
        if (track != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                audioService.setAutoPlay(false);
                Intent playIntent = new Intent(audioService.getPlayAction(),
                        null, this, audioService.getClass());
                playIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", position);

                startService(playIntent);

                // Clearing the cached title view makes the next updateSeekBar call setTrackTitle
                // with the service's text.
                trackTitleView = null;

                // If the service is not bound yet, the play intent itself binds it; otherwise the
                // seek bar is refreshed straight away.
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(playIntent, audioConnection, BIND_AUTO_CREATE);
                } else {
                    updateSeekBar();
                }
            }
        }
    }

    /**
     * Keeps the service's playlist in step with a newly loaded or expanded
     * playlist, carrying over the current track and player state.
     */
    void syncServicePlaylist(Playlist loaded) {
        if (audioService != null && loaded != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // If the service playlist is neither this screen's playlist object nor the same
                // playlist as the loaded one, the method returns early. The service then keeps
                // playing its own playlist untouched.
                if (!servicePlaylist.equals(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(loaded)) {
                        return;
                    }

                    // The service's own index is kept if it still points at the service's current
                    // item.
                    int currentTrack = servicePlaylist.getCurrentIndex();

                    // When the index is -1 or no longer matches, the service's current item is
                    // looked up in the loaded playlist by item, then by URI. For example, if that
                    // item sits at index 3 of the loaded playlist, currentTrack becomes 3.
                    if (currentTrack == -1
                            || !AudioItem.isSameItem(
                                    servicePlaylist.getItem(currentTrack),
                                    audioService.getCurrentItem())) {
                        AudioItem audioServiceItem = audioService
                                .getCurrentItem();

                        if (audioServiceItem != null) {
                            currentTrack = loaded.indexOf(audioServiceItem);

                            if (currentTrack == -1) {
                                currentTrack = loaded.indexOfUri(audioServiceItem
                                        .getUri());
                            }
                        } else {
                            currentTrack = -1;
                        }
                    }

                    // An invalid index, such as -1 when nothing matched, leaves the loaded
                    // playlist's current index unchanged.
                    if (loaded.isValidIndex(currentTrack)) {
                        loaded.setCurrentIndex(currentTrack);
                    }
                }

                // The player state is copied even when the service already holds this screen's
                // playlist object.
                loaded.setPlayerState(audioService.getState());
            }
            // The service always ends up with the loaded playlist, including when it had none
            // before.
            audioService.setPlaylist(loaded);
            audioService.refresh();
        }
    }

    private void showToast(String msg) {
        // Null or empty messages are ignored.
        if (msg != null && msg.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null) {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    /**
     * Maps a RingtoneManager type to its label for toasts; any other type throws
     * IllegalArgumentException.
     */
    private String getSoundTypeName(int type) {
        String soundTypeName = null;
        switch (type) {
        case RingtoneManager.TYPE_RINGTONE:
            soundTypeName = getString(R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            soundTypeName = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM:
            soundTypeName = getString(R.string.alarm_sound);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + type);
        }
        return soundTypeName;
    }

    /**
     * Lazy lookup; does nothing when the layout has no total-time view.
     */
    private void setTotalTimeText(String timeText) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }

        if (totalTimeView != null) {
            totalTimeView.setText(timeText);
        }
    }

    /**
     * Lazy lookup; the receivers call it too, so it must tolerate the view being absent.
     */
    final void setCurrentTimeText(String timeText) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(timeText);
        }
    }

    /**
     * Builds a skeleton playlist for the fixed id with the current modes and publishes it through
     * the manager's static slot. It then asks the manager to expand the resource arrays and save
     * the result to the JSON file, and shows the spinner. EXPANDED or an ERROR_EXPANDING status
     * hides the spinner again. If the builder returns null, a toast is shown and the list is
     * refreshed with the playlist already held.
     */
    final void expandPlaylist() {
        final String playlistId = "Audio121173/playlist_578173_608504_121173";
        Intent retrieveIntent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121173.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio121173_PlaylistManager.class);
        PlaylistExpander expander = new PlaylistExpander(this);
        Playlist expandedPlaylist = expander.setId(playlistId)
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlayOrder(getShuffleMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName()).build();
        if (expandedPlaylist != null) {
            // The slot is filled before the service starts, so the manager can read it when
            // handling EXPAND.
            Audio121173_PlaylistManager.setLastPlaylist(expandedPlaylist);
            retrieveIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio121173_track_files);
            retrieveIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio121173_track_titles);
            retrieveIntent.putExtra(
                    "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio121173_track_descriptions);
            retrieveIntent.putExtra(
                    "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio121173_track_types);
            retrieveIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME",
                    "Audio121173_playlist.json");
            retrieveIntent.putExtra(
                    "com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(retrieveIntent);
            showProgressIndicator();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();
            ListView lv = getListView();
            refreshListAdapter(lv);
        }
    }

    /**
     * statusText is updated even when the title view cannot be found, so saved state and the stop
     * logic still see the text. The share intent is rebuilt so the share button follows the title.
     */
    final void setTrackTitle(String title) {
        this.statusText = title;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }

        if (shareActionProvider != null) {
            shareActionProvider.setShareIntent(createShareIntent());
        }
    }

    /**
     * The preference is read first, with OFF as the default. Enum.valueOf either returns a
     * constant or throws for an unknown stored name, so the playlist, service and OFF fallbacks
     * apply only when getSharedPreferences returns null.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;

        SharedPreferences settings = getSharedPreferences(
                "com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);

        if (settings != null) {
            String modeName = settings.getString("REPEAT_MODE",
                    RepeatMode.OFF.name());
            mode = RepeatMode.valueOf(modeName);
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
     * Same scheme as getRepeatMode, using PLAYLIST_MODE with SEQUENTIAL as the default.
     */
    final PlayOrder getShuffleMode() {
        PlayOrder mode = null;

        SharedPreferences settings = getSharedPreferences(
                "com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);

        if (settings != null) {
            String modeName = settings.getString("PLAYLIST_MODE",
                    PlayOrder.SEQUENTIAL.name());
            mode = PlayOrder.valueOf(modeName);
        }

        if (mode == null) {
            if (playlist != null) {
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
     * Stores the first visible row and its pixel offset so refreshListAdapter can restore the
     * scroll. For example, row 5 scrolled up by 20 px stores listIndex 5 and listTop -20. It also
     * records the playlist's player state name and current index.
     */
    private void savePlaybackPosition() {
        ListView listView = getListView();
        int index = listView.getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        // With no child views, such as an empty list, the offset is 0.
        int top = (v == null) ? 0 : v.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    String phase = playlist.getPlayerState().name();

                    editor.putString("playerState", phase);
                    int trackIndex = playlist.getCurrentIndex();
                    editor.putInt("currentTrack", trackIndex);
                }
                editor.commit();
            }
        }
    }

    /**
     * False when either the service or the playlist is missing; otherwise isSamePlaylist decides.
     */
    final boolean isPlayingThisPlaylist() {
        boolean isPlayingThisPlaylist = false;
        if (audioService != null && playlist != null) {
            Playlist playlist2 = audioService.getPlaylist();
            isPlayingThisPlaylist = playlist.isSamePlaylist(playlist2);
        }
        return isPlayingThisPlaylist;
    }

    /**
     * A missing telephony manager counts as a phone, so ringtone entries stay available in that
     * case.
     */
    private boolean isPhone() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null
                || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Takes the share text from the service's now-playing text plus the item's URI when the
     * service has a track, ignoring the no_track text. Otherwise it builds the text from the local
     * playlist's current item. If the result is still empty, it falls back to listening_to with
     * the app name, so the text is never empty.
     */
    private Intent createShareIntent() {
        String nowPlaying = "";

        if (audioService != null && audioService.hasTrack()) {
            String trackName = audioService.getNowPlayingText();

            if (trackName != null && trackName.length() > 0
                    && !trackName.equals(getString(R.string.no_track))) {
                nowPlaying = getString(R.string.listening_to, trackName);
            }

            AudioItem currentPlaylistTrack = audioService.getCurrentItem();
            if (currentPlaylistTrack != null && currentPlaylistTrack.showsUri()) {
                if (nowPlaying.length() > 0) {
                    nowPlaying = nowPlaying + " ";
                }
                nowPlaying = nowPlaying + currentPlaylistTrack.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem track = playlist.getCurrentItem();
            nowPlaying = buildNowPlayingText(track);
        }

        if (nowPlaying.length() == 0) {
            String appName = ActionBarHelper.getAppName(this, actionBarTheme);
            nowPlaying = getString(R.string.listening_to, appName);
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);

        return shareIntent;
    }

    /**
     * With the refresh item present the spinner shows at once and the pending flag is cleared.
     * Without it the flag is set, and onCreateOptionsMenu calls this again once the item exists.
     */
    private void showProgressIndicator() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressVisible = false;
        } else {
            progressVisible = true;
        }
    }

    /**
     * The flag is cleared even without a menu item, so a pending spinner is not shown later.
     */
    final void hideProgressIndicator() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }

        progressVisible = false;
    }

    /**
     * The seek bar is looked up every time, since onStop sets it to null. It is enabled only while
     * the service holds this playlist. Position and duration of -1 are shown as 0 and 0:00.
     */
    final void updateSeekBar() {
        this.seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (this.seekBar != null) {
            if (audioService != null && isPlayingThisPlaylist()) {
                this.seekBar.setEnabled(true);

                if (audioService.hasTrack()) {
                    // The maximum is set to the raw duration before the -1 check below, so an
                    // unknown duration sets a maximum of -1.
                    this.seekBar.setMax(audioService.getDuration());

                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int position = audioService.getPosition();
                    if (position != -1) {
                        this.seekBar.setProgress(position);
                        setCurrentTimeText(formatTime(position));
                    } else {
                        this.seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }

                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTimeText(formatTime(duration));
                    } else {
                        setTotalTimeText("0:00");
                    }

                    if (audioService.isPlaying()) {
                        // Posted once per call; further updates depend on seekUpdater or on later
                        // calls.
                        this.seekBar.postDelayed(seekUpdater, 1000);
                    }
                } else {
                    this.seekBar.setProgress(0);
                }
                // A new listener is attached on each call, replacing the previous one.
                this.seekBar.setOnSeekBarChangeListener(new ProgressSeekListener(this));
                updatePlayButtons(audioService.isPlaying());
            } else {
                this.seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Publishes the current playlist through the manager's static slot, then asks it to write the
     * JSON file.
     */
    final void savePlaylistFile() {
        Intent saveIntent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121173.PlaylistManager.action.SAVE", null, this,
                Audio121173_PlaylistManager.class);
        saveIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME",
                "Audio121173_playlist.json");
        Audio121173_PlaylistManager.setLastPlaylist(playlist);
        startService(saveIntent);
    }

    @Override
    protected void onActivityResult(final int requestCode,
            final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The ad manager is notified before the default back handling finishes the activity.
        InterstitialAdManager.onActivityBackPressed(this);

        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();

            // Play pushes this playlist into the service and starts at its current index, or 0
            // when there is no playlist.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent playIntent = new Intent(
                            audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    int currentTrack = 0;
                    if (playlist != null) {
                        currentTrack = playlist.getCurrentIndex();
                    }
                    playIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX",
                            currentTrack);
                    playIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE",
                            0);

                    startService(playIntent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent pauseIntent = new Intent(
                            audioService.getPauseAction(), null, this,
                            audioService.getClass());
                    startService(pauseIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(stopIntent);
                }
            } else if (id == R.id.prev) {
                // When the service holds another playlist, previous and next only move the local
                // cursor and redraw the rows, without starting playback.
                if (isPlayingThisPlaylist()) {
                    Intent prevIntent = new Intent(audioService.getPrevAction(),
                            null, this, audioService.getClass());
                    startService(prevIntent);
                } else if (playlist != null) {
                    playlist.previous();

                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    Intent nextIntent = new Intent(audioService.getNextAction(),
                            null, this, audioService.getClass());
                    startService(nextIntent);
                } else if (playlist != null) {
                    playlist.advance(AdvanceReason.MANUAL);

                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist,
                            Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                PlayOrder currentShuffleMode = getShuffleMode();
                // Any mode other than SEQUENTIAL counts as on, so a click switches it to
                // SEQUENTIAL.
                if (currentShuffleMode == PlayOrder.SEQUENTIAL) {
                    setShuffleMode(PlayOrder.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));

                } else {
                    setShuffleMode(PlayOrder.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));

                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode repeatMode = getRepeatMode();
                // Each click cycles the repeat mode OFF, ONE_TRACK, ALL_TRACKS, then back to OFF,
                // with a toast for each step.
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
    }

    /**
     * The item id is the list position and the group id picks the action, matching how
     * onCreateContextMenu adds entries. Groups 1 to 3 set sounds, 4 shares, 6 opens track info, 11
     * to 19 drive playback and the cache, and anything else goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(
            android.view.MenuItem menuItem) {
        boolean handled = false;

        int itemId = menuItem.getItemId();

        if (itemId != -1) {
            AudioItem track = null;

            int menuPosition = itemId;
            int trackPosition = menuPosition + listOffset;
            int groupId = menuItem.getGroupId();

            switch (groupId) {
            case 1:
                if (ringtoneEnabled) {
                    setAsSound(trackPosition, RingtoneManager.TYPE_RINGTONE);
                }
                handled = true;
                break;
            case 2:
                if (notificationEnabled) {
                    setAsSound(trackPosition,
                            RingtoneManager.TYPE_NOTIFICATION);
                }
                handled = true;
                break;
            case 3:
                if (alarmEnabled) {
                    setAsSound(trackPosition, RingtoneManager.TYPE_ALARM);
                }
                handled = true;
                break;
            case 4:
            {
                Intent sendIntent = null;
                if (shareEnabled) {
                    String nowPlaying = "";

                    if (playlist != null) {
                        // getItem is called without an index check here, unlike setAsSound.
                        track = playlist.getItem(trackPosition);
                        if (track != null) {
                            nowPlaying = buildNowPlayingText(track);

                            // buildNowPlayingText gives "" for a track with neither title nor URI,
                            // so the app name is shared instead.
                            if (nowPlaying.length() == 0) {
                                String appName2 = ActionBarHelper.getAppName(this,
                                        actionBarTheme);

                                nowPlaying = getString(R.string.listening_to,
                                        appName2);
                            }

                            sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }

                    if (sendIntent != null) {
                        startActivity(sendIntent);
                    }
                }
                handled = true;
                break;
            }
            case 6:
                if (playlist != null) {
                    track = playlist.getItem(trackPosition);
                    if (track != null) {
                        track.getStreamType().isLive();

                        // The fetch itself starts in onPrepareDialog, which reads pendingItem when
                        // the progress dialog is shown.
                        pendingItem = track;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                handled = true;
                break;
            case 11:
                if (playlist != null) {
                    track = playlist.getItem(trackPosition);
                    if (track != null) {
                        // Downloads start only for cacheable, non-live tracks. Group 11 asks for
                        // autoplay after download and group 12 does not, both directly and through
                        // the fallback intent.
                        if (track.isCacheable()) {
                            StreamType type = track.getStreamType();
                            if (!type.isLive()) {
                                if (audioCacheService != null) {
                                    audioCacheService.startDownload(
                                            track.getUri(), false, true);
                                } else {
                                    Intent intent = new Intent(
                                            "com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(),
                                            AudioCacheService.class);
                                    intent.putExtra(
                                            "com.CYNEREN.OUMKALTHOUM.extra.FROM_URI",
                                            track.getUri());
                                    intent.putExtra(
                                            "com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", true);
                                    startService(intent);
                                }
                            }
                        }
                    }
                }
                handled = true;
                break;
            case 12:
                if (playlist != null) {
                    track = playlist.getItem(trackPosition);
                    if (track != null) {
                        if (track.isCacheable()) {
                            StreamType type = track.getStreamType();
                            if (!type.isLive()) {
                                if (audioCacheService != null) {
                                    audioCacheService.startDownload(
                                            track.getUri(), false, false);
                                } else {
                                    Intent intent = new Intent(
                                            "com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(),
                                            AudioCacheService.class);
                                    intent.putExtra(
                                            "com.CYNEREN.OUMKALTHOUM.extra.FROM_URI",
                                            track.getUri());
                                    intent.putExtra(
                                            "com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", false);

                                    startService(intent);
                                }
                            }
                        }
                    }
                }

                handled = true;
                break;
            case 13:
                // Cancelling needs a bound cache service; with none, nothing happens.
                if (playlist != null && audioCacheService != null) {
                    track = playlist.getItem(trackPosition);
                    if (track != null) {
                        audioCacheService.cancelDownload(track.getUri());
                    }
                }

                handled = true;
                break;
            case 14:
                playTrack(trackPosition);
                handled = true;
                break;
            case 15:
                playTrack(trackPosition);
                handled = true;
                break;
            case 16:
                if (audioService != null) {
                    if (playlist != null
                            && playlist.isSamePlaylist(audioService
                                    .getPlaylist())) {
                        // Pause and stop act only when the chosen row is the current track of the
                        // playlist the service holds.
                        if (playlist.isCurrentIndex(trackPosition)) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            Intent pauseIntent = new Intent(
                                    audioService.getPauseAction(), null, this,
                                    audioService.getClass());
                            startService(pauseIntent);
                        }
                    }
                }
                handled = true;
                break;
            case 17:
            {
                if (audioService != null) {
                    if (playlist != null
                            && playlist.isSamePlaylist(audioService
                                    .getPlaylist())) {
                        if (playlist.isCurrentIndex(trackPosition)) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            Intent stopIntent = new Intent(
                                    audioService.getStopAction(), null, this,
                                    audioService.getClass());
                            startService(stopIntent);
                        }
                    }
                }
                handled = true;
                break;
            }
            case 18:
            {
                if (audioService != null && playlist != null) {
                    boolean updated = false;

                    // For the current track, playback seeks to 0 and the cached length for its URI
                    // is reset to 0. For any other row only the cached length is reset, and only
                    // with a bound cache service. The rows are redrawn when either happened.
                    if (playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(trackPosition)) {
                        audioService.refresh();
                        int cachePosition = 0;
                        audioService.setAutoPlay(false);
                        audioService.seekTo(cachePosition);
                        if (audioCacheService != null) {
                            audioCacheService.setLength(
                                    playlist.getItemUri(trackPosition), 0);
                        }
                        updated = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setLength(playlist.getItemUri(trackPosition), 0);
                        updated = true;
                    }

                    if (updated) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                handled = true;
                break;
            }
            case 19:
                if (playlist != null) {
                    track = playlist.getItem(trackPosition);
                    if (track != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteItem(track.getUri());
                        } else {
                            Intent intent = new Intent(
                                    "com.CYNEREN.OUMKALTHOUM.AudioCache.action.DELETE", null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI",
                                    track.getUri());
                            startService(intent);
                        }
                    }
                }
                handled = true;
                break;
            default:
                handled = super.onContextItemSelected(menuItem);
                break;
            }
        } else {
            handled = super.onContextItemSelected(menuItem);
        }

        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Builds the screen, wires the controls, restores dialog and title state from the bundle,
        // then gets a playlist. If the manager is idle, an expandable playlist is requested from
        // the saved file and a fixed one is built from resources at once. If the manager is busy,
        // the spinner is shown while it expands.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // The controls come from a view stub; if inflation gives no view, the stub is hidden.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView tv2 = (TextView) inflated.findViewById(R.id.track_title);
                if (tv2 != null) {
                    try {
                        int color = Color.parseColor("#bebebe");
                        tv2.setTextColor(color);
                    } catch (IllegalArgumentException ex) {
                        // keep the default text colour
                    }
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

        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) {
            shuffleBox.setOnClickListener(this);
        }

        View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) {
            repeatBox.setOnClickListener(this);
        }

        // The theme is looked up only once per instance.
        if (actionBarTheme == -1) {
            actionBarTheme = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false,
                    themeHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, actionBarTheme);
        }

        ListView lv = getListView();
        registerForContextMenu(lv);

        backgroundImage = (ImageView) findViewById(R.id.background_image);

        if (backgroundImage != null) {
            ImageLoader.load(backgroundImage, getResources(),
                    R.drawable.audio121173_background_image);
        }

        View background = findViewById(R.id.background_frosting);
        if (background != null) {
            background.setBackgroundColor(0x7f333333);
        }

        boolean showingTrackInfo2 = false;

        // Keys read here must match those written in onSaveInstanceState.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo2 = showingTrackInfo;

            lastBadHtml = savedInstanceState.getString("LastBad7Html");

            pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                // A saved pending item means the info fetch was running, so it is treated like the
                // dialog showing when choosing maxAge below.
                showingTrackInfo2 = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null) {
                setTrackTitle(this.statusText);
            }

            progressVisible = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState
                    .getBoolean("PlaylistIsExpandable");
        }

        needsRestore = false;

        if (!Audio121173_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio121173_track_types,
                    R.array.Audio121173_track_files);

            if (playlistExpandable) {
                needRefresh = true;

                long maxAge = 0;
                // A file up to one day old is accepted normally; while track info is showing or
                // being fetched, maxAge stays 0.
                if (!showingTrackInfo && !showingTrackInfo2) {
                    maxAge = DateUtils.DAY_IN_MILLIS;
                }

                loadPlaylistFile(maxAge);
            } else {
                playlist = new PlaylistExpander(this)
                        .setId(
                                "Audio121173/playlist_578173_608504_121173")
                        .fromResources(this,
                                R.array.Audio121173_track_files,
                                R.array.Audio121173_track_titles,
                                R.array.Audio121173_track_descriptions,
                                R.array.Audio121173_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlayOrder(getShuffleMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName()).build();
                refreshListAdapter(lv);
            }
        } else {
            // On a fresh start while the manager is busy, expandability is recomputed so the
            // refresh item and onStop saving still work.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio121173_track_types,
                        R.array.Audio121173_track_files);
                needRefresh = playlistExpandable;
            }

            if (Audio121173_PlaylistManager.isExpanding(this)) {
                showProgressIndicator();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        InterstitialAdManager.showBanner(this, contentLayout);

        ScreenHelper.apply(this);

        // Rotation is read through the WindowManager service.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(
            final ContextMenu menu,
            final View v,
            final ContextMenu.ContextMenuInfo menuInfo) {
        // Entries use the row position as the item id and the action as the group id, which
        // onContextItemSelected decodes. Nothing is added when the position is not a valid
        // playlist index.
        super.onCreateContextMenu(menu, v, menuInfo);
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        AudioItem track = null;

        int trackPosition = info.position + listOffset;

        if (playlist != null && playlist.isValidIndex(trackPosition)) {
            track = playlist.getItem(trackPosition);
            // A null item gets the generic header and no track-info entry, but the sound and share
            // entries are still added.
            if (track != null) {
                menu.setHeaderTitle(track.getTitle());

                menu.add(
                        6,
                        info.position,
                        0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry appears only on devices that isPhone treats as phones.
            if (ringtoneEnabled && isPhone()) {
                menu.add(
                        1,
                        info.position,
                        0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(
                        2,
                        info.position,
                        0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(
                        4,
                        info.position,
                        0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Each dialog is built once here; onPrepareDialog fills it on every showDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case DIALOG_ERROR:
            dialog = DialogFactory.createAboutDialog(this);
            break;
        case DIALOG_TRACK_INFO:
        {
            final LayoutInflater inflater = LayoutInflater
                    .from(this);
            trackInfoView = inflater.inflate(
                    R.layout.audio_track_info, null);

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                    this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok,
                            new SetNotLoadingOnClickListenerB(this))
                    .setOnCancelListener(new SetNotLoadingOnCancelListenerB(this));
            // The OK and cancel listeners receive the activity.
            dialog = dialogBuilder.create();
            break;
        }
        case DIALOG_GETTING_TRACK_INFO:
        {
            ProgressDialog trackDialog;

            // An indeterminate spinner whose cancel listener receives the activity.
            trackDialog = new ProgressDialog(this);
            dialog = trackDialog;
            trackDialog.setMessage(getString(R.string.getting_track_info));
            trackDialog.setIndeterminate(true);
            trackDialog
                    .setOnCancelListener(
                            new CancelTaskOnCancelListenerB(this));
            break;
        }
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    /**
     * The share intent is built here and renewed by setTrackTitle on track changes. The refresh
     * item is kept only when needRefresh is set, and a spinner requested earlier is applied now.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();

        inflater
                .inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider provider = (ShareActionProvider) shareItem
                        .getActionProvider();
                shareActionProvider = provider;
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    Intent intent = createShareIntent();
                    provider.setShareIntent(intent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // The default menu is inflated after the share item, so its entries follow the list's own.
        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item exists only for expandable playlists; otherwise it is removed and
        // refreshItem cleared, so showProgressIndicator just sets the pending flag.
        if (needRefresh) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressVisible) {
                showProgressIndicator();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // The ad manager is notified before the superclass tears down.
        InterstitialAdManager.onActivityDestroyed(this);

        super.onDestroy();

        AudioService audioService = this.audioService;

        // Cancelling with interruption lets a running info fetch stop after the screen is gone.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        pendingItem = null;
        this.audioService = null;

        // Drawable references are released so the destroyed activity no longer holds the
        // background image.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(final ListView lv, final View v, final int pos,
            final long id) {
        // Negative positions are ignored; any other tap starts that track.
        int trackPosition = pos + listOffset;

        if (trackPosition >= 0) {
            playTrack(trackPosition);
        }

        super.onListItemClick(lv, v, pos, id);
    }

    @Override
    public boolean onOptionsItemSelected(
            final MenuItem menuItem) {
        boolean handled = false;

        // Actions that leave handled false, such as the shuffle entries or a repeat entry with no
        // playlist, fall through to ActionBarHelper and then to the superclass.
        switch (menuItem.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                Intent stopIntent = new Intent(audioService.getStopAction(),
                        null, this, audioService.getClass());
                startService(stopIntent);
            }
            handled = true;
            break;

        // The scroll position is saved first, so the list can be restored after the expanded
        // playlist arrives.
        case R.id.refresh:
            savePlaybackPosition();
            expandPlaylist();
            handled = true;
            break;

        case R.id.share:
            Intent intent = createShareIntent();
            startActivity(intent);
            handled = true;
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

        // This entry shows the no_current_track toast whatever the playlist state.
        case R.id.goto_current_track:
            if (playlist != null) {
                AudioService audioService = this.audioService;
            }
            Toast.makeText(this, R.string.no_current_track,
                    Toast.LENGTH_LONG).show();
            handled = true;
            break;
        default:
            break;
        }

        if (handled) {
            return true;
        } else if (ActionBarHelper.handleMenuItem(this, menuItem)) {
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(menuItem);
        }

        return handled;
    }

    @Override
    protected void onPause() {
        // The ad manager is notified first; then the scroll position and player state are saved so
        // refreshListAdapter can restore them.
        InterstitialAdManager.onActivityPaused(this);

        super.onPause();

        savePlaybackPosition();
        retainedConfig = false;
    }

    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
        case DIALOG_TRACK_INFO:
        {
            // Fills the info view only while showingTrackInfo is set. The title falls back to a
            // no-title string, and each optional row (artist, album, year, stream block,
            // description) has its heading, divider and text hidden when its field is null or
            // empty.
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if (trackInfoTitle != null
                            && trackInfoTitle.length() > 0) {
                        textView.setText(trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistLabel = trackInfoView.findViewById(R.id.artist_heading);
                View artistView1 = trackInfoView.findViewById(R.id.artist_line);
                TextView artistView2 = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistLabel != null) {
                        artistLabel.setVisibility(View.VISIBLE);
                    }
                    if (artistView1 != null) {
                        artistView1.setVisibility(View.VISIBLE);
                    }
                    if (artistView2 != null) {
                        artistView2.setText(trackInfoArtist);
                        artistView2.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistLabel != null) {
                        artistLabel.setVisibility(View.GONE);
                    }
                    if (artistView1 != null) {
                        artistView1.setVisibility(View.GONE);
                    }
                    if (artistView2 != null) {
                        artistView2.setVisibility(View.GONE);
                    }
                }

                View albumLabel = trackInfoView.findViewById(R.id.album_heading);
                View albumView1 = trackInfoView.findViewById(R.id.album_line);
                TextView albumView2 = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumLabel != null) {
                        albumLabel.setVisibility(View.VISIBLE);
                    }
                    if (albumView1 != null) {
                        albumView1.setVisibility(View.VISIBLE);
                    }
                    if (albumView2 != null) {
                        albumView2.setText(trackInfoAlbum);
                        albumView2.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumLabel != null) {
                        albumLabel.setVisibility(View.GONE);
                    }
                    if (albumView1 != null) {
                        albumView1.setVisibility(View.GONE);
                    }
                    if (albumView2 != null) {
                        albumView2.setVisibility(View.GONE);
                    }
                }

                View yearLabel = trackInfoView.findViewById(R.id.year_heading);
                View yearView1 = trackInfoView.findViewById(R.id.year_line);
                TextView yearView2 = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearLabel != null) {
                        yearLabel.setVisibility(View.VISIBLE);
                    }
                    if (yearView1 != null) {
                        yearView1.setVisibility(View.VISIBLE);
                    }
                    if (yearView2 != null) {
                        yearView2.setText(trackInfoYear);
                        yearView2.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearLabel != null) {
                        yearLabel.setVisibility(View.GONE);
                    }
                    if (yearView1 != null) {
                        yearView1.setVisibility(View.GONE);
                    }
                    if (yearView2 != null) {
                        yearView2.setVisibility(View.GONE);
                    }
                }

                View shoutcastLabel = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastView1 = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastView2 = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null
                        && trackInfoShoutcast.length() > 0) {
                    if (shoutcastLabel != null) {
                        shoutcastLabel.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastView1 != null) {
                        shoutcastView1.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastView2 != null) {
                        shoutcastView2.setText(trackInfoShoutcast);
                        shoutcastView2.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastLabel != null) {
                        shoutcastLabel.setVisibility(View.GONE);
                    }
                    if (shoutcastView1 != null) {
                        shoutcastView1.setVisibility(View.GONE);
                    }
                    if (shoutcastView2 != null) {
                        shoutcastView2.setVisibility(View.GONE);
                    }
                }

                View descriptionLabel = trackInfoView
                        .findViewById(R.id.description_heading);
                View descriptionView1 = trackInfoView
                        .findViewById(R.id.description_line);
                TextView descriptionView2 = (TextView) trackInfoView
                        .findViewById(R.id.description_text);
                if (trackInfoDescription != null
                        && trackInfoDescription.length() > 0) {
                    if (descriptionLabel != null) {
                        descriptionLabel.setVisibility(View.VISIBLE);
                    }
                    if (descriptionView1 != null) {
                        descriptionView1.setVisibility(View.VISIBLE);
                    }
                    if (descriptionView2 != null) {
                        descriptionView2
                                .setText(trackInfoDescription);
                        descriptionView2.setVisibility(View.VISIBLE);

                        ScrollView scrollView = (ScrollView) trackInfoView
                                .findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll is posted so it runs after the new text has been laid
                            // out.
                            scrollView
                                    .post(new ScrollToEndRunnableB(
                                            this, scrollView));
                        }
                    }
                } else {
                    if (descriptionLabel != null) {
                        descriptionLabel.setVisibility(View.GONE);
                    }
                    if (descriptionView1 != null) {
                        descriptionView1.setVisibility(View.GONE);
                    }
                    if (descriptionView2 != null) {
                        descriptionView2.setVisibility(View.GONE);
                    }
                }
            }
            break;
        }
        case DIALOG_GETTING_TRACK_INFO:
        {
            AudioItem track = this.pendingItem;
            if (track != null) {
                StreamType trackType = track.getStreamType();

                // Live streams go through StreamInfoTask unless their URI equals lastBadHtml; in
                // that case playback starts at once with empty metadata and no fetch.
                if (trackType.isLive()) {
                    String html = track.getUri();

                    boolean make = isNewHtml(html);

                    if (make) {
                        this.pendingItem = track;
                        PlaybackListener listener = new PlaybackListener(
                                this, track);
                        StreamInfoTask task = new StreamInfoTask(
                                listener);
                        loadTask = task;
                        task.execute(new String[] {
                                html
                        });
                    } else {
                        playTrackRunnablePost(track,
                                StreamMetadata.empty());
                    }
                } else {
                    this.pendingItem = track;
                    TrackInfoReceiver receiver = new TrackInfoReceiver(
                            this, track);

                    // Asset tracks are read through an asset file descriptor, and other tracks are
                    // fetched by URI with RemoteInfoTask.
                    if (track.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(receiver);
                        loadTask = task;

                        try {
                            String assetPath = track.getUri();
                            // A non-empty playlist folder is put in front of the asset path; for
                            // example, folder "music" and URI "a.mp3" give "music/a.mp3".
                            String folder = playlist != null ? playlist.getFolder() : null;
                            if (folder != null
                                    && !("".equals(folder))) {
                                assetPath = folder + "/"
                                        + assetPath;
                            }
                            AssetFileDescriptor descriptor = getAssets()
                                    .openFd(assetPath);
                            task.execute(new AssetFileDescriptor[] {
                                    descriptor
                            });
                        } catch (IOException e) {
                            // If the asset cannot be opened, the task is dropped and
                            // TrackLoadedRunnable is posted, so the flow continues without the
                            // info.
                            e.printStackTrace();

                            loadTask = null;
                            pendingItem = null;

                            Runnable playTrackRunnable = new TrackLoadedRunnable(
                                    this, track);

                            if (handler != null) {
                                handler.post(playTrackRunnable);
                            }
                        }
                    } else {
                        RemoteInfoTask task = new RemoteInfoTask(
                                receiver);
                        loadTask = task;
                        task.execute(new String[] {
                                track.getUri()
                        });
                    }
                }
            } else {
                // With no pending item, for example after the fetch state was cleared, an error
                // runnable is posted instead.
                Runnable trackInfoErrorRunnable = new TrackInfoErrorRunnableB(
                        this);

                if (handler != null) {
                    handler.post(trackInfoErrorRunnable);
                }
            }
            break;
        }
        default:
            break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        MenuItem shuffleMode = menu.findItem(R.id.shuffle_mode);
        if (shuffleMode != null) {
            SubMenu sub = shuffleMode.getSubMenu();
            if (sub != null) {
                // Checks the submenu entry that matches the stored shuffle mode, with SEQUENTIAL
                // mapped to off and every other mode to on.
                MenuItem shuffleModeOnOff = sub
                        .findItem(getShuffleMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off
                                : R.id.shuffle_mode_on);
                if (shuffleModeOnOff != null) {
                    shuffleModeOnOff.setChecked(true);
                }
            }
        }

        MenuItem repeatMode = menu.findItem(R.id.repeat_mode);
        if (repeatMode != null) {
            SubMenu sub = repeatMode.getSubMenu();
            if (sub != null) {
                int id = -1;
                RepeatMode mode = getRepeatMode();
                // Modes other than ONE_TRACK and ALL_TRACKS check the off entry.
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
                }
                MenuItem repeatItem = sub.findItem(id);
                if (repeatItem != null) {
                    repeatItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only expandable playlists are refreshed on return. An expanded status triggers a new
        // expansion, a saved status reloads a file up to one day old, and any other status does
        // nothing.
        if (playlistExpandable) {
            InterstitialAdManager.onActivityRestarted();

            PlaylistStatus status = Audio121173_PlaylistManager.getStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                long maxAge = DateUtils.DAY_IN_MILLIS;
                loadPlaylistFile(maxAge);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Applied once and then cleared, so later resumes keep the list's current scroll.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        InterstitialAdManager.onActivityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change; onPause clears it
        // again.
        retainedConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // The list state is kept both in the bundle and in the field.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }

        outState.putString("LastBad7Html", lastBadHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The dialog's scroll offset is saved only while it is showing; otherwise the key is not
        // written and onCreate reads 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription",
                trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", progressVisible);
        outState.putBoolean("NeedRefreshAction", needRefresh);
        outState
                .putBoolean("PlaylistIsExpandable",
                        playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        InterstitialAdManager.onActivityStarted(this);

        ActionBar actionBar = getSupportActionBar();
        ActionBarHelper.updateTheme(actionBar, actionBarTheme);

        streamType = PodcastPreferences.getStreamType(this);

        // Binds only when neither bound nor already requested. The connection object is expected
        // to set serviceBound once connected.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;

            Intent bindIntent = new Intent("com.CYNEREN.OUMKALTHOUM.audio.action.START",
                    null, this, AudioService.class);
            bindIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE",
                    0);
            bindService(bindIntent, audioConnection, BIND_AUTO_CREATE);
        }

        // Each receiver is registered only if it is not already set, and onStop clears it, so
        // registrations stay paired with unregistrations.
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED");
            filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED");
            filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED");
            filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Audio121173$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio121173$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.CYNEREN.OUMKALTHOUM.Audio121173.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121173.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121173.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121173.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121173.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio121173$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Brings the seek bar up to date now, since broadcasts sent while stopped were not
        // received.
        updateSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // An expandable playlist is saved on every stop unless the manager is already saving.
        if (playlistExpandable) {
            boolean isSaving = Audio121173_PlaylistManager.isSaving(this);
            if (!isSaving) {
                savePlaylistFile();
            }
        }

        // The metadata task is cancelled with interruption and dropped.
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }

        // Unbinds when a bind was only requested, too, so a connection still being set up is not
        // left open.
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

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Cached views are dropped, so updateSeekBar and setTrackTitle look them up again after
        // the next start.
        trackTitleView = null;

        seekBar = null;

        // Hidden through hideProgressIndicator, which also clears any pending spinner request.
        hideProgressIndicator();

        InterstitialAdManager.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService audioService = this.audioService;
    }
}
