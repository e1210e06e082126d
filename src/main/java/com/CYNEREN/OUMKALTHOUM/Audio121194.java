/*
 * Shows one playlist in a list screen and drives the bound AudioService by starting its play,
 * pause, stop, previous and next actions. The list is built straight from resource arrays or, when
 * expandable, loaded or expanded by Audio121194_PlaylistManager, whose result broadcasts reach
 * PlaylistManagerReceiver. AudioServiceReceiver turns player broadcasts into title, seek bar and
 * button updates through the static helpers at the end. Shuffle and repeat modes live in shared
 * preferences and are reread on each use. onStart binds the service and registers three receivers;
 * onStop saves, unbinds and unregisters them.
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
 * Acts as the one click listener for play, pause, previous, next and the shuffle and repeat boxes,
 * all wired in onCreate; onClick dispatches on the view id.
 */
public class Audio121194 extends SherlockListActivity implements View.OnClickListener {
    /**
     * -1 means not looked up yet; onCreate fills it once from ActionBarHelper, and the share text
     * uses it to get the app name.
     */
    int themeId = -1;
    private static boolean defaultFlag = true;
    /**
     * Shared by all instances; onCreate asks it whether the "list" screen shows home as up.
     */
    private static HomeUpHelper homeUpHelper = new HomeUpHelper();
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private StreamType playerType = StreamType.STREAM;
    /**
     * Created on first use by showToast and then reused, with only its text changed, for each
     * later message.
     */
    private Toast toast = null;
    /**
     * Cleared in onStop; read by onStart and playTrack so that a second bindService is not issued
     * while a binding exists.
     */
    boolean bound = false;
    /**
     * Set the moment bindService is called, before any connection is reported, so that onStart and
     * playTrack don't bind twice and onStop still unbinds a pending bind.
     */
    private boolean bindRequested = false;
    /**
     * Gates for the ringtone, notification, alarm and share context entries; each is checked both
     * when the menu is built and when its entry is chosen.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    /**
     * Decides in onCreateOptionsMenu whether the share action stays in the menu or is removed.
     */
    private boolean shareMenuEnabled = true;
    // The action bar's share provider, kept so its intent follows the track title
    private ShareActionProvider shareActionProvider;
    boolean blinkVisible = false;
    /**
     * Created with the activity, so it posts to the thread that built it; updateTrackInfo and the
     * dialog 3 fallbacks post their runnables through it.
     */
    private final Handler handler = new Handler();
    /**
     * Cancelled with interruption and dropped in onStop.
     */
    private CacheRefreshTask5 backgroundTask;
    /**
     * Inflated when dialog 2 is created; onPrepareDialog fills it and onSaveInstanceState reads
     * its scroll position.
     */
    private View trackInfoView;
    /**
     * Display rotation read at the end of onCreate; stays -1 when no display was returned.
     */
    private int rotation = -1;
    /**
     * Saved as ShowingTrackInfo. When true, onPrepareDialog fills dialog 2, and onCreate loads the
     * playlist with a max age of 0.
     */
    boolean showingTrackInfo;

    /**
     * Builds share text for one track. Example: title "T", album "A", no artist, year "Y" gives "T
     * (A, Y)". The URI is then appended when the item asks for it, and a non-empty whole is passed
     * through R.string.listening_to. An empty one, as for a null track, gives an empty string.
     */
    private String getNowPlayingText(AudioItem track) {
        String nowPlaying = "";
        if (track != null) {
            nowPlaying = track.getTitle();
            if ((nowPlaying != null) && (nowPlaying.length() > 0)) {
                String album = track.getAlbum();
                String artist = track.getArtist();
                String year = track.getYear();
                boolean hasAlbum = ((album != null) && (album.length() > 0));
                boolean hasArtist = ((artist != null) && (artist.length() > 0));
                boolean hasYear = ((year != null) && (year.length() > 0));
                if (hasAlbum || hasArtist || hasYear) {
                    nowPlaying = nowPlaying + " (";
                    if (hasAlbum) {
                        nowPlaying = nowPlaying + album;
                        if (hasArtist) {
                            nowPlaying = nowPlaying + ", " + artist;
                        }
                        if (hasYear) {
                            nowPlaying = nowPlaying + ", " + year;
                        }
                    } else if (hasArtist) {
                        nowPlaying = nowPlaying + artist;
                        if (hasYear) {
                            nowPlaying = nowPlaying + ", " + year;
                        }
                    } else if (hasYear) {
                        nowPlaying = nowPlaying + year;
                    }
                    nowPlaying = nowPlaying + ")";
                }
                if (track.showsUri()) {
                    if (nowPlaying.length() > 0) {
                        nowPlaying = nowPlaying + " ";
                    }
                    nowPlaying = nowPlaying + track.getUri();
                }
            } else {
                // An untitled track falls back to its bare URI, whether or not showsUri is set. If
                // the URI is also null or empty, the text stays empty and the method returns "".
                String trackName = track.getUri();
                if ((trackName != null) && (trackName.length() > 0)) {
                    nowPlaying = track.getUri();
                } else {
                    nowPlaying = "";
                }
            }

        }
        return nowPlaying.length() > 0 ? getString(R.string.listening_to, nowPlaying) : "";
    }

    /**
     * Checks in turn that external storage is mounted, a playlist exists, the index is valid, the
     * item is not live and, for TYPE_RINGTONE, that isPhoneDevice holds. The first failing check
     * shows a long toast and nothing starts. Otherwise SetRingtoneService is started with the
     * item, the playlist folder and the type. ringtoneType must be one of the three
     * RingtoneManager types, because getRingtoneTypeName throws for any other when a message needs
     * it.
     */
    private void setRingtone(final int index, final int ringtoneType) {
        String extStorage = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(extStorage)) {
            Toast.makeText(Audio121194.this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
            return;
        }
        if (playlist != null) {
            AudioItem audioItem = null;
            // An out-of-range index leaves audioItem null and ends in the
            // could-not-get-selected-item toast instead of an exception.
            if (playlist.isValidIndex(index)) {
                audioItem = playlist.getItem(index);
            }
            if (audioItem != null) {
                if (audioItem.getStreamType().isLive()) {
                    Toast.makeText(Audio121194.this,
                            getString(R.string.unable_to_set_live_stream,
                                    getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                } else if (!isPhoneDevice() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                    Toast.makeText(Audio121194.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                } else {
                    Intent intent = new Intent(Audio121194.this, SetRingtoneService.class);
                    intent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_ITEM", audioItem);
                    intent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                    intent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                    startService(intent);
                }
            } else {
                Toast.makeText(Audio121194.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(Audio121194.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Fields shown by dialog 2. applyTrackInfo fills them, onSaveInstanceState writes each under
     * its own key, and onCreate reads them back.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info dialog 3 fetches. It is set by the track info context entry before
     * showDialog(3) and saved as GettingTrackInfo. It is cleared by updateTrackInfo, by a failed
     * asset open and by onDestroy.
     */
    AudioItem currentItem;
    /**
     * The running info task; replaced on each fetch and cancelled in onDestroy.
     */
    TrackInfoTask3 currentTask;

    /**
     * Compared by isChangedStatus with a live item's URI to decide whether that item's info is
     * fetched again. It is volatile, so a write from another thread is seen on the next read.
     * Saved under LastBad7Html.
     */
    volatile String lastHtml;

    /**
     * Result of Playlist.isExpandable on the track types and files arrays. True sends loading
     * through the manager service and enables the refresh action, the onRestart reloads and the
     * save in onStop. False builds the list in onCreate.
     */
    private boolean playlistExpandable;

    private Audio121194$PlaylistManagerReceiver playlistManagerReceiver;
    private Audio121194$SetRingtoneReceiver ringtoneReceiver;
    private ImageView backgroundImage;
    /**
     * The list on screen. PlaylistManagerReceiver replaces it after a load or expansion, and the
     * same object is handed to the service by play and by syncServicePlaylist.
     */
    Playlist playlist;

    private boolean retainingConfig;

    /**
     * List view state taken in onSaveInstanceState, read back by onRestoreInstanceState and
     * applied once in onResume, then cleared.
     */
    private Parcelable listState;

    /**
     * Asks the manager service to LOAD Audio121194_playlist.json with maxAgeMillis as its max age.
     * The reply comes as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED to PlaylistManagerReceiver, and
     * the second leads to expandPlaylist. onCreate passes 0 when restoring track info and one day
     * otherwise.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121194.PlaylistManager.action.LOAD", null,
                Audio121194.this, Audio121194_PlaylistManager.class);
        intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME",
                "Audio121194_playlist.json");
        intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Makes the adapter on first use and afterwards only swaps in the current playlist. It then
     * scrolls back to the row and pixel offset that savePosition stored, 0 and 0 when nothing was
     * saved. If restorePending is set and the service has no current item, or is stopped on
     * another list, track 0 is started. restorePending is then cleared, so this happens once per
     * request. A null listView skips everything.
     */
    private void populateList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio121194));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences settings = getPreferences(MODE_PRIVATE);
            if (settings != null) {
                int listIndex = settings.getInt("listIndex", 0);
                int listTop = settings.getInt("listTop", 0);
                // Uses the activity's own list view, not the listView argument.
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            if ((restorePending) && (playlist != null) && (audioService != null)) {
                boolean audioServicePlayingList = playlist.isSamePlaylist(audioService.getPlaylist());
                if ((audioService.getCurrentItem() == null) || ((audioService.isStopped()) && (!audioServicePlayingList))) {
                    playTrack(0);
                }
                restorePending = false;
            }
        }
    }

    /**
     * Clears currentTask and currentItem, which ends the fetch for onSaveInstanceState and
     * onDestroy. It then posts PrepareTrackRunnable2 with the item and metadata to handler instead
     * of running it here.
     */
    private void updateTrackInfo(AudioItem currentTrack, StreamMetadata metadata) {
        currentTask = null;
        currentItem = null;
        if (handler != null) {
            handler.post(new PrepareTrackRunnable2(this, currentTrack, metadata));
        }
    }


    /**
     * Only SHUFFLE shows the on icon; SEQUENTIAL and any other order show the off icon. The mode
     * must not be null, since a switch on a null enum throws NullPointerException.
     */
    private void updateShuffleIndicator(PlayOrder shuffleMode) {
        ImageView indicatorImage = (ImageView) findViewById(R.id.indicator_shuffle);
        if (indicatorImage != null) {
            switch (shuffleMode) {
                case SEQUENTIAL :
                    indicatorImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;

                case SHUFFLE :
                    indicatorImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;

                default :
                    indicatorImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Sets the order on the activity's list and then on the service's list, shuffling only when
     * the new order is SHUFFLE. It then refreshes the icon and stores the name under
     * PLAYLIST_MODE, which getShuffleMode reads next. The toast shows only for a non-empty
     * message, so the menu paths, which pass null, change the mode silently.
     */
    private void setShuffleMode(PlayOrder shuffleMode, String toastMessage) {
        Playlist audioPlaylist = null;
        if (playlist != null) {
            audioPlaylist = playlist;
            audioPlaylist.setPlayOrder(shuffleMode);
            if (shuffleMode == PlayOrder.SHUFFLE) {
                audioPlaylist.shuffle();
            }
        }

        // The variable is reused for the service's list, which may be the same object as playlist.
        audioPlaylist = null;
        if (audioService != null) {
            audioPlaylist = audioService.getPlaylist();
        }
        if (audioPlaylist != null) {
            audioPlaylist.setPlayOrder(shuffleMode);
            if (shuffleMode == PlayOrder.SHUFFLE) {
                // The service list is reshuffled only when hasSameOrder reports it differs from
                // the activity's list, which was already shuffled above.
                boolean playingSamePlaylist = false;
                if (playlist != null) {
                    playingSamePlaylist = audioPlaylist.hasSameOrder(playlist);
                }
                if (!playingSamePlaylist) {
                    audioPlaylist.shuffle();
                }
            }
        }

        updateShuffleIndicator(shuffleMode);

        SharedPreferences prefs = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("PLAYLIST_MODE", shuffleMode.name());
                // commit writes at once, so a getShuffleMode call right after sees the new mode.
                prefsEditor.commit();
            }
        }

        if ((toastMessage != null) && (toastMessage.length() > 0)) {
            showToast(toastMessage);
        }
    }

    /**
     * OFF and any unlisted mode show the off icon; the mode must not be null.
     */
    private void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView indicatorImage = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicatorImage != null) {
            switch (repeatMode) {
                case OFF :
                    indicatorImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;

                case ONE_TRACK :
                    indicatorImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;

                case ALL_TRACKS :
                    indicatorImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;

                default :
                    indicatorImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Unlike shuffle, the service gets the mode through its own setRepeatMode, not through its
     * list. The activity's list is set separately, then the icon, the REPEAT_MODE preference and
     * the optional toast follow.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        updateRepeatIndicator(repeatMode);

        SharedPreferences prefs = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            if (prefsEditor != null) {
                prefsEditor.putString("REPEAT_MODE", repeatMode.name());
                prefsEditor.commit();
            }
        }

        if ((toastMessage != null) && (toastMessage.length() > 0)) {
            showToast(toastMessage);
        }
    }


    /**
     * Looked up lazily and kept; updatePlayPauseButtons shows one of the pair and hides the other.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * Shows pause and hides play only when the caller reports playing and the service holds this
     * very list, so playback of another list leaves the play button showing here. A view not found
     * yet is looked up again on the next call.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        isPlaying = isPlaying && isPlayingThisPlaylist();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }



    /**
     * True only for a non-null value that differs from lastHtml. Null gives false, and any
     * non-null value gives true while lastHtml is null. onPrepareDialog uses it to decide whether
     * a live stream's info is fetched again.
     */
    private boolean isChangedStatus(String badness) {

            if ((badness != null)&&(!badness.equals(lastHtml))) {
                return true;
            } else {
                return false;
            }
    }


    /**
     * Marks index current on the activity's list. When the adapter item and the service both
     * exist, it gives the list to the service, starts the play action for that index, and binds if
     * not yet bound or refreshes the seek bar when bound. A list adapter must be set, since it is
     * read without a check. titleView is dropped so that the next updateSeekBar looks it up again
     * and resets the title from the service.
     */
    private void playTrack(int index)
    {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        AudioItem audioItem = (AudioItem)getListAdapter().getItem(index);
        if ((audioItem != null) && (audioService != null)) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", index);

            startService(intent);

            titleView = null;

            if (!bound) {
                bindRequested = true;
                bindService(intent, serviceConnection, BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    private void setTotalTime(String totalTime) {
        if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(totalTime);
        }
    }

    /**
     * Any type other than the three RingtoneManager constants throws IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType) {
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE :
                return getString(R.string.ringtone);

            case RingtoneManager.TYPE_NOTIFICATION :
                return getString(R.string.notification_sound);

            case RingtoneManager.TYPE_ALARM :
                return getString(R.string.alarm_sound);

        }
        throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    }

    /**
     * Sets the text for the indicator that shows the current time.
     *
     * @param currentTime The current time, as a string
     */
    final void setCurrentTime(String currentTime) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(currentTime);
        }
    }

    /**
     * Expands the playlist. The work is passed off to the
     * {@link Audio121194_PlaylistManager} service.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121194.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio121194_PlaylistManager.class);
        // Builds a placeholder list with the fixed id, the stored shuffle and repeat modes and
        // this class as owner. It is stored as the manager's static current playlist before the
        // request is sent, and PlaylistManagerReceiver later reads back whatever
        // getCurrentPlaylist then holds.
        Playlist tempPlaylist = new PlaylistExpander(this)
                .setId("Audio121194/playlist_578173_608504_121194")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner(
                        getClass().getName())
                .build();
        if (tempPlaylist != null) {

            Audio121194_PlaylistManager.setCurrentPlaylist(tempPlaylist);

            intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID", R.array.Audio121194_track_files);
            intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio121194_track_titles);
            intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio121194_track_descriptions);
            intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio121194_track_types);

            intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME",
                    "Audio121194_playlist.json");
            intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

            // The list reaches the manager only through the static set above; the intent carries
            // just resource ids, the filename and the save flag.
            startService(intent);
            // Shown now, or queued until the refresh item exists; PLAYLIST_EXPANDED or an
            // ERROR_EXPANDING status hides it.
            showRefreshProgress();
        } else {
            // When the builder returns null, the existing list, possibly null, is shown again
            // after the error toast.
            Toast.makeText(Audio121194.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            populateList(getListView());
        }
    }

    /**
     * Cached views. playTrack and onStop drop titleView, so updateSeekBar looks it up again and
     * resets the title.
     */
    private TextView titleView;
    private TextView totalTimeView;

    /**
     * Keeps the text in statusText, which the receivers compare with no_track and which is saved
     * as StatusText. It also rebuilds the share intent so that the share action follows the title.
     */
    final void setTrackTitle(String nowPlaying) {
        statusText = nowPlaying;
        if (titleView == null) {
            titleView = (TextView)findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(nowPlaying);
        }
        if (shareActionProvider != null) {
            shareActionProvider.setShareIntent(createShareIntent());
        }
    }

    /**
     * Reads REPEAT_MODE with OFF's name as the default, so with preferences present the result is
     * never null. The playlist and service fallbacks run only if getSharedPreferences returned
     * null. A stored name that is no RepeatMode constant makes valueOf throw
     * IllegalArgumentException.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences prefs = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.getRepeatMode();
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = RepeatMode.OFF;
            }
        }

        return repeatMode;
    }

    /**
     * Same scheme as getRepeatMode, with PLAYLIST_MODE as the key and SEQUENTIAL as the default;
     * setShuffleMode writes the key read here.
     */
    final PlayOrder getShuffleMode() {
        PlayOrder playOrder = null;
        SharedPreferences prefs = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            playOrder = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        }
        if (playOrder == null) {
            if (playlist != null) {
                playOrder = playlist.getPlayOrder();
            } else if (audioService != null) {
                playOrder = audioService.getPlayOrder();
            } else {
                playOrder = PlayOrder.SEQUENTIAL;
            }
        }

        return playOrder;
    }

    /**
     * Saves the current list position and, if there is a playlist, its
     * player state and current track to the activity's preferences.
     */
    private void savePosition() {
        int index = getListView().getFirstVisiblePosition();
        View firstView = getListView().getChildAt(0);
        // Pixel offset of the first visible row's top, 0 for an empty list; populateList hands it
        // back to setSelectionFromTop together with the index.
        int top = (firstView == null) ? 0 : firstView.getTop();
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor prefsEditor = settings.edit();
            if (prefsEditor != null) {
                prefsEditor.putInt("listIndex", index);
                prefsEditor.putInt("listTop", top);
                if(playlist != null) {
                    prefsEditor.putString("playerState", playlist.getPlayerState().name());
                    prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                prefsEditor.commit();
            }
        }
    }

    /**
     * True only when the service exists, a playlist is loaded, and the service's playlist isSamePlaylist
     * this one. Controls and broadcasts are gated on this.
     */
    final boolean isPlayingThisPlaylist() {
        return ((audioService != null) && (playlist != null) &&
                (playlist.isSamePlaylist(audioService.getPlaylist())));
    }

    /**
     * Attempts to determine whether the device is a phone.
     *
     * @return <code>true</code> if the device is a phone or the telephony
     * service is unavailable; <code>false</code> otherwise
     */
    private boolean isPhoneDevice() {
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return ((tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
    }

    /**
     * Last text given to setTrackTitle; saved as StatusText and reapplied in onCreate.
     */
    String statusText;

    /**
     * With a service that holds a track, the text comes from the service. Its now-playing text is
     * wrapped in listening_to unless empty or equal to no_track, then the current item's URI is
     * added when showsUri is set. Without such a service, a list with a current index gives
     * getNowPlayingText of its current item. Text that is still empty falls back to listening_to
     * with the app name. For example, service text "Song" and an item that hides its URI give
     * listening_to formatted with "Song".
     */
    private Intent createShareIntent() {
        String nowPlaying = "";
        if ((audioService != null) && (audioService.hasTrack())) {
            nowPlaying = audioService.getNowPlayingText();
            if ((nowPlaying == null) || (nowPlaying.length() == 0) ||
                    (nowPlaying.equals(getString(R.string.no_track)))) {
                nowPlaying = "";
            } else {
                nowPlaying = getString(R.string.listening_to, nowPlaying);
            }

            AudioItem audioItem = audioService.getCurrentItem();
            if ((audioItem != null) && (audioItem.showsUri())) {
                if (nowPlaying.length() > 0) {
                    nowPlaying = nowPlaying + " ";
                }
                nowPlaying = nowPlaying + audioItem.getUri();
            }
        } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            nowPlaying = getNowPlayingText(playlist.getCurrentItem());
        }

        if (nowPlaying.length() == 0) {
            nowPlaying = getString(R.string.listening_to,
                    ActionBarHelper.getAppName(this, themeId));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);

        return intent;
    }

    /**
     * Kept by onCreateOptionsMenu only when refreshNeeded; while it is null, showRefreshProgress
     * only records the request.
     */
    private MenuItem refreshMenuItem;

    /**
     * Marks a spinner requested before the refresh item existed; onCreateOptionsMenu shows it, and
     * it is saved as StartProgressWhenActionReady.
     */
    private boolean progressVisible;

    /**
     * Whether the options menu keeps the refresh item; saved as NeedRefreshAction.
     */
    private boolean refreshNeeded;

    /**
     * When set, the next populateList with a service may start track 0; onCreate clears it.
     */
    boolean restorePending;

    /**
     * Displays the refresh action's progress indicator, or remembers to do so
     * once the action is available.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressVisible = false;
        } else {
            progressVisible = true;
        }
    }

    /**
     * Hides the refresh action's progress indicator.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressVisible = false;
    }


	/**
	 * Looks the bar up on each call, since onStop drops it. The bar is enabled only while the
	 * service plays this list. Max is then the duration and progress the position, with a -1
	 * position shown as 0:00, and while playing positionRunnable is posted once after 1000 ms. A
	 * fresh SeekListener22 is attached, and the buttons follow the service's playing state. Called
	 * from onStart, playTrack, the Playing broadcast and the playlist-loaded broadcast.
	 */
	final void updateSeekBar()
    {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            if ((audioService != null) && (isPlayingThisPlaylist())) {
                seekBar.setEnabled(true);

                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());


                    // Only when the title view was dropped, by playTrack or onStop, is the title
                    // reset from the service.
                    if (titleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int currentTime = audioService.getPosition();
                    if (currentTime != -1) {
                        seekBar.setProgress(currentTime);
                        setCurrentTime(TimeFormatter.format(currentTime));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    // The variable is reused for the duration; -1 shows 0:00 here too.
                    currentTime = audioService.getDuration();
                    if (currentTime != -1) {
                        setTotalTime(TimeFormatter.format(currentTime));
                    } else {
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(positionRunnable, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekListener22(this));
                updatePlayPauseButtons(audioService.isPlaying());


            } else {
                seekBar.setEnabled(false);
            }
        }
    }



    PlaylistLoader currentList;
    /**
     * Added to list positions to get playlist indices in row clicks and in the context menu.
     */
    private int positionOffset;

    /**
     * Sets playlist as the manager's static current playlist, then asks the service to SAVE it to
     * Audio121194_playlist.json. Only the filename travels in the intent, so the static is set
     * before startService.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121194.PlaylistManager.action.SAVE", null,
                Audio121194.this, Audio121194_PlaylistManager.class);
        intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME",
                "Audio121194_playlist.json");
        Audio121194_PlaylistManager.setCurrentPlaylist(playlist);

        startService(intent);
    }

    boolean dataLoaded;

    /**
     * Null whenever no service is attached, and again after onDestroy, so callers check it before
     * use.
     */
    AudioService audioService;
    private Audio121194$AudioServiceReceiver audioServiceReceiver;
    /**
     * Used by every bindService and by the unbind in onStop, so the unbind matches whichever bind
     * was made.
     */
    private ServiceConnection serviceConnection = new PlayerConnection22(this);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {

        // The ad manager is told before the default back handling runs.
        InterstitialAdManager.onActivityBackPressed(this);
        super.onBackPressed();
    }

    /**
     * play gives the activity's list to the service again and starts its play action at the list's
     * current index, or 0 with no list; pause and stop go to the service as they are. prev and
     * next go to the service only while it plays this list. Otherwise they move the list's own
     * position and redraw the rows, or show a toast when there is no list. The shuffle box
     * toggles, and the repeat box cycles OFF to ONE_TRACK to ALL_TRACKS to OFF, each with a toast.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);


                    intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);


                    startService(intent);
                }

            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }

            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }

            } else if (id == R.id.prev) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPrevAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.advance(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter)getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {

                if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
                    setShuffleMode(PlayOrder.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlayOrder.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case OFF :
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;

                    case ONE_TRACK :
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;

                    case ALL_TRACKS :
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                }
            }
        }

    }

    /**
     * The item id is the list position stored by onCreateContextMenu; positionOffset is added to
     * reach the playlist index, and the group id picks the action. Each listed group reports
     * handled even when a flag or null check skipped the work, so only unknown groups reach the
     * superclass. An INVALID_POSITION id goes straight to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        int index = item.getItemId();
        if (index != AdapterView.INVALID_POSITION) {
            index += positionOffset;
            switch (item.getGroupId()) {
                case 1 : // ringtone
                    if (ringtoneEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    handled = true;
                    break;

                case 2 : // notification sound
                    if (notificationEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    handled = true;
                    break;

                case 3 : // alarm sound
                    if (alarmEnabled) {
                        setRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    handled = true;
                    break;

                case 4 : // share
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(index);
                            if (audioItem != null) {
                                String nowPlaying = getNowPlayingText(audioItem);
                                if (nowPlaying.length() == 0) {
                                    nowPlaying = getString(R.string.listening_to,
                                            ActionBarHelper.getAppName(this, themeId));
                                }

                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                            } else {
                                Toast.makeText(Audio121194.this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(Audio121194.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    handled = true;
                    break;

                case 6 : // track info
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioItem.getStreamType().isLive();
                            currentItem = audioItem;
                            // Dialog 3 is the progress dialog; its onPrepareDialog reads
                            // currentItem and starts the fetch.
                            showDialog(3);
                        }
                    }

                    handled = true;
                    break;

                // Only cacheable, non-live items are cached. With a bound cache service,
                // startDownload is called directly with autoplay true; otherwise an intent starts
                // AudioCacheService with the URI and AUTOPLAY true. Group 12 below does the same
                // with autoplay false.
                case 11 : // cache and play
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if ((audioItem != null) && (audioItem.isCacheable()) &&
                                (!audioItem.getStreamType().isLive())) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(audioItem.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }

                    handled = true;
                    break;

                case 12 : // cache only
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if ((audioItem != null) && (audioItem.isCacheable()) &&
                                (!audioItem.getStreamType().isLive())) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(audioItem.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }

                    handled = true;
                    break;

                // Needs the bound cache service; with none bound, nothing is cancelled.
                case 13 : // cancel download
                    if ((playlist != null) && (audioCacheService != null)) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }

                    handled = true;
                    break;

                // With no bound cache service, a DELETE intent carries the URI to
                // AudioCacheService instead.
                case 19 : // delete cached file
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(audioItem.getUri());
                            } else {
                                Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", audioItem.getUri());
                                startService(intent);
                            }
                        }
                    }

                    handled = true;
                    break;

                // Groups 14 and 15 both start the track at index.
                case 14 :
                    playTrack(index);
                    handled = true;
                    break;

                case 15 :
                    playTrack(index);
                    handled = true;
                    break;

                // Pause and stop act only when the service holds this list and the chosen row is
                // its current item; any other row does nothing.
                case 16 : // pause
                    if ((audioService != null) && (playlist != null)) {
                        boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                        if ((isPlaying) && (playlist.isCurrentIndex(index))) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getPauseAction(), null,
                                    this, audioService.getClass()));
                        }
                    }
                    handled = true;
                    break;

                case 17 : // stop
                    if ((audioService != null) && (playlist != null)) {
                        boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                        if ((isPlaying) && (playlist.isCurrentIndex(index))) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getStopAction(), null,
                                    this, audioService.getClass()));
                        }
                    }
                    handled = true;
                    break;

                // For the service's current track on this list, the service seeks to 0 and a bound
                // cache service zeroes the cached length. For any other row only the cached length
                // is zeroed, and only with a cache service bound. The rows are redrawn when either
                // happened.
                case 18 : // restart from the beginning
                    if ((audioService != null) && (playlist != null)) {
                        boolean resetList = false;
                        boolean isPlaying = playlist.isSamePlaylist(audioService.getPlaylist());
                        if ((isPlaying) && (playlist.isCurrentIndex(index))) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            resetList = true;
                            if (audioCacheService != null) {
                                audioCacheService.setLength(playlist.getItemUri(index), 0);
                            }
                        } else {
                            if (audioCacheService != null) {
                                audioCacheService.setLength(playlist.getItemUri(index), 0);
                                resetList = true;
                            }
                        }
                        if (resetList) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    handled = true;
                    break;
            }
        }
        return (handled) || (super.onContextItemSelected(item));
    }

    /**
     * Inflates the controls into the stub, wires the click listeners, sets up the action bar,
     * background and context menu, and restores saved fields before picking the playlist source.
     * With the manager idle, an expandable list is loaded through it and any other list is built
     * from the resource arrays and shown at once. With the manager busy, only the flags are set,
     * and the spinner is shown while expanding. Loaded lists arrive later through
     * PlaylistManagerReceiver, registered in onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        setContentView(R.layout.audio_list);

        ViewStub viewStub = (ViewStub)findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            // With View.NO_ID, the inflated controls keep the id from their own layout.
            viewStub.setInflatedId(View.NO_ID);
            View musicControls  = viewStub.inflate();
            if (musicControls == null) {
                viewStub.setVisibility(View.GONE);
            } else {
                TextView trackTitle = (TextView)musicControls.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        // parseColor throws IllegalArgumentException for a bad string; the
                        // exception is swallowed and the layout's color stays.
                        trackTitle.setTextColor(Color.parseColor("#bebebe"));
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
        if(pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton prev = (ImageButton)findViewById(R.id.prev);
        if (prev != null) {
            prev.setOnClickListener(this);
        }
        ImageButton next = (ImageButton)findViewById(R.id.next);
        if (next != null) {
            next.setOnClickListener(this);
        }
        View shuffleIndicator = findViewById(R.id.indicator_shuffle_box);
        if (shuffleIndicator != null) {
            shuffleIndicator.setOnClickListener(this);
        }
        View repeatIndicator = findViewById(R.id.indicator_repeat_box);
        if (repeatIndicator != null) {
            repeatIndicator.setOnClickListener(this);
        }

        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false,
                    homeUpHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();

        registerForContextMenu(listView);


        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.load(backgroundImage, getResources(),
                    R.drawable.audio121194_background_image);
        }

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            // semi-transparent gray over the background image
            frosting.setBackgroundColor(0x7F333333);
        }

        boolean queuedDownload = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");
            currentItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            // A saved fetch item or an open info dialog counts as pending work, which makes the
            // load below use a max age of 0.
            queuedDownload = (currentItem != null) || showingTrackInfo;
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
            progressVisible = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // Reset on each create, so populateList does not start track 0 unless something sets this
        // later.
        restorePending = false;

        // While the manager service is still loading or expanding, no new request is sent, and
        // playlist stays null until one of its broadcasts is handled.
        if (!Audio121194_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio121194_track_types, R.array.Audio121194_track_files);
            if (playlistExpandable) {
                refreshNeeded = true;
                // one day, or reload immediately when restoring track info
                loadPlaylist(((showingTrackInfo) || (queuedDownload)) ? 0L :
                        86400000L);
            } else {
                // Built directly from the four resource arrays with the stored modes, then shown
                // at once; no manager broadcast is involved.
                playlist = new PlaylistExpander(this)
                        .setId("Audio121194/playlist_578173_608504_121194")
                        .fromResources(this, R.array.Audio121194_track_files,
                                R.array.Audio121194_track_titles,
                                R.array.Audio121194_track_descriptions,
                                R.array.Audio121194_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlayOrder(getShuffleMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName())
                        .build();
                populateList(listView);
            }
        } else {
            // A recreated activity keeps its saved flags; only a fresh start recomputes them.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio121194_track_types, R.array.Audio121194_track_files);
                refreshNeeded = playlistExpandable;
            }

            if (Audio121194_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }


        setVolumeControlStream(AudioManager.STREAM_MUSIC);


        InterstitialAdManager.showBanner(this, (LinearLayout)findViewById(R.id.contentLayout));
        ScreenHelper.apply(this);

        Display display = ((WindowManager)
                getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    /**
     * Entries use info.position, without the offset, as their item id, and onContextItemSelected
     * adds positionOffset back. Nothing is added for an invalid index, and the ringtone entry also
     * needs isPhoneDevice.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int index = info.position + positionOffset;
        if ((playlist != null) && (playlist.isValidIndex(index))) {
            AudioItem audioItem = playlist.getItem(index);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if ((ringtoneEnabled) && (isPhoneDevice())) {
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

    TextView currentTimeView;


    /**
     * Nulled in onStop and looked up again by updateSeekBar and resetSeekBar; the receivers check
     * it before use.
     */
    SeekBar seekBar;

    /**
     * Dialog 2 inflates trackInfoView and keeps it in the field for onPrepareDialog and
     * onSaveInstanceState; its OK and cancel listeners get the activity. Dialog 3 is an
     * indeterminate progress dialog whose cancel listener gets the activity. Other ids go to the
     * superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 0 :
                dialog = DialogFactory.createAboutDialog(this);
                break;

            case 2 : // track info
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DismissFlagOnClick(this))
                        .setOnCancelListener(new DismissFlagOnCancel(this));
                AlertDialog myDialog = builder.create();
                dialog = myDialog;
                break;

            case 3 : // getting track info
                ProgressDialog newDialog = new ProgressDialog(this);
                dialog = newDialog;
                newDialog.setMessage(getString(R.string.getting_track_info));
                newDialog.setIndeterminate(true);
                newDialog.setOnCancelListener(new CancelLoadOnCancel(this));
                break;

            default :
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Keeps the share provider so that setTrackTitle can update its intent, with history in
     * share_history.xml, or removes the share item when shareMenuEnabled is false. With
     * refreshNeeded, the refresh item is kept and a queued spinner is shown; otherwise the item is
     * removed and refreshMenuItem cleared.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuEnabled) {
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider)menuItem.getActionProvider();
                shareActionProvider = shareProvider;
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    shareProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        menuInflater.inflate(R.menu.default_options_menu, menu);

        if (refreshNeeded) {
            refreshMenuItem = menu.findItem(R.id.refresh);

            if (progressVisible) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running info task with interruption, drops the current item and the service
     * reference, and clears both drawables of the background image. Unbinding and receiver cleanup
     * happen in onStop, not here.
     */
    @Override
    protected void onDestroy() {
        InterstitialAdManager.onActivityDestroyed(this);
        super.onDestroy();
        AudioService oldService = audioService;

        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }
        currentItem = null;
        audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }


    /**
     * Tapping a row plays playlist index position plus positionOffset; a negative index is
     * ignored, and the superclass still sees the click.
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id)
    {

        int index = position + positionOffset;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Refresh saves the scroll position first, so populateList can return to the same row after
     * the expansion. The shuffle items act but leave handled false, so the item then also goes to
     * ActionBarHelper.handleMenuItem and possibly the superclass. The repeat items count as
     * handled only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop :
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;

            case R.id.refresh :
                savePosition();
                expandPlaylist();
                handled = true;
                break;

            case R.id.share :
                startActivity(createShareIntent());
                handled = true;
                break;

            case R.id.shuffle_mode_on :
                setShuffleMode(PlayOrder.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off :
                setShuffleMode(PlayOrder.SEQUENTIAL, null);
                break;

            case R.id.repeat_mode_off:
                handled = (playlist != null);
                if (handled) {
                    setRepeatMode(RepeatMode.OFF, null);
                }
                break;

            case R.id.repeat_mode_single:
                handled = (playlist != null);
                if (handled) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                }
                break;

            case R.id.repeat_mode_all:
                handled = (playlist != null);
                if (handled) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                }
                break;

            case R.id.goto_current_track :
                if (playlist != null) {
                    AudioService service = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }
        return (handled) || (ActionBarHelper.handleMenuItem(this, item)) || (super.onOptionsItemSelected(item));
    }


    /**
     * Saves the scroll position and current track each time the activity leaves the foreground,
     * for populateList to restore.
     */
    @Override
    protected void onPause() {
        InterstitialAdManager.onActivityPaused(this);
        super.onPause();
        savePosition();
        retainingConfig = false;
    }

    /**
     * For dialog 2, and only while showingTrackInfo is set, the title falls back to
     * track_has_no_title. Artist, album, year, shoutcast and description each show their heading,
     * line and text when non-empty, and otherwise all three go GONE. For dialog 3, a live item is
     * fetched again when its URI differs from lastHtml; otherwise empty metadata goes straight to
     * updateTrackInfo. Non-live assets are opened from assets, and other items are fetched
     * remotely. With no current item, TrackInfoErrorRunnable6 is posted.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if ((showingTrackInfo) && (trackInfoView != null)) {
                TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                        textView.setText(trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }

                View view = trackInfoView.findViewById(R.id.artist_heading);
                View view2 = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (view2 != null) {
                        view2.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (view2 != null) {
                        view2.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                view = trackInfoView.findViewById(R.id.album_heading);
                view2 = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (view2 != null) {
                        view2.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (view2 != null) {
                        view2.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                view = trackInfoView.findViewById(R.id.year_heading);
                view2 = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (view2 != null) {
                        view2.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (view2 != null) {
                        view2.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                view = trackInfoView.findViewById(R.id.shoutcast_heading);
                view2 = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (view2 != null) {
                        view2.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (view2 != null) {
                        view2.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                view = trackInfoView.findViewById(R.id.description_heading);
                view2 = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView)trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }
                    if (view2 != null) {
                        view2.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        // The scroll is posted to the scroll view's queue rather than done now,
                        // after the text above is set.
                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new ScrollToPositionRunnable6(this, scrollView));
                        }
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    if (view2 != null) {
                        view2.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

            }
        } else if (id == 3) {
            AudioItem item = currentItem;
            if (item != null) {

                boolean isLiveStream = item.getStreamType().isLive();
                if (isLiveStream) {
                   if(isChangedStatus(item.getUri())) {

                    currentItem = item;
                    TrackLoadCallback4 callback = new TrackLoadCallback4(this, item);
                    StreamInfoTask task = new StreamInfoTask(callback);
                    currentTask = task;
                    task.execute(item.getUri());
                   }
                   else {
                    StreamMetadata metadata = StreamMetadata.empty();
                    updateTrackInfo(item, metadata);
                   }
                } else {
                    currentItem = item;
                    TrackInfoCallback5 callback = new TrackInfoCallback5(this, item);
                    boolean isLocal = item.isAsset();
                    if (isLocal) {
                        AssetInfoTask task = new AssetInfoTask(callback);
                        currentTask = task;
                        try {
                            String audioFile = item.getUri();
                            String audioFolder = playlist != null ? playlist.getFolder() : null;
                            // The playlist folder prefixes the asset path: folder "audio" and URI
                            // "a.mp3" give "audio/a.mp3"; a null or empty folder leaves the URI as
                            // it is.
                            if ((audioFolder != null) && (!"".equals(audioFolder))) {
                                audioFile = audioFolder + "/" + audioFile;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(audioFile);
                            task.execute(afd);
                        } catch (IOException e) {
                            // A failed open clears the task and item, then posts
                            // ShowTrackRunnable3 for the item.
                            e.printStackTrace();
                            currentTask = null;
                            currentItem = null;
                            if (handler != null) {
                                handler.post(new ShowTrackRunnable3(this, item));
                            }
                        }
                    } else {
                        RemoteInfoTask task = new RemoteInfoTask(callback);
                        currentTask = task;
                        task.execute(item.getUri());
                    }
                }
            } else if (handler != null) {
                handler.post(new TrackInfoErrorRunnable6(this));
            }
        }
    }

    /**
     * Checks the submenu entries for the stored modes, so the menu follows changes made elsewhere,
     * such as through the shuffle and repeat boxes.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
        if (menuItem != null) {
            SubMenu subMenu = menuItem.getSubMenu();
            if (subMenu != null) {
                menuItem = subMenu.findItem((getShuffleMode() == PlayOrder.SEQUENTIAL) ?
                        R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }

        menuItem = menu.findItem(R.id.repeat_mode);
        if (menuItem != null) {
            SubMenu subMenu = menuItem.getSubMenu();
            if (subMenu != null) {
                int menuItemId = -1;
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case OFF :
                        menuItemId = R.id.repeat_mode_off;
                        break;

                    case ONE_TRACK :
                        menuItemId = R.id.repeat_mode_single;
                        break;

                    case ALL_TRACKS :
                        menuItemId = R.id.repeat_mode_all;
                        break;

                    default :
                        menuItemId = R.id.repeat_mode_off;
                        break;
                }
                menuItem = subMenu.findItem(menuItemId);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }


    /**
     * For expandable lists only, the manager's stored status decides. EXPANDED expands again from
     * resources, SAVED reloads the file with a one-day max age, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            InterstitialAdManager.onActivityRestarted();
            PlaylistStatus status = Audio121194_PlaylistManager.getStoredStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        // Read back under the key onSaveInstanceState writes; onResume applies it.
        listState = savedState.getParcelable("listState");
    }

    /**
     * Applies a restored list state once and clears it, so later resumes keep the list where the
     * user scrolled.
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

    /**
     * Only flags the retained configuration, which onPause clears again; the superclass result is
     * returned as it is.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * The keys written here are the ones onCreate reads back. TrackInfoScrollY is written only
     * while the info dialog is shown with its view; otherwise the key is absent and onCreate falls
     * back to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (currentItem != null) {
            outState.putParcelable("GettingTrackInfo", currentItem);
        }
        outState.putString("LastBad7Html", lastHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if ((showingTrackInfo) && (trackInfoView != null)) {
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
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressVisible);
        outState.putBoolean("NeedRefreshAction", refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }



    /**
     * Binds AudioService with a START intent unless a bind exists or is pending, then registers
     * each of the three receivers once, since a non-null field skips it. Last, it refreshes the
     * seek bar. The receivers live until onStop, so broadcasts sent while the activity is stopped
     * are not received here.
     */
    @Override
    protected void onStart() {
        super.onStart();

        InterstitialAdManager.onActivityStarted(this);

        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

        playerType = PodcastPreferences.getStreamType(this);

        if ((!bound) && (!bindRequested)) {
            bindRequested = true;
            Intent startIntent = new Intent("com.CYNEREN.OUMKALTHOUM.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
            bindService(startIntent, serviceConnection, BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio121194$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio121194$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, intentFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.Audio121194.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121194.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121194.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121194.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121194.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio121194$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        updateSeekBar();

    }

    /**
     * Saves an expandable list unless the manager is busy, cancels the background task and
     * unbinds. It unregisters the three receivers and nulls them so that onStart registers fresh
     * ones, then drops the cached title and seek bar views, which are looked up again later. The
     * spinner is hidden as well.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if ((playlistExpandable) && (!Audio121194_PlaylistManager.isLoadingOrExpanding(this))) {
            savePlaylist();
        }
        if (backgroundTask != null) {
            backgroundTask.cancel(true);
            backgroundTask = null;
        }
        if ((bound) || (bindRequested)) {
            // Unbound whenever a bind was requested, even if the connection has not reported back yet.
            unbindService(serviceConnection);
            bound = false;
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
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        titleView = null;
        seekBar = null;
        hideRefreshProgress();
        InterstitialAdManager.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

    /**
     * Empty or null messages are ignored.
     */
    private void showToast(String message) {
        if ((message != null) && (message.length() > 0)) {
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
     * Null when no cache service is attached; the context menu then starts AudioCacheService by
     * intent, and cancel does nothing.
     */
    AudioCacheService audioCacheService;
    private ServiceConnection cacheConnection = new CacheConnection22(this);
    /**
     * pauseController starts it, and showController stops it while making the current time visible
     * again.
     */
    ProgressTimer progressTimer = new ProgressTimer(new BlinkRunnable22(this));
    /**
     * Posted by updateSeekBar one second after each refresh while playing.
     */
    Runnable positionRunnable = new ProgressUpdater22(this);

    // Helpers used by the receivers and the other classes of this package.

    static String formatTime(int millis) {
        return TimeFormatter.format(millis);
    }

    static void refreshList(Audio121194 activity, ListView listView) {
        activity.populateList(listView);
    }

    /**
     * With metadata that is neither null nor the object StreamMetadata.empty() returns (compared
     * by identity), the title is the item title, two line separators and the stream's song title
     * when it has one; "T" and "S" give "T", a blank line, then "S". The shoutcast text lists
     * online or offline (a non-zero status counts as online), current and unique listeners, peak,
     * maximum and bitrate, one per line. Otherwise only the item title is used and shoutcast is
     * empty. Artist, album and year are always cleared, and the description is the item's.
     */
    static void applyTrackInfo(Audio121194 activity, AudioItem item, StreamMetadata metadata) {
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                activity.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }
            activity.trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0 ? activity.getString(R.string.metadata_status_online)
                            : activity.getString(R.string.metadata_status_offline)).append(lineSeparator)
                    .append(activity.getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()),
                            Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
                    .append(activity.getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
                    .append(activity.getString(R.string.metadata_max_listeners,
                            Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
                    .append(activity.getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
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

    static boolean stateLogEnabled() {
        return true;
    }

    /**
     * True only with a cache service bound and a non-empty URI whose cache path exists as a file.
     */
    static boolean isCachedFile(Audio121194 activity, String uri) {
        return activity.audioCacheService != null && uri != null && uri.length() > 0
                && new File(activity.audioCacheService.getPath(uri)).exists();
    }

    static void postTrackInfo(Audio121194 activity, AudioItem item, StreamMetadata metadata) {
        activity.updateTrackInfo(item, metadata);
    }

    /**
     * Hands a newly loaded playlist to the audio service, keeping the
     * service's current track selected in it.
     */
    static void syncServicePlaylist(Audio121194 activity, Playlist newPlaylist) {
        if (activity.audioService != null && newPlaylist != null) {
            Playlist audioServicePlaylist = activity.audioService.getPlaylist();
            if (audioServicePlaylist != null) {
                // When the service's list is the activity's playlist object, no index is carried
                // over; only the player state is copied.
                if (!audioServicePlaylist.equals(activity.playlist)) {
                    // A service on an unrelated list is left alone: the method returns before any
                    // change to the index, the state or the service's list.
                    if (!audioServicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The old index is kept only if its item is the service's current item.
                    // Otherwise the current item is looked up in the new list by equality, then by
                    // URI, giving -1 when absent. For example, if old index 3 points to a
                    // different item and the service's item is found at 5 by URI, 5 is selected.
                    int currentIndex = audioServicePlaylist.getCurrentIndex();
                    if (currentIndex == -1 || !AudioItem.isSameItem(audioServicePlaylist.getItem(currentIndex),
                            activity.audioService.getCurrentItem())) {
                        AudioItem audioItem = activity.audioService.getCurrentItem();
                        if (audioItem != null) {
                            currentIndex = newPlaylist.indexOf(audioItem);
                            if (currentIndex == -1) {
                                currentIndex = newPlaylist.indexOfUri(audioItem.getUri());
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }
                    // An index that is not valid in the new list, including -1, leaves the new
                    // list's current index unchanged.
                    if (newPlaylist.isValidIndex(currentIndex)) {
                        newPlaylist.setCurrentIndex(currentIndex);
                    }
                }
                newPlaylist.setPlayerState(activity.audioService.getState());
            }
            // Also runs when the service had no list, so such a service adopts the new one.
            activity.audioService.setPlaylist(newPlaylist);
            activity.audioService.refresh();
        }
    }

    static void setPlayPauseButtons(Audio121194 activity, boolean isPlaying) {
        activity.updatePlayPauseButtons(isPlaying);
    }

    static boolean positionLogEnabled() {
        return false;
    }

    static boolean hasStatusChanged(Audio121194 activity, String status) {
        return activity.isChangedStatus(status);
    }

    static boolean textLogEnabled() {
        return true;
    }

    static int resetTrackInfoScroll(Audio121194 activity) {
        activity.trackInfoScrollY = 0;
        return 0;
    }

    static boolean cacheLogEnabled() {
        return false;
    }

    static AudioItem clearCurrentItem(Audio121194 activity) {
        activity.currentItem = null;
        return null;
    }

    static TrackInfoTask3 clearCurrentTask(Audio121194 activity) {
        activity.currentTask = null;
        return null;
    }

    /**
     * Does nothing unless both the timer and the time view exist.
     */
    static void showController(Audio121194 activity) {
        if (activity.progressTimer != null && activity.currentTimeView != null) {
            activity.progressTimer.stop();
            activity.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks the bar up if onStop dropped it, then zeroes the bar and the time text; the text is
     * set even without a bar.
     */
    static void resetSeekBar(Audio121194 activity) {
        if (activity.seekBar == null) {
            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        }
        if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
        }
        activity.setCurrentTime("0:00");
    }

    static void pauseController(Audio121194 activity) {
        if (activity.progressTimer != null) {
            activity.progressTimer.start();
        }
    }

    /**
     * Reads both modes from preferences, not from the list.
     */
    static void updateIndicators(Audio121194 activity) {
        activity.updateShuffleIndicator(activity.getShuffleMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }

    static void playFirstTrack(Audio121194 activity) {
        activity.playTrack(0);
    }

    static boolean clearRestorePending(Audio121194 activity) {
        activity.restorePending = false;
        return false;
    }

    static PlaylistLoader clearCurrentList(Audio121194 activity) {
        activity.currentList = null;
        return null;
    }

}
