/*
 * Runs the player screen for one fixed track list: a ListView of tracks with play, pause, skip,
 * shuffle and repeat controls that drive a bound AudioService. The list is built directly from
 * four resource arrays or, when Playlist.isExpandable says so, is loaded from and expanded into
 * "Audio121182_playlist.json" by the Audio121182_PlaylistManager service, whose answers arrive as
 * broadcasts. The three receivers registered in onStart and unregistered in onStop work through
 * this activity's package-private fields and static bridge methods. Shuffle and repeat modes are
 * stored as enum names in shared preferences and copied into both this activity's playlist and the
 * service's.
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

/**
 * Every control button and indicator box registered in onCreate sends its click to onClick. Rows
 * go through onListItemClick, and long presses go through the context menu methods.
 */
public class Audio121182 extends SherlockListActivity implements View.OnClickListener {
    /** The current theme index. */
    int themeIndex = -1;

    /** The type of stream used by <code>AudioService</code> */
    private StreamType playerType = StreamType.STREAM;

    /** The playlist being played. */
    Playlist playlist;

    /** A <code>Toast</code> instance to use for displaying messages. */
    private Toast toast = null;

    /** <code>true</code> if the player service is bound to this activity. */
    boolean serviceBound = false;

    /** <code>true</code> if a binding intent has already been sent. */
    private boolean bindingPending = false;

    /** The text currently displayed in the track title view. */
    String statusText;

    /** The actual track position and duration display. */
    SeekBar seekBar;

    /** Play/resume button. */
    private ImageButton playButton;

    /** Pause button. */
    private ImageButton pauseButton;

    /** The album art background image. */
    private ImageView backgroundImage;

    /** The track title view. */
    private TextView trackTitleView;

    /** The current track position view. */
    TextView currentTimeView;

    /** The total track duration view. */
    private TextView totalTimeView;

    /** Blinks the current time display while playback is paused. */
    ProgressTimer progressTicker = new ProgressTimer(new BlinkTask2(this));

    /** Updates the seek bar position while playing. */
    Runnable progressRunnable = new ProgressUpdateTask2(this);

    /** The <code>AudioCacheService</code> (<code>null</code> if the service is not instantiated). */
    AudioCacheService audioCacheService;

    /** The <code>AudioService</code> (<code>null</code> if the service is not instantiated). */
    AudioService audioService;

    /** <code>true</code> if setting ringtones from this activity. */
    private boolean ringtoneEnabled = true;

    /** <code>true</code> if setting notification sounds from this activity. */
    private boolean notificationEnabled = true;

    /** <code>true</code> if setting alarm sounds from this activity. */
    private boolean alarmEnabled = true;

    /** <code>true</code> if sharing items from this activity. */
    private boolean shareEnabled = true;

    /** <code>true</code> if sharing items from the ActionBar. */
    private boolean shareActionEnabled = true;

    /** Share provider of the ActionBar, kept so its intent can follow track changes. */
    private ShareActionProvider shareActionProvider;

    boolean stateRestored = false;

    boolean blinkVisible;

    /** <code>true</code> if the refresh menu item is visible. */
    private boolean refreshActionNeeded;

    /** <code>true</code> if the refresh menu item should show a progress spinner. */
    private boolean progressPending;

    /** Provides the action bar home style. */
    private static HomeUpHelper styleHelper = new HomeUpHelper();

    private static boolean defaultEnabled = true;

    /** <code>true</code> if the playlist is loaded and expanded by the playlist manager. */
    private boolean playlistIsExpandable;

    /** The currently active refresh menu item. */
    private MenuItem refreshMenuItem;

    /** The playlist manager receiver. */
    private Audio121182$PlaylistManagerReceiver playlistManagerReceiver;

    /** <code>true</code> if playback should start from the first track once the list is populated. */
    boolean needsListRefresh;

    /** The audio player service receiver. */
    private Audio121182$AudioServiceReceiver audioServiceReceiver;

    /** The set ringtone service receiver. */
    private Audio121182$SetRingtoneReceiver setRingtoneReceiver;

    /**
     * <code>true</code> while the activity is being recreated. Set in {@link #onRetainNonConfigurationInstance} and reset in
     * {@link #onPause}.
     */
    private boolean retainingInstance;

    /** The saved list position. */
    private Parcelable listState;

    /** <code>true</code> if the track info dialog is showing. */
    boolean showingTrackInfo;

    /** The vertical position of the track info scroller. */
    int trackInfoScrollY;

    /** The track info title. */
    String trackInfoTitle;

    /** The track info album name. */
    String trackInfoAlbum;

    /** The track info artist name. */
    String trackInfoArtist;

    /** The track info release year. */
    String trackInfoYear;

    /** The track info stream name. */
    String trackInfoShoutcast;

    /** The track info description. */
    String trackInfoDescription;

    /** The track info dialog view. */
    private View trackInfoView;

    /** The <code>AudioItem</code> corresponding to the track info that is being launched. */
    AudioItem pendingTrackInfoItem;

    /** The running track info task (or <code>null</code> if not instantiated). Cancelled when the activity is destroyed. */
    TrackInfoTask3 trackInfoTask;

    /** A <code>Handler</code> object to post messages from threads to the main thread. */
    private final Handler handler = new Handler();

    /** The screen rotation when the activity was created. */
    private int lastRotation = -1;

    /** Task cancelled when the activity stops. */
    private AltCacheRefreshTask loadTask;

    /** Retained playlist loader. */
    PlaylistLoader playlistLoadTask;

    /** Offset added to list positions to get playlist indexes. */
    private int listOffset;

    /** Surrogate error message. Prevents repeated toasts when stream metadata is not available. */
    volatile String lastErrorHtml;

    /** The <code>AudioService</code> connection. */
    private ServiceConnection playerConnection = new PlayerServiceConnection4(this);

    /** The <code>AudioCacheService</code> connection. */
    private ServiceConnection cacheConnection = new CacheServiceConnection8(this);

    /**
     * Static bridge that the service receiver uses for POSITION_CHANGED. It formats positions
     * through the same TimeFormatter that updateSeekBar uses for the elapsed and total times.
     */
    static String formatTime(int position) {
        return TimeFormatter.format(position);
    }

    /**
     * Returns the corresponding noun for one of three ringtone types.
     * 
     * @param type Either {@link RingtoneManager#TYPE_RINGTONE TYPE_RINGTONE}, {@link RingtoneManager#TYPE_NOTIFICATION TYPE_NOTIFICATION} or
     *            {@link RingtoneManager#TYPE_ALARM TYPE_ALARM}
     * @return Either a localized "ringtone", "notification sound" or "alarm sound" string.
     */
    private String getRingtoneTypeName(int type) {
        String name;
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

            // Any other type throws. setRingtone is the only caller in this class, and it passes
            // only the three RingtoneManager constants chosen by context menu groups 1, 2 and 3.
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return name;
    }

    /**
     * Returns the "listening to" text for the given item.
     * 
     * @param item The sound source (may be <code>null</code>).
     * @return The text to display.
     */
    private String getListeningText(AudioItem item) {
        // With a null item the text starts empty, and an empty text gives "".
        String listeningTo = (item != null) ? item.getTitle() : "";
        // A non-empty title gets the non-empty artist, album and year, joined by ", " inside
        // brackets. For example, title "T" with an empty artist, album "B" and year "C" gives "T
        // (B, C)". With all three empty, no brackets are added.
        if (listeningTo != null && listeningTo.length() > 0) {
            String from1 = item.getArtist();
            String from2 = item.getAlbum();
            String from3 = item.getYear();
            boolean hasFrom1 = (from1 != null && from1.length() > 0);
            boolean hasFrom2 = (from2 != null && from2.length() > 0);
            boolean hasFrom3 = (from3 != null && from3.length() > 0);

            if (hasFrom1 || hasFrom2 || hasFrom3) {
                listeningTo += " (";
                if (hasFrom1) {
                    listeningTo += from1;
                    if (hasFrom2) {
                        listeningTo += ", " + from2;
                    }

                    if (hasFrom3) {
                        listeningTo += ", " + from3;
                    }
                } else if (hasFrom2) {
                    listeningTo += from2;
                    if (hasFrom3) {
                        listeningTo += ", " + from3;
                    }
                } else if (hasFrom3) {
                    listeningTo += from3;
                }

                listeningTo += ")";
            }

            // The URI goes after a space. In this branch the text already holds at least the
            // title, so the space is always added.
            if (item.showsUri()) {
                if (listeningTo.length() > 0) {
                    listeningTo += " ";
                }

                listeningTo += item.getUri();
            }
        } else if (item != null) {
            listeningTo = item.getUri();
            if (listeningTo == null || listeningTo.length() <= 0) {
                listeningTo = "";
            } else {
                listeningTo = item.getUri();
            }
        }

        // The result is wrapped in the listening_to format, or is "" when the inner text is empty.
        return (listeningTo.length() > 0) ? getString(R.string.listening_to, listeningTo) : "";
    }

    /**
     * Sets the selected item to the given local ringtone type. Sends the item to {@link SetRingtoneService} with the requested ringtone
     * type.
     * 
     * @param position The selected list index.
     * @param type Either {@link RingtoneManager#TYPE_RINGTONE TYPE_RINGTONE}, {@link RingtoneManager#TYPE_NOTIFICATION TYPE_NOTIFICATION} or
     *            {@link RingtoneManager#TYPE_ALARM TYPE_ALARM}
     */
    private void setRingtone(int position, int type) {
        // The checks run in order, and the first failure shows a long toast: storage not mounted,
        // no playlist, invalid index, live stream, and then, for the ringtone type only,
        // isPhoneIdle returning false. The service is started only when all of them pass, and its
        // result broadcasts reach SetRingtoneReceiver.
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        } else if (playlist != null) {
            // An out-of-range position gives a null item and the could-not-get-selected-item
            // toast, not an exception.
            AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
            if (item != null) {
                if (item.getStreamType().isLive()) {
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                } else if (!isPhoneIdle() && type == RingtoneManager.TYPE_RINGTONE) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                    intent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(intent);
                }
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Loads the playlist saved as "Audio121182_playlist.json".
     * 
     * @param ageMillis The maximum age of the saved track list in milliseconds.
     */
    private void loadPlaylist(long ageMillis) {
        // The request names the saved JSON file and a maximum age in milliseconds. onCreate passes
        // 0 or 86400000 (24 hours), and onRestart passes 86400000. The playlist manager receiver
        // handles PLAYLIST_LOADED by installing the manager's list, and PLAYLIST_NOT_LOADED by
        // calling expandPlaylist.
        Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121182.PlaylistManager.action.LOAD", null, this,
                Audio121182_PlaylistManager.class);
        intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", "Audio121182_playlist.json");
        intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS", ageMillis);

        startService(intent);
    }

    /**
     * If the list has been created, creates a playlist adapter and populates the list view. Then, restores the saved position of the list and
     * starts playback from the first track if appropriate.
     * 
     * @param view The list view reference.
     */
    private void restoreListState(ListView view) {
        if (view != null) {
            // The first call creates the adapter around the current playlist. Later calls give the
            // new playlist to the existing adapter, which is cast to PlaylistAdapter, so any other
            // adapter type set on this list would fail the cast.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio121182));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Restores the row and the pixel offset that saveListPosition wrote under "listIndex"
            // and "listTop". With nothing saved, both default to 0 and the list shows its top.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            // This is a one-shot autostart. When needsListRefresh is set and both the playlist and
            // the service exist, track 0 starts if the service is stopped, or is paused on a
            // different playlist; a service paused on this same list is left alone. The flag is
            // cleared only inside this branch, so the autostart waits until both the playlist and
            // the service are present.
            if (needsListRefresh && playlist != null && audioService != null) {
                boolean isSamePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isSamePlaylist)) {
                    playTrackAt(0);
                }

                needsListRefresh = false;
            }
        }
    }

    /**
     * Static bridge so the playlist manager receiver can refill the list after it replaces the
     * playlist.
     */
    static void refreshList(Audio121182 activity, ListView view) {
        activity.restoreListState(view);
    }

    /**
     * Fills in the track info fields from the given item and stream metadata.
     * 
     * @param activity The activity whose track info is set.
     * @param item The list item whose metadata is to be shown.
     * @param streamInfo The stream metadata.
     */
    static void setTrackInfo(Audio121182 activity, AudioItem item, StreamMetadata streamInfo) {
        // StreamMetadata.empty() is compared by identity and handled like null: the title is the
        // item's alone, and the stream section is empty, so onPrepareDialog hides it.
        if (streamInfo != null && streamInfo != StreamMetadata.empty()) {
            String separator = System.getProperty("line.separator");
            if (streamInfo.getSongTitle().length() > 0) {
                // A non-empty song title goes below the item title after a blank line, because two
                // line separators are inserted between them.
                activity.trackInfoTitle = item.getTitle() + separator + separator + streamInfo.getSongTitle();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }

            // Builds five lines: online or offline depending on a non-zero status, current and
            // unique listeners, peak listeners, maximum listeners, and bitrate. Each line uses its
            // own format string.
            activity.trackInfoShoutcast = new StringBuilder()
                    .append(streamInfo.getStatus() != 0 ? activity.getString(R.string.metadata_status_online)
                            : activity.getString(R.string.metadata_status_offline)).append(separator)
                    .append(activity.getString(R.string.metadata_current_listeners, streamInfo.getCurrentListeners(),
                            streamInfo.getUniqueListeners())).append(separator)
                    .append(activity.getString(R.string.metadata_peak_listeners, streamInfo.getPeakListeners())).append(separator)
                    .append(activity.getString(R.string.metadata_max_listeners, streamInfo.getMaxListeners())).append(separator)
                    .append(activity.getString(R.string.metadata_bitrate, streamInfo.getBitrate()))
                    .toString();
        } else {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }

        // Artist, album and year are reset to empty on every call, so onPrepareDialog hides those
        // three sections for any item shown through here. The item must be non-null because its
        // title and description are read on both paths.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
    }

    /**
     * Launches the Track Info dialog.
     * 
     * @param item The list item whose metadata is to be shown.
     * @param streamInfo The stream metadata.
     */
    private void updateTrackInfo(final AudioItem item, final StreamMetadata streamInfo) {
        // The task and the pending item are cleared first. A later onSaveInstanceState then stores
        // no GettingTrackInfo, and a recreated activity does not start the fetch again. The result
        // is posted to the main thread through handler as a PlayTrackTask holding the item and its
        // metadata.
        trackInfoTask = null;
        pendingTrackInfoItem = null;
        if (handler != null) {
            handler.post(new PlayTrackTask(this, item, streamInfo));
        }
    }

    /**
     * Updates the shuffle state indicators.
     * 
     * @param mode The current play order.
     */
    private void updateShuffleIndicator(PlayOrder mode) {
        ImageView iconView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (iconView != null) {
            switch (mode) {
                case SEQUENTIAL:
                    iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;

                case SHUFFLE:
                    iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;

                /* Should never happen. */
                default:
                    iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Sets the shared preference for shuffle mode to the given value, updates the controller service's playlist to the given mode, sends a
     * toast and updates the indicator icon.
     * 
     * @param mode The play order of the current playlist (sequential or shuffle).
     * @param message The message to show in the toast (or <code>null</code> if no toast should be shown).
     */
    private void setPlaylistMode(PlayOrder mode, String message) {
        // This activity's own list is reordered first, so that the service's list below is
        // compared with its new order.
        if (playlist != null) {
            playlist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }

        // The service's list may be a different object from this activity's playlist. Both get the
        // new order, so prev/next on either side follows the same mode.
        Playlist target = (audioService != null) ? audioService.getPlaylist() : null;
        if (target != null) {
            target.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                // The service's list is shuffled separately only when its order differs from this
                // list's. When the orders match, it keeps its current order.
                if (playlist == null || !target.hasSameOrder(playlist)) {
                    target.shuffle();
                }
            }
        }

        updateShuffleIndicator(mode);
        // The mode is stored by its enum name. getPlaylistMode reads it back with
        // PlayOrder.valueOf, so renaming a constant makes a value stored earlier throw there.
        SharedPreferences audioPrefs = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
        if (audioPrefs != null) {
            SharedPreferences.Editor editor = audioPrefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        // Menu selections pass null and get no toast. The shuffle indicator click passes a
        // message.
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Updates the repeat state indicators.
     * 
     * @param mode The current repeat mode.
     */
    private void updateRepeatIndicator(RepeatMode mode) {
        ImageView iconView = (ImageView) findViewById(R.id.indicator_repeat);
        if (iconView != null) {
            switch (mode) {
                case OFF:
                    iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;

                case ONE_TRACK:
                    iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;

                case ALL_TRACKS:
                    iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;

                /* Should never happen. */
                default:
                    iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Sets the shared preference for repeat mode to the given value, updates the controller service to the given mode, sends a toast and
     * updates the indicator icon.
     * 
     * @param mode The repeat mode of the current playlist (off, single or all).
     * @param message The message to show in the toast (or <code>null</code> if no toast should be shown).
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        // Unlike shuffle, repeat is set on the service itself as well as on this activity's
        // playlist, and no list is reordered.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        updateRepeatIndicator(mode);
        SharedPreferences audioPrefs = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
        if (audioPrefs != null) {
            SharedPreferences.Editor editor = audioPrefs.edit();
            if (editor != null) {
                // Stored by enum name and read back by getRepeatMode through RepeatMode.valueOf,
                // so renaming a constant would break values already stored.
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Shows either the play or the pause button.
     * 
     * @param playerActive <code>true</code> if the player is playing, paused or buffering.
     */
    private void updatePlayPauseButtons(boolean playerActive) {
        // The player counts as active only when the service holds this playlist. If it is playing
        // another list, this screen shows the play button.
        playerActive = (playerActive && isPlayingThisPlaylist());
        // Button references are looked up once and cached. When both buttons are found, exactly
        // one of them is visible after this method.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playerActive) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playerActive) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty, and a file exists at the
     * path the service maps the URI to. In every other case the file system is not touched.
     */
    static boolean isCached(Audio121182 activity, String uri) {
        return activity.audioCacheService != null && uri != null && uri.length() > 0
                && new File(activity.audioCacheService.getPath(uri)).exists();
    }

    /**
     * Returns <code>true</code> for new HTML errors.
     * 
     * @param html An HTML error document.
     * @return <code>true</code> if <code>html</code> is not <code>null</code> and differs from the last error.
     */
    private boolean differsFromLastHtml(String html) {
        // A null document is never new. onPrepareDialog passes a live stream's URI here and skips
        // the stream-info fetch when it equals lastErrorHtml.
        return (html != null && !html.equals(lastErrorHtml));
    }

    /**
     * Starts playing this activity's playlist at the given index. The player service is bound if necessary.
     * 
     * @param index The playlist index of the track to play.
     */
    private void playTrackAt(int index) {
        // The current index is set before the service receives the playlist, so the list it gets
        // already points at the requested track.
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        // The item comes from the list adapter, which must already be set. Nothing is played when
        // the adapter returns null or no service is connected.
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();

            // Autoplay is turned off, and playback is requested explicitly by a play intent that
            // carries TRACK_INDEX.
            audioService.setAutoPlay(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", index);
            startService(intent);
            // Dropping the title view reference makes the next updateSeekBar call setTrackTitle
            // with the service's now-playing text.
            trackTitleView = null;
            // Without a bound service, the same play intent is used to bind, and bindingPending
            // stops onStart from binding a second time. When already bound, the seek bar is
            // refreshed at once.
            if (!serviceBound) {
                bindingPending = true;
                bindService(intent, playerConnection, BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    /**
     * Static bridge to the private updateTrackInfo, for code outside this class.
     */
    static void showTrackInfo(Audio121182 activity, AudioItem item, StreamMetadata streamInfo) {
        activity.updateTrackInfo(item, streamInfo);
    }

    /**
     * Hands the given playlist to the audio service, keeping the service's current track when it plays an equivalent playlist.
     * 
     * @param activity The activity whose service is updated.
     * @param playlist The new playlist.
     */
    static void syncServicePlaylist(Audio121182 activity, Playlist playlist) {
        // Nothing happens without a service or a playlist. A service with no playlist simply
        // receives this one.
        if (activity.audioService != null && playlist != null) {
            Playlist target = activity.audioService.getPlaylist();
            if (target != null) {
                // When the service holds a different object, the new list replaces it only if
                // isSamePlaylist matches. Otherwise the method returns, and the service keeps its
                // own list and its current track.
                if (!target.equals(activity.playlist)) {
                    if (!target.isSamePlaylist(playlist)) {
                        return;
                    }

                    // The service list's current index is kept while it still points at the
                    // service's current item. Otherwise that item is looked up in the new list
                    // with indexOf, then by URI. For example, with index -1 and a current item
                    // whose URI is at position 4 of the new list, indexOf gives -1, indexOfUri
                    // gives 4, and the new list's current index becomes 4. An invalid result
                    // leaves the index unchanged.
                    int index = target.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSameItem(target.getItem(index), activity.audioService.getCurrentItem())) {
                        AudioItem current = activity.audioService.getCurrentItem();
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

                // The player state is copied from the service whenever the service had a playlist,
                // including when it already held this same object.
                playlist.setPlayerState(activity.audioService.getState());
            }

            activity.audioService.setPlaylist(playlist);
            activity.audioService.refresh();
        }
    }

    /**
     * Static bridge used by both receivers to switch between the play and pause buttons.
     */
    static void setPlayPauseButtons(Audio121182 activity, boolean playerActive) {
        activity.updatePlayPauseButtons(playerActive);
    }

    /**
     * Shows the given message in a toast.
     * 
     * @param message The message to show.
     */
    private void showToast(String message) {
        // One Toast is created lazily and reused. A new message replaces the text of the current
        // toast instead of queuing another one, and null or empty messages show nothing.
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
     * Static bridge to differsFromLastHtml, for code outside this class.
     */
    static boolean isNewErrorHtml(Audio121182 activity, String html) {
        return activity.differsFromLastHtml(html);
    }

    /**
     * Sets the total time display to the given text.
     * 
     * @param total The track length.
     */
    private void setTotalTime(String total) {
        // The view is found once and cached. If the layout lacks it, the call does nothing.
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }

        if (totalTimeView != null) {
            totalTimeView.setText(total);
        }
    }

    /**
     * Resets the saved scroll offset of the track info dialog and returns the new value, 0.
     */
    static int resetTrackInfoScroll(Audio121182 activity) {
        activity.trackInfoScrollY = 0;
        return 0;
    }

    /**
     * Sets the current time display to the given text.
     * 
     * @param elapsed The current track position.
     */
    final void setCurrentTime(String elapsed) {
        // Cached like the other views. onStop does not clear this reference, unlike trackTitleView
        // and seekBar.
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(elapsed);
        }
    }

    /**
     * Clears the pending track-info item and returns the new value, null.
     */
    static AudioItem clearPendingTrackInfoItem(Audio121182 activity) {
        activity.pendingTrackInfoItem = null;
        return null;
    }

    /**
     * Asks the playlist manager to expand the playlist and to save it afterwards.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121182.PlaylistManager.action.EXPAND", null, getApplicationContext(),
                Audio121182_PlaylistManager.class);

        // The built list is given only the id, the source, the current modes and the owner. The
        // four track resource arrays travel in the intent, together with the save file name and
        // SAVE_AFTER_EXPANDING, so the manager also writes the JSON file. The playlist manager
        // receiver installs the result on PLAYLIST_EXPANDED, and hides the spinner there or on an
        // ERROR carrying ERROR_EXPANDING.
        Playlist expanded = new PlaylistExpander(this).setId("Audio121182/playlist_578173_608504_121182")
                .setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName()).build();

        if (expanded != null) {
            // The shell is placed in the manager's static slot before the service is started, the
            // same order savePlaylist uses.
            Audio121182_PlaylistManager.setPlaylist(expanded);

            intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID", R.array.Audio121182_track_files);
            intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio121182_track_titles);
            intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio121182_track_descriptions);
            intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio121182_track_types);

            intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", "Audio121182_playlist.json");
            intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            // If the builder returns null, a toast is shown and the list is refilled from the
            // current playlist, with no spinner.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            restoreListState(getListView());
        }
    }

    /**
     * Sets the track title to the given text and saves the title for later use.
     * 
     * @param title The title of the active track.
     */
    final void setTrackTitle(String title) {
        // statusText is kept even when the view is missing. It is saved in instance state and
        // compared with the no_track text by the service receiver.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(statusText);
        }

        // The ActionBar share intent is rebuilt on every title change, so sharing follows the
        // current track.
        if (shareActionProvider != null) {
            shareActionProvider.setShareIntent(createShareIntent());
        }
    }

    static TrackInfoTask3 clearTrackInfoTask(Audio121182 activity) {
        activity.trackInfoTask = null;
        return null;
    }

    /**
     * Returns the saved repeat mode.
     * 
     * @return The saved repeat mode.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;

        SharedPreferences prefs = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            // RepeatMode.valueOf never returns null, so the fallbacks below run only when
            // getSharedPreferences returns null. A stored string that is not a constant name
            // throws IllegalArgumentException.
            mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
     * Returns the saved play order.
     * 
     * @return The saved play order.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder mode = null;
        SharedPreferences prefs = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            // Same scheme as getRepeatMode, with SEQUENTIAL as the default name. The playlist and
            // service fallbacks apply only when no preferences object is returned.
            mode = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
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
     * Saves the vertical position of the list.
     */
    private void saveListPosition() {
        // Saves the first visible row and the pixel offset of its top child. For example, row 12
        // scrolled 30 pixels above the top gives index 12 and top -30, which setSelectionFromTop
        // in restoreListState puts back.
        int index = getListView().getFirstVisiblePosition();
        View headerView = getListView().getChildAt(0);
        int top = (headerView == null) ? 0 : headerView.getTop();

        // Save offset in private preferences
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                // The player state name and current index are written only when a playlist exists.
                // Otherwise the values from an earlier save stay in place.
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    /**
     * Returns <code>true</code> if the audio service holds this activity's playlist.
     * 
     * @return <code>true</code> if the audio service holds this activity's playlist.
     */
    final boolean isPlayingThisPlaylist() {
        // The common gate for this screen. The service receiver drops every broadcast, prev and
        // next only move the local cursor, the seek bar is disabled, and the pause button is
        // hidden, unless the service's playlist is the same playlist as this one.
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    static void stopProgressBlink(Audio121182 activity) {
        // Runs only when the time view has been found. After stopping the ticker it forces the
        // time visible, whatever the last blink step left.
        if (activity.progressTicker != null && activity.currentTimeView != null) {
            activity.progressTicker.stop();
            activity.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns <code>true</code> if the device has a phone or if its telephony service is not available.
     * 
     * @return <code>true</code> if the device has a phone or if its telephony service is not available.
     */
    private boolean isPhoneIdle() {
        // Only a device reporting PHONE_TYPE_NONE gets false, which removes the ringtone context
        // item and makes setRingtone refuse the ringtone type.
        TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return (manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    private Intent createShareIntent() {
        String listeningTo = "";
        // When the service has a track, its now-playing text is used even if it is playing another
        // list. The no_track placeholder and empty text are skipped, and the URI is added when the
        // item shows it.
        if (audioService != null && audioService.hasTrack()) {
            String trackTitle = audioService.getNowPlayingText(); // May be a placeholder
            if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
                listeningTo = getString(R.string.listening_to, trackTitle);
            }

            AudioItem streaming = audioService.getCurrentItem();
            if (streaming != null && streaming.showsUri()) {
                if (listeningTo.length() > 0) {
                    listeningTo += " ";
                }

                listeningTo += streaming.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            listeningTo = getListeningText(playlist.getCurrentItem());
        }

        // With no track text at all, the share text names the app through the same listening_to
        // format.
        if (listeningTo.length() == 0) {
            listeningTo = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeIndex));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, listeningTo);

        return intent;
    }

    /**
     * Shows the refresh progress bar. If the options menu is not loaded, this method will cause the progress to be shown the next time the
     * menu is created.
     */
    private void showRefreshProgress() {
        // A request made before the menu exists is kept in progressPending. That flag is saved in
        // instance state and applied by onCreateOptionsMenu once the refresh item is found.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    static void resetSeekBar(Audio121182 activity) {
        // The seek bar is looked up again if the reference was cleared; a missing view only skips
        // the bar, and the elapsed time still resets.
        if (activity.seekBar == null) {
            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        }

        if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
        }

        activity.setCurrentTime("0:00");
    }

    /**
     * Hides the refresh progress bar.
     */
    final void hideRefreshProgress() {
        // Clearing progressPending as well keeps a later onCreateOptionsMenu from showing the
        // spinner again.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }

        progressPending = false;
    }

    /**
     * Initializes the seek bar view reference and enables or disables the seek bar.
     */
    final void updateSeekBar() {
        // Retrieve the seek bar view
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        // The seek bar is looked up on every call because onStop clears the reference. It is
        // enabled only while the service holds this playlist, and disabled otherwise.
        if (seekBar != null) {
            if (audioService != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);

                // Size the seek bar and update the track title
                if (audioService.hasTrack()) {
                    // The maximum is the service's duration. Positions from getPosition and from
                    // POSITION_CHANGED are set directly as progress against it.
                    int duration = audioService.getDuration();
                    seekBar.setMax(duration);
                    // The title is fetched only when the view reference was dropped, as
                    // playTrackAt and onStop do.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int position = audioService.getPosition();
                    // A position of -1 shows as 0 and "0:00". The same rule applies to the
                    // duration below, which is read from the service again.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }

                    // While playing, progressRunnable is posted on the seek bar to run after 1000
                    // ms.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                } else {
                    // With no track, the bar goes to 0 and both time texts keep their old values.
                    seekBar.setProgress(0);
                }

                // A new listener is attached on every call and replaces the previous one. The
                // play/pause buttons then follow the service's playing flag.
                seekBar.setOnSeekBarChangeListener(new SeekBarListener5(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Saves the playlist as "Audio121182_playlist.json".
     */
    final void savePlaylist() {
        // The playlist is staged in the manager's static slot before the SAVE action starts. The
        // PLAYLIST_SAVED broadcast that answers it is ignored by the playlist manager receiver.
        Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121182.PlaylistManager.action.SAVE", null, this,
                Audio121182_PlaylistManager.class);
        intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", "Audio121182_playlist.json");
        Audio121182_PlaylistManager.setPlaylist(playlist);
        startService(intent);
    }

    static void startProgressBlink(Audio121182 activity) {
        // Static bridge used by both receivers to start the elapsed-time blink while paused.
        if (activity.progressTicker != null) {
            activity.progressTicker.start();
        }
    }

    /**
     * The indicators follow the persisted modes, not the playlist's own fields.
     */
    static void updateIndicators(Audio121182 activity) {
        activity.updateShuffleIndicator(activity.getPlaylistMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }

    /**
     * Static bridge that starts the first list entry through playTrackAt.
     */
    static void playFirstTrack(Audio121182 activity) {
        activity.playTrackAt(0);
    }

    /**
     * Clears the autostart flag that restoreListState reads and returns its new value, false.
     */
    static boolean clearNeedsListRefresh(Audio121182 activity) {
        activity.needsListRefresh = false;
        return false;
    }

    /**
     * Drops the retained loader reference and returns its new value, null.
     */
    static PlaylistLoader clearPlaylistLoadTask(Audio121182 activity) {
        activity.playlistLoadTask = null;
        return null;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /*
     * (non-Javadoc)
     * @see com.actionbarsherlock.app.SherlockActivity#onBackPressed()
     */
    @Override
    public void onBackPressed() {
        // The ad manager is told before super, which may finish the activity.
        InterstitialAdManager.onActivityBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Attempts to process the button click.
     * 
     * @param view The button view.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int viewId = view.getId();
            // Play hands this playlist to the service on every press, then asks it to play the
            // playlist's current index, or 0 when there is no playlist. Without a connected
            // service the press does nothing.
            if (viewId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();

                    Intent intent = new Intent(audioService.getPlayAction(), null, Audio121182.this, audioService.getClass());
                    intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (viewId == R.id.pause) {
                // Pause and stop act on whatever the service is playing, whether or not it is this
                // list.
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (viewId == R.id.prev) {
                // When the service is playing this list, the service changes the track. Otherwise
                // only this playlist's cursor moves, through previous or advance with MANUAL, and
                // the rows are redrawn without starting playback.
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPrevAction(), null, this, audioService.getClass()));
                }
                /* The service is not playing this playlist */
                else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                /* No playlist is active */
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                }
                /* The service is not playing this playlist */
                else if (playlist != null) {
                    playlist.advance(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                /* No playlist is active */
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                // Shuffle toggles between SEQUENTIAL and SHUFFLE. Repeat below cycles OFF,
                // ONE_TRACK, ALL_TRACKS and back to OFF, with a toast at each step; both read the
                // persisted mode, not the playlist's.
                PlayOrder mode = getPlaylistMode();
                if (mode == PlayOrder.SEQUENTIAL) {
                    setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                RepeatMode mode = getRepeatMode();
                switch (mode) {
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
                        // Do nothing
                        break;
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see com.actionbarsherlock.app.SherlockListActivity#onContextItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = true;

        // Menu item ids hold the list position, and adding listOffset turns it into a playlist
        // index, matching onCreateContextMenu. An id of -1 goes straight to super.
        int offset = listOffset;
        int newIndex = item.getItemId();
        if (newIndex != -1) {
            newIndex += offset;
            switch (item.getGroupId()) {
                // Group 6 stores the item and opens dialog 3, whose onPrepareDialog starts the
                // info fetch for pendingTrackInfoItem.
                case 6:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(newIndex);
                        if (audioItem != null) {
                            audioItem.getStreamType().isLive();
                            pendingTrackInfoItem = audioItem;
                            showDialog(3);
                        }
                    }
                    break;

                case 1:
                    // Groups 1 to 3 re-check their enable flags before setting the ringtone,
                    // notification sound or alarm sound.
                    if (ringtoneEnabled) {
                        setRingtone(newIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case 2:
                    if (notificationEnabled) {
                        setRingtone(newIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case 3:
                    if (alarmEnabled) {
                        setRingtone(newIndex, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case 4:
                    // Sharing a row describes that item through getListeningText, falling back to
                    // the app name. ACTION_SEND is started only when an intent was built, so a
                    // missing playlist or item gives only a toast.
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(newIndex);
                            if (audioItem != null) {
                                String listeningTo = getListeningText(audioItem);
                                if (listeningTo.length() == 0) {
                                    listeningTo = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeIndex));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, listeningTo);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;

                // Groups 14 and 15 both play the chosen index through playTrackAt.
                case 14:
                    playTrackAt(newIndex);
                    break;

                case 15:
                    playTrackAt(newIndex);
                    break;

                case 16:
                    // Pause and stop from the menu act only when the row is the current track of
                    // the playlist the service holds. Autoplay is turned off before the intent is
                    // sent.
                    if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(newIndex)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    break;

                case 17:
                    if (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())
                            && playlist.isCurrentIndex(newIndex)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;

                // On the current track of the service's list, the service seeks to 0, and with a
                // bound cache the cached length for the URI is set to 0. On any other row only the
                // cache length is reset, which needs the cache service. Rows are redrawn only when
                // one of these ran.
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean updateUI = false;
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(newIndex)) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setLength(playlist.getItemUri(newIndex), 0);
                            }
                            updateUI = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setLength(playlist.getItemUri(newIndex), 0);
                            updateUI = true;
                        }

                        if (updateUI) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                case 11:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(newIndex);
                        // Downloads apply only to cacheable items that are not live. A bound cache
                        // service is called directly. Otherwise a DOWNLOAD intent carries the URI,
                        // and its AUTOPLAY value matches the third startDownload argument: true
                        // here, false for group 12.
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getStreamType().isLive()) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(audioItem.getUri(), false, true);
                            }

                            else {
                                Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;

                case 12:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(newIndex);
                        if (audioItem != null && audioItem.isCacheable() && !audioItem.getStreamType().isLive()) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(audioItem.getUri(), false, false);
                            }

                            else {
                                Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;

                case 19:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(newIndex);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                // Deleting also works without a bound cache service, through a
                                // DELETE intent. Cancelling in group 13 has no such fallback and
                                // needs the bound service.
                                audioCacheService.deleteItem(audioItem.getUri());
                            } else {
                                Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DELETE", null, getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;

                case 13:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(newIndex);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // The control bar comes from a ViewStub filled with music_controls. If inflation returns
        // nothing, the stub is hidden.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // With View.NO_ID, the inflated root keeps the id from its own layout.
            stub.setInflatedId(View.NO_ID);
            View root = stub.inflate();
            if (root == null) {
                stub.setVisibility(View.GONE);
            } else {
                final TextView nowPlayingText = (TextView) root.findViewById(R.id.track_title);
                if (nowPlayingText != null) {
                    try {
                        nowPlayingText.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // The color string is bad, leave the XML attribute unchanged
                    }
                }
            }
        }

        // Play, pause, prev, next and both indicator boxes all send clicks to onClick. Views
        // missing from the layout are skipped.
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

        View box = findViewById(R.id.indicator_shuffle_box);
        if (box != null) {
            box.setOnClickListener(this);
        }

        box = findViewById(R.id.indicator_repeat_box);
        if (box != null) {
            box.setOnClickListener(this);
        }

        // The theme is resolved only once. themeIndex is also used to name the app in share texts
        // through ActionBarHelper.getAppName.
        if (themeIndex == -1) {
            themeIndex = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, styleHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeIndex);
        }

        ListView list = getListView();
        // Registering the list enables the long-press menu that onCreateContextMenu builds.
        registerForContextMenu(list);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.load(backgroundImage, getResources(), R.drawable.audio121182_background_image);
        }

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7F333333);
        }

        // foundSavedData becomes true when the track info dialog was showing or a fetch was
        // pending. Either one makes loadPlaylist below pass 0 as the maximum age instead of
        // 86400000.
        boolean foundSavedData = false;
        if (savedInstanceState != null) {
            // The chained assignment sets both showingTrackInfo and foundSavedData from the saved
            // flag.
            foundSavedData = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

            lastErrorHtml = savedInstanceState.getString("LastBad7Html");

            pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackInfoItem != null) {
                foundSavedData = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            // The restored title goes through setTrackTitle, so the view and the share intent
            // match it.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshActionNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        needsListRefresh = false;
        // When the manager is idle, an expandable list is loaded from the JSON file and gets a
        // refresh menu item; any other list is built here from the four resource arrays and shown
        // at once. When the manager is busy, the expandable and refresh flags are recomputed only
        // on a fresh start, since a restore already read them from the bundle, and the spinner is
        // shown if the manager is expanding.
        if (!Audio121182_PlaylistManager.isLoading(this)) {
            playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio121182_track_types, R.array.Audio121182_track_files);
            if (playlistIsExpandable) {
                refreshActionNeeded = true;
                loadPlaylist(showingTrackInfo || foundSavedData ? 0 : 86400000L);
            } else {
                playlist = new PlaylistExpander(this).setId("Audio121182/playlist_578173_608504_121182").fromResources(
                        this, R.array.Audio121182_track_files, R.array.Audio121182_track_titles, R.array.Audio121182_track_descriptions,
                        R.array.Audio121182_track_types).setSource(PlaylistSource.AUTOMATIC).setPlayOrder(getPlaylistMode())
                        .setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();

                restoreListState(list);
            }
        } else {
            if (savedInstanceState == null) {
                refreshActionNeeded = playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio121182_track_types,
                        R.array.Audio121182_track_files);
            }

            if (Audio121182_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Volume keys on this screen adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        InterstitialAdManager.showBanner(this, contentLayout);

        ScreenHelper.apply(this);
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        // The rotation is recorded only when a default display is returned.
        Display display = wm.getDefaultDisplay();
        if (display != null)
            lastRotation = display.getRotation();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreateContextMenu(android.view.ContextMenu, android.view.View,
     * android.view.ContextMenu.ContextMenuInfo)
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The menu covers only rows whose position plus listOffset is a valid playlist index. Each
        // item's id is the raw list position, and onContextItemSelected adds the offset again.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem audioItem = playlist.getItem(index);
            // Track info is offered only for a non-null item. Otherwise the header falls back to
            // the generic menu title.
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone item also needs isPhoneIdle, so it is missing on devices that report
            // PHONE_TYPE_NONE.
            if (ringtoneEnabled && isPhoneIdle()) {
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

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreateDialog(int)
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result;
        switch (id) {
            // Dialog 0 is the about box, 3 is an indeterminate progress dialog shown while track
            // info is fetched, and 2 shows the track info. As managed dialogs, each is created
            // once, and onPrepareDialog refills it before every showing.
            case 0:
                result = DialogFactory.createAboutDialog(this);
                break;

            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new AltLoadCancelListener(this));
                result = progressDialog;
                break;

            case 2:
                LayoutInflater factory = LayoutInflater.from(this);
                // The inflated view is kept so that onPrepareDialog can fill it and
                // onSaveInstanceState can read its scroll position.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);

                result = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new AltDialogOkListener(Audio121182.this))
                        .setOnCancelListener(new AltDialogCancelListener(Audio121182.this)).create();
                break;

            default:
                result = super.onCreateDialog(id);
                break;
        }

        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // The share item stays only while shareActionEnabled. The share intent is built here, when
        // the menu is created, and renewed by setTrackTitle.
        if (shareActionEnabled) {
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) menuItem.getActionProvider();
                shareActionProvider = shareProvider;
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item stays only for expandable playlists, and a spinner requested before the
        // menu existed is applied now. Otherwise the item is removed and refreshMenuItem is
        // cleared, so showRefreshProgress only records the request.
        if (refreshActionNeeded) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels retained tasks. The player remains active.
     * 
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        // The player service keeps running. Only the running info task is cancelled with
        // interruption, the pending item and the service reference are dropped, and the background
        // drawables are released; unbinding happens in onStop.
        InterstitialAdManager.onActivityDestroyed(this);
        super.onDestroy();

        AudioService service = audioService;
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

    /*
     * (non-Javadoc)
     * @see com.actionbarsherlock.app.SherlockListActivity#onListItemClick(android.widget.ListView, android.view.View, int, long)
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // A negative index is skipped. Otherwise a tap plays the row just like the play entries of
        // the context menu, and then super runs.
        int newIndex = position + listOffset;
        if (newIndex >= 0) {
            playTrackAt(newIndex);
        }

        super.onListItemClick(l, v, position, id);
    }

    /**
     * Handles the options menu selections.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        // Stop, refresh, share and goto_current_track report handled. The two shuffle choices
        // leave handled false, so the item still reaches ActionBarHelper.handleMenuItem and super.
        // The repeat choices count as handled only when a playlist exists.
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;

            case R.id.refresh:
                // The scroll position is saved before re-expanding, so restoreListState can put it
                // back once the new list arrives.
                saveListPosition();
                expandPlaylist();
                handled = true;
                break;

            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;

            case R.id.shuffle_mode_on:
                setPlaylistMode(PlayOrder.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(PlayOrder.SEQUENTIAL, null);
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

            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService service = audioService;
                }

                // goto_current_track shows the no_current_track toast in every case.
                Toast.makeText(Audio121182.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }

        return (handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item));
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        InterstitialAdManager.onActivityPaused(this);
        super.onPause();
        // The list position is saved on every pause. retainingInstance is cleared, so it is true
        // only between onRetainNonConfigurationInstance and the next pause.
        saveListPosition();
        retainingInstance = false;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
     */
    @Override
    protected void onPrepareDialog(int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Dialog 2 is filled only while showingTrackInfo is set and the view exists. Each
            // section's heading, line and text are shown for a non-empty field and hidden
            // otherwise, and an empty title shows the track_has_no_title text.
            if (showingTrackInfo && trackInfoView != null) {
                final TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleView.setText(trackInfoTitle);
                    } else {
                        titleView.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                final TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }

                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }

                    if (artistText != null) {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }

                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }

                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                final TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }

                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }

                    if (albumText != null) {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }

                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }

                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                final TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }

                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }

                    if (yearText != null) {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }

                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }

                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                final TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }

                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }

                    if (shoutcastText != null) {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }

                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }

                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                final TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }

                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }

                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);

                        // The scroll is posted to the scroll view so it runs after this prepare
                        // pass, once the new description is in place. The task receives this
                        // activity, which holds trackInfoScrollY.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new AltScrollToPositionTask(Audio121182.this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }

                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }

                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Dialog 3 starts the fetch for pendingTrackInfoItem and keeps the task in
            // trackInfoTask, so onDestroy can cancel it.
            AudioItem item = pendingTrackInfoItem;
            if (item != null) {
                // Live streams are queried with StreamInfoTask only when the URI differs from
                // lastErrorHtml. A match skips the query and shows the info at once with empty
                // stream metadata.
                if (item.getStreamType().isLive()) {
                    if (differsFromLastHtml(item.getUri())) {
                        pendingTrackInfoItem = item;

                        PlaybackCallbackAdapter delegate = new PlaybackCallbackAdapter(this, item);
                        StreamInfoTask task = new StreamInfoTask(delegate);
                        trackInfoTask = task;
                        task.execute(item.getUri());
                    } else {
                        updateTrackInfo(item, StreamMetadata.empty());
                    }
                } else {
                    pendingTrackInfoItem = item;
                    TrackInfoCallbackAdapter delegate = new TrackInfoCallbackAdapter(this, item);
                    boolean isLocalTrack = item.isAsset();

                    // Other items are read remotely from their URI or, for assets, from a file
                    // descriptor opened under the playlist folder. For example, folder "F" and URI
                    // "t" open "F/t", while a null or empty folder opens the URI as given.
                    if (!isLocalTrack) {
                        RemoteInfoTask task = new RemoteInfoTask(delegate);
                        trackInfoTask = task;
                        task.execute(item.getUri());
                    } else {
                        AssetInfoTask task = new AssetInfoTask(delegate);
                        trackInfoTask = task;
                        try {
                            String fileName = item.getUri();
                            String root = (playlist != null) ? playlist.getFolder() : null;
                            if (root != null && !"".equals(root)) {
                                fileName = root + "/" + fileName;
                            }

                            AssetFileDescriptor input = getAssets().openFd(fileName);
                            task.execute(input);
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            if (handler != null) {
                                handler.post(new ShowTrackInfoAltTask(Audio121182.this, item));
                            }
                        }
                    }
                }
            } else {
                // With no pending item, an error task is posted to the main thread instead of
                // starting a fetch.
                if (handler != null) {
                    handler.post(new ShowTrackInfoErrorAltTask(this));
                }
            }
        }
    }

    /**
     * Updates the shuffle and repeat mode menu options.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Each time the menu opens, the radio item matching the persisted shuffle and repeat modes
        // is checked. An unexpected repeat mode checks the off item.
        MenuItem shuffleMode = menu.findItem(R.id.shuffle_mode);
        if (shuffleMode != null) {
            SubMenu shuffleModeMenu = shuffleMode.getSubMenu();
            if (shuffleModeMenu != null) {
                PlayOrder order = getPlaylistMode();
                int itemId = (order == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem modeMenuItem = shuffleModeMenu.findItem(itemId);
                if (modeMenuItem != null) {
                    modeMenuItem.setChecked(true);
                }
            }
        }

        MenuItem repeatMode = menu.findItem(R.id.repeat_mode);
        if (repeatMode != null) {
            SubMenu repeatModeMenu = repeatMode.getSubMenu();
            if (repeatModeMenu != null) {
                RepeatMode mode = getRepeatMode();
                int itemId;
                switch (mode) {
                    case OFF:
                        itemId = R.id.repeat_mode_off;
                        break;

                    case ONE_TRACK:
                        itemId = R.id.repeat_mode_single;
                        break;

                    case ALL_TRACKS:
                        itemId = R.id.repeat_mode_all;
                        break;

                    default:
                        itemId = R.id.repeat_mode_off;
                        break;
                }

                MenuItem modeMenuItem = repeatModeMenu.findItem(itemId);
                if (modeMenuItem != null) {
                    modeMenuItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onRestart()
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable lists are refreshed on restart. An EXPANDED status expands again, SAVED
        // reloads the JSON with a 24-hour maximum age, and any other status leaves the list as it
        // is.
        if (playlistIsExpandable) {
            InterstitialAdManager.onActivityRestarted();
            PlaylistStatus status = Audio121182_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The list state is held until onResume, which applies it once and then clears it.
        listState = savedInstanceState.getParcelable("listState");
    }

    /*
     * (non-Javadoc)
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

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onRetainNonConfigurationInstance()
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys written here are the ones onCreate and onRestoreInstanceState read back.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        // GettingTrackInfo is written only while a fetch is pending. On restore it makes onCreate
        // load with a maximum age of 0.
        if (pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }

        outState.putString("LastBad7Html", lastErrorHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is captured only while the info dialog is showing and its scroll view
        // is found. Otherwise onCreate reads the default, 0.
        if (showingTrackInfo) {
            View scrollView = null;
            if (trackInfoView != null) {
                scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    trackInfoScrollY = scrollView.getScrollY();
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

        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", refreshActionNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
        outState.putString("StatusText", statusText);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        super.onStart();

        InterstitialAdManager.onActivityStarted(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);
        playerType = PodcastPreferences.getStreamType(this);
        // A binding is requested only when none exists or is pending. bindingPending is set first
        // so playTrackAt does not bind again, and onStop resets both flags.
        if (!serviceBound && !bindingPending) {
            bindingPending = true;
            Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
            bindService(intent, playerConnection, BIND_AUTO_CREATE);
        }

        // Each receiver is created and registered once per start with the default category, then
        // unregistered and set to null in onStop. So broadcasts are handled only between onStart
        // and onStop.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED");
            filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED");
            filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED");
            filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Audio121182$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new Audio121182$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.Audio121182.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121182.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121182.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121182.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121182.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Audio121182$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // The seek bar is refreshed last, after the receivers are in place.
        updateSeekBar();
    }

    /**
     * Saves the playlist if needed, unbinds the player service and unregisters the receivers.
     * 
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
        super.onStop();
        // An expandable list is saved on every stop unless the manager is already saving.
        if (playlistIsExpandable && !Audio121182_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        // Unbinds a completed or pending binding. Both flags are reset so onStart binds again.
        if (serviceBound || bindingPending) {
            // Both a finished and a pending binding are undone, and both flags are reset so the
            // next onStart binds again.
            unbindService(playerConnection);
            serviceBound = false;
            bindingPending = false;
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

        // The view references are dropped so updateSeekBar and setTrackTitle look them up again.
        // The spinner is removed from the menu and any pending request is cleared.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        InterstitialAdManager.onActivityStopped(this);
    }

    /**
     * Called when the user leaves the activity.
     * 
     * @see android.app.Activity#onUserLeaveHint()
     */
    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }
}
