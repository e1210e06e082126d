/*
 * Shows one fixed playlist of audio tracks in a list with player controls, and drives a bound
 * AudioService that plays them. When the playlist is expandable, Audio121144_PlaylistManager loads
 * it from a JSON file or expands it into one, and the results come back as broadcasts to the
 * PlaylistManagerReceiver; otherwise it is built straight from resource arrays. onStart binds the
 * audio service and registers three receivers, and onStop saves, unbinds and unregisters. In
 * between, AudioServiceReceiver keeps the seek bar, times, title and play/pause buttons in step
 * with playback. Shuffle and repeat modes are stored in shared preferences and pushed to both the
 * local playlist and the service.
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

public class Audio121144 extends SherlockListActivity implements
        View.OnClickListener {
    
    private static boolean sEnabledFlag = true;
    /**
     * Shared by all instances; onCreate asks it whether the action bar shows home-as-up for the
     * "list" screen.
     */
    private static HomeUpHelper themeHelper = new HomeUpHelper(); 
    
    // Property IDs
    private final static String GETTING_TRACK_INFO_PROPERTY = "GettingTrackInfo";
    /**
     * Keys for state kept across re-creation. onSaveInstanceState writes each one and onCreate
     * reads it back, so a key renamed in one place must be renamed in the other.
     */
    private final static String LAST_BAD_URL_PROPERTY = "LastBad7Html";
    private final static String NEED_REFRESH_ACTION_PROPERTY = "NeedRefreshAction";
    private final static String PLAYLIST_EXPANDABLE_PROPERTY = "PlaylistIsExpandable";
    private final static String SHOWING_TRACK_INFO_PROPERTY = "ShowingTrackInfo";
    private final static String STATUS_PROPERTY = "StatusText";
    private final static String START_PROGRESS_WHEN_ACTION_READY_PROPERTY = "StartProgressWhenActionReady";
    private final static String TRACK_INFO_SCROLL_Y_PROPERTY = "TrackInfoScrollY";
    private final static String TRACK_INFO_TITLE_PROPERTY = "TrackInfoTitle";
    private final static String TRACK_INFO_ALBUM_PROPERTY = "TrackInfoAlbum";
    private final static String TRACK_INFO_ARTIST_PROPERTY = "TrackInfoArtist";
    private final static String TRACK_INFO_YEAR_PROPERTY = "TrackInfoYear";
    private final static String TRACK_INFO_SHOUTCAST_PROPERTY = "TrackInfoShoutcast";
    private final static String TRACK_INFO_DESCRIPTION_PROPERTY = "TrackInfoDescription";

    // Dialog IDs
    private static final int DIALOG_ID_ABOUT = 0;
    /**
     * Dialog ids used with showDialog. Preparing the waiting dialog is what starts the background
     * task that fetches track info.
     */
    private static final int DIALOG_ID_TRACK_INFO = 2;
    private static final int DIALOG_ID_WAITING_FOR_TRACK_INFO = 3;

    // Shared preference keys
    private static final String PREFS_NAME = "com.CYNEREN.OUMKALTHOUM.AudioActivity";
    /**
     * The play order and repeat keys live in the PREFS_NAME file, while the list position and
     * track keys go to getPreferences, the activity's own file. The two groups are therefore read
     * from different stores.
     */
    private static final String PLAYLIST_MODE_KEY = "PLAYLIST_MODE";
    private static final String REPEAT_MODE_KEY = "REPEAT_MODE";
    private static final String TRACK_INDEX_KEY = "currentTrack";
    private static final String LIST_INDEX_KEY = "listIndex";
    private static final String LIST_TOP_KEY = "listTop";
    private static final String PLAYER_STATE_KEY = "playerState";

    // Constants
    private static final long TRACK_INFO_SHELF_TIME_MILLISECS = 24 * 60 * 60 * 1000;
    /**
     * The file the playlist manager saves to and loads from; loadPlaylist, savePlaylist and
     * expandPlaylist all pass this name.
     */
    private static final String PLAYLIST_FILENAME = "Audio121144_playlist.json";
    /**
     * History file for the share action provider's list of recent targets.
     */
    private static final String SHARE_HISTORY_FILE_NAME = "share_history.xml";

    // Track info
    private View trackInfoView;
    /**
     * The trackInfo fields hold what the track info dialog shows. setTrackInfo fills them,
     * onPrepareDialog displays them, and they survive re-creation through the saved bundle.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info is being fetched. The track info menu choice sets it, and loadTrackInfo
     * or a failed asset open clears it. It is saved in the bundle, and its presence on restore
     * marks track info as needed.
     */
    AudioItem gettingTrackInfoItem;
    /**
     * The running info task, kept so onDestroy can cancel it.
     */
    TrackInfoTask3 trackInfoTask;
    /**
     * URI of the last stream whose info fetch failed. It is volatile so a write from another
     * thread becomes visible to isNewUrl on the UI thread.
     */
    volatile String lastFailedUrl;
    
    // Theme 
    int themeId = -1;
    /**
     * True when the playlist must come from or go into a file rather than be built directly. It
     * decides whether onStop saves and whether onRestart reloads.
     */
    private boolean playlistExpandable;
    
    // UI elements
    boolean autoPlayPending;
    
    /**
     * loadTrackInfo
     *
     * Clear the pending track info request and show the track info on the UI thread.
     *
     * @param item
     * @param metadata
     */
    void loadTrackInfo(AudioItem item, StreamMetadata metadata) {
        // Task is done
        trackInfoTask = null;
        // Both are cleared before posting, so a new request can start while this result is still
        // queued. uiHandler was created on the main thread with the activity, so the result is
        // shown there whichever thread calls this method.
        gettingTrackInfoItem = null;
        
        if (uiHandler != null) {
            uiHandler.post(new TrackLoadedRunnable4(this, item, metadata));
        }
    }
    
    /**
     * Only SHUFFLE shows the "on" icon; SEQUENTIAL and any other order show "off". If the
     * indicator view is missing, nothing is drawn.
     */
    private void updateShuffleIndicator(PlayOrder order) {
        ImageView shuffleIndicator;
        
        shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            switch (order) {
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));                    
                    break;                
            }            
        }
    }
    
    /**
     * Applies a play order to the local playlist and to the service's playlist, redraws the
     * indicator, stores the order under PLAYLIST_MODE_KEY and shows an optional toast.
     */
    private void setShuffleMode(PlayOrder order, String statusMessage) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;
        Playlist playlist2;

        // Update the local mode
        if (playlist != null) {
            playlist.setPlayOrder(order);
            
            // If switching to shuffle mode, always shuffle automatically
            if (order == PlayOrder.SHUFFLE) {
                // The local playlist is reshuffled on every switch to SHUFFLE, even when it was
                // already shuffled.
                playlist.shuffle();
            }
        }
        
        // Update the audio service
        if (audioService != null) {
            playlist2 = audioService.getPlaylist();
        } else {
            playlist2 = null;
        }
        if (playlist2 != null) {
            playlist2.setPlayOrder(order);
            
            // If switching to shuffle mode, shuffle unless the playlists already match
            if (order == PlayOrder.SHUFFLE) {
                if (playlist != null) {
                    // The service's copy is reshuffled only when hasSameOrder reports that its
                    // order differs from the local playlist just shuffled, so matching lists are
                    // left as they are.
                    if (!playlist2.hasSameOrder(playlist)) {
                        playlist2.shuffle();
                    }
                } else {
                    // With no local playlist there is nothing to match against, so the service's
                    // copy is shuffled on its own.
                    playlist2.shuffle();
                }
            }
        }

        updateShuffleIndicator(order);

        // Store it as a preference
        settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            editor = settings.edit();
            if (editor != null) {
                // The enum name is stored so getShuffleMode can rebuild it with PlayOrder.valueOf.
                editor.putString(PLAYLIST_MODE_KEY, order.name());
                // commit updates the preferences before returning, so an immediate getShuffleMode
                // call sees the new order.
                editor.commit();
            }
        }
        
        // Show a popup
        if ((statusMessage != null) && (statusMessage.length() > 0)) {
            showToast(statusMessage);
        }
    }  
    
    /**
     * OFF and any unknown mode show the "off" icon; ONE_TRACK and ALL_TRACKS each have their own
     * icon.
     */
    private void updateRepeatIndicator(RepeatMode mode) {
        ImageView repeatIndicator;

        repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (mode) {
                case OFF:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }
    
    private void setRepeatMode(RepeatMode mode, String statusMessage) {
        SharedPreferences settings;
        SharedPreferences.Editor editor;

        // Update the audio service
        if (audioService != null) {
            // Unlike shuffle, repeat is set on the service itself rather than on its playlist, and
            // no reordering happens.
            audioService.setRepeatMode(mode);
        }
        
        // Update the playlist
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        
        updateRepeatIndicator(mode);
        
        settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            editor = settings.edit();
            if (editor != null) {
                // Stored by name so getRepeatMode can read it back with RepeatMode.valueOf.
                editor.putString(REPEAT_MODE_KEY, mode.name());  
                editor.commit();

            }
        }
        
        // Show a popup
        if ((statusMessage != null) && (statusMessage.length() > 0)) {
            showToast(statusMessage);
        }        
    }  
    
    /**
     * isPlayingThisPlaylist
     * 
     * Check if the audio service is playing this playlist.
     * 
     * @return - true if the audio service is playing this playlist, otherwise false.
     */
    final boolean isPlayingThisPlaylist() {
        // The comparison uses isSamePlaylist rather than identity, so a reloaded or re-expanded
        // copy of the same playlist still counts. The result is false whenever the service is
        // unbound or this screen has no playlist.
        if (audioService != null) {
            return ((playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()));
        } else {
            return false;
        }
    }
    
    /**
     * updatePlayPauseButtons
     * 
     * Update the play/pause buttons based on the current audio service state.
     * 
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        boolean isPlayingPlaylist;
        
        // The pause button shows only when the caller reports playing and the service holds this
        // playlist; otherwise play shows. As a result, a screen for another playlist always offers
        // play. Missing button references are looked up again.
        isPlayingPlaylist = isPlaying && isPlayingThisPlaylist();
        
        // Update play button visibility
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlayingPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        // Update pause button visibility
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlayingPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }        
    }    
    
    /**
     * isNewUrl
     * 
     * Check if the given URL is new (i.e. not a known bad URL).
     * 
     * @param url
     * @return - true if the URL is new, false if it is known to be a bad URL.
     */
    boolean isNewUrl(String url) {
        // Returns false for null and for the most recently failed URI. Only one failure is
        // remembered: after A and then B fail, isNewUrl(A) is true again.
        boolean result;
        
        if (url == null) {
            result = false;
        } else if (url.equals(lastFailedUrl)) {
            result = false;
        } else {
            result = true;
        }
        
        return result;
    }
    
    /**
     * playTrack
     * 
     * Play the track at the given index in the current playlist.
     * 
     * @param index
     */
    void playTrack(int index) {
        AudioItem item;
        
        // Step to the selected track
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        
        // If the track can be started, do so
        item = (AudioItem) getListAdapter().getItem(index);
        // The adapter row at index is cast to AudioItem, so rows and playlist indexes must line
        // up. With a null item or an unbound service nothing is started, although the local
        // current index has already moved.
        if ((item != null) && (audioService != null)) {
            // Pass the selected playlist to the audio service
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoPlay(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", index);
            startService(intent);

            // Clearing the cached title view makes the next updateSeekBar refresh the title from
            // the service's now-playing text.
            trackTitleView = null;
            // When not yet bound, binding with the same intent connects this activity.
            // bindRequested tells onStop that an unbind is owed.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioConnection, BIND_AUTO_CREATE); 
            } else {
                // Poke the UI to update
                updateSeekBar();
            }
        }
    }
    
    /**
     * One Toast is reused, so rapid messages replace its text instead of queuing new toasts.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(message);
                statusToast.show();
            }
        }       
    }
    
    
    /**
     * getRingtoneTypeName
     * 
     * Return the name of the given ringtone type for use in text messages.
     * 
     * @param ringtoneType
     * @return
     */
    private String getRingtoneTypeName(int ringtoneType) {
        String name;

        // Only the three RingtoneManager types are accepted; any other value throws
        // IllegalArgumentException. That includes calls made while building the error toasts in
        // setTrackAsRingtone.
        switch (ringtoneType) {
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
                throw new IllegalArgumentException("Invalid type: " + ringtoneType); 
        }
        
        return name;
    }

    /**
     * setTrackAsRingtone
     * 
     * Start the SetRingtoneService to set the given track as ringtone
     * 
     * @param index
     */
    private void setTrackAsRingtone(int index, int ringtoneType) {
        // Checks run in this order: external storage mounted, a playlist present, a valid index, a
        // non-live item, and telephony for the phone ringtone type. The first check that fails
        // shows its own long toast and nothing is started.
        Playlist playlist2;
        AudioItem item;
        Intent intent;

        // Check if there's an external storage
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {         
            playlist2 = playlist;
            if (playlist2 != null) {
                // Make sure it's a valid index
                if (playlist2.isValidIndex(index)) {
                    item = playlist2.getItem(index);
                } else {
                    item = null;
                }
                if (item != null) {
                    // Live stream items are refused with a toast that names the requested sound
                    // type.
                    if (item.getStreamType().isLive()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                getRingtoneTypeName(ringtoneType)), 
                                Toast.LENGTH_LONG).show();                        
                    } else if (hasTelephony() || (ringtoneType != RingtoneManager.TYPE_RINGTONE)) {
                        // Start the service to set this item as the ringtone (or another setting, as requested)
                        intent = new Intent(this, SetRingtoneService.class);
                        // The item, the playlist's folder and the sound type go to
                        // SetRingtoneService. Its reply broadcasts reach SetRingtoneReceiver.
                        intent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_FOLDER", playlist2.getFolder());
                        intent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    } else {
                        // Only the phone ringtone needs telephony; notification and alarm sounds
                        // are still allowed on devices without a phone.
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();                        
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, 
                    getRingtoneTypeName(ringtoneType)), 
                    Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * loadPlaylist
     * 
     * Request that the playlist be loaded from storage
     * 
     * @param maxAgeMillisecs - If positive, the oldest saved file that will be accepted in milliseconds.
     */
    private void loadPlaylist(long maxAgeMillisecs) {
        // The manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED to
        // PlaylistManagerReceiver. onCreate passes 0 as the max age when track info is shown or
        // pending, and 86,400,000 otherwise.
        Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121144.PlaylistManager.action.LOAD", null, this,
                Audio121144_PlaylistManager.class);
        intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
        startService(intent);        
    }

    /**
     * bindPlaylistToList
     * 
     * Bind the current playlist to the visible list view.
     * 
     * @param listView
     */
    void bindPlaylistToList(ListView listView) {
        // The first call creates a PlaylistAdapter. Later calls pass the new playlist to the
        // existing adapter, and the cast assumes the adapter is still a PlaylistAdapter.
        PlaylistAdapter adapter;

        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this,
                        playlist, R.layout.audio_list_row_audio121144));                
            } else {
                // Update the list adapter's playlist
                adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }                
            }

            // Restore saved list position
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            // Reapplies the first visible row and its pixel offset saved by savePlaybackPosition;
            // both default to 0, the top of the list.
            if (prefs != null) {
                int index = prefs.getInt(LIST_INDEX_KEY, 0);
                int top = prefs.getInt(LIST_TOP_KEY, 0);
                getListView().setSelectionFromTop(index, top);
            }

            // Auto-play
            if (autoPlayPending && (playlist != null) && (audioService != null)) {
                boolean playingThisPlaylist;
                
                // Auto-play starts track 0 only when the service is stopped. The flag is then
                // cleared, so later rebinds do not start playback again.
                playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || 
                        (audioService.isStopped() && !playingThisPlaylist)) {
                    playTrack(0);
                }
                autoPlayPending = false;
            }            
        }
    }
   
    private boolean hasTelephony() {
        TelephonyManager telephonyManager;
        
        // A missing TelephonyManager counts as having telephony, so only a device that reports
        // PHONE_TYPE_NONE is treated as having no phone.
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return (telephonyManager == null) || (
                (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));        
    }
    
    /**
     * The share text is chosen in three tiers: the service's now-playing text plus the item URI
     * when the item shows it; else the local current track's title; else the app name. For
     * example, now-playing "Song" with a shown URI u gives listening_to("Song"), then a space,
     * then u.
     */
    private Intent buildShareIntent() {
        Intent intent;
        AudioItem item;
        String title;
        String trackTitle;
        
        title = "";
        if ((audioService != null) && audioService.hasTrack()) {
            trackTitle = audioService.getNowPlayingText();
            // The no_track placeholder is never shared as a title, though the URI can still be.
            if ((trackTitle != null) && (trackTitle.length() > 0) &&
                    !trackTitle.equals(getString(R.string.no_track))) {
                title = getString(R.string.listening_to, trackTitle);
            }
            
            item = audioService.getCurrentItem();
            if ((item != null) && item.showsUri()) {
                if (title.length() > 0) {
                    title += " ";
                }
                title += item.getUri();
            }
        } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            // Fall back on current track locally
            title = buildTrackTitle(playlist.getCurrentItem());
        }
                
        // An empty title here means neither the service nor the local playlist supplied a name.
        if (title.length() == 0) {
            // Plan C: theme name
            title = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
        }
        
        intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, title);
        
        return intent;
    }
   
    /**
     * If the options menu does not exist yet, progressPending records the request, and
     * onCreateOptionsMenu shows the spinner once the refresh item exists.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * The pending flag is always cleared, so a spinner requested before the menu existed is not
     * shown later.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }
    
    /**
     * The view is looked up once and cached; if it is missing, the call does nothing.
     */
    final void setCurrentTime(String timeText) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        
        if (currentTimeView != null) {
            currentTimeView.setText(timeText);            
        }        
    }

    private void setTotalTime(String timeText) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        
        if (totalTimeView != null) {
            totalTimeView.setText(timeText);            
        }                
    }
    
    /**
     * statusText is updated even when no title view exists, so the receivers' no_track comparisons
     * and the saved bundle see the latest title. The share intent is rebuilt so sharing follows
     * the title.
     */
    final void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        
        if (trackTitleView != null) {
            trackTitleView.setText(title);            
        }        
        if (shareActionProvider != null) {
            shareActionProvider.setShareIntent(buildShareIntent());
        }
    }
    
    /**
     * True while a refresh spinner is wanted but the refresh menu item does not exist yet; it is
     * saved across re-creation.
     */
    private boolean progressPending;
    /**
     * Whether the options menu keeps its refresh item. It is set from playlistExpandable in
     * onCreate and saved across re-creation.
     */
    private boolean needRefreshAction;
    
    /**
     * getRepeatMode
     * 
     * Get the last-known repeat mode.
     * 
     * @return 
     */
    final RepeatMode getRepeatMode() {
        // The preference is read first, defaulting to OFF when nothing is stored. The playlist and
        // service fallbacks apply only when the preferences object itself is null.
        SharedPreferences settings;
        RepeatMode mode;
        
        settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            mode = RepeatMode.valueOf(settings.getString(REPEAT_MODE_KEY, RepeatMode.OFF.name()));
        } else {
            mode = null;
        }
        
        // If no saved mode, try to get it from the playlist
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
     * getShuffleMode
     * 
     * Get the last-known shuffle mode.
     * 
     * @return
     */
    final PlayOrder getShuffleMode() {
        // Same lookup order as getRepeatMode, with SEQUENTIAL as the default when nothing is
        // stored.
        SharedPreferences settings;
        PlayOrder order;
        
        settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            order = PlayOrder.valueOf(settings.getString(PLAYLIST_MODE_KEY, PlayOrder.SEQUENTIAL.name()));
        } else {
            order = null;
        }
        
        // If no mode set, try getting it from the playlist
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
     * savePlaybackPosition
     * 
     * Save the current track and scroll position.
     * 
     */
    private void savePlaybackPosition() {
        // Saves the first visible row and the top edge of the first child view, or 0 with no
        // children. For example, a list scrolled so row 5 starts 12 px above the top saves 5 and
        // -12, which setSelectionFromTop restores.
        SharedPreferences settings;
        SharedPreferences.Editor editor;
        int index;
        View scrollView;
        int top;

        index = getListView().getFirstVisiblePosition();
        scrollView = getListView().getChildAt(0);
        top = (scrollView == null) ? 0 : scrollView.getTop();

        settings = getPreferences(MODE_PRIVATE);
        if (settings != null) {
            editor = settings.edit();
            if (editor != null) {
                editor.putInt(LIST_INDEX_KEY, index);
                editor.putInt(LIST_TOP_KEY, top);
                
                // The player state and current track index are written only when a playlist
                // exists.
                if (playlist != null) {
                    editor.putString(PLAYER_STATE_KEY, playlist.getPlayerState().name());
                    editor.putInt(TRACK_INDEX_KEY, playlist.getCurrentIndex());
                }
                
                editor.commit();
            }
        }        
    }

    /**
     * savePlaylist
     * 
     * Request that the playlist be saved to storage
     * 
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121144.PlaylistManager.action.SAVE", null, this,
                Audio121144_PlaylistManager.class);
        intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        // The playlist is handed over through the manager's setCurrentPlaylist rather than the
        // intent, which carries only the file name.
        Audio121144_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);        
    }
    
    /**
     * Refreshes the seek bar, times, title and buttons from the service. When the service is not
     * on this playlist, it only disables the bar.
     */
    final void updateSeekBar() {
        int time;
        int duration;
        
        // Get the seek bar
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        // onStop clears the field, so the bar is found again on every call.
        if (seekBar != null) {
            if ((audioService != null) && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                
                // Check if the service has a track
                if (audioService.hasTrack()) {
                    // The bar's max and progress use the service's duration and position values
                    // directly. A position or duration of -1 means unknown and shows 0:00.
                    seekBar.setMax(audioService.getDuration());

                    // Set the title if no title view is known yet
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    time = audioService.getPosition();
                    // For example, if getPosition returns -1 before the player knows a position,
                    // the thumb goes to 0 and the text reads 0:00.
                    if (time != -1) {
                        // Update the seekbar thumb position
                        seekBar.setProgress(time);
                        
                        // Update the current time text
                        setCurrentTime(TimeFormatter.format(time));
                    } else {
                        seekBar.setProgress(0);

                        // Update the current time text
                        setCurrentTime("0:00");
                    }
                    
                    // Update the total time text
                    duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }
                    
                    // While playing, progressUpdater is posted on the seek bar to run one second
                    // later.
                    if (audioService.isPlaying()) {
                        // If playing, update every second
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }                
                // A new ProgressSeekListener6 replaces the previous listener on every refresh.
                seekBar.setOnSeekBarChangeListener(new ProgressSeekListener6(this));
                
                // Show/hide the play/pause buttons
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        
        // The ad manager is told about the back press before the normal back handling runs.
        InterstitialAdManager.onActivityBackPressed(this);
        
        // Let the system perform the normal BACK handling
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        AudioService service2;
        Intent intent;
        
        // The service reference is read once, so every branch sees the same value.
        service2 = audioService;
        if (v != null) {
            switch (v.getId()) {
                case R.id.play:
                    // Play hands the local playlist to the service and starts at its current
                    // index, or 0 without a playlist. This can switch the service away from
                    // another playlist.
                    if (service2 != null) {
                        // Pass the selected playlist to the audio service
                        service2.setPlaylist(playlist);
                        service2.refresh();
                        
                        intent = new Intent(service2.getPlayAction(), null, 
                                this, service2.getClass());
                        intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", 
                                (playlist != null) ? playlist.getCurrentIndex() : 0);
                        intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
                        startService(intent);
                    }
                    break;
                case R.id.pause:
                    if (service2 != null) {
                        intent = new Intent(service2.getPauseAction(), null, 
                                this, service2.getClass());
                        startService(intent);
                    }
                    break;
                case R.id.stop:
                    if (service2 != null) {
                        intent = new Intent(service2.getStopAction(), null, 
                                this, service2.getClass());
                        startService(intent);
                    }
                    break;
                case R.id.prev:
                    // prev and next go to the service only when it holds this playlist. Otherwise
                    // only the local selection moves and the rows redraw, leaving the player's
                    // track untouched.
                    if (isPlayingThisPlaylist()) {
                        intent = new Intent(service2.getPrevAction(), null, 
                                this, service2.getClass());
                        startService(intent);
                    } else if (playlist != null) {
                        // To allow starting another playlist, manually change the
                        // selected track without affecting whatever the player is doing
                        playlist.previous();
                        
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.next:
                    if (isPlayingThisPlaylist()) {
                        intent = new Intent(service2.getNextAction(), null, 
                                this, service2.getClass());
                        startService(intent);
                    } else if (playlist != null) {
                        // To allow starting another playlist, manually change the
                        // selected track without affecting whatever the player is doing
                        playlist.advance(AdvanceReason.MANUAL);
                        
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.indicator_shuffle_box:
                    // The toggle is based on the stored mode, so any stored value other than
                    // SEQUENTIAL turns shuffle off.
                    if (getShuffleMode() == PlayOrder.SEQUENTIAL) {
                        setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    } else {
                        setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    }
                    break;
                case R.id.indicator_repeat_box:
                    RepeatMode mode;
                    
                    // Each tap cycles the repeat mode OFF to ONE_TRACK to ALL_TRACKS and back to
                    // OFF, with a toast for each step.
                    mode = getRepeatMode();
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
                    }
                    break;
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int index;
        int group;
        boolean handled;
        Intent intent;
        AudioItem downloadItem;
        
        handled = false;
        
        // A menu item carries the list row as its id and the action as its group. Adding
        // listOffset turns the row into a playlist index.
        index = item.getItemId();
        if (index != -1) {
            index += listOffset;
            group = item.getGroupId();
            switch (group) {
                case 1: // Ringtone
                    // The enable flags are checked again here, not only when the menu is built.
                    if (ringtoneEnabled) {
                        setTrackAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2: // Notification sound
                    if (notificationEnabled) {
                        setTrackAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3: // Alarm sound
                    if (alarmEnabled) {
                        setTrackAsRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4: // Share
                    if (shareEnabled) {
                        AudioItem item2;
                        String title;
                        
                        intent = null;
                        if (playlist != null) {
                            // This share uses only the chosen row's title, or the app name when
                            // the row has none, and starts the send intent directly.
                            item2 = playlist.getItem(index);
                            if (item2 != null) {
                                // Plan A: album, artist, title
                                title = buildTrackTitle(item2);
                                if (title.length() == 0) {
                                    // Plan B: theme name
                                    title = getString(R.string.listening_to, 
                                            ActionBarHelper.getAppName(this, themeId));
                                }
                                intent = new Intent(android.content.Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(android.content.Intent.EXTRA_TEXT, title);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, 
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                // Groups 14 and 15 both play the chosen row through playTrack.
                case 14: // Play
                    playTrack(index);
                    break;
                case 15: // Play
                    playTrack(index);
                    break;
                case 11: // Download and play
                    if (playlist != null) {
                        downloadItem = playlist.getItem(index);
                        // Only cacheable, non-live items are downloaded. A bound cache service is
                        // called directly; otherwise a DOWNLOAD intent starts AudioCacheService
                        // with AUTOPLAY true for group 11 and false for group 12.
                        if ((downloadItem != null) && downloadItem.isCacheable() && !downloadItem.getStreamType().isLive()) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(downloadItem.getUri(), false, true);
                            } else {
                                // Not yet bound
                                intent = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", downloadItem.getUri());
                                intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", true);
                                startService(intent);                                
                            }
                        }
                    }
                    break;
                case 12: // Download only
                    if (playlist != null) {
                        downloadItem = playlist.getItem(index);
                        if ((downloadItem != null) && downloadItem.isCacheable() && !downloadItem.getStreamType().isLive()) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(downloadItem.getUri(), false, false);
                            } else {
                                // Not yet bound
                                intent = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", downloadItem.getUri());
                                intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", false);
                                startService(intent);                                
                            }
                        }
                    }                    
                    
                    break;
                case 13: // Cancel download
                    // Cancel needs a bound cache service; without one, nothing happens.
                    if ((playlist != null) && (audioCacheService != null)) {
                        downloadItem = playlist.getItem(index);
                        if (downloadItem != null) {
                            audioCacheService.cancelDownload(downloadItem.getUri());
                        }
                    }
                    break;
                case 19: // Delete
                    if (playlist != null) {
                        downloadItem = playlist.getItem(index);
                        if (downloadItem != null) {
                            // When the cache service is not bound, a DELETE intent carrying the
                            // item URI starts the service instead.
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(downloadItem.getUri());
                            } else {
                                // Not yet bound - post an intent directly
                                intent = new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", downloadItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 6: // Track info
                    if (playlist != null) {
                        downloadItem = playlist.getItem(index);
                        if (downloadItem != null) {
                            downloadItem.getStreamType().isLive();
                            // The waiting dialog starts the task that fetches the track info
                            gettingTrackInfoItem = downloadItem;
                            // Only the item is stored here. Showing the waiting dialog leads to
                            // onPrepareDialog, which starts the fetch.
                            showDialog(DIALOG_ID_WAITING_FOR_TRACK_INFO);
                        }
                    }
                    break;
                
                case 18: // Reset
                {
                    boolean action;

                    action = false;
                    
                    // If this is the service's current track, reset the player too
                    if ((audioService != null) && (playlist != null)) {
                        // Reset touches the player only when the row is the service's current
                        // track in this playlist. With a bound cache service the cached length is
                        // set to 0, and the rows redraw only if something was done.
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            
                            // Reset cached files
                            if (audioCacheService != null) {
                                audioCacheService.setLength(playlist.getItemUri(index), 0);
                            }

                            action = true;
                        } else {
                            // Reset cached file only
                            if (audioCacheService != null) {
                                audioCacheService.setLength(playlist.getItemUri(index), 0);
                                action = true;
                            }
                        }
                    }
                    
                    if (action) {
                        // Finally, force the UI to update
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    
                }
                    break;
                    
                case 17: // Stop
                    // If this is already playing, stop the player
                    if ((audioService != null) && (playlist != null) && 
                            playlist.isSamePlaylist(audioService.getPlaylist()) && 
                            playlist.isCurrentIndex(index)) {
                        // Stop and pause act only on the row that is the service's current track
                        // in this playlist; other rows do nothing.
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        intent = new Intent(audioService.getStopAction(), null, 
                                this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                case 16: // Pause
                    // If this is already playing, pause the player
                    if ((audioService != null) && (playlist != null) && 
                        playlist.isSamePlaylist(audioService.getPlaylist()) && 
                            playlist.isCurrentIndex(index)) {
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        intent = new Intent(audioService.getPauseAction(), null, 
                                this, audioService.getClass());
                        startService(intent);                        
                    }
                    break;
                    
                default:
                    // Unknown groups go straight to the superclass and skip setting handled.
                    return super.onContextItemSelected(item);
            }
            handled = true;
        } else {
            // An item id of -1 carries no row, so the superclass decides.
            handled = super.onContextItemSelected(item);
        }
        
        return handled;
    }

    String statusText;
    
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.audio_list);
        
        ViewStub viewStub;
        
        // The stub is inflated before the lookups below, which search the whole content view,
        // including what the stub added.
        viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
            View result;
            TextView trackTitle;
            
            // Inflate the music controls
            viewStub.setLayoutResource(R.layout.music_controls);
            // With View.NO_ID, the inflated root keeps the id from the music_controls layout
            // instead of being given a new one.
            viewStub.setInflatedId(View.NO_ID);
            result = viewStub.inflate();
            if (result == null) {
                // Not shown, so hide the view stub
                viewStub.setVisibility(View.GONE);
            } else {
                // Set the track title color
                trackTitle = (TextView) result.findViewById(R.id.track_title);
                if (trackTitle != null) {
                    try {
                        trackTitle.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                        // Ignore - leave the default color
                    }
                }
            }
        }
        
        // Wire up player button events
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
        ImageButton imageButton;
        imageButton = (ImageButton) findViewById(R.id.prev);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }
        imageButton = (ImageButton) findViewById(R.id.next);
        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }
        View view;
        
        view = findViewById(R.id.indicator_shuffle_box);
        if (view != null) {
            view.setOnClickListener(this);
        }
        view = findViewById(R.id.indicator_repeat_box);
        if (view != null) {
            view.setOnClickListener(this);
        }

        // The theme is chosen once per instance; -1 means not yet chosen.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }
        
        ActionBar actionBar;
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        // Prepare list view for context menu
        ListView listView;
        
        listView = getListView();
        // Registering the list makes long-presses on rows call onCreateContextMenu.
        registerForContextMenu(listView);
        
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.load(backgroundImage, getResources(),
                    R.drawable.audio121144_background_image);
        }

        View frostingView;
        
        frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            frostingView.setBackgroundColor(0x7f333333);
        }

        boolean trackInfoNeeded;
        
        trackInfoNeeded = false;
        
        // A non-null bundle means re-creation. Track info, the last failed URL, the title and the
        // menu flags come back from onSaveInstanceState.
        if (icicle != null) {
            // Track info dialog state
            showingTrackInfo = icicle.getBoolean(SHOWING_TRACK_INFO_PROPERTY);
            
            // Bad URL, if any
            lastFailedUrl = icicle.getString(LAST_BAD_URL_PROPERTY);
            
            // Track info
            gettingTrackInfoItem = icicle.getParcelable(GETTING_TRACK_INFO_PROPERTY);
            if (gettingTrackInfoItem != null) {
                // A pending info fetch marks track info as needed, which forces a max age of 0 if
                // the playlist is loaded below.
                trackInfoNeeded = true;
            }

            // Track info
            trackInfoTitle = icicle.getString(TRACK_INFO_TITLE_PROPERTY);
            trackInfoAlbum = icicle.getString(TRACK_INFO_ALBUM_PROPERTY);
            trackInfoArtist = icicle.getString(TRACK_INFO_ARTIST_PROPERTY);
            trackInfoYear = icicle.getString(TRACK_INFO_YEAR_PROPERTY);
            trackInfoShoutcast = icicle.getString(TRACK_INFO_SHOUTCAST_PROPERTY);
            trackInfoDescription = icicle.getString(TRACK_INFO_DESCRIPTION_PROPERTY);
            trackInfoScrollY = icicle.getInt(TRACK_INFO_SCROLL_Y_PROPERTY, 0);
            
            statusText = icicle.getString(STATUS_PROPERTY);
            if (statusText != null) {
                // setTrackTitle also updates statusText and, when a share provider exists, its
                // intent.
                setTrackTitle(statusText);
            }
            
            progressPending = icicle.getBoolean(START_PROGRESS_WHEN_ACTION_READY_PROPERTY);
            needRefreshAction = icicle.getBoolean(NEED_REFRESH_ACTION_PROPERTY);
            playlistExpandable = icicle.getBoolean(PLAYLIST_EXPANDABLE_PROPERTY);
        }
    
        autoPlayPending = false;
       
        // Check for a playlist
        if (Audio121144_PlaylistManager.isLoadingOrExpanding(this)) {
            // While the manager is already loading or expanding, no new request is made.
            // Expandability is only recomputed on a fresh start, and the spinner is shown only for
            // an expansion.
            if (icicle == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio121144_track_types, R.array.Audio121144_track_files);
                needRefreshAction = playlistExpandable;                
            }
            if (Audio121144_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        } else {
            // Otherwise an expandable playlist is requested from the file, and any other playlist
            // is built at once from the four resource arrays and bound.
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio121144_track_types, R.array.Audio121144_track_files);
            
            // For example, after a rotation with the info dialog open, loadPlaylist gets 0 instead
            // of 86,400,000.
            if (playlistExpandable) {
                // Load from storage
                needRefreshAction = true;
                // Accept a saved playlist up to a day old unless track info is pending
                loadPlaylist((showingTrackInfo || trackInfoNeeded) ? 0 : TRACK_INFO_SHELF_TIME_MILLISECS);
            } else {            
                // The same id, source, modes and owner are used by expandPlaylist, so both paths
                // describe the same playlist.
                playlist = new PlaylistExpander(this).setId("Audio121144/playlist_578173_608504_121144").
                        fromResources(this, R.array.Audio121144_track_files, 
                                R.array.Audio121144_track_titles,
                                R.array.Audio121144_track_descriptions,
                                R.array.Audio121144_track_types).
                        setSource(PlaylistSource.AUTOMATIC).
                        setPlayOrder(getShuffleMode()).
                        setRepeatMode(getRepeatMode()).
                        setOwner(getClass().getName()).
                        build();
                bindPlaylistToList(listView);
            }
        }
        
        // Volume keys control the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        
        InterstitialAdManager.showBanner(this,
                (LinearLayout) findViewById(R.id.contentLayout));
        
        ScreenHelper.apply(this);
        
        // Remember the current rotation from the default display
        Display display;
        int rotation;

        // If there is no default display, lastRotation keeps -1.
        display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
            lastRotation = rotation;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        
        AdapterView.AdapterContextMenuInfo contextMenuInfo;
        AudioItem item;
        int index;
        
        // The cast assumes the menu comes from the list view registered in onCreate.
        contextMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
        index = contextMenuInfo.position;
        index += listOffset;
        
        // With no playlist or an invalid index, the menu gets neither a header nor items.
        if ((playlist != null) && playlist.isValidIndex(index)) {
            item = playlist.getItem(index);
            // Items are added with the raw row position as id; onContextItemSelected adds
            // listOffset again.
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                
                // Add the view track info context menu item
                menu.add(6, contextMenuInfo.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone item needs telephony, matching the check in setTrackAsRingtone.
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, contextMenuInfo.position, 
                        0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, contextMenuInfo.position, 
                        0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, contextMenuInfo.position, 
                        0, R.string.audio_context_menu_alarm_sound);            
            }
            if (shareEnabled) {
                menu.add(4, contextMenuInfo.position, 
                        0, R.string.audio_context_menu_share);            
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        LayoutInflater inflater;
        AlertDialog.Builder builder;
        Dialog dialog;
        ProgressDialog progress;
        
        switch (id) {
            case DIALOG_ID_ABOUT:
                dialog = DialogFactory.createAboutDialog(this);
                break;
            case DIALOG_ID_TRACK_INFO:
                inflater = LayoutInflater.from(this);
                // trackInfoView is kept so onPrepareDialog can fill it and onSaveInstanceState can
                // read its scroll offset.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogClickListener5(this))
                        .setOnCancelListener(new DialogCancelListener9(this));
                dialog = builder.create();
                break;
                
            case DIALOG_ID_WAITING_FOR_TRACK_INFO:
                progress = new ProgressDialog(this);
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new TaskCancelListener3(this));
                dialog = progress;
                break;
                
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        
        return dialog;
    }    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem menuItem;
        ShareActionProvider shareProvider;

        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        
        // With sharing on, the provider is kept in shareActionProvider, and its history goes to
        // SHARE_HISTORY_FILE_NAME.
        if (shareMenuEnabled) {
            menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                shareProvider = (ShareActionProvider) menuItem.getActionProvider();
                shareActionProvider = shareProvider;
                if (shareProvider != null) {
                    shareProvider.setShareHistoryFileName(SHARE_HISTORY_FILE_NAME);
                    
                    // The share intent is built when the menu is created, and setTrackTitle renews
                    // it when the track changes.
                    shareProvider.setShareIntent(buildShareIntent());                
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }


        // Add the default menu items
        inflater.inflate(R.menu.default_options_menu, menu);

        // refreshMenuItem is set only when a refresh action is wanted. A spinner requested earlier
        // through progressPending is applied now that the item exists.
        if (needRefreshAction) {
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

    @Override
    protected void onDestroy() {

        InterstitialAdManager.onActivityDestroyed(this);
        
        super.onDestroy();
        
        AudioService service2;
        
        service2 = audioService;
        
        // A running info task is cancelled with interruption allowed. The audio service binding
        // itself was already released in onStop.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        gettingTrackInfoItem = null;
        
        audioService = null;
        
        // Release the background image
        if (backgroundImage != null) {
            // Both drawable slots are cleared so the image view no longer holds the background
            // image.
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
       
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int index;
        
        // Negative indexes are ignored; any other row plays through playTrack.
        index = position + listOffset;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        
        handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, 
                            this, audioService.getClass()));
                }
                handled = true;
                break;
            // Refresh saves the list position first, then re-expands; the result arrives as
            // PLAYLIST_EXPANDED.
            case R.id.refresh:
                // Save playback state
                savePlaybackPosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                Intent intent;
                intent = buildShareIntent();
                startActivity(intent);
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                // The shuffle choices pass no message, so no toast appears, and they leave handled
                // false, so the item also reaches ActionBarHelper and the superclass.
                setShuffleMode(PlayOrder.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(PlayOrder.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                // The repeat choices do nothing and stay unhandled when there is no playlist.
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
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;                
            } 
        // Items not handled here go to ActionBarHelper, then to the superclass.
        return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        InterstitialAdManager.onActivityPaused(this);
        
        super.onPause();
        
        // Save playback parameters
        savePlaybackPosition();        
        
        // The list position is saved on every pause. retainingInstance is set in
        // onRetainNonConfigurationInstance and cleared here.
        retainingInstance = false;
    }    
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        View scrollView;
        
        if (id == DIALOG_ID_TRACK_INFO) {
            // The fields are filled only while showingTrackInfo is true. Each optional field hides
            // its heading, divider and text when empty.
            if (showingTrackInfo && (trackInfoView != null)) {
                TextView titleView;
                
                titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                        titleView.setText(trackInfoTitle);
                    } else {
                        // An empty or missing title shows the track_has_no_title text instead.
                        titleView.setText(getString(R.string.track_has_no_title));
                    }
                }
                
                View headerView;
                View lineView;
                TextView fieldText;
                
                headerView = trackInfoView.findViewById(R.id.artist_heading);
                lineView = trackInfoView.findViewById(R.id.artist_line);
                fieldText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                    if (headerView != null) {
                        headerView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (fieldText != null) {
                        fieldText.setText(trackInfoArtist);
                        fieldText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headerView != null) {
                        headerView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (fieldText != null) {
                        fieldText.setVisibility(View.GONE);
                    }
                }

                headerView = trackInfoView.findViewById(R.id.album_heading);
                lineView = trackInfoView.findViewById(R.id.album_line);
                fieldText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                    if (headerView != null) {
                        headerView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (fieldText != null) {
                        fieldText.setText(trackInfoAlbum);
                        fieldText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headerView != null) {
                        headerView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (fieldText != null) {
                        fieldText.setVisibility(View.GONE);
                    }
                }

                headerView = trackInfoView.findViewById(R.id.year_heading);
                lineView = trackInfoView.findViewById(R.id.year_line);
                fieldText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                    if (headerView != null) {
                        headerView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (fieldText != null) {
                        fieldText.setText(trackInfoYear);
                        fieldText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headerView != null) {
                        headerView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (fieldText != null) {
                        fieldText.setVisibility(View.GONE);
                    }
                }

                headerView = trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                fieldText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                    if (headerView != null) {
                        headerView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (fieldText != null) {
                        fieldText.setText(trackInfoShoutcast);
                        fieldText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headerView != null) {
                        headerView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (fieldText != null) {
                        fieldText.setVisibility(View.GONE);
                    }
                }
                
                headerView = trackInfoView.findViewById(R.id.description_heading);
                lineView = trackInfoView.findViewById(R.id.description_line);
                fieldText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                    if (headerView != null) {
                        headerView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (fieldText != null) {
                        fieldText.setText(trackInfoDescription);
                        fieldText.setVisibility(View.VISIBLE);
                        
                        // Restore scroll position - wait for layout
                        scrollView = trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new ScrollRunnable12(this, 
                                    (ScrollView) scrollView));
                        }
                    }
                } else {
                    if (headerView != null) {
                        headerView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (fieldText != null) {
                        fieldText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_ID_WAITING_FOR_TRACK_INFO) {
            // Dispatch adequate task to get track info, but this one needs to be cancelable
            if (gettingTrackInfoItem != null) {
                AudioItem item;

                item = gettingTrackInfoItem;
                // Live streams go to StreamInfoTask unless their URI failed last time, in which
                // case empty metadata is shown at once. Other items use an asset or remote task
                // reporting to TrackInfoCallback13.
                if (item.getStreamType().isLive()) {
                    if (isNewUrl(item.getUri())) {                                
                        gettingTrackInfoItem = item;
                        PlaybackErrorListener3 listener = new PlaybackErrorListener3(this, item);
                        StreamInfoTask task = new StreamInfoTask(listener);
                        trackInfoTask = task;
                        task.execute(item.getUri());
                    } else {
                        // Known bad URL - just use empty metadata
                        loadTrackInfo(item, StreamMetadata.empty());
                    }
                } else {
                    gettingTrackInfoItem = item;

                    TrackInfoCallback13 callback = new TrackInfoCallback13(this, item);

                    if (item.isAsset()) {
                        // Try to get an FD for the asset
                        AssetInfoTask assetTask = new AssetInfoTask(callback);
                        trackInfoTask = assetTask;

                        try {
                            String fileName;
                            String folder;

                            fileName = item.getUri();
                            // A folder is used only when the playlist is loaded and its folder is
                            // non-null and non-empty.
                            folder = (playlist != null) ? playlist.getFolder() : null;
                            if ((folder != null) && !"".equals(folder)) {
                                // For example, folder "tracks" and URI "a.mp3" open the asset
                                // "tracks/a.mp3"; with no folder, "a.mp3" is opened as is.
                                fileName = folder + "/" + fileName;
                            }
                            assetTask.execute(this.getAssets().openFd(fileName));
                        } catch (IOException e) {
                            // If the asset cannot be opened, the request is cleared and
                            // TrackInfoRunnable6 is posted to the UI thread in place of a task
                            // result.
                            e.printStackTrace();
                            trackInfoTask = null;
                            gettingTrackInfoItem = null;

                            if (uiHandler != null) {
                                uiHandler.post(new TrackInfoRunnable6(this, item));
                            }
                        }
                    } else {
                        RemoteInfoTask remoteTask = new RemoteInfoTask(callback);
                        trackInfoTask = remoteTask;
                        remoteTask.execute(item.getUri());                                    
                    }
                }                
            } else {
                // With no pending item, TrackInfoErrorRunnable12 is posted instead of starting any
                // task.
                if (uiHandler != null) {
                    uiHandler.post(new TrackInfoErrorRunnable12(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item;
        SubMenu subMenu;
        RepeatMode mode;
        
        // Each time the menu opens, the submenu entry matching the stored shuffle mode is checked,
        // and then the one matching the repeat mode.
        item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            subMenu = item.getSubMenu();
            if (subMenu != null) {
                item = subMenu.findItem(
                        getShuffleMode() == PlayOrder.SEQUENTIAL ? 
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
                int itemId;
                
                itemId = -1;
                mode = getRepeatMode();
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
                }
                item = subMenu.findItem(itemId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
                
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists reload: an EXPANDED status re-expands, SAVED reloads a file at
        // most a day old, and any other status keeps the current list.
        if (playlistExpandable) {

            InterstitialAdManager.onActivityRestarted();
            
            // Restore the downloaded playlist
            PlaylistStatus status;
            status = Audio121144_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(TRACK_INFO_SHELF_TIME_MILLISECS);
            }
        }
    }

    /**
     * The list view's state is saved in onSaveInstanceState, read in onRestoreInstanceState,
     * applied once in onResume and then dropped.
     */
    private Parcelable listState;
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The framework calls this only with a non-null bundle, so the value is read directly.
        listState = savedInstanceState.getParcelable("listState");
    }
    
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
        // Marks that a configuration-change hand-off is under way; onPause clears the flag.
        retainingInstance = true;
        
        return super.onRetainNonConfigurationInstance();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        // Playlist
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        
        // Track info
        if (gettingTrackInfoItem != null) {
            // The item is saved only while pending, so on restore its absence reads back as null.
            outState.putParcelable(GETTING_TRACK_INFO_PROPERTY, gettingTrackInfoItem);
        }
        outState.putString(LAST_BAD_URL_PROPERTY, lastFailedUrl);
        outState.putBoolean(SHOWING_TRACK_INFO_PROPERTY, showingTrackInfo);
        if (showingTrackInfo && (trackInfoView != null)) {
            View scrollView;
            
            scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                // The scroll offset is taken from the live dialog view only while it shows.
                // Otherwise the key is left out and onCreate reads 0.
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(TRACK_INFO_SCROLL_Y_PROPERTY, trackInfoScrollY);
            }
        }
        outState.putString(TRACK_INFO_TITLE_PROPERTY, trackInfoTitle);
        outState.putString(TRACK_INFO_ALBUM_PROPERTY, trackInfoAlbum);
        outState.putString(TRACK_INFO_ARTIST_PROPERTY, trackInfoArtist);
        outState.putString(TRACK_INFO_YEAR_PROPERTY, trackInfoYear);
        outState.putString(TRACK_INFO_SHOUTCAST_PROPERTY, trackInfoShoutcast);
        outState.putString(TRACK_INFO_DESCRIPTION_PROPERTY, trackInfoDescription);
        outState.putBoolean(START_PROGRESS_WHEN_ACTION_READY_PROPERTY, progressPending);
        outState.putBoolean(NEED_REFRESH_ACTION_PROPERTY, needRefreshAction);
        outState.putBoolean(PLAYLIST_EXPANDABLE_PROPERTY, playlistExpandable);
        
        // Misc UI elements
        outState.putString(STATUS_PROPERTY, statusText);
    }
    
    @Override
    protected void onStart() {
        super.onStart();

        InterstitialAdManager.onActivityStarted(this);

        // Apply theme
        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
        
        // Check current streaming mode
        streamMode = PodcastPreferences.getStreamType(this);

        // Connect to the audio service
        if (!serviceBound && !bindRequested) {
            Intent intent;
            
            // bindRequested is set before binding, so a second onStart before the connection
            // completes does not bind again.
            bindRequested = true;
            intent = new Intent("com.CYNEREN.OUMKALTHOUM.audio.action.START", null, this, 
                    AudioService.class);
            intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
            bindService(intent, audioConnection, BIND_AUTO_CREATE); 
        }
        
        // Register as audio service receiver
        if (audioServiceReceiver == null) {
            IntentFilter filter;

            // Receivers are created only when null, and onStop unregisters and nulls them, so each
            // start registers exactly one of each.
            filter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED");
            filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED");
            filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED");
            filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio121144$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                this.registerReceiver(audioServiceReceiver, filter);
            }
        }

        // Register as ringtone-setting receiver
        if (setRingtoneReceiver == null) {
            IntentFilter filter;
            
            filter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio121144$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                this.registerReceiver(setRingtoneReceiver, filter);
            }            
        }
        
        // Register as playlist-manager-service receiver
        if (playlistManagerReceiver == null) {
            IntentFilter filter;
            
            filter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.Audio121144.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121144.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121144.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121144.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121144.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio121144$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                this.registerReceiver(playlistManagerReceiver, filter);
            }            
        }

        // If the service is not connected yet, this first refresh only disables the seek bar.
        updateSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();
        
        // An expandable playlist is saved unless the manager is already saving or expanding.
        if (playlistExpandable && !Audio121144_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        // Unbinding also covers a bind that was requested but has not connected yet.
        if (serviceBound || bindRequested) {
            this.unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }

        if (audioServiceReceiver != null) {
            this.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null) {
            this.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            this.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        
        // Clear out view references to avoid leaks
        trackTitleView = null;
        // The seek bar and title view are looked up again after the next start.
        seekBar = null;
        // Hiding the spinner also clears progressPending.
        hideRefreshProgress();
        
        InterstitialAdManager.onActivityStopped(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service2;
        
        service2 = audioService;
    }
    
    // Track info    

    boolean showingTrackInfo;
    
    /**
     * Flags that gate the context menu choices and the share menu item; all start true.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    // Share provider of the options menu, kept so its intent can follow track changes
    private ShareActionProvider shareActionProvider;
    boolean blinkVisible = false;
    
    // UI state
    Playlist playlist;
    PlaylistLoader pendingLoader;
    /**
     * seekBar, currentTimeView and progressIndicator are package-visible because
     * AudioServiceReceiver updates them directly.
     */
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    
    private StreamType streamMode = StreamType.STREAM;
    private Toast statusToast = null;
    
    // Local state
    private final Handler uiHandler = new Handler();
    
    /**
     * Started on Paused, and stopped on Preparing, Playing and Stopped, by AudioServiceReceiver.
     */
    ProgressTimer progressIndicator = new ProgressTimer(new BlinkRunnable16(this));
    /**
     * Runnable that updateSeekBar posts one second ahead while the service is playing.
     */
    Runnable progressUpdater = new ProgressUpdateRunnable13(this);

    private MenuItem refreshMenuItem;
    
    // Connection to local audio service
    AudioService audioService;
    /**
     * onStop clears both serviceBound and bindRequested after unbinding.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    
    // Cache update service connection
    boolean cacheBound;
    /**
     * Null until bound. Every cache action checks it, and most fall back to starting
     * AudioCacheService with an intent.
     */
    AudioCacheService audioCacheService;
    
    // Service receivers
    private Audio121144$AudioServiceReceiver audioServiceReceiver;
    private Audio121144$SetRingtoneReceiver setRingtoneReceiver;
    private Audio121144$PlaylistManagerReceiver playlistManagerReceiver;
    
    /**
     * Added to list positions to turn them into playlist indexes; it starts at 0.
     */
    private int listOffset;
    /**
     * Rotation of the default display at creation, or -1 if no display was found.
     */
    private int lastRotation = -1;
    private boolean retainingInstance;
    
    private CacheSyncTaskPlayer metadataTask;
 
    /**
     * Every bind and unbind of the audio service goes through this connection.
     */
    private ServiceConnection audioConnection = new PlayerServiceConnection8(
            this 
    );
    
    private ServiceConnection cacheConnection = new CacheServiceConnection26(
            this
    );
    
    /**
     * Builds a playlist with the same id and options as onCreate but without resource data, hands
     * it to the manager, and asks the manager to fill it from the four resource arrays and save it
     * under PLAYLIST_FILENAME.
     */
    final void expandPlaylist() {
        Intent intent;
        PlaylistExpander expander;
        Playlist playlist2;
        
        // Expand items
        intent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121144.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio121144_PlaylistManager.class);
        expander  = new PlaylistExpander(this);
        playlist2 = expander.setId("Audio121144/playlist_578173_608504_121144").
                setSource(PlaylistSource.AUTOMATIC).
                setPlayOrder(getShuffleMode()).
                setRepeatMode(getRepeatMode()).
                setOwner(getClass().getName()).
                build();
        if (playlist2 != null) {
            Audio121144_PlaylistManager.setCurrentPlaylist(playlist2);     
            
            intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio121144_track_files);
            intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio121144_track_titles);
            intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
                    R.array.Audio121144_track_descriptions);
            intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio121144_track_types);
            
            intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            
            intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            
            // The spinner stays up until PLAYLIST_EXPANDED or an ERROR_EXPANDING broadcast hides
            // it.
            showRefreshProgress();
        } else {
            // If build returns null, the list is rebound to whatever playlist the screen already
            // has.
            Toast.makeText(this, R.string.unable_to_expand_playlist, 
                    Toast.LENGTH_LONG).show();
            bindPlaylistToList(getListView());
        }
        
    }
    
    /**
     * Returns the listening_to text for one track, or "" when there is no name (a null item, or
     * one without title and URI).
     */
    private String buildTrackTitle(AudioItem trackItem) {
        String title;
        boolean missingAlbum;
        boolean missingArtist;
        boolean missingYear;
        String album;
        String artist;
        String year;
        
        if (trackItem != null) {
            title = trackItem.getTitle();
            // An untitled item uses its URI alone, with no extras and no showsUri suffix.
            if ((title == null) || (title.length() == 0)) {
                // Use the URI if the track has no title
                title = trackItem.getUri();
                if ((title == null) || (title.length() == 0)) {
                    title = "";
                } else {
                    title = trackItem.getUri();                    
                }
            } else {
                album = trackItem.getAlbum();
                artist = trackItem.getArtist();
                year = trackItem.getYear();

                missingAlbum = (album == null) || (album.length() == 0);
                missingArtist = (artist == null) || (artist.length() == 0);
                missingYear = (year == null) || (year.length() == 0);
                
                // Extras go in parentheses, separated by commas, in album, artist, year order. For
                // example, title "T" with album "A" and year "1970" but no artist gives "T (A,
                // 1970)"; with none of the three, nothing is added.
                if (!missingAlbum || !missingArtist || !missingYear) {
                    title += " (";
                    if (!missingAlbum) {
                        title += album;
                        if (!missingArtist) {
                            title += ", " + artist;
                        }
                        if (!missingYear) {
                            title += ", " + year;
                        }
                    } else if (!missingArtist) {
                        title += artist;
                        if (!missingYear) {
                            title += ", " + year;
                        }
                    } else if (!missingYear) {
                        title += year;
                    }
                    title += ")";
                }
                
                // The URI is appended after a space when the item asks to show it.
                if (trackItem.showsUri()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += trackItem.getUri();
                }
            }
        } else {
            title = "";
        }
        
        return (title.length() > 0) ? getString(R.string.listening_to, title) : "";
    }

    /**
     * setTrackInfo
     * 
     * Fill the track info fields from the given item and stream metadata.
     * 
     * @param item
     * @param metadata
     */
    void setTrackInfo(AudioItem item, StreamMetadata metadata) {
        String lineSeparator;

        // Metadata is used only when it is non-null and not the shared empty instance, which is
        // compared by reference.
        if ((metadata != null) && (metadata != StreamMetadata.empty())) {
            lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                // For example, item "Radio" with song "Tune" gives "Radio", two line separators,
                // then "Tune"; an empty song title keeps "Radio" alone.
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // One line each for status (online when getStatus is non-zero, offline otherwise),
            // current and unique listeners, peak, maximum and bitrate.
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
        // Artist, album and year are always cleared, so the dialog hides those rows; the
        // description comes from the item.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * isCached
     * 
     * Check if the audio cache holds a file for the given URI.
     * 
     * @param uri
     * @return - true if the cached file exists.
     */
    boolean isCached(String uri) {
        // Checks for the file on disk at the cache service's path for the URI. Returns false when
        // the service is unbound or the URI is null or empty.
        return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
                && new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * syncServicePlaylist
     * 
     * Carry the service's current track and state over to the given playlist
     * and hand it to the audio service.
     * 
     * @param newPlaylist
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        Playlist servicePlaylist;
        AudioItem item;
        int index;

        // Does nothing without a service or a new playlist. If the service holds a playlist that
        // differs from the current one by equals and does not match newPlaylist, it returns
        // without handing anything over.
        if ((audioService != null) && (newPlaylist != null)) {
            servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                if (!servicePlaylist.equals(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    
                    // Find the service's current track in the new playlist
                    index = servicePlaylist.getCurrentIndex();
                    // The service's own index is reused only when it still points at the service's
                    // current item. Otherwise the item is searched in newPlaylist, first with
                    // indexOf and then by URI. For example, an item that moved from index 3 to 5
                    // yields 5.
                    if ((index == -1) || !AudioItem.isSameItem(servicePlaylist.getItem(index),
                            audioService.getCurrentItem())) {
                        item = audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOf(item);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(item.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index that was not found stays -1, which leaves newPlaylist's current
                    // index as it was.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The player state is copied whenever the service holds a playlist, including when
                // it equals the current one.
                newPlaylist.setPlayerState(audioService.getState());
            }
            // The service receives newPlaylist even when it previously held none.
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Redraws both indicators from the stored modes; PlaylistManagerReceiver calls this after
     * binding a new playlist.
     */
    void updateModeIndicators() {
        updateShuffleIndicator(getShuffleMode());
        updateRepeatIndicator(getRepeatMode());
    }
}
