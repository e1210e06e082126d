/*
 * Runs one screen that lists a fixed set of tracks and controls playback through a bound
 * AudioService. The playlist is either built straight from resource arrays or, when
 * Playlist.isExpandable says so, loaded or expanded by Audio121119_PlaylistManager, which answers
 * by broadcast; the manager's static current playlist is where lists change hands in both
 * directions. Button clicks, row taps and context menu items become intents started on the audio
 * or cache service, while the receivers update the seek bar, buttons and title from the service's
 * broadcasts. Track info is fetched by a task chosen by item kind and shown in a dialog, and its
 * fields go into the saved state so they survive recreation.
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
 * Lists this playlist's tracks and drives the shared AudioService. It binds to the service from
 * onStart to onStop and listens for service, ringtone and playlist manager broadcasts. Shuffle and
 * repeat modes are kept in the "com.CYNEREN.OUMKALTHOUM.AudioActivity" preferences, and the list
 * position in the activity's own preferences.
 */
public class Audio121119 extends SherlockListActivity
        implements View.OnClickListener {

    /**
     * Last text passed to setTrackTitle; saved across recreation and compared with the no-track
     * string by the service receiver.
     */
    String statusText;

    /**
     * When true, the next refreshList with a bound service starts track 0 if the service is
     * stopped or paused on another list, then clears itself.
     */
    boolean needsListRefresh;

    /**
     * -1 means the theme has not been read yet; onCreate fills it from ActionBarHelper and it also
     * names the app in share texts.
     */
    int themeIndex = -1;

    private StreamType playerType = StreamType.STREAM;

    /**
     * One toast reused by showToast, so a new message replaces the text of the same toast.
     */
    private Toast toast = null;
    /**
     * Refresh action item; null until onCreateOptionsMenu runs, and null again when the refresh
     * action is removed from the menu.
     */
    private MenuItem refreshMenuItem;
    /**
     * Whether the options menu keeps the refresh item; it is set only when the playlist is
     * expandable and is kept in the saved state.
     */
    private boolean needRefreshAction;

    /**
     * List view state carried from onRestoreInstanceState or onSaveInstanceState to onResume,
     * where it is applied and cleared.
     */
    private Parcelable listState;

    /** Play buttons. */
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Looked up lazily by setCurrentTime; the service receiver also forces it visible when it
     * stops the ticker.
     */
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageView backgroundImage;

    /**
     * Looked up again by updateSeekBar and nulled in onStop, so every user null-checks it.
     */
    SeekBar seekBar;

    private Audio121119$PlaylistManagerReceiver playlistReceiver;
    private static HomeUpHelper themeHelper = new HomeUpHelper();

    /**
     * Bound audio service; null until bound and again after onDestroy, so each use checks it
     * first.
     */
    AudioService audioService;
    boolean serviceReady;

    AudioCacheService cacheService;
    boolean serviceBound = false;
    /**
     * Marks a bindService call already made; with serviceBound it keeps onStart from binding twice
     * and tells onStop to unbind.
     */
    private boolean bindRequested = false;
    private Audio121119$AudioServiceReceiver audioServiceReceiver;
    /**
     * Item whose track info is being fetched; stored in the saved state so a recreated activity
     * knows a fetch was under way.
     */
    AudioItem pendingItem;

    private View trackInfoView;
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the track info text, read from the dialog's scroll view on save and
     * restored from the saved state.
     */
    int scrollY;
    /**
     * True while the track info dialog should be filled; it survives recreation and, with a
     * pending fetch, makes onCreate load with max age 0.
     */
    boolean showingTrackInfo;

    /**
     * Switches for the ringtone, notification, alarm and share entries; all start true and gate
     * both menu building and item handling.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    // Share provider of the options menu, kept so its intent can follow track changes
    private ShareActionProvider shareActionProvider;

    PlaylistLoader pendingLoader;

    /** The list of tracks. */
    Playlist playlist;

    /**
     * True if the playlist can be loaded and expanded by the playlist manager.
     */
    private boolean playlistExpandable;

    private Audio121119$SetRingtoneReceiver ringtoneReceiver;

    /**
     * Callbacks for the audio and cache service connections; only the audio connection is passed
     * to bindService here.
     */
    private ServiceConnection audioConnection = new AudioActivity119AudioServiceConnection(this);
    private ServiceConnection cacheConnection = new AudioActivity119CacheServiceConnection(this);

    /**
     * Ticker that blinks the current time while paused; the service and playlist receivers start
     * it and stop it.
     */
    ProgressTimer progressTicker = new ProgressTimer(new AudioActivity119BlinkRunnable(this));
    /**
     * Posted one second after updateSeekBar when the service is playing.
     */
    Runnable progressRunnable = new AudioActivity119ProgressRunnable(this);

    boolean blinkVisible = false;
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * on the UI thread.
     */
    private final Handler handler = new Handler();
    /**
     * Set by onRetainNonConfigurationInstance and cleared again in onPause.
     */
    private boolean retainingConfig;
    /**
     * Display rotation read at the end of onCreate; -1 until then or when no display is returned.
     */
    private int rotation = -1;

    /**
     * Compared by isDifferentFromLast: a live item whose URI equals it gets empty metadata instead
     * of a new fetch. Saved under the LastBad7Html key.
     */
    volatile String lastBadHtml;

    /**
     * True only when bound and the service's playlist is the same list as this one by
     * isSamePlaylist; play buttons, seek bar, prev, next and both receivers are gated on it.
     */
    final boolean isServicePlayingPlaylist() {
        return audioService != null && playlist != null
                && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * Builds the "listening_to" text for an item. Example: title "A", album "B", no artist,
     * composer "C" gives "A (B, C)". If the item has a shareable URI it follows after a space. A
     * null item, or one with no title and no URI, gives "".
     */
    private String describeItem(AudioItem item) {
        String description = "";
        if (item != null) {
            String title = item.getTitle();
            if (title != null && title.length() > 0) {
                description = title;
                String album = item.getAlbum();
                String artist = item.getArtist();
                String composer = item.getComposer();
                boolean hasAlbum = (album != null && album.length() > 0) ? true : false;
                boolean hasArtist = (artist != null && artist.length() > 0) ? true
                        : false;
                boolean hasComposer = (composer != null && composer.length() > 0) ? true
                        : false;
                if (hasAlbum || hasArtist || hasComposer) {
                    description += " (";
                    if (hasAlbum) {
                        description += album;
                        if (hasArtist) {
                            description += ", " + artist;
                        }
                        if (hasComposer) {
                            description += ", " + composer;
                        }
                    } else if (hasArtist) {
                        description += artist;
                        if (hasComposer) {
                            description += ", " + composer;
                        }
                    } else if (hasComposer) {
                        description += composer;
                    }
                    description += ")";
                }
                // The URI is appended only for items with a title; an untitled item uses its URI
                // alone, whether or not it is shown.
                if (item.showsUri()) {
                    if (description.length() > 0) {
                        description += " ";
                    }
                    description += item.getUri();
                }
            } else {
                String track = item.getUri();
                if (track != null && track.length() > 0) {
                    description = item.getUri();
                }
            }
        }
        // The listening_to wrapper is applied only to non-empty text, so an empty description
        // stays empty for callers to test.
        return (description.length() > 0) ? getString(R.string.listening_to, description) : "";
    }

    /**
     * Checks mounted external storage, a playlist, a valid item, a non-live stream and, for
     * ringtones, a phone radio, in that order; the first failing check shows a long toast. Only
     * when all pass does SetRingtoneService get the item, the playlist folder and the type, and
     * its answer reaches SetRingtoneReceiver.
     */
    private void setRingtone(int position, int type) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem item = null;
                // An out-of-range position leaves item null and leads to the could-not-get-item
                // toast.
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    StreamType streamItem = item.getStreamType();
                    if (streamItem.isLive()) {
                        Toast toast = Toast.makeText(Audio121119.this,
                                getString(R.string.unable_to_set_live_stream,
                                        ringtoneTypeName(type)),
                                Toast.LENGTH_LONG);
                        toast.show();
                    } else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast toast = Toast.makeText(Audio121119.this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG);
                        toast.show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast toast = Toast.makeText(Audio121119.this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG);
                    toast.show();
                }
            } else {
                Toast toast = Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG);
                toast.show();
            }
        } else {
            Toast toast = Toast.makeText(Audio121119.this,
                    getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)),
                    Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Asks the manager service to load the saved JSON playlist, passing maxAgeMillis as the
     * MAX_AGE_MILLISECS extra; the answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent =
                new Intent("com.CYNEREN.OUMKALTHOUM.Audio121119.PlaylistManager.action.LOAD",
                null, this, Audio121119_PlaylistManager.class);
        intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", "Audio121119_playlist.json");
        intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Attaches the playlist to the list and restores the saved scroll position.
     */
    void refreshList(ListView listView) {
        // A null list view does nothing, not even the auto-play check.
        if (listView != null) {
            // The first call creates the adapter; later calls keep the same adapter and only swap
            // its playlist.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist,
                        R.layout.audio_list_row_audio121119));

            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // Index and top offset come from savePosition; with nothing saved the list goes to row
            // 0 at offset 0.
            SharedPreferences settings = getPreferences(MODE_PRIVATE);
            if (settings != null) {
                int listIndex = settings.getInt("listIndex", 0);
                int listTop = settings.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            // The flag is cleared only once a service is bound, so a call made before binding
            // keeps it for a later call.
            if (needsListRefresh && playlist != null) {
                if (audioService != null) {
                    Playlist serviceList = audioService.getPlaylist();
                    boolean samePlaylist = playlist.isSamePlaylist(serviceList);
                    // Example: a service paused on another screen's list gives samePlaylist false,
                    // so track 0 starts here; paused on this list keeps the paused track.
                    if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist)) {
                        playTrack(0);
                    }
                    needsListRefresh = false;
                }
            }
        }
    }

    /**
     * Fills the track info fields from the given item and stream metadata.
     *
     * @param item the item the info belongs to
     * @param metadata the stream metadata, if any
     */
    void setTrackInfo(AudioItem item, StreamMetadata metadata) {
        // Empty metadata is detected by identity with StreamMetadata.empty(), so only that shared
        // instance counts as empty; item must not be null.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            // Example: item title "T" and song title "S" give "T", two line separators, then "S".
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // Builds five lines: online or offline by a nonzero status, current and unique
            // listeners, peak listeners, max listeners and bitrate.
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
                    .append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
                    .toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always blanked, so onPrepareDialog hides those three rows.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Clears the pending request and posts the retrieved track information to
     * the UI thread.
     *
     * @param item the item for which we want to display track info
     * @param track the track information to display
     */
    void showMetadata(AudioItem item, StreamMetadata track) {
        // pendingItem is what onSaveInstanceState stores, so clearing it first keeps a recreated
        // activity from treating this fetch as still under way.
        metadataLoader = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new AudioActivity119TrackLoadedRunnable(this, item, track));
        }
    }

    /**
     * Any mode other than SHUFFLE shows the off icon; a missing indicator view is skipped.
     */
    void updateShuffleIndicator(PlayOrder mode) {
        ImageView indicator =
                (ImageView) findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            switch (mode) {
                case SEQUENTIAL:
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Applies the order to this list and to the service's list, stores its name in the shared
     * AudioActivity preferences and toasts the message if it is non-empty.
     */
    private void setShuffleMode(PlayOrder mode, String message) {
        Playlist serviceList = null;
        if (playlist != null) {
            playlist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                // This list is reshuffled on each switch to SHUFFLE, including a switch from
                // SHUFFLE to SHUFFLE through the options menu.
                playlist.shuffle();
            }
        }
        if (audioService != null) {
            serviceList = audioService.getPlaylist();
        }
        if (serviceList != null) {
            serviceList.setPlayOrder(mode);
            // The service list is shuffled on its own only when it does not report the same order
            // as this list, so a shared or matching order is kept.
            if (mode == PlayOrder.SHUFFLE
                    && (playlist == null || (!serviceList.hasSameOrder(playlist)))) {
                serviceList.shuffle();
            }
        }
        updateShuffleIndicator(mode);
        SharedPreferences settings = getSharedPreferences(
                "com.CYNEREN.OUMKALTHOUM.AudioActivity",
                MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                // getShuffleMode reads this preference back, so the stored name is what every
                // later mode lookup returns.
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Any mode not listed shows the repeat-off icon; a missing indicator view is skipped.
     */
    void updateRepeatIndicator(RepeatMode mode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            switch (mode) {
                case OFF:
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Unlike shuffle, repeat mode is set on the service itself rather than on the service's
     * playlist, then stored under REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);
        SharedPreferences settings = getSharedPreferences(
                "com.CYNEREN.OUMKALTHOUM.AudioActivity",
                MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Pause shows only when playing and the service holds this playlist; otherwise play shows.
     * When both buttons exist, exactly one is visible after each call.
     */
    void updatePlayButtons(boolean isPlaying) {
        boolean showPause = false;
        if (isPlaying) {
            if (isServicePlayingPlaylist()) {
                showPause = true;
            }
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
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
     * Returns true if the given item has a cached copy on disk.
     *
     * @param uri the uri of the item
     * @return true if the cache service knows a file for it that exists
     */
    boolean isCached(String uri) {
        // Null or empty URIs count as not cached without asking the cache service.
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getPath(uri)).exists();
    }

    TrackInfoTask3 metadataLoader;

    /**
     * Return true if the given html does not match the last bad html.
     *
     * @param html the html to test
     * @return true unless last bad html is equal to the given html
     */
    boolean isDifferentFromLast(String html) {
        // A null argument returns false, so a live item with a null URI gets empty metadata
        // without a fetch.
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * Sets the current index, hands this playlist to the service with autoplay off and starts its
     * play action with the track index. The adapter lookup needs the adapter set by refreshList.
     * When not yet bound, the same intent binds the service and bindRequested keeps onStart from
     * binding again; once bound, the seek bar reloads at once.
     */
    void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);

        }
        AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null,
                    Audio121119.this, audioService.getClass());
            intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", position);
            startService(intent);
            // Dropping the cached title view makes updateSeekBar set the title from the service
            // again.
            trackTitleView = null;
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    /**
     * Hands the given playlist to the audio service, keeping the service's
     * current track selected when both lists hold the same tracks.
     *
     * @param newPlaylist the playlist to hand over
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // Compares with the activity's current field, which the receivers have already set
                // to newPlaylist; when equal, no index is recomputed.
                if (!servicePlaylist.equals(playlist)) {
                    // A service playing another list keeps it: the method returns without handing
                    // anything over.
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int selected = servicePlaylist.getCurrentIndex();
                    // The service index is used only if it points at the item the service is on;
                    // otherwise the item is found in the new list by item, then by URI. Example:
                    // index -1 and a current item whose URI sits at new index 5 give 5 when
                    // indexOf misses it.
                    if (selected == -1
                            || !AudioItem.isSameItem(servicePlaylist.getItem(selected), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            selected = newPlaylist.indexOf(currentItem);
                            if (selected == -1) {
                                selected = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            selected = -1;
                        }
                    }
                    // A -1 or out-of-range result leaves the new list's current index as it was.
                    if (newPlaylist.isValidIndex(selected)) {
                        newPlaylist.setCurrentIndex(selected);
                    }
                }
                // Reached only when the service list is this list or the same playlist, so the
                // player state carries over.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Empty or null messages are ignored; the shared toast is created on first use.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(Audio121119.this, "",
                        Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Any type other than the three RingtoneManager constants throws IllegalArgumentException;
     * setRingtone only receives those three from the context menu.
     */
    private String ringtoneTypeName(int type) {
        String rval = "";
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                rval = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                rval = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                rval = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return rval;
    }

    /**
     * Set the contents of the total time view. Sets the value immediately.
     *
     * @param text the text to use as the new contents
     */
    private void setTotalTime(String text) {

        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    /**
     * Set the contents of the current time view. Sets the value immediately.
     *
     * @param text the text to use as the new contents
     */
    final void setCurrentTime(String text) {

        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Asks the playlist manager to expand the playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121119.PlaylistManager.action.EXPAND",
                null, getApplicationContext(),
                Audio121119_PlaylistManager.class);
        // The built list is stored as the manager's current playlist before startService, the same
        // static slot the receiver reads back on PLAYLIST_EXPANDED.
        Playlist nextList = (new PlaylistExpander(this))
                .setId("Audio121119/playlist_578173_608504_121119")
                .setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode())
                .setRepeatMode(getRepeatMode()).setOwner(getClass().getName())
                .build();
        if (nextList != null) {
            Audio121119_PlaylistManager.setCurrentPlaylist(nextList);
            intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio121119_track_files);
            intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio121119_track_titles);
            intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio121119_track_descriptions);
            intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio121119_track_types);
            intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME",
                    "Audio121119_playlist.json");
            intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(intent);
            // Shows the spinner now, or defers it through refreshPending when the menu is not
            // built yet; PLAYLIST_EXPANDED or an expansion error hides it.
            showRefreshProgress();
        } else {
            // Without a list the user gets a toast and the current list is redrawn with its saved
            // scroll position.
            Toast toast = Toast.makeText(Audio121119.this,
                    R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG);
            toast.show();
            refreshList(getListView());
        }
    }

    /**
     * Set the contents of the track title view. Sets the value immediately.
     *
     * @param text the text to use as the new contents
     */
    final void setTrackTitle(String text) {
        // statusText changes even when no view is found, and the share provider gets a fresh
        // intent on each title change.
        statusText = text;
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
     * Get the current repeat mode.
     *
     * @return the current repeat mode
     */
    final RepeatMode getRepeatMode() {
        // The preference wins: valueOf returns a constant or throws on an unknown name, so the
        // playlist and service fallbacks run only when getSharedPreferences returns null. A
        // missing key gives OFF.
        RepeatMode mode = null;
        SharedPreferences sharedPreferences = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity",
                MODE_PRIVATE);
        if (sharedPreferences != null) {
            mode = RepeatMode.valueOf(sharedPreferences.getString(
                    "REPEAT_MODE",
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
     * Get the current shuffle mode.
     *
     * @return the current shuffle mode
     */
    final PlayOrder getShuffleMode() {
        // Same lookup as getRepeatMode with PLAYLIST_MODE; a missing key gives SEQUENTIAL.
        PlayOrder mode = null;
        SharedPreferences sharedPreferences = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity",
                MODE_PRIVATE);
        if (sharedPreferences != null) {
            mode = PlayOrder.valueOf(sharedPreferences.getString(
                    "PLAYLIST_MODE",
                    PlayOrder.SEQUENTIAL.name()));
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
     * Stores the first visible row and its pixel top so refreshList can pass the same pair to
     * setSelectionFromTop. Player state and current track are stored beside them.
     */
    private void savePosition() {
        int pos = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        // Example: row 12 scrolled up by 30 pixels saves 12 and -30; an empty list saves 0 and 0.
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt("listIndex", pos);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState()
                            .name());
                    editor.putInt("currentTrack",
                            playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE means no phone
     * radio, which hides the ringtone entry and blocks setting a ringtone.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            return true;
        }
        int phoneType = telephonyManager.getPhoneType();
        return phoneType != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Return the share intent.
     *
     * @return the share intent
     */
    private Intent createShareIntent() {
        // Text comes from the service's now-playing text and shown URI when it has a track, else
        // from this list's current item through describeItem, else it names the app. Example:
        // now-playing "X" with no shown URI shares the listening_to text for "X".
        String shareTitle = "";
        if (audioService != null && audioService.hasTrack()) {
            String track = audioService.getNowPlayingText();
            // The no-track placeholder is not shared as a title, though the item URI may still be
            // added.
            if (track != null && track.length() > 0
                    && !track.equals(getString(R.string.no_track))) {
                shareTitle = getString(R.string.listening_to, track);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.showsUri()) {
                if (shareTitle.length() > 0) {
                    shareTitle += " ";
                }
                shareTitle += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            shareTitle = describeItem(playlist.getCurrentItem());
        }
        if (shareTitle.length() == 0) {
            final String artistName = ActionBarHelper.getAppName(
                    Audio121119.this,
                    themeIndex);
            shareTitle = getString(R.string.listening_to, artistName);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareTitle);
        return intent;
    }

    // set when progress should be shown but the refresh menu item does not
    // exist yet
    private boolean refreshPending;

    /**
     * onCreateOptionsMenu calls this again while refreshPending is set, so progress asked for
     * before the menu exists appears once the refresh item does.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem
                    .setActionView(R.layout.actionbar_indeterminate_progress);
            refreshPending = false;
        } else {
            refreshPending = true;
        }
    }

    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        // Cleared even without a menu item, so a later menu build shows no stale spinner.
        refreshPending = false;
    }

    /**
     * Resets the seek bar progress and max to match the current track. Updates
     * the track title. Disables the seek bar if the service is not playing this
     * playlist.
     */
    final void updateSeekBar() {
        // Looked up on each call because onStop nulls the field.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isServicePlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    // The duration becomes the bar's max; positions from the service and from
                    // POSITION_CHANGED are set against it.
                    seekBar.setMax(audioService.getDuration());

                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getPosition();
                    // -1 means no position is known; bar and label go back to zero.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // Schedules progressRunnable once, 1000 ms later, and only while the
                        // service is playing.
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new listener is attached on each call, replacing the previous one.
                seekBar.setOnSeekBarChangeListener(new AudioActivity119SeekBarListener(this));
                updatePlayButtons(audioService.isPlaying());
            } else {
                // Disabled while the service is unbound or plays another list, so the user cannot
                // seek someone else's track.
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Publishes this list as the manager's current playlist and asks the manager to write it to
     * the JSON file; the PLAYLIST_SAVED answer changes nothing.
     */
    final void savePlaylist() {
        Intent intent =
                new Intent("com.CYNEREN.OUMKALTHOUM.Audio121119.PlaylistManager.action.SAVE",
                null, this,
                Audio121119_PlaylistManager.class);
        intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME",
                "Audio121119_playlist.json");
        Audio121119_PlaylistManager.setCurrentPlaylist(playlist);

        startService(intent);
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

    @Override
    public void onClick(View src) {
        // Pause and stop go straight to the service. Prev and next reach the service only when it
        // plays this list; otherwise they only move this list's selection and redraw the rows.
        if (src != null) {
            final int id = src.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // Play hands this list to the service even while it plays another, moving
                    // playback to this screen.
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(), null,
                            Audio121119.this, audioService.getClass());
                    // Starts at this list's current index, or at 0 with no list.
                    int track = playlist != null ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", track);
                    intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, Audio121119.this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, Audio121119.this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                if (isServicePlayingPlaylist()) {
                    startService(new Intent(audioService.getPrevAction(), null, Audio121119.this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast toast = Toast.makeText(this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            } else if (id == R.id.next) {
                if (isServicePlayingPlaylist()) {
                    startService(new Intent(
                            audioService.getNextAction(),
                            null, Audio121119.this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.advance(AdvanceReason.MANUAL);
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                    } else {
                        Toast toast = Toast.makeText(this,
                                R.string.error_no_playlist,
                                Toast.LENGTH_LONG);
                        toast.show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Shuffle toggles between SEQUENTIAL and SHUFFLE, and each change shows a toast.
                PlayOrder currentMode = getShuffleMode();
                if (currentMode == PlayOrder.SEQUENTIAL) {
                    setShuffleMode(PlayOrder.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlayOrder.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, then back to OFF.
                RepeatMode currentMode = getRepeatMode();
                switch (currentMode) {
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
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // Menu items carry the row position as item id and the action as group id; listOffset
        // turns the position into a playlist index. An id of -1 and unknown groups go to the
        // superclass.
        boolean selected = true;
        int itemId = item.getItemId();
        if (itemId != -1) {
            // onCreateContextMenu stored the row position without the offset, so it is added once
            // here.
            itemId += listOffset;
            switch (item.getGroupId()) {
                case 1: // set as ringtone
                    if (ringtoneEnabled) {
                        setRingtone(itemId, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2: // set as notification sound
                    if (notificationEnabled) {
                        setRingtone(itemId, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3: // set as alarm sound
                    if (alarmEnabled) {
                        setRingtone(itemId, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4: // share
                    if (shareEnabled) {
                        // Sharing a row uses describeItem and falls back to the app name when the
                        // item has no title or URI.
                        Intent i = null;
                        if (playlist != null) {
                            AudioItem podcast = playlist
                                    .getItem(itemId);
                            if (podcast != null) {
                                String shareTitle = describeItem(podcast);
                                if (shareTitle.length() == 0) {
                                    final String artistName = ActionBarHelper
                                            .getAppName(Audio121119.this,
                                                    themeIndex);
                                    shareTitle = Audio121119.this
                                            .getString(
                                                    R.string.listening_to,
                                                    artistName);
                                }
                                i = new Intent(Intent.ACTION_SEND);
                                i.setType("text/plain");
                                i.putExtra(Intent.EXTRA_TEXT, shareTitle);
                            } else {
                                Toast toast = Toast.makeText(
                                        Audio121119.this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG);
                                toast.show();
                            }
                        } else {
                            Toast toast = Toast.makeText(Audio121119.this,
                                    R.string.error_no_playlist,
                                    Toast.LENGTH_LONG);
                            toast.show();
                        }
                        if (i != null) {
                            startActivity(i);
                        }
                    }
                    break;
                case 6: // track info
                    if (playlist != null) {
                        AudioItem podcast = playlist.getItem(itemId);
                        if (podcast != null) {
                            podcast.getStreamType().isLive();
                            // Stores the item and opens the progress dialog; onPrepareDialog for
                            // id 3 then starts the fetch for pendingItem.
                            pendingItem = podcast;
                            showDialog(3);
                        }
                    }
                    break;
                case 11: // download and play
                    if (playlist != null) {
                        AudioItem podcast = playlist.getItem(itemId);
                        if (podcast != null) {
                            // Downloads start only for cacheable, non-live items; a bound cache
                            // service is called directly, otherwise a DOWNLOAD intent starts it
                            // with the URI and the autoplay flag.
                            if (podcast.isCacheable()) {
                                StreamType streamItem = podcast
                                        .getStreamType();
                                if (!streamItem.isLive()) {
                                    if (cacheService != null) {
                                        cacheService.startDownload(
                                                podcast.getUri(), false, true);
                                    } else {
                                        Intent intent = new Intent(
                                                "com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD",
                                                null, getApplicationContext(),
                                                AudioCacheService.class);
                                        intent.putExtra(
                                                "com.CYNEREN.OUMKALTHOUM.extra.FROM_URI",
                                                podcast.getUri());
                                        intent.putExtra(
                                                "com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY",
                                                true);
                                        startService(intent);
                                    }
                                }
                            }
                        }
                    }
                    break;
                case 12: // download only
                    if (playlist != null) {
                        AudioItem podcast = playlist.getItem(itemId);
                        if (podcast != null) {
                            if (podcast.isCacheable()) {
                                StreamType streamItem = podcast
                                        .getStreamType();
                                if (!streamItem.isLive()) {
                                    if (cacheService != null) {
                                        cacheService.startDownload(
                                                podcast.getUri(), false, false);
                                    } else {
                                        Intent intent = new Intent(
                                                "com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD",
                                                null, getApplicationContext(),
                                                AudioCacheService.class);
                                        intent.putExtra(
                                                "com.CYNEREN.OUMKALTHOUM.extra.FROM_URI",
                                                podcast.getUri());
                                        intent.putExtra(
                                                "com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY",
                                                false);

                                        startService(intent);
                                    }
                                }
                            }
                        }
                    }
                    break;
                case 13: // cancel download
                    // Cancelling needs a bound cache service; without one the request is dropped.
                    if ((playlist != null) && (cacheService != null)) {
                        AudioItem podcast = playlist.getItem(itemId);
                        if (podcast != null) {
                            cacheService.cancelDownload(podcast.getUri());
                        }
                    }
                    break;

                // Deleting the cached copy uses the bound cache service, or a DELETE intent that
                // starts it.
                case 19: // delete cached copy
                    if (playlist != null) {
                        AudioItem podcast = playlist.getItem(itemId);
                        if (podcast != null) {
                            if (cacheService != null) {
                                cacheService.deleteItem(podcast.getUri());
                            } else {
                                Intent intent = new Intent(
                                        "com.CYNEREN.OUMKALTHOUM.AudioCache.action.DELETE",
                                        null, getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra(
                                        "com.CYNEREN.OUMKALTHOUM.extra.FROM_URI",
                                        podcast.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;

                // Both play actions go through playTrack, which sets the index and restarts the
                // service on it.
                case 14: // play from beginning
                    playTrack(itemId);
                    break;
                case 15: // play
                    playTrack(itemId);
                    break;
                case 16: // pause
                    // Pause, stop and reset act on the service only when the row is the current
                    // track of the list the service plays.
                    if (audioService != null && playlist != null) {
                        Playlist serviceList = audioService.getPlaylist();
                        boolean samePlaylist = playlist.isSamePlaylist(serviceList);
                        boolean sameTrack = samePlaylist && playlist.isCurrentIndex(itemId);
                        if (samePlaylist && sameTrack) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            startService(new Intent(
                                    audioService.getPauseAction(),
                                    null, Audio121119.this, audioService.getClass()));
                        }
                    }
                    break;
                case 17: // stop
                    if (audioService != null && playlist != null) {
                        Playlist serviceList = audioService.getPlaylist();
                        boolean samePlaylist = playlist.isSamePlaylist(serviceList);
                        boolean sameTrack = samePlaylist && playlist.isCurrentIndex(itemId);
                        if (samePlaylist && sameTrack) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            startService(new Intent(
                                    audioService.getStopAction(),
                                    null, Audio121119.this, audioService.getClass()));
                        }
                    }
                    break;
                case 18: // reset position
                    // Reset seeks to 0 only for the playing track; any other row only has its
                    // cached length set to 0 through the cache service. Rows are redrawn unless no
                    // cache service is bound for another row.
                    boolean updateUi = true;
                    if (audioService != null && playlist != null) {
                        Playlist serviceList = audioService.getPlaylist();
                        boolean samePlaylist = playlist.isSamePlaylist(serviceList);
                        boolean sameTrack = samePlaylist && playlist.isCurrentIndex(itemId);
                        if (samePlaylist && sameTrack) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setLength(playlist.getItemUri(itemId), 0);
                            }
                        } else if (cacheService != null) {
                            cacheService.setLength(playlist.getItemUri(itemId), 0);
                        } else {
                            updateUi = false;
                        }
                        if (updateUi) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                default:
                    selected = super.onContextItemSelected(item);
            }
        } else {
            selected = super.onContextItemSelected(item);
        }
        return selected;
    }

    /**
     * Initializes fields, the controls and the playlist.
     *
     * @param savedInstanceState saved instance state, if any
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The stub, buttons and list are all found in this layout, so setContentView has to come
        // before any lookup.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // The controls come from a stub. Passing View.NO_ID to setInflatedId leaves the inflated view
        // without an id.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            View controlsView = stub.inflate();
            if (controlsView == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView) controlsView.findViewById(
                        R.id.track_title);
                if (titleView != null) {
                    try {
                        titleView.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // keep the default color if the color string is invalid
                    }
                }
            }
        }
        // Each control found in the inflated stub sends its clicks to onClick.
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

        if (themeIndex == -1) {
            themeIndex = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeIndex);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.load(backgroundImage, getResources(),
                    R.drawable.audio121119_background_image);
        }
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(2134061875);
        }
        boolean wasShowingMetadata = false;
        // Restores track info, the deferred spinner and expandability so a recreation during a
        // fetch or a refresh can resume.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState
                    .getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = (AudioItem) savedInstanceState
                    .getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                wasShowingMetadata = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState
                    .getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState
                    .getString("TrackInfoDescription");
            scrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // The title is restored only when one was saved.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshPending = savedInstanceState
                    .getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState
                    .getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState
                    .getBoolean("PlaylistIsExpandable");
        }

        needsListRefresh = false;

        // When the manager is idle, the list is either loaded from the saved file or built
        // directly from the resource arrays; while it is busy, the running load or expansion
        // answers by broadcast.
        if (!Audio121119_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist
                    .isExpandable(this,
                            R.array.Audio121119_track_types,
                            R.array.Audio121119_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Example: a recreated activity that was showing or fetching track info passes 0;
                // otherwise 24 * 60 * 60 * 1000 = 86,400,000 ms, one day.
                final long maxAgeMillis = (showingTrackInfo || wasShowingMetadata) ? 0
                        : 24 * 60 * 60 * 1000;
                loadPlaylist(maxAgeMillis);
            } else {
                playlist = (new PlaylistExpander(this))
                        .setId("Audio121119/playlist_578173_608504_121119")
                        .fromResources(this,
                                R.array.Audio121119_track_files,
                                R.array.Audio121119_track_titles,
                                R.array.Audio121119_track_descriptions,
                                R.array.Audio121119_track_types)
                        .setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getShuffleMode())
                        .setRepeatMode(getRepeatMode()).setOwner(getClass().getName())
                        .build();
                refreshList(listView);
            }
        } else {
            if (savedInstanceState == null) {
                // Only a fresh start recomputes expandability here; a recreated activity keeps the
                // saved value.
                needRefreshAction = playlistExpandable = Playlist
                        .isExpandable(this, R.array.Audio121119_track_types,
                                R.array.Audio121119_track_files);
            }
            // Resumes the spinner for an expansion still running after recreation.
            if (Audio121119_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Hardware volume keys change the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LinearLayout layout = (LinearLayout) findViewById(R.id.contentLayout);
        InterstitialAdManager
                .showBanner(this, layout);
        ScreenHelper.apply(this);
        // Assumes the window service is present; only a null display is checked.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The offset is applied here only to choose the item; the menu item ids keep the raw row
        // position.
        int position = info.position;
        position += listOffset;

        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);

            // A null item gets a generic header and no track info entry, but the ringtone and
            // share entries are still added.
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0,
                        R.string.audio_context_menu_track_info);

            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also needs a phone radio, matching the check in setRingtone.
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2,
                        info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position,
                        0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4,
                        info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Returns a Dialog for the given identifier. The track info dialogs are
     * filled in onPrepareDialog().
     *
     * @param id the id of the dialog to return
     * @return the dialog
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Dialog 2 shows track info and dialog 3 a cancelable progress while it is fetched; both
        // are built once and refilled in onPrepareDialog.
        Dialog dlg = null;
        switch (id) {
            case 0: // wait progress
                dlg = DialogFactory.createAboutDialog(this);
                break;
            case 2: // track info
                // Kept in a field so onPrepareDialog and onSaveInstanceState can reach its text
                // views and scroll view.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dlg = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new AudioActivity119ClickListener(this))
                        .setOnCancelListener(new AudioActivity119CancelListener(this))
                        .create();
                break;
            case 3: // getting track info
                // Indeterminate progress with a cancel listener attached to this activity.
                ProgressDialog progress = new ProgressDialog(this);
                dlg = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new
                        AudioActivity119CancelTaskListener(this));
                break;
            default:
                dlg = super.onCreateDialog(id);
        }
        return dlg;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The share provider gets its intent when the menu is built and again in setTrackTitle.
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // The provider is kept so setTrackTitle can refresh its intent, and it records its history
        // in share_history.xml.
        if (shareMenuEnabled) {
            MenuItem shareAction = menu
                    .findItem(R.id.share);
            if (shareAction != null) {
                ShareActionProvider provider = (ShareActionProvider) shareAction
                        .getActionProvider();
                shareActionProvider = provider;
                if (provider != null) {
                    // Set the share history filename.
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(createShareIntent());
                }
            }
        } else {
            // Without sharing, the share item is removed and shareActionProvider stays as it was.
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item exists only for expandable playlists; a spinner requested earlier is
        // shown once the item is found.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshPending) {
                showRefreshProgress();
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
        AudioService stopService = audioService;
        // A running track info task is cancelled and pendingItem dropped; the service reference is
        // cleared here, while unbinding happened in onStop.
        if (metadataLoader != null) {
            metadataLoader.cancel(true);
            metadataLoader = null;
        }

        pendingItem = null;

        audioService = null;
        // Both image and background drawables are detached, so the view no longer references them.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Plays the selected track.
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int position,
                                   long id) {
        // Negative playlist indices are ignored; the superclass still gets the click.
        int track = listOffset + position;
        if (track >= 0) {
            playTrack(track);
        }
        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        boolean consumed = false;
        // Shuffle items do not mark the event consumed, so they still reach ActionBarHelper and
        // the superclass after the mode is set. Repeat items count as consumed only with a
        // playlist.
        switch (itemId) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(
                            audioService.getStopAction(), null, Audio121119.this,
                            audioService.getClass()));
                }
                consumed = true;
                break;
            // Scroll is saved first so the expanded list reopens at the same row.
            case R.id.refresh:
                savePosition();
                expandPlaylist();
                consumed = true;
                break;

            case R.id.share:
                startActivity(createShareIntent());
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
                if (playlist != null) {
                    AudioService service = audioService;
                }
                Toast.makeText(Audio121119.this, R.string.no_current_track,
                                Toast.LENGTH_LONG)
                        .show();
                consumed = true;
                break;
            default:
                consumed = false;
                break;
        }
        if (!consumed && ActionBarHelper.handleMenuItem(this, item)) {
            consumed = true;
        }
        if (!consumed) {
            consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }

    @Override
    protected void onPause() {
        InterstitialAdManager.onActivityPaused(this);
        super.onPause();
        // Position is saved on each pause so refreshList can restore it.
        savePosition();
        retainingConfig = false;
    }

    /**
     * Fills the track info dialog, or starts loading the track info for the
     * pending item.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dlg) {
        super.onPrepareDialog(id, dlg);
        if (id == 2) {
            // Nothing is filled unless showingTrackInfo is set.
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        String trackTitle = trackInfoTitle;
                        if (trackTitle != null && trackTitle.length() > 0) {
                            titleText.setText(trackTitle);
                        } else {
                            titleText.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    // Each optional field shows its heading, separator and text only when
                    // non-empty; otherwise all three are hidden.
                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistSeparator = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistSeparator != null) {
                            artistSeparator.setVisibility(View.VISIBLE);
                        }
                        if (artistText != null) {
                            artistText.setText(trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (artistSeparator != null) {
                            artistSeparator.setVisibility(View.GONE);
                        }
                        if (artistText != null) {
                            artistText.setVisibility(View.GONE);
                        }
                    }

                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumSeparator = trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumSeparator != null) {
                            albumSeparator.setVisibility(View.VISIBLE);
                        }
                        if (albumText != null) {
                            albumText.setText(trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumSeparator != null) {
                            albumSeparator.setVisibility(View.GONE);
                        }
                        if (albumText != null) {
                            albumText.setVisibility(View.GONE);
                        }
                    }

                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearSeparator = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearSeparator != null) {
                            yearSeparator.setVisibility(View.VISIBLE);
                        }
                        if (yearText != null) {
                            yearText.setText(trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearSeparator != null) {
                            yearSeparator.setVisibility(View.GONE);
                        }
                        if (yearText != null) {
                            yearText.setVisibility(View.GONE);
                        }
                    }

                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastSeparator = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastSeparator != null) {
                            shoutcastSeparator.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setText(trackInfoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (shoutcastSeparator != null) {
                            shoutcastSeparator.setVisibility(View.GONE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setVisibility(View.GONE);
                        }
                    }

                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionSeparator = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionSeparator != null) {
                            descriptionSeparator.setVisibility(View.VISIBLE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setText(trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);
                            // The scroll runnable is posted so it runs after this pass, once the
                            // new text can be laid out.
                            final ScrollView scroller = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scroller != null) {
                                scroller.post(new AudioActivity119ScrollRunnable(this, scroller));
                            }
                        }
                    } else {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.GONE);
                        }
                        if (descriptionSeparator != null) {
                            descriptionSeparator.setVisibility(View.GONE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else if (id == 3) {
            // Live items fetch stream info unless their URI matches lastBadHtml; other items read
            // metadata from an asset descriptor or a remote URI. Each task is kept in
            // metadataLoader so onDestroy can cancel it.
            final AudioItem track = pendingItem;
            if (track != null) {
                if (track.getStreamType().isLive()) {
                    if (isDifferentFromLast(track.getUri())) {
                        pendingItem = track;
                        AudioActivity119PlaybackListener listener = new AudioActivity119PlaybackListener(
                                Audio121119.this, track);
                        StreamInfoTask streamTask = new StreamInfoTask(listener);
                        metadataLoader = streamTask;
                        streamTask.execute(track.getUri());
                    } else {
                        showMetadata(track, StreamMetadata.empty());
                    }
                } else {
                    pendingItem = track;
                    AudioActivity119TrackInfoListener listener =
                            new AudioActivity119TrackInfoListener(Audio121119.this, track);
                    // Asset items are read from the app's assets. Example: folder "audio" and URI
                    // "a.mp3" open "audio/a.mp3"; a null or empty folder, or no playlist yet after
                    // a rotation, uses the URI as it is.
                    if (track.isAsset()) {
                        AssetInfoTask assetTask = new AssetInfoTask(listener);
                        metadataLoader = assetTask;
                        try {
                            String source = track.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            if (folder != null && !"".equals(folder)) {
                                source = folder + "/" + source;
                            }
                            assetTask.execute(getAssets().openFd(source));
                        } catch (IOException e) {
                            e.printStackTrace();
                            // When the asset cannot be opened, the fetch is dropped and a runnable
                            // reports the track on the UI thread.
                            metadataLoader = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new AudioActivity119TrackInfoRunnable(this, track));
                            }
                        }
                    } else {
                        // Non-asset, non-live items are fetched by URI.
                        RemoteInfoTask remoteTask = new RemoteInfoTask(listener);
                        metadataLoader = remoteTask;
                        remoteTask.execute(track.getUri());
                    }
                }
            } else {
                // With no pending item, for example after it was cleared,
                // AudioActivity119ToastRunnable is posted instead.
                if (handler != null) {
                    handler.post(new AudioActivity119ToastRunnable(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Each time the menu opens, the submenu entries matching the stored modes are checked.
        MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenu != null) {
            SubMenu shuffleSubMenu = shuffleMenu.getSubMenu();
            if (shuffleSubMenu != null) {
                PlayOrder currentMode = getShuffleMode();
                MenuItem modeItem = shuffleSubMenu
                        .findItem(currentMode == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off
                                : R.id.shuffle_mode_on);
                if (modeItem != null) {
                    modeItem.setChecked(true);
                }
            }
        }
        MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
        if (repeatMenu != null) {
            SubMenu repeatSubMenu = repeatMenu.getSubMenu();
            if (repeatSubMenu != null) {
                RepeatMode currentMode = getRepeatMode();
                // Starts at the off entry, so any mode outside the three cases checks repeat-off.
                int modeItemId = R.id.repeat_mode_off;
                switch (currentMode) {
                    case OFF:
                        modeItemId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        modeItemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        modeItemId = R.id.repeat_mode_all;
                        break;
                }
                MenuItem modeItem = repeatSubMenu
                        .findItem(modeItemId);
                if (modeItem != null) {
                    modeItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists react: after an expansion the list is expanded again, and
        // after a save it is loaded with a one-day max age.
        if (playlistExpandable) {
            InterstitialAdManager.onActivityRestarted();
            PlaylistStatus status = Audio121119_PlaylistManager
                    .getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Held until onResume, when the list view already has its adapter.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied once, then cleared so a later resume does not jump back.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        InterstitialAdManager.onActivityResumed(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept in the field too, so a resume without recreation restores it in onResume.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        // Stored only while a fetch is under way; its presence makes onCreate load with max age 0.
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read only while the track info dialog is in use.
        if (showingTrackInfo && trackInfoView != null) {
            View scroller = trackInfoView.findViewById(R.id.scrollview);
            if (scroller != null) {
                scrollY = scroller.getScrollY();
                outState.putInt("TrackInfoScrollY", scrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        InterstitialAdManager.onActivityStarted(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);
        playerType = PodcastPreferences.getStreamType(this);
        // Binds with the START action unless bound or a bind is already requested; bindRequested
        // is set first so playTrack does not bind a second time.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.audio.action.START",
                    null, this, AudioService.class);
            intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, BIND_AUTO_CREATE);
        }
        // Each receiver is created and registered only if absent; onStop unregisters and nulls it,
        // so each start and stop pair registers once.
        if (audioServiceReceiver == null) {
            IntentFilter audioStatusFilter = new IntentFilter(
                    "com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED");
            audioStatusFilter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioStatusFilter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED");
            audioStatusFilter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED");
            audioStatusFilter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR");
            audioStatusFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio121119$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, audioStatusFilter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter(
                    "com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio121119$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter playlistFilter = new IntentFilter(
                    "com.CYNEREN.OUMKALTHOUM.Audio121119.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121119.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121119.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121119.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121119.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio121119$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, playlistFilter);
            }
        }
        // Reloads the seek bar at once; before the service is bound it is only disabled.
        updateSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // An expandable playlist is saved unless the manager is already saving or expanding.
        if (playlistExpandable && !Audio121119_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }

        // Unbinds when bound or when a bind is still pending. Both flags are reset so the next
        // onStart binds again.
        if (serviceBound || bindRequested) {
            // Unbinding also covers a bind still pending, and both flags reset so the next onStart
            // binds again.
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }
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
        // Cached views are dropped so setTrackTitle and updateSeekBar look them up afresh.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        InterstitialAdManager.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

    /**
     * Added to list positions to get playlist indices for clicks and context menu items.
     */
    private int listOffset;

    private TrackInfoTask3 metadataTask;
}
