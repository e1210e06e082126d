/*
 * A list screen that plays the Audio121179 playlist through a bound AudioService, with play,
 * pause, previous and next controls, shuffle and repeat indicators, a seek bar, a share action,
 * per-track context menus and a track-info dialog. onCreate either builds the list directly from
 * the Audio121179 resource arrays or, when the list is expandable, asks
 * Audio121179_PlaylistManager to load its saved JSON copy. The manager's broadcasts, handled by
 * Audio121179$PlaylistManagerReceiver, then install the result. onStart binds the service and
 * registers three receivers, and onStop saves the list, unbinds and unregisters them and drops
 * cached views. As a result, audioService, seekBar and trackTitleView are only dependable between
 * those calls. Shuffle and repeat live in the shared com.CYNEREN.OUMKALTHOUM.AudioActivity
 * preferences and are pushed into both the activity's list and the service's list, while scroll
 * position and player state go to the activity's own preferences on each pause.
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

public class Audio121179 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Playlist id given to every list this screen builds, both in onCreate and in expandPlaylist,
     * so lists from either path carry the same id.
     */
    private static final String ID = "Audio121179/playlist_578173_608504_121179";

    /**
     * Dialog ids for showDialog. onCreateDialog builds the about dialog, the track-info dialog and
     * an indeterminate progress dialog for them, and onPrepareDialog fills the last two.
     */
    private static final int DIALOG_ERROR_PLAYING_TRACK = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_PROGRESS = 3;

    /* context menu group ids */
    private static final int CONTEXT_MENU_RINGTONE_GROUP_ID = 1;
    private static final int CONTEXT_MENU_NOTIFICATION_GROUP_ID = 2;
    private static final int CONTEXT_MENU_ALARM_GROUP_ID = 3;
    private static final int CONTEXT_MENU_SHARE_GROUP_ID = 4;
    private static final int CONTEXT_MENU_INFO_GROUP_ID = 6;
    /**
     * Groups 11 to 19 are dispatched in onContextItemSelected, but onCreateContextMenu only adds
     * entries for the info, ringtone, notification, alarm and share groups.
     */
    private static final int CONTEXT_MENU_DOWNLOAD_GROUP_ID = 11;
    private static final int CONTEXT_MENU_CACHE_WITHOUT_PLAYING_GROUP_ID = 12;
    private static final int CONTEXT_MENU_CANCEL_DOWNLOAD_GROUP_ID = 13;
    private static final int CONTEXT_MENU_GROUP_PLAY = 14;
    private static final int CONTEXT_MENU_STORAGE_PLAY = 15;
    private static final int CONTEXT_MENU_PAUSE_GROUP_ID = 16;
    private static final int CONTEXT_MENU_STOP_GROUP_ID = 17;
    private static final int CONTEXT_MENU_SEEK_TO_BEGIN_GROUP_ID = 18;
    private static final int CONTEXT_MENU_DELETE_DOWNLOAD_GROUP_ID = 19;

    /* the activity's current playlist */
    Playlist playlist;

    private static boolean initialized = true;

    /* handles displaying a Home button */
    private static HomeUpHelper themeHelper = new HomeUpHelper();

    /* the current theme id */
    int themeId = -1;

    /* the type of stream this activity will play */
    private StreamType playerType = StreamType.STREAM;

    /* toast for error messages */
    private Toast toast = null;

    /* the audio service we bind to */
    AudioService audioService;
    /* true if we have bound to the service */
    boolean serviceConnected = false;
    /* true if we've requested a bind to the service */
    private boolean bindRequested = false;

    /* service to cache audio */
    AudioCacheService cacheService;

    /* true if cache service is enabled */
    boolean cacheEnabled;

    /* flags and constants to enable or disable menu items */
    private boolean ringtoneAllowed = true;
    private boolean notificationAllowed = true;
    private boolean alarmAllowed = true;
    private boolean shareAllowed = true;
    /**
     * shareMenuEnabled keeps or removes the action-bar share item in onCreateOptionsMenu. The
     * other allow flags each gate both adding their context entry and acting on it.
     */
    private boolean shareMenuEnabled = true;
    // Share provider of the options menu, kept so its intent can follow track changes
    private ShareActionProvider shareActionProvider;
    boolean blinkVisible = false;
    
    /* handler to trigger timer */
    private final Handler handler = new Handler();

    /* previous rotation */
    private int lastRotation = -1;

    /* the playlist load task */
    PlaylistLoader playlistLoadTask;
    QueueSyncTask listUpdateTask;
    /* the service connection to the player */
    private ServiceConnection audioConnection = 
            new PlayerServiceConnection2(this);
    /* the service connection to the cache */
    private ServiceConnection cacheConnection = 
            new CacheServiceConnection6(this);
    /* seek bar in the playback controls, if visible */
    SeekBar seekBar;
    /* the text view for the current time, if visible */
    TextView currentTimeView;
    /* the text view for the total time, if visible */
    private TextView totalTimeView;
    /* the text view for the track title, if visible */
    private TextView trackTitleView;
    /* receiver for updates from the AudioService */
    private Audio121179$AudioServiceReceiver audioServiceReceiver;
    /* receiver for updates from the RingtoneService */
    private Audio121179$SetRingtoneReceiver ringtoneReceiver;
    /* receiver for updates from the Playlist Manager */
    private Audio121179$PlaylistManagerReceiver playlistManagerReceiver;
    /* progress report timer */
    ProgressTimer progressTimer = new ProgressTimer(new BlinkRunnable4(this));
    /* progress updater */
    Runnable progressUpdater = new ProgressUpdateRunnable4(this);

    /* view showing track information */
    private View trackInfoView;
    /* title string */
    String trackInfoTitle;
    /* album string */
    String trackInfoAlbum;
    /* artist string */
    String trackInfoArtist;
    /* release year string */
    String trackInfoYear;
    /* shoutcast info string */
    String trackInfoShoutcast;
    /* description string */
    String trackInfoDescription;
    /* scroll y position */
    int trackInfoScrollY;
    
    /* the item thats track info we're getting */
	AudioItem pendingTrackItem;
    /* the pending task to get track info */
    TrackInfoTask3 metadataTask;
    /* set to true to indicate track info has been requested */
    boolean showingTrackInfo;
    /* the last html displayed */
    volatile String lastHtml;
    
    /* background image */
    private ImageView backgroundImage;

    /* text shown as the track title */
    String statusText;
    /* play button for the playback controls */
    private ImageButton playButton;
    /* pause button for the playback controls */
    private ImageButton pauseButton;

    /* action bar refresh item */
    private MenuItem refreshItem;
    /* flag to start a refresh action when the action bar becomes ready */
    private boolean progressShowing = false;
    /* flag to show the refresh action */
    private boolean needRefreshAction = false;
    /* true if the playlist can be expanded */
    private boolean playlistExpandable = false;
    /* flag to set when the configuration is changing */
    private boolean configChanging = false;
    /* flag to start playback when returning from the playlist manager */
    boolean autoStartPending = false;
    /* the last view state of the list, if any */
    private Parcelable listState = null;
    /* offset of list positions into the playlist */
    private int listOffset;

    /**
     * Builds the "listening to" text for an item. With a title, any non-empty artist, album and
     * year follow in parentheses in that order, comma separated; e.g. title "Song", album "B",
     * year "1960" gives "Song (B, 1960)". The path follows after a space when the item shows its
     * path. Without a title the path alone is used, or an empty string, as for a null item. A
     * non-empty result is wrapped in R.string.listening_to; an empty one gives "".
     */
    private String describeTrack(AudioItem item) {
        String track = "";
        if (item != null) {
            track = item.getTitle();
            if (track != null && track.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                // hasItem means a non-empty artist. The three flags decide which parts go inside
                // the parentheses.
                boolean hasItem = false;
                boolean hasAlbum = false;
                boolean hasYear = false;
                
                if (artist != null && artist.length() > 0) {
                    hasItem = true;
                }
                
                if (album != null && album.length() > 0) {
                    hasAlbum = true;
                }
                
                if (year != null && year.length() > 0) {
                    hasYear = true;
                }
                
                if (hasItem || hasAlbum || hasYear) {
                    track = track + " (";
                    // The artist leads when present, and album and year follow only when
                    // non-empty. For example, title "Song", artist "A", no album and year "1960"
                    // gives "Song (A, 1960)", while no artist, album "B" and no year gives "Song
                    // (B)".
                    if (hasItem) {
                        track = track + artist;
                        if (hasAlbum) {
                            track = track + ", " + album;
                        }
                        if (hasYear) {
                            track = track + ", " + year;
                        }
                    } else if (hasAlbum) {
                        track = track + album;
                        if (hasYear) {
                            track = track + ", " + year;
                        }
                    } else if (hasYear) {
                        track = track + year;
                    }
                    track = track + ")";
                }
                
                if (item.showsUri()) {
                	if (track.length() > 0) {
                		track = track + " ";
                	}
                	track = track + item.getUri();
                }
            } else {
            	// An item with no title falls back to its URI. When the URI is null or empty too,
            	// the result is "" and no "listening to" text is produced.
            	String path = item.getUri();
            	if (path != null && path.length() > 0) {
            		track = item.getUri();
            	} else {
            		track = "";
            	}
            }
        }
        
        return (track.length() > 0) ? getString(R.string.listening_to, track) : "";
    }
    
    /**
     * Send an Intent to the SetRingtoneService.
     * 
     * @param position the position to use from the current playlist
     * @param type the type
     */
    private void startSetRingtone(int position, int type) {
    	// Every refusal shows a long toast naming the reason, and the checks run in this order:
    	// external storage mounted, a playlist, a valid item, not a live stream, then the phone
    	// check.
    	String state = Environment.getExternalStorageState();
    	if (Environment.MEDIA_MOUNTED.equals(state)) {
	        if (playlist != null) {
	            AudioItem item = playlist.isValidIndex(position) ? playlist
	                    .getItem(position) : null;
	            if (item != null) {
	                // Live streams cannot become a ringtone, notification or alarm sound. The
	                // message names the requested type via ringtoneTypeName, which throws for any
	                // type other than the three RingtoneManager ones.
	                if (!item.getStreamType().isLive()) {
	                    // hasNoPhone is false only when a TelephonyManager exists and reports
	                    // PHONE_TYPE_NONE. Only then is a ringtone refused, and notification and
	                    // alarm requests always pass this check.
	                    if (!hasNoPhone() && type == RingtoneManager.TYPE_RINGTONE) {
	                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 
	                                Toast.LENGTH_LONG).show();
	                    } else {
	                        // The service gets the item, the list's folder and the RingtoneManager
	                        // type. Its outcome comes back as the RINGTONE_SET or ERROR broadcast
	                        // that onStart registers Audio121179$SetRingtoneReceiver for.
	                        Intent service = new Intent(this, SetRingtoneService.class);
	                        service.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_ITEM", item);
	                        service.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_FOLDER", 
	                                playlist.getFolder());
	                        service.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_TYPE",
	                                type);
	                        startService(service);
	                    }
	                } else {
	                	String failMessage = getString(R.string.unable_to_set_live_stream,
	                    		ringtoneTypeName(type));
	                	Toast.makeText(this, failMessage, Toast.LENGTH_LONG).show();
	                }
	            } else {
	                Toast.makeText(this, R.string.error_could_not_get_selected_item,
	                        Toast.LENGTH_LONG).show();
	            }
	        } else {
	            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	        }   
    	} else {
    		String failMessage = getString(R.string.unable_to_set_no_external_storage,
            		ringtoneTypeName(type));
        	Toast.makeText(this, failMessage, Toast.LENGTH_LONG).show();
    	}
    }
    
    /**
     * Asks the playlist manager service to load Audio121179_playlist.json, passing delayMillisecs
     * as the MAX_AGE_MILLISECS extra. onCreate passes 0 when track info is being restored, and
     * onCreate and onRestart otherwise pass 24 * 60 * 60 * 1000 = 86,400,000 ms. The answer
     * arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void requestPlaylistLoad(long delayMillisecs) {
    	Intent loadIntent = new Intent(
    			"com.CYNEREN.OUMKALTHOUM.Audio121179.PlaylistManager.action.LOAD", 
    			null, this, Audio121179_PlaylistManager.class);
    	loadIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", 
    			"Audio121179_playlist.json");
    	loadIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS", 
    			delayMillisecs);
    	startService(loadIntent);
    }

    /**
     * Binds the list view to the current playlist, restores the scroll position saved by
     * savePlaybackState and runs a pending auto-start. The adapter is created on the first call
     * and only has its playlist swapped afterwards. A null listView makes the whole method do
     * nothing.
     */
    void restoreListState(ListView listView) {
    	if (listView != null) {
	        if (getListAdapter() != null) {
	            // The existing adapter is assumed to be the PlaylistAdapter created below, and the
	            // cast fails for any other adapter type.
	            PlaylistAdapter adapter = 
	                    (PlaylistAdapter) getListAdapter();
	            if (adapter != null) {
	                adapter.setPlaylist(playlist);
	            }
	        } else {
	            setListAdapter(new PlaylistAdapter(this, playlist, 
	                    R.layout.audio_list_row_audio121179));
	        }
	
	        /* restore scroll position */
	        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
	        if (prefs != null) {
	            // Both values default to 0, so a first run starts at the top of the list. listTop
	            // is a pixel offset of the first visible row.
	            int listIndex = prefs.getInt("listIndex", 0);
	            int listTop = prefs.getInt("listTop", 0);
	            ListView listView2 = getListView();
	            listView2.setSelectionFromTop(listIndex, listTop);
	        }

	        /* start playback, if requested */
	        if (autoStartPending && playlist != null && audioService != null) {
                boolean isSamePlaylist = 
                    playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() 
                        || (audioService.isPaused() && !isSamePlaylist)) {
                    playTrackAt(0);
                }
                autoStartPending = false;
	        }
    	}
    }
    
    /**
     * Fill the track info strings from the item and its stream metadata.
     */
    void setTrackInfo(AudioItem item, StreamMetadata metadata) {
        // Any metadata other than the shared empty instance adds the stream's song title below the
        // item title after a blank line, and builds the listener summary. Artist, album and year
        // are always cleared, so onPrepareDialog hides their rows. The description comes from the
        // item.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String newline = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // The summary has five lines: online or offline, current and unique listeners, peak,
            // maximum and bitrate. Any non-zero status counts as online.
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline)).append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                            metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(newline)
                    .append(getString(R.string.metadata_peak_listeners,
                            metadata.getPeakListeners())).append(newline)
                    .append(getString(R.string.metadata_max_listeners,
                            metadata.getMaxListeners())).append(newline)
                    .append(getString(R.string.metadata_bitrate, metadata.getBitrate()))
                    .toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Finishes a metadata fetch. Clearing metadataTask and pendingTrackItem first means
     * onSaveInstanceState stops saving the item and onDestroy has no task to cancel. The result is
     * then posted to the handler rather than handled inline.
     */
    void applyTrackInfo(AudioItem item, 
            StreamMetadata metadata) {
        metadataTask = null;
        pendingTrackItem = null;

        if (handler != null) {
            handler.post(new PlayTrackRunnable2(this, item, metadata));
        }
    }

    /**
     * Only SHUFFLE shows the "on" icon, and SEQUENTIAL or any other order shows "off". The update
     * is skipped when the controls layout has no shuffle indicator, and a null order throws
     * NullPointerException at the switch.
     */
    void updateShuffleIndicator(PlayOrder order) {
        ImageView shuffleIcon = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIcon != null) {
            switch (order) {
            case SEQUENTIAL:
                shuffleIcon.setImageDrawable(
                        getResources().getDrawable(
                                R.drawable.ic_indicator_shuffle_off));
                break;
            case SHUFFLE:
                shuffleIcon.setImageDrawable(
                        getResources().getDrawable(
                                R.drawable.ic_indicator_shuffle_on));
                break;
            default:
                shuffleIcon.setImageDrawable(
                        getResources().getDrawable(
                                R.drawable.ic_indicator_shuffle_off));
                break;
            }
        }
    }

    /**
     * Applies the order to the activity's list and the service's list, whichever exist, redraws
     * the indicator and saves the order as PLAYLIST_MODE in the shared
     * com.CYNEREN.OUMKALTHOUM.AudioActivity preferences read by getShuffleMode. commit writes
     * synchronously. A null or empty message skips the toast.
     */
    private void setShuffleMode(PlayOrder order, String message) {
        if (playlist != null) {
            playlist.setPlayOrder(order);
            // The activity's list is reshuffled each time SHUFFLE is chosen, including when it is
            // already shuffled.
            if (order == PlayOrder.SHUFFLE) {
            	playlist.shuffle();
            }
        }
        Playlist servicePlaylist = audioService != null ? 
                audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(order);
        	// The service's list is reshuffled only when it does not play in the activity's list's
        	// order, or when the activity has no list.
        	if (order == PlayOrder.SHUFFLE
        			&& (playlist != null ? !servicePlaylist.hasSameOrder(playlist) 
        					: true)) {
        		servicePlaylist.shuffle();
        	}
        }
        updateShuffleIndicator(order);
        SharedPreferences prefs = getSharedPreferences(
                "com.CYNEREN.OUMKALTHOUM.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putString("PLAYLIST_MODE", order.name());
                // commit writes before returning, so getShuffleMode called right after sees the
                // new value.
                ed.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Maps OFF, ONE_TRACK and ALL_TRACKS to their icons, with any other mode showing "off". The
     * update is skipped when the indicator view is absent.
     */
    void updateRepeatIndicator(RepeatMode mode) {
        ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIcon != null) {
            switch (mode) {
            case OFF:
                repeatIcon.setImageDrawable(
                        getResources().getDrawable(
                                R.drawable.ic_indicator_repeat_off));
                break;
            case ONE_TRACK:
                repeatIcon.setImageDrawable(
                        getResources().getDrawable(
                                R.drawable.ic_indicator_repeat_one));
                break;
            case ALL_TRACKS:
                repeatIcon.setImageDrawable(
                        getResources().getDrawable(
                                R.drawable.ic_indicator_repeat_all));
                break;
            default:
                repeatIcon.setImageDrawable(
                        getResources().getDrawable(
                                R.drawable.ic_indicator_repeat_off));
                break;
            }
        }
    }

    /**
     * Sets the mode on the service itself and on the activity's list, redraws the icon and commits
     * REPEAT_MODE to the shared preferences read by getRepeatMode. A non-empty message is shown as
     * a toast, and either target may be null and is then skipped.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);
        SharedPreferences prefs = getSharedPreferences(
                "com.CYNEREN.OUMKALTHOUM.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putString("REPEAT_MODE", mode.name());
                ed.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }
    
    /**
     * Exactly one of play and pause is visible. Pause shows only when playMode is true and the
     * service is playing this screen's list, so the screen shows play while another list plays.
     * Both buttons are looked up once and cached.
     */
    void updatePlayPauseButtons(boolean playMode) {
        boolean playing = playMode && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
	        if (playing) {
	            playButton.setVisibility(View.GONE);
	        } else {
	            playButton.setVisibility(View.VISIBLE);
	        }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
	        if (playing) {
	            pauseButton.setVisibility(View.VISIBLE);
	        } else {
	            pauseButton.setVisibility(View.GONE);
	        }
        }
    }

    /**
     * @return true if the path names an existing file in the audio cache
     */
    boolean isCachedFile(String path) {
        return cacheService != null && path != null && path.length() > 0
                && new File(cacheService.getPath(path)).exists();
    }

    /**
     * True for any non-null string that differs from lastHtml. onPrepareDialog uses it with a live
     * stream URL, and a URL equal to lastHtml gets empty metadata instead of a new fetch.
     */
    boolean differsFromLast(String html) {
        return html != null && !html.equals(lastHtml);
    }
    
    /**
     * Makes position the current index, pushes the list to the service, turns autoPlay off and
     * starts the service's play action with TRACK_INDEX. Nothing is sent unless the adapter has an
     * item there and the service is bound, and getListAdapter must not be null. For example,
     * tapping row 4 sets index 4 and sends TRACK_INDEX 4.
     */
    void playTrackAt(int position) {
    	if (playlist != null) {
    		playlist.setCurrentIndex(position);
    	}
        AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if (item != null) {
            if (audioService != null) {
	            audioService.setPlaylist(playlist);
	            audioService.refresh();
	            audioService.setAutoPlay(false);
	            Intent service = new Intent(audioService.getPlayAction(), null, this,
	                    audioService.getClass());
	            service.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", position);
	            startService(service);
	            
	            // Dropping the cached title view makes updateSeekBar look it up again and set the
	            // title from the service's now-playing text.
	            trackTitleView = null;
	            
	            // When the connection is not up yet, it binds with the same intent. bindRequested
	            // lets onStop unbind and stops onStart from binding twice.
	            if (!serviceConnected) {
	                bindRequested = true;
	                bindService(service, audioConnection, Context.BIND_AUTO_CREATE);
	            } else {
	                updateSeekBar();
	            }
            }
        }
    }
    
    /**
     * Hand the playlist to the player service, keeping the service's current
     * track and state when it plays the same playlist.
     */
    void syncServicePlaylist(Playlist list) {
        if (audioService != null && list != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // When the service's list is not the activity's list object, the new list must
                // be the same playlist, or the method returns without handing it over.
                if (!servicePlaylist.equals(playlist)) {
                    if (!servicePlaylist.isSamePlaylist(list)) {
                        return;
                    }
                    // The service's own index is kept while it still points at the item the
                    // service reports as current. Otherwise the item is looked up in the new list,
                    // first as an item and then by URI, giving -1 when absent. For example, a
                    // current track that moved from index 3 to 5 in the reloaded list ends with
                    // index 5.
                    int currentTrackIndex = servicePlaylist.getCurrentIndex();
                    if (currentTrackIndex == -1 || !AudioItem.isSameItem(
                            servicePlaylist.getItem(currentTrackIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            currentTrackIndex = list.indexOf(currentItem);
                            if (currentTrackIndex == -1) {
                                currentTrackIndex = list.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            currentTrackIndex = -1;
                        }
                    }
                    // An index of -1 or one past the list's end leaves the new list's own current
                    // index unchanged.
                    if (list.isValidIndex(currentTrackIndex)) {
                        list.setCurrentIndex(currentTrackIndex);
                    }
                }
                // The service's player state is copied onto the new list even when it is the
                // activity's list object, so rows can reflect playing or paused.
                list.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(list);
            audioService.refresh();
        }
    }

    /**
     * One Toast is created lazily and reused, so each new message replaces the text of the one
     * shown instead of stacking. Null or empty messages are ignored.
     */
    void showToast(String message) {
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
     * @param type the type
     * @return the name of the type
     */
    private String ringtoneTypeName(int type) {
        // Only the three RingtoneManager types have names, and any other type throws
        // IllegalArgumentException. This means callers must pass one of TYPE_RINGTONE,
        // TYPE_NOTIFICATION or TYPE_ALARM.
        String message = "";
        switch (type) {
        case RingtoneManager.TYPE_RINGTONE:
            message = getString(R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            message = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM:
            message = getString(R.string.alarm_sound);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + type);
        }
        return message;
    }

    /**
     * The view is looked up once and cached, and a layout without the total-time view makes this
     * do nothing.
     */
    private void setTotalTime(String time) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }
    
    /**
     * The receivers check currentTimeView before stopping the blink timer. This lookup is what
     * fills that field, so the blink cannot be stopped until a time has been set once.
     */
    final void setCurrentTime(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }
    
    /**
     * Builds a fresh list with the stored shuffle and repeat modes and publishes it as the
     * manager's current list. It then starts EXPAND with the four resource array ids, the JSON
     * file name and SAVE_AFTER_EXPANDING, and shows the refresh spinner. Completion arrives as
     * PLAYLIST_EXPANDED or an ERROR with ERROR_EXPANDING, and both hide the spinner.
     */
    final void expandPlaylist() {
    	Intent service = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121179.PlaylistManager.action.EXPAND", 
                null, getApplicationContext(), 
                Audio121179_PlaylistManager.class);
        Playlist newList = new PlaylistExpander(this)
                .setId(ID)
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlayOrder(getShuffleMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName())
                .build();
        
        if (newList != null) {
            Audio121179_PlaylistManager.setCurrentPlaylist(
                    newList);
	        service.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID",
	                R.array.Audio121179_track_files);
	        service.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID",
	                R.array.Audio121179_track_titles);
	        service.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
	                R.array.Audio121179_track_descriptions);
	        service.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
	        		R.array.Audio121179_track_types);
	        service.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", 
	                "Audio121179_playlist.json");
	        service.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
	        startService(service);
	        showRefreshProgress();
        } else {
            // When the builder returns null, the user gets a toast and the view is rebound to the
            // existing playlist so the screen still shows it.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            restoreListState(getListView());
            
        }
    }
    
    /**
     * statusText mirrors the shown title. The receivers compare it with the "no track" string, and
     * onSaveInstanceState saves it. The share provider's intent is rebuilt so sharing follows the
     * current title.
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
     * Reads REPEAT_MODE from the shared preferences, defaulting to OFF when nothing is stored.
     * Enum.valueOf throws IllegalArgumentException if the stored name is not a RepeatMode.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences prefs = getSharedPreferences(
                "com.CYNEREN.OUMKALTHOUM.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            mode = RepeatMode.valueOf(
                    prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
     * Reads PLAYLIST_MODE from the shared preferences, defaulting to SEQUENTIAL when nothing is
     * stored. Enum.valueOf throws IllegalArgumentException if the stored name is not a PlayOrder.
     */
    final PlayOrder getShuffleMode() {
        PlayOrder order = null;
        SharedPreferences prefs = getSharedPreferences(
                "com.CYNEREN.OUMKALTHOUM.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            order = PlayOrder.valueOf(
                    prefs.getString("PLAYLIST_MODE", 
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
     * Saves the first visible row and its top pixel offset, which restoreListState passes to
     * setSelectionFromTop. For example, row 12 scrolled up by 30 px stores listIndex 12 and
     * listTop -30. With a playlist it also stores the player state name and current index, and
     * commit writes before returning.
     */
    private void savePlaybackState() {
        int listIndex = getListView().getFirstVisiblePosition();
        View top = getListView().getChildAt(0);
        int listTop = top == null ? 0 : top.getTop();
        
        /* save scroll position */
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putInt("listIndex", listIndex);
                ed.putInt("listTop", listTop);
                if (playlist != null) {
                    ed.putString("playerState", 
                            playlist.getPlayerState().name());
                    ed.putInt("currentTrack", playlist.getCurrentIndex());
                }
                ed.commit();
            }
        }
    }
    
    /**
     * The gate for most service interaction here: true only with a bound service and a local list
     * that isSamePlaylist matches to the service's list.
     */
    final boolean isPlayingPlaylist() {
    	boolean isPlaying = audioService != null && playlist != null 
    			&& playlist.isSamePlaylist(audioService.getPlaylist());
        return isPlaying;
    }
    
    /**
     * Returns true when no TelephonyManager is available or when its phone type is anything other
     * than PHONE_TYPE_NONE. It returns false only on devices reporting PHONE_TYPE_NONE.
     */
    private boolean hasNoPhone() {
        boolean noPhone = false;
        TelephonyManager tm = (TelephonyManager) 
                getSystemService(TELEPHONY_SERVICE);
        if (tm == null 
                || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
            noPhone = true;
        }
        return noPhone;
    }
    
    /**
     * Create the intent to share the current status
     * @return the intent
     */
    private Intent buildShareIntent() {
        // With a track loaded in the service, the text uses its now-playing title, unless that is
        // the "no track" string, followed by the current item's URI when the item shows it.
        // Without one, it describes the list's current item. If both give nothing, it falls back
        // to "listening to" the app name.
        String listeningTo = "";
        if (audioService != null && audioService.hasTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0
                    && !title.equals(getString(R.string.no_track))) {
                listeningTo = getString(R.string.listening_to, title);
            }
            AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null && currentItem.showsUri()) {
            	if (listeningTo.length() > 0) {
            		listeningTo = listeningTo + " ";
            	}
            	listeningTo = listeningTo + currentItem.getUri();
            }
        } else if (playlist != null 
                && playlist.getCurrentIndex() != -1) {
            listeningTo = describeTrack(playlist.getCurrentItem());
        }
        
        
        if (listeningTo.length() == 0) {
        	listeningTo = getString(R.string.listening_to,
        			ActionBarHelper.getAppName(
        					Audio121179.this, themeId));
        }
        
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,
                listeningTo);
        return shareIntent;
    } 
    
    /**
     * Before the options menu exists there is no refreshItem, so progressShowing records the
     * request and onCreateOptionsMenu replays it once it finds the refresh item.
     */
    private void showRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressShowing = false;
        } else {
            progressShowing = true;
        }
    }
    
    /**
     * Clearing progressShowing also cancels a spinner request that is still waiting for the menu.
     */
    final void hideRefreshProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        progressShowing = false;
    }
    
    /**
     * Looks up the seek bar again on every call and enables it only while the service plays this
     * screen's list. The bar's maximum is the service duration, the position and both time labels
     * follow it, and -1 for either shows "0:00". While playing it reposts progressUpdater after
     * 1000 ms, which keeps the bar advancing.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    int duration = audioService.getDuration();
                    seekBar.setMax(duration);
                    // The title is set from the service only when the title view has not been
                    // cached yet, for example after playTrackAt or onStop cleared it.
                    if (trackTitleView == null) {
                    	setTrackTitle(audioService.getNowPlayingText());
                    }
                    int pos = audioService.getPosition();
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setCurrentTime(TimeFormatter.format(pos));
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
	                if (audioService.isPlaying()) {
	                    /* pick up again in a bit */
	                    seekBar.postDelayed(progressUpdater, 1000);
	                }
                } else {
                    seekBar.setProgress(0);
                }
                // A new listener is attached on each refresh, replacing the previous one, so
                // seeking works once the bar is enabled.
                seekBar.setOnSeekBarChangeListener(new ProgressSeekListener2(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }
    
    /**
     * The list is published as the manager's current list before SAVE starts, because the intent
     * carries only the file name.
     */
    final void savePlaylist() {
        Intent service = new Intent(
                "com.CYNEREN.OUMKALTHOUM.Audio121179.PlaylistManager.action.SAVE", 
                null, this, Audio121179_PlaylistManager.class);
        service.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", "Audio121179_playlist.json");
        Audio121179_PlaylistManager.setCurrentPlaylist(playlist);
        startService(service);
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
        // The ad manager is told first, and then the default back handling finishes the activity.
        InterstitialAdManager.onActivityBackPressed(this);
        super.onBackPressed();
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
            	if (audioService != null) {
	                // Play always switches the service to this screen's list, then plays its
	                // current index, or 0 without a list, with PLAYER_TYPE 0.
	                audioService.setPlaylist(playlist);
	                audioService.refresh();
	                Intent service = new Intent(audioService
	                        .getPlayAction(), null, this, audioService.getClass());
	                service.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", playlist != null ? 
	                		playlist.getCurrentIndex() : 0);
	                int playerType = 0;
	                service.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", playerType);
	                startService(service);
            	}
            } else if (id == R.id.pause) {
                if (audioService != null) {
	            	Intent service = new Intent(
	                        audioService.getPauseAction(), null, this, audioService.getClass());
	                startService(service);
            	}
            } else if (id == R.id.stop) {
            	if (audioService != null) {
	            	Intent service = new Intent(audioService.getStopAction(), null, this,
	                        audioService.getClass());
	                startService(service);
            	}
            } else if (id == R.id.prev) {
            	// Previous and next go to the service only while it plays this list. Otherwise
            	// they just move the local list's current index and redraw the rows, without
            	// starting playback.
            	if (isPlayingPlaylist()) {
		            Intent service = new Intent(audioService
		                    .getPrevAction(), null, this, audioService.getClass());
		            startService(service);
            	} else {
            		if (playlist != null) {
            			playlist.previous();
            			BaseAdapter adapter = (BaseAdapter) getListAdapter();
            			if (adapter != null) {
            			    adapter.notifyDataSetChanged();
            			}
            		} else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            		}
            	}
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
		            Intent service = new Intent(audioService
		                    .getNextAction(), null, this, audioService.getClass());
		            startService(service);
                } else {
                    if (playlist != null) {
                        playlist.advance(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Shuffle toggles between SEQUENTIAL and SHUFFLE, and repeat cycles OFF,
                // ONE_TRACK, ALL_TRACKS, then OFF again. Each change confirms itself with a toast.
                PlayOrder order = getShuffleMode();
                if (order == PlayOrder.SEQUENTIAL) {
                    setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode mode = getRepeatMode();
                switch (mode) {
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

    /* (non-Javadoc)
     * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // Item ids are the list row positions that onCreateContextMenu used, and listOffset turns
        // them into playlist indexes. listOffset is never assigned in this class, so it stays 0
        // and row 5 maps to index 5.
        boolean handled = false;
        int id = item.getItemId();
        // An id of -1 means the item did not come from the list menu, so the superclass handles
        // it.
        if (id != -1) {
            int position = listOffset + id;

            switch (item.getGroupId()) {
            case CONTEXT_MENU_RINGTONE_GROUP_ID:
                if (ringtoneAllowed) {
                    startSetRingtone(position, RingtoneManager.TYPE_RINGTONE);
                }
                handled = true;
                break;
            case CONTEXT_MENU_NOTIFICATION_GROUP_ID:
                if (notificationAllowed) {
                    startSetRingtone(position, RingtoneManager.TYPE_NOTIFICATION);                   
                }
                handled = true;
                break;
            case CONTEXT_MENU_ALARM_GROUP_ID:
                if (alarmAllowed) {
                    startSetRingtone(position, RingtoneManager.TYPE_ALARM);
                }
                handled = true;
                break;
            case CONTEXT_MENU_SHARE_GROUP_ID:
            {
                Intent intent = null;
                if (shareAllowed) {
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(position);
                        if (item2 != null) {
                        	String listeningTo = describeTrack(item2);
                            if (listeningTo.length() == 0) {
                            	listeningTo = getString(R.string.listening_to,
                            			ActionBarHelper.getAppName(Audio121179.this, themeId));
                            }
                            intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(android.content.Intent.EXTRA_TEXT,
                                    listeningTo);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, 
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
                if (intent != null) {
                    startActivity(intent);
                }
                handled = true;
                break;
            }
            case CONTEXT_MENU_INFO_GROUP_ID:
            	if (playlist != null) {
        			AudioItem item2 = playlist.getItem(position);
        			if (item2 != null) {
        			    item2.getStreamType().isLive();
        				// Info only records the item and shows the progress dialog.
        				// onPrepareDialog then starts the metadata fetch for pendingTrackItem.
        				pendingTrackItem = item2;
        				showDialog(DIALOG_PROGRESS);
            		}
            	}
                handled = true;
                break;
            case CONTEXT_MENU_DOWNLOAD_GROUP_ID:
            	if (playlist != null) {
                	AudioItem item2 = playlist.getItem(position);
                	// Only cacheable, non-live items are downloaded. A bound cache service is
                	// called directly, and otherwise a DOWNLOAD intent starts the service with
                	// AUTOPLAY true. The "cache without playing" case below is the same with false
                	// in both paths.
                	if (item2 != null && item2.isCacheable()
                	        && !item2.getStreamType().isLive()) {
                	    if (cacheService != null) {
                	        cacheService.startDownload(item2.getUri(), false, true);
                	    } else {
                	        Intent service = 
                	                new Intent(
                	                        "com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD", 
                	                        null,
                	                        getApplicationContext(), 
                	                        AudioCacheService.class);
                	        service.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", item2.getUri());
                            service.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", true);
                	        startService(service);
                	    }
                	}
                }
                handled = true;
                break;
            case CONTEXT_MENU_CACHE_WITHOUT_PLAYING_GROUP_ID:
            	if (playlist != null) {
                	AudioItem item2 = playlist.getItem(position);
                	if (item2 != null && item2.isCacheable()
                	        && !item2.getStreamType().isLive()) {
                	    if (cacheService != null) {
                	        cacheService.startDownload(item2.getUri(), false, false);
                	    } else {
                	        Intent service = 
                    	            new Intent(
                    	                    "com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD", 
                    	                    null,
                    	                    getApplicationContext(), 
                    	                    AudioCacheService.class);
            	            service.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", item2.getUri());
                            service.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", false);
	                        startService(service);
                	    }
                	}
                }
                handled = true;
                break;
            case CONTEXT_MENU_CANCEL_DOWNLOAD_GROUP_ID:
                // Cancelling needs the bound cache service. Without it the request is silently
                // skipped.
                if (playlist != null && cacheService != null) {
                    AudioItem item2 = playlist.getItem(position);
                    if (item2 != null) {
                        cacheService.cancelDownload(item2.getUri());
                    }
                }
                handled = true;
                break;
            // Both play groups play the tapped position through playTrackAt.
            case CONTEXT_MENU_GROUP_PLAY:
                playTrackAt(position);
                handled = true;
                break;
            case CONTEXT_MENU_STORAGE_PLAY:
                playTrackAt(position);
                handled = true;
                break;
            case CONTEXT_MENU_PAUSE_GROUP_ID:
                if (audioService != null
                        && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist())) {
                    // Pause and stop act only on the track now playing in this list, and other
                    // rows are ignored.
                    if (playlist.isCurrentIndex(position)) {
                    	/* First, make sure we're not going to advance */
                    	audioService.refresh();
                    	audioService.setAutoPlay(false);	                    	
                    	Intent service = new Intent(audioService
                                .getPauseAction(), null, this, 
                                audioService.getClass());
    	                startService(service);
                    }
                }
                handled = true;
                break;
            case CONTEXT_MENU_STOP_GROUP_ID:
                if (audioService != null
                        && playlist != null
                        && playlist.isSamePlaylist(audioService.getPlaylist())) {
                    if (playlist.isCurrentIndex(position)) {
                    	/* First, make sure we're not going to advance */
                    	audioService.refresh();
                    	audioService.setAutoPlay(false);
                    	Intent service = new Intent(audioService
                                .getStopAction(), null, this, 
                                audioService.getClass());
    	                startService(service);
                    }
                }
                handled = true;
                break;
            // A row that is the current track of the playing list is rewound in the service. The
            // cached length for that URI is also reset to 0 whenever the cache service is bound.
            // The rows are redrawn only if something changed.
            case CONTEXT_MENU_SEEK_TO_BEGIN_GROUP_ID:
                if (audioService != null && playlist != null) {
                    boolean update = false;
                    boolean sameItem = false;
                    if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                        if (playlist.isCurrentIndex(position)) {
                            sameItem = true;
                        }
                    }
                    if (sameItem) {
                        /* First, make sure we're not going to advance */
                        audioService.refresh();
                        audioService.setAutoPlay(false);
                        audioService.seekTo(0);
                        update = true;
                        if (cacheService != null) {
                            if (playlist != null) {
                                cacheService.setLength(playlist
                                    .getItemUri(position), 0);
                            }
                        }
                    } else if (cacheService != null) {
                        if (playlist != null) {
                            cacheService.setLength(playlist
                                    .getItemUri(position), 0);
                            update = true;
                        }
                    }
                    if (update) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                handled = true;
                break;
            case CONTEXT_MENU_DELETE_DOWNLOAD_GROUP_ID:
            {
                if (playlist != null) {
                    AudioItem item2 = playlist.getItem(position);
                    if (item2 != null) {
                        if (cacheService != null) {
                            // A bound cache service deletes directly. Otherwise a DELETE intent
                            // carrying the URI starts the cache service to do it.
                            cacheService.deleteItem(item2.getUri());
                        } else {
                            Intent service = new Intent(
                                    "com.CYNEREN.OUMKALTHOUM.AudioCache.action.DELETE",
                                    null, getApplicationContext(),
                                    AudioCacheService.class);
                            service.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI",
                                    item2.getUri());
                            startService(service);
                        }
                    }
                }
                handled = true;
                break;
            }
            default:
                handled = super.onContextItemSelected(item);
                break;
            }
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
        super.onCreate(savedInstanceState);

        /* load the layout */
        setContentView(R.layout.audio_list);

        /* initialize playback controls, if present */
        ViewStub controlsView = (ViewStub) findViewById(R.id.music_controls);
        // The playback controls live in a ViewStub. NO_ID keeps the inflated layout's own id, so
        // the findViewById calls below find the buttons, and a failed inflate hides the stub.
        if (controlsView != null) {
            controlsView.setLayoutResource(R.layout.music_controls);
            controlsView.setInflatedId(View.NO_ID); /* Use original ID */
            View inflated = controlsView.inflate();
            if (inflated == null) {
                controlsView.setVisibility(View.GONE);
            } else {
                View trackInfoRow;
                trackInfoRow = inflated.findViewById(R.id.track_title);
                
                if (trackInfoRow != null) {
                    String color = "#bebebe";
                    try {
                        ((TextView) trackInfoRow).setTextColor(Color.parseColor(color));
                    } catch (IllegalArgumentException e) {
                        /* ignore invalid color */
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

        /* initialize playback controls */
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton skipPrevButton = (ImageButton) findViewById(R.id.prev);
        if (skipPrevButton != null) {
            skipPrevButton.setOnClickListener(this);
        }
        ImageButton skipNextButton = (ImageButton) findViewById(R.id.next);
        if (skipNextButton != null) {
            skipNextButton.setOnClickListener(this);
        }
        View shuffleButton = findViewById(R.id.indicator_shuffle_box);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }
        View repeatButton = findViewById(R.id.indicator_repeat_box);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }

        // The theme id is resolved once per instance, and onStart reapplies it with updateTheme.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, 
                    themeHelper.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        /* set up the list */
        ListView listView = getListView();
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
	        ImageLoader.load(backgroundImage, this.getResources(), 
                                         R.drawable.audio121179_background_image);
        }
        View background = findViewById(R.id.background_frosting);
        if (background != null) {
            background.setBackgroundColor(0x7F333333);
        }
        
        boolean restoredTrackInfo = false;
        
        // Restores what onSaveInstanceState wrote. restoredTrackInfo is true when a metadata fetch
        // was pending or the info dialog was open. In that case the saved playlist is loaded with
        // max age 0 below.
        if (savedInstanceState != null) {
            showingTrackInfo =
                    savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");

            pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
            restoredTrackInfo = pendingTrackItem != null || showingTrackInfo;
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
            // setTrackTitle also rebuilds the share intent, although the share provider only
            // exists once the options menu is built.
            if (statusText != null) {
            	setTrackTitle(statusText);
            }
            progressShowing =
                    savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction =
                    savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable =
                    savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        autoStartPending = false;
        // When the manager is idle, expandable lists request the saved JSON with a max age of 0 or
        // 86,400,000 ms (one day), and the receiver installs the result. Other lists are built
        // directly from the four resource arrays and bound immediately. When the manager is busy,
        // its pending broadcast will install the list, so only the refresh state is restored here.
        if (!Audio121179_PlaylistManager.isLoadingOrExpanding(this)) {
	        playlistExpandable = Playlist.isExpandable(this, 
	                R.array.Audio121179_track_types, R.array.Audio121179_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                requestPlaylistLoad(showingTrackInfo || restoredTrackInfo ? 
                                           0 : 24 * 60 * 60 * 1000);
            } else {
                playlist = new PlaylistExpander(this)
                .setId(ID)
                .fromResources(this, 
                        R.array.Audio121179_track_files, 
                        R.array.Audio121179_track_titles,
                        R.array.Audio121179_track_descriptions,
                        R.array.Audio121179_track_types)
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlayOrder(getShuffleMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName())
                .build();
                restoreListState(listView);
            }
        } else {
            // After a restart, the saved playlistExpandable and needRefreshAction are kept rather
            // than recomputed.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, 
                        R.array.Audio121179_track_types, 
                        R.array.Audio121179_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio121179_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        
        // The hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        LinearLayout layout = (LinearLayout) findViewById(R.id.contentLayout);
        InterstitialAdManager.showBanner(this, layout);

        ScreenHelper.apply(this);
        
        Display display = ((WindowManager) 
                getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onCreateContextMenu(android.view.ContextMenu, android.view.View, android.view.ContextMenu$ContextMenuInfo)
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, 
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        
        // The menu info is assumed to be AdapterContextMenuInfo, as it is for the list registered
        // in onCreate.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = listOffset + info.position;
        // Entries are added only for a valid playlist position. Each uses the row position as its
        // item id, which onContextItemSelected turns back into an index with listOffset.
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(CONTEXT_MENU_INFO_GROUP_ID, info.position, 0, 
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            
            if (ringtoneAllowed) {
            	// The ringtone entry appears only when hasNoPhone is true, that is, unless the
            	// device reports PHONE_TYPE_NONE.
            	if (hasNoPhone()) {
            		menu.add(CONTEXT_MENU_RINGTONE_GROUP_ID, info.position, 0,
            				R.string.audio_context_menu_ringtone);
            	}
            }
            if (notificationAllowed) {
                menu.add(CONTEXT_MENU_NOTIFICATION_GROUP_ID, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmAllowed) {
                menu.add(CONTEXT_MENU_ALARM_GROUP_ID, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareAllowed) {
                menu.add(CONTEXT_MENU_SHARE_GROUP_ID, info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onCreateDialog(int)
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case DIALOG_ERROR_PLAYING_TRACK:
            dialog = DialogFactory.createAboutDialog(this);
            break;
        case DIALOG_TRACK_INFO:
            // The inflated view is kept in trackInfoView so onPrepareDialog can fill it and
            // onSaveInstanceState can read its scroll position.
            trackInfoView = LayoutInflater.from(this).inflate(
                    R.layout.audio_track_info, null);
            dialog = new AlertDialog.Builder(this)
                       .setTitle(R.string.track_info_dialog_title)
                       .setView(trackInfoView)
                       .setPositiveButton(android.R.string.ok, 
                               new CloseClickListener(this))
                       .setOnCancelListener(new DialogCancelListener3(this))
                               .create();
            break;
        case DIALOG_PROGRESS:
            dialog = new ProgressDialog(this);
            ProgressDialog pd = (ProgressDialog) dialog;
            pd.setMessage(getString(R.string.getting_track_info));
            pd.setIndeterminate(true);
            // Cancelling the progress dialog goes to CancelPendingTaskListener, which receives
            // this activity.
            pd.setOnCancelListener(new CancelPendingTaskListener(this));
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
            inflater.inflate(R.menu.audio_list_options_menu, menu);
            // The share provider is kept so setTrackTitle can refresh its intent. Share history
            // goes to share_history.xml.
            if (shareMenuEnabled) {
                MenuItem shareItem = menu.findItem(R.id.share);
                if (shareItem != null) {
                    shareActionProvider = 
                            (ShareActionProvider) shareItem.getActionProvider();
                    if (shareActionProvider != null) {
                        shareActionProvider.setShareHistoryFileName("share_history.xml");
                        shareActionProvider.setShareIntent(buildShareIntent());
                    }
                }
            } else {
                menu.removeItem(R.id.share);
            }
	        inflater.inflate(R.menu.default_options_menu, menu);
	        // The refresh item exists only for expandable lists. A spinner requested before the
	        // menu existed is shown now.
	        if (needRefreshAction) {
	            refreshItem = menu.findItem(R.id.refresh);
	            if (progressShowing) {
	                showRefreshProgress();
	            }
	        } else {
	            refreshItem = null;
	            menu.removeItem(R.id.refresh);
	        }
        return super.onCreateOptionsMenu(menu);
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        InterstitialAdManager.onActivityDestroyed(this);
        super.onDestroy();
        
        AudioService service = audioService;
        // A metadata task still running is cancelled and forgotten, so it does not outlive the
        // activity.
        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        
        // Clearing the background image's drawables releases the loaded background bitmap along
        // with the view.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /* (non-Javadoc)
     * @see android.app.ListActivity#onListItemClick(android.widget.ListView, android.view.View, int, long)
     */
    @Override
    protected void onListItemClick(ListView listView, View v, int position,
            long id) {
        // Tapping a row plays it. With listOffset at 0, row n plays index n.
        int selected = listOffset + position;
        if (selected >= 0) {
            playTrackAt(selected);
        }
        super.onListItemClick(listView, v, position, id);
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
	    case R.id.stop:
	        if (audioService != null) {
		        Intent service = new Intent(audioService
		                .getStopAction(), null, this, audioService.getClass());
		        startService(service);
	        }
	        handled = true;
	        break;
        // The existing comment above explains why the refresh case saves the playback state first.
        case R.id.refresh:
        	/* save playlist state now, since onStop might not handle everything
        	 * if it takes too long */
        	savePlaybackState();
        	expandPlaylist();
            handled = true;
            break;
        case R.id.share:
            startActivity(buildShareIntent());
            handled = true;
            break;
        // The shuffle entries leave handled false, so after applying the order the item still goes
        // to ActionBarHelper and the superclass.
        case R.id.shuffle_mode_on:
        	setShuffleMode(PlayOrder.SHUFFLE, null);
        	break;
        case R.id.shuffle_mode_off:
        	setShuffleMode(PlayOrder.SEQUENTIAL, null);
        	break;
        case R.id.repeat_mode_off:
        	// The repeat entries act only when there is a playlist. Without one the item falls
        	// through to ActionBarHelper and the superclass.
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
        {
            boolean sameList = playlist != null 
                    && audioService != null;

        	// "Go to current track" always shows the "no current track" toast.
        	Toast.makeText(this, R.string.no_current_track, 
                    Toast.LENGTH_LONG).show();
            handled = true;
        	break;
        }
        default:
        	break;
        }
        
        if (!handled) {
            handled = ActionBarHelper.handleMenuItem(this, item) 
                    || super.onOptionsItemSelected(item);
        }
        return handled;
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        InterstitialAdManager.onActivityPaused(this);
        super.onPause();
        // Scroll position and player state are written on every pause, so they survive the process
        // being killed.
        savePlaybackState();
        configChanging = false;
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            // Each section (title, artist, album, year, stream summary and description) is shown
            // with its heading and divider when its text is non-empty, and hidden with them
            // otherwise. The title row instead falls back to the "track has no title" string.
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView = 
                        (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textView.setText(trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }
                
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                textView = 
                        (TextView) trackInfoView.findViewById(R.id.artist_text);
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
                
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                textView = 
                        (TextView) trackInfoView.findViewById(R.id.album_text);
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
                
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                textView = 
                        (TextView) trackInfoView.findViewById(R.id.year_text);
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
                
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = 
                        (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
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
                
                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                textView = 
                        (TextView) trackInfoView.findViewById(R.id.description_text);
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
                        final ScrollView scrollView =
                                (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // The scroll request is posted so it runs after the description text
                            // has been laid out.
                            scrollView.post(new ScrollToBottomRunnable2(this, scrollView));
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
        } else if (id == DIALOG_PROGRESS) {
        
            // Showing the progress dialog is what starts a fetch. Live streams use StreamInfoTask
            // unless differsFromLast finds the URL unchanged. Assets use AssetInfoTask on an asset
            // file descriptor, and everything else uses RemoteInfoTask. metadataTask holds the
            // running task so onDestroy can cancel it.
            AudioItem item = pendingTrackItem;
            if (item != null) {
                if (item.getStreamType().isLive()) {
                    String streamUrl = item.getUri();
                    if (differsFromLast(streamUrl)) {
                        pendingTrackItem = item;
                        PlaybackListener2 listener = 
                                new PlaybackListener2(this, item);
                        StreamInfoTask task = new StreamInfoTask(listener);
                        metadataTask = task;
                        task.execute(new String[] { streamUrl });
                    } else {
                        applyTrackInfo(item, StreamMetadata.empty());
                    }
                } else {
                    pendingTrackItem = item;
                    TrackInfoListener listener = 
                            new TrackInfoListener(this, item);
                    if (item.isAsset()) {
                        AssetInfoTask task = new AssetInfoTask(listener);
                        metadataTask = task;
                        try {
                            // Asset paths are joined to the list's folder. For example, folder
                            // "audio" and URI "a.mp3" open "audio/a.mp3", while a null or empty
                            // folder opens the URI alone.
                            String fileName = item.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            if (folder != null && !"".equals(folder)) {
                                fileName = folder + "/" + fileName;
                            }                            
                            task.execute(new AssetFileDescriptor[] {
                                    getAssets().openFd(fileName) });                        
                        } catch (IOException ex) {
                            // When the asset cannot be opened, the task state is cleared as in
                            // applyTrackInfo and TrackLoadFallbackRunnable is posted to the
                            // handler with the item.
                            ex.printStackTrace();
                            metadataTask = null;
                            pendingTrackItem = null;
                
                            if (handler != null) {
                                handler.post(new TrackLoadFallbackRunnable(this, item));
                            }
                        }
                    } else {
                        RemoteInfoTask task = new RemoteInfoTask(listener);
                        metadataTask = task;
                        task.execute(new String[] { item.getUri() });
                    }
                }
            } else if (handler != null) {
                // A progress dialog without a pending item posts ToastErrorRunnable instead of
                // starting a fetch.
                handler.post(new ToastErrorRunnable(this));
            }
        }
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Checks the submenu entries that match the stored modes each time the menu opens, so the
        // check marks follow changes made through the indicators too.
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
        	SubMenu subMenu = item.getSubMenu();
        	if (subMenu != null) {
        		PlayOrder mode = getShuffleMode();
        		MenuItem checked = mode == PlayOrder.SEQUENTIAL ? 
        				subMenu.findItem(R.id.shuffle_mode_off) 
        				: subMenu.findItem(R.id.shuffle_mode_on);
        		if (checked != null) {
        			checked.setChecked(true);
        		}
        	}
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
        	SubMenu subMenu = item.getSubMenu();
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
        // Only expandable lists reload on restart. An EXPANDED status expands again, a SAVED
        // status reloads the JSON with a one-day max age, and any other status leaves the list as
        // it is.
        if (playlistExpandable) {
            InterstitialAdManager.onActivityRestarted();
            PlaylistStatus status = Audio121179_PlaylistManager.readStatus(
                    this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                requestPlaylistLoad(24 * 60 * 60 * 1000);
            }
        }
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
     */
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // The saved list state is applied once in onResume and then cleared.
        listState = state.getParcelable("listState");
    }

    /* (non-Javadoc)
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
    
    /* (non-Javadoc)
     * @see android.app.Activity#onRetainNonConfigurationInstance()
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        // configChanging stays true until the next onPause resets it.
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        // The keys written here are the ones onCreate and onRestoreInstanceState read back.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        
        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }

        outState.putString("LastBad7Html", lastHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll offset is captured only while the info dialog is shown. Otherwise
        // the previously stored trackInfoScrollY is not written.
        if (showingTrackInfo && trackInfoView != null) {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressShowing);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart() {
        super.onStart();
        InterstitialAdManager.onActivityStarted(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
        playerType = PodcastPreferences.getStreamType(this);
        // Binding happens once per start. bindRequested blocks a second bind until onStop unbinds,
        // and PLAYER_TYPE is 0 as in onClick.
        if (!serviceConnected && !bindRequested) {
            bindRequested = true;
            Intent service = new Intent("com.CYNEREN.OUMKALTHOUM.audio.action.START", null, this,
                    AudioService.class);
            service.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
            bindService(service, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is registered only when absent. onStop unregisters it and nulls the field,
        // so every start registers a fresh one.
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED");
            intentFilter
                    .addAction("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter
                    .addAction("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED");
            intentFilter
                    .addAction("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio121179$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }
        
        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter
            .addAction("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET");
            intentFilter
                    .addAction("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio121179$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, intentFilter);
            }
        }
        
        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter
            .addAction("com.CYNEREN.OUMKALTHOUM.Audio121179.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter
            .addAction("com.CYNEREN.OUMKALTHOUM.Audio121179.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter
            .addAction("com.CYNEREN.OUMKALTHOUM.Audio121179.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter
            .addAction("com.CYNEREN.OUMKALTHOUM.Audio121179.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter
                    .addAction("com.CYNEREN.OUMKALTHOUM.Audio121179.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio121179$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        // With no service bound yet this only disables the bar, so the first refresh after binding
        // depends on the connection or receivers.
        updateSeekBar();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onStop()
     */
    @Override
    protected void onStop() {
        super.onStop();
        
        // Expandable lists are saved on stop unless the manager is already saving or expanding.
        if (playlistExpandable 
                && !Audio121179_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (playlistLoadTask != null) {
            playlistLoadTask.cancel(true);
            playlistLoadTask = null;
        }
        
        // Unbinding also runs when a bind was requested but not yet connected. Both flags are
        // reset so the next onStart binds again.
        if (serviceConnected || bindRequested) {
            unbindService(audioConnection);
            serviceConnected = false;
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
        
        // Cached views are dropped so the next start looks them up again.
        trackTitleView = null;
        seekBar = null;
        
        hideRefreshProgress();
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
