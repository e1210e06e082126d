package com.CYNEREN.OUMKALTHOUM;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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
import com.actionbarsherlock.widget.ShareActionProvider;
import com.actionbarsherlock.view.SubMenu;

import java.io.File;
import java.io.IOException;

/**
 * Lists the tracks of one playlist and drives the shared AudioService. The service is bound and
 * three receivers are registered in onStart, and all of them are released in onStop. The playlist
 * either comes straight from resources or, when expandable, is loaded, expanded and saved through
 * Audio121183_PlaylistManager.
 */
public class Audio121183 extends SherlockListActivity implements View.OnClickListener {
    private static boolean enabledFlag = true;
    private static HomeUpHelper homeUpHelper = new HomeUpHelper();

    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareProviderEnabled = true;
    boolean blinkVisible = false;

    Playlist playlist;
    HomeUpHelper listHelper;

    private Parcelable savedListState;
    private CacheRefreshTask4 cacheRefreshTask;

    // Theme index
    int themeIndex = -1;

    private ImageView backgroundImage;

    SeekBar seekBar;
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;

    private ImageButton playButton;
    private ImageButton pauseButton;

    boolean serviceBound = false;
    private boolean bindRequested = false;
    private ServiceConnection audioServiceConnection = new AltPlayerServiceConnection3(this);
    private ServiceConnection audioCacheServiceConnection = new PlayerCacheConnection(this);

    AudioService audioService;
    private AudioServiceReceiver audioServiceReceiver;

    private Toast statusToast = null;

    private SetRingtoneReceiver setRingtoneReceiver;

    private View trackInfoView = null;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Non-null while a track info fetch is pending. It is saved in the bundle only when non-null,
     * and its presence after recreation brings the dialog back.
     */
    AudioItem gettingTrackInfoItem;
    boolean cacheReady;
    TrackInfoTask3 trackInfoTask;
    /**
     * volatile makes a write from one thread visible to reads on another. The value is saved under
     * the key "LastBad7Html".
     */
    volatile String lastBadHtml;
    private boolean playlistIsExpandable;
    /**
     * A one-shot request. updatePlaylistView clears it after starting track 0 once.
     */
    boolean needsPlaylistLoad;
    private boolean resumedFromRetain;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private MenuItem refreshMenuItem;
    /**
     * Records a refresh indicator requested before the options menu existed. onCreateOptionsMenu
     * replays it, and it survives recreation.
     */
    private boolean showProgressPending;
    /**
     * Decides whether onCreateOptionsMenu keeps or removes the refresh item.
     */
    private boolean needRefreshAction;

    // Share provider of the options menu, kept so its intent can follow track changes
    private ShareActionProvider shareActionProvider;

    // Flag indicating that track info dialog is visible
    boolean showingTrackInfo;

    // Streaming type preference
    private StreamType streamType = StreamType.STREAM;

    AudioCacheService audioCacheService;

    // Status text
    String statusText;

    // Player control visibility timer
    ProgressTimer progressTimer = new ProgressTimer(new VisibilityBlinker2(this));

    // Handler, used to interact with the UI thread
    private final Handler uiHandler = new Handler();

    // The device rotation
    private int lastRotation = -1;

    // Offset added to list positions to get playlist indexes
    private int listOffset;

    /**
     * Set up the UI and background operations for the activity
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assign the content view
        setContentView(R.layout.audio_list);

        // Assign the music controls
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // With ViewStub.NO_ID, the inflated root keeps the id given in its own layout.
            stub.setInflatedId(ViewStub.NO_ID);
            View stubInflated = stub.inflate();
            if (stubInflated == null) {
                stub.setVisibility(View.GONE);
            }
            else {
                TextView controlsTrackTitleView = (TextView) stubInflated.findViewById(R.id.track_title);
                if (controlsTrackTitleView != null) {
                    try {
                        // The color parser may throw IllegalArgumentException. The title then
                        // keeps its layout color.
                        controlsTrackTitleView.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }

        // Set up the play/pause button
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

        // Set up shuffle and repeat controls
        View shuffleIndicatorBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleIndicatorBox != null) {
            shuffleIndicatorBox.setOnClickListener(this);
        }

        View repeatIndicatorBox = findViewById(R.id.indicator_repeat_box);
        if (repeatIndicatorBox != null) {
            repeatIndicatorBox.setOnClickListener(this);
        }

        // -1 marks the theme as not yet resolved. Otherwise the current value is kept.
        if (themeIndex == -1) {
            themeIndex = ActionBarHelper.getThemeId(this);
        }

        // Set up the action bar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, homeUpHelper.shouldUseHomeAsUp(this, "list"));

            // Apply the theme
            ActionBarHelper.applyTheme(this, actionBar, themeIndex);
        }

        // Get the list view
        ListView list = getListView();

        // Set up the context menu
        registerForContextMenu(list);

        // Set up the background image
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.load(backgroundImage, getResources(), R.drawable.audio121183_background_image);
        }

        // Set the frosting behind the list
        View frostView = findViewById(R.id.background_frosting);
        if (frostView != null) {
            // An ARGB value: alpha 0x7F (127 of 255, roughly half opaque) over grey 0x333333.
            frostView.setBackgroundColor(0x7f333333);
        }

        // Set up the state
        boolean showTrackInfo = false;
        // Each key read here must match the one written in onSaveInstanceState. Absent keys give
        // null, false or the stated default.
        if (savedInstanceState != null) {
            // Check whether the track info dialog is visible
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

            // Restore undisplayable track detection
            lastBadHtml = savedInstanceState.getString("LastBad7Html");

            // Restore interrupted track info operation
            gettingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");

            // Set a flag to restore the dialog
            if (gettingTrackInfoItem != null) {
                showTrackInfo = true;
            }

            // Restore the track information dialog values
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            // The default 0 applies when the dialog was not showing, because the scroll position
            // is only saved in that case.
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            // Restore the status text
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                // Only a non-null saved status is shown. Otherwise the layout's title stays until
                // the service reports one.
                setTrackTitle(statusText);
            }

            showProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");

            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");

            // Should we update the playlist?
            playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Assume that playlist reload is not needed
        needsPlaylistLoad = false;

        // Reload the playlist if it is being saved or loaded
        if (Audio121183_PlaylistManager.isLoadingOrExpanding(this)) {
            // Determine the "is expandable" flag if it was not saved
            if (savedInstanceState == null) {
                // This runs only on a fresh start. After recreation the saved PlaylistIsExpandable
                // and NeedRefreshAction values are kept instead.
                playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio121183_track_types,
                        R.array.Audio121183_track_files);
                needRefreshAction = playlistIsExpandable;
            }

            // Show refresh indicator
            if (Audio121183_PlaylistManager.isExpanding(this)) {
                // The indicator is only requested here. Without a menu yet it stays pending until
                // onCreateOptionsMenu.
                showRefreshProgress();
            }
        }
        else {
            // Determine whether the playlist is expandable
            playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio121183_track_types,
                        R.array.Audio121183_track_files);
            if (playlistIsExpandable) {
                // Set a refresh button
                needRefreshAction = true;

                // Try to initiate an expansion
                long maxAge = showingTrackInfo || showTrackInfo ? 0 * 3600000 : 24 * 3600000;
                loadPlaylist(maxAge);
            }
            else {
                // Read non-expandable playlist from resources
                PlaylistExpander builder = new PlaylistExpander(this);
                // This name and the file name "Audio121183_playlist.json" are shared with
                // expandPlaylist, loadPlaylist and savePlaylist. Changing one without the others
                // splits the playlist into separate stores.
                playlist = builder.setId("Audio121183/playlist_578173_608504_121183")
                    .fromResources(this, R.array.Audio121183_track_files,
                            R.array.Audio121183_track_titles,
                            R.array.Audio121183_track_descriptions,
                            R.array.Audio121183_track_types)
                    .setSource(PlaylistSource.AUTOMATIC)
                    .setPlayOrder(getShuffleMode())
                    .setRepeatMode(getRepeatMode())
                    .setOwner(getClass().getName())
                    .build();

                // The non-expandable path installs the playlist immediately, with no broadcast
                // from the manager involved.
                updatePlaylistView(list);
            }
        }

        // Set the volume control stream type to music to ensure that the media volume controls
        // will be used for the stream whenever this activity is running
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        InterstitialAdManager.showBanner(this,
                (LinearLayout) findViewById(R.id.contentLayout));

        ScreenHelper.apply(this);

        // Get the display rotation
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            // The rotation is read once at creation. A null display leaves it at -1.
            lastRotation = display.getRotation();
        }
    }

    /**
     * Play a track from the playlist
     * @param itemIndex the index of the track in the playlist
     */
    private void playTrack(int itemIndex) {
        // Set the current index of the playlist
        if (playlist != null) {
            playlist.setCurrentIndex(itemIndex);
        }

        // Get the track to play
        AudioItem item = (AudioItem) getListAdapter().getItem(itemIndex);
        // Nothing starts until the service connection has delivered audioService, so a click made
        // before binding completes is dropped. The playlist index set above stays changed.
        if (item != null && audioService != null) {
            // Set the playlist in the service
            audioService.setPlaylist(playlist);

            // Prepare the service to play
            audioService.refresh();

            // Clear the play-on-start flag
            audioService.setAutoPlay(false);

            // Start the service
            Intent intent =
                new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            // The track index extra is the value passed in, which onListItemClick has already
            // shifted by listOffset. getItem above treats the same value as an adapter position.
            intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX", itemIndex);
            startService(intent);

            // Look up the track title view again on the next update
            trackTitleView = null;

            // Bind to the service if we're not already bound
            if (!serviceBound) {
                // Bind the service
                bindRequested = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                // Update the indicators
                updateSeekBar();
            }
        }
    }

    /**
     * Display a short message to the user
     * @param text the text to display
     */
    private void showToast(String text) {
        // Verify that the message is non-empty
        if (text != null && text.length() > 0) {
            // Verify that there is a toast to use
            if (statusToast == null) {
                // The single toast is reused, so a new message replaces the visible one instead of
                // queueing behind it.
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            // Check again
            if (statusToast != null) {
                statusToast.setText(text);
                statusToast.show();
            }
        }
    }

    /**
     * Get the display name of the given ringtone type
     * 
     * @param type
     *            the ringtone type
     * @return the display name of the given ringtone type
     */
    private String getRingtoneTypeName(int type) {
        String ringtoneType = null;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                ringtoneType = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                ringtoneType = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                ringtoneType = getString(R.string.alarm_sound);
                break;

            default:
                // Only the three RingtoneManager types are accepted. Anything else throws, so
                // callers must pass one of them.
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return ringtoneType;
    }

    private void setTotalTimeText(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    private boolean hasPhoneService() {
        // Get the telephony manager
        TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // A missing telephony manager counts as having phone service, which keeps the ringtone
        // option available.
        return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Determine whether the audio service is using this activity's playlist
     * @return true if the service plays this activity's playlist
     */
    final boolean isServicePlayingPlaylist() {
        // False while unbound or without a playlist. Matching is by the list id through isSamePlaylist,
        // not by object identity.
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }

    void updatePlayPauseButtons(boolean isPlaying) {
        // The pause button shows only when the service is playing this playlist. Another playlist
        // playing leaves the play button visible here.
        boolean isPlayingPlaylist = isPlaying;
        if (isPlayingPlaylist) {
            isPlayingPlaylist = isServicePlayingPlaylist();
        }

        // Find the play button
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        // Verify that the button was found
        if (playButton != null) {
            // Hide the play button while playing
            if (isPlayingPlaylist) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        // Find the pause button
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        // Verify that the button was found
        if (pauseButton != null) {
            // Show the pause button while playing
            if (isPlayingPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restore the list view position
        savedListState = savedInstanceState.getParcelable("listState");
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int viewId = v.getId();
            if (viewId == R.id.play) {
                // Verify that the service is available
                if (audioService != null) {
                    // Set the playlist in the service
                    audioService.setPlaylist(playlist);

                    // Prepare the service to play
                    audioService.refresh();

                    // Start the service
                    Intent intent =
                        new Intent(audioService.getPlayAction(), null, this,
                                audioService.getClass());
                    intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            }
            else if (viewId == R.id.pause) {
                // Verify that the service is available
                if (audioService != null) {
                    // Start the service
                    Intent intent =
                        new Intent(audioService.getPauseAction(), null, this,
                                audioService.getClass());
                    startService(intent);
                }
            }
            else if (viewId == R.id.stop) {
                // Verify that the service is available
                if (audioService != null) {
                    // Start the service
                    Intent intent =
                        new Intent(audioService.getStopAction(), null, this,
                                audioService.getClass());
                    startService(intent);
                }
            }
            else if (viewId == R.id.prev) {
                // When the service plays this playlist, the service moves. Otherwise only the
                // local index moves and the list is redrawn, and nothing starts playing.
                if (isServicePlayingPlaylist()) {
                    // Start the service
                    Intent intent =
                        new Intent(audioService.getPrevAction(), null, this,
                                audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null) {
                    playlist.previous();

                    // Refresh the list view
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    // Notify user that the playlist is not available
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (viewId == R.id.next) {
                if (isServicePlayingPlaylist()) {
                    // Start the service
                    Intent intent =
                        new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else if (playlist != null) {
                    playlist.advance(AdvanceReason.MANUAL);

                    // Refresh the list view
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                else {
                    // Notify user that the playlist is not available
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (viewId == R.id.indicator_shuffle_box) {
                // Toggle the shuffle mode
                PlayOrder shuffleMode = getShuffleMode();
                // Any mode other than SEQUENTIAL toggles back to SEQUENTIAL.
                if (shuffleMode == PlayOrder.SEQUENTIAL) {
                    setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (viewId == R.id.indicator_repeat_box) {
                // Toggle the repeat mode
                RepeatMode repeatMode = getRepeatMode();
                // The repeat mode cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF.
                switch (repeatMode) {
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
                        break;
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Save the base class state
        super.onSaveInstanceState(outState);

        // Save the list view selection
        savedListState = getListView().onSaveInstanceState();
        // The list state is kept in the field as well as the bundle, so onResume can reapply it.
        outState.putParcelable("listState", savedListState);

        // Save the item whose track information is being obtained
        if (gettingTrackInfoItem != null) {
            // The key is omitted when nothing is pending, and onCreate then reads null.
            outState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
        }

        // Store undisplayable track detection
        outState.putString("LastBad7Html", lastBadHtml);

        // Save the state of the track information dialog
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll position is stored only while the dialog is showing and its scroll view is
        // found. Otherwise the key is absent and onCreate falls back to 0.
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
        outState.putString("TrackInfoDescription", trackInfoDescription);

        // Save whether a progress action is shown
        outState.putBoolean("StartProgressWhenActionReady", showProgressPending);

        // Save whether the refresh action item exists
        outState.putBoolean("NeedRefreshAction", needRefreshAction);

        // Save whether the playlist is expandable
        outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);

        // Save the status text
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestart() {
        // Let the superclass restart the activity
        super.onRestart();

        // Reopen the playlist
        if (playlistIsExpandable) {
            InterstitialAdManager.onActivityRestarted();

            // Read the playlist status
            PlaylistStatus playlistStatus = Audio121183_PlaylistManager.readStatus(this);
            // EXPANDED triggers a fresh expansion, and SAVED reloads with a 24-hour (86,400,000
            // ms) limit. Any other status leaves the current playlist in place.
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (playlistStatus == PlaylistStatus.SAVED) {
                // Attempt to reload the playlist
                long maxAge = 24 * 3600000;
                loadPlaylist(maxAge);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        InterstitialAdManager.onActivityStarted(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);
        streamType = PodcastPreferences.getStreamType(this);

        // Bind to the audio service
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent intent = new Intent("com.CYNEREN.OUMKALTHOUM.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
            bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Listen to the audio service
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED");
            filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED");
            filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED");
            filter.addAction("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        // Listen to the ringtone service
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            setRingtoneReceiver = new SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        // Listen to the playlist manager
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.CYNEREN.OUMKALTHOUM.Audio121183.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121183.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121183.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121183.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.CYNEREN.OUMKALTHOUM.Audio121183.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            playlistManagerReceiver = new PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Before the connection arrives, audioService may still be null, and the bar is then
        // disabled.
        updateSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Save the playlist unless the manager is busy with it
        if (playlistIsExpandable && !Audio121183_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        // Cancel any running cache task
        if (cacheRefreshTask != null) {
            cacheRefreshTask.cancel(true);
            cacheRefreshTask = null;
        }

        // Unbind from the audio service
        if (serviceBound || bindRequested) {
            // An established or pending binding is released. The flags are reset together so the
            // next onStart binds again.
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindRequested = false;
        }

        // Stop listening to broadcasts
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

        // These references are dropped so their views are looked up afresh. The seek bar reference
        // is also what the receivers test before updating.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        InterstitialAdManager.onActivityStopped(this);
    }

    @Override
    protected void onPause() {
        InterstitialAdManager.onActivityPaused(this);
        super.onPause();
        // The list position and playlist state are stored on every pause, so updatePlaylistView
        // can scroll back to them.
        savePlaybackPosition();
        resumedFromRetain = false;
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService currentService = audioService;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Load the playlist
     * @param maxAge the maximum number of milliseconds that the old playlist may be used
     * before a new one is loaded
     */
    private void loadPlaylist(long maxAge) {
        // Read the playlist
        Intent playlistManagerIntent =
            new Intent("com.CYNEREN.OUMKALTHOUM.Audio121183.PlaylistManager.action.LOAD", null,
        this, Audio121183_PlaylistManager.class);

        // Name the playlist file
        playlistManagerIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME",
                "Audio121183_playlist.json");

        // Accept a saved playlist if it is not too old
        playlistManagerIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAge);

        startService(playlistManagerIntent);
    }

    /**
     * Populate the list view
     * @param listView the list view
     */
    void updatePlaylistView(ListView listView) {
        // Verify that the list view is available
        if (listView != null) {
            // Update the list adapter with a new playlist
            if (getListAdapter() == null) {
                // The adapter is created once. Later calls swap the playlist inside the existing
                // adapter so the list view is not rebuilt.
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio121183));
            }
            else {
                // Set the current playlist object
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }

            // Get the private preferences for the activity
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                // Read the list position and top
                int listIndex = preferences.getInt("listIndex", 0);
                int listTop   = preferences.getInt("listTop", 0);

                // Scroll to the playlist position
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // Start the first track if a pending load was requested
            if (needsPlaylistLoad && playlist != null && audioService != null) {
                boolean sameItems = playlist.isSamePlaylist(audioService.getPlaylist());
                // Operator precedence makes this isPreparing() || (isPaused() && !sameItems). A
                // preparing service always gets track 0. A paused service gets it only when it
                // holds a different set of items.
                if (audioService.isPreparing() || audioService.isPaused() && !sameItems) {
                    playTrack(0);
                }

                // Only do this once
                needsPlaylistLoad = false;
            }
        }
    }

    /**
     * Synchronize the service's playlist with a new playlist and hand it to the service
     * @param newPlaylist the new playlist
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // When the service still holds this activity's own playlist object, index mapping
                // is skipped and only the player state is copied. Otherwise the service's position
                // must be carried over into the new object.
                if (!servicePlaylist.equals(playlist)) {
                    // Leave the service alone if it plays another playlist
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }

                    // Locate the service's current item in the new playlist
                    int index = servicePlaylist.getCurrentIndex();
                    // A stored index of -1, or one that no longer points at the item actually
                    // playing, is rebuilt from the service's current item. The lookup is first by
                    // item, then by URI, and ends as -1 when neither finds it.
                    if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index),
                            audioService.getCurrentItem())) {
                        AudioItem audioItem = audioService.getCurrentItem();
                        if (audioItem != null) {
                            index = newPlaylist.indexOf(audioItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(audioItem.getUri());
                            }
                        }
                        else {
                            index = -1;
                        }
                    }

                    // hasIndex rejects -1 and out-of-range values, so the new playlist keeps its
                    // own index when the current item cannot be located.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }

                // Copy the service's player state
                newPlaylist.setPlayerState(audioService.getState());
            }

            // Update the playlist
            audioService.setPlaylist(newPlaylist);

            // Initialize the playlist so that it can be played
            audioService.refresh();
        }
    }

    /**
     * Update the current/total time fields and the seek bar based on the service's state
     */
    final void updateSeekBar() {
        // Find the seek bar
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        // Make sure the seek bar was found
        if (seekBar != null) {
            // Disable the seek bar when the service does not play this playlist
            if (audioService == null || !isServicePlayingPlaylist()) {
                // The bar is disabled while the service is not playing this playlist, so dragging
                // cannot seek another playlist's track.
                seekBar.setEnabled(false);
            }

            // Enable the seek bar while the media can be sought
            else {
                seekBar.setEnabled(true);

                // Set the seek bar's current and total values
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());

                    // Set the status text from the service's track title
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    // Update the seek bar, current time and total time
                    int trackPosition = audioService.getPosition();
                    // A position of -1 means none is available and is shown as 0:00.
                    if (trackPosition != -1) {
                        seekBar.setProgress(trackPosition);
                        setCurrentTimeText(TimeFormatter.format(trackPosition));
                    }
                    else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }

                    int duration = audioService.getDuration();
                    // A duration of -1 is shown as 0:00 in the total time field.
                    if (duration != -1) {
                        setTotalTimeText(TimeFormatter.format(duration));
                    }
                    else {
                        setTotalTimeText("0:00");
                    }

                    // Start the next update if we're still playing
                    if (audioService.isPlaying()) {
                        // While playing, the updater is scheduled again one second (1000 ms)
                        // later. Once playback stops, rescheduling stops.
                        seekBar.postDelayed(seekBarUpdater, 1000L);
                    }
                }
                else {
                    seekBar.setProgress(0);
                }

                // Add a seek bar listener
                seekBar.setOnSeekBarChangeListener(new AltSeekBarListener2(this));

                // Update the play/pause button
                updatePlayPauseButtons(audioService.isPlaying());
            }
        }
    }

    /**
     * Get the repeat mode for the playlist
     * @return the repeat mode
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;

        // Get the private preferences corresponding to the activity
        SharedPreferences preferences = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            // Parse the mode
            repeatMode =
                RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }

        // Check the preferences
        if (repeatMode == null) {
            // Read from playlist object
            if (playlist != null) {
                repeatMode = playlist.getRepeatMode();
            }

            // Read from audio service
            else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            }

            // Use the default value
            else {
                repeatMode = RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * Get the shuffle mode for the playlist
     * @return the shuffle mode
     */
    final PlayOrder getShuffleMode() {
        PlayOrder shuffleMode = null;

        // Get the private preferences corresponding to this activity
        SharedPreferences preferences = getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            // Parse the mode
            shuffleMode =
                PlayOrder.valueOf(preferences.getString("PLAYLIST_MODE",
                        PlayOrder.SEQUENTIAL.name()));
        }

        // Read from playlist object
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.getPlayOrder();
            }

            // Read from audio service
            else if (audioService != null) {
                shuffleMode = audioService.getPlayOrder();
            }

            // Use the default value
            else {
                shuffleMode = PlayOrder.SEQUENTIAL;
            }
        }
        return shuffleMode;
    }

    /**
     * Save the list position and the playlist state
     */
    private void savePlaybackPosition() {
        // Get the list view selection
        int listIndex = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        // With no child views, such as an empty list, the offset falls back to 0.
        int listTop = (view == null) ? 0 : view.getTop();

        // Get the private preferences corresponding to this activity
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor preferencesEditor = preferences.edit();
            if (preferencesEditor != null) {
                // Store the list index and top
                preferencesEditor.putInt("listIndex", listIndex);
                preferencesEditor.putInt("listTop", listTop);

                if (playlist != null) {
                    // Store the playlist state
                    preferencesEditor.putString("playerState", playlist.getPlayerState().name());

                    // Save the index
                    preferencesEditor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                // Apply the changes
                preferencesEditor.commit();
            }
        }
    }

    /**
     * Set the current time text
     *
     * @param text the current time text
     */
    final void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Set the status text shown as the track title
     *
     * @param text the status text
     */
    final void setTrackTitle(String text) {
        // Save the status text
        statusText = text;

        // Find the title view
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        // Update the title view
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }

        // Follow the track in the share intent
        if (shareActionProvider != null) {
            shareActionProvider.setShareIntent(createShareIntent());
        }
    }

    /**
     * Expand the playlist entry
     */
    final void expandPlaylist() {
        // Create the expansion request
        Intent playlistManagerIntent = new Intent(
                "com.CYNEREN.OUMKALTHOUM.Audio121183.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio121183_PlaylistManager.class);

        // Create the playlist
        Playlist newPlaylist =
            new PlaylistExpander(this)
                .setId("Audio121183/playlist_578173_608504_121183")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlayOrder(getShuffleMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName())
                .build();

        // Check if the playlist is null
        if (newPlaylist != null) {
            // Save the playlist object for later transfer
            Audio121183_PlaylistManager.setCurrentPlaylist(newPlaylist);

            // Pass the track resources
            playlistManagerIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio121183_track_files);
            playlistManagerIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio121183_track_titles);
            playlistManagerIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
            R.array.Audio121183_track_descriptions);
            playlistManagerIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.TRACK_TYPES_RES_ID",
            R.array.Audio121183_track_types);

            // Identify the playlist
            playlistManagerIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME",
                    "Audio121183_playlist.json");

            // Resave the playlist
            playlistManagerIntent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);

            // Start the service
            startService(playlistManagerIntent);

            // Display the refresh indicator
            showRefreshProgress();
        }

        // Notify the user of the problem
        else {
            // When no playlist could be built, the list still shows whatever playlist the activity
            // already holds.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

            // Populate the list view
            updatePlaylistView(getListView());
        }
    }

    /**
     * Save the playlist
     */
    final void savePlaylist() {
        Intent intent =
            new Intent("com.CYNEREN.OUMKALTHOUM.Audio121183.PlaylistManager.action.SAVE", null, this,
            Audio121183_PlaylistManager.class);
        intent.putExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.FILENAME", "Audio121183_playlist.json");

        // Save the playlist object for later transfer
        Audio121183_PlaylistManager.setCurrentPlaylist(playlist);

        // Start the service
        startService(intent);
    }

    /**
     * Start the progress action
     */
    private void showRefreshProgress() {
        // Without a menu item yet, the request is only recorded and replayed from
        // onCreateOptionsMenu.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            showProgressPending = false;
        }
        else {
            showProgressPending = true;
        }
    }

    /**
     * Stop the progress action
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        // The flag is cleared even without a menu item, so a later menu creation does not show a
        // stale indicator.
        showProgressPending = false;
    }

    private void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            // A switch on an enum throws NullPointerException for null, so callers must pass a
            // resolved mode, as getRepeatMode provides.
            switch (repeatMode) {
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

    private void updateShuffleIndicator(PlayOrder shuffleMode) {
        ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            // As with the repeat indicator, shuffleMode must be non-null. Any value other than
            // SHUFFLE shows the "off" image.
            switch (shuffleMode) {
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
     * Set the shuffle mode
     * @param shuffleMode the shuffle mode
     * @param message the message to display
     */
    private void setShuffleMode(PlayOrder shuffleMode, String message) {
        // Set the play order of the activity's playlist
        if (playlist != null) {
            playlist.setPlayOrder(shuffleMode);

            // Shuffle the playlist
            if (shuffleMode == PlayOrder.SHUFFLE) {
                // Only the activity's copy is reshuffled here. Switching back to SEQUENTIAL
                // changes the play order flag but does not reorder anything in this method.
                playlist.shuffle();
            }
        }

        // Get the service's playlist
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }

        // Update the service's playlist
        if (servicePlaylist != null) {
            // Set the shuffle mode
            servicePlaylist.setPlayOrder(shuffleMode);

            // Shuffle the playlist
            if (shuffleMode == PlayOrder.SHUFFLE) {
                // Shuffle unless the activity's playlist already covers the service's playlist
                if (playlist != null ? !servicePlaylist.hasSameOrder(playlist)
                        : true) {
                    servicePlaylist.shuffle();
                }
            }
        }

        // Update the shuffle indicator
        updateShuffleIndicator(shuffleMode);

        // Get the private preferences corresponding to this activity
        SharedPreferences preferences =
            getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);

        // Save the play order mode
        if (preferences != null) {
            SharedPreferences.Editor preferencesEditor = preferences.edit();
            if (preferencesEditor != null) {
                // Store the play order mode
                preferencesEditor.putString("PLAYLIST_MODE", shuffleMode.name());

                // Apply the changes
                preferencesEditor.commit();
            }
        }

        // Display the shuffle mode
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Set the repeat mode
     * @param repeatMode the repeat mode
     * @param message the message to display
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        // Update the audio service
        if (audioService != null) {
            // The service and the activity's playlist are updated separately. Each may be absent.
            audioService.setRepeatMode(repeatMode);
        }

        // Update the activity's playlist object
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        // Update the repeat indicator
        updateRepeatIndicator(repeatMode);

        // Get the private preferences corresponding to this activity
        SharedPreferences preferences =
            getSharedPreferences("com.CYNEREN.OUMKALTHOUM.AudioActivity", MODE_PRIVATE);

        // Save the repeat mode
        if (preferences != null) {
            SharedPreferences.Editor preferencesEditor = preferences.edit();
            if (preferencesEditor != null) {
                // Store the repeat mode
                preferencesEditor.putString("REPEAT_MODE", repeatMode.name());

                // Apply the changes
                preferencesEditor.commit();
            }
        }

        // Display the repeat mode
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Build the complete now playing message
     * @param item the AudioItem 
     * @return the complete now playing message
     */
    private String buildNowPlayingText(AudioItem item) {
        // The title comes first, with any non-empty album, artist and year in parentheses, comma
        // separated. For example, title "A", album "B", artist "", year "1960" gives "A (B,
        // 1960)". With no extras it is just "A", and the URI is appended after a space when
        // showsUri.
        String message = "";
        String title = null;
        String albumName = null;
        String artistName = null;
        String year = null;

        // Convert the current item
        if (item != null) {
            title = item.getTitle();
            if (title != null && title.length() > 0) {
                message = title;
                albumName = item.getAlbum();
                artistName = item.getArtist();
                year = item.getYear();

                boolean hasAlbum = false;
                if (albumName!= null && albumName.length() > 0) {
                    hasAlbum = true;
                }
                boolean hasArtist = false;
                if (artistName != null && artistName.length() > 0) {
                    hasArtist = true;
                }
                boolean hasYear = false;
                if (year != null && year.length() > 0) {
                    hasYear = true;
                }

                if (hasAlbum || hasArtist || hasYear) {
                    message = title + " (";

                    if (hasAlbum) {
                        message += albumName;

                        if (hasArtist) {
                            message += ", " + artistName;
                        }

                        if (hasYear) {
                            message += ", " + year;
                        }
                    }
                    else if (hasArtist) {
                        message += artistName;

                        if (hasYear) {
                            message += ", " + year;
                        }
                    }
                    else if (hasYear) {
                        message += year;
                    }

                    message += ")";
                }

                if (item.showsUri()) {
                    if (message.length() > 0) {
                        message += " ";
                    }

                    // Display the complete URI
                    message += item.getUri();
                }
            }
            else {
                // An empty title shows only the URI, whether or not showsUri is set.
                String path = item.getUri();
                if (path != null && path.length() > 0) {
                    // Display the complete URI
                    message = item.getUri();
                }
            }
        }
        // The result passes through the listening_to format, or is "" when message is empty, as
        // for a null item.
        return (message.length() > 0) ? getString(R.string.listening_to, message) : "";
    }

    /**
     * Build an intent that shares what is being listened to
     * @return the send intent
     */
    private Intent createShareIntent() {
        String message = "";
        // An active service takes priority over the activity's playlist. The placeholder no_track
        // title is never shared, though the URI may still be.
        if (audioService != null && audioService.hasTrack()) {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
                message = getString(R.string.listening_to, trackTitle);
            }
            AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null && currentItem.showsUri()) {
                if (message.length() > 0) {
                    message += " ";
                }
                message += currentItem.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1) {
            message = buildNowPlayingText(playlist.getCurrentItem());
        }

        // Fall back to the application label
        String text = message.length() == 0
                ? getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeIndex)) : message;

        // Construct a send intent
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        return shareIntent;
    }

    /**
     * Notify the ad manager before leaving the activity
     */
    @Override
    public void onBackPressed() {
        InterstitialAdManager.onActivityBackPressed(this);

        // Stop the activity
        super.onBackPressed();
    }

    /**
     * Create a Dialog
     *
     * @param id the dialog id
     * @return the dialog
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // Dialog ids are 0 for the factory dialog, 2 for track info and 3 for the progress dialog.
        // onCreateDialog runs once per id, while onPrepareDialog runs on every show.
        switch (id) {
            case 0:
                dialog = DialogFactory.createAboutDialog(this);
                break;

            // Create the track information dialog
            case 2:
                // Construct the track info view
                LayoutInflater li = LayoutInflater.from(this);
                // The view is kept so onPrepareDialog can fill it and onSaveInstanceState can read
                // its scroll position.
                trackInfoView = li.inflate(R.layout.audio_track_info, null);
    
                // Build the track information dialog
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle(R.string.track_info_dialog_title);
                alertDialogBuilder.setView(trackInfoView);
                alertDialogBuilder.setPositiveButton(android.R.string.ok,
                        new ClickDismissListener2(this));
                alertDialogBuilder.setOnCancelListener(new CancelDismissListener2(this));
    
                dialog = alertDialogBuilder.create();
                break;

            // Create the get track info dialog
            case 3:
                // Construct the progress dialog
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskListener6(this));
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }
    
    @Override
    protected void onPrepareDialog(int newId, Dialog dialog) {
        // Let the superclass prepare the dialog
        super.onPrepareDialog(newId, dialog);

        // Handle the track information dialog
        if (newId == 2) {
            // Show the track information fields if available
            if (showingTrackInfo && trackInfoView != null) {
    
                // Display the track title if it is non-empty
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    }
                    else {
                        // An empty or null title shows the no-title text instead of a blank line.
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }
    
                // Display the artist name if it is non-empty
                View artistHeading= trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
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
                }
                else {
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
    
                // Display the album name if it is non-empty
                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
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
                }
                else {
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
    
                // Display the year if it is non-empty
                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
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
                }
                else {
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
    
                // Display the SHOUTcast stream information if it is non-empty
                View shoutcastHeading= trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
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
                }
                else {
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
    
                // Display the description if it is non-empty
                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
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

                        // Repair positioning
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new ScrollRunnable3(this, scrollView));
                        }
                    }
                }
                else {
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
        }

        // Handle the get track information progress dialog
        else if (newId == 3) {
            // Showing dialog 3 starts a new fetch every time. gettingTrackInfoItem must be set
            // first, or only an error toast is posted.
            AudioItem item = gettingTrackInfoItem;
            if (item != null) {
                // Handle stream track info
                if (item.getStreamType().isLive()) {
                    // A live stream whose URI matches lastBadHtml, or whose URI is null, is not
                    // queried again. It goes straight to the empty-metadata path.
                    if (isNewBadHtml(item.getUri())) {
                        // Save the item for restoration after the task is restarted
                        gettingTrackInfoItem = item;

                        // Start getting the stream information
                        AudioItemCallback callback = new AudioItemCallback(this, item);
                        StreamInfoTask streamInfoTask = new StreamInfoTask(callback);
                        trackInfoTask = streamInfoTask;
                        streamInfoTask.execute(item.getUri());
                    }
                    else {
                        // Empty metadata makes applyTrackInfo fill only the title and description
                        // and blank the stream statistics.
                        setStatusFromInfo(item, StreamMetadata.empty());
                    }
                }

                // Handle playlist track info
                else {
                    // Save the item for restoration after the task is restarted
                    gettingTrackInfoItem = item;

                    // Assign the callback to copy the values to the dialog
                    PlaylistLoadCallback callback = new PlaylistLoadCallback(this, item);

                    // Handle local asset track info
                    if (item.isAsset()) {
                        AssetInfoTask assetInfoTask = new AssetInfoTask(callback);
                        trackInfoTask = assetInfoTask;
                        try {
                            // Get the file name
                            String uri = item.getUri();
                            // Asset paths are relative to the playlist folder. For example, folder
                            // "audio" and URI "a.mp3" open "audio/a.mp3", while a null or empty
                            // folder opens "a.mp3" as is. An item restored from the bundle before
                            // any playlist is installed has no folder and uses the URI as is.
                            String folder = playlist != null ? playlist.getFolder() : null;
                            String assetFile = uri;
                            if (folder != null && !"".equals(folder)) {
                                assetFile = folder + "/" + uri;
                            }
                            // AssetManager.openFd throws an IOException subclass when the asset is
                            // missing or stored compressed, which lands in the catch below.
                            assetInfoTask.execute(getAssets().openFd(assetFile));
                        }

                        // Abort the operation on a file name error
                        catch (IOException e) {
                            // Display the exception
                            e.printStackTrace();

                            // Clear the task pointer
                            trackInfoTask = null;
                            // Both references are cleared so that a later onSaveInstanceState does
                            // not store this item again and restart the failed fetch after
                            // recreation.
                            gettingTrackInfoItem = null;

                            // Report the failure on the UI thread
                            if (uiHandler != null) {
                                uiHandler.post(new ShowTrackInfoRunnable3(this, item));
                            }
                        }
                    }

                    // Handle remote track info
                    else {
                        RemoteInfoTask remoteInfoTask = new RemoteInfoTask(callback);
                        trackInfoTask = remoteInfoTask;
                        remoteInfoTask.execute(item.getUri());
                    }
                }
            }

            // Notify the user of the problem
            else {
                if (uiHandler != null) {
                    uiHandler.post(new TrackInfoErrorToast(this));
                }
            }
        }
    }

    /**
     * Check whether the URI differs from the last one whose stream information could not be read
     * @param html the URI to check
     * @return true if the URI is non-null and differs from the last bad one
     */
    private boolean isNewBadHtml(String html) {
        // Returns false for a null URI, so a live item without a URI never starts a stream query.
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * Determine whether the item with the given URI has a cached file
     * @param uri the item's URI
     * @return true if the cached file exists
     */
    boolean isCachedFile(String uri) {
        // False without a bound cache service or a non-empty URI.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * Process the result of getting the track information before
     * updating the interface
     * @param item the item whose track information was retrieved
     * @param metadata the stream track information
     */
    void setStatusFromInfo(AudioItem item, StreamMetadata metadata) {
        // Clear the track information task and track information item reference
        trackInfoTask = null;
        // The task and item are cleared before the UI update is posted. A state save in between
        // then no longer records the fetch as pending.
        gettingTrackInfoItem = null;

        // Update the audio information user interface elements in the main thread
        if (uiHandler != null) {
            uiHandler.post(new AltPlayTrackTask(this, item, metadata));
        }
    }

    /**
     * Copy an item's information and its stream statistics into the track information fields
     * @param item the item
     * @param metadata the stream statistics
     */
    void applyTrackInfo(AudioItem item, StreamMetadata metadata) {
        // The comparison is by reference against StreamMetadata.empty(), not by content.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            // The stream's current song, when present, is placed below the item title with a blank
            // line between. For example, "Station" + separator + separator + "Song".
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            }
            else {
                trackInfoTitle = item.getTitle();
            }
            // A non-zero stream status is reported as online and zero as offline. The five lines
            // are joined with the platform line separator, with no trailing separator.
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline)).append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                            metadata.getPeakListeners())).append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                            metadata.getMaxListeners())).append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate, metadata.getBitrate()))
                    .toString();
        }
        else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are set to empty strings so onPrepareDialog hides those three
        // rows for stream and asset results alike.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        // The description comes from the item, not from the metadata, and may be null.
        // onPrepareDialog then hides its row.
        trackInfoDescription = item.getDescription();
    }

    /**
     * Create a menu from the option menu item definition
     *
     * @param menu the options menu
     *
     * @return true if processed successfully, false otherwise
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Assign the menu items from the XML definition resource
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);

        // Create the share sub-menu item
        if (shareProviderEnabled) {
            // The share intent is built when the menu is created and rebuilt by setTrackTitle.
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
                shareActionProvider = shareProvider;
                if (shareProvider != null) {
                    // Set the history file name
                    shareProvider.setShareHistoryFileName("share_history.xml");

                    // Assign the share intent
                    shareProvider.setShareIntent(createShareIntent());
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        // Add the default menu options
        menuInflater.inflate(R.menu.default_options_menu, menu);

        // Visibility of menu options
        if (needRefreshAction) {
            // The item is kept so showRefreshProgress and hideRefreshProgress can swap its action
            // view, and a pending request is applied now.
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (showProgressPending) {
                showRefreshProgress();
            }
        }
        else {
            // Nulling the reference makes later show and hide calls only record the pending state.
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handle option menu item selections
     *
     * @param item the selected menu item
     * @return boolean true if handled, false otherwise
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        // Handle item selection
        switch (item.getItemId()) {
            // Refresh list of tracks
            case R.id.refresh:
                // Save this activity's list position
                savePlaybackPosition();

                // Start the expander
                expandPlaylist();

                handled = true;
                break;

            // Stop the currently playing song
            case R.id.stop:
                if (audioService != null) {
                    // Stop the service
                    Intent intent =
                        new Intent(audioService.getStopAction(), null, this,
                                audioService.getClass());
                    startService(intent);
                }

                handled = true;
                break;

            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService currentService = audioService;
                }

                // Notify the user of the problem
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

                // Handle the event
                handled = true;
                break;

            case R.id.share:
                // Construct a send intent
                startActivity(createShareIntent());
                handled = true;
                break;

            // The shuffle items leave handled false, so ActionBarHelper and the superclass also
            // receive them.
            case R.id.shuffle_mode_on:
                setShuffleMode(PlayOrder.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setShuffleMode(PlayOrder.SEQUENTIAL, null);
                break;

            case R.id.repeat_mode_off:
                // Without a playlist the repeat items are not handled here and go to the fallback
                // below.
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

            default:
                break;
        }

        // Check the base class
        if (!handled) {
            // ActionBarHelper is asked first. The superclass sees the item only when the helper
            // declines it.
            handled = ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Prepare option menu items for display
     * @param menu the options menu
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Mark the active shuffle mode
        MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
        if (menuItem != null) {
            SubMenu shuffleMenu = menuItem.getSubMenu();
            if (shuffleMenu != null) {
                // Set the correct mode based on the currently active state
                PlayOrder shuffleMode = getShuffleMode();
                // Every mode other than SEQUENTIAL checks the "on" item.
                int itemId = shuffleMode == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;

                // Select the correct mode
                MenuItem menuItem2 = shuffleMenu.findItem(itemId);
                if (menuItem2 != null) {
                    menuItem2.setChecked(true);
                }
            }
        }

        // Mark the active repeat mode
        menuItem = menu.findItem(R.id.repeat_mode);
        if (menuItem != null) {
            SubMenu repeatMenu = menuItem.getSubMenu();
            if (repeatMenu != null) {
                // Get the correct mode based on the currently active state
                RepeatMode repeatMode = getRepeatMode();
                int itemId;
                switch (repeatMode) {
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

                // Select the correct mode
                MenuItem menuItem2 = repeatMenu.findItem(itemId);
                if (menuItem2 != null) {
                    menuItem2.setChecked(true);
                }
            }
        }

        // Let the super class prepare the menu
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        // Let the superclass resume the activity
        super.onResume();

        // Restore the list view state
        if (savedListState != null) {
            // The list state is applied once and then dropped, so later resumes do not jump back.
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }

        InterstitialAdManager.onActivityResumed(this);
    }

    /**
     * Record that the activity is being recreated for a configuration change
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Set during a configuration change. onPause clears it again.
        resumedFromRetain = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Perform final teardown operations at shutdown time
     */
    @Override
    protected void onDestroy() {
        InterstitialAdManager.onActivityDestroyed(this);

        // Perform any final cleanup before an activity is destroyed
        super.onDestroy();

        AudioService savedService = audioService;

        // Cancel any existing task
        if (trackInfoTask != null) {
            // Any running fetch is cancelled so its callback does not update this destroyed
            // instance.
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        // Clear the saved dialog state
        gettingTrackInfoItem = null;

        audioService = null;

        if (backgroundImage != null) {
            // Both drawables are released so the background bitmap is not kept alive by this
            // activity.
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Handles the context menu created for an item in the list view
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Let the superclass create the context menu
        super.onCreateContextMenu(menu, v, menuInfo);

        // Get the adapter item
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        // The menu item id stores the list position, not the playlist index, and
        // onContextItemSelected adds listOffset again. For example, with listOffset 2 and position
        // 3 the playlist index is 5, the item id is 3, and the selection handler turns 3 back into
        // 5. Both sides must keep adding the same offset.
        int index = info.position + listOffset;

        // Create the context menu
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                // Use the track title as the menu title
                menu.setHeaderTitle(item.getTitle());

                // Add the track information item
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // Display the set ringtone item
            if (ringtoneEnabled && hasPhoneService()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }

            // Display the set notification sound item
            if (notificationEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }

            // Display the set alarm sound item
            if (alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            // Display the share item
            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Handles a context menu item selection
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result;

        // Verify that an item was selected
        int itemIndex = item.getItemId();
        // An id of -1 carries no list position and goes straight to the superclass.
        if (itemIndex != -1) {
            // Add the offset
            itemIndex += listOffset;

            // Handle the selected menu item
            int groupId = item.getGroupId();
            switch (groupId) {
                // Set as ringtone
                case 1:
                    // Each action is checked against its enable flag again, not just when the menu
                    // is built.
                    if (ringtoneEnabled) {
                        setRingtoneFromTrack(itemIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                // Set as notification sound
                case 2:
                    if (notificationEnabled) {
                        setRingtoneFromTrack(itemIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                // Set as alarm sound
                case 3:
                    if (alarmEnabled) {
                        setRingtoneFromTrack(itemIndex, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                // Share the item
                case 4:
                    if (shareEnabled) {
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem playlistItem = playlist.getItem(itemIndex);
                            if (playlistItem != null) {
                                // Build the complete now playing message
                                String message = buildNowPlayingText(playlistItem);

                                // Verify that there is a message to send
                                if (message.length() == 0) {
                                    message = getString(R.string.listening_to,
                                            ActionBarHelper.getAppName(this, themeIndex));
                                }

                                // Construct a send intent
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, message);
                            }
                            else {
                                // Notify the user of the problem
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            // Notify the user of the problem
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }

                        // Display the activity chooser dialog
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;

                // Show the track information
                case 6:
                    if (playlist != null) {
                        AudioItem infoItem = playlist.getItem(itemIndex);
                        if (infoItem != null) {
                            infoItem.getStreamType().isLive();

                            // Get the track information in the background
                            gettingTrackInfoItem = infoItem;
                            // Dialog 3 reads gettingTrackInfoItem in onPrepareDialog, so the item
                            // must be assigned before this call.
                            showDialog(3);
                        }
                    }
                    break;

                // Download the item and then play it
                case 11:
                    if (playlist != null) {
                        AudioItem infoItem = playlist.getItem(itemIndex);
                        if (infoItem != null &&  infoItem.isCacheable() &&
                        !infoItem.getStreamType().isLive()) {
                            // Download the audio cache item
                            if (audioCacheService != null) {
                                // The third argument matches the AUTOPLAY extra of the intent path
                                // below. It is true here and false for group 12.
                                audioCacheService.startDownload(infoItem.getUri(), false, true);
                            }

                            // Start the audio cache service with an explicit intent
                            else {
                                // Without a bound cache service, the request goes to the service
                                // through an explicit intent instead.
                                Intent intent =
                                    new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(),
                                            AudioCacheService.class);
                                intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI",
                                        infoItem.getUri());
                                intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;

                // Download the item
                case 12:
                    if (playlist != null) {
                        AudioItem infoItem = playlist.getItem(itemIndex);
                        if (infoItem != null &&  infoItem.isCacheable() &&
                        !infoItem.getStreamType().isLive()) {
                            // Download the audio cache item
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(infoItem.getUri(), false, false);
                            }

                            // Start the audio cache service with an explicit intent
                            else {
                                Intent intent =
                                    new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(),
                                            AudioCacheService.class);
                                intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI",
                                        infoItem.getUri());
                                intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;

                // Cancel the download of the item
                case 13:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem cacheItem = playlist.getItem(itemIndex);
                        if (cacheItem != null) {
                            audioCacheService.cancelDownload(cacheItem.getUri());
                        }
                    }
                    break;

                // Play the item
                case 14:
                    playTrack(itemIndex);
                    break;

                case 15:
                    playTrack(itemIndex);
                    break;

                // Pause the item if it is playing
                case 16:
                    if (audioService != null && playlist != null) {
                        boolean needsPause = false;
                        // Pausing applies only when the service plays this playlist and the chosen
                        // row is its current track.
                        if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                            if (playlist.isCurrentIndex(itemIndex)) {
                                needsPause = true;
                            }
                        }

                        if (needsPause) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);
    
                            // Start the service
                            Intent intent =
                                new Intent(audioService.getPauseAction(), null, this,
                                        audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;

                // Stop the item if it is playing
                case 17:
                    if (audioService != null && playlist != null) {
                        boolean needsStop = false;
                        if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                            if (playlist.isCurrentIndex(itemIndex)) {
                                needsStop = true;
                            }
                        }

                        if (needsStop) {
                            audioService.refresh();
                            audioService.setAutoPlay(false);

                            // Start the service
                            Intent intent =
                                new Intent(audioService.getStopAction(), null, this,
                                        audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;

                // Start the item over
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean needsUpdate;

                        // Set the playback position to the start
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(itemIndex)) {
                            // Seek to the start
                            audioService.refresh();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);

                            if (audioCacheService != null) {
                                audioCacheService.setLength(playlist.getItemUri(itemIndex), 0);
                            }
                            needsUpdate = true;
                        }
                        else if (audioCacheService != null) {
                            audioCacheService.setLength(playlist.getItemUri(itemIndex), 0);
                            needsUpdate = true;
                        }
                        else {
                            needsUpdate = false;
                        }

                        // Update the list view
                        if (needsUpdate) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                // Delete the cached item
                case 19:
                    if (playlist != null) {
                        AudioItem uriItem = playlist.getItem(itemIndex);
                        if (uriItem != null) {
                            // Delete the audio cache item
                            if (audioCacheService != null) {
                                audioCacheService.deleteItem(uriItem.getUri());
                            }

                            // Start the audio cache service with an explicit intent
                            else {
                                Intent intent =
                                    new Intent("com.CYNEREN.OUMKALTHOUM.AudioCache.action.DELETE",
                                            null, getApplicationContext(),
                                            AudioCacheService.class);
                                intent.putExtra("com.CYNEREN.OUMKALTHOUM.extra.FROM_URI",
                                        uriItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;

                default:
                    // Unknown groups go to the superclass and do not fall through to result =
                    // true.
                    return super.onContextItemSelected(item);
            }
            result = true;
        }
        else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    /**
     * Set the playlist item as the ringtone
     *
     * @param type the ringtone type, either TYPE_RINGTONE,
     *        TYPE_NOTIFICATION or TYPE_ALARM
     */
    private void setRingtoneFromTrack(int itemIndex, int type) {
        // Verify that the external volume is accessible
        String state = Environment.getExternalStorageState();
        // Any other storage state reports the ringtone type as unsupported, and no service is
        // started.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                // Get the playlist item
                AudioItem item = null;
                if (playlist.isValidIndex(itemIndex)) {
                    item = playlist.getItem(itemIndex);
                }

                // Check the audio item
                if (item != null) {
                    // Determine if the item is live
                    if (item.getStreamType().isLive()) {
                        // Notify the user that this operation is not supported
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    }

                    // Ringtones cannot be set on devices without a phone
                    else if (!hasPhoneService() && type == RingtoneManager.TYPE_RINGTONE) {
                        // Notify the user that this operation is not supported
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    }

                    // Set the item's ringtone
                    else {
                        // Start the service
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                }

                // Notify the user that this operation failed
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            }

            // Notify the user that there is no playlist
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }

        // Notify the user that this operation is not supported
        else {
            // Set the ringtone type name
            String ringtoneType = getRingtoneTypeName(type);

            // Notify the user that this operation is not supported
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, ringtoneType),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Handle the list item click
     *
     * @param listView the list view
     * @param v        the item in the list corresponding to the click
     * @param position the position of the item in the list
     * @param id       the item's row identifier
     */
    @Override
    protected void onListItemClick(ListView listView, View v, int position, long id) {
        // Convert the list position to a playlist index
        int playPosition = position + listOffset;
        // Negative playlist indexes are ignored. For example, with listOffset -1, position 0 maps
        // to -1 and starts nothing, though the click still reaches the superclass.
        if (playPosition >= 0) {
            // Start playing the selected track
            playTrack(playPosition);
        }

        // Let the super class do whatever it needs to do with the click
        super.onListItemClick(listView, v, position, id);
    }

    /**
     * Seek bar updater, called when the service begins playing
     */
    Runnable seekBarUpdater = new ProgressUpdater3(this);

    /**
     * Responds to changes from the audioService
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        final Audio121183 activity;

        public AudioServiceReceiver(Audio121183 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Verify that the action is from this playlist
            if (activity.isServicePlayingPlaylist()) {
                // Handle track time display updates
                if ("com.CYNEREN.OUMKALTHOUM.broadcast.POSITION_CHANGED".equals(action)) {
                    // Determine whether the seek bar is available
                    if (activity.seekBar != null) {
                        // Update the seek bar and textual time display
                        int currentTime = intent.getIntExtra(
                                "com.CYNEREN.OUMKALTHOUM.extra.SEEK_POSITION", 0);
                        // A missing SEEK_POSITION extra resets the bar to 0.
                        activity.seekBar.setProgress(currentTime);
                        activity.setCurrentTimeText(TimeFormatter.format(currentTime));
                    }
                }

                // Handle player state changes
                else
                if ("com.CYNEREN.OUMKALTHOUM.broadcast.STATE_CHANGED".equals(action)) {
                    // Update the views based on the player state
                    String stateString = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.STATE");
                    intent.getIntExtra("com.CYNEREN.OUMKALTHOUM.extra.PLAYER_TYPE", 0);
                    // PlayerState.valueOf throws for a null or unknown STATE extra, so the service
                    // must always send a constant name.
                    switch (PlayerState.valueOf(stateString)) {
                        case Preparing:
                            // Show the service's track title
                            if (activity.audioService != null) {
                                activity.setTrackTitle(activity.audioService.getNowPlayingText());
                            }

                            // Update the play/pause button
                            activity.updatePlayPauseButtons(true);

                            // Stop the time blink and show the time
                            if (activity.progressTimer != null && activity.currentTimeView != null) {
                                activity.progressTimer.stop();
                                activity.currentTimeView.setVisibility(View.VISIBLE);
                            }

                            // Reset the seek bar and current time fields
                            if (activity.seekBar != null) {
                                activity.seekBar.setProgress(0);
                            }
                            activity.setCurrentTimeText("0:00");
                            break;

                        case Paused:
                            // Update the play/pause button
                            activity.updatePlayPauseButtons(false);

                            // Start the time blink
                            if (activity.progressTimer != null) {
                                activity.progressTimer.start();
                            }
                            break;

                        case Playing:
                            // Start updating the seek bar
                            activity.updateSeekBar();

                            // Update the play/pause button
                            activity.updatePlayPauseButtons(true);

                            // Stop the time blink and show the time
                            if (activity.progressTimer != null && activity.currentTimeView != null) {
                                activity.progressTimer.stop();
                                activity.currentTimeView.setVisibility(View.VISIBLE);
                            }
                            break;

                        case Stopped:
                            // Reset the seek bar
                            if (activity.seekBar == null) {
                                activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                            }
                            if (activity.seekBar != null) {
                                activity.seekBar.setProgress(0);
                            }

                            // Reset the current time text
                            activity.setCurrentTimeText("0:00");

                            // Update the play/pause button
                            activity.updatePlayPauseButtons(false);

                            // Stop the timer task
                            if (activity.progressTimer != null && activity.currentTimeView != null) {
                                activity.progressTimer.stop();
                                activity.currentTimeView.setVisibility(View.VISIBLE);
                            }

                            // Reset the track information if the service was just stopped
                            if (activity.statusText != null &&
                                    !activity.statusText.equals(activity.getString(R.string.no_track))) {
                                activity.setTrackTitle("");
                            }
                            break;

                        default:
                            break;
                    }

                    // Update the playlist view
                    BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }

                // Track changes need no handling
                else if ("com.CYNEREN.OUMKALTHOUM.broadcast.TRACK_CHANGED".equals(action)) {
                }

                // Handle now playing changes
                else if ("com.CYNEREN.OUMKALTHOUM.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    // Update the track title
                    String trackTitle = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.NOW_PLAYING_TEXT");
                    // An empty or missing now-playing text shows the no_track placeholder.
                    if (trackTitle == null || trackTitle.length() == 0) {
                        trackTitle = activity.getString(R.string.no_track);
                    }
                    else {
                        // Clear the status when stopped unless it already shows no track
                        if (activity.audioService != null &&
                                activity.audioService.getState() == PlayerState.Stopped &&
                                activity.statusText != null &&
                                !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            trackTitle = "";
                        }
                    }
                    activity.setTrackTitle(trackTitle);
                }

                // Handle errors
                else if ("com.CYNEREN.OUMKALTHOUM.broadcast.ERROR".equals(action)) {
                    // Update the track title
                    String errorMessage = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.extra.ERROR_MESSAGE");
                    // A missing error message leaves the current title unchanged.
                    if (errorMessage != null) {
                        activity.setTrackTitle(errorMessage);
                    }
                }
            }
        }
    }

    /**
     * Respond to changes from the audioCacheService
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        Audio121183 activity;

        /**
         * The onReceive() method is called when a broadcast message is received
         * @param context the received context
         * @param intent the intent
         */
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Processes broadcast messages from setRingtoneService
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {
        final Audio121183 activity;

        public SetRingtoneReceiver(Audio121183 activity) {
            this.activity = activity;
        }

        /**
         * The onReceive() method is called when a broadcast message is received
         * @param context the received context
         * @param intent the intent
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get the action from the event
            String action = intent.getAction();

            // Neither result is reported to the user
            if (!"com.CYNEREN.OUMKALTHOUM.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.CYNEREN.OUMKALTHOUM.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Responds to changes from the Audio Playlist Manager service
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        final Audio121183 activity;

        public PlaylistManagerReceiver(Audio121183 activity) {
            this.activity = activity;
        }

        /**
         * The onReceive() method is called when a broadcast message is received
         * @param context the received context
         * @param intent the intent
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get the action from the event
            String action = intent.getAction();

            // Handle the playlist loaded event
            if ("com.CYNEREN.OUMKALTHOUM.Audio121183.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Hand the new playlist to the service unless it plays a different playlist
                boolean playNow = true;
                // Precedence makes this "no service, or (the service has a playlist and its items
                // differ)". A bound service with no playlist at all still counts as playNow. The
                // test uses the activity's previous playlist, because activity.playlist is
                // replaced only further down.
                if (activity.audioService == null || activity.audioService.getPlaylist() != null
                        && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
                    playNow = false;
                }

                // Get the repeat mode
                RepeatMode repeatMode = activity.getRepeatMode();

                // Get the shuffle mode
                PlayOrder shuffleMode = activity.getShuffleMode();

                // Extract the playlist from the service
                Playlist playlistObject = Audio121183_PlaylistManager.getCurrentPlaylist();
                if (playlistObject != null) {
                    // Use the playlist
                    activity.playlist = playlistObject;

                    // Set the repeat mode
                    activity.playlist.setRepeatMode(repeatMode);

                    // Set the play order
                    activity.playlist.setPlayOrder(shuffleMode);

                    // Synchronize the service's playlist with the activity's
                    activity.syncServicePlaylist(activity.playlist);

                    // Update the list view
                    activity.updatePlaylistView(activity.getListView());
                    activity.updateShuffleIndicator(activity.getShuffleMode());
                    activity.updateRepeatIndicator(activity.getRepeatMode());

                    // Save the playlist
                    activity.savePlaylist();

                    // playNow was decided before syncServicePlaylist ran. So this hand-off can
                    // repeat the setPlaylist and refresh that the sync has already done when
                    // the service held the same items.
                    if (playNow) {
                        // Update the playlist
                        activity.audioService.setPlaylist(activity.playlist);

                        // Initialize the playlist so that it can be played
                        activity.audioService.refresh();
                    }

                    // Update the seek bar
                    activity.updateSeekBar();

                    // Start the time blink while the service is paused
                    if (activity.audioService != null && activity.isServicePlayingPlaylist()
                            && activity.audioService.getState() == PlayerState.Paused) {
                        if (activity.progressTimer != null) {
                            activity.progressTimer.start();
                        }
                    }
                }
            }

            // Handle the case that the playlist is out of date and needs to be regenerated
            else if ("com.CYNEREN.OUMKALTHOUM.Audio121183.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // Force the playlist to expand
                activity.expandPlaylist();
            }

            // Handle the playlist expanded event
            else if ("com.CYNEREN.OUMKALTHOUM.Audio121183.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Hand the new playlist to the service unless it plays a different playlist
                boolean playNow = true;
                // Same rule as the loaded case. A missing service or one playing other items gets
                // no hand-off, and the comparison runs against the playlist held before this
                // broadcast.
                if (activity.audioService == null || activity.audioService.getPlaylist() != null
                        && !activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)) {
                    playNow = false;
                }

                // Get the repeat mode
                RepeatMode repeatMode = activity.getRepeatMode();

                // Get the shuffle mode
                PlayOrder shuffleMode = activity.getShuffleMode();

                // Extract the playlist from the service
                Playlist playlistObject = Audio121183_PlaylistManager.getCurrentPlaylist();
                if (playlistObject != null) {
                    // Use the playlist
                    activity.playlist = playlistObject;

                    // Set the repeat mode
                    activity.playlist.setRepeatMode(repeatMode);

                    // Set the play order
                    activity.playlist.setPlayOrder(shuffleMode);

                    // Synchronize the service's playlist with the activity's
                    activity.syncServicePlaylist(activity.playlist);

                    // Update the list view
                    activity.updatePlaylistView(activity.getListView());
                    activity.updateShuffleIndicator(activity.getShuffleMode());
                    activity.updateRepeatIndicator(activity.getRepeatMode());

                    if (playNow) {
                        // Update the playlist
                        activity.audioService.setPlaylist(activity.playlist);

                        // Initialize the playlist so that it can be played
                        activity.audioService.refresh();
                    }
                }

                // Hide the refresh indicator
                activity.hideRefreshProgress();
            }

            // Handle the playlist saved event
            else if ("com.CYNEREN.OUMKALTHOUM.Audio121183.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // Nothing to do
            }

            // Handle the exception
            else if ("com.CYNEREN.OUMKALTHOUM.Audio121183.PlaylistManager.broadcast.ERROR".equals(action)) {
                // Determine the reason for the error
                String statusString = intent.getStringExtra("com.CYNEREN.OUMKALTHOUM.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    // valueOf throws for an unknown STATUS extra. Only ERROR_EXPANDING clears the
                    // refresh indicator, and other statuses leave it as it is.
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status) {
                        // Hide the refresh indicator
                        case ERROR_EXPANDING:
                            activity.hideRefreshProgress();
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }
}
