/*
 * Lists the tracks of one playlist and drives a bound AudioService through play, pause, previous,
 * next, seek, shuffle and repeat controls, sending it intents and mirroring its state in the
 * views. A playlist that Playlist.isExpandable accepts is loaded, expanded and saved by
 * Audio121130_PlaylistManager, whose broadcasts reach PlaylistManagerReceiver; otherwise it is
 * built in place from resource arrays. The binding and the three receivers live from onStart to
 * onStop, and the receivers write this activity's package-private fields directly. Shuffle and
 * repeat modes are kept in shared preferences and copied to both playlists. Row context menus
 * cover ringtones, sharing, caching and track info.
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

public class Audio121130 extends SherlockListActivity implements View.OnClickListener
{
    /**
     * onPrepareDialog fills the track info dialog only while this is true; it is saved in the
     * bundle, and in onCreate it makes the playlist load pass a maximum age of 0 instead of one
     * day.
     */
    boolean showingTrackInfo;
    /**
     * View inflated for the track info dialog in onCreateDialog, filled by onPrepareDialog and
     * read by onSaveInstanceState for its scroll offset.
     */
    private View trackInfoView;
    /**
     * Texts for the track info dialog, set by applyTrackInfo and kept in the bundle so the dialog
     * can be refilled after a restart; a null or empty value hides its whole section.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the dialog's scroll view; saved only while the dialog is showing, and
     * restored as 0 otherwise.
     */
    int trackInfoScrollY;

    /**
     * Running fetch for track info, held so onDestroy can cancel it; cleared by postTrackInfo or
     * when an asset cannot be opened.
     */
    TrackInfoTask3 trackInfoTask;
    /**
     * Item whose info is being fetched; non-null means a request is pending, it is saved in the
     * bundle, and onPrepareDialog starts the fetch from it.
     */
    AudioItem gettingTrackInfoItem;

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate; each must be the same
     * in both places.
     */
    private static final String BUNDLE_STR_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String BUNDLE_STR_LAST_BAD_7_HTML = "LastBad7Html";
    private static final String BUNDLE_STR_GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String BUNDLE_STR_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
    private static final String BUNDLE_STR_NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String BUNDLE_STR_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    private static final String BUNDLE_STR_STATUS_TEXT = "StatusText";
    private static final String BUNDLE_STR_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String BUNDLE_STR_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String BUNDLE_STR_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String BUNDLE_STR_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String BUNDLE_STR_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String BUNDLE_STR_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String BUNDLE_STR_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";

    /**
     * Dialog ids passed to showDialog and matched in onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_ERROR = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * File name sent with every load, expand and save request to the playlist manager, so all
     * three work on the same file.
     */
    private static final String PLAYLIST_FILE = "Audio121130_playlist.json";

    /**
     * A live stream whose URI equals this value skips the metadata fetch in onPrepareDialog;
     * volatile, so a write from another thread is seen here.
     */
    volatile String lastBadHtml;
    /**
     * Created with the activity on the main thread, so runnables posted through it run there.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Shared by all instances; onCreate asks it whether the home button acts as up.
     */
    private static HomeUpHelper themeHelper = new HomeUpHelper();

    /**
     * Context menu group ids: the group picks the action, while each entry's item id carries the
     * adapter row, and onContextItemSelected switches on the group.
     */
    private static final int ID_RINGTONE = 1;
    private static final int ID_NOTIFICATION_SOUND = 2;
    private static final int ID_ALARM_SOUND = 3;
    private static final int ID_SHARE = 4;
    private static final int ID_TRACK_INFO = 6;
    private static final int ID_DOWNLOAD_NOW = 11;
    private static final int ID_DOWNLOAD_LATER = 12;
    private static final int ID_DELETE_FROM_CACHE = 13;
    private static final int ID_PLAY_NOW = 14;
    private static final int ID_PLAY_IN_BACKGROUND = 15;
    private static final int ID_PAUSE = 16;
    private static final int ID_STOP = 17;
    private static final int ID_RESET_PLAY_POSITION = 18;
    private static final int ID_DELETE_FROM_DEVICE = 19;

    /**
     * Started when the service reports Paused and stopped for Stopped, Preparing and Playing by
     * the playback receiver.
     */
    ProgressTimer progressTimer = new ProgressTimer(new BlinkRunnable14(this));
    /**
     * Posted on the seek bar with a 1000 ms delay by refreshSeekBar while the service is playing.
     */
    Runnable progressUpdater = new ProgressUpdateRunnable11(this);
    /**
     * Feature switches checked both when the context menu is built and again when its items are
     * handled.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    /**
     * Decides whether onCreateOptionsMenu keeps the share action or removes it.
     */
    private boolean shareMenuEnabled = true;
    // Share provider of the options menu, kept so its intent can follow track changes
    private ShareActionProvider shareActionProvider;
    boolean blinkVisible = false;
    /**
     * Bound playback service; null before the connection sets it and after onDestroy, so each use
     * is guarded by a null check.
     */
    AudioService audioService;
    /**
     * Cache service; while it is null, download and delete requests are sent to AudioCacheService
     * as intents instead of direct calls.
     */
    AudioCacheService cacheService;
    /**
     * The one connection object used for binding in onStart and playTrack and for unbinding in
     * onStop.
     */
    private ServiceConnection audioConnection = new PlaybackServiceConnection8(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection23(this);
    /**
     * Playlist shown in the list; the playlist manager receiver replaces it after a load or an
     * expansion.
     */
    Playlist playlist;
    PlaylistLoader stateTask;
    /**
     * Theme index from ActionBarHelper, also used to pick the app name for share text; -1 means it
     * has not been read yet.
     */
    int selectedPosition = -1;
    private StreamType playerType = StreamType.STREAM;
    private Toast toast = null;
    /**
     * serviceBindRequested marks a bind already asked for, so onStart and playTrack do not bind
     * twice; onStop resets both flags.
     */
    boolean serviceBound = false;
    private boolean serviceBindRequested = false;
    private Audio121130$SetRingtoneReceiver ringtoneReceiver;
    private Audio121130$AudioServiceReceiver audioServiceReceiver;
    private Audio121130$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * List scroll state kept from onRestoreInstanceState until onResume applies it once.
     */
    private Parcelable listState;
    private StateSyncTask expandTask;
    boolean cacheBound;
    /**
     * Set when the refresh spinner is asked for before the options menu exists;
     * onCreateOptionsMenu then shows it.
     */
    private boolean progressPending;
    /**
     * Decides whether the options menu keeps the refresh item; true for expandable playlists.
     */
    private boolean needRefreshAction;
    /**
     * When true, the next updateListAdapter may start track 0 and then clears it; onCreate resets
     * it to false.
     */
    boolean pendingRestore;
    /**
     * Result of Playlist.isExpandable for the track type and file arrays; it selects the playlist
     * manager path in onCreate, onRestart and onStop.
     */
    private boolean playlistExpandable;
    /**
     * Added to adapter positions in the click and context menu handlers to turn them into playlist
     * indices.
     */
    private int listOffset;
    private int displayRotation = -1;
    /**
     * Set by onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingInstance;
    /**
     * Refresh item of the options menu, or null when the menu is not built or has no refresh item;
     * its action view becomes a spinner during expansion.
     */
    private MenuItem refreshMenuItem;
    /**
     * Cached title view; playTrack and onStop clear it so it is found again, and refreshSeekBar
     * treats null as a cue to set the title.
     */
    private TextView trackTitleView;
    private ImageView backgroundImage;

    /**
     * Last text passed to setTrackTitle; saved in the bundle and compared with the no-track string
     * by the playback receiver.
     */
    String statusText;
    TextView timeCurrentView;
    private TextView timeTotalView;
    SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;

    /** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // The controls are inflated into the stub first, so the button lookups below can find
        // them.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
        	stub.setLayoutResource(R.layout.music_controls);
        	stub.setInflatedId(View.NO_ID); // don't assign the view's ID
        	View stubView = stub.inflate();
        	// A null inflate result hides the stub; otherwise only the title color is set, and a
        	// color string that cannot be parsed is ignored.
        	if (stubView == null) {
        		stub.setVisibility(View.GONE);
        	} else {
        		TextView titleView = (TextView)stubView.findViewById(R.id.track_title);
        		if (titleView != null) {
               		try {
                		titleView.setTextColor(Color.parseColor("#bebebe"));
                	} catch (IllegalArgumentException e) {}
        		}
        	}
        }

        // Each control found by id gets this activity as click listener, and onClick dispatches on
        // the view id; missing views are skipped.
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
        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (prevButton != null) {
        	prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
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

        // The theme index is read only while it is still -1, so a value already set is kept.
        if (selectedPosition == -1) {
        	selectedPosition = ActionBarHelper.getThemeId((Context)this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
        	ActionBarHelper.setupActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "list"));
        	ActionBarHelper.applyTheme(this, actionBar, selectedPosition);
        }

        final ListView listView = getListView();
        // A long press on a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
        	ImageLoader.load(backgroundImage, getResources(), R.drawable.audio121130_background_image);
        }
		final View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7f333333);
		} // end if
		boolean trackInfoPending;
        // Restore the track info, spinner and menu state that onSaveInstanceState wrote.
        if (savedInstanceState != null) {
        	showingTrackInfo = savedInstanceState.getBoolean(BUNDLE_STR_SHOWING_TRACK_INFO);
        	lastBadHtml = savedInstanceState.getString(BUNDLE_STR_LAST_BAD_7_HTML);
        	gettingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable(BUNDLE_STR_GETTING_TRACK_INFO);
        	// A pending track info request counts as showing track info.
            trackInfoPending = (gettingTrackInfoItem != null) ? true : showingTrackInfo;
        	trackInfoTitle = savedInstanceState.getString(BUNDLE_STR_TRACK_INFO_TITLE);
        	trackInfoAlbum = savedInstanceState.getString(BUNDLE_STR_TRACK_INFO_ALBUM);
        	trackInfoArtist = savedInstanceState.getString(BUNDLE_STR_TRACK_INFO_ARTIST);
        	trackInfoYear = savedInstanceState.getString(BUNDLE_STR_TRACK_INFO_YEAR);
        	trackInfoShoutcast = savedInstanceState.getString(BUNDLE_STR_TRACK_INFO_SHOUTCAST);
        	trackInfoDescription = savedInstanceState.getString(BUNDLE_STR_TRACK_INFO_DESCRIPTION);
        	trackInfoScrollY = savedInstanceState.getInt(BUNDLE_STR_TRACK_INFO_SCROLL_Y, 0);
        	statusText = savedInstanceState.getString(BUNDLE_STR_STATUS_TEXT);
        	// Put back the last title at once, before any playlist is loaded, so the view is not
        	// blank.
        	if (statusText != null) {
        		setTrackTitle(statusText);
        	}
            progressPending = savedInstanceState.getBoolean(BUNDLE_STR_START_PROGRESS_WHEN_ACTION_READY);
            needRefreshAction = savedInstanceState.getBoolean(BUNDLE_STR_NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState.getBoolean(BUNDLE_STR_PLAYLIST_IS_EXPANDABLE);
        } else {
        	trackInfoPending = false;
        }
        // Reset on every create, so updateListAdapter does not auto-play after a recreate.
        pendingRestore = false;
        // When the playlist manager is not busy, choose between the managed path and building the
        // playlist in place.
        if (!Audio121130_PlaylistManager.isLoading(this)) {
        	playlistExpandable = Playlist.isExpandable(this, R.array.Audio121130_track_types, R.array.Audio121130_track_files);
       		if (playlistExpandable) {
                needRefreshAction = true;
        		// Example: with no track info showing or pending the maximum age is 24*60*60*1000
        		// = 86,400,000 ms, one day; with the dialog showing or pending it is 0.
        		loadPlaylist(
            		!showingTrackInfo && !trackInfoPending ? 24 * 60 * 60 * 1000 : 0
            	);
            } else {
                // A non-expandable playlist is built straight from the resource arrays, with the
                // stored shuffle and repeat modes, and shown at once.
                playlist = new PlaylistExpander(this)
                .setId("Audio121130/playlist_578173_608504_121130")
                .fromResources(this,
                		R.array.Audio121130_track_files,
        				R.array.Audio121130_track_titles,
        				R.array.Audio121130_track_descriptions,
        				R.array.Audio121130_track_types)
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlayOrder(getShuffleMode())
               .setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName())
                .build();
                updateListAdapter(listView);
            }
        } else {
        	// The manager is already loading; on a fresh start the flags are recomputed, while a
        	// restored bundle already holds them.
        	if (savedInstanceState == null) {
        		playlistExpandable = Playlist.isExpandable(this, R.array.Audio121130_track_types, R.array.Audio121130_track_files);
                needRefreshAction = playlistExpandable;
            }
            // Show the spinner for an expansion under way; before the menu exists this only sets
            // progressPending.
            if (Audio121130_PlaylistManager.isExpanding(this)) {
                showProgressIndicator();
            }
        }
        
        // Volume keys change the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

		final LinearLayout rl = (LinearLayout)findViewById(R.id.contentLayout);
        // The banner is placed into the content layout found by id.
        InterstitialAdManager.showBanner(this, rl);
        ScreenHelper.apply(this);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display dm = wm.getDefaultDisplay();
        if (dm != null) {
            // The display rotation is recorded once per create.
            displayRotation = dm.getRotation();
        }
    } // onCreate(android.os.Bundle)

    /**
     * Asks the playlist manager service to load PLAYLIST_FILE, passing maxAgeMillis as the maximum
     * age extra; the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED broadcasts are handled by
     * PlaylistManagerReceiver, which calls expandPlaylist for the latter.
     */
    private void loadPlaylist(long maxAgeMillis)
    {
        Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121130.PlaylistManager.action.LOAD",
        null, this, Audio121130_PlaylistManager.class);
        intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
        intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    } // end loadPlaylist(long)
    
    /**
     * Creates the adapter on the first call and later only swaps its playlist, then restores the
     * scroll position stored by savePlaybackState. If pendingRestore is set and both playlist and
     * service exist, it starts track 0 when the service is stopped or playing another playlist,
     * and clears the flag so this happens once. A null list view does nothing.
     */
    void updateListAdapter(ListView listView)
    {
        if (listView != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter newAdapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio121130);
                setListAdapter(newAdapter);
            } else {
            	PlaylistAdapter playlistAdapter = (PlaylistAdapter)getListAdapter();
            	if (playlistAdapter != null) {
            		playlistAdapter.setPlaylist(playlist);
            	}
            }
            // listIndex and listTop come from savePlaybackState; both default to 0, the top of the
            // list.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                final int index = prefs.getInt("listIndex", 0);
                final int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            if (pendingRestore && (playlist != null) && (audioService != null)) {
            	boolean playingThisPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
               	if (audioService.isStopped()
            		|| (audioService.isPlaying() && !playingThisPlaylist)) {
               		playTrack(0);
               	}
                pendingRestore = false;
            }
        }
    } // end updateListAdapter(android.widget.ListView)

    /**
     * Stores the given track's details for the track info dialog.
     */
    void applyTrackInfo(final AudioItem item, final StreamMetadata metadata)
    {
        // Example with metadata: item title "Station" and song title "Song" give "Station", two
        // line separators, then "Song"; the stream text has five lines: online or offline status,
        // current listeners, peak, maximum and bitrate.
        if (metadata != null && metadata != StreamMetadata.empty()) {
        	String separator = System.getProperty("line.separator");
        	if (metadata.getSongTitle().length() > 0) {
        		trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
        	} else {
        		trackInfoTitle = item.getTitle();
        	}
            trackInfoShoutcast =
            	(metadata.getStatus() != 0 ?
            		getString(R.string.metadata_status_online) :
        			getString(R.string.metadata_status_offline)) + separator +
                    getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()) + separator +
                    getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()) + separator +
                    getString(R.string.metadata_max_listeners, metadata.getMaxListeners()) + separator +
                    getString(R.string.metadata_bitrate, metadata.getBitrate());
        } else {
            // With null or empty metadata only the item title is used, and the empty stream text
            // hides that dialog section.
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always blanked here, so those dialog sections stay hidden.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Ends the current track info request and hands the result to the UI thread.
     */
    void postTrackInfo(final AudioItem item, final StreamMetadata metadata)
    {
        // The request is cleared first so a new one can start and onSaveInstanceState stops saving
        // it; posting hands the result to the main thread whichever thread calls this.
        trackInfoTask = null;
        gettingTrackInfoItem = null;
        if (uiHandler != null) {
        	uiHandler.post(new PlaybackStartRunnable(this, item, metadata));
        }
    }

    /**
     * True for a non-null value that differs from lastBadHtml; null is never treated as changed,
     * and while lastBadHtml is null every non-null value counts as changed.
     */
    boolean isChangedFrom(final String html)
    {
        return (html != null) && !html.equals(lastBadHtml);
    } // end isChangedFrom(String)

    /**
     * True only when the cache service is set, the URI is non-empty and a file exists at the path
     * the cache service gives for it.
     */
    boolean isCached(final String uri)
    {
        return cacheService != null && uri != null && uri.length() > 0
            && new File(cacheService.getPath(uri)).exists();
    }

    /**
     * Only SHUFFLE shows the shuffle-on icon; SEQUENTIAL and any other order show the off icon,
     * and a layout without the indicator is left alone.
     */
    void updateShuffleIndicator(PlayOrder shuffleMode)
    {
        ImageView view = (ImageView)findViewById(R.id.indicator_shuffle);
        if (view != null) {
            switch (shuffleMode) {
                case SEQUENTIAL:
                	view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                	break;
                case SHUFFLE:
                	view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                	view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
            }
        }
    } // end updateShuffleIndicator(PlayOrder)

    /**
     * Applies the order to the local playlist and to the service's playlist, shuffling when
     * turning shuffle on, then updates the indicator, stores the order name under PLAYLIST_MODE
     * for getShuffleMode, and shows the message when it is non-empty.
     */
    private void setShuffleMode(PlayOrder shuffleMode, String message)
    {
        if (playlist != null) {
        	playlist.setPlayOrder(shuffleMode);
        	if (shuffleMode == PlayOrder.SHUFFLE) {
        		playlist.shuffle();
        	}
        }
        Playlist servicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
        	servicePlaylist.setPlayOrder(shuffleMode);
        	if (shuffleMode == PlayOrder.SHUFFLE) {
        		// The second shuffle is skipped when hasSameOrder reports a shared order, so
        		// one shuffle is enough. With no local playlist the service playlist is always
        		// shuffled.
        		if (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true) {
        			servicePlaylist.shuffle();
        		}
        	}
        }
        updateShuffleIndicator(shuffleMode);
        // Same preference file and key that getShuffleMode reads back; commit writes synchronously
        // before returning.
        SharedPreferences prefs = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
        	showToast(message);
        }
    } // end setShuffleMode(PlayOrder, String)

    /**
     * Maps OFF, ONE_TRACK and ALL_TRACKS to their icons; any other value shows the off icon.
     */
    void updateRepeatIndicator(RepeatMode repeatMode)
    {
        ImageView view = (ImageView)findViewById(R.id.indicator_repeat);
        if (view != null) {
        	switch (repeatMode) {
        		case OFF:
        			view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
        			break;
        		case ONE_TRACK:
        			view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
        			break;
        		case ALL_TRACKS:
        			view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
        			break;
        		default:
        			view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
        	}
        }
    }

    /**
     * The repeat mode goes to the service itself and to the local playlist, then is stored under
     * REPEAT_MODE for getRepeatMode; a null or empty message shows no toast.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message)
    {
    	if (audioService != null) {
    		audioService.setRepeatMode(repeatMode);
    	}
    	if (playlist != null) {
    		playlist.setRepeatMode(repeatMode);
    	}
    	updateRepeatIndicator(repeatMode);
        SharedPreferences prefs = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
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
     * Exactly one of the two buttons is visible: pause only when playing is true and the service
     * holds this playlist, play otherwise, so a service playing another playlist still shows play
     * here.
     */
    void updatePlayPauseButtons(final boolean playing)
    {
    	final boolean setAsPause = playing && isPlayingThisPlaylist();
         if (playButton == null) {
         	playButton = (ImageButton)findViewById(R.id.play);
         }
        if (playButton != null) {
            if (setAsPause) {
            	 playButton.setVisibility(View.GONE);
             } else {
            	 playButton.setVisibility(View.VISIBLE);
             }
        }
        if (pauseButton == null) {
         	pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (setAsPause) {
            	 pauseButton.setVisibility(View.VISIBLE);
             } else {
            	 pauseButton.setVisibility(View.GONE);
             }
        }
    }

    /**
     * Makes position current in the local playlist, gives the playlist to the service and sends it
     * a play intent with that index. The item is read from the adapter, so position must be a
     * valid adapter row. Nothing is sent while the service is null or the item is null.
     */
    void playTrack(int position)
    {
    	if (playlist != null) {
    		playlist.setCurrentIndex(position);
    	}
        AudioItem item = (AudioItem)getListAdapter().getItem(position);
        if (item != null && audioService != null) {
        	audioService.setPlaylist(playlist);
        	audioService.refresh();
        	audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", position);
            startService(intent);
            // Dropping the cached title view makes refreshSeekBar set the new track's title.
            trackTitleView = null;
            // Not yet bound: bind with the same intent and mark the request so onStart does not
            // bind again; when bound, refresh the seek bar at once.
            if (!serviceBound) {
                serviceBindRequested = true;
                bindService(intent, audioConnection, BIND_AUTO_CREATE);
            } else {
            	refreshSeekBar();
            }
        }
    }

    /**
     * Gives newPlaylist to the service while keeping the track the service is on. If the service
     * holds a different object that isSamePlaylist matches, the position is the service playlist's
     * current index, or, when that is -1 or points at another item than the service's current one,
     * the current item's index in newPlaylist by item, then by URI. Example: service index -1 and
     * current item X at index 5 of newPlaylist make 5 current. A service playlist that is not the
     * same playlist returns with no change.
     */
    void syncServicePlaylist(final Playlist newPlaylist)
    {
        if (audioService != null && newPlaylist != null) {
        	Playlist servicePlaylist = audioService.getPlaylist();
        	if (servicePlaylist != null) {
        		if (!servicePlaylist.equals(playlist)) {
        			if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
        				return;	// service has a different playlist; do nothing
        			}
		    		int playPosition = servicePlaylist.getCurrentIndex();
			    	if (playPosition == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(playPosition), audioService.getCurrentItem())) {
			    		AudioItem currentItem = audioService.getCurrentItem();
			    		if (currentItem != null) {
			    			playPosition = newPlaylist.indexOf(currentItem);
			    			if (playPosition == -1) {
			    				playPosition = newPlaylist.indexOfUri(currentItem.getUri());
			    			}
			    		} else {
			    			playPosition = -1;
			    		}
			    	}
			    	if (newPlaylist.isValidIndex(playPosition)) {
			    		newPlaylist.setCurrentIndex(playPosition);
			    	}
        		}
        		// The new playlist takes over the service's player state even when no reposition
        		// was needed.
        		newPlaylist.setPlayerState(audioService.getState());
        	}
            // Also reached when the service has no playlist yet, which simply installs
            // newPlaylist.
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Reuses one Toast, so a new message replaces the text of the previous one; null or empty
     * messages are ignored.
     */
    private void showToast(String aMsg)
    {
        if (aMsg != null && aMsg.length() > 0) {
        	if (toast == null) {
        		toast = Toast.makeText(Audio121130.this, "", Toast.LENGTH_SHORT);
        	}
        	if (toast != null) {
        		toast.setText(aMsg);
        		toast.show();
        	}
        }
    }
    
    /**
     * Returns the display name for a RingtoneManager type; any type other than ringtone,
     * notification or alarm throws IllegalArgumentException.
     */
    private String getRingtoneTypeName(int ringtoneType)
    {
        final String typeName;
        switch (ringtoneType) {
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
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return typeName;
    }

    /**
     * Checks in order that external storage is mounted, a playlist exists, the position is valid,
     * the track is not a live stream and, for the ringtone type only, that the device has a phone
     * radio. The first failed check shows a long toast; if all pass, SetRingtoneService is started
     * with the item, folder and type.
     */
    private void setAsRingtone(int position, int ringtoneType)
    {
        final String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
                if (item != null) {
                    if (item.getStreamType().isLive()) {	// live streams can't be used
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                        getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else if (!hasPhoneRadio() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG)
                        .show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_ITEM", (Parcelable)item);
                        intent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                    .show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    } // end setAsRingtone(int, int)

    /**
     * Sets the elapsed time label, finding the view lazily; the playback receiver also reads
     * timeCurrentView directly.
     */
    final void setTimeCurrent(String aTimeStr)
    {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(aTimeStr);
        }
    }

    /**
     * Same lazy lookup for the total duration label.
     */
    private void setTimeTotal(String aTimeStr)
    {
      if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(aTimeStr);
        }
    }

    /**
     * Builds a playlist with the same id and current modes but without the fromResources step used
     * in onCreate, makes it the manager's current playlist, and asks the manager service to fill
     * it from the resource arrays and save it to PLAYLIST_FILE. The spinner stays until the
     * PLAYLIST_EXPANDED broadcast or an ERROR_EXPANDING status hides it. A null build shows a
     * toast and keeps the old playlist.
     */
    final void expandPlaylist()
    {
        Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121130.PlaylistManager.action.EXPAND", null,
        getApplicationContext(), Audio121130_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistExpander(this)
        .setId("Audio121130/playlist_578173_608504_121130")
        .setSource(PlaylistSource.AUTOMATIC)
        .setPlayOrder(getShuffleMode())
        .setRepeatMode(getRepeatMode())
        .setOwner(getClass().getName())
        .build();
        if (newPlaylist != null) {
            // Set before startService, so the request finds this playlist as current.
            Audio121130_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID", R.array.Audio121130_track_files);
            intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio121130_track_titles);
            intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio121130_track_descriptions);
            intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio121130_track_types);
            intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
            intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showProgressIndicator();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    } // end expandPlaylist()

    /**
     * Stores the title in statusText even when no title view exists, so it still reaches the
     * bundle, then renews the share intent so sharing follows the new title.
     */
    final void setTrackTitle(String aTitle)
    {
		statusText = aTitle;
		if (trackTitleView == null) {
        	trackTitleView = (TextView)findViewById(R.id.track_title);
		}
	    if (trackTitleView != null) {
	    	trackTitleView.setText(aTitle);
	    }
		if (shareActionProvider != null) {
			shareActionProvider.setShareIntent(createShareIntent());
		}
    }

    /**
     * Reads REPEAT_MODE with OFF as default; the playlist, service and OFF fallbacks apply only
     * when no preferences object is returned. valueOf needs the stored name to match a constant.
     */
    final RepeatMode getRepeatMode()
    {
        RepeatMode repeatMode = null;
        SharedPreferences prefs = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF
            .name()));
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
    } // end getRepeatMode()
    
    /**
     * Same scheme as getRepeatMode, reading PLAYLIST_MODE with SEQUENTIAL as default.
     */
    final PlayOrder getShuffleMode()
    {
        PlayOrder shuffleMode = null;
        SharedPreferences prefs = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
        	shuffleMode = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE",
        	PlayOrder.SEQUENTIAL.name()));
        }
        if (shuffleMode == null) {
        	if (playlist != null) {
        		shuffleMode = playlist.getPlayOrder();
        	} else if (audioService != null) {
        		shuffleMode = audioService.getPlayOrder();
        	} else {
        		shuffleMode = PlayOrder.SEQUENTIAL;
        	}
        }
        return shuffleMode;
    } // end getShuffleMode()

    /**
     * Stores the first visible row and its top offset for updateListAdapter, plus the player state
     * and current index when a playlist exists. Example: row 4 scrolled 12 pixels above the top
     * saves listIndex 4 and listTop -12.
     */
    private void savePlaybackState()
    {
        final int lastPosition = getListView().getFirstVisiblePosition();
        final View firstVisibleItem = getListView().getChildAt(0);
        final int lastOffset = (firstVisibleItem == null) ? 0 : firstVisibleItem.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", lastPosition);
                editor.putInt("listTop", lastOffset);
                if (playlist != null) {
                	editor.putString("playerState", playlist.getPlayerState().name());
                	editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    } // end savePlaybackState()

    /**
     * True only when the service is connected and holds a playlist that isSamePlaylist reports as this
     * one.
     */
    final boolean isPlayingThisPlaylist()
    {
    	return (audioService != null)
    		&& (playlist != null)
    		&& playlist.isSamePlaylist(audioService.getPlaylist());
    }

    /**
     * True when the phone type is anything but NONE, and also when no TelephonyManager is
     * returned, so ringtone options stay available then.
     */
    private boolean hasPhoneRadio()
    {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    @Override
    public void onBackPressed() 
	{
		InterstitialAdManager.onActivityBackPressed(this);    
	    super.onBackPressed();
	 }
    
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

	/**
	 * Adds entries only for a valid playlist row. Each entry's item id is the adapter position and
	 * its group id the action, which onContextItemSelected relies on. The track info entry needs a
	 * non-null item, and the ringtone entry also needs a phone radio.
	 */
	@Override
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo)
    {        
        super.onCreateContextMenu(menu, v, menuInfo);

        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        final int listPosition = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(listPosition)) {
	        AudioItem selectedItem = playlist.getItem(listPosition);
	        if (selectedItem != null) {
	        	menu.setHeaderTitle(selectedItem.getTitle());
	        	menu.add(ID_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
        	} else {
        		menu.setHeaderTitle(R.string.audio_context_menu_title);
        	}
	        
	        if (ringtoneEnabled) {
	        	if (hasPhoneRadio()) {
		            menu.add(ID_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
	        	}
	        }
	        if (notificationEnabled) {
	            menu.add(ID_NOTIFICATION_SOUND, info.position, 0,
	            R.string.audio_context_menu_notification_sound);
	        }
	        if (alarmEnabled) {
	            menu.add(ID_ALARM_SOUND, info.position, 0, R.string.audio_context_menu_alarm_sound);
	        }
	        if (shareEnabled) {
	            menu.add(ID_SHARE, info.position, 0, R.string.audio_context_menu_share);
	        }
        }
    }

	/**
	 * Builds each dialog once; onPrepareDialog fills it on each showing, which is why the track
	 * info view is kept in trackInfoView. Unknown ids fall through to the superclass.
	 */
	@Override
    protected Dialog onCreateDialog(int id)
    {
    	Dialog dialog;
        switch (id) {
        case DIALOG_ERROR:
            dialog = DialogFactory.createAboutDialog(this);
            break;
        case DIALOG_TRACK_INFO:
        	LayoutInflater factory = LayoutInflater.from(this);            
        	trackInfoView = factory.inflate(R.layout.audio_track_info, null);
    	    dialog = new AlertDialog.Builder(this)
    		.setTitle(R.string.track_info_dialog_title)
    		.setView(trackInfoView)
    		.setPositiveButton(android.R.string.ok, new DialogClickListener4(this))
    		.setOnCancelListener(new DialogCancelListener8(this))
    		.create();
    	    break;
        case DIALOG_GETTING_TRACK_INFO:
        	ProgressDialog pd = new ProgressDialog(this);
        	dialog = pd;
        	pd.setMessage(getString(R.string.getting_track_info));
        	pd.setIndeterminate(true);
        	pd.setOnCancelListener(new DialogCancelTaskListener(this));
        	break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    } // end onCreateDialog(int)

    /**
     * Wires the share action to a provider whose intent setTrackTitle keeps current, and keeps the
     * refresh item only when needRefreshAction is set.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem menuItem = menu.findItem(R.id.share);
            if (menuItem != null) {
                ShareActionProvider sap = (ShareActionProvider)menuItem.getActionProvider();
                shareActionProvider = sap;
                if (sap != null) {
                	sap.setShareHistoryFileName("share_history.xml");
                	sap.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            // A spinner asked for before the menu existed is shown now that the refresh item does.
            if (progressPending) {
                showProgressIndicator();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    } // end onCreateOptionsMenu(Menu)

    /**
     * Cancels any running track info fetch and drops the service and background image references;
     * unbinding and receiver removal are done in onStop.
     */
    @Override
    protected void onDestroy()
    {
        InterstitialAdManager.onActivityDestroyed(this);
        super.onDestroy();
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        gettingTrackInfoItem = null;
        audioService = null;
        // Both drawables are cleared so the view no longer holds the image.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Builds a plain-text send intent. While the service has a track, the message is listening_to
     * with its now-playing text, unless that is empty or the no-track string, followed by the
     * item's URI when it may be shown. Without a service track, buildTrackLabel describes the
     * playlist's current item. An empty result falls back to listening_to with the app name.
     */
    private Intent createShareIntent()
    {
        String message = "";
        if (audioService != null && audioService.hasTrack()) {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle == null || trackTitle.length() == 0 || trackTitle.equals(getString(R.string.no_track))) {
            	// Leave blank.
            } else {
            	message = getString(R.string.listening_to, trackTitle);
            }
            AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null && currentItem.showsUri()) {
            	if (message.length() > 0) {
            		message += ' ';
            	}
            	message += currentItem.getUri();
            }
        } else {
        	if (playlist != null) {
        		// Index -1 means no current item, which leaves the message empty.
        		if (playlist.getCurrentIndex() != -1) {
	        		message = buildTrackLabel(playlist.getCurrentItem());
        		}
        	}
        }
        if (message.length() == 0) {
        	message = getString(R.string.listening_to, ActionBarHelper.getAppName(this, selectedPosition));
        }
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        return intent;
    }

    /**
     * Builds "title (album, genre, artist)" with only the tags present, then appends the URI if it
     * can be shared. The result is wrapped in the listening_to string. For example, title "Song",
     * album "A" and artist "B" give "Song (A, B)". Without a title the URI alone is used, and
     * without a URI, or for a null item, the result is an empty string.
     */
    private String buildTrackLabel(final AudioItem item)
    {
		String trackTitle = "";
		if (item != null) {
	    	trackTitle = item.getTitle();
	    	if (trackTitle != null && trackTitle.length() > 0) {
	            final String album = item.getAlbum();
	            final String genre = item.getYear();
	            final String artist = item.getArtist();
	            boolean hasAlbum = (album != null) && (album.length() > 0);
	            boolean hasGenre = (genre != null) && (genre.length() > 0);
	            boolean hasArtist = (artist != null) && (artist.length() > 0);
	        	if (hasAlbum || hasGenre || hasArtist) {
	        		trackTitle += " (";
		        	if (hasAlbum) {
		        		trackTitle += album;
		        		if (hasGenre) {
		        			trackTitle += ", " + genre;
		        		}
		        		if (hasArtist) {
		        		    trackTitle += ", " + artist;
		        		}
		        	} else if (hasGenre) {
		        		trackTitle += genre;
		        		if (hasArtist) {
		        		    trackTitle += ", " + artist;
		        		}        			        		
		        	} else if (hasArtist) {
		        		trackTitle += artist;
		            }
		            trackTitle += ")";
		        } // end if we have at least one metadata tag
	            if (item.showsUri()) {
	            	if (trackTitle.length() > 0)
	            		trackTitle += ' ';
	            	trackTitle += item.getUri();
	            }
	        } else {
	        // Last resort.
	        	trackTitle = item.getUri();
	        	if (trackTitle == null || trackTitle.length() <= 0) {
	        		trackTitle = "";
	        	}
	        }
	    }
        // An empty label stays empty, so callers can fall back to the app name.
        String msg = (trackTitle.length() > 0) ? getString(R.string.listening_to, trackTitle) : "";
		return msg;
	}

    /**
     * Swaps the refresh item for a spinner, or, when the menu is not built yet, sets
     * progressPending so onCreateOptionsMenu shows it later.
     */
    private void showProgressIndicator()
    {
        if (refreshMenuItem != null) {
            refreshMenuItem
            	.setActionView(R.layout.actionbar_indeterminate_progress);
                    progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Restores the refresh item and clears any pending request, so a spinner asked for before the
     * menu existed is not shown later.
     */
    final void hideProgressIndicator()
    {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }
    
    /**
     * Finds the seek bar again and enables it only while the service holds this playlist. With a
     * track it sets the maximum to the duration, shows position and total as text, with -1 shown
     * as 0:00, sets the title if the title view was dropped, and schedules progressUpdater while
     * playing. It then installs the seek listener and syncs the play/pause buttons.
     */
    final void refreshSeekBar()
    {
    	seekBar = (SeekBar) findViewById(R.id.seekbar);
    	if (seekBar != null) {
    		if (audioService != null && isPlayingThisPlaylist()) {
    			seekBar.setEnabled(true);
    			if (audioService.hasTrack()) {
    				seekBar.setMax(audioService.getDuration());
   	                if (trackTitleView == null) {
   	                	setTrackTitle(audioService.getNowPlayingText());
   	                }
    				int position = audioService.getPosition();
    				if (position != -1) {
    					seekBar.setProgress(position);
        	            setTimeCurrent(TimeFormatter.format(position));
    				} else {
    					seekBar.setProgress(0);
        	            setTimeCurrent("0:00");
    				}
    				int total = audioService.getDuration();
    				if (total != -1) {
       	            	setTimeTotal(TimeFormatter.format(total));
    				} else {
       	            	setTimeTotal("0:00");
    				}
                    if (audioService.isPlaying()) {
                    	seekBar.postDelayed(progressUpdater, 1000);
                    }
    			} else {
    				seekBar.setProgress(0);
    			}
    			seekBar.setOnSeekBarChangeListener(new ProgressSeekListener5(this));
                updatePlayPauseButtons(audioService.isPlaying());
    		} else {
    			seekBar.setEnabled(false);
    		}
    	}
    } // end refreshSeekBar()

    /**
     * Start playing the selected track.
     *
     * @param position
     *            the list position of the track to be played
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        // Positions below zero after adding the offset are ignored.
        int trackPosition = position + listOffset;
        if (trackPosition >= 0) {
            playTrack(trackPosition);
        }
        super.onListItemClick(l, v, position, id);
    }

	/**
	 * The group id picks the action and the item id carries the adapter row, to which listOffset
	 * is added. Each action rechecks its enabled flag and the playlist or services, so a stale
	 * menu does nothing; unknown groups go to the superclass.
	 */
	@Override
    public boolean onContextItemSelected(final android.view.MenuItem item)
    {
        boolean result = true;
        int position = item.getItemId();
        // An item id of -1 carries no row, so the superclass handles it.
        if (position != -1) {
            position += listOffset;
            switch (item.getGroupId()) {
                case ID_RINGTONE:
                	if (ringtoneEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case ID_NOTIFICATION_SOUND:
                	if (notificationEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case ID_ALARM_SOUND:
                	if (alarmEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case ID_SHARE:
                	if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem selectedItem = playlist.getItem(position);
	                        if (selectedItem != null) {
	                        	String message = buildTrackLabel(selectedItem);
	                        	if (message.length() == 0) {
	                        		message = getString(R.string.listening_to, ActionBarHelper.getAppName(this, selectedPosition));
	                        	}
	                	        intent = new Intent(Intent.ACTION_SEND);
	                	        intent.setType("text/plain");
	                	        intent.putExtra(Intent.EXTRA_TEXT, message);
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
                case ID_TRACK_INFO:
                    if (playlist != null) {
                        AudioItem currentItem = playlist.getItem(position);
                        if (currentItem != null) {
                            currentItem.getStreamType().isLive();
                            // Remember the item and show the progress dialog; onPrepareDialog
                            // starts the fetch from it.
                            gettingTrackInfoItem = currentItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;
                // Downloads need a cacheable, non-live item; without a cache service the request
                // goes to AudioCacheService as an intent with the URI and an AUTOPLAY flag.
                case ID_DOWNLOAD_NOW:
                	if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getStreamType().isLive()) {
                            if (cacheService != null) {
                                cacheService.startDownload(selectedItem.getUri(), false, true);
                            } else {
                                final Intent intent = new Intent(
                                	"com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD", null,
                                	getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", selectedItem.getUri());
                                intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        } // end if selected item can be downloaded
                    }
                    break;
                // Same as download now, but with false as the last argument and AUTOPLAY false.
                case ID_DOWNLOAD_LATER:
                	if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null && selectedItem.isCacheable() && !selectedItem.getStreamType().isLive()) {
                            if (cacheService != null) {
                                cacheService.startDownload(selectedItem.getUri(), false, false);
                            } else {
                                final Intent intent = new Intent(
                                	"com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD", null,
                                	getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", selectedItem.getUri());
                                intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        } // end if selected item can be downloaded
                    }
                    break;
                // Needs a set cache service, which is asked to cancel the item's download.
                case ID_DELETE_FROM_CACHE:
                	if (playlist != null && cacheService != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null) {
                        	cacheService.cancelDownload(selectedItem.getUri());
                        }
                    }
                    break;
                // Both play entries start the track through playTrack in the same way.
                case ID_PLAY_NOW:
                	playTrack(position);
                    break;
                case ID_PLAY_IN_BACKGROUND:
                	playTrack(position);
                    break;
                case ID_PAUSE:
                	// Pause and stop act only when the row is the service's current track of this
                	// playlist.
                	if (audioService != null
                		&& playlist != null
                		&& playlist.isSamePlaylist(audioService.getPlaylist())
                		&& playlist.isCurrentIndex(position)) {
                		audioService.refresh();
            			audioService.setAutoPlay(false);
                		startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                	}
                	break;
                case ID_STOP:
                	if (audioService != null
                		&& playlist != null
                		&& playlist.isSamePlaylist(audioService.getPlaylist())
                		&& playlist.isCurrentIndex(position)) {
                		audioService.refresh();
            			audioService.setAutoPlay(false);
                		startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                	}
                	break;
                // Resets the stored length to 0 through the cache service; when the row is the
                // service's current track it also seeks to 0. The list is redrawn only if
                // something was changed.
                case ID_RESET_PLAY_POSITION:
                	if (audioService != null
                    		&& playlist != null) {
                		boolean shouldRefreshList;
                		if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                			audioService.refresh();
                			audioService.setAutoPlay(false);
                    		audioService.seekTo(0);
                    		if (cacheService != null) {
                    			cacheService.setLength(playlist.getItemUri(position), 0);
                    		}
                    		shouldRefreshList = true;
                    	} else {
                        	if (cacheService != null) {
                        		cacheService.setLength(playlist.getItemUri(position), 0);
                        		shouldRefreshList = true;
                        	} else {
                        		shouldRefreshList = false;
                        	}
                    	}
                    	if (shouldRefreshList) {
	                    	BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
	                    	if (listAdapter != null) {
	                    		listAdapter.notifyDataSetChanged();
	                    	}
                    	}
                    }
                	break;
                // Deletion goes through the cache service directly or, while it is null, as a
                // DELETE intent to AudioCacheService.
                case ID_DELETE_FROM_DEVICE:	
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null) {
                            if (cacheService != null) {
                                cacheService.deleteItem(selectedItem.getUri());
                            } else {
                                final Intent intent = new Intent(
                                	"com.CYNEREN.OUMKALTHOUM.AudioCache.action.DELETE", null,
                                	getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI", selectedItem.getUri());
                                startService(intent);
                            }
                        } // end if selected item is OK
                    }
                   break;
                default:
                    return super.onContextItemSelected(item);
            } // end switch(group ID)
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    } // end onContextItemSelected(android.view.MenuItem)

    /**
     * Checks the menu items that match the current shuffle and repeat modes.
     *
     * @param menu
     *            the menu being shown
     */
	@Override
    public boolean onPrepareOptionsMenu(final Menu menu)
    {
        MenuItem menuItem;
        menuItem = menu.findItem(R.id.shuffle_mode);
        if (menuItem != null) {
            SubMenu shuffleMenu = menuItem.getSubMenu();
            if (shuffleMenu != null) {
                PlayOrder shuffleMode = getShuffleMode();
                // Any order other than SEQUENTIAL checks the shuffle-on item.
                menuItem = shuffleMenu.findItem(
                        shuffleMode == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off
                                : R.id.shuffle_mode_on);
                if (menuItem != null) {
                    menuItem.setChecked(true);
                }
            }
        }
        menuItem = menu.findItem(R.id.repeat_mode);
        if (menuItem != null) {
            SubMenu repeatMenu = menuItem.getSubMenu();
            if (repeatMenu != null) {
            	int repeatModeResourceID;
                RepeatMode repeatMode = getRepeatMode();
            	switch (repeatMode) {
            		case OFF:
            			repeatModeResourceID = R.id.repeat_mode_off;
            			break;
            		case ONE_TRACK:
            			repeatModeResourceID = R.id.repeat_mode_single;
            			break;
            		case ALL_TRACKS:
            			repeatModeResourceID = R.id.repeat_mode_all;
            			break;
            		default:
            			repeatModeResourceID = R.id.repeat_mode_off;
            			break;
            	}
				menuItem = repeatMenu.findItem(repeatModeResourceID);
				if (menuItem != null) {
					menuItem.setChecked(true);
				}
            }
        }
        return super.onPrepareOptionsMenu(menu);
    } // end onPrepareOptionsMenu(Menu)

    /**
     * Returns true for items handled here; the rest go to ActionBarHelper and then the superclass.
     * Shuffle items leave handled false, so after the mode changes they are passed on as well, and
     * repeat items apply only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
             	if (audioService != null) {
            		startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            	}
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
            // Save the scroll position first, so updateListAdapter can restore it when the
            // expansion result arrives.
            case R.id.refresh:
            	savePlaybackState();
            	expandPlaylist();
                handled = true;
                break;
            case R.id.goto_current_track:
	        	Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            case R.id.share:
		          startActivity(createShareIntent());
	              handled = true;
                break;
            default:;
        } // end switch(menu item)
        return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    } // end onOptionsItemSelected(MenuItem)

    /**
     * Scroll and playback state are written on every pause.
     */
    @Override
    protected void onPause()
    {
        InterstitialAdManager.onActivityPaused(this);
        super.onPause();
        savePlaybackState();
        retainingInstance = false;
    } // end onPause()

    /**
     * Fills in the track info dialog, or starts fetching the track info.
     */
	@Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_TRACK_INFO:
                // The dialog is filled only while showingTrackInfo is set and its view exists;
                // each section is shown only for non-empty text, otherwise its heading, line and
                // text are hidden.
                if (showingTrackInfo && (trackInfoView != null)) {
                	TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
                	if (titleTextView != null) {
                		if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                			titleTextView.setText(trackInfoTitle);
                		} else {
                			titleTextView.setText(getString(R.string.track_has_no_title));
                		}
                	}
                	View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
 	               	View artistLineView = trackInfoView.findViewById(R.id.artist_line);
 	               	TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
 	               	if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
            			if (artistHeadingView != null) {
            				artistHeadingView.setVisibility(View.VISIBLE);
            			}
            			if (artistLineView != null) {
            				artistLineView.setVisibility(View.VISIBLE);
            			}
            			if (artistTextView != null) {
            	           	artistTextView.setText(trackInfoArtist);
            	            artistTextView.setVisibility(View.VISIBLE);
            			}
            		} else {
            			if (artistHeadingView != null) {
            				artistHeadingView.setVisibility(View.GONE);
            			}
            			if (artistLineView != null) {
            				artistLineView.setVisibility(View.GONE);
            			}
            			if (artistTextView != null) {
            	           	artistTextView.setVisibility(View.GONE);
            			}
            		} // end if we have artist info to show
                	View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
 	               	View albumLineView = trackInfoView.findViewById(R.id.album_line);
 	               	TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
 	               	if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
            			if (albumHeadingView != null) {
            				albumHeadingView.setVisibility(View.VISIBLE);
            			}
            			if (albumLineView != null) {
            				albumLineView.setVisibility(View.VISIBLE);
            			}
            			if (albumTextView != null) {
            	           	albumTextView.setText(trackInfoAlbum);
            	            albumTextView.setVisibility(View.VISIBLE);
            			}
            		} else {
            			if (albumHeadingView != null) {
            				albumHeadingView.setVisibility(View.GONE);
            			}
            			if (albumLineView != null) {
            				albumLineView.setVisibility(View.GONE);
            			}
             			if (albumTextView != null) {
             	           	albumTextView.setVisibility(View.GONE);
            			}
            		} // end if we have album info to show
            		View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
  	               	View yearLineView = trackInfoView.findViewById(R.id.year_line);
  	               	TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
  	               	if (trackInfoYear != null && trackInfoYear.length() > 0) {
             			if (yearHeadingView != null) {
             				yearHeadingView.setVisibility(View.VISIBLE);
             			}
             			if (yearLineView != null) {
             				yearLineView.setVisibility(View.VISIBLE);
             			}
             			if (yearTextView != null) {
             	           	yearTextView.setText(trackInfoYear);
             	            yearTextView.setVisibility(View.VISIBLE);
             			}
             		} else {
             			if (yearHeadingView != null) {
             				yearHeadingView.setVisibility(View.GONE);
             			}
             			if (yearLineView != null) {
             				yearLineView.setVisibility(View.GONE);
             			}
             			if (yearTextView != null) {
             	           	yearTextView.setVisibility(View.GONE);
             			}
             		} // end if we have year info to show
                	View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
 	               	View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
 	               	TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
	               	if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
	               		if (shoutcastHeadingView != null) {
           					shoutcastHeadingView.setVisibility(View.VISIBLE);
           				}
           				if (shoutcastLineView != null) {
           					shoutcastLineView.setVisibility(View.VISIBLE);
           				}
           				if (shoutcastTextView != null) {
           	           		shoutcastTextView.setText(trackInfoShoutcast);
           	           		shoutcastTextView.setVisibility(View.VISIBLE);
           				}
           			} else {
           				if (shoutcastHeadingView != null) {
               				shoutcastHeadingView.setVisibility(View.GONE);
               			}
               			if (shoutcastLineView != null) {
               				shoutcastLineView.setVisibility(View.GONE);
               			}
               			if (shoutcastTextView != null) {
                 	           shoutcastTextView.setVisibility(View.GONE);
               			}
           			} // end if stream metadata was loaded

 	               	View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
	               	View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
 	               	TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
 	               	if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
               			if (descriptionHeadingView != null) {
               				descriptionHeadingView.setVisibility(View.VISIBLE);
               			}
               			if (descriptionLineView != null) {
               				descriptionLineView.setVisibility(View.VISIBLE);
               			}
               			if (descriptionTextView != null) {
               				descriptionTextView.setText(trackInfoDescription);
               				descriptionTextView.setVisibility(View.VISIBLE);
               				
            				final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
            				if (scrollView != null) {
            					// Posted to the scroll view, so the runnable runs after this
            					// method returns.
            					scrollView.post(new ScrollRunnable11(this, scrollView));
            				}
                		}
               		} else {
               			if (descriptionHeadingView != null) {
               				descriptionHeadingView.setVisibility(View.GONE);
               			}
               			if (descriptionLineView != null) {
               				descriptionLineView.setVisibility(View.GONE);
               			}
               			if (descriptionTextView != null) {
           	           		descriptionTextView.setVisibility(View.GONE);
               			}
               		} // end if we have a description to show
                }
                break;
            case DIALOG_GETTING_TRACK_INFO:
            	// A pending item decides the fetch: a live stream whose URI isChangedFrom rejects
            	// is answered at once with empty metadata, another live stream starts
            	// StreamInfoTask, an asset is opened for AssetInfoTask, and anything else starts
            	// RemoteInfoTask. Each task is kept in trackInfoTask so it can be cancelled.
            	if (gettingTrackInfoItem != null) {
            		final AudioItem currentItem = gettingTrackInfoItem;
            		if (currentItem.getStreamType().isLive()) {
            			if (!isChangedFrom(currentItem.getUri())) {
	            			postTrackInfo(currentItem, StreamMetadata.empty());
	            		} else {
	            			gettingTrackInfoItem = currentItem;
	            			TrackResultListener callback = new TrackResultListener(this, currentItem);
   	            		    StreamInfoTask streamTask = new StreamInfoTask(callback);
   	            		    trackInfoTask = streamTask;
	   		            	streamTask.execute(new String[] {currentItem.getUri()});
            		    }
            		} else {
            			gettingTrackInfoItem = currentItem;
            			TrackInfoCallback11 callback = new TrackInfoCallback11(this, currentItem);
            			if (currentItem.isAsset()) {
            				AssetInfoTask assetTask = new AssetInfoTask(callback);
    	            		trackInfoTask = assetTask;
    	            		try {
        		            	String filename = currentItem.getUri();
        		            	String folder = (playlist != null) ? playlist.getFolder() : null;
        		            	// Example: folder "music" and URI "a.mp3" open "music/a.mp3"; a
        		            	// null or empty folder opens the URI as it is.
        		            	if (folder != null && !"".equals(folder)) {
        		            		filename = folder + "/" + filename;
        		            	}
        		            	AssetFileDescriptor afd = this.getAssets().openFd(filename);
	   		            		assetTask.execute(new AssetFileDescriptor[] {afd});
							} catch (IOException e) {
								e.printStackTrace();
            					trackInfoTask = null;
            					gettingTrackInfoItem = null;
            		            if (uiHandler != null) {
            		            	uiHandler.post(new TrackInfoRunnable5(this, currentItem));
            		            }
							}
	            		} else {
	            			RemoteInfoTask remoteTask = new RemoteInfoTask(callback);
    	            		trackInfoTask = remoteTask;
	   		            	remoteTask.execute(new String[] {currentItem.getUri()});
	            		} // end if it's a local file
            		} // end if it's not a live stream
            	} else { // if we have no item to get the track info from
                    // With no item to fetch, the error runnable is posted.
                    if (uiHandler != null) {
                    	uiHandler.post(new TrackInfoErrorRunnable10(this));
                    }
            	} // end if we have a playlist item.
                break;
        } // end switch(dialog)
    } // end onPrepareDialog(int, Dialog)

    /**
     * Only for expandable playlists: expands again when the manager's status is EXPANDED and
     * reloads with a one-day maximum age when it is SAVED; other statuses do nothing.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        if (playlistExpandable) {
        	InterstitialAdManager.onActivityRestarted();
            PlaylistStatus status = Audio121130_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000); // one day
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(final Bundle state)
    {
        super.onRestoreInstanceState(state);
        // Held until onResume applies it to the list.
        listState = state.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Applied once, then dropped so a later resume does not reset the scroll.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        InterstitialAdManager.onActivityResumed(this);
    }

    /**
     * Sets retainingInstance; the next onPause clears it.
     */
    @Override
    public Object onRetainNonConfigurationInstance()
    {
    	retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Writes every value onCreate reads back, plus the list state. The scroll offset is stored
     * only while the dialog is showing and its scroll view exists; otherwise onCreate reads 0.
     */
    @Override
    public void onSaveInstanceState(final Bundle state)
    {
        super.onSaveInstanceState(state);
        listState = getListView().onSaveInstanceState();
        state.putParcelable("listState", listState);
        if (gettingTrackInfoItem != null) {
        	state.putParcelable(BUNDLE_STR_GETTING_TRACK_INFO, gettingTrackInfoItem);
        }
        state.putString(BUNDLE_STR_LAST_BAD_7_HTML, lastBadHtml);
        state.putBoolean(BUNDLE_STR_SHOWING_TRACK_INFO, showingTrackInfo);
        if (showingTrackInfo && (trackInfoView != null)) {
        	final View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
        		state.putInt(BUNDLE_STR_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
			}
        }
        state.putString(BUNDLE_STR_TRACK_INFO_TITLE, trackInfoTitle);
        state.putString(BUNDLE_STR_TRACK_INFO_ALBUM, trackInfoAlbum);
        state.putString(BUNDLE_STR_TRACK_INFO_ARTIST, trackInfoArtist);
        state.putString(BUNDLE_STR_TRACK_INFO_YEAR, trackInfoYear);
        state.putString(BUNDLE_STR_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        state.putString(BUNDLE_STR_TRACK_INFO_DESCRIPTION, trackInfoDescription);

        state.putBoolean(BUNDLE_STR_START_PROGRESS_WHEN_ACTION_READY, progressPending);
        state.putBoolean(BUNDLE_STR_NEED_REFRESH_ACTION, needRefreshAction);
        state.putBoolean(BUNDLE_STR_PLAYLIST_IS_EXPANDABLE, playlistExpandable);

        state.putString(BUNDLE_STR_STATUS_TEXT, statusText);
    } // end onSaveInstanceState(Bundle)

    /**
     * Binds to the audio service and registers the broadcast receivers.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        InterstitialAdManager.onActivityStarted(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), selectedPosition);

        playerType = PodcastPreferences.getStreamType(this);
        // Binds only when neither bound nor already requested; the PLAYER_TYPE extra is 0, as in
        // onClick's play intent.
        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;
            Intent currentIntent = new Intent("com.CYNEREN.OUMKALTHOUM.audio.action.START", null, this,
            AudioService.class);
            currentIntent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
            bindService(currentIntent, audioConnection, BIND_AUTO_CREATE);
        }
        // Each receiver is created and registered only when none is held, and onStop unregisters
        // and clears it, keeping register and unregister paired.
        if (audioServiceReceiver == null) {
            final IntentFilter audioFilter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED");
            audioFilter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioFilter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED");
            audioFilter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED");
            audioFilter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR");
            audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio121130$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, audioFilter);
            }
        }
        if (ringtoneReceiver == null) {
            final IntentFilter ringtoneFilter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio121130$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, ringtoneFilter);
            }
        }
        if (playlistManagerReceiver == null) {
            final IntentFilter playlistFilter = new IntentFilter(
            "com.CYNEREN.OUMKALTHOUM.Audio121130.PlaylistManager.broadcast.PLAYLIST_LOADED");
           playlistFilter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121130.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121130.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121130.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121130.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio121130$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, playlistFilter);
            }
        }
        // If the service is not set yet, this disables the seek bar.
        refreshSeekBar();
    } // end onStart()

    /**
     * Makes the current playlist the manager's current one and asks the manager to save it to
     * PLAYLIST_FILE; the PLAYLIST_SAVED broadcast needs no handling here.
     */
    final void savePlaylist()
    {
        Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.Audio121130.PlaylistManager.action.SAVE", null, this,
        Audio121130_PlaylistManager.class);
        intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", PLAYLIST_FILE);
        Audio121130_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Saves an expandable playlist unless a save is already running, cancels any expand task,
     * unbinds, unregisters all three receivers and drops cached views, so the next onStart starts
     * from a clean state.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        if (playlistExpandable && !Audio121130_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        if (expandTask != null) {
            expandTask.cancel(true);
            expandTask = null;
        }
        
        // A pending bind is unbound too. Both flags are reset so the next onStart binds again.
        if (serviceBound || serviceBindRequested) {
        	unbindService(audioConnection);
            serviceBound = false;
            serviceBindRequested = false;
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
        // Dropped views are found again lazily by setTrackTitle and refreshSeekBar, and the
        // spinner is removed with the pending flag.
        trackTitleView = null;
        seekBar = null;
        hideProgressIndicator();
        InterstitialAdManager.onActivityStopped(this);
    } // end onStop()

    @Override
    protected void onUserLeaveHint()
    {
    }

	/**
	 * Dispatches on view id. Play gives the local playlist to the service and plays its current
	 * index, or 0 with no playlist. Previous and next go to the service when it holds this
	 * playlist; otherwise they only move the local playlist's current item and redraw the list.
	 * The shuffle box toggles between sequential and shuffle, and the repeat box cycles OFF,
	 * ONE_TRACK, ALL_TRACKS and back to OFF, each with a toast.
	 */
	@Override
	public void onClick(final View v) 
	{
	    if (v != null) {
	    	final int id = v.getId();
	    	if (id == R.id.play) {
	    		if (audioService != null) {
	    			audioService.setPlaylist(playlist);
	               	audioService.refresh();
	            	final Intent intent = new Intent(
	            			audioService.getPlayAction(), null, this, audioService.getClass());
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
	        	// When the service holds another playlist, only the local current item moves;
	        	// nothing is played.
	        	if (isPlayingThisPlaylist()) {
	        		startService(new Intent(audioService.getPrevAction(), null, this, audioService.getClass()));
	        	} else {
                	if (playlist != null) {
	                	playlist.previous();
                    	BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
                    	if (listAdapter != null) {
                    	   	listAdapter.notifyDataSetChanged();
                    	}
                    } else {
                   		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
	       		}
		    } else if (id == R.id.next) {
		    	if (isPlayingThisPlaylist()) {
		    		startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
		    	} else {
                   	if (playlist != null) {
	                   	playlist.advance(AdvanceReason.MANUAL);
	                   	BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
	                   	if (listAdapter != null) {
	                   		listAdapter.notifyDataSetChanged();
	                   	}
                   	} else {
                    	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                   	}
		    	}
	    	} else if (id == R.id.indicator_shuffle_box) {
	    		PlayOrder mode = getShuffleMode();
	        	if (mode == PlayOrder.SEQUENTIAL) {
	        		setShuffleMode(PlayOrder.SHUFFLE, Audio121130.this.getString(R.string.audio_shuffle_is_on));
	        	} else {
	        		setShuffleMode(PlayOrder.SEQUENTIAL, Audio121130.this.getString(R.string.audio_shuffle_is_off));
	        	}
	    	} else if (id == R.id.indicator_repeat_box) {
	    		RepeatMode mode = getRepeatMode();
	    		// Any other repeat mode leaves the setting unchanged.
	    		switch(mode) {
	    			case OFF:
	    				setRepeatMode(RepeatMode.ONE_TRACK, Audio121130.this.getString(R.string.repeating_current_song));
	    				break;
	    			case ONE_TRACK:
	    				setRepeatMode(RepeatMode.ALL_TRACKS, Audio121130.this.getString(R.string.repeating_all_songs));
	    				break;
	    			case ALL_TRACKS:
	    				setRepeatMode(RepeatMode.OFF, Audio121130.this.getString(R.string.repeat_is_off));
	    				break;
	    			default:
	    				break;
	    		}
	    	}
	    }
	} // end onClick(View)

} // end class Audio121130
